/*
 * Draws one book page as a grid of bitmap tiles inside a parent View, scaled into the drawable's
 * bounds. Each draw() lays down a placeholder (the provider's thumbnail, or else the page number),
 * then the last snapshot from createLiveZoomImages, then every visible tile, requesting any tile
 * bitmap that is not ready yet. While instant zoom is on, the placeholder and snapshot are skipped
 * and only tiles are drawn, scaled around a center point. An optional dogear drawable sits on top
 * and reports back through this class's Drawable.Callback methods, which forward to the parent
 * view. draw() records the view size that createLiveZoomImages uses, so it has to run at least
 * once before a snapshot can be built.
 */
package com.meldalio.tolino.android.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;

import com.meldalio.commons.logger.Logger;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.provider.BitmapTilesProvider;
import de.meldalio.epub.provider.ThumbnailProvider;

import java.util.Vector;

public class PageDrawable extends Drawable implements Drawable.Callback, de.meldalio.epub.dom.interfaces.PageDrawable {

  /**
   * Number of tiles across and down the view port; getTiles divides the view size by these to get
   * the tile size, so the default of 1 makes each tile as large as the whole view.
   */
  private int        tileCountHorizontal          = 1;
  private int        tileCountVertical            = 1;
  /**
   * Page key passed to both providers and shown (plus one) as the fallback page number.
   */
  private double     page;
  private View       viewParent;

  /**
   * Integer zoom stamped into every requested Tile, unlike instantZoom, which is only a temporary
   * scale factor applied to tile rectangles.
   */
  private int        zoom;
  private float      instantZoom;
  /**
   * Set by setInstantZoomLevel and cleared only by disableInstantZoom.
   */
  private boolean    isInstantZoom                = false;
  private PointF     instantZoomCenter;

  Paint              pageNumberPaint;

  private int        intrinsicWidth               = 0;
  private int        intrinsicHeight              = 0;

  /**
   * View-sized snapshot of the page; liveZoomBounds holds the page bounds at the moment it was
   * taken and serves as the source rectangle, so the old page area is stretched onto the current
   * bounds.
   */
  private Bitmap     liveZoomBitmap               = null;
  private Rect       liveZoomBounds               = null;
  /**
   * Parent view size as of the last draw(); both stay 0 until then, and createBitmap rejects a 0x0
   * size, which createLiveZoomImages catches and logs.
   */
  private int        liveZoomImageWidth           = 0;
  private int        liveZoomImageHeight          = 0;
  private final int  backgroundColor;

  private DogearDrawable dogearLayer;

  private BitmapTilesProvider tilesProvider;

  private ThumbnailProvider thumbnailProvider;

  /**
   * The thumbnail provider may be null, in which case the page number is always the placeholder.
   */
  public PageDrawable(View parent, BitmapTilesProvider tilesProvider, ThumbnailProvider thumbnailProvider, int backgroundColor)
    throws IllegalArgumentException {
    this.backgroundColor = backgroundColor;
    if (parent == null || tilesProvider == null) {
      throw new IllegalArgumentException("Parent view and tiles provider must not be null!");
    }
    viewParent = parent;
    this.tilesProvider = tilesProvider;
    this.thumbnailProvider = thumbnailProvider;
  }

  /** This method calculates the coordinates inside the scaled image
   * where the user has clicked.
   */
  @Override
  public Point convertCoords(int inx, int iny) {
    // Page-local coordinates come from subtracting the bounds' top-left corner, e.g. bounds at
    // (40, 100) and a tap at (140, 300) give (100, 200).
    Point convertedCoords = new Point(inx, iny);

    convertedCoords.x = inx - getBounds().left;
    convertedCoords.y = iny - getBounds().top;
    return convertedCoords;
  }

  private DogearDrawable createDogearDrawble() {
    // Starts at 100x100 until setDogearRegion sizes it; the callback routes its redraws through
    // invalidateDrawable, which invalidates this page's bounds on the parent.
    DogearDrawable dd = new DogearDrawable(viewParent.getResources(), 100, 100);
    dd.setCallback(this);
    return dd;
  }

