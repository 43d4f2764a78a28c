package de.meldalio.tolino.audio.ui.util;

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

import de.meldalio.mesh.types.DocumentType;
import de.meldalio.tolino.audio.lib.R;

/**
 * Thumbnail-sized default covers. They use the same background colour and smaller icons with no
 * author or title. There is also a cover for new documents that shows the document type in a
 * coloured box.
 */
public class DeliverableDefaultCoverThumbnail {

    /**
     * Same mapping as DeliverableDefaultCover, but to the smaller icons. Unknown types give null,
     * so only the background is drawn. A new drawable is loaded on every call.
     */
    private static Drawable createDefaultDrawable(Context context, int contentType){
        Drawable headerImage = null;


        switch (contentType) {
            case DeliverableDefaultCover.CONTENT_TYPE_BOOKS:
                headerImage = context.getResources().getDrawable(R.drawable.icon_default_lesen_smaller);
                break;
            case DeliverableDefaultCover.CONTENT_TYPE_MUSIC:
                headerImage = context.getResources().getDrawable(R.drawable.icon_default_hoeren_smaller);
                break;
            case DeliverableDefaultCover.CONTENT_TYPE_VIDEO:
                headerImage = context.getResources().getDrawable(R.drawable.icon_default_sehen_smaller);
                break;
        }
        return headerImage;
    }


    /**
     * @param context
     *            activity context.
     * @return The image with the desired format or null.
     */
    public static Bitmap drawBitmap(   Context context,
                                Bitmap.Config bitmapConfig,
                                int width,
                                int height,
                                int mediaType) {


        Bitmap returnBitmap = null;

        // A width or height below 1 returns null without drawing.
        if ((context != null) && width >= 1 && height >= 1) {

            // A null config falls back to RGB_565, which has no alpha channel.
            bitmapConfig = bitmapConfig == null ? Bitmap.Config.RGB_565 : bitmapConfig;

            Resources theResources = context.getResources();
            Rect destRect = new Rect(0, 0, width, height);

            // Throwable is caught and logged. The result is null if bitmap creation failed.
            try {
                // - Create the return bitmap
                // - Draw the cover background
                // - Draw the background image
                returnBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                Canvas canvas = new Canvas(returnBitmap);

                // Draw the background
                drawBookBackground(theResources, canvas, destRect);

                // Draw the background image
                drawBookBackgroundImage(theResources, canvas, destRect, createDefaultDrawable(context, mediaType));

            } catch (Throwable th) {
                Logger.e("", th);
            }
        }

        return returnBitmap;
    }

    private static void drawBookBackground(Resources res,
                                           Canvas canvas,
                                           Rect destRect) {

        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(res.getColor(R.color.default_cover_background_color_1));
        backgroundPaint.setDither(true);

        canvas.drawRect(    destRect,
                backgroundPaint);
    }


    private static void drawBookBackgroundImage(Resources res, Canvas canvas, Rect destRect, Drawable defaultCoverDrawable) {

        if(defaultCoverDrawable != null) {

            int imageWidth = defaultCoverDrawable.getIntrinsicWidth();
            int imageHeight = defaultCoverDrawable.getIntrinsicHeight();

            // Centred at intrinsic size, with no scaling. Example: a 100x150 rect and a 40x40 icon
            // give left 30, top 55.
            int left = destRect.left + (destRect.width() - imageWidth) /2;
            int right = left + imageWidth;
            int top = destRect.top + (destRect.height()-imageHeight) /2;
            int bottom = top + imageHeight;

            Rect rectFit = new Rect(    left,
                    top,
                    right,
                    bottom);
            defaultCoverDrawable.setDither(true);
            defaultCoverDrawable.setBounds(rectFit);
            defaultCoverDrawable.draw(canvas);

        }
    }

    /**
     * Draws the text representing the document type.
     * @param context the {@link Context} to use for the drawing
     * @param res the {@link Resources} to use for the drawing
     * @param canvas the {@link Canvas} to write the document type on
     * @param destRect the destination for the written text
     * @param docType the document type
     */
    private static void drawDocTypeText(   Context context,
                                         Resources res,
                                         Canvas canvas,
                                         Rect destRect,
                                         String docType) {


        int textDocTypeColor = res.getColor(R.color.default_cover_thumbnail_new_document_text_color);
        int textDocTypeLines = res.getInteger(R.integer.default_cover_thumbnail_no_cover_text_lines);

        float textDocTypeSize = res.getDimension(R.dimen.default_cover_thumbnail_new_document_text_size);

        int textDocTypeMarginTop = res.getDimensionPixelSize(R.dimen.default_cover_thumbnail_new_document_text_marginTop);
        int textDocTypeMarginLeftRight = res.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_marginLeftRight);

