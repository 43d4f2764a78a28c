/*
 * Wires the brightness seek bar in the viewer menu to its controller. Construction finds the
 * brightness area in the root view and hands the seek bar inside it to initWithSeekBar. It then
 * switches the system brightness mode to manual, remembering the user's previous mode on the first
 * switch.
 */
package com.meldalio.tolino.reader.menu.handlers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.meldalio.tolino.reader.menu.controllers.MenuContextMenuControllerBrightness;

import de.meldalio.epub.R;

public class MenuContextMenuHandlerBrightness {

	private LinearLayout brightnessArea;
	private final MenuContextMenuControllerBrightness controllerBrightness;

	public MenuContextMenuHandlerBrightness(View rootView, MenuContextMenuControllerBrightness controllerBrightness) {
		this.controllerBrightness = controllerBrightness;
		initMenu(rootView);
		controllerBrightness.setBrightnessModeToManuel();
	}

	private void initBrightnessSeekbar(View content) {
		SeekBar brightnessSbar = (SeekBar) content.findViewById(R.id.viewer_menu_context_menu_brightness_seekbar);
		this.controllerBrightness.initWithSeekBar(brightnessSbar);
	}

	private void initMenu(View rootView) {
		brightnessArea = (LinearLayout) rootView.findViewById(R.id.viewer_menu_context_menu_brightness);
		initBrightnessSeekbar(brightnessArea);
	}
}
