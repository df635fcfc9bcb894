package com.bralalio.stringvoip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.util.DisplayMetrics;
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
import java.util.ArrayList;
import java.util.Locale;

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

// Main dialer activity: field state, the onCreate setup with its layout sizing,
// and the listeners for the dialer buttons, call controls, registration and SIP events.
public class MainActivity extends Activity implements SensorEventListener
{
	private EditText callUri; 
	private boolean isCaling = false;
	private boolean isRinging = false;
	private String activeRemoteContact; 
	private String user; 
	private String domain; 
	private String pass; 
	private Button mainButton;
	private boolean registered=false;
	public long accountId; 	
	private AbtoPhone abtoPhone;
	private ProgressDialog registrationWaiting;
	private AlertDialog inCallDialog; 
	
	private boolean canRequestAccntBalance = true;
	/**
	 * True only for closes done by code. The show listener resets it on every showing.
	 */
	private boolean bDismissedThroughButtonClick = false;
	
	public String currPersonToCall = "";
	public String currNoToCall = "";
	
	public String statusString = "";
	
	/**
	 * Mode 0 is the 15-second startup run and mode 1 the one-second call run. Mode 2 stops are
	 * handled in the failure and connect paths.
	 */
	UITimer timer = null;
	public MyRunnable runMethod = new MyRunnable();
	
	public RegisterDialog regDialog = null;
	
	private boolean hasChild = false;
	
	private boolean bAutoLogin = false;  
	private boolean bLoggedOut = false;
	
	private boolean bCloseApp = false;
	
	private long stTime = 0;
	
	private float currVolume = 2.0f;
		    
	/**
	 * 0 means not yet measured. It is taken at the first key press after layout.
	 */
	private float contact_name_EditText_Width = 0.0f;
	
	/**
	 * Replaced by the height band in onCreate. Empty-field and hint sizes use 70% of it.
	 */
	private float currTextSize_callUri = 25.0f; 
	
	private float dialPadTextSize = 35.0f;
	
	
	AudioManager audioManager = null;
	private LinearLayout allVideoLayout;
	private LinearLayout outParrent;
	private LinearLayout inParrent;
	
	private SensorManager mSensorManager;
	private Sensor mSensor = null;
	
	/**
	 * Insert and delete position in callUri. It must stay between 0 and the text length.
	 */
	private int offsetPos = 0;
	
	private float dialer_status_text_size = 0.0f;
	
	private boolean hasInitialised = false;
	
	/**
	 * Shared by all instances. It plays on the DTMF stream at volume 50 on ToneGenerator's 0–100
	 * scale.
	 */
	static final ToneGenerator dtmfGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
	
	private boolean registrationInProgress = false;
	
	ProgressDialog dialog = null;
	
    /**
     * Runs the balance request off the UI thread. uiHandler always gets exactly one message per
     * run: the balance string, or Constants.REQUEST_TIMEOUT on any exception.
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
    
    public Dialog userInfoDialog = null;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	        // setContentView must come first: every findViewById below, including the lookup of
	        // android.R.id.content, depends on the inflated layout.
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.activity_main);
	        
	        // permitAll turns off every StrictMode thread check for the UI thread. Network or disk
	        // work reached from these listeners therefore does not throw
	        // NetworkOnMainThreadException.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy); 
	        
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.cancelAll(); 
	        
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		    
			// The screen stays on during initialisation and registration. Success or failure turns
			// this off.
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
	    	  
	    	  
	          abtoPhone.setVideoWindows(outParrent, inParrent); 
	    	
	        // Input stays blocked until onRegistered unblocks it.
	        UnBlockUserInteraction(false);
	         
	        abtoPhone.setNetworkEventListener(new OnNetworkEventListener()
		    {
				@Override
				public void onNetworkStateChanged(boolean isConnected, String info) 
				{
					// A lost network ends the call only while registered and calling or ringing.
					// Idle drops are left to the registration listener.
					if(registered && !isConnected && (isCaling || isRinging))
					{
						InitiateHangUpCall();
					}
					
				}
		    });
	        
	        OnInitializeListener onInitListener = new OnInitializeListener() 
	        {
				@Override
				public void onInitializeState(InitializeState state, String message) 
				{
					switch (state) 
					{
						case START: 
									// START closes the app only when the phone is already active
									// and online but the activity is not in the foreground.
									if(abtoPhone != null && abtoPhone.isActive() && isConnectingToInternet(getApplicationContext()))
									{
										if(!isAppForeground())
										{
											if(timer != null)
											{
												if(runMethod.mode == 0)
													timer.stop();
											}
							     			
											// The mode-0 timer is stopped before finish() so it
											// does not fire into a finishing activity. The process
											// is then killed after a two-second pause.
											finish();
											
											try 
											{
												Thread.sleep(2000);
											} 
											catch (InterruptedException e) {}
											
											android.os.Process.killProcess(android.os.Process.myPid());
						     			}
									}	
									break;
						case SUCCESS: 
									// Initialisation success re-arms the single balance request
									// and drops keep-screen-on until a registration attempt turns
									// it back on.
									hasInitialised = true;
									/*Allow the account balance request again*/
									canRequestAccntBalance = true;
					     			bCloseApp = false;
					     			findViewById(android.R.id.content).setKeepScreenOn(false);
									