        int noCoverTextFildMarginBottom = res.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_field_marginBottom);
        int noCoverTextFildHeight = res.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_field_height);



        // The text area height leaves out its top margin, the box and its bottom margin. Example:
        // height 180, top margin 10, margin 20 and box 40 give 110.
        int docTypeTextHeight = destRect.height() - textDocTypeMarginTop - noCoverTextFildMarginBottom - noCoverTextFildHeight;

        // Both side margins are removed. Example: width 120 with margin 10 gives 100.
        int docTypeTextWidth =  destRect.width() - textDocTypeMarginLeftRight - textDocTypeMarginLeftRight;


        // Create The body template for drawing
        TelekomTextView docTypeTextView = new TelekomTextView(context);

        // The line count comes from resources, and the text is centred both ways inside the area.
        docTypeTextView.setLines(textDocTypeLines);
        docTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDocTypeSize);
        docTypeTextView.setGravity(Gravity.CENTER);
        docTypeTextView.setTextColor(textDocTypeColor);

        // Anti-aliasing
        TextPaint htmlPaint = docTypeTextView.getPaint();
        htmlPaint.setDither(true);
        htmlPaint.setAntiAlias(true);

        docTypeTextView.setText(docType);

        // Enable the drawing cache to render the view into a bitmap
        docTypeTextView.setDrawingCacheEnabled(true);

        // Measure the view with its exact size
        docTypeTextView.measure(    View.MeasureSpec.makeMeasureSpec(docTypeTextWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(docTypeTextHeight, View.MeasureSpec.EXACTLY));

        // The view is never attached to a window, so measure and layout must run before
        // getDrawingCache.
        docTypeTextView.layout( 0,
                0,
                docTypeTextWidth,
                docTypeTextHeight);

        // draw the VIEW
        canvas.drawBitmap(  docTypeTextView.getDrawingCache(),
                destRect.left + textDocTypeMarginLeftRight,
                destRect.top + textDocTypeMarginTop,
                new Paint());

        // Disable the caching after drawing
        docTypeTextView.setDrawingCacheEnabled(false);
    }


    /**
     * Creates the cover for new documents
     * @param context the {@link Context} to use for the drawing
     * @param bitmapConfig the {@link Bitmap.Config} to use for the drawing
     * @param width the desired width for the cover
     * @param height the desired height for the cover
     * @param documentType the document type
     * @return the drawn bitmap
     */
    public static Bitmap drawNewDocumentBitmap(  Context context,
                                                 Bitmap.Config bitmapConfig,
                                                 int width,
                                                 int height,
                                                 DocumentType documentType) {


        Bitmap returnBitmap = null;

        if ((context != null) && width >= 1 && height >= 1) {

            bitmapConfig = bitmapConfig == null ? Bitmap.Config.RGB_565 : bitmapConfig;

            Resources theResources = context.getResources();
            Rect destRect = new Rect(0, 0, width, height);
            // documentType must not be null. It is read before the try block, so a null throws to
            // the caller instead of being logged. The text is uppercased with the default locale.
            String docTypeText = documentType.toString().toUpperCase();

            // Order matters: background first, then the box, then the text last so it sits on top
            // of the box.
            try {
                // - Create the return bitmap
                // - Draw the cover background and the box for the doc type text
                // - Draw the text
                returnBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                Canvas canvas = new Canvas(returnBitmap);

                // Draw the background
                drawBookBackground(theResources, canvas, destRect);

                // Draw the document type box
                drawNoCoverBackgroundColor(context, theResources, canvas, destRect, documentType);

                // Draw the texts
                drawDocTypeText(context, theResources, canvas, destRect, docTypeText);

            } catch (Throwable th) {
                Logger.e(th);
            }
        }

        return returnBitmap;
    }

    /**
     * Draws the colored box for the document type text.
     * @param context the {@link Context} to use for the drawing
     * @param res the {@link Resources} to use for the drawing
     * @param canvas the {@link Canvas} to write the document type on
     * @param destRect the destination for the written text
     * @param type the document type that selects the box color
     */
    private static void drawNoCoverBackgroundColor(  Context context,
                                                     Resources res,
                                                     Canvas canvas,
                                                     Rect destRect,
                                                     DocumentType type){


        int noCoverTextFildMarginBottom = res.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_field_marginBottom);
        int noCoverTextFildHeight = res.getDimensionPixelSize(R.dimen.default_cover_thumbnail_no_cover_text_field_height);

        // The box spans the full width and ends marginBottom above the bottom edge. Example:
        // height 180, marginBottom 20 and box height 40 give top 120 and bottom 160.
        Rect backgroundRect =  new Rect(destRect.left,
                                        destRect.bottom-noCoverTextFildHeight - noCoverTextFildMarginBottom,
                                        destRect.right,
                                        destRect.bottom-noCoverTextFildMarginBottom);

        Paint backgroundPaint = new Paint();

        // Set color depending on document type
        switch(type){
            // txt shares its colour with every type not listed here.
            case txt:
                backgroundPaint.setColor(res.getColor(R.color.default_cover_no_cover_text_background_color));
                break;
            case epub:
                backgroundPaint.setColor(res.getColor(R.color.default_cover_no_cover_text_epub_background_color));
                break;
            case pdf:
                backgroundPaint.setColor(res.getColor(R.color.default_cover_no_cover_text_pdf_background_color));
                break;
            case acsm:
                backgroundPaint.setColor(res.getColor(R.color.default_cover_no_cover_text_acsm_background_color));
                break;
            default:
                backgroundPaint.setColor(res.getColor(R.color.default_cover_no_cover_text_background_color));
                break;
        }

        canvas.drawRect(backgroundRect, backgroundPaint);


    }

    /**
     * Draws only the background and the caller's icon, with no text. Nothing is caught, and a null
     * context or canvas draws nothing.
     */
    public static void drawOnCanvas(Context context,
                                    Canvas canvas,
                                    Rect destRect,
                                    Drawable defaultCoverDrawable) {
        if ((context != null) && (canvas != null)) {


            Resources theResources = context.getResources();

            // Draw the background
            drawBookBackground(theResources, canvas, destRect);

            // Draw the background image
            DeliverableDefaultCoverThumbnail.drawBookBackgroundImage(theResources, canvas, destRect, defaultCoverDrawable);


        }
    }
}
