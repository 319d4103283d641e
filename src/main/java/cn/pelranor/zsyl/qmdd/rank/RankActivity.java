/*
 * Shows ranks grouped by type as horizontally paged tabs. onCreate reads the request parameters
 * into info and sets up the tab bar; onResume starts RankFetchThread, which fills info and reports
 * as what 0. applyRankTypes then loads the types into the tab bar and buildTabs adds one
 * RankListPage per type to the scroll layout. Tab taps and page swipes both update info.sel_pos,
 * and the page that becomes selected gets loadIfEmpty.
 */
package cn.pelranor.zsyl.qmdd.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.rank.bean.GfRankInfo;
import cn.pelranor.zsyl.qmdd.rank.bean.RankTypeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import app.basetype.MenuAdapter;

import app.text.FormatUtils;

import app.ui2.ItemClickListener;

import app.rank.RankFetchThread;

import filter.RankListPage;

public class RankActivity extends NetworkTipsBaseActivity {
    private final String tag = RankActivity.class.getSimpleName();

    MyScrollLayout tabLayout;
    MenuAdapter tabAdapter;
    /**
     * Non-null while a fetch runs; onRetry checks it and what 0 clears it.
     */
    Thread loadThread;
    GfRankInfo info = new GfRankInfo();

    /**
     * Returns early when no types were loaded, keeping any existing tabs.
     */
    private void applyRankTypes() {
        if (info.type == null || info.type.size() == 0) return;
        // The highlighted tab is set from sel_pos before the items are replaced.
        tabAdapter.selectedPos = info.sel_pos;
        tabAdapter.replaceItems(info.type, false);
        buildTabs();
    }

    /**
     * Pages are removed and re-added, but each RankListPage is created only when rank.view is
     * null, so existing pages are reused.
     */
    private void buildTabs() {
        if (tabAdapter == null || tabAdapter.items.size() == 0) return;
        tabLayout.removeAllViews();

        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                // Ignores screen indexes past the last type; otherwise records the page as
                // selected and calls loadIfEmpty on it.
                if (info.type.size() <= newScreen) return;

                info.sel_pos = newScreen;
                RankListPage view = info.type.get(newScreen).view;
                if (view != null) view.loadIfEmpty();
            }
        });

        // i counts pages so only the selected one is loaded now; e.g. with sel_pos 1 only the
        // second page gets loadIfEmpty here.
        int i = 0;
        for (RankTypeInfo rank : info.type) {
            if (rank.view == null) rank.view = new RankListPage(this, rank);
            tabLayout.addView(rank.view.getRootView());
            if (i++ == info.sel_pos) {
                rank.view.loadIfEmpty();
            }
        }
        // Jumps to the selected page once all pages are added.
        tabLayout.setToScreen(info.sel_pos);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // With types present the tabs are built and state 0 shown; with none, state 1 is
                // shown.
                if (info.type.size() > 0) {
                    applyRankTypes();
                    showState(0);
                } else {
                    showState(1);
                }
                // Cleared so onRetry can fetch again.
                loadThread = null;
                break;
        }
    }

    @Override
    public void onRetry() {
        if (loadThread == null) {
            loadThread = new RankFetchThread(info, handler, 0);
            loadThread.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_rno);
        addHeadView(R.layout.rank_home_head);
        setContentLayout(R.layout.view_pager);

        Intent intent = getIntent();
        info.in_id = intent.getStringExtra("id");
        info.type_id = intent.getIntExtra("type_id", 0);
        // filter_json becomes empty rather than null when absent.
        info.filter_json = FormatUtils.nullToEmpty(intent.getStringExtra("filter_json"));

        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.service_rank);
        baseLayout.setBackgroundResource(R.drawable.gradient_red_c61608_down);

        LinearLayout tabParent = (LinearLayout) findViewById(R.id.rank_tab);
        // The listener takes its second argument as the page index.
        tabAdapter = new MenuAdapter(tabParent, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                onTabSelected(type);
            }
        });
        // Each tab is a third of the screen width less two spacings; e.g. width 1080 with spacing
        // 30 gives 340.
        tabAdapter.setStyle((AppState.screenWidth - 2 * spacing) / 3, 53 * spacing / 10, R.style.textsize_45px, R.style.textsize_45px, cn.pelranor.zsyl.qmdd.zxing.R.color.white, cn.pelranor.zsyl.qmdd.zxing.R.color.black, cn.pelranor.zsyl.R.drawable.lucid, R.drawable.rounded_white_10dp_lt_rt, 8 * spacing / 10);
        tabLayout = (MyScrollLayout) findViewById(R.id.view_pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabAdapter != null) tabAdapter.clear();
        // Closes any dialog each page holds.
        if (info.type != null) for (RankTypeInfo rank : info.type) {
            rank.view.dismissDialog();
        }
        tabLayout.removeAllViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches types on first show or after an empty result; otherwise calls loadIfEmpty on the
        // selected page.
        if (info.type == null || info.type.size() == 0) {
            onRetry();
        } else {
            info.type.get(info.sel_pos).view.loadIfEmpty();
        }
    }

    /**
     * A tap on the current tab is ignored; otherwise the position is stored and the layout scrolls
     * to that page.
     */
    public void onTabSelected(int pos) {
        if (info.sel_pos != pos && info.type != null && info.type.size() >= pos) {
            info.sel_pos = pos;
            tabLayout.snapToScreen(pos);
        }
    }

}
