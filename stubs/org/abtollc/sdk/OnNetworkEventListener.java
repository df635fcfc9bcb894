/* Stand-in for the SIP SDK's OnNetworkEventListener, as the dialer implements it. */
package org.abtollc.sdk;

public interface OnNetworkEventListener {
	void onNetworkStateChanged(boolean isConnected, String info);
}
