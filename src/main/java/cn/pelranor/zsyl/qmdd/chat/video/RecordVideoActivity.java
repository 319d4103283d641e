/*
 * Records a short video from the device camera with MediaRecorder, plays it back in the same
 * SurfaceView, and returns the file path to the caller as an activity result. The screen moves
 * through three UI states set by setUiState: preview (0), recording (1) and finished (2). onResume
 * checks the camera and audio permissions, builds the views once through initViews, then calls
 * restorePreview, which either opens the camera preview or shows a JPEG stored beside a finished
 * clip. Starting a recording unlocks the shared camera field and hands it to the recorder, and a
 * Timer posts one message per second to progressHandler, which fills the ring and stops at
 * maxDuration. releaseRecorder releases the camera as well as the recorder, so any later preview
 * has to reopen it through openCameraPreview.
 */
package cn.pelranor.zsyl.qmdd.chat.video;

import app.image.ImageCache;
import app.imageload.ImageLoader;
import app.media.VideoUtils;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.ui2.AppStatus;
import app.ui2.PermissionUtil;
import app.ui2.VideoThumbnailUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns the camera, the recorder and the player at the same time and switches between
 * them; it is also the SurfaceHolder callback, so the preview follows the surface's lifetime.
 */
@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class RecordVideoActivity extends MyBaseActivity implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {
    // Log tag for this class, used by the Log calls and AppState.logEvent.
    private String tag = RecordVideoActivity.class.getSimpleName();
    Context context;
    private MediaRecorder recorder;// 录制视频的类
    private SurfaceHolder surfaceHolder;// 显示视频的控件
    Button sendButton; // 发送
    Button resetButton; // 重置
    ImageView flashButton; // 闪光灯
    ImageView transButton; // 转换摄像头
    private View recordStartView, recordStopView; // 开始录制按钮 ，停止录制按钮
    private TextView timeText; // 录制时长
    private SurfaceView surfaceView;// 显示视频的控件

    CirclePgBar progressBar; // 录制时长进度条
    Timer timer;
    // 5 × 1024 × 1024 = 5,242,880; startRecording uses it as an upper bound on the video encoder
    // bit rate taken from the 720p profile.
    private final int maxFileSize = 5 * 1024 * 1024;
    /** 记录是否正在录像，fasle为未录像 */
    boolean recording = false;
    // One of "off", "on" or "auto"; configureCamera applies it only when the camera's supported
    // flash modes contain the same string.
    String flashMode = "off";
    int cameraCount = 0;
    private int cameraFacing = 0;// 0 后置摄像头，1 前置摄像头
    VideoZoomTouchView zoomTouchView;
    ImageView focusView;
    // Set in initViews to one and a half times spacing; focusAtPoint subtracts it from the tap
    // point so the focus icon sits around the tap rather than below and to the right of it.
    int focusOffset; // 焦点偏移量
    SurfaceHolder previewHolder;
    ImageView imagePreview;
    MediaPlayer mediaPlayer = null;

    // True once a clip has been stopped and its playback started; it gates the play and surface
    // taps and keeps the stop path from running twice. setUiState(0) and releasePlayer clear it.
    boolean recordFinished = false;

    // Bit rate last passed to the encoder, taken from the 720p camcorder profile and capped at
    // maxFileSize.
    int bitRate;
    // Temporary .mp4 created for each recording under AppState.videoPath; discardRecording deletes
    // it and the send button hands its path to SendVideoTask.
    private File outputFile = null;
    // Set when a recording stops; restorePreview, surfaceCreated and surfaceDestroyed read it to
    // keep a finished clip on screen instead of reopening the camera. Reset and a failed
    // openCameraPreview clear it.
    boolean hasRecorded = false;
    // In seconds; onCreate replaces it with the "maxlen" extra when present, and it is both the
    // ring's maximum and the countdown start.
    int maxDuration = 30; // 最大时长
    // Raw list passed to ImageCache.getResourceBitmap and later to ImageLoader.clearCache in
    // onDestroy.
    ArrayList mediaList = new ArrayList<>();
    int playIconRes = R.drawable.lzks_orange_204x204, pauseIconRes = R.drawable.lztz_orange_204x204;
    ImageView playButton; // 播放按钮
    // configureCamera fills these with the chosen recording size and startRecording passes them to
    // setVideoSize; onPrepared later overwrites them with the played clip's own dimensions.
    int videoWidth, videoHeight;

    // Starts at -1 so the first setUiState(0) from initViews is not skipped by the same-state
    // check.
    private int uiState = -1; // 0为预览，1为录制中，2为录制完成
    // Measured once in initViews; the start button refuses to record when it is 10 MiB or less.
    long freeSpace; // 可用存储空间
    File recordDir;

    int lucidColor, blackColor; // 全透明 和全黑色

    Camera camera; // 摄像头
    // Playback position in milliseconds saved on pause and used to seek on resume; state 0 resets
    // it to zero.
    int playPosition = 0;

    // Created during activity construction, so it runs on the main thread and may touch views.
    // arg1 is seconds remaining: with maxDuration 30 the first tick carries 30 and shows 0
    // elapsed, and the tick 30 seconds later carries 0 and shows 30.
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // A negative count is not drawn, so the ring never goes past maxDuration.
                if (msg.arg1 >= 0) {
                    progressBar.setProgress(maxDuration - msg.arg1);
                    timeText.setText(getString(R.string.has_record_time, (maxDuration - msg.arg1)));
                }
                // 定时结束
                if (msg.arg1 == 0) {
                    timer.cancel();
                    stopRecording();
                    if (!recordFinished) {
                        setUiState(2);
                        playRecordedVideo();
                        recordFinished = true; // 已录制完成
                    }
                }
            }
        };
    };

    // Runs once, from onResume or the permission result while transButton is still null, because
    // it needs the camera and audio permissions to be settled first.
    private void initViews() {
        ImageCache.cancelRequest(AppState.videoPath);
        transButton = (ImageView) findViewById(R.id.trans_record);// 转换摄像头
        flashButton = (ImageView) findViewById(R.id.flashlight); // 闪光灯
        sendButton = (Button) findViewById(R.id.send); // 发送按钮

        // 显示默认文字
        String strSend = getIntent().getStringExtra("send_str");
        if (FormatUtils.nullToEmpty(strSend).length() > 0)
            sendButton.setText(strSend);

        resetButton = (Button) findViewById(R.id.reset_record); // 重置按钮

        recordStartView = findViewById(R.id.recorde_start); // 开始录制按钮
        recordStopView = findViewById(R.id.recorde_stop); // 录制中 和结束录制按钮
        timeText = (TextView) findViewById(R.id.recorder_video_time); // 录制时长
        playButton = (ImageView) findViewById(R.id.video_play); // 播放按钮

        // 录制时长进度条
        progressBar = (CirclePgBar) findViewById(R.id.recorde_pg);
        // The ring counts in whole seconds, matching the one-second timer ticks.
        progressBar.setProgressMax(maxDuration);
        progressBar.setProgress(0);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview); // 显示摄像头

        zoomTouchView = (VideoZoomTouchView) findViewById(R.id.video_touch); // 手势区域
        focusView = (ImageView) findViewById(R.id.video_focus); // 聚焦图标
        imagePreview = (ImageView) findViewById(R.id.img_show); // 效果图
        freeSpace = MediaFileUtils.getAvailableSpace(AppState.basePath);

        // The activity becomes the surface callback, so surfaceCreated is what actually opens the
        // camera preview once the surface exists.
        previewHolder = surfaceView.getHolder(); // 获得句柄
        previewHolder.addCallback(this); // 添加回调
        // Push buffers are needed for camera preview on old Android versions and are ignored on
        // newer ones.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置Surface不需要自己维护缓冲区
        lucidColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        // Half-size offset for the focus icon, based on spacing from the base activity.
        focusOffset = spacing * 15 / 10;

        // Taps focus and pinches zoom; both are ignored while no camera is open, for example after
        // releaseRecorder during playback.
        zoomTouchView.setonVideoTouchListener(new VideoZoomTouchView.OnVideoTouchListener() {

            @Override
            public void onTap(float x, float y) {
                if (camera != null) {
                    focusAtPoint(camera, x, y);
                }
            }

            @Override
            public void onZoom(float change) {
                if (camera != null) {
                    zoomCamera(camera, change);
                }
            }
        });
        // Starts in preview; uiState is -1 here, so all preview controls are laid out.
        setUiState(0);
    }

    /** 开始录制计时 */
    private void startProgressTimer() {
        try {
            timer.schedule(new TimerTask() {
                // Per-task counter, so each recording starts its countdown from the current
                // maxDuration.
                int duration = maxDuration; // 记录时长，maxtime秒后停止

                public void run() {
                    if (recording) {
                        Message localMessage = progressHandler.obtainMessage();
                        localMessage.what = 0;
                        // Post-decrement: the message carries the value before it drops, so the
                        // first tick sends maxDuration and the last sends 0.
                        localMessage.arg1 = duration--;
                        progressHandler.sendMessage(localMessage);
                    }
                }
            }, 0L, 1000L);
        } catch (Exception localException) {

        }
    }

    /** 根据触摸区域，计算聚焦区域 */
    private Rect focusRect(float x, float y, float multiplier, Camera.Size previewSize) {
        int focusSize = Float.valueOf(300.0F * multiplier).intValue();
        int focusX = (int) (x / previewSize.width * 2000.0F - 1000.0F);
        int focusY = (int) (y / previewSize.height * 2000.0F - 1000.0F);

        int left = clamp((focusX - focusSize / 2), -1000, 1000);
        int top = clamp((focusY - focusSize / 2), -1000, 1000);

        RectF rectF = new RectF(left, top, left + focusSize, top + focusSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /** 切换前后摄像头 */
    private void switchCamera() {
        if (camera == null || recording)
            return;
        cameraCount = Camera.getNumberOfCameras();// 得到摄像头的个数
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);// 得到每一个摄像头的信息
            if (cameraFacing == 0) {
                // 现在是后置，变更为前置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 代表摄像头的方位，CAMERA_FACING_FRONT前置
                    // CAMERA_FACING_BACK后置
                    try {
                        // stopPreview can throw when the preview is not running; the camera is
                        // released either way.
                        camera.stopPreview();// 停掉原来摄像头的预览
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    camera.release();// 释放资源
                    camera = null;// 取消原来摄像头
                    camera = Camera.open(i);// 打开当前选中的摄像头
                    try {
                        camera = configureCamera(camera, false);
                        camera.setPreviewDisplay(surfaceHolder);// 将预览容器再次绑定，这里需要Surface的参数，直接取surfaceHolder的即可
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // cameraFacing changes even if configuring or starting the preview threw, so
                    // later opens by index follow the new side.
                    cameraFacing = 1;
                    break;
                }
            } else {
                // 现在是前置， 变更为后置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 代表摄像头的方位，CAMERA_FACING_FRONT前置
                    // CAMERA_FACING_BACK后置
                    try {
                        camera.stopPreview();// 停掉原来摄像头的预览
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    camera.release();// 释放资源
                    camera = null;// 取消原来摄像头
                    camera = Camera.open(i);// 打开当前选中的摄像头
                    try {
                        camera = configureCamera(camera, true);
                        camera.setPreviewDisplay(surfaceHolder);// 将预览容器再次绑定，这里需要Surface的参数，直接取surfaceHolder的即可
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cameraFacing = 0;
                    break;
                }
            }
        }
        // 前置时不允许开闪光灯
        flashButton.setVisibility(cameraFacing == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 轮换控制闪光灯开关，分别是：off，on，auto
     */
    private void toggleFlash() {
        if (camera == null || recording)
            return;
        if (flashMode.equals("off")) {
            // 替换成开灯状态的背景图片
            flashMode = "on";
            flashButton.setImageResource(R.drawable.sgdk_white_90x90);
        } else if (flashMode.equals("on")) {
            // 替换成自动开关状态的背景图片
            flashMode = "auto";
            flashButton.setImageResource(R.drawable.sgzd_white_90x90);
        } else if (flashMode.equals("auto")) {
            // 替换成关灯状态的背景图片
            flashMode = "off";
            flashButton.setImageResource(R.drawable.sggb_white_90x90);
        }
        flashButton.setContentDescription("Flash " + flashMode);
        // Reapplies every camera parameter, including the size choice, so videoWidth and
        // videoHeight are recomputed here too.
        camera = configureCamera(camera, true);
    }

    /**
     * 点击中止录制按钮
     */
    private void stopRecording() {
        if (recording) {
            timer.cancel();
            dialog = DialogUtil.showWaitDialog(this);
            setUiState(2);
            // Stops the recorder and also releases the camera, so the finished screen has no live
            // camera until reset reopens it.
            releaseRecorder();
            hasRecorded = true;
            imagePreview.setVisibility(View.VISIBLE);
            recording = false;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * 选择最合适的尺寸
     */
    private Camera.Size chooseOptimalSize(final List<Camera.Size> sizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        if (sizes == null)
            return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        // Fallback pass; the result is null only when the list is null or empty.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    // Called on every resume, so it fetches the holder again and re-registers the callback.
    private void restorePreview() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        previewHolder = surfaceView.getHolder();
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // A finished clip is shown as a still image taken from the same path with .jpg in place of
        // the extension, e.g. recording123.mp4 becomes recording123.jpg; if decoding fails the
        // image view is cleared.
        if (hasRecorded && !recording) {
            imagePreview.setVisibility(View.VISIBLE);
            setUiState(2);
            if (outputFile != null) {
                String path = outputFile.getAbsolutePath();
                int pos = path.lastIndexOf(".");
                path = path.substring(0, pos);
                Bitmap bmp = BitmapFactory.decodeFile(path + ".jpg");
                imagePreview.setImageBitmap(bmp);

            }
        } else {
            // Otherwise the camera is reopened and the screen goes back to preview.
            openCameraPreview();
            setUiState(0);
        }
    }

    // MediaRecorder calls must follow its state order: setCamera after unlock, sources before the
    // output format, encoders, bit rate and size after it, output file before prepare, and prepare
    // before start. Out-of-order calls throw IllegalStateException and end in discardRecording.
    private void startRecording() {
        try {
            // Set first so the timer task posts ticks and so switchCamera and toggleFlash refuse
            // while the camera is being handed over.
            recording = true;
            if (recorder == null)
                recorder = new MediaRecorder(); // 创建mediarecorder对象

            // The camera may have been released by onPause or releaseRecorder, so it is reopened
            // by facing index; the rear clip is rotated 90 degrees and the front clip 270.
            if (cameraFacing == 0) {
                if (camera == null) {
                    camera = Camera.open(0);
                    camera = configureCamera(camera, true);
                }
                recorder.setOrientationHint(90); // 录像旋转
            } else {
                if (camera == null) {
                    camera = Camera.open(1);
                    camera = configureCamera(camera, true);
                }
                recorder.setOrientationHint(270);
            }
            // The preview is stopped and the camera unlocked so MediaRecorder can take it over; it
            // locks it again when released.
            camera.stopPreview();
            camera.unlock();// 解锁相机 set preview后不能调用unlock
            recorder.setCamera(camera);

            // 设置MediaRecorder的视频源为摄像头
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());

            // 这两项需要放在setOutputFormat之前
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频源为麦克风
            // 设置MediaRecorder录制的视频输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            // 设置音频编码方式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 设置视频编码方式
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            // Example: a 720p profile rate of 12,000,000 bps is cut to 5,242,880, while a lower
            // rate is kept as is.
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            bitRate = profile.videoBitRate;
            if (bitRate > maxFileSize)
                bitRate = maxFileSize;
            recorder.setVideoEncodingBitRate(bitRate);
            AppState.logEvent(tag, videoWidth + " mVideoWidth, mVideoHeight " + videoHeight);
            // Only the size chosen by configureCamera is set; when none was found the encoder
            // keeps its default.
            if (videoWidth > 0 && videoHeight > 0) {
                try {
                    recorder.setVideoSize(videoWidth, videoHeight);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            // 设置输出文件的路径
            recordDir = new File(AppState.videoPath);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            try {
                // createTempFile adds a unique number, so every recording gets a new
                // recording<n>.mp4 in the video directory.
                outputFile = File.createTempFile("recording", ".mp4", recordDir);
            } catch (IOException e) {
            }
            recorder.setOutputFile(outputFile.getAbsolutePath());
            // A fresh Timer is needed for each recording because a cancelled Timer rejects new
            // tasks.
            timer = new Timer();
            recorder.prepare(); // 预期准备
            recorder.start(); // 开始刻录
            startProgressTimer(); // 计时
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            discardRecording();
            DateTimeUtils.showToastResourceShort(context, R.string.record_video_fail);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            discardRecording();
            DateTimeUtils.showToastResourceShort(context, R.string.record_video_fail);
        } catch (SecurityException e) {
            e.printStackTrace();
            discardRecording();
            DateTimeUtils.showToastResourceShort(context, R.string.record_video_fail);
        } catch (RuntimeException e) {
            e.printStackTrace();
            discardRecording();
            DateTimeUtils.showToastResourceShort(context, R.string.record_video_fail);
        } catch (IOException e) {
            e.printStackTrace();
            discardRecording();
            DateTimeUtils.showToastResourceShort(context, R.string.record_video_fail);
        } catch (Exception e) {
            e.printStackTrace();
            discardRecording();
            DateTimeUtils.showToastResourceShort(context, R.string.record_video_fail);
        }
    }

    /**
     * 打开摄像头，恢复预览
     *
     * @return 预览是否已开启
     */
    private boolean openCameraPreview() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (camera == null) {
                if (cameraFacing == 0)
                    camera = Camera.open(0);
                else
                    camera = Camera.open(1);
            }
            if (previewHolder == null)
                previewHolder = surfaceView.getHolder();

            try {
                if (camera != null) {
                    camera = configureCamera(camera, true);
                    camera.setPreviewDisplay(previewHolder);
                    camera.startPreview();
                    return true;
                }
            } catch (IOException e) {
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hasRecorded = false;
        return false;
    }

    // Creates a new MediaPlayer on the recorded file, shown in surfaceHolder. Preparation is
    // asynchronous, so playback begins in onPrepared; the completion listener seeks to 0 so the
    // next play starts from the beginning.
    private void playRecordedVideo() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(outputFile.getAbsolutePath());
            // 让其显示
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync(); // 异步准备
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mediaPlayer == null)
            return; // 播放失败

        // 播放完后回到开头
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
                if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                    try {
                        mediaPlayer.seekTo(0);
                    } catch (IllegalStateException e) {
                        Log.e(tag, "playVideo completion", e);
                    }
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mediaPlayer == null)
                    return;

                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                // A zero width or height, or a non-positive duration, means the file has no
                // playable video track, so nothing starts.
                if (videoWidth != 0 && videoHeight != 0) {
                    if (mediaPlayer.getDuration() <= 0)
                        return;
                    // Fixes the surface to the clip's own size so the frames are not stretched to
                    // the preview size.
                    surfaceHolder.setFixedSize(videoWidth, videoHeight);
                    try {
                        mediaPlayer.start();// 注意位置
                        // Resumes from playPosition only when it lies inside the clip; a fresh
                        // clip has playPosition 0.
                        if (mediaPlayer.getDuration() > playPosition)
                            mediaPlayer.seekTo(playPosition); // 从暂停位置继续播放
                        playButton.setVisibility(View.GONE);
                        playButton.setImageBitmap(ImageCache.getResourceBitmap(mediaList, pauseIconRes));
                    } catch (IllegalStateException e) {
                        Log.e(tag, "playVideo prepared", e);
                    }
                }
            }
        });
        // Routes playback sound through the music stream so the media volume keys control it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * 关闭摄像头并删除录制文件，恢复预览状态
     */
    private void discardRecording() {
        // 录制结束
        releaseRecorder();
        if (outputFile != null)
            new File(outputFile.getAbsolutePath()).delete();
        openCameraPreview(); // reOpen
        recording = false;
        setUiState(0);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 设置Activity的ui状态
     *
     * @param nextState 0为预览，1为录制中，2为录制完成
     */
    private void setUiState(int nextState) {
        if (uiState == nextState)
            return;
        uiState = nextState;
        switch (nextState) {
            case 0:
                recordFinished = false;
                playPosition = 0;
                if (timer != null)
                    timer.cancel();
                if (surfaceView == null)
                    surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
                surfaceView.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);
                transButton.setVisibility(View.VISIBLE);

                recordStartView.setVisibility(View.VISIBLE);
                recordStopView.setVisibility(View.GONE);
                zoomTouchView.setVisibility(View.VISIBLE);

                sendButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                imagePreview.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);

                // Pairs with acquireWakeLock, which the start button calls just before
                // startRecording.
                releaseWakeLock();
                break;
            case 1:
                surfaceView.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.GONE);
                transButton.setVisibility(View.GONE);

                timeText.setText(getString(R.string.has_record_time, 0));
                progressBar.setProgress(0);
                recordStartView.setVisibility(View.GONE);
                recordStopView.setVisibility(View.VISIBLE);
                zoomTouchView.setVisibility(View.VISIBLE);

                sendButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                imagePreview.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
            case 2:
                flashButton.setVisibility(View.GONE);
                transButton.setVisibility(View.GONE);
                recordStartView.setVisibility(View.GONE);
                recordStopView.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                imagePreview.setVisibility(View.VISIBLE);
                // The gesture layer is hidden in the finished state, so tap-to-focus and zoom are
                // off during playback.
                zoomTouchView.setVisibility(View.GONE);

                releaseWakeLock();
                break;
        }
    }

    /**
     * 释放 mediarecorder
     */
    private void releaseRecorder() {
        try {
            if (recorder != null) {
                // The listener and preview are detached before stopping so no callback or surface
                // use follows the stop.
                recorder.setOnErrorListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
                recorder.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                Log.e(tag, "sleep for second stop error!!");
            }
            try {
                recorder.stop();
            } catch (IllegalStateException ex) {
                Log.e(tag, "stop fail2", ex);
            } catch (Exception ex) {
                Log.e(tag, "stop fail3", ex);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e2) {
                Log.e("TAG", "sleep for reset error Error", e2);
            }
            recorder.reset();
            recorder.release();
        } finally {
            recording = false;
            recorder = null;
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * 释放 MediaPlayer
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {

            }
            mediaPlayer.release();
            mediaPlayer = null;
            recordFinished = false;
        }
        playButton.setVisibility(View.GONE);
    }

    // Click handler that dispatches on the clicked view's id; each case checks its own state
    // before acting.
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: // 返回按钮
                finish();
                break;
            case R.id.surfaceview: // 视频区域
                // Tapping the video toggles the play button only after a clip is finished.
                if (recordFinished) {
                    if (playButton.getVisibility() == View.VISIBLE)
                        playButton.setVisibility(View.GONE);
                    else
                        playButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.video_play: // 播放按钮
                // Pausing stores the position and shows the play icon; resuming starts the player
                // and seeks back to that position.
                if (recordFinished && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPosition = mediaPlayer.getCurrentPosition();
                        playButton.setImageResource(playIconRes);
                        playButton.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayer.start();
                        if (mediaPlayer.getDuration() > playPosition)
                            mediaPlayer.seekTo(playPosition); // 从暂停位置继续播放
                        playButton.setImageResource(pauseIconRes);
                        playButton.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.trans_record: // 转换摄像头
                switchCamera();
                break;
            case R.id.flashlight:
                toggleFlash();
                break;
            case R.id.recorde_start: // 开始录制
                // 10485760 bytes is 10 MiB. The start is also refused while a recorder still
                // exists, and state 1 is set before startRecording so a failure can return to
                // state 0 through discardRecording.
                if (freeSpace > 10485760L) { // 至少需要 10MB 可用空间
                    recordFinished = false;
                    if (recording || recorder != null)
                        return;
                    setUiState(1);
                    acquireWakeLock();
                    startRecording();
                } else
                    DateTimeUtils.showToastResource(this, R.string.sdcard_storagespace_not_enough_cannot_record);
                break;
            case R.id.recorde_pg:
            // Both the ring and the state view stop the recording. If the countdown already
            // finished, recordFinished is true and playback is not started a second time.
            case R.id.recorde_state:// 停止录制
                stopRecording();
                if (!recordFinished) {
                    setUiState(2);
                    playRecordedVideo();
                    recordFinished = true; // 已录制完成
                }
                break;
            case R.id.send: // 发送视频
                // The clip is sent only when its path is valid and it has a positive duration.
                // mkdirs returns false for an existing directory, so isDirectory covers that case.
                String dstPath = outputFile.getAbsolutePath();
                if (MediaFileUtils.isValidPath(dstPath) && VideoUtils.getDurationMillis(dstPath) > 0) {
                    File appPath = new File(AppState.videoPath);
                    if (appPath.mkdirs() || appPath.isDirectory()) {
                        new SendVideoTask(this).execute(dstPath, appPath.getPath());
                    }
                } else {
                    DateTimeUtils.showToastResource(this, R.string.video_record_fail);
                }
                break;
            case R.id.reset_record: // 重置
                // Reset stops playback, returns the controls to preview, clears hasRecorded and
                // reopens the camera that releaseRecorder closed.
                releasePlayer();
                setUiState(0);
                hasRecorded = false;
                openCameraPreview();
                break;
        }
    }

    /**
     * 对摄像头的各种配置
     */
    public Camera configureCamera(Camera camera, boolean isFocus) {
        if (camera == null)
            return camera;
        try {
            camera.setDisplayOrientation(90);// 窗口;
        } catch (RuntimeException e0) {

        }
        try {
            Camera.Parameters p = camera.getParameters();
            // If setParameters below rejects any value, the whole set is dropped and the camera
            // keeps its previous parameters.
            List<String> flashModes = p.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode))
                p.setFlashMode(flashMode); // 闪光灯开关
            /************** 设置 RecordVideo Size 开始 ****************/
            Camera.Size videoSize = null;
            Camera.Size previewSize = null;
            int w = AppState.screenWidth;
            int h = AppState.screenHeight;
            // Cleared so the fallback below can tell that no video size was chosen.
            videoWidth = 0;
            videoHeight = 0;
            List<Camera.Size> videoSizes = p.getSupportedVideoSizes();
            List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
            // 选择合适的分辨率
            if (videoSizes != null && videoSizes.size() > 0) {
                // Width and height are passed as max and min because camera sizes are listed in
                // landscape even when the screen is portrait.
                videoSize = chooseOptimalSize(videoSizes, Math.max(w, h), Math.min(w, h));
                if (videoSize != null) {
                    videoWidth = videoSize.width;
                    videoHeight = videoSize.height;
                }
            }
            if (previewSizes != null && previewSizes.size() > 0) {
                previewSize = chooseOptimalSize(previewSizes, Math.max(w, h), Math.min(w, h));
                if (previewSize != null)
                    p.setPreviewSize(previewSize.width, previewSize.height);
            }
            if (videoWidth <= 0 || videoHeight <= 0) {
                // Used only when no video size was chosen, so a recording size is still set when
                // the camera reports no separate video sizes.
                previewSize = p.getPreferredPreviewSizeForVideo();
                if (previewSize != null) {
                    videoWidth = previewSize.width;
                    videoHeight = previewSize.height;
                }
            }
            /************** 设置 RecordVideo Size 结束 ****************/
            // 视频聚焦模式
            List<String> focusModes = p.getSupportedFocusModes();
            for (String mode : focusModes) {
                if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    // 设置视频录制聚焦模式连续聚焦
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    break;
                }
            }
            camera.setParameters(p);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return camera;
    }

    // True from the start of a tap-focus request until its callback or failure; further taps are
    // dropped in between.
    private boolean focusing = false;

    /**
     * 聚焦到某点
     */
    public void focusAtPoint(final Camera camera, float x, float y) {
        if (!focusing && camera != null) {
            final String focusMode = camera.getParameters().getFocusMode();
            Camera.Parameters params = camera.getParameters();
            if (params != null && params.getMaxNumFocusAreas() > 0 && params.getMaxNumMeteringAreas() > 0) {
                focusing = true;
                Camera.Size previewSize = params.getPreviewSize();
                Rect focusRect = focusRect(x, y, 1.0F, previewSize);
                Rect meteringRect = focusRect(x, y, 1.5F, previewSize);
                try {
                    // Any running focus is cancelled first so the new areas apply to a fresh focus
                    // pass.
                    camera.cancelAutoFocus(); // 先要取消掉进程中所有的聚焦功能
                } catch (RuntimeException e0) {
                    Log.e(tag, "handlerFocus", e0);
                }
                if (params.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    params.setFocusAreas(focusAreas);
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                    meteringAreas.add(new Camera.Area(meteringRect, 1000));
                    params.setMeteringAreas(meteringAreas);
                }
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                try {
                    camera.setParameters(params);
                    // The icon is placed through its top and left padding, moved back by
                    // focusOffset so it covers the tap point.
                    focusView.setPadding((int) x - focusOffset, (int) y - focusOffset, 0, 0);
                    focusView.setVisibility(View.VISIBLE);
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean b, Camera camera) {
                            focusing = false;
                            Camera.Parameters params = camera.getParameters();
                            if (!camera.getParameters().getFocusMode().equals(focusMode)) {
                                params.setFocusMode(focusMode);
                                camera.setParameters(params);
                            }
                            focusView.setVisibility(View.GONE);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e(tag, "handlerFocus", e);
                    focusing = false;
                    focusView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 变焦
     *
     * @param camera
     * @param zoomChange 手势移动的距离
     */
    public void zoomCamera(Camera camera, float zoomChange) {
        if (camera == null)
            return;
        try {
            Camera.Parameters params = camera.getParameters();
            if (params != null && params.isZoomSupported()) {
                int maxZoom = params.getMaxZoom();
                int zoom = params.getZoom();
                int step = (int) (zoomChange * (float) maxZoom / AppState.screenWidth);
                if (step > 0) {
                    if (zoom >= maxZoom)
                        return;
                    zoom += step;
                    if (zoom > maxZoom)
                        zoom = maxZoom;
                } else {
                    if (zoom <= 0)
                        return;
                    zoom += step;
                    if (zoom <= 0)
                        zoom = 0;

                }
                params.setZoom(zoom);
                camera.setParameters(params);
            }
        } catch (RuntimeException e1) {
            Log.e(tag, "zoom", e1);
        }
    }

    // Only the window and layout are set here; views are bound later in onResume, after the
    // permission check.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
        setContentView(R.layout.activity_record2);
        context = this;

        // The "maxlen" extra, when present, sets the limit in seconds for this screen.
        maxDuration = getIntent().getIntExtra("maxlen", maxDuration);
    }

    // Releases recorder, camera and player, stops the timer and clears any cached bitmaps.
    // Removing pending handler messages keeps a late tick from touching views after destruction.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRecorder();
        releasePlayer();
        if (surfaceView != null)
            surfaceView = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaList.size() > 0)
            ImageLoader.getInstance(this).clearCache(mediaList);
        progressHandler.removeCallbacksAndMessages(null);

        surfaceHolder = null;
    }

    // Resets the recorder that reported the error and ignores any failure doing so.
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mr != null) {
            try {
                mr.reset();
            } catch (Exception e) {

            }
        }
    }

    // Back always finishes the activity, and nothing is sent to the caller.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }

    // The camera is released first; stopRecording then releases the recorder, and releaseRecorder
    // skips the camera because it is already null.
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        stopRecording();
    }

    // Set on the first failed permission check; if the next resume still lacks the permissions,
    // the activity finishes instead of asking again.
    boolean permissionDenied = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes 100 and 102 are handled, and only the first grant result is checked.
        if ((requestCode == 102 || requestCode == 100)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (transButton == null)
                    initViews();
                restorePreview();
            }
        }
        permissionDenied = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While AppStatus.permissionDialog is set, resume does nothing, not even the permission check.
        if (AppStatus.permissionDialog != null)
            return;
        // 权限处理
        if (!PermissionUtil.requestPermissionsAndShow(this, PermissionUtil.getCameraAudioPermissions(), getString(R.string.set_permission_camera_audio), false)) {
            // The first refusal just marks the flag and waits; a second refusal closes the screen.
            if (permissionDenied) {
                finish();
            }
            permissionDenied = true;
            return;
        }
        if (transButton == null)
            initViews();
        restorePreview();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        stopRecording();
    }

    // Keeps the latest holder, which recording, playback and camera switching all draw on.
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    // Opens the preview unless a finished clip is on screen; if the camera cannot be opened the
    // user is told and the activity closes.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (!hasRecorded || recording)
            try {
                boolean opened = openCameraPreview();
                if (!opened) {
                    DateTimeUtils.showErrorToast(getApplicationContext(), "Camera not available!");
                    finish();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    // With a finished clip the recorder and camera are already released, so only a live preview or
    // recording is torn down here.
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!hasRecorded || recording) {
            releaseRecorder();
            releasePlayer();
            if (surfaceView != null)
                surfaceView = null;
            surfaceHolder = null;
            sendButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
        }
    }

    // The background step returns the first argument, the clip path, unchanged. onPostExecute
    // saves a thumbnail, returns the path with message type 19 under "sendStr" as RESULT_OK and
    // finishes the activity.
    class SendVideoTask extends AsyncTask<String, Object, String> {

        Context context;

        public SendVideoTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // The wait dialog replaces any earlier one and stays up until onPostExecute dismisses
            // it.
            dialog = DialogUtil.showWaitDialog(context);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }

            VideoThumbnailUtil.saveVideoThumbnail(result);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            Intent intent = new Intent();
            intent.putExtra("msg_type", 19);
            intent.putExtra("sendStr", result);
            RecordVideoActivity.this.setResult(RESULT_OK, intent);
            RecordVideoActivity.this.finish();
        }

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }
    }

}
