/*
 * Lists visible-friend groups loaded by MallCloseTask and returns the tapped group under "lable"
 * with RESULT_OK. onCreate reads the caller's current "lable_id", wires adapter item clicks to
 * returnSelected and starts the first load through onRetry. Replies with what 0 reach
 * handleCustomMessage, which fills the adapter and switches the page state. onActivityResult
 * applies edits or deletions reported under request code 1022. When the deleted group was the
 * caller's selection, closeActivity later sends its id back so the caller can drop it.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.list.LimitSelAdapter;
import app.ui2.ItemClickListener;
import task.MallCloseTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

import java.util.ArrayList;

/** 选择可见好友组页面 */
public class XqFsLimitLableListActivity extends NetworkTipsBaseActivity {
    ListView listView;

    public LimitSelAdapter adapter;

    Thread loadThread;

    /**
     * Id of the group the caller had selected; a deletion of this id sets returnResult.
     */
    private String labelId;

    @Override
    protected boolean closeActivity(boolean sendBroadcast) {
        // Returns the id only after returnResult was set by deleting the selected group, so the
        // caller learns its choice is gone.
        if (returnResult && labelId != null) {
            Intent intent = new Intent();
            intent.putExtra("lable_id", labelId);
            XqFsLimitLableListActivity.this.setResult(RESULT_OK, intent);
        }
        // With sendBroadcast true the result is set but finish is not called here; true is
        // returned in both cases.
        if (!sendBroadcast) {
            XqFsLimitLableListActivity.this.finish();
        }
        return true;
    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.normal_listview_darkline_divider);

        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.txl_lable_sel);
        labelId = getIntent().getStringExtra("lable_id");
        listView = (ListView) findViewById(R.id.normal_listview);
        adapter = new LimitSelAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int pos2) {
                // position indexes adapter.items, whose entries are cast to XqfsLimitLableBean.
                returnSelected((XqfsLimitLableBean) adapter.items.get(position));
            }
        });
        listView.setAdapter(adapter);
        showStateWithMessage(2, "");
        // onRetry doubles as the first load, so the loadThread guard and the wait dialog apply
        // here as well.
        onRetry();
    }

    @Override
    public void onRetry() {
        if (loadThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new MallCloseTask(handler, 0);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        try {
            if (msg.what == 0) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cleared before the reply is parsed, so a later retry can start even if the code
                // below throws.
                loadThread = null;
                // A reply that is not a list leaves the current items unchanged. If the list is
                // then empty, state 2 is shown with obj's text when obj is not a list.
                if (msg.obj != null && msg.obj instanceof ArrayList) {
                    ArrayList<XqfsLimitLableBean> labels = (ArrayList<XqfsLimitLableBean>) msg.obj;
                    adapter.setItems(labels);
                }
                // The state follows the adapter contents, not this reply, so a failed reload after
                // an earlier success still shows the old list.
                if (adapter.items.size() > 0) {
                    showState(0);
                } else {
                    showStateWithMessage(2, msg.obj instanceof ArrayList ? "" : msg.obj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 处理分组被编辑或删除后返回的结果 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1022: {
                    // A missing position defaults to -1, which fails the range check below, so
                    // such an edit is ignored.
                    int position = data.getIntExtra("sel_pos", -1);
                    String id = data.getStringExtra("lable_id");
                    XqfsLimitLableBean sel = data.getParcelableExtra("lable");
                    // A deletion comes back as an id with no bean; the whole list is reloaded
                    // instead of removing a single row.
                    if (sel == null && id != null) { //删除事件
                        if (labelId != null && labelId.equals(id)) {
                            returnResult = true;
                        }
                        onRetry();
                    } else if (sel != null && position >= 0 && position < adapter.items.size
                            ()) {
                        XqfsLimitLableBean source = (XqfsLimitLableBean) adapter.items.get(position);
                        // The ids must match so a position that now points to a different row does
                        // not overwrite it; for example, an edit result for position 2 with
                        // another group's id changes nothing.
                        if (source.getGroup_id().equals(sel.getGroup_id())) {
                            source.setGroup_name(sel.getGroup_name());
                            source.setMember_name(sel.getMember_name());
                            source.setMember_name_gfid(sel.getMember_name_gfid());
                            // Clearing and refilling keeps the same list object that the adapter
                            // row already holds.
                            source.getSelect_friend().clear();
                            source.getSelect_friend().addAll(sel.getSelect_friend());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    public void returnSelected(XqfsLimitLableBean label) {
        Intent intent = new Intent();
        intent.putExtra("lable", label);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the base class tears down the activity.
        adapter.release();
        super.onDestroy();
    }
}
