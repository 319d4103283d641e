/*
 * Dispatches row actions from the rank adapter, where value is the row position used to read the
 * bean. id 1 opens the vote popup over the club's vote types, and id 2 the praise popup over its
 * praise types. id 3 starts a SectorSubscribeTask with the row's share_id and current is_follow,
 * whose reply arrives as message 3. Any other id only closes the dialog.
 */
package app.club.detail;

import app.subscribe.task.SectorSubscribeTask;
import app.ui2.ItemClickListener;
import filter.VoteSelectDialog;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

class RankItemClickListener implements ItemClickListener {
    final ClubRankView rankView;

    RankItemClickListener(ClubRankView rankView) {
        this.rankView = rankView;
    }

    @Override
    public void onItemClick(int id, int value) {
        // Any open dialog is closed first, so a new action never stacks on an old one.
        if(rankView.dialog != null) {
            rankView.dialog.dismiss();
        }
        ClubDetailRankBean bean = rankView.rank_adapter.items.get(value);
        switch (id) {
            case 1:
                // The popup is kept in sort_select so dismissDialog can close it; the listener
                // carries the bean and position to the vote step.
                rankView.sort_select = VoteSelectDialog.createVoteSelectPopup(rankView.activity, rankView.activity.getString(R.string.rank_vote_set),
                        bean.name, rankView.club_detail.vote_type, new VoteItemListener(this, bean, value));
                break;
            case 2:
                rankView.sort_select = VoteSelectDialog.createVoteSelectPopup(rankView.activity, rankView.activity.getString(R.string.rank_praise_set),
                        bean.name, rankView.club_detail.praise_type, new PraiseItemListener(this, bean, value));
                break;
            case 3:
                rankView.dialog = DialogUtil.showWaitDialog(rankView.activity);
                new SectorSubscribeTask("10", bean.share_id, value, bean.is_follow, rankView.handler, 3).start();
                break;
        }
    }
}
