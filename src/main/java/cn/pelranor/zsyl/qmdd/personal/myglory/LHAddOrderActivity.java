/*
 * Reuses CommonAddOrderActivity's order page for a project upgrade, with the address and phone
 * rows hidden. onRetry fetches the order and replies with what 0; onPayClick submits orderBean and
 * replies with what 10. Each runs on a new thread behind a timed wait dialog, and both reply to
 * the inherited handler.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory;

import android.view.View;

import app.api.ProjectUpgradeApi;
import cn.pelranor.zsyl.qmdd.common.activity.CommonAddOrderActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class LHAddOrderActivity extends CommonAddOrderActivity {
    //其他变量
    Thread workThread;
    //获取订单与提交订单的任务
    Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            ProjectUpgradeApi.fetchProjectUpgradeOrder(projectId, handler, 0);
        }
    };
    Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            // orderBean is read when the thread runs, so it carries whatever the page holds at the
            // moment of the pay tap.
            ProjectUpgradeApi.upgradeProjectOrder(projectId, orderBean, handler, 10);
        }
    };

    @Override
    public void onRetry() {
        // Any earlier wait dialog is dismissed before the new one takes its place.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        workThread = new Thread(fetchRunnable);
        workThread.start();
    }

    @Override
    public void initViews() {
        super.initViews();
        addressLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPayClick() {
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        workThread = new Thread(saveRunnable);
        workThread.start();
    }
}
