/*
 * Runs the real-name registration form for a game project. onCreate reads the project id and JSON
 * extras and binds a BaseTypeFormAdapter to edit_list_view. It then calls onRetry, whose
 * GameRegistrationDataThread returns the form items on what 0. Tapping an item whose state is 32
 * submits itemList through RegistrationUpdateTask on what 1. On success the screen either closes
 * with returnResult set, or, when apply_data_json was passed, first opens
 * GameProjectEnterActivity. Region and photo items open pickers whose results onActivityResult
 * writes back into the adapter items. loadThread acts as one in-flight guard shared by loading and
 * submitting.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.BaseTypeFormAdapter;
import app.game3.GameRegistrationDataThread;
import app.personal.RegistrationUpdateTask;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

// 赛事实名认证
public class GameRegistrationInformationActivity extends NetworkTipsBaseActivity {
    BaseTypeFormAdapter editListAdapter;
    TextView titleView;
    String realInfoJson;
    /**
     * A null value here makes a successful submit close this screen instead of moving on to
     * project entry.
     */
    String applyDataJson;
    String projectLevel;
    int projectId;
    // 列表项
    ArrayList itemList = new ArrayList();
    /**
     * Index of the photo item whose picker result is written back by requests 1003 and 1004.
     */
    private int selectedPos = 0;

    /**
     * Non-null while a load or submit is running; both onRetry and the submit click return early
     * while it is set.
     */
    Thread loadThread;
    private InputMethodManager inputMethodManager;

    @Override
    public void LoginClick(View view) {
        if (view.getId() == R.id.back) closeActivity(false);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                if (null != dialog) dialog.dismiss();
                // The instanceof test also rules out null; a non-zero arg1 carrying a String shows
                // it as an error toast, and any other result is dropped silently.
                if (msg.arg1 == 0 && null != msg.obj && msg.obj instanceof ArrayList) {
                    itemList = (ArrayList) msg.obj;
                    editListAdapter.replaceItems(itemList, false);
                } else if (null != msg.obj && msg.obj instanceof String) {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                // Clearing the guard here lets a retry or a submit start again.
                loadThread = null;
                break;
            }
            case 1: {
                if (null != dialog) dialog.dismiss();
                loadThread = null;
                // Success needs both arg1 0 and arg2 1; anything else shows obj as toast text.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    if (null == applyDataJson) {
                        returnResult = true;
                        closeActivity(false);
                    } else {
                        Intent intent = new Intent();
                        // All original extras are passed on, and the request code 1021 is matched
                        // in onActivityResult.
                        intent.putExtras(getIntent());
                        intent.setClass(GameRegistrationInformationActivity.this, GameProjectEnterActivity.class);
                        startActivityForResult(intent, 1021);
                    }
                } else {
                    DateTimeUtils.showToastText(GameRegistrationInformationActivity.this, (String) msg.obj);
                }
                break;
            }
        }
    }

    @Override
    public void onRetry() {
        if (null != loadThread) return;
        if (null != dialog) dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(this);
        // Reports back with what 0, matching the load case in handleCustomMessage.
        loadThread = new GameRegistrationDataThread(projectId, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; a cancelled picker leaves the items unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1004) {
                if (null != data) {
                    // nullToEmpty makes the trim safe on a missing extra; a blank path keeps the
                    // item's current images instead of clearing them.
                    String kind_logo = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                    if (kind_logo.trim().length() > 0) {
                        ((BaseTypeInforBean) editListAdapter.items.get(selectedPos)).getImgs().clear();
                        ((BaseTypeInforBean) editListAdapter.items.get(selectedPos)).getImgs().add(kind_logo);
                        editListAdapter.refreshItem(selectedPos);
                    }
                }
            } else if (requestCode == 1011) {
                if (null != data) {
                    // The write-back needs a parent_pos extra in the result; when it is absent the
                    // default -1 skips the update.
                    int pos = data.getIntExtra("parent_pos", -1);
                    if (pos != -1) {
                        ArrayList list = editListAdapter.items;
                        // Every occurrence of the separator string resource is removed before the
                        // area is stored as the item title.
                        String area = data.getStringExtra("area_str").replace(getString(R.string.separate), "");
                        ((BaseTypeInforBean) list.get(pos)).setTitle(area);
                        editListAdapter.refreshItem(pos);
                    }
                }
            } else if (requestCode == 1003) {
                // Multi-picture result: the whole image list of the selected item is replaced by
                // the returned list.
                if (null != data && null != data.getStringArrayListExtra("pic")) {
                    ((BaseTypeInforBean) editListAdapter.items.get(selectedPos)).getImgs().clear();
                    ((BaseTypeInforBean) editListAdapter.items.get(selectedPos)).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    editListAdapter.refreshItem(selectedPos);
                }
            } else if (requestCode == 1021) {
                // Project entry finished with OK, so this screen closes too and reports a result.
                returnResult = true;
                closeActivity(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.edit_list_scrollview);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, and that 0 is passed on to the data thread.
        projectId = intent.getIntExtra("project_id", 0);
        applyDataJson = intent.getStringExtra("apply_data_json");
        realInfoJson = intent.getStringExtra("real_info_json");
        projectLevel = intent.getStringExtra("project_level");

        titleView = (TextView) super.findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.real_infor_authorize);
        titleView.setGravity(Gravity.CENTER);

        LinearLayout viewList = (LinearLayout) findViewById(R.id.edit_list_view);
        editListAdapter = new BaseTypeFormAdapter(viewList, this, new ItemClickListener() {
            @Override
            public void onItemClick(int viewId, final int pos) {
                BaseTypeInforBean item = (BaseTypeInforBean) editListAdapter.items.get(pos);
                // In edit mode the stored state is converted with EditToShowState, so the checks
                // below compare against the display-state value.
                int state = editListAdapter.editMode ? BaseTypeBean.EditToShowState(item.getState()) : item.getState();
                String key = item.getType_key();
                // State 32 marks the submit item; the other items are told apart by their type key
                // instead.
                if (state == 32) {
                    if (loadThread != null) return;
                    if (dialog != null) dialog.dismiss();
                    dialog = DialogUtil.showWaitDialogWithMessage(GameRegistrationInformationActivity.this, "");
                    // Submits itemList, the list from the last successful load, and reports on
                    // what 1.
                    loadThread = new RegistrationUpdateTask(itemList, handler, 1);
                    loadThread.start();
                } else if (key.equals("registration_area")) {
                    Intent intent = new Intent();
                    // The region picker starts with empty area values and root parent code "0";
                    // pos is passed so the result can find this item.
                    intent.putExtra("area_str", "");
                    intent.putExtra("area_code", "");
                    intent.putExtra("parent_code", "0");
                    intent.putExtra("parent_type", 0);
                    intent.putExtra("select_type", 2);
                    intent.putExtra("parent_pos", pos);
                    intent.setClass(GameRegistrationInformationActivity.this, RegionSelectActivity.class);
                    startActivityForResult(intent, 1011);
                } else if (key.equals("recent_photo") || key.equals("insurance_pic")) {
                    // Stored before the picker opens, because its result arrives later in
                    // onActivityResult with no position attached.
                    selectedPos = pos;
                    BaseTypeInforBean headItem = (BaseTypeInforBean) editListAdapter.items.get(pos);
                    PictureUtils.showPickDialog(GameRegistrationInformationActivity.this, headItem.getImgs(), 1, 0);
                }

            }
        });
        // The divider is spacing / 20 thick, with a margin of spacing * 2 on each side.
        editListAdapter.setDividerWithMargins(spacing / 20, R.color.gray_f3f3f3, spacing * 2, spacing * 2);
        editListAdapter.setLayoutOptions(spacing * 10, spacing * 2, R.string.must_input_red);
        editListAdapter.rightAligned = false;
        // Hides the soft keyboard only when a manager and the title view are both present.
        if (null != inputMethodManager && null != titleView) {
            inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        }
        onRetry();
    }

    @Override
    protected void onDestroy() {
        if (null != inputMethodManager && null != titleView) {
            inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        }
        // The adapter is cleared before super.onDestroy runs.
        editListAdapter.clear();
        super.onDestroy();
    }
}
