/*
 * Drives the dialer's options menu under Robolectric, building a fresh menu on each lookup so
 * titles and icons reflect the state at that moment. The first test checks that the login entry
 * switches between login and logout with the session, and that choosing logout unregisters, shows
 * the login dialog again and disables the number field. The second test opens the port dialog,
 * which shows only the port field. It checks that an empty port is refused with a toast, then that
 * 7070 is stored in the preferences and the SDK settings and the SIP stack restarts on it.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import org.abtollc.sdk.AbtoPhoneCfg;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends DialerCase {

	/**
	 * Each call builds a new RoboMenu and runs both create and prepare, so the returned item
	 * carries whatever onPrepareOptionsMenu sets for the current state.
	 */
	MenuItem item(int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	@Test
	public void loginTitleAndIconFollowTheStateAndLogoutShowsTheLogin() throws Exception {
		assertEquals(Constants.LOGIN_STR, item(R.id.menu_login).getTitle());
		assertEquals(R.drawable.login, shadowOf(item(R.id.menu_login).getIcon()).getCreatedFromResId());
		loginAsAlice();
		MenuItem login = item(R.id.menu_login);
		assertEquals(Constants.LOGOUT_STR, login.getTitle());
		assertEquals(R.drawable.logout, shadowOf(login.getIcon()).getCreatedFromResId());

		activity.onOptionsItemSelected(login);
		// The unregister callback arrives through the main looper, so the looper is idled before
		// the status and dialog are read.
		idle();
		assertEquals(Constants.UNREGISTER_MSG, status());
		assertNotNull(loginDialog());
		assertFalse(activity.findViewById(R.id.sip_number).isEnabled());
		assertEquals(Constants.LOGIN_STR, item(R.id.menu_login).getTitle());
	}

	@Test
	public void portIsStoredAndThePhoneReinitialises() throws Exception {
		loginAsAlice();
		activity.onOptionsItemSelected(item(R.id.menu_port));
		Dialog dialog = loginDialog();
		TextView port = (TextView) dialog.findViewById(R.id.port);
		assertEquals(View.VISIBLE, port.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.login).getVisibility());

		port.setText("");
		dialog.findViewById(R.id.update_button).performClick();
		assertEquals(Constants.PORT_DETAILS_STR, ShadowToast.getTextOfLatestToast());

		// Clearing the log first means the start message matched below can only come from this
		// second click.
		ShadowLog.clear();
		port.setText("7070");
		dialog.findViewById(R.id.update_button).performClick();
		idle();
		assertEquals("7070", PreferenceManager.getDefaultSharedPreferences(activity).getString("sip_port", ""));
		// A new AbtoPhoneCfg reads its settings from storage, so this shows that the port was
		// saved and not only set on one instance.
		assertEquals(7070, new AbtoPhoneCfg(activity).getSipPort());
		assertTrue(ShadowLog.getLogsForTag("AbtoPhone").stream().anyMatch(l -> l.msg.equals("SIP stack started on port 7070")));
		await(() -> status().startsWith(Constants.BAL_STR));
	}
}
