/*
 * Downloads an app update package and hands it to InstallationManager for installation. The
 * download methods show a progress dialog, start the transfer through ContentFacade and keep its
 * handle in the static updateCallBean, so cancelUpdate can kill it later. DownloadSystemListener
 * gets the download callbacks and posts them to the UI thread, because they touch the dialog. On
 * success it clears the stored update preferences and starts installation. For shop-app updates,
 * UpdateResultListenerImpl then passes the installation result on. The caller's optional
 * additional listener hears of failures on each path.
 */
package de.meldalio.tolino.audio.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.exceptions.UpdateException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.listener.ProgressCancelListener;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.ConfigurationConstants;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.util.InstallationManager;
import de.meldalio.mesh.util.InstallationManager.InstallationResultListener;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;

public class UpdateUtils {

  private static final String LOG_TAG = UpdateUtils.class.getSimpleName();

  /**
   * Handle of the latest download started. A second download overwrites it, so cancelUpdate can
   * only reach the most recent one. It is cleared by cancelUpdate and by onCallFinished.
   */
  private static CommandCallBean updateCallBean = null;

  /**
   * Returns true only when a handle was held and killed. A second call in a row finds null and
   * returns false.
   */
  public static boolean cancelUpdate() {

    boolean success = false;
    if (updateCallBean != null) {
      ContentFacade.killCall(updateCallBean);
      updateCallBean = null;
      success = true;
    }

    return success;

  }

  /**
   * The dialog opens before the download starts, so progress callbacks already have a dialog to
   * update. The listener is flagged as a shop update, which picks the shop-app target and
   * preferences when the download finishes.
   */
  public static void downloadShopAppUpdate(Activity activity, String updateUrl, boolean cancelable, String versionName, InstallationResultListener additionalUpdateResultListener, boolean isUpdate) {

    UpdateUtils.DownloadSystemListener downloadSystemListener = new UpdateUtils.DownloadSystemListener(activity, additionalUpdateResultListener, true);

    String titleString = activity.getString(R.string.update_utils_download_update_dialog_title);
    String messageString = String.format(activity.getString(R.string.update_utils_download_update_dialog_message), versionName);

    // When isUpdate is false, first-install wording replaces the update wording. versionName is
    // formatted into the message either way.
    if (!isUpdate) {
      titleString = activity.getString(R.string.update_utils_download_software_dialog_title);
      messageString = String.format(activity.getString(R.string.update_utils_download_software_dialog_message), versionName);
    }

    ProgressDialogManager.showProgressDialog(activity, false, cancelable, titleString, messageString,
        new ProgressCancelListener(activity, false));

    updateCallBean = ContentFacade.downloadFile(updateUrl, ConfigurationConstants.UPDATE_TARGET_SHOP_APP, downloadSystemListener, TokenManager.getInstance());
  }

  /**
   * Same flow as downloadShopAppUpdate, but with fixed update wording, the system target, and a
   * listener flagged as not a shop update.
   */
  public static void downloadSystemUpdate(Activity activity, String updateUrl, boolean cancelable, String versionName, InstallationResultListener additionalUpdateResultListener) {

    UpdateUtils.DownloadSystemListener downloadSystemListener = new UpdateUtils.DownloadSystemListener(activity, additionalUpdateResultListener, false);

    ProgressDialogManager.showProgressDialog(activity, false, cancelable, activity.getString(R.string.update_utils_download_update_dialog_title),
        String.format(activity.getString(R.string.update_utils_download_update_dialog_message), versionName),
        new ProgressCancelListener(activity, false));

    updateCallBean = ContentFacade.downloadFile(updateUrl, ConfigurationConstants.UPDATE_TARGET, downloadSystemListener, TokenManager.getInstance());
  }

  /**
   * An optional update shows a dialog and starts nothing itself. A mandatory, available update
   * starts downloading at once, and its progress dialog cannot be cancelled. If neither flag is
   * set, nothing happens and no listener is called.
   */
  public static void startSystemUpdate(Activity activity, InstallationResultListener additionalUpdateResultListener, DialogInterface.OnClickListener cancleListener) {
    ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();

    if (preferencesManager.getPrefUpdateIsOptional()) {
      DialogFragment dlg = AudioDialogFactory.createUpadteDialog(activity, cancleListener, additionalUpdateResultListener);
      dlg.show(activity.getFragmentManager(), null);
    } else if (preferencesManager.getPrefUpdateAvailable()) {
      String versionName = preferencesManager.getPrefUpdateVersionName();
      String updateUrl = preferencesManager.getPrefUpdateUrl();
      downloadSystemUpdate(activity, updateUrl, false, versionName, additionalUpdateResultListener);
    }
  }

  /**
   * Used only for shop-app installs. It hides the dialog and deletes the downloaded package before
   * forwarding the outcome, so the file is removed whether installation succeeds or fails.
   */
  private static class UpdateResultListenerImpl implements InstallationResultListener {

    private final Activity activity;
    private final InstallationManager.InstallationResultListener additionalUpdateResultListener;
    private final String updateTarget;

    public UpdateResultListenerImpl(Activity activity, InstallationManager.InstallationResultListener additionalUpdateResultListener, String updateTarget) {
      this.activity = activity;
      this.additionalUpdateResultListener = additionalUpdateResultListener;
      this.updateTarget = updateTarget;
    }

