/*
 * Shows one settings web page, such as the imprint, in an embedded WebView, but only after a
 * background network check succeeds. The static starter runs that check on the thread pool while
 * the activity's progress dialog is shown. It then either puts a new instance with title, address
 * and menu flag in its arguments into the container, or shows a no-network dialog if none is
 * showing yet. When the activity is created, the fragment reads those arguments, sets up the
 * action bar and configures the WebView. The inner client mostly logs page events and gives
 * special addresses to WebViewUtils.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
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

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.WebViewUtils;

/**
 * Webview Fragment for settings pages such as the imprint.
 * 
 */
public class SettingsWebViewFragment extends Fragment implements Navigable {

    private static final String TAG = SettingsWebViewFragment.class.getSimpleName();

    /**
     * Falls back to the no_activity_title string when the argument is missing or empty, so the
     * action bar always gets some text once arguments exist.
     */
    private String screenTitle;

    /**
     * Set to an empty string when the argument is missing; initViews loads nothing while it is
     * null or empty.
     */
    private String url;

    private boolean showMenuButton;

    /**
     * Assigned only in initViews, so it stays null until onActivityCreated has run.
     */
    WebView webview;

    /**
     * The custom view must be set before the lookups below, because the title and home_button
     * views come from the actionbar_title layout.
     */
    @Override
    public void initActionbar() {
        ActionBar actionBar = getActivity().getActionBar();
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
        actionBar.setCustomView(R.layout.actionbar_title);

        TelekomTextView title = (TelekomTextView) getActivity().findViewById(R.id.title);
        title.setText(screenTitle);
        ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
        // The home button acts as back; the cast throws ClassCastException if the host is not a
        // NavigationActivity.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).onBackPressed();
            }
        });
    }

    /**
     * Use this instead of creating the fragment directly, so connectivity is checked first.
     * onPreExecute and onPostExecute run on the UI thread, so the dialog and the fragment
     * transaction are touched only there.
     */
    public static void startSettingsWebViewFragment(final BaseActivity activity, final String title, final String url,
                                                    final boolean showMenuButton) {
        // check if connection is available
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on a pool thread; the boolean is handed to onPostExecute.
                return NetworkUtils.hasNetworkConnection(activity, false);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Hidden before either branch, so the dialog from onPreExecute does not outlive
                // the check.
                activity.hideProgressDialog();

                if (result) {

                    Fragment settingsWebViewFragment = new SettingsWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString(UIConstants.EXTRA_SCREEN_TITLE, title);
                    args.putString(UIConstants.EXTRA_TARGET_URL, url);
                    args.putBoolean(UIConstants.EXTRA_SHOW_MENU_BUTTON, showMenuButton);
                    settingsWebViewFragment.setArguments(args);
                    // Replaces whatever R.id.container currently holds with the new page.
                    FragmentUtils.replaceFragment(activity.getFragmentManager(), R.id.container, settingsWebViewFragment, true);
                } else {
                    DialogFragment dialog = BooksDialogFactory.createNoNetworkExceptionDialog(activity, null, null, BooksDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
                    // The dialog is built in every failure case but shown only when no fragment
                    // with the EXCEPTION_DIALOG tag is attached, so repeated failed attempts do
                    // not stack dialogs.
                    DialogFragment exceptionDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
                    if (exceptionDialog == null) {
                        dialog.show(activity.getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                    }
                }

            }

            @Override
            protected void onPreExecute() {
                activity.showProgressDialog(true, false);
            };

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

    }

    /**
     * With no arguments, every field keeps its default: null title and address, and false for the
     * menu flag.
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

    /**
     * Must run after onCreateView, since it searches getView(). The client is installed before
     * loading, so the first navigation already goes through it.
     */
    private void initViews() {
        webview = (WebView) getView().findViewById(R.id.webview_imprint);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSavePassword(false);
        webview.setWebViewClient(new SettingsWebViewClient());

        // Cookie acceptance is set on the shared CookieManager, so it applies process-wide, not
        // just to this view.
        CookieManager.getInstance().setAcceptCookie(true);
        if (url != null && !"".equals(url)) {
            WebViewUtils.handleJavascriptUrl(webview, url);
        }
    }

    /**
     * Most callbacks log and then defer to the default WebViewClient; the HTTP auth and
     * URL-loading callbacks make their own decision.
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
            // The default WebViewClient handling cancels the load, so a page with a certificate
            // error is not shown; the error is only logged here.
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
            // Returning true stops the WebView from loading the address itself. WebViewUtils gets
            // the first chance to act on it; otherwise the default decides.
            return WebViewUtils.handleSpecialUrls(url, getActivity()) ? true : super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Inflated without a parent, so layout parameters on the XML root are not resolved against the
     * container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_web_view_activity, null);
        return rootView;
    }

    /**
     * Order matters: handleIntent fills the title and address that initActionbar and initViews
     * read, and initViews needs the view from onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handleIntent();
        initActionbar();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration lasts only while resumed and is balanced by the unregister in onPause.
        OttoBusManager.getBus().register(this);
    }

    @Override
    public void onPause() {
        OttoBusManager.getBus().unregister(this);

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When this is called, it removes every item already in the menu, so this page shows none.
        menu.clear();
    }

}
