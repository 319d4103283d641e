package camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the back camera of the scan screen: opens it on the preview surface, starts and stops the
 * preview, and hands single preview frames to the decoder. The framing rectangle is the centred
 * square of the screen that the viewfinder draws and the decoder reads.
 */
public class CameraManager {
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Asks for one preview frame; it arrives at the handler as message what (arg1 width, arg2 height, obj the NV21 bytes). */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    if (handler != null && size != null) {
                        handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                    }
                }
            });
        }
    }

    public void requestAutoFocus() {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** The centred square, 3/5 of the shorter side, in screen pixels. */
    public Rect getFramingRect() {
        int width = ScreenConfig.screenWidth, height = ScreenConfig.screenHeight;
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2, top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** Places the hint just below the framing square. */
    public int getHintTopPadding(int screenWidth, int screenHeight) {
        int side = Math.min(screenWidth, screenHeight) * 3 / 5;
        return (screenHeight + side) / 2 + (int) (ScreenConfig.density * 16);
    }
}
