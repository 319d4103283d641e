/*
 * Shows the user's credit total above a row of tabs, whose pages a CreditTabManager lays out in a
 * MyScrollLayout. Data comes from CreditListTask threads that post to handler. what 0 answers the
 * full load started by onRetry, and on success bindCredit reads creditBean into the header, tab
 * bar and presenter. what 1 answers a load started from the presenter's onIndexSelected callback,
 * after which the presenter's tabs refresh. Tab taps and the presenter share creditBean.sel_pos
 * and creditBean.menu.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.credit.CreditTabManager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.ui2.NoOpCallbacks;
import app.ui2.SelectCallback;

import app.basetype.MenuAdapter;

import app.personal.CreditListTask;

import app.text.FormatUtils;

/**
 * 内容：我的积分信息页面
 */
public class CreditActivity extends NetworkTipsBaseActivity {
	//标题栏
	TextView titleView;
	/**
	 * Hidden until bindCredit fills in its text; a tap opens EventWebview with credit_rule as the
	 * title and credit_rule_url as the page.
	 */
	Button moreButton;
	private TextView showCreditView,myCreditView;
	MenuAdapter tabBar;
	MyScrollLayout tabLayout;

	/**
	 * This is non-null while a CreditListTask runs, and onRetry and onIndexSelected start nothing
	 * while it is set. The what 0 and what 1 replies reset it.
	 */
	private Thread loadThread;
	private CreditTabManager presenter;

	/**
	 * Shared with both CreditListTask kinds and the presenter; bindCredit and onTabSelected read
	 * it on the UI thread.
	 */
	CreditBean creditBean = new CreditBean();
	//提前初始化页面View
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_btn);
		setContentLayout(R.layout.credit_layout);
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}

	private void initViews() {
		titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(getIntent().getStringExtra("title"));
		showCreditView = (TextView) findViewById(R.id.show_credit);
		myCreditView = (TextView) findViewById(R.id.my_credit);
		moreButton = (Button) findViewById(R.id.more);
		//默认隐藏更多按钮
		moreButton.setVisibility(View.GONE);
		LinearLayout tabParent = findViewById(R.id.credit_tab);
		//初始化tab
		tabBar = new MenuAdapter(tabParent, this, (pos, id) -> onTabSelected(id));
		// Starting tab width is a third of the screen width less two spacings: for a width of 1080
		// and a spacing of 30 that is (1080 − 60) / 3 = 340.
		tabBar.setStyle((AppState.screenWidth - 2 * spacing) / 3, 4 * spacing
				, R.style.textsize_39px, R.style.textsize_40px_bold
				, R.color.black_333333, cn.pelranor.zsyl.qmdd.zxing.R.color.white
				, cn.pelranor.zsyl.R.drawable.lucid, R.drawable.orange_fb9820, 0);
		tabBar.setEdgeBackground(R.drawable.rounded_orange_fb9820_10dp_lt, R.drawable.rounded_orange_fb9820_10dp_rt);
		//初始化左右拖动页面
		tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
		// Of the callbacks, only onIndexSelected does anything of its own; the others forward to
		// the interface defaults.
		presenter = new CreditTabManager(tabLayout, this, creditBean, new SelectCallback() {
			@Override
			public void onSelected(int selectedIndex, String id) {
				SelectCallback.super.onSelected(selectedIndex, id);
			}

			@Override
			public void onTextSelected(String text) {
				SelectCallback.super.onTextSelected(text);
			}

			@Override
			public void onIndexSelected(int index) {
				if (loadThread != null) return;
				loadThread = new CreditListTask(creditBean, handler, 1);
				loadThread.start();
			}

			@Override
			public void onPairSelected(String first, String second) {
				SelectCallback.super.onPairSelected(first, second);
			}
		});
		// The first load starts only after presenter exists, because its success path calls
		// bindCredit, which uses presenter.
		onRetry();
	}

	/**
	 * 内容：点击标题右上角，按钮触发
	 */
	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.more:
				Intent intent = new Intent(CreditActivity.this, EventWebview.class);
				intent.putExtra("title", creditBean.credit_rule);
				intent.putExtra("url", creditBean.credit_rule_url);
				startActivity(intent);
				break;
		}
	}

	private void bindCredit() {
		moreButton.setText(creditBean.credit_rule);
		moreButton.setVisibility(View.VISIBLE);
		showCreditView.setText(creditBean.show_credit);
		myCreditView.setText(String.valueOf(creditBean.my_credit));
		// The tabs share the screen width: with a width of 1080, a spacing of 30 and 3 menu items,
		// each is (1080 − 69) / 3 = 337 pixels.
		tabBar.setItemSize((AppState.screenWidth - 23 * spacing / 10) / creditBean.menu.size(), 4 * spacing);
		//列表项目
		tabBar.selectedPos = creditBean.sel_pos;
		tabBar.replaceItems(creditBean.menu, false);
		presenter.setItems(creditBean.menu);
		presenter.releaseTab(FormatUtils.parseInt(creditBean.menu.get(creditBean.sel_pos).id));
	}

	@Override
	public void onRetry() {
		if (loadThread != null)
			return;
		loadThread = new CreditListTask(creditBean, handler, 0);
		loadThread.start();
	}

	@Override
	public void handleCustomMessage(Message message) {
		switch (message.what) {
			case 0:
				// An arg1 of 0 means success. Any other value shows state 1 and leaves the view
				// data untouched.
				if (message.arg1 == 0) {
					bindCredit();
					showState(0);
				} else {
					showState(1);
				}
				// Cleared on success and on failure alike, so onRetry can start a fresh load.
				loadThread = null;
				break;
			case 1:
				//刷新列表
				if (presenter.secondTab != null) {
					presenter.secondTab.refreshCredit();
				}
				if (presenter.basicTab != null) {
					presenter.basicTab.refreshIfNonEmpty();
				}
				// Lets the next onIndexSelected start a new task.
				loadThread = null;
				break;
		}
	}

	/**
	 * 内容：点击事件
	 */
	public void onTabSelected(int pos) {
		// The tab bar callback passes its id argument here, and it is used as an index into
		// creditBean.menu. Reselecting the current tab does nothing.
		if (creditBean.sel_pos == pos) return;
		if (creditBean.menu == null || creditBean.menu.size() < pos) return;
		creditBean.sel_pos = pos;
		// Scrolls the pager first, then tells the presenter which tab id is now showing.
		tabLayout.setToScreen(creditBean.sel_pos);
		presenter.releaseTab(FormatUtils.parseInt(creditBean.menu.get(creditBean.sel_pos).id));
	}
}
