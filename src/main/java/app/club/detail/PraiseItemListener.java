/*
 * Handles a choice in the praise popup for one row. It shows a wait dialog and starts a
 * PraisePostThread with the bean id, club id, row position and chosen item id. The reply arrives
 * as message 2, which raises zan_num.
 */
package app.club.detail;

import app.rank.PraisePostThread;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

class PraiseItemListener implements ItemClickListener {
    final RankItemClickListener rankListener;
    final ClubDetailRankBean bean;
    final int position;

    PraiseItemListener(RankItemClickListener rankListener, ClubDetailRankBean bean, int position) {
        this.rankListener = rankListener;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onItemClick(int id, int value) {
        rankListener.rankView.dialog = DialogUtil.showWaitDialog(rankListener.rankView.activity);
        new PraisePostThread(bean.id, rankListener.rankView.club_detail.club_id, position, id, rankListener.rankView.handler, 2).start();
    }
}
