/*
 * Drives a tap-to-record voice panel: a tap on the decibel image starts an AMR recording, OK ends
 * it, another tap plays it back, and OK again hands the file to a ChatCallback or to ChatActivity.
 * State lives in recordStartTime and audioFileName: a start time above zero with a name means
 * recording, zero with a name means a finished clip waiting to be sent, and zero with no name
 * means idle. Timers and start checks are Runnables on one main-thread Handler, and setState
 * switches the views among idle (0), recording (1), recorded (2) and playing (3). Playback is
 * requested by sending callbackHandler a message with the file path rather than by calling
 * startPlayback directly.
 */
package app.audio;

import chatcore.ApiConfig;
import chatcore.ChatCallback;
import app.log.AppLog;
import app.media.VolumeController;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.Receiver.SensorService;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.chat.speech.VisualizerView;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The context must be an Activity, because several methods cast it to set the volume control
 * stream.
 */
public class VoiceRecorder implements View.OnClickListener {
    // --------------------------
    // 基本字段
    // --------------------------
    private Context context;
    private View rootView;

    /**
     * A new AudioRecorder is made for every recording, and its inner MediaRecorder gets the error
     * and info listeners.
     */
    private AudioRecorder recorder;
    private MediaPlayer player;

    /**
     * Becomes true only once startCheckTask sees bytes in the file; the error, info and finish
     * paths act on it.
     */
    private boolean recording = false;
    private boolean recordStarted = false;
    private boolean cancelRequested = false;
    /**
     * Name relative to AppState.audioPath, built as the start time in milliseconds plus ".amr";
     * null or empty means there is no clip.
     */
    private String audioFileName;

    /**
     * Shared by every Runnable here, so stopRecording clears all of them at once with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AudioManager audioManager;

    public boolean active;
    public boolean playingBack = false;
    public boolean visible = false;


    public VolumeController volumeController;


    /**
     * Captured in init before anything changes the mode, and restored in release.
     */
    private int savedAudioMode = AudioManager.MODE_NORMAL;

    ArrayList items = new ArrayList<>();

    LinearLayout panel;
    LinearLayout parentLayout;
    View outerView;
    View topView;
    VisualizerView leftVisualizer;
    VisualizerView rightVisualizer;
    TextView timeText;

    ImageView decibelImage;

    CirclePgBar progressBar;
    TextView startText;
    View bottomView;
    public Button cancelButton;
    public Button okButton;

    /**
     * Gets messages with what = messageWhat: (2,1) when recording starts or playback should stop,
     * and (1,2) with a file path to ask for playback.
     */
    private Handler callbackHandler;
    int messageWhat;
    ChatCallback listener;

    /**
     * Non-null while SensorService runs for a playback session; stopPlayback stops it and clears
     * this.
     */
    private Intent serviceIntent;

    private Vibrator vibrator;

