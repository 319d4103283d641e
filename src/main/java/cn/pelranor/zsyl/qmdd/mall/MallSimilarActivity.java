/*
 * Shows a product passed in as the product extra and, below it, a paged list of similar products.
 * onCreate creates the list adapter and uses it to render the product as a header row. Only when a
 * product is present does it build the list views and call onRetry. onRetry shows a wait dialog
 * and runs loadTask on a new thread, which requests the next page and passes the handler with code
 * 0. handleCustomMessage then replaces or appends rows and switches between the list and a no-data
 * state.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.api.MallOrderRequests;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.ItemNews;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import mall.adapter.MallListAdapter2;

import java.util.ArrayList;

/**
 * 查看类似商品列表
 */
public class MallSimilarActivity extends NetworkTipsBaseActivity {
    private final String tag = MallSimilarActivity.class.getSimpleName();

    ListView listView;

    MallListAdapter2 adapter;
    Thread loadThread;
    Thread fetchThread;
    Dialog loadingDialog;

    int pageSize = 10;

    int projectId;//当前项目ID
    ItemNews item;// 商品

    @Override
    public void LoginClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every incoming message is logged with its code before any handling.
        AppState.logEvent(tag, msg.what + " info  page=" + tag);

        if (msg.what == 0) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            ArrayList datas = (ArrayList) msg.obj;

            if (datas != null) {
                // Rows are replaced only when arg1 and arg2 both equal 1; any other pair appends.
                // A null obj changes nothing before the empty check below.
                if (msg.arg1 == 1 && msg.arg2 == 1) {
                    adapter.setData(datas);
                } else {
                    adapter.addData(datas);
                }
            }

            if (adapter.items.size() == 0)
                showStateWithTextRes(2, R.string.no_datas);
            else {
                showState(0);
            }
        }
    }

    @Override
    public void onRetry() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (item == null) {
            // With no product there is nothing to request. An empty message 0 has a null obj, so
            // the handler adds no rows and shows the no-data state if the adapter is empty.
            handler.sendEmptyMessage(0);
        } else {
            loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
            loadThread = new Thread(loadTask);
            loadThread.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取商品信息和初始化设置
        Intent intent = getIntent();
        // Falls back to the app-wide project id when the caller sent none.
        projectId = intent.getIntExtra("project_id", AppState.projectId);
        item = intent.getParcelableExtra("product");

        adapter = new MallListAdapter2(this, tag, handler, 0);

        addHeadView(R.layout.header_view_gzh);
        if (item == null) {
            showStateWithTextRes(2, R.string.no_datas);
        } else {
            // 显示商品信息
            View v = adapter.bindView(null, item);// 创建头部
            setHeadView(v);// 初始化头部商品信息，并显示

            addHeadView(R.layout.mall_similar_header);
            setContentLayout(R.layout.normal_listview_darkline_divider);

            initViews();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        adapter.clearCache();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
    }

    public void initViews() {
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.search_similar_product_title);
        listView = (ListView) findViewById(R.id.normal_listview);
        listView.setAdapter(adapter);

        onRetry();
    }

    /**
     * 加载下一页类似商品
     */
    public Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {

                int cur = adapter.items.size();
                // Derives the next page from the rows already shown. 0 rows gives page 1, 15 rows
                // gives page 2, and 20 rows gives page 3 after integer division.
                cur = cur / pageSize + 1;

                String id = (item == null) ? "" : item.getId();

                // The request receives the handler and code 0, which is the message code
                // handleCustomMessage handles.
                MallOrderRequests.getSameTypeProduct(id, projectId, cur, pageSize, handler,
                        0);
                fetchThread = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
