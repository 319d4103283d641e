/*
 * Decodes images from file paths, raw bytes or content URIs into Bitmaps sized for display.
 * decodeFromFile and decodeWithFallback first read only the bounds with BitmapFactory, pick a
 * sample size, then decode. If a JPEG fails they append a missing end marker and rewrite the file;
 * other failures go to decodeBytes, which only handles AVIF and HEIF. A successful decode is then
 * rotated and cropped or scaled. decodeUri buffers a content stream and enters decodeWithFallback
 * with no path. scaleBitmap, applyRoundedCorners and the rotation steps recycle the bitmap they
 * were given whenever they return a new one, so callers must use only the returned bitmap
 * afterwards.
 */
package app.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.aliyun.libheif.HeifInfo;
import com.aliyun.libheif.HeifNative;
import com.aliyun.libheif.HeifSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.aomedia.avif.android.AvifDecoder;

import app.text.BitmapUtils;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

public abstract class BitmapLoader {
    /**
     * Reads the whole file into a buffer sized by available() and hands it to decodeBytes, so only
     * AVIF and HEIF files yield a bitmap here. Any exception yields null.
     */
    public static Bitmap decodeFromPath(String filePath, int width, int height, boolean scale, boolean isCut) {
        Bitmap bm = null;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            int length = in.available();
            byte[] buffer = new byte[length];
            int off = 0, count;
            // Stops when the buffer is full or read returns 0 or -1; the buffer is passed on even
            // if it was not completely filled.
            while (off < length && ((count = in.read(buffer, off, length - off)) > 0)) {
                off += count;
            }
            bm = decodeBytes(buffer, width, height, scale, isCut);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bm;
    }

    /**
     * Returns null for null or empty input and for any data that is neither AVIF nor HEIF. A
     * decoded image is then cut, scaled or returned at full size, following the same flag rules as
     * decodeFromFile.
     */
    public static Bitmap decodeBytes(byte[] data, int width, int height, boolean scale, boolean isCut) {
        if (data == null || data.length == 0) {
            return null;
        }

        int length = data.length;
        Bitmap originalBm = null;
        // decode 支持 avif heif 格式图片

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(length);
        byteBuffer.put(data);
        byteBuffer.flip();
        if (AvifDecoder.isAvifImage(byteBuffer)) {
            AvifDecoder decoder = AvifDecoder.create(byteBuffer);
            // A null decoder or non-positive width means the AVIF header was unreadable; this
            // returns null at once without trying HEIF.
            if (null == decoder || decoder.getWidth() <= 0) {
                byteBuffer.clear();
                return null;
            }
            // The target bitmap is allocated at the full image size in ARGB_8888 and filled in
            // place by decode.
            originalBm = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
            boolean isDecoded = AvifDecoder.decode(byteBuffer, byteBuffer.remaining(), originalBm, 1);
            if (!isDecoded) {
                originalBm = null;
            }
            byteBuffer.clear();
        }

        // HEIF is tried only when the AVIF path produced nothing, which also covers AVIF data that
        // failed to decode.
        if (null == originalBm && HeifNative.isHeic(length, data)) {
            HeifInfo heifInfo = new HeifInfo();
            HeifNative.getInfo(heifInfo, length, data);
            // Only the first frame's size is used to allocate the target bitmap.
            HeifSize heifSize = (HeifSize) heifInfo.getFrameList().get(0);
            originalBm = Bitmap.createBitmap(heifSize.getWidth(), heifSize.getHeight(), Bitmap.Config.ARGB_8888);
            boolean isDecoded = HeifNative.toRgba(length, data, originalBm);
            if (!isDecoded) {
                originalBm = null;
            }
        }

        if (originalBm == null) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            // isCut wins over everything else. scaleBitmap runs only when scale is false and at
            // least one target side is positive; otherwise the full-size bitmap is returned. An
            // OutOfMemoryError or IllegalArgumentException leaves bitmap null.
            if (isCut) {
                bitmap = fitBitmap(originalBm, width, height);
            } else if (!scale && (width > 0 || height > 0)) {
                bitmap = scaleBitmap(originalBm, width, height);
            } else {
                bitmap = originalBm;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            System.gc();
        }
        return bitmap;
    }

