package de.meldalio.tolino.audio.player;

import android.os.Handler;
import android.os.Message;

public class MusicPlayerProgressHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		// Only what 3 is handled; any other code is dropped without effect.
		switch (msg.what) {
		case 3: // progress update
			AudioPlaybackController.getUiNotifier().notifyUpdateProgress();
			break;
		default:
			break;

		}
	}
}
