/*
 * Connects a background download task to the album view for one release. Each progress report
 * becomes a fraction that goes to a ProgressOverlayUpdater, which animates the overlay, and the
 * detail page adapter is refreshed. When the task finishes or fails, the listener fixes the button
 * and overlay state and writes every track of the release back to the database. The active flag,
 * cleared by deactivateListener, stops further button and overlay updates but not the adapter
 * refreshes or the database writes.
 */
package de.meldalio.tolino.audio.ui.listener;

import android.app.Activity;
import android.view.View;

import com.meldalio.async.TaskListener;
import com.meldalio.commons.logger.Logger;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.ui.adapter.AudioDetailPageAdapter;
import de.meldalio.tolino.audio.ui.view.ProgressOverlayView;

import java.sql.SQLException;

public class DownloadListener  extends TaskListener<Boolean>
{
	private View downloadButton;

	private LocalBeanRelease release;

	private ProgressOverlayView downloadOverlay;

	private ProgressOverlayUpdater overlayUpdater;

	/**
	 * Cleared by deactivateListener and never set back to true here.
	 */
	private boolean active = true;

	/**
	 * The fraction the next overlay animation starts from.
	 */
	private float previousProgress = 0f;


	private AudioDetailPageAdapter detailPageAdapter;

	public DownloadListener(Activity activity, View downloadButton, LocalBeanRelease release,
			ProgressOverlayView downloadOverlay,AudioDetailPageAdapter detailPageAdapter) {
		super();
		this.downloadButton = downloadButton;
		this.release = release;
		this.downloadOverlay = downloadOverlay;
		this.detailPageAdapter = detailPageAdapter;

		overlayUpdater = new ProgressOverlayUpdater(activity, downloadOverlay, downloadButton, release);
	}

	/**
	 * Seeds the animation start point, for example 30 of 120 gives 0.25. A zero total leaves the
	 * old value, which avoids dividing by zero.
	 */
	public void setPreviousProgress(int progress, int totalLength) {
		if (totalLength != 0) {
			previousProgress = (float) progress / (float) totalLength;
		}
	}

	public void deactivateListener() {
		active = false;
	}

	@Override
	public void onProgressChanged(int progress, int totalLength) {
	    float relProgress = 0f;
	    
		// A zero total leaves the fraction at 0.
		if (totalLength != 0) {
		        relProgress = (float) progress / (float) totalLength;
		}
		
		if (active)
		{
			// Animates the overlay from the last fraction to this one, for example from 0.25 to
			// 0.5.
			overlayUpdater.onReleaseProgress(release.getIdWithoutPrefix(), relProgress, previousProgress);
		}
		// Stored even when inactive, so the next call always starts from the latest fraction.
		previousProgress = relProgress;
		
		if (detailPageAdapter != null)
		{
			detailPageAdapter.notifyDataSetChanged();
		}

		super.onProgressChanged(progress, totalLength);
	}

	@Override
    public void onTaskFailed(Throwable fail)
    {
	    if (active && downloadButton != null)
	    {
	    	overlayUpdater.onError();
			downloadButton.setEnabled(true);
	    }
	    
	    if (detailPageAdapter != null)
		{
			detailPageAdapter.notifyDataSetChanged();
		}
	    
	    // Runs whether the listener is active or not. A SQLException on one track is logged and
	    // the loop moves on to the next track.
	    for(LocalBeanTrack track : release.getTracks())
        {
        	try 
        	{
				TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).updateTrackValues(track);
			}
        	catch (SQLException e) 
			{
				Logger.w("Could not update the database after download!");
			}
        }
    }

	@Override
	public void onTaskFinished(Boolean result) {
	    if (active && downloadButton != null)
            {
		    // Success hides the button and overlay at once. A false result is handled like a
		    // cancel: the overlay animates back to zero and the button can be pressed again.
		    if (result)
		    {
                downloadButton.setVisibility(View.GONE);
                downloadOverlay.clearAnimation();
                downloadOverlay.setVisibility(View.GONE);
		    }
		    else
		    {
		    	overlayUpdater.onCancel();
		    	downloadButton.setEnabled(true);
		    }
            }
	    
	    if (detailPageAdapter != null)
		{
			detailPageAdapter.notifyDataSetChanged();
		}

	    // Same per-track write-back as on failure, for both true and false results.
	    for(LocalBeanTrack track : release.getTracks())
	    {
	    	try 
	    	{
				TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext()).updateTrackValues(track);
			}
	    	catch (SQLException e) 
			{
				Logger.w("Could not update the database after download!");
			}
	    }
	    
	}
}
