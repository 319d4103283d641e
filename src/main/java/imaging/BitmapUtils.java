/*
 * Decodes images from a file path or a byte array into Bitmaps fitted to a requested box, turns
 * them by an orientation in degrees, and can then round their corners or add a border. Each decode
 * reads the bounds first, picks an inSampleSize with sampleSizeFit or sampleSizeExact, decodes,
 * rotates, and then hands the result to resizeBitmap for the final crop and scale. decodeBytes
 * tries decodeFileScaled on the key first and only decodes the bytes when that gives null. The
 * styled entry points decode first and then call applyStyle. A bitmap passed into resizing or
 * styling is recycled whenever a new bitmap replaces it, so callers must use only the returned
 * bitmap.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import app.imageload.ImageLoader2;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapUtils {
    /**
     * Returns the input unchanged when it already matches the request or when both sizes are zero
     * or negative. Otherwise the request picks one of three modes: equal sizes give a centred
     * square crop, reqHeight 0 or -1 scales the whole image, and any other pair crops to the
     * centre and then scales. Whenever a new bitmap is made the input is recycled, and on
     * OutOfMemoryError it is also recycled and null is returned.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Density is used only for the minimum size in the reqHeight 0 mode.
        float density = ImageLoader2.getScale();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float w = (float) width, h = (float) height;
        float scale = 1;
        float proportion = w / h;
        if (reqWidth == width && reqHeight == height) {
            return bitmap;
        } else if (reqWidth <= 0 && reqHeight <= 0) {
            return bitmap;
        }
        Bitmap resultBitmap;
        if (reqWidth == reqHeight) {
            // Square request: crop the centred square and scale it down (never up)
            int size, spaceX = 0, spaceY = 0;
            if (width > height) {
                size = height;
            } else {
                size = width;
            }
            // Example: 400x300 with a request of 150 gives size 300 and scale 0.5, so spaceX is 50
            // and spaceY 0, and the result is 150x150. A request of 600 clamps the scale to 1, so
            // the result is the uncropped 300x300 centre square.
            scale = 1.0f * reqWidth / size;
            if (scale < 1) {
            } else {
                scale = 1;
            }
            if (width > size) {
                spaceX = (width - size) / 2;
            }
            if (height > size) {
                spaceY = (height - size) / 2;
            }
            try {
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                resultBitmap = Bitmap.createBitmap(bitmap, spaceX, spaceY, size, size, matrix, true);
                // The identity check keeps the bitmap being returned from being recycled if
                // createBitmap hands back the source itself.
                if (bitmap != resultBitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return resultBitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return null;
            }
        } else if (reqHeight == 0 || reqHeight == -1) {
            // With -1 the longer side is made equal to reqWidth, scaling up or down. Example:
            // 800x400 with reqWidth 200 gives 0.25 against 0.5, so 0.25 and 200x100. A 100x50
            // image gives 2 against 4, so it is scaled up by 2 to 200x100.
            if (reqHeight == -1) {
                scale = reqWidth / w;
                float scale2 = reqWidth / h;
                if (scale < scale2) {
                } else {
                    scale = scale2;
                }
            } else if (width <= reqWidth && height <= reqWidth) {
                // Small images are scaled up to a minimum size
                int maxSize = (int) (50.0f * density);
                // This applies only when both sides are under 50 times density. The larger ratio
                // wins, so the shorter side reaches the minimum. The scale2 > 1 test always holds
                // here because h is below maxSize. Example: density 2 gives maxSize 100, and 40x20
                // gives 2.5 against 5, so it is scaled by 5 to 200x100. Images that are not small
                // keep scale 1 and are returned as they are.
                if (width < maxSize && height < maxSize) {
                    scale = maxSize / w;
                    float scale2 = maxSize / h;
                    if (scale2 > 1) {
                        if (scale > scale2) {
                        } else {
                            scale = scale2;
                        }
                    }
                }
            } else {
                // Here at least one side exceeds reqWidth. If the height already fits (scale2 >=
                // 1), the width ratio is used alone. Example: 1000x200 with 500 gives 0.5, so
                // 500x100. A 300x1000 image gives 1.67 against 0.5, so 0.5 and 150x500.
                scale = reqWidth / w;
                float scale2 = reqWidth / h;
                if (scale2 < 1) {
                    if (scale < scale2) {
                    } else {
                        scale = scale2;
                    }
                }
            }
            // A scale of exactly 1 needs no copy, so the input is returned and nothing is
            // recycled.
            if (scale == 1) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            try {
                resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                if (bitmap != resultBitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return resultBitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return null;
            }
        } else {
            // scale3 is the smaller of the two ratios, capped at 1, so this mode never enlarges.
            // The requested box is then divided by scale3 to get a crop rectangle in source
            // pixels.
            scale = reqWidth / w;
            float scale2 = reqHeight / h;
            float scale3;
            if (scale < scale2) {
                scale3 = scale;
            } else {
                scale3 = scale2;
            }
            if (scale3 > 1) {
                scale3 = 1;
            }
            // The original is returned only when the aspect ratios match exactly and no downscale
            // is needed.
            if ((float) reqWidth / reqHeight == proportion && scale3 == 1) {
                return bitmap;
            }
            if (scale3 < 1) {
                reqWidth = (int) (reqWidth / scale3);
            }
            if (scale3 < 1) {
                reqHeight = (int) (reqHeight / scale3);
            }
            // If the crop rectangle overflows the source, it is shrunk along one axis by the
            // larger overflow ratio and the other axis is set to the full source size. Example:
            // 800x400 with a request of 100x80 gives scale3 0.125 and a crop of 800x640. The crop
            // is then cut to 500x400 from x 150 and scaled to about 62x50.
            if (reqWidth > width || reqHeight > height) {
                scale2 = reqWidth / w;
                scale = reqHeight / h;
                if (scale > scale2) {
                    reqWidth = (int) (reqWidth / scale);
                    reqHeight = height;
                } else if (scale2 > scale) {
                    reqHeight = (int) (reqHeight / scale2);
                    reqWidth = width;
                }
            }
            int spaceX = 0, spaceY = 0;
            if (width > reqWidth) {
                spaceX = (width - reqWidth) / 2;
            }
            if (height > reqHeight) {
                spaceY = (height - reqHeight) / 2;
            }
            try {
                Matrix matrix = new Matrix();
                matrix.setScale(scale3, scale3);
                resultBitmap = Bitmap.createBitmap(bitmap, spaceX, spaceY, reqWidth, reqHeight, matrix, true);
                if (bitmap != resultBitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return resultBitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return null;
            }
        }
    }

    /**
     * Chooses a decode sample size when the caller gives only a width (reqHeight 0 is passed as
     * reqWidth twice). With -1 it takes the smaller of the two rounded side-to-width ratios.
     * Otherwise, if either side exceeds reqWidth, it takes the larger one. Example: 4000x3000 with
     * reqWidth 1000 gives 4 against 3, so 4. BitmapFactory treats results below 1 as 1.
     */
    private static int sampleSizeFit(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0) {
            return sampleSize;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        if (reqHeight == -1) {
            sampleSize = Math.round(width / ((float) reqWidth));
            int heightSampleSize = Math.round(height / ((float) reqWidth));
            if (sampleSize > heightSampleSize) {
                sampleSize = heightSampleSize;
            }
        } else {
            if (width > reqWidth || height > reqWidth) {
                sampleSize = Math.round(width / ((float) reqWidth));
                int heightSampleSize = Math.round(height / ((float) reqWidth));
                if (sampleSize < heightSampleSize) {
                    sampleSize = heightSampleSize;
                }
            }
        }
        return sampleSize;
    }

    /**
     * Samples only when both sides exceed reqWidth. It then takes the smaller of width/reqWidth
     * and height/reqHeight, so the decoded image stays roughly at or above the box on each axis.
     * Example: 4000x3000 for a 1000x500 box gives 4 against 6, so 4. A reqHeight of -1 uses the
     * same branch as sampleSizeFit.
     */
    private static int sampleSizeExact(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0) {
            return sampleSize;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        if (reqHeight == -1) {
            sampleSize = Math.round(width / ((float) reqWidth));
            int heightSampleSize = Math.round(height / ((float) reqWidth));
            if (sampleSize > heightSampleSize) {
                sampleSize = heightSampleSize;
            }
        } else {
            if (width > reqWidth && height > reqWidth) {
                sampleSize = Math.round(((float) width) / reqWidth);
                int heightSampleSize = Math.round(((float) height) / reqHeight);
                if (sampleSize > heightSampleSize) {
                    sampleSize = heightSampleSize;
                }
            }
        }
        return sampleSize;
    }

    /**
     * Style 1 rounds the corners with a small radius, style 2 uses the full width as radius, and
     * any other style returns the bitmap unchanged. A backColor of 0 is replaced by light grey,
     * and reqHeight -1 is treated as 0.
     */
    public static Bitmap applyStyle(Bitmap bitmap, int reqWidth, int reqHeight, int style, boolean isRounded, int backColor) {
        if (bitmap == null) {
            return null;
        }
        Bitmap resultBitmap = null;
        float scale = ImageLoader2.getScale();
        if (backColor == 0) {
            backColor = Color.rgb(221, 221, 221);
        }
        if (reqHeight == -1) {
            reqHeight = 0;
        }
        try {
            switch (style) {
                case 1:
                    float rect = 2 * scale;
                    // The radius is 2*scale target pixels converted into source pixels by the
                    // ratio of bitmap width to reqWidth. Example: scale 2 with a 430-wide bitmap
                    // and reqWidth 100 gives 17.2, which is rounded up to 18. When reqHeight is 0
                    // the unconverted 2*scale is used instead.
                    float exactRadius = rect * bitmap.getWidth() / reqWidth;
                    int radius = (int) exactRadius;
                    // Round up any fractional part
                    if (exactRadius * 10f - radius * 10f > 0) {
                        radius++;
                    }
                    if (reqHeight == 0) {
                        radius = (int) rect;
                    }
                    // isRounded selects createScaledBorderedBitmap, whose border width is 3% of
                    // the bitmap width. Otherwise roundCorners is used.
                    if (isRounded) {
                        resultBitmap = app.text.BitmapUtils.createScaledBorderedBitmap(bitmap, radius, backColor, bitmap.getWidth() * 0.03f);
                    } else {
                        resultBitmap = app.text.BitmapUtils.roundCorners(bitmap, radius);
                    }
                    if (bitmap != resultBitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = resultBitmap;
                    break;
                case 2:
                    if (isRounded) {
                        float borderWidth = bitmap.getWidth() * 0.03f;
                        resultBitmap = app.text.BitmapUtils.createScaledBorderedBitmap(bitmap, bitmap.getWidth(), backColor, borderWidth);
                    } else {
                        resultBitmap = app.text.BitmapUtils.roundCorners(bitmap, bitmap.getWidth());
                    }
                    if (bitmap != resultBitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = resultBitmap;
                    break;
                default:
                    break;
            }
        } catch (OutOfMemoryError e) {
            // If the styling call itself throws, resultBitmap is still null, so null is returned
            // and the input is left unrecycled.
            e.printStackTrace();
            System.gc();
            return resultBitmap;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            System.gc();
            return resultBitmap;
        } catch (Throwable ignored) {
            return resultBitmap;
        }
        return bitmap;
    }

    /**
     * The key is first tried as a file path through decodeFileScaled. The bytes are decoded only
     * when that gives null and the bytes are present.
     */
    public static Bitmap decodeBytes(String key, int orientation, byte[] stream, int reqWidth, int reqHeight) {
        Bitmap finalBitmap = decodeFileScaled(key, reqWidth, reqHeight);
        if (finalBitmap != null || stream == null) {
            return finalBitmap;
        }
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inJustDecodeBounds = true;
            // This bounds-only pass fills outWidth and outHeight without allocating pixels. A
            // value of -1 means the bytes could not be read as an image.
            BitmapFactory.decodeByteArray(stream, 0, stream.length, options);
            if (options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }

            if (reqWidth <= 0) {
                // A negative width multiplies the image size; too large results fall back to twice the page/thumb size
                int pageSize = ImageLoader2.getPageSize();
                int thumbSize = ImageLoader2.getThumbSize();
                // A 90 or 270 degree orientation swaps the sides, so the box is worked out in
                // displayed axes.
                boolean rotated = orientation % 180 != 0;
                int naturalWidth = rotated ? options.outHeight : options.outWidth;
                int naturalHeight = rotated ? options.outWidth : options.outHeight;
                // Example: if pageSize were 400 and thumbSize 300, a 300x200 image with reqWidth
                // -2 becomes 600x400, which fits 800x600 and is kept. With -3 it becomes 900x600,
                // which exceeds 800, so the box falls back to 800x600.
                int resizeWidth = reqWidth == 0 ? naturalWidth : naturalWidth * -reqWidth;
                int resizeHeight = reqWidth == 0 ? naturalHeight : -reqWidth * naturalHeight;
                int reqWidthWithDebug = pageSize * 2;
                if (resizeWidth <= reqWidthWithDebug && resizeHeight <= thumbSize * 2) {
                    reqHeight = resizeHeight;
                    reqWidth = resizeWidth;
                } else {
                    reqWidth = reqWidthWithDebug;
                    reqHeight = thumbSize * 2;
                }
                // reqHeight is now a real height rather than 0 or -1, so the sample size is taken
                // against the box in the unrotated axes of the source.
                options.inSampleSize = rotated ? sampleSizeExact(options, reqHeight, reqWidth) : sampleSizeExact(options, reqWidth, reqHeight);
            } else if (reqHeight == 0) {
                options.inSampleSize = sampleSizeFit(options, reqWidth, reqWidth);
            } else {
                options.inSampleSize = sampleSizeExact(options, reqWidth, reqHeight);
            }

            options.inJustDecodeBounds = false;

            Bitmap unscaledBitmap = BitmapFactory.decodeByteArray(stream, 0, stream.length, options);
            // Rotation happens before resizeBitmap so the crop and scale work in displayed axes.
            if (unscaledBitmap != null && orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap resultBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), matrix, true);

                if (unscaledBitmap != resultBitmap && !unscaledBitmap.isRecycled()) {
                    unscaledBitmap.recycle();
                    System.gc();
                }
                unscaledBitmap = resultBitmap;
            }
            // resizeBitmap returns null for a null decode, so a failed decode gives null here.
            return resizeBitmap(unscaledBitmap, reqWidth, reqHeight);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            System.gc();
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Decodes at full size, without sampling or resizing, and applies only the rotation taken from
     * getJpegRotation. A key that is empty after nullToEmpty, or a path with no file, returns null
     * before any reading.
     */
    public static Bitmap decodeFile(String key) {
        String key2 = FormatUtils.nullToEmpty(key);
        if (key2.length() == 0) {
            return null;
        }
        File file = new File(key);
        if (!file.exists()) {
            return null;
        }

        FileInputStream stream = null;
        Bitmap resultBitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inJustDecodeBounds = true;
            // This bounds-only pass rejects unreadable files and supplies outMimeType for the
            // rotation lookup.
            BitmapFactory.decodeFile(key, options);
            if (options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inJustDecodeBounds = false;
            stream = new FileInputStream(file);
            final Bitmap unscaledBitmap = BitmapFactory.decodeStream(stream, null, options);
            if (unscaledBitmap != null) {
                int orientation = MediaFileUtils.getJpegRotation(key, options.outMimeType);
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    Bitmap scaledBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), matrix, true);
                    if (scaledBitmap != unscaledBitmap && !unscaledBitmap.isRecycled()) {
                        unscaledBitmap.recycle();
                    }
                    resultBitmap = scaledBitmap;
                } else {
                    resultBitmap = unscaledBitmap;
                }
            }
            // The stream is closed here on success and closed again in finally on every path.
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            System.gc();
        } catch (Throwable ignored) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable ignored) {
                }
            }
        }
        return resultBitmap;
    }

    /**
     * Sizes the decode the same way as decodeBytes, but reads the orientation from the file
     * itself. Every caught failure returns null rather than a partial bitmap.
     */
    public static Bitmap decodeFileScaled(String key, int reqWidth, int reqHeight) {
        String key2 = FormatUtils.nullToEmpty(key);
        if (key2.length() == 0) {
            return null;
        }
        File file = new File(key);
        if (!file.exists()) {
            return null;
        }
        Bitmap resultBitmap = null;

        InputStream stream = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(key, options);
            if (options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            // The orientation is needed before sizing, because a 90 or 270 degree rotation swaps
            // which side counts as the width.
            int orientation = MediaFileUtils.getJpegRotation(key, options.outMimeType);

            if (reqWidth <= 0) {
                // A negative width multiplies the image size; too large results fall back to twice the page/thumb size
                int pageSize = ImageLoader2.getPageSize();
                int thumbSize = ImageLoader2.getThumbSize();
                boolean rotated = orientation % 180 != 0;
                int naturalWidth = rotated ? options.outHeight : options.outWidth;
                int naturalHeight = rotated ? options.outWidth : options.outHeight;
                int resizeWidth = reqWidth == 0 ? naturalWidth : naturalWidth * -reqWidth;
                int resizeHeight = reqWidth == 0 ? naturalHeight : -reqWidth * naturalHeight;
                int reqWidthWithDebug = pageSize * 2;
                if (resizeWidth <= reqWidthWithDebug && resizeHeight <= thumbSize * 2) {
                    reqHeight = resizeHeight;
                    reqWidth = resizeWidth;
                } else {
                    reqWidth = reqWidthWithDebug;
                    reqHeight = thumbSize * 2;
                }
                options.inSampleSize = rotated ? sampleSizeExact(options, reqHeight, reqWidth) : sampleSizeExact(options, reqWidth, reqHeight);
            } else if (reqHeight == 0) {
                options.inSampleSize = sampleSizeFit(options, reqWidth, reqWidth);
            } else {
                options.inSampleSize = sampleSizeExact(options, reqWidth, reqHeight);
            }

            options.inJustDecodeBounds = false;
            stream = new FileInputStream(file);
            final Bitmap unscaledBitmap = BitmapFactory.decodeStream(stream, null, options);
            // Closing right after decoding frees the file before the rotation and resize steps
            // allocate more memory.
            stream.close();
            if (unscaledBitmap != null) {
                resultBitmap = unscaledBitmap;
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    Bitmap scaledBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
                    if (scaledBitmap != resultBitmap && !resultBitmap.isRecycled()) {
                        resultBitmap.recycle();
                    }
                    resultBitmap = scaledBitmap;
                }
            }
            // After the reqWidth <= 0 branch, reqHeight is a real height, so resizeBitmap uses its
            // square or crop mode rather than the width-only one.
            resultBitmap = resizeBitmap(resultBitmap, reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            System.gc();
            return null;
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable ignored) {
                }
            }
        }
        return resultBitmap;
    }

    /**
     * The style gets the caller's original reqWidth and reqHeight, not the box derived inside
     * decodeFileScaled. If decoding gives null, null is returned and no styling is done.
     */
    public static Bitmap loadFileStyled(String key, int reqWidth, int reqHeight, int style, boolean isRounded, int backColor) {
        Bitmap finalBitmap = BitmapUtils.decodeFileScaled(key, reqWidth, reqHeight);
        if (finalBitmap != null) {
            finalBitmap = applyStyle(finalBitmap, reqWidth, reqHeight, style, isRounded, backColor);
        }
        return finalBitmap;
    }

    /**
     * This mirrors loadFileStyled for byte input, with decodeBytes first trying the key as a file.
     */
    public static Bitmap decodeBytesStyled(String key, int orientation, byte[] stream, int reqWidth, int reqHeight, int style, boolean isRounded, int backColor) {
        Bitmap finalBitmap = BitmapUtils.decodeBytes(key, orientation, stream, reqWidth, reqHeight);
        if (finalBitmap != null) {
            finalBitmap = applyStyle(finalBitmap, reqWidth, reqHeight, style, isRounded, backColor);
        }
        return finalBitmap;
    }
}
