/*
 * Shows the user's gift certificates in a list under three tabs: unused, used and expired.
 * initData builds the tabs, attaches a GiftCertificateAdapter that also gets the handler, shows a
 * wait dialog and runs loadRunnable on a new thread. The worker calls PersonalApi.getGTicket with
 * currentType, pageIndex and pageSize, then posts message 1, so the handler dismisses the dialog
 * and refreshes the list. A tab click clears the adapter and posts message 0; the handler shows
 * the dialog again and switchTab sets currentType before starting another load.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.zxing.R;

import app.api.PersonalApi;

import app.adapter.GiftCertificateAdapter;


public class GiftCertificateActivity extends MyBaseActivity {

	private TextView titleView;
	private ListView giftListView;
	private View moreView;
	private LinearLayout tabContainer;
	private int tabSelectedColor;
	private int tabNormalColor;

	private HorizontalScrollView tabScrollView;//tab容器
	/**
	 * Compared with each loop index in initTabs; its default of 0 gives the first tab the selected
	 * underline.
	 */
	private double selectedTab;
	private Thread loadThread;
	/**
	 * Takes 0, 1 or 2 from switchTab and is sent to getGTicket; it is read by the worker thread.
	 */
	private int currentType =0;
	/**
	 * pageIndex moves forward only while pageIndex*pageSize is below totalCount.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private int totalCount = 0;
	private Dialog loadingDialog;
	private GiftCertificateAdapter giftAdapter;
	

	@Override
	public void LoginClick(View v) {
		int id = v.getId();
		if (id == cn.pelranor.zsyl.qmdd.activity.R.id.back) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.pelranor.zsyl.qmdd.activity.R.layout.gift_certificate_activity);
		AppState.activityStack.add(this);
		initView();
		initData();
		
	}

	/**
	 * Message 0 comes from a tab click and carries the tab index in arg1; message 1 comes from
	 * loadRunnable when a load ends.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				loadingDialog = DialogUtil.showTimedWaitDialog(GiftCertificateActivity.this, "", false);
				switchTab(msg.arg1);
				break;
			case 1:
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				// Each finished load appends one empty-string entry to the adapter's items before
				// the list is redrawn.
				giftAdapter.items.add("");
				giftAdapter.notifyDataSetChanged();
			}
		};
	};
	private void initView() {
		titleView = (TextView) findViewById(androidx.media.R.id.title);
		titleView.setText(cn.pelranor.zsyl.qmdd.activity.R.string.G_volume);
		moreView = (TextView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.more);
		LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cp.rightMargin = 15;
		moreView.setLayoutParams(cp);
		moreView.setBackgroundResource(cn.pelranor.zsyl.qmdd.activity.R.drawable.order_1080_a2_r3_c1);
		moreView.setVisibility(View.VISIBLE);
		giftListView = (ListView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.lst_gifts);
		tabScrollView = (HorizontalScrollView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.scroll_tab);
		tabContainer = (LinearLayout) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tabPager);
	}
	
	private void initData(){
		initTabs();
		// Created after initTabs has attached the tab listeners, but those listeners call
		// giftAdapter.clear() only on a click, which comes after initData returns.
		giftAdapter = new GiftCertificateAdapter(this,handler);
		giftListView.setAdapter(giftAdapter);
		loadingDialog = DialogUtil.showTimedWaitDialog(GiftCertificateActivity.this, "", false);
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}
	private Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			// With the defaults pageIndex 0, pageSize 10 and totalCount 0, the test 0 < 0 is
			// false, so the first request asks for page 0 and the clear below empties the list
			// first.
			if( (pageIndex*pageSize) < totalCount ){
				pageIndex ++ ;
			}
			if(totalCount == 0){
				giftAdapter.items.clear();
			}
			PersonalApi.getGTicket(currentType, pageIndex, pageSize );
			handler.sendEmptyMessage(1);
			loadThread = null;
		}
	};
	private void initTabs() {
		tabSelectedColor = getResources().getColor(
				R.color.darkorange);
		tabNormalColor = getResources().getColor(
				R.color.lucid);
		
		// Returns early when the container already holds three tabs, so a second call adds no
		// duplicates; the two colors above are still reloaded.
		if (tabContainer != null && tabContainer.getChildCount() == 3) {
			return;
		}
		// The cast applies to screenScale before the doubling, so a scale of 2.75 gives 2*2 = 4
		// pixels of underline height.
		int bottomHeight = (int) AppState.screenScale * 2;
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Three equal tabs span the screen: a width of 1080 gives 360 per tab, a 359-pixel title
		// and a 240-pixel underline (360/3*2).
		int tabWidth = size.x / 3;

		tabScrollView = (HorizontalScrollView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.scroll_tab);
		tabContainer = (LinearLayout) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tabPager);
		tabContainer.setBackgroundColor(getResources().getColor(R.color.lucid));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < 3; i++) {
			final AreaHolder holder = new AreaHolder();
			View view = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.gift_certficate_tab_item, null);
			LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(cp);

			holder.title = (TextView) view.findViewById(androidx.media.R.id.title);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
			lp.width = tabWidth-1;
			holder.title.setLayoutParams(lp);

			holder.line = (ImageView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.line);
			
			holder.rightBorder = (TextView) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.right_border);
			lp = (LinearLayout.LayoutParams) holder.rightBorder.getLayoutParams();
			lp.topMargin = 10;
			lp.bottomMargin = 10;
			holder.rightBorder.setLayoutParams(lp);
			// Only the last tab, index 2, hides its right border, so no divider shows at the right
			// edge.
			if(i == (3-1)){
				holder.rightBorder.setVisibility(View.GONE);
			}
			
			// The click listener later finds each tab's underline through this tag.
			view.setTag(holder);
			switch (i) {
			case 0:
				holder.title.setText("未使用(1)");

				break;
			case 1:
				holder.title.setText("已使用(2)");
				break;
			case 2:
				holder.title.setText("已过期(3)");
				break;
			}

			holder.line.setLayoutParams(new LinearLayout.LayoutParams(
					tabWidth / 3 * 2, bottomHeight));
			if (selectedTab == i) {
				holder.line.setBackgroundColor(tabSelectedColor);
			} else {
				holder.line.setBackgroundColor(tabNormalColor);
			}

			final int tabIndex = i;

			LinearLayout tabItem = (LinearLayout) view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.gift_certficate_tab_item);
			tabItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reaches tabs by child index, which requires the container's children to be
					// exactly these three tabs in the order added. The clicked tab gets the
					// selected color and starts the reload, and the others are reset.
					for (int i = 0; i < 3; i++) {
						if (i == tabIndex) {
							AreaHolder holder = (AreaHolder) tabContainer.getChildAt(tabIndex).getTag();
							holder.line.setBackgroundColor(tabSelectedColor);
							// The list is emptied before message 0 is posted, so old certificates
							// disappear while the new tab loads.
							giftAdapter.clear();		
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.arg1 = tabIndex;
							handler.sendMessage(msg);
						} else {
							
							AreaHolder holder = (AreaHolder) tabContainer.getChildAt(i).getTag();
							holder.line.setBackgroundColor(tabNormalColor);
						}
					}
				}
			});

			tabContainer.addView(view);
		}
		this.selectedTab = 0;
		tabScrollView.scrollTo(0, 0);
	}
	
	private void switchTab(int tabIndex){
		// Indexes 0, 1 and 2 map to the same type numbers; any other index keeps the previous
		// currentType but still starts a load.
		if(tabIndex == 0){
			currentType = 0;
		}else if(tabIndex == 1){
			currentType = 1;
		}else if(tabIndex == 2){
			currentType = 2;
		}
		// A new thread is started on every switch; loadThread keeps only the latest one and is set
		// back to null by the worker itself.
		loadThread = new Thread(loadRunnable);
		loadThread.start();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with the add in onCreate, so the destroyed activity leaves the shared stack.
		AppState.activityStack.remove(this);
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Back finishes the screen and consumes the key; any other key returns false after super
		// has seen it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	

	/** Views of one row, kept in the row's tag. */
	static class AreaHolder {
		TextView title, rightBorder;
		ImageView line;
	}
}
