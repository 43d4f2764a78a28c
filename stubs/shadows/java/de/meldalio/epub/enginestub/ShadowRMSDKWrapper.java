/*
 * Every native call goes to the shared engine that StandInEngine.get() returns, so the open
 * document, screen, locations and highlights are shared by all wrapper instances. The event
 * handler is a static field that initHost sets; error and loading events are dispatched only once
 * it is set.
 */
package de.meldalio.epub.enginestub;

import android.graphics.PointF;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.meldalio.epub.dom.PageDimension;
import de.meldalio.epub.dom.rmsdk.NativePointer;
import de.meldalio.epub.dom.rmsdk.RMEventHandler;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.dom.rmsdk.RMSelectionInfo;
import de.meldalio.epub.dom.rmsdk.RMTocItem;

/**
 * Robolectric shadow standing in for the native side of the Adobe engine facade
 * ({@link RMSDKWrapper}, native libadobe). Every native method is answered by the plain
 * {@link StandInEngine}; activation and ACSM fulfilment always refuse.
 */
@Implements(RMSDKWrapper.class)
public class ShadowRMSDKWrapper {

    private static RMEventHandler eventHandler;

    private static StandInEngine engine() {
        return StandInEngine.get();
    }

    private static void error(String error) {
        if (eventHandler != null) {
            eventHandler.dispatchErrorEvent(error);
        }
    }

    @Implementation
    protected void initHost(RMEventHandler handler, String applicationDocumentsDir) {
        eventHandler = handler;
        engine().documentsDir = applicationDocumentsDir;
    }

    @Implementation
    protected void setParams(double paintSpaceWidth, double paintSpaceHeight, boolean isInMultiColumnMode,
            double innerMarginTop, double innerMarginBottom, double innerMarginLeft, double innerMarginRight,
            double fontSize, boolean allowImages) {
        StandInEngine e = engine();
        e.viewportWidth = paintSpaceWidth;
        e.viewportHeight = paintSpaceHeight;
        e.margins = new double[] { innerMarginTop, innerMarginBottom, innerMarginLeft, innerMarginRight };
        if (fontSize > 0) {
            e.fontSize = fontSize;
        }
        e.layout();
    }

    /** Adobe ID activation: a licence server, never reached; always refused. */
    @Implementation
    protected boolean activateApp(String clientUUID, String deviceUUID) {
        error("E_ACT_NOT_READY activation is not available");
        return false;
    }

    @Implementation
    protected void deactivateApp() {
    }

    /** ACSM fulfilment: a licence server, never reached; always refused. */
    @Implementation
    protected boolean fulfill(String workflowFilename) {
        if (eventHandler != null) {
            eventHandler.dispatchWorkflowError("DW_FULFILL", StandInEngine.NOT_ACTIVATED);
            eventHandler.dispatchWorkflowDone("DW_FULFILL", false);
        }
        return false;
    }

    @Implementation
    protected String getDeviceFingerPrint() {
        return "";
    }

    @Implementation
    protected void enablePagingModeFlowPages() {
    }

    @Implementation
    protected void disablePagingModeFlowPages() {
    }

    @Implementation
    protected boolean openDocument(String filename, boolean isChapterized) {
        return openDocumentWithPassword(filename, "", isChapterized);
    }

    @Implementation
    protected boolean openDocumentWithKeyAndIV(String name, String key, String IV, boolean isChapterized) {
        // The key only goes on as a password and the IV is dropped, and open reads neither, so an
        // encrypted book is not decrypted here as it would be by the engine.
        return openDocumentWithPassword(name, key, isChapterized);
    }

    @Implementation
    protected boolean openDocumentWithPassword(String name, String password, boolean isChapterized) {
        String error = engine().open(name);
        if (eventHandler != null) {
            if (error != null) {
                eventHandler.dispatchErrorEvent(error);
            }
            eventHandler.dispatchLoadingState(error == null ? RMEventHandler.RMDocumentEventListener.LOAD_STATE_COMPLETE
                    : RMEventHandler.RMDocumentEventListener.LOAD_STATE_ERROR);
        }
        return error == null;
    }

    @Implementation
    protected void closeDocument() {
        engine().close();
    }

    @Implementation
    protected double getPageCount() {
        return engine().getPageCount();
    }

    @Implementation
    protected String getTitle() {
        return engine().title;
    }

    @Implementation
    protected String getAuthor() {
        return engine().author;
    }

    @Implementation
    protected String getCreationDate() {
        return engine().creationDate;
    }

