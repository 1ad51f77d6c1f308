/*
 * Opens the mediation debugger when the device is turned face down three times, each flip less
 * than two seconds after the previous one. init looks up the accelerometer once and ties listening
 * to the process lifecycle: it registers on app resume and unregisters on pause. The listener
 * keeps flip times in a two-slot array plus a flipped latch, so one continuous face-down pose
 * counts as one flip.
 */
package com.unity3d.ads.plugins.debugger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class DevicePoseMonitor {

    // 检测到一次翻转之后，如果超过2秒没有再次翻转，则重置检测器
    private static final long TIMEOUT_FLIP = 2000;
    /**
     * Shared singleton; its fields have no synchronization, and register and unregister are driven
     * by lifecycle callbacks on the main thread.
     */
    public static final DevicePoseMonitor Instance = new DevicePoseMonitor();
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean registered;

    public void init(Context context) {
        // Setup runs only while sensorManager is null, so a null system service lets a later call
        // retry. A device without an accelerometer still stores the manager, so it never retries
        // and no observer is added.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    // Posting means the observer is added after init returns. Adding it while the
                    // process is already resumed immediately delivers onResume, so listening
                    // starts even when the app is already in the foreground.
                    new Handler(Looper.getMainLooper()).post(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
                        @Override
                        public void onResume(@NonNull LifecycleOwner owner) {
                            register();
                        }

                        @Override
                        public void onPause(@NonNull LifecycleOwner owner) {
                            unregister();
                        }
                    })); // !! 勿删 此处需要切到主线程
                }
            }
        }

    }

    public void register() {
        // The registered flag keeps repeated resume events from registering the listener twice.
        if (!registered && sensorManager != null && sensor != null) {
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
            registered = true;
        }
    }

    public void unregister() {
        if (registered && sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
            registered = false;
        }
    }

    private final SensorEventListener sensorEventListener = new SensorEventListener() {

        private boolean flipped;
        private final long[] prevFlipTimeArray = {0, 0};

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 翻转后z-轴的值：-9.8（加速度）
            if (event.values[2] < -8) {
                // 防连续触发
                if (!flipped) {
                    // The latch stays set until z reads -8 or higher again, so holding the device
                    // face down produces one flip rather than one per sensor event.
                    flipped = true;
                    long now = System.currentTimeMillis();
                    // 检测两组
                    if (prevFlipTimeArray[1] > 0) {
                        // 一个连续周期动作
                        if (now - prevFlipTimeArray[1] < TIMEOUT_FLIP) {
                            // flush
                            prevFlipTimeArray[0] = 0;
                            // Both slots are cleared after triggering, so the next flip starts a
                            // fresh three-flip sequence.
                            prevFlipTimeArray[1] = 0;
                            // 完成，打开调试页面
                            MediationDebugger.getInstance().startDebuggerActivity();
                            return;
                        } else {
                            // 超时重置
                            prevFlipTimeArray[0] = now;
                            // A late third flip becomes the new first flip. Example: flips at 0 ms
                            // and 1500 ms fill both slots; a third flip at 3000 ms is 1500 ms
                            // after the second and opens the debugger, while one at 4000 ms would
                            // be 2500 ms late and start over.
                            prevFlipTimeArray[1] = 0;
                            return;
                        }
                    } else if (prevFlipTimeArray[0] > 0) {
                        // 第二次翻转
                        if (now - prevFlipTimeArray[0] < TIMEOUT_FLIP) {
                            // The second flip's time is stored in the second slot; the third flip
                            // is measured against it, not against the first.
                            prevFlipTimeArray[1] = now;
                            return;
                        } else {
                            // 超时也重置
                            prevFlipTimeArray[0] = now;
                            // A second flip 2000 ms or more after the first replaces it as the new
                            // first flip.
                            return;
                        }
                    } else {
                        // 第一次翻转
                        prevFlipTimeArray[0] = now;
                    }
                }
            } else {
                // Any reading with z at -8 or above re-arms the latch for the next flip.
                flipped = false;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

}
