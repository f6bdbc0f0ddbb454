package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class MediaTagsTest extends AppTest {

    @Test
    public void shadowShowsTheThemeImage() {
        open("media.aml");
        waitFor("shadow image", () -> ((ImageView) shown("shadow")).getDrawable() != null);
    }

    @Test
    public void soundOnClickPlaysTheFileOnTap() {
        open("media.aml");
        tap("Click sound");
        assertEquals(1, played.size());
    }

    @Test
    public void embeddedAudioTogglesPlayAndStop() {
        open("media.aml");
        tap("Song");
        assertEquals(1, played.size());
        tap("Song");
        tap("Song");
        assertEquals(2, played.size());
    }

    @Test
    public void radioAsksThenStreamsAndWorksAfterPauseAndResume() {
        open("media.aml");
        tap("radio_button");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DataSource.toDataSource("http://127.0.0.1/radio.mp3"), played.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Leaving the screen releases the player; coming back must give a usable one
        controller.pause().resume();
        tap("radio_button");
        tap("radio_button");
        assertEquals(2, played.size());
    }

    @Test
    public void timerCountsDownThenOpensItsPage() {
        // The countdown follows the wall clock
        open("timer.aml");
        // and goes on when turning the phone builds the screen again
        activity = controller.recreate().get();
        // The countdown shows the wall clock and ends by the looper's clock, which must not
        // fall behind
        for (int i = 0; i < 50 && find(root(), "The second page") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shown("The second page");
    }

    @Test
    public void sensorPlaysTheSideTiltedUpOnceAndStopsWhenLevel() {
        ShadowSensorManager shadowSensors = sensorsOnTheMediaPage();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Flat on the table: the base position
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
        assertEquals(0, played.size());
        // Top edge raised by 60 degrees: the top clip plays and the device vibrates
        float[] topUp = {0, 8.5f, 4.9f};
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, topUp).build());
        idle();
        assertEquals(1, played.size());
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        // Still tilted: no new report
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, topUp).build());
        idle();
        assertEquals(1, played.size());
        // Right edge down (rolled right): the right clip
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {-8.5f, 0, 4.9f}).build());
        idle();
        assertEquals(2, played.size());
    }

    @Test
    public void sensorMeasuresTiltFromWhereThePhoneStarted() {
        ShadowSensorManager shadowSensors = sensorsOnTheMediaPage();
        // Held with the top edge 20 degrees up: the base
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 3.36f, 9.22f}).build());
        // 15 degrees more is not yet a side
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 5.63f, 8.04f}).build());
        idle();
        assertEquals(0, played.size());
        // 60 degrees more is the top side
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.66f, 1.70f}).build());
        idle();
        assertEquals(1, played.size());
    }

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Opens media.aml on a phone with an accelerometer and a compass that points north. */
    private ShadowSensorManager sensorsOnTheMediaPage() {
        ShadowSensorManager shadowSensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowSensors.addSensor(accelerometer);
        shadowSensors.addSensor(magnetic);
        open("media.aml");
        float[] north = {0, 30, -40};
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, north).build());
        return shadowSensors;
    }

    @Test
    public void soundOnClickPlaysAgainAfterASourceThatFailed() {
        open("media.aml");
        // The first source can't be opened, the next one can
        ShadowMediaPlayer.setMediaInfoProvider(source -> played.add(source) && played.size() > 1 ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        tap("Click sound");
        tap("Click sound");
        assertEquals(2, played.size());
    }
}