    @Implementation
    protected String getVersion() {
        // A fixed string here, not the engine's own version.
        return "stand-in";
    }

    @Implementation
    protected RMTocItem getToc() {
        StandInEngine e = engine();
        if (e.toc == null) {
            return null;
        }
        return new RMTocItem(new NativePointer(e.newTocItem(e.toc)));
    }

    // navigation

    @Implementation
    protected double getCurrentPage() {
        return engine().getCurrentPage();
    }

    @Implementation
    protected void gotoPage(double page) {
        StandInEngine e = engine();
        if (e.isOpen()) {
            e.gotoScreen(e.screenOf(e.offsetOfPage(Math.max(0, Math.min(page, e.getPageCount())))));
        }
    }

    @Implementation
    protected void nextScreen() {
        engine().gotoScreen(engine().screen + 1);
    }

    @Implementation
    protected void previousScreen() {
        engine().gotoScreen(engine().screen - 1);
    }

    @Implementation
    protected boolean isAtBeginning() {
        return engine().screen <= 0;
    }

    @Implementation
    protected boolean isAtEnd() {
        StandInEngine e = engine();
        return e.screen >= e.screenCount - 1;
    }

    @Implementation
    protected void nativeGotoLocation(long loc) {
        StandInEngine e = engine();
        Integer offset = e.offset(loc);
        if (offset != null) {
            e.gotoScreen(e.screenOf(offset));
        }
    }

    @Implementation
    protected boolean handleClick(int x, int y) {
        return false;
    }

    // locations

    @Implementation
    protected long getLocationFromPagePosition(double page) {
        StandInEngine e = engine();
        if (!e.isOpen() || page < 0 || page >= e.getPageCount()) {
            return 0;
        }
        return e.newLocation(e.offsetOfPage(page));
    }

    @Implementation
    protected long getScreenBeginning() {
        StandInEngine e = engine();
        return e.isOpen() ? e.newLocation(e.screenStart(e.screen)) : 0;
    }

    @Implementation
    protected long getScreenEnd() {
        StandInEngine e = engine();
        return e.isOpen() ? e.newLocation(e.screenEnd(e.screen)) : 0;
    }

    @Implementation
    protected long getCurrentLocation() {
        return getScreenBeginning();
    }

    @Implementation
    protected long[] getScreenLocations() {
        if (!engine().isOpen()) {
            return null;
        }
        return new long[] { getScreenBeginning(), getScreenEnd(), getCurrentLocation() };
    }

    @Implementation
    protected long getEndOfDocument() {
        StandInEngine e = engine();
        return e.newLocation(e.text.length());
    }

    @Implementation
    protected long getLocationFromBookmark(String bookmark) {
        StandInEngine e = engine();
        int offset = StandInEngine.offsetOfBookmark(bookmark);
        return offset < 0 || offset > e.text.length() ? 0 : e.newLocation(offset);
    }

    @Implementation
    protected long hitTest(double x, double y, int type) {
        StandInEngine e = engine();
        int offset = e.hitTest(x, y);
        return offset < 0 ? 0 : e.newLocation(offset);
    }

    // text

    @Implementation
    protected String getText(long startLoc, long endLoc) {
        StandInEngine e = engine();
        Integer s = e.offset(startLoc);
        Integer t = e.offset(endLoc);
        if (s == null || t == null) {
            return null;
        }
        return e.text.substring(Math.min(s, t), Math.max(s, t));
    }

    @Implementation
    protected String getScreenText() {
        StandInEngine e = engine();
        return e.text.substring(e.screenStart(e.screen), e.screenEnd(e.screen));
    }

    @Implementation
    protected String getScreenTextBetweenPages(double pageFrom, double pageTo) {
        StandInEngine e = engine();
        return e.text.substring(e.offsetOfPage(pageFrom), Math.max(e.offsetOfPage(pageFrom), e.offsetOfPage(pageTo)));
    }

    @Implementation
    protected String getCompleteText() {
        return engine().text;
    }

    @Implementation
    protected long[] findText(String searchExpr, long startLoc) {
        StandInEngine e = engine();
        Integer start = e.offset(startLoc);
        return find(searchExpr, start != null ? start : 0, e.text.length());
    }

    @Implementation
    protected long[] findTextBetween(String searchExpr, long startLoc, long endLoc) {
        StandInEngine e = engine();
        Integer start = e.offset(startLoc);
        Integer end = e.offset(endLoc);
        return find(searchExpr, start != null ? start : 0, end != null ? end : e.text.length());
    }

