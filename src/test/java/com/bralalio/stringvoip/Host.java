package com.bralalio.stringvoip;

import android.provider.ContactsContract;
import org.robolectric.Robolectric;
import standin.AccountPortal;
import standin.ContactsProvider;

/** The host's part of a start: what the phone and the network would provide. */
final class Host {

	private Host() {
	}

	static void provide() throws Exception {
		AccountPortal.start();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}
}
