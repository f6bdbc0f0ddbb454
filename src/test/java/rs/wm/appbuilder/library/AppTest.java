package rs.wm.appbuilder.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageFactory;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import standin.StandInServer;

/**
 * Helpers for tests that run the app as a user would: start the page screen, open pages, find
 * what is shown.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected PageActivity activity;
    /** What the app asked its media players to play. */
    protected final List<DataSource> played = new ArrayList<>();
    protected ActivityController<PageActivity> controller;

    @Before
    public void runAsyncTasksInPlace() throws Exception {
        // Every network call goes to the stand-in server, with the test data
        StandInServer.start(new File("src/test/data"));
        // AsyncTask.execute runs the task at once; its result is posted to the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // The data's times are UTC
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Pages are cached for the life of the process, which here outlives one test
        PageFactory.clearCache();
        // and so is the signed-in profile that PreferenceUtils keeps
        ReflectionHelpers.setStaticField(PreferenceUtils.class, "socialLogin", null);
    }

    protected PageActivity startApp() {
        controller = Robolectric.buildActivity(PageActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Starts the app and opens the page as a link would. */
    protected PageActivity open(String page) {
        startApp();
        ActivityManager.getManager().openUrl(page, null);
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    /** The shown view with this id name or text (trimmed), or the view of this class, shown or not; or null. */
    protected static View find(View view, Object key) {
        if (view.getVisibility() != View.VISIBLE && !(key instanceof Class)) {
            return null;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (key.equals(id) || key == view.getClass() || (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(key))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected View shown(String key) {
        View view = find(root(), key);
        assertNotNull(key + " is not shown", view);
        return view;
    }

    /** Taps the view as a finger would: the nearest view that handles clicks gets it. */
    protected void tap(String key) {
        View view = shown(key);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The next activity the app asked to start. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the main looper and the network run for half a second. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    /** Idles the main looper until the condition holds, as network answers arrive; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("no " + what, condition.getAsBoolean());
    }
}
