/*
 * Shows the match schedule of one game, filtered first by a project and then by a game entry
 * within that project. A header row holds a time label that follows the first visible match.
 * Picking a new project clears game_data_id and opens the entry popup. Picking a new entry there
 * clears arrange.datas and starts a GameArrangeLoader, which fills the shared arrange object and
 * posts message 0. onMessage then updates the buttons, the adapter and the header labels. Both
 * popups are held in filterPopup, so opening one dismisses the other.
 */
package app.game;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.game3.GameArrangeLoader;
import app.ui2.DropDownPopup;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.adapter.GameArrangeAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrange;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class GameArrangePage extends BaseLayoutHelper {
    private ListView listView;
    private Thread loadThread;

    GameArrangeAdapter adapter;

    Button projectButton;
    Button gameProjectButton;
    TextView matchTimeView;
    TextView matchScoreView;
    TextView matchNoView;
    TextView matchCreditsView;

    /**
     * The time shown in the header; onScroll compares against it so the label changes only when
     * the first visible match has a different time.
     */
    String currentTime;
    DropDownPopup filterPopup;

    /**
     * Holds the request and result shared with GameArrangeLoader; project_id and game_data_id hold
     * the current selections.
     */
    GameArrange arrange;

    public GameArrangePage(Activity activity, String game_id) {
        super(activity, R.layout.normal_listview_none_divider);

        addHeadView(R.layout.game_project_filter);
        addHeadView(R.layout.game_arrange_item_member);
        this.setRootPadding(padding * 3 / 10);

        arrange = new GameArrange();
        arrange.game_id = game_id;

        findView(R.id.game_project_filter).setBackgroundColor(activity.getResources().getColor(R.color.gray_f0f0f0));
        projectButton = (Button) findView(R.id.btn_project);
        gameProjectButton = (Button)findView(R.id.btn_game_project);
        projectButton.setOnClickListener(this::onClick);
        gameProjectButton.setOnClickListener(this::onClick);

        findView(R.id.game_arrange_item_member).setBackgroundColor(activity.getResources().getColor(R.color.gray_fafafa));
        matchTimeView = (TextView)findView(R.id.match_time);
        matchScoreView = (TextView)findView(R.id.match_score);
        matchNoView = (TextView)findView(R.id.match_no);
        matchCreditsView = (TextView)findView(R.id.match_gfcredits);

        listView = (ListView)baseLayoutView.findViewById(R.id.normal_listview);
        listView.setVerticalScrollBarEnabled(false);
        adapter = new GameArrangeAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // show the time of the first visible match in the header
                if (adapter.items.size() > firstVisibleItem && ! adapter.items.get(firstVisibleItem).time.equals(currentTime)) {
                    // Example: rows at 10:00, 10:00 and 11:00. Moving the first visible row from 0
                    // to 1 changes nothing, while moving it from 1 to 2 sets the label to 11:00.
                    currentTime = adapter.items.get(firstVisibleItem).time;
                    matchTimeView.setText(currentTime);
                }
            }
        });
    }

    /**
     * Lists the game entries stored under the current project_id in game_project, with
     * game_data_id as the selection. If there are none, it returns after dismissing the old popup
     * and opens nothing.
     */
    private void showGameProjectPopup() {
        if (filterPopup != null) {
            filterPopup.dismiss();
        }

        if (arrange.game_project.get(arrange.project_id) == null || arrange.game_project.get(arrange.project_id).size() <= 0) return;
        // The popup is as wide as the button or 14 paddings, whichever is wider; for example, with
        // padding 10, a 200 px button gives 200 and a 100 px button gives 140.
        int width = 7 * 2 * padding;
        int height = -1;

        filterPopup = new DropDownPopup(activity, arrange.game_project.get(arrange.project_id), height, arrange.game_data_id, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int index,
                                    long id) {
                SimpleBean bean = arrange.game_project.get(arrange.project_id).get(index);
                // Picking the entry already selected only closes the popup, with no reload.
                if (!bean.id.equals(arrange.game_data_id)) {
                    arrange.game_data_id = bean.id;
                    arrange.game_data_name = bean.name;
                    gameProjectButton.setText(arrange.game_data_name);

                    // The loader appends, so the last entry's matches go first.
                    arrange.datas.clear();
                    loadArrange();

                }
                filterPopup.dismiss();
                filterPopup = null;
            }
        }, gameProjectButton, gameProjectButton.getWidth() > width ? gameProjectButton.getWidth() : width, padding / 5);
    }

    /**
     * Handles only message 0. On success (arg1 0), it fills the adapter with datas for
     * game_data_id and sets the header from the first match and sel_game. Then -100 shows state 1,
     * an empty list with a message shows state 2, and anything else shows content, including
     * failures that leave the old rows.
     */
    @Override
    public void onMessage(Message msg) {

        if (msg.what != 0) return;

        loadThread = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // Button labels are refreshed whenever a project list exists, even after a failed load.
        if (arrange.project.size() > 0) {
            projectButton.setText(arrange.project_name);
            gameProjectButton.setText(arrange.game_data_name);
        }

        if (msg.arg1 == 0) {
            adapter.setMatches(arrange.datas, arrange.game_data_id);
            // With no rows, the header time becomes an empty string.
            currentTime = adapter.items.size() == 0 ? "" : adapter.items.get(0).time;
            matchTimeView.setText(currentTime);
            matchScoreView.setText(arrange.sel_game.content);
            matchNoView.setText(arrange.sel_game.logo);
            matchCreditsView.setText(arrange.sel_game.time);
        }

        if (msg.arg1 == -100) {
            if (dialog != null) {
                dialog.dismiss();
            }
            setState(1);

        } else if (adapter.items.size() == 0 && msg.obj != null) {
            setStateWithText(2, msg.obj.toString());

        } else {
            setState(0);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_project:
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                if (arrange.project.size() > 0) {
                    int width = 7 * 2 * padding;
                    int height = -1;

                    filterPopup = new DropDownPopup(activity, arrange.project,  height, arrange.project_id, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView parent, View view,
                                                int position, long id) {
                            SimpleBean bean = arrange.project.get(position);
                            // A different project clears game_data_id and goes straight to the
                            // entry popup, which replaces this one in filterPopup; nothing loads
                            // until an entry is picked. Picking the same project only closes the
                            // popup.
                            if (!bean.id.equals(arrange.project_id)) {
                                arrange.project_id = bean.id;
                                arrange.project_name = bean.name;
                                projectButton.setText(arrange.project_name);

                                // a new project resets the selected game and asks for one
                                arrange.game_data_id = null;
                                showGameProjectPopup();

                            } else {
                                filterPopup.dismiss();
                                filterPopup = null;
                            }
                        }
                    }, projectButton, width, padding / 5);
                }

                break;

            case R.id.btn_game_project:
                showGameProjectPopup();
                break;
        }
    }

    /**
     * Starts one load at a time and replaces any open wait dialog; it leaves arrange.datas as it
     * finds it.
     */
    private void loadArrange() {
        if (loadThread != null) return;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");

        loadThread = new GameArrangeLoader(arrange, handler, 0);
        loadThread.start();
    }

    /**
     * Loads only when the adapter has no rows, so repeated calls don't reload shown data.
     */
    public void loadIfEmpty() {
        if (adapter.items.size() == 0) {
            loadArrange();
        }
    }

    public void onGameSelected(String game_id) {

    }
}
