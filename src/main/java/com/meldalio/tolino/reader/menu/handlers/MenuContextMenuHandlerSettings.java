/*
 * Drives the reader-mode part of the context menu, which has three text buttons for full screen,
 * night and sepia mode. The constructor wires all three to one shared listener. For EPUB it then
 * marks the current mode and shows the area; for other reader types it hides the title and area
 * and reshapes the brightness view instead. A click saves the new mode in the application
 * preferences, tells the optional ReaderSettingsListener and calls activateLayoutSettingButtons to
 * update the buttons.
 */
package com.meldalio.tolino.reader.menu.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.reader.activities.BasicViewerActivity;

import de.meldalio.epub.R;

public class MenuContextMenuHandlerSettings {
	private LinearLayout settingsArea;
	private ReaderSettingsListener readerSettingsListener;
	private TelekomTextView fullScreenModeButton;
	private TelekomTextView nightModeButton;
	private TelekomTextView sepiaModeButton;

	public MenuContextMenuHandlerSettings(View settingsView, ReaderSettingsListener readerSettingsListener, BasicViewerActivity.ReaderType readerType, String currentReaderMode) {
		this.readerSettingsListener = readerSettingsListener;
		// initMenu must run first, because activateLayoutSettingButtons uses all three button
		// fields.
		initMenu(settingsView);

		if (readerType == BasicViewerActivity.ReaderType.EPUB) {
			activateLayoutSettingButtons(currentReaderMode);
			settingsView.findViewById(R.id.viewer_menu_context_menu_settings_title).setVisibility(View.VISIBLE);
			settingsArea.setVisibility(View.VISIBLE);
		} else {
			settingsView.findViewById(R.id.viewer_menu_context_menu_settings_title).setVisibility(View.GONE);
			settingsArea.setVisibility(View.GONE);
			// With the settings area gone, the brightness view takes the menu's bottom padding as
			// its bottom margin and wraps its content in height; the edited params are then set
			// back on the view.
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) settingsView.findViewById(R.id.viewer_menu_context_menu_brightness)
					.getLayoutParams();

			p.bottomMargin = settingsView.getContext().getResources()
					.getDimensionPixelSize(R.dimen.application_contextmenu_paddingBottom);

			p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			settingsView.findViewById(R.id.viewer_menu_context_menu_brightness).setLayoutParams(p);
		}
	}

	/**
	 * Re-enables all three buttons, then disables the one matching currentReaderMode and draws it
	 * in the branding color while the other two turn black. A mode that matches none of the three
	 * constants leaves all buttons enabled with their colors unchanged. currentReaderMode must not
	 * be null, since equals is called on it.
	 */
	public void activateLayoutSettingButtons(String currentReaderMode) {
		clearLayoutSettingButtons();

		int yellowColor = TolinoApplication.getInstance().getApplicationContext().getResources().getColor(de.meldalio.epub.R.color.UI_branding_color);
		int blackColor = TolinoApplication.getInstance().getApplicationContext().getResources().getColor(de.meldalio.epub.R.color.black);

		if (currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN)) {
			if (fullScreenModeButton != null) {
				fullScreenModeButton.setEnabled(false);
				fullScreenModeButton.setTextColor(yellowColor);
				nightModeButton.setTextColor(blackColor);
				sepiaModeButton.setTextColor(blackColor);
			}
		} else if (currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
			if (nightModeButton != null) {
				nightModeButton.setEnabled(false);
				fullScreenModeButton.setTextColor(blackColor);
				nightModeButton.setTextColor(yellowColor);
				sepiaModeButton.setTextColor(blackColor);
			}
		} else if (currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)) {
			if (sepiaModeButton != null) {
				sepiaModeButton.setEnabled(false);
				fullScreenModeButton.setTextColor(blackColor);
				nightModeButton.setTextColor(blackColor);
				sepiaModeButton.setTextColor(yellowColor);
			}
		}
	}

	private void clearLayoutSettingButtons() {
		fullScreenModeButton.setEnabled(true);
		nightModeButton.setEnabled(true);
		sepiaModeButton.setEnabled(true);
	}

	private void initMenu(View settingsView) {
		settingsArea = (LinearLayout) settingsView.findViewById(R.id.viewer_menu_context_menu_settings);
		initSubMenu(settingsArea);
	}

	private void initSubMenu(View settingView) {
		SettingMenuButtonOnClickListener settingMenuButtonOnClickListener = new SettingMenuButtonOnClickListener();
		fullScreenModeButton = (TelekomTextView) settingView.findViewById(R.id.viewer_menu_context_menu_settings_display_mode_full_screen);
		fullScreenModeButton.setOnClickListener(settingMenuButtonOnClickListener);
		nightModeButton = (TelekomTextView) settingView.findViewById(R.id.viewer_menu_context_menu_settings_display_mode_night);
		nightModeButton.setOnClickListener(settingMenuButtonOnClickListener);
		sepiaModeButton = (TelekomTextView) settingView.findViewById(R.id.viewer_menu_context_menu_settings_display_mode_sepia);
		sepiaModeButton.setOnClickListener(settingMenuButtonOnClickListener);
	}

	private class SettingMenuButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Starts as full screen, so a view matching none of the three buttons is saved and
			// reported as full screen mode.
			String newReaderMode = ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN;
			int yellowColor = TolinoApplication.getInstance().getApplicationContext().getResources().getColor(de.meldalio.epub.R.color.UI_branding_color);
			int blackColor = TolinoApplication.getInstance().getApplicationContext().getResources().getColor(de.meldalio.epub.R.color.black);
			// These colors are set again by activateLayoutSettingButtons at the end of onClick,
			// which also disables the chosen button.
			if (v == fullScreenModeButton) {
				newReaderMode = ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN;
				fullScreenModeButton.setTextColor(yellowColor);
				nightModeButton.setTextColor(blackColor);
				sepiaModeButton.setTextColor(blackColor);
			} else if (v == nightModeButton) {
				newReaderMode = ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT;
				fullScreenModeButton.setTextColor(blackColor);
				nightModeButton.setTextColor(yellowColor);
				sepiaModeButton.setTextColor(blackColor);
			} else if (v == sepiaModeButton) {
				newReaderMode = ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA;
				fullScreenModeButton.setTextColor(blackColor);
				nightModeButton.setTextColor(blackColor);
				sepiaModeButton.setTextColor(yellowColor);
			}
			// Order of effects: save the mode, notify the listener, then update the buttons.
			ApplicationPreferencesManager.getInstance().setPrefReaderMode(newReaderMode);
			
			if (readerSettingsListener != null) {
				readerSettingsListener.onReaderModeChanged(newReaderMode);
			}
			
			activateLayoutSettingButtons(newReaderMode);
		}
	}

	public static interface ReaderSettingsListener {
		/**
		 * Receives one of the preference manager's mode constants, after it has been saved.
		 */
		public abstract void onReaderModeChanged(String mode);
	}
}
