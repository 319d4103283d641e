/*
 * Lets the user pick friends to forward a chat message to, then sends the message to each of them.
 * onCreate reads the share type, the message fields and any preselected friends from the intent,
 * then starts loadRunnable on a background thread. That thread marks preselected and fixed friends
 * in the adapter, loads and sorts the friend list, and posts it to handleCustomMessage as message
 * 0. Row clicks toggle friends in both selectedFriends and adapter.selectedIds, which must stay in
 * step. The group row passes the selection to MsgSendToGroup and takes it back in
 * onActivityResult, and the confirm button calls shareAndFinish.
 */
package cn.pelranor.zsyl.qmdd.chat;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.chat.bean.ImMsgHistoryBean;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import app.api.InsuranceFriendApi;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import app.contacts.FriendListInfoComparator;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import app.list.FriendListAdapter;
import app.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import android.util.SparseArray;

/**
 * 聊天界面分享界面
 */
public class ChatShareActivity extends NetworkTipsBaseActivity {
    private final String tag = ChatShareActivity.class.getSimpleName();
    public FriendListAdapter adapter;
    /** The friends picked on this screen, by id, for the names and accounts of message 2. */
    SparseArray<FriendListInfo> friendInfoMap = new SparseArray<FriendListInfo>();
    /**
     * Ordered list of picked friends, shared with MsgSendToGroup through the intent; its size
     * drives the count on moreButton and the limit check on click.
     */
    ArrayList<FriendListInfo> selectedFriends;

