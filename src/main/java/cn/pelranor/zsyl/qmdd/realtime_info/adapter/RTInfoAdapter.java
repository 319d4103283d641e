/*
 * Binds RealtimeInfoBean items to one of several row layouts chosen by news_type, and all rows
 * share one ImageRequest2 whose size depends on the style given to the constructor. getView sends
 * types 887 and 888 to getSourceShowView and getSourceNeedView, which bind every field themselves.
 * It sends 1 and 884 to getPicView and every other type to getNormalView, and then sets the title,
 * the click-count text, the club name and the tap handler that opens RTInfoDetailActivity. Counts
 * pushed in through updateClicks wait in clickCounts, keyed by news id, until the matching row is
 * next bound, and are then moved onto the bean. With highlightClicked set, the titles of items
 * already tapped use the gray color.
 */
package cn.pelranor.zsyl.qmdd.realtime_info.adapter;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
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
import app.imageload.ImageLoader;
import cn.pelranor.zsyl.qmdd.common.adapter.BottomMenuView;
import cn.pelranor.zsyl.qmdd.common.ImageClickListener;
import cn.pelranor.zsyl.qmdd.realtime_info.RTInfoDetailActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.Globals;
import cn.pelranor.zsyl.qmdd.util.ListUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.calendar.DateFormatter;

import java.util.HashMap;

public class RTInfoAdapter extends BaseBeanAdapter<RealtimeInfoBean>
{
	/**
	 * These sizes are fixed at construction and also set the logo layout size in source-show rows.
	 */
	int imageWidth, imageHeight;
	int titleColor, clickedColor;

	Context context;
	//默认展示类型
	int newsStyle = 882;
	int menuWidth;
	// 是否高亮点击过的新闻
	boolean highlightClicked = false;
	/**
	 * Holds pending click counts keyed by news id. updateClicks creates it when first needed, and
	 * releaseCache sets it back to null.
	 */
	HashMap<String, Integer> clickCounts;


	public RTInfoAdapter(Context context, boolean highlightClicked, int newsStyle)
	{
		this.context = context;
		this.highlightClicked = highlightClicked;
		this.newsStyle = newsStyle;
		menuWidth = (int) (48 * Globals.density);
		//企业资源
		if (newsStyle == 887)
		{
			// Style 887 uses the screen width minus 30dp with a 347:174 ratio. For example, 1080
			// px at density 3 gives 990 px wide and 990*174/347 = 496 px high.
			imageWidth = Globals.screenWidth - (int) (30 * Globals.density);
			imageHeight = imageWidth * 174 / 347;
		}
		else
		{
			// Every other style uses a fixed 112x85 dp thumbnail.
			imageWidth = (int) (112 * Globals.density);
			imageHeight = (int) (85 * Globals.density);
		}
		imageOptions = new ImageRequest2(imageWidth, imageHeight).setOriginal(imageFlag);
		titleColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
		clickedColor = context.getResources().getColor(R.color.gray_909090);
	}

	public RTInfoAdapter(Context context)
	{
		// Defaults to no highlighting and style 882.
		this(context, false);
	}

	public RTInfoAdapter(Context context, boolean highlightClicked)
	{
		this(context, highlightClicked, 882);
	}

	/**
	 * 更新新闻点击量显示
	 */
	public void updateClicks(int clicks, String id)
	{
		if (clickCounts == null)
		{
			// The map is created only when the first count arrives, so an adapter that never
			// receives counts holds no map.
			clickCounts = new HashMap<>();
		}
		clickCounts.put(id, clicks);
		// Refreshes the list so the visible row for this id applies the count on its next bind.
		notifyDataSetChanged();
	}

	public void clearClicks()
	{
		// Empties the map but keeps it, unlike releaseCache, which sets it to null so that the
		// next updateClicks creates a new one.
		if (clickCounts != null)
		{
			clickCounts.clear();
		}
	}

