/*
 * Drives a track seek bar: while the user drags, progress updates stop and the bar shows its
 * selected drawable and visible thumb, and on release updates resume and the thumb turns
 * transparent. Touch start and touch end both seek the player to the bar's current position. Moves
 * made by the user go to the given listener as onProgressUpdate(progress).
 */
package de.meldalio.tolino.audio.player;

import android.app.Activity;
import android.widget.SeekBar;

import de.meldalio.tolino.audio.lib.R;

public class TrackSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	private final Activity context;
	private final int thumbResourceId;
	private final int transparentKnobResourceId;
	private final MusicPlayerListener musicPlayerListener;

	public TrackSeekBarChangeListener(Activity context,
			int thumbResourceId, int transaparentKnobResourceId, MusicPlayerListener musicPlayerListener) {
		this.context = context;
		this.thumbResourceId = thumbResourceId;
		this.transparentKnobResourceId = transaparentKnobResourceId;
		this.musicPlayerListener = musicPlayerListener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			musicPlayerListener.onProgressUpdate(progress);
		} else {
			// Progress set by code, not the user, hides the thumb with the transparent knob
			// drawable.
			seekBar.setThumb(context.getResources().getDrawable(
					transparentKnobResourceId));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Updates stop first so progress ticks do not move the bar while it is being dragged.
		AudioPlaybackController.getPlayer().stopProgressUpdate();
		seekBar.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.custom_seek_bar_selected));
		seekBar.setThumb(context.getResources().getDrawable(thumbResourceId));
		AudioPlaybackController.getPlayer().seekTo(seekBar.getProgress());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Updates restart before the final seek to the released position.
		AudioPlaybackController.getPlayer().updateProgressHandler();
		seekBar.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.custom_seek_bar));
		seekBar.setThumb(context.getResources().getDrawable(transparentKnobResourceId));
		AudioPlaybackController.getPlayer().seekTo(seekBar.getProgress());
	}
}
