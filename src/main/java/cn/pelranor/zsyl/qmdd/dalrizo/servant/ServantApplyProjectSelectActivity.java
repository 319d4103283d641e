/*
 * Lets the user pick one project from a list with a letter side bar, then either returns the
 * choice to the caller or forwards it, with the passed-in servant, to the next application step.
 * initView reads the intent extras and starts the load through onRetry. Messages posted to the
 * shared handler reach handleCustomMessage, which fills the adapter when the load result arrives
 * (what 0) and records projectId and projectName on selection messages (what 48). LoginClick
 * routes on state, applyProject and servant. A RESULT_OK from a forwarded screen (request 1021)
 * closes this screen too.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import app.basetype.ProjectSelectAdapter;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.thread.ServantListThread;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

/**
 * 项目选择界面
 */
public class ServantApplyProjectSelectActivity extends NetworkTipsBaseActivity {
    public String tag = ServantApplyProjectSelectActivity.class.getSimpleName();

    public ListView projectList;
    public ProjectSelectAdapter adapter;
    /**
     * Non-null while a list load is running; onRetry ignores calls until case 0 of
     * handleCustomMessage sets it back to null.
     */
    public Thread loadThread;
    public boolean applyProject = false;
    public int typePosition = 0;
    public String projectName;
    /**
     * 0 means nothing is chosen yet, and the OK button refuses to go on while it is 0. The value
     * is also preloaded into the adapter as its selectedProjectId.
     */
    public int projectId = 0;
    /**
     * 1 means the screen only returns the chosen project to its caller; any other value may
     * forward to the next step instead.
     */
    int state = 0;
    BaseTypeBean servant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.project_filter);

        initView();
        initSideBar();
    }

    /**
     * Must run before the load starts, because onRetry uses servant's id and the adapter must
     * already exist to receive the result. It also turns the header's more button into the OK
     * button that LoginClick handles.
     */
    public void initView() {
        state = getIntent().getIntExtra("state", 0);
        servant = getIntent().getParcelableExtra("servant");
        typePosition = getIntent().getIntExtra("type_position", 0);
        applyProject = getIntent().getBooleanExtra("apply_project", false);
        projectId = getIntent().getIntExtra("project_id", 0);

        TextView tv = findViewById(cn.pelranor.zsyl.R.id.title);
        projectList = findViewById(R.id.project_list);

        tv.setText(R.string.settled_in_project_choose);

        Button moreBtn = findViewById(R.id.more);
        moreBtn.setText(R.string.ok_btn);
        moreBtn.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        moreBtn.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        moreBtn.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        moreBtn.setPadding(15, 10, 15, 10);
        moreBtn.setVisibility(View.VISIBLE);

        adapter = new ProjectSelectAdapter(this, handler, tag);
        adapter.selectedProjectId = projectId;
        projectList.setAdapter(adapter);
        onRetry();
    }

    /**
     * Request 1021 is the forwarded application step. When it succeeds, this screen also returns
     * RESULT_OK without data, so each screen in the chain closes in turn. A cancelled result
     * leaves the user here to choose again.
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

    /**
     * With state 1, or when applyProject is set or no servant was passed, the project id, name and
     * type_position go back to the caller. Otherwise the servant and project are forwarded under
     * request 1021.
     */
    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                if (projectId == 0) {
                    DateTimeUtils.showToastObject(this, R.string.settled_in_project_choose_none);
                    return;
                }
                Intent intent = new Intent();
                if (state == 1) {
                    intent.putExtra("project_id", projectId);
                    intent.putExtra("project_name", projectName);
                    intent.putExtra("type_position", typePosition);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (applyProject || servant == null) {
                        intent.putExtra("project_id", projectId);
                        intent.putExtra("project_name", projectName);
                        intent.putExtra("type_position", typePosition);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        intent.putExtra("servant", servant);
                        intent.putExtra("project_id", projectId);
                        intent.putExtra("project_name", projectName);
                        // The servant's second image entry picks the next screen. imgs = ["x",
                        // "y"] opens certificate selection with cert_id set to the servant id,
                        // while ["x", ""] or a single entry goes straight to the application form.
                        if (servant.getImgs().size() > 1 && ((String) servant.getImgs().get(1)).length() > 0) {
                            intent.putExtra("cert_id", servant.getId());
                            intent.setClass(this, ServantApplySelectActivity.class);
                        } else {
                            intent.setClass(this, ApplyForServantActivity.class);
                        }
                        startActivityForResult(intent, 1021);
                    }
                }
                break;
        }
    }

    /**
     * 列表滚动条配置
     */
    private SideBar sideBar;

    private void initSideBar() {
        TextView text = findViewById(R.id.select_text);
        sideBar = findViewById(R.id.sidrbar);
        sideBar.setTextView(text);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. When the adapter returns
                // -1 for that section, the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    projectList.setSelection(position);
                }
            }
        });
    }

    /**
     * Interrupts any load still running before releasing the adapter and clearing the list's child
     * views.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (loadThread != null && !loadThread.isInterrupted())
            loadThread.interrupt();
        adapter.release();
        projectList.removeAllViewsInLayout();
    }

    /*------------------------------------加载和刷新----------------------------------------------*/

    // 加载项目列表
    @Override
    public void onRetry() {
        // Only one load at a time: a repeat call while loadThread is set does nothing.
        if (loadThread != null) return;
        // An earlier dialog is dismissed first so wait dialogs are never stacked.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        showStateWithMessage(2, "");
        // Without a servant, the id passed to the thread is 0.
        loadThread = new ServantListThread(servant != null ? servant.getId() : 0, handler, 0);
        loadThread.start();
    }

    /*------------------------------------返回数据处理--------------------------------------------*/
    @Override
    public void handleCustomMessage(Message msg) {

        try {
            switch (msg.what) {
                case 0://普通数据的返回处理
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // An arg1 of 0 replaces the adapter data with an ArrayList payload, and any
                    // other payload empties it. With other arg1 values the previous items stay.
                    if (msg.arg1 == 0) {
                        if (msg.obj instanceof ArrayList) {
                            adapter.setDataList((ArrayList) msg.obj);
                        } else {
                            adapter.clearData();
                        }
                    }
                    // A non-empty list shows state 0. With no items, a String payload becomes the
                    // message shown with state 2; otherwise state 1 is shown.
                    if (adapter.items.size() > 0) {
                        showState(0);
                    } else if (msg.obj != null && msg.obj instanceof String) {
                        showStateWithMessage(2, msg.obj.toString());
                    } else {
                        showState(1);
                    }
                    // Cleared last so that onRetry can start another load.
                    loadThread = null;
                    break;

                case 48:
                    // The selection is recorded only when arg1 holds a positive id and obj a name,
                    // but the adapter is redrawn in every case.
                    if (msg.arg1 > 0 && msg.obj != null) {
                        projectId = msg.arg1;
                        projectName = (String) msg.obj;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // An arg2 of 1 returns the id in arg1 and the name in obj, together with
                    // servant and type_position. Any other value only shows a failure toast.
                    if (msg.arg2 == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("project_id", msg.arg1);
                        intent.putExtra("project_name", (String) msg.obj);
                        intent.putExtra("servant", servant);
                        intent.putExtra("type_position", typePosition);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        DateTimeUtils.showToastObject(this, R.string.link_commit_fail);
                    }
                    break;
                case 3:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (msg.arg2 == 1) {
                        // Here obj is already a result Intent, so only type_position is added
                        // before it is returned.
                        Intent intent = (Intent) msg.obj;
                        intent.putExtra("type_position", typePosition);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        DateTimeUtils.showToastObject(this, R.string.link_commit_fail);
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }
}
