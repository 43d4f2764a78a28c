package com.meldalio.tolino.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

import com.meldalio.commons.logger.Logger;

public class ViewUtils {

    /**
     * Method to extend the touch area of an view without changing its size, on all four sides by the
     * same amount. See {@link #extendTouchArea(View, int, int, int, int)}
     *
     * @param context the context where the resource comes from
     * @param view the view to expand its touch area
     * @param touchAreaSpaceResource the resource id from which the expansion size is loaded
     */
    public static void extendTouchArea(final Context context, final View view, final int touchAreaSpaceResource) {
        // The resource is converted to whole pixels and applied equally to all four sides.
        final int touchAreaSpace = context.getResources().getDimensionPixelSize(touchAreaSpaceResource);
        extendTouchArea(view, touchAreaSpace, touchAreaSpace, touchAreaSpace, touchAreaSpace);
    }

    /**
     * Expands the touch area of given view if parent view is instance of view.
     * Note that view needs to be reachable via {@link View#getParent()}, otherwise this won't work.
     *
     * @param view the view which the touch area must be expand
     * @param right value how much the touch area will expand to the right
     * @param bottom value how much the touch area will expand to the bottom
     * @param left value how much the touch area will expand to the left
     * @param top value how much the touch area will expand to the top
     */
    public static void extendTouchArea(final View view,
                                       final int right,
                                       final int bottom,
                                       final int left,
                                       final int top) {
        // Only a View parent can hold a TouchDelegate, so a null view, a detached view or a
        // non-View parent returns without effect.
        final ViewParent parent = (view == null) ? null : view.getParent();
        if ((parent == null) || !(parent instanceof View)) {
            if (Globals.DEBUG_MODE) {
                Logger.v("touch delegate expects parent view");
            }
            return;
        }

        final View parentView = (View) parent;
        // Posting reads the hit rect later, on the parent's queue, once the view has been laid
        // out.
        parentView.post(new Runnable() {

            @Override
            public void run() {
                final Rect delegateArea = new Rect();
                view.getHitRect(delegateArea);

                // The hit rect is in parent coordinates. Left and top are clamped at 0 (left 5
                // minus 10 becomes 0), while right and bottom are not clamped.
                delegateArea.left -= left;
                if (delegateArea.left < 0) {
                    delegateArea.left = 0;
                }
                delegateArea.bottom += bottom;
                delegateArea.top -= top;
                if (delegateArea.top < 0) {
                    delegateArea.top = 0;
                }
                delegateArea.right += right;

                final TouchDelegate expandedArea = new TouchDelegate(delegateArea, view);
                // A parent holds a single TouchDelegate, so extending a second child of the same
                // parent replaces the first child's delegate.
                parentView.setTouchDelegate(expandedArea);
            }

        });
    }
}
