/*
 * Shows and hides the soft keyboard through the system InputMethodManager. The Activity overload
 * of hide looks up the focused view and passes it to the Context and View overload. Show moves
 * focus to the view before asking for input, and every method does nothing when given a null
 * argument.
 */
package com.meldalio.tolino.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Hides the keyboard from the activity's focused view; does nothing without one.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            hideSoftKeyboard(activity, activity.getCurrentFocus());
        }
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (context != null && view != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view's window token tells the input method which window to hide the keyboard
            // from.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        if (activity != null && view != null) {
            // Focus is requested first because the input method is shown for the focused view.
            view.requestFocus();
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
