/*
 * Shows a list of projects for picking one and returns the chosen project's id and name to the
 * caller. onCreate reads the launch extras and builds the list with a header of history tags. It
 * starts two threads: one loads the projects and posts message 0 with the list, and the other
 * loads the user's history into projectList and posts message 3. handleCustomMessage applies both
 * results on the handler thread and closes the wait dialog. Taps in either list only update
 * projectId and projectTitle. The confirm button saves that pair to history and returns it with
 * RESULT_OK.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.basetype.ProjectSelectAdapter;
import app.basetype.ProjectTagAdapter;
import app.api.ClubDataApi;
import app.ui2.ItemClickListener;
import app.task2.ProjectLoader;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.bean.ProjectHistoryBean;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

/**
 * 负责把所有项目名显示在列表中
 */

public class Project_listActivity extends NetworkTipsBaseActivity {
    private final String TAG = Project_listActivity.class.getSimpleName();
    ProjectSelectAdapter adapter;
    ListView listView;
    boolean loading = false;
    int pageIndex = 0;
    int selectedIndex = 0;
    /**
     * Starts as the "project_id" extra, so confirming without a tap returns the preselected
     * project.
     */
    int projectId;
    private SideBar sideBar;
    Button moreButton;
    private View headView;
    int pendingCount = 0;
    Thread loadProjectsThread;
    String projectTitle = "";
    /**
     * "nolimit" extra, passed to the history query.
     */
    int noLimit = 0;
    String clubId;
    private LineWrapLayout historyLayout;
    private ProjectTagAdapter historyAdapter;
    private Thread loadHistoryThread;
    /**
     * Holds the history rows loaded by loadProjectsRunnable and read by message 3. It is not the
     * project list.
     */
    private ArrayList projectList;
    // 取历史记录
    Runnable loadProjectsRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread and hands the result over through message 3.
            projectList = ChatDao.loadProjectHistory(AppState.userId, noLimit);
            handler.sendEmptyMessage(3);
            loadHistoryThread = null;
        }
    };
    // 取项目列表
    public Runnable loadLocalProjectsRunnable = new Runnable() {
        @Override
        public void run() {
            // Local list, separate from the projectList field, handed to the handler as the
            // message object.
            ArrayList projectList = null;
            // A club_id that parses to a positive number selects the club's own projects;
            // otherwise the projects are loaded, then read back from the local database.
            if (FormatUtils.parseInt(clubId) > 0) {
                // 取俱乐部定制项目列表
                projectList = ClubDataApi.fetchClubProjects(clubId);
            } else {
                ProjectLoader.loadProjects();
                projectList = ProjectDb.queryProjects(Project_listActivity.this, false, false);
            }
            handler.sendMessage(handler.obtainMessage(0, projectList));
            loadProjectsThread = null;
        }
    };

    @Override
    public void onRetry() {

    }

    // 处理自定义事件
    @Override
    public void handleCustomMessage(Message msg) {
        // Any exception while updating the views is printed and swallowed, so one bad message does
        // not end the screen.
        try {
            switch (msg.what) {
                case 0:
                    // Closes the wait dialog opened in onCreate before the load started.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // A null list keeps whatever the adapter already shows.
                    if (msg.obj != null)
                        adapter.setItems((ArrayList) msg.obj);
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    DateTimeUtils.showToastText(this, getString(R.string.no_data));
                    break;
                case 3: // 历史记录
                    if (projectList != null)
                        historyAdapter.replaceItems(projectList, false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 页面单击事件处理
    @Override
    public void LoginClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.back) { // 返回
            if (loadProjectsThread != null)
                loadProjectsThread = null;
            finish();
        } else if (id == R.id.more) {
            // Saves the current selection as history before returning it, so it appears among the
            // history tags next time.
            ChatDao.saveProjectHistory(AppState.userId, projectTitle, projectId);
            intent = new Intent();
            intent.putExtra("project_id", projectId);
            intent.putExtra("project_name", projectTitle);
            // The "filter" extra is returned unchanged from the launching intent, defaulting to 0.
            intent.putExtra("filter", this.getIntent().getIntExtra("filter", 0));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginAllowed = false;
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.project_filter);
        this.noLimit = getIntent().getIntExtra("nolimit", 0);
        this.projectId = getIntent().getIntExtra("project_id", 0);
        clubId = FormatUtils.nullToEmpty(getIntent().getStringExtra("club_id"));
        String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        TextView titleView = (TextView) this.findViewById(R.id.title);
        TextView selectText = (TextView) this.findViewById(R.id.select_text);
        listView = (ListView) this.findViewById(R.id.project_list);
        headView = View.inflate(this, R.layout.project_list_head, null);
        // The header holding the history tags is added before setAdapter, so it sits above the
        // project rows.
        listView.addHeaderView(headView);
        historyLayout = (LineWrapLayout) headView.findViewById(R.id.gv_history);
        if (title.length() > 0) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.choose_project);
        }
        moreButton = (Button) this.findViewById(R.id.more);
        moreButton.setTextColor(getResources().getColor(R.color.black));
        moreButton.setBackgroundColor(getResources().getColor(R.color.lucid));
        moreButton.setTextAppearance(this, R.style.gray_content);
        moreButton.setPadding(15, 10, 15, 10);
        moreButton.setText(R.string.ok_btn);
        moreButton.setVisibility(View.VISIBLE);
        adapter = new ProjectSelectAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int tag0, int index) {
                // tag0 is ignored, and index points into the adapter's items, which are
                // ClubProject entries.
                Project_listActivity.this.projectId = ((ClubProject) adapter.items.get(index)).getId();
                Project_listActivity.this.projectTitle = ((ClubProject) adapter.items.get(index)).getTitle();
            }
        });
        // Marks the incoming project as selected in the list.
        adapter.selectedProjectId = projectId;
        listView.setAdapter(adapter);
        dialog = DialogUtil.showWaitDialog(this);
        loadProjectsThread = new Thread(loadLocalProjectsRunnable);
        loadProjectsThread.start();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(selectText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter to the first row of that section; -1 means no project
                // starts with it. The header count is added, so position 3 with one header selects
                // row 4.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        });
        historyAdapter = new ProjectTagAdapter(historyLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int tag0, int index) {
                // History items are ProjectHistoryBean entries, so a history tap sets the same
                // pair that a list tap sets.
                Project_listActivity.this.projectId = ((ProjectHistoryBean) historyAdapter.items.get(index)).getProject_id();
                Project_listActivity.this.projectTitle = ((ProjectHistoryBean) historyAdapter.items.get(index)).getProject_title();
            }
        });
        historyAdapter.setSelectedId(projectId);
        // 取历史记录
        loadHistoryThread = new Thread(loadProjectsRunnable);
        loadHistoryThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the project loader if it is still referenced.
        if (loadProjectsThread != null && !loadProjectsThread.isInterrupted()) {
            loadProjectsThread.interrupt();
        }
        // Clears the adapter's cache after the base class has been destroyed.
        adapter.clearCache();
        listView.removeAllViewsInLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
