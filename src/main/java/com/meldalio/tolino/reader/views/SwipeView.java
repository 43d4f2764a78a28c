package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.Scroller;

import com.meldalio.tolino.android.R;

/**
 * This class provides the swipe function. used in the <i>onTouchEvent</i> to move the scroll to which view 
 * will bring to center. 
 */

public class SwipeView extends AnimatedScrollView {

    /**
     * The distance the first move has to exceed before a swipe starts<br/>
     * unit:pixel
     */
    private final static int FIRST_MOVE_TRASHHOLD = 10;
    /**
     * The unit is pixel / sec
     */
    private static final int FLING_VELOCITY = 800;
    private static final int DIRECTION_BACK = -1;
    private static final int DIRECTION_FORWARD = 1;
    /**
     * The value to identify if the current view position or the next view position is not found
     */
    private static final int INVALID_SCREEN = -1;
    
	/**
	 * The number of items delivered by the adapter
	 */
	private int elementCount;
    /**
     * The height of one view<br/>
     * This value will be set in the <i>onLayout</i> method
     */
	protected int childHeight;
    /**
     * The width of one view<br/>
     * This value will be set in the <i>onLayout</i> method
     */
	protected int childWidth;
    private VelocityTracker velocityTracker = null;
    private AnimateScrollViewAdapter swipeAdapter = null;
    private OnCenterViewChangeListener centerViewChangeListener = null;
    /**
     * The x position of the last touch event
     */
    protected float lastMotionX;
    /**
     * This value is used to identify if a swipe move would triggered after a first touch down event<br/>
     * This value can be set in the onTouchEvent method
     */
    protected float firstMotionX = -1;
    /**
     * This value is used to identify if the swipe moved from left to right or from right to left<br/>
     * This value can be set in the onTouchEvent method
     */
    private int direction = 0;

    protected int currentCenterViewIndex = 0; // integer for index of current screen
    private int nextCenterViewIndex = INVALID_SCREEN;
    
    /**
     * This value is used to prevent a scroll of the view if there is no view available
     */
    private boolean isSwipeEnabled = false;
    /**
     * This value is used to enable/disable the snapping animation<br/>
     * If this value is <i>true</i> the snapping animation will be executed in the <i>computeScroll</i> method
     */
    private boolean executeSnap = false;

    // definition of all changable parameters for the scroller
    /**
     * The duration time for the swipe animation<br/>
     * This value can be set by the XML
     */
    private int swipeDuration = 1000;
    /**
     * The duration time for the snapping animation<br/>
     * This value can be set by the XML
     */
    private int snapDuration = 100;
    /**
     * The distance for the snapping animation<br/>
     * This value can be set by the XML
     */
    private int snapDistance = 5;
    /**
     * The count of view which are held in the view tree<br/>
     * If a view get out of view buffer size the view will be recycled of overwrite by a new view<br/>
     * This value can be set by the XML
     */
    private int viewBufferSize = 3;
    /**
     * This value will be used to determine if the swipe moved over the center of one view to switch the view<br/>
     * This value can be set by the XML
     */
    private int switchLine = 30;
    /**
     * The space between the views<br/>
     * This value can be set by the XML
     */
    private int viewSpace = 20;
    
    private boolean isSmoothEndsEnabled = true;
    private boolean isSnappingEnabled = true;
    
    private Interpolator swipeInterpolator = null;
	private final Context context;
	private Scroller scroller;
    
