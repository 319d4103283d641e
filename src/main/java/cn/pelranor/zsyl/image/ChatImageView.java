/*
 * Shows one bitmap with pinch-zoom, one-finger panning and a back-key zoom-out. The drawn
 * transform is baseMatrix, which onLayout rebuilds to fit the bitmap to the view and which sets
 * minZoom and maxZoom, followed by suppMatrix, which holds the user's zoom and pan.
 * getImageViewMatrix combines the two, and each change is pushed to the view with setImageMatrix.
 * During a gesture, ACTION_DOWN records the start point and scale, a two-pointer ACTION_MOVE zooms
 * through zoomTo, a one-pointer ACTION_MOVE pans within the image edges, and ACTION_UP snaps the
 * image back into place. When the image fits the container or a pan reaches a horizontal edge,
 * atEdge is set and the parent may intercept the rest of the gesture.
 */
package cn.pelranor.zsyl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.log.AppLog;

public class ChatImageView extends ImageView {
    private int imageHeight;
    private int imageWidth;
    float minZoom;
    /**
     * Fit-to-view transform; it is rebuilt on every layout, so it should only be changed through
     * fitBitmapToView.
     */
    protected Matrix baseMatrix;
    /**
     * User zoom and pan applied after baseMatrix. Its x scale is the zoom relative to the fitted
     * size, so 1 means no user zoom.
     */
    protected Matrix suppMatrix;
    protected Bitmap bitmap;
    protected Handler handler;
    int layoutHeight;
    int layoutWidth;
    
    /**
     * Scratch buffer shared by getMatrixValue, so each call overwrites the values read by the
     * previous one.
     */
    private final float[] matrixValues;
    private Matrix displayMatrix;
    
