/*
 * Draws a ring with a progress arc and a centred percent label, built from a number and a separate
 * sign. Constructors that get XML attributes first copy the styled values into fields through
 * applyAttributes. They then call init, which builds the paints and measures the sign once.
 * setProgress stores a new value and invalidates the view. onDraw then turns that value into the
 * label and the arc sweep.
 */
package com.meldalio.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.meldalio.commons.logger.R;

/**
 * View for calculating and displaying circular progress indicator.
 */
public class CircularProgressIndicator extends View {

    /**
     * Zero, so spaceBetweenWords is always 0 and the sign sits right against the digits.
     */
    private static final float SPACE_BETWEEN_WORDS_IN_DP = 0;
    private Paint paint;
    private TextPaint textPaint;
    /**
     * Not clamped: 150 draws a sweep of 540 degrees and the label "150".
     */
    private int percent;
    private float strokeWidth;
    private int filledRingColor = Color.BLACK;
    private int progressRingColor = Color.YELLOW;
    private int percentTextColor = Color.YELLOW;
    private int percentSignColor = Color.BLACK;
    private String percentSign = "%";
    private int spaceBetweenWords;
    private int percentTextSize = 24;
    private int percentSignSize = 16;

    private Typeface typeface;
    /**
     * Filled once in init at percentSignSize; changing percentSign or its size later does not
     * re-measure it.
     */
    private Rect percentSignTextBounds = new Rect();

    private Context context;

    /**
     * Constructor
     *
     * @param context the context
     */
    public CircularProgressIndicator(final Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CircularProgressIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes must be applied before init so that init measures the configured sign at the
        // configured size.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressIndicator, 0, 0);
        applyAttributes(a);
        init();
    }

    public CircularProgressIndicator(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressIndicator, defStyle, 0);
        applyAttributes(a);
        init();
    }

    /**
     * These defaults apply only when an attribute is missing from XML, and they differ from the
     * field initializers. Examples: stroke 10 px, red ring, text and sign, text and sign size 30
     * px. The one-argument constructor keeps the field values, including a stroke width of 0.
     */
    private void applyAttributes(final TypedArray a) {
        try {
            //Retrieve the values from the TypedArray and store into
            //fields of this class.
            strokeWidth = a.getDimensionPixelSize(R.styleable.CircularProgressIndicator_strokeWidth, 10);
            filledRingColor = a.getColor(R.styleable.CircularProgressIndicator_filledRingColor, Color.BLACK);
            progressRingColor = a.getColor(R.styleable.CircularProgressIndicator_progressRingColor, Color.RED);
            percentTextColor = a.getColor(R.styleable.CircularProgressIndicator_percentTextColor, Color.RED);
            percentSignColor = a.getColor(R.styleable.CircularProgressIndicator_percentSignColor, Color.RED);
            CharSequence cs = a.getText(R.styleable.CircularProgressIndicator_percentSign);
            percentSign = cs != null ? cs.toString() : percentSign;
            percentTextSize = a.getDimensionPixelSize(R.styleable.CircularProgressIndicator_percentTextSize, 30);
            percentSignSize = a.getDimensionPixelSize(R.styleable.CircularProgressIndicator_percentSignSize, 30);
            percent = a.getInteger(R.styleable.CircularProgressIndicator_progress, 0);
        } finally {
            //release the TypedArray so that it can be reused.
            a.recycle();
        }
    }

    /**
     * Must run after applyAttributes. In edit mode typeface stays null and the paint uses the
     * default font.
     */
    public void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);

        if (!isInEditMode())
            typeface = FontManager.getTypeface(TelekomTypeface.FIRA_REGULAR, context);
        textPaint.setTypeface(typeface);

        textPaint.setTextSize(percentSignSize);
        textPaint.getTextBounds(percentSign, 0, percentSign.length(), percentSignTextBounds);

        // Converts dp to pixels using display density.
        spaceBetweenWords = Math.round(SPACE_BETWEEN_WORDS_IN_DP * getResources().getDisplayMetrics().density);
    }

    public void setProgress(final int progress) {
        this.percent = progress;
        //redraw
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Maps percent to a sweep angle: 45 gives 162 degrees, 100 a full circle.
        float angle = 360.0f * ((float) percent / 100.0f);

        int w = getWidth();
        int h = getHeight();

        //draw percent value with percent sign
        final String percentsValueString = "" + percent;

        Rect percentsValueBounds = new Rect();

        textPaint.setTextSize(percentTextSize);
        textPaint.setColor(percentTextColor);
        textPaint.getTextBounds(percentsValueString, 0, percentsValueString.length(), percentsValueBounds);
        // Full label width is the digit width, plus the sign width, plus the gap, plus the digits'
        // left bearing.
        final int widthTopText = percentsValueBounds.width() + percentSignTextBounds.width() + spaceBetweenWords + percentsValueBounds.left;
        int heightAllText = percentsValueBounds.height();

        // Centres the label, then shifts it left by half the stroke. With w = 200, label width 60
        // and stroke 10, x = 100 - 30 - 5 = 65.
        int x = (int) (w / 2 - widthTopText / 2 - strokeWidth / 2f);
        // y is a baseline, and bounds.top is negative. With h = 200, text height 20 and top -20, y
        // = 100 - 10 + 20 = 110, which centres the digits vertically.
        int y = h / 2 - heightAllText / 2 - percentsValueBounds.top;

        canvas.drawText(percentsValueString, x, y, textPaint);

        textPaint.setTextSize(percentSignSize);
        textPaint.setColor(percentSignColor);
        // The sign shares the digits' baseline but uses its own size and colour, starting right
        // after the digits.
        canvas.drawText(percentSign, x + percentsValueBounds.width() + spaceBetweenWords + percentsValueBounds.left, y, textPaint);
        //draw arcs
        RectF oval = new RectF(0 + strokeWidth / 2f, 0 + strokeWidth / 2f, w - strokeWidth / 2f, 0 + h - strokeWidth / 2f);

        paint.setColor(filledRingColor);
        paint.setStrokeWidth(strokeWidth);
        // The background ring is drawn first so the progress arc covers it.
        canvas.drawArc(oval, 0, 360, false, paint);

        paint.setColor(progressRingColor);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise by angle.
        canvas.drawArc(oval, -90, angle, false, paint);
    }
}
