/*
 * Rings the logged-in phone with a simulated incoming call. It then checks that the dialog's
 * positive button answers the call and the negative button rejects it.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IncomingCallTest extends DialerCase {

	AlertDialog ring() throws Exception {
		loginAsAlice();
		phone().simulateIncomingCall("5559876");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog names the caller as a SIP URI on the service domain.
		assertEquals("From: <sip:5559876@" + Constants.DOMAIN_URL_STR + ">", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void pickUpAnswersTheCall() throws Exception {
		ring().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Constants.CALL_CONNECTED_STATE, status());

		// Back from the background, the stored empty number and name keep their places.
		controller.pause().stop();
		controller.restart().resume();
		idle();
		assertEquals(Constants.CALL_CONNECTED_STATE, status());
		// An answered incoming call leaves the number field empty.
		assertEquals("", view(R.id.sip_number).getText().toString());
	}

	@Test
	public void hangUpRejectsIt() throws Exception {
		ring().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Rejecting goes straight to the balance request with no active call.
		assertEquals(Constants.ACCNT_BAL_REQ, status());
		assertEquals(-1, phone().getActiveCallId());
	}
}
