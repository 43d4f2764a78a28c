/*
 * Draws a horizontal strip of cover bitmaps from a BitmapAdapter, with the cover at pos centered
 * and shifted by distTouchX, and lets the user drag or fling to another. Bitmaps are cached in a
 * SparseArray, filled by a background preload and by on-demand loads on a shared static executor;
 * nothing is drawn until the preload finishes. Each onDraw lays covers edge to edge from the
 * center, paints the one nearest the center last and records it as focused. Releasing or flinging
 * animates distTouchX toward that cover, then commits it as pos and notifies listeners.
 */
package com.meldalio.tolino.android.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CoverFlow extends View implements GestureDetector.OnGestureListener {
	public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public interface BitmapAdapter {
		public int getCount();

		public Bitmap getBitmap(int position);

		void onDraw(Canvas canvas, int itemPosition, Rect coverRect, int alpha);
	}

	private BitmapAdapter adapter;

	/**
	 * Index of the centered cover; -1 until setAdapter sets it to 0, and onDraw draws nothing
	 * while it is negative.
	 */
	private int pos = -1;

	/**
	 * As an ARGB int, -1 is 0xFFFFFFFF, opaque white, used as the backdrop behind each cover.
	 */
	public static final int COLOR_WHITE = -1;
	/**
	 * Static, so every CoverFlow shares one pool: one core thread, up to four, idle extra threads
	 * end after 20 seconds. With a bounded queue of 5000, extra threads start only once the queue
	 * is full.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			1, 4, 20, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5000));
	private boolean allBitmapsLoaded = false;
	private boolean inited;
	private Paint paint;
	private Drawable shadowDrawable;
	private Rect shadowPadding;
	private SparseArray<Bitmap> bitmaps;
	private GestureDetector gestureScanner;
	private int yOffset;
	private boolean moving;
	private boolean animating;

	public final static double ANIMATION_DURATION_DISTANCE_MULTIPLIER = 1.5D;
	public static final int MIN_MOVEMENT_FOR_ANIMATION_PX = 10;
	/**
	 * Alpha range for covers: 255 at the exact center, fading by one per pixel of distance and
	 * floored at 60.
	 */
	public static final int ALPHA_MIN = 60, ALPHA_NO = 255;

	private ObjectAnimator objectAnimator;
	private float firstX;
	private Drawable shadowOuterDrawable;
	private Rect shadowOuterPadding;

	private static ThreadPoolExecutor getExecutor() {
		return executor;
	}

	/**
	 * horizontal offset of the covers caused by dragging or animation
	 */
	private float distTouchX;

	/**
	 * current position of the cover that is drawn in the center of the screen
	 */
	private int focusedDrawnPosition;

	/**
	 * Signed pixels from the focused cover's drawn center to the view center; adding it to
	 * distTouchX gives the offset that centers that cover.
	 */
	private float distanceToFocusedItem;

	/**
	 * the height of the central cover in pixels.
	 */
	private int centralCoverHeightInPx;

	private UserInteractionListener interactionListener;

	/**
	 * Bounds of the last drawn (nearest) cover; taps and long presses count only inside it.
	 */
	private Rect centerElementBounds = new Rect();

	private OnItemLongPressedListener longPressedListener;

	private OnItemClickedListener clickedListener;

	public interface OnItemLongPressedListener {
		public void onItemLongPressed(int position);
	}

	public interface OnItemClickedListener {
		public void onItemClicked(int position);
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(int position);
	}

	public interface UserInteractionListener {
		public void onTemporarlyFocusedPositionChanged(int position);

		public void onStartUserInteraction();

		public void onEndUserInteraction();
	}

	private OnItemSelectedListener selectedListener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Covers are drawn from the top padding down and fill the height between the paddings.
		this.yOffset = getPaddingTop();
		this.centralCoverHeightInPx = h - getPaddingBottom() - getPaddingTop();
	}

	public void setAdapter(BitmapAdapter adapter) {
		this.adapter = adapter;
		this.pos = 0;
		// Resets the cache and starts a new preload, so the new adapter's covers appear only after
		// all are loaded.
		reinit();
	}

	public void setPosition(int p) {
		this.pos = p;
		invalidate();
	}

	public void reinit() {
		this.allBitmapsLoaded = false;
		// Needs a non-null adapter; the old cache is dropped and allBitmapsLoaded stays false
		// until the preload's onPostExecute.
		this.bitmaps = new SparseArray<Bitmap>(adapter.getCount());

		preloadAllBitmaps();
	}

	/**
	 * Returns true only when nothing was loaded, because there is no adapter or position is out of
	 * range.
	 */
	private boolean loadBitmapSync(int position) {
		boolean wasAlreadyLoaded = false;
		if (adapter != null && position >= 0 && position < adapter.getCount()) {

			// Loaded outside the lock so a slow adapter does not block the UI thread reading the
			// cache.
			Bitmap b = adapter.getBitmap(position);

			// Background loaders write the cache while getBitmapForPosition reads it on the UI
			// thread, so both sides lock on this view.
			synchronized (this) {
				bitmaps.put(position, b);
			}
		} else {
			wasAlreadyLoaded = true;
		}

		return wasAlreadyLoaded;
	}

	private void init() {
		gestureScanner = new GestureDetector(getContext(), this);
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		shadowDrawable = getResources().getDrawable(
				R.drawable.shadow_last_recent_left_right);
		shadowPadding = new Rect();
		shadowDrawable.getPadding(shadowPadding);

		shadowOuterDrawable = getResources().getDrawable(
				R.drawable.shadow_last_recent_top_bottom);
		shadowOuterPadding = new Rect();
		shadowOuterDrawable.getPadding(shadowOuterPadding);
		this.inited = true;
	}

	private void preloadAllBitmaps() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// Loads every position in order on the AsyncTask background thread; onDraw stays
				// blank until onPostExecute flags completion and redraws.
				for (int i = 0; i < adapter.getCount(); i++) {
					loadBitmapSync(i);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				allBitmapsLoaded = true;
				invalidate();
			}

		};

		task.execute();
	}

	/**
	 * Scales the bitmap so its height equals centralCoverHeightInPx and keeps its aspect ratio;
	 * for example a 300x400 bitmap with a 600 px central height gives factor 1.5 and size 450x600.
	 * The compound assignments truncate to int. Callers in onDraw only pass positions whose bitmap
	 * was just found cached.
	 */
	public int[] calculateSize(int position) {
		Bitmap originalBitmap = getBitmapForPosition(position);
		int[] res = new int[2];
		int w = originalBitmap.getWidth();
		int h = originalBitmap.getHeight();
		double sy = (double) (centralCoverHeightInPx) / h;
		double sx = sy;
		w *= sx;
		h *= sy;
		res[0] = w;
		res[1] = h;
		return res;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@SuppressLint({ "NewApi", "DrawAllocation" })
	@Override
	protected void onDraw(final Canvas canvas) {

		// Nothing is drawn before an adapter, a valid position, init and the full preload are all
		// in place, or when the adapter is empty.
		if (adapter == null || pos < 0 || !allBitmapsLoaded || !inited
				|| adapter.getCount() == 0) {
			return;
		}

		List<CoverFlow.DrawOp> drawOps = new ArrayList<CoverFlow.DrawOp>();

		Bitmap b = getBitmapForPosition(pos);

		if (b == null) {
			return;
		}
		// Center x of the focused cover follows the drag or animation offset.
		int cx = getWidth() / 2;
		cx += distTouchX;
		int[] wh = calculateSize(pos);
		int cw = wh[0];
		int ch = wh[1];

		// Since cy is half the cover height, drawCover puts the cover top at 0 before adding
		// yOffset.
		int cy = ch / 2;

		drawCover(drawOps, canvas, cx, cy, cw, ch, b, pos);
		for (int i = pos + 1; i < adapter.getCount(); i++) {
			b = getBitmapForPosition(i);

			if (b == null) {
				return;
			}
			// Neighbors sit edge to edge: advance by half the previous width plus half the new
			// one. With view width 1000, a 400 px cover at 500 and a 300 px neighbor, the neighbor
			// centers at 850 and ends at 1000, so the loop continues.
			cx += cw / 2;
			wh = calculateSize(i);
			cw = wh[0];
			ch = wh[1];
			cx += cw / 2;

			drawCover(drawOps, canvas, cx, cy, cw, ch, b, i);
			// Stops once a cover's right edge passes the view's right edge; later covers would be
			// off screen.
			if (cx + cw / 2 > getWidth()) {
				break;
			}
		}
		// Starts again from the focused cover to lay out the earlier items leftward, mirroring the
		// loop above.
		cx = (int) (getWidth() / 2 + distTouchX);
		cw = calculateSize(pos)[0];
		for (int i = pos - 1; i >= 0; i--) {
			b = getBitmapForPosition(i);
			if (b == null) {
				return;
			}
			cx -= cw / 2;
			wh = calculateSize(i);
			cw = wh[0];
			ch = wh[1];
			cx -= cw / 2;

			drawCover(drawOps, canvas, cx, cy, cw, ch, b, i);
			if (cx - cw / 2 < 0) {
				break;
			}
		}

		// Ops sort by descending distance from the center, so the nearest cover paints last and
		// overlaps its neighbors.
		Collections.sort(drawOps);
		for (CoverFlow.DrawOp op : drawOps) {
			op.run();
		}

		// draw shadow laying on all other shadow...
		Rect outerRect = null;
		// The outer shadow is fitted around the union of every queued cover rectangle, enlarged by
		// the drawable's own padding.
		for (CoverFlow.DrawOp op : drawOps) {
			if (outerRect == null) {
				outerRect = new Rect(op.getCoverRect());

			} else {
				outerRect.union(op.getCoverRect());
			}
		}

		if (outerRect != null) {

			outerRect.left -= shadowOuterPadding.left;
			outerRect.right += shadowOuterPadding.right;
			outerRect.top -= shadowOuterPadding.top;
			outerRect.bottom += shadowOuterPadding.bottom;

			shadowOuterDrawable.setBounds(outerRect);
			shadowOuterDrawable.draw(canvas);
		}
		boolean fireListener = false;
		if (!drawOps.isEmpty()) {
			// After sorting, the last op is the cover nearest the center; it becomes the focused
			// item and the tap target.
			CoverFlow.DrawOp lastOp = drawOps.get(drawOps.size() - 1);

			if (focusedDrawnPosition != lastOp.elementPosition) {
				fireListener = true;
			}
			focusedDrawnPosition = lastOp.elementPosition;
			distanceToFocusedItem = lastOp.distanceToCenter;

			centerElementBounds.left = lastOp.rect.left;
			centerElementBounds.top = lastOp.rect.top;
			centerElementBounds.right = lastOp.rect.right;
			centerElementBounds.bottom = lastOp.rect.bottom;
		}

		// Listeners hear about a new focused position while dragging, before it is committed as
		// pos.
		if (fireListener && interactionListener!=null) {
			interactionListener.onTemporarlyFocusedPositionChanged(focusedDrawnPosition);
		}
	}

	/**
	 * A deferred cover paint plus the data onDraw needs to order ops and pick the focused cover.
	 */
	private class DrawOp implements Comparable<DrawOp> {
		private final Runnable runnable;
		private final int distance;
		public int elementPosition;
		public float distanceToCenter;

		Rect rect;

		public DrawOp(Runnable runnable, int distance, int elementPosition,
				int distanceToCenter, Rect bounds) {
			this.runnable = runnable;
			this.distance = distance;
			this.distanceToCenter = distanceToCenter;
			this.elementPosition = elementPosition;
			rect = bounds;
		}

		public void run() {
			runnable.run();
		}

		@Override
		public int compareTo(CoverFlow.DrawOp drawOp) {
			// Reversed comparison: larger distances sort first, so ascending sort yields farthest
			// to nearest.
			return drawOp.distance - distance;
		}

		public Rect getCoverRect() {
			return rect;
		}
	}

	private void drawCover(List<CoverFlow.DrawOp> drawOps, final Canvas canvas,
			int coverXCenter, int coverYCenter, int coverWidth,
			int coverHeight, final Bitmap bitmap, final int position) {
		if (bitmap == null) {
			return;

		}

		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		int x = coverXCenter - coverWidth / 2;
		int y = coverYCenter - coverHeight / 2;

		final Rect dst;

		int distance = getWidth() / 2 - coverXCenter;

		// Pulls side covers slightly toward the center. With view width 1000 and a cover centered
		// at 150, distance is 350, cos of about 0.22 is about 0.976, so the offset is about 8 px
		// rightward; it is clamped to the bitmap width either way.
		double cos = Math.cos((Math.PI / 2) / getWidth() * (distance / 2.5));

		double xPositionVisualEffectOffset = (1 - cos) * distance;

		// limit the offset to the width of the bitmap
		if (xPositionVisualEffectOffset < -bw) {
			xPositionVisualEffectOffset = -bw;
		} else if (xPositionVisualEffectOffset > bw) {
			xPositionVisualEffectOffset = bw;
		}
		x = (int) (x + xPositionVisualEffectOffset);

		dst = new Rect(x, y, x + coverWidth, y + coverHeight);

		int dist = Math.abs(getWidth() / 2 - coverXCenter);

		// Fades by one alpha step per pixel from the center; a cover 100 px away gets 155.
		int alpha = ALPHA_NO - dist;
		if (alpha < ALPHA_MIN) {

			alpha = ALPHA_MIN;

		}
		paint.setAlpha(alpha);

		final Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = bw;
		rect.bottom = bh;

		final int alphaToDraw = alpha;
		final int distanceToCenter;

		// calculate how far the cover is away from the center; the cover
		// nearest to the center is used as "selected"

		dst.top += yOffset;
		dst.bottom += yOffset;

		// Uses the shifted drawn position, so focus picks the cover that looks nearest the center.
		distanceToCenter = (int) (getWidth() / 2 - (coverXCenter + xPositionVisualEffectOffset));

		// create a draw operation which draws the cover
		CoverFlow.DrawOp op = new CoverFlow.DrawOp(new Runnable() {
			@Override
			public void run() {

				paint.setColorFilter(null);
				paint.setAlpha(255);
				paint.setColor(COLOR_WHITE);
				paint.setStyle(Paint.Style.FILL);

				// An opaque white rectangle goes under each cover so the faded bitmap blends
				// against white.
				canvas.drawRect(dst, paint);

				final android.graphics.ColorMatrix mat = new android.graphics.ColorMatrix();

				// Maps alpha 60 to 255 onto saturation 0 to 1, so side covers turn grey; alpha 155
				// gives about 0.49.
				float saturation = ((float) alphaToDraw - ALPHA_MIN)
						/ (ALPHA_NO - ALPHA_MIN);

				mat.reset();

				mat.setSaturation(saturation);
				float[] data = mat.getArray();
				// In the 4x5 color matrix the fourth row yields output alpha; zeroing its factors
				// and setting its offset makes every pixel's alpha exactly alphaToDraw.
				data[15] = 0;
				data[16] = 0;
				data[17] = 0;
				data[18] = 0;
				data[19] = alphaToDraw;

				mat.set(data);
				paint.setColorFilter(new ColorMatrixColorFilter(mat));

				canvas.drawBitmap(bitmap, rect, dst, paint);

				paint.setStyle(Paint.Style.STROKE);
				paint.setColorFilter(null);
				paint.setStrokeWidth(1);
				final Rect dstShadow = new Rect(dst);

				dstShadow.left -= shadowPadding.left;
				dstShadow.right += shadowPadding.right;
				dstShadow.top -= shadowPadding.top;
				dstShadow.bottom += shadowPadding.bottom;

				shadowDrawable.setBounds(dstShadow);
				shadowDrawable.draw(canvas);

				// Lets the adapter draw overlays on the cover with the same bounds and fade.
				adapter.onDraw(canvas, position, dst, alphaToDraw);

			}

		}, Math.abs(distanceToCenter), position, distanceToCenter, new Rect(dst));

		if (dst.right > 0 || dst.left < getWidth()) {
			drawOps.add(op);
		}
	}

	private Bitmap getBitmapForPosition(final int pos) {
		Bitmap bitmap;
		Bitmap cached;
		synchronized (this) {
			cached = bitmaps.get(pos);
		}
		// Each miss, or recycled bitmap, queues a background load and returns null; the load's
		// onPostExecute redraws so the cover appears later.
		if (cached == null || cached.isRecycled()) {
			Logger.i("bitmap not yet loaded");
			new AsyncLoadBitmap()
					.executeOnExecutor(getExecutor(), pos);
			bitmap = null;
		} else {
			bitmap = cached;
		}
		return bitmap;
	}

	private class AsyncLoadBitmap extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int pos = params[0];
			if (loadBitmapSync(pos)) {
				// no adapter or position out of range
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// The gesture detector sees every event first, so fling, tap and long press fire before
		// the drag handling below.
		gestureScanner.onTouchEvent(event);
		if (!isClickable() || animating) {
			result = super.onTouchEvent(event);
		} else {
			// A press starts a drag from the press x; later moves set distTouchX to the finger's
			// offset from it.
			if (event.getAction() == MotionEvent.ACTION_DOWN && !moving) {
				moving = true;
				firstX = event.getX();
				distTouchX = 0;
				if (interactionListener != null) {
					interactionListener.onStartUserInteraction();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && moving) {
				// On release, animates the strip so the currently focused cover lands in the
				// center.
				final float targetDistTouchX = distTouchX + distanceToFocusedItem;
				animateToXOffset(targetDistTouchX, false);

			} else if (event.getAction() == MotionEvent.ACTION_MOVE && moving) {
				distTouchX = event.getX() - firstX;

			}
			invalidate();
		}
		return result;
	}

	private void animateToXOffset(final float targetDistTouchX,
			final boolean animateToFocusedItemAfterAnimation) {

		// end() jumps the running animation to its final value and runs its end listener before
		// the new one starts.
		if (objectAnimator != null && objectAnimator.isRunning()) {
			objectAnimator.end();
		}
		// Movements under 10 px skip animation: the focused cover is committed as pos at once and
		// the drag state cleared.
		if (Math.abs(targetDistTouchX - distTouchX) < MIN_MOVEMENT_FOR_ANIMATION_PX) {
			boolean changed = focusedDrawnPosition != -1 && focusedDrawnPosition != pos;
			pos = focusedDrawnPosition;
			if (changed && selectedListener != null) {
				selectedListener.onItemSelected(pos);
			}
			distTouchX = 0;

			moving = false;
			animating = false;
			if (interactionListener != null) {
				interactionListener.onEndUserInteraction();
			}
		} else {
			animating = true;

			// Animates through setDistTouchX, which redraws on every frame; duration is 1.5 ms per
			// pixel, so 200 px takes 300 ms.
			objectAnimator = ObjectAnimator.ofFloat(this, "distTouchX",
					distTouchX, targetDistTouchX);
			objectAnimator
					.setDuration((long) (Math.abs(distTouchX - targetDistTouchX) * ANIMATION_DURATION_DISTANCE_MULTIPLIER));
			objectAnimator.setInterpolator(new DecelerateInterpolator());
			Animator.AnimatorListener listener = new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// After a fling, the focused cover is rarely exactly centered, so a second
					// short animation snaps it; it is posted to run after this callback returns.
					if (animateToFocusedItemAfterAnimation) {
						final float targetDistTouchX = distTouchX
								+ distanceToFocusedItem;
						CoverFlow.this.post(new Runnable() {
							@Override
							public void run() {
								animateToXOffset(targetDistTouchX, false);
							}
						});
					} else {

						if (focusedDrawnPosition != -1
								&& focusedDrawnPosition != pos) {
							pos = focusedDrawnPosition;
							if (selectedListener != null) {
								selectedListener.onItemSelected(pos);
							}

						}
						// Once pos is the centered cover, the offset is reset to zero without a
						// visible jump.
						distTouchX = 0;

						moving = false;
						animating = false;

						if (interactionListener != null) {
							interactionListener.onEndUserInteraction();
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			};
			objectAnimator.addListener(listener);
			if (Math.abs(distTouchX - targetDistTouchX) < MIN_MOVEMENT_FOR_ANIMATION_PX) {
				listener.onAnimationEnd(null);
			} else {
				objectAnimator.start();
			}

		}
	}

	public void setDistTouchX(float distTouchX) {
		this.distTouchX = distTouchX;
		invalidate();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!animating && clickedListener != null
				&& centerElementBounds.contains((int) e.getX(), (int) e.getY())) {
			clickedListener.onItemClicked(pos);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (!animating && longPressedListener != null
				&& centerElementBounds.contains((int) e.getX(), (int) e.getY())) {
			longPressedListener.onItemLongPressed(pos);
		}
	}

	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 600;

	@SuppressLint("NewApi")
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (objectAnimator != null && objectAnimator.isRunning()) {
			return false;
		}
		if (animating) {
			return false;
		}

		// Ignores flings drifting more than 250 px vertically or slower than 600 px per second.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			return false;
		}
		if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

			// A fling arrives while the release is being handled; clearing moving and setting
			// animating makes onTouchEvent skip its own release snap.
			moving = false;
			if (objectAnimator != null && objectAnimator.isRunning()) {
				objectAnimator.end();
			}

			// Flings travel a third of their velocity in pixels, limited to half a view width per
			// remaining item on that side; with pos 2 and width 1000, a 4500 px/s fling is cut
			// from 1500 to 1000.
			int dist = (int) (velocityX / 3f);
			if (dist > (pos) * getWidth() / 2) {
				dist = (pos) * getWidth() / 2;
			} else if (dist < (adapter.getCount() - pos) * getWidth() / -2) {
				dist = (adapter.getCount() - pos) * getWidth() / -2;
			}
			animateToXOffset(distTouchX + dist, true);
		}

		return false;
	}

	public void setOnItemSelectedListener(
			OnItemSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	public void setOnItemClickedListener(OnItemClickedListener clickedListener) {
		this.clickedListener = clickedListener;
	}

	public void setOnItemLongPressedListener(
			OnItemLongPressedListener longPressedListener) {
		this.longPressedListener = longPressedListener;
	}

	public void setUserInteractionListener(
			UserInteractionListener interactionListener) {
		this.interactionListener = interactionListener;
	}
}
