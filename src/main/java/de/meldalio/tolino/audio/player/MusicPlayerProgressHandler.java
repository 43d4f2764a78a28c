package de.meldalio.tolino.audio.player;

import android.os.Handler;
import android.os.Message;

public class MusicPlayerProgressHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		// Only UPDATE_PROGRESS is handled; any other code is dropped without effect.
		switch (msg.what) {
		case AudioService.UPDATE_PROGRESS:
			AudioPlaybackController.getUiNotifier().notifyUpdateProgress();
			break;
		default:
			break;

		}
	}
}