						     			if(isAppForeground())
							     		{
									     	Button mainBut = (Button) findViewById(R.id.main_button);
									     	mainBut.setBackgroundResource(R.drawable.call);
									     	mainBut.setText(""); 
									     	
						     					try 
						     					{
													setDesiredSettings();
													
													abtoPhone.setSpeakerLevel(2.0f);
										    		abtoPhone.setMicrophoneLevel(1.0f);
									    			
								    				if(isConnectingToInternet(getApplicationContext()) && regDialog.bRemember && (regDialog != null) && regDialog.isShowing())
								    				{
												    	    // This flag must be set before dismiss() so that the
												    	    // dismiss listener treats the close as code-driven
												    	    // and does not reset the login controls.
												    	    bDismissedThroughButtonClick = true;
												    	    regDialog.dismiss();
						    			    			}
									    			
									    			((Button)findViewById(R.id.spk)).setEnabled(false);
									    			// The stored credentials fill user, pass and domain
									    			// before addAccount below reads them.
									    			applyUserCredentialsToSession(readUserCredentials());
									    			 // After an explicit logout no account is added. The
									    			 // login dialog is shown instead.
									    			 if(!bLoggedOut)
				 								     {			    			 
									    				findViewById(android.R.id.content).setKeepScreenOn(true);
							    				        
									    				((EditText)findViewById(R.id.dialer_status)).setText(Constants.ATTEMPT_REGISTER_STATE);
									    				
									    				// registrationInProgress is cleared again by
									    				// onRegistered and onRegistrationFailed.
									    				registrationInProgress = true;
									    				accountId = (int) abtoPhone.getConfig().addAccount(domain.toString(), user.toString(), pass.toString(),null, user.toString(), 300, true);
														abtoPhone.register();
				 								    }
				 								     else
				 								     {
				 					    				 ((EditText)findViewById(R.id.dialer_status)).setText(Constants.PLZ_LOGIN_STR);
				 					    				 
				 								    	 showRegDialog();
				 								     }
				 								     
							 						UnBlockUserInteraction(false);
												} 
												catch (RemoteException e) 
												{
												}
						     				}
							     			
							     			// The startup timer created in onCreate runs in mode
							     			// 0. It is stopped here only if it is still in that
							     			// mode, so a call timer is left running.
							     			if(timer != null)
											{
												if(runMethod.mode == 0)
													timer.stop();
											}
							     			
							     			if(dialog != null)
						    				{
						    					if(dialog.isShowing())
						    						dialog.dismiss();
						    				}
											break;
										
						case FAIL: 
									 		// On failure the progress dialog is closed and the
									 		// phone's message is shown as is.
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
			Constants.heightPixels = getScreenInfo();
			Constants.widthPixels = getScreenWidth();
			
			  LinearLayout contact_name_dialer_statusLinearLayout = (LinearLayout)findViewById(R.id.contact_name_dialer_status_ll);
		   	  LinearLayout.LayoutParams lParams = (android.widget.LinearLayout.LayoutParams) contact_name_dialer_statusLinearLayout
				.getLayoutParams();
		   	  
		   	  
		   	TableLayout tableLayout1 = (TableLayout) findViewById(R.id.tl1);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tableLayout1
					.getLayoutParams();
			
			// These percentages are read again after the height bands below, so later branches may
			// override them. percentageWidth changed in a band affects only the views sized after
			// the bands, not the three buttons above.
			float percentageHeight, percentageWidth, percentageHeightCallButton;
			
			percentageHeightCallButton = 1.5f; 
			percentageHeight = 2.81f;
			percentageWidth = 25.0f;
			
			ViewGroup.LayoutParams lp;
			
			/*Spk Button*/
			
