package com.bralalio.stringvoip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.abtollc.api.SipProfile;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.AbtoPhoneCfg;

public class MainActivity extends Activity implements SensorEventListener {

    private AbtoPhone abtoPhone;
    public long accountId;
    private EditText callUri;

    private AlertDialog inCallDialog;
    private SensorManager mSensorManager;

    private boolean registered = false;
    private boolean isCaling = false;
    private boolean isRinging = false;
    private boolean canRequestAccntBalance = true;


    private String user;
    private String pass;
    private String domain;

    public String currPersonToCall = "";
    public String statusString = "";

    UITimer timer = null;

    public MyRunnable runMethod = new MyRunnable();
    public RegisterDialog regDialog = null;

    private boolean hasChild = false;
    private boolean backFromChild = false;
    private boolean bAutoLogin = false;
    private boolean bLoggedOut = false;
    private boolean bCloseApp = false;
    private boolean bAppBroughtToForegroundDuringACall = false;

    private long stTime = 0, endTime = 0;
    private float currTextSize_callUri = 25.0f;

    AudioManager audioManager = null;
    private Sensor mSensor = null;

    private int offsetPos = 0;

    private float dialer_status_text_size = 0.0f;
    private boolean hasInitialised = false;
    private boolean registrationInProgress = false;
    private boolean screenOffTriggered = false;

    ProgressDialog dialog = null;

