/*
 * Binds club mall products into list rows that switch between a square-image grid layout and a
 * list layout with a smaller square logo. The constructor works out both image sizes once from
 * AppState screen metrics. It also sets up one shared image request sized for the larger of the
 * two. setDisplayMode changes the mode and refreshes the list, and getItemViewType reports the
 * mode, so recycled rows keep the layout they were inflated with. getView fills a NewsViewHolder
 * and opens the product detail page for result code 1039 when a row is tapped.
 */
package cn.pelranor.zsyl.qmdd.club.adapter;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.NewsViewHolder;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailMallBean;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ListUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

public class ClubDetailMallAdapter extends BaseBeanAdapter<ClubDetailMallBean> {
	/**
	 * Only 1 and 2 are expected; getItemViewType turns them into view types 0 and 1, matching
	 * getViewTypeCount.
	 */
	public int displayMode = 1; // 1:表格模式 2：列表模式
	private Context context;
	private final LayoutInflater inflater;

	//定义展示图片的宽和高
	int itemWidth;

	ViewGroup.LayoutParams gridLayoutParams;

	int logoSize;
	ViewGroup.LayoutParams listLayoutParams;

	public ClubDetailMallAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//grid模式显示的logo宽高一致
		itemWidth = (int)(AppState.screenWidth - (AppState.screenScale * 42))/2;
		// Two columns share the width left after a 42-unit scaled margin; for example, screenWidth
		// 1080 and screenScale 3 give (1080 - 126) / 2 = 477.
		gridLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		//list模式显示的logo也是宽高一致
		logoSize = (int)(AppState.screenScale * 77);
		listLayoutParams = new LinearLayout.LayoutParams(logoSize, logoSize);
		// For example, 477 against 77 * 3 = 231 gives 477, so list logos load the larger
		// grid-sized image.
		int width = Math.max(itemWidth, logoSize);
		int height = width;
		// Images are decoded at the larger of the grid cell and list logo sizes in both modes.
		imageOptions = new ImageRequest2(width, height).setOriginal(false);
		imageOptions.cacheKeys = cacheKeys;
	}

	public void setDisplayMode(int displayMode) {
		// Setting the same mode again returns early and skips a needless notifyDataSetChanged.
		if (this.displayMode == displayMode) {
			return;
		}
		this.displayMode = displayMode;
		notifyDataSetChanged();
	}

	public int getItemViewType(int position) {
		// Because the type follows the mode, the list only hands back recycled views that were
		// inflated in the current mode.
		return displayMode - 1;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(
							displayMode == 1 ? R.layout.club_detail_mall_grid_item
									: R.layout.club_detail_mall_list_item, null);
			holder = new NewsViewHolder();
			holder.logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_fee);
			holder.sale = (TextView) convertView.findViewById(R.id.tv_sale);

			// Layout params are applied only when the view is inflated; a recycled view keeps the
			// size from its own mode.
			if (displayMode == 1) {
				holder.logo.setLayoutParams(gridLayoutParams);
			} else {
				holder.logo.setLayoutParams(listLayoutParams);
			}
			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}
		final ClubDetailMallBean bean = (ClubDetailMallBean) items.get(position);
		String title = ListUtils.formatName(bean.name);
		holder.title.setText(title);
		holder.content.setText(bean.fee);
		holder.sale.setText(context.getString(R.string.malldetail_saled_num,
				DateTimeUtils.formatCount((bean.sale))));

		// A new loader is built on each bind, but all of them share imageOptions and its
		// cacheKeys.
		new ImageLoader(context, imageOptions).into(holder.logo).load(bean.logo).start();

		// The listener is set again on each bind so that it captures this row's bean and not the
		// one from a recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", bean.id);
				intent.setClass(context, MallProductDetailActivity.class);
				((Activity)context).startActivityForResult(intent, 1039);
			}
		});
		return convertView;
	}
}
