/*
 * Routes each touch on the EPUB page. While a new selection is shown, a down on the start or end
 * indicator starts dragging that edge; each move hit-tests the document again and rebuilds the
 * selection in the rendering engine, and lifting the finger shows the context menu again. Every
 * other event goes through a GestureDetector. The fields state, currentMarkIndex, startLoc and
 * endLoc describe the one selection or mark in hand, and the menu side reads them through the
 * getters. releaseSelection resets these fields; cleanUpAfterPopupClosed first removes an unsaved
 * selection from the engine.
 */
package com.meldalio.tolino.reader.controllers;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.tolino.android.ui.handler.ViewerContextMenuHandler;
import com.meldalio.tolino.android.ui.listener.ViewerGestureListener;
import com.meldalio.tolino.android.ui.views.MenuSliderInfoBubble;
import com.meldalio.tolino.reader.opengl.renderer.RendererEpubView;
import com.meldalio.tolino.reader.views.MovableImageView;

import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.rmsdk.RMLocation;
import de.meldalio.epub.dom.rmsdk.RMSelectionInfo;
import de.meldalio.mesh.beans.BeanComment;

/**
 * Touch handling of the EPUB view: taps follow links or go to the viewer's gesture listener
 * (page turns, dogears, menus); a long press selects the word under the finger, or opens an
 * existing mark for editing; the start and end indicators of a new selection can be dragged to
 * change it. The context menu then saves, recolours or deletes the mark through
 * {@link com.meldalio.tolino.reader.menu.controllers.ContextMenuControllerHighlight}.
 */
public class EpubTouchSelectionController {

    /** no selection */
    public static final int STATE_IDLE = 0;
    /** the start indicator is dragged */
    public static final int STATE_MOVE_START = 1;
    /** the end indicator is dragged */
    public static final int STATE_MOVE_END = 2;
    /** an existing mark is edited */
    public static final int STATE_EDIT = 3;
    /** a new selection is shown */
    public static final int STATE_SELECTION = 4;

    private final ViewerGestureListener gestureListener;
    private final ViewerContextMenuHandler contextMenuHandler;
    private final MenuSliderInfoBubble readingGlass;
    private final MovableImageView startSelectionIndicator;
    private final MovableImageView endSelectionIndicator;
    /**
     * Decides taps, double taps, flings and long presses for the events that onTouchEvent does not
     * take itself.
     */
    private final GestureDetector gestureDetector;

    private ControllerEpubViewerDocument documentControl;
    private RendererEpubView renderer;

    /**
     * One of the STATE_ constants; the two drag states are entered only from STATE_SELECTION.
     */
    private int state = STATE_IDLE;
    /**
     * The engine's index of the selection or mark in hand; -1 means none.
     */
    private int currentMarkIndex = -1;
    /**
     * Engine locations of the selection's edges; both are null when idle.
     */
    private Location startLoc;
    private Location endLoc;