    @Override
    public void onLowMemory() {
        Toast.makeText(MainActivity.this, "Memory warning received", 1000).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * An active or ringing call keeps running behind a notification instead of being torn down.
     * Otherwise the account is unregistered, and bCloseApp ensures this happens only once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (inCallDialog != null) {
                abtoPhone.rejectCall();
                inCallDialog.dismiss();
            }
            if (isCaling || isRinging)
                createNotification();
            else {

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child requests (99 with result 2, and 98 with result 4) fill the dialer the same
        // way. hasChild is cleared for any result of these requests, including a cancel.
        if (requestCode == 99) {
            if (resultCode == 2) {

                callUri.setTextSize(currTextSize_callUri);
                callUri.setText(safeSipNumber(data.getStringExtra("ph")));
                currPersonToCall = data.getStringExtra("name");
                ((EditText) findViewById(R.id.contact_name)).setText(currPersonToCall);

                // Places the cursor after the last digit so that further typing appends.
                offsetPos = callUri.getText().length();
                callUri.setSelection(offsetPos);
                callUri.setCursorVisible(true);
                backFromChild = true;

                autoScrollTextIfRequired(((EditText) findViewById(R.id.contact_name)));
            }
            hasChild = false;
        } else if (requestCode == 98) {
            if (resultCode == 4) {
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
     * The call flags are read for the status text size, the elapsed time and the notification
     * removal before they are cleared further down. Keep that order.
     */
    public void OnCallDisconnectedEvent(String remoteContact, int callId) {
        findViewById(android.R.id.content).setKeepScreenOn(false);

        // Re-armed here so the balance request further down can fire once for this disconnect.
        canRequestAccntBalance = true;
        if (isCaling)
            ((EditText) findViewById(R.id.dialer_status)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, dialer_status_text_size);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        final Button mainBut = (Button) (findViewById(R.id.main_button));

        ((EditText) findViewById(R.id.dialer_status)).setText(Constants.CALL_DROPPED_STATE);

        endTime = System.currentTimeMillis();

        // While the app was in the background the ticking timer is not trusted, so the duration is
        // recomputed from stTime. For example, a start 95,000 ms ago gives 95 seconds.
        if (bAppBroughtToForegroundDuringACall)
            if (isCaling)
                runMethod.setSecs((int) ((System.currentTimeMillis() - stTime) / 1000));

        addCallLogs("OUT_CALL".toString(), runMethod.getElapsedSecs());

        if (timer != null) {
            timer.stop();

            // Puts the shared timer back into mode 0 with a 15000 ms non-repeating interval. This
            // is the same reset used after unregistration.
            runMethod.setData(MainActivity.this, (short) 0);
            timer.setInterval(15000, false);
        }

        autoScrollTextIfRequired(((EditText) findViewById(R.id.contact_name)));

        try {
            audioManager.setSpeakerphoneOn(false);
            ((Button) findViewById(R.id.spk)).setBackgroundResource(R.drawable.spk_off);
            abtoPhone.setSpeakerLevel(2.0f);
        } catch (Exception e) {
        }

        mainBut.setText("");
        mainBut.setBackgroundResource(R.drawable.call);

        // Cleared before the thread starts, so another disconnect cannot launch a second balance
        // request until the flag is re-armed.
        if (isAppForeground() && canRequestAccntBalance) {
            canRequestAccntBalance = false;
            ((EditText) findViewById(R.id.dialer_status)).setText(Constants.ACCNT_BAL_REQ);
            GetUserBalanceThread thr = new GetUserBalanceThread();
            thr.start();
        }

        if (!isAppForeground() && (isCaling || isRinging)) {
            ((EditText) findViewById(R.id.dialer_status)).setText(Constants.ACCNT_BAL_REQ);
            removeNotification();
        }

        callUri.setEnabled(true);

        isCaling = false;
        isRinging = false;

        // Restores the idle dialer: keypad and navigation enabled, speaker disabled, proximity
        // listener removed.
        BlockUIOnCall(true);
        UnBlockUserInteraction(true);

        if (inCallDialog != null)
            inCallDialog.dismiss();

        showVideoWindows(false);
    }

    /**
     * Fetches the balance off the UI thread. The result, or Constants.REQUEST_TIMEOUT on any
     * exception, is handed to uiHandler as msg.obj.
     */
    public class GetUserBalanceThread extends Thread {
        @Override
        public void run() {
            try {
                String bal = getUserBalance(user);
                Message msg = new Message();
                msg.obj = bal;
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.obj = Constants.REQUEST_TIMEOUT;
                uiHandler.sendMessage(msg);
            }
        }
    }

    public void removeNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Keeps only the ASCII digits 0-9 and drops everything else, so a leading "+" never survives
     * to the check below. For example, "+44 (20) 7946" becomes "44207946". Null input throws a
     * NullPointerException.
     */
    public static String safeSipNumber(String input) {
        char[] allowed = "0123456789".toCharArray();

        char[] charArray = input.toString().toCharArray();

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

        if (strSafeNo.length() > 2) {

            if (strSafeNo.substring(0, 1).equalsIgnoreCase("+"))
                strSafeNo = strSafeNo.substring(1);

            // A leading international "00" is stripped only when more than two digits remain.
            // "0044123" becomes "44123", while "00" on its own is returned unchanged.
            if (strSafeNo.substring(0, 2).equalsIgnoreCase("00"))
                strSafeNo = "" + strSafeNo.substring(2);
            else
                strSafeNo = "" + strSafeNo;
        }
        return strSafeNo;
    }

    public void CloseCurrActivity() {
        finish();
    }

    /**
     * The keypad is only touched during an outgoing call. While idle, it keeps whatever state
     * BlockUIOnCall gave it.
     */
    public void BlockUIOnProximity(boolean bBlock) {
        ((Button) findViewById(R.id.main_button)).setEnabled(!bBlock);
        ((Button) findViewById(R.id.spk)).setEnabled(!bBlock);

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

    public void InitiateOnUnregistered() {
        if (timer != null) {
            // Only a timer running in mode 4 is reset; other modes are left running.
            if (runMethod.mode == 4) {
                timer.stop();
                runMethod.setData(MainActivity.this, (short) 0);
                timer.setInterval(15000, false);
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

        // On app close, the calling thread is blocked for 1750 ms before leaving through
        // onBackPressed.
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

            final AbtoPhoneCfg abtoConfig = new AbtoPhoneCfg(MainActivity.this
                    .getApplicationContext());

            abtoConfig.LoadFromDb();
            SipProfile sp = new SipProfile();
            sp = abtoConfig.getAccount(accountId);

            if (sp != null) {
                // Blanks the stored username of this account so the saved profile no longer
                // carries the login.
                sp.username = "";
                abtoConfig.updateAccount(sp);
            }

            regDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            regDialog.setLoginCredentials(user, pass, "proxy.dialer.example");
            regDialog.strCalledFrom = "10";
            try {
                regDialog.show();
            } catch (Exception e) {

            }
        }

        // Runs on both paths. bLoggedOut is true here only when the app is not closing.
        writeUserCredentials(user, pass, domain, regDialog.bRemember, bAutoLogin, bLoggedOut);
    }

    /**
     * Despite the name, true enables the dialer and navigation controls, and false locks them for
     * a call. Only false registers the proximity listener, so the sensor runs only while the call
     * UI is locked.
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
        LinearLayout myLayout = (LinearLayout) findViewById(R.id.myaccount_ll);
        myLayout.setEnabled(bBlock);
        ((TextView) findViewById(R.id.my_accnt_txtView)).setEnabled(bBlock);
        ((Button) findViewById(R.id.call_logs)).setEnabled(bBlock);

        callUri.setEnabled(bBlock);
        ((EditText) findViewById(R.id.contact_name)).setEnabled((bBlock));

        if (!bBlock) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * true enables the keypad and the call button. Navigation buttons follow the argument only
     * after initialisation and while a call, ring or registration is in progress; otherwise they
     * are always enabled.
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

        if (hasInitialised) {
            if (isCaling || isRinging || registrationInProgress) {

                ((Button) findViewById(R.id.contacts)).setEnabled((bBlock));
                ((Button) findViewById(R.id.my_account)).setEnabled(bBlock);
                LinearLayout myLayout = (LinearLayout) findViewById(R.id.myaccount_ll);
                myLayout.setEnabled(bBlock);
                ((TextView) findViewById(R.id.my_accnt_txtView)).setEnabled(bBlock);
                ((Button) findViewById(R.id.call_logs)).setEnabled(bBlock);

            } else {
                ((Button) findViewById(R.id.contacts)).setEnabled(true);
                ((Button) findViewById(R.id.my_account)).setEnabled(true);
                LinearLayout myLayout = (LinearLayout) findViewById(R.id.myaccount_ll);
                myLayout.setEnabled(true);
                ((TextView) findViewById(R.id.my_accnt_txtView)).setEnabled(true);
                ((Button) findViewById(R.id.call_logs)).setEnabled(true);
            }
        } else {
            ((Button) findViewById(R.id.contacts)).setEnabled(true);
            ((Button) findViewById(R.id.my_account)).setEnabled(true);
            LinearLayout myLayout = (LinearLayout) findViewById(R.id.myaccount_ll);
            myLayout.setEnabled(true);
            ((TextView) findViewById(R.id.my_accnt_txtView)).setEnabled(true);
            ((Button) findViewById(R.id.call_logs)).setEnabled(true);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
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
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    //remove list of shared preferences
    public void clearSPList(Context context, String constant, int index) {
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
                if (index >= 0 && index < Constants.MAX_CALL_LOGS) {
                    editor.remove(constant + "_" + index);
                    editor.remove(constant + "_size");
                    editor.commit();
                    editor.putInt(constant + "_size", size - 1);
                    editor.commit();
                }
            }
        }
    }

    /**
     * A list is stored as keys constant_0 to constant_(n-1) plus a count under constant_size. The
     * new string goes into the slot at the current count, and the count is capped at
     * Constants.MAX_CALL_LOGS. Any exception is swallowed, so a failed write leaves no trace.
     */
    public void writeList(Context context, String constant, String str) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication());
            SharedPreferences.Editor editor = pref.edit();

            int size = pref.getInt(constant + "_size", 0);

            // Both branches write the same key, because a count of 0 already yields constant_0.
            if (size > 0)
                editor.putString(constant + "_" + size, str);
            else {
                editor.putString(constant + "_" + "0", str);
            }

            size++;

            if (size >= Constants.MAX_CALL_LOGS)
                editor.putInt(constant + "_size", Constants.MAX_CALL_LOGS);
            else
                editor.putInt(constant + "_size", size);

            editor.commit();
        } catch (Exception e) {
        }
    }

}
