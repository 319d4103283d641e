/*
 * Shows the outcome screen after an application or sign-up, with every value read from the
 * launching intent. initViews fills the fields and picks texts, images and visible parts from
 * state, and then from dalriZoType. The left button sends a cancel request through
 * ServiceApplyTask and shows a wait dialog; handleCustomMessage closes the dialog and finishes
 * with RESULT_OK on success. The right button opens an order detail or payment screen, and a
 * RESULT_OK from the payment request 1018 is passed on to this screen's caller before it closes.
 */
package cn.pelranor.zsyl.qmdd.game;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import app.task2.ServiceApplyTask;
import cn.pelranor.zsyl.qmdd.personal.service.ServiceOrderDetail;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

/**
 * 申请结果提交成功或者失败界面
 */
public class ApplyResultActivity extends NetworkTipsBaseActivity {
	public String tag = ApplyResultActivity.class.getSimpleName();
	public TextView titleView;
	public LinearLayout successfulView;
	public LinearLayout stateContentView;
	public RelativeLayout bottomView;//按钮的区域
	public ImageView successfulImage;
	public TextView successfulText;
	public TextView secureRemindMsg;
	public TextView secureRemind;
	public TextView applyState;
	public LinearLayout applyCodeView;
	public LinearLayout secureRemindView;
	public Button leftButton;//取消
	public TextView applyCodeTitle;
	public TextView applyCode;
	
