/*
 * Reads a barcode or QR code from an image file. The file's size is read first, and the image is
 * then loaded at a power-of-two reduction that keeps both sides within 1024 pixels. It is turned
 * into luminance data and read with zxing, which tries a hybrid binarizer and then a global
 * histogram one. execute runs decode on a new thread and posts the result to the handler as
 * message what. decode can also be called directly, and it returns an empty string when no code is
 * found or the file cannot be loaded.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the code in a picture file on a worker thread and sends its text to the handler as message
 * what, an empty text when the picture holds none.
 */
public class ImageFetchTask {
    private static final int MAX_SIDE = 1024;

    private final Handler handler;
    private final int what;

    public ImageFetchTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    public void execute(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = decode(path);
                // obj is the decoded text, or the empty string when nothing was read, so the
                // receiver tests for empty rather than null.
                handler.obtainMessage(what, text).sendToTarget();
            }
        }).start();
    }

    public static String decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) sample *= 2;
        // A fresh Options object is needed because the bounds pass set inJustDecodeBounds, which
        // would make this decode return no pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return "";
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are copied into the array first, so the bitmap can be freed before the slower
        // decoding starts.
        bitmap.recycle();
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            // The same luminance source is tried again with a different binarizer, and the empty
            // text is returned only when both attempts find nothing.
            try {
                Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                return result.getText();
            } catch (NotFoundException e2) {
                return "";
            }
        }
    }
}
