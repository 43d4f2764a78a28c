/*
 * Turns a request to open a book or document into the matching viewer screen, downloading,
 * fulfilling or re-fetching the content first when needed. Static launchers put the deliverable
 * key or file path and a launch action into an intent, and drop repeat launches within a second.
 * handleIntent routes by action to startReaderForLocalFile, loadContentForDeliverable or
 * startReader. Downloads run through startDownload (a background network check first), then
 * startAcsmDownload or startBookDownload; their listeners return to the main thread and either
 * call startReader or show an error dialog. loadContentCallBean marks the one call in flight; it
 * survives rotation and is killed on cancel or on a switch to cellular.
 */
package com.meldalio.tolino.reader.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.NetworkTypeChangeEvent;
import com.meldalio.commons.exceptions.BackendNoFreeSpaceException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendWrongDeviceException;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCover;
import com.meldalio.tolino.android.fragment.SettingsAdobeFragment;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.dialog.DialogFactoryUtils;
import com.meldalio.tolino.android.ui.dialog.LoginDialog;
import com.meldalio.tolino.android.ui.dialog.TelekomProgressDialog.TelekomProgressDialogFragment;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.DemoTokenManager;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.epub.RmsdkApplication;
import de.meldalio.epub.beans.BeanResultAcsmDataImport;
import de.meldalio.epub.exceptions.AcsmFullfillmentException;
import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.business.DownloadInfoManager;
import de.meldalio.mesh.business.exceptions.BackendHttpException;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.DownloadAcsmDocumentListener;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.mesh.types.DocumentType;
import de.meldalio.mesh.util.EpubOpfMetadata;
import de.meldalio.mesh.util.EpubUtils;
import de.meldalio.mesh.util.EpubVersion;

import java.io.File;
import java.io.IOException;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.launcher.ContainerHolder;

/**
 * A short-lived screen: each success path ends in startReader, which finishes it after launching a
 * viewer, and each failure path ends in returnResultAndFinish or finish, except where a dialog is
 * left waiting for the user.
 */
public class OpenReaderActivity extends BaseActivity {

    private static final String LOG_TAG = OpenReaderActivity.class.getSimpleName();

    /**
     * Time in milliseconds of the last accepted launch. It is static, so every launcher overload
     * shares one debounce window across all instances and callers.
     */
    private static long LAST_OPEN_TIME = 0;

    /**
     * Read in startReader from this activity's own intent, defaulting to true, and copied onto the
     * viewer intent; the local-path launcher sets it to false.
     */
    public static final String EXTRA_DOCUMENT_ADD_TO_RECENT = "com.meldalio.tolino.application.EXTRA_DOCUMENT_ADD_TO_RECENT";

    /**
     * Result code passed to setResult on each failure or cancel path, so a caller that used
     * startActivityForResult can tell a failed open from success.
     */
    public static final int RESULT_OPEN_READER_FAILURE = 4;

    /**
     * Length in milliseconds of the debounce window; a launch is accepted only when the current
     * time is strictly past LAST_OPEN_TIME plus this value.
     */
    private static final long OPEN_TIME_THRESHOLD = 1000;

    /**
     * The deliverable being opened. Set by handleIntent or startReaderForLocalFile, and read later
     * by the event-bus, delete-all and ACSM-settings callbacks to retry or hand it on.
     */
    private BeanDeliverable deliverable;

    private boolean isFromLibrary;

    /**
     * Handle of the single download or fulfilment call in flight, or null. Non-null blocks a
     * second download from starting; listeners clear it on finish or failure and
     * onProgressDialogCancel kills it.
     */
    private CommandCallBean loadContentCallBean;

    /**
     * True between onStop and the next onResume; ContentDownloadedListener.onCallFailed checks it
     * and shows no dialog while the screen is stopped.
     */
    private boolean isStopped;

    /**
     * Intent extra key under which each launcher stores the caller's current display rotation
     * value.
     */
    private static final String SCRENN_ROTATION = "rotation";

    /**
     * Delegates with the background shown (false); the three-argument form does the debounce and
     * launch.
     */
    public static void startOpenReaderActivity(Context context, BeanDeliverable deliverable) {
        startOpenReaderActivity(context, deliverable, false);
    }

    public static void startOpenReaderActivity(Context context, BeanDeliverable deliverable,
            boolean hideOpenReaderBackground) {
        // Only the primary key travels in the intent; handleIntent reloads the deliverable from
        // DataFacade, so a null deliverable here throws before any launch.
        startOpenReaderActivity(context, deliverable.getPrimaryKey(), hideOpenReaderBackground);
    }

    public static void startOpenReaderActivity(Context context, long pkDeliverable) {
        startOpenReaderActivity(context, pkDeliverable, false);
    }

