/*
 * Lists the players of one event project, with two dropdowns that switch the project and the entry
 * within it. onCreate takes the ids and names from intent extras. onRetry then clears
 * playerInfo.team and starts EventPlayerLoader, and handleCustomMessage fills the list when
 * message 0 arrives. Both dropdowns write the picked id and name into the shared playerInfo and
 * call onRetry, so a new pick reloads the list. The entry rows come from activity_project keyed by
 * project_id, so they depend on the project chosen first.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.event.net.EventPlayerLoader;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.adapter.EventProjectPlayerAdapter;
import cn.pelranor.zsyl.qmdd.event.bean.EventProjectPlayer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class EventProjectPlayerActivity extends NetworkTipsBaseActivity {
    EventProjectPlayerAdapter adapter;
    Thread loadThread;
    EventProjectPlayer playerInfo = new EventProjectPlayer();
    TextView playerNumText;
    ListView listView;
    Button projectButton,gameProjectButton;
    /**
     * One popup field serves both dropdowns; opening either one dismisses whichever popup is
     * already shown.
     */
    DropDownPopup popup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.game_project_player_head);
        setContentLayout(R.layout.normal_listview_none_divider);
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

        Intent intent = getIntent();
        playerInfo.activity_id = intent.getStringExtra("event_id");
        // Empty strings replace missing extras for these four fields, so the buttons get text even
        // without extras.
        playerInfo.project_id = FormatUtils.nullToEmpty(intent.getStringExtra("project_id"));
        playerInfo.project_name = FormatUtils.nullToEmpty(intent.getStringExtra("project_name"));
        playerInfo.activity_data_id = FormatUtils.nullToEmpty(intent.getStringExtra("event_data_id"));
        playerInfo.activity_data_name = FormatUtils.nullToEmpty(intent.getStringExtra("event_data_name"));
        initViews();

        onRetry();
    }

    private void showActivityDataPopup() {
        if (popup != null) popup.dismiss();
        // Shows nothing when the current project has no entries, though an open popup has already
        // been dismissed.
        if (playerInfo.activity_project.get(playerInfo.project_id) == null || playerInfo.activity_project.get(playerInfo.project_id).size() <= 0) return;
        popup = new DropDownPopup(this, playerInfo.activity_project.get(playerInfo.project_id), -1, playerInfo.activity_data_id, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                SimpleBean bean = playerInfo.activity_project.get(playerInfo.project_id).get(position);
                // Picking the current entry only closes the popup; a different entry updates the
                // button and reloads.
                if (!bean.id.equals(playerInfo.activity_data_id)) {
                    playerInfo.activity_data_id = bean.id;
                    playerInfo.activity_data_name = bean.name;
                    gameProjectButton.setText(playerInfo.activity_data_name);
                    onRetry();
                }
                popup.dismiss();
                popup = null;
            }
        }, gameProjectButton, spacing * 14, spacing / 5);
    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_project:
                if (popup != null) popup.dismiss();
                if (playerInfo.project.size() <= 0) break;
                popup = new DropDownPopup(this, playerInfo.project, -1, playerInfo.project_id, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                        SimpleBean bean = playerInfo.project.get(position);
                        // A new project clears activity_data_id, reloads the players and opens the
                        // entry list at once. Since no id then equals null, any entry picked there
                        // reloads.
                        if (!bean.id.equals(playerInfo.project_id)) {
                            playerInfo.project_id = bean.id;
                            playerInfo.project_name = bean.name;
                            projectButton.setText(playerInfo.project_name);
                            playerInfo.activity_data_id = null;
                            onRetry();
                            showActivityDataPopup();
                        } else {
                            popup.dismiss();
                            popup = null;
                        }
                    }
                }, projectButton, spacing * 14, spacing / 5);
                break;
            case R.id.btn_game_project:
                showActivityDataPopup();
                break;
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The new wait dialog replaces any earlier one; the handler dismisses it when the result
        // comes.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        playerInfo.team.clear(); // 重新加载，不保留上次的选手
        // A new loader starts on every call, even while an earlier one is still running.
        loadThread = new EventPlayerLoader(playerInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every message is logged with its what and arg1.
        AppState.logEvent(className, msg.what+" game e handler ="+msg.arg1);
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (playerInfo == null) {
                finish();
            } else {
                // The count comes from team.size(); the project button is shown only once the
                // loader has filled the project list, since initViews hides it.
                playerNumText.setText(getString(R.string.see_player_num, playerInfo.team.size()));
                adapter.setData(playerInfo.team);
                projectButton.setVisibility(playerInfo.project.size() > 0 ? View.VISIBLE : View.GONE);
            }
            // State 2 with the message from msg.obj is shown only when the list ended up empty and
            // a message came with the result.
            if (adapter.items.size() == 0 && msg.obj != null) {
                showStateWithMessage(2, msg.obj.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before finish, so it is acted on only once.
        if (AppState.finishOnResume) {
            AppState.finishOnResume = false;
            finish();
        }
    }

    /**
     * Sets up the views from the values read from the intent; the project button stays hidden
     * until a result brings a project list.
     */
    public void initViews() {
        ((TextView) findViewById(androidx.media.R.id.title)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.see_player);
        projectButton = (Button)findViewById(R.id.btn_project);
        gameProjectButton = (Button)findViewById(R.id.btn_game_project);
        projectButton.setText(playerInfo.project_name);
        gameProjectButton.setText(playerInfo.activity_data_name);
        projectButton.setVisibility(View.GONE);
        playerNumText = (TextView)findViewById(R.id.player_num);
        playerNumText.setText(getString(R.string.see_player_num, 0));
        listView = (ListView)findViewById(R.id.normal_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        adapter = new EventProjectPlayerAdapter(this);
        listView.setAdapter(adapter);
    }
}
