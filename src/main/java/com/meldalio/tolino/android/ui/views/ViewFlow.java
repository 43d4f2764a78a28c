/*
 * Pages through adapter items laid side by side: child i sits at i times the flow's width, so
 * turning a page only changes the horizontal scroll offset, which rests at currentScreen times the
 * width. Any adapter change rebuilds every child through fillPages. A touch is taken from the
 * pages once the finger passes the touch slop; the finger then drags the pages, and on release
 * they snap to a neighbour by fling speed or to the page nearest the middle, animated by a
 * Scroller through computeScroll. The current index is clamped to the adapter's range after every
 * change.
 */
package com.meldalio.tolino.android.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an {@link Adapter}: every adapter item is one page as wide as the flow. A
 * swipe, a tap on the {@link FlowIndicator} or {@link #goToScreen(int)} moves to a page. The
 * indicator follows the scroll ({@link FlowIndicator#onScrolled}) and both the indicator and the
 * {@link ViewSwitchListener} hear when the current page changes or a drag starts.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Told when the current page changes ({@link #onSwitched(int)}) and when the user starts
	 * dragging the pages ({@link #onMove()}).
	 */
	public interface ViewSwitchListener {
		void onSwitched(int position);

		void onMove();
	}

	/** Fling speed in pixels per second above which a swipe turns the page. */
	private static final int SNAP_VELOCITY = 600;

	private Adapter adapter;
	private DataSetObserver dataSetObserver;
	/**
	 * Index of the page shown or being scrolled to; a snap sets it to the target as soon as it
	 * starts, before the animation ends.
	 */
	private int currentScreen;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * X of the last touch event handled; a drag scrolls by the difference between this value and
	 * the new x.
	 */
	private float lastMotionX;
	/**
	 * Becomes true once the finger moves past touchSlop, or at a down event while a snap is still
	 * running; while it is true, onInterceptTouchEvent takes the gesture away from the pages.
	 */
	private boolean dragging;
	private int touchSlop;
	private int maximumVelocity;
	private FlowIndicator indicator;
	private ViewSwitchListener viewSwitchListener;

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Sets the pages and shows the page at initialPosition.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		// Unregistering keeps changes in the old adapter from rebuilding this flow.
		if (this.adapter != null && dataSetObserver != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			dataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					fillPages();
				}
			};
			adapter.registerDataSetObserver(dataSetObserver);
		}
		fillPages();
		// setSelection runs after fillPages so that the clamp uses the new item count; before the
		// first layout the width is 0, and onLayout then scrolls to the right offset.
		setSelection(initialPosition);
	}

	private void fillPages() {
		// Every page is built anew with no convertView, so a data change replaces all children.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View page = adapter.getView(i, null, this);
				LayoutParams params = page.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(page, -1, params, true);
			}
		}
		// For example, currentScreen 5 with 3 items becomes 2; with no items last is -1 and the
		// result is 0.
		currentScreen = clamp(currentScreen);
		requestLayout();
		invalidate();
	}

	private int clamp(int position) {
		int last = adapter == null ? 0 : adapter.getCount() - 1;
		return Math.max(0, Math.min(position, last));
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	@Override
	public int getSelectedItemPosition() {
		return currentScreen;
	}

	@Override
	public View getSelectedView() {
		return currentScreen < getChildCount() ? getChildAt(currentScreen) : null;
	}

	/**
	 * Shows the page at once, without scrolling there.
	 */
	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		currentScreen = clamp(position);
		// The offset of page n is n times the width; for example, page 2 at a width of 480 scrolls
		// to 960.
		scrollTo(currentScreen * getWidth(), 0);
		notifySwitched();
	}

	/**
	 * Scrolls to the page at position.
	 */
	public void goToScreen(int position) {
		snapToScreen(position);
	}

	private void snapToScreen(int position) {
		int target = clamp(position);
		int deltaX = target * getWidth() - getScrollX();
		// The duration in milliseconds is twice the distance in pixels; for example, a 480 px snap
		// takes 960 ms.
		scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(deltaX) * 2);
		// Only a real change notifies the listeners, so snapping back to the same page after a
		// short drag reports no switch; setSelection notifies every time.
		boolean changed = target != currentScreen;
		currentScreen = target;
		invalidate();
		if (changed) {
			notifySwitched();
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds the scroll offset to the nearest page: at width 480, scrollX 700 gives
		// (700+240)/480 = 1 and scrollX 730 gives 970/480 = 2. A width of 0 keeps the current
		// page.
		snapToScreen(width == 0 ? currentScreen : (getScrollX() + width / 2) / width);
	}

	private void notifySwitched() {
		if (indicator != null) {
			indicator.onSwitched(currentScreen);
		}
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(currentScreen);
		}
	}

	private void notifyMove() {
		if (indicator != null) {
			indicator.onMove();
		}
		if (viewSwitchListener != null) {
			viewSwitchListener.onMove();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each page is measured exactly as wide as the flow; the height is that of the tallest
		// page unless the parent fixes it.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// The scroll is reset only while no snap runs; otherwise layout would jump past the
		// animation.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation has ended, which stops this
		// postInvalidate loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A down while a snap is running is claimed at once, so the user can catch the moving
			// pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of to the page
		// under the finger.
		return dragging;
	}

	private void startDragIfMoved(float x) {
		if (!dragging && Math.abs(x - lastMotionX) > touchSlop) {
			dragging = true;
			notifyMove();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(x);
			if (dragging) {
				int maxScroll = (adapter.getCount() - 1) * getWidth();
				// A finger moving left (x falling) raises the scroll offset and shows the next
				// page; the result is clamped to 0 through (count-1) times the width.
				int newScroll = (int) (getScrollX() + lastMotionX - x);
				scrollTo(Math.max(0, Math.min(newScroll, maxScroll)), 0);
				lastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity in pixels per second, capped at the system's maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				float velocityX = velocityTracker.getXVelocity();
				// A positive velocity means the finger moved right, which turns back one page; a
				// fling past the first or last page falls through to snapToDestination.
				if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && currentScreen < adapter.getCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			// The tracker is recycled at the end of each gesture and obtained again on the next
			// one.
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
