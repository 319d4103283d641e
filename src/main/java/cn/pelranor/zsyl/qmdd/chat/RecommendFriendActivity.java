/*
 * Loads the friend list from the local database on a background thread, gives each friend a letter
 * initial from the pinyin of the display name, sorts the list and shows it with a letter side bar.
 * Tapping a friend opens a share dialog. Confirming builds a card map, sends its web link as
 * message type 23 to the target chat, and sends any note as type 1. The thread field is shared by
 * onCreate, onRetry and the runnable; the runnable clears it when done.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.contacts.FriendListInfoComparator;
import app.contacts.UserInfoLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.ui2.ChatShare;
import app.ui2.ItemClickListener;

import app.widget.FriendListAdapter;

import app.pinyin.PinyinConverter;
import app.imageload.ImageRequest;
import chatcore.ChatRouter;

/**
 * Picks a friend whose card is shared into the chat given by gfid, group and welteTec. After
 * sending, it returns RESULT_OK and closes.
 */
public class RecommendFriendActivity extends NetworkTipsBaseActivity {
    private final String className = RecommendFriendActivity.class.getSimpleName();

    ListView listView;
    public FriendListAdapter adapter;
    /**
     * Read from the intent, defaulting to 0; together they name the target chat passed to every
     * chatMsgSend call.
     */
    int group = 0, gfid, welteTec;
    Thread thread;
    /**
     * Shown in the share dialog header as the target chat's name and avatar.
     */
    String iconUrl, gfName;
    private SideBar sideBar;
    private TextView indexHint;
    private FriendListInfoComparator comparator;

    /**
     * Also assigns listView, so it must run before the adapter is attached; onCreate keeps that
     * order.
     */
    private void setupSideBar() {
        comparator = new FriendListInfoComparator();
        sideBar = (SideBar) findViewById(R.id.sidebar);
        indexHint = (TextView) findViewById(R.id.select_show);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setTextView(indexHint);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Touching a letter scrolls the list to that letter's section.
                if (adapter != null) adapter.selectSection(s, listView);
            }
        });
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void LoginClick(View v) {
        if (v.getId() == R.id.back)
            finish();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what == 0) {
            if (msg.obj != null) {
                adapter.setItems((ArrayList) msg.obj);
            }
            // An empty list hides the side bar and shows the no-friend text.
            if (adapter.items.size() > 0) {
                sideBar.setVisibility(View.VISIBLE);
                showState(0);
            } else {
                sideBar.setVisibility(View.GONE);
                showStateWithTextRes(2, R.string.no_friend);
            }
        }
    }

    @Override
    public void onRetry() {
        // Returns while a load is still running, since the runnable only clears thread at its end.
        if (thread != null)
            return;
        if (dialog != null) {
            dialog.dismiss();
        }
        thread = new Thread(loadRunnable);
        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.listview_sidebar);
        Intent it = getIntent();
        group = it.getIntExtra("group", 0);
        gfid = it.getIntExtra("gfid", 0);
        iconUrl = it.getStringExtra("icon_url");
        gfName = it.getStringExtra("gf_name");
        welteTec = it.getIntExtra("gf_account", 0);

        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.im_share_view_title);

        // Starts in state 2 with empty text until handleCustomMessage sets the real state.
        showStateWithMessage(2, "");
        setupSideBar();
        adapter = new FriendListAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int section, int position) {
                // Only the position is used to index adapter.items; section is ignored.
                showFriendCard((FriendListInfo) adapter.items.get(position));
            }
        });
        listView.setAdapter(adapter);
        thread = new Thread(loadRunnable);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.clearCache();
    }

    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList items = FriendDb.getFriendList();
            // An empty result posts what 0 with no list, so the adapter keeps its items and the
            // empty state is shown.
            if (items.size() > 0) {
                assignInitials(items);
                handler.sendMessage(handler.obtainMessage(0, items));
            } else {
                handler.sendMessage(handler.obtainMessage(0));
            }
            thread = null;
        }
    };

    /**
     * Runs on the load thread and changes the list in place. Examples: pinyin "Zhang" gives "Z";
     * pinyin starting "3" fails the A-Z match and gives "#"; empty pinyin falls back to "A". The
     * list is then sorted with the comparator from setupSideBar, which must already exist.
     */
    public void assignInitials(ArrayList<FriendListInfo> items) {
        String input;
        for (int i = 0; i < items.size(); i++) {
            input = PinyinConverter.toPinyin(items.get(i).getShowName());
            if (input.length() >= 1) {
                input = input.substring(0, 1).toUpperCase();
            } else {
                input = "A";
            }
            if (input.matches("[A-Z]")) {
                items.get(i).setInitial(input.toUpperCase());
            } else {
                items.get(i).setInitial("#");
            }
        }
        Collections.sort(items, comparator);
    }

    public void showFriendCard(final FriendListInfo friend) {
        if (friend == null)
            return;
        if (dialog != null)
            dialog.dismiss();
        // Any dialog already open is dismissed and replaced.
        dialog = DialogUtil.showShareMessageDialog(this);
        MyImageView headView = (MyImageView) dialog.findViewById(androidx.media.R.id.icon);
        headView.imageLoader = new ImageRequest(this, adapter.imageOptions).into(headView);
        TextView name = (TextView) dialog.findViewById(R.id.name);
        TextView content = (TextView) dialog.findViewById(com.bun.miitmdid.R.id.content);
        final EditText editText = (EditText) dialog.findViewById(R.id.edit_normal);
        // The header shows the target chat, while the content line names the friend being shared.
        headView.imageLoader.resource(gfName).url(iconUrl).build();
        name.setText(gfName);
        content.setText(getString(R.string.im_share_msg_card, friend.getGF_NAME()));
        dialog.findViewById(R.id.to_detail_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoLauncher.openUserInfo(RecommendFriendActivity.this, friend.getGF_ID());
            }
        });
        dialog.findViewById(R.id.ok_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<String, String>();
                // web_link is read right after fillWebLink, so that call must add it to the map
                // for the card to have a link.
                map.put("type_id", "21");
                map.put("title", friend.getGF_NAME());
                map.put("content", getString(R.string.person_card));
                map.put("pic", friend.getTX());
                map.put("id", String.valueOf(friend.getGF_ID()));
                ChatShare.fillWebLink(map);
                ChatActivity.chatMsgSend(gfid, group, welteTec, map.get("web_link"), 0, "", 23, AppState.userId);
                // The note is sent only if it is not blank after trimming, but the untrimmed text
                // is what gets sent.
                if (editText.getText().toString().trim().length() > 0)
                    ChatActivity.chatMsgSend(gfid, group, welteTec, editText.getText().toString(), 0, "", 1, AppState.userId);
                dialog.dismiss();
                // RESULT_OK is set before finish so the caller learns the card was sent.
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.findViewById(R.id.cancel_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
