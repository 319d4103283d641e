/*
 * Shows a three-tab screen whose pages are keyed by menu ids 181, 108 and 111. onCreate builds the
 * header, wires the tab strip and the scroll layout, then starts a MenuLoader. Its result arrives
 * as message 0, which builds one page per recognised id in menu order, fills the tab strip and
 * selects the first tab. Tab taps and swipes both go through selectTab, which tracks currentMenuId
 * and shows or hides the header buttons. The static instance lets freshView reach the open screen,
 * which flags the video page and reloads it only while its tab is current.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.StreamCallback;
import app.basetype.TextTagAdapter;
import app.task.MenuLoader;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.video.DownloadManagePage;
import app.video.VideoWorkGridPage;
import app.video.WatchHistoryPage;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import java.util.ArrayList;

/**
 * 我的视频 列表
 */
public class MyVideoActivity extends NetworkTipsBaseActivity {
	VideoWorkGridPage videoPage;
	WatchHistoryPage collectPage;
	DownloadManagePage orderPage;
	/**
	 * Starts at 0, which matches none of the menu ids, so the first selectTab call never returns
	 * early.
	 */
	int currentMenuId = 0;//181视频作品,108观看记录,111下载管理

	private MyScrollLayout tabLayout;

	private TextTagAdapter tabMenu;

	Button moreButton;
	ImageView moreImage;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed, so an older screen going away does not clear a newer one.
	 */
	public static StreamCallback instance;
	// 通知已打开的页面刷新
	public static void freshView(){
		if(instance!=null)
			instance.onFinish();
	}

	@Override
	public void onFinish() {
		Log.e(className, "RefreshView");
		if (videoPage != null) {
			// The flag is set whichever tab is shown, but the reload through message 4 is posted
			// only while the 181 tab is current.
			videoPage.refreshPending = true;
			if (currentMenuId == 181) {
				handler.sendEmptyMessage(4);
			}
		}
	}

