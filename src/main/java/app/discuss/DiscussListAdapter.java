/*
 * Shows a list of MallDiscussInfo reviews, each with avatar, name, time, text, star rating,
 * optional image grid and reply and more buttons. Row views are cached per position through
 * RecycledViewAdapter, and every row with pictures gets its own PicGridAdapter, kept in
 * imageAdapters so that clearCache can recycle their bitmaps before the base cache is cleared. The
 * more button opens a popup menu built by showDiscussMenu. That menu lets the user report the
 * review, copy its text or, for the author, delete it through a Handler message.
 */
package app.discuss;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallDiscussInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.TextHelper;

import app.image.ImageCache;
import app.report.task.ApplyReportThread;
import app.text.FormatUtils;

public class DiscussListAdapter extends RecycledViewAdapter {
    /**
     * Keyed by list position and overwritten on each bind; clearCache walks it to recycle grid
     * bitmaps.
     */
    public SparseArray imageAdapters = new SparseArray();
	
	private LayoutInflater inflater;
	private Context context;
	Handler handler;
    PopupWindow popup;
	/**
	 * Read only when a row view is first inflated, so changing it later does not affect rows
	 * already built.
	 */
	public int mode = 0;				// mode 为 3 时显示服务数据
	private String ownerId;
	/**
	 * Passed to the menu as the report title, not the review text.
	 */
	public String replyTarget;
	int imageSize;
	
