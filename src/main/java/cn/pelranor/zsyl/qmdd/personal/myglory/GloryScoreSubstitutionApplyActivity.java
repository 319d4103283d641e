/*
 * Builds and submits an application form for a glory score substitution. The form is defined by
 * the apply_data and type_datas extras passed in. onCreate reads those extras, sets up the views
 * and calls onRetry, which runs submitTask on a background thread. That task turns the JSON into
 * form items, loads the identity-type and project option lists, and posts what 0 so the handler
 * can show the form. Tapping a field opens an image picker or a bottom option popup, and each
 * change recolours the commit button. Submitting starts ScoreSubstitutionSubmitThread, which
 * reports with what 1. On success the screen opens the detail activity, returns RESULT_OK and
 * finishes.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.api.JsonBeanUtil;
import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import app.glory.task.ScoreSubstitutionSubmitThread;
import app.adapter2.OptionSelectAdapter;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScoreSubstitutionApplyInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class GloryScoreSubstitutionApplyActivity extends NetworkTipsBaseActivity {
    /**
     * Shared between the UI thread and the worker threads. submitTask fills it, the form reads
     * from it, and it is handed to the submit thread.
     */
    GloryScoreSubstitutionApplyInfo applyInfo = new GloryScoreSubstitutionApplyInfo();

    TextView titleView;
    public LinearLayout editListLayout;   //编辑页布局
    BaseTypeFormAdapter editList;

    PopupWindow popupWindow;
    OptionSelectAdapter popupAdapter;

    /**
     * Index of the image field that last opened the picker. onActivityResult uses it to know which
     * item gets the returned pictures.
     */
    public int selectedIndex = 0;

    Button commitButton;

    /**
     * Gray marks a form that still fails validation and orange marks one ready to submit. The
     * button starts gray in initViews.
     */
    int grayBackgroundRes = R.drawable.rounded_gray_7dp;
    int orangeBackgroundRes = R.drawable.rounded_orange_7dp;

    private void updateCommitButton() {
        // Passes false to the validation call, and uses the result only to pick the button colour.
        // The actual submit check happens again in LoginClick.
        boolean canCommit = BaseTypeUtil.validateAndToast(this, editList.items, false);
        commitButton.setBackgroundResource(canCommit ? orangeBackgroundRes : grayBackgroundRes);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.back:	   // 返回
                closeActivity(false);
                break;
			case R.id.bottom_btn:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Stops before any thread or dialog is created when the form is invalid.
                if (!BaseTypeUtil.validate(this, editList.items)) {
                    return;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this,"");
                // Hands the live form items to the submit thread, so the values it sends are the
                // ones currently shown.
                applyInfo.array = editList.items;
                worker = new ScoreSubstitutionSubmitThread(applyInfo,handler,1);
                worker.start();
				break;

        }
    }

    /**
     * Holds the background thread for both loading and submitting. Both submitTask and the handler
     * set it back to null once the work ends.
     */
    public Thread worker;
    public Runnable submitTask = new Runnable() {
        public void run() {
            // 获取表单数据
            JSONObject applyData = JsonBeanUtil.parseJsonObject(applyInfo.apply_data);
            JsonBeanUtil.putString(applyData, "real_name", TextHelper.maskText(AppState.realNameInfo.getName()));
            JSONArray dataArray = JsonBeanUtil.parseJsonArray(applyInfo.apply_data);
            applyInfo.array = BaseTypeUtil.buildItems(dataArray, applyData);
            applyInfo.certify_datas = BaseTypeUtil.parseTypeList(applyInfo.type_datas);
            applyInfo.project_datas = ProjectDb.getProjects();
            handler.sendMessage(handler.obtainMessage(0));
            worker = null;
        }
    };

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(className, className + " mag-> " + msg.what);
        switch (msg.what) {
            // Result of building the form. An empty item list shows state 1 instead of the form.
            case 0:
                if (msg.arg1 == 0) {
                    editList.setItems(applyInfo.array);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (editList.items.size()>0) {
                    showState(0);
                }else{
                    showState(1);
                }
                worker = null;
                break;
            // Result of the submit thread. Only arg1 == 0 together with arg2 == 1 counts as
            // success. Any other combination shows msg.obj as a toast, or a generic failure string
            // when no message came back.
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                }
                worker = null;
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    Intent intent = new Intent(this, GloryScoreSubstitutionDetailActivity.class);
                    intent.putExtra("id", applyInfo.id);
                    intent.putExtra("apply_data", applyInfo.apply_data);
                    startActivity(intent);
                    // The list screen reloads only when it receives RESULT_OK for request 1021, so
                    // this must be set before finish.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (msg.obj != null) {
                        DateTimeUtils.showToastText(this, (String) msg.obj);
                    } else {
                        DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                    }
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Re-runs the form build. Any edits already made are replaced by fresh items from
        // apply_data.
        worker = new Thread(submitTask);
        worker.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored. Both request codes update the item at selectedIndex, so
        // that index must still point to the image field that opened the picker.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1003:
                        // Request 1003 returns a list of pictures that replaces the field's
                        // current images in full.
                        ArrayList<String> pic2 = intent.getStringArrayListExtra("pic");
                        if (pic2 != null) {
                            int id = ((BaseTypeInforBean) editList.items.get(selectedIndex)).getId();
                            ((BaseTypeInforBean) editList.items.get(selectedIndex)).getImgs().clear();
                            ((BaseTypeInforBean) editList.items.get(selectedIndex)).getImgs().addAll(pic2);
                            editList.refreshItem(selectedIndex);
                            updateCommitButton();
                        }
                        break;
                    case 1004:
                        // Request 1004 returns one picture. If total_sel is 1, which is also the
                        // default when the extra is missing, it replaces the existing images.
                        // Otherwise it is appended to them. A blank path is ignored.
                        String pic = FormatUtils.nullToEmpty(intent.getStringExtra("pic"));
                        int total_sel = intent.getIntExtra("total_sel",1);
                        if (pic.trim().length() > 0) {
                            int id = ((BaseTypeInforBean) editList.items.get(selectedIndex)).getId();
                            if (total_sel==1){
                                ((BaseTypeInforBean) editList.items.get(selectedIndex)).getImgs().clear();
                            }
                            ((BaseTypeInforBean) editList.items.get(selectedIndex)).getImgs().add(pic);
                            editList.refreshItem(selectedIndex);
                            updateCommitButton();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the logging in handleCustomMessage carries this screen's
        // name.
        className = GloryScoreSubstitutionApplyActivity.class.getSimpleName();
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.edit_list_scrollview);
        addBottomView(R.layout.layout_bottom_button_wm);
        applyInfo.apply_data = getIntent().getStringExtra("apply_data");
        applyInfo.type_datas = getIntent().getStringExtra("type_datas");

        initViews();
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editList!=null) {
            // Clears the form items when the screen is destroyed.
            editList.clear();
        }
    }

    public void initViews() {
        String title = getIntent().getStringExtra("title");
        titleView = (TextView)findViewById(R.id.title);
        if (FormatUtils.nullToEmpty(title).length() == 0) {
            titleView.setText(R.string.glory_substitution_apply);
        } else {
            titleView.setText(title);
        }
        titleView.setGravity(Gravity.CENTER);
        findViewById(R.id.layout_bottom_button_wm).setBackgroundColor(this.getResources().getColor(R.color.lucid));

        commitButton = findViewById(R.id.bottom_btn);
        commitButton.setBackgroundResource(grayBackgroundRes);
        commitButton.setText(R.string.commit_btn);

        editListLayout = (LinearLayout) findViewById(R.id.edit_list_view);
        editList = new BaseTypeFormAdapter(editListLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int viewId, int position) {
                // In edit mode the stored state is first mapped to its display state. The switch
                // therefore sees 104 for an image field, 103 for a field with a choice list, and
                // 101 for a project choice.
                int type = ((BaseTypeInforBean) editList.items.get(position)).getState();
                if (editList.editMode) {
                    type = BaseTypeBean.EditToShowState(type);
                }
                final String typeKey = ((BaseTypeInforBean) editList.items.get(position)).getType_key();
                switch (type) {
                    case 104:
                        selectedIndex = position;
                        PictureUtils.showPickDialog(GloryScoreSubstitutionApplyActivity.this,((BaseTypeInforBean) editList.items.get(position)).getImgs(),1, 0);
                        break;
                    case 103:
                        // The identity_type field takes its choices from applyInfo.certify_datas,
                        // and every other 103 field uses its own type list. If that list is empty,
                        // no popup is opened.
                        if (typeKey.equals("identity_type")){
                            if (applyInfo.certify_datas.size()==0){
                                break;
                            }
                        }else {
                            if (((BaseTypeInforBean) editList.items.get(position)).getType_list().size()==0){
                                break;
                            }
                        }
                        // Closes any popup already on screen so that two never stack.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        popupWindow = ChannelFactory.showBottomOptionList(GloryScoreSubstitutionApplyActivity.this, getString(R.string.select_normal_notify)+ ((BaseTypeInforBean) editList.items.get(position)).getType_title());
                        ListView listView = popupWindow.getContentView().findViewById(R.id.listview);
                        // One adapter is reused for every popup on this screen. It is created on
                        // first use with a listener that does nothing.
                        if (popupAdapter == null) {
                            popupAdapter = new OptionSelectAdapter(GloryScoreSubstitutionApplyActivity.this, new ItemClickListener() {
                                @Override
                                public void onItemClick(int viewId, int position) {
                                }
                            });
                        }
                        // Clears the previous popup's selection. setInitialSelectedId then marks
                        // the field's current value.
                        popupAdapter.selectedPosition = -1;
                        listView.setAdapter(popupAdapter);
                        popupAdapter.setInitialSelectedId(((BaseTypeInforBean) editList.items.get(position)).getType_id());
                        if (typeKey.equals("identity_type")) {
                            popupAdapter.setItems(applyInfo.certify_datas, false);
                        }else {
                            popupAdapter.setItems(((BaseTypeInforBean) editList.items.get(position)).getType_list(), false);
                        }

                        popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupAdapter.selectedItem == null){
                                    return;
                                }
                                int id = position;

                                // The compare happens before setTypeIdAndTitle, so it sees the old
                                // value. When the identity type really changes, the item right
                                // after it is reset: its id becomes -1 and its title empty, and it
                                // takes its options from the chosen certify entry. This relies on
                                // that dependent field sitting at position + 1.
                                if (typeKey.equals("identity_type")){
                                    if ((popupAdapter.selectedPosition != -1) && (popupAdapter.selectedItem.getId()!= ((BaseTypeInforBean) editList.items.get(position)).getType_id())){
                                        // 选择项有变化时，清空下一项并更新其类型数据
                                        ((BaseTypeInforBean) editList.items.get(position+1)).setType_id(-1);
                                        ((BaseTypeInforBean) editList.items.get(position+1)).setTitle("");
                                        ((BaseTypeInforBean) editList.items.get(position+1)).setType_list(applyInfo.certify_datas.get(popupAdapter.selectedPosition).getType_list());
                                    }
                                }
                                // Stores the chosen option in the tapped field, then re-checks
                                // whether the form can be submitted.
                                editList.setTypeIdAndTitle(popupAdapter.selectedItem.getId(), popupAdapter.selectedItem.getTitle(), id);
                                updateCommitButton();
                                popupWindow.dismiss();
                            }

                        });
                        popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        break;
                    // Project choice, listing applyInfo.project_datas from ProjectDb. Unlike the
                    // 103 branch, this one does not reset selectedPosition before showing the
                    // popup.
                    case 101:
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        popupWindow = ChannelFactory.showBottomOptionList(GloryScoreSubstitutionApplyActivity.this, getString(R.string.select_normal_notify)+ ((BaseTypeInforBean) editList.items.get(position)).getType_title());
                        ListView listView2 = popupWindow.getContentView().findViewById(R.id.listview);
                        if (popupAdapter == null) {
                            popupAdapter = new OptionSelectAdapter(GloryScoreSubstitutionApplyActivity.this, null);
                        }
                        listView2.setAdapter(popupAdapter);
                        popupAdapter.setInitialSelectedId(((BaseTypeInforBean) editList.items.get(position)).getType_id());
                        popupAdapter.setItems(applyInfo.project_datas, false);
                        popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupAdapter.selectedItem == null){
                                    return;
                                }
                                int id = position;
                                editList.setTypeIdAndTitle(popupAdapter.selectedItem.getId(), popupAdapter.selectedItem.getTitle(), id);
                                updateCommitButton();

                                popupWindow.dismiss();
                            }

                        });
                        popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                }
            }
        });
        // Integer arithmetic on spacing. For a spacing of 30, the divider is 1 and h is 39, and
        // the first argument of setLayoutOptions is 240.
        int d = spacing / 20;
        int h = spacing * 13 / 10;
        editList.setDivider(d, R.color.gray_f3f3f3);
        editList.setLayoutOptions(spacing * 8, h, R.string.must_input_red);
    }
}
