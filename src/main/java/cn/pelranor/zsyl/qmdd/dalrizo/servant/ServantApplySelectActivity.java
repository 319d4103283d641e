/*
 * Lists either servant types, when no servant is passed, or the certificates under a given
 * certificate id, and turns the user's pick into the next step of the application chain.
 * initSelection reads the extras, sets selectMode and calls onRetry, which runs loadTask on a
 * background thread. The list it posts as what 0 fills the adapter in handleCustomMessage.
 * LoginClick returns the pick directly when state is 1. Otherwise it opens project selection,
 * another level of this same screen, or the application form, and a successful request 1021 closes
 * this screen as well.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.BaseTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.data.InviteDataSource;
import app.api.ServantTypeApi;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

/**
 * 证书选择界面
 */
public class ServantApplySelectActivity extends BaseTypeSelectActivity {
    int projectId;
    BaseTypeBean servant;
    /**
     * 1 makes the OK button return the selected bean instead of moving on; it stays -1 when the
     * extra is absent.
     */
    int state = -1;
    /**
     * 0 chooses a servant type; 1 chooses a certificate for the servant that was passed in.
     */
    int selectMode = 0;
    int certId = 0;  //证书id
    /**
     * Runs off the main thread. With no servant or no positive certId it loads servant types for
     * the current user; otherwise it loads the certificates under certId. The list is posted as
     * what 0, and clearing loadThread afterwards lets onRetry start another load.
     */
    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<BaseTypeBean> rstData;
            if (servant == null || certId <= 0) {
                rstData = ServantTypeApi.loadServantType(0, AppState.userId);
            } else {
                rstData = InviteDataSource.getCertificateList(certId);
            }
            handler.sendMessage(handler.obtainMessage(0, rstData));
            loadThread = null;
        }
    };
    Thread loadThread;
    String projectName, notifyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class has it during creation.
        className2 = ServantApplySelectActivity.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    /**
     * certId is read only when a servant was passed, so without one the type list is always
     * loaded.
     */
    @Override
    public void initSelection() {
        super.initSelection();
        state = getIntent().getIntExtra("state", -1);
        servant = getIntent().getParcelableExtra("servant");
        projectId = getIntent().getIntExtra("project_id", 0);
        projectName = getIntent().getStringExtra("project_name");
        notifyTitle = FormatUtils.nullToEmpty(getIntent().getStringExtra("notify_title"));

        if (servant == null) {
            selectMode = 0;
        } else {
            selectMode = 1;
            certId = getIntent().getIntExtra("cert_id", 0);
        }

        TextView tv = findViewById(cn.pelranor.zsyl.R.id.title);
        // notifyTitle serves both as the screen title and as the toast shown when OK is tapped
        // without a valid selection.
        tv.setText(notifyTitle);

        onRetry();
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                Intent intent = new Intent();
                // Rejects no selection (-1) and any position outside the current items.
                if (selectMode < 0 || selectedPosition == -1 || selectedPosition >= adapter.items.size()) {
                    DateTimeUtils.showToastObject(this, notifyTitle);
                    return;
                }
                if (state == 1) {
                    intent.putExtra("bean", (BaseTypeBean) adapter.items.get(selectedPosition));
                    intent.putExtra("type_position", typePosition);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (selectMode == 0) {
                        servant = (BaseTypeBean) adapter.items.get(selectedPosition);
                        intent.putExtra("servant", servant);
                        // The chosen type's image list decides the route. A non-empty first entry
                        // leads to project selection. Otherwise a non-empty second entry reopens
                        // this screen for that type's certificates, and failing both, the
                        // application form opens directly.
                        if (servant.getImgs().size() > 0 && ((String) servant.getImgs().get(0)).length() > 0) {
                            intent.setClass(this, ServantApplyProjectSelectActivity.class);
                        } else if (servant.getImgs().size() > 1 && ((String) servant.getImgs().get(1)).length() > 0) {
                            intent.putExtra("cert_id", servant.getId());
                            intent.setClass(this, ServantApplySelectActivity.class);
                        } else {
                            intent.setClass(this, ApplyForServantActivity.class);
                        }
                    } else {//根据相关证书判断进入下阶段选项
                        // A certificate whose img value, read through FormatUtils.parseInt, is
                        // above 0 opens another certificate level under its own id. Otherwise the
                        // certificate is passed to the application form along with the servant and
                        // project.
                        if (FormatUtils.parseInt(((BaseTypeBean) adapter.items.get(selectedPosition)).getImg()) > 0) {
                            intent.putExtra("servant", servant);
                            intent.putExtra("project_id", projectId);
                            intent.putExtra("project_name", projectName);
                            intent.putExtra("cert_id", ((BaseTypeBean) adapter.items.get(selectedPosition)).getId());
                            intent.setClass(this, ServantApplySelectActivity.class);
                        } else {
                            intent.putExtra("servant", servant);
                            intent.putExtra("project_id", projectId);
                            intent.putExtra("project_name", projectName);
                            intent.putExtra("certificate", (BaseTypeBean) adapter.items.get(selectedPosition));
                            intent.setClass(this, ApplyForServantActivity.class);
                        }
                    }
                    startActivityForResult(intent, 1021);
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0://普通数据的返回处理
                // A null payload keeps the current items, and the empty state shows when no items
                // remain.
                if (msg.obj != null) adapter.setDataList((ArrayList) msg.obj);
                if (dialog != null) dialog.dismiss();
                if (adapter.items.size() > 0) {
                    showStateWithMessage(0, "");
                } else {
                    showState(1);
                }
                break;
        }
    }

    /**
     * Success of the forwarded step (1021) returns RESULT_OK without data and closes this level
     * too, so nested selections unwind one by one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1021:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onRetry() {
        // One load at a time, and the wait dialog is replaced rather than stacked.
        if (loadThread != null) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new Thread(loadTask);
        loadThread.start();
    }
}
