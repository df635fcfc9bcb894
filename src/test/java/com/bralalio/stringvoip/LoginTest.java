/*
 * Covers the login dialog: its first showing, a successful login that later starts reuse, a wrong
 * password, an empty field, no network, and the status each server failure code leads to.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;
import java.lang.reflect.Field;
import org.abtollc.sdk.AbtoPhone;
import org.abtollc.sdk.OnRegistrationListener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends DialerCase {

	@Test
	public void firstStartShowsTheLoginDialog() {
		assertEquals(Constants.PLZ_LOGIN_STR, status());
		Dialog dialog = loginDialog();
		assertNotNull(dialog);
		assertEquals(Constants.DOMAIN_URL_STR, ((TextView) dialog.findViewById(R.id.domain)).getText().toString());
		// Keys stay disabled until login.
		assertFalse(activity.findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void loginRegistersAndTheNextStartRegistersByItself() throws Exception {
		loginAsAlice();
		assertNull(loginDialog());
		assertTrue(activity.findViewById(R.id.sip_number).isEnabled());
		assertTrue(activity.findViewById(R.id.button5).isEnabled());
		// The user is saved, which lets the next start register without the dialog.
		assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(activity).getString("sip_user", ""));

		controller.pause().stop().destroy();
		idle();
		// A new activity built after destroy, as on a later app start.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> status().startsWith(Constants.BAL_STR));
		assertNull(loginDialog());
		assertTrue(activity.findViewById(R.id.sip_number).isEnabled());
	}

	@Test
	public void aWrongPasswordBringsTheDialogBackWithTheInvalidText() {
		login("alice", "wrong");
		Dialog dialog = loginDialog();
		assertNotNull(dialog);
		// The dialog returns, showing the invalid-credentials text in its own status view.
		assertEquals(Constants.INVALID_LOGIN_CREDENTIALS, ((TextView) dialog.findViewById(R.id.statusView)).getText().toString());
		assertEquals(Constants.PLZ_LOGIN_STR, status());
	}

	@Test
	public void anEmptyFieldOrNoNetworkOnlyToasts() {
		login("alice", "");
		// An empty password is refused with the registration-details toast.
		assertEquals(Constants.REGISTRATION_DETAILS_STR, ShadowToast.getTextOfLatestToast());
		dropNetwork();
		login("alice", "alice-secret");
		// With no network the dialog stays open and the login only shows a toast.
		assertEquals(Constants.NO_INTERNET_CONN_MSG, ShadowToast.getTextOfLatestToast());
		assertNotNull(loginDialog());
	}

	@Test
	public void serverFailuresFollowTheirCodes() throws Exception {
		// Reads the phone's registration listener by reflection so that failure codes can be fed
		// to it directly.
		Field field = AbtoPhone.class.getDeclaredField("registrationListener");
		field.setAccessible(true);
		OnRegistrationListener server = (OnRegistrationListener) field.get(phone());
		loginDialog().dismiss();
		idle();

		server.onRegistrationFailed(1, 503, "Service Unavailable");
		// Codes 503 and 405 both show the no-connection text without reopening the dialog.
		assertEquals(Constants.NO_INTERNET_CONN_MSG, status());
		assertNull(loginDialog());
		server.onRegistrationFailed(0, 405, "Method Not Allowed");
		assertEquals(Constants.NO_INTERNET_CONN_MSG, status());
		assertNull(loginDialog());

		server.onRegistrationFailed(1, 408, "Request Timeout");
		// Code 408 stores a new port under sip_port, four digits long and equal to Constants.PORT,
		// and brings the dialog back.
		int port = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("sip_port", ""));
		assertTrue(port >= 1000 && port <= 9999 && port == Constants.PORT);
		assertEquals(Constants.PLZ_LOGIN_STR, status());
		assertNotNull(loginDialog());
	}
}
