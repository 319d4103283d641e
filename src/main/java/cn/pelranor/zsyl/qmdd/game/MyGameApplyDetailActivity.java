/*
 * Shows one game-registration order, loaded by the order number passed in the launching intent,
 * and drives every follow-up action on it: paying, cancelling, deleting, replying, signing,
 * re-enrolling and adding or removing team members. Each action starts a worker thread that
 * receives the shared gameDetail object, the handler and a message code, and handleCustomMessage
 * branches on that code (0, 3, 4, 5, 6, 7, 8) to update the screen. A single requestThread field
 * acts as a busy flag: most actions return early while it is non-null, and each result branch sets
 * it back to null. After every detail load, bindData fills the views and calls updateButtons,
 * which derives the visible controls from the order's state flags. A once-per-second timer on code
 * 1 re-runs updateButtons to refresh the payment countdown.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game2.GameTeamMemberAdapter;
import app.dateutil.DateUtil;
import app.text.FormatUtils;
import app.game3.DeleteTeamMemberThread;
import app.game3.GameApplyChecker;
import app.game3.GameApplyCommitter;
import app.game3.GameOrderLoader;
import app.game3.InviteFriendsThread;
import app.game3.MyGameDetailThread;
import app.image.ImageCache;
import app.ui2.ItemClickListener;
import app.download.PageNavigator;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameApplyCheckBean;
import cn.pelranor.zsyl.qmdd.game.bean.MyGameDetailInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

/**
 * 比赛报名详情
 */
public class MyGameApplyDetailActivity extends NetworkTipsBaseActivity {

    /**
     * Shared with the worker threads; the detail load is judged successful by whether this
     * object's game_id is non-empty afterwards, so it must stay the same instance across reloads.
     */
    private MyGameDetailInfo gameDetail = new MyGameDetailInfo();//报名对象
    /**
     * Non-null while a request is in flight; guards against starting a second request and must be
     * cleared in every result branch, or all later actions stay blocked.
     */
    private Thread requestThread;
    InputMethodManager inputMethodManager;
    /**
     * Created on the first re-enroll and reused afterwards; the checker thread fills it, and
     * result code 6 reads its project and notice fields.
     */
    GameApplyCheckBean checkBean;
    View bottomControlView;//底部操作view
    private Button payButton;//支付按钮
    /**
     * Created lazily the first time a payment deadline is shown, then started and stopped with the
     * activity's lifecycle; each tick posts code 1.
     */
    AdTimer countDownTimer;
    /**
     * One span object is reused for both the state line and the review notice.
     */
    private ForegroundColorSpan highlightSpan;//高亮颜色
    private Button cancelButton;//左边取消按钮
    private Button signButton;//签约按钮或者同意按钮
    private Button reEnrollButton;//重新提交报名
    private Button rightButton;//右边按钮
    int grayColor;
    int redColor;
    int greenColor;
    TextView serviceNumView;//报名编号
    //比赛信息
    TextView gameTitleView;//赛事标题
    TextView gameProjectView;//项目级别
    TextView gameFeeView;//报名费用
    TextView gameTimeView;//比赛时间
    TextView gameStateView;//比赛状态
    TextView gameCheckView;//审核信息提示
    View bottomButtonLayout;//组队对战要提交按钮才显示
    //报名信息
    TextView companyNameView;//参赛单位
    View teamNameLayout;//队伍名称
    View teamShortNameLayout;//队伍简称
    View teamLogoLayout;//队伍LOGO
    View leaderLayout;//领队
    View coachLayout;//教练
    View doctorLayout;//队医
    /**
     * Its items list is the current member roster: it is sent as the preselection when adding
     * members, and it is indexed by click id when a member is deleted.
     */
    GameTeamMemberAdapter teamAdapter;//参赛队员
    LinearLayout teamListLayout;//参赛队列表
    TextView teamNameView;//队伍名称
    TextView teamShortNameView;//队伍简称
    TextView leaderNameView;//领队姓名
    TextView leaderContactView;//领队联系方式
    TextView coachNameView;//教练姓名
    TextView coachContactView;//教练联系方式
    TextView doctorNameView;//队医姓名
    TextView doctorContactView;//队医联系方式
    TextView teamMemberNameView;//参赛信息
    MyImageView enterTeamLogoView;//队伍名称LOGO
    TextView addMemberNumView;//成员数量
    TextView addMemberNoticeView;//添加成员提示
    MyImageView teamMemberLogoView;//参赛队员LOGO
    View addMemberView;//加号按钮

