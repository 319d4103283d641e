/*
 * Lists the goods of one order's shipment. onCreate shows a wait dialog and starts loadTask.
 * loadTask fetches the goods for the order number into goodsList on a worker thread and posts
 * message 0. Message 0 closes the dialog and binds an OrderGoodsAdapter, or shows the error state
 * when nothing came back. onRetry repeats the load, and onDestroy releases the adapter's cached
 * bitmaps.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.MallOrderRequests;

import app.order.OrderGoodsAdapter;

import app.image.ImageCache;

import java.util.ArrayList;

public class MallOrderLogisticsGoodsActivity extends NetworkTipsBaseActivity {
    private final String tag = MallOrderLogisticsGoodsActivity.class.getSimpleName();

    String orderNum;
    ListView listView;
    OrderGoodsAdapter adapter;

    Thread loadThread;

    /**
     * Written by the worker and read by the handler on message 0; null marks a failed request.
     */
    ArrayList goodsList = new ArrayList();
    private Dialog progressDialog;

    public Runnable loadTask = new Runnable() {

        @Override
        public void run() {
            try {
                goodsList = MallOrderRequests.getMallLogisticsDetail(orderNum);
                handler.sendMessage(handler.obtainMessage(0));
                // Cleared only when the load completes. If it throws, a null result is posted so the
                // wait dialog is dismissed and the error state is shown.
                loadThread = null;
            } catch (Exception e) {
                e.printStackTrace();
                // Nulling the list turns the same message 0 into the error path.
                goodsList = null;
                handler.sendMessage(handler.obtainMessage(0));
            }
        }

    };

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag, AppState.currentPageTag + " msg=" + msg.what);
        switch (msg.what) {
            case 0:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A null list and an empty list both show error state 1; there is no separate
                // empty state.
                if (goodsList != null && goodsList.size() > 0) {
                    // A new adapter is created for each successful load, so a retry replaces the
                    // previous one rather than appending to it.
                    adapter = new OrderGoodsAdapter(this, tag, goodsList, 2);
                    listView.setAdapter(adapter);
                } else showState(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // The old dialog is closed before a new one is shown, so only one stays referenced.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = DialogUtil
                .showWaitDialogWithMessage(this, "");
        loadThread = new Thread(loadTask);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        AppState.currentPageTag = tag;
        // 初始化标题
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.mall_order_logistic_goods);

        Intent intent = getIntent();
        orderNum = intent.getStringExtra("order_num");

        // 初始化控件
        listView = (ListView) findViewById(R.id.normal_listview);

        // 显示进度条（等待面板）
        progressDialog = DialogUtil.showWaitDialog(this);
        loadThread = new Thread(loadTask);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // adapter stays null if no load ever returned goods, and in that case there is nothing to
        // recycle.
        if (adapter != null) ImageCache.recycleBitmaps(adapter.imageCache);
        System.gc();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;

    }

}
