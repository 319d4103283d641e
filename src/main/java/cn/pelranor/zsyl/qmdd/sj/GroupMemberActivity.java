/*
 * Shows a crowd's members in a grid, with the first entry of each load shown apart as the creator.
 * onRetry starts a CrowdMembersThread, which posts the list back as message 0. The static
 * activeInstance is set in onCreate and cleared in onDestroy. It lets other screens call
 * freshView, which reloads through onFinish and message 4. The menu opens GroupInviteMember to
 * invite members or, when isManager is 2, to remove them, and an OK result from it also reloads.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_members;
import cn.pelranor.zsyl.qmdd.tool.picture.TextListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.contacts.UserInfoLauncher;

import app.contacts2.GroupMemberAdapter;

import app.crowd.sync.CrowdMembersThread;

import app.image.ImageCache;

import java.util.ArrayList;

import app.base.StreamCallback;

public class GroupMemberActivity extends NetworkTipsBaseActivity {
    private final String tag = GroupMemberActivity.class.getSimpleName();

    GridView memberGrid;
    GroupMemberAdapter memberAdapter;

    TextView creatorName;
    MyImageView creatorIcon;

    Thread loadThread;
    int crowdId;
    String crowdName;

    Crowd_members creator;

    /**
     * Read from the manager extra. Only the value 2 adds the delete entry to the menu.
     */
    int isManager = 0;

    /**
     * The live screen, or null; freshView does nothing while it is null.
     */
    public static StreamCallback activeInstance;

    public static void freshView() {
        if (activeInstance != null)
            activeInstance.onFinish();
    }

    @Override
    public void onFinish() {
        // The reload goes through handler as message 4 rather than calling onRetry directly from
        // the caller.
        handler.sendEmptyMessage(4);
    }

    @Override
    public void LoginClick(View v) {
        if (isDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.creater_view:
                UserInfoLauncher.openUserInfo(this, creator.getGF_ID(), 3);
                break;
            case R.id.more:
                showPopupMenu();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag, msg.what + "   page=" + tag);
        switch (msg.what) {
            case 0:// 成员加载完成
                // loadThread is cleared first so that a later onRetry can start a new load, even
                // after a failed one.
                loadThread = null;
                if (dialog != null)
                    dialog.dismiss();
                if (msg.arg1 == 0 && msg.obj != null && msg.obj instanceof ArrayList) {
                    ArrayList list = (ArrayList) msg.obj;
                    if (list.size() > 0) {
                        // The first item is taken as the creator and removed, and the grid gets
                        // the rest: a list of 5 gives the creator plus 4 grid cells. An empty or
                        // failed load leaves the previous creator and grid untouched.
                        creator = (Crowd_members) list.remove(0);
                        memberAdapter.loadImage(creatorIcon, creator.getMEMBER_MARK(), creator.getMEMBER_ICON());
                        creatorName.setText(creator.getMEMBER_MARK());
                        memberAdapter.setItems(list);
                    }
                }
                // Closes the screen only when no load has ever produced a creator and the grid is
                // still empty.
                if (creator == null && memberAdapter.items.size() == 0)
                    finish();
                break;
            case 2:
                memberAdapter.notifyDataSetChanged();
                break;
            case 4:
                onRetry();
                break;
            case 16:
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
        // A load already running makes this call a no-op; that load's result still arrives as
        // message 0.
        if (loadThread != null)
            return;
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new CrowdMembersThread(crowdId, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 1021 is the request code that showPopupMenu uses to open GroupInviteMember.
            if (requestCode == 1021) {
                returnResult = true;
                onRetry();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.group_members_view);
        // Registered before the first load so that freshView can reach this screen while it lives.
        activeInstance = this;

        Intent intent = getIntent();
        crowdId = intent.getIntExtra("crowd_id", 0);
        crowdName = intent.getStringExtra("crowd_name");
        isManager = intent.getIntExtra("manager", 0);


        TextView tv = (TextView) findViewById(androidx.media.R.id.title);
        tv.setText(R.string.group_member);
        ImageView more = (ImageView) findViewById(R.id.more);
        more.setImageResource(R.drawable.gd_black_66x66);
        more.setVisibility(View.VISIBLE);

        creatorIcon = (MyImageView) findViewById(R.id.creater_icon);
        creatorName = (TextView) findViewById(R.id.creater_name);
        memberGrid = (GridView) findViewById(R.id.member_grid);
        memberAdapter = new GroupMemberAdapter(GroupMemberActivity.this, crowdId, crowdName);
        memberGrid.setAdapter(memberAdapter);

        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (memberAdapter != null) {
            memberAdapter.clearCache();
            memberAdapter = null;
        }
        // Cleared so that freshView stops calling into a destroyed screen.
        activeInstance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.finishAll)
            finish();
    }

    public PopupWindow showPopupMenu() {
        final PopupWindow popup = ChannelFactory.showBottomListCancel(this, true);
        ArrayList list = new ArrayList();
        list.add(getString(R.string.crowd_invite_btn));
        // The clicked position becomes is_del: 0 opens invite mode and 1 opens delete mode, so the
        // delete entry must stay second.
        if (isManager == 2)
            list.add(getString(R.string.crowd_delete_btn));
        popup.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);

        ListView listView = (ListView) popup.getContentView().findViewById(R.id.listview);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(new TextListAdapter(GroupMemberActivity.this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                Intent intent = new Intent(GroupMemberActivity.this, GroupInviteMember.class);
                intent.putExtra("crowd_id", crowdId);
                intent.putExtra("crowd_name", crowdName);
                intent.putExtra("is_del", position);
                startActivityForResult(intent, 1021);
            }
        });

        return popup;
    }
}
