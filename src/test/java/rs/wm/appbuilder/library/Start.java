package rs.wm.appbuilder.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import rs.wm.appbuilder.library.managers.ActivityManager;
import standin.StandInServer;

/**
 * The app's start on this machine, where Robolectric is the Android host: starts the stand-in
 * server with the data folder of system property start.data (if given), launches the manifest's
 * launcher activity, lets the main looper and the network settle, optionally opens a page and taps
 * views, options menu items or types into fields (system properties start.page and start.tap, by
 * id name or text; a url of http://localhost is a sign-in provider's redirect to the screen's web
 * page),
 * follows the app to each screen that it starts, then prints the screen as text and writes
 * target/screenshot.png. Run by ./start, not by the test suite.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("start.data", "");
        StandInServer.start(data.isEmpty() ? null : new File(data));
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        settle();
        String page = System.getProperty("start.page", "");
        if (!page.isEmpty()) {
            ActivityManager.getManager().openUrl(page, null);
            settle();
        }
        activity = follow(app, activity);
        for (String tap : System.getProperty("start.tap", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            if (tap.startsWith("http://localhost")) {
                // A sign-in provider's redirect, as the user's browser would give it to the screen's
                // web page
                System.out.println("== redirect " + tap);
                WebView web = (WebView) AppTest.find(activity.getWindow().getDecorView(), WebView.class);
                shadowOf(web).getWebViewClient().onPageFinished(web, tap);
                settle();
                activity = follow(app, activity);
                continue;
            }
            // "name=text" types the text into the field; anything else is tapped, on the screen or
            // on the dialog that it shows
            String[] typed = tap.split("=", 2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? AppTest.find(dialog.getWindow().getDecorView(), typed[0]) : null;
            view = view != null ? view : AppTest.find(activity.getWindow().getDecorView(), typed[0]);
            int menuItem = app.getResources().getIdentifier(typed[0], "id", app.getPackageName());
            if (view == null && menuItem != 0 && typed[0].startsWith("menu_")) {
                // an item of the screen's options menu, by its id name
                System.out.println("== menu " + typed[0]);
                shadowOf(activity).clickMenuItem(menuItem);
                settle();
                activity = follow(app, activity);
                continue;
            }
            System.out.println("== " + (typed.length == 2 ? "type into " : "tap ") + typed[0] + (view == null ? ": not shown" : ""));
            if (view != null && typed.length == 2) {
                ((TextView) view).setText(typed[1]);
                continue;
            }
            while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view != null) {
                view.performClick();
                settle();
                activity = follow(app, activity);
            }
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getSimpleName());
        dump(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // A first frame starts the images' fade-ins, as a screen's frames would
        decor.draw(new Canvas(bitmap));
        settle();
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot " + file.getAbsolutePath());
    }

    /** The screens under the shown one. */
    private static final Deque<Activity> back = new ArrayDeque<>();

    /**
     * The screen the app went to: each activity of the app that it started is shown in turn, as
     * the system would, and a finished one gives its result to the screen under it; other apps'
     * intents are only printed.
     */
    private static Activity follow(MainApplication app, Activity activity) throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null || (activity.isFinishing() && !back.isEmpty())) {
            if (started == null) {
                Activity finished = activity;
                activity = back.pop();
                System.out.println("== back to " + activity.getClass().getSimpleName());
                shadowOf(activity).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            } else {
                System.out.println("== started " + started);
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
                    ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
                    if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(started)) {
                        shadowOf(next.get()).setCallingActivity(activity.getComponentName());
                    }
                    if (!activity.isFinishing()) {
                        back.push(activity);
                    }
                    activity = next.setup().get();
                }
            }
            settle();
            started = shadowOf(app).getNextStartedActivity();
        }
        return activity;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            // The main looper's clock moves on too, so posted and delayed work runs; it keeps
            // ahead of the wall clock, which the work itself also spends
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + idName(view) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
