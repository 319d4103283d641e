/*
 * Lists news results for a search keyword. They are loaded a page at a time by GameNewsThread into
 * the shared searchInfo and reported back with what 0. Scrolling to the last row while
 * searchInfo's total exceeds the items shown requests the next page, and a refresh reloads page 1.
 */
package app.game;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.realtime_info.adapter.RealTimeInfoAdapter;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;

import app.game3.GameNewsThread;

public class RealtimeInfoPage extends BaseLayoutHelper {
    ListView listView;
    RealTimeInfoAdapter adapter;

    Thread loadThread = null;
    private RealtimeInfoSearchInfo searchInfo = new RealtimeInfoSearchInfo();

    String keyword;

    public RealtimeInfoPage(Activity activity ,String searchKey){
        super(activity, R.layout.normal_listview_none_divider);
        this.keyword = searchKey;

        // 显示搜索结果列表
        listView = (ListView) baseLayoutView.findViewById(R.id.normal_listview);
        adapter = new RealTimeInfoAdapter(activity,true, cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling changes state with the last row visible and the server
                // total still above the number of items held.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && searchInfo.getTotal() > adapter.items.size()) {
                    loadData(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    @Override
    public void onMessage (Message msg){
        if (msg.what == 0) {
            loadThread = null;
            Dialog dialog = this.dialog;
            if (dialog != null){
                dialog.dismiss();
                this.dialog = null;
            }
            if (msg.obj != null) {
                // arg1 and arg2 both 1 replace the list; any other combination appends
                // searchInfo.data.
                if (msg.arg1 == 1 && msg.arg2 == 1 )
                    adapter.setItems(searchInfo.data);
                else
                    adapter.addItems(searchInfo.data);
            }
            // An empty list shows state 2 with obj's text, or an empty string when obj is null.
            if ( adapter.items.size() == 0)  //没有数据，显示错误提示
                setStateWithText(2, msg.obj != null ? msg.obj.toString() : "");
            else
                setState(0);
        }
    }

    @Override
    public void dismissDialog(){
        // Interrupts and forgets any running loader, then clears the adapter cache before the base
        // class closes its dialog.
        if (loadThread != null && !loadThread.isInterrupted()){
            loadThread.interrupt();
            loadThread = null;
        }
        if ( adapter != null)
            adapter.clearCache();
        super.dismissDialog();
    }
    public void loadData(boolean refresh)
    {
        // Loads only when no thread is recorded and either a refresh is requested or the total
        // exceeds the items shown.
        if (loadThread == null && (refresh || adapter.items.size() < searchInfo.getTotal())){
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // The next page is ceil(items / per_page) + 1: 25 items with per_page 10 give (25 + 9)
            // / 10 + 1 = 4, and 20 items give 3.
            searchInfo.page = refresh ? 1 : (adapter.items.size() + searchInfo.per_page - 1)/searchInfo.per_page + 1;
            dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
            loadThread = new GameNewsThread(keyword,searchInfo,handler,0);
            loadThread.start();
        }
    }
    public void loadIfEmpty(){
        // An empty adapter triggers a refresh load of page 1.
        if ( adapter.items.size() == 0)
            loadData(true);
    }
}
