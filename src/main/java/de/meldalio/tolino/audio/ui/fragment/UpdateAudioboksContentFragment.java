/*
 * Settings screen for audiobooks that offers a restore of deleted audiobooks and a sync of the
 * audiobook library. onCreateView sets up the action bar and inflates the layout,
 * onActivityCreated finds both buttons and gives them one shared click listener, and onResume and
 * onPause register and unregister the fragment on the main and progress-dialog Otto buses. Restore
 * shows a progress dialog and hands a listener to LocalContentFacade; sync checks the network,
 * shows progress and runs AudiobooksMetadataLoaderTask, whose listener hides the dialog or shows
 * an error. Back navigation either finishes the activity or swaps in the cloud settings fragment
 * by reflection.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.meldalio.async.TaskListener;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.TaskListenerAdapter;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.util.DialogUtils;
import de.meldalio.tolino.audio.util.AudioProgressDialogManager;

/**
 * Fragment, which lets the user restore deleted audiobooks and sync the
 * audiobook library.
 * 
 * it is a member of the settings fragments.
 */
public class UpdateAudioboksContentFragment extends Fragment implements BackHandler, Navigable {

    /**
     * Restore removed audiobooks button
     */
    private Button audiobooksRecoverButton;
    /**
     * Starts a sync of the audiobook library; it shares one click listener with the restore
     * button.
     */
    private Button audiobookSyncButton;

    /*
     * (non-Javadoc)
     * @see com.meldalio.commons.interfaces.BackHandler#onBackPressed()
     */
    @Override
    public boolean onBackPressed() {

        // On Tolino builds the whole activity closes; otherwise the cloud settings fragment
        // replaces this one. Either way true is returned, marking the back press as handled here.
        if (BrandHelper.isTolino()) {
            getActivity().finish();
        } else {
            startSettingsCloudFragment();
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.meldalio.commons.interfaces.Navigable#initActionbar()
     */
    @Override
    public void initActionbar() {
        // Runs from onCreateView, before this fragment's own views exist, so it touches only views
        // owned by the activity: the custom action bar layout, its home button and its title. The
        // bar is also shown if it was hidden.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setCustomView(R.layout.actionbar_title);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
        ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button goes through the activity's back handling rather than calling
                // this fragment's onBackPressed directly.
                getActivity().onBackPressed();
            }
        });

