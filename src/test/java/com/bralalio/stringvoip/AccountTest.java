package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends DialerCase {

	@Test
	public void myAccountOpensThePortalPageWithTheLogin() throws Exception {
		loginAsAlice();
		click(R.id.my_account);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Constants.MY_ACCNT_URL + "login=alice&password=alice-secret", page.getDataString());
	}

	@Test
	public void withoutANetworkItOnlyToasts() throws Exception {
		loginAsAlice();
		dropNetwork();
		click(R.id.myaccount_ll);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Constants.NO_INTERNET_CONN_MSG, ShadowToast.getTextOfLatestToast());
	}
}
