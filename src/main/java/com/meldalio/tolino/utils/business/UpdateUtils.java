/*
 * Downloads an update package for either the system app or a separate shop app and hands it to
 * InstallationManager. startSystemUpdate reads the update state from preferences and either shows
 * an optional-update dialog or downloads straight away. The download methods show a progress
 * dialog and start a ContentFacade download, keeping its handle in the static updateCallBean so
 * cancelUpdate can kill it. DownloadSystemListener reports progress; when the download finishes it
 * clears the stored update preferences for that kind and starts installation, and for shop updates
 * UpdateResultListenerImpl then deletes the file and passes the outcome on. Every listener
 * callback switches to the UI thread with runOnUiThread before it touches dialogs or the caller's
 * listener.
 */
package com.meldalio.tolino.utils.business;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.exceptions.UpdateException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.ConfigurationConstants;
import com.meldalio.tolino.util.FileUtils;

import de.meldalio.epub.R;
import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.util.InstallationManager;
import de.meldalio.mesh.util.InstallationManager.InstallationResultListener;

public class UpdateUtils {

    private static final String LOG_TAG = UpdateUtils.class.getSimpleName();

    /**
     * Handle of the download in flight, shared by both download methods; each start overwrites it,
     * and it is cleared by cancelUpdate and in onCallFinished.
     */
    private static CommandCallBean updateCallBean = null;

    /**
     * Returns true only if a stored handle existed and was killed; a second call in a row finds
     * null and returns false.
     */
    public static boolean cancelUpdate() {
        boolean result = false;
        if (null != updateCallBean) {
            ContentFacade.killCall(updateCallBean);
            updateCallBean = null;
            result = true;
        }

        return result;
    }

    /**
     * @param additionalUpdateResultListener
     *            optional listener
     */
    public static void downloadShopAppUpdate(final BaseActivity activity,
                                             String versionURL,
                                             boolean isCancelable,
                                             String versionName,
                                             final InstallationResultListener additionalUpdateResultListener,
                                             boolean isShopAppUpdateCurrentVersion) {
        // Starts with the update wording and the version name formatted into the message; the
        // software wording below replaces both when the shop update is not the current version.
        String title = activity.getString(R.string.update_utils_download_update_dialog_title);
        String message = String.format(activity.getString(R.string.update_utils_download_update_dialog_message), versionName);

        if (!isShopAppUpdateCurrentVersion) {
            title = activity.getString(R.string.update_utils_download_software_dialog_title);
            message = String.format(activity.getString(R.string.update_utils_download_software_dialog_message), versionName);
        }


        // The dialog is shown before the download starts; onProgressChanged updates it, and each
        // listener outcome hides it.
        activity.showProgressDialog(false, isCancelable, null, title, message);
        // Replaces any earlier handle, so cancelUpdate only reaches the latest download; the true
        // flag makes the listener take the shop-app install path.
        updateCallBean = ContentFacade.downloadFile(
                versionURL,
                ConfigurationConstants.UPDATE_TARGET_SHOP_APP,
                new DownloadSystemListener(activity, additionalUpdateResultListener, true),
                TokenManager.getInstance());
    }

    /**
     * @param additionalUpdateResultListener
     *            optional listener
     */
    public static void downloadSystemUpdate(final BaseActivity activity,
                                            String versionURL,
                                            boolean isCancelable,
                                            String versionName,
                                            final InstallationResultListener additionalUpdateResultListener) {
        // System downloads always use the update wording; there is no second variant as in the
        // shop path.
        activity.showProgressDialog(false, isCancelable, null, activity.getString(R.string.update_utils_download_update_dialog_title),
                String.format(activity.getString(R.string.update_utils_download_update_dialog_message), versionName));
        // Saved to UPDATE_TARGET with the flag false, so the listener clears the system-update
        // preferences and sets restart-after-update.
        updateCallBean = ContentFacade.downloadFile(
                versionURL,
                ConfigurationConstants.UPDATE_TARGET,
                new DownloadSystemListener(activity, additionalUpdateResultListener, false),
                TokenManager.getInstance());
    }

    /**
     * @param additionalUpdateResultListener
     *            optional listener
     * @param cancleListener
     *            optional listener
     */
    public static void startSystemUpdate(final BaseActivity activity, InstallationResultListener additionalUpdateResultListener,
            final DialogInterface.OnClickListener cancleListener) {

        ApplicationPreferencesManager preferences = ApplicationPreferencesManager.getInstance();

        // The optional flag is checked first and shows the dialog without looking at the available
        // flag; if neither flag is set, nothing happens.
        if (preferences.getPrefUpdateIsOptional()) {
            DialogFragment dialog = BooksDialogFactory.createUpadteDialog(activity, cancleListener, additionalUpdateResultListener);
            dialog.show(activity.getFragmentManager(), null);
        } else if (preferences.getPrefUpdateAvailable()) {
            String versionName = preferences.getPrefUpdateVersionName();
            String url = preferences.getPrefUpdateUrl();
            // Mandatory updates pass isCancelable false, so the progress dialog is opened as not
            // cancelable.
            downloadSystemUpdate(activity, url, false, versionName, additionalUpdateResultListener);
        }
    }

    /**
     * Progress listener for one download. isShopUpdate picks which preferences are cleared, which
     * file and package are installed, and whether a result listener follows the installation.
     */
    private static class DownloadSystemListener extends BusinessBaseProgressListener<Boolean> {

        private final BaseActivity activity;
        private final InstallationResultListener additionalUpdateResultListener;
        private final boolean isShopUpdate;

