/*
 * Shows a paged list of live streams linked to one game. GameLiveLoader fills the shared liveInfo
 * for gameId and posts message 0. onMessage replaces the rows when arg2 is 1 and appends
 * otherwise. Scrolling to the last row asks for the next page while rows remain, and dismissDialog
 * interrupts any running load and clears the adapter cache.
 */
package app.game;

import android.app.Activity;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import app.game3.GameLiveLoader;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameLiveInfo;
import cn.pelranor.zsyl.qmdd.live.adapter.LinkedLiveAdapter;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class GameLivePage extends BaseLayoutHelper {

    ListView listView;
    LinkedLiveAdapter adapter;

    String gameId;
    Thread loadThread = null;
    private GameLiveInfo liveInfo = new GameLiveInfo();

    public GameLivePage(Activity activity, String gameId) {
        super(activity, R.layout.normal_listview_none_divider);
        this.gameId = gameId;

        listView = (ListView)baseLayoutView.findViewById(R.id.normal_listview);
        adapter = new LinkedLiveAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll that leaves the last row visible can ask for more.
                if (view.getLastVisiblePosition() != view.getCount() - 1) return;

                if (liveInfo.total > adapter.items.size()) {
                    loadLives(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 0) {
            loadThread = null;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (msg.arg1 == 0) {
                if (msg.arg2 == 1) {
                    adapter.setItems(liveInfo.data);
                } else {
                    adapter.addItems(liveInfo.data);
                }
            }

            if (msg.arg1 == -100) {
                setState(1);
            } else if (adapter.items.size() == 0) {
                setStateWithText(2, msg.obj != null ? msg.obj.toString() : "");
            } else {
                setState(0);
            }
        }
    }

    @Override
    public void dismissDialog() {
        // Interrupting and dropping the reference lets a later loadLives start a new load.
        if (loadThread != null && ! loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (adapter != null) {
            adapter.clearCache();
        }
        super.dismissDialog();
    }

    /**
     * Returns while a load runs, or on a next-page call once every row is loaded. The next page
     * comes from the row count, not from a counter. Example: per_page 10 with 20 rows gives 1 +
     * (20 + 9) / 10 = 3, and 25 rows gives 1 + 34 / 10 = 4.
     */
    public void loadLives(boolean clear) {
        if (loadThread != null || !clear && adapter.items.size() >= liveInfo.total) return;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // next page follows from the number of items already loaded
        liveInfo.page = clear ? 1 : 1 + (adapter.items.size() + liveInfo.per_page - 1) / liveInfo.per_page;
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        loadThread = new GameLiveLoader(gameId, liveInfo, handler, 0);
        loadThread.start();
    }

    public void loadIfEmpty() {
        if (adapter.items.size() == 0) {
            loadLives(true);
        }
    }
}