			lp = findViewById(R.id.spk).getLayoutParams();
			// Margins are a share of screen height and widths a share of screen width. At 1920 px
			// high and 1080 px wide, 2.81% gives 53 px above and below, and 25% gives a 270 px
			// wide button. The instanceof check skips views whose parent supplies plain
			// LayoutParams.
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
			// The call button uses the smaller 1.5% margin: 28 px on a 1920 px screen.
			if (lp instanceof ViewGroup.MarginLayoutParams) 
			{
				((ViewGroup.MarginLayoutParams) lp).topMargin = (int)(Constants.heightPixels*percentageHeightCallButton/100.0f);
				((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int)(Constants.heightPixels*percentageHeightCallButton/100.0f);
				
				//Set width
				((ViewGroup.MarginLayoutParams) lp).width = (int)(Constants.widthPixels*percentageWidth/100.0f);
			}
			
			// The dial pad text starts at 35 and is scaled per band. The buttons only receive it
			// at the end of onCreate.
			float dialPadTextFontSize = dialPadTextSize;
			// Tablets keep up to 30 call logs and use their own sizing. The height bands and the
			// language overrides further down apply only to phones.
			if (isTablet(getApplicationContext())) 
			{
				Constants.MAX_CALL_LOGS = 30;
				
				// Tablets between 1025 and 1232 px high get number text 50 and dial pad text 70.
				// Other tablets get 35 and 42. The three labels and the status text take half the
				// number size: 25 or 17.5.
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
		    	txtView.setTextSize(currTextSize_callUri/2.0f);
		    	TextView txtView1 = (TextView)findViewById(R.id.my_accnt_txtView);
		    	txtView1.setTextSize(currTextSize_callUri/2.0f);
		    	TextView txtView2 = (TextView)findViewById(R.id.call_logs_txtView);
		    	txtView2.setTextSize(currTextSize_callUri/2.0f);
				
					lParams.weight = 23.0f;
					contact_name_dialer_statusLinearLayout.setLayoutParams(lParams);
					// The table's weight grows with screen height: 1200 px gives
					// (int)(9.25*1200/100) = 111 against 23 for the name and status area.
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
				// Each bottom label first gets 24.2% of the width, 261 px at 1080 px wide. The
				// shared percentageWidth pass at the end then overrides it.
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
		    	
				// 45% is the default share used by the 800–854 band, the 400–800 band and the
				// final branch. The higher bands replace it.
				float percentFor_dialer_status_fontSize = 45.0f;
				
				// Bands are tested from large to small and do not overlap: (1920,2560],
				// (1280,1920], (854,1280], (800,854] and (400,800]. Heights of 400 or below, and
				// above 2560, take the final else branch.
				if(Constants.heightPixels > 1920 && Constants.heightPixels <= 2560)
		    	{
					// lParams is the view's own params object. Its 18/82 weight split therefore
					// takes effect at the first layout even though only the table's params are set
					// back.
					lParams.weight = 18.0f;
					params.weight = 82.0f;
					tableLayout1.setLayoutParams(params);
					
					percentFor_dialer_status_fontSize = 40.0f; 
				
					currTextSize_callUri = 38.0f;
					// 38 × 40% = 15.2. Arabic and Urdu use 95% of that (14.44). Labels are 38/2.3
					// ≈ 16.5, or 38/2.9 ≈ 13.1 for Japanese.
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
		    	else if(Constants.heightPixels > 1280 && Constants.heightPixels <=1920)
		    	{
					lParams.weight = 18.0f;
					params.weight = 82.0f;
					tableLayout1.setLayoutParams(params);
					
					percentFor_dialer_status_fontSize = 40.0f; 
				
					currTextSize_callUri = 40.0f;
					// 40 × 40% = 16, or 15.2 for Arabic and Urdu. Labels are 40/2.3 ≈ 17.4.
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
					lParams.weight = 18.0f;
					params.weight = 82.0f;
					tableLayout1.setLayoutParams(params);
					
				percentFor_dialer_status_fontSize = 35.0f;
				
				currTextSize_callUri = 35.0f;
				// 35 × 35% = 12.25, or about 11.6 for Arabic and Urdu.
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
			// 30 × 45% = 13.5 for the status text. Name and select-name text are fixed at 25 in
			// this band.
			dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
			((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
			((EditText)findViewById(R.id.sip_number)).setTextSize(currTextSize_callUri);
			
			// The narrower 23% applies only to the dial pad and the bottom row sized at the end:
			// 248 px at 1080 px wide.
			percentageWidth = 23.0f;
			
	        ((EditText)findViewById(R.id.contact_name)).setTextSize(25.0f);
	        ((Button)findViewById(R.id.selectNameBtn)).setTextSize(25.0f);  
			
			// Only non-English locales change here. Arabic and Urdu shrink the status to 12.825
			// and the labels to 12.5. Chinese resets the contacts and account label texts.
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
					// Weights depend on density in this band. An exception keeps whatever weights
					// the layout already had.
					DisplayMetrics metrics = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

					switch (metrics.densityDpi) {
					case DisplayMetrics.DENSITY_LOW:
						
						lParams.weight = 45.0f;
						params.weight = 55.0f;
						
						break;
					// Medium density also narrows the dial pad and bottom row to 23% of the width.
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
			
			// 24 × 45% = 10.8 for the status text. Labels are 24/2.2 ≈ 10.9.
			currTextSize_callUri = 24.0f;
			dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
			((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
			((EditText)findViewById(R.id.sip_number)).setTextSize(currTextSize_callUri);
			
	        ((EditText)findViewById(R.id.contact_name)).setTextSize(18.0f);	
	        ((Button)findViewById(R.id.selectNameBtn)).setTextSize(18.0f);   
	        
	        // 35 / 1.4 = 25 for the dial pad text in this band.
	        dialPadTextFontSize = (float) (dialPadTextFontSize/1.4);
			
			TextView txtView5 = (TextView)findViewById(R.id.contacts_txtView);
	    	txtView5.setTextSize(currTextSize_callUri/2.2f);
	    	TextView txtView6 = (TextView)findViewById(R.id.my_accnt_txtView);
	    	txtView6.setTextSize(currTextSize_callUri/2.2f);
	    	TextView txtView7 = (TextView)findViewById(R.id.call_logs_txtView);
	    	txtView7.setTextSize(currTextSize_callUri/2.2f);
			
			if(!Locale.getDefault().getLanguage().startsWith("en") )
			{
			if(Locale.getDefault().getLanguage().startsWith("ar") || Locale.getDefault().getLanguage().startsWith("ur") )
			{
				// Arabic and Urdu raise the number to 25 and the status to 70% of it (17.5).
				// Labels become 25/1.8 ≈ 13.9.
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
		    		// The final branch halves both margin shares: 1.405% and 0.75%. At 2960 px
		    		// high that gives 41 px and 22 px. Widths keep the 25% already set.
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
					
					lParams.weight = 60.0f;
					params.weight = 40.0f;
					
					params.topMargin = 0;
					
					contact_name_dialer_statusLinearLayout.setLayoutParams(lParams);
					tableLayout1.setLayoutParams(params);
					
					// 35 / 1.8 ≈ 19.4 for the dial pad. 789 gives the status 20 × 45% = 9.
					dialPadTextFontSize = (float) (dialPadTextFontSize/1.8);
		    		
		    		currTextSize_callUri = 20.0f;
				
				dialer_status_text_size = (currTextSize_callUri*percentFor_dialer_status_fontSize)/100.0f;
				((EditText)findViewById(R.id.dialer_status)).setTextSize(dialer_status_text_size);
				((EditText)findViewById(R.id.sip_number)).setTextSize(currTextSize_callUri);
				
		        ((EditText)findViewById(R.id.contact_name)).setTextSize(16.0f);	        
		        ((Button)findViewById(R.id.selectNameBtn)).setTextSize(16.0f); 
		    	}
			
			// This runs after every phone band. Japanese and Chinese get 95% of their band's
			// status size, e.g. 15.2 in the 1920–2560 band. Urdu passes the outer test but is left
			// as its band set it.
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
			
		   	// Every key takes the final percentageWidth of the screen width, 25% unless a band
		   	// lowered it to 23%, and the band's dial pad text size.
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
			
			// The bottom row containers and labels share the dial pad key width so the columns
			// line up.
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
	         // The login dialog cannot be closed by an outside tap. It resizes for the soft
	         // keyboard and opens with it showing.
	         regDialog.setCanceledOnTouchOutside(false);      
	         
	         regDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
	         
	        	if(abtoPhone != null)
					{
						AbtoPhoneCfg abtoConfig = abtoPhone.getConfig();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
						
						// A stored port overrides Constants.PORT. It must be all digits or
						// parseInt throws and onCreate stops. With no stored port, the default is
						// written into the config instead.
						String str = prefs.getString("sip_port","");
						if(str.length() > 0)
							Constants.PORT = Integer.parseInt(str);
						else
						{
							abtoConfig.setSipPort(Constants.PORT);
							abtoConfig.SaveToDb();
						}
						
						// Both timeouts are stored before initialize() is called, so they are
						// saved before initialisation begins.
						abtoConfig.setRegisterTimeout(10000);
						abtoConfig.setHangupTimeout(3000);
						abtoConfig.SaveToDb();
						
						abtoPhone.initialize();
						
						try
						{
							// While the phone is still inactive the blocking progress dialog is
							// shown. The SUCCESS or FAIL callback closes it.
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
	        	
	        	// The stored credentials are loaded here as well, since the registration-failure
	        	// handlers may reuse user and pass before initialisation succeeds.
	        	applyUserCredentialsToSession(readUserCredentials());
	        	
	        	 // The timer is created once in mode 0 with a 15-second interval. start() is
	        	 // called even when it already existed.
	        	 if(timer == null)
		        	 {
		        		 runMethod.setData(this,(short)0);
		        		 timer = new UITimer(uiHandler, runMethod, 15000);
		        	 }
	        	 
	        	 timer.start();
	         
	        mainButton = (Button) findViewById(R.id.main_button); 
	        
		   	callUri = (EditText) findViewById(R.id.sip_number); 
		   	
		    /*Hide the cursor until the number is edited*/
		   	callUri.setCursorVisible(false);
		 
		  Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
		  selNameButton.setOnClickListener(
			new View.OnClickListener() 
			{
			
			@Override
			public void onClick(View v) 
			{
				// The name button copies the suggested number and moves the cursor to its end. It
				// hides itself even when there was no number.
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
	        
	        regDialog.setOnShowListener(new DialogInterface.OnShowListener() 
	        {
	    		@Override
	    		public void onShow(DialogInterface dialog) 
	    		{
	    			 // Each showing starts as "not closed by code". Only code paths that set the
	    			 // flag just before dismiss() are treated otherwise.
	    			 bDismissedThroughButtonClick = false;
	    			
	    			 ((CheckBox)((RegisterDialog)dialog).findViewById(R.id.chk_remember_me)).setChecked(((RegisterDialog)dialog).bRemember);
	    			
	    		}
	        });
	        
	        
	      regDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
	        {
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					// A close by the user while the port field is visible restores the normal
					// login controls. A code-driven close outside port mode shows the registering
					// status.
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
		        	  	   	
			// Until registration succeeds the number field is disabled. onRegistered enables it.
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
				@Override
				public void onClick(View v) 
				{
					// The click does nothing while unregistered. Registered, it hangs up an active
					// or ringing call, or else dials the typed number or recalls the last one.
					boolean bConnected = isConnectingToInternet(getApplicationContext());
					
					new AbtoPhoneCfg(getApplicationContext());
	      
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
								Toast toast = Toast.makeText(MainActivity.this, Constants.NO_INTERNET_CONN_MSG, 1000);
									toast.show();
					   		}
							else
							{
								Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
								selNameButton.setVisibility(View.GONE);
								
								selNameButton.setText("");
								
								String sipNumber = callUri.getText().toString();
							    // The cleaned number is written back so the field shows what is
							    // dialled. The cursor goes to its end.
							    sipNumber = safeSipNumber(sipNumber);
							    
							    callUri.setText(sipNumber);
							    
							    offsetPos = callUri.getText().length();
							    
							    callUri.setSelection(offsetPos);
								
			    				if(sipNumber != null && !sipNumber.equals(""))
								{
			    					try
			    			    	{
			    					currPersonToCall = ((EditText)findViewById(R.id.contact_name)).getText().toString();
			    					
			    					// An empty name is replaced by the unknown label before the
			    					// contact check.
			    					if(currPersonToCall.length() == 0)
			    					{
			    						currPersonToCall = Constants.UNKNOWN_MSG; 
			    						
				    						((EditText)findViewById(R.id.contact_name)).setText(Constants.UNKNOWN_MSG);
				    						
				    						((EditText)findViewById(R.id.contact_name)).setSelection(Constants.UNKNOWN_MSG.length());
				    						
			    					}
			    					
			    					// A number already stored under this name is dialled directly.
			    					// Otherwise dialog 196 is shown. Any exception here skips the
			    					// call without a message.
			    					if(isAnExistingContact(currPersonToCall, sipNumber))
			    							InitiateCall(sipNumber);
			    					else
			    							showDialog(196);
			    			    	}
			    			    	catch(Exception e){}
								}
			    				else
			    				{
			    					String items[] = getLastDialledNo().split(",");
			    					// The stored last number is "name,number" and is used only
			    					// when the split yields exactly two parts. A name holding a
			    					// comma, or an empty store, recalls nothing.
			    					if(items.length == 2)
			    					{
			    						callUri.setTextSize(currTextSize_callUri);
			    						
				    					((EditText)findViewById(R.id.contact_name)).setText(items[0]);
				    					
				    					callUri.setText(items[1]);
			    						
				    					offsetPos = callUri.getText().length();
				    					callUri.setCursorVisible(true);
				    					callUri.setSelection(offsetPos);
				    					
				    					callUri.requestFocus();
			    						
			    						// getWidth() is 0 before the first layout, so the width is
			    						// taken on first use. It is scaled by density: 600 px at
			    						// density 2.0 gives 1200.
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
	        	
				@Override
				public void onRegistrationFailed(long accId, int statusCode, String statusText) 
				{
					// Failure callbacks change the login UI only while not registered and not in
					// or ringing a call. Otherwise the else branch below handles them.
					if(!registered && !isCaling && !isRinging)
					{
					registrationInProgress = false;
					
					statusString = "";
					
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
			     	
						// Failures reported for account 0 or -1 take this branch. All other
						// account ids fall to the 503/408/403 handling further down.
						if(accId == 0 || accId == -1)
						{
							// A 405 shows the no-connection message. It also re-arms the balance
							// request, so the next successful registration fetches the balance
							// again.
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
			    				
			    				if(regDialog != null)
								{
	    							if(!regDialog.isShowing() && !registered)
	    							{
							    		if(isAppForeground())
							    		{
							    			applyUserCredentialsToSession(readUserCredentials());
							    			
									    		regDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
									    		
									    		// The login dialog reopens only while the phone is
									    		// inactive and the code is neither 500 nor 100.
									    		// Remembered credentials are prefilled and others
									    		// are cleared.
									    		if(abtoPhone.isActive() == false && statusCode != 500 && statusCode != 100)
									    		{
									    			regDialog.strCalledFrom = "4";
									    			
									    			if(!regDialog.bRemember)
											    		{
											    			regDialog.setLoginCredentials("","","sip.provider.example");
											    		}
											    		else
											    		{
								    						regDialog.setLoginCredentials(user,pass,"sip.provider.example");
											    		}
									    					
									    			regDialog.show();
									    		}
									    		else if(statusCode == 500 && statusText.length() > 0) 
									    		{
								    					((EditText)findViewById(R.id.dialer_status)).setText(Constants.PLZ_LOGIN_STR);
								    					
								    					// A 500 that carries text always clears the fields
								    					// and asks for a fresh login.
								    					regDialog.setLoginCredentials("","","sip.provider.example");
								    					
								    					regDialog.strCalledFrom = "6";

								    					try
								    					{
								    					regDialog.show(); 
								    					}
								    					catch(Exception e){}
									    		}
									    		
									    		// && binds tighter than || here. While the phone is
									    		// active, a 100 with account 0 or a 500 with account
									    		// -1 tests the one-space string and shows nothing.
									    		// For any other case statusText decides: an active
									    		// phone, code 403, account 0 and an empty statusText
									    		// give ATTEMPT_REGISTER_FAILED_STATE.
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
	      		    		// A 503 only reports lost connectivity. The user stays on the dialer
	      		    		// and no login dialog opens.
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
	      		    			// The credentials are set again right after the port change so the
	      		    			// dialog carries them into the next attempt.
	      		    			regDialog.setLoginCredentials(user,pass,"sip.provider.example");
	      		    		}else if(statusCode == 403)
				    		{
				    			statusString = Constants.INVALID_LOGIN_CREDENTIALS;	
		    				}
	      		    		
	      		    		((EditText)findViewById(R.id.dialer_status)).setText(Constants.PLZ_LOGIN_STR);
				    		
		    				// Any other non-500 code drops the registered state. The domain is
		    				// cleared only when the phone is no longer active.
		    				registered = false;
	      		    		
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
			    				    		
			    				    			// After a 408 the current user and password are
			    				    			// refilled even when "remember me" is off, so the
			    				    			// retry on the new port keeps the typed login.
			    				    			if(!regDialog.bRemember && statusCode != 408)
									    		{
									    			regDialog.setLoginCredentials("","","sip.provider.example");
									    		}
									    		else
									    		{
									    				regDialog.setLoginCredentials(user,pass,"sip.provider.example");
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
						// When registered or in a call, a failure found while the timer is in mode
						// 2 resets it to mode 0 on a 15-second interval. The call is then ended
						// through the same path as a remote hang-up, with accountId in place of
						// the code.
						if(timer != null)
			      		{
			    			if(runMethod.mode == 2)
			    			{
			    				timer.stop();
			    				runMethod.setData(this,(short)0);
			    				timer.setInterval(15000,false);
			    				
			    				OnCallDisconnectedEvent(activeRemoteContact, (int)accountId); 
			    			}
			    		}
					}
					}
				}

				@Override
				public void onRegistered(long lAccountId) 
				{
					statusString = "";
					
					registrationInProgress = false;
					
					if(isAppForeground())
					{
			 		     if(!isCaling && !isRinging)
			 		    {
									 // A call in progress keeps the current UI. Only an idle
									 // registration updates the button, enables the number field
									 // and stores the account id.
									 accountId = lAccountId; 
									 Button mainBut = (Button)findViewById(R.id.main_button);
							     	String s = "";   //No more Caption
							     	mainBut.setText(s); 
							     	mainBut.setBackgroundResource(R.drawable.call);		
									callUri.setEnabled(true);
									registered = true;
									bLoggedOut = false;
									
									// Credentials are stored only after a successful registration,
									// together with the remember and auto-login flags.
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
						        	   // The account is read back from the config. An empty user
						        	   // name falls back to the stored credentials, and the domain
						        	   // is always set to the fixed host.
						        	   SipProfile sp = new SipProfile();
						        		sp = abtoConfig.getAccount(lAccountId);
						        		if(sp != null)
						        		{
						        			user = sp.getSipUserName();
						        			pass = sp.getPassword();
						        			domain = "sip.provider.example";
						        			
						        			if(user.length() == 0)
						        			{
						        				applyUserCredentialsToSession(readUserCredentials());
						        			}
						        			
						        		}
							        	
							        	// No balance is requested while a call is active.
							        	if(isCaling || isRinging)
							        	{
							        		canRequestAccntBalance = false;
							        	}
					     							   
					     			if(isAppForeground())
					     			{
					     				// The flag allows one balance request per registration.
					     				// Initialisation success and a 405 failure re-arm it.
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
					InitiateOnUnregistered();
				}
	        });
	        
	        

	        /*showCall*/
	        abtoPhone.setIncomingCallListener(new OnIncomingCallListener() 
	        {
				@Override
				public void OnIncomingCall(final String remoteContact, long accountId) 
				{
	        		// The incoming dialog cannot be cancelled, so it closes only through Pick Up
	        		// or Hang Up.
	        		AlertDialog.Builder inCall = new AlertDialog.Builder(MainActivity.this);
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
				              inCallDialog = inCall.show();
				}
			});
	        
	        
	        /*showConnectedCall*/
	        abtoPhone.setCallConnectedListener(new OnCallConnectedListener()
	        {
				@Override
				public void onCallConnected(String remoteContact) 
				{
			     		// The call start time is taken at connect, not at dial.
			     		stTime = System.currentTimeMillis();
			     		
			     		Button mainBut = (Button)findViewById(R.id.main_button);
			     		String s = "";  //No more captions
			     		mainBut.setText(s);
				     	mainBut.setBackgroundResource(R.drawable.hangup);
				     	
				     	((EditText)findViewById(R.id.dialer_status)).setText(Constants.CALL_CONNECTED_STATE);
				     	
				     	// A running mode-2 timer is stopped. The same timer then restarts in mode
				     	// 1, ticking every second from 0.
				     	if(timer != null && runMethod != null )
		     			{
				     		if(runMethod.mode == 2 && timer.isEnabled())
		     				{
				     			timer.stop();
		     				}
				     		
		     				runMethod.bChangedDialerTextSize = false;
		     				runMethod.setData(this, (short) 1);
		     				runMethod.setSecs(0);
		     				timer.setInterval(1000, false);
		     				timer.start();
		     			}
		     	    	
	        		callUri.setEnabled(false);
	        		// From here isCaling routes dial pad keys to DTMF and the main button to
	        		// hang-up.
	        		isCaling = true;
	        		isRinging = false;
	        		 
	        		BlockUIOnCall(false);
	        		
	        		activeRemoteContact = remoteContact;
	        		
	        		// Video windows follow whether the connected call carries video.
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
	      	  
	      	  @Override
	      	  public boolean onTouch(View v, MotionEvent event) {
	      		 
	      	
	      			 	// The touch listener only swaps the pressed image. It returns false so
	      			 	// click and long click still fire.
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
				@Override
				public boolean onLongClick(View v) 
				{
					// During a call the long press returns false and stays unconsumed. The click
					// listener then still runs on release and sends the '*' tone. For the delete
					// button true is returned, so the click handler does not also remove a
					// character after the clear.
					boolean returnReg = true;
						switch (v.getId()) 
						{
							case R.id.button_star: 
								
													if(isCaling || isRinging)
													{
														returnReg = false;
													}
													else
													{
													           if(callUri.getText().toString().length() < 20)
																{
																StringBuffer previousNumber = new StringBuffer(callUri.getText().toString());
																   CharSequence phoneDigit = "+";
																			    		  	        
															    callUri.setTextSize(currTextSize_callUri);
															    
															    String yourLongString = previousNumber.toString();
															    String preLongStr =  yourLongString.substring(0,offsetPos);
															    String postLongStr =  yourLongString.substring(offsetPos);
															    
															    callUri.setText(preLongStr + phoneDigit + postLongStr);
														    
															    callUri.requestFocus();
															    
															    callUri.setSelection(++offsetPos);
															    callUri.setCursorVisible(true);
																}
													}
										           break;
						        		case R.id.del_button: 
						        						
						        						callUri.setText("");   
						        						// An empty field uses 70% of the number size, 24.5
						        						// for a size of 35, the same size as the hint.
						        						callUri.setTextSize((currTextSize_callUri*70)/100);
						        						((EditText)findViewById(R.id.contact_name)).setText("");
						        						
						        						callUri.requestFocus();
						        						callUri.setCursorVisible(true);
						        						
						        						callUri.setSelection(0);
						        						
						        						// The text is now empty, so offsetPos becomes 0.
						        						offsetPos = callUri.getText().length();
						        						
						        						Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
						        						selNameButton.setVisibility(View.GONE);
						        						selNameButton.setText("");
						        						
						        						break;
						        	default: break;
								}	
						
				return returnReg;
				}
	          };
	          
	          ((Button)findViewById(R.id.del_button)).setOnLongClickListener(buttonLongClickListener);
	          ((Button)findViewById(R.id.button_star)).setOnLongClickListener(buttonLongClickListener);
	          
	          View.OnClickListener delButtonListener = new View.OnClickListener() 
	    		{
	
	      		  @Override
	      		  public void onClick(View v) 
	      		  {
	      			if( ((EditText)findViewById(R.id.sip_number)).getText().toString().length() > 0)
      				{
	      				callUri.setTextSize(currTextSize_callUri);
      				
      				StringBuffer currentNumber = new StringBuffer(((EditText)findViewById(R.id.sip_number)).getText().toString());
      				
      				String yourLongString = currentNumber.toString();
	      		    // offsetPos must stay between 0 and the current text length, or substring
	      		    // throws here. Every path that rewrites callUri resets it for that reason.
	      		    // Example: "123" with the cursor at 2 splits into "12" and "3", and the result
	      		    // is "13" with the cursor at 1.
	      		    String preLongStr =  yourLongString.substring(0,offsetPos); 
	      		    String postLongStr =  yourLongString.substring(offsetPos);
	      		    
	      		    int slen = preLongStr.length() - 1;
	      		    
	      		    if(slen >= 0)
	      		    {
	      		    	preLongStr = preLongStr.substring(0,slen);
	      		    }
	      		    
	      		    ((EditText)findViewById(R.id.sip_number)).setText(preLongStr + postLongStr);
	      		    
	      		    // The cursor moves left with the removed character. At position 0 nothing is
	      		    // removed and the cursor jumps to the end instead: "123" with offsetPos 0
	      		    // keeps its text and ends with offsetPos 3.
	      		    offsetPos--;
	      		    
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
	      		    
	      		    // After each edit the name is looked up again. A match shows the name button
	      		    // and no match restores the unknown label.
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
	      		    
	      		    isChangeRequiredForSelectNameTextSize(selNameButton);
	      		    
	      		    AudioManager am =
                            (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	      		    
	      		    float vol = 0.5f;
	      		    am.playSoundEffect(AudioManager.FX_KEY_CLICK, vol);
	      		    
	      		    // Deleting the last digit returns to hint size and clears the name.
	      		    if(callUri.getText().toString().length() <= 0)
      				{
	      		    	callUri.setTextSize((currTextSize_callUri*70)/100);
	      		    	
	      		    	((EditText)findViewById(R.id.contact_name)).setText(""); 
      				}
	      		    
	      		  stopAutoScrollingTimers();
	      		}
	      	}
	      	 
	      };
	          

				  ((Button)findViewById(R.id.del_button)).setOnClickListener(delButtonListener); 
				  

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
              @Override
              public void onClick(View v) 
              {    
		    	// bSkip marks keys fully handled in the switch. Unhandled keys fall through to
		    	// number editing below.
		    	Boolean bSkip = false;
		    	hasChild = false;
		    	
		    	switch (v.getId()) 
		    	{  
				case R.id.button1: 
					    			if(isCaling)
					    			{
					    				try
				    					 {
					    						// The microphone is muted around each tone and
					    						// unmuted afterwards. In a call a key sends a tone
					    						// and never edits the number.
					    						abtoPhone.setMicrophoneMute(true);
					    						abtoPhone.sendTone('1');
					    						abtoPhone.setMicrophoneMute(false);
				    					 }catch(RemoteException e){}
				    					 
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
										// Speaker on uses level 1.0 and speaker off uses 2.0. Both
										// values replace the slider's level.
										if(audioManager.isSpeakerphoneOn())
										{
											((Button)v).setBackgroundResource(R.drawable.spk_off);
											audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
											abtoPhone.setSpeakerLevel(2.0f);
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
										Intent i = new Intent(getApplicationContext(), ContactListActivity.class);
										// Request codes 99 and 98 tell the two child results apart
										// when they return. hasChild records that a child screen
										// was opened.
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										hasChild = true;
										startActivityForResult(i, 99);
										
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
										Intent k = new Intent(getApplicationContext(), CallLogsActivity.class);
										
										String strCallMode = "OUT_CALL";
										ArrayList<String> rdList1 = readList(getApplicationContext(), strCallMode);
										Bundle b = new Bundle();
										b.putStringArrayList(strCallMode, rdList1);
										k.putExtras(b);
										
										strCallMode = "IN_CALL";
										ArrayList<String> rdList2 = readList(getApplicationContext(), strCallMode);
										Bundle c = new Bundle();
										c.putStringArrayList(strCallMode, rdList2);
										// The call log screen receives the screen height so it can
										// size itself.
										c.putInt("SCREEN_HEIGHT", Constants.heightPixels);
										k.putExtras(c);
										
										startActivityForResult(k, 98);
										
										rdList1.clear();
										rdList2.clear();
										
										hasChild = true;
										bSkip = true;
										break;
									}
				default: break;
		    	}
		    	
		    	if(!bSkip)
		    	{
		    		// Dialling while unregistered shows dialog 198 instead of editing the number.
		    		if(!registered)
		    		{
		    			showDialog(198);
		    		}
		    		else
		    		{
		    			if(contact_name_EditText_Width == 0)
				    	{
				    		contact_name_EditText_Width = ((EditText)findViewById(R.id.contact_name)).getWidth()*getApplicationContext().getResources().getDisplayMetrics().density;
				    	}
		    			
		    			stopAutoScrollingTimers();
		    			
		    			// Digits are added only below 20 characters, so the number never exceeds
		    			// 20.
		    			if(callUri.getText().toString().length() < 20)
		    			{
		    				StringBuffer previousNumber = new StringBuffer(callUri.getText().toString());
		    				// The digit comes from the key's label. The star key is forced to "*"
		    				// whatever its label shows.
		    				CharSequence phoneDigit = ((Button)v).getText();
		    				
		    				if(v.getId() == R.id.button_star)
		    				{
		    					phoneDigit = "*";
		    				}
		    				
		    				callUri.setTextSize(currTextSize_callUri);
		    				
		    				String yourLongString = previousNumber.toString();
		    				String preLongStr =  yourLongString.substring(0,offsetPos);
		    				String postLongStr =  yourLongString.substring(offsetPos);
		    				
		    				callUri.setText(preLongStr + phoneDigit + postLongStr);
		    				
		    				callUri.requestFocus();
		    				
		    				callUri.setSelection(++offsetPos);
		    				callUri.setCursorVisible(true);
		    				
		    				((EditText)findViewById(R.id.contact_name)).setText(Constants.UNKNOWN_MSG);
		    				
		    				// The name is reset to the unknown label first, then replaced by a
		    				// matching contact name.
		    				Button selNameButton = (Button)findViewById(R.id.selectNameBtn);
		    				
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
		    				
		    				isChangeRequiredForSelectNameTextSize(selNameButton);
		    				
		    				/*Play the key's DTMF tone*/
		    				try
		    				{
		    					// The local key tone lasts 200 ms and plays only while editing,
		    					// not during a call.
		    					char pressedKeyChar = phoneDigit.charAt(0);
		    					int durationMS = 200;
		    					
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
		    					else
		    						dtmfGenerator.startTone(ToneGenerator.TONE_DTMF_0, durationMS);
		    					
		    					dtmfGenerator.stopTone();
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
      		  @Override
      		  public boolean onTouch(View v, MotionEvent event)
      		  {
      			  // Touches only swap pressed and normal images and return false, so the click
      			  // listeners still fire.
      			  switch (v.getId())
      			  {
      			  	case R.id.spk:
      			  					// Outside a call the speaker image does not change.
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
      			  					// The main button shows the call or hang-up image according to
      			  					// the call state.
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
      		  @Override
      		  public boolean onTouch(View v, MotionEvent event)
      		  {
      			  switch (event.getAction())
      			  {
      			  	case MotionEvent.ACTION_DOWN:
      			  					{
      			  						Layout layout = ((EditText)v).getLayout();
      			  						float x = event.getX() + callUri.getScrollX();
      			  						int offset = layout.getOffsetForHorizontal(0, x);
      			  						
      			  						callUri.setCursorVisible(true);
      			  						callUri.requestFocus();
      			  						
      			  						if(offset > 0)
      			  						{
      			  							// A tap past the end of the text puts the cursor after
      			  							// the last character. Any other tap puts it one before
      			  							// the returned offset. An offset of 0 only focuses the
      			  							// field and leaves offsetPos unchanged.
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
      			  
      			  // Returning true consumes the touch, so the EditText's own tap handling,
      			  // including its cursor placement and soft keyboard, does not run. offsetPos is
      			  // the only record of where digits are inserted.
      			  return true;
      		  }
      	  };
      	  
      	  callUri.setOnTouchListener(otl);
      	  
      	  EditText editText = (EditText)findViewById(R.id.contact_name);
      	  View.OnFocusChangeListener ofcListener = new MyFocusChangeListener();
      	  editText.setOnFocusChangeListener(ofcListener);
      	  
      	  ((EditText)findViewById(R.id.sip_number)).setHint(Constants.ENTER_NUMBER);
      	  ((EditText)findViewById(R.id.sip_number)).setTextSize((currTextSize_callUri*70)/100);
      	  
      	  /*Speaker volume control*/
      	  SeekBar volControl = (SeekBar)findViewById(R.id.seekbar);
      	  // Progress 0 to 100 is passed straight through as the speaker level. The listener is
      	  // attached after setProgress(15), so that starting value is never applied.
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
      				  currVolume = progress;
      				  abtoPhone.setSpeakerLevel(currVolume);
      			  }
      			  catch(Exception e){}
      		  }
      	  });
	}
}
