/*
 * Drives the font part of the reader's context menu, which has seven font size buttons and six
 * font face buttons inside a given view. The constructor looks up every button. It gives all size
 * buttons one shared size listener and all face buttons one shared face listener, then highlights
 * the size category stored in the application preferences. A click maps its button to a
 * FontSizeCategory or FontType, tells the optional FontChangeListener, writes the choice to the
 * preferences and moves the highlight to the clicked button. For reader types other than EPUB the
 * buttons are still wired, but the title and the button area are hidden.
 */
package com.meldalio.tolino.reader.menu.handlers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.commons.ui.enums.FontType;
import com.meldalio.tolino.android.ui.views.FontSizeChangeButton;
import com.meldalio.tolino.android.ui.views.MenuSliderButton;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.reader.activities.BasicViewerActivity;

import de.meldalio.epub.R;

public class MenuContextMenuHandlerFont {

	/**
	 * Container looked up in initMenu; every size and face button is searched inside it, and it is
	 * hidden for non-EPUB readers.
	 */
	private RelativeLayout fontArea;
	private FontChangeListener fontChangeListener;
	/**
	 * Used only for its resources, to fetch the highlight color.
	 */
	private Activity activity;

	private FontSizeChangeButton buttonCat1;
	private FontSizeChangeButton buttonCat2;
	private FontSizeChangeButton buttonCat3;
	private FontSizeChangeButton buttonCat4;
	private FontSizeChangeButton buttonCat5;
	private FontSizeChangeButton buttonCat6x;
	private FontSizeChangeButton buttonCat7;
	
	private MenuSliderButton buttonFace1;
	private MenuSliderButton buttonFace2;
	private MenuSliderButton buttonFace3;
	private MenuSliderButton buttonFace4;
	private MenuSliderButton buttonFace5;
	private MenuSliderButton buttonFace6;

	@SuppressWarnings("deprecation")
	public MenuContextMenuHandlerFont(Activity activity, View fontView, FontChangeListener fontChangeListener, BasicViewerActivity.ReaderType readerType) {
		this.fontChangeListener = fontChangeListener;
		// Both fields are set before initMenu because initMenu ends by highlighting a size
		// category, which reads the highlight color through activity.
		this.activity = activity;
		initMenu(fontView);

		// Hiding happens after initMenu, so the buttons are looked up and wired for every reader
		// type; only their visibility differs.
		if (readerType != BasicViewerActivity.ReaderType.EPUB) {
			fontView.findViewById(R.id.viewer_menu_context_menu_font_title).setVisibility(View.GONE);
			fontArea.setVisibility(View.GONE);
		}
	}

	/**
	 * For the first five face buttons, when FontManager returns a typeface the label is drawn in
	 * it and rescaled by that face's factor. If the typeface is null the label keeps its default
	 * face and size. The sixth button gets only the listener.
	 */
	private void assignFontfaceButtonsToListener(View fontView, FontFaceButtonOnClickListener fontFaceOnClickListener) {
		// assign fontface buttons to font onclick listener
		Typeface courierFace = FontManager.getFontCourierNormal();
		buttonFace1 = (MenuSliderButton) fontView.findViewById(R.id.font_settings_button_font_face_category_1);
		buttonFace1.setOnClickListener(fontFaceOnClickListener);
		if (courierFace != null) {
			buttonFace1.setMenuButtonLabelTypeface(courierFace);
			setButtonFontSize(buttonFace1, 1.02f);
		}
		
		Typeface libertine = FontManager.getFontLinuxLibertine();
		buttonFace2 = (MenuSliderButton) fontView.findViewById(R.id.font_settings_button_font_face_category_2);
		buttonFace2.setOnClickListener(fontFaceOnClickListener);
		if (libertine != null) {
			buttonFace2.setMenuButtonLabelTypeface(libertine);
			setButtonFontSize(buttonFace2, 1.03f);
		}

		Typeface rokkitt = FontManager.getFontRokkittRegular();
		buttonFace3 = (MenuSliderButton) fontView.findViewById(R.id.font_settings_button_font_face_category_3);
		buttonFace3.setOnClickListener(fontFaceOnClickListener);
		if (rokkitt != null) {
			buttonFace3.setMenuButtonLabelTypeface(rokkitt);
			setButtonFontSize(buttonFace3, 1.05f);
		}

		Typeface dosis = FontManager.getFontDosis();
		buttonFace4 = (MenuSliderButton) fontView.findViewById(R.id.font_settings_button_font_face_category_4);
		buttonFace4.setOnClickListener(fontFaceOnClickListener);
		if (dosis != null) {
			buttonFace4.setMenuButtonLabelTypeface(dosis);
			setButtonFontSize(buttonFace4, 1.07f);
		}

		Typeface droidSerif = FontManager.getFontDroidSerif();
		buttonFace5 = (MenuSliderButton) fontView.findViewById(R.id.font_settings_button_font_face_category_5);
		buttonFace5.setOnClickListener(fontFaceOnClickListener);
		if (droidSerif != null) {
			buttonFace5.setMenuButtonLabelTypeface(droidSerif);
			setButtonFontSize(buttonFace5, 0.98f);
		}

		buttonFace6 = (MenuSliderButton) fontView.findViewById(R.id.font_settings_button_font_face_category_6);
		buttonFace6.setOnClickListener(fontFaceOnClickListener);
	}

