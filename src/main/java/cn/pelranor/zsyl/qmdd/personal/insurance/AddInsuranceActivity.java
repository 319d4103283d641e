/*
 * Shows an insurance policy as an editable form and saves, reloads or links it through background
 * calls. onCreate builds a BaseTypeFormAdapter over the form rows and calls onRetry, which loads
 * the details on a worker thread. Each reply comes back to handleCustomMessage, keyed by msg.what:
 * 0 for the load, 1 for a chosen time, 2 for a save and 3 for a link toggle. The field
 * insuranceState, set from the load reply, decides what the header button does and how it is
 * labelled. Sub-screens report back through onActivityResult, keyed by request code. When a new
 * form with content is closed, the user is asked whether to keep it as a local draft.
 */
package cn.pelranor.zsyl.qmdd.personal.insurance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.api.InsuranceApi;
import app.basetype.BaseTypeFormAdapter;
import app.insurance.InsuranceTask;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.JsonMapList;
import app.ui2.SelectCallback;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.xq.XqFs_remind;

import java.util.ArrayList;

/**
 * 新增保单
 */
public class AddInsuranceActivity extends NetworkTipsBaseActivity {

    /**
     * Read from the "insurance_id" extra, with null turned into an empty string. It is the key for
     * the local draft and the id sent to every server call.
     */
    private String insuranceId;
    private final String TAG = AddInsuranceActivity.class.getSimpleName();
    public LinearLayout editListView;
    /**
     * Holds 0 to 3. LoginClick and updateButtons switch on it, and the load reply's msg.arg1
     * overwrites it.
     */
    int insuranceState = 0;
    TextView titleView;
    Button moreButton,chatButton;
    BaseTypeFormAdapter editListAdapter;
    PopupWindow tipPopup;
    /**
     * Index of the form row whose image was last tapped. Image results 1003 and 1004 write into
     * this row.
     */
    int currentImagePos;
    /**
     * Set when a save or a link toggle succeeds for an existing policy. closeActivity then returns
     * RESULT_OK so the calling screen can react.
     */
    boolean dataChanged = false;
    /**
     * Runs on the worker thread and sends the adapter's current rows. The reply arrives as message
     * 2. Clearing worker lets onRetry start a new load later.
     */
    public Runnable saveRunnable =  new Runnable(){
        @Override
        public void run() {
            InsuranceApi.addInsurance(editListAdapter.items, handler, 2);
            worker = null;
        }
    };

