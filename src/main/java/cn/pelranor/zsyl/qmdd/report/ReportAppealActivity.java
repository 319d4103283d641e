/*
 * Lets the user appeal a report identified by the "report_id" extra. Unlike the report form, the
 * rows are built locally at the end of onCreate: a text row, a picture row with state 23 and a
 * commit row with state 32. A picture click records its row in selectedPosition and opens a picker
 * or viewer, and onActivityResult writes the result back into that row. Commit validates the rows
 * with BaseTypeUtil, then starts an AppealCommitThread that posts message 0. handleCustomMessage
 * turns that message into a success or error notice, and worker blocks a second submission until
 * then.
 */
package cn.pelranor.zsyl.qmdd.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.report.task.AppealCommitThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class ReportAppealActivity extends NetworkTipsBaseActivity {

    private final String TAG = ReportAppealActivity.class.getSimpleName();

    BaseTypeFormAdapter formAdapter;
    String reportId;
    /**
     * The wait dialog during submission; showCommittingDialog replaces it, and it is dismissed on
     * any message and in onDestroy.
     */
    private Dialog loadingDialog;
    LinearLayout editListLayout;
    InputMethodManager inputMethodManager;
    /**
     * Non-null from commit until message 0 arrives.
     */
    Thread worker;

    /**
     * Row whose images onActivityResult updates; set on each picture-row click.
     */
    public int selectedPosition = 0;

    private void showCommittingDialog(){
        if(loadingDialog != null)
            loadingDialog.dismiss();
        loadingDialog = DialogUtil.showWaitDialogWithMessage(ReportAppealActivity.this, getString(R.string.commiting_please));
    }

    @Override
    public void LoginClick(View v) {
        if(v.getId() == R.id.back)
            closeActivity(false);
    }


    @Override
    public void handleCustomMessage(Message msg) {
        try {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // Logs every incoming what code before it is handled.
            AppState.logEvent(TAG, TAG + "--- handler msg->" + msg.what);

            switch (msg.what) {
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // An arg1 of 0 is success: returnResult is set and the screen closes after the
                    // user confirms; otherwise the text is shown and the form stays open.
                    if (msg.arg1 == 0) {
                        returnResult = true;
                        DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(), new DialogCallback() {

                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                closeActivity(false);
                            }

                            @Override
                            public void onCancel(ConfirmDialog dialog) {}
                        });
                    } else {
                        DateTimeUtils.showErrorToast(ReportAppealActivity.this, msg.obj.toString());
                    }
                    // Cleared in both cases, so a failed appeal can be committed again.
                    worker = null;
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The rows are built locally and nothing is loaded from the network, so there is nothing to
     * retry.
     */
    @Override
    public void onRetry() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 1003:
                // 1003 replaces the row's whole image list with the returned one.
                if (data.getStringArrayListExtra("pic") != null) {
                    ((BaseTypeInforBean) formAdapter.items.get(selectedPosition)).getImgs().clear();
                    ((BaseTypeInforBean) formAdapter.items.get(selectedPosition)).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    formAdapter.refreshItem(selectedPosition);
                }
                break;
            case 1004:
                String path = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                // 1004 appends one path without clearing and ignores a missing or blank path.
                if (path.trim().length() > 0) { // 获取图片路径成功
                    ((BaseTypeInforBean) formAdapter.items.get(selectedPosition)).getImgs().add(path);
                    formAdapter.refreshItem(selectedPosition);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.edit_list_scrollview);

        // A missing id becomes an empty string.
        reportId = FormatUtils.nullToEmpty(getIntent().getStringExtra("report_id"));

        TextView header = findViewById(R.id.title);
        header.setText(R.string.report_appeal_title);
        editListLayout = findViewById(R.id.edit_list_view);
        editListLayout.setPadding(spacing * 2, 0, spacing * 2, 0);

        formAdapter = new BaseTypeFormAdapter(editListLayout, ReportAppealActivity.this, new ItemClickListener() {
            @Override
            public void onItemClick(int imageIndex, int position) {
                int repeateType = ((BaseTypeInforBean) formAdapter.items.get(position)).getState();
                switch (repeateType) {
                    case 23:
                        // The picture row needs mounted external storage; without it only a toast
                        // is shown.
                        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // 检查SD卡是否可用
                            DateTimeUtils.showToastText(ReportAppealActivity.this, getString(R.string.confirm_sdcard_exist));
                            return;
                        }
                        selectedPosition = position;
                        // Only the add slot, whose index equals the image count, opens the picker,
                        // with a fixed 2 where ReportActivity passes reportInfo.total_sel; any
                        // other index opens the viewer with request 1003.
                        if(position != -1 && imageIndex != -1 && imageIndex == ((BaseTypeInforBean) formAdapter.items.get(position)).getImgs().size()){ // 增加按钮
                            PictureUtils.showPickDialog(ReportAppealActivity.this, ((BaseTypeInforBean) formAdapter.items.get(position)).getImgs(), 2, imageIndex);
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("position", imageIndex);
                        intent.putExtra("f_con", "");
                        intent.putStringArrayListExtra("data", ((BaseTypeInforBean) formAdapter.items.get(position)).getImgs());
                        intent.setClass(ReportAppealActivity.this, PicShowViewPagerActivity.class);
                        startActivityForResult(intent, 1003);
                        break;
                    case 32:
                        // Validation runs first, then the running-thread check; the wait dialog is
                        // shown before the thread starts and is dismissed by message 0.
                        if(!BaseTypeUtil.validate(ReportAppealActivity.this, formAdapter.items))
                            return;
                        if(worker != null)
                            return;
                        showCommittingDialog();
                        worker = new AppealCommitThread(handler, 0, reportId, formAdapter.items);
                        worker.start();
                        break;
                }
            }
        });
        formAdapter.rightAligned = false;
        formAdapter.minWidth = 0;
        formAdapter.setDivider(0, R.color.lucid);

        // Hides any soft keyboard when the screen opens.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(header.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Rows are added in display order; the type keys "report_detail" and "report_pic" tag each
        // row's content.
        ArrayList<BaseTypeBean> beans = new ArrayList<>();
        BaseTypeInforBean bean = new BaseTypeInforBean(9, 1, getString(R.string.report_appeal_content));
        bean.setType_key("report_detail");
        bean.setType_notify(getString(R.string.report_appeal_notify));
        // The text row gets a max_len_or_Rid of 200.
        bean.max_len_or_Rid = 200;
        bean.editText_bg_res = R.drawable.rounded_gray_f8f8f8_10dp;
        beans.add(bean);

        bean = new BaseTypeInforBean(23, 2, getString(R.string.report_appeal_pic));
        bean.setType_key("report_pic");
        bean.editText_bg_res = R.drawable.tjtp_222x222;
        beans.add(bean);

        // On the commit row, max_len_or_Rid is 150 scaled by AppState.screenScale and truncated,
        // e.g. a scale of 1.5 gives 225.
        BaseTypeBean bt = new BaseTypeInforBean(32, 0, QmddApplication.context.getString(R.string.commit_btn));
        bt.max_len_or_Rid = (int)(150 * AppState.screenScale);
        beans.add(bt);
        // Items are added after the adapter settings above have been applied.
        formAdapter.addItems(beans);
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden only when a focused view with a window token exists.
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onDestroy();
        // Dismisses and drops the wait dialog so it is not left attached to the destroyed
        // activity.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        formAdapter.clear();
    }
}
