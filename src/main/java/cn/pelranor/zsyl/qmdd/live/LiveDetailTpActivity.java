/*
 * Shows a live event's pictures and videos in a swipeable pager, starting at the item whose id
 * arrives in the intent, and keeps that set current. LiveDetailPicInfo holds the shared state: the
 * pics list, the picMap from id to index, the addpics buffer, the paging fields and the sort
 * order. LivePicsLoader threads and pushed messages in onText hand new items to the adapter only
 * through messageHandler, whose what codes 0, 1, 2 and 47 update the adapter, the counter and
 * download progress. A long press or the more button opens an action menu for the current item,
 * and pause, screen-off and destroy all pause video.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.api.JsonBeanUtil;
import app.base.StreamCallback;
import app.live.task.LivePicsLoader;
import app.task2.DownloadThread;
import app.text.MediaFileUtils;
import app.text.TextHelper;
import app.ui2.ImageActionMenu;

import cn.pelranor.zsyl.image.ImageViewPager;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.adapter.LiveTpViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailPicInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailTpBean;
import cn.pelranor.zsyl.qmdd.tool.CirclePgBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDetailTpActivity extends MyBaseActivity {
	/**
	 * Passed to the adapter and used as the prefix of every logged handler event.
	 */
	private final String tag = LiveDetailTpActivity.class.getSimpleName();
	LiveDetailPicInfo picInfo;
	ScreenWatcherBroadcastReceiver screenReceiver;
	TextView countText;
	private PopupWindow popupWindow;
	private ImageViewPager imagePager;
	LiveTpViewPagerAdapter picAdapter;
	/**
	 * Starts as the id from the intent and is replaced on each page change and on each new intent.
	 */
	String currentPicId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both are set before super.onCreate; onDestroy clears the static currentInstance only
		// while it still points at this activity.
		chatServiceEnabled = false;
		currentInstance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_pic_preview);

		Intent intent = getIntent();
		String json = intent.getStringExtra("json");
		currentPicId = intent.getStringExtra("pic_id");
		picInfo = new LiveDetailPicInfo(json, currentPicId);

		countText = (TextView) findViewById(androidx.media.R.id.title);
		((ImageView) findViewById(R.id.more)).setImageResource(R.drawable.gd_black_66x66);
		imagePager = (ImageViewPager) findViewById(R.id.pic_show);
		// The page height leaves room for the bars, multiplying before dividing: with spacing 20,
		// screenHeight 1920 and a 60 px status bar, 1920 - 108 - 60 = 1752.
		picAdapter = new LiveTpViewPagerAdapter(this, tag, AppState.screenWidth, AppState.screenHeight - (spacing * 54 / 10) - this.getStatusBarHeight(), new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return showPopupMenu();
			}
		},messageHandler);
		imagePager.setAdapter(picAdapter);
		// The adapter starts with the items LiveDetailPicInfo parsed from the json extra into
		// addpics.
		picAdapter.setData(picInfo.addpics);
		// The loader adds each next page to addpics, which must then hold only what is not shown yet.
		picInfo.addpics.clear();

		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				picInfo.now_pos = position;
				currentPicId=picAdapter.items.get(position).id;
				LiveDetailTpActivity.this.countText.setText(getString(R.string.select_total_num, position + 1, picInfo.total));
				if (picAdapter != null) {
					picAdapter.pauseCurrentVideo();
					picAdapter.setCurrentPosition(position);
					picAdapter.currentPosition = position;
				}
				// With 20 of 50 loaded, selecting position 18 or 19 starts a load, and the isAlive
				// check keeps a second loader from starting while one runs.
				int len = picInfo.pics.size();
				// close to the end: load the next page (2 marks any later page; the loader sends last_id)
				if (position >= len - 2 && len < picInfo.total && (loadThread == null || !loadThread.isAlive())) {
					picInfo.page = 2;
					loadThread = new LivePicsLoader(picInfo, messageHandler, 0);
					loadThread.start();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		screenReceiver = new ScreenWatcherBroadcastReceiver(this);
		screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {

			@Override
			public void onUserPresent() {
			}

			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				// 锁屏的情况下，暂停播放视频
				picAdapter.pauseCurrentVideo();
				releaseWakeLock();
			}
		});
		screenReceiver.register();
		// The counter is also set here, because for index 0 the pager is already there and no page
		// change is reported.
		imagePager.setCurrentItem(picInfo.now_pos, false);
		countText.setText(getString(R.string.select_total_num, picInfo.now_pos + 1, picInfo.total));
	}

	@Override
	public void LoginClick(View view) {
		// Back closes the page, and more opens the same menu as a long press.
		switch (view.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.more:
				showPopupMenu();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops whenever the page leaves the foreground.
		if (picAdapter != null) {
			picAdapter.pauseCurrentVideo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before closing, so it closes the page only once.
		if (AppState.closeAllPages) {
			AppState.closeAllPages = false;
			this.closeActivity(false);
		}
	}

	/**
	 * 显示PopupMenu
	 */
	private boolean showPopupMenu() {
		// Returning true marks the long press as handled without opening a second menu.
		if (popupWindow != null && popupWindow.isShowing()) {
			return true;
		}
		boolean showMenu = true;
		String url = picAdapter.items.get(picAdapter.currentPosition).getUrl();
		String path = "";
		// For a video the menu needs a local copy: a stored download path, or any path that is not
		// remote.
		if (url.toLowerCase().endsWith(".mp4")) {
			showMenu = false;
			path = DownloadVideoDb.getLocalFilePath(url);
			// A remote video that is still downloading shows a toast and no menu.
			if (!MediaFileUtils.isValidPath(path) && url.startsWith("http")) {
				if (DownloadThread.isDownloading(url)) {
					DateTimeUtils.showToastResource(LiveDetailTpActivity.this, R.string.video_menu_show_notify);
					return false;
				}
				DownloadVideoBean bean = DownloadVideoDb.getDownloadVideoByUrl(url);
				if (bean != null) {
					path = bean.getPath();
					// Download state 2 allows the menu, and state 3 shows a toast and stops;
					// otherwise the menu opens only if the stored path exists.
					showMenu = bean.getState() == 2;
					if (bean.getState() == 3) {
						DateTimeUtils.showToastResource(this, R.string.im_video_noexit);
						return false;
					}
				}
				showMenu = showMenu || MediaFileUtils.isValidPath(path);
			} else {
				// A local file, or a url without http, can open the menu at once.
				showMenu = true;
			}
			if (showMenu) {
				popupWindow = ImageActionMenu.createActionMenu(LiveDetailTpActivity.this, url, path, true);
			}
			return showMenu;
		} else {
			path = url;
			if (url.indexOf("http") != -1) {
				// For a remote image the cached file is tried under its built name plus "_", then
				// under the prefix used for cache checks.
				String filePath = AppState.cachePath + MediaFileUtils.buildFileName(url) + "_";
				if (!MediaFileUtils.isValidPath(filePath)) {
					filePath = AppState.cachePath + MediaFileUtils.getFileNamePrefixForCacheCheck(url);
				}
				path = filePath;
			}
			popupWindow = ImageActionMenu.createActionMenu(LiveDetailTpActivity.this, url, path, false);
		}
		return true;
	}

	@Override
	public void onText(String text) {
		// Pushes are read as JSON and filtered by live id and type before any decoding.
		JSONObject obj = JsonBeanUtil.parseJsonObject(text);
		String gfid = JsonBeanUtil.getString(obj, "r_gfid");
		int sg = JsonBeanUtil.getInt(obj, "s_g");
		int type = JsonBeanUtil.getInt(obj, "type");
		// Only pushes of type 48 or 49 for this live (matching r_gfid) are read; all others are
		// ignored.
		if(gfid.equals(picInfo.live_id) && (type == 48 || type == 49)) {
			// The data field is decrypted with msgKey and then Base64-decoded; unchanged text that
			// is still not a JSON array goes to a second decode.
			String json = JsonBeanUtil.decryptField(obj, "data", AppState.msgKey, false);
			String decoded = TextHelper.decodeBase64(json);
			if(decoded.equals(json) && JsonBeanUtil.parseJsonArray(decoded) == null) {
				// Spaces are turned back into '+', a Base64 character that form-style encoding
				// writes as a space.
				json = json.replace(" ", "+");
				try {
					decoded = new String(Base64.decode(json, Base64.DEFAULT));
				} catch(IllegalArgumentException iae) {
					// not Base64: keep the text as it is
				} catch(Exception e) {
					e.printStackTrace();
				}
				// An empty result falls back to the undecoded text.
				if(decoded.length() == 0) {decoded = json;}
			}
			// One more Base64 pass, so the payload can be either a JSON array or a single object.
			json = TextHelper.decodeBase64(decoded);
			JSONArray arr = JsonBeanUtil.parseJsonArray(json);
			if(arr == null) {
				JSONObject dobj = JsonBeanUtil.parseJsonObject(json);
				if(dobj != null) {
					String id = JsonBeanUtil.getString(dobj, "id");
					if(type == 49) {
						if(JsonBeanUtil.getInt(dobj, "is_show") == 1) {
							// A known id is ignored, so a repeated push adds nothing.
							if(picInfo.picMap.get(id) != null) {return;}
							LiveDetailTpBean bean = new LiveDetailTpBean();
							JsonBeanUtil.populateFromJsonObject(dobj, bean);
							// The map keeps the list size at insert time, and orderby 1 puts the
							// new item first (newest first).
							picInfo.picMap.put(id, picInfo.pics.size());
							if(picInfo.orderby == 1) {picInfo.pics.add(0, bean);}
							else {picInfo.pics.add(bean);}
							picInfo.total ++;
							messageHandler.sendMessage(messageHandler.obtainMessage(1, bean));
						} else {
							if(picInfo.picMap.get(id) != null) {
								// Sent with what 2 and arg1 2, so the handler removes the picture
								// instead of showing it.
								messageHandler.sendMessage(messageHandler.obtainMessage(2, 2, 1, id));
							}
						}
					} else if(type == 48) {
						if(picInfo.picMap.get(id) != null) {return;}
						LiveDetailTpBean bean = new LiveDetailTpBean();
						JsonBeanUtil.populateFromJsonObject(dobj, bean);
						picInfo.picMap.put(id, picInfo.pics.size());
						if(picInfo.orderby == 1) {picInfo.pics.add(0, bean);}
						else {picInfo.pics.add(bean);}
						picInfo.total ++;
						messageHandler.sendMessage(messageHandler.obtainMessage(1, bean));
					}
				}
			} else {
				// Each unknown id is added; if every id is already known, list stays null and the
				// handler skips the message.
				int len = arr.length();
				ArrayList<LiveDetailTpBean> list = null;
				for(int i = 0;i < len;i ++) {
					JSONObject dobj = JsonBeanUtil.getJsonObjectAt(arr, i);
					String id = JsonBeanUtil.getString(dobj, "id");
					if(picInfo.picMap.get(id) != null) {continue;}
					LiveDetailTpBean bean = new LiveDetailTpBean();
					JsonBeanUtil.populateFromJsonObject(dobj, bean);
					picInfo.picMap.put(id, picInfo.pics.size());
					if(picInfo.orderby == 1) {picInfo.pics.add(0, bean);}
					else {picInfo.pics.add(bean);}
					picInfo.total ++;
					if(list == null) {list = new ArrayList<LiveDetailTpBean>();}
					list.add(bean);
				}
				messageHandler.sendMessage(messageHandler.obtainMessage(1, list));
			}
		}
	}
	
	public static StreamCallback currentInstance;
	/**
	 * Holds the latest loader, so onPageSelected can check whether it is still running.
	 */
	Thread loadThread;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(picAdapter != null) {picAdapter.release();}
		picInfo.live_id = intent.getStringExtra("live_id");
		currentPicId = intent.getStringExtra("pic_id");
		// Page 1 starts the list over for the new live id.
		picInfo.page = 1;
		loadThread = new LivePicsLoader(picInfo, messageHandler, 0);
		loadThread.start();
	}

	@Override
	protected void onDestroy() {
		if (screenReceiver != null) {
			screenReceiver.unregister();
		}
		if (picAdapter != null) {
			picAdapter.release();
		}
		imagePager.removeAllViews();
		// Pending messages are dropped so none reach the released adapter after destroy.
		messageHandler.removeCallbacksAndMessages(null);
		// Cleared only when it still refers to this page, since another instance may have set it
		// since.
		if (currentInstance == this) {
			currentInstance = null;
		}
		super.onDestroy();
	}

	android.os.Handler messageHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				// Every message is logged with its what code, and any exception thrown while
				// handling it is printed, not rethrown.
				AppState.logEvent(tag, tag + " mag-> " + msg.what);
				switch (msg.what) {
					case 0:
						if (msg.obj != null) {
							// The loader has filled addpics; once those are shown it is emptied
							// for the next page.
							picAdapter.addItems(picInfo.addpics);
							picInfo.addpics.clear();
						}
						break;

					case 1:
						if (msg.obj != null) {
							if (msg.obj instanceof LiveDetailTpBean) {
								// orderby 1 makes the adapter put the single new item at the
								// front.
								picAdapter.addItem((LiveDetailTpBean) msg.obj, picInfo.orderby == 1);
							} else if (msg.obj instanceof ArrayList) {
								if(picInfo.orderby == 1) {picAdapter.insertItems((ArrayList<LiveDetailTpBean>) msg.obj, true, 0);}
								else {picAdapter.addItems((ArrayList<LiveDetailTpBean>) msg.obj);}
							}
							countText.setText(getString(R.string.select_total_num, imagePager.getCurrentItem() + 1, picInfo.total));
						}
						break;

					case 2:// arg1 == 1 shows the picture again, otherwise it is removed
						if(msg.obj != null && msg.obj instanceof String) {
							// Found by id: a picture pushed to the front of a newest-first list moves the
							// index stored for every other one.
							LiveDetailTpBean pic = null;
							// The last picture with a matching id wins, and pic stays null if none
							// matches.
							for(LiveDetailTpBean p : picInfo.pics) {if(msg.obj.equals(p.id)) {pic = p;}}
							if(msg.arg1 == 1) {
								picAdapter.addItem(pic, picInfo.orderby == 1);
							} else {
								picAdapter.removeItem(pic);
							}
							countText.setText(getString(R.string.select_total_num, imagePager.getCurrentItem() + 1, picInfo.total));
						}
						break;
					case 47: {
						DownLoadVideoProgress progress = (DownLoadVideoProgress) msg.obj;
						if (progress == null) {
							return;
						}
						String url = msg.getData().getString("url");
						// Views are matched by url tag, so progress for another item's download
						// does not change this view.
						if (progress != null && progress.progress_view.getTag() != null && progress.progress_view.getTag().equals(url)) {
							int pgress = msg.arg1;
							if(pgress <= 100) //100内为进度
							{
								CirclePgBar view = (CirclePgBar) progress.progress_view.findViewById(R.id.download_progress);
								view.setProgress(msg.arg1);
								progress.progress_view.setVisibility(View.VISIBLE);
							} else if(pgress == 101) //101为下载完成
							{
								progress.progress_view.setVisibility(View.GONE);
								if (progress.player_control_view != null) {
									progress.player_control_view.openUrl("", url, picAdapter.isCurrentUrl(url));
								}
							} else if(pgress == 102)
							{
								// Code 102 shows the progress view again without changing its
								// value.
								progress.progress_view.setVisibility(View.VISIBLE);
							} else if(pgress == 103)
							{
								// Code 103 shows the disabled view, if the item has one.
								if (progress.disavled != null) {progress.disavled.setVisibility(View.VISIBLE);}
							}
						}
					}
					break;
				}
				// Passed on to the default Handler as well after the switch, except for code 47
				// with no progress object, which returns first.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