    private long[] find(String searchExpr, int from, int to) {
        StandInEngine e = engine();
        if (searchExpr == null || searchExpr.length() == 0) {
            return null;
        }
        String haystack = e.text.toLowerCase(Locale.ROOT);
        String needle = searchExpr.toLowerCase(Locale.ROOT);
        List<Long> hits = new ArrayList<Long>();
        for (int i = haystack.indexOf(needle, from); i >= 0 && i + needle.length() <= to;
                i = haystack.indexOf(needle, i + 1)) {
            hits.add(e.newLocation(i));
            hits.add(e.newLocation(i + needle.length()));
        }
        long[] result = new long[hits.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = hits.get(i);
        }
        return result;
    }

    // selections and highlights

    /**
     * Selects the word at the location as an annotation mark: a new one for a negative index, else
     * the mark with that index moves to the word. The info gets the word's locations, box and the
     * rendered selection pixels.
     */
    @Implementation
    protected int selectWord(long wordLoc, int changeIndex, RMSelectionInfo info, boolean bidiOn) {
        StandInEngine e = engine();
        Integer offset = e.offset(wordLoc);
        if (offset == null || info == null) {
            return -1;
        }
        int[] word = e.wordAt(offset);
        List<int[]> annotations = e.highlightsOf(ANNOTATION);
        int index;
        if (changeIndex >= 0 && changeIndex < annotations.size()) {
            annotations.set(changeIndex, word);
            index = changeIndex;
        } else {
            index = e.addHighlight(ANNOTATION, word[0], word[1]);
        }
        info.setStartLoc(e.newLocation(word[0]));
        info.setEndLoc(e.newLocation(word[1]));
        fillSelectionBox(info, word[0], word[1]);
        info.setNewSelection(renderBox(info.getNewSelLeft(), info.getNewSelTop(), info.getNewSelRight(),
                info.getNewSelBottom()));
        info.setIndex(index);
        return index;
    }

    private static final int ANNOTATION = 3;

