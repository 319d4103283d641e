/*
 * Lists insurance policies from InsuranceApi, either the user's own (view_type 0) or those linked
 * to the user through one of three relation tabs (view_type 1). onRetry starts a thread that
 * requests page 1 for the current tabIndex, passing the handler with code 0. handleCustomMessage
 * treats that reply as the first page, replaces the adapter's items and shows the empty or the
 * content state. Adapter actions arrive as message 2, which starts an InsuranceTask for the chosen
 * item; its outcome returns as message 3 and reloads the list on success. Tab clicks recolour the
 * tabs and reload, and an OK result from the add screen also reloads.
 */
package cn.pelranor.zsyl.qmdd.personal.insurance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.InsuranceApi;
import app.insurance.InsuranceListAdapter;
import app.insurance.InsuranceTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.insurance.bean.InsuranceBaseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.util.ArrayList;

/**
 * 功能：保险列表
 */
public class InsuranceListActivity extends NetworkTipsBaseActivity {
    private final String TAG = InsuranceListActivity.class.getSimpleName();
    private MsgListView listView; // listview
    public InsuranceListAdapter adapter; // 适配器
    Dialog loadingDialog; // 加载框
    Thread loadThread; // 查询线程
    int viewType = 0;
    /**
     * The tab views are looked up only when viewType is 1 and stay null otherwise.
     */
    TextView tabPolicyHolderText;
    TextView tabInsuredText;
    TextView tabFriendText;
    TextView tabPolicyHolderLine;
    TextView tabInsuredLine;
    TextView tabFriendLine;
    /**
     * Colours are resolved once in onCreate; selectTab paints the selected tab's text and
     * underline with colorSelected and all the others with the normal colours.
     */
    int colorNormal;
    int colorSelected;
    int colorLineNormal;
    /**
     * Sent as the list type to getInsuranceList: 1 for the user's own list, and 3, 2 or 4 for the
     * policy-holder, insured and friend tabs. onCreate sets 3 for viewType 1.
     */
    int tabIndex = 1;

