/*
 * A linear layout holding a single image view, positioned by scrolling the layout's content so
 * that the image's centre lands on a requested point. The image's source, size and padding come
 * from XML attributes. The image size measured on layout feeds moveTo, and each changed layout
 * re-applies the last stored position. The inner image's visibility and on-screen rectangle answer
 * hit tests against touch events and rectangles.
 */
package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.tolino.android.R;

public class MovableImageView extends LinearLayout {

	protected final static String LOG_TAG = MovableImageView.class.getSimpleName();

	private int currentXPosition;

	private int currentYPosition;

	private int imageHeight;

	private ImageView imageView;

	private int imageWidth;

	public MovableImageView(Context context) {
		super(context);
	}

	public MovableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor builds the inner image view and reads the XML attributes; the
		// context-only constructor does neither.
		init(attrs);
	}

	public int getCurrentXPosition() {
		return currentXPosition;
	}

	public int getCurrentYPosition() {
		return currentYPosition;
	}

	public Drawable getImageDrawable() {
		return imageView.getDrawable();
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public ViewGroup.LayoutParams getImageLayoutParameter() {
		return imageView.getLayoutParams();
	}

	public int getImagePaddingBottom() {
		return imageView.getPaddingBottom();
	}

	public int getImagePaddingLeft() {
		return imageView.getPaddingLeft();
	}

	public int getImagePaddingRight() {
		return imageView.getPaddingRight();
	}

	public int getImagePaddingTop() {
		return imageView.getPaddingTop();
	}

	public int getImageWidth() {
		return imageWidth;
	}

	private void getParameterFromXml(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MovableImageView);

		int imgResId = a.getResourceId(R.styleable.MovableImageView_moveable_image_src, -1);
		// A missing source attribute returns the -1 default, so no image is set.
		if (imgResId > -1) {
			this.setImageResource(imgResId);
		}

		int width = (int) a.getDimension(R.styleable.MovableImageView_moveable_image_width, -1);
		int height = (int) a.getDimension(R.styleable.MovableImageView_moveable_image_height, -1);
		// Absent size attributes default to -1 and fall back to WRAP_CONTENT; an explicit 0 is
		// kept as 0.
		if (width < 0) {
			width = LayoutParams.WRAP_CONTENT;
		}
		if (height < 0) {
			height = LayoutParams.WRAP_CONTENT;
		}

		LayoutParams imgLayoutParams = new LayoutParams(width, height);
		setImageLayoutParameter(imgLayoutParams);

		int imgPadding = (int) a.getDimension(R.styleable.MovableImageView_moveable_image_padding, -1);
		// A single padding value, when present, is applied to all four sides; the float dimension
		// is truncated to whole pixels.
		if (imgPadding > -1) {
			this.setImagePadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}

		a.recycle();
	}

	private void init(AttributeSet attrs) {
		initView();

		getParameterFromXml(attrs);
	}

	private void initView() {
		imageView = new ImageView(getContext());
		LayoutParams imgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		imageView.setLayoutParams(imgLayoutParams);

		this.addView(imageView);
	}

	public boolean intersects(Rect intersectRect) {
		boolean intersectFound = false;
		if (getVisibility() == View.VISIBLE) {
			Rect globalVisibleRect = new Rect();
			if (imageView.getGlobalVisibleRect(globalVisibleRect)) {
				// The given rectangle is compared with the image's global visible rectangle; an
				// invisible container, or an image with no visible area, never intersects.
				intersectFound = Rect.intersects(intersectRect, globalVisibleRect);
			}
		}

		return intersectFound;
	}

	public void moveTo(int xPosition, int yPosition, int xOffset, int yOffset) {
		currentXPosition = xPosition;
		currentYPosition = yPosition;

		// To set the image's center to a given point (x,y) it must be translated by (x-width/2, y-height/2) relative to its top left corner.
		int scrollToX = -(xPosition - (imageWidth / 2) - xOffset);
		// Example: position (100, 50), a 40x20 image and zero offsets give scrollTo(-80, -40).
		// This shifts the content right by 80 and down by 40, so the image spans 80..120 and
		// 40..60, centred on the point.
		int scrollToY = -(yPosition - (imageHeight / 2) - yOffset);
		
		scrollTo(scrollToX, scrollToY);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			// in WRAP_CONTENT the image view has got the drawable size and the new layout is set after the drawable is set to the image view.
			imageWidth = imageView.getWidth();
			imageHeight = imageView.getHeight();

			// get called on initialization mode
			moveTo(currentXPosition, currentYPosition, 0, 0);
		}
	}

	public void setImageBitmap(Bitmap bm) {
		imageView.setImageBitmap(bm);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void setImageLayoutParameter(LayoutParams layoutParameter) {
		imageView.setLayoutParams(layoutParameter);
	}

	public void setImagePadding(int left, int top, int right, int bottom) {
		imageView.setPadding(left, top, right, bottom);
	}

	public void setImageResource(int id) {
		imageView.setImageResource(id);
	}

	public void setIndicatorOnTouchListener(OnTouchListener l) {
		// The listener goes on the inner image, so touches on the rest of the layout do not reach
		// it.
		imageView.setOnTouchListener(l);
	}

	public boolean wasHit(MotionEvent ev) {
		boolean wasHit = false;
		if (getVisibility() == View.VISIBLE) {
			Rect concernedRect = new Rect();
			Point globalOffset = new Point();
			// getGlobalVisibleRect returns false if there is no parent, the parent is not attached to a window, the rect is empty
			// or the visibility is INVISIBLE or GONE.

			if (imageView.getGlobalVisibleRect(concernedRect, globalOffset)) {
				// The event coordinates are truncated to ints before the containment test.
				wasHit = concernedRect.contains((int) ev.getX(), (int) ev.getY());
			}
		}

		return wasHit;
	}
}
