/*
 * Animates a mini player view in and out, either by fading its alpha or by sliding it along the Y
 * axis, using two static methods that each build, configure and start an ObjectAnimator. Both
 * methods pause the shared player's progress updates and make the view visible when the animation
 * starts. When it ends, they either resume the updates or hide the view with GONE. The slide runs
 * only while the playback service is running and has a current track, and after sliding up it
 * posts a first-time-usage popup event on the event bus.
 */
package de.meldalio.tolino.audio.ui.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.meldalio.commons.controller.OttoBusManager;

import de.meldalio.tolino.audio.event.MiniPlayerFirstTimeUsagePopupEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.ui.view.MiniPlayer;

public class MiniPlayersAnimationUtil {

    private static final int TRANSLATE_ANIMATION_DURATION = 400;
    private static final int FADE_IN_ANIMATION_DURATION = 800;

    /**
     * Fading in animates alpha from 0 to 1 over 800 ms and fading out from 1 to 0; progress
     * updates resume at the end in both directions, but only a fade-out leaves the view GONE.
     */
    public static void startFadeAnimation(final MiniPlayer miniPlayer, final boolean fadeIn) {
        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(miniPlayer, "alpha", fadeIn ? new float[] { 0f, 1f } : new float[] { 1f, 0f });
        fadeAnimation.setDuration(FADE_IN_ANIMATION_DURATION);
        fadeAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                AudioPlaybackController.getPlayer().stopProgressUpdate();
                miniPlayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AudioPlaybackController.getPlayer().updateProgressHandler();
                if (!fadeIn) {
                    miniPlayer.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        fadeAnimation.setTarget(miniPlayer);
        fadeAnimation.start();
    }

    public static void startTranslateAnimation(final Activity context, final MiniPlayer miniPlayer,
            final boolean up) {
        // Without a running service or a current track the method returns before any animator
        // exists, so the view's visibility and position stay as they were.
        if (!AudioPlaybackController.getPlayer().isServiceRunning()
                || AudioPlaybackController.getPlayer().getCurrentTrack() == null) {
            return;
        }
        int yTo = 0;
        // Up runs from the library_mini_player_animation_y offset to 0, down runs from 0 to the
        // close offset; both offsets are read in pixels from resources.
        int yFrom = up ? context.getResources().getDimensionPixelSize(
                R.dimen.library_mini_player_animation_y) : 0;
        ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(
                miniPlayer,
                "translationY",
                new float[] {
                        yFrom,
                        up ? yTo : context.getResources().getDimensionPixelSize(
                                R.dimen.library_mini_player_close_animation_y) });
        translateAnimation.setDuration(TRANSLATE_ANIMATION_DURATION);
        translateAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                miniPlayer.setVisibility(View.VISIBLE);
                AudioPlaybackController.getPlayer().stopProgressUpdate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the up direction resumes progress updates; after sliding down the view is
                // hidden and the updates paused at the start stay paused.
                if (up) {
                    AudioPlaybackController.getPlayer().updateProgressHandler();
                    // The popup event is posted 200 ms after the slide ends, through a Handler
                    // created on the thread running the end callback.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            OttoBusManager.getBus().post(new MiniPlayerFirstTimeUsagePopupEvent());
                        }
                    }, 200);
                } else {
                    miniPlayer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        translateAnimation.setTarget(miniPlayer);
        translateAnimation.start();
    }
}
