/*
 * Routes taps on a rank item's action buttons to the follow, vote or praise flow of
 * RankMineActivity. The action code picks the flow: 3 starts a follow-toggle task behind a wait
 * dialog, while 1 and 2 open a choice popup whose pick goes to VoteSelectListener or
 * PraiseSelectListener along with the item and its position.
 */
package cn.pelranor.zsyl.qmdd.rank;

import app.subscribe.task.SectorSubscribeTask;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import filter.VoteSelectDialog;

//排名列表记录操作监听器
class ItemActionListener implements ItemClickListener {
	final RankMineActivity activity;
	ItemActionListener(RankMineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(int type, int position) {
		// activity.dialog holds one dialog at a time, so any earlier one is closed before a new
		// one can replace it.
		if (activity.dialog != null) {
			activity.dialog.dismiss();
		}
		ClubDetailRankBean rankItem=activity.adapter.items.get(position);
		switch (type) {
		case 3:
			activity.dialog = DialogUtil.showWaitDialog(activity.activity);
			// The final 3 matches case 3 of RankMineActivity.handleCustomMessage, which flips
			// is_follow and adjusts follows.
			new SectorSubscribeTask("10",rankItem.id,position,rankItem.is_follow, activity.handler, 3).start();
			break;
		case 1:
			activity.popupWindow = VoteSelectDialog.createVoteSelectPopup(activity.activity, activity.getString(R.string.rank_vote_set), rankItem.name, activity.voteTypes, new VoteSelectListener(this, rankItem, position));
			break;
		case 2:
			activity.popupWindow = VoteSelectDialog.createVoteSelectPopup(activity.activity, activity.getString(R.string.rank_praise_set), rankItem.name, activity.praiseTypes, new PraiseSelectListener(this, rankItem, position));
			break;
		default:
			break;
		}
	}
}
