/*
 * Collects a sign-up form for one game entry and submits it in the background. onCreate copies the
 * launching intent's extras into a GameProjectEnterInfo, then initViews builds the form and
 * updateViews fills the member area from the signed-in user in AppState. Taps in LoginClick either
 * open child screens to pick team members or a team logo, whose results return in
 * onActivityResult, or copy the inputs into enterInfo and start a GameEnterTask. The task answers
 * on the handler with what 10, and handleCustomMessage then opens the payment screen or the entry
 * detail screen and closes this one.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectEnterInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictrueShotActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.game2.GameTeamMemberAdapter;
import app.game3.GameEnterTask;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class GameProjectEnterActivity extends NetworkTipsBaseActivity {

    /**
     * Holds the selected members in its items list, which is both handed to the member picker and
     * submitted with the entry; its image loader, pending-load list and blue color are also reused
     * by other views here.
     */
    GameTeamMemberAdapter teamListManager;

    InputMethodManager inputMethodManager;
    /**
     * Non-null while a submission runs; LoginClick starts no second task until handleCustomMessage
     * clears it on what 10.
     */
    Thread submitThread;
    /**
     * Shared form state: filled from the intent in onCreate, from the inputs on submit and by the
     * submit task, whose order numbers decide which screen opens next.
     */
    GameProjectEnterInfo enterInfo = new GameProjectEnterInfo();

    TextView gameTitleView;
    EditText companyNameInput;
    EditText teamNameInput, leaderNameInput, coachNameInput, doctorNameInput;
    EditText teamSnameInput, leaderContactInput, coachContactInput, doctorContactInput;
    MyImageView teamLogoView, memberLogoView;
    TextView addMemberNumView, teamMemberNameView;

    LinearLayout teamListLayout;
    View addMemberView;

    // 团队项目时显示
    View teamNameLayout, teamSnameLayout, teamLogoLayout, doctorLayout;
    View leaderLayout, coachLayout;

    @Override
    public void onRetry() {

    }

    /**
     * One click handler for the header, bottom bar, member row and logo; bottom_btn and btn_right
     * share the submit path because initViews adds only one of the two bottom layouts.
     */
    @Override
    public void LoginClick(View v) {
        // Hides the soft keyboard first, whichever view was tapped; no view may have focus, and
        // the input manager is only set once initViews runs.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (v.getId()) {
            case R.id.back:
            case R.id.btn_left:
                finish();
                break;
            case R.id.add_member_view:
                // When teamType() is 1 the member row only shows the current user (see
                // updateViews), so taps on it do nothing.
                if (enterInfo.teamType() == 1) {
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(this, GameRegistrationSelMemberActivity.class);
                intent.putExtra("type_id", enterInfo.game_data_id);
                intent.putExtra("total", enterInfo.team_member);
                intent.putExtra("title", getString(R.string.game_list_invite));
                // Passes the current selection and the team_member limit to the picker; its result
                // returns under request code 1006.
                intent.putParcelableArrayListExtra("select_friend", teamListManager.items);
                startActivityForResult(intent, 1006);
                break;
            case R.id.game_enter_team_logo:
                // 取得球队logo
                if (dialog != null) { dialog.dismiss(); }
                // Hands enterInfo.pics, which holds at most one path after a crop, to the pick
                // dialog with a count of 1.
                dialog = PictureUtils.showPickDialog(this, enterInfo.pics, 1, 0);
                break;
            case R.id.bottom_btn:
            case R.id.btn_right:
                // Only the unit name is trimmed; the other fields are taken as typed. Team name,
                // short name and doctor fields are read only when teamType() is 3, the case in
                // which initViews makes their rows visible.
                enterInfo.company_name = companyNameInput.getText().toString().trim();
                enterInfo.tour_leader_name = leaderNameInput.getText().toString();
                enterInfo.tour_leader_phone = leaderContactInput.getText().toString();
                enterInfo.coach_name = coachNameInput.getText().toString();
                enterInfo.coach_phone = coachContactInput.getText().toString();
                if (enterInfo.teamType() == 3) {
                    enterInfo.team_name = teamNameInput.getText().toString();
                    enterInfo.team_sname = teamSnameInput.getText().toString();
                    enterInfo.team_doctor_name = doctorNameInput.getText().toString();
                    enterInfo.team_doctor_phone = doctorContactInput.getText().toString();
                }

                // Guards against a double tap: the inputs above are still copied, but no new task
                // starts while submitThread is set.
                if (submitThread != null) { return; }
                if (dialog != null) { dialog.dismiss(); }

                // 跑立即报名线程
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // The task gets the shared enterInfo and the live member list and reports back
                // through handler with what 10.
                submitThread = new GameEnterTask(this, enterInfo, teamListManager.items, handler, 10);
                submitThread.start();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Message 2 replaces whatever dialog is open with a fresh wait dialog.
            case 2:
                if (dialog != null) { dialog.dismiss(); dialog = null; }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                break;
            case 10:
                // Clearing submitThread first lets the user submit again after a failure.
                submitThread = null;
                if (dialog != null) { dialog.dismiss(); dialog = null; }
                // A null obj leaves the form as it is with no message; arg1 of 0 means success,
                // and any other value shows obj as error text.
                if (msg.obj != null) {
                    if (msg.arg1 == 0) {
                        // A non-empty pay_order_num sends the user to PayActivity with the order
                        // number, shown fee and order type; otherwise the entry detail opens by
                        // order_num.
                        if (enterInfo.pay_order_num.length() > 0) { // 跳转到支付界面
                            Intent intent = new Intent(this, PayActivity.class);
                            intent.putExtra("order_num", enterInfo.pay_order_num);
                            intent.putExtra("price", enterInfo.show_fee);
                            intent.putExtra("order_type", enterInfo.order_type);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, MyGameApplyDetailActivity.class);
                            intent.putExtra("order_num", enterInfo.order_num);
                            startActivity(intent);
                        }
                        returnResult = true;
                        closeActivity(false);
                    } else {
                        DateTimeUtils.showErrorToast(this, (String)msg.obj);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        Intent intent;
        String pic;
        switch (requestCode) {
            case 1006:
                if (data == null) { break; }
                ArrayList<FriendListInfo> group = data.getParcelableArrayListExtra("select_friend");
                if (group == null) { break; }
                // Example: with team_member 4, a returned group of 4 hides the add row and a group
                // of 3 shows it again.
                addMemberView.setVisibility(group.size() >= enterInfo.team_member ? View.GONE : View.VISIBLE);
                teamListManager.setItems(group);
                break;
            // Results 1003 and 1004 both lead to the same crop screen: 1003 returns a list of
            // paths and only the first is cropped, 1004 returns one path, which is skipped when
            // blank.
            case 1003:
                if (data == null) {
                    break;
                }
                ArrayList<String> pics = data.getStringArrayListExtra("pic");
                if (pics == null || pics.size() <= 0) { break; }
                intent = new Intent();
                intent.setClass(this, PictrueShotActivity.class);
                intent.putExtra("pic", pics.get(0));
                // Width and height are both the screen width, so the crop is square; its result
                // returns under 1005.
                intent.putExtra("shot_w", AppState.screenWidth);
                intent.putExtra("shot_h", AppState.screenWidth);
                intent.putExtra("shot_show", 1);
                intent.putExtra("title", getString(R.string.custom_avatar));
                startActivityForResult(intent, 1005);
                break;
            case 1004:
                if (data == null) { break; }
                pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if (pic.trim().length() > 0) {
                    intent = new Intent();
                    intent.setClass(this, PictrueShotActivity.class);
                    intent.putExtra("pic", pic);
                    intent.putExtra("shot_w", AppState.screenWidth);
                    intent.putExtra("shot_h", AppState.screenWidth);
                    intent.putExtra("shot_show", 1);
                    intent.putExtra("title", getString(R.string.custom_avatar));
                    startActivityForResult(intent, 1005);
                }
                break;
            case 1005:
                if (data == null) { break; }
                // An empty crop path resets the logo to the placeholder image but leaves
                // enterInfo.pics unchanged.
                pic = FormatUtils.nullToEmpty(data.getStringExtra("pic_cut"));
                if (!pic.equals("")) {
                    // Clearing first keeps only the newest logo in pics; it is drawn spacing * 5
                    // on each side using the adapter's pending-load list.
                    enterInfo.pics.clear();
                    enterInfo.pics.add(pic);
                    ImageCache.showOrFetchWithOptions(teamListManager.pendingLoads, teamLogoView, pic, spacing * 5, spacing * 5, 2, false, 2);
                } else {
                    teamLogoView.setImageResource(R.drawable.addimg_sctp_150x150);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.game_project_enter_header);
        Intent intent = getIntent();
        enterInfo.game_id = intent.getStringExtra("game_id");
        enterInfo.game_data_id = intent.getStringExtra("game_data_id");
        enterInfo.show_game = intent.getStringExtra("show_game");
        enterInfo.show_fee = intent.getStringExtra("show_fee");
        // Missing extras fall back to 665 for game_player_team, which initViews checks, and to 1
        // for both team_member and minimum_team.
        enterInfo.game_player_team = intent.getIntExtra("game_player_team", 665);
        enterInfo.team_member = intent.getIntExtra("team_member", 1);
        enterInfo.minimum_team = intent.getIntExtra("minimum_team", 1);
        // initViews reads enterInfo, so the intent must be copied into it first.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Releases the member adapter's state when the screen is destroyed.
        if (teamListManager != null) { teamListManager.clear(); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppState.needFinish is a one-shot flag: if it is set when this screen resumes, the
        // screen clears it and closes.
        if (AppState.needFinish) {
            AppState.needFinish = false;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // peekDecorView returns null when the window has no view yet, and then there is no window
        // token to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void initViews() {
        TextView mHeaderTitle = (TextView) findViewById(R.id.title);
        mHeaderTitle.setText(R.string.game_enter_btn);
        mHeaderTitle.setGravity(Gravity.CENTER);
        // 665 selects a one-button bar whose bottom_btn is labelled commit; any other value gets a
        // bar whose btn_right is labelled save, and both submit in LoginClick.
        if (enterInfo.game_player_team == 665) {
            addBottomView(R.layout.layout_bottom_button_wm);
            ((Button)findViewById(R.id.bottom_btn)).setText(R.string.game_registration_commit);
        } else {
            addBottomView(R.layout.layout_bottom_button_g2o);
            ((Button)findViewById(R.id.btn_right)).setText(R.string.save_btn);
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        gameTitleView = (TextView)findViewById(R.id.game_title_show);
        companyNameInput = (EditText)findViewById(R.id.company_name); // 单位名称
        teamNameLayout = (LinearLayout)findViewById(R.id.game_team_name_view);
        teamSnameLayout = (LinearLayout)findViewById(R.id.game_team_sname_view);
        teamLogoLayout = (LinearLayout)findViewById(R.id.game_team_logo_view);
        leaderLayout = (LinearLayout)findViewById(R.id.game_leader_view);
        coachLayout = (LinearLayout)findViewById(R.id.game_coach_view);
        doctorLayout = (LinearLayout)findViewById(R.id.game_doctor_view);

        teamListLayout = (LinearLayout)findViewById(R.id.team_list);
        // After each item click the add row is shown or hidden by comparing the member count with
        // team_member.
        teamListManager = new GameTeamMemberAdapter(teamListLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int count) {
                addMemberView.setVisibility(teamListManager.items.size() >= enterInfo.team_member ? View.GONE : View.VISIBLE);
            }
        });
        teamListManager.setShowDelete(true);

        addMemberNumView = (TextView) findViewById(R.id.add_member_num);

        addMemberView = findViewById(R.id.add_member_view);
        addMemberView.setOnClickListener(this::LoginClick); // 添加成员

        teamMemberNameView = (TextView) findViewById(R.id.game_team_member_name);

        memberLogoView = (MyImageView) findViewById(R.id.game_team_member_logo);
        // Uses the adapter's imageLoader options, so teamListManager must be created before this line.
        memberLogoView.imageLoader = new ImageRequest(this, teamListManager.imageLoader)
                .into(memberLogoView);

        teamNameInput = (EditText)findViewById(R.id.game_team_name); // 团队名称
        teamSnameInput = (EditText)findViewById(R.id.game_team_sname); // 团队简称
        teamLogoView = (MyImageView) findViewById(R.id.game_enter_team_logo); // 团队LOGO

        leaderNameInput = (EditText)findViewById(R.id.game_leader_name);
        leaderContactInput = (EditText)findViewById(R.id.game_leader_contact);

        coachNameInput = (EditText)findViewById(R.id.game_coach_name);
        coachContactInput = (EditText)findViewById(R.id.game_coach_contact);

        doctorNameInput = (EditText)findViewById(R.id.game_doctor_name);
        doctorContactInput = (EditText)findViewById(R.id.game_doctor_contact);

        // Team name, short name, logo and doctor rows keep their layout visibility unless
        // teamType() is 3, when they are shown and two titles are set from HTML strings.
        if (enterInfo.teamType() == 3) {
            ((TextView)findViewById(R.id.game_team_name_title)).setText(Html.fromHtml(getString(R.string.game_registration_infor_team_name)));
            ((TextView)findViewById(R.id.game_team_logo_title)).setText(Html.fromHtml(getString(R.string.game_registration_infor_team_logo)));
            teamNameLayout.setVisibility(View.VISIBLE);
            teamSnameLayout.setVisibility(View.VISIBLE);
            teamLogoLayout.setVisibility(View.VISIBLE);
            doctorLayout.setVisibility(View.VISIBLE);
        }

        // updateViews writes into the views found above, so it must run last.
        updateViews();
    }

    /**
     * For teamType() 1 the member row shows the current user's name and icon and nothing is added
     * to the list; for other types the row becomes an invite prompt and the current user is added
     * to the member list as its first entry.
     */
    public void updateViews() {
        gameTitleView.setText(enterInfo.show_game);
        if (enterInfo.teamType() == 1) {
            memberLogoView.imageLoader.resource(AppState.userName).url(AppState.userIcon).build();

            teamMemberNameView.setText(AppState.userName);
        } else {
            memberLogoView.setImageResource(R.drawable.addimg_gray_102x102);
            teamMemberNameView.setText(R.string.game_registration_infor_team_invite_member);
            teamMemberNameView.setTextColor(teamListManager.blueColor);

            FriendListInfo friendInfo = new FriendListInfo();
            friendInfo.setGF_ID(AppState.userId);
            friendInfo.setGF_ACCOUNT(AppState.userAccount);
            friendInfo.setGF_NAME(AppState.userName);
            friendInfo.setTX(AppState.userIcon);
            friendInfo.setVersion(1);
            teamListManager.addItem(friendInfo);
        }

        if (enterInfo.teamType() == 3) {
            // Only team type 3 shows the member range, formatting minimum_team then team_member
            // into the string.
            addMemberNumView.setText(getString(R.string.game_registration_infor_team_member, enterInfo.minimum_team, enterInfo.team_member));
        }
    }

}