    @Override
    public void onUpdateFailed(final Throwable fail) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ProgressDialogManager.hideProgressDialog(activity);
          Utils.deleteFile(updateTarget);
          if (additionalUpdateResultListener != null) {
            additionalUpdateResultListener.onUpdateFailed(fail);
          }
        }
      });
    }

    @Override
    public void onUpdateFinished() {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ProgressDialogManager.hideProgressDialog(activity);
          Utils.deleteFile(updateTarget);
          if (additionalUpdateResultListener != null) {
            additionalUpdateResultListener.onUpdateFinished();
          }
        }
      });
    }
  }

  /**
   * isShopUpdate picks which preference set is cleared, which package target and name are
   * installed, and whether the home screen is opened after a successful start.
   */
  private static class DownloadSystemListener extends BusinessBaseProgressListener<Boolean> {

    private final Activity activity;
    private final InstallationResultListener additionalUpdateResultListener;
    private final boolean isShopUpdate;

    public DownloadSystemListener(Activity activity, InstallationResultListener additionalUpdateResultListener, boolean isShopUpdate) {
      this.activity = activity;
      this.additionalUpdateResultListener = additionalUpdateResultListener;
      this.isShopUpdate = isShopUpdate;
    }

    @Override
    public void onCallFailed(final Throwable fail) {

      // This path only hides the dialog and notifies the additional listener. It deletes no file.
      Logger.e(fail);

      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ProgressDialogManager.hideProgressDialog(activity);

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

          // Cleared first, so that a later cancelUpdate returns false instead of killing a
          // finished call.
          updateCallBean = null;

          ProgressDialogManager.hideProgressDialog(activity);

          // Only a true result goes on to installation. Otherwise the listener is told of the failure.
          if (result) {

            try {
              // A second progress dialog covers the installation step, after the download dialog
              // was hidden above.
              ProgressDialogManager.showProgressDialog(activity, true);
              ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();
              InstallationManager.InstallationResultListener resultListener = null;
              String updateTarget;
              String applicationPackage;
              String applicationName;
              if (isShopUpdate) {

                // Removing the shop-app update values means later reads of these preferences no
                // longer see this update.
                preferencesManager.removePrefShopAppUpdateAvailable();
                preferencesManager.removePrefShopAppUpdateIsOptional();
                preferencesManager.removePrefShopAppUpdateUrl();
                preferencesManager.removePrefShopAppUpdateVersionName();

                applicationPackage = "de.thalia.tolino.shop";
                applicationName = "Thalia";
                updateTarget = ConfigurationConstants.UPDATE_TARGET_SHOP_APP;
                // Only the shop branch creates a result listener. The system branch passes null to
                // updateOrInstall, so the installation outcome of a system update is not passed on
                // from here.
                resultListener = new UpdateResultListenerImpl(activity, additionalUpdateResultListener, updateTarget);

              } else {

                // Clearing these means a later startSystemUpdate reads cleared values instead of
                // re-offering or re-downloading the same update.
                preferencesManager.removePrefUpdateAvailable();
                preferencesManager.removePrefUpdateIsOptional();
                preferencesManager.removePrefUpdateUrl();
                preferencesManager.removePrefUpdateVersionName();

                applicationPackage = "com.meldalio.tolino.android";
                applicationName = "tolino";
                updateTarget = ConfigurationConstants.UPDATE_TARGET;

                // Set only for the system branch, before installation is attempted.
                ApplicationPreferencesManager.getInstance().setPrefRestartAfterUpdate(true);

              }
              InstallationManager installationManager = new InstallationManager();

              // A false result means installation could not be started. The code below then hides
              // the dialog, deletes the package and reports an UpdateException.
              boolean result = installationManager.updateOrInstall(activity, updateTarget, applicationPackage, applicationName, resultListener);

              if (!result) {
                ProgressDialogManager.hideProgressDialog(activity);
                Utils.deleteFile(updateTarget);
                if (additionalUpdateResultListener != null) {
                  additionalUpdateResultListener.onUpdateFailed(new UpdateException());
                }
              } else {
                // After a successful system start, the dialog is hidden and the home screen is
                // opened. For a shop update the dialog stays until UpdateResultListenerImpl hides
                // it.
                if (!isShopUpdate) {
                  // return to the home screen after a system update was started
                  ProgressDialogManager.hideProgressDialog(activity);
                  Intent i = new Intent(Intent.ACTION_MAIN);
                  i.addCategory(Intent.CATEGORY_HOME);
                  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  activity.startActivity(i);
                }
              }

            } catch (Exception ex) {
              ProgressDialogManager.hideProgressDialog(activity);
              Logger.e("Could not start update installation", ex);
              // The local updateTarget is out of scope in this catch block, so the same target is
              // worked out again from isShopUpdate.
              Utils.deleteFile(isShopUpdate ? ConfigurationConstants.UPDATE_TARGET_SHOP_APP : ConfigurationConstants.UPDATE_TARGET);
              if (additionalUpdateResultListener != null) {
                additionalUpdateResultListener.onUpdateFailed(ex);
              }
            }
          } else if (additionalUpdateResultListener != null) {
            // A false download result skips installation entirely. No dialog other than the one
            // already hidden is involved, and no file is deleted.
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
          // Total length and progress are read from the base listener's state when the runnable
          // runs, not when the callback fired.
          ProgressDialogManager.updateProgressDialog(activity, getTotalLength(), getProgress(), true);
        }
      });
    }
  }
}
