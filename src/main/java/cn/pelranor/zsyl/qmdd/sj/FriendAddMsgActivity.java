/*
 * Lists incoming friend requests and lets the user accept them. NewFriendFetcher loads the list
 * and ReplyFriendAddThread sends an acceptance. They are given the activity's handler with codes 0
 * and 2, and both are stored in the one loadThread field, so a fetch and a reply never overlap.
 * handleCustomMessage routes results: 0 fills the list, 1 shows the empty state, 2 reports a reply
 * and reloads on success, 3 removes a row, and 56 carries an accept action with its request
 * details. An OK result for request 1040 or a new intent also reloads the list.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.contacts2.NewFriendAdapter;

import java.util.ArrayList;

import app.crowd.sync.NewFriendFetcher;
import app.crowd.sync.ReplyFriendAddThread;

public class FriendAddMsgActivity extends NetworkTipsBaseActivity {
    private final String tag = FriendAddMsgActivity.class.getSimpleName();
    ListView listView;
    public NewFriendAdapter adapter;
    Thread loadThread;

    private void initListView() {
        listView = (ListView) findViewById(R.id.normal_listview);
        // The adapter receives this activity's handler along with the tag.
        adapter = new NewFriendAdapter(this, tag, handler, 3);
        listView.setAdapter(adapter);
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Only an ArrayList payload replaces the rows. Any other or missing obj leaves the
                // current rows in place, and the empty check below still runs.
                if (msg.obj != null && msg.obj instanceof ArrayList) {
                    adapter.setItems((ArrayList) msg.obj);
                }
                if (adapter.items.size() == 0)
                    showStateWithTextRes(2, R.string.sj_new_friend_none);  // 没有新的交友消息
                else
                    showState(0);
                loadThread = null;
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Code 1 shows the same empty-state text as an empty list, whatever rows the
                // adapter still holds.
                showStateWithTextRes(2, R.string.sj_new_friend_none);
                loadThread = null;
                break;
            case 2:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // msg.obj must be non-null here, since its text becomes the toast.
                DateTimeUtils.showErrorToast(this, msg.obj.toString());
                // loadThread is cleared before onRetry, which would otherwise return at once
                // because the finished reply thread is still stored.
                loadThread = null;
                // arg1 of 0 marks a successful reply: returnResult is set and the list is fetched
                // again.
                if (msg.arg1 == 0) {
                    returnResult = true; //带回结果
                    onRetry();
                }
                break;
            case 3:
                // The row at index arg2 is removed only when arg1 is 0. The empty-state text
                // appears once the last row is gone.
                if (msg.arg1 == 0) {
                    adapter.removeItem(msg.arg2);
                }
                if (adapter.items.size() == 0) {
                    showStateWithTextRes(2, R.string.sj_new_friend_none);
                }
                break;
            case 56:
                // Accept actions are dropped while a fetch or another reply is running, since both
                // use loadThread.
                if (loadThread != null)
                    return;
                // Only arg1 of 1 starts a reply. The bundle supplies apply_id and gfid, and gfid
                // is sent as a string.
                if (msg.arg1 == 1) {  //通过添加
                    Bundle bundle = msg.getData();
                    if (bundle == null)
                        return;
                    int position = bundle.getInt("position");
                    int gfid = bundle.getInt("gfid");
                    String apply_id = bundle.getString("apply_id");
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                    loadThread = new ReplyFriendAddThread(apply_id, String.valueOf(gfid), handler, 2);
                    loadThread.start();
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        if (loadThread != null)
            return;
        // The wait dialog is only created when none is showing.
        if (dialog == null)
            dialog = DialogUtil.showWaitDialog(this);
        loadThread = new NewFriendFetcher(handler, 0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == this.RESULT_OK) {
            switch (requestCode) {
                // An OK result for request 1040 marks that this screen has a result for its caller
                // and reloads the list.
                case 1040:
                    returnResult = true;
                    onRetry();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        TextView txtTitle = (TextView) findViewById(androidx.media.R.id.title);
        txtTitle.setText(R.string.sj_new_friend);
        initListView();
        onRetry();  //对于耗时较大的操作，可开启个子进程线程实现 例如：网络访问数据
    }

    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter.clearCache();
        super.onDestroy();
    }

    /**
     * 当singleTask或者singleTop启动模式的Activity再次被启动时，会执行该函数
     **/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent triggers a fresh fetch, which onRetry ignores if one is already running.
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finishOnResume is a shared one-shot flag. It is reset before finish so that it closes
        // the screen on just this one resume.
        if (AppState.finishOnResume) {
            AppState.finishOnResume = false;
            finish();
        }
    }
}
