/*
 * Shows the user's live list, their coin balance and a coin recharge flow. An empty list on resume
 * starts a VirtualCoinExchangeLoader (what 8) and a MenuLoader (what 5). The menu result fills the
 * list and then starts UserCoinTask (what 4), whose result fills the balance row. A recharge
 * choice from VirtualCoinPopup arrives as what 9 and starts an order task that reports what 10. A
 * successful order opens a payment or order-detail screen with request code 1041, and an OK result
 * from it refreshes the balance.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.adapter.MyLiveAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.CoinBean;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinBean;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinInfo;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.image.ImageCache;
import app.task.MenuLoader;
import app.live.VirtualCoinPopup;
import app.live.task.UserCoinTask;
import app.live.task.VirtualCoinOrderTask;
import app.live.task.VirtualCoinExchangeLoader;

import java.util.ArrayList;

public class MyLiveActivity extends NetworkTipsBaseActivity {
    VirtualCoinPopup virtualCoinPopup;
    VirtualCoinInfo virtualCoinInfo = new VirtualCoinInfo();
    MyLiveAdapter liveAdapter;
    CoinBean coinBean = new CoinBean();
    /**
     * Holds the latest menu or balance thread; only the balance result (what 4) clears it.
     */
    private Thread loadThread;
    private TextView tvCoin;
    MyImageView coinLogo;
    /**
     * The balance row stays hidden until the balance result sets show_coin to 1.
     */
    View layoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加返回、标题栏
        addHeadView(R.layout.header_view_rno);
        // 初始化正文视图
        setContentLayout(R.layout.activity_sport_bean);
        // 初始化标题文本
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.video_mylive);
        // 初始化界面组件
        layoutView = findViewById(R.id.LL1);
        layoutView.setVisibility(View.GONE);
        findViewById(R.id.recharge).setVisibility(View.VISIBLE);
        tvCoin = findViewById(R.id.sportcoin);
        coinLogo = findViewById(androidx.media.R.id.icon);
        ListView lv = findViewById(R.id.lv);
        liveAdapter = new MyLiveAdapter(this);
        lv.setAdapter(liveAdapter);
    }

    @Override
    public void onRetry() {
        // The menu result arrives as what 5.
        loadThread = new MenuLoader(handler, 5, 41);
        loadThread.start();
    }

    @Override
    protected void onDestroy() {
        // 释放列表Adapter引用资源
        liveAdapter.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exchange loader is started with 0 here, while the recharge button passes 1; case 8
        // opens the popup at once only when arg2 is 1, so the options are preloaded silently.
        if (liveAdapter.items.size() == 0) {
            new VirtualCoinExchangeLoader(virtualCoinInfo, handler, 8, 0).start();
            onRetry();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleCustomMessage(Message msg_obj) {
        switch (msg_obj.what) {
            case 5:
                if (msg_obj.obj != null) {
                    // The balance is requested only after a non-null menu result, so the two loads
                    // run one after the other.
                    liveAdapter.setDataList((ArrayList) msg_obj.obj);
                    loadThread = new UserCoinTask(coinBean, handler, 4);
                    loadThread.start();
                }
                break;
            case 4:
                loadThread = null;
                // The logo, text and row visibility change only when the balance result carries a
                // logo.
                if (coinBean.coin_logo != null) {
                    ImageCache.displayImage(coinLogo, coinBean.coin_logo, spacing * 5, 0);
                    tvCoin.setText(coinBean.coin_show);
                    layoutView.setVisibility(coinBean.show_coin == 1 ? View.VISIBLE : View.GONE);
                }
                break;
            case 8:
                // The popup is rebuilt whenever options exist but is shown only for a request made
                // by the recharge button.
                if (virtualCoinInfo.datas.size() > 0) {
                    virtualCoinPopup = new VirtualCoinPopup(this, virtualCoinInfo, handler, 9);
                    if (msg_obj.arg2 == 1) {
                        virtualCoinPopup.show();
                    }
                }
                break;
            case 9:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A wait dialog covers the order request, which is started only when a coin option
                // was chosen.
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                if (msg_obj.obj != null) {
                    new VirtualCoinOrderTask((VirtualCoinBean) msg_obj.obj, handler, 10).start();
                }
                break;
            case 10:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // arg1 10 marks a created order, with the order number in obj. arg2 2 opens
                // PayActivity with price, bean and order_type from the message bundle; otherwise
                // OrderDetailActivity opens.
                if (msg_obj.arg1 == 10) {
                    Intent intent = new Intent();
                    intent.putExtra("order_num", (String) msg_obj.obj);
                    if (msg_obj.arg2 == 2) {
                        BaseBundle bundle = msg_obj.getData();
                        if (bundle != null) {
                            intent.putExtra("price", bundle.getString("price"));
                            intent.putExtra("bean", bundle.getInt("bean"));
                            intent.putExtra("order_type", bundle.getInt("order_type"));
                        }
                        intent.putExtra("from", 1);
                        intent.setClass(this, PayActivity.class);
                    } else {
                        intent.setClass(this, OrderDetailActivity.class);
                    }
                    // 1041 matches the check in onActivityResult, which refreshes the balance.
                    startActivityForResult(intent, 1041);
                } else if (msg_obj.obj != null) {
                    // Shows the server's message when one is present, otherwise a generic timeout
                    // text.
                    DateTimeUtils.showToastText(this, (String) msg_obj.obj);
                } else {
                    DateTimeUtils.showToastResourceShort(this, R.string.link_outtime2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.retry:
                onRetry();
                break;
            case R.id.recharge:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Reuses the preloaded popup when options are held; otherwise it loads them with
                // 1, so the popup opens once they arrive.
                if (virtualCoinPopup != null && virtualCoinInfo.datas.size() > 0) {
                    virtualCoinPopup.show();
                } else {
                    new VirtualCoinExchangeLoader(virtualCoinInfo, handler, 8, 1).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result from the order screen refreshes the balance; other results leave it as
        // shown.
        if (requestCode == 1041 && resultCode == RESULT_OK) {
            loadThread = new UserCoinTask(coinBean, handler, 4);
            loadThread.start();
        }
    }
}
