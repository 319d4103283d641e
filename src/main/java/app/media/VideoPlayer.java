/*
 * Plays a video source on a SurfaceView with one MediaPlayer, resizes the surface to fit maxWidth
 * by maxHeight, and sets the cover image's bitmap and visibility. setup must run first: it stores
 * the views, tag and bounds and calls prepareVideo. prepareVideo replaces any player that is not
 * playing, wires its completion, prepared and error listeners, and prepares it synchronously.
 * Completion restarts the video unless paused is set, so playback loops, while the pause, resume
 * and stop methods share savedPosition. When showErrors is set, failures go through showError to
 * errorHandler, whose dialog finishes the context Activity once OK is pressed.
 */
package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.io.IOException;

public class VideoPlayer {
    Context context;

    SurfaceView surfaceView;

    ImageView coverImage;     // 封面图

    private SurfaceHolder surfaceHolder;   // Holds and controls the SurfaceView

    private MediaPlayer mediaPlayer;    // Plays the video file on the surface

    String videoTag;    // 防止获取到不属于自己的MediaPlayer

    private int savedPosition = 0;    // 视频暂停时的记忆位置

    boolean showErrors = true;

    int maxWidth;

    int maxHeight;

    Dialog errorDialog;

    /**
     * When the surface is created, it re-prepares with videoTag as the source and rewinds; when
     * the surface is destroyed, it stops and saves the position.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            prepareVideo(videoTag, true);
            seekTo(0);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopAndSavePosition();
        }
    };

    public int getDuration() {
        // Needs a player, so call it only between setup and release.
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    // 1、把要显示的View传进来    2、当暂停时，要显示的封面
    public void setup(Context c,
                      String tag, String source,
                      SurfaceView surface,
                      ImageView cover,
                      boolean setStreamType,
                      int maxWidth, int maxHeight) {
        context = c;

        surfaceView = surface;
        coverImage = cover;


        videoTag = tag;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        prepareVideo(source, setStreamType);
    }

    int pauseCoverResId = R.drawable.video_c1_a3;
    String pauseCoverResName = "video_c1_a3";

    int playCoverResId = R.drawable.video_c1_a4;
    String playCoverResName = "video_c1_a4";

    public void prepareVideo(String source, boolean setStreamType) {
        if (coverImage != null) {
            coverImage.setImageBitmap(ImageCache.getLocalBitmap(playCoverResId, playCoverResName));
            coverImage.setVisibility(View.VISIBLE);
        }

        try {
            // A playing player is left untouched, so calling this during playback neither switches
            // the source nor reloads.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return;
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            // A fresh player is made on each call; the previous one was released above, so its
            // resources are freed.
            mediaPlayer = new MediaPlayer();

            if (setStreamType) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The surface's tag must equal videoTag, so a player whose surface now belongs
                    // to another video does not restart it.
                    if (!surfaceView.getTag().equals(videoTag) || mediaPlayer == null) {
                        return;
                    }
                    if (!paused) {
                        mediaPlayer.start();
                    }
                }
            });
            // The source and listeners are set before prepare(), because MediaPlayer needs a data
            // source before it can prepare.
            mediaPlayer.setDataSource(source);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 调整视频大小
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();

                    // Both dimensions are divided by the larger of the two ratios, which keeps the
                    // aspect ratio and fits the bounds; a video that reaches one bound without
                    // exceeding either is left as is. Example: bounds 640x360 with a 1280x720
                    // video give ratio 2 and 640x360; a 320x240 video gives ratios 0.5 and 0.667,
                    // so 480x360.
                    if (videoWidth > maxWidth || videoHeight > maxHeight || (videoWidth < maxWidth && videoHeight < maxHeight)) {
                        int width = videoWidth;
                        int height = videoHeight;
                        float widthTime = videoWidth / (float) maxWidth;
                        float heightTime = videoHeight / (float) maxHeight;
                        float times = (widthTime) > (heightTime) ? (widthTime) : (heightTime);
                        videoWidth = (int) Math.ceil(width / (float) times);
                        videoHeight = (int) Math.ceil(height / (float) times);
                    }

                    AppState.logEvent("video", videoWidth + " video_video " + videoHeight);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    surfaceView.setLayoutParams(lp);
                }
            });

            // 出错时
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The failed player is released before the error is reported.
                    release();

                    showError(context, what);
                    return false;
                }
            });
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showError(context, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            showError(context, 0);
        } catch (IOException e) {
            e.printStackTrace();
            showError(context, 0);
        }
    }

    /*
     * Releases the MediaPlayer, the SurfaceHolder callback and the
     * SurfaceView.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in states that cannot stop; it is ignored so
                // that the release still happens.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }

        if (surfaceView != null) {
            surfaceView.destroyDrawingCache();
            surfaceView = null;
        }
    }

    public void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // The saved position is used only when it lies strictly between 0 and the duration.
            if (savedPosition > 0 && savedPosition < getDuration()) {
                mediaPlayer.seekTo(savedPosition);
            }

            paused = false;
        }

        // 有封面
        if (coverImage != null) {
            coverImage.setImageBitmap(ImageCache.getLocalBitmap(pauseCoverResId, pauseCoverResName));
            coverImage.setVisibility(View.GONE);
        }

    }

    public void seekTo(int position) {
        try {
            mediaPlayer.seekTo(position);
        } catch (IllegalStateException e) {
        }
    }

    public void startPlaying() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void stopAndSavePosition() {
        if (mediaPlayer != null) {
            // The position is read before stop(); a stopped MediaPlayer must be prepared again
            // before it can start, for example through prepareVideo.
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
    }

    /**
     * Set by pausePlayback when nothing is playing, and cleared by resumePlayback; while it is
     * set, the completion listener does not restart the video.
     */
    public boolean paused = false;

    public void pausePlayback() {


        // 调用pause后相应的条件判断，看现在是否已经在播放了
        // 不运行时设置暂停，可以在播放时运行生效
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            paused = true;
        } else {
            // While playing, the position is saved and the player paused, but paused keeps its
            // current value.
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }

        // 有封面
        if (coverImage != null) {
            coverImage.setImageBitmap(ImageCache.getLocalBitmap(playCoverResId, playCoverResName));
            coverImage.setVisibility(View.GONE);
        }
    }

    public void showError(Context context, int what) {
        String message = context.getString(R.string.video_player_error_unknown);
        // Only MEDIA_ERROR_SERVER_DIED gets its own message; every other code, including the 0
        // used for caught exceptions, shows the unknown-error text.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {    // 100
            message = context.getString(R.string.video_player_error_server_died);
        }

        if (showErrors) {
            // The message goes through the Handler, so the dialog is shown on the thread whose
            // Looper the Handler was created with, even when the error callback runs elsewhere.
            errorHandler.sendMessage(errorHandler.obtainMessage(0, message));
        }
    }

    public Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only what 0 with a message text shows the dialog; its OK button dismisses the
                // dialog and finishes the context, which must be an Activity.
                if (msg.what == 0 && msg.obj != null) {
                    errorDialog = DialogUtil.showNormalDialog(context, context.getString(R.string.video_player_error), msg.obj.toString(), context.getString(R.string.ok_btn), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorDialog.dismiss();
                            ((Activity) context).finish();
                        }
                    }, null);
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
