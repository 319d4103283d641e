/*
 * Confirms a payment-password dialog: it reads the entered password, ignores the click under six
 * characters, swaps the dialog for a wait dialog and starts VotePostThread with the MD5 of the
 * password, reporting as what 1. One constructor serves VoteCallback, reading its rank bean and
 * activity; the other serves VoteSelectListener, reading its bean, item listener activity and club
 * id. Each constructor sets the other caller's field to null and copies its numbers into both
 * pairs, and onClick picks the path by whether voteSelectListener is set.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.view.View;
import android.widget.EditText;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.ui2.Md5Util;

import app.rank.VotePostThread;

class PasswordConfirmListener implements View.OnClickListener {
    final VoteCallback voteCallback;
    final int payType, votesNum;
    final VoteSelectListener voteSelectListener;
    final int what, votes;

    PasswordConfirmListener(VoteCallback voteCallback, int payType, int votesNum) {
        this.voteCallback = voteCallback;
        this.payType = payType;
        this.votesNum = votesNum;
        this.voteSelectListener = null;
        this.what = payType;
        this.votes = votesNum;
    }

	//密码输入  确认
	PasswordConfirmListener(VoteSelectListener voteSelectListener, int what, int votes) {
		this.voteSelectListener = voteSelectListener;
		this.what = what;
		this.votes = votes;
		this.voteCallback = null;
		this.payType = what;
		this.votesNum = votes;
	}

    @Override
    public void onClick(View v) {
        // This path returns after starting its post, so the voteCallback fields are not read.
        if (voteSelectListener != null) {
		String input = ((EditText)voteSelectListener.itemListener.activity.dialog.findViewById(R.id.edit_pass)).getText().toString();
		if(input.length()<6)
			return;
		voteSelectListener.itemListener.activity.dialog.dismiss();
		voteSelectListener.itemListener.activity.dialog = DialogUtil.showWaitDialog(voteSelectListener.itemListener.activity.activity);
		input = Md5Util.md5(input);
		new VotePostThread(what,voteSelectListener.bean.id, voteSelectListener.itemListener.activity.clubId,voteSelectListener.position,votes,input, voteSelectListener.itemListener.activity.handler, 1).start();
		return;
        }
        String password = ((EditText) (voteCallback.callback.rankActivity.dialog.findViewById(R.id.edit_pass))).getText().toString();
        // Under six characters the dialog simply stays open with no message.
        if (password.length() < 6) return;

        voteCallback.callback.rankActivity.dialog.dismiss();
        voteCallback.callback.rankActivity.dialog = DialogUtil.showWaitDialog(voteCallback.callback.rankActivity.activity);
        String md5_password = Md5Util.md5(password);
        new VotePostThread(payType, voteCallback.bean.rank_id, voteCallback.bean.club_id, voteCallback.position,votesNum, md5_password, voteCallback.callback.rankActivity.handler, 1).start();
    }
}
