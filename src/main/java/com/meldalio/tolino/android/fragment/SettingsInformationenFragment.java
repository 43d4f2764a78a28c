/*
 * Builds the settings information screen: device details, build version, revision and environment,
 * and rows for the license, data privacy and imprint documents. onCreateView inflates the layout
 * and onActivityCreated then runs the init steps, which all look up views through getView() or
 * rootView. The data privacy row either opens a language-specific bundled asset or, in the
 * isTolino branch, downloads a PDF from a reseller-configured URL into the documents folder. While
 * that download runs, commandCallbean holds it, so cancelling and repeated taps can act on it. The
 * fragment is on the Otto bus only between onResume and onPause, so DialogCancelEvent reaches
 * onDataPrivacyFinishDownload, which closes the download and hides the progress dialog.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.otto.DialogCancelEvent;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;
import com.meldalio.tolino.resellerconfig.ResellerConfigHelper;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.configuration.BuildRevisionHolder;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.utils.econtent.AssetDocumentOpener;

import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Fragment for user information in the settings.
 */
public class SettingsInformationenFragment extends Fragment implements BackHandler {

	/**
	 * FIELD_URL_DATA_PRIVACY
	 */
	private static String FIELD_URL_DATA_PRIVACY = "URL_DATA_PRIVACY";

	/**
	 * DATA_PRIVACY_DOCUMENT_NAME
	 */
	private static String DATA_PRIVACY_DOCUMENT_NAME = "DataPrivacy.pdf";

	/**
	 * LOG_TAG
	 */
    private final static String LOG_TAG = SettingsInformationenFragment.class.getSimpleName();

	/**
	 * privacy
	 */
	private View privacy;
	/**
	 * rootView
	 */
	private View rootView;
	/**
	 * commandCallbean
	 */
	private CommandCallBean commandCallbean;