    /**
     * Without attributes the scroller is built here. The XML constructors get theirs from
     * setSwipeInterpolator inside getParameterFromXML.
     */
    public SwipeView(Context context) {
        super(context);
        this.context = context;
        scroller = new Scroller(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        // This creates the scroller, which every touch and swipe method uses, so it has to run in
        // the constructor.
        getParameterFromXML(context, attrs);
    }

    /**
     * Construct object from XML file
     *
     * @param context
     * @param attrs
     */
    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        getParameterFromXML(context, attrs);
    }
    /**
     * If a fling occurs to switch to the next screen, this method would be
     * called in order to invoke user to abort the switching if they want to.
     */
    public void abortSwipe() {
        // Scrolls back to the current view's left edge when the scroll position is off it, and
        // does nothing when they are aligned.
        final int scrolledDistance = getScrollX();
        final int realViewPosition = getChildAt(currentCenterViewIndex).getLeft();
        if ((scrolledDistance - realViewPosition) != 0) { // if offset exists
            if (!scroller.isFinished()) {
                executeSnap = false;
                scroller.abortAnimation();
            }
            final int destScreen = currentCenterViewIndex;
            proceedSwipe(destScreen);
        }
    }
    /**
     * In case of an incomplete scroll, this method can be called once the scrolling completes to
     * snap the view to the center screen.
     * 
     */
    private void centerScreen() {
        // Picks the view to settle on after a slow release. The target changes only if the last
        // move pointed that way and the scroll passed the current left edge by more than
        // switchLine. E.g. left 620, switchLine 30, scrollX 660 and direction forward give the
        // next view.
        final int scrolledDistance = getScrollX();
        final int realViewPosition = getChildAt(currentCenterViewIndex).getLeft();
        int destScreen = currentCenterViewIndex;
        
        if (((scrolledDistance - (realViewPosition + switchLine)) > 0)
                && (direction == DIRECTION_FORWARD)) {
            destScreen = currentCenterViewIndex + 1;
        } else if (((scrolledDistance - (realViewPosition - switchLine)) < 0)
                && (direction == DIRECTION_BACK)) {
            destScreen = currentCenterViewIndex - 1;
        }

        // Targets outside the children are clamped in proceedSwipe.
        proceedSwipe(destScreen);
    }

    private void clearChildrenCache() {
        setChildrenDrawnWithCacheEnabled(false);
    }
    
