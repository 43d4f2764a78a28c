package com.meldalio.tolino.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldalio.tolino.android.R;
import com.meldalio.tolino.reader.util.ColorSchemaType;

/**
 * Draws one circle of radiusSize by radiusSize pixels, filled with filledRingColor. Its outline
 * uses enableRingColor while enabled and the fill color otherwise.
 */
public class ColorSchemeIndicator extends View {

	/**
	 * strokeWidth for round edges of a scheme icon.
	 */
	private float strokeWidth;

	/**
	 * base color (is filled color of a scheme icon).
	 */
	private int filledRingColor = getResources().getColor(R.color.black);

	/**
	 * color for border of scheme icon.
	 */
	private int enableRingColor = getResources().getColor(R.color.UI_branding_color);

	/**
	 * the size of the scheme icon.
	 */
	private int radiusSize = 24;

	/**
	 * the base paintbrush for our view. updated with configs as needed
	 */
	private Paint paint;

	/**
	 * applyAttributes reads its default dimensions and colors through this field, so every
	 * constructor sets it before calling applyAttributes.
	 */
	private Context context;

	/**
	 * is set to #true when the icon is selected. is used to highlight the
	 * selected icon over other ColorSchemeIndicator's.
	 */
	private boolean isEnabled = false;

	/**
	 * is set for identification of ColorSchemeIndicator with get- and
	 * setColorSchemeTag methods.
	 */
	private int colorSchemeTag = 0;

	public ColorSchemeIndicator(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ColorSchemeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ColorSchemeIndicator, 0, 0);
		applyAttributes(a);
		init();
	}

	public ColorSchemeIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ColorSchemeIndicator, defStyle, 0);
		applyAttributes(a);
		init();
	}

	/**
	 * returns the colorSchemeTag, to identify this ColorSchemeIndicator in views.
	 */
	public int getColorScheme() {
		return colorSchemeTag;
	}

	/**
	 * sets the color scheme tag to this view. for cross reference use
	 * @param colorSchemeTag	integer value
	 */
	public void setColorSchemeTag(int colorSchemeTag) {
		this.colorSchemeTag = colorSchemeTag;
	}

	/**
	 * retrieves corresponding ColorSchemaType enum.
	 */
	public ColorSchemaType getColorSchemaType() {
		// The scheme comes from the fill color, not from colorSchemeTag. Two indicators with the
		// same fill resolve to the same type.
		return ColorSchemaType.getColorSchemeFromColor(filledRingColor);
	}

	/**
	 * parses the attributes of this view.
	 */
	private void applyAttributes(TypedArray a) {
		try {
			this.strokeWidth = a.getDimensionPixelSize(
					R.styleable.ColorSchemeIndicator_stroke_width, context
							.getResources().getDimensionPixelSize(
									R.dimen.i_stroke_line_radius));

			this.filledRingColor = a.getColor(
					R.styleable.ColorSchemeIndicator_filled_ring_color,
					getContext().getResources().getColor(
							android.R.color.black));

			this.enableRingColor = a.getColor(
					R.styleable.ColorSchemeIndicator_enable_ring_color, context
							.getResources().getColor(
									R.color.UI_branding_color));

			this.radiusSize = a.getDimensionPixelSize(
					R.styleable.ColorSchemeIndicator_radius,
					context.getResources().getDimensionPixelSize(
							R.dimen.h_color_scheme_icon_size));

			this.isEnabled = a.getBoolean(
					R.styleable.ColorSchemeIndicator_enable_color_ring, false);

		} finally {
			// Recycled in finally so the array goes back to the pool even if a lookup throws. It
			// must not be read after this.
			a.recycle();
		}
	}

	/**
	 * sets up the paint; called by all constructors.
	 */
	public void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// The ring color depends on this flag, so the view is redrawn straight away.
		this.isEnabled = isEnabled;
		invalidate();
	}

	@Override
	public boolean isEnabled() {
		return isEnabled;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		// The circle is sized from radiusSize, not from the view's measured width and height.
		int w = radiusSize;
		int h = radiusSize;

		// A stroke is centered on the oval's edge, so the oval is inset by half the stroke width
		// to keep it inside the box. With radiusSize 24 and stroke 4, the oval spans 2 to 22.
		RectF rect = new RectF(0 + this.strokeWidth / 2,
				0 + this.strokeWidth / 2, w - this.strokeWidth / 2, h
						- this.strokeWidth / 2);

		// set defaults
		paint.setColor(filledRingColor);
		paint.setStrokeWidth(this.strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		// draw the filled circle in the back
		paint.setStyle(Paint.Style.FILL);
		// The fill is drawn first so the outline drawn after it covers its edge.
		canvas.drawArc(rect, 0, 360, false, paint);

		// draw the border of the actual circle
		if (isEnabled) {
			paint.setColor(enableRingColor);
		} else {
			paint.setColor(filledRingColor);
		}

		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(rect, 0, 360, false, paint);

	}
}
