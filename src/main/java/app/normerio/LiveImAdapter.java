/*
 * Backs the live chat list with rows built in code: a text view that fills the row and a square
 * picture at its end. getView turns each message into one line of text and picks what the picture
 * shows from the message's type. setMessages, addMessage and addHistory change list and refresh
 * the view; release clears it without a refresh. Pictures shown through ImageCache register their
 * keys in cacheKeys, which release hands back to ImageCache, and playingKey, set from outside,
 * marks the voice clip whose icon is drawn as playing.
 */
package app.normerio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.image.EmoticonHelper;
import app.image.ImageCache;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveImMsgBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * The messages of the live chat, oldest first: "name: text" (emoticons drawn), gifts and red
 * packets with their picture, and voice clips with a play icon. Tapping a voice clip tells the
 * chat's handler (message 15: arg1 3 with the clip's url to fetch it, then arg1 4 with the row
 * and icon that play), which plays it and calls setPlaying.
 */
public class LiveImAdapter extends BaseAdapter {
    Context context;
    Handler handler;
    ListView listView;
    /**
     * Raw list; getView casts each element to LiveImMsgBean.
     */
    public ArrayList list = new ArrayList();
    public int playingIndex = -1;
    /**
     * Compared with a voice message's content to choose the icon drawn as playing; null means
     * none.
     */
    public String playingKey;
    public ImageView playingView;
    public final ArrayList cacheKeys = new ArrayList();

    public LiveImAdapter(Context context, Handler handler, ListView listView) {
        this.context = context;
        this.handler = handler;
        this.listView = listView;
    }

    /**
     * A null list just empties the chat.
     */
    public void setMessages(ArrayList messages) {
        list.clear();
        if (messages != null) list.addAll(messages);
        notifyDataSetChanged();
    }

    public void addMessage(LiveImMsgBean bean) {
        list.add(bean);
        notifyDataSetChanged();
    }

    /**
     * Adds the messages of source not shown yet, at index position when atTop (older messages
     * loaded by a pull), else at the end.
     */
    public void addHistory(ArrayList source, boolean atTop, int position) {
        ArrayList added = new ArrayList();
        // Only the current list is checked, through the beans' equals; two equal messages within
        // source are both added.
        for (Object bean : source) {
            if (!list.contains(bean)) added.add(bean);
        }
        // position is clamped to the list size, so a stale index appends instead of throwing; e.g.
        // three new messages at position 0 go before all shown ones, in source order.
        if (atTop) list.addAll(Math.min(position, list.size()), added);
        else list.addAll(added);
        notifyDataSetChanged();
    }

    /**
     * Selected plus half transparency marks a playing icon; a null icon is ignored.
     */
    public void setPlaying(boolean playing, ImageView icon) {
        if (icon != null) {
            icon.setSelected(playing);
            icon.setAlpha(playing ? 0.5f : 1f);
        }
    }

    public void release() {
        ImageCache.recycleBitmaps(cacheKeys);
        list.clear();
        playingKey = null;
        playingView = null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class Holder {
        TextView text;
        ImageView picture;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Each row is built once; the holder on its tag gives the views back when the row is
        // reused.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Sizes follow the screen scale: e.g. at a scale of 2 the padding is 12 pixels on the
            // sides and 6 at top and bottom, and the picture is 48 square.
            int padding = (int) (AppState.screenScale * 6);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new Holder();
            holder.text = new TextView(context);
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.text.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            holder.picture = new ImageView(context);
            int side = (int) (AppState.screenScale * 24);
            // Zero width with weight 1 lets the text take all the room the fixed picture leaves.
            row.addView(holder.text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(holder.picture, new LinearLayout.LayoutParams(side, side));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final LiveImMsgBean bean = (LiveImMsgBean) list.get(position);
        String name = FormatUtils.nullToEmpty(bean.gfnich);
        String body;
        String picture = "";
        // Type 32 shows title and count, e.g. "Rose x3"; 40 shows title and amount; 42 shows the
        // clip length with two quotes (15 gives 15''); any other shows content, or msg when
        // content is empty.
        switch (bean.type) {
            case 32:
                body = FormatUtils.nullToEmpty(bean.title) + " x" + bean.reward_num;
                picture = FormatUtils.nullToEmpty(bean.img);
                break;
            case 40:
                body = FormatUtils.nullToEmpty(bean.title) + " " + FormatUtils.nullToEmpty(bean.envelope_amount);
                picture = FormatUtils.nullToEmpty(bean.img);
                break;
            case 42:
                body = FormatUtils.nullToEmpty(bean.audio_time) + "''";
                break;
            default:
                body = FormatUtils.nullToEmpty(bean.content).length() > 0 ? bean.content : FormatUtils.nullToEmpty(bean.msg);
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (name.length() > 0) {
            text.append(name).append(": ");
            // The span ends at name.length() + 1, so for the name abc characters 0 to 3, name and
            // colon, are coloured and the space after them is not.
            text.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0x92, 0x00)), 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append(EmoticonHelper.buildBrowText(context, body, holder.text, true));
        holder.text.setText(text);
        // Voice rows set their own listener; the picture branch clears it because a reused row may
        // still carry a voice row's listener.
        if (bean.type == 42) {
            holder.picture.setVisibility(View.VISIBLE);
            holder.picture.setImageResource(R.drawable.ic_volume_max);
            // The playing look is worked out again on every bind, so it stays right while rows
            // scroll and are reused.
            setPlaying(playingKey != null && playingKey.equals(bean.content), holder.picture);
            final ImageView icon = holder.picture;
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both messages carry the row position in arg2; the second one also carries
                    // the icon as obj and the content under rowid.
                    handler.sendMessage(handler.obtainMessage(15, 3, position, bean.content));
                    Message play = handler.obtainMessage(15, 4, position, icon);
                    Bundle data = new Bundle();
                    data.putString("rowid", bean.content);
                    play.setData(data);
                    handler.sendMessage(play);
                }
            });
        } else if (picture.length() > 0) {
            holder.picture.setVisibility(View.VISIBLE);
            holder.picture.setOnClickListener(null);
            // Resets any playing look left by a voice row that used this view before.
            setPlaying(false, holder.picture);
            ImageCache.showPicture(cacheKeys, holder.picture, picture, 0, 0);
        } else {
            holder.picture.setVisibility(View.GONE);
        }
        return convertView;
    }
}
