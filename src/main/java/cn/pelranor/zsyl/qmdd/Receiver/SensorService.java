/*
 * Runs as a started service that switches the speakerphone by proximity during RTC calls.
 * onCreate() looks up the default proximity sensor and onStart() begins listening.
 * onSensorChanged() then toggles the AudioManager exposed by RtcActivity, and onDestroy() stops
 * listening.
 */
package cn.pelranor.zsyl.qmdd.Receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BaseBundle;
import android.os.IBinder;

import cn.pelranor.zsyl.qmdd.chat.WebRTC.RtcActivity;

public class SensorService extends Service implements SensorEventListener {
    private static int sensorDistance = 3;
    private Sensor proximitySensor = null;
    private SensorManager sensorManager = null;

    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Type 8 is Sensor.TYPE_PROXIMITY, and the result is null on devices without one.
            this.proximitySensor = this.sensorManager.getDefaultSensor(8);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        AudioManager audioManager = RtcActivity.getAudio_manager();
        if (audioManager != null && !audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn()) {
            // A reading at or beyond the sensor's maximum range means nothing is near, so the
            // speaker turns on. Anything closer turns it off, such as 0 against a 5.0 maximum.
            // Wired headset and Bluetooth A2DP output are left alone.
            if (x >= this.proximitySensor.getMaximumRange()) {
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                }
            } else if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    public void onStart(Intent intent, int i) {
        if (intent != null) {
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                int distance = extras.getInt("distance");
                // Only values 1 to 8 replace the stored distance, and a missing extra reads as 0
                // and is ignored.
                if (distance > 0 && distance < 9) {
                    sensorDistance = distance;
                }
            }
            // Delay 3 is SENSOR_DELAY_NORMAL, and a null intent starts no listening.
            this.sensorManager.registerListener(this, this.proximitySensor, 3);
        }
    }
}
