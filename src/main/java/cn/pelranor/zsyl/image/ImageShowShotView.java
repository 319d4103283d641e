/*
 * Shows an image with a movable, resizable crop rectangle and cuts the chosen region out of the
 * bitmap. Each onDraw runs updateCropRect, which derives imageBounds, the on-screen area of the
 * image, from the image matrix and keeps cropRect within it. onDraw then dims everything outside
 * cropRect and draws cropOverlay over it. onTouchEvent uses hitTestHandle on ACTION_DOWN to pick a
 * corner, a move or nothing. Single-finger moves then resize or shift cropRect, while multi-finger
 * gestures and touches outside the rectangle go to the superclass. getCropImage maps cropRect back
 * through the same matrix into bitmap pixels.
 */
package cn.pelranor.zsyl.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageShowShotView extends cn.pelranor.zsyl.image.ShowImageView{
    private final int hintTopLeft = 1;
    private final int hintTopRight = 2;
    private final int hintBottomLeft = 3;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Tracks multi-touch: hintTopLeft while one finger is down, advanced to hintTopRight and then
     * hintBottomLeft by multi-pointer events, and reset to hintTopLeft on the next single-pointer
     * event.
     */
    private int pointerState = hintTopLeft;
    private final int cornerTopLeft = 1;
    private final int cornerTopRight = 2;
    private final int cornerBottomLeft = 3;
    private final int cornerBottomRight = 4;
    private final int moveCrop = 5;
    private final int noHandle = 6;
    private final int releasedMode = 7;
    /**
     * Set on ACTION_DOWN from hitTestHandle and read on later moves; noHandle passes the gesture
     * to the superclass, and releasedMode is set when a pointer goes up.
     */
    public int dragMode = releasedMode ;
    protected float zoomLimit = 0;
    protected Context viewContext;
    protected Rect tempRectA = new Rect();
    protected Rect tempRectB = new Rect();
    protected Rect cropRect = new Rect();
    protected Rect imageBounds = new Rect();
    private int originX;
    private int originY;
    protected FloatDrawable cropOverlay;
    /**
     * Smallest side length, in view pixels, that a corner drag may leave the crop rectangle;
     * replaced by the overlay's handle span in the constructor.
     */
    private int  boundWidth = 1;
    /**
     * While true, the next updateCropRect resets the crop rectangle to the whole visible image.
     */
    protected boolean needsLayout = true;
    /**
     * Whether ACTION_DOWN landed inside cropRect; a move drag only shifts the rectangle when it
     * did.
     */
    private boolean startInCrop = true;
    /**
     * Scale seen at the last layout, so updateCropRect can tell that the image has been zoomed
     * since.
     */
    private float lastScale = 0;
    public ImageShowShotView(Context context) {
        this(context,null);
    }
    public ImageShowShotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ImageShowShotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewContext = getContext();
        // Forces a software layer; if that call throws, the error is only printed and construction
        // continues.
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        cropOverlay = new FloatDrawable(viewContext);
        boundWidth = cropOverlay.getHandleSpan();
    }

    /**
     * Returns null when no bitmap is loaded. Uses MSCALE_X for both axes, so it treats the image
     * matrix as a uniform scale plus a translation.
     */
    public Bitmap getCropImage() {
        if (bitmap == null) {
            return (bitmap);
        }
        float[] values = new float[9];
        this.getImageMatrix().getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float dx = values[Matrix.MTRANS_X];
        float dy = values[Matrix.MTRANS_Y];
        // Example: scale 2, dx 10, dy 20 and a cropRect at (110, 120) sized 200 by 100 give x 50,
        // y 50, width 100 and height 50 in bitmap pixels.
        int x = (int) ((cropRect.left - dx) / scale);
        int y = (int) ((cropRect.top - dy) / scale);
        if (x<0){
            x = 0;
        }
        if (y < 0){
            y = 0;
        }
        int width = (int) (cropRect.width() / scale);
        int height = (int) (cropRect.height() / scale);
        int displayWidth = bitmap.getWidth();
        int displayHeight = bitmap.getHeight();
        // The origin is kept inside the bitmap so the region handed to createBitmap never starts
        // past its last pixel.
        if (x > displayWidth - 1){
            x = displayWidth - 1;
        }
        if (y > displayHeight - 1){
            y = displayHeight - 1;
        }
        // Trims the size to what remains right of and below the origin; with a bitmap 120 pixels
        // wide and x 50, a width of 100 becomes 70.
        int widthX = displayWidth - x;
        int heightY = displayHeight - y;
        if (widthX < width){
            width = widthX;
        }
        if (heightY < height){
            height = heightY;
        }
        // Bitmap.createBitmap rejects a width or height of zero, which a crop narrower than one
        // bitmap pixel gives, so at least one pixel is kept.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        return Bitmap.createBitmap(bitmap, x, y,width, height);
    }
    /**
     * Moves the crop rectangle back inside the visible area if it has left it.
     */
    protected void keepCropInView() {
        // The rectangle is only shifted, never resized. If it sticks out on both sides
        // horizontally, the right-edge check runs last and wins.
        boolean change = false;
        int left = cropRect.left;
        int top = cropRect.top;
        if (cropRect.left < 0) {
            left = 0;
            change = true;
        }
        if (cropRect.top < 0) {
            top = 0;
            change = true;
        }
        if (cropRect.right > this.getWidth()) {
            left = this.getWidth() - cropRect.width();
            change = true;
        }
        // The bottom limit is the height of this view's grandparent, so the view must sit two
        // levels below a View; the right limit is this view's own width.
        View parent = (View) getParent().getParent();
        int endY = parent.getHeight();
        if (cropRect.bottom > endY) {
            top = endY - cropRect.height();
            change = true;
        }
        // offsetTo runs even when nothing changed, which leaves the rectangle where it was.
        cropRect.offsetTo(left, top);
        if (change) {
            invalidate();
        }
    }
    /**
     * Called from onDraw before the overlay is drawn. Bounds are in view coordinates: left and top
     * are the matrix translation floored at 0, and right and bottom are translation plus scaled
     * image size, capped at the view size.
     */
    protected void updateCropRect(){
        if (needsLayout) {
            float[] values = new float[9];
            this.getImageMatrix().getValues(values);
            float s = values[Matrix.MSCALE_X];
            float dx = values[Matrix.MTRANS_X];
            float dy = values[Matrix.MTRANS_Y];
            int x = 0;
            int y = 0;
            if (dx>=0){
                x = (int) dx;
            }
            if (dy>=0){
                y = (int) dy;
            }
            // The variable left holds the right bound; with dx -50, scale 2, an image 400 wide and
            // a view 600 wide, x is 0 and this is 750, capped to 600.
            int left = (int) (dx + s * this.getImageWidth());
            if (left > this.getWidth()) left = this.getWidth();
            int bottom = (int) (dy + s * this.getImageHeight());
            if (bottom > this.getHeight()) bottom = this.getHeight();
            lastScale = s;
            cropRect.set(x, y, left, bottom);
            imageBounds.set(x, y, left,bottom);
            needsLayout = false;
        }
        // After a zoom the bounds are rebuilt, and the crop rectangle changes only if some edge
        // now lies outside them.
        if (lastScale != getScale()) {
            lastScale = getScale();
            float[] values = new float[9];
            this.getImageMatrix().getValues(values);
            float s = values[Matrix.MSCALE_X];
            float dx = values[Matrix.MTRANS_X];
            float dy = values[Matrix.MTRANS_Y];
            int x = 0;
            int y = 0;
            if (dx>=0){
                x = (int) dx;
            }
            if (dy>=0){
                y = (int) dy;
            }
            int left = (int) (dx + s * this.getImageWidth());
            if (left > this.getWidth()) left = this.getWidth();
            int bottom = (int) (dy + s * this.getImageHeight());
            if (bottom > this.getHeight()) bottom = this.getHeight();
            // Each edge outside the new bounds, or past the opposite bound, is snapped to the
            // bound on its own side; a bottom equal to the top bound is also reset so the
            // rectangle keeps some height.
            if ((cropRect.left < x || cropRect.right > left
                || cropRect.top < y
                || cropRect.bottom > bottom)) {
                int cleft = cropRect.left;
                if (cleft < x || cleft > left){
                    cleft = x;
                }
                int cright = cropRect.right;
                if (cright > left || cright < x){
                    cright = left;
                }
                int ctop = cropRect.top;
                if (ctop < y || ctop > bottom){
                    ctop = y;
                }
                int cbottom = cropRect.bottom;
                if (cbottom <= y || cbottom > bottom){
                    cbottom = bottom;
                }
                cropRect.set(cleft, ctop, cright, cbottom);
            }
            imageBounds.set(x, y, left,bottom);
        }
        // Keeps the overlay, which hitTestHandle reads, in step with cropRect.
        cropOverlay.setBounds(cropRect);
    }
    
    /**
     * Determines which handle is hit by touching at (x, y).
     *
     * @param x The x coordinate of the touch point
     * @param y The y coordinate of the touch point
     * @return The drag mode that is triggered by the touch event
     */
    public int hitTestHandle(int x, int y) {
        // Each corner zone reaches half the handle span outside the rectangle and a full span
        // inside it horizontally, and likewise with the handle length vertically. With a left edge
        // at 100 and a span of 40, x from 80 to 139 hits the left corners.
        int handRadius = cropOverlay.getHandleSpan();
        int handleLength = cropOverlay.getHandleLength();

        // Corners are tested top-left, top-right, bottom-left, bottom-right in turn, so where
        // zones overlap on a small rectangle the earlier corner wins.
        if ((cropOverlay.getBounds().left - handRadius/2 <= x && x < cropOverlay.getBounds().left+ handRadius)
            && (cropOverlay.getBounds().top - handleLength/2 <= y)&&(y < cropOverlay.getBounds().top + handleLength)){
            return cornerTopLeft;
        }else
        if ((cropOverlay.getBounds().right-handRadius <= x && x < cropOverlay.getBounds().right+handRadius/2)
            && (cropOverlay.getBounds().top-handleLength/2 <= y)&&(y < cropOverlay.getBounds().top+handleLength)){
            return cornerTopRight;
        }else
        if ((cropOverlay.getBounds().left-handRadius/2 <= x)&&(x < cropOverlay.getBounds().left+handRadius)
            && (cropOverlay.getBounds().bottom-handleLength <= y)&&(y < cropOverlay.getBounds().bottom+handleLength/2)){
            return cornerBottomLeft;
        }else
        if ((cropOverlay.getBounds().right-handRadius <= x)&&(x < cropOverlay.getBounds().right+handRadius/2)
            && (cropOverlay.getBounds().bottom-handleLength <= y)&&(y < cropOverlay.getBounds().bottom+handleLength/2)){
            return cornerBottomRight;
        }else
        if (cropOverlay.getBounds().contains(x, y)) {
            return moveCrop;
        }else{
            return noHandle;
        }
    }

    /**
     * Stores the origin and flags needsLayout, so the next draw resets the crop rectangle to the
     * full visible image.
     */
    public void setCropOrigin(int x, int y) {
        originX = x;
        originY = y;
        needsLayout = true;
        invalidate();
    }
    /**
     * Draws the crop bounds and handle indicators: updates the crop bounds and
     * darkens everything outside them with semi-transparent black.
     */
    //region onDraw
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) return;
        if (getDrawable().getIntrinsicWidth() == 0 || getDrawable().getIntrinsicHeight() == 0) {
            return;// Nothing to draw yet
        }
        // The canvas is saved and restored so only the dimming fill is limited to the area outside
        // cropRect; the overlay drawn after the restore is not clipped.
        canvas.save();
        updateCropRect();
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#a0000000"));
        canvas.restore();
        cropOverlay.draw(canvas);
    }
    //endregion

    //region Touch Methods
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for gestures it handles, so the rest of the stream comes here rather than
        // to the superclass.
        int pointerCount = event.getPointerCount();
        // Two or more pointers are always treated as a zoom and handed to the superclass, while
        // pointerState records that a multi-touch phase happened.
        if (pointerCount > 1) {
            if (pointerState==hintTopLeft){
                pointerState=hintTopRight;
            }else if (pointerState==hintTopRight) {
                pointerState=hintBottomLeft;
            }
            return super.onTouchEvent(event);
        }
        // Coming back to one finger after a multi-touch phase, the last position is reset to the
        // current one so the next move does not jump by the distance the fingers travelled while
        // zooming.
        if (pointerState==hintTopRight||pointerState==hintBottomLeft){
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }
        pointerState = hintTopLeft;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragMode = hitTestHandle((int) lastTouchX, (int) lastTouchY);
                startInCrop = cropRect.contains((int) event.getX(),(int)event.getY());
                if (dragMode==noHandle){
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode==noHandle){
                    return super.onTouchEvent(event);
                }
                if (pointerState==hintBottomLeft||pointerState!=hintTopLeft) {
                    break;
                }
                // Deltas are measured from the previous event and truncated to whole pixels.
                int deltaX = (int) (event.getX()-lastTouchX);
                int deltaY = (int) (event.getY()-lastTouchY);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if ((deltaX==0)&&(deltaY==0)){
                    break;
                }
                switch (dragMode) {
                    case cornerTopLeft:
                        // Each corner drag moves its two edges by the delta, clamped to
                        // imageBounds and kept at least boundWidth from the opposite edges.
                        // Example: left 100, right 300, boundWidth 40 and deltaX 250 give min(260,
                        // 350), so the left edge stops at 260.
                        int cropLeft = Math.min(cropRect.right - boundWidth, Math.max(imageBounds.left, cropRect.left+deltaX));
                        int cropTop = Math.min(cropRect.bottom - boundWidth, Math.max(imageBounds.top, cropRect.top+deltaY));
                        cropRect.left = cropLeft;
                        cropRect.top = cropTop;
                        break;
                    case cornerTopRight:
                        cropRect.right = Math.max(cropRect.left + boundWidth, Math.min(imageBounds.right, cropRect.right+deltaX));
                        cropRect.top  = Math.min(cropRect.bottom - boundWidth, Math.max(imageBounds.top, cropRect.top+deltaY));
                        break;
                    case cornerBottomLeft:
                        cropRect.left = Math.min(cropRect.right - boundWidth, Math.max(imageBounds.left, cropRect.left+deltaX));
                        cropRect.bottom = Math.max(cropRect.top + boundWidth, Math.min(imageBounds.bottom, cropRect.bottom+deltaY));
                        break;
                    case cornerBottomRight:
                        cropRect.right = Math.max(cropRect.left + boundWidth, Math.min(imageBounds.right, cropRect.right+deltaX));
                        cropRect.bottom = Math.max(cropRect.top + boundWidth, Math.min(imageBounds.bottom, cropRect.bottom+deltaY));

                        break;
                    // The rectangle keeps its size: with right 500, bound 520 and deltaX 40, the
                    // delta shrinks to 20, and the set call afterwards clamps all four edges to
                    // imageBounds again.
                    case moveCrop:
                        if (!startInCrop){
                            break;
                        }
                        // Limit the movement so the crop rectangle stays inside the image
                        if (deltaX>0){
                            if (cropRect.right+deltaX > imageBounds.right){
                                deltaX = imageBounds.right-cropRect.right;
                            }
                        }else if (deltaX<0){
                            if (cropRect.left+deltaX < imageBounds.left){
                                deltaX = imageBounds.left - cropRect.left;
                            }
                        }
                        if (deltaY>0){
                            if (cropRect.bottom+deltaY > imageBounds.bottom){
                                deltaY = imageBounds.bottom-cropRect.bottom;
                            }
                        }else if (deltaY<0){
                            if (cropRect.top+deltaY < imageBounds.top){
                                deltaY = imageBounds.top-cropRect.top;
                            }
                        }

                        cropRect.right += deltaX;
                        cropRect.bottom += deltaY;
                        cropRect.left += deltaX;
                        cropRect.top += deltaY;

                        cropRect.set(Math.max(imageBounds.left, cropRect.left), Math.max(imageBounds.top,cropRect.top),Math.min(imageBounds.right, cropRect.right),Math.min(imageBounds.bottom,cropRect.bottom));
                        break;
                }
                // sort swaps any reversed pair of edges, leaving left <= right and top <= bottom
                // before the redraw.
                cropRect.sort();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (dragMode==noHandle){
                    return super.onTouchEvent(event);
                }
                // On release of a handled drag, the rectangle is shifted back into the visible
                // area.
                keepCropInView();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // releasedMode matches no case above, so later moves change nothing until the next
                // ACTION_DOWN picks a new mode.
                dragMode = releasedMode;
                break;
        }
        return true;
    }
    //endregion
    public void setBoundWidth(int boundWidth) {
        this.boundWidth = boundWidth;
    }
}