	/**
	 * initialize Actionbar (overview and header)
	 */
	public void initActionbar() {
		// Makes the framework call onCreateOptionsMenu, which clears the menu so this screen shows
		// only the custom action bar.
		setHasOptionsMenu(true);

        // The host activity must provide an action bar, since getActionBar() returning null would
        // make the next call throw.
        ActionBar actionBar = getActivity().getActionBar();

            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        // The title and home button found below are looked up through the activity, so they must
        // be reachable there once this custom view is set.
        actionBar
				.setCustomView(R.layout.actionbar_title);

			// set Title of action bar
			((TelekomTextView) getActivity().findViewById(R.id.title))
					.setText(R.string.settings_software_info);
			// adjust home button
			ImageButton menuButton = (ImageButton) getActivity()
					.findViewById(R.id.home_button);
			// The home button reuses the activity's back handling; the cast needs a
			// NavigationActivity host or the click throws ClassCastException.
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((NavigationActivity) getActivity()).onBackPressed();
				}
			});
	}

	/**
	 * initialize device information form model
	 */
	private void initDeviceInfo() {
		/**
		 * Views for device info
		 */
		TextView serialText = (TextView) getView().findViewById(
				R.id.settings_about_tolino_aboutdevice_serialnumber);
		TextView modelText = (TextView) getView().findViewById(
				R.id.settings_about_tolino_aboutdevice_model);
		TextView wifiText = (TextView) getView().findViewById(
				R.id.settings_about_tolino_aboutdevice_wifi_macaddress);

		/**
		 * data view for Device info
		 */
		TextView serialDataText = (TextView) getView().findViewById(
				R.id.settings_about_tolino_aboutdevice_serialnumber_data);
		TextView modelDataText = (TextView) getView().findViewById(
				R.id.settings_about_tolino_aboutdevice_model_data);
		TextView wifiDataText = (TextView) getView().findViewById(
				R.id.settings_about_tolino_aboutdevice_wifi_macaddress_data);

		// Each label comes from string resources and each value from UtilsDeviceInfo; the Wi-Fi
		// MAC lookup needs the activity as its context.
		serialText.setText(getResources().getString(
				R.string.settings_about_tolino_activity_aboutdevice_serial));
		serialDataText.setText(UtilsDeviceInfo.getSerial());

		modelText.setText(getResources().getString(
				R.string.settings_about_tolino_activity_aboutdevice_model));
		modelDataText.setText(UtilsDeviceInfo.getDeviceModelName());

		wifiText.setText(getResources().getString(
				R.string.settings_about_tolino_activity_aboutdevice_wifimac));
		wifiDataText.setText(UtilsDeviceInfo.getWifiMACAddress(getActivity()));

		// For brands other than isTolino, all six rows, the section title and the separator are
		// hidden; the values above are still filled in but never shown.
		if (!BrandHelper.isTolino()) {
			/**
			 * title for device info
			 */
			TextView deviceInformation = (TextView) getView().findViewById(
					R.id.settings_about_tolino_aboutdevice_title);
			/**
			 * separator between device info & spftware info
			 */
			View separator = getView().findViewById(
					R.id.separator_between_device_info_and_software_info);

			serialText.setVisibility(View.GONE);
			modelText.setVisibility(View.GONE);
			wifiText.setVisibility(View.GONE);

			serialDataText.setVisibility(View.GONE);
			modelDataText.setVisibility(View.GONE);
			wifiDataText.setVisibility(View.GONE);

			deviceInformation.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		}

	}

	/**
	 * initialize license item
	 */
	private void initLicense() {
		// The license row reuses a generic two-line list item, so only the first line is filled
		// and the second is hidden.
		View v = getView().findViewById(R.id.license);
		((TextView) v.findViewById(R.id.settings_list_item_first_line))
				.setText(getString(R.string.settings_about_tolino_activity_license_title));

		v.findViewById(R.id.settings_list_item_second_line).setVisibility(View.GONE);
		// v was itself found by R.id.license and View.findViewById matches the view it is called
		// on, so these two lookups return v itself.
		v.findViewById(R.id.license).setClickable(true);

		v.findViewById(R.id.license).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the license document bundled in the assets docs folder.
				AssetDocumentOpener.startReader(getActivity(),AssetDocumentOpener.ASSET_FOLDER_DOCS,AssetDocumentOpener.ASSET_FILE_LICENCE);
			}
		});

	}

	/**
	 * initialize software information form model
	 */
	private void initSoftwareInfo() {
		initSoftwareVersions();
		initCodeRevision();
		initEnvironment();
	}

	/**
	 * initialize code revision item
	 */
	private void initCodeRevision() {
		/**
		 * data view for code revision
		 */
		TextView codeRevisionView = (TextView) getView().findViewById(
				R.id.settings_about_tolino_softwareupdate_code_revision_data);

		String codeRevisionText;

		// isTolino shows only the books revision; otherwise three revisions are stacked with tags,
		// e.g. A, B and C give "A (audio)\nB (books)\nC (recents)".
		if (BrandHelper.isTolino()) {
			codeRevisionText = BuildRevisionHolder
					.getRevision(BuildRevisionHolder.Library.BOOKS);
		} else {
			codeRevisionText = BuildRevisionHolder.getRevision(BuildRevisionHolder.Library.AUDIO)
					+ " (audio)\n"
					+ BuildRevisionHolder.getRevision(BuildRevisionHolder.Library.BOOKS)
					+ " (books)\n"
					+ BuildRevisionHolder.getRevision(BuildRevisionHolder.Library.RECENTS)
					+ " (recents)";
		}

		codeRevisionView.setText(codeRevisionText);
	}

	/**
	 * initialize environment item
	 */
	private void initEnvironment() {
		/**
		 * data view for environtment
		 */
		TextView environmentView = (TextView) getView().findViewById(
				R.id.settings_about_tolino_softwareupdate_environment_data);

		// The environment name is a build-time constant, so it never changes while the app runs.
		String environmentText = BuildConfigHolder.ENVIRONMENT;
		environmentView.setText(environmentText);
	}

	/**
	 * initialize software versions
	 */
	private void initSoftwareVersions() {

		/**
		 * data view for application version
		 */
		TextView applicationVersionView = (TextView) getView().findViewById(
				R.id.settings_about_tolino_softwareupdate_currentversion_app_data);

		// Version name and VCS tag below both come from BuildConfigHolder constants and are shown
		// unchanged.
		String applicationVersionText = BuildConfigHolder.VERSIONNAME;

		applicationVersionView.setText(applicationVersionText);

		/**
		 * data view for application tag
		 */
		TextView applicationTagView = (TextView) getView().findViewById(
				R.id.settings_about_tolino_softwareupdate_vcs_tag_data);
		String applicationTagText = BuildConfigHolder.TAG;
		applicationTagView.setText(applicationTagText);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes are not resolved against
		// container; rootView is kept because initDataPrivacy searches it.
		rootView = inflater.inflate(
				R.layout.settings_information_fragment, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setRetainInstance keeps this fragment object, and with it commandCallbean and any
		// running download, across configuration changes of the activity.
		super.onActivityCreated(savedInstanceState);
		// save the instance
		setRetainInstance(true);

		// Runs after onCreateView, so every init step can find its views; the action bar comes
		// first, the rows follow in layout order.
		initActionbar();
		initDeviceInfo();
		initSoftwareInfo();
		initLicense();
		initDataPrivacy();
		initImprint();

	}

	/**
	 * save instance of class to Bundle.
	 *
	 * @param outState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra is stored; state such as commandCallbean lives on in the retained
		// instance.
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onBackPressed() {
		// Back press reuses the cancel path: the non-null event closes any running download and
		// hides the dialog; returning false reports the press as not consumed.
		onDataPrivacyFinishDownload(new DialogCancelEvent());
		return false;
	}

	/**
	 * Otto calls this only while the fragment is registered; download listeners call it directly
	 * with null to hide the dialog without closing a command that has already ended.
	 */
	@Subscribe
	public void onDataPrivacyFinishDownload(DialogCancelEvent dialogCancelEvent) {
		// A null event means the download ended by itself, so only the dialog is hidden and the
		// executor is left alone.
		if(dialogCancelEvent != null && commandCallbean != null) {
			commandCallbean.getCommandExecutor().cleanAndClose();
		}
		// Posted to the UI thread so download callbacks off the main thread can call it; skipped
		// once the fragment has no activity.
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((BaseActivity) getActivity()).hideProgressDialog();
				}
			});
		}
	}

	/**
	 * initialize DataPrivacy
	 */
	private void initDataPrivacy() {
		privacy = rootView.findViewById(R.id.help_thalia_privacy);
		// Other brands open a bundled asset on click; the download path below is used only in the
		// isTolino branch.
		if (!BrandHelper.isTolino()) {
			privacy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openDataPrivacy();
				}
			});

		} else {

			// The URL comes from the reseller configuration; if it is empty, the reachability
			// check returns false and the row stays hidden.
			final String urlDataPrivacy = ResellerConfigHelper
					.getConfigValue(FIELD_URL_DATA_PRIVACY);
			File documentsDir = Globals.FILE_DOCUMENTS;

			// Creates the documents folder so the download target path has a parent directory.
			if (!documentsDir.exists()) {
				documentsDir.mkdirs();
			}
			final String localPath = documentsDir.getAbsolutePath()
					+ File.separator + DATA_PRIVACY_DOCUMENT_NAME;
			final File dataPrivacy = new File(localPath);

			// A cached copy shows the row at once with no network check; otherwise
			// CheckDataPrivacyConnection hides it first and shows it only if the URL connects.
			if (dataPrivacy.exists()) {
				privacy.setVisibility(View.VISIBLE);
			} else {
				new CheckDataPrivacyConnection().execute(urlDataPrivacy);
			}

			privacy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A non-null commandCallbean means a download is already running, so a second
					// tap only reopens the progress dialog instead of starting another download.
					if(commandCallbean == null) {
						// Existence is checked at tap time, so a file completed since init opens
						// directly in the reader.
						if (!dataPrivacy.exists()) {
							((BaseActivity) getActivity())
									.showProgressDialog(false, true);
							// The returned bean is kept so cancelling can close its executor;
							// DataPrivacyProgressListener sets it back to null when the download
							// fails or finishes.
							commandCallbean = ContentFacade.downloadFile(
									urlDataPrivacy, localPath,
									new DataPrivacyProgressListener(
											urlDataPrivacy, localPath),
									TokenManager.getInstance());
						} else {
							OpenReaderActivity.startOpenReaderActivity(
									getActivity(), localPath);
						}
					} else {
						((BaseActivity) getActivity())
								.showProgressDialog(false, true);
					}
				}
			});
		}
	}

	/**
	 * open data privacy document
	 */
	private void openDataPrivacy(){
		AssetManager assets = getActivity().getAssets();

		try {
			// Lists asset names in the docs folder so the language-prefixed name can be matched
			// exactly.
			String[] filesInDocsFolder = assets.list(AssetDocumentOpener.ASSET_FOLDER_DOCS);
			if (filesInDocsFolder != null) {
				String privacyDocName;
				String filename;
				// With language "fr", for example, this looks for "FR_Datenschutz.pdf.png".
				privacyDocName = getLanguage().toUpperCase() + "_Datenschutz.pdf.png";

				// The first exact match is opened and the method returns; without a match, the
				// unprefixed name below is opened.
				for(int i = 0; i < filesInDocsFolder.length; i++) {
					filename = filesInDocsFolder[i];
					// find Datenschutz file for the given language
					if (filename.equals(privacyDocName)) {
						AssetDocumentOpener.startReader(getActivity(), AssetDocumentOpener.ASSET_FOLDER_DOCS, filename);
						return;
					}
				}
				//load old documents if not exist name with countryCode
				AssetDocumentOpener.startReader(getActivity(), AssetDocumentOpener.ASSET_FOLDER_DOCS, "Datenschutz.pdf.png");
			} else {
				// With a null listing nothing is opened; only a warning is logged.
				Log.w("No files", "No documents in assets docs");
			}
		} catch (IOException e) {
			// If listing the assets fails, the stack trace is printed and no document opens.
			e.printStackTrace();
		}

	}

	/**
	 * returns countryCode for en,fr,it...
	 * @return countryCode
     */
	private String getLanguage(){
		// For the isThalia_dach brand the stored country selection is used; otherwise the default
		// locale's language, e.g. "de", which callers upper-case into a file prefix.
		if(BrandHelper.isThalia_dach()){
			return ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
		}else{
			return Locale.getDefault().getLanguage();
		}
	}

	/**
	 * opens imprint document
	 */
	private void openImprint(){
		// Same lookup as openDataPrivacy, with "_Impressum.pdf.png"; e.g. language "de" matches
		// "DE_Impressum.pdf.png", otherwise the unprefixed "Impressum.pdf.png" is opened.
		AssetManager assets = getActivity().getAssets();

		try {
			String[] filesInDocsFolder = assets.list(AssetDocumentOpener.ASSET_FOLDER_DOCS);
			if (filesInDocsFolder != null) {
				String impressumDocName;
				String filename;
				impressumDocName = getLanguage().toUpperCase() + "_Impressum.pdf.png";

				for(int i = 0; i < filesInDocsFolder.length; i++) {
					filename = filesInDocsFolder[i];
					if (filename.equals(impressumDocName)) {
						AssetDocumentOpener.startReader(getActivity(), AssetDocumentOpener.ASSET_FOLDER_DOCS, filename);
						return;
					}
				}
				AssetDocumentOpener.startReader(getActivity(), AssetDocumentOpener.ASSET_FOLDER_DOCS, "Impressum.pdf.png");
			} else {
				Log.w("No files", "No documents in assets docs");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * init imprint
	 */
	private void initImprint() {
		LinearLayout imprint = (LinearLayout) getView().findViewById(R.id.help_imprint);
		// isTolino hides the imprint row entirely; other brands get a click handler that opens a
		// document.
		if (BrandHelper.isTolino()) {
			imprint.setVisibility(View.GONE);
		} else {
			imprint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (BrandHelper.isTolino()) {
						if(NetworkUtils.hasNetworkConnection(getActivity(), false) && !ApplicationProperties.getInstance().isLoaded()) {
							try {

								CommandGetResellerConfiguration commandGetResellerConfiguration = new CommandGetResellerConfiguration();
								DataFacade.loadResellerConfiguration(commandGetResellerConfiguration, new LoadResselerConfigListenerForImprint());

							} catch (Exception e) {
								e.printStackTrace();
								Logger.e(e.toString());
							}
						} else {
							SettingsWebViewFragment
									.startSettingsWebViewFragment((BaseActivity) getActivity(),
											getActivity().getResources().getString(R.string.help_imprint_title),
                                            ApplicationProperties.getInstance().getUrlImprintDocument(),true);
						}
					} else {
						openImprint();
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume, so bus events are delivered only while the
		// fragment is resumed.
		OttoBusManager.getBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here rather than at creation so onPause can always unregister a matching
		// registration.
		OttoBusManager.getBus().register(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing the menu removes any items other components added, leaving no option items on
		// this screen.
		menu.clear();
	}

	/**
	 * LoadResselerConfigListenerForImprint
	 */
	private class LoadResselerConfigListenerForImprint implements BusinessServiceListener {

		@Override
		public void onCallFailed(Throwable fail) {
		}

		/**
		 * Runs after the reseller configuration has loaded and opens the imprint URL from
		 * ApplicationProperties in a settings web view.
		 */
		@Override
		public void onCallFinished() {
			SettingsWebViewFragment.startSettingsWebViewFragment((BaseActivity) getActivity(),
					getActivity().getResources().getString(R.string.help_imprint_title),
                    ApplicationProperties.getInstance().getUrlImprintDocument(),true);


		}
	}

	/**
	 * DataPrivacyProgressListener
	 */
	private class DataPrivacyProgressListener extends BusinessBaseProgressListener<Boolean> {
		/**
		 * The URL is used to look up the total size for progress; the local path is used to delete
		 * a partial file.
		 */
		private String mUrlDataPrivacy;
		private String mLocalPath;

		public DataPrivacyProgressListener(String urlDataPrivacy,
                                           String localPath) {
			mUrlDataPrivacy = urlDataPrivacy;
			mLocalPath = localPath;
		}

		/**
		 * Removes a partial file, because the click handler treats an existing file as a finished
		 * download and would open it in the reader.
		 */
		private void deleteCorruptContent() {
			File dataPrivacyCorrupt = new File(mLocalPath);
			if (dataPrivacyCorrupt.exists()) {
				dataPrivacyCorrupt.delete();
			}
		}

		@Override
		public void onProgressChanged() {

			// The total size is fetched through HttpUtils on each progress update and used as the
			// dialog's maximum.
			final int fileSize = HttpUtils.getFileSize(mUrlDataPrivacy);

			Logger.d("DataPrivacy download (progress = " + getProgress()
					+ " / " + fileSize + " )");

			// isAdded guards against calling into a detached fragment, where getActivity() is
			// null.
			if (SettingsInformationenFragment.this.isAdded()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BaseActivity) getActivity()).updateProgressDialog(
								fileSize, getProgress(), true);
					}
				});
			}
		}

		@Override
		public void onCallFailed(Throwable fail) {
			Logger.d("DataPrivacy download " + "failed with success? "
					+ fail.getMessage());
			// While attached, the partial file is removed and the dialog hidden before any error
			// is shown.
			if (SettingsInformationenFragment.this.isAdded()) {
				deleteCorruptContent();
				onDataPrivacyFinishDownload(null);
				// A failure caused by InterruptedIOException shows no error dialog; any other
				// cause opens the exception dialog.
				if (!(fail.getCause() instanceof InterruptedIOException)) {
					BooksDialogFactory.createExceptionDialog(fail,
							getActivity(), null).show(
							getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
				}
			}
			// Cleared even when detached, so the next tap can start a new download.
			commandCallbean = null;
		}

		@Override
		public void onCallFinished(Boolean result) {
			Logger.d("DataPrivacy download " + "finished " + result);
			// true means the file is complete; the reader opens only if the fragment is still
			// visible, otherwise the file stays cached for the next tap.
			if (result) {
				if (SettingsInformationenFragment.this.isAdded()) {
					onDataPrivacyFinishDownload(null);
					if (SettingsInformationenFragment.this.isVisible()) {
						OpenReaderActivity.startOpenReaderActivity(
								getActivity(), mLocalPath);
					}
				}
			} else {
				// A false result is handled like a failure: the partial file is deleted and the
				// dialog hidden, but no error is shown.
				deleteCorruptContent();
				onDataPrivacyFinishDownload(null);
			}
			// Cleared so the next tap either opens the saved file or starts a new download.
			commandCallbean = null;

		}

	}

	/**
	 * checks if data privacy url is reachable
	 */
	private class CheckDataPrivacyConnection
			extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The row stays hidden while the check runs, so it cannot be tapped before the URL is
			// known to be reachable.
			privacy.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// A missing or empty URL returns false with no network access.
			if (params != null && !StringUtils.isEmpty(params[0])) {
				try {
					URL url = new URL(params[0]);
					// Connecting only tests reachability; a MalformedURLException or IOException
					// returns false, and an HTTP connection is disconnected right away.
					URLConnection conn = url.openConnection();
					conn.connect();
					if (conn instanceof HttpURLConnection) {
						((HttpURLConnection) conn).disconnect();
					}
				} catch (MalformedURLException e) {
					Logger.e("DataPrivacy url malformed: " + e.getMessage());
					return false;
				} catch (IOException e) {
					Logger.e("DataPrivacy url malformed: " + e.getMessage());
					return false;
				}
			} else {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Back on the UI thread, the row is shown only if the connection succeeded.
			privacy.setVisibility(result ? View.VISIBLE : View.GONE);
		}

	}

}
