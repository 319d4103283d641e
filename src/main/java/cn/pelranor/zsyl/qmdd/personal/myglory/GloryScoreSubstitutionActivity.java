/*
 * Shows the user's glory score substitution records in a pull-to-refresh list and opens the
 * application form from the bottom button. onCreate builds the screen and calls onRetry. onRetry
 * starts a ScoreSubstitutionListThread that fills the shared info object and reports back through
 * handleCustomMessage with what 0. The handler then fills the adapter from info and picks the page
 * state. The bottom button passes info.apply_data and info.type_datas to
 * GloryScoreSubstitutionApplyActivity with request code 1021. A RESULT_OK from that screen reloads
 * the list.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import app.glory.task.ScoreSubstitutionListThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.adapter.GloryScoreSubstitutionAdapter;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScoreSubstitutionInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class GloryScoreSubstitutionActivity extends NetworkTipsBaseActivity {
    /**
     * Written by the list thread and read on the UI thread in handleCustomMessage. Its apply_data
     * and type_datas are also forwarded to the apply screen, so they reflect the most recent load.
     */
    GloryScoreSubstitutionInfo info = new GloryScoreSubstitutionInfo();
    /**
     * Non-null only while a load thread is running. onRetry checks it so that only one load runs
     * at a time, and handleCustomMessage clears it when the result arrives.
     */
    ScoreSubstitutionListThread task;

    GloryScoreSubstitutionAdapter adapter;
    MsgListView listView;

    private void initViews(){
        TextView title = findViewById(R.id.title);
        title.setText(R.string.glory_substitution);
        findViewById(R.id.layout_bottom_button_wm).setBackgroundColor(this.getResources().getColor(R.color.lucid));
        Button bn = findViewById(R.id.bottom_btn);
        bn.setText(R.string.add_btn);

        View view = findViewById(R.id.glory_score_substitution_item);
        view.setBackgroundColor(this.getResources().getColor(R.color.gray_f0f0f0));
        view.setPadding(spacing/3,spacing/3,spacing/3,spacing/3);

        listView = findViewById(R.id.refresh_listview);
        // Pull-to-refresh goes through onRetry, so a pull made while a load is running only closes
        // the refresh header.
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this,event);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
        });
        // Integer division, so a spacing of 30 gives a 3 px divider and any spacing below 10 gives
        // no visible divider.
        listView.setDividerHeight(spacing/10);
        adapter = new GloryScoreSubstitutionAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.glory_score_substitution_item);
        setContentLayout(R.layout.refresh_listview_divider_lucid);
        addBottomView(R.layout.layout_bottom_button_wm);
        initViews();
        onRetry();
    }

    @Override
    public void LoginClick(View v) {
        // Ignores rapid repeat taps, so the apply screen is not opened twice.
        if (isDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.bottom_btn:
                // If tapped before the first load returns, this sends whatever info currently
                // holds.
                Intent intent = new Intent(this, GloryScoreSubstitutionApplyActivity.class);
                intent.putExtra("apply_data",info.apply_data);
                intent.putExtra("type_datas",info.type_datas);
                startActivityForResult(intent,1021);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1021:
                // The apply screen sets RESULT_OK only after a successful submit, so only a new
                // application triggers a reload.
                if (resultCode == RESULT_OK) {
                    onRetry();
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog =null;
                }
                task = null;
                // arg1 == 0 marks a successful load. arg2 == 1 replaces the list and the apply
                // data, and any other value appends info.datas. A failed load empties the list
                // only when arg2 == 1.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        adapter.setItems(info.datas);
                        adapter.setApplyData(info.apply_data);
                    } else {
                        adapter.addItems(info.datas);
                    }
                } else {
                    if (msg.arg2 == 1) {
                        adapter.clear();
                    }
                }
                // Runs on every outcome so the pull-to-refresh header never stays open.
                listView.completeRefresh(true);
                // An empty list gets a different treatment depending on arg1. A successful but
                // empty load shows state 2 with the server message, and a failure shows the
                // message as an error toast. In both cases msg.obj must be non-null.
                if (adapter.items.size()>0){
                    showState(0);
                }else{
                    if (msg.arg1 == 0) {
                        showStateWithMessage(2, msg.obj.toString());
                    } else {
                        DateTimeUtils.showErrorToast(this, msg.obj.toString());
                    }
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // A load is already in flight, so this only ends the pull gesture and returns without
        // starting a second thread.
        if (task != null) {
            listView.completeRefresh(true);
            return;
        }
        // Any earlier wait dialog is dismissed first so that only one dialog is on screen.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        task = new ScoreSubstitutionListThread(info, handler, 0);
        task.start();
    }
}
