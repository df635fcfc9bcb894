package com.bralalio.stringvoip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.abtollc.api.SipProfile;
import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;
import org.abtollc.sdk.OnCallConnectedListener;
import org.abtollc.sdk.OnCallDisconcectedListener;
import org.abtollc.sdk.OnIncomingCallListener;
import org.abtollc.sdk.OnInitializeListener;
import org.abtollc.sdk.OnNetworkEventListener;
import org.abtollc.sdk.OnRegistrationListener;
import org.abtollc.utils.codec.Codec;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Implements SensorEventListener so that BlockUIOnCall can register this activity for proximity
 * events when a call starts and unregister it when the call ends; onSensorChanged then disables
 * the call controls while something is near the screen.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements SensorEventListener {

	/**
	 * Phone engine obtained from the application object in onCreate; every call, registration and
	 * configuration step goes through it, and onResume fetches it again if it is null.
	 */
	private AbtoPhone abtoPhone;
	
	/**
	 * Static tone generator on the DTMF stream at volume 50 of ToneGenerator's 0 to 100 scale; it
	 * gives local key feedback only, and being static it is created once when the class loads, not
	 * once per activity instance.
	 */
	static final ToneGenerator dtmfGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
	
	/**
	 * Containers handed to the engine as remote and local video windows, in onCreate and again
	 * before each outgoing call.
	 */
	private LinearLayout inParrent;
	private LinearLayout outParrent;
	/**
	 * Parent of both video containers; showVideoWindows shows it only for video calls and hides it
	 * when a call ends.
	 */
	private LinearLayout allVideoLayout;
	
	/**
	 * Used only to register and unregister the proximity listener in BlockUIOnCall.
	 */
	private SensorManager mSensorManager;
	
	/**
	 * True from onRegistered, or from onResume when the engine still has a call, until an
	 * unregistration or a failure path clears it; the call button, dial pad clicks and the login
	 * menu item all branch on it.
	 */
	private boolean registered = false;
	/**
	 * True once a call is connected, or when onResume finds a call in progress;
	 * OnCallDisconnectedEvent clears it only after it has used it to pick the log direction and
	 * the font reset.
	 */
	private boolean isCaling = false;
	/**
	 * True from InitiateCall until the call connects or ends; isCaling or isRinging together mean
	 * a call is active, which several handlers use to refuse logout, closing or balance requests.
	 */
	private boolean isRinging = false;
	/**
	 * Account id returned by addAccount and then replaced by the id onRegistered reports;
	 * startCall uses it, and the remember-me and unregister paths look the stored profile up by
	 * it.
	 */
	public long accountId;
	/**
	 * One-shot gate for the balance request: cleared just before a GetUserBalanceThread starts and
	 * set again after a disconnect, an unregistration or a new Register click, so one balance
	 * fetch happens per registration or call end.
	 */
	private boolean canRequestAccntBalance = true;
	
	/**
	 * Set right before code dismisses the registration dialog, so its dismiss listener can tell a
	 * programmatic close from a user cancel; onShow resets it each time the dialog appears.
	 */
	private boolean bDismissedThroughButtonClick = false;
	
	/**
	 * SIP URI of the current call, built in InitiateCall or given by onCallConnected; the timer
	 * fallbacks pass it to OnCallDisconnectedEvent when no disconnect event arrives.
	 */
	private String activeRemoteContact;
	// the caller's number while a call that came in lasts, else null
	private String incomingNo;
	
	/**
	 * Name and number of the current or last call; writeUserCredentials saves both so that
	 * onResume can refill the fields after the activity is recreated during a call.
	 */
	public String currPersonToCall = "";
	/**
	 * Also set by getContactNameForThisNumber to the matched contact's number, which the name
	 * suggestion button copies into the number field.
	 */
	public String currNoToCall = "";
	
	// status string to be displayed
	public String statusString = "";
	
	// shows balance or timeout messages in the dialer status while idle and registered
	public Handler uiHandler = new Handler(){
		// The same handler also runs the UITimer's posted runnables, which do not pass through
		// this method; only GetUserBalanceThread's sendMessage calls arrive here, carrying either
		// the formatted balance or Constants.REQUEST_TIMEOUT.
		@Override
		public void handleMessage(Message msg) {
			// A null obj casts to a null String without error, and the condition below then skips
			// the message.
			String strMsg = (String)msg.obj;
			if(msg.obj != null && registered && !isCaling && !isRinging){
				// The timeout text is shown as it is; any other text follows the balance label and
				// a space, e.g. a reply formatted as '€ 12.50' appears after Constants.BAL_STR.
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
	
	/**
	 * The number field; its cursor position is mirrored in offsetPos, which every insert, delete
	 * and touch handler uses as the edit point, so both must be updated together.
	 */
	private EditText callUri;
	
	/**
	 * Dialog of the last incoming call; onDestroy rejects the call while it is set, and
	 * OnCallDisconnectedEvent dismisses it.
	 */
	private AlertDialog inCallDialog;
	
	/**
	 * The one timer for all periodic work; what each tick does depends on runMethod.mode, and
	 * start() is ignored while it is already enabled.
	 */
	UITimer timer = null;
	
	/**
	 * Tick action of timer; its mode must be set with setData before the timer is restarted, and
	 * its seconds counter feeds the call log duration.
	 */
	public MyRunnable runMethod = new MyRunnable();
	
	/**
	 * Login and port dialog built once in onCreate; many paths fill its fields and show it, and
	 * its bRemember flag is saved with the credentials.
	 */
	public RegisterDialog regDialog = null;
	/**
	 * True while a contacts or call log screen started from here is open, so onPause does not post
	 * a call notification for that switch.
	 */
	private boolean hasChild = false;
	/**
	 * Set by onActivityResult so the following onResume skips re-fetching the engine.
	 */
	private boolean backFromChild = false;
	
	/**
	 * Only loaded from and written back to preferences as Y or N; no code here branches on it.
	 */
	private boolean bAutoLogin = false;
	/**
	 * True after an explicit unregister, or when no credentials are stored; the SUCCESS init path
	 * then shows the login dialog instead of registering.
	 */
	private boolean bLoggedOut = false;
	
	/**
	 * Set when the user confirms closing, or by onDestroy; it makes onBackPressed actually finish
	 * and makes InitiateOnUnregistered press back instead of reopening the login dialog.
	 */
	private boolean bCloseApp = false;
	
	/**
	 * Cleared in onPause and after addCallLogs uses it; while set, the log takes the number from
	 * currNoToCall and OnCallDisconnectedEvent recomputes the duration from stTime.
	 */
	private boolean bAppBroughtToForegroundDuringACall = false;	// boolean set when app brought to foreground during a call
	
	/**
	 * Call start time in milliseconds; saved under sip_secs_elapsed so that a recreated activity
	 * can count call seconds from it.
	 */
	private long stTime = 0;
	private long endTime = 0;
	
	/**
	 * Speaker level last set from the seek bar, in its 0 to 100 range; it starts at
	 * Constants.normal_spk_volume.
	 */
	private float currVolume = Constants.normal_spk_volume;
	
	/**
	 * Width of the name field times display density, taken lazily once the view has been laid out;
	 * shallAccomodateText falls back to it when the view reports width 0.
	 */
	private float contact_name_EditText_Width = 0;
	
	/**
	 * Call log beans refilled by every readList call; getLastDialledNo and addCallLogs read it
	 * right after calling readList, so its contents depend on the last list read.
	 */
	private List<CallLogsBean> list = new ArrayList<CallLogsBean>();
	
	/**
	 * Number field text size chosen by the screen size branches in onCreate; the labels derive
	 * from it, and an empty field uses 70% of it.
	 */
	private float currTextSize_callUri = 25.0f;
	/**
	 * Base text size of the name suggestion button; adjustSelectNameTextSize shrinks from this
	 * value, never from the current size.
	 */
	private float currTextSize_selectNameBtn = 25.0f;
	
	/**
	 * Credentials of the session, filled from preferences, from the dialog on Register, or from
	 * the registered SIP profile in onRegistered.
	 */
	private String user;
	private String pass;
	private String domain;
	
	/**
	 * Base dial pad font size; onCreate scales a local copy of it per device class and never
	 * changes this field.
	 */
	private float dialPadTextSize = 35.0f;
	
	/**
	 * Used for speakerphone switching and for the key click sound of the delete button.
	 */
	AudioManager audioManager = null;
	
	/**
	 * The call and hangup button; its background switches between the call and hangup drawables as
	 * the call state changes.
	 */
	private Button mainButton;
	
	/**
	 * Proximity sensor, or null when the device has none.
	 */
	private Sensor mSensor = null;
	
	/**
	 * Non-cancelable progress dialog shown after the Register button is pressed; onRegistered
	 * dismisses it, and a failure dismisses it when the app is in front.
	 */
	private ProgressDialog registrationWaiting;
	
	/**
	 * Address book cache loaded on the first name lookup and extended with call log entries; it is
	 * cleared on pause, when a call starts and after a contact is added, so the next lookup
	 * reloads it.
	 */
	List<ContactBean> listContacts = new ArrayList<ContactBean>();
	
	/**
	 * Insertion point in callUri, counted in characters; every handler that edits the number reads
	 * and moves it, and it must stay within 0 and the text length for the substring calls to
	 * succeed.
	 */
	@SuppressWarnings("unused")
	private int offsetPos = 0;
	
	/**
	 * Status font size chosen in onCreate; the first duration tick of a call shows it 20% larger,
	 * and hangup, disconnect and onResume set it back.
	 */
	private float dialer_status_text_size = 0;
	
	/**
	 * Set when the engine reports SUCCESS; before that, UnBlockUserInteraction keeps contacts,
	 * account and logs enabled whatever its argument.
	 */
	private boolean hasInitialised = false;
	
	/**
	 * True between a register or port-change request and its outcome; it prevents a second
	 * re-initialize or a silent unregister during that window.
	 */
	private boolean registrationInProgress = false;
	
	/**
	 * Set in onDestroy together with bCloseApp; the next back press only clears it instead of
	 * finishing.
	 */
	private boolean screenOffTriggered = false;
	
	/**
	 * Count of real address book rows in listContacts, taken before call log entries are appended;
	 * isAnExistingContact searches only within it.
	 */
	private int addressBookListSize = 0;
	
	/**
	 * Last dialog built or prepared through showDialog; network failures and silentlyUnregister
	 * dismiss it if it is showing.
	 */
	public Dialog userInfoDialog = null;

	/**
	 * Progress dialog used both while the engine initializes and while a hangup request is
	 * pending.
	 */
	ProgressDialog dialog = null;

	
    /**
     * Fetches the balance off the UI thread and hands the text to uiHandler; any failure,
     * including a missing HTTP response, sends Constants.REQUEST_TIMEOUT instead.
     */
    public class GetUserBalanceThread extends Thread 
    {
    	@Override
    	public void run()
    	{
    		try
    		{
    			String bal = getUserBalance(user);
    			Message msg = new Message();
    			msg.obj = bal;
    	        uiHandler.sendMessage(msg);
    		}
    		catch(Exception e)
    		{
    			Message msg = new Message();
    			msg.obj = Constants.REQUEST_TIMEOUT;
    	        uiHandler.sendMessage(msg);	
    		}
    	}
    }
    
    /* Stops scrolling while the contact name is edited and restarts it, hiding the keyboard, when focus leaves */
    private class MyFocusChangeListener implements View.OnFocusChangeListener
    {
    	/**
    	 * Losing focus measures the edited name again, so a name that now fits stops the scroll
    	 * timer instead of restarting it; the keyboard is closed with the field's own window
    	 * token.
    	 */
    	@Override
    	public void onFocusChange(View v, boolean hasFocus)
    	{
    		if(v.getId() == R.id.contact_name)
    		{
    			if(hasFocus)
    			{
    				stopAutoScrollingTimers();
    			}
    			else
    			{
    				autoScrollTextIfRequired(((EditText)findViewById(R.id.contact_name)));
    				
    				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    			}
    		}
    	}
    }

    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.activity_main);
	        
	        // Lifts every StrictMode thread check for the main thread.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy); 
	        
	        // Removes every notification of this app, including the call status one that
	        // createNotification posts.
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.cancelAll(); 
	        
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		    // getDefaultSensor returns null on devices without a proximity sensor.
		    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		    
			// The screen stays on during initialization; SUCCESS clears this, and registration
			// attempts set it again.
			findViewById(android.R.id.content).setKeepScreenOn(true);
			
			getMyPhoneNo();
			
			/*Load language strings from files*/
			loadLocaleStrings();
			
			/*Dialers status*/
			((EditText)findViewById(R.id.dialer_status)).setText(Constants.INIT_STATE);
			
			/*My Account Text*/
			((TextView)findViewById(R.id.my_accnt_txtView)).setText(Constants.MY_ACCNT);
			
	        /*SIP phone instance*/
	        abtoPhone = ((AbtoApplication) getApplication()).getAbtoPhone();
	        
	        /*Showing progress bar on the dialer-status through this dialog*/
  	      dialog = new ProgressDialog(this);
  	      dialog.setCancelable(false);
  	      dialog.setMessage(Constants.INIT_STATE);
  	      dialog.setCancelable(false);
  	         
	          allVideoLayout = (LinearLayout) findViewById(R.id.all_video_layout);
	          outParrent = (LinearLayout) findViewById(R.id.local_video_parent);
	          inParrent = (LinearLayout) findViewById(R.id.remote_video_parent);
	    	  
	    	  
	          // The engine draws local and remote video into these containers; InitiateCall hands
	          // them over again before each call.
	          abtoPhone.setVideoWindows(outParrent, inParrent); 
	    	
	        // Dial pad, call and delete stay disabled until registration succeeds, when
	        // onRegistered calls UnBlockUserInteraction(true).
	        UnBlockUserInteraction(false);
	         
	        // A network loss during a registered call hangs up at once through InitiateHangUpCall,
	        // which also arms the 18 second disconnect fallback.
	        abtoPhone.setNetworkEventListener(new OnNetworkEventListener()
		    {
				@Override
				public void onNetworkStateChanged(boolean isConnected, String info) 
				{
					if(registered && !isConnected && (isCaling || isRinging))
					{
						InitiateHangUpCall();
					}
					
				}
		    });
	        
	        // Handles engine start-up states; it is installed before initialize() runs further
	        // down, so no state report is missed.
	        OnInitializeListener onInitListener = new OnInitializeListener() 
	        {
				@Override
				public void onInitializeState(InitializeState state, String message) 
				{
					switch (state) 
					{
						case START: 
									// An engine that is already active and online while the app is
									// not in front marks a background instance: it stops a pending
									// restart countdown, finishes, waits 2 seconds and kills its
									// own process.
									if(abtoPhone != null && abtoPhone.isActive() && isConnectingToInternet(getApplicationContext()))
									{
										if(!isAppForeground())
										{
											if(timer != null)
											{
												// Only the restart countdown (mode 0) is stopped; a
												// timer in another mode keeps running until the
												// kill.
												if(runMethod.mode == 0)
													timer.stop();
											}
							     			
											finish();
											
											try 
											{
												// Blocks the calling thread for 2 seconds before the
												// process ends.
												Thread.sleep(2000);
											} 
											catch (InterruptedException e) {}
											
											android.os.Process.killProcess(android.os.Process.myPid());
						     			}
									}	
									break;
						case SUCCESS: 
									// Engine is up: codec and port settings are applied, speaker
									// and microphone levels reset, and registration starts from
									// stored credentials unless the user had logged out.
									hasInitialised = true;
									/*Allow the account balance request again*/
									canRequestAccntBalance = true;
					     			bCloseApp = false;
					     			findViewById(android.R.id.content).setKeepScreenOn(false);
									
						     			// Settings and registration run only when the app is in
						     			// front; a background instance goes straight to stopping
						     			// the timer and closing the progress dialog.
						     			if(isAppForeground())
							     		{
									     	Button mainBut = (Button) findViewById(R.id.main_button);
									     	mainBut.setBackgroundResource(R.drawable.call);
									     	mainBut.setText(""); 
									     	
						     					try 
						     					{
													setDesiredSettings();
													
													abtoPhone.setSpeakerLevel(Constants.normal_spk_volume);
										    		abtoPhone.setMicrophoneLevel(Constants.normal_mic_volume);
									    			
								    				// A login dialog already on screen is closed as a
								    				// programmatic dismissal when credentials are
								    				// remembered and the device is online.
								    				if(isConnectingToInternet(getApplicationContext()) && regDialog.bRemember && (regDialog != null) && regDialog.isShowing())
								    				{
												    	    bDismissedThroughButtonClick = true;
												    	    regDialog.dismiss();
						    			    			}
									    			
									    			((Button)findViewById(R.id.spk)).setEnabled(false);
									    			// The speaker button is disabled until a call
									    			// starts; preferences are reloaded into user, pass,
									    			// domain and the flags before deciding whether to
									    			// register.
									    			applyUserCredentialsToSession(readUserCredentials());
									    			 // bLoggedOut was just refreshed from the saved Y or
									    			 // N value, or set when nothing is stored.
									    			 if(!bLoggedOut)
				 								     {			    			 
									    				findViewById(android.R.id.content).setKeepScreenOn(true);
							    				        
									    				((EditText)findViewById(R.id.dialer_status)).setText(Constants.ATTEMPT_REGISTER_STATE);
									    				
									    				// Marks a registration as under way, so setPort and
									    				// silentlyUnregister do not interfere before the
									    				// outcome arrives.
									    				registrationInProgress = true;
									    				// The returned id is kept so that startCall and
									    				// later profile lookups use this account; register()
									    				// then starts the attempt whose result arrives in
									    				// the registration listener.
									    				accountId = abtoPhone.getConfig().addAccount(domain, user, pass,null, user, 300, true);
														abtoPhone.register();
				 								    }
				 								     else
				 								     {
				 					    				 ((EditText)findViewById(R.id.dialer_status)).setText(Constants.PLZ_LOGIN_STR);
				 					    				 
				 								    	 // Opens the login dialog only when it is hidden,
				 								    	 // unregistered and the app is in front.
				 								    	 showRegDialog();
				 								     }
				 								     
							 						// Input stays blocked until the registration
							 						// listener reports success or failure.
							 						UnBlockUserInteraction(false);
												} 
												catch (RemoteException e) 
												{
												}
						     				}
							     			
							     			// Initialization finished, so the restart countdown
							     			// armed in onCreate is stopped if it is still in mode
							     			// 0.
							     			if(timer != null)
											{
												if(runMethod.mode == 0)
													timer.stop();
											}
							     			
							     			// Closes the initialization progress dialog shown
							     			// while the engine was inactive.
							     			if(dialog != null)
						    				{
						    					if(dialog.isShowing())
						    						dialog.dismiss();
						    				}
											break;
										
						// Shows the engine's failure message in an error dialog; no retry is made
						// here.
						case FAIL: 
									 		dialog.dismiss();
									 		
						 					new AlertDialog.Builder(MainActivity.this)
						 					.setTitle("Error")
						 					.setMessage(message)
						 					.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
						 					{
						 						@Override
						 						public void onClick(DialogInterface dialog,int which) 
						 						{		
						 							dialog.dismiss();
						 						}
						 					}).create().show();
											break;
										
						default: break;
					}
				}
			};
			
			
			abtoPhone.setInitializeListener(onInitListener);
			
						
	        myCurrentLanguageIs();
	        
	         /*Setting the screen height and width*/
			Constants.heightPixels = getScreenHeight();
			// Both sizes are cached in Constants for the layout math below; the height is also
			// passed to the call log screen in its extras.
			Constants.widthPixels = getScreenWidth();
			
			  // The status area and the dial pad table share the vertical space by weight; each
			  // screen class below sets both weights.
			  LinearLayout contact_name_dialer_statusLinearLayout = (LinearLayout)findViewById(R.id.contact_name_dialer_status_ll);
		   	  LinearLayout.LayoutParams lParams = (android.widget.LinearLayout.LayoutParams) contact_name_dialer_statusLinearLayout
				.getLayoutParams();
		   	  
		   	  
		   	TableLayout tableLayout1 = (TableLayout) findViewById(R.id.tl1);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tableLayout1
					.getLayoutParams();
			
			// Margins are percentages of the screen height, e.g. on a 1920 px screen the speaker
			// and delete buttons get 2.81% = 53 px above and below and the call button 1.5% = 28
			// px.
			float percentageHeight, percentageWidth, percentageHeightCallButton;
			
			percentageHeightCallButton = 1.5f; 
			percentageHeight = 2.81f;
			// Each dial pad column and bottom item gets this share of the width, e.g. 270 px of a
			// 1080 px screen; some branches below lower it to 23%.
			percentageWidth = 25.0f;
			
			ViewGroup.LayoutParams lp;
			
			/*Spk Button*/
			
			lp = findViewById(R.id.spk).getLayoutParams();
			// Only margin-capable layout params can take margins; other types keep what the layout
			// file defines.
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).topMargin = (int)(Constants.heightPixels*percentageHeight/100.0f);
				((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int)(Constants.heightPixels*percentageHeight/100.0f);
				
				//Set width
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			/*Del Button*/
			lp = findViewById(R.id.del_button).getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).topMargin = (int)(Constants.heightPixels*percentageHeight/100.0f);
				((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int)(Constants.heightPixels*percentageHeight/100.0f);
				
				//Set width
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			/*Main Button*/
			lp = findViewById(R.id.main_button).getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).topMargin = (int)(Constants.heightPixels*percentageHeightCallButton/100.0f);
				((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int)(Constants.heightPixels*percentageHeightCallButton/100.0f);
				
				//Set width
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			float dialPadTextFontSize = dialPadTextSize;
			// Large and extra large screens keep 30 log entries and get bigger text; other screens
			// are sized by height bands in the else branch.
			if (isTablet(getApplicationContext())) 
			{
				Constants.MAX_CALL_LOGS = 30;
				
				// Tablets from 1025 to 1232 px high get number text 50 and a dial pad font of 35 *
				// 2 = 70; other tablets get 35 and 35 * 1.2 = 42.
				if(Constants.heightPixels > 1024 && Constants.heightPixels <=1232)
				{
					currTextSize_callUri = 50.0f; 
					dialPadTextFontSize = dialPadTextSize * 2;
				}
			    else 
			    {
			    	currTextSize_callUri = 35.0f;
			    	dialPadTextFontSize = (float) (dialPadTextSize * 1.2);
			    }				
				
				TextView txtView = (TextView)findViewById(R.id.contacts_txtView);
		    	// Bottom labels use half the number size, e.g. 25 for a number size of 50.
		    	txtView.setTextSize(currTextSize_callUri/2.0f);
		    	TextView txtView1 = (TextView)findViewById(R.id.my_accnt_txtView);
		    	txtView1.setTextSize(currTextSize_callUri/2.0f);
		    	TextView txtView2 = (TextView)findViewById(R.id.call_logs_txtView);
		    	txtView2.setTextSize(currTextSize_callUri/2.0f);
				
					// The table weight here comes from the height, e.g. 9.25% of 1200 px gives
					// 111, so its share of space grows with the screen height.
					lParams.weight = 23.0f;
					contact_name_dialer_statusLinearLayout.setLayoutParams(lParams);
					params.weight = (int)(9.25*Constants.heightPixels/100.0);
					params.topMargin = 0;
					tableLayout1.setLayoutParams(params);
					dialer_status_text_size = currTextSize_callUri/2.0f;
					((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
					((EditText)findViewById(R.id.sip_number)).setTextSize(currTextSize_callUri);
		   	      ((EditText)findViewById(R.id.contact_name)).setTextSize((currTextSize_callUri*90)/100);
		   	      ((Button)findViewById(R.id.selectNameBtn)).setTextSize((currTextSize_callUri*90)/100);   
					
			} 
			else 
			{
				TextView txtView = (TextView)findViewById(R.id.contacts_txtView);
		    	txtView.setTextSize(currTextSize_callUri/2.0f);
		    	
		    	//Set width
				lp = txtView.getLayoutParams();
				// Phones give each bottom label 24.2% of the width, e.g. 261 px of 1080, until the
				// common sizing near the end of onCreate replaces it.
				if (lp instanceof ViewGroup.MarginLayoutParams) 
				{
					((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*24.2f/100.0f);
				}
				
				TextView txtView1 = (TextView)findViewById(R.id.my_accnt_txtView);
		    	txtView1.setTextSize(currTextSize_callUri/2.0f);
		    	
		    	//Set width
				lp = txtView1.getLayoutParams();
				if (lp instanceof ViewGroup.MarginLayoutParams) 
				{
					((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*24.2f/100.0f);
				}
				
				TextView txtView2 = (TextView)findViewById(R.id.call_logs_txtView);
		    	txtView2.setTextSize(currTextSize_callUri/2.0f);
		    	
		    	
		    	//Set width
				lp = txtView2.getLayoutParams();
				if (lp instanceof ViewGroup.MarginLayoutParams) 
				{
					((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*24.2f/100.0f);
				}
		    	
				// The status font is this percentage of the number font; bands that do not
				// override it use 45%.
				float percentFor_dialer_status_fontSize = 45.0f;
				
				// Heights from 1921 to 2560 px: number text 38 and status 40% of it = 15.2.
				if(Constants.heightPixels > 1920 && Constants.heightPixels <= 2560)
		    	{
					lParams.weight = 18.0f;
					params.weight = 82.0f;
					tableLayout1.setLayoutParams(params);
					
					percentFor_dialer_status_fontSize = 40.0f; 
				
					currTextSize_callUri = 38.0f;
					dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
					((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
					
					
					// Arabic and Urdu use 95% of the status size, e.g. 14.44 instead of 15.2, and
					// labels at size / 2.3, e.g. 16.5.
					if(Locale.getDefault().getLanguage().startsWith("ar") || Locale.getDefault().getLanguage().startsWith("ur") )
					{
						/*Smaller text sizes for Arabic and Urdu*/
						
						dialer_status_text_size = (float) ((((currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f))*0.95); 
						((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
						
						TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
				    	txtView5.setTextSize(currTextSize_callUri/2.3f);
				    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
				    	txtView6.setTextSize(currTextSize_callUri/2.3f);
				    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
				    	txtView7.setTextSize(currTextSize_callUri/2.3f);
					}
					else
					{
						// Japanese labels divide by 2.9 instead of 2.3, e.g. 38 / 2.9 ≈ 13.1.
						if(Locale.getDefault().getLanguage().startsWith("ja"))
						{
							TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
					    	txtView5.setTextSize(currTextSize_callUri/2.9f);
					    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
					    	txtView6.setTextSize(currTextSize_callUri/2.9f);
					    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
					    	txtView7.setTextSize(currTextSize_callUri/2.9f);
						}
						else
						{
							TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
					    	txtView5.setTextSize(currTextSize_callUri/2.3f);
					    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
					    	txtView6.setTextSize(currTextSize_callUri/2.3f);
					    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
					    	txtView7.setTextSize(currTextSize_callUri/2.3f);
						}
					}
				      
		    	}
		    	else if(Constants.heightPixels > 1280 && Constants.heightPixels <=1920)
		    	{
					lParams.weight = 18.0f;
					params.weight = 82.0f;
					tableLayout1.setLayoutParams(params);
					
					percentFor_dialer_status_fontSize = 40.0f; 
				
					currTextSize_callUri = 40.0f;
					dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
					((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
					
					if(Locale.getDefault().getLanguage().startsWith("ar") || Locale.getDefault().getLanguage().startsWith("ur") )
					{
						/*Smaller text sizes for Arabic and Urdu*/
						
						dialer_status_text_size = (float) ((((currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f))*0.95);
						((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
						
						TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
				    	txtView5.setTextSize(currTextSize_callUri/2.3f);
				    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
				    	txtView6.setTextSize(currTextSize_callUri/2.3f);
				    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
				    	txtView7.setTextSize(currTextSize_callUri/2.3f);
					}
					else
					{
						if(Locale.getDefault().getLanguage().startsWith("ja"))
						{
							TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
					    	txtView5.setTextSize(currTextSize_callUri/2.9f);
					    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
					    	txtView6.setTextSize(currTextSize_callUri/2.9f);
					    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
					    	txtView7.setTextSize(currTextSize_callUri/2.9f);
						}
						else
						{
							TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
					    	txtView5.setTextSize(currTextSize_callUri/2.3f);
					    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
					    	txtView6.setTextSize(currTextSize_callUri/2.3f);
					    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
					    	txtView7.setTextSize(currTextSize_callUri/2.3f);
						}
					}
				      
		    	}else if(Constants.heightPixels > 854 && Constants.heightPixels <=1280)
		    	{
					// Heights from 855 to 1280 px: number text 35 and status 35% = 12.25.
					lParams.weight = 18.0f;
					params.weight = 82.0f;
					tableLayout1.setLayoutParams(params);
					
				percentFor_dialer_status_fontSize = 35.0f;
				
				currTextSize_callUri = 35.0f;
				dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
				((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
				
				
				
				if(Locale.getDefault().getLanguage().startsWith("ar") || Locale.getDefault().getLanguage().startsWith("ur") )
				{
					/*Smaller text sizes for Arabic and Urdu*/
					
					dialer_status_text_size = (float) ((((currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f))*0.95);
					((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
					
					TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
			    	txtView5.setTextSize(currTextSize_callUri/2.3f);
			    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
			    	txtView6.setTextSize(currTextSize_callUri/2.3f);
			    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
			    	txtView7.setTextSize(currTextSize_callUri/2.3f);
				}
				else
				{
					if(Locale.getDefault().getLanguage().startsWith("ja"))
					{
						TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
				    	txtView5.setTextSize(currTextSize_callUri/2.9f);
				    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
				    	txtView6.setTextSize(currTextSize_callUri/2.9f);
				    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
				    	txtView7.setTextSize(currTextSize_callUri/2.9f);
					}
					else
					{
						TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
				    	txtView5.setTextSize(currTextSize_callUri/2.3f);
				    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
				    	txtView6.setTextSize(currTextSize_callUri/2.3f);
				    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
				    	txtView7.setTextSize(currTextSize_callUri/2.3f);
					}
				}
				
		    	}
		    	else if (Constants.heightPixels > 800 && Constants.heightPixels <=854) 
		    	{
				lParams.weight = 23.0f;
				contact_name_dialer_statusLinearLayout.setLayoutParams(lParams);
				params.weight = 77.0f;
				tableLayout1.setLayoutParams(params);
			
			currTextSize_callUri = 30.0f;
			dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
			((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
			((EditText)findViewById(R.id.sip_number)).setTextSize(currTextSize_callUri);
			
			percentageWidth = 23.0f;
			
	        ((EditText)findViewById(R.id.contact_name)).setTextSize(25.0f);
	        ((Button)findViewById(R.id.selectNameBtn)).setTextSize(25.0f);  
			
			// Non-English locales adjust further; Arabic and Urdu shrink the status and labels,
			// and Chinese only resets the label texts.
			if(!Locale.getDefault().getLanguage().startsWith("en") )
			{
			if(Locale.getDefault().getLanguage().startsWith("ar") || Locale.getDefault().getLanguage().startsWith("ur") )
			{
				/*Smaller text sizes for Arabic and Urdu*/
				
				dialer_status_text_size = (float) ((((currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f))*0.95); 
				((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
				
				TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
		    	txtView5.setTextSize(currTextSize_callUri/2.4f);
		    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
		    	txtView6.setTextSize(currTextSize_callUri/2.4f);
		    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
		    	txtView7.setTextSize(currTextSize_callUri/2.4f);
			}
			else if(!Locale.getDefault().getLanguage().startsWith("ja") && Locale.getDefault().getLanguage().startsWith("zh"))
			{
				// For Chinese the label texts are set again from the strings loaded by
				// loadLocaleStrings.
				String strText = Constants.CONTACTS_STR;
				TextView txtView3 = (TextView)findViewById(R.id.contacts_txtView);
				txtView3.setText(strText);
				
				strText = Constants.MY_ACCNT;
				TextView txtView4 = (TextView)findViewById(R.id.my_accnt_txtView);
				txtView4.setText(strText);
			}
		    	
			}
		    	}
		    	else if(Constants.heightPixels > 400 && Constants.heightPixels <=800)
		    	{
				try
				{
					DisplayMetrics metrics = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

					// Low density gives the status area a weight of 45 of 100, medium 38 with 23%
					// columns, and any other density 23 with no table top margin.
					switch (metrics.densityDpi) {
					case DisplayMetrics.DENSITY_LOW:
						
						lParams.weight = 45.0f;
						params.weight = 55.0f;
						
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						
						lParams.weight = 38.0f;
						params.weight = 62.0f;
						 
						percentageWidth = 23.0f;
						 
						break;
					default:
						
						lParams.weight = 23.0f;
						params.weight = 77.0f;
						
						params.topMargin = 0;
						
						break;
					}
				}
				catch(Exception e)
				{
				}
				
				contact_name_dialer_statusLinearLayout.setLayoutParams(lParams);
				tableLayout1.setLayoutParams(params);
			
			// Number text 24 and status 45% = 10.8; the dial pad font becomes 35 / 1.4 = 25.
			currTextSize_callUri = 24.0f;
			dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
			((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
			((EditText)findViewById(R.id.sip_number)).setTextSize(currTextSize_callUri);
			
	        ((EditText)findViewById(R.id.contact_name)).setTextSize(18.0f);	
	        ((Button)findViewById(R.id.selectNameBtn)).setTextSize(18.0f);   
	        
	        dialPadTextFontSize = (float) (dialPadTextFontSize/1.4);
			
			TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
	    	txtView5.setTextSize(currTextSize_callUri/2.2f);
	    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
	    	txtView6.setTextSize(currTextSize_callUri/2.2f);
	    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
	    	txtView7.setTextSize(currTextSize_callUri/2.2f);
			
			// Arabic and Urdu use number text 25, status 70% = 17.5 and labels 25 / 1.8 ≈ 13.9.
			if(!Locale.getDefault().getLanguage().startsWith("en") )
			{
			if(Locale.getDefault().getLanguage().startsWith("ar") || Locale.getDefault().getLanguage().startsWith("ur") )
			{
				currTextSize_callUri = 25.0f;
				percentFor_dialer_status_fontSize = 70.0f;
				((EditText)findViewById(R.id.sip_number)).setTextSize(currTextSize_callUri);
				dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
				((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
				
				
				TextView txtView8 = (TextView)findViewById(R.id.contacts_txtView);
		    	txtView8.setTextSize(currTextSize_callUri/1.8f);
		    	TextView txtView9 = (TextView)findViewById(R.id.my_accnt_txtView);
		    	txtView9.setTextSize(currTextSize_callUri/1.8f);
		    	TextView txtView10 = (TextView)findViewById(R.id.call_logs_txtView);
		    	txtView10.setTextSize(currTextSize_callUri/1.8f);
			}
				
			}
			
		    	}else
		    	{
		    		// Heights up to 400 px, and phones taller than 2560 px, use half the margins
		    		// and a 60 to 40 split in favor of the status area.
		    		percentageHeight = 1.405f;
		    		percentageHeightCallButton = 0.75f;
		    		/*Spk Button*/
					lp = findViewById(R.id.spk).getLayoutParams();
					if (lp instanceof ViewGroup.MarginLayoutParams) 
					{
						((ViewGroup.MarginLayoutParams) lp).topMargin = (int)(Constants.heightPixels*percentageHeight/100);
						((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int)(Constants.heightPixels*percentageHeight/100);
					}
					
					/*Del Button*/
					lp = findViewById(R.id.del_button).getLayoutParams();
					if (lp instanceof ViewGroup.MarginLayoutParams) 
					{
						((ViewGroup.MarginLayoutParams) lp).topMargin = (int)(Constants.heightPixels*percentageHeight/100);
						((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int)(Constants.heightPixels*percentageHeight/100);
					}
					
					/*Main Button*/
					lp = findViewById(R.id.main_button).getLayoutParams();
					if (lp instanceof ViewGroup.MarginLayoutParams) 
					{
						((ViewGroup.MarginLayoutParams) lp).topMargin = (int)(Constants.heightPixels*percentageHeightCallButton/100);
						((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int)(Constants.heightPixels*percentageHeightCallButton/100);
					}
					
					// The status area gets the larger weight here, the reverse of the other bands.
					lParams.weight = 60.0f;
					params.weight = 40.0f;
					
					params.topMargin = 0;
					
					contact_name_dialer_statusLinearLayout.setLayoutParams(lParams);
					tableLayout1.setLayoutParams(params);
					
					// The dial pad font becomes 35 / 1.8 ≈ 19.4, and the status 45% of 20 = 9.
					dialPadTextFontSize = (float) (dialPadTextFontSize/1.8);
		    		
		    		currTextSize_callUri = 20.0f;
				
				dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
				((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
				((EditText)findViewById(R.id.sip_number)).setTextSize(currTextSize_callUri);
				
		        ((EditText)findViewById(R.id.contact_name)).setTextSize(16.0f);	        
		        ((Button)findViewById(R.id.selectNameBtn)).setTextSize(16.0f); 
		    	}
			
			// On phones, Japanese and Chinese use 95% of the status size computed for their band,
			// e.g. 15.2 becomes 14.44.
			if(!Locale.getDefault().getLanguage().startsWith("en") && !Locale.getDefault().getLanguage().startsWith("ar"))
			{
			if(Locale.getDefault().getLanguage().startsWith("ja") )
			{
				/*Slightly smaller dialer status text for Japanese*/
				
				dialer_status_text_size = (float) ((((currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f))*0.95); 
				((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
			}
			else if(Locale.getDefault().getLanguage().startsWith("zh") )
			{
				/*Slightly smaller dialer status text for Chinese*/
				
				dialer_status_text_size = (float) ((((currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f))*0.95); 
				((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
			}	    	
			}
			}
			
		   	// All twelve keys get the same column width and the font chosen above, so the table
		   	// keeps even columns.
		   	Button btnDialPad = (Button)findViewById(R.id.button1);
		   	lp = btnDialPad.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad1 = (Button)findViewById(R.id.button2);
		   	lp = btnDialPad1.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad1.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad2 = (Button)findViewById(R.id.button3);
		   	lp = btnDialPad2.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad2.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad3 = (Button)findViewById(R.id.button4);
		   	lp = btnDialPad3.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad3.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad4 = (Button)findViewById(R.id.button5);
		   	lp = btnDialPad4.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad4.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad5 = (Button)findViewById(R.id.button6);
		   	lp = btnDialPad5.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad5.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad6 = (Button)findViewById(R.id.button7);
		   	lp = btnDialPad6.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad6.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad7 = (Button)findViewById(R.id.button8);
		   	lp = btnDialPad7.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad7.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad8 = (Button)findViewById(R.id.button9);
		   	lp = btnDialPad8.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad8.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad9 = (Button)findViewById(R.id.button_hash);
		   	lp = btnDialPad9.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad9.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad10 = (Button)findViewById(R.id.button0);
		   	lp = btnDialPad10.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad10.setTextSize(dialPadTextFontSize);
	       
		   	Button btnDialPad11 = (Button)findViewById(R.id.button_star);
		   	lp = btnDialPad11.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
	       btnDialPad11.setTextSize(dialPadTextFontSize);
			
			// The bottom containers and labels take the same column width, replacing the 24.2%
			// label widths set earlier on phones, so they line up with the keys.
			lp = ((LinearLayout)findViewById(R.id.contacts_ll)).getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			lp = ((LinearLayout)findViewById(R.id.myaccount_ll)).getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			lp = ((LinearLayout)findViewById(R.id.call_logs_ll)).getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			lp = ((TextView)findViewById(R.id.contacts_txtView)).getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			lp = ((TextView)findViewById(R.id.my_accnt_txtView)).getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			lp = ((TextView)findViewById(R.id.call_logs_txtView)).getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
	        //Create registration dialog box
	         regDialog = new RegisterDialog(MainActivity.this);
	         // Built after the layout sizing and loadLocaleStrings; it lives as long as the
	         // activity and is reused by every login path.
	         regDialog.setCanceledOnTouchOutside(false);      
	         
	         // The window resizes for the keyboard, and the keyboard opens with the dialog.
	         regDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
	         
	        	if(abtoPhone != null)
					{
						AbtoPhoneCfg abtoConfig = abtoPhone.getConfig();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
						
						// A saved port overrides Constants.PORT; with none saved, the default port
						// is written into the engine config.
						String str = prefs.getString("sip_port","");
						if(str.length() > 0)
							Constants.PORT = Integer.parseInt(str);
						else
						{
							abtoConfig.setSipPort(Constants.PORT);
							abtoConfig.SaveToDb();
						}
						
						// Register timeout and a 3000 ms hangup timeout are saved before
						// initialize(), whose outcome arrives in onInitListener.
						abtoConfig.setRegisterTimeout(Constants.REGISTER_TIME_INTERVAL);
						abtoConfig.setHangupTimeout(3000);
						abtoConfig.SaveToDb();
						
						abtoPhone.initialize();
						
						try
						{
							// While the engine is not yet active, the progress dialog covers the
							// screen until SUCCESS or FAIL closes it.
							if(abtoPhone.isActive() == false)
							{
								 if(dialog != null)
								 {
									 dialog.show();
								 }
								 
								 ((EditText)findViewById(R.id.dialer_status)).setText(Constants.INIT_STATE);
								} 
						}catch(Exception e){}
						
					}
	        	
	        	applyUserCredentialsToSession(readUserCredentials());
	        	
	        	 // Arms mode 0 with the suicide interval; if initialization does not stop it
	        	 // first, its tick relaunches the activity and kills the process.
	        	 if(timer == null)
		        	 {
		        		 runMethod.setData(this,(short)0);
		        		 timer = new UITimer(uiHandler, runMethod, Constants.SUICIDE_TIME_INTERVAL);
		        	 }
	        	 
	        	 timer.start();
	         
	        mainButton = (Button) findViewById(R.id.main_button); 
	        
		   	// The number field keeps a hidden cursor until the user edits or picks a number.
		   	callUri = (EditText) findViewById(R.id.sip_number); 
		   	
		    /*Hide the cursor until the number is edited*/
		   	callUri.setCursorVisible(false);
		 
		  // The name suggestion button copies the matched contact's number and name into the
		  // fields, puts the cursor at the end and then hides itself.
		  Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
		  selNameButton.setOnClickListener(
			new View.OnClickListener() 
			{
			
			@Override
			public void onClick(View v) 
			{
				// currNoToCall holds the number matched by the last lookup; when it is empty only
				// the button is hidden.
				if(currNoToCall.length() > 0)
				{
				callUri.setText(currNoToCall);
				
				offsetPos = currNoToCall.length();
				callUri.setCursorVisible(true);
				callUri.setSelection(offsetPos);
				
				callUri.requestFocus();
				
					((EditText)findViewById(R.id.contact_name)).setText(currPersonToCall);
					
					autoScrollTextIfRequired(((EditText)findViewById(R.id.contact_name)));
				}
				
				v.setVisibility(View.GONE);
			}
			});
		  
		   	
		   	/*Showing progress bar on the dialer-status through this dialog*/
		    registrationWaiting = new ProgressDialog(this);
	        registrationWaiting.setMessage(Constants.ATTEMPT_REGISTER_STATE);
	        registrationWaiting.setCancelable(false);
	        
	        // Syncs the checkbox with bRemember each time the dialog appears and clears the
	        // programmatic-dismiss flag.
	        regDialog.setOnShowListener(new DialogInterface.OnShowListener() 
	        {
	    		@Override
	    		public void onShow(DialogInterface dialog) 
	    		{
	    			 bDismissedThroughButtonClick = false;
	    			
	    			 ((CheckBox)((RegisterDialog)dialog).findViewById(R.id.chk_remember_me)).setChecked(((RegisterDialog)dialog).bRemember);
	    			
	    		}
	        });
	        
	        
	      // A user dismissal while the port view is up switches the dialog back to the login view
	      // for next time; a programmatic dismissal from the login view shows the registering
	      // status.
	      regDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
	        {
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					if(!bDismissedThroughButtonClick)
				    	 {
						    if(((EditText)((RegisterDialog)dialog).findViewById(R.id.port)).getVisibility() == View.VISIBLE)
					     	{
					    	  ((RegisterDialog)dialog).setRegisterControls();
					     }
				    		}
				    		else
				    		{
				    			if(((EditText)((RegisterDialog)dialog).findViewById(R.id.port)).getVisibility() != View.VISIBLE)
							     	((EditText)findViewById(R.id.dialer_status)).setText(Constants.ATTEMPT_REGISTER_STATE);
				    		}
				}
	      });
		        	  	   	
			// Before registration the call button shows the call icon and the number field is
			// disabled.
			if(!registered)
			{
				Button mainBut = (Button)findViewById(R.id.main_button);
		     	mainBut.setBackgroundResource(R.drawable.call);
		     	mainBut.setText("");			
				callUri.setEnabled(false);
	    	}
			
			if(isCaling)
			{
				Button mainBut = (Button)findViewById(R.id.main_button);
		     	mainBut.setBackgroundResource(R.drawable.hangup);
		     	mainBut.setText("");			
				callUri.setEnabled(false);
			}
	        
	        //Call button
	        mainButton.setOnClickListener(new View.OnClickListener()
			{
				// One button handles both directions: registered with a call active it hangs up;
				// idle with a number it calls, asking first to save an unknown name; idle with an
				// empty field it recalls the last dialled number without calling.
				@Override
				public void onClick(View v) 
				{
					boolean bConnected = isConnectingToInternet(getApplicationContext());
					
					if(registered)
					{
						if(isCaling || isRinging)
						{
							InitiateHangUpCall();
						}
						else
						{
							if(!bConnected)
					   		{
								Toast toast = Toast.makeText(MainActivity.this, Constants.NO_INTERNET_CONN_MSG, Toast.LENGTH_SHORT);
									toast.show();
					   		}
							else
							{
								Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
								selNameButton.setVisibility(View.GONE);
								
								selNameButton.setText("");
								
								String sipNumber = callUri.getText().toString();
							    // Keeps only digits and drops a leading 00, e.g. '0044 123'
							    // becomes '44123'.
							    sipNumber = safeSipNumber(sipNumber);
							    
							    callUri.setText(sipNumber);
							    
							    offsetPos = callUri.getText().length();
							    
							    callUri.setSelection(offsetPos);
								
			    				if(sipNumber != null && !sipNumber.equals(""))
								{
			    					try
			    			    	{
			    					currPersonToCall = ((EditText)findViewById(R.id.contact_name)).getText().toString();
			    					
			    					// An empty name becomes the localized unknown text, which
			    					// isAnExistingContact treats as known, so such calls skip the
			    					// save prompt.
			    					if(currPersonToCall.length() == 0)
			    					{
			    						currPersonToCall = Constants.UNKNOWN_MSG; 
			    						
				    						((EditText)findViewById(R.id.contact_name)).setText(Constants.UNKNOWN_MSG);
				    						
				    						((EditText)findViewById(R.id.contact_name)).setSelection(Constants.UNKNOWN_MSG.length());
				    						
			    					}
			    					
			    					// A known name and number pair calls at once; otherwise the
			    					// dialog offers Yes (save, then call), No (call) or Cancel.
			    					if(isAnExistingContact(currPersonToCall, sipNumber))
			    							InitiateCall(sipNumber);
			    					else
			    							showDialog(Constants.DIALOG_ADD_TO_PHONE_CONTACTS);
			    			    	}
			    			    	catch(Exception e){}
								}
			    				else
			    				{
			    					// getLastDialledNo gives 'name,number' or an empty string;
			    					// only a stored entry yields two parts, e.g. 'Ann,4412', while
			    					// an empty string gives one part and nothing happens.
			    					String items[] = getLastDialledNo().split(",");
			    					if(items.length == 2)
			    					{
			    						callUri.setTextSize(currTextSize_callUri);
			    						
				    					((EditText)findViewById(R.id.contact_name)).setText(items[0]);
				    					
				    					callUri.setText(items[1]);
			    						
				    					offsetPos = callUri.getText().length();
				    					callUri.setCursorVisible(true);
				    					callUri.setSelection(offsetPos);
				    					
				    					callUri.requestFocus();
			    						
			    						if(contact_name_EditText_Width == 0)
								    	{
			    							 contact_name_EditText_Width = ((EditText)findViewById(R.id.contact_name)).getWidth()*getApplicationContext().getResources().getDisplayMetrics().density;
								    	}
			    						
			    						
			    						autoScrollTextIfRequired(((EditText)findViewById(R.id.contact_name)));
									
			    					}    					
								}
							}
						}
				   	}
					}
					}
					);
	        
	      /*update UI on Register State Changed*/
	        abtoPhone.setRegistrationStateListener(new OnRegistrationListener() 
	        {
	        	
				// Failures are handled fully only while idle and unregistered; with a call active
				// or already registered, the else branch acts only when a hangup wait (mode 2) is
				// pending.
				@Override
				public void onRegistrationFailed(long accId, int statusCode, String statusText) 
				{
					if(!registered && !isCaling && !isRinging)
					{
					registrationInProgress = false;
					
					statusString = "";
					
					// The waiting dialog is closed only when the app is in front.
					if(isAppForeground())
					{
						if(registrationWaiting != null)
						{ 
							registrationWaiting.dismiss();
						}
					}
					
					if(!isCaling && !isRinging)
					{
						findViewById(android.R.id.content).setKeepScreenOn(false);
						
						UnBlockUserInteraction(false);
			     	
						// Account ids 0 and -1 take this branch and any other id the else branch,
						// each with its own handling of the status codes.
						if(accId == 0 || accId == -1)
						{
							// 405 shows the no-connection text, allows a new balance request and
							// closes any info dialog; 403 stores the invalid-credentials text that
							// setLoginCredentials shows in the dialog.
							if(statusCode == 405){
	    									
								canRequestAccntBalance = true; 
								
	    								 ((EditText)findViewById(R.id.dialer_status)).setText(Constants.NO_INTERNET_CONN_MSG); 
	    								 
	    								if(userInfoDialog != null)
	    								{
	    									if(userInfoDialog.isShowing())
	    									{
	    										userInfoDialog.dismiss();
	    									}
	    								}
			    				}else if(statusCode == 403)
					    		{
					    			statusString = Constants.INVALID_LOGIN_CREDENTIALS;	
			    				}
			    				
			    				// The dialog reopens only when hidden, still unregistered and the
			    				// app is in front.
			    				if(regDialog != null)
								{
	    							if(!regDialog.isShowing() && !registered)
	    							{
							    		if(isAppForeground())
							    		{
							    			applyUserCredentialsToSession(readUserCredentials());
							    			
									    		regDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
									    		
									    		// With an inactive engine and a code other than 500
									    		// or 100, the fields are filled per bRemember; 500
									    		// with a status text clears them and asks for login.
									    		if(abtoPhone.isActive() == false && statusCode != 500 && statusCode != 100)
									    		{
									    			regDialog.strCalledFrom = "4";
									    			
									    			if(!regDialog.bRemember)
											    		{
											    			regDialog.setLoginCredentials("","",Constants.DOMAIN_URL_STR);
											    		}
											    		else
											    		{
								    						regDialog.setLoginCredentials(user,pass,Constants.DOMAIN_URL_STR);
											    		}
									    					
									    			regDialog.show();
									    		}
									    		else if(statusCode == 500 && statusText.length() > 0) 
									    		{
								    					((EditText)findViewById(R.id.dialer_status)).setText(Constants.PLZ_LOGIN_STR);
								    					
								    					regDialog.setLoginCredentials("","",Constants.DOMAIN_URL_STR);
								    					
								    					regDialog.strCalledFrom = "6";

								    					try
								    					{
								    					regDialog.show(); 
								    					}
								    					catch(Exception e){}
									    		}
									    		
									    		// The ternary yields a non-empty string for an
									    		// active engine with 100 and id 0 or with 500 and id
									    		// -1; otherwise statusText is tested, so the failure
									    		// text appears only for an active engine with an
									    		// empty statusText, e.g. active with 403 and no
									    		// text.
									    		if(((abtoPhone.isActive() == true && (statusCode == 100 && accId == 0 || statusCode == 500 && accId == -1)) ? " " : statusText).length() == 0)
										    	{
										    		if(abtoPhone.isActive() == true)
										    			((EditText)findViewById(R.id.dialer_status)).setText(Constants.ATTEMPT_REGISTER_FAILED_STATE);
										    	}
							    		}
							    	}
							    }
						}
						else
	      		    	{
	      		    		// 503 only reports the lost connection and closes the info dialog; 500
	      		    		// is ignored; any other code marks the session unregistered and
	      		    		// reopens the login dialog.
	      		    		if(statusCode == 503){
	      		    			((EditText)findViewById(R.id.dialer_status)).setText(Constants.NO_INTERNET_CONN_MSG);
	      		    			
	      		    		   if(userInfoDialog != null)
    								{
    									if(userInfoDialog.isShowing())
    									{
    										userInfoDialog.dismiss();
    									}
    								}
	      		    		}
	      		    		else if(statusCode != 500)
	      		    		{
	      		    		if(statusCode == 408){
	      		    			
	      		    			//No response from the SIP server: retry on a new port
	      		    			setNewPort(regDialog.getRandomValue());
	      		    			// The new port, from getRandomValue in 1000 to 9999, is already
	      		    			// saved; the credentials stay in the dialog, and the bRemember
	      		    			// check below keeps them for 408 too, so the user can retry at
	      		    			// once.
	      		    			regDialog.setLoginCredentials(user,pass,Constants.DOMAIN_URL_STR);
	      		    		}else if(statusCode == 403)
				    		{
				    			statusString = Constants.INVALID_LOGIN_CREDENTIALS;	
		    				}
	      		    		
	      		    		((EditText)findViewById(R.id.dialer_status)).setText(Constants.PLZ_LOGIN_STR);
				    		
		    				registered = false;
	      		    		
	      		    		// An inactive engine drops the domain; applyUserCredentialsToSession
	      		    		// below reloads it from preferences when the app is in front.
	      		    		if(abtoPhone.isActive() == false)
	      		    		{
	      		   				domain = null;
	      		    		}
	      		    		
				    		if(regDialog != null)
				    		{
				    			if(!regDialog.isShowing() && !registered)
				    			{
				    					if(isAppForeground())
				    					{
				    						applyUserCredentialsToSession(readUserCredentials());
				    						
			    				    		regDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			    				    		
			    				    			// Credentials are blanked only when not remembered
			    				    			// and the code is not 408.
			    				    			if(!regDialog.bRemember && statusCode != 408)
									    		{
									    			regDialog.setLoginCredentials("","",Constants.DOMAIN_URL_STR);
									    		}
									    		else
									    		{
									    				regDialog.setLoginCredentials(user,pass,Constants.DOMAIN_URL_STR);
								    			}
			    				    		
			    				    			regDialog.strCalledFrom = "3";
			    				    			
			    				    			try
			    				    			{
									    			regDialog.show();
			    				    			}
			    				    			catch(Exception e){}
			    				    		
				    					}
				    					
				    			}
				    		}
	      		    		}
	      		    	}
					}
					else
					{
						// A failure reported while a hangup wait (mode 2) is pending closes the
						// call locally and puts the timer back into restart mode, without starting
						// it.
						if(timer != null)
			      		{
			    			if(runMethod.mode == 2)
			    			{
			    				timer.stop();
			    				runMethod.setData(this,(short)0);
			    				timer.setInterval(Constants.SUICIDE_TIME_INTERVAL,false);
			    				
			    				OnCallDisconnectedEvent(activeRemoteContact, (int)accountId); 
			    			}
			    		}
					}
					}
				}

				// On success the account id is stored, the dialer enabled, credentials saved,
				// dialogs closed, the restart countdown stopped, the saved account read back and
				// the balance fetched once.
				@Override
				public void onRegistered(long lAccountId) 
				{
					statusString = "";
					
					registrationInProgress = false;
					
					// When the app is not in front, this callback changes nothing, so registered
					// stays false.
					if(isAppForeground())
					{
			 		     if(!isCaling && !isRinging)
			 		    {
									 accountId = lAccountId; 
									 Button mainBut = (Button)findViewById(R.id.main_button);
							     	mainBut.setText("");   //No more Caption
							     	mainBut.setBackgroundResource(R.drawable.call);		
									callUri.setEnabled(true);
									registered = true;
									bLoggedOut = false;
									
									// bLoggedOut was just cleared, so the saved flag now reads N.
									writeUserCredentials(user, pass, domain,regDialog.bRemember, bAutoLogin, bLoggedOut);
									
									registrationWaiting.dismiss();
									
									findViewById(android.R.id.content).setKeepScreenOn(false);
									
									UnBlockUserInteraction(true);
									
									if(regDialog != null)
						    		{
						    			if(regDialog.isShowing())
						    			{
						    	    	    bDismissedThroughButtonClick = true;
						    	    	    regDialog.dismiss(); 
						    			}
						    		}
									
									if(dialog != null)
				    				{
				    					if(dialog.isShowing())
				    						dialog.dismiss();
				    				}
					     			
					     			if(timer != null)
					     			{
					     				if(runMethod.mode == 0)
					     					timer.stop();
					     			}
						        	  
						        	   /*Read back the account data of the registered account*/
						        	   AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(getApplicationContext());
						        		SipProfile sp = abtoConfig.getAccount(lAccountId);
						        		if(sp != null)
						        		{
						        			user = sp.getSipUserName();
						        			pass = sp.getPassword();
						        			domain = Constants.DOMAIN_URL_STR;
						        			
						        			if(user.length() == 0)
						        			{
						        				applyUserCredentialsToSession(readUserCredentials());
						        			}
						        			
						        		}
							        	
							        	if(isCaling || isRinging)
							        	{
							        		canRequestAccntBalance = false;
							        	}
					     							   
					     			if(isAppForeground())
					     			{
					     				// The gate is cleared before the thread starts, so a
					     				// second success does not start another request.
					     				if(canRequestAccntBalance)
					     				{
					     					canRequestAccntBalance = false; 
					     					
						     	     				((EditText)findViewById(R.id.dialer_status)).setText(Constants.ACCNT_BAL_REQ);
						     	     			
						     	     		    new GetUserBalanceThread().start();
					     				}
					     				
				     			}
			 		    	}	
							else
							{
								((EditText)findViewById(R.id.dialer_status)).setText(Constants.CALL_RETRY_STATE);
								if(abtoPhone.isActive())
								{
								}
							}
				    	}
				}

				@Override
				public void onUnRegistered(long arg0) 
				{
					// Runs the same clean-up as the mode 4 timer fallback.
					InitiateOnUnregistered();
				}
	        });
	        
	        

	        /*showCall*/
	        abtoPhone.setIncomingCallListener(new OnIncomingCallListener() 
	        {
				// Extracts the caller's digits into incomingNo, e.g. '<sip:0044123@host>' loses
				// everything up to 'sip:' and from '@', leaving '0044123', which becomes '44123';
				// then shows a non-cancelable Pick Up or Hang Up dialog.
				@Override
				public void OnIncomingCall(final String remoteContact, long accountId) 
				{
	        		AlertDialog.Builder inCall = new AlertDialog.Builder(MainActivity.this);
	        		incomingNo = safeSipNumber(remoteContact.replaceAll(".*sip:", "").split("@")[0]);
	        		inCall.setTitle("Incoming call");
	                inCall.setMessage("From: " + remoteContact);
	                inCall.setCancelable(false);
	                inCall.setPositiveButton("Pick Up",
	                		new DialogInterface.OnClickListener() 
	                		{
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										dialog.dismiss();
										try 
										{
											abtoPhone.answerCall(200, true);
										} 
										catch (RemoteException e) 
										{
											e.printStackTrace();
										}
									}
	                		});
	                inCall.setNegativeButton("Hang Up",
	                		new DialogInterface.OnClickListener() 
	                		{
								
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
									try 
									{
										abtoPhone.rejectCall();
									} 
									catch (RemoteException e) 
									{
										e.printStackTrace();
									}
								}
							});
				              // Kept so that onDestroy and OnCallDisconnectedEvent can close it.
				              inCallDialog = inCall.show();
				}
			});
	        
	        
	        /*showConnectedCall*/
	        abtoPhone.setCallConnectedListener(new OnCallConnectedListener()
	        {
				// Records the start time, switches to the hangup icon and restarts the timer from
				// zero as the per-second duration counter (mode 1), stopping a pending hangup wait
				// first.
				@Override
				public void onCallConnected(String remoteContact) 
				{
			     		stTime = System.currentTimeMillis();
			     		
			     		Button mainBut = (Button)findViewById(R.id.main_button);
			     		mainBut.setText("");  //No more captions
				     	mainBut.setBackgroundResource(R.drawable.hangup);
				     	
				     	((EditText)findViewById(R.id.dialer_status)).setText(Constants.CALL_CONNECTED_STATE);
				     	
				     	if(timer != null && runMethod != null )
		     			{
				     		if(runMethod.mode == 2 && timer.isEnabled())
		     				{
				     			timer.stop();
		     				}
				     		
		     				// False makes the first tick show the status font 20% larger, once.
		     				runMethod.bChangedDialerTextSize = false;
		     				runMethod.setData(this, (short) 1);
		     				runMethod.setSecs(0);
		     				// If the timer was still running in another mode, start() does nothing
		     				// and the new interval applies from its next reschedule.
		     				timer.setInterval(Constants.SECS_TIME_INTERVAL, false);
		     				timer.start();
		     			}
		     	    	
	        		callUri.setEnabled(false);
	        		isCaling = true;
	        		isRinging = false;
	        		 
	        		// With isCaling now true, the keys stay enabled for DTMF while contacts, logs
	        		// and the text fields are disabled and the proximity listener is registered.
	        		BlockUIOnCall(false);
	        		
	        		activeRemoteContact = remoteContact;
	        		
	        		// The video area is shown only when the engine reports a video call.
	        		showVideoWindows(abtoPhone.isVideoCall());
				}
	        });
	        
	        
	        /*showDisconnected*/
	        abtoPhone.setCallDisconnectedListener(new OnCallDisconcectedListener()
	        {

				@Override
				public void onCallDisconcected(String remoteContact, int rc) 
				{
					OnCallDisconnectedEvent(remoteContact, rc);
				}
	        });
	        
	        //For pressed and normal colors
	      	  View.OnTouchListener delButtonTouchListener = 
	      	  new View.OnTouchListener() {
	      	  
	      	  // Swaps the pressed and normal images; returning false lets click and long click
	      	  // still fire.
	      	  @Override
	      	  public boolean onTouch(View v, MotionEvent event) {
	      		 
	      	
	      			 	if(event.getAction() == MotionEvent.ACTION_DOWN)
	      			 	{
	      			 		((Button)v).setBackgroundResource(R.drawable.del_pressed);		  			 	
	      			 	}
	      			 	
      	          if (event.getAction() == MotionEvent.ACTION_UP) 
      	          {		  	      		  
	      	            	((Button)v).setBackgroundResource(R.drawable.del_normal);  
      	          }
	      			 
	      	  return false; }};
	        
	      	  ((Button)findViewById(R.id.del_button)).setOnTouchListener(delButtonTouchListener);
	        
	      	  /*Long Click Listener for the Button*/
	          View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener()
	          {
				// Long press on star inserts '+' at the cursor, except during a call, where it
				// returns false so normal handling applies; long press on delete clears the number
				// and the name.
				@Override
				public boolean onLongClick(View v) 
				{
					boolean consumed = true;
						switch (v.getId()) 
						{
							case R.id.button_star: 
								
													// Returning false here leaves the event to the click
													// listener, which sends '*' as DTMF.
													if(isCaling || isRinging)
													{
														consumed = false;
													}
													else
													{
													           if(callUri.getText().toString().length() < Constants.MAX_SIP_NUMBER_LENGTH)
																{
																String strNumber = callUri.getText().toString();
																   CharSequence phoneDigit = "+";
																			    		  	        
															    callUri.setTextSize(currTextSize_callUri);
															    
															    // Inserts at offsetPos, e.g. '4412' with offsetPos 2
															    // becomes '44+12' and offsetPos 3.
															    String preLongStr =  strNumber.substring(0,offsetPos);
															    String postLongStr =  strNumber.substring(offsetPos);
															    
															    callUri.setText(preLongStr + phoneDigit + postLongStr);
														    
															    callUri.requestFocus();
															    
															    callUri.setSelection(++offsetPos);
															    callUri.setCursorVisible(true);
																}
													}
										           break;
						        		case R.id.del_button: 
						        						
						        						callUri.setText("");   
						        						// An empty field uses 70% of the number size, as
						        						// onCreate sets for the hint.
						        						callUri.setTextSize((currTextSize_callUri*70)/100);
						        						((EditText)findViewById(R.id.contact_name)).setText("");
						        						
						        						callUri.requestFocus();
						        						callUri.setCursorVisible(true);
						        						
						        						callUri.setSelection(0);
						        						
						        						// The text is empty, so offsetPos becomes 0.
						        						offsetPos = callUri.getText().length();
						        						
						        						Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
						        						selNameButton.setVisibility(View.GONE);
						        						selNameButton.setText("");
						        						
						        						break;
						        	default: break;
								}	
						
				return consumed;
				}
	          };
	          
	          ((Button)findViewById(R.id.del_button)).setOnLongClickListener(buttonLongClickListener);
	          ((Button)findViewById(R.id.button_star)).setOnLongClickListener(buttonLongClickListener);
	          
	          // Deletes the character before the cursor, then looks up a contact for the remaining
	          // number and updates the name and suggestion button.
	          View.OnClickListener delButtonListener = new View.OnClickListener() 
	    		{
	
	      		  @Override
	      		  public void onClick(View v) 
	      		  {
	      			if( ((EditText)findViewById(R.id.sip_number)).getText().toString().length() > 0)
      				{
	      				callUri.setTextSize(currTextSize_callUri);
      				
      				String strNumber = ((EditText)findViewById(R.id.sip_number)).getText().toString();
      				
	      		    String preLongStr =  strNumber.substring(0,offsetPos); 
	      		    String postLongStr =  strNumber.substring(offsetPos);
	      		    
	      		    // e.g. '4412' with offsetPos 2: the part before the cursor '44' becomes '4',
	      		    // the text '412' and offsetPos 1.
	      		    int slen = preLongStr.length() - 1;
	      		    
	      		    if(slen >= 0)
	      		    {
	      		    	preLongStr = preLongStr.substring(0,slen);
	      		    }
	      		    
	      		    ((EditText)findViewById(R.id.sip_number)).setText(preLongStr + postLongStr);
	      		    
	      		    offsetPos--;
	      		    
	      		  // With the cursor at the start nothing is removed and offsetPos would be -1; it
	      		  // then moves to the end, e.g. '412' with offsetPos 0 ends at 3.
	      		  if(offsetPos < 0)
	      		  {
	      			  offsetPos = 0;
	      			  if(postLongStr.length() > 0)
	      			  {
	      				  offsetPos = postLongStr.length();
	      			  }
	      			  
	      		  }
	      		    
	      		    callUri.requestFocus();
				    							    
				    callUri.setSelection(offsetPos);
				    callUri.setCursorVisible(true);
				    
				    if(contact_name_EditText_Width == 0)
			    	{
			    		contact_name_EditText_Width = ((EditText)findViewById(R.id.contact_name)).getWidth()*getApplicationContext().getResources().getDisplayMetrics().density;
			    	}

	      		    
	      		    Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
	      		    
	      		    // The lookup also sets currNoToCall to the matched number, which the
	      		    // suggestion button uses.
	      		    currPersonToCall = getContactNameForThisNumber(callUri.getText().toString());
	      		    
	      		    if(currPersonToCall.length() > 0)
	      		    {
	      		    	((EditText)findViewById(R.id.contact_name)).setText(currPersonToCall);
	      		    	
	      		    	selNameButton.setVisibility(View.VISIBLE);
		      		    selNameButton.setText(currPersonToCall); 
	      		    }
	      		    else
	      		    {
	      		    	((EditText)findViewById(R.id.contact_name)).setText(Constants.UNKNOWN_MSG);
   						
   						((EditText)findViewById(R.id.contact_name)).setSelection(Constants.UNKNOWN_MSG.length());

	      		    	selNameButton.setVisibility(View.GONE);
		      		    selNameButton.setText("");
	      		    }
	      		    
	      		    adjustSelectNameTextSize(selNameButton);
	      		    
	      		    // Plays a click at half volume for each delete.
	      		    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
	      		    
	      		    if(callUri.getText().toString().length() <= 0)
      				{
	      		    	callUri.setTextSize((currTextSize_callUri*70)/100);
	      		    	
	      		    	((EditText)findViewById(R.id.contact_name)).setText(""); 
      				}
	      		    
	      		  // Editing the number stops a running name scroll.
	      		  stopAutoScrollingTimers();
	      		}
	      	}
	      	 
	      };
	          

				  ((Button)findViewById(R.id.del_button)).setOnClickListener(delButtonListener); 
				  

		  // The whole account area, not only its button, opens the account page.
		  LinearLayout my_account_ll =  (LinearLayout)findViewById(R.id.myaccount_ll);
								
			  my_account_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
		        		myAccount();
					}
					catch(Exception e){}
				}
			});
			  
       	  /*Dial pad, speaker, contacts, my account and call logs buttons*/
      	  View.OnClickListener mDialPadListener = 
      	  new View.OnClickListener()  {
              // During a connected call digit keys send DTMF; speaker, contacts, account and logs
              // do their own action; all other cases fall through to typing the key into the
              // number field, or to a login prompt when unregistered.
              @Override
              public void onClick(View v) 
              {    
		    	boolean bSkip = false;
		    	hasChild = false;
		    	
		    	switch (v.getId()) 
		    	{  
				case R.id.button1: 
					    			if(isCaling)
					    			{
					    				try
				    					 {
					    						// The microphone is muted only while the tone is
					    						// sent and unmuted right after.
					    						abtoPhone.setMicrophoneMute(true);
					    						abtoPhone.sendTone('1');
					    						abtoPhone.setMicrophoneMute(false);
				    					 }catch(RemoteException e){}
				    					 
					    				// bSkip stops the digit from also being typed into the
					    				// number field.
					    				bSkip = true; 
					    			}
					    			break; 
				case R.id.button2:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('2');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button3:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('3');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button4:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('4');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button5:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('5');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button6:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('6');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button7:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('7');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button8:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('8');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button9:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('9');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button_hash:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('#');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button0:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('0');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.button_star:  
									if(isCaling)  //call in progress
									{
									  try
				    		          {
											abtoPhone.setMicrophoneMute(true);
											abtoPhone.sendTone('*');
											abtoPhone.setMicrophoneMute(false);
				    		          }catch(RemoteException e){}
									  
									  bSkip = true;
									}
									break;
				case R.id.spk:
									try
									{
										// Toggles speakerphone; turning it on sets speaker level
										// 1.0, turning it off returns to the normal level.
										if(audioManager.isSpeakerphoneOn())
										{
											((Button)v).setBackgroundResource(R.drawable.spk_off);
											audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
											abtoPhone.setSpeakerLevel(Constants.normal_spk_volume);
										}
										else
										{
											((Button)v).setBackgroundResource(R.drawable.spk_on);
											audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
											abtoPhone.setSpeakerLevel(1.0f);
										}
									}
									catch(Exception e){}
									
									bSkip = true;
									break;
				case R.id.contacts:
									{
										// The picked contact comes back in onActivityResult under
										// ADDRESS_BOOK_ACTIVITY.
										Intent i = new Intent(getApplicationContext(), ContactListActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										hasChild = true;
										startActivityForResult(i, Constants.ADDRESS_BOOK_ACTIVITY);
										
										bSkip = true;
										break;
									}
				case R.id.my_account:
									try
									{
										myAccount();
									}
									catch(Exception e){}
									
									bSkip = true;
									break;
				case R.id.call_logs:
									{
										// Both outgoing and incoming logs are passed as string
										// lists keyed by their mode, with the screen height; each
										// readList call also refills this.list.
										Intent k = new Intent(getApplicationContext(), CallLogsActivity.class);
										
										String strCallMode = Constants.OUT_CALL;
										ArrayList<String> rdList1 = readList(getApplicationContext(), strCallMode);
										Bundle b = new Bundle();
										b.putStringArrayList(strCallMode, rdList1);
										k.putExtras(b);
										
										strCallMode = Constants.IN_CALL;
										ArrayList<String> rdList2 = readList(getApplicationContext(), strCallMode);
										Bundle c = new Bundle();
										c.putStringArrayList(strCallMode, rdList2);
										c.putInt(Constants.SCREEN_HEIGHT, Constants.heightPixels);
										k.putExtras(c);
										
										startActivityForResult(k, Constants.CALL_LOG_ACTIVITY);
										
										hasChild = true;
										bSkip = true;
										break;
									}
				default: break;
		    	}
		    	
		    	// Reached for digit keys when no call is connected, including while ringing.
		    	if(!bSkip)
		    	{
		    		if(!registered)
		    		{
		    			showDialog(Constants.DIALOG_LOGIN);
		    		}
		    		else
		    		{
		    			if(contact_name_EditText_Width == 0)
				    	{
				    		contact_name_EditText_Width = ((EditText)findViewById(R.id.contact_name)).getWidth()*getApplicationContext().getResources().getDisplayMetrics().density;
				    	}
		    			
		    			stopAutoScrollingTimers();
		    			
		    			if(callUri.getText().toString().length() < Constants.MAX_SIP_NUMBER_LENGTH)
		    			{
		    				String strNumber = callUri.getText().toString();
		    				// The key's text is inserted, except for star, whose text is replaced
		    				// by '*'.
		    				CharSequence phoneDigit = ((Button)v).getText();
		    				
		    				if(v.getId() == R.id.button_star)
		    				{
		    					phoneDigit = "*";
		    				}
		    				
		    				callUri.setTextSize(currTextSize_callUri);
		    				
		    				// Inserts at offsetPos, e.g. '441' with offsetPos 3 and key 2 gives
		    				// '4412' and offsetPos 4.
		    				String preLongStr =  strNumber.substring(0,offsetPos);
		    				String postLongStr =  strNumber.substring(offsetPos);
		    				
		    				callUri.setText(preLongStr + phoneDigit + postLongStr);
		    				
		    				callUri.requestFocus();
		    				
		    				callUri.setSelection(++offsetPos);
		    				callUri.setCursorVisible(true);
		    				
		    				((EditText)findViewById(R.id.contact_name)).setText(Constants.UNKNOWN_MSG);
		    				
		    				Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
		    				
		    				// Each new digit repeats the address book lookup on the whole number.
		    				currPersonToCall = getContactNameForThisNumber(callUri.getText().toString());
		    				
		    				if(currPersonToCall.length() > 0)
		    				{
		    					((EditText)findViewById(R.id.contact_name)).setText(currPersonToCall);
		    					
		    					selNameButton.setVisibility(View.VISIBLE);
		    					selNameButton.setText(currPersonToCall);
		    				}
		    				else
		    				{
		    					selNameButton.setVisibility(View.GONE);
		    					selNameButton.setText("");
		    				}
		    				
		    				adjustSelectNameTextSize(selNameButton);
		    				
		    				/*Play the key's DTMF tone*/
		    				try
		    				{
		    					// Stops any tone still playing and plays 200 ms of the key's DTMF
		    					// tone; '*' maps to TONE_DTMF_S, '#' to TONE_DTMF_P, and any other
		    					// character falls back to the 0 tone.
		    					char pressedKeyChar = phoneDigit.charAt(0);
		    					int durationMS = 200;
		    					
		    					dtmfGenerator.stopTone();
		    					if(pressedKeyChar == '0')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_0, durationMS);
		    					else if(pressedKeyChar == '1')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_1, durationMS);
		    					else if(pressedKeyChar == '2')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_2, durationMS);
		    					else if(pressedKeyChar == '3')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_3, durationMS);
		    					else if(pressedKeyChar == '4')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_4, durationMS);
		    					else if(pressedKeyChar == '5')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_5, durationMS);
		    					else if(pressedKeyChar == '6')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_6, durationMS);
		    					else if(pressedKeyChar == '7')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_7, durationMS);
		    					else if(pressedKeyChar == '8')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_8, durationMS);
		    					else if(pressedKeyChar == '9')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_9, durationMS);
		    					else if(pressedKeyChar == '*')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_S, durationMS);
		    					else if(pressedKeyChar == '#')
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_P, durationMS);
		    					else
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_0, durationMS);
		    				}
		    				catch(Exception e){}
		    			}
		    		}
		    	}
              }
      	  };
      	  
      	  //For pressed and normal images
      	  View.OnTouchListener mDialPadTouchListener = new View.OnTouchListener()
      	  {
      		  // Returns false so the click listener still runs; the images follow the current
      		  // speaker and call state.
      		  @Override
      		  public boolean onTouch(View v, MotionEvent event)
      		  {
      			  switch (v.getId())
      			  {
      			  	case R.id.spk:
      			  					// Outside a call the speaker button keeps its image.
      			  					if(!isCaling && !isRinging)
      			  					{
      			  						break;
      			  					}
      			  					
      			  					if(audioManager.isSpeakerphoneOn())
      			  					{
      			  						if(event.getAction() == MotionEvent.ACTION_DOWN)
      			  						{
      			  							((Button)v).setBackgroundResource(R.drawable.spk_on_pressed);
      			  							break;
      			  						}
      			  						
      			  						if(event.getAction() == MotionEvent.ACTION_UP)
      			  						{
      			  							((Button)v).setBackgroundResource(R.drawable.spk_on);
      			  						}
      			  						break;
      			  					}
      			  					
      			  					if(event.getAction() == MotionEvent.ACTION_DOWN)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.spk_off_pressed);
      			  						break;
      			  					}
      			  					
      			  					if(event.getAction() == MotionEvent.ACTION_UP)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.spk_off);
      			  					}
      			  					break;
      			  	case R.id.main_button:
      			  					// The call button shows call images when idle and hangup
      			  					// images when a call is active.
      			  					if(!isCaling && !isRinging)
      			  					{
      			  						if(event.getAction() == MotionEvent.ACTION_DOWN)
      			  						{
      			  							((Button)v).setBackgroundResource(R.drawable.call_pressed);
      			  							break;
      			  						}
      			  						
      			  						if(event.getAction() == MotionEvent.ACTION_UP)
      			  						{
      			  							((Button)v).setBackgroundResource(R.drawable.call);
      			  						}
      			  						break;
      			  					}
      			  					
      			  					if(event.getAction() == MotionEvent.ACTION_DOWN)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.hangup_pressed);
      			  						break;
      			  					}
      			  					
      			  					if(event.getAction() == MotionEvent.ACTION_UP)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.hangup);
      			  					}
      			  					break;
      			  	case R.id.contacts:
      			  					if(event.getAction() == MotionEvent.ACTION_DOWN)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.contacts_pressed);
      			  						break;
      			  					}
      			  					
      			  					if(event.getAction() == MotionEvent.ACTION_UP)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.contacts);
      			  					}
      			  					break;
      			  	case R.id.my_account:
      			  					if(event.getAction() == MotionEvent.ACTION_DOWN)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.myaccount_pressed);
      			  						break;
      			  					}
      			  					
      			  					if(event.getAction() == MotionEvent.ACTION_UP)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.myaccount);
      			  					}
      			  					break;
      			  	case R.id.call_logs:
      			  					if(event.getAction() == MotionEvent.ACTION_DOWN)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.call_logs_pressed);
      			  						break;
      			  					}
      			  					
      			  					if(event.getAction() == MotionEvent.ACTION_UP)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.call_logs);
      			  					}
      			  					break;
      			  	// Every other button, the digit keys, uses the plain pressed and normal
      			  	// images.
      			  	default:
      			  					if(event.getAction() == MotionEvent.ACTION_DOWN)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.dp_button_pressed);
      			  					}
      			  					
      			  					if(event.getAction() == MotionEvent.ACTION_UP)
      			  					{
      			  						((Button)v).setBackgroundResource(R.drawable.dp_button_normal);
      			  					}
      			  					break;
      			  }
      			  
      			  return false;
      		  }
      	  };
      	  
      	  ((Button)findViewById(R.id.button1)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button2)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button3)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button4)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button5)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button6)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button7)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button8)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button9)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button_star)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button0)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.button_hash)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.my_account)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.contacts)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.spk)).setOnClickListener(mDialPadListener);
      	  ((Button)findViewById(R.id.call_logs)).setOnClickListener(mDialPadListener);
      	  
      	  ((Button)findViewById(R.id.button1)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button2)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button3)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button4)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button5)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button6)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button7)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button8)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button9)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button_star)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button0)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.button_hash)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.spk)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.main_button)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.contacts)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.my_account)).setOnTouchListener(mDialPadTouchListener);
      	  ((Button)findViewById(R.id.call_logs)).setOnTouchListener(mDialPadTouchListener);
      	  
      	  /*Place the cursor of the number field where it is touched*/
      	  View.OnTouchListener otl = new View.OnTouchListener()
      	  {
      		  // Moves the cursor to the touched character; returning true consumes the event, so
      		  // the field does not handle the touch itself.
      		  @Override
      		  public boolean onTouch(View v, MotionEvent event)
      		  {
      			  switch (event.getAction())
      			  {
      			  	case MotionEvent.ACTION_DOWN:
      			  					{
      			  						Layout layout = ((EditText)v).getLayout();
      			  						// Adds the horizontal scroll so x is measured in text
      			  						// coordinates.
      			  						float x = event.getX() + callUri.getScrollX();
      			  						int offset = layout.getOffsetForHorizontal(0, x);
      			  						
      			  						callUri.setCursorVisible(true);
      			  						callUri.requestFocus();
      			  						
      			  						// Offset 0 leaves offsetPos unchanged; a touch past the
      			  						// end puts the cursor at the end, and any other touch one
      			  						// character left of the touched offset, e.g. offset 3
      			  						// gives 2.
      			  						if(offset > 0)
      			  						{
      			  							if(x > layout.getLineMax(0))
      			  							{
      			  								offsetPos = offset;
      			  								callUri.setSelection(offset);
      			  								break;
      			  							}
      			  							
      			  							offsetPos = offset - 1;
      			  							callUri.setSelection(offset - 1);
      			  						}
      			  						break;
      			  					}
      			  	default: break;
      			  }
      			  
      			  return true;
      		  }
      	  };
      	  
      	  callUri.setOnTouchListener(otl);
      	  
      	  // Controls scrolling and the keyboard for the name field.
      	  EditText editText = (EditText)findViewById(R.id.contact_name);
      	  View.OnFocusChangeListener ofcListener = new MyFocusChangeListener();
      	  editText.setOnFocusChangeListener(ofcListener);
      	  
      	  ((EditText)findViewById(R.id.sip_number)).setHint(Constants.ENTER_NUMBER);
      	  ((EditText)findViewById(R.id.sip_number)).setTextSize((currTextSize_callUri*70)/100);
      	  
      	  /*Speaker volume control*/
      	  SeekBar volControl = (SeekBar)findViewById(R.id.seekbar);
      	  // Range 0 to 100, starting at 15.
      	  volControl.setMax(100);
      	  volControl.setProgress(15);
      	  volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      	  {
      		  @Override
      		  public void onStopTrackingTouch(SeekBar seekBar) {}
      		  
      		  @Override
      		  public void onStartTrackingTouch(SeekBar seekBar) {}
      		  
      		  @Override
      		  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      		  {
      			  try
      			  {
      				  // The progress value is passed unchanged as the speaker level.
      				  currVolume = progress;
      				  abtoPhone.setSpeakerLevel(currVolume);
      			  }
      			  catch(Exception e){}
      		  }
      	  });
	}


	/**
	 * Posts the device details for the current user off the UI thread; errors are dropped.
	 */
	public class SendSubscriberDetailsThread extends Thread {
		@Override
		public void run() {
			try {
				sendSubscriberDetails(user);
			} catch (Exception e) {
				
			}
		}

	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// possibility to use info such as Sensor.SENSOR_STATUS_UNRELIABLE or
		// Sensor.SENSOR_STATUS_ACCURACY_LOW
	}

	/**
	 * A reading of exactly 0 counts as near and disables the call controls; any other value
	 * enables them.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if (event.values[0] == 0.0) {
				//near
				BlockUIOnProximity(true);

			} else {
				//far
				BlockUIOnProximity(false);
			}
		}
	}

	/**
	 * Back finishes only after the close was confirmed; screenOffTriggered turns one such press
	 * into a no-op. Without confirmation and with no call active, it asks whether to close.
	 */
	@Override
	public void onBackPressed() {
		if (bCloseApp == true) {	

			if (!screenOffTriggered) {
				super.onBackPressed();
			} else {
				screenOffTriggered = false;
			}
		} else {

			if (!isCaling && !isRinging) {
				showDialog(Constants.DIALOG_BACK_PRESS);
			}
		}
	}

	/**
	 * Posts one status notification with id Constants.NOTIFY_ME whose text says ringing or
	 * calling, calling winning if both are set; tapping it reopens this activity through a back
	 * stack.
	 */
	public void createNotification() {

		NotificationCompat.Builder mBuilder = 
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.applogo)
		.setContentTitle(Constants.STATUS)
		.setContentText("");

		if (isRinging) {
			mBuilder.setContentText(Constants.NOTIFICATION_RINGING);
		}
		if (isCaling) {
			mBuilder.setContentText(Constants.NOTIFICATION_CALLING);
		}

	
		Intent resultIntent = new Intent(this, MainActivity.class);


		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);


		stackBuilder.addParentStack(MainActivity.class);


		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(Constants.NOTIFY_ME, mBuilder.build());
	}

	/**
	 * True for the unknown name, or when the name and the digit-cleaned number equal one of the
	 * first addressBookListSize entries, ignoring case; call log entries appended after them never
	 * match.
	 */
	public boolean isAnExistingContact(String strContactName,
			String strContactNumber) {
		boolean bExists = false;

		if (strContactName.equalsIgnoreCase(Constants.UNKNOWN_MSG)) {
			bExists = true;
		} else {
			try {

				// Loads the address book first when the cache is empty; the lookup's name result
				// is discarded and only its filling of listContacts matters.
				if (listContacts != null && listContacts.size() == 0) {
					getContactNameForThisNumber(strContactNumber);
				}

				if (listContacts != null && listContacts.size() > 0) {
					ContactBean beanAddressBook;
					// The loop stops at addressBookListSize, not the full list size.
					for (int k = 0; k < addressBookListSize; k++) {
						beanAddressBook = listContacts.get(k);

						if (strContactName.equalsIgnoreCase(beanAddressBook
								.getName())
								&& strContactNumber
								.equalsIgnoreCase(MainActivity
										.safeSipNumber(beanAddressBook
												.getPhoneNo()))) {
							bExists = true;
							break;
						}
					}
				}
			}

			catch (Exception e) {
			}
		}
		return bExists;
	}

	/**
	 * Starts an outgoing call on the registered account, records what is being called, and
	 * switches the UI to the ringing state.
	 */
	public void InitiateCall(String sipNumberToCall) {

		try {
			// The subscriber details are sent on their own thread before the call starts.
			new SendSubscriberDetailsThread().start();

			currPersonToCall = (((EditText) findViewById(R.id.contact_name))
					.getText().toString());
			currNoToCall = MainActivity.safeSipNumber(sipNumberToCall);
			audioManager.setSpeakerphoneOn(false);
	
			// Video windows are handed to the engine again before each call.
			abtoPhone.setVideoWindows(outParrent, inParrent);
			// prepare stuff for call
		
			abtoPhone.startCall(sipNumberToCall, accountId);

			if (!sipNumberToCall.contains("@")) {
				activeRemoteContact = String.format("<sip:%1$s@%2$s>",
						sipNumberToCall, domain);
			} else {
				activeRemoteContact = String.format("<sip:%1$s>",
						sipNumberToCall);
			}

			// Ringing lasts until onCallConnected or a disconnect.
			isRinging = true;
			isCaling = false;

			((EditText) findViewById(R.id.dialer_status))
			.setText(Constants.CALLING_STATE);

			stopAutoScrollingTimers();
			if (timer != null) {
				runMethod.setSecs(0);
			}

		} catch (RemoteException e) {
			// If startCall fails, the button, screen-on, saving and UI blocking steps below are
			// skipped.
			e.printStackTrace();
			return;
		}

		Button mainBut = (Button) findViewById(R.id.main_button);
		mainBut.setBackgroundResource(R.drawable.hangup);
		mainBut.setText("");

		findViewById(android.R.id.content).setKeepScreenOn(true);
		// The start time is set here and again when the call connects.
		stTime = System.currentTimeMillis();

		// Saves the credentials with the number and name just called, so a recreated activity can
		// restore them.
		writeUserCredentials(user, pass, domain, regDialog.bRemember,
				bAutoLogin, bLoggedOut);

		// The contacts cache is dropped so the next lookup rebuilds it.
		if (listContacts != null && listContacts.size() > 0) {
			listContacts.clear();
		}

		// isCaling is still false here, so the digit keys are disabled while ringing.
		BlockUIOnCall(false);

	}

	/**
	 * Blocks input, shows the drop progress, hangs up and sets the timer to mode 2 for 18 seconds;
	 * if no disconnect event arrives in that time, the tick disconnects locally and restarts the
	 * app.
	 */
	public void InitiateHangUpCall() {
		try {
			UnBlockUserInteraction(false);
			BlockUIOnCall(true);

			if (dialog != null) {
				dialog.setMessage(Constants.CALL_DROP_REQUEST_STATE);
				dialog.show();
			}

			abtoPhone.hangUp();
			if (timer != null && runMethod.mode == 1) {
				timer.stop();
				runMethod.setData(MainActivity.this, (short) 0);

				timer.setInterval(Constants.SUICIDE_TIME_INTERVAL, false);
			}
			// Undoes the 20% larger duration font used while connected.
			if (isCaling) {
				((EditText) findViewById(R.id.dialer_status))
				.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						dialer_status_text_size);
			}
			((EditText) findViewById(R.id.dialer_status))
			.setText(Constants.CALL_DROP_REQUEST_STATE);
			// Overwrites the mode 0 set just above; the timer now waits for the disconnect.
			runMethod.setData(MainActivity.this, (short) 2);
			// If the timer was not stopped above, that is in any mode but 1, start() does nothing
			// and the 18000 ms interval applies from its next reschedule.
			timer.setInterval(18000, false);
			timer.start();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens Constants.MY_ACCNT_URL in the browser with login and password appended as URI-encoded
	 * query values; offline it shows a toast instead.
	 */
	public void myAccount() {
		try {

			if (isConnectingToInternet(getApplicationContext())) {

				String strAccntURL = Constants.MY_ACCNT_URL + "login="
						+ Uri.encode(user.trim()) + "&password=" + Uri.encode(pass.trim());

				if (strAccntURL.length() > 0) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(strAccntURL));
					startActivity(browserIntent);
				} else {
					Toast.makeText(MainActivity.this, "URL string is empty",
							1000).show();
				}
			} else {
				Toast.makeText(MainActivity.this, Constants.NO_INTERNET_CONN_MSG,
						1000).show();
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Rebuilds the add-contact message on every show with the current name and cleaned number,
	 * since onCreateDialog builds each dialog id once.
	 */
	@Override
	protected final void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case Constants.DIALOG_ADD_TO_PHONE_CONTACTS:
			String strNewContact = Constants.CALL_LOGS_NAME + " :: "
					+ currPersonToCall + "\n" + Constants.CALL_LOGS_NUMBER
					+ " :: "
					+ safeSipNumber(callUri.getText().toString());
			((AlertDialog) dialog).setMessage(Constants.ADD_TO_PHONE_CONTACTS
					+ "\n\n" + strNewContact);

			userInfoDialog = dialog;
			break;

		case Constants.DIALOG_UNREGISTERING:
			userInfoDialog = dialog;
			break;

		default:
			super.onPrepareDialog(id, dialog);

		}
	}


	/**
	 * Builds the four dialogs shown through showDialog; each is also stored in userInfoDialog so
	 * that network failures can dismiss it.
	 */
	@Override
	protected final Dialog onCreateDialog(int id) {

		AlertDialog alert;
		switch (id) {

		case Constants.DIALOG_ADD_TO_PHONE_CONTACTS:

			String strNewContact = Constants.CALL_LOGS_NAME + " :: "
					+ currPersonToCall + "\n" + Constants.CALL_LOGS_NUMBER
					+ " :: "
					+ safeSipNumber(callUri.getText().toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Constants.ADD_TO_PHONE_CONTACTS + "\n\n"
					+ strNewContact)
					.setCancelable(true)
					.setPositiveButton(Constants.YES_MSG,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
							// Saves the contact with '+' before the cleaned number, then calls the
							// cleaned number.
							addNewContact(currPersonToCall, "+"
									+ safeSipNumber(callUri.getText()
											.toString()));
							InitiateCall(MainActivity
									.safeSipNumber(callUri.getText()
											.toString()));

						}
					})
					.setNeutralButton(Constants.NO_MSG,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
							InitiateCall(MainActivity
									.safeSipNumber(callUri.getText()
											.toString()));

						}
					})
					.setNegativeButton(Constants.CANCEL_MSG,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});

			alert = builder.create();
			userInfoDialog = alert;
			break;


		case Constants.DIALOG_UNREGISTERING:

			AlertDialog.Builder builder197 = new AlertDialog.Builder(this);
			builder197.setMessage(Constants.UNREGISTERING).setCancelable(false);
			alert = builder197.create();
			userInfoDialog = alert;
			break;

		case Constants.DIALOG_LOGIN:

			AlertDialog.Builder builder198 = new AlertDialog.Builder(this);
			builder198.setMessage(Constants.NOT_LOGGED_IN)
			.setCancelable(false)
			.setPositiveButton(Constants.YES_MSG,
					new DialogInterface.OnClickListener() {
				public void onClick(
						final DialogInterface dialog,
						final int id) {

					loginlogout();
				}
			})
			.setNegativeButton(Constants.CANCEL_MSG,
					new DialogInterface.OnClickListener() {
				public void onClick(
						final DialogInterface dialog,
						final int id) {

				}
			});
			alert = builder198.create();
			userInfoDialog = alert;
			break;

		case Constants.DIALOG_BACK_PRESS:

			AlertDialog.Builder builder199 = new AlertDialog.Builder(this);
			builder199.setMessage(Constants.CLOSE_APP_STR)
			.setCancelable(false)
			.setPositiveButton(Constants.YES_MSG,
					new DialogInterface.OnClickListener() {
				public void onClick(
						final DialogInterface dialog,
						final int id) {
					// bCloseApp is set first: when registered, unregistering shows a message and
					// InitiateOnUnregistered later presses back; otherwise back is pressed now and
					// finishes.
					bCloseApp = true;
					

					if (registered) {
						showDialog(Constants.DIALOG_UNREGISTERING);
						loginlogout();
					} else {
						onBackPressed();
					}
				}
			})
			.setNegativeButton(Constants.CANCEL_MSG,
					new DialogInterface.OnClickListener() {
				public void onClick(
						final DialogInterface dialog,
						final int id) {

				}
			});
			alert = builder199.create();
			userInfoDialog = alert;
			break;

		default:
			break;
		}

		return userInfoDialog;

	}

	/**
	 * A large or extra large screen size class counts as a tablet.
	 */
	@SuppressLint("NewApi")
	public boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * Reads the outgoing log and returns 'name,number' of its last stored entry, or an empty
	 * string when there is none.
	 */
	public String getLastDialledNo() {

		String strLastDialled = "";
		readList(getApplicationContext(), Constants.OUT_CALL);

		if (this.list.size() > 0) {
			CallLogsBean item = this.list
					.get(this.list.size() - 1);
			strLastDialled = item.getName().trim() + ","
					+ item.getPhoneNo().trim();
		}

		return strLastDialled;
	}

	/**
	 * Shows the login dialog only when it is hidden, unregistered and the app is in front,
	 * prefilled according to bRemember.
	 */
	public void showRegDialog() {
		if (regDialog != null && !regDialog.isShowing()) {
			if (!registered && isAppForeground()) {
				applyUserCredentialsToSession(readUserCredentials());

				regDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if (regDialog.bRemember) {
					regDialog.setLoginCredentials(user, pass,
							Constants.DOMAIN_URL_STR);

				} else {
					regDialog.setLoginCredentials("", "", Constants.DOMAIN_URL_STR);
				}

				regDialog.strCalledFrom = "7";
				regDialog.show();
			}
		}
	}

	/**
	 * Registered and idle: unregisters with a mode 4 timer as fallback, or when offline finishes
	 * if closing and otherwise shows a toast. Unregistered: shows the login dialog.
	 */
	public void loginlogout() {
		try {
			if (registered) {
				if (isCaling || isRinging) {
					// cant logout now
				} else {

					if (isConnectingToInternet(getApplicationContext()) == false) {
						if (bCloseApp == true) {
							onBackPressed();
						} else {
							Toast.makeText(MainActivity.this,
									Constants.NO_INTERNET_CONN_MSG,

									1000).show();
						}
					} else {

						if (abtoPhone != null) {
							if (timer != null) {
								timer.stop();
							}
							runMethod.setData(MainActivity.this,
									(short) 4);
							// If no unregister callback arrives within UNREGISTER_TIME_INTERVAL,
							// mode 4 runs InitiateOnUnregistered itself.
							timer.setInterval(Constants.UNREGISTER_TIME_INTERVAL, false);
							timer.start();

							abtoPhone.unregister();
						}
					}

				}
			} else {

				// The login dialog is prefilled only when bRemember is set.
				if (regDialog != null && !regDialog.isShowing()) {
					regDialog
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					if (!regDialog.bRemember) {
						regDialog.setLoginCredentials("", "",
								Constants.DOMAIN_URL_STR);
					} else {
						regDialog
						.setLoginCredentials(user, pass, Constants.DOMAIN_URL_STR);
					}

					regDialog.strCalledFrom = "5";
					regDialog.show();
				}
			}
		} catch (RemoteException ex) {
		}
	}

	/**
	 * Shows or hides the whole video area.
	 */
	@SuppressWarnings("unused")
	private void showVideoWindows(boolean show) {
		if (show) {
			allVideoLayout.setVisibility(View.VISIBLE);
		} else {
			allVideoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * The login item reads logout while registered and login otherwise.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		MenuItem loginMenuItem = menu.findItem(R.id.menu_login);

		if (loginMenuItem != null) {
			if (registered) {

				loginMenuItem.setTitle(Constants.LOGOUT_STR);
				loginMenuItem.setIcon(R.drawable.logout);

			} else {

				loginMenuItem.setTitle(Constants.LOGIN_STR);
				loginMenuItem.setIcon(R.drawable.login);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;

		final int itemId = item.getItemId();
		switch (itemId) {

		// Switches the dialog to the port view: shows the port field with the current port and the
		// Update button, hides the login fields, then shows the dialog if hidden.
		case R.id.menu_port:

			((EditText) regDialog.findViewById(R.id.port)).setText(Integer
					.toString(Constants.PORT));
			((EditText) regDialog.findViewById(R.id.port))
			.setVisibility(View.VISIBLE);
			((Button) regDialog.findViewById(R.id.update_button))
			.setVisibility(View.VISIBLE);

			((EditText) regDialog.findViewById(R.id.login))
			.setVisibility(View.GONE);
			((EditText) regDialog.findViewById(R.id.password))
			.setVisibility(View.GONE);

			((Button) regDialog.findViewById(R.id.register_button))
			.setVisibility(View.GONE);
			((CheckBox) regDialog.findViewById(R.id.chk_remember_me))
			.setVisibility(View.GONE);

			if (regDialog != null && !regDialog.isShowing()) {
				regDialog
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				regDialog.strCalledFrom = "6";
				regDialog.show();
			}

			handled = true;
			break;

		case R.id.menu_login:
			loginlogout();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}
		return handled;
	}

	// wait in background
	@Override
	protected void onPause() {
		// Clears the contacts cache, hides the suggestion button, parks the timer in restart mode,
		// saves state during a call, and posts a call notification unless a child screen is in
		// front.
		super.onPause();
		if (listContacts != null && listContacts.size() > 0) {
			listContacts.clear();
		}
		((Button) findViewById(R.id.selectNameBtn)).setVisibility(View.GONE);
		
		// The timer is stopped and set to mode 0 but not started again here.
		if (timer != null) {
			timer.stop();
			runMethod.setData(MainActivity.this, (short) 0);
			timer.setInterval(Constants.SUICIDE_TIME_INTERVAL, false);
			if (isCaling) {
				bAppBroughtToForegroundDuringACall = false;
				writeUserCredentials(user, pass, domain, regDialog.bRemember,
						bAutoLogin, bLoggedOut);
			}
		}

		// A child screen opened from here is not treated as leaving the app.
		if (!hasChild) {
			if (isCaling || isRinging) {
				createNotification();
			}
		}
	}

	// resume from background
	@Override
	public void onResume() {
		// If the engine has an active call, rebuilds the call UI: a call not yet in progress
		// counts as ringing, otherwise as connected with the duration counter resumed.
		super.onResume();
		
		if (abtoPhone != null && abtoPhone.getActiveCallId() != -1) {
			// -1 from getActiveCallIdInProgress means the active call has not connected yet.
			if (abtoPhone.getActiveCallIdInProgress() == -1) {

				isRinging = true;
				((EditText) findViewById(R.id.dialer_status))
				.setText(Constants.CALLING_STATE);
				if (timer != null && runMethod != null) {
					timer.stop();
					runMethod.setSecs(0);
				}
				BlockUIOnCall(false);
				
				
			} else {
				// The flags are cleared before BlockUIOnCall so it disables the keys as for an
				// idle dialer; isCaling is then set, and the first timer tick enables them again.
				isRinging = false;
				isCaling = false;
				BlockUIOnCall(false);

				isCaling = true;
				if (isCaling) {
					((EditText) findViewById(R.id.dialer_status))
					.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP,
							dialer_status_text_size);
				}

				((EditText) findViewById(R.id.dialer_status))
				.setText(Constants.CALL_CONNECTED_STATE);
				if (timer != null && runMethod != null) {

					runMethod.bChangedDialerTextSize = false;
					runMethod.setData(MainActivity.this, (short) 1);
					runMethod.setSecs(0);
					// The first tick runs BlockUIOnCall(false) with isCaling set and sets the
					// counter from stTime, which applyUserCredentialsToSession reloads from
					// preferences on the next line.
					runMethod.setDoTaskOnFirstPass(true);
					timer.setInterval(Constants.SECS_TIME_INTERVAL, false);
					applyUserCredentialsToSession(readUserCredentials());
					timer.start();

				}

			}

			// Makes the call log use currNoToCall and recompute the duration from stTime.
			bAppBroughtToForegroundDuringACall = true;

			// A call in progress implies a registered account, so the flag is set without a new
			// registration.
			registered = true;

			callUri.setTextSize(currTextSize_callUri);
			callUri.setText(currNoToCall);
			(((EditText) findViewById(R.id.contact_name)))
			.setText(currPersonToCall);
			offsetPos = callUri.getText().length();
			callUri.setSelection(offsetPos);

			((Button) findViewById(R.id.main_button))
			.setBackgroundResource(R.drawable.hangup);
			((Button) findViewById(R.id.main_button)).setEnabled(true);

		} else {
			findViewById(android.R.id.content).setKeepScreenOn(false);
		}

		// Coming back from a child screen skips the engine check.
		if (backFromChild == true) {
			backFromChild = false;
		} else {

			if (abtoPhone == null) {
				abtoPhone = ((AbtoApplication) getApplication())
						.getAbtoPhone();
			}

		}
	}



    /**
     * Shows a toast only; nothing is freed.
     */
    @Override
    public void onLowMemory() {
        Toast.makeText(MainActivity.this, "Memory warning received", 1000).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Rejects a pending incoming call, then posts the call notification if a call is active, or
     * otherwise marks closing and unregisters quietly if not already closing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // inCallDialog stays set after its call is answered, so the reject runs whenever a
            // call has come in.
            if (inCallDialog != null) {
                abtoPhone.rejectCall();
                inCallDialog.dismiss();
            }
            if (isCaling || isRinging)
                createNotification();
            else {

                // bCloseApp and screenOffTriggered together make the next back press only clear
                // the flag.
                if (!bCloseApp) {//closing App
                    bCloseApp = true;
                    screenOffTriggered = true;
                    silentlyUnregister();
                }

                findViewById(android.R.id.content).setKeepScreenOn(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both child screens return 'ph' and 'name' extras; the number is cleaned, the cursor moved to
     * its end, and a long name starts scrolling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.ADDRESS_BOOK_ACTIVITY) {
            if (resultCode == Constants.ADDRESS_BOOK_RET_OK) {

                callUri.setTextSize(currTextSize_callUri);
                callUri.setText(safeSipNumber(data.getStringExtra("ph")));
                currPersonToCall = data.getStringExtra("name");
                ((EditText) findViewById(R.id.contact_name)).setText(currPersonToCall);

                offsetPos = callUri.getText().length();
                callUri.setSelection(offsetPos);
                callUri.setCursorVisible(true);
                backFromChild = true;

                autoScrollTextIfRequired(((EditText) findViewById(R.id.contact_name)));
            }
            // hasChild is reset whatever the result.
            hasChild = false;
        } else if (requestCode == Constants.CALL_LOG_ACTIVITY) {
            if (resultCode == Constants.CALL_LOG_RET_OK) {
                callUri.setTextSize(currTextSize_callUri);
                callUri.setText(safeSipNumber(data.getStringExtra("ph")));
                currPersonToCall = data.getStringExtra("name");
                ((EditText) findViewById(R.id.contact_name)).setText(currPersonToCall);

                offsetPos = callUri.getText().length();
                callUri.setSelection(offsetPos);
                callUri.setCursorVisible(true);
                backFromChild = true;

                autoScrollTextIfRequired(((EditText) findViewById(R.id.contact_name)));
            }
            hasChild = false;
        }
    }

    /**
     * Closes out a call for the engine event and for both timer fallbacks: resets screen-on and
     * font, logs the call, parks the timer, resets the speaker, requests the balance and restores
     * the idle dialer.
     */
    public void OnCallDisconnectedEvent(String remoteContact, int callId) {
        findViewById(android.R.id.content).setKeepScreenOn(false);

        canRequestAccntBalance = true;
        if (isCaling)
            ((EditText) findViewById(R.id.dialer_status)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, dialer_status_text_size);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        final Button mainBut = (Button) (findViewById(R.id.main_button));

        ((EditText) findViewById(R.id.dialer_status)).setText(Constants.CALL_DROPPED_STATE);

        endTime = System.currentTimeMillis();

        // After the activity was rebuilt during a call, the logged seconds are recomputed from the
        // saved start time.
        if (bAppBroughtToForegroundDuringACall)
            if (isCaling)
                runMethod.setSecs((int) ((System.currentTimeMillis() - stTime) / 1000));

        // A non-null incomingNo marks the call as incoming; it is cleared right after so the next
        // call defaults to outgoing.
        addCallLogs(incomingNo != null ? Constants.IN_CALL : Constants.OUT_CALL, runMethod.getElapsedSecs());
        incomingNo = null;

        if (timer != null) {
            timer.stop();

            runMethod.setData(MainActivity.this, (short) 0);
            timer.setInterval(Constants.SUICIDE_TIME_INTERVAL, false);
        }

        autoScrollTextIfRequired(((EditText) findViewById(R.id.contact_name)));

        try {
            audioManager.setSpeakerphoneOn(false);
            ((Button) findViewById(R.id.spk)).setBackgroundResource(R.drawable.spk_off);
            abtoPhone.setSpeakerLevel(Constants.normal_spk_volume);
        } catch (Exception e) {
        }

        mainBut.setText("");
        mainBut.setBackgroundResource(R.drawable.call);

        // The balance is requested once, and only when the app is in front.
        if (isAppForeground() && canRequestAccntBalance) {
            canRequestAccntBalance = false;
            ((EditText) findViewById(R.id.dialer_status)).setText(Constants.ACCNT_BAL_REQ);
            new GetUserBalanceThread().start();
        }

        // In the background with a call still flagged, the notification is removed.
        if (!isAppForeground() && (isCaling || isRinging)) {
            ((EditText) findViewById(R.id.dialer_status)).setText(Constants.ACCNT_BAL_REQ);
            removeNotification();
        }

        callUri.setEnabled(true);

        // The flags are cleared only now, after the checks above have used them.
        isCaling = false;
        isRinging = false;

        // With isCaling false, BlockUIOnCall(true) enables keys, contacts and logs and unregisters
        // the proximity listener; UnBlockUserInteraction(true) enables delete and call.
        BlockUIOnCall(true);
        UnBlockUserInteraction(true);

        if (inCallDialog != null)
            inCallDialog.dismiss();

        showVideoWindows(false);
    }


    /**
     * Cancels every notification of this app, not only the call one.
     */
    public void removeNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Keeps only the digits 0 to 9, then for results longer than 2 characters drops a leading
     * '00', e.g. '(0044) 123' gives '0044123' and then '44123', while '00' stays '00'.
     */
    public static String safeSipNumber(String input) {
        char[] allowed = "0123456789".toCharArray();

        char[] charArray = input.toCharArray();

        StringBuilder result = new StringBuilder();
        /* here we test every character of the inputString against every character of the what we allow */
        for (char c : charArray) {
            for (char allowedChar : allowed) {
                if (c == allowedChar) {
                    result.append(allowedChar);
                }
            }
        }

        String strSafeNo = result.toString();

        // Short results such as '0' or '12' are returned unchanged.
        if (strSafeNo.length() > 2) {

            if (strSafeNo.substring(0, 1).equalsIgnoreCase("+"))
                strSafeNo = strSafeNo.substring(1);

            if (strSafeNo.substring(0, 2).equalsIgnoreCase("00"))
                strSafeNo = strSafeNo.substring(2);
        }
        return strSafeNo;
    }

    public void CloseCurrActivity() {
        finish();
    }

    /**
     * Near: disables the call and speaker buttons, and the keys only while a call is connected;
     * far enables them again.
     */
    public void BlockUIOnProximity(boolean bBlock) {
        ((Button) findViewById(R.id.main_button)).setEnabled(!bBlock);
        ((Button) findViewById(R.id.spk)).setEnabled(!bBlock);

        // While ringing the keys keep whatever state BlockUIOnCall gave them.
        if (isCaling) {
            ((Button) findViewById(R.id.button1)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button2)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button3)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button4)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button5)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button6)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button7)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button8)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button9)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button_hash)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button0)).setEnabled(!bBlock);
            ((Button) findViewById(R.id.button_star)).setEnabled(!bBlock);
        }
    }

    /**
     * Finishes an unregistration, from the engine callback or the mode 4 fallback: parks the
     * timer, clears the session flags, and either presses back when closing or reopens the login
     * dialog.
     */
    public void InitiateOnUnregistered() {
        if (timer != null) {
            if (runMethod.mode == 4) {
                timer.stop();
                runMethod.setData(MainActivity.this, (short) 0);
                timer.setInterval(Constants.SUICIDE_TIME_INTERVAL, false);
            }
        }

        registered = false;
        canRequestAccntBalance = true;
        registrationInProgress = false;
        statusString = "";

        final Button mainBut = (Button) (findViewById(R.id.main_button));
        mainBut.setBackgroundResource(R.drawable.call);
        mainBut.setText("");
        callUri.setEnabled(false);

        ((EditText) findViewById(R.id.dialer_status)).setText(Constants.UNREGISTER_MSG);

        // When closing, waits 1.75 seconds on the calling thread, then presses back, which
        // finishes because bCloseApp is set.
        if (bCloseApp) {

            try {
                Thread.sleep(1750);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            onBackPressed();
        } else {

            UnBlockUserInteraction(false);
            bLoggedOut = true;

            // Blanks the username of the stored engine account.
            final AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(MainActivity.this
                    .getApplicationContext());

            abtoConfig.LoadFromDb();
            SipProfile sp = abtoConfig.getAccount(accountId);

            if (sp != null) {
                sp.username = "";
                abtoConfig.updateAccount(sp);
            }

            regDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The dialog opens with the current user and pass whatever bRemember says.
            regDialog.setLoginCredentials(user, pass, Constants.DOMAIN_URL_STR);
            regDialog.strCalledFrom = "10";
            try {
                regDialog.show();
            } catch (Exception e) {

            }
        }

        // bLoggedOut was set to true above only when not closing.
        writeUserCredentials(user, pass, domain, regDialog.bRemember, bAutoLogin, bLoggedOut);
    }

    /**
     * True restores the idle dialer and false sets up the call screen: keys stay enabled for DTMF
     * during a connected call and otherwise follow the argument, delete, contacts, account, logs
     * and both text fields follow it, and speaker is the inverse.
     */
    public void BlockUIOnCall(boolean bBlock) {

        ((Button) findViewById(R.id.spk)).setEnabled(!bBlock);
        ((Button) findViewById(R.id.del_button)).setEnabled((bBlock));

        if (isCaling) {
            ((Button) findViewById(R.id.button1)).setEnabled(true);
            ((Button) findViewById(R.id.button2)).setEnabled(true);
            ((Button) findViewById(R.id.button3)).setEnabled(true);
            ((Button) findViewById(R.id.button4)).setEnabled(true);
            ((Button) findViewById(R.id.button5)).setEnabled(true);
            ((Button) findViewById(R.id.button6)).setEnabled(true);
            ((Button) findViewById(R.id.button7)).setEnabled(true);
            ((Button) findViewById(R.id.button8)).setEnabled(true);
            ((Button) findViewById(R.id.button9)).setEnabled(true);
            ((Button) findViewById(R.id.button_hash)).setEnabled(true);
            ((Button) findViewById(R.id.button0)).setEnabled(true);
            ((Button) findViewById(R.id.button_star)).setEnabled(true);
        } else {

            ((Button) findViewById(R.id.button1)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button2)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button3)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button4)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button5)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button6)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button7)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button8)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button9)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button_hash)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button0)).setEnabled(bBlock);
            ((Button) findViewById(R.id.button_star)).setEnabled(bBlock);

        }

        ((Button) findViewById(R.id.contacts)).setEnabled((bBlock));
        ((Button) findViewById(R.id.my_account)).setEnabled(bBlock);
        findViewById(R.id.myaccount_ll).setEnabled(bBlock);
        ((TextView) findViewById(R.id.my_accnt_txtView)).setEnabled(bBlock);
        ((Button) findViewById(R.id.call_logs)).setEnabled(bBlock);

        // The number field follows the argument too, so it is disabled during a call.
        callUri.setEnabled(bBlock);
        ((EditText) findViewById(R.id.contact_name)).setEnabled((bBlock));

        // The proximity listener is active only while the call screen is set up.
        if (!bBlock) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Enables or disables delete, call and all digit keys; after initialization, contacts, account
     * and logs also follow the argument while a call or registration is under way, and otherwise
     * stay enabled.
     */
    public void UnBlockUserInteraction(boolean bBlock) {
        ((Button) findViewById(R.id.del_button)).setEnabled(bBlock);
        ((Button) findViewById(R.id.main_button)).setEnabled(bBlock);

        ((Button) findViewById(R.id.button1)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button2)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button3)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button4)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button5)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button6)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button7)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button8)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button9)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button_hash)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button0)).setEnabled(bBlock);
        ((Button) findViewById(R.id.button_star)).setEnabled(bBlock);

        // Before initialization the lower row always stays enabled.
        if (hasInitialised) {
            if (isCaling || isRinging || registrationInProgress) {

                ((Button) findViewById(R.id.contacts)).setEnabled((bBlock));
                ((Button) findViewById(R.id.my_account)).setEnabled(bBlock);
                findViewById(R.id.myaccount_ll).setEnabled(bBlock);
                ((TextView) findViewById(R.id.my_accnt_txtView)).setEnabled(bBlock);
                ((Button) findViewById(R.id.call_logs)).setEnabled(bBlock);

            } else {
                ((Button) findViewById(R.id.contacts)).setEnabled(true);
                ((Button) findViewById(R.id.my_account)).setEnabled(true);
                findViewById(R.id.myaccount_ll).setEnabled(true);
                ((TextView) findViewById(R.id.my_accnt_txtView)).setEnabled(true);
                ((Button) findViewById(R.id.call_logs)).setEnabled(true);
            }
        } else {
            ((Button) findViewById(R.id.contacts)).setEnabled(true);
            ((Button) findViewById(R.id.my_account)).setEnabled(true);
            findViewById(R.id.myaccount_ll).setEnabled(true);
            ((TextView) findViewById(R.id.my_accnt_txtView)).setEnabled(true);
            ((Button) findViewById(R.id.call_logs)).setEnabled(true);
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isConnectingToInternet(Context context) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                connected = true;
        }
        return connected;
    }

    //remove all shared preferences
    public void clearAllFromSP(Context context) {
        // Clears every default preference, credentials and call logs included.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    //remove list of shared preferences
    public void clearSPList(Context context, String constant, int index) {
        // Lists are stored as key_0 to key_{n-1} plus key_size; index -1 removes all, and a valid
        // index shifts the later entries down, e.g. removing 1 from [a,b,c] gives [a,c] with size
        // 2.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
        SharedPreferences.Editor editor = pref.edit();

        int size = pref.getInt(constant + "_size", 0);

        if (size > 0) {
            if (index == -1) {//clear All from List

                for (int i = 0; i < size; i++) {
                    editor.remove(constant + "_" + i);
                }
                editor.remove(constant + "_size");
                editor.commit();
            } else {
                // An index outside 0 to MAX_CALL_LOGS - 1 changes nothing.
                if (index >= 0 && index < Constants.MAX_CALL_LOGS) {
                    // The entries after index move down one slot, so the list keeps no hole.
                    for (int i = index; i < size - 1; i++)
                        editor.putString(constant + "_" + i, pref.getString(constant + "_" + (i + 1), ""));
                    // The last slot and the size are removed and committed, then the size is
                    // written again as size - 1.
                    editor.remove(constant + "_" + (size - 1));
                    editor.remove(constant + "_size");
                    editor.commit();
                    editor.putInt(constant + "_size", size - 1);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Appends the text at index size and raises the size, capped at MAX_CALL_LOGS, e.g. with size
     * 29 and a cap of 30 the entry goes to key_29 and the size becomes 30.
     */
    public void writeList(Context context, String constant, String str) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
            SharedPreferences.Editor editor = pref.edit();

            int size = pref.getInt(constant + "_size", 0);

            if (size > 0)
                editor.putString(constant + "_" + size, str);
            else {
                editor.putString(constant + "_" + "0", str);
            }

            size++;

            // addCallLogs rewrites a full list before writing, so a write normally happens below
            // the cap.
            if (size >= Constants.MAX_CALL_LOGS)
                editor.putInt(constant + "_size", Constants.MAX_CALL_LOGS);
            else
                editor.putInt(constant + "_size", size);

            editor.commit();
        } catch (Exception e) {
        }
    }



    // Order of the entries: user, pass, domain, remember, auto login, logged out,
    // called number, called person, seconds elapsed.
    public void applyUserCredentialsToSession(ArrayList<String> userCredentials)
    {
		try
		{			
			// Null means nothing was stored; the finally block then marks the session logged out.
			if (userCredentials != null)
			{				
				// Values are read by position, so the list must follow the order
				// readUserCredentials builds; a missing index throws, and the catch leaves the
				// remaining fields unchanged.
				if (userCredentials.size() <= 10)
				{
					user = userCredentials.get(0);
	    			pass = userCredentials.get(1);
	    			domain = userCredentials.get(2);
	    			
	    			if (userCredentials.get(3).equals("Y"))
	    			{
	    				regDialog.bRemember = true;    				
	    			}  
	    			else
	    			{
	    				regDialog.bRemember = false;    				
	    			}
	    			
	    			if (userCredentials.get(4).equals("Y"))
	    			{
	    				bAutoLogin = true;	  
	    			}  
	    			else
	    			{
	    				bAutoLogin = false;	    			
	    			}
	    			
	    			if (userCredentials.get(5).equals("Y"))
	    			{
	    				bLoggedOut = true;	  
	    			}  
	    			else
	    			{
	    				bLoggedOut = false;	    			
	    			}
	    			
	    			currNoToCall = userCredentials.get(6);
	    			currPersonToCall = userCredentials.get(7);
	    			
	    			// stTime holds a start timestamp in milliseconds, despite the key name.
	    			stTime = Long.parseLong(userCredentials.get(8).toString());
				}      	
			}
		}
		catch(Exception ex)
		{
		}	
		finally
		{
			// The list is emptied after use in every case, and an empty or null list marks the
			// session logged out.
			if (userCredentials != null)
			{
				if (userCredentials.size() == 0)
				{
					bLoggedOut = true;
				}
				userCredentials.clear();
			}	
			else
			{
				bLoggedOut = true;
			}	
		}    	
    }
    
    // Returns the stored non-empty values, or null when nothing is stored. Once credentials are
    // read, an empty called number or person is kept too, so the values after it keep their places.
    public ArrayList<String> readUserCredentials()
    {
    	ArrayList<String> data = new ArrayList<String>();	

		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());			
			String restoredText = "";
			
			restoredText = prefs.getString("sip_user", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			
			restoredText = prefs.getString("sip_pass", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_domain", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_remember", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_autoLogin", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_loggedOut", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_called_number", "");
			// Once earlier values were read, an empty number or name is still added, e.g. with
			// user and pass stored but no number, index 6 holds '' and the name keeps index 7.
			if (restoredText.length() > 0 || data.size() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_called_person", "");
			if (restoredText.length() > 0 || data.size() > 0)
				data.add(restoredText);
			
			restoredText = prefs.getString("sip_secs_elapsed", "");
			if (restoredText.length() > 0)
				data.add(restoredText);
			
		}
		catch(Exception ex)
		{
		}

		if (data.size() > 0)
			return data;
		else
			return null;
    }
      
    /**
     * Writes the nine session values plus the engine's current SIP port in one commit; any failure
     * is ignored.
     */
    public void writeUserCredentials(String user, String pass, String domain, boolean bRemember, boolean bAutoLogin, boolean bLoggedOut)
    {
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("sip_user", user);
			editor.putString("sip_pass", pass);
			editor.putString("sip_domain", domain);
			editor.putString("sip_remember", bRemember ? "Y" : "N");
			editor.putString("sip_autoLogin", bAutoLogin ? "Y" : "N");
			editor.putString("sip_loggedOut", bLoggedOut ? "Y" : "N");	
			
			editor.putString("sip_called_number", currNoToCall);
			editor.putString("sip_called_person", currPersonToCall);
			// Stores the start timestamp in milliseconds, not a count of seconds.
			editor.putString("sip_secs_elapsed", Long.toString(stTime));
			
			// The port comes from the engine config, so a port changed there is saved too.
			editor.putString("sip_port", Integer.toString(abtoPhone.getConfig().getSipPort()));
			
			editor.commit();
		}
		catch(Exception ex)
		{
		}		
    }


    // Reads the stored call log entries for the given key ("ALL_CALL" reads incoming and outgoing),
    // fills the call log bean list and returns the raw comma separated records.
	public ArrayList<String> readList(Context context, String strRW) {
		ArrayList<String> list;

		try 
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
			
		    list = new ArrayList<String>();
			int size;
			String strKey = strRW;
			
			// ALL_CALL reads incoming then outgoing entries into one list; this.list is cleared
			// once, before the incoming entries.
			if (strRW.equals(Constants.ALL_CALL)) 
			{
				strKey = Constants.IN_CALL;				
				size = prefs.getInt(strKey + "_size", 0);	
				if (this.list.size() > 0)
				{
					this.list.clear();
				}
								
				for (int i = 0; i < size; i++) 
				{
					String restoredText = prefs.getString(strKey + "_" + i, "");

			        if (restoredText.length() > 0)
			        {			
			        	// Records are 'mode,name,number,date,time,duration' and items[0], the
			        	// mode, becomes the icon value; a record with fewer than six fields
			        	// throws, and the catch makes the whole call return null.
			        	String[] items = restoredText.split(",");
			        	CallLogsBean objContact = new CallLogsBean();
			        	objContact.setCallLogIconImg(items[0]);			        	
			        	objContact.setName(items[1]);			        	
			        	objContact.setPhoneNo(items[2]);
			        	objContact.setDate(items[3]);
			        	objContact.setTime(items[4]);
			        	objContact.setDuration(items[5]);	
			        	
			        	this.list.add(objContact);
			        	
			        	String strOneSet = "";
			        	for(int j=0; j<items.length; j++)
			        	{
			        		if (j < items.length-1)
			        		{
			        			strOneSet = strOneSet + items[j] + ",";
			        		}
			        		else
			        		{
			        			strOneSet = strOneSet + items[j];
			        		}			        		
			        	}
			        	
			        	list.add(strOneSet);
			        }
				}
				strKey = Constants.OUT_CALL;				
				size = prefs.getInt(strKey + "_size", 0);	
								
				for (int i = 0; i < size; i++) 
				{
					String restoredText = prefs.getString(strKey + "_" + i, "");

			        if (restoredText.length() > 0)
			        {			
			        	String[] items = restoredText.split(",");
			        	CallLogsBean objContact = new CallLogsBean();
			        	objContact.setCallLogIconImg(items[0]);			        	
			        	objContact.setName(items[1]);			        	
			        	objContact.setPhoneNo(items[2]);
			        	objContact.setDate(items[3]);
			        	objContact.setTime(items[4]);
			        	objContact.setDuration(items[5]);	
			        	
			        	this.list.add(objContact);
			        	
			        	String strOneSet = "";
			        	for(int j=0; j<items.length; j++)
			        	{
			        		if (j < items.length-1)
			        		{
			        			strOneSet = strOneSet + items[j] + ",";
			        		}
			        		else
			        		{
			        			strOneSet = strOneSet + items[j];
			        		}			        		
			        	}
			        	
			        	list.add(strOneSet);
			        }
				}
			}
			else
			{				
				size = prefs.getInt(strKey + "_size", 0);	
				if (this.list.size() > 0)
				{
					this.list.clear();
				}
								
				for (int i = 0; i < size; i++) 
				{
					String restoredText = prefs.getString(strKey + "_" + i, "");

			        if (restoredText.length() > 0)
			        {			
			        	String[] items = restoredText.split(",");
			        	CallLogsBean objContact = new CallLogsBean();
			        	objContact.setCallLogIconImg(items[0]);			        	
			        	objContact.setName(items[1]);			        	
			        	objContact.setPhoneNo(items[2]);
			        	objContact.setDate(items[3]);
			        	objContact.setTime(items[4]);
			        	objContact.setDuration(items[5]);
			        	
			        	this.list.add(objContact);
			        	
			        	String strOneSet = "";
			        	for(int j=0; j<items.length; j++)
			        	{
			        		if (j < items.length-1)
			        		{
			        			strOneSet = strOneSet + items[j] + ",";
			        		}
			        		else
			        		{
			        			strOneSet = strOneSet + items[j];
			        		}			        		
			        	}
			        	
			        	list.add(strOneSet);
			        }
				}
			}
			
			return list;
		} 
		catch (Exception ex) 
		{
			list = null;
		} 
		
		return null;
	} 
      
  	/**
  	 * Inserts a raw contact with no account, then name and home phone rows pointing back to it
  	 * through back-reference index 0, in one batch; the contacts cache is then dropped so the next
  	 * lookup sees the new contact.
  	 */
  	public void addNewContact(String strContactName, String strContactPhoneNo)
  	{
		try
		{
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			
			// The rows are added depending on currPersonToCall and currNoToCall being non-null,
			// while their values come from the parameters.
			if (currPersonToCall != null)
			{
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								strContactName).build());
			}	
			
			if (currNoToCall != null)
			{
				ops.add(ContentProviderOperation
						.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
								strContactPhoneNo)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
								ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
			}				
			
			
			// Any failure of the batch is ignored, so nothing reports an unsaved contact.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
			if (listContacts != null)
				if (listContacts.size() > 0)
					listContacts.clear();
		}
		catch(Exception ex)
		{
		}		
  	}

    /**
     * Returns the line number the telephony service reports, which can be null or empty.
     */
    public String getMyPhoneNo() 
    {           
         TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         return telephonyManager.getLine1Number();
    }



    // Looks the number up in the address book (loaded once, merged with the local call log)
    // and returns the matching name; also sets currNoToCall to the matching number.
    public  String getContactNameForThisNumber(String phoneNo)
    {
    	String strName = "";    
    	
    	try
    	{
    		// An empty number returns '' and leaves currNoToCall unchanged.
    		if (phoneNo.length() != 0)
    		{
    			currNoToCall = "";
    			
    			if (listContacts.size() == 0)
				{
					// The cursor is closed by try-with-resources; while loading, strName is set
					// from the last row whose number contains the typed digits, and the search
					// below replaces it when any cached entry matches.
					try (Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null))
					{
			        			        
				        String phoneNumber = "";
			        
				        while (phones.moveToNext()) 
				        {  
				      		phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			     		
				     		ContactBean cb = new ContactBean();
				     		cb.setName(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				     		cb.setPhoneNo(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			     	
				    		listContacts.add(cb);
			    		
					        phoneNumber = safeSipNumber(phoneNumber);
					        // Matching is by substring on digits, e.g. typing '412' matches a
					        // stored '44412345'.
					        if (phoneNumber.contains(safeSipNumber(phoneNo)))
					        {
					        	strName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					        }
				   		} 		

				        ArrayList<String> rdList1 = readList(getApplicationContext(), Constants.OUT_CALL);
			        
						CallLogsBean beanLocalCallLog = null;
						String strNameToCompare = "";
			        
				        // Recorded before call log entries are appended, so isAnExistingContact
				        // ignores those entries.
				        addressBookListSize = listContacts.size();
						if (list.size() > 0)
						{
							// Add call log entries that are not in the address book yet
							for(int k=0; k<list.size(); k++)
							{
								beanLocalCallLog = list.get(k);
								strNameToCompare = beanLocalCallLog.getName();
								int j = 0;
								for(j=0; j<listContacts.size(); j++)
								{
									ContactBean beanAddressBook = listContacts.get(j);
									if (strNameToCompare.equals(beanAddressBook.getName()) && beanLocalCallLog.getPhoneNo().equals(beanAddressBook.getPhoneNo()))
									{										
										break;
									}
								}
							
								// j reaching the end means no address book entry has the same name
								// and number, so the log entry is added.
								if (j == listContacts.size())
								{
									ContactBean cb = new ContactBean();
									cb.setName(beanLocalCallLog.getName());
									cb.setPhoneNo(beanLocalCallLog.getPhoneNo());
									listContacts.add(cb);
								}									
							}
						}
						rdList1.clear();
			        
					}
		        }
    			
		        // The first cached entry whose cleaned number contains the cleaned input wins,
		        // e.g. input '12' matches '441234' if that entry comes before '12'.
		        if (listContacts.size() > 0)
		        {
		        	for(int k=0; k<listContacts.size(); k++)
		        	{
		        		String str = safeSipNumber(listContacts.get(k).getPhoneNo());		        		
		        		if (str.contains(safeSipNumber(phoneNo)))
		        		{
		        			strName = listContacts.get(k).getName();
		        			currNoToCall = safeSipNumber(listContacts.get(k).getPhoneNo());
		        			break;
		        		}		        		
		        	}
		        }        
    		}    		
	    }
	    catch (Exception ex) 
	    {
	    } 
    	
		return strName;
    }
    
    // Returns the screen height in pixels.
    public int getScreenHeight()
    {
    	// Returns the display height in pixels, or 0 if reading the metrics fails.
    	int screenWidth = 0;
    	
		try
		{    
			int screenHeight = 0;
			
			DisplayMetrics metrics = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			screenHeight = metrics.heightPixels;
			
			screenWidth = metrics.widthPixels;
			
					
			switch(metrics.densityDpi)
			{
				case DisplayMetrics.DENSITY_LOW:
					break;
				case DisplayMetrics.DENSITY_HIGH:
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					break;
				case DisplayMetrics.DENSITY_TV:
					break;
			}
			
			return screenHeight;
		}
		catch(Exception ex)
		{
		}
		
		return screenWidth;
	}

    public  int getScreenWidth()
    {
    	int screenWidth = 0;
    	
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
					
			screenWidth = metrics.widthPixels;
		}
		catch(Exception ex)
		{
		}
		
		return screenWidth;
	}

    /**
     * Builds a readable device name, e.g. manufacturer 'maker' and model 'M1' gives 'Maker M1',
     * and a model 'maker M1' that starts with the manufacturer gives 'Maker M1'; the prefix test
     * is case-sensitive.
     */
    public  static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private static String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Upper-cases only the first character; null or empty gives ''.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) 
		{
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) 
		{
			return s;
		} 
		else 
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * POSTs user id, device name, OS id and OS version as form fields to
	 * Constants.WS_SUBSCRIBER_URL and returns the body text; protocol and I/O failures are
	 * rethrown as plain Exceptions.
	 */
	private static String sendSubscriberDetails(String username) throws Exception {
		HttpPost httppost = new HttpPost(Constants.WS_SUBSCRIBER_URL);		
			        
		int nNumPairs = 4;	
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				nNumPairs);
		nameValuePairs.add(new BasicNameValuePair("UserID", username));
		nameValuePairs.add(new BasicNameValuePair("DeviceID", getDeviceName()));
		nameValuePairs.add(new BasicNameValuePair("OSID", Constants.OS_ID));
		nameValuePairs.add(new BasicNameValuePair("OSVersion",
				getAndroidVersion()));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();		
		HttpResponse response = null;

		if (httpclient != null) {
			try {
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				throw new Exception(e.getMessage());
			} catch (IOException e) {
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				
			}
		}

		// Other failures in execute leave response null, and this call then throws.
		HttpEntity entity = response.getEntity();
		String result = "";
		try {
			// Convert response to string
			result = EntityUtils.toString(entity);
		} catch (ParseException e) {

		} catch (IOException e) {

		}
		
		return result;
	}
	
	/**
	 * POSTs f=GetClientBalance and pin=username to Constants.MY_BALANCE_URL and returns the body
	 * with a euro sign and two decimals, e.g. '12.3456' gives '€ 12.34' (cut, not rounded), '12.3'
	 * gives '€ 12.30' and '12' gives '€ 12.00'.
	 */
	private static String getUserBalance(String username) throws Exception
	{
		HttpPost httppost = new HttpPost(
				Constants.MY_BALANCE_URL);

		int nNumPairs = 2;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				nNumPairs);

		nameValuePairs.add(new BasicNameValuePair("f", "GetClientBalance"));
		nameValuePairs.add(new BasicNameValuePair("pin", username));
		

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();

		// Execute HTTP Post Request
		HttpResponse response = null;

		if (httpclient != null) {
			try {
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				throw new Exception(e.getMessage());
			} catch (IOException e) {
				throw new Exception(e.getMessage());
			} catch (Exception e) {
				
			}
		}

		HttpEntity entity = response.getEntity();

		String result = "";
		
		String strEURO = "\u20AC";
		
		try 
		{
			result = EntityUtils.toString(entity);
			
			// restrict to two decimal places
			
			int roundingDecimalDigits = 2;
			
			if (result.length() > 0)
			{
				short presentDecimalDigits = 0;
				
				// The decimal count is taken from the first dot, before any cut.
				int startOfDot = result.indexOf(".");
				if (startOfDot >= 0)
				{
					presentDecimalDigits = (short) (result.length() - (startOfDot + 1));
				}
				
				// Keeps the dot and two digits, e.g. '5.678' becomes '5.67'.
				if (startOfDot >= 0 && result.length() > startOfDot + 1 + roundingDecimalDigits)
				{
					result = result.substring(0, startOfDot + 1 + roundingDecimalDigits);
				}
				
				// Pads up to two decimals, adding the dot first when there was none.
				if (presentDecimalDigits < roundingDecimalDigits)
				{
					short cntr = presentDecimalDigits;
					
					if (presentDecimalDigits == 0)
					{
						result = result + ".";
					}
					
					do
					{
						result = result + "0";
						++cntr;
					}
					while(cntr < roundingDecimalDigits);
				}				
			}
		} 
		catch (ParseException e) 
		{

		} 
		catch (IOException e) 
		{

		}

		// An empty body gives '€ ' with no digits.
		return strEURO + " " + result;
	}

	// Left-pads the number with zeros when it is shorter than roundingDecimalDigits.
	private String formatToDecimalPlaces(int number, short roundingDecimalDigits)
	{
		String strAfterDecimal = Integer.toString(number);
		
		String strOut = "";
		
		// e.g. 5 with 2 gives '05', 0 gives '00', and 123 stays '123'.
		if (strAfterDecimal.length() < roundingDecimalDigits)
		{
			short cntr = 0;
			
			do
			{
				strOut = strOut + "0";
				++cntr;
			}
			while(cntr < roundingDecimalDigits - strAfterDecimal.length());
		}
		
		return strOut + strAfterDecimal;
	}
	
	/**
	 * Stops the timer only in scroll mode (3); a running duration counter or restart countdown is
	 * left alone.
	 */
	private void stopAutoScrollingTimers()
	{
		if (timer != null)
		{			
			if (timer.isEnabled() && runMethod.mode == 3)
			{
				timer.stop();
			}
		}
	}
	
	/**
	 * A positive overflow switches the timer to scroll mode every SCROLL_TIME_INTERVAL, otherwise
	 * scrolling stops; if the timer is already running in another mode, start() does nothing but
	 * the new mode and interval apply from its next tick.
	 */
	private void autoScrollTextIfRequired(EditText edtView)
	{
		runMethod.limitX = shallAccomodateText(edtView);
		if (runMethod.limitX > 0)
		{
			runMethod.setData(this, (short)3);
			
			timer.setInterval(Constants.SCROLL_TIME_INTERVAL, false);
			timer.start();			
		}		
		else
		{
			stopAutoScrollingTimers();
		}		
	}
	
	

	
	/**
	 * Returns how far the text overflows the field plus 2%, with both widths scaled by density,
	 * e.g. text 600 px in a 500 px field gives 100 * 102 / 100 = 102; 0 when the text fits.
	 */
	private int shallAccomodateText(EditText edtView){		
		int nRet = 0;
		float strWidthInPixels = getStringWidthInPixels(edtView);
		float edtTextWidthInPixels = 0;
		
		if(edtView != null && edtView.getWidth() > 0){
			DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
			edtTextWidthInPixels = edtView.getWidth() * metrics.density;			
		} else
			edtTextWidthInPixels = contact_name_EditText_Width;
		
		// Integer truncation means an overflow under 1 px returns 0.
		if(strWidthInPixels > edtTextWidthInPixels)
			nRet = (int)((strWidthInPixels - edtTextWidthInPixels) * 102 / 100);
		
		return(nRet);
	}
	
	/**
	 * Above 45% of the button width the size drops by the difference plus 24% of it, e.g. 55%
	 * gives 10 + 2 = 12, so 25 becomes 22.
	 */
	private void adjustSelectNameTextSize(Button selNameButton){		
		int percentageTextSize = shallAccomodateText(selNameButton);
		
		// Shrink the text when it takes more than 45% of the button width
		if(percentageTextSize > 45){	
			int percentDiff =  percentageTextSize - 45;
			selNameButton.setTextSize(currTextSize_selectNameBtn - currTextSize_selectNameBtn*(percentDiff +  (percentDiff * 24/100))/100);
		} else{
			selNameButton.setTextSize(currTextSize_selectNameBtn);			
		}		
	}
	
	/**
	 * Measures the text at the base size and returns its width as a percentage of the button, or
	 * of the screen before layout, e.g. 120 px of text on a 400 px button gives 30.
	 */
	public int shallAccomodateText(Button btnView){
		
		int nRet = 0;
		if (btnView != null) {
			
	        Paint paint = new Paint();
	        Rect bounds = new Rect();

	        paint.setTypeface(btnView.getTypeface());
	        float textSize = currTextSize_selectNameBtn;
	        paint.setTextSize(textSize);

	        String text = btnView.getText().toString();
	        paint.getTextBounds(text, 0, text.length(), bounds);
	        // Text width as a percentage of the button (or screen) width
	        if(btnView.getWidth() > 0)
	        	nRet = (int)(((float)bounds.width() / btnView.getWidth()) * 100);
	        else
	        	nRet = (int)(((float)bounds.width() / Constants.widthPixels) * 100);
		}
        
        return nRet;
	}
	
	/**
	 * Width of the field's text measured at its text size times density, matching the
	 * density-scaled field width it is compared with.
	 */
	private float getStringWidthInPixels(EditText edtView){
				
		float textSizeInPixels;
		Paint paint = new Paint();
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		textSizeInPixels = edtView.getTextSize() * metrics.density;
		paint.setTextSize(textSizeInPixels);
		
		return paint.measureText(edtView.getText().toString());
	}
	
	private float getStringWidthInPixels(TextView txtView){
		
		float textSizeInPixels;
		Paint paint = new Paint();
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();		
		textSizeInPixels = txtView.getTextSize() * metrics.density;
		paint.setTextSize(textSizeInPixels);
				
		return paint.measureText(txtView.getText().toString());
	}
	
	/**
	 * Writes the saved port, or Constants.PORT, into the engine config, then sets every listed
	 * codec priority and saves; this runs on each successful initialization.
	 */
	private void setDesiredSettings(){
		
		AbtoPhoneCfg abtoConfig = this.abtoPhone.getConfig();		
											
		//Default port configuration
		String portValue = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("sip_port", "");		
		// A saved port overrides Constants.PORT before it is written.
		if(portValue.length() > 0)
			Constants.PORT = Integer.parseInt(portValue);
		
		abtoConfig.setSipPort(Constants.PORT); 	
		abtoConfig.SaveToDb();
		
		//Desired Codec configuration: only G729 enabled		
				
		abtoConfig.setCodecPriority(Codec.PCMA,AbtoPhoneCfg.CODEC_NB,(short)0);
		abtoConfig.setCodecPriority(Codec.PCMA,AbtoPhoneCfg.CODEC_WB,(short)0);
		abtoConfig.setCodecPriority(Codec.PCMU,AbtoPhoneCfg.CODEC_NB,(short)0);
		abtoConfig.setCodecPriority(Codec.PCMU,AbtoPhoneCfg.CODEC_WB,(short)0);		
		abtoConfig.setCodecPriority(Codec.GSM,AbtoPhoneCfg.CODEC_NB,(short)0);
		abtoConfig.setCodecPriority(Codec.GSM,AbtoPhoneCfg.CODEC_WB,(short)0);				
		abtoConfig.setCodecPriority(Codec.speex_32000,AbtoPhoneCfg.CODEC_NB,(short)0);
		abtoConfig.setCodecPriority(Codec.speex_32000,AbtoPhoneCfg.CODEC_WB,(short)0);		
		abtoConfig.setCodecPriority(Codec.speex_16000,AbtoPhoneCfg.CODEC_NB,(short)0);
		abtoConfig.setCodecPriority(Codec.speex_16000,AbtoPhoneCfg.CODEC_WB,(short)0);		
		abtoConfig.setCodecPriority(Codec.speex_8000,AbtoPhoneCfg.CODEC_NB,(short)0);
		abtoConfig.setCodecPriority(Codec.speex_8000,AbtoPhoneCfg.CODEC_WB,(short)0);
		// G729 gets priority 120 for narrow and wide band while every other listed codec gets 0.
		abtoConfig.setCodecPriority(Codec.G729,AbtoPhoneCfg.CODEC_NB,(short)120);
		abtoConfig.setCodecPriority(Codec.G729,AbtoPhoneCfg.CODEC_WB,(short)120);										
				
		abtoConfig.SaveToDb();				
		
		//Read back the configured priorities
		abtoConfig.getCodecPriority(Codec.G729,AbtoPhoneCfg.CODEC_WB,(short)0);
		abtoConfig.getCodecPriority(Codec.G729,AbtoPhoneCfg.CODEC_NB,(short)0);		
		
	}
		
	/**
	 * True when any running process with this app's uid has foreground importance.
	 */
	private boolean isAppForeground() {	    
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();	
	    Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();	    	   
	    while(i.hasNext()){
	        ActivityManager.RunningAppProcessInfo info = i.next();            
	        if(info.uid == this.getApplicationInfo().uid && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
	        	return(true);	               
	    }
	    return (false);
	}
	
	/**
	 * Copies localized resources into static Constants fields; onCreate runs it before labels,
	 * dialogs and RegisterDialog read those fields.
	 */
	public void loadLocaleStrings(){				
		
		Constants.APP_NAME = getString(R.string.app_name);
		Constants.CALLING_STATE = getString(R.string.calling_state);
		Constants.NO_INTERNET_CONN_MSG = getString(R.string.no_internet_connection);
		Constants.CALL_DROPPED_STATE = getString(R.string.call_dropped_state);
		Constants.CALL_DROP_REQUEST_STATE = getString(R.string.call_drop_request_state);
		Constants.CALL_RETRY_STATE = getString(R.string.call_retry_state);
		Constants.CALL_CONNECTED_STATE = getString(R.string.call_connected_state);
		Constants.INIT_STATE = getString(R.string.init_state);
		Constants.ATTEMPT_REGISTER_STATE = getString(R.string.attempt_register_state);
		Constants.ATTEMPT_REGISTER_FAILED_STATE = getString(R.string.attempt_register_failed);
		Constants.IDLE_STATE = getString(R.string.idle_state);					
		Constants.UNKNOWN_MSG = getString(R.string.unknown_msg);
		Constants.UNKNOWN_NO = getString(R.string.unknown_no);
		
		Constants.REGISTER_MSG = getString(R.string.register_msg);
		Constants.UNREGISTER_MSG = getString(R.string.unregister_msg);
		Constants.UPDATE_MSG = getString(R.string.update_msg);
		Constants.CANCEL_MSG = getString(R.string.cancel_msg);
		Constants.YES_MSG = getString(R.string.yes_msg);
		Constants.NO_MSG = getString(R.string.no_msg);
		Constants.CALL_MSG = getString(R.string.call_msg);
		Constants.REQUEST_TIMEOUT = getString(R.string.request_timeout);
		
		Constants.LOGIN_STR = getString(R.string.login_str);
		Constants.PASS_STR = getString(R.string.pass_str);
		Constants.DOMAIN_STR = getString(R.string.domain_str);
		Constants.PORT_STR = getString(R.string.port_str);
		Constants.REGISTRATION_DETAILS_STR = getString(R.string.registration_details_str);
		Constants.PORT_DETAILS_STR = getString(R.string.port_details_str);
		Constants.SEARCH_NAMES = getString(R.string.search_names_str);
		Constants.ENTER_NUMBER = getString(R.string.enter_number_str);		
		Constants.ADDRESS_BOOK_EMPTY = getString(R.string.address_book_empty_str);
		Constants.CALL_LOGS_LIST_EMPTY = getString(R.string.call_logs_list_empty_str);
		Constants.BAL_STR = getString(R.string.bal_str);				
		Constants.ACCNT_BAL_REQ = getString(R.string.accnt_bal_req);		
		Constants.INVALID_LOGIN_CREDENTIALS = getString(R.string.invalid_login_credentials);
		Constants.REMEMBER_ME = getString(R.string.remember_me);
		Constants.LOGOUT_STR = getString(R.string.logout_str);
		Constants.MY_ACCNT = getString(R.string.my_accnt_str);
		Constants.CONTACTS_STR = getString(R.string.contacts_str);
		Constants.CALL_LOGS_STR = getString(R.string.call_logs_str);
		Constants.PLZ_LOGIN_STR = getString(R.string.plz_login_str);
		Constants.CLOSE_APP_STR = getString(R.string.close_app_str);				
		Constants.MINS_STR = getString(R.string.mins_str);
		Constants.SECS_STR = getString(R.string.secs_str);
		Constants.UNREGISTERING = getString(R.string.unregistering_str);
		Constants.NOT_LOGGED_IN = getString(R.string.not_logged_in_str);
		Constants.ADD_TO_PHONE_CONTACTS = getString(R.string.add_to_phone_contacts);
		
		Constants.CALL_LOGS_NAME = getString(R.string.calllogs_name);
		Constants.CALL_LOGS_NUMBER = getString(R.string.calllogs_number);
		
		Constants.NOTIFICATION_RINGING = getString(R.string.notification_ringing);
		Constants.NOTIFICATION_CALLING = getString(R.string.notification_calling);		
		
		Constants.STATUS = getString(R.string.status);
	}
	
	/**
	 * Saves the port to the engine config and preferences; online, it re-initializes the engine
	 * only when registered and no registration is in progress, and marks one as in progress.
	 */
	public void setPortAndInitializeABTO(int portNo){
		
		AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(getApplicationContext());
		
		abtoConfig.setSipPort(portNo);
		abtoConfig.SaveToDb();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sip_port", Integer.toString(abtoConfig.getSipPort()));
        editor.commit();
		
		if (!isConnectingToInternet(getApplicationContext())){			
			Toast.makeText(this, Constants.NO_INTERNET_CONN_MSG, 1000).show();
		} else{
			// An unregistered session just keeps the saved port for the next initialize.
			if(!registered || registrationInProgress)
				return;
			
			registrationInProgress = true;			
			
			try {
				UnBlockUserInteraction(false);
				abtoPhone.initialize();
			} catch (Exception e){				
			}
		}
	}
	
	/**
	 * Saves the port like setPortAndInitializeABTO without re-initializing, and also updates
	 * Constants.PORT.
	 */
	public void setNewPort(int portNo){
				
		AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(getApplicationContext());
		abtoConfig.setSipPort(portNo);
		abtoConfig.SaveToDb();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sip_port", Integer.toString(abtoConfig.getSipPort()));
		editor.commit();	
		// Keeps the in-memory default equal to the saved port.
		Constants.PORT = portNo;
	}
	
	public String myCurrentLanguageIs(){
		
		String strCurrentLang = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
		return strCurrentLang;
	}
	
	/**
	 * Kills this process at once.
	 */
	public void iAmSuiciding(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// Schedules a relaunch of the app one second from now, then kills the process
	public static void doRestart(Context c) {		
	    try {		        
	        if (c != null) {		            
	            PackageManager pm = c.getPackageManager();		            
	            if (pm != null) {		                
	                Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
	                		                
	                if (mStartActivity != null) {		                    
	                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		                    
	                    int mPendingIntentId = 110044;
	                    // FLAG_CANCEL_CURRENT replaces any pending restart intent with the same
	                    // request code.
	                    PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);		                    
	                    AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);		                    
	                    // RTC fires at the given wall-clock time without waking the device.
	                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);		                    
	                    android.os.Process.killProcess(android.os.Process.myPid());		                    
	                } else {	        	    	        
	        	    	Log.i("DBG_MSG", "Was not able to restart application, mStartActivity null");	
	                }
	            } else {	        	    	        
        	    	Log.i("DBG_MSG", "Was not able to restart application, PM null");
	            }
	        } else {        	    	        
        	    Log.i("DBG_MSG", "Was not able to restart application, Context null");
	        }
	    } catch (Exception ex) {	        
	    	Log.i("DBG_MSG", "Was not able to restart application");	        
	    }
	}

	/**
	 * Splits seconds into hours, minutes and seconds: mode 1 gives 'M mins S secs' and drops the
	 * hours, any other mode gives 'HH:MM:SS ' with a trailing space, e.g. 3725 seconds gives '2
	 * mins 5 secs' or '01:02:05 '.
	 */
	public String getCallDuration(int seconds, int mode){
		
		int hour = 0, min = 0, sec = 0;		
		
		if(seconds > 59){
			min = seconds/60;
			sec = seconds % 60;
		}else{
			sec = seconds;
		}		
		
		// Only more than 59 minutes adds hours; the seconds are already below 60, so the inner
		// step leaves them as they are.
		if(min > 59){
			hour = min/60;
			min = min % 60;
			seconds = sec;
			if(seconds > 59){
				min = seconds/60;
				sec = seconds % 60;
			}else{
				sec = seconds;
			}						
		}
		
		String strDurationBit;
		
		// Mode 1 is used for the call log, mode 0 for the live status.
		if(mode == 1)
			strDurationBit = String.format("%d " + Constants.MINS_STR + " %d " + Constants.SECS_STR, min, sec);
		else
			strDurationBit = String.format("%s:%s:%s ", formatToDecimalPlaces(hour, (short)2), 
					formatToDecimalPlaces(min, (short)2), formatToDecimalPlaces(sec, (short)2));
		
		return strDurationBit;
	}
	
	/**
	 * Today's date as yyyy-MM-dd in the default time zone.
	 */
	public String getDate(){
	       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	       String date = sdf.format(new Date());	
	       return date.split(" ")[0];
	}
	
	/**
	 * The current time as HH:mm:ss.
	 */
	public String getTime(){
	      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	      String date = sdf.format(new Date());				
	      return date.split(" ")[1];
	}	

	/**
	 * Builds 'mode,name,number,date,time,duration' and appends it to the list for that mode,
	 * dropping the oldest entry when the list is full; this.list is emptied afterwards.
	 */
	public void addCallLogs(String strCallLogMode, int durationInSecs) {
		String strDate = getDate();
		String strTime = getTime();

		String strPersonName = this.currPersonToCall.trim();
		// A call that came in is logged under its caller; the lookup keeps the dial pad's number.
		if (strCallLogMode.equals(Constants.IN_CALL)) {
			// getContactNameForThisNumber overwrites currNoToCall, so it is saved before and
			// restored after the lookup.
			String strNoToCall = currNoToCall;
			strPersonName = getContactNameForThisNumber(incomingNo).trim();
			currNoToCall = strNoToCall;
		}

		if (strPersonName.length() == 0)
			strPersonName = Constants.UNKNOWN_MSG;

		String strPhoneNo;
		// After a rebuild during a call the field may hold something else, so the saved number is
		// used and the flag cleared.
		if (bAppBroughtToForegroundDuringACall) {
			strPhoneNo = safeSipNumber(this.currNoToCall);
			bAppBroughtToForegroundDuringACall = false;
		} else {
			strPhoneNo = safeSipNumber(callUri.getText().toString().trim());
		}
		// Incoming calls always log incomingNo, replacing the number picked above.
		if (strCallLogMode.equals(Constants.IN_CALL))
			strPhoneNo = incomingNo;

		if (strPhoneNo.length() == 0)
			strPhoneNo = Constants.UNKNOWN_NO;

		if (!strCallLogMode.equals(Constants.ALL_CALL)) {
			String strNewCallLog;
			if (strCallLogMode.equals(Constants.IN_CALL))
				strNewCallLog = strCallLogMode + "," + strPersonName + "," + strPhoneNo + ","
						+ strDate + "," + strTime + "," + getCallDuration(durationInSecs, 1);
			else
				strNewCallLog = strCallLogMode + "," + strPersonName + "," + strPhoneNo + ","
						+ strDate + "," + strTime + "," + getCallDuration(durationInSecs, 1);

			ArrayList<String> existingLogs = readList(getApplicationContext(), strCallLogMode);

			// When the log is full, drop the oldest entry and rewrite the rest
			if (list.size() >= Constants.MAX_CALL_LOGS) {

				// Full list: all keys are cleared, the oldest entry dropped and the rest rewritten
				// in order, then the new one appended, e.g. with a cap of 30 entries 1 to 29
				// become 0 to 28 and the new one becomes 29.
				clearSPList(getApplicationContext(), strCallLogMode, -1);
				list.remove(0);

				for (int m = 0; m < list.size(); m++) {

					String strOldCallLogs = strCallLogMode;

					strOldCallLogs = strOldCallLogs + "," + list.get(m).getName() + ","
							+ list.get(m).getPhoneNo() + "," + list.get(m).getDate() + ","
							+ list.get(m).getTime() + "," + list.get(m).getDuration();

					writeList(getApplicationContext(), strCallLogMode, strOldCallLogs);
				}

				writeList(getApplicationContext(), strCallLogMode, strNewCallLog);
			} else {
				writeList(getApplicationContext(), strCallLogMode, strNewCallLog);				
			}

			existingLogs.clear();
			existingLogs = readList(getApplicationContext(), strCallLogMode);
			existingLogs.clear();
		}		
		
		// Leaves this.list empty, so getLastDialledNo and the next lookup read fresh data.
		if (list.size() > 0)
			list.clear();		
	}
	
	//To unregister from server
	public void silentlyUnregister() {
		if (registered && isConnectingToInternet(getApplicationContext()) && !isCaling && !isRinging && !registrationInProgress) {
			try {
				abtoPhone.unregister();
			} catch (RemoteException e) {							
			}
		}
		if (userInfoDialog != null && userInfoDialog.isShowing())
			userInfoDialog.dismiss();		
	}		


	/**
	 * Repeats a runnable on a Handler: each tick posts the runnable and, unless one-shot,
	 * schedules itself again after intervalMs; only the enabled flag guards restarts.
	 */
	public class UITimer {	
	    private Handler 		handler;  
	    private Runnable 		runMethod;
	    private int             intervalMs;
	    private boolean 		enabled=false;
	    private boolean 		oneTime=false;       
	     
	    /**
	     * Reads intervalMs each time it reschedules, so setInterval takes effect without a
	     * restart.
	     */
	    private Runnable timer_tick = new Runnable(){
			public void run() {
				// A tick that runs after stop() sees enabled false and does nothing.
				if(enabled){					
					handler.post(runMethod);
					if(oneTime)
						enabled=false;
					else
						handler.postDelayed(timer_tick, intervalMs);
				}					
			}
		};
	    
	    public UITimer(Handler _h,Runnable _r,int _i) {
	    	this.handler    = _h;
	    	this.runMethod  = _r;
	        this.intervalMs = _i;
	    }
	    
	    public UITimer(Handler _h,Runnable _r,int _i, boolean _oneTime) {
	    	this(_h,_r,_i);
	    	this.oneTime = _oneTime;	    	
	    }
	    
	    /**
	     * Sets the values only; a running timer is neither stopped nor restarted.
	     */
	    public void setInterval(int _interval, boolean _onetime) {
			this.intervalMs = _interval;
			this.oneTime = _onetime;
		}

	    public void start() {
	    	if(!enabled){
	    		// Intervals below 1 ms are refused with a log entry and the timer stays disabled.
	    		if(intervalMs<1)
	    			Log.e("timer start", "Invalid interval:" + intervalMs);
	    		else{
	    			enabled=true;
	    			handler.postDelayed(timer_tick, intervalMs);
	    		}
	    	}
	    }
	    
	    public void stop() {
	        if (enabled) {
	            enabled = false;
	            // Removes a posted but not yet run action as well as the next tick.
	            handler.removeCallbacks(runMethod);
	            handler.removeCallbacks(timer_tick);
	        }	        
	    }

		public boolean isEnabled() {
	        return enabled;
	    }
	}
	/**
	 * Runs on the timer's handler, created on the main thread, so runOnUiThread in modes 1 to 4
	 * executes at once; fields here are shared with the activity's code, which sets mode, secsCntr
	 * and limitX.
	 */
	public class MyRunnable implements Runnable {
		private short 	mode = 0;
		private int		secsCntr = 0;
		/**
		 * Overflow in pixels set by autoScrollTextIfRequired; mode 3 scrolls the name field until
		 * it reaches this value.
		 */
		private int		limitX = 0;
		private boolean doTaskOnFirstPass=false;
		
		/**
		 * Starts true; setting it false makes the next mode 1 tick enlarge the status font by 20%,
		 * once.
		 */
		private boolean bChangedDialerTextSize = true;		
		//Engage one of the methods... 0:Restart,1:call duration,2:call disconnected,3:scroll text left<->right,4:Unregistered
		public void setData(Object owner, short _mode) {
			// Changing mode always clears doTaskOnFirstPass, so setDoTaskOnFirstPass must come
			// after setData.
			this.mode = _mode;
			doTaskOnFirstPass = false;			
		}
		public void setDoTaskOnFirstPass(boolean _do) {
			doTaskOnFirstPass = _do;
		}
		public void	setSecs(int _secs) {
			this.secsCntr=_secs;
		}
		/**
		 * Read by OnCallDisconnectedEvent as the call duration for the log.
		 */
		public int getElapsedSecs() {
			return secsCntr;
		}
		/**
		 * Starts a fresh MainActivity that does not appear in recents.
		 */
		public void relaunchActivity() {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(i);
		}

		public void run() {
	        // Mode 0: stops the timer, starts a new instance, waits 1 second and kills this
	        // process.
	        if(mode==0) {
	        	if(timer!=null)
	        		timer.stop();   
	        	try {
	        		relaunchActivity();
	        		Thread.sleep(1000);
	        	} catch(InterruptedException ex) {}
	        	android.os.Process.killProcess(android.os.Process.myPid());		
	        }
	        else if(mode==1){
	        	runOnUiThread(new Runnable() {
					public void run() {	
						// Set only by onResume, so a rebuilt call screen enables its keys and
						// counts from the saved start.
						if(doTaskOnFirstPass){
							BlockUIOnCall(false);	
							doTaskOnFirstPass=false;
							// e.g. stTime 90 seconds ago sets the counter to 90, and the increment
							// below shows 91.
							setSecs((int)((System.currentTimeMillis()-stTime)/1000));		
						}						
						if(!bChangedDialerTextSize) {
							bChangedDialerTextSize=true;
							// e.g. a status size of 16 becomes 19.2 dip.
							float font_size = dialer_status_text_size + (dialer_status_text_size * (20f)/100);
							EditText dialer_status = (EditText)findViewById(R.id.dialer_status);
							dialer_status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
						}
						// The counter advances before display, so the first tick of a new call
						// shows '00:00:01 '.
						secsCntr++;
						((EditText)findViewById(R.id.dialer_status)).setText(getCallDuration(secsCntr,0));
					}
				});
	        }
	        else if(mode==2){
	        	// Mode 2, hangup wait expired: the call is treated as disconnected, the activity
	        	// relaunched, then after 1 second a restart is scheduled and the process killed.
	        	runOnUiThread(new Runnable() {
					public void run() {	
						if(timer!=null){
				        	timer.stop();
				        	mode=0;
				        	try {
								OnCallDisconnectedEvent(activeRemoteContact,(int)accountId);					
								relaunchActivity();
					        	Thread.sleep(1000);
								doRestart(MainActivity.this.getApplicationContext());
							} catch (Exception e) {e.printStackTrace();}						
						}						
					}
				});	        	      	
	        }
	        else if(mode==3){
	        	runOnUiThread(new Runnable() {
	        		// currX and cntr belong to this posted runnable, so each tick reads the
	        		// current scroll again; it moves 3 px per tick and pauses 1 second at the
	        		// start of each pass.
	        		int currX = 0,cntr=3;
					public void run() {	
						try {
							if(limitX > 0) {
								currX = ((EditText)findViewById(R.id.contact_name)).getScrollX();
								if(currX<limitX)
									currX+=cntr;
								else {
									currX=0;
									Thread.sleep(1000);				
								}
								((EditText)findViewById(R.id.contact_name)).scrollTo(currX,((EditText)findViewById(R.id.contact_name)).getScrollY());
								// e.g. limitX 10: scroll goes 0, 3, 6, 9, 12, then at or past 10
								// it returns to 0.
								if(currX<=cntr)
									Thread.sleep(1000);				
							}
							else
								if(timer!=null){
									// A zero limit stops the timer and sets mode 0 without
									// restarting it.
									timer.stop();
					        		mode=0;
								}
						} catch(Exception e) {e.printStackTrace();}				
					}
				});	        	
	        }
	        else if(mode==4)
	        	runOnUiThread(new Runnable() {
					// Mode 4 finishes the unregistration when the engine callback did not arrive
					// in time.
					public void run() {	
						InitiateOnUnregistered();	        		        		
					}
				});
		}
	}

	
