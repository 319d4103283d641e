/*
 * Records microphone audio to an AMR-NB file and, while recording, samples the peak amplitude on
 * the main thread. start configures and starts the MediaRecorder, then calls poll once; poll
 * reposts itself through handler while recorder is non-null and either a VolumeListener or a
 * holder with an imageView is set, with the listener taking precedence. stop releases the
 * recorder, which nulls it and so ends the poll loop.
 */
package app.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.ImageCache;
import app.log.AppLog;
import app.widget.FrameAnimator;

import java.io.IOException;

public class AudioRecorder {
	public MediaRecorder recorder = null;
	private double amplitude = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable volumeTask = new Runnable() {
		@Override
		public void run() {
			poll();
		}
	};
	private int referenceAmplitude = 600;
	private int pollDelay = 300;
	private VolumeListener listener;
	FrameAnimator holder;

	private void poll() {
		if (recorder != null && listener != null) {
			// Integer division runs before the logarithm: a peak of 6000 gives 6000 / 600 = 10,
			// log10 = 1, so vol is 20 and the listener receives 5.
			int vol = (int) (20 * Math.log10(recorder.getMaxAmplitude() / referenceAmplitude));
			listener.onVolume(vol / 4);
			handler.postDelayed(volumeTask, 300);
		} else if (recorder != null && holder != null && holder.imageView != null) {
			int vol = (int) (20 * Math.log10(recorder.getMaxAmplitude() / referenceAmplitude));
			// Only a quotient of 2 or more is positive, i.e. a peak of at least 1200 with the 600
			// reference; a quotient of 1 gives 0 and shows the static image.
			if (vol > 0) {
				if (holder == null) {
					return;
				}
				holder.imageView.setTag(R.drawable.audio_volume);
				holder.startWithResource(R.drawable.audio_volume);
			} else {
				holder.cancelTimer();
				holder.imageView.setTag(R.drawable.group_chat_r9_c4_s2_s1);
				holder.imageView.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.group_chat_r9_c4_s2_s1,
						"group_chat_r9_c4_s2_s1"));
			}
			handler.postDelayed(volumeTask, pollDelay);
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	// 初始化录音
	public void prepare() {
		if (recorder == null)
			recorder = new MediaRecorder();
	}

	public boolean start(String fileName) {
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return false;
		}
		if (recorder == null) {
			recorder = new MediaRecorder();
		}
		if (recorder != null) {
			ImageCache.cancelRequest(AppState.audioPath);
			try {
				// MediaRecorder needs this order: source, format, encoder and output file, then
				// prepare before start; any failure releases the recorder so the next start builds
				// a fresh one.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// The name is appended to AppState.audioPath with no separator added.
				recorder.setOutputFile(AppState.audioPath + fileName);
				recorder.prepare();
				recorder.start();
				poll();
				amplitude = 0;
			} catch (IllegalStateException e) {
				releaseRecorder();
				AppLog.printError("error", e);
				DateTimeUtils.showToastResourceShort(DateTimeUtils.getTopContext(), R.string.recording_failure);
				return false;
			} catch (RuntimeException e) {
				releaseRecorder();
				AppLog.printError("error", e);
				DateTimeUtils.showToastResourceShort(DateTimeUtils.getTopContext(), R.string.recording_failure);
				return false;
			} catch (IOException e) {
				releaseRecorder();
				AppLog.printError("error", e);
				DateTimeUtils.showToastResourceShort(DateTimeUtils.getTopContext(), R.string.recording_failure);
				return false;
			}
		}
		return true;
	}

	public boolean startWithListener(String fileName, VolumeListener listener) {
		this.listener = listener;
		return start(fileName);
	}

	// 停止录音
	public void stop() {
		// MediaRecorder.stop throws a RuntimeException when called right after start; it is
		// swallowed here, and finally still releases the recorder.
		try {
			if (recorder != null) {
				recorder.stop();
			}
		} catch (RuntimeException e) {
			e.getMessage();
		} finally {
			releaseRecorder();
		}
	}

	public interface VolumeListener {
		void onVolume(int value);
	}
}
