/*
 * Binds each row of a feed of posts: author, text that can expand and collapse, a single picture
 * or video thumbnail or a picture grid, a shared-article card, likes and a comment list. getView
 * records each row's holder and list position under the post id. refreshItem uses that record to
 * update likes and comments in place without a full redraw, and removeByIds uses it to turn post
 * ids back into positions. Several user actions go to the supplied Handler as messages carrying
 * the post id and row position; others start activities directly. clearCache empties the id maps,
 * the cached grid adapters and the posts' own lists.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.AutoLinkTextView;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.fwpt.VideoPlaying;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.TextViewUtils;
import cn.pelranor.zsyl.qmdd.xq.XqInfoActivity;
import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.util.ArrayList;

import app.contacts.UserInfoLauncher;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.dateutil.DateUtil;
import app.ui2.ItemClickListener;
import app.ui2.LinkRouter;
import app.ui2.VideoThumbnailUtil;

public class XqListAdapter extends RecycledViewAdapter {

	private Context context;
	private Handler handler;
	/**
	 * Today's normalized date is taken once, at construction, and each post's date is compared
	 * with it to choose between a date and a relative time.
	 */
	private String today;
	private LayoutInflater inflater;
	/**
	 * These sizes scale fixed base values by the screen scale; at a scale of 1.5, iconSize is 111,
	 * thumbSize 225 and rowHeight 75.
	 */
	int iconSize, thumbSize, rowHeight;
	/**
	 * These load options are built once in the constructor and shared by every row's image
	 * loaders.
	 */
	ImageRequest2 avatarOpts, picOpts, gridPicOpts;
	public SparseArray holders = new SparseArray(); // <xqid,holder> 说说的holder缓存对象,清除缓存的时候用
	public SparseArray picAdapters = new SparseArray(); // <xqid, PicGridAdapter> 说说图片adapter缓存，清除缓存的时候用
	public SparseArray positionById = new SparseArray(); // <xqid, pos> 说说id到列表position的映射表
	/**
	 * The like and reply buttons set this to 0 before sending their messages.
	 */
	public int selectedPos;
	int contentWidth; // 说说内容区域宽度
	private final int maxLines = 6; // 说说内容默认显示的最大行数

	public XqListAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		today = DateTimeUtils.normalizeDate(DateTimeUtils.getNowTime());
		iconSize = (int) (74 * AppState.screenScale);
		thumbSize = (int) (150 * AppState.screenScale);
		rowHeight = (int) (50 * AppState.screenScale);
		// For example, a screen width of 1080 at scale 2 leaves 1080 - 162 = 918 px, the width at
		// which a post's text lines are counted.
		contentWidth = AppState.screenWidth - (int) (81 * AppState.screenScale);
		// Avatars are requested as rowHeight squares, under the icon cache path.
		avatarOpts = new ImageRequest2(AppState.icCachePath, "",rowHeight,rowHeight).setOriginal(true).setCacheKeys(cacheKeys);
		picOpts = new ImageRequest2(thumbSize, thumbSize)
				.setOriginal(true)
				.setQuality(1)
				.setCacheKeys(cacheKeys)
				.setStyleOverride(R.drawable.qmfw_a_1080_r10_c4_s3);
		// Grid thumbnails use the same settings as single pictures, but as a separate option
		// object.
		gridPicOpts = new ImageRequest2(thumbSize, thumbSize)
				.setOriginal(true)
				.setQuality(1)
				.setCacheKeys(cacheKeys)
				.setStyleOverride(R.drawable.qmfw_a_1080_r10_c4_s3);
	}

	/**
	 * Opens the post's detail screen for a result under request code 1030, passing the post's
	 * fields as extras; the cast needs the context to be an Activity.
	 */
	private void openDetail(int postion, XqInfo info) {
		Intent intent = new Intent();
		intent.setClass(context, XqInfoActivity.class);
		intent.putExtra("pos", postion);
		intent.putExtra("xqid", info.getF_xqid());
		intent.putExtra("f_gfid", info.getF_gfid());
		intent.putExtra("f_icon", info.getF_icon());
		intent.putExtra("f_nich", info.getF_nich());
		intent.putExtra("f_con", info.getContent());
		intent.putExtra("web_url", info.getWeb_url());
		intent.putExtra("web_title", info.getWeb_title());
		intent.putExtra("web_content", info.getWeb_content());
		intent.putExtra("web_img", info.getWeb_img());
		intent.putExtra("f_time", info.getF_time());
		intent.putExtra("f_addr", info.getF_addr());
		intent.putStringArrayListExtra("pics", info.getPics());
		((Activity) context).startActivityForResult(intent, 1030);
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		XqItemHolder holder = null;
		// Only a null view is inflated; every recycled view is assumed to carry an XqItemHolder
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sj_career_list_item, null);
			holder = new XqItemHolder();
			holder.icon = (MyImageView) convertView.findViewById(R.id.friend_icon);
			// Each avatar and single-picture view gets its own loader once, at inflation; later
			// binds only change the url.
			holder.icon.imageLoader = new ImageRequest(context, avatarOpts).into(holder.icon);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name);
			holder.content = (AutoLinkTextView) convertView.findViewById(R.id.friend_con);
			holder.content.enableLinks();
			holder.expandBtn = (Button)convertView.findViewById(R.id.friend_con_all);
			holder.time = (TextView) convertView.findViewById(R.id.friend_time);
			holder.addr = (TextView) convertView.findViewById(R.id.friend_addr);
			holder.webImg = (MyImageView) convertView.findViewById(R.id.web_img);
			holder.webTitle = (TextView) convertView.findViewById(R.id.web_title);
			holder.webContent = (TextView) convertView.findViewById(R.id.web_content);
			holder.picLayout = convertView.findViewById(R.id.xq_item_pic_o_view);
			holder.picView = (ImageView) convertView.findViewById(R.id.xq_item_pic_o);
			holder.picLoader = new ImageRequest(context, picOpts).into(holder.picView);
			holder.videoMark = (ImageView) convertView.findViewById(R.id.xq_item_pic_o_video);
			holder.picGrid = (SGridView) convertView.findViewById(R.id.xq_item_pics);
			holder.zanCount = (TextView) convertView.findViewById(R.id.xq_zan);
			holder.delBtn = (TextView) convertView.findViewById(R.id.friend_del);
			holder.zanIcon = (ImageView) convertView.findViewById(R.id.btn_zan);
			holder.replyIcon = (ImageView) convertView.findViewById(R.id.btn_reply);
			holder.webLayout = convertView.findViewById(R.id.friend_web);
			holder.zanLayout = convertView.findViewById(R.id.xq_zan_lay);
			holder.zanLine =  convertView.findViewById(R.id.xq_zan_line);
			holder.commentList = (LinearLayout) convertView.findViewById(R.id.xq_comment_list);
			holder.remind = (TextView)convertView.findViewById(R.id.remind);
			convertView.setTag(holder);
		}
		else {
			holder = (XqItemHolder) convertView.getTag();
		}
		final XqItemHolder item = holder;
		// This check comes after inflation, so an out-of-range position still returns a view, just
		// an unbound one.
		if (pos >= items.size())
			return convertView;
		final XqInfo info = (XqInfo) items.get(pos);
		final int xqid = info.getF_xqid();
		final int gfid = info.getF_gfid();
		// The article card starts hidden and is shown again only when the post has a web url, so a
		// recycled row never keeps the previous post's card.
		item.webLayout.setVisibility(View.GONE);

		String iconUrl = FormatUtils.nullToEmpty(info.getF_icon());
		String name = FormatUtils.nullToEmpty(info.getF_nich());
		String time = FormatUtils.nullToEmpty(info.getF_time());
		String d = DateTimeUtils.normalizeDate(time);
		String addr = FormatUtils.nullToEmpty(info.getF_addr());
		final String contentStr = FormatUtils.nullToEmpty(info.getContent());
		final String webUrl = FormatUtils.nullToEmpty(info.getWeb_url());
		final ArrayList<String> pics = info.getPics();
		info.getApproves().size();
		final ArrayList<XqCommentInfo> comments = info.getComments();
		final int commentCount = comments.size();

		item.name.setText(name);
		item.name.setTag(Integer.valueOf(xqid)); // 用说说id做标记，刷新时用于判断holder是否仍显示该说说
		positionById.put(xqid, pos); // 说说id-动态列表位置映射，用于刷新时查找
		item.position = pos;
		// A recycled holder stays registered under earlier post ids as well; the name tag is what
		// tells refreshItem which post the holder shows now.
		holders.put(xqid, item);
		item.icon.imageLoader.resource(name).url(iconUrl).build();
		// Both picture views are hidden first; at most one is shown again below, and neither when
		// the post has no pictures.
		item.picLayout.setVisibility(View.GONE);
		item.picGrid.setVisibility(View.GONE);
		// 说说配图，多图用sgridview显示
		if (pics.size() > 1) {
			item.picGrid.setVisibility(View.VISIBLE);
			// Grid adapters are cached per post id, so each one's click listener keeps the text
			// and picture list captured when it was first created.
			PicGridAdapter picAdapter = (PicGridAdapter) picAdapters.get(xqid);
			if (picAdapter == null) {
				picAdapter = new PicGridAdapter(context, gridPicOpts, new ItemClickListener() {
					@Override
					public void onItemClick(int clickPos, int picPos) {
						Intent intent = new Intent(context, PicShowViewPagerActivity.class);
						intent.putExtra("position", clickPos);
						intent.putExtra("pre", 1);
						intent.putExtra("f_con", contentStr);
						intent.putStringArrayListExtra("data", pics);
						context.startActivity(intent);
					}
				}, pos);
				picAdapters.put(xqid, picAdapter);
			}
			// The multiplication happens before the division and the margin is added after: at
			// scale 1 with four pictures, 74 * 6 / 3 = 148, plus 50 / 5 = 10, gives 158 px.
			item.picGrid.setMinimumHeight((iconSize * (pics.size() + 2) / 3) + (rowHeight / 5));
			item.picGrid.setColumnWidth(iconSize);
			picAdapter.setItemSize(iconSize, 0);
			picAdapter.setPosition(pos);
			picAdapter.setData(pics, false);
			item.picGrid.setAdapter(picAdapter);
		} else if (pics.size() == 1) {
			// 视频只显示其缩略图并加播放标记
			String miniUrl = pics.get(0);
			// For a video the row shows a jpg path derived from the .mp4 url, plus the play mark.
			if (miniUrl.toLowerCase().endsWith(".mp4")) {
				item.videoMark.setVisibility(View.VISIBLE);
				miniUrl = VideoThumbnailUtil.toJpgPath(miniUrl);
			} else {
				item.videoMark.setVisibility(View.GONE);
			}
			// ImageCache.getImageSize, called with thumbSize, gives a width and height that
			// reserve the view's minimum size before the image loads.
			final int[] minSize = ImageCache.getImageSize(miniUrl, thumbSize);
			item.picView.setMinimumWidth(minSize[0]);
			item.picView.setMinimumHeight(minSize[1]);
			item.picLayout.setVisibility(View.VISIBLE);
			item.picView.setScaleType(ImageView.ScaleType.FIT_START);
			item.picLoader.url(miniUrl).minSize(thumbSize).build();
		}

		// 底部评论列表
		item.commentList.setVisibility(View.GONE);
		if (commentCount > 0) {
			item.commentList.setVisibility(View.VISIBLE);
			// The comment list's background depends on whether a like area sits above it, and the
			// like area's background further down depends on whether comments follow, so the two
			// drawables are chosen as a pair.
			item.commentList.setBackgroundResource(info.approve_str == null ? R.drawable.rounded_gray_f9f9f9_5dp
					: R.drawable.rounded_gray_f9f9f9_5dp_lb_rb);
			CommentLayoutAdapter adapter = null;
			// The comment adapter is kept in the list layout's tag so a recycled row reuses it;
			// the instanceof check stops any other tag value from being cast.
			if (item.commentList.getTag() == null || !(item.commentList.getTag() instanceof CommentLayoutAdapter)) {
				adapter = null;
			}
			else {
				adapter = (CommentLayoutAdapter) item.commentList.getTag();
			}
			if (adapter == null) {
				// A newly created comment adapter keeps the post id and position of the row that
				// created it.
				adapter = new CommentLayoutAdapter(item.commentList, context, xqid, handler, pos);
				adapter.setDivider(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
				item.commentList.setTag(adapter);
			}
			adapter.replaceItems(comments, false);
		}
		// 说说文本内容
		if (contentStr.equals("")) {
			item.content.setVisibility(View.GONE);
			item.expandBtn.setVisibility(View.GONE);
		} else {
			item.content.setVisibility(View.VISIBLE);
			item.content.setText(contentStr);
			// A contentLine of -1 marks a post whose lines have not been counted yet. The count is
			// made once, at contentWidth, and stored on the XqInfo together with a collapsed
			// showLine, so rebinding does not measure again.
			if (info.contentLine == -1) {
				info.contentLine = TextViewUtils.countLines(item.content, contentWidth, contentStr);
				info.showLine = maxLines; 
			}
			// A showLine above maxLines means the text was expanded, so all counted lines are
			// allowed; otherwise the text is capped at six lines.
			item.content.setMaxLines(info.showLine > maxLines ? info.contentLine : maxLines);
			// For example, a ten-line text starts at six lines with the show-all label; a tap sets
			// maxLines and showLine to 10, and a second tap brings both back to 6.
			if (info.contentLine > maxLines) {
				item.expandBtn.setVisibility(View.VISIBLE);
				// The literal 6 here has the same value as maxLines.
				item.expandBtn.setText(info.showLine > 6 ? R.string.career_msg_all_content_not : R.string.career_msg_all_content);
				item.expandBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(info.showLine > maxLines) { //收起
							item.content.setMaxLines(maxLines);
							info.showLine = maxLines;
						} else {
							item.content.setMaxLines(info.contentLine);
							info.showLine = info.contentLine;
						}
						item.expandBtn.setText(info.showLine > maxLines ? R.string.career_msg_all_content_not : R.string.career_msg_all_content);
					}
				});
			} else {
				item.expandBtn.setVisibility(View.GONE);
			}
		}

		// Posts from an earlier day show their normalized date; posts from today show DateUtil's
		// relative time string, built from the raw time.
		if (!d.equals(today))
			item.time.setText(d);
		else {
			item.time.setText(DateUtil.formatSmartTimeString(context, time));
		}

		item.addr.setText(addr);
		
		// The reminder mark shows only when the post's if_remind flag is 1.
		item.remind.setVisibility(info.getIf_remind() == 1 ? View.VISIBLE : View.GONE);

		// 文章分享
		if (webUrl != null && !webUrl.equals("")) {
			final String web_img = FormatUtils.nullToEmpty(info.getWeb_img());
			final String web_title = FormatUtils.nullToEmpty(info.getWeb_title());
			final String web_content = FormatUtils.nullToEmpty(info.getWeb_content());
			item.webLayout.setVisibility(View.VISIBLE);
			item.webTitle.setText(web_title);
			item.webContent.setText(web_content);
			item.webContent.setVisibility(web_content.length() > 0 ? View.VISIBLE : View.GONE);
			// The article image loader is created on the first bind that needs it and is then
			// reused by the holder.
			if (item.webImg.imageLoader == null)
				item.webImg.imageLoader = new ImageRequest(context, picOpts).into(item.webImg).size(R.drawable.lianjie);
			item.webImg.imageLoader.url(web_img).build();
		}

		// 点赞区域
		if (info.approve_str != null) {
			item.zanLayout.setVisibility(View.VISIBLE);
			item.zanCount.setText(info.approve_str);
			item.zanLayout.setBackgroundResource(commentCount == 0 ? R.drawable.rounded_gray_f9f9f9_5dp
					: R.drawable.rounded_gray_f9f9f9_5dp_lt_rt);
		} else {
			item.zanLayout.setVisibility(View.GONE);
		}
		// The line between likes and comments shows only when both sections are present.
		item.zanLine.setVisibility(info.approve_str != null && commentCount != 0 ? View.VISIBLE : View.GONE);
		// An if_praise value of 1 selects the orange like icon.
		item.zanIcon.setImageResource(info.if_praise == 1 ? R.drawable.dz_orange_60x60 : R.drawable.dz_black_60x60);

		// 说说作者显示删除按钮
		item.delBtn.setVisibility(gfid == AppState.userId ? View.VISIBLE : View.GONE);
		item.delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is left to the handler, which gets message 23 with the post id in arg1
				// and the row position in arg2.
				handler.sendMessage(handler.obtainMessage(23, xqid, pos));
			}
		});

		// 说说长按弹出操作菜单
		item.content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Empty text leaves nothing to act on, so the long press is not consumed.
				if (contentStr.length() == 0)
					return false;
				int[] startingLocation = DateTimeUtils.getViewLocation(v);
				// The menu is anchored at the horizontal centre of the pressed view and at its top
				// edge; the window is kept in popup.
				popup = ChannelFactory.showDelCopyReport(context, 14, String.valueOf(xqid), "", contentStr, startingLocation[0]
						+ v.getWidth() / 2, startingLocation[1], 5, handler, -1, false, false);
				return true;
			}
		});

		// 说说内容点击打开其中的链接地址
		item.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = contentStr.indexOf("http://");
				if (i == -1)
					i = contentStr.indexOf("https://");
				if (i != -1) {
					int j = contentStr.indexOf(" ", i);
					if (j == -1)
						j = contentStr.length();
					String url = contentStr.substring(i, j);
					// Video links open the player. Image links open the web view only when the
					// text contains 图片, and go through LinkRouter otherwise, as all other links
					// do. The extension checks match only all-lowercase or all-uppercase forms.
					if (url.indexOf(".mp4") != -1) {
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(context, VideoPlaying.class);
						context.startActivity(intent);
					} else if (url.indexOf(".png") != -1 || url.indexOf(".PNG") != -1 || url.indexOf(".jpg") != -1
							|| url.indexOf(".JPG") != -1 || url.indexOf(".jpeg") != -1 || url.indexOf(".JPEG") != -1) {
						if (contentStr.indexOf("图片")!=-1) {
							Intent intent = new Intent();
							intent.putExtra("url", url);
							intent.setClass(context, EventWebview.class);
							context.startActivity(intent);
						}else {
							LinkRouter.openLink(context, url);
						}
					} else {
						LinkRouter.openLink(context, url);
					}
				}
			}
		});

		// 点赞
		item.zanIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectedPos is reset before message 17 goes out with the post id and row
				// position.
				setSelectedPos(0);
				handler.sendMessage(handler.obtainMessage(17, xqid, pos));
			}
		});

		// 评论
		item.replyIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelectedPos(0);
				// The reply message 20 carries an empty string as its object.
				handler.sendMessage(handler.obtainMessage(20, xqid, pos, ""));
			}
		});

		// 作者头像跳转到用户详情
		item.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoLauncher.openUserInfo(context, gfid, 5);
			}
		});

		final ArrayList<String> picsForClick = pics;
		// 单个说说配图，放大显示
		item.picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PicShowViewPagerActivity.class);
				// The single-picture viewer always opens at index 0 of the post's picture list.
				intent.putExtra("position", 0);
				intent.putExtra("pre", 1);
				intent.putExtra("f_con", contentStr);
				intent.putStringArrayListExtra("data", picsForClick);
				context.startActivity(intent);
			}
		});

		// 分享文章跳转
		item.webLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkRouter.openWebLink(context, webUrl);
			}
		});

		// A tap anywhere on the row's main layout opens the detail screen for this post and
		// position.
		LinearLayout relativeLayout = (LinearLayout) convertView.findViewById(R.id.xq_list_item);

		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(pos, info);
			}
		});
		return convertView;
	}

	public class XqItemHolder {
		MyImageView icon;
		TextView name;
		AutoLinkTextView content;
		TextView time, addr;
		MyImageView webImg;
		TextView webTitle, webContent;
		View picLayout;
		ImageView picView;
		ImageView videoMark;
		ImageRequest picLoader;
		SGridView picGrid;
		TextView zanCount;
		TextView delBtn;
		ImageView zanIcon, replyIcon;
		View webLayout, zanLayout, zanLine;
		LinearLayout commentList;
		/**
		 * Stays -1 until the holder is first bound; refreshItem passes it to any comment adapter
		 * it creates.
		 */
		int position = -1;
		TextView remind;
		Button expandBtn;
	}

	/**
	 * Holds the most recently shown long-press menu.
	 */
	PopupWindow popup;

	@Override
	public void clearCache() {
		for (int i = 0; i < items.size(); i++) {
			XqInfo x = (XqInfo) items.get(i);
			x.getApproves().clear();
			x.getComments().clear();
			x.getPics().clear();
		}
		if (holders != null) {
			holders.clear();
		}
		if (positionById != null) {
			positionById.clear();
		}
		if (picAdapters != null) {
			int size = picAdapters.size();
			for (int i = 0; i < size; i++) {
				PicGridAdapter adapter = (PicGridAdapter) picAdapters.valueAt(i);
				if (adapter != null)
					adapter.clearCache();
			}
			picAdapters.clear();
		}
		super.clearCache();
	}

	/** Redraws the rows once a comment has been sent, so the new comment shows. */
	public void afterCommentSent() {
		notifyDataSetChanged();
	}

	public void setSelectedPos(int pos) {
		selectedPos = pos;
	}

	/**
	 * Ids come comma separated, and ids with no known position are skipped. The positions to drop
	 * are collected as SparseArray keys, which stay sorted, and removed from the highest down so
	 * each removal leaves the lower positions unshifted. For example, ids mapped to positions 2
	 * and 5 remove 5 first, then 2.
	 */
	public void removeByIds(String ids) {
		ArrayList<String> ss = TextHelper.splitToList(ids, ",", true);
		SparseArray v = new SparseArray(); // keyAt 要删除的item的下标，valueAt要删除的id
		for (String p : ss) {
			// Despite its name, this holds a post id, used as the key into positionById.
			int pos = FormatUtils.parseInt(p);
			if (positionById.get(pos) == null)
				continue;
			v.put((Integer) positionById.get(pos), pos);
		}
		for (int i = v.size() - 1; i >= 0; i--) {
			int p = v.keyAt(i);
			items.remove(p);
		}
		notifyDataSetChanged();
	}

	/**
	 * 刷新某一条动态的内容
	 */
	public void refreshItem(XqInfo info) {
		// An id of 0 is treated as no post.
		if (info == null || info.getF_xqid() == 0)
			return;
		int xqId = info.getF_xqid();
		info.getF_gfid();
		final XqItemHolder h = (XqItemHolder) holders.get(xqId);
		int pos = positionById.get(xqId) == null ? -1 : (Integer) positionById.get(xqId);
		// Nothing is updated when no holder is registered for the post, or when its name tag shows
		// it now displays a different post.
		if (h == null || ((Integer) h.name.getTag()).intValue() != xqId)
			return;
		// 底部评论列表
		if (info.getComments().size() > 0) {
			h.commentList.setVisibility(View.VISIBLE);
			CommentLayoutAdapter adapter = null;
			if (h.commentList.getTag() == null || !(h.commentList.getTag() instanceof CommentLayoutAdapter)) {
				adapter = null;
			}
			else {
				adapter = (CommentLayoutAdapter) h.commentList.getTag();
			}
			if (adapter == null) {
				adapter = new CommentLayoutAdapter(h.commentList, context, xqId, handler, h.position);
				adapter.setDivider(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
				h.commentList.setTag(adapter);
			}
			adapter.replaceItems(info.getComments(), false);
		} else {
			h.commentList.setVisibility(View.GONE);
		}
		// 点赞区域
		if (info.approve_str != null) {
			h.zanLayout.setVisibility(View.VISIBLE);
			h.zanCount.setText(info.approve_str);
		} else {
			h.zanLayout.setVisibility(View.GONE);
		}
		h.zanIcon.setImageResource(info.if_praise == 1 ? R.drawable.dz_orange_60x60 : R.drawable.dz_black_60x60);
		// 用新数据替换列表中对应的说说对象
		if (((XqInfo) items.get(pos)).getF_xqid() == xqId)
			items.set(pos, info);
	}

	/**
	 * Refreshes each post in turn; posts with no registered holder are skipped inside refreshItem.
	 */
	public void refreshItems(ArrayList<XqInfo> infoList) {
		for (XqInfo info : infoList) {
			refreshItem(info);
		}
	}
	
	/**
	 * Replaces the whole list; addData appends instead.
	 */
	public void setData(ArrayList list) {
		replaceItems(list, false);
	}
	
	public void addData(ArrayList list) {
		appendData(list);
	}
}
