/*
 * Runs on the main looper and owns a worker HandlerThread. The constructor sets the zxing hints,
 * starts the worker and the preview, and asks CameraManager for a frame to be delivered as DECODE
 * to the worker's handler. The worker decodes each frame and posts SUCCEEDED or FAILED back here.
 * FAILED asks for another frame; SUCCEEDED ends the loop and calls handleDecode. The running flag
 * stops the main-thread side after a success or after quitSynchronously.
 */
package decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import camera.CameraManager;

/**
 * Runs the scan: starts the camera preview, decodes preview frames on a worker thread with zxing,
 * asks for the next frame until one decodes, and then hands the result to the callback on the
 * main thread.
 */
public class CaptureActivityHandler extends Handler {
    /**
     * DECODE goes to the worker's handler; SUCCEEDED and FAILED come back to this one.
     */
    private static final int DECODE = 1, SUCCEEDED = 2, FAILED = 3;

    private final CaptureCallback callback;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * The reader is used only on the decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureActivityHandler(CaptureCallback callback, Vector decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // When no formats are given, the reader looks for QR, Data Matrix, EAN-13 and Code 128.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        } else {
            Vector<BarcodeFormat> formats = new Vector<>();
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.DATA_MATRIX);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.CODE_128);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // The worker reads the frame bytes from obj and its width and height from arg1 and arg2.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        CameraManager manager = CameraManager.get();
        // Without a camera manager, no preview starts and no frame is requested.
        if (manager != null) {
            manager.startPreview();
            restartPreviewAndDecode();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Uses the whole frame as the luminance source, with no crop and no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame.
        } finally {
            // Resetting after every attempt means no state from decodeWithState carries into the
            // next frame.
            reader.reset();
        }
        // obtainMessage on this handler sends the reply to the main looper.
        Message reply = result != null ? obtainMessage(SUCCEEDED, result) : obtainMessage(FAILED);
        reply.sendToTarget();
    }

    private void restartPreviewAndDecode() {
        CameraManager manager = CameraManager.get();
        if (manager == null) return;
        manager.requestPreviewFrame(decodeHandler, DECODE);
        manager.requestAutoFocus();
        callback.drawViewfinder();
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after a success or a quit are ignored.
        if (!running) return;
        if (msg.what == SUCCEEDED) {
            // Cleared before the callback runs, so a second SUCCEEDED cannot call it again.
            running = false;
            callback.handleDecode((Result) msg.obj, null);
        } else if (msg.what == FAILED) {
            // Asks only for another frame; unlike restartPreviewAndDecode, it requests no
            // autofocus and no viewfinder redraw.
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        running = false;
        CameraManager manager = CameraManager.get();
        if (manager != null) manager.stopPreview();
        // Waits up to 500 ms for the worker to end, and an interrupt during the wait is restored
        // on this thread.
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Pending results are dropped, so none reach the callback after the quit.
        removeMessages(SUCCEEDED);
        removeMessages(FAILED);
    }
}
