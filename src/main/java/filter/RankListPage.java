/*
 * Shows one rank type's list: a header with filter options, a subscribe button, a countdown and
 * totals, above a paged MsgListView. loadList starts a RankPageThread that writes rows into the
 * shared rankType and posts message 0; onMessage handles 0 (list result), 1 (clear) and 31
 * (subscribe result). A non-null loadThread marks a page fetch in flight until the message-0
 * handler clears it, and the loading flag stops scroll events from starting repeated loads.
 */
package filter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.rank.bean.RankTypeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.basetype.FilterOptionAdapter;
import app.rank.RankPageThread;
import rank.adapter.RankListAdapter;
import app.subscribe.task.SectorSubscribeTask;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.text.FormatUtils;

import popup.IndexedFilterPopupHelper;

public class RankListPage extends RetryBaseLayout {

	RankListAdapter adapter;
	RankTypeInfo rankType;
	MsgListView listView;
	private final String tag = RankListPage.class.getSimpleName();
	private boolean loading = false;
	TextView downtimeText;
	TextView totalText;
    int subscribeAddBackground = R.drawable.rounded_red_fe5100_10_3dp;
    int subscribedBackground = R.drawable.rounded_gray_e4e4e4_3dp;
    Button subscribeButton;
	int grayColor;
	int redColor;
	Thread loadThread;
    LinearLayout headerLayout;
	FilterOptionAdapter filterAdapter;
    IndexedFilterPopupHelper filterPopup;

    public RankListPage(Activity activity, RankTypeInfo rankType) {
		super(activity, R.layout.refresh_listview_none_divider);
		baseLayoutView.setPadding(padding, 0, padding, 0);
		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		addHeadView(R.layout.header_linearview_rbtn);
		addHeadView(R.layout.rank_count_down);
		addHeadView(R.layout.rank_list_head);
		this.rankType = rankType;
        keepContentVisible = true;
        initViews();
	}

    private void loadList(boolean refresh) {
		if(loadThread != null) {
			// A pull-to-refresh that arrives during a fetch is ended at once, so its indicator
			// does not stay shown.
			if(refresh) listView.completeRefresh(true); // 重置刷新状态
			return;
		}
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogUtil.showWaitDialog(activity);
		// A refresh asks for page 1; otherwise the next page is one past the pages already held,
		// e.g. 40 items with per_page 20 give 1 + (40 + 19) / 20 = 3. per_page must be non-zero.
		rankType.page = refresh? 1 : 1 + (adapter.items.size() + rankType.per_page - 1) / rankType.per_page;
		loadThread = new RankPageThread(rankType, this.handler, 0);
		loadThread.start();
	}

	public void pause() {
	}

	public void onNewItemsCount(int count) {
		// Any positive count triggers a full reload from page 1.
		if(count > 0) onRetry();
	}

	public void loadIfEmpty() {
		// Loads only when nothing is shown and no fetch is running, so switching back to a filled
		// page costs nothing.
		if(adapter.items.size() == 0 && loadThread == null) onRetry();
	}

	public void refreshDowntime() {
		downtimeText.setText(HtmlUtils.fromHtml(rankType.getDowntime(activity)));
	}

	@Override
	public void onMessage(Message msg) {
		AppState.logEvent(tag,  msg.what + "   msg=" + tag);
        switch(msg.what) {
            case 0:
                if (dialog != null) dialog.dismiss();
                loading = false;
                listView.completeRefresh(true); // 重置刷新状态
                // arg1 0 is the success branch; arg2 1 replaces the list, scrolls to the top and
                // refreshes the header, while any other arg2 appends the new page.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        adapter.setData(rankType.array);
                        listView.setSelection(0);
						subscribeButton.setText(rankType.subscribe == 1? R.string.subscribe_already : R.string.subscribe_add);
						subscribeButton.setBackgroundResource(rankType.subscribe == 1? subscribedBackground : subscribeAddBackground);
						subscribeButton.setTextColor(rankType.subscribe == 1? grayColor : redColor);
						refreshDowntime();
						totalText.setText(activity.getString(R.string.gfrank_total, rankType.total, rankType.my_rank));
                    } else adapter.appendData(rankType.array);
                    // An empty result shows state 2 with the text carried in msg.obj.
                    if (adapter.items.size() == 0)
                        setStateWithText(2, msg.obj.toString());
					else setState(0);
                } else {
                    // A failed fetch drops the current rows and shows state 1.
                    adapter.clearData();
                    setState(1);
                }
                loadThread = null;
                break;
            case 1: {
                // 清空数据
                adapter.clearData();
                if (dialog != null) dialog.dismiss();
                setState(0);
                break;
            }
            case 31: {
                if (dialog != null) dialog.dismiss();
                if(msg.arg1 == 0) {
                    int control = msg.getData().getInt("control");
                    // A returned control of 0 sets subscribe to 1 and any other value sets 0; the
                    // button text, background and color follow that value.
                    rankType.subscribe = control == 0? 1 : 0;
					subscribeButton.setText(rankType.subscribe == 1? R.string.subscribe_already : R.string.subscribe_add);
					subscribeButton.setBackgroundResource(rankType.subscribe == 1? subscribedBackground : subscribeAddBackground);
					subscribeButton.setTextColor(rankType.subscribe == 1? grayColor : redColor);
					DateTimeUtils.showToastText(activity, msg.obj.toString()); // 显示返回的结果
                }
                break;
            }
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if(adapter != null) adapter.clearCache();
        if(filterPopup != null) {
            filterPopup.dismissPopups();
            filterPopup = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbtn: {
                // When seek_id is -1 the button does nothing.
                if (rankType.seek_id == -1) return;
                if(dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
                // Sends the current subscribe state; the result comes back on this page's handler
                // as message 31.
                new SectorSubscribeTask("10", String.valueOf(rankType.seek_id), 0, rankType.subscribe, handler, 31).start();
                break;
            }
        }
    }

