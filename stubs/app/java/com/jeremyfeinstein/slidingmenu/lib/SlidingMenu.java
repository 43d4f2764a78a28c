package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * STAND-IN for the side-menu library "SlidingMenu" (com.jeremyfeinstein.slidingmenu.lib), which
 * no package registry serves. Written for this project from its callers (NavigationActivity,
 * SlidingMenuFragment); it holds only the members they call.
 *
 * It takes the activity's window content and puts it above a menu frame: toggle() slides the
 * content to the right (leaving behindOffset of it visible) and shows the menu, or back. With the
 * margin touch mode a swipe to the right that starts at the left edge opens the menu, and a tap on
 * the visible content strip closes it. No animation: the change is immediate.
 */
public class SlidingMenu extends FrameLayout {

    /** attachToActivity: slide the whole window content (with the action bar). */
    public static final int SLIDING_WINDOW = 0;

    /** setTouchModeAbove: the menu opens by a swipe that starts at the left edge. */
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset = 0;
    private boolean menuShowing = false;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private float downX;
    private boolean dragFromEdge;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's window content into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_WINDOW) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW");
        }
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu appears to already be attached");
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        above.addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, behind, true);
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /**
     * The width of the content strip that stays visible beside the open menu.
     */
    public void setBehindOffsetRes(int resID) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resID);
        final LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.rightMargin = behindOffset;
        behind.setLayoutParams(params);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        if (openListener != null) {
            openListener.onOpen();
        }
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    private void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.INVISIBLE);
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (menuShowing) {
            above.setTranslationX(Math.max(0, getWidth() - behindOffset));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int edge = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragFromEdge = !menuShowing && touchModeAbove == TOUCHMODE_MARGIN && downX <= edge;
                // a touch on the content strip beside the open menu belongs to the menu
                return menuShowing && downX >= getWidth() - behindOffset;
            case MotionEvent.ACTION_MOVE:
                return dragFromEdge && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return menuShowing || dragFromEdge;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (dragFromEdge && !menuShowing && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                showMenu();
                dragFromEdge = false;
            }
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (menuShowing && downX >= getWidth() - behindOffset) {
                showContent();
            }
            dragFromEdge = false;
            return true;
        }
        return true;
    }
}
