/*
 * Order confirmation for video purchases, with the address and phone rows hidden. Paying starts
 * AddVideoOrderThread for order type 7 and BuyVideoLiveOrderTask otherwise, both reporting with
 * code 10. Retry reloads the product through the matching loader with code 0.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import app.video.task.AddVideoOrderThread;
import app.video.task.VideoProductTask;

import android.view.View;

import cn.pelranor.zsyl.qmdd.common.activity.CommonAddOrderActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.live.task.BuyVideoLiveOrderTask;
import app.live.task.VideoProductLoader;

public class VideoAddOrderActivity extends CommonAddOrderActivity {
	Thread queryThread;
	
	@Override 
	public void initViews() {
		super.initViews();
		addressLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);
	}
	
	@Override
    public void onPayClick() {
		// Closes any earlier wait dialog so the new one replaces it rather than stacking.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.showTimedWaitDialog(this, "", false);
		if (orderType == 7) {
			queryThread = new AddVideoOrderThread(orderId, orderBean, handler, 10);
		} else {
			queryThread = new BuyVideoLiveOrderTask(orderId, orderBean, handler, 10);
		}
		queryThread.start();
	}
	
	@Override
    public void onRetry() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.showTimedWaitDialog(this, "", false);
		if (orderType == 7) {
			queryThread = new VideoProductTask(orderId, handler, 0);
		} else {
			queryThread = new VideoProductLoader(orderId, handler, 0);
		}
		queryThread.start();
	}
}
