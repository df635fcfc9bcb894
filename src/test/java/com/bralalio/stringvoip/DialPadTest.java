/*
 * Checks dial-pad editing, the contact name shown for a known number, recall of the last dialled
 * number, and the login offer that a key press makes while logged out.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialPadTest extends DialerCase {

	String number() {
		return view(R.id.sip_number).getText().toString();
	}

	@Test
	public void keysEditTheNumberAtTheCursor() throws Exception {
		loginAsAlice();
		dial("123");
		click(R.id.del_button);
		assertEquals("12", number());
		// A long press on star enters '+'.
		activity.findViewById(R.id.button_star).performLongClick();
		assertEquals("12+", number());

		EditText field = (EditText) activity.findViewById(R.id.sip_number);
		long now = SystemClock.uptimeMillis();
		// After a touch, keys insert at the cursor instead of appending: 9 lands before '+',
		// giving "129+".
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 5, 0));
		dial("9");
		assertEquals("129+", number());

		dial("12345678901234567890");
		// Twenty more keys on top of four characters still leave twenty characters.
		assertEquals(20, number().length());
		// A long press on delete clears the whole field.
		activity.findViewById(R.id.del_button).performLongClick();
		assertEquals("", number());
	}

	@Test
	public void aContactsNumberShowsItsNameAndTheSelectButtonFillsIt() throws Exception {
		loginAsAlice();
		dial("5550101");
		View select = activity.findViewById(R.id.selectNameBtn);
		assertEquals(View.VISIBLE, select.getVisibility());
		assertEquals("David Okafor", view(R.id.contact_name).getText().toString());
		click(R.id.selectNameBtn);
		// The select button replaces the typed digits with the contact's full stored number and
		// then hides itself.
		assertEquals("2348035550101", number());
		assertEquals(View.GONE, select.getVisibility());
	}

	@Test
	public void anEmptyNumberRecallsTheLastDialled() throws Exception {
		loginAsAlice();
		dial("5551234");
		click(R.id.main_button);
		click(R.id.main_button);
		activity.findViewById(R.id.del_button).performLongClick();
		// Pressing call with an empty field recalls the last dialled number.
		click(R.id.main_button);
		assertEquals("5551234", number());
		assertEquals(Constants.UNKNOWN_MSG, view(R.id.contact_name).getText().toString());
	}

	@Test
	public void aKeyWhileLoggedOutOffersTheLogin() {
		loginDialog().dismiss();
		idle();
		// Keys stay disabled while logged out, so one is enabled directly to reach its click
		// handler.
		activity.findViewById(R.id.button1).setEnabled(true);
		click(R.id.button1);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Constants.NOT_LOGGED_IN, shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(loginDialog());
		assertTrue(view(R.id.sip_number).getText().toString().isEmpty());
	}
}
