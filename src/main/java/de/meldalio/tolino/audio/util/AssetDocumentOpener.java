/*
 * Copies a document packaged in the app assets to the documents folder on external storage, unless
 * a file of the same length is already there. startReader first reads the asset's length through a
 * file descriptor and stops with a no-free-space dialog when that length exceeds the free SD card
 * space. Otherwise it streams the asset into the target file. Every error dialog here uses the
 * EXCEPTION_DIALOG fragment tag and is shown only when no fragment with that tag is attached, so
 * repeated failures do not stack dialogs.
 */
package de.meldalio.tolino.audio.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.AssetFileDescriptor;

import com.meldalio.commons.exceptions.BackendNoFreeSpaceException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Utils;

import de.meldalio.epub.util.Globals;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AssetDocumentOpener {
    public static final String ASSET_FOLDER_DOCS = "docs";

    /**
     * startReader strips a trailing .png from the suffix when it names the copy, so this asset
     * would be written as quick_start_quide.pdf.
     */
    public static final String ASSET_FILE_QUICK_START_GUIDE = "quick_start_quide.pdf.png";
    public static final String ASSET_FILE_LICENCE = "licence.pdf.png";

    public static void startReader(Activity activity, String filePrefix, String fileSuffix){
        long assetFileLength;
        try {
            // The asset path is prefix, separator and suffix, e.g. docs/licence.pdf.png; the
            // descriptor is opened only to read the length and is closed right after.
            AssetFileDescriptor assetFile = activity.getAssets().openFd(filePrefix + File.separator + fileSuffix);
            assetFileLength = assetFile.getLength();
            assetFile.close();
            // The space check runs before the existing copy is compared, so it applies even when
            // no copy would be written.
            if(assetFileLength > Utils.getSDCardAvailableSpace()){

                DialogFragment dialog = AudioDialogFactory.createExceptionDialog(new BackendNoFreeSpaceException(assetFileLength), activity, null);
                DialogFragment exceptionDialog = (DialogFragment)activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
                if(exceptionDialog==null){
                    dialog.show(activity.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
                }
                return;
            }

        } catch (FileNotFoundException e) {
            Logger.e(e);
            return;
        } catch (IOException e) {
            Logger.e(e);
            return;
        }
        // the copy on the SD card drops the ".png" suffix used for the asset
        String targetName = fileSuffix;
        if(targetName.endsWith(".png")){
            // Only the last extension is cut, so licence.pdf.png becomes licence.pdf.
            targetName = targetName.substring(0, targetName.lastIndexOf("."));
        }
        File file = new File(Globals.FILE_DOCUMENTS.getAbsolutePath() + File.separator + targetName);

        // File.length returns 0 for a missing file, so an absent copy is written, as is one whose
        // size differs from the asset; a file of equal length is kept unchanged.
        if(file.length() != assetFileLength){
            InputStream inputStream;
            try {
                inputStream = activity.getAssets().open(filePrefix+File.separator+fileSuffix);
            } catch (IOException e) {
                Logger.e(e);
                // A null exception is passed here and in the copy-failure branch, so these dialogs
                // carry no specific cause.
                DialogFragment dialog = AudioDialogFactory.createExceptionDialog(null, activity, null);
                DialogFragment exceptionDialog = (DialogFragment)activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
                if(exceptionDialog==null){
                    dialog.show(activity.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
                }
                return;
            }
            boolean success = FileUtils.copyInputStreamToFile(inputStream, file);
            if(!success){
                DialogFragment dialog = AudioDialogFactory.createExceptionDialog(null, activity, null);
                DialogFragment exceptionDialog = (DialogFragment)activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
                if(exceptionDialog==null){
                    dialog.show(activity.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
                }
                return;
            }
        }
        file.getAbsolutePath();
    }

}
