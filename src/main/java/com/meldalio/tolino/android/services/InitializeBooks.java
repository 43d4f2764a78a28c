/*
 * Prepares the reading environment in a fixed order. Font-size limits and the default size are
 * read from dimension resources into shared static fields. Both content libraries are then started
 * with the same folder names and debug flag, and a books folder is created on external storage if
 * it is missing. The init service drives it through InitializationStrategy, calling execute once
 * and cleanUp from its onDestroy.
 */
package com.meldalio.tolino.android.services;

import android.content.res.Resources;
import android.os.Environment;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.initservice.InitializationStrategy;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.environment.EnvironmentConstants;
import com.meldalio.tolino.util.configuration.environment.EnvironmentProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.epub.RmsdkApplication;
import de.meldalio.mesh.MeshApplication;

import java.io.File;

public class InitializeBooks implements InitializationStrategy {

    /**
     * Passed to both libraries, together with companyRootFolder, as the folder names they work
     * under.
     */
    public static final String applicationRootFolderBooks = "books";
    public static final String companyRootFolder = ".tolino";

    @Override
    public void execute() {
        initializeFontSize();
        initializeLibraries();
        initializeBookFolder();
    }

    private void initializeLibraries() {
        boolean debugMode = ApplicationProperties.isDebug();

        // The ping URL is read from the environment properties at this call, so those properties
        // must be loadable from the application context.
        MeshApplication.onCreate(Globals.getApplicationContext(), debugMode, companyRootFolder,
                applicationRootFolderBooks,
                EnvironmentProperties.getInstance(Globals.getApplicationContext()).getProperty(
                        EnvironmentConstants.PING_URL));
        // The connection provider is attached only after MeshApplication.onCreate has received the
        // context and folder names.
        MeshApplication.initEnvironment(new ConnectionInformationProvider());
        RmsdkApplication.onCreate(Globals.getApplicationContext(), debugMode, companyRootFolder,
                applicationRootFolderBooks, "Mein Tolino");
    }

    private void initializeFontSize() {
        Logger.d("initialize font size");
        Resources res = Globals.getApplicationContext().getResources();
        // getDimension returns pixels as a float for the current display, and the int cast drops
        // the fraction: 23.7 becomes 23.
        UIConstants.MAX_EPUB_FONTSIZE = (int)res.getDimension(R.dimen.epub_font_size_max);
        UIConstants.MIN_EPUB_FONTSIZE = (int)res.getDimension(R.dimen.epub_font_size_min);
        // The default size goes into a static field of the preferences manager, so any code
        // reading it after execute sees the resource value.
        ApplicationPreferencesManager.defaultEpubFontSize = (int)res.getDimension(R.dimen.epub_default_font_size);
    }

    // Init book folder
    private void initializeBookFolder() {
        // The path is built from the external storage root plus a literal "/books", separately
        // from the folder names handed to the libraries above.
        File folder = new File(Environment.getExternalStorageDirectory() + "/books");
        if (!folder.exists()) {
            // mkdir creates only the last path segment, directly under the storage root.
            folder.mkdir();
        }
    }

    /**
     * Has no body; the service calls it from onDestroy after a full initialization.
     */
    public void cleanUp() {
    }
}
