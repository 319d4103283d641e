/*
 * Closes the rank view's current dialog; it is the cancel button of the payment password entry
 * dialog.
 */
package app.club.detail;

import android.view.View;

class PayPasswordCancelListener implements View.OnClickListener {
    final VoteItemListener voteListener;

    PayPasswordCancelListener(VoteItemListener voteListener) {
        this.voteListener = voteListener;
    }

    @Override
    public void onClick(View v) {
        voteListener.rankItemListener.rankView.dialog.dismiss();
    }
}