	public DiscussListAdapter(Context context, String ownerId, String ownerName, Handler handler, String flag) {
		this.ownerId = ownerId;
		this.context = context;
		this.handler = handler;
		this.replyTarget = flag;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int maxLength = AppState.screenWidth>AppState.screenHeight?AppState.screenWidth:AppState.screenHeight;
		// Cached row count is the longer screen side divided by a 60-unit row height; e.g. 1920 px
		// at scale 3 gives 1920 / 180 = 10.
		int cacheSize = maxLength/(int)(60*AppState.screenScale);
		setCacheSize(cacheSize);							// 图片缓存数

		// Avatar decode size in pixels, e.g. 60 at scale 3.
		imageSize = (int)(20*AppState.screenScale);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The base class may return a view already cached for this position; only a null result
		// leads to inflating a new row.
		convertView = super.getView(position, convertView, parent);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mall_discuss_list_item, null);
			holder = new ViewHolder();
			holder.image = (MyImageView) convertView.findViewById(R.id.discuss_img);
			holder.time = (TextView) convertView.findViewById(R.id.discuss_time);
			holder.title = (TextView) convertView.findViewById(R.id.discuss_title);
            holder.content = (TextView) convertView.findViewById(R.id.discuss_content);
			holder.grid = (SGridView) convertView.findViewById(R.id.discuss_grid);
			holder.rating = (RatingBar) convertView.findViewById(R.id.discuss_star);
			holder.serverData = (TextView) convertView.findViewById(R.id.server_data);
			holder.serverData.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
			holder.replyButton = (ImageView) convertView.findViewById(R.id.discuss_item_reply);
			holder.moreButton = (ImageView) convertView.findViewById(R.id.discuss_item_more);
			convertView.setTag(holder);
			// Registering the row under its position lets later super.getView calls hand it back.
			putCachedView(position, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Guards against positions past the current data, returning the view unbound.
		if (position >= items.size()) return convertView;
		final int gfid = ((MallDiscussInfo)items.get(position)).getGfid();
		final String imgUrl = FormatUtils.nullToEmpty(((MallDiscussInfo)items.get(position)).getImage());
		final String discussId = FormatUtils.nullToEmpty(((MallDiscussInfo)items.get(position)).getId());
		final String discussName = FormatUtils.nullToEmpty(((MallDiscussInfo)items.get(position)).getName());
        final String serverAttr = FormatUtils.nullToEmpty(((MallDiscussInfo)items.get(position)).json_attr);
		final String time = FormatUtils.nullToEmpty(((MallDiscussInfo)items.get(position)).getTime());
		final String discussContent = FormatUtils.nullToEmpty(((MallDiscussInfo)items.get(position)).getContent());
		// communication_star is stored as a string and parsed to the rating value.
		final float star = FormatUtils.parseFloat(((MallDiscussInfo)items.get(position)).getCommunication_star());

        ImageCache.showPicture(cacheKeys, holder.image, imgUrl, imageSize, imageSize);
		holder.serverData.setText(context.getString(R.string.evaluate_server_data, serverAttr));
		holder.title.setText(discussName);
		holder.time.setText(time);
		holder.content.setText(discussContent);
		if (((MallDiscussInfo)items.get(position)).getImgs().size() > 0) {
			holder.grid.setVisibility(View.VISIBLE);
			// A fresh grid adapter is built on every bind; storing it by position replaces the
			// previous one for this row.
			final PicGridAdapter picAdapter = new PicGridAdapter(context, ((MallDiscussInfo)items.get(position)).getImgs(), position, discussContent, handler);
			holder.grid.setAdapter(picAdapter);
            imageAdapters.put(position, picAdapter);
		} else {
			holder.grid.setVisibility(View.GONE);
		}
        holder.rating.setRating(star);
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                DateTimeUtils.showToastResource(context, R.string.no_open);
			}
		});
		
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] loc = DateTimeUtils.getViewLocation(v);
				int x = loc[0];
				// The popup is anchored at the button's left edge, with y offset by half the
				// button width.
				int y = loc[1] + v.getWidth()/2;
				// 980 is the report type passed through to the report screen; delete is offered
				// only when the review's gfid equals the signed-in user id.
				showDiscussMenu(context, 980, discussId, replyTarget, discussContent, x, y, Gravity.CENTER_HORIZONTAL, handler, gfid==AppState.userId);
			}
		});
		
		return convertView;
	}
	
	@Override
	public void clearCache() {
		// Bitmaps of each stored grid are recycled before the map and the base cache are cleared.
		for (int i = 0; i < items.size(); i++) {
			if (imageAdapters.get(i) != null && ((PicGridAdapter)imageAdapters.get(i)).imageList.size() != 0) {
				ImageCache.recycleBitmaps(((PicGridAdapter)imageAdapters.get(i)).imageList);
			}
		}
		imageAdapters.clear();
		super.clearCache();
	}

	public class ViewHolder {
		public MyImageView image;
		SGridView grid;
		TextView title, time, content, serverData;
        RatingBar rating;
        ImageView replyButton, moreButton;
	}
	
	public PopupWindow showDiscussMenu(final Context context, final int reportType,
                                       final String contentId, final String contentTitle, final String content,
                                       int x, int y, int direction, final Handler handler, final boolean canDelete) {
        // Only one menu is kept: an open one is dismissed before building the next.
        if (popup != null && popup.isShowing()) popup.dismiss();
        int space = (int) (AppState.screenScale * 10);
        View layout = LayoutInflater.from(context).inflate(R.layout.popview_del_copy_report, null);
        int dir = direction == 0 ? Gravity.CENTER_HORIZONTAL : direction;
        ((LinearLayout) layout.findViewById(R.id.popview_report)).setGravity(dir);
        Button reportBtn = (Button) layout.findViewById(R.id.pop_report);
        Button copyBtn = (Button) layout.findViewById(R.id.pop_copy);
        Button delBtn = (Button) layout.findViewById(R.id.pop_del);
        delBtn.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        copyBtn.setVisibility(FormatUtils.nullToEmpty(content).length() > 0 ? View.VISIBLE : View.GONE);
        LinearLayout layout_view = (LinearLayout) layout.findViewById(R.id.discuss_view);

        // Popup width is estimated from the visible buttons: 120 units when delete shows,
        // otherwise 80 with copy, otherwise 40; e.g. at scale 2 with delete, 240 px.
        int width = (int) ((canDelete ? 120 : FormatUtils.nullToEmpty(content).length() > 0 ? 80 : 40) * AppState.screenScale);
        // 改变背景
        if (x > AppState.screenWidth / 2) {
            layout_view.setBackgroundResource(R.drawable.discuss_more_black_bg);
            x = x - width + space * 2;
        }

        popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        // A second clamp moves the popup left by its width if it would still reach the right
        // screen edge.
        if (x + width >= AppState.screenWidth) x -= width;
        // Shown four spaces above the computed y.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, x, y-space*4);
        popup.update();
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The context is cast to Activity, so callers must pass an Activity.
                ApplyReportThread.startReportActivity((Activity) context, reportType, contentId, contentTitle);
            }
        });
        copyBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                TextHelper.copyToClipboard(context, content);
            }
        });
        delBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a handler, delete sends message 3001 carrying the content id and does not
                // dismiss the popup itself.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(3001, contentId));
                } else {
                    popup.dismiss();
                    DateTimeUtils.showToastResource(context, R.string.no_open);
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field makes the check at the top of showDiscussMenu skip already
                // closed popups.
                popup = null;
            }
        });
        return popup;
    }
}
