/*
 * Loads Typeface objects and keeps each one in static memory for the life of the process. get
 * loads fonts by file name from assets/fonts, with two names mapped to built-in system faces, and
 * caches them in a map keyed by name. Named getters each fill one static field on first use, from
 * assets through a Context or from the fonts directory on disk. getTypeface picks one of the asset
 * getters by TelekomTypeface value.
 */
package com.meldalio.commons.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.meldalio.tolino.util.Globals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager to deal with all {@link Typeface}s used in the application. All fonts should be loaded here
 * and retrieved to be used like the following:<br>
 * <br>
 * {@code Typeface font = FontManager.get(adapter.getContext().getAssets(), "MetaWeb-Book.ttf", null);}<br>
 */
public class FontManager {

    /**
     * Each field stays null until its getter first runs; after that the same Typeface is returned.
     */
    private static Typeface fontBiroScript = null;

    private static Typeface fontTeleGroteskNor = null;
    private static Typeface fontTeleGroteskFet = null;
    private static Typeface fontTeleGroteskHal = null;

    private static Typeface fontCourierNor = null;
    private static Typeface fontRokkittRegular = null;
    private static Typeface fontDosis = null;
    private static Typeface fontDroidSerif = null;
    private static Typeface fontLinuxLibertine = null;
    private static Typeface fontMinionPro = null;

    private static Typeface fontGuedaNor = null;
    private static Typeface fontGuedaIta = null;
    private static Typeface fontGuedaFet = null;

    private static Typeface fontFiraSansRegular = null;
    private static Typeface fontFiraSansMedium = null;
    private static Typeface fontFiraSansBold = null;
    private static Typeface fontFiraSansLight = null;

    /**
     * Used only by get; the named getters use their own fields.
     */
    private static Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    /**
     * Searches in the given {@link AssetManager} for a font and caches it in a local array.<br>
     * Returns the {@code Typeface} described by {@code fontFilename} or {@code defaultFontFilename}.
     *
     * @param assets From you can get a font. Also available in {@link Context#getAssets()}.
     * @param fontFilename Filename (without path) of the font in {@code assets/fonts/}
     * @param defaultFontFilename Filename of the default font.
     * @return Font specified by {@code fontFilename} or {@code defaultFontFilename}
     */
    public static Typeface get(final AssetManager assets, final String fontFilename, final String defaultFontFilename) {
        // A null fontFilename falls back to defaultFontFilename, and the cache key is whichever
        // name is used.
        String name = fontFilename;
        if (name == null) {
            name = defaultFontFilename;
        }
        Typeface tf = TYPEFACES.get(name);

        if (tf == null) {
            // These two names map to built-in faces without reading any asset.
            if ("DroidSans-Bold.ttf".equals(name)) {
                tf = Typeface.DEFAULT_BOLD;
            } else if ("DroidSans.ttf".equals(name)) {
                tf = Typeface.DEFAULT;
            } else {
                // If createFromAsset throws, nothing is put in the map and the next call tries
                // again.
                tf = Typeface.createFromAsset(assets, "fonts/" + name);
            }
            TYPEFACES.put(name, tf);
        }
        return tf;
    }

    /**
     * The Context is used only on the first call; later calls return the cached face whatever
     * Context is passed.
     */
    public static final Typeface getBiroScript(final Context context) {
        if (fontBiroScript == null) {
            fontBiroScript = Typeface.createFromAsset(context.getAssets(), "fonts/BiroScript.ttf");
        }
        return fontBiroScript;
    }

    /**
     * getTypefaceFromPath returns null when the file is absent, and null is not cached. Each call
     * repeats the file check until the file exists, then keeps the loaded face.
     */
    public static Typeface getFontCourierNormal() {
        if (fontCourierNor == null){
            fontCourierNor = getTypefaceFromPath("CourierStd.otf");
        }
        return fontCourierNor;
    }

    public static Typeface getFontDosis() {
        if (fontDosis == null){
            fontDosis = getTypefaceFromPath("Dosis.ttf");
        }
        return fontDosis;
    }


    public static Typeface getFontDroidSerif() {
        if (fontDroidSerif == null){
            fontDroidSerif = getTypefaceFromPath("DroidSerif.ttf");
        }
        return fontDroidSerif;
    }

    public static Typeface getFontLinuxLibertine() {
        if (fontLinuxLibertine == null){
            fontLinuxLibertine = getTypefaceFromPath("LinLibertine_R.otf");
        }
        return fontLinuxLibertine;
    }

    public static Typeface getFontMinionPro() {
        if (fontMinionPro == null){
            fontMinionPro = getTypefaceFromPath("MinionPro-Regular.otf");
        }
        return fontMinionPro;
    }
    
    public static Typeface getFontRokkittRegular() {
        if (fontRokkittRegular == null){
            fontRokkittRegular = getTypefaceFromPath("Rokkitt-Regular.ttf");
        }
        return fontRokkittRegular;
    }

