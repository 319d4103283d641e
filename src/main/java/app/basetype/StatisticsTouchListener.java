package app.basetype;

import android.view.MotionEvent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.common.bean.StatisticsBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * Touch handling for id-184 items that are not the latest. The shared 200 timer keeps repeating
 * clicks through DelayedClickCallback while the press lasts.
 */
class StatisticsTouchListener implements View.OnTouchListener {

    final StatisticsAdapter adapter;
    final StatisticsBean bean;

    StatisticsTouchListener(StatisticsAdapter adapter, StatisticsBean bean){
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // The timer lives on the adapter and is created again on each press. It is bound to the
        // pressed view, and the rest of that gesture reuses it.
        if(adapter.clickTimer!=null && event.getActionMasked()==MotionEvent.ACTION_DOWN){
            adapter.clickTimer.stop();
        }
        if(adapter.clickTimer==null || event.getActionMasked()==MotionEvent.ACTION_DOWN){
            adapter.clickTimer = new AdTimer(new DelayedClickCallback(this,v),200);
        }
        int action = event.getActionMasked();
        // This is the same one-time measurement as the click path. Whichever path runs first sets
        // viewWidth.
        if(adapter.viewWidth == 0){
            adapter.viewWidth = v.getWidth();
            adapter.viewHeight = v.getHeight();
            adapter.viewLeft = DateTimeUtils.getViewX(v);
            adapter.showCurveGif();
        }
        // press clicks at once and starts the timer; release or cancel stops it
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                adapter.listener.onItemClick(v,bean.id,1);
                adapter.clickTimer.start();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
                adapter.clickTimer.stop();
                break;
        }
        // Returning true consumes the whole gesture, so the view's OnClickListener never fires.
        return true;
    }
}
