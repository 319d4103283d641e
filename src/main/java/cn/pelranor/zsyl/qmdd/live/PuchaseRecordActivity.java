/*
 * Shows a paged, pull-to-refresh reward history that can be filtered by date and by type from two
 * header popups. All request parameters and results live in the shared rewardInfo. The intent sets
 * interact_type and live_program_id, the popups change date or type and reload, and
 * RewardListLoader threads are started with rewardInfo and post what 0. loadThread is a busy flag
 * that onRetry and loadNextPage check and the handler clears.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import app.live.task.RewardListLoader;
import app.text.FormatUtils;
import app.ui2.DateMenuPopup;
import app.ui2.DropDownPopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.live.adapter.PuchaseRecordAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.RewardInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class PuchaseRecordActivity extends NetworkTipsBaseActivity {
    private Thread loadThread;
    DateMenuPopup datePopup;
    DropDownPopup typePopup;
    MsgListView listView;
    RewardInfo rewardInfo = new RewardInfo();
    PuchaseRecordAdapter adapter;
    int popupOffset;
    private TextView titleView;
    Button dateButton, typeButton;

    private void loadNextPage() {
        if (loadThread == null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtil.showWaitDialog(this);
            // The page is advanced in rewardInfo before the loader starts, because the loader is
            // given rewardInfo itself.
            rewardInfo.page++;
            loadThread = new RewardListLoader(rewardInfo, handler, 0);
            loadThread.start();
        }
    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.sel_date:
                // A popup still open is dismissed before a new one is built.
                if(datePopup != null)
                    datePopup.dismissPopup();
                // Both popups stay closed while type_datas is empty.
                if(rewardInfo == null || rewardInfo.type_datas.size() == 0) return;
                datePopup = new DateMenuPopup(this, rewardInfo.date, new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        String _id = ((SimpleBean) datePopup.getItem(position)).id;
                        // Picking the current date only closes the popup. A new date is stored,
                        // shown on the button, and triggers a reload. An empty id is written to
                        // the button as it is; any other id shows the item's name.
                        if (rewardInfo.date.equals(_id) == false) {
                            rewardInfo.date = _id;
                            dateButton.setText(_id.length() == 0 ? _id : ((SimpleBean) datePopup.getItem(position)).name);
                            onRetry();
                        }

                        datePopup.dismissPopup();
                        datePopup = null;
                    }
                }, dateButton, defaultSpacing * 10, popupOffset);
                break;
            case R.id.sel_type:
                if (typePopup != null)
                    typePopup.dismiss();
                if(rewardInfo == null || rewardInfo.type_datas.size() == 0) return;
                typePopup = new DropDownPopup(this, rewardInfo.type_datas, rewardInfo.type_pos, new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                        // The type is stored and the list reloaded even when the same position is
                        // picked again. interact_type takes the chosen type's id.
                        rewardInfo.type_pos = position;
                        rewardInfo.type = rewardInfo.type_datas.get(position);
                        rewardInfo.interact_type = rewardInfo.type.id;
                        typeButton.setText(rewardInfo.type.name);

                        typePopup.dismiss();
                        typePopup = null;
                        onRetry();
                    }
                }, typeButton, defaultSpacing * 14, popupOffset);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                loadThread = null;
                // An arg1 of 0 merges the page from rewardInfo.datas. In that case an arg2 of 1
                // replaces the list and any other value appends. The same arg1 test is passed to
                // completeRefresh.
                if(msg.arg1 == 0) {
                    if(msg.arg2 == 1) {
                        adapter.setItems(rewardInfo.datas, true);
                    } else {
                        adapter.addItems(rewardInfo.datas, true);
                    }
                }
                // Keeps the type button in step with the type held in rewardInfo.
                if(rewardInfo.type != null) {
                    typeButton.setText(rewardInfo.type.name);
                }
                if(adapter.items.size() == 0) {
                    // With no rows, the text of msg.obj becomes the empty-state message.
                    showStateWithMessage(2, msg.obj.toString());
                } else {
                    showState(0);
                }
                listView.completeRefresh(msg.arg1 == 0);
                break;
        }
    }

    @Override
    public void onRetry() {
        // Ignores the call while a load is running, so taps and pulls cannot stack loaders.
        if (loadThread != null) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // A reload always starts from page 1 with the current date and type filters.
        rewardInfo.page = 1;
        loadThread = new RewardListLoader(rewardInfo, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.header_date_type_menu);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        // A missing interact_type extra becomes the string "0".
        rewardInfo.interact_type = String.valueOf(getIntent().getIntExtra("interact_type", 0));
        rewardInfo.live_program_id = FormatUtils.nullToEmpty(getIntent().getStringExtra("live_program_id"));
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        // An empty title falls back to the reward history string.
        titleView.setText(title.length() == 0?getString(R.string.reward_history):title);
        dateButton = (Button) findViewById(R.id.sel_date);
        // Vertical offset for both popups, cut to an int: a scale of 2.0 gives 6, and 1.5 gives 4.
        popupOffset = (int) (3 * AppState.screenScale);
        typeButton = (Button) findViewById(R.id.sel_type);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        adapter = new PuchaseRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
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
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    adapter.refresh();
                }
                if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Paging needs the last row visible, no load running, a total over one page,
                    // and more rows in the total than are loaded. For example, total 30, per_page
                    // 20 and 20 rows loads page 2.
                    if (rewardInfo.total > rewardInfo.per_page && rewardInfo.total > adapter.items.size()) {
                        loadNextPage();
                    }
                }
            }
        });

        onRetry();
    }


    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter.clearCache();
        super.onDestroy();
    }
}
