/*
 * Renders placeholder cover bitmaps in three layers: a solid background fill, a content-type icon
 * centered on it, and up to two single-line text rows (author above title) near the bottom edge.
 * The instance method drawBitmap creates a bitmap of the requested size and runs the three drawing
 * steps in that order, each painting over the previous one. The static drawOnCanvas runs the same
 * steps onto a caller's canvas with a caller-supplied icon. An instance picks its icon from the
 * cover type in the constructor, and setCoverType can replace it, so later drawBitmap calls use
 * the newest icon.
 */
package de.meldalio.tolino.audio.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.TelekomTypeface;

import de.meldalio.tolino.audio.command.DefaultCoverProvider;
import de.meldalio.tolino.audio.lib.R;

/**
 * Draws a default cover image for a document, given its author and title.
 *
 */
public class DeliverableDefaultCover implements DefaultCoverProvider {

    /**
     * Cover type: Books
     */
    public static final int CONTENT_TYPE_BOOKS = 1;

    /**
     * Cover type: Music
     */
    public static final int CONTENT_TYPE_MUSIC = 2;

    /**
     * Cover type: Video
     */
    public static final int CONTENT_TYPE_VIDEO = 3;

    /**
     * Fills the whole destination rectangle with the cover background color; it must run before
     * the icon and text, which are painted over it.
     */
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

