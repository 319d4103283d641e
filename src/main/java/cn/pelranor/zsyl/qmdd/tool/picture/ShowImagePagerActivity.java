/*
 * Previews media items in a swipeable pager and lets the user pick up to maxCount of them. The
 * chosen URI strings go back to the caller. onCreate reads the launch extras, shows a wait dialog
 * and starts loadRunnable on a background thread. The runnable queries MediaLoader starting from
 * the count already loaded and posts the batch to handler, which builds the adapter on the first
 * batch through showPictures and adds later batches to it. Each page change updates currentItem,
 * the check icon and the page counter, and requests the next batch near the end of the loaded
 * list.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.text.FormatUtils;
import app.text.TextHelper;

import cn.pelranor.zsyl.image.ImageViewPager;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.MediaLoader;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主要功能：媒体文件预览
 */
public class ShowImagePagerActivity extends MyBaseActivity {
	
	private final String TAG = ShowImagePagerActivity.class.getSimpleName();
	
	private ImageViewPager viewPager;
	
	ShowImagePagerAdapter adapter;
	/**
	 * 页面类型
	 */
	int pageType = 0;
	
	/**
	 * Holds the worker thread of the load in progress; the runnable clears this reference itself
	 * when it finishes.
	 */
	Thread loadThread;
	
	/**
	 * 是否正在加载下一批数据，仅在主线程读写
	 */
	boolean loadingMore;
	
	/**
	 * 数据类型
	 */
	int fileType;
	
	FileInfo currentItem;
	
	int selectedIcon = R.drawable.circular_orange_ff9936_border_gray_dddddd_20x20;
	int unselectedIcon = R.drawable.circular_border_gray_dddddd_20x20;
	/**
	 * Keys are selected URI strings, giving quick membership checks, while selectedPaths keeps the
	 * selection order that is returned; every change updates both together.
	 */
	HashMap selectedMap = new HashMap<>();
	ArrayList selectedPaths;
	
	int startPosition;
	MyImageView checkBox;
	TextView pageNumText;
	Button moreButton;
	View bottomBar;
	String sendText, topImagePath;
	/**
	 * Selection limit taken from the total_sel extra; 1 means single-select, which the more button
	 * handles specially.
	 */
	int maxCount = 1;
	/**
	 * 数据总数
	 */
	int dataTotal;
	
	
	Dialog loadingDialog;
	
	/**
	 * Registered at the end of showPictures and unregistered in onDestroy.
	 */
	ScreenWatcherBroadcastReceiver screenReceiver;
	
	/**
	 * 加载数据时使用的类型，由页面类型决定
	 */
	int viewType;
	
	@Override
	public void LoginClick(View v) {
		// The back button returns the current selection with RESULT_OK; the more button returns it
		// with code 1003 and finish=true.
		switch(v.getId()) {
			case R.id.back: {
				// 返回
				Intent data = new Intent();
				data.putStringArrayListExtra("pic", selectedPaths);
				setResult(RESULT_OK, data);
				finish();
			} break;
			
			// 选择或取消选择当前项
			case R.id.child_checkbox: {
				if(adapter == null) {
					return;
				}
				// A size of zero or less means the file is missing; the toast differs depending on
				// whether the item is a video (isFolder true) or an image.
				if(currentItem.getSize() <= 0) {
					if(!currentItem.isFolder()) {
						DateTimeUtils.showToastResourceShort(this, R.string.photo_gallery_pictrue_no_exist);
					} else {
						DateTimeUtils.showToastResourceShort(this, R.string.photo_gallery_video_no_exist);
					}
					return;
				}
				// 300 * 1024 * 1024 is 314,572,800 bytes; any larger item is refused here, whether
				// it is an image or a video.
				if(currentItem.getSize() > 300 * 1024 * 1024) {
					DateTimeUtils.showToastResourceShort(this, R.string.upload_video_above_300m);
					return ;
				}
				int size = selectedPaths.size();
				String path = currentItem.getUriString();
				// 选择
				if(size < maxCount && selectedMap.get(path) == null) {
					selectedMap.put(path, true);
					selectedPaths.add(path);
					moreButton.setText(getString(R.string.text_max_len_and_title, sendText, selectedPaths.size(), maxCount));
					checkBox.setImageResource(selectedIcon);
				} else {
					// 取消选择
					if(selectedMap.get(path) != null) {
						selectedMap.remove(path);
						// Removes only the first equal entry, then break ends the scan, because
						// the list has just shrunk.
						for (int i = 0; i < size; i++) {
							if(i < selectedPaths.size() && selectedPaths.get(i) != null
									&& ((String)selectedPaths.get(i)).equals(path)) {
								selectedPaths.remove(i);
								break;
							}
						}
						moreButton.setText(getString(R.string.text_max_len_and_title, sendText, selectedPaths.size(), maxCount));
						checkBox.setImageResource(unselectedIcon);
					}
				}
			} break;
			
			case R.id.more: {
				// 如果是单选模式，则将当前选择的数据加入到集合中
				if(selectedPaths.isEmpty() && maxCount == 1) {
					boolean isVideo = currentItem.isFolder();
					if(currentItem.getSize() <= 0) {
						if(!isVideo) {
							DateTimeUtils.showToastResourceShort(ShowImagePagerActivity.this, R.string.photo_gallery_pictrue_no_exist);
						} else {
							DateTimeUtils.showToastResourceShort(ShowImagePagerActivity.this, R.string.photo_gallery_video_no_exist);
						}
						return;
					}
					if(isVideo && currentItem.getSize() > 300 * 1024 * 1024) {
						DateTimeUtils.showToastResourceShort(this, R.string.upload_video_above_300m);
						return ;
					}
					String path = currentItem.getUriString();
					selectedPaths.add(path);
				}
				Intent data = new Intent();
				data.putStringArrayListExtra("pic", selectedPaths);
				data.putExtra("finish", true);
				// Code 1003 with finish=true tells the caller a selection was confirmed, unlike
				// the RESULT_OK sent when backing out.
				setResult(1003, data);
				finish();
			} break;
			
			case R.id.btn_edit: {
				// 编辑
				Intent intent = new Intent(ShowImagePagerActivity.this, ShowImageScanActivity.class);
				intent.putExtra("path", currentItem.getUriString());
				intent.putExtra("send_str", sendText);
				// The edit screen's answer comes back through onActivityResult under this same
				// request code.
				startActivityForResult(intent, 1003);
			} break;
			
			default:
				break;
		}
	}
	
