package cn.pelranor.zsyl.qmdd.rank;

import android.view.View;
import android.widget.EditText;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DialogUtils;

import app.ui2.Md5Util;

import app.rank.VotePostThread;

/**
 * OK handler of the pay-password dialog. It swaps the dialog for a wait dialog and posts the vote
 * with the MD5 of the password. The reply arrives as message 1.
 */
class PasswordConfirmListener implements View.OnClickListener {
    final VoteCallback voteCallback;
    final int payType, votesNum;

    PasswordConfirmListener(VoteCallback voteCallback, int payType, int votesNum) {
        this.voteCallback = voteCallback;
        this.payType = payType;
        this.votesNum = votesNum;
    }

    @Override
    public void onClick(View v) {
        String password = ((EditText) (voteCallback.callback.rankActivity.dialog.findViewById(R.id.edit_pass))).getText().toString();
        // Under 6 characters the click does nothing and the dialog stays open.
        if (password.length() < 6) return;

        voteCallback.callback.rankActivity.dialog.dismiss();
        voteCallback.callback.rankActivity.dialog = DialogUtils.showWaitDialog(voteCallback.callback.rankActivity.activity);
        String md5_password = Md5Util.md5(password);
        new VotePostThread(payType, voteCallback.bean.rank_id, voteCallback.bean.club_id, voteCallback.position,votesNum, md5_password, voteCallback.callback.rankActivity.handler, 1).start();
    }
}
