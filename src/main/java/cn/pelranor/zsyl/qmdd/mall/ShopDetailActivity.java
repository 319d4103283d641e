/*
 * Shows one club's shop: a header with logo, name, type and subscription count, a filter bar, and
 * a product list that switches between a two-column grid and a single-column list. ShopLoader
 * fills `shopInfo` and answers on handler code 0; onRetry loads page 1, and scrolling to the end
 * loads later pages. Subscribing runs SectorSubscribeTask, which answers on code 2, and the club
 * info screen can also report a subscription change. Once either changes the subscription,
 * `returnResult` is set and closing the screen hands the new state back to the caller.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.basetype.FilterOptionAdapter;
import app.image.ImageCache;
import app.mall.loader.ShopLoader;
import app.subscribe.task.SectorSubscribeTask;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.ChatShare;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubInformationActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.mall.adapter.MallRecyclerAdapter;
import cn.pelranor.zsyl.qmdd.mall.bean.MallShopInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class ShopDetailActivity extends NetworkTipsBaseActivity {
	ImageView logoView;
	TextView nameView;
	TextView typeView;
	TextView subscribeTextView;
	Button subscribeButton;

	/**
	 * Taken from the "club_id" intent extra, which must be present or onCreate fails.
	 */
	String clubId;
	MyImageView switchView;
	SwipeRefreshLayout refreshLayout;
	RecyclerView recyclerView;
	MallRecyclerAdapter shopAdapter;
	LinearLayoutManager linearLayoutManager;
	GridLayoutManager gridLayoutManager;
	/**
	 * Shared with ShopLoader: holds the club header fields, filter options, page, per_page, total
	 * and the latest page of products.
	 */
	MallShopInfo shopInfo = new MallShopInfo();
	/**
	 * Non-null while a page load runs, so scrolling does not start a second one.
	 */
	ShopLoader shopThread;
	int orangeColor;
	int grayColor;
	View detailView;
	int listPadding;
	View listContainer;
	DropDownPopup filterPopup;
	FilterOptionAdapter filterAdapter;

	@Override
	public boolean closeActivity(boolean ret) {
		if(returnResult) {
			Intent d = new Intent();
			d.putExtra("subscribe", shopInfo.is_subscribe);
			setResult(Activity.RESULT_OK, d);
		}
		if(!ret)
			finish();
		return ret;
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			closeActivity(false);
			break;
		case io.dcloud.base.R.id.tv_name:
		case R.id.iv_logo:
			if (isDoubleClick())
				return;
			Intent group_intent = new Intent(this, ClubInformationActivity.class);
			group_intent.putExtra("club_id", shopInfo.club_id);
			group_intent.putExtra("club_name", shopInfo.club_name);
			startActivityForResult(group_intent, 1021);
			break;
		case R.id.iv_change:
			// viewType 2 is the grid; only the grid gets side padding, so switching to the list
			// removes it.
			if(shopAdapter.viewType == 2) {
				recyclerView.setLayoutManager(linearLayoutManager);
				listContainer.setPadding(0, 0, 0, 0);
				shopAdapter.setViewType(1);
				switchView.setImageResource(R.drawable.qiehuanliebiao2_gray_60x60);
			} else {
				recyclerView.setLayoutManager(gridLayoutManager);
				listContainer.setPadding(listPadding, 0, listPadding, 0);
				shopAdapter.setViewType(2);
				switchView.setImageResource(R.drawable.qiehuanliebiao1_gray_60x60);
			}
			shopAdapter.notifyDataSetChanged();
			break;
		case R.id.iv_search:
			if (isDoubleClick())
				return;
			Intent search_intent = new Intent(this, MallHomeSearchHistoryActivity.class);
			search_intent.putExtra("club_id", shopInfo.club_id);
			search_intent.putExtra("search", "");
			startActivity(search_intent);
			break;
		case R.id.bt_subscribe:
			if (dialog != null)
				dialog.dismiss();
			if (dialog != null)
				dialog.dismiss();
			dialog = DialogUtil.showTimedWaitDialog(this, "", false);
			// Sends the current subscription state so the task can toggle it; the reply comes back
			// as handler code 2.
			new SectorSubscribeTask("11", "S"+shopInfo.club_id, 0, shopInfo.is_subscribe, handler, 2).start();
			break;
		case R.id.cs_btn:
			if(shopInfo != null && shopInfo.club_id != null) {
				// The club id is parsed to an int for the chat call.
				ChatShare.startChatDirect(this, FormatUtils.parseInt(shopInfo.club_id), shopInfo.club_name, 1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Subscribed (1) shows the "already" text in gray on a gray outline; otherwise the subscribe
	 * text in orange.
	 */
	public void updateSubscribeView() {
		subscribeTextView.setText(getString(R.string.subscribe_time, DateTimeUtils.formatCount(shopInfo.subscribes)));
		subscribeButton.setText(shopInfo.is_subscribe == 1 ? R.string.subscribe_already : R.string.subscribe);
		subscribeButton.setTextColor(shopInfo.is_subscribe == 1 ? grayColor : orangeColor);
		subscribeButton.setBackgroundResource(shopInfo.is_subscribe == 1 ? R.drawable.rounded_corners_gray_aaaaaa_7dp : R.drawable.rounded_corners_orange_7dp);
	}

	public void updateClubInfo() {
		// `club_type` stays null until the loader has filled the header, so the header is left
		// alone until then.
		if(shopInfo.club_type == null)
			return;
		// For example a screen scale of 3 gives a 150-pixel logo request.
		int logo_width = (int) (50 * AppState.screenScale);

		ImageCache.displayImage(logoView, shopInfo.club_logo, logo_width, 0);
		nameView.setText(shopInfo.club_name);
		typeView.setText(shopInfo.club_type);
		updateSubscribeView();
	}

	@Override
	public void handleCustomMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case 0:
			// 商城列表信息
			updateClubInfo();
			if (msg.arg1 == 0) {
				// Filters are filled only from the first successful page 1, so later reloads keep
				// the options and choices already on screen.
				if (shopInfo.page == 1) {
					if(filterAdapter.items.size() == 0) {
						filterAdapter.replaceItems(shopInfo.filter, false);
					}
					shopAdapter.replaceData(shopInfo.datas);
				}
				else
					shopAdapter.appendData(shopInfo.datas);
			}
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			shopThread = null;
			if (dialog != null)
				dialog.dismiss();
			// State 0 shows the list, state 1 an error screen for a negative arg1, and state 2 the
			// loader's message when the list is just empty.
			if (shopAdapter.data.size() > 0)
				showState(0);
			else if (msg.arg1 < 0)
				showState(1);
			else
				showStateWithMessage(2, msg.obj.toString());
			break;
		case 2:
			if (dialog != null)
				dialog.dismiss();
			if (msg.arg1 == 0) {
				returnResult = true;
				// A `control` of 0 means the shop is now subscribed; for example 10 subscribers
				// and control 0 give is_subscribe 1 and 11 subscribers, any other value
				// unsubscribes and subtracts one.
				int control = msg.getData().getInt("control");
				shopInfo.is_subscribe = control == 0 ? 1 : 0;
				shopInfo.subscribes += shopInfo.is_subscribe == 1 ? 1 : -1;
				updateSubscribeView();
			}
			DateTimeUtils.showToastText(this, (String) msg.obj);
			break;
		}
	}

	@Override
	public void onRetry() {
		if (dialog != null)
			dialog.dismiss();
		dialog = DialogUtil.showWaitDialogWithMessage(this, "");
		shopInfo.page = 1;
		shopThread = new ShopLoader(shopInfo, handler, 0);
		shopThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 1021:
			// -1 means the club screen did not report a subscription change, so nothing is
			// updated.
			int subscribe = data.getIntExtra("subscribe", -1);
			if(subscribe != -1) {
				returnResult = true;
				shopInfo.is_subscribe = subscribe;
				shopInfo.subscribes += subscribe == 1 ? 1 : -1;
				updateSubscribeView();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		addHeadView(R.layout.club_detail_top);
		addHeadView(R.layout.mall_shop_header_showchange);
		setContentLayout(R.layout.normal_recycleview_none_divider);
		addBottomView(R.layout.mall_shop_bottom);
		Bundle bundle = getIntent().getExtras();
		clubId = bundle.get("club_id").toString();
		shopInfo.club_id = clubId;
		findViewById(R.id.head_view).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
		detailView = findViewById(R.id.club_detail);
		nameView = (TextView) findViewById(io.dcloud.base.R.id.tv_name);
		typeView = (TextView) findViewById(R.id.tv_type);
		logoView = (ImageView) findViewById(R.id.iv_logo);
		subscribeTextView = (TextView) findViewById(R.id.tv_subscribe);
		subscribeButton = (Button) findViewById(R.id.bt_subscribe);
		switchView = (MyImageView) findViewById(R.id.iv_change);

		//.................初始化头部过滤选项控件信息...................................................//
		LinearLayout headerView = findViewById(R.id.header_linearview);
		// Options with is_order 1 reload at once; others open a drop-down of their type_array, and
		// a new choice updates the option, its label and the list.
		filterAdapter = new FilterOptionAdapter(headerView, this, new ItemClickListener() {
			@Override
			public void onItemClick(final int option_pos, final int type_pos) {
				if(filterPopup != null)
					filterPopup.dismiss();
				final FilterOptionInfo option = shopInfo.filter.get(type_pos);
				if(option.is_order == 1) {
					onRetry();
					return;
				}
				final TextView textView = (TextView) filterAdapter.textViewsById.get(option_pos);
				if (option.type_array.size() > 0) {
					filterPopup = new DropDownPopup(ShopDetailActivity.this, option.type_array, option.sel_pos, null, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int which_pos, long id) {
							String type_id = option.type_array.get(which_pos).id;
							// Picking the choice already selected only closes the drop-down, with
							// no reload.
							if (type_id.equals(option.sel_id)) {
								filterPopup.dismiss();
								filterPopup = null;
								return;
							}
							// 更新UI
							option.sel_name = option.type_array.get(which_pos).content;
							option.sel_id = type_id;
							option.sel_pos = which_pos;
							textView.setText(option.sel_name);

							onRetry();
							filterPopup.dismiss();
							filterPopup = null;
						}
					}, 0, DateTimeUtils.getViewY(textView) + textView.getHeight(), AppState.screenWidth, spacing / 5);
				}
			}
		});

		// 颜色
		orangeColor = getResources().getColor(R.color.orange_ff7e00);
		grayColor = getResources().getColor(R.color.gray_aaaaaa);

		//商品列表....
		listPadding = (int) (7 * AppState.screenScale);
		listContainer = findViewById(R.id.normal_recycleview);
		// The grid starts with 7-pixel-per-scale side padding, which the layout toggle removes for
		// the list.
		listContainer.setPadding(listPadding, 0, listPadding, 0);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRetry();
			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
		linearLayoutManager = new LinearLayoutManager(this);
		gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		// Each of the two grid columns gets half of the width left after the margins; with width
		// 1080 and spacing 20 that is (1080 - 20*14*3/10)/2 = (1080-84)/2 = 498.
		int imageWidth = (AppState.screenWidth - spacing * 14 * 3 / 10) / 2;
		shopAdapter = new MallRecyclerAdapter(this, imageWidth, 2);
		recyclerView.setAdapter(shopAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Fires only when the list cannot scroll further down and has come to rest.
				if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (shopInfo.total > shopInfo.per_page && shopThread == null) {
						// Next page is the pages already held, rounded up, plus one; with 40 items
						// and per_page 20 that is (40+19)/20+1 = 3.
						shopInfo.page = (shopAdapter.data.size() + shopInfo.per_page - 1) / shopInfo.per_page + 1;
						shopThread = new ShopLoader(shopInfo, handler, 0);
						shopThread.start();
					}
				}
			}
		});

		onRetry();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops a running loader when the screen goes away.
		if (shopThread != null && !shopThread.isInterrupted())
			shopThread.interrupt();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