    public ChatImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.baseMatrix = new Matrix();
        this.suppMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.matrixValues = new float[9];
        this.bitmap = null;
        this.handler = new Handler();
        this.layoutWidth = -1;
        this.layoutHeight = -1;
        this.initialScale = 0.0f;
        this.lastOriginScale = 0.0f;
        this.atEdge = false;
        // Matrix scale type is needed for the matrix passed to setImageMatrix to take effect at
        // all.
        this.setupScaleType();
    }
    
    /**
     * Scales uniformly by the smaller of the width and height ratios so the whole bitmap fits,
     * then centers the leftover space. For example, a 1080x1920 view and a 540x1200 bitmap give
     * ratios 2.0 and 1.6, so min is 1.6, maxZoom is 8.0, the scaled size is 864x1920, and the
     * translation is (108, 0). A null or recycled bitmap leaves the matrix and the zoom limits
     * unchanged.
     */
    private void fitBitmapToView(final Bitmap bitmap, final Matrix matrix) {
        if (bitmap != null && (!bitmap.isRecycled())) {
            final float viewWidth = (float)this.getWidth();
            final float viewHeight = (float)this.getHeight();
            final float bitmapWidth = (float)bitmap.getWidth();
            final float bitmapHeight = (float)bitmap.getHeight();
            matrix.reset();
            final float min = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
            this.minZoom = min;
            this.maxZoom = 5.0f * min;
            matrix.postScale(min, min);
            matrix.postTranslate((viewWidth - bitmapWidth * min) / 2.0f, (viewHeight - bitmapHeight * min) / 2.0f);
        }
    }
    
    private void setupScaleType() {
        this.setScaleType (ImageView.ScaleType.MATRIX);
    }
    
    /**
     * horizontal handles the x axis and vertical the y axis. An axis smaller than the view is
     * centered; otherwise any gap at the leading edge is removed, or else any gap at the trailing
     * edge.
     */
    protected void centerImage(final boolean horizontal, final boolean vertical) {
        if (this.bitmap == null) {
            return;
        }
        if (!this.bitmap.isRecycled()) {
            final Matrix imageViewMatrix = this.getImageViewMatrix();
            final RectF rectF = new RectF(0.0f, 0.0f, this.bitmap.getWidth(), this.bitmap.getHeight());
            // Maps the bitmap bounds through the current display matrix to get the on-screen
            // rectangle in view pixels.
            imageViewMatrix.mapRect(rectF);
            final float height = rectF.height();
            final float width = rectF.width();
            float translateY = 0.0f;
            if (vertical) {
                final int viewHeight = this.getHeight();
                if (height < viewHeight) {
                    // For example, a view height of 1000, an image height of 600 and a top of 100
                    // give (1000-600)/2 - 100 = 100, so the top moves to 200.
                    translateY = (viewHeight - height) / 2.0f - rectF.top;
                }
                else if (rectF.top > 0.0f) {
                    translateY = -rectF.top;
                }
                else if (rectF.bottom < viewHeight) {
                    translateY = this.getHeight() - rectF.bottom;
                }
            }
            float translateX = 0.0f;
            if (horizontal) {
                final int viewWidth = this.getWidth();
                if (width < viewWidth) {
                    translateX = (viewWidth - width) / 2.0f - rectF.left;
                }
                else if (rectF.left > 0.0f) {
                    translateX = -rectF.left;
                }
                else if (rectF.right < viewWidth) {
                    translateX = viewWidth - rectF.right;
                }
            }
            // The correction is added to suppMatrix, so the fitted baseMatrix stays as it is.
            this.translateImage(translateX, translateY);
            this.setImageMatrix(this.getImageViewMatrix());
        }
    }
    
    protected float getMatrixScale(final Matrix matrix) {
        // Reads only the x scale, which equals the uniform zoom as long as only uniform scales and
        // translations are applied.
        return this.getMatrixValue(matrix, Matrix.MSCALE_X);
    }
    
    protected float getMatrixValue(final Matrix matrix, final int index) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[index];
    }

    public void translateImage(final float dx, final float dy) {
        // Post-translating moves the image by dx and dy view pixels, whatever the current zoom.
        this.suppMatrix.postTranslate(dx, dy);
        this.setImageMatrix(this.getImageViewMatrix());
    }

    public void zoomToCenter(final float scale) {
        this.zoomTo(scale, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
    }

    float maxZoom;

    final float overZoomScale = 1.25f;

    public int getImageHeight() {
        return this.imageHeight;
    }
    
    protected Matrix getImageViewMatrix() {
        // Order matters: base first, then supp, so user zoom and pan act on the already fitted
        // image. The returned matrix is a shared instance that the next call overwrites.
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.suppMatrix);
        return this.displayMatrix;
    }
    
    public int getImageWidth() {
        return this.imageWidth;
    }

    public float getMaxZoom() {
        return this.maxZoom;
    }

    public float getMiniZoom() {
        return this.minZoom;
    }
    
    public float getScale() {
        // Because the base scale equals minZoom, multiplying by the supp scale gives the total
        // on-screen scale. For example, minZoom 0.5 and supp scale 2 give 1.0.
        return this.getMatrixScale(this.suppMatrix) * this.minZoom;
    }
    
    public float getScaleRate() {
        return this.getMatrixScale(this.suppMatrix);
    }
    
    protected void zoomTo(float scale, final float pivotX, final float pivotY) {
        // Clamps the requested total scale to the range from minZoom to maxZoom before the
        // relative factor is worked out.
        if (scale > this.maxZoom) {
            scale = this.maxZoom;
        }
        else if (scale < this.minZoom) {
            scale = this.minZoom;
        }
        // Converts the absolute scale into a relative factor for postScale. For example, with a
        // current scale of 1.0, a request of 1.5 gives a factor of 1.5, so supp goes from 2 to 3
        // when minZoom is 0.5. A factor of exactly 1 does nothing.
        final float factor = scale / this.getScale();
        if (factor == 1.0f) {
            return;
        }
        this.suppMatrix.postScale(factor, factor, pivotX, pivotY);
        this.setImageMatrix(this.getImageViewMatrix());
        // Scaling about a pivot can leave gaps at the edges, so both axes are recentered or
        // re-aligned after each zoom.
        this.centerImage(true, true);
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawing exceptions, such as a recycled bitmap, are logged and that frame is skipped, so
        // they never leave onDraw.
        try {
            super.onDraw(canvas);
        }
        catch (Exception ex) {
            AppLog.logRecord("", "MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
        }
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Tracking the back key here lets onKeyUp check isTracking().
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            keyEvent.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        // Only a tracked, uncancelled back press while zoomed in is consumed; it zooms back to the
        // fitted size. At the fitted scale the key is passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.isTracking() && !keyEvent.isCanceled() && this.getScale() > this.minZoom) {
            this.zoomToCenter(this.minZoom);
            return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }
    
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Records the laid-out size. The fit is then recomputed while suppMatrix is kept, so the
        // user's zoom is reapplied on top of the new base.
        this.layoutWidth = right - left;
        this.layoutHeight = bottom - top;
        if (this.bitmap != null) {
            this.fitBitmapToView(this.bitmap, this.baseMatrix);
            this.setImageMatrix(this.getImageViewMatrix());
        }
    }
    
    @Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
        try {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // A zero pinch distance marks that no pinch baseline exists yet, so the next
                    // two-pointer move only records one.
                    this.lastPinchDistance = 0.0f;
                    this.lastTouchX = motionEvent.getX();
                    this.lastTouchY = motionEvent.getY();
                    this.lastPinchScale = this.getScale();
                    // Keeps the parent from intercepting by default. The move and up handling
                    // hands control back only when the image can't pan further.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // If an edge was reached during this gesture, the parent already had control,
                    // so the flag is cleared and no snap happens.
                    if (this.atEdge) {
                        this.atEdge = false;
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    // Snap the image back so it fills or is centered in the container
                    final float scaledWidth = this.getScale() * this.getImageWidth();
                    final float scaledHeight = this.getScale() * this.getImageHeight();
                    // Snapping only applies when the scaled image is at least as wide or as tall
                    // as the container. A smaller image is left where it is.
                    if ((int)scaledWidth >= this.containerWidth || (int)scaledHeight >= this.containerHeight) {
                        final float[] values = new float[9];
                        this.getImageMatrix().getValues(values);
                        final float top = values[Matrix.MTRANS_Y];
                        final float bottom = top + scaledHeight;
                        float bandTop = 0.0f;
                        float bandBottom = this.containerHeight;
                        // The target band is the whole container height when the image is taller.
                        // Otherwise it is the centered strip the image should occupy.
                        if ((int)scaledHeight <= this.containerHeight) {
                            bandTop = (this.containerHeight - scaledHeight) / 2.0f;
                            bandBottom = bandTop + scaledHeight;
                        }
                        float dy;
                        // If both edges sit above the band, the image moves down by the smaller
                        // positive gap. For example, with a container of 1000 and an image height
                        // of 1200, a top of -300 and a bottom of 900 give gaps of 300 and 100, so
                        // dy is 100 and the bottom lands at 1000.
                        if (top < bandTop && bottom < bandBottom) {
                            final float topGap = bandTop - top;
                            final float bottomGap = bandBottom - bottom;
                            dy = ((topGap > bottomGap) ? bottomGap : topGap);
                        }
                        else {
                            dy = 0.0f;
                            // If both edges sit below the band, both gaps are negative and the one
                            // closer to zero is used, so the image moves up only as far as needed.
                            if (top > bandTop && bottom > bandBottom) {
                                final float topGap = bandTop - top;
                                final float bottomGap = bandBottom - bottom;
                                dy = ((topGap > bottomGap) ? topGap : bottomGap);
                            }
                        }
                        final float left = values[Matrix.MTRANS_X];
                        final float right = left + scaledWidth;
                        float bandLeft = 0.0f;
                        float bandRight = this.containerWidth;
                        if ((int)scaledWidth <= this.containerWidth) {
                            bandLeft = (this.containerWidth - scaledWidth) / 2.0f;
                            bandRight = bandLeft + scaledWidth;
                        }
                        float dx;
                        // The horizontal axis uses the same band and gap rules as the vertical
                        // axis, with left and right in place of top and bottom.
                        if (left < bandLeft && right < bandRight) {
                            final float rightGap = bandRight - right;
                            final float leftGap = bandLeft - left;
                            dx = ((rightGap > leftGap) ? leftGap : rightGap);
                        }
                        else {
                            dx = 0.0f;
                            if (left > bandLeft && right > bandRight) {
                                final float rightGap = bandRight - right;
                                final float leftGap = bandLeft - left;
                                dx = ((rightGap > leftGap) ? rightGap : leftGap);
                            }
                        }
                        if (dx != 0.0f || dy != 0.0f) {
                            this.translateImage(dx, dy);
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    this.lastPinchDistance = 0.0f;
                    // The pointer that stays down becomes the pan anchor, so a pan that continues
                    // after lifting one finger of a pinch does not jump.
                    final int remaining = (motionEvent.getActionIndex() == 0) ? 1 : 0;
                    this.lastTouchX = motionEvent.getX(remaining);
                    this.lastTouchY = motionEvent.getY(remaining);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // With exactly two pointers the move is a pinch. Any other count falls through
                    // to panning.
                    if (motionEvent.getPointerCount() == 2) {
                        final float pinchDx = motionEvent.getX(0) - motionEvent.getX(1);
                        final float pinchDy = motionEvent.getY(0) - motionEvent.getY(1);
                        final float sqrt = (float)Math.sqrt(pinchDx * pinchDx + pinchDy * pinchDy);
                        if (this.lastPinchDistance == 0.0f) {
                            this.lastPinchDistance = sqrt;
                        }
                        else {
                            // The pivot is the midpoint between the two pointers. The baseline then
                            // moves to this step, so each move scales by the ratio to the previous
                            // move.
                            this.zoomTo(this.lastPinchScale * (sqrt / this.lastPinchDistance), pinchDx / 2.0f + motionEvent.getX(1), pinchDy / 2.0f + motionEvent.getY(1));
                            this.lastPinchDistance = sqrt;
                            this.lastPinchScale = this.getScale();
                        }
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    // Panning uses the scale recorded at ACTION_DOWN or at the last pinch step,
                    // not a fresh reading.
                    final float scaledWidth = this.lastPinchScale * this.getImageWidth();
                    final float scaledHeight = this.lastPinchScale * this.getImageHeight();
                    // An image that fits the container in both directions can't pan, so the
                    // gesture is released to the parent.
                    if ((int)scaledWidth <= this.containerWidth && (int)scaledHeight <= this.containerHeight) {
                        this.atEdge = true;
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    // A step is the previous position minus the current one, so a positive value
                    // means the finger moved up or left. The image is translated by the negated
                    // step.
                    float stepX = this.lastTouchX - motionEvent.getX();
                    float stepY = this.lastTouchY - motionEvent.getY();
                    this.lastTouchX = motionEvent.getX();
                    this.lastTouchY = motionEvent.getY();
                    final float[] values2 = new float[9];
                    this.getImageMatrix().getValues(values2);
                    final float top = values2[Matrix.MTRANS_Y];
                    final float bottom = top + scaledHeight;
                    // When dragging down, the step is clamped so the top stops at 0. For example,
                    // a top of -50 and a stepY of -80 would overshoot by 30, so stepY becomes -50
                    // and the image moves down exactly 50.
                    if (stepY < 0.0f && top < 0.0f) {
                        if (top - stepY > 0.0f) {
                            stepY = top;
                        }
                    }
                    else if (stepY > 0.0f) {
                        // When dragging up, the bottom is kept from rising above the container.
                        // For example, a bottom of 1050 with a container of 1000 and a stepY of 80
                        // becomes a step of 50. If the bottom is already inside the container,
                        // there is no vertical movement.
                        if (bottom > this.containerHeight) {
                            if (bottom - stepY < this.containerHeight) {
                                stepY = bottom - this.containerHeight;
                            }
                        }
                        else {
                            stepY = 0.0f;
                        }
                    }
                    else {
                        stepY = 0.0f;
                    }
                    final float left = values2[Matrix.MTRANS_X];
                    final float right = left + scaledWidth;
                    // Dragging further past a horizontal edge that is already exactly aligned
                    // hands the gesture to the parent instead of panning.
                    if ((stepX < 0.0f && left == 0.0f) || (stepX > 0.0f && right == this.containerWidth)) {
                        this.atEdge = true;
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    // Horizontal steps are clamped the same way as vertical ones: left stops at 0
                    // and right stops at containerWidth.
                    if (stepX < 0.0f && left < 0.0f) {
                        this.translateImage(-((left - stepX >= 0.0f) ? left : stepX), -stepY);
                    }
                    else if (stepX > 0.0f) {
                        if (right > this.containerWidth) {
                            this.translateImage(-((right - stepX < this.containerWidth) ? (right - this.containerWidth) : stepX), -stepY);
                        }
                        else {
                            this.translateImage(0.0f, -stepY);
                        }
                    }
                    else {
                        this.translateImage(0.0f, -lastTouchY);
                    }
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
            }
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return true;
        }
        return true;
    }
    
    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Stores the bitmap and its size, with 0 for null. The fitted base matrix is only
        // recomputed at the next onLayout.
        this.bitmap = bitmap;
        int height = 0;
        if (this.bitmap == null) {
            height = 0;
        }
        else {
            height = bitmap.getHeight();
        }
        this.setImageHeight(height);
        int width;
        if (this.bitmap == null) {
            width = 0;
        }
        else {
            width = bitmap.getWidth();
        }
        this.setImageWidth(width);
        final Drawable drawable = this.getDrawable();
        if (drawable != null) {
            drawable.setDither(true);
        }
    }
    
    public void setImageHeight(final int imageHeight) {
        this.imageHeight = imageHeight;
    }
    
    public void setImageWidth(final int imageWidth) {
        this.imageWidth = imageWidth;
    }
    
    public ChatImageView(final Context context) {
        super(context);
        this.baseMatrix = new Matrix();
        this.suppMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.matrixValues = new float[9];
        this.bitmap = null;
        this.handler = new Handler();
        this.layoutWidth = -1;
        this.layoutHeight = -1;
        this.initialScale = 0.0f;
        this.lastOriginScale = 0.0f;
        this.atEdge = false;
        this.setupScaleType();
    }
    
    public void setonRecycleListener(final OnRecycleListener listener) {
    }
    
    /**
     * Container size that the touch handling compares the scaled image against when panning,
     * snapping and deciding on hand-off.
     */
    int containerHeight;
    int containerWidth;
    float initialScale;
    float lastOriginScale;
    float lastPinchDistance;
    float lastPinchScale;
    float lastTouchX;
    float lastTouchY;
    /**
     * Set when the gesture has been handed to the parent at an edge or because the image fits, and
     * cleared on ACTION_UP.
     */
    boolean atEdge;
    
    public interface OnRecycleListener
    {
    }
}
