/* Stand-in for the SIP SDK's OnInitializeListener, as the dialer implements it. */
package org.abtollc.sdk;

public interface OnInitializeListener {
	enum InitializeState { START, SUCCESS, FAIL }

	void onInitializeState(InitializeState state, String message);
}
