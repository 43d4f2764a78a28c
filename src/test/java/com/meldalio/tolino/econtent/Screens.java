package com.meldalio.tolino.econtent;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.authentication.client.AuthUtils;

import de.meldalio.mesh.business.executer.BackendService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.ReplacementServer;

/**
 * Test helper for the shop, handshake, settings, help and login screens: the replacement server,
 * a signed-in account, the navigation activity, the backend service run as the system would run
 * it, and the part of a web view the tests play themselves (fetching the page it was told to load
 * and following one of its links).
 */
public final class Screens {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ReplacementServer server = ReplacementServer.start();

    public Screens() {
        server.reset();
        // the database singleton of the previous test holds the previous application's database,
        // the properties singleton the reseller configuration a previous test loaded
        try {
            java.lang.reflect.Field db = de.meldalio.mesh.persistence.db.DbHelper.class.getDeclaredField("INSTANCE");
            db.setAccessible(true);
            db.set(null, null);
            java.lang.reflect.Field properties = com.meldalio.tolino.util.configuration.application.ApplicationProperties.class.getDeclaredField("INSTANCE");
            properties.setAccessible(true);
            properties.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the device has its external storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // the folders the application establishes at its start on a mounted storage (the reader's
        // folder paths are static: a fresh process takes them from this device's storage)
        com.meldalio.tolino.util.Globals.checkAndEstablishDirectoryAvailability();
        de.meldalio.epub.util.Globals.init(de.meldalio.epub.util.Globals.COMPANY_FOLDER_NAME, de.meldalio.epub.util.Globals.APP_FOLDER_NAME);
        de.meldalio.epub.util.Globals.checkAndEstablishDirectoryAvailability();
        forgetLastReaderStart();
    }

    /**
     * As in a fresh process, no reader was opened within the last second (the reader's start is
     * debounced through a static time stamp, which the tests of one run share).
     */
    public static void forgetLastReaderStart() {
        try {
            java.lang.reflect.Field opened = com.meldalio.tolino.reader.activities.OpenReaderActivity.class.getDeclaredField("LAST_OPEN_TIME");
            opened.setAccessible(true);
            opened.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the seeded account signed in, as the authenticator leaves it: the account with its tokens */
    public String[] signIn() throws Exception {
        String user = server.seededAccount().user;
        String[] tokens = server.issueTokens(user);
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account(user, AuthUtils.ACCOUNT_TYPE);
        accounts.addAccountExplicitly(account, tokens[1], null);
        accounts.setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, tokens[0]);
        accounts.setUserData(account, AuthUtils.AUTHORIZATION_RESULTS_KEY, "{\"access_token\":\"" + tokens[0]
                + "\",\"refresh_token\":\"" + tokens[1] + "\",\"token_type\":\"bearer\",\"expires_in\":3600}");
        return tokens;
    }

    public NavigationActivity navigation(Intent intent) {
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    }

    /** the device has no network: neither wifi nor mobile data is connected */
    public void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** the shop's web view once it was told to load a page */
    public WebView shopPage(Activity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.book_shop_activity_webview) != null
                && shadowOf((WebView) activity.findViewById(R.id.book_shop_activity_webview)).getLastLoadedUrl() != null);
        return (WebView) activity.findViewById(R.id.book_shop_activity_webview);
    }

    /** runs the main looper and the commands the app queued for its BackendService until the condition holds */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(BackendService.class.getName())) {
                    Robolectric.buildService(BackendService.class, started).create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met within 15 s");
        }
    }

    /** what the web view would get for the URL with these headers (redirects followed) */
    public static String fetch(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** the first link of the page whose address starts with the prefix */
    public static String link(String page, String prefix) {
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no link " + prefix + " in " + page);
        }
        return m.group(1).replace("&amp;", "&");
    }

    /** a press on the view as a finger gives it: down, then up */
    public static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** the fragment shown in the activity's content container */
    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** whether the view or one of its children shows the text */
    public static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** the view that shows the text, or null */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the dialog fragment shown under the tag, or null */
    public static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }
}
