/*
 * Searches the collected-product list by keyword with CollectProductLoader, putting the keyword
 * into the shared info object before each page-1 load. loadKeyword records which keyword the
 * running load started with. A result that arrives after the user has changed the keyword is
 * dropped, and onRetry starts over with the current keyword. A search typed during a load is
 * therefore not lost.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;

import app.mall.loader.CollectProductLoader;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseSearchActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import mall.adapter.CollectAdapter2;

/**
 * 搜索收藏的列表
 */

public class MallCollectProductSearchActivity extends BaseSearchActivity {
    MsgListView listView;
    CollectAdapter2 adapter;
    MallCollectInfo info = new MallCollectInfo();
    Thread loadThread;
    /**
     * Keyword of the last load started by onRetry; scroll paging does not change it.
     */
    String loadKeyword;

    @Override
    public void onSearchTextChanged(String input) {

    }

    @Override
    public void onSearchAction() {
        String text = searchEdit.getText().toString();
        if (text.equals(info.keyword))
            return;
        info.keyword = text;
        onRetry();
    }

    @Override
    public void setupSearchViews() {

    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null)
                    dialog.dismiss();
                loadThread = null;
                // Example: "a" is loading and the user searches "ab". That onRetry returned early,
                // so here "ab" differs from "a", the result is dropped, and "ab" loads. If the
                // keyword was cleared instead, onRetry starts nothing and the old list stays.
                if (!info.keyword.equals(loadKeyword)) {
                    onRetry();
                    break;
                }

                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1)
                        adapter.setData(info.datas);
                    else
                        adapter.addData(info.datas);
                }

                // An empty adapter shows state 2 with msg.obj as its text; otherwise state 0 is
                // shown.
                if (adapter.items.size() == 0) {
                    showStateWithMessage(2, msg.obj.toString());
                } else {
                    showState(0);
                }
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                loadThread = null;
                // A zero arg1 reloads page 1. loadThread is cleared first so that onRetry is not
                // refused.
                if (msg.arg1 == 0)
                    onRetry();
                break;
        }
    }

    @Override
    public void onRetry() {
        // Refuses while a load is tracked or the keyword is empty. A search refused because a load
        // is running is picked up later by the keyword check in handleCustomMessage.
        if (loadThread != null || info.keyword.length() == 0)
            return;
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        info.page = 1;
        // Captured together with the page reset, so the result check compares against this load's
        // keyword.
        loadKeyword = info.keyword;
        loadThread = new CollectProductLoader(info, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchLayoutRes = R.layout.header_search_bg_white;
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.refresh_listview_none_divider);
        setBaseBackground(R.color.gray_f0f0f0);
        typeButton.setText(R.string.search);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (info.total > info.per_page && info.total > adapter.items.size() && loadThread == null) {
                        // Next page number: 20 items at 10 per page gives (20 + 9) / 10 + 1 = 3.
                        info.page = (adapter.items.size() + info.per_page - 1) / info.per_page + 1;
                        loadThread = new CollectProductLoader(info, handler, 0);
                        loadThread.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onRefresh() {
                onRetry();
            }
        });
        adapter = new CollectAdapter2(this, null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.clearCache();

    }


}
