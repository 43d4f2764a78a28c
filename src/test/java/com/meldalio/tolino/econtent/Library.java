package com.meldalio.tolino.econtent;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.meldalio.commons.model.Shelf;
import de.meldalio.epub.R;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.ui.runner.CommandUIRunner;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.MeshApplication;
import de.meldalio.mesh.business.executer.BackendService;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/**
 * Test helper for the books screens: a fresh mesh on this test's application (the singletons of
 * the previous test hold the previous one), the replacement server, the seeded account signed in
 * and its library synced, and a loop that runs what the app queued (BackendService starts, the
 * main looper) until a condition holds.
 */
final class Library {

    final Application app = RuntimeEnvironment.getApplication();
    final ReplacementServer server = ReplacementServer.start();

    Library() {
        server.reset();
        for (Class<?> type : new Class<?>[] {DbHelper.class, de.meldalio.mesh.business.TokenManager.class,
                ServiceHelper.class, TokenManager.class}) {
            clearStatic(type);
        }
        Globals.setApplicationContext(app);
        ApplicationPreferencesManager.init(app);
        TokenManager.init(app);
        de.meldalio.mesh.business.TokenManager.init(app);
        CommandUIRunner.init(new Handler(Looper.getMainLooper()));
        MeshApplication.onCreate(app, false, "bookstest", "books", ReplacementServer.BASE + "/ping");
        CommunicationProperties.getInstance().initEnvironment(new ConnectionInformationProvider());
    }

    /** signs the seeded account in and syncs its library into the database */
    Library signInAndSync() throws Exception {
        String[] pair = server.issueTokens(server.seededAccount().user);
        // the account the app's authenticator would have made at the end of the login page
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAuthenticator(AuthUtils.ACCOUNT_TYPE);
        Account account = new Account(server.seededAccount().user, AuthUtils.ACCOUNT_TYPE);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, pair[0]);
        accounts.setUserData(account, AuthUtils.AUTHORIZATION_RESULTS_KEY,
                "{\"access_token\":\"" + pair[0] + "\",\"refresh_token\":\"" + pair[1] + "\"}");
        final boolean[] done = new boolean[2];
        final Throwable[] failure = new Throwable[1];
        DataFacade.synchronizeAllMetaData(new BusinessServiceListener() {
            @Override
            public void onCallFinished() {
                done[0] = true;
            }

            @Override
            public void onCallFailed(Throwable fail) {
                failure[0] = fail;
                done[0] = true;
                done[1] = true;
            }
        }, TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);
        until(() -> done[0]);
        if (done[1]) {
            throw new AssertionError("library sync failed", failure[0]);
        }
        return this;
    }

    /** opens the books library the way the app's books entry does */
    NavigationActivity openLibrary() throws Exception {
        Intent intent = new Intent(UIConstants.BOOKS_APPLICATION).setClass(app, NavigationActivity.class)
                .putExtra("launched_from", "test");
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** runs queued BackendService starts and the main looper until the condition holds (10 s at most) */
    void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached within 10 s");
    }

    /** lets queued work finish: a few rounds of services, background threads and the main looper */
    void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the tasks the screens queued on AsyncTask's shared serial executor have run, so
     * none of them is left waiting on this test's main looper when the next test starts.
     */
    void drain() throws Exception {
        final boolean[] reached = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> reached[0] = true);
        until(() -> reached[0]);
    }

    /** taps the tile of the shelf with this name in the shelves overview */
    void openShelf(NavigationActivity activity, String name) throws Exception {
        GridView shelves = (GridView) activity.findViewById(R.id.shelves_grid_view);
        layOut(shelves);
        for (int i = 0; i < shelves.getAdapter().getCount(); i++) {
            if (name.equals(((Shelf) shelves.getAdapter().getItem(i)).getName())) {
                shelves.performItemClick(shelves.getChildAt(i), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no shelf " + name);
    }

    /** measures and lays out a view on a phone-sized screen, so adapter views bind their rows */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** clicks the view under root that shows this text */
    static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private void runServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(BackendService.class.getName())) {
                Robolectric.buildService(BackendService.class, started).create().startCommand(0, 1);
            }
        }
    }

    private static void clearStatic(Class<?> type) {
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                try {
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
