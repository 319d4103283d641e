/*
 * Shows the players entered in one game event, chosen with two linked drop-down pickers. onCreate
 * copies the game, project and event ids from the intent into a GameProjectPlayer, builds the
 * views and starts loading at once. The project picker lists playerInfo.project; choosing a
 * different project clears the event id and opens the event picker, which lists the events stored
 * for that project in game_project. Choosing a different event reloads through onRetry, whose
 * ProjectPlayerListLoader fills playerInfo and reports with what 0 to handleCustomMessage.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.adapter.GameProjectPlayerAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectPlayer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.game3.ProjectPlayerListLoader;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;

public class GameProjectPlayerActivity extends NetworkTipsBaseActivity {

    ListView playerListView;
    GameProjectPlayerAdapter playerAdapter;
    Button projectButton, gameProjectButton;
    TextView playerNumView;
    Thread loadThread;
    /**
     * Shared by the pickers and the loader thread: its ids select what is loaded, and the loader
     * fills project, game_project and team.
     */
    GameProjectPlayer playerInfo = new GameProjectPlayer();
    /**
     * Each picker opener dismisses the popup held here before creating a new one.
     */
    DropDownPopup selectorPopup;


    /**
     * Also dismisses an open project picker, which is how that picker closes after a new project
     * is chosen.
     */
    private void showGameProjectPicker() {
        if (selectorPopup != null) {
            selectorPopup.dismiss();
        }
        // With no entry for project_id, or an empty list, no picker opens; after a project change
        // this leaves game_data_id null and the shown list unchanged.
        if (playerInfo.game_project.get(playerInfo.project_id) == null// 未找到项目 不显示
                || playerInfo.game_project.get(playerInfo.project_id).size() <= 0) {
            return;
        }
        selectorPopup = new DropDownPopup(this, playerInfo.game_project.get(playerInfo.project_id), -1, playerInfo.game_data_id,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SimpleBean project = playerInfo.game_project.get(playerInfo.project_id).get(position);
                        // Re-choosing the current event just closes the picker without reloading.
                        if (!project.id.equals(playerInfo.game_data_id)) {  // 项目名称和id 需要变化 并重新loading
                            playerInfo.game_data_id = project.id;
                            playerInfo.game_data_name = project.name;
                            gameProjectButton.setText(playerInfo.game_data_name);
                            onRetry();
                        }
                        selectorPopup.dismiss();
                        selectorPopup = null;
                    }
                }, gameProjectButton, spacing * 14, spacing / 5);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_project: // 项目
                if (selectorPopup != null) {
                    selectorPopup.dismiss();
                }
                // Nothing opens until the loader has filled the project list.
                if (playerInfo.project.size() <= 0) { // 未找到项目
                    return;
                }
                selectorPopup = new DropDownPopup(this, playerInfo.project, -1, playerInfo.project_id,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                SimpleBean project = playerInfo.project.get(position);
                                // A new project invalidates the event, so game_data_id is nulled
                                // and the event picker opens instead of a reload; the players
                                // reload only once an event is chosen.
                                if (!project.id.equals(playerInfo.project_id)) { // 项目名称和id 需要变化 并重新选择比赛项目
                                    playerInfo.project_id = project.id;
                                    playerInfo.project_name = project.name;
                                    projectButton.setText(playerInfo.project_name);
                                    playerInfo.game_data_id = null;
                                    showGameProjectPicker();
                                } else {
                                    selectorPopup.dismiss();
                                    selectorPopup = null;
                                }
                            }
                        }, projectButton, spacing * 14, spacing / 5);
                break;
            case R.id.btn_game_project:
                showGameProjectPicker();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Logs every message with its what and arg1 before handling it.
        AppState.logEvent(className, msg.what + " game e handler =" + msg.arg1);
        switch (msg.what) {
            case 0:
                if (dialog != null) { dialog.dismiss(); dialog = null; }
                if (playerInfo == null) {
                    finish();
                } else {
                    // The count comes from team.size(); for example 12 players formats
                    // see_player_num with 12.
                    playerNumView.setText(getString(R.string.see_player_num, playerInfo.team.size()));
                    playerAdapter.setDataList(playerInfo.team);
                }
                // When the list is still empty and the loader sent a message object, the page
                // switches to state 2 with that text.
                if (playerAdapter.items.size() == 0 && msg.obj != null) {
                    this.showStateWithMessage(2, msg.obj.toString());
                }
                break;
        }
    }

    /**
     * Called from onCreate and after an event change; the wait dialog shown here is dismissed by
     * the what 0 message.
     */
    @Override
    public void onRetry() {
        if (dialog != null) { dialog.dismiss(); dialog = null; }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new ProjectPlayerListLoader(playerInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.game_project_player_head);
        setContentLayout(R.layout.normal_listview_none_divider);
        setBaseBackground(R.color.white);
        Intent intent = getIntent();

        playerInfo.game_id = intent.getStringExtra("game_id");
        playerInfo.project_id = intent.getStringExtra("project_id");
        playerInfo.project_name = intent.getStringExtra("project_name");
        playerInfo.game_data_id = intent.getStringExtra("game_data_id");
        // Only the event name is turned from null to empty, since it goes straight onto a button
        // label.
        playerInfo.game_data_name = FormatUtils.nullToEmpty(intent.getStringExtra("game_data_name"));

        initViews();
        // initViews runs first because the load result writes into playerNumView and
        // playerAdapter.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerAdapter != null) { playerAdapter.clearCache(); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.needFinish) {
            AppState.needFinish = false;
            finish();
        }
    }

    public void initViews() {
        TextView mHeaderTitle = (TextView)findViewById(R.id.title);
        mHeaderTitle.setGravity(Gravity.CENTER);
        mHeaderTitle.setText(R.string.see_player);

        projectButton = (Button) findViewById(R.id.btn_project);
        gameProjectButton = (Button) findViewById(R.id.btn_game_project);
        projectButton.setText(playerInfo.project_name);
        gameProjectButton.setText(playerInfo.game_data_name);

        playerNumView = (TextView) findViewById(R.id.player_num);
        // Shows zero until the first load reports.
        playerNumView.setText(getString(R.string.see_player_num, 0));

        playerListView = (ListView) findViewById(R.id.normal_listview);
        playerListView.setBackgroundColor(getResources().getColor(R.color.white));
        playerAdapter = new GameProjectPlayerAdapter(this);
        playerListView.setAdapter(playerAdapter);
    }
}