    /**
     * Launches the reader for a stored deliverable, unless another launch was accepted within the
     * last OPEN_TIME_THRESHOLD milliseconds, in which case the call does nothing.
     */
    public static void startOpenReaderActivity(Context context, long pkDeliverable,
            boolean hideOpenReaderBackground) {

        long currentTime = System.currentTimeMillis();
        // Example: a launch accepted at 5000 sets LAST_OPEN_TIME to 5000; a call at 5800 fails
        // 5800 > 6000 and is dropped, and a call at 6001 is accepted.
        if (currentTime > LAST_OPEN_TIME + OPEN_TIME_THRESHOLD) {
            LAST_OPEN_TIME = currentTime;
            Intent intent = new Intent(context, OpenReaderActivity.class);
            // The action string carries the build branding, and handleIntent compares against the
            // same concatenation, so both sides must be built the same way.
            intent.setAction("ACTION_START_READER_FROM_DELIVERABLE_" + BuildConfigHolder.BRANDING);
            intent.putExtra(UIConstants.EXTRA_PK_DELIVERABLE, pkDeliverable);
            intent.putExtra(
                    UIConstants.EXTRA_HIDE_OPENREADER_BACKGROUND, hideOpenReaderBackground);
            // Records the rotation of the caller's default display at launch time.
            intent.putExtra(
                    SCRENN_ROTATION,
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getRotation());

            // An activity caller gets a result back (request code 0), which carries
            // RESULT_OPEN_READER_FAILURE on failure; other contexts cannot receive results.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 0);
            } else {
                // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the
                // clear flags also replace whatever task already holds this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens a file by path or URL. The book SDK is initialised first if the application has not
     * done so, and this happens even when the launch itself is dropped by the debounce below.
     */
    public static void startOpenReaderActivity(Context context, String localPath) {
        long currentTime = System.currentTimeMillis();

        if (!TolinoApplication.getInstance().isBookInitializationDone()) {
            String companyRootFolder = ".tolino";
            String applicationRootFolderBooks = "books";
            RmsdkApplication.onCreate(Globals.getApplicationContext(), false, companyRootFolder,
                    applicationRootFolderBooks, "Mein Tolino");
        }

        if (currentTime > LAST_OPEN_TIME + OPEN_TIME_THRESHOLD) {
            LAST_OPEN_TIME = currentTime;
            Intent intent = new Intent(context, OpenReaderActivity.class);
            intent.setAction(UIConstants.ACTION_START_READER_FROM_PATH);
            intent.putExtra(UIConstants.EXTRA_FILE_PATH, localPath);
            intent.putExtra(
                    SCRENN_ROTATION,
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getRotation());
            // Documents opened by path are marked not to be added to the recent list; startReader
            // forwards this flag to the viewer.
            intent.putExtra(EXTRA_DOCUMENT_ADD_TO_RECENT,
                    false);
            context.startActivity(intent);
        }
    }

    /**
     * The swapped parameter order sets this apart from the (Context, long) overload. It starts the
     * activity without a result.
     */
    public static void startOpenReaderActivity(long pkDeliverable, Context context) {
        long currentTime = System.currentTimeMillis();
        if (currentTime > LAST_OPEN_TIME + OPEN_TIME_THRESHOLD) {
            LAST_OPEN_TIME = currentTime;
            Intent intent = new Intent(context, OpenReaderActivity.class);
            intent.setAction("ACTION_START_READER_FROM_DELIVERABLE_" + BuildConfigHolder.BRANDING);
            intent.putExtra(UIConstants.EXTRA_PK_DELIVERABLE, pkDeliverable);
            intent.putExtra(
                    SCRENN_ROTATION,
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getRotation());
            context.startActivity(intent);
        }
    }

    /**
     * Launches with the external-file action, which makes handleIntent open the stored deliverable
     * at once with fromExternalFile true, skipping the download checks.
     */
    public static void startOpenReaderActivityFromMimeType(Context context,
            BeanDeliverable deliverable) {
        long currentTime = System.currentTimeMillis();
        if (currentTime > LAST_OPEN_TIME + OPEN_TIME_THRESHOLD) {
            LAST_OPEN_TIME = currentTime;
            Intent intent = new Intent(context, OpenReaderActivity.class);
            intent.setAction(UIConstants.ACTION_START_READER_FROM_EXTERNAL_FILE);
            intent.putExtra(UIConstants.EXTRA_PK_DELIVERABLE, deliverable.getPrimaryKey());
            intent.putExtra(
                    SCRENN_ROTATION,
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getRotation());

            context.startActivity(intent);
        }
    }

    /**
     * Callback pair for checkNetwork; NetworkCheckAsyncTask calls exactly one of them from
     * onPostExecute, on the main thread.
     */
    private interface ConnectionHandler {

        void onConnectSuccess();

        void onConnectFailed();
    }

    /**
     * Runs the connectivity probe off the main thread and reports through the handler, so callers
     * continue in the callback rather than after this returns.
     */
    private void checkNetwork(ConnectionHandler connectionHandler) {
        NetworkCheckAsyncTask task = new NetworkCheckAsyncTask(connectionHandler);
        // The thread pool executor lets the check run in parallel with other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Reads the launch action and starts the matching flow. A null intent or an unknown action
     * throws IllegalArgumentException, so every launcher must set one of the three actions used
     * here.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("Parameter intent is not allowed to be null");
        }
        final String action = intent.getAction();
        // Path launches carry a file path or an http(s) URL rather than a deliverable key.
        if (UIConstants.ACTION_START_READER_FROM_PATH.equals(action)) {
            // local files
            String filePath = intent
                    .getStringExtra(UIConstants.EXTRA_FILE_PATH);

            startReaderForLocalFile(filePath);
        } else if (("ACTION_START_READER_FROM_DELIVERABLE_" + BuildConfigHolder.BRANDING)
                .equals(action) || UIConstants.ACTION_START_READER_FROM_EXTERNAL_FILE.equals(action)) {
            // Deliverable flows need the book SDK, so it is initialised here too if the
            // application has not done it yet.
            if (!TolinoApplication.getInstance().isBookInitializationDone()) {
                String companyRootFolder = ".tolino";
                String applicationRootFolderBooks = "books";
                RmsdkApplication.onCreate(Globals.getApplicationContext(), false, companyRootFolder,
                        applicationRootFolderBooks, "Mein Tolino");
            }
            // A missing extra yields -1; only keys above zero are looked up, so 0 or -1 leave
            // deliverable null and lead to the generic error dialog.
            long pkDeliverable = intent.getLongExtra(UIConstants.EXTRA_PK_DELIVERABLE,
                    -1);
            deliverable = null;
            if (pkDeliverable > 0) {
                deliverable = DataFacade.getDeliverable(pkDeliverable);
            }
            if (deliverable == null) {
                if (ApplicationProperties.isDebug()) {
                    Log.e(LOG_TAG, "::handleArguments: deliverable was null");
                }
                // With a null argument showExceptionDialog takes its last branch, a generic
                // exception dialog whose button returns RESULT_OPEN_READER_FAILURE.
                showExceptionDialog(null);
                return;
            }
            // External-file launches skip loadContentForDeliverable and its download logic; the
            // reader is started with fromExternalFile true and isFromLibrary false.
            if (UIConstants.ACTION_START_READER_FROM_EXTERNAL_FILE.equals(action)) {
                // opened from a different app
                startReader(deliverable, true, false);
            } else if (!getIntent().getBooleanExtra(
                    "ACTION_START_READER_FROM_EXTERNAL_FILE", false)) {
                loadContentForDeliverable(deliverable);
            } else {
                // opened from a different app
                startReader(deliverable, true, false);
            }
        } else {
            throw new IllegalArgumentException(
                    "OpenReaderActivity was started with the wrong action.");
        }

        // With the hide-background extra set, the background view is painted white and redrawn.
        if (intent.getBooleanExtra(UIConstants.EXTRA_HIDE_OPENREADER_BACKGROUND, false)) {
            backgroundView.setBackgroundColor(Color.WHITE);
            backgroundView.invalidate();
        }
    }

    /**
     * True only when the path is non-null, non-empty and names an existing file; null or an empty
     * string returns false without touching the file system.
     */
    private boolean hasLocalContent(String localPath) {
        boolean hasContent = false;
        if (localPath != null && !"".equals(localPath)) {
            File contentFile = new File(localPath);
            if (contentFile.exists()) {
                hasContent = true;
            }
        }
        return hasContent;
    }

    /**
     * Decides between reading now and downloading first. Local ACSM content always needs a
     * download, because the ACSM file is only a licence to fulfil; local encrypted content without
     * a download info record is deleted and fetched again; other local content opens at once; no
     * local content means a download. A null deliverable does nothing.
     */
    private void loadContentForDeliverable(BeanDeliverable deliverable) {

        if (deliverable != null) {
            if (ApplicationProperties.isDebug()) {
                Log.v(LOG_TAG, "loadContentForDeliverable: " + deliverable.toStringVerbose());
            }

            boolean downloadContent;
            // Example: an ACSM deliverable with local content sets downloadContent true, and
            // startDownload then routes it to startAcsmDownload for fulfilment.
            if (deliverable.hasLocalContent() && deliverable.getType() == DocumentType.acsm) {
                downloadContent = true;
            } else if (deliverable.hasLocalContent()) {
                downloadContent = false;
                // Unencrypted local content opens at once; only encrypted content is checked
                // against the download info manager.
                if (deliverable.isContentEncrypted()) {
                    DownloadInfoManager downloadInfoManager = DownloadInfoManager.getInstance();
                    BeanDownloadInfo downloadInfo = downloadInfoManager
                            .getDownloadInfoForDeliverable(deliverable.getDeliverableId());

                    // Without a download info record the file is deleted and the content path
                    // cleared, which turns this into the same case as a deliverable with no local
                    // content.
                    if (downloadInfo == null) {
                        // encrypted content without download info:
                        // delete the local file and download it again
                        Utils.deleteFile(deliverable.getContentPath());
                        deliverable.setContentPath(null);
                        downloadContent = true;
                    }
                }
            } else {
                downloadContent = true;
            }

            if (downloadContent) {
                // A call retained across a configuration change is still running, so no second
                // download is started for the same content.
                if (loadContentCallBean == null) {
                    startDownload(deliverable);
                }
            } else {
                // startReader finishes this activity once it has launched a viewer.
                startReader(deliverable);
                isFromLibrary = true;
            }
        }
    }

    /**
     * Event-bus handler, active only between onResume and onPause. A result code of 1 retries the
     * download of the current deliverable; any other value returns RESULT_OPEN_READER_FAILURE and
     * finishes.
     */
    @Subscribe
    public void adobeResult(int resultCode) {
        Logger.e("OpenReaderActivity - adobe result: " + resultCode);

        if (resultCode == 1) {
            startDownload(deliverable);
        } else {
            returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
        }
    }

    /**
     * Boxed variant of the handler above for events posted as Integer; it unboxes and delegates.
     */
    @Subscribe
    public void adobeResult(Integer resultCode) {
        adobeResult(resultCode.intValue());
    }

    /**
     * Root layout of the screen, set in onCreate; handleIntent and onConfigurationChanged paint it
     * white.
     */
    private RelativeLayout backgroundView;

    /**
     * Because this activity handles the configuration change itself, the background is repainted
     * white here before the normal handling runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        backgroundView.setBackgroundColor(Color.WHITE);
        backgroundView.invalidate();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the screen, restores any in-flight call and then starts the flow for the launch
     * intent right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.open_reader_activity);

        backgroundView = (RelativeLayout) findViewById(R.id.open_reader_activity_background);

        // getActionBar can return null when the theme has no action bar, and these calls would
        // then throw.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // Restored before handleIntent so that, after a rotation, loadContentForDeliverable and
        // startReaderForLocalFile see the running call and do not start a second download.
        loadContentCallBean = (CommandCallBean) getLastCustomNonConfigurationInstance();
        handleIntent(getIntent());
    }

    /**
     * Registering in onResume and unregistering in onPause means the event-bus handlers, including
     * the cellular-switch cancel, fire only while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        OttoBusManager.getBus().register(this);
    }

    @Override
    protected void onPause() {
        OttoBusManager.getBus().unregister(this);
        super.onPause();
    }

    /**
     * Marks the screen as stopped so late download failures do not try to show dialogs on a hidden
     * activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    private class LoginListener implements LoginDialog.LoginFinishedListener {

        @Override
        public void onLoginFinished() {
            startDownload(deliverable);
        }

        @Override
        public void onLoginFailed(Throwable fail) {
            returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
        }

        @Override
        public void onStartLoginAddition(LoginDialog loginDialog) {
            loginDialog.dismiss();
            returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
        }
    }

    /**
     * Shown when the content cannot be downloaded (offline e-data or an extract). The same
     * listener handles the button and cancelling, and both return RESULT_OPEN_READER_FAILURE.
     */
    protected DialogFragment createOpenReaderNoLocalFileDialogFragment() {
        OnClickListener negativeButtonClickListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
            }
        };

