/*
 * Shows the user's digital content in a grid under three tabs, with paged loading and an edit mode
 * for bulk delete. loadTask runs on a background thread and calls PersonalApi with pageNo + 1 and
 * tabIndex. The reply comes back to handler as what 2, and page 1 replaces the grid while later
 * pages are appended. startLoading restarts from page 1 and allows only one such thread at a time
 * through loadThread and reloadPending. The scroll listener fetches the next page when the last
 * item is visible, and the loading flag blocks a second fetch until resetTask clears it.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.PersonalApi;
import app.image.ImageCache;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class PersonalDigitalActivity extends MyBaseActivity {
	private final String TAG = "PersonalDigitalActivity";
	ImageView indicatorImg; // 选项卡指示器图片
	FrameLayout tabLayout;
	Button booksButton, picturesButton, videosButton;
	CheckBox selectAllBox; // 全选checkbox
	Button moreButton; // 编辑or完成按钮
	RelativeLayout editView;
	GridView gridView; // 数字化内容表格
	DigitalGridAdapter adapter; // 表格适配器
	Dialog progressDialog;
	boolean editMode = false ;
	int pageSize = 10 ;
	/**
	 * Set by the scroll listener when it starts a page fetch. It is cleared by resetTask once a
	 * what 2 reply has been handled.
	 */
	boolean loading = false ;
	/**
	 * Read on the background thread as the third argument of getMyDigitalList. The values are 0
	 * for books, 1 for pictures and 2 for videos.
	 */
	int tabIndex ;
	/**
	 * The last page number the server reported (msg.arg2). startLoading resets it to 0, so the
	 * next request asks for page 1. Example: page 1 arrives with arg2 1, pageNo becomes 1, and
	 * scrolling to the end then asks for page 2, which is appended.
	 */
	int pageNo = 0 ;

	Thread loadThread;
	Thread runningThread;
	/**
	 * Set when startLoading is called while the previous load thread is still alive. The next what
	 * 2 reply is then dropped and a fresh load starts instead.
	 */
	boolean reloadPending = false ;

	@Override
	public void LoginClick(View v){
		switch (v.getId()){
			case R.id.back:
				if (editMode){
					dismissAndFinish();
				}
				finish();
				break;
			case io.dcloud.base.R.id.delete:
				deleteSelected();
				break;
			case R.id.digital_books:
				selectTab(0);
				break;
			case R.id.digital_pictures:
				selectTab(1);
				break;
			case R.id.digital_videos:
				selectTab(2);
				break;
			// The button text, the edit bar's visibility, editMode and the adapter's selection
			// mode are flipped together, then the grid is redrawn.
			case R.id.more:
				if (editMode){
					moreButton.setText(R.string.digital_edit);
					editView.setVisibility(RelativeLayout.INVISIBLE);
					editMode = false ;
					adapter.setSelectionMode(false);
				}else {
					moreButton.setText(R.string.digital_complete);
					editView.setVisibility(RelativeLayout.VISIBLE);
					editMode = true ;
					adapter.setSelectionMode(true);
				}
				adapter.notifyDataSetChanged();
				break;
			// Toggling the box fires its change listener, which applies the new state to every
			// item.
			case R.id.select_all:
				selectAllBox.setChecked(!selectAllBox.isChecked());
				break;
		}
	}

	public void dismissAndFinish(){
		if (progressDialog != null){
			progressDialog.dismiss();
		}
		finish();
	}
	/**
	 * Crops the cached indicator bitmap to one third of the screen width, one slot per tab, at its
	 * full height. Example: a 1080 px screen gives a 360 px indicator. Bitmap.createBitmap throws
	 * if the source bitmap is narrower than that width.
	 */
	public void initIndicator(){
		Bitmap bit = ImageCache.getLocalBitmap(R.drawable.qmfw_a_1080_r16_c7_s1, "qmfw_a_1080_r16_c7_s1");
		int h = bit.getHeight() ;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int w = metrics.widthPixels / 3 ;
		Bitmap newBit = Bitmap.createBitmap(bit, 0,0,w,h);
		indicatorImg.setImageBitmap(newBit);
	}
	public void initTabs(){
		tabLayout = (FrameLayout) findViewById(R.id.digital_tab);
		indicatorImg = (ImageView) tabLayout.findViewById(R.id.indicator_img);
		initIndicator();
	}
	public void initViews(){
		TextView title = (TextView)findViewById(androidx.media.R.id.title) ;
		title.setText(R.string.digital_title);
		moreButton = (Button) findViewById(R.id.more);
		moreButton.setText(R.string.digital_edit);
		gridView =(GridView) findViewById(R.id.digital_list);
		editView = (RelativeLayout) findViewById(R.id.edit_view);
		editView.setVisibility(RelativeLayout.GONE);
		selectAllBox = (CheckBox) editView.findViewById(R.id.select_unselect);
		selectAllBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// adapter.setChecked also sets adapter.checked, which deleteSelected uses for rows
				// that have no holder.
				adapter.setChecked(isChecked);
				adapter.notifyDataSetChanged();
			}
		});
		// The three tab buttons are looked up inside tabLayout, so initTabs has to set tabLayout
		// first.
		initTabs();
		booksButton =(Button)tabLayout.findViewById(R.id.digital_books);
		picturesButton = (Button)tabLayout.findViewById(R.id.digital_pictures);
		videosButton = (Button) tabLayout.findViewById(R.id.digital_videos);
	}
	public void startLoading(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtil.showTimedWaitDialog(this, "",false);
		// With pageNo at 0, loadTask asks for page 1, whose reply replaces the grid instead of
		// adding to it.
		pageNo = 0 ;
		// At most one load thread runs at a time. A new thread starts only if none exists or the
		// last one has terminated; otherwise the load is repeated when the running one reports back.
		if (loadThread == null || loadThread.getState() == Thread.State.TERMINATED) {
			loadThread = new Thread(loadTask);
			loadThread.start();
		} else {
			reloadPending = true ;
		}

	}
	/**
	 * Slides the indicator to the chosen button's x position, then reloads from page 1 for that
	 * tab. An index outside 0 to 2 skips the animation but still reloads.
	 */
	public void selectTab(int index){
		tabIndex = index ;
		switch (tabIndex){
			case 0:
				animateIndicator(booksButton.getX());
				break;
			case 1:
				animateIndicator(picturesButton.getX());
				break;
			case 2:
				animateIndicator(videosButton.getX());
				break;
		}
		startLoading();
	}
	public void deleteSelected (){
		DigitalGridAdapter.ViewHolder holder ;
		// Walking from the end means removing index i never shifts the lower indexes that are
		// still to be checked.
		for (int i= adapter.getCount() - 1; i >= 0; i --){
			holder = (DigitalGridAdapter.ViewHolder) adapter.getItem(i);
			// A row not shown yet has no holder, and takes the state every row is given.
			if (holder == null ? adapter.checked : holder.checkBox.isChecked()){
				adapter.removeItem(i);
			}
		}
		adapter.notifyDataSetChanged();
	}
	public void animateIndicator(float toX){
		// Animates the view's "X" property (setX) from its current position over 300 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(indicatorImg, "X", toX);
		animator.setDuration(300);
		animator.start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_digital);
		AppState.activityStack.add(this);
		AppState.currentPageTag = TAG ;
		initViews();
		// Set before startLoading, so the first fetch is for the books tab.
		tabIndex = 0 ;
		// The adapter gets the same handler, whose what 1 case only redraws the grid.
		adapter = new DigitalGridAdapter(getBaseContext(), getLayoutInflater(), handler);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(scrollListener);
		startLoading();
	}

	public Runnable errorTask = new Runnable() {
		@Override
		public void run() {
			try {
				throw new NullPointerException();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Called directly on the main thread after each handled reply. Clearing loading lets the next
	 * scroll to the end fetch again.
	 */
	public Runnable resetTask = new Runnable() {
		@Override
		public void run() {
			try {
				loading = false;
				runningThread = null ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			// Asks for the page after the last one shown. The result is posted to handler with what == 2.
			PersonalApi.getMyDigitalList(pageNo + 1, 8, tabIndex, handler, 2);
		}
	};

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
					case 1:
						adapter.notifyDataSetChanged();
						break;
					case 2:
						// A reply to an earlier request is ignored. The load is repeated with the
						// current tabIndex and pageNo, and the wait dialog stays up until that
						// reply arrives.
						if (reloadPending) {
							reloadPending = false ;
							loadThread = new Thread(loadTask);
							loadThread.start();
							break;
						}
						if(progressDialog != null) {progressDialog.dismiss();}

						// Items change only when arg1 is 0 and obj is not null. Any other reply
						// leaves the grid as it was.
						if (msg.arg1 == 0) {
							if (msg.obj != null) {
								ArrayList userArrayListHashMap = (ArrayList) msg.obj;
								pageNo = msg.arg2 ;
								// Example: arg2 1 replaces all items, while arg2 3 appends the new
								// list after pages 1 and 2.
								if (msg.arg2 == 1) {
									adapter.setItems(userArrayListHashMap);
								}
								else {
									adapter.addItems(userArrayListHashMap);
								}
							}
						}
						// Runs after failed replies too, so scrolling to the end again retries the
						// same page.
						resetTask.run();
						break;
				}
				super.handleMessage(msg);
			} catch (Exception err) {
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires on any scroll state change while the final item is visible. The loading flag
			// keeps this to one fetch at a time.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if(!loading) {
					loading = true;
					runningThread = new Thread(loadTask);
					runningThread.start();
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		AppState.activityStack.remove(this);
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		backKeyEnabled = false;
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editMode){
				dismissAndFinish();
			}else {
				finish();
			}

		}
		return false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the page tag again on return, since other pages overwrite it.
		AppState.currentPageTag = TAG ;
	}
}
