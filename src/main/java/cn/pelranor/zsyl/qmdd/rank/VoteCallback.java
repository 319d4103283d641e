/*
 * Receives the vote amount and pay type chosen in the vote selector and either posts the vote at
 * once or asks for the payment password first.
 */
package cn.pelranor.zsyl.qmdd.rank;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.rank.bean.MyRankBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.ui2.ItemClickListener;

import app.rank.VotePostThread;

class VoteCallback implements ItemClickListener {
    final ItemActionCallback callback;
    final MyRankBean bean;
    final int position;

    VoteCallback(ItemActionCallback callback, MyRankBean bean, int position) {
        this.callback = callback;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onItemClick(int votesNum, int payType) {
        // Pay type 770 posts with an empty password; MyRankActivity then sends the returned order
        // to PayActivity.
        if (payType == 770) {
            callback.rankActivity.dialog = DialogUtil.showWaitDialog(callback.rankActivity.activity);
            new VotePostThread(payType, bean.rank_id, bean.club_id, position, votesNum, "", callback.rankActivity.handler, 1).start();
        } else {
            // Other pay types need a payment password: with pay_set 1 a password dialog opens
            // whose confirm goes to PasswordConfirmListener; a null realNameInfo or other pay_set
            // shows a notice that opens account security or dismisses.
            RealNameInfo realNameInfo = AppState.realNameInfo;
            if (realNameInfo != null && realNameInfo.pay_set == 1) {
                callback.rankActivity.dialog = DialogUtil.showEditDialogWithPassword(callback.rankActivity.activity, callback.rankActivity.getString(R.string.password_pay_input_notice), "", "", "确定", "取消", true);
                // Listeners are attached after the dialog is stored, since they read and replace
                // rankActivity.dialog.
                callback.rankActivity.dialog.findViewById(R.id.ok_view).setOnClickListener(new PasswordConfirmListener(this, payType, votesNum));
                callback.rankActivity.dialog.findViewById(R.id.cancel_view).setOnClickListener(new CancelListener(this));
            } else {
                callback.rankActivity.dialog = DialogUtil.showConfirmResDialog(callback.rankActivity.activity, R.string.password_pay_set_notice, new AccountSafeListener(this), new DismissListener(this));
            }
        }

    }

}
