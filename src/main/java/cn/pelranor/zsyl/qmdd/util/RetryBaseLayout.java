/*
 * Adds retry handling to the layout helper: one listener, set on both the retry button and the
 * status overlay, calls onRetry when the clicked view's id is the retry id.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.app.Activity;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;

public abstract class RetryBaseLayout extends BaseLayoutHelper {

    public RetryBaseLayout(Activity activity, int contentViewId) {
        super(activity, contentViewId);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.retry) {
                    onRetry();
                }
            }
        };
        retryButton.setOnClickListener(onClickListener);
        networkTimeoutView.setOnClickListener(onClickListener);
    }

    public abstract void onRetry();

    /**
     * Applies the same one-second drop as the parent before calling onThrottledClick.
     */
    @Override
    public void onClick(View view) {
        if (isRapidClick(view)) {
            return;
        }
        onThrottledClick(view);
    }
}
