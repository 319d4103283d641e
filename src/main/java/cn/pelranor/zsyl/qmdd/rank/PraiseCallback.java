/*
 * Receives the praise amount chosen in the selector and posts it for the bound bean with
 * PraisePostThread, showing a wait dialog that MyRankActivity closes when what 2 arrives.
 */
package cn.pelranor.zsyl.qmdd.rank;

import cn.pelranor.zsyl.qmdd.rank.bean.MyRankBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.ui2.ItemClickListener;

import app.rank.PraisePostThread;

class PraiseCallback implements ItemClickListener {
    final ItemActionCallback callback;
    final MyRankBean bean;
    final int position;

    PraiseCallback(ItemActionCallback callback, MyRankBean bean, int position) {
        this.callback = callback;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onItemClick(int praiseNum, int index) {
        callback.rankActivity.dialog = DialogUtil.showWaitDialog(callback.rankActivity.activity);
        // position goes with the post so the reply can update that row.
        new PraisePostThread(bean.rank_id, bean.club_id, position, praiseNum, callback.rankActivity.handler, 2).start();
    }

}
