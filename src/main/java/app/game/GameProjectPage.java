/*
 * Shows the projects of one game as a list under a header with a project selector and a
 * see-players button, and starts the sign-up flow from it. loadProjects runs a GameProjectLoader
 * thread that fills the shared projectInfo and replies through the handler with what 0, after
 * which onMessage pushes projectInfo.game_project into the adapter. Tapping a list item either
 * shows the join notice or runs a GameApplyChecker thread. Its what 6 reply opens the registration
 * screen or shows why sign-up is refused. loadThread acts as a busy flag: an apply check starts
 * only while no thread is recorded.
 */
package app.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.GameProjectPlayerActivity;
import cn.pelranor.zsyl.qmdd.game.GameRegistrationInformationActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameApplyCheckBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameEnterItem;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;

import app.game2.GameProjectAdapter;
import app.game3.GameApplyChecker;
import app.game3.GameProjectLoader;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

public class GameProjectPage extends BaseLayoutHelper {
    public ListView listView;
    GameProjectAdapter adapter;

    Button projectButton;
    /**
     * Holds the game id and title from the constructor plus whatever the loader thread writes into
     * it; the adapter, the popup and onMessage all read this one object.
     */
    GameProjectInfo projectInfo;
    /**
     * Created on the first item tap and reused afterwards; each tap only overwrites game_data_id
     * before the checker thread runs with it.
     */
    GameApplyCheckBean applyCheck;

    /**
     * Non-null while a loader or checker thread is outstanding; onMessage clears it on both what 0
     * and what 6.
     */
    Thread loadThread = null;
    DropDownPopup filterPopup;

    /**
     * Starts in state 0 without loading anything; callers trigger the first fetch through
     * loadProjects or loadProjectsIfEmpty.
     */
    public GameProjectPage(Activity activity, String id, String title) {
        super(activity, R.layout.normal_listview_darkline_divider);

        // The head view is attached before bindViews does its findViewById lookups on
        // baseLayoutView.
        addHeadView(R.layout.game_project_head);
        projectInfo = new GameProjectInfo();
        projectInfo.game_id = id;
        projectInfo.game_title = title;
        bindViews();
        setState(0);
    }

