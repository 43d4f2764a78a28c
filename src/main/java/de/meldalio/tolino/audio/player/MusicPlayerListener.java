/*
 * Callback contract for playback events: playlist start, end and repeat, play and pause, track
 * change, progress display and updates, and progressive download errors and progress.
 */
package de.meldalio.tolino.audio.player;

public interface MusicPlayerListener {

	public void onPlay();

	public void onStartPlaylist();

	public void onPlaylistEnded();

	public void onTrackPaused();

	public void onTrackChanged();

	public void onShowProgress();

	public void onHideProgress();

	public void onRepeatPlaylist();

	public void onProgressUpdate();

	public void onProgressUpdate(int progress);

	public void onProgressiveDownloadError(Exception e);

	public void onProgressiveDownloadProgressUpdate(int progress, int max);
}