	private void initMenu(View fontView) {
		// The buttons are searched in this container rather than in fontView itself, so in the
		// layout they must sit inside it.
		fontArea = (RelativeLayout) fontView.findViewById(R.id.reader_activity_context_menu);
		initSubMenuButtons(fontArea);

		// The stored font size is a pixel value that fromPixel turns into a category; if that
		// yields null, setCurrentHighlightedCategory changes nothing and the buttons keep their
		// layout state.
		setCurrentHighlightedCategory(FontSizeCategory.fromPixel(ApplicationPreferencesManager.getInstance()
				.getPrefEPubReaderFontsize()));
	}

	private void initSubMenuButtons(View fontView) {
		// One listener instance serves all seven size buttons and tells them apart by comparing
		// the clicked view with the fields.
		FontSizeButtonOnClickListener fontSizeOnClickListener = new FontSizeButtonOnClickListener();
		FontFaceButtonOnClickListener fontFaceOnClickListener = new FontFaceButtonOnClickListener();

		buttonCat1 = (FontSizeChangeButton) fontView.findViewById(R.id.font_settings_button_font_size_category_1);
		buttonCat1.setOnClickListener(fontSizeOnClickListener);

		buttonCat2 = (FontSizeChangeButton) fontView.findViewById(R.id.font_settings_button_font_size_category_2);
		buttonCat2.setOnClickListener(fontSizeOnClickListener);
		
		buttonCat3 = (FontSizeChangeButton) fontView.findViewById(R.id.font_settings_button_font_size_category_3);
		buttonCat3.setOnClickListener(fontSizeOnClickListener);
		
		buttonCat4 = (FontSizeChangeButton) fontView.findViewById(R.id.font_settings_button_font_size_category_4);
		buttonCat4.setOnClickListener(fontSizeOnClickListener);
		
		buttonCat5 = (FontSizeChangeButton) fontView.findViewById(R.id.font_settings_button_font_size_category_5);
		buttonCat5.setOnClickListener(fontSizeOnClickListener);
		
		buttonCat6x = (FontSizeChangeButton) fontView.findViewById(R.id.font_settings_button_font_size_category_6);
		buttonCat6x.setOnClickListener(fontSizeOnClickListener);
		
		buttonCat7 = (FontSizeChangeButton) fontView.findViewById(R.id.font_settings_button_font_size_category_7);
		buttonCat7.setOnClickListener(fontSizeOnClickListener);
		
		assignFontfaceButtonsToListener(fontView, fontFaceOnClickListener);
	}

	/**
	 * Scales the label size and truncates to int. For example, a size of 20 with factor 1.03 gives
	 * 20.6, stored as 20; with 0.98 it gives 19.6, stored as 19.
	 */
	private void setButtonFontSize(MenuSliderButton button, float resizeFactor) {
		float origSize = button.getMenuButtonLabelSize();
		button.setMenuButtonLabelSize((int)(origSize * resizeFactor));
	}
	
