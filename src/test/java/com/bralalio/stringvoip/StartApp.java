/*
 * Runs the app under Robolectric and prints what it shows, rather than checking anything. It sends
 * log output to standard output, sets up MainActivity and drains the main looper so posted SDK
 * callbacks arrive. It then prints the status line and, if a login dialog is showing, its
 * prefilled fields.
 */
package com.bralalio.stringvoip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The README's start: Robolectric hosts the app and starts MainActivity, the launcher. */
@RunWith(HostRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Host.provide();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Status: " + ((TextView) activity.findViewById(R.id.dialer_status)).getText());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may be null, dismissed or without a login field, and then nothing more
		// is printed.
		if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.login) != null) {
			System.out.println("Login dialog: login [" + ((TextView) dialog.findViewById(R.id.login)).getText()
					+ "] password [" + ((TextView) dialog.findViewById(R.id.password)).getText()
					+ "] domain [" + ((TextView) dialog.findViewById(R.id.domain)).getText()
					+ "] " + ((TextView) dialog.findViewById(R.id.register_button)).getText());
		}
	}
}
