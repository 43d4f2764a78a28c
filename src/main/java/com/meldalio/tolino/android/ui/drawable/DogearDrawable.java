package com.meldalio.tolino.android.ui.drawable;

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
import com.meldalio.tolino.android.R;

/**
 * Dogear of a book's page as a drawable. The dogear can be shown and hidden again.
 */
public class DogearDrawable extends Drawable implements Drawable.Callback {
	/**
	 * Valid values for location. Any other value loads no bitmaps or animations.
	 */
	public static final int LOCATION_TOP_LEFT = 0;
	public static final int LOCATION_TOP_RIGHT = 1;
	
	private Bitmap dogearShown;
	private Bitmap dogearHidden;
	private int location;
	private Resources resources;
	
	private AnimationDrawable dogearAnimationCreate;
	private AnimationDrawable dogearAnimationRemove;
	private boolean isDogearShown = false;
	
	/**
	 * Both locations use the same image. Decoding errors, including Throwables such as
	 * out-of-memory errors, are logged and give null, and a null frame is simply not drawn.
	 */
	private static Bitmap loadDogearHiddenBitmap(Resources resources, int location) {
		int drawableId = 0;
		switch(location) {
		case LOCATION_TOP_LEFT:
			drawableId = R.drawable.dogear_animation_image_inactive;
			break;
		case LOCATION_TOP_RIGHT:
			drawableId = R.drawable.dogear_animation_image_inactive;
			break;
		}

		if(drawableId != 0) {
			try {
				return BitmapFactory.decodeResource(resources, drawableId);
			} catch(Throwable e) {
				Logger.e(e);
			}
		}
		return null;
	}
	
	private static AnimationDrawable loadDogearHideAnimation(Resources resources, int location) {
		int drawableId = 0;
		switch(location) {
		case LOCATION_TOP_LEFT:
			drawableId = R.anim.dogear_hide;
			break;
		case LOCATION_TOP_RIGHT:
			drawableId = R.anim.dogear_hide;
			break;
		}

		if(drawableId != 0) {
			return (AnimationDrawable) resources.getDrawable(drawableId);
		}
		return null;
	}
	
	private static AnimationDrawable loadDogearShowAnimation(Resources resources, int location) {
		int drawableId = 0;
		switch(location) {
		case LOCATION_TOP_LEFT:
			drawableId = R.anim.dogear_show;
			break;
		case LOCATION_TOP_RIGHT:
			drawableId = R.anim.dogear_show;
			break;
		}

		if(drawableId != 0) {
			try {
				return (AnimationDrawable) resources.getDrawable(drawableId);
			} catch(Throwable e) {
				Logger.e(e);
			}
		}
		return null;
	}
	
	private static Bitmap loadDogearShownBitmap(Resources resources, int location) {
		int drawableId = 0;
		switch(location) {
		case LOCATION_TOP_LEFT:
			drawableId = R.drawable.dogear_animation_image_active;
			break;
		case LOCATION_TOP_RIGHT:
			drawableId = R.drawable.dogear_animation_image_active;
			break;
		}

		if(drawableId != 0) {
			try {
				return BitmapFactory.decodeResource(resources, drawableId);
			} catch(Throwable e) {
				Logger.e(e);
			}
		}
		return null;
	}
	
	/**
	 * Creates a new dogear drawable with the given size and location.
	 * 
	 * @param resources application's resource object to load drawable resources
	 * @param width width of the drawable's bounds
	 * @param height height of the drawable's bounds
	 * @param location location of dogear on page, valid values are defined as LOCATION_* in this class
	 * @throws IllegalArgumentException if resources are not set
	 */
	public DogearDrawable(Resources resources, int width, int height, int location) throws IllegalArgumentException {
		// Resources are checked here because setLocation loads its images immediately.
		if(resources == null) {
			throw new IllegalArgumentException("Resources must not be null");
		}
		this.resources = resources;
		// Bounds are set before setLocation, because the top-right anchor is computed from
		// bounds.right.
		this.setBounds(0, 0, width, height);
		this.setLocation(location);
	}

	/**
	 * Creates a new dogear drawable with the given size. Dogear will be by default
	 * located on the top left.
	 * 
	 * @param resources application's resource object to load drawable resources
	 * @param width width of the drawable's bounds
	 * @param height height of the drawable's bounds
	 * @throws IllegalArgumentException if resources are not set
	 */
	public DogearDrawable(Resources resources, int width, int height) throws IllegalArgumentException {
		this(resources, width, height, LOCATION_TOP_LEFT);
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap dogearToDraw = getCurrentFrame();
		if(dogearToDraw != null) {
			Point anchor = getDogearAnchor(location, dogearToDraw);
			canvas.drawBitmap(dogearToDraw, anchor.x, anchor.y, null);
		}
	}

