package com.bralalio.stringvoip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;

public class MainActivity extends Activity implements  SensorEventListener{
 
    private AbtoPhone abtoPhone;
    public long accountId;   

	private String user, pass, domain;
	private boolean registered = false;

	private String activeRemoteContact;

	private LinearLayout inParrent;
	private LinearLayout outParrent;
	private LinearLayout allVideoLayout;

	private EditText callUri;

	private boolean isCaling = false, isRinging = false;

	public String currPersonToCall = "";
	public String currNoToCall = "";

	UITimer timer = null;
	public MyRunnable runMethod = new MyRunnable();

	public RegisterDialog regDialog = null;
	private boolean hasChild = false;
	private boolean backFromChild = false;
	private boolean bAutoLogin = false;
	private boolean bLoggedOut = false;
	private boolean bCloseApp = false;
	private boolean bAppBroughtToForegroundDuringACall = false;

	private long stTime = 0;

	private List<CallLogsBean> list = new ArrayList<CallLogsBean>();

	private float currTextSize_callUri = 25;

	AudioManager audioManager = null;

	List<ContactBean> listContacts = new ArrayList<ContactBean>();

	private int offsetPos = 0;
	private float dialer_status_text_size = 0;

	private boolean screenOffTriggered = false;
	private int addressBookListSize = 0;

