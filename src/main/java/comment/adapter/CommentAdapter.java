/*
 * Binds comment rows in a list. Each row shows the author's avatar, name, formatted time,
 * emoticon-rendered text and a praise icon, and a comment with replies also gets a reply block
 * inflated from a view stub. getView creates or reuses the row holder and shows or hides that
 * block, then bindView fills the views and wires the clicks. Praise taps go to the item listener,
 * and onPraise then marks the item. Long presses open a menu whose window is kept in popup until
 * releasePopup closes it. Reply rows are drawn by a CommentReplyAdapter stored on the reply list's
 * tag.
 */
package comment.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.image.EmoticonHelper;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.comment.bean.CommentItem;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class CommentAdapter extends RecycledViewAdapter<CommentItem> {

	private Context context;
	private LayoutInflater inflater;
	ItemClickListener listener;
	Handler handler;
	int mode;
	public String title;
	/**
	 * Last long-press menu opened from a comment row; it is also handed to each new reply adapter.
	 */
	public PopupWindow popup;
	boolean enabled = false;

	public CommentAdapter(Context context, Handler handler, ItemClickListener listener, int mode, boolean enabled) {
		this.context = context;
		this.handler = handler;
		this.listener = listener;
		this.mode = mode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.enabled = enabled;
		// Avatar edge is 29 scaled units, used for both width and height; e.g. a scale of 3.0
		// gives 87 pixels.
		int size = (int) (29 * AppState.screenScale);
		imageOptions = new ImageRequest2(size, size).setOriginal(false).setCacheKeys(cacheKeys).setQuality(1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Positions past the end return the recycled view unchanged instead of reading beyond the
		// list.
		if (position >= items.size())
			return convertView;
		final CommentItem comment = (CommentItem) items.get(position);
		CommentViewHolder holder;
		View ret = convertView;
		if (convertView == null) {
			ret = inflater.inflate(R.layout.comment_list_item, null);
			holder = new CommentViewHolder();
			holder.avatar = (MyImageView) ret.findViewById(R.id.comment_img);
			holder.avatar.imageLoader = new ImageRequest(context, imageOptions).into(holder.avatar);
			holder.name = (TextView) ret.findViewById(R.id.comment_name);
			holder.time = (TextView) ret.findViewById(R.id.comment_time);
			holder.content = (TextView) ret.findViewById(R.id.comment_content);
			holder.agreeIcon = (ImageView) ret.findViewById(R.id.comment_agree_img);
			ret.setTag(holder);
		} else
			holder = (CommentViewHolder) convertView.getTag();
		// The reply stub is inflated at most once per row view, the first time that view shows a
		// comment with replies; after that the inflated block is only shown or hidden.
		if(comment.getMessage_num() > 0) {
			if(holder.replyContainer == null) {
				ViewStub viewStub = ret.findViewById(R.id.comment_item_reply);
				if(viewStub != null) {
					holder.replyContainer = viewStub.inflate();
					holder.replyToggle = holder.replyContainer.findViewById(R.id.v_reply);
					holder.replyNum = holder.replyContainer.findViewById(R.id.reply_num);
					holder.replyShowIcon = holder.replyContainer.findViewById(R.id.reply_show);
					holder.replyList = holder.replyContainer.findViewById(R.id.reply_linear);
				}
			}
			holder.replyContainer.setVisibility(View.VISIBLE);
		} else {
			if(holder.replyContainer != null) {
				holder.replyContainer.setVisibility(View.GONE);
			}
		}
		bindView(ret, position, comment);
		return ret;
	}

	private View bindView(View ret, final int position, final CommentItem comment) {
		final CommentViewHolder holder = (CommentViewHolder) ret.getTag();
		final int type = comment.getType();
		final int gfid = comment.getGfid();
		final String id = comment.getId();
		comment.getGfnum();
		final String image = FormatUtils.nullToEmpty(comment.getImage());
		final String name = FormatUtils.nullToEmpty(comment.getName());
		final String agree_num = DateTimeUtils.formatCount(comment.getAgree_num());
		final String message_num = DateTimeUtils.formatCount(comment.getMessage_num());
		final String content = FormatUtils.nullToEmpty(comment.getContent());
		final String time = FormatUtils.nullToEmpty(comment.getTime());
		final String reply_gfnick = FormatUtils.nullToEmpty(comment.reply_gfnick);
		String _name = name;
		// The loader built in getView is reused, so each bind only swaps in this comment's name
		// key and image URL.
		holder.avatar.imageLoader.resource(name).url(image).build();
		holder.name.setText(_name);
		holder.time.setText(DateTimeUtils.formatPublishTime(time));
		holder.content.setText(EmoticonHelper.buildBrowText(context, content, holder.content, true));
		holder.agreeIcon.setImageResource(comment.is_praise == 1 ? R.drawable.dz_orange_60x60 : R.drawable.dz_black_60x60);
		if(comment.getMessage_num() > 0 && holder.replyContainer != null ) {
			holder.replyNum.setText(context.getString(R.string.comment_reply_total, message_num));
			holder.replyToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The expanded state lives on the comment item rather than the view, so it
					// survives row recycling and the bind code below restores it.
					if(comment.show_reply == 1) {
						comment.show_reply = 0;
					} else {
						comment.show_reply = 1;
					}
					holder.replyList.setVisibility(comment.show_reply == 1 ? View.VISIBLE : View.GONE);
					holder.replyShowIcon.setImageResource(comment.show_reply == 1 ? R.drawable.arrow_down_gray_30x16 : R.drawable.arrow_up_gray_30x16);
				}
			});
			holder.replyList.setVisibility(comment.show_reply == 1 ? View.VISIBLE : View.GONE);
			holder.replyShowIcon.setImageResource(comment.show_reply == 1 ? R.drawable.arrow_down_gray_30x16 : R.drawable.arrow_up_gray_30x16);
			CommentReplyAdapter replyAdapter = null;
			// The reply adapter is cached on the reply list's tag, so a recycled row keeps its
			// adapter and only the reply items are replaced.
			if(holder.replyList.getTag() != null && holder.replyList.getTag() instanceof CommentReplyAdapter) {
				replyAdapter = (CommentReplyAdapter) holder.replyList.getTag();
			}
			if(replyAdapter == null) {
				replyAdapter = new CommentReplyAdapter(holder.replyList, context, popup, title, comment.id, handler, position);
				replyAdapter.setDivider(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
				holder.replyList.setTag(replyAdapter);
			}
			replyAdapter.replaceItems(comment.reply_array, false);
		}
		holder.agreeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null)
					return;
				// Passes 1 with the row position; the item itself is not changed here, since
				// onPraise does that.
				listener.onItemClick(1, position);
			}
		});

		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int[] arrayOfInt = DateTimeUtils.getViewLocation(v);
				// Anchors the menu at the view's horizontal centre and top edge; e.g. a left of
				// 100 and a width of 300 give x 250. Copy text is passed only for type 0 comments,
				// and the last argument is true when the current user wrote the comment.
				popup = ChannelFactory.showDelCopyReportSimple(context, 15, id, context.getString(R.string.repot_comment, name), type == 0 ? content : "", arrayOfInt[0] + v.getWidth() / 2, arrayOfInt[1], 5, handler, gfid == AppState.userId);
				return true;
			}
		});
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		CommentItem comment = (CommentItem) items.get(position);
		// Rows with replies use view type 1 and the others type 0, so the list only recycles a row
		// whose reply stub was inflated into another row with replies.
		if(comment.getMessage_num() > 0) {
			return 1;
		}
		return 0;
	}

	/** Closes the long-press menu of a comment when it is open. */
	public void releasePopup() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}

	/**
	 * Increments the praise count, sets is_praise to 1 so the icon turns orange on the next bind,
	 * and redraws the list; position must be a valid index.
	 */
	public void onPraise(int position) {
		((CommentItem)items.get(position)).addAgree_num();
		((CommentItem)items.get(position)).is_praise = 1;
		notifyDataSetChanged();
	}

	public static class CommentViewHolder {
		public MyImageView avatar;
		public TextView name, time, content;
		public ImageView agreeIcon;
		public ImageView replyShowIcon;
		public TextView replyNum;
		public LinearLayout replyList;
		public View replyContainer;
		public View replyToggle;
	}
}
