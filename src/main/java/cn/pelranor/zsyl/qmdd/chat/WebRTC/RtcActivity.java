package cn.pelranor.zsyl.qmdd.chat.WebRTC;

import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.Receiver.SensorService;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import chatcore.ChatRouter;
import app.api.JsonBeanUtil;
import app.media.VolumeController;
import app.ui2.PermissionUtil;
import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

import video.VideoConfig;

public class RtcActivity extends MyBaseActivity implements WebRtcManager.RtcListener {
	private final static String TAG = "RtcActivity";
	protected static final String[] PERMISSIONS = new String[] {
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO};

	/**
	 * Static handle used by ask, getonView, setMsg and getAudio_manager to reach the live call. It
	 * is set in startRtc and cleared in onDestroy, so it is null before the GL surface is ready.
	 */
	private static WebRtcManager.RtcListener instance = null;
	private VideoRenderer.Callbacks localVideoRenderer;
	private VideoRenderer.Callbacks remoteVideoRenderer;
	public WebRtcManager rtcClient;
	private GLSurfaceView glView;
	private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

	public String icon, gfName;
	public int gfId, accountId;
	public int groupId = 0;
	private boolean started = false;
	String msgId;
	int msgType = 29;

	private String offerJson;     // 通话json
	/**
	 * Only the key "candidate" is ever stored here. Its presence picks "cancel" over "close" in
	 * the end-of-call message.
	 */
	private HashMap candidates = new HashMap();
	public ArrayList<String> pendingMessages = new ArrayList<String>();

	public VolumeController audioHelper = null;
	RelativeLayout applyView;
	AudioManager audioManager;
	TextView applyStateView;
	Button agreeButton, refuseButton, closeButton;

	private Intent sensorIntent;

