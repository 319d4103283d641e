/*
 * Shows a report form whose rows are loaded from the network, then submits the filled form.
 * onCreate copies the intent extras "type", "trends_id" and "report_str" into one ReportInfo that
 * the form adapter also holds. It then calls onRetry, which starts a ReportReasonThread; that
 * thread posts message 3 with the rows to handleCustomMessage. Row clicks are dispatched on each
 * item's state code: picture rows open a picker or viewer, a dropdown row picks the report type
 * and rebuilds the form, and the commit row starts an ApplyReportThread that posts message 5.
 * Picture results come back through onActivityResult into the row at reportInfo.pic_select, so
 * that index must be set before any picker or viewer is launched.
 */
package cn.pelranor.zsyl.qmdd.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.mall.dropdown.DropdownAdapter;
import app.mall.dropdown.ReportFormAdapter;
import app.log.AppLog;
import app.report.task.ApplyReportThread;
import app.report.task.ReportReasonThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.report.bean.ReportInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import java.util.ArrayList;

public class ReportActivity extends NetworkTipsBaseActivity {

    private final String TAG = ReportActivity.class.getSimpleName();

    /**
     * Builds the rows inside the scroll layout and owns the item list; every item read here is
     * cast to BaseTypeInforBean.
     */
    ReportFormAdapter formAdapter;
    /**
     * Shared by the adapter and both worker threads; it also carries the click context
     * (pic_select, idcard_sel) from a row click to the matching onActivityResult.
     */
    ReportInfo reportInfo = new ReportInfo();

    /**
     * Non-null while a load or submit thread is running; onRetry and the commit row return early
     * when it is set, and it is cleared when message 3 or 5 arrives.
     */
    Thread worker;

    InputMethodManager inputMethodManager;

