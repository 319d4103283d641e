/*
 * Binds one comment's replies to rows of discuss_reply_item and keeps each row's views in a
 * ReplyHeaderHolder stored as the view's tag. updateHeader is the one binding path: getView uses
 * it for the rows, and the page uses it for its comment header. Taps and long presses are not
 * handled here; they are passed to the ItemClickListener, or to a popup built by ChannelFactory,
 * together with the bound position.
 */
package comment.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * The replies under one comment on DiscussReplyActivity. The comment itself is shown in the
 * page's header through updateHeader with position -1; each reply row is bound the same way with
 * its position. Praise reports action 1 and reply action 2 to the listener, with the position.
 */
public class ReplyListAdapter extends RecycledViewAdapter<CommentItem> {

    /** The views of the comment header and of each reply row. */
    public static class ReplyHeaderHolder {
        public MyImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView agreeNumView;
        public MyImageView moreView;
        public Button replyAllButton;
        public MyImageView replyAllToView;
        public Button replyButton;
        public Button praiseButton;
        public Button praiseAllButton;
    }

    private final Activity activity;
    private final String newsId;
    private final int discussType;
    private final Handler handler;
    private final ItemClickListener listener;
    /**
     * Holds the last popup opened by a long press, so the caller can dismiss it.
     */
    public PopupWindow popupWindow;
    /** Set when a reply was added or removed, so the caller refreshes the comment list on return. */
    public boolean dataChanged = false;
    public ImageRequest2 imageRequest;
    private final int reportType;
    private final String reportTitle;
    private final boolean showMore;

    /**
     * reportType and reportTitle go to the long-press menu (delete, copy, report) of a reply,
     * which opens only when showMore is set.
     */
    public ReplyListAdapter(Activity activity, String newsId, int discussType, Handler handler, ItemClickListener listener,
                            int reportType, String reportTitle, boolean showMore) {
        this.activity = activity;
        this.reportType = reportType;
        this.reportTitle = reportTitle;
        this.showMore = showMore;
        this.newsId = newsId;
        this.discussType = discussType;
        this.handler = handler;
        this.listener = listener;
        int size = (int) (34 * AppState.screenScale);
        // Avatars are square at 34 scaled px, cached under icCachePath and share the base class's
        // cacheKeys. imageOptions is set to the same object so the base class uses these settings.
        imageRequest = new ImageRequest2(AppState.icCachePath, null, size, size).setCacheKeys(cacheKeys);
        imageOptions = imageRequest;
    }

    public void setReplies(ArrayList<CommentItem> replies) {
        // A null list becomes an empty one, so the rows are cleared rather than kept.
        setItems(replies == null ? new ArrayList<CommentItem>() : replies);
    }

    public void addReplies(ArrayList<CommentItem> replies) {
        // A null list is ignored and nothing is added.
        if (replies != null) {
            addItems(replies);
        }
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    /** Rows were kept while the list scrolled; they are drawn again at rest. */
    public void resumeLoading() {
        // Does the same as refreshData: both only call notifyDataSetChanged.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching to it, so the row's layout params are
            // applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.discuss_reply_item, parent, false);
            ReplyHeaderHolder holder = new ReplyHeaderHolder();
            holder.avatarView = (MyImageView) convertView.findViewById(R.id.discuss_img);
            // Each row gets one image loader when it is created, and that loader is reused
            // whenever the row is recycled.
            holder.avatarView.imageLoader = new ImageRequest(activity, imageRequest).into(holder.avatarView);
            holder.nameView = (TextView) convertView.findViewById(R.id.discuss_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.discuss_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.discuss_content);
            holder.agreeNumView = (TextView) convertView.findViewById(R.id.discuss_agree_num);
            holder.praiseButton = (Button) convertView.findViewById(R.id.discuss_praise);
            holder.replyButton = (Button) convertView.findViewById(R.id.discuss_reply);
            convertView.setTag(holder);
        }
        // For a position past the items, the view is returned without being bound.
        if (position < items.size()) {
            updateHeader(convertView, position, items.get(position));
        }
        return convertView;
    }

    /** Binds a comment (position -1) or a reply to the holder kept in view's tag. */
    public void updateHeader(View view, final int position, final CommentItem item) {
        // The view must carry a ReplyHeaderHolder in its tag, which includes a header view built
        // outside this adapter; otherwise nothing is bound.
        ReplyHeaderHolder holder = (ReplyHeaderHolder) view.getTag();
        if (holder == null || item == null) {
            return;
        }
        if (holder.avatarView != null && holder.avatarView.imageLoader != null) {
            holder.avatarView.imageLoader.resource(item.name).url(item.image).build();
        }
        holder.nameView.setText(item.name);
        holder.timeView.setText(item.getTime());
        String content = item.getContent();
        // When the reply answers someone, the content is prefixed with the reply string and that
        // nickname, for example "<reply> abc: text".
        if (item.reply_gfnick != null && item.reply_gfnick.length() > 0) {
            content = activity.getString(R.string.reply) + " " + item.reply_gfnick + ": " + content;
        }
        holder.contentView.setText(content);
        // The header (position -1) gets no long-press menu, and the menu needs showMore as well.
        if (showMore && position >= 0) {
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // The popup is anchored at the view's horizontal centre and its top edge on
                    // screen. The last argument tells whether the reply's author is the current
                    // user.
                    popupWindow = ChannelFactory.showDelCopyReportSimple(activity, reportType, item.id, reportTitle, item.content,
                            location[0] + v.getWidth() / 2, location[1], 5, handler, item.gfid == AppState.userId);
                    return true;
                }
            });
        }
        if (holder.agreeNumView != null) {
            holder.agreeNumView.setText(String.valueOf(item.getAgree_num()));
        }
        if (holder.praiseButton != null) {
            // is_praise 1 shows the praise button as selected.
            holder.praiseButton.setSelected(item.is_praise == 1);
            holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action 1 with the bound position, which is -1 for the header.
                    listener.onItemClick(1, position);
                }
            });
        }
        if (holder.replyButton != null) {
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action 2 with the bound position.
                    listener.onItemClick(2, position);
                }
            });
        }
    }
}