    /**
     * Must run after the content and bottom layouts are added in onCreate, because every lookup
     * here depends on those views existing.
     */
    private void initViews() {
        bottomButtonLayout = findViewById(R.id.layout_bottom_button_g2o);//组队对战要提交按钮才显示
        bottomControlView = findViewById(R.id.game_apply_contrl_bottom_view);
        // Every bottom control starts hidden so nothing can be tapped before the first load
        // finishes; updateButtons decides what becomes visible.
        bottomButtonLayout.setVisibility(View.GONE);
        bottomControlView.setVisibility(View.GONE);
        serviceNumView = (TextView) findViewById(R.id.service_num);//报名编号
        //比赛信息
        gameTitleView = (TextView) findViewById(R.id.game_title);//赛事标题
        gameProjectView = (TextView) findViewById(R.id.game_project);//项目级别
        gameFeeView = (TextView) findViewById(R.id.game_fee_show);//报名费用
        gameTimeView = (TextView) findViewById(R.id.game_time);//比赛时间
        gameStateView = (TextView) findViewById(R.id.game_state);//比赛状态
        gameCheckView = (TextView) findViewById(R.id.game_check);//审核信息提示
        //控制按钮
        payButton = (Button) findViewById(R.id.pay_cost);//去付款
        payButton.setTextAppearance(this, R.style.textsize_36px);
        cancelButton = (Button) findViewById(R.id.cancel);//退出或取消报名
        signButton = (Button) findViewById(R.id.btn_sign);//签约
        reEnrollButton = (Button) findViewById(R.id.re_enroll);//重新报名
        rightButton = (Button) findViewById(R.id.btn_right);//提交报名
        payButton.setVisibility(View.GONE);//默认隐藏底部操作按钮
        cancelButton.setVisibility(View.GONE);//默认隐藏底部操作按钮
        signButton.setVisibility(View.GONE);//默认隐藏底部操作按钮
        reEnrollButton.setVisibility(View.GONE);//默认隐藏底部操作按钮
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //报名信息
        companyNameView = (TextView) findViewById(R.id.company_name);//参赛单位
        teamNameLayout = (LinearLayout) findViewById(R.id.game_team_name_view);//队伍名称
        teamShortNameLayout = (LinearLayout) findViewById(R.id.game_team_sname_view);//队伍简称
        teamLogoLayout = (LinearLayout) findViewById(R.id.game_team_logo_view);//队伍LOGO
        leaderLayout = (LinearLayout) findViewById(R.id.game_leader_view);//领队
        coachLayout = (LinearLayout) findViewById(R.id.game_coach_view);//教练
        doctorLayout = (LinearLayout) findViewById(R.id.game_doctor_view);//队医
        teamListLayout = (LinearLayout) findViewById(R.id.team_list);//参赛队员队列列表
        // The click id from the adapter serves both as the list index for looking up the member
        // and as the value sent with the delete request.
        teamAdapter = new GameTeamMemberAdapter(teamListLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int id) {//删除
                // A delete is silently ignored while any other request is still running.
                if (requestThread != null) {
                    return;
                }
                requestThread = new DeleteTeamMemberThread(gameDetail.order_num, id, ((FriendListInfo) teamAdapter.items.get(id)).getInitial(),
                        MyGameApplyDetailActivity.this.handler, 5);
                requestThread.start();
            }
        });
        addMemberNumView = (TextView) findViewById(R.id.add_member_num);//成员数量提示
        addMemberNoticeView = (TextView) findViewById(R.id.add_member_notice);//添加成员提示
        addMemberNoticeView.setText("");
        addMemberView = findViewById(R.id.add_member_view);//添加成员加号按钮
        // Routed through LoginClick so the double-click guard and the team-type check apply.
        addMemberView.setOnClickListener(v -> LoginClick(v));
        addMemberView.setVisibility(View.GONE);
        teamMemberNameView = (TextView) findViewById(R.id.game_team_member_name);//队员姓名
        teamMemberLogoView = (MyImageView) findViewById(R.id.game_team_member_logo);//队员LOGO
        teamNameView = (TextView) findViewById(R.id.game_team_name);//队伍名称
        teamShortNameView = (TextView) findViewById(R.id.game_team_sname);//队伍简称
        enterTeamLogoView = (MyImageView) findViewById(R.id.game_enter_team_logo);//队伍LOGO
        leaderNameView = (TextView) findViewById(R.id.game_leader_name);//领队姓名
        leaderContactView = (TextView) findViewById(R.id.game_leader_contact);//领队联系方式
        coachNameView = (TextView) findViewById(R.id.game_coach_name);//教练姓名
        coachContactView = (TextView) findViewById(R.id.game_coach_contact);//教练联系方式
        doctorNameView = (TextView) findViewById(R.id.game_doctor_name);//队医姓名
        doctorContactView = (TextView) findViewById(R.id.game_doctor_contact);//队医联系方式

        // Colors are resolved once here; updateButtons and bindData only reuse them.
        highlightSpan = new ForegroundColorSpan(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));//金黄色 高亮
        grayColor = getResources().getColor(R.color.gray_909090);
        redColor = getResources().getColor(R.color.red_db1003);
        greenColor = getResources().getColor(R.color.green_00c25e);
    }

    @Override
    public void LoginClick(View view) {
        // Fast repeated taps are dropped before any branch runs, so one tap cannot start two
        // screens or requests.
        if (isDoubleClick()) {
            return;
        }
        Intent intent;
        switch (view.getId()) {
            case R.id.add_member_view://添加队员
                // For team type 1 there is no add-member flow, so the tap does nothing.
                if (gameDetail.teamType() == 1) {
                    break;
                }
                intent = new Intent();
                intent.setClass(this, GameRegistrationSelMemberActivity.class);//添加队员界面
                intent.putExtra("type_id", gameDetail.game_data_id);//组别ID
                intent.putExtra("total", gameDetail.team_member);//组队人数限制
                intent.putExtra("title", getString(R.string.game_list_invite));
                // The current roster is passed along so the picker can mark players already
                // entered; the picked list returns under request 1006.
                intent.putParcelableArrayListExtra("select_friend", teamAdapter.items);//传入已经报名了的队员
                startActivityForResult(intent, 1006);
                break;
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_left:
            case R.id.cancel:
                // Three mutually exclusive paths follow in priority order: cancel, then delete,
                // then reply; if none of the flags is 1 the tap does nothing.
                ServerStateBean state_bean = gameDetail.state_bean;
                // Cancel and delete both ask for confirmation first and then send operation 2,
                // whose outcome arrives as code 3.
                if (state_bean.cancel == 1) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showResDialog(this, gameDetail.state_bean.cancel == 1 ?
                            R.string.game_enter_cancel_notify : R.string.game_enter_del_notify, 0,
                            R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (requestThread != null) {
                                        return;
                                    }
                                    // The confirmation dialog is replaced by a wait dialog, which
                                    // the code 3 branch dismisses.
                                    dialog = DialogUtil.showWaitDialogWithMessage(MyGameApplyDetailActivity.this, "");
                                    requestThread = new GameApplyCommitter(gameDetail, 2, handler, 3);
                                    requestThread.start();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                } else if (state_bean.del == 1) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    // The delete path mirrors the cancel path: the same confirmation, the same
                    // operation 2 and result code 3; handleCustomMessage tells them apart by
                    // checking the del flag.
                    dialog = DialogUtil.showResDialog(this, gameDetail.state_bean.cancel == 1 ?
                            R.string.game_enter_cancel_notify : R.string.game_enter_del_notify, 0,
                            R.string.ok_btn, R.string.cancel_btn, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (requestThread != null) {
                                        return;
                                    }
                                    dialog = DialogUtil.showWaitDialogWithMessage(MyGameApplyDetailActivity.this, "");
                                    requestThread = new GameApplyCommitter(gameDetail, 2, handler, 3);
                                    requestThread.start();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                } else if (state_bean.back == 1) {
                    //需要操作回复
                    if (requestThread != null) {
                        return;
                    }
                    // A reply needs no confirmation: operation 4 starts at once and also reports
                    // on code 3.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(MyGameApplyDetailActivity.this, "");
                    requestThread = new GameApplyCommitter(gameDetail, 4, handler, 3);
                    requestThread.start();
                }
                break;
            case R.id.btn_right://提交报名
                // Submitting sends operation 1 and reports on code 4, whose branch opens payment
                // when the server returns a payment order number.
                if (requestThread != null) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showWaitDialogWithMessage(MyGameApplyDetailActivity.this, "");
                requestThread = new GameApplyCommitter(gameDetail, 1, handler, 4);
                requestThread.start();
                break;
            case R.id.btn_sign://签约
                intent = new Intent(this, GameRegistrationInformationActivity.class);//报名信息填写
                intent.putExtra("project_id", gameDetail.project_id);
                // The filled-in form comes back as request 1012, which sends operation 3 and
                // reports on code 3.
                startActivityForResult(intent, 1012);
                break;
            case R.id.re_enroll://重新报名
                if (requestThread != null) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // The checker is given only the group id; on return it has filled the other fields
                // of checkBean that the code 6 branch forwards to the form.
                if (checkBean == null) {
                    checkBean = new GameApplyCheckBean();
                }
                checkBean.game_data_id = gameDetail.game_data_id;//组别ID
                requestThread = new GameApplyChecker(checkBean, handler, 6);
                requestThread.start();
                break;
            case R.id.game_title:
                PageNavigator.openActivityDetails(this, gameDetail.game_id, 0);
                break;
            case R.id.pay_cost:
                // With a payment order number already present, the payment screen opens directly;
                // otherwise, if paying is allowed, GameOrderLoader fetches one first and code 7
                // then opens payment.
                if (gameDetail.state_bean.pay == 1 && FormatUtils.nullToEmpty(gameDetail.pay_order_num).length() > 0) {
                    // Set before leaving so a result is reported back to the caller after a
                    // payment attempt.
                    returnResult = true;
                    intent = new Intent();
                    intent.setClass(MyGameApplyDetailActivity.this, PayActivity.class);//支付界面
                    intent.putExtra("order_num", gameDetail.pay_order_num);
                    intent.putExtra("price", gameDetail.show_fee);
                    intent.putExtra("order_type", gameDetail.order_type);
                    startActivityForResult(intent, 1033);//支付界面
                } else if (gameDetail.state_bean.pay == 1) {
                    if (requestThread != null) {
                        return;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                    requestThread = new GameOrderLoader(gameDetail, handler, 7);
                    requestThread.start();
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Worker threads and the countdown timer post here; each what value matches the code given
        // when the thread or timer was created.
        switch (msg.what) {
            case 0://显示报名详情
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cleared before the success check so a reload started from any later step is not
                // blocked.
                requestThread = null;
                // Success is read from the shared object, not from the message: a non-empty
                // game_id means the thread filled it in.
                if (gameDetail != null && FormatUtils.nullToEmpty(gameDetail.game_id).length() > 0) {
                    showState(0);
                    bindData();
                } else {
                    // Code -100 in arg1 selects state 1; any other failure shows state 2 with the
                    // message text, so msg.obj must be non-null here.
                    if (msg.arg1 == -100) {
                        showState(1);
                    } else {
                        showStateWithMessage(2, msg.obj.toString());
                    }
                }
                break;
            case 1://刷新时间
                updateButtons(gameDetail.state_bean);
                break;
            case 3://取消，删除，回复操作
                if (dialog != null) {
                    dialog.dismiss();
                }
                requestThread = null;
                // Needs both a non-null message and arg1 equal to 0; on failure only the toast
                // below runs.
                if (msg.obj != null && msg.arg1 == 0) {
                    // A successful operation 2 on a deletable order closes this screen with
                    // RESULT_OK, because the order no longer exists; any other success reloads the
                    // details.
                    if (msg.arg2 == 2 && gameDetail.state_bean.del == 1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        returnResult = true;
                        onRetry();
                    }
                }
                // Runs on success and failure alike, showing whatever text the thread returned.
                DateTimeUtils.showErrorToast(this, (String) msg.obj);
                break;
            case 4://提交报名和签约完成之后
                if (dialog != null) {
                    dialog.dismiss();
                }
                requestThread = null;
                // The committer is expected to have set pay_order_num on the shared object; an
                // empty value means no payment is due or the order number is missing.
                if (gameDetail.pay_order_num.length() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(MyGameApplyDetailActivity.this, PayActivity.class);//支付界面
                    intent.putExtra("order_num", gameDetail.pay_order_num);
                    intent.putExtra("price", gameDetail.show_fee);
                    intent.putExtra("order_type", gameDetail.order_type);
                    startActivityForResult(intent, 1033);//支付界面
                } else {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());//配置错误，没有返回订单号,toast提示
                    // requestThread was already cleared above, so this reload is not blocked.
                    onRetry();//重新查询
                }
                break;
            case 5://移除队员
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (msg.arg1 == 0) {
                    // Removes by the index returned in arg2 and rebuilds the list, then re-checks
                    // whether the add button should reappear now that the team has one fewer
                    // member.
                    teamAdapter.items.remove(msg.arg2);
                    teamAdapter.reset();
                    // Same rule as in updateButtons: with team_member 5 and 4 members left the
                    // button shows; with 5 members it stays hidden; a team_member of 0 applies no
                    // cap.
                    addMemberView.setVisibility(gameDetail.state_bean.commit == 1 && (gameDetail.team_member == 0 || gameDetail.team_member > teamAdapter.items.size()) ? View.VISIBLE : View.GONE);
                }
                DateTimeUtils.showErrorToast(this, msg.obj.toString());//移除队员信息,成功或错误,toast提示
                requestThread = null;
                break;
            case 6://重新提交报名
                if (dialog != null) {
                    dialog.dismiss();
                }
                requestThread = null;
                if (msg.arg1 == 0) {
                    Intent intent = new Intent(this, GameRegistrationInformationActivity.class);//报名信息填写
                    // The project part is left out when project_name is empty, so the summary line
                    // has no empty project label.
                    intent.putExtra("show_game", this.getString(R.string.game_registration_infor_show_game,
                            gameDetail.game_title, gameDetail.project_name.length() == 0 ? "" : getString(R.string.game_registration_project, gameDetail.project_name),
                            gameDetail.game_data_name, gameDetail.show_fee));
                    intent.putExtra("game_id", gameDetail.game_id);//赛事ID
                    intent.putExtra("game_data_id", gameDetail.game_data_id);//赛事数据ID
                    intent.putExtra("show_fee", gameDetail.show_fee);//报名费用
                    intent.putExtra("game_player_team", gameDetail.game_player_team);//赛事形式
                    intent.putExtra("team_member", gameDetail.team_member);//团体比赛组队人数
                    intent.putExtra("minimum_team", gameDetail.minimum_team);//团体比赛最低开赛人数
                    intent.putExtra("project_id", FormatUtils.parseInt(checkBean.project_id));
                    intent.putExtra("project_level", checkBean.project_level);
                    intent.putExtra("apply_data_json", checkBean.apply_data_json);
                    intent.putExtra("real_info_json", checkBean.real_info_json);
                    startActivity(intent);
                } else {
                    // On failure, a server-provided notice title takes priority over the plain
                    // toast; the notice body is rendered as HTML and the title is left-aligned.
                    if (checkBean.join_notify_title.length() > 0) {
                        //有提示信息的时候弹出提示信息
                        dialog = DialogUtil.showNormalDialog(this, checkBean.join_notify_title, checkBean.join_notify_content, getString(R.string.get_it_btn), "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }, null);
                        ((TextView) dialog.findViewById(androidx.media.R.id.title)).setGravity(Gravity.LEFT);
                        ((TextView) dialog.findViewById(com.bun.miitmdid.R.id.content)).setText(Html.fromHtml(checkBean.join_notify_content));
                    } else {
                        DateTimeUtils.showErrorToast(this, msg.obj.toString());
                    }
                }
                break;
            case 7://去支付
                if (dialog != null) {
                    dialog.dismiss();
                }
                requestThread = null;
                // Same payment launch as the pay button, but reached after GameOrderLoader has set
                // pay_order_num; if it is still empty, only the error text is shown.
                if (FormatUtils.nullToEmpty(gameDetail.pay_order_num).length() > 0) {
                    returnResult = true;
                    Intent intent = new Intent();
                    intent.setClass(MyGameApplyDetailActivity.this, PayActivity.class);//支付界面
                    intent.putExtra("order_num", gameDetail.pay_order_num);
                    intent.putExtra("price", gameDetail.show_fee);
                    intent.putExtra("order_type", gameDetail.order_type);
                    startActivityForResult(intent, 1033);//支付界面
                } else {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                break;
            case 8://邀请好友
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                requestThread = null;
                // Only the roster is refreshed, from the member list the invite thread wrote into
                // gameDetail, instead of reloading the whole order.
                if (msg.arg1 == 0) {
                    //更新成功了才更新数据，失败了不用更新
                    teamAdapter.setItems(gameDetail.member);//只更新团队信息
                }
                // Empty or missing text produces no toast, so a silent success shows nothing.
                if (msg.obj != null && msg.obj.toString().length() > 0) {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Reload requests that arrive while another request is running are dropped, not queued.
        if (requestThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showWaitDialogWithMessage(MyGameApplyDetailActivity.this, "");
        // The thread reads order_num from gameDetail, so onCreate must set it before the first
        // call.
        requestThread = new MyGameDetailThread(gameDetail, handler, 0);
        requestThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//返回执行数据
        // Any return from the payment screen reloads the order whatever the result code, because
        // the payment state may have changed either way.
        if (requestCode == 1033) {
            returnResult = true;
            onRetry();//重新查询
            return;
        }
        // Other cancelled results are ignored, except that a cancelled request 1040 closes this
        // screen.
        if (resultCode != RESULT_OK) {
            if (requestCode == 1040) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            case 1006://添加队员
                // An empty or missing selection sends nothing.
                if (data != null) {
                    ArrayList<FriendListInfo> selectFriend = data.getParcelableArrayListExtra("select_friend");//选中的队员列表
                    if (selectFriend != null && selectFriend.size() > 0) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                        // Invitations report on code 8, which refreshes only the member list.
                        requestThread = new InviteFriendsThread(gameDetail, selectFriend, handler, 8);
                        requestThread.start();//邀请好友，选择团队类型的
                    }
                }
                break;
            case 1012://报名信息填写
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // Returning from the registration form with RESULT_OK sends operation 3; its
                // result is handled in the same code 3 branch as cancel and delete.
                requestThread = new GameApplyCommitter(gameDetail, 3, handler, 3);
                requestThread.start();
                break;
            case 1021:
            case 1040:
            case 1032:
            case 1033:
                // These results only mark that the caller should be told about a change and reload
                // the details.
                returnResult = true;
                onRetry();//重新查询
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header, content and both bottom bars are added first, because initViews looks up
        // views inside them.
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.game_apply_detail_activity);
        addBottomView(R.layout.layout_bottom_button_g2o);
        addBottomView(R.layout.game_apply_contrl_bottom_view);
        TextView topTitle = (TextView) findViewById(androidx.media.R.id.title);//标题
        topTitle.setText(R.string.game_apply_detail);
        topTitle.setGravity(Gravity.CENTER);
        Intent intent = getIntent();
        // The order number from the launching intent is the only key the detail load uses.
        gameDetail.order_num = intent.getStringExtra("order_num");
        // State 2 with an empty message is shown until the first load completes.
        showStateWithMessage(2, "");
        initViews();
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog and timer are shut down so neither outlives the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the countdown when returning to the screen, because onStop halted it.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No ticks while the screen is not visible; onResume resumes them.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    public void updateButtons(ServerStateBean state_bean) {
        // Everything is hidden first so each call, including every timer tick, rebuilds the
        // controls from the flags alone, with nothing left over from the previous state.
        bottomButtonLayout.setVisibility(View.GONE);
        bottomControlView.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        signButton.setVisibility(View.GONE);
        reEnrollButton.setVisibility(View.GONE);
        // Runs before the branches below, so the add-member button follows only commit and the
        // team size whichever branch is taken.
        addMemberView.setVisibility(gameDetail.state_bean.commit == 1 && (gameDetail.team_member == 0 || gameDetail.team_member > teamAdapter.items.size()) ? View.VISIBLE : View.GONE);//组队人数控制


        // Branches are checked in order, so when commit or sign is set, cancel, delete and pay
        // controls never show, even if those flags are also 1.
        if (state_bean.commit == 1 || state_bean.sign == 1) {//提交报名
            bottomButtonLayout.setVisibility(View.VISIBLE);
            // The right button reads as the commit label when signing and as the team-registration
            // label otherwise; tapping it sends operation 1 either way.
            rightButton.setText(state_bean.sign == 1 ? R.string.commit_btn : R.string.game_registration_team);
        } else if (state_bean.cancel == 1 || state_bean.del == 1 || state_bean.pay == 1) {//取消或删除
            bottomControlView.setVisibility(View.VISIBLE);
            if (state_bean.pay == 1) {//支付倒计时
                payButton.setTag(gameDetail.effective_time);
                // An empty effective time shows the pay button with no deadline; otherwise the
                // button shows only while the deadline passes the isLaterThan check.
                if (gameDetail.effective_time.length() == 0 || DateTimeUtils.isLaterThan(gameDetail.effective_time, null)) {//有效期为空时直接显示支付按钮
                    payButton.setText(R.string.pay_btn);
                    payButton.setVisibility(View.VISIBLE);//显示支付
                    // A countdown is shown only when there is a deadline; the timer posts code 1
                    // every 1000 ms, which calls this method again to recompute the remaining
                    // time.
                    if (gameDetail.effective_time.length() > 0) {//显示倒计时
                        // Created once and reused, so repeated calls from ticks do not stack extra
                        // timers.
                        if (countDownTimer == null) {
                            countDownTimer = new AdTimer(handler, 1, 1000L);
                        }
                        countDownTimer.start();
                        String remaining = DateUtil.formatInterval(gameDetail.effective_time, false);//剩余支付时间
                        String state = getString(R.string.game_enter_state_paytime, gameDetail.order_state_name, remaining);
                        SpannableString s2 = new SpannableString(state);
                        // The highlight starts at the length of the template formatted with an
                        // empty string, which is where the inserted state text begins, so only the
                        // variable part is colored.
                        s2.setSpan(highlightSpan, getString(R.string.game_enter_state, "").length(), s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        gameStateView.setText(s2);//金黄色高亮
                    }
                } else {
                    // The flags are rewritten on expiry, so later ticks and the cancel button see
                    // an order that can only be deleted: cancel and pay become 0 and del becomes
                    // 1.
                    state_bean.cancel = 0;
                    state_bean.pay = 0;
                    state_bean.del = 1;
                    // The order state is overwritten locally with 1173; the cancel-button check
                    // further down reads order_state.
                    gameDetail.order_state = 1173;//支付超时
                    if (countDownTimer != null) {
                        countDownTimer.stop();
                    }
                    payButton.setVisibility(View.GONE);//隐藏支付
                    String state = getString(R.string.game_enter_state, gameDetail.order_state_name);
                    SpannableString s2 = new SpannableString(state);
                    // Unlike the countdown text, this highlight starts at a fixed offset of 5.
                    s2.setSpan(highlightSpan, 5, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    gameStateView.setText(s2);//金黄色高亮
                }
            } else {
                payButton.setVisibility(View.GONE);//隐藏支付
            }
            // After expiry del is 1, so the button shows and, since cancel is now 0, carries the
            // delete label.
            cancelButton.setVisibility(gameDetail.order_state == 1167 || state_bean.cancel == 1 || state_bean.del == 1 ?
                    View.VISIBLE : View.GONE);
            // Re-enrolling is offered only when the order flag is 1.
            reEnrollButton.setVisibility(state_bean.order == 1 ? View.VISIBLE : View.GONE);//重新报名
            cancelButton.setText(state_bean.cancel == 1 ? R.string.cancel_btn : R.string.delete_btn);
            cancelButton.setTextColor(grayColor);
        } else if (gameDetail.order_state == 1167 && state_bean.back == 1 && state_bean.back_detail == 1) {
            // Reached only when no submit, cancel, delete or pay flag applies: order state 1167
            // with both reply flags set shows the sign button as agree and the cancel button as
            // refuse, which sends reply operation 4.
            bottomControlView.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);//隐藏支付
            cancelButton.setVisibility(View.VISIBLE);//拒绝
            signButton.setVisibility(View.VISIBLE);
            signButton.setText(R.string.agree_btn);
            signButton.setTextColor(greenColor);
            cancelButton.setText(R.string.refuse_btn);
            cancelButton.setTextColor(redColor);
        }
    }

    public void bindData() {//绑定数据
        // For team types above 1 the member entry changes into an invite prompt colored with the
        // adapter's blue.
        if (gameDetail.teamType() > 1) {
            teamMemberLogoView.setImageResource(R.drawable.addimg_gray_102x102);
            teamMemberNameView.setText(R.string.game_registration_infor_team_invite_member);
            teamMemberNameView.setTextColor(teamAdapter.blueColor);
        }
        addMemberNoticeView.setText(gameDetail.member_show_notice);
        teamAdapter.setItems(gameDetail.member);
        // Only team type 3 shows the team name, short name, logo and doctor rows and the
        // member-count line built from minimum_team and team_member.
        if (gameDetail.teamType() == 3) {
            ((TextView) findViewById(R.id.game_team_name_title)).setText(Html.fromHtml(getString(R.string.game_registration_infor_team_name)));//队伍名称
            ((TextView) findViewById(R.id.game_team_logo_title)).setText(Html.fromHtml(getString(R.string.game_registration_infor_team_logo)));//队伍LOGO
            teamNameLayout.setVisibility(View.VISIBLE);//队伍名称
            teamShortNameLayout.setVisibility(View.VISIBLE);//队伍简称
            teamLogoLayout.setVisibility(View.VISIBLE);//队伍LOGO
            doctorLayout.setVisibility(View.VISIBLE);//队医
            // The logo is loaded at five times the base spacing in both width and height, sharing
            // the adapter's pending-load list.
            ImageCache.showPicture(teamAdapter.pendingLoads, enterTeamLogoView, gameDetail.team_logo, spacing * 5, spacing * 5);
            addMemberNumView.setText(getString(R.string.game_registration_infor_team_member, gameDetail.minimum_team, gameDetail.team_member));
        }

        serviceNumView.setText(getString(R.string.game_enter_service_num, gameDetail.order_num));//服务编号
        //比赛信息
        gameTitleView.setText(gameDetail.game_title);//赛事标题
        gameProjectView.setText(gameDetail.show_game_data);//项目级别
        gameFeeView.setText(getString(R.string.game_enter_pay_fee, gameDetail.show_fee));//报名费用
        gameTimeView.setText(getString(R.string.game_enter_game_time, gameDetail.game_date));//比赛时间
        String state = getString(R.string.game_enter_state, gameDetail.order_state_name);
        SpannableString s2 = new SpannableString(state);
        // The highlight covers only the inserted state name; its start is computed from the
        // template the same way as in updateButtons.
        s2.setSpan(highlightSpan, getString(R.string.game_enter_state, "").length(), s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gameStateView.setText(s2);//比赛状态 金黄色高亮
        String gameCheck = getString(R.string.game_enter_check_show, gameDetail.state_notify);
        SpannableString s1 = new SpannableString(gameCheck);
        // The review notice uses a fixed start offset of 5 for its highlight.
        s1.setSpan(highlightSpan, 5, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gameCheckView.setText(s1);//审核信息提示 金黄色高亮
        // An empty state_notify hides the whole notice line instead of showing a bare label.
        gameCheckView.setVisibility(gameDetail.state_notify.length() > 0 ? View.VISIBLE : View.GONE);//审核信息提示 如果没有提示就隐藏
        //报名信息
        companyNameView.setText(gameDetail.company_name);//参赛单位
        teamNameView.setText(gameDetail.team_name);//队伍名称
        teamShortNameView.setText(gameDetail.team_short_name);//队伍简称
        leaderNameView.setText(gameDetail.sign_leader);//领队姓名
        leaderContactView.setText(gameDetail.sign_leader_phone);//领队联系方式
        coachNameView.setText(gameDetail.sign_coach);//教练姓名
        coachContactView.setText(gameDetail.sign_coach_phone);//教练联系方式
        doctorNameView.setText(gameDetail.sign_doctor);//队医姓名
        doctorContactView.setText(gameDetail.sign_doctor_phone);//队医联系方式

        // Called last so the buttons match the state that was just loaded; this also resets or
        // starts the payment countdown.
        updateButtons(gameDetail.state_bean);
    }
}
