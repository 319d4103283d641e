/*
 * Closes the rank view's current dialog; it is the cancel action of the notice asking the user to
 * set a payment password.
 */
package app.club.detail;

import android.view.View;

class PasswordSetCancelListener implements View.OnClickListener {
    final VoteItemListener voteListener;

    PasswordSetCancelListener(VoteItemListener voteListener) {
        this.voteListener = voteListener;
    }

    @Override
    public void onClick(View v) {
        voteListener.rankItemListener.rankView.dialog.dismiss();
    }
}