        public DownloadSystemListener(final BaseActivity activity, final InstallationResultListener additionalUpdateResultListener, boolean isShopUpdate) {
            this.activity = activity;
            this.additionalUpdateResultListener = additionalUpdateResultListener;
            this.isShopUpdate = isShopUpdate;
        }

        @Override
        public void onCallFailed(final Throwable fail) {
            // Logged on the calling thread; fail is final so the Runnable can capture it for the
            // caller's listener.
            Logger.e(fail);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.hideProgressDialog();

                    if (additionalUpdateResultListener != null) {
                        additionalUpdateResultListener.onUpdateFailed(fail);
                    }
                }
            });
        }

        @Override
        public void onCallFinished(final Boolean result) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Cleared first, so a later cancelUpdate returns false instead of killing a
                    // finished call.
                    updateCallBean = null;
                    activity.hideProgressDialog();
                    // The Boolean is unboxed; false means the download did not succeed and goes to
                    // the else branch at the end.
                    if (result) {
                        try {
                            // A second progress dialog replaces the download dialog hidden just
                            // above and covers the installation.
                            activity.showProgressDialog(true, true);

                            String packageName;
                            String applicationName;
                            String updateTarget;
                            InstallationResultListener installListener;
                            ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();
                            if (isShopUpdate) {
                                // if the download is finished, remove this information in prefs
                                preferencesManager.removePrefShopAppUpdateAvailable();
                                preferencesManager.removePrefShopAppUpdateIsOptional();
                                preferencesManager.removePrefShopAppUpdateUrl();
                                preferencesManager.removePrefShopAppUpdateVersionName();


                                packageName = "de.thalia.tolino.shop";
                                applicationName = "Thalia";
                                updateTarget = ConfigurationConstants.UPDATE_TARGET_SHOP_APP;
                                // Only shop installs get a result listener, which hides the dialog
                                // and deletes the file when installation reports back; system
                                // installs pass null.
                                installListener = new UpdateResultListenerImpl(activity, additionalUpdateResultListener,
                                        updateTarget);
                            } else {
                                // if the download is finished, remove this information in prefs
                                preferencesManager.removePrefUpdateAvailable();
                                preferencesManager.removePrefUpdateIsOptional();
                                preferencesManager.removePrefUpdateUrl();
                                preferencesManager.removePrefUpdateVersionName();


                                packageName = "com.meldalio.tolino.android";
                                applicationName = "tolino";
                                updateTarget = ConfigurationConstants.UPDATE_TARGET;

                                // Set before handing over to the installer, only for system
                                // updates.
                                ApplicationPreferencesManager.getInstance().setPrefRestartAfterUpdate(true);
                                installListener = null;
                            }

                            InstallationManager manager = new InstallationManager();
                            // Takes the file path and the package and application names for the
                            // chosen kind; a false result means installation could not be started.
                            boolean installResult = manager.updateOrInstall(activity, updateTarget, packageName,
                                    applicationName, installListener);
                            if (!installResult) {
                                activity.hideProgressDialog();
                                // On a false result the downloaded package is deleted and the
                                // caller gets a new UpdateException.
                                FileUtils.deleteFile(updateTarget, activity);
                                if (additionalUpdateResultListener != null) {
                                    additionalUpdateResultListener.onUpdateFailed(new UpdateException());
                                }
                            } else if (!isShopUpdate) {
                                // system update handed over: go to the home screen
                                activity.hideProgressDialog();
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            activity.hideProgressDialog();
                            Logger.e("Could not start update installation", e);
                            // The file to delete is chosen again from isShopUpdate, because
                            // updateTarget may not be assigned if the exception came earlier.
                            FileUtils.deleteFile(isShopUpdate ? ConfigurationConstants.UPDATE_TARGET_SHOP_APP
                                    : ConfigurationConstants.UPDATE_TARGET, activity);
                            if (additionalUpdateResultListener != null) {
                                additionalUpdateResultListener.onUpdateFailed(e);
                            }
                        }
                    } else if (additionalUpdateResultListener != null) {
                        additionalUpdateResultListener.onUpdateFailed(new UpdateException());
                    }
                }
            });
        }

        @Override
        public void onProgressChanged() {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Total length and progress come from the base listener's counters; the dialog
                    // is updated on the UI thread.
                    activity.updateProgressDialog(getTotalLength(), getProgress(), true);
                }
            });
        }
    };

    /**
     * Result listener for shop-app installs: on both success and failure it hides the progress
     * dialog, deletes the downloaded package at updateTarget and then passes the outcome to the
     * optional caller listener.
     */
    private static class UpdateResultListenerImpl implements InstallationResultListener {

        private final BaseActivity activity;
        private final InstallationResultListener additionalUpdateResultListener;
        private final String updateTarget;

        public UpdateResultListenerImpl(BaseActivity activity, InstallationResultListener additionalUpdateResultListener,
                String updateTarget) {
            this.activity = activity;
            this.additionalUpdateResultListener = additionalUpdateResultListener;
            this.updateTarget = updateTarget;
        }

        @Override
        public void onUpdateFailed(final Throwable fail) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.hideProgressDialog();
                    // The file is deleted before the caller is told, so a retry starts with a
                    // fresh download.
                    FileUtils.deleteFile(updateTarget, activity);
                    if (additionalUpdateResultListener != null) {
                        additionalUpdateResultListener.onUpdateFailed(fail);
                    }
                }
            });
        }

        @Override
        public void onUpdateFinished() {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.hideProgressDialog();
                    FileUtils.deleteFile(updateTarget, activity);
                    if (additionalUpdateResultListener != null) {
                        additionalUpdateResultListener.onUpdateFinished();
                    }
                }
            });
        }
    };
}
