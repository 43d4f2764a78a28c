/*
 * Drives the app under Robolectric as a run that prints rather than asserts. The single test
 * method finds the launcher activity, then follows up to five activity starts. Each activity is
 * built and resumed, idled for RUN_MILLIS on the main looper, and printed before and after. The
 * output is a flat trace on standard out: event lines begin with "==", and fragments, view ids and
 * texts are indented below them.
 */
package com.meldalio.tolino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The start command of the README (not a test: its name keeps it out of "mvn test"):
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Robolectric is the host: it creates the manifest's Application, this class starts the
 * replacement server (stubs/server) when it is on the class path, builds the manifest's
 * MAIN/LAUNCHER activity, runs the main looper on past the splash delay, follows each activity
 * the app starts and prints which activities and fragments are on screen and their visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Simulated main-looper time per activity; it must exceed the splash delay for the next
     * activity to have been started.
     */
    private static final long RUN_MILLIS = 4000;

    @Test
    public void start() throws Exception {
        startReplacementServer();
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + context.getClass().getName());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        // Uses the first launcher match; if the manifest declares none, get(0) throws and the run
        // stops there.
        Intent intent = launch.setClassName(context, launchers.get(0).activityInfo.name);

        // Five hops cap the chain, so activities that start each other in a circle cannot loop
        // forever.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            show(activity, "started");
            // idleFor advances the paused looper's clock and runs each task posted up to that
            // time, which is how delayed starts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RUN_MILLIS));
            show(activity, "after " + RUN_MILLIS + " ms");
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component was implicit and names no activity class to build, so
            // the chain ends here.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("== it asks for " + intent + " (not an activity of the app)");
                intent = null;
            }
        }
    }

    private static void startReplacementServer() {
        try {
            // Reflection keeps this class compiling without the server; start is static, hence the
            // null receiver, and BASE is read as a static field of the returned object's class.
            Object server = Class.forName("stubs.server.ReplacementServer").getMethod("start").invoke(null);
            System.out.println("== replacement server: " + server.getClass().getField("BASE").get(null));
        } catch (ClassNotFoundException e) {
            System.out.println("== replacement server: not on the class path");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    private static void show(Activity activity, String when) {
        System.out.println("== " + when + ": activity " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            System.out.println("   fragment " + fragment.getClass().getName() + (fragment.isVisible() ? "" : " (not visible)")
                    + (fragment.getTag() != null ? " tag=" + fragment.getTag() : ""));
        }
        printTexts(activity.getWindow().getDecorView(), "   ");
    }

    private static void printTexts(View view, String indent) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + "text: " + text.toString().replace('\n', ' '));
            }
        }
        // Names only leaf views whose id comes from the app's own resource package, whose top byte
        // is 0x7f (0x7f0a0012 >>> 24 = 0x7f); framework ids fail this test.
        if ((view.getId() >>> 24) == 0x7f && view.getResources() != null && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            try {
                String name = view.getResources().getResourceEntryName(view.getId());
                // Text views were already printed with their text, so only other views get a line
                // with their id name.
                if (!(view instanceof TextView)) {
                    System.out.println(indent + view.getClass().getSimpleName() + " " + name);
                }
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
