/*
 * Checkout screen for a video order built on the shared order form: onRetry loads the product on a
 * background thread that reports as message 0, and onPayClick submits the order as message 10.
 * Address and phone rows are hidden.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.view.View;

import app.video.task.AddVideoOrderThread;
import app.video.task.VideoProductTask;

import cn.pelranor.zsyl.qmdd.common.activity.CommonAddOrderActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class VideoBuyActivity extends CommonAddOrderActivity {
    Thread requestThread;

    @Override
    public void onRetry() {
        // An earlier dialog is dismissed before its reference is replaced, so only one stays on
        // screen.
        if(null != dialog){
            dialog.dismiss();
        }
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        requestThread = new VideoProductTask(orderId, handler, 0);
        requestThread.start();
    }

    @Override
    public void onPayClick() {
        if(null != dialog){
            dialog.dismiss();
        }
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        requestThread = new AddVideoOrderThread(orderId, orderBean, handler, 10);
        requestThread.start();
    }

    @Override
    public void initViews() {
        super.initViews();
        addressLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
    }
}
