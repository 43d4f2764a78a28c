/*
 * Paints placeholder covers for deliverables that have no cover art: a solid background colour, a
 * content-type icon centred at its own size, and up to two single-line captions near the bottom.
 * An instance keeps the icon picked from its type constant and uses it in drawBitmap, which
 * creates a new bitmap; the static drawOnCanvas paints the same layers onto a caller's canvas with
 * a drawable the caller supplies. Layers go background, then icon, then text, so each later layer
 * paints over the earlier ones. Captions are made by laying out a text view off screen and copying
 * its drawing cache onto the canvas.
 */
package com.meldalio.tolino.android.drawing.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.TelekomTypeface;
import com.meldalio.tolino.android.R;

import de.meldalio.mesh.business.command.local.CleaningCommandAddEdataLocally;

public class DeliverableDefaultCover implements CleaningCommandAddEdataLocally.DefaultCoverProvider {

	/**
	 * These are the only values createDefaultDrawable maps to an icon; any other value gives no
	 * icon, so just the background and the text are drawn.
	 */
	public static final int CONTENT_TYPE_BOOKS = 1;
	public static final int CONTENT_TYPE_MUSIC = 2;
	public static final int CONTENT_TYPE_VIDEO = 3;

	private static void drawBookBackground(Resources res, Canvas canvas, Rect destRect) {

		// Draw rectangle (border is no matter at this point)
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(res.getColor(R.color.default_cover_background_color_1));
		backgroundPaint.setDither(true);
		// Fills the whole destination rectangle, which is why it has to be painted first, as the
		// base layer.
		canvas.drawRect(destRect, backgroundPaint);
	}

	private static void drawBookBackgroundImage(Resources res, Canvas canvas, Rect destRect, Drawable drawable) {

		if (drawable != null) {

			int imageWidth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();
			// Centres the icon without scaling it: a rect 200 wide with an icon 80 wide gives left
			// = 0 + (200 - 80) / 2 = 60; an icon wider than the rect gets a negative offset and
			// overhangs both sides.
			int imageLeft = destRect.left + (destRect.width() - imageWidth) / 2;
			int imageRight = imageLeft + imageWidth;
			int imageTop = destRect.top + (destRect.height() - imageHeight) / 2;
			int imageBottom = imageTop + imageHeight;
			Rect rectImage = new Rect(imageLeft, imageTop, imageRight, imageBottom);

			drawable.setDither(true);
			drawable.setBounds(rectImage);
			drawable.draw(canvas);

		}

	}

	public static void drawOnCanvas(Context context, Canvas canvas, String firstText, String secondText, Rect destRect, Drawable drawable) {

		// A null context or canvas makes this do nothing; null texts count as empty, and captions
		// are skipped only when both are empty.
		if (context != null && canvas != null) {

			if (firstText == null) {
				firstText = "";
			}

			if (secondText == null) {
				secondText = "";
			}

			Resources res = context.getResources();

			drawBookBackground(res, canvas, destRect);
			drawBookBackgroundImage(res, canvas, destRect, drawable);

			if (!"".equals(firstText) || !"".equals(secondText)) {
				drawTextLines(context, res, canvas, destRect, firstText, secondText);
			}

		}

	}

