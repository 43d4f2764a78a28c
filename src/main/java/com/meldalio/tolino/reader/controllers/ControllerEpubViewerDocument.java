package com.meldalio.tolino.reader.controllers;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.reader.activities.BasicViewerActivity;
import com.meldalio.tolino.reader.opengl.renderer.RendererEpubView;
import com.meldalio.tolino.reader.util.ColorSchemaType;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.epub.dom.LocationFactory;
import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.interfaces.Renderer;
import de.meldalio.epub.dom.rmsdk.RMRenderer;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.dom.rmsdk.RMSelectionInfo;
import de.meldalio.epub.dom.rmsdk.util.LocationHelper;
import de.meldalio.epub.provider.ByteBufferTilesProvider;
import de.meldalio.epub.provider.interfaces.TilesProviderListener;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Timer;

/**
 * Controls one responsible for the acutal EPUB document and its actions/methods
 *
 */
public final class ControllerEpubViewerDocument {
    private static final String TAG = ControllerEpubViewerDocument.class.getSimpleName();

    private static final String COMMENT_SELECTION_COLOR = BeanComment.CommentColor.YELLOW.getHexColor();
    private static final String COMMENT_SELECTION_COLOR_SEPIA = BeanComment.CommentColor.SEPIA.getHexColor();
    private static final String COMMENT_SELECTION_COLOR_NIGHT = BeanComment.CommentColor.NIGHT.getHexColor();

    /** The basic activity wrapping all parts. */
    private final BasicViewerActivity context;
    private BeanDeliverable deliverable;
    /** The document to display. */
    private Document document;
    private RMRenderer rmRenderer;
    private RendererEpubView epubRenderer;
    private ControllerHighlights highlightController;
    /** A static start page. If set the render should go to this page on start/resume. */
    private Location startPage = null;
    /** Values calculated. */
    private int contentBottomMargin;
    private int contentLeftMargin;
    private int contentRightMargin;
    private int contentTopMargin;
    private double mCurrentFontSize;

    /** Some state management boolean variables. */
    private boolean atBeginning = false;
    private boolean atEnd = false;
    /**
     * Owned by this controller and released whenever navigation or a reflow makes it stale.
     */
    private Location currentLocationAfterRotation = null;
    /**
     * Stays true until the first layout pass.
     */
    private boolean initialize = true;

    /** Some values representing view states. */
    private ByteBufferTilesProvider tilesProvider;
    private int tilesHorizontalCount;
    private int tilesVerticalCount;
    private int columns;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;
    private int pageWidth;
    private int pageHeight;
    private int inBetweenGap;
    private int textLeftMargin;
    private int textRightMargin;
    private int textTopMargin;
    private int textBottomMargin;
    private int viewWidth;
    private int viewHeight;
    private int tileWidth;
    private int tileHeight;
    private Timer reflowTimer;
    /** States whether some content is visible on the left or the right side. */
    private boolean contentOnLeftSide;
    private boolean contentOnRightSide;
    /** set if recommendations are shown. */
    private boolean isRecommendationActive;

    private final String pageDivider;

    /**
     * -1 means no reader mode has been set yet.
     */
    private int epubViewerBackgroundMode = -1;

    private boolean isLayouted = false;

    /**
     * The Constructor.
     */
    public ControllerEpubViewerDocument(final BasicViewerActivity context, final BeanDeliverable deliverable,
        final Document document, final TilesProviderListener<ByteBuffer> tilesListener,
        final RendererEpubView epubRenderer, final Location startPage) {
        this.document = null;
        rmRenderer = null;
        this.epubRenderer = null;
        this.startPage = null;

        tilesProvider = null;
        tilesHorizontalCount = 0;
        tilesVerticalCount = 0;
        columns = 1;
        leftMargin = 0;
        rightMargin = 0;
        topMargin = 0;
        bottomMargin = 0;
        pageWidth = 0;
        pageHeight = 0;
        inBetweenGap = 0;
        textLeftMargin = 0;
        textRightMargin = 0;
        textTopMargin = 0;
        textBottomMargin = 0;
        viewWidth = 0;
        viewHeight = 0;
        tileWidth = 0;
        tileHeight = 0;
        reflowTimer = null;
        contentOnLeftSide = false;
        contentOnRightSide = false;
        isRecommendationActive = false;

        this.context = context;
        this.document = document;
        this.epubRenderer = epubRenderer;
        rmRenderer = new RMRenderer();
        // The tiles provider draws through the renderer, so the renderer must exist first.
        tilesProvider = new ByteBufferTilesProvider(rmRenderer, document);
        tilesProvider.setTilesProviderListener(tilesListener);
        document.showPageNumbers(false);
        // Font_size
        mCurrentFontSize = ApplicationPreferencesManager.getInstance().getPrefEPubReaderFontsize();
        // The stored preference is clamped to [MIN_EPUB_FONTSIZE, MAX_EPUB_FONTSIZE] before it
        // reaches the renderer.
        if (mCurrentFontSize < UIConstants.MIN_EPUB_FONTSIZE) {
            mCurrentFontSize = UIConstants.MIN_EPUB_FONTSIZE;
        }
        if (mCurrentFontSize > UIConstants.MAX_EPUB_FONTSIZE) {
            mCurrentFontSize = UIConstants.MAX_EPUB_FONTSIZE;
        }
        rmRenderer.setFontsize(mCurrentFontSize);
        this.deliverable = deliverable;
        highlightController = new ControllerHighlights();
        // must happen, after the controller is set...
        loadHighlights();
        rmRenderer.setSelectionColor(COMMENT_SELECTION_COLOR);
        this.startPage = startPage;
        // The localized divider is padded with one space on each side for the page text.
        pageDivider = " " + context.getResources().getString(R.string.viewer_position_divider) + " ";
    }

