/*
 * Shows brands in a pull-to-refresh list with a letter side bar that jumps to a letter's section.
 * MallBrandLoader fills the shared brandInfo on a background thread and reports with code 0.
 * handleCustomMessage then hands brandInfo.datas to the adapter. loadThread stays set during a
 * load, so refreshes and retries do not overlap.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.adapter.MallBrandAdapter;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBrandInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.mall.loader.MallBrandLoader;

/**
 *品牌列表
 */
public class MallBrandActivity extends NetworkTipsBaseActivity {

	/**
	 * Tag written into each handler log event.
	 */
	private final String TAG = MallBrandActivity.class.getSimpleName();

	MsgListView listView;
	MallBrandAdapter adapter;
	
	SideBar sideBar;
	
	/**
	 * Filled by the loader; its datas list is read only after the code-0 message arrives.
	 */
	MallBrandInfo brandInfo = new MallBrandInfo();
	
	/**
	 * Non-null while a load runs; cleared in handleCustomMessage.
	 */
	Thread loadThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.list_sidebar_view);
        
        listView = (MsgListView) findViewById(R.id.listview);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Pull-to-refresh reuses onRetry, so it is ignored while a load is in progress.
				onRetry();
			}
			@Override
			public void onTouch(MotionEvent ev) {
				TouchUtils.handleTouch(this, ev);
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
        adapter = new MallBrandAdapter(this);
        listView.setAdapter(adapter);
        
        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.mall_brand_list);
        View head_view = findViewById(R.id.head_view);
        head_view.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        
        TextView sel_text = (TextView) findViewById(io.dcloud.base.R.id.select_text);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(sel_text);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Uses the first character of the touched letter; -1 means no brand under that
				// letter, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
        
        onRetry();
	}
	
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		
	}
	
    @Override
    public void onRetry() {
    	
    	// Refuses a new load until the current one has reported back.
    	if (loadThread != null) return;
    	
    	if (dialog != null) {
    		dialog.dismiss();
    		dialog = null;
    	}
    	
    	dialog = DialogUtil.showWaitDialog(this);
    	loadThread = new MallBrandLoader(brandInfo, handler, 0);
    	loadThread.start();
    }
    

	@Override
	public void handleCustomMessage(Message msg) {
		
		AppState.logEvent(TAG, msg.what + " info  page=" + TAG);
		
		switch (msg.what){
			case 0:
				if (dialog != null) {
    				dialog.dismiss();
    				dialog = null;
    			}
				loadThread = null;
				// A failed load keeps whatever rows were already shown; it only ends the refresh
				// animation as failed.
				if(msg.arg1 == 0){
					adapter.setData(brandInfo.datas);
				}
				listView.completeRefresh(msg.arg1 == 0);
				// The error state shows only when the list is empty, so a failed refresh over
				// existing data keeps the list visible.
				if (adapter.items.size() == 0) {
					showStateWithMessage(2, msg.obj.toString());
				} else {
					showState(0);
				}
				break;
    		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's cache when the screen is destroyed.
		adapter.clearCache();
	}

}