        // The null arguments leave the optional parts of the single-button dialog unset; the
        // positional booleans and listeners follow BooksDialogFactory's parameter order.
        return BooksDialogFactory.createSingleButtonDialog(
                OpenReaderActivity.this,
                getString(R.string.dialog_document_activity_local_file_non_existent_title),
                getString(R.string.dialog_document_activity_local_file_non_existent_message),
                null, null, null, negativeButtonClickListener, false, true,
                negativeButtonClickListener);
    }

    /**
     * Confirmation for freeing space. Yes deletes all local user content and, through
     * DeleteAllOfflineContentListener, retries the download; No returns
     * RESULT_OPEN_READER_FAILURE.
     */
    protected DialogFragment createConfirmDeleteAllLocalContentDialogFragment() {
        OnClickListener negativeButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
            }
        };
        OnClickListener positiveButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog(true, false);
                // Deletion runs asynchronously; the progress dialog shown just before is hidden by
                // DeleteAllOfflineContentListener in either outcome.
                DataFacade.deleteAllLocalUserContentData(
                        new DeleteAllOfflineContentListener(),
                        new LocalContentEventListener(), TokenManager.getInstance());
            }
        };

        return BooksDialogFactory.createTwoButtonDialog(
                OpenReaderActivity.this,
                getString(R.string.warning_dialog_confirmation_delete_all_content_title),
                getString(R.string.warning_dialog_confirmation_delete_all_content_message), null,
                null,
                getString(R.string.warning_dialog_confirmation_yes),
                getString(R.string.warning_dialog_confirmation_no),
                positiveButtonClickListener, negativeButtonClickListener, false, false, false,
                null);
    }

    /**
     * Called when the user cancels the progress dialog and on a switch to cellular. It kills the
     * running call so its listener does not open the reader later, then returns
     * RESULT_OPEN_READER_FAILURE.
     */
    @Override
    protected void onProgressDialogCancel() {
        if (loadContentCallBean != null) {
            ContentFacade.killCall(loadContentCallBean);
            loadContentCallBean = null;
        }
        returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
    }

    /**
     * Sets the result with an empty intent, so callers only get the code, then finishes.
     */
    private void returnResultAndFinish(final int result) {
        Intent returnIntent = new Intent();
        this.setResult(result, returnIntent);
        this.finish();
    }

    /**
     * Hands the in-flight call to the next instance across a configuration change; onCreate picks
     * it up through getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return loadContentCallBean;
    }

    /**
     * Picks an error dialog by exception type: no free space (with an option to delete local
     * content when that would free enough), missing account activation for ACSM (with a link to
     * the settings screen), wrong device (opens login), backend HTTP or server errors, and a
     * generic dialog for everything else, including null.
     */
    @Override
    public void showExceptionDialog(Throwable exception) {
        OnClickListener cancelListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
                OpenReaderActivity.this.finish();
            }
        };
        // Both exception types enter this branch, but only BackendNoFreeSpaceException has a
        // required size; for ACSM errors it is 0.
        if (exception instanceof BackendNoFreeSpaceException
                || exception instanceof AcsmFullfillmentException) {
            // Example: if the server needs 500 MB and the card has 200 MB free, requiredSize is
            // 300 MB, the extra space still missing.
            long requiredSize = exception instanceof BackendNoFreeSpaceException
                    ? ((BackendNoFreeSpaceException) exception)
                    .getSizeNeeded()
                    - Utils.getSDCardAvailableSpace() : 0;
            long localPdfSize = Utils.getFileSize(
                    Globals.FILE_PDFDIR.getAbsolutePath());

            long localEPubSize = Utils.getFileSize(
                    Globals.FILE_EPUBDIR.getAbsolutePath());

            // Local content is the combined size of the PDF and EPUB directories, which is what
            // deleting all local content can free.
            long localContentSize = localPdfSize + localEPubSize;

            DialogFragment dialog;
            // Example: with 300 MB still missing and 400 MB of local PDF and EPUB files, the
            // dialog offers deletion; with only 250 MB local it falls through to the generic
            // exception dialog.
            if (exception instanceof BackendNoFreeSpaceException
                    && localContentSize > requiredSize) {
                OnClickListener deleteAllClickListener = new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        DialogFragment confirmDialog = createConfirmDeleteAllLocalContentDialogFragment();

                        // The confirmation reuses the exception-dialog tag and is shown only if no
                        // dialog is registered under that tag.
                        DialogFragment exceptionDialog = (DialogFragment) getFragmentManager()
                                .findFragmentByTag(
                                        BooksDialogFactory.EXCEPTION_DIALOG);
                        if (exceptionDialog == null) {
                            confirmDialog.show(getFragmentManager(),
                                    BooksDialogFactory.EXCEPTION_DIALOG);
                        }
                    }
                };

                OnClickListener deleteSelectedClickListener = new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                // requiredSize is passed on so the dialog can tell the user how much more space is
                // needed.
                dialog = BooksDialogFactory.createNoSpaceOnSdCardWithDeleteOptionDialog(this,
                        deleteAllClickListener, deleteSelectedClickListener, cancelListener,
                        requiredSize);
            } else if (exception instanceof AcsmFullfillmentException
                    && ((AcsmFullfillmentException) exception)
                    .getAcsmError() == AcsmFullfillmentException.AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION) {
                // A missing account activation gets its own two-button dialog: one button opens
                // the settings screen through startAdobeSettings, the other and cancelling return
                // RESULT_OPEN_READER_FAILURE.
                String acsmTitle = getString(de.meldalio.epub.R.string.exception_acsm_dialog_title);

                String acsmMsg = DialogFactoryUtils.getMessageForAcsmErrorType(this,
                        ((AcsmFullfillmentException) exception).getAcsmError());
                String acsmOk = getString(
                        de.meldalio.epub.R.string.exception_acsm_dialog_button_enter_adobe_id);
                String acsmCancel = getString(de.meldalio.epub.R.string.dialog_ok);

                OnClickListener okListener = new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int w) {
                        d.dismiss();

                        startAdobeSettings();
                    }
                };

                dialog = BooksDialogFactory
                        .createTwoButtonDialog(this, acsmTitle, acsmMsg, null, null,
                                acsmOk, acsmCancel, okListener, cancelListener, true, false,
                                false, cancelListener);
            } else {
                // Any other ACSM fulfilment error gets the standard exception dialog.
                dialog = BooksDialogFactory.createExceptionDialog(exception, this,
                        cancelListener);
            }

            // Only one dialog is kept under the exception-dialog tag; if one is already showing,
            // the new one is dropped rather than stacked.
            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                    BooksDialogFactory.EXCEPTION_DIALOG);
            if (exceptionDialog == null) {
                dialog.show(getFragmentManager(),
                        BooksDialogFactory.EXCEPTION_DIALOG);
            }
        } else if (exception instanceof BackendWrongDeviceException) {
            // A wrong-device error opens the login flow instead of a dialog; this activity stays
            // open.
            openLogin();
        } else if ((exception instanceof BackendHttpException) || (exception instanceof BackendServerException)) {
            // Backend HTTP and server errors use the standard exception dialog, deduplicated by
            // tag.
            DialogFragment errorDialog = BooksDialogFactory.createExceptionDialog(exception, this,
                    cancelListener);
            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager()
                    .findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
            if (exceptionDialog == null) {
                errorDialog.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
            }
        } else {
            // Fallback for all other exceptions and for null.
            DialogFragment dialog = BooksDialogFactory.createExceptionDialog(exception, this,
                    cancelListener);
            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager()
                    .findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
            if (exceptionDialog == null) {
                dialog.show(getFragmentManager(),
                        BooksDialogFactory.EXCEPTION_DIALOG);
            }
        }
    }

    /**
     * open login dialog
     */
    private void openLogin() {
        // Account creation runs on a new thread rather than on the main thread.
        new Thread() {
            public void run() {
                super.run();
                AuthUtils.createAccount(OpenReaderActivity.this, true);
            }
        }.start();
    }

    /**
     * Either shows an error dialog when no Adobe ID is set or starts ACSM fulfilment with a
     * progress dialog. Fulfilment uses the local ACSM file when one exists and downloads the
     * content otherwise; in both cases ContentDownloadedListener receives the stage-by-stage
     * progress and the result.
     */
    private void startAcsmDownload(BeanDeliverable downloadDeliverable) {

        Log.d(LOG_TAG, "starting acsm download...");
        // Cancelling the progress dialog returns RESULT_OPEN_READER_FAILURE. The running call is
        // not killed here; onProgressDialogCancel does that for the base progress dialog.
        OnCancelListener cancelListener = new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
            }
        };

        // Fulfilment needs an account ID; without one the user gets a dialog offering the settings
        // screen or returning RESULT_OPEN_READER_FAILURE.
        if (!TokenManager.getInstance().isAdobeIdSet()) {
            OnClickListener gotoSettingsListener = new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startAdobeSettings();
                }
            };

            DialogFragment acsmErrorDialog = BooksDialogFactory
                    .createViewerAdobeErrorDialog(this, gotoSettingsListener,
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d,
                                        int arg1) {
                                    d.dismiss();
                                    returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
                                }
                            });

            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager()
                    .findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
            if (exceptionDialog == null) {
                // show can throw when the fragment manager's state is already saved; the exception
                // is only printed, leaving the activity without a dialog.
                try {
                    acsmErrorDialog.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            String title = getString(
                    de.meldalio.epub.R.string.lightbox_progress_dialog_progress_acsm_1_header);
            String message = getString(
                    de.meldalio.epub.R.string.lightbox_progress_dialog_progress_acsm_1_message);

            // The progress dialog is passed to the listener as well, so ContentDownloadedListener
            // updates it directly and leaves the base progress dialog alone.
            TelekomProgressDialogFragment acsmProgressDialog = (TelekomProgressDialogFragment) BooksDialogFactory
                    .createCustomProgressDialog(this, title, message, false, true, cancelListener,
                            downloadDeliverable);

            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                    BooksDialogFactory.EXCEPTION_DIALOG);
            if (exceptionDialog == null) {
                acsmProgressDialog.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
            }

            // A local ACSM file is fulfilled in place, with the rendered cover size and a default
            // cover as fallback; otherwise the content is downloaded first.
            if (downloadDeliverable.hasLocalContent()) {
                loadContentCallBean = DataFacade.fullfillLocalACSM(downloadDeliverable,
                        new ContentDownloadedListener<>(downloadDeliverable,
                                acsmProgressDialog), getResources().getDimensionPixelSize(
                                R.dimen.rendered_cover_width), getResources()
                                .getDimensionPixelSize(
                                        R.dimen.rendered_cover_height),
                        new DeliverableDefaultCover(this, 1));
            } else {
                // The download listener gets the same progress dialog; when the download reports
                // true for an ACSM type, onCallFinished calls startAcsmDownload again and the
                // local branch above runs.
                loadContentCallBean = ContentFacade.downloadContent(downloadDeliverable,
                        new ContentDownloadedListener<>(downloadDeliverable,
                                acsmProgressDialog), new LocalContentEventListener(),
                        TokenManager.getInstance());
            }
        }
    }

    private static final int ADOBE_SETTINGS_REQUIERED_REQUEST_CODE = 3;

    /**
     * Opens the settings screen inside NavigationActivity, passing the current deliverable and
     * asking it to finish on success, then finishes this activity without setting a result.
     */
    private void startAdobeSettings() {
        Intent intent = new Intent(this,
                NavigationActivity.class);
        intent.putExtra(
                "de.meldalio.tolino.intent.EXTRA_ADOBE_FRAGMENT",
                "de.meldalio.tolino.intent.EXTRA_ADOBE_FRAGMENT");
        // The deliverable field is passed, so it must be set before this runs; the unknown-type
        // dialog in startReader assigns it first.
        intent.putExtra(
                "de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_DELIVERABLE",
                deliverable);
        intent.putExtra(
                "de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_FINISH_ON_SUCCESS",
                true);
        this.startActivity(intent);

        overridePendingTransition(
                de.meldalio.epub.R.anim.right_slide_in_mediumanimtime,
                de.meldalio.epub.R.anim.left_slide_out_mediumanimtime);
        // Finishing here means this activity does not wait for the settings outcome; a later retry
        // goes through the event-bus handler adobeResult on a new instance.
        this.finish();
    }

    /**
     * Shows the base progress dialog with the deliverable and a download header, then starts a
     * plain content download whose listener updates that dialog.
     */
    private void startBookDownload(BeanDeliverable deliverable) {
        showProgressDialog(false, true, deliverable, getString(
                de.meldalio.epub.R.string.lightbox_progress_dialog_progress_header_text_download),
                null);
        // Demo content downloads with the demo token manager built from the configured demo user
        // token; all other content uses the regular token manager.
        loadContentCallBean = ContentFacade.downloadContent(deliverable,
                new ContentDownloadedListener<>(deliverable),
                new LocalContentEventListener(), deliverable.isDemoContent()
                        ? DemoTokenManager.getInstance(ApplicationProperties.getInstance()
                        .getConfigTokenDemoUser()) : TokenManager
                        .getInstance());
    }

    /**
     * Checks connectivity in the background, then routes by type: ACSM goes to fulfilment, content
     * that cannot be downloaded gets an explanatory dialog, everything else a plain download.
     * Without a network a no-network dialog is shown.
     */
    private void startDownload(final BeanDeliverable downloadDeliverable) {

        checkNetwork(new ConnectionHandler() {

            @Override
            public void onConnectSuccess() {
                // By operator precedence the next condition is (e-data and the current deliverable
                // field marked offline e-data) or extract; either case cannot be fetched and gets
                // the no-local-file dialog.
                if (downloadDeliverable.getType() == DocumentType.acsm) {
                    startAcsmDownload(downloadDeliverable);
                } else if (downloadDeliverable.getPublishingType() == PublishingType.EDATA
                        && deliverable
                        .isOfflineEdata()
                        || downloadDeliverable.getPublishingType() == PublishingType.EXTRACT) {
                    // show not allowed dialog
                    if (!isFinishing()) {
                        // The dialog is skipped if the activity is already finishing, since the
                        // network check returns asynchronously.
                        DialogFragment dialog = createOpenReaderNoLocalFileDialogFragment();
                        DialogFragment exceptionDialog = (DialogFragment) getFragmentManager()
                                .findFragmentByTag(
                                        BooksDialogFactory.EXCEPTION_DIALOG);
                        if (exceptionDialog == null) {
                            dialog.show(getFragmentManager(),
                                    BooksDialogFactory.EXCEPTION_DIALOG);
                        }
                    }
                } else {
                    startBookDownload(downloadDeliverable);
                }
            }

            // Both dialog buttons call finish without setResult, so a caller waiting for a result
            // receives RESULT_CANCELED rather than RESULT_OPEN_READER_FAILURE.
            @Override
            public void onConnectFailed() {

                OnClickListener clickListener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                };

                // The request code is passed through to the no-network dialog.
                DialogFragment dialog = BooksDialogFactory.createNoNetworkExceptionDialog(
                        OpenReaderActivity.this,
                        clickListener,
                        clickListener,
                        UIConstants.REQUEST_CODE_LOGIN_DIALOG_WIFI_SETTINGS);
                DialogFragment exceptionDialog = (DialogFragment) getFragmentManager()
                        .findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
                if (exceptionDialog == null) {
                    dialog.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                }
            }
        });
    }

    /**
     * Receives download or fulfilment callbacks on a worker thread and reposts each to the main
     * thread. With a progress dialog given it drives that dialog, otherwise the activity's base
     * progress dialog, and it opens the reader or shows an error when the call ends.
     */
    private class ContentDownloadedListener<ResultType> extends
            BusinessBaseProgressListener<ResultType>
            implements DownloadAcsmDocumentListener {

        private BeanDeliverable deliverable;

        /**
         * Non-null only for ACSM flows; null means the base progress dialog from
         * showProgressDialog is in use and must be hidden on completion.
         */
        private TelekomProgressDialogFragment acsmProgressDialog = null;

        /**
         * Name of the last ACSM workflow seen, so the dialog texts change only when the stage
         * changes, not on every progress tick.
         */
        private String currentWorkflow = null;

        public ContentDownloadedListener(BeanDeliverable deliverable) {
            this(deliverable, null);
        }

        /**
         * A given dialog is switched to percentage display and reset to 0 of 100 before any
         * progress arrives.
         */
        public ContentDownloadedListener(BeanDeliverable deliverable,
                TelekomProgressDialogFragment progressDialog) {
            this.deliverable = deliverable;

            if (progressDialog != null) {
                this.acsmProgressDialog = progressDialog;
                this.acsmProgressDialog.setDisplayPercentage(true);
                this.acsmProgressDialog.setProgress(0, 100);
            }
        }

        /**
         * Logs and reports a failed call. The in-flight handle is cleared even when the screen is
         * stopped, so a later attempt can start, but no dialog is shown while stopped.
         */
        @Override
        public void onCallFailed(final Throwable fail) {
            Logger.e(fail);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The ACSM progress dialog is not dismissed on failure; the error dialog is
                    // then blocked by the exception-tag check if the progress dialog still holds
                    // that tag.
                    if (acsmProgressDialog == null) {
                        hideProgressDialog();
                    }
                    loadContentCallBean = null;
                    if (isStopped) {
                        return;
                    }
                    // A fulfilment error wrapped as the cause gets a message mapped from its error
                    // type; any other failure, including null, goes to showExceptionDialog.
                    if ((fail != null)
                            && (fail.getCause() instanceof AcsmFullfillmentException)) {
                        AcsmFullfillmentException.AcsmErrorType errorType = ((AcsmFullfillmentException) fail
                                .getCause()).getAcsmError();

                        String title = getString(
                                de.meldalio.epub.R.string.exception_acsm_dialog_title);
                        String message = DialogFactoryUtils.getMessageForAcsmErrorType(
                                OpenReaderActivity.this, errorType);

                        showErrorDialog(title, message, null, null, true);
                    } else {
                        showExceptionDialog(fail);
                    }
                }
            });
        }

        /**
         * Progress from the base listener is posted to the main thread, where the dialogs can be
         * updated.
         */
        @Override
        public void onProgressChanged() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Values are cast to int for the ACSM dialog; the base dialog takes the total
                    // and progress unconverted.
                    if (acsmProgressDialog != null) {
                        acsmProgressDialog.setProgress((int) getProgress(),
                                (int) getTotalLength());
                    } else {
                        updateProgressDialog(getTotalLength(), getProgress(), true);
                    }
                }
            });
        }

        /**
         * Handles the end of the call on the main thread. The handle is cleared first so that a
         * follow-up call, such as the second ACSM step, can start.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onCallFinished(final ResultType result) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadContentCallBean = null;
                    // When the activity is already finishing, no reader is started and no dialog
                    // is shown.
                    if (isFinishing()) {
                        return;
                    }
                    if (acsmProgressDialog == null) {
                        hideProgressDialog();
                    }
                    // True from a download means the file is on disk: an ACSM file still needs
                    // fulfilment, so startAcsmDownload runs again and finds local content; any
                    // other type opens the reader.
                    if ((result instanceof Boolean) && (((Boolean) result) == true)) {
                        if (deliverable.getType() == DocumentType.acsm) {
                            startAcsmDownload(deliverable);
                        } else {
                            startReader(deliverable, false, true);
                        }
                    } else if (result instanceof BeanDeliverable) {
                        // A deliverable result comes from fulfilment and names the book to open,
                        // which can differ from the ACSM deliverable this listener was built with.
                        startReader((BeanDeliverable) result, false, true);
                    } else {
                        returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
                    }
                }
            });
        }

        /**
         * ACSM document results are only logged in debug builds; the outcome is handled through
         * onCallFinished and onCallFailed.
         */
        @Override
        public void onDownloadAcsmDocumentFailed(BeanResultAcsmDataImport resultAcsmDataImport) {
            if (ApplicationProperties.isDebug()) {
                Log.d(getClass().getSimpleName(), "onDocFailed: " + resultAcsmDataImport);
            }
        }

        @Override
        public void onDownloadAcsmDocumentFinished(BeanResultAcsmDataImport resultAcsmDataImport,
                BeanDeliverable deliverable) {
            if (ApplicationProperties.isDebug()) {
                Log.d(getClass().getSimpleName(), "onDocFinished: " + resultAcsmDataImport);
            }

        }

        /**
         * Updates the ACSM progress dialog and, when the workflow name changes, its title and
         * message. Without an ACSM dialog the callback does nothing.
         */
        @Override
        public void onDownloadAcsmProgress(final String workflow, final double progress,
                final double progressMax) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (acsmProgressDialog != null) {
                        acsmProgressDialog.setProgress((int) progress, (int) progressMax);

                        // Example: ticks of DWS_DOWNLOAD, DWS_DOWNLOAD, then
                        // DWS_WRITE_WITH_LICENSE change the texts twice, once to the second stage
                        // and once to the first.
                        if ((currentWorkflow == null)
                                || (!currentWorkflow.equalsIgnoreCase(workflow))) {
                            currentWorkflow = workflow;

                            String title, message;

                            // The licence-writing workflow maps to the first-stage texts, the two
                            // download workflows to the second, and any other name to the third.
                            if ("DWS_WRITE_WITH_LICENSE".equals(
                                    currentWorkflow)) {
                                title = getString(
                                        de.meldalio.epub.R.string.lightbox_progress_dialog_progress_acsm_1_header);
                                message = getString(
                                        de.meldalio.epub.R.string.lightbox_progress_dialog_progress_acsm_1_message);
                            } else if ("DWS_DOWNLOAD".equals(
                                    currentWorkflow)
                                    || "DW_DOWNLOAD".equals(
                                    currentWorkflow)) {
                                title = getString(
                                        de.meldalio.epub.R.string.lightbox_progress_dialog_progress_acsm_2_header);
                                message = getString(
                                        de.meldalio.epub.R.string.lightbox_progress_dialog_progress_acsm_2_message);
                            } else {
                                title = getString(
                                        de.meldalio.epub.R.string.lightbox_progress_dialog_progress_acsm_3_header);
                                message = getString(
                                        de.meldalio.epub.R.string.lightbox_progress_dialog_progress_acsm_3_message);
                            }

                            acsmProgressDialog.setTitle(title);
                            acsmProgressDialog.setDeterminateMessage(message);
                        }
                    }
                }
            });
        }

    }

    /**
     * Listener for deleting all local content. On success the download of the current deliverable
     * is retried; on failure the error goes through showExceptionDialog again, which may offer
     * deletion once more if space is still short.
     */
    private class DeleteAllOfflineContentListener implements BusinessServiceListener {

        @Override
        public void onCallFailed(final Throwable fail) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();

                    showExceptionDialog(fail);
                }
            });
        }

        /**
         * Posting to the main thread is needed because startDownload shows dialogs and starts a
         * background task.
         */
        @Override
        public void onCallFinished() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();

                    startDownload(deliverable);
                }
            });
        }
    }

    /**
     * Probes connectivity off the main thread and reports back on it through the given handler.
     */
    private class NetworkCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final ConnectionHandler connectionHandler;

        public NetworkCheckAsyncTask(ConnectionHandler connectionHandler) {
            this.connectionHandler = connectionHandler;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * The probe may block, so it runs in doInBackground; the second argument passes false to
         * the utility.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return NetworkUtils.hasNetworkConnection(TolinoApplication.getInstance(), false);
        }

        /**
         * Runs on the main thread, so the handler's callbacks may touch views and show dialogs
         * directly.
         */
        @Override
        protected void onPostExecute(Boolean hasNetworkConnection) {
            if (hasNetworkConnection) {
                connectionHandler.onConnectSuccess();
            } else {
                connectionHandler.onConnectFailed();
            }
        }
    }

    /**
     * Opening from local or downloaded content: not from an external file, and marked as from the
     * library.
     */
    private void startReader(BeanDeliverable deliverable) {
        startReader(deliverable, false, true);
    }

    /**
     * Builds the viewer intent by document type and finishes this activity. EPUB opens the EPUB
     * viewer, or the EPUB3 viewer for unencrypted EPUB3; PDF opens the PDF viewer. Any other type
     * shows a dialog offering the settings screen and returns without finishing.
     */
    private void startReader(BeanDeliverable deliverable, boolean fromExternalFile,
            boolean isFromLibrary) {

        DocumentType docType = deliverable.getType();

        Intent intent = null;

        switch (docType) {
            case epub:
                Logger.d("Opening EBUP Reader...");
                intent = new Intent(this, EpubViewerActivity.class);
                intent.setAction(UIConstants.ACTION_START_EPUB_VIEWER_FROM_DELIVERABLE);
                // Unencrypted EPUB3 files open in the EPUB3 viewer, as the import tells them apart.
                String path = deliverable.getContentPath();
                // The version comes from the OPF metadata of the file at the content path, and
                // ADRM-encrypted EPUB3 files stay on the regular EPUB viewer.
                if (EpubVersion.VERSION_3.equals(new EpubOpfMetadata(new File(path)).getVersion())
                        && !EpubUtils.checkForADRMEncription(path)) {
                    try {
                        // The EPUB3 viewer receives only the primary key, so the opened container
                        // is put into the shared holder under that key first.
                        ContainerHolder.getInstance().put(deliverable.getPrimaryKey(), new Container(path));
                        intent = new Intent(this, EPUB3ViewerActivity.class)
                                .setAction(UIConstants.ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(EPUB3ViewerActivity.CONTAINER_ID, deliverable.getPrimaryKey())
                                .putExtra(EPUB3ViewerActivity.BOOK_NAME, deliverable.getTitle())
                                .putExtra(EPUB3ViewerActivity.OPEN_PAGE_REQUEST_DATA,
                                        deliverable.getBookmarkPosition() != null ? deliverable.getBookmarkPosition() : "{}");
                    } catch (IOException e) {
                        // If opening the container fails, intent still points to the regular EPUB
                        // viewer, so the book opens there instead.
                        Logger.e("[Epub3]: Unable to open file: " + path, e);
                    }
                }
                // These extras are added to whichever EPUB intent was chosen above, including the
                // EPUB3 one.
                if (isFromLibrary) {
                    intent.putExtra(UIConstants.EXTRA_IS_FROM_LIBRARY, true);
                }
                intent.putExtra("doctype",
                        "epub");
                intent.putExtra(UIConstants.EXTRA_PK_DELIVERABLE,
                        deliverable.getPrimaryKey());
                break;
            case pdf:
                Logger.d("Opening PDF Reader...");
                intent = new Intent(this, PDFViewerActivity.class);
                intent.setAction(UIConstants.ACTION_START_PDF_VIEWER_FROM_DELIVERABLE);
                if (isFromLibrary) {
                    intent.putExtra(UIConstants.EXTRA_IS_FROM_LIBRARY, true);
                }
                intent.putExtra(UIConstants.EXTRA_PK_DELIVERABLE,
                        deliverable.getPrimaryKey());
                break;
            // Unknown types, ACSM among them when it reaches here, show the viewer error dialog;
            // this branch returns early, so the finish at the end is skipped and the activity
            // waits on the dialog.
            default:
                Logger.e("unknown document type to open: " + docType);
                OnClickListener gotoSettingsListener = new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Fragment settingsAdobeFragment = new SettingsAdobeFragment();
                        Bundle arguments = new Bundle();
                        arguments
                                .putBoolean("de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_FINISH_ON_SUCCESS",
                                        true);
                        arguments.putSerializable(
                                "de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_DELIVERABLE",
                                deliverable);

                        settingsAdobeFragment.setArguments(arguments);

                        OpenReaderActivity.this.deliverable = deliverable;
                        startAdobeSettings();
                    }
                };

                DialogFragment acsmErrorDialog = BooksDialogFactory
                        .createViewerAdobeErrorDialog(this, gotoSettingsListener,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d,
                                            int arg1) {
                                        d.dismiss();
                                        returnResultAndFinish(RESULT_OPEN_READER_FAILURE);
                                    }
                                });
                DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                        BooksDialogFactory.EXCEPTION_DIALOG);
                if (exceptionDialog == null) {
                    acsmErrorDialog.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                }

                // Returning here keeps the activity open behind the dialog.
                return;
        }

        if (intent != null) {
            // The add-to-recent flag defaults to true when the launch intent did not carry it.
            intent.putExtra(OpenReaderActivity.EXTRA_DOCUMENT_ADD_TO_RECENT,
                    getIntent().getBooleanExtra(OpenReaderActivity.EXTRA_DOCUMENT_ADD_TO_RECENT,
                            true));
            intent.putExtra(UIConstants.EXTRA_FROM_EXTERNAL_FLAG, fromExternalFile);
            // The transition is set before startActivity and applies to the switch from this
            // screen to the viewer.
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
            startActivity(intent);
        }
        // Finishes whenever the switch completes, so the back stack goes from the viewer to the
        // caller, not to this screen.
        finish();
    }

    private void saveRecents(final BeanDeliverable deliverable) {
        ContentValues values = new ContentValues();

        values.put(RecentActivitiesContract.RecentActivities.AUTHOR, deliverable.getAuthorString());
        values.put(RecentActivitiesContract.RecentActivities.MEDIA_TYPE_KEY, MediaType.BOOKS.getStringType());
        values.put(RecentActivitiesContract.RecentActivities.TITLE, deliverable.getTitle());
        values.put(RecentActivitiesContract.RecentActivities.URL,
                deliverable.getFrontcoverUrl() != null ? deliverable.getFrontcoverUrl()
                        : deliverable.getScaledcoverUrl());
        values.put(RecentActivitiesContract.RecentActivities._ID, deliverable.getPrimaryKey());

        values.put(RecentActivitiesContract.RecentActivities.CONTENT_PATH, deliverable.getContentPath());
        int progress = 0;
        values.put(RecentActivitiesContract.RecentActivities.PROGRESS, progress);

        if (getContentResolver().acquireContentProviderClient(
                RecentActivitiesContract.RecentActivities.CONTENT_URI) != null) {
            getContentResolver().insert(RecentActivitiesContract.RecentActivities.CONTENT_URI,
                    values);
        }
    }

    /**
     * Opens a path, or downloads a URL to the documents folder first. The path must not be null,
     * since startsWith is called on it directly. After a download the listener calls this method
     * again with the local path, which then goes straight to the reader.
     */
    private void startReaderForLocalFile(String filePath) {
        if (filePath.startsWith("http://")
                || filePath.startsWith("https://")) {
            // A download already in flight (for example one restored after rotation) returns
            // without starting another.
            if (loadContentCallBean != null) {
                return;
            }
            // The download folder is created on demand; mkdirs' result is not checked.
            File downloadDir = Globals.FILE_DOCUMENTS;
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath
                    .length());
            if (fileName.contains("?")) {
                fileName = fileName
                        .substring(0, fileName.indexOf("?"));
            }
            String localPath = downloadDir.toString() + File.separator
                    + fileName;

            if (localPath.contains("?")) {
                localPath = localPath.substring(0, localPath.indexOf("?"));
            }

            // A file with the same name already in the folder counts as downloaded, so the URL is
            // not fetched again.
            if (hasLocalContent(localPath)) {
                // already downloaded
                filePath = localPath;
            } else {
                String progressTitle = getString(
                        de.meldalio.epub.R.string.lightbox_progress_dialog_progress_header_text_download_document);
                String progressMessage = getString(
                        de.meldalio.epub.R.string.lightbox_progress_dialog_progress_message_text_download_document);
                // The base progress dialog is shown without a deliverable; DownloadFileListener
                // updates and hides it.
                showProgressDialog(false, true, null, progressTitle, progressMessage);
                loadContentCallBean = ContentFacade.downloadFile(filePath,
                        localPath, new DownloadFileListener(localPath),
                        TokenManager.getInstance());

                return;
            }
        }

        // Looks up a deliverable for the path, or creates one, so local files go through the same
        // startReader path as library books.
        deliverable = DataFacade.queryOrCreateDeliverable(filePath);

        startReader(deliverable);
    }

    /**
     * Listener for a plain file download from a URL; it reposts each callback to the main thread
     * and, on success, reopens the downloaded local file.
     */
    private class DownloadFileListener extends BusinessBaseProgressListener<Boolean> {

        private final String pathToLocalFile;

        public DownloadFileListener(String pathToLocalFile) {
            this.pathToLocalFile = pathToLocalFile;
        }

        @Override
        public void onProgressChanged() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgressDialog(getTotalLength(), getProgress(), true);
                }
            });
        }

        @Override
        public void onCallFailed(final Throwable fail) {
            Logger.e(fail);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    loadContentCallBean = null;
                    showExceptionDialog(fail);
                }
            });
        }

        /**
         * A true result reopens through startReaderForLocalFile with the local path; false is
         * treated as an error without details.
         */
        @Override
        public void onCallFinished(final Boolean result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();

                    loadContentCallBean = null;
                    if (result) {
                        startReaderForLocalFile(pathToLocalFile);
                    } else {
                        showExceptionDialog(null);
                    }
                }
            });

        }

    }

    /**
     * A switch to a cellular network cancels the running download and closes the screen with
     * RESULT_OPEN_READER_FAILURE; this fires only while the screen is registered on the bus.
     */
    @Subscribe
    public void handleNetworkTypeChangeToCellular(NetworkTypeChangeEvent event) {
        onProgressDialogCancel();
    }

}
