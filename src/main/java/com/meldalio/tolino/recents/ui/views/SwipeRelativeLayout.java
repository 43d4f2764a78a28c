package com.meldalio.tolino.recents.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.meldalio.tolino.recents.commons_for_all.utils.ui_generic.ActivityUtils;
import com.meldalio.tolino.util.BrandHelper;

public class SwipeRelativeLayout extends RelativeLayout {

    /**
     * This holds the x of the last ACTION_DOWN and is not reset after the gesture ends.
     */
    float downX;
    float swipeX;
    boolean launched;

    public SwipeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true for ACTION_DOWN keeps the rest of the gesture here. A down at x = 200 and a
     * move to 185 give swipeX = 15, which starts the launcher once; further moves in the same
     * gesture do not start it again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (BrandHelper.isTolino()) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    launched = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    swipeX = (downX - event.getX());
                    if (swipeX > 10f && !launched) {
                        //launch the launcher app on a swipe to the left
                        launched = true;
                        ActivityUtils.startLauncherApp(getContext());
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    break;
            }
        }

        return true;
    }
}
