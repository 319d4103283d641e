/*
 * Searches sale products by keyword and optional type and shows the results in a paged list.
 * onRetry bumps searchGeneration, shows a wait dialog and starts loadRunnable on a new thread.
 * That thread queries MallOrderRequests into the shared saleInfo and posts message 0 tagged with
 * the generation it began under. The handler ignores results from an older generation, replaces
 * the list for page 1 and appends otherwise. The scroll listener asks for further pages while
 * totalCount exceeds the items shown, and canLoad keeps it to one such request at a time.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallSaleInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.MallOrderRequests;

import app.ui2.ImageActionMenu;

import app.text.FormatUtils;

import mall.adapter.SaleListAdapter;

public class MallSaleSearchActivity extends NetworkTipsBaseActivity {

	private final String tag = MallSaleSearchActivity.class.getSimpleName();
	private ListView listView;
	private SaleListAdapter adapter;
	Thread loadThread;
	Dialog loadingDialog;
	boolean canLoad = true;
	int totalCount = 0;
	/**
	 * Forces the next load to page 1; onRetry sets it and message 0 clears it once page 1 is
	 * applied.
	 */
	volatile boolean firstLoad = true;
	/**
	 * Count of started searches; a load result is used only while it still matches, so a slower
	 * earlier search cannot overwrite a newer one.
	 */
	volatile int searchGeneration = 0;
	/**
	 * Set after a successful return from request 1017, so closing the screen reports RESULT_OK to
	 * its caller.
	 */
	boolean searchChanged = false;
	MallSaleInfo saleInfo = new MallSaleInfo();

	int projectId;
	String typeId;
	String keyword;
	EditText searchEdit;
	ImageButton clearButton;

	@Override
	protected boolean closeActivity(boolean hasAnim) {
		if (searchChanged) {
			setResult(RESULT_OK);
		}
		return super.closeActivity(hasAnim);
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.search_clear: //清除搜索
				searchEdit.setText("");
				break;
			case R.id.btn_seetype: //搜索
				// The search button uses the raw text, without the trimming or empty check of the
				// keyboard action.
				keyword = searchEdit.getText().toString();
				onRetry();
				break;
			case R.id.search_ewm: //二维码
				ImageActionMenu.openCaptureScanner(this, 0, 0);
				break;
		}
	}

	public Runnable loadRunnable = new Runnable() {
		// Synchronized on the Runnable, so overlapping loads run one after another rather than at
		// the same time.
		@Override
		public synchronized void run() {
			try {
				int generation = searchGeneration;
				// Rounds the item count up to whole pages: with a page size of 10 and 25 items,
				// (25 + 9) / 10 + 1 = 4; a new search uses page 1 instead.
				int nowPage = (adapter.items.size() + defaultSpacing - 1) / defaultSpacing + 1;
				if (firstLoad) {
					nowPage = 1;
				}
				// A type id that parses to 0 is sent as an empty string.
				String s_type_id = (FormatUtils.parseInt(typeId) == 0) ? "" : typeId;
				int type = 1;
				MallOrderRequests.getProductListOnReshelves(type, saleInfo, keyword, s_type_id, projectId, "", nowPage, defaultSpacing);
				// Total matches for the search, which the scroll listener compares with the items
				// shown to decide whether more pages exist.
				totalCount = saleInfo.getNum_array("");

				handler.sendMessage(handler.obtainMessage(0, nowPage, 1, generation));

				// canLoad is reset both on success and in the catch block, so an error does not
				// block later paging.
				canLoad = true;
				loadThread = null;
			} catch (Exception e) {
				e.printStackTrace();
				canLoad = true;
			}
		}
	};

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// Drops the result if another search started after this load began.
				if ((Integer) msg.obj != searchGeneration)
					break;
				if (loadingDialog != null)
					loadingDialog.dismiss();
				// Page 1 replaces the items and ends the first-load state; later pages are
				// appended.
				if (msg.arg1 == 1 && msg.arg2 == 1) {
					adapter.setData(saleInfo.getArray(""));
					firstLoad = false;
				} else {
					adapter.addData(saleInfo.getArray(""));
				}
				if (adapter.items.size() > 0) {
					showState(0);
				} else {
					showStateWithMessage(2, getString(R.string.search_no_datas));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRetry() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
		firstLoad = true;
		// Incrementing before the thread starts marks any load still in flight as stale.
		searchGeneration++;
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 1017:
				searchChanged = true;
				onRetry();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_search);
		findViewById(R.id.search_ewm).setVisibility(View.VISIBLE);
		setContentLayout(R.layout.normal_listview_none_divider);
		projectId = getIntent().getIntExtra("project_id", 0);
		typeId = FormatUtils.nullToEmpty(getIntent().getStringExtra("type_id"));
		keyword = FormatUtils.nullToEmpty(getIntent().getStringExtra("search_str")); //搜索值
		AppState.currentPageTag = tag;
		AppState.activityStack.add(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (adapter != null) {
			adapter.clearCache();
		}
		AppState.activityStack.remove(this);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = tag;
	}

	boolean scrolling = true;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// scrolling ends up true only in the idle state, which is also when list images are
			// refreshed.
			scrolling = false;
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrolling = true;
					adapter.refreshImages();
					break;
			}
			// Starts the next page when more results exist, no page load is pending, and the last
			// row is visible.
			if (canLoad && totalCount > adapter.items.size()) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					canLoad = false;
					loadThread = new Thread(loadRunnable);
					loadThread.start();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	public void initViews() {
		Button seeType = (Button) findViewById(R.id.btn_seetype);
		seeType.setVisibility(View.VISIBLE);
		seeType.setText(R.string.search);
		searchEdit = (EditText) findViewById(R.id.search_edit);//搜索编辑框
		searchEdit.setHint(R.string.gfmall_sale_type_search_notify); //设置
		clearButton = (ImageButton) findViewById(R.id.search_clear); //清除搜索值
		clearButton.setVisibility(View.GONE);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Keyboard send, search or Enter searches with the trimmed text; an empty keyword
				// returns false, leaving the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					keyword = searchEdit.getText().toString().trim();
					if (!keyword.equals("")) {
						onRetry();
						return true;
					}
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			// The clear button is shown only while the field holds non-blank text.
			@Override
			public void afterTextChanged(Editable editable) {
				String search = editable.toString().trim();
				if (search.equals("")) {
					searchEdit.setHint(R.string.gfmall_sale_type_search_notify);
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// Putting the intent's keyword in the field runs the watcher above, so the clear button
		// shows for a prefilled search.
		searchEdit.setText(keyword);
		listView = (ListView) findViewById(R.id.normal_listview);
		listView.setDividerHeight((int) (1 * 2 * AppState.screenScale)); //分割线高度
		int padding = (int) (1 * 5 * AppState.screenScale);
		listView.setPadding(padding, 0, padding, 0); //设置左右内边距
		adapter = new SaleListAdapter(this, tag); //商品列表适配器
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		// The first search runs with the keyword and type taken from the intent.
		onRetry();
	}
}