	@Override
	public void onRetry() {
        loadList(true);
	}

    private void showFilterPopup(View view, int pos) {
        // Only one filter popup is kept; an open one is closed before another is built.
        if(filterPopup != null) {
            filterPopup.dismissPopups();
            filterPopup = null;
        }
        // 显示过滤选项条件
        final FilterOptionInfo option = rankType.filter.get(pos);
        filterPopup = new IndexedFilterPopupHelper(activity, padding, (TextView) view, option, new SelectCallback() {
            @Override
            public void onTextSelected(String value) {
                if(value != null) {
                    // option is cast to SimpleBean, so filter entries reached here must be of that
                    // type; a null value skips the update but still reloads.
                    rankType.project_id = FormatUtils.parseInt(option.sel_id);
                    rankType.project_name = ((SimpleBean) option).name;
                }
                onRetry();
            }
        });
    }
    
    public void initViews() {
        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setBackgroundColor(Color.WHITE);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/** 上拉更多数据 */
				if(loadThread == null
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading) {
					// A load starts only when the last row is visible, no fetch or scroll load is
					// running, and the server total exceeds the rows held; loading is set first so
					// further scroll events don't enter here.
					if (rankType.total > adapter.items.size()) {
						loading = true;
						loadList(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onRefresh() {
				loadList(true);
			}
        });
		adapter = new RankListAdapter(activity);
        listView.setAdapter(adapter);

        // 加载标题
        findView(R.id.header_linearview_rbtn).setBackgroundColor(activity.getResources().getColor(R.color.orange_ffdccc));
        headerLayout = (LinearLayout) findView(R.id.header_linearview);
        filterAdapter = new FilterOptionAdapter(headerLayout, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int view_id, int pos) {
                // 显示选择弹窗
                showFilterPopup((View) filterAdapter.textViewsById.get(view_id), pos);
            }
        });
        filterAdapter.layoutRes = R.layout.filter_text_arrow_view2;
        // Each filter label is at least (screenWidth - 11 * padding) / 4 wide, e.g. (1080 - 330) /
        // 4 = 187 px for width 1080 and padding 30.
        filterAdapter.setMinWidthAndGravity((AppState.screenWidth - padding * 11) / 4, 3);
        filterAdapter.replaceItems(rankType.filter, false);
        subscribeButton = (Button) findView(R.id.rbtn);
        subscribeButton.setOnClickListener(this);

		// 加载头
		grayColor = activity.getResources().getColor(R.color.gray_808080);
		redColor = activity.getResources().getColor(R.color.red_FE5100);
		downtimeText = (TextView) findView(R.id.downtime_text);
		totalText = (TextView) findView(R.id.rank_total);

		// Rows already held in rankType are shown at once; otherwise the page shows state 2 with
		// empty text until loadIfEmpty or onRetry fetches data.
		if(rankType.array.size() > 0) {
			adapter.setData(rankType.array);
			this.subscribeButton.setText(rankType.subscribe == 1? R.string.subscribe_already : R.string.subscribe_add);
			this.subscribeButton.setBackgroundResource(rankType.subscribe == 1? subscribedBackground : subscribeAddBackground);
			this.subscribeButton.setTextColor(rankType.subscribe == 1? grayColor : redColor);

			refreshDowntime();
			totalText.setText(activity.getString(R.string.gfrank_total, rankType.total, rankType.my_rank));
			setState(0);
		} else setStateWithText(2, "");
	}
}
