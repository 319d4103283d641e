/*
 * Confirms a mall order and leads the user into payment. onCreate reads either a products JSON or
 * single-product fields from the launching intent into one shared MallAddOrderInfo, and onRetry
 * starts a loader whose reply arrives as message 2 in handleCustomMessage, which fills the
 * address, totals and goods list. Pressing pay places the order directly, or, when beans are
 * charged, first queries pay-password status (message 7) and checks the hashed password (message
 * 8) before placing it (message 10). A created order opens PayActivity, and results from the
 * address picker, payment and invoice screens come back through onActivityResult under request
 * codes 1016, 1017 and 1021.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.MallOrderRequests;
import app.mall.loader.AddOrderLoader;
import app.mall.loader.MallAddOrderTask;
import app.mall.loader.MallCollectTask;
import app.text.FormatUtils;
import app.ui2.Md5Util;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafeActivity;
import cn.pelranor.zsyl.qmdd.mall.adapter.OrderGoodsListAdapter;
import cn.pelranor.zsyl.qmdd.mall.bean.MallAddOrderInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SListView;

public class OrderConfirmDetailActivity extends NetworkTipsBaseActivity {
	private final String TAG = OrderConfirmDetailActivity.class.getSimpleName();
	
	private MallAddOrderInfo orderInfo = new MallAddOrderInfo();
	
	/**
	 * Holds the running loader or order thread; while it is non-null the pay button does nothing,
	 * and messages 2 and 10 reset it to null whatever their outcome.
	 */
	Thread loadThread;
	
	TextView addressNameView, addressPhoneView, addressDetailView;
	SListView goodsListView;
	OrderGoodsListAdapter goodsListAdapter;
	EditText leaveMessageEdit;
	Button billDetailButton;
	View billToView;
	TextView postFeeNumView, productTotalView, payTotalView;
	/**
	 * Address passed in by the launching intent; message 2 copies it over the loaded address once
	 * and then clears it, so a later reload keeps the server's address.
	 */
	MallAddressInfo addressInfo;
	
	/**
	 * Sent to PayActivity as "order_type"; nothing in this class changes it.
	 */
	int orderType = 361;
	
	/**
	 * Needs the content layout already set, so onCreate calls it after setContentLayout; the
	 * invoice section starts hidden until refreshOrderView finds an invoiceable order.
	 */
	private void initViews(){
		addressNameView = (TextView)findViewById(R.id.address_name);
		addressPhoneView = (TextView)findViewById(R.id.address_phone);
		addressDetailView = (TextView)findViewById(R.id.address);
		
		goodsListView = (SListView)findViewById(R.id.goods_list);
		goodsListAdapter = new OrderGoodsListAdapter(this);
		goodsListView.setAdapter(goodsListAdapter);
		
		leaveMessageEdit = (EditText)findViewById(R.id.leave_a_message);
		
		billDetailButton = (Button)findViewById(R.id.bill_detail);
		
		billToView = findViewById(R.id.bill_to);
		billToView.setVisibility(View.GONE);
		
		postFeeNumView = (TextView)findViewById(R.id.post_fee_num);
		productTotalView = (TextView)findViewById(R.id.product_total);
		payTotalView = (TextView)findViewById(R.id.pay_total);
	}
	
	private void refreshAddress(){
		// The address is shown only when the order requires one (set_address is 1) and the loaded
		// address carries an id.
		if(orderInfo.getSet_address() == 1 && orderInfo != null && orderInfo.getAddress_info() != null && orderInfo.getAddress_info().getAddr_id() != null){
			addressNameView.setText(orderInfo.getAddress_info().getConsignee());
			addressPhoneView.setText(orderInfo.getAddress_info().getPhone_mob());
			addressDetailView.setText(orderInfo.getAddress_info().getAddress());
		} else if(orderInfo.getSet_address() == 1){
			Intent intent = new Intent();
			intent.setClass(this, MallAddressSelect.class);
			intent.putExtra("address_id", orderInfo.getAddress_info() != null ? orderInfo.getAddress_info().getAddr_id() : "");
			startActivityForResult(intent, 1016);
		}
	}
	
	private void refreshOrderView(){
		postFeeNumView.setText(orderInfo.show_post);
		productTotalView.setText(orderInfo.show_total);
		// With pay_beans at 50 the total uses the format that also shows the bean count "50"; at 0
		// only the money amount is shown.
		if(orderInfo.getPay_beans() > 0){
			payTotalView.setText(getString(R.string.rmb_symbol_bean, orderInfo.getPay_total(), String.valueOf(orderInfo.getPay_beans())));
		} else {
			payTotalView.setText(getString(R.string.rmb_symbol, orderInfo.getPay_total()));
		}
		
		if(orderInfo.is_invoice == 1){
			billDetailButton.setText(R.string.add_order_bill_notify);
			billToView.setVisibility(View.VISIBLE);
		} else {
			billDetailButton.setText(R.string.none);
			billToView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the postage for the current order; the reply comes back as message 3, which stores
	 * the fee and redraws the totals.
	 */
	public Runnable orderRequestTask = new Runnable() {

		@Override
		public void run() {
			try {
				MallOrderRequests.getPostFee(orderInfo, 3, handler);
				loadThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Once returnResult is set by a created order, the caller gets product_id and count with
	 * RESULT_OK; when isFef is true finishing is left to the caller, and it always returns true.
	 */
	@Override
	protected boolean closeActivity(boolean isFef){
		if(returnResult){
			Intent intent = new Intent();
			intent.putExtra("product_id", orderInfo.product_id);
			intent.putExtra("count", orderInfo.count);
			setResult(Activity.RESULT_OK, intent);
		}
		if(!isFef)finish();
		return true;
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		// The invoice screen opens only for invoiceable orders, and its choice returns under
		// request 1021.
		case R.id.bill_detail:
			if(orderInfo.is_invoice == 1){
				Intent intent = new Intent(this, MallAddBillActivity.class);
				intent.putExtra("invoice_category", orderInfo.invoice_category);//可以开票商品类型Id
				intent.putExtra("invoice_json", orderInfo.invoice_json);//json格式的发票类型和发票内容
				intent.putExtra("invoice_sel", orderInfo.invoice_sel);//以逗号“,”间隔的发票的选项
				startActivityForResult(intent, 1021);
			}
			break;
		case R.id.mall_mine_detail_address:
			Intent intent = new Intent();
			// A missing address sends a null id here, while refreshAddress sends an empty string.
			intent.putExtra("address_id", orderInfo.getAddress_info() == null ? null : orderInfo.getAddress_info().getAddr_id());
			intent.setClass(this, MallAddressSelect.class);
			startActivityForResult(intent, 1016);
			break;
		case R.id.pay_btn:
			// A non-null loadThread means a load or order request is still running, so repeated
			// taps are dropped.
			if(orderInfo != null && loadThread == null){
				if(orderInfo.getSet_address() == 1 && orderInfo.getAddress_info() == null){
					DateTimeUtils.showToastResourceShort(this, R.string.mall_order_new_set_address);
					return;
				}
				int beanNum = orderInfo.getPay_beans();
				// Example: pay_beans 50 against a bean balance of "30" parses to 30, so the toast
				// shows and no request is made.
				if(beanNum > 0 && beanNum > FormatUtils.parseInt(AppState.beanBalance)){//检测是否有足够的金豆来进行增值支付
					DateTimeUtils.showToastResource(this, R.string.gfmall_car_no_bean);
					return;
				}
				// The message is copied into orderInfo before either task reads it.
				orderInfo.leave_a_message = leaveMessageEdit.getText().toString();
				if(dialog != null)dialog.dismiss();
				// The bean path asks for pay-password status, answered as message 7; the cash path
				// shows a wait dialog and places the order, answered as message 10.
				if(beanNum > 0) {//使用增值方式支付
					new MallCollectTask(handler, 7).start();//请求支付密码
				} else {
					if(dialog != null)dialog.dismiss();
					dialog = DialogUtil.showWaitDialogWithMessage(this, "");
					loadThread = new MallAddOrderTask(this.orderInfo, handler, 10);
					loadThread.start();
				}
			}
			break;
		}
	}
	
	@Override
	public void onRetry() {
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		loadThread = new AddOrderLoader(this.orderInfo, handler, 2);
		loadThread.start();
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
		AppState.logEvent(TAG, msg.what + "   page="+TAG);
		switch (msg.what) {
		case 1://错误提示信息
			if(dialog != null)dialog.dismiss();
			if(msg.obj != null){
				DateTimeUtils.showToastText(this, (String)msg.obj);
			} else {
				DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);
			}
			break;
		case 2://下订单页面加载结果
			if(dialog != null)dialog.dismiss();
			if(msg.arg1 == 0){
				// The totals are drawn first, then the intent address replaces the loaded one
				// before refreshAddress decides whether to open the picker.
				refreshOrderView();
				if(addressInfo != null){
					orderInfo.setAddress_info(addressInfo);
					addressInfo = null;
				}
				refreshAddress();
				goodsListAdapter.setData(orderInfo.getGoods(), false);
				showState(0);
			} else {
				// A string error is shown in the state view; anything else falls back to the
				// generic failure state 1.
				if(msg.obj != null && msg.obj instanceof String){
					showStateWithMessage(2, msg.obj.toString());
				} else {
					showState(1);
				}
			}
			loadThread = null;
			break;
		case 3://运费
			// Postage is applied only on success with a non-null fee string.
			if(msg.arg1 == 0 && msg.obj != null){
				orderInfo.setPost_fee((String)msg.obj);
				refreshOrderView();
			}
			break;
		case 0://refresh the delivery address
			refreshAddress();
			break;
		case 4://close the page
			if(dialog != null)dialog.dismiss();
			finish();
			break;
		case 7://pay password status
			if(dialog != null)dialog.dismiss();
			// arg1 0 with arg2 1 means a pay password exists, so it is requested; otherwise the
			// user is offered the account security screen to set one.
			if(msg.arg1 == 0 && msg.arg2 == 1){
				showPayPasswordDialog();
			} else {
				dialog = DialogUtil.showNormalDialog(this, "", getString(R.string.pay_password_none), getString(R.string.goto_set_btn), getString(R.string.back_btn), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderConfirmDetailActivity.this, AccountSafeActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			break;
		case 8://pay password check result
			if(dialog != null)dialog.dismiss();
			// A verified password places the order, whose reply arrives as message 10.
			if(msg.arg1 == 0 && msg.arg2 == 1){
				dialog = DialogUtil.showTimedWaitDialog(this, "",false);
				loadThread = new MallAddOrderTask(orderInfo, handler, 10);
				loadThread.start();
			} else {
				if(msg.obj != null){
					DateTimeUtils.showToastText(this, (String)msg.obj);
				} else {
					DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
				}
			}
			break;
		case 10://下订单结果
			if(dialog != null)dialog.dismiss();
			// arg1 10 means the order was created and obj holds the order number; returnResult
			// makes the later close report the product back to the caller.
			if(msg.arg1 == 10){
				returnResult = true;
				Intent intent = new Intent();
				intent.putExtra("order_num", (String)msg.obj);
				intent.putExtra("price", orderInfo.getPay_total());
				intent.putExtra("from", 0);
				intent.putExtra("order_type", orderType);
				intent.setClass(this, PayActivity.class);
				startActivityForResult(intent, 1017);
			} else if(msg.arg1 == 111 && msg.obj != null){
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				dialog = DialogUtil.showOkDialog(this, msg.obj.toString(), getString(R.string.ok_btn), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}
						finish();
					}
				});
			} else {
				if(msg.obj != null){
					DateTimeUtils.showToastText(this, (String)msg.obj);
				} else {
					DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);
				}
			}
			loadThread = null;
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			if(requestCode == 1017){
				closeActivity(false);
			}
			return;
		}

		switch (requestCode) {
		case 1016:
			// Only a result carrying an "address" parcelable replaces the address.
			if(resultCode == Activity.RESULT_OK && data != null && data.getParcelableExtra("address") != null){
				orderInfo.setAddress_info((MallAddressInfo) data.getParcelableExtra("address"));
				refreshAddress();
			}
			break;
		case 1017:
			closeActivity(false);
			break;
		case 1021:
			// A null result clears the invoice choice and the button returns to its prompt text.
			if(data == null){
				orderInfo.invoice_str = "";
				orderInfo.invoice_sel = "";
				billDetailButton.setText(R.string.add_order_bill_notify);
			} else {
				orderInfo.invoice_str = data.getStringExtra("invoice_str");
				orderInfo.invoice_sel = data.getStringExtra("invoice_sel");
				billDetailButton.setText(orderInfo.invoice_str);
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.mall_add_order_view);
		addBottomView(R.layout.mall_add_order_bottom);
		
		Intent intent = getIntent();
		orderInfo.from_gfid = intent.getIntExtra("from_gfid", 0);
		orderInfo.products_json = FormatUtils.nullToEmpty(intent.getStringExtra("products_json"));
		// An empty products_json means a single-product order, so the product fields are read
		// individually; with JSON they stay unset.
		if(orderInfo.products_json.equals("")){
			orderInfo.product_id = intent.getStringExtra("product_id");
			orderInfo.count = intent.getStringExtra("count");
			orderInfo.order_source = intent.getStringExtra("order_source");
			orderInfo.purpose = intent.getStringExtra("purpose");
			orderInfo.project_id = intent.getStringExtra("project_id");
			orderInfo.buy_level = intent.getStringExtra("buy_level");
		}
		addressInfo = intent.getParcelableExtra("address");
		
		findViewById(R.id.more).setVisibility(View.GONE);
		((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.mall_order_new);
		
		initViews();
		// The page shows loading state 2 with an empty message until the loader's message 2
		// replaces it.
		showStateWithMessage(2, "");
		onRetry();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cached data held by the goods adapter is released when the screen is destroyed.
		if(goodsListAdapter != null)goodsListAdapter.clearCache();
	}
	
	/**
	 * Builds the masked pay-password dialog; a blank trimmed entry shows a notice, which typing
	 * hides again, and any other entry is MD5-hashed and checked by MallCollectTask, replying as
	 * message 8.
	 */
	public void showPayPasswordDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
		dialog = DialogUtil.showEditDialog(this, "", getString(R.string.set_pay_password_qmdd) , "", getString(R.string.ok_btn), getString(R.string.cancel_btn));
		final LinearLayout cancelView = (LinearLayout)dialog.findViewById(R.id.cancel_view);
		final LinearLayout okView = (LinearLayout)dialog.findViewById(R.id.ok_view);
		final EditText passwordEdit = (EditText)dialog.findViewById(R.id.edit_pass);

		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		final TextView notifyView = (TextView)dialog.findViewById(R.id.notitfy);

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The notice hides as soon as the field is non-empty, even before OK is pressed.
				if(passwordEdit.getText().toString().length() != 0){
					notifyView.setVisibility(View.GONE);
				}
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = passwordEdit.getText().toString().trim();
				// Only the trimmed text is hashed, so leading or trailing spaces are not part of
				// the checked password.
				if(pass.length() > 0){
					dialog.dismiss();
					dialog = DialogUtil.showTimedWaitDialog(OrderConfirmDetailActivity.this, "",false);
					new MallCollectTask(Md5Util.md5(pass), handler, 8).start();
				} else {
					notifyView.setText(getString(R.string.set_pay_password_qmdd_notify));
					notifyView.setVisibility(View.VISIBLE);
				}
			}
		});

	}
}
