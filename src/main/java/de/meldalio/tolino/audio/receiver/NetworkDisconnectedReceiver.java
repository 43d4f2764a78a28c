/*
 * Watches Wi-Fi supplicant state changes and calls the listener given at construction when the new
 * state maps to DISCONNECTED or DISCONNECTING; other actions and states are ignored.
 */
package de.meldalio.tolino.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkDisconnectedReceiver extends BroadcastReceiver {

	public interface NetworkDisconnectedListener {
		public void networkDisconnected();
	}

	/**
	 * Set once by the constructor and called on every matching broadcast.
	 */
	private NetworkDisconnectedListener disconnectedStateListener;

	public NetworkDisconnectedReceiver(NetworkDisconnectedListener stateListener) {
		this.disconnectedStateListener = stateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			// Turns the supplicant state carried in the broadcast into a NetworkInfo.DetailedState
			// so it can be compared with the disconnect states.
			NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf((SupplicantState) intent
                    .getParcelableExtra(WifiManager.EXTRA_NEW_STATE));

			// Both the disconnecting and disconnected states notify the listener, so one
			// disconnect can cause two calls.
			if (state == NetworkInfo.DetailedState.DISCONNECTED || state == NetworkInfo.DetailedState.DISCONNECTING)
		   		disconnectedStateListener.networkDisconnected();
		}
	}

}
