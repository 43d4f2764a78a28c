/*
 * Connects the tile provider, the OpenGL page renderer and the view for page turns. A page change
 * starts a round of tile requests. startTileRequests clears the renderer's tiles, each requested
 * tile is added to a set, and onTileAvailable hands each bitmap to the renderer and removes its
 * tile from the set. When the set is empty and stopTileRequests has also run, the page listener is
 * told the new position. Then either the pending page request is completed by adding a curl page,
 * or the animation is simply started. pageWasPressed starts this cycle by asking the listener for
 * the next or previous page.
 */
package com.meldalio.tolino.reader.controllers;

import com.meldalio.annotations.GuardedBy;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.reader.interfaces.ControllerEpubViewListener;
import com.meldalio.tolino.reader.interfaces.OnPageChangedListener;
import com.meldalio.tolino.reader.opengl.interfaces.RendererEpubViewListener;
import com.meldalio.tolino.reader.opengl.pagecurl.GLEpubPage;
import com.meldalio.tolino.reader.opengl.renderer.RendererEpubView;
import com.meldalio.tolino.reader.opengl.renderer.metrics.ViewConversion;
import com.meldalio.tolino.reader.views.EpubView;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.provider.interfaces.TilesProviderListener;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ControllerEpubView implements RendererEpubViewListener, TilesProviderListener<ByteBuffer> {
    private ControllerEpubViewListener  listener = null;

    private OnPageChangedListener  pageChangedListener = null;

    /**
     * When false, pageWasPressed and pageRequestFinished skip all page-curl handling.
     */
    private boolean                 pageCurlAllowed     = true;
    /**
     * Direction of the page request in progress, read later by pageRequestFinished.
     */
    private boolean                 scrollingBackwards  = false;
    /**
     * Set by pageWasPressed and cleared by pageRequestFinished. It decides whether a finished tile
     * round ends with a curl page setup or a plain animation start.
     */
    private boolean                 newPageRequested    = false;
    private Set<Tile>               requestedTiles      = new HashSet<>(50);
    /**
     * True between startTileRequests and stopTileRequests. Completion waits for this flag to clear
     * and for requestedTiles to be empty.
     */
    private boolean                 tileRequestingRunning = false;
    private Object                  monitorRequTiles      = new Object();
    /**
     * Content-only rounds skip the page-listener call and the plain animation start, but a pending
     * page request is still completed.
     */
    private boolean                 tileRequestsForOnlyContent = false;

    private RendererEpubView glRenderer;
    private EpubView epubView;

    public ControllerEpubView(final RendererEpubView pageRenderer, final EpubView pageView) {
        glRenderer = pageRenderer;
        epubView = pageView;

        // Registers this controller with the renderer, so the renderer's animation and
        // page-request callbacks come back here.
        glRenderer.setListener(this);
    }

    @Override
    @GuardedBy(guard = "monitorRequTiles")
    public void addNewlyRequestedTile(final Tile requestedTile) {
        synchronized (monitorRequTiles) {
            requestedTiles.add(requestedTile);
        }
    }

    @Override
    public void animationFinished() {
        // Ends the renderer's animation with complete set to false before forwarding the event.
        stopAnimation(true, false);

        if (null != listener) {
            listener.animationFinished();
        }
    }

    @Override
    public void animationStarted() {
        if (null != listener) {
            listener.animationStarted();
        }
    }

    @Override
    @GuardedBy(guard = "monitorRequTiles")
    public void clearRequestedTiles() {
        synchronized (monitorRequTiles) {
            requestedTiles.clear();
        }
    }

    public final boolean isMultiScreen() {
        // Returns false when the renderer or its conversion helper is missing.
        return glRenderer != null && glRenderer.getConversionHelper() != null ? glRenderer.getConversionHelper().isMultiScreen() : false;
    }

    private void notifyPageListener() {
        if (pageChangedListener != null) {
            Location loc = epubView.getDocumentControl().getCurrentLocation();

            if (loc != null) {
                // Reports the current location's page position and the document's column count.
                // The Location is released afterwards.
                pageChangedListener.onPageChanged(loc.getPagePosition(), epubView.getDocumentControl().getColumns());
                loc.release();
            }
        }
    }

    private void notifyScreenEventListeners() {
        // Callers hold monitorRequTiles. Example: three tiles are requested and stopTileRequests
        // runs after two of them have arrived, so nothing happens yet. The third onTileAvailable
        // empties the set and triggers completion.
        if (requestedTiles.isEmpty() && !tileRequestingRunning) {
            if (!tileRequestsForOnlyContent) {
                notifyPageListener();
            }

            if (newPageRequested) {
                pageRequestFinished();
            } else if (!tileRequestsForOnlyContent) {
                startAnimation();
            }
        }
    }

    @Override
    @GuardedBy(guard = "monitorRequTiles")
    public void onTileAvailable(final Tile tile, final ByteBuffer tileBitmap, final boolean glBitmapMightBeReused) {
        // The bitmap goes to the renderer before the lock is taken. Only the bookkeeping of the
        // set is synchronized.
        glRenderer.addNewTile(tileBitmap, tile, true, glBitmapMightBeReused);

        synchronized (monitorRequTiles) {
            requestedTiles.remove(tile);

            notifyScreenEventListeners();
        }
    }

    @Override
    public void onTileFailed(final Tile tile, final Throwable error) {
        if (pageChangedListener != null) {
            // The failed tile stays in requestedTiles. The listener is only told that the page
            // failed.
            pageChangedListener.onPageFailed();
        }
    }

    private void pageRequestFinished() {
        newPageRequested = false;

        if (glRenderer.isPageCurlEnabled() && pageCurlAllowed) {
            // listener is not null here, because newPageRequested is only set in pageWasPressed
            // after listener has been checked.
            listener.animationWillStart();

            final ViewConversion conversionHelper = glRenderer.getConversionHelper();
            float startingAngle;
            float endingAngle;
            // Angles depend on the layout. In portrait, backwards goes from 0.2 to 1 and forwards
            // from 0 to 0.5. On a tab in landscape it goes from 0 to 1. In landscape without a tab
            // no curl page is added, but the animation below still starts.
            if (conversionHelper.isTab() || conversionHelper.isPortrait()) {
                if (conversionHelper.isPortrait()) {
                    if (scrollingBackwards) {
                        startingAngle = 0.2f;
                        endingAngle   = 1;
                    } else {
                        startingAngle = 0f;
                        endingAngle   = 0.5f;
                    }
                } else {
                    startingAngle = 0f;
                    endingAngle   = 1;
                }

                glRenderer.addNewPage(scrollingBackwards, startingAngle, endingAngle);
            }
        }

        startAnimation();
    }

    public void pageWasPressed(final boolean scrollingBackwards) {
        // The press is ignored when going forward on the last page or backward on the first page.
        if (listener != null && (scrollingBackwards || !listener.isLastPage()) &&
                (!scrollingBackwards || !listener.isFirstPage())) {
            // Synchronizes on the renderer's page monitor, so the page list does not change during
            // the checks below.
            synchronized (glRenderer.getMonitorPages()) {
                List<GLEpubPage> allPages = glRenderer.getGLPages();

                if (!allPages.isEmpty()) {
                    GLEpubPage firstAnimPage = allPages.get(0);

                    // A press against the direction of a curl already in progress is dropped.
                    if (firstAnimPage.isScrollingBackwards() != scrollingBackwards) {
                        return;
                    }
                }

                // With exactly one page on the renderer the press does nothing. With zero or two
                // or more pages it goes on.
                if (allPages.size() != 1) {
                    if (glRenderer.isPageCurlEnabled() && pageCurlAllowed) {
                        glRenderer.swapBackCurrentPage();
                    }

                    this.scrollingBackwards = scrollingBackwards;
                    newPageRequested        = ((!listener.isLastPage() && !scrollingBackwards) ||
                            (!listener.isFirstPage() && scrollingBackwards));

                    if (newPageRequested) {
                        if (scrollingBackwards) {
                            listener.requestPreviousPage();
                        } else {
                            listener.requestNextPage();
                        }
                    }
                }
            }
        } else if (null == listener) {
            Logger.e("There is no listener set! Therefore page navigation doesn't work!!");
        }
    }

    @Override
    public void requestNextPage() {
        if (null != listener) {
            listener.requestNextPage();
        }
    }

    @Override
    public void requestPreviousPage() {
        if (null != listener) {
            listener.requestPreviousPage();
        }
    }

    public void setListener(final ControllerEpubViewListener theListener) {
        listener = theListener;
    }

    public void setOnPageChangedListener(OnPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    public final void setPageCurlAllowed(final boolean allowed) {
        pageCurlAllowed = allowed;
    }

    public void startAnimation() {

        // Sets up the renderer animation first, then asks the view for a render pass so the new
        // frame is drawn.
        glRenderer.setupAnimation(true);

        epubView.requestRender();
    }

    @Override
    public void startTileRequests(boolean onlyContent) {
        // Old tiles are cleared before the new round begins, so stale bitmaps are not mixed with
        // the incoming ones.
        glRenderer.clearBitmapTiles();
        tileRequestsForOnlyContent = onlyContent;
        tileRequestingRunning       = true;
    }

    public void stopAnimation(boolean onlyAnimation, boolean complete) {
        if (onlyAnimation) {
            glRenderer.stopAnimation(complete);
        }
    }

    @Override
    public void stopTileRequests() {
        synchronized (monitorRequTiles) {
            tileRequestingRunning = false;

            // The running flag is cleared first, so this call can finish the round if every tile
            // has already arrived.
            notifyScreenEventListeners();

            glRenderer.setOnDrawCalled(0);

            // The content-only flag is reset only after the completion check, which still needs
            // its value.
            tileRequestsForOnlyContent = false;
        }
    }
}
