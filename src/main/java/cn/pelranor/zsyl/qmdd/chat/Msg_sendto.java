/*
 * Lets the user pick a friend to forward or share one message to, and sends it. onCreate reads the
 * intent extras and starts loadRunnable on a worker thread. That thread snapshots
 * AppState.queueSparse, assigns initials, sorts, and posts message 0 to handler, which fills the
 * adapter and shows the side bar. A row tap arrives as message 1 and opens the confirm dialog,
 * whose send button delivers through ChatActivity and then closes this screen. The shared AppState
 * flags checked in onResume also close it.
 */
package cn.pelranor.zsyl.qmdd.chat;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.imageload.ImageLoader;
import cn.pelranor.zsyl.qmdd.chat.bean.DB_GfChat;
import app.ui2.PermissionUtil;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import app.contacts.FriendListInfoComparator;
import app.contacts2.FriendListAdapter;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.TextHelper;
import app.pinyin.PinyinConverter;
import app.image.ImageCache;

import java.util.ArrayList;
import java.util.Collections;

public class Msg_sendto extends MyBaseActivity {
    private final String tag = Msg_sendto.class.getSimpleName();

    // listview控件
    ListView listView;
    public FriendListAdapter adapter;
    Thread loadThread;
    DB_GfChat gfChat;