	@Override
	public void releaseCache()
	{
		if (clickCounts != null)
		{
			clickCounts.clear();
			clickCounts = null;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// The pairs 0/883, 1/884 and 2/885, then 887 and 888, map to types 0 to 4, and any other
		// value maps to 5. Because of this split, a recycled view only comes back for a row of the
		// same type, so each builder's tag cast and layout still fit.
		RealtimeInfoBean item = (RealtimeInfoBean) items.get(position);
		if (item.news_type == 0 || item.news_type == 883)
		{
			return 0;
		}
		else if (item.news_type == 1 || item.news_type == 884)
		{
			return 1;
		}
		else if (item.news_type == 2 || item.news_type == 885)
		{
			return 2;
		}
		else if (item.news_type == 887)
		{
			return 3;
		}
		else if(item.news_type == 888)
		{
			return 4;
		}
		return 5;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A position past the end of items returns the recycled view unchanged instead of reading
		// beyond the list.
		if (position >= items.size()) { return convertView; }
		RealtimeInfoBean bean = (RealtimeInfoBean) items.get(position);
		if (bean.news_type == 887)
		{
			return getSourceShowView(convertView, bean, position);
		}
		else if(bean.news_type == 888)
		{
			return getSourceNeedView(convertView, bean, position);
		}else
		{
			// 有图新闻
			if (bean.news_type == 1 || bean.news_type == 884)
			{
				convertView = getPicView(convertView, bean, position);
			}
			else
			{
				// 无图新闻、视频新闻
				convertView = getNormalView(convertView, bean, position);
			}
			// getNormalView stores a NewsViewHolder and getPicView stores its subclass
			// RTInfoViewHolder, so this cast fits either path.
			final NewsViewHolder holder = (NewsViewHolder) convertView.getTag();
			final RealtimeInfoBean item = bean;
			if (highlightClicked)
			{
				// The color is set again on every bind so a recycled row does not keep the
				// previous item's color.
				holder.title.setTextColor(bean.is_click > 0 ? clickedColor : titleColor);
			}
			//新闻阅读量
			if (clickCounts != null && clickCounts.get(bean.news_id) != null)
			{
				// The count is removed as it is applied, so each update is written to the bean
				// once and later binds read bean.clicks. For example, updateClicks(57, "a")
				// followed by binding item "a" sets clicks to 57 and clears that entry.
				int c = clickCounts.remove(bean.news_id);
				bean.clicks = c;
			}
			holder.title.setText(bean.getNews_title());
			//发布时间/阅读量
			holder.content.setText(context.getString(R.string.show_clicks, DateTimeUtils.formatCount(bean.clicks)));
			//俱乐部，类型名称
			holder.extraText.setText(bean.club_name);
			// The tap marks the bean as clicked and grays the title at once, so the change shows
			// without refreshing the list.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (highlightClicked)
					{
						item.is_click = 1;
						holder.title.setTextColor(clickedColor);
					}
					Intent intent = new Intent(context, RTInfoDetailActivity.class);
					intent.putExtra("id", item.getNews_id());
					intent.putExtra("type", item.getNews_type());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * 无图新闻、视频新闻
	 */
	private View getNormalView(View convertView, RealtimeInfoBean item, int position)
	{
		NewsViewHolder holder = null;
		if (convertView == null)
		{
			holder = new NewsViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Types 2 and 885 get the video layout and all others the text layout. Since these
			// fall under different view types, a recycled view never needs a different layout.
			convertView = inflater.inflate(
					item.news_type == 2 || item.news_type == 885 ? R.layout.tab_rt_info_item_video
							: R.layout.tab_rt_info_item_tw, null);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.extraText = (TextView) convertView.findViewById(R.id.news_time);
			holder.content = (TextView) convertView.findViewById(R.id.news_clicks);
			holder.logo = (MyImageView) convertView.findViewById(R.id.news_logo);
			holder.logo.loader = new ImageLoader(context, imageOptions).bind(holder.logo);
			convertView.setTag(holder);
		}
		else
		{
			holder = (NewsViewHolder) convertView.getTag();
		}

		// The URL is set and loaded on every bind, while the loader itself is created only at
		// inflation.
		holder.logo.loader.setUrl(item.getNews_logo()).load();
		return convertView;
	}

	/**
	 * 有图新闻
	 */
	private View getPicView(View convertView, RealtimeInfoBean item, int position)
	{
		RTInfoViewHolder holder = null;
		if (convertView == null)
		{
			holder = new RTInfoViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.tab_rt_info_item_pic, null);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.extraText = (TextView) convertView.findViewById(R.id.news_time);
			holder.content = (TextView) convertView.findViewById(R.id.news_clicks);
			holder.picLinear = (LinearLayout) convertView.findViewById(R.id.news_pic_linear);
			holder.picAdapter = new PicAdapter(holder.picLinear, context);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RTInfoViewHolder) convertView.getTag();
		}
		final RealtimeInfoBean bean = item;
		final RTInfoViewHolder viewHolder = holder;
		// The listener is replaced on every bind so it closes over the current bean, not the bean
		// the recycled row first held.
		holder.picAdapter.setOnImageClickListener(new ImageClickListener()
		{

			@Override
			public void onImageClick(int position, int maxPost)
			{
				if (highlightClicked)
				{
					bean.is_click = 1;
					viewHolder.title.setTextColor(clickedColor);
				}
				Intent intent = new Intent(context, RTInfoDetailActivity.class);
				intent.putExtra("id", bean.getNews_id());
				intent.putExtra("type", bean.getNews_type());
				//此状态则去掉第一张 pos==1 和2
				int index = position > 1 ? (position - 1) : 0;
				// For example, image position 0 or 1 sends pos 0, position 2 sends 1, and position
				// 3 sends 2.
				intent.putExtra("pos", index);
				context.startActivity(intent);
			}

		});
		// The comma-separated pics string is split into the list handed to the picture strip.
		holder.picAdapter.setPics(ListUtils.split(item.pics, ",", true));
		return convertView;
	}

	/**
	 * 企业供需视图获取
	 */
	private View getSourceNeedView(View convertView, RealtimeInfoBean item, int position)
	{
		RTInfoViewHolder holder = null;
		if (convertView == null)
		{
			holder = new RTInfoViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.tab_rt_source_need_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.extraText = (TextView) convertView.findViewById(R.id.news_address);
			holder.content = (TextView) convertView.findViewById(R.id.news_institution);

			LinearLayout menuView = (LinearLayout) convertView.findViewById(R.id.detail_bottom_menu);
			// The bottom menu is built once per inflated row with an empty click callback. setMenu
			// below refreshes its items on every bind.
			holder.bottomMenu = new BottomMenuView(menuView, context, 0, new BottomMenuView.BottomMenuListener()
			{
				@Override
				public void onMenuClick(View v, int res, int position)
				{
					//底部菜单点击
				}
			}, -1, menuWidth, 1);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RTInfoViewHolder) convertView.getTag();
		}
		// Records which bean this recycled row currently shows.
		holder.newsItem = item;
		if (highlightClicked)
		{
			holder.title.setTextColor(item.is_click > 0 ? clickedColor : titleColor);
		}
		// A pending count is moved onto the bean here in the same way as in getView.
		if (clickCounts != null && clickCounts.get(item.news_id) != null)
		{
			int c = clickCounts.remove(item.news_id);
			item.clicks = c;
		}
		//新闻名称
		holder.title.setText(item.getNews_title());
		//机构名称
		holder.content.setText(item.news_set_name);
		//发布时间
		holder.extraText.setText(DateFormatter.formatTime(context, item.getNews_publish_time()));
		if(holder.bottomMenu != null)
		{
			holder.bottomMenu.setMenu(item.bottom_menu,false);
		}
		// Rows of this type do nothing when tapped.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		return convertView;
	}