  /**
   * Renders into a new view-sized bitmap in the same order as draw(); the old snapshot is painted
   * in before tiles, so areas whose tiles are still loading keep their previous content, and only
   * then is the old bitmap recycled and replaced.
   */
  public void createLiveZoomImages() {
    Bitmap drawBitmap = null;
    try {
      drawBitmap = Bitmap.createBitmap(liveZoomImageWidth, liveZoomImageHeight, Bitmap.Config.RGB_565);
    } catch (Throwable e) {
      Logger.e(e);
    }
    if (drawBitmap != null && !drawBitmap.isRecycled()) {
      Canvas canvas = new Canvas(drawBitmap);
      canvas.drawColor(backgroundColor);
      
      if(!drawThumbnail(canvas)) {
        drawPageNumber(canvas);
      }

      if (liveZoomBitmap != null && !liveZoomBitmap.isRecycled()) {
        canvas.drawBitmap(liveZoomBitmap, liveZoomBounds, getBounds(), null);
      }

      drawTiles(canvas);

      if (liveZoomBitmap != null) {
        liveZoomBitmap.recycle();
      }
      liveZoomBitmap = drawBitmap;
      liveZoomBounds = new Rect(getBounds());
    }
  }

  public void disableInstantZoom() {
    isInstantZoom = false;
  }

  @Override
  public void draw(Canvas canvas) {
    // Captured on every draw so later snapshots match the current view size.
    liveZoomImageWidth = viewParent.getWidth();
    liveZoomImageHeight = viewParent.getHeight();
    // In instant zoom the placeholder and snapshot would sit at unscaled bounds, so only the
    // scaled tiles and dogear are drawn.
    if (!isInstantZoom) {
      if(!drawThumbnail(canvas)) {
        drawPageNumber(canvas);
      }
      if (liveZoomBitmap != null && !liveZoomBitmap.isRecycled()) {
        canvas.drawBitmap(liveZoomBitmap, liveZoomBounds, getBounds(), null);
      }
    }

    drawTiles(canvas);
    if (dogearLayer != null) {
      drawDogear(canvas);
    }
  }

  private void drawDogear(Canvas canvas) {
    if (isInstantZoom) {
      dogearLayer.draw(canvas, instantZoom, instantZoomCenter);
    } else {
      dogearLayer.draw(canvas);
    }
  }

