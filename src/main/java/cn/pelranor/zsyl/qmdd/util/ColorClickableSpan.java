/*
 * A clickable text span that paints its text in a fixed color with no underline and passes clicks
 * to an optional listener.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {
    private int color;
    private OnSpanClickListener listener;

    public interface OnSpanClickListener {
        void onSpanClick(View view);
    }

    public ColorClickableSpan(int color, OnSpanClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, clicks do nothing.
        if (listener != null) {
            listener.onSpanClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color); // 设置文本颜色
        // 移除默认下划线
        ds.setUnderlineText(false);
    }
}
