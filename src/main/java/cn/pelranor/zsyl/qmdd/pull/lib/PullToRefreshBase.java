/*
 * Hides the header with a negative top padding equal to its height, and reveals it by shrinking
 * that padding as the finger moves down. Touches go to the refreshable view until
 * onInterceptTouchEvent sees a downward move of more than 8 pixels while isReadyForPull holds.
 * From then on onTouchEvent drives the states reset, pull, release and refreshing, and reports
 * each change to the listener. Subclasses supply the child view and the at-top test.
 */
package cn.pelranor.zsyl.qmdd.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout with a header line above a refreshable view. Dragging down while the view is
 * at its top shows the header; releasing once it is pulled past its height starts a refresh,
 * which lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onPullToRefresh();

        void onReleaseToRefresh();

        void onRefresh();

        void onReset();
    }

    /**
     * A refresh starts only from STATE_RELEASE, and STATE_REFRESHING blocks new pulls until
     * onRefreshComplete sets STATE_RESET.
     */
    private static final int STATE_RESET = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;

    private final TextView header;
    private final T refreshableView;
    private final int headerHeight;
    private OnRefreshListener listener;
    private int state = STATE_RESET;
    /**
     * -1 means no press is being tracked; it is set on each down event and cleared on up or
     * cancel.
     */
    private float downY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 48 dp converted to pixels, e.g. 144 at a density of 3.
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("\u2193");
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Negative top padding pushes the header above the visible area until a pull reveals it.
        setPadding(0, -headerHeight, 0, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first line, so a pull starts a refresh. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullTextColor(int color) {
        header.setTextColor(color);
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Hides the header again after a refresh. */
    public void onRefreshComplete() {
        // Also called when a pull is released short of the threshold, so the listener's onReset
        // fires for an abandoned pull too.
        state = STATE_RESET;
        setPadding(0, -headerHeight, 0, 0);
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && downY >= 0 && state != STATE_REFRESHING) {
            // Takes over the gesture only for a downward move of more than 8 pixels from the
            // press; upward and sideways moves stay with the child.
            return event.getY() - downY > 8 && isReadyForPull();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Finger travel is halved, so a 200-pixel drag pulls the header 100 pixels; a drag
                // above the starting point counts as 0.
                int pulled = Math.max(0, (int) (event.getY() - downY) / 2);
                // Padding rises from -headerHeight toward 0 and stops at 0, e.g. 100 pulled with a
                // 144-pixel header gives -44.
                setPadding(0, Math.min(0, pulled - headerHeight), 0, 0);
                // Once pulled reaches headerHeight the state becomes release, and moving back up
                // returns it to pull.
                int next = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                // The listener hears only about changes, not about every move event.
                if (next != state && listener != null) {
                    if (next == STATE_RELEASE) {
                        listener.onReleaseToRefresh();
                    } else {
                        listener.onPullToRefresh();
                    }
                }
                state = next;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // Releasing past the threshold pins the header fully open and starts the refresh;
                // anything short of it snaps back through onRefreshComplete.
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    setPadding(0, 0, 0, 0);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
