/*
 * Loads the my-live menu, and only after it arrives, the coin balance. It uses a single loadThread
 * that is non-null while either request runs, so no two loads overlap. The coin row stays hidden
 * until a coin reply with a logo says to show it. Returning from request 1041 reads the balance
 * again when nothing is loading.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.image.ImageCache;
import app.live.task.UserCoinTask;
import app.task.MenuLoader;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.adapter.MyLiveAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.CoinBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

/**
 * The "mine" tab of LiveActivity, as MyLiveActivity shows it: the my-live menu (menu 41) and
 * the coin balance, which is read again after a coin recharge (request 1041) succeeds.
 */
public class MineTab extends BaseLayoutHelper {
    LiveInfo info;
    MyLiveAdapter liveAdapter;
    CoinBean coinBean = new CoinBean();
    /**
     * Shared by the menu and coin requests, and cleared in onMessage when each reply arrives.
     */
    Thread loadThread;
    View coinView;
    TextView coinText;
    MyImageView coinLogo;

    public MineTab(Activity activity, Bundle savedInstanceState, LiveInfo info) {
        super(activity, R.layout.activity_sport_bean);
        this.info = info;
        coinView = findView(R.id.LL1);
        // Hidden until a coin reply with show_coin 1 arrives.
        coinView.setVisibility(View.GONE);
        coinText = findView(R.id.sportcoin);
        coinLogo = findView(androidx.media.R.id.icon);
        ListView listView = findView(R.id.lv);
        liveAdapter = new MyLiveAdapter(activity);
        listView.setAdapter(liveAdapter);
    }

    public View getContentView() {
        return getView();
    }

    public void loadData() {
        // A second call while the menu or coin request is running does nothing.
        if (loadThread != null) return;
        // The menu replies with message 5, which then asks for the coin balance (message 4).
        loadThread = new MenuLoader(handler, 5, 41);
        loadThread.start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 5:
                loadThread = null;
                if (msg.obj != null) {
                    // The menu reply is used as an untyped list, with no check of its items.
                    liveAdapter.setDataList((ArrayList) msg.obj);
                    // With no menu (obj null), the coin balance is not asked for and loadThread
                    // stays null.
                    loadThread = new UserCoinTask(coinBean, handler, 4);
                    loadThread.start();
                }
                break;
            case 4:
                loadThread = null;
                // A reply without a logo leaves the coin row as it was, hidden at first.
                if (coinBean.coin_logo != null) {
                    ImageCache.displayImage(coinLogo, coinBean.coin_logo, padding * 5, 0);
                    coinText.setText(coinBean.coin_show);
                    // The row is visible only when show_coin is exactly 1.
                    coinView.setVisibility(coinBean.show_coin == 1 ? View.VISIBLE : View.GONE);
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the balance again whenever request 1041 returns, whatever its resultCode, unless a
        // load is already running.
        if (requestCode == 1041 && loadThread == null) {
            loadThread = new UserCoinTask(coinBean, handler, 4);
            loadThread.start();
        }
    }

    /**
     * Frees the menu adapter's resources; call this when the tab is closed.
     */
    public void destroy() {
        dismissDialog();
        liveAdapter.release();
    }
}
