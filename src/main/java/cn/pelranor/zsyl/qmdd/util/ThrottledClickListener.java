/*
 * Click listener that drops any click arriving under 1000 ms after the last accepted one and
 * passes the rest to onThrottledClick, which does nothing unless overridden.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    public long lastClickTime;

    public void onThrottledClick(View view) {

    }

    public boolean isRapidClick(View v)
    {
        long currentClickTime=System.currentTimeMillis();
        long lastTime=lastClickTime;

        // Rejected clicks keep the old time: accepted at 5000, dropped at 5600, accepted at 6000.
        if(lastTime > 0 && currentClickTime - lastTime < 1000L)
        {
            return(true);
        }

        lastClickTime=currentClickTime;
        return(false);
    }

    @Override
    public void onClick(View v) {
        if (isRapidClick(v)) {
            return;
        }
        onThrottledClick(v);
    }
}
