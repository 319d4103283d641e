/*
 * Click handler that opens the account-security screen from the vote callback's rank activity;
 * VoteCallback hands it to the notice it shows when no payment password is set.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.content.Intent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.getpassword.AccountSafeActivity;

class AccountSafeListener implements View.OnClickListener {
    final VoteCallback voteCallback;

    AccountSafeListener(VoteCallback voteCallback) {
        this.voteCallback = voteCallback;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(voteCallback.callback.rankActivity.activity, AccountSafeActivity.class);
        voteCallback.callback.rankActivity.activity.startActivity(intent);
    }
}
