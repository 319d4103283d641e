/*
 * Screen for applying for a refund on one order. onCreate reads "order_num" from the launching
 * intent, and onRetry then starts a RefundableListLoader thread that fills the shared refundInfo
 * and posts message 0 back to handleCustomMessage, which binds the views. The bottom button starts
 * an ApplyRefundTask on the same refundInfo, which posts message 2; on success the screen opens
 * the refund detail page and closes. requestThread guards against overlapping requests: both start
 * paths return while it is set, and the handler clears it.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ddy.adapter.RefundApplyAdapter;
import app.ddy.task.ApplyRefundTask;
import app.ddy.task.RefundableListLoader;
import app.image.ImageCache;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyApplyRefundInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.SListView;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

// 申请退款
public class MyDdyApplyRefundActivity extends NetworkTipsBaseActivity {
	final int requestCode = 353;
	TextView ddyTitleView, ddyTypeView, orderTypeView;
	Button clubNameButton;
	private TextView payFeeView, serviceChargeView, refundFeeView, refundDescribeView;
	MyImageView ddyLogo;
	SListView dataList;
	private Button bottomButton;
	/**
	 * Non-null while a load or apply thread runs; cleared for both message 0 and message 2, so
	 * further taps or retries are ignored until a reply arrives.
	 */
	private Thread requestThread; // 请求数据
	private RefundApplyAdapter adapter;
	/**
	 * Shared with the adapter and both task threads; order_num must be set on it before the loader
	 * starts.
	 */
	private MyDdyApplyRefundInfo refundInfo = new MyDdyApplyRefundInfo(); // 要退款的订单信息
	PopupWindow popupWindow;

	@Override
	public void LoginClick(View v) {
		// Rapid repeated taps are dropped before any branch runs.
		if (isDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.back: // 返回
			closeActivity(false);
			break;
		case R.id.bottom_btn: // 底部按钮
			if (requestThread != null)
				return;
			// Submits only when refundInfo.sel is set; otherwise the tap does nothing.
			if (refundInfo.sel) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				dialog = DialogUtil.showWaitDialogWithMessage(this, "");
				// The task replies with what == 2, which handleCustomMessage handles.
				requestThread = new ApplyRefundTask(refundInfo, handler, 2);
				requestThread.start();
			}
			break;
		case R.id.service_change_btn: // 服务费说明
			// An open popup is dismissed before a new one is built, so repeated taps replace the
			// popup rather than stack them.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			new ChannelFactory();
			popupWindow = ChannelFactory.showBottomWebView(this, R.string.service_enter_apply_refund_service_charge_describe, refundInfo.service_fee_describe,
					R.string.get_it_btn, true);
			break;
		case R.id.refund_describe_btn: // 退款说明
			// Toggles the refund description, which initViews starts as hidden.
			refundDescribeView.setVisibility(refundDescribeView.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	// 关闭页面
	@Override
	protected boolean closeActivity(boolean isProgressing) {
		// returnResult becomes true only after a successful application, so the caller receives
		// RESULT_OK only then.
		if (returnResult)
			setResult(RESULT_OK);
		// When isProgressing is true, the screen stays open and true is returned.
		if (!isProgressing) {
			finish();
		}
		return isProgressing;
	}

	private void initViews() {
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.service_enter_apply_refund_title));
		orderTypeView = (TextView) findViewById(R.id.order_type_name);
		clubNameButton = (Button) findViewById(R.id.type_club_name);
		ddyLogo = (MyImageView) findViewById(R.id.ddy_logo);
		ddyTitleView = (TextView) findViewById(R.id.ddy_title);
		ddyTypeView = (TextView) findViewById(R.id.ddy_type);
		dataList = (SListView) findViewById(R.id.data_list);
		// Each item click only recomputes the totals, because the adapter edits the same
		// refundInfo.
		adapter = new RefundApplyAdapter(this, refundInfo, new ItemClickListener() {
			@Override
			public void onItemClick(int index, int data) {
				refreshPrices();
			}
		});
		dataList.setAdapter(adapter);
		payFeeView = (TextView) findViewById(R.id.pay_fee);
		serviceChargeView = (TextView) findViewById(R.id.service_charge);
		refundFeeView = (TextView) findViewById(R.id.refund_fee);
		refundDescribeView = (TextView) findViewById(R.id.refund_describe);
		refundDescribeView.setVisibility(View.GONE);
		// 底部按钮
		View bottomView = findViewById(R.id.layout_bottom_button_wm);
		bottomView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		bottomButton = (Button) findViewById(R.id.bottom_btn);
		bottomButton.setText(R.string.service_enter_apply_refund_appply_btn);
		bottomButton.setBackgroundResource(R.drawable.rounded_orange_7dp);
	}

	// 刷新价格
	private void refreshPrices() {
		// sel() runs first, so the three amounts shown match the current item selection.
		refundInfo.sel();
		payFeeView.setText(getString(R.string.rmb_symbol, refundInfo.buy_amount));
		serviceChargeView.setText(getString(R.string.rmb_symbol, refundInfo.service_fee));
		refundFeeView.setText(getString(R.string.rmb_symbol, refundInfo.real_refund_fee));
	}

	// 填充数据
	private void bindData() {
		// The logo is square, six spacing units on each side.
		int logoWidth = spacing * 6;
		ImageCache.showPicture(adapter.cacheKeys, ddyLogo, refundInfo.service_pic, logoWidth, logoWidth);
		orderTypeView.setText(refundInfo.order_type_name);
		clubNameButton.setText(refundInfo.club_name);
		ddyTitleView.setText(refundInfo.service_name);
		ddyTypeView.setText(refundInfo.service_type);
		adapter.setItems(refundInfo.datas, false);
		refundDescribeView.setText(TextHelper.fromHtml(refundInfo.refund_describe));
		refreshPrices();
	}

	// 退款申请响应
	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0: // 退款信息
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// arg1 == 0 marks a successful load; on failure the views stay unbound, but the guard
			// is still cleared below.
			if (msg.arg1 == 0) {
				bindData();
			}
			requestThread = null;
			break;
		case 2: // 申请结果
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// With no message object, a timeout string resource is shown instead.
			DateTimeUtils.showToastObject(MyDdyApplyRefundActivity.this, msg.obj == null ? Integer.valueOf(R.string.link_outtime2) : msg.obj.toString());
			// Success needs both arg1 == 0 and arg2 == 1; any other result only shows the toast.
			if (msg.arg1 == 0 && msg.arg2 == 1) { // 退款申请成功
				returnResult = true;
				Intent intent = new Intent(MyDdyApplyRefundActivity.this, MyDdyRefundDetailActivity.class);
				// The detail screen is keyed by the refund order number that the task filled in,
				// not by the original order_num.
				intent.putExtra("order_num", refundInfo.refund_order_num);
				startActivity(intent);
				closeActivity(false);
			}	
			requestThread = null;
			break;
		}
	}

	@Override
	public void onRetry() {
		if (requestThread != null)
			return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		requestThread = new RefundableListLoader(refundInfo, handler, 0);
		requestThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from request code 1021, 1032 or 1033 reloads the refund data.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1021:
			case 1032:
			case 1033:
				onRetry();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.server_order_apply_refund);
		addBottomView(R.layout.layout_bottom_button_wm);
		initViews();
		// 解析bundle
		Intent intent = getIntent();
		refundInfo.order_num = intent.getStringExtra("order_num");
		// The first load goes through the same guarded path used for retries.
		onRetry();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A dialog left over from a finished request is dismissed; a dialog for a running request
		// stays up.
		if (dialog != null && requestThread == null) {
			dialog.dismiss();
		}
	}
}
