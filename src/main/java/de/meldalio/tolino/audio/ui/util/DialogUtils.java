package de.meldalio.tolino.audio.ui.util;

import android.app.FragmentManager;
import android.content.Context;

import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;

/**
 * Utility class for dialog creation.
 * 
 */
public class DialogUtils {

    /**
     * Shows a popup dialog holding a title, a message and a single button.
     *
     * @param context           activity context
     * @param title             The title for the dialog
     * @param message           the message text
     * @param butTxt            The text for the button
     * @param fragmentManager   {@link FragmentManager}
     */
    public static void showSingleButtonDialog(Context context,
                                              String title,
                                              String message,
                                              String butTxt,
                                              FragmentManager fragmentManager) {

        // butTxt must not be null, because it is uppercased here. Only the title, the message and
        // the uppercased button text vary. The other arguments are fixed to null or false, and the
        // dialog is shown without a fragment tag.
        AudioDialogFactory.createSingleButtonDialog(  context,
                                                      title,
                                                      message,
                                                      null,
                                                      null,
                                                      butTxt.toUpperCase(),
                                                      null,
                                                      false,
                                                      false,
                                                      null).show(fragmentManager, null);
    }
}
