/*
 * Fills each row of a forwarded chat record with one message: the icon loaded through ImageCache,
 * the name, the send time and the content reduced to preview text by ChatDao.getMessagePreview.
 * The rows come from the items list held by RecycledViewAdapter, which updateData passes to
 * replaceItems together with the clearSource flag.
 */
package app.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.bean.ImMsgHistoryBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * The messages of a forwarded chat record (type 46) on ChatHistoryShowActivity: sender, time and
 * the message as its preview text.
 */
public class ChatHistoryAdapter extends RecycledViewAdapter<ImMsgHistoryBean.ImMsgHistoryItem> {
    private final Context context;
    private final ImMsgHistoryBean history;
    private final Handler handler;

    /**
     * Only context is used by the code shown here, to inflate rows; history and handler are just
     * stored.
     */
    public ChatHistoryAdapter(Context context, ImMsgHistoryBean history, Handler handler) {
        this.context = context;
        this.history = history;
        this.handler = handler;
    }

    public void updateData(ArrayList<ImMsgHistoryBean.ImMsgHistoryItem> list, boolean clearSource) {
        replaceItems(list, clearSource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the chat_history_item layout, so one is inflated only when
        // there is none to reuse. All four views are set again below, so nothing from the previous
        // item stays on the row.
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned view itself. parent is
            // still passed so that the layout's own params are resolved against it.
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_history_item, parent, false);
        }
        // position indexes the inherited items list directly, so it must be below that list's
        // size.
        ImMsgHistoryBean.ImMsgHistoryItem item = items.get(position);
        ImageCache.displayImage((ImageView) convertView.findViewById(R.id.iv_userhead), item.s_icon, 0, 0);
        ((TextView) convertView.findViewById(R.id.content_name)).setText(item.s_name);
        ((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(item.time);
        ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(ChatDao.getMessagePreview(item.msg_type, item.content, 0));
        return convertView;
    }
}
