/*
 * Lists the videos of a course, taking the course id from the launching intent into
 * courseInfo.course_id. loadPage starts a CourseVideoThread, which posts message 0 to
 * handleCustomMessage. That handler replaces the rows when arg2 is 1 and appends them otherwise.
 * Reaching the end of the list loads the next page, as long as no request runs and fewer rows are
 * held than courseInfo.total.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.os.Bundle;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.adapter.CourseVideoListAdapter;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseVideoInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.course3.CourseVideoThread;

public class CourseVideoListActivity extends NetworkTipsBaseActivity {

	ListView listView;
	/**
	 * Non-null while a request runs; loadPage starts no other request until message 0 clears it.
	 */
	Thread loadThread;
	CourseVideoListAdapter adapter;
	CourseVideoInfo courseInfo = new CourseVideoInfo();

	private void loadPage(boolean reset) {
		if (loadThread != null) return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		// Only the chosen branch runs, so a reset sets page 1 without incrementing; otherwise the
		// page goes from, say, 2 to 3.
		courseInfo.page=reset==true?1:++courseInfo.page;

		loadThread = new CourseVideoThread(courseInfo, handler, 0);
		loadThread.start();
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
		if(dialog!=null) dialog.dismiss();
		
		if (msg.what == 0) {
			loadThread = null;
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (msg.arg1 == 0) {
				// The sign-up flag and notice reach the adapter before its rows are set or
				// appended.
				adapter.setPlayInfo(courseInfo.is_sign==1,courseInfo.sign_notify);
				if(msg.arg2==1){
					adapter.setItems(courseInfo.datas, true);
				}else{
					adapter.addItems(courseInfo.datas, true);
				}
			} else if (courseInfo.page > 1) {
				courseInfo.page--;
			}

			// Code -100 shows state 1. Any other outcome shows the list, or state 2 with msg.obj's
			// text when no rows are held, so msg.obj must be non-null in that case.
			if(msg.arg1==-100){
				showState(1);
			}else{
				if (adapter.items.size() == 0) showStateWithMessage(2, msg.obj.toString());
				else showState(0);
			}
		}
	}

	@Override
	public void onRetry() {
		loadPage(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.normal_listview_none_divider);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(R.string.course_video);
		
		courseInfo.course_id = this.getIntent().getStringExtra("id");
		listView = (ListView) findViewById(R.id.normal_listview);
		listView.setPadding(spacing * 2, spacing * 2, 0, spacing);
		listView.setDividerHeight(spacing * 13 / 10);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling that settles on the last row requests more only when the server total
				// exceeds the rows the adapter holds.
				if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (courseInfo.total > adapter.items.size()) {
						loadPage(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		adapter = new CourseVideoListAdapter(this);
		listView.setAdapter(adapter);
		onRetry();
	}
	
	@Override
	protected void onDestroy() {
		if(adapter!=null) adapter.clearCache();
		super.onDestroy();
	}
}
