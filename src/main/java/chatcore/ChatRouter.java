package chatcore;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.contacts2.ChatMenuAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;

/**
 * Chat helpers that have no place on the chat screen itself: the long-press message menu and the
 * forward entries that ChatDb.insertBatch stores and sends.
 */
public class ChatRouter {

    /**
     * Shows the message menu above the anchor, or below it when there is no room between top and
     * the anchor. The menu codes reach listener.onItemClick as the action.
     */
    public static PopupWindow showMenu(Activity activity, View anchor, int top, int bottom, ChatMsgEntity entity, ItemClickListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ChatMenuAdapter adapter = new ChatMenuAdapter(layout, activity, listener);
        adapter.buildMenu(entity.getZt(), entity.getSend_rec() == 1, entity.getMsgType(), entity.getDate(),
                entity.translation != null && entity.translation.length() > 0);
        PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int height = layout.getMeasuredHeight();
        int y = location[1] - height;
        if (y < top) {
            y = Math.min(location[1] + anchor.getHeight(), bottom - height);
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], y);
        return popup;
    }

    /**
     * One forward entry for ChatDb.insertBatch: the same values ChatActivity.chatMsgSend takes,
     * with a row id of its own so that a batch stores each entry once.
     */
    public static String buildMessage(int gfid, int group, int account, String msg, int msgTime, String url, int msgType, int senderGfid, String linkUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("gfid", gfid);
            json.put("group", group);
            json.put("account", account);
            json.put("msg", msg);
            json.put("time", msgTime);
            json.put("url", url);
            json.put("type", msgType);
            json.put("sender", senderGfid);
            json.put("link", linkUrl);
            json.put("rowid", System.nanoTime() + "_" + gfid + "_" + group);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Parses the comma-joined entries that buildMessage made. */
    public static JSONArray parseMessages(String joined) throws JSONException {
        return new JSONArray("[" + joined + "]");
    }
}
