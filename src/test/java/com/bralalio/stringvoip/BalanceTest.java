/*
 * Checks how the status line shows the balance fetched after login, and that an unreachable portal
 * shows Constants.REQUEST_TIMEOUT.
 */
package com.bralalio.stringvoip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import standin.AccountPortal;

public class BalanceTest extends DialerCase {

	@Test
	public void theBalanceIsCutToTwoDecimals() throws Exception {
		login("bob", "bob-secret");
		await(() -> status().equals(Constants.BAL_STR + " \u20AC 3.45"));
	}

	@Test
	public void aWholeBalanceIsPadded() throws Exception {
		login("carol", "carol-secret");
		await(() -> status().equals(Constants.BAL_STR + " \u20AC 40.00"));
	}

	@Test
	public void anUnreachablePortalShowsTheTimeout() throws Exception {
		AccountPortal.stop();
		try {
			login("alice", "alice-secret");
			await(() -> status().equals(Constants.REQUEST_TIMEOUT));
		} finally {
			AccountPortal.start();
		}
	}
}
