/*
 * Lists the user's linked accounts, logs in as one when its row is tapped, or deletes it in manage
 * mode. The account list is loaded on a LoadAccountListThread, and its reply comes back as message
 * 0 carrying the list. Login and delete threads reply as message 1, which goes through onRetry and
 * reloads the list. pendingBean carries the account picked for login across that round trip, so
 * the reload uses its id and the toast can name it. The adapter's manageMode decides what a row
 * tap does, and the more button flips that mode.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.login.bean.GfManageBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import weltetec.ui.GfManageAdapter;
import app.login.DbCleanupThread;
import app.login.GfLoginThread;
import app.login.LoadAccountListThread;
import app.message.SessionManager;
import app.ui2.SelectCallback;

import java.util.ArrayList;

/**
 * 账号管理页
 *
 *   - 普通模式点击行：登录所选账号，完成后刷新列表
 *   - 管理模式点击行：删除所选账号
 *   - more 按钮：切换管理模式
 */
public class GfManageActivity extends NetworkTipsBaseActivity {

    Button moreButton;
    TextView controlText;
    TextView noticeText;

    ListView listView;
    GfManageAdapter adapter;

    /**
     * Holds the latest login or delete thread. A new tap replaces the reference without stopping
     * an earlier thread.
     */
    Thread workThread;
    /** 切换成功后用于提示的账号 */
    GfManageBean pendingBean = null;

    private void startChange(int gfId) {
        // Closing any open dialog first keeps only one wait dialog on screen. The message 0 reply
        // then dismisses it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        new LoadAccountListThread(gfId, handler, 0).start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // A nonzero arg1 or a missing obj keeps the old list. The wait dialog has already
                // been closed in both cases.
                if (msg.arg1 != 0 || msg.obj == null) { return; }
                // The list is only accepted as an ArrayList, and the cast to GfManageBean items is
                // unchecked.
                if (msg.obj instanceof ArrayList) {
                    adapter.setItems((ArrayList<GfManageBean>) msg.obj);
                }
                break;
            }
            case 1: {
                // Both login and delete threads report here, so either outcome reloads the list.
                onRetry();
                break;
            }
        }
    }

    @Override
    public void onRetry() {
        // After a login, the reload uses the chosen account's id instead of 0. Clearing
        // pendingBean makes later retries load with 0.
        if (pendingBean != null) {
            startChange(pendingBean.id);
            // The format string is filled with the chosen account's name.
            DateTimeUtils.showErrorToast(this, getString(R.string.center_change_ok, pendingBean.name));
            pendingBean = null;
        } else {
            startChange(0);
        }
    }

    /** more 按钮点击：切换管理模式 */
    @Override
    public void cLoginClick(View view) {
        int id = view.getId();
        if (id == R.id.more) {
            // Toggles from the current mode, then sets the labels from the new value.
            adapter.switchManageModeFrom(adapter.manageMode);
            if (adapter.manageMode) {
                controlText.setText(R.string.center_changed_del);
                noticeText.setText(R.string.center_changed_del_notice);
            } else {
                controlText.setText(R.string.center_change_click);
                noticeText.setText("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload. Any other result leaves the list unchanged.
        if (resultCode == RESULT_OK) { onRetry(); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, and also reused below as the header background colour.
        statusBarColor = R.color.gray_f7f7f9;
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_btn);
        setContentLayout(R.layout.activity_gf_manage);
        findViewById(R.id.header_view).setBackgroundColor(getResources().getColor(statusBarColor));

        // 标题置空
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText("");

        moreButton = (Button) findViewById(R.id.more);
        moreButton.setText(R.string.manage_btn);
        controlText = (TextView) findViewById(R.id.click_control);
        noticeText = (TextView) findViewById(R.id.click_notice);

        listView = (ListView) findViewById(R.id.gf_list);
        adapter = new GfManageAdapter(this, moreButton, new SelectCallback() {
            @Override
            public void onIndexSelected(int index) {
                // index is the tapped row's position, and the item is cast from the adapter's
                // list.
                GfManageBean bean = (GfManageBean) adapter.items.get(index);
                if (adapter.manageMode) {
                    workThread = new DbCleanupThread(bean.id, false, handler, 1);
                    workThread.start();
                } else {
                    // Logs out the current session before the login thread starts. startChange
                    // later replaces the dialog shown here.
                    SessionManager.performLogout(1);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(GfManageActivity.this, "");
                    // Remembered so that the message 1 reply reloads the list with this account's
                    // id.
                    pendingBean = bean;
                    workThread = new GfLoginThread(bean, GfManageActivity.this, handler, 1);
                    workThread.start();
                }
            }
        });
        listView.setAdapter(adapter);

        // The first load runs with pendingBean still null, so it uses id 0.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, once the adapter is no longer needed.
        adapter.clearCache();
    }
}
