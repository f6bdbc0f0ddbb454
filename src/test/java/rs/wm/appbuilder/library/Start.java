package rs.wm.appbuilder.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rs.wm.appbuilder.library.managers.ActivityManager;
import standin.StandInServer;

/**
 * The app's start on this machine, where Robolectric is the Android host and the start plays the
 * device and its user: starts the stand-in server with the data folder of system property
 * start.data (if given), gives the device Play services, media that plays and the sensors that
 * tell a tilt, launches the manifest's launcher activity, lets the main looper and the network
 * settle, optionally opens a page and carries out taps (system properties start.page and
 * start.tap, described in the README's Start section), follows the app to each screen that it
 * starts, prints toasts, dialogs and notifications as they come, then prints the screen as text
 * and writes target/screenshot.png. Run by ./start, not by the test suite.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayServicesPresent.class)
public class Start {

    /** The tilts, and the accelerometer's reading of each (the edge named is raised). */
    private static final List<String> TILTS = Arrays.asList("level", "top", "bottom", "left", "right");
    private static final float[][] GRAVITY = {{0, 0, 9.81f}, {0, 8.5f, 4.9f}, {0, -8.5f, 4.9f}, {8.5f, 0, 4.9f}, {-8.5f, 0, 4.9f}};

    private MainApplication app;
    /** The shown screen, and the screens under it. */
    private ActivityController<? extends Activity> shown;
    private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
    /** A screen's request to another app (the camera or the gallery) that waits for its answer. */
    private ShadowActivity.IntentForResult pending;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private int toasts;
    private final Set<Notification> notified = new HashSet<>();

    @Test
    public void start() throws Exception {
        String data = System.getProperty("start.data", "");
        StandInServer.start(data.isEmpty() ? null : new File(data));
        // The phone: media plays, and it has the sensors that tell a tilt and a media store
        DataSource.setFileDescriptorTransform(Start::assetAt);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("== play " + ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        sensors().addSensor(accelerometer);
        sensors().addSensor(magnetic);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        shown = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        settle();
        String page = System.getProperty("start.page", "");
        if (!page.isEmpty()) {
            ActivityManager.getManager().openUrl(page, null);
            settle();
        }
        follow();
        report();
        // comma-separated, but for the comma of a tap geo=LAT,LNG
        for (String tap : System.getProperty("start.tap", "").split("(?<!geo=[-+.0-9]{1,20}),")) {
            if (!tap.isEmpty()) {
                tap(tap);
                settle();
                follow();
                report();
            }
        }
        View decor = shown.get().getWindow().getDecorView();
        System.out.println("== screen of " + shown.get().getClass().getSimpleName());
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

    /** One tap of the user's, or of the device's part. */
    private void tap(String tap) throws Exception {
        Activity activity = shown.get();
        Dialog dialog = shownDialog();
        String[] typed = tap.split("=", 2);
        if (!tap.contains("://") && Arrays.asList("back", "geo", "tilt", "push", "notification", "camera").contains(typed[0])) {
            System.out.println("== " + tap);
        }
        if (tap.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (tap.contains("://")) {
            // A sign-in provider's redirect, as the user's browser would give it to the web page
            // of the shown dialog or screen
            System.out.println("== redirect " + tap);
            WebView web = (WebView) find(dialog, WebView.class);
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (!client.shouldOverrideUrlLoading(web, tap)) {
                client.onPageStarted(web, tap, null);
                client.onPageFinished(web, tap);
            }
        } else if (typed[0].equals("geo")) {
            // The device's location, on its GPS and network providers
            String[] at = typed[1].split(",");
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location here = new Location(provider);
                here.setLatitude(Double.parseDouble(at[0]));
                here.setLongitude(Double.parseDouble(at[1]));
                here.setTime(System.currentTimeMillis());
                shadowOf(locations).setProviderEnabled(provider, true);
                shadowOf(locations).simulateLocation(here);
            }
        } else if (typed[0].equals("tilt")) {
            // The magnetic field points north; the accelerometer tells which edge is raised
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {0, 30, -40}).build());
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, GRAVITY[TILTS.indexOf(typed[1])]).build());
        } else if (typed[0].equals("push")) {
            // A message of the app's server as Play services delivers it: the item's kind as the
            // server's paths name it (articles, events, ...), its id and the text
            String[] push = typed[1].split(":", 3);
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("type", push[0]).putExtra("id", push[1]).putExtra("message", push[2])
                    .putExtra("url", app.getServerAddress() + "/api/cms/" + push[0] + "/" + push[1]));
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
        } else if (tap.equals("notification")) {
            // The user opens the latest notification
            Notification latest = Collections.max(notificationsShown(), Comparator.comparingLong(notification -> notification.when));
            latest.contentIntent.send();
        } else if (tap.equals("camera")) {
            // The camera app writes a photo to the output that it was given; the gallery hands
            // back one of its photos
            Intent request = pending.intent;
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent answer = null;
            if (output == null) {
                output = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                answer = new Intent().setData(output);
            }
            Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF3366CC);
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            System.out.println("== photo " + output);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
            pending = null;
        } else {
            // "name=text" types the text into the field; anything else is tapped, on the dialog
            // that the screen shows or on the screen
            View view = find(dialog, typed[0]);
            int menuItem = app.getResources().getIdentifier(typed[0], "id", app.getPackageName());
            if (view == null && menuItem != 0 && typed[0].startsWith("menu_")) {
                // an item of the screen's options menu, by its id name
                System.out.println("== menu " + typed[0]);
                shadowOf(activity).clickMenuItem(menuItem);
                return;
            }
            System.out.println("== " + (typed.length == 2 ? "type into " : "tap ") + typed[0] + (view == null ? ": not shown" : ""));
            if (view != null && typed.length == 2) {
                ((TextView) view).setText(typed[1]);
                return;
            }
            // As a finger: the nearest clickable view gets the tap, or in a list or grid that
            // handles item clicks, the item
            while (view != null) {
                if (view.isClickable()) {
                    view.performClick();
                    return;
                }
                if (view.getParent() instanceof AdapterView && ((AdapterView<?>) view.getParent()).getOnItemClickListener() != null) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
        }
    }

    /** The view of this key (see AppTest.find) on the shown dialog, else on the screen. */
    private View find(Dialog dialog, Object key) {
        View view = dialog == null ? null : AppTest.find(dialog.getWindow().getDecorView(), key);
        return view != null ? view : AppTest.find(shown.get().getWindow().getDecorView(), key);
    }

    /**
     * The screen the app went to: each activity of the app that it started is shown in turn, as
     * the system would, over the one that started it; a finished one gives its result to the
     * screen under it, which comes back. Other apps' intents are only printed, and one that asks
     * for a result waits for its answer (a tap "camera").
     */
    private void follow() throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null || (shown.get().isFinishing() && !back.isEmpty())) {
            Activity activity = shown.get();
            if (started == null) {
                shown.pause().stop().destroy();
                shown = back.pop();
                System.out.println("== back to " + shown.get().getClass().getSimpleName());
                shown.restart();
                shadowOf(shown.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                shown.resume();
            } else {
                System.out.println("== started " + started);
                ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
                boolean forItsResult = forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(started);
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
                    if (forItsResult) {
                        shadowOf(next.get()).setCallingActivity(activity.getComponentName());
                    }
                    if (!activity.isFinishing()) {
                        shown.pause().stop();
                        back.push(shown);
                    }
                    shown = next.setup();
                } else if (forItsResult) {
                    pending = forResult;
                }
            }
            settle();
            started = shadowOf(app).getNextStartedActivity();
        }
    }

    /** What the screen says: a new toast, the dialog that it shows, and each new notification. */
    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("== dialog");
            dump(dialog.getWindow().getDecorView(), "");
        }
        for (Notification notification : notificationsShown()) {
            if (notified.add(notification)) {
                System.out.println("== notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /**
     * The media file of a descriptor: the app's assets lie in the resource package (a zip), and a
     * descriptor of one starts where the asset's data does, after its entry's local header.
     */
    private static String assetAt(FileDescriptor descriptor, long offset) {
        try (RandomAccessFile zip = new RandomAccessFile(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(descriptor, "fd"))).toFile(), "r")) {
            for (long at = 0; at < offset && Integer.reverseBytes(readAt(zip, at)) == 0x04034b50; ) {
                long size = Integer.toUnsignedLong(Integer.reverseBytes(readAt(zip, at + 18)));
                int names = Integer.reverseBytes(readAt(zip, at + 26));
                byte[] name = new byte[names & 0xFFFF];
                zip.readFully(name);
                at += 30 + name.length + (names >>> 16);
                if (at == offset) {
                    return new String(name, StandardCharsets.UTF_8);
                }
                at += size;
            }
        } catch (IOException e) {
            // named below by its descriptor
        }
        return descriptor + "@" + offset;
    }

    private static int readAt(RandomAccessFile file, long at) throws IOException {
        file.seek(at);
        return file.readInt();
    }

    /**
     * The device's media store, as far as the camera and the gallery use it: each entry is a file
     * of the device's pictures, and its content uri opens that file.
     */
    public static class DeviceMediaStore extends ContentProvider {

        private final List<File> files = new ArrayList<>();

        private Uri add(File file) {
            files.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        private File file(Uri uri) {
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), (files.size() + 1) + ".jpg"));
        }

        /** The scan of a file that the camera is to write gives it a content uri. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return answer;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] arguments, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION});
            cursor.addRow(new Object[] {file(uri).getPath(), ContentUris.parseId(uri), 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }
    }

    /** The latest dialog that is still shown, or null. */
    private static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    private List<Notification> notificationsShown() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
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
        text += view instanceof Checkable ? (((Checkable) view).isChecked() ? " (on)" : " (off)") : "";
        if (view instanceof WebView) {
            // What the web view was given, as it would show it: its html's text, else its url
            ShadowWebView web = shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL html = web.getLastLoadDataWithBaseURL();
            text += " \"" + (html != null ? Jsoup.parse(html.data).text() : web.getLastLoadedUrl()) + "\"";
        }
        System.out.println(indent + view.getClass().getSimpleName() + " " + idName(view) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
