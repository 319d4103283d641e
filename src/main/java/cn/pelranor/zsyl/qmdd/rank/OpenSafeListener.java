/*
 * Opens AccountSafeActivity from the prompt shown when no pay password is set, using
 * RankMineActivity as the launching context; the prompt dialog itself stays open.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.content.Intent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.getpassword.AccountSafeActivity;

//确认开启支付密码
	class OpenSafeListener implements View.OnClickListener {
		final VoteSelectListener voteSelectListener;
		OpenSafeListener(VoteSelectListener voteSelectListener) {
			this.voteSelectListener = voteSelectListener;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(voteSelectListener.itemListener.activity.activity, AccountSafeActivity.class);
			voteSelectListener.itemListener.activity.activity.startActivity(intent);
		}
		
	}
