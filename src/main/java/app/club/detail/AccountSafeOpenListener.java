/*
 * Opens the account security screen from the rank view's activity, reached through the vote
 * listener chain; it is the confirm action of the notice shown when no payment password is set.
 */
package app.club.detail;

import android.content.Intent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.getpassword.AccountSafeActivity;

class AccountSafeOpenListener implements View.OnClickListener {
    final VoteItemListener voteListener;

    AccountSafeOpenListener(VoteItemListener voteListener) {
        this.voteListener = voteListener;
    }

    @Override
    public void onClick(View v) {
        Intent account_intent = new Intent(voteListener.rankItemListener.rankView.activity, AccountSafeActivity.class);
        voteListener.rankItemListener.rankView.activity.startActivity(account_intent);
    }
}
