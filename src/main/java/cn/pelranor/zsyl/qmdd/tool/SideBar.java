/*
 * Vertical letter index bar. It draws letters, by default A–Z and #, one per row of equal height,
 * with the block of rows centered vertically. Touch y is mapped to a row with the same offset.
 * When the touched letter changes, the listener is notified, the letter is shown in the optional
 * hint TextView and the bar redraws with it highlighted; up or cancel hides the hint. Row height
 * is the largest of the font-based height and either minItemHeight or the view height divided by
 * letterCount.
 */
package cn.pelranor.zsyl.qmdd.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SideBar extends View {
    /**
     * 27 default entries, used when setLetters has not been called.
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z","#"};
    private List letters;
    private TextView hintView;
    /**
     * Fixed at the default count even when custom letters are set; onDraw divides the height by
     * it.
     */
    private int letterCount = LETTERS.length;
    /**
     * The letter drawn in selectedColor; the empty start value matches no letter.
     */
    private String currentLetter = "";
    private Paint paint =  new Paint();
    int backgroundColor = 0x00000000;
    int normalColor = Color.parseColor("#787878");
    int selectedColor = Color.parseColor("#ff9936");
    float textSize = 10;
    float letterWidth,letterHeight,itemHeight,minItemHeight;

    public SideBar(Context context) {
        this(context, null);
    }
    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read by index: 0 background, 1 selected color, 2 text size, 3 minimum item height, 4
        // normal color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SideBar);
        backgroundColor = typedArray.getColor(0,backgroundColor);
        normalColor = typedArray.getColor(4,normalColor);
        selectedColor = typedArray.getColor(1,selectedColor);
        textSize = typedArray.getDimensionPixelOffset(2,(int)spToPx((int)textSize));
        setBackgroundColor(backgroundColor);
        paint.setTextSize(textSize);
        // Measures the font so that letterHeight is set before itemHeight is derived from it.
        getFontHeight();
        // Letter height plus 10 sp of spacing.
        itemHeight = letterHeight+(int)spToPx(10);
        minItemHeight = typedArray.getDimensionPixelOffset(3,0);
        typedArray.recycle();
    }

    private float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Elements are cast to String when drawn and touched.
     */
    public void setLetters( ArrayList letters ){
        this.letters = letters;
        invalidate();
    }

    /**
     * 为SideBar设置显示字母的TextView
     * @param textView
     */
    public void setTextView(TextView textView) {
        this.hintView = textView;
    }


    /**
     * Consumes every touch event. It needs letters to be set, either by setLetters or by the first
     * onDraw.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();

        final String oldLetter = currentLetter;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        final int size = letters.size();

        // Same offset as in onDraw, so touch rows line up with drawn rows. For example, height 600
        // with 20 letters of itemHeight 24 gives disY 60, and y 130 maps to index 2.
        float disY = (getHeight() - size*itemHeight)/2f;
        disY=disY<0 ? 0 : disY;
        int index = (int)((y-disY)/itemHeight);
        String newl = null;
        if (index >= 0 && index < size) {
            newl = (String)letters.get(index);
        }
        switch (action) {
            case MotionEvent.ACTION_UP:
            // Hides the hint; currentLetter stays highlighted.
            case MotionEvent.ACTION_CANCEL:
                if (hintView!=null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Fires only when the letter changes, so dragging within one row notifies only
                // once.
                if (newl!=null && !oldLetter.equals(newl)) {
                    if (index >= 0 && index < size) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(newl);
                        }
                        if (hintView != null) {
                            hintView.setText(newl);
                            hintView.setVisibility(View.VISIBLE);
                        }

                        currentLetter = newl;

                        invalidate();
                    }
                }

                break;
        }
        return true;
    }

    /**
     * Sets letterWidth and letterHeight from the bold font; the height is ceil(descent - ascent).
     */
    public void getFontHeight() {
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        letterWidth = paint.measureText("#");
        letterHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == letters) {
            letters = Arrays.asList(LETTERS);
        }

        final int height = getHeight();
        final int width = getWidth();
        // For example, height 540 and 27 letters give 20; itemHeight only grows, so 24 would stay
        // 24.
        float h = minItemHeight>0 ? minItemHeight : (int) (height / letterCount);
        itemHeight = h>itemHeight ? h : itemHeight;
        final int size = letters.size();
        float disY = (height - itemHeight*size)/2f;
        // Rows taller than the view start at the top instead of at a negative offset.
        disY=disY<0 ? 0 : disY;
        for (int i = 0; i < size; i++) {
            // Paint is set up again for each letter because reset() at the end of the loop clears
            // it.
            paint.setColor(normalColor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);

            final String s = (String)letters.get(i);
            if( s.equals(currentLetter) ){
                paint.setColor(selectedColor);
                paint.setFakeBoldText(true);
            }

            float xPos = width / 2 - paint.measureText(s) / 2;
            // The baseline is placed at the bottom of row i.
            float yPos = i * itemHeight+disY +itemHeight;
            canvas.drawText(s, xPos, yPos, paint);
            // Clears the selected color and fake bold so they don't carry over to the next letter.
            paint.reset();// 重置画笔
        }

    }

    public void setMline_height(float mline_height) {
        // Does not redraw; takes effect on the next draw.
        this.minItemHeight = mline_height;
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
