/*
 * Controls the reader's screen brightness through a seek bar by setting the activity window's
 * brightness. initWithSeekBar starts the bar from the saved reader brightness, or from the current
 * brightness when none is saved, applies that value and starts listening. Dragging applies each
 * clamped value at once, and the last one is stored in shared preferences when the touch ends.
 * setBrightnessModeToManuel remembers the user's system brightness mode the first time it switches
 * to manual, and resetBrightness writes that mode back. cleanUp drops the activity, so later calls
 * that use it would fail.
 */
package com.meldalio.tolino.reader.menu.controllers;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.SharedPrefsHelper;

import de.meldalio.epub.R;

public class MenuContextMenuControllerBrightness implements
		SeekBar.OnSeekBarChangeListener {
	private static final int BRIGHTNESS_MIN_VALUE = 5;
	private static final int BRIGHTNESS_MAX_VALUE = 255;

	private Activity activity;
	private SeekBar brightnessSeekbar;

	/**
	 * Stays -1 until the system brightness mode is first read.
	 */
	private int userBrightnessMode = -1;
	/**
	 * Last brightness applied from the bar, already clamped to 5..255, and the value saved when a
	 * touch ends.
	 */
	int lastProgress = 0;

	public MenuContextMenuControllerBrightness(Activity activity) {
		this.activity = activity;
	}

	public void cleanUp() {
		this.activity = null;
	}

	public int getCurrentBrightness() {
		int brightness = 0;
		try {
			float windowBrightness = activity.getWindow().getAttributes().screenBrightness;
			// A negative window brightness means the window follows the system setting, so the
			// system value (0..255) is read instead.
			if (windowBrightness < 0) {
				brightness = android.provider.Settings.System.getInt(
						activity.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			} else {
				// Window brightness is a fraction from 0 to 1. For example, 0.5 gives 127.5, which
				// truncates to 127.
				brightness = (int) (255 * windowBrightness);
			}
		} catch (Settings.SettingNotFoundException e) {
			Logger.e(e);
		}
		return brightness;
	}

	public void initWithSeekBar(SeekBar brightnessSbar) {
		brightnessSbar.setMax(BRIGHTNESS_MAX_VALUE);
		int bright = SharedPrefsHelper.getReaderBrightness(activity);
		// -1 from the preferences means no reader brightness has been saved yet.
		if (bright == -1) {
			bright = getCurrentBrightness();
		}
		brightnessSbar.setProgress(bright);
		// A value below 5, such as 0 after a failed settings read, is still shown on the bar but
		// is ignored by setBrightnessTo.
		setBrightnessTo(bright);
		lastProgress = bright;
		brightnessSbar.setOnSeekBarChangeListener(this);
		brightnessSeekbar = brightnessSbar;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			brightnessSeekbar.setThumb(activity.getResources().getDrawable(
					R.drawable.knob_slider_book));
			// Clamps the progress into 5..255. A drag to 2 gives 5 for both max and min, so the
			// screen never goes below 5/255.
			int max = Math.max(progress, BRIGHTNESS_MIN_VALUE);
			int min = Math.min(max, BRIGHTNESS_MAX_VALUE);
			setBrightnessTo(min);
			lastProgress = min;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		brightnessSeekbar.setProgressDrawable(activity.getResources()
				.getDrawable(de.meldalio.epub.R.drawable.custom_seek_bar_selected));
		brightnessSeekbar.setThumb(activity.getResources().getDrawable(
				R.drawable.knob_slider_book));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the end of a drag is persisted, not every step along the way.
		SharedPrefsHelper.setReaderBrightness(activity, lastProgress);
		brightnessSeekbar.setProgressDrawable(activity.getResources()
				.getDrawable(R.drawable.custom_seek_bar));
		brightnessSeekbar.setThumb(activity.getResources().getDrawable(
				R.drawable.knob_slider_book_transparent));
	}

	public void resetBrightness() {
		android.provider.Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, userBrightnessMode);
	}

	public void setBrightnessModeToManuel() {
		try {
			// Only the first call captures the user's mode, so a later call cannot overwrite it
			// with the manual mode this method itself set.
			if (userBrightnessMode == -1) {
				userBrightnessMode = android.provider.Settings.System.getInt(
						activity.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE);
			}
			// In manual mode the window brightness set here takes effect.
			android.provider.Settings.System.putInt(
					activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (Settings.SettingNotFoundException e) {
			Logger.e(e);
		}
	}

	public void setBrightnessTo(int newBrightness) {
		if (newBrightness >= BRIGHTNESS_MIN_VALUE
				&& newBrightness <= BRIGHTNESS_MAX_VALUE) {
			// Maps 5..255 to the window fraction. For example, 51 gives 0.2.
			float brightness = newBrightness / 255.0f;
			if (brightness > 0) {
				try {
					WindowManager.LayoutParams layout = activity.getWindow()
							.getAttributes();
					layout.screenBrightness = brightness;
					activity.getWindow().setAttributes(layout);
				} catch (Throwable t) {
					// Any failure while setting the window attributes is logged, and the previous
					// brightness stays in effect.
					Logger.e(t);
				}
			}
		}
	}
}