    String typeId;
    String notEdit;
    /**
     * Comma-separated friend ids; loadRunnable marks each one in adapter.disabledMap.
     */
    String changelessFriends;
    ListView listView;
    Dialog dialog;
    Button moreButton;
    ImageView groupImage;
    TextView groupName;
    private SideBar sideBar;
    private TextView selectShowView;
    private FriendListInfoComparator pinyinComparator;
    private LinearLayout groupLayout;
    /**
     * Non-null while a load runs; onRetry and onDestroy test it before touching the load or
     * selectedFriends.
     */
    Thread loadThread;
    /**
     * Selection limit used on click; -1 would lift it, and with 5 a sixth unpicked row only shows
     * the share_send_most toast.
     */
    int maxCount = 5;
    String extraId;
    /**
     * Read from the "type" extra: 5 and 6 enable the group row and the counter, 6 also shows a
     * dialog after sending, and 7 loads friends from InsuranceFriendApi.
     */
    int shareType = 0;
    /**
     * Only a value of 0 together with msgType 46 makes shareAndFinish split a compound message.
     */
    int sendType = 0;
    /**
     * msgTime, msgType and msgStr are read only for types 5 and 6; for other types they keep 0, 0
     * and null when sent.
     */
    int msgTime;
    int msgType;
    String msgStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.sj_group);
        setContentLayout(R.layout.listview_sidebar);
        Intent intent = getIntent();
        shareType = intent.getIntExtra("type", 0);
        // The field defaults to 0, but a missing extra yields 1 here, so the compound path needs
        // "send_type" set explicitly to 0.
        sendType = intent.getIntExtra("send_type", 1);
        typeId = intent.getStringExtra("type_id");
        notEdit = FormatUtils.nullToEmpty(intent.getStringExtra("not_edit"));
        // Null when the extra is absent, which the check below replaces with an empty list.
        selectedFriends = intent.getParcelableArrayListExtra("select_friend");
        changelessFriends = FormatUtils.nullToEmpty(intent.getStringExtra("changeless_friend"));

        if (selectedFriends == null)
            selectedFriends = new ArrayList<FriendListInfo>();

        TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.forwording_msg);
        moreButton = (Button) findViewById(R.id.more);
        moreButton.setVisibility(View.VISIBLE);
        styleButton(moreButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange,
                cn.pelranor.zsyl.qmdd.zxing.R.style.view_title, R.string.ok_btn);
        groupLayout = (LinearLayout) findViewById(R.id.sj_group);
        groupImage = (ImageView) findViewById(R.id.sj_group_img);
        groupName = (TextView) findViewById(R.id.sj_group_name);
        // Text handed to adapter.setLimit together with maxCount.
        String text = getString(R.string.share_send_most);

        if (shareType == 5 || shareType == 6) {
            msgTime = intent.getIntExtra("msg_time", -1);
            msgType = intent.getIntExtra("msg_type", -1);
            msgStr = intent.getStringExtra("msg_str");
            groupLayout.setVisibility(View.VISIBLE);
            // With two preselected friends and maxCount 5, the button shows ok_num_btn filled with
            // 2 and 5.
            moreButton.setText(getString(R.string.ok_num_btn, selectedFriends.size(), maxCount));
        }

        // State 2 with empty text stays until message 0 arrives, which switches to state 0 or to
        // state 2 with no_friend.
        showStateWithMessage(2, "");
        // Must run before setAdapter, because initViews is what assigns listView.
        initViews();
        adapter = new FriendListAdapter(this, tag, handler);
        adapter.setLimit(maxCount, text);
        listView.setAdapter(adapter);
        // The adapter is created first because loadRunnable writes into its selectedIds and
        // disabledMap.
        loadThread = new Thread(loadRunnable);
        loadThread.start();
        // The group row takes its image and name from ChatDao menu data under key "61", sized to
        // the adapter's avatar size.
        ImageCache.displayImage(groupImage, ChatDao.getMenuData("61", "img"), adapter.avatarSize, adapter.avatarSize);
        groupName.setText(ChatDao.getMenuData("61", "name"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
        // selectedFriends is cleared only when no load is running, because loadRunnable reads it.
        if (selectedFriends != null && loadThread == null) {
            selectedFriends.clear();
            selectedFriends = null;
        }
    }

    private void initViews() {

        pinyinComparator = new FriendListInfoComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        selectShowView = (TextView) findViewById(R.id.select_show);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setTextView(selectShowView);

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

        // Assigned last; the side-bar listener only reads it when touched, after onCreate has
        // finished.
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void LoginClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.more) {
            shareAndFinish();
        } else if (viewId == R.id.back) {
            finish();
        } else if (viewId == R.id.sj_group) {
            Intent intent = new Intent();
            intent.putExtra("type_id", typeId);
            // share_to becomes 0 for type 5 and 1 for type 6; every other type passes 2.
            intent.putExtra("share_to", shareType == 5 || shareType == 6 ? shareType - 5 : 2);
            intent.putExtra("send_type", sendType);
            intent.putExtra("total", maxCount);
            intent.putExtra("time", msgTime);
            intent.putExtra("type", msgType);
            intent.putExtra("str", msgStr);
            intent.putParcelableArrayListExtra("select_friend", selectedFriends);
            intent.putExtra("changeless_friend", changelessFriends);
            intent.setClass(this, MsgSendToGroup.class);
            // Request code 1006 is the one onActivityResult matches.
            startActivityForResult(intent, 1006);
        }
    }

    public Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            // Marks preselected friends in adapter.selectedIds by id, so their rows show as
            // picked.
            for (int i = 0; i < selectedFriends.size(); i++) {
                adapter.selectedIds.put(selectedFriends.get(i).getGF_ID(), selectedFriends.get(i).getGF_NAME());
            }
            // Each id in changelessFriends, such as "12,34", is parsed to an int and marked
            // disabled, so that row cannot be toggled.
            ArrayList<String> data = TextHelper.splitToList(changelessFriends, ",", true);
            Iterator<String> idIterator = data.iterator();
            while (idIterator.hasNext())
                adapter.disabledMap.put(FormatUtils.parseInt(idIterator.next()), true);
            data.clear();
            ArrayList<FriendListInfo> info = null;
            // Types 1 and 3 list the local friends, as XqFs_remind (the newer copy of this
            // picker, with the same extras) does for every type but 7.
            if (shareType == 1) {
                info = FriendDb.getFriendList();
            }
            else if (shareType == 3) {
                info = FriendDb.getFriendList();
            }
            else if (shareType == 7) {
                info = InsuranceFriendApi.fetchNoRelationFriends(typeId, extraId);
            } else {
                info = FriendDb.getFriendList();
            }

            if (info.size() > 0) {
                sortByInitial(info);
                // Message 0 carries the sorted list; an empty result sends message 0 without obj,
                // and the adapter then keeps its current items.
                handler.sendMessage(handler.obtainMessage(0, info));
            } else
                handler.sendMessage(handler.obtainMessage(0));
            // Cleared only when the load finishes, so onRetry ignores requests while a load
            // is still running.
            loadThread = null;
        }
    };

    /**
     * 设置好友首字母并排序
     */
    public void sortByInitial(ArrayList<FriendListInfo> info) {
        // The initial is the upper-cased first letter of the pinyin of the show name, so "zhang"
        // gives "Z"; a leading digit or symbol gives "#", and empty pinyin falls back to "A".
        for (int i = 0; i < info.size(); i++) {
            String pinyin = PinyinConverter.toPinyin(info.get(i).getShowName());
            String firstLetter = "A";
            if (pinyin.length() >= 1) {
                firstLetter = pinyin.substring(0, 1).toUpperCase();
            }

            // 正则表达式，判断首字母是否是英文字母
            if (firstLetter.matches("[A-Z]")) { // 将大写字母赋值给initial
                info.get(i).setInitial(firstLetter.toUpperCase());
            } else { // 将固定值 # 赋值给initial
                info.get(i).setInitial("#");
            }

        }

        /**
         * 对好友列表进行排序
         * */
        Collections.sort(info, pinyinComparator);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled group screen leaves the selection unchanged.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 1006) {
            if (data != null && data.getParcelableArrayListExtra("select_friend") != null) {
                // Refilled in place, so the same list object stays shared with the adapter logic
                // and later intents.
                selectedFriends.clear();
                selectedFriends.addAll(data.getParcelableArrayListExtra("select_friend"));
            }
            moreButton.setText(getString(R.string.ok_num_btn, selectedFriends.size(), maxCount));

            // "ok" equal to 1 means the group screen finished the send; types 5 and 6 then close
            // this screen with RESULT_OK, and other types stay open.
            if (data != null && data.getIntExtra("ok", 0) == 1) {
                if (shareType == 5 || shareType == 6) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Rebuilds selectedIds from the returned list, so the picked rows match what the
                // group screen kept.
                adapter.selectedIds.clear();
                int size = selectedFriends.size();
                for (int i = 0; i < size; i++) {
                    adapter.selectedIds.put(selectedFriends.get(i).getGF_ID(), selectedFriends.get(i).getGF_NAME());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRetry() {
        // A tap while a load is running is ignored.
        if (loadThread != null)
            return;
        if (dialog != null)
            dialog.dismiss();
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:// 读取好友异步返回
                    // obj is null when the load found nothing, and the empty check below then uses
                    // the adapter's existing items.
                    if (msg.obj != null)
                        adapter.setItems((ArrayList<FriendListInfo>) msg.obj);
                    if (adapter.items.size() > 0) {
                        sideBar.setVisibility(View.VISIBLE);
                        showState(0);
                    } else {
                        sideBar.setVisibility(View.GONE);
                        showStateWithTextRes(2, R.string.no_friend);
                    }
                    break;
                case 1:// 好友单击事件
                    // arg2 is the row position in adapter.items.
                    int friendId = adapter.items.get(msg.arg2).getGF_ID();
                    int seleCount = selectedFriends.size();
                    // A friend is added only when under the limit and not yet picked; tapping a
                    // picked friend removes it, and any other tap shows the limit toast.
                    if ((maxCount == -1 || seleCount < maxCount) && adapter.selectedIds.get(friendId) == null) {
                        adapter.selectedIds.put(friendId, adapter.items.get(msg.arg2).getGF_NAME());
                        selectedFriends.add(adapter.items.get(msg.arg2));
                        friendInfoMap.put(friendId, adapter.items.get(msg.arg2));
                    } else if (adapter.selectedIds.get(friendId) != null) {
                        adapter.selectedIds.remove(friendId);
                        // Entries whose ZT is -1 are passed over, so only the first matching entry
                        // with another ZT leaves selectedFriends; friendInfoMap keeps its entry.
                        for (int i = 0; i < seleCount; i++) {
                            if (selectedFriends.get(i).getZT() == -1) {
                                continue;
                            }
                            if (selectedFriends.get(i).getGF_ID() == friendId) {
                                selectedFriends.remove(i);
                                break;
                            }
                        }
                    } else if (adapter.selectedIds.get(friendId) == null) {
                        DateTimeUtils.showToastObject(this, R.string.share_send_most);
                    }
                    int count = adapter.selectedIds.size();
                    // Only types 5 and 6 show the live count, for example ok_num_btn with 3 and 5
                    // after three picks.
                    if (shareType == 5 || shareType == 6)
                        moreButton.setText(getString(R.string.ok_num_btn, selectedFriends.size(), maxCount));
                    break;
                case 2:// 获取用户ID和账号结果
                    // obj is a list of friend ids; arg1 of -1 or a null obj shows the
                    // link_outtime3 toast instead of the dialog.
                    if (msg.arg1 != -1 && msg.obj != null) {
                        if (dialog != null)
                            dialog.dismiss();
                        ArrayList<Integer> ids = (ArrayList<Integer>) msg.obj;
                        StringBuffer info = new StringBuffer();
                        for (int i = 0, sz = ids.size(); i < sz; i++) {
                            int id = ids.get(i);
                            info.append("\n");
                            // Names and accounts come from friendInfoMap, which holds only friends
                            // picked by clicking on this screen.
                            info.append(friendInfoMap.get(id).getGF_NAME());
                            info.append("\t");
                            info.append(friendInfoMap.get(id).getGF_ACCOUNT());
                        }
                        dialog = DialogUtil.showNormalDialog(this, getString(R.string.game_enter_invite_friend_notify, info.toString()), "", getString(R.string.ok_btn), "",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }, null);
                    } else {
                        if (dialog != null)
                            dialog.dismiss();
                        DateTimeUtils.showToastObject(this, R.string.link_outtime3);
                    }
                    break;
                case 3:
                    if (dialog != null)
                        dialog.dismiss();
                    // Shows the text from obj, or link_outtime2 when obj is null; an arg1 of 0
                    // then closes the screen with RESULT_OK.
                    DateTimeUtils.showToastObject(this, (msg.obj != null ? msg.obj.toString() : R.string.link_outtime2));
                    if (msg.arg1 == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception while handling a message is printed and that message is dropped.
            e.printStackTrace();
        }
    }

    /**
     * 发送分享消息
     */
    public void shareAndFinish() {
        int size = selectedFriends.size();
        // The confirm button does nothing while no friend is picked.
        if (size == 0)
            return;
        int friendId;
        int zt;
        for (int i = 0; i < size; i++) {
            friendId = selectedFriends.get(i).getGF_ID();
            // A friend whose ZT is -1 is sent with zt 1, and every other friend with zt 0.
            zt = (selectedFriends.get(i).getZT() == -1 ? 1 : 0);
            if (sendType == 0 && msgType == 46) {// 复合消息
                // msgStr is parsed into items, each sent as its own message with its own share
                // type, so three items to two friends make six sends.
                ImMsgHistoryBean histBean = new ImMsgHistoryBean(msgStr);
                Iterator<ImMsgHistoryBean.ImMsgHistoryItem> it = histBean.datas.iterator();
                while (it.hasNext()) {
                    ImMsgHistoryBean.ImMsgHistoryItem item = it.next();
                    ChatActivity.chatMsgSend(
                            friendId, zt, selectedFriends.get(i).getGF_ACCOUNT(),
                            item.content, msgTime, "", item.share_type(), AppState.userId);
                }
            } else {
                ChatActivity.chatMsgSend(
                        friendId, zt, selectedFriends.get(i).getGF_ACCOUNT(),
                        msgStr, msgTime, "", msgType, AppState.userId);
            }
        }
        // Set once, after every friend has been sent to.
        AppState.messagesSent = true;
        // Type 6 closes only after the share_already dialog is confirmed; every other type closes
        // at once with RESULT_OK.
        if (shareType == 6) {
            if (dialog != null) dialog.dismiss();
            dialog = DialogUtil.showNormalDialog(this, getString(R.string.share_already), "", getString(R.string.ok_btn), "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, null);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
