/*
 * Checks the close confirmation that Back shows. When registered, accepting it shows the
 * unregistering dialog and status before finishing; when logged out, the activity finishes at
 * once.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CloseTest extends DialerCase {

	/**
	 * Presses Back, checks the question and accepts it.
	 */
	void answerYesToClose() {
		activity.onBackPressed();
		AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Constants.CLOSE_APP_STR, shadowOf(close).getMessage().toString());
		close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void whileRegisteredItUnregistersThenCloses() throws Exception {
		loginAsAlice();
		answerYesToClose();
		// Later dialogs may have replaced the unregistering one as the latest, so every shown
		// dialog is searched.
		boolean unregistering = false;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			unregistering |= shown instanceof AlertDialog
					&& Constants.UNREGISTERING.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()));
		assertTrue(unregistering);
		assertEquals(Constants.UNREGISTER_MSG, status());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void whileLoggedOutItClosesAtOnce() {
		// Dismissed so that the close dialog becomes the latest one.
		loginDialog().dismiss();
		answerYesToClose();
		assertTrue(activity.isFinishing());
	}
}
