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
     * baseMatrix holds the fit-to-view transform; suppMatrix holds user zoom and pan on top of it.
     */
    protected Matrix baseMatrix;
    protected Matrix suppMatrix;
    protected Bitmap bitmap;
    protected Handler handler;
    int layoutHeight;
    int layoutWidth;
    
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
        this.setupScaleType();
    }
    
    /**
     * Scales uniformly by the smaller view/bitmap ratio so the whole bitmap fits, then centers it.
     * For example, a 540x540 bitmap in a 1080x1920 view gives min 2, maxZoom 10, and a y offset of
     * 420.
     */
    private void fitBitmapToView(final Bitmap bitmap, final Matrix matrix) {
        if (bitmap != null && (!bitmap.isRecycled())) {
            final float n = (float)this.getWidth();
            final float n2 = (float)this.getHeight();
            final float n3 = (float)bitmap.getWidth();
            final float n4 = (float)bitmap.getHeight();
            matrix.reset();
            final float min = Math.min(n / n3, n2 / n4);
            this.minZoom = min;
            this.maxZoom = 5.0f * min;
            matrix.postScale(min, min);
            matrix.postTranslate((n - n3 * min) / 2.0f, (n2 - n4 * min) / 2.0f);
        }
    }
    
    private void setupScaleType() {
        this.setScaleType (ImageView.ScaleType.MATRIX);
    }
    
    /**
     * b handles the horizontal axis and b2 the vertical one. An axis smaller than the view is
     * centered; otherwise any gap at the leading edge is removed, or else any gap at the trailing
     * edge.
     */
    protected void centerImage(final boolean b, final boolean b2) {
        if (this.bitmap == null) {
            return;
        }
        if (!this.bitmap.isRecycled()) {
            final Matrix imageViewMatrix = this.getImageViewMatrix();
            final RectF rectF = new RectF(0.0f, 0.0f, this.bitmap.getWidth(), this.bitmap.getHeight());
            imageViewMatrix.mapRect(rectF);
            final float height = rectF.height();
            final float width = rectF.width();
            float translateY = 0.0f;
            if (b2) {
                final int height2 = this.getHeight();
                if (height < height2) {
                    translateY = (height2 - height) / 2.0f - rectF.top;
                }
                else if (rectF.top > 0.0f) {
                    translateY = -rectF.top;
                }
                else if (rectF.bottom < height2) {
                    translateY = this.getHeight() - rectF.bottom;
                }
            }
            float translateX = 0.0f;
            if (b) {
                final int width2 = this.getWidth();
                if (width < width2) {
                    translateX = (width2 - width) / 2.0f - rectF.left;
                }
                else if (rectF.left > 0.0f) {
                    translateX = -rectF.left;
                }
                else if (rectF.right < width2) {
                    translateX = width2 - rectF.right;
                }
            }
            this.translateImage(translateX, translateY);
            this.setImageMatrix(this.getImageViewMatrix());
        }
    }
    
    protected float getMatrixScale(final Matrix matrix) {
        return this.getMatrixValue(matrix, 0);
    }
    
    /**
     * Reuses one scratch array, so a returned value must be read before the next call. Index 0 is
     * the x scale.
     */
    protected float getMatrixValue(final Matrix matrix, final int n) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[n];
    }

    public void translateImage(final float n, final float n2) {
        this.suppMatrix.postTranslate(n, n2);
        this.setImageMatrix(this.getImageViewMatrix());
    }

    public void zoomToCenter(final float n) {
        this.zoomTo(n, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
    }

    float maxZoom;

    final float overZoomScale = 1.25f;

    public int getImageHeight() {
        return this.imageHeight;
    }
    
    /**
     * The returned matrix is shared and is overwritten by the next call. baseMatrix is applied
     * first, then suppMatrix.
     */
    protected Matrix getImageViewMatrix() {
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
    
    /**
     * Absolute scale against bitmap pixels: the suppMatrix scale times minZoom, which is the base
     * fit scale. zoomTo clamps and compares in these same units.
     */
    public float getScale() {
        return this.getMatrixScale(this.suppMatrix) * this.minZoom;
    }
    
    public float getScaleRate() {
        return this.getMatrixScale(this.suppMatrix);
    }
    
    protected void zoomTo(float n, final float n2, final float n3) {
        if (n > this.maxZoom) {
            n = this.maxZoom;
        }
        else if (n < this.minZoom) {
            n = this.minZoom;
        }
        // Converts the target into a relative factor. For example, current 2.0 and target 4.0
        // post-scale suppMatrix by 2.0 about the pivot.
        final float n4 = n / this.getScale();
        // An unchanged scale needs no matrix update or recentering.
        if (n4 == 1.0f) {
            return;
        }
        this.suppMatrix.postScale(n4, n4, n2, n3);
        this.setImageMatrix(this.getImageViewMatrix());
        this.centerImage(true, true);
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawing errors, such as a recycled bitmap, are logged and the frame is skipped instead
        // of propagating.
        try {
            super.onDraw(canvas);
        }
        catch (Exception ex) {
            AppLog.logRecord("", "MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
        }
    }
    
    @Override
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        // Key code 4 is the back key. Tracking it here lets onKeyUp check isTracking().
        if (n == 4 && keyEvent.getRepeatCount() == 0) {
            keyEvent.startTracking();
            return true;
        }
        return super.onKeyDown(n, keyEvent);
    }
    
    @Override
    public boolean onKeyUp(final int n, final KeyEvent keyEvent) {
        // Back first resets a zoomed image and consumes the key. At minimum zoom it falls through
        // to the default handling.
        if (n == 4 && keyEvent.isTracking() && !keyEvent.isCanceled() && this.getScale() > this.minZoom) {
            this.zoomToCenter(this.minZoom);
            return true;
        }
        return super.onKeyUp(n, keyEvent);
    }
    
    /**
     * The base fit is recomputed on every layout, so minZoom and maxZoom follow the view size.
     * User zoom and pan in suppMatrix are kept.
     */
    @Override
    protected void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        super.onLayout(b, n, n2, n3, n4);
        this.layoutWidth = n3 - n;
        this.layoutHeight = n4 - n2;
        if (this.bitmap != null) {
            this.fitBitmapToView(this.bitmap, this.baseMatrix);
            this.setImageMatrix(this.getImageViewMatrix());
        }
    }
    
    /**
     * The event is always consumed, including when the IllegalArgumentException is caught.
     */
    @Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
        try {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Clearing the distance makes the first two-finger move seed it, so no zoom
                    // jump happens on that move.
                    this.lastPinchDistance = 0.0f;
                    this.lastTouchX = motionEvent.getX();
                    this.lastTouchY = motionEvent.getY();
                    this.lastPinchScale = this.getScale();
                    // Stops the parent from intercepting so drags and pinches reach this view. It
                    // is released only when an edge or fitting case is reached.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A move already handed the gesture to the parent, so the snap-back is
                    // skipped.
                    if (this.atEdge) {
                        this.atEdge = false;
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    // Snap the image back so it fills or is centered in the container
                    final float n = this.getScale() * this.getImageWidth();
                    final float n2 = this.getScale() * this.getImageHeight();
                    if ((int)n >= this.containerWidth || (int)n2 >= this.containerHeight) {
                        final float[] values = new float[9];
                        this.getImageMatrix().getValues(values);
                        final float n3 = values[5];
                        final float n4 = n3 + n2;
                        float n5 = 0.0f;
                        // The allowed vertical band is the whole container. When the image fits in
                        // height, the band shrinks to the centered span of the image's own height.
                        float n6 = this.containerHeight;
                        if ((int)n2 <= this.containerHeight) {
                            n5 = (this.containerHeight - n2) / 2.0f;
                            n6 = n5 + n2;
                        }
                        float n9;
                        // Both edges sit above the allowed band, so the image moves down by the
                        // smaller gap. For example, in a 1000 px container with top -300 and
                        // bottom 900, the gaps are 300 and 100, so it moves 100 and the bottom
                        // meets the container edge.
                        if (n3 < n5 && n4 < n6) {
                            final float n7 = n5 - n3;
                            final float n8 = n6 - n4;
                            n9 = ((n7 > n8) ? n8 : n7);
                        }
                        else {
                            n9 = 0.0f;
                            // Both edges sit below the band, so the image moves up by the smaller
                            // magnitude. Both gaps are negative here, which is why the larger
                            // value is taken.
                            if (n3 > n5 && n4 > n6) {
                                final float n10 = n5 - n3;
                                final float n11 = n6 - n4;
                                n9 = ((n10 > n11) ? n10 : n11);
                            }
                        }
                        final float n12 = values[2];
                        final float n13 = n12 + n;
                        float n14 = 0.0f;
                        float n15 = this.containerWidth;
                        if ((int)n <= this.containerWidth) {
                            n14 = (this.containerWidth - n) / 2.0f;
                            n15 = n14 + n;
                        }
                        float n18;
                        if (n12 < n14 && n13 < n15) {
                            final float n16 = n15 - n13;
                            final float n17 = n14 - n12;
                            n18 = ((n16 > n17) ? n17 : n16);
                        }
                        else {
                            n18 = 0.0f;
                            if (n12 > n14 && n13 > n15) {
                                final float n19 = n15 - n13;
                                final float n20 = n14 - n12;
                                n18 = ((n19 > n20) ? n19 : n20);
                            }
                        }
                        if (n18 != 0.0f || n9 != 0.0f) {
                            this.translateImage(n18, n9);
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    this.lastPinchDistance = 0.0f;
                    final int remaining = (motionEvent.getActionIndex() == 0) ? 1 : 0;
                    this.lastTouchX = motionEvent.getX(remaining);
                    this.lastTouchY = motionEvent.getY(remaining);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (motionEvent.getPointerCount() == 2) {
                        final float n21 = motionEvent.getX(0) - motionEvent.getX(1);
                        final float n22 = motionEvent.getY(0) - motionEvent.getY(1);
                        final float sqrt = (float)Math.sqrt(n21 * n21 + n22 * n22);
                        if (this.lastPinchDistance == 0.0f) {
                            this.lastPinchDistance = sqrt;
                        }
                        else {
                            // The pivot is the midpoint between the two pointers. The baseline then
                            // moves to this step, so each move scales by the ratio to the previous
                            // move.
                            this.zoomTo(this.lastPinchScale * (sqrt / this.lastPinchDistance), n21 / 2.0f + motionEvent.getX(1), n22 / 2.0f + motionEvent.getY(1));
                            this.lastPinchDistance = sqrt;
                            this.lastPinchScale = this.getScale();
                        }
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    // This uses the scale saved at ACTION_DOWN or at the last pinch step, not
                    // getScale(). If the image fits inside the container on both axes, the drag
                    // goes to the parent.
                    final float n23 = this.lastPinchScale * this.getImageWidth();
                    final float n24 = this.lastPinchScale * this.getImageHeight();
                    if ((int)n23 <= this.containerWidth && (int)n24 <= this.containerHeight) {
                        this.atEdge = true;
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    // The delta is previous minus current, so it is positive when the finger moves
                    // up or left. The image is translated by its negation.
                    float lastTouchX = this.lastTouchX - motionEvent.getX();
                    float lastTouchY = this.lastTouchY - motionEvent.getY();
                    this.lastTouchX = motionEvent.getX();
                    this.lastTouchY = motionEvent.getY();
                    final float[] values2 = new float[9];
                    this.getImageMatrix().getValues(values2);
                    final float n25 = values2[5];
                    final float n26 = n25 + n24;
                    // Dragging down is allowed only while the top is above 0 and stops the top at
                    // 0. For example, with top -30 and a finger drag of 50, the step becomes 30.
                    if (lastTouchY < 0.0f && n25 < 0.0f) {
                        if (n25 - lastTouchY > 0.0f) {
                            lastTouchY = n25;
                        }
                    }
                    else if (lastTouchY > 0.0f) {
                        if (n26 > this.containerHeight) {
                            if (n26 - lastTouchY < this.containerHeight) {
                                lastTouchY = n26 - this.containerHeight;
                            }
                        }
                        else {
                            lastTouchY = 0.0f;
                        }
                    }
                    else {
                        lastTouchY = 0.0f;
                    }
                    final float n27 = values2[2];
                    final float n28 = n27 + n23;
                    // If the image is already at a horizontal edge and the drag pushes past it,
                    // the gesture goes to the parent and ACTION_UP skips the snap-back.
                    if ((lastTouchX < 0.0f && n27 == 0.0f) || (lastTouchX > 0.0f && n28 == this.containerWidth)) {
                        this.atEdge = true;
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    if (lastTouchX < 0.0f && n27 < 0.0f) {
                        this.translateImage(-((n27 - lastTouchX >= 0.0f) ? n27 : lastTouchX), -lastTouchY);
                    }
                    else if (lastTouchX > 0.0f) {
                        if (n28 > this.containerWidth) {
                            this.translateImage(-((n28 - lastTouchX < this.containerWidth) ? (n28 - this.containerWidth) : lastTouchX), -lastTouchY);
                        }
                        else {
                            this.translateImage(0.0f, -lastTouchY);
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
    
    /**
     * A null bitmap records 0x0. The base matrix is refit only in onLayout.
     */
    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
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
     * These are the bounds used by the touch handling for clamping and snap-back. They are
     * separate from layoutWidth and layoutHeight.
     */
    int containerHeight;
    int containerWidth;
    float initialScale;
    float lastOriginScale;
    float lastPinchDistance;
    float lastPinchScale;
    float lastTouchX;
    float lastTouchY;
    boolean atEdge;
    
    public interface OnRecycleListener
    {
    }
}