	ProgressDialog dialog = null;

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
				showDialog(199);
			}
		}
	}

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

		mNotificationManager.notify(195, mBuilder.build());
	}

	public boolean isAnExistingContact(String strContactName,
			String strContactNumber) {
		boolean bExists = false;

		if (strContactName.equalsIgnoreCase(Constants.UNKNOWN_MSG)) {
			bExists = true;
		} else {
			try {

				if (listContacts != null && listContacts.size() == 0) {
					getContactNameForThisNumber(strContactNumber);
				}

				if (listContacts != null && listContacts.size() > 0) {
					ContactBean beanAddressBook;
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

	public void InitiateCall(String sipNumberToCall) {

		try {
			new SendSubscriberDetailsThread().start();

			currPersonToCall = (((EditText) findViewById(R.id.contact_name))
					.getText().toString());
			currNoToCall = MainActivity.safeSipNumber(sipNumberToCall);
			audioManager.setSpeakerphoneOn(false);
	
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

			isRinging = true;
			isCaling = false;

			((EditText) findViewById(R.id.dialer_status))
			.setText(Constants.CALLING_STATE);

			stopAutoScrollingTimers();
			if (timer != null) {
				runMethod.setSecs(0);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		Button mainBut = (Button) findViewById(R.id.main_button);
		mainBut.setBackgroundResource(R.drawable.hangup);
		mainBut.setText("");

		findViewById(android.R.id.content).setKeepScreenOn(true);
		stTime = System.currentTimeMillis();

		writeUserCredentials(user, pass, domain, regDialog.bRemember,
				bAutoLogin, bLoggedOut);

		if (listContacts != null && listContacts.size() > 0) {
			listContacts.clear();
		}

		BlockUIOnCall(false);

	}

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

				timer.setInterval(15000, false);
			}
			if (isCaling) {
				((EditText) findViewById(R.id.dialer_status))
				.setTextSize(
						TypedValue.COMPLEX_UNIT_DIP,
						dialer_status_text_size);
			}
			((EditText) findViewById(R.id.dialer_status))
			.setText(Constants.CALL_DROP_REQUEST_STATE);
			runMethod.setData(MainActivity.this, (short) 2);
			timer.setInterval(18000, false);
			timer.start();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void myAccount() {
		try {

			if (isConnectingToInternet(getApplicationContext())) {

				String strAccntURL = "https://secure.sipservice.example/account/Mobile/Login.aspx?login="
						+ user.trim() + "&password=" + pass.trim();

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

	@Override
	protected final void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 196:
			String strNewContact = Constants.CALL_LOGS_NAME + " :: "
					+ currPersonToCall + "\n" + Constants.CALL_LOGS_NUMBER
					+ " :: "
					+ safeSipNumber(callUri.getText().toString());
			((AlertDialog) dialog).setMessage(Constants.ADD_TO_PHONE_CONTACTS
					+ "\n\n" + strNewContact);

			userInfoDialog = dialog;
			break;

		case 197:
			userInfoDialog = dialog;
			break;

		default:
			super.onPrepareDialog(id, dialog);

		}
	}

	public Dialog userInfoDialog = null;

	@Override
	protected final Dialog onCreateDialog(int id) {

		AlertDialog alert;
		switch (id) {

		case 196:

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


		case 197:

			AlertDialog.Builder builder197 = new AlertDialog.Builder(this);
			builder197.setMessage(Constants.UNREGISTERING).setCancelable(false);
			alert = builder197.create();
			userInfoDialog = alert;
			break;

		case 198:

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

		case 199:

			AlertDialog.Builder builder199 = new AlertDialog.Builder(this);
			builder199.setMessage(Constants.CLOSE_APP_STR)
			.setCancelable(false)
			.setPositiveButton(Constants.YES_MSG,
					new DialogInterface.OnClickListener() {
				public void onClick(
						final DialogInterface dialog,
						final int id) {
					bCloseApp = true;
					

					if (registered) {
						showDialog(197);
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

	@SuppressLint("NewApi")
	public boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	public String getLastDialledNo() {

		String strLastDialled = "";
		readList(getApplicationContext(), "OUT_CALL");

		if (this.list.size() > 0) {
			CallLogsBean item = (CallLogsBean) this.list
					.get(this.list.size() - 1);
			strLastDialled = item.getName().trim().toString() + ","
					+ item.getPhoneNo().trim().toString();
		}

		return strLastDialled;
	}

	public void showRegDialog() {
		if (regDialog != null && !regDialog.isShowing()) {
			if (!registered && isAppForeground()) {
				applyUserCredentialsToSession(readUserCredentials());

				regDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if (regDialog.bRemember) {
					regDialog.setLoginCredentials(user, pass,
							"proxy.sipservice.example");

				} else {
					regDialog.setLoginCredentials("", "", "proxy.sipservice.example");
				}

				regDialog.strCalledFrom = "7";
				regDialog.show();
			}
		}
	}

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
							timer.setInterval(8000, false);
							timer.start();

							abtoPhone.unregister();
						}
					}

				}
			} else {

				if (regDialog != null && !regDialog.isShowing()) {
					regDialog
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					if (!regDialog.bRemember) {
						regDialog.setLoginCredentials("", "",
								"proxy.sipservice.example");
					} else {
						regDialog
						.setLoginCredentials(user, pass, "proxy.sipservice.example");
					}

					regDialog.strCalledFrom = "5";
					regDialog.show();
				}
			}
		} catch (RemoteException ex) {
		}
	}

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
		boolean nestedReturn;

		final int itemId = item.getItemId();
		switch (itemId) {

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

			nestedReturn = true;
			break;

		case R.id.menu_login:
			loginlogout();
			nestedReturn = true;
			break;

		default:
			nestedReturn = super.onOptionsItemSelected(item);
			break;

		}
		return nestedReturn;
	}

	// wait in background
	@Override
	protected void onPause() {
		super.onPause();
		if (listContacts != null && listContacts.size() > 0) {
			listContacts.clear();
		}
		((Button) findViewById(R.id.selectNameBtn)).setVisibility(View.GONE);
		
		if (timer != null) {
			timer.stop();
			runMethod.setData(MainActivity.this, (short) 0);
			timer.setInterval(15000, false);
			if (isCaling) {
				bAppBroughtToForegroundDuringACall = false;
				writeUserCredentials(user, pass, domain, regDialog.bRemember,
						bAutoLogin, bLoggedOut);
			}
		}

		if (!hasChild) {
			if (isCaling || isRinging) {
				createNotification();
			}
		}
	}

	// resume from background
	@Override
	public void onResume() {
		super.onResume();
		
		if (abtoPhone != null && abtoPhone.getActiveCallId() != -1) {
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
					runMethod.setDoTaskOnFirstPass(true);
					timer.setInterval(1000, false);
					applyUserCredentialsToSession(readUserCredentials());
					timer.start();

				}

			}

			bAppBroughtToForegroundDuringACall = true;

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

		if (backFromChild == true) {
			backFromChild = false;
		} else {

			if (abtoPhone == null) {
				abtoPhone = ((AbtoApplication) getApplication())
						.getAbtoPhone();
			}

		}
	}

}
