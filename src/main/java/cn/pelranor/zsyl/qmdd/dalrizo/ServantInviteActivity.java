/*
 * Shows a club invitation form, loads its fields on a worker thread and sends the filled form on
 * another thread. onCreate reads club_id and project_id from the launching Intent, builds the
 * adapter over the list layout and calls onRetry, whose thread posts the loaded type list to the
 * handler as message 0. The bottom button validates adapter.items and starts InviteSendThread,
 * whose outcome handleCustomMessage handles under case 1. Both paths share loadThread, and a
 * result for request 1020 changes the chosen option of one form row.
 */
package cn.pelranor.zsyl.qmdd.dalrizo;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.data.InviteDataSource;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.dalrizo.task.InviteSendThread;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

/**
 * 客服邀请
 */
public class ServantInviteActivity extends NetworkTipsBaseActivity{
    private final String TAG = ServantInviteActivity.class.getSimpleName();
    /**
     * Holds the form rows; validation, the 1020 result and the send thread all read its items
     * list, which case 0 replaces once loading ends.
     */
    BaseTypeFormAdapter adapter;
    public LinearLayout listView;
    /**
     * Set while a load or send thread runs, so onRetry returns early; the runnable and the handler
     * both set it back to null.
     */
    Thread loadThread;
    String clubId; // 社团号
    int projectId; // 入驻项目

    /**
     * Runs off the main thread; the list, which may be null, reaches the UI as what 0, and case 0
     * skips a null list.
     */
    public Runnable loadRunnable =new Runnable() {
        @Override
        public void run() {
            ArrayList<BaseTypeInforBean> s = InviteDataSource.loadTypeList();
            handler.sendMessage(handler.obtainMessage(0, s));
            loadThread = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.edit_list_scrollview);
        addBottomView(R.layout.layout_bottom_button_wm);

        clubId = getIntent().getStringExtra("club_id");
        // A missing project_id gives 0.
        projectId = getIntent().getIntExtra("project_id", 0);

        TextView mTitle = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        mTitle.setText(R.string.settled_in_club_invite);

        Button addBtn = (Button) findViewById(R.id.more);
        addBtn.setBackgroundResource(R.drawable.join_a2_12);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer math: a spacing of 10 gives a margin of 12 on each side.
        int w1 = spacing * 12 / 10;
        layoutParams1.setMargins(w1, w1, w1, w1);
        addBtn.setLayoutParams(layoutParams1);
        addBtn.setVisibility(View.GONE);

        Button sendInviteBtn = (Button) findViewById(R.id.bottom_btn);
        sendInviteBtn.setText(R.string.send_invite_btn);

        listView = (LinearLayout) findViewById(R.id.edit_list_view);
        adapter = new BaseTypeFormAdapter(listView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int eventID) {

            }
        });
        // Starts the first load of the form fields.
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1020:
                if (data == null) return;
                int position = data.getIntExtra("type_position", -1);
                int sofaID = data.getIntExtra("sel", -1);
                // Both indexes are checked against the current rows and that row's options, so the
                // -1 defaults from missing extras, or position 3 when only 3 rows exist, end here.
                if (position <= -1 || position >= adapter.items.size()) return;
                if (sofaID <= -1 || sofaID >= adapter.items.get(position).getType_list().size())
                    return;
                // Records the choice on the row, then hands its id and title to the adapter to
                // show.
                adapter.items.get(position).setType_sel(sofaID);
                int id = ((BaseTypeBean) adapter.items.get(position).getType_list().get(sofaID)).getId();
                String pos = ((BaseTypeBean) adapter.items.get(position).getType_list().get(sofaID)).getTitle();
                adapter.setTypeIdAndTitle(id, pos, position);
                break;
        }
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // 发送邀请
            case R.id.bottom_btn:
                // A form that fails validation sends nothing.
                if (!BaseTypeUtil.validate(this, adapter.items)) return;
                // Any earlier dialog is dismissed before the reference is replaced, so it is not
                // left on screen.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                // Stored in loadThread, so a retry cannot start a load while the send runs.
                loadThread = new InviteSendThread(clubId, projectId, adapter.items, handler, 1);
                loadThread.start();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, TAG + " mag-> " + msg.what);
        switch (msg.what) {
            case 0:
                if(msg.obj != null){
                    adapter.replaceItems((ArrayList<BaseTypeInforBean>) msg.obj, false);
                }
                // The dialog is dismissed but the reference kept; the next onRetry or send
                // dismisses it again and replaces it.
                if(dialog != null) dialog.dismiss();
                loadThread = null;
                break;
            case 1:
                loadThread = null;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // An arg2 of 1 shows the fixed success text; 2 with a non-null obj shows that
                // string; any other outcome also shows obj as text.
                if (msg.arg2 == 1) {
                    DateTimeUtils.showToastObject(this, R.string.settled_servant_invite_succ);
                    return;
                }
                if (msg.arg2 == 2 && msg.obj != null) {
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                    return;
                }
                DateTimeUtils.showToastObject(this, (String) msg.obj);
                break;
        }
    }
    @Override
    public void onRetry() {
        // Only one thread at a time: a held reference means a load or send is still underway.
        if (loadThread != null) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }
}
