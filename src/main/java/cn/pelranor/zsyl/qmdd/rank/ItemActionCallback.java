/*
 * Turns a row action in the rank list into a selector popup, binding the tapped bean and its
 * position into a vote or praise callback that posts the request later.
 */
package cn.pelranor.zsyl.qmdd.rank;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.rank.bean.MyRankBean;

import app.ui2.ItemClickListener;

import filter.VoteSelectDialog;

/**
 * Routes row actions from the adapter. actionType 1 opens the vote selector with vote_type, and 2
 * opens the praise selector with praise_type. position indexes adapter.items directly.
 */
class ItemActionCallback implements ItemClickListener {
    final MyRankActivity rankActivity;

    ItemActionCallback(MyRankActivity rankActivity) {
        this.rankActivity = rankActivity;
    }

    @Override
    public void onItemClick(int actionType, int position) {
        // Closes any dialog still showing before the selector popup opens.
        if (rankActivity.dialog != null) rankActivity.dialog.dismiss();
        // The cast holds only while the adapter's items are MyRankBean rows.
        MyRankBean bean = (MyRankBean) rankActivity.adapter.items.get(position);
        switch (actionType) {
            case 1:
                // The popup is kept in popupWindow; any actionType other than 1 or 2 opens
                // nothing.
                rankActivity.popupWindow = VoteSelectDialog.createVoteSelectPopup(rankActivity.activity, rankActivity.activity.getString(R.string.rank_vote_set), rankActivity.rankInfo.name, rankActivity.rankInfo.vote_type, new VoteCallback(this, bean, position));
                break;
            case 2:
                rankActivity.popupWindow = VoteSelectDialog.createVoteSelectPopup(rankActivity.activity, rankActivity.activity.getString(R.string.rank_praise_set), rankActivity.rankInfo.name, rankActivity.rankInfo.praise_type, new PraiseCallback(this, bean, position));
                break;
        }
    }

}
