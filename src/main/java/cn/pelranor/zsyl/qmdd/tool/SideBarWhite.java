/*
 * Draws a vertical index bar of A to Z plus "#" and turns touches on it into a letter choice. The
 * view height is split into equal bands, one for each of the 27 entries in LETTERS. A touch picks
 * the band under the finger, highlights it and reports the letter to a listener and an optional
 * hint TextView. Lifting the finger or a cancelled gesture clears the selection.
 */
package cn.pelranor.zsyl.qmdd.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * 侧边工具条:A-Z字母查询条
 */
public class SideBarWhite extends View {
    /**
     * Order matters: the position of an entry is its band index, counted from the top, in both
     * drawing and touch handling.
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    private Paint paint = new Paint();
    private TextView letterHint;
    /**
     * -1 means no letter is pressed; only touch handling changes it, and onDraw reads it to
     * highlight one letter.
     */
    private int selectedIndex = -1;

    public SideBarWhite(Context context) {
        super(context);
    }

    public SideBarWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBarWhite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView letterHint) {
        this.letterHint = letterHint;
    }

    /**
     * 如果重写View.onDraw(Canvas)方法绘制View的内容，那么通常不需要调用超类View.onDraw(Canvas)方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // Integer division, so spare pixels are left at the bottom; for example a height of 550
        // gives bands of 20 with 10 pixels unused.
        int singleHeight = height / LETTERS.length;
        /*
         * 绘制A-Z字母,用cavas.drawText(...)方法
         */
        for (int i = 0; i < LETTERS.length; i++) {
            // The paint is reset at the end of each pass, so every setting is applied again and
            // the highlight never carries over to the next letter.
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(14.0f * AppState.screenScale);//绘制字体的大小
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            // Centres each letter horizontally; yPos is the baseline at the bottom of band i, so
            // "C" (i = 2) with 20-pixel bands sits at 60.
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Example: y = 100 on a 540-pixel view gives 100/540*27 = 5, which is "F". Values from 27
        // up, past the bottom, are rejected below.
        final int selectIndex = (int) (y / getHeight() * LETTERS.length);//需传入当前触点的索引index,即知道现在点中了哪个字母
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;//松开手指,重置字母索引标示
                invalidate();
                if (letterHint != null) {
                    letterHint.setVisibility(View.INVISIBLE);
                }
                break;
            // Every action except ACTION_UP and ACTION_CANCEL lands here and shows the
            // pressed background.
            default:
                setBackgroundResource(R.drawable.sidebar_background);
                // The listener fires only when the band changes, so moving within one letter does
                // not repeat the callback.
                if (oldSelectedIndex != selectIndex) {//maybe按住手指滑动,需要判断避免非法索引等
                    if (selectIndex >= 0 && selectIndex < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[selectIndex]);
                        }
                        if (letterHint != null) {
                            letterHint.setText(LETTERS[selectIndex]);
                            letterHint.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = selectIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Always true, so the view takes the whole gesture, including the moves and the final up
        // or cancel.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        /**
         * Receives the letter string from LETTERS, and only while a touch is on the bar; nothing
         * is reported on release.
         */
        void onTouchingLetterChanged(String s);
    }

}