    private void selectTab(int index) {
        // Clicking the tab that is already selected neither repaints nor reloads.
        if (index == tabIndex) {
            return;
        }
        tabIndex = index;
        // Every tab is reset to the normal colours before one is highlighted. An index other than
        // 2, 3 or 4 leaves none highlighted but still reloads.
        tabPolicyHolderText.setTextColor(colorNormal);
        tabInsuredText.setTextColor(colorNormal);
        tabFriendText.setTextColor(colorNormal);
        tabPolicyHolderLine.setBackgroundColor(colorLineNormal);
        tabInsuredLine.setBackgroundColor(colorLineNormal);
        tabFriendLine.setBackgroundColor(colorLineNormal);
        switch (index) {
            case 4:
                tabFriendText.setTextColor(colorSelected);
                tabFriendLine.setBackgroundColor(colorSelected);
                break;
            case 3:
                tabPolicyHolderText.setTextColor(colorSelected);
                tabPolicyHolderLine.setBackgroundColor(colorSelected);
                break;
            case 2:
                tabInsuredText.setTextColor(colorSelected);
                tabInsuredLine.setBackgroundColor(colorSelected);
                break;
        }
        // Set before onRetry so the load thread clears it and asks for page 1.
        resetPage = true;
        onRetry();
    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.back:
                finish();
                break;
            // 添加
            case R.id.more:
                // Request code 1021 matches the refresh branch in onActivityResult.
                startActivityForResult(new Intent(this, AddInsuranceActivity.class), 1021);
                break;
            // 投保人切换
            case R.id.insurance_policy_hoder_view:
                selectTab(3);
                break;
            // 被投保人切换
            case R.id.insurance_insured_view:
                selectTab(2);
                break;
            // 投保人好友切换
            case R.id.insurance_friend_view:
                selectTab(4);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, TAG + " mag-> " + msg.what);
        switch (msg.what) {
            case 0: // 第一页查询或者刷新加载
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (msg.obj != null) {
                    adapter.setItems((ArrayList) msg.obj);
                }
                if (adapter.items.size() == 0) {
                    showStateWithTextRes(2, R.string.no_data);
                } else {
                    showStateWithMessage(0, "");
                }
                break;
            case 1: // 提示结果，必要时刷新
                // The list reloads only when arg1 is 0 and arg2 is 1. A toast is shown either way,
                // with obj's text or a timeout message when obj is null.
                if ((msg.arg1 == 0 && msg.arg2 == 1)) {
                    onRetry();
                }
                if (msg.obj != null) {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                } else {
                    DateTimeUtils.showToastResource(this, R.string.link_outtime);
                }
                break;
            case 2: // 列表项操作，提交请求
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // msg.arg1 is an index into adapter.items. The task gets that item's insurance_id,
                // the current viewType and reply code 3, which the next case handles.
                InsuranceTask task = new InsuranceTask(((InsuranceBaseBean) adapter.items.get(msg.arg1)).getInsurance_id(),
                        viewType, handler, 3);
                task.start();
                break;
            case 3: // 请求结果
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // arg1 0 reloads the list. An error toast still follows, with obj's text or a
                // timeout message.
                if (msg.arg1 == 0) {
                    onRetry();
                }
                if (msg.obj != null) {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                } else {
                    DateTimeUtils.showErrorToast(this, getString(R.string.link_outtime2));
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // A call made while a load is running is dropped, so at most one load thread runs at a
        // time; loadRunnable clears the field when done.
        if (loadThread != null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Any earlier dialog is dismissed first, so only one wait dialog is on screen; the result
        // message dismisses it.
        loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
        loadThread = new Thread(loadRunnable); // 创建线程
        loadThread.start(); // 启动线程
    }

    /**
     * Number of items asked for in each request.
     */
    int pageSize = 10;
    boolean resetPage = false;
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {

            // The number of items already loaded, rounded up to whole pages: 25 items with
            // pageSize 10 give 3. Every load requests page 1, since its result replaces the list.
            int count = adapter.items.size();
            count = (count + pageSize - 1) / pageSize;
            int pageNo;
            // resetPage is cleared here; a tab switch and a refresh both start at page 1.
            if (resetPage) {
                pageNo = 1;
                resetPage = false;
            } else {
                pageNo = 1;
            }
            // Runs on the load thread. The handler and code 0 route the reply to the first-page
            // case of handleCustomMessage.
            InsuranceApi.getInsuranceList(tabIndex, pageNo, pageSize,
                    handler, 0);
            // Cleared only after the request call returns, so a later onRetry can start a new
            // load.
            loadThread = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1021: // 添加后刷新
                // Reloads the list after the add screen returns RESULT_OK.
                onRetry();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.refresh_listview_none_divider);
        // A missing extra gives 0, the user's own list with the add button.
        viewType = getIntent().getIntExtra("view_type", 0);
        AppState.currentPageTag = TAG;
        AppState.activityStack.add(this);
        // 设置标题
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(viewType == 1 ? R.string.insurance_association_policy : R.string.insurance_mine_commit);
        ImageView more = (ImageView) findViewById(R.id.more);
        if (viewType == 0) {
            more.setImageResource(R.drawable.flock_a2_1230_r2_c5);
            more.setVisibility(View.VISIBLE);
            tabIndex = 1;
        } else if (viewType == 1) { // 三种关联类型切换
            // The relation-type header is added only in this mode, so the tab views below exist
            // only here.
            addHeadView(R.layout.insurance_relation_type_headview);
            tabPolicyHolderText = (TextView) findViewById(R.id.insurance_policy_hoder);
            tabInsuredText = (TextView) findViewById(R.id.insurance_insured);
            tabFriendText = (TextView) findViewById(R.id.insurance_friend);
            tabPolicyHolderLine = (TextView) findViewById(R.id.insurance_policy_hoder_line);
            tabInsuredLine = (TextView) findViewById(R.id.insurance_insured_line);
            tabFriendLine = (TextView) findViewById(R.id.insurance_friend_line);
            tabIndex = 3;
        }
        colorNormal = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        colorSelected = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        colorLineNormal = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        // listview
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        // Padding scales with AppState.screenScale and doubles as the divider height, so at a
        // scale of 2 both are 10 pixels.
        int padding = (int) (5 * AppState.screenScale);
        listView.setPadding(padding, 0, padding, 0);
        listView.setDividerHeight(padding);
        // The adapter gets the handler and code 2, the case that runs an InsuranceTask for a list
        // item.
        adapter = new InsuranceListAdapter(this, viewType, handler, 2);
        listView.setAdapter(adapter);
        // State 2 shows until the first reply arrives as message 0 and switches the page to the
        // list or the no-data text.
        showStateWithMessage(2, "");
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (adapter != null) {
            // The adapter's cache is cleared after the wait dialog is dismissed, once the page is
            // closing.
            adapter.clearCache();
        }
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another page may have overwritten currentPageTag while this one was hidden, so it is set
        // again on every resume.
        AppState.currentPageTag = TAG;
    }
}
