package com.bralalio.stringvoip;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;
import org.abtollc.utils.codec.Codec;

public class MainActivity extends Activity implements SensorEventListener {

	private AbtoPhone abtoPhone;
	private EditText callUri;
	private String user;
	private boolean registered = false;
	private boolean isCaling =false; 
	private boolean isRinging = false;
	public String currPersonToCall = "";
	public String currNoToCall="";
	
	private boolean bAppBroughtToForegroundDuringACall=false;
	
	
	private float contact_name_EditText_Width = 0F;
	private List<CallLogsBean> list = new ArrayList<CallLogsBean>();
	private float currTextSize_selectNameBtn = 25f;
	
	private boolean registrationInProgress = false;
	public Dialog userInfoDialog = null;
	
	/**
	 * Returns how many pixels the text overflows the field, plus 2%, or 0 if it fits. Example: 500
	 * px of text in 400 px gives 102. When the field has no width yet, the stored
	 * contact_name_EditText_Width is used.
	 */
	private int shallAccomodateText(EditText edtView){		
		int nRet = 0;
		float strWidthInPixels = getStringWidthInPixels(edtView);
		float edtTextWidthInPixels = 0;
		
		if(edtView != null && edtView.getWidth() > 0){
			DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
			edtTextWidthInPixels = (float)edtView.getWidth() * metrics.density;			
		} else
			edtTextWidthInPixels = contact_name_EditText_Width;
		
		if(strWidthInPixels > edtTextWidthInPixels)
			nRet = (int)((strWidthInPixels - edtTextWidthInPixels) * 102 / 100);
		
		return(nRet);
	}
	
	private void isChangeRequiredForSelectNameTextSize(Button selNameButton){		
		int percentageTextSize = shallAccomodateText(selNameButton);
		
		// Shrink the text when it takes more than 45% of the button width
		if(percentageTextSize > 45){	
			int percentDiff =  percentageTextSize - 45;
			// Example: percentage 65 gives percentDiff 20, plus 20*24/100 = 4 in integer math, so
			// 24; size = 25 - 25*24/100 = 19. The shrink always starts from the base size, so
			// repeated calls do not compound.
			selNameButton.setTextSize(currTextSize_selectNameBtn - currTextSize_selectNameBtn*(percentDiff +  (percentDiff * 24/100))/100);
		} else{
			selNameButton.setTextSize(currTextSize_selectNameBtn);			
		}		
	}
	
	public int shallAccomodateText(Button btnView){
		
		int nRet = 0;
		if (btnView != null) {
			
	        Paint paint = new Paint();
	        Rect bounds = new Rect();

	        paint.setTypeface(btnView.getTypeface());
	        // Measures at the base size rather than the button's current size, so a button that
	        // has already been shrunk still reports its full-size percentage.
	        float textSize = currTextSize_selectNameBtn;
	        paint.setTextSize(textSize);

	        String text = btnView.getText().toString();
	        paint.getTextBounds(text, 0, text.length(), bounds);
	        // Text width as a percentage of the button (or screen) width
	        if(btnView.getWidth() > 0)
	        	nRet = (int)(((float)bounds.width() / (float)btnView.getWidth()) * 100);
	        else
	        	nRet = (int)(((float)bounds.width() / Constants.widthPixels) * 100);
		}
        
        return nRet;
	}
	
	private float getStringWidthInPixels(EditText edtView){
				
		float textSizeInPixels;
		Paint paint = new Paint();
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		// The text size is scaled by display density before measuring.
		textSizeInPixels = edtView.getTextSize() * metrics.density;
		paint.setTextSize(textSizeInPixels);
		paint.measureText(edtView.getText().toString());
		
		return paint.measureText(edtView.getText().toString());
	}
	
	private float getStringWidthInPixels(TextView txtView){
		
		float textSizeInPixels;
		Paint paint = new Paint();
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();		
		textSizeInPixels = txtView.getTextSize() * metrics.density;
		paint.setTextSize(textSizeInPixels);
		paint.measureText(txtView.getText().toString());
				
		return paint.measureText(txtView.getText().toString());
	}
	
