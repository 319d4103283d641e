/*
 * Shows the leaders and members of a game order's team and lets a team manager remove entries or
 * add members and leaders. onCreate reads the intent extras, initViews builds the adapter and
 * views, and onRetry starts a worker thread. That thread fills the shared teamInfo and posts
 * message 0, which hands the lists to OrderMemberAdapter. Add and delete actions build id lists
 * and start a GameTeamMemberTask that replies with message 2; when that reply reports success, the
 * screen reloads. Adding goes through chained results: 1020 leads to either 1006 (invite friends)
 * or 1035 (add one leader).
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.api.GameTeamApi;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.game.GameAddLeaderActivity;
import cn.pelranor.zsyl.qmdd.game.GameAddLeaderTypeActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameLeaderType;
import cn.pelranor.zsyl.qmdd.game.bean.GameOrderTeamInfo;
import cn.pelranor.zsyl.qmdd.game.task.GameTeamMemberTask;
import cn.pelranor.zsyl.qmdd.personal.service.OrderMemberAdapter;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.DataHelper;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.XqFs_remind;

import java.util.ArrayList;

public class GameOrderMemberManageActivity extends NetworkTipsBaseActivity {
    String             teamId;                                                 // 团队id
    String             teamName;                                               // 团队名
    String             orderNum;                                               // 订单号
    String             gameDataId;                                                // 游戏数据id
    /**
     * The worker thread fills this object in place and the UI thread reads it, so message 0 is the
     * only sign that the loaded data is ready.
     */
    GameOrderTeamInfo  teamInfo = new GameOrderTeamInfo();                     // 团队信息
    DataHelper         dataHelper = new DataHelper();
    Handler            handler = new Handler();
    /**
     * The runnable clears this field when it finishes.
     */
    Thread             loadThread;                                             // 加载数据的线程
    /**
     * Gates the check-all button and is copied into the adapter each time it toggles.
     */
    boolean            editMode = false;                                       // 编辑状态
    CheckBox           checkAll;                                               // 全选checkbox
    LinearLayout       listView;
    RelativeLayout     bottomLayout;
    View               manageView;                                             // 管理checkbox和按钮
    Button             moreButton;
    OrderMemberAdapter memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh); // 标题栏
        setContentLayout(R.layout.edit_list_scrollview); // 屏幕显示内容
        addBottomView(R.layout.service_order_team_member_bottom_view); // 底部浮动栏

        teamId = getIntent().getStringExtra("team_id");
        // Missing extras become empty strings so the later length() checks cannot hit null; teamId
        // is passed on as it is.
        teamName = FormatUtils.nullToEmpty(getIntent().getStringExtra("team_name"));
        orderNum = FormatUtils.nullToEmpty(getIntent().getStringExtra("order_num"));
        gameDataId = FormatUtils.nullToEmpty(getIntent().getStringExtra("game_data_id"));

        // initViews must run before onRetry, because the handler for message 0 uses memberAdapter,
        // moreButton and manageView.
        initViews();
        onRetry();
    }

    // 进行窗口各控件初始化
    public void initViews() {
        listView = (LinearLayout) findViewById(R.id.edit_list_view);
        checkAll = (CheckBox) findViewById(R.id.member_check_all);

        // Inflated without a parent; it is appended to the adapter's content layout only after
        // data loads, and it is visible only when an order number was given.
        manageView = LayoutInflater.from(this).inflate(R.layout.game_order_meber_manage, null);
        // Item clicks are ignored here; the adapter also receives manageView and checkAll to drive
        // selection.
        memberAdapter = new OrderMemberAdapter(listView, this, new ItemClickListener() {

            @Override
            public void onItemClick(int position, int flag) {

            }

        }, manageView, checkAll);

        manageView.setVisibility(orderNum.length() > 0 ? View.VISIBLE : View.GONE);

        TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        // Uses the team name in the title when one was passed, otherwise a generic management
        // title.
        title.setText(teamName.length() > 0 ? getString(R.string.game_team_show_member, teamName) : getString(R.string.game_team_manage));

        moreButton = (Button) findViewById(R.id.more);
        moreButton.setText(R.string.my_org);
        moreButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        moreButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        moreButton.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        moreButton.setPadding(15, 10, 15, 10);
        // Stays hidden until the loaded data shows whether the user may manage the team.
        moreButton.setVisibility(View.GONE);

        bottomLayout = (RelativeLayout) findViewById(R.id.service_order_team_member_bottom_view);
        // Starts outside edit mode with the bottom action bar hidden.
        editMode = false;
        moreButton.setText(R.string.my_org);
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void LoginClick(View v) {
        int ID = v.getId();
        switch (ID) {
        case R.id.back: {
            this.finish();
            break;
        }
        case R.id.more: // 切换编辑状态
        {
            // A manage_team value of 0 means the user cannot edit, so the toggle does nothing.
            if (teamInfo.getManage_team() == 0) {
                return;
            }

            if (editMode) {
                editMode = false;
                moreButton.setText(R.string.my_org);
                bottomLayout.setVisibility(View.GONE);
            } else {
                editMode = true;
                moreButton.setText(R.string.complete_btn);
                bottomLayout.setVisibility(View.VISIBLE);
            }
            memberAdapter.setEditMode(editMode);
            break;
        }
        case R.id.member_add: { // 添加成员
            Intent i = new Intent();
            i.setClass(this, GameAddLeaderTypeActivity.class);
            i.putExtra("type_sel", 0);
            i.putExtra("type_position", 0);
            i.putExtra("type_title", getString(R.string.game_enter_add_leader_type));
            // Recounts how many leads fill each leader type. Every count is reset to 0, then each
            // lead whose ZT equals a type id adds one to that type. A type is hidden once its
            // count reaches max_num; for example, max_num 2 with two matching leads gives now_num
            // 2 and hide 1. Hide is only ever set here, never cleared.
            ArrayList<GameLeaderType> leader = teamInfo.getTeam_leader();
            for (int k = 0, len = leader.size(); k < len; ++k) {
                leader.get(k).setNow_num(0);
            }
            for (int n = 0, length = teamInfo.getLeads().size(); n < length; ++n) {
                int zt = teamInfo.getLeads().get(n).getZT();
                for (int k = 0, len = leader.size(); k < len; ++k) {
                    if (zt == leader.get(k).getId()) {
                        int num = leader.get(k).getNow_num() + 1; // 数量+1
                        leader.get(k).setNow_num(num);
                        if (num >= leader.get(k).getMax_num()) {
                            leader.get(k).setHide(1);
                        }
                    }
                }
            }
            // The type picker returns the chosen index as "sel" under request 1020.
            i.putParcelableArrayListExtra("type_list", leader);
            i.putExtra("from_package", getPackageName());
            startActivityForResult(i, 1020);
            break;
        }
        case R.id.member_check_all_btn: { // 全选成员
            // Select-all works only in edit mode.
            if (!editMode) {
                return;
            }

            memberAdapter.toggleCheckAll();

            break;
        }
        case R.id.member_del: { // 删除成员
            // Dismisses any open dialog first so wait dialogs do not stack.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // Builds a comma-separated list of the GF_IDs of selected members, looked up in
            // selectedMap by aes_key. The current user is always skipped. For example, if the user
            // is 10 and members 10, 11 and 12 are selected, the result is "11,12".
            StringBuffer gf_ids = new StringBuffer();
            for (int n = 0, length = teamInfo.getMembers().size(); n < length; ++n) {
                String key = teamInfo.getMembers().get(n).getAes_key();
                int gf_id = teamInfo.getMembers().get(n).getGF_ID();
                if (gf_id != AppState.userId && memberAdapter.selectedMap.get(key) != null) {
                    if (gf_ids.length() > 0) {
                        gf_ids.append(",");
                    }
                    gf_ids.append(gf_id);
                }
            }

            // Selected leads are sent by their aes_key rather than by a user id.
            StringBuffer queue_ids = new StringBuffer();
            for (int n = 0, length = teamInfo.getLeads().size(); n < length; ++n) {
                String key = teamInfo.getLeads().get(n).getAes_key();
                if (memberAdapter.selectedMap.get(key) != null) {
                    if (queue_ids.length() > 0) {
                        queue_ids.append(",");
                    }
                    queue_ids.append(key);
                }
            }

            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
            // Member ids go in the fourth argument and lead keys in the sixth; the task reports
            // back through the base class handler with code 2.
            GameTeamMemberTask task = new GameTeamMemberTask(orderNum, String.valueOf(teamInfo.getTeam_id()), String.valueOf(gameDataId), gf_ids.toString(), null, queue_ids.toString(), null, super.handler, 2);
            task.start();
            break;
        }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the adapter's resources when the screen closes.
        memberAdapter.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 1006: { // 添加成员
            if (data == null) {
                break;
            }

            // Returned from the friend picker, which received the current members as its
            // preselection.
            ArrayList<FriendListInfo> members = data.getParcelableArrayListExtra("select_friend");
            if (members == null) {
                break;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtil.showWaitDialogWithMessage(this, "");

            members = data.getParcelableArrayListExtra("select_friend");
            // Compares the current members, excluding the user, with the returned selection. A
            // member who is still selected is removed from the selection list; a member who is no
            // longer selected is added to the removal string. For example, if the members are 10
            // (the user), 11 and 12 and the selection is 12 and 13, the result is member "11" and
            // members [13].
            int len = teamInfo.getMembers().size();
            String member = "";
            for (int i = 0; i < len; i++) {
                int gf_id = teamInfo.getMembers().get(i).getGF_ID();

                if (gf_id == AppState.userId) {
                    continue;
                }

                boolean isMember = true;
                for (int j = 0, size = members.size(); j < size; ++j) {
                    if (gf_id == members.get(j).getGF_ID()) {
                        members.remove(j);
                        isMember = false;
                        break;
                    }
                }

                if (isMember) {
                    member += (member.length() == 0 ? "" : ",") + teamInfo.getMembers().get(i).getGF_ID();
                }
            }
            // Sends the deselected member ids to remove and the remaining newly picked friends to
            // add.
            GameTeamMemberTask task = new GameTeamMemberTask(orderNum, String.valueOf(teamInfo.getTeam_id()), String.valueOf(gameDataId), member, members, null, null, super.handler, 2);
            task.start();
            break;
        }
        case 1020: { // 添加队长，群主
            // The index picked under request 1020 selects the leader type; it defaults to 0.
            int sel = data.getIntExtra("sel", 0);
            BaseTypeBean bean = teamInfo.getTeam_leader().get(sel);
            // Type id 997 means inviting friends, which opens the friend picker instead of the
            // single-leader form.
            if (bean.getId() == 997) { // 997:邀请好友加入
                Intent i = new Intent(this, XqFs_remind.class);
                i.putExtra("type_id", teamInfo.getGame_data_id());
                i.putExtra("type", 1);
                // The picker receives the game's member count as its total limit.
                i.putExtra("total", teamInfo.getGame_num());
                i.putExtra("title", getString(R.string.game_list_invite));
                i.putParcelableArrayListExtra("select_friend", teamInfo.getMembers());
                startActivityForResult(i, 1006);
            } else {
                // Other types open the leader form, seeded with the type id in ZT and the type
                // title in GRQM; pos -1 marks a new entry.
                FriendListInfo info = new FriendListInfo();
                info.setZT(bean.getId());
                info.setGRQM(bean.getTitle());
                Intent i = new Intent();
                i.setClass(this, GameAddLeaderActivity.class);
                i.putExtra("bean", info);
                i.putExtra("pos", -1);
                i.putExtra("parent_pos", -1);
                i.putExtra("from_package", getPackageName());
                startActivityForResult(i, 1035);
            }
            break;
        }
        case 1035: {
            if (data == null) {
                break;
            }

            FriendListInfo info = data.getParcelableExtra("bean");
            if (info == null) {
                break;
            }

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // The single returned leader is wrapped in a list and passed as the seventh task
            // argument, with no members or keys.
            ArrayList<FriendListInfo> lists = new ArrayList<FriendListInfo>();
            lists.add(info);
            dialog = DialogUtil.showWaitDialogWithMessage(this, "");
            GameTeamMemberTask task = new GameTeamMemberTask(orderNum, String.valueOf(teamInfo.getTeam_id()), String.valueOf(gameDataId), null, null, null, lists, super.handler, 2);
            task.start();
            break;
        }
        }
    }

    // 加载主体数据
    @Override
    public void onRetry() {
        // Replaces any open dialog, because a reload can start while another wait dialog is still
        // showing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");

        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    /**
     * Runs off the UI thread. It posts through the base class handler, not the handler field
     * declared in this class, so the reply reaches handleCustomMessage.
     */
    Runnable loadRunnable = new Runnable() {
                              @Override
                              public void run() {
                                  GameTeamApi.loadTeamInfo(teamInfo, teamId, orderNum, gameDataId);
                                  GameOrderMemberManageActivity.super.handler.sendEmptyMessage(0);
                                  loadThread = null;
                              }
                          };

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
        case 0: {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (teamInfo != null) {
                // The manage button appears only for an order view where manage_team is 1.
                moreButton.setVisibility(orderNum.length() > 0 && teamInfo.getManage_team() == 1 ? View.VISIBLE : View.GONE);

                // Takes the game data id from the loaded info so later member tasks use that
                // value.
                gameDataId = teamInfo.getGame_data_id();
                memberAdapter.setLeads(teamInfo.getLeads(), false);
                memberAdapter.setMembers(teamInfo.getMembers(), false);

                // Places the management row after the rendered leaders and members.
                memberAdapter.contentLayout.addView(manageView);
            } else {
                DateTimeUtils.showToastObject(this, (String) msg.obj);
            }
            showState(0);
            break;
        }
        case 2: {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // A reply with arg1 0 and arg2 1 counts as success and triggers a full reload; any
            // other reply shows msg.obj as a toast.
            if (msg.arg1 == 0 && msg.arg2 == 1) {
                onRetry();
            } else {
                DateTimeUtils.showToastObject(this, (String) msg.obj);
            }

            break;
        }
        }
    }
}
