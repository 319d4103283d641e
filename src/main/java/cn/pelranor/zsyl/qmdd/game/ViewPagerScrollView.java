/*
 * A vertical ScrollView that takes over a touch stream only when the gesture is mostly vertical,
 * leaving horizontal swipes to child views such as a ViewPager.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 解决viewpager中的滚动问题
 * 目前逻辑仅仅是如果上下滚动 就拦截事件给scrollview 如果左右滚动交给子viewpage
 */
public class ViewPagerScrollView extends ScrollView {

    //用于判断左右滚动还是上下滚动
    private GestureDetector gestureDetector;

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    //使用手势监听onScroll 来判断是否上下滚动
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return (Math.abs(distanceY) > Math.abs(distanceX));
        }

    }
    //判断是否应该拦截事件，如果false 说明左右滚动交给子view进行处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because && stops at the first false, the gesture detector is only fed events for which
        // ScrollView itself would intercept; equal X and Y distances count as horizontal.
        return super.onInterceptTouchEvent(event) && gestureDetector.onTouchEvent(event);
    }
}
