/*
 * Resets the process-wide state an earlier Robolectric test left behind, then drives the reader
 * app as the device and system would. The constructor mounts external storage, nulls stale
 * singletons and Otto buses, and initialises the app's services against this test's Application.
 * The other helpers rely on that state, so the kit is built first. Tests then start activities
 * through start and openFromLibrary, move time with idle and await, and send touches through tap
 * and longPress; await also runs each BackendService start the app queued.
 */
package com.meldalio.tolino.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.ui.runner.CommandUIRunner;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import com.squareup.otto.Bus;

import de.meldalio.epub.enginestub.StandInEngine;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.MeshApplication;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.mesh.persistence.db.DbHelper;

import de.meldalio.mesh.business.TokenManager;
import de.meldalio.mesh.business.executer.BackendService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ReplacementServer;

/** Test helper: what the device and the system do around the reader's activities. */
final class ReaderKit {

    /**
     * Intent extra key for a deliverable's primary key; RecentsHomeTest reads the same key with
     * getLongExtra.
     */
    static final String EXTRA_DELIVERABLE = "com.meldalio.epub.application.EXTRA_DELIVERABLE_IDENTIFIER";

    final Application app = RuntimeEnvironment.getApplication();

    ReaderKit() {
        // Any storage check in the init calls below finds a mounted volume whose StatFs reports
        // 100000 blocks, 90000 of them free and 90000 available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        // process-wide singletons of the previous test hold the previous application
        for (Class<?> type : new Class<?>[] {DbHelper.class, de.meldalio.epub.persistence.cachedb.DbHelper.class,
                TokenManager.class, ServiceHelper.class, com.meldalio.tolino.authentication.client.TokenManager.class}) {
            // Only a static field typed as the class itself is nulled, so the init calls below
            // cannot hand back an instance bound to an earlier test's Application.
            clearStatic(type);
        }
        StandInEngine.reset();
        // Each static Bus field is nulled, whatever its name, so no subscriber from an earlier
        // test stays registered.
        for (Field bus : OttoBusManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(bus.getModifiers()) && bus.getType() == Bus.class) {
                ReflectionHelpers.setStaticField(OttoBusManager.class, bus.getName(), null);
            }
        }
        ReflectionHelpers.setStaticField(OpenReaderActivity.class, "LAST_OPEN_TIME", 0L);
        // These calls run after the clears above, so each init builds its state on this test's
        // Application; MeshApplication gets ReplacementServer's ping URL.
        Globals.setApplicationContext(app);
        ApplicationPreferencesManager.init(app);
        com.meldalio.tolino.authentication.client.TokenManager.init(app);
        TokenManager.init(app);
        CommandUIRunner.init(new Handler(Looper.getMainLooper()));
        MeshApplication.onCreate(app, false, "readertest", "books", ReplacementServer.BASE + "/ping");
        CommunicationProperties.getInstance().initEnvironment(new ConnectionInformationProvider());
    }

    /**
     * Nulls each static field whose declared type equals the given class exactly, and leaves
     * fields of any other type untouched. An IllegalAccessException stops the kit as an
     * IllegalStateException.
     */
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

    /** an activity of another screen, as the callers pass one */
    Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** starts the activity the intent names, as the system would, and lets it run */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return activity;
    }

    /** the next activity the given one started */
    static Intent next(Activity activity) {
        // The shadow removes the intent it returns, so a second call yields the next started
        // activity, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** runs the main looper for a while, giving background work time to post its results */
    static void idle(long millis) {
        // The loop is bounded by wall-clock time: each round moves the main looper's clock by 50
        // ms and sleeps 20 ms so background threads can post. So idle(300) makes about 15 rounds
        // and moves the looper about 750 ms. The do-while makes one round even for 0, and the
        // final idle() runs what became due.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** waits until the condition holds, running the main looper and the app's backend service */
    <T> T await(Callable<T> condition) throws Exception {
        // 200 rounds of 50 ms looper time give the 10 s of the message. Each round runs queued
        // BackendService starts, then the looper, then the condition. Any non-null value other
        // than Boolean.FALSE is returned, so a Boolean condition returns TRUE and an object
        // condition returns the object.
        for (int i = 0; i < 200; i++) {
            runBackendService();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
    }

    /** runs BackendService for each start the app asked for, as the system would */
    void runBackendService() {
        Intent started;
        // Drains the whole queue and drops starts of other services. Each BackendService intent
        // gets its own new service, created and given startCommand with flags 0 and start id 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(BackendService.class.getName())) {
                Robolectric.buildService(BackendService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** the replacement server, the seeded account signed in as the app's authenticator leaves it, its library synced */
    ReplacementServer signedInAndSynced() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        server.reset();
        // pair[0] serves as the access token, stored both as the account's auth token and in the
        // authorization JSON; pair[1] appears only in the JSON, as the refresh token.
        String[] pair = server.issueTokens(server.seededAccount().user);
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAuthenticator(AuthUtils.ACCOUNT_TYPE);
        Account account = new Account(server.seededAccount().user, AuthUtils.ACCOUNT_TYPE);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, pair[0]);
        accounts.setUserData(account, AuthUtils.AUTHORIZATION_RESULTS_KEY,
                "{\"access_token\":\"" + pair[0] + "\",\"refresh_token\":\"" + pair[1] + "\"}");
        // await polls sync.finished while running BackendService; a failure reported through Done
        // becomes an AssertionError that carries the cause.
        Done sync = new Done();
        DataFacade.synchronizeAllMetaData(sync, com.meldalio.tolino.authentication.client.TokenManager.getInstance(),
                new LocalContentEventListener(), false, false, false, 10);
        await(() -> sync.finished);
        if (sync.failure != null) {
            throw new AssertionError("library sync failed", sync.failure);
        }
        return server;
    }

    /** puts the file in the library and opens it the way the library opens a book; returns its viewer, opened */
    <T extends Activity> ActivityController<T> openFromLibrary(File file, Class<T> viewerType) throws Exception {
        // The key of the file's deliverable row goes through a caller screen to
        // OpenReaderActivity. That started intent is run, and the intent OpenReaderActivity starts
        // in turn is the viewer's.
        long pk = DataFacade.queryOrCreateDeliverable(file.getAbsolutePath()).getPrimaryKey();
        Activity caller = caller();
        OpenReaderActivity.startOpenReaderActivity(caller, pk);
        Intent viewer = next(start(OpenReaderActivity.class, next(caller)));
        ActivityController<T> controller = Robolectric.buildActivity(viewerType, viewer).setup();
        await(() -> StandInEngine.get().isOpen());
        idle(500);
        return controller;
    }

    /** a finger tap at the view point */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /** a long press at the view point */
    static void longPress(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The idle lets the looper clock run while the finger is still down, so a long-press check
        // posted on the down can fire before the up; the up is stamped 800 ms after the down.
        idle(800);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }

    /** A GL context that accepts every call (the device's GL thread is not there). */
    static GL10 gl() {
        // The proxy implements GL11, which extends GL10. Its calls return 1 for int, false for
        // boolean, 0f for float and "" for String, and void or object calls get null.
        return (GL10) Proxy.newProxyInstance(ReaderKit.class.getClassLoader(), new Class<?>[] {GL11.class},
                (proxy, method, args) -> {
                    Class<?> t = method.getReturnType();
                    return t == int.class ? 1 : t == boolean.class ? false : t == float.class ? 0f
                            : t == String.class ? "" : null;
                });
    }

    /** a finished business call */
    static final class Done implements BusinessServiceListener {
        volatile boolean finished;
        volatile Throwable failure;

        @Override
        public void onCallFinished() {
            finished = true;
        }

        @Override
        public void onCallFailed(Throwable fail) {
            // failure is written before the volatile finished, so a poller that sees finished true
            // also sees the failure.
            failure = fail;
            finished = true;
        }
    }
}
