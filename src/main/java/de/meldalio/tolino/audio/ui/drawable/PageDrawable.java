package de.meldalio.tolino.audio.ui.drawable;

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

/**
 * A page drawn in view coordinates: tiles on top of a thumbnail or page-number fallback, an
 * optional snapshot used during live zoom, and an optional dogear overlay. The bounds are the
 * page's position within the parent view.
 */
public class PageDrawable extends Drawable implements Drawable.Callback, de.meldalio.epub.dom.interfaces.PageDrawable {
	/**
	 * How many Bitmaps to create for a rendition among the horizontal line
	 */
	private int tileCountHorizontal = 1;
	/**
	 * How many Bitmaps to create for a rendition among the vertical line
	 */
	private int tileCountVertical = 1;

	/**
	 * The unzoomed screen height of the page content
	 */
	private int intrinsicHeight = 0;
	/**
	 * The unzoomed screen width of the page content
	 */
	private int intrinsicWidth = 0;

	/**
	 * The double representation of the page number this bitmap represents
	 */
	private double page;
	/**
	 * The parent view this drawable is drawn in
	 */
	private View viewParent;
	/**
	 * The tiles provider which is responsible for providing the bitmaps for the requested portion of the rendition.
	 */
	private BitmapTilesProvider tilesProvider;
	/**
	 * The thumbnail provider which is responsible for providing the bitmaps for the requested thumbnail portion of the
	 * rendition.
	 */
	private ThumbnailProvider thumbnailProvider;

	/**
	 * Layer representing the dogear overlay
	 */
	private DogearDrawable dogearLayer;
	/**
	 * The zoom level the page tiles are rendered for
	 */
	private int zoom;
	/**
	 * The level to which the current bitmap is live zoomed
	 */
	private float instantZoom;
	/**
	 * The central touch point the level is zoomed to
	 */
	private PointF instantZoomCenter;
	/**
	 * boolean representing if instantZoom is active
	 */
	private boolean isInstantZoom = false;
	/**
	 * The backgroundcolor used to clean the area before rendering anything on the canvas
	 */
	private final int backgroundColor;

	Paint pageNumberPaint;
	private int liveZoomImageWidth = 0;
	private int liveZoomImageHeight = 0;
	/**
	 * The bitmap to paint during live zooms
	 */
	private Bitmap liveZoomBitmap = null; // layer thats currently drawn
	/**
	 * the old rect which is drawn in live zooms
	 */
	private Rect liveZoomBounds = null;

	/**
	 * @param webviewContentView
	 *            The parent view the page is drawn in, must not be null
	 * @param bitmapTilesProvider
	 *            The provider of the tile bitmaps, must not be null
	 * @param thumbnailProvider
	 *            The provider of the page thumbnails, may be null
	 * @param backgroundColor
	 *            The color used to clear live zoom images
	 */
	public PageDrawable(View webviewContentView, BitmapTilesProvider bitmapTilesProvider,
			ThumbnailProvider thumbnailProvider, int backgroundColor) throws IllegalArgumentException {
		this.backgroundColor = backgroundColor;
		if (webviewContentView == null || bitmapTilesProvider == null) {
			throw new IllegalArgumentException("Parent view and tiles provider must not be null!");
		}
		viewParent = webviewContentView;
		tilesProvider = bitmapTilesProvider;
		this.thumbnailProvider = thumbnailProvider;
	}

	@Override
	public Point convertCoords(int inx, int iny) {
		// Maps view coordinates to page-local ones. With bounds.left 200 and top 50, the point
		// (250, 80) becomes (50, 30).
		Point convertedCoords = new Point(inx, iny);
		convertedCoords.x = inx - getBounds().left;
		convertedCoords.y = iny - getBounds().top;

		return convertedCoords;
	}

	private DogearDrawable createDogearDrawble() {
		// The initial 100 x 100 bounds start at the view origin, not at the page; setDogearRegion
		// replaces them relative to the page. The callback lets dogear animations invalidate and
		// schedule through this drawable and on to the parent view.
		DogearDrawable dd = new DogearDrawable(viewParent.getResources(), 100, 100);
		dd.setCallback(this);
		return dd;
	}

