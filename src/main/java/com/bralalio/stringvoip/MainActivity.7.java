package com.bralalio.stringvoip;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Random;

import org.abtollc.api.SipProfile;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements SensorEventListener {

	private AbtoPhone 			abtoPhone;
	private boolean 			registered=false;
	public long 				accountId;
	private String 				activeRemoteContact;
	private String 				domain;
	private String 				pass;
	private String 				user;
	private ProgressDialog 		registrationWaiting;
	private boolean 			canRequestAccntBalance = true;
	private boolean 			bDismissedThroughButtonClick = false;
	public String 				statusString="";
	
	private boolean 			bAutoLogin = false;
	private boolean 			bLoggedOut = false;
	private long 				stTime = 0;

	private float 				dialer_status_text_size=0;
	private boolean 			registrationInProgress = false;
	
	UITimer 					timer = null;
	public MyRunnable			runMethod = new MyRunnable();

	public class UITimer {	
	    private Handler 		handler;  
	    private Runnable 		runMethod;
	    private int             intervalMs;
	    private boolean 		enabled=false;
	    private boolean 		oneTime=false;       
	     
	    /**
	     * Each tick posts runMethod as a separate message, then reschedules itself unless oneTime.
	     * The enabled check stops a tick that was already queued when stop() ran.
	     */
	    private Runnable timer_tick = new Runnable(){
			public void run() {
				if(enabled){					
					handler.post(runMethod);
					if(oneTime)
						enabled=false;
					else
						handler.postDelayed(timer_tick, intervalMs);
				}					
			}
		};
	    
	    /**
	     * Nothing runs until start(). A one-shot timer still waits intervalMs before its single
	     * run.
	     */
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
	     * A running timer keeps its next scheduled tick; the new interval and mode apply from the
	     * tick after that.
	     */
	    public void setInterval(int _interval, boolean _onetime) {
			this.intervalMs = _interval;
			this.oneTime = _onetime;
		}

	    public void start() {
	    	// Calling start() on a running timer does nothing, so ticks are never scheduled twice.
	    	if(!enabled){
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
	            // Both the pending tick and any posted but not yet run task are removed.
	            handler.removeCallbacks(runMethod);
	            handler.removeCallbacks(timer_tick);
	        }	        
	    }

		public boolean isEnabled() {
	        return enabled;
	    }
	}
	public class MyRunnable implements Runnable {
		private short 	mode = 0;
		private int		secsCntr = 0;
		private int		limitX = 0;
		private boolean doTaskOnFirstPass=false;
		
		private boolean bChangedDialerTextSize = true;		
		//Engage one of the methods... 0:Restart,1:call duration,2:call disconnected,3:scroll text left<->right,4:Unregistered
		public void setData(Object string, short _mode) {
			this.mode = _mode;
			doTaskOnFirstPass = false;			
		}
		public void setDoTaskOnFirstPass(boolean _do) {
			doTaskOnFirstPass = _do;
		}
		public void	setSecs(int _secs) {
			this.secsCntr=_secs;
		}
		public int getElapsedSecs() {
			return secsCntr;
		}
		public void updateIntentFlag() {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(i);
		}

		public void run() {
	        // Stops the timer, starts this activity again excluded from recents, waits a second,
	        // then kills the process. The sleep blocks whichever thread is running this.
	        if(mode==0) {
	        	if(timer!=null)
	        		timer.stop();   
	        	try {
	        		updateIntentFlag();
	        		Thread.sleep(1000);
	        	} catch(InterruptedException ex) {}
	        	android.os.Process.killProcess(android.os.Process.myPid());		
	        }
	        else if(mode==1){
	        	runOnUiThread(new Runnable() {
					public void run() {	
						// On the first pass the counter is rebuilt from stTime, so the display
						// matches the real call start. For example, stTime 65,000 ms ago gives 65,
						// and the increment below shows 66.
						if(doTaskOnFirstPass){
							BlockUIOnCall(false);	
							doTaskOnFirstPass=false;
							setSecs((int)((System.currentTimeMillis()-stTime)/1000));		
						}						
						// Enlarges the status text by 20% once. For example, 15 dip becomes 18
						// dip. Nothing happens again until the flag is cleared.
						if(!bChangedDialerTextSize) {
							bChangedDialerTextSize=true;
							float font_size = (float)(dialer_status_text_size + (dialer_status_text_size * (20f)/100));
							EditText dialer_status = (EditText)findViewById(R.id.dialer_status);
							dialer_status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
						}
						secsCntr++;
						((EditText)findViewById(R.id.dialer_status)).setText(getCallDuration(secsCntr,0));
					}
				});
	        }
	        else if(mode==2){
	        	runOnUiThread(new Runnable() {
					public void run() {	
						// The sleep here runs on the UI thread, so the screen freezes for a second
						// before the restart.
						if(timer!=null){
				        	timer.stop();
				        	mode=0;
				        	try {
								OnCallDisconnectedEvent(activeRemoteContact,(int)accountId);					
								updateIntentFlag();
					        	Thread.sleep(1000);
								doRestart(MainActivity.this.getApplicationContext());
							} catch (Exception e) {e.printStackTrace();}						
						}						
					}
				});	        	      	
	        }
	        else if(mode==3){
	        	runOnUiThread(new Runnable() {
	        		// Scrolls the contact name 3 pixels per tick. At limitX it jumps back to 0,
	        		// and it pauses a second at each end.
	        		int currX = 0,cntr=3;
					public void run() {	
						try {
							// A limitX of 0 or less means there is nothing to scroll, so the timer
							// is stopped.
							if(limitX > 0) {
								currX = ((EditText)findViewById(R.id.contact_name)).getScrollX();
								if(currX<limitX)
									currX+=cntr;
								else {
									currX=0;
									Thread.sleep(1000);				
								}
								((EditText)findViewById(R.id.contact_name)).scrollTo(currX,((EditText)findViewById(R.id.contact_name)).getScrollY());
								if(currX<=cntr)
									Thread.sleep(1000);				
							}
							else
								if(timer!=null){
									timer.stop();
					        		mode=0;
								}
						} catch(Exception e) {e.printStackTrace();}				
					}
				});	        	
	        }
	        else if(mode==4)
	        	runOnUiThread(new Runnable() {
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
         * Random values fall in 1000 to 9999. nextInt(9000) gives 0 to 8999, and 1000 is added.
         */
        public static final int	NUMBER_OF_VALUES = 9000;
        private int 			randomValue;
        public String			strCalledFrom = "";
		private boolean 		bRemember = true;
		private Random 			rndGenerator = new Random();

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
			
			// Pans the window so the focused field stays above the soft keyboard instead of
			// resizing the layout.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			chkRememberMe.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Unchecking clears the stored username in the saved SIP profile and writes
					// the credentials with remember off. The fields are then reset to an empty
					// login on the default domain.
					bRemember = ((CheckBox)v).isChecked();					
					if(!bRemember){
						AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(getApplicationContext());
			    		abtoConfig.LoadFromDb();
						SipProfile sp = new SipProfile();
						sp = abtoConfig.getAccount(accountId);
						if(sp!=null){
							if(!bRemember){
					    		sp.username = "";
								abtoConfig.updateAccount(sp);
								writeUserCredentials(MainActivity.this.user, MainActivity.this.pass, MainActivity.this.domain, bRemember, bAutoLogin, bLoggedOut );
								setLoginCredentials("","","proxy.stringvoip.com");
							}
						}
					}
				}
			});
			
			register.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					// Domain, login and password must all be non-empty before anything is saved or
					// registered.
					if(domain.getText().length() > 0 && user.getText().length() > 0 && pass.getText().length() > 0){
						if(!isConnectingToInternet(getApplicationContext())){
							Toast.makeText(MainActivity.this, Constants.NO_INTERNET_CONN_MSG, 1000).show();
						}
						else {
							accountId = (int) abtoPhone.getConfig().addAccount(domain.getText().toString(),user.getText().toString(), pass.getText().toString(), null, user.getText().toString(), 300, true);
							MainActivity.this.domain = domain.getText().toString();
							MainActivity.this.user = user.getText().toString();
							MainActivity.this.pass = pass.getText().toString();
							try {
								writeUserCredentials(MainActivity.this.user, MainActivity.this.pass, MainActivity.this.domain, bRemember, bAutoLogin, bLoggedOut );	
								findViewById(android.R.id.content).setKeepScreenOn(true);
								// Set before register() so that setPort() will not start a second
								// initialize while registration is pending.
								registrationInProgress = true;
								UnBlockUserInteraction(false);
								abtoPhone.register();
								canRequestAccntBalance = true;
							} catch (RemoteException e) {e.printStackTrace();}
							if(null!=registrationWaiting)
								registrationWaiting.show();
							// Set before dismiss() so dismiss handling can tell a register click
							// from other ways of closing.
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
					// An empty port keeps the dialog open with a hint. Otherwise the login
					// controls replace the port controls, and the dialog closes unless the user
					// has logged out.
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
		
		public int getRandomValue() {
			randomValue = rndGenerator.nextInt(NUMBER_OF_VALUES);
			randomValue += 1000;
			return randomValue;
		}
		public void setPort(int portNo) {
	    	// The port goes to the SDK config and to preferences as a string under "sip_port". The
	    	// value read back from the config is the one stored.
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
				// The phone is reinitialized only when already registered and no registration is
				// running. The flag blocks repeated calls until it is cleared.
				if(registered && !registrationInProgress){
					registrationInProgress=true;
					try {
						UnBlockUserInteraction(false);
						abtoPhone.initialize();
					} catch (Exception e) {}
				}
			}
		}	
		public void setLoginCredentials(String _user, String _pass, String _url) {
			final EditText user = (EditText) findViewById(R.id.login);
			final EditText pass = (EditText) findViewById(R.id.password);
			final EditText domain = (EditText) findViewById(R.id.domain);
			// A null argument leaves that field unchanged. Each value set puts the cursor at the
			// end of its text.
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
			TextView statusButton = (TextView)findViewById(R.id.statusView);
			statusButton.setText( statusString );
			user.setFocusable(true);
		}
		/**
		 * Hides the port step and shows the login step. This is the same switch the update button
		 * makes after logout.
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
	/**
	 * Sends subscriber details off the UI thread. Any exception is discarded.
	 */
	public class SendSubscriberDetailsThread extends Thread {
		public void run() {
			try {
				sendSubscriberDetails( user );
			} catch (Exception e) {}
		}
	}
}
