/*
 * Places two outgoing calls and answers one incoming call. It then opens the call-log screen to
 * check the mode filters, the search, deletion and the return of a picked row to the dial pad.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CallLogsTest extends DialerCase {

	Intent request;

	/**
	 * Robolectric does not launch the requested activity, so the intent that MainActivity sent is
	 * used to build CallLogsActivity directly.
	 */
	ListView openLogs() {
		click(R.id.call_logs);
		request = shadowOf(activity).getNextStartedActivityForResult().intent;
		CallLogsActivity logs = Robolectric.buildActivity(CallLogsActivity.class, request).setup().get();
		return (ListView) logs.findViewById(R.id.calllog_list);
	}

	/**
	 * The mode and delete buttons sit beside the list in its parent layout.
	 */
	void click(ListView list, int id) {
		((View) list.getParent()).findViewById(id).performClick();
	}

	@Test
	public void theLogsFilterDeleteAndFillTheDialPad() throws Exception {
		loginAsAlice();
		for (String number : new String[] { "5551111", "5552222" }) {
			activity.findViewById(R.id.del_button).performLongClick();
			dial(number);
			// The first press connects the call and the second hangs up, which logs one outgoing
			// call.
			click(R.id.main_button);
			click(R.id.main_button);
		}
		phone().simulateIncomingCall("46701234567");
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(R.id.main_button);

		ListView list = openLogs();
		// Two outgoing calls plus one incoming call.
		assertEquals(3, list.getAdapter().getCount());
		click(list, R.id.calllog_out_button);
		assertEquals(2, list.getAdapter().getCount());
		click(list, R.id.calllog_in_button);
		assertEquals("46701234567", ((CallLogsBean) list.getAdapter().getItem(0)).getPhoneNo());
		click(list, R.id.calllog_all_button);
		((TextView) ((View) list.getParent()).findViewById(R.id.calllogs_input_search)).setText("2222");
		assertEquals(1, list.getAdapter().getCount());

		click(list, R.id.deleteLogsSelected);
		// Builds the row views so that child 0 exists to be tapped.
		shadowOf(list).populateItems();
		View delete = list.getChildAt(0).findViewById(R.id.deleteLogs);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(0, list.getAdapter().getCount());
		// The stored outgoing list has fallen from two records to one.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("OUT_CALL_size", 0));

		// A fresh screen reads the stored logs again.
		list = openLogs();
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the incoming call, because incoming rows are listed first.
		shadowOf(list).performItemClick(0);
		ShadowActivity result = shadowOf((CallLogsActivity) list.getContext());
		assertEquals(Constants.CALL_LOG_RET_OK, result.getResultCode());
		// Hands the result back to MainActivity as the system would.
		shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
		assertEquals("46701234567", view(R.id.sip_number).getText().toString());
		assertEquals("Anna Berg", view(R.id.contact_name).getText().toString());
	}

	@Test
	public void noCallsShowTheEmptyText() {
		ListView list = openLogs();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast(Constants.CALL_LOGS_LIST_EMPTY));
	}
}
