/*
 * Base for the dialer tests. Each test starts with Host.provide and a fresh MainActivity, drives
 * it through view clicks, key presses and the login dialog, and reads the outcome from the status
 * line. idle runs posted main-thread work, and await keeps doing so for results handed back from
 * other threads.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.abtollc.sdk.AbtoApplication;
import org.abtollc.sdk.AbtoPhone;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the dialer as the README's start does, and drives it as a person would. */
@RunWith(HostRunner.class)
public abstract class DialerCase {

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startApp() throws Exception {
		// Runs before the activity is built, so the portal and the contacts provider exist when
		// onCreate runs.
		Host.provide();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work that other threads hand back. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Sets a ten-second deadline. Each round idles the main looper again, since replies from
		// other threads are posted there.
		long end = System.currentTimeMillis() + 10000;
		for (idle(); !condition.getAsBoolean(); idle()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	AbtoPhone phone() {
		return ((AbtoApplication) activity.getApplication()).getAbtoPhone();
	}

	TextView view(int id) {
		return (TextView) activity.findViewById(id);
	}

	String status() {
		return view(R.id.dialer_status).getText().toString();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted before the test reads the views.
		idle();
	}

	/** Presses the dial pad key of each character. */
	void dial(String keys) {
		int[] digits = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
				R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		// '*' and '#' pick their own keys, and digits index the array, so '7' gives button7.
		for (char c : keys.toCharArray())
			click(c == '*' ? R.id.button_star : c == '#' ? R.id.button_hash : digits[c - '0']);
	}

	/** The login dialog when it is showing, else null. */
	static Dialog loginDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts only when it is showing and holds a login field, so any other dialog
		// gives null.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login) != null ? dialog : null;
	}

	static void login(String user, String password) {
		// Expects the login dialog to be showing; with none, this throws a NullPointerException.
		Dialog dialog = loginDialog();
		((TextView) dialog.findViewById(R.id.login)).setText(user);
		((TextView) dialog.findViewById(R.id.password)).setText(password);
		dialog.findViewById(R.id.register_button).performClick();
		idle();
	}

	void loginAsAlice() throws InterruptedException {
		login("alice", "alice-secret");
		await(() -> status().equals(Constants.BAL_STR + " \u20AC 12.50"));
	}

	void dropNetwork() {
		// Null active network info reads as no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