/******************************************************************************************************************************************/
/****************************************** R E G I S T E R    D I A L O G **************************************************************/
/******************************************************************************************************************************************/
	
	private class RegisterDialog extends Dialog {
        /**
         * getRandomValue draws from 0 to NUMBER_OF_VALUES - 1 and adds 1000, giving ports from
         * 1000 to 9999.
         */
        public static final int	NUMBER_OF_VALUES = 9000;
        private int 			randomValue;
        public String			strCalledFrom = "";
		/**
		 * Starts true, is reloaded from preferences and decides whether reopening the dialog
		 * prefills user and pass.
		 */
		private boolean 		bRemember = true;
		private Random 			rndGenerator = new Random();

		/**
		 * Full-screen dialog on the splash layout; its labels come from Constants, so
		 * loadLocaleStrings must run before it is built.
		 */
		public RegisterDialog(Context context) {
			super(context,android.R.style.Theme_Black_NoTitleBar);
	    	setContentView(R.layout.activity_splash);    	
	    	
	    	final Button update = (Button) findViewById(R.id.update_button);
			final Button register = (Button) findViewById(R.id.register_button);
			update.setText(Constants.UPDATE_MSG);
			register.setText(Constants.REGISTER_MSG);
			
			final CheckBox chkRememberMe = (CheckBox)findViewById(R.id.chk_remember_me);
			if(chkRememberMe!=null)
				chkRememberMe.setText( Constants.REMEMBER_ME );
			
			final EditText user = (EditText) findViewById(R.id.login);
			final EditText pass = (EditText) findViewById(R.id.password);
			final EditText domain = (EditText) findViewById(R.id.domain);
			final EditText port = (EditText) findViewById(R.id.port);
			
			user.setHint( Constants.LOGIN_STR );
			pass.setHint( Constants.PASS_STR );
			domain.setHint( Constants.DOMAIN_STR );
			port.setHint( Constants.PORT_STR );			
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			// Unchecking blanks the username of the stored engine account, saves the flag and
			// clears the fields; checking only sets the flag.
			chkRememberMe.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					bRemember = ((CheckBox)v).isChecked();					
					if(!bRemember){
						AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(getApplicationContext());
			    		abtoConfig.LoadFromDb();
						SipProfile sp = abtoConfig.getAccount(accountId);
						if(sp!=null){
							if(!bRemember){
					    		sp.username = "";
								abtoConfig.updateAccount(sp);
								writeUserCredentials(MainActivity.this.user, MainActivity.this.pass, MainActivity.this.domain, bRemember, bAutoLogin, bLoggedOut );
								setLoginCredentials("","",Constants.DOMAIN_URL_STR);
							}
						}
					}
				}
			});
			
			register.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					// All three fields are required; the account is added and registered,
					// credentials saved, the waiting dialog shown and this dialog closed as a
					// programmatic dismissal.
					if(domain.getText().length() > 0 && user.getText().length() > 0 && pass.getText().length() > 0){
						if(!isConnectingToInternet(getApplicationContext())){
							Toast.makeText(MainActivity.this, Constants.NO_INTERNET_CONN_MSG, 1000).show();
						}
						else {
							accountId = abtoPhone.getConfig().addAccount(domain.getText().toString(),user.getText().toString(), pass.getText().toString(), null, user.getText().toString(), 300, true);
							MainActivity.this.domain = domain.getText().toString();
							MainActivity.this.user = user.getText().toString();
							MainActivity.this.pass = pass.getText().toString();
							try {
								writeUserCredentials(MainActivity.this.user, MainActivity.this.pass, MainActivity.this.domain, bRemember, bAutoLogin, bLoggedOut );	
								findViewById(android.R.id.content).setKeepScreenOn(true);
								registrationInProgress = true;
								UnBlockUserInteraction(false);
								abtoPhone.register();
								canRequestAccntBalance = true;
							} catch (RemoteException e) {e.printStackTrace();}
							if(null!=registrationWaiting)
								registrationWaiting.show();
							// Marks the dismissal as programmatic so the dismiss listener shows
							// the registering status.
							bDismissedThroughButtonClick=true;			    	
							dismiss();
						}
					}
					else {
						Toast.makeText(MainActivity.this, Constants.REGISTRATION_DETAILS_STR,Toast.LENGTH_SHORT).show();
					}
				}
			});
			update.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					// An empty port field shows the port hint toast instead.
					if(port.getText().length() > 0){
						Constants.PORT = Integer.parseInt(port.getText().toString()); 
						setPort(Constants.PORT);
						setRegisterControls();
						if(!bLoggedOut)
							dismiss();
						else {
							((EditText)findViewById(R.id.port)).setVisibility(View.GONE);
							((Button)findViewById(R.id.update_button)).setVisibility(View.GONE);
							((EditText)findViewById(R.id.login)).setVisibility(View.VISIBLE);
							((EditText)findViewById(R.id.password)).setVisibility(View.VISIBLE);
							((Button)findViewById(R.id.register_button)).setVisibility(View.VISIBLE);
							((CheckBox)findViewById(R.id.chk_remember_me)).setVisibility(View.VISIBLE);
						}
					}
					else {
						Toast.makeText(MainActivity.this, Constants.PORT_DETAILS_STR,Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		/**
		 * Returns a new random port on each call and keeps it in randomValue.
		 */
		public int getRandomValue() {
			randomValue = rndGenerator.nextInt(NUMBER_OF_VALUES);
			randomValue += 1000;
			return randomValue;
		}
		/**
		 * Saves the port; online, it re-initializes only a registered session with no registration
		 * in progress.
		 */
		public void setPort(int portNo) {
	    	AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(getApplicationContext());
			abtoConfig.setSipPort(portNo);
			abtoConfig.SaveToDb();	    							
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putString("sip_port", Integer.toString(abtoConfig.getSipPort()));
	    	editor.commit();	    					    							
			if(!isConnectingToInternet(getApplicationContext())){
				Toast.makeText(MainActivity.this, Constants.NO_INTERNET_CONN_MSG, 1000).show();
			}
			else {													
				if(registered && !registrationInProgress){
					registrationInProgress=true;
					try {
						UnBlockUserInteraction(false);
						abtoPhone.initialize();
					} catch (Exception e) {}
				}
			}
		}	
		/**
		 * Null arguments leave a field unchanged; each cursor goes to its text's end, and the
		 * status line shows statusString, e.g. the invalid-credentials text after a 403.
		 */
		public void setLoginCredentials(String _user, String _pass, String _url) {
			final EditText user = (EditText) findViewById(R.id.login);
			final EditText pass = (EditText) findViewById(R.id.password);
			final EditText domain = (EditText) findViewById(R.id.domain);
			if(_user!=null) {
				user.setText(_user);
				user.setSelection(_user.length());
			}
			if(_pass!=null) {
				pass.setText(_pass);
				pass.setSelection(_pass.length());
			}
			if(_url!=null) {
				domain.setText(_url);
				domain.setSelection(_url.length());
			}
			// statusString is read at each call, so it must be set before the dialog is filled.
			TextView statusButton = (TextView)findViewById(R.id.statusView);
			statusButton.setText( statusString );
			user.setFocusable(true);
		}
		/**
		 * Switches the dialog from the port view back to the login view.
		 */
		public void setRegisterControls() {
			final Button update = (Button) findViewById(R.id.update_button);
			final Button register = (Button) findViewById(R.id.register_button);
			register.setText(Constants.REGISTER_MSG);
			final CheckBox chkRememberMe = (CheckBox)findViewById(R.id.chk_remember_me);
			final EditText user = (EditText) findViewById(R.id.login);
			final EditText pass = (EditText) findViewById(R.id.password);
			final EditText port = (EditText) findViewById(R.id.port);
			port.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			user.setVisibility(View.VISIBLE);
			pass.setVisibility(View.VISIBLE);
			register.setVisibility(View.VISIBLE);
			chkRememberMe.setVisibility(View.VISIBLE);
		}
	}	
}
