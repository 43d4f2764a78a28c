/*
 * Builds ObjectAnimators that tween a view's color property by name through ArgbEvaluator, which
 * interpolates alpha, red, green and blue separately. The create methods return unstarted
 * animators for the caller to start or combine. startColorAnimation builds one and starts it at
 * once, and startSetColorAnimation runs a caller's animators in parallel as one AnimatorSet.
 */
package com.meldalio.tolino.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.interfaces.ColorAnimationListener;

import java.util.List;

public class ColorAnimationUtil {
    public static final int SEMI_TRANSPARENT = 127;
    public static final int OPAQUE = 255;
    public static final int YELLOW_ANIMATION_DURATION = 1500; //ms
    public static final int TEXT_COLOR_ANIM_DURATION = 800; // ms

    public static ObjectAnimator createBackgroundColorAnimation(RelativeLayout v, int yellow) {
        // The property name resolves to the view's setBackgroundColor(int). The end value 0 is
        // fully transparent, so the color fades out: halfway through, alpha is about half of the
        // start alpha.
        ObjectAnimator yellowToTransparent = ObjectAnimator.ofObject(v, "backgroundColor", new ArgbEvaluator(), Integer.valueOf(yellow), Integer.valueOf(0));
        yellowToTransparent.setDuration(YELLOW_ANIMATION_DURATION);

        return yellowToTransparent;
    }

    public static ObjectAnimator createColorAnimator(TextView v, int fromColor, int toColor, int duration,
                                                     final ColorAnimationListener listener) {
        // The name "textColor" resolves to TextView.setTextColor(int); colors are boxed because
        // ofObject takes Object values.
        ObjectAnimator textViewColor = ObjectAnimator.ofObject(v, "textColor", new ArgbEvaluator(), Integer.valueOf(fromColor), Integer.valueOf(toColor));
        textViewColor.setDuration(duration);

        textViewColor.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            // Android also calls onAnimationEnd after a cancel, so the listener runs whether the
            // tween finishes or is cancelled. A null listener is allowed and simply skipped.
            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return textViewColor;
    }

    public static void startColorAnimation(TextView v, int fromColor, int toColor, int duration,
                                           final ColorAnimationListener listener) {
        // The animator is started and not returned, so the caller has no handle to cancel it.
        ObjectAnimator textViewColor = createColorAnimator(v, fromColor, toColor, duration, listener);
        textViewColor.start();
    }

    public static void startSetColorAnimation(List<Animator> anims) {
        AnimatorSet unmark = new AnimatorSet();
        // All animators start together and each keeps its own duration, so the set ends when the
        // longest one does.
        unmark.playTogether(anims);
        unmark.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        unmark.start();
    }
}
