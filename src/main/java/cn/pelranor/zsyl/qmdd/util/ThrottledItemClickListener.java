/*
 * Same one-second rule for AdapterView item clicks, passing accepted ones to onThrottledItemClick.
 * One timestamp covers every row of the list, so tapping row 2 and then row 5 within a second
 * drops the second tap.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.view.View;
import android.widget.AdapterView;

public abstract class ThrottledItemClickListener implements AdapterView.OnItemClickListener {
    public long lastClickTime;

    public abstract void onThrottledItemClick(AdapterView<?> parent, View view, int position, long id);

    public boolean isRapidClick(View v)
    {
        long currentClickTime=System.currentTimeMillis();
        long lastTime=lastClickTime;

        // A lastClickTime of 0 means no click has been accepted yet, so the first click always
        // passes.
        if(lastTime > 0 && currentClickTime - lastTime < 1000L)
        {
            return(true);
        }

        lastClickTime=currentClickTime;
        return(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isRapidClick(view)) {
            return;
        }
        onThrottledItemClick(parent, view, position, id);
    }
}
