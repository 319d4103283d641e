package qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import app.ui2.Md5Util;

/**
 * Makes QR code pictures: the text encoded with zxing as a pixel x pixel PNG in the given folder,
 * named after the text and size, so the same code is written once and then reused.
 */
public class ImageFetcher {

    /** Returns the PNG's path, or null when the text is empty or the file cannot be written. */
    public static String encodeToFile(String text, int pixel, String dir) {
        if (text == null || text.length() == 0 || pixel <= 0) return null;
        File file = new File(dir, Md5Util.md5(text + "_" + pixel) + ".png");
        if (file.isFile() && file.length() > 0) return file.getAbsolutePath();
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, pixel, pixel, hints);
            int[] pixels = new int[pixel * pixel];
            for (int y = 0; y < pixel; y++) {
                for (int x = 0; x < pixel; x++) {
                    pixels[y * pixel + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixel, pixel, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, pixel, 0, 0, pixel, pixel);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (WriterException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