	/**
	 * Draws the dogear with the given zoom and the zoom center applied.
	 * 
	 * @param canvas canvas to draw on
	 * @param instantZoom zoom factor to scale the dogear with
	 * @param instantZoomCenter center point of the zoom
	 */
	public void draw(Canvas canvas, float instantZoom,
			PointF instantZoomCenter) {
		// The matrix translates to the anchor first and then scales around the zoom center, so the
		// dogear moves with the zoomed page. Example: anchor (10,0), zoom 2 and center (0,0) draw
		// it at (20,0) at twice its size.
		Bitmap dogearToDraw = getCurrentFrame();
		if(dogearToDraw != null) {
			Matrix m = new Matrix();
			Point anchor = getDogearAnchor(location, dogearToDraw);
			m.setTranslate(anchor.x, anchor.y);
			m.postScale(instantZoom, instantZoom, instantZoomCenter.x, instantZoomCenter.y);
			canvas.drawBitmap(dogearToDraw, m, null);
		}
	}

	/**
	 * Returns the current frame to be drawn on the canvas depending on the dogear state.
	 */
	private Bitmap getCurrentFrame() {
		Bitmap dogearToDraw;
		if(dogearAnimationCreate.isRunning()) {
			dogearToDraw = ((BitmapDrawable) dogearAnimationCreate.getCurrent()).getBitmap();
		} else if(dogearAnimationRemove.isRunning()) {
			dogearToDraw = ((BitmapDrawable) dogearAnimationRemove.getCurrent()).getBitmap();
		} else if(isDogearShown) {
			dogearToDraw = dogearShown;
		} else {
			dogearToDraw = dogearHidden;
		}
		return dogearToDraw;
	}
	
	/**
	 * Returns the upper left corner (anchor point) for the dogear given the current location
	 * indicator and the dogear to be drawn.
	 * 
	 * @param location location indicator for the dogear
	 * @param dogearToDraw dogear currently to draw on the canvas
	 */
	private Point getDogearAnchor(int location, Bitmap dogearToDraw) {
		Rect bounds = this.getBounds();
		Point anchor = null;
		switch(location) {
		case LOCATION_TOP_LEFT: {
			anchor = new Point(bounds.left, bounds.top);
			break;
		}
		case LOCATION_TOP_RIGHT: {
			// Right-aligned inside the bounds. Example: bounds.right 600 and a bitmap 80 wide give
			// x = 520.
			anchor = new Point(bounds.right - dogearToDraw.getWidth(), bounds.top);
			break;
		}
		}
		return anchor;
	}
	
	public int getLocation() {
		return location;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Stops both animations so the static hidden bitmap is drawn. No hide animation is started
	 * here.
	 */
	public void hideDogear() {
		isDogearShown = false;
		dogearAnimationCreate.stop();
		dogearAnimationRemove.stop();
		invalidateDrawable(this);
	}

	/**
	 * Frames of the animations are forwarded to this drawable's own callback so the host view
	 * redraws.
	 */
	@Override
	public void invalidateDrawable(Drawable who) {
		this.invalidateSelf();
	}

	public boolean isDogearShown() {
		return isDogearShown;
	}
	
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		this.scheduleSelf(what, when);
	}

	@Override
	public void setAlpha(int alpha) {
		// unsupported
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// unsupported
	}

	/**
	 * Change the location of the dogear. Possible values are defined as LOCATION_* in this class.
	 * 
	 * @param location location indicator of the dogear on this page
	 */
	public void setLocation(int location) {
		this.location = location;
		dogearShown = loadDogearShownBitmap(resources, location);
		dogearHidden = loadDogearHiddenBitmap(resources, location);
		
		dogearAnimationCreate = loadDogearShowAnimation(resources, location);
		if(dogearAnimationCreate != null) {
			dogearAnimationCreate.setCallback(this);
		}
		dogearAnimationRemove = loadDogearHideAnimation(resources, location);
		if(dogearAnimationRemove != null) {
			dogearAnimationRemove.setCallback(this);
		}
	}

	/**
	 * Stops both animations so the static shown bitmap is drawn. No show animation is started
	 * here.
	 */
	public void showDogear() {
		isDogearShown = true;
		dogearAnimationRemove.stop();
		dogearAnimationCreate.stop();
		invalidateDrawable(this);
	}
	
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		this.unscheduleSelf(what);
	}
}
