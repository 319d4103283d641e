/*
 * Shows a paged list of live notices that the user can filter by live type. The constructor sets
 * the notice dates to the current month and day, and builds the type button with its popup list.
 * It also wires pull-to-refresh and scroll-to-end paging. refreshData and the scroll listener call
 * load, which starts a LiveNoticeLoader on notice. onMessage takes that loader's reply, rebuilds
 * the type list and sets or appends the page in the adapter. loadThread is the shared guard: while
 * it is set, further loads are dropped.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.dateutil.DateUtil;
import app.live.task.LiveNoticeLoader;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.adapter.LiveAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.LiveInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveNoticeInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveTabInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.util.ArrayList;

/**
 * The notice tab of LiveActivity: today's live notices (get_live_list), as LiveNoticeActivity
 * loads them. The type button opens popupView, a list of the live types; picking one shows that
 * type's notices.
 */
public class NotifyTab extends BaseLayoutHelper {
    LiveInfo info;
    LiveNoticeInfo notice = new LiveNoticeInfo();
    MsgListView listView;
    LiveAdapter adapter;
    Button typeButton;
    public PopupWindow popupView;
    ArrayAdapter<String> typeAdapter;
    Thread loadThread;

    public NotifyTab(Activity activity, Bundle savedInstanceState, LiveInfo info) {
        super(activity, R.layout.refresh_listview_divider_light_line);
        this.info = info;
        notice.this_month = DateUtil.formatNowWithPattern("yyyy-MM");
        notice.today = DateUtil.formatNowWithPattern("yyyy-MM-dd");
        notice.sel_month = notice.this_month;
        notice.sel_date = notice.today;
        notice.notice_type_id = "";
        // The year is the digits before the dash in the "yyyy-MM" text; the month is everything
        // from index 5, after the dash.
        notice.mYear = FormatUtils.parseInt(notice.this_month.substring(0, 4));
        notice.mMonth = FormatUtils.parseInt(notice.this_month.substring(5));

        typeButton = new Button(activity);
        typeButton.setText(R.string.video_live_type);
        typeButton.setOnClickListener(this);
        headLayout.addView(typeButton);

        typeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView typeList = new ListView(activity);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes notice.type_datas directly, because onMessage fills
                // typeAdapter from that list in the same order.
                LiveTabInfo type = notice.type_datas.get(position);
                notice.notice_type_id = type.id;
                typeButton.setText(type.name);
                popupView.dismiss();
                // Reloads from page 1 with the new notice_type_id.
                refreshData();
            }
        });
        popupView = new PopupWindow(typeList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        listView = (MsgListView) findView(R.id.refresh_listview);
        adapter = new LiveAdapter(activity, false);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                // Asks for the next page only at the end of the list, with no load running, and
                // while the server's total_count is above the rows held. For example, total 25
                // with 20 rows loads page 2; at 25 rows it stops.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && loadThread == null
                        && notice.total_count > adapter.items.size()) {
                    // The page goes up before the request; if that page fails, onMessage steps it
                    // back.
                    notice.page += 1;
                    load();
                }
            }
        });
    }

    public View getContentView() {
        return getView();
    }

    public void refreshData() {
        notice.page = 1;
        load();
    }

    private void load() {
        // Only one loader runs at a time; a call made while one is running does nothing.
        if (loadThread != null) return;
        // notice.datas is emptied before each request, so onMessage sets or appends just the page
        // that came back.
        notice.datas.clear();
        // what 0 is the only message onMessage accepts.
        loadThread = new LiveNoticeLoader(false, notice, handler, 0);
        loadThread.start();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what != 0) return;
        // Clearing the guard here lets the next refresh or page load start.
        loadThread = null;
        listView.completeRefresh(msg.arg1 == 0);
        // The type list is rebuilt on every reply, failed ones too, from whatever
        // notice.type_datas holds.
        typeAdapter.clear();
        for (LiveTabInfo type : notice.type_datas) typeAdapter.add(type.name);
        if (msg.arg1 == 0) {
            // arg2 is the page that was asked for: the first page replaces the list.
            if (msg.arg2 == 1) adapter.setList(notice.datas);
            else adapter.addList(notice.datas);
            setState(adapter.items.size() == 0 ? STATE_NO_DATA : STATE_NORMAL);
        } else if (msg.arg2 > 1) {
            // A failed later page rolls the counter back. For example, page 3 fails and the page
            // becomes 2, so the next scroll asks for page 3 again.
            notice.page = msg.arg2 - 1;
        }
    }

    @Override
    public void onThrottledClick(View v) {
        // The popup opens only once at least one type has arrived.
        if (v == typeButton && typeAdapter.getCount() > 0) {
            popupView.showAsDropDown(typeButton);
        }
    }

    public void destroy() {
        popupView.dismiss();
        dismissDialog();
        adapter.release();
    }
}