    /**
     * Sends any locally stored fields for this id with the detail request, so a kept draft can be
     * restored. The reply arrives as message 0.
     */
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            //从本地选择是否加载缓存的内容
            String fields = getUserData(TAG, insuranceId);
            InsuranceApi.getInsuranceDetail(insuranceId, fields, handler, 0);
            worker = null;
        }
    };

    /**
     * Non-null while a load or save thread is running. onRetry returns early in that case, so a
     * second load thread is not started.
     */
    public Thread worker;
    /**
     * editMode is used only in state 1, where the header button toggles it. hasContent is set by
     * buildParams, which only ever sets it to true.
     */
    boolean editMode = false, hasContent = false;

    @Override
    protected boolean closeActivity(boolean canceled) {
        if(dataChanged){
            setResult(RESULT_OK);
        }
        if(insuranceState == 0){
            // buildParams must run before the hasContent check, because building the JSON is what
            // sets hasContent.
            String data = buildParams(editListAdapter.items);
            //没有内容时
            if(!hasContent){
                if(!canceled) {
                    finish();
                }
                return canceled;
            }
            //在有内容的情况下提示保存
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogUtil.showNormalDialog(this, "",
                    getString(R.string.save_prompt), getString(R.string.retain_btn),getString(R.string.delete_btn),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retain button stores the form JSON under TAG and the policy id,
                            // which is what loadRunnable reads back on the next open.
                            saveUserField(data, TAG, insuranceId);
                            if(dialog != null){
                                dialog.dismiss();
                            }
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override                 //不保存则删除数据
                        public void onClick(View v) {
                            saveUserData(TAG, insuranceId);
                            if(dialog != null){
                                dialog.dismiss();
                            }
                            finish();
                        }
                    });
            // Returning false keeps the activity open until one of the dialog buttons finishes it.
            return false;
        }
        // States 1 to 3 never prompt; they close directly.
        if(!canceled) {
            finish();
        }
        return canceled;
    }

    @Override
    public void LoginClick(View v) {
        // Dispatches header clicks: back closes with the save check, chat opens XqFs_remind for
        // this policy, and more runs the action for the current state.
        switch(v.getId()){
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.chat:
                Intent intent = new Intent();
                intent.putExtra("type_id", insuranceId);
                intent.putExtra("type", 7);
                intent.setClass(AddInsuranceActivity.this, XqFs_remind.class);
                startActivity(intent);
                break;
            case R.id.more:
                //dialog关闭
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                //根据状态不同，做不同操作
                switch(insuranceState){
                    case 0:
                        // A new policy is saved at once. The wait dialog stays until message 2
                        // dismisses it.
                        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                        worker = new Thread(saveRunnable);
                        worker.start();
                        break;
                    case 1:
                        // In state 1 the button works in two steps. The first press unlocks the
                        // rows and shows "complete"; the second press locks them again and saves.
                        if(editMode){
                            editMode = false;
                            moreButton.setText(R.string.edit);
                            //提交
                            dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                            worker = new Thread(saveRunnable);
                            worker.start();

                        }else{
                            editMode = true;
                            moreButton.setText(R.string.complete_btn);
                        }
                        //更新列表，是否改变列表元素是否可编辑
                        editListAdapter.setEditModeAndRefresh(!editMode);
                        break;
                    case 2: //关联
                        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                        // State 2 sends action 2 and state 3 sends action 1. Both replies come
                        // back as message 3.
                        new InsuranceTask(insuranceId, 2, handler, 3).start();
                        break;
                    case 3: //取消关联
                        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                        new InsuranceTask(insuranceId, 1, handler, 3).start();
                        break;

                }
                break;
        }
    }


    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, TAG + " mag-> " + msg.what);
        switch(msg.what){
            case 0: //获取资料
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The reply's arg1 sets the state, and the buttons are updated before the rows are
                // filled. A null obj leaves the form as it was.
                insuranceState = msg.arg1;
                updateButtons();
                if(msg.obj != null){
                    editListAdapter.setItems((ArrayList<BaseTypeInforBean>)msg.obj);
                }
                worker = null;
                break;
            case 1: //选择时间
                if (tipPopup != null && tipPopup.isShowing()) {
                    tipPopup.dismiss();
                    tipPopup = null;
                }
                // Only arg2 == 1 is applied. arg1 is the row index, and an empty text is shown as
                // the lifetime label, as in the date picker callback.
                if(msg.arg2 == 1){
                    if (msg.obj.toString().length() == 0) {
                        editListAdapter.setTypeIdAndTitle(0, getString(R.string.insurance_lifetime), msg.arg1);
                    }else {
                        editListAdapter.setTypeIdAndTitle(0, msg.obj.toString(), msg.arg1);
                    }
                }
                break;
            case 2: //添加保单
                if (dialog != null) {
                    dialog.dismiss();
                }
                // arg1 == 0 marks success; any other value is a failure, reported with a toast.
                if(msg.arg1 == 0){ //成功
                    // State 0 means a new policy (an empty form, or one a notice asks for). On success
                    // the new id in msg.obj is passed to the success screen, and this page closes.
                    if(insuranceState == 0){
                        Intent mIntent = new Intent(AddInsuranceActivity.this,AddInsuranceSuccessActivity.class);
                        mIntent.putExtra("insurance_id",msg.obj.toString());
                        mIntent.putExtra("policy_code",msg.getData().getString("policy_code"));
                        mIntent.putExtra("game_list",msg.getData().getString("game_list"));
                        startActivity(mIntent);
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        // An existing policy stays open after saving; the change is reported to
                        // the caller when this screen closes.
                        dataChanged = true;
                    }
                }else{
                    // A null obj means there is no server text, so the timeout message is shown
                    // instead.
                    if(msg.obj == null){
                        DateTimeUtils.showErrorToast(this, getString(R.string.link_outtime));
                    }else {
                        DateTimeUtils.showErrorToast(this,msg.obj.toString());
                    }
                }
                break;
            case 3:
                if (dialog != null) {
                    dialog.dismiss();
                }
                if(msg.arg1 == 0){
                    dataChanged = true;
                    // On success the state flips between 2 and 3, so the button label swaps. For
                    // example, 2 becomes 3 and the button now offers to cancel the link. A toast
                    // is shown on success and on failure.
                    insuranceState = (insuranceState == 2) ? 3 : 2;
                    updateButtons();
                }
                DateTimeUtils.showErrorToast(this, (msg.obj != null)?msg.obj.toString():getString(R.string.link_outtime2));
                break;
        }
    }

    //重试
    @Override
    public void onRetry() {
        // A load or save is already running, so a second request is not started.
        if (worker != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        worker = new Thread(loadRunnable);
        worker.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode) {
            case 1020: //选择项返回
                if (data != null) {
                    // The picker returns an id, a name and the row index. For the company or
                    // insurance type rows, the id is also written as the title of the row above.
                    // For example, picking id 12 at row 5 puts "12" into row 4, and then row 5
                    // gets id 12 and the name.
                    int areaId = data.getIntExtra("sel_id", 0);
                    String areaCName = data.getStringExtra("sel_name");
                    int typePosition = data.getIntExtra("type_position", 0);
                    if (((BaseTypeInforBean) editListAdapter.items.get(typePosition)).getType_key().equals("company_name") ||
                            ((BaseTypeInforBean) editListAdapter.items.get(typePosition)).getType_key().equals("insurance_type_name")) { //保险公司
                        //保险类别
                        ((BaseTypeInforBean) editListAdapter.items.get(typePosition - 1)).setTitle(String.valueOf(areaId));
                    }
                    if (typePosition >= 0 && typePosition < editListAdapter.items.size()) {
                        editListAdapter.setTypeIdAndTitle(areaId, areaCName, typePosition);
                    }
                }

                break;
            case 1035: //基本属性
                // Writes back the four rows sent by case 107, starting at parent_pos + pos. With
                // parent_pos 6 and pos 0, rows 6 to 9 are updated.
                int parentPos = data.getIntExtra("parent_pos", 0);
                int pos = data.getIntExtra("pos", 0);
                ArrayList<BaseTypeInforBean> beans = data.getParcelableArrayListExtra("bean");
                for (int i = 0; i < 4; i++) {
                    editListAdapter.setTypeIdAndTitle(beans.get(i).getType_id(), beans.get(i).getTitle(), parentPos + pos + i);
                }
                break;
            case 1003: //预览
                // The preview returns a list of paths; only the first one is stored, in the row
                // recorded in currentImagePos.
                if (data != null && data.getStringArrayListExtra("pic") != null && data.getStringArrayListExtra("pic").size() > 0) {
                    String path = data.getStringArrayListExtra("pic").get(0);
                    if (currentImagePos != -1) {
                        editListAdapter.setItemImage(path, currentImagePos);
                    }
                }
                break;
            case 1004: //预览删除图片
                if (data != null) {
                    // An empty or blank path is ignored. Otherwise the returned path is passed to
                    // setItemImage for the tapped row.
                    String delPic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                    if(delPic.trim().length() > 0 ){
                        if (currentImagePos != -1) {
                            editListAdapter.setItemImage(delPic, currentImagePos);
                        }
                    }
                }
                break;
            case 1021: //编辑成功返回，关闭页面
                // A sub-screen that edited the policy asks this page to close as well, with
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the header and content layout, reads the id, registers the page, wires the form
        // adapter, and then starts the first load.
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.edit_list_scrollview);
        insuranceId = FormatUtils.nullToEmpty(getIntent().getStringExtra("insurance_id"));
        AppState.currentPageTag = TAG;
        // Registered here and removed in onDestroy.
        AppState.activityStack.add(this);
        //新建时候状态为0
        if(insuranceId.length() == 0){
            insuranceState = 0;
        }
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.insurance_name);

        moreButton = (Button)findViewById(R.id.more);
        chatButton =(Button)findViewById(R.id.chat);
        moreButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        moreButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        moreButton.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        moreButton.setPadding(15, 10, 15, 10);

        // The button stays hidden until updateButtons runs after the first load reply, so no state
        // action can start before the state is known.
        moreButton.setVisibility(View.GONE);

        editListView = (LinearLayout)findViewById(R.id.edit_list_view);
        editListAdapter = new BaseTypeFormAdapter(editListView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int viewId, int position) {
                // The row's state code chooses the handler: 20 opens the date picker, 8 and 23
                // handle images, and 107 opens the block of four basic rows.
                int state = ((BaseTypeInforBean) editListAdapter.items.get(position)).getState();
                String type_key = ((BaseTypeInforBean) editListAdapter.items.get(position)).getType_key();
                switch(state){
                    case 20:  //时间
                        String tempTime = ((BaseTypeInforBean) editListAdapter.items.get(position)).getTitle();
                        // The start date uses direction false and the end date uses true. Any
                        // other key keeps the start-date defaults. 3000 is passed to the picker as
                        // it stands.
                        boolean direction = false;
                        String notifyStr = getString(R.string.insurance_guarantee_period_start_notify);
                        if(type_key.equals("insurance_date_star")){ //开始时间
                            direction = false;
                            notifyStr = getString(R.string.insurance_guarantee_period_start_notify);
                        }
                        if(type_key.equals("insurance_date_end")){ //结束时间
                            direction = true;
                            notifyStr = getString(R.string.insurance_guarantee_period_end_notify);
                        }
                        if (tipPopup != null && tipPopup.isShowing()) {
                            tipPopup.dismiss();
                        }
                        tipPopup = ChannelFactory.showDatePicker(AddInsuranceActivity.this, notifyStr,
                                direction, tempTime, 3000,
                                new SelectCallback() {
                            @Override
                            public void onTextSelected(String selectedText) {
                                if (tipPopup != null && tipPopup.isShowing()) {
                                    tipPopup.dismiss();
                                    tipPopup = null;
                                }
                                // An empty selection is stored as the lifetime label with type id
                                // 0.
                                if (selectedText.toString().length() == 0) {
                                    editListAdapter.setTypeIdAndTitle(0, getString(R.string.insurance_lifetime), position);
                                }else {
                                    editListAdapter.setTypeIdAndTitle(0, selectedText.toString(), position);
                                }
                            }
                        });
                        break;
                    case 8:
                    case 23:  //照片处理
                        // Images need mounted external storage; otherwise a toast is shown and
                        // nothing opens.
                        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            DateTimeUtils.showToastText(AddInsuranceActivity.this,
                                    getString(R.string.confirm_sdcard_exist));
                            return;
                        }else { //照片处理
                            currentImagePos = position;
                            // A row with no images opens the picker for one picture. Otherwise the
                            // viewer opens at the tapped index (viewId) and returns through
                            // request 1003.
                            if (((BaseTypeInforBean) editListAdapter.items.get(position)).getImgs().size() == 0) {
                                dialog = PictureUtils.showPickDialog(AddInsuranceActivity.this,
                                        ((BaseTypeInforBean) editListAdapter.items.get(currentImagePos)).getImgs(),
                                        1, 0);
                            } else if (((BaseTypeInforBean) editListAdapter.items.get(currentImagePos)).getImgs().size() < 1 &&
                                    viewId == ((BaseTypeInforBean) editListAdapter.items.get(currentImagePos)).getImgs().size()) {
                                dialog = PictureUtils.showPickDialog(AddInsuranceActivity.this,
                                        ((BaseTypeInforBean) editListAdapter.items.get(currentImagePos)).getImgs(),
                                        1, 0);
                            } else {
                                Intent temp = new Intent(AddInsuranceActivity.this,
                                                        PicShowViewPagerActivity.class);
                                temp.putExtra("position", viewId);
                                temp.putExtra("f_con", "");
                                temp.putStringArrayListExtra("data",
                                        ((BaseTypeInforBean) editListAdapter.items.get(currentImagePos)).getImgs());
                                startActivityForResult(temp, 1003);
                            }
                        }
                        break;
                    case 107: //基本属性
                        // Sends the tapped row and the three rows after it, so position + 3 must
                        // still be inside the list.
                        Intent bIntent = new Intent(AddInsuranceActivity.this,AddInsuranceInfoActivity.class);
                        ArrayList<BaseTypeInforBean> beans = new ArrayList<>();
                        for(int i = 0;i<4;i++){
                            beans.add((BaseTypeInforBean) editListAdapter.items.get(position + i));
                        }
                        bIntent.putExtra("bean",beans);
                        bIntent.putExtra("parent_pos",position);
                        bIntent.putExtra("pos",0);
                        startActivityForResult(bIntent,1035);
                }
            }
        });

        // The first load goes through onRetry, so the worker guard and the wait dialog also apply
        // to it.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and clears the adapter so neither outlives the activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(editListAdapter != null){
            editListAdapter.clear();
        }
        AppState.activityStack.remove(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = TAG;
    }

    //构建post字段
    public String buildParams(ArrayList<BaseTypeInforBean> items) {
        JsonMapList userFields = new JsonMapList();
        int len = items.size();
        for (int i = 0; i < len; i++) {
            int state = items.get(i).getState();
            String type_key = items.get(i).getType_key();
            //图片
            if (state == 23) {
                // Stays null until the first path, so a row without images adds nothing.
                String result = null;
                ArrayList<String> arr = items.get(i).getImgs();
                for (int k = 0; k < arr.size(); k++) {
                    String path = arr.get(k);
                    if (k == 0) {
                        result = FormatUtils.nullToEmpty(path);
                    } else {
                        result = result + "," + FormatUtils.nullToEmpty(path);
                    }
                }
                //保存
                if (result != null && result.length() > 0) {
                    userFields.put2(type_key, result, 0);
                    hasContent = true;
                }

            } else if (items.get(i).getTitle().length() > 0 || items.get(i).getType_id() > 0) {
                //保存字段id和内容
                userFields.put2(type_key + "_id_", String.valueOf(items.get(i).getType_id()), i);
                userFields.put2(type_key, items.get(i).getTitle(), 0);
                hasContent = true;
            }

        }
        return userFields.toJson();
    }

    public void updateButtons(){
        // Shows the header button for every state. The chat button is made visible only in state
        // 1.
        moreButton.setVisibility(View.VISIBLE);
        //根据状态不同，做不同操作
        switch(insuranceState){
            case 0:
                moreButton.setText(R.string.ok_btn);
                editListAdapter.setEditMode(false);
                break;
            case 1:
                editListAdapter.setEditMode(true);
                chatButton.setBackgroundResource(R.drawable.commoditydetails_1080_r1_r5_c1);
                chatButton.setVisibility(View.VISIBLE);
                moreButton.setText(R.string.edit);
                break;
            case 2: //关联
                editListAdapter.setEditMode(true);
                moreButton.setText(R.string.insurance_relation);
                break;
            case 3: //取消关联
                editListAdapter.setEditMode(true);
                moreButton.setText(R.string.insurance_cancel_relation);
                break;

        }
    }
}
