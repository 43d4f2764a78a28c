/*
 * ProgressOverlayView splits its area vertically at a fraction given by progress, filling the left
 * part with a dark translucent color and the right part with a light one. For example, with a clip
 * width of 200 and progress 0.25, the left rectangle covers the first 50 pixels and the right one
 * the other 150.
 */
package de.meldalio.tolino.audio.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.meldalio.tolino.audio.lib.R;

public class ProgressOverlayView extends View {

    private float progress;
    private Paint leftRectPaint;
    private Paint rightRectPaint;

    public ProgressOverlayView(Context context) {
        super(context);
        this.progress = 0;
        init();
    }

    public ProgressOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progress = 0;
        init();
    }

    private void init() {
        leftRectPaint = new Paint();
        leftRectPaint.setColor(getResources().getColor(R.color.UI_black_60));
        leftRectPaint.setStyle(Paint.Style.FILL);

        rightRectPaint = new Paint();
        rightRectPaint.setColor(getResources().getColor(R.color.UI_white_60));
        rightRectPaint.setStyle(Paint.Style.FILL);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate forces a redraw so the split moves immediately.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip bounds, not the view size, define the area that is split.
        Rect canvasDimensions = canvas.getClipBounds();
        // The width times progress is truncated to int, so progress 0 draws an empty left part and
        // 1 fills the whole width.
        Rect leftRect = new Rect(canvasDimensions.left, canvasDimensions.top, canvasDimensions.left + (int) (canvasDimensions.width() * progress), canvasDimensions.bottom);
        Rect rightRect = new Rect(leftRect.right, canvasDimensions.top, canvasDimensions.right, canvasDimensions.bottom);
        canvas.drawRect(leftRect, leftRectPaint);
        canvas.drawRect(rightRect, rightRectPaint);
        super.onDraw(canvas);
    }

}
