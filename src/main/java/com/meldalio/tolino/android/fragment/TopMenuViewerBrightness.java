/*
 * Provides a top-menu panel with a brightness seek bar and, when the fragment arguments ask for
 * it, a row of three color-scheme indicators. Moving the bar turns progress into a 0..1 fraction.
 * That fraction, raised to at least MINIMUM_BRIGHTNESS_VALUE, goes to the activity window's
 * screenBrightness, and the raw fraction goes to the preferences. onActivityCreated caches the
 * window, restores the bar from the stored level, looks up the views, wires the clicks and, if the
 * scheme row is enabled, restyles the menu for the stored reader mode. Tapping an indicator
 * restyles the menu and posts a ReaderModeChangedEvent on the Otto bus.
 */
package com.meldalio.tolino.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.common.otto.ReaderModeChangedEvent;
import com.meldalio.tolino.android.view.ColorSchemeIndicator;
import com.meldalio.tolino.reader.util.ColorSchemaType;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.Utils;

public class TopMenuViewerBrightness extends TopMenuFragment implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Window of the host activity; its brightness is changed on every progress callback.
	 */
	private Window mWindow;
	/**
	 * Attributes object fetched once and then mutated on each progress change; it has no effect
	 * until it is passed back through setAttributes.
	 */
	private WindowManager.LayoutParams mLayoutParams;
	private ColorSchemeIndicator whiteSchemeIndicator;
	private ColorSchemeIndicator sepiaSchemeIndicator;
	private ColorSchemeIndicator nightSchemeIndicator;
	private View colorSchemeView;
	private boolean colorSchemeActive = false;
    /**
     * Display brightness is never set below this value. Values below 0.2 (20%) are raised to it.
     */
    public static final Float MINIMUM_BRIGHTNESS_VALUE = 0.2f;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viewer_context_menu_brightness, null);
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The window and its attributes are cached before the listener is registered, because
		// setProgress below can already trigger onProgressChanged, which dereferences both.
		mWindow = getActivity().getWindow();
		mLayoutParams = mWindow.getAttributes();
		
		SeekBar seekbar = (SeekBar) getView().findViewById(R.id.viewer_change_brightness_seekbar);
		
		if (seekbar != null) {			
			seekbar.setOnSeekBarChangeListener(this);

			// The stored level is the fraction written by onProgressChanged, so it is scaled back
			// to bar units. For example, 0.457 with a max of 100 gives 45.7, which the int cast
			// truncates to 45.
			float bLevel = ApplicationPreferencesManager.getInstance().getPrefReaderBrightnes();
			float currentBrightness = bLevel * seekbar.getMax();
			// When this changes the progress it fires onProgressChanged, which re-applies the
			// stored level to the window on open.
			seekbar.setProgress((int) currentBrightness);
			
			Utils.extendTouchArea(getActivity().getApplicationContext(), seekbar,  R.dimen.lightbox_dialog_close_button_touch_padding);
			
		}

        String currentReaderMode = ApplicationPreferencesManager.getInstance().getPrefReaderMode();
        ApplicationPreferencesManager.getInstance().getPrefAutoNightMode();
		// findViews must run before assignActions and adjustMenuForCurrentReaderMode, since both
		// dereference the indicator fields it fills.
		findViews();
		assignActions();
		// Fragments created without a bundle have null arguments, so the flag is only read when a
		// bundle exists; otherwise the scheme row keeps the visibility set in the layout.
		if(getArguments() != null&& getArguments().getBoolean(UIConstants.COLOR_SCHEME_ACTIVE)){
			colorSchemeActive = true;
			colorSchemeView.setVisibility(View.VISIBLE);
			adjustMenuForCurrentReaderMode(currentReaderMode);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// this sets the brightness of the current window (the activity that is attached to this menu)
        Float brightness = (float) progress / seekBar.getMax();
        // The window receives the clamped value while the preference keeps the raw one. For
        // example, progress 10 of 100 gives 0.1: the screen is set to 0.2, but 0.1 is stored, so
        // the bar reopens at 10.
        float brightnessToSet = brightness;
        if (brightness < MINIMUM_BRIGHTNESS_VALUE) {
            brightnessToSet = MINIMUM_BRIGHTNESS_VALUE;
        }
        mLayoutParams.screenBrightness = brightnessToSet;
		// Writing the attributes back is what makes the window apply the new brightness.
		mWindow.setAttributes(mLayoutParams);
		
		ApplicationPreferencesManager.getInstance().setPrefReaderBrightness(brightness);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// NOOP
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// NOOP
	}
	
	private void findViews(){
		whiteSchemeIndicator = (ColorSchemeIndicator)getView().findViewById(R.id.white_color_scheme);
    	sepiaSchemeIndicator = (ColorSchemeIndicator)getView().findViewById(R.id.sepia_color_scheme);
    	nightSchemeIndicator = (ColorSchemeIndicator)getView().findViewById(R.id.night_color_scheme);
    	colorSchemeView = getView().findViewById(R.id.menu_color_scheme_view);
	}
	
	/**
	 * Each indicator first restyles this menu for its reader-mode constant and then posts the
	 * matching ColorSchemaType; the white indicator maps to PREFS_READER_MODE_TELEKOM. No
	 * preference is written here.
	 */
	private void assignActions(){
		whiteSchemeIndicator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adjustMenuForCurrentReaderMode(ApplicationPreferencesManager.PREFS_READER_MODE_TELEKOM);
				OttoBusManager.getBus().post(new ReaderModeChangedEvent(ColorSchemaType.white));			
				
			}
		});
		
		sepiaSchemeIndicator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adjustMenuForCurrentReaderMode(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA);
				OttoBusManager.getBus().post(new ReaderModeChangedEvent(ColorSchemaType.sepia));			
				
			}
		});
		
		nightSchemeIndicator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adjustMenuForCurrentReaderMode(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT);
				OttoBusManager.getBus().post(new ReaderModeChangedEvent(ColorSchemaType.night));			
				
			}
		});
	}
	
	/**
	 * All three indicators are disabled and then the chosen one is re-enabled, so afterwards
	 * exactly one is enabled and it marks the active scheme. The panel background follows the
	 * chosen indicator's schema type.
	 */
	private void changeActiveColorScheme(ColorSchemeIndicator colorSchemeIndicator){
		
		whiteSchemeIndicator.setEnabled(false);		
		sepiaSchemeIndicator.setEnabled(false);
		nightSchemeIndicator.setEnabled(false);		
		
		colorSchemeIndicator.setEnabled(true);	
		switch (colorSchemeIndicator.getColorSchemaType()) {
		case white:
				getView().setBackgroundColor(ColorSchemaType.white.getColor());
			break;
		case sepia:
				getView().setBackgroundColor(ColorSchemaType.sepia.getColor());
			break;
		case night:
				getView().setBackgroundColor(ColorSchemaType.night.getColor());
			break;
		default:
			break;
		}
	}
	
	/**
	 * The mode is compared with three preference constants and must be non-null, since equals is
	 * called on it. Any other string leaves the indicators and colors untouched.
	 */
	private void adjustMenuForCurrentReaderMode(String currentReaderMode){	   
		if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_TELEKOM)){
			changeActiveColorScheme(whiteSchemeIndicator);
			changeElementsColor(ColorSchemaType.white);
		}else if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)){
			changeActiveColorScheme(sepiaSchemeIndicator);
			changeElementsColor(ColorSchemaType.sepia);
		}else if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)){
			changeActiveColorScheme(nightSchemeIndicator);
			changeElementsColor(ColorSchemaType.night);
		}
	}
	
	private void adjustMenuForAutoNightMode(String autoNightMode){
	}
	
    /**
     * The views are looked up on every call rather than cached. Each scheme swaps the seek bar's
     * progress drawable and thumb, the five title colors and both brightness icons as one set, so
     * the panel matches the chosen scheme.
     */
    private void changeElementsColor(ColorSchemaType colorSchemaType){
    	
    	TextView brightnessTitle = (TextView)getView().findViewById(R.id.viewer_menu_context_menu_font_title);    	    	
        TextView schemeTitle = (TextView)getView().findViewById(R.id.viewer_menu_context_menu_scheme_title);  
        TextView whiteColorSchemeTitle = (TextView)getView().findViewById(R.id.white_color_scheme_title);
        TextView sepiaColorSchemeTitle = (TextView)getView().findViewById(R.id.sepia_color_scheme_title);
        TextView nightColorSchemeTitle = (TextView)getView().findViewById(R.id.night_color_scheme_title);
        ImageView iconBrightnessMin = (ImageView)getView().findViewById(R.id.icon_brightness_min);
        ImageView iconBrightnessMax = (ImageView)getView().findViewById(R.id.icon_brightness_max);
    	SeekBar brightnessSeekBar = (SeekBar)getView().findViewById(R.id.viewer_change_brightness_seekbar);
		
        switch (colorSchemaType) {
		case white:       
            brightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_seekbar_selector));
            brightnessTitle.setTextColor(getResources().getColor(R.color.UI_grey_dark));
            schemeTitle.setTextColor(getResources().getColor(R.color.UI_grey_dark));
            whiteColorSchemeTitle.setTextColor(getResources().getColor(R.color.UI_grey_dark));
            sepiaColorSchemeTitle.setTextColor(getResources().getColor(R.color.UI_grey_dark));
    		nightColorSchemeTitle.setTextColor(getResources().getColor(R.color.UI_grey_dark));  
    		iconBrightnessMin.setImageResource(R.drawable.icon_brightness_min_normal);
    		iconBrightnessMax.setImageResource(R.drawable.icon_brightness_max_normal);
    		brightnessSeekBar.setThumb(getResources().getDrawable(R.drawable.ab_sliderpin_stateful));
            break;
        case sepia:
        	brightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_seekbar_selector_sepia));
            brightnessTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
            schemeTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
            whiteColorSchemeTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
            sepiaColorSchemeTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
    		nightColorSchemeTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
    		iconBrightnessMin.setImageResource(R.drawable.icon_brightness_min_sepia);
    		iconBrightnessMax.setImageResource(R.drawable.icon_brightness_max_sepia);
    		brightnessSeekBar.setThumb(getResources().getDrawable(R.drawable.ab_sliderpin_stateful_sepia));
            break;
        case night:
        	brightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_seekbar_selector_night));
            brightnessTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
            schemeTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
            whiteColorSchemeTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
            sepiaColorSchemeTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
    		nightColorSchemeTitle.setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
    		iconBrightnessMin.setImageResource(R.drawable.icon_brightness_min_night);
    		iconBrightnessMax.setImageResource(R.drawable.icon_brightness_max_night);
    		brightnessSeekBar.setThumb(getResources().getDrawable(R.drawable.ab_sliderpin_stateful_night));
            break;
		default:
			break;
		}        
        brightnessSeekBar.setSelected(true);
        // A step away and back leaves the progress unchanged. Each call still runs
        // onProgressChanged, which re-applies the window brightness and re-stores the preference.
        int progress = brightnessSeekBar.getProgress();
        // The step goes down when the bar is at its max. For example, at 100 of 100 it steps to
        // 99, because setProgress(101) would be clamped back to 100, change nothing and fire no
        // callback.
        brightnessSeekBar.setProgress(progress < brightnessSeekBar.getMax() ? progress + 1 : progress - 1);
        brightnessSeekBar.setProgress(progress);
        brightnessSeekBar.requestFocus();
    	
    }
	
}
