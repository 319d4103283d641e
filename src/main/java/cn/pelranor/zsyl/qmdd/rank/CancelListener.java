/*
 * Closes the rank activity's current dialog on click; VoteCallback attaches it to the password
 * dialog's cancel view.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.view.View;

class CancelListener implements View.OnClickListener {
    final VoteCallback voteCallback;

    CancelListener(VoteCallback voteCallback) {
        this.voteCallback = voteCallback;
    }

    @Override
    public void onClick(View v) {
        voteCallback.callback.rankActivity.dialog.dismiss();
    }
}