	private void setDesiredSettings(){
		
		AbtoPhoneCfg abtoConfig = this.abtoPhone.getConfig();		
											
		//Default port configuration
		String portValue = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("sip_port", "");		
		// A saved port overrides Constants.PORT only when it is non-empty. A non-numeric value
		// makes parseInt throw.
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
		// A priority of 0 disables a codec for both narrowband and wideband, so G729 at 120 is the
		// only one left to negotiate.
		abtoConfig.setCodecPriority(Codec.G729,AbtoPhoneCfg.CODEC_NB,(short)120);
		abtoConfig.setCodecPriority(Codec.G729,AbtoPhoneCfg.CODEC_WB,(short)120);										
				
		abtoConfig.SaveToDb();				
		
		//Read back the configured priorities
		abtoConfig.getCodecPriority(Codec.G729,AbtoPhoneCfg.CODEC_WB,(short)0);
		abtoConfig.getCodecPriority(Codec.G729,AbtoPhoneCfg.CODEC_NB,(short)0);		
		
	}
		
	private boolean isAppForeground() {	    
		ActivityManager mActivityManager = (ActivityManager) getSystemService("activity");
	    List<ActivityManager.RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();	
	    Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();	    	   
	    while(i.hasNext()){
	        ActivityManager.RunningAppProcessInfo info = i.next();            
	        // Matches on uid, so any process of this app in the foreground counts.
	        if(info.uid == this.getApplicationInfo().uid && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
	        	return(true);	               
	    }
	    return (false);
	}
	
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
	
	public void setPortAndInitializeABTO(int portNo){
		
		AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(getApplicationContext());
		
		abtoConfig.setSipPort(portNo);
		abtoConfig.SaveToDb();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        SharedPreferences.Editor editor = prefs.edit();
        // The port is read back from the config and stored under "sip_port", the key
        // setDesiredSettings reads on the next setup.
        editor.putString("sip_port", Integer.toString(abtoConfig.getSipPort()));
        editor.commit();
		
		if (!isConnectingToInternet(getApplicationContext())){			
			Toast.makeText(this, Constants.NO_INTERNET_CONN_MSG, 1000).show();
		} else{
			// Initialization runs only for a registered account that has no registration in
			// progress.
			if(!registered || registrationInProgress)
				return;
			
			// The flag is set before initialize, so a second call that arrives meanwhile returns
			// early.
			registrationInProgress = true;			
			
			try {
				UnBlockUserInteraction(false);
				abtoPhone.initialize();
			} catch (Exception e){				
			}
		}
	}
	
	public void setNewPort(int portNo){
				
		AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(getApplicationContext());
		abtoConfig.setSipPort(portNo);
		abtoConfig.SaveToDb();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sip_port", Integer.toString(abtoConfig.getSipPort()));
		editor.commit();	
		// Unlike setPortAndInitializeABTO, this only persists the port and does not reinitialize
		// the phone.
		Constants.PORT = portNo;
	}
	
	public String myCurrentLanguageIs(){
		
		// Returns the locale's display name, not a language code.
		String strCurrentLang = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
		return strCurrentLang;
	}
	
	public void iAmSuiciding(){
		// Ends the process immediately. Unlike doRestart, no relaunch is scheduled.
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
	                    // FLAG_CANCEL_CURRENT replaces any earlier restart intent with the same
	                    // request code, so only the latest one fires.
	                    PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);		                    
	                    AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);		                    
	                    // The alarm has to be set before the process is killed, because nothing
	                    // runs afterwards. RTC does not wake a sleeping device, so the relaunch
	                    // may be delayed until it wakes.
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

	public String getCallDuration(int seconds, int mode){
		
		int hour = 0, min = 0, sec = 0;		
		
		if(seconds > 59){
			min = (int)seconds/60;
			sec = (int)seconds % 60;
		}else{
			sec = (int) seconds;
		}		
		
		// Example: 3725 s gives min 62, sec 5, then hour 1, min 2. Mode 1 prints only minutes and
		// seconds ("2 ... 5 ..."), so the hour is dropped there.
		if(min > 59){
			hour = (int)min/60;
			min = min % 60;
			seconds = (int)sec;
			if(seconds > 59){
				min = (int)seconds/60;
				sec = (int)seconds % 60;
			}else{
				sec = (int) seconds;
			}						
		}
		
		String strDurationBit;
		
		if(mode == 1)
			strDurationBit = String.format("%d " + Constants.MINS_STR + " %d " + Constants.SECS_STR, min, sec);
		else
			strDurationBit = String.format("%s:%s:%s ", formatToDecimalPlaces(hour, (short)2), 
					formatToDecimalPlaces(min, (short)2), formatToDecimalPlaces(sec, (short)2));
		
		return strDurationBit;
	}
	
