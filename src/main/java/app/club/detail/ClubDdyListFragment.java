/*
 * Shows a club's store-activity list, with a filter header and paging that follow the same pattern
 * as the related-course list. ClubDdyLoader threads fill the shared ClubDetailShow and report back
 * through handler. onMessage applies each page, then clears loadThread so the next load can start.
 * A filter choice made while a load is running sets filterChanged, and the reload happens after
 * that load completes. loadIfEmpty does not call onRetry directly; it goes through the list view's
 * startRefresh.
 */
package app.club.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.FilterOptionAdapter;
import app.club.detail2.ClubDdyAdapter;
import app.club.ClubDdyLoader;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailDdyBean;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

import org.json.JSONObject;

// 相关店动态列表
public class ClubDdyListFragment extends RetryBaseLayout {
	MsgListView listView;
	/**
	 * One static flag shared by all instances; setting it makes loadIfEmpty reload even when items
	 * are already shown.
	 */
	public static boolean needRefresh;

	FilterOptionAdapter filterView;	// 筛选
	LinearLayout headerLayout;
	DropDownPopup filterPopup;

	public Thread loadThread;
	final int pageSize = 3;

	ClubDetailShow clubDetail;
	ClubDdyAdapter adapter;

	Context context;
	/**
	 * Records a filter change that still needs a reload. onRetry resets it only when it gets past
	 * the running-load guard.
	 */
	private boolean filterChanged;
	
	public ClubDdyListFragment(Activity c, ClubDetailShow clubDetail) {
		super(c, R.layout.refresh_listview_none_divider);
		addHeadView(R.layout.header_linearview);

		context = c;
		this.clubDetail = clubDetail;
		initView();
	}

	private void initView() {
		headerLayout = (LinearLayout) findView(R.id.header_linearview);
		headerLayout.setPadding(padding, 0, padding, 0);
		headerLayout.setVisibility(View.GONE);
		filterView = new FilterOptionAdapter(headerLayout, activity, new ItemClickListener() {
			@Override
			public void onItemClick(int tag, int index) {
				if(filterPopup != null)
					filterPopup.dismiss();
				// The option comes from clubDetail.filter at the clicked index, and its label view
				// is looked up by tag. No popup opens for an option with an empty type_array.
				final FilterOptionInfo option = clubDetail.filter.get(index);
				final TextView textView = (TextView)filterView.textViewsById.get(tag);
				if(option != null && option.type_array.size() > 0) {
					filterPopup = new DropDownPopup(activity, option.type_array, option.sel_pos, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							SimpleBean cur = option.type_array.get(position);
							String id = cur.id;
							// Choosing the id that is already selected only dismisses the popup;
							// otherwise the name, id and position are stored on the option before
							// reloading.
							if(!id.equals(option.sel_id)) {
								option.sel_name = option.type_array.get(position).content;
								option.sel_id = id;
								option.sel_pos = position;
								textView.setText(option.sel_name);
								// onRetry returns at once while a load is running, so the new
								// selection is reloaded when that load finishes.
								filterChanged = true;
								onRetry();
							}
							filterPopup.dismiss();
							filterPopup = null;
						}
					}, textView, padding*14, padding/5);
				}
			}
		}, R.style.textsize_39px);

		listView = (MsgListView) findView(R.id.refresh_listview);
		adapter = new ClubDdyAdapter(activity, clubDetail.from_gfid);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

			@Override
			public void onTouch(MotionEvent event) {
				TouchUtils.handleTouch(this, event);
			}

			@Override
			public void onRefresh() {
				onRetry();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching the bottom loads more only while the total exceeds both per_page and
				// the loaded count and no loader thread exists. The page formula is ceiling(loaded
				// / per_page) + 1; for example, 30 loaded with per_page 10 gives 39/10 + 1 = 4.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& clubDetail.total > clubDetail.per_page
						&& clubDetail.total > adapter.items.size()
						&& loadThread == null) {
					// 达到底部时加载下一页数据
					clubDetail.page = (adapter.items.size() + clubDetail.per_page - 1)
							/ clubDetail.per_page + 1;
					loadThread = new ClubDdyLoader(clubDetail, handler, 0);
					loadThread.start();
				}
			}
		});
		
		setState(0);
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 0:	// 数据加载完成
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Filter options are copied into the header only while it has none, so later pages do
			// not rebuild it.
			if(filterView.items.size() == 0 && clubDetail.filter.size() > 0) {
				filterView.replaceItems(clubDetail.filter, false);
				headerLayout.setVisibility(View.VISIBLE);
			}
			if (msg.arg1 == 0) {
				if (msg.arg2 == 1) {
					// A page value of 1 means the load came from onRetry, so the data replaces the
					// list rather than being appended.
					if (clubDetail.page == 1)
						adapter.setData((ArrayList<ClubDetailDdyBean>)clubDetail.obj);
					else
						adapter.addData((ArrayList<ClubDetailDdyBean>)clubDetail.obj);
				}
			}
			listView.completeRefreshWithTotal(true, clubDetail.total);

			if (adapter.items.size() == 0) {
				// A result of -100 with no items shows state 1; other empty results show the
				// loader's message or the no-data text.
				if (msg.arg1 == -100)
					setState(1);
				else
					setStateWithText(2,
							msg.obj == null ? activity
									.getString(R.string.no_data) : msg.obj
									.toString());
			} else
				setState(0);

			// Cleared before the filterChanged check, so the replayed onRetry is not blocked by
			// the load that just finished.
			loadThread = null;
			if(filterChanged)
				onRetry();
			break;
		case 3:	// 删除条目
			// Keeps the footer total in step with the row that is removed.
			clubDetail.total--;
			listView.updateFooter(clubDetail.total, false);
			adapter.removeItem(msg.arg1);
			break;
		}
	}
	
	@Override
	public void dismissDialog() {
		super.dismissDialog();
		if(filterPopup != null) {
			filterPopup.dismiss();
			filterPopup = null;
		}
	}

	@Override
	public void onRetry() {
		if(loadThread != null)
			return;

		needRefresh = false;
		filterChanged = false;
		clubDetail.page = 1;
		loadThread = new ClubDdyLoader(clubDetail, handler, 0);
		loadThread.start();
	}

	public void onItemDeleted(JSONObject param) {
		// Only state 3 is handled. data_code is compared with each item's id, and the first match
		// is removed by posting message 3 with its index.
		int stat = JsonBeanUtil.getInt(param, "state");
		if(stat != 3)
			return;
		String itemCode = JsonBeanUtil.getString(param, "data_code");
		int count = adapter.items.size();
		for(int i = 0; i < count; i++) {
			ClubDetailDdyBean bean = (ClubDetailDdyBean) adapter.items.get(i);
			if(itemCode.equals(bean.id)) {
				handler.sendMessage(handler.obtainMessage(3, i, 1));
				break;
			}
		}
	}

	public void loadIfEmpty() {	// 外面调用重载数据，要先检查列表数据是否为空
		// Triggers a refresh only when the list is empty or needRefresh is set.
		if(adapter.items.size() == 0 || needRefresh)
			listView.startRefresh();
	}
}
