/*
 * Shows the media of one chat conversation as full-screen swipeable pages, with images and videos,
 * and offers an action menu for the item on screen. onCreate and onNewIntent read the "id", "s_g"
 * and "ngfid" extras and run ChatDb.loadChatMessages on a worker thread. The results come back
 * through messageHandler. A what 0 message carries the item list and start index, which fill the
 * adapter and set the page. A what 47 message updates a video's download progress view. Page
 * changes keep currentId and adapter.currentPosition in step, and showItemMenu reads the item at
 * that position.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.image.ImageViewPager;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatPicShowViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.chat.bean.DB_GfChat;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import app.task2.DownloadThread;
import app.text.MediaFileUtils;
import app.ui2.ImageActionMenu;

public class ChatPicPreview extends MyBaseActivity {
	private final String tag = ChatPicPreview.class.getSimpleName();
	private ImageViewPager viewPager;
	private PopupWindow	  menuPopup;
	String currentId = "";
	ChatPicShowViewPagerAdapter adapter;
	Thread loadThread;
	int sceneType;
	int gfId;
	ScreenWatcherBroadcastReceiver screenReceiver;

	/**
	 * Returns true when a menu is already showing or one was created. Returns false when a video
	 * can't be offered yet, because it is still downloading, its download record has state 3, or
	 * no valid local file was found. The long-click listener hands this value back as "consumed".
	 */
	private boolean showItemMenu() {

		if(menuPopup != null && menuPopup.isShowing())
			return true;
		String localPath, url;
		url = ((DB_GfChat) adapter.items.get(adapter.currentPosition)).getData1();
		localPath = ((DB_GfChat) adapter.items.get(adapter.currentPosition)).getData3();
		boolean isShare = false;
		// Starts false and is set true only once a usable local video file or an immediate-menu
		// case is established.
		boolean showMenu = isShare;
		if(url.toLowerCase().endsWith(".mp4")) {
			if(localPath.length() == 0)
				localPath = DownloadVideoDb.getLocalFilePath(url);
			if(!MediaFileUtils.isValidPath(localPath) && url.startsWith("http")) {
				if(DownloadThread.isDownloading(url)) {
					DateTimeUtils.showToastResource(this, R.string.video_menu_show_notify);
					return false;
				}
				DownloadVideoBean bean = DownloadVideoDb.getDownloadVideoByUrl(url);
				if(bean != null) {
					localPath = bean.getPath();
					isShare = bean.getState() == 2; showMenu = isShare;
					if(bean.getState() == 3) {
						DateTimeUtils.showToastResource(this, R.string.im_video_noexit);
						return false;
					}
				}
				isShare = MediaFileUtils.isValidPath(localPath); showMenu = isShare;
			} else showMenu = true;
			// The video menu is created only when showMenu is set; otherwise nothing is created and
			// false is returned.
			if(showMenu) menuPopup = ImageActionMenu.createActionMenu(this, url, localPath, true);
			return showMenu;
		}
		// For images, smallUrl is the fallback file given to the menu when localPath isn't a valid
		// file. Its cache name is built from the URL plus "_", or otherwise from the URL's plain
		// file name.
		String smallUrl;
		if(url.indexOf("http") != -1) {
			smallUrl = AppState.cachePath + MediaFileUtils.buildFileName(url)+"_";
			if(!MediaFileUtils.isValidPath(smallUrl))
				smallUrl = AppState.cachePath + MediaFileUtils.getFileName(url);
		} else {
			// A non-http data1 with an http data3 swaps the two roles, so the menu still receives
			// a remote URL.
			if(localPath.indexOf("http") != -1)
				url = localPath;
			smallUrl = url;
		}
		menuPopup = ImageActionMenu.createActionMenu(this, url, MediaFileUtils.isValidPath(localPath)?localPath:smallUrl,
				false);
		return true;
	}

	@Override
	public void LoginClick(View view) {
		switch (view.getId()) {
			case R.id.more:
				showItemMenu();
				break;
			case R.id.back:
				closeActivity(false);
				break;
		}
	}

	/**
	 * Runs on loadThread and clears the field when done. Results reach the UI only through
	 * messageHandler.
	 */
	public Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			ChatDb.loadChatMessages(gfId, sceneType, currentId, messageHandler, 0);
			loadThread = null;
		}
	};
	
	Handler messageHandler = new Handler() {
		public void handleMessage(Message ms) {
			try {
				AppState.logEvent(tag, tag + " mag-> " + ms.what);
				switch(ms.what) {
					case 0:
						if(ms.obj == null) return;
						ArrayList list = (ArrayList)ms.obj;
						int i = ms.arg1;
						// The selected index is applied to the adapter before the list, and the
						// pager then jumps to it without animation.
						adapter.onSelected(i);
						adapter.setData(list);
						viewPager.setCurrentItem(i, false);
						break;
					case 47:
						if(ms.obj == null)
							return;
						DownLoadVideoProgress holder = (DownLoadVideoProgress) ms.obj;
						String url = ms.getData().getString("url");
						// Drops updates whose progress view is now tagged with a different URL, so
						// one video's progress never appears on another item's view.
						if(holder == null || holder.progress_view.getTag() == null || !holder.progress_view.getTag().equals(url))
							return;
						// arg1 up to 100 is the download progress, 101 means the download finished
						if(ms.arg1 <= 100) {
							CirclePgBar pg = holder.progress_view.findViewById(R.id.download_progress);
							pg.setProgress(ms.arg1);
							holder.progress_view.setVisibility(View.VISIBLE);
						} else if(ms.arg1 == 101) {
							holder.progress_view.setVisibility(View.GONE);
							QmddPlayer control = holder.player_control_view;
							if(control != null)
								control.openUrl("", url, adapter.isShowing(url));
						} else if(ms.arg1 == 102) {
							holder.progress_view.setVisibility(View.VISIBLE);
						} else if(ms.arg1 == 103) {
							if(holder.disavled != null)
								holder.disavled.setVisibility(View.VISIBLE);
						}
						break;
				}
				super.handleMessage(ms);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState){
		chatServiceEnabled = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_pic_preview);
		
		Intent intent = getIntent();
		currentId = intent.getStringExtra("id");
		sceneType = intent.getIntExtra("s_g", 0);
		gfId = intent.getIntExtra("ngfid", 0);

		ImageView more = (ImageView)findViewById(R.id.more);
		more.setImageResource(R.drawable.gd_black_66x66);

		viewPager = (ImageViewPager)findViewById(R.id.pic_show);
		// Page height removes spacing*54/10 and the status bar from the screen height. The
		// multiplication comes before the integer division, so spacing 3 gives 162/10 = 16 px.
		adapter = new ChatPicShowViewPagerAdapter(this, tag, AppState.screenWidth, AppState.screenHeight - spacing*54/10 - getStatusBarHeight(),
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return showItemMenu();
					}
				}, messageHandler);

		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position)
			{
				if(adapter != null)
				{
					// Playback of the page being left is stopped before the new position is
					// selected.
					adapter.stopCurrentItem();
					adapter.onSelected(position);
					currentId = ((DB_GfChat) adapter.items.get(position)).getId();
					adapter.currentPosition = position;
				}
			}

		});
		screenReceiver = new ScreenWatcherBroadcastReceiver(this);
		screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
			public void onScreenOn() {
			}
			// Turning the screen off pauses any playing video and releases the wake lock. The
			// receiver is unregistered in onDestroy.
			public void onScreenOff() {
				adapter.pauseIfVideo();
				releaseWakeLock();
			}
			public void onUserPresent() {}
		});
		screenReceiver.register();
		loadThread = new Thread(loadRunnable);
		loadThread.start();

	}

	protected void onDestroy() {
		if(screenReceiver != null) screenReceiver.unregister();
		if(adapter != null) adapter.release();
		viewPager.removeAllViews();
		// A null token removes every pending message and callback, so a load that finishes after
		// destroy is not applied to released views.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// The old adapter content is released before the new extras are read and a fresh load is
		// started.
		if(adapter != null) adapter.release();
		currentId = intent.getStringExtra("id");
		sceneType = intent.getIntExtra("s_g", 0);
		gfId = intent.getIntExtra("ngfid", 0);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}
	protected void onPause() {
		super.onPause();
		if(adapter != null) adapter.pauseIfVideo();
	}
	protected void onResume() {
		super.onResume();
		// The flag is consumed once. It is reset before closing, so a later instance isn't closed
		// again.
		if(AppState.closeOnResume) {
			AppState.closeOnResume = false;
			closeActivity(false);
		}
	}
}
