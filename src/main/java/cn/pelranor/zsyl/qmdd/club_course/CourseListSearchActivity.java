/*
 * Searches the course list by keyword and shows the results page by page in a pull-to-refresh
 * list. A search or a pull-down reloads from page 1. Scrolling to the last row asks for the next
 * page while total_count is larger than the number of loaded rows. Each request runs on a
 * CourseListThread that fills the shared courseInfo and reports back through the handler as
 * message 0. There the adapter rows are replaced or appended and the screen state is chosen, and
 * loadThread keeps loads to one at a time.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import app.course2.CourseListAdapter;
import app.course3.CourseListThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseInfo;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

public class CourseListSearchActivity extends BaseSearchActivity {

    MsgListView listView;
    CourseListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the header layout choice is already in place while
        // the base activity is being created.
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
                // No paging request is made while a load is in flight; loadThread is cleared only
                // in handleCustomMessage.
                if(loadThread !=null)
                    return;
                // load the next page once the last row is visible
                if (view.getLastVisiblePosition() == view.getCount() - 1){
                    // Example: with total_count 45 and 20 rows loaded, the next page is requested;
                    // once 45 rows are loaded, scrolling requests nothing more.
                    if(courseInfo.total_count > adapter.items.size())
                        loadData(false);
                }

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new CourseListAdapter(this, 0);
        listView.setAdapter(adapter);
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
    CourseInfo courseInfo = new CourseInfo();

    @Override
    public void onRetry() {
        loadData(true);
    }

    /**
     * page is always incremented and then forced to 1 on reload, so from page 3 a next-page load
     * asks for page 4 and a reload asks for page 1. The call is dropped while a thread is still
     * running, and any earlier wait dialog is dismissed before a new one is shown.
     */
    private void loadData(boolean bReload){
        if(loadThread != null) return;
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        courseInfo.page++;
        if(bReload)
            courseInfo.page = 1;
        loadThread = new CourseListThread(courseInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void onSearchAction() {
        String keyword = searchEdit.getText().toString();
        // An unchanged keyword does nothing; a new keyword resets the list to page 1.
        if(keyword.equals(courseInfo.keyword)) return;
        courseInfo.keyword = keyword;
        onRetry();
    }

    @Override
    public void onSearchTextChanged(String text) {

    }

    @Override
    public void handleCustomMessage(Message msg) {
        // The wait dialog is dismissed for every message, before the switch.
        if(dialog!=null)
            dialog.dismiss();
        switch (msg.what) {
            case 0:
                loadThread = null;
                if(dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 0 means success; arg2 1 replaces the adapter rows, and any other arg2
                // appends them.
                if(msg.arg1 == 0){
                    if(msg.arg2 == 1)
                        adapter.setData(courseInfo.datas, true);
                    else
                        adapter.addItems(courseInfo.datas, true);
                }
                // arg1 -100 shows state 1 whatever rows exist; otherwise an empty list shows state
                // 2 with the text of msg.obj, and a non-empty list shows state 0.
                if(msg.arg1 == -100) {
                    showState(1);
                }else if(adapter.items.size() == 0){
                    showStateWithMessage(2, msg.obj.toString());
                }else{
                    showState(0);
                }
                // Ends the pull-to-refresh animation in every outcome.
                listView.completeRefresh(true);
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