    private void bindViews() {
        projectButton = (Button) baseLayoutView.findViewById(R.id.btn_project);
        projectButton.setOnClickListener(this::onClick);
        baseLayoutView.findViewById(R.id.btn_see_player).setOnClickListener(this::onClick);

        listView = (ListView) baseLayoutView.findViewById(R.id.normal_listview);
        adapter = new GameProjectAdapter(activity, projectInfo, new ItemClickListener() {
            @Override
            public void onItemClick(int index, int pos) {
                // With no real_info_json on the project, a tap only shows the join notice,
                // left-aligned, and returns without starting a check.
                if (projectInfo.real_info_json == null) {
                    // Any open dialog is dismissed first, so the single dialog field never loses
                    // track of a visible one.
                    if (dialog != null)
                        dialog.dismiss();
                    dialog = DialogUtil.showNormalDialog(activity, projectInfo.join_notify_title, projectInfo.join_notify_content, activity.getString(R.string.get_it_btn), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }, null);
                    ((TextView) dialog.findViewById(androidx.media.R.id.title)).setGravity(Gravity.LEFT);
                    TextView tv = (TextView) dialog.findViewById(com.bun.miitmdid.R.id.content);
                    // Sets the content again as Html.fromHtml output so that markup in
                    // join_notify_content renders.
                    tv.setText(Html.fromHtml(projectInfo.join_notify_content));
                    tv.setGravity(Gravity.LEFT);
                    return;
                }
                // Taps are ignored while a thread is recorded, so rapid taps cannot start
                // overlapping checks.
                if (loadThread != null)
                    return;
                applyCheck = applyCheck != null ? applyCheck : new GameApplyCheckBean();
                // pos indexes adapter.items; for example, a pos of 2 sends the id of items.get(2)
                // to the checker.
                applyCheck.game_data_id = ((GameEnterItem) adapter.items.get(pos)).id;
                // The checker is given handler and 6, and onMessage handles its reply under case
                // 6.
                loadThread = new GameApplyChecker(applyCheck, handler, 6);
                loadThread.start();
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Reply from GameProjectLoader: closes the wait dialog and frees loadThread. It then
            // shows the list if any projects came back, otherwise state 2 with the text when obj
            // is a String, or else state 1.
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                loadThread = null;
                if (projectInfo.game_project.size() > 0) {
                    adapter.setList(projectInfo.game_project, true);
                    setState(0);
                } else {
                    if (msg.obj != null && msg.obj instanceof String)
                        setStateWithText(2, msg.obj.toString());
                    else
                        setState(1);
                }
                break;
            // Reply from GameApplyChecker: arg1 0 leads to the registration screen, and any other
            // value shows the check's join notice or an error toast.
            case 6:
                loadThread = null;
                if (msg.arg1 == 0) {
                    Intent intent = new Intent(activity, GameRegistrationInformationActivity.class);
                    // Builds the summary from the game title, an optional project fragment, the
                    // entry name and the fee; an empty project_name contributes "" instead of the
                    // formatted project text.
                    String show_game = activity.getString(R.string.game_registration_infor_show_game,
                            projectInfo.game_title,
                            applyCheck.project_name.length() == 0 ? "" : activity.getString(R.string.game_registration_project, applyCheck.project_name),
                            applyCheck.game_data_name,
                            applyCheck.game_money);
                    intent.putExtra("show_game", show_game);
                    intent.putExtra("game_id", projectInfo.game_id);
                    intent.putExtra("game_data_id", applyCheck.game_data_id);
                    intent.putExtra("show_fee", applyCheck.game_money);
                    intent.putExtra("game_player_team", applyCheck.game_player_team);
                    intent.putExtra("team_member", applyCheck.team_member);
                    intent.putExtra("minimum_team", applyCheck.minimum_team);
                    // project_id travels as an int parsed by FormatUtils, while game_data_id goes
                    // as stored.
                    intent.putExtra("project_id", FormatUtils.parseInt(applyCheck.project_id));
                    intent.putExtra("project_level", applyCheck.project_level);
                    intent.putExtra("apply_data_json", applyCheck.apply_data_json);
                    intent.putExtra("real_info_json", applyCheck.real_info_json);

                    // Request code 1021 lets the host activity pick out the result coming back
                    // from the registration screen.
                    activity.startActivityForResult(intent, 1021);
                } else {
                    // A non-empty join_notify_title from the check takes precedence over the error
                    // text carried in msg.obj.
                    if (applyCheck.join_notify_title.length() > 0){
                        if (dialog != null)
                            dialog.dismiss();
                        dialog = DialogUtil.showNormalDialog(activity, applyCheck.join_notify_title, applyCheck.join_notify_content, activity.getString(R.string.get_it_btn), "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }, null);
                        ((TextView) dialog.findViewById(androidx.media.R.id.title)).setGravity(Gravity.LEFT);
                        TextView tv = (TextView) dialog.findViewById(com.bun.miitmdid.R.id.content);
                        tv.setText(Html.fromHtml(applyCheck.join_notify_content));
                        tv.setGravity(Gravity.LEFT);
                    }else
                        DateTimeUtils.showErrorToast(activity, msg.obj.toString());
                }
                break;
        }
    }

    @Override
    public void dismissDialog() {
        if (filterPopup != null)
            filterPopup.dismiss();
        if (adapter != null)
            adapter.clearCache();
        super.dismissDialog();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_project) {
            if ( filterPopup != null)
                filterPopup.dismiss();
            // With an empty project_array the button only closes any open popup.
            if (projectInfo.project_array.size() > 0) {
                filterPopup = new DropDownPopup(activity, projectInfo.project_array, projectInfo.sel_project_pos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String temp = ((SimpleBean) projectInfo.project_array.get(position)).id;
                        // Choosing the already selected project only closes the popup; a different
                        // one updates the three selection fields, relabels the button and reloads.
                        if (!temp.equals(projectInfo.sel_project)) {
                            projectInfo.sel_project_name = ((SimpleBean) projectInfo.project_array.get(position)).name;
                            projectInfo.sel_project = temp;
                            projectInfo.sel_project_pos = position;
                            projectButton.setText(projectInfo.sel_project_name);
                            loadProjects();
                        }
                        filterPopup.dismiss();
                        filterPopup = null;
                    }
                }, projectButton, padding * 14, padding / 5);
            }
        } else if (vid == R.id.btn_see_player) {    //查看选手报名
            // Taps flagged by isRapidClick are ignored.
            if ( isRapidClick(v))
                return;
            // to_see decides whose players are shown; without it the button does nothing.
            if (projectInfo.to_see == null)
                return;
            Intent it = new Intent(activity, GameProjectPlayerActivity.class);
            it.putExtra("game_id", projectInfo.game_id);
            it.putExtra("project_id", projectInfo.to_see.project_id);
            it.putExtra("project_name", projectInfo.to_see.project_name);
            it.putExtra("game_data_id", projectInfo.to_see.id);
            it.putExtra("game_data_name", projectInfo.to_see.game_project);
            activity.startActivity(it);
        }
    }

    /**
     * Unlike the item tap, this does not wait for a running thread. It drops the reference, swaps
     * any dialog for a wait dialog and starts a GameProjectLoader that writes into projectInfo and
     * replies with what 0.
     */
    public void loadProjects() {
        if (loadThread != null)
            loadThread = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        loadThread = new GameProjectLoader(activity, projectInfo, handler, 0);
        loadThread.start();
    }

    public void loadProjectsIfEmpty() {
        // An empty project_array is taken as nothing loaded yet.
        if (projectInfo.project_array.size() == 0)
            loadProjects();
    }
}
