/*
 * Turns AudioService message codes delivered to this Handler into calls on the shared UI notifier
 * from AudioPlaybackController, one notify method per code; unknown codes are ignored.
 */
package de.meldalio.tolino.audio.player;

import android.os.Handler;
import android.os.Message;

import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.tolino.audio.TolinoApplication;

public class MusicPlayerUiUpdateHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case AudioService.START_PLAYLIST:
			AudioPlaybackController.getUiNotifier().notifyStartPlaylist();
			break;
		case AudioService.PLAYLIST_ENDED:
			AudioPlaybackController.getUiNotifier().notifyPlaylistEnded();
			break;
		case AudioService.REPEAT_PLAYLIST:
			AudioPlaybackController.getUiNotifier().notifyRepeatPlaylist();
			break;
		case AudioService.SHOW_PROGRESS:
			// Progress is shown only when a network connection exists; otherwise the message is
			// dropped, while HIDE_PROGRESS is forwarded with no such check.
			if (NetworkUtils.hasNetworkConnection(TolinoApplication
					.getInstance(), false)) {
				AudioPlaybackController.getUiNotifier().notifyShowProgress();
			}
			break;
		case AudioService.HIDE_PROGRESS:
			AudioPlaybackController.getUiNotifier().notifyHideProgress();
			break;
		case AudioService.TRACK_CHANGED:
			AudioPlaybackController.getUiNotifier().notifyTrackChanged();
			break;
		case AudioService.TRACK_PLAYING:
			AudioPlaybackController.getUiNotifier().notifyPlay();
			break;
		case AudioService.TRACK_PAUSED:
			AudioPlaybackController.getUiNotifier().notifyTrackPaused();
			break;
		default:
			break;

		}
	}

}
