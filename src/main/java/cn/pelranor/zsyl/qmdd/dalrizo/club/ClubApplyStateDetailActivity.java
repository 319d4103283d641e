/*
 * Shows one club alliance application and its action buttons. onCreate reads apply_id from the
 * intent, and onRetry runs ApplyDetailTask into clubDetail; handleCustomMessage then renders the
 * rows and buttons through showControlButtons. A button tap passes its tag to requestOperation,
 * which either opens the edit page or runs ApplyControlTask. requestThread acts as a single busy
 * flag: it is set when a task starts and cleared only by the task's reply, so any other request is
 * dropped in the meantime. The static activeInstance lets freshView trigger a reload from
 * elsewhere.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineClubDetailInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.base.StreamCallback;
import app.adapter2.BandFormLayout;
import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.download.PageNavigator;
import app.dalrizo.network.ApplyControlTask;
import app.dalrizo.network.ApplyDetailTask;
import app.text.FormatUtils;
import app.ui2.ChatShare;

/**
 * 企业联盟申请状态详情
 */
public class ClubApplyStateDetailActivity extends NetworkTipsBaseActivity {

	public String logTag=ClubApplyStateDetailActivity.class.getSimpleName();
	MineClubDetailInfo clubDetail=new MineClubDetailInfo();
	LinearLayout editListView;
	BandFormLayout listAdapter;
	Thread requestThread;
	View controlBottomView;
	public Button controlButton1;
	public Button controlButton2;
	public Button controlButton3;
	/**
	 * Holds the most recently created instance; onDestroy clears it only if it still points to
	 * this one, so an older instance closing late does not wipe a newer one.
	 */
	public static StreamCallback activeInstance;//当前实例，用于 freshView 刷新
	/**
	 * Does nothing for a null id or when no instance is live; otherwise onText checks whether the
	 * id matches.
	 */
	public static void freshView(String apply_id){
		if(apply_id!=null&&activeInstance!=null){
			activeInstance.onText(apply_id);
		}
	}

	@Override
	public void LoginClick(View view) {
		switch(view.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.service_client_view:
				ChatShare.startChat(this,0,FormatUtils.parseInt(clubDetail.club_id),clubDetail.club_name,0,"",null);
				break;
			case R.id.control1:
			case R.id.control2:
			case R.id.control3:
				// The tag is the control key string set in showControlButtons, e.g. "4".
				int op=FormatUtils.parseInt(view.getTag().toString());
				requestOperation(op);
				break;
		}
	}

