/*
 * Drives the account part of a settings screen, switching the root view between a login area, an
 * account area and a country-change area. The choice depends on whether an account is stored. The
 * constructor looks up views, wires one click listener to all buttons and a listener to the
 * country-change controller, sets isInitialized, and then shows the matching screen; onResume
 * makes that choice again. Button clicks start login, logout, a metadata sync or a
 * handshake/device activity. Asynchronous results return through the inner listener classes, which
 * post to the UI thread to hide progress, restore the sync controls and refresh texts. Error
 * dialogs share one fragment tag, so a new dialog is skipped or replaces the old one rather than
 * stacking.
 */
package de.meldalio.tolino.audio.ui.controller;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.exceptions.BackendWrongUserException;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.dialog.TelekomAlertDialog;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.resellerconfig.ResellerConfigHelper;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.WebViewUtils;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.util.InstallationManager;
import de.meldalio.oauth2.ui.OAuthWebView;
import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.TaskListenerAdapter;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.dialog.ControllerChangeCountry;
import de.meldalio.tolino.audio.ui.listener.LocalContentEventListener;
import de.meldalio.tolino.audio.ui.util.DialogUtils;
import de.meldalio.tolino.audio.util.AudioProgressDialogManager;

import java.net.HttpURLConnection;

public class SettingsAudiobookAccountController {

	/**
	 * Owning activity, used for views, strings, dialogs and for posting work to the UI thread;
	 * callbacks check it for null before touching it.
	 */
	Activity activity;

	/**
	 * Screen modes understood by initCurrentScreen; initCurrentAccountScreen picks between LOGIN
	 * and ACCOUNT from whether an account exists.
	 */
	private static final int SCREEN_TYPE_LOGIN = 1;
	private static final int SCREEN_TYPE_ACCOUNT = 2;
	private static final int SCREEN_TYPE_CHANGE_COUNTRY = 3;

	/**
	 * Containers whose visibility initCurrentScreen toggles for each screen mode.
	 */
	private RelativeLayout connectionContainer;
	private RelativeLayout syncContainer;
	private RelativeLayout handshakeContainer;
	private RelativeLayout deviceManagementContainer;
	/**
	 * These two are layouts used as buttons; ButtonClickListener tells them apart from the real
	 * buttons by reference.
	 */
	private RelativeLayout syncAccountsButton;
	private LinearLayout deviceManagementButton;

	/**
	 * Spinner that rotates while a metadata sync is running.
	 */
	private ImageView syncLoadingView;
	private TextView headerLabel;
	private TextView informationText;

	private TextView connectionDetailsText;
	private TextView syncLabelText;
	private TextView syncDetailsText;
	private TextView handshakeLabel;

	private Button logoutButton;
	private Button loginButton;
	private Button syncButton;

	private LinearLayout changeCountryArea;
	private LinearLayout loginContainer;

	/**
	 * Built in code and added to loginContainer. It is hidden on the login screen and reset to
	 * about:blank on the account screen, and its cookies are cleared after a 406 no-devices error.
	 */
	private OAuthWebView webView;

	View rootView;

	/*
	 * flag if screen should change after return from login
	 */
	public boolean refreshOnReturn = false;

	/**
	 * Set only at the end of the constructor, after every view field is assigned, so an earlier
	 * initCurrentAccountScreen call does nothing instead of touching unset fields.
	 */
	private boolean isInitialized = false;

	private ControllerChangeCountry controllerChangeCountry;

	/**
	 * Keeps the no-network dialog created by handleErrors, so a repeated no-network failure is
	 * ignored while that dialog is showing; its close listener clears the field.
	 */
	private TelekomAlertDialog.TelekomAlertDialogFragment noNetworkExceptionDialog;

	/**
	 * Order matters here: findTexts must run before initTexts writes into those views, and
	 * initLoginArea must create loginContainer and webView before initCurrentAccountScreen toggles
	 * them.
	 */
	public SettingsAudiobookAccountController(Activity activity, View rootView) {
		this.rootView = rootView;
		this.activity = activity;

		initAccountArea(rootView);
		findTexts(rootView);
		initTexts();
		initButtons(rootView);
		initLoginArea(rootView);
		initChangeCountryArea(rootView);

		// Fills the footer icon and name through ConfigurationUtils, passing the app name.
		View reseller = rootView.findViewById(R.id.settings_account_fragment_books_footer);
		ConfigurationUtils.initResellerLogo(activity, (ImageView)reseller.findViewById(R.id.application_dialog_reseller_footer_icon), (TextView)reseller.findViewById(R.id.application_dialog_reseller_footer_name), activity.getString(R.string.app_name));

		isInitialized = true;

		if (refreshOnReturn) {
			refreshOnReturn = false;
		}

		initCurrentAccountScreen();
	}

