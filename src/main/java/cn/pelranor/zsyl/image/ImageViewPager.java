/*
 * ViewPager that also reports taps and long presses on itself to listeners. dispatchTouchEvent
 * records the time and position of each ACTION_DOWN. onInterceptTouchEvent then uses them to spot
 * a finger that has not moved: it fires the long-press listener once the finger has been held over
 * 500 ms, and a click on ACTION_UP. Any IllegalArgumentException thrown by the ViewPager's touch
 * handling is caught and reported as an unhandled event.
 */
package cn.pelranor.zsyl.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ImageViewPager extends ViewPager{
    float lastX,lastY;
    float downX,downY;
    public long lastDownTime = 0;
    public boolean hasMoved = false;
    private TouchUtils.OnImageClickListener clickListener;
    private TouchUtils.OnImageLongClickListener longClickListener;
    public ImageViewPager(Context context) {
        super(context);
    }
    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called on an unmoved ACTION_UP. After more than 500 ms it prefers the long-press listener,
     * falling back to the click listener when none is set; returns whether a listener ran.
     */
    private boolean dispatchClick(View view){
        if (System.currentTimeMillis()-lastDownTime > 500){
            if(dispatchLongClick(view)){
                return true;
            }
        }
        if (clickListener != null){
            clickListener.onClick(view);
            return true;
        }
        return false;
    }
    private boolean dispatchLongClick(View view){
        if (longClickListener != null){
            longClickListener.onLongClick(view);
            return true;
        }
        return false;
    }
    /**
     * 实现自己的分发事件   查看是否需要处理事件
     * @param ev 事件传入
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         if (ev.getAction() == MotionEvent.ACTION_DOWN){
             lastDownTime = System.currentTimeMillis();
             lastX = downX = ev.getX();
             lastY = downY = ev.getY();
             hasMoved = false;
         }
         try {
             return super.dispatchTouchEvent(ev);
         }catch (IllegalArgumentException e){
            return false;
         }
    }
    /**
     * 拦截点击和长按，其余交给 ViewPager 处理
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_MOVE:// 移动
                // While the finger stays near both the down point and the last point, as
                // TouchUtils.isWithin decides, the gesture is still a press; each such move after
                // 500 ms calls the long-press listener and intercepts if one ran. Otherwise
                // hasMoved latches true until the next ACTION_DOWN.
                if (!hasMoved
                    && TouchUtils.isWithin(ev.getX(), lastX, downX)
                    && TouchUtils.isWithin(ev.getY(), lastY, downY)){
                     if (System.currentTimeMillis()-lastDownTime > 500){
                        return dispatchLongClick(this);
                     }
                }else {
                    hasMoved = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!hasMoved){
                    // Intercepting here keeps the tap from reaching the child when a listener
                    // handled it.
                    return dispatchClick(this);
                }
                break;
                default:break;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e){
            return false;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        }catch (IllegalArgumentException e){
            return false;
        }
    }
    public void setonClickListener(TouchUtils.OnImageClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setonLongClickListener(TouchUtils.OnImageLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
