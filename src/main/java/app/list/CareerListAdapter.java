/*
 * Binds career entries (XqInfo items) to reusable list rows, each showing a date, text, either a
 * grid of pictures or a single preview image, and an optional link block. getView reuses a
 * ViewHolder kept in the row's tag, hides the link block and the grid, then turns each part back
 * on from the item's data. Grid adapters and the latest bound position are cached per xqid across
 * calls, so removeByXqid only finds entries that getView has already bound. Taps open a picture
 * viewer, or a detail screen started for a result with request code 1040.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.ItemClickListener;
import app.ui2.VideoThumbnailUtil;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.xq.XqInfoActivity;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.util.ArrayList;

public class CareerListAdapter extends RecycledViewAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int listType = 0;
	String icon;
	/**
	 * Grid adapters keyed by xqid, so a row that shows the same entry again reuses its adapter
	 * instead of building a new one. Nothing here removes entries.
	 */
	public SparseArray picAdaptersByXqid = new SparseArray();
	/**
	 * Last list position at which each xqid was bound. It is overwritten on each getView and read
	 * by removeByXqid.
	 */
	private SparseArray positionsByXqid = new SparseArray();

	public CareerListAdapter(Context context, int type, String str) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listType = type;
		icon = str;
		// Thumbnail edge in pixels, 60 times the screen scale: a scale of 2.0 gives 120. It sizes
		// both the single image and the grid cells.
		imageSize = (int) ((AppState.screenScale * 60));
		imageOptions = new ImageRequest2(imageSize, imageSize).setOriginal(true).setQuality(1).setCacheKeys(cacheKeys).setStyleOverride(R.drawable.qmfw_a_1080_r10_c4_s3);
	}

	int imageSize;

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sj_person_career_item, null);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.career_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.friend_con);
			holder.webImageView = ((MyImageView) convertView.findViewById(R.id.web_img));
			// Each newly inflated row gets its own loader bound to its image view, stored on the
			// view so that recycled rows keep using it.
			holder.webImageView.imageLoader = new ImageRequest(context, imageOptions).into(holder.webImageView);
			holder.webPlayIcon = (MyImageView) convertView.findViewById(R.id.web_img_play);
			holder.webTitleView = (TextView) convertView.findViewById(R.id.web_title);
			holder.webContentView = (TextView) convertView.findViewById(R.id.web_content);
			holder.webLayout = convertView.findViewById(R.id.friend_web);
			holder.picsGrid = (SGridView) convertView.findViewById(R.id.friend_pics);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of items returns the row without binding any data.
		if (position >= items.size())
			return convertView;

		// A recycled row may still show the previous item's link block and grid, so both are
		// hidden first and shown again only when this item needs them.
		holder.webLayout.setVisibility(View.GONE);
		holder.picsGrid.setVisibility(View.GONE);
		final int xqid = ((XqInfo) items.get(position)).getF_xqid();
		positionsByXqid.put(xqid, position);
		final int gfid = ((XqInfo) items.get(position)).getF_gfid();
		final String nich = FormatUtils.nullToEmpty(((XqInfo) items.get(position)).getF_nich());
		final String time = FormatUtils.nullToEmpty(((XqInfo) items.get(position)).getF_time());
		final String addr = FormatUtils.nullToEmpty(((XqInfo) items.get(position)).getF_addr());
		String content = FormatUtils.nullToEmpty(((XqInfo) items.get(position)).getContent());
		final String webUrl = FormatUtils.nullToEmpty(((XqInfo) items.get(position)).getWeb_url());
		String webImgUrl = FormatUtils.nullToEmpty(((XqInfo) items.get(position)).getWeb_img());
		String webTitle = FormatUtils.nullToEmpty(((XqInfo) items.get(position)).getWeb_title());
		String webConent = FormatUtils.nullToEmpty(((XqInfo) items.get(position)).getWeb_content());
		final String tiem = DateTimeUtils.normalizeDate(time);

		final ArrayList<String> pics = ((XqInfo) items.get(position)).getPics();
		holder.timeView.setText(tiem);
		holder.contentView.setText(content);
		holder.timeView.setVisibility(View.VISIBLE);
		holder.contentView.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
		holder.webImageView.setVisibility(View.GONE);
		// Two or more pictures go into the grid. Exactly one picture is shown through the single
		// image view below.
		if (pics.size() > 1) {
			holder.picsGrid.setVisibility(View.VISIBLE);
			PicGridAdapter picAdapter = (PicGridAdapter) picAdaptersByXqid.get(xqid);
			if (picAdapter == null) {
				picAdapter = new PicGridAdapter(context, imageOptions, new ItemClickListener() {
					@Override
					public void onItemClick(int position, int key) {
						Intent intent = new Intent(context, PicShowViewPagerActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("pre", 1);
						intent.putExtra("f_con", content);
						intent.putStringArrayListExtra("data", pics);
						context.startActivity(intent);
					}
				}, position);
				picAdaptersByXqid.put(xqid, picAdapter);
			}

			// Cell size plus 3 scaled pixels of spacing. It is set on every bind because a cached
			// adapter can come back for a different row position.
			picAdapter.setItemSize(imageSize, (int) (3 * AppState.screenScale));
			picAdapter.setPosition(position);
			picAdapter.setData(pics, false);
			holder.picsGrid.setAdapter(picAdapter);
		}

		boolean hasWeb = false;
		// With one picture and also a link image, the picture URL wins, because pics is checked
		// first on the next line.
		if (pics.size() == 1 || webImgUrl.length() > 0) {
			hasWeb = true;
			String url = pics.size() > 0 ? pics.get(0) : webImgUrl;
			// The check is case-insensitive, so ".MP4" also counts as a video. For videos the play
			// icon shows and the path from toJpgPath is loaded in place of the video.
			if (url.toLowerCase().endsWith(".mp4")) {
				holder.webPlayIcon.setVisibility(View.VISIBLE);
				url = VideoThumbnailUtil.toJpgPath(url);
			} else {
				holder.webPlayIcon.setVisibility(View.GONE);
			}
			// Link images use the lianjie drawable as their style, and pictures use the default
			// style from imageOptions.
			holder.webImageView.imageLoader.size(webImgUrl.length() > 0 ? R.drawable.lianjie : imageOptions.getStyle()).url(url).build();

			holder.webImageView.setVisibility(View.VISIBLE);
			holder.webImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, PicShowViewPagerActivity.class);
					intent.putExtra("position", 0);
					intent.putExtra("pre", 1);
					intent.putExtra("f_con", content);
					// With no pictures, the link image string is split on commas to give the
					// viewer its list.
					ArrayList<String> picUrls = pics.size() > 0 ? pics : TextHelper.splitToList(webImgUrl, ",", true);
					intent.putStringArrayListExtra("data", picUrls);
					context.startActivity(intent);
				}
			});
		}

		holder.webTitleView.setText(webTitle);
		// A title alone, with no image, is enough to make the link block visible.
		if (webTitle.length() > 0) {
			hasWeb = true;
			holder.webContentView.setText(webConent);
			holder.webContentView.setVisibility(webConent.length() > 0 ? View.VISIBLE : View.GONE);
		} else {
			holder.webContentView.setVisibility(View.GONE);
		}

		// hasWeb is true when either the preview image or a link title is present.
		holder.webLayout.setVisibility(hasWeb ? View.VISIBLE : View.GONE);

		// The listener is set again on every bind, so it holds this position's values and not
		// those of the row's previous item.
		convertView.findViewById(R.id.sj_person_career_item).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, XqInfoActivity.class);
				intent.putExtra("tag", 1);
				intent.putExtra("pos", position);
				intent.putExtra("xqid", xqid);
				intent.putExtra("f_gfid", gfid);
				intent.putExtra("f_icon", icon);
				intent.putExtra("f_nich", nich);
				intent.putExtra("f_con", content);
				intent.putExtra("web_url", webUrl);
				intent.putExtra("web_title", webTitle);
				intent.putExtra("web_img", webImgUrl);
				intent.putExtra("f_time", time);
				intent.putExtra("f_addr", addr);
				intent.putStringArrayListExtra("pics", pics);
				((Activity) context).startActivityForResult(intent, 1040);
			}
		});

		return convertView;
	}

	public void removeByXqid(int xqid) {
		// Reads the position where this xqid was last bound.
		int position = (Integer) positionsByXqid.get(xqid);

		// The stored position may be stale after the list has changed. The item at that position
		// must still carry the same xqid, or nothing is removed.
		if (position < items.size() && position >= 0 && ((XqInfo) items.get(position)).getF_xqid() == xqid) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds child views found once at inflation, so rebinding a row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder { // 每个组件

		TextView contentView;
		TextView timeView;

		MyImageView webImageView;
		MyImageView webPlayIcon;
		TextView webTitleView;
		TextView webContentView;
		View webLayout;

		SGridView picsGrid;
	}

	ImageRequest2 imageOptions;
}
