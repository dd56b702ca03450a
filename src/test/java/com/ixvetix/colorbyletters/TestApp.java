package com.ixvetix.colorbyletters;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.ixvetix.colorbyletters.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from the launcher activity of the manifest, waits for the first-launch
 * seed that runs on its own thread, and opens the screens that the app starts.
 */
public final class TestApp {

    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity starts; the seed ends; the splash hands over to Home, which is returned. */
    public static HomeActivity startToHome() {
        newGlide();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("no launcher activity", launch);
        try {
            Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The splash animation ends; then the seed thread sends the launch message when it is done.
        idle(1000);
        long end = System.currentTimeMillis() + 120000;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("the splash never opened Home");
            }
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return open(HomeActivity.class, next);
    }

    /**
     * Glide keeps the application of the test that first used it in a static singleton, and its loads
     * fail in later tests; a new process starts without one.
     */
    private static void newGlide() {
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the app asked to start last, checking its class. */
    public static <T extends Activity> T openStarted(Class<T> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return open(type, next);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.get().onWindowFocusChanged(true);
        idle(100);
        return controller.get();
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