    /**
     * Replaces any dialog already shown, so only one wait dialog is on screen during submission.
     */
    private void showCommittingDialog(){
        if(dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(ReportActivity.this, getString(R.string.commiting_please));
    }

    @Override
    public void LoginClick(View v) {
        if(v.getId() == R.id.back)
            finish();
    }


    @Override
    public void handleCustomMessage(Message msg) {
        // Every message first dismisses the current wait dialog, whichever thread sent it.
        try {
            if(dialog != null)
                dialog.dismiss();
            switch (msg.what) {
                case 0:
                    // Unlike message 1, message 0 also blanks reportInfo.type_id before showing
                    // the error text carried in msg.obj.
                    reportInfo.type_id = "";
                    DateTimeUtils.showErrorToast(ReportActivity.this, (String) msg.obj);
                    break;
                case 1:
                    DateTimeUtils.showErrorToast(ReportActivity.this, (String) msg.obj);
                    break;
                case 3:
                    // Clearing worker lets onRetry start another load; a null payload shows state
                    // 1 instead of adding rows.
                    worker = null;
                    if(msg.obj != null) {
                        formAdapter.addItems((ArrayList<BaseTypeBean>) msg.obj);
                        showState(0);
                    } else {
                        showState(1);
                    }
                    break;
                case 5:
                    worker = null;
                    // An arg1 of 0 marks success: returnResult is set and the activity closes only
                    // once the user confirms the message; any other arg1 just shows the text and
                    // leaves the form open for another commit.
                    if(msg.arg1 == 0) {
                        returnResult = true;
                        DateTimeUtils.showErrorToastWithCallback(ReportActivity.this, (String) msg.obj, new DialogCallback() {

                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                closeActivity(false);
                            }

                            @Override
                            public void onCancel(ConfirmDialog dialog) {}
                        });
                    } else {
                        DateTimeUtils.showErrorToast(ReportActivity.this, (String) msg.obj);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRetry() {
        // Does nothing while a thread is running, so repeated retries cannot start parallel loads;
        // otherwise it swaps in a fresh wait dialog that message 3 dismisses.
        if(worker != null)
            return;
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(ReportActivity.this);
        worker = new ReportReasonThread(reportInfo, handler, 3);
        worker.start();
    }

    /**
     * Kept across openings of the type dropdown; the dropdown's click listener reads this field at
     * click time, so it dismisses whichever popup is currently shown.
     */
    PopupWindow popupWindow;
    DropdownAdapter typeAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the form unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1003:
                    ArrayList<String> pics = data.getStringArrayListExtra("pic");
                    // For 1003 the viewer returns the whole list under "pic"; with no list nothing
                    // is updated, and for rows other than state 111 the returned list replaces the
                    // row's images.
                    if(pics == null)
                        return;
                    // State 111 rows keep two slots addressed by idcard_sel. Example: an empty
                    // list with idcard_sel 1 becomes ["", pic] so the picture lands in slot 1; a
                    // one-entry list is overwritten for slot 0 or appended to for slot 1; with two
                    // or more entries the chosen slot is replaced.
                    if(((BaseTypeInforBean) formAdapter.items.get(reportInfo.pic_select)).getState() == 111){
                        String pic = data.getStringArrayListExtra("pic").get(0);
                        ArrayList<String> pics0 = ((BaseTypeInforBean) formAdapter.items.get(reportInfo.pic_select)).getImgs();
                        if(pics0.size() == 0){
                            if(reportInfo.idcard_sel == 1){
                                pics0.add("");
                            }
                            pics0.add(pic);
                        } else if(pics0.size() == 1){
                            if(reportInfo.idcard_sel == 0)
                                pics0.set(0, pic);
                            else
                                pics0.add(pic);
                        } else if(pics0.size() >= 2){
                            pics0.set(reportInfo.idcard_sel, pic);
                        }
                    }else {
                        ((BaseTypeInforBean) formAdapter.items.get(reportInfo.pic_select)).getImgs().clear();
                        ((BaseTypeInforBean) formAdapter.items.get(reportInfo.pic_select)).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    }
                    // Only the changed row is redrawn.
                    formAdapter.refreshItem(reportInfo.pic_select);
                break;
            case 1004:
                    // 1004 delivers a single path; nullToEmpty plus the trim check below ignore a
                    // missing or blank path.
                    String path = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                    //获得单个图片
                    int total = data.getIntExtra("total_sel", 1);
                    if (path.trim().length() > 0) { // 获取图片路径成功
                        // The same two-slot rule as for 1003, applied to the single returned path.
                        if(((BaseTypeInforBean) formAdapter.items.get(reportInfo.pic_select)).getState() == 111){
                            ArrayList<String> pics0 = ((BaseTypeInforBean) formAdapter.items.get(reportInfo.pic_select)).getImgs();
                            if(pics0.size() == 0){
                                if(reportInfo.idcard_sel == 1){
                                    pics0.add("");
                                }
                                pics0.add(path);
                            } else if(pics0.size() == 1){
                                if(reportInfo.idcard_sel == 0)
                                    pics0.set(0, path);
                                else
                                    pics0.add(path);
                            } else if(pics0.size() >= 2){
                                pics0.set(reportInfo.idcard_sel, path);
                            }
                        }else {
                            // For other rows, a total of 1 (also the default when "total_sel" is
                            // absent) replaces the list with this path; any other total appends
                            // it, e.g. two existing images plus one path gives three.
                            if (total == 1)
                                ((BaseTypeInforBean) formAdapter.items.get(reportInfo.pic_select)).getImgs().clear();
                            ((BaseTypeInforBean) formAdapter.items.get(reportInfo.pic_select)).getImgs().add(path);
                        }
                        formAdapter.refreshItem(reportInfo.pic_select);
                    }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.edit_list_scrollview);

        // Missing extras become 0 or empty strings, so later code never sees null for these
        // fields.
        reportInfo.report_type = getIntent().getIntExtra("type", 0);
        reportInfo.trends_id = FormatUtils.nullToEmpty(getIntent().getStringExtra("trends_id"));
        reportInfo.report_str = FormatUtils.nullToEmpty(getIntent().getStringExtra("report_str"));

        TextView header = findViewById(R.id.title);
        header.setText(R.string.report);
        LinearLayout layout = findViewById(R.id.edit_list_view);
        layout.setPadding(spacing * 2, 0, spacing * 2, 0);

        // The adapter gets reportInfo too, so it reads and writes the same object as the click
        // handler below.
        formAdapter = new ReportFormAdapter(layout, ReportActivity.this, reportInfo, new ItemClickListener() {
            @Override
            public void onItemClick(int imageIndex, int position) {
                // The row's state code selects the action; the type key is used only by state 33.
                int repeateType = ((BaseTypeInforBean) formAdapter.items.get(position)).getState();
                final String xType = ((BaseTypeInforBean) formAdapter.items.get(position)).getType_key();
                switch (repeateType) {
                    case 111:
                        // Remembers row and slot so onActivityResult writes the picked image into
                        // this row's chosen slot.
                        reportInfo.pic_select = position;
                        reportInfo.idcard_sel = imageIndex;
                        PictureUtils.showPickDialog(ReportActivity.this, null, 1,0);
                        break;
                    case 33:
                        AppLog.logDebug(" es ReportAdapter " + xType, ((BaseTypeInforBean) formAdapter.items.get(position)).getType_title());
                        // Only the "the_infringed_type" row changes data, storing its type id and
                        // rebuilding the form; other state 33 rows only log.
                        if(xType.equals("the_infringed_type")) {
                            reportInfo.the_infringed_type = ((BaseTypeInforBean) formAdapter.items.get(position)).getType_id();
                            AppLog.logDebug(reportInfo.the_infringed_type + " es ReportAdapter " + xType, ((BaseTypeInforBean) formAdapter.items.get(position)).getType_title());
                            formAdapter.reset();
                        }
                        break;
                    case 8:
                    case 23:
                        // Picture rows need mounted external storage; without it a toast is shown
                        // and nothing is launched.
                        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // 检查SD卡是否可用
                            DateTimeUtils.showToastText(ReportActivity.this, getString(R.string.confirm_sdcard_exist));
                            return;
                        }

                        reportInfo.pic_select = position;
                        int max = ((BaseTypeInforBean) formAdapter.items.get(position)).getImgs().size();
                        // The picker opens only for the add slot, whose index equals the current
                        // image count, and only while that count is below total_sel. Example: with
                        // 2 images and total_sel 3, clicking index 2 opens the picker; clicking 0
                        // or 1, or any index once 3 images exist, opens the viewer with request
                        // 1003.
                        if(position != -1 && imageIndex != -1 && max < reportInfo.total_sel && imageIndex == max){
                            PictureUtils.showPickDialog(ReportActivity.this, ((BaseTypeInforBean) formAdapter.items.get(position)).getImgs(), reportInfo.total_sel, imageIndex);
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("position", imageIndex);
                        intent.putExtra("f_con", "");
                        intent.putStringArrayListExtra("data", ((BaseTypeInforBean) formAdapter.items.get(position)).getImgs());
                        intent.setClass(ReportActivity.this, PicShowViewPagerActivity.class);
                        startActivityForResult(intent, 1003);
                        break;
                    case 107:
                        // Closes a dropdown that is still showing before opening a new one.
                        if(popupWindow != null && popupWindow.isShowing())
                            popupWindow.dismiss();
                        popupWindow = ChannelFactory.showBottomListCancel(ReportActivity.this, false);
                        ListView popListView = popupWindow.getContentView().findViewById(R.id.listview);
                        // Created once and kept, so later openings only refill it from
                        // reportInfo.type_array.
                        if(typeAdapter == null){
                            typeAdapter = new DropdownAdapter(ReportActivity.this, new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    final int pos = typeAdapter.selectedPos;
                                    BaseTypeBean selectedBean = typeAdapter.selectedBean;
                                    popupWindow.dismiss();
                                    // Picking the same id as prevBean changes nothing. A new id
                                    // updates prevBean and the row title, but the form is only
                                    // rebuilt when the bean's state differs from
                                    // reportInfo.rtype_id; for 1181, the_infringed_type is first
                                    // set from the first entry of reportInfo.infringed_type.
                                    if(pos > -1 && selectedBean != null) {
                                        if(formAdapter.prevBean != null && formAdapter.prevBean.getId() == selectedBean.getId())
                                            return;
                                        formAdapter.prevBean = selectedBean;
                                        formAdapter.setTypeIdAndTitle(selectedBean.getId(), selectedBean.getTitle(), position);
                                        if(reportInfo.rtype_id == selectedBean.getState())
                                            return;
                                        reportInfo.rtype_id = selectedBean.getState();
                                        if(reportInfo.rtype_id == 1181)
                                            reportInfo.the_infringed_type = reportInfo.infringed_type.get(0).getId();
                                        formAdapter.reset();
                                    }
                                }
                            });
                        }
                        popListView.setAdapter(typeAdapter);
                        typeAdapter.setItems(reportInfo.type_array, false);
                        break;
                    case 32:
                        // Commit needs no running thread and a chosen type: prevBean must be set
                        // and its id nonzero, and type_id is written before the zero check.
                        if(worker != null)
                            return;
                        if(formAdapter.prevBean != null) {
                            reportInfo.type_id = String.valueOf(formAdapter.prevBean.getId());
                            if(formAdapter.prevBean.getId() == 0)
                               return;
                        } else {
                            return;
                        }

                        // The thread gets the whole item list and posts message 5; the wait dialog
                        // follows start and is dismissed by that message.
                        worker = new ApplyReportThread(handler, 5, reportInfo.report_type, reportInfo.trends_id, reportInfo.report_str, reportInfo.type_id, reportInfo.rtype_id, reportInfo.the_infringed_type, formAdapter.items);
                        worker.start();
                        showCommittingDialog();
                        break;
                }
            }
        });
        // Hides any soft keyboard when the screen opens.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(header.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Starts the first load of the form rows.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden only when a focused view with a window token exists; the adapter
        // is cleared before super.onDestroy.
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        formAdapter.clear();
        super.onDestroy();
    }
}
