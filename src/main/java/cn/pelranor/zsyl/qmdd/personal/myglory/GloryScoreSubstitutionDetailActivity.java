/*
 * Shows one score substitution application and lets the user undo or delete it. onCreate copies
 * the "id" and "apply_data" extras into applyInfo, builds the views, then calls onRetry, whose
 * ScoreSubstitutionDetailThread fills applyInfo and replies on handler with what 0, so bindData
 * can fill the title, the form and the bottom button. Pressing that button runs
 * ScoreSubstitutionControlThread on the same applyInfo and replies with what 1. After a successful
 * undo (control 1) the detail reloads; after any other action the activity closes. Both threads
 * share requestThread and the one wait dialog, which is dismissed before it is replaced.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.BaseTypeFormAdapter;
import app.glory.task.ScoreSubstitutionControlThread;
import app.glory.task.ScoreSubstitutionDetailThread;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScoreSubstitutionApplyInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

public class GloryScoreSubstitutionDetailActivity extends NetworkTipsBaseActivity {
    //数据变量
    GloryScoreSubstitutionApplyInfo applyInfo = new GloryScoreSubstitutionApplyInfo();
    Thread requestThread;
    //控件变量
    TextView typeTitleView;
    public LinearLayout editListLayout;
    public Button bottomButton;
    //编写列表管理器
    BaseTypeFormAdapter formController;

    @Override
    public void LoginClick(View v) {
        // Rapid repeat taps return before the switch, so a second control thread is not started
        // while one is running.
        if (isDoubleClick())
            return;

        switch (v.getId()) {

            case R.id.back:
                closeActivity(false);
                break;
            case R.id.control3:
                // An open wait dialog is dismissed before a new one is shown, so none is left on
                // screen.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialog(this);
                // This thread replies with what 1, which handleCustomMessage handles in case 1.
                requestThread = new ScoreSubstitutionControlThread(applyInfo, handler, 1);
                requestThread.start();
                break;
        }
    }

    private void initViews() {
        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(R.string.glory_substitution_detail);

        View bottomView = findViewById(R.id.server_apply_control_bottom_view);
        bottomView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));

        typeTitleView = findViewById(R.id.type_title);
        typeTitleView.setBackgroundColor(getResources().getColor(R.color.orange_ff7e00));
        typeTitleView.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        // The padding is 13/10 of spacing in integer math, e.g. spacing 40 gives 52 on every side.
        int paddingSize = 13 * spacing / 10;
        typeTitleView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        typeTitleView.setTextAppearance(this, R.style.textsize_42px);
        title.setGravity(Gravity.CENTER);

        editListLayout = findViewById(R.id.edit_list_view);

        //创建编写列表适配器
        formController = new BaseTypeFormAdapter(editListLayout, this, null);
        formController.editMode = true;
        int itemHeight = 13 * spacing / 10;
        //设置分隔线
        formController.setDivider(spacing / 20, R.color.gray_f3f3f3);
        formController.setLayoutOptions(spacing * 8, itemHeight, R.string.must_input_red);

        findViewById(R.id.control1).setVisibility(View.GONE);
        findViewById(R.id.control2).setVisibility(View.GONE);
        bottomButton = findViewById(R.id.control3);
        // The button stays hidden until bindData shows it, so no control request can be sent
        // before the detail has filled applyInfo.
        bottomButton.setVisibility(View.GONE);
    }

    private void bindData() {
        typeTitleView.setText(HtmlUtils.fromHtml(applyInfo.notify));
        formController.setItems(applyInfo.array);
        bottomButton.setVisibility(View.VISIBLE);
        // A control of 1 labels the button undo; any other value labels it delete.
        bottomButton.setText(applyInfo.control == 1 ? R.string.undo_btn : R.string.delete_btn);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                requestThread = null;
                // bindData runs only when arg1 is 0, but the toast of msg.obj is shown in every
                // case, so msg.obj must not be null.
                if (msg.arg1 == 0)
                    bindData();
                DateTimeUtils.showErrorToast(this, msg.obj.toString());
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                requestThread = null;
                if (msg.arg1 == 0) {
                    // This is set on every successful control, whether the page then reloads or
                    // closes.
                    returnResult = true;
                    // An undo reloads the detail and shows the message, and the return skips the
                    // break. Other actions close the page. A non-zero arg1 only clears the dialog
                    // and the thread.
                    if (applyInfo.control == 1) {
                        onRetry();
                        DateTimeUtils.showErrorToast(this, msg.obj.toString());
                        return;
                    } else
                        closeActivity(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // This thread replies with what 0, which handleCustomMessage handles in case 0.
        requestThread = new ScoreSubstitutionDetailThread(applyInfo,handler, 0);
        requestThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.item_basetype_little_title);
        setContentLayout(R.layout.edit_list_scrollview);
        addBottomView(R.layout.dalrizo_apply_control_bottom_view);

        // The caller must supply both extras; GloryScoreSubstitutionAdapter puts the row's id and
        // its applyData.
        applyInfo.id = getIntent().getStringExtra("id");
        applyInfo.apply_data = getIntent().getStringExtra("apply_data");
        // The views and formController are built before onRetry, so they exist when the reply
        // reaches bindData.
        initViews();
        onRetry();
    }
}
