/*
 * Decides at app start whether to import e-content for a first run or only initialize the mesh,
 * and reports progress through local broadcasts of a STATE extra set to "started" or "stopped". On
 * a first start, with the sample flag set, it imports demo content asynchronously. For brands
 * where BrandHelper.isTolino() is false, it first copies the files in the demo asset folder once
 * into a dot-prefixed branding folder on external storage. Without the flag it starts mesh
 * initialization and a full import. The import listener later marks book initialization done, may
 * clear the first-start preference, and may start demo mode, whose own listener sends the final
 * "stopped".
 */
package com.meldalio.tolino.android.initservice;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCover;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.DemoTokenManager;
import com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.ExternalStorage;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.utils.econtent.AssetDocumentOpener;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanResultDataImport;
import de.meldalio.mesh.business.command.CommandFacade;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadDemoContent implements InitializationStrategy {
    List<BeanDeliverable> downloadableDeliverables;
    /**
     * Extra key under which sendMessage puts STATE_STARTED or STATE_STOPPED.
     */
    public static final String STATE = "STATE";
    public static final String STATE_STARTED = "started";
    public static final String STATE_STOPPED = "stopped";

    /**
     * Set only by the constructor. Selects the demo-import path in execute(), and tells
     * LocalContentListener to leave the book-initialization and first-start flags untouched.
     */
    private boolean loadjustBookSampleContent = false;

    @Override
    public void execute() {
        // LocalContentListener clears this preference after a failed import, or after a finished
        // one when isTolino() is true and the sample flag is off; on other outcomes it stays set
        // and this branch runs again.
        if (SharedPrefsHelper.isFirstStart(TolinoApplication.getInstance())) {
            // Sent before any asynchronous work starts, so the receiver learns of the import
            // before a listener reports its end.
            sendMessage(STATE_STARTED);

            if (loadjustBookSampleContent) {
                Logger.i("Adding demo content");
                if (BrandHelper.isTolino()) {

                    // Cover size comes from dimension resources in pixels, and the default-cover
                    // drawer is built for the books content type.
                    DataFacade.addDemoEdataLocallyAsync(
                            new LocalContentListener(),
                            TolinoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.rendered_cover_width),
                            TolinoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.rendered_cover_height),
                            new DeliverableDefaultCover(TolinoApplication.getInstance(), DeliverableDefaultCover.CONTENT_TYPE_BOOKS)
                    );
                } else {

                    // The copy happens at most once: the preference is set only when every file
                    // was copied, so a failed copy is tried again on the next run through this
                    // branch.
                    if(!SharedPrefsHelper.isDemoContentCopied(Globals.getApplicationContext())) {
                        // A null result means the asset listing threw; an empty folder gives an
                        // empty list, which the copy reports as success.
                        List<File> demoContentFiles = getDemoFiles(AssetDocumentOpener.ASSET_FOLDER_DEMO);
                        if (demoContentFiles != null) {
                            // The target folder name is "." plus BRANDING, appended directly to
                            // the external storage path without an added separator.
                            boolean success = copyDemoToPartnerFolder((ExternalStorage.getExternalStoragePath() + "." + BuildConfigHolder.BRANDING), demoContentFiles);
                            if (success) {
                                SharedPrefsHelper.setDemoContentCopied(Globals.getApplicationContext(), true);
                            }
                        }

                        // The import runs whether or not the copy succeeded or the listing
                        // returned null.
                        DataFacade.addDemoEdataLocallyAsync(
                                new LocalContentListener(),
                                TolinoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.rendered_cover_width),
                                TolinoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.rendered_cover_height),
                                new DeliverableDefaultCover(TolinoApplication.getInstance(), DeliverableDefaultCover.CONTENT_TYPE_BOOKS)
                        );
                    } else {
                        // The demo files were copied on an earlier run, so no import starts and
                        // progress is closed here; the first-start preference is left as it is.
                        sendMessage(STATE_STOPPED);
                    }
                }

            } else {
                Logger.i("First start, adding Books");


                // Mesh initialization and the full import are started side by side, not chained;
                // InitializationListener ignores the outcome.
                CommandFacade.initializeApplicationWithMesh(new InitializationListener(), true);

                DataFacade.addAllEdataLocallyAsync(
                        new LocalContentListener(),
                        TolinoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.rendered_cover_width),
                        TolinoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.rendered_cover_height),
                        new DeliverableDefaultCover(TolinoApplication.getInstance(), DeliverableDefaultCover.CONTENT_TYPE_BOOKS)
                );
            }
        } else {
            // Not a first start: there is no import, so book initialization is marked done at once
            // before the mesh is initialized.
            TolinoApplication.getInstance().setBookInitializationDone(true);

            CommandFacade.initializeApplicationWithMesh(new InitializationListener(), true);
        }
    }



    public DownloadDemoContent(boolean loadjustBookSampleContent) {
        this.loadjustBookSampleContent = loadjustBookSampleContent;
    }

    /**
     * Builds relative File objects from bare asset names; only their paths are used later, to form
     * both the asset and the target names. Returns null when listing the folder throws
     * IOException.
     */
    private List<File> getDemoFiles(String folder) {
        List<File> demoContentFiles = new ArrayList<>();
        try {
            String[] files = Globals.getApplicationContext().getAssets().list(folder);
            if (files.length > 0) {
                for (String fileString : files) {
                    File file = new File(fileString);
                    demoContentFiles.add(file);
                }
            }
        } catch (IOException e) {
            demoContentFiles = null;
        }
        return demoContentFiles;
    }

    /**
     * Copies each asset in 1024-byte chunks. It returns false at the first failure, leaving files
     * copied so far in place, and returns true for an empty list.
     */
    private boolean copyDemoToPartnerFolder(String partnerFolder, List<File> demoContentList) {
        for (File file : demoContentList) {

            InputStream in = null;
            OutputStream out = null;
            try {


                File folder = new File(partnerFolder);

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                in = Globals.getApplicationContext().getAssets().open(AssetDocumentOpener.ASSET_FOLDER_DEMO + File.separator + file.getPath());
                // The target file keeps the asset's own name, joined to the folder with "/".
                out = new FileOutputStream(partnerFolder + "/" + file.getPath());

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Streams are closed here on success; the finally block closes them again for the
                // error paths and swallows any IOException.
                in.close();
                out.flush();
                out.close();
            } catch (FileNotFoundException fnfe1) {
                Log.e("tag", fnfe1.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                return false;
            } finally {
                try { if (in != null) in.close(); } catch (IOException ignored) { }
                try { if (out != null) out.close(); } catch (IOException ignored) { }
            }

        }
        return true;
    }


    private void addDemoContentToBooks() {
        File docsDir = new File(Globals.getApplicationContext().getAssets() + File.separator + AssetDocumentOpener.ASSET_FOLDER_DOCS);
        if (docsDir.isDirectory()) {
            List<File> allFiles = getListFiles(docsDir);
            for (File file : allFiles) {
            }
        }
    }

    /**
     * Walks the tree depth-first and collects every file whose name ends in ".csv". The match is
     * case-sensitive, and directories contribute only their contents.
     */
    private List<File> getListFiles(File parentDir) {
        List<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".csv")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * Receives the result of either import call and turns it into the follow-up steps and the
     * final progress messages.
     */
    private class LocalContentListener extends BusinessBaseProgressListener<BeanResultDataImport> {

        @Override
        public void onCallFailed(Throwable fail) {
            // With the sample flag set, a failure changes no flags and only closes progress.
            if (!loadjustBookSampleContent) {
                TolinoApplication.getInstance().setBookInitializationDone(true);
                SharedPrefsHelper.setFirstStart(TolinoApplication.getInstance(), false);
            }
            sendMessage(STATE_STOPPED);
        }

        @Override
        public void onCallFinished(BeanResultDataImport beanResultDataImport) {
            // Demo mode starts only for brands other than isTolino and only when a demo-user token
            // is configured. "started" is sent again because demo initialization runs as a further
            // asynchronous step, and InitDemoContentListener sends "stopped" when it ends.
            if (!BrandHelper.isTolino() && ApplicationProperties.getInstance().getConfigTokenDemoUser() != null) {
                sendMessage(STATE_STARTED);
                DataFacade.initForDemoMode(new InitDemoContentListener(), new LocalContentEventListener(), DemoTokenManager.getInstance(ApplicationProperties.getInstance().getConfigTokenDemoUser()));
            } else if (!BrandHelper.isTolino()) {
                sendMessage(STATE_STOPPED);
            }
            // For isTolino brands, the first-start preference is cleared and progress closed here;
            // other brands closed progress above or will through InitDemoContentListener.
            if (!loadjustBookSampleContent) {
                TolinoApplication.getInstance().setBookInitializationDone(true);
                if (BrandHelper.isTolino()) {
                    SharedPrefsHelper.setFirstStart(TolinoApplication.getInstance(), false);
                    sendMessage(STATE_STOPPED);
                }
            }
        }

        @Override
        public void onProgressChanged() {
        }
    }

    /**
     * Passed to mesh initialization; both outcomes are ignored.
     */
    private class InitializationListener implements BusinessServiceListener {

        @Override
        public void onCallFailed(Throwable fail) {
        }

        @Override
        public void onCallFinished() {
        }
    }

    /**
     * Ends the progress shown for demo-mode initialization, whether it finished or failed.
     */
    private class InitDemoContentListener implements BusinessServiceListener {

        @Override
        public void onCallFailed(Throwable fail) {
            sendMessage(STATE_STOPPED);
        }

        @Override
        public void onCallFinished() {
            sendMessage(STATE_STOPPED);
        }
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered in this process for
     * EVENT_BOOK_INIT_RECEIVER get the state.
     */
    private void sendMessage(String state) {
        Intent intent = new Intent(BookShelvesOverviewFragment.EVENT_BOOK_INIT_RECEIVER);
        // add data
        intent.putExtra(STATE, state);
        LocalBroadcastManager.getInstance(TolinoApplication.getInstance()).sendBroadcast(intent);
    }
}
