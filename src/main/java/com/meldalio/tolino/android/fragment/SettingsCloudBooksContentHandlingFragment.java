/*
 * A settings screen offers buttons to download books from the cloud, upload them, and synchronize
 * book metadata. All button clicks go to one shared listener. It first checks the network and puts
 * a no-network dialog in place of any exception dialog already added under the same tag. Download
 * and upload open list activities when the TokenManager holds a refresh token, and start the login
 * flow when it does not. Sync shows a progress bar through the progress dialog bus and calls
 * DataFacade.synchronizeAllMetaData with a DataListener, which hides the bar, stores the sync time
 * on success and starts login on an unauthorized failure. Buttons are looked up and wired in
 * onActivityCreated, after onCreateView has inflated the layout.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.HideProgressBarEvent;
import com.meldalio.commons.events.ShowProgressBarEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.activities.CloudDownloadListActivity;
import com.meldalio.tolino.android.ui.activities.CloudUploadListActivity;
import com.meldalio.tolino.android.ui.activities.GenericListContentActivity;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

public class SettingsCloudBooksContentHandlingFragment extends Fragment implements BackHandler, Navigable {
		
	private static final String FIRST_START_BOOK_LOGIN_DIALOG = "FIRST_START";  

	/**
	 * Callback handed to DataFacade.synchronizeAllMetaData by the sync button; both outcomes first
	 * end the progress bar that the sync click showed.
	 */
	private class DataListener implements BusinessServiceListener {

		@Override
		public void onCallFailed(Throwable fail) {
			hideProgress();
			
			// An unauthorized failure leads to the login flow instead of an error dialog;
			// showLoginForLibrary itself does nothing when a refresh token is already stored.
			if (fail instanceof BackendUnauthorizedException) {				
				showLoginForLibrary();
			} else {
				final BaseActivity activity = (BaseActivity) getActivity();
				// getActivity() returns null once the fragment is detached, so the error dialog is
				// shown only while the fragment is attached.
				if (activity != null) {
					activity.showExceptionDialog(fail ,null);
				}
			}
		}

		@Override
		public void onCallFinished() {
			hideProgress();
			// The last sync date is stored as epoch milliseconds, and only after a successful
			// sync.
			ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(System.currentTimeMillis());
			
		}
	}

	/**
	 * One instance is shared by all buttons, so onClick tells them apart by comparing the clicked
	 * view by reference with the fields filled in findCommonViews.
	 */
	private class CloudContentHandlingButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The network check comes before every branch, so offline any button only shows the
			// no-network dialog.
			if(!NetworkUtils.hasNetworkConnection(getActivity(), false)){
				// Replace any existing exception dialog with a "no network" one
				FragmentManager fm = getActivity().getFragmentManager();
				DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
				// Removing the dialog found under EXCEPTION_DIALOG keeps two dialogs with that tag
				// from stacking.
				if (dialog != null) {
					fm.beginTransaction().remove(dialog).commit();
				}
				dialog = BooksDialogFactory.createExceptionDialog(new BackendNoNetworkException(), getActivity(),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss(); 
					}
				});
				dialog.show(fm, BooksDialogFactory.EXCEPTION_DIALOG);
				return;
			}
			if (view == downloadButton) {
				// Without a refresh token the login flow is started instead of the download list.
				if (!TokenManager.getInstance().hasRefreshToken()) {
					showLoginForLibrary();
				} else {
					Intent downloadActivity = new Intent(getActivity(), CloudDownloadListActivity.class);
					// The extra sets the label of the list screen's action button.
					downloadActivity.putExtra(GenericListContentActivity.EXTRA_ACTION_BUTTON_TEXT, getResources().getString(R.string.generic_list_content_activity_ready_button_text_download));
					getActivity().startActivity(downloadActivity);
				}				
			} else if (view == uploadButton) {
				if (!TokenManager.getInstance().hasRefreshToken()) {
					showLoginForLibrary();
				} else {
					Intent uploadActivity = new Intent(getActivity(), CloudUploadListActivity.class);
					uploadActivity.putExtra(GenericListContentActivity.EXTRA_ACTION_BUTTON_TEXT, getResources().getString(R.string.generic_list_content_activity_ready_button_text_upload));
					getActivity().startActivity(uploadActivity);
				}
			} else if (view == syncButton) {
				if (getActivity() != null) {
					// The show event is posted on the UI thread, matching hideProgress, which
					// posts the hide event the same way.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							OttoBusManager.getProgressDialogBus().post(new ShowProgressBarEvent(false));
						}
					});
				}
				// A fresh DataListener per click receives the result, and its callbacks hide the
				// progress bar shown above.
				DataFacade.synchronizeAllMetaData(new DataListener(), TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);
						
			}
		}
	}

	private Button downloadButton;
	private Button uploadButton;
	private Button recoverButton;
	private Button syncButton;

	/**
	 * getView() is null until onCreateView has returned, so this runs from onActivityCreated.
	 */
	private void findCommonViews() {
		downloadButton = (Button) getView().findViewById(R.id.cloud_content_handling_activity_download_button);
		uploadButton = (Button) getView().findViewById(R.id.cloud_content_handling_activity_upload_button);
		recoverButton = (Button) getView().findViewById(R.id.cloud_content_handling_activity_recover_button);
		syncButton = (Button) getView().findViewById(R.id.cloud_content_handling_activity_sync_button);
	}

	private void initButtons() {
		CloudContentHandlingButtonListener buttonListener = new CloudContentHandlingButtonListener();
		downloadButton.setOnClickListener(buttonListener);
		uploadButton.setOnClickListener(buttonListener);
		recoverButton.setOnClickListener(buttonListener);
		syncButton.setOnClickListener(buttonListener);
	}

	private void initCommonViews() {
		initButtons();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((NavigationActivity) getActivity()).closeSlidingMenu();
		// initActionbar works on the activity's action bar and views, not on this fragment's
		// layout, so it can run before inflation.
		initActionbar();
		return inflater.inflate(R.layout.cloud_content_handling_activity, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findCommonViews();
		initCommonViews();
	}

	@Override
	public boolean onBackPressed() {
		// Back always returns to SettingsFragment and reports the press as handled.
		FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, new SettingsFragment(), false);
		return true;
	}

	@Override
	public void initActionbar() {
		final ActionBar actionBar = getActivity().getActionBar();
		actionBar.setCustomView(R.layout.actionbar_title);
		if (!actionBar.isShowing()) {
			actionBar.show();
		}
		final ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();				
			}
		});
		final TelekomTextView title = (TelekomTextView) getActivity().findViewById(R.id.title);
		title.setText(R.string.settings_cloud_books_actionbar_title);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration on both buses lasts only from onResume to onPause, so events reach this
		// fragment only while it is resumed.
		OttoBusManager.getBus().register(this);
		OttoBusManager.getProgressDialogBus().register(this);
	}

	@Override
	public void onPause() {
		OttoBusManager.getBus().unregister(this);
		OttoBusManager.getProgressDialogBus().unregister(this);
		super.onPause();
	}
	
	/**
	 * Login is started only when no refresh token is stored; environment setup and account
	 * creation run in doInBackground, off the UI thread.
	 */
	private void showLoginForLibrary() {
		if (!TokenManager.getInstance().hasRefreshToken()) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// hideProgress posts through runOnUiThread, so calling it from the background
					// thread is allowed.
					hideProgress();
					
					AuthorisationEnvironmentProvider authorisationEnvironmentProvider = new AuthorisationEnvironmentProvider();
					ApplicationProperties applicationProperties = ApplicationProperties.getInstance(BrandHelper.isTolino(), BuildConfigHolder.DEBUG);
					TolinoApplication.setEnvironmentNeededOnlyDuringArchitectureChange(authorisationEnvironmentProvider, applicationProperties);
					final Activity activity = getActivity();
					if (activity != null) {
						AuthUtils.createAccount(activity, true);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					final Activity activity = getActivity();
					if (activity != null) {
						// onPostExecute runs on the UI thread after the background work, and the
						// slide animation is applied there.
						activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
					}
				}
			};
			task.execute();
		}
	}
	
	/**
	 * Does nothing while detached; otherwise the hide event is posted on the UI thread, so callers
	 * may be on any thread.
	 */
	private void hideProgress() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					OttoBusManager.getProgressDialogBus().post(new HideProgressBarEvent());
				}
			});
		}
	}
}
