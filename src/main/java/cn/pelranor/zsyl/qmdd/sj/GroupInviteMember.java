/*
 * Lets the user pick people for a crowd and submit them in one request: either friends who are not
 * yet in it, or current members to remove, depending on the is_del extra. onRetry runs
 * searchRunnable on a worker thread. That runnable queries the local databases, gives each row a
 * section letter, sorts the rows and posts them to handler as message 0. handleCustomMessage then
 * fills either the main list or the search list. Message 1, carrying a row position in arg2,
 * toggles the selection held in memberAdapter.selectedIds and selectedFriends. The header button
 * sends the selected ids, and the reply arrives as message 4; on success the member screens are
 * told to reload and this one closes.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.list.FriendListAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.tool.SideBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.contacts.FriendListInfoComparator;

import app.image.ImageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import app.text.BackgroundTaskRunner;
import app.text.SecureRequestParams;

import app.pinyin.PinyinConverter;

public class GroupInviteMember extends NetworkTipsBaseActivity {
    private final String tag = GroupInviteMember.class.getSimpleName();

    /**
     * Adapter for the full list. searchAdapter is given this same selectedIds object (GF_ID to
     * name), so a pick made in either list shows in both.
     */
    public FriendListAdapter memberAdapter;
    public FriendListAdapter searchAdapter;
    ListView listView;
    private SideBar sideBar;// 右侧点击条
    private TextView selectShowView;// 黑色悬浮
    private FriendListInfoComparator pinyinComparator;//排序

    View searchView;
    ListView searchListView;
    EditText searchEdit;
    Button okButton;

    Thread searchThread;
    /**
     * Selected FriendListInfo beans in the order they were picked. Message 1 keeps this in step
     * with memberAdapter.selectedIds, and submitting reads it.
     */
    ArrayList selectedFriends = new ArrayList();
    /**
     * Crowd id from the crowd_id extra, 0 if absent. It is used in every query and in the submit
     * request.
     */
    int crowdId = 0;
    String crowdName;

    /**
     * 1 means delete mode: list the current members and call del_crowd_member. The queries treat
     * any other value as invite mode, while the request treats only 0 as invite.
     */
    int isDelete;

    /**
     * The key the last query ran with. It stays empty for main-list loads, and handleCustomMessage
     * uses it to pick the empty-state text.
     */
    String searchKey = "";
    /**
     * True while the search overlay is open. It decides which adapter receives results and row
     * toggles, and what back does.
     */
    boolean searching = false;
    /**
     * Runs on searchThread rather than the UI. It reads the edit text only while searching, so a
     * main-list reload always uses an empty key. Clearing searchThread at the end lets onRetry
     * start the next query.
     */
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchKey = (searching) ? searchEdit.getText().toString() : "";
            ArrayList list = null;
            if (isDelete == 1)
                list = ChatDao.searchCrowdMembers(crowdId, searchKey);
            else
                list = FriendDb.searchNonCrowdFriends(crowdId, searchKey);
            // Initials are set before sorting. A null result still posts message 0, with no
            // object, so the wait dialog is dismissed and an empty state can be shown.
            if (list != null) {
                setInitials(list);
                Collections.sort(list, pinyinComparator);
                handler.sendMessage(handler.obtainMessage(0, list));
            } else {
                handler.sendEmptyMessage(0);
            }
            searchThread = null;
        }
    };

    /**
     * 初始化控件和参数
     */
    private void initView() {
        // 按拼音排序的比较器
        pinyinComparator = new FriendListInfoComparator();

        // 实例化右侧索引控件
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        selectShowView = (TextView) findViewById(R.id.select_show);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setTextView(selectShowView);
        showStateWithMessage(2, "");

        searchView = findViewById(R.id.search_view);
        searchView.setVisibility(View.GONE);

        // 根据索引触摸监听绑定listview视图内容
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (memberAdapter != null) {
                    memberAdapter.highlightSection(s, listView);
                }
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        // Padding scales with AppState.screenScale: a scale of 1.5 gives (int) 78.0 = 78.
        setTimeoutPadding((int) (AppState.screenScale * 52.0F));
    }

    /**
     * Opens the search overlay. The list, adapter and listeners are built on the first call only;
     * later calls reuse them and just empty the old results. A query runs only on the keyboard
     * action, not on each keystroke.
     */
    private void showSearch() {
        searching = true;
        searchView.setVisibility(View.VISIBLE);
        if (searchListView == null) {
            searchListView = (ListView) findViewById(R.id.search_listview);
            searchAdapter = new FriendListAdapter(GroupInviteMember.this, tag, handler);
            // The map is shared, not copied, which keeps ticks consistent between the two lists.
            // This needs memberAdapter to exist already.
            searchAdapter.selectedIds = memberAdapter.selectedIds;
            searchListView.setAdapter(searchAdapter);

            searchEdit = (EditText) findViewById(R.id.search_edit);
            final View clearButton = findViewById(R.id.search_clear);
            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear button is visible only while the field holds text.
                    if (searchEdit.getText().toString().length() == 0)
                        clearButton.setVisibility(View.GONE);
                    else
                        clearButton.setVisibility(View.VISIBLE);
                }
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // 3 and 4 are the IME search and send action ids. Either of them, or a
                    // hardware Enter key, runs a query with the current text through onRetry.
                    if (actionId == 4 || actionId == 3
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        onRetry();
                        return true;
                    }
                    return false;
                }
            });
        }
        searchAdapter.clear();
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // While searching, back closes the overlay and redraws the main list so that ticks
                // made in search show there. Only a back with no overlay open leaves the screen.
                if (searching) {
                    searching = false;
                    searchView.setVisibility(View.GONE);
                    memberAdapter.notifyDataSetChanged();
                    if (memberAdapter.items.size() > 0)
                        showState(0);
                } else
                    finish();
                break;
            case R.id.header_search_view:
                showSearch();
                break;
            case R.id.search_clear:
                searchEdit.setText("");
                break;
            case R.id.btn_more:
                // submitting blocks a second request until message 4 clears it. With nothing
                // selected, the tap does nothing.
                if (submitting)
                    return;
                if (selectedFriends.size() > 0) {
                    submitting = true;
                    if (dialog != null)
                        dialog.dismiss();
                    dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                    // Joins the GF_IDs with commas: picks 12 and 34 give "12,34", sent as
                    // invite_gfid or delete_gfid.
                    StringBuffer buffer = new StringBuffer();
                    for (Iterator it = selectedFriends.iterator(); it.hasNext(); ) {
                        FriendListInfo friendBean = (FriendListInfo) it.next();
                        if (buffer.length() > 0)
                            buffer.append(",");
                        buffer.append(friendBean.getGF_ID());
                    }
                    SecureRequestParams params = new SecureRequestParams();
                    params.putInt("crowd_id", crowdId);
                    params.putString(isDelete == 0 ? "invite_gfid" : "delete_gfid", buffer.toString());
                    // The server reply is posted to handler as message 4.
                    BackgroundTaskRunner.sendRequestMessage(ApiUrls.getGfimUrl(isDelete == 0 ? "invite_join_crowd" : "del_crowd_member"),
                            params, handler, 4);
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Results go to whichever list is showing, judged by searching at the moment the
            // message is handled. A null obj leaves that adapter's current items in place.
            case 0:// 加载成功
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (searching) {
                    if (msg.obj != null)
                        searchAdapter.setItems((ArrayList) msg.obj);
                    if (searchAdapter.items.size() > 0)
                        showState(0);
                    else {
                        showStateWithTextRes(2,
                                (isDelete == 1) ? R.string.group_delete_member_key_none
                                        : R.string.group_invite_member_key_none);
                    }
                } else {
                    if (msg.obj != null)
                        memberAdapter.setItems((ArrayList) msg.obj);
                    if (memberAdapter.items.size() > 0) {
                        sideBar.setVisibility(View.VISIBLE);
                        showState(0);
                    } else {
                        // With no key, delete mode shows group_delete_member_none. Invite mode
                        // shows group_invite_member_none, or no_friend when the query returned
                        // null. A non-empty key shows the matching key_none text.
                        if (searchKey.length() == 0) {
                            sideBar.setVisibility(View.GONE);
                            showStateWithTextRes(2,
                                    (isDelete == 1) ? R.string.group_delete_member_none
                                            : (msg.obj != null) ? R.string.group_invite_member_none : R.string.no_friend);
                        } else {
                            sideBar.setVisibility(View.GONE);
                            showStateWithTextRes(2,
                                    (isDelete == 1) ? R.string.group_delete_member_key_none
                                            : R.string.group_invite_member_key_none);
                        }
                    }
                }
                break;
            // Toggles the row at msg.arg2 of the list now showing. An unselected GF_ID is added to
            // selectedIds with its name and to selectedFriends. A selected one is removed from
            // both, and the bean is found by a linear scan on GF_ID.
            case 1:
                if (searching) {
                    int id = ((FriendListInfo) searchAdapter.items.get(msg.arg2)).getGF_ID();
                    int size = selectedFriends.size();
                    if (memberAdapter.selectedIds.get(id) == null) {
                        memberAdapter.selectedIds.put(id, ((FriendListInfo) searchAdapter.items.get(msg.arg2)).getGF_NAME());
                        selectedFriends.add((FriendListInfo) searchAdapter.items.get(msg.arg2));
                    } else if (memberAdapter.selectedIds.get(id) != null) {
                        memberAdapter.selectedIds.remove(id);
                        for (int i = 0; i < size; i++) {
                            if (((FriendListInfo) selectedFriends.get(i)).getGF_ID() == id) {
                                selectedFriends.remove(i);
                                break;
                            }
                        }
                    }
                } else {
                    int id = ((FriendListInfo) memberAdapter.items.get(msg.arg2)).getGF_ID();
                    int size = selectedFriends.size();
                    if (memberAdapter.selectedIds.get(id) == null) {
                        memberAdapter.selectedIds.put(id, ((FriendListInfo) memberAdapter.items.get(msg.arg2)).getGF_NAME());
                        selectedFriends.add((FriendListInfo) memberAdapter.items.get(msg.arg2));
                    } else if (memberAdapter.selectedIds.get(id) != null) {
                        memberAdapter.selectedIds.remove(id);
                        for (int i = 0; i < size; i++) {
                            if (((FriendListInfo) selectedFriends.get(i)).getGF_ID() == id) {
                                selectedFriends.remove(i);
                                break;
                            }
                        }
                    }
                }
                // The button label shows the count: three picks fill ok_btn_selnum with 3, and no
                // picks restore ok_btn.
                if (selectedFriends.size() > 0)
                    okButton.setText(getString(R.string.ok_btn_selnum, selectedFriends.size()));
                else
                    okButton.setText(R.string.ok_btn);
                break;
            case 2:// 发送成功
                if (dialog != null)
                    dialog.dismiss();
                DateTimeUtils.showToastResource(GroupInviteMember.this, R.string.group_invite_member_send_succ);
                // Asks both member screens to reload, then closes with a result.
                GroupMemberActivity.freshView();
                GroupMemberSelectActivity.freshView();
                returnResult = true;
                closeActivity(false);
                break;
            case 3:// 发送失败
                if (dialog != null)
                    dialog.dismiss();
                DateTimeUtils.showToastText(GroupInviteMember.this,
                        (msg.obj != null) ? msg.obj.toString() : getString(R.string.group_invite_member_send_fail));
                break;
            case 4:
                //发送请求ARG1
                if (dialog != null)
                    dialog.dismiss();
                submitting = false;
                DateTimeUtils.showToastText(GroupInviteMember.this,
                        (msg.obj != null) ? msg.obj.toString() : getString(R.string.link_outtime2));
                // arg1 0 with arg2 1 is treated as success. Any other pair only shows the toast
                // and keeps the screen open; submitting is already cleared, so the user can send
                // again.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    // In delete mode, the ask entry of the message data is parsed as a map. Its
                    // delete_gfid value is then removed from the local crowd members through
                    // ChatDao.
                    if (isDelete == 1 && msg.getData() != null) {
                        HashMap map = JsonBeanUtil.parseStringToMap(msg.getData().getString("ask"));
                        ChatDao.deleteCrowdMembers(crowdId, (String) map.get("delete_gfid"));
                    }
                    // GroupMemberActivity.freshView reloads that screen's grid if an instance is
                    // registered.
                    GroupMemberActivity.freshView();
                    GroupMemberSelectActivity.freshView();
                    returnResult = true;
                    closeActivity(false);
                }
                break;
            case 16:
                // The bitmap is applied only if the view's tag still equals the url. List rows are
                // reused, so the view may by now be showing someone else.
                if (msg.arg1 == 10) {
                    ImageView src = (ImageView) msg.obj;
                    String url = msg.getData().getString("url");
                    if (src != null && src.getTag().equals(url)) {
                        if (ImageCache.bitmapCache.get(url) != null)
                            src.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                    }
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Only one query runs at a time. A call made while one is running is dropped, not queued.
        if (searchThread != null)
            return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // This dialog is dismissed when message 0 arrives.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        searchThread = new Thread(searchRunnable);
        searchThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_btn2);
        setContentLayout(R.layout.sj_crowd_invite_member);
        Intent intent = getIntent();
        // is_del defaults to 0, which is invite mode.
        crowdId = intent.getIntExtra("crowd_id", 0);
        crowdName = intent.getStringExtra("crowd_name");
        isDelete = intent.getIntExtra("is_del", 0);

        TextView tv = (TextView) findViewById(androidx.media.R.id.title);
        tv.setText((isDelete == 1) ? R.string.crowd_delete_btn : R.string.group_invite_member);
        tv.setGravity(Gravity.CENTER);

        // btn_more is the submit button, handled in LoginClick.
        okButton = (Button) findViewById(R.id.btn_more);
        okButton.setText(R.string.ok_btn);

        // initView must run before listView gets its adapter. memberAdapter must exist before
        // onRetry's results arrive and before showSearch shares its selectedIds.
        initView();

        memberAdapter = new FriendListAdapter(GroupInviteMember.this, tag, handler);
        listView.setAdapter(memberAdapter);

        // First load of the main list, with an empty key.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter's cache and detaches the list rows before the base class tears down.
        memberAdapter.clearCache();
        listView.removeAllViewsInLayout();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When AppState.finishAll is set, this screen closes each time it returns to the front.
        if (AppState.finishAll)
            finish();
    }

    /**
     * True from sending the request until its reply arrives as message 4.
     */
    private boolean submitting = false;

    /**
     * 根据显示名称的拼音首字母设置分组字母
     */
    public void setInitials(ArrayList list) {
        // Sets each item's section letter, in place, from the pinyin of its show name. "zhang"
        // gives "Z", a first character outside A-Z, such as a digit, gives "#", and an empty
        // pinyin falls back to "A".
        for (int i = 0; i < list.size(); i++) {
            String pinyin = PinyinConverter.toPinyin(((FriendListInfo) list.get(i)).getShowName());
            String Fristletter = (pinyin.length() >= 1) ? pinyin.substring(0, 1).toUpperCase() : "A";
            if (Fristletter.matches("[A-Z]"))
                ((FriendListInfo) list.get(i)).setInitial(Fristletter.toUpperCase());
            else
                ((FriendListInfo) list.get(i)).setInitial("#");
        }
    }
}
