/*
 * Paints smaller placeholder thumbnails in two styles. drawBitmap and drawOnCanvas paint the
 * background colour with a centred content-type icon and no text, using the type constants of
 * DeliverableDefaultCover but smaller icon resources. drawNewDocumentBitmap marks a document by
 * its DocumentType instead: over the background it paints a band near the bottom, coloured per
 * type, then the type name in upper case, centred in the area between the top margin and the band.
 * The band and that text area read the same two dimension resources, so changing either one moves
 * both together.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.R;

import de.meldalio.mesh.types.DocumentType;

public class DeliverableDefaultCoverThumbnail {

	/**
	 * Unknown types return null, and drawBookBackgroundImage then skips the icon, leaving only the
	 * background.
	 */
	private static Drawable createDefaultDrawable(Context context, int type) {

		Drawable drawable = null;

		switch (type) {
		case DeliverableDefaultCover.CONTENT_TYPE_BOOKS:
			drawable = context.getResources().getDrawable(R.drawable.icon_default_lesen_smaller);
			break;
		case DeliverableDefaultCover.CONTENT_TYPE_MUSIC:
			drawable = context.getResources().getDrawable(R.drawable.icon_default_hoeren_smaller);
			break;
		case DeliverableDefaultCover.CONTENT_TYPE_VIDEO:
			drawable = context.getResources().getDrawable(R.drawable.icon_default_sehen_smaller);
			break;
		}

		return drawable;

	}

	public static Bitmap drawBitmap(Context context, Bitmap.Config config, int width, int height, int type) {

		Bitmap bitmap = null;

		// A null context or a size below 1x1 returns null, and a Throwable during creation is
		// logged and also gives null.
		if (context != null && width >= 1 && height >= 1) {

			if (config == null) {
				config = Bitmap.Config.RGB_565;
			}

			Resources res = context.getResources();

			Rect destRect = new Rect(0, 0, width, height);

			try {
				bitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);
				drawBookBackground(res, canvas, destRect);
				// A new drawable is loaded on every call because this class keeps no state between
				// calls.
				drawBookBackgroundImage(res, canvas, destRect, createDefaultDrawable(context, type));
			} catch (Throwable throwable) {
				Logger.e("", throwable);
			}

		}

		return bitmap;

	}

	private static void drawBookBackground(Resources res, Canvas canvas, Rect destRect) {

		// Draw rectangle (border is no matter at this point)
		Paint backgroundPaint = new Paint();
		// Uses the same colour resource as the full-size cover, so both kinds of placeholder share
		// one base colour.
		backgroundPaint.setColor(res.getColor(R.color.default_cover_background_color_1));
		backgroundPaint.setDither(true);
		canvas.drawRect(destRect, backgroundPaint);

	}

	private static void drawBookBackgroundImage(Resources res, Canvas canvas, Rect destRect, Drawable drawable) {

		if (drawable != null) {

			int imageWidth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();
			// Centred at its own size without scaling: a thumbnail 120 high with an icon 48 high
			// gives top = (120 - 48) / 2 = 36.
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

	/**
	 * Draw type information on no cover bitmaps
	 * 
	 * @param context
	 * @param resources
	 * @param canvas
	 * @param rectToFill
	 * @param typeAsText
	 */
	private static void drawDocTypeText(final Context context, final Resources resources, final Canvas canvas, final Rect rectToFill,
			final String typeAsText) {

		// Style informations (do not change any value)
		final int textBodyColor = resources.getColor(R.color.default_cover_thumbnail_new_document_text_color);
		// setLines fixes the view at this many lines from the integer resource, whatever the
		// length of the text.
		final int textBodyLines = resources.getInteger(R.integer.default_cover_thumbnail_no_cover_text_lines);

		final float textBodySize = resources.getDimension(R.dimen.default_cover_thumbnail_new_document_text_size);
		final int textBodyMarginTop = resources.getDimensionPixelSize(R.dimen.default_cover_thumbnail_new_document_text_marginTop);
		final int textBodyMarginLeftRight = resources.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_marginLeftRight);

		final int noCoverTextFildMarginBottom = resources.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_field_marginBottom);
		final int noCoverTextFildHeight = resources.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_field_height);

		// The label area starts below its top margin and ends where the coloured type band begins.
		// Example: height 160, top margin 10, band 30, band margin 10 leaves 110 pixels.
		final int textBodyHeight = rectToFill.height() - textBodyMarginTop - noCoverTextFildMarginBottom - noCoverTextFildHeight;
		// The side margin is taken off once for each side: 100 wide with a margin of 8 leaves 84.
		final int textBodyWidth = rectToFill.width() - textBodyMarginLeftRight - textBodyMarginLeftRight;

		TelekomTextView docTypeTextView = new TelekomTextView(context);
		docTypeTextView.setLines(textBodyLines);
		docTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBodySize);
		// CENTER places the text in the middle both across and down within the label area.
		docTypeTextView.setGravity(Gravity.CENTER);
		docTypeTextView.setTextColor(textBodyColor);

		TextPaint textPaint = docTypeTextView.getPaint();

		textPaint.setDither(true);
		textPaint.setAntiAlias(true);
		docTypeTextView.setText(typeAsText);
		// The off-screen view is turned into a bitmap the same way as in DeliverableDefaultCover:
		// cache on, exact measure and layout, copy, then cache off.
		docTypeTextView.setDrawingCacheEnabled(true);
		docTypeTextView.measure(View.MeasureSpec.makeMeasureSpec(textBodyWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(textBodyHeight,
				View.MeasureSpec.EXACTLY));
		docTypeTextView.layout(0, 0, textBodyWidth, textBodyHeight);
		// It is offset by the same margins used to size it, so the label fills exactly the area
		// above the band.
		canvas.drawBitmap(docTypeTextView.getDrawingCache(), rectToFill.left + textBodyMarginLeftRight, rectToFill.top + textBodyMarginTop,
				new Paint());

		docTypeTextView.setDrawingCacheEnabled(false);
	}

	/**
	 * Draws a file-type bitmap for new documents.
	 * 
	 * @param context
	 *            The current context
	 * @param config
	 *            The target-bitmap Config
	 * @param width
	 *            The target-bitmap width
	 * @param height
	 *            The target-bitmap height
	 * @param type
	 *            The file type
	 * @return A bitmap for the file type or NULL
	 */
	public static Bitmap drawNewDocumentBitmap(final Context context, Bitmap.Config config, int width, int height, final DocumentType type) {

		Bitmap bitmap = null;

		// A null context or a size below 1x1 returns null without touching type.
		if (context != null && width >= 1 && height >= 1) {

			if (config == null) {
				config = Bitmap.Config.RGB_565;
			}

			Resources res = context.getResources();

			Rect destRect = new Rect(0, 0, width, height);

			// type is dereferenced before the try block, so a null type throws a
			// NullPointerException here instead of being logged.
			String typeString = type.toString().toUpperCase();

			try {
				bitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);
				// The band is painted before the label, and the label area ends where the band
				// begins, so the two sit one above the other.
				drawBookBackground(res, canvas, destRect);
				drawNoCoverBackgroundColor(context, res, canvas, destRect, type);
				drawDocTypeText(context, res, canvas, destRect, typeString);
			} catch (Throwable throwable) {
				Logger.e(throwable);
			}

		}

		return bitmap;

	}

	/**
	 * Draw NoCover background rectangle
	 * 
	 * @param context
	 * @param resources
	 * @param canvas
	 * @param rectToFill
	 * @param type
	 */
	private static void drawNoCoverBackgroundColor(final Context context, final Resources resources, final Canvas canvas, final Rect rectToFill,
			final DocumentType type) {

		// Style informations (do not change any value)
		final int noCoverTextFildMarginBottom = resources.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_field_marginBottom);
		// These two values set the band: full width and raised by the margin, so height 160, band
		// 30 and margin 10 give top 120 and bottom 150.
		final int noCoverTextFildHeight = resources.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_field_height);

		// Draw background-rectangle
		Rect noCoverRect = new Rect(rectToFill.left, rectToFill.bottom - noCoverTextFildHeight - noCoverTextFildMarginBottom, rectToFill.right,
				rectToFill.bottom - noCoverTextFildMarginBottom);

		Paint paint = new Paint();
		// txt gets the same colour as the default case, so only pdf, acsm and epub have colours of
		// their own.
		switch (type) {
		case pdf:
			paint.setColor(resources.getColor(R.color.default_cover_no_cover_text_pdf_background_color));
			break;
		case acsm:
			paint.setColor(resources.getColor(R.color.default_cover_no_cover_text_acsm_background_color));
			break;
		case epub:
			paint.setColor(resources.getColor(R.color.default_cover_no_cover_text_epub_background_color));
			break;
		case txt:
			paint.setColor(resources.getColor(R.color.default_cover_no_cover_text_background_color));
			break;

		default:
			paint.setColor(resources.getColor(R.color.default_cover_no_cover_text_background_color));
			break;
		}
		canvas.drawRect(noCoverRect, paint);
	}

	/**
	 * Paints only the background and the given drawable onto the caller's canvas; a null context
	 * or canvas does nothing, and a null drawable leaves just the background.
	 */
	public static void drawOnCanvas(final Context context, final Canvas canvas, final Rect destRect, final Drawable drawable) {

		if (context != null && canvas != null) {

			Resources res = context.getResources();

			drawBookBackground(res, canvas, destRect);
			drawBookBackgroundImage(res, canvas, destRect, drawable);

		}

	}

}
