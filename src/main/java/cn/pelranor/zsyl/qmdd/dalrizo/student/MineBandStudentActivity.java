/*
 * Lists the clubs the user is bound to as a student. BandClubListThread loads them page by page
 * into the shared MineBandInfo, and BandClubStateAdapter shows them. Every load goes through
 * loadStudents, which lets only one thread run at a time; the thread replies to
 * handleCustomMessage with what 0, and that handler clears the guard, then replaces the rows for
 * page 1 or appends them for later pages. Pull-to-refresh, a filter choice, an OK result from the
 * detail or search screen, and onResume after a failed load all reload from page 1 through
 * onRetry. Scrolling to the last row asks for the next page, and tapping a row opens
 * StudentBandClubStateDetailActivity for its invite id.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import app.adapter2.BandClubStateAdapter;
import app.ui2.SelectCallback;
import app.club2.BandClubListThread;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineBandInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.member.SearchUnitActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import popup.FilterPopupHelper;

/**
 * The clubs the user is bound to as a student (menu 1, HomeMenuNavigator): the student counterpart of
 * MineBandMemberActivity, on the student loader (app/club2) and detail screen.
 */
public class MineBandStudentActivity extends NetworkTipsBaseActivity {
    Activity activity;
    private MsgListView listView;
    /**
     * Non-null while a list load runs: loadStudents returns early then, and handleCustomMessage
     * sets it back to null when the reply arrives.
     */
    private Thread loadThread;
    /**
     * Holds the paging, the filter groups and the last reply; handleCustomMessage reads array and
     * total from it after the thread has filled it.
     */
    MineBandInfo bandInfo = new MineBandInfo();
    FilterPopupHelper filterPopup;
    Button projectFilterButton;
    Button stateFilterButton;
    BandClubStateAdapter adapter;
    private void loadStudents(boolean isRefresh) {
        if(loadThread!=null){
            return;
        }
        // An earlier wait dialog is closed before a new one opens, so only one is ever on screen.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        // For a next page this is the number of pages already loaded plus one: with 20 rows and
        // per_page 10, (20 + 9) / 10 + 1 = 3. A refresh always asks for page 1, which the reply
        // handler treats as the signal to replace the rows rather than append them.
        bandInfo.page = !isRefresh? (adapter.items.size() + bandInfo.per_page - 1)/bandInfo.per_page + 1 : 1;
        loadThread = new BandClubListThread(bandInfo, handler, 0);
        loadThread.start();
    }
    private void showFilterPopup(View parent, int filterIndex) {
        // 先清理旧弹窗
        if (filterPopup != null) {
            filterPopup.dismissPopups();
            filterPopup = null;
        }

        // Index 0 is the project filter and 1 the state filter; no popup opens when the server
        // sent fewer filter groups than that index or when the anchor is not a TextView.
        if (filterIndex >= bandInfo.filter.size() || !(parent instanceof TextView)) return;

        filterPopup = new FilterPopupHelper(activity, (TextView) parent,
                bandInfo.filter.get(filterIndex), new SelectCallback() {
            @Override
            public void onTextSelected(String value) {
                // Any selection reloads the list from page 1.
                onRetry();
            }
        });
    }
    @Override
    public void LoginClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.more:
                // Started with request 1021, so an OK result from the search reloads this list in
                // onActivityResult.
                intent = new Intent(this, SearchUnitActivity.class);
                // SearchUnitActivity reads member_type to choose its search hint (1: student).
                intent.putExtra("member_type", 1);
                startActivityForResult(intent, 1021);
                break;
            case R.id.project_filter:
                showFilterPopup(v, 0);
                break;
            case R.id.state_filter:
                showFilterPopup(v, 1);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what == 0) {
            // Cleared first, so a refresh or the next page can start again whatever the reply was.
            loadThread = null;
            listView.completeRefresh(true);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // arg1 0 means the request succeeded. Page 1 replaces the adapter rows and later pages
            // append to them, so a refresh never duplicates rows.
            if(msg.arg1 == 0) {
                if(bandInfo.page == 1) {
                    adapter.setData(bandInfo.array);
                }
                else {
                    adapter.addData(bandInfo.array);
                }
                listView.setTotal(bandInfo.total);
            }
            // A total of -1 shows state 1 and a total of 0 shows state 2 with the server message;
            // any other total shows the list (state 0). This also runs after a failed reply, using
            // whatever total bandInfo still holds.
            if (bandInfo.total == -1) {
                if (dialog != null) dialog.dismiss();
                showState(1);
            } else if (bandInfo.total == 0) {
                showStateWithMessage(2, msg.obj.toString());
            } else {
                showState(0);
            }
        }
    }

    @Override
    public void onRetry() {
        loadStudents(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // 1018 is the detail screen and 1021 the unit search; an OK result from either sets
            // returnResult and reloads page 1.
            case 1018:
            case 1021:
                returnResult = true;
                onRetry();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        addHeadView(R.layout.header_view_right_btn36);
        addHeadView(R.layout.servant_band_filter_view);
        setContentLayout(R.layout.refresh_listview_divider_lucid);
        setBaseBackground(R.color.gray_f7f7f9);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(FormatUtils.nullToEmpty(getIntent().getStringExtra("title")));
        Button btn = (Button) findViewById(R.id.more);
        btn.setText(R.string.to_banding);
        // Students have no type filter, so only the project and state buttons stay visible.
        findViewById(R.id.type_filter).setVisibility(View.GONE);
        projectFilterButton = (Button) findViewById(R.id.project_filter);
        stateFilterButton = (Button) findViewById(R.id.state_filter);
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        // The gap between rows is 3 pixels scaled by the screen density.
        listView.setDividerHeight((int) (3 * AppState.screenScale));
        listView.setVerticalScrollBarEnabled(false);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent e) {
                TouchUtils.handleTouch(this, e);
            }

            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                int size = adapter.items.size();
                // A next page loads only when no load is running, the server's total is larger
                // than the rows held, and the last row is visible; e.g. a total of 35 with 30 rows
                // loaded fetches one more page.
                if(loadThread == null && bandInfo.total > size && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    loadStudents(false);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The callback value is the row's invite id. The detail screen is started with 1018, so a
        // change made there reloads this list.
        adapter = new BandClubStateAdapter(activity, new SelectCallback() {
            @Override
            public void onTextSelected(String value) {
                Intent intent = new Intent(activity, StudentBandClubStateDetailActivity.class);
                intent.putExtra("invite_id", value);
                activity.startActivityForResult(intent, 1018);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(adapter !=null) adapter.clearCache();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only while total is -1, the value the reply handler shows as state 1.
        if(bandInfo.total == -1) {
            onRetry();
        }
    }
}
