/*
 * Report form: it loads report reasons and form items in the background, lets the user pick a
 * report type from a popup, attach up to maxImages pictures and submit. loadData starts
 * ReportReasonThread, which replies with what 3; a submit tap starts ApplyReportThread, which
 * replies with what 5; both replies arrive in handleCustomMessage. loadThread doubles as a busy
 * flag: while it is set, neither a new load nor a submit starts, and only the what 3 and what 5
 * replies clear it. Choosing a type writes its title into the type item and switches which of the
 * nine following items are visible.
 */
package cn.pelranor.zsyl.qmdd.personal;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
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

import cn.pelranor.zsyl.qmdd.activity.R;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import app.report.task.ApplyReportThread;
import app.report.task.ReportReasonThread;
import cn.pelranor.zsyl.qmdd.report.bean.ReportInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;

import java.util.ArrayList;

/**
 * 举报页
 */
public class ReportOldActivity extends NetworkTipsBaseActivity {
    /**
     * Log tag named after this class.
     */
    private final String tag = ReportOldActivity.class.getSimpleName();
    /**
     * 举报类型
     */
    ArrayList<BaseTypeInforBean> types = new ArrayList<>();
    /**
     * Id of the chosen type as text. It is empty until a submit sets it, is sent with each load,
     * and a what 0 message resets it to empty.
     */
    String selectedTypeId = "";
    /**
     * 举报类型下拉列表
     */
    PopupWindow typePopup;
    /**
     * Created on the first popup and then reused, so its selection and cached child adapters carry
     * over when the popup opens again.
     */
    ReportTypeAdapter typeAdapter;
    /**
     * Holds the form items and the currently applied selectedType, which submit reads.
     */
    ReportEditAdapter listAdapter;
    /**
     * Current load or submit thread; it is non-null while a request is running.
     */
    Thread loadThread;
    String reportStr;
    String trendsId;
    InputMethodManager inputMethodManager;
    /**
     * Index of the item whose pictures were last tapped, used by onActivityResult to pick the
     * target item.
     */
    public int selectedPosition = 0;
    /**
     * Report kind from the "type" extra (default 0), sent as report_type when loading and passed
     * to ApplyReportThread.
     */
    int type;
    /**
     * Limit passed to the pick dialog and used to decide whether an "add" slot exists.
     */
    int maxImages = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.edit_list_scrollview);
        // trends_id and report_str default to empty strings when the extras are absent.
        type = getIntent().getIntExtra("type", 0);
        trendsId = FormatUtils.nullToEmpty(getIntent().getStringExtra("trends_id"));
        reportStr = FormatUtils.nullToEmpty(getIntent().getStringExtra("report_str"));
        TextView title = (TextView)findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.report);
        LinearLayout editListView = (LinearLayout) findViewById(R.id.edit_list_view);
        // The form is inset horizontally by twice spacing and drawn on white.
        editListView.setPadding(spacing*2,0,spacing*2,0);
        editListView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listAdapter = new ReportEditAdapter(editListView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int childPosition, int position) {
                // Items with state 8 hold a picture list; state 32 submits and state 107 opens the
                // type popup.
                if(listAdapter.items.get(position).getState() == 8){
                    // Picture handling needs mounted external storage; otherwise a toast is shown
                    // and nothing happens.
                    if(!"mounted".equals(Environment.getExternalStorageState())){
                        DateTimeUtils.showToastObject(ReportOldActivity.this, getString(R.string.confirm_sdcard_exist));
                        return;
                    }
                    selectedPosition = position;
                    int pictrueSize = listAdapter.items.get(position).getImgs().size();
                    // The pick dialog opens only for the slot after the last picture and only
                    // while there is room. For example, with 3 of 5 pictures, childPosition 3 adds
                    // one and 0–2 open the viewer; with 5 pictures every tap opens the viewer.
                    if(position!=-1&&childPosition!=-1&&pictrueSize<maxImages&&childPosition==pictrueSize){
                        PictureUtils.showPickDialog(ReportOldActivity.this, listAdapter.items.get(position).getImgs(), maxImages, childPosition);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("position", childPosition);
                        intent.putExtra("f_con", "");
                        intent.putStringArrayListExtra("data", listAdapter.items.get(position).getImgs());
                        intent.setClass(ReportOldActivity.this, PicShowViewPagerActivity.class);
                        // The viewer returns the edited list under "pic" for request 1003.
                        ReportOldActivity.this.startActivityForResult(intent, 1003);
                    }
                }else if(listAdapter.items.get(position).getState() == 32){
                    // Ignored while a load or submit is still running.
                    if(loadThread!=null)return;
                    // Nothing is sent until a type has been confirmed in the popup.
                    if(listAdapter.selectedType==null)return;
                    selectedTypeId = String.valueOf(listAdapter.selectedType.getId());
                    // A type with id 0 is treated as no choice; a toast is shown and no wait
                    // dialog appears, because of the return.
                    if(listAdapter.selectedType.getId() ==0){
                        DateTimeUtils.showToastObject(ReportOldActivity.this, R.string.please_select_report_type);
                        return;
                    }else{
                        // Submits type, trends id, report text, the type id as text, the type's
                        // state, its string_id parsed to int and all form items; the reply comes
                        // back as what 5.
                        loadThread = new ApplyReportThread(handler, 5,type,trendsId,reportStr,selectedTypeId,listAdapter.selectedType.getState(),FormatUtils.parseInt(listAdapter.selectedType.getString_id()),listAdapter.items);
                        loadThread.start();
                    }
                    showCommitDialog();
                }else if(listAdapter.items.get(position).getState() == 107){
                    // Closes any popup still showing before a new one is built.
                    if(typePopup!=null&&typePopup.isShowing())typePopup.dismiss();
                    typePopup = ChannelFactory.createSelectPopup(ReportOldActivity.this,R.string.report_type_selection,R.string.cancel_btn,R.string.ok_btn);
                    ListView optionList = (ListView)typePopup.getContentView().findViewById(R.id.listview);
                    if(typeAdapter==null)typeAdapter = new ReportTypeAdapter(ReportOldActivity.this);
                    optionList.setAdapter(typeAdapter);
                    // The type list is reloaded into the adapter each time the popup opens.
                    typeAdapter.setData(types,false);
                    typePopup.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            typePopup.dismiss();
                        }
                    });
                    // The confirm button applies the selection held by typeAdapter to the form.
                    typePopup.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the selection before dismissing; nothing changes if no row was
                            // chosen.
                            int selectedIndex = typeAdapter.selectedIndex;
                            BaseTypeBean selectedType = typeAdapter.selectedType;
                            typePopup.dismiss();
                            if(selectedIndex>-1&&selectedType!=null){
                                // Choosing the type that is already applied returns early, leaving
                                // title and visibility untouched.
                                if(listAdapter.selectedType!=null&&listAdapter.selectedType.getId()==selectedType.getId())return;
                                listAdapter.selectedType = selectedType;
                                // For state 1181 the shown title joins the type's title and its
                                // type_title through repot_title_separe.
                                if(selectedType.getState() == 1181){
                                    listAdapter.setTypeIdAndTitle(selectedType.getId(),getString(R.string.repot_title_separe,selectedType.getTitle(),((BaseTypeInforBean) selectedType).getType_title()),position);
                                }else{
                                    listAdapter.setTypeIdAndTitle(selectedType.getId(),selectedType.getTitle(),position);
                                }
                                // Toggles the nine items after the type item. State 1180 shows all
                                // nine; string_id "404" shows only offsets 3, 5 and 9; any other
                                // type shows only offsets 2, 4 and 8. This assumes nine items
                                // follow the type item.
                                if(selectedType.getState() == 1180){
                                    listAdapter.setItemVisible((true),position+1);
                                    listAdapter.setItemVisible((true),position+2);
                                    listAdapter.setItemVisible((true),position+3);
                                    listAdapter.setItemVisible((true),position+4);
                                    listAdapter.setItemVisible((true),position+5);
                                    listAdapter.setItemVisible((true),position+6);
                                    listAdapter.setItemVisible((true),position+7);
                                    listAdapter.setItemVisible((true),position+8);
                                    listAdapter.setItemVisible((true),position+9);
                                }else{
                                    if(selectedType.getString_id().equals("404")){
                                        listAdapter.setItemVisible((false),position+1);
                                        listAdapter.setItemVisible((false),position+2);
                                        listAdapter.setItemVisible((true),position+3);
                                        listAdapter.setItemVisible((false),position+4);
                                        listAdapter.setItemVisible((true),position+5);
                                        listAdapter.setItemVisible((false),position+6);
                                        listAdapter.setItemVisible((false),position+7);
                                        listAdapter.setItemVisible((false),position+8);
                                        listAdapter.setItemVisible((true),position+9);
                                    }else{
                                        // Any type that is neither state 1180 nor string_id "404"
                                        // takes this set of visible items.
                                        listAdapter.setItemVisible((false),position+1);
                                        listAdapter.setItemVisible((true),position+2);
                                        listAdapter.setItemVisible((false),position+3);
                                        listAdapter.setItemVisible((true),position+4);
                                        listAdapter.setItemVisible((false),position+5);
                                        listAdapter.setItemVisible((false),position+6);
                                        listAdapter.setItemVisible((false),position+7);
                                        listAdapter.setItemVisible((true),position+8);
                                        listAdapter.setItemVisible((false),position+9);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        // Hides the soft keyboard when the screen opens.
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(title.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Loading starts as soon as the form is set up.
        loadData();
    }

    @Override
    public void onRetry() {
        // Retrying repeats the load; loadData ignores the call if a thread is still running.
        loadData();
    }
    private void loadData() {
        // Returns early while a thread is running, so repeated retries cannot start parallel
        // loads.
        if(loadThread!=null)return;
        // Any existing dialog is dismissed before a new wait dialog is shown, so only one stays
        // open.
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Bundles the current types list, report kind, report text and chosen type id for
        // ReportReasonThread, which replies with what 3.
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.type_array = types;
        reportInfo.report_type = type;
        reportInfo.report_str = reportStr;
        reportInfo.type_id = selectedTypeId;
        loadThread = new ReportReasonThread(reportInfo,handler,3);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        try{
            // Every message closes the current wait dialog first.
            if(dialog!=null)dialog.dismiss();
            switch (msg.what) {
                case 3:
                    // Load finished: a non-null list fills the form and shows the content state
                    // (0); null shows state 1, from which onRetry can reload.
                    loadThread = null;
                    if (msg.obj != null) {
                        listAdapter.replaceItems((ArrayList<BaseTypeInforBean>) msg.obj, false);
                        showState(0);
                    } else {
                        showState(1);
                    }
                    break;
                case 0:
                    // Clears the chosen type id and shows msg.obj as text.
                    selectedTypeId = "";
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                    break;
                case 1:
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                    break;
                case 5:
                    // Submit finished: arg1 0 sets returnResult and closes the screen; any other
                    // value shows msg.obj and keeps the form open.
                    loadThread = null;
                    if (msg.arg1 == 0) {
                        returnResult = true;
                        closeActivity(false);
                    } else {
                        DateTimeUtils.showToastObject(this, (String) msg.obj);
                    }
                    break;
            }
        }catch(Exception e){}
    }

    @Override
    protected void onDestroy() {
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The adapter's items are cleared before the parent's onDestroy runs.
        listAdapter.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used; 1004 appends one non-blank picture and 1003 replaces
        // the item's list with the viewer's list.
        if(resultCode!= Activity.RESULT_OK)return;
        switch (requestCode){
            case 1004:
                String picUrl = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if(picUrl.trim().length()>0){
                    listAdapter.items.get(selectedPosition).getImgs().add(picUrl);
                    listAdapter.refreshItem(selectedPosition);
                }
                break;
            case 1003:
                if(data.getStringArrayListExtra("pic")!=null) {
                    listAdapter.items.get(selectedPosition).getImgs().clear();
                    listAdapter.items.get(selectedPosition).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    listAdapter.refreshItem(selectedPosition);
                }
                break;
        }
    }

    @Override
    public void LoginClick(View view){
        // Only the back button is handled here.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Replaces the current wait dialog with one that shows the "committing" message.
     */
    private void showCommitDialog(){
        if(dialog!=null)dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.commiting_please));
    }
}
