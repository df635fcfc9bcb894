/*
 * Holds shared values for the package: fixed numbers and strings, settings that can change such as
 * screen size and port, and a set of text fields that start out empty. CallLogsAdapter matches a
 * row's icon string against the three call-direction values to pick the icon it shows.
 */
package com.bralalio.stringvoip;

/**
 * Package-private, so only classes in this package can reach these members.
 */
class Constants {

	//Normal Microphone Gain
	public final static float normal_mic_volume = 1.0f;

	//Normal Speaker Gain
	public final static float normal_spk_volume = 2.0f;

	//Constant key used for Intent
	public static final String CALL_KEY = "CALL_KEY";
	
	public static final int SECS_TIME_INTERVAL = 1000;
	
	public static final int SUICIDE_TIME_INTERVAL = 15000;
	
	public static final int REGISTER_TIME_INTERVAL = 10000;
	
	public static final int UNREGISTER_TIME_INTERVAL = 8000;
	
	public static final int SCROLL_TIME_INTERVAL = 100;
	
	public static final int HANG_UP_TIME_INTERVAL = 15000;

	/**
	 * The request codes 98 and 99 and the dialog ids 195 to 199 are all distinct. The result codes
	 * 2, 3 and 4 are also distinct from each other.
	 */
	public static final int CALL_LOG_ACTIVITY = 98;
	
	public static final int CALL_LOG_RET_OK = 4;
	
	public static final int ADDRESS_BOOK_ACTIVITY = 99;
	
	public static final int ADDRESS_BOOK_RET_CANCELLED = 3;

	public static final int ADDRESS_BOOK_RET_OK = 2;

	public static final int DIALOG_ADD_TO_PHONE_CONTACTS = 196;
	
	public static final int DIALOG_UNREGISTERING = 197;
	
	public static final int DIALOG_LOGIN = 198;
	
	public static final int DIALOG_BACK_PRESS = 199;
	
	public static final int NOTIFY_ME = 195;
	
	/**
	 * Unlike the other limits, this is not final and can be changed at run time.
	 */
	public static int MAX_CALL_LOGS = 15;
	
	public static final int MAX_SIP_NUMBER_LENGTH = 20;
	
	//Height Pixels of the device
	public static int heightPixels = 0;  
	
	//Width Pixels of the device
	public static int widthPixels = 0;
	
	//Port Number
	public static int PORT = 5161;

	//Domain URL
	public static final String DOMAIN_URL_STR = "proxy.sipdialer.example";
	
	public static final String WS_SUBSCRIBER_URL = "http://sipdialer.example/vs/AddASubscriber.php";
	
	public static final String MY_ACCNT_URL = "https://secure.accountportal.example/account/Mobile/Login.aspx?";
	
	public static final String MY_BALANCE_URL = "https://secure.accountportal.example/VSServices/Export.ashx?";
	
	//Constant used to send SCREEN Heights
		public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
				
		/**
		 * The non-final text fields from here down can each be assigned at run time. The final
		 * ones among them, such as OS_ID and the call-direction values, cannot.
		 */
		public static String APP_NAME = "";

	    public static String CALLING_STATE = "";

	    public static final String OS_ID = "2";

	    public static String NO_INTERNET_CONN_MSG = "";  
	    
	    public static String CALL_DROPPED_STATE = "";
	    
	    public static String CALL_DROP_REQUEST_STATE = "";    

	    public static String CALL_RETRY_STATE = "";

	    public static String CALL_CONNECTED_STATE = "";

	    public static String INIT_STATE = "";

	    public static String ATTEMPT_REGISTER_STATE = "";

	    public static String ATTEMPT_REGISTER_FAILED_STATE = "";

	    public static String IDLE_STATE = "";

	    public static String UNKNOWN_MSG = "";
	    
	    public static String UNKNOWN_NO = "";
	    
	    public static String REGISTER_MSG = "";

		public static String UNREGISTER_MSG = "";

	    public static String UPDATE_MSG = "";

	    public static String CANCEL_MSG = "";

	    public static String YES_MSG = "";

		public static String NO_MSG = "";

		public static String CALL_MSG = "";

		public static String REQUEST_TIMEOUT = "";
		
		public static String LOGIN_STR = "";
		
		public static String PASS_STR = "";
		
		public static String DOMAIN_STR = "";
		
		public static String PORT_STR = "";
		
		public static String REGISTRATION_DETAILS_STR = "";
		
		public static String PORT_DETAILS_STR = "";
		
		public static String SEARCH_NAMES = "";
		
		public static String ENTER_NUMBER = "";
		
		public static String ADDRESS_BOOK_EMPTY = "";
		
		public static String CALL_LOGS_LIST_EMPTY = "";
		
		/**
		 * CallLogsAdapter compares a bean's icon string with these three using case-sensitive
		 * equals to pick the incoming, outgoing or combined icon image.
		 */
		public static final String IN_CALL = "IN_CALL";
		
		public static final String OUT_CALL = "OUT_CALL";
		
		public static final String ALL_CALL = "ALL_CALL";
		
		public static String BAL_STR = "";
		
		public static String ACCNT_BAL_REQ = "";
		
		public static String INVALID_LOGIN_CREDENTIALS = "";
		
		public static String REMEMBER_ME = "";
		
		public static String LOGOUT_STR = "";
		
		public static String MY_ACCNT = "";
		
		public static String CONTACTS_STR = "";
		
		public static String CALL_LOGS_STR = "";
		
		public static String PLZ_LOGIN_STR = "";
		
		public static String CLOSE_APP_STR = "";
		
		public static String MINS_STR = "";
		
		public static String SECS_STR = "";
		
		public static String UNREGISTERING = "";
		
		public static String NOT_LOGGED_IN = "";
		
		public static String ADD_TO_PHONE_CONTACTS = "";
		
		public static String CALL_LOGS_NAME = "";
		
		public static String CALL_LOGS_NUMBER = "";
		
		public static String STATUS = "";
		
		public static String NOTIFICATION_RINGING = "";
		
		public static String NOTIFICATION_CALLING = "";
}
