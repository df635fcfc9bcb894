/* Stand-in for the SIP SDK's account profile (org.abtollc.api): the members the dialer calls. */
package org.abtollc.api;

public class SipProfile {
	public long id;
	public String username = "";
	public String password = "";
	public String domain = "";

	public String getSipUserName() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
