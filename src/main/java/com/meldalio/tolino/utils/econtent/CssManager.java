/*
 * Builds and caches reader stylesheets per font type. A lazily created singleton fills a
 * synchronized table during construction. First comes the courier stylesheet read from the css
 * directory, then the plain default stylesheet under the publisher's-default font entry, then one
 * entry for every file in that directory that maps to a font type. Later entries overwrite earlier
 * ones for the same font type. The getCss variants look up an entry, rewrite its line-height for
 * the font size category, and put reader-mode colors in place of empty comment markers. release
 * clears the table and drops the singleton, so the next getInstance reloads from disk.
 */
package com.meldalio.tolino.utils.econtent;

import android.content.Context;
import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.commons.ui.enums.FontType;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.epub.util.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class CssManager {
    private static final String TAG = CssManager.class.getSimpleName();

    /**
     * Built on first use and then reused for the life of the process; release does not reset it.
     */
    private static String DEFAULT_CSS_CONTENT = null;

    /**
     * Hashtable synchronizes each call. The same table is handed out by getCssFontFamilies, so
     * outside changes show up here.
     */
    private final Hashtable<FontType, String> cssFamilies = new Hashtable<FontType, String>(); // synchronized!!

    private static CssManager instance = null;
    public static final String CSS_FILE_EXT = ".css";

    /**
     * Constructs css content with font-face entries of all four css styles (normal, italic, bold, bold italic)
     * for the families -ua-default and serif.
     *
     * @param fontNormal     font file for normal style
     * @param fontBold       font file for bold style
     * @param fontItalic     font file for italic style
     * @param fontBoldItalic font file for bold italic style
     * @return string with css entries for all four font faces
     */
    public static String createCascadedStyleSheet(final String fontNormal, final String fontBold, final String fontItalic, final String fontBoldItalic) {
        // Starts with the default rules, so the result carries one line-height declaration for
        // getCss to rewrite. Then come eight @font-face rules: the four style and weight
        // combinations for each of two families, both families pointing to the same four font
        // files.
        final StringBuffer cssContentBuffer = new StringBuffer(1024);

        cssContentBuffer.append(getDefaultCssContent());

        String fontFamilyDefault = "-ua-default";

        cssContentBuffer.append("@font-face{ ");
        cssContentBuffer.append("font-family: ").append(fontFamilyDefault).append("; ").append("font-style: normal; ").append("font-weight: normal; ");
        cssContentBuffer.append("src: url(\"res:///fonts/").append(fontNormal).append("\") ");
        cssContentBuffer.append(" } ");

        cssContentBuffer.append("@font-face{ ");
        cssContentBuffer.append("font-family: ").append(fontFamilyDefault).append("; ").append("font-style: normal; ").append("font-weight: bold; ");
        cssContentBuffer.append("src: url(\"res:///fonts/").append(fontBold).append("\") ");
        cssContentBuffer.append(" } ");

        cssContentBuffer.append("@font-face{ ");
        cssContentBuffer.append("font-family: ").append(fontFamilyDefault).append("; ").append("font-style: italic, oblique; ").append("font-weight: normal; ");
        cssContentBuffer.append("src: url(\"res:///fonts/").append(fontItalic).append("\") ");
        cssContentBuffer.append(" } ");

        cssContentBuffer.append("@font-face{ ");
        cssContentBuffer.append("font-family: ").append(fontFamilyDefault).append("; ").append("font-style: italic, oblique; ").append("font-weight: bold; ");
        cssContentBuffer.append("src: url(\"res:///fonts/").append(fontBoldItalic).append("\") ");
        cssContentBuffer.append(" } ");

        String fontFamilySerif = "serif";

        cssContentBuffer.append("@font-face{ ");
        cssContentBuffer.append("font-family: ").append(fontFamilySerif).append("; ").append("font-style: normal; ").append("font-weight: normal; ");
        cssContentBuffer.append("src: url(\"res:///fonts/").append(fontNormal).append("\") ");
        cssContentBuffer.append(" } ");

        cssContentBuffer.append("@font-face{ ");
        cssContentBuffer.append("font-family: ").append(fontFamilySerif).append("; ").append("font-style: normal; ").append("font-weight: bold; ");
        cssContentBuffer.append("src: url(\"res:///fonts/").append(fontBold).append("\") ");
        cssContentBuffer.append(" } ");

        cssContentBuffer.append("@font-face{ ");
        cssContentBuffer.append("font-family: ").append(fontFamilySerif).append("; ").append("font-style: italic, oblique; ").append("font-weight: normal; ");
        cssContentBuffer.append("src: url(\"res:///fonts/").append(fontItalic).append("\") ");
        cssContentBuffer.append(" } ");

        cssContentBuffer.append("@font-face{ ");
        cssContentBuffer.append("font-family: ").append(fontFamilySerif).append("; ").append("font-style: italic, oblique; ").append("font-weight: bold; ");
        cssContentBuffer.append("src: url(\"res:///fonts/").append(fontBoldItalic).append("\") ");
        cssContentBuffer.append(" } ");

        return cssContentBuffer.toString();
    }

    public static String getDefaultCssContent() {
        if (DEFAULT_CSS_CONTENT != null) {
            return DEFAULT_CSS_CONTENT;
        }

        final StringBuilder cssContent = new StringBuilder();

        cssContent.append("body,html{").append("widows : 1;").append("orphans : 1;").append("padding:0px; ").append("line-height: ")
                .append(137).append("%;}");

        DEFAULT_CSS_CONTENT = cssContent.toString();

        return DEFAULT_CSS_CONTENT;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static CssManager getInstance(final Context context) {
        if (instance == null) {
            instance = new CssManager(context);
        }
        return instance;
    }

    public static void release() {
        instance.cssFamilies.clear();
        instance = null;
    }

    private CssManager(final Context context) {
        init(context);
    }

    /**
     * Returns the stored css with its line-height unchanged, or null for a font type that has no
     * entry.
     */
    public String getCss(final FontType fontType) {
        return cssFamilies.get(fontType);
    }

    /**
     * Get css content for reading, with the line height adapted to the font size category.
     *
     * @param fontType         font type, or null for the default css
     * @param fontSizeCategory font size category selecting the line height
     * @return css string
     */
    public String getCss(final FontType fontType, final FontSizeCategory fontSizeCategory, final Context context) {
        // A null font type returns the default at 137%. Otherwise the entry, or the default as
        // fallback, has every "line-height: ...;" replaced. With 150 from the font's array,
        // "line-height: 137%;" becomes "line-height: 150%;".
        String result = null;

        if (fontType == null) {
            result = getDefaultCssContent();
        } else {
            result = cssFamilies.get(fontType);
            if (result == null) {
                result = getDefaultCssContent();
            }
            final int lineHeight = fontType.getLineHeightArray(context)[fontSizeCategory.toInt()];
            result = result.replaceAll("line-height: .*?;", "line-height: " + lineHeight + "%;");
        }

        return result;
    }

    /**
     * Get css content for reading, with the line height and the colors of the reader mode applied.
     *
     * @param fontType         font type, or null for the default css
     * @param fontSizeCategory font size category selecting the line height
     * @param readerMode       reader mode selecting the colors
     * @return css string
     */
    public String getCss(final FontType fontType, final FontSizeCategory fontSizeCategory, final String readerMode, final Context context) {
        String result = getCss(fontType, fontSizeCategory, context);
        if (readerMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)) {
            result = result.replaceAll("/\\*\\*/", "background-color:#F2E7CA; color:#3D2B1D;");
        } else if (readerMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
            result = result.replaceAll("/\\*\\*/", "background-color:#000000;color:#C6C6C6;");
        } else if (readerMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_TELEKOM)) {
            result = result.replaceAll("/\\*\\*/", "background-color:#E20074;color:#FFFFFF; ");
        }

        if (ApplicationProperties.isDebug()) {
            Log.d(TAG, "css:" + result);
        }

        return result;
    }

    public Hashtable<FontType, String> getCssFontFamilies() {
        return cssFamilies;
    }

    /**
     * Order matters: each load puts into the same table, so a later load wins for a shared font
     * type.
     */
    private void init(final Context context) {
        loadCssDeviceDefault(context);
        loadCssPublishersDefault(context);
        loadCssFromAssets();
    }

    /**
     * On an IOException the buffer stays null and nothing is stored for courier. The font type is
     * found through a localized display string, so a string that maps to no font type also stores
     * nothing.
     */
    private void loadCssDeviceDefault(final Context context) {
        final Context appContext = Globals.getApplicationContext();

        StringBuffer cssContentBuffer = null;
        try {
            cssContentBuffer = FileUtils.convertInputStreamToStringBuffer(
                    new FileInputStream(new File(Globals.FILE_CSSDIR, FontType.courier.getCssAssetName())), false);
        } catch (IOException e) {
            if (ApplicationProperties.isDebug()) {
                Log.e(TAG, "failed loading publishers default css", e);
            }
        }
        if (cssContentBuffer != null) {
            final String displayString = appContext.getString(R.string.viewer_menu_context_menu_font_face_courier);
            final FontType fontType = FontType.forDisplayString(displayString, context);
            if (fontType != null) {
                cssFamilies.put(fontType, cssContentBuffer.toString());
            } else if (ApplicationProperties.isDebug()) {
                Log.e(TAG, "failed to map '" + displayString + "' to a FontType");
            }
        }

    }

    public void loadCssFromAssets() {
        Globals.getApplicationContext();
        try {
            File directory = Globals.FILE_CSSDIR;
            // Each file name is mapped through FontType.forShortName, and files that match no font
            // type are skipped.
            String[] files = Globals.FILE_CSSDIR.list();
            for (String filename : files) {
                if (ApplicationProperties.isDebug()) {
                    Log.d(TAG, "reading css: " + filename);
                }
                // An IOException on any file ends the loop, keeping only the entries stored before
                // it.
                StringBuffer cssContentBuffer = FileUtils.convertInputStreamToStringBuffer(
                        new FileInputStream(new File(Globals.FILE_CSSDIR, filename)), false);
                if (cssContentBuffer != null) {
                    FontType fontType = FontType.forShortName(filename);
                    if (fontType != null) {
                        if (ApplicationProperties.isDebug()) {
                            Log.d(TAG, "storing css content for: " + filename);
                        }
                        cssFamilies.put(fontType, cssContentBuffer.toString());
                    } else if (ApplicationProperties.isDebug()) {
                        Log.e(TAG, "failed to map '" + filename + "' to a FontType");
                    }
                }

            }
        } catch (IOException e) {
            if (ApplicationProperties.isDebug()) {
                Log.e(TAG, "failed initializing css content", e);
            }
        }
    }

    /**
     * The publisher's-default font gets the bare default css, which has no font-face rules.
     */
    private void loadCssPublishersDefault(final Context context) {
        final Context appContext = Globals.getApplicationContext();
        final String displayString = appContext.getString(R.string.viewer_menu_context_menu_font_face_book_default);

        FontType fontType = FontType.forDisplayString(displayString, context);
        if (fontType != null) {
            cssFamilies.put(fontType, CssManager.getDefaultCssContent());
        } else if (ApplicationProperties.isDebug()) {
            Log.e(TAG, "failed to map '" + displayString + "' to a FontType");
        }
    }

}
