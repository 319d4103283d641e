/*
 * Shows one service order's detail and lets the user cancel, delete, pay, ask for a refund,
 * evaluate, open the service or club, report it, or start a chat. onRetry starts a DdyDetailLoader
 * that fills the shared detailInfo and posts message 0, where the views are redrawn; refreshThread
 * keeps a second load from starting until that message clears it. An AdTimer posts message 2 every
 * second so refreshPayState can redraw the payment countdown, and it follows the activity's resume
 * and pause. Cancel and delete tasks answer as messages 3 and 4, and a matching push in onText
 * posts message 1 to reload.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.ddy.task.DdyControlTask;
import app.ddy.task.DdyDetailLoader;
import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.base.StreamCallback;
import app.report.task.ApplyReportThread;
import app.text.FormatUtils;
import app.ui2.ChatShare;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyDetailInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyDdyDetailActivity extends NetworkTipsBaseActivity {
	/**
	 * Set to this activity in onCreate and reset to null in onDestroy, so any reader must expect
	 * null once the screen is gone.
	 */
	public static StreamCallback activeInstance = null;

	TextView stateNameView;
	TextView stateNotifyView;
	MyImageView logoView;
	TextView orderTypeView;
	Button clubNameButton;
	TextView serviceNameView, serviceTypeView;
	TextView contentView4;
	TextView feeView;
	TextView orderDetailView;
	View bottomBarView;
	Button cancelButton, payButton, signButton;

	int textColorNormal, textColorOrange;

	/**
	 * Non-null while a detail load runs; onRetry returns early then, and message 0 sets it back to
	 * null.
	 */
	Thread refreshThread;
	/**
	 * Filled by the loader thread and read by the UI only after message 0 arrives; order_num is
	 * set in onCreate before the first load.
	 */
	MyDdyDetailInfo detailInfo = new MyDdyDetailInfo();
	Bitmap logoBitmap;
	/**
	 * Collects the images shown through ImageCache.showPicture so onDestroy can recycle them.
	 */
	ArrayList imageList = new ArrayList();

	/**
	 * Posts message 2 every 1000 ms; each tick runs refreshPayState.
	 */
	AdTimer payCountdown;

	int orangeBackground = R.drawable.rounded_corners_orange_7dp;
	int grayBackground = R.drawable.rounded_corners_gray_aaaaaa_7dp;

	@Override
	public void LoginClick(View v) {
		// The pay button serves pay, refund and evaluate, so its branch depends on the loaded
		// order flags, not on its label.
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.cancel:
			// Cancel asks for confirmation and is taken only when delete is not offered; with both
			// flags set the button reads as delete and deletes at once without asking.
			if (detailInfo.can_cancel() && !detailInfo.can_del()) {
				dialog = DialogUtil.showResDialog(this, R.string.order_pay_cancel_notify, 0, R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The wait dialog replaces the confirm dialog in the shared dialog field;
						// message 3 dismisses it.
						dialog = DialogUtil.showWaitDialogWithMessage(MyDdyDetailActivity.this, "");
						new DdyControlTask(1, detailInfo.order_num, "", handler, 3).start();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else if (detailInfo.can_del()) {
				new DdyControlTask(5, detailInfo.order_num, "", handler, 4).start();
			}
			break;
		case R.id.pay_cost:
			// Checked in order pay, refund, evaluate: with can_pay() 1, can_refund() 0 and
			// can_evauate() 1 the evaluate screen opens; refund states 1 and 3 both open the
			// refund form.
			if (detailInfo.can_pay() == 2) {
				intent = new Intent(this, PayActivity.class);
				intent.putExtra("order_num", detailInfo.order_num);
				intent.putExtra("price", detailInfo.order_fee);
				intent.putExtra("order_type", detailInfo.order_type);
				// Request 1017 makes onActivityResult reload the order when this screen returns.
				startActivityForResult(intent, 1017);
			} else {
				switch (detailInfo.can_refund()) {
				case 1:
				case 3:
					intent = new Intent(this, MyDdyApplyRefundActivity.class);
					intent.putExtra("order_num", detailInfo.order_num);
					startActivityForResult(intent, 1017);
					return;
				}
				switch (detailInfo.can_evauate()) {
				case 1:
					intent = new Intent();
					intent.putExtra("order_num", detailInfo.order_num);
					intent.putExtra("gf_service_data_id", detailInfo.id);
					intent.setClass(this, MyDdyApplyEvaluateActivity.class);
					startActivityForResult(intent, 1017);
					return;
				case 2:
					intent = new Intent();
					intent.putExtra("order_num", detailInfo.order_num);
					intent.putExtra("gf_service_data_id", detailInfo.id);
					intent.setClass(this, MyDdyEvaluateDetailActivity.class);
					// Viewing an existing evaluation is started without a request code, so no
					// reload follows.
					startActivity(intent);
					return;
				}

			}
			break;
		case R.id.copy_btn:
			TextHelper.copyToClipboard(this, detailInfo.order_num);
			break;
		case R.id.ddy_view:
			intent = new Intent(this, DdyDetailActivity.class);
			intent.putExtra("service_code", detailInfo.service_id);
			intent.putExtra("t_typeid", detailInfo.t_typeid);
			// Request 1021 only sets returnResult, without reloading.
			startActivityForResult(intent, 1021);
			break;
		case R.id.type_club_name:
			intent = new Intent();
			intent.putExtra("club_id", detailInfo.club_id);
			intent.setClass(this, ClubDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.complaint_btn:
			ApplyReportThread.startReportActivity(this, detailInfo.report_type, detailInfo.service_id, detailInfo.service_name);
			break;
		case R.id.service_client_view:
			// The map describes the club as the chat's subject; chat_id and club_id come from the
			// loaded order.
			HashMap h = new HashMap();
			h.put("type_id", "6");
			h.put("id", detailInfo.club_id);
			h.put("title", detailInfo.club_name);
			h.put("pic", detailInfo.club_logo);
			ChatShare.startChatChecked(this, detailInfo.chat_id, 0, FormatUtils.parseInt(detailInfo.club_id), detailInfo.club_name, 0, "", h);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1017:
			// Set and reloaded on any result code, including a cancelled child screen.
			returnResult = true;
			onRetry();
			break;
		case 1021:
			returnResult = true;
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	@Override
	public void onRetry() {
		// A call made during a load is dropped, not queued, so pushes, ticks or child results
		// arriving then start no second thread.
		if (refreshThread != null) return;
		refreshThread = new DdyDetailLoader(detailInfo, handler, 0);
		refreshThread.start();
	}

	@Override
	public void onText(String content) {
		// Ignores pushes meant for another user (r_gfid must equal AppState.userId) and pushes for a
		// different service type. The reload is posted through the handler instead of being run
		// here.
		JSONObject paramsJ = JsonBeanUtil.parseJsonObject(content);
		int r_gid = JsonBeanUtil.getInt(paramsJ, "r_gfid");
		if (AppState.userId != r_gid)
			return;
		returnResult = true;
		JSONObject dataJ = JsonBeanUtil.getJsonObject(paramsJ, "data");
		JsonBeanUtil.getString(dataJ, "service_code");
		if (JsonBeanUtil.getInt(dataJ, "service_type") == detailInfo.order_type) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0://刷新页面
			// arg1 of 0 means success; any other value shows state 2 with msg.obj as text, so a
			// failing loader must set obj.
			if (dialog != null) dialog.dismiss();
			if (msg.arg1 == 0) {
				refreshView();
				showState(0);
			} else {
				showStateWithMessage(2, msg.obj.toString());
			}
			// Cleared on success and failure alike so onRetry can run again.
			refreshThread = null;
			break;
		case 1:
			onRetry();
			break;
		case 2:
			refreshPayState();
			break;
		case 3: //取消订单
			if (dialog != null) dialog.dismiss();
			// A null obj counts as no reply and shows the timeout text; with a reply the server
			// text is toasted whether or not arg1 reports success, and only success reloads.
			if (msg.obj != null) {
				if (msg.arg1 == 0) {
					returnResult = true;
					onRetry();
				}
				DateTimeUtils.showErrorToast(this, (String) msg.obj);
			} else {
				DateTimeUtils.showToastResource(this, R.string.link_outtime2);
			}
			break;
		case 4://删除订单
			if (dialog != null) dialog.dismiss();
			if (msg.obj != null) {
				DateTimeUtils.showErrorToast(this, (String) msg.obj);
				if (msg.arg1 == 0) {
					returnResult = true;
					// A deleted order has nothing left to show, so success closes the screen
					// instead of reloading.
					closeActivity(false);
				}
			} else {
				DateTimeUtils.showToastResource(this, R.string.link_outtime2);
			}
			break;
		}
	}

	private void refreshPayState() { //检查付款倒计时
		// Only values 1 and 2 change the view; any other value leaves the pay button as
		// refreshView set it.
		int status = detailInfo.can_pay();
		switch (status) {
		case 1: //结束倒计时
			// Countdown over: stop ticking and reload so the order state is read again; the
			// "downtime" placeholder in state_notify is filled with 00:00:00.
			payCountdown.stop();
			onRetry();
			payButton.setTag("");
			payButton.setVisibility(View.VISIBLE);
			payButton.setTextColor(textColorNormal);
			payButton.setBackgroundResource(grayBackground);
			payButton.setText(getString(R.string.order_pay_btn));
			stateNotifyView.setText(HtmlUtils.fromHtml(detailInfo.state_notify.replace("downtime", "00:00:00")));
			break;
		case 2: //付款倒计时
			// Runs on each tick and each redraw, so the label and state_notify are rebuilt every
			// second from effective_time via DateUtil.formatInterval; the tag keeps the raw
			// effective_time.
			payCountdown.start();
			payButton.setTag(detailInfo.effective_time);
			payButton.setVisibility(View.VISIBLE);
			String t = DateUtil.formatInterval(detailInfo.effective_time, false);
			payButton.setText(getString(R.string.order_pay_count_down, t));
            payButton.setBackgroundResource(orangeBackground);
			payButton.setTextColor(textColorOrange);
			stateNotifyView.setText(HtmlUtils.fromHtml(detailInfo.state_notify.replace("downtime", t)));
			break;
		}
	}

	private void refreshView() {
		// Each redraw first hides the cancel, pay and sign buttons and then shows them again from
		// the order flags, so nothing from an earlier load sticks.
		stateNameView.setText(detailInfo.state_name);
		stateNotifyView.setText(HtmlUtils.fromHtml(detailInfo.state_notify));
		stateNotifyView.setVisibility(detailInfo.state_notify.length() > 0 ? View.VISIBLE : View.GONE);
		// The logo is drawn square at six times the base spacing, e.g. 60 when spacing is 10.
		int s = spacing * 6;
		ImageCache.showPicture(imageList, logoView, detailInfo.service_pic, s, s);
		orderTypeView.setText(detailInfo.order_type_name);
		clubNameButton.setText(detailInfo.club_name);
		serviceNameView.setText(detailInfo.service_name);
		serviceTypeView.setText(detailInfo.service_type);
		contentView4.setText(HtmlUtils.fromHtml(detailInfo.show_content));
		// is_pay of 1 picks service_order_fee, any other value service_order_fee_spay; both are
		// formatted with service_fee.
		feeView.setText(HtmlUtils.fromHtml(getString(detailInfo.is_pay == 1 ? R.string.service_order_fee : R.string.service_order_fee_spay, detailInfo.service_fee)));
		orderDetailView.setText(HtmlUtils.fromHtml(detailInfo.order_detail));
		bottomBarView.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setBackgroundResource(grayBackground);
		cancelButton.setTextColor(textColorNormal);
		payButton.setVisibility(View.GONE);
		signButton.setVisibility(View.GONE);
		if (detailInfo.can_cancel()) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(R.string.order_cancel);
		}
		// Checked after can_cancel, so with both flags set the label ends as delete.
		if (detailInfo.can_del()) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(R.string.service_order_del);
		}

		// The pay button's label is written by the countdown, then the refund state, then the
		// evaluate state, each later write replacing the earlier; with can_refund() 1 and
		// can_evauate() 1 the evaluate label shows.
		refreshPayState();
		switch (detailInfo.can_refund()) {
		case 1://可申请退款
			payButton.setVisibility(View.VISIBLE);
			payButton.setText(R.string.service_order_pay_cancel);
			payButton.setBackgroundResource(orangeBackground);
			payButton.setTextColor(textColorOrange);
			break;
		case 2://已退款
			payButton.setVisibility(View.VISIBLE);
			payButton.setText(R.string.service_order_pay_canceled);
			payButton.setBackgroundResource(grayBackground);
			payButton.setTextColor(textColorNormal);
			break;
		case 3:
			payButton.setVisibility(View.VISIBLE);
			payButton.setText(R.string.service_order_pay_cancel);
			payButton.setBackgroundResource(grayBackground);
			payButton.setTextColor(textColorNormal);
			break;
		}
		switch (detailInfo.can_evauate()) { //是否可以评价
		case 1://可评价
			payButton.setVisibility(View.VISIBLE);
			payButton.setText(R.string.evaluate);
			payButton.setBackgroundResource(orangeBackground);
			payButton.setTextColor(textColorOrange);
			break;
		case 2://已评价
			payButton.setVisibility(View.VISIBLE);
			payButton.setText(R.string.evaluated);
			payButton.setBackgroundResource(grayBackground);
			payButton.setTextColor(textColorNormal);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstance = this;

		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.ddy_mine_detail);
		addBottomView(R.layout.ddy_apply_contrl_bottom_view);

		Intent intent = getIntent();
		// A missing extra becomes an empty string, so order_num is never null.
		detailInfo.order_num = FormatUtils.nullToEmpty(intent.getStringExtra("order_num"));

		((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.order_detail);
		findViewById(R.id.more).setVisibility(View.GONE);

		stateNameView = (TextView) findViewById(R.id.state_name);
		stateNotifyView = (TextView) findViewById(R.id.state_notify);
		orderTypeView = (TextView) findViewById(R.id.order_type_name);
		clubNameButton = (Button) findViewById(R.id.type_club_name);
		logoView = (MyImageView) findViewById(R.id.ddy_logo);
		serviceNameView = (TextView) findViewById(R.id.ddy_title);
		serviceTypeView = (TextView) findViewById(R.id.ddy_type);
		contentView4 = (TextView) findViewById(R.id.ddy_content);
		feeView = (TextView) findViewById(R.id.should_pay_fee);
		orderDetailView = (TextView) findViewById(R.id.order_infor);

		bottomBarView = findViewById(R.id.ddy_apply_contrl_bottom_view);
		// Hidden until the first successful load, when refreshView shows it.
		bottomBarView.setVisibility(View.GONE);

		cancelButton = (Button) findViewById(R.id.cancel);
		payButton = (Button) findViewById(R.id.pay_cost);
		signButton = (Button) findViewById(R.id.btn_sign);
		cancelButton.setOnClickListener(this::LoginClick);
		cancelButton.setVisibility(View.GONE);
		payButton.setOnClickListener(this::LoginClick);
		payButton.setVisibility(View.GONE);
		signButton.setOnClickListener(this::LoginClick);
		signButton.setVisibility(View.GONE);

		findViewById(R.id.service_client_view).setVisibility(View.VISIBLE);
		findViewById(R.id.service_client_view).setOnClickListener(this::LoginClick);
		textColorNormal = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2);
		textColorOrange = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);

		// Shows state 2 with an empty message until message 0 replaces it.
		showStateWithMessage(2, "");

		// Created before the first onRetry and started in onResume, so it ticks before the order
		// is loaded; refreshPayState then acts only on can_pay() values 1 and 2.
		payCountdown = new AdTimer(handler, 2, 1000L);
		onRetry();
	}

	@Override
	protected void onDestroy() {
		if (payCountdown != null) {
			payCountdown.stop();
		}
		if (imageList.size() > 0) ImageCache.recycleBitmaps(imageList);
		if (logoBitmap != null && !logoBitmap.isRecycled()) {
			logoBitmap.recycle();
			logoBitmap = null;
		}
		activeInstance = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (payCountdown != null) {
			// Paired with the stop in onPause so no ticks are posted while the screen is in the
			// background.
			payCountdown.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (payCountdown != null) {
			payCountdown.stop();
		}
		super.onPause();
	}
}
