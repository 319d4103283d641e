/*
 * Shows a paged, filterable list of the user's qualifications. Each load runs loadTask on a new
 * worker Thread, which asks GameTeamApi for one page and passes it the shared info object. The
 * reply reaches handleCustomMessage, which sets the page state, builds the category and project
 * filter names once, and replaces or appends adapter rows. onRetry reloads from page 1 and is
 * triggered by pull-to-refresh, the audit toggle, a filter choice, or a RESULT_OK return from a
 * detail screen the adapter opened. Scrolling to the bottom fetches the next page while loading is
 * false and rows remain.
 */
package cn.pelranor.zsyl.qmdd.personal.qualification;

import app.text.FormatUtils;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.api.GameTeamApi;
import cn.pelranor.zsyl.qmdd.bean.UserQualificationInfo;
import app.ui2.ListPopupMenu;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.util.ArrayList;

public class QualificationActivity extends NetworkTipsBaseActivity {
    /**
     * Current 1-based page; loadTask advances it, and a pending reloadFlag resets it to 1.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Shared with the worker thread: its type, project_id and if_screen filters go to the API
     * call, and handleCustomMessage then reads total, datas and the filter lists from it.
     */
    private UserQualificationInfo info = new UserQualificationInfo();
    private QualificationAdapter adapter;

    private MsgListView listView;
    private Dialog progressDialog;

    /**
     * Stops the scroll listener from starting a second next-page load; it is set before that
     * thread starts and cleared only when a reply is handled.
     */
    private boolean loading = false;
    private CheckBox auditCheckBox;
    private LinearLayout categoryLayout, projectLayout;
    private TextView categoryText, projectText;

    /**
     * Positions of the current filter choices, passed to ListPopupMenu so the list marks the
     * selected row when it opens again.
     */
    private int categoryIndex, projectIndex;

    private ArrayList<String> categoryNames;
    private ArrayList<String> projectNames;

    private int pressedColor, whiteColor;
    ListPopupMenu popup;

    private Thread loadThread;

