package de.meldalio.epub.dom.rmsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import de.meldalio.epub.dom.PageDimension;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.interfaces.PageDrawable;
import de.meldalio.epub.util.Globals;
import de.meldalio.epub.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Facade to the native methods of ADEPT Reflowable Media Engine.
 */
public class RMSDKWrapper {
    /**
     * All natives except setParams are synchronized on the single instance, so native calls from
     * different threads run one at a time. Java methods below that are also synchronized can
     * therefore chain several native calls without interruption.
     */
    private static final String LOG_TAG = RMSDKWrapper.class.getSimpleName();

    /** singleton instance */
    private static RMSDKWrapper instance = null;

    /** log level: no logging */
    public static final int LOG_LEVEL_NONE = 0;
    /** log level: errors only */
    public static final int LOG_LEVEL_ERROR = 1;
    /** log level: warnings and errors */
    public static final int LOG_LEVEL_WARNING = 2;
    /** log level: verbose logging */
    public static final int LOG_LEVEL_VERBOSE = 4;

    private final int info_ptr;

    /** singleton instance constructor */
    private RMSDKWrapper() {
        // info_ptr is final and is always 0 for the single instance.
        info_ptr = 0;
        // The log level is set before initHost, so it is already in effect when host
        // initialization runs.
        if (Globals.DEBUG_MODE)
            Log.v(LOG_TAG, "*******************INIT RMSDKWrapper (JAVA SIDE)*************************");


        // prepare log level
        if (Globals.DEBUG_MODE)
            setLogLevel(LOG_LEVEL_VERBOSE);
        else if (!Globals.DEBUG_MODE)
            setLogLevel(LOG_LEVEL_ERROR);
        else
            setLogLevel(LOG_LEVEL_NONE);

        // initialize remaining parts of adobe sdk
        // prepare java C++ bridge for callback to Java from C
        rmEventHandler = new RMEventHandler();
        // initialize host paths, when nec.
        initHost(rmEventHandler, Globals.FILE_DOCUMENTS.getAbsolutePath());
        setFontParent("file://" + Globals.FILE_FONTSDIR.getAbsolutePath() + File.separator);
        setDictParent("file://" + Globals.FILE_HYPHENDICTDIR.getAbsolutePath() + File.separator);
    }

