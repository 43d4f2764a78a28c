/*
 * Lists the reader font faces as enum constants, each with its own body supplying a localized
 * display name, a typeface from FontManager, a lowercase short key, a CSS file name and per-font
 * integer arrays for font sizes and line heights read from resources. Two static lookups map a
 * name back to a constant: forDisplayString matches the localized names exactly, and forShortName
 * matches the short keys as substrings. Both test the constants in declaration order and return
 * null when nothing matches. refreshFontSizeArray copies the chosen font's size array into the
 * shared static UIConstants.EPUB_FONTSIZE_ARRAY, so that field holds the sizes of the font
 * refreshed last.
 */
package com.meldalio.commons.ui.enums;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.meldalio.commons.logger.R;
import com.meldalio.commons.ui.FontManager;
import com.meldalio.tolino.util.UIConstants;

/**
 * Enum that represents installed font types. Alter this to enable the support
 * for new font types in the fontsize setting
 */
public enum FontType {
    /**
     * Each constant overrides all six abstract methods. Adding a font means adding a body here and
     * a branch in forDisplayString, forShortName and refreshFontSizeArray, because none of them
     * iterate over values().
     */
    dosis {
        @Override
        public String getDisplayName(Context context) {
            return context.getString(R.string.viewer_menu_context_menu_font_face_dosis);
        }

        @Override
        public Typeface getTypeface() {
            return FontManager.getFontDosis();
        }

        @Override
        public String toShortString() {
            // Short keys are lowercase because forShortName lowercases its input before the
            // contains test, so a key with an uppercase letter could never match.
            return "dosis";
        }

        @Override
        public String getCssAssetName() {
            return "Dosis.css";
        }

        @Override
        public int[] getFontSizeArray(Context context) {
            // The size array is read from resources on every call. The same resource ids are
            // repeated in refreshFontSizeArray, so the two places must change together.
            return context.getResources().getIntArray(R.array.dosis_fontsize);
        }

        @Override
        public int[] getLineHeightArray(Context context) {
            return context.getResources().getIntArray(R.array.dosis_lineheight);
        }
    },

    droid_serif {
        @Override
        public String getDisplayName(Context context) {
            return context.getString(R.string.viewer_menu_context_menu_font_face_droid_serif);
        }

        @Override
        public Typeface getTypeface() {
            return FontManager.getFontDroidSerif();
        }

        @Override
        public String toShortString() {
            // The key is droid rather than the constant name, so any lowercased input containing
            // droid, such as droid serif, resolves to droid_serif unless dosis matched first.
            return "droid";
        }

        @Override
        public String getCssAssetName() {
            return "Droid Serif.css";
        }

        @Override
        public int[] getFontSizeArray(Context context) {
            return context.getResources().getIntArray(R.array.droid_fontsize);
        }

        @Override
        public int[] getLineHeightArray(Context context) {
            return context.getResources().getIntArray(R.array.droid_lineheight);
        }

    },

    linux_libertine {
        @Override
        public String getDisplayName(Context context) {
            return context.getString(R.string.viewer_menu_context_menu_font_face_linux_libertine);
        }

        @Override
        public Typeface getTypeface() {
            return FontManager.getFontLinuxLibertine();
        }

        @Override
        public String toShortString() {
            return "libertine";
        }

        @Override
        public String getCssAssetName() {
            return "Linux Libertine.css";
        }

        @Override
        public int[] getFontSizeArray(Context context) {
            return context.getResources().getIntArray(R.array.libertine_fontsize);
        }

        @Override
        public int[] getLineHeightArray(Context context) {
            return context.getResources().getIntArray(R.array.libertine_lineheight);
        }

    },

    courier {
        @Override
        public String getDisplayName(Context context) {
            return context.getString(R.string.viewer_menu_context_menu_font_face_courier);
        }

        @Override
        public Typeface getTypeface() {
            return FontManager.getFontCourierNormal();
        }

        @Override
        public String toShortString() {
            return "courier";
        }

        @Override
        public String getCssAssetName() {
            return "Courier.css";
        }

        @Override
        public int[] getFontSizeArray(Context context) {
            return context.getResources().getIntArray(R.array.courier_fontsize);
        }

        @Override
        public int[] getLineHeightArray(Context context) {
            return context.getResources().getIntArray(R.array.courier_lineheight);
        }
    },

    rokkitt {
        @Override
        public String getDisplayName(Context context) {
            return context.getString(R.string.viewer_menu_context_menu_font_face_rokkitt);
        }

        @Override
        public Typeface getTypeface() {
            return FontManager.getFontRokkittRegular();
        }

        @Override
        public String toShortString() {
            return "rokkitt";
        }

        @Override
        public String getCssAssetName() {
            return "Rokkitt.css";
        }

        @Override
        public int[] getFontSizeArray(Context context) {
            return context.getResources().getIntArray(R.array.rokkitt_fontsize);
        }

        @Override
        public int[] getLineHeightArray(Context context) {
            return context.getResources().getIntArray(R.array.rokkitt_lineheight);
        }
    },