        // With a null icon nothing is drawn here, so the cover shows only the background and any
        // text.
        if(defaultCoverDrawable != null) {

            int imageWidth = defaultCoverDrawable.getIntrinsicWidth();
            int imageHeight = defaultCoverDrawable.getIntrinsicHeight();

            // Centers the icon at its intrinsic size without scaling. Example: destination width
            // 300 and icon width 100 give left 0 + (300 - 100) / 2 = 100 and right 200; an icon
            // wider than the destination gets a negative offset and reaches past both sides.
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
     * Does nothing when context or canvas is null; unlike drawBitmap, it does not catch
     * exceptions, so a failure while drawing reaches the caller.
     */
    public static void drawOnCanvas(Context context,
                                    Canvas canvas,
                                    String author,
                                    String title,
                                    Rect destRect,
                                    Drawable defaultCoverDrawable) {
        if ((context != null) && (canvas != null)) {

            // Null author or title becomes empty, so the check below draws text when at least one
            // is non-empty; the empty one still gets its row, just blank.
            author = author == null ? "" : author;
            title = title == null ? "" : title;
            Resources theResources = context.getResources();

            // Draw the background
            drawBookBackground(theResources, canvas, destRect);

            // Draw the background image
            DeliverableDefaultCover.drawBookBackgroundImage(theResources, canvas, destRect, defaultCoverDrawable);


            // Draw the texts
            if (!"".equals(author) || !"".equals(title)) {
                // Text comes last so it lies on top of the background and the icon.
                drawTextLines(context, theResources, canvas, destRect, author, title);
            }
        }
    }

    /**
     * Draw the texts (author and title).
     * @param context
     * @param theResources
     * @param canvas
     * @param destRect
     * @param author
     * @param title
     */
    private static void drawTextLines(  Context context,
                                        Resources theResources,
                                        Canvas canvas,
                                        Rect destRect,
                                        String author,
                                        String title) {
        // Paint the AUTHOR

        // AUTHOR: String and text color
        int textFirstLineColor = theResources.getColor(R.color.default_cover_text_first_line_text_color);
        // The first color goes to the author row and this second color to the title row; both rows
        // share one text size.
        int textSecondLineColor = theResources.getColor(R.color.default_cover_text_second_line_text_color);


        // AUTHOR: Text size
        float textFirstLineSize = theResources.getDimension(R.dimen.default_cover_text_line_text_size);
        int textLineSizeMarginLeft = (int) theResources.getDimension(R.dimen.default_cover_text_line_text_marginLeft);
        int textLineSizeMarginRight = (int) theResources.getDimension(R.dimen.default_cover_text_line_text_marginRight);
        int textLineSizeMarginBottom = (int) theResources.getDimension(R.dimen.default_cover_text_line_text_marginBottom);

        // Rows are stacked upward from the bottom margin. Example: height 400, bottom margin 20
        // and line height 30 put the author row's top at 400 - 20 - 60 = 320 and the title row's
        // top at 350, ending at 380.
        int textLineHeight = (int) theResources.getDimension(R.dimen.default_cover_text_line_text_height);

        int frameHeight = textLineHeight;
        // Each row spans the destination width minus both side margins. Example: width 300 with
        // margins 20 and 20 gives 260.
        int frameWidth = destRect.width() - textLineSizeMarginLeft - textLineSizeMarginRight;


        // Create The AUTHOR body template for drawing
        TelekomTextView authorBodyHtmlTextView = new TelekomTextView(context);
        authorBodyHtmlTextView.setText(author);
        // One line with an end ellipsis keeps long text inside the fixed row height instead of
        // wrapping.
        authorBodyHtmlTextView.setSingleLine();
        authorBodyHtmlTextView.setEllipsize(TextUtils.TruncateAt.END);
        // getDimension already returns pixels, so the size is set in pixel units; a scaled unit
        // would apply the density a second time.
        authorBodyHtmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFirstLineSize);
        authorBodyHtmlTextView.setGravity(Gravity.TOP);
        authorBodyHtmlTextView.setTextColor(textFirstLineColor);

        // Only the author is shown in capitals; the title keeps its own case.
        authorBodyHtmlTextView.setAllCaps(true);
        authorBodyHtmlTextView.setTelekomTypeface(TelekomTypeface.GUEDA_NOR, context);

        // Anti-aliasing
        TextPaint htmlPaint = authorBodyHtmlTextView.getPaint();
        htmlPaint.setDither(true);
        htmlPaint.setAntiAlias(true);

        // Enable the drawing cache to render the view into a bitmap
        authorBodyHtmlTextView.setDrawingCacheEnabled(true);

        // Measure the view with its exact size
        authorBodyHtmlTextView.measure(   View.MeasureSpec.makeMeasureSpec(frameWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frameHeight, View.MeasureSpec.EXACTLY));

        // The view is never attached to a window, so measure and layout must be called by hand;
        // layout at the origin gives it the bounds its drawing cache is rendered from, and the
        // canvas position comes from the drawBitmap offsets below.
        authorBodyHtmlTextView.layout(0,
                0,
                frameWidth,
                frameHeight);

        // draw the VIEW
        canvas.drawBitmap(  authorBodyHtmlTextView.getDrawingCache(),
                destRect.left + textLineSizeMarginLeft,
                destRect.bottom - textLineSizeMarginBottom - textLineHeight*2,
                new Paint());

        // Disable the caching after drawing
        authorBodyHtmlTextView.setDrawingCacheEnabled(false);


        // Paint the TITLE


        // Create The TITLE body template for drawing
        TelekomTextView titleBodyHtmlTextView = new TelekomTextView(context);
        // Set up like the author view except for the second-line color and no forced capitals.
        titleBodyHtmlTextView.setText(title);
        titleBodyHtmlTextView.setSingleLine();
        titleBodyHtmlTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleBodyHtmlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFirstLineSize);
        titleBodyHtmlTextView.setGravity(Gravity.TOP);
        titleBodyHtmlTextView.setTextColor(textSecondLineColor);

        titleBodyHtmlTextView.setTelekomTypeface(TelekomTypeface.GUEDA_NOR, context);

        // Anti-aliasing
        htmlPaint = titleBodyHtmlTextView.getPaint();
        htmlPaint.setDither(true);
        htmlPaint.setAntiAlias(true);

        // Enable the drawing cache to render the view into a bitmap
        titleBodyHtmlTextView.setDrawingCacheEnabled(true);

        // Measure the view with its exact size
        titleBodyHtmlTextView.measure(  View.MeasureSpec.makeMeasureSpec(frameWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frameHeight, View.MeasureSpec.EXACTLY));