  /**
   * Falls back to an anti-aliased default paint; the number shown is page + 1 truncated, so page
   * 4.7 shows "5", with the baseline at the vertical center.
   */
  private void drawPageNumber(Canvas canvas) {
    if (pageNumberPaint == null) {
      pageNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    Rect bounds = getBounds();
    canvas.drawText("" + (int) (getPageNumber() + 1), bounds.left + bounds.width() / 2, bounds.top + (bounds.height()/2), pageNumberPaint);
  }
  
  /**
   * Returns true only when a usable thumbnail was stretched over the full bounds; false tells the
   * caller to draw the page number instead.
   */
  private boolean drawThumbnail(Canvas canvas) {
    boolean ret = false;
    if (this.thumbnailProvider != null) {
      Bitmap thumbnail = thumbnailProvider.get(page);
      if(thumbnail != null && !thumbnail.isRecycled()) {
        Rect bmRect = new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
        if(!thumbnail.isRecycled()) {
          canvas.drawBitmap(thumbnail, bmRect, getBounds(), new Paint());
        }
        ret = true;
      }
    }
    return ret;
  }

  /**
   * A missing or recycled bitmap draws nothing and instead requests the tile at top priority,
   * leaving the placeholder or snapshot beneath visible until a later draw finds it.
   */
  private void drawTile(Pair<RectF, Tile> targetSourcPair, Bitmap currentTileBitmap, Canvas canvas) {
    if (currentTileBitmap != null && !currentTileBitmap.isRecycled()) {
      if (isInstantZoom) {
        // Scales the rectangle in place around the center: zoom 2 with center x 100 moves a left
        // edge at 150 to 200. The rectangle is new on each getTiles call, so scaling does not
        // build up across draws.
        Matrix m = new Matrix();
        m.postScale(instantZoom, instantZoom, instantZoomCenter.x, instantZoomCenter.y);
        m.mapRect(targetSourcPair.first);
      }
      Rect bmRect = new Rect(0, 0, currentTileBitmap.getWidth(), currentTileBitmap.getHeight());
      if(currentTileBitmap != null && !currentTileBitmap.isRecycled()) {
        canvas.drawBitmap(currentTileBitmap, bmRect, targetSourcPair.first, new Paint());
      }
    } else {
      tilesProvider.requestTile(BitmapTilesProvider.MAX_CURRENT_PRIORITY, Bitmap.class,
          targetSourcPair.second, false);
    }
  }

  private void drawTiles(Canvas canvas) {
    // Tiles are computed against the whole view rectangle, so only tiles inside the view are drawn
    // or requested.
    Vector<Pair<RectF, Tile>> tiles = getTiles(new Rect(0, 0, viewParent.getWidth(), viewParent.getHeight()));
    int numberOfTiles = tiles.size();
    // The last collected tile is the top one; draw it first, then the rest.
    if(numberOfTiles > 0) {
      // Bitmap requests for missing tiles follow this same order, so the top-left-most visible
      // tile is asked for first.
      Pair<RectF, Tile> targetSourcPair = tiles.get(numberOfTiles -1);
      Bitmap currentTileBitmap = tilesProvider.getBitmapForTile(targetSourcPair.second);

      drawTile(targetSourcPair, currentTileBitmap, canvas);

      for (int i = 0; i < numberOfTiles -1; i++) {
        targetSourcPair = tiles.get(i);
        currentTileBitmap = tilesProvider.getBitmapForTile(targetSourcPair.second);

        drawTile(targetSourcPair, currentTileBitmap, canvas);
      }
    }
  }

  @Override
  public int getIntrinsicHeight() {
    return intrinsicHeight;
  }

  @Override
  public int getIntrinsicWidth() {
    return intrinsicWidth;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }

  @Override
  public double getPageNumber() {
    return page;
  }

  /**
   * Returns a {@link java.util.Vector} of the visible tiles forming the
   * current page, each paired with the rectangle it is drawn into.
   * 
   * @param viewPort
   *          the rectangle of the current view
   * @return the tiles forming this page
   */
  public Vector<Pair<RectF, Tile>> getTiles(Rect viewPort) {
    // Example: a 1080x1440 view with 2x2 tiles gives 540x720 tiles; bounds 2000 wide give
    // ceil(2000/540) = 4 columns, and the last column starts at 1620 and is clipped to 380 wide.
    Vector<Pair<RectF, Tile>> tiles = new Vector<Pair<RectF, Tile>>();
    Rect bounds = getBounds();

    // Tiles must have constant size, but the rightmost and lower bottom tiles
    // can be smaller
    int tileSizeHorizontal = (int) Math.ceil((float) viewPort.width() / (float) tileCountHorizontal);
    int tileSizeVertical = (int) Math.ceil((float) viewPort.height() / (float) tileCountVertical);

    int tilesHorizontal = (int) Math.ceil((float) bounds.width() / (float) tileSizeHorizontal);
    int tilesVertical = (int) Math.ceil((float) bounds.height() / (float) tileSizeVertical);

    // One RectF is reused for every step and copied into each pair when added; without the copy
    // every pair would share the final rectangle.
    RectF tileRect = new RectF();
    // tiles are collected from bottom to top, right to left
    for (int y = tilesVertical - 1; y > -1; y--) {
      for (int x = tilesHorizontal - 1; x > -1; x--) {
        // Rectangle for tile
        int tileLeft = x * tileSizeHorizontal;
        int tileTop = y * tileSizeVertical;
        tileRect.left = bounds.left + tileLeft;
        tileRect.top = bounds.top + tileTop;
        // make sure tile doesn't go out of bounds
        tileRect.right = Math.min(bounds.right, tileRect.left + tileSizeHorizontal);
        tileRect.bottom = Math.min(bounds.bottom, tileRect.top + tileSizeVertical);
        // Visibility is tested in view coordinates, while tileLeft and tileTop stay relative to
        // the page, so the Tile names a region of the page at this zoom independent of scrolling.
        if (tileRect.intersects(0, 0, viewPort.width(), viewPort.height())) {
          // add tile if it is visible
          Pair<RectF, Tile> targetSourcPair = new Pair<RectF, Tile>(new RectF(tileRect),
            new Tile(this.page, this.zoom, 0, 0, tileLeft, tileTop, (int) tileRect.width(), (int) tileRect.height(), true));
          tiles.add(targetSourcPair);
        }
      }
    }
    return tiles;
  }

  /**
   * Returns the current zoom level of this page.
   * 
   * @return the zoom level
   */
  public int getZoomLevel() {
    return zoom;
  }

  public void hideDogear() {
    if (dogearLayer != null) {
      dogearLayer.hideDogear();
    }
  }

  public boolean intersects(Canvas canvas) {
    // True when any part of the bounds overlaps the canvas area starting at (0, 0).
    return getBounds().intersects(0, 0, canvas.getWidth(), canvas.getHeight());
  }

  @Override
  public void invalidateDrawable(Drawable who) {
    viewParent.invalidate(getBounds());
  }

  public boolean isDogearShown() {
    return (dogearLayer != null ? dogearLayer.isDogearShown() : false);
  }

  /**
   * Returns if the point <code>(x,y)</code> is inside the PageContainer
   * 
   * @param x
   *            the x-coordinate of the point
   * @param y
   *            the y-coordinate of the point
   * @return true if inside, false if outside
   */
  public final boolean isInside(int x, int y) {
    // Expects view coordinates, the same space as the bounds, not the page-local output of
    // convertCoords.
    return getBounds().contains(x, y);
  }

  public void recycleLiveZoomImages() {
    if (liveZoomBitmap != null) {
      liveZoomBitmap.recycle();
      liveZoomBitmap = null;
    }
  }

  public void requestThumbnail() {
    if (this.thumbnailProvider != null) {
      Bitmap thumbnail = thumbnailProvider.get(this.page);
      // Only asks when no usable thumbnail is cached and both intrinsic sizes are known; the
      // request is a quarter size, e.g. 1200x1600 gives 300x400.
      if ((thumbnail == null || thumbnail.isRecycled()) && intrinsicWidth != 0 && intrinsicHeight != 0) {
        Tile thumb = new Tile(this.page, 250, 0, 0, 0, 0, (int) (intrinsicWidth * 0.25), (int) (intrinsicHeight * 0.25), true);
        this.thumbnailProvider.requestByTile(thumb);
      }
    }
  }

  @Override
  public void scheduleDrawable(Drawable who, Runnable what, long when) {
    // Converts the absolute uptime in when into a delay relative to now.
    viewParent.postDelayed(what, when - SystemClock.uptimeMillis());
  }

  @Override
  public void setAlpha(int alpha) {
    // Not supported
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // The old corner must be read before super.setBounds replaces it; the dogear is shifted by the
    // same offset as the page's top-left, keeping its size, e.g. moving left from 0 to -300 shifts
    // both its edges by -300.
    final Rect oldBound = getBounds();
    if (dogearLayer != null) {
      Rect dogearLayerBounds = dogearLayer.getBounds();
      dogearLayerBounds.left += left - oldBound.left;
      dogearLayerBounds.top += top - oldBound.top;
      dogearLayerBounds.right += left - oldBound.left;
      dogearLayerBounds.bottom += top - oldBound.top;
    }
    super.setBounds(left, top, right, bottom);
  }

  @Override
  public void setBounds(Rect bounds) {
    super.setBounds(bounds);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // Not supported
  }

  /**
   * Creates the dogear on first use; width and height set its size from the chosen page corner.
   */
  public void setDogearRegion(int location, int width, int height) {
    if (dogearLayer == null) {
      dogearLayer = createDogearDrawble();
    }
    dogearLayer.setLocation(location);

    // Top-left and top-right anchor to their corner; any other value updates only the location
    // and leaves the bounds as they were.
    if (location == DogearDrawable.LOCATION_TOP_LEFT) {
      dogearLayer.setBounds(getBounds().left, getBounds().top, getBounds().left + width, getBounds().top + height);
    } else if (location == DogearDrawable.LOCATION_TOP_RIGHT) {
      dogearLayer.setBounds(getBounds().right - width, getBounds().top, getBounds().right, getBounds().top + height);
    }
  }

  @SuppressWarnings("checkstyle:hiddenfield")
  public void setInstantZoomLevel(float zoom, PointF zoomCenter) {
    // The center point is kept as given and read at every draw until disableInstantZoom.
    isInstantZoom = true;
    instantZoom = zoom;
    instantZoomCenter = zoomCenter;
  }

  /**
   * Sets the intrinsic height of this page. This must be the height of the
   * unzoomed image.
   * 
   * @param intrinsicHeight
   *            the intrinsic height
   */
  public void setIntrinsicHeight(int intrinsicHeight) {
    // Negative values are ignored and keep the previous height; 0 is accepted and stops
    // requestThumbnail from asking.
    if (intrinsicHeight > -1) {
      this.intrinsicHeight = intrinsicHeight;
    }
  }

  /**
   * Sets the intrinsic width of this page. This must be the width of the
   * unzoomed image.
   * 
   * @param intrinsicWidth
   *            the intrinsic width
   */
  public void setIntrinsicWidth(int intrinsicWidth) {
    // Negative values are ignored and keep the previous width; 0 is accepted and stops
    // requestThumbnail from asking.
    if (intrinsicWidth > -1) {
      this.intrinsicWidth = intrinsicWidth;
    }
  }

  public void setPageNumber(double page) {
    this.page = page;
  }

  public void setPageNumberPaint(Paint paint) {
    this.pageNumberPaint = paint;
  }

  public void setTilesPerPage(int horizontal, int vertical) {
    // Takes effect at the next getTiles call, changing tile size and thus which Tiles are
    // requested.
    this.tileCountHorizontal = horizontal;
    this.tileCountVertical = vertical;
  }

  /**
   * Sets the current zoom level of this page.
   * 
   * @param zoom
   *            the new zoom level
   */
  public void setZoomLevel(int zoom) {
    this.zoom = zoom;
  }

  public void showDogear() {
    if (dogearLayer == null) {
      // Creates the dogear on demand with its default size if setDogearRegion has not run yet.
      dogearLayer = createDogearDrawble();
    }
    dogearLayer.showDogear();
  }

  @Override
  public String toString() {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("page: ");
    strBuf.append(page);
    strBuf.append(" | ");

    strBuf.append("zoom: ");
    strBuf.append(zoom);
    strBuf.append(" | ");

    strBuf.append("tileCountHorizontal: ");
    strBuf.append(tileCountHorizontal);
    strBuf.append(" | ");

    strBuf.append("tileCountVertical: ");
    strBuf.append(tileCountVertical);
    strBuf.append(" | ");

    strBuf.append("instantZoom: ");
    strBuf.append(instantZoom);
    strBuf.append(" | ");

    strBuf.append("isInstantZoom: ");
    strBuf.append(isInstantZoom);
    strBuf.append(" | ");

    strBuf.append("showPageNumber: ");
    strBuf.append(" | ");
    return strBuf.toString();
  }

  @Override
  public void unscheduleDrawable(Drawable who, Runnable what) {
    viewParent.removeCallbacks(what);
  }

  public boolean wasDogearRegionTouched(int x, int y) {
    // Uses the dogear's bounds in view coordinates, which setBounds keeps aligned with the page as
    // it moves.
    return (dogearLayer != null ? dogearLayer.getBounds().contains(x, y) : false);
  }
}
