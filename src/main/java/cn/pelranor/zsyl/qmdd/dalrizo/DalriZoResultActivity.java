/*
 * Shows the outcome and current status of an application, with the layout chosen by
 * resultBean.dalrizo_type and resultBean.state. onCreate reads the launching Intent into
 * resultBean and a few club fields, binds the views and draws a first screen from that data. It
 * then shows a wait dialog and starts ApplyDetailTask on the same resultBean. Taps on the two
 * bottom buttons arrive in LoginClick, which either opens another screen or starts a background
 * task with the shared handler and one of the numbers 0–3. handleCustomMessage switches on those
 * numbers to dismiss the dialog, show a toast and either redraw, reload or close the page.
 * resultBean is the single state that every render reads, and the tasks, results and handler
 * replies all write to it.
 */
package cn.pelranor.zsyl.qmdd.dalrizo;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.service.ServiceOrderDetail;
import cn.pelranor.zsyl.qmdd.dalrizo.task.ApplyDetailTask;
import app.dalrizo.network.ApplyControlTask;
import app.dalrizo.network.ServantControlThread;
import cn.pelranor.zsyl.qmdd.dalrizo.task.MembershipApplyTask;
import cn.pelranor.zsyl.qmdd.dalrizo.task.ServiceOrderCancelTask;
import cn.pelranor.zsyl.qmdd.dalrizo.task.SiteApplyCancelTask;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ResultBean;
import cn.pelranor.zsyl.qmdd.dalrizo.club.ApplyForClubActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.member.MembersMembership;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

/**
 * 会所申请结果页面
 */
public class DalriZoResultActivity extends NetworkTipsBaseActivity {

    /**
     * Simple class name, written to AppState.currentPageTag on every resume so the current screen
     * can be identified elsewhere.
     */
    public String className = DalriZoResultActivity.class.getSimpleName();
    /**
     * Cancel-registration icon. initViews hides it, and every type-0 render hides it again; only
     * type 0, state 372 with unit_state 649 makes it visible.
     */
    private ImageView cancelRegistrationView;
    /**
     * 需要加载的图片列表
     */
    public ArrayList<String> imageNames = new ArrayList<>() ;

    public TextView titleView;// 标题显示
    public LinearLayout successfulView;// 完成状态背景
    public LinearLayout stateContentView;// 状态内容
    /**
     * Bottom button bar. It is hidden only in the state 11 branch of refreshStateViews and is
     * never shown again in this class.
     */
    public RelativeLayout bottomView;

    public ImageView successfulImage; // 完成状态图片
    public TextView successfulText;// 申请结果显示
    public TextView secureRemindMsg;// 申请备注信息显示
    public TextView secureRemind;// 安全提示

    public TextView applyStateTitle;// 申请状态或者申请时间标题
    /**
     * Holds the apply time for type 0, and resultBean.state_title for type 4 and the state 3 and
     * type 3 branches.
     */
    public TextView applyState;// 申请状态或者申请时间显示
    /**
     * Starts hidden. It is shown for type 0, for state 3 in the final branch (club code) and for
     * type 3 (order number).
     */
    public LinearLayout applyCodeView;
    public TextView applyCodeTitle ;// 申请编号或者会员卡信息标题
    public TextView applyCode ;// 申请编号或者会员卡信息

    public LinearLayout secureRemindView ;// 安全提示及备注信息显示

    public Button leftButton;// 左按钮
    public Button rightButton;// 右按钮

    /**
     * Club and project values from the Intent. They are only forwarded to MembersMembership when
     * the left button is tapped for type 4; clubCode is shown in the state 3 layout.
     */
    String clubId ;
    String clubName ;
    public int projectId ;
    public String projectName ;
    /**
     * Passed on as an int through FormatUtils.parseInt when the membership screen opens.
     */
    private String clubType;
    String clubCode;

    // 颜色配置
    public int greenColor;
    public int redColor;
    public int whiteColor;
    public int blackColor;
    public int textColor2;
    // 成功数据信息
    public ResultBean resultBean = new ResultBean() ;

