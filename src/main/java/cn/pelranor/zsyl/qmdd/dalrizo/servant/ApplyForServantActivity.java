/*
 * Runs a servant application form: a list of typed field rows is loaded in the background, edited
 * through pickers and submitted. onCreate builds the views, and initViews wires a
 * ServantTypeAdapter whose row clicks open pickers or start submission. onRetry then starts a
 * ServantFormLoader, and handleCustomMessage receives the load result, the submit result and
 * progress updates on the handler. The shared servantInfo model and the single worker field tie
 * these steps together, and only one background task runs at a time. onActivityResult writes
 * picker results back into rows, and closeActivity compares edits against a stored draft before
 * leaving.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.qualification.ServantTypeAdapter;
import app.form.task.ServantApplySubmitter;
import app.form.task.ServantFormLoader;
import app.basetype.BaseTypeUtil;
import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.JsonMapList;
import app.adapter2.OptionSelectAdapter;
import popup.ProjectPopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.AgreementActivity;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.dalrizo.adapter.OptionListAdapter;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledServantInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyForServantActivity extends NetworkTipsBaseActivity {

    /**
     * Shared form model: the loader fills it, the adapter and pickers read and change it, and the
     * submitter sends it.
     */
    SettledServantInfo servantInfo = new SettledServantInfo();

    ServantTypeAdapter listAdapter;
    /**
     * Non-null while a load or submit thread is running; onRetry and the submit row check it, and
     * handleCustomMessage clears it when a result arrives.
     */
    public Thread worker;
    /**
     * Set by buildSubmitData when a filled value differs from the stored draft; closeActivity
     * reads it to decide whether to show the save prompt.
     */
    private boolean dataChanged = false;
    /**
     * Index of the row that picture results in onActivityResult (requests 1003 and 1004) are
     * applied to; set just before a picture picker opens.
     */
    public int picPosition = 0;
    public LinearLayout editListView;
    Button moreButton;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // className is used as the log tag, as the key for getUserData/saveUserData drafts and as
        // a loader argument.
        className = ApplyForServantActivity.class.getSimpleName();
        super.onCreate(savedInstanceState);
        // -1 when no "state" extra is given; only that value makes closeActivity check for unsaved
        // edits.
        servantInfo.show_state = getIntent().getIntExtra("state", -1);
        addHeadView(R.layout.header_view_right_btn);
        setContentLayout(R.layout.edit_list_scrollview);

        initViews();
        // Starts the first form load directly; onRetry is also the retry entry point.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's items when the activity goes away.
        if (listAdapter != null) {
            listAdapter.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    OptionSelectAdapter servantAdapter;
    OptionListAdapter optionAdapter;
    PopupWindow popupWindow;

    /**
     * Back goes through closeActivity(false) so the unsaved-draft prompt can appear; "more" opens
     * the rule page with the loaded rule title and URL.
     */
    @Override
    public void LoginClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == R.id.more) {
            Intent intent = new Intent(this, EventWebview.class);
            intent.putExtra("title", FormatUtils.nullToEmpty(servantInfo.rule_title));
            intent.putExtra("url", FormatUtils.nullToEmpty(servantInfo.rule_url));
            startActivity(intent);
        }
    }

    @Override
    public void onRetry() {
        // Ignores a retry while a task is still running, so two loaders never write into
        // servantInfo at once.
        if (worker != null) {
            return;
        }
        // Drops any earlier dialog before the wait dialog replaces it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // The last argument, 0, is the same value the load-result branch of handleCustomMessage
        // switches on.
        worker = new ServantFormLoader(servantInfo, className, handler, 0);
        worker.start();

    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(className, msg.what + " mag-> " + msg.arg1 + "," + msg.arg2);

        switch (msg.what) {
            // Only clears the busy flag, with no UI change.
            case 2:
                worker = null;
                break;
            case 0:
                // Loaded rows are copied into the adapter only when arg1 is 0, but the state view
                // is updated either way: 0 when rows exist, 1 when the list is empty.
                if (msg.arg1 == 0) {
                    moreButton.setText(servantInfo.rule_title);
                    listAdapter.replaceItems(servantInfo.datas, false);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listAdapter.items.size() > 0) {
                    showState(0);
                } else {
                    showState(1);
                }
                worker = null;
                break;
            case 1:
                if (dialog != null) {
                    // On success the progress bar is first filled to 100 before the dialog closes.
                    if (msg.arg1 == 0) {
                        DialogUtil.updateProgressDialog(dialog, 100, null);
                    }
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 0 with arg2 1 shows the server message with a callback. On confirm with
                // show_state -1 or 0, the stored draft is cleared and the details page opens for
                // servant_id. The activity then returns RESULT_OK and finishes.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    DateTimeUtils.showErrorToastWithCallback(this, (String) msg.obj, new DialogCallback() {
                        @Override
                        public void onConfirm(ConfirmDialog confirmDialog) {
                            if (servantInfo.show_state <=0) {
                                saveUserData(className, "");
                                Intent intent = new Intent(ApplyForServantActivity.this,ServantDetailsActivity.class);
                                intent.putExtra("id",servantInfo.servant_id);
                                startActivity(intent);
                            }
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onCancel(ConfirmDialog confirmDialog) {

                        }
                    });
                } else {
                    // On any other outcome the message text is shown if present, otherwise a
                    // generic commit-failure string.
                    if (msg.obj != null) {
                        DateTimeUtils.showErrorToast(this, (String) msg.obj);
                    } else {
                        DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                    }
                }
                worker = null;
                break;
            // Progress update: with a dialog and a positive arg1 the percentage (and optional
            // text) is set; otherwise only the tip text is updated.
            case 501:
                if (dialog != null && msg.arg1 > 0) {
                    DialogUtil.updateProgressDialog(dialog, msg.arg1, msg.obj != null ? msg.obj.toString() : null);
                } else {
                    if (msg.obj != null) {
                        DialogUtil.updateProgressTip(dialog, msg.obj.toString());
                    }
                }
                break;
        }
    }

    @Override
    protected boolean closeActivity(boolean isLessThanHC) {
        // Only a fresh application (show_state -1) checks for unsaved edits; other modes close
        // normally.
        if (servantInfo.show_state != -1) {
            return super.closeActivity(isLessThanHC);
        }
        // Built before the test because buildSubmitData is what sets dataChanged.
        final String submitData = buildSubmitData();

        // Cleared right away so the next back press recomputes it. Returning false keeps the
        // activity open until a dialog button is pressed. "Retain" stores submitData as the draft,
        // and "delete" overwrites the draft with an empty string.
        if (dataChanged) {
            dataChanged = false;
            dialog = DialogUtil.showResDialog(this, 0, R.string.save_prompt, R.string.retain_btn, R.string.delete_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    saveUserField(submitData, className, "");
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveUserData(className, "");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
            return false;
        } else {
            // With no changes the activity finishes itself unless isLessThanHC is true, and true
            // is returned in both cases.
            if (!isLessThanHC) {
                finish();
            }
            return true;
        }
    }

    /**
     * Serialises the visible rows into a JSON map keyed by each row's type_key, and compares each
     * filled value with the first object of the stored draft array. Any non-empty value that
     * differs, or any filled value when no draft exists, sets dataChanged. The JSON is returned
     * only when dataChanged is true, otherwise "". The flag is never reset here, so an earlier
     * true still holds.
     */
    public String buildSubmitData() {
        ArrayList<BaseTypeInforBean> datas = new ArrayList<BaseTypeInforBean>();
        datas.addAll(listAdapter.items);
        String data = "";
        JSONArray array = JsonBeanUtil.parseJsonArray(getUserData(className, ""));
        JSONObject lastObj = null;
        if (array != null && array.length() > 0) {
            lastObj = JsonBeanUtil.getJsonObjectAt(array, 0);
        }
        JsonMapList jsonMap = new JsonMapList();
        String tmp;
        for (BaseTypeInforBean bean : datas) {
            int state = bean.getState();
            // Rows in state 0, state 109 and hidden rows are never saved.
            if (state == 0 || state == 109 || bean.hide_set) {
                continue;
            }

            // Single-image row: e.g. img "a.jpg" against a draft value "b.jpg" marks a change; an
            // empty img never does.
            if(state==7){
                if(bean.getImg().length()>0){
                    if(lastObj==null){
                        dataChanged = true;
                    }else if(!JsonBeanUtil.getString(lastObj,bean.getType_key()).equals(bean.getImg())){
                        dataChanged = true;
                    }
                }
                jsonMap.put2(bean.getType_key(), bean.getImg(), 0);
            }else if (state == 101 || state == 102 || state == 103 || state == 6) {
                if(bean.getType_id()>0){
                    if(lastObj==null){
                        dataChanged = true;
                    }else if(!JsonBeanUtil.getString(lastObj,bean.getType_key()).equals(String.valueOf(bean.getType_id()))){
                        dataChanged = true;
                    }
                }
                jsonMap.put2(bean.getType_key(), String.valueOf(bean.getType_id()), 0);
                jsonMap.put2(bean.getType_key() + "_name", bean.getTitle(), 0);

                if(state==103){
                    jsonMap.put2(bean.type_key2, bean.type_id2, 0);
                }
            } else if (state == 11) {
                jsonMap.put2(bean.getType_key(), String.valueOf(bean.getTitle()), 0);
                jsonMap.put2(bean.getType_key() + "_code", bean.getImg(), 0);
            } else if (state == 28) {
                jsonMap.put2(bean.getType_key(), String.valueOf(bean.min_date), 0);
                if (bean.date_end_none == 0) {
                    jsonMap.put2(bean.type_key2, bean.max_date, 0);
                }
            } else if (state == 8 || state == 104) {
                // Image lists are joined with commas, e.g. ["x","y"] becomes "x,y", and that
                // string is compared with the draft.
                tmp = TextHelper.joinList(bean.getImgs(), ",");
                jsonMap.put2(bean.getType_key(), tmp, 0);
                if(tmp.length()>0){
                    if(lastObj==null){
                        dataChanged = true;
                    }else if(!JsonBeanUtil.getString(lastObj,bean.getType_key()).equals(tmp)){
                        dataChanged = true;
                    }
                }
            } else {
                // Every other row stores its title text and counts as changed when it is non-empty
                // and differs from the draft.
                if(bean.getTitle().length()>0){
                    if(lastObj==null){
                        dataChanged = true;
                    }else if(!JsonBeanUtil.getString(lastObj,bean.getType_key()).equals(bean.getTitle())){
                        dataChanged = true;
                    }
                }
                jsonMap.put2(bean.getType_key(), bean.getTitle(), 0);
            }
        }

        // data stays "" when nothing changed, which callers store as an empty draft.
        if(dataChanged){
            data = jsonMap.toJson();
        }
        return data;
    }

    /**
     * Before opening the project popup, each project option is reset and then marked hidden=1,
     * with its content taken from project_map, when the key "<servant id>-<project id>" exists.
     * For example, servant 5 and project "12" look up "5-12". Requires servant_bean to be set.
     */
    private void showProjectPicker(final int position){
        if(projectPopup!=null&&projectPopup.isShowing()){
            projectPopup.dismiss();
        }
        final BaseTypeInforBean item = (BaseTypeInforBean) listAdapter.items.get(position);

        String key = servantInfo.servant_bean.getId() + "-";
        for(SimpleBean bean:servantInfo.project_datas){
            // The reset is needed because project_datas is reused across popups and would
            // otherwise keep marks from another servant type.
            bean.content = "";
            bean.hide = 0;

            String pid = key+bean.id;
            if(servantInfo.project_map.containsKey(pid)){
                bean.hide = 1;
                bean.content = servantInfo.project_map.get(pid);
            }
        }
        projectPopup = new ProjectPopup(this, item.getType_notify(), servantInfo.project_datas, servantInfo.project_letters, String.valueOf(item.getType_id()), new ItemClickListener() {
            @Override
            public void onItemClick(int project_pos, int pos2) {
                // The selected project id is parsed to int and, with its name, written into the
                // clicked row through the adapter's count/typeTitle fields.
                listAdapter.count = FormatUtils.parseInt(((SimpleBean) servantInfo.project_datas.get(project_pos)).id);
                listAdapter.typeTitle = ((SimpleBean) servantInfo.project_datas.get(project_pos)).name;
                listAdapter.setTypeIdAndTitle(listAdapter.count, listAdapter.typeTitle, position);
            }
        });
    }

    ProjectPopup projectPopup;

    public void initViews() {
        // Application id from the launching intent; an empty string when absent.
        servantInfo.servant_id = FormatUtils.nullToEmpty(getIntent().getStringExtra("apply_id"));

        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.settled_in_servant_apply);
        titleView.setGravity(Gravity.CENTER);

        moreButton = (Button) findViewById(R.id.more);
        moreButton.setText("");

        editListView = (LinearLayout) findViewById(R.id.edit_list_view);

        // Row clicks are dispatched on the row's state; each case opens the picker for that field
        // type or submits.
        listAdapter = new ServantTypeAdapter(editListView, ApplyForServantActivity.this, new ItemClickListener() {

            @Override
            public void onItemClick(int pos1, final int position) {
                final BaseTypeInforBean item = (BaseTypeInforBean) listAdapter.items.get(position);
                int state = item.getState();

                Intent agreementIntent;
                switch (state) {
                    case 101: {
                        showProjectPicker(position);
                        break;
                    }
                    // Both agreement states open the agreement page with the loaded title and URL.
                    case 108:
                    case 109: {
                        agreementIntent = new Intent(ApplyForServantActivity.this, AgreementActivity.class);
                        agreementIntent.putExtra("state", 1);
                        agreementIntent.putExtra("title", FormatUtils.nullToEmpty(servantInfo.agreement_title));
                        agreementIntent.putExtra("url", FormatUtils.nullToEmpty(servantInfo.agreement_url));
                        startActivity(agreementIntent);
                        break;
                    }
                    case 32: {
                        // Submit is ignored while another task runs, and stops if
                        // BaseTypeUtil.validate rejects the rows.
                        if (worker != null) {
                            return;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (!BaseTypeUtil.validate(ApplyForServantActivity.this, listAdapter.items)) {
                            return;
                        }
                        dialog = DialogUtil.showProgressDialog(ApplyForServantActivity.this, getString(R.string.commit_btn));
                        // The last argument, 1, is the value the submit-result branch of
                        // handleCustomMessage switches on.
                        worker = new ServantApplySubmitter(servantInfo, listAdapter.items, handler, 1);
                        worker.start();
                        break;
                    }
                    case 11: {
                        // Opens region selection from the top level; parent_pos carries the row
                        // index back so onActivityResult (1011) knows which row to fill.
                        Intent regionIntent = new Intent();
                        regionIntent.putExtra("area_str", "");
                        regionIntent.putExtra("area_code", "");
                        regionIntent.putExtra("parent_code", "0");
                        regionIntent.putExtra("parent_type", 1);
                        regionIntent.putExtra("select_type", 3);
                        regionIntent.putExtra("parent_pos", position);
                        regionIntent.setClass(ApplyForServantActivity.this, RegionSelectActivity.class);
                        startActivityForResult(regionIntent, 1011);
                        break;
                    }
                    case 102: {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // The popup title joins the row's notify text with its title minus any "*"
                        // marks.
                        popupWindow = ChannelFactory.showBottomOptionList(ApplyForServantActivity.this, item.getType_notify() + item.getType_title().replace("*", ""));
                        ListView menusListView = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
                        if (servantAdapter == null) {
                            servantAdapter = new OptionSelectAdapter(ApplyForServantActivity.this, null);
                        }
                        menusListView.setAdapter(servantAdapter);
                        servantAdapter.setData(servantInfo.servant_datas, false);
                        popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BaseTypeBean bean = servantAdapter.selectedItem;
                                int selected = bean.getId();
                                // A change is applied only for a positive id that differs from the
                                // row's current id. Types with type_no 1 or 3 also clear the
                                // project row at project_pos (id -100, empty title), since
                                // projects depend on the servant type. reset then redraws the
                                // form.
                                if (selected > 0 && selected != ((BaseTypeInforBean) listAdapter.items.get(position)).getType_id()) {
                                    servantInfo.servant_bean = bean;
                                    if(bean.type_no==1||bean.type_no==3){
                                        BaseTypeInforBean item = (BaseTypeInforBean) listAdapter.items.get(servantInfo.project_pos);
                                        item.setType_id(-100);
                                        item.setTitle("");
                                    }
                                    listAdapter.setTypeIdAndTitle(selected, bean.getTitle(), position);
                                    listAdapter.reset();
                                }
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
                    }
                    case 104: {
                        // Single-picture row: remembers the row so a later picture result lands in
                        // it.
                        picPosition = position;
                        PictureUtils.showPickDialog(ApplyForServantActivity.this, null, 1, 0);
                        break;
                    }
                    case 103: {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        popupWindow = ChannelFactory.showBottomOptionList(ApplyForServantActivity.this, getString(R.string.settled_in_servant_certificate_select));
                        ListView menusListView = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
                        if (optionAdapter == null) {
                            optionAdapter = new OptionListAdapter(ApplyForServantActivity.this);
                        }
                        menusListView.setAdapter(optionAdapter);
                        // Certificate options are looked up by the currently chosen servant type
                        // id, so a servant type must already be selected.
                        optionAdapter.setData(servantInfo.certify_type_datas.get(servantInfo.servant_bean.getId()), false);
                        popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BaseTypeInforBean bean = optionAdapter.selectedItem;
                                // Confirm does nothing until an option with a non-empty type title
                                // is selected. The row then gets the string id as type_id2, the
                                // numeric id and the text "title  type_title".
                                if (bean == null || bean.getType_title().length() == 0) {
                                    return;
                                }
                                ((BaseTypeInforBean) listAdapter.items.get(position)).type_id2 = optionAdapter.selectedItem.getString_id();
                                listAdapter.setTypeIdAndTitle(optionAdapter.selectedItem.getId(), optionAdapter.selectedItem.getTitle() + "  " + optionAdapter.selectedItem.getType_title(), position);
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
                    }
                    case 8: {
                        // Multi-picture rows need external storage mounted; otherwise a toast is
                        // shown and nothing opens.
                        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            DateTimeUtils.showToastText(ApplyForServantActivity.this, getString(R.string.confirm_sdcard_exist));
                            return;
                        }

                        Intent intent;
                        picPosition = position;
                        // Tapping the slot just after the last image (pos1 equals the image count,
                        // e.g. 3 with three images) opens the add-picture dialog. Tapping an
                        // existing image opens the viewer at that index, and the viewer's result
                        // comes back as 1003.
                        if (position != -1 && pos1 != -1 && pos1 == ((BaseTypeInforBean) listAdapter.items.get(position)).getImgs().size()) {
                            PictureUtils.showPickDialog(ApplyForServantActivity.this, ((BaseTypeInforBean) listAdapter.items.get(position)).getImgs(), 2, pos1);
                        } else {
                            intent = new Intent();
                            intent.putExtra("position", pos1);
                            intent.putExtra("f_con", "");
                            intent.putStringArrayListExtra("data", ((BaseTypeInforBean) listAdapter.items.get(position)).getImgs());
                            intent.setClass(ApplyForServantActivity.this, PicShowViewPagerActivity.class);
                            startActivityForResult(intent, 1003);
                        }
                        break;
                    }
                }
            }
        }, servantInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request.
        if (resultCode != RESULT_OK) {
            return;
        }
        String id;
        StringBuffer sb;
        switch (requestCode) {

            case 1036: { // 项目
                if (data != null) {
                    // Project result: writes the returned id and name into the row given by
                    // type_position.
                    int pos = data.getIntExtra("type_position", -1);
                    listAdapter.count = data.getIntExtra("project_id", -1);
                    listAdapter.typeTitle = data.getStringExtra("project_name");
                    listAdapter.setTypeIdAndTitle(listAdapter.count, listAdapter.typeTitle, pos);
                }
                break;
            }
            case 1004: {
                // A blank path is ignored. With total_sel 1 (also the default) the row's image
                // list is replaced by the new photo; otherwise the photo is appended.
                String photo = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                int count = data.getIntExtra("total_sel", 1);
                if (photo.trim().length() > 0) {
                    id = ((BaseTypeInforBean) listAdapter.items.get(picPosition)).getId() + "";
                    if (count == 1) {
                        ((BaseTypeInforBean) listAdapter.items.get(picPosition)).getImgs().clear();
                    }
                    ((BaseTypeInforBean) listAdapter.items.get(picPosition)).getImgs().add(photo);
                    listAdapter.refreshItem(picPosition);
                }
                break;
            }
            case 1011: {//地址

                if (data != null) {
                    int parent_pos = data.getIntExtra("parent_pos", -1);
                    if (parent_pos != -1) {
                        // Area codes use "|" between levels and are stored with commas, e.g. "A|B"
                        // becomes "A,B". The names are split on the separator string and rejoined
                        // with spaces, leaving a trailing space.
                        String code = data.getStringExtra("area_code").replace("|", ",");
                        ArrayList<String> ps = TextHelper.splitToList(data.getStringExtra("area_str"), getString(R.string.split_separate), false);
                        sb = new StringBuffer();
                        for (int i = 0, len = ps.size(); i < len; i++) {
                            sb.append(ps.get(i));
                            sb.append(" ");
                        }
                        // The display text goes to the title and the code to the img field,
                        // matching how buildSubmitData saves state-11 rows.
                        listAdapter.setImgAndTitle(sb.toString(), code, parent_pos);
                    }
                }
                break;
            }
            case 1003: {
                // The viewer returns the edited list, which replaces the row's images; a missing
                // list leaves the row as it was.
                ArrayList<String> pics = data.getStringArrayListExtra("pic");
                if (pics != null) {
                    id = ((BaseTypeInforBean) listAdapter.items.get(picPosition)).getId() + "";
                    ((BaseTypeInforBean) listAdapter.items.get(picPosition)).getImgs().clear();
                    ((BaseTypeInforBean) listAdapter.items.get(picPosition)).getImgs().addAll(pics);
                    listAdapter.refreshItem(picPosition);
                }
                break;
            }
        }
    }
}
