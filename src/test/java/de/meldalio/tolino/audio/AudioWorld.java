package de.meldalio.tolino.audio;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalio.tolino.android.NavigationActivity;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.meldalio.tolino.authentication.client.AuthUtils;

import de.meldalio.mesh.business.executer.BackendService;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.initservice.InitDefaultAudioShelves;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/**
 * Test helper for the audio screens: the replacement server, the seeded account signed in on the
 * device (its access token on the app's account, as the sign-in leaves it), the default shelves
 * the MediaStore sync builds, and waiting for work the app runs on its worker threads.
 */
final class AudioWorld {

    final Application app = RuntimeEnvironment.getApplication();
    final ReplacementServer server = ReplacementServer.start();

    AudioWorld() {
        server.reset();
        try {
            AudioTestSupport.freshState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // the playback service, bound as the system binds it for the audio delegate at start
        AudioTestSupport.connectService();
    }

    /**
     * Cover images are not fetched: Robolectric's legacy graphics keep no pixels for a scaled
     * bitmap, which the detail page blurs for its background.
     */
    AudioWorld noCovers() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, new Picasso.Builder(app).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("covers are not fetched in this test");
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }


    /** the seeded account's access token on the device account the app asks AccountManager for */
    AudioWorld signIn() {
        String[] tokens = server.issueTokens(server.seededAccount().user);
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account(server.seededAccount().user, AuthUtils.ACCOUNT_TYPE);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, tokens[0]);
        return this;
    }

    /** the three default shelves, built as the MediaStore sync builds them after its first run */
    AudioWorld defaultShelves() {
        final boolean[] done = {false};
        new InitDefaultAudioShelves(new InitDefaultAudioShelves.ShelvesCreationFinishedCallback() {
            @Override
            public void onFinished() {
                done[0] = true;
            }
        }).execute();
        waitFor(() -> done[0]);
        return this;
    }

    /** runs the mesh's BackendService for each start the app asked for, as the system would */
    void runBackendService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(BackendService.class.getName())) {
                Robolectric.buildService(BackendService.class, started).create().startCommand(0, 1);
            }
        }
    }

    TolinoDbHelper db() {
        return TolinoDbHelper.getInstance(app);
    }

    /** runs the main looper and lets worker threads go on until the condition holds (20 s at most) */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** starts the navigation activity with the intent, as the app's screens and links do */
    Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** the visible texts under the view, in layout order */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Process-wide singletons of the audio part keep the application of the test that made them;
     * the next test's application builds its own.
     */
    static void forgetSingletons() {
        try {
            AudioTestSupport.cleanUp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String[] owners = {"de.meldalio.tolino.audio.common.Core",
                "de.meldalio.tolino.audio.common.persistence.TolinoDbHelper",
                "de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask",
                "de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager",
                "de.meldalio.tolino.audio.cloud.audiobooks.BOSHClient",
                "com.meldalio.tolino.authentication.client.TokenManager"};
        for (String name : owners) {
            forget(name);
        }
    }

    private static void forget(String name) {
        {
            try {
                Class<?> owner = Class.forName(name);
                for (Field f : owner.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == owner) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
