package com.meldalio.commons.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.meldalio.commons.logger.R;

/**
 * A TelekomToast that adds an image and an optional down arrow to its text.
 */
public class TelecomImageToast extends TelekomToast {
    /**
     * These fields are assigned from inflateToastView during the super constructor. They have no
     * initializers, so those values are not reset once the super constructor returns.
     */
    private ImageView arrow;
    private ImageView image;
    
	public TelecomImageToast(Context context, CharSequence text,  int drawable, boolean arrowVisible, int duration, int xPosition, int yPosition) {
		super(context, text, duration, xPosition, yPosition);
        // Runs after super so that inflateToastView has already set image and arrow.
        updateUI(drawable, arrowVisible);
	}
	
	public TelecomImageToast(Context context, int textId, int drawable, boolean arrowVisible, int duration, int xPosition, int yPosition) {
		super(context, textId, duration, xPosition, yPosition);
        updateUI(drawable, arrowVisible);
	}

    private void updateUI(int drawable, boolean arrowVisible) {
        image.setImageResource(drawable);
        // GONE rather than INVISIBLE, so a hidden arrow takes no layout space.
        arrow.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View inflateToastView (Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.telekom_image_toast, null);
		image = (ImageView) view.findViewById(R.id.telekom_toast_image);
		arrow = (ImageView) view.findViewById(R.id.ftu_down_arrow);
		return view;
	}
	
	/**
	 * Make a toast that contains a text, an image and an optional arrow.
	 * @param context  The context to use.  Usually your {@link android.app.Application}
	 *                 or {@link android.app.Activity} object.
	 * @param text  The text to show.  Can be formatted text.
	 * @param drawable  The image resource to show.
	 * @param arrowVisible  Whether the down arrow is shown.
	 * @param duration  How long to display the message.
	 *
	 */
	public static TelecomImageToast makeText(Context context, CharSequence text, int drawable,  boolean arrowVisible,int duration) {
		TelecomImageToast result = new TelecomImageToast(context, text, drawable, arrowVisible, duration, -1, -1);
		return result;
	}
	
	/**
	 * Make a toast that contains a text, an image and an optional arrow.
	 * @param context  The context to use.  Usually your {@link android.app.Application}
	 *                 or {@link android.app.Activity} object.
	 * @param resId  The text to show.  A resource id.
	 * @param drawable  The image resource to show.
	 * @param arrowVisible  Whether the down arrow is shown.
	 * @param duration  How long to display the message.
	 *
	 */
	public static TelecomImageToast makeText(Context context, int resId, int drawable, boolean arrowVisible, int duration) {
		TelecomImageToast result = new TelecomImageToast(context, resId, drawable, arrowVisible, duration, -1, -1);
		return result;
	}
}
