/*
 * Shows a healthy-diet list bound to the items list. onCreate sets the title and posts message 0,
 * which creates the adapter and attaches it to the list view; message 1 redraws the list and
 * message 2 shows its string as a toast. Every message first dismisses progressDialog, and
 * onDestroy dismisses it, clears the items and removes the activity from the shared activity
 * stack.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.home.menu.HealthListAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * 健康饮食清单
 */
public class HealthListActivity extends MyBaseActivity{
	private final String TAG="HealthListActivity";
	private ListView healthListView;
    HealthListAdapter adapter;
	ArrayList items=new ArrayList();
	Dialog progressDialog;  //自定义 的进度显示框体
	private Thread loadThread;

	@Override
	public void LoginClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_health);
		AppState.activityStack.add(this);//加入Activity栈中
		AppState.currentPageTag=TAG;//当前的Activity
		//加载健康饮食的数据
		healthListView=(ListView) findViewById(R.id.health_list);
		TextView title=(TextView)findViewById(androidx.media.R.id.title);
		title.setText(R.string.center_health_title);
		// The adapter is built when this message is handled, after onCreate returns; message 1
		// needs it to exist.
		handler.sendEmptyMessage(0); //清单开始处理
	}

	/**
	 * 清除线程资源
	 */
	private Runnable clearThreadRunnable=new Runnable(){
		@Override
		public void run() {
			loadThread=null;
		}
	};

	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any exception inside a message is caught and printed, so one bad message does not
			// stop the handler.
			try {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				switch(msg.what){
					case 0:
	                    adapter=new HealthListAdapter(HealthListActivity.this,items);
                        healthListView.setAdapter(adapter);
	                    break;
	                case 1:  //清单数据恢复
		                 adapter.notifyDataSetChanged();
						break;
					case 2:  //显示错误提示
						DateTimeUtils.showToastText(HealthListActivity.this,(String)msg.obj);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		if(items!=null){
			items.clear();
		}
	    AppState.activityStack.remove(this);
	    System.gc(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
