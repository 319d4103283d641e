// Stand-in for Aliyun's libheif binding (com.aliyun:libheif, served only from Aliyun's own
// repository; the real one decodes HEIF through a native library). It recognises a HEIF file by
// its ftyp brand and reads the image size from its ispe box; with no native HEVC decoder here,
// toRgba decodes nothing and answers false.
package com.aliyun.libheif;

import android.graphics.Bitmap;

public class HeifNative {
    private static final String[] BRANDS = {"heic", "heix", "hevc", "hevx", "heim", "heis", "mif1", "msf1"};

    private static int readInt(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    /** True when the file starts with an ftyp box whose major brand is a HEIF one. */
    public static boolean isHeic(long length, byte[] data) {
        if (data == null || length < 12 || data.length < 12) return false;
        if (data[4] != 'f' || data[5] != 't' || data[6] != 'y' || data[7] != 'p') return false;
        String brand = new String(data, 8, 4, java.nio.charset.StandardCharsets.US_ASCII);
        for (String b : BRANDS) {
            if (b.equals(brand)) return true;
        }
        return false;
    }

    /** Adds one frame size for each ispe (image spatial extents) box found. */
    public static boolean getInfo(HeifInfo info, long length, byte[] data) {
        int end = (int) Math.min(length, data.length);
        for (int i = 4; i + 16 <= end; i++) {
            if (data[i] == 'i' && data[i + 1] == 's' && data[i + 2] == 'p' && data[i + 3] == 'e') {
                info.getFrameList().add(new HeifSize(readInt(data, i + 8), readInt(data, i + 12)));
                i += 15;
            }
        }
        return !info.getFrameList().isEmpty();
    }

    public static boolean toRgba(long length, byte[] data, Bitmap bitmap) {
        return false;
    }
}