    /**
     * Adds the persistent highlight.
     *
     * @param start the start
     * @param end the end
     * @param commentName the comment name
     * @param comment the comment
     * @param colorIndex the color index
     * @return the int
     */
    public int addPersistentHighlight(final Location start, final Location end, final String commentName,
        final String comment, int colorIndex) {
        // Returns -1 for null or equal ends, a closed document, or a rejected entry.
        int hlIndex = -1;
        if (start == null || end == null) {
            return hlIndex;
        }
        if (start.equals(end)) {
            if (ApplicationProperties.isDebug()) {
                Log.e(TAG, "you cannot add selection with twice the same location,stupid");
            }
            return hlIndex;
        }
        Location startLoc = start;
        Location endLoc = end;
        final int comp = start.compare(end);
        // A compare result of 2 or 3 swaps the ends. Every other result keeps the given order.
        // addSelection and updateHighlight use the same rule, so all three must stay in step.
        if (comp == Location.COMPARE_COMES_SECOND || comp == Location.COMPARE_COMES_SECOND_APPROX) {
            startLoc = end;
            endLoc = start;
        }
        if (isDocumentOpen()) {
            hlIndex = rmRenderer.addHighlight(Renderer.HighlightType.HT_ANNOTATION, startLoc, endLoc);
        }
        if (hlIndex > -1) {
            BeanComment.CommentColor commCol = BeanComment.CommentColor.MAGENTA;
            // A color index of 0 selects MAGENTA. Any other value is looked up by id.
            if (colorIndex != 0) {
                commCol = BeanComment.CommentColor.getById(colorIndex);
            }
            changeHighlightColor(hlIndex, commCol.getHexColor());
            String markerTitle = commentName;
            // An unnamed comment gets the localized comment label plus the 1-based index.
            // Highlight index 0 becomes "... 1".
            if (markerTitle == null || "".equals(markerTitle)) {
                markerTitle = context.getString(R.string.reader_activity_comment) + " " + (hlIndex + 1);
            }
            final BeanComment h = new BeanComment(markerTitle);
            h.setRange(startLoc.toString(), endLoc.toString());
            final String text = getTextBetween(startLoc, endLoc);
            h.setMarkedBookText(text);
            h.setMarkerComment(comment);
            h.setMarkerColor(commCol);
            h.setLastEdited(System.currentTimeMillis());
            // If the highlight controller rejects the entry, the renderer highlight is removed
            // again, so both keep the same set of indices.
            if (!highlightController.addHighlight(hlIndex, startLoc, endLoc, h)) {
                rmRenderer.removeHighlight(Renderer.HighlightType.HT_ANNOTATION, hlIndex);
                hlIndex = -1;
                if (ApplicationProperties.isDebug()) {
                    Log.e(TAG, "adding highlight failed");
                }
            }
        }
        return hlIndex;
    }

    /**
     * Adds a selection for later removal.
     *
     * @param start - Start
     * @param end - End
     *
     * @return An added selection or -1.
     */
    public int addSelection(Location start, Location end) {
        int hlIndex = -1;
        if (start == null || end == null) {
            return hlIndex;
        }
        if (start.equals(end)) {
            if (ApplicationProperties.isDebug()) {
                Log.e(TAG, "you cannot add selection with twice the same location,stupid");
            }
            return hlIndex;
        }
        Location startLoc = start;
        Location endLoc = end;
        int comp = start.compare(end);
        if (comp == Location.COMPARE_COMES_SECOND || comp == Location.COMPARE_COMES_SECOND_APPROX) {
            startLoc = end;
            endLoc = start;
        }
        if (isDocumentOpen()) {
            hlIndex = rmRenderer.addHighlight(Renderer.HighlightType.HT_ANNOTATION, startLoc, endLoc);
        }
        changeHighlightColor(hlIndex, COMMENT_SELECTION_COLOR);
        if (hlIndex != -1) {
            // Selections are stored in the highlight controller without a BeanComment.
            final boolean success = highlightController.addHighlight(hlIndex, startLoc, endLoc, null);
            if (!success) {
                rmRenderer.removeHighlight(Renderer.HighlightType.HT_ANNOTATION, hlIndex);
                hlIndex = -1;
                if (ApplicationProperties.isDebug()) {
                    Log.e(TAG, "adding selection highlight failed");
                }
            }
        }
        return hlIndex;
    }

    /**
     * Adds a selection to the highlight controller.
     *
     * Only used for updating.
     *
     * @param index
     * @param start
     * @param end
     * @return True if the selection was added.
     */
    public boolean addSelectionToHighlightController(int index, Location start, Location end) {
        boolean res = highlightController.addHighlight(index, start, end, null);
        return res;
    }

