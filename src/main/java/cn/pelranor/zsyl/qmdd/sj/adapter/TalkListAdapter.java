/*
 * Binds each GFNotifyInfo to the platform's two-line row: the top line holds the writer and date,
 * the bottom line the content. The writer is chosen per row by comparing the entry's gfid with the
 * signed-in user's id.
 */
package cn.pelranor.zsyl.qmdd.sj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.sj.bean.GFNotifyInfo;
import cn.pelranor.zsyl.qmdd.ui.ArrayAdapterBase;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * The notifies of one friend request, as given: who wrote (the other side's nickname, or the
 * user) with the time, then the text.
 */
public class TalkListAdapter extends ArrayAdapterBase<GFNotifyInfo> {
    private final Context context;
    public final String tag;
    /**
     * Empty until setNickName is called, so rows from the other side show no name before then.
     */
    private String nickName = "";

    public TalkListAdapter(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public void setNickName(String nickName) {
        // Null becomes "" so a row never shows "null". notifyDataSetChanged redraws rows already
        // on screen with the new name.
        this.nickName = nickName == null ? "" : nickName;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        GFNotifyInfo info = items.get(position);
        // The user's own entries show AppState.userName. Every other entry shows the nickname.
        String who = info.getGfid() == AppState.userId ? AppState.userName : nickName;
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(who + "  " + info.getDate());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getContent());
        return convertView;
    }
}
