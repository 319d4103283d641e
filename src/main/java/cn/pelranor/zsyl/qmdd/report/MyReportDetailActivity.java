/*
 * Shows one report and any appeal against it, and runs the action detailInfo offers. onCreate
 * reads the id extra and builds the views, then onRetry starts a ReportDetailThread whose message
 * 0 leads bindData to copy detailInfo into the views. The bottom button either opens
 * ReportAppealActivity for a 1021 result or starts a ReportControlThread answering with message 3.
 * One actionThread field serves both threads, so only one request runs at a time.
 */
package cn.pelranor.zsyl.qmdd.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.report.bean.MyReportDetailInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.EditShowView;

import java.util.ArrayList;

import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.report.task.ReportControlThread;
import app.report.task.ReportDetailThread;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;

public class MyReportDetailActivity extends NetworkTipsBaseActivity {

    TextView reportTitle, appealTitle;
    /**
     * Label-and-value rows; the appeal ones stay null until the appeal stub is first inflated in
     * bindData.
     */
    EditShowView code, type, connectTitle, reason, detail, addTime, state, handle, handleTime, appealDetail, appealAddTime, appealState, appealHandle, appealHandleTime;
    SGridView picGrid, appealPicGrid;
    View appealView;
    Button bottomButton;

    PictureGridAdapter picAdapter, appealPicAdapter;
    public ArrayList picList = new ArrayList<>();
    /**
     * Shared by the detail load and the control action; non-null means one is running, and both
     * onRetry and the control branch refuse to start another.
     */
    private Thread actionThread;
    /**
     * Filled by the worker threads; a non-empty control_id after message 0 is what marks a
     * successful load.
     */
    private MyReportDetailInfo detailInfo = new MyReportDetailInfo();

    String dateFormatFull, dateFormatShort;
    int gridColumnWidth;

    private void initViews() {
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.report_detail);
        dateFormatFull = getString(R.string.date_ymdhms);
        dateFormatShort = getString(R.string.date_ymdhm);

        // Picture cell width scales with the inherited spacing, e.g. spacing 10 gives 50.
        gridColumnWidth = spacing * 5;

        reportTitle = (TextView) findViewById(R.id.report_title);

