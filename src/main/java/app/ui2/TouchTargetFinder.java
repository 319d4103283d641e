/*
 * Finds which view lies under a screen point, and tests whether a touch event falls inside a view.
 * The finder walks the decor view tree depth-first in child order. For each leaf it looks for a
 * clickable touchable whose measured bounds contain the point, and returns the first hit, or the
 * decor view itself when there is none.
 */
package app.ui2;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class TouchTargetFinder {

    private static View findTouchedView(View root, int x, int y) {
        View touched = null;
        // Groups are never returned themselves; only leaves are tested.
        if (root instanceof ViewGroup) {
            ViewGroup views = (ViewGroup) root;
            for (int i = 0; i < views.getChildCount(); i++) {
                touched = findTouchedView(views.getChildAt(i), x, y);
                if (touched != null)
                    return touched;
            }
            return touched;
        } else
            return findTouchableAt(root, x, y);
    }

    private static View findTouchableAt(View parent, int x, int y) {
        for (View touchable : parent.getTouchables())
            if (isClickableAt(touchable, x, y))
                return touchable;
        return null;
    }

    /**
     *  透过坐标查找指定的视图
     */
    public static View findTouchTarget(Activity activity, int x, int y) {
        View root = activity.getWindow().getDecorView();
        View touched = findTouchedView(root, x, y);
        return touched != null ? touched : root;
    }

    private static boolean isClickableAt(View view, int x, int y) {
        int[] loc = new int[2];
        // From Android Q on, coordinates are taken relative to the surface; before that, relative
        // to the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.getLocationInSurface(loc);
        } else {
            view.getLocationOnScreen(loc);
        }
        int left = loc[0], top = loc[1], right = left + view.getMeasuredWidth(), bottom = top + view.getMeasuredHeight();
        // Edges are inclusive: a view at left 100 with width 50 matches x from 100 through 150.
        return view.isClickable() && y >= top && y <= bottom && x >= left && x <= right;
    }

    /**
     * 判断触摸事件是否在该区域内
     */
    public static boolean isTouchInView(View view, MotionEvent event) {
        // 获取View在窗口中的位置及其长宽数据
        int[] pos = {0, 0};
        view.getLocationInWindow(pos);
        // Window-relative bounds; edges count as inside, as in isClickableAt.
        int x = pos[0], y = pos[1], h = view.getHeight() + y, w = view.getWidth() + x;
        // 超过区域就不处理
        if (event.getY() < y || event.getX() < x || event.getX() > w || event.getY() > h) {
            return false;
        }
        return true;
    }

}
