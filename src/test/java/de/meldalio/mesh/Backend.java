package de.meldalio.mesh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.ui.runner.CommandUIRunner;
import com.meldalio.tolino.android.BuildConfig;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.epub.RmsdkApplication;
import de.meldalio.mesh.business.TokenManager;
import de.meldalio.mesh.business.executer.BackendService;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessProgressListener;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.ReplacementServer;

/**
 * Test helper: starts the replacement server, sets the mesh up the way the application's onCreate
 * does (on a fresh Robolectric application), signs the seeded account in, and runs the commands
 * the app queued for its BackendService.
 */
final class Backend {

    final Application app = RuntimeEnvironment.getApplication();
    final ReplacementServer server = ReplacementServer.start();
    final TokenManager tokens;

    Backend() {
        server.reset();
        // process-wide singletons of the previous test hold the previous application
        for (Class<?> type : new Class<?>[] {DbHelper.class, TokenManager.class, ServiceHelper.class,
                com.meldalio.tolino.authentication.client.TokenManager.class}) {
            clearStatic(type, type);
        }
        if (BuildConfigHolder.BRANDING == null) {
            // what the application's attachBaseContext sets, while it is not the manifest's application
            BuildConfigHolder.BRANDING = BuildConfig.BRANDING;
            BuildConfigHolder.VERSIONNAME = BuildConfig.VERSION_NAME;
        }
        // the device has its external storage mounted
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Globals.setApplicationContext(app);
        ApplicationPreferencesManager.init(app);
        com.meldalio.tolino.authentication.client.TokenManager.init(app);
        TokenManager.init(app);
        CommandUIRunner.init(new Handler(Looper.getMainLooper()));
        MeshApplication.onCreate(app, false, "backendtest", "books", ReplacementServer.BASE + "/ping");
        RmsdkApplication.onCreate(app, false, "backendtest", "books", "Mein Tolino");
        CommunicationProperties.getInstance().initEnvironment(new ConnectionInformationProvider());
        tokens = TokenManager.getInstance();
    }

    /** signs the seeded account in: the mesh token manager holds its tokens */
    Backend signIn() throws Exception {
        String[] pair = server.issueTokens(server.seededAccount().user);
        tokens.onReceiveAccessToken(pair[0]);
        tokens.setRefreshToken(pair[1]);
        return this;
    }

    private static void clearStatic(Class<?> owner, Class<?> type) {
        for (Field f : owner.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                try {
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** runs BackendService for each start the app asked for, as the system would */
    void runService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(BackendService.class.getName())) {
                Robolectric.buildService(BackendService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** A listener that records the outcome of one call. */
    static class Result<T> implements BusinessServiceListener, BusinessBaseListener<T> {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Throwable fail;
        volatile T value;

        @Override
        public void onCallFinished() {
            done.countDown();
        }

        @Override
        public void onCallFinished(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onCallFailed(Throwable fail) {
            this.fail = fail;
            done.countDown();
        }

        /** waits for the outcome, running the main looper meanwhile; throws the failure */
        T await() throws Exception {
            for (int i = 0; i < 300 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (done.getCount() > 0) {
                throw new AssertionError("no answer within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (fail instanceof Exception) {
                throw (Exception) fail;
            } else if (fail != null) {
                throw new AssertionError(fail);
            }
            return value;
        }
    }

    /** A progress listener for the async commands, reporting to a Result. */
    static final class Progress<T> extends BusinessBaseItemProgressListener<T> {
        final Result<T> result = new Result<>();

        @Override
        public void onCallFinished(T value) {
            result.onCallFinished(value);
        }

        @Override
        public void onCallFailed(Throwable e) {
            result.onCallFailed(e);
        }

        @Override
        public void onProgressChanged() {
        }

        @Override
        public void onCurrentDeliverableChanged() {
        }

        T await() throws Exception {
            return result.await();
        }
    }

    /** The shelf commands' callbacks, reporting to a Result. */
    static final class ShelfCall extends Result<Object> implements com.meldalio.commons.interfaces.ShelfCreatedCallback,
            com.meldalio.commons.interfaces.ShelfDeletedCallback, com.meldalio.commons.interfaces.ShelfNameUpdatedCallback,
            com.meldalio.commons.interfaces.AddContentToShelfCallback {
        @Override
        public void onCommandCompleted(com.meldalio.commons.model.Shelf shelf) {
            onCallFinished(shelf);
        }

        @Override
        public void onCommandCompleted(boolean success) {
            onCallFinished(success);
        }

        @Override
        public void onCommandError(ErrorType... errorTypes) {
            onCallFailed(new AssertionError(java.util.Arrays.toString(errorTypes)));
        }
    }

    /** An upload listener reporting to a Result. */
    static final class Upload extends BusinessProgressListener {
        final Result<Void> result = new Result<>();

        @Override
        public void onCallFinished() {
            result.onCallFinished();
        }

        @Override
        public void onCallFailed(Throwable e) {
            result.onCallFailed(e);
        }

        @Override
        public void onProgressChanged() {
        }
    }

    /** a copy of one of the server's seed files on the device's external storage */
    File seedFile(String name) throws java.io.IOException {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), name);
        try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("serverdata/" + name)) {
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** waits until the condition holds, running the main looper meanwhile */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met within 15 s");
        }
    }

    /** the seeded account's library synchronised into the local database */
    Backend synced() throws Exception {
        Result<Void> result = new Result<>();
        DataFacade.synchronizeAllMetaData(result, tokens, new LocalContentEventListener(), false, false, 5);
        serve(result);
        return this;
    }

    /** runs the queued service commands and waits for the listener */
    <T> T serve(Result<T> result) throws Exception {
        // a listener may queue the next command of a chain: run the service until the answer comes
        for (int i = 0; i < 300 && result.done.getCount() > 0; i++) {
            runService();
            shadowOf(Looper.getMainLooper()).idle();
            result.done.await(50, TimeUnit.MILLISECONDS);
        }
        return result.await();
    }
}