    /**
     * Set by onRetry so the next loadTask run fetches page 1 instead of advancing.
     */
    boolean reloadFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.qualification_activity);
        setContentLayout(R.layout.refresh_listview_divider_lucid);
        findViews();
        setupAdapter();

        showState(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1040 is the request code the adapter uses to open a qualification's details, so a
        // successful return reloads from page 1.
        if (resultCode == RESULT_OK && requestCode == 1040) {
            onRetry();
        }
    }

    @Override
    public void onRetry() {
        // Each reload shows a wait dialog that the reply's handling dismisses.
        progressDialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // Must be set before the thread starts, since loadTask reads it on the worker.
        reloadFlag = true;
        loadThread = new Thread(loadTask);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Starts a load without the wait dialog or reloadFlag, so page follows loadTask's
            // usual advance rule.
            case 1:
                showState(0);
                loadThread = new Thread(loadTask);
                loadThread.start();
                break;

            // Reply to a load: a total of -1 shows state 1, 0 shows state 2, and any other count
            // shows the list.
            case 2:
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (info.total == -1) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    showState(1);
                } else if (info.total == 0) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    showState(2);
                } else {
                    showState(0);
                }

                // Names are built only while the list is empty, so the first reply carrying both
                // type_datas and project_datas fixes them; if either is missing, empty lists are
                // stored and the next reply tries again.
                if (categoryNames == null || categoryNames.size() == 0) {
                    if (info.project_datas != null && info.project_datas.size() > 0 && info.type_datas != null && info.type_datas.size() > 0) {
                        ArrayList<String> type = new ArrayList<>();
                        for (int i = 0; i < info.type_datas.size(); i++)
                            type.add(info.type_datas.get(i).f_name);
                        ArrayList<String> project = new ArrayList<>();
                        for (int i = 0; i < info.project_datas.size(); i++)
                            project.add(info.project_datas.get(i).project_name);
                        setFilterData(type, project);
                    } else
                        setFilterData((ArrayList<String>) null, null);
                }

                if (adapter != null && info.total > 0 && info != null) {
                    // An arg2 of 1 replaces the rows; any other value appends this page to the
                    // rows already shown.
                    if (msg.arg2 == 1)
                        adapter.setData(info.datas);
                    else
                        adapter.addData(info.datas);
                }
                listView.completeRefresh(true);

                // Clearing this lets the scroll listener request another page.
                loading = false;
                break;
        }
    }

    private void setupAdapter() {
        pressedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.menu_pressed);
        whiteColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        adapter = new QualificationAdapter(this);
        listView.setDividerHeight(10);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        // Initial load from page 1, started once the adapter and scroll listener are in place.
        onRetry();
    }

    private void setFilterData(ArrayList<String> type, ArrayList<String> project) {
        // Fresh lists on each call, so no names carry over from an earlier call; null inputs leave
        // them empty.
        categoryNames = new ArrayList<>();
        if (type != null)
            categoryNames.addAll(type);
        projectNames = new ArrayList<>();
        if (project != null)
            projectNames.addAll(project);
    }

    /**
     * 加载下页数据的类
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Advances only while rows remain past the current page: with pageSize 10 and total
            // 25, page goes 1 to 2 (10 < 25), 2 to 3 (20 < 25), then stays 3 (30 is not below 25).
            // A pending reload then overrides this.
            if (page * pageSize < info.total)
                page++;
            if (reloadFlag) {
                reloadFlag = false;
                page = 1;
            }
            // The handler and code 2 match the second branch of handleCustomMessage, which
            // consumes the result.
            GameTeamApi.loadQualifications(info, page, pageSize, handler, 2);

            loadThread = null;
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A fetch starts only when scrolling settles with the last row visible, no load is
            // running, and the list holds fewer rows than info.total.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!loading && info.total > adapter.items.size()) {
                    loading = true;
                    progressDialog = DialogUtil.showWaitDialogWithMessage(QualificationActivity.this, "");
                    loadThread = new Thread(loadTask);
                    loadThread.start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * 查找资源
     */
    private void findViews() {
        ((TextView) findViewById(cn.pelranor.zsyl.R.id.title)).setText(FormatUtils.nullToEmpty(getIntent().getStringExtra("title")));
        auditCheckBox = (CheckBox) findViewById(R.id.cb_audit);
        categoryLayout = (LinearLayout) findViewById(R.id.all_category);
        projectLayout = (LinearLayout) findViewById(R.id.all_project);
        categoryText = (TextView) findViewById(R.id.tv_category);
        projectText = (TextView) findViewById(R.id.tv_project);

        //更新数据
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        // Pull-to-refresh reloads from page 1; its scroll callbacks do nothing.
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The open wait dialog is dismissed before the adapter is released and the references are
        // dropped.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (adapter != null)
            adapter.release();
        info = null;
        adapter = null;
        loadThread = null;
        System.gc();
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == R.id.ll_audit) {
            // Toggles the audit filter: if_screen becomes 1 when the box turns checked and 0 when
            // it turns unchecked, then the list reloads from page 1.
            if (auditCheckBox.isChecked()) {
                info.if_screen = 0;
                auditCheckBox.setChecked(false);
            } else {
                info.if_screen = 1;
                auditCheckBox.setChecked(true);
            }
            onRetry();
        } else if (id == R.id.all_category) {
            // Only one popup is open at a time, so any previous one is closed first.
            if (popup != null)
                popup.dismiss();
            // The popup opens only after a reply has supplied filter names.
            if (categoryNames != null && categoryNames.size() > 0) {
                popup = new ListPopupMenu(this, categoryLayout, categoryNames,
                        pressedColor, whiteColor, categoryIndex, 0,
                        getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), categoryText.getTextSize(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                        categoryText.setText(categoryNames.get(position));
                        // categoryNames was built in the same order as type_datas, so the clicked
                        // position selects the matching entry.
                        info.type = info.type_datas.get(position).f_id;
                        // The stored index marks this row next time the popup opens, and the
                        // reload applies the new info.type from page 1.
                        categoryIndex = position;
                        onRetry();
                        popup.dismiss();
                        popup = null;
                    }
                }, categoryLayout);
            }
        } else if (id == R.id.all_project) {
            if (popup != null)
                popup.dismiss();
            if (projectNames != null && projectNames.size() > 0) {
                popup = new ListPopupMenu(this, projectLayout, projectNames,
                        pressedColor, whiteColor, projectIndex, 0,
                        getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black), projectText.getTextSize(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                        projectText.setText(projectNames.get(position));
                        // projectNames follows the order of project_datas, so position maps directly to
                        // the chosen project.
                        info.project_id = info.project_datas.get(position).project_id;
                        // The stored index marks this row next time the popup opens, and the
                        // reload applies the new project_id from page 1.
                        projectIndex = position;
                        onRetry();
                        popup.dismiss();
                        popup = null;
                    }
                }, projectLayout);
            }
        }
    }
}
