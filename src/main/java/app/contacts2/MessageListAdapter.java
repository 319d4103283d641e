/*
 * Backs the recent-chats list in OrderTab with Zjlt items. getView fills each recycled row with
 * the avatar, title, last message, time and unread count, and wires the three gestures. A tap
 * opens the notices screen or a ChatActivity. A long press reveals that row's delete button. The
 * delete button removes the stored conversation through ChatDao by group, removes the row and
 * sends message 5. openDelete holds the one delete button that is showing; closeSwipe, a tap, a
 * new long press, a new data set or an outside touch from closeIfTouchOutside hides it. The group
 * decides both the id and the title used by open and delete: group 0 uses gfid and nc, while other
 * groups use crowd_id and crowd_name, except that notices (group 4) take their title from nc.
 */
package app.contacts2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.GFNotifyMsg;
import cn.pelranor.zsyl.qmdd.sj.bean.Zjlt;

/**
 * The recent chats of OrderTab: one row per friend, group (group 1) or service chat (group 5)
 * from ChatDao.loadChatList, and the notices (group 4, its section's name in nc). A tap opens the
 * chat, or the notices; a long press shows the row's delete button,
 * which removes the conversation (for the notices, as ClearChatMessagesTask does for type 4) and
 * asks the tab to reload with message 5.
 */
public class MessageListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ListView listView;
    private final Handler handler;
    /**
     * A raw list of Zjlt; getView casts each element, so anything else put here fails when its row
     * is drawn.
     */
    public ArrayList data = new ArrayList();
    /**
     * At most one delete button is shown at a time; null when none is.
     */
    private View openDelete;

    public MessageListAdapter(Activity activity, ListView listView, Handler handler) {
        this.activity = activity;
        this.listView = listView;
        this.handler = handler;
    }

    public void setData(ArrayList list) {
        closeSwipe();
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setData is called again.
        data = new ArrayList(list);
        notifyDataSetChanged();
    }

    public void clearAll() {
        closeSwipe();
        data.clear();
        notifyDataSetChanged();
    }

    /** Another user signed in: the previous user's chats go. */
    public void onUserChanged() {
        clearAll();
    }

    /** Hides the delete button that a long press showed; not on the layout its showing starts, which reports a scroll too. */
    public void closeSwipe() {
        // While the list is laying out, the button stays visible and openDelete is kept, so a
        // later call can still hide it.
        if (openDelete != null && !listView.isInLayout()) {
            openDelete.setVisibility(View.GONE);
            openDelete = null;
        }
    }

    /** Hides the delete button when the touch lands anywhere else. */
    public void closeIfTouchOutside(MotionEvent event) {
        if (openDelete == null) {
            return;
        }
        Rect rect = new Rect();
        int[] list = new int[2];
        int[] button = new int[2];
        listView.getLocationOnScreen(list);
        openDelete.getLocationOnScreen(button);
        // The button's screen position is made relative to the list. Example: list at (0, 200) and
        // button at (300, 260), 80 × 60 in size, give the rect (300, 60) to (380, 120).
        rect.set(button[0] - list[0], button[1] - list[1], button[0] - list[0] + openDelete.getWidth(), button[1] - list[1] + openDelete.getHeight());
        // The event's x and y are compared in the list's own frame, so the event must be one
        // delivered to the list.
        if (!rect.contains((int) event.getX(), (int) event.getY())) {
            closeSwipe();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static int chatId(Zjlt item) {
        // Group 0 chats are keyed by the friend's gfid; every other group, notices and service
        // chats included, by crowd_id.
        return item.getGroup() == 0 ? item.getGfid() : item.getCrowd_id();
    }

    private static String title(Zjlt item) {
        return item.getGroup() == 0 || item.getGroup() == 4 ? item.getNc() : item.getCrowd_name();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.message_list_item, parent, false);
        }
        final Zjlt item = (Zjlt) data.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_userhead);
        TextView name = (TextView) convertView.findViewById(R.id.content_name);
        TextView message = (TextView) convertView.findViewById(R.id.msg_content);
        TextView time = (TextView) convertView.findViewById(R.id.msg_time);
        TextView unread = (TextView) convertView.findViewById(R.id.no_read_num);
        final View delete = convertView.findViewById(R.id.delete_btn);

        ImageCache.displayImage(icon, item.getTx(), 0, 0);
        name.setText(title(item));
        String text = item.getMessage() == null ? "" : item.getMessage();
        String sender = item.getNc();
        // Only group rows prefix the sender's name, and not when it is null, empty or "0".
        // Example: sender Lee and text hi give "Lee: hi".
        if (item.getGroup() == 1 && sender != null && sender.length() > 0 && !"0".equals(sender)) {
            text = sender + ": " + text;
        }
        message.setText(text);
        time.setText(item.getTime());
        // The count is hidden at zero or below but its text is still set, so a recycled row shows
        // no stale number when it reappears.
        unread.setVisibility(item.getNum() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(item.getNum()));
        // Each bind hides the button, since this view may have been a row whose button was
        // showing.
        delete.setVisibility(View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a delete button is showing, a tap only hides it and opens nothing.
                if (openDelete != null) {
                    closeSwipe();
                    return;
                }
                if (item.getGroup() == 4) {
                    activity.startActivity(new Intent(activity, GFNotifyMsg.class));
                    return;
                }
                Intent intent = new Intent(activity, ChatActivity.class);
                // ChatActivity receives the id from chatId under "gfid" even for group chats, with
                // the group telling it how to read it.
                intent.putExtra("gfid", chatId(item));
                intent.putExtra("group", item.getGroup());
                intent.putExtra("name", title(item));
                intent.putExtra("account", item.getWeltetec());
                intent.putExtra("tTX", item.getTx());
                activity.startActivity(intent);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                closeSwipe();
                delete.setVisibility(View.VISIBLE);
                openDelete = delete;
                // Returning true consumes the long press, so the row's tap listener does not fire
                // after it.
                return true;
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSwipe();
                int id = chatId(item);
                // The store call is chosen by group; any group other than 1, 4 and 5 is treated as
                // a friend chat.
                if (item.getGroup() == 1) {
                    ChatDao.deleteCrowdChat(id, 1);
                } else if (item.getGroup() == 5) {
                    ChatDao.deleteCustomerChat(id, 1);
                } else if (item.getGroup() == 4) {
                    ChatDao.clearLoginNotify();
                } else {
                    ChatDao.deleteFriendChat(id, 1);
                }
                // The row is removed from the adapter at once, and message 5 then asks the tab to
                // reload.
                data.remove(item);
                notifyDataSetChanged();
                handler.sendEmptyMessage(5);
            }
        });
        return convertView;
    }
}