	/**
	 * create live zoom layers for all visible Bitmaps
	 */
	public void createLiveZoomImages() {
		// The snapshot covers the whole parent view at the size recorded by the last draw. Before
		// any draw that size is 0, createBitmap fails, and the failure is logged while the current
		// snapshot stays untouched. RGB_565 uses two bytes per pixel, so a 1080 x 1920 view needs
		// about 4 MB.
		Bitmap drawBitmap = null;
		try {
			drawBitmap = Bitmap.createBitmap(liveZoomImageWidth, liveZoomImageHeight,
					Bitmap.Config.RGB_565);
		} catch (Throwable t) {
			Logger.e(t);
		}

		if (drawBitmap != null && !drawBitmap.isRecycled()) {
			Canvas canvas = new Canvas(drawBitmap);

			canvas.drawColor(backgroundColor);

			if (!drawThumbnail(canvas)) {
				drawPageNumber(canvas);
			}

			// draw common live zoom layer
			if (liveZoomBitmap != null && !liveZoomBitmap.isRecycled()) {
				// The previous snapshot is stretched from the bounds it was taken at to the
				// current bounds, so the zoom already reached is kept while tiles load.
				canvas.drawBitmap(liveZoomBitmap, liveZoomBounds,
						getBounds(), null);
			}
			drawTiles(canvas);

			// The old snapshot is recycled only after it has been drawn into the new one.
			if (liveZoomBitmap != null) {
				liveZoomBitmap.recycle();
			}
			liveZoomBitmap = drawBitmap;
			// A copy, since getBounds returns the rect that setBounds changes in place.
			liveZoomBounds = new Rect(getBounds());
		}
	}