    private static ByteBuffer renderBox(float left, float top, float right, float bottom) {
        StandInEngine e = engine();
        int w = (int) (right - left);
        int h = (int) (bottom - top);
        if (w <= 0 || h <= 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        copy(e.render(e.screen, 1000, (int) left, (int) top, w, h, false), buffer);
        return buffer;
    }

    @Implementation
    protected int updateSelection(long startLoc, long endLoc, int highlightHandle, RMSelectionInfo info,
            boolean bidiOn) {
        StandInEngine e = engine();
        Integer s = e.offset(startLoc);
        Integer t = e.offset(endLoc);
        if (s == null || t == null) {
            return -1;
        }
        int start = Math.min(s, t);
        int end = Math.max(s, t);
        List<int[]> annotations = e.highlightsOf(ANNOTATION);
        boolean found = highlightHandle >= 0 && highlightHandle < annotations.size();
        if (found) {
            int[] old = annotations.get(highlightHandle);
            if (info != null) {
                float[] oldBox = union(e.boxes(old[0], old[1]));
                info.setOldSelLeft(oldBox[0]);
                info.setOldSelTop(oldBox[1]);
                info.setOldSelRight(oldBox[2]);
                info.setOldSelBottom(oldBox[3]);
            }
            annotations.set(highlightHandle, new int[] { start, end });
            if (info != null) {
                info.setOldSelection(renderBox(info.getOldSelLeft(), info.getOldSelTop(), info.getOldSelRight(),
                        info.getOldSelBottom()));
            }
        }
        if (!found) {
            return -1;
        }
        if (info != null) {
            info.setStartLoc(e.newLocation(start));
            info.setEndLoc(e.newLocation(end));
            fillSelectionBox(info, start, end);
            info.setNewSelection(renderBox(info.getNewSelLeft(), info.getNewSelTop(), info.getNewSelRight(),
                    info.getNewSelBottom()));
            info.setIndex(highlightHandle);
        }
        return highlightHandle;
    }

    private static void fillSelectionBox(RMSelectionInfo info, int start, int end) {
        StandInEngine e = engine();
        float[] box = union(e.boxes(start, end));
        info.setLeft(box[0]);
        info.setTop(box[1]);
        info.setRight(box[2]);
        info.setBottom(box[3]);
        info.setNewSelLeft(box[0]);
        info.setNewSelTop(box[1]);
        info.setNewSelRight(box[2]);
        info.setNewSelBottom(box[3]);
        float[] first = e.box(start);
        float[] last = e.box(Math.max(start, end - 1));
        info.setNewSelStartX(first[0]);
        info.setNewSelStartY(first[3]);
        info.setNewSelEndX(last[2]);
        info.setNewSelEndY(last[3]);
    }

    private static float[] union(List<float[]> boxes) {
        if (boxes.isEmpty()) {
            return new float[] { 0, 0, 0, 0 };
        }
        float[] u = boxes.get(0).clone();
        for (float[] b : boxes) {
            u[0] = Math.min(u[0], b[0]);
            u[1] = Math.min(u[1], b[1]);
            u[2] = Math.max(u[2], b[2]);
            u[3] = Math.max(u[3], b[3]);
        }
        return u;
    }

    @Implementation
    protected int addHighlight(int type, long startLoc, long endLoc) {
        StandInEngine e = engine();
        Integer s = e.offset(startLoc);
        Integer t = e.offset(endLoc);
        return s == null || t == null ? -1 : e.addHighlight(type, s, t);
    }

    @Implementation
    protected int changeHighlight(int index, long startLoc, long endLoc, String color) {
        StandInEngine e = engine();
        Integer s = e.offset(startLoc);
        Integer t = e.offset(endLoc);
        if (s == null || t == null) {
            return -1;
        }
        List<int[]> annotations = e.highlightsOf(ANNOTATION);
        if (index < 0 || index >= annotations.size()) {
            return -1;
        }
        // The color argument is dropped here, unlike the engine, which recolours the highlight;
        // only the range of the annotation mark at the index changes.
        annotations.set(index, new int[] { Math.min(s, t), Math.max(s, t) });
        return index;
    }

    @Implementation
    protected void removeHighlight(int type, int index) {
        List<int[]> ofType = engine().highlightsOf(type);
        if (index >= 0 && index < ofType.size()) {
            ofType.remove(index);
        }
    }

    @Implementation
    protected void setHighlightColor(int type, int index, String colorValue) {
        try {
            // The index is ignored here, so the colour applies to every highlight of the type
            // rather than only to the one at the index.
            engine().highlightColors.put(type, 0xFF000000 | Integer.parseInt(colorValue.replace("#", ""), 16));
        } catch (RuntimeException ignored) {
            // keep the default tint
        }
    }

    @Implementation
    protected boolean getCoordinatesOfLocations(long startLoc, long endLoc, boolean isForwardsSelect, RectF coords) {
        StandInEngine e = engine();
        Integer s = e.offset(startLoc);
        Integer t = e.offset(endLoc);
        if (s == null || t == null || coords == null) {
            return false;
        }
        float[] b = e.box(isForwardsSelect ? Math.max(s, t) - 1 : Math.min(s, t));
        coords.set(b[0], b[1], b[2], b[3]);
        return true;
    }

    @Implementation
    protected boolean getBboxOfLocations(long startLoc, long endLoc, boolean isForwardsSelect, RectF bbox) {
        StandInEngine e = engine();
        Integer s = e.offset(startLoc);
        Integer t = e.offset(endLoc);
        if (s == null || t == null || bbox == null) {
            return false;
        }
        float[] b = union(e.boxes(Math.min(s, t), Math.max(s, t)));
        bbox.set(b[0], b[1], b[2], b[3]);
        return true;
    }

    @Implementation
    protected boolean getMiddleOfLocations(long startLoc, long endLoc, boolean isForwardsSelect, PointF mid) {
        RectF box = new RectF();
        if (mid == null || !getBboxOfLocations(startLoc, endLoc, isForwardsSelect, box)) {
            return false;
        }
        mid.set((box.left + box.right) / 2, (box.top + box.bottom) / 2);
        return true;
    }

    @Implementation
    protected long getRangeInfo(long startLoc, long endLoc) {
        StandInEngine e = engine();
        Integer s = e.offset(startLoc);
        Integer t = e.offset(endLoc);
        return s == null || t == null ? 0 : e.newRange(Math.min(s, t), Math.max(s, t));
    }

    // page sizes and rendering

    @Implementation
    protected void nativeGetPageDimension(double pageNumber, PageDimension pageDimension) {
        StandInEngine e = engine();
        double[] size = e.pageSize(e.screenOf(e.offsetOfPage(pageNumber)));
        setDimension(pageDimension, size[0], size[1]);
    }

    @Implementation
    protected void nativeGetAllPageDimensions(PageDimension[] dims) {
        for (int i = 0; dims != null && i < dims.length; i++) {
            if (dims[i] != null) {
                double[] size = engine().pageSize(engine().screenOf(engine().offsetOfPage(i)));
                setDimension(dims[i], size[0], size[1]);
            }
        }
    }

    private static void setDimension(PageDimension dimension, double width, double height) {
        org.robolectric.util.ReflectionHelpers.setField(dimension, "width", width);
        org.robolectric.util.ReflectionHelpers.setField(dimension, "height", height);
    }

    @Implementation
    protected double getCurrentWidth() {
        return engine().pageSize(engine().screen)[0];
    }

    @Implementation
    protected double getCurrentHeight() {
        return engine().pageSize(engine().screen)[1];
    }

    @Implementation
    protected int[] render(int zoom, int x, int y, int w, int h, boolean inverted) {
        StandInEngine e = engine();
        return e.render(e.screen, zoom, x, y, w, h, inverted);
    }

    @Implementation
    protected int[] renderPage(double page, int zoom, int x, int y, int w, int h, boolean inverted) {
        StandInEngine e = engine();
        return e.render(e.screenOf(e.offsetOfPage(page)), zoom, x, y, w, h, inverted);
    }

    @Implementation
    protected void renderDirectly(ByteBuffer pixels, int zoom, int x, int y, int w, int h, boolean inverted) {
        copy(render(zoom, x, y, w, h, inverted), pixels);
    }

    @Implementation
    protected void renderPageDirectly(ByteBuffer data, double page, int zoom, int x, int y, int w, int h,
            boolean inverted) {
        copy(renderPage(page, zoom, x, y, w, h, inverted), data);
    }

    private static void copy(int[] argb, ByteBuffer rgba) {
        if (argb == null || rgba == null) {
            return;
        }
        rgba.rewind();
        for (int i = 0; i < argb.length && rgba.remaining() >= 4; i++) {
            int c = argb[i];
            rgba.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        rgba.rewind();
    }

    @Implementation
    protected void freeBitmap(ByteBuffer buffer) {
    }

    // settings

    @Implementation
    protected void setViewport(double width, double height, boolean user) {
        StandInEngine e = engine();
        e.viewportWidth = width;
        e.viewportHeight = height;
        e.layout();
    }

    @Implementation
    protected void setMargins(double top, double left, double bottom, double right) {
        // The margins are only stored here, with no call to layout, so screens are not re-laid out
        // for them until some other setting triggers layout.
        engine().margins = new double[] { top, bottom, left, right };
    }

    @Implementation
    protected void setFontsize(double fontSize) {
        StandInEngine e = engine();
        if (fontSize > 0) {
            e.fontSize = fontSize;
            e.layout();
        }
    }

    @Implementation
    protected void setLineHeight(int lineHeight) {
        StandInEngine e = engine();
        e.lineHeight = lineHeight;
        e.layout();
    }

    @Implementation
    protected void setCssContent(String css) {
        engine().css = css;
    }

    @Implementation
    protected void setBackgroundColor(String backgroundColor) {
        engine().backgroundColor = backgroundColor;
    }

    @Implementation
    protected void setSelectionColor(String selectionColor) {
        engine().selectionColor = selectionColor;
    }

    @Implementation
    protected void setFontOverride(String fontOverride) {
        engine().fontOverride = fontOverride;
    }

    @Implementation
    protected void setDefaultFont() {
        engine().fontType = null;
    }

    @Implementation
    protected void setFontType(String defaultFontType) {
        engine().fontType = defaultFontType;
    }

    @Implementation
    protected void setFontColor(String fontColor) {
        engine().fontColor = fontColor;
    }

    @Implementation
    protected void resetColors() {
        StandInEngine e = engine();
        e.backgroundColor = null;
        e.fontColor = null;
    }

    @Implementation
    protected void resetZoom() {
    }

    @Implementation
    protected void showPageNumbers(boolean show) {
        engine().showPageNumbers = show;
    }

    @Implementation
    protected void setLogLevel(int logLevel) {
    }

    @Implementation
    protected int getLogLevel() {
        // A fixed value here: setLogLevel ignores its argument, so the level set is never reported
        // back.
        return RMSDKWrapper.LOG_LEVEL_NONE;
    }

    @Implementation
    protected void setFontParent(String fontParent) {
        engine().fontParent = fontParent;
    }

    @Implementation
    protected void setDictParent(String dictParent) {
        engine().dictParent = dictParent;
    }
}
