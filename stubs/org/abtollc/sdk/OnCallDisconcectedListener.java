/* Stand-in for the SIP SDK's OnCallDisconcectedListener, as the dialer implements it. */
package org.abtollc.sdk;

public interface OnCallDisconcectedListener {
	void onCallDisconcected(String remoteContact, int statusCode);
}