	@Override
	public void onText(String msgText) {
		Log.e(logTag,"RefreshView");
		// Reloads only when the id matches the application on screen, and does it through handler
		// message 4 rather than by calling onRetry here.
		if(clubDetail!=null&&clubDetail.apply_id!=null&&msgText.equals(clubDetail.apply_id)){
			if(handler!=null){
				handler.sendEmptyMessage(4);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=RESULT_OK){
			return;
		}
		switch(requestCode){
			// Request 1018 passes RESULT_OK up and closes the screen; 1021 sets returnResult and
			// reloads the detail.
			case 1018:
				setResult(RESULT_OK);
				finish();
				break;
			case 1021:
				returnResult=true;
				onRetry();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.edit_list_scrollview);
		addBottomView(R.layout.dalrizo_apply_control_bottom_view);
		activeInstance=this;
		controlBottomView=findViewById(R.id.server_apply_control_bottom_view);
		// The bar stays hidden until a loaded control map has entries.
		controlBottomView.setVisibility(View.GONE);
		TextView textTitle=findViewById(androidx.media.R.id.title);
		textTitle.setText(R.string.settled_in_club_detail);
		Intent intent=getIntent();
		clubDetail.apply_id=intent.getStringExtra("apply_id");
		editListView=(LinearLayout) findViewById(R.id.edit_list_view);
		listAdapter=new BandFormLayout(editListView,this);
		controlButton1=findViewById(R.id.control1);
		controlButton2=findViewById(R.id.control2);
		controlButton3=findViewById(R.id.control3);
		showState(3);
		onRetry();
	}

	@Override
	protected void onDestroy() {
		if(listAdapter!=null){
			listAdapter.clear();
		}
		if(activeInstance==this){
			activeInstance=null;
		}
		super.onDestroy();
	}

	@Override
	public void onRetry() {
		if(requestThread!=null){
			return;
		}
		if(dialog!=null) {
			dialog.dismiss();;
		}
		dialog=DialogUtil.showWaitDialogWithMessage(this,"");
		// The task fills clubDetail, and its reply is handled by case 0 of handleCustomMessage.
		requestThread=new ApplyDetailTask(clubDetail,handler,0);
		requestThread.start();
	}

	public void showControlButtons(){
		listAdapter.setFieldWidth(clubDetail.item_title_width);
		listAdapter.replaceItems(clubDetail.apply_detail, false);
		// Hidden again on every refresh, so a null or empty control map leaves no stale bar.
		controlBottomView.setVisibility(View.GONE);
		// Each button is hidden first and then shown by key: "3" on button1, "4" and then "1" on
		// button2, "2" on button3. If both "4" and "1" exist, button2 ends up with "1". E.g.
		// {"1":"Cancel","2":"Withdraw"} shows button2 tagged "1" and button3 tagged "2".
		if(clubDetail.control!=null&&clubDetail.control.size()>0){
			controlBottomView.setVisibility(View.VISIBLE);
			controlButton1.setVisibility(View.GONE);
			controlButton2.setVisibility(View.GONE);
			controlButton3.setVisibility(View.GONE);
			if(clubDetail.control.containsKey("3")){
				controlButton1.setText(clubDetail.control.get("3"));
				controlButton1.setVisibility(View.VISIBLE);
				controlButton1.setTag("3");
			}
			if(clubDetail.control.containsKey("4")){
				controlButton2.setText(clubDetail.control.get("4"));
				controlButton2.setVisibility(View.VISIBLE);
				controlButton2.setTag("4");
			}
			if(clubDetail.control.containsKey("1")){
				controlButton2.setText(clubDetail.control.get("1"));
				controlButton2.setVisibility(View.VISIBLE);
				controlButton2.setTag("1");
			}
			if(clubDetail.control.containsKey("2")){
				controlButton3.setText(clubDetail.control.get("2"));
				controlButton3.setVisibility(View.VISIBLE);
				controlButton3.setTag("2");
			}

		}
	}
	/**
	 * 按控制编号执行操作：3 打开修改页面，1、2、4 提交给服务器
	 */
	private void requestOperation(int action_id){
		// Action 3 sends no request; ids outside 1 to 4 do nothing.
		switch (action_id){
			case 3:
				PageNavigator.openClubSettleApply(this,clubDetail.apply_id);
				break;
			case 1:
			case 4:
				// Taps made while a task runs are ignored.
				if(requestThread!=null){
					return;
				}
				if(dialog!=null)
					dialog.dismiss();;
				dialog=DialogUtil.showWaitDialogWithMessage(this,"");
				requestThread=new ApplyControlTask(clubDetail.apply_id,action_id,handler,1);
				requestThread.start();
				break;
			case 2:
				if(requestThread!=null){
					return;
				}
				if(dialog!=null)
					dialog.dismiss();;
				dialog=DialogUtil.showWaitDialogWithMessage(this,"");
				requestThread=new ApplyControlTask(clubDetail.apply_id,action_id,handler,1);
				requestThread.start();
				break;
		}
	}
	@Override
	public void handleCustomMessage(Message msg) {

		switch(msg.what){
			case 0://申请详情
				if(dialog!=null)
					dialog.dismiss();
				// Clearing requestThread here allows onRetry and requestOperation to start a task
				// again.
				requestThread=null;
				// Content and buttons appear only when arg1 is 0 and arg2 is 1; any other reply
				// just closes the wait dialog.
				if(msg.arg1==0&&msg.arg2==1) {
					showState(0);
					showControlButtons();
				}
				break;
			case 1: //控制操作
				if(dialog!=null)
					dialog.dismiss();
				requestThread=null;
				if(msg.arg1==0) {
					returnResult=true;
					// The arg2 cases mirror the action ids sent: 1 and 4 show a toast and reload,
					// while 2 shows a toast whose confirm returns RESULT_OK and finishes.
					switch (msg.arg2){
						case 1:
						case 4:
							DateTimeUtils.showToastText(this,(String)msg.obj);
							onRetry();//刷新数据
							break;
						case 2:
							DateTimeUtils.showToastWithCallback(this,(String)msg.obj,new DialogCallback(){
								@Override
								public void onConfirm(ConfirmDialog confirmDialog){
									ClubApplyStateDetailActivity.this.setResult(RESULT_OK);
									ClubApplyStateDetailActivity.this.finish();
								}

								@Override
								public void onCancel(ConfirmDialog confirmDialog){
								}
							});
							break;
					}

				}else if (msg.arg1==2){
					// An arg1 of 2 also sets returnResult, shows a toast and reloads.
					returnResult=true;
					DateTimeUtils.showToastText(this,(String)msg.obj);
					onRetry();//刷新数据
				}else if(msg.obj!=null) {
					// A failure shows the reply text when there is one, or a fixed resource string
					// otherwise.
					DateTimeUtils.showToastText(this,(String)msg.obj);
				}else{
					DateTimeUtils.showToastResourceShort(this,R.string.link_outtime3);
				}
				break;
			case 4://刷新数据
				// Message 4 comes from onText and sets returnResult before reloading.
				returnResult=true;
				onRetry();
				break;
		}
	}
}
