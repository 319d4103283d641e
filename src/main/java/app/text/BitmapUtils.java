/*
 * Builds new ARGB_8888 bitmaps from a source image: stretched resizes, rounded-corner masks,
 * colored frames and scaled logos. toCircleWithOptions scales and then hands off to
 * createBorderedBitmap or roundCornersWithBackground, and createBorderedBitmap rounds twice,
 * before and after framing. Several methods recycle their input, always or on a clean flag, so
 * callers must drop it.
 */
package app.text;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class BitmapUtils {
    private static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    
    public static Bitmap resizeBitmap(Bitmap original, int width, int height) {
        // Null or recycled input is returned as is; any other input is recycled at the end.
        if (original == null || original.isRecycled()) return original;
        int srcWidth = original.getWidth();
        int srcHeight = original.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Config.ARGB_8888);
        Canvas cas = new Canvas(bitmap);
        // Separate factors stretch to exactly width by height: 200x100 into 100x100 scales by 0.5
        // and 1.0.
        float scaleX = width / (float) srcWidth;
        float scaleY = height / (float) srcHeight;
        cas.scale(scaleX, scaleY);
        cas.setDrawFilter(drawFilter);
        Paint paint = new Paint();
        paint.setShadowLayer(10.0f, 15.0f, 15.0f, 0xCCCCCC);
        cas.drawBitmap(original, 0, 0, paint);
        cas.save();
        cas.restore();
        if (!original.isRecycled())
            original.recycle();
        return bitmap;
    }

    /**
     * The logo scaled to a size x size square, cut to a bordered circle when circleRound is set;
     * drawn in the middle of a QR code.
     */
    public static Bitmap createLogo(Bitmap logo, int size, boolean circleRound) {
        Bitmap scaled = Bitmap.createScaledBitmap(logo, size, size, true);
        // Radius size / 2 gives back 2 * radius pixels, so size 101 yields 100.
        return circleRound ? toCircle(scaled, size / 2, true) : scaled;
    }

    public static Bitmap createScaledBorderedBitmap(Bitmap original, float scale, int textColor, float borderWidth) {
        // Dividing by width cancels the later multiply, so scale acts as a pixel radius: width 200
        // and scale 20 give a radius of 20.
        return createBorderedBitmap( original, scale/original.getWidth(), textColor, borderWidth, true);
    }


    public static Bitmap createBorderedBitmap(Bitmap original, float roundness, int textColor, float borderWidth, boolean pCleanOriginal) {
        if (original == null || original.isRecycled()) return null;
        // Truncated to whole pixels and kept at least 1: 2.7 gives 2, 0.5 gives 1.
        int borderAbsoluteWidth = (int)(borderWidth>1?borderWidth:1);

        float scaledRoundness = original.getWidth() * roundness;
        Bitmap rounded = roundCornersWithBackground(original, scaledRoundness, 0, pCleanOriginal);

        // One border width is added on every side, and the rounded image is drawn inset by it.
        Bitmap bitmap = Bitmap.createBitmap(rounded.getWidth() + 2*borderAbsoluteWidth,
                rounded.getHeight() + 2 * borderAbsoluteWidth, Config.ARGB_8888);
        Canvas cas = new Canvas(bitmap);
        cas.drawColor(textColor);
        float left = borderAbsoluteWidth;
        float top = borderAbsoluteWidth;
        cas.drawBitmap(rounded, left, top, null);
        cas.save();
        cas.restore();
        if (rounded != original && !rounded.isRecycled()) {
            rounded.recycle();
        }

        // the framed bitmap gets a corner radius that includes the border
        bitmap = roundCornersWithBackground(bitmap, (roundness < 1.0f ? (int)(scaledRoundness + left * roundness) : (int)scaledRoundness + borderAbsoluteWidth), 0, true);

        return bitmap;
    }

    public static Bitmap roundCorners(Bitmap original, float roundness) {
        return roundCornersWithBackground(original, roundness, 0, true);
    }

    public static Bitmap roundCornersWithBackground(Bitmap original, float roundness, int textColor, boolean pCleanOriginal) {
        if (original == null || original.isRecycled()) return null;

        Bitmap transImage = Bitmap.createBitmap(original.getWidth(),
                original.getHeight(),
                Config.ARGB_8888);
                                             
        Canvas cas = new Canvas(transImage);
        // Paints only for a color that is positive as an int; every caller in this class passes 0.
        if (textColor > 0)
            cas.drawColor(textColor);
        
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, original.getWidth(), original.getHeight());
        final RectF rectF = new RectF(rect);
        
        cas.drawRoundRect(rectF, roundness, roundness, paint);

        // SRC_IN keeps the image only where the rounded mask was drawn, so the corners end up
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        cas.drawBitmap(original, rect, rect, paint);
        
        if (pCleanOriginal && original != transImage && !original.isRecycled()) {
            original.recycle();
        }

        return transImage;
    }

    public static Bitmap toCircle(Bitmap original, int radius, boolean border) {
        return toCircleWithOptions( original, radius, border, true);
    }

    // scales to 2 * radius wide, then rounds the corners, optionally with a white border
    public static Bitmap toCircleWithOptions(Bitmap original, int radius, boolean border, boolean pCleanOriginal) {
        if (original == null || original.isRecycled()) return original;

        Bitmap resized;
        Matrix matrix = new Matrix();
        // One factor serves both axes, so only the width becomes 2 * radius: 400x300 at radius 50
        // gives 100x75.
        float scale = (2.0f * radius) / original.getWidth();
        matrix.setScale(scale, scale);
        resized = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
        // A new scaled copy is owned here, so the next step always frees it.
        if (resized != original) {
            if (pCleanOriginal && !original.isRecycled()) {
                original.recycle();
            }
            pCleanOriginal = true;
        }

        if (border) {
            double borderWidthRatio = 0.02;
            // Border is 2% of the width and radius 20% of it: 100 pixels wide gives a 2 pixel
            // white frame and a 104 pixel result.
            return createBorderedBitmap(resized, 0.2f, Color.WHITE, (int)(resized.getWidth() * borderWidthRatio), pCleanOriginal);
        } else {
            double borderWidthRatio = 0.2;
            return roundCornersWithBackground(resized, (int)(resized.getWidth() * borderWidthRatio), 0, pCleanOriginal);
        }
    }

}