    /**
     * Stopped in onDestroy when it is non-null; nothing in this class creates it.
     */
    public AdTimer taskRunner ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initViews looks views up by id, so the content layout must already be
        // set. The wait dialog is opened before the detail request, and handler case 3 closes it.
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.dalrizo_result_view);

        initViews();

        dialog = DialogUtil.showWaitDialog(this) ;

        // showState(3) is set before the request. showState(0) is called in handler case 3 once
        // the detail reply arrives.
        showState(3);
        onRetry() ;
    }

    @Override
    public void onRetry() { // 刷新详情信息
        // The same resultBean instance is handed to the task. Its reply, what 3, redraws the page
        // from that object, so any retry redraws in place.
        new ApplyDetailTask(resultBean,handler,3).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current page tag is set on every resume, not only on create, so it is correct again
        // after returning from a child screen.
        AppState.currentPageTag = className;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check because the timer may never have been assigned.
        if (taskRunner != null) {
            taskRunner.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave this page unchanged, whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 1018 comes from ServiceOrderDetail, started for type 5 in state 463. An OK there is
            // passed up to this page's caller and this page closes.
            case 1018: {
                setResult(RESULT_OK);
                this.finish();
                break;
            }
            // 1021 comes from the edit flow started by the right button in state 373. With no data
            // returned, the page keeps its old state.
            case 1021: {
                if(data == null) break ;

                // returnResult is an inherited flag, set here as in the give-up path.
                returnResult = true ;
                // A missing state extra defaults to 371. For example, if the editor returns only
                // apply_time, the page redraws with the 371 layout.
                resultBean.state = data.getIntExtra("state",371) ;
                resultBean.state_title = FormatUtils.nullToEmpty(data.getStringExtra("state_title"));
                resultBean.apply_time = FormatUtils.nullToEmpty(data.getStringExtra("apply_time")) ;
                refreshStateViews() ;

                break;
            }
        }
    }

    /**
     * Copies the launch extras into resultBean and the club fields, binds views and colors, then
     * draws once. It is called from onCreate after setContentLayout.
     */
    public void initViews() {
        Intent intent = getIntent();
        resultBean.dalrizo_type = intent.getIntExtra("dalrizo_type", 0); // 申请入驻类型
        resultBean.apply_id = intent.getStringExtra("apply_id"); // 申请ID
        // Defaults to 3. With the default type 0, state 3 matches none of cases 371–374, so only
        // the shared type-0 title and labels are drawn.
        resultBean.state = intent.getIntExtra("state", 3); // 申请状态码
        resultBean.state_title = intent.getStringExtra("state_title");
        resultBean.pay_way = intent.getIntExtra("pay_way",0) ;
        // The apply time goes through nullToEmpty so it can be shown as is. state_title and
        // order_num are stored as they are and may be null.
        resultBean.apply_time = FormatUtils.nullToEmpty(intent.getStringExtra("apply_time")); // 申请时间
        // Reads the same launch Intent again through getIntent().
        resultBean.effective_time = FormatUtils.nullToEmpty(getIntent().getStringExtra("effective_time")) ;// 有效期
        resultBean.order_num = intent.getStringExtra("order_num"); // 申请编号或者汽车编号
        resultBean.fee = intent.getStringExtra("fee") ;

        clubId = intent.getStringExtra("club_id");
        clubName = intent.getStringExtra("club_name");
        projectId = intent.getIntExtra("project_id",0);
        projectName = intent.getStringExtra("project_name");
        clubType = intent.getStringExtra("club_type");
        clubCode = FormatUtils.nullToEmpty(intent.getStringExtra("club_code"));

        // 界面初始化
        titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);// 标题初始化
        cancelRegistrationView = (ImageView) findViewById(R.id.cancellation_of_registration) ;// 取消入会按钮
        cancelRegistrationView.setVisibility(View.GONE);

        successfulView = (LinearLayout) findViewById(R.id.successful_view);// 完成状态背景
        stateContentView =( LinearLayout) findViewById(R.id.state_content_view);// 状态内容
        bottomView = (RelativeLayout) findViewById(R.id.bottom_view);// 底部 按钮栏信息

        successfulImage = (ImageView) findViewById(R.id.successful_image);// 完成状态图片
        successfulText = (TextView) findViewById(R.id.successful_text);// 完成状态文字
        secureRemindMsg = (TextView) findViewById(R.id.secure_remind_msg);// 申请备注
        secureRemind = (TextView) findViewById(R.id.secure_remind);// 安全提示

        applyStateTitle = (TextView) findViewById(R.id.apply_state_title);
        applyState = (TextView) findViewById(R.id.apply_state);
        applyCodeView = (LinearLayout) findViewById(R.id.apply_code_view);
        applyCodeView.setVisibility(View.GONE);
        applyCodeTitle = (TextView) findViewById(R.id.apply_code_title);
        applyCode = (TextView) findViewById(R.id.apply_code);

        secureRemindView = (LinearLayout) findViewById(R.id.secure_remind_view);// 显示安全提示信息控件

        // The colors are resolved once and reused on every refresh, so a redraw does not look up
        // resources again.
        greenColor = getResources().getColor(R.color.green_33cc86);// 显示绿色背景
        redColor = getResources().getColor(R.color.red_f3773f);// 显示红色背景
        whiteColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        textColor2 = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2);
        blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);

        leftButton = (Button) findViewById(R.id.left_btn);// 左按钮
        rightButton = (Button) findViewById(R.id.right_btn);// 右按钮

        // The first render uses only Intent data. Handler case 3 draws again after the detail
        // request returns.
        refreshStateViews();
    }

    /**
     * 根据类型刷新UI显示
     */
    public void refreshStateViews() {
        // Type 0 sets the shared title and labels, then switches on state. Types 2 and 4 have
        // their own branches, and every other type, including 3 and 5, goes to the final else.
        // Each case sets only some attributes, and anything it leaves alone keeps the value from
        // an earlier call. For example, after 371 becomes 374, the left button keeps its gray
        // background and textColor2.
        if (resultBean.dalrizo_type == 0) { // 招商入会
            titleView.setText(R.string.settled_in_apply_commit_infor_title);
            applyCodeView.setVisibility(View.VISIBLE);
            applyCodeTitle.setText(R.string.settled_in_applyfor_state_title);
            applyCode.setText(resultBean.state_title);
            applyCode.setTextColor(redColor);
            applyStateTitle.setText(R.string.settled_in_applyfor_time);
            applyState.setText(resultBean.apply_time);
            applyState.setTextColor(textColor2);

            cancelRegistrationView.setVisibility(View.GONE) ;

            // A state other than 371–374 leaves the buttons, banner and image as they were.
            switch (resultBean.state) {
                case 371: {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(R.string.settled_in_club_detail_information);
                    leftButton.setTextColor(textColor2);
                    leftButton.setBackgroundResource(R.drawable.rounded_corners_gray_2dp);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(R.string.settled_in_applyfor_giveup);

                    successfulView.setBackgroundColor(greenColor); // 绿色
                    successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r7_c_371,"join_a21_r7_c_371"));
                    successfulText.setText(R.string.settled_in_applyclub_371);
                    secureRemindMsg.setText(R.string.settled_in_applyclub_notify_371);
                    break;
                }
                case 372: {
                    // 649 selects the delete-plus-details variant: left deletes, right opens
                    // details. Otherwise only the left details button shows.
                    if (resultBean.unit_state == 649) {// 待补充资料，可以删除申请信息
                        cancelRegistrationView.setVisibility(View.VISIBLE) ;
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(R.string.delete_btn);
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setText(R.string.settled_in_club_detail_information);
                    } else {
                        leftButton.setVisibility(View.VISIBLE);
                        leftButton.setText(R.string.settled_in_club_detail_information);
                        rightButton.setVisibility(View.GONE);
                    }
                    successfulView.setBackgroundColor(greenColor); // 绿色
                    successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r7_c_372,"join_a21_r7_c_372"));
                    successfulText.setText(R.string.settled_in_applyclub_372);
                    secureRemindMsg.setText(R.string.settled_in_applyclub_notify_372);
                    break;
                }
                // Only case that sets white text and the orange background on the left button. The
                // banner uses redColor.
                case 373: {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(R.string.delete_btn);
                    leftButton.setTextColor(whiteColor);
                    leftButton.setBackgroundResource(R.drawable.rounded_orange_4dp);//橘色
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(R.string.settled_in_club_detail_edit);

                    successfulView.setBackgroundColor(redColor); // 橘色
                    successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r7_c_373,"join_a21_r7_c_373"));
                    successfulText.setText(R.string.settled_in_applyclub_373);
                    secureRemindMsg.setText(R.string.settled_in_applyclub_notify_373);
                    break;
                }
                // The layout drawn locally after a successful give-up, when handler case 0 sets
                // state 374.
                case 374: {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(R.string.settled_in_club_detail_information);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText(R.string.delete_btn);

                    successfulView.setBackgroundColor(redColor); // 橘色
                    successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r7_c_374,"join_a21_r7_c_374"));
                    successfulText.setText(R.string.settled_in_applyclub_374);
                    secureRemindMsg.setText(R.string.settled_in_applyclub_notify_374);
                    break;
                }
            }
        } else if (resultBean.dalrizo_type == 2) { // 机构入会

        } else if (resultBean.dalrizo_type == 4) {// 会籍申请

            // Both buttons are shown with whatever text they already have. Only the image, result
            // text, title and state text are set.
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);

            successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r7_c4,"join_a21_r7_c4"));
            successfulText.setText(R.string.settled_in_applyfor_result_detail);
            titleView.setText(R.string.settled_in_apply_commit_infor_title);
            applyState.setText(resultBean.state_title);
        } else { // 场所入驻
            // The checks run in order: state 3, 4 and 11 win before the type check. For example,
            // type 3 with state 4 gets the state 4 layout, and type 5 with another state matches
            // nothing here.
            if (resultBean.state == 3) {
                leftButton.setVisibility(View.VISIBLE);

                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r7_c4,"join_a21_r7_c4"));
                successfulText.setText(R.string.settled_in_applyfor_result_detail);
                titleView.setText(R.string.settled_in_apply_commit_infor_title);
                applyState.setText(resultBean.state_title);
                applyCodeView.setVisibility(View.VISIBLE);
                // The string resource is formatted with an empty argument so that only its label
                // part shows.
                applyCodeTitle.setText(getString(R.string.settled_in_club_manager, ""));
                applyCode.setText(clubCode);
            } else if (resultBean.state == 4) {
                // The state content block and left button are hidden, and the safety notice is
                // shown. The right button becomes the join action.
                titleView.setText(R.string.settled_in_club_ok);
                leftButton.setVisibility(View.GONE);
                stateContentView.setVisibility(View.GONE);

                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r2_c3,"join_a21_r2_c3"));
                successfulText.setText(R.string.settled_in_applyfor_result_detail);
                secureRemind.setVisibility(View.VISIBLE);// 安全提示显示
                secureRemindMsg.setText(R.string.settled_in_applyfor_success_notify);

                rightButton.setText(R.string.settled_in_club_join);
            } else if(resultBean.state == 11){
                // The whole bottom bar is hidden, so the cancel text on the right button is not
                // visible.
                bottomView.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                stateContentView.setVisibility(View.GONE);

                titleView.setText(R.string.institution_apply_commit_infor_title);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r2_c3,"join_a21_r2_c3"));
                successfulText.setText(R.string.institution_apply_commit_infor_ok);
                secureRemindMsg.setText(R.string.institution_apply_commit_ok_notify);

                rightButton.setText(R.string.cancel_btn);
            } else if (resultBean.dalrizo_type == 3) {
                // Reached only for type 3 with a state other than 3, 4 or 11. It shows the order
                // number under the site-manager label.
                applyCodeView.setVisibility(View.VISIBLE);
                applyCodeTitle.setText(getString(R.string.settled_in_site_manager, ""));
                applyCode.setText(resultBean.order_num);

                leftButton.setVisibility(View.VISIBLE);

                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames,R.drawable.join_a21_r7_c4,"join_a21_r7_c4"));
                successfulText.setText(R.string.settled_in_applyfor_result_detail);
                titleView.setText(R.string.settled_in_apply_commit_infor_title);
                applyState.setText(resultBean.state_title);
            }

        }
    }

    @Override
    public void LoginClick(View v) {
        // Click dispatcher keyed on view id. Each case reads resultBean's current type and state,
        // so it matches the last render.
        switch (v.getId()) {
            case R.id.back: {
                // The back button closes the page through the base class with false.
                closeActivity(false);

                break;
            }
            case R.id.left_btn: {
                // Any open dialog is dismissed first, so a new wait dialog replaces it rather than
                // stacking.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (resultBean.dalrizo_type == 0) {// 招商入会
                    switch (resultBean.state) {
                        case 371: {
                            /// 申请详情页面 ，跳转

                            Intent intent = new Intent();
                            // Opens the application detail screen with the apply id and current
                            // state.
                            intent.putExtra("apply_id", resultBean.apply_id);
                            intent.putExtra("state", resultBean.state);
                            intent.putExtra("club_type", resultBean.state);
                            intent.putExtra("club_type_name", resultBean.state);
                            intent.setClass(DalriZoResultActivity.this, ApplyForClubActivity.class);

                            startActivity(intent);
                        }

                        break;
                        case 372: {
                            if (resultBean.unit_state == 649) {// 删除申请信息
                                // Delete uses ApplyControlTask with action 2. Handler case 2
                                // closes the page with RESULT_OK when it succeeds.
                                dialog = DialogUtil.showWaitDialogWithMessage(DalriZoResultActivity.this, "");
                                new ApplyControlTask(resultBean.apply_id, 2, handler, 2).start();

                            } else {//跳转到申请详情
                                Intent intent = new Intent();
                                intent.putExtra("apply_id", resultBean.apply_id);
                                intent.putExtra("state", resultBean.state);
                                intent.putExtra("club_type", resultBean.state);
                                intent.putExtra("club_type_name", resultBean.state);
                                intent.setClass(DalriZoResultActivity.this, ApplyForClubActivity.class);

                                startActivity(intent);
                            }
                        }

                        break;
                        case 373: {  //删除申请信息
                            dialog = DialogUtil.showWaitDialogWithMessage(DalriZoResultActivity.this, "");
                            new ApplyControlTask(resultBean.apply_id, 2, handler, 2).start();
                            break;
                        }
                        case 374: { //跳转到申请详情
                            Intent intent = new Intent();
                            intent.putExtra("apply_id", resultBean.apply_id);
                            intent.putExtra("state", resultBean.state);
                            intent.putExtra("club_type", resultBean.state);
                            intent.putExtra("club_type_name", resultBean.state);
                            intent.setClass(DalriZoResultActivity.this, ApplyForClubActivity.class);

                            startActivity(intent);
                        }

                        break;
                    }
                } else if (resultBean.dalrizo_type == 2) { // 机构入会

                } else { //场所入驻申请
                    // For state 463 the detail opens for result 1018, so this page closes only if
                    // the detail returns OK. For any other state the detail opens and this page
                    // finishes at once.
                    if (resultBean.dalrizo_type == 5) {// 预约详情
                        if (resultBean.state == 463) {
                            Intent intent = new Intent();
                            intent.putExtra("car_num", resultBean.order_num);
                            intent.setClass(DalriZoResultActivity.this, ServiceOrderDetail.class);

                            startActivityForResult(intent, 1018);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(DalriZoResultActivity.this, ServiceOrderDetail.class);
                            intent.putExtra("car_num", resultBean.order_num);
                            startActivity(intent);
                            finish();
                        }

                    }else if(resultBean.dalrizo_type == 4){ // 会籍申请信息

                        // Membership applications open MembersMembership with the club, project
                        // and apply id taken from the launch Intent.
                        Intent intent = new Intent();
                        intent.putExtra("club_id", clubId);
                        intent.putExtra("club_name", clubName);
                        intent.putExtra("project_id", projectId);
                        intent.putExtra("project_name", projectName);
                        intent.putExtra("apply_id", resultBean.apply_id);
                        intent.putExtra("type", FormatUtils.parseInt(clubType));
                        intent.setClass(DalriZoResultActivity.this, MembersMembership.class);
                        startActivity(intent);
                    }

                }

                break;
            }
            case R.id.right_btn: {
                // As with the left button, any open dialog is closed before a new action starts.
                if (dialog != null)
                    dialog.dismiss();
                if (resultBean.dalrizo_type == 0) {
                    switch (resultBean.state) {
                        case 371: {
                            dialog = DialogUtil.showWaitDialogWithMessage(DalriZoResultActivity.this, "");
                            // Give-up uses ApplyControlTask with action 1. On success, handler
                            // case 1 reloads the details instead of changing state locally.
                            new ApplyControlTask(resultBean.apply_id, 1, handler, 1).start();
                            break;
                        }
                        case 372: {
                            if (resultBean.unit_state == 649) { // 待完善资料，跳转
                                Intent intent = new Intent();
                                intent.putExtra("apply_id", resultBean.apply_id);
                                intent.putExtra("state", resultBean.state);
                                intent.putExtra("club_type", resultBean.state);
                                intent.putExtra("club_type_name", resultBean.state);
                                intent.setClass(DalriZoResultActivity.this, ApplyForClubActivity.class);

                                startActivity(intent);
                            }
                            break;
                        }
                        case 373:{ // 点击编辑
                            Intent intent = new Intent();
                            intent.putExtra("apply_id", resultBean.apply_id);
                            intent.putExtra("state", resultBean.state);
                            intent.putExtra("club_type", resultBean.state);
                            intent.putExtra("club_type_name", resultBean.state);
                            intent.setClass(DalriZoResultActivity.this, ApplyForClubActivity.class);

                            // Opened for result 1021 so that onActivityResult can apply the edited
                            // state and time.
                            startActivityForResult(intent,1021);
                            break ;
                        }
                        case 374: { // 删除申请信息
                            dialog = DialogUtil.showWaitDialogWithMessage(DalriZoResultActivity.this, "");
                            // Falls through to the shared break after the task starts.
                            new ApplyControlTask(resultBean.apply_id, 2, handler, 2).start();
                        }
                        break;
                    }
                    // The return keeps type 0 out of the shared path below, which would otherwise
                    // show another wait dialog.
                    return;
                }
                // The wait dialog is opened before the type check, so every non-zero type gets
                // one.
                dialog = DialogUtil.showWaitDialogWithMessage(DalriZoResultActivity.this, "");
                if (resultBean.dalrizo_type == 2) { // 机构,取消申请

                    // The institution cancel also passes the current state. Its reply goes to
                    // handler case 0.
                    new ServantControlThread(resultBean.apply_id, resultBean.state, handler, 0).start();

                } else if (resultBean.dalrizo_type == 3) {
                    new SiteApplyCancelTask(resultBean.apply_id, handler, 0).start();
                }else if(resultBean.dalrizo_type == 4) {
                    new MembershipApplyTask(resultBean.apply_id,handler,0).start();
                }else if(resultBean.dalrizo_type == 5){ //申请预约
                    // Appointments are cancelled by order_num, not apply_id.
                    new ServiceOrderCancelTask(resultBean.order_num,handler,0).start();
                }


                break;
            }

        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // The number passed to each task started here picks the case: 0 for cancel tasks, 1 for
        // give-up, 2 for delete and 3 for detail. Cases 0–2 always close the dialog and show a
        // toast. arg1 == 0 marks success.
        switch (msg.what) {
            case 0: {// 申请取消
                if (dialog != null)
                    dialog.dismiss();
                // msg.obj is cast to String and used as the toast text. When it is null, a fixed
                // timeout message is shown instead.
                if (msg.obj != null) {
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                } else {
                    DateTimeUtils.showToastObject(this, R.string.link_outtime3);// 返回错误信息
                }
                // Only success changes state. A failure leaves the page as it was after the toast.
                if (msg.arg1 == 0) {// 成功 刷新UI显示
                    if (resultBean.dalrizo_type == 0) {
                        // arg2 1 moves a type-0 application to 374 locally and redraws without
                        // fetching. arg2 2 closes the page with RESULT_OK.
                        if (msg.arg2 == 1) {
                            returnResult = true;
                            resultBean.state = 374;
                            refreshStateViews();// 刷新ＵＩ

                        } else if (msg.arg2 == 2) {
                            setResult(RESULT_OK);
                            this.finish();
                        }
                    } else {
                        // For other types, only arg2 1 closes the page. Any other arg2 leaves it
                        // open.
                        if (msg.arg2 == 1) {
                            setResult(RESULT_OK);
                            this.finish();
                        }
                    }

                }
                break;
            }
            case 1: {
                if (dialog != null)
                    dialog.dismiss();
                if (msg.obj != null) {
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                } else {
                    DateTimeUtils.showToastObject(this, R.string.link_outtime3);// 返回错误信息
                }
                // On success the flag is set, a new wait dialog opens and the details are fetched
                // again. The reply lands in case 3.
                if (msg.arg1 == 0) {
                    returnResult = true ;
                    dialog = DialogUtil.showWaitDialogWithMessage(this,"") ;
                    new ApplyDetailTask(resultBean,handler,3).start();
                }

                break;
            }
            case 2: {
                if (dialog != null)
                    dialog.dismiss();
                if (msg.obj != null) {
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                } else {
                    DateTimeUtils.showToastObject(this, R.string.link_outtime3);// 返回错误信息
                }
                // A successful delete closes the page with RESULT_OK so the caller can refresh its
                // list.
                if (msg.arg1 == 0) { // 操作成功，finish
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
            case 3: { // 刷新信息
                if (dialog != null)
                    dialog.dismiss();
                // The base state is reset before redrawing, whether the detail request succeeded
                // or not.
                showState(0);
                refreshStateViews() ;
                break;
            }
        }
    }
}