        code = (EditShowView) findViewById(R.id.tv_code);
        type = (EditShowView) findViewById(R.id.tv_type);
        connectTitle = (EditShowView) findViewById(R.id.tv_rcontent);
        reason = (EditShowView) findViewById(R.id.tv_reason);
        detail = (EditShowView) findViewById(R.id.tv_detail);
        picGrid = (SGridView) findViewById(R.id.grid_pic);
        // Display-only grid: the click listener does nothing and the add button is hidden.
        picAdapter = new PictureGridAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int view, int position) {

            }
        }, 0, "", gridColumnWidth);
        picAdapter.setShowAddButton(false);
        picGrid.setAdapter(picAdapter);

        addTime = (EditShowView) findViewById(R.id.tv_add_time);
        state = (EditShowView) findViewById(R.id.tv_state);
        handle = (EditShowView) findViewById(R.id.tv_handle);
        handleTime = (EditShowView) findViewById(R.id.tv_handle_time);

        bottomButton = (Button) findViewById(R.id.btn_bottom);

        // Shows state 2 with no text until bindData switches to state 0.
        showStateWithMessage(2, "");
    }

    /**
     * Requires a loaded detailInfo whose handle and state_time strings are non-null on the report
     * and on any appeal, since their lengths are read directly.
     */
    private void bindData(){
        reportTitle.setText(detailInfo.report_title);

        code.setContent(detailInfo.code);
        type.setContent(detailInfo.report_type_name);
        connectTitle.setContent(detailInfo.connect_title);
        reason.setContent(detailInfo.report_reason_name);
        detail.setContent(detailInfo.report_detail);
        // report_pic is a comma-separated list, split into one grid cell per entry.
        picAdapter.setData(TextHelper.splitToList(detailInfo.report_pic, ",", true));

        // Times are passed through DateUtil.reformatDate with the full and short patterns read in
        // initViews.
        addTime.setContent(DateUtil.reformatDate(detailInfo.add_time, dateFormatFull, dateFormatShort));
        state.setContent(detailInfo.audit_status_name);
        // An empty handle hides the row rather than showing a blank value; the handle time row
        // below works the same way.
        if (detailInfo.handle.length() > 0) {
            handle.setContent(detailInfo.handle);
            handle.setVisibility(View.VISIBLE);
        } else {
            handle.setVisibility(View.GONE);
        }
        if (detailInfo.state_time.length() > 0) {
            handleTime.setContent(DateUtil.reformatDate(detailInfo.state_time, dateFormatFull, dateFormatShort));
            handleTime.setVisibility(View.VISIBLE);
        } else {
            handleTime.setVisibility(View.GONE);
        }

        // The appeal block appears only when detailInfo carries an appealBean; a later reload
        // without one hides it again.
        if (detailInfo.appealBean != null) {
            if (appealView == null) {
                // A ViewStub can be inflated only once, so the inflated views and appeal adapter
                // are kept and reused on later binds.
                appealView = ((ViewStub) findViewById(R.id.view_appeal)).inflate();
                appealTitle = (TextView) appealView.findViewById(R.id.appeal_title);
                appealDetail = (EditShowView) appealView.findViewById(R.id.tv_appeal_detail);
                appealAddTime = (EditShowView) appealView.findViewById(R.id.tv_appeal_add_time);
                appealState = (EditShowView) appealView.findViewById(R.id.tv_appeal_state);
                appealHandle = (EditShowView) appealView.findViewById(R.id.tv_appeal_handle);
                appealHandleTime = (EditShowView) appealView.findViewById(R.id.tv_appeal_handle_time);
                appealPicGrid = (SGridView) appealView.findViewById(R.id.grid_appeal_pic);
                appealPicAdapter = new PictureGridAdapter(this, new ItemClickListener() {
                    @Override
                    public void onItemClick(int view, int position) {

                    }
                }, 1, "", gridColumnWidth);
                appealPicAdapter.setShowAddButton(false);
                appealPicGrid.setAdapter(appealPicAdapter);
            }

            appealTitle.setText(detailInfo.appeal_title);
            appealDetail.setContent(detailInfo.appealBean.report_detail);
            appealPicAdapter.setData(TextHelper.splitToList(detailInfo.appealBean.report_pic, ",", true));
            appealAddTime.setContent(DateUtil.reformatDate(detailInfo.appealBean.add_time, dateFormatFull, dateFormatShort));
            appealState.setContent(detailInfo.appealBean.audit_status_name);
            if (detailInfo.appealBean.handle.length() > 0) {
                appealHandle.setContent(detailInfo.appealBean.handle);
                appealHandle.setVisibility(View.VISIBLE);
            } else {
                appealHandle.setVisibility(View.GONE);
            }
            if (detailInfo.appealBean.state_time.length() > 0) {
                appealHandleTime.setContent(DateUtil.reformatDate(detailInfo.appealBean.state_time, dateFormatFull, dateFormatShort));
                appealHandleTime.setVisibility(View.VISIBLE);
            } else {
                appealHandleTime.setVisibility(View.GONE);
            }

            appealView.setVisibility(View.VISIBLE);
        } else {
            if (appealView != null) {
                appealView.setVisibility(View.GONE);
            }
        }

        // Button text comes from control_name, and the button shows only for a positive control
        // value.
        bottomButton.setText(detailInfo.control_name);
        bottomButton.setVisibility(detailInfo.control>0?View.VISIBLE:View.GONE);
        showState(0);
    }

    @Override
    public void LoginClick(View view) {
        // Repeated taps caught by isDoubleClick are dropped.
        if (isDoubleClick()) {
            return;
        }
        switch (view.getId()){
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_bottom:
                // Control 2 opens the appeal screen for control_id; its RESULT_OK comes back
                // through onActivityResult under 1021.
                if (detailInfo.control == 2){
                    Intent intent = new Intent(this, ReportAppealActivity.class);
                    intent.putExtra("report_id", detailInfo.control_id);
                    startActivityForResult(intent, 1021);
                } else if (detailInfo.control > 0 && detailInfo.control_id != null) {
                    // Other positive controls with an id run ReportControlThread, which replies as
                    // message 3; a tap while a request runs is ignored.
                    if (actionThread == null) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                        actionThread = new ReportControlThread(detailInfo, handler, 3);
                        actionThread.start();
                    }
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A non-empty control_id is the success test; otherwise -100 shows state 1 and any
                // other code shows state 2 with msg.obj's text.
                if (detailInfo != null && detailInfo.control_id != null && detailInfo.control_id.length() > 0){
                    bindData();
                } else {
                    if(msg.arg1 == -100) {//无网络
                        showState(1);
                    } else {//出错
                        showStateWithMessage(2, msg.obj.toString());
                    }
                }
                // Cleared whatever the outcome so later requests can start.
                actionThread = null;
                break;

             case 3:
                 if (dialog != null) {
                     dialog.dismiss();
                 }
                 // Cleared before onRetry below, which would otherwise return early because a
                 // request still looks active.
                 actionThread = null;
                 if (msg.obj != null) {
                     if (msg.arg1 == 0){
                         // On success, arg2 of 2 returns RESULT_OK to the caller and closes; any
                         // other arg2 marks returnResult and reloads the detail.
                         if (msg.arg2 == 2){
                             setResult(Activity.RESULT_OK);
                             finish();
                         } else {
                             returnResult = true;
                             onRetry();
                         }
                     }
                     // msg.obj's text is toasted for success and failure alike; a null obj shows
                     // the generic failure string instead.
                     DateTimeUtils.showErrorToast(MyReportDetailActivity.this, (String) msg.obj);
                 } else {
                     DateTimeUtils.showErrorToast(MyReportDetailActivity.this, getString(R.string.service_undo_failure));
                 }
                 break;
        }
    }

    @Override
    public void onRetry() {
        // Skips while either thread runs, so retries cannot overlap a detail load or a control
        // action.
        if (actionThread != null) {
            return;
        }

        if(dialog != null){
            dialog.dismiss();
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        actionThread = new ReportDetailThread(detailInfo, handler, 0);
        actionThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful appeal screen, marks returnResult and reloads the detail.
        if (resultCode == Activity.RESULT_OK && requestCode == 1021){
            returnResult = true;
            onRetry();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.report_detail);

        Intent intent = getIntent();
        // The id extra must be set before onRetry, since ReportDetailThread gets this same
        // detailInfo.
        detailInfo.id = intent.getStringExtra("id");

        initViews();
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageCache.recycleBitmaps(picList);
    }
}
