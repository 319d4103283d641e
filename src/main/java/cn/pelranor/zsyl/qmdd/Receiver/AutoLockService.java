/*
 * Watches the proximity sensor and routes voice audio to the speakerphone when nothing is near, or
 * to the earpiece when something is close. onCreate looks up the sensor, onStart reads an optional
 * distance limit from the intent and registers this service as listener, and onDestroy unregisters
 * it. Each reading takes the audio manager from RtcActivity first, then from ChatActivity. The
 * reading is ignored when neither has one, or when Bluetooth A2DP or a wired headset is active.
 */
package cn.pelranor.zsyl.qmdd.Receiver;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.chat.WebRTC.RtcActivity;

/**
 * Service that watches the proximity sensor and switches voice audio between speakerphone and
 * earpiece while an audio manager is exposed by RtcActivity or ChatActivity.
 */
public class AutoLockService extends Service implements SensorEventListener {

	Toast toast;
	/**
	 * Static, so a limit set by one start applies to every later instance; starts at 3 and is
	 * replaced only by a "distance" extra from 1 to 8.
	 */
	private static int					distanceLimit	= 3;
	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if (sensorManager == null) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing key reads as 0, which fails the range check and keeps the previous
				// limit.
				int distance = bundle.getInt("distance");
				if (distance > 0 && distance < 9)
					distanceLimit = distance;
			}
			// Relies on onCreate having set sensorManager; a start with a null intent registers no
			// listener.
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float fDistance = event.values[0];

		AudioManager audioManager = RtcActivity.getAudio_manager();
		if (audioManager == null)
			audioManager = ChatActivity.getAudio_manager();
		if (audioManager == null || audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn())
			return;
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// a reading at or beyond the distance limit (capped at the maximum range) means nothing is close to the sensor
		if (fDistance >= Math.min(distanceLimit, proximitySensor.getMaximumRange())) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			// The toast and the voice volume reset run only on the switch from earpiece, so
			// repeated far readings do not toast again.
			if (!audioManager.isSpeakerphoneOn()) {
				DateTimeUtils.showToastObject(DateTimeUtils.getCurrentContext(), R.string.volume_low);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		} else {
			// Near reading: e.g. limit 3 and sensor range 5 give threshold 3, so a reading of 0
			// lands here.
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
			((Activity) DateTimeUtils.getCurrentContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Accuracy changes are ignored; only distance readings matter.
	 */
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}
}
