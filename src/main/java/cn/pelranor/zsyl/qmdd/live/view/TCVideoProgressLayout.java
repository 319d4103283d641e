package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The box over the video that shows the seek target while the progress is dragged: "position /
 * duration", and under it the point text (a preview limit) when there is one.
 */
public class TCVideoProgressLayout extends LinearLayout {
    private static final long GESTURE_HIDE_DELAY = 1000;

    private final TextView timeView;
    private final TextView pointView;
    private long duration;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public TCVideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        pointView = new TextView(context);
        pointView.setTextColor(Color.WHITE);
        pointView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        pointView.setVisibility(GONE);
        addView(timeView);
        addView(pointView);
        setVisibility(GONE);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setProgress(int position, String pointText) {
        timeView.setText(TimeFormatUtil.formatDuration(position) + " / " + TimeFormatUtil.formatDuration(duration));
        pointView.setText(pointText);
        pointView.setVisibility(pointText != null && pointText.length() > 0 ? VISIBLE : GONE);
    }

    /** The compact style used when the box sits above a bottom bar. */
    public void useSmallStyle() {
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = (int) (getResources().getDisplayMetrics().density * 8);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    /** Shows the box until hide() is called (while the seek bar is dragged). */
    public void show() {
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
    }

    /** Shows the box for a swipe step; it hides itself a second after the last step. */
    public void showFromGesture() {
        show();
        postDelayed(hideRunnable, GESTURE_HIDE_DELAY);
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }
}