	/**
	 * Set current highlighted buttons depending on given FontSize category
	 * 
	 * @param categoryToHighlight
	 *            - the configured font size category
	 */
	public void setCurrentHighlightedCategory(FontSizeCategory categoryToHighlight) {
		// A null category leaves every button as it was. Otherwise all seven are reset to enabled
		// and black first, then the matching one is disabled and drawn in the branding color, so
		// exactly one is marked and the current choice takes no clicks.
		if (categoryToHighlight != null) {
			buttonCat1.setEnabled(true);
			buttonCat1.setTextColor(Color.BLACK);
			buttonCat2.setEnabled(true);
			buttonCat2.setTextColor(Color.BLACK);
			buttonCat3.setEnabled(true);
			buttonCat3.setTextColor(Color.BLACK);
			buttonCat4.setEnabled(true);
			buttonCat4.setTextColor(Color.BLACK);
			buttonCat5.setEnabled(true);
			buttonCat5.setTextColor(Color.BLACK);
			buttonCat6x.setEnabled(true);
			buttonCat6x.setTextColor(Color.BLACK);
			buttonCat7.setEnabled(true);
			buttonCat7.setTextColor(Color.BLACK);
			
			switch (categoryToHighlight) {
				case XXS: {
					buttonCat1.setEnabled(false);
					buttonCat1.setTextColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
				case XS: {
					buttonCat2.setEnabled(false);
					buttonCat2.setTextColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
				case S: {
					buttonCat3.setEnabled(false);
					buttonCat3.setTextColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
				case M: {
					buttonCat4.setEnabled(false);
					buttonCat4.setTextColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
				case L: {
					buttonCat5.setEnabled(false);
					buttonCat5.setTextColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
				case XL: {
					buttonCat6x.setEnabled(false);
					buttonCat6x.setTextColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
				// XXL and any category not listed above land here and mark the seventh button.
				default: {
					buttonCat7.setEnabled(false);
					buttonCat7.setTextColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
			}
		}
	}

	/**
	 * Set current highlighted buttons depending on given FontFace category
	 * 
	 * @param type
	 *            - the configured fontface category
	 */
	@SuppressWarnings("deprecation")
	public void setCurrentHighlightedFontface(FontType type) {
		// Same reset-then-mark scheme as for sizes. Any type other than the five listed marks the
		// sixth button, and a null type leaves all six unchanged.
		if (type != null) {
			buttonFace1.setEnabled(true);
			buttonFace1.setMenuButtonLabelColor(Color.BLACK);
			buttonFace2.setEnabled(true);
			buttonFace2.setMenuButtonLabelColor(Color.BLACK);
			buttonFace3.setEnabled(true);
			buttonFace3.setMenuButtonLabelColor(Color.BLACK);
			buttonFace4.setEnabled(true);
			buttonFace4.setMenuButtonLabelColor(Color.BLACK);
			buttonFace5.setEnabled(true);
			buttonFace5.setMenuButtonLabelColor(Color.BLACK);
			buttonFace6.setEnabled(true);
			buttonFace6.setMenuButtonLabelColor(Color.BLACK);
			
			switch (type) {
				case courier: {
					buttonFace1.setEnabled(false);
					buttonFace1.setMenuButtonLabelColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
	
				case linux_libertine: {
					buttonFace2.setEnabled(false);
					buttonFace2.setMenuButtonLabelColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
				
				case rokkitt: {
					buttonFace3.setEnabled(false);
					buttonFace3.setMenuButtonLabelColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
				
				case dosis: {
					buttonFace4.setEnabled(false);
					buttonFace4.setMenuButtonLabelColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}

				case droid_serif: {
					buttonFace5.setEnabled(false);
					buttonFace5.setMenuButtonLabelColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}

				default: {
					buttonFace6.setEnabled(false);
					buttonFace6.setMenuButtonLabelColor(activity.getResources().getColor(de.meldalio.epub.R.color.UI_branding_color));
					break;
				}
			}
		}
	}

	/**
	 * OnClickListener class for submenu font size change buttons
	 * 
	 */
	private class FontSizeButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FontSizeCategory fontsize = null;
			// The clicked view is compared with the fields in order; a view that matches none
			// leaves fontsize null, and the click then does nothing.
			if (buttonCat1.equals(v)) {
				fontsize = FontSizeCategory.XXS;
			} else if (buttonCat2.equals(v)) {
				fontsize = FontSizeCategory.XS;
			} else if (buttonCat3.equals(v)){
				fontsize = FontSizeCategory.S;
			} else if (buttonCat4.equals(v)){
				fontsize = FontSizeCategory.M;
			} else if (buttonCat5.equals(v)){
				fontsize = FontSizeCategory.L;
			} else if (buttonCat6x.equals(v)){
				fontsize = FontSizeCategory.XL;
			} else if (buttonCat7.equals(v)){
				fontsize = FontSizeCategory.XXL;
			}

			// Order of effects: the listener is told first, then the category's pixel value is
			// saved, then the highlight moves to the clicked button.
			if (fontsize != null) {
				if (fontChangeListener != null) {
					fontChangeListener.onFontSizeChanged(fontsize);
				}

				ApplicationPreferencesManager.getInstance().setPrefEPubReaderFontsize(fontsize.toPixel());
				setCurrentHighlightedCategory(fontsize);
			}
		}
	}

	/**
	 * OnClickListener class for FontFace buttons
	 * 
	 */
	private class FontFaceButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The face comes from the clicked button's label text, not from which field holds it.
			// forDisplayString maps the text back to a FontType using the application context; if
			// it returns null, the click is ignored.
			if (v instanceof MenuSliderButton) {
				MenuSliderButton mv = (MenuSliderButton) v;
				String displayText = mv.getMenuButtonLabelText();
				FontType fonttype = FontType.forDisplayString(displayText, TolinoApplication.getInstance().getApplicationContext());
				
				if (fonttype != null) {
					if (fontChangeListener != null) {
						fontChangeListener.onFontFaceChanged(fonttype);
					}
		
					// The type is saved in its short string form, not as its display text.
					ApplicationPreferencesManager.getInstance().setPrefFontType(fonttype.toShortString());
					setCurrentHighlightedFontface(fonttype);
				}
			}
		}
	}

	/**
	 * Interface for callbacks of settings changes
	 * 
	 */
	public static interface FontChangeListener {
		/**
		 * Called before the preference is written. The listener field may be null; clicks then
		 * still save the choice and move the highlight.
		 */
		public abstract void onFontSizeChanged(FontSizeCategory fontSize);

		public abstract void onFontFaceChanged(FontType fontType);
	}
}
