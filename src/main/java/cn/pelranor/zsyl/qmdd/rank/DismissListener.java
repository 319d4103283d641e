/*
 * Closes the rank activity's current dialog on click; VoteCallback passes it as the notice
 * dialog's second listener.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.view.View;

class DismissListener implements View.OnClickListener {
    final VoteCallback voteCallback;

    DismissListener(VoteCallback voteCallback) {
        this.voteCallback = voteCallback;
    }

    @Override
    public void onClick(View v) {
        voteCallback.callback.rankActivity.dialog.dismiss();
    }
}
