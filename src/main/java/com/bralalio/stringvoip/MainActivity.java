package com.bralalio.stringvoip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;
import org.abtollc.sdk.AbtoPhone;

public class MainActivity extends Activity implements SensorEventListener {

	private AbtoPhone abtoPhone;
	
	/**
	 * Static, so one generator is created when the class loads and is shared by every instance of
	 * this activity; 50 is its volume on the 0 to 100 ToneGenerator scale, on the DTMF stream.
	 */
	static final ToneGenerator dtmfGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
	
	private LinearLayout inParrent;
	private LinearLayout outParrent;
	private LinearLayout allVideoLayout;
	
	private SensorManager mSensorManager;
	
	private boolean registered = false;
	private boolean isCaling = false;
	private boolean isRinging = false;
	public long accountId;
	private boolean canRequestAccntBalance = true;
	
	private boolean bDismissedThroughButtonClick = false;
	
	private String activeRemoteContact;
	
	public String currPersonToCall = "";
	public String currNoToCall = "";
	
	// status string to be displayed
	public String statusString = "";
	
	// shows balance or timeout messages in the dialer status while idle and registered
	public Handler uiHandler = new Handler(){
		// Built in a field initialiser with the no-argument constructor, so it binds to the looper
		// of the thread creating the activity, and handleMessage can update views directly.
		@Override
		public void handleMessage(Message msg) {
			// Casting null to String does not throw, so the null check below still guards the
			// equals call.
			String strMsg = (String)msg.obj;
			// Messages arriving while unregistered, calling or ringing are dropped, so a balance
			// never overwrites call status.
			if(msg.obj != null && registered && !isCaling && !isRinging){
				// Timeout text is shown bare; any other text is treated as a balance and prefixed.
				if(strMsg.equals(Constants.REQUEST_TIMEOUT)){
					EditText editText = (EditText)findViewById(R.id.dialer_status);
					editText.setText(strMsg);
				}else{
					EditText editText = (EditText)findViewById(R.id.dialer_status);
					editText.setText(Constants.BAL_STR + " " + strMsg);
				}
			}
		}
	};
	
	private EditText callUri;
	
	private AlertDialog inCallDialog;
	
	UITimer timer = null;
	
	public MyRunnable runMethod = new MyRunnable();
	
	public RegisterDialog regDialog = null;
	private boolean hasChild = false;
	private boolean backFromChild = false;
	
	private boolean bAutoLogin = false;
	private boolean bLoggedOut = false;
	
	private boolean bCloseApp = false;
	
	private boolean bAppBroughtToForegroundDuringACall = false;	// boolean set when app brought to foreground during a call
	
	private long stTime = 0;
	private long endTime = 0;
	
	private float currVolume = 2.0f;
	
	private float contact_name_EditText_Width = 0;
	
	private List<CallLogsBean> list = new ArrayList<CallLogsBean>();
	
	private float currTextSize_callUri = 25.0f;
	private float currTextSize_selectNameBtn = 25.0f;
	
	private String user;
	private String pass;
	private String domain;
	
	private float dialPadTextSize = 35.0f;
	
	AudioManager audioManager = null;
	
	private Button mainButton;
	
	private Sensor mSensor = null;
	
	private ProgressDialog registrationWaiting;
	
	List<ContactBean> listContacts = new ArrayList<ContactBean>();
	
	@SuppressWarnings("unused")
	private int offsetPos = 0;
	
	private float dialer_status_text_size = 0;
	
	private boolean hasInitialised = false;
	
	private boolean registrationInProgress = false;
	
	private boolean screenOffTriggered = false;
	
	private int addressBookListSize = 0;
	
	public Dialog userInfoDialog = null;

	ProgressDialog dialog = null;
}