    /**
     * Its size array is also the one refreshFontSizeArray uses in its default branch.
     */
    publishers_default {
        @Override
        public String getDisplayName(Context context) {
            return context.getString(R.string.viewer_menu_context_menu_font_face_book_default);
        }

        @Override
        public Typeface getTypeface() {
            return FontManager.getFontMinionPro();
        }

        @Override
        public String toShortString() {
            return "publisher";
        }

        @Override
        public String getCssAssetName() {
            return "Publisher.css";
        }

        @Override
        public int[] getFontSizeArray(Context context) {
            return context.getResources().getIntArray(R.array.publisher_fontsize);
        }

        @Override
        public int[] getLineHeightArray(Context context) {
            return context.getResources().getIntArray(R.array.publisher_lineheight);
        }
    };

    /**
     * Takes a Context because the name comes from a localized string resource, so the returned
     * text follows the current locale.
     */
    public abstract String getDisplayName(Context context);

    public abstract Typeface getTypeface();

    /**
     * forShortName matches this key as a substring, and the first contained key wins, so a key
     * must stay lowercase and should not appear inside a key tested after it.
     */
    public abstract String toShortString();

    public abstract String getCssAssetName();

    /**
     * The lengths and values of both arrays are set by the per-font integer array resources, not
     * by this enum.
     */
    public abstract int[] getFontSizeArray(Context context);

    public abstract int[] getLineHeightArray(Context context);

    /**
     * Get the type of font by passing the display name of the font. The order
     * of the conditions must equal the order of the enum.
     * 
     * @param displayName
     *            The name of the font as displayed to the user (use
     *            <code>getDisplayName()</code>for the name)
     * @return Reference to enum object or null if the name could not be found
     */
    public static FontType forDisplayString(String displayName, Context context) {
        // Stays null when displayName is null or equals none of the localized names.
        FontType font = null;
        if (displayName != null) {
            // Each comparison resolves the name through the given context, so displayName must
            // come from the same locale. A name shown under another locale falls through to null.
            if (displayName.equals(dosis.getDisplayName(context))) {
                font = dosis;
            } else if (displayName.equals(droid_serif.getDisplayName(context))) {
                font = droid_serif;
            } else if (displayName.equals(linux_libertine.getDisplayName(context))) {
                font = linux_libertine;
            } else if (displayName.equals(courier.getDisplayName(context))) {
                font = courier;
            } else if (displayName.equals(rokkitt.getDisplayName(context))) {
                font = rokkitt;
            } else if (displayName.equals(publishers_default.getDisplayName(context))) {
                font = publishers_default;
            }
        }
        return font;
    }

    /**
     * Get the type of font by passing a substring of the short name of the
     * font. The order of the conditions should equal the order of the enum.
     * 
     * @param shortName
     *            The name of the font in a short form (use
     *            <code>toShortString()</code> for the name)
     * @return Reference to enum object or null if the name could not be found
     */
    public static FontType forShortName(String shortName) {
        FontType font = null;
        if (shortName != null) {
            // Lowercasing lets mixed-case input match. For example, Linux Libertine Regular
            // becomes linux libertine regular, which contains libertine and yields
            // linux_libertine.
            shortName = shortName.toLowerCase();
            // Tests run in declaration order and the first key contained in the input wins, so an
            // input holding both courier and rokkitt returns courier.
            if (shortName.contains(dosis.toShortString())) {
                font = dosis;
            } else if (shortName.contains(droid_serif.toShortString())) {
                font = droid_serif;
            } else if (shortName.contains(linux_libertine.toShortString())) {
                font = linux_libertine;
            } else if (shortName.contains(courier.toShortString())) {
                font = courier;
            } else if (shortName.contains(rokkitt.toShortString())) {
                font = rokkitt;
            } else if (shortName.contains(publishers_default.toShortString())) {
                font = publishers_default;
            }
        }
        return font;
    }

    /**
     * Writes the shared static EPUB_FONTSIZE_ARRAY instead of returning an array, so the field
     * reflects a new font only after this runs for it.
     */
    public static void refreshFontSizeArray(FontType fontType, Context context) {
        Resources res = context.getResources();
        // fontType must not be null, because a switch on a null enum reference throws
        // NullPointerException.
        switch (fontType) {
            case courier:
                // Each case reads the same resource as that constant's getFontSizeArray; for
                // example, courier reads courier_fontsize.
                UIConstants.EPUB_FONTSIZE_ARRAY = res.getIntArray(R.array.courier_fontsize);
                break;
            case dosis:
                UIConstants.EPUB_FONTSIZE_ARRAY = res.getIntArray(R.array.dosis_fontsize);
                break;
            case linux_libertine:
                UIConstants.EPUB_FONTSIZE_ARRAY = res.getIntArray(R.array.libertine_fontsize);
                break;
            case droid_serif:
                UIConstants.EPUB_FONTSIZE_ARRAY = res.getIntArray(R.array.droid_fontsize);
                break;
            case publishers_default:
                UIConstants.EPUB_FONTSIZE_ARRAY = res.getIntArray(R.array.publisher_fontsize);
                break;
            case rokkitt:
                UIConstants.EPUB_FONTSIZE_ARRAY = res.getIntArray(R.array.rokkitt_fontsize);
                break;
            // Any constant without its own case gets the publisher sizes.
            default:
                UIConstants.EPUB_FONTSIZE_ARRAY = res.getIntArray(R.array.publisher_fontsize);
        }

    }

}
