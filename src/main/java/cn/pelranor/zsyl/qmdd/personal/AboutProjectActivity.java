/*
 * Shows a list of sports projects with an alphabet side bar that jumps to the first project under
 * the touched letter. onCreate builds the header, list and side bar, then calls onRetry. onRetry
 * shows a wait dialog and starts a ProjectLoader thread on the inherited handler with code 0.
 * handleCustomMessage case 0 closes the dialog, fills the adapter and clears loadThread so that a
 * later retry can load again. onDestroy interrupts a running loader and clears the adapter's image
 * cache.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

import app.task2.ProjectLoader;

public class AboutProjectActivity extends NetworkTipsBaseActivity {
    /**
     * Non-null only while a load is running: onRetry checks it to refuse a second loader, and
     * message case 0 sets it back to null.
     */
    Thread loadThread;
    ListView listView;
    AboutProjectAdapter adapter;
    private SideBar sideBar;
    @Override
    public void LoginClick(View v) {
        if(v.getId() == R.id.back)finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginAllowed = false;
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.project_filter);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        TextView sel_text = (TextView) findViewById(io.dcloud.base.R.id.select_text);
        listView = findViewById(R.id.project_list);
        //设置列表头显示文本
        String filterName = getIntent().getStringExtra("title");
        // Falls back to the sports project string when the launching intent has no "title" extra.
        filterName = (filterName == null ? getString(R.string.sports_project) : filterName);
        title.setText(filterName);
        Button btn_more = findViewById(R.id.more);
        btn_more.setVisibility(View.GONE);

        // 初始化右侧工具条
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(sel_text);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        //初始化数据显示
        adapter = new AboutProjectAdapter(this);
        listView.setAdapter(adapter);
        //显示等待对话框，加载项目列表(0)
        onRetry();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 0:
                //查询项目加载完成
                if (dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
                // The result is used only when arg1 is 0 and obj is an ArrayList; any other result
                // keeps the old rows, but the dialog is still closed and loadThread is still
                // cleared below.
                if (msg.arg1 == 0 && msg.obj != null && msg.obj instanceof ArrayList) {
                    adapter.setDataList((ArrayList) msg.obj);
                }
                // Clearing the guard lets onRetry start a fresh load after this one has ended.
                loadThread = null;
                break;
            case 1:
                //刷新列表显示
                adapter.notifyDataSetChanged();
                break;
            case 2:
                //查询项目失败
                DateTimeUtils.showToastResourceShort(this, R.string.no_data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a loader still running when the page closes; the adapter's cached images are
        // then released.
        if(loadThread!=null&&!loadThread.isInterrupted())loadThread.interrupt();
        if(adapter!=null)adapter.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRetry() {
        // While a loader is running this returns at once, so repeated retries never start parallel
        // loaders or stack wait dialogs.
        if (loadThread!=null)return;
        // Closes any old dialog first, so only one wait dialog is open while the new loader runs.
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        //显示等待对话框，加载项目列表
        loadThread = new ProjectLoader(handler, 0);
        loadThread.start();
    }
}
