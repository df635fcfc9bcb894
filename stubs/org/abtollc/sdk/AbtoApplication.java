/*
 * Stand-in for the SIP SDK's application class (org.abtollc.sdk): the SDK itself can't be had
 * here. It holds the one phone of the app.
 */
package org.abtollc.sdk;

import android.app.Application;

public class AbtoApplication extends Application {
	private AbtoPhone abtoPhone;

	public AbtoPhone getAbtoPhone() {
		if (abtoPhone == null)
			abtoPhone = new AbtoPhone(this);
		return abtoPhone;
	}
}