	/**
	 * Re-evaluates the stored account on every resume, so coming back from the login or logout
	 * flow shows the matching screen.
	 */
	public void onResume() {
		initCurrentAccountScreen();
		TolinoApplication.initAuthenticationNeededOnlyDuringArchitectureChange();
	}

	/**
	 * The connection details text starts hidden; nothing else in this class makes it visible.
	 */
	private void findTexts(View rootView) {
		headerLabel = (TextView) rootView.findViewById(R.id.settings_account_fragment_books_header_lable);
		handshakeLabel = (TextView) rootView.findViewById(R.id.settings_account_fragment_handshake_description);
		informationText = (TextView) rootView.findViewById(R.id.settings_account_fragment_books_information_text);
		connectionDetailsText = (TextView) rootView.findViewById(R.id.settings_account_fragment_connection_details);
		connectionDetailsText.setVisibility(View.GONE);
		syncLabelText = (TextView) rootView.findViewById(R.id.settings_account_fragment_sync_label);
		syncDetailsText = (TextView) rootView.findViewById(R.id.settings_account_fragment_sync_details);
	}

	/**
	 * Returns the support contact property only once ApplicationProperties is loaded, otherwise
	 * null; initContactButton treats null and empty alike.
	 */
	public String getContactInformation() {
		final ApplicationProperties instance = ApplicationProperties.getInstance();
		String contactInformation = instance.isLoaded() ? instance.getProperty(AppPropertyConstants.STRING_SUPPORT_CONTACT_DE) : null;
		return contactInformation;
	}

	/**
	 * The positive choice only dismisses the dialog; the negative choice also finishes the
	 * activity.
	 */
	private final class WrongUserDialogListener implements DialogInterface.OnClickListener {
		private final boolean positive;

		public WrongUserDialogListener(boolean positive) {
			super();
			this.positive = positive;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (!positive) {
				activity.finish();
			}
		}

	}

	/**
	 * May be called from any thread; the work is posted to the UI thread, and nothing happens
	 * while activity is null. A wrong-user failure gets a two-button dialog. A no-network failure
	 * gets its own dialog, which reopens the sliding menu on close. Any other failure gets a
	 * generic exception dialog, with a cookie-clearing button for a 406 no-devices response.
	 */
	public void handleErrors(final Throwable fail) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The progress spinner is hidden first so it does not stay up over the error
					// dialog.
					hideProgress();

