/*
 * Takes the praise amount picked in the praise popup and posts it for one rank item, showing a
 * wait dialog meanwhile. The chosen type id is not used; the task gets RankMineActivity's handler
 * and code 2, the branch that adds the amount to the item.
 */
package cn.pelranor.zsyl.qmdd.rank;

import app.rank.PraisePostThread;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

//点赞选择监听
class PraiseSelectListener implements ItemClickListener {
	final ItemActionListener itemListener;
	final ClubDetailRankBean bean;
	final int position;
	PraiseSelectListener(ItemActionListener itemListener, ClubDetailRankBean bean, int position) {
		this.itemListener = itemListener;
		this.bean = bean;
		this.position = position;
	}
	@Override
	public void onItemClick(int praise, int typeId) {
		itemListener.activity.dialog = DialogUtil.showWaitDialog(itemListener.activity.activity);
		new PraisePostThread(bean.id,itemListener.activity.clubId,position,praise,itemListener.activity.handler, 2).start();
	}
	
}
