/*
 * Shows the newest-content list, where an item with a null news id is an empty-state notice and
 * any other item is a news row. News rows load a scaled logo, grey the title once clicked, and
 * show either a click count for recommended items or the club name and sector. A tap on a row
 * opens a screen chosen by sector id, then marks the item clicked and, if it is recommended,
 * counts the click, updating the row in place. Colours and image sizing are resolved once in the
 * constructor.
 */
package cn.pelranor.zsyl.qmdd.adapter;

import app.text.FormatUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.NewestViewHolder;
import cn.pelranor.zsyl.qmdd.bean.HomeNewestBean;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.common.ActivityLauncher;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.game.GameDetailActivity;
import cn.pelranor.zsyl.qmdd.image.ImageLoader;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.realtime_info.RTInfoDetailActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.calendar.DateFormatUtil;

public class NewestAdapter extends BaseListAdapter<HomeNewestBean.HomeNewestitemBean> {

	Context	context;
	int		clickedColor;
	int		secondaryColor;
	int		clubNameColor;
	int		titleColor;

	public NewestAdapter(Context context) {
		this.context = context;
		clickedColor = context.getResources().getColor(R.color.gray_7a7a7a);
		secondaryColor = context.getResources().getColor(R.color.gray_909090);
		clubNameColor = context.getResources().getColor(R.color.blue_297fd6);
		titleColor = context.getResources().getColor(R.color.black_1a1a1a);
		// The logo request is 97 by 70 units scaled by screenScale and shares the adapter's cache
		// key set with every loader built in getView.
		int width = (int) (AppState.screenScale * 97);
		int height = (int) (AppState.screenScale * 70);
		imageOptions = new ImageRequest2(width, height).setOriginal(false);
		imageOptions.cacheKeys = cacheKeys;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the empty-state layout and 0 the news layout, so a recycled view always
		// carries the holder its branch expects.
		return items.get(position).getNews_id() == null ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (position >= items.size())
			return view;
		final HomeNewestBean.HomeNewestitemBean item = items.get(position);
		String news_id = item.getNews_id();

		// an item without news id is the empty-state row
		if (news_id == null) {
			NewestViewHolder h;
			if (view == null) {
				h = new NewestViewHolder();

				view = LayoutInflater.from(context).inflate(R.layout.nodata_show_recommend, null);
				h.titleView = (TextView) view.findViewById(R.id.notify_text);
				h.clubNameView = (TextView) view.findViewById(R.id.recommend_title);
				view.setTag(h);
			} else
				h = (NewestViewHolder) view.getTag();

			// Null fields become empty strings, and an empty string hides its view.
			String s = FormatUtils.nullToEmpty(item.getNews_logo());
			String title = FormatUtils.nullToEmpty(item.getNews_title());

			h.titleView.setText(title);
			h.titleView.setVisibility(title.length() == 0 ? View.GONE : View.VISIBLE);

			h.clubNameView.setText(s);
			h.clubNameView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

		} else {
			final NewestViewHolder h;
			if (view == null) {
				h = new NewestViewHolder();

				view = LayoutInflater.from(context).inflate(R.layout.tab_newest_item, null);
				h.titleView = (TextView) view.findViewById(R.id.news_title);
				h.sectorNameView = (TextView) view.findViewById(R.id.sector_name);
				h.clubNameView = (TextView) view.findViewById(R.id.club_name);
				h.timeView = (TextView) view.findViewById(R.id.publish_time);
				h.logoView = (MyImageView) view.findViewById(R.id.news_logo);
				view.setTag(h);
			} else
				h = (NewestViewHolder) view.getTag();

			// A new loader is started on each bind, targeting the recycled logo view.
			new ImageLoader(context, imageOptions).setImageView(h.logoView).setUrl(item.getNews_logo()).start();
			h.titleView.setText(item.getNews_title());
			// is_click of 1 marks an already opened item in grey.
			h.titleView.setTextColor(item.is_click == 1 ? clickedColor : titleColor);
			String s = DateFormatUtil.formatTime(context, item.getNews_publish_time());
			// Recommended rows put the time in the club name slot and the click count in the time
			// slot, with no sector label.
			if (item.is_recommend()) {
				h.clubNameView.setText(s);
				h.clubNameView.setTextColor(secondaryColor);
				h.clubNameView.setTypeface(Typeface.DEFAULT);

				h.timeView.setText(context.getString(R.string.show_clicks, item.getClicks()));
				h.timeView.setTextColor(titleColor);

				h.sectorNameView.setVisibility(View.GONE);
			} else {
				h.clubNameView.setText(item.getClub_name());
				h.timeView.setText(s);
				h.clubNameView.setTextColor(clubNameColor);
				h.clubNameView.setTypeface(Typeface.DEFAULT);
				h.timeView.setTextColor(secondaryColor);
				h.sectorNameView.setText(item.sector_name);
				h.sectorNameView.setVisibility(View.VISIBLE);
				// Only non-recommended rows get a club name listener; it opens club detail with
				// the same request code 1039 as news taps.
				h.clubNameView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (item.is_recommend())
							return;
						Intent intent = new Intent(context, ClubDetailActivity.class);
						intent.putExtra("club_id", item.getClub_id());
						intent.putExtra("club_name", item.getClub_name());
						intent.putExtra("project_id", item.getProject_id());
						((Activity) context).startActivityForResult(intent, 1039);
					}
				});
			}

			view.findViewById(R.id.news_view).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sector ids 1 to 8 each pick a destination; any other id opens nothing,
					// though the click is still recorded below.
					switch (item.getSector_id()) {
					case 1:
						Intent intent = new Intent();
						intent.putExtra("game_id", item.getNews_id());
						intent.putExtra("game_logo", item.getNews_logo());
						intent.setClass(context, GameDetailActivity.class);
						((Activity) context).startActivityForResult(intent, 1039);
						break;
					case 2:
						intent = new Intent();
						intent.putExtra("id", item.getNews_id());
						intent.setClass(context, EventDetailActivity.class);
						((Activity) context).startActivityForResult(intent, 1039);
						break;
					case 3:
						intent = new Intent();
						intent.putExtra("id", item.getNews_id());
						intent.setClass(context, TrainDetailActivity.class);
						((Activity) context).startActivityForResult(intent, 1039);
						break;
					case 4:
						intent = new Intent();
						intent.putExtra("id", item.getNews_id());
						intent.setClass(context, CourseDetailActivity.class);
						((Activity) context).startActivityForResult(intent, 1039);
						break;
					case 5:
						intent = new Intent();
						intent.putExtra("weltetec", AppState.userAccount);
						intent.putExtra("gfname", AppState.userName);
						intent.putExtra("id", item.getNews_id());
						intent.putExtra("title", item.getNews_title());
						intent.putExtra("pic_url", item.getNews_logo());
						intent.putExtra("type", 1);
						intent.putExtra("project", AppState.projectId);
						intent.putExtra("from_package", context.getPackageName());
						// Sector 5 passes type 1 and this app's package name; sector 6 passes type
						// 0 without it.
						ActivityLauncher.startExternalForResult(context, intent, 1039);
						break;
					case 6:
						intent = new Intent();
						intent.putExtra("weltetec", AppState.userAccount);
						intent.putExtra("gfname", AppState.userName);
						intent.putExtra("id", item.getNews_id());
						intent.putExtra("title", item.getNews_title());
						intent.putExtra("pic_url", item.getNews_logo());
						intent.putExtra("project", AppState.projectId);
						intent.putExtra("type", 0);
						ActivityLauncher.startDetailForResult(context, intent, 1039);
						break;
					case 7:
						// news id has the form "<type id>-<service code>"
						intent = new Intent(context, DdyDetailActivity.class);
						// The id must contain '-'; e.g. "12-AB" gives service code "AB" and type
						// id 12.
						int index = item.news_id.indexOf("-");
						intent.putExtra("service_code", item.news_id.substring(index + 1));
						intent.putExtra("t_typeid", FormatUtils.parseInt(item.news_id.substring(0, index)));
						((Activity) context).startActivityForResult(intent, 1039);
						break;
					case 8:
						// Types of 883 and above are shifted down by 883, e.g. 885 becomes 2;
						// lower values pass unchanged.
						int type = item.getNews_type();
						if (type >= 883)
							type -= 883;
						intent = new Intent(context, RTInfoDetailActivity.class);
						intent.putExtra("id", item.getNews_id());
						intent.putExtra("type", type);
						context.startActivity(intent);
						break;
					}

					// The click is counted locally and shown at once through this row's holder,
					// without waiting for a reload.
					if (item.is_recommend()) {
						item.clicks++;
						h.timeView.setText(context.getString(R.string.show_clicks, item.getClicks()));
					}
					// Marks the item read so the title turns grey now and stays grey after
					// rebinding.
					item.is_click = 1;
					h.titleView.setTextColor(item.is_click == 1 ? clickedColor : titleColor);
				}
			});
		}

		return view;

	}
}