    /**
     * Recomputes dimensions for the presentation of the current text.
     */
    private void adjustScreenDimensions() {
        Resources res = context.getResources();
        tilesProvider.clearCache();
        leftMargin = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_left_margin);
        rightMargin = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_right_margin);
        topMargin = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_top_margin);
        bottomMargin = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_bottom_margin);
        inBetweenGap = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_inbetween_gap_margin);
        textLeftMargin = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_left_textmargin);
        textRightMargin = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_right_textmargin);
        textTopMargin = res.getDimensionPixelSize(de.meldalio.epub.R.dimen.actionbar_height);
        textBottomMargin = res.getDimensionPixelSize(de.meldalio.epub.R.dimen.actionbar_height);
        final int leftDogearXOffs = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_left_dogear_xoffs);
        final int rightDogearXOffs = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_right_dogear_xoffs);
        final int dogearYOffs = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_dogear_yoffs);
        final int titleYOffs = res.getDimensionPixelSize(R.dimen.epub_viewer_fullscreen_title_yoffs);
        final int footerTextMarginBottom = res.getDimensionPixelSize(R.dimen.epub_footer_text_fullscreen_margin_bottom);
        columns = res.getInteger(R.integer.epub_viewer_columncount);
        // Each column is a single tile, so the tile size below equals the viewport size.
        tilesHorizontalCount = 1;
        tilesVerticalCount = 1;
        // Worked example: viewWidth 1200 with 20 px left and right margins gives pageWidth 1160.
        // With one column and 30 px text margins, the viewport is 1100 wide.
        pageWidth = viewWidth - leftMargin - rightMargin;
        pageHeight = viewHeight - topMargin - bottomMargin;
        int viewportWidth = pageWidth - textLeftMargin - textRightMargin;
        // With two columns each page takes half the width, and the viewport subtracts half the gap
        // instead of the right text margin. Example: 1160 / 2 = 580, then 580 - 30 - 20 = 530.
        // Integer division drops odd pixels.
        if (columns == 2) {
            pageWidth = pageWidth / 2;
            viewportWidth = pageWidth - textLeftMargin - (int) (inBetweenGap / 2.0f);
        }
        final int viewportHeight = pageHeight - textTopMargin - textBottomMargin;
        rmRenderer.setMargins(0D, 0D, 0D, 0D);
        rmRenderer.setViewport(viewportWidth, viewportHeight, false);
        epubRenderer.setupRectangles(viewWidth, viewHeight, leftMargin, rightMargin, topMargin, bottomMargin,
            inBetweenGap, pageWidth, pageHeight, (columns == 2), leftDogearXOffs, rightDogearXOffs, dogearYOffs,
            titleYOffs, footerTextMarginBottom);
        tileWidth = viewportWidth / tilesHorizontalCount;
        tileHeight = viewportHeight / tilesVerticalCount;
        contentLeftMargin = leftMargin + textLeftMargin;
        // Despite the names, contentRightMargin and contentBottomMargin are absolute coordinates
        // of the content's right and bottom edges, not margin widths. The screen-to-document
        // conversion compares against them directly.
        contentRightMargin = epubRenderer.getConversionHelper().getWidth() - rightMargin - textRightMargin;
        contentTopMargin = topMargin + textTopMargin;
        contentBottomMargin = epubRenderer.getConversionHelper().getHeight() - bottomMargin - textBottomMargin;
    }

    /**
     * Change color of an already added text marker/highlighting.
     *
     * @param index the index of the highlighting/marker
     * @param color the new color of the marker
     */
    public void changeHighlightColor(final int index, final String color) {
        rmRenderer.setHighlightColor(Renderer.HighlightType.HT_ANNOTATION, index, color);
    }

    /**
     * Change a persistent highlight.
     *
     * @param index the index
     * @param commentName the comment name
     * @param comment the comment
     * @param colorIndex the color index
     */
    public void changePersistentHighlight(final int index, final String commentName, final String comment,
        int colorIndex) {
        final BeanComment origComment = getHighlight(index);
        if (origComment != null) {
            BeanComment.CommentColor commCol = BeanComment.CommentColor.MAGENTA;
            if (colorIndex != 0) {
                commCol = BeanComment.CommentColor.getById(colorIndex);
            }
            changeHighlightColor(index, commCol.getHexColor());
            // dont change the text...
            origComment.setMarkerComment(comment);
            String markerTitle = commentName;
            if (markerTitle == null || "".equals(markerTitle)) {
                markerTitle = context.getString(R.string.reader_activity_comment) + " " + (index + 1);
            }
            origComment.setMarkerTitle(markerTitle);
            origComment.setMarkerColor(commCol);
            origComment.setLastEdited(System.currentTimeMillis());
        }
    }

    /**
     * Closes the currently loaded document.
     */
    public void closeDocument() {
        // The start page and the saved rotation location are released before the document is
        // closed.
        if (startPage != null) {
            startPage.release();
            startPage = null;
        }
        releaseCurrentLocationAfterRotation();
        document.close();
    }

    /**
     * Calculates tiles.
     *
     * @param onlyContent
     *            - Whether only content should be computed, or also dogears.
     */
    public void computeTiles(final boolean onlyContent) {
        if (!initialize) {
            tilesProvider.clearCache();
            // determine if we're at the beginning before requesting any tiles
            atBeginning = rmRenderer.isAtBeginning();
            tilesProvider.getTilesProviderListener().clearRequestedTiles();
            tilesProvider.getTilesProviderListener().startTileRequests(onlyContent);
            int beginX = textLeftMargin;
            int beginY = 0;
            // With no content on either side (the recommendation view), every column gets blank
            // tiles instead of rendered ones.
            boolean beyondEnd = contentOnLeftSide || contentOnRightSide ? false : true;
            int nextScreenCount = 0;
            epubRenderer.setLeftOnRecommendation(!contentOnLeftSide && !contentOnRightSide);
            epubRenderer
                .setRightOnRecommendation(contentOnLeftSide && !contentOnRightSide && epubRenderer.getConversionHelper().isMultiScreen());
            double currentPage = document.getDocumentCurrentPage();
            epubRenderer.setLeftPageText("");
            epubRenderer.setRightPageText("");
            for (int iCol = 0; iCol < columns; iCol++) {
                beginY = 0;
                if (!beyondEnd) {
                    currentPage = document.getDocumentCurrentPage();
                    if (iCol == 0) {
                        // Page numbers are shown 1-based. Internal page 0.0 of 250 reads "1", the
                        // divider, then "250".
                        epubRenderer.setLeftPageText(((int) currentPage + 1) + pageDivider + (int) document.getPageCount());
                    } else {
                        epubRenderer.setRightPageText(((int) currentPage + 1) + pageDivider + (int) document.getPageCount());
                    }
                    for (int tileY = 0; tileY < tilesVerticalCount; tileY++) {
                        int tileOffsetX = 0;
                        for (int tileX = 0; tileX < tilesHorizontalCount; tileX++) {
                            final Tile currentTile = new Tile(currentPage, 1000, beginX, textTopMargin,
                                tileOffsetX, beginY, tileWidth, tileHeight, false);
                            tilesProvider.getTilesProviderListener().addNewlyRequestedTile(currentTile);
                            final ByteBuffer currentTileBitmap = tilesProvider.getBitmapForTile(currentTile);
                            if (currentTileBitmap != null) {
                                tilesProvider.getTilesProviderListener().onTileAvailable(currentTile, currentTileBitmap, false);
                            } else {
                                requestTile(currentTile);
                            }
                            tileOffsetX += tileWidth;
                        }
                        beginY += tileHeight;
                    }
                    // In two-column mode the document is stepped one screen forward for the right
                    // column, unless the renderer is already at its end. In that case the right
                    // column is blanked and marked as recommendation.
                    if (columns > 1) {
                        if (!rmRenderer.isAtEnd()) {
                            if (iCol < columns - 1) {
                                document.nextScreen();
                                nextScreenCount++;
                                contentOnRightSide = true;
                                epubRenderer.setRightOnRecommendation(false);
                            }
                        } else {
                            beyondEnd = true;
                            if (iCol < columns - 1) {
                                contentOnRightSide = false;
                                epubRenderer.setRightOnRecommendation(true);
                            }
                        }
                    }
                } else {
                    // A blank column gets the page after the one last rendered, so its tile is not
                    // confused with that page's tile.
                    currentPage += 1;
                    // fill with empty space
                    try {
                        // Four bytes per pixel. For example, a 530 x 800 tile takes 1,696,000
                        // bytes, which become 424,000 int pixels, all set to the same fill value.
                        final ByteBuffer tileBitmap = ByteBuffer.allocateDirect(tileWidth * tileHeight * 4);
                        tileBitmap.order(ByteOrder.nativeOrder());
                        ((Buffer) tileBitmap).position(0);
                        final IntBuffer intTileBitmap = tileBitmap.asIntBuffer();
                        final int tileArray[] = new int[tileBitmap.capacity() / 4];
                        for (int k = 0; k < tileArray.length; k++) {
                            tileArray[k] = 0XFFFFFF;
                        }
                        intTileBitmap.put(tileArray);
                        ((Buffer) tileBitmap).position(0);
                        beginY = 0;
                        for (int tileY = 0; tileY < tilesVerticalCount; tileY++) {
                            int tileOffsetX = 0;
                            for (int tileX = 0; tileX < tilesHorizontalCount; tileX++) {
                                final Tile currentTile = new Tile(currentPage, 1000, beginX, textTopMargin,
                                    tileOffsetX, beginY, tileWidth, tileHeight, false);
                                tilesProvider.getTilesProviderListener().addNewlyRequestedTile(currentTile);
                                tilesProvider.putBitmapForTile(currentTile, tileBitmap);
                                tilesProvider.getTilesProviderListener().onTileAvailable(currentTile, tileBitmap, false);
                                tileOffsetX += tileWidth;
                            }
                            beginY += tileHeight;
                        }
                    } catch (final Throwable e) {
                        Logger.e(e);
                    }
                }
                // move on to the next column
                beginX += (pageWidth - textLeftMargin) + (inBetweenGap / 2);
            }
            atEnd = rmRenderer.isAtEnd();
            // Every nextScreen done for the extra columns is undone here, so the document's
            // current screen stays the left column. atEnd is read just before, so it reflects the
            // last column rendered.
            for (int i = 0; i < nextScreenCount; i++) {
                document.previousScreen();
            }
            tilesProvider.getTilesProviderListener().stopTileRequests();
            epubRenderer.stopAnimation(true);
        }
    }

    /**
     * Translates a document position into a position on the EPUB view.
     *
     * @param in
     *            - The position in the document.
     * @param isOnRightSide
     *            - If the document position is on the right side of the view.
     *
     * @return The position in the view.
     */
    public PointF convertPointFromDocumentToScreen(final PointF in, final boolean isOnRightSide) {
        PointF res = null;
        if (in != null && !initialize) {
            res = new PointF();
            res.y = in.y + contentTopMargin;
            if (isOnRightSide) {
                // Inverse of convertPointFromScreenToDocument. Returns null for null input or
                // before the first layout pass.
                res.x = in.x + (epubRenderer.getConversionHelper().getWidth() + inBetweenGap) / 2.0f;
            } else {
                res.x = in.x + contentLeftMargin;
            }
        }
        return res;
    }

    /**
     * Calculates translates a position in a view into a document position.
     *
     * @param in
     *            - The point to convert.
     * @return
     *         The converted point.
     */
    public PointF convertPointFromScreenToDocument(final PointF in) {
        PointF result = null;
        // Null is returned before the first layout pass or for points outside the content
        // rectangle; its edges count as inside.
        if (!initialize) {
            //@formatter:off
            if (in != null        &&
                in.x >= contentLeftMargin &&
                in.x <= contentRightMargin &&
                in.y <= contentBottomMargin &&
                in.y >= contentTopMargin) {
            //@formatter:on
                final float modY = in.y - contentTopMargin;
                float modX;
                if (epubRenderer.getConversionHelper().isOnRightSide((int) in.x)) {
                    modX = in.x - (epubRenderer.getConversionHelper().getWidth() + inBetweenGap) / 2.0f;
                } else {
                    modX = in.x - contentLeftMargin;
                }
                result = new PointF(modX, modY);
            }
        }
        return result;
    }

    /**
     * Gets all the markerings.
     *
     * @return A list of all markerings.
     */
    public List<BeanComment> getAllHighlights() {
        return highlightController.getAllHighlights();
    }

    /**
     * Getter for the margin at the bottom.
     *
     * @return The margin in pixel
     */
    public int getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Retrieve the number of columns displayed.
     *
     * @return the columns
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Get the bottom margin of text.
     *
     * @return The margin in pixel.
     */
    public int getContentBottomMargin() {
        return contentBottomMargin;
    }

    /**
     * Gets the content left margin.
     *
     * @return The margin in pixel.
     */
    public int getContentLeftMargin() {
        return contentLeftMargin;
    }

    /**
     * Getter for the margin at the end.
     *
     * @return The margin in pixel.
     */
    public int getContentRightMargin() {
        return contentRightMargin;
    }

    /**
     * Gets the content top margin.
     *
     * @return The margin in pixel.
     */
    public int getContentTopMargin() {
        return contentTopMargin;
    }

    /**
     * Gets the screen rectangle covering two document positions.
     *
     * @param start - Start position of document
     * @param end - End position of document
     *
     * @return A rectangle or null
     */
    public RectF getCoordinatesOfLocations(final Location start, final Location end) {
        // Checks the left page first. The right page is tested only when neither end lies on the
        // left, which costs a temporary step forward.
        boolean onLeftSide = isLocationOnLeftSide(start) || isLocationOnLeftSide(end);
        boolean onRightSide = !onLeftSide;
        if (onRightSide) {
            onRightSide = isLocationOnRightSide(start) || isLocationOnRightSide(end);
        }
        // Returns null when the chosen side shows no content or the renderer cannot resolve the
        // range.
        if ((contentOnLeftSide && !onRightSide) || (contentOnRightSide && onRightSide)) {
            final RectF rect = new RectF();
            if (rmRenderer.getCoordinatesOfLocations(start, end, onRightSide, rect)) {
                if (onRightSide) {
                    // Shifts renderer coordinates into view coordinates. The right page is offset
                    // by (viewWidth + inBetweenGap) / 2, the left page by its margins, and both by
                    // the top margins.
                    rect.left += ((float) viewWidth + inBetweenGap) / 2.0f;
                    rect.right += ((float) viewWidth + inBetweenGap) / 2.0f;
                } else {
                    rect.left += leftMargin + textLeftMargin;
                    rect.right += leftMargin + textLeftMargin;
                }
                rect.top += topMargin + textTopMargin;
                rect.bottom += topMargin + textTopMargin;
                return rect;
            }
        }
        return null;
    }

    /**
     * Gets the current location.
     *
     * @return the current location
     */
    public Location getCurrentLocation() {
        if (document != null && document.isOpen()) {
            return rmRenderer.getCurrentLocation();
        }
        return null;
    }

    /**
     * Retrieve the document.
     *
     * @return The loaded document.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Gets the highlight.
     *
     * @param index the index
     * @return the highlight
     */
    public BeanComment getHighlight(final int index) {
        return highlightController.getHighlight(index);
    }

    /**
     * Gets the highlight index for a position.
     *
     * @param toCheck Location to check.
     *
     * @return The index of the highlight.
     */
    public int getHighlight(final Location toCheck) {
        return highlightController.getHighlight(toCheck);
    }

    /**
     * Gets the highlight index.
     *
     * @param comment the comment
     * @return the highlight index
     */
    public int getHighlightIndex(final BeanComment comment) {
        return highlightController.getHighlightIndex(comment);
    }

    /**
     * Retrieve the location of the marker start and end.
     *
     * @param index the index of the marker
     * @return The start and end position of the marker
     */
    public Location[] getHighlightLocations(final int index) {
        return highlightController.getHighlightStartEndLocation(index);
    }

    /**
     * Getter for the margin between two columns.
     *
     * @return The margin in pixel.
     */
    public int getInBetweenGap() {
        return inBetweenGap;
    }

    /**
     * Getter for the margin at start.
     *
     * @return The margin in pixel.
     */
    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Gets the middle of a highlighting.
     *
     * @param comment the comment/highlighting
     * @param rightSide whether the highlighting is at the left or right page
     *
     * @return The middle of the highlighting
     */
    public PointF getMiddleOfHighlight(final BeanComment comment, final boolean rightSide) {
        // Both locations are created from bookmark strings and released here after use. Null is
        // returned if either cannot be resolved.
        final Location startLoc = LocationFactory.createLocationFromBookmark(comment.getStartPosition());
        final Location endLoc = LocationFactory.createLocationFromBookmark(comment.getEndPosition());
        PointF middle = null;
        if (startLoc != null) {
            if (endLoc != null) {
                middle = getMiddleOfLocations(startLoc, endLoc, rightSide);
                endLoc.release();
            }
            startLoc.release();
        }
        return middle;
    }

    /**
     * Gets the middle of two document positions.
     *
     * @param start - Start position of document
     * @param end - End position of document
     *
     * @return A point or null
     */
    public PointF getMiddleOfLocations(final Location start, final Location end) {
        boolean onLeftSide = isLocationOnLeftSide(start) || isLocationOnLeftSide(end);
        boolean onRightSide = !onLeftSide;
        if (onRightSide) {
            onRightSide = isLocationOnRightSide(start) || isLocationOnRightSide(end);
        }
        if ((contentOnLeftSide && !onRightSide) || (contentOnRightSide && onRightSide)) {
            final PointF point = new PointF();
            if (rmRenderer.getMiddleOfLocations(start, end, onRightSide, point)) {
                if (onRightSide) {
                    point.x += ((float) viewWidth + inBetweenGap) / 2.0f;
                } else {
                    point.x += leftMargin + textLeftMargin;
                }
                point.y += topMargin + textTopMargin;
                return point;
            }
        }
        return null;
    }

    /**
     * Gets the middle of two document positions.
     *
     * @param start the start
     * @param end the end
     * @param rightSide whether the highlighting is right
     * @return An x/y position of the middle.
     */
    public PointF getMiddleOfLocations(final Location start, final Location end, final boolean rightSide) {
        // Here the caller chooses the side. Null is returned when that side shows no content or
        // the renderer fails.
        if ((contentOnLeftSide && !rightSide) || (contentOnRightSide && rightSide)) {
            final PointF point = new PointF();
            if (rmRenderer.getMiddleOfLocations(start, end, rightSide, point)) {
                if (rightSide) {
                    point.x += ((float) viewWidth + inBetweenGap) / 2.0f;
                } else {
                    point.x += leftMargin + textLeftMargin;
                }
                point.y += topMargin + textTopMargin;
                return point;
            }
        }
        return null;
    }

    /**
     * Getter for the margin at the end.
     *
     * @return The margin in pixel.
     */
    public int getRightMargin() {
        return rightMargin;
    }

    /**
     * Retrieve the current Rendermanager object.
     *
     * @return The rendermanager or null
     */
    public RMRenderer getRMRenderer() {
        return rmRenderer;
    }

    /**
     * Retrieves text between to locations.
     *
     * @param start
     *            - Start point.
     * @param end
     *            - End point.
     * @return
     *         Text between the points.
     */
    public String getTextBetween(final Location start, final Location end) {
        String result = null;
        if (start != null && end != null) {
            // Returns null for a missing end or for two equal locations.
            if (start.equals(end)) {
                if (ApplicationProperties.isDebug()) {
                    Log.e(TAG, "you cannot get text with twice the same location,stupid");
                }
                return result;
            }
            result = document.getText(start, end);
        }
        return result;
    }

    /**
     * Getter for the margin at the bottom of text.
     *
     * @return The margin in pixel.
     */
    public int getTextBottomMargin() {
        return textBottomMargin;
    }

    /**
     * Getter for the left margin of the text.
     *
     * @return The margin in pixel.
     */
    public int getTextLeftMargin() {
        return textLeftMargin;
    }

    /**
     * Getter for the margin at the end for the text.
     *
     * @return The margin in pixel.
     */
    public int getTextRightMargin() {
        return textRightMargin;
    }

    /**
     * Getter for the margin at the top of text.
     *
     * @return The margin in pixel.
     */
    public int getTextTopMargin() {
        return textTopMargin;
    }

    /**
     * Getter for the margin at the top.
     *
     * @return The margin in pixel.
     */
    public int getTopMargin() {
        return topMargin;
    }

    /**
     * Getter for the view height.
     *
     * @return The view height. 0 for invalid.
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Getter for the view width.
     *
     * @return The view width. 0 for invalid.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Initiates navigation to the end of the document.
     */
    private void gotoLastPage() {
        if (!initialize) {
            gotoLastScreenLeft();
            // When several screens are shown, steps back one so the final screen falls in the
            // right column.
            if (epubRenderer.getConversionHelper().isMultiScreen()) {
                document.previousScreen();
            }
        }
    }

    /**
     * Jumps at the last pages left.
     */
    private void gotoLastScreenLeft() {
        // Loops until the renderer reports the end; each pass moves one screen.
        while (!rmRenderer.isAtEnd()) {
            document.nextScreen();
        }
    }

    /**
     * Tap handling.
     *
     * @param x
     *            - X position for touch.
     * @param y
     *            - Y position for touch.
     * @return
     *         True if it was handled or false if not.
     */
    public boolean handleTap(final int x, final int y) {
        boolean successful = false;
        // Strict bounds: taps exactly on a content edge are not handled.
        if (x > leftMargin + textLeftMargin && x < viewWidth - rightMargin - textRightMargin &&
            y > topMargin + textTopMargin && y < viewHeight - bottomMargin - textBottomMargin) {
            int convX = x - leftMargin - textLeftMargin;
            final int convY = y - topMargin - textTopMargin;
            boolean onRightSide = false;
            if (columns == 2 && x > viewWidth / 2) {
                if (!contentOnRightSide || rmRenderer.isAtEnd()) {
                    return successful;
                }
                onRightSide = true;
                // A tap on the right column temporarily advances to that column's screen so the
                // renderer hit-tests the right page, then steps back below. The early returns
                // above come before this step, so they need no restore.
                document.nextScreen();
                // Converts x relative to the right column's origin. For example, viewWidth 1200
                // and gap 40 give an origin of 620.
                convX = x - (viewWidth + inBetweenGap) / 2;
            } else {
                if (!contentOnLeftSide) {
                    return successful;
                }
            }
            successful = rmRenderer.handleTap(convX, convY);
            if (onRightSide) {
                document.previousScreen();
            }
        }
        return successful;
    }

    /**
     * Retrieve if content on the left side is provided.
     *
     * @return If some content is visible or false if not.
     */
    public boolean isContentOnLeftSide() {
        return contentOnLeftSide;
    }

    /**
     * Retrieve if content on the right side is provided.
     *
     * @return If some content is visible or false if not.
     */
    public boolean isContentOnRightSide() {
        return contentOnRightSide;
    }

    /**
     * Gets whether the document is open.
     *
     * @return True if it is otherwise false.
     */
    public boolean isDocumentOpen() {
        return document != null ? document.isOpen() : false;
    }

    /**
     * Gets whether we're at the beginning of the book.
     *
     * @return the is at beginning
     */
    public boolean isFirstPage() {
        return atBeginning;
    }

    /**
     * Returns whether the search mode is currently active.
     *
     * @return True if active otherwise false.
     */
    public boolean isInSearchMode() {
        return context != null ? context.isInSearchMode() : false;
    }

    /**
     * Are we on the last page
     *
     * @return
     *         Whether the book has reached the end.
     */
    public boolean isLastPage() {
        // True when the left side is empty, or when two columns are shown and the right side is
        // empty.
        return (columns == 2 && !contentOnRightSide) || !contentOnLeftSide;
    }

    /**
     * Checks if is location on current screen.
     *
     * @param toCheck the to check
     * @return true, if is location on current screen
     */
    public boolean isLocationOnCurrentScreen(final Location toCheck) {
        boolean result = false;
        // The screen begin and end locations fetched here are released after the check. A screen
        // without left content never matches.
        if (contentOnLeftSide) {
            final Location startLoc = rmRenderer.getScreenBeginning();
            if (startLoc != null) {
                final Location endLoc = rmRenderer.getScreenEnd();
                if (endLoc != null) {
                    result = LocationHelper.isLocationBetween(startLoc, endLoc, toCheck);
                    endLoc.release();
                }
                startLoc.release();
            }
        }
        return result;
    }

    /**
     * Determine, if a location is on the left side.
     *
     * @param loc
     *            - Location in the document.
     * @return
     *         True if it is on the left side, otherwise false or invalid.
     */
    public boolean isLocationOnLeftSide(final Location loc) {
        return !contentOnLeftSide ? false : isLocationOnCurrentScreen(loc);
    }

    /**
     * Determines, if a location is on the next page/screen.
     *
     * @param toCheck Location to check.
     *
     * @return True if it is on it or false.
     */
    public boolean isLocationOnNextScreen(final Location toCheck) {
        boolean result = false;
        // Same temporary step forward as in isLocationOnRightSide, always undone before returning.
        if (contentOnRightSide && !rmRenderer.isAtEnd()) {
            document.nextScreen();
            result = isLocationOnCurrentScreen(toCheck);
            document.previousScreen();
        }
        return result;
    }

    /**
     * Determine, if a location is on the right side.
     *
     * @param loc
     *            - Location in the document.
     * @return
     *         True if it is on the right side, otherwise false or invalid.
     */
    public boolean isLocationOnRightSide(final Location loc) {
        boolean locationOnCurrentScreen = false;
        // The nextScreen/previousScreen pair must stay balanced, or the document would be left one
        // screen ahead of what is displayed.
        if (contentOnRightSide && !rmRenderer.isAtEnd()) {
            document.nextScreen();
            locationOnCurrentScreen = isLocationOnCurrentScreen(loc);
            document.previousScreen();
        }
        return locationOnCurrentScreen;
    }

    /**
     * Gets if recommendation is active.
     *
     * @return True if it is active.
     */
    public boolean isRecommendationActive() {
        return isRecommendationActive;
    }

    /**
     * Sets if recommendation is active.
     *
     * @param isRecommendationActive True if it is active.
     */
    public void setRecommendationActive(final boolean isRecommendationActive) {
        this.isRecommendationActive = isRecommendationActive;
    }

    /**
     * Loads highlights for the deliverable.
     */
    private void loadHighlights() {
        final List<BeanComment> list =
            DataFacade.getCommentsByDeliverable(context, deliverable, context.getString(R.string.reader_activity_comment));
        final int len = list.size();
        int index = 0;
        for (int i = 0; i < len; i++) {
            final BeanComment h = list.get(i);
            if (h != null) {
                // Stored comments carry bookmark strings. A comment whose start or end cannot be
                // resolved, or that arrives while the document is closed, is skipped.
                final Location start = document.getLocationFromBookmark(h.getStartPosition());
                if (start == null) {
                    continue;
                }
                final Location end = document.getLocationFromBookmark(h.getEndPosition());
                if (!isDocumentOpen() || end == null) {
                    if (end != null) {
                        end.release();
                    }
                    start.release();
                    continue;
                }
                index = rmRenderer.addHighlight(Renderer.HighlightType.HT_ANNOTATION, start, end);
                if (index != -1) {
                    // The color stored with each comment is restored on the renderer highlight.
                    rmRenderer.setHighlightColor(Renderer.HighlightType.HT_ANNOTATION, index, h.getMarkerColor().getHexColor());
                    // On success both locations go to the highlight controller and are not
                    // released here. Both are released on each failure path.
                    final boolean success = highlightController.addHighlight(index, start, end, h);
                    if (!success) {
                        rmRenderer.removeHighlight(Renderer.HighlightType.HT_ANNOTATION, index);
                        end.release();
                        start.release();
                    }
                } else {
                    end.release();
                    start.release();
                }
            }
        }
    }

    /**
     * Navigates to a document location.
     *
     * @param location
     *            - The place to travel to in the document
     */
    public void navigateToLocation(final Location location) {
        if (!initialize) {
            if (tilesProvider.getTilesProviderListener() == null) {
                throw new IllegalStateException("A tiles provider listener has to be set.");
            }
            contentOnLeftSide = true;
            contentOnRightSide = epubRenderer.getConversionHelper().isMultiScreen();
            document.navigateToLocation(location);
            releaseCurrentLocationAfterRotation();
            computeTiles(false);
        }
    }

    /**
     * Navigates to a document location.
     *
     * @param location
     *            - The place to travel to in the document
     */
    public void navigateToLocation(final String location) {
        // The location built from the bookmark is released after navigation. An unresolvable
        // bookmark does nothing.
        final Location loc = LocationFactory.createLocationFromBookmark(location);
        if (loc != null) {
            navigateToLocation(loc);
            loc.release();
        }
    }

    /**
     * Navigates to a document page.
     *
     * @param page
     *            - The page number to travel to.
     *
     * @return
     *         True if the page was reachable or false.
     */
    public boolean navigateToPage(final double page) {
        // Throws when no listener is set, even if no document is loaded.
        if (tilesProvider.getTilesProviderListener() == null) {
            throw new IllegalStateException("A tiles provider listener has to be set.");
        }
        boolean retVal = false;
        if (document == null) {
            return retVal;
        }
        // Valid pages are 0 up to, but not including, the page count. A page equal to the count
        // shows the view past the last page, with no content on either side. With 250 pages:
        // 0..249 navigate, 250 shows that end view, 251 returns false.
        if (page >= 0 && page < document.getPageCount()) {
            retVal = document.navigateToPage(page);
            if (retVal) {
                contentOnLeftSide = true;
                if (epubRenderer != null && epubRenderer.getConversionHelper() != null) {
                    contentOnRightSide = epubRenderer.getConversionHelper().isMultiScreen();
                } else {
                    contentOnRightSide = false;
                }
                releaseCurrentLocationAfterRotation();
                computeTiles(false);
            }
        } else if (page == document.getPageCount()) {
            releaseCurrentLocationAfterRotation();
            contentOnLeftSide = false;
            contentOnRightSide = false;
            computeTiles(false);
            retVal = true;
        }
        return retVal;
    }

    /**
     * Navigates to the beginning of the recommendations.
     */
    public void navigateToRecommendation() {
        if (!initialize) {
            if (tilesProvider.getTilesProviderListener() == null) {
                throw new IllegalStateException("A tiles provider listener has to be set.");
            }
            document.navigateToLocation(document.getEndOfDocumentLocation());
            releaseCurrentLocationAfterRotation();
            // In one-column mode the end view is empty on both sides. In two-column mode the
            // end-of-document screen stays visible on the left.
            if (columns == 1) {
                contentOnLeftSide = false;
                contentOnRightSide = false;
            } else {
                contentOnLeftSide = true;
                contentOnRightSide = epubRenderer.getConversionHelper().isMultiScreen();
            }
            computeTiles(false);
        }
    }

    /**
     * Chooses next page in viewer.
     *
     * @return
     *         True if successfully navigated otherwise false.
     */
    public boolean nextPage() {
        boolean result = false;
        if (!initialize) {
            // Advances one screen per column. At the end, the next step shows the view with no
            // content instead of moving the document, and returns false once that view is already
            // shown.
            if (!atEnd) {
                releaseCurrentLocationAfterRotation();
                for (int i = 0; i < columns; i++) {
                    document.nextScreen();
                }
                contentOnLeftSide = true;
                contentOnRightSide = epubRenderer.getConversionHelper().isMultiScreen();
                computeTiles(false);
                result = true;
            } else {
                if (contentOnLeftSide) {
                    contentOnLeftSide = false;
                    contentOnRightSide = false;
                    computeTiles(false);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * sets next Screen directly.
     */
    public void nextScreenDirectly() {
        RMSDKWrapper.getInstance().nextScreen();
    }

    /**
     * Adjusts presentation for dimension changes.
     *
     * @param viewWidth
     *            - The new view width.
     * @param viewHeight
     *            - The new view height.
     * @param showProgress
     *            - Set if a progress bar should display the rendering.
     */
    public void onOrientationChange(final int viewWidth, final int viewHeight, final boolean showProgress) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (!isLayouted) {
            setReaderMode(epubViewerBackgroundMode);
        }
        // From here on setReaderMode recomputes dimensions and tiles immediately.
        isLayouted = true;
        if (document != null && document.isOpen()) {
            adjustScreenDimensions();
            final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onCancelled(final Void aVoid) {
                    if (showProgress && context != null) {
                        context.hideProgressDialog();
                    }
                }

                @Override
                protected Void doInBackground(final Void... params) {
                    // On later layout passes the position is captured only when none is held yet.
                    // Repeated rotations without any navigation in between therefore return to the
                    // first captured place, not to wherever the last reflow landed.
                    if (!initialize && currentLocationAfterRotation == null) {
                        currentLocationAfterRotation = getCurrentLocation();
                    }
                    // The first layout pass is the only place initialize turns false. Until then
                    // navigation, tile computation and point conversion all do nothing.
                    if (initialize) {
                        initialize = false;
                        if (startPage != null) {
                            // A start page equal to the end-of-document location opens the
                            // recommendation view. Any other start page is navigated to directly.
                            final int compareLastPage = startPage.compare(document.getEndOfDocumentLocation());
                            if (compareLastPage == Location.COMPARE_EQUAL) {
                                navigateToRecommendation();
                            } else {
                                navigateToLocation(startPage);
                            }
                        } else {
                            navigateToPage(0D);
                        }
                        if (currentLocationAfterRotation != null) {
                            currentLocationAfterRotation.release();
                        }
                        // Drops any location held before and records where the first navigation
                        // ended. A later rotation restores this place.
                        currentLocationAfterRotation = getCurrentLocation();
                    } else {
                        if (isRecommendationActive) {
                            navigateToRecommendation();
                        } else {
                            if (currentLocationAfterRotation != null) {
                                // navigateToLocation releases currentLocationAfterRotation, which
                                // is the very object passed in here. The bookmark string is taken
                                // first so an equal location can be rebuilt afterwards and kept
                                // for the next rotation.
                                final String curBookmark = currentLocationAfterRotation.toString();
                                navigateToLocation(currentLocationAfterRotation);
                                currentLocationAfterRotation = LocationFactory.createLocationFromBookmark(curBookmark);
                            } else {
                                computeTiles(false);
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(final Void result) {
                    if (showProgress && context != null) {
                        context.hideProgressDialog();
                    }
                }

                @Override
                protected void onPreExecute() {
                    if (showProgress && context != null) {
                        context.showProgressDialog(true, false);
                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Navigates to the previous page.
     *
     * @return
     *         True if possible False if not.
     */
    public boolean previousPage() {
        boolean result = false;
        if (!initialize) {
            // Coming back from the empty end view, the document's screen position is not changed
            // overall. Only the content flags are set again and the tiles rebuilt.
            if (!contentOnLeftSide) {
                contentOnLeftSide = true;
                contentOnRightSide = epubRenderer.getConversionHelper().isMultiScreen();
                document.previousScreen();
                document.nextScreen();
                computeTiles(false);
                result = true;
            } else {
                // At the beginning nothing moves and false is returned. Otherwise the document
                // steps back one screen per column.
                if (!atBeginning) {
                    releaseCurrentLocationAfterRotation();
                    for (int i = 0; i < columns; i++) {
                        document.previousScreen();
                    }
                    computeTiles(false);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * sets previous Screen directly.
     */
    public void previousScreenDirectly() {
        RMSDKWrapper.getInstance().previousScreen();
    }

    /**
     * Recomputes the tiles after a font change.
     */
    private void recomputeForFontChanges() {
        if (!initialize) {
            if (contentOnLeftSide || contentOnRightSide) {
                // After a reflow the page count changes. A spread with only the left side filled
                // is moved back to the last screen, and the empty end view is kept at the end
                // through gotoLastPage.
                if (contentOnLeftSide && !contentOnRightSide && epubRenderer.getConversionHelper().isMultiScreen()) {
                    gotoLastScreenLeft();
                    computeTiles(true);
                } else {
                    computeTiles(false);
                }
            } else {
                gotoLastPage();
                computeTiles(true);
            }
        }
    }

    /**
     * Sets new selection data.
     *
     * @param selInfo
     *            - Data for the new selection.
     */
    public void recomputeTileNewSubcontent(final RMSelectionInfo selInfo) {
        tilesProvider.getTilesProviderListener().clearRequestedTiles();
        tilesProvider.getTilesProviderListener().startTileRequests(true);
        final int leftX = textLeftMargin;
        // leftX is textLeftMargin, so this equals pageWidth + inBetweenGap / 2. For example, 580 +
        // 20 = 600, the same right column origin computeTiles uses.
        final int rightX = pageWidth - textLeftMargin + leftX + inBetweenGap / 2;
        double currentPage = document.getDocumentCurrentPage();
        final ByteBuffer newSelection = selInfo.getNewSelection();
        if (newSelection != null) {
            int beginX = leftX;
            double actualPage = currentPage;
            // A selection on the right side is drawn into the next page's tile at the right column
            // origin.
            if (selInfo.isOnRightSide()) {
                beginX = rightX;
                actualPage += 1;
            }
            final Tile currentTile =
                new Tile(actualPage, 1000, beginX, textTopMargin, (int) selInfo.getNewSelLeft(), (int) selInfo.getNewSelTop(), (int) (selInfo
                    .getNewSelRight() -
                    selInfo.getNewSelLeft()), (int) (selInfo.getNewSelBottom() - selInfo.getNewSelTop()), false);
            tilesProvider.getTilesProviderListener().onTileAvailable(currentTile, newSelection, true);
        }
        tilesProvider.getTilesProviderListener().stopTileRequests();
    }

    /**
     * Sets new selection data.
     *
     * @param selInfo
     *            - Data for the new and old selection.
     */
    public void recomputeTileSubcontent(final RMSelectionInfo selInfo) {
        tilesProvider.getTilesProviderListener().clearRequestedTiles();
        tilesProvider.getTilesProviderListener().startTileRequests(true);
        final int leftX = textLeftMargin;
        final int rightX = pageWidth - textLeftMargin + leftX + inBetweenGap / 2;
        double currentPage = document.getDocumentCurrentPage();
        // The old selection is delivered before the new one, so where they overlap the new
        // selection's pixels arrive last.
        ByteBuffer oldSelection = selInfo.getOldSelection();
        if (oldSelection != null) {
            int beginX = leftX;
            double actualPage = currentPage;
            if (selInfo.isOldSelOnRightSide()) {
                beginX = rightX;
                actualPage += 1;
            }
            final Tile currentTile =
                new Tile(actualPage, 1000, beginX, textTopMargin, (int) selInfo.getOldSelLeft(), (int) selInfo.getOldSelTop(), (int) (selInfo
                    .getOldSelRight() -
                    selInfo.getOldSelLeft()), (int) (selInfo.getOldSelBottom() - selInfo.getOldSelTop()), false);
            tilesProvider.getTilesProviderListener().onTileAvailable(currentTile, oldSelection, true);

        }
        final ByteBuffer newSelection = selInfo.getNewSelection();
        if (newSelection != null) {
            int beginX = leftX;
            double actualPage = currentPage;
            if (selInfo.isOnRightSide()) {
                beginX = rightX;
                actualPage += 1;
            }
            final Tile currentTile =
                new Tile(actualPage, 1000, beginX, textTopMargin, (int) selInfo.getNewSelLeft(), (int) selInfo.getNewSelTop(), (int) (selInfo
                    .getNewSelRight() -
                    selInfo.getNewSelLeft()), (int) (selInfo.getNewSelBottom() - selInfo.getNewSelTop()), false);
            tilesProvider.getTilesProviderListener().onTileAvailable(currentTile, newSelection, true);
        }
        tilesProvider.getTilesProviderListener().stopTileRequests();
    }

    /**
     * Releases the current location after rotation.
     */
    private void releaseCurrentLocationAfterRotation() {
        if (currentLocationAfterRotation != null) {
            currentLocationAfterRotation.release();
            currentLocationAfterRotation = null;
        }
    }

    /**
     * Removes all highlights.
     */
    private void removeAllHighlights() {
        final List<BeanComment> allHighlights = highlightController.getAllHighlights();
        final int size = allHighlights.size();
        // Walks from the highest index down to 0. If the indices shift, no entry not yet visited
        // is affected by a removal.
        for (int i = size - 1; i >= 0; i--) {
            removeHighlight(i);
        }
    }

    /**
     * Remove a highlight/marker at a given index.
     *
     * @param index
     *            - The position to remove.
     */
    public void removeHighlight(final int index) {
        // Index -1 is ignored by all three removal methods. The split variants remove from only
        // the controller or only the renderer.
        if (index != -1) {
            highlightController.removeHighlight(index);
            rmRenderer.removeHighlight(Renderer.HighlightType.HT_ANNOTATION, index);
        }
    }

    /**
     * Removes the selection from highlight controller.
     *
     * @param index the index
     */
    public void removeSelectionFromHighlightController(final int index) {
        if (index != -1) {
            highlightController.removeHighlight(index);
        }
    }

    /**
     * Removes a selection from DP RMSDK rendering.
     *
     * @param index - the index
     */
    public void removeSelectionFromRMSDK(final int index) {
        if (index != -1) {
            rmRenderer.removeHighlight(Renderer.HighlightType.HT_ANNOTATION, index);
        }
    }

    /**
     * Request the current tile and marks it as in progress.
     *
     * @param currentTile
     *            - Tile data to request.
     */
    public void requestTile(final Tile currentTile) {
        tilesProvider.requestTile(ByteBuffer.class, currentTile, false, false);
    }

    /**
     * Resets the zoom and boundings.
     */
    public void resetZoom() {
        rmRenderer.resetZoom();
    }

    /**
     * Saves the highlights of the deliverable.
     */
    public void saveHighlights() {
        if (highlightController != null) {
            // cleanUp runs before the list is read, so only the cleaned-up set is stored on the
            // deliverable and saved.
            highlightController.cleanUp();
            deliverable.setComments(highlightController.getAllHighlights());
            DataFacade.saveCommentsForDeliverable(context, deliverable);
        }
    }

    /**
     * Sets a new font size in the renderer and recomputes the tiles.
     *
     * @param newFontSize - The size to set
     */
    public void setFontsize(final int newFontSize) {
        // Runs on the thread pool. The progress dialog is shown before the work and hidden after
        // it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                int fontSize = newFontSize;
                // Clamped to [MIN_EPUB_FONTSIZE, MAX_EPUB_FONTSIZE], the same range the
                // constructor applies.
                if (fontSize < UIConstants.MIN_EPUB_FONTSIZE) {
                    fontSize = UIConstants.MIN_EPUB_FONTSIZE;
                }
                if (fontSize > UIConstants.MAX_EPUB_FONTSIZE) {
                    fontSize = UIConstants.MAX_EPUB_FONTSIZE;
                }
                rmRenderer.setFontsize(fontSize);
                // A reflow invalidates the position saved for rotation, so it is released before
                // recomputing.
                releaseCurrentLocationAfterRotation();
                recomputeForFontChanges();
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                context.hideProgressDialog();
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                context.showProgressDialog(true, false);
                super.onPreExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Change scheme mode.
     *
     * @param epubViewerBackgroundMode - The new mode.
     */
    public void setReaderMode(final int epubViewerBackgroundMode) {
        this.epubViewerBackgroundMode = epubViewerBackgroundMode;
        if (isLayouted) {
            // -1 means no mode has been set. Dimensions and tiles are recomputed only once a
            // layout pass has happened.
            if (this.epubViewerBackgroundMode != -1) {
                adjustScreenDimensions();
                computeTiles(false);
            }
        }
    }

    /**
     * Updates a highlight with possible new selection.
     *
     * @param index - the current index
     * @param start - the start
     * @param end - the end
     * @param color the color
     *
     * @return the int
     */
    public int updateHighlight(final int index, final Location start, final Location end, final String color) {
        int hlIndex = -1;
        if (start == null || end == null) {
            return hlIndex;
        }
        if (start.equals(end)) {
            if (ApplicationProperties.isDebug()) {
                Log.e(TAG, "you cannot add selection with twice the same location,stupid");
            }
            return hlIndex;
        }
        Location startLoc = start;
        Location endLoc = end;
        final int comp = start.compare(end);
        if (comp == Location.COMPARE_COMES_SECOND || comp == Location.COMPARE_COMES_SECOND_APPROX) {
            startLoc = end;
            endLoc = start;
        }
        // The renderer may hand back a different index. The controller entry is moved from the old
        // index to the returned one, and again stored without a BeanComment.
        hlIndex = rmRenderer.changeHighlight(index, startLoc, endLoc, color);
        if (hlIndex != -1) {
            highlightController.removeHighlight(index);
            highlightController.addHighlight(hlIndex, startLoc, endLoc, null);
        }
        return hlIndex;
    }

    /**
     * Removes all highlights and loads them again.
     */
    public void updateHighlights() {
        removeAllHighlights();
        loadHighlights();
    }

    /**
     * Method to update any existing selection, not replacing but using same index as given.
     *
     * @param index
     * @param start
     * @param end
     */
    public int updateSelection(final int index, final Location start, final Location end) {
        // The night color scheme gets the night selection color. Every other scheme, sepia
        // included, uses the default selection color.
        return epubRenderer.getColorSchemeType().equals(ColorSchemaType.night)
            ? updateHighlight(index, start, end, COMMENT_SELECTION_COLOR_NIGHT)
            : updateHighlight(index, start, end, COMMENT_SELECTION_COLOR);
    }
}
