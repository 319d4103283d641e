/*
 * Appeal screen: it reads a report id and a JSON description of form fields from the intent,
 * builds the form off the main thread, lets the user attach pictures and submits the result.
 * loadRunnable parses notify_json into items and posts them to handler with what 0, and
 * handleCustomMessage then fills the adapter. A picture tap records selectedPosition before the
 * picker or viewer is launched, and onActivityResult writes the returned pictures back into that
 * same item. The bottom button starts AppealCommitThread with what 2; its reply either finishes
 * the screen (arg1 0) or shows the returned text.
 */
package cn.pelranor.zsyl.qmdd.personal;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.api.JsonBeanUtil;
import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import app.report.task.AppealCommitThread;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;

import java.util.ArrayList;

/**
 * 申诉页
 */
public class ReportAppealActivity extends NetworkTipsBaseActivity {
    /**
     * Log tag used by handleCustomMessage when it records each incoming message.
     */
    private final String tag = ReportAppealActivity.class.getSimpleName();
    /**
     * Owns the form items; its items list is read by index in the click listener, in
     * onActivityResult and when committing.
     */
    BaseTypeFormAdapter adapter;
    LinearLayout editListView;
    String reportId;
    String notifyJson;
    /**
     * Index of the item whose pictures were last tapped, so onActivityResult knows which item's
     * image list to update.
     */
    public int selectedPosition = 0;
    InputMethodManager inputMethodManager;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.report_appeal_layout);
        AppState.activityList.add(this);
        // Missing extras become empty strings, so later code never handles null ids or null JSON.
        reportId = FormatUtils.nullToEmpty(getIntent().getStringExtra("report_id"));
        notifyJson = FormatUtils.nullToEmpty(getIntent().getStringExtra("notify_json"));
        TextView title = (TextView)findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.report_appeal_title);
        Button commitBtn = (Button) findViewById(R.id.bottom_btn);
        commitBtn.setText(R.string.report_appeal);
        editListView = (LinearLayout) findViewById(R.id.edit_list_view);
        // Tap listener for form items; childPosition is the tapped picture slot inside the item at
        // position.
        adapter = new BaseTypeFormAdapter(editListView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int childPosition, int position) {
                // Only items with state 8 react to taps; taps on any other item do nothing.
                if(adapter.items.get(position).getState() == 8){
                    // Picture handling needs mounted external storage; otherwise a toast is shown
                    // and nothing is opened.
                    if(!"mounted".equals(Environment.getExternalStorageState())){
                        DateTimeUtils.showToastObject(ReportAppealActivity.this, getString(R.string.confirm_sdcard_exist));
                        return;
                    }
                    // Stored before the other activity starts, because the result comes back later
                    // in onActivityResult without a position.
                    selectedPosition = position;
                    // A tap on the slot just past the last picture adds a picture. For example,
                    // with two images, childPosition 2 equals size() and opens the pick dialog,
                    // while 0 or 1 opens the viewer at that picture.
                    if(position!=-1&&childPosition!=-1&&childPosition==adapter.items.get(position).getImgs().size()){
                        PictureUtils.showPickDialog(ReportAppealActivity.this, adapter.items.get(position).getImgs(), 2, childPosition);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("position", childPosition);
                        intent.putExtra("f_con", "");
                        intent.putStringArrayListExtra("data", adapter.items.get(position).getImgs());
                        intent.setClass(ReportAppealActivity.this, PicShowViewPagerActivity.class);
                        // The viewer gets the whole image list and may return an edited list under
                        // "pic" for request 1003.
                        ReportAppealActivity.this.startActivityForResult(intent, 1003);
                    }
                }
            }
        });
        // Hides the soft keyboard when the screen opens.
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(title.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // This wait dialog stays up until handleCustomMessage receives the load reply.
        progressDialog = DialogUtil.showWaitDialog(this);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }
    Thread loadThread;
    private Runnable loadRunnable = new Runnable(){
        @Override
        public void run() {
            // Parsing runs on the worker thread; the built list travels to the UI thread as
            // msg.obj of a what 0 message.
            ArrayList<BaseTypeInforBean> list = BaseTypeUtil.buildItems(JsonBeanUtil.parseJsonArray(notifyJson), null);
            handler.sendMessage(handler.obtainMessage(0, list));
            // The reference is dropped once the result has been posted.
            loadThread = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so data is only read when it was returned with
        // RESULT_OK.
        if(resultCode!= Activity.RESULT_OK)return;
        switch (requestCode){
            // Request 1004 returns one picture; it is appended only if it is not blank after
            // trimming.
            case 1004:
                String picUrl = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if(picUrl.trim().length()>0){
                    adapter.items.get(selectedPosition).getImgs().add(picUrl);
                    adapter.refreshItem(selectedPosition);
                }
                break;
            // The viewer returns the full list, so it replaces the item's images (clear, then
            // addAll) instead of appending.
            case 1003:
                if(data.getStringArrayListExtra("pic")!=null) {
                    adapter.items.get(selectedPosition).getImgs().clear();
                    adapter.items.get(selectedPosition).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    adapter.refreshItem(selectedPosition);
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        try{
            // Every message closes the current wait dialog, whether it is the load reply, a toast
            // or the commit reply.
            if(progressDialog!=null)progressDialog.dismiss();
            AppState.logEvent(tag, tag + "--- handler msg->" + msg.what);
            switch (msg.what) {
                case 0:
                    if (progressDialog != null) progressDialog.dismiss();
                    // A null list leaves the form as it is.
                    if (msg.obj != null) adapter.replaceItems((ArrayList<BaseTypeInforBean>) msg.obj, false);
                    break;
                case 1:
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                    break;
                case 2:
                    if(progressDialog!=null)progressDialog.dismiss();
                    // An arg1 of 0 means the commit succeeded and the screen closes; any other
                    // value shows msg.obj as text and keeps the form open.
                    if (msg.arg1 == 0) {
                        DateTimeUtils.showToastObject(this, R.string.report_appeal_seccuss);
                        finish();
                    } else {
                        DateTimeUtils.showToastObject(this, (String) msg.obj);
                    }
                    break;
            }
        }catch(Exception e){}
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden while the focused view still has a window token, which is before
        // super.onDestroy runs.
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onDestroy();
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Releases the adapter's items, and removes this screen from AppState.activityList to
        // match the add in onCreate.
        adapter.clear();
        AppState.activityList.remove(this);
        System.gc();
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void LoginClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.bottom_btn:
                // Requires at least four form items; if the fourth item's title is empty, a toast
                // is shown and nothing is sent.
                if(adapter.items.get(3).getTitle().length()==0){
                    DateTimeUtils.showToastObject(this, R.string.report_appeal_notify);
                    return;
                }
                // The commit thread receives the handler, reply code 2, the report id and the live
                // item list.
                AppealCommitThread commitThread = new AppealCommitThread(handler, 2,reportId,adapter.items);
                commitThread.start();
                // The wait dialog goes up right after the thread starts and is closed by the what
                // 2 reply.
                showCommitDialog();
                break;
        }
    }

    /**
     * Dismisses any open dialog before showing the "committing" one, so only one wait dialog is on
     * screen at a time.
     */
    private void showCommitDialog(){
        if(progressDialog!=null)progressDialog.dismiss();
        progressDialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.commiting_please));
    }
}