	private void initTabs() {
		LinearLayout headerLayout = findViewById(R.id.header_linearview);
		headerLayout.setBackgroundColor(this.getResources().getColor(R.color.gray_f7f7f9));

		this.tabMenu = new TextTagAdapter(headerLayout, this, new ItemClickListener() {
			@Override
			public void onItemClick(int position, int resId) {
				selectTab(resId);
			}
		});
		// Each tab is one third of the screen width.
		this.tabMenu.setStyleWithBackground(AppState.screenWidth / 3, spacing*4,
				R.style.textsize_39px, R.style.textsize_45px_bold, R.color.black_333333, R.color.red_FE5100,
				cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

		this.tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
		this.tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
			@Override
			public void onSizeChanged(int preIndex, int currentIndex) {
				// Ignoring an unchanged index keeps selectTab from running again for the page
				// already shown.
				if (preIndex == currentIndex)
					return;
				selectTab(currentIndex);
			}
		});

	}

	private void selectTab(int position) {
		// Tab positions index tabMenu.items, which comes from the same loaded list that fixed the
		// order of the pages in the scroll layout.
		int menuId = FormatUtils.parseInt(((HomeMenuBean) this.tabMenu.items.get(position)).id);
		if (currentMenuId == menuId)
			return;

		this.tabMenu.selectedPosition = position;
		currentMenuId = menuId;
		// Both header buttons are hidden first and only the add image comes back, for 181; the 108
		// and 111 pages were given moreButton when built and set it up through updateEditButton.
		moreImage.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		if (currentMenuId==181){
			moreImage.setVisibility(View.VISIBLE);
			if(null!=videoPage){
				videoPage.refreshIfEmpty();
			}
		} else if (currentMenuId==108){
			if(null!=collectPage){
				collectPage.updateEditButton();
			}
		}
		else if(currentMenuId==111){
			if(null!=orderPage){
				orderPage.updateEditButton();
			}
		}
		// Moves the scroll layout last, so a tab tap also brings its page on screen.
		this.tabLayout.setToScreen(position);
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.bt_rmore:
				// Only the page behind the current tab switches edit mode.
				if (currentMenuId == 108 && collectPage!=null){
					collectPage.updateEditMode();
				}
				if (currentMenuId == 111 && orderPage!=null) {
					orderPage.updateEditMode();
				}
				break;
			case R.id.iv_rmore:
				// Request code 1021 is answered in onActivityResult.
				startActivityForResult(new Intent(MyVideoActivity.this, VideoPublishActivity.class),
						1021);
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					ArrayList<HomeMenuBean> tabIds = (ArrayList<HomeMenuBean>) msg.obj;
					// Views are removed before being added again so a repeated menu result does
					// not duplicate pages, while the page objects themselves are reused.
					tabLayout.removeAllViews();
					int count = tabIds.size();
					for (int i = 0; i < count; i++) {
						int id = FormatUtils.parseInt(tabIds.get(i).id);
						switch (id) {
							case 181:
								if (videoPage == null)
									videoPage = new VideoWorkGridPage(this);
								tabLayout.addView(videoPage.getView());
								break;
							case 108:
								if (collectPage == null)
									collectPage = new WatchHistoryPage(this, moreButton);
								tabLayout.addView(collectPage.getView());
								break;
							case 111:
								if (orderPage == null)
									orderPage = new DownloadManagePage(this, moreButton);
								tabLayout.addView(orderPage.getView());
								break;
							default:
								break;
						}
					}
					tabMenu.setItems(tabIds);
					selectTab(0);
				}
				break;
			case 4:
				if (videoPage != null) {
					videoPage.onRetry();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRetry() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if(resultCode != Activity.RESULT_OK)
			return;
		if(requestCode == 1021){
			returnResult = true;
			// Picks the page by tab position, not menu id: position 0 reloads the video page, 1
			// the history page, and any other position, such as 2, the downloads page.
			switch (tabMenu.selectedPosition){
				case 0:
					if(null != videoPage) {
						videoPage.onRetry();
					}
					break;
				case 1:
					if(null != collectPage) {
						collectPage.onRetry();
					}
					break;
				default:
					if(null != orderPage) {
						orderPage.onRetry();
					}
					break;
			}
		} else if (requestCode == 1018) {
			returnResult = true;
			switch (tabMenu.selectedPosition){
				case 0:
					if(null != videoPage) {
						videoPage.onRetry();
					}
					break;
				case 1:
					if(null != collectPage) {
						collectPage.onRetry();
					}
					break;
				default:
					if(null != orderPage) {
						orderPage.onRetry();
					}
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Two header views are stacked; header_linearview is the one initTabs fills with tabs.
		this.addHeadView(R.layout.header_view_right_img_or_btn);
		this.addHeadView(R.layout.header_linearview);
		this.setContentLayout(R.layout.view_pager);

		instance = this;

		// 设置标题
		TextView headerView = (TextView) this.findViewById(androidx.media.R.id.title);
		String title = getIntent().getStringExtra("title");
		headerView.setText(title!=null?title:getString(R.string.video_mine));
		headerView.setGravity(Gravity.CENTER);

		moreButton = (Button) this.findViewById(R.id.bt_rmore);
		moreButton.setVisibility(View.GONE);
		moreImage = (ImageView)findViewById(R.id.iv_rmore);
		// The add image stays hidden until the 181 tab is selected.
		moreImage.setImageResource(R.drawable.add_video_57x48);
		moreImage.setVisibility(View.GONE);

		// Must run before the menu result is handled, because message 0 uses tabMenu and
		// tabLayout, and moreButton must already be found because the pages built there are given
		// it.
		this.initTabs();

		// 启动异步任务：获取标签菜单数据
		MenuLoader loader = new MenuLoader(this.handler, 0, 71);
		loader.start();
	}

	@Override
	public void onDestroy() {
		if (instance == this)
			instance = null;
		if (this.tabMenu != null)
			this.tabMenu.clear();
		super.onDestroy();
	}
}
