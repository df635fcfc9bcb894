/*
 * Follows a placed call from dialling to hang-up. It covers the call timer, the log record and
 * balance post written afterwards, and the offer to save a new name as a contact. It also covers
 * DTMF keys, the speaker button and volume slider, the proximity sensor, a network loss, and a
 * trip to the background and back.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.SeekBar;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import standin.AccountPortal;

public class CallTest extends DialerCase {

	/**
	 * Returns the drawable resource a view's background was created from, which tells the call
	 * button apart from the hang-up button.
	 */
	int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Logs in, dials and presses the main button; the call is expected to connect at once.
	 */
	void callConnected(String number) throws Exception {
		loginAsAlice();
		dial(number);
		click(R.id.main_button);
		assertEquals(Constants.CALL_CONNECTED_STATE, status());
	}

	@Test
	public void aCallConnectsTicksHangsUpAndIsLogged() throws Exception {
		// Cleared so that get(0) below is this test's post.
		AccountPortal.subscriberPosts.clear();
		callConnected("5551234");
		assertEquals(R.drawable.hangup, background(R.id.main_button));
		// Advances the main looper clock by two seconds, enough for the timer to show two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:00:02 ", status());

		click(R.id.main_button);
		assertEquals(R.drawable.call, background(R.id.main_button));
		String log = PreferenceManager.getDefaultSharedPreferences(activity).getString("OUT_CALL_0", "");
		// The record holds the mode, Constants.UNKNOWN_MSG as the name of a number with no
		// contact, the number, date, time and the duration.
		assertTrue(log, log.startsWith("OUT_CALL," + Constants.UNKNOWN_MSG + ",5551234,") && log.endsWith(",0 min 2 s"));
		// Right after hang-up the status asks for the balance. The portal's reply and the post
		// arrive from another thread, which is why await is needed.
		assertEquals(Constants.ACCNT_BAL_REQ, status());
		await(() -> status().startsWith(Constants.BAL_STR) && !AccountPortal.subscriberPosts.isEmpty());
		assertEquals("alice", AccountPortal.subscriberPosts.get(0).get("UserID"));
		assertEquals(Constants.OS_ID, AccountPortal.subscriberPosts.get(0).get("OSID"));
	}

	@Test
	public void aNewNameIsAddedToTheContactsBeforeTheCall() throws Exception {
		loginAsAlice();
		dial("5551234");
		view(R.id.contact_name).setText("Zoe Field");
		click(R.id.main_button);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith(Constants.ADD_TO_PHONE_CONTACTS));
		// Accepting the offer adds the contact, and then the call goes ahead.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Constants.CALL_CONNECTED_STATE, status());

		Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		boolean found = false;
		while (phones.moveToNext())
			found |= phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).equals("Zoe Field")
					&& phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).equals("+5551234");
		// The contact must be stored with the new name and the number with a leading '+'.
		assertTrue(found);
		click(R.id.main_button);
		// The lookup still finds the name for the number without the '+'.
		assertEquals("Zoe Field", activity.getContactNameForThisNumber("5551234"));
	}

	@Test
	public void inACallTheKeysSpeakerSliderAndProximityWork() throws Exception {
		callConnected("5551234");
		// Cleared so that only this test's key presses are searched.
		ShadowLog.clear();
		// During a call the keys send DTMF tones and leave the number field as it was dialled.
		dial("5#");
		assertTrue(ShadowLog.getLogsForTag("AbtoPhone").stream().anyMatch(l -> l.msg.startsWith("DTMF 5")));
		assertTrue(ShadowLog.getLogsForTag("AbtoPhone").stream().anyMatch(l -> l.msg.startsWith("DTMF #")));
		assertEquals("5551234", view(R.id.sip_number).getText().toString());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		click(R.id.spk);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.spk_on, background(R.id.spk));
		// Switching the speaker on sets the phone's speaker level to 1.0.
		assertEquals(1.0f, phone().getSpeakerLevel(), 0);
		click(R.id.spk);
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.spk_off, background(R.id.spk));

		((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(40);
		// The slider's progress is passed on as the speaker level.
		assertEquals(40.0f, phone().getSpeakerLevel(), 0);

		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// A proximity value of 0 disables the buttons, and a value of 5 enables them again.
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
		assertFalse(activity.findViewById(R.id.main_button).isEnabled());
		assertFalse(activity.findViewById(R.id.button5).isEnabled());
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).build());
		assertTrue(activity.findViewById(R.id.main_button).isEnabled());
		assertTrue(activity.findViewById(R.id.button5).isEnabled());
	}

	@Test
	public void losingTheNetworkHangsUp() throws Exception {
		callConnected("5551234");
		dropNetwork();
		// The broadcast makes the activity notice the lost network. The call is hung up and no
		// call id stays active.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(R.drawable.call, background(R.id.main_button));
		assertEquals(-1, phone().getActiveCallId());
	}

	@Test
	public void leavingDuringACallNotifiesAndComingBackRestoresTheCall() throws Exception {
		callConnected("5551234");
		controller.pause().stop();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(Constants.NOTIFY_ME));
		// Emptied so the check after resuming shows that the number was restored.
		view(R.id.sip_number).setText("");

		controller.restart().resume();
		idle();
		assertEquals(Constants.CALL_CONNECTED_STATE, status());
		assertEquals("5551234", view(R.id.sip_number).getText().toString());
		assertEquals(R.drawable.hangup, background(R.id.main_button));
	}
}
