/*
 * Draws a horizontal row of adapter bitmaps: the cover at pos is centred and scaled to the padded
 * height, and its neighbours are laid edge to edge and faded and desaturated with distance from
 * the middle. Bitmaps live in a SparseArray guarded by bitmapsLock; reinit preloads every position
 * in the background and onDraw stays blank until that finishes, while cache misses load on a
 * shared pool and then invalidate. Drags and flings shift the row by distTouchX, and
 * animateToXOffset snaps the cover the last onDraw found nearest the centre into place, makes it
 * pos and notifies the listeners.
 */
package com.meldalio.tolino.recents.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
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
import com.meldalio.tolino.recents.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CoverFlow extends View implements GestureDetector.OnGestureListener {

    /**
     * Animation length in ms is the pixel distance times this, e.g. 200 px gives 300 ms.
     */
    public static final double ANIMATION_DURATION_DISTANCE_MULTIPLIER = 1.5;

    /**
     * Alpha falls by one per pixel of distance from the view centre, starting at ALPHA_NO and
     * clamped at ALPHA_MIN.
     */
    public static final int ALPHA_NO = 255;
    public static final int ALPHA_MIN = 60;
    /**
     * Opaque white, painted as a backing rectangle under each cover before its faded bitmap.
     */
    public static final int COLOR_WHITE = 0x00FFFFFF | 0xFF000000;

    /**
     * Targets closer than this are committed at once instead of animated.
     */
    public static final int MIN_MOVEMENT_FOR_ANIMATION_PX = 10;
    /**
     * A fling is ignored if its vertical travel exceeds SWIPE_MAX_OFF_PATH px or its horizontal
     * speed is at most SWIPE_THRESHOLD_VELOCITY.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 600;
    /**
     * Static, so all instances share it: one core thread, up to four threads, 20 s idle timeout
     * and room for 5000 queued loads.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 4, 20l, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5000));

    private OnItemSelectedListener selectedListener;
    private OnItemClickedListener clickedListener;
    private OnItemLongPressedListener longPressedListener;
    private UserInteractionListener interactionListener;

    private BitmapAdapter adapter;

    /**
     * Index of the committed centre cover; -1 until an adapter is set, and onDraw draws nothing
     * while it is negative.
     */
    private int pos = -1;
    /**
     * Keyed by adapter position and replaced as a whole by reinit; reads, writes and the swap all
     * happen under bitmapsLock because loads run on background threads.
     */
    private SparseArray<Bitmap> bitmaps;
    private final Object bitmapsLock = new Object();
    private Paint paint;
    /**
     * Set only by a preload whose cache is still current; until then onDraw returns early.
     */
    private boolean allBitmapsLoaded = false;
    private boolean inited;
    private int yOffset;
    private int centralCoverHeightInPx;
    /**
     * Signed offset from the view centre to the focused cover as drawn in the last onDraw,
     * positive when it lies left of centre; adding it to distTouchX gives the offset that brings
     * that cover to the middle.
     */
    private float distanceToFocusedItem;
    /**
     * Adapter position of the cover drawn nearest the centre in the last onDraw; a snap copies it
     * into pos.
     */
    private int focusedDrawnPosition;
    /**
     * Bounds of that nearest cover, used as the hit area for taps and long presses.
     */
    private Rect centerElementBounds = new Rect();
    /**
     * The inner shadow surrounds each cover and the outer one surrounds the union of all drawn
     * covers; their paddings, read once in init, push the bounds outward.
     */
    private Drawable shadowDrawable;
    private Rect shadowPadding;
    private Drawable shadowOuterDrawable;
    private Rect shadowOuterPadding;

    private GestureDetector gestureScanner;

    /**
     * Horizontal shift applied to the whole row, set by dragging and by the animator, and reset to
     * 0 when a snap commits a new pos.
     */
    private float distTouchX;
    /**
     * While true, touches go to super and taps, long presses and flings are ignored.
     */
    private boolean animating;
    /**
     * moving marks a drag started by ACTION_DOWN, and firstX is where that drag began.
     */
    private boolean moving;
    private float firstX;
    /**
     * The current snap animator; a new snap ends it before replacing it.
     */
    private ObjectAnimator oa;

    private static ThreadPoolExecutor getExecutor() {
        return executor;
    }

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

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // höhe des inneren bereichs ohne padding
        yOffset = getPaddingTop();
        // For example, h = 400 with top padding 20 and bottom padding 30 gives covers 350 px high,
        // drawn from y = 20.
        centralCoverHeightInPx = h - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Resets to the first cover and restarts loading; the adapter must not be null because reinit
     * calls getCount on it.
     */
    public void setAdapter(BitmapAdapter adapter) {
        this.adapter = adapter;
        pos = 0;
        reinit();
    }

    /**
     * The value is used as is, with distTouchX left unchanged, and a negative value blanks the
     * view.
     */
    public void setPosition(int pos) {
        this.pos = pos;
        invalidate();
    }

    /**
     * Swapping the cache under the lock makes any running preload of the old cache stop at its
     * next check; clearing the flag keeps the view blank until the new preload finishes.
     */
    public void reinit() {
        allBitmapsLoaded = false;
        synchronized (bitmapsLock) {
            bitmaps = new SparseArray<>(adapter.getCount());
        }
        preloadAllBitmaps();
    }

    /**
     * Returns true on failure (no adapter or index out of range) and false after storing; the
     * adapter call runs outside the lock so a slow decode does not block UI-thread cache reads.
     */
    private boolean loadBitmapSync(int pos) {
        boolean failed = false;

        if (adapter == null || pos < 0 || pos >= adapter.getCount()) {
            failed = true;
        } else {
            Bitmap bitmap = adapter.getBitmap(pos);
            synchronized (bitmapsLock) {
                bitmaps.put(pos, bitmap);
            }
        }

        return failed;
    }

    /**
     * Called by every constructor; onDraw checks inited before drawing.
     */
    private void init() {
        gestureScanner = new GestureDetector(getContext(), this);

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        shadowDrawable = getResources().getDrawable(R.drawable.shadow_last_recent_left_right);
        shadowPadding = new Rect();
        shadowDrawable.getPadding(shadowPadding);
        shadowOuterDrawable = getResources().getDrawable(R.drawable.shadow_last_recent_top_bottom);
        shadowOuterPadding = new Rect();
        shadowOuterDrawable.getPadding(shadowOuterPadding);
        inited = true;
    }

    /**
     * Captures the current cache and loads positions 0 to count-1 in order on a background task;
     * onPostExecute runs on the UI thread and marks loading done only for that same cache.
     */
    private void preloadAllBitmaps() {
        final SparseArray<Bitmap> cache = bitmaps;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    synchronized (bitmapsLock) {
                        // If reinit has swapped the cache, this run stops so it does not keep
                        // filling the new one.
                        if (cache != bitmaps) return null;
                    }
                    loadBitmapSync(i);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A stale preload must not mark the newer cache as loaded.
                if (cache != bitmaps) return;
                allBitmapsLoaded = true;
                invalidate();
            }
        }.execute();
    }

    /**
     * Scales the cached bitmap to the inner height and keeps its aspect ratio: a 200×400 bitmap
     * with a 300 px inner height gives sy 0.75 and {150, 300}. Callers must first make sure the
     * bitmap is cached, as onDraw does, because a miss returns null here.
     */
    public int[] calculateSize(int pos) {
        Bitmap originalBitmap = getBitmapForPosition(pos);

        int[] res = new int[2];

        // die bitmap wird auf die höhe des inneren bereichs skaliert
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        // skalierungsfaktoren
        double sx, sy;

        sy = centralCoverHeightInPx / (double) h;
        sx = sy;

        w = (int) (w * sx);
        h = (int) (h * sy);

        res[0] = w;
        res[1] = h;

        return res;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Nothing is drawn until an adapter is set, pos is valid, the preload has finished, init
        // has run and the adapter has items.
        if (adapter == null) return;
        if (pos < 0) return;
        if (!allBitmapsLoaded) return;
        if (!inited) return;
        if (adapter.getCount() == 0) return;

        // Covers are queued rather than drawn at once so they can be sorted and painted from
        // farthest to nearest, leaving the cover nearest the middle on top.
        final ArrayList<DrawOp> drawOps = new ArrayList<>();

        Bitmap bitmap = getBitmapForPosition(pos);
        if (bitmap == null) return;

        // die position des mittelpunkts der mittigen abbildung
        int cx = getWidth() / 2;
        // The drag offset moves the whole row, e.g. width 800 and distTouchX -120 put the centre
        // cover at x = 280.
        cx += distTouchX;

        // die mittige abbildung malen
        int cw, ch, cy;

        int[] wh = calculateSize(pos);

        cw = wh[0];
        ch = wh[1];

        // Relative to the top of the inner area; drawCover adds yOffset. All covers are scaled to
        // the same height, so this is reused for every neighbour.
        cy = ch / 2;
        drawCover(drawOps, canvas, cx, cy, cw, ch, bitmap, pos);

        // nach rechts malen
        for (int i = pos + 1; i < adapter.getCount(); i++) {
            bitmap = getBitmapForPosition(i);
            // A missing neighbour ends the row on this side, and its async load invalidates again.
            if (bitmap == null) break;

            // 1/2 breite der zuvor gemalten abbildung nach rechts
            cx += cw / 2;

            wh = calculateSize(i);
            cw = wh[0];
            ch = wh[1];

            // 1/2 breite der jetzt zu malenden abbildung behalten
            cx += cw / 2;

            // cx is now this neighbour's centre, e.g. a 150 px centre cover at 400 followed by a
            // 200 px one gives 400 + 75 + 100 = 575.
            drawCover(drawOps, canvas, cx, cy, cw, ch, bitmap, i);

            // abbildungen außerhalb sollen nicht mehr gemalt werden
            if (cx + cw / 2 > getWidth()) break;
        }

        // nach links
        cx = (int) (getWidth() / 2 + distTouchX);
        // The left walk starts again from the centre cover, so cw must be its width again.
        cw = calculateSize(pos)[0];

        for (int i = pos - 1; i >= 0; i--) {

            bitmap = getBitmapForPosition(i);
            if (bitmap == null) break;

            // 1/2 breite der zuvor gemalten abbildung abziehen
            cx -= cw / 2;

            wh = calculateSize(i);
            cw = wh[0];
            ch = wh[1];

            // 1/2 breite der jetzt zu malenden abbildung abziehen
            cx -= cw / 2;

            drawCover(drawOps, canvas, cx, cy, cw, ch, bitmap, i);

            // abbildungen außerhalb sollen nicht mehr gemalt werden
            if (cx - cw / 2 < 0) break;
        }

        // compareTo sorts by descending distance from the centre, so the nearest cover comes last.
        Collections.sort(drawOps);

        for (DrawOp op : drawOps) {
            op.run();
        }

        // Only covers that were queued, that is on screen, widen the outer shadow, which is drawn
        // after the covers and so lies over them.
        Rect outerRect = null;
        for (DrawOp op : drawOps) {
            if (outerRect == null) outerRect = new Rect(op.getCoverRect());
            else outerRect.union(op.getCoverRect());
        }

        if (outerRect != null) {
            outerRect.left -= shadowOuterPadding.left;
            outerRect.right += shadowOuterPadding.right;
            outerRect.top -= shadowOuterPadding.top;
            outerRect.bottom += shadowOuterPadding.bottom;

            shadowOuterDrawable.setBounds(outerRect);
            shadowOuterDrawable.draw(canvas);
        }

        // If every cover was off screen, the focus state from the previous draw is kept.
        boolean fireListener = false;
        if (!drawOps.isEmpty()) {
            // After sorting, the last op is the cover nearest the centre; touch snapping and hit
            // tests read the values recorded here.
            DrawOp lastOp = drawOps.get(drawOps.size() - 1);
            fireListener = focusedDrawnPosition != lastOp.elementPosition;
            focusedDrawnPosition = lastOp.elementPosition;
            distanceToFocusedItem = lastOp.distanceToCenter;
            centerElementBounds.left = lastOp.rect.left;
            centerElementBounds.top = lastOp.rect.top;
            centerElementBounds.right = lastOp.rect.right;
            centerElementBounds.bottom = lastOp.rect.bottom;
        }

        if (fireListener) {
            if (interactionListener != null) {
                // Fires during drags and animations each time a different cover becomes the
                // nearest one.
                interactionListener.onTemporarlyFocusedPositionChanged(focusedDrawnPosition);
            }
        }
    }

    /**
     * Computes the destination rect, the parallax shift and the fade, then queues a DrawOp if the
     * rect overlaps the view horizontally. The shared paint is set up only when the op runs,
     * because every op reuses it.
     */
    private void drawCover(List<DrawOp> drawOps, final Canvas canvas, int coverXCenter, int coverYCenter, final int coverWidth, final int coverHeight, final Bitmap bitmap, final int position) {
        if (bitmap == null) return;

        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();

        int x = coverXCenter - coverWidth / 2;
        int y = coverYCenter - coverHeight / 2;

        // die parallaxe verzerrung muss sich auf den mittelpunkt der abbildung
        // beziehen, nicht auf die position
        int distance = getWidth() / 2 - coverXCenter;

        // Example: width 800 and distance 400 give an angle of π/10, cos ≈ 0.951 and an offset of
        // about 19.6 px, so a cover at the left edge is pulled toward the middle, and the pull
        // grows with distance.
        double cos = Math.cos(Math.PI / 2 / getWidth() * (distance / 2.5));

        // visuelle korrektur der malposition
        double xPositionVisualEffectOffset = (1 - cos) * distance;
        // nur so weit ein verschieben zulassen, wie das bild breit ist
        if (xPositionVisualEffectOffset < -bw) xPositionVisualEffectOffset = -bw;
        else if (xPositionVisualEffectOffset > bw) xPositionVisualEffectOffset = bw;
        // The clamp uses the source bitmap width, not the scaled width; the += truncates the sum
        // to an int.
        x += xPositionVisualEffectOffset;

        final Rect dst = new Rect(x, y, x + coverWidth, y + coverHeight);

        // umso weiter vom mittelpunkt um so ausgeblendeter
        int dist = Math.abs(getWidth() / 2 - coverXCenter);

        // der kleinste wert soll bei ALPHA_MIN liegen
        int alpha = ALPHA_NO - dist;
        // For example, 100 px from the centre gives 155, and 250 px gives 5, which is raised to
        // 60.
        if (alpha < ALPHA_MIN) alpha = ALPHA_MIN;

        paint.setAlpha(alpha);

        final Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = bw;
        rect.bottom = bh;

        final int alphaToDraw = alpha;

        // Moves the rect from inner-area coordinates into the padded view.
        dst.top += yOffset;
        dst.bottom += yOffset;

        // Measured to where the cover actually appears after the parallax shift, and positive when
        // it lies left of centre.
        int distanceToCenter = (int) (getWidth() / 2 - (coverXCenter + xPositionVisualEffectOffset));

        // Paints the white backing at full opacity, then the bitmap through a colour matrix that
        // gives it saturation and fixed alpha from the fade, then its shadow and finally the
        // adapter overlay.
        DrawOp op = new DrawOp(new Runnable() {
            public void run() {
                paint.setColorFilter(null);
                paint.setAlpha(ALPHA_NO);
                paint.setColor(COLOR_WHITE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(dst, paint);
                ColorMatrix colorMatrix = new ColorMatrix();
                float from = ALPHA_MIN;
                float to = ALPHA_NO;

                // sättigung abhängig vom alpha
                float saturation = (alphaToDraw - from) / (to - from);
                // Saturation runs from 0 (grey) at ALPHA_MIN to 1 at ALPHA_NO, e.g. alpha 155
                // gives 95/195 ≈ 0.49.
                colorMatrix.reset();
                colorMatrix.setSaturation(saturation);
                // die alpha-zeile der matrix durch den festen alphawert ersetzen
                float[] cm = colorMatrix.getArray();
                // Entries 15 to 19 are the matrix's alpha row, so the output alpha ignores the
                // bitmap's own alpha and a faded cover lets the white backing show through.
                cm[15] = 0;
                cm[16] = 0;
                cm[17] = 0;
                cm[18] = 0;
                cm[19] = alphaToDraw;

                colorMatrix.set(cm);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                canvas.drawBitmap(bitmap, rect, dst, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColorFilter(null);
                paint.setStrokeWidth(1);
                Rect dstShadow = new Rect(dst);
                dstShadow.left -= shadowPadding.left;
                dstShadow.right += shadowPadding.right;
                dstShadow.top -= shadowPadding.top;
                dstShadow.bottom += shadowPadding.bottom;

                shadowDrawable.setBounds(dstShadow);
                shadowDrawable.draw(canvas);

                // Called last so the adapter's overlay lies above the bitmap and shadow; it gets
                // the cover bounds and the fade alpha (60 to 255).
                adapter.onDraw(canvas, position, dst, alphaToDraw);
            }
        }, Math.abs(distanceToCenter), position, distanceToCenter, new Rect(dst));
        // Off-screen covers are not queued, so they affect neither the focused item nor the outer
        // shadow.
        if (dst.right > 0 && dst.left < getWidth()) drawOps.add(op);
    }

    /**
     * Cache reads happen under the lock; a miss or a recycled bitmap returns null and queues a
     * load on the shared pool, whose completion invalidates so a later draw finds it cached.
     */
    private Bitmap getBitmapForPosition(int pos) {
        final Bitmap bitmap;
        final Bitmap cached;
        synchronized (bitmapsLock) {
            cached = bitmaps.get(pos);
        }
        if (cached == null || cached.isRecycled()) {
            // wenn bitmap im cache leider noch nicht da ist, dann schon mal
            // asynchron in cache holen
            // wenn dann gleich mal wieder gemalt wird, dann ist cache hit
            Logger.i("bitmap not yet loaded");
            new AsyncLoadBitmap().executeOnExecutor(getExecutor(), pos);
            bitmap = null;
        } else {
            bitmap = cached;
        }
        return bitmap;
    }

    /**
     * While clickable and not animating, the view runs drags itself: DOWN starts one, MOVE tracks
     * the finger and UP or CANCEL snaps to the nearest cover; otherwise the event goes to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // Runs first: on ACTION_UP a qualifying fling clears moving and usually starts its
        // animation, so the UP branch below is then skipped.
        gestureScanner.onTouchEvent(event);

        if (isClickable() && !animating) {

            // The !moving check keeps a second DOWN during a drag from resetting firstX.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !moving) {
                moving = true;
                firstX = event.getX();
                distTouchX = 0;

                if (interactionListener != null) {
                    interactionListener.onStartUserInteraction();
                }

            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && moving) {
                // Offset that centres the cover that was nearest the middle at release.
                final float targetDistTouchX = distTouchX + distanceToFocusedItem;
                animateToXOffset(targetDistTouchX, false);

            } else if (event.getAction() == MotionEvent.ACTION_MOVE && moving) {
                // E.g. a drag from x 500 to 380 gives -120, shifting the row left.
                distTouchX = event.getX() - firstX;
            }

            // Redrawing on every event makes the row follow the finger and keeps the focus state
            // current.
            invalidate();
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Small moves commit at once; otherwise an ObjectAnimator drives distTouchX through
     * setDistTouchX, and each frame's onDraw updates the focus. At the end it either posts a
     * second snap to the now-nearest cover (after a fling) or commits.
     */
    private void animateToXOffset(final float targetDistTouchX, final boolean animateToFocusedItemAfterAnimation) {
        // end() runs the old animation's end listener, which commits or posts its follow-up,
        // before oa is replaced.
        if (oa != null && oa.isRunning()) oa.end();

        if (Math.abs(targetDistTouchX - distTouchX) < MIN_MOVEMENT_FOR_ANIMATION_PX) {
            // bewegung zu klein, direkt einrasten ohne animation
            boolean changed = focusedDrawnPosition != -1 && focusedDrawnPosition != pos;
            // Committing: the nearest cover becomes pos, and resetting distTouchX below draws it
            // at the middle; the selection listener fires only if pos actually changed.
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
            oa = ObjectAnimator.ofFloat(this, "distTouchX", distTouchX, targetDistTouchX);
            // For example, a 200 px move lasts 300 ms.
            oa.setDuration((long) (Math.abs(distTouchX - targetDistTouchX) * ANIMATION_DURATION_DISTANCE_MULTIPLIER));
            oa.setInterpolator(new DecelerateInterpolator());
            Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    // After a fling the row stops wherever its momentum ended, so a second
                    // animation centres the cover now nearest.
                    if (animateToFocusedItemAfterAnimation) {
                        final float targetDistTouchX = distTouchX + distanceToFocusedItem;
                        // post starts the follow-up snap on a later pass of the UI message loop,
                        // outside this end callback.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                animateToXOffset(targetDistTouchX, false);
                            }
                        });
                    } else {
                        // Commits the cover nearest the centre when the animation ended, the same
                        // way as the immediate path above.
                        if (focusedDrawnPosition != -1) {
                            if (focusedDrawnPosition != pos) {
                                pos = focusedDrawnPosition;
                                if (selectedListener != null) {
                                    selectedListener.onItemSelected(pos);
                                }
                            }
                        }

                        distTouchX = 0;
                        moving = false;
                        animating = false;

                        if (interactionListener != null) {
                            interactionListener.onEndUserInteraction();
                        }

                    }
                }
                public void onAnimationCancel(Animator animator) {
                }
                public void onAnimationRepeat(Animator animator) {
                }
            };
            oa.addListener(listener);

            if (Math.abs(distTouchX - targetDistTouchX) < MIN_MOVEMENT_FOR_ANIMATION_PX) {
                listener.onAnimationEnd(null);
            } else {
                oa.start();
            }
        }
    }


    /**
     * ObjectAnimator finds this setter by the property name "distTouchX", so renaming it breaks
     * the snap animations; invalidating redraws every frame.
     */
    public void setDistTouchX(float distTouchX) {
        this.distTouchX = distTouchX;
        invalidate();
    }

    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * A click fires only for a tap inside the bounds of the cover drawn nearest the centre, and it
     * reports the committed pos.
     */
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (!animating && clickedListener != null) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            if (centerElementBounds.contains(x, y)) {
                clickedListener.onItemClicked(pos);
            }
        }
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Same hit test as a single tap, but it notifies the long-press listener.
     */
    public void onLongPress(MotionEvent motionEvent) {
        if (!animating && longPressedListener != null) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            if (centerElementBounds.contains(x, y)) {
                longPressedListener.onItemLongPressed(pos);
            }
        }
    }

    /**
     * Accepted flings move the row by velocityX/3 px, e.g. 1500 px/s gives 500 px, clamped to
     * pos*width/2 to the right and (count-pos)*width/2 to the left; width 800, pos 2 and count 10
     * give +800 and -3200.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // nur wenn die animation nicht schon läuft
        if (oa == null || !oa.isRunning()) {
            if (!animating) {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    // fling too wide
                } else if (Math.abs(velocityX) <= SWIPE_THRESHOLD_VELOCITY) {
                    // fling too slow
                } else {
                    // Clearing moving keeps the ACTION_UP branch of onTouchEvent from starting its
                    // own snap.
                    moving = false;

                    if (oa != null && oa.isRunning()) oa.end();
                    int dist = (int) (velocityX / 3);
                    if (dist > pos * getWidth() / 2) dist = pos * getWidth() / 2;
                    else if (dist < (adapter.getCount() - pos) * getWidth() / -2)
                        dist = (adapter.getCount() - pos) * getWidth() / -2;

                    // true asks for a second snap to the nearest cover once the momentum animation
                    // ends.
                    animateToXOffset(distTouchX + dist, true);
                }
            }
        }
        return false;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setOnItemClickedListener(OnItemClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    public void setOnItemLongPressedListener(OnItemLongPressedListener longPressedListener) {
        this.longPressedListener = longPressedListener;
    }

    public void setUserInteractionListener(UserInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * getCount and getBitmap are called from background threads as well as the UI thread; onDraw
     * is called on the UI thread while each cover is drawn.
     */
    public interface BitmapAdapter {

        int getCount();

        Bitmap getBitmap(int position);

        void onDraw(Canvas canvas, int position, Rect bounds, int alpha);
    }

    /**
     * Called when a snap commits a pos different from the previous one.
     */
    public interface OnItemSelectedListener {

        void onItemSelected(int pos);
    }

    public interface OnItemClickedListener {

        void onItemClicked(int pos);
    }

    public interface OnItemLongPressedListener {

        void onItemLongPressed(int pos);
    }

    /**
     * Start comes on the ACTION_DOWN of a drag, focus changes come from onDraw while covers move,
     * and end comes when a snap commits.
     */
    public interface UserInteractionListener {

        void onStartUserInteraction();

        void onTemporarlyFocusedPositionChanged(int pos);

        void onEndUserInteraction();
    }

    /**
     * Loads one position on the shared pool, ignores the failure flag and always invalidates so
     * the next draw reads the cache again.
     */
    private class AsyncLoadBitmap extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int pos = params[0];
            if (loadBitmapSync(pos)) {
                // noop
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            invalidate();
        }
    }


    /**
     * One queued cover draw, holding its sort key (absolute distance to the centre), its signed
     * distance, its position and a copy of its bounds.
     */
    private class DrawOp implements Comparable<DrawOp> {

        private final Runnable r;
        private final int distance;
        public float distanceToCenter;
        public int elementPosition;
        public Rect rect;

        public DrawOp(Runnable r, int distance, int elementPosition, int distanceToCenter, Rect bounds) {
            this.r = r;
            this.distance = distance;
            this.distanceToCenter = distanceToCenter;
            this.elementPosition = elementPosition;
            this.rect = bounds;
        }

        public void run() {
            r.run();
        }

        /**
         * Descending order: distances 300, 0 and 150 sort as 300, 150, 0.
         */
        public int compareTo(DrawOp drawOp) {
            return drawOp.distance - distance;
        }

        public Rect getCoverRect() {
            return rect;
        }
    }
}
