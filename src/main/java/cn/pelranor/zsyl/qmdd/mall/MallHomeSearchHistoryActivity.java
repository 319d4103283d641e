/*
 * Shows the search history and lets the user clear it. onCreate fills a MallSearchHistoryInfo from
 * the club, type and brand extras (club falls back to "0"). It binds a SearchHistoryAdapter to a
 * line-wrapping layout and loads the list with SearchHistoryLoader. Loader reply 0 fills the
 * adapter, and typed searches go to the adapter's startSearch. The list reloads on resume after
 * the adapter's clicked flag is set and on a 1021 result. The delete button starts
 * ClearSearchHistoryTask.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import mall.adapter.SearchHistoryAdapter;
import app.mall.loader.ClearSearchHistoryTask;
import app.mall.loader.SearchHistoryLoader;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSearchHistoryInfo;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

/**
 * 热搜记录
 * 
 */
public class MallHomeSearchHistoryActivity extends BaseSearchActivity {

	Thread loadThread;
	LineWrapLayout historyLayout;
	SearchHistoryAdapter historyAdapter;
	MallSearchHistoryInfo historyInfo = new MallSearchHistoryInfo();
	@Override
	public void setupSearchViews() {
			searchEdit.setHint(R.string.search_hint);

	}

	@Override
	public void onSearchTextChanged(String text) {
		
	}

	@Override
	public void onSearchAction() {
		String name = searchEdit.getText().toString().trim();
		// Empty or whitespace-only input is ignored.
		if (name.length() == 0)
			return;
		historyAdapter.startSearch(name);
	}

	@Override
	public void onRetry() {
		// Only one history load runs at a time. A repeated call while busy is dropped.
		if (loadThread != null)
			return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);

		loadThread = new SearchHistoryLoader(historyInfo, handler, 0);
		loadThread.start();
	}

	@Override
	public void handleCustomMessage(Message msg) {
		Log.e("mall_search", "msg.what=" + msg.what + " ss="+ historyInfo.datas.size());
		switch (msg.what) {
		case 0:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			// Cleared whatever the outcome, so a failed load can be retried. Items are replaced
			// only when arg1 is 0.
			loadThread = null;
			if (msg.arg1 == 0) {
				historyAdapter.setItems(historyInfo.datas);
			}
			showState(0);
			break;
		case 1:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Reply code 1 comes from ClearSearchHistoryTask, started in sLoginClick, and empties
			// the shown history only when arg1 is 0.
			if (msg.arg1 == 0) {
				historyAdapter.clear();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from request 1021 reloads the history, whatever the result code.
		if (requestCode == 1021) {
			onRetry();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		searchLayoutRes = R.layout.header_search_bg_white;
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.mall_home_search_history);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

		Intent intent = getIntent();
		historyInfo.club_id = FormatUtils.nullToEmpty(intent.getStringExtra("club_id"));
		historyInfo.type_code = FormatUtils.nullToEmpty(intent.getStringExtra("type_code"));
		historyInfo.brand_id = FormatUtils.nullToEmpty(intent.getStringExtra("brand_id"));
		String search = FormatUtils.nullToEmpty(intent.getStringExtra("search"));
		// An empty club id is sent as "0".
		historyInfo.club_id = historyInfo.club_id.length() == 0 ? "0" : historyInfo.club_id;

		historyLayout = (LineWrapLayout) findViewById(R.id.history_view);
		searchEdit.setHint("");
		searchEdit.setText(search);
		
		historyAdapter = new SearchHistoryAdapter(historyLayout, this, historyInfo);

		onRetry();
	}

	
    @Override
    protected void onDestroy() {
    	if (historyAdapter != null) {
    		historyAdapter.clear();
    		historyAdapter = null;
    	}
    	
    	super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    	// Reloads once after a history entry was clicked, then resets the flag so later resumes do
    	// not reload.
    	if(historyAdapter.clicked) {
    		historyAdapter.clicked = false;
    		onRetry();
    	}
    }

	@Override
	public void sLoginClick(View view) {
		if (view.getId() == R.id.history_delete) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// A timed wait dialog covers the clear request; reply code 1 dismisses it.
			dialog = DialogUtil.showTimedWaitDialog(this, "", false);
			new ClearSearchHistoryTask(historyInfo, handler, 1).start();
		}
	}
}
