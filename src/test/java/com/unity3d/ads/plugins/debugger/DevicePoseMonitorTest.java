package com.unity3d.ads.plugins.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Job 19: in test mode, three face-down flips, each within 2 s of the one before, open the debugger. */
@RunWith(RobolectricTestRunner.class)
public class DevicePoseMonitorTest {

    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Test
    public void threeQuickFlipsOpenTheDebuggerAndALateOneStartsTheCountAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, "ball.sort.color.puz.game.puzzle.androidx-startup");
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        new UnityGame("{}").start(true);

        // face down for several readings counts once
        flip(3);
        flip(1);
        Thread.sleep(2100);
        // too late to be the third: it is the first of a new count
        flip(1);
        flip(1);
        assertNull(shadowOf(app).getNextStartedActivity());
        flip(1);
        assertEquals(MediationDebuggerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone lies face down for some readings, then face up again. */
    private void flip(int faceDownReadings) {
        for (int i = 0; i < faceDownReadings; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, -9.8f}).build());
        }
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
    }
}
