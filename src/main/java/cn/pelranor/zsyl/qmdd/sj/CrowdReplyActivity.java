/*
 * Shows one crowd notification, either a join application or an invitation, and lets the user
 * agree or refuse it. readIntentExtras parses apply_json into applyData, marks an unread
 * notification as read (state 3) in ChatDao, and shows either the agree and refuse buttons or the
 * stored result. Each button starts a CrowdAuditThread with 1 for agree or 2 for refuse. A reply
 * with arg1 0 stores arg2 as applyState, shows the result, refreshes GFNotifyMsg and sets
 * returnResult, so closeActivity then hands pos, apply_id and state back to the caller.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.api.JsonBeanUtil;
import app.crowd.sync.CrowdAuditThread;
import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

import java.util.HashMap;

/**
 * 对入群申请进行同意或者拒绝处理
 */
public class CrowdReplyActivity extends NetworkTipsBaseActivity {
	private MyImageView userIcon;
	private TextView userNameView;
	private TextView askTimeView;
	private TextView askMessageView;
	TextView replyResultView;
	LinearLayout replyLayout;
	int crowdType; //消息类型
	String applyId;
	HashMap applyData;
	int position;
	/**
	 * 0 unread, 3 read, 1 agreed, 2 refused; showReplyResult shows any other value as invalid.
	 */
	public int applyState=0;
	String messageId;

	@Override
	public void LoginClick(View v) {
		switch (v.getId()){
			case R.id.back: //返回
				closeActivity(false);
				break;
			case R.id.refuse_btn:
				if (dialog != null) {
					dialog.dismiss();
					dialog=null;
				}
				dialog=DialogUtil.showWaitDialogWithMessage(this,"");
				// Decision 2 refuses; applyData carries Message_idrow to the thread.
				CrowdAuditThread cat=new CrowdAuditThread(crowdType,applyId,2,applyData,handler,0);
				cat.start();
				break;
			case R.id.agree_btn:
				if (dialog != null) {
					dialog.dismiss();
					dialog=null;
				}
				dialog=DialogUtil.showWaitDialogWithMessage(this,"");
				// Decision 1 agrees.
				CrowdAuditThread auditThread=new CrowdAuditThread(crowdType,applyId,1,applyData,handler,0);
				auditThread.start();
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		if(msg.what==0){
			if (dialog != null) {
				dialog.dismiss();
				dialog=null;
			}
			// Only a reply with arg1 0 changes state; the toast below appears for every reply.
			if(msg.arg1==0) {
				applyState=msg.arg2;
				showReplyResult();
				GFNotifyMsg.refreshView(4,0,0,null);
				returnResult=true;
			}
			DateTimeUtils.showErrorToast(this,msg.obj.toString());
		}
	}

	@Override
	public void onRetry() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		setContentLayout(R.layout.friends_reply);
		initViews();
		readIntentExtras();
	}
	
	@SuppressWarnings("deprecation")
	private void initViews(){
		// Returned to the caller as "pos" when the screen closes with a result.
		position=getIntent().getIntExtra("pos",0);
		String title= FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.title)).setText(title);
		userIcon = (MyImageView)findViewById(R.id.user_icon);
		int iconSize=(int)(66*AppState.screenScale);
		ImageRequest2 options=new ImageRequest2(AppState.icCachePath,"",iconSize,iconSize);
		userIcon.imageLoader=new ImageRequest(this,options).into(userIcon);;
		askMessageView=(TextView)findViewById(R.id.et_text);
		userNameView=(TextView)findViewById(R.id.uesr_name);
		askTimeView=(TextView)findViewById(R.id.ask_time);
		findViewById(R.id.uesr_account).setVisibility(View.GONE);
		replyResultView=(TextView)findViewById(R.id.reply_result);
		replyLayout=(LinearLayout)findViewById(R.id.reply_view);

		replyLayout.setVisibility(View.GONE);

		findViewById(R.id.refuse_btn).setOnClickListener(this::LoginClick);
		findViewById(R.id.agree_btn).setOnClickListener(this::LoginClick);
	}
	
	/**
	 * 填充详细信息
	 */
	@SuppressWarnings("unchecked")
	private void readIntentExtras(){
		crowdType=getIntent().getIntExtra("type",0);
		String crowdInfo= FormatUtils.nullToEmpty(getIntent().getStringExtra("apply_json"));
		messageId=getIntent().getStringExtra("Message_idrow");
		String time=getIntent().getStringExtra("apply_date");
		// The state is read before the update below, so an unread notice keeps the local value 0,
		// which shows the buttons just as 3 does.
		applyState= ChatDao.getNotifyReadState(messageId); //获取当前申请的状态
		if(applyState==0){ //未读信息
			ChatDao.updateInviteNotify(messageId, 3);//更新成已读
		}
		applyData= JsonBeanUtil.parseStringToMap(crowdInfo);
		// Added so the audit thread gets the notification id with the parsed fields.
		applyData.put("Message_idrow",messageId);
		applyId=(String)applyData.get("id");
		// finish does not return from this method, so the fields below are still filled.
		if(crowdType==0||applyId==null)
			this.finish();
		userNameView.setText((String)applyData.get("crowd_name"));
		userIcon.imageLoader.resource((String)applyData.get("crowd_name")).url((String)applyData.get("crowd_icon")).build();
		askTimeView.setText(DateUtil.formatSmartTimeString(this,time));
		askMessageView.setText((String) applyData.get("ask_msg"));
		// Buttons appear only while no decision is stored; any other state shows the result text.
		if(applyState==0||applyState==3){ //初始状态或已读状态
			replyLayout.setVisibility(View.VISIBLE);
			replyResultView.setVisibility(View.GONE);
		}else
			showReplyResult();
	}

	/**
	 * 设置邀请通知的结果
	 */
	private void showReplyResult(){
		replyLayout.setVisibility(View.GONE);
		replyResultView.setVisibility(View.VISIBLE);
		// Type 337 uses the application wording, other types the invitation wording; e.g. type 337
		// with state 2 shows refused_apply_btn.
		if(crowdType==337){ //审核通知
			replyResultView.setText(applyState==1?R.string.agreed_apply_btn:(applyState==2?R.string.refused_apply_btn:R.string.invalid));
		}else{ //入群邀请
			replyResultView.setText(applyState==1?R.string.group_agreed_invit_btn:(applyState==2?R.string.group_refused_invite_btn:R.string.invalid));
		}
	}

	@Override
	protected boolean closeActivity(boolean force) {
		// The result is set only after a successful reply; force true skips finish but still sets
		// it, and the method returns true in every case.
		if(returnResult) {
			Intent it = new Intent();
			it.putExtra("pos", position);
			it.putExtra("apply_id", applyId);
			it.putExtra("state", applyState);
			setResult(RESULT_OK,it);
		}
		if(!force)
			finish();
		return true;
	}
}