    // 分享的时间及类型
    int time;
    int msgType;
    String shareText;
    int shareMode = 0;
    private SideBar sideBar;
    private TextView dialogView;
    private FriendListInfoComparator comparator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sj_send_to);
        Intent intent = getIntent();
        time = intent.getIntExtra("time", -1);
        msgType = intent.getIntExtra("type", -1);
        shareText = intent.getStringExtra("str");
        // Mode 0 uses the forward title; mode 1 uses the share title, and a successful send then
        // sets AppState.shareSucceeded and shows the share toast.
        shareMode = intent.getIntExtra("share", 0);

        TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        titleRes = shareMode == 0 ? R.string.forwording_msg : R.string.share_to;
        title.setText(titleRes);
        // For example, type 4 arriving with time 30 is sent with time 0, while type 16 keeps its
        // 30.
        if (msgType != 16) time = 0;
        // Types 4 and 19 request media permission unless the text starts with AppState.basePath.
        // For type 4 only the start of the whole comma-separated string is checked, not each item.
        if ((msgType == 4 || msgType == 19) && !shareText.startsWith(AppState.basePath)) {
            PermissionUtil.requestMediaPermission(Msg_sendto.this, true);
        }

        LinearLayout none_view = (LinearLayout) findViewById(R.id.none_view);
        none_view.setVisibility(View.GONE);

        initViews();

        // When AppState.queueSparse is empty no thread starts, so the list stays empty and the
        // side bar stays hidden.
        FriendDb.reloadFriendCache();
        if (AppState.queueSparse.size() != 0) {
            loadThread = new Thread(loadRunnable);
            loadThread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags live in AppState and outlive this screen, so they are cleared before
        // finishing; left set, the next instance would close on its first resume.
        if (AppState.shareFinished) {
            AppState.shareFinished = false;
            finish();
        }
        // 分享成功，退出
        if (AppState.shareSucceeded) {
            AppState.shareSucceeded = false;
            finish();
        }
    }

    // 加载好友的Runnable
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadFriends();
            loadThread = null;
        }
    };

    // 关闭对话框并释放适配器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        adapter.release();

    }

    // 加载好友列表
    private void loadFriends() {
        ArrayList<FriendListInfo> friendlist = new ArrayList<FriendListInfo>();
        // Values are cast to FriendListInfo, so every entry in queueSparse must be one.
        int size = AppState.queueSparse.size();
        for (int i = 0; i < size; i++) {
            friendlist.add((FriendListInfo) AppState.queueSparse.valueAt(i));
        }
        // This runs on the load thread; the sorted list reaches the adapter only through handler
        // message 0.
        assignInitials(friendlist);
        Collections.sort(friendlist, comparator);
        handler.sendMessage(handler.obtainMessage(0, friendlist));
    }

    private void initViews() {
        comparator = new FriendListInfoComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        // Hidden until message 0 delivers a non-empty list.
        sideBar.setVisibility(View.GONE);
        dialogView = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogView);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                if (adapter.items.size() > 0) {
                    // The touched letter's first char is looked up, and -1 leaves the current
                    // selection unchanged.
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });

        listView = (ListView) findViewById(R.id.friend_list);
        // The handler is handed to the adapter; a message with what 1, arg1 1 and arg2 set to the
        // row index opens the share dialog below.
        adapter = new FriendListAdapter(this, false, handler, AppState.screenWidth);
        listView.setAdapter(adapter);
    }

    /**
     * A Handler built with no Looper binds to the creating thread's Looper. This field is set
     * while the activity is constructed, so messages from the load thread are handled there, not
     * on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception in either case, such as a row index beyond adapter.items, is printed
            // and dropped.
            try {// 查询回调
                AppState.logEvent(tag, adapter.items.size() + " adapter.list msg-> " + msg.what);

                switch (msg.what) {
                    case 0:
                        // A null obj keeps the current items and only refreshes the side bar's
                        // visibility.
                        if (msg.obj != null) {
                            adapter.setItems((ArrayList<FriendListInfo>) msg.obj);
                        }
                        if (adapter.items != null) {
                            if (adapter.items.size() > 0) {
                                sideBar.setVisibility(View.VISIBLE);
                            } else {
                                sideBar.setVisibility(View.GONE);
                            }
                        } else {
                            sideBar.setVisibility(View.GONE);
                        }

                        break;
                    case 1:
                        final int account, gf_ID, i = msg.arg2;
                        final String showName, tx, grqm;
                        // arg1 of 1 means a friend row was chosen; arg2 is its index in
                        // adapter.items. Other arg1 values are ignored.
                        if (msg.arg1 == 1) {
                            gf_ID = adapter.items.get(i).getGF_ID();
                            account = adapter.items.get(i).getGF_ACCOUNT();
                            showName = adapter.items.get(i).getShowName();
                            tx = adapter.items.get(i).getTX();
                            grqm = adapter.items.get(i).getGRQM();
                            showShareDialog(gf_ID, account, showName, tx, grqm);
                        }
                        break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void LoginClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sj_group:
                intent = new Intent();
                intent.putExtra("gfid", AppState.userId);
                intent.putExtra("type", msgType);
                intent.putExtra("time", time);
                intent.putExtra("str", shareText);
                intent.putExtra("share_to", shareMode);
                // Passes this screen's type, time, text and mode on to the group picker, with
                // total fixed at 1 and request code 1006.
                intent.putExtra("total", 1);
                intent.setClass(Msg_sendto.this, MsgSendToGroup.class);
                startActivityForResult(intent, 1006);
                break;
        }
    }

    /**
     * Fills each friend's initial from the first letter of the pinyin of its show name. For
     * example, pinyin "zhang" gives "Z", a leading "3" gives "#", and empty pinyin falls back to
     * "A".
     */
    public void assignInitials(ArrayList<FriendListInfo> friendlist) {
        int length = friendlist.size();
        String pinyin;
        String initial;
        for (int i = 0; i < length; i++) {
            pinyin = PinyinConverter.toPinyin(friendlist.get(i).getShowName());
            initial = "A";
            if (pinyin.length() >= 1) {
                initial = pinyin.substring(0, 1).toUpperCase();
            }
            if (initial.matches("[A-Z]")) {
                friendlist.get(i).setInitial(initial.toUpperCase());
            } else {
                friendlist.get(i).setInitial("#");
            }
        }
    }

    int index = 1;
    // 分享提示窗
    public void showShareDialog(final int gfId, final int account, final String name, final String tx, String grqm) {
        // The earlier dialog is dismissed before the dialog field is replaced, so repeated row
        // taps leave only one showing.
        if (dialog != null)
            dialog.dismiss();
        View view = LayoutInflater.from(this).inflate(R.layout.msg_sendto, null);

        LinearLayout share_area = (LinearLayout) view.findViewById(R.id.msg_sendto_view);
        TextView share_title = (TextView)view.findViewById(R.id.share_title);
        share_title.setText(titleRes);

        // Dialog width is the screen width minus 20 scaled units; for example, 1080 at scale 3
        // gives 1020.
        int width = AppState.screenWidth - (int) (AppState.screenScale * 20f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        share_area.setLayoutParams(params);

        final ImageView gridView = (ImageView) view.findViewById(R.id.sendto_img);
        TextView sendTo_name = (TextView) view.findViewById(R.id.sendto_name);
        sendTo_name.setText(name);
        // With scale 3 the avatar is decoded at 150 by 150.
        int iconSize = (int) (AppState.screenScale * 50f);
        // If loadImage returns false, the bundled about_icon bitmap is shown instead.
        if (!ImageLoader.loadImage(tx, AppState.icCachePath + MediaFileUtils.getFileName(tx), gridView, iconSize, iconSize, 0, false)) {
            gridView.setImageBitmap(ImageCache.getLocalBitmap(cn.pelranor.zsyl.R.drawable.about_icon, "about_icon"));
        }

        LinearLayout send_view = (LinearLayout) view.findViewById(R.id.send_view);
        send_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When ChatActivity.getonView(0, gfId) returns true, the message goes through
                // ChatActivity.sendMessage and the screen finishes without opening a new chat
                // screen.
                if (ChatActivity.getonView(0, gfId)) {
                    if (msgType == 4) {
                        // Type 4 text is a comma-separated list, and each item is sent as its own
                        // message; for example, "a.jpg,b.jpg" sends two.
                        ArrayList<String> arr = TextHelper.splitToList(shareText, ",", true);
                        for (String item : arr) {
                            ChatActivity.sendMessage(0+"", "", item, time, msgType, 1, true, true, 0, "0", item, AppState.userId);
                        }
                    } else {
                        ChatActivity.sendMessage(0+"", "", shareText, time, msgType, 1, true, true, 0, "0", shareText, AppState.userId);
                    }

                    if (shareMode == 1) {
                        AppState.shareSucceeded = true;
                        DateTimeUtils.showToastObject(Msg_sendto.this, R.string.share_already);
                    }

                    finish();
                    return;
                }

                // 转发信息
                if (msgType == 4) {
                    ArrayList<String> arr = TextHelper.splitToList(shareText, ",", true);
                    for (String item : arr) {
                        ChatActivity.chatMsgSend(gfId, 0, account, item, time, "", msgType, AppState.userId);
                    }
                } else {
                    ChatActivity.chatMsgSend(gfId, 0, account, shareText, time, "", msgType, AppState.userId);
                }

                // Share mode only finishes. Forward mode opens ChatActivity for the chosen friend,
                // passing an empty grqm whatever value was given.
                if (shareMode == 1) {
                    AppState.shareSucceeded = true;
                    DateTimeUtils.showToastObject(Msg_sendto.this, R.string.share_already);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("gfid", gfId);
                    intent.putExtra("name", name);
                    intent.putExtra("account", account);
                    intent.putExtra("grqm", "");
                    intent.putExtra("tTX", tx);
                    intent.setClass(Msg_sendto.this, ChatActivity.class);
                    Msg_sendto.this.startActivity(intent);
                    finish();
                }
            }
        });

        LinearLayout cancel_view = (LinearLayout) view.findViewById(R.id.cancel_view);
        cancel_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog cannot be cancelled by back or an outside touch, so only the send or cancel
        // buttons close it.
        dialog = new Dialog(this, cn.pelranor.zsyl.qmdd.zxing.R.style.loading_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Set once in onCreate from shareMode and reused as the dialog's title.
     */
    int titleRes;
}
