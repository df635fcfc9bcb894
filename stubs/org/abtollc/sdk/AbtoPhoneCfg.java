/*
 * Stand-in for the SIP SDK's phone settings. They live in the app's private storage, so every new
 * AbtoPhoneCfg(context) and AbtoPhone.getConfig() see what SaveToDb() wrote. Accounts are stored
 * at once, like database rows, with ids counted from 1.
 */
package org.abtollc.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import org.abtollc.api.SipProfile;
import org.abtollc.utils.codec.Codec;

public class AbtoPhoneCfg {
	public static final int CODEC_NB = 0;
	public static final int CODEC_WB = 1;

	private final SharedPreferences store;
	private final short[][] codecPriority = new short[Codec.values().length][2];
	private int sipPort;
	private int registerTimeout;
	private int hangupTimeout;

	public AbtoPhoneCfg(Context context) {
		store = context.getApplicationContext().getSharedPreferences("abto_phone_cfg", Context.MODE_PRIVATE);
		LoadFromDb();
	}

	public void LoadFromDb() {
		sipPort = store.getInt("sip_port", 5060);
		registerTimeout = store.getInt("register_timeout", 0);
		hangupTimeout = store.getInt("hangup_timeout", 0);
		for (Codec codec : Codec.values())
			for (int band = CODEC_NB; band <= CODEC_WB; band++)
				codecPriority[codec.ordinal()][band] = (short) store.getInt("codec_" + codec + "_" + band, 0);
	}

	public void SaveToDb() {
		SharedPreferences.Editor editor = store.edit();
		editor.putInt("sip_port", sipPort);
		editor.putInt("register_timeout", registerTimeout);
		editor.putInt("hangup_timeout", hangupTimeout);
		for (Codec codec : Codec.values())
			for (int band = CODEC_NB; band <= CODEC_WB; band++)
				editor.putInt("codec_" + codec + "_" + band, codecPriority[codec.ordinal()][band]);
		editor.commit();
	}

	public void setSipPort(int port) {
		sipPort = port;
	}

	public int getSipPort() {
		return sipPort;
	}

	public void setRegisterTimeout(int millis) {
		registerTimeout = millis;
	}

	public void setHangupTimeout(int millis) {
		hangupTimeout = millis;
	}

	public void setCodecPriority(Codec codec, int band, short priority) {
		codecPriority[codec.ordinal()][band] = priority;
	}

	public short getCodecPriority(Codec codec, int band, short defaultPriority) {
		short priority = codecPriority[codec.ordinal()][band];
		return priority != 0 ? priority : defaultPriority;
	}

	/**
	 * Keeps only the domain, user and password in this stub; proxy, displayName, expirySecs and
	 * enabled are ignored, whereas the SDK stores them with the account.
	 */
	public long addAccount(String domain, String user, String password, String proxy, String displayName,
			int expirySecs, boolean enabled) {
		SipProfile profile = new SipProfile();
		profile.id = store.getLong("account_last_id", 0) + 1;
		profile.domain = domain;
		profile.username = user;
		profile.password = password;
		updateAccount(profile);
		store.edit().putLong("account_last_id", profile.id).commit();
		return profile.id;
	}

	public SipProfile getAccount(long id) {
		String key = "account_" + id + "_";
		if (!store.contains(key + "user"))
			return null;
		SipProfile profile = new SipProfile();
		profile.id = id;
		profile.username = store.getString(key + "user", "");
		profile.password = store.getString(key + "pass", "");
		profile.domain = store.getString(key + "domain", "");
		return profile;
	}

	public void updateAccount(SipProfile profile) {
		String key = "account_" + profile.id + "_";
		store.edit().putString(key + "user", profile.username).putString(key + "pass", profile.password)
				.putString(key + "domain", profile.domain).commit();
	}

	long getLastAccountId() {
		return store.getLong("account_last_id", 0);
	}
}
