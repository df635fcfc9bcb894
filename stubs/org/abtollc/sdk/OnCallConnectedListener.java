/* Stand-in for the SIP SDK's OnCallConnectedListener, as the dialer implements it. */
package org.abtollc.sdk;

public interface OnCallConnectedListener {
	void onCallConnected(String remoteContact);
}