        // The title row is laid out the same way but drawn one line height lower than the author
        // row.
        titleBodyHtmlTextView.layout(   0,
                0,
                frameWidth,
                frameHeight);

        // draw the VIEW
        canvas.drawBitmap(  titleBodyHtmlTextView.getDrawingCache(),
                destRect.left + textLineSizeMarginLeft,
                destRect.bottom - textLineSizeMarginBottom - textLineHeight,
                new Paint());

        // Disable the caching after drawing
        titleBodyHtmlTextView.setDrawingCacheEnabled(false);
    }



    /**
     * Icon drawn behind the text by drawBitmap; it stays null for a cover type other than the
     * three constants, and then no icon is drawn.
     */
    private Drawable defaultDrawable = null;



    /**
     * Resolves the icon once here, so each drawBitmap call reuses it rather than loading it again.
     */
    public DeliverableDefaultCover(   Context context,
                                      int coverType){

        this.defaultDrawable = createDefaultDrawable(context, coverType);
    }


    /**
     *
     * @param context
     * @param coverType
     * @return
     */
    private Drawable createDefaultDrawable(Context context, int coverType){
        Drawable headerImage = null;


        // A cover type matching none of the constants leaves headerImage null.
        switch (coverType) {
            case CONTENT_TYPE_BOOKS:
                headerImage = context.getResources().getDrawable(R.drawable.icon_default_lesen);
                break;
            case CONTENT_TYPE_MUSIC:
                headerImage = context.getResources().getDrawable(R.drawable.icon_default_hoeren);
                break;
            case CONTENT_TYPE_VIDEO:
                headerImage = context.getResources().getDrawable(R.drawable.icon_default_sehen);
                break;
        }
        return headerImage;
    }


    /**
     * @param context
     *            activity context.
     * @param author
     *            Used as AUTHOR
     * @param title
     *            Used as TITLE
     * @return The image with the desired format or null.
     */
    @Override
    public Bitmap drawBitmap(   Context context,
                                String author,
                                String title,
                                Bitmap.Config bitmapConfig,
                                int width,
                                int height) {


        // Stays null when the context is missing, either size is below 1, or creating the bitmap
        // fails.
        Bitmap returnBitmap = null;

        if ((context != null) && width >= 1 && height >= 1) {

            author = author == null ? "" : author;
            title = title == null ? "" : title;
            // Without a given config, RGB_565 is used, which stores no alpha channel.
            bitmapConfig = bitmapConfig == null ? Bitmap.Config.RGB_565 : bitmapConfig;

            Resources theResources = context.getResources();
            Rect destRect = new Rect(0, 0, width, height);

            // Catches every Throwable, including an out-of-memory error from createBitmap, and
            // only logs it; a failure after the bitmap exists returns that bitmap only partly
            // drawn.
            try {
                // - Create the return bitmap
                // - Draw the cover background
                // - Draw the text
                returnBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                // The canvas draws straight into returnBitmap, so each step below changes the
                // bitmap that is returned.
                Canvas canvas = new Canvas(returnBitmap);

                // Draw the background
                drawBookBackground(theResources, canvas, destRect);

                // Draw the background image
                drawBookBackgroundImage(theResources, canvas, destRect, defaultDrawable);


                // Draw the texts
                if (!"".equals(author) || !"".equals(title)) {
                    // Same text rule as in drawOnCanvas: skipped only when both author and title
                    // are empty.
                    drawTextLines(context, theResources, canvas, destRect, author, title);
                }
            } catch (Throwable th) {
                Logger.e("", th);
            }
        }

        return returnBitmap;
    }


    /**
     * Swaps in the icon for a new cover type; bitmaps drawn earlier are unchanged, and later
     * drawBitmap calls use the new icon.
     */
    public void setCoverType(Context context, int coverType) {
        defaultDrawable = createDefaultDrawable(context,coverType);
    }
}
