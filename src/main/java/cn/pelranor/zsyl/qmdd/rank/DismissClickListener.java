/*
 * Closes the prompt that offers to enable a pay password, reaching the shared dialog field of
 * RankMineActivity through the vote listener chain.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.view.View;

//取消开启支付密码
	class DismissClickListener implements View.OnClickListener {
		final VoteSelectListener voteSelectListener;
		DismissClickListener(VoteSelectListener voteSelectListener) {
			this.voteSelectListener = voteSelectListener;
		}
		@Override
		public void onClick(View v) {
			voteSelectListener.itemListener.activity.dialog.dismiss();
		}
	}
