/*
 * A TextView whose web links are clickable and coloured, and whose touch handling turns a short
 * tap on a link into a click. A press held 500 ms or longer only clears the link highlight.
 * enableLinks makes Linkify create the spans that onTouchEvent looks up. On press, the span under
 * the finger is swapped for a LinkSpan, and on a quick release its onClick runs.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.zxing.R;

import ui.LinkSpan;

@SuppressLint("AppCompatCustomView")
public class AutoLinkTextView extends TextView {

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public void enableLinks() {
        setAutoLinkMask(Linkify.WEB_URLS);
        setLinkTextColor(getContext().getResources().getColor(R.color.slateblue));
        setLinksClickable(true);
        setFocusable(true);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Time of the last ACTION_DOWN in ms; each later event in the gesture measures the press
     * length against it.
     */
    long lastDownTime=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // This is a copy of the text, so selection and span changes reach the view only where
        // setText(buffer) is called.
        SpannableString buffer = new SpannableString(getText());

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Padding is removed and scroll added so that the line and offset found below are the
        // character under the finger, even in a scrolled view.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        long currentTime=System.currentTimeMillis();
        if(action == MotionEvent.ACTION_DOWN){
            lastDownTime = currentTime;
        }
        if (link.length > 0) {
            if (action == MotionEvent.ACTION_DOWN) {
                int start=buffer.getSpanStart(link[0]);
                int end=buffer.getSpanEnd(link[0]);
                Selection.setSelection(buffer,start,end);
                ClickableSpan clickableSpan = link[0];
                // Any other ClickableSpan is replaced by a LinkSpan over the same range with the
                // same flags, so later clicks go to LinkSpan.
                if(!(clickableSpan instanceof LinkSpan)){
                    int flag=buffer.getSpanFlags(clickableSpan);
                    LinkSpan linkSpan = new LinkSpan(buffer.subSequence(start,end).toString());
                    buffer.removeSpan(link[0]);
                    buffer.setSpan(linkSpan,start,end,flag);
                    setText(buffer);
                }
            }else {
                // 按下超过 500ms 视为长按，不触发链接点击
                long lastTime = currentTime - lastDownTime;
                // For example, down at 1000 ms and up at 1300 ms gives 300, which clicks; up at
                // 1600 ms gives 600, which only clears the selection and consumes the event.
                if(action == MotionEvent.ACTION_UP && lastTime < 500){
                    Selection.removeSelection(buffer);
                    setText(buffer);
                    link[0].onClick(this);
                    return true;
                }else if(lastTime >= 500){
                    Selection.removeSelection(buffer);
                    setText(buffer);
                    return true;
                }
            }
        } else {
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(event);
    }


}
