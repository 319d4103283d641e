/*
 * Shows rankings for one game, filtered by two dropdowns: a project, then a game entry within it.
 * The shared GameRank object holds the current selection and the fetched data. GameRankThread
 * fills it and replies with what 0, after which onMessage relabels the buttons and binds
 * rank.datas into the adapter. Picking a new project clears game_data_id and opens the entry
 * dropdown at once, and picking a new entry clears the old standings and reloads.
 */
package app.game;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.adapter.GameRankAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameRank;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;

import app.game3.GameRankThread;
import app.ui2.DropDownPopup;

public class GameRankPage extends BaseLayoutHelper {
    private ListView listView;
    GameRankAdapter adapter;

    Button projectButton;
    Button gameProjectButton;

    /**
     * Current project and entry selection plus the loaded rankings; written by GameRankThread and
     * by the popup listeners.
     */
    GameRank rank;
    private Thread loadThread;
    DropDownPopup filterPopup;

    public GameRankPage(Activity activity, String id) {
        super(activity, R.layout.normal_listview_none_divider);

        addHeadView(R.layout.game_project_filter);
        addHeadView(R.layout.game_rank_item);

        rank = new GameRank();
        rank.game_id = id;
        findView(R.id.game_project_filter).setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        projectButton = (Button) findView(R.id.btn_project);
        gameProjectButton = (Button) findView(R.id.btn_game_project);
        projectButton.setOnClickListener(this::onClick);
        gameProjectButton.setOnClickListener(this::onClick);

        listView = (ListView) baseLayoutView.findViewById(R.id.normal_listview);
        listView.setVerticalScrollBarEnabled(false);
        adapter = new GameRankAdapter(activity);
        listView.setAdapter(adapter);
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                loadThread = null;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Button labels are refreshed only when the reply brought a project list.
                if (rank.project.size() > 0) {
                    projectButton.setText(rank.project_name);
                    gameProjectButton.setText(rank.game_data_name);
                }
                // arg1 0 marks a successful load; only then are rank.datas bound, together with
                // the selected game_data_id.
                if (msg.arg1 == 0){
                    adapter.bindRanks(rank.datas,rank.game_data_id);
                }
                // arg1 -100 gives state 1. Otherwise an empty adapter with a message in obj gives
                // state 2 with that text, and anything else shows the list.
                if (msg.arg1 == -100) {
                    if (dialog != null)
                        dialog.dismiss();
                    setState(1);
                } else if (adapter.items.size() == 0 && msg.obj != null)
                    setStateWithText(2, msg.obj.toString());
                else
                    setState(0);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_project) {
            if (filterPopup != null)
                filterPopup.dismiss();
            if (rank.project.size() > 0) {
                // The popup is as wide as the larger of the entry button and padding * 14; for
                // example, with padding 10 and a 200 px button the width is 200.
                filterPopup = new DropDownPopup(activity, rank.project, -1, rank.project_id, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SimpleBean bean = rank.project.get(position);
                        // A new project invalidates the entry choice, so game_data_id is cleared
                        // and the entry dropdown opens at once; reselecting the same project just
                        // closes the popup.
                        if (!bean.id.equals(rank.project_id)) {
                            rank.project_id = bean.id;
                            rank.project_name = bean.name;
                            projectButton.setText(rank.project_name);
                            rank.game_data_id = null;
                            // No reload happens here; showGameProjectFilter dismisses this popup,
                            // and loading waits until an entry is chosen.
                            showGameProjectFilter();
                        } else {
                            filterPopup.dismiss();
                            filterPopup = null;
                        }
                    }
                }, projectButton, gameProjectButton.getWidth() > padding * 14 ? gameProjectButton.getWidth() : padding * 14, padding / 5);
            }
        } else if (vid == R.id.btn_game_project) {
            showGameProjectFilter();
        }
    }
    private void showGameProjectFilter(){
        if ( filterPopup != null)
            filterPopup.dismiss();

        // game_project maps a project id to its entries; if the current project has none, nothing
        // opens.
        if (rank.game_project.get(rank.project_id) != null && rank.game_project.get(rank.project_id).size() > 0) {
            filterPopup = new DropDownPopup(activity, rank.game_project.get(rank.project_id), -1, rank.game_data_id, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SimpleBean bean = rank.game_project.get(rank.project_id).get(position);
                    if (!bean.id.equals(rank.game_data_id)) {
                        rank.game_data_id = bean.id;
                        rank.game_data_name = bean.name;
                        gameProjectButton.setText(rank.game_data_name);
                        // The loader appends, so the last entry's standings go first.
                        rank.datas.clear();
                        loadRank();
                    }
                    filterPopup.dismiss();
                    filterPopup = null;
                }
            }, gameProjectButton, padding * 14, padding / 5);
        }
    }

    /**
     * Returns without loading while a thread is recorded; otherwise it swaps in a wait dialog and
     * starts GameRankThread on the shared rank object.
     */
    public void loadRank() {
        if (loadThread != null)
            return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        loadThread = new GameRankThread(rank, handler, 0);
        loadThread.start();
    }

    public void loadRankIfEmpty() {
        // An empty datas list is treated as not yet loaded.
        if (rank.datas.size() == 0)
            loadRank();
    }
}
