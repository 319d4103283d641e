/*
 * Builds and recycles one comment row: a title line naming the commenter and, for replies, the
 * person replied to, plus the comment body. The title is a Spannable whose name ranges are
 * coloured and clickable. For a reply, the target name comes from the locally stored replied
 * comment when it matches, else from this comment's own target fields. Row taps and long presses
 * go back to the owner through the shared Handler, tagged with pageId, listId and position.
 */
package app.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;

import app.contacts.UserInfoLauncher;

/**
 * 评论列表适配器
 */
public class CommentListAdapter {

    Context context;

    private int pageId = 0;
    private Handler handler;

    /**
     * Holds the menu from the latest long press on a comment body; each long press replaces it,
     * and it is public so the owner can reach it.
     */
    public PopupWindow popupWindow;// 长按弹出的菜单
    private int listId;//列表ID
    private LayoutInflater inflater;

    /**
     * One span instance reused for the commenter name on every row; the reply-target name gets a
     * fresh span with the same colour.
     */
    ForegroundColorSpan blueSpan;

    public CommentListAdapter(Context context, int pageId, Handler handler, int listId) {
        this.context = context;
        this.pageId = pageId;
        this.handler = handler;
        this.listId = listId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_428dde));
    }

    /**
     * Reuses convertView and its AttrViewHolder tag when given, otherwise inflates a row and
     * attaches a new holder, so each row view keeps one holder.
     */
    public View bindView(final XqCommentInfo info, final int position, View convertView) {
        AttrViewHolder holder;
        final View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.xq_list_item_comment, null);
            holder = new AttrViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.comment_t);
            holder.contentText = (TextView) view.findViewById(R.id.comment_content);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AttrViewHolder) view.getTag();
        }

        final int commenterId = info.getC_gfid();//评论人的Id
        String commenterName = FormatUtils.nullToEmpty(info.getC_nich());//评论人称谓
        final int targetId = info.getT_gfid();
        int replyId = info.getReply_id();
        String targrtName = FormatUtils.nullToEmpty(info.getT_nich());
        final String content = FormatUtils.nullToEmpty(info.getComment());

        int commenterNameLength = commenterName.length();
        String xqComment = context.getString(R.string.xq_comment, commenterName);
        // targetNameEnd starts equal to the commenter name length and only grows for replies,
        // which is how the span code below tells a reply from a plain comment.
        int targetNameEnd = commenterNameLength;
        if (replyId != 0) {
            XqCommentInfo replyInfo = XqDatabase.getXqComment(context, replyId);
            //存在 replyId 且本地存在被评论数据
            if (replyInfo != null && replyId == replyInfo.getC_gfid()) {
                xqComment = context.getString(R.string.xq_comment_reply, commenterName, replyInfo.getT_nich());
                // The offsets assume the reply string puts the target name two characters after
                // the commenter name; e.g. commenter "Li" (2) and target "Wang" (4) give a target
                // range of 4 to 8.
                targetNameEnd += 2 + replyInfo.getT_nich().length();
            } else {
                xqComment = context.getString(R.string.xq_comment_reply, commenterName, targrtName);
                targetNameEnd += 2 + targrtName.length();
            }
        }

        final View.OnClickListener gotoPersonPageListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };

        Spannable span = new SpannableString(xqComment);
        //评论人姓名段落，蓝色，可点击
        span.setSpan(blueSpan, 0, commenterNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ListenerSpan(gotoPersonPageListener), 0, commenterNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // targetNameEnd > commenterNameLength 说明存在回复评论
        if (targetNameEnd > commenterNameLength) {
            //被评论人姓名段落，可点击
            span.setSpan(new ForegroundColorSpan(blueSpan.getForegroundColor()), commenterNameLength + 2, targetNameEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the profile of the replied-to user, captured as targetId when the row
                    // was bound.
                    UserInfoLauncher.openUserInfo(context, targetId, 5);
                }
            }, commenterNameLength + 2, targetNameEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.titleText.setText(span);
        holder.contentText.setText(content);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Message 20 carries pageId and listId as arg1 and arg2; obj stays an empty string
                // when the current user is this comment's target, otherwise it becomes
                // "commenterId-commenterName", e.g. "42-Li".
                Message msg = handler.obtainMessage(20, pageId, listId);
                msg.obj = "";
                if (AppState.userId != targetId) {
                    msg.obj = commenterId + "-" + commenterName;
                }
                handler.sendMessage(msg);
            }
        });
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int[] location = DateTimeUtils.getViewLocation(v);
                // Anchors the popup at the horizontal centre and top edge of the pressed text; the
                // boolean tells the menu whether the current user is this comment's target.
                popupWindow = ChannelFactory.showDelCopyReport(context, -1, commenterId + "", "", content, location[0] + v.getWidth() / 2,
                        location[1], 5, handler, position, targetId == AppState.userId, false);
                // Returning true consumes the press so no ordinary click follows it.
                return true;
            }
        });

        return view;
    }

    /**
     * Clickable span that forwards its click to a plain View.OnClickListener, so a view listener
     * can drive a text range.
     */
    class ListenerSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener listener;

        public ListenerSpan(View.OnClickListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {

            listener.onClick(widget);
        }
    }

    static class AttrViewHolder {
        TextView titleText;
        TextView contentText;
    }
}
