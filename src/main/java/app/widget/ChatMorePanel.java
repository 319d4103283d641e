/*
 * Builds the list of extra chat actions for one chat type and shows them in a grid through a
 * MoreGridAdapter. show stores the group details and asks buildItems for the entries of the given
 * chat type. It hides the panel when the list is empty, and otherwise hands the details and
 * entries to the adapter. release lets the adapter drop its cached data.
 */
package app.widget;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ChatMoreBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class ChatMorePanel {

    Activity activity;
    View panel;
    int page = 0;
    int pageCount;
    int pageSize = 8;
    public int groupId = 0;
    int groupFlag = 0;
    String groupName;
    // 聊天类型
    public int chatType = 0;
    String iconUrl;
    GridView grid;
    MoreGridAdapter adapter;
    boolean enabled;

    public ChatMorePanel(Activity activity, View view, GridView gridView) {
        this.activity = activity;
        panel = view;
        grid = gridView;
        // The adapter gets a null Handler, so MoreGridAdapter's id 4 branch sends no message when
        // the adapter is built here.
        adapter = new MoreGridAdapter(activity, null);
        gridView.setAdapter(adapter);
    }

    public void release() {
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    /**
     * Chat types 0 and 1 get ids 8 and 13, preceded by ids 6 and 7 when AppState.callEnabled is
     * set. Type 5 gets an empty list, and any other type gets ids 9 and 10.
     */
    public ArrayList buildItems(int type) {
        ArrayList list = new ArrayList();
        switch(type) {
            case 0:
            case 1:
                if (AppState.callEnabled) {
                    list.add(new ChatMoreBean(6, activity.getString(R.string.chat_more_dd_audio), R.drawable.yyth_gray_90x90));
                    list.add(new ChatMoreBean(7, activity.getString(R.string.chat_more_dd_video), R.drawable.spth_gray_90x90));
                }
                list.add(new ChatMoreBean(8, activity.getString(R.string.chat_more_file), R.drawable.wj_gray_90x90));
                list.add(new ChatMoreBean(13, activity.getString(R.string.chat_more_card), R.drawable.mp_gray_90x90));
                break;
            case 5:
                // 不显示任何图标
                break;
            default:
                // 其它类型
                list.add(new ChatMoreBean(9, activity.getString(R.string.chat_more_evelopes), R.drawable.live_im_more_evelopes));
                list.add(new ChatMoreBean(10, activity.getString(R.string.chat_more_report), R.drawable.live_im_more_tousu));
        }
        return list;
    }

    public void show(int groupId, int chatType, int groupFlag, String groupName, String iconUrl, boolean isEnable) {
        this.chatType = chatType;
        this.groupId = groupId;
        this.groupFlag = groupFlag;
        this.groupName = groupName;
        this.iconUrl = iconUrl;
        this.enabled = isEnable;
        ArrayList list = buildItems(chatType);
        // Ceiling division: 4 items with pageSize 8 give (8+4-1)/8 = 1 page, 9 items give 2, and
        // an empty list gives 0.
        pageCount = (pageSize + list.size() - 1) / pageSize;
        if (list.size() == 0) {
            panel.setVisibility(View.GONE);
            return;
        }
        panel.setVisibility(View.VISIBLE);
        // The argument order puts chatType into the adapter's flag parameter and groupFlag into
        // its account parameter.
        adapter.setGroupInfo(groupId, chatType, groupFlag, groupName, iconUrl, list, isEnable);
    }
}
