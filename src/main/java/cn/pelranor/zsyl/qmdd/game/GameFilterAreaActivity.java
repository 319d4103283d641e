/*
 * Lets the user pick one filter value from a list, writes the choice into the shared
 * AppState.filterItems and closes. For the area filter it walks country, then province, then city
 * on the same screen. Each step reloads the list on a worker thread (loadRunnable), which fills
 * projects and posts message 0 to handler; the handler swaps in a new adapter and dismisses the
 * wait dialog. filterType picks both the list to load and the filterItems slot to write, so it
 * must be set before each load starts. The back key and the back button move up one level.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import rank.adapter.FilterSelectAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class GameFilterAreaActivity extends MyBaseActivity {
    private final String simpleName = GameFilterAreaActivity.class.getSimpleName();

    Button moreButton;

    List<ClubProject> projects = new ArrayList<ClubProject>();
    TextView titleView;
    ListView filterListView;
    Thread loadThread;
    /**
     * Read from the "filter" extra and changed as the user steps between levels; loadRunnable
     * reads it when it runs.
     */
    int filterType = 0; //选择类型
    int filterId = 0;
    /**
     * From the "into_type" extra; value 1 picks other string arrays and skips some resets and
     * steps.
     */
    int intoType = 0;
    /**
     * Compared with a picked title to detect the "no limit" entry, which ends the walk early.
     */
    String noLimitText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gf_rank_filter_select);
        noLimitText = getString(R.string.sportdate_find_nolimit);
        AppState.currentPageTag = simpleName;
        Intent intent = getIntent();
        intoType = intent.getIntExtra("into_type", 0);
        String title = intent.getStringExtra("filter_title");
        filterType = intent.getIntExtra("filter", 0);
        filterId = intent.getIntExtra("id", 0);
        titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        titleView.setText(title);
        moreButton = (Button) findViewById(R.id.more);
        // Turns the top-right button into plain "no limit" text with a 10px right margin and no
        // background.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moreButton.getLayoutParams();
        params.setMargins(0, 0, 10, 0);
        moreButton.setLayoutParams(params);
        moreButton.setBackgroundDrawable(null);
        moreButton.setText(R.string.no_limit);

        // Starts the first load for the incoming filterType.
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = simpleName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        backKeyEnabled = false;
        super.onKeyDown(keyCode, event);
        AppState.logEvent(simpleName, "onKeyDown = " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)// 判断触发键为back
        {
            // filterType is the current step and also the index into AppState.filterItems: 2 is
            // country, 3 is province, 4 is city. Back from a province or city list moves up one
            // level instead of closing the page.
            switch (filterType) {
                case 1:
                case 2:
                    finish();
                    break;
                // The country list is a bundled string array, so it is rebuilt right away on this
                // thread; projects is cleared first because loadStringArray only appends.
                case 3:
                    titleView.setText(R.string.mine_area_country_select);
                    projects.clear();
                    loadStringArray(R.array.country);
                    FilterSelectAdapter adapter = new FilterSelectAdapter(this, simpleName, projects);
                    filterListView.setAdapter(adapter);
                    filterType = 2;
                    break;
                case 4:
                    titleView.setText(R.string.rank_filter_province);
                    // filterType is set to 3 before the thread starts so the runnable reloads
                    // provinces, using the country already stored in slot 2.
                    dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                    filterType = 3;
                    loadThread = new Thread(loadRunnable);
                    loadThread.start();
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void LoginClick(View view) {
        // Same level handling as the back key. Types 1 and 5 to 7 are single-level lists, so they
        // close at once.
        if (view.getId() == R.id.back) {
            switch (filterType) {
                case 1:
                case 5:
                case 6:
                case 7:
                case 2:
                    finish();
                    break;
                case 3:
                    titleView.setText(R.string.mine_area_country_select);
                    projects.clear();
                    loadStringArray(R.array.country);
                    FilterSelectAdapter adapter = new FilterSelectAdapter(this, simpleName, projects);
                    filterListView.setAdapter(adapter);
                    filterType = 2;
                    break;
                case 4:
                    titleView.setText(R.string.rank_filter_province);
                    dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                    filterType = 3;
                    loadThread = new Thread(loadRunnable);
                    loadThread.start();
                    break;
            }
        }
    }

    public void setupList() {
        filterListView = (ListView) findViewById(R.id.filter_list);
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
        AppState.logEvent(simpleName, "" + filterType + " " + filterId);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ids from string arrays are list positions. Province and city ids come from
                // AreaDao.
                int sel_id = projects.get(position).getId();
                // Slot 1 holds the grade selection. Its id decides how deep the area walk may go:
                // with 1 or 2 it stops after country, and with 1 to 3 it stops after province.
                int old_filter = AppState.filterItems.get(1).getSelect_id();
                if (filterType == 2) {
                    //选择国家
                    String title = projects.get(position).getTitle();
                    AppState.filterItems.get(filterType).setSelect_id(sel_id);
                    AppState.filterItems.get(filterType).setSelect_title(title);
                    // A new country makes any earlier province, and city, invalid, so they are
                    // reset to id 0 with the "no limit" title.
                    AppState.filterItems.get(filterType + 1).setSelect_id(0);
                    AppState.filterItems.get(filterType + 1).setSelect_title(GameFilterAreaActivity.this.getString(R.string.no_limit));
                    if (intoType != 1) {
                        AppState.filterItems.get(filterType + 2).setSelect_id(0);
                        AppState.filterItems.get(filterType + 2).setSelect_title(GameFilterAreaActivity.this.getString(R.string.no_limit));
                    }
                    
                    // Example: with old_filter 2 and a real country picked, the page closes. With
                    // old_filter 0 it moves on to the province list.
                    if (noLimitText.equals(title) || (1 <= old_filter && old_filter <= 2))
                    {
                        finish();
                    } else {
                        filterType++;
                        titleView.setText(R.string.rank_filter_province);
                        dialog = DialogUtil.showTimedWaitDialog(GameFilterAreaActivity.this, "", false);
                        loadThread = new Thread(loadRunnable);
                        loadThread.start();
                    }
                } else if (filterType == 3) {
                    //选择省
                    String title = projects.get(position).getTitle();
                    AppState.filterItems.get(filterType).setSelect_id(sel_id);
                    AppState.filterItems.get(filterType).setSelect_title(title);
                    // The city is reset only when the grade id is above 1. With intoType 1 there
                    // is no city slot to touch.
                    if (intoType != 1 && AppState.filterItems.get(1).getSelect_id() > 1) {
                        AppState.filterItems.get(filterType + 1).setSelect_id(0);
                        AppState.filterItems.get(filterType + 1).setSelect_title(GameFilterAreaActivity.this.getString(R.string.no_limit));
                    }
                    // intoType 1 always ends at province, so the city step is never shown in that
                    // mode.
                    if (noLimitText.equals(title) || intoType == 1 || (1 <= old_filter && old_filter <= 3))
                    {
                        finish();
                    } else {
                        filterType++;
                        titleView.setText(R.string.rank_filter_city);
                        dialog = DialogUtil.showTimedWaitDialog(GameFilterAreaActivity.this, "", false);
                        loadThread = new Thread(loadRunnable);
                        loadThread.start();
                        // The "no limit" button is shown only once the city list is reached.
                        moreButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Covers the city level and every single-level type: store the pick in its own
                    // slot and close.
                    String title = projects.get(position).getTitle();
                    AppState.filterItems.get(filterType).setSelect_id(sel_id);
                    AppState.filterItems.get(filterType).setSelect_title(title);
                    finish();
                }
            }
        });
    }

    /**
     * Appends one entry per array element with id equal to its index. For a three-item array the
     * ids are 0, 1 and 2. It does not clear projects first.
     */
    public void loadStringArray(int id) {
        String[] strategyArray = this.getResources().getStringArray(id);
        for (int i = 0; i < strategyArray.length; i++) {
            ClubProject project = new ClubProject();
            project.setId(i);
            project.setTitle(strategyArray[i]);
            projects.add(project);
        }
    }

    public Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            switch (filterType) {
                case 1:
                    if (intoType == 1) {
                        loadStringArray(R.array.gf_game_grade);
                    } else {
                        loadStringArray(R.array.game_grade);
                    }
                    break;
                case 2://国家
                    loadStringArray(R.array.country);
                    break;
                case 3://省
                    // Provinces load only if a real country (id above 0) is stored in slot 2.
                    // Otherwise projects keeps what it already held.
                    if (AppState.filterItems.get(filterType - 1).getSelect_id() > 0) {
                        // The whole list is replaced here, not appended to.
                        projects = AreaDao.getProvinces(GameFilterAreaActivity.this, "41", true);
                    }
                    break;
                case 4://市
                    // The city list is keyed by the province id from slot 3, passed as a string.
                    int id = AppState.filterItems.get(filterType - 1).getSelect_id();
                    if (id > 0) {
                        String idStr = String.valueOf(id);
                        projects = AreaDao.getCities(idStr, true);
                    }
                    break;
                case 5:
                    if (intoType == 1) {
                        loadStringArray(R.array.game_state);
                    } else {
                        loadStringArray(R.array.all_game_state);
                    }
                    break;
                case 6:
                    if (intoType == 1) {
                        loadStringArray(R.array.gfclub_game_type);
                    } else {
                        loadStringArray(R.array.game_type);
                    }
                    break;
                case 7:
                    // 比赛性别
                    loadStringArray(R.array.game_sex);
                    break;

                default:
                    break;
            }
            // Always posts, even when nothing loaded, so the wait dialog is still dismissed.
            // Clearing loadThread marks the load as finished.
            handler.sendEmptyMessage(0);
            loadThread = null;
        }
    };

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    // Runs on the thread that created the handler. A new adapter is built every
                    // time because projects may now be a different list object.
                    FilterSelectAdapter adapter = new FilterSelectAdapter(GameFilterAreaActivity.this, simpleName, projects);
                    filterListView.setAdapter(adapter);
                    if (GameFilterAreaActivity.this.dialog != null) {
                        dialog.dismiss();
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };

}
