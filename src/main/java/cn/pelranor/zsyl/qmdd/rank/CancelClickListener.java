/*
 * Closes the pay-password input dialog when its cancel button is tapped, reaching the dialog
 * through the vote listener's owning activity.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.view.View;

//密码输入 取消
class CancelClickListener implements View.OnClickListener {
	final VoteSelectListener voteSelectListener;
	CancelClickListener(VoteSelectListener voteSelectListener) {
		this.voteSelectListener = voteSelectListener;
	}
	@Override
	public void onClick(View v) {
		voteSelectListener.itemListener.activity.dialog.dismiss();
	}
}