    @Override 
    public void computeScroll() {
        // Each frame runs one of three phases: apply the running animation, then start the snap
        // back from the overshoot, then commit the swipe by recycling views and updating the
        // center index.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        } else if (executeSnap) {
            // The main scroll overshot by snapDistance. This moves back to the target's left edge
            // over snapDuration.
            final int finalX = getChildAt(nextCenterViewIndex).getLeft();
            final int startX = getScrollX();
            final int delta = finalX - startX;

            scroller.startScroll(startX, 0, delta, 0, snapDuration);
            // Cleared so the snap starts only once. The pending index stays set, so the third
            // branch runs after the snap ends.
            executeSnap = false;
            invalidate();
        } else if (nextCenterViewIndex != INVALID_SCREEN) {
            // One recycle step per screen moved. Each step loads the view just past the buffer and
            // hands the one that left it over as convertView. E.g. current 5, buffer 3, target 6:
            // load 9, recycle 2. Target 4: load 1, recycle 8.
            final int screenDifferenz = nextCenterViewIndex - currentCenterViewIndex;
            for (int i = 0; i < Math.abs(screenDifferenz); i++) {
                if (screenDifferenz > 0) {
                    final int screenPosition = currentCenterViewIndex + viewBufferSize + 1 + i;
                    final int recyclePosition = currentCenterViewIndex - viewBufferSize + i;
                    requestViewAndRecycle(screenPosition, recyclePosition);
                } else if (screenDifferenz < 0) {
                    final int screenPosition = currentCenterViewIndex - viewBufferSize - 1 - i;
                    final int recyclePosition = currentCenterViewIndex + viewBufferSize - i;
                    requestViewAndRecycle(screenPosition, recyclePosition);
                }
            }

            if (currentCenterViewIndex != nextCenterViewIndex) {
                currentCenterViewIndex = Math.max(0, Math.min(nextCenterViewIndex, getChildCount() - 1));

                if (centerViewChangeListener != null) {
                    centerViewChangeListener.onCenterViewChanged(currentCenterViewIndex);
                }
            }
            // The drawing cache enabled in proceedSwipe is kept only for the animation.
            clearChildrenCache();
            // Clears the pending swipe so later frames do nothing until the next proceedSwipe.
            nextCenterViewIndex = INVALID_SCREEN;
        }
    }

    void enableChildrenCache() {
        setChildrenDrawnWithCacheEnabled(true);
        setChildrenDrawingCacheEnabled(true);
    }
    @Override
    public int getCurrentScreenPosition(){
    	return currentCenterViewIndex;
    }
    private void getParameterFromXML(Context context, AttributeSet attrs) {
        // Attributes are read by index in R.styleable.Swipe. Out-of-range values fall back to the
        // defaults given here, and dimensions are truncated to whole pixels.
        final TypedArray swipeTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Swipe);

        final int swipeDuration = swipeTypedArray.getInt(R.styleable.Swipe_swipe_duration, 1000);
        setSwipeDuration(swipeDuration > 0 ? swipeDuration : 1000);

        final int snapDuration = swipeTypedArray.getInt(R.styleable.Swipe_snap_duration, 100);
        setSnapDuration(snapDuration > 0 ? snapDuration : 100);

		final int snapDistance = (int) swipeTypedArray.getDimension(R.styleable.Swipe_snap_distance, 5);
        setSnapDistance(snapDistance >= 0 ? snapDistance : 5);

        final int viewBufferSize = swipeTypedArray.getInt(R.styleable.Swipe_view_buffer_size, 3);
        setViewBufferSize(viewBufferSize > 0 ? viewBufferSize : 3);

		// setViewSpace also calls layout with the saved bounds, which are all 0 before the first
		// onLayout.
		final int viewSpace = (int) swipeTypedArray.getDimension(R.styleable.Swipe_view_space, 30);
        setViewSpace(viewSpace >= 0 ? viewSpace : 30);

		final int switchLine = (int) swipeTypedArray.getDimension(R.styleable.Swipe_switch_line, 20);
        setSwitchLine(switchLine >= 0 ? switchLine : 20);

        boolean isSmoothEndsEnabled = swipeTypedArray.getBoolean(R.styleable.Swipe_smooth_ends_enabled, true);
        setSmoothEndsEnabled(isSmoothEndsEnabled);

        boolean isSnappingEnabled = swipeTypedArray.getBoolean(R.styleable.Swipe_snapping_enabled,true);
        setSnappingEnabled(isSnappingEnabled);

        final int swipeInterpolatorResource = swipeTypedArray.getResourceId(R.styleable.Swipe_swipe_interpolator,
                -1);
        // -1 is the default when no interpolator is given. Both branches create a new Scroller.
        if (swipeInterpolatorResource > -1) {
            setSwipeInterpolator(swipeInterpolatorResource);
        } else {
            setSwipeInterpolator(null);
        }

        swipeTypedArray.recycle();
    }

    public int getSnapDistance() {
        return snapDistance;
    }

    public int getSnapDuration() {
        return snapDuration;
    }

    private int getSwipeAdapterCount() {
        if (swipeAdapter == null) {
            return 0;
        } 
        final int count = swipeAdapter.getCount();
        // A null adapter counts as 0 items, but a negative count is rejected.
        if (count < 0) {
            throw new IllegalArgumentException(
                    "the value from getCount() in the SwipeAdapter was smaller than 0 which is not allowed");
        }
        return count;
    }

    private View getSwipeAdapterView(int position, View convertView, ViewGroup parent) {
        // Every position gets a child, a blank View when there is no adapter or it returns null.
        // This keeps child indices equal to adapter positions.
        if (swipeAdapter == null) {
            return new View(context);
        } 
        View adapterView = swipeAdapter.getView(position, convertView, parent); 
        if (adapterView == null) {
            adapterView = new View(context);
        }
        return adapterView;
    }
    public int getSwipeDuration() {
        return swipeDuration;
    }

    public Interpolator getSwipeInterpolator() {
        return swipeInterpolator;
    }

    public int getSwitchLine() {
        return switchLine;
    }

    public int getViewBufferSize() {
        return viewBufferSize;
    }

    public int getViewSpace() {
        return viewSpace;
    }

    public boolean isSmoothEndsEnabled() {
        return isSmoothEndsEnabled;
    }

    public boolean isSnappingEnabled() { return isSnappingEnabled; }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds all children as placeholders and then reloads those around the current index.
        // requestBufferedViews needs the current index to be below the new count.
        elementCount = getSwipeAdapterCount();
        resetViews(elementCount);
        requestBufferedViews(Math.min(currentCenterViewIndex, elementCount - 1), null);

        if (currentCenterViewIndex < elementCount) {
            scrollToSreen(currentCenterViewIndex);
        } else {
            scrollToSreen((elementCount - 1));
        }
    }
    
    @Override
    public void notifyViewChanged(int position) {
        if (position >= 0 && position < getChildCount()) {
            requestView(position, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child gets this view's full measured size. Children are laid out left to right with
		// viewSpace between them, e.g. width 600 and space 20 put child i at i * 620.
		saveLayoutParameter(l,t,r,b,getMeasuredWidth(),getMeasuredHeight());
        int childLeft = 0;
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            setupView(child, childLeft, childLeft + childWidth);
            childLeft += (childWidth + viewSpace);
        }

        // Keeps the scroll position on the current view after a size change.
        scrollToSreen(currentCenterViewIndex);
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean isHandled = true;

        // Before an adapter is set, touches go to the parent class.
        if(!isSwipeEnabled){
            return super.onTouchEvent(event);
        }
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();   // x absolute movements on the screen
                                        // so this value get bigger if the swipe move to the right
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The animation stops where it is, including a pending snap. nextCenterViewIndex
                // stays set, so the next computeScroll still commits it.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    executeSnap = false;
                }
                lastMotionX = x;
                firstMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
                firstMotionX = -1;
                final VelocityTracker vt = velocityTracker;
                // The units argument makes the velocity pixels per 800 ms. The same constant then
                // serves as the fling threshold.
                vt.computeCurrentVelocity(FLING_VELOCITY);
                final int velocityX = (int) vt.getXVelocity();
                
                // Positive velocity means the finger moved toward larger x, which reveals the
                // previous view.
                if ((velocityX > FLING_VELOCITY) && (currentCenterViewIndex > 0)) {
                    // Fling fast enough to the left
                    proceedSwipe(currentCenterViewIndex - 1, velocityX);
                } else if ((velocityX < -FLING_VELOCITY) && (currentCenterViewIndex < (getChildCount() - 1))) {
                    // Fling fast enough to the right
                    proceedSwipe(currentCenterViewIndex + 1, velocityX);
                } else {
                    centerScreen();
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls toward later views.
                final int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;

                // Nothing scrolls until the finger has moved FIRST_MOVE_TRASHHOLD pixels from the
                // down point. lastMotionX is still updated, so that distance is dropped, not
                // applied later. -1 marks the threshold as passed.
                if (firstMotionX != -1) {
                    if (firstMotionX + FIRST_MOVE_TRASHHOLD <= x
                            || firstMotionX - FIRST_MOVE_TRASHHOLD >= x) {
                        firstMotionX = -1;
                    }else{
                        break;
                    }
                }
                // Without smooth ends the scroll stops at 0 and at the last child's right edge
                // minus the view width. E.g. last right 1820, width 600 and scrollX 1100 allow 120
                // more.
                if (!isSmoothEndsEnabled) {
                    if(deltaX <= 0) {
                        if (getScrollX() > 0) {     // right moving
                            scrollBy(Math.max(-getScrollX(), deltaX), 0);
                        }
                    } else if(deltaX > 0) {
                        final int availableToScroll = getChildAt(getChildCount() - 1).getRight()
                                - getScrollX() - getWidth();
                        if (availableToScroll > 0) { //left moving
                            scrollBy(Math.min(availableToScroll, deltaX), 0);
                        }
                    }
                } else {
                    scrollBy(deltaX, 0);
                }

                // set the swipe direction
                if(deltaX > 0){
                    // direction keeps its old value when deltaX is 0, which centerScreen relies
                    // on.
                    direction = DIRECTION_FORWARD;
                } else if(deltaX < 0) {
                    direction = DIRECTION_BACK;
                }

                break;
            default:
                isHandled = super.onTouchEvent(event);
        }
		return isHandled;
	}
    private void proceedSwipe(int screen) {
        proceedSwipe(screen, 0);
    }
    private void proceedSwipe(int screen, int velocity) {
        // Calls during a running animation are ignored. swipeToNextScreen and
        // swipeToPreviousScreen abort the animation first so their call takes effect.
        if (!scroller.isFinished()) {
            return;
        }
        enableChildrenCache();

        screen = Math.max(0, Math.min(screen, getChildCount() - 1)); // validate screen position

        final boolean changingScreens = screen != currentCenterViewIndex;
        // Set even when no scroll is needed, so computeScroll still commits the index and
        // notifies.
        nextCenterViewIndex = screen;

        final View focusedChild = getFocusedChild();
        // clearFocus the focused child rather than the focused view which is maybe the entire container
        if (focusedChild != null && changingScreens && focusedChild == getChildAt(currentCenterViewIndex)) {
            focusedChild.clearFocus();
        }
        final int newX = getChildAt(screen).getLeft();
        final int startX = getScrollX();
        int delta =	newX - startX; 

        // With snapping on, the scroll overshoots the target by snapDistance and computeScroll
        // then snaps back.
        if (delta != 0) {
            if(isSnappingEnabled){
                if(delta > 0){
                    delta += snapDistance;
                }else if(delta < 0){
                    delta -= snapDistance;
                }
                executeSnap = true;
            }

            velocity = Math.abs(velocity);
            if (velocity > FLING_VELOCITY) {
                // Faster flings scroll quicker: duration is |delta| / (velocity / 800) ms, e.g.
                // delta 620 at velocity 1600 takes 310 ms. At or below the threshold,
                // swipeDuration is used.
                final float speed = velocity / (float) FLING_VELOCITY;
                final float duration = Math.abs(delta) / speed;
                scroller.startScroll(startX, 0, delta, 0, (int) duration);
            } else {
                scroller.startScroll(startX, 0, delta, 0, swipeDuration);
            }
            invalidate();
        }
    }
    
    /**
     * This method requests the views around the center position according to the buffer size value 
     * @param currentPosition
     */
    private void requestBufferedViews(int currentPosition, View convertView) {
        // Throws when there are no children, so an adapter with zero items cannot be centered.
        if (currentPosition < 0 || currentPosition >= getChildCount()) {
            throw new IllegalArgumentException("internal error --> the the center position is out of index");
        }
        // Reloads positions from center - viewBufferSize to center + viewBufferSize, skipping
        // those outside the children.
        for (int i = -viewBufferSize; i < viewBufferSize + 1; i++) {
            int viewPosition = currentPosition + i;

            if (viewPosition > -1 && viewPosition < getChildCount()) {
                requestView(viewPosition, convertView);
            }
        }
    }
    private boolean requestView(int viewPosition, View convertView) {
        boolean viewWasRequested = false;

        if (viewPosition >= 0 && viewPosition < getChildCount()) {
            View oldChild = getChildAt(viewPosition);
            int left = oldChild.getLeft();

            // Removing and inserting at the same index keeps child indices equal to adapter
            // positions. The new child is placed by the layout pass that addView requests.
            removeViewAt(viewPosition);
            View newChild = getSwipeAdapterView(viewPosition, convertView, this); 
            setupView(newChild, viewPosition, left, left + childWidth);
            viewWasRequested = true;
        }

        return viewWasRequested;
    }

    private void requestViewAndRecycle(int displayPosition, int recyclePosition) {
        if (displayPosition >= 0 && displayPosition < getChildCount()) {
            View convertView = null;
            // try to get the view which is out of view buffer to recycle
            if (recyclePosition > 0 && recyclePosition < getChildCount()) {
                final View oldChild = getChildAt(recyclePosition);
                final int left = oldChild.getLeft();
                removeViewAt(recyclePosition);
                convertView = oldChild;
                setupView(new View(context), recyclePosition, left, left + childWidth);
            }
            requestView(displayPosition, convertView);
        }
    }

    protected void resetViews(int childCount) {
        if (childCount < 0) {
            throw new IllegalArgumentException("internal error --> the number of children must be greater than -1");
        }
        int nextLeft = 0;
        // Every position gets a blank placeholder, and real views are loaded only inside the
        // buffer.
        removeAllViews();

        for (int i = 0; i < childCount; i++) {
            final View child = new View(context);
            nextLeft += childWidth + viewSpace;
            setupView(child, i, nextLeft, nextLeft + childWidth);
        }
    }

    private void saveLayoutParameter(int l, int t, int r, int b, int width, int height) {
        viewLeft = l;
        viewTop = t;
        viewRight = r;
        viewBottom = b;
        childWidth = width;
        childHeight = height;
    }
    
    private int viewLeft;
    private int viewTop;
    private int viewRight ;
    private int viewBottom;
    
    protected void scrollToSreen(int position) {
        if ((position < getChildCount()) && (position >= 0)){
            int oldCenterViewIndex = currentCenterViewIndex;
            currentCenterViewIndex = position;

            // Index 0 always sits at scroll 0.
            if (position > 0) {
                scrollTo(getChildAt(position).getLeft(), 0);
            } else {
                scrollTo(0, 0);
            }

    		// Also fires at index 0 when the index did not change, so the first setAdapter
    		// notifies.
    		if(((currentCenterViewIndex != oldCenterViewIndex)|| 
    				(currentCenterViewIndex == 0))&&
                    centerViewChangeListener != null) {
                centerViewChangeListener.onCenterViewChanged(currentCenterViewIndex);
    		}

            invalidate();
        }
    }

    @Override
    public void setAdapter(AnimateScrollViewAdapter swipeAdapter) {
		if(swipeAdapter == null){
			throw new IllegalArgumentException("swipeAdapter can not be null");
		}
        // Only the first adapter is taken, and later ones are ignored without error. Null is
        // rejected even then.
        if (!isSwipeEnabled) {//make sure that the setAdapter method will be called only once
            this.swipeAdapter = swipeAdapter;
            isSwipeEnabled = true;
            
            elementCount = getSwipeAdapterCount();

            resetViews(elementCount);
            // An adapter with zero items makes requestBufferedViews throw.
            requestBufferedViews(0, null);
            scrollToSreen(0);
        }
    }

    @Override
    public void setOnCenterViewChangeListener(OnCenterViewChangeListener centerViewChangeListener) {
        this.centerViewChangeListener = centerViewChangeListener;
    }

    /**
     * This method enables or disables the smooth ends effect of the swipe view
     *
     * @param enabled
     */
    public void setSmoothEndsEnabled(boolean enabled){
        isSmoothEndsEnabled = enabled;
    }

    /**
     * This method sets the snap distance
     *
     * @param snapDistance is not allowed to be negative
     */
    public void setSnapDistance(int snapDistance) {
        final int actual = this.snapDistance;
        // Negative values leave the current value unchanged.
        if (snapDistance > -1) {
            this.snapDistance = snapDistance;
        } else {
            this.snapDistance = actual;
        }
    }

    /**
     * This method sets the snap duration
     *
     * @param snapDuration is not allowed to be equal or smaller than 0
     */
    public void setSnapDuration(int snapDuration) {
        final int actual = this.snapDuration;
        if (snapDuration > 0) {
            this.snapDuration = snapDuration;
        } else {
            this.snapDuration = actual;
        }
    }

    /**
     * This method enables or disables the snap effect of the swipe view
     *
     * @param enabled
     */
    public void setSnappingEnabled(boolean enabled){
        isSnappingEnabled = enabled;
    }

    /**
     * This method sets the swipe duration
     *
     * @param swipeDuration is not allowed to be equal or smaller than 0
     */
    public void setSwipeDuration(int swipeDuration) {
        final int actual = this.swipeDuration;
        if (swipeDuration > 0) {
            this.swipeDuration = swipeDuration;
        } else {
            this.swipeDuration = actual;
        }
    }

    /**
     * This method sets the swipe animation interpolator
     *
     * @param swipeInterpolatorResourceId
     */
    public void setSwipeInterpolator(int swipeInterpolatorResourceId) {
        if (swipeInterpolatorResourceId > -1) {
            final LayoutAnimationController controller = new LayoutAnimationController(
                    new Animation() {
                    });
            // The controller serves only to load the interpolator from the resource.
            controller.setInterpolator(context, swipeInterpolatorResourceId);
            swipeInterpolator = controller.getInterpolator();
        } else {
            swipeInterpolator = null;
        }
        // A new Scroller drops any animation running on the old one.
        scroller = new Scroller(context, swipeInterpolator);
    }

    /**
     * This method sets the swipe animation interpolator
     *
     * @param swipeInterpolator
     */
    public void setSwipeInterpolator(Interpolator swipeInterpolator) {
        this.swipeInterpolator = swipeInterpolator;
        scroller = new Scroller(context, swipeInterpolator);
    }

    /**
     * This method sets the swipe switch line
     *
     * @param switchLine is not allowed to be negative
     */
    public void setSwitchLine(int switchLine) {
        final int actual = this.switchLine;
        if (switchLine > -1) {
            this.switchLine = switchLine;
        } else {
            this.switchLine = actual;
        }
    }
    private void setupView(View child, int childLeft, int childRight) {
        // get the Layout parameter or fall back to match parent, then measure and lay out the child
        ViewGroup.LayoutParams lParam = child.getLayoutParams();
        if (lParam == null) {
            // Missing layout params count as MATCH_PARENT, so the child fills childWidth by
            // childHeight.
            lParam = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        final int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(childHeight,
                MeasureSpec.EXACTLY), 0, lParam.height);
        final int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(childWidth,
                MeasureSpec.EXACTLY), 0, lParam.width);
        child.measure(childWidthSpec, childHeightSpec);
        child.layout(childLeft, 0, childRight, childHeight);
    }
    private void setupView(View child, int where , int childLeft, int childRight) {
        // get the Layout parameter or fall back to match parent
        ViewGroup.LayoutParams lParam = child.getLayoutParams();
        if (lParam == null) {
            lParam = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // Only inserts the child. Measuring and placing happen in onLayout.
        addView(child, where, lParam);
    }
    /**
     * This method sets the view buffer size
     *
     * @param bufferSize is not allowed to be negative
     */
    public void setViewBufferSize(int bufferSize) {
        final int actual = this.viewBufferSize;
        if (bufferSize > -1) {
            this.viewBufferSize = bufferSize;
        } else {
            this.viewBufferSize = actual;
        }
    }

    /**
     * This method sets the view space
     *
     * @param space is not allowed to be negative
     */
    public void setViewSpace(int space) {
        final int actual = this.viewSpace;
        if (space > -1) {
            this.viewSpace = space;

            // Re-lays out the children with the new spacing, using the bounds saved in the last
            // onLayout.
            layout(viewLeft, viewTop, viewRight, viewBottom);
        } else {
            this.viewSpace = actual;
        }
    }
    public boolean swipeToNextScreen(){
        boolean isSwipeForward = false;
        final int nextPosition = currentCenterViewIndex + 1;

        if (nextPosition < getChildCount()) {
            // Aborted so that proceedSwipe, which ignores calls while animating, takes this
            // request.
            if (!scroller.isFinished()) {
                executeSnap = false;
                scroller.abortAnimation();
            }
            // 1200 is above the fling threshold, so the duration is |delta| / 1.5, e.g. 620 px
            // take about 413 ms.
            proceedSwipe(nextPosition, FLING_VELOCITY+400);
            isSwipeForward = true;
        }

        return isSwipeForward;
    }
    public boolean swipeToPreviousScreen(){
        boolean isSwipeBackward = false;
        final int backPosition = currentCenterViewIndex - 1;

        if (backPosition > -1) {
            if (!scroller.isFinished()) {
                executeSnap = false;
                scroller.abortAnimation();
            }
            proceedSwipe(backPosition, FLING_VELOCITY+400);
            isSwipeBackward = true;
        }
        return isSwipeBackward;
    }
    @Override
    public boolean switchToViewAt(int position) {
        boolean result = false;
        final int childCount = getChildCount();

        if ((position < childCount) && (position >= 0)) {
            // The pending target and snap are cleared so computeScroll neither recycles nor snaps
            // after the rebuild.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            nextCenterViewIndex = INVALID_SCREEN;
            executeSnap = false;

            // Rebuilds with the current child count; the adapter count is not read again.
            resetViews(childCount);
            requestBufferedViews(position, null);
            scrollToSreen(position);
            result = true;
        }

        return result;
    }
}
