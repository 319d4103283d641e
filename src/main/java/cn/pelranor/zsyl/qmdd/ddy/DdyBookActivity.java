/*
 * Shows a booking confirmation screen for a service and turns it into an order. onCreate reads the
 * service, club, fee and selected-time entries from the launching Intent into orderInfo, and
 * bindOrderInfo copies them into the views. The contact phone starts as the masked security phone.
 * Tapping confirm swaps that mask back to the real number, validates it and starts
 * AddDdyOrderThread with message code 3. handleCustomMessage receives the result and opens
 * PayActivity with request 0x3F9; when that screen returns, this one finishes with RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.adapter.DdyDetailSelDateShowAdapter;
import cn.pelranor.zsyl.qmdd.ddy.bean.ServeAddOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.SListView;

import app.ddy.task.AddDdyOrderThread;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.text.PhoneValidator;
import app.text.TextHelper;

import java.util.ArrayList;

public class DdyBookActivity extends NetworkTipsBaseActivity {
	EditText applierPhoneEdit;		//联系人电话
	TextView applierNameView;		//报名人姓名
	TextView serviceContentView;	//服务详情
	ImageView serviceLogoView;		//多点约头像
	TextView orderTypeNameView;		//报名方式名称
	Button clubNameButton;			//俱乐部名称
	SListView serviceSelList;		//选中时间、名称列表
	TextView shouldPayFeeView;		//多点约支付金额
	TextView payFeeView;			//合计支付
	TextView applierPhoneTitleView;	//联系人电话标题
	
	String dataId;					//服务id
	DdyDetailSelDateShowAdapter serviceAdapter;		//时间名称适配器
	Button payButton;		//确认订单按钮
	
	String payFee;			//支付金额
	String projectId;		//服务所属项目id
	String securityPhone;	//安全手机号码
    String clubId;          //俱乐部id

	private final String TAG = DdyBookActivity.class.getSimpleName();
	ServeAddOrderDetailInfo orderInfo = new ServeAddOrderDetailInfo();

	/**绑定订单信息**/
	private void bindOrderInfo() {
		// The logo is requested as a square six times spacing on each side; for example, spacing
		// 10 gives 60 by 60.
		int len = 6 * spacing;
		// Uses serviceAdapter.cacheKeys, so the adapter must exist before this runs, as it does in
		// onCreate.
		ImageCache.showPicture(serviceAdapter.cacheKeys, serviceLogoView, orderInfo.logo, len, len);	//显示LOGO
		orderTypeNameView.setText(orderInfo.order_type_name);	//报名方式名称
		clubNameButton.setText(orderInfo.club_name);			//俱乐部名称
		serviceContentView.setText(orderInfo.content);			//服务内容
		applierNameView.setText(orderInfo.gf_name);				//报名人姓名
		applierPhoneEdit.setText(orderInfo.contact_phone);		//联系人电话
		//未获取到手机号, 将光标定位到手机号位置
		if(orderInfo.contact_phone.length() == 0) {
			applierPhoneEdit.setFocusable(true);
			applierPhoneEdit.setFocusableInTouchMode(true);
			applierPhoneEdit.requestFocus();
		}
	}
	
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:	//返回
				this.finish();
				break;
			case R.id.pay_btn:	//确认订单
			{
				String phone = this.applierPhoneEdit.getText().toString().trim();	//联系人电话
				//联系人电话为打码的安全手机号时, 直接取安全手机号
				if(TextHelper.maskText(this.securityPhone).equals(phone))
					phone = this.securityPhone;
				// A number that fails validation stops the submission with a toast, and no dialog
				// or thread is started.
				if(!PhoneValidator.isValidPhone(phone)) {
					DateTimeUtils.showToastResource(this, R.string.input_contact_phone_please);
					return;
				}
				// dataId is never null here, because onCreate applies nullToEmpty, and an empty id
				// has already finished the activity.
				if(this.dataId.length() > 0) {
					//取消等待提示
					if(this.dialog != null) {
						this.dialog.dismiss();
						this.dialog = null;
					}
					// The wait dialog stays up until message code 3 arrives in
					// handleCustomMessage, which dismisses it.
					this.dialog = DialogUtil.showWaitDialogWithMessage(this, "");
			        // The final argument 3 is the message code that handleCustomMessage matches to
			        // receive the submission result.
			        new AddDdyOrderThread(projectId, this.dataId, phone, handler, 3).start();
				}
			}
				break;
			case R.id.type_club_name:	//俱乐部详情跳转
			{
				Intent i = new Intent();
		        i.putExtra("club_id", clubId);
				i.putExtra("club_name", orderInfo.club_name);	//俱乐部名称
				// project_id is passed on as an int parsed from the string id, not as the string
				// itself.
				i.putExtra("project_id", FormatUtils.parseInt(projectId));	//项目id
				i.setClass(this, ClubDetailActivity.class);
				this.startActivity(i);
			}
			default:
				break;
		}
	}
	/**h消息回调**/
	@Override
	public void handleCustomMessage(Message msg) {
		// Code 3 carries the order submission result. Code 0 dismisses the dialog and rebinds
		// orderInfo only when arg1 is 0, without clearing the dialog field.
		switch (msg.what) {
			case 3:	//提交多点约订单
				if(this.dialog != null) {
					this.dialog.dismiss();
					this.dialog = null;
				}
				// Success needs both arg1 equal to 0 and a non-null obj, whose text is the order
				// number. On any other result, obj's text, or a fallback string when obj is null,
				// is shown as the error.
				if(msg.arg1 == 0 && msg.obj != null) {
		    		//提交成功后, 跳转到支付界面
					this.returnResult = true;		//生成订单成功, 需要返回
					Intent i = new Intent();
					i.putExtra("order_num", msg.obj.toString());	//订单号
					i.putExtra("price", this.payFee);				//pay_fee 支付金额
					i.putExtra("from", 0);
					i.putExtra("order_type", this.orderInfo.order_type);	//订单多点约类型
					i.setClass(this, PayActivity.class);
					// 0x3F9 must match the case in onActivityResult that closes this screen after
					// payment.
					this.startActivityForResult(i, 0x3F9);
				}
				else
					DateTimeUtils.showErrorToast(this, msg.obj != null ? msg.obj.toString() : this.getString(R.string.link_commit_fail)); //提示提交失败
				break;
			case 0:
				if(this.dialog != null)
					this.dialog.dismiss();
				if(msg.arg1 == 0)
					this.bindOrderInfo();
				break;
		}
	}
	/**网络恢复时的回调, 此处无需处理**/
	@Override
	public void onRetry() {
		return;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
			// resultCode and intent are not read, so the caller of this screen gets RESULT_OK
			// whenever the pay screen returns.
			case 0x3F9:
				this.setResult(RESULT_OK);
				this.finish();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}
	/**自定义的启动函数**/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ddy_book_check_view);

		Intent intent = this.getIntent();
		// nullToEmpty lets the later length checks on dataId run without a null check.
		this.dataId = FormatUtils.nullToEmpty(intent.getStringExtra("data_id"));	//多点约id
		((TextView)this.findViewById(androidx.media.R.id.title)).setText(R.string.mall_order_new);	//设置标题
		this.applierPhoneTitleView = (TextView)this.findViewById(R.id.applier_phone_title);	//联系人电话标题
		this.applierPhoneTitleView.setText(HtmlUtils.fromHtml(this.getString(R.string.order_book_person_phone)));	//设置联系人电话标题
		this.applierPhoneEdit = (EditText)this.findViewById(R.id.applier_phone);		//联系人电话
		this.applierNameView = (TextView)this.findViewById(R.id.applier_name);			//报名人姓名
		this.serviceContentView = (TextView)this.findViewById(R.id.service_content);	//服务详情
		this.orderTypeNameView = (TextView)this.findViewById(R.id.order_type_name);	//报名方式名称
		this.clubNameButton = (Button)this.findViewById(R.id.type_club_name);			//俱乐部名称
		this.serviceLogoView = (ImageView)this.findViewById(R.id.service_logo);		//多点约LOGO
		this.serviceSelList = (SListView)this.findViewById(R.id.service_sel_list);		//时间名称显示列表
		this.shouldPayFeeView = (TextView)this.findViewById(R.id.should_pay_fee);		//多点约应支付金额
		this.payFeeView = (TextView)this.findViewById(R.id.pay_fee);					//多点约合计支付
		this.payButton = (Button)this.findViewById(R.id.pay_btn);						//确认订单按钮
		//服务id存在
		if(this.dataId.length() > 0) {
			// Everything in this block runs only with a non-empty data id. Otherwise the activity
			// finishes with serviceAdapter left null, which onDestroy checks for.
			this.projectId = intent.getStringExtra("project_id");	//服务所属项目id
			//订单类型
			this.orderInfo.order_type = intent.getIntExtra("order_type", 353);
			this.orderInfo.order_type_name = intent.getStringExtra("order_type_name");	//报名方式名称
            this.clubId = intent.getStringExtra("club_id");   //俱乐部ID
            this.orderInfo.club_name = intent.getStringExtra("club_name");//俱乐部名称
			this.orderInfo.logo = intent.getStringExtra("logo");		//LOGO
			this.orderInfo.content = intent.getStringExtra("s_content");//服务内容
			// The applicant is shown as account and name joined by a slash, for example "u100/Li".
			this.orderInfo.gf_name = AppState.userAccount + "/" + AppState.userName;		//报名人姓名
			this.payFee = intent.getStringExtra("pay_fee");				//支付金额
			//选中的日期、名称
			ArrayList<String> list = intent.getStringArrayListExtra("content");
			//填充时间类型数据
			this.serviceAdapter = new DdyDetailSelDateShowAdapter(this);
			this.serviceAdapter.textAppearance = R.style.textsize_39px;
			this.serviceSelList.setAdapter(this.serviceAdapter);
			this.serviceAdapter.setData(list);
			//联系人信息
			this.securityPhone = AppState.realNameInfo.security_phone;		//安全手机号
			// The box starts with the masked form. LoginClick masks securityPhone again and
			// compares it with the box, so an unedited box submits the real number.
			this.orderInfo.contact_phone = TextHelper.maskText(this.securityPhone);	//联系人电话
			this.bindOrderInfo();
			//显示支付金额
			String money = getString(R.string.rmb_symbol, this.payFee);
			this.shouldPayFeeView.setText(money);
			this.payFeeView.setText(money);
		}
		else
			this.finish();
	}
	@Override
	protected void onDestroy() {
		// serviceAdapter is null when onCreate finished early without a data id.
		if(this.serviceAdapter != null)
			this.serviceAdapter.clearCache();
		super.onDestroy();
	}

}