	/**
	 * Message 0 switches the panel to the in-call state. It is posted from onStatus so the view
	 * changes run on the handler's thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					applyStateView.setText("");
					closeButton.setVisibility(View.VISIBLE);
					agreeButton.setVisibility(View.GONE);
					refuseButton.setVisibility(View.GONE);
					applyView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		// 设置全屏
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.chat_video);


		PermissionUtil.requestPermissionsAndShow(this, PERMISSIONS,
				getString(R.string.set_permission_camera_audio), true);

		Intent it = getIntent();
		String offer_json = FormatUtils.nullToEmpty(it.getStringExtra("apply"));
		this.offerJson = offer_json;
		// 取出呼叫的人
		this.gfId = getIntent().getIntExtra("chat_gfid", 0);
		this.accountId = getIntent().getIntExtra("chat_weltetec", 0);
		this.icon = FormatUtils.nullToEmpty(getIntent().getStringExtra("icon"));
		this.gfName = FormatUtils.nullToEmpty(getIntent().getStringExtra("gfname"));
		this.groupId = getIntent().getIntExtra("chat_group", 0);
		this.msgType = getIntent().getIntExtra("msg_type", 0);
		this.audioHelper = new VolumeController(audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE));

		// 初始化界面
		glView = (GLSurfaceView) findViewById(R.id.glview_call);
		glView.setPreserveEGLContextOnPause(true);
		glView.setKeepScreenOn(true);

		applyView = (RelativeLayout) findViewById(R.id.apply_view);
		applyStateView = (TextView) findViewById(R.id.apply_state_name);
		agreeButton = (Button) findViewById(R.id.apply_agree);
		refuseButton = (Button) findViewById(R.id.apply_refuse);
		closeButton = (Button) findViewById(R.id.apply_close);

		AppState.logEvent(TAG, "offer_json=" + offerJson);
		// A non-empty offer means this side is answering, so agree and refuse are shown. An empty
		// one means this side is calling and can only close.
		if (offerJson.length() > 0) {
			// 显示申请提示
			this.msgId = JsonBeanUtil.getString(JsonBeanUtil.parseJsonObject(offerJson), "msg_id");
			applyStateView.setText(getString(R.string.im_video_apply_you, gfName, String.valueOf(accountId)));
			closeButton.setVisibility(View.GONE);
			agreeButton.setVisibility(View.VISIBLE);
			refuseButton.setVisibility(View.VISIBLE);
		} else {
			// 显示应用提示
			applyStateView.setText(R.string.im_video_apply);
			closeButton.setVisibility(View.VISIBLE);
			agreeButton.setVisibility(View.GONE);
			refuseButton.setVisibility(View.GONE);
		}

		// startRtc runs only once the GL view is ready. Until then rtcClient is null, which is why
		// the lifecycle methods check it.
		VideoRendererGui.setView(glView, new Runnable() {
			@Override
			public void run() {
				startRtc();
			}
		});

		// Coordinates are percentages of the view. Remote fills the screen (0,0 to 100x100); local
		// is a 25x25 box starting at 72,3, in the top-right corner.
		remoteVideoRenderer = VideoRendererGui.create(
				0, 0,
				100, 100, scalingType, false);
		localVideoRenderer = VideoRendererGui.create(
				72, 3,
				25, 25, scalingType, true);
	}

	private void startRtc() {
		Point p = new Point();
		getWindowManager().getDefaultDisplay().getSize(p);
		int OPENING_VIDEO_WIDTH = p.x;
		int OPENING_VIDEO_HEIGHT = p.y;
		int OPENING_VIDEO_FRAMERATE = 30;
		String OPENING_VIDEO_CODEC = "VP9";
		String OPENING_AUDIO_CODEC = "opus";
		VideoConfig videoConfig = new VideoConfig(true, false,
				OPENING_VIDEO_WIDTH, OPENING_VIDEO_HEIGHT, OPENING_VIDEO_FRAMERATE,
				1, OPENING_VIDEO_CODEC, true, 1, OPENING_AUDIO_CODEC,
				true);
		instance = this;
		this.rtcClient = new WebRtcManager(this, instance, this.offerJson, videoConfig, VideoRendererGui.getEglBaseContext(), pendingMessages);
		rtcClient.setSessionInfo(msgId, msgType, gfId, accountId, groupId);
		// Only the calling side, with an empty offer, sends "init" here. The answering side waits
		// for the agree button.
		startCallIfNeeded();
		startSensorService();
	}

	@Override
	public void onDestroy() {
		stopSensorService();
		if (this.rtcClient != null) {
			this.rtcClient.dispose();
		}
		if (this.audioHelper != null) {
			this.audioHelper.release();
			this.audioHelper = null;
		}
		super.onDestroy();
		instance = null;
	}

	private void startSensorService() {
		if (this.audioHelper != null)
			this.audioHelper.setAudioFocus(true);
		// The null check keeps start and stop paired, so the service is started at most once per
		// intent.
		if (this.sensorIntent == null) {
			this.sensorIntent = new Intent(this, SensorService.class);
			startService(this.sensorIntent);
		}
	}

	private void stopSensorService() {
		if (this.sensorIntent != null) {
			stopService(this.sensorIntent);
			this.sensorIntent = null;
		}
		if (this.audioHelper != null)
			this.audioHelper.setAudioFocus(false);
	}

	public static void ask(int groupId, int gfId, String asking) {
		instance.onStatus(groupId + "_" + gfId, asking);
	}

	public static AudioManager getAudio_manager() {
		return instance != null ? instance.getAudioManager() : null;
	}

	/**
	 * second 0 means no connection: the missed or closed text, unless iFail or iAnswer is 2. -1
	 * and -2 mean closed by one side, chosen by iStatus. Any other value, negatives included, is
	 * formatted as a duration.
	 */
	public static String getShowNotify(Context context, int days, int iStatus, int iFail, int iAnswer, int second) {
		String answerTime = context.getString(R.string.im_video_me_fail);
		switch (second) {
			case 0:
				if (iFail != 2 && iAnswer != 2) {
					answerTime = iStatus == 1 ? context.getString(R.string.im_video_other_miss) : context.getString(R.string.im_video_me_close);
				}
				break;
			case -1:
				answerTime = iStatus == 1 ? context.getString(R.string.im_video_me_close) : context.getString(R.string.im_video_other_close);
				break;
			case -2:
				answerTime = iStatus == 1 ? context.getString(R.string.im_video_other_close) : context.getString(R.string.im_video_me_close);
				break;
			default:
				answerTime = context.getString(R.string.im_video_time, DateTimeUtils.formatDuration(second));
				break;
		}
		return answerTime;
	}

