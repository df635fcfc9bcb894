/*
 * Checks the my-account action. Once logged in, it opens the portal page with login and password
 * as URL-encoded query values; without a network it only shows a toast.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends DialerCase {

	@Test
	public void myAccountOpensThePortalPageWithTheLoginEncoded() throws Exception {
		login("dave", "dave+pass&2");
		await(() -> status().startsWith(Constants.BAL_STR));
		click(R.id.my_account);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// '+' becomes %2B and '&' becomes %26, so the password cannot split the query.
		assertEquals(Constants.MY_ACCNT_URL + "login=dave&password=dave%2Bpass%262", page.getDataString());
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
