package de.meldalio.tolino.audio.ui.listener;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.view.ProgressOverlayView;

/**
 * Drives the download overlay and button for one release from DownloadManager.Listener events.
 * Every UI change is posted through runOnUiThread, so callbacks may come from any thread. Events
 * for other release ids are ignored. lastReleaseProgress keeps the latest fraction, so that a
 * cancel or error animates back to zero from where the overlay stands.
 */
public class ProgressOverlayUpdater implements DownloadManager.Listener
{
	private final Activity activity;

	private ProgressOverlayView downloadOverlay;

	private View downloadButton;

	private LocalBeanRelease release;

	private float lastReleaseProgress;

	public ProgressOverlayUpdater(Activity activity, ProgressOverlayView downloadOverlay, View downloadButton, LocalBeanRelease release) {
		super();
		this.activity = activity;
		this.downloadOverlay = downloadOverlay;
		this.downloadButton = downloadButton;
		this.release = release;
	}

	@Override
	public String getReleaseId() {
		return release.getIdWithoutPrefix();
	}

	@Override
	public void onReleaseProgress(final String releaseId, final float progress, final float previousProgress) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (releaseId.equals(release.getIdWithoutPrefix())) {
					// The overlay is hidden only when the fraction reaches 1.0 and the release
					// also reports itself synced. At 1.0 without sync, the overlay is animated
					// again instead.
					if (progress >= 1.0f && release.isSynced(false)) {
						downloadButton.setOnClickListener(null);
						downloadButton.setVisibility(View.GONE);
						downloadOverlay.clearAnimation();
						downloadOverlay.setVisibility(View.GONE);
					} else {
						// ObjectAnimator drives the view's float "progress" property from the
						// previous fraction to the new one over 500 ms.
						ObjectAnimator anim = ObjectAnimator.ofFloat(downloadOverlay, "progress", previousProgress, progress);
						anim.setDuration(500);
						anim.start();
					}
					// Written on the UI thread, which is also where handleUiOnInterrupt reads it.
					lastReleaseProgress = progress;
				}
			}
		});
	}

	@Override
	public void onTrackProgress(String releaseId, int trackNo, float progress, long transferredBytes) {
		// Nothing to do
	}

	@Override
	public void onCancel() {
		handleUiOnInterrupt();
	}

	@Override
	public void onError() {
		handleUiOnInterrupt();
	}

	/**
	 * Cancel and error share this path: the overlay animates to 0 and the button gets its cloud
	 * background back.
	 */
	private void handleUiOnInterrupt() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator anim = ObjectAnimator.ofFloat(downloadOverlay, "progress", lastReleaseProgress, 0.0f);
				anim.setDuration(500);
				anim.start();
				downloadButton.setBackgroundResource(R.drawable.cloud_load_albumview);
			}
		});
	}
}
