/*
 * Searches after-sale orders by keyword and pages through the matches the same way the order list
 * does. A search starts from the keyboard's send, search or Enter action, or from the search
 * button. onRetry shows a wait dialog and runs loadTask on a new thread, which posts results for
 * handleCustomMessage to replace or append rows. Message 16 applies a downloaded image only while
 * the list is idle. An OK result with request 1017 sets hasResult, so closing returns RESULT_OK,
 * which makes the order list screen reload.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.MallOrderRequests;
import app.image.ImageCache;
import app.order.MallOrderAfterSaleAdapter;
import app.ui2.ImageActionMenu;

import java.util.ArrayList;

public class AfterSaleOrderSearchActivity extends NetworkTipsBaseActivity {
	private final String TAG = AfterSaleOrderSearchActivity.class.getSimpleName();

	private ListView listView;
	private MallOrderAfterSaleAdapter adapter;
	Dialog loadingDialog;
	Thread loadThread;
	boolean isLoading = true;
	int totalCount = 0;
	boolean isFirstPage = true;
	boolean hasResult = false;

	EditText searchEdit;
	ImageButton clearButton;
	String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_search);
		// Shows the header's scan button, which LoginClick handles by opening the capture scanner.
		findViewById(R.id.search_ewm).setVisibility(View.VISIBLE);
		setContentLayout(R.layout.normal_listview_none_divider);
		AppState.currentPageTag = TAG;

		AppState.activityStack.add(this);

		initViews();
	}

	@Override
	protected boolean closeActivity(boolean animate) {
		// Reports OK to the caller only after a 1017 result has arrived here.
		if (hasResult)
			setResult(RESULT_OK);

		return super.closeActivity(animate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// adapter is assigned only in initViews, so it is null if initViews never ran.
		if (adapter != null)
			adapter.clearCache();

		AppState.activityStack.remove(this);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = TAG;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 1017) {
				hasResult = true;
				onRetry();
			}
		} else {
			return;
		}
	}

	public void initViews() {
		Button button = (Button) findViewById(R.id.btn_seetype);
		button.setVisibility(View.VISIBLE);
		button.setText(R.string.search);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setHint(R.string.order_search_notify);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
		clearButton.setVisibility(View.GONE);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Send or search IME actions, or an Enter key event, start a search with the
				// trimmed text. Blank input returns false, so the event is not consumed.
				if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					keyword = searchEdit.getText().toString().trim();
					if (keyword.equals(""))
						return false;
					onRetry();
					return true;
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the text is non-blank.
				if (s.toString().trim().equals("")) {
					searchEdit.setHint(R.string.order_search_notify);
					clearButton.setVisibility(View.GONE);
				} else
					clearButton.setVisibility(View.VISIBLE);
			}
		});

		listView = (ListView) findViewById(R.id.normal_listview);
		listView.setDividerHeight((int) (2 * AppState.screenScale));
		int margin = (int) (5 * AppState.screenScale);
		listView.setPadding(margin, 0, margin, 0);

		adapter = new MallOrderAfterSaleAdapter(this, TAG);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
	}

	@Override
	public void onRetry() {
		// No request is made for an empty keyword; keyword stays unset until a search action
		// assigns it.
		if (keyword.length() == 0) return;

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
		// Forces loadTask to fetch page 1, so the new search replaces the old rows.
		isFirstPage = true;

		loadThread = new Thread(loadTask);
		loadThread.start();
	}

	public Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			try {
				// The page after the loaded rows, rounded up: if defaultSpacing is 20, 25 rows
				// give (25 + 19) / 20 + 1 = 3.
				int page = (adapter.items.size() + defaultSpacing - 1) / defaultSpacing + 1;
				if (isFirstPage) {
					isFirstPage = false;
					page = 1;
				}

				ArrayList list = MallOrderRequests.getReturnList(
						keyword, page, defaultSpacing, handler, 3
				);
				// Success posts message 0 with arg2 as the page number. A null result is reported
				// as message 2 only for page 1.
				if (list != null)
					handler.sendMessage(handler.obtainMessage(0, 1, page, list));
				else if (page == 1)
					handler.sendMessage(handler.obtainMessage(2, page, 1));

				isLoading = true;
				loadThread = null;
			} catch (Exception e) { // 所有未知异常
				e.printStackTrace();
			}
		}
	};

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (loadingDialog != null)
				loadingDialog.dismiss();

			if (msg.obj != null) {
				// Page 1 replaces the previous search's rows; later pages append.
				if (msg.arg1 == 1 && msg.arg2 == 1) {// 第一页
					adapter.setData((ArrayList) msg.obj);
				} else {
					adapter.addData((ArrayList) msg.obj);
				}
			}

			if (adapter.items.size() > 0)
				showState(0);
			else
				showStateWithMessage(2, getString(R.string.search_no_datas));
			break;
		case 2:
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (adapter.items.size() > 0)
				showState(0);
			else
				showState(1);
			break;
		case 3:
			// Total match count, which caps scroll paging.
			totalCount = msg.arg1;
			break;
		case 16:
			// While the list is moving the image is not set; needRefresh is flagged on the adapter
			// instead, and the scroll listener calls refreshImages once the list goes idle.
			if (!isScrolling) {
				adapter.needRefresh = true;
				break;
			}
			ImageView headIV = (ImageView) msg.obj;
			String url = msg.getData().getString("url");
			// Skips a view whose tag now holds a different url, and sets the bitmap only if the
			// cache has it.
			if (headIV != null && headIV.getTag().equals(url)) {
				if (ImageCache.bitmapCache.get(url) != null)
					headIV.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
			}
			break;
		}
	};

	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
		case R.id.btn_seetype:
			// The button takes the text untrimmed, unlike the keyboard action.
			keyword = searchEdit.getText().toString();
			onRetry();
			break;
		case R.id.search_clear:
			// Clearing the text fires afterTextChanged, which hides the clear button and restores
			// the hint.
			searchEdit.setText("");
			break;
		case R.id.search_ewm:
			ImageActionMenu.openCaptureScanner(this, 0, 0);
			break;
		case R.id.back:
			closeActivity(false);
			break;
		}
	}

	/**
	 * True means the list is idle. Each scroll state change sets it false, and only
	 * SCROLL_STATE_IDLE sets it back, followed by refreshImages.
	 */
	boolean isScrolling = true;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			isScrolling = false;
			if (scrollState == SCROLL_STATE_IDLE) {
				isScrolling = true;
				adapter.refreshImages();
			}

			// Same paging rule as the order list: fetch the next page when no load is running,
			// totalCount exceeds the rows, and the last row is visible. No wait dialog is shown on
			// this path.
			if (isLoading && totalCount > adapter.items.size() && view.getLastVisiblePosition() == view.getCount() - 1) {
				isLoading = false;

				loadThread = new Thread(loadTask);
				loadThread.start();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

}
