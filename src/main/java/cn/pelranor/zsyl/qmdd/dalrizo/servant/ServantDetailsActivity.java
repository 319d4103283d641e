/*
 * Shows one servant application, looked up by the "id" intent extra, and lets the user act on it.
 * ServantDetailThread, ServantControlThread and ServantCancelThread are started with the shared
 * handler, and handleCustomMessage reacts by the message code. A loaded detail with state 931
 * shows three swipeable pages (info, score, frozen), while any other positive state shows the
 * application form inflated from a ViewStub. The bottom buttons are built from the detail.control
 * map, and each button's tag carries the action code that handleControlClick dispatches on. The
 * static currentInstance lets freshView reload the page from outside when the given id matches.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.qualification.QualificationIntegralView;
import app.qualification.ServantDetailInfoPage;
import app.qualification.ServantFrozenListPage;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantDetailBean;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import app.adapter2.BandFormLayout;
import app.base.StreamCallback;
import app.dalrizo.network.ServantCancelThread;
import app.dalrizo.network.ServantControlThread;
import app.dalrizo.network.ServantDetailThread;
import app.text.FormatUtils;
import app.ui2.ChatShare;

public class ServantDetailsActivity extends NetworkTipsBaseActivity {

    // 详情数据
    public ServantDetailBean detail = new ServantDetailBean();

    private TextView titleView;
    // 申请状态布局
    View applyStateView;
    // 列表展示
    private MyScrollLayout tabLayout;
    View pagerView;
    private ServantDetailInfoPage infoFragment;
    private QualificationIntegralView scoreFragment;
    private ServantFrozenListPage frozenFragment;
    // 标签栏布局
    View tabBar;
    //tab标题
    TextView  infoTab;
    TextView  scoreTab;
    TextView  frozenTab;
    //tab选中线条
    View infoLine;
    View scoreLine;
    View frozenLine;

    /**
     * Tab header colours, loaded once in initDetailTabs and used by the page-change listener.
     */
    private int activeTabColor;
    private int inactiveTabColor;
    // 按钮文字颜色
    private int normalTextColor;
    private int highlightTextColor;
    /**
     * Background drawables for the third button, paired the same way as the text colours: the
     * plain one for action 2, the red one for action 4.
     */
    int normalBackgroundRes = R.drawable.rounded_corners_black_333333_3dp_1;
    int redBackgroundRes = R.drawable.rounded_corners_red_fe5100_3dp;
    // 底部按钮父布局
    View controlBottomView;
    public Button firstControlButton;
    public Button secondControlButton;
    public Button thirdControlButton;
    // 请求控制线程
    Thread requestThread;
    // 申请详情表单
    BandFormLayout applyDetailView;

    /**
     * Holds the live activity so freshView can reach it. It is set in onCreate and set back to
     * null in onDestroy.
     */
    public static StreamCallback currentInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //添加顶部的布局
        this.addHeadView(R.layout.header_view_rno);
        //设置当前显示的布局
        this.setContentLayout(R.layout.servant_settled_detail);
        //添加底部视图
        addBottomView(R.layout.dalrizo_apply_control_bottom_view);
        //底部视图
        controlBottomView = findViewById(R.id.server_apply_control_bottom_view);
        // 控制视图默认隐藏
        controlBottomView.setVisibility(View.GONE);
        currentInstance = this;
        // 设置标题
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.servant_detail);
        titleView.setGravity(Gravity.CENTER);

        // Without an id there is nothing to load, so showDeleteNotice runs instead of the first
        // request.
        detail.id = getIntent().getStringExtra("id");
        if (detail.id == null) {
            showDeleteNotice();
        }else {
            onRetry();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 刷新
        if (resultCode == RESULT_OK && (requestCode == 1021 || requestCode == 1030)) {
            returnResult = true;
            onRetry();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 0:
                // Shows the message object's text, or the link_outtime2 string resource when the
                // message has no object.
                cn.pelranor.zsyl.qmdd.util.DateTimeUtils.showToastObject(this, (msg.obj != null) ? msg.obj.toString() : Integer.valueOf(R.string.link_outtime2));
                // When arg1 is 0, the page records a result and then either closes (arg2 == 2) or
                // reloads. Any other arg1 only drops the wait dialog and clears requestThread so
                // the buttons work again.
                if (msg.arg1 == 0) {
                    returnResult = true;
                    if (msg.arg2 == 2)
                        closeActivity(false);
                    else
                        onRetry();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    requestThread = null;
                }
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // requestThread is cleared here, after a detail load reports back, or when an
                // action fails. Until then the check in handleControlClick blocks new actions 1, 2
                // and 5.
                requestThread = null;
                // A state of zero or below calls showState(1) instead of building the detail
                // views.
                if (detail.state > 0)
                    refreshDetailState();
                else
                    showState(1);
                break;
            // Sent by onText when an outside refresh names this page's id. The reload goes through
            // the handler rather than running inside onText.
            case 4:
                returnResult = true;
                onRetry();
                break;
        }
    }

    @Override
    public void onRetry() {
        // Dismissing first keeps at most one wait dialog open across repeated reloads.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // Replaces requestThread without checking it. As a result, action clicks stay blocked
        // until message 1 clears it.
        requestThread = new ServantDetailThread(detail, handler, 1);
        requestThread.start();
    }

    // 根据详情更新界面数据
    private void refreshDetailState() {
        // 初始化字段
        if (firstControlButton == null) {
            // 控制视图默认隐藏
            controlBottomView.setVisibility(View.GONE);
            firstControlButton = (Button) findViewById(R.id.control1);
            secondControlButton = (Button) findViewById(R.id.control2);
            thirdControlButton = (Button) findViewById(R.id.control3);
            normalTextColor = getResources().getColor(R.color.black_333333);
            highlightTextColor = getResources().getColor(R.color.red_FE5100);
        }

        // 状态为 931 时显示标签切换视图，否则显示申请状态视图
        if (detail.state == 931) {
            if (applyStateView != null)
                applyStateView.setVisibility(View.GONE);
            initDetailTabs();
            // 防止空指针
            if (pagerView!=null)
                pagerView.setVisibility(View.VISIBLE);
            if (tabBar != null)
                tabBar.setVisibility(View.VISIBLE);
        } else {
            if (applyStateView == null) {
                // A ViewStub can be inflated only once. The non-null applyStateView stops a second
                // inflate, and the form wrapper is built over the inflated list.
                applyStateView = ((ViewStub) findViewById(R.id.v_apply_state)).inflate();
                LinearLayout listView = (LinearLayout) findViewById(R.id.edit_list_view);
                applyDetailView = new BandFormLayout(listView, this);
            }
            // Runs on every refresh, so the form always mirrors the latest apply_detail.
            applyDetailView.replaceItems(detail.apply_detail, false);
            if (applyStateView != null)
                applyStateView.setVisibility(View.VISIBLE);
            if (pagerView != null)
                pagerView.setVisibility(View.GONE);
            if (tabBar != null)
                tabBar.setVisibility(View.GONE);
        }

        // 刷新控制按钮，标签页不在第一页时隐藏底部按钮
        updateControlButtons(!(detail.state == 931 && tabLayout.getCurScreen() > 0));
        showState(0);
    }

    /**
     * 页面按钮
     */
    @Override
    public void LoginClick(View v) {
        if (isDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.control1:
            case R.id.control2:
            case R.id.control3:
                // The tag is one of the strings "1" to "6" set in updateControlButtons, parsed
                // into the action code.
                int action = FormatUtils.parseInt(v.getTag().toString());
                handleControlClick(action);
                break;
            case R.id.service_client_view:
                ChatShare.startChatChecked(this, detail.chat_id, 0, FormatUtils.parseInt(detail.club_id), detail.club_name, 0, "", null);
                break;

            // The tab headers only move the pager. Colours, lines and loading follow from the
            // screen-change listener.
            case R.id.v_info:
                tabLayout.snapToScreen(0);
                break;
            case R.id.v_score:
                tabLayout.snapToScreen(1);
                break;
            case R.id.v_frozen:
                tabLayout.snapToScreen(2);
                break;
        }
    }

    /**
     * 处理控制按钮
     * @param action 按钮标签中的操作码
     */
    private void handleControlClick(int action) {
        switch (action){
            case 1:
            case 2:
            case 5:
                // Actions 1, 2 and 5 are refused while requestThread is set, which keeps a second
                // request from starting during a load or another action.
                if(requestThread != null)
                    return;
                if (dialog != null){
                    dialog.dismiss();
                }
                // 刷新
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                requestThread = new ServantControlThread(detail.id, action, handler,0);
                requestThread.start();
                break;
            case 3:
                // Opens the apply screen with the current state and id. Its OK result (1021)
                // triggers a reload in onActivityResult.
                Intent intent = new Intent(this, ApplyForServantActivity.class);
                intent.putExtra("state", detail.state);
                intent.putExtra("apply_id", detail.id);
                startActivityForResult(intent, 1021);
                break;
            case 4:
                intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("order_num", detail.order_num);
                startActivityForResult(intent, 1018);
                break;
            case 6:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showCancellationDialog(ServantDetailsActivity.this, getString(R.string.cancellation_apply_ask), getString(R.string.cancellation_apply_servant, detail.servant_name),
                        getString(R.string.cancellation_apply_servant_notify), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text is read before dismissing, because the field belongs to
                                // this dialog and dialog is then pointed at the wait dialog.
                                EditText content = (EditText) dialog.findViewById(R.id.edit_normal);
                                dialog.dismiss();
                                dialog = DialogUtil.showWaitDialogWithMessage(ServantDetailsActivity.this, "");
                                // 发送请求
                                new ServantCancelThread(detail.id, 1, content.getText().toString(), handler,0).start();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
    }

    // 详情中的标签组件初始化
    private void initDetailTabs(){
        // pagerView doubles as the "already built" marker. Later refreshes only rebind the info
        // page with the reloaded detail.
        if (pagerView != null) {
            if (infoFragment != null)
                infoFragment.bindData();
            return;
        }

        addHeadView(R.layout.servant_detail_tab);
        activeTabColor = getResources().getColor(R.color.orange_fa6401);
        inactiveTabColor = getResources().getColor(R.color.black_333333);
        tabBar = findViewById(R.id.servant_detail_tab);
        infoTab = (TextView)findViewById(R.id.tab_info);
        scoreTab = (TextView)findViewById(R.id.tab_score);
        frozenTab = (TextView)findViewById(R.id.tab_frozen);

        infoLine = findViewById(R.id.line_info);
        scoreLine = findViewById(R.id.line_score);
        frozenLine = findViewById(R.id.line_frozen);

        ViewStub pagerStub = (ViewStub)findViewById(R.id.v_pager);
        pagerView = pagerStub.inflate();
        tabLayout = (MyScrollLayout) pagerView.findViewById(R.id.view_pager);
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int currentScreen) {
                // Every header is reset first and only the current page's header is coloured, so
                // exactly one line shows.
                if (oldScreen == currentScreen)
                    return;
                infoTab.setTextColor(inactiveTabColor);
                infoLine.setVisibility(View.GONE);
                scoreTab.setTextColor(inactiveTabColor);
                scoreLine.setVisibility(View.GONE);
                frozenTab.setTextColor(inactiveTabColor);
                frozenLine.setVisibility(View.GONE);
                switch (currentScreen) {
                    case 0:
                        infoTab.setTextColor(activeTabColor);
                        infoLine.setVisibility(View.VISIBLE);
                        // Only the info page shows the buttons. The score and frozen pages hide
                        // the bar and load their data the first time they are shown.
                        updateControlButtons(true);
                        break;
                    case 1:
                        scoreTab.setTextColor(activeTabColor);
                        scoreLine.setVisibility(View.VISIBLE);
                        controlBottomView.setVisibility(View.GONE);
                        scoreFragment.loadIfEmpty();
                        break;
                    case 2:
                        frozenTab.setTextColor(activeTabColor);
                        frozenLine.setVisibility(View.VISIBLE);
                        controlBottomView.setVisibility(View.GONE);
                        frozenFragment.retryIfEmpty();
                        break;
                }
            }
        });

        // Pages are added in the order info, score, frozen. That order matches the snapToScreen
        // indices 0, 1 and 2 and the listener's cases.
        if (infoFragment == null) {
            // 信息显示
            infoFragment = new ServantDetailInfoPage(this, detail);
            tabLayout.addView(infoFragment.getView());
            infoFragment.bindData();
        }

        if (scoreFragment == null) {
            // 等级分显示
            scoreFragment = new QualificationIntegralView(this, R.layout.normal_listview_darkline_divider);
            tabLayout.addView(scoreFragment.getView());
        }

        if (frozenFragment == null) {
            frozenFragment = new ServantFrozenListPage(this, detail.id);
            tabLayout.addView(frozenFragment.getView());
        }
    }


    /**
     * 观察者刷新列表
     * @param job_Id
     */
    public static void freshView(String job_Id) {
        // Does nothing when there is no id or no live instance, for example after onDestroy has
        // cleared it.
        if(null!=job_Id && null!=currentInstance) {
            currentInstance.onText(job_Id);
        }
    }

    /**
     * 修改控制按钮
     *
     * @param isShownForInfo 标识是否为Info界面展示用的底部按钮
     */
    public void updateControlButtons(boolean isShownForInfo) {
        // The bar is hidden first, so every early return leaves it hidden, including when the
        // control map is null or empty.
        controlBottomView.setVisibility(View.GONE);
        if (!isShownForInfo)
            return;
        // 如果没有状态控制信息则返回
        if (detail.control == null || detail.control.size() <= 0)
            return;

        controlBottomView.setVisibility(View.VISIBLE);
        firstControlButton.setVisibility(View.GONE);
        secondControlButton.setVisibility(View.GONE);
        thirdControlButton.setVisibility(View.GONE);
        // 更新状态
        if (detail.control.containsKey("3")) {
            firstControlButton.setText(detail.control.get("3"));
            firstControlButton.setVisibility(View.VISIBLE);
            firstControlButton.setTag("3");
        }
        // Actions 5, 6 and 1 share the second slot, and a later key overwrites an earlier one.
        // Example: with "5" and "1" both present, the button shows the "1" label with tag "1".
        if (detail.control.containsKey("5")) {
            secondControlButton.setText(detail.control.get("5"));
            secondControlButton.setVisibility(View.VISIBLE);
            secondControlButton.setTag("5");
        }
        if (detail.control.containsKey("6")) {
            secondControlButton.setText(detail.control.get("6"));
            secondControlButton.setVisibility(View.VISIBLE);
            secondControlButton.setTag("6");
        }
        if (detail.control.containsKey("1")) {
            secondControlButton.setText(detail.control.get("1"));
            secondControlButton.setVisibility(View.VISIBLE);
            secondControlButton.setTag("1");
        }

        // The third slot holds action 2 in plain style, or action 4 in red. If both keys exist, 4
        // is applied last and wins.
        if (detail.control.containsKey("2")) {
            thirdControlButton.setText(detail.control.get("2"));
            thirdControlButton.setTextColor(normalTextColor);
            thirdControlButton.setBackgroundResource(normalBackgroundRes);
            thirdControlButton.setVisibility(View.VISIBLE);
            thirdControlButton.setTag("2");
        }
        if (detail.control.containsKey("4")) {
            thirdControlButton.setText(detail.control.get("4"));
            thirdControlButton.setTextColor(highlightTextColor);
            thirdControlButton.setBackgroundResource(redBackgroundRes);
            thirdControlButton.setVisibility(View.VISIBLE);
            thirdControlButton.setTag("4");
        }
    }
    @Override
    public void onText(String str) {
        // Logs on every call, even when the id does not match.
        Log.e(className, "RefreshView");
        // str is dereferenced directly; the freshView path always passes a non-null id.
        if(detail!=null&&detail.id!=null&&str.equals(detail.id) && handler != null){
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the page dialogs and releases the form before the activity goes away.
        if (applyDetailView != null)
            applyDetailView.clear();
        if (infoFragment != null)
            infoFragment.dismissDialog();
        if (scoreFragment != null)
            scoreFragment.dismissDialog();
        if (frozenFragment != null)
            frozenFragment.dismissDialog();
        // Clearing the static reference stops freshView from calling into a destroyed activity.
        currentInstance = null;
        super.onDestroy();
    }
}
