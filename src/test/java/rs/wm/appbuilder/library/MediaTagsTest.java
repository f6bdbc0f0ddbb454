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
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowSensors.addSensor(accelerometer);
        shadowSensors.addSensor(magnetic);
        open("media.aml");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        float[] north = {0, 30, -40};
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, north).build());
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
}
