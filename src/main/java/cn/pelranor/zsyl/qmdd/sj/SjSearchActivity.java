/*
 * A search screen that passes the typed query to a friend search or a group search activity. The
 * type extra picks the target: 1 searches friends, and 0 adds two tabs, the first switching to
 * friends and the second to groups. Any other value, and type 0 before a tab is tapped, goes to
 * group search. The searching flag lets one search start per visit and is cleared in onResume when
 * the user returns.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.TextTagAdapter;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class SjSearchActivity extends NetworkTipsBaseActivity {
	public EditText searchEdit;
	TextTagAdapter tabController;

	// 0 全部,1好友,2群
	int searchType = 0;
	// 是否正在进行搜索动作
	private boolean searching = false;

	@Override
	public void handleCustomMessage(Message msg ) {

	}

	@Override
	public void onRetry() {

	}

	// 开始执行查询搜索
	private void startSearch(String key) {
		// 防重复
		if (searching) {
			return;
		}
		// Set before launching, so a second editor action arriving before the next screen appears
		// does not open it twice.
		searching = true;
		Intent intent = new Intent();
		if (searchType == 1) {
			intent.putExtra("search", key);
			intent.putExtra("friend", false);
			intent.setClass(this, FrendSearchActivity.class);
		} else {
			intent.putExtra("search", key);
			intent.setClass(this, CrowdSearchActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.search_clear:
				searchEdit.setText("");
				break;
			case R.id.back:
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Uses the back view's window token to close the keyboard before the activity
				// finishes.
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_gzh);
		addHeadView(R.layout.search_edit);
		// A missing type extra defaults to 0, the tabbed mode.
		searchType = getIntent().getIntExtra("type", 0);
		String title = getIntent().getStringExtra("title");
		TextView titleView = findViewById(androidx.media.R.id.title);
		titleView.setText(title);
		if (searchType == 0) {
			addHeadView(R.layout.horizontal_scrollview);
			HorizontalScrollView scroll_tab = findViewById(R.id.scroll_tab);
			scroll_tab.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
			LinearLayout tab = (LinearLayout) findViewById(R.id.tabPager);
			tab.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
			tabController = new TextTagAdapter(tab, this, new ItemClickListener() {
				@Override
				public void onItemClick(int itemType, int position) {
					// Tab position 0 maps to friend search (1), and any other position to group
					// search (2); the hint follows the choice.
					searchType = ((position == 0) ? 1 : 2);
					if (searchType == 1) searchEdit.setHint(R.string.search_friend);
					else searchEdit.setHint(R.string.search_crowd);
				}
			});
			// Each of the two tabs gets half the screen width, e.g. 540 on a 1080-wide screen.
			tabController.setStyle(AppState.screenWidth / 2, spacing * 4,
					cn.pelranor.zsyl.qmdd.zxing.R.style.gray_content, cn.pelranor.zsyl.qmdd.zxing.R.color.black,
					cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
			ArrayList<SimpleBean> source = new ArrayList<>();
			// The order matters: the friend tab must come first, since position 0 selects friend
			// search.
			source.add(new SimpleBean("", getString(R.string.search_friend_title), ""));
			source.add(new SimpleBean("", getString(R.string.search_crowd_title), ""));
			tabController.setItems(source);
		}
		searchEdit = (EditText) findViewById(R.id.search_edit);
		// Type 0 shows the group hint until a tab is tapped, matching where an untouched search
		// goes.
		if (searchType == 1) searchEdit.setHint(R.string.search_friend);
		else searchEdit.setHint(R.string.search_crowd);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView inputText, int actionId, KeyEvent event) {
				//判断是否是发送、搜索或回车键
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String strSearch = searchEdit.getText().toString().trim();
					// Blank input is not consumed, so default editor handling continues.
					if (strSearch.equals("")) return false;
					startSearch(strSearch);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果中途返回需要重新搜索
		searching = false;
	}

	@Override
	protected void onDestroy() {
		// tabController exists only in type 0, hence the null check.
		if (tabController != null) tabController.clear();
		super.onDestroy();
	}
}