        TelekomTextView title = (TelekomTextView) getActivity().findViewById(R.id.title);
        title.setText(R.string.settings_cloud_audiobooks_actionbar_title);

    }

    /**
     * Replace this fragment with the SettingsCloudFragment, loaded by class name
     */
    private void startSettingsCloudFragment() {

        try {
            // The class is resolved by name at runtime, and newInstance needs it to have an
            // accessible no-argument constructor.
            Class<?> clazz = Class
                    .forName("com.meldalio.tolino.android.fragment.SettingsCloudFragment");
            Fragment fragment = (Fragment) clazz.newInstance();

            FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, false);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * Shows the progress dialog and restores the deleted audiobooks content.
     */
    public void restoreContent() {

        // The progress dialog is shown before the restore starts; RestoreAudiobooksContentListener
        // hides it on both success and failure.
        showProgress();

        LocalContentFacade.restoreAudioBooksDeletedContent(new RestoreAudiobooksContentListener());
    }

    /**
     * Find commons UI components: the restore button and the sync button
     */
    private void findCommonViews() {
        audiobooksRecoverButton = (Button) getView().findViewById(R.id.update_audiobooks_content_button_restore_purcases);
        audiobookSyncButton = (Button) getView().findViewById(R.id.update_audiobooks_content_sync_library_button);
    }

    /**
     * initialise common buttons
     */
    private void initButtons() {
        AudiobooksCloudContentHandlingButtonListener audiobooksContentHandlingButtonListener = new AudiobooksCloudContentHandlingButtonListener();
        audiobooksRecoverButton.setOnClickListener(audiobooksContentHandlingButtonListener);
        audiobookSyncButton.setOnClickListener(audiobooksContentHandlingButtonListener);
    }

    /**
     * initialise common {@link View}s
     */
    private void initCommonViews() {
        initButtons();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initActionbar();
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.update_audiobooks_content, null);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, because getView() returns null
        // until onCreateView has returned the root.
        findCommonViews();
        initCommonViews();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause keep the fragment on both buses only
        // while it is in the foreground; hideProgress also clears any progress dialog still
        // showing when the fragment comes back.
        OttoBusManager.getBus().register(this);
        OttoBusManager.getProgressDialogBus().register(this);
        hideProgress();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        OttoBusManager.getBus().unregister(this);
        OttoBusManager.getProgressDialogBus().unregister(this);
        super.onPause();
    }

    /**
     * Hide progress dialog.
     */
    private void hideProgress() {
        // The null check covers calls made after the fragment is detached, such as a task listener
        // finishing late.
        if (getActivity() != null) {
            ProgressDialogManager.hideProgressDialog(getActivity());
        }
    }

    /**
     * Show progress dialog.
     */
    private void showProgress() {
        if (getActivity() != null) {
            ProgressDialogManager.showProgressDialog(getActivity(), false);
        }
    }

    /**
     * {@link TaskListener} for restoring deleted audiobooks content
     */
    private class RestoreAudiobooksContentListener extends TaskListener<Integer> {

        @Override
        public void onTaskFailed(final Throwable fail) {
            super.onTaskFailed(null);

            // If the fragment is detached by the time the task fails, nothing is shown. Otherwise
            // the work is posted to the UI thread, where the progress dialog is hidden and the
            // failure is shown in an exception dialog.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    AudioProgressDialogManager.showExceptionDialog(getActivity(), fail);
                }
            });

        }

        @Override
        public void onTaskFinished(Integer newCount) {
            // The restored count is not used; success only hides the progress dialog, posted to
            // the UI thread.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }

    private class SyncListener extends TaskListenerAdapter {

        @Override
        public void onFinish() {
            // Unlike the restore listener, this hides the dialog directly instead of posting to
            // the UI thread; it also runs for loads started from the restore button, where no
            // progress was shown.
            hideProgress();
        }

        @Override
        public void onError(boolean isLoginError) {
            // Login errors show nothing here. Other errors show a one-button sync-failed dialog,
            // labelled with the platform cancel string, through the child fragment manager;
            // nothing appears if the fragment is detached.
            if (!isLoginError) {
                Context context = getActivity();
                if (context == null) {
                    return;
                }
                DialogUtils.showSingleButtonDialog(context, context.getString(R.string.sync_failed_dialog_title),
                        context.getString(R.string.sync_failed_dialog_message), context.getString(android.R.string.cancel),
                        getChildFragmentManager());
            }
        }
    }

    /**
     * Simple implementation of OnClickListener
     */
    private class AudiobooksCloudContentHandlingButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            if (view == audiobooksRecoverButton) {

                // Without an account the restore does not run; the metadata loader task is started
                // with a SyncListener instead, and no progress dialog is shown first.
                boolean needLogin = !AuthUtils.hasAccount(getActivity());
                if (needLogin) {
                    AudiobooksMetadataLoaderTask.run(true, new SyncListener());
                } else {
                    // With an account present the restore runs through restoreContent, which shows
                    // the progress dialog itself.
                    UpdateAudioboksContentFragment.this.restoreContent();
                }

            } else if (view == audiobookSyncButton) {
                // With a connection, progress is shown before the loader starts, and
                // SyncListener.onFinish hides it.
                if (NetworkUtils.hasNetworkConnection(getActivity(), false)) {
                    showProgress();
                    AudiobooksMetadataLoaderTask.run(true, new SyncListener());
                } else {
                    // Any exception dialog already shown under the same tag in the activity's
                    // fragment manager is removed before a new dialog for the missing network is
                    // shown.
                    final FragmentManager fragmentManager = getActivity().getFragmentManager();
                    DialogFragment exceptionDialog = (DialogFragment) fragmentManager.findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
                    if (exceptionDialog != null) {
                        fragmentManager.beginTransaction().remove(exceptionDialog).commit();
                    }
                    BackendNoNetworkException backendNoNetworkException = new BackendNoNetworkException();

                    AudioDialogFactory.createExceptionDialog(backendNoNetworkException, getActivity(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog's only button just dismisses it.
                                    dialog.dismiss();
                                }
                            }).show(fragmentManager, AudioDialogFactory.EXCEPTION_DIALOG);
                }
            }
        }
    }
}
