/*
 * Turns an exception into a dialog on the given activity. An unauthorized backend error opens a
 * login dialog, and any other error opens an exception dialog. The exception dialog is suppressed
 * for a no-network error once the stored preference flag reports that the no-internet dialog was
 * shown. It is also suppressed whenever a fragment tagged EXCEPTION_DIALOG is already attached.
 */
package de.meldalio.tolino.audio.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.util.Log;

import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.exceptions.HttpBackendNoNetworkException;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.tolino.util.SharedPrefsHelper;

import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;

public class AudioProgressDialogManager extends ProgressDialogManager {

	public static void showExceptionDialog(Activity activity, Throwable exception, DialogInterface.OnClickListener cancleListener){
		if(exception instanceof BackendUnauthorizedException){
			// The login dialog is shown without a tag, so it is not checked for duplicates.
			DialogFragment loginDialog = AudioDialogFactory.createLoginDialog(activity, true, null);
			loginDialog.show(activity.getFragmentManager(), null);
		}
		else{
			// The dialog is built before the suppression checks, so it is created even when it is
			// not shown.
			DialogFragment errorDialog = AudioDialogFactory.createExceptionDialog(exception, activity, cancleListener);
			if(!(exception instanceof HttpBackendNoNetworkException && SharedPrefsHelper.getNoInternetDialogIsShown(activity))){
				DialogFragment exceptionDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
				if(exceptionDialog==null){
					try{
						// Any exception thrown while showing is logged under the
						// ProgressDialogManager class name and swallowed.
						errorDialog.show(activity.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
					}
					catch(Exception errorDialogException){
						Log.e(ProgressDialogManager.class.getSimpleName(), "errorDialogException:" + errorDialogException.toString());
					}
				}
			}
		}
	}

	/**
	 * Same behaviour with no cancel listener.
	 */
	public static void showExceptionDialog(Activity activity, Throwable exception) {
		showExceptionDialog(activity, exception, null);
	}
}
