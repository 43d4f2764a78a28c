/*
 * Supplies the paths of demo content once the storage folders are confirmed available. On Tolino
 * builds it copies a bundled manual from the app assets into the documents folder, when that copy
 * is missing or its size differs, and returns one fixed path under the external storage "Books"
 * folder. Other brands return the files lying directly in the hidden "." + BRANDING folder. Asset,
 * space and copy failures end in BackendException subtypes.
 */
package de.meldalio.mesh.business.command.local;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoFreeSpaceException;
import com.meldalio.commons.exceptions.BackendNoSDCardException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CleaningCommandMoveDemoContentToLocalFiles implements CleaningCommand<List<String>> {

    private static final String DOCS_FOLDER = "docs";
    private static final String MANUAL_PDF = "tolino_tab_manual.epub";
    private static final String MANUAL_PDF_PNG = "tolino_tab_manual.epub.png";

    @Override
    public void cleanupAndClose() {

    }

    @Override
    public List<String> executeCommand() throws BackendException, BackendUnauthorizedException {

        // If the folders are not available, BackendNoSDCardException is thrown before any asset is
        // touched.
        if (!Globals.checkAndEstablishDirectoryAvailability()) {
            throw new BackendNoSDCardException();
        }

        List<String> fileListToShow = new ArrayList<>();

        Context applicationContext = Globals.getApplicationContext();

        if (BrandHelper.isTolino()) {

            String copyPath = Globals.FILE_DOCUMENTS.getAbsolutePath();

            long contentLength;
            // openFd gives the asset's length without reading it, but works only for assets stored
            // uncompressed in the package; try-with-resources closes the descriptor.
            try (AssetFileDescriptor fileDescriptor = applicationContext.getAssets().openFd(DOCS_FOLDER + File.separator + MANUAL_PDF_PNG)) {
                contentLength = fileDescriptor.getLength();
                // The free-space check runs even when a matching copy already exists.
                if (contentLength > Utils.getSDCardAvailableSpace()) {
                    throw new BackendNoFreeSpaceException();
                }
            } catch (FileNotFoundException fne) {
                Logger.e("FileNotFoundException ", fne);
                throw new BackendException(fne);
            } catch (IOException e) {
                Logger.e("IOException ", e);
                throw new BackendException(e);
            }

            File fileOnSD = new File(copyPath + File.separator + MANUAL_PDF);
            // Length is the only test: a file of the same length is kept, and anything else is
            // overwritten.
            if (!fileOnSD.exists() || fileOnSD.length() != contentLength) {
                InputStream fileInputStream;
                try {
                    fileInputStream = applicationContext.getAssets().open(DOCS_FOLDER + File.separator + MANUAL_PDF_PNG);
                } catch (IOException e) {
                    Logger.e("", e);
                    throw new BackendException(e);
                }

                // A false result becomes a BackendException that wraps an empty IOException.
                boolean copySuccess = Utils.copyInputStreamToFile(fileInputStream, fileOnSD);
                if (!copySuccess) {
                    throw new BackendException(new IOException());
                }
            }

            fileOnSD.getAbsolutePath();

            // This fixed path is returned, not the path of the copied manual.
            fileListToShow.add(Environment.getExternalStorageDirectory() + File.separator + "Books" + File.separator +
                    "Frau_Bovary_de.epub");
        } else {
            fileListToShow.addAll(getDemoFiles(new File(Environment.getExternalStorageDirectory() + File.separator + "." + BuildConfigHolder.BRANDING)));
        }

        return fileListToShow;
    }

    private List<String> getDemoFiles(File path) {
        List<String> demoContentFiles = new ArrayList<>();
        File[] files = path.listFiles();
        // listFiles() returns null if the folder does not exist
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Only the folder's direct children that are files are returned; subfolders are
                // not searched.
                if (!file.isDirectory()) {
                    demoContentFiles.add(file.getPath());
                }
            }
        }
        return demoContentFiles;
    }
}
