/*
 * Searches the user's own course sign-ups by keyword and lists them page by page in a
 * pull-to-refresh list, loading page 1 as soon as the screen opens. A search, a pull-down or a
 * RESULT_OK for request 1021 reloads from page 1. Scrolling to the last row fetches the next page
 * while total exceeds the number of loaded rows. Each request runs on a CourseMineListThread that
 * fills the shared courseMine and answers as message 0. loadThread keeps loads to one at a time,
 * and pendingReload replays a search submitted while a load was running.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import app.course3.CourseMineListThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.adapter.CourseMineListAdapter;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseMine;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

public class CourseMineSearchActivity extends BaseSearchActivity {

    MsgListView listView;
    CourseMineListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchLayoutRes = R.layout.header_search_bg_white;
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.refresh_listview_none_divider);
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

        typeButton.setText(R.string.search);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener(){
            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }
            @Override
            public void onRefresh() {
                onRetry();
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(loadThread !=null)
                    return;
                // load the next page once the last row is visible
                if (view.getLastVisiblePosition() == view.getCount() - 1){
                    // Example: with total 30 and 10 rows loaded, another page is fetched; at 30
                    // rows nothing more is requested.
                    if(courseMine.total > adapter.items.size())
                        loadData(false);
                }

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new CourseMineListAdapter(this);
        listView.setAdapter(adapter);
        onRetry();
    }

    @Override
    protected void onDestroy() {
        if(adapter!=null)
            adapter.clearCache();
        super.onDestroy();
    }

    @Override
    public void setupSearchViews() {

    }

    Thread loadThread;
    /**
     * Set when a search arrives during a running load, because onRetry is then a no-op. The
     * finished load then starts the reload that carries the new search_str.
     */
    boolean pendingReload;
    CourseMine courseMine = new CourseMine();

    @Override
    public void onRetry() {
        loadData(true);
    }

    /**
     * page is incremented first and reset to 1 on reload, so page 2 becomes 3 for a next-page load
     * and 1 for a reload. The call is skipped while a thread is running.
     */
    private void loadData(boolean bReload){
        if(loadThread !=null) return;
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        courseMine.page++;
        if(bReload)
            courseMine.page = 1;
        loadThread = new CourseMineListThread(courseMine, handler, 0);
        loadThread.start();
    }

    @Override
    public void onSearchAction() {
        String keyword = searchEdit.getText().toString();
        // Submitting the same keyword again triggers no reload.
        if(keyword.equals(courseMine.search_str)) return;
        courseMine.search_str = keyword;
        // Recorded before onRetry, because onRetry returns at once while loadThread is still set.
        pendingReload = loadThread != null;
        onRetry();
    }

    @Override
    public void onSearchTextChanged(String text) {

    }

    @Override
    public void handleCustomMessage(Message msg) {
        if(dialog!=null)
            dialog.dismiss();
        switch (msg.what) {
            case 0:
                loadThread = null;
                if(dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 0 is success: arg2 1 replaces the rows, and any other arg2 appends them to
                // the list.
                if(msg.arg1 == 0){
                    if(msg.arg2 == 1)
                        adapter.setData(courseMine.datas, true);
                    else
                        adapter.addItems(courseMine.datas, true);
                }
                // arg1 -100 shows state 1; otherwise an empty list shows state 2 with msg.obj as
                // its text, and a non-empty list shows state 0.
                if(msg.arg1 == -100) {
                    showState(1);
                }else if(adapter.items.size() == 0){
                    showStateWithMessage(2, msg.obj.toString());
                }else{
                    showState(0);
                }
                listView.completeRefresh(true);
                // loadThread was already cleared above, so this onRetry really starts the reload
                // for the newer keyword rather than being skipped.
                if(pendingReload){
                    pendingReload = false;
                    onRetry();
                }
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode){
            // A RESULT_OK for request 1021 reloads the list from page 1.
            case 1021:
                onRetry();
                break;
        }
    }

}
