/*
 * Shows the user's courses as a pull-to-refresh list filtered by state tabs, with a header button
 * that opens the order list for courseMine.order_type. loadPage starts a CourseMineListThread that
 * shares courseMine, and its message 0 reaches handleCustomMessage. That handler fills the tabs
 * once, replaces or appends rows, and picks the no-tabs, empty or content state. Tab taps,
 * pull-to-refresh and an OK result for request 1017 all reload from page 1, while scrolling to the
 * end loads further pages.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.adapter.CourseMineListAdapter;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseMine;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.course3.CourseMineListThread;

import home.menu.StateModeAdapter;

import app.ui2.ItemClickListener;

public class MyCourseActivity extends NetworkTipsBaseActivity {

    /**
     * Non-null while a request runs; handleCustomMessage clears it after each result so the next
     * load can start.
     */
    public Thread loadThread;
    Activity activity;
    private MsgListView listView;
    private LinearLayout tabContainer;
    public StateModeAdapter tabLayout;
    public CourseMineListAdapter adapter;
    public CourseMine courseMine = new CourseMine();
    Bitmap bitmap;

    private void initViews() {
    	TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(R.string.course_mine_title);
		findViewById(R.id.btn_rignt).setOnClickListener(this::LoginCLick);

		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scroll_tab);
		tabContainer = (LinearLayout) findViewById(R.id.tabPager);
		tabContainer.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		// The tab callback uses its type argument, not position, as the index into state_datas to
		// set the state filter, then reloads from page 1.
		tabLayout = new StateModeAdapter(tabContainer, activity, new ItemClickListener() {
			@Override
			public void onItemClick(int position, int type) {
				courseMine.state = ((SimpleBean) courseMine.state_datas.get(type)).id;

				onRetry();
			}
		}, 0);
		tabLayout.setDividerWithMargins(1,cn.pelranor.zsyl.qmdd.zxing.R.color.lucid,0,0);
        tabLayout.itemHeight4 = spacing*4;
        tabLayout.itemWidth4 = spacing*6;
        tabLayout.setNormalTextSize(R.style.textsize_42px);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setDividerHeight(spacing / 2);
		adapter = new CourseMineListAdapter(activity);
		listView.setAdapter(adapter);

		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onTouch(MotionEvent ev) {
				TouchUtils.handleTouch(this, ev);
			}

			@Override
			public void onRefresh() {
				onRetry();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.setFirstItemIndex(view.getFirstVisiblePosition());
				if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1) {
					// Further rows are requested only when the server total exceeds what the
					// adapter already holds.
					if (courseMine.total > adapter.items.size()) {
						loadPage(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

			}
		});
    }

    private void loadPage(boolean reset) {
		if (loadThread != null) return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
		// The next page comes from the rows held: ceil(items / per_page) + 1. For example, 25 rows
		// with per_page 10 give (25+9)/10+1 = 4. per_page must be non-zero.
		courseMine.page = reset == true ? 1 : (adapter.items.size() + courseMine.per_page - 1) / courseMine.per_page + 1;

		loadThread = new CourseMineListThread(courseMine, handler, 0);
		loadThread.start();
	}



	public void LoginCLick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			closeActivity(false);
		} else if(id==R.id.btn_rignt){
			// The order list opens only when the server gave a positive order type, which is
			// passed on with the course title string.
			if(courseMine!=null&&courseMine.order_type>0) {
				Intent intent = new Intent();
				intent.putExtra("order_type", courseMine.order_type);
				intent.putExtra("order_type_name", activity.getString(R.string.course_list_title));
				intent.setClass(activity, OrderListActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		if (msg.what == 0) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (msg.arg1 == 0) {
				if (msg.arg2 == 1) {
				    // Tabs are filled from the first successful page-1 response and kept after
				    // that. payingItems are cleared whenever page 1 replaces the rows.
				    if (tabLayout.items.size() == 0) tabLayout.replaceItems(courseMine.state_datas, false);
				    adapter.payingItems.clear();
					adapter.setItems(courseMine.datas, true);
				} else {
					adapter.addItems(courseMine.datas, true);
				}
			}

			// The pull-to-refresh indicator is completed on every result, whether it succeeded or
			// not.
			listView.completeRefresh(true);
			loadThread = null;
			// With no state tabs the page shows state 1; with tabs but no rows, state 2; otherwise
			// the list.
			if (courseMine.state_datas.size() == 0) {
				showState(1);
			}else if (adapter.items.size() == 0) {
				showState(2);
			} else {
				showState(0);
			}
		}
	}

	@Override
	public void onRetry() {
		loadPage(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=RESULT_OK) return;

		// Request 1017 returning OK sets returnResult and reloads from page 1.
		if(requestCode==1017){
			returnResult=true;
			onRetry();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        addHeadView(R.layout.horizontal_scrollview_rbtn);
        setContentLayout(R.layout.refresh_listview_none_divider);
		activity = this;
        initViews();
        onRetry();
    }

	@Override
	protected void onDestroy() {
	    // Recycles the bitmap if one was set, then empties the shared lists, the tab views and the
	    // adapter cache before the base class is destroyed.
	    if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
	    }
		courseMine.state_datas.clear();
		courseMine.datas.clear();
	    tabLayout.clear();
	    adapter.clearCache();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Updates the adapter's countdowns each time the screen returns; refreshList skips this
		// while no rows are held.
		refreshList();
	}

	public void refreshList(){
		if(adapter!=null&&adapter.items.size()>0){
			adapter.refreshCountdown();
		}
	}
}