	public void showPictures(ArrayList collection) {
		// Page height leaves 75 scaled units for the title area, plus 50 more when the bottom bar
		// shows (page types 0 and 2). For example, a 1920-pixel screen at scale 3 gives 1920 - 225
		// - 150 = 1545.
		int height = AppState.screenHeight - (int)(75 * AppState.screenScale);
		if(pageType == 0 || pageType ==2) {
			height -= (int)(50 * AppState.screenScale);
		}
		adapter = new ShowImagePagerAdapter(this, TAG, collection, AppState.screenWidth, height);
		// Set before setAdapter so that, as pages are built, the adapter knows which page is
		// current.
		adapter.currentPosition = startPosition;
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				if(adapter == null) {
					return ;
				}
				// Pauses or resets the page being left; selectPosition then moves the adapter to
				// the new page.
				adapter.stopCurrentItem();
				adapter.selectPosition(position);
				currentItem = (FileInfo) adapter.items.get(position);
				
				if(selectedMap.get(currentItem.getUriString()) != null) {
					checkBox.setImageResource(selectedIcon);
				} else {
					checkBox.setImageResource(unselectedIcon);
				}
				pageNumText.setText((position + 1) + "/" + dataTotal);
				// 判断是否需要加载更多数据
				if(position >= adapter.items.size() - 2
						&& adapter.items.size() < dataTotal && !loadingMore) {
					// The next batch is requested on reaching the last two loaded pages while more
					// data exists. For example, with 20 loaded of 50, index 18 starts a load.
					// loadingMore blocks a second thread until the handler clears it.
					loadingMore = true;
					loadThread = new Thread(loadRunnable);
					loadThread.start();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// startPosition must fall inside the first batch; onCreate enlarges the batch size when
		// needed to make sure it does.
		currentItem = (FileInfo) adapter.items.get(startPosition);
		if(selectedMap.get(currentItem.getUriString()) != null) {
			checkBox.setImageResource(selectedIcon);
		} else {
			checkBox.setImageResource(unselectedIcon);
		}
		
		screenReceiver = new ScreenWatcherBroadcastReceiver(this);
		screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				// Turning the screen off pauses the current item if it is a video.
				adapter.pauseIfVideo();
				releaseWakeLock();
			}

			@Override
			public void onUserPresent() {

			}
		});
		screenReceiver.register();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-cancelled edit result that carries pic_cut is forwarded. The comma-separated
		// pic_cut becomes the pic list, and the original flag is passed through.
		if (requestCode == 1003 && resultCode != 0 && null != data && null != data.getStringExtra("pic_cut")) {
			Intent dataIntent = new Intent();
			dataIntent.putStringArrayListExtra("pic", TextHelper.splitToList(data.getStringExtra("pic_cut"), ",", true));
			dataIntent.putExtra("finish", true);
			dataIntent.putExtra("original", data.getBooleanExtra("original", false));
			setResult(1003, dataIntent);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_sel_preview);
		sendText = getIntent().getStringExtra("send_str");
		String title = getIntent().getStringExtra("title");
		topImagePath = FormatUtils.nullToEmpty(getIntent().getStringExtra("topImagePath"));
		
		dataTotal = getIntent().getIntExtra("data_total", 0);
		fileType = getIntent().getIntExtra("filetype", 0);
		// The preselected paths may be absent, in which case an empty list is created below.
		selectedPaths = getIntent().getStringArrayListExtra("pic");
		maxCount = getIntent().getIntExtra("total_sel", 1);
		if(selectedPaths == null) {
			selectedPaths = new ArrayList<>();
		} else {
			int size = selectedPaths.size();
			// Fills selectedMap from the preselected paths so their pages show as ticked.
			for (int i = 0; i < size; i++) {
				selectedMap.put((String) selectedPaths.get(i), true);
			}
		}
		
		startPosition = getIntent().getIntExtra("position", 0);
		pageType = getIntent().getIntExtra("page", 0);
		// Page type 3 maps to view type 2, page type 2 maps to 0, and any other value maps to 1.
		viewType = pageType==3 ? 2 : pageType==2 ? 0 : 1;
		TextView titleText = findViewById(androidx.media.R.id.title);
		titleText.setText(title);
		moreButton = (Button) findViewById(R.id.more);
		moreButton.setText(getString(R.string.text_max_len_and_title, sendText, selectedPaths.size(), maxCount));
		bottomBar = findViewById(com.bun.miitmdid.R.id.bottom);
		moreButton.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
		// Page types 0 and 2 show the bottom bar and the count label; other types hide the bar and
		// show only sendText on the button.
		if(pageType == 0 || pageType ==2) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			moreButton.setText(sendText);
			bottomBar.setVisibility(View.GONE);
		}
		checkBox = (MyImageView) findViewById(R.id.child_checkbox);
		pageNumText = findViewById(R.id.pic_show_num);
		pageNumText.setText((startPosition + 1) + "/" + dataTotal);
		viewPager = (ImageViewPager) findViewById(R.id.pic_show);
		// 保证首次加载的数量覆盖起始位置
		 defaultSpacing = defaultSpacing - startPosition <= 0 ? startPosition + 5 : defaultSpacing;
		
		// The handler dismisses this dialog when the first batch arrives.
		loadingDialog = DialogUtil.showWaitDialog(this);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(screenReceiver != null) {
			screenReceiver.unregister();
		}
		if(adapter != null) {
			adapter.release();
		}
		
		selectedPaths.clear();
		selectedPaths = null;
		selectedMap.clear();
		viewPager.removeAllViews();
		// Drops batches that are queued but not yet handled.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the selection with RESULT_OK, like the back button; for other keys
		// the base handler runs and false is returned.
		backKeyEnabled = false;
		super.onKeyDown(keyCode, event);
		switch (keyCode) { 
            case KeyEvent.KEYCODE_BACK: {
				Intent data = new Intent();
				data.putStringArrayListExtra("pic", selectedPaths);
				setResult(RESULT_OK, data); 
				finish();
            	return true; 
            }  
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(adapter != null) {
			adapter.pauseIfVideo();
		}
	}

	
	/**
	 * 从当前已加载的数量开始加载下一批数据
	 */
	public Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// The offset is the number of items already loaded, so each run fetches the next
			// defaultSpacing items. fileType 2 ignores topImagePath and always uses type 2.
			int spacing = adapter == null ? 0 : adapter.items.size();
			ArrayList list;
			if(fileType == 2) {
				list = MediaLoader.loadImages(getApplicationContext(), "", spacing, defaultSpacing, 2);
			} else {
				list = MediaLoader.loadImages(getApplicationContext(), topImagePath, spacing, defaultSpacing, viewType);
			}
			// arg1 carries the offset that was used; the handler reads only what and obj.
			handler.sendMessage(handler.obtainMessage(0, spacing, 1, list));
			
			loadThread = null;
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				AppState.logEvent(TAG, TAG + " mag-> " + msg.what);
				// 初始化加载完成之后的更新
				if(msg.what == 0) {
					// Every message with what 0 clears loadingMore and the dialog; a null list
					// leaves the pager unchanged.
					loadingMore = false;
					if(loadingDialog != null)
						loadingDialog.dismiss();
					if(msg.obj != null) {
						if(adapter == null) {
							showPictures((ArrayList) msg.obj);
						} else {
							adapter.setData((ArrayList) msg.obj);
						}
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The exit flag is reset when read, so it closes only one screen.
		if(AppState.exitFlag) {
			AppState.exitFlag = false;
			finish();
		}
	}
}
