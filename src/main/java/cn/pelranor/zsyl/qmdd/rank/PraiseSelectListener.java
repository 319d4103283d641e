package cn.pelranor.zsyl.qmdd.rank;

import app.rank.PraisePostThread;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtils;

//点赞选择监听
class PraiseSelectListener implements ItemClickListener {
	/**
	 * Posts the chosen praise for one item without any password step.
	 */
	final ItemActionListener itemListener;
	final ClubDetailRankBean bean;
	final int position;
	PraiseSelectListener(ItemActionListener itemListener, ClubDetailRankBean bean, int position) {
		this.itemListener = itemListener;
		this.bean = bean;
		this.position = position;
	}
	@Override
	public void onItemAction(int praise, int typeId) {
		itemListener.activity.dialog = DialogUtils.showWaitDialog(itemListener.activity.activity);
		new PraisePostThread(bean.id,itemListener.activity.clubId,position,praise,itemListener.activity.handler, 2).start();
	}
	
}
