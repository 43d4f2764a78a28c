package de.meldalio.tolino.audio.player;

import android.os.Handler;
import android.os.Message;

import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.tolino.audio.TolinoApplication;

public class MusicPlayerUiUpdateHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		// Codes must match the ones senders use; an unknown code is silently ignored.
		switch (msg.what) {
		case 901: // start playlist
			AudioPlaybackController.getUiNotifier().notifyStartPlaylist();
			break;
		case 6: // playlist ended
			AudioPlaybackController.getUiNotifier().notifyPlaylistEnded();
			break;
		case 7: // repeat playlist
			AudioPlaybackController.getUiNotifier().notifyRepeatPlaylist();
			break;
		case 8: // show progress
			// Show is forwarded only with a network connection, while hide below is always
			// forwarded, so listeners can get a hide without a preceding show.
			if (NetworkUtils.hasNetworkConnection(TolinoApplication
					.getInstance(), false)) {
				AudioPlaybackController.getUiNotifier().notifyShowProgress();
			}
			break;
		case 9: // hide progress
			AudioPlaybackController.getUiNotifier().notifyHideProgress();
			break;
		case 4: // track changed
			AudioPlaybackController.getUiNotifier().notifyTrackChanged();
			break;
		case 50: // play
			AudioPlaybackController.getUiNotifier().notifyPlay();
			break;
		case 5: // pause
			AudioPlaybackController.getUiNotifier().notifyTrackPaused();
			break;
		default:
			break;

		}
	}

}