    /**
     * Retrieve the singleton instance of this class.
     *
     * @return singleton instance
     */
    public static synchronized RMSDKWrapper getInstance() {
        // Creation is lazy and guarded by the class lock, so concurrent first calls still run the
        // native initialization in the constructor only once.
        if (instance == null) {
            instance = new RMSDKWrapper();
        }
        return instance;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // native methods wrapper

    public synchronized native void initHost(RMEventHandler rmRMEventHandlerDelegate, String applicationDocumentsDir);

    public native void setParams(double paintSpaceWidth, double paintSpaceHeight, boolean isInMultiColumnMode,
            double innerMarginTop, double innerMarginBottom, double innerMarginLeft, double innerMarginRight,
            double fontScale, boolean allowImages);

    public synchronized native boolean activateApp(String clientUUID, String deviceUUID);

    public synchronized native void enablePagingModeFlowPages();

    public synchronized native void disablePagingModeFlowPages();

    public synchronized native void deactivateApp();

    public synchronized native void setHighlightColor(int id, int color, String colorValue);

    public synchronized native boolean getCoordinatesOfLocations(long startLoc, long endLoc, boolean isForwardsSelect,
            RectF coords);

    public synchronized native boolean getBboxOfLocations(long startLoc, long endLoc, boolean isForwardsSelect,
            RectF bbox);

    public synchronized native int[] render(int width, int height, int colorDepth, int scaleMode, int scale,
            boolean allowSelect);

    public synchronized native void renderDirectly(ByteBuffer pixels, int width, int height, int colorDepth,
            int scaleMode, int scale, boolean allowSelect);

    public synchronized native int[] renderPage(double aPage, int width, int height, int colorDepth, int scaleMode,
            int scale, boolean allowSelect);

    public synchronized native void renderPageDirectly(ByteBuffer data, double page, int width, int height,
            int colorDepth, int scaleMode, int scale, boolean allowSelect);

    public synchronized native void resetColors();

    public synchronized native void showPageNumbers(boolean show);

    public synchronized native String getScreenTextBetweenPages(double pageFrom, double pageTo);

    /**
     * Retrieves all page dimensions from RMSDK. If you only need the dimensions of a certain page,
     * use {@linkplain #nativeGetPageDimension(double, PageDimension)}.
     */
    public synchronized native void nativeGetAllPageDimensions(PageDimension[] dims);

    public synchronized native RMTocItem getToc();

    public synchronized native boolean fulfill(String workflowFilename);

    public synchronized native boolean getMiddleOfLocations(long startLoc, long endLoc, boolean isForwardsSelect,
            PointF mid);

    public synchronized native int selectWord(long word_loc, int order, RMSelectionInfo info, boolean bidi_on);

    public synchronized native int updateSelection(long startLoc, long endLoc, int direction, RMSelectionInfo updateInfo,
            boolean bidi_on);

    public synchronized native String getText(long startLoc, long endLoc);

    public synchronized native void setCssContent(String css);

    /**
     * This implementation will retrieve only the page dimensions of the specified page from RMSDK. If you need the
     * dimensions of all pages, use {@linkplain #nativeGetAllPageDimensions(PageDimension[])}.
     */
    public synchronized native void nativeGetPageDimension(double PageNumber, PageDimension pageDimension);

    public synchronized native boolean handleClick(int x, int y);

    public synchronized native long hitTest(double x, double y, int type);

    public synchronized native long[] findText(String searchExpr, long startLoc);

    public synchronized native long[] findTextBetween(String searchExpr, long startLoc, long endLoc);

    public synchronized native long getLocationFromPagePosition(double page);

    public synchronized native long getScreenBeginning();

    public synchronized native long getCurrentLocation();

    public synchronized native long getScreenEnd();

    public synchronized native long getLocationFromBookmark(String bookmark);

    public synchronized native int addHighlight(int color, long startLoc, long endLoc);

    public synchronized native String getAuthor();

    public synchronized native String getTitle();

    public synchronized native String getCreationDate();

    public synchronized native String getVersion();

    public synchronized native boolean openDocument(String filename, boolean isChapterized);

    public synchronized native double getPageCount();

    public synchronized native void closeDocument();

    public synchronized native void previousScreen();

    public synchronized native void nextScreen();

    public synchronized native boolean isAtBeginning();

    public synchronized native boolean isAtEnd();

    public synchronized native void setViewport(double width, double height, boolean user);

    public synchronized native double getCurrentPage();

    public synchronized native void
            setMargins(double top, double left, double bottom, double right);

    public synchronized native void setFontsize(double fontsizeScale);

    public synchronized native void setLineHeight(int lineHeight);

    public synchronized native void setBackgroundColor(String backgroundColor);

    public synchronized native void setSelectionColor(String selectionColor);

    public synchronized native void setFontOverride(String fontOverride);

    public synchronized native void setDefaultFont();

    public synchronized native void setFontType(String defaultFontType);

    public synchronized native void setFontColor(String fontColor);

    public synchronized native double getCurrentWidth();

    public synchronized native double getCurrentHeight();

    public synchronized native void gotoPage(double page);

    public synchronized native void freeBitmap(ByteBuffer buffer);

    public synchronized native void setLogLevel(int logLevel);

    public synchronized native void setFontParent(String fontParent);

    public synchronized native void setDictParent(String dictParent);

    public synchronized native void resetZoom();

    public synchronized native boolean openDocumentWithKeyAndIV(String name, String key, String IV, boolean isChapterized);

    public synchronized native boolean openDocumentWithPassword(String name, String password, boolean isChapterized);

    public synchronized native String getScreenText();

    public synchronized native long[] getScreenLocations();

    public synchronized native String getCompleteText();

    public synchronized native String getDeviceFingerPrint();

    public synchronized native long getRangeInfo(long startLoc, long endLoc);

    public synchronized native int getLogLevel();

    public synchronized native long getEndOfDocument();

    public synchronized native void removeHighlight(int ID, int color);

    public synchronized native int changeHighlight(int ID, long startLoc, long endLoc, String color);

    // ////////////////////////////////////////////////////////////////////////////////////
    // methods based on native methods

    /**
     * Retrieves the page dimension of the specified page from RMSDK.
     *
     * @param page
     *            page number; negative values are discarded
     * @return the page dimension, or null for an invalid page
     */
    public synchronized PageDimension getPageDimension(double page) {

        // Negative pages return null without calling into the engine.
        if (page < 0) {
            if (Globals.DEBUG_MODE)
                Log.e(LOG_TAG, "::getPageDimension(page=" + page + ") DISCARDING INVALID PAGE");
            return null;
        }
        // The object starts with -1 placeholders. nativeGetPageDimension fills it in place, and
        // this same object is returned.
        PageDimension dim = new PageDimension(page, -1, -1);
        nativeGetPageDimension(page, dim);
        return dim;
    }

    /**
     * Determines the page a tap on a link leads to. Temporarily turns to the tapped page, lets RMSDK handle the click
     * and restores the previously current page afterwards.
     *
     * @param tappedDrawable
     *            drawable I came from and where the user was currently seeing (view coordinates)
     * @return the target page number, or -1 if the click did not change the page
     */
    public synchronized double checkForLinkAndReturnPageNumber(PageDrawable tappedDrawable, int x, int y) {
        // A null drawable yields -1 without touching the engine's current page.
        if (tappedDrawable == null)
            return -1;
        // The engine page is switched temporarily. Because this method holds the instance lock,
        // other synchronized calls cannot run while the tapped page is current.
        double currentRMSDKPage = RMSDKWrapper.getInstance().getCurrentPage();
        double tappedPage = tappedDrawable.getPageNumber();

        // The click must be resolved against the tapped page, so the engine moves there before
        // handleClick. The coordinates are converted by that drawable.
        RMSDKWrapper.getInstance().gotoPage(tappedPage);
        Point image = tappedDrawable.convertCoords(x, y);
        RMSDKWrapper.getInstance().handleClick(image.x, image.y);
        // If the click followed a link, the engine's current page has changed by now.
        double page = RMSDKWrapper.getInstance().getCurrentPage();
        // The previously current page is restored whatever the click did.
        RMSDKWrapper.getInstance().gotoPage(currentRMSDKPage);
        // -1 means the page did not change. A link to the tapped page itself also yields -1.
        return Utils.equals(tappedPage, page) ? -1 : page;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // auxiliary methods

    /** event handler for all callbacks between C and Java */
    private RMEventHandler rmEventHandler = null;

    public static String fontParent = null;

    public RMEventHandler getRMEventHandler() {
        return rmEventHandler;
    }

    public synchronized void gotoLocation(Location loc) {
        // Only RMLocation carries a peer address. Any other Location, and null, is ignored.
        if (loc instanceof RMLocation) {
            RMLocation rmloc = (RMLocation) loc;
            nativeGotoLocation(rmloc.getPeerAddress());
        }
    }

    protected synchronized native void nativeGotoLocation(long loc);

    /**
     * The listener receives engine events only while fulfill runs and is removed as soon as it
     * returns.
     */
    public boolean loadAdobeACSM(String pathName, RMEventHandler.RMDRMWorkflowListener fulfillListener) {
        // observe interface for proper workflow implementation (raw async events from Adobe SDK)
        rmEventHandler.addDRMWorkflowListener(fulfillListener);
        boolean ok = fulfill(pathName);
        rmEventHandler.removeDRMWorkflowListener(fulfillListener);
        return ok;

    }

    /**
     * copy given asset into cssDir
     *
     * @param assetName
     *            name of asset to copy
     * @param assetDir
     *            where the asset resides
     * @throws IOException
     */
    public void loadAssetCss(String assetName, final String assetDir) throws IOException {
        // Unlike loadAssetFont, this creates the target directory itself.
        final String cssDirPath = Globals.FILE_CSSDIR.getAbsolutePath() + File.separator;
        new File(cssDirPath).mkdirs();
        // Asset names are mapped by dropping a trailing .png and then a css_ prefix. For example,
        // css_reader.css.png is stored as reader.css.
        String assetNameOnSD = assetName;
        if (assetNameOnSD.endsWith(".png"))
            assetNameOnSD = assetNameOnSD.substring(0, assetNameOnSD.length() - 4);
        if (assetNameOnSD.startsWith("css_"))
            assetNameOnSD = assetNameOnSD.substring(4, assetNameOnSD.length());

        final File fileOnSD = new File(Globals.FILE_CSSDIR, assetNameOnSD);
        // An existing non-empty file is never overwritten, so a changed asset with the same name
        // is not copied again.
        if (!fileOnSD.exists() || fileOnSD.length() == 0) {
            String copyFrom = assetDir + assetName;
            Log.v(LOG_TAG, "copying css from " + copyFrom + " to: " + fileOnSD.getAbsolutePath());
            // open throws IOException if the asset does not exist, so the method fails before
            // anything is written.
            InputStream is = Globals.getApplicationContext().getAssets().open(copyFrom);
            boolean copyFailed = is == null || !Utils.copyInputStreamToFile(is, fileOnSD);
            if (copyFailed) {
                // A partial file is deleted. Otherwise a non-empty but incomplete copy would pass
                // the exists/length check on the next run and never be replaced.
                if (fileOnSD.exists())
                    fileOnSD.delete();
                throw new IOException("cannot copy css files for adobe RMSDK");
            }
        }
    }

    /**
     * copy given asset into fontDir
     *
     * @param assetName
     *            name of asset to copy
     * @param assetDir
     *            where the asset resides
     * @throws IOException
     */
    public void loadAssetFont(String assetName, final String assetDir) throws IOException {
        if (Globals.DEBUG_MODE)
            Log.d(LOG_TAG, "before png strip:" + assetName);
        // The same mapping as for css: for example, font_serif.ttf.png is stored as serif.ttf. A
        // name with neither suffix nor prefix is kept as is.
        String assetNameOnSD = assetName;
        if (assetNameOnSD.endsWith(".png"))
            assetNameOnSD = assetNameOnSD.substring(0, assetNameOnSD.length() - 4);
        if (assetNameOnSD.startsWith("font_"))
            assetNameOnSD = assetNameOnSD.substring(5, assetNameOnSD.length());

        // Dest file for font
        final File fileOnSD = new File(Globals.FILE_FONTSDIR, assetNameOnSD);

        Context context = Globals.getApplicationContext();

        // if file doesn't exist or is empty copy again
        if (!fileOnSD.exists() || fileOnSD.length() == 0) {
            String copyFrom = assetDir + assetName;
            Log.v(LOG_TAG, "copying font from " + copyFrom + " to: " + fileOnSD.getAbsolutePath());

            InputStream fontInputStream = context.getAssets().open(copyFrom);
            boolean copyFailed = fontInputStream == null || !Utils.copyInputStreamToFile(fontInputStream, fileOnSD);
            // error handling
            if (copyFailed) {
                // Removes a partial copy so the next run copies it again.
                if (fileOnSD.exists())
                    fileOnSD.delete();
                throw new IOException("cannot copy font files for adobe RMSDK");
            }
        }
    }

    /**
     * copy given asset into hyphenDictDir
     *
     * @param assetName
     *            name of asset to copy
     * @param assetDir
     *            where the asset resides
     * @throws IOException
     */
    public void loadAssetHyphenDict(String assetName, final String assetDir) throws IOException {
        final String hyphenDirPath = Globals.FILE_HYPHENDICTDIR.getAbsolutePath() + File.separator;
        new File(hyphenDirPath).mkdirs();

        // Always drops the last four characters, whatever they are, and keeps the hyph_ prefix.
        // For example, hyph_de.dic.png becomes hyph_de.dic.
        String assetNameOnSD = hyphenDirPath + assetName.substring(0, assetName.length() - 4);

        final File fileOnSD = new File(assetNameOnSD);
        if (!fileOnSD.exists() || fileOnSD.length() == 0) {
            String copyFrom = assetDir + assetName;
            Log.v(LOG_TAG, "copying hyphenDict from " + copyFrom + " to: " + fileOnSD.getAbsolutePath());
            InputStream is = Globals.getApplicationContext().getAssets().open(copyFrom);
            boolean copyFailed = is == null || !Utils.copyInputStreamToFile(is, fileOnSD);
            if (copyFailed) {
                // Removes a partial copy so the next run copies it again.
                if (fileOnSD.exists())
                    fileOnSD.delete();
                throw new IOException("cannot copy hyphenDicts files for adobe RMSDK");
            }
        }
    }

    /**
     * Walks through all assets from assets root folder and triggers the specified asset loading step. (CSS, fonts,
     * dictionaries, ...)
     */
    public void loadAssetsIfNecessary() {
        AssetManager assetManager = Globals.getApplicationContext().getAssets();

        // The root listing is only logged and does not affect copying.
        if (Globals.DEBUG_MODE) {
            Log.d(LOG_TAG, "showing base asset folder");
            // logging
            try {
                String[] p = assetManager.list("");
                for (String fileName : p) {
                    Log.d(LOG_TAG, "asset name: " + fileName);
                }
            } catch (IOException e) {
                // TODO treatment
                e.printStackTrace();
            }
        }

        // checked needed directories
        Globals.FILE_FONTSDIR.mkdirs();
        // All three target directories exist before any loader runs.
        Globals.FILE_CSSDIR.mkdirs();
        Globals.FILE_HYPHENDICTDIR.mkdirs();

        // checked needed assets (css, fonts, hyphendicts, ...)
        loadSubfolders(assetManager);
        loadFlatStructure(assetManager);
    }

    /**
     * Walks through all assets from assets root folder and triggers the specified asset loading step. (CSS, fonts,
     * dictionaries, ...)
     *
     * @param assetManager
     */
    private void loadFlatStructure(final AssetManager assetManager) {
        // walking through base of assets and load all flat assets
        try {
            // The catch lies outside the loop, so one failing asset stops the remaining root-level
            // assets from being copied.
            String[] p = assetManager.list("");

            // Root-level assets are opened by their bare name, because the asset directory is the
            // empty string.
            for (String assetName : p) {
                if (assetName.startsWith("font_")) {
                    loadAssetFont(assetName, "");
                } else if (assetName.startsWith("css_")) {
                    loadAssetCss(assetName, "");
                } else if (assetName.startsWith("hyph_")) {
                    loadAssetHyphenDict(assetName, "");
                } else {
                    // Directory names such as fonts, css and hyphenDicts are also listed at the
                    // root and end up here, only logged.
                    if (Globals.DEBUG_MODE)
                        Log.d(LOG_TAG, "unknown asset prefix: " + assetName);
                }
            }
        } catch (IOException e) {
            if (Globals.DEBUG_MODE) {
                Log.e(LOG_TAG, "failed listing asset directory", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks through all assets from assets/[sub-folder] roots and triggers the specified asset loading step. (CSS,
     * fonts, dictionaries, ...)
     *
     * @param assetManager
     */
    private void loadSubfolders(final AssetManager assetManager) {
        // walking into fonts folder and load all assets
        try {
            // Each folder has its own try block, so a failure in one folder does not stop the
            // others. Within a folder, the first failure skips its remaining files.
            if (Globals.DEBUG_MODE)
                Log.v(LOG_TAG, "copying fonts...");
            for (String assetName : assetManager.list("fonts")) {
                loadAssetFont(assetName, "fonts/");
            }
        } catch (Exception e) {
            if (Globals.DEBUG_MODE)
                Log.e(LOG_TAG, "failed copying fonts", e);
        }

        // walking into css folder and load all assets
        try {
            if (Globals.DEBUG_MODE)
                Log.v(LOG_TAG, "copying css...");
            for (String assetName : assetManager.list("css")) {
                loadAssetCss(assetName, "css/");
            }
        } catch (Exception e) {
            if (Globals.DEBUG_MODE)
                Log.e(LOG_TAG, "failed copying fonts", e);
        }

        // walking into hyphenDicts folder and load all assets
        try {
            if (Globals.DEBUG_MODE)
                Log.v(LOG_TAG, "copying hyphenation dictionaries...");
            for (String assetName : assetManager.list("hyphenDicts")) {
                loadAssetHyphenDict(assetName, "hyphenDicts/");
            }
        } catch (Exception e) {
            if (Globals.DEBUG_MODE)
                Log.e(LOG_TAG, "failed copying hyphenDicts", e);
        }
    }

}
