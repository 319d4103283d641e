/*
 * Handles the vote amount picked in the vote popup for one rank item. Type 770 posts the vote at
 * once behind a wait dialog, with code 1 for the handler. Any other type needs a pay password. If
 * one is set, the user is asked for it, and confirm goes to PasswordConfirmListener with the type
 * and vote count. If none is set, the user is offered AccountSafeActivity to set one.
 */
package cn.pelranor.zsyl.qmdd.rank;

import app.rank.VotePostThread;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

//投票选择监听
class VoteSelectListener implements ItemClickListener {
	final ItemActionListener itemListener;
	final ClubDetailRankBean bean;
	final int position;
	VoteSelectListener(ItemActionListener itemListener, ClubDetailRankBean bean, int position) {
		this.itemListener = itemListener;
		this.bean = bean;
		this.position = position;
	}
	@Override
	public void onItemClick(int votes, int typeId) {
		if (typeId==770) {
			itemListener.activity.dialog = DialogUtil.showWaitDialog(itemListener.activity.activity);
			new VotePostThread(typeId,bean.id,itemListener.activity.clubId,position,votes,"",itemListener.activity.handler, 1).start();
		}else{
			// A null realNameInfo counts as no pay password and leads to the setup prompt.
			if(AppState.realNameInfo != null && AppState.realNameInfo.pay_set == 1){
				itemListener.activity.dialog = DialogUtil.showEditDialogWithPassword(itemListener.activity.activity, itemListener.activity.getString(R.string.password_pay_input_notice), "", "", "确定", "取消",true);
				// The buttons are looked up on the dialog just stored in activity.dialog, which
				// the cancel listener later dismisses.
				itemListener.activity.dialog.findViewById(R.id.ok_view).setOnClickListener(new PasswordConfirmListener(this, typeId, votes));
				itemListener.activity.dialog.findViewById(R.id.cancel_view).setOnClickListener(new CancelClickListener(this));
			}else{
				itemListener.activity.dialog = DialogUtil.showConfirmResDialog(itemListener.activity.activity, R.string.password_pay_set_notice, new OpenSafeListener(this), new DismissClickListener(this));
			}
		}
	}

	
}
