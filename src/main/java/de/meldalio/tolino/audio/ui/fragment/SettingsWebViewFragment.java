/*
 * Opens a settings web page inside the activity's container, but only when a network connection is
 * available. The static starter shows a progress dialog and checks the network on a background
 * AsyncTask. If the check passes, it creates the fragment with the title, URL and menu-button flag
 * as arguments; if not, it shows a no-network dialog. Once the activity exists, the fragment reads
 * those arguments, sets up a custom action bar, then configures the WebView and loads the URL
 * through WebViewUtils. The inner client logs page events and gives WebViewUtils the first chance
 * to handle each navigation.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.WebViewUtils;

import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;

public class SettingsWebViewFragment extends Fragment implements Navigable {

	private final static String TAG = SettingsWebViewFragment.class.getSimpleName();
	private String screenTitle;
	private String url;
	private boolean showMenuButton;
	WebView webview;

	/**
	 * Must be called on the UI thread, because onPreExecute and onPostExecute run there.
	 * executeOnExecutor with THREAD_POOL_EXECUTOR lets the network check run in parallel instead
	 * of waiting behind other AsyncTasks on the default serial executor.
	 */
	public static void startSettingsWebViewFragment(final Activity activity, final String title, final String url, final boolean showMenuButton) {
		// Show loading screen and check network connection on async task
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				// Show progress dialog
				ProgressDialogManager.showProgressDialog(activity, false);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return NetworkUtils.hasNetworkConnection(activity, false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog is hidden before the branch, so it closes whether the page opens or
				// the error dialog appears.
				ProgressDialogManager.hideProgressDialog(activity);
				if (result) {
					// Values travel in the arguments bundle rather than fields, because the
					// framework keeps arguments when it recreates the fragment and
					// onActivityCreated reads them back through handleIntent.
					Fragment settingsWebViewFragment = new SettingsWebViewFragment();
					Bundle args = new Bundle();
					args.putString(UIConstants.EXTRA_SCREEN_TITLE, title);
					args.putString(UIConstants.EXTRA_TARGET_URL, url);
					args.putBoolean(UIConstants.EXTRA_SHOW_MENU_BUTTON, showMenuButton);
					settingsWebViewFragment.setArguments(args);
					FragmentUtils.replaceFragment(activity.getFragmentManager(), R.id.container, settingsWebViewFragment, true);
				} else {
					DialogFragment dialog = AudioDialogFactory.createNoNetworkExceptionDialog(activity, null, null, AudioDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);

					// Avoids launching the dialog two or more times
					DialogFragment exceptionDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
					if (exceptionDialog == null) {
						dialog.show(activity.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void initActionbar() {

		// Shows a hidden action bar and replaces its custom view with a freshly inflated title
		// layout. This needs screenTitle to be set first, which is why onActivityCreated calls
		// handleIntent before this method.
		ActionBar actionbar = getActivity().getActionBar();
		if (!actionbar.isShowing()) {
			actionbar.show();
		}

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBarCustomView = inflater.inflate(R.layout.actionbar_title, null);
		actionbar.setCustomView(actionBarCustomView);

		TelekomTextView title = (TelekomTextView) actionBarCustomView.findViewById(R.id.title);
		title.setText(screenTitle);

		ImageButton menuButton = (ImageButton) actionBarCustomView.findViewById(R.id.home_button);
		// The home button acts as a back press and leaves navigation to the activity.
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Applies defaults: a missing or empty title falls back to a string resource, and a missing
	 * URL becomes empty so that initViews loads nothing. The menu flag defaults to true. Without
	 * arguments, all three fields keep their null or false values.
	 */
	private void handleIntent() {
		if (getArguments() != null) {
			screenTitle = getArguments().getString(UIConstants.EXTRA_SCREEN_TITLE);
			if (screenTitle == null || "".equals(screenTitle)) {
				screenTitle = getString(R.string.no_activity_title);
			}
			url = getArguments().getString(UIConstants.EXTRA_TARGET_URL);
			if (url == null) {
				url = "";
			}
			showMenuButton = getArguments().getBoolean(UIConstants.EXTRA_SHOW_MENU_BUTTON, true);

		}
	}

	private void initViews() {
		webview = (WebView) getView().findViewById(R.id.webview_imprint);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSavePassword(false);
		webview.setWebViewClient(new SettingsWebViewClient());

		// Enable cookies
		CookieManager.getInstance().setAcceptCookie(true);

		// A null or empty URL leaves the WebView blank. Other URLs are loaded through WebViewUtils
		// rather than by calling loadUrl directly.
		if (url != null && !"".equals(url)) {
			WebViewUtils.handleJavascriptUrl(webview, url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings_web_view_activity, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order matters: handleIntent fills screenTitle and url, which initActionbar and
		// initViews then read. getView is non-null here because onCreateView has already returned
		// the layout.
		super.onActivityCreated(savedInstanceState);
		handleIntent();
		initActionbar();
		initViews();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes any items already in the menu, so this page shows no options.
		menu.clear();
	}

	/**
	 * Most overrides only log and then defer to the default WebViewClient behaviour; navigation is
	 * the only place where it decides anything.
	 */
	private class SettingsWebViewClient extends WebViewClient {

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			Logger.d("doUpdateVisitedHistory begin");
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			super.onFormResubmission(view, dontResend, resend);
			Logger.d("onFormResubmission begin");
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			Logger.d("onLoadResource begin " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.d("onPageFinished loaded page: " + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d("onPageStarted load page: " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.d("onReceivedError load page: " + failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			Logger.d("onReceivedHtttpAuthRequest begin");

			if (!BuildConfigHolder.ENVIRONMENT.equals("prod")) {
				handler.proceed("host", "realm");
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.d("ssl error: " + error);

			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			Logger.d("shouldOverrideKeyEvent begin");
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d("shouldOverrideUrlLoading with url: " + url);
			// Returns true when WebViewUtils has handled the URL itself, which stops the WebView
			// from navigating. Otherwise the default result lets the page load inside the WebView.
			return WebViewUtils.handleSpecialUrls(url, getActivity()) ? true : super.shouldOverrideUrlLoading(view, url);
		}
	}
}
