/*
 * Opens the contact list from the dial pad, narrows it by search and checks that a picked entry
 * fills the number and name fields. It also checks that Back returns the cancelled code.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ContactsTest extends DialerCase {

	/**
	 * The one-slot array carries the start intent back to the caller alongside the built activity.
	 */
	ContactListActivity openContacts(Intent[] request) throws Exception {
		loginAsAlice();
		click(R.id.contacts);
		request[0] = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ContactListActivity.class.getName(), request[0].getComponent().getClassName());
		return Robolectric.buildActivity(ContactListActivity.class, request[0]).setup().get();
	}

	@Test
	public void theSearchFiltersAndAPickedContactFillsTheDialPad() throws Exception {
		Intent[] request = new Intent[1];
		ContactListActivity contacts = openContacts(request);
		ListView list = (ListView) contacts.findViewById(R.id.list);
		// All three contacts from the provider that Host.provide registers.
		assertEquals(3, list.getAdapter().getCount());
		((TextView) contacts.findViewById(R.id.input_search)).setText("ross");
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row.
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvname);
		assertEquals("Maria Rossi", name.getText().toString());

		shadowOf(list).performItemClick(0);
		ShadowActivity result = shadowOf(contacts);
		assertEquals(Constants.ADDRESS_BOOK_RET_OK, result.getResultCode());
		// Hands the result to MainActivity as the system would.
		shadowOf(activity).receiveResult(request[0], result.getResultCode(), result.getResultIntent());
		// The number exactly as the contact stores it.
		assertEquals("393477654321", view(R.id.sip_number).getText().toString());
		assertEquals("Maria Rossi", view(R.id.contact_name).getText().toString());
	}

	@Test
	public void backReturnsCancelled() throws Exception {
		ContactListActivity contacts = openContacts(new Intent[1]);
		contacts.onBackPressed();
		assertEquals(Constants.ADDRESS_BOOK_RET_CANCELLED, shadowOf(contacts).getResultCode());
	}
}