    public EpubTouchSelectionController(Context context, ViewerGestureListener gestureListener,
        ViewerContextMenuHandler contextMenuHandler, MenuSliderInfoBubble readingGlass,
        MovableImageView startSelectionIndicator, MovableImageView endSelectionIndicator) {
        this.gestureListener = gestureListener;
        this.contextMenuHandler = contextMenuHandler;
        this.readingGlass = readingGlass;
        this.startSelectionIndicator = startSelectionIndicator;
        this.endSelectionIndicator = endSelectionIndicator;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return EpubTouchSelectionController.this.gestureListener.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // While a selection or mark is active, a tap only closes the menu and drops an
                // unsaved selection; it neither follows a link nor turns a page.
                if (state != STATE_IDLE) {
                    abortContextMenu();
                    return true;
                }
                // When the document handles the tap, for example on a link, the viewer's gesture
                // listener is not asked.
                if (documentControl != null && documentControl.handleTap((int) e.getX(), (int) e.getY())) {
                    return true;
                }
                return EpubTouchSelectionController.this.gestureListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return EpubTouchSelectionController.this.gestureListener.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings turn pages only when idle, so a swipe during a selection stays on the
                // page.
                return state == STATE_IDLE
                    && EpubTouchSelectionController.this.gestureListener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                selectAt(e.getX(), e.getY());
            }
        });
    }

    public void setDocumentControll(ControllerEpubViewerDocument documentControl) {
        this.documentControl = documentControl;
    }

    public void setOGLRenderer(RendererEpubView renderer) {
        this.renderer = renderer;
    }

    public int getState() {
        return state;
    }

    public int getCurrentMarkIndex() {
        return currentMarkIndex;
    }

    public Location getStartLoc() {
        return startLoc;
    }

    public Location getEndLoc() {
        return endLoc;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start indicator is tested first, so where the two overlap the start edge is
                // the one dragged.
                if (state == STATE_SELECTION && startSelectionIndicator.wasHit(event)) {
                    state = STATE_MOVE_START;
                    return true;
                }
                if (state == STATE_SELECTION && endSelectionIndicator.wasHit(event)) {
                    state = STATE_MOVE_END;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_MOVE_START || state == STATE_MOVE_END) {
                    moveSelectionEdge(event.getX(), event.getY(), state == STATE_MOVE_START);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag like a lift does, and the selection stays.
                if (state == STATE_MOVE_START || state == STATE_MOVE_END) {
                    state = STATE_SELECTION;
                    readingGlass.setVisibility(View.GONE);
                    showContextMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        // The down of an indicator drag and its moves are consumed above and never reach the
        // detector, so no long press fires during a drag.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Selects the word at the view point, or opens the mark there for editing.
     *
     * @return true if something was selected
     */
    public boolean selectAt(float x, float y) {
        if (documentControl == null || !documentControl.isDocumentOpen()) {
            return false;
        }
        // An earlier selection or mark is closed first, so a long press elsewhere replaces it.
        if (state != STATE_IDLE) {
            abortContextMenu();
        }
        PointF point = documentControl.convertPointFromScreenToDocument(new PointF(x, y));
        if (point == null) {
            return false;
        }
        Location hit = documentControl.getRMRenderer().hitTest(point.x, point.y);
        // Only an RMLocation can select a word; a null or other hit returns false.
        if (!(hit instanceof RMLocation)) {
            return false;
        }
        // getHighlight returns -1 when no mark covers the point, and comment then stays null.
        int markIndex = documentControl.getHighlight(hit);
        BeanComment comment = markIndex != -1 ? documentControl.getHighlight(markIndex) : null;
        if (comment != null) {
            hit.release();
            editState(comment);
            contextMenuHandler.showContextMenuForEdit((int) x, (int) y, comment, true);
            return true;
        }
        RMSelectionInfo info = new RMSelectionInfo();
        // selectWord returns the new selection's index and fills info with the word's edges; a
        // negative index means nothing was selected.
        int index = ((RMLocation) hit).selectWord(-1, info, false);
        hit.release();
        if (index < 0 || info.getStartLoc() == null || info.getEndLoc() == null) {
            return false;
        }
        currentMarkIndex = index;
        startLoc = info.getStartLoc();
        endLoc = info.getEndLoc();
        // The selection is registered with the highlight list and the tiles are recomputed, so it
        // is drawn before the indicators and the menu appear.
        documentControl.addSelectionToHighlightController(index, startLoc, endLoc);
        documentControl.recomputeTileNewSubcontent(info);
        state = STATE_SELECTION;
        showSelectionIndicators();
        showContextMenu();
        return true;
    }

    private void moveSelectionEdge(float x, float y, boolean start) {
        PointF point = documentControl.convertPointFromScreenToDocument(new PointF(x, y));
        if (point == null) {
            return;
        }
        Location hit = documentControl.getRMRenderer().hitTest(point.x, point.y);
        if (hit == null) {
            return;
        }
        // Dragging the start replaces only startLoc with the hit, and dragging the end replaces
        // only endLoc.
        Location newStart = start ? hit : startLoc;
        Location newEnd = start ? endLoc : hit;
        // A selection that would shrink to one point is refused, and the old one stays.
        if (newStart.compare(newEnd) == Location.COMPARE_EQUAL) {
            hit.release();
            return;
        }
        RMSelectionInfo info = new RMSelectionInfo();
        // The engine may return a different index; the old entry leaves the highlight list before
        // the new one is added, so the list holds one entry for this selection.
        int index = documentControl.getRMRenderer().updateSelection(currentMarkIndex, newStart, newEnd, info, false);
        if (index < 0) {
            hit.release();
            return;
        }
        documentControl.removeSelectionFromHighlightController(currentMarkIndex);
        currentMarkIndex = index;
        startLoc = info.getStartLoc();
        endLoc = info.getEndLoc();
        hit.release();
        documentControl.addSelectionToHighlightController(index, startLoc, endLoc);
        documentControl.recomputeTileSubcontent(info);
        // The reading glass shows the selected text at the finger while dragging.
        readingGlass.setBubbleFirstLabelText(documentControl.getTextBetween(startLoc, endLoc));
        readingGlass.setVisibility(View.VISIBLE);
        readingGlass.moveTo((int) x, (int) y, 0, true);
        showSelectionIndicators();
    }

    private void showSelectionIndicators() {
        // Passing the same location twice gives the rectangle of that one edge; the start
        // indicator goes to its bottom left and the end indicator to its bottom right.
        android.graphics.RectF first = documentControl.getCoordinatesOfLocations(startLoc, startLoc);
        android.graphics.RectF last = documentControl.getCoordinatesOfLocations(endLoc, endLoc);
        if (first != null) {
            PointF p = documentControl.convertPointFromDocumentToScreen(new PointF(first.left, first.bottom),
                documentControl.isLocationOnRightSide(startLoc));
            if (p != null) {
                startSelectionIndicator.moveTo((int) p.x, (int) p.y, 0, 0);
                startSelectionIndicator.setVisibility(View.VISIBLE);
            }
        }
        if (last != null) {
            PointF p = documentControl.convertPointFromDocumentToScreen(new PointF(last.right, last.bottom),
                documentControl.isLocationOnRightSide(endLoc));
            if (p != null) {
                endSelectionIndicator.moveTo((int) p.x, (int) p.y, 0, 0);
                endSelectionIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showContextMenu() {
        // The menu opens at the middle of the selection; without a middle point no menu is shown.
        PointF middle = documentControl.getMiddleOfLocations(startLoc, endLoc);
        if (middle != null) {
            contextMenuHandler.showContextMenu((int) middle.x, (int) middle.y);
        }
    }

    /**
     * Turns to editing the given mark.
     */
    public void editState(BeanComment comment) {
        // The indicators are hidden because an existing mark is not dragged here.
        hideSelectionIndicator();
        state = STATE_EDIT;
        currentMarkIndex = documentControl.getHighlightIndex(comment);
        Location[] locations = documentControl.getHighlightLocations(currentMarkIndex);
        // When the mark does not yield exactly two locations, the previous startLoc and endLoc
        // remain.
        if (locations != null && locations.length == 2) {
            startLoc = locations[0];
            endLoc = locations[1];
        }
    }

    /**
     * Removes the temporary selection mark from the engine and the highlight list (before it is
     * saved as a persistent mark).
     */
    public void removeSelectionMarkerByNative() {
        // With -1 there is nothing to remove.
        if (currentMarkIndex != -1) {
            documentControl.removeSelectionFromRMSDK(currentMarkIndex);
            documentControl.removeSelectionFromHighlightController(currentMarkIndex);
        }
    }

    public void hideSelectionIndicator() {
        startSelectionIndicator.setVisibility(View.GONE);
        endSelectionIndicator.setVisibility(View.GONE);
        readingGlass.setVisibility(View.GONE);
    }

    /**
     * Forgets the selection; the marks themselves stay as they are.
     */
    public void releaseSelection() {
        hideSelectionIndicator();
        state = STATE_IDLE;
        currentMarkIndex = -1;
        startLoc = null;
        endLoc = null;
    }

    /**
     * After the context menu closed: an unsaved new selection is removed again.
     */
    public void cleanUpAfterPopupClosed() {
        // Only new selections, including one in the middle of a drag, are removed; in STATE_EDIT
        // the mark stays. computeTiles(true) then redraws the page without the removed selection.
        if (state == STATE_SELECTION || state == STATE_MOVE_START || state == STATE_MOVE_END) {
            removeSelectionMarkerByNative();
            documentControl.computeTiles(true);
        }
        releaseSelection();
    }

    public void abortContextMenu() {
        if (contextMenuHandler.isContextMenuVisible()) {
            contextMenuHandler.hideContextMenu();
        }
        // The cleanup calls into documentControl, so it runs only once a document controller is
        // set.
        if (state != STATE_IDLE && documentControl != null) {
            cleanUpAfterPopupClosed();
        }
    }
}
