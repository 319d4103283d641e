/*
 * Fills a LinearLayout with the reply rows of one comment. Each row shows a header with the
 * replier's name, plus the replied-to nick when there is one, coloured and made clickable by
 * spans, followed by the reply text. Tapping a row posts message 20 to the shared handler with the
 * reply and comment positions. A long press on the text opens a delete/copy/report menu, which is
 * kept in popup.
 */
package comment.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.contacts.UserInfoLauncher;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import viewholder.AttrViewHolder;

public class CommentReplyAdapter extends AbstractLinearAdapter {
	private LayoutInflater inflater;
	/**
	 * Position of the parent comment in the outer list, sent as arg2 of each row's tap message.
	 */
	private int commentPos;
	private Handler handler;
	String commentId;
	ForegroundColorSpan highlightSpan;
	public String title;
	public PopupWindow popup;

	public CommentReplyAdapter(LinearLayout layout, Context context, PopupWindow popup, String title, String commentId, Handler handler, int commentPos) {
		super(layout, context, null);
		this.handler = handler;
		this.commentPos = commentPos;
		this.commentId = commentId;
		this.title = title;
		this.popup = popup;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One color span object is created per adapter for every row's name; the nick gets a copy of its color.
		highlightSpan = new ForegroundColorSpan(this.context.getResources().getColor(R.color.blue_428dde));
	}

	/**
	 * 生成一条回复的视图.
	 */
	@Override
	public View createView(Object item, int position, View convertView) {
		CommentItem com = (CommentItem) item;
		return bindView(com, position, convertView);
	}

	public View bindView(final CommentItem item, final int position, View convertView) {
		AttrViewHolder holder;
		View ret = convertView;
		if (convertView == null) {
			ret = inflater.inflate(R.layout.xq_list_item_comment, null);
			holder = new AttrViewHolder();
			holder.name = (TextView) ret.findViewById(R.id.comment_t);
			holder.value = (TextView) ret.findViewById(R.id.comment_content);
			ret.setTag(holder);
		} else
			holder = (AttrViewHolder) convertView.getTag();
		// The holder is set up before this check, so an out-of-range position still returns a
		// usable but unbound row.
		if (position >= items.size())
			return ret;

		final int gfid = item.gfid;
		final String name = FormatUtils.nullToEmpty(item.name);
		// A parsed id of 0 means the reply answers no one in particular, and the header then has
		// the name only.
		final int replyGfid = FormatUtils.parseInt(item.reply_gfid);
		final String replyGfnick = FormatUtils.nullToEmpty(item.reply_gfnick);
		final String content = FormatUtils.nullToEmpty(item.content);
		int replyEndIndex = name.length();
		String title = context.getString(R.string.xq_comment, name);
		if (replyGfid != 0) {
			title = context.getString(R.string.xq_comment_reply, name, replyGfnick);
			// The nick span starts two characters after the name and ends here, so the reply
			// format must put exactly two characters between name and nick; e.g. name "Ann" and
			// nick "Bo" give the range 5 to 7.
			replyEndIndex = name.length() + replyGfnick.length() + 2;
		}
		View.OnClickListener onPlayerClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击发言人暂不响应
			}
		};
		SpannableString text = new SpannableString(title);
		text.setSpan(highlightSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ClickListenerSpan(onPlayerClickListener), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (replyEndIndex > name.length()) {
			// A new span with the same colour is needed because setting highlightSpan a second
			// time on this text would just move it off the name.
			text.setSpan(new ForegroundColorSpan(highlightSpan.getForegroundColor()), name.length() + 2, replyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					UserInfoLauncher.openUserInfo(context, replyGfid, 5);
				}
			}, name.length() + 2, replyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.name.setText(text);
		holder.value.setText(content);
		ret.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// arg1 is the reply's position and arg2 the comment's. obj stays empty when the
				// current user is the replied-to user; otherwise it carries the replier's id and
				// name, such as "42-Ann".
				Message msg = handler.obtainMessage(20, position, commentPos);
				msg.obj = "";
				if(AppState.userId!=replyGfid)
					msg.obj = gfid + "-" + name;
				handler.sendMessage(msg);
			}
		});
		holder.value.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int[] arrayOfInt = DateTimeUtils.getViewLocation(v);
				// The qualified field is used because the local title holds the header text; the
				// last argument is true when the current user wrote the reply.
				popup = ChannelFactory.showDelCopyReportSimple(context, 15, item.id, CommentReplyAdapter.this.title, content, arrayOfInt[0] + v.getWidth() / 2, arrayOfInt[1], 5, handler, item.gfid == AppState.userId);
				return true;
			}
		});
		return ret;
	}

	/**
	 * Lets a plain View.OnClickListener serve as a clickable span by forwarding the span's click
	 * to it.
	 */
	class ClickListenerSpan extends ClickableSpan implements View.OnClickListener {

		private final View.OnClickListener listener;

		public ClickListenerSpan(View.OnClickListener l) {
			this.listener = l;
		}

		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}
	}
}