	public String getDate(){
	       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	       String date = sdf.format(new Date());	
	       return date.split(" ")[0];
	}
	
	public String getTime(){
	      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	      String date = sdf.format(new Date());				
	      return date.split(" ")[1];
	}	

	public void addCallLogs(String strCallLogMode, int durationInSecs) {
		String strDate = getDate();
		String strTime = getTime();

		String strPersonName = this.currPersonToCall.trim();

		if (strPersonName.length() == 0)
			strPersonName = Constants.UNKNOWN_MSG;

		String strPhoneNo;
		// Once the app has been brought to the foreground during a call, the number saved with the
		// call is logged instead of the dial field. The flag is reset here, so this holds for one
		// log entry only.
		if (bAppBroughtToForegroundDuringACall) {
			strPhoneNo = safeSipNumber(this.currNoToCall);
			bAppBroughtToForegroundDuringACall = false;
		} else {
			strPhoneNo = safeSipNumber(callUri.getText().toString().trim());
		}

		if (strPhoneNo.length() == 0)
			strPhoneNo = Constants.UNKNOWN_NO;

		// ALL_CALL is never written; only the per-mode logs are stored.
		if (!strCallLogMode.equals("ALL_CALL")) {
			String strNewCallLog;
			if (strCallLogMode.equals("IN_CALL".toString()))
				strNewCallLog = strCallLogMode + "," + strPersonName + "," + strPhoneNo + ","
						+ strDate + "," + strTime + "," + getCallDuration(durationInSecs, 1);
			else
				strNewCallLog = strCallLogMode + "," + strPersonName + "," + strPhoneNo + ","
						+ strDate + "," + strTime + "," + getCallDuration(durationInSecs, 1);

			ArrayList<String> existingLogs = readList(getApplicationContext(), strCallLogMode);

			// When the log is full, drop the oldest entry and rewrite the rest
			if (list.size() >= Constants.MAX_CALL_LOGS) {

				// The stored entries are cleared before the survivors are written back, so none of
				// them is stored twice.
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
		
		if (list.size() > 0)
			list.clear();		
	}
	
	//To unregister from server
	public void silentlyUnregister() {
		// Unregistering is skipped during an active or ringing call, while offline, and
		// mid-registration. The dialog below is dismissed in every case.
		if (registered && isConnectingToInternet(getApplicationContext()) && !isCaling && !isRinging && !registrationInProgress) {
			try {
				abtoPhone.unregister();
			} catch (RemoteException e) {							
			}
		}
		if (userInfoDialog != null && userInfoDialog.isShowing())
			userInfoDialog.dismiss();		
	}		
	
	public class GetUserBalanceThread extends Thread {
        @Override
        public void run() {
            try {
                
            	// Runs off the UI thread. The handler always receives a String: the balance, or
            	// the timeout text for any exception.
            	String bal = getUserBalance(user);
                // send to handler
                Message msg = new Message();
                msg.obj = bal;
                uiHandler.sendMessage(msg);
                
            } catch ( Exception e ) {
                Message msg = new Message();
                msg.obj = Constants.REQUEST_TIMEOUT;
                uiHandler.sendMessage(msg);
            }
            
        }
	}
	
	private class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus){
            
        	// Only the contact name field is handled. Gaining focus stops auto-scrolling; losing
        	// focus restarts it if needed and hides the keyboard.
        	if(v.getId() == R.id.contact_name){
               if(hasFocus){
            	   stopAutoScrollingTimers();
               } else{
            	   autoScrollTextIfRequired((EditText)findViewById(R.id.contact_name));
            	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
               }
        	}
       }
	}
}
