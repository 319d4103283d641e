/*
 * Shows the sale detail records for one order, whose id arrives as the "order_id" intent extra.
 * onCreate builds the list and adapter, shows a wait dialog and runs loadRunnable on a background
 * thread. The runnable fetches the records and posts them, possibly null, to messageHandler. The
 * handler dismisses the dialog and either appends the records or shows the error state. onDestroy
 * sets destroyed, releases the adapter and drops pending messages so a late result is not applied.
 */
package cn.pelranor.zsyl.qmdd.mall.vip;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.api.PersonalApi;
import app.sydenex.SydeNexRecordAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class SydeNexShelvesRecordDetailActivity extends NetworkTipsBaseActivity{
    private final String TAG= SydeNexShelvesRecordDetailActivity.class.getSimpleName();
    Dialog loadingDialog;

    //上下架详情参数
    String orderId;

    //适配器
    SydeNexRecordAdapter adapter;
    ListView listView;

    Thread loadThread;
    /**
     * Set in onDestroy; message 0 checks it so a result arriving after destruction does not touch
     * the dialog or adapter.
     */
    boolean destroyed;

    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {

            // orderId is passed as read from the intent and is null if the extra was absent.
            ArrayList data = PersonalApi.getShelvesSaleDetail(orderId);

            // The result is posted even when null; the handler turns null into the error state.
            messageHandler.sendMessage(messageHandler.obtainMessage(0, data));
            loadThread = null;
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the
     * main thread, so handleMessage can touch views; the adapter is given this handler too.
     */
    public Handler messageHandler  = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            AppState.logEvent(TAG, msg.what + "   page="+TAG);
            // Any exception thrown while handling a message is caught and ignored.
            try {
                switch (msg.what) {
                    case 0:// 传递回来的数据
                        if (destroyed) {
                            break;
                        }

                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (msg.obj != null) {
                            showState(0);
                            // Records are appended to the adapter's existing items.
                            adapter.addItems((ArrayList) msg.obj);
                        } else {
                            showState(1);
                        }
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);  //把公众号头部布局添加上去
        setContentLayout(R.layout.normal_listview_none_divider);

        AppState.activityStack.add(this);    //activity入栈
        AppState.currentPageTag = TAG;

        //获取上下架详情参数
        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");

        //初始化控件
        TextView titleView = findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.center_vip_mall_up_shelves_detail);

        //初始化listview
        initListView();

        //开始加载数据
        showStateWithMessage(2, "");

        loadingDialog = DialogUtil.showTimedWaitDialog(this, "", true);
        //加载数据
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        destroyed = true;
        adapter.release();

        // Passing null removes every pending callback and message on this handler.
        messageHandler.removeCallbacksAndMessages(null);
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = TAG;
    }

    //loginClick点击事件
    public void LoginClick(View view){
        if(view.getId() == R.id.back){
            finish();
            return;
        }
    }

    /**
     * Retrying does nothing here; data loads once, from onCreate.
     */
    @Override
    public void onRetry() {
    }

    //handler消息处理
    @Override
    public void handleCustomMessage(Message msg) {

    }

    // 初始化列表和适配器
    public void initListView() {
        listView = findViewById(R.id.normal_listview);
        // The adapter is given messageHandler, the same handler that receives the load result.
        adapter = new SydeNexRecordAdapter(this, TAG, messageHandler);
        listView.setAdapter(adapter);
    }
}
