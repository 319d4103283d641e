/*
 * Binds club videos into either a two-column grid of covers with a fixed aspect ratio or a list
 * with small logos, a type and a year. The constructor works out both image sizes from AppState
 * screen metrics. The shared image request uses the list logo size. setDisplayMode and
 * getItemViewType tie the view type to the mode, so a recycled row always has the layout and
 * holder fields of the current mode. Tapping a row opens VideoDetailActivity for result code 1039.
 */
package cn.pelranor.zsyl.qmdd.club.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailVideoBean;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ListUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;

public class ClubDetailVideoAdapter extends BaseBeanAdapter<ClubDetailVideoBean> {
	/**
	 * Only 1 and 2 are expected; getItemViewType turns them into view types 0 and 1.
	 */
	public int displayMode = 1; // 1:表格模式 2：列表模式
	private Context context;
	private final LayoutInflater inflater;

	int itemWidth;
	int coverHeight;
	ViewGroup.LayoutParams gridLayoutParams;

	int logoWidth;
	int logoHeight;
	ViewGroup.LayoutParams listLogoLayoutParams;

	public ClubDetailVideoAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// For example, screenWidth 1080 and screenScale 3 give (1080 - 144) / 2 = 468.
		itemWidth = (int)(AppState.screenWidth - (AppState.screenScale * 48))/2;
		//原图宽高比
		coverHeight = itemWidth * 339 / 468;
		gridLayoutParams = new LinearLayout.LayoutParams(itemWidth, coverHeight);

		logoWidth = (int)(AppState.screenScale * 97);
		logoHeight = (int)(AppState.screenScale * 70);
		listLogoLayoutParams = new LinearLayout.LayoutParams(logoWidth, logoHeight);
		// Images are requested at the list logo size even in grid mode, where the cover is usually
		// shown larger.
		int width = logoWidth;
		int height = logoHeight;
		imageOptions = new ImageRequest2(width, height).setOriginal(false);
		imageOptions.cacheKeys = cacheKeys;
	}

	public void setDisplayMode(int displayMode) {
		// Setting the same mode again returns early and skips a needless refresh.
		if (this.displayMode == displayMode) {
			return;
		}
		this.displayMode = displayMode;
		notifyDataSetChanged();
	}

	public int getItemViewType(int position) {
		return displayMode - 1;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					(displayMode == 1) ? R.layout.club_detail_video_grid_item : R.layout.club_detail_video_list_item, null);
			holder = new VideoViewHolder();
			holder.logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
            // The loader is built once per inflated view and kept on the image view; each bind
            // calls only load and start.
            holder.logo.loader = new ImageLoader(context, imageOptions).into(holder.logo);

			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);

			// In grid mode the type view is hidden, and year is never looked up, so grid holders
			// keep a null year.
			if (displayMode == 1) {
				holder.type.setVisibility(View.GONE);
				holder.logo.setLayoutParams(gridLayoutParams);
			} else {
				holder.logo.setLayoutParams(listLogoLayoutParams);
				holder.year = (TextView) convertView.findViewById(R.id.tv_year);
			}
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		final ClubDetailVideoBean bean = (ClubDetailVideoBean) items.get(position);
		String title = ListUtils.formatName(bean.name);
		holder.title.setText(title);
		// The list branch uses holder.year, which is set only when the view was inflated in list
		// mode; the mode-based view type keeps these in step.
		if (displayMode == 1) {
			holder.type.setText(bean.type_name);
		} else {
			holder.year.setText(bean.year);
			holder.type.setText(bean.type_name);
		}
        holder.logo.loader.load(bean.logo).start();
		// The listener is set again on each bind so that it opens the video shown in this row; the
		// context must be an Activity for the cast.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", bean.id);
				intent.setClass(context, VideoDetailActivity.class);
				((Activity)context).startActivityForResult(intent, 1039);
			}
		});
		return convertView;
	}

	/**
	 * Holds the views looked up at inflation; which fields are filled depends on the mode the row
	 * was inflated in.
	 */
	public class VideoViewHolder {
		MyImageView logo;
		TextView title;
		TextView type;
		TextView year;
	}
}
