/*
 * Confirms the payment password dialog. It reads the password, replaces the dialog with a wait
 * dialog and starts a VotePostThread for the row, carrying the vote type and option. The reply
 * reaches the rank view's handler as message 1.
 */
package app.club.detail;

import android.view.View;
import android.widget.EditText;

import app.rank.VotePostThread;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

class PayPasswordConfirmListener implements View.OnClickListener {
    final VoteItemListener voteListener;
    final int voteType;
    final int voteIndex;

    PayPasswordConfirmListener(VoteItemListener voteListener, int voteType, int voteIndex) {
        this.voteListener = voteListener;
        this.voteType = voteType;
        this.voteIndex = voteIndex;
    }

    @Override
    public void onClick(View v) {
        EditText password_et = voteListener.rankItemListener.rankView.dialog.findViewById(R.id.edit_pass);
        String password = password_et.getText().toString();
        // A password shorter than 6 characters is ignored and the dialog stays open.
        if(password.length() < 6) return;
        voteListener.rankItemListener.rankView.dialog.dismiss();
        voteListener.rankItemListener.rankView.dialog = DialogUtil.showWaitDialog(voteListener.rankItemListener.rankView.activity);
        // Only the MD5 hash of the password is passed to the vote thread.
        String params = Md5Util.md5(password);
        new VotePostThread(voteType, voteListener.bean.id, voteListener.rankItemListener.rankView.club_detail.club_id, voteListener.position, voteIndex, params, voteListener.rankItemListener.rankView.handler, 1).start();
    }
}