    /**
     * Same lazy pattern as the other asset getters: the first call loads from assets/fonts and
     * later calls reuse the field.
     */
    public static final Typeface getGuedaFet(final Context context) {
        if (fontGuedaFet == null) {
            fontGuedaFet = Typeface.createFromAsset(context.getAssets(), "fonts/Gueda-Bold.ttf");
        }
        return fontGuedaFet;
    }

    public static final Typeface getGuedaIta(final Context context) {
        if (fontGuedaIta == null) {
            fontGuedaIta = Typeface.createFromAsset(context.getAssets(), "fonts/Gueda-Italic.ttf");
        }
        return fontGuedaIta;
    }

    public static final Typeface getGuedaNor(final Context context) {
        if (fontGuedaNor == null) {
            fontGuedaNor = Typeface.createFromAsset(context.getAssets(), "fonts/Gueda.ttf");
        }
        return fontGuedaNor;
    }

    public static final Typeface getTeleGroteskFet(final Context context) {
        if (fontTeleGroteskFet == null) {
            fontTeleGroteskFet = Typeface.createFromAsset(context.getAssets(), "fonts/tele-groteskfet.ttf");
        }
        return fontTeleGroteskFet;
    }

    public static final Typeface getTeleGroteskHal(final Context context) {
        if (fontTeleGroteskHal == null) {
            fontTeleGroteskHal = Typeface.createFromAsset(context.getAssets(), "fonts/tele-groteskhal.ttf");
        }
        return fontTeleGroteskHal;
    }

    public static final Typeface getTeleGroteskNor(final Context context) {
        if (fontTeleGroteskNor == null) {
            fontTeleGroteskNor = Typeface.createFromAsset(context.getAssets(), "fonts/tele-grotesknor.ttf");
        }
        return fontTeleGroteskNor;
    }

    /**
     * Used by getTypeface for FIRA_REGULAR, as in the progress indicator's init.
     */
    public static final Typeface getFiraSansRegular(final Context context) {
        if (fontFiraSansRegular == null) {
            fontFiraSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSansOT-Regular.otf");
        }
        return fontFiraSansRegular;
    }

    public static final Typeface getFontFiraSansMedium(final Context context) {
        if (fontFiraSansMedium == null) {
            fontFiraSansMedium = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSansOT-Medium.otf");
        }
        return fontFiraSansMedium;
    }

    public static final Typeface getFontFiraSansBold(final Context context) {
        if (fontFiraSansBold == null) {
            fontFiraSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSansOT-Bold.otf");
        }
        return fontFiraSansBold;
    }

    public static final Typeface getFontFiraSansLight(final Context context) {
        if (fontFiraSansLight == null) {
            fontFiraSansLight = Typeface.createFromAsset(context.getAssets(), "fonts/FiraSansOT-Light.otf");
        }
        return fontFiraSansLight;
    }

    /**
     * Compares with ==, so a null argument works and, like any value not listed, returns the
     * regular Gueda face.
     */
    public static Typeface getTypeface(final TelekomTypeface telekomTypeface, final Context context) {
        if (telekomTypeface == TelekomTypeface.BIRO_SCRIPT) {
            return getBiroScript(context);
        } else if (telekomTypeface == TelekomTypeface.TELE_GROTESK_FET) {
            return getTeleGroteskFet(context);
        } else if (telekomTypeface == TelekomTypeface.TELE_GROTESK_HAL) {
            return getTeleGroteskHal(context);
        } else if (telekomTypeface == TelekomTypeface.TELE_GROTESK_NOR) {
            return getTeleGroteskNor(context);
        } else if (telekomTypeface == TelekomTypeface.GUEDA_ITA) {
            return getGuedaIta(context);
        } else if (telekomTypeface == TelekomTypeface.GUEDA_FET) {
            return getGuedaFet(context);
        } else if (telekomTypeface == TelekomTypeface.FIRA_REGULAR) {
            return getFiraSansRegular(context);
        } else if (telekomTypeface == TelekomTypeface.FIRA_MEDIUM) {
            return getFontFiraSansMedium(context);
        } else if (telekomTypeface == TelekomTypeface.FIRA_BOLD) {
            return getFontFiraSansBold(context);
        } else if (telekomTypeface == TelekomTypeface.FIRA_LIGHT) {
            return getFontFiraSansLight(context);
        }
        return getGuedaNor(context);
    }

    /**
     * Loads a font file from the fonts directory.
     *
     * @param name file name of the font
     * @return the typeface, or null if the file does not exist
     */
    public static Typeface getTypefaceFromPath(final String name) {
        // Looks in Globals.FILE_FONTSDIR rather than in the APK assets.
        final File localTypeface = new File(Globals.FILE_FONTSDIR, name);
        if (localTypeface.exists()) {
            return Typeface.createFromFile(localTypeface);
        }
        return null;
    }
}