    /**
     * 录音开始 100ms 后检测是否成功录音
     */
    private Runnable startCheckTask = new Runnable() {
        @Override
        public void run() {
            File audioFile = new File(AppState.audioPath + audioFileName);
            String state = Environment.getExternalStorageState();
            if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                // Nothing happens unless the file already holds data and recordStarted is set;
                // only then is the recording treated as real.
                if (audioFile.length() > 0 && recordStarted) {
                    recording = true;
                    isRecording = true;
                    handler.removeCallbacks(startCheckTask);
                    // Restarts the clock here, so finishRecording measures duration from the first
                    // written data rather than from the tap.
                    recordStartTime = System.currentTimeMillis();
                    // Set to -1 so the immediate updateTimer call increments to 0 and shows
                    // "00:00:00".
                    elapsedSeconds = -1;
                    //获取震动服务
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Pattern of 0 ms wait, 100 ms buzz, 200 ms pause; -1 means no repeat.
                    vibrator.vibrate(new long[]{0, 100, 200, 0}, -1);
                    timerRunning = true; // ← 启动 Timer
                    updateTimer();       // 立即刷新一次时间
                    // Ends the recording automatically after maxDurationMs (60 s) through
                    // finishRecording.
                    handler.postDelayed(stopRunnable, maxDurationMs);
                }
            } else {
                DateTimeUtils.showToastText(context, context.getString(R.string.insertSDcard_please));
                handler.removeCallbacks(startCheckTask);
            }
        }
    };

    private static final int timerIntervalMs = 1000; // UI 更新间隔
    private int elapsedSeconds = -1;              // 已录制秒数
    private boolean timerRunning = false;

    /**
     * Serves both the recording clock and the playback ring; timerRunning is checked first, so
     * recording takes precedence.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Once finishRecording clears timerRunning, the clock stops re-posting itself.
            if (timerRunning) {
                updateTimer();
            } else if (playingBack) {
                updatePlaybackProgress();
            }
        }
    };


    // --------------------------
    // 构造函数
    // --------------------------
    public VoiceRecorder(Context context, View contentView,View popupContent,LinearLayout parentLayout,Handler mHandler,int mMessageWhat,ChatCallback listener) {
        // Every view id looked up below must exist in contentView. The panel stays hidden until
        // show() is called.
        this.context = context;
        this.rootView = contentView;
        this.callbackHandler = mHandler;
        this.messageWhat = mMessageWhat;
        this.outerView = popupContent;
        this.parentLayout = parentLayout;
        this.listener = listener;

        topView = (LinearLayout) this.rootView.findViewById(R.id.audio_top);
        topView.setVisibility(View.GONE);
        leftVisualizer = (VisualizerView) this.rootView.findViewById(R.id.audio_left);
        rightVisualizer = (VisualizerView) this.rootView.findViewById(R.id.audio_right);
        timeText = (TextView) this.rootView.findViewById(R.id.audio_time);
        decibelImage=(ImageView)this.rootView.findViewById(R.id.audio_decibel);
        decibelImage.setImageResource(R.drawable.yylz_orange_222x222);

        progressBar = (CirclePgBar) this.rootView.findViewById(R.id.audio_pg);
        progressBar.setVisibility(View.GONE);
        startText = (TextView) this.rootView.findViewById(R.id.audio_start);
        bottomView = this.rootView.findViewById(R.id.audio_bottom);
        bottomView.setVisibility(View.GONE);
        cancelButton = (Button) this.rootView.findViewById(R.id.audio_cancel);
        okButton = (Button) this.rootView.findViewById(R.id.audio_ok);

        scale = AppState.screenScale * 2;
        // Runs after the views are found, because setState touches them; init follows to attach
        // the click listeners.
        setState(0);
        init();
        this.rootView.setVisibility(View.GONE);
    }

    // --------------------------
    // 开始录音
    // --------------------------
    private void startRecording(String aFileName) {
        // Stops any playback first, so the player and recorder never run at the same time.
        if(player != null && player.isPlaying()) {
            player.stop();
        }
        // Tells the owner (2,1) that recording has begun; the same message is used to stop
        // playback.
        callbackHandler.sendMessage(callbackHandler.obtainMessage(messageWhat, 2, 1));

        volumeController.setAudioFocus(true);

        // Set before the recorder starts, so the 100 ms check in startCheckTask can see it.
        recordStarted = true;
        recorder = new AudioRecorder();
        recorder.prepare();
        if(recorder.startWithListener(aFileName, new AudioRecorder.VolumeListener() {
            @Override
            public void onVolume(int db) {

                // Negative levels are clamped to 0; the left visualizer gets the negated value to
                // mirror the right one.
                if (db <= 0) {
                    db = 0;
                }
                leftVisualizer.setLevel(-db);
                rightVisualizer.setLevel(db);
            }
        })) {

            handler.postDelayed(startCheckTask, 100);

            recorder.recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {

                    if (vibrator != null) vibrator.cancel();
                    // Error and info events act only after startCheckTask has confirmed recording;
                    // earlier they just cancel the vibration.
                    if (recording) {
                        recording = false;
                        stopRecording();
                        DateTimeUtils.releaseWakeLock();
                        discardRecording();
                        DateTimeUtils.showToastText(context, context.getString(R.string.recording_failure));
                    }

                }
            });


            recorder.recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {

                    if (vibrator != null) vibrator.cancel();
                    if (recording) {
                        recording = false;
                        stopRecording();
                        DateTimeUtils.releaseWakeLock();
                        discardRecording();
                        DateTimeUtils.showToastResourceShort(context, R.string.recording_failure);
                    }
                }
            });
        } else {
            // If the recorder fails to start, the file is deleted and the panel returns to idle.
            discardRecording();
        }
    }

    // --------------------------
    // 停止录音
    // --------------------------
    private void stopRecording() {
        volumeController.setAudioFocus(false);
        if (handler != null) {
            handler.removeCallbacks(stopRunnable);
            handler.removeCallbacks(timerTask);
            handler.removeCallbacks(startCheckTask);
            // Also drops any other queued tick on the shared handler, including a pending playback
            // progress update.
            handler.removeCallbacksAndMessages(null); // 清除所有消息
        }
        // The recorder is null if no recording was ever started.
        if (recorder != null) recorder.stop();



    }

    private void updateTimer() {
        // Increments before formatting, so the display shows whole seconds elapsed: 5 gives
        // "00:00:05" and 42 gives "00:00:42".
        elapsedSeconds++;

        // 格式化显示
        String text = "00:00:" + elapsedSeconds;
        if(elapsedSeconds<10){
            text = "00:00:0" + elapsedSeconds;
        }else if(elapsedSeconds>60){
            int minu = elapsedSeconds/60;
            int sec = elapsedSeconds%60;
            text = "0" + minu + "0:0" + sec;
        }
        timeText.setText(text);

        // 继续下一次刷新（一般 1 秒一次）
        handler.postDelayed(timerTask, timerIntervalMs);
    }

    private float scale = 3;
    private long recordStartTime = 0;
    private long recordStopTime = 0;
    private boolean isRecording = false;
    /**
     * Hard cap of 60 000 ms on one recording, enforced through stopRunnable.
     */
    private static final int maxDurationMs = 60 * 1000;
    /**
     * Whole seconds computed in finishRecording, capped at 60, and passed along when the clip is
     * sent.
     */
    private int durationSeconds = 0;
    /**
     * Starts at 60, but loadDuration overwrites it with the clip length in milliseconds. That
     * value becomes the progress maximum and sets the tick interval.
     */
    int maxDuration = 60;
    /**
     * Playback position as a percentage of maxDuration; reaching 100 ends playback.
     */
    private int playbackProgress = 0;


    private Runnable stopRunnable = new Runnable() {
        public void run() {
            finishRecording();
        }
    };

    /**
     * Stops the recorder only if a recording is still in progress, then deletes the file and
     * resets to idle. If a clip is playing, it asks the owner to stop it.
     */
    private void discardRecording() {
        if(recordStartTime > 0 && FormatUtils.nullToEmpty(audioFileName).length() > 0) {
            stopRecording();
            DateTimeUtils.releaseWakeLock();
        }

        if(audioFileName != null) {
            MediaFileUtils.deleteFile(AppState.audioPath + audioFileName);
            audioFileName = null;
        }

        recordStartTime = 0;
        setState(0);

        if(playingBack){
            callbackHandler.sendMessage(callbackHandler.obtainMessage(messageWhat, 2, 1));
        }
    }

    public boolean startPlayback(String original) {
        String path = original;
        // A remote URL is mapped to its locally cached copy under AppState.audioPath, named by
        // MediaFileUtils.buildFileName.
        if(original.indexOf("http") != -1) {
            path = AppState.audioPath + MediaFileUtils.buildFileName(original);
        }

        if(volumeController!=null) volumeController.setAudioFocus(true);

        // Started once per playback session and stopped again in stopPlayback.
        if(serviceIntent==null){
            serviceIntent = new Intent(context, SensorService.class);
            context.startService(serviceIntent);
        }

        int streamMaxVolume = audioManager.getStreamMaxVolume(ApiConfig.streamType);
        int streamCurrentVolume=audioManager.getStreamVolume( ApiConfig.streamType );
        // Warns when volume is below a quarter of maximum: with a maximum of 15, 15/4 = 3, so a
        // current volume of 2 shows the toast.
        if (streamMaxVolume/4>streamCurrentVolume){
            DateTimeUtils.showToastResource(context   ,
                    R.string.volume_low);
        }

        // A missing file resets the playback UI through stopPlayback and returns false.
        if (!MediaFileUtils.isValidPath(path)){
            DateTimeUtils.showToastResource(context,R.string.voicefile_notexits_or_delete);
            stopPlayback();
            return  false;
        }
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            // The one player from init is reused, so it must be reset before a new data source is
            // set.
            player.reset();
            player.setDataSource(path);
            // Preparation is asynchronous; playback starts in onPrepared once it completes.
            player.prepareAsync();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    AppLog.logDebug("mMediaPlayer", "error " + what + "," + extra);
                    stopPlayback();
                    // Returning false lets MediaPlayer go on to call the completion listener as
                    // well.
                    return false;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    AppLog.logDebug("mMediaPlayer", "Completion");
                    stopPlayback();
                }
            });
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception x) {
            x.printStackTrace();
            DateTimeUtils.showToastResource(context, R.string.voicefile_notexits_or_delete);
        }

        stopPlayback();
        return false;
    }

    public boolean sendRecording() {
        // Works only in the recorded state: start time zero and a file name present.
        if (!(recordStartTime == 0 && FormatUtils.nullToEmpty(audioFileName).length() > 0)) {
            return false;
        }
        String jsonFileName = AppState.audioPath + audioFileName;
        setState(0);
        if(audioFileName != null) {
            // The name is cleared before sending, so a later cancel or release does not delete the
            // file that was handed on.
            audioFileName = null;
        }
        // A listener takes priority; without one the clip goes straight to
        // ChatActivity.sendMessage with the full path and duration.
        if (listener != null){
            listener.onVoiceSend(jsonFileName, durationSeconds);
        }else {
            ChatActivity.sendMessage("", "", jsonFileName, durationSeconds, 2, 1, true, true, 0, "0", jsonFileName, AppState.userId);
        }
        return true;
    }

    /**
     * 听筒和扬声器模式改变时的回调，默认不做处理
     */
    public void onModeChanged(Context mContext, int mode){
    }

    /**
     * 设置是否启用扬声器模式
     * @param on - true---启用扬声器模式，false---停用扬声器模式
     */
    public void setSpeakerphone(boolean on) {
        // Picks the earpiece or speaker stream from volumeController and stores it in the global
        // ApiConfig.streamType. startPlayback reads that value for its volume check, and
        // onPlaybackFinished restores it.
        if (audioManager != null) {
            boolean mMode = audioManager.isSpeakerphoneOn();

            if (!on) {
                ApiConfig.streamType= volumeController.earpieceStreamType;
            } else {
                ApiConfig.streamType= volumeController.speakerStreamType;
            }

            ((Activity)context).setVolumeControlStream(ApiConfig.streamType);
            player.setAudioStreamType(ApiConfig.streamType);
            volumeController.setStreamType(ApiConfig.streamType,player == null ? false : player.isPlaying());

        }
    }

    public void setState(int state) {
        // Shows parentLayout for every state; state 0 hides it again below.
        if(parentLayout != null) parentLayout.setVisibility(View.VISIBLE);

        switch (state) {
            case 1:
                topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                decibelImage.setImageResource(R.drawable.yylz_orange_222x222);
                leftVisualizer.setVisibility(View.VISIBLE);
                rightVisualizer.setVisibility(View.VISIBLE);
                okButton.setText(R.string.chat_more_audio_over);
                break;
            case 2:
                topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                decibelImage.setImageResource(R.drawable.lzks_orange_204x204);
                leftVisualizer.setVisibility(View.GONE);
                rightVisualizer.setVisibility(View.GONE);
                okButton.setText(R.string.send_btn);
                break;
            case 3:
                topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                startText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                decibelImage.setImageResource(R.drawable.lztz_orange_204x204);
                leftVisualizer.setVisibility(View.GONE);
                rightVisualizer.setVisibility(View.GONE);
                okButton.setText(R.string.send_btn);
                break;
            case 0:
            default:
                topView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                startText.setVisibility(View.VISIBLE);
                decibelImage.setImageResource(R.drawable.yylz_orange_222x222);
                if (parentLayout!=null) parentLayout.setVisibility(View.GONE);
                break;
        }
        // The mode hook receives 0 on entering the recording state and 1 for every other state.
        onModeChanged(context, state == 1 ? 0 : 1 );
    }

    public void loadDuration() {
        final File file = new File(AppState.audioPath+audioFileName);
        // With no file, it returns before touching any state or sending anything.
        if(!file.exists()){

            return;
        }else{
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try{
                mmr.setDataSource(file.getAbsolutePath());

                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Metadata gives milliseconds: "4500" makes maxDuration 4500, so the ring's
                // maximum is 4500 and progress ticks come every 4500/50 = 90 ms.
                maxDuration= FormatUtils.parseInt(duration);//得到毫秒数
            }catch(Exception e){
                maxDuration= FormatUtils.parseInt("");
            }finally{
                if(mmr!=null){
                    try {
                        mmr.release();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }
        playbackProgress = 0;
        playingBack = true;
        // Enters the playing state and forces the speaker stream for the preview.
        setState(3);

        ((Activity)context).setVolumeControlStream(volumeController.speakerStreamType);

        player.setAudioStreamType(volumeController.speakerStreamType);
        volumeController.setStreamType(volumeController.speakerStreamType, false);

        progressBar.setProgressMax(maxDuration);
        progressBar.setProgress(0);

        // Asks the owner to play the absolute file path through message (1,2).
        callbackHandler.sendMessage(callbackHandler.obtainMessage(messageWhat, 1, 2, file.getAbsolutePath()));
    }

    /**
     * Returns to the recorded state and restores the stream chosen in ApiConfig.streamType.
     */
    public void onPlaybackFinished() {
        playbackProgress = 0;
        playingBack = false;
        setState(2);

        ((Activity)context).setVolumeControlStream(ApiConfig.streamType);
        player.setAudioStreamType(ApiConfig.streamType);
        volumeController.setStreamType(ApiConfig.streamType, false);
    }

    public void stopPlayback() {
        if(volumeController!=null) volumeController.setAudioFocus(false);

        if(serviceIntent!=null){
            context.stopService(serviceIntent);
            serviceIntent=null;
        }
        if (playingBack) {
            onPlaybackFinished();
        } else {
            // When no preview is playing, event 11 is reported to the listener instead.
            if (listener != null ) listener.onEvent(11 ,null);

        }

    }


    public void updatePlaybackProgress() {
        int total = maxDuration;
        if(player != null) {
            int current = player.getCurrentPosition();
            int max = total;
            progressBar.setProgressMax(max);
            progressBar.setProgress(current);
            // Percentage by integer division: 2250 ms of 4500 gives 50; an unknown total keeps it
            // at 0.
            if(current > 0 && total > 0) playbackProgress = (current * 100) / total;
            else playbackProgress = 0;


        }
        // Reaching 100 % asks the owner (2,1) to stop playback. Otherwise it ticks about 50 times
        // over the clip, or every 500 ms when the length is unknown.
        if(playbackProgress >= 100){
            playbackProgress = 0;
            callbackHandler.sendMessage(callbackHandler.obtainMessage(messageWhat, 2, 1));
        }else{
            handler.postDelayed(timerTask, total > 0 ? total / 50 : 500);
        }

    }


    public void finishRecording() {
        // isRecording is set only by startCheckTask. A tap before recording is confirmed falls to
        // the else-if, which stops everything and deletes the file.
        if (isRecording) {
            stopRecording();
            int duration;
            recordStopTime = System.currentTimeMillis();
            // Whole seconds by truncation: 1.8 s gives 1, which is too short, so the file is
            // deleted below.
            duration = (int) ((recordStopTime-recordStartTime)/1000);
            durationSeconds = duration;
            isRecording = false;
            timerRunning = false;
            if (cancelRequested) {
                cancelRequested = false;
            }else {
                if(duration<2){
                    if (vibrator!=null)  vibrator.cancel();
                    if(recording) {
                        recording = false;
                        DateTimeUtils.releaseWakeLock();
                    }
                    DateTimeUtils.showToastResourceShort(context, R.string.litter_time_recording);
                }else{
                    if (vibrator!=null)  vibrator.cancel();
                    if(recording) {
                        recording = false;
                        DateTimeUtils.releaseWakeLock();
                    }
                    // Anything at or above 60 s is reported as 60, matching maxDurationMs.
                    if(durationSeconds>=60){
                        durationSeconds = 60;
                    }
                    if (!cancelRequested) {
                        setState(2);
                        // Keeps the file and zeroes the start time, so the recorder now counts as
                        // recorded and sendRecording can succeed.
                        recordStartTime = 0;
                        return;
                    }else{
                        cancelRequested = false;
                    }
                }
            }
        } else if (recordStartTime > 0) {
            stopRecording();
            DateTimeUtils.releaseWakeLock();
        }

        if(audioFileName != null) {
            MediaFileUtils.deleteFile(AppState.audioPath + audioFileName);
            audioFileName = null;
        }

        setState(0);
        recordStartTime = 0;
    }

    /**
     * A tap on the image or ring starts recording from idle and toggles playback of a recorded
     * clip. During a recording, the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_decibel:
            case R.id.audio_pg:
                if(recordStartTime == 0 && FormatUtils.nullToEmpty(audioFileName).length() == 0) {
                    String state = Environment.getExternalStorageState();
                    if(android.os.Environment.MEDIA_MOUNTED.equals(state)) {

                        DateTimeUtils.acquireWakeLock();
                        // The start time also names the file, and setting it marks the recording
                        // as active before startRecording runs.
                        recordStartTime = System.currentTimeMillis();
                        audioFileName = recordStartTime + ".amr";
                        setState(1);
                        startRecording(audioFileName);
                    }else{
                        DateTimeUtils.showErrorToast(context,context.getString(R.string.insertSDcard_please));
                    }
                }else if(recordStartTime == 0 && FormatUtils.nullToEmpty(audioFileName).length() > 0) {
                    if(!playingBack) {
                        loadDuration();
                    }else{

                        if(player != null) player.stop();
                        callbackHandler.sendMessage(callbackHandler.obtainMessage(messageWhat, 2, 1));
                    }
                }
                break;
            case R.id.audio_cancel:
                discardRecording();
                break;

            case R.id.audio_ok:
                // During a recording OK finishes it; otherwise it stops any preview and tries to
                // send, which does nothing unless a clip is waiting.
                if(recordStartTime > 0 && FormatUtils.nullToEmpty(audioFileName).length() > 0) {
                    finishRecording();
                }else{
                    if(playingBack) callbackHandler.sendMessage(callbackHandler.obtainMessage(messageWhat, 2, 1));
                    sendRecording();
                }
                break;
        }
    }

    public void stopPlayer() {
        if(player != null && player.isPlaying()){
            player.stop();
        }
    }

    public void cancel() {
        // Refuses while a recording is active. Otherwise it stops everything, deletes any unsent
        // clip and hides the panel.
        if(hasPendingRecording()) {
            DateTimeUtils.showToastResource(context, R.string.stop_recording_first);
            return;
        }

        if (player!=null) player.stop();
        stopRecording();
        DateTimeUtils.releaseWakeLock();

        if(audioFileName != null) {
            MediaFileUtils.deleteFile(AppState.audioPath + audioFileName);
            audioFileName = null;
        }

        recordStartTime = 0;
        if (outerView!=null) outerView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        if (panel!=null) panel.setVisibility(View.GONE);
        if (parentLayout!= null) parentLayout.setVisibility(View.GONE);
        visible=false;
        setState(0);
    }

    public void release() {
        // Stores the chosen stream type for this user before tearing down.
        ChatDao.setUserSpeakerphone(AppState.userId, ApiConfig.streamType);
        // Discards an active recording first; that clears recordStartTime, so the cancel call
        // below does not refuse with a toast.
        if (hasPendingRecording()) {
            if (vibrator != null) vibrator.cancel();
            discardRecording();
        }
        cancel();
        if (audioManager!=null) audioManager.setMode(savedAudioMode);
        // The player is released and nulled, so this object cannot play again afterward.
        if (player != null) {
            player.release();
            player = null;
        }

    }

    public void init() {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Saves the audio mode before any change so that release can restore it.
        savedAudioMode = audioManager.getMode();

        volumeController=new VolumeController(audioManager);
        // One player is made here and reused for every playback through reset.
        player = new MediaPlayer();
        ((Activity)context).setVolumeControlStream(ApiConfig.streamType);
        player.setAudioStreamType(ApiConfig.streamType);
        volumeController.setStreamType(ApiConfig.streamType,false);

        decibelImage.setOnClickListener(this::onClick);
        progressBar.setOnClickListener(this::onClick);
        cancelButton.setOnClickListener(this::onClick);
        okButton.setOnClickListener(this::onClick);
    }

    public boolean hasPendingRecording() {
        // True only during a recording: a start time above zero and a file name present.
        return recordStartTime > 0 && FormatUtils.nullToEmpty(audioFileName).length() > 0;
    }

    public void show() {
        // Only makes the views visible; recording starts on the first tap, not here.
        visible = true;
        this.rootView.setVisibility(View.VISIBLE);
        if (panel!=null) panel.setVisibility(View.VISIBLE);
        if (outerView!=null) outerView.setVisibility(View.VISIBLE);

    }



}
