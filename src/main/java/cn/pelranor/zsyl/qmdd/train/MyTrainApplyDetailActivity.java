/*
 * Shows the detail of one training sign-up order and lets the user cancel, delete or pay for it,
 * or open the training and its order. onCreate reads the order number from the intent, builds the
 * views and calls onRetry, which starts a MyTrainApplyDetailTask on the shared detailInfo with
 * message code 0. handleCustomMessage then calls bindData, which fills the views and ends in
 * updateButtons. Cancel, delete and sign requests run as ServiceApplyTask with message code 3,
 * whose branch reloads the order through onRetry or closes the screen. The requestThread field
 * lets only one request run at a time, and the dialog field holds whichever popup is showing.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.task2.ServiceApplyTask;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.train.task.MyTrainApplyDetailTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.train.bean.MyTrainApplyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

public class MyTrainApplyDetailActivity extends NetworkTipsBaseActivity {
	@Override
	public void LoginClick(View view) {
		// Ignores a quick second tap so one press cannot open two screens or start two requests.
		if (isDoubleClick()) return;
		switch (view.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.cancel:
			// Cancel and delete share one button; when both flags are set, the cancel flag picks
			// the confirmation text.
			if(detailInfo.state_bean.cancel == 1 || detailInfo.state_bean.del == 1){
				// Dismisses any popup still showing before the field is replaced, so no dialog is
				// left without a reference.
				if (dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
				dialog = DialogUtil.showResDialog(this, 0, detailInfo.state_bean.cancel==1? R.string.train_enter_cancel_notify : R.string.train_enter_del_notify, R.string.ok_btn,
						R.string.cancel_btn, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// While a request is running the confirm tap does nothing and the dialog
						// stays open.
						if (requestThread != null) return;
						dialog.dismiss();
						dialog = DialogUtil.showWaitDialogWithMessage(MyTrainApplyDetailActivity.this, "");
						// Action code 2 is sent for both cancel and delete; code 3 routes the
						// reply to case 3 of handleCustomMessage.
						requestThread = new ServiceApplyTask(detailInfo.order_num, 2, handler, 3);
						requestThread.start();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			break;
		case R.id.to_train: {
			Intent intent = new Intent();
			intent.putExtra("id", detailInfo.train_id);
			intent.setClass(this, TrainDetailActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.to_order: {
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("order_num", detailInfo.pay_order_num);
			// Request code 1033 makes onActivityResult reload the order when the order screen
			// returns RESULT_OK.
			startActivityForResult(intent, 1033);
			break;
		}
		case R.id.btn_sign:
			if (detailInfo.state_bean.commit == 1) {
				if (requestThread != null)return;
				dialog = DialogUtil.showWaitDialogWithMessage(this, "");
				// Action code 1 is sent here; this button is hidden in initViews, so it only runs
				// if something shows it again.
				requestThread = new ServiceApplyTask(detailInfo.order_num, 1, handler, 3);
				requestThread.start();
			}
			break;
		case R.id.pay_cost:
			// Payment needs both the pay flag and a pay order number; nullToEmpty makes a null
			// number count as empty.
			if(detailInfo.state_bean.pay == 1 && FormatUtils.nullToEmpty(detailInfo.pay_order_num).length()>0){
				Intent intent = new Intent();
				intent.setClass(this, OrderDetailActivity.class);
				intent.putExtra("order_num", this.detailInfo.pay_order_num);
				startActivityForResult(intent, 1033);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the bottom bar and buttons from the state flags and runs the payment countdown;
	 * bindData calls it once, and each timer message 1 calls it again.
	 */
	public void updateButtons(ServerStateBean bean) {
		bottomView.setVisibility(detailInfo.control.length()>0 ? View.VISIBLE : View.GONE);

		payCost.setVisibility(bean.pay == 1 ? View.VISIBLE : View.GONE);
		cancel.setVisibility(bean.cancel == 1 || bean.del == 1 ? View.VISIBLE : View.GONE);
		// The label follows the cancel flag, so with only del set the same button reads as delete.
		cancel.setText(bean.cancel==1? R.string.cancel_btn : R.string.delete_btn);
		if(bean.pay == 1){
			payCost.setTag(detailInfo.effective_time);
			// An empty effective_time, or one that DateTimeUtils.isLaterThan reports as still
			// ahead, keeps payment open; otherwise the payment window is treated as over.
			if(detailInfo.effective_time.length() == 0 || DateTimeUtils.isLaterThan(detailInfo.effective_time, null)){
				//支付倒计时
				if (countDownHelper == null){
					// The timer is created once with message code 1 and a 1000 ms period, then
					// reused on later calls.
					countDownHelper = new AdTimer(handler, 1, 1000L);
				}
				countDownHelper.start();
				payCost.setText(R.string.pay_btn);
				payCost.setVisibility(View.VISIBLE);
				// The remaining time is written into the state line only when there is a deadline
				// to count down to.
				if(detailInfo.effective_time.length() > 0){
					if (countDownHelper == null){
						countDownHelper = new AdTimer(handler, 1, 1000L);
					}
					countDownHelper.start();
					String showString = getString(R.string.game_enter_state_paytime, detailInfo.order_state_name, DateUtil.formatInterval(detailInfo.effective_time, false));
					SpannableString ss2 = new SpannableString(showString);
					// The colour starts after the label, measured as game_enter_state formatted
					// with an empty argument, so only the inserted state and time turn orange.
					ss2.setSpan(darkOrangeSpan, getString(R.string.game_enter_state,"").length(), ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					trainStateView.setText(ss2);
				}
			}else{
				// When payment has lapsed the flags are changed in place: pay and cancel are
				// cleared and del is set, so the button becomes delete and later ticks skip this
				// branch.
				bean.pay = 0;
				bean.cancel = 0;
				bean.del = 1;
				detailInfo.order_state = 1173;
				// Stopping the timer ends the per-second calls to updateButtons.
				if (countDownHelper!=null){
					countDownHelper.stop();
				}
				payCost.setVisibility(View.GONE);
				String showString = getString(R.string.game_enter_state, detailInfo.order_state_name);
				SpannableString ss2 = new SpannableString(showString);
				ss2.setSpan(darkOrangeSpan, 5, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				trainStateView.setText(ss2);
			}
		}
	}

	/**
	 * Copies the loaded order into the views; run only after a load succeeds, because it reads
	 * detailInfo fields directly.
	 */
	private void bindData() {
		orderNumView.setText(getString(R.string.train_show_apply_order, detailInfo.order_num));
		trainTitleView.setText(getString(R.string.train_show_title, detailInfo.train_title));
		trainProjectView.setText(getString(R.string.train_show_project, detailInfo.show_train_data));
		trainFeeView.setText(getString(R.string.train_show_fee, detailInfo.show_fee));
		trainTimeView.setText(getString(R.string.train_show_time, detailInfo.train_date));
		String showString = getString(R.string.train_show_apply_state, detailInfo.order_state_name);
		SpannableString ss2 = new SpannableString(showString);
		ss2.setSpan(darkOrangeSpan, getString(R.string.train_show_apply_state,"").length(), ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		trainStateView.setText(ss2);
		signNameView.setText(detailInfo.sign_name);
		signGenderView.setText(detailInfo.sign_sex_name);
		signIdView.setText(detailInfo.sign_id_card);
		signPhoneView.setText(detailInfo.sign_phone);
		// Training type 3 is the only one that shows the ID number and the three image sections.
		signIdLayout.setVisibility(detailInfo.train_type1_id == 3 ? View.VISIBLE : View.GONE);
        identityImageLayout.setVisibility(detailInfo.train_type1_id == 3 ? View.VISIBLE : View.GONE);
        applyPhotoLayout.setVisibility(detailInfo.train_type1_id == 3 ? View.VISIBLE : View.GONE);
        signIdCardPicLayout.setVisibility(detailInfo.train_type1_id == 3 ? View.VISIBLE : View.GONE);
		if (detailInfo.train_type1_id == 3) {
            // Each image is loaded as a square five spacing units wide.
            int width = spacing * 5;
            //显示认图片证
            ArrayList names = TextHelper.splitToList(detailInfo.sign_id_card_pic, ",", false);
            ImageCache.showPicture(imageViews, identityImageView, detailInfo.train_identity_image, width, width);
            ImageCache.showPicture(imageViews, applyPhotoView, detailInfo.Photo, width, width);
            if (names.size() > 0) {
                ImageCache.showPicture(imageViews, signIdCardPicView, (String) names.get(0), width, width);
            }
            if (names.size() > 1) {
                ImageCache.showPicture(imageViews, signIdCardPicBackView, (String) names.get(1), width, width);
            }
        }
		if (detailInfo.state_notify.trim().equals("") || detailInfo.state_notify == null) {
			trainCheckView.setVisibility(View.GONE);	
		} else {
			trainCheckView.setVisibility(View.VISIBLE);
			showString = getString(R.string.train_show_apply_check, detailInfo.state_notify);
			ss2 = new SpannableString(showString);
			ss2.setSpan(darkOrangeSpan, 5, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			trainCheckView.setText(ss2);
		}
		// The link to the order shows only when the order has a pay order number.
		toOrder.setVisibility(detailInfo.pay_order_num.length()>0 ? View.VISIBLE : View.GONE);
		updateButtons(detailInfo.state_bean);
	}

	/**
	 * Looks up every view and hides the optional parts until bindData decides what to show.
	 */
	private void initViews() {
		//设置页面标题信息
		titleString = findViewById(androidx.media.R.id.title);
		titleString.setText(R.string.join_order_detail);
		orderNumView = (TextView)findViewById(R.id.service_num);
		trainTitleView = (TextView)findViewById(R.id.train_title);
		trainProjectView = (TextView)findViewById(R.id.train_project);
		trainFeeView = (TextView)findViewById(R.id.train_fee_show);
		trainTimeView = (TextView)findViewById(R.id.train_time);
		trainStateView = (TextView)findViewById(R.id.train_state);
		trainCheckView = (TextView)findViewById(R.id.train_check);
		signNameView = (TextView)findViewById(R.id.sign_name);
		signGenderView = (TextView)findViewById(R.id.sign_gender);
		signIdView = (TextView)findViewById(R.id.sign_id);
		signPhoneView = (TextView)findViewById(R.id.sign_phone);
		identityImageView = (MyImageView) findViewById(R.id.train_identity_image);
		applyPhotoView = (MyImageView) findViewById(R.id.train_apply_photo);
		signIdCardPicView = (MyImageView) findViewById(R.id.sign_id_card_pic);
        signIdCardPicBackView = (MyImageView) findViewById(R.id.sign_id_card_pic_back);
        signIdLayout = findViewById(R.id.sign_id_view);
        identityImageLayout = findViewById(R.id.train_identity_image_view);
        applyPhotoLayout = findViewById(R.id.train_apply_photo_view);
        signIdCardPicLayout = findViewById(R.id.sign_id_card_pic_view);

		bottomView = findViewById(R.id.game_apply_contrl_bottom_view);
		// The same bottom view is also kept as bottomLayout5 to set its padding.
		bottomView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		bottomView.setVisibility(View.GONE);
		toOrder = (Button)findViewById(R.id.to_order);
		bottomLayout5 = (LinearLayout)findViewById(R.id.game_apply_contrl_bottom_view);
		bottomLayout5.setPadding(spacing, spacing, spacing, spacing);
		cancel = (Button)findViewById(R.id.cancel);
		findViewById(R.id.btn_sign).setVisibility(View.GONE);
		payCost = (Button)findViewById(R.id.pay_cost);
		grayColorSpan = new ForegroundColorSpan(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2));
		// One span object is reused for every orange state text on this screen.
		darkOrangeSpan = new ForegroundColorSpan(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));
		trainCheckView.setVisibility(View.GONE);
		toOrder.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		payCost.setVisibility(View.GONE);
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		// Result of the detail load; a non-empty train_data_id is the only sign of success.
		case 0:
			if (dialog != null) dialog.dismiss();
			if(detailInfo != null && detailInfo.train_data_id != null && detailInfo.train_data_id.length()>0){
				bindData();
			}else{
				// arg1 of -100 shows state 1 of the base screen; any other failure shows the reply
				// text with state 2.
				if(msg.arg1 == -100){
					showState(1);
				}else{
					showStateWithMessage(2, msg.obj.toString());
				}
			}
			// Clearing the thread lets onRetry and the buttons start a new request.
			requestThread = null;
			break;
		case 1:
			updateButtons(detailInfo.state_bean);
			break;
			//取消/删除报名返回
		case 3:
			if (dialog != null) dialog.dismiss();
			requestThread = null;
			// arg1 of 0 means success; returnResult is then set for the screen that opened this
			// one.
			if(msg.arg1 == 0){
				returnResult = true;
				// A successful delete (arg2 2 with the del flag) closes the screen with RESULT_OK
				// once the user confirms the message; any other success reloads the order.
				if(msg.arg2 == 2 && detailInfo.state_bean.del == 1){
					DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(), new DialogCallback() {
						@Override
						public void onConfirm(ConfirmDialog dialog) {
							setResult(RESULT_OK);
							finish();
						}
						@Override
						public void onCancel(ConfirmDialog dialog) {}
					});
				}else{
					onRetry();
				}
			}
			// The reply text is toasted for every result, success or failure.
			DateTimeUtils.showErrorToast(this, msg.obj.toString());
			break;
		case 4:
			if (dialog != null) dialog.dismiss();
			// Without a pay order number there is nothing to pay, so only an error toast is shown.
			if (detailInfo.pay_order_num.equals("")){
				DateTimeUtils.showErrorToast(this, getString(R.string.service_order_number_failure));
			}else{
				Intent intent = new Intent();
				intent.setClass(this, PayActivity.class);
				intent.putExtra("order_num", detailInfo.pay_order_num);
				intent.putExtra("price", detailInfo.show_fee);
				intent.putExtra("order_type", detailInfo.order_type);
				startActivityForResult(intent, 1033);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onRetry() {
		if (requestThread != null)return;
		if (dialog != null) dialog.dismiss();
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		// The task is given the shared detailInfo, which already holds the order number set in
		// onCreate.
		requestThread = new MyTrainApplyDetailTask(detailInfo, handler, 0);
		requestThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps that ImageCache.showPicture collected in imageViews.
		ImageCache.recycleBitmaps(imageViews);
		if (countDownHelper!=null){
			countDownHelper.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// A successful return from any of these request codes reloads the order and marks that
			// the result changed.
			if (requestCode == 1021 || requestCode == 1040 || requestCode == 1032 || requestCode == 1033) {
				returnResult = true;
				onRetry();
			}
		}else{
			// Returning from request 1040 without RESULT_OK closes this screen.
			if (requestCode == 1040) {
				finish();
			}
		}
	}

	/**
	 * Collects the image views filled by ImageCache.showPicture so onDestroy can recycle their
	 * bitmaps.
	 */
	public ArrayList imageViews = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.train_apply_detail);
		addBottomView(R.layout.game_apply_contrl_bottom_view);
		Intent intent = getIntent();
		// The order number arrives in the "car_num" extra and must be set before initViews and
		// onRetry run.
		detailInfo.order_num = intent.getStringExtra("car_num");
		initViews();
		onRetry();
	}

	/**
	 * Shared between the load task, bindData, updateButtons and the click handlers; it starts
	 * empty and is filled by MyTrainApplyDetailTask.
	 */
	private MyTrainApplyDetailInfo detailInfo = new MyTrainApplyDetailInfo();

	private TextView titleString;
	TextView orderNumView;
	TextView trainTitleView;
	TextView trainProjectView;
	TextView trainFeeView;
	TextView trainTimeView;
	TextView trainStateView;
	TextView trainCheckView;
	TextView signNameView;
	TextView signGenderView;
	TextView signIdView;
	TextView signPhoneView;
	Button toOrder;
	MyImageView identityImageView;
	MyImageView applyPhotoView;
	MyImageView signIdCardPicView;
	MyImageView signIdCardPicBackView;

    View signIdLayout;
    View identityImageLayout;
    View applyPhotoLayout;
    View signIdCardPicLayout;

	View bottomView;
	private LinearLayout bottomLayout5;
	private Button cancel;
	private Button payCost;
	private ForegroundColorSpan grayColorSpan, darkOrangeSpan;
	/**
	 * Not null while a request is in flight; cleared in the handler branches for messages 0 and 3.
	 */
	private Thread requestThread;
	/**
	 * Payment countdown timer, created lazily in updateButtons and stopped on expiry or in
	 * onDestroy.
	 */
	AdTimer countDownHelper;
}
