/*
 * Lists the user's chat groups, marks those already chosen, and sends a message string to one
 * group, to every chosen entry, or, in reminder mode, hands each group to XqFs_remind and returns
 * the selection. onRetry starts loadGroupsTask on a worker thread, which reads groups from ChatDao
 * and posts them as message 0; handleCustomMessage then fills GroupSelectAdapter. The
 * selectedFriends list comes from the launching intent, is shared with the adapter and XqFs_remind
 * results, and is returned through finishWithResult. A static instance lets reloadCurrent trigger
 * requestReload, whose message 1 calls onRetry again.
 */
package cn.pelranor.zsyl.qmdd.chat;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.image.ImageCache;
import app.imageload.ImageLoader;
import cn.pelranor.zsyl.qmdd.chat.bean.ImMsgHistoryBean;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.callback.ReloadListener;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.adapter.GroupSelectAdapter;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.xq.XqFs_remind;

import java.util.ArrayList;

/**
 * Implements ReloadListener so other code can ask the open screen to reload its groups through
 * reloadCurrent.
 */
public class MsgSendToGroup extends NetworkTipsBaseActivity implements ReloadListener {
    final String TAG = MsgSendToGroup.class.getSimpleName();
    ListView listView;
    Button noneButton;
    private SideBar sideBar;
    private TextView dialogText;
    Dialog loadingDialog;
    GroupSelectAdapter adapter;
    Button moreButton;
    Thread loadThread;
    /**
     * Kept from the intent only when type is 16; for every other type onCreate resets it to 0
     * before any send.
     */
    int time;
    int type;
    int shareTo = 0; //0为正常转发  1为答案分享  2为发送提醒
    int sendType = 1; //1为非批量转发  0为逐条转发
    /**
     * Stays -1 when the intent gives no limit. A value of 1 selects single-target mode, where the
     * confirm button is hidden and tapping a group opens the send dialog.
     */
    int total = -1;
    String str;
    FrameLayout frameLayout;
    /**
     * False only in reminder mode (shareTo 2). The "more" button then returns the selection
     * instead of sending.
     */
    boolean canSelect = true;
    String typeId;//发送提醒
    /**
     * Entries whose getZT() is -1 are treated as groups. The loader matches them against group
     * ids, and sendToSelected flags them with inFriend 1.
     */
    ArrayList<FriendListInfo> selectedFriends;//已选群
    String notEdit;
    /**
     * Comma-separated string that defaults to empty. It is only forwarded to XqFs_remind.
     */
    String unchangedFriends;

    // 加载群列表，并标记已选中的群
    public Runnable loadGroupsTask = new Runnable() {

        @Override
        public void run() {
            // Runs on the worker thread that onRetry creates, so the database read stays off the
            // UI thread.
            ArrayList<Crowd_List> groups = ChatDao.getAllCrowds(MsgSendToGroup.this, AppState.userId);
            int size = selectedFriends.size();
            for (int i = 0; i < size; i++) {
                // Only group-type entries are checked. For example, a selected entry with GF_ID 42
                // and ZT -1 puts 42→1 into adapter.selectedMap if a group with id 42 exists; break
                // stops at the first match.
                if (selectedFriends.get(i).getZT() == -1) {
                    int uid = selectedFriends.get(i).getGF_ID();
                    for (int j = 0, len = groups.size(); j < len; j++) {
                        if (uid == groups.get(j).getId()) {
                            adapter.selectedMap.put(uid, 1);
                            break;
                        }
                    }
                }
            }
            TextHelper.splitToList(unchangedFriends, ",", true).clear();
            // Hands the list to the handler as message 0 so the adapter is filled on the handler's
            // thread, not here.
            handler.sendMessage(handler.obtainMessage(0, groups));
            // Clearing this lets onRetry start a new load and lets onDestroy release
            // selectedFriends.
            loadThread = null;
        }
    };

