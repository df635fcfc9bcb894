/* Stand-in for the SIP SDK's OnRegistrationListener, as the dialer implements it. */
package org.abtollc.sdk;

public interface OnRegistrationListener {
	void onRegistrationFailed(long accId, int statusCode, String statusText);

	void onRegistered(long accId);

	void onUnRegistered(long accId);
}
