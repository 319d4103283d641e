/*
 * Shows one refund order's details, loaded by DdyReturnDetailLoader into detailInfo on a
 * background thread and drawn by showDetail once message 0 reports success. The refund order
 * number comes from the "order_num" intent extra. The bottom cancel button is shown only when the
 * refund can be cancelled or the order deleted; tapping it sends a DdyControlTask whose reply
 * arrives as message 4, and confirming the success message closes the screen with returnResult
 * set. A static instance field points at the live activity between onCreate and onDestroy, and a
 * timer is rebuilt on each showDetail and paused and resumed with the activity.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.base.StreamCallback;
import app.ddy.task.DdyControlTask;
import app.ddy.task.DdyReturnDetailLoader;
import app.image.ImageCache;
import app.report.task.ApplyReportThread;
import app.text.FormatUtils;
import app.ui2.ChatShare;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

/* 订单退单详情 */
public class MyDdyRefundDetailActivity extends NetworkTipsBaseActivity {
	/**
	 * Points at the live activity from onCreate until onDestroy clears it.
	 */
	public static StreamCallback instance;
	/**
	 * Carries r_order_num into the detail loader and holds every field shown by showDetail and
	 * used by the button actions.
	 */
	MyDdyDetailInfo detailInfo = new MyDdyDetailInfo(); // 详情
	Thread loadThread;
	TextView stateNameView, stateNotifyView; // 1. 退款状态
	TextView orderTypeView; // 2. 订单类型
	TextView serviceNameView, serviceTypeView, serviceContentView; // 3. 服务信息
	TextView serviceChargeTitleView, payFeeTitleView, refundFeeTitleView; // 4. 费用信息
	TextView serviceChargeView, payFeeView, refundFeeView; // 5. 服务价款
	TextView orderInfoTitleView, orderInfoView, refundNotifyView; // 6. 订单详情
	Button cancelButton, payCostButton, signButton, clubButton; // 底部按钮与会所名
	MyImageView logoView; // 服务封面
	View bottomBarView; // 底部操作按钮

	Bitmap image;// 需要销毁
	/**
	 * Passed to ImageCache.showPicture and recycled in onDestroy when not empty.
	 */
	ArrayList imageList = new ArrayList();

	int textColor, darkOrangeColor;
	int orangeDrawable = R.drawable.rounded_corners_orange_7dp, grayDrawable = R.drawable.rounded_corners_gray_aaaaaa_7dp;
	/**
	 * Created in showDetail, not onCreate, so it stays null until the first successful load and
	 * the pause and resume hooks skip it until then.
	 */
	AdTimer refreshTimer;

	/* 显示详情 */
	private void showDetail() {
		stateNameView.setText(detailInfo.state_name); // 不同的退款状态的名字
		stateNotifyView.setText(HtmlUtils.fromHtml(detailInfo.state_notify)); // 退款状态说明
		// The notice row is hidden when state_notify is empty; the field must not be null, since
		// its length is read.
		stateNotifyView.setVisibility(detailInfo.state_notify.length() > 0 ? View.VISIBLE : View.GONE);
		// The cover size is six spacing units square; e.g. spacing 10 requests 60 by 60.
		int size = 6 * spacing;
		ImageCache.showPicture(imageList, logoView, detailInfo.service_pic, size, size);
		orderTypeView.setText(detailInfo.order_type_name); // 订单类型
		// The club name goes on a button, which opens the club page in LoginClick.
		clubButton.setText(detailInfo.club_name); // 会所名字
		serviceNameView.setText(detailInfo.service_name); // 服务名字
		serviceTypeView.setText(detailInfo.service_type); // 服务类型
		serviceContentView.setText(HtmlUtils.fromHtml(detailInfo.show_content)); // 服务内容
		payFeeTitleView.setText(detailInfo.sale_money_title); // 支付金额标题
		serviceChargeTitleView.setText(detailInfo.restocking_fee_title); // 退单手续费标题
		refundFeeTitleView.setText(detailInfo.ret_money_title); // 退款金额标题
		payFeeView.setText(getString(R.string.rmb_symbol, detailInfo.service_fee)); // 支付金额
		serviceChargeView.setText(getString(R.string.rmb_symbol, detailInfo.restocking_fee)); // 退款服务费
		refundFeeView.setText(getString(R.string.rmb_symbol, detailInfo.ret_money)); // 退单金额
		orderInfoTitleView.setText(detailInfo.order_detail_title); // 订单信息标题
		orderInfoView.setText(HtmlUtils.fromHtml(detailInfo.order_detail)); // 订单信息
		refundNotifyView.setText(detailInfo.order_detail_notify); // 退单说明
		// 底部
		bottomBarView.setVisibility(View.VISIBLE); // 底部操作按钮
		// All three buttons are hidden first so a reload never leaves a button from an earlier
		// state showing; only the cancel button is shown again below.
		cancelButton.setVisibility(View.GONE);
		payCostButton.setVisibility(View.GONE);
		signButton.setVisibility(View.GONE);
		if (detailInfo.can_refund_cancel()) {// 可以取消退款单
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(R.string.refund_cancel);
			cancelButton.setBackgroundResource(grayDrawable);
			cancelButton.setTextColor(textColor);
		}
		// Checked second, so when both flags hold the button reads delete, matching LoginClick,
		// which deletes in that case.
		if (detailInfo.can_del()) { // 可以删除订单
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(R.string.service_order_del);
			cancelButton.setBackgroundResource(grayDrawable);
			cancelButton.setTextColor(textColor);
		}
		// Each successful load replaces the timer, stopping the old one first so two timers never
		// run at once.
		if (refreshTimer != null) { // 停止旧计时
			refreshTimer.stop();
		}
		refreshTimer = new AdTimer(handler, 2, 1000L);
		refreshTimer.start();
	}

