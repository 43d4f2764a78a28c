package de.meldalio.tolino.audio.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meldalio.commons.logger.Logger;

import de.meldalio.tolino.audio.lib.R;

/**
 * Class for managing the displayed state and position of the dogear bookmark.
 * 
 */
public class DogearDrawable extends Drawable implements Drawable.Callback {
	/**
	 * Location of the bookmark, top/left.
	 */
	public static final int LOCATION_TOP_LEFT = 0;
	/**
	 * Location of the bookmark top/right.
	 */
	public static final int LOCATION_TOP_RIGHT = 1;

	private AnimationDrawable dogearAnimationCreate;
	private AnimationDrawable dogearAnimationRemove;
	private Bitmap dogearHidden;
	private Bitmap dogearShown;
	private boolean isDogearShown = false;
	private int location;
	private Resources resources;

	/**
	 * Create a new instance of the DogearDrawable class.
	 * 
	 * @param resources
	 *            The {@link Resources} object used to load the bookmark images and animations.
	 * @param width
	 *            The width of the drawable's initial bounds.
	 * @param height
	 *            The height of the drawable's initial bounds.
	 * @throws IllegalArgumentException
	 *             The method will throw an IllegalArgumentException if the resources parameter is null.
	 */
	public DogearDrawable(Resources resources, int width, int height) throws IllegalArgumentException {
		this(resources, width, height, LOCATION_TOP_LEFT);
	}

	/**
	 * Create a new instance of the DogearDrawable class.
	 * 
	 * @param resources
	 *            The {@link Resources} object used to load the bookmark images and animations.
	 * @param width
	 *            The width of the drawable's initial bounds.
	 * @param height
	 *            The height of the drawable's initial bounds.
	 * @param location
	 *            The initial position of the bookmark on a page.
	 * @throws IllegalArgumentException
	 *             The method will throw an IllegalArgumentException if the resources parameter is null.
	 */
	public DogearDrawable(Resources resources, int width, int height, int location)
			throws IllegalArgumentException {
		if (resources == null) {
			throw new IllegalArgumentException("Resources must not be null");
		}
		// resources is assigned before setLocation, which loads every bitmap and animation through
		// this field; with the order swapped the loaders would get null.
		this.resources = resources;
		setBounds(0, 0, width, height);
		setLocation(location);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		Bitmap dogearToDraw = getCurrentFrame();
		if (dogearToDraw != null) {
			// A top-right anchor puts the bitmap's right edge on bounds.right. With right 100 and
			// a 40 px wide frame, it is drawn at x 60. The bitmap is drawn at its own size, not
			// stretched to the bounds.
			Point anchor = getDogearAnchor(location, dogearToDraw);
			canvas.drawBitmap(dogearToDraw, anchor.x, anchor.y, null);
		}
	}

	/**
	 * Draw bookmark including scaling during instaZoom.
	 * 
	 * @param canvas
	 *            The {@link Canvas} object on which the drawable is drawn.
	 * @param instantZoom
	 *            The current level of instantZoom.
	 * @param instantZoomCenter
	 *            The center of the current instantZoom process.
	 */
	public void draw(Canvas canvas, float instantZoom, PointF instantZoomCenter) {
		Bitmap dogearToDraw = getCurrentFrame();
		if (dogearToDraw != null) {
			Matrix m = new Matrix();
			Point anchor = getDogearAnchor(location, dogearToDraw);
			// Translate first, then scale around the zoom center, so the dogear is zoomed exactly
			// like the tiles in PageDrawable.drawTile. Anchor (10, 0) with zoom 2 around (0, 0)
			// puts it at (20, 0) at twice its size.
			m.setTranslate(anchor.x, anchor.y);
			m.postScale(instantZoom, instantZoom, instantZoomCenter.x, instantZoomCenter.y);
			canvas.drawBitmap(dogearToDraw, m, null);
		}
	}

	/**
	 * A running create animation wins over a running remove animation, and either wins over the
	 * static images. showDogear and hideDogear stop both before starting one, so normally at most
	 * one runs. Animation frames must be BitmapDrawables for the cast to hold. Returns null when
	 * the static bitmap could not be loaded.
	 */
	private Bitmap getCurrentFrame() {
		Bitmap dogearToDraw;
		if (dogearAnimationCreate.isRunning()) {
			dogearToDraw = ((BitmapDrawable) dogearAnimationCreate.getCurrent()).getBitmap();
		} else if (dogearAnimationRemove.isRunning()) {
			dogearToDraw = ((BitmapDrawable) dogearAnimationRemove.getCurrent()).getBitmap();
		} else if (isDogearShown) {
			dogearToDraw = dogearShown;
		} else {
			dogearToDraw = dogearHidden;
		}
		return dogearToDraw;
	}

	private Point getDogearAnchor(int location, Bitmap dogearToDraw) {
		Point anchor;

		Rect bounds = getBounds();
		if (location == LOCATION_TOP_LEFT) {
			anchor = new Point(bounds.left, bounds.top);
		} else if (location == LOCATION_TOP_RIGHT) {
			anchor = new Point(bounds.right - dogearToDraw.getWidth(), bounds.top);
		} else {
			anchor = null;
		}

		return anchor;
	}

