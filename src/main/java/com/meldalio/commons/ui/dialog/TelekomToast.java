/*
 * Builds toasts whose content is an inflated custom layout with one text view, optionally placed
 * at a screen offset. Each constructor inflates that view before setting text, because both
 * setText overrides look up the text view inside it. setView then puts the inflated view in place
 * of the default toast view. The position constructors and makeText factories apply setPosition
 * after construction, where -1 centers the toast on that axis.
 */
package com.meldalio.commons.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalio.commons.logger.R;

public class TelekomToast extends Toast {

    /**
     * Has to be assigned before either setText runs, because both read it.
     */
    private View toastView;

    public TelekomToast(Context context, CharSequence text, int duration) {
        super(context);
        this.toastView = inflateToastView(context);
        setText(text);
        setDuration(duration);
        setView(toastView);
    }

    public TelekomToast(Context context, int textResId, int duration) {
        super(context);
        this.toastView = inflateToastView(context);
        setText(textResId);
        setDuration(duration);
        setView(toastView);
    }

    public TelekomToast(Context context, CharSequence text, int duration, int xPosition, int yPosition) {
        this(context, text, duration);
        setPosition(xPosition, yPosition);
    }

    public TelekomToast(Context context, int textResId, int duration, int xPosition, int yPosition) {
        this(context, textResId, duration);
        setPosition(xPosition, yPosition);
    }

    /**
     * A subclass can supply another layout, as long as it contains the text view id that the
     * setters look up.
     */
    protected View inflateToastView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.telekom_toast, null);
    }

    @Override
    public void setText(int resId) {
        TextView txt = (TextView) toastView.findViewById(R.id.telekom_toast_text);
        txt.setText(resId);
    }

    @Override
    public void setText(CharSequence s) {
        TextView txt = (TextView) toastView.findViewById(R.id.telekom_toast_text);
        txt.setText(s);
    }

    /**
     * A position of -1 centers the toast on that axis.
     */
    private void setPosition(int xPosition, int yPosition) {
        // Example: (-1, 120) gives CENTER_HORIZONTAL | TOP with offsets 0 and 120, and (40, -1)
        // gives LEFT | CENTER_VERTICAL with offsets 40 and 0.
        int gravity = Gravity.LEFT;
        int xOffset = xPosition;
        int yOffset = yPosition;

        if (xPosition == -1) {
            gravity = Gravity.CENTER_HORIZONTAL;
            xOffset = 0;
        }
        if (yPosition == -1) {
            gravity |= Gravity.CENTER_VERTICAL;
            yOffset = 0;
        } else {
            gravity |= Gravity.TOP;
        }
        setGravity(gravity, xOffset, yOffset);
    }

    /**
     * These factories mirror the constructors and the Toast.makeText shape.
     */
    public static TelekomToast makeText(Context context, CharSequence text, int duration) {
        return new TelekomToast(context, text, duration);
    }

    public static TelekomToast makeText(Context context, CharSequence text, int duration, int xPosition,
            int yPosition) {
        TelekomToast toast = new TelekomToast(context, text, duration);
        toast.setPosition(xPosition, yPosition);
        return toast;
    }

    public static TelekomToast makeText(Context context, int resId, int duration) {
        return new TelekomToast(context, resId, duration);
    }

    public static TelekomToast makeText(Context context, int textResId, int duration, int xPosition,
            int yPosition) {
        TelekomToast toast = new TelekomToast(context, textResId, duration);
        toast.setPosition(xPosition, yPosition);
        return toast;
    }
}
