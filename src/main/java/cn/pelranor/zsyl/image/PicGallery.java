/*
 * Gallery of zoomable PicGalleryImageView pages that splits drags between panning the selected
 * image and paging. A touch listener set in the two-argument constructor does two-finger zoom on
 * the selected image. onScroll pans a zoomed image until its edge is visible and otherwise scrolls
 * the gallery; it also queues a page step once a drag exceeds a quarter of the width. onTouchEvent
 * on ACTION_UP sends that step as a key press and animates a zoomed image back so no gap shows at
 * its edges. viewWidth and viewHeight come from onSizeChanged and are 0 until the first layout.
 */
package cn.pelranor.zsyl.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class PicGallery extends Gallery {
    private int viewWidth;
    private int viewHeight;
    float[] matrixValues = new float[9];

    /**
     * Key code to send on the next ACTION_UP, or -1 for none.
     */
    int pendingKeyCode = -1;
    private GestureDetector gestureDetector;

    public PicGallery(Context context) {
        super(context);
    }

    public PicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor installs the listener, so pinch zoom works only when the view is
        // built with attributes, as when inflated from a layout.
        setOnTouchListener(new OnTouchListener() {
            float start=0f,end=0f;
             @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = PicGallery.this.getSelectedView();
                if (view instanceof PicGalleryImageView){
                    selectedImage = (PicGalleryImageView) view;
                    // ACTION_DOWN takes the image's scale as the base and clears the start
                    // distance, so the next two-finger move becomes the reference.
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        start = 0;
                        end = selectedImage.getScale();
                    }
                    // Two-finger pinch: scale relative to the first measured finger distance
                    if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2){
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        float allDistance = (float) Math.sqrt(x*x+y*y);
                        // The new scale is the base times current distance over start distance:
                        // base 1.5, start 200 and now 300 give 2.25. Since x is X0 minus X1, the
                        // focus point passed is the first pointer's position.
                        if (start == 0){
                            start = allDistance;
                        }else
                            selectedImage.zoomTo(end * (allDistance/start),event.getX(1)+x,event.getY(1)+y);
                    }
                }
                // Returning false lets the gallery's own handling still receive every event.
                return false;
            }
        });

    }

    private PicGalleryImageView selectedImage;
    /**
     * Flings are ignored, so a quick swipe neither coasts nor pages; page steps come from
     * pendingKeyCode instead.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }
    public PicGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    private float horizontalDistance(MotionEvent e1,MotionEvent e2){
        return Math.abs(e2.getX()-e1.getX());
    }
    private boolean isScrollingRight(MotionEvent e1,MotionEvent e2){
        return e2.getX()>e1.getX();
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View view = PicGallery.this.getSelectedView();
        if (view instanceof PicGalleryImageView){
            float distance = horizontalDistance(e1, e2);
            // A drag longer than a quarter of the view width queues a page step in its direction;
            // shorter drags leave any queued step in place until the next ACTION_UP.
            float viewWidth1 = viewWidth / 4.0f;
            // 21/22 are the left/right D-pad key codes, sent on touch up to switch pages
            if (isScrollingRight(e1,e2) && distance >  viewWidth1){
                pendingKeyCode = 21;
            }else if(!isScrollingRight(e1,e2) && distance > viewWidth1){
                pendingKeyCode = 22;
            }
            selectedImage = (PicGalleryImageView) view;

            Matrix matrix = selectedImage.getImageMatrix();
            matrix.getValues(matrixValues);
            float width= selectedImage.getScale() * selectedImage.getImageWidth();
            float height= selectedImage.getScale() * selectedImage.getImageHeight();
            // Only an image larger than the view in either direction is panned; matrixValues[2] is
            // its horizontal translation.
            if ((int) width > viewWidth || (int) height > viewHeight){
                // Pan the zoomed image until its edge is reached, then let the gallery scroll
                if (distanceX>0){
                    // Finger moving left: the gallery scrolls once the image's right edge is
                    // inside the view or the page is already offset from the left of the screen;
                    // otherwise the image itself is moved.
                    float allwidth = matrixValues[2] + width;
                    Rect globalRect = new Rect();
                    selectedImage.getGlobalVisibleRect(globalRect);
                    if (globalRect.left > 0 || allwidth < viewWidth){
                        super.onScroll(e1,e2,distanceX,distanceY);
                    }else {
                        selectedImage.moveBy(-distanceX,-distanceY);
                    }
                }else if (distanceX < 0){
                    Rect globalRect = new Rect();
                    selectedImage.getGlobalVisibleRect(globalRect);
                    if (globalRect.right < viewWidth || matrixValues[2]> 0){
                        super.onScroll(e1,e2,distanceX,distanceY);
                    }else {
                        selectedImage.moveBy(-distanceX,-distanceY);
                    }
                }
            }else {
                super.onScroll(e1, e2, distanceX, distanceY);
            }

        }else {
            super.onScroll(e1, e2, distanceX, distanceY);
        }
        // Always returns false, whichever branch ran.
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An optional detector from setDetector sees each event before the gallery does.
        if (gestureDetector != null){
            gestureDetector.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP){
            View view = PicGallery.this.getSelectedView();
            if (view instanceof PicGalleryImageView){
                // The queued step is sent as a D-pad key press with a null KeyEvent, then cleared.
                if (pendingKeyCode != -1)
                {
                    onKeyDown(pendingKeyCode,null);
                    pendingKeyCode = -1;
                }
                selectedImage = (PicGalleryImageView) view;
                float allwidth = selectedImage.getScale() * selectedImage.getImageWidth();
                float allHeight = selectedImage.getScale() * selectedImage.getImageHeight();

                // Snap a zoomed image back so that no gap is left at its edges
                if ((int) allwidth > viewWidth || (int) allHeight> viewHeight){
                    float[] values = new float[9];
                    Matrix matrix = selectedImage.getImageMatrix();
                    matrix.getValues(values);
                    // values[5] is the vertical translation. A top above the view with its bottom
                    // above the view's bottom is shifted down by the gap: height 1000, translation
                    // -300 and view height 800 leave 700, so it moves 100. A top below the view's
                    // top with the bottom overflowing is shifted up by that top gap.
                    float translateY = values[5];
                    float all = allHeight + translateY;
                    if ((translateY < 0) && all < viewHeight ){
                        all = viewHeight - all;
                        selectedImage.animateTranslateY(all,200);
                    }
                    if ((translateY > 0) && all > viewHeight ) {
                        selectedImage.animateTranslateY(-translateY,200);
                    }

                    // The same two checks on the horizontal translation close a gap at the right
                    // or left edge.
                    float translateX = values[2];
                    float all2 = allwidth + translateX;
                    if ((translateX < 0) && all2 < viewWidth ){
                        all2 = viewWidth - all2;
                        selectedImage.animateTranslateX(all2,200);
                    }
                    if ((translateX > 0) && all2 > viewWidth ) {
                        selectedImage.animateTranslateX(-translateX,200);
                    }
                }
            }
        }
        // The gallery's own handling runs for every event after this.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * The detector is optional; without one, onTouchEvent skips it.
     */
    public void setDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