					DialogFragment exceptionDialog = null;
					if (fail instanceof BackendWrongUserException) {
						DialogInterface.OnClickListener yesListener = new WrongUserDialogListener(true);
						DialogInterface.OnClickListener noListener = new WrongUserDialogListener(false);
						exceptionDialog = AudioDialogFactory.createExceptionTwoButtonDialog(fail, activity, yesListener, noListener);
					} else if (fail instanceof BackendNoNetworkException) {
						// A second no-network failure while the first dialog is still visible is
						// dropped.
						if (noNetworkExceptionDialog != null && noNetworkExceptionDialog.isShowing()) {
							return;
						}

						// Clearing the field lets the next failure build a fresh dialog; the local
						// broadcast asks the UI to open the sliding menu.
						DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								noNetworkExceptionDialog = null;
								Intent intent = new Intent(UIConstants.OPEN_SLIDING_MENU_EVENT);
								LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
							}
						};

						// A new dialog is created only when no fragment holds the shared tag;
						// otherwise the one kept in noNetworkExceptionDialog is reused.
						DialogFragment exceptionDlg = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG); //$NON-NLS-1$
						if (exceptionDlg == null) {
							noNetworkExceptionDialog = (TelekomAlertDialog.TelekomAlertDialogFragment) AudioDialogFactory.createNoNetworkExceptionDialog(activity, closeListener, closeListener, AudioDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
						}

						// This branch shows its own dialog; exceptionDialog stays null here, so
						// the shared show step below skips it.
						if (!activity.isFinishing()) {
							DialogFragment shownDlg = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG); //$NON-NLS-1$
							if (shownDlg == null && !noNetworkExceptionDialog.isShowing()) {
								noNetworkExceptionDialog.show(activity.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG); //$NON-NLS-1$
							}
						}
					} else {
						DialogInterface.OnClickListener listener = null;
						if (fail instanceof BackendNoDevicesLeftException) {
							// Only a status of 406 gets the cookie-clearing listener; any other
							// status passes a null listener to the factory.
							if (((BackendNoDevicesLeftException) fail).getHttpStatusCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
								listener = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										webView.removeCookies();
									}
								};
							}
						}

						exceptionDialog = AudioDialogFactory.createExceptionDialog(fail, activity, listener);
					}

					// Shared tail: the dialog is shown only if the activity is not finishing and
					// no fragment holds the tag, so a second error arriving while a dialog is up
					// is dropped.
					DialogFragment exceptionDlg = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG); //$NON-NLS-1$

					if (!activity.isFinishing()) {
						if (exceptionDialog != null && exceptionDlg == null) {
							exceptionDialog.show(activity.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);//$NON-NLS-1$
						}
					}
				}
			});
		}
	}

	/**
	 * Posts the hide to the UI thread so background callbacks can call it.
	 */
	private void hideProgress() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressDialogManager.hideProgressDialog(activity);
				}
			});
		}
	}

	private void initAccountArea(View rootView) {
		connectionContainer = (RelativeLayout) rootView.findViewById(R.id.settings_account_fragment_books_connection_container);
		syncContainer = (RelativeLayout) rootView.findViewById(R.id.settings_account_fragment_books_sync_container);
		handshakeContainer = (RelativeLayout) rootView.findViewById(R.id.settings_account_fragment_handshake_container);
		deviceManagementContainer = (RelativeLayout) rootView.findViewById(R.id.settings_account_fragment_device_management_container);
	}

	/**
	 * All five clickable views share one ButtonClickListener, which dispatches by view identity.
	 */
	private void initButtons(View rootView) {
		ButtonClickListener clickListener = new ButtonClickListener();
		logoutButton = (Button) rootView.findViewById(R.id.settings_account_fragment_logout_button);
		logoutButton.setOnClickListener(clickListener);

		loginButton = (Button) rootView.findViewById(R.id.settings_account_fragment_login_button);
		loginButton.setOnClickListener(clickListener);

		syncButton = (Button) rootView.findViewById(R.id.settings_account_fragment_sync_button);
		syncButton.setOnClickListener(clickListener);

		syncLoadingView = (ImageView) rootView.findViewById(R.id.settings_account_fragment_sync_loading);

		syncAccountsButton = (RelativeLayout) rootView.findViewById(R.id.settings_account_fragment_handshake_button_container);
		syncAccountsButton.setOnClickListener(clickListener);

		deviceManagementButton = (LinearLayout) rootView.findViewById(R.id.settings_account_fragment_device_management_button_container);
		deviceManagementButton.setOnClickListener(clickListener);

		initContactButton(rootView);
	}

	/**
	 * The contact button is made clickable and visible only when the contact text is non-empty;
	 * the dialog shows that text under the contact title.
	 */
	private void initContactButton(View rootView) {
		View contactButton = rootView.findViewById(R.id.settings_account_contact_button_layout);
		final String information = getContactInformation();

		View reseller = rootView.findViewById(R.id.settings_account_fragment_books_footer);
		ConfigurationUtils.initResellerLogo(activity, (ImageView)reseller.findViewById(R.id.application_dialog_reseller_footer_icon), (TextView)reseller.findViewById(R.id.application_dialog_reseller_footer_name), activity.getString(R.string.app_name));

		if (information != null && !"".equals(information)) {
			contactButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogFragment dialog = AudioDialogFactory.createNoButtonDialog(activity, activity.getString(R.string.account_settings_contact_dialog_title), information, null, null, true, null);
					dialog.show(activity.getFragmentManager(), null);
				}
			});
			contactButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The country controller reports back through ChangeCountryListener, which maps start, finish,
	 * cancel and failure onto progress, screen refresh and handleErrors.
	 */
	private void initChangeCountryArea(View rooView) {
		changeCountryArea = (LinearLayout) rooView.findViewById(R.id.application_change_country_screen);

		controllerChangeCountry = new ControllerChangeCountry();
		controllerChangeCountry.initViews(changeCountryArea);
		controllerChangeCountry.setOnChangeCountryListener(new ChangeCountryListener());
	}

	/**
	 * Public so onResume and the callbacks can re-run the screen choice: a stored account gives
	 * ACCOUNT, no account gives LOGIN.
	 */
	public void initCurrentAccountScreen() {
		if (isInitialized) { // prevent too early call when error occurs before view is initialized

			boolean hasAccount = AuthUtils.hasAccount(activity);

			if (hasAccount) {
				initCurrentScreen(SCREEN_TYPE_ACCOUNT);
			} else {
				initCurrentScreen(SCREEN_TYPE_LOGIN);
			}

		}
	}

	/**
	 * Each branch sets the visibility of the containers it handles. On the login screen the
	 * container is shown but the web view inside it is hidden. The login button is hidden when no
	 * reseller configuration exists and the BrandHelper brand check is true.
	 */
	private void initCurrentScreen(int screen) {

		if (screen == SCREEN_TYPE_LOGIN) {
			loginContainer.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);

			connectionContainer.setVisibility(View.GONE);
			changeCountryArea.setVisibility(View.GONE);
			syncContainer.setVisibility(View.GONE);
			handshakeContainer.setVisibility(View.GONE);
			deviceManagementContainer.setVisibility(View.GONE);

			if (!ResellerConfigHelper.isConfigured() && BrandHelper.isTolino()) {
				loginButton.setVisibility(View.GONE);
			} else {
				TolinoApplication.initAuthenticationNeededOnlyDuringArchitectureChange();
				loginButton.setVisibility(View.VISIBLE);
			}

		} else if (screen == SCREEN_TYPE_ACCOUNT) {
			loginContainer.setVisibility(View.GONE);
			changeCountryArea.setVisibility(View.GONE);

			// Detaching the client and loading about:blank stops the login page in the hidden web
			// view before the account views are shown.
			webView.setWebViewClient(null);
			WebViewUtils.handleJavascriptUrl(webView, "about:blank");

			connectionContainer.setVisibility(View.VISIBLE);
			handshakeContainer.setVisibility(View.VISIBLE);
			deviceManagementContainer.setVisibility(View.VISIBLE);
			syncContainer.setVisibility(View.VISIBLE);

			// Re-runs initTexts so the sync details show the stored last sync date.
			initTexts();

		} else if (screen == SCREEN_TYPE_CHANGE_COUNTRY) {
			// The country screen shows the country area together with the login container and the
			// device management entry.
			changeCountryArea.setVisibility(View.VISIBLE);
			loginContainer.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);

			connectionContainer.setVisibility(View.GONE);
			handshakeContainer.setVisibility(View.GONE);
			deviceManagementContainer.setVisibility(View.VISIBLE);
			syncContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The web view fills the width and wraps its content height; its background uses the lightbox
	 * dialog color.
	 */
	private void initLoginArea(View rootView) {
		loginContainer = (LinearLayout) rootView.findViewById(R.id.settings_account_fragment_books_login_screen);

		webView = new OAuthWebView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webView.setLayoutParams(params);
		loginContainer.addView(webView);
		webView.setBackgroundColor(activity.getResources().getColor(R.color.lightbox_dialog_background));

	}

	/**
	 * Brand-specific wording is applied to the header, handshake and information texts.
	 */
	private void initTexts() {
		headerLabel.setText(ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.settings_partner_book)));
		handshakeLabel.setText(ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.settings_account_fragment_handshake_format_description)));
		informationText.setText(ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.settings_account_fragment_books_information_text)));
		syncLabelText.setText(activity.getString(R.string.settings_account_fragment_sync_label_format));

		long lastSync = ApplicationPreferencesManager.getInstance().getPrefBookLastSyncDate();

		// A stored sync time of 0 (set after logout) blanks the details line; a positive time in
		// milliseconds is formatted with the date pattern and inserted into the details format
		// string.
		if (lastSync > 0) {
			syncDetailsText.setText(String.format(activity.getString(R.string.settings_account_fragment_sync_details_format), DateFormat.format(activity.getString(R.string.settings_account_fragment_sync_details_date_format), lastSync)));
		} else {
			syncDetailsText.setText("");
		}

	}

	/**
	 * Only shows a cancelable progress dialog.
	 */
	public void registerHardware() {
		showProgress(true);
	}

	/**
	 * isCancelable is false while a country change runs and true for this class's other callers.
	 */
	private void showProgress(final boolean isCancelable) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressDialogManager.showProgressDialog(activity, isCancelable);
				}
			});
		}
	}

	/**
	 * The implicit action is the fixed prefix plus the branding value. It is started only if some
	 * activity resolves it; otherwise the click does nothing. The whereTo extra selects library
	 * handshake or device management.
	 */
	private void startHandshakeActivity(String whereTo) {
		final Intent deviceIntent = new Intent("action_start_handshake_activity_" + BuildConfigHolder.BRANDING); //$NON-NLS-1$

		if (deviceIntent != null && deviceIntent.resolveActivity(activity.getPackageManager()) != null) {
			deviceIntent.addCategory(Intent.CATEGORY_DEFAULT);
			deviceIntent.putExtra(UIConstants.INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT, whereTo);
			activity.startActivity(deviceIntent);
			activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
		}
	}

	private void startSyncAnimation() {
		UiUtils.startRotationAnimation(syncLoadingView, activity, false);
	}

	private void stopSyncAnimation() {
		UiUtils.stopRotationAnimation(syncLoadingView, false);
	}

	/**
	 * Disables the sync button and starts the spinner; the DataListener and SyncListener paths
	 * re-enable and stop them.
	 */
	private void syncThaliaData() {
		syncButton.setEnabled(false);
		startSyncAnimation();
		DataFacade.synchronizeAllMetaData(new DataListener(), TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);
	}

	/**
	 * Each network-dependent action checks connectivity first and falls back to the no-network
	 * dialog.
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == logoutButton) {
				ProgressDialogManager.showProgressDialog(activity, true);
				// Logout shows progress, asks Core to log out and removes the local account at
				// once, without waiting; LogoutListener refreshes the screen when Core reports
				// back.
				Core.getInstance().logout(new LogoutListener());
				AuthUtils.removeAccount(activity);
				refreshOnReturn = true;
			} else if (v == loginButton) {
				if (NetworkUtils.hasNetworkConnection(activity, false)) {
					refreshOnReturn = true;
					// Account creation runs on a background task, off the UI thread.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							TolinoApplication.initAuthenticationNeededOnlyDuringArchitectureChange();
							AuthUtils.createAccount(activity, true);
							return null;
						}
					}.execute();
				} else {
					showNetworkDialog();
				}
			} else if (v == syncButton) {
				if (NetworkUtils.hasNetworkConnection(activity, false)) {
					syncThaliaData();
				} else {
					showNetworkDialog();
				}
			} else if (v == syncAccountsButton) {
				if (NetworkUtils.hasNetworkConnection(activity, false)) {
					// The handshake activity needs a non-empty access token; without one, only a
					// cancelable progress dialog appears.
					if (TokenManager.getInstance().getAccessToken() != null && !TokenManager.getInstance().getAccessToken().isEmpty()) {
						startHandshakeActivity(UIConstants.INTENT_LIBRARY_HANDSHAKE);
					} else {
						ProgressDialogManager.showProgressDialog(activity, true);
					}
				} else {
					showNetworkDialog();
				}
			} else if (v == deviceManagementButton) {
				if (NetworkUtils.hasNetworkConnection(activity, false)) {
					startHandshakeActivity(UIConstants.INTENT_DEVICE_MANAGEMENT);
				} else {
					showNetworkDialog();
				}
			}
		}
	}

	/**
	 * Unlike handleErrors, this removes any dialog holding the shared tag and then shows a fresh
	 * no-network dialog, so it replaces rather than yields.
	 */
	private void showNetworkDialog() {
		FragmentManager fm = activity.getFragmentManager();
		DialogFragment exceptionDialog = (DialogFragment) fm.findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
		if (exceptionDialog != null) {
			fm.beginTransaction().remove(exceptionDialog).commit();
		}
		
		AudioDialogFactory.createExceptionDialog(new BackendNoNetworkException(), activity, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show(fm, AudioDialogFactory.EXCEPTION_DIALOG);
	}

	/**
	 * Forwards country-change events: start shows non-cancelable progress, finish hides it and
	 * refreshes the screen, cancel refreshes, failure goes to handleErrors.
	 */
	private class ChangeCountryListener implements ControllerChangeCountry.OnChangeCountryListener {

		@Override
		public void onChangeCountryCanceled() {
			initCurrentAccountScreen();
		}

		@Override
		public void onChangeCountryFailed(Throwable fail) {
			handleErrors(fail);
		}

		@Override
		public void onChangeCountryFinished() {
			hideProgress();
			initCurrentAccountScreen();
		}

		@Override
		public void onChangeCountryStarted() {
			showProgress(false);
		}

	}

	/**
	 * Receives the result of synchronizeAllMetaData. Both outcomes apply the same test: when it
	 * holds, the follow-up runs at once; otherwise it runs after AudiobooksMetadataLoaderTask
	 * through SyncListener. Since && binds tighter than ||, the test holds when audiobook shopping
	 * is off under the brand check, or when the brand check is false and no audio shop start page
	 * is configured.
	 */
	private class DataListener implements BusinessServiceListener {

		@Override
		public void onCallFailed(final Throwable fail) {

			Logger.e(fail);

			if (activity != null) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {

						syncButton.setEnabled(true);
						stopSyncAnimation();

						// On an unauthorized failure the refresh token is set to empty and the
						// screen is re-evaluated; any other failure gets an exception dialog.
						if (fail instanceof BackendUnauthorizedException) {
							try {
								TokenManager.getInstance().setRefreshToken("");
							} catch (BackendException e1) {
								Logger.e("", e1);
							}
							initCurrentAccountScreen();
						} else {
							AudioProgressDialogManager.showExceptionDialog(activity, fail);
						}
					}
				};

				// On the direct path the runnable is posted to the UI thread; on the loader path
				// SyncListener.onFinish runs it.
				if (!BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino() || !BrandHelper.isTolino() && TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage())) {
					activity.runOnUiThread(runnable);
				} else {
					AudiobooksMetadataLoaderTask.run(true, new SyncListener(runnable));
				}

			}

		}

		@Override
		public void onCallFinished() {

			if (activity != null) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {

						// Records the current time as the last sync date, which initTexts later
						// formats into the details line.
						ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(System.currentTimeMillis());

						// The outer runnable may run directly on the callback thread, so the UI
						// updates are posted again.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initTexts();
								syncButton.setEnabled(true);
								stopSyncAnimation();
							}
						});
					}
				};

				if (!BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino() || !BrandHelper.isTolino() && TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage())) {
					runnable.run();
				} else {
					AudiobooksMetadataLoaderTask.run(true, new SyncListener(runnable));
				}

			}
		}

	}

	/**
	 * onFinish restores the sync button and spinner on the UI thread, runs the follow-up given by
	 * DataListener, and then refreshes the texts.
	 */
	private class SyncListener extends TaskListenerAdapter {

		private Runnable runOnFinish;

		public SyncListener(Runnable runOnFinish) {
			this.runOnFinish = runOnFinish;
		}

		@Override
		public void onFinish() {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					syncButton.setEnabled(true);
					stopSyncAnimation();
					runOnFinish.run();
					initTexts();
				}
			});
		}

		@Override
		public void onError(boolean isLoginError) {
			// Login errors get no dialog here; other errors show a sync-failed dialog with a
			// single cancel button.
			if (!isLoginError) {
				DialogUtils.showSingleButtonDialog(activity, activity.getString(R.string.sync_failed_dialog_title), activity.getString(R.string.sync_failed_dialog_message), activity.getString(android.R.string.cancel), activity.getFragmentManager());
			}
		}

	}

	/**
	 * Hides progress for both outcomes and shows an exception dialog on failure.
	 */
	private class ReLoginWithRefreshTokenBusinessServiceListener implements BusinessServiceListener {

		@Override
		public void onCallFailed(final Throwable fail) {
			Logger.e("", fail);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideProgress();
					AudioProgressDialogManager.showExceptionDialog(activity, fail);
				}
			});
		}

		@Override
		public void onCallFinished() {

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideProgress();

				}
			});
		}
	}

	/**
	 * Treats success and failure alike: it hides progress, clears the logged-in flag and resets
	 * the last sync date to 0, so initTexts blanks the details line. It then re-runs the screen
	 * choice.
	 */
	private class LogoutListener implements BusinessServiceListener {

		@Override
		public void onCallFailed(Throwable exception) {
			proceedAfterLogout();
		}

		@Override
		public void onCallFinished() {
			proceedAfterLogout();
		}

		private void proceedAfterLogout() {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideProgress();
						SharedPrefsHelper.setLoggedInWithBooksPreference(TolinoApplication.getInstance(), false);
						ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(0);
						initCurrentAccountScreen();
					}
				});
			}
		}
	}

	/**
	 * Both outcomes re-run the screen choice; a failure first shows an exception dialog.
	 */
	private class UpdateInstallationListener implements InstallationManager.InstallationResultListener {

		@Override
		public void onUpdateFailed(Throwable fail) {
			AudioProgressDialogManager.showExceptionDialog(activity, fail);
			initCurrentAccountScreen();
		}

		@Override
		public void onUpdateFinished() {
			initCurrentAccountScreen();
		}
	}

}