	// 点击事件
	@Override
	public void LoginClick(View v) {
		HashMap map;
		switch (v.getId()) {
		case R.id.back:// 关闭
			closeActivity(false);
			break;
		case R.id.service_client_view: // 微聊
			map = new HashMap();
			map.put("type_id", "6"); // 会所
			map.put("id", detailInfo.club_id);
			map.put("title", detailInfo.club_name);
			map.put("pic", detailInfo.club_logo);
			// club_id is parsed to an int for the chat call while its string form goes into the
			// map with the club name and logo.
			ChatShare.startChatChecked(this, detailInfo.chat_id, 0, FormatUtils.parseInt(detailInfo.club_id), detailInfo.club_name, 0, "", map);
			break;
		case R.id.complaint_btn: // 投诉
			ApplyReportThread.startReportActivity(this, detailInfo.report_type, detailInfo.service_id, detailInfo.service_name);
			break;
		case R.id.copy_btn:// 复制按钮
			// Copies the order_num field, not r_order_num.
			TextHelper.copyToClipboard(this, detailInfo.order_num);// 复制订单号到剪贴板
			break;
		case R.id.cancel: // 取消订单
			if (dialog != null) { // 终止弹出框
				dialog.dismiss();
			}
			if (detailInfo.can_refund_cancel() && !detailInfo.can_del()) { // 可以取消退款单
				dialog = DialogUtil.showResDialog(this, R.string.order_refund_cancel_notify, 0, R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() { // 确定按钮
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog = DialogUtil.showWaitDialogWithMessage(MyDdyRefundDetailActivity.this, "");
								// The reply comes back as message 4, which dismisses the wait
								// dialog.
								new DdyControlTask(2, detailInfo.r_order_num, "", handler, 4).start();
							}
						}, new View.OnClickListener() { // 取消按钮
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			} else if (detailInfo.can_del()) { // 删除订单
				// Deletion uses r_order_num and starts at once, with no confirmation or wait
				// dialog.
				new DdyControlTask(5, detailInfo.r_order_num, "", handler, 4).start();
			}
			break;
		case R.id.type_club_name: // 跳转会所
			Intent intent = new Intent();
			intent.putExtra("club_id", detailInfo.club_id);
			intent.setClass(this, ClubDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.ddy_view:// 服务详情
			intent = new Intent(MyDdyRefundDetailActivity.this, DdyDetailActivity.class);
			intent.putExtra("service_code", detailInfo.service_id);
			intent.putExtra("t_typeid", detailInfo.t_typeid);
			// Coming back from the service screen with request code 1021 only marks returnResult,
			// whatever the result code.
			startActivityForResult(intent, 1021);
			break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// 关闭弹出框
			if (dialog != null) {
				dialog.dismiss();
			}
			// 加载回调
			if (msg.arg1 == 0) {
				// The detail is drawn only when arg1 is 0; otherwise the views keep their previous
				// state and only loadThread is cleared.
				showDetail();
				showState(0);
			}
			loadThread = null;
			break;
		case 1: // 刷新数据
			onRetry();
			break;
		case 4: // 更新订单状态 返回结果
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.obj != null) {
				if (msg.arg1 == 0) { // 成功
					// Only confirming the success dialog sets returnResult and closes the screen;
					// cancelling it leaves the screen open.
					DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(), new DialogCallback() {
						@Override
						public void onConfirm(ConfirmDialog dialog) {
							returnResult = true;
							closeActivity(false);
						}

						@Override
						public void onCancel(ConfirmDialog dialog) {}
					});
				} else { // 失败 弹泡泡
					DateTimeUtils.showErrorToast(this, msg.obj.toString());
				}
			} else { // 失败 请求超时
				DateTimeUtils.showToastResource(this, R.string.link_outtime2);
			}
			break;
		}
	}