    /**
     * Set in onCreate and cleared in onDestroy, so reloadCurrent only reaches a live screen.
     */
    public static ReloadListener instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(cn.pelranor.zsyl.qmdd.activity.R.layout.header_view_gzh);
        setContentLayout(cn.pelranor.zsyl.qmdd.activity.R.layout.activity_group_view);
        instance = this;
        Intent intent = getIntent();
        time = intent.getIntExtra("time", -1);
        type = intent.getIntExtra("type", -1);
        sendType = intent.getIntExtra("send_type", 1);
        str = intent.getStringExtra("str");
        shareTo = intent.getIntExtra("share_to", 0);
        total = intent.getIntExtra("total", -1);
        notEdit = intent.getStringExtra("not_edit");
        // May be null when the caller sent no selection. The check below replaces it with an empty
        // list, so later code can call size() safely.
        selectedFriends = intent.getParcelableArrayListExtra("select_friend");
        unchangedFriends = intent.getStringExtra("changeless_friend");
        unchangedFriends = FormatUtils.nullToEmpty(unchangedFriends);
        if (selectedFriends == null) {
            selectedFriends = new ArrayList<FriendListInfo>();
        }

        TextView title = findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(cn.pelranor.zsyl.qmdd.activity.R.string.sj_group);
        moreButton = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.more);
        moreButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        moreButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        moreButton.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.gray_content);
        moreButton.setPadding(10, 10, 10, 10);
        moreButton.setVisibility(View.VISIBLE);

        // Reminder mode shows the selected count, plus a "/total" variant when a total was given.
        // Tapping a group opens XqFs_remind instead of sending.
        if (shareTo == 2) {
            typeId = intent.getStringExtra("type_id");
            if (total == -1) {
                moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.complete_num_btn, selectedFriends.size()));
            } else {
                moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.complete_num_sel_btn, selectedFriends.size(), total));
            }

            canSelect = false;
        } else {
            // With any total other than 1, the button shows the selected count against total; a
            // total of -1 is displayed as is.
            if (total == 1) {
                moreButton.setVisibility(View.GONE);
            } else {
                moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_num_btn, selectedFriends.size(), total));
            }
        }
        listView = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.group_list);
        noneButton = findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.group_none);
        noneButton.setVisibility(View.GONE);
        // The adapter receives the same selectedFriends list object, so changes made through it or
        // by onActivityResult are seen by both.
        adapter = new GroupSelectAdapter(this, handler, total, selectedFriends, canSelect, new ItemClickListener() {

            @Override
            public void onItemClick(int gfid, int index) {
                // The index is a position in adapter.items. The gfid argument is not used; the id
                // is read from the item instead.
                int uid = adapter.items.get(index).getId();
                int account = adapter.items.get(index).getNum();
                final String headImg = adapter.items.get(index).getBASE_IMG();
                String name = adapter.items.get(index).getName();
                // Request code 1006 is matched in onActivityResult, which takes back the updated
                // selection.
                if (shareTo == 2) {
                    Intent intent = new Intent(MsgSendToGroup.this, XqFs_remind.class);
                    intent.putExtra("type_id", typeId);
                    intent.putExtra("crowd_id", String.valueOf(uid));
                    intent.putExtra("type", 3);
                    intent.putExtra("total", total);
                    intent.putExtra("title", name);
                    intent.putExtra("not_edit", notEdit);
                    intent.putParcelableArrayListExtra("select_friend", selectedFriends);
                    intent.putExtra("changeless_friend", unchangedFriends);
                    startActivityForResult(intent, 1006);
                } else {
                    if (total == 1) {
                        showSendDialog(uid, account, name, headImg, "");
                    } else {
                        // Refreshes the count shown on the button from the current size of
                        // selectedFriends after the tap.
                        moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_num_btn, selectedFriends.size(), total));
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        sideBar = (SideBar) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.sidrbar);
        dialogText = (TextView) findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.dialog);
        sideBar.setTextView(dialogText);
        findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.header_down_2tab).setVisibility(View.GONE);
        // Only type 16 keeps the time extra; every other message type is sent with time 0.
        if (type != 16) {
            time = 0;
        }
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // The first letter of the touched section is looked up in the adapter. A
                    // result of -1 means no group starts with it, so the list does not scroll.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
        // Starts the first group load as soon as the views are ready.
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = TAG;
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (adapter != null) {
            adapter.clearData();
        }
        // The list is only cleared when no load is pending, because loadGroupsTask still iterates
        // selectedFriends on its thread.
        if (selectedFriends != null && loadThread == null) {
            selectedFriends.clear();
            selectedFriends = null;
        }
        super.onDestroy();
        instance = null;
    }

    @Override
	public boolean closeActivity(boolean isClick) {
        // Back returns RESULT_OK with ok 0 and the current selection, so callers can tell this
        // apart from a completed action.
        finishWithResult(0);
        return isClick;
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case cn.pelranor.zsyl.qmdd.activity.R.id.more:
                // When selection is allowed, the "more" button sends to all chosen entries. In
                // reminder mode it just returns the selection with ok 1.
                if (canSelect) {
                    sendToSelected();
                }else{
                    finishWithResult(1);
                }
                break;
            case cn.pelranor.zsyl.qmdd.activity.R.id.back:
                closeActivity(false);
                break;
        }
    }

    @Override
    public void onRetry(){
        // Returns early while a load is running, so onRetry never starts a second thread. Any open
        // dialog is replaced by a wait dialog.
        if(loadThread != null){
            return;
        }
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtil.showWaitDialog(this);
        loadThread = new Thread(loadGroupsTask);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
        // Message 0 comes from loadGroupsTask. A null list clears the adapter, and an empty result
        // shows the "none" button.
        case 0:
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            if (msg.obj != null) {
                adapter.setData((ArrayList<Crowd_List>) msg.obj);
            } else {
                adapter.clearData();
            }
            if (adapter.items.size() == 0) {
                noneButton.setVisibility(View.VISIBLE);
            } else {
                noneButton.setVisibility(View.GONE);
            }
            break;
        case 16:
            // A loaded image is applied only if the view's tag still equals the URL, so a view
            // reused for another row keeps its own image. The bitmap is taken from ImageCache.
            if (msg.arg1 == 10) {
                ImageView itemView = (ImageView) msg.obj;
                String imgUrl = ((Bundle) msg.getData()).getString("url");
                if (itemView != null && itemView.getTag().equals(imgUrl)) {
                    if (ImageCache.bitmapCache.get(imgUrl) != null) {
                        itemView.setImageBitmap(ImageCache.bitmapCache.get(imgUrl));
                    }
                }
            }
            break;
        // Message 1 is posted by requestReload and restarts loading.
        case  1:
            onRetry();
            break;
        }
    }

    /**
     * Builds a non-cancelable confirm dialog stored in loadingDialog, replacing any dialog already
     * open. The dialog is 20 scaled units narrower than the screen; for example, width 1080 at
     * scale 3 gives 1020.
     */
    public void showSendDialog(int gfid, int account, String name, String headImg, String content) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        LayoutInflater minflater = LayoutInflater.from(this);
        View v = minflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.msg_sendto, null);
        LinearLayout sendview = (LinearLayout) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.msg_sendto_view);
        int max_width = AppState.screenWidth - (int) (AppState.screenScale * 20);
        sendview.setLayoutParams(new LinearLayout.LayoutParams(max_width, LinearLayout.LayoutParams.MATCH_PARENT));
        ImageView headImgView = (ImageView) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.sendto_img);
        TextView nameView = (TextView) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.sendto_name);
        nameView.setText(name);
        String imgName = MediaFileUtils.getFileName(headImg);
        int headImgWid = (int) (AppState.screenScale * 50);
        // If loadImage returns false, a bundled drawable is shown instead of the group's head
        // image.
        if (!ImageLoader.loadImage(headImg, AppState.icCachePath + imgName, headImgView, headImgWid, headImgWid, 1, false)) {
            headImgView.setImageBitmap(ImageCache.getLocalBitmap(cn.pelranor.zsyl.qmdd.activity.R.drawable.qmfw_a_1080_r10_c4_s3, ""));
        }
        LinearLayout send = (LinearLayout) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.send_view);
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                // When getonView(1, gfid) is true, the message goes through sendMessage and the
                // screen closes. Otherwise it goes through chatMsgSend with this group's id and
                // account.
                if (ChatActivity.getonView(1, gfid)) {
                    if (type == 4) {
                        // For type 4, str is a comma list sent piece by piece; for example, "a,b"
                        // produces two sends.
                        for (String tempmsgid : (ArrayList<String>) TextHelper.splitToList(str, ",", true)) {
                            ChatActivity.sendMessage("0", "", tempmsgid, time, type, 1, true, true, 0, "0", tempmsgid, AppState.userId);
                        }
                    } else {
                        ChatActivity.sendMessage("0", "", str, time, type, 1, true, true, 0, "0", str, AppState.userId);
                    }
                    if (shareTo == 1) {
                        DateTimeUtils.showToastObject(MsgSendToGroup.this, cn.pelranor.zsyl.qmdd.activity.R.string.share_already);
                    }
                    AppState.chatListChanged = true;
                    finish();
                } else {
                    if (type == 4) {
                        for (String tempmsgid : (ArrayList<String>) TextHelper.splitToList(str, ",", true)) {
                            ChatActivity.chatMsgSend(gfid, 1, account, tempmsgid, time, "", type, AppState.userId);
                        }
                    } else {
                        ChatActivity.chatMsgSend(gfid, 1, account, str, time, "", type, AppState.userId);
                    }
                    if (shareTo == 1) {
                        AppState.chatListChanged = true;
                        DateTimeUtils.showToastObject(MsgSendToGroup.this, cn.pelranor.zsyl.qmdd.activity.R.string.share_already);
                        finish();
                    } else {
                        // Outside answer sharing, a successful send opens ChatActivity on the
                        // group (group 1) before this screen finishes.
                        Intent intent = new Intent();
                        intent.putExtra("gfid", gfid);
                        intent.putExtra("name", name);
                        intent.putExtra("account", account);
                        intent.putExtra("", "");
                        intent.putExtra("", headImg);
                        intent.putExtra("group", 1);
                        intent.setClass(MsgSendToGroup.this, ChatActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        LinearLayout cancel = (LinearLayout) v.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.cancel_view);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // Touching outside or pressing back cannot close the dialog; only the send or cancel views
        // dismiss it.
        loadingDialog = new Dialog(this, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v);
        loadingDialog.show();

    }

    /**
     * The local total here is the selection size and hides the field of the same name. With an
     * empty selection the method returns without sending or finishing.
     */
    public void sendToSelected() {
        int total = selectedFriends.size();
        if (total == 0) {
            return;
        }
        for (int i = 0; i < total; i++) {
            int inFriend = 0;
            if (selectedFriends.get(i).getZT() == -1) {
                inFriend = 1;
            }

            // With sendType 0 and type 46, str is parsed as message history. Each item is sent
            // separately with its own content and share type, once per chosen entry.
            if (sendType == 0 && type == 46) {
                ImMsgHistoryBean msgHistoryBean = new ImMsgHistoryBean(str);

                for (ImMsgHistoryBean.ImMsgHistoryItem item : msgHistoryBean.datas) {
                    ChatActivity.chatMsgSend(selectedFriends.get(i).getGF_ID(), inFriend, selectedFriends.get(i).getGF_ACCOUNT(), item.content, time, "", item.share_type(), AppState.userId);
                }
            } else {
                ChatActivity.chatMsgSend(selectedFriends.get(i).getGF_ID(), inFriend, selectedFriends.get(i).getGF_ACCOUNT(), str, time, "", type, AppState.userId);
            }
        }
        AppState.chatListChanged = true;
        // Answer sharing first shows a confirmation whose OK button finishes the screen; every
        // other mode finishes at once with ok 1.
        if (shareTo == 1) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = DialogUtil.showNormalDialog(this, getString(cn.pelranor.zsyl.qmdd.activity.R.string.share_already), "", getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_btn), "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadingDialog.dismiss();
                    finishWithResult(1);
                }
            }, null);
        } else {
            finishWithResult(1);
        }
    }

    /**
     * Does nothing when no instance is open.
     */
    public static void reloadCurrent() {
        if(instance != null){
            instance.requestReload();
        }
    }

    @Override
    public void requestReload() {
       // Posting message 1 routes the reload through handleCustomMessage instead of starting a
       // thread directly.
       handler.sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the selection and button untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1006) {
            if (data != null) {
                ArrayList<FriendListInfo> infos = data.getParcelableArrayListExtra("select_friend");
                if(infos!= null){
                    // Contents are replaced in place so the list object the adapter holds stays
                    // current. A missing extra keeps the old selection.
                    selectedFriends.clear();
                    selectedFriends.addAll(data.getParcelableArrayListExtra("select_friend"));
                }
            }
            moreButton.setText(getString(cn.pelranor.zsyl.qmdd.activity.R.string.complete_num_sel_btn, selectedFriends.size(), total));
            // An ok flag of 1 from XqFs_remind means the reminder is done, so this screen also
            // returns.
            if (data != null && data.getIntExtra("ok", 0) == 1) {
                finishWithResult(1);
            }
        }
    }

    /**
     * Always reports RESULT_OK; callers use the "ok" extra (0 or 1) and the returned selection to
     * tell the outcomes apart.
     */
    public void finishWithResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("ok", result);
        intent.putParcelableArrayListExtra("select_friend", selectedFriends);
        setResult(RESULT_OK, intent);
        finish();
    }
}