	public static boolean getonView(int groupId, int gfId) {
		return instance != null ? instance.hasPeer(groupId + "_" + gfId) : false;
	}

	public static boolean setMsg(int groupId, String gfId, String msgId) {
		return instance != null ? instance.sendSignal(groupId, gfId, msgId) : false;
	}

	@Override
	public void onPeerRemoved(String peerId) {
		VideoRendererGui.update(localVideoRenderer,
				72, 3,
				25, 25, scalingType, false);
	}

	@Override
	public void onLocalStream(MediaStream localStream) {
		// Assumes the stream carries at least one video track; get(0) throws on an empty list.
		localStream.videoTracks.get(0).addRenderer(new VideoRenderer(localVideoRenderer));
		VideoRendererGui.update(localVideoRenderer,
				72, 3,
				25, 25, scalingType, false);
	}

	@Override
	public boolean closeActivity(boolean iNet) {
		if (iNet) {
			// 判断是否发送过消息
			if (FormatUtils.nullToEmpty(this.msgId).length() > 0) {
				// 发送消息结束通话
				JSONObject joText = new JSONObject();
				// A "candidate" entry exists only after onStatus has dispatched one. Before that
				// the peer gets "close", after it "cancel".
				JsonBeanUtil.putString(joText, "type", this.candidates.get("candidate") == null ? "close" : "cancel");
				JsonBeanUtil.putString(joText, "msg_id", this.msgId);
				ChatActivity.chatMsgSend(this.gfId, this.groupId, this.accountId, joText.toString(), -1, "", msgType, AppState.userId);
			}
		}
		return super.closeActivity(iNet);
	}

	@Override
	public void LoginClick(View v) {
		int id = v.getId();// 获取按钮的id
		if (id == R.id.apply_agree) {
			// started must be set before the stored offer is replayed through onStatus, so later
			// candidates are dispatched directly instead of being queued.
			this.started = true;
			instance.onStatus(this.groupId + "_" + this.gfId, this.offerJson);
		} else if (id == R.id.apply_refuse) {
			JSONObject joText = new JSONObject();
			JsonBeanUtil.putString(joText, "type", "refuse");
			JsonBeanUtil.putString(joText, "msg_id", this.msgId);
			ChatActivity.chatMsgSend(this.gfId, this.groupId, this.accountId, joText.toString(), -1, "", msgType, AppState.userId);
			// closeActivity(false) skips the end-of-call message, since refuse was already sent.
			closeActivity(false);
		} else if (id == R.id.apply_close) {
			// 判断是否发送过消息
			if (FormatUtils.nullToEmpty(this.msgId).length() > 0) {
				// 发送消息结束通话
				JSONObject joText = new JSONObject();
				JsonBeanUtil.putString(joText, "type", this.candidates.get("candidate") == null ? "close" : "cancel");
				JsonBeanUtil.putString(joText, "msg_id", this.msgId);
				ChatActivity.chatMsgSend(this.gfId, this.groupId, this.accountId, joText.toString(), -1, "", msgType, AppState.userId);
			}
			closeActivity(false);
		}
	}

	public void sendInitMessage(String to) throws JSONException {
		this.rtcClient.dispatchCommand(to, "init", null);
	}

