/*
 * Stand-in for the SIP SDK's phone and for the SIP server behind it: the SDK and the operator's
 * server can't be had here. The server's accounts are the login and password columns of
 * stubs/accounts.csv. Every callback is posted to the main thread, never made inside the call
 * that causes it, and each SIP step goes to the log under the tag "AbtoPhone".
 */
package org.abtollc.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.abtollc.api.SipProfile;

public class AbtoPhone {
	private static final String TAG = "AbtoPhone";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> serverAccounts = new HashMap<String, String>();

	private OnInitializeListener initializeListener;
	private OnRegistrationListener registrationListener;
	private OnIncomingCallListener incomingCallListener;
	private OnCallConnectedListener callConnectedListener;
	private OnCallDisconcectedListener callDisconnectedListener;
	private OnNetworkEventListener networkListener;
	private BroadcastReceiver networkReceiver;

	private boolean active = false;
	private long registeredAccountId = -1;
	private String registeredDomain = "";
	private int lastCallId = 0;
	private int activeCallId = -1;
	private int callIdInProgress = -1;
	private String remoteContact;
	private boolean microphoneMute = false;
	private float microphoneLevel = 1.0f;
	private float speakerLevel = 1.0f;
	private View localVideo;
	private View remoteVideo;

	AbtoPhone(Context context) {
		this.context = context.getApplicationContext();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				AbtoPhone.class.getResourceAsStream("/accounts.csv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] cols = line.split(",");
				if (cols.length >= 2 && !line.startsWith("#"))
					serverAccounts.put(cols[0].trim(), cols[1].trim());
			}
		} catch (IOException e) {
			throw new IllegalStateException("accounts.csv unreadable", e);
		}
	}

	public AbtoPhoneCfg getConfig() {
		return new AbtoPhoneCfg(context);
	}

	public void setInitializeListener(OnInitializeListener listener) {
		initializeListener = listener;
	}

	public void setRegistrationStateListener(OnRegistrationListener listener) {
		registrationListener = listener;
	}

	public void setIncomingCallListener(OnIncomingCallListener listener) {
		incomingCallListener = listener;
	}

	public void setCallConnectedListener(OnCallConnectedListener listener) {
		callConnectedListener = listener;
	}

	public void setCallDisconnectedListener(OnCallDisconcectedListener listener) {
		callDisconnectedListener = listener;
	}

	public void setNetworkEventListener(OnNetworkEventListener listener) {
		networkListener = listener;
	}

	public void initialize() {
		active = true;
		Log.i(TAG, "SIP stack started on port " + getConfig().getSipPort());
		if (networkReceiver == null) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getActiveNetworkInfo();
					boolean connected = info != null && info.isConnected();
					Log.i(TAG, "network " + (connected ? "connected" : "lost"));
					if (networkListener != null)
						networkListener.onNetworkStateChanged(connected, info == null ? "" : info.getTypeName());
				}
			};
			context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		post(new Runnable() {
			public void run() {
				if (initializeListener != null) {
					initializeListener.onInitializeState(OnInitializeListener.InitializeState.START, "");
					initializeListener.onInitializeState(OnInitializeListener.InitializeState.SUCCESS, "");
				}
			}
		});
	}

	public boolean isActive() {
		return active;
	}

	/** The server checks the account last added against its own accounts. */
	public void register() throws RemoteException {
		AbtoPhoneCfg config = getConfig();
		final long accountId = config.getLastAccountId();
		final SipProfile profile = config.getAccount(accountId);
		final boolean accepted = profile != null && profile.password.equals(serverAccounts.get(profile.username));
		Log.i(TAG, "REGISTER sip:" + (profile == null ? "" : profile.username + "@" + profile.domain)
				+ (accepted ? " -> 200 OK" : " -> 403 Forbidden"));
		post(new Runnable() {
			public void run() {
				if (accepted) {
					registeredAccountId = accountId;
					registeredDomain = profile.domain;
				}
				if (registrationListener == null)
					return;
				if (accepted)
					registrationListener.onRegistered(accountId);
				else
					registrationListener.onRegistrationFailed(accountId, 403, "Forbidden");
			}
		});
	}

	public void unregister() throws RemoteException {
		final long accountId = registeredAccountId;
		Log.i(TAG, "REGISTER expires=0 -> 200 OK");
		registeredAccountId = -1;
		post(new Runnable() {
			public void run() {
				if (registrationListener != null)
					registrationListener.onUnRegistered(accountId);
			}
		});
	}

	public void startCall(String number, long accountId) throws RemoteException {
		SipProfile profile = getConfig().getAccount(accountId);
		remoteContact = "<sip:" + number + "@" + (profile == null ? registeredDomain : profile.domain) + ">";
		final int callId = ++lastCallId;
		activeCallId = callId;
		callIdInProgress = -1;
		Log.i(TAG, "INVITE " + remoteContact);
		// In this stub every outgoing call is answered after two main-looper turns, whereas with
		// the SDK a call connects only when the far end answers.
		post(new Runnable() {
			public void run() {
				if (activeCallId != callId)
					return;
				Log.i(TAG, "200 OK: " + remoteContact + " answered");
				connect();
			}
		});
	}

	/** For runs and tests only: the server rings the registered account from this number. */
	public void simulateIncomingCall(String number) {
		remoteContact = "<sip:" + number + "@" + registeredDomain + ">";
		activeCallId = ++lastCallId;
		callIdInProgress = -1;
		Log.i(TAG, "INVITE from " + remoteContact);
		final String contact = remoteContact;
		final long accountId = registeredAccountId;
		post(new Runnable() {
			public void run() {
				if (incomingCallListener != null)
					incomingCallListener.OnIncomingCall(contact, accountId);
			}
		});
	}

	public void answerCall(int statusCode, boolean video) throws RemoteException {
		if (activeCallId == -1)
			return;
		Log.i(TAG, statusCode + " answer to " + remoteContact);
		post(new Runnable() {
			public void run() {
				connect();
			}
		});
	}

	public void rejectCall() throws RemoteException {
		endCall("486 Busy Here to ", 486);
	}

	public void hangUp() throws RemoteException {
		endCall("BYE ", 200);
	}

	private void connect() {
		callIdInProgress = activeCallId;
		if (callConnectedListener != null)
			callConnectedListener.onCallConnected(remoteContact);
	}

	private void endCall(String step, final int statusCode) {
		if (activeCallId == -1)
			return;
		Log.i(TAG, step + remoteContact);
		activeCallId = -1;
		callIdInProgress = -1;
		final String contact = remoteContact;
		post(new Runnable() {
			public void run() {
				if (callDisconnectedListener != null)
					callDisconnectedListener.onCallDisconcected(contact, statusCode);
			}
		});
	}

	public int getActiveCallId() {
		return activeCallId;
	}

	public int getActiveCallIdInProgress() {
		return callIdInProgress;
	}

	/**
	 * Only logs the digit in this stub, whereas the SDK sends it as DTMF on the active call.
	 */
	public void sendTone(char digit) throws RemoteException {
		Log.i(TAG, "DTMF " + digit + " on call " + activeCallId);
	}

	/**
	 * Mute and the microphone and speaker levels are only stored in this stub, and no audio is
	 * changed, unlike the SDK, which applies them to the call audio.
	 */
	public void setMicrophoneMute(boolean mute) {
		microphoneMute = mute;
	}

	public void setMicrophoneLevel(float level) {
		microphoneLevel = level;
	}

	public void setSpeakerLevel(float level) {
		speakerLevel = level;
	}

	public float getSpeakerLevel() {
		return speakerLevel;
	}

	/**
	 * Always false in this stub, so no call is ever treated as video, unlike the SDK, which
	 * reports whether the current call carries video.
	 */
	public boolean isVideoCall() {
		return false;
	}

	/**
	 * The views are only kept in this stub and nothing is drawn into them, whereas the SDK renders
	 * the call's video there.
	 */
	public void setVideoWindows(View local, View remote) {
		localVideo = local;
		remoteVideo = remote;
	}

	/** An answer crosses the network, so it lands behind the UI work of the step that asked. */
	private void post(final Runnable callback) {
		mainHandler.post(new Runnable() {
			public void run() {
				mainHandler.post(callback);
			}
		});
	}
}