    /**
     * Shrinks and center-crops a bitmap without ever upscaling, because every factor is capped at
     * 1. It recycles the input whenever a new bitmap is created, and it also recycles the input
     * and returns null on OutOfMemoryError. A square target crops a centered square, a height of 0
     * or -1 fits the width to the longer side, and any other target crops to the target's aspect
     * ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (null == bitmap || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        ImageLoader2.getScale();
        double originalWidth = bitmap.getWidth() * 1.0f;
        double originalHeight = bitmap.getHeight() * 1.0f;

        if (originalWidth <= 0 || originalHeight <= 0) {
            return null;
        }
        // int-to-double comparison: an exact size match returns the input untouched and recycles
        // nothing.
        if (width == originalWidth && height == originalHeight) {
            return bitmap;
        }
        if (width <= 0 && height <= 0) {
            return bitmap;
        }
        float scaleWidth = ((float) width) / ((float) originalWidth);
        float scaleHeight = ((float) height) / ((float) originalHeight);

        float fWidth = (float) originalWidth;
        float fHeight = (float) originalHeight;
        // 按正方形截取，宽高比改变，缩放比例以缩小为主
        if (width == height) {
            double minBound = Math.min(originalWidth, originalHeight);
            float newScale = ((float) width) / ((float) minBound);
            scaleWidth = newScale > 1 ? 1 : newScale;
            scaleHeight = newScale > 1 ? 1 : newScale;
            double startX = 0;
            if (originalWidth > minBound) {
                startX = (originalWidth - minBound) / 2;
            }
            double startY = 0;
            if (originalHeight > minBound) {
                startY = (originalHeight - minBound) / 2;
            }

            try {
                Matrix matrix = new Matrix();
                matrix.setScale(scaleWidth, scaleHeight);
                Bitmap cropped = Bitmap.createBitmap(bitmap, (int) startX, (int) startY, (int) minBound, (int) minBound, matrix, true);
                if (bitmap != cropped && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = cropped;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }

            return bitmap;
        } else if (height == 0 || height == -1) {
            if (height == -1) {
                scaleWidth = Math.min(((float) width) / ((float) fWidth), ((float) width) / ((float) fHeight));
            } else {
                if ((originalWidth > width || originalHeight > width)) {
                    float scale = Math.min(((float) width) / ((float) fWidth), ((float) width) / ((float) fHeight));
                    scaleWidth = scale;
                } else {
                    scaleWidth = 1;
                }
            }
            scaleHeight = scaleWidth > 1 ? 1 : scaleWidth;
            // A factor of exactly 1 skips createBitmap, and the input is returned as is.
            if (scaleHeight != 1) {
                Matrix matrix = new Matrix();
                matrix.setScale(scaleHeight, scaleHeight);
                try {
                    Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, (int) originalWidth, (int) originalHeight, matrix, true);
                    if (bitmap != temp && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = temp;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                }

            }
            return bitmap;
        }

        // The larger factor is kept so the scaled crop covers both target sides, and the other
        // crop side is converted back to source pixels. Example: 1000x500 to 300x100 gives factors
        // 0.3 and 0.2. fHeight becomes 100/0.3 ≈ 333 and startY ≈ 83, so the 1000x333 strip scales
        // to about 300x100. If one factor is 0, the max is used and nothing is cropped.
        if (scaleHeight != 0 && scaleWidth != 0 && scaleWidth != scaleHeight) {
            if (scaleWidth > scaleHeight) {
                fHeight = height / scaleWidth;
                scaleHeight = scaleWidth;
            } else {
                fWidth = width / scaleHeight;
            }
        } else {
            scaleHeight = Math.max(scaleWidth, scaleHeight);
        }
        double startX = 0, startY = 0;
        if (originalWidth > fWidth) {
            startX = (originalWidth - fWidth) / 2;
        }
        if (originalHeight > fHeight) {
            startY = (originalHeight - fHeight) / 2;
        }
        // Guards against a non-positive crop size, for example one derived from a negative target
        // side.
        if (fWidth <= 0 || fHeight <= 0) {
            return null;
        }
        try {
            Matrix matrix = new Matrix();
            // Capping here keeps the aspect-ratio crop but prevents enlargement when the target is
            // larger than the source.
            if (scaleHeight > 1) {
                scaleHeight = 1;
            }
            matrix.setScale(scaleHeight, scaleHeight);
            Bitmap cropped = Bitmap.createBitmap(bitmap, (int) startX, (int) startY, (int) fWidth, (int) fHeight, matrix, true);
            if (bitmap != cropped && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = cropped;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        return bitmap;
    }

    //修复缺少结束符的 JPEG 数据，解码成功后覆盖保存到原路径
    private static Bitmap decodeRepairedJpegStream(String originPath, InputStream is, BitmapFactory.Options opt) {
        // Reads the whole stream and checks whether the last two bytes are the FF D9 JPEG end
        // marker. Only when the marker is missing does it append the marker, decode the result and
        // overwrite originPath with the repaired bytes once decoding succeeds. Data that already
        // ends with the marker returns null without a decode. Input shorter than two bytes makes
        // arraycopy throw, which is caught and returns null.
        FileOutputStream fos = null;
        Bitmap decodedBitmap = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];  // 缓存
            int len;
            while ((len = is.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byte[] endSuffix = new byte[]{(byte) 0xFF, (byte) 0xD9};//图片的结束符
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byte[] test = new byte[2];//测试是否有结束符
            System.arraycopy(bytes, bytes.length - 2, test, 0, 2);//取出最后的值
            boolean result = Arrays.equals(test, endSuffix);//有结束符，则是完整的图片，可以直接用，不需要修复
            if (!result) {
                // Bytes are signed, so -1 means the last byte is already 0xFF and only 0xD9 is
                // needed to complete the pair.
                if (test[1] == -1) {//修复结束符中的错误
                    byteArrayOutputStream.write(new byte[]{(byte) 0xD9});//补尾
                } else {
                    byteArrayOutputStream.write(endSuffix);//补尾
                }
                byte[] bytes_new = byteArrayOutputStream.toByteArray();//修复后的图片
                decodedBitmap = BitmapFactory.decodeByteArray(bytes_new, 0, bytes_new.length, opt);
                if (null != decodedBitmap && null != originPath) {//将修复后的图片覆盖保存
                    fos = new FileOutputStream(originPath);
                    fos.write(bytes_new);
                    fos.flush();
                    fos.close();
                }
            }
        } catch (Exception e) {
        } finally {
            // The caller's stream is closed here; decodeFromFile closes it again in its own
            // finally.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            try {
                if (null != byteArrayOutputStream) {
                    byteArrayOutputStream.flush();
                }
                if (null != byteArrayOutputStream) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
            }

            try {
                if (null != fos) {
                    fos.flush();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return decodedBitmap;
    }

    /**
     * Same end-marker repair as decodeRepairedJpegStream but on an array. Arrays.copyOf grows a
     * copy, so the caller's array stays unchanged. Returns null when the marker is already
     * present, when the data is shorter than two bytes, or when the repaired bytes still fail to
     * decode.
     */
    private static Bitmap decodeRepairedJpegBytes(String originPath, byte[] picByte, BitmapFactory.Options opt) {
        Bitmap decodedBitmap = null;
        FileOutputStream fos = null;
        try {
            byte[] endSuffix = new byte[]{(byte) 0xFF, (byte) 0xD9};//图片的结束符
            byte[] test = new byte[2];//测试是否有结束符
            System.arraycopy(picByte, picByte.length - 2, test, 0, 2);//取出最后的值
            boolean result = Arrays.equals(test, endSuffix);//有结束符，则是完整的图片，可以直接用，不需要修复
            if (!result) {
                if (test[1] == -1) {//修复结束符中的错误
                    picByte = Arrays.copyOf(picByte, picByte.length + 1);
                    picByte[picByte.length - 1] = (byte) 0xD9;
                } else {
                    picByte = Arrays.copyOf(picByte, picByte.length + 2);
                    picByte[picByte.length - 2] = (byte) 0xFF;
                    picByte[picByte.length - 1] = (byte) 0xD9;
                }
                decodedBitmap = BitmapFactory.decodeByteArray(picByte, 0, picByte.length, opt);
                if (null != decodedBitmap) {//将修复后的图片覆盖保存
                    fos = new FileOutputStream(originPath);
                    fos.write(picByte);
                    fos.flush();
                    fos.close();
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != fos) {
                try {
                    fos.flush();
                } catch (IOException e) {
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return decodedBitmap;
    }

    // 1: 视频，2: 图片，0: 其他 content 地址，-1: 无法识别
    public static int mediaTypeOf(String uri) {
        // The video collection prefix is tested before the image one. Because this is a prefix
        // match, any item URI under either collection matches. Other content: URIs give 0; null,
        // empty or non-content strings give -1.
        if (uri != null && !uri.isEmpty()) {
            String videoUriPath = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
            if (uri.startsWith(videoUriPath)) {
                return 1;
            } else {
                String imageUriPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
                if (uri.startsWith(imageUriPath)) {
                    return 2;
                } else if (uri.startsWith("content:")) {
                    return 0;
                }
            }
        }
        return -1;
    }


    /**
     * radius and border are relative to a reference width given by scale and are converted to
     * pixels by multiplying by the bitmap width. Example: radius 10, scale 100 and width 500 give
     * a 50 px corner radius. A positive border chooses the bordered variant. The original is
     * recycled when a new bitmap comes back, and any throwable yields null.
     */
    public static Bitmap applyRoundedCorners(Bitmap originalBitmap, int scale, float radius, float border, int borderColor) {
        if (originalBitmap == null || originalBitmap.getWidth() <= 0 || originalBitmap.getHeight() <= 0) {
            return null;
        }
        Bitmap temp = null;
        try {
            float cornerRadius = ((radius * originalBitmap.getWidth()) / scale);
            float borderRadius = ((border * originalBitmap.getWidth()) / scale);
            Bitmap result = (borderRadius > 0) ? // Use width as reference
                    BitmapUtils.createScaledBorderedBitmap(originalBitmap, cornerRadius, borderColor, borderRadius)
                    : BitmapUtils.roundCorners(originalBitmap, cornerRadius);
            temp = result;
            if (originalBitmap != temp && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return temp;
    }

    /**
     * With both requested sides positive, and only if the image exceeds both, the rounded ratios
     * are computed and the smaller is taken. Example: 4000x3000 for 1000x1000 gives ratios 4 and
     * 3, so 3. BitmapFactory rounds this down to a power of two, 2. Without a full request the
     * image is measured against ImageLoader's width and height: if half of each side fits, 1 is
     * returned. Otherwise each side is divided by their sum. Example: with 1000 and 2000 and an
     * image of 6000x9000, round(2) and round(3) give 2.
     */
    private static int calculateSampleSize(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (reqWidth > 0 && reqHeight > 0) {
            if (width > reqWidth && height > reqHeight) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = Math.min(heightRatio, widthRatio);
            }
            if (inSampleSize <= 1) {
                inSampleSize = 1;
            }
        } else {
            if ((width / 2) <= ImageLoader.getWidth() && (height / 2) <= ImageLoader.getHeight()) {
                return inSampleSize;
            }
            float minRequirement = ImageLoader.getWidth() + ImageLoader.getHeight();
            inSampleSize = Math.min(Math.round(width / minRequirement), Math.round(height / minRequirement));
            if (inSampleSize <= 1) {
                inSampleSize = 1;
            }
        }

        return inSampleSize;
    }

    /**
     * Tries the file first; when that fails and bytes are given, it repeats the file pipeline on
     * the bytes, using the caller's rotation instead of one read from the file.
     */
    public static Bitmap decodeWithFallback(String pathName, int rotation, byte[] byts, int reqWidth, int reqHeight, boolean scale, boolean isCut, float screenScale) {
        Bitmap resultBitmap = decodeFromFile(pathName, reqWidth, reqHeight, scale, isCut, screenScale);

        if (resultBitmap == null && byts != null) {
            try {
                Bitmap bitmap = null;
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(byts, 0, byts.length, opt);
                // BitmapFactory reports -1 bounds when it cannot parse the header, so the bytes go
                // straight to the AVIF/HEIF path.
                if (opt.outWidth == -1 || opt.outHeight == -1) {
                    resultBitmap = decodeBytes(byts, reqWidth, reqHeight, scale, isCut);
                    if (null != resultBitmap && !resultBitmap.isRecycled() && resultBitmap.getWidth() > 0) {
                        return resultBitmap;
                    }
                } else {
                    int width, height;
                    //采样率
                    opt.inSampleSize = calculateSampleSize(opt, reqWidth, reqHeight);
                    // In cut mode the target is replaced by the full, unsampled size times
                    // screenScale divided by 3. Example: 1200x900 with screenScale 2 gives
                    // 800x600, which fitBitmap later uses.
                    if (isCut) {
                        width = (int) (opt.outWidth * screenScale / 3);
                        height = (int) (opt.outHeight * screenScale / 3);
                        reqWidth = width;
                        reqHeight = height;
                    }
                    opt.inJustDecodeBounds = false;
                    // The default inPreferredConfig is ARGB_8888, so JPEGs are always decoded as
                    // RGB_565, using half the bytes per pixel.
                    String type = opt.outMimeType.toLowerCase();
                    if (type.endsWith("jpeg") && (opt.inPreferredConfig == Bitmap.Config.ARGB_8888 || opt.inPreferredConfig == Bitmap.Config.ARGB_4444)) {
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    }
                    bitmap = BitmapFactory.decodeByteArray(byts, 0, byts.length, opt);
                    // A failed JPEG goes to end-marker repair. Any other failed type goes to
                    // decodeBytes and returns early on success.
                    if (bitmap == null && type.toLowerCase().equals("image/jpeg")) {
                        bitmap = BitmapLoader.decodeRepairedJpegBytes(pathName, byts, opt);
                    } else if (null == bitmap) {
                        resultBitmap = decodeBytes(byts, reqWidth, reqHeight, scale, isCut);
                        if (null != resultBitmap && !resultBitmap.isRecycled() && resultBitmap.getWidth() > 0) {
                            return resultBitmap;
                        }
                    }
                    if (bitmap != null) {
                        // Rotation runs before cut or scale, so the target sides apply to the
                        // upright image.
                        if (rotation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                                    .getHeight(), matrix, true);
                            if ((temp != bitmap) && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.gc();
                            }
                            bitmap = temp;
                        }

                        if (isCut) {
                            bitmap = fitBitmap(bitmap, reqWidth, reqHeight);
                        } else if (!scale && (reqWidth > 0 || reqHeight > 0)) {
                            bitmap = scaleBitmap(bitmap, reqWidth, reqHeight);
                        }
                        resultBitmap = bitmap;
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                System.gc();
            } catch (Throwable e) {
                // 其他异常同样交给下面的兜底处理
            } finally {
                // finally runs after every path, including caught errors, but acts only when
                // nothing was decoded. Its last resort is decodeBytes, so it can recover only AVIF
                // or HEIF data.
                if (null == resultBitmap) {
                    Bitmap fallbackBitmap = decodeBytes(byts, reqWidth, reqHeight, scale, isCut);
                    if (null != fallbackBitmap && !fallbackBitmap.isRecycled() && fallbackBitmap.getWidth() > 0) {
                        return fallbackBitmap;
                    }
                }
            }
        }
        return resultBitmap;
    }

    /**
     * Returns null for an empty path or a missing file. Each read of an existing file sets its
     * last-modified time to now.
     */
    public static Bitmap decodeFromFile(String pathName, int reqWidth, int reqHeight, boolean scale, boolean isCut, float screenScale) {
        String realPathName = FormatUtils.nullToEmpty(pathName);

        if (realPathName.length() == 0) {
            return null;
        }

        Bitmap resultBitmap = null;

        File file = new File(pathName);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            try {
                Bitmap bitmap = null;
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pathName, opt);
                //若图片解析异常，则从 byte[] 流再次解析
                if (opt.outWidth == -1 || opt.outHeight == -1) {
                    resultBitmap = decodeFromPath(pathName, reqWidth, reqHeight, scale, isCut);
                    if (null != resultBitmap && !resultBitmap.isRecycled() && resultBitmap.getWidth() > 0) {
                        return resultBitmap;
                    }
                } else {
                    int width, height;
                    //采样率
                    opt.inSampleSize = calculateSampleSize(opt, reqWidth, reqHeight);
                    if (isCut) {
                        width = (int) (opt.outWidth * screenScale / 3);
                        height = (int) (opt.outHeight * screenScale / 3);
                        reqWidth = width;
                        reqHeight = height;
                    }
                    // outMimeType comes from the bounds pass; the switch to RGB_565 applies only
                    // to types ending in jpeg.
                    String type = opt.outMimeType.toLowerCase();
                    if (type.endsWith("jpeg") && (opt.inPreferredConfig == Bitmap.Config.ARGB_8888 || opt.inPreferredConfig == Bitmap.Config.ARGB_4444)) {
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    }
                    opt.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(pathName, opt);
                    if (null == bitmap && type.toLowerCase().equals("image/jpeg")) {//遇到一些bad case 做修复处理
                        // A second stream is opened for the repair. decodeRepairedJpegStream
                        // closes it, and this finally closes it again.
                        InputStream is = null;
                        try {
                            is = new FileInputStream(pathName);
                            bitmap = BitmapLoader.decodeRepairedJpegStream(pathName, is, opt);
                        } catch (Exception e) {
                        } finally {
                            if (null != is) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    } else if (bitmap == null) {
                        // Non-JPEG failures reread the file into memory for the AVIF/HEIF
                        // decoders.
                        bitmap = decodeFromPath(pathName, reqWidth, reqHeight, scale, isCut);
                    }
                    if (bitmap != null) {
                        // Rotation is read from the file through MediaFileUtils, and only positive
                        // values are applied.
                        int rotation = MediaFileUtils.getJpegRotation(pathName, opt.outMimeType);
                        if (0 < rotation) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                                    .getHeight(), matrix, true);
                            if ((temp != bitmap) && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            bitmap = temp;
                        }
                        if (isCut) {
                            bitmap = fitBitmap(bitmap, reqWidth, reqHeight);
                        } else if (!scale && (reqWidth > 0 || reqHeight > 0)) {
                            bitmap = scaleBitmap(bitmap, reqWidth, reqHeight);
                        }
                        resultBitmap = bitmap;
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                System.gc();
            } catch (Throwable e) {
                // 其他异常同样交给下面的兜底解析
            } finally {
                if (null == resultBitmap) {
                    // The last resort is the byte-level AVIF/HEIF decode of the same file.
                    Bitmap fallbackBitmap = decodeFromPath(pathName, reqWidth, reqHeight, scale, isCut);
                    if (null != fallbackBitmap && !fallbackBitmap.isRecycled() && fallbackBitmap.getWidth() > 0) {
                        return fallbackBitmap;
                    }
                }
            }
        }
        return resultBitmap;
    }

    /**
     * Buffers the whole content stream in memory in 1024-byte reads. Returns null when nothing was
     * read. It passes no path and zero rotation, so the decoded image is never rotated.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int reqWidth, int reqHeight, boolean scale, boolean isCut, float screenScale) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            final int IO_BUFFER_SIZE = 1024;
            byte[] bytes = new byte[IO_BUFFER_SIZE];
            int count = 0;
            while ((count = in.read(bytes, 0, IO_BUFFER_SIZE)) != -1) {
                out.write(bytes, 0, count);
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (out.size() == 0) {
            return null;
        }
        return decodeWithFallback(null, 0, out.toByteArray(), reqWidth, reqHeight, scale, isCut, screenScale);
    }

    /**
     * Scales uniformly by the larger of the two ratios, so the result covers both target sides
     * with no cropping and may be enlarged. Example: 400x300 to 200x200 gives factors 0.5 and
     * 0.667, so about 267x200. The original is not recycled. Null, recycled or empty input is
     * returned unchanged.
     */
    private static Bitmap fitBitmap(Bitmap originalBitmap, int width, int height) {
        if (originalBitmap == null || originalBitmap.isRecycled() || originalBitmap.getWidth() <= 0 || originalBitmap
                .getHeight() <= 0) {
            return originalBitmap;
        }
        float scaleWidth = ((float) width) / ((float) originalBitmap.getWidth());
        float scaleHeight = ((float) height) / ((float) originalBitmap.getHeight());
        float scale = (scaleWidth > scaleHeight ? scaleWidth : scaleHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap
                .getHeight(), matrix, true);
    }

    /**
     * Reads the whole file and reports true if it is AVIF, else if it is HEIF. Read errors return
     * false. The path is logged at error level.
     */
    public static boolean isAvifOrHeic(String path) {
        Log.e("pic_path_isAvifHeic", path);
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            int length = is.available();
            byte[] data = new byte[length];
            int off = 0, count;
            while (off < length && ((count = is.read(data, off, length - off)) > 0)) {
                off += count;
            }
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(length);
            byteBuffer.put(data);
            byteBuffer.flip();
            Log.e("pic_path_isAvifHeic--", "-isAvifImage- " + path);
            if (AvifDecoder.isAvifImage(byteBuffer)) {
                Log.e("pic_path_isAvifHeic", "isAvifImage " + path);
                byteBuffer.clear();
                return true;
            } else {
                byteBuffer.clear();
                if (HeifNative.isHeic(length, data)) {
                    Log.e("pic_path_isAvifHeic", "isHeic " + path);
                    return true;
                } else return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. isSuccess is true only when writing
     * and closing threw nothing. When canCancel is set, the bitmap is recycled after the attempt
     * whether or not it succeeded.
     */
    public static boolean saveAsPng(Bitmap bitmap, String filePath, boolean canCancel) {
        boolean isSuccess = false;
        if (bitmap == null
                || bitmap.isRecycled()) {
            return isSuccess;
        }

        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        } finally {
            if (canCancel && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return isSuccess;
    }

    /**
     * Plain concatenation with no separator, so a directory prefix must already end with one.
     */
    public static String buildPath(String prefix, String cacheKey) {
        return prefix + MediaFileUtils.getFileNamePrefixForCacheCheck(cacheKey);
    }
}
