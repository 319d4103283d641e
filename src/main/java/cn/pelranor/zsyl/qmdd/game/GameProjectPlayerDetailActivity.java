/*
 * Shows the company and team details of one entrant in a game project, loaded in the background.
 * onCreate copies team_id and game_data_id from the intent into playerInfo, builds the views, then
 * calls onRetry. onRetry starts a ProjectPlayerDetailLoader that is handed the same playerInfo
 * object and the handler with what 0. handleCustomMessage closes the wait dialog and either fills
 * the views from playerInfo or shows the error state. The team name, short name, logo, doctor and
 * member-count rows are only filled and shown when teamType() is 3.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game3.ProjectPlayerDetailLoader;
import app.image.ImageCache;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectPlayerInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

// 参赛队员详细信息
public class GameProjectPlayerDetailActivity extends NetworkTipsBaseActivity {
    /**
     * Row containers that only this class switches to visible, for team type 3; otherwise they
     * keep whatever visibility the layout gives them.
     */
    View teamNameLayout, teamSnameLayout, teamLogoLayout, doctorLayout, leaderLayout, coachLayout;
    TextView companyNameView, teamNameView, teamSnameView, memberNumView, leaderNameView, coachNameView, doctorNameView, showMembersView;
    MyImageView teamLogoView;

    /**
     * Created up front so onCreate can store the ids in it before the loader reads it; fillData
     * later reads it on the UI thread.
     */
    GameProjectPlayerInfo playerInfo = new GameProjectPlayerInfo();

    /**
     * Set while a load is running and cleared when its what-0 message arrives.
     */
    Thread loadThread;

    @Override
    public void LoginClick(View view) {
        if (view.getId() == R.id.back) closeActivity(false);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Logs the message type and result code before dispatch.
        AppState.logEvent(className, msg.what + " game e handler =" + msg.arg1);
        switch (msg.what) {
            case 0: {
                // The dialog is also nulled so a later onRetry does not dismiss it a second time.
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
                loadThread = null;
                // An arg1 of 0 fills the views; any other value switches to error state 1, which
                // leaves the views unfilled.
                if (msg.arg1 == 0) {
                    fillData();
                } else {
                    showState(1);
                }
                break;
            }
        }
    }

    @Override
    public void onRetry() {
        // Any wait dialog still showing is closed first, so at most one is open.
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // The loader reports back with what 0, which is the only case handleCustomMessage handles.
        loadThread = new ProjectPlayerDetailLoader(playerInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 标题栏
        addHeadView(R.layout.header_view_right_pic);
        // 内容
        setContentLayout(R.layout.game_project_player_detail);
        // 其它String
        Intent intent = getIntent();
        // getStringExtra yields null for a missing extra, so the loader may receive null ids.
        playerInfo.team_id = intent.getStringExtra("team_id");
        playerInfo.game_data_id = intent.getStringExtra("game_data_id");
        // 各view初始化
        initViews();
        // 加载数据
        onRetry();
    }

    public void initViews() {
        // The title view lives in the header layout added in onCreate, not in the content layout.
        TextView title = super.findViewById(androidx.media.R.id.title);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.see_player_detail);

        companyNameView = (TextView) findViewById(R.id.company_name);
        teamNameLayout = (LinearLayout) findViewById(R.id.game_team_name_view);
        teamSnameLayout = (LinearLayout) findViewById(R.id.game_team_sname_view);
        teamLogoLayout = (LinearLayout) findViewById(R.id.game_team_logo_view);
        leaderLayout = (LinearLayout) findViewById(R.id.game_leader_view);
        coachLayout = (LinearLayout) findViewById(R.id.game_coach_view);
        doctorLayout = (LinearLayout) findViewById(R.id.game_doctor_view);

        showMembersView = (TextView) findViewById(R.id.show_members);
        memberNumView = (TextView) findViewById(R.id.show_member_num);
        teamNameView = (TextView) findViewById(R.id.game_team_name);
        teamSnameView = (TextView) findViewById(R.id.game_team_sname);
        teamLogoView = (MyImageView) findViewById(R.id.game_enter_team_logo);
        leaderNameView = (TextView) findViewById(R.id.game_leader_name);
        coachNameView = (TextView) findViewById(R.id.game_coach_name);
        doctorNameView = (TextView) findViewById(R.id.game_doctor_name);

        // The team name, short name, logo and doctor rows are made visible only when teamType() is
        // 3. The type is known once loaded, so fillData titles and shows them under the same check.
        if (playerInfo.teamType() == 3) {
            TextView titleView = (TextView) findViewById(R.id.game_team_name_title);
            titleView.setText(Html.fromHtml(this.getString(R.string.game_registration_infor_team_name)));
            titleView = (TextView) findViewById(R.id.game_team_logo_title);
            titleView.setText(Html.fromHtml(this.getString(R.string.game_registration_infor_team_logo)));

            teamNameLayout.setVisibility(View.VISIBLE);
            teamSnameLayout.setVisibility(View.VISIBLE);
            teamLogoLayout.setVisibility(View.VISIBLE);
            doctorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void fillData() {
        // Company, leader and coach are set for every team type; an unfilled field simply shows an
        // empty row.
        companyNameView.setText(playerInfo.company_name);
        leaderNameView.setText(playerInfo.tour_leader_name);
        coachNameView.setText(playerInfo.coach_name);

        if (playerInfo.teamType() == 3) {
            teamNameView.setText(playerInfo.team_name);
            teamSnameView.setText(playerInfo.team_sname);
            TextView titleView = (TextView) findViewById(R.id.game_team_name_title);
            titleView.setText(Html.fromHtml(this.getString(R.string.game_registration_infor_team_name)));
            titleView = (TextView) findViewById(R.id.game_team_logo_title);
            titleView.setText(Html.fromHtml(this.getString(R.string.game_registration_infor_team_logo)));
            teamNameLayout.setVisibility(View.VISIBLE);
            teamSnameLayout.setVisibility(View.VISIBLE);
            teamLogoLayout.setVisibility(View.VISIBLE);
            doctorLayout.setVisibility(View.VISIBLE);
            // Square logo size in integer arithmetic, multiplied before dividing so little is
            // lost: spacing 15 gives 15 * 34 = 510, and 510 / 10 = 51.
            int logoWidth = spacing * 34 / 10;
            ImageCache.showPictureSized(null, teamLogoView, playerInfo.team_logo, logoWidth, logoWidth, 0);
            doctorNameView.setText(playerInfo.team_doctor_name);
            // The member-count text is formatted from the string resource with minimum_team and
            // team_member as its two arguments.
            memberNumView.setText(getString(R.string.game_registration_infor_team_member, playerInfo.minimum_team, playerInfo.team_member));
        }
        // The member list text is set for every team type, outside the type-3 check.
        showMembersView.setText(playerInfo.show_members);
    }
}
