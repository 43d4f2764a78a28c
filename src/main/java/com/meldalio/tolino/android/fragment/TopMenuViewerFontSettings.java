/*
 * Provides a top-menu panel with seven font-size buttons and six font-face buttons. Clicks only
 * post FontSizeCategoryChangedEvent or FontFaceChangedEvent on the Otto bus. The shown selection
 * changes only when a DocumentFontSettingsChangedEvent arrives, which this fragment receives only
 * while registered between onResume and onPause. onActivityCreated looks up the views before
 * wiring the clicks and, when the arguments enable the color scheme, tints the background and
 * titles for the stored reader mode. Screenshot events from the bus are dispatched to take or
 * destroy a screenshot.
 */
package com.meldalio.tolino.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.commons.ui.enums.FontType;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.common.otto.fonts.DocumentFontSettingsChangedEvent;
import com.meldalio.tolino.android.common.otto.fonts.FontFaceChangedEvent;
import com.meldalio.tolino.android.common.otto.fonts.FontSizeCategoryChangedEvent;
import com.meldalio.tolino.android.ui.views.FontSizeChangeButton;
import com.meldalio.tolino.android.ui.views.MenuSliderButton;
import com.meldalio.tolino.reader.util.ColorSchemaType;
import com.meldalio.tolino.util.UIConstants;

public class TopMenuViewerFontSettings extends TopMenuFragment {
	
