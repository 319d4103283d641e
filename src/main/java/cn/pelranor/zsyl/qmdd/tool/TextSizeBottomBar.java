/*
 * Draws a horizontal scale of selectable text sizes and lets the user pick one by touch. The step
 * values and their labels come from two string arrays. currentValue is compared as a string
 * against each value to decide which tick gets the round indicator. onDraw lays the ticks out in
 * equal segments across the padded width, and onTouchEvent maps a touch x back into the same
 * segments, updates currentValue, redraws and reports to the listener, while setCurrentSize
 * changes the selection from outside without any callback.
 */
package cn.pelranor.zsyl.qmdd.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;

public class TextSizeBottomBar extends View {
    /**
     * Parallel to sizeLabels: label i is drawn above value i, so sizeLabels needs at least as many
     * entries as sizeValues or onDraw indexes past its end.
     */
    String[] sizeValues;
    String[] sizeLabels;
    /**
     * Matched with String.equals, so an array entry such as "16.0" would never show as selected
     * after setCurrentSize(16).
     */
    private String currentValue = "16";
    private Paint textPaint;
    private Paint linePaint;
    private Paint highlightPaint;
    int normalColor = Color.GRAY;
    int selectedColor = Color.RED;
    int textColor = Color.BLACK;
    float textY;
    float lineStrokeWidth = 2f;  // 线宽（像素）
    float tickLength = 8f;       // 刻度线长度（像素）
    float indicatorSize = 26f; // 选中指示器大小（像素）
    float labelOffset = 13f;     // 标签偏移（像素）
    private OnTextSizeChangeListener listener;

    public TextSizeBottomBar(Context context) {
        this(context, null);
    }

    public TextSizeBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSizeBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by styleable index; each dimension default is the field's starting
        // number taken as sp, converted to pixels and truncated by getDimensionPixelOffset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextSizeBottomBar);
        normalColor = a.getColor(4, normalColor);
        selectedColor = a.getColor(2, selectedColor);
        textColor = a.getColor(8, textColor);

        lineStrokeWidth = a.getDimensionPixelOffset(7, (int) spToPx((int) lineStrokeWidth));
        tickLength = a.getDimensionPixelOffset(5, (int) spToPx((int) tickLength));
        indicatorSize = a.getDimensionPixelOffset(3, (int) spToPx((int) indicatorSize));
        labelOffset = a.getDimensionPixelOffset(6, (int) spToPx((int) labelOffset));
        // Both arrays fall back to the chat text size arrays when the layout names no resource.
        sizeValues = getResources().getStringArray(a.getResourceId(0, R.array.chat_text_size_array));
        sizeLabels = getResources().getStringArray(a.getResourceId(1, R.array.chat_text_size_array_show));
        a.recycle();

        // 初始化画笔
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(selectedColor);
        highlightPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(normalColor);
        linePaint.setAntiAlias(true);


    }

    // sp转px
    private float spToPx(int sp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                getResources().getDisplayMetrics()
        );
    }

    /**
     * Any value that is not a plain integer is treated as size 16, both for the label's text size
     * and for the label row's height.
     */
    private int parseSize(String sizeStr) {
        try {
            return Integer.parseInt(sizeStr);
        } catch (NumberFormatException e) {
            return 16;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = sizeValues.length;
        if (count <= 0) return;

        int paddingLeft = getPaddingLeft();
        int contentWidth = getWidth() - paddingLeft - getPaddingRight();
        int height = getHeight();
        // Integer division: with 600 px of content and 6 values each segment is 100 px, ticks sit
        // at the segment centres 50, 150 … 550, and any remainder pixels stay unused on the right.
        int segmentWidth = contentWidth / count;
        float startX = paddingLeft + segmentWidth / 2;
        float centerY = height / 2;
        // The line runs through the centre of the indicator, whose rectangle spans centerY to
        // centerY + indicatorSize.
        float y = centerY + indicatorSize / 2f;

        canvas.drawLine(startX, y, paddingLeft + contentWidth - segmentWidth / 2, y, linePaint);

        float tickTop = y - tickLength / 2f;
        float tickBottom = tickTop + tickLength;

        int maxSize = parseSize(sizeValues[count - 1]);
        float textSize = spToPx(maxSize);
        // One shared top line for all labels, set from the last array entry's size so the tallest
        // label still stays labelOffset above centerY.
        textY = centerY - labelOffset - textSize;


        for (int i = 0; i < count; i++) {
            String value = sizeValues[i];
            String label = sizeLabels[i];
            float x = startX + i * segmentWidth;
            canvas.drawLine(x, tickTop, x, tickBottom, linePaint);
            if (value.equals(currentValue)) {
                RectF rect = new RectF();
                rect.left = x - indicatorSize / 2f;
                rect.right = x + indicatorSize / 2f;
                rect.top = centerY;
                rect.bottom = centerY + indicatorSize;
                // Width and height are both indicatorSize and the corner radius is half of that,
                // so the highlight is a circle centred on the tick.
                canvas.drawRoundRect(rect, indicatorSize / 2f, indicatorSize / 2f, highlightPaint);
            }
            int viewTextSize = parseSize(sizeValues[i]);
            // An empty label skips the text, but its tick and indicator are still drawn.
            if (label.length() > 0) {
                textPaint.setTextSize(spToPx(viewTextSize));
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
                // Offset from the shared textY to this label's baseline, taken from the label's
                // own font metrics, since each label is drawn at its own value as text size.
                int textBaseLineY = (int) (fontTotalHeight / 2 - fontMetrics.bottom);

                // 绘制数字
                float textWidth = textPaint.measureText(label);
                float textX = x - textWidth / 2;
                int textYPos = (int) textY + textBaseLineY;
                canvas.drawText(label, textX, textYPos, textPaint);
            }
        }


    }


    /**
     * Returns true for every action so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();
                final float x = event.getX();

                int contentHeight = getHeight();
                int paddingTop = getPaddingTop();
                int paddingBottom = getPaddingBottom();
                int paddingLeft = getPaddingLeft();
                int paddingRight = getPaddingRight();
                int width = getWidth() - paddingLeft - paddingRight;
                int widget = width / sizeValues.length;// 每个格子宽度

                // Same segments as onDraw: with 100 px segments and no padding, x = 250 gives
                // index 2; touches left of the padding or right of the last segment are clamped
                // into range below.
                int index = (int) ((x - paddingLeft) / widget); // 等分
                if (index < 0)
                    index = 0;
                if (index > sizeValues.length - 1)
                    index = sizeValues.length - 1;
                if (!currentValue.equals(sizeValues[index])) {
                    currentValue = sizeValues[index];
                    // 回调监听器
                    if (listener != null) {
                        // true means the finger is still down; during a drag the callback fires
                        // only when the touched value differs from the current one.
                        listener.onSizeChanged(currentValue, true);
                    }
                    invalidate();
                }
                return true;

            // On release the current value is reported again with false, even when it did not
            // change.
            case MotionEvent.ACTION_UP:
                // 回调监听器
                if (listener != null) {
                    listener.onSizeChanged(currentValue, false);
                }
                return true;
        }
        return true;
    }

    /**
     * Does not call the listener; a size missing from sizeValues leaves no tick highlighted.
     */
    public void setCurrentSize(int fontSize) {
        this.currentValue = String.valueOf(fontSize);
        invalidate();
    }

    public void setOnTextSizeTouchListener(OnTextSizeChangeListener listener) {
        this.listener = listener;
    }

    public interface OnTextSizeChangeListener {
        /**
         * 监听器定义
         */
        void onSizeChanged(String value, boolean isLowSize);
    }
}