	/**
	 * Return the current position used by this drawable.
	 * 
	 * @return A value indicating the position the bookmark is placed.
	 * @see #LOCATION_TOP_LEFT
	 * @see #LOCATION_TOP_RIGHT
	 */
	public int getLocation() {
		return location;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#getOpacity()
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Hide the bookmark.
	 * 
	 * <p>
	 * The bookmark will be removed as an overlay on top of the bounds set on the drawable.
	 * 
	 * @param animate
	 *            <code>true</code> will run an animation during the removal of the bookmark, <code>false</code> will
	 *            immediately remove the bookmark.
	 */
	public void hideDogear(boolean animate) {
		// The flag is set before any animation starts, so once the animation stops running
		// getCurrentFrame falls back to the matching static image. Both animations are stopped
		// because a create animation that is still running would otherwise take precedence over
		// the remove animation.
		isDogearShown = false;
		dogearAnimationCreate.stop();
		dogearAnimationRemove.stop();
		if (animate) {
			dogearAnimationRemove.start();
		} else {
			// Without an animation nothing else triggers a redraw, so invalidate directly.
			invalidateDrawable(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable.Callback#invalidateDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void invalidateDrawable(Drawable who) {
		// Both this drawable and its animations report here; the request is passed on to this
		// drawable's own callback.
		invalidateSelf();
	}

	/**
	 * Check if the bookmark is currently displayed as an overlay.
	 * 
	 * @return <code>true</code> if the bookmark is displayed.
	 */
	public boolean isDogearShown() {
		return isDogearShown;
	}

	/**
	 * Both locations use the same resource. An unknown location yields null, and so does a decode
	 * failure; errors such as OutOfMemoryError are caught too, logged and not thrown. draw then
	 * skips the missing image.
	 */
	private static Bitmap loadDogearHiddenBitmap(Resources resources, int location) {
		Bitmap dha = null;
		int drawableId = 0;
		if (location == LOCATION_TOP_LEFT) {
			drawableId = R.drawable.dogear_animation_image_inactive;
		} else if (location == LOCATION_TOP_RIGHT) {
			drawableId = R.drawable.dogear_animation_image_inactive;
		}

		if (drawableId != 0) {
			try {
				dha = BitmapFactory.decodeResource(resources, drawableId);
			} catch (Throwable t) {
				Logger.e(t);
			}
		}

		return dha;
	}

	private static AnimationDrawable loadDogearHideAnimation(Resources resources, int location) {
		int drawableId = 0;

		if (location == LOCATION_TOP_LEFT) {
			drawableId = R.anim.dogear_hide;
		} else if (location == LOCATION_TOP_RIGHT) {
			drawableId = R.anim.dogear_hide;
		}

		// Unlike the show animation, a failure here is not caught and reaches the caller of
		// setLocation.
		return drawableId != 0 ? (AnimationDrawable) resources.getDrawable(drawableId) : null;
	}

	private static AnimationDrawable loadDogearShowAnimation(Resources resources, int location) {
		int drawableId = 0;

		if (location == LOCATION_TOP_LEFT) {
			drawableId = R.anim.dogear_show;
		} else if (location == LOCATION_TOP_RIGHT) {
			drawableId = R.anim.dogear_show;
		}

		if (drawableId != 0) {
			try {
				return (AnimationDrawable) resources.getDrawable(drawableId);
			} catch (Throwable t) {
				Logger.e(t);
			}
		}

		return null;
	}

	private static Bitmap loadDogearShownBitmap(Resources resources, int location) {
		Bitmap dsa = null;

		int drawableId = 0;
		if (location == LOCATION_TOP_LEFT) {
			drawableId = R.drawable.dogear_animation_image_active;
		} else if (location == LOCATION_TOP_RIGHT) {
			drawableId = R.drawable.dogear_animation_image_active;
		}

		if (drawableId != 0) {
			try {
				dsa = BitmapFactory.decodeResource(resources, drawableId);
			} catch (Throwable t) {
				Logger.e(t);
			}
		}

		return dsa;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#scheduleDrawable(android.graphics.drawable.Drawable, java.lang.Runnable,
	 * long)
	 */
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		// Animation frame runnables are passed up to this drawable's callback so the host can time
		// them.
		scheduleSelf(what, when);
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
	 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Set the current position of the drawable.
	 * 
	 * @param location
	 *            The new position of the bookmark, one of {@link #LOCATION_TOP_LEFT} or {@link #LOCATION_TOP_RIGHT}.
	 * @see #LOCATION_TOP_LEFT
	 * @see #LOCATION_TOP_RIGHT
	 **/
	public void setLocation(int location) {
		// Every call reloads all four images and creates new animation instances, which are not
		// running. The new animations need this drawable as callback, or their frames are never
		// scheduled or redrawn.
		this.location = location;
		dogearShown = loadDogearShownBitmap(resources, location);
		dogearHidden = loadDogearHiddenBitmap(resources, location);

		dogearAnimationCreate = loadDogearShowAnimation(resources, location);
		if (dogearAnimationCreate != null) {
			dogearAnimationCreate.setCallback(this);
		}
		dogearAnimationRemove = loadDogearHideAnimation(resources, location);

		if (dogearAnimationRemove != null) {
			dogearAnimationRemove.setCallback(this);
		}
	}

	/**
	 * Show the bookmark.
	 * 
	 * <p>
	 * The bookmark will be added as an overlay on top of the bounds set on the drawable.
	 * 
	 * @param animate
	 *            <code>true</code> will run an animation while adding the bookmark, <code>false</code> will
	 *            immediately add the bookmark.
	 */
	public void showDogear(boolean animate) {
		isDogearShown = true;
		dogearAnimationRemove.stop();
		dogearAnimationCreate.stop();
		if (animate) {
			dogearAnimationCreate.start();
		} else {
			invalidateDrawable(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.graphics.drawable.Drawable#unscheduleDrawable(android.graphics.drawable.Drawable,
	 * java.lang.Runnable)
	 */
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}
}
