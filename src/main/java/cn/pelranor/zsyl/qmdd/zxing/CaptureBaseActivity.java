/*
 * Base activity for a camera barcode scanner. The lifecycle callbacks open and close the camera
 * through CameraManager, and initCamera creates a CaptureActivityHandler that drives decoding and
 * reports back through cameraCallback. Decoded text ends in handleResult, whether it comes from
 * the live camera via handleDecode or from an image passed to scanImage and delivered to
 * uiHandler. handleResult either returns the text to the caller through setResult or hands it to
 * the subclass's showResult. Subclasses supply showMessage, showResult and onOtherMessage, and
 * must assign surfaceHolder before onResume runs, because onResume dereferences it while
 * hasSurface is still false.
 */
package cn.pelranor.zsyl.qmdd.zxing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import cn.pelranor.zsyl.qmdd.zxing.view.ViewfinderView;

import com.google.zxing.Result;

import qrcode.ImageFetchTask;

import camera.CameraManager;
import camera.ScreenConfig;

import decoding.CaptureActivityHandler;
import decoding.CaptureCallback;
import decoding.InactivityTimer;

import java.io.IOException;
import java.util.Vector;

public abstract class CaptureBaseActivity extends Activity implements SurfaceHolder.Callback{

    public final String tag = CaptureBaseActivity.class.getSimpleName();
    public boolean returnResult = false;
    public ViewfinderView viewfinderView;
    public boolean hasSurface;
    public InactivityTimer inactivityTimer;
    public Vector decodeFormats;
    public String characterSet;
    public boolean playBeep;
    public boolean vibrate;
    public Dialog progressDialog;
    ImageFetchTask scanImageTask;
    /**
     * Dispatches on message code. Codes 200 and 0 carry text, 203 carries a zxing Result, and any
     * other code goes to onOtherMessage. An exception thrown by any branch, including the subclass
     * callbacks, is logged and shown as a scan failure.
     */
    public Handler uiHandler = new Handler(){
        public void handleMessage(Message m) {
            try {
                switch (m.what) {

                    case 200:
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        handleResult(m.obj != null ? m.obj.toString() : "");
                        break;
                    // Code 0 is the value scanImage passes to ImageFetchTask. Clearing
                    // scanImageTask here lets the next scanImage call start a new task.
                    case 0:
                        scanImageTask = null;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (m.obj == null || m.obj.toString().length() == 0) {
                            showMessage("Scan failed!");
                        }else {
                            handleResult(m.obj.toString());
                        }
                        break;
                    case 203:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A null Result is forwarded unchanged so that handleDecode restarts the
                        // camera for another attempt.
                        handleDecode(m.obj != null ? (Result) m.obj : null, null);
                        break;
                    default:
                        onOtherMessage(m);
                }
                super.handleMessage(m);
            }catch (Exception ex){
                Log.e(tag, "handleMessage failed", ex);
                showMessage("Scan failed!");
            }
        }
    };
    /**
     * Null or empty text only shows a failure message. Otherwise, with returnResult set, the text
     * goes back to the caller under the "result" extra and the activity finishes; without it, the
     * subclass displays the text.
     */
    public void handleResult(String resultMessage){
        if (resultMessage ==null || resultMessage.length()==0){
            showMessage("Scan failed!");
        }else {
            if (returnResult){
                Intent intent = new Intent();
                intent.putExtra("result", resultMessage);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                showResult(resultMessage);
            }
        }
    }
    public abstract void onOtherMessage(Message m);
    /**
     * Null whenever the camera is closed. Each close path quits it synchronously before
     * closeDriver, and initCamera only creates a new one while it is null.
     */
    public CaptureActivityHandler captureHandler;
    public SurfaceHolder surfaceHolder;

    /**
     * Runs the onPause teardown followed by the onResume setup without leaving the activity.
     * handleDecode uses it to resume scanning after an empty decode.
     */
    public void restartCamera(){
        Log.d(tag, "surface deAgain="+hasSurface);
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Beeping stays enabled only in normal ringer mode, so silent and vibrate modes turn it
        // off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        resetStatusView();
        vibrate = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenConfig.screenWidth = dm.widthPixels;
        ScreenConfig.screenHeight = dm.heightPixels;
        // Stores the smaller display dimension as the width. For example, a 1920x1080 landscape
        // reading is stored as width 1080 and height 1920.
        if (ScreenConfig.screenWidth > ScreenConfig.screenHeight){ //竖屏
            ScreenConfig.screenWidth = dm.heightPixels;
            ScreenConfig.screenHeight = dm.widthPixels;
        }
        ScreenConfig.density = dm.density;

        // Must run before onResume and onPause, which call CameraManager.get().
        CameraManager.init(getApplication());

        hasSurface = false;

        inactivityTimer = new InactivityTimer(this);

    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "surface onResume="+hasSurface);
        // When returning from a pause with the surface still alive, the camera reopens at once.
        // Otherwise the callback is registered so that surfaceCreated opens it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        resetStatusView();

        vibrate = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(tag, "surfaceCreated hasSurface="+hasSurface);
        // The guard keeps the camera from being opened twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(tag, "surfaceDestroyed hasSurface="+hasSurface);
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
        // camera on a dead surface.
        hasSurface = false;
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Gives cameraCallback.getHandler access to the decode handler, which is null while the camera
     * is closed.
     */
    public Handler getHandler2() {
        return captureHandler;
    }
    /**
     * Open failures are only printed, and the method returns without reporting them to the user.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }finally{
            // the decode handler is created even when opening the camera failed
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler( cameraCallback,
                        decodeFormats, characterSet);
            }
        }

    }

    private void resetStatusView() {

    }

    private void resetResultView() {

    }

    public abstract void showResult(String resultMessage);
    /**
     * Bridge handed to CaptureActivityHandler. Each method forwards to the activity, so the
     * handler never holds the activity type directly.
     */
    public CaptureCallback cameraCallback = new CaptureCallback() {
        @Override
        public ViewfinderView getViewfinderView() {
            return CaptureBaseActivity.this.getViewfinderView();

        }

        @Override
        public Handler getHandler(){
            return getHandler2();
        }

        @Override
        public void onCameraUnavailable() {
            showMessage("Camera not available!");
            finish();
        }


        @Override
        public void openUrl(String url) {
            // Opens the URL with a generic VIEW intent. The flag clears this activity from the
            // task when the task is reset.
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
        }

        @Override
        public void drawViewfinder() {
            CaptureBaseActivity.this.drawViewfinder();

        }

        @Override
        public void setResultAndFinish(Intent intent) {
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void handleDecode(Result result, Bitmap bitmap) {
            CaptureBaseActivity.this.handleDecode(result, bitmap);

        }
    };

    public abstract void showMessage(String str);

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Each call resets the inactivity timer. An empty decode restarts the camera and reports a
     * failure. A non-empty decode goes to handleResult, and the bitmap is recycled afterwards
     * because nothing past this method uses it.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();

        resetResultView();
        if (obj == null || obj.getText().length() == 0) {
            restartCamera();
            showMessage("Scan failed!");
        }else {
            handleResult(obj.getText());
            if (barcode != null && !barcode.isRecycled()) {
                barcode.recycle();
            }
        }

    }
    /**
     * A new task starts only while scanImageTask is null; while one is running, later calls do nothing.
     */
    public void scanImage(String imgPath){
        if (scanImageTask == null) {
            scanImageTask = new ImageFetchTask(uiHandler, 0);
            scanImageTask.execute(imgPath);
        }
    }
    /**
     * Rewinds the player to the start after each play, so the same sound can be replayed.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
