/*
 * Detects the soft keyboard showing and hiding by reading the window's visible height on each
 * global layout pass of an activity's decor view and comparing it with the last recorded height.
 * The constructor registers the layout listener; the listener given to setOnKeyBoardListener gets
 * the height change. hideSoftKeyboard is a static helper that needs no watcher instance.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardVisibilityWatcher {
    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    /**
     * lastHeight is 0 until the first layout pass; initialHeight only appears in log output.
     */
    int lastHeight, initialHeight;
    private View decorView;
    private OnKeyboardVisibilityListener listener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> checkKeyboardHeight();

    public KeyboardVisibilityWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Example: lastHeight 1800, then the visible frame drops to 1100, so 700 > 200 calls
     * onKeyboardShow(700) and lastHeight becomes 1100; growing back to 1800 calls
     * onKeyboardHide(700).
     */
    private void checkKeyboardHeight() {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int h = rect.height();

        // The first pass only records the baseline and fires no callback. A change of 200 or less
        // matches no branch and leaves lastHeight as it was, so small changes keep being measured
        // against the old height.
        if (lastHeight == 0) {
            lastHeight = initialHeight = h;
        } else if (lastHeight == h) {
            Log.i("KeyboardUtils", initialHeight + " kb " + h);
        } else if (lastHeight - h > 200) { // 可见高度减小超过200视为键盘弹起
            Log.i("KeyboardUtils", initialHeight + " kb show " + h);
            if (listener != null)
                listener.onKeyboardShow(lastHeight - h);
            lastHeight = h;
        } else if (h - lastHeight > 200) { // 可见高度增大超过200视为键盘隐藏
            Log.i("KeyboardUtils", initialHeight + " kb hide " + h);
            if (listener != null)
                listener.onKeyboardHide(h - lastHeight);
            lastHeight = h;
        }
    }

    public void setOnKeyBoardListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }
}
