/*
 * Forwards Wi-Fi supplicant state changes that map to DISCONNECTED or DISCONNECTING to the
 * listener given at construction. Other actions and states are ignored.
 */
package com.meldalio.tolino.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkDisconnectedReceiver extends BroadcastReceiver {

	private NetworkDisconnectedListener disconnectedStateListener;

	public NetworkDisconnectedReceiver(NetworkDisconnectedListener stateListener) {
		disconnectedStateListener = stateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			final SupplicantState networkState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			// WifiInfo.getDetailedStateOf maps the fine-grained supplicant state onto the coarser
			// network DetailedState.
			DetailedState state = WifiInfo.getDetailedStateOf(networkState);

			if (state == DetailedState.DISCONNECTED || state == DetailedState.DISCONNECTING) {
				disconnectedStateListener.networkDisconnected();
			}
		}
	}

	/**
	 * Implemented by whoever constructs this receiver, to hear about lost Wi-Fi connections.
	 */
	public interface NetworkDisconnectedListener {
		void networkDisconnected();
	}
}
