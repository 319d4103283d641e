package video;

/**
 * The settings of a WebRTC call: video on or off, the capture size and rate, codecs and bit
 * rates, as RtcActivity chooses them for WebRtcManager.
 */
public class VideoConfig {
	public final boolean videoCallEnabled;
	public final boolean loopback;
	public final int videoWidth;
	public final int videoHeight;
	public final int videoFps;
	public final int videoStartBitrate;
	public final String videoCodec;
	public final boolean hwCodecAcceleration;
	public final int audioStartBitrate;
	public final String audioCodec;
	public final boolean cpuOveruseDetection;

	public VideoConfig(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight, int videoFps,
			int videoStartBitrate, String videoCodec, boolean hwCodecAcceleration, int audioStartBitrate,
			String audioCodec, boolean cpuOveruseDetection) {
		this.videoCallEnabled = videoCallEnabled;
		this.loopback = loopback;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.videoFps = videoFps;
		this.videoStartBitrate = videoStartBitrate;
		this.videoCodec = videoCodec;
		this.hwCodecAcceleration = hwCodecAcceleration;
		this.audioStartBitrate = audioStartBitrate;
		this.audioCodec = audioCodec;
		this.cpuOveruseDetection = cpuOveruseDetection;
	}
}
