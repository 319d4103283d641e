/*
 * Lists games in rows showing logo, name, time, live badge, address, fee and a colored state; a
 * tap opens the game's details. Rows in state 151 also show a sign-up deadline countdown. Their
 * holders are kept in the holders map by position, so refreshEnterEnd() can update those labels in
 * place without rebinding the list. Each row's deadline label is tagged with its current position
 * and its title with the game id, and these tags are how stale map entries are dropped or skipped.
 * When a deadline has passed, the bean itself is changed to state 145 with the
 * game_type_enter_over label, so later binds show that state.
 */
package cn.pelranor.zsyl.qmdd.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.dateutil.DateUtil;
import app.download.PageNavigator;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 赛事列表适配器
 */
public class GameAdapter extends BaseListAdapter implements SectionIndexer {
	/** 记录显示报名截止时间的格子 */
	public HashMap holders = new HashMap();

	/**
	 * Logo size is 100 scaled units, for example 300 pixels at scale 3.
	 */
	int imageSize = 0;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Number of logo heights that fit the screen height, for example 1920 / 300 = 6 on a
	 * 1920-pixel screen at scale 3.
	 */
	public int columnCount;
	int defaultColor, highlightColor, greenColor;

	public GameAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageSize = (int) (100 * AppState.screenScale);
		columnCount = AppState.screenHeight / imageSize;

        defaultColor = context.getResources().getColor(R.color.black_171A1D_80);
        highlightColor = context.getResources().getColor(R.color.red_FE5100);
        greenColor = context.getResources().getColor(R.color.green_00c25e);
        imageOptions = new ImageRequest2(imageSize, imageSize).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter gets the row first; for a position past the item list, its result is
		// returned unchanged.
		convertView = super.getView(position, convertView, parent);
		if (position >= items.size())
			return convertView;

		GameViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_item, null);

			holder = new GameViewHolder();
			holder.state = (TextView) convertView.findViewById(R.id.game_state);
			holder.title = (TextView) convertView.findViewById(R.id.game_title);
			holder.image = (MyImageView) convertView.findViewById(R.id.game_img);
			holder.image.imageLoader = new ImageRequest(context, imageOptions).into(holder.image);
			holder.time = (TextView) convertView.findViewById(R.id.game_time);
			holder.liveState = convertView.findViewById(R.id.game_live_state);
			holder.area = (TextView) convertView.findViewById(R.id.game_area);
			holder.price = (TextView) convertView.findViewById(R.id.game_price);
			holder.enterEnd = (TextView) convertView.findViewById(R.id.game_enter_endtime);
			convertView.setTag(holder);
		} else {
			holder = (GameViewHolder) convertView.getTag();

			// A reused row still carries the position it last showed; if that differs from the new
			// one, the old position's entry is removed so one holder is not kept under two
			// positions.
			Integer tag = (Integer) holder.enterEnd.getTag();
			if(position != tag && holders.get(tag) != null) {
				holders.remove(tag);
			}
		}

		final GameInfo.GameBean bean = (GameInfo.GameBean) items.get(position);
		// refreshEnterEnd() reads these two tags back to find the row's current position and game.
		holder.enterEnd.setTag(position);
		holder.title.setTag(bean.id);
		holder.image.imageLoader.url(bean.logo).build();
		holder.title.setText(bean.name);
		holder.time.setText(bean.getShowTime());
		holder.liveState.setVisibility(bean.live_state_name.length() == 0 ? View.GONE : View.VISIBLE);
		holder.area.setText(bean.address);
		holder.price.setText(bean.fee);
        // Only state 151 rows are tracked for the countdown; the map entry is added even when the
        // check below finds the deadline already past.
        if(bean.state_id == 151) {
            holders.put(position, holder);
            if(DateTimeUtils.timeDifference(null, bean.signup_date_end) > 0) {
                holder.enterEnd.setVisibility(View.VISIBLE);
                holder.enterEnd.setText(context.getString(R.string.game_enter_end_time,
                        DateUtil.formatInterval(bean.signup_date_end, false)));
            } else {
                holder.enterEnd.setVisibility(View.GONE);
                holder.enterEnd.setText("");
                // Once the deadline has passed the bean is rewritten, so the switch below and
                // every later bind treat it as state 145.
                bean.state_id = 145;
                bean.state_name = context.getString(R.string.game_type_enter_over);
            }
        } else {
            holder.enterEnd.setVisibility(View.GONE);
        }
        holder.state.setText(bean.state_name);
        // States 146 and 151 use the highlight color and 219 uses green; every other state, 145
        // included, uses the default color.
        switch (bean.state_id) {
            case 146:
            case 151:
                holder.state.setTextColor(highlightColor);
                break;
            case 219:
                holder.state.setTextColor(greenColor);
                break;
            default:
                holder.state.setTextColor(defaultColor);
        }

		// A new listener is set on each bind, so the tap opens the bean now shown rather than the
		// one the recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.openActivityDetails(context, bean.id, 0);
			}
		});
		return convertView;
	}

	@Override
	public void setList(ArrayList data) {
		// Positions in the map refer to the old list, so the map is emptied before new data is
		// set; clearCache() does the same.
		holders.clear();
		super.setList(data);
	}

	@Override
	public void clearCache() {
		holders.clear();
		super.clearCache();
	}

	/** 刷新报名截止时间 */
	public void refreshEnterEnd() {
		Set<Integer> s = holders.keySet();
		// Each tracked holder is checked against the list again: its position must still be in
		// range and that item's id must equal the id tagged on the title. Otherwise the row now
		// shows something else and is skipped.
		for(Integer p : s) {
			GameViewHolder holder = (GameViewHolder) holders.get(p);
			int position = (int) (Integer) holder.enterEnd.getTag();
			if(position >= items.size()) {
				continue;
			}
			GameInfo.GameBean bean = (GameInfo.GameBean) items.get(position);
            String id = (String) holder.title.getTag();
			if(bean.id.equals(id)) {
				// Same deadline check as in getView(); an expired row is switched to state 145
				// here and its state label is reset to the default color, since no rebind happens.
				if(bean.state_id == 151) {
					if(DateTimeUtils.timeDifference(null, bean.signup_date_end) > 0) {
						holder.enterEnd.setVisibility(View.VISIBLE);
						holder.enterEnd.setText(context.getString(R.string.game_enter_end_time,
								DateUtil.formatInterval(bean.signup_date_end, false)));
					} else {
						holder.enterEnd.setVisibility(View.GONE);
						holder.enterEnd.setText("");
                        bean.state_id = 145;
                        bean.state_name = context.getString(R.string.game_type_enter_over);
                        holder.state.setText(bean.state_name);
                        holder.state.setTextColor(defaultColor);
					}
				}
			}
		}
	}

	public class GameViewHolder {
		MyImageView image;
		TextView title;
		TextView state;
		TextView time;
		View liveState;
		TextView area;
		TextView price;
		TextView enterEnd;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Sections and positions use the same index, and there are no section titles.
		return sectionIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
