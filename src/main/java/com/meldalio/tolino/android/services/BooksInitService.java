/*
 * Runs startup work on the IntentService worker thread. Each intent carries a flag that picks one
 * of two paths: full library setup followed by the demo-content step, or the demo-content step
 * alone. The flag is kept in a field so that onDestroy knows whether an InitializeBooks instance
 * exists to clean up. Low-memory callbacks are passed on to both content libraries before a
 * garbage collection is requested.
 */
package com.meldalio.tolino.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.initservice.DownloadDemoContent;
import com.meldalio.tolino.android.initservice.InitializationStrategy;
import com.meldalio.tolino.util.UIConstants;

import de.meldalio.epub.RmsdkApplication;
import de.meldalio.mesh.MeshApplication;

public class BooksInitService extends IntentService {
    private static final String  BOOK_INIT_SERVICE = "BookInitService";
    private InitializeBooks initializeBooks;
    /**
     * Holds the flag from the last handled intent; onDestroy reads it to decide whether
     * initializeBooks was assigned.
     */
    private boolean          initializeAllBooks;

    // Constructor
    public BooksInitService() {
        super(BOOK_INIT_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("BooksInitService has started.");

        // A missing extra defaults to true, so a plain intent runs the full setup.
        initializeAllBooks = intent.getBooleanExtra(UIConstants.INITIALIZE_ALL_BOOKS, true);

        if (initializeAllBooks) {
            initializeBooks = new InitializeBooks();
            initializeBooks.execute();
            // Because InitializeBooks.execute runs synchronously, this step starts only after both
            // libraries are created and the books folder exists.
            InitializationStrategy downloadDemoContent = new DownloadDemoContent(false);
            downloadDemoContent.execute();
        } else {
            InitializationStrategy downloadDemoContent = new DownloadDemoContent(true);
            downloadDemoContent.execute();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.w("===============WARNING: LOW MEMORY==========================");
        MeshApplication.onLowMemory();
        RmsdkApplication.onLowMemory();
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same flag guards the call, so cleanUp runs only when the full branch assigned
        // initializeBooks; on the other path the field stays null.
        if (initializeAllBooks) {
            initializeBooks.cleanUp();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
