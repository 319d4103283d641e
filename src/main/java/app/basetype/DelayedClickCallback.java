/*
 * Fires the delayed click for a held statistics item: each timer tick reports the pressed view and
 * the bean's id, with type 1, to the adapter's listener.
 */
package app.basetype;

import android.view.View;

import cn.pelranor.zsyl.qmdd.util.AdTimer;

class DelayedClickCallback implements AdTimer.TickListener {
    final View view;
    final StatisticsTouchListener touchListener;
    DelayedClickCallback(StatisticsTouchListener touch, View v){
        touchListener = touch;
        view = v;
    }

    @Override
    public void onTick() {
        touchListener.adapter.listener.onItemClick(view,touchListener.bean.id,1);
    }
}
