/*
 * Handles a choice in the vote popup for one row, where id is the chosen option and value the vote
 * type. Type 770 posts at once with an empty password; its reply may carry an order that
 * ClubRankView sends to the payment screen. Any other type needs a payment password. When pay_set
 * is 1 a password dialog collects it; otherwise a notice offers to open the account security
 * screen. Every path stores its dialog in the rank view so later listeners can close it.
 */
package app.club.detail;

import app.rank.VotePostThread;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

class VoteItemListener implements ItemClickListener {
    final RankItemClickListener rankItemListener;
    final ClubDetailRankBean bean;
    final int position;

    VoteItemListener(RankItemClickListener rankItemListener, ClubDetailRankBean bean, int position) {
        this.rankItemListener = rankItemListener;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onItemClick(int id, int value) {
        // 770 类型直接提交，不需要支付密码
        if(value == 770) {
            rankItemListener.rankView.dialog = DialogUtil.showWaitDialog(rankItemListener.rankView.activity);
            new VotePostThread(value, bean.id, rankItemListener.rankView.club_detail.club_id, position, id, "", rankItemListener.rankView.handler, 1).start();
            return;
        }
        // 需要输入密码
        if(AppState.realNameInfo.pay_set == 1) {
            rankItemListener.rankView.dialog = DialogUtil.showEditDialogWithPassword(rankItemListener.rankView.activity, rankItemListener.rankView.activity.getString(R.string.password_pay_input_notice),
                    "", "", "确定", "取消", true);
            // The dialog's own buttons are rebound: confirm carries the vote type and option, and
            // cancel closes the dialog.
            rankItemListener.rankView.dialog.findViewById(R.id.ok_view).setOnClickListener(new PayPasswordConfirmListener(this, value, id));
            rankItemListener.rankView.dialog.findViewById(R.id.cancel_view).setOnClickListener(new PayPasswordCancelListener(this));
        } else {
            rankItemListener.rankView.dialog = DialogUtil.showConfirmResDialog(rankItemListener.rankView.activity, R.string.password_pay_set_notice, new AccountSafeOpenListener(this), new PasswordSetCancelListener(this));
        }
    }
}