	/**
	 * The last zoom level and center are kept; the next draw ignores them.
	 */
	public void disableInstantZoom() {
		isInstantZoom = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {

		// Recorded here for createLiveZoomImages, which has no canvas of its own.
		liveZoomImageWidth = viewParent.getWidth();
		liveZoomImageHeight = viewParent.getHeight();

		// Draw live zooming stuff
		if (!isInstantZoom) {
			if (!drawThumbnail(canvas)) {
				drawPageNumber(canvas);
			}

			// draw live zoom layer
			if (liveZoomBitmap != null && !liveZoomBitmap.isRecycled()) {
				canvas.drawBitmap(liveZoomBitmap, liveZoomBounds,
						getBounds(), null);
			}
		}
		// Draw tiles on top
		drawTiles(canvas);
		// Drawn last so it overlays the tiles.
		if (dogearLayer != null) {
			drawDogear(canvas);
		}
	}

	/**
	 * Draw the dogear.
	 * 
	 * @param canvas
	 *            The canvas object to draw on.
	 */
	private void drawDogear(Canvas canvas) {
		if (isInstantZoom) {
			dogearLayer.draw(canvas, instantZoom, instantZoomCenter);
		} else {
			dogearLayer.draw(canvas);
		}
	}

	private void drawPageNumber(Canvas canvas) {
		if (pageNumberPaint == null) {
			pageNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		Rect bounds = getBounds();
		// Page numbers are shown 1-based and truncated, so page 4.5 is shown as 5. The center of
		// the bounds serves as text origin and baseline, according to the paint's alignment.
		canvas.drawText("" + (int) (getPageNumber() + 1),
				bounds.left + (bounds.width() / 2), bounds.top + (bounds.height() / 2),
				pageNumberPaint);

	}

	/**
	 * Returns true whenever a usable thumbnail exists, so the page number appears only without
	 * one. The thumbnail is stretched to the full bounds whatever its aspect ratio.
	 */
	private boolean drawThumbnail(Canvas canvas) {
		boolean success = false;
		if (thumbnailProvider != null) {
			Bitmap b = thumbnailProvider.get(page);
			if (b != null && !b.isRecycled()) {
				Rect bmRect = new Rect(0, 0, b.getWidth(), b.getHeight());
				if (!b.isRecycled()) {
					canvas.drawBitmap(b, bmRect, getBounds(), new Paint());
				}
				success = true;
			}
		}
		return success;
	}

	/**
	 * Draw the given tile bitmap into the tile's target rect on the canvas, or request the tile if no usable bitmap is
	 * available.
	 * 
	 * @param targetSourcPair
	 * @param currentTileBitmap
	 * @param canvas
	 */
	private void drawTile(Pair<RectF, Tile> targetSourcPair, Bitmap currentTileBitmap, Canvas canvas) {
		// The target rect is mapped in place; getTiles creates a new rect for every pair, so no
		// other pair shares it.
		if (currentTileBitmap != null && !currentTileBitmap.isRecycled()) {
			if (isInstantZoom) {
				Matrix m = new Matrix();
				m.postScale(instantZoom, instantZoom, instantZoomCenter.x, instantZoomCenter.y);
				m.mapRect(targetSourcPair.first);
			}

			Rect bmRect = new Rect(0, 0, currentTileBitmap.getWidth(), currentTileBitmap.getHeight());
			if (currentTileBitmap != null && !currentTileBitmap.isRecycled()) {
				canvas.drawBitmap(currentTileBitmap, bmRect, targetSourcPair.first, new Paint());
			}
		} else {
			// A missing or recycled bitmap leaves the area as drawn so far; the tile is requested
			// so a later draw can show it.
			tilesProvider.requestTile(BitmapTilesProvider.MAX_CURRENT_PRIORITY, Bitmap.class, targetSourcPair.second, false);
		}
	}

	/**
	 * Draw the tiles needed to display the requested page number at the requested zoom level on the given screen
	 * portion.
	 * 
	 * @param canvas
	 */
	private void drawTiles(Canvas canvas) {
		// The viewport is the whole parent view, starting at its origin.
		Vector<Pair<RectF, Tile>> tiles = getTiles(new Rect(0, 0, viewParent.getWidth(),
				viewParent.getHeight()));
		int numberOfTiles = tiles.size();
		if (numberOfTiles > 0) {
			// getTiles lists tiles from bottom-right to top-left, so the last entry is the
			// top-left visible tile. It is drawn and, if missing, requested before all others.
			Pair<RectF, Tile> targetSourcPair = tiles.get(numberOfTiles - 1);

			Bitmap currentTileBitmap = tilesProvider.getBitmapForTile(targetSourcPair.second);

			drawTile(targetSourcPair, currentTileBitmap, canvas);

			for (int i = 0; i < numberOfTiles - 1; i++) {
				Pair<RectF, Tile> tilePair = tiles.get(i);
				currentTileBitmap = tilesProvider.getBitmapForTile(tilePair.second);
				drawTile(tilePair, currentTileBitmap, canvas);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
	 */
	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
	 */
	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#getOpacity()
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public double getPageNumber() {
		return page;
	}

	/**
	 * gets a Vector of Bitmap rectangles that is filling a full page
	 * 
	 * @param viewPort
	 *            The current view port for which the tiles are requested
	 * @return The vector of rectangles that need to be drawn for the current viewport
	 */
	public Vector<Pair<RectF, Tile>> getTiles(Rect viewPort) {
		Vector<Pair<RectF, Tile>> tiles = new Vector<Pair<RectF, Tile>>();

		// the intrinsic bitmap size we do for this zoom level
		Rect bounds = getBounds();

		// Tile size follows the viewport and tile count follows the page. A 1080 px wide view with
		// two tiles across gives 540 px tiles, and a 2000 px wide page then needs ceil(2000 / 540)
		// = 4 columns.
		int tileSizeHorizontal = (int) Math.ceil(viewPort.width() / (float) tileCountHorizontal);
		int tileSizeVertical = (int) Math.ceil(viewPort.height() / (float) tileCountVertical);

		// number of tiles we divide the source bitmap for drawing it to the view port
		int tilesHorizontal = (int) Math.ceil(bounds.width() / (float) tileSizeHorizontal);
		int tilesVertical = (int) Math.ceil(bounds.height() / (float) tileSizeVertical);

		RectF tileRect = new RectF();
		// tileLeft and tileTop are relative to the page, while tileRect is in view coordinates.
		// Tiles at the right and bottom edge are clipped to the page: the fourth column above
		// starts at 1620 and is 380 px wide.
		for (int tileIndexVertical = tilesVertical - 1; tileIndexVertical > -1; tileIndexVertical--) {
			for (int tileIndexHorizontal = tilesHorizontal - 1; tileIndexHorizontal > -1; tileIndexHorizontal--) {
				int tileLeft = tileIndexHorizontal * tileSizeHorizontal;
				int tileTop = tileIndexVertical * tileSizeVertical;

				tileRect.left = bounds.left + tileLeft;
				tileRect.top = bounds.top + tileTop;
				tileRect.right = Math.min(bounds.right, tileRect.left + tileSizeHorizontal);
				tileRect.bottom = Math.min(bounds.bottom, tileRect.top + tileSizeVertical);

				// Only tiles intersecting the view are kept, so off-screen tiles are neither drawn
				// nor requested.
				if (tileRect.intersects(0, 0, viewPort.width(), viewPort.height())) {
					// tileRect is reused by every iteration, so each pair gets its own copy.
					tiles.add(new Pair<RectF, Tile>(new RectF(tileRect), new Tile(page, zoom, 0, 0, tileLeft, tileTop,
							(int) tileRect.width(), (int) tileRect.height(), true)));
				}
			}
		}
		return tiles;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void hideDogear(boolean animate) {
		if (dogearLayer != null) {
			dogearLayer.hideDogear(animate);
		}
	}

	/**
	 * Indicates if the drawable is inside the bounds of the canvas
	 * 
	 * @param canvas
	 *            The canvas to check against
	 * @return <code>true</code> in case the drawable intersects with the canvas bounds, <code>false</code> in case not
	 */
	public boolean intersects(Canvas canvas) {
		return getBounds().intersects(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable.Callback#invalidateDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void invalidateDrawable(Drawable who) {
		// Only the page's area of the view is redrawn; the dogear lies inside it as long as
		// setDogearRegion placed it within the page.
		viewParent.invalidate(getBounds());
	}

	/**
	 * Check if the bookmark is currently displayed on the rendition.
	 * 
	 * @return <code>true</code> if the displayed, <code>false</code> otherwise.
	 */
	public boolean isDogearShown() {
		return dogearLayer != null ? dogearLayer.isDogearShown() : false;
	}

	public final boolean isInside(int x, int y) {
		return getBounds().contains(x, y);
	}

	/**
	 * recycle live zoom layers ( when going out of a pinch event )
	 */
	public void recycleLiveZoomImages() {
		if (liveZoomBitmap != null) {
			liveZoomBitmap.recycle();
			liveZoomBitmap = null;
		}
	}

	/**
	 * Request a quarter-size thumbnail of the page if none is available yet.
	 */
	public void requestThumbnail() {
		if (thumbnailProvider != null) {
			Bitmap b = thumbnailProvider.get(page);
			// Requested only once the intrinsic size is known, at a quarter of it: 1200 x 1600
			// gives a 300 x 400 thumbnail.
			if ((b == null || b.isRecycled()) && intrinsicWidth != 0 && intrinsicHeight != 0) {
				final double sclZoom4thumb = 0.25;
				int width = (int) (intrinsicWidth * sclZoom4thumb);
				int height = (int) (intrinsicHeight * sclZoom4thumb);
				Tile thumb = new Tile(page, 250, 0, 0, 0, 0, width, height, true);
				thumbnailProvider.requestByTile(thumb);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#scheduleDrawable(android.graphics.drawable.Drawable, java.lang.Runnable,
	 * long)
	 */
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		// Drawable callbacks pass an absolute uptime, while postDelayed takes a relative delay: a
		// when of 1500 at uptime 1000 posts with 500 ms. A time already passed gives a negative
		// delay, which Handler treats as zero.
		viewParent.postDelayed(what, when - SystemClock.uptimeMillis());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#setAlpha(int)
	 */
	@Override
	public void setAlpha(int alpha) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#setBounds(android.graphics.Rect)
	 */
	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#setBounds(int, int, int, int)
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// getBounds returns the rect that super.setBounds updates in place, so the offsets must be
		// taken before that call. The dogear's bounds move in place by the same offset and keep
		// their size. Right and bottom follow the left and top offset, so a change of page size
		// alone does not move the dogear. Drawable.setBounds(Rect) also routes through this
		// method.
		Rect oldBound = getBounds();
		if (dogearLayer != null) {
			Rect dogearLayerBounds = dogearLayer.getBounds();

			dogearLayerBounds.left = dogearLayerBounds.left + (left - oldBound.left);
			dogearLayerBounds.top = dogearLayerBounds.top + (top - oldBound.top);
			dogearLayerBounds.right = dogearLayerBounds.right + (left - oldBound.left);
			dogearLayerBounds.bottom = dogearLayerBounds.bottom + (top - oldBound.top);
		}
		super.setBounds(left, top, right, bottom);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	/**
	 * Set the position and size of the bookmark on the rendition.
	 * 
	 * @param location
	 *            The location, one of the values {@link DogearDrawable#LOCATION_TOP_LEFT} or
	 *            {@link DogearDrawable#LOCATION_TOP_RIGHT}
	 * @param width
	 *            The with of the bookmark.
	 * @param height
	 *            The height of the bookmark.
	 */
	public void setDogearRegion(int location, int width, int height) {
		if (dogearLayer == null) {
			dogearLayer = createDogearDrawble();
		}

		// setLocation reloads the dogear's images and animations. The bounds come from the page's
		// current bounds in view coordinates, and later page moves are tracked by setBounds.
		// Top-right with page right 1080 and width 100 covers x 980 to 1080. For any other
		// location the bounds stay unchanged.
		dogearLayer.setLocation(location);
		if (location == DogearDrawable.LOCATION_TOP_LEFT) {
			dogearLayer
					.setBounds(getBounds().left, getBounds().top, getBounds().left + width, getBounds().top + height);
		} else if (location == DogearDrawable.LOCATION_TOP_RIGHT) {
			dogearLayer.setBounds(getBounds().right - width, getBounds().top, getBounds().right,
					getBounds().top + height);
		}
	}

	/**
	 * Sets the level to which the the bitmap is live zoomed. Live zoom will not change the bitmap that is actually
	 * displayed but only changes the bounds it is drawn with
	 * 
	 * @param zoom
	 *            The level the old bitmap is faded in to
	 * @param zoomCenter
	 *            The center of the zoom that determines the centered of the zoomed up bitmap
	 */
	public void setInstantZoomLevel(float zoom, PointF zoomCenter) {
		// Stays on until disableInstantZoom; the center point is stored as given, not copied.
		this.isInstantZoom = true;
		this.instantZoom = zoom;
		instantZoomCenter = zoomCenter;
	}

	/**
	 * The intrinsic height is set to a value > 0 once the original size of the content is known. On intrinsic sized
	 * drawables this is used to specify how big the content is when it gets rendered unscaled but for the basic
	 * PageDrawable it is not relevant.
	 * 
	 * @param height
	 *            The height of the content layer to use
	 * 
	 * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
	 * 
	 */
	public void setIntrinsicHeight(int height) {
		// Negative values are ignored; 0 is accepted.
		if (height > -1) {
			intrinsicHeight = height;
		}
	}

	/**
	 * The intrinsic width is set to a value > 0 once the original size of the content is known. On intrinsic sized
	 * drawables this is used to specify how big the content is when it gets rendered unscaled but for the basic
	 * PageDrawable it is not relevant.
	 * 
	 * @param width
	 *            The width of the content layer to use
	 * 
	 * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
	 */
	public void setIntrinsicWidth(int width) {
		if (width > -1) {
			intrinsicWidth = width;
		}
	}

	/**
	 * Setter for the page number represented by this Bitmap
	 * 
	 * @param page
	 *            The new page number
	 */
	public void setPageNumber(double page) {
		this.page = page;
	}

	/**
	 * Define the paint used to draw the page number to the canvas while no thumbnail is available
	 * 
	 * @param pageNumberPaint
	 *            The new paint for drawing the page number
	 */
	public void setPageNumberPaint(Paint pageNumberPaint) {
		this.pageNumberPaint = pageNumberPaint;
	}

	/**
	 * Specifies how often the page should be divided horizontally and vertically into tiles for rendering on the
	 * device.
	 * 
	 * @param horizontal
	 *            How times to divide the page horizontally
	 * @param vertical
	 *            How times to divide the page vertically
	 */
	public void setTilesPerPage(int horizontal, int vertical) {
		tileCountHorizontal = horizontal;
		tileCountVertical = vertical;
	}

	/**
	 * Sets the zoom level for the bitmap. The zoom level is only used when de getTiles call is done to determine what
	 * bitmaps to return
	 * 
	 * @param zoom
	 *            The zoom level the page is in
	 */
	public void setZoomLevel(int zoom) {
		this.zoom = zoom;
	}

	/**
	 * Show the bookmark on the rendition.
	 * 
	 * @param animate
	 *            <code>true</code> animation should be run to add the bookmark, <code>false</code> otherwise.
	 */
	public void showDogear(boolean animate) {
		// Created on first use. Without an earlier setDogearRegion it keeps its initial bounds at
		// the view origin.
		if (dogearLayer == null) {
			dogearLayer = createDogearDrawble();
		}

		dogearLayer.showDogear(animate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#unscheduleDrawable(android.graphics.drawable.Drawable,
	 * java.lang.Runnable)
	 */
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		// runnables are scheduled with postDelayed, so they are removed the same way
		viewParent.removeCallbacks(what);
	}

	/**
	 * Check if one of the bookmarks is touched by the current touch event.
	 * 
	 * @param x
	 *            X-position of the current touch.
	 * @param y
	 *            Y-position of the current touch.
	 * @return <code>true</code> if a bookmark is touches, <code>false</code> otherwise.
	 */
	public boolean wasDogearRegionTouched(int x, int y) {
		// Tests view coordinates against the dogear's unscaled bounds, whether it is shown or
		// hidden; the instant-zoom scaling used for drawing is not applied here.
		return dogearLayer != null ? dogearLayer.getBounds().contains(x, y) : false;
	}
}
