/*
 * Lets the user pick one or more chat targets across three tabs and forwards one message to each.
 * init reads the message from the launching Intent and builds a SendToTabManager whose itemMap
 * holds the selections. Either the confirm button or, in single-pick mode, a row click calls
 * sendMessages. sendMessages shows a wait dialog and runs sendRunnable on a new thread; that
 * thread turns itemMap into one comma-joined batch via fillSendData, stores it through ChatDb and
 * posts back to handler on the main thread. On success the activity returns RESULT_OK with the
 * target count, and the sending flag blocks another send until the worker ends.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.bean.ImMsgHistoryBean;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.sj.bean.SjSendtoBean;
import cn.pelranor.zsyl.qmdd.sj.bean.SjSendtoItem;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.contacts2.SendToTabManager;

import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.Set;

import app.ui2.ItemClickListener;

import chatcore.ChatRouter;

public class SjSendToActivity extends MyBaseActivity {
    public final String tag = SjSendToActivity.class.getSimpleName();

    Button btnMore;
    Button btnLt;
    Button btnQz;
    Button btnTxl;
    SendToTabManager tabManager;
    int normalColor, selectColor;

    int thirdShare = 0;
    String changelessFriend;
    /**
     * Only 0 together with msgType 46 makes fillSendData forward each entry of a merged record
     * separately; init defaults it to 1 when the extra is absent.
     */
    int sendType = 0;
    /**
     * Both default to -1 when absent and are passed unchanged into every built message.
     */
    int msgTime, msgType;
    String msgStr, linkUrl;

    private StringBuffer sendData;//转发信息
    private int sendNum;//转发数量

    /**
     * Set by sendMessages and cleared by the worker thread after it posts its result; while it is
     * true, further send requests return at once.
     */
    boolean sending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sj_sendto);

        init();
    }

    private void init() {
        Intent data = getIntent();
        thirdShare = data.getIntExtra("third_share", 0);
        sendType = data.getIntExtra("send_type", 1);
        changelessFriend = FormatUtils.nullToEmpty(data.getStringExtra("changeless_friend"));
        msgTime = data.getIntExtra("msg_time", -1);
        msgType = data.getIntExtra("msg_type", -1);
        msgStr = data.getStringExtra("msg_str");
        linkUrl = FormatUtils.nullToEmpty(data.getStringExtra("linkurl"));
        Log.e("SJSendTo ", data.getExtras().toString());
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.forwording_msg);
        btnMore = (Button) findViewById(R.id.btn_more);
        btnMore.setText(R.string.ok_btn);
        btnLt = (Button) findViewById(R.id.share_lt);
        btnQz = (Button) findViewById(R.id.share_qz);
        btnTxl = (Button) findViewById(R.id.share_txl);
        MyScrollLayout tab_layout = (MyScrollLayout) findViewById(R.id.view_pager);
        tabManager = new SendToTabManager(tab_layout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                // When showFirstItem is true, a click only updates the confirm button's count,
                // e.g. three checked rows give the ok_btn_selnum text with 3; otherwise a single
                // click forwards at once.
                if (tabManager.showFirstItem) {
                    if (tabManager.itemMap.isEmpty()) btnMore.setText(R.string.ok_btn);
                    else
                        btnMore.setText(getString(R.string.ok_btn_selnum, tabManager.itemMap.size()));
                } else {
                    sendMessages();
                }
            }
        });
        // Three tab beans with ids 1 to 3, one for each of the share_lt, share_qz and share_txl
        // buttons, each carrying its tab's share_*_none string.
        ArrayList<SjSendtoBean> lists = new ArrayList<>();
        lists.add(new SjSendtoBean(1, getString(R.string.share_lt_none)));
        lists.add(new SjSendtoBean(2, getString(R.string.share_qz_none)));
        lists.add(new SjSendtoBean(3, getString(R.string.share_txl_none)));
        tabManager.setData(lists);
        // Read once here and used by switchTab to recolour the three tab buttons.
        normalColor = getResources().getColor(R.color.black_1a1a1a);
        selectColor = getResources().getColor(R.color.orange_ff9936);
    }

    private void sendMessages() {
        if (sending) return;
        //转发的数据源为空，不予处理，同时界面提示请选择
        if (tabManager.itemMap.size() == 0) {
            DateTimeUtils.showToastResource(this, R.string.forwording_msg_select_notify);
            return;
        }
        sending = true;
        // Replaces any wait dialog still showing, so handler later dismisses the one that belongs
        // to this send.
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(SjSendToActivity.this, "");
        // The database work runs off the main thread; its outcome reaches the UI only through
        // handler.
        new Thread(sendRunnable).start();

    }

    Runnable sendRunnable = new Runnable() {//循环插入数据
        @Override
        public void run() {
            if (fillSendData()) {//填充数据源成功，即有被勾选对象
                while (ChatDb.insertBatch(sendData.toString()) > 0) ;
                handler.sendEmptyMessage(0);
            } else handler.sendEmptyMessage(1);
            // Cleared only after the result message is posted, so a new send from the UI cannot
            // start while this one is still writing.
            sending = false;
        }
    };

    /**
     * Bound to the main looper, so dialog handling, setResult and finish run on the UI thread even
     * though messages come from the worker thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://转发成功
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Flags the shared AppState so other screens can tell that stored messages
                    // changed.
                    AppState.messagesChanged = true;
                    Intent data = new Intent();
                    data.putExtra("num", sendNum);//所选数量
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case 1://数据源为空
                    // Nothing was built, so only the dialog is closed and the activity stays open
                    // for a new choice.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * Builds one payload in sendData from every non-null entry of itemMap and stores the target
     * count in sendNum; returns false when no target or no message results. Example: two targets
     * and a merged record of three entries give six messages joined by five commas, and sendNum is
     * 2, not 6.
     */
    private boolean fillSendData() {
        Set<String> set = tabManager.itemMap.keySet();
        sendData = new StringBuffer();
        int selectedCount = 0;//选中数量
        for (String key : set) {
            SjSendtoItem bean = (SjSendtoItem) tabManager.itemMap.get(key);
            // Null values are skipped and not counted, so sendNum counts only real targets.
            if (bean == null) continue;
            ++selectedCount;
            int talktype = bean.group;
            //类型46：将合并记录中的消息逐条转发
            if (sendType == 0 && msgType == 46) {
                // msgStr is parsed as a merged record; each entry is sent with its own content and
                // share_type in place of msgStr and msgType, while msgTime and linkUrl stay
                // shared.
                ImMsgHistoryBean msgs = new ImMsgHistoryBean(msgStr);
                for (ImMsgHistoryBean.ImMsgHistoryItem item : msgs.datas) {
                    String message = ChatRouter.buildMessage(bean.id, talktype,
                            bean.account,
                            item.content, msgTime, "", item.share_type(),
                            AppState.userId, linkUrl);
                    // A comma goes before every message except the first, keeping one
                    // comma-separated list across all targets.
                    if (sendData.length() > 0) sendData.append(",");
                    sendData.append(message);
                }
            } else {
                String message = ChatRouter.buildMessage(bean.id, talktype,
                        bean.account,
                        msgStr, msgTime, "", msgType,
                        AppState.userId, linkUrl);
                if (sendData.length() > 0) sendData.append(",");
                sendData.append(message);
            }
        }
        // On false, sendNum keeps its old value; handler reads it only after a true result.
        if (selectedCount == 0 || sendData.length() == 0) return false;
        sendNum = selectedCount;
        return true;
    }

    /**
     * Does nothing if the tab is already current. Indexes 0, 1 and 2 highlight the chat, group and
     * contact buttons; any other index leaves all three unhighlighted.
     */
    private void switchTab(int tabIndex) {
        if (tabManager.currentIndex == tabIndex) return;
        btnLt.setTextColor(normalColor);
        btnQz.setTextColor(normalColor);
        btnTxl.setTextColor(normalColor);
        switch (tabIndex) {
            case 0:
                btnLt.setTextColor(selectColor);
                break;
            case 1:
                btnQz.setTextColor(selectColor);
                break;
            case 2:
                btnTxl.setTextColor(selectColor);
                break;
        }
        tabManager.setCurrentTab(tabIndex);
    }

    /**
     * Click entry for the layout's buttons: back calls closeActivity(false), confirm sends only in
     * multi-pick mode because single-pick sends on the row click, and the three tab buttons switch
     * to tabs 0, 1 and 2.
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeActivity(false);
                break;
            case R.id.btn_more:
                if (tabManager.showFirstItem) sendMessages();
                break;
            case R.id.share_lt:
                switchTab(0);
                break;
            case R.id.share_qz:
                switchTab(1);
                break;
            case R.id.share_txl:
                switchTab(2);
                break;
        }
    }
}