	/**
	 * Index i stands for FontSizeCategory.values()[i], which assignActions and
	 * changeActiveFontSize both rely on. The length comes from the enum, but findViews writes
	 * indices 0 through 6, so the enum and the seven layout ids must stay the same size.
	 */
	private FontSizeChangeButton[] mSizeButtons = new FontSizeChangeButton[FontSizeCategory.values().length];
	private MenuSliderButton mCourier;
	private MenuSliderButton mRokkitt;
	private MenuSliderButton mLinuxLibertine;
	private MenuSliderButton mDroidSerif;
	private MenuSliderButton mDosis;
	private MenuSliderButton mDefault;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View content = inflater.inflate(R.layout.viewer_context_menu_font_settings, null);
		return content;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		assignActions();
		// Arguments may be null, so the color flag is only read from an existing bundle; without
		// it the layout's default colors stay.
		if(getArguments() != null&& getArguments().getBoolean(UIConstants.COLOR_SCHEME_ACTIVE)){
			changeElementsColorByReadingMode();
		}
	}
	
	/**
	 * Size buttons are matched to categories by array index. Each face button gets one prebuilt
	 * event instance, which is posted again on every click.
	 */
	private void assignActions() {
		for (int i = 0; i < FontSizeCategory.values().length; ++i) {
			assignFontSizeAction(mSizeButtons[i], FontSizeCategory.values()[i]);
		}
		
		assignFontFaceAction(mCourier,new FontFaceChangedEvent(FontType.courier));
		assignFontFaceAction(mRokkitt,new FontFaceChangedEvent(FontType.rokkitt));
		assignFontFaceAction(mLinuxLibertine,new FontFaceChangedEvent(FontType.linux_libertine));
		assignFontFaceAction(mDroidSerif,new FontFaceChangedEvent(FontType.droid_serif));
		assignFontFaceAction(mDosis,new FontFaceChangedEvent(FontType.dosis));
		assignFontFaceAction(mDefault,new FontFaceChangedEvent(FontType.publishers_default));
	}
	
	/**
	 * A button missing from the layout comes back as null and is simply left without a listener.
	 */
	private void assignFontFaceAction(MenuSliderButton button, final FontFaceChangedEvent event){
		if (button != null) {			
			button.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					OttoBusManager.getBus().post(event);					
				}
			});
		}
	}	
	
	private void assignFontSizeAction(View v, final FontSizeCategory category) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					propagateFontSizeChange(category);
				}
			});
		}
	}
	
	private void findViews() {
		mSizeButtons[0] = (FontSizeChangeButton) getView().findViewById(R.id.font_settings_button_font_size_category_1);
		mSizeButtons[1] = (FontSizeChangeButton) getView().findViewById(R.id.font_settings_button_font_size_category_2);
		mSizeButtons[2] = (FontSizeChangeButton) getView().findViewById(R.id.font_settings_button_font_size_category_3);
		mSizeButtons[3] = (FontSizeChangeButton) getView().findViewById(R.id.font_settings_button_font_size_category_4);
		mSizeButtons[4] = (FontSizeChangeButton) getView().findViewById(R.id.font_settings_button_font_size_category_5);
		mSizeButtons[5] = (FontSizeChangeButton) getView().findViewById(R.id.font_settings_button_font_size_category_6);
		mSizeButtons[6] = (FontSizeChangeButton) getView().findViewById(R.id.font_settings_button_font_size_category_7);
		
		// Face ids do not follow field order. For example, Rokkitt uses category_3 while Linux
		// Libertine uses category_2, so each face is tied to its id, not to its position.
		mCourier = (MenuSliderButton) getView().findViewById(R.id.font_settings_button_font_face_category_1);	
		mRokkitt = (MenuSliderButton) getView().findViewById(R.id.font_settings_button_font_face_category_3);
		mLinuxLibertine = (MenuSliderButton) getView().findViewById(R.id.font_settings_button_font_face_category_2);		 
		mDroidSerif  = (MenuSliderButton) getView().findViewById(R.id.font_settings_button_font_face_category_5);
		mDosis  = (MenuSliderButton) getView().findViewById(R.id.font_settings_button_font_face_category_4);
		mDefault  = (MenuSliderButton) getView().findViewById(R.id.font_settings_button_font_face_category_6);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means the subscriber methods below run
		// only while the fragment is resumed.
		OttoBusManager.getBus().register(this);
	}
	
	@Override
	public void onPause() {
		OttoBusManager.getBus().unregister(this);
		super.onPause();
	}

	
	/*
	 * Otto Events
	 */
	
	@Subscribe
	public void onTopMenuScreenshotEvent(TopMenuScreenshotEvent event) {
		// Only the take and destroy actions are handled; any other action is ignored.
		TopMenuScreenshotEvent.Action action = event.getCurrentAction();
		
		switch (action) {
			case ACTION_TAKE_SCREENSHOT:
				takeScreenshot();
				break;
					
			case ACTION_DESTROY_SCREENSHOT:
				destroyScreenshot();
				break;
			default:
				break;
		}
	}
	
	@Subscribe
	public void onFontSettingsChanged(DocumentFontSettingsChangedEvent settings) {
		// Both the size and the face highlights are refreshed from the same document settings, so
		// they stay in step with what the reader applied.
		FontSizeCategory currentFontSize = settings.getDocumentFontSettings().getFontSize();
		changeActiveFontSize(currentFontSize);
		changeActiveFontFace(settings.getDocumentFontSettings().getFontType());
	}
	
	/**
	 * All six face buttons are enabled and then the current one is disabled, so here a disabled
	 * button marks the active face. A face outside the listed cases leaves all six enabled.
	 */
	private void changeActiveFontFace(FontType fontface){
		mCourier.setEnabled(true);
		mRokkitt.setEnabled(true);
		mLinuxLibertine.setEnabled(true);
		mDroidSerif.setEnabled(true);
		mDosis.setEnabled(true);
		mDefault.setEnabled(true);
		
		switch (fontface) {
		case courier:
			mCourier.setEnabled(false);
			break;
		case rokkitt:
			mRokkitt.setEnabled(false);
			break;
		case linux_libertine:
			mLinuxLibertine.setEnabled(false);
			break;
		case droid_serif:
			mDroidSerif.setEnabled(false);
			break;
		case dosis:
			mDosis.setEnabled(false);
			break;
		case publishers_default:
			mDefault.setEnabled(false);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * A null category posts nothing.
	 */
	private void propagateFontSizeChange(FontSizeCategory category) {
		if (category != null) {
			OttoBusManager.getBus().post(new FontSizeCategoryChangedEvent(category));
		}
	}
	
	/**
	 * At most one button ends up active and highlighted, the one whose category equals active; a
	 * null argument clears all of them. invalidate makes each button redraw with the new state.
	 */
	public void changeActiveFontSize(FontSizeCategory active) {
		
		for (int i = 0; i < FontSizeCategory.values().length; ++i) {
			FontSizeCategory loopCategory = FontSizeCategory.values()[i];
			boolean shouldEnable = (loopCategory == active);
			
			mSizeButtons[i].setActive(shouldEnable);
			mSizeButtons[i].setHighlighted(shouldEnable);
			mSizeButtons[i].invalidate();
		}

	}
	
	/**
	 * White styling is chosen for PREFS_READER_MODE_FULLSCREEN. Any mode outside the three
	 * compared constants leaves the background and titles unchanged.
	 */
	private void changeElementsColorByReadingMode(){
		
		String currentReaderMode = ApplicationPreferencesManager.getInstance().getPrefReaderMode();
		
		if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN)){
			getView().setBackgroundColor(ColorSchemaType.white.getColor());
			changeInvertedColorNight(ColorSchemaType.white);
		}else if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)){
			getView().setBackgroundColor(ColorSchemaType.sepia.getColor());
			changeInvertedColorNight(ColorSchemaType.sepia);
		}else if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)){
			getView().setBackgroundColor(ColorSchemaType.night.getColor());
			changeInvertedColorNight(ColorSchemaType.night);
		}
		
	}
	
    /**
     * Only the two section titles are recolored, using the same color resources that the
     * brightness panel uses for each scheme.
     */
    private void changeInvertedColorNight(ColorSchemaType colorSchemaType){
    	
    	TextView fontSizeTile = (TextView)getView().findViewById(R.id.viewer_menu_context_menu_font_title);
        TextView fontCharacterTile = (TextView)getView().findViewById(R.id.viewer_menu_context_menu_font_type_title);
        switch (colorSchemaType) {
		case white:
	            fontSizeTile.setTextColor(getResources().getColor(R.color.UI_grey_dark));
	            fontCharacterTile.setTextColor(getResources().getColor(R.color.UI_grey_dark));
			break;
		case sepia:
	            fontSizeTile.setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
	            fontCharacterTile.setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
			break;
		case night:
	            fontSizeTile.setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
	            fontCharacterTile.setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
			break;
		default:
			break;
        }
    }
	
}
