/* Stand-in for the SIP SDK's OnIncomingCallListener, as the dialer implements it. */
package org.abtollc.sdk;

public interface OnIncomingCallListener {
	void OnIncomingCall(String remoteContact, long accountId);
}