	/**
	 * Both lines are the rect width minus the left and right margins; the first sits two line
	 * heights above the bottom margin and the second right below it, so bottom 300, margin 20 and
	 * height 30 put them at y 220 and 250.
	 */
	private static void drawTextLines(Context context, Resources res, Canvas canvas, Rect destRect, String firstText, String secondText) {

		// Draw bitmap
		float textLineTextSize = res.getDimension(R.dimen.default_cover_text_line_text_size);
		Log.d("textLineSize", String.valueOf(textLineTextSize));
		int textLineMarginLeft = (int) res.getDimension(R.dimen.default_cover_text_line_text_marginLeft);
		int textLineMarginRight = (int) res.getDimension(R.dimen.default_cover_text_line_text_marginRight);
		int textLineMarginBottom = (int) res.getDimension(R.dimen.default_cover_text_line_text_marginBottom);
		int textLineHeight = (int) res.getDimension(R.dimen.default_cover_text_line_text_height);
		int textLineWidth = destRect.width() - textLineMarginLeft - textLineMarginRight;
		int textFirstLineColor = res.getColor(R.color.default_cover_text_first_line_text_color);
		int textSecondLineColor = res.getColor(R.color.default_cover_text_second_line_text_color);
		// Draw 1. line
		TelekomTextView view1 = new TelekomTextView(context);
		view1.setText(firstText);
		view1.setSingleLine();
		view1.setEllipsize(TextUtils.TruncateAt.END);
		view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLineTextSize);
		view1.setGravity(Gravity.TOP);
		view1.setTextColor(textFirstLineColor);
		// Only the first line is upper-cased; the second keeps the case it was given.
		view1.setAllCaps(true);
		view1.setTelekomTypeface(TelekomTypeface.GUEDA_NOR, context);
		TextPaint paint1 = view1.getPaint();
		paint1.setDither(true);
		paint1.setAntiAlias(true);
		// The view is never attached to a window, so the cache is enabled and then exact measure
		// and layout are forced; this lets getDrawingCache render it into a bitmap the size of the
		// line box, with overflowing text cut by an end ellipsis.
		view1.setDrawingCacheEnabled(true);
		view1.measure(View.MeasureSpec.makeMeasureSpec(textLineWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(textLineHeight, View.MeasureSpec.EXACTLY));
		view1.layout(0, 0, textLineWidth, textLineHeight);
		canvas.drawBitmap(view1.getDrawingCache(),
				destRect.left + textLineMarginLeft,
				destRect.bottom - textLineMarginBottom - textLineHeight * 2,
				new Paint());
		// Turning the cache off after the copy lets this throwaway view drop its cached bitmap.
		view1.setDrawingCacheEnabled(false);

		// Draw 2. line
		TelekomTextView view2 = new TelekomTextView(context);
		view2.setText(secondText);
		view2.setSingleLine();
		view2.setEllipsize(TextUtils.TruncateAt.END);
		view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLineTextSize);
		view2.setGravity(Gravity.TOP);
		view2.setTextColor(textSecondLineColor);
		view2.setTelekomTypeface(TelekomTypeface.GUEDA_NOR, context);
		TextPaint paint2 = view2.getPaint();
		paint2.setDither(true);
		paint2.setAntiAlias(true);
		view2.setDrawingCacheEnabled(true);
		view2.measure(View.MeasureSpec.makeMeasureSpec(textLineWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(textLineHeight, View.MeasureSpec.EXACTLY));
		view2.layout(0, 0, textLineWidth, textLineHeight);
		canvas.drawBitmap(view2.getDrawingCache(),
				destRect.left + textLineMarginLeft,
				destRect.bottom - textLineMarginBottom - textLineHeight,
				new Paint());
		view2.setDrawingCacheEnabled(false);

	}

	/**
	 * Icon set by the constructor or by setCoverType; it is null when the type matches no known
	 * constant.
	 */
	private Drawable drawable;

	public DeliverableDefaultCover(Context context, int type) {

		drawable = createDefaultDrawable(context, type);

	}

	private Drawable createDefaultDrawable(Context context, int type) {

		Drawable drawable = null;

		switch (type) {
		case CONTENT_TYPE_BOOKS:
			drawable = context.getResources().getDrawable(R.drawable.icon_default_lesen);
			break;
		case CONTENT_TYPE_MUSIC:
			drawable = context.getResources().getDrawable(R.drawable.icon_default_hoeren);
			break;
		case CONTENT_TYPE_VIDEO:
			drawable = context.getResources().getDrawable(R.drawable.icon_default_sehen);
			break;
		}

		return drawable;

	}

	@Override
	public Bitmap drawBitmap(Context context, String firstText, String secondText, Bitmap.Config config, int width, int height) {

		Bitmap bitmap = null;

		// Returns null for a null context or a size below 1x1.
		if (context != null && width >= 1 && height >= 1) {

			if (firstText == null) {
				firstText = "";
			}

			if (secondText == null) {
				secondText = "";
			}

			if (config == null) {
				// RGB_565 is the fallback when no config is given; it stores no alpha channel.
				config = Bitmap.Config.RGB_565;
			}

			Resources res = context.getResources();

			Rect destRect = new Rect(0, 0, width, height);

			// If createBitmap throws, for example with an OutOfMemoryError, the Throwable is
			// logged and null is returned; a failure after creation returns the partly painted
			// bitmap.
			try {
				bitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);
				drawBookBackground(res, canvas, destRect);
				drawBookBackgroundImage(res, canvas, destRect, drawable);
				// Nulls have already been turned into empty strings, so this is the same
				// both-empty test that drawOnCanvas makes.
				if (!TextUtils.isEmpty(firstText) || !TextUtils.isEmpty(secondText)) {
					drawTextLines(context, res, canvas, destRect, firstText, secondText);
				}

			} catch (Throwable throwable) {
				Logger.e("", throwable);
			}

		}

		return bitmap;

	}

	/**
	 * Swaps the icon used by later drawBitmap calls; the same type mapping as in the constructor
	 * applies.
	 */
	public void setCoverType(Context context, int type) {

		drawable = createDefaultDrawable(context, type);

	}

}