	@Override
	public void onRetry() {
		// The loader is given detailInfo, whose r_order_num is set in onCreate, and its reply
		// arrives as message 0.
		loadThread = new DdyReturnDetailLoader(detailInfo, handler, 0);
		loadThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither handled request code looks at resultCode; only 1017 also reloads, and other
		// codes go to the base class.
		switch (requestCode) {
		case 1021:
			returnResult = true;
			break;
		case 1017:
			returnResult = true;
			onRetry();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.ddy_mine_refund_detail);
		addBottomView(R.layout.ddy_apply_contrl_bottom_view); // 底部加载单品退单详情所需按钮

		// 退款订单号
		Intent intent = getIntent();
		// The order_num extra is stored as the refund order number, which every load and control
		// task on this screen uses.
		detailInfo.r_order_num = FormatUtils.nullToEmpty(intent.getStringExtra("order_num"));
		((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.refund_details);
		findViewById(R.id.more).setVisibility(View.GONE);
		stateNameView = findViewById(R.id.state_name);
		stateNotifyView = findViewById(R.id.state_notify);
		orderTypeView = findViewById(R.id.order_type_name);
		clubButton = findViewById(R.id.type_club_name);
		logoView = findViewById(R.id.service_logo);
		serviceNameView = findViewById(R.id.service_title);
		serviceTypeView = findViewById(R.id.service_type);
		serviceContentView = findViewById(R.id.service_content);
		payFeeTitleView = findViewById(R.id.pay_fee_title);
		serviceChargeTitleView = findViewById(R.id.service_charge_title);
		refundFeeTitleView = findViewById(R.id.refund_fee_title);
		payFeeView = findViewById(R.id.pay_fee);
		serviceChargeView = findViewById(R.id.service_charge);
		refundFeeView = findViewById(R.id.refund_fee);
		orderInfoTitleView = findViewById(R.id.order_infor_title);
		orderInfoView = findViewById(R.id.order_infor);
		refundNotifyView = findViewById(R.id.refund_detail_notify);
		bottomBarView = findViewById(R.id.ddy_apply_contrl_bottom_view);
		bottomBarView.setVisibility(View.GONE); // 先隐去没等数据返回
		cancelButton = findViewById(R.id.cancel);
		payCostButton = findViewById(R.id.pay_cost);
		signButton = findViewById(R.id.btn_sign);
		cancelButton.setOnClickListener(this::LoginClick);
		cancelButton.setVisibility(View.GONE); // 刷新时控制可取消按钮是否可见
		payCostButton.setOnClickListener(this::LoginClick);
		payCostButton.setVisibility(View.GONE); // 刷新时控制可取消按钮是否可见
		signButton.setOnClickListener(this::LoginClick);
		signButton.setVisibility(View.GONE); // 刷新时控制可取消按钮是否可见

		findViewById(R.id.service_client_view).setVisibility(View.VISIBLE); // 加载联系卖家
		findViewById(R.id.service_client_view).setOnClickListener(this::LoginClick);

		textColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2);
		darkOrangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);

		// The main view stays in state 2 with an empty message until a successful load calls
		// showState(0).
		showStateWithMessage(2, ""); // 初始化隐去主视图
		onRetry();
	}

	@Override
	protected void onDestroy() {
		if (refreshTimer != null) { // 移除回调与消息
			refreshTimer.stop();
		}
		if (imageList.size() > 0) ImageCache.recycleBitmaps(imageList);
		// 回收
		if (image != null && !image.isRecycled()) { // 销毁旧图片
			image.recycle();
			image = null;
		}
		// Clearing the static field keeps the destroyed activity from staying reachable through
		// it.
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (refreshTimer != null) { // 移除回调与消息
			refreshTimer.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarts the timer paused in onPause; before the first showDetail there is none to
		// restart.
		if (refreshTimer != null) { // 恢复计时
			refreshTimer.start();
		}
		super.onResume();
	}
}
