/*
 * Shows the order menu with badge counts of pending orders. onRetry starts MenuLoader, answered as
 * message 0 with the menu entries, and PersonHomeLoader, which fills personHome and is answered as
 * message 1. Both messages call updateMenuBadges, so whichever reply arrives last applies the
 * counts. A result with request code 1017 reloads only the counts.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.home.menu.HomeMenuAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.PersonHomeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.task.MenuLoader;
import app.task.PersonHomeLoader;
import app.text.FormatUtils;

import java.util.ArrayList;

/**
 * 用户订单
 */
public class OrderMenuActivity extends NetworkTipsBaseActivity{
  	private final String TAG=OrderMenuActivity.class.getSimpleName();   //当前的Activity
    HomeMenuAdapter adapter;
	private ListView listView;       //清单空间
	PersonHomeBean personHome=new PersonHomeBean();   //个人账户信息信息

	@Override
	public void LoginClick(View v) {
		switch (v.getId()){
			case R.id.back:
				closeActivity(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what){
			case 0:  //菜单恢复
				if(dialog!=null)dialog.dismiss();
				if(msg.obj!=null){
					adapter.setItems((ArrayList)msg.obj);
				}
				// A non-empty menu shows state 0 and gets its badges; an empty one shows state 1.
				if(adapter.items.size()>0){
					showState(0);
					updateMenuBadges();
				}
				else
					showState(1);
				break;
			case 1:  //个人账户资金信息
				if(msg.arg1==0){
					updateMenuBadges();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 更新菜单的角标信息
	 */
	private void updateMenuBadges(){
		if(personHome!=null && adapter.items.size()>0){
			int size=adapter.items.size();
			for (int i=0;i<size;i++){
				// Menu ids 80, 81 and 82 take the counts of orders waiting for payment, shipping
				// and comment; other ids keep their badge.
				switch (FormatUtils.parseInt(((HomeMenuBean)adapter.items.get(i)).id)){
					case 80:
						((HomeMenuBean)adapter.items.get(i)).msg_total=personHome.wait_pay_num;
						break;
					case 81:
						((HomeMenuBean)adapter.items.get(i)).msg_total=personHome.wait_send_num;
						break;
					case 82:
						((HomeMenuBean)adapter.items.get(i)).msg_total=personHome.wait_com_num;
						break;
					default:
						break;

				}
			}
		}
		// The list is redrawn even when nothing changed, e.g. when the counts arrive before the
		// menu.
		adapter.notifyDataSetChanged();  //标记需要刷新
	}

	@Override
	public void onRetry() {
		// The previous wait dialog is closed first so repeated retries do not stack dialogs.
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog= DialogUtil.showWaitDialog(this);
		//订单菜单内容请求
		new MenuLoader(handler,0,35).start();
		new PersonHomeLoader(personHome,handler,1).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=RESULT_OK) return;
		switch(requestCode){
			   case 1017:  //订单操作返回(刷新)
				   new PersonHomeLoader(personHome,handler,1).start();
			       break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);  //增加头部信息
		setContentLayout(R.layout.normal_listview_darkline_divider);
		AppState.currentPageTag=TAG;//当前的Activity
		AppState.activityStack.add(this);//加入Activity栈中
        initViews();
	}

	protected void onDestroy() {
		super.onDestroy();
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		if(adapter!=null)adapter.clearCache();
		AppState.activityStack.remove(this);
		System.gc();
	}

	public  void initViews(){
		TextView title=(TextView)findViewById(androidx.media.R.id.title);
		Intent intent=getIntent();
		// A missing "title" extra shows an empty title.
		title.setText(FormatUtils.nullToEmpty(intent.getStringExtra("title")));

		listView=(ListView)findViewById(R.id.normal_listview);
		adapter=new HomeMenuAdapter(this,null,3);
		listView.setAdapter(adapter);
		onRetry();
	}
}
