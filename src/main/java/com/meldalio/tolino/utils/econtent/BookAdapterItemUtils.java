/*
 * Click handling for book list entries. onChildClick opens a book that already has local content.
 * Otherwise it checks the connection: on a mobile-only connection it asks for confirmation in a
 * two-button dialog before opening, and on any other connection it opens the book directly.
 * startCollectionFor launches the collection screen for a book's publishing key and shelf.
 * onGroupClick does nothing.
 */
package com.meldalio.tolino.utils.econtent;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.tolino.android.controller.ControllerBookContent;
import com.meldalio.tolino.econtent.activities.EBooksCollectionActivity;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UIConstants;

import de.meldalio.epub.R;
import de.meldalio.mesh.beans.BeanDeliverable;

public class BookAdapterItemUtils {
    /**
     * Returns false only for a null book. True means the click was handled, even if the book opens
     * later or not at all.
     */
    public static boolean onChildClick(final Activity context, final BeanDeliverable book) {

        if (book == null) {
            return false;
        }

        if(book.hasLocalContent()){
            ControllerBookContent.openBook(context, book);
        } else {
            showCellularNetworkConnectionWarning(context, book);
        }

        return true;
    }
    
    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private BookAdapterItemUtils() {
    	
    }

    private static void showCellularNetworkConnectionWarning(final Activity context, final BeanDeliverable book) {
        if (NetworkUtils.hasOnlyMobileConnection(context)) {
            // The message includes the book's file size. Cancel only dismisses the dialog, while
            // continue opens the book and then dismisses.
            final DialogFragment dfNetwork = BaseDialogFactory.createTwoButtonDialog(context,
                    context.getString(R.string.download_over_mobile_network_warning_dialog_title),
                    context.getString(R.string.download_no_data_size_over_mobile_network_warning_dialog_message, book.getFileSize()),
                    "",
                    "",
                    context.getString(R.string.download_over_mobile_network_warning_dialog_cancel_button_text),
                    context.getString(R.string.download_over_mobile_network_warning_dialog_continue_button_text),
                    new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
	                           dialog.dismiss();
						}
					},
                    new DialogInterface.OnClickListener() {
                    	@Override
						public void onClick(final DialogInterface dialog, final int which) {
	                        ControllerBookContent.openBook(context, book);
	                        dialog.dismiss();
						}
					},
                    false,
                    false,
                    false, null);

            // Looks up an already shown warning by tag, so repeated taps don't stack dialogs. If
            // the dialog is skipped here, the book is not opened by this call.
            final DialogFragment df = (DialogFragment) context.getFragmentManager().findFragmentByTag(BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);
            if (!context.isFinishing() && dfNetwork != null && df == null) {
                dfNetwork.show(context.getFragmentManager(), BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);
            }
        } else {
            ControllerBookContent.openBook(context, book);
        }
    }

    public static void onGroupClick(final String groupName, View view, int groupPosition) {
    }

    public static void startCollectionFor(Context context, BeanDeliverable book, Shelf shelf) {
        Intent collectionIntent = new Intent(context, EBooksCollectionActivity.class);
        collectionIntent.putExtra(UIConstants.EXTRA_PUBLISHING_ID, book.getFKeyPublishing());
        // The flag is required when context is not an Activity, since starting an activity from a
        // non-activity context needs a new task.
        collectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        collectionIntent.putExtra(ShelfUtils.SHELF, shelf);
        context.startActivity(collectionIntent);

    }
}