	public Button rightButton;//完成
	public int projectId;//项目ID
	public String projectName;//项目名称
	public String orderNum;//申请码
	public String fee;//费用
	public int state;//状态
	public String stateTitle;//状态
	public String remark;//备注
	/**
	 * The same list is handed to every ImageCache.getLocalBitmapWithKey call in initViews.
	 */
	public ArrayList<String> images = new ArrayList<String>();
	/**
	 * Read from the "dalrizo_type" extra. Only 3, 4, 5 and 6 pick a layout, and 6 also sends the
	 * right button to MyGameApplyDetailActivity.
	 */
	int dalriZoType = 0;//当前是什么订单结果界面
	private String applyId;//申请ID
	String clubId;
	String clubName;
	private String clubType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_result_view);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRetry() {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed return leaves this screen open.
		if (resultCode != RESULT_OK)
			return;
		// Only 1018 is handled, the code used when the right button starts payment for state 463;
		// success there also closes this screen with RESULT_OK.
		switch (requestCode) {
		case 1018:
			setResult(RESULT_OK);
			finish();
			break;
		}

	}
	
	/**
	 * Everything comes from the launching intent. The layout is chosen by state first.
	 * dalriZoType is checked only when state is not 3, 4 or 11. A missing "state" defaults to 3,
	 * which gives the pending-review layout.
	 */
	public void initViews() {
		Intent intent = getIntent();
		dalriZoType = intent.getIntExtra("dalrizo_type", 0);
		state = intent.getIntExtra("state", 3);
		stateTitle = intent.getStringExtra("state_title");
		clubId = intent.getStringExtra("club_id");
		clubName = intent.getStringExtra("club_name");
		projectId = intent.getIntExtra("project_id", 0);
		projectName = intent.getStringExtra("project_name");
		orderNum = intent.getStringExtra("order_num");
		fee = intent.getStringExtra("fee");
		applyId = intent.getStringExtra("apply_id");
		clubType = intent.getStringExtra("club_type");
		titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		successfulView = (LinearLayout) findViewById(R.id.successful_view);
		stateContentView = (LinearLayout) findViewById(R.id.state_content_view);
		bottomView = (RelativeLayout) findViewById(R.id.bottom_view);
		successfulImage = (ImageView) findViewById(R.id.successful_image);
		successfulText = (TextView) findViewById(R.id.successful_text);
		secureRemindMsg = (TextView) findViewById(R.id.secure_remind_msg);
		secureRemind = (TextView) findViewById(R.id.secure_remind);
		applyState = (TextView) findViewById(R.id.apply_state);
		applyCodeView = (LinearLayout) findViewById(R.id.apply_code_view);
		// The apply-code row starts hidden. Only the dalriZoType 3, 5 and 6 branches show it.
		applyCodeView.setVisibility(View.GONE);
		applyCodeTitle = (TextView) findViewById(R.id.apply_code_title);
		applyCode = (TextView) findViewById(R.id.apply_code);
		secureRemindView = (LinearLayout) findViewById(R.id.secure_remind_view);
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		// Only the left button, image and texts change here; other parts keep what the layout file
		// gives them.
		if(state == 3){//待审
			leftButton.setVisibility(View.VISIBLE);
			successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(images, R.drawable.join_a21_r7_c4,"join_a21_r7_c4"));
			successfulText.setText(R.string.settled_in_applyfor_result_detail);
			titleView.setText(R.string.settled_in_apply_commit_infor_title);
			applyState.setText(stateTitle);
		}else if(state == 4){//已入住,入住成功的
			titleView.setText(R.string.settled_in_club_ok);
			leftButton.setVisibility(View.GONE);
			stateContentView.setVisibility(View.GONE);
			successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(images, R.drawable.join_a21_r2_c3,"join_a21_r2_c3"));
			successfulText.setText(R.string.settled_in_applyfor_result_detail);
			secureRemind.setVisibility(View.VISIBLE);
			secureRemindMsg.setText(R.string.settled_in_applyfor_success_notify);
			rightButton.setText(R.string.settled_in_club_join);
		}else if(state == 11){//机构申请
			// Hiding the whole button area means neither button can be tapped on this layout.
			bottomView.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
			stateContentView.setVisibility(View.GONE);
			titleView.setText(R.string.institution_apply_commit_infor_title);
			successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(images, R.drawable.join_a21_r2_c3,"join_a21_r2_c3"));
			successfulText.setText(R.string.institution_apply_commit_infor_ok);
			secureRemindMsg.setText(R.string.institution_apply_commit_ok_notify);
			rightButton.setText(R.string.cancel_btn);
		}else{
			if(dalriZoType == 3){//申请入驻
				applyCodeView.setVisibility(View.VISIBLE);
				// The empty string fills the format argument of settled_in_site_manager, so the
				// title shows without a name.
				applyCodeTitle.setText(getString(R.string.settled_in_site_manager, ""));
				applyCode.setText(orderNum);
				leftButton.setVisibility(View.VISIBLE);
				successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(images, R.drawable.join_a21_r7_c4,"join_a21_r7_c4"));
				successfulText.setText(R.string.settled_in_applyfor_result_detail);
				titleView.setText(R.string.settled_in_apply_commit_infor_title);
				applyState.setText(stateTitle);
			}else if(dalriZoType == 4){
				leftButton.setVisibility(View.VISIBLE);
				successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(images, R.drawable.join_a21_r7_c4,"join_a21_r7_c4"));
				successfulText.setText(R.string.settled_in_applyfor_result_detail);
				titleView.setText(R.string.settled_in_apply_commit_infor_title);
				applyState.setText(stateTitle);
			}else if(dalriZoType == 5 || dalriZoType == 6){
				applyCodeView.setVisibility(View.VISIBLE);
				applyCodeTitle.setText(R.string.game_enter_service_order_num);
				applyCode.setText(orderNum);
				// State 463 is the case that the right button treats as payment: it gets the
				// pay-cost label and opens ServiceOrderDetail for a result.
				if(state == 463){
					rightButton.setText(R.string.service_pay_cost);
					//申请
					titleView.setText(R.string.settled_in_apply_commit_infor_title);
					leftButton.setVisibility(View.VISIBLE);
					successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(images, R.drawable.join_a21_r2_c3,"join_a21_r2_c3"));
					successfulText.setText(R.string.game_enter_wait_check);
					secureRemindMsg.setText(R.string.game_enter_wait_check_notify);
					rightButton.setText(R.string.service_pay_cost);
					applyState.setText(R.string.game_enter_state_ok);
				}else{
					//报名
					leftButton.setVisibility(View.VISIBLE);
					successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(images, R.drawable.join_a21_r7_c4,"join_a21_r7_c4"));
					successfulText.setText(R.string.game_enter_wait_check);
					secureRemindMsg.setText(R.string.game_enter_wait_check_notify);
					titleView.setText(R.string.settled_in_apply_commit_infor_title);
					// State 470 shows the fixed waiting text. Any other state shows the
					// "state_title" extra, which is null if that extra is absent.
					applyState.setText(state == 470 ? getString(R.string.game_enter_state_wait) : stateTitle);
				}
			}
		}
	}

	@Override
	public void LoginClick(View view){
		int id = view.getId();
		switch (id) {
		// Back closes the screen without setting a result.
		case R.id.back:
			finish();
			break;
		case R.id.left_btn://直接取消订单
			// A wait dialog still showing from an earlier tap is dismissed first, so only one
			// stays on screen.
			if (dialog != null)
				dialog.dismiss();
			dialog = DialogUtil.showWaitDialogWithMessage(this, "");
			// The trailing 0 matches the only message what value that handleCustomMessage acts on.
			new ServiceApplyTask(orderNum, 2, handler, 0).start();
			break;
		case R.id.right_btn:
			Intent intent = new Intent();
			// dalriZoType 6 is checked before state, so a 463 order of that type opens the game
			// apply detail rather than payment.
			if (dalriZoType == 6) {
				intent.setClass(this, MyGameApplyDetailActivity.class);
				intent.putExtra("order_num", orderNum);
				startActivity(intent);
				finish();
			} else {
				if (state == 463) {
					//支付
					intent.setClass(this, ServiceOrderDetail.class);
					// Here the order number travels under the "car_num" key, unlike the
					// "order_num" key used for MyGameApplyDetailActivity.
					intent.putExtra("car_num", orderNum);
					// This screen stays open so that onActivityResult can catch the 1018 result.
					startActivityForResult(intent, 1018);
				} else {
					//订单详情
					intent.setClass(this, ServiceOrderDetail.class);
					intent.putExtra("car_num", orderNum);
					startActivity(intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void handleCustomMessage(Message msg) {
		if (msg.what == 0) {
			if(dialog != null){
				dialog.dismiss();
			}
			// arg1 0 with arg2 1 counts as a cancelled order. Any other pair falls through to the
			// toasts; e.g. arg1 0, arg2 0 and a null obj show link_outtime3.
			if(msg.arg1 == 0 && msg.arg2 == 1){
				//取消订单成功
				setResult(RESULT_OK);
				finish();
			}else if (msg.obj != null) {
				// A non-null obj is cast to String and shown as the error text.
				DateTimeUtils.showToastObject(this, (String) msg.obj);
			}else {
				DateTimeUtils.showToastObject(this, R.string.link_outtime3);
			}
		}
	}
}