	/**
	 * 企业资源展示视图获取
	 */
	private View getSourceShowView(View convertView, RealtimeInfoBean item, int position)
	{
		RTInfoViewHolder holder = null;
		if (convertView == null)
		{
			holder = new RTInfoViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.tab_rt_source_show_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.extraText = (TextView) convertView.findViewById(R.id.news_address);
			holder.content = (TextView) convertView.findViewById(R.id.news_institution);
			holder.logo = (MyImageView) convertView.findViewById(R.id.news_logo);
			// The logo is given the constructor's image size explicitly, so with style 887 it
			// fills the width at the 347:174 ratio.
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(imageWidth,
					imageHeight);
			holder.logo.setLayoutParams(lp);
			holder.logo.loader = new ImageLoader(context, imageOptions).bind(holder.logo);
			holder.logo.setVisibility(View.VISIBLE);
			
			LinearLayout menuView = (LinearLayout) convertView.findViewById(R.id.detail_bottom_menu);
			holder.bottomMenu = new BottomMenuView(menuView, context, 0, new BottomMenuView.BottomMenuListener()
			{
				@Override
				public void onMenuClick(View v, int res, int position)
				{
					//底部菜单点击
				}
			}, -1, menuWidth, 1);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RTInfoViewHolder) convertView.getTag();
		}
		holder.newsItem = item;
		// The URL is loaded on every bind through the loader bound at inflation.
		holder.logo.loader.setUrl(item.getNews_logo()).load();
		if (highlightClicked)
		{
			holder.title.setTextColor(item.is_click > 0 ? clickedColor : titleColor);
		}
		if (clickCounts != null && clickCounts.get(item.news_id) != null)
		{
			int c = clickCounts.remove(item.news_id);
			item.clicks = c;
		}
		//新闻名称
		holder.title.setText(item.getNews_title());
		//机构名称
		holder.content.setText(item.institution);
		//地址
		holder.extraText.setText(item.address);
		if(holder.bottomMenu != null)
		{
			holder.bottomMenu.setMenu(item.bottom_menu,false);
		}
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		return convertView;
	}

	@Override
	// 行样式个数
	public int getViewTypeCount()
	{
		// Must cover all six values that getItemViewType returns, 0 to 5.
		return 6;
	}

	/**
	 * Adds the picture strip, the bottom menu and the current bean to the base holder, so
	 * getView's NewsViewHolder cast still accepts it.
	 */
	public class RTInfoViewHolder extends NewsViewHolder
	{
		public PicAdapter picAdapter;
		public LinearLayout picLinear;
		public RealtimeInfoBean newsItem;
		public BottomMenuView bottomMenu;//底部菜单
	}

}
