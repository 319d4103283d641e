/*
 * Searches games by keyword and shows the results in a paged list. A keyword from the search
 * button or the keyboard action is stored in pendingKeyword, and onRetry moves it into searchInfo,
 * resets to page 1 and starts a GameListLoader. Message 0 then replaces or appends list items by
 * page, picks the empty or content state and releases the thread. If a keyword arrived while a
 * search was running, another search starts at that point. Scrolling to the last row requests the
 * next page while more results remain.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.game3.GameListLoader;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.adapter.GameAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

public class GameListSearchActivity extends NetworkTipsBaseActivity{
	GameInfo searchInfo = new GameInfo();
	private GameAdapter adapter;
	private MsgListView listView;
	public EditText searchEdit;
	View clearButton;
	Thread searchThread;
	/**
	 * Holds a requested keyword until onRetry can start it; it survives a busy onRetry and is
	 * picked up when the running search ends.
	 */
	String pendingKeyword;
	
	@Override
	public void LoginClick(View v) {
		switch(v.getId()){
			case R.id.back:
				closeActivity(false);
				break;
	        case R.id.btn_seetype://搜索
	        	String txt = searchEdit.getText().toString().trim();
				if(txt.equals(""))
					return;
				pendingKeyword = txt;
				onRetry();
	        	break;
	        case R.id.search_clear://清空编辑框
	        	clearButton.setVisibility(View.GONE);
	        	searchEdit.setText("");
	        	break;
		}
	}
	@Override
	public void handleCustomMessage(Message myMessage) {
		switch(myMessage.what){
		case 0:
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			// The else belongs to the inner if: on success page 1 replaces the items and later
			// pages append, while on failure the list is left as it was.
			if(myMessage.arg1 == 0)
				if(searchInfo.page==1)
					adapter.setItems(searchInfo.datas);
				else
					adapter.addItems(searchInfo.datas);
			listView.completeRefresh( true );
			// With an empty list, a null obj shows state 1 and otherwise obj's text is shown with
			// state 2.
			if( adapter.items.size() == 0 ){
				if(myMessage.obj==null)
					showState(1);
				else
					showStateWithMessage(2,myMessage.obj.toString());
			}
			else
				showState(0);
			searchThread = null;
			if(pendingKeyword != null)
				onRetry();
			break;
		}
	}
	@Override
	public void onRetry() {
		// While a search is running, this only stops the pull-refresh spinner; any pendingKeyword
		// waits for message 0.
		if(searchThread!=null){
			listView.completeRefresh( false );
			return;
		}
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		if(pendingKeyword != null){
			searchInfo.keyword = pendingKeyword;
			pendingKeyword = null;
		}
		// Pull-to-refresh also lands here and reloads page 1 with the current keyword.
		searchInfo.page = 1;
		searchThread = new GameListLoader(searchInfo,handler, 0);
        searchThread.start();	
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_search);
        setContentLayoutWithMargins(R.layout.refresh_listview_gray_f7f7f9_1dp, 0, (int)(3*AppState.screenScale), 0, 0);
        setBaseBackground(R.color.gray_f0f0f0);
		listView = (MsgListView) findViewById(R.id.refresh_listview);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

			public void onRefresh(){
				onRetry();
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount()-1) {
					// Paging runs only when results exceed one page, fewer are shown than the
					// total, and no search is running.
					if(searchInfo.total_count>searchInfo.per_page && searchInfo.total_count>adapter.items.size() && searchThread==null){
						// Next page from the items held, e.g. per_page 20 and 40 items: (40 + 19)
						// / 20 + 1 = 3.
						searchInfo.page = (adapter.items.size()+searchInfo.per_page-1)/searchInfo.per_page +1;
						searchThread = new GameListLoader(searchInfo,handler, 0);
						searchThread.start();	
					}
					//加载更多
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {}
  
        });
		adapter = new GameAdapter(this);
		listView.setAdapter(adapter);

        ((Button)findViewById(R.id.btn_seetype)).setText(R.string.search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_clear);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Send, search or Enter all start a search; empty text returns false, leaving the
				// event unconsumed.
				if(actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH  || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String txt = searchEdit.getText().toString().trim();
					if(txt.equals(""))
						return false;
					pendingKeyword = txt;
					onRetry();
					return true;
				}
				return false;
			}
		});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
	protected void onDestroy(){
    	super.onDestroy();
    	if(searchThread!=null && !searchThread.isInterrupted()){
    		searchThread.interrupt();
    		searchThread = null;
    	}
		listView.removeAllViewsInLayout();
		if(adapter!=null)
			adapter.clearCache();
    }
	public class SearchTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String txt = s.toString().trim();
			// The clear button shows only while the trimmed text is not empty.
			clearButton.setVisibility(txt.equals("")?View.GONE:View.VISIBLE);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
		@Override
		public void afterTextChanged(Editable txt) {
			
		}
	
	}
}