	public void startCallIfNeeded() {
		try {
			if (offerJson.length() <= 0) {
				this.started = true;
				sendInitMessage(this.groupId + "_" + this.gfId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public AudioManager getAudioManager() {
		return audioManager;
	}

	@Override
	public void onConnectionState(String message) {
		// The toast is posted to the UI thread whichever thread reports the state.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DateTimeUtils.showErrorToast(getApplicationContext(), message);
			}
		});
	}

	@Override
	public void onRemoteStream(MediaStream remoteStream, String peerId) {
		remoteStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteVideoRenderer));
		VideoRendererGui.update(remoteVideoRenderer,
				0, 0,
				100, 100, scalingType, false);
		VideoRendererGui.update(localVideoRenderer,
				72, 3,
				25, 25, scalingType, false);
	}

	@Override
	public boolean sendSignal(int groupId, String gfId, String signalMsgId) {
		AppState.logEvent(TAG, groupId + " " + gfId + "=" + (this.rtcClient == null ? "null" : FormatUtils.nullToEmpty(rtcClient.offerMsgId)) + " msg_id=" + signalMsgId);
		if (FormatUtils.nullToEmpty(this.rtcClient.offerMsgId).length() != 0 && this.rtcClient.offerMsgId.equals(gfId)) {
			if (groupId == 0  && FormatUtils.nullToEmpty(this.rtcClient.offerMsgId).length()>0 && this.rtcClient.offerMsgId.equals(gfId)) {
				this.msgId = signalMsgId;
				this.rtcClient.sessionKey = msgId;
				return true;
			}

			// msgType 30 selects the video failure text; any other value selects the audio one.
			DateTimeUtils.showToastResource(RtcActivity.this, msgType==30? R.string.im_video_apply_fail : R.string.im_audio_apply_fail);
			closeActivity(false);
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.glView.onPause();
		if (this.rtcClient != null) {
			this.rtcClient.stopVideo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 判断权限
		if (!PermissionUtil.hasAllPermissions(this, PERMISSIONS)) {
			closeActivity(false);
			return;
		}

		this.glView.onResume();
		if (this.rtcClient != null) {
			this.rtcClient.restartVideo();
		}
	}

	/**
	 * Any type other than offer, answer or candidate, such as close, cancel or refuse, is treated
	 * as the remote side ending the call. The payload's msg_id is overwritten with this session's
	 * msgId before dispatch.
	 */
	@Override
	public void onStatus(String from, String offerJson) {
		JSONObject joText = JsonBeanUtil.parseJsonObject(offerJson);
		try {
			String msg_id = JsonBeanUtil.getString(joText, "msg_id");
			AppState.logEvent(TAG, " offer_json payload=" + offerJson);
			AppState.logEvent(TAG, (this.msgId == null ? "null" : this.msgId) + " offer_json msg_id=" + msg_id);
			if (!msg_id.equals(this.msgId))
				JsonBeanUtil.putString(joText, "msg_id", this.msgId);

			String type = JsonBeanUtil.getString(joText, "type");
			if (type.equals("offer") || type.equals("answer")) {
				messageHandler.sendEmptyMessage(0);
				this.rtcClient.dispatchCommand(from, type, joText);
			} else if (type.equals("candidate")) {
				// Candidates that arrive before the call is accepted are queued as the raw
				// payload, not the rewritten one. WebRtcManager holds the same list, so it can
				// replay them later.
				if (this.started) {
					candidates.put(type, msg_id);
					this.rtcClient.dispatchCommand(from, type, joText);
				} else
					this.pendingMessages.add(offerJson);
			} else {
				DateTimeUtils.showToastResource(RtcActivity.this, R.string.im_video_other_close);
				closeActivity(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasPeer(String peerId) {
		// Peer ids take the form "groupId_gfId", matching what ask and sendInitMessage build.
		return peerId.equals(this.groupId + "_" + this.gfId);
	}

}
