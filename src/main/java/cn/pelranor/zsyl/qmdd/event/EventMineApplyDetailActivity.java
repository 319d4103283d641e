/*
 * Shows one event sign-up order and lets the user cancel, delete or pay for it. onCreate copies
 * order_num from the intent into detailInfo, which MyEventDetailLoader fills; case 0 of
 * handleCustomMessage then calls fillData. updateButtons decides button visibility from the
 * state_bean flags and checks effective_time for an expired payment window, in which case it
 * rewrites those flags locally. Cancel, delete and commit use ServiceApplyTask with code 3, whose
 * result either finishes the screen or reloads it. Case 1 comes from an AdTimer and re-runs
 * updateButtons to keep the countdown current, and case 4 opens PayActivity.
 */
package cn.pelranor.zsyl.qmdd.event;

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

import app.event.net.MyEventDetailLoader;

import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;
import cn.pelranor.zsyl.qmdd.event.bean.MyEventDetailInfo;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.dateutil.DateUtil;

import app.task2.ServiceApplyTask;

public class EventMineApplyDetailActivity extends NetworkTipsBaseActivity {

	private TextView titleView;
	TextView serviceNumView,eventTitleView,eventProjectView,eventFeeView,eventTimeView,eventStateView,eventCheckView,
	signNameView,signGenderView,signIdView,signPhoneView;
	private LinearLayout bottomLayout2;
	private Button cancelButton,payButton;
	private ForegroundColorSpan grayColorSpan,orangeColorSpan;
	private Thread loadThread;
	/**
	 * Shared with the loader thread, which fills it in place; the fields are read only after case
	 * 0 arrives.
	 */
	private MyEventDetailInfo detailInfo=new MyEventDetailInfo();
	Button toOrderButton;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.join_order_detail);

		serviceNumView = findViewById(R.id.service_num);
		eventTitleView = findViewById(R.id.event_title);
		eventProjectView = findViewById(R.id.event_project);
		eventFeeView = findViewById(R.id.event_fee_show);
		eventTimeView = findViewById(R.id.event_time);
		eventStateView = findViewById(R.id.event_state);
		eventCheckView = findViewById(R.id.event_check);
		signNameView = findViewById(R.id.sign_name);
		signGenderView = findViewById(R.id.sign_gender);
		signIdView = findViewById(R.id.sign_id);
		signPhoneView = findViewById(R.id.sign_phone);
		toOrderButton=(Button) findViewById(R.id.to_order);
		bottomLayout2=(LinearLayout)findViewById(R.id.game_apply_contrl_bottom_view);
		bottomLayout2.setPadding(spacing, spacing, spacing, spacing);
		cancelButton=(Button) findViewById(R.id.cancel);
		findViewById(R.id.btn_sign).setVisibility(View.GONE);
		payButton=(Button) findViewById(R.id.pay_cost);
		grayColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.text_color2));
        orangeColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.darkorange));

        // Optional views start hidden, and fillData and updateButtons show them once the data says
        // they apply.
        eventCheckView.setVisibility(View.GONE);
        toOrderButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.event_apply_detail);
		addBottomView(R.layout.game_apply_contrl_bottom_view);
		Intent intent=getIntent();
		// Must be set before onRetry, because the loader is handed this same detailInfo.
		detailInfo.order_num=intent.getStringExtra("order_num");
		initViews();
		onRetry();
    }
    private void fillData()
    {
    	serviceNumView.setText(getString(R.string.event_show_apply_order, detailInfo.order_num));
    	eventTitleView.setText(getString(R.string.event_show_title,detailInfo.activity_title));
    	eventProjectView.setText(getString(R.string.event_show_project,detailInfo.show_activity_data));
    	eventFeeView.setText(getString(R.string.event_show_fee, detailInfo.show_fee));
    	eventTimeView.setText(getString(R.string.event_show_time,detailInfo.activity_date));
		String stateText=getString(R.string.event_show_apply_state,detailInfo.order_state_name);
		SpannableString ss = new SpannableString(stateText);
		// The span starts at the length of the template formatted with an empty string, so only
		// the inserted state name is colored; this assumes the placeholder comes last.
		ss.setSpan(orangeColorSpan, getString(R.string.event_show_apply_state,"").length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	eventStateView.setText(ss);
    	signNameView.setText(detailInfo.sign_name);
      	signGenderView.setText(detailInfo.sign_sex_name);
      	signIdView.setText(detailInfo.id_card);
		signPhoneView.setText(detailInfo.sign_phone);
		// A null or blank notice hides the row entirely.
		if(detailInfo.state_notify ==null || detailInfo.state_notify.trim().equals("")){
			eventCheckView.setVisibility(View.GONE);
		}else{
			eventCheckView.setVisibility(View.VISIBLE);
			String checkText=getString(R.string.event_show_apply_check,detailInfo.state_notify);
			SpannableString ss1 = new SpannableString(checkText);
			// Unlike the state line above, this colors from a fixed character offset of 5 rather
			// than a computed prefix length.
			ss1.setSpan(orangeColorSpan, 5, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			eventCheckView.setText(ss1);
		}
		// The linked-order button appears only when a payment order number exists.
		toOrderButton.setVisibility(detailInfo.pay_order_num.length()>0? View.VISIBLE : View.GONE);
        this.updateButtons(detailInfo.state_bean);
    }
    @Override
	public void LoginClick(View v) 
	{
		if(isDoubleClick())return;
        switch (v.getId())
        {
		case R.id.back:
			closeActivity(false);
			break;
		case R.id.cancel:
		{
			ServerStateBean serviceStateBean=detailInfo.state_bean;
			// The cancel flag takes precedence over del when the confirmation text is chosen; the
			// confirm button runs the same task with type 2 either way.
			if (serviceStateBean.cancel==1||serviceStateBean.del==1)
            {
                if(dialog!=null)
                {
                    dialog.dismiss();
                    dialog=null;
                }
				dialog=DialogUtil.showResDialog(this,0, serviceStateBean.cancel==1?R.string.event_enter_cancel_notify:R.string.event_enter_del_notify,R.string.ok_btn,R.string.cancel_btn, new  View.OnClickListener()
				{
					@Override
					public void onClick(View arg0) 
					{
						dialog.dismiss();
						dialog=DialogUtil.showWaitDialogWithMessage(EventMineApplyDetailActivity.this, "");
						// The task is given code 3, so its result lands in case 3 of
						// handleCustomMessage.
						new ServiceApplyTask(detailInfo.order_num, 2, handler, 3).start();
					}
                }, new  View.OnClickListener()
                {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
			}
		}
			break;
		case R.id.pay_cost://支付
		{
			// Opens the linked order with request 1033, so a successful return reloads the detail
			// through onActivityResult.
			if(detailInfo.state_bean.pay==1)
			{
				if(FormatUtils.nullToEmpty(detailInfo.pay_order_num).length()>0)
				{
					Intent intent=new Intent();
					intent.setClass(this,OrderDetailActivity.class );
					intent.putExtra("order_num", detailInfo.pay_order_num);
					startActivityForResult(intent, 1033);
				}
			}
			break;
		}
		case R.id.btn_sign:
		{
			if(detailInfo.state_bean.commit==1)
			{
			dialog=DialogUtil.showWaitDialogWithMessage(this, "");
			// Type 1 here, unlike the type 2 used by cancel and delete; the result also comes back
			// as case 3.
			new ServiceApplyTask(detailInfo.order_num, 1, handler, 3).start();
			}
		}
			break;
		case R.id.to_event://赛事信息
			{
				Intent intent = new Intent();
				intent.putExtra("id", detailInfo.activity_id);
				intent.setClass(this, EventDetailActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.to_order://关联订单
		
		Intent intent=new Intent(this,OrderDetailActivity.class);
		intent.putExtra("order_num",this.detailInfo.pay_order_num);
		startActivity(intent);
			break;
        }
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 3://状态
            // A non-null obj is a message shown in every outcome; when arg1 is 0 and the call was
            // type 2 on a deletable order, the screen closes with RESULT_OK, and any other success
            // reloads it and sets returnResult.
            if(dialog!=null)dialog.dismiss();
            if(msg.obj!=null)
            {
                if(msg.arg1==0)
                {
                    if(msg.arg2==2&&detailInfo.state_bean.del==1)
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
					{
                        returnResult=true;
						onRetry();
					}

                }
                DateTimeUtils.showErrorToast(this, (String)msg.obj);
            }
            else  DateTimeUtils.showErrorToast(this, getString(R.string.service_undo_failure));
			break;
		case 0:
			if(dialog!=null)dialog.dismiss();
			// Success is judged by a non-empty activity_data_id rather than by arg1; otherwise
			// arg1 -100 shows state 1 and anything else shows state 2 with obj's text.
			if(detailInfo!=null&&FormatUtils.nullToEmpty(detailInfo.activity_data_id).length()>0)
				fillData();
			else {
				if (msg.arg1 == -100) showState(1);
				else showStateWithMessage(2, msg.obj.toString());
			}
			// Cleared so onRetry can start another load.
			loadThread=null;
			break;
		case 1:
            // A timer tick re-evaluates the buttons, which refreshes the pay countdown or switches
            // the order to expired.
            this.updateButtons(detailInfo.state_bean);
			break;
		case 4:
			if(dialog!=null)dialog.dismiss();
			// An empty payment order number gets an error toast; otherwise PayActivity opens with
			// request 1033.
			if(detailInfo.pay_order_num.equals(""))
				DateTimeUtils.showErrorToast(this, getString(R.string.service_order_number_failure));
			else
			{
				Intent intent=new Intent();
				intent.setClass(this,PayActivity.class );
				intent.putExtra("price", detailInfo.show_fee);
				intent.putExtra("order_num", detailInfo.pay_order_num);
				intent.putExtra("order_type", detailInfo.order_type);
				startActivityForResult(intent, 1033);
			}
			break;
		}
	}
	@Override
	public void onRetry() {
		// Ignored while a load is in flight.
		if(loadThread!=null)return;
		if(dialog!=null)dialog.dismiss();
		dialog=DialogUtil.showWaitDialogWithMessage(this, "");
		loadThread=new MyEventDetailLoader(detailInfo,handler, 0);
		loadThread.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode==RESULT_OK)
		{
			// Any listed code returning OK reloads and sets returnResult; 1040 returning anything
			// else closes this screen.
			if(requestCode==1021||requestCode==1040||requestCode==1032||requestCode==1033)
			{
				returnResult=true;
				onRetry();
			}
		}
		else if(requestCode==1040)
		{
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open dialog and stops the countdown timer.
		if(this.dialog!=null)this.dialog.dismiss();
		if(timer!=null)timer.stop();
	}
	AdTimer timer;
    public void updateButtons(ServerStateBean serverStateBean)
    {
        this.payButton.setVisibility(serverStateBean.pay==1 ? View.VISIBLE : View.GONE);
        // The one cancel button serves both actions: it shows when either flag is 1 and reads
        // "cancel" when cancel is 1, otherwise "delete".
        this.cancelButton.setVisibility(serverStateBean.cancel==1||serverStateBean.del==1? View.VISIBLE : View.GONE);
        this.cancelButton.setText(serverStateBean.cancel==1?R.string.cancel_btn:R.string.delete_btn);
        if(serverStateBean.pay==1) //付款和取消的时候都要注意是否已过期
        {
            // The expiry is kept as the pay button's tag.
            this.payButton.setTag(detailInfo.effective_time);
            // An empty effective_time counts as payable with no deadline; otherwise the order
            // stays payable only while isLaterThan holds for it, and the timer is created once and
            // reused.
            if(detailInfo.effective_time.length()==0|| DateTimeUtils.isLaterThan(detailInfo.effective_time,null))
            {
                if(timer==null)
					timer=new AdTimer(handler, 1, 1000);
				timer.start();
        		payButton.setText(R.string.pay_btn);
                payButton.setVisibility(View.VISIBLE);
				if(detailInfo.effective_time.length()>0)
				{
					if(timer==null)
						timer=new AdTimer(handler, 1, 1000);
					timer.start();
					// Builds the state line with the remaining time, coloring from the end of
					// game_enter_state's prefix.
					String show_time= DateUtil.formatInterval(detailInfo.effective_time,false);
					String stateText=getString(R.string.game_enter_state_paytime,detailInfo.order_state_name,show_time);
					SpannableString ss = new SpannableString(stateText);
					ss.setSpan(orangeColorSpan, getString(R.string.game_enter_state,"").length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					eventStateView.setText(ss);
				}
            }
            else//已过期，但状态未更新需更新状态,只需在界面改一下状态即可
            {
                // The window has passed, so the timer stops and the flags are rewritten locally to
                // delete-only with a fixed order_state; nothing is sent to the server.
                if(timer!=null) timer.stop();
                serverStateBean.pay=0;
                serverStateBean.cancel=0;
                serverStateBean.del=1;
                detailInfo.order_state=1173;
                payButton.setVisibility(View.GONE);
                String stateText=getString(R.string.game_enter_state,detailInfo.order_state_name);
                SpannableString ss = new SpannableString(stateText);
                ss.setSpan(orangeColorSpan, 5, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                eventStateView.setText(ss);
            }
        }
    }
}
