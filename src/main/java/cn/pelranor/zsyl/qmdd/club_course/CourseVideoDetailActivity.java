/*
 * Shows a course video series: a player at the top, the current video's title, and a paged list of
 * the series' videos below. loadPage runs a CourseVideoLoader on a background thread, and its
 * result comes back as message 0 to handleCustomMessage, which calls bindData on success. The
 * first bindData builds the player, the screen-off receiver and the list. Every page-1 bind starts
 * playback of courseInfo.bean and fills the share parameters. Scrolling to the end of the list
 * loads the next page, and tapping a row switches the player to that video.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.adapter.CourseVideoListAdapter;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseVideoBean;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseVideoInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.course3.CourseVideoLoader;

import app.image.ImageCache;

import java.util.HashMap;

import app.ui2.ItemClickListener;
import app.ui2.SharePopup;

import app.text.FormatUtils;

public class CourseVideoDetailActivity extends NetworkTipsBaseActivity {

	FrameLayout playerContainer;
	QmddPlayer player;
	TextView titleView;
	ListView videoListView;
	CourseVideoListAdapter videoAdapter;

	/**
	 * Non-null while a page request is running; loadPage starts no other request until
	 * handleCustomMessage sets it back to null.
	 */
	Thread loadThread;
	/**
	 * Passed to the loader thread; bindData reads its id, page, bean, datas and total after
	 * message 0 arrives.
	 */
	CourseVideoInfo courseInfo = new CourseVideoInfo();
	/**
	 * Holds the SharePopup parameters. "pic" is put only by a page-1 bind, so LoginClick uses its
	 * presence to tell whether share data exists.
	 */
	HashMap shareParams = new HashMap();
	int playerHeight;
	ScreenWatcherBroadcastReceiver screenReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(videoAdapter!=null) {
			videoAdapter.clearCache();
		}
		// player and screenReceiver are created together in bindData, so a non-null player means
		// the receiver was registered and must be unregistered.
		if(player!=null) {
			player.release();
			screenReceiver.unregister();
		}
	}

	private void loadPage(boolean reset) {
		// Only one request runs at a time, so a scroll that reaches the end during a load does
		// nothing.
		if (loadThread != null) return;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(this);
		// For a reset, the next line overwrites the increment with 1; otherwise the page advances
		// by one, e.g. from 2 to 3.
		courseInfo.page++;
		courseInfo.page=reset==true?1:courseInfo.page;

		loadThread = new CourseVideoLoader(courseInfo, handler, 0);
		loadThread.start();
	}

	private void bindData() {
		// A missing or empty series id is shown as a deleted notice instead of the page.
		if (courseInfo==null||courseInfo.id.length()==0) {
			showDeleteNotice();
			return;
		}

		// titleView doubles as the flag that the views exist, so the player, receiver and
		// listeners are set up only on the first successful bind.
		if (titleView == null) {
			//播放器容器
			playerContainer= findViewById(R.id.video_play_view);
			// This is a 16:9 box across the screen width minus 26 scaled units. For example, width
			// 1080 and scale 3 give (1080-78)*9/16 = 563 px after integer division.
			playerHeight=(AppState.screenWidth-(int)(26*AppState.screenScale))*9/16;

			LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					playerHeight);
			playerContainer.setLayoutParams(llp);

			player=findViewById(R.id.player_control_view);
			player.initWithMode(0);
			player.setShowBuffering(1);
			player.hideViews(true,true);
			//动态注册广播
			screenReceiver = new ScreenWatcherBroadcastReceiver(this);
			screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
				@Override
				public void onScreenOn() {

				}

				@Override
				public void onScreenOff() {
					// Playback pauses and the wake lock is released when the screen goes off;
					// screen-on and unlock do not resume it.
					if(player.isPlaying()) {
						player.pausePlay();
					}
					releaseWakeLock();
				}

				@Override
				public void onUserPresent() {

				}
			});
			screenReceiver.register();

			titleView =  findViewById(R.id.video_title);
			videoListView =  findViewById(R.id.course_video);
			videoAdapter = new CourseVideoListAdapter(this,courseInfo.id, new ItemClickListener() {
				@Override
				public void onItemClick(int position, int type) {
					CourseVideoBean bean=(CourseVideoBean) videoAdapter.items.get(position);
					// Tapping the video that is already current is ignored, so it does not
					// restart.
					if(courseInfo.bean.id.equals(bean.id)) return;
					courseInfo.bean=bean;
					if((FormatUtils.nullToEmpty(bean.video_pic)).length()>0) {
						player.getPlaceholderImage().setVisibility(View.VISIBLE);
						ImageCache.showPictureSized(null,player.getPlaceholderImage(), bean.video_pic, playerHeight, 0, 0);
					}

					// The chosen video plays from position 0. The title, share content and series
					// id follow the selection, while the other share fields keep their page-1
					// values.
					player.playAndResume("",bean.video_url);
					player.seekTo(0L);

					titleView.setText(courseInfo.bean.video_title);
					shareParams.put("content", courseInfo.bean.video_title);
					shareParams.put("series_id", courseInfo.id);
				}
			});
			videoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// More rows load only when scrolling settles with the last row visible, no
					// request is running, and total exceeds the rows held.
					if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1) {
						if (courseInfo.total > videoAdapter.items.size()) {
							loadPage(false);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
			videoListView.setAdapter(videoAdapter);
		}

		// Page 1 (the first load or a retry) replaces the rows and restarts the player on
		// courseInfo.bean; later pages only append rows.
		if (courseInfo.page == 1) {
			if((FormatUtils.nullToEmpty(courseInfo.bean.video_pic)).length()>0) {
				player.getPlaceholderImage().setVisibility(View.VISIBLE);
				ImageCache.showPictureSized(null,player.getPlaceholderImage(), courseInfo.bean.video_pic, playerHeight, 0, 0);
			}
			player.playAndResume("",courseInfo.bean.video_url);

			titleView.setText(courseInfo.bean.video_title);
			videoAdapter.setItems(courseInfo.datas, true);

			showState(0);

			// "content" is written twice here; the share popup receives the video title, which is
			// written last.
			shareParams.put("id", courseInfo.course_id);
			shareParams.put("title", courseInfo.course_title);
			shareParams.put("content", courseInfo.share_content);
			shareParams.put("pic", courseInfo.bean.video_pic);
			shareParams.put("type_id", courseInfo.share_type_id);
			shareParams.put("type", "0");
			shareParams.put("content", courseInfo.bean.video_title);
			shareParams.put("series_id", courseInfo.id);

		} else {
			videoAdapter.addItems(courseInfo.datas, true);
		}
	}

	@Override
	public void LoginClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			closeActivity(false);
		}else if(id == R.id.more){
			// Sharing does nothing until a page-1 bind has put a non-null picture.
			if(shareParams.get("pic")==null) return;
			if (taskHelper != null) {
				taskHelper.dismissAll();
			}
			// The popup is created once and reused; each tap shows it again with the current
			// shareParams.
			if (taskHelper == null) {
				taskHelper = new SharePopup(this, shareParams, handler);
			}
			taskHelper.showWithParamsAndMode(shareParams,true);
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		if (msg.what == 0) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (msg.arg1 == 0) bindData();
			else showDeleteNotice();
			// Clearing loadThread only after the result is handled is what lets the next scroll or
			// retry start a request.
			loadThread = null;
		}
	}

	@Override
	public void onRetry() {
		loadPage(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.course_video_detail);
		setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
		
		courseInfo.id = this.getIntent().getStringExtra("id");
		if (courseInfo.id == null) {
			closeActivity(false);
		} 
		ImageView more = findViewById(R.id.more);
		more.setImageResource(R.drawable.gd_black_66x66);
		
		// Starts the page-1 load; the state view with code 2 stays up until bindData calls
		// showState(0).
		onRetry();
		showStateWithMessage(2, "");
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		// player exists only after the first successful bind, hence the null checks here and in
		// onPause.
		if(player!=null) player.resumePlay();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
		if(player!=null)player.pausePlay();
    }

}
