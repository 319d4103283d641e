/*
 * Renders the home list as sections, picking each layout and child adapter from the item's id: 1
 * game grid, 2 to 4 event, train and course lists, 5 ad banner, 6, 9 and 11 video, club and mall
 * rows, and 10 a rank switcher. getView sends each item to a bind method. That method inflates a
 * layout or reuses a recycled one through the holder tag, sets the title and hands item.datas to a
 * child adapter kept in a field. It also points the more button at the matching list activity.
 * Since child adapters and bannerHelper live on this adapter, rows with the same id share them.
 * Any other id returns the recycled view as passed in.
 */
package cn.pelranor.zsyl.qmdd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeRecomendItem;
import cn.pelranor.zsyl.qmdd.club.ClubListActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseActivity;
import cn.pelranor.zsyl.qmdd.event.EventActivity;
import cn.pelranor.zsyl.qmdd.game.GameActivity;
import cn.pelranor.zsyl.qmdd.game.GameDetailActivity;
import cn.pelranor.zsyl.qmdd.gfofficial.RankActivity;
import cn.pelranor.zsyl.qmdd.mall.MallActivity;
import cn.pelranor.zsyl.qmdd.train.TrainActivity;
import cn.pelranor.zsyl.qmdd.util.AdBannerView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.TextUtil;
import cn.pelranor.zsyl.qmdd.video.VideoActivity;

public class HomeRecommendAdapter extends BaseListAdapter<HomeRecomendItem> {

	Context			context;
	LayoutInflater	inflater;

	HomeRecommendGameAdapter	gameAdapter;
	CourseEventAdapter			eventAdapter;
	CourseEventAdapter			trainAdapter;
	CourseEventAdapter			courseAdapter;
	ClubListAdapter				clubListAdapter;
	ClubAdapter					videoAdapter;
	MallAdapter					mallAdapter;
	RankAdapter					rankAdapter;
	public AdBannerView			bannerHelper;

	public HomeRecommendAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The id is used directly as the view type, so ids must lie in 0 to 11 to fit the 12 types
	 * declared below.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).id;
	}

	@Override
	public int getViewTypeCount() {
		return 12;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Guards positions past the list, returning the recycled view untouched.
		if (position >= items.size())
			return view;
		final HomeRecomendItem item = items.get(position);
		// the item id selects the section layout
		switch (item.id) {
		case 1:
			view = bindGameSection(view, item, position);
			break;
		case 2:
		case 3:
		case 4:
			view = bindTrainSection(view, item, position);
			break;
		case 5:
			view = bindBannerSection(view, item, position);
			break;
		case 6:
		case 9:
		case 11:
			view = bindClubSection(view, item, position);
			break;
		case 10:
			view = bindRankSection(view, item, position);
			break;
		}
		return view;
	}

	/**
	 * Binds the game grid section; the grid listener and the more button are re-set on every bind
	 * so they capture the current item.
	 */
	private View bindGameSection(View view, final HomeRecomendItem item, int position) {
		final HomeRecommendHolder holder;

		if (view == null) {
			holder = new HomeRecommendHolder();
			view = inflater.inflate(R.layout.tab_recommend_game, null);
			holder.titleView = (TextView) view.findViewById(R.id.type_name);
			holder.moreButton = (ImageView) view.findViewById(R.id.iv_right);
			holder.gameGrid = (SGridView) view.findViewById(R.id.game_grid);
			view.setTag(holder);
		} else
			holder = (HomeRecommendHolder) view.getTag();
		holder.titleView.setText(item.name);

		// One grid adapter is built on first use and reused, with its data replaced on each bind.
		if (gameAdapter == null)
			gameAdapter = new HomeRecommendGameAdapter(context);
		holder.gameGrid.setAdapter(gameAdapter);
		gameAdapter.setData(item.datas, false);
		holder.gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, GameDetailActivity.class);
				// This position is the grid cell, shadowing the list position, so grid order must
				// match item.datas.
				intent.putExtra("game_id", item.datas.get(position).id);
				context.startActivity(intent);
			}
		});
		holder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GameActivity.class);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Binds the event, train or course section, which share one layout but keep separate adapters
	 * and backgrounds.
	 */
	private View bindTrainSection(View view, final HomeRecomendItem item, int position) {
		final HomeRecommendHolder holder;
		// Captured before view is replaced, so it still tells whether the container was just
		// inflated.
		final boolean inflated = view == null;

		if (view == null) {
			holder = new HomeRecommendHolder();
			view = inflater.inflate(R.layout.tab_recommend_train, null);
			holder.titleView = (TextView) view.findViewById(R.id.type_name);
			holder.moreButton = (ImageView) view.findViewById(R.id.iv_right);
			holder.listContainer = (LinearLayout) view.findViewById(R.id.listview);
			view.setTag(holder);
		} else
			holder = (HomeRecommendHolder) view.getTag();
		holder.titleView.setText(item.name);

		CourseEventAdapter adapter;
		if (item.id == 2) {
			// Each of ids 2, 3 and 4 gets its own adapter, built again whenever a new container
			// is inflated; the background is set at each such creation.
			if (eventAdapter == null || inflated) {
				eventAdapter = new CourseEventAdapter(this.context, holder.listContainer, item.id);
				holder.listContainer.setBackgroundResource(R.drawable.syhd_bj_1032x846);
			}
			adapter = eventAdapter;
		} else if (item.id == 3) {
			if (trainAdapter == null || inflated) {
				trainAdapter = new CourseEventAdapter(this.context, holder.listContainer, item.id);
				holder.listContainer.setBackgroundResource(R.drawable.sypx_bj_1032x846);
			}
			adapter = trainAdapter;
		} else {
			if (courseAdapter == null || inflated) {
				courseAdapter = new CourseEventAdapter(this.context, holder.listContainer, item.id);
				holder.listContainer.setBackgroundResource(R.drawable.sykc_bj_1032x846);
			}
			adapter = courseAdapter;
		}
		adapter.setData(item.getShowData());
		// Container height is 90 units per shown entry plus 10, times screenScale; e.g. 3 entries
		// at scale 2 give (270 + 10) * 2 = 560 px.
		holder.listContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((item.getShowData().size() * 90 + 10) * AppState.screenScale)));

		holder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 2 keeps EventActivity; ids 3 and 4 open the train and course lists.
				Class<?> c1 = EventActivity.class;
				if (item.id == 3) {
					c1 = TrainActivity.class;
				} else if (item.id == 4) {
					c1 = CourseActivity.class;
				}
				Intent intent = new Intent(context, c1);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Binds video, club or mall rows; a new child adapter is built on every bind so it always
	 * fills the current container.
	 */
	private View bindClubSection(View view, final HomeRecomendItem item, int position) {
		final HomeRecommendHolder holder;

		if (view == null) {
			holder = new HomeRecommendHolder();
			view = inflater.inflate(R.layout.tab_recommend_club, null);
			holder.titleView = (TextView) view.findViewById(R.id.type_name);
			holder.moreButton = (ImageView) view.findViewById(R.id.iv_right);
			holder.listContainer = (LinearLayout) view.findViewById(R.id.linearview);
			view.setTag(holder);
		} else
			holder = (HomeRecommendHolder) view.getTag();
		holder.titleView.setText(item.name);
		if (item.id == 9) {
			clubListAdapter = new ClubListAdapter(holder.listContainer, context);
			clubListAdapter.setData(item.datas, false);
		} else if (item.id == 6) {
			videoAdapter = new ClubAdapter(holder.listContainer, context);
			videoAdapter.setData(item.datas, false);
		} else if (item.id == 11) {
			mallAdapter = new MallAdapter(holder.listContainer, context);
			mallAdapter.setData(item.datas, false);
		}

		holder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 6 keeps VideoActivity; 9 opens the club list and 11 the mall.
				Class<?> c1 = VideoActivity.class;
				if (item.id == 9) {
					c1 = ClubListActivity.class;
				} else if (item.id == 11) {
					c1 = MallActivity.class;
				}
				Intent intent = new Intent(context, c1);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Binds the ad banner; the banner is sized to full screen width with a 1080:606 aspect ratio.
	 */
	private View bindBannerSection(View view, final HomeRecomendItem item, int position) {
		HomeRecommendHolder holder;

		if (view == null) {
			holder = new HomeRecommendHolder();
			view = inflater.inflate(R.layout.tab_recommend_live, null);
			holder.adView = view.findViewById(R.id.ad_viewpager);
			holder.titleView = (TextView) view.findViewById(R.id.av_name);
			view.setTag(holder);
		} else
			holder = (HomeRecommendHolder) view.getTag();
		int width = AppState.screenWidth;
		// E.g. width 720 gives 720 * 606 / 1080 = 404 px.
		int height = width * 606 / 1080 ;

		LinearLayout pointView = (LinearLayout) holder.adView.findViewById(R.id.linear_point);
		// The page indicator row of the banner view is hidden.
		pointView.setVisibility(View.GONE);

		// Built once, casting context to Activity, which it must be; later binds only re-point the
		// helper at the current banner view.
		if (bannerHelper == null) {
			bannerHelper = new AdBannerView((Activity) context, holder.adView, 3, width, height, 3, 0, R.drawable.circular_orange_5, R.drawable.circular_border_orange_5dp, null, 0);
		} else
			bannerHelper.resetView(holder.adView, 0);
		// item.datas must hold at least one entry; the first entry's name is the title.
		holder.titleView.setText(item.datas.get(0).name);
		bannerHelper.setTitleView(false, (int) (5 * AppState.screenScale), holder.titleView);
		bannerHelper.setData(item.datas);
		return view;
	}

	/**
	 * Binds the rank section, whose arrows cycle through projects in item.datas; the selected
	 * index lives in item.now_rank, so it survives recycling.
	 */
	private View bindRankSection(View view, final HomeRecomendItem item, int position) {
		final HomeRecommendHolder holder;

		if (view == null) {
			holder = new HomeRecommendHolder();
			view = inflater.inflate(R.layout.tab_recommend_rank, null);
			holder.titleView = (TextView) view.findViewById(R.id.type_name);
			holder.moreButton = (ImageView) view.findViewById(R.id.iv_right);
			holder.leftArrow = (ImageView) view.findViewById(R.id.to_left);
			holder.rightArrow = (ImageView) view.findViewById(R.id.to_right);
			holder.projectNameView = (TextView) view.findViewById(R.id.project_name);
			holder.listContainer = (LinearLayout) view.findViewById(R.id.linear);
			// Created on each inflation, so the adapter is tied to the newest container.
			rankAdapter = new RankAdapter(holder.listContainer, context);
			view.setTag(holder);
		} else
			holder = (HomeRecommendHolder) view.getTag();
		holder.titleView.setText(TextUtil.formatText(item.name));
		// now_rank must index into item.datas.
		holder.projectNameView.setText(TextUtil.formatText(item.datas.get(item.now_rank).name));
		rankAdapter.setData(item.datas.get(item.now_rank).rank_datas, false);
		holder.leftArrow.setVisibility(item.datas.size() > 0 ? View.VISIBLE : View.GONE);
		holder.rightArrow.setVisibility(item.datas.size() > 0 ? View.VISIBLE : View.GONE);

		holder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RankActivity.class);
				context.startActivity(intent);
			}
		});
		final HomeRecommendHolder boundHolder = holder;
		holder.leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps backward: with 3 projects, index 0 moves to 2.
				item.now_rank--;
				if (item.now_rank < 0)
					item.now_rank = item.datas.size() - 1;
				boundHolder.projectNameView.setText(TextUtil.formatText(item.datas.get(item.now_rank).name));
				rankAdapter.setData(item.datas.get(item.now_rank).rank_datas, false);
			}
		});

		holder.rightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps forward: with 3 projects, index 2 moves to 0.
				item.now_rank++;
				if (item.now_rank >= item.datas.size())
					item.now_rank = 0;
				boundHolder.projectNameView.setText(TextUtil.formatText(item.datas.get(item.now_rank).name));
				rankAdapter.setData(item.datas.get(item.now_rank).rank_datas, false);
			}
		});
		return view;
	}


	/**
	 * One holder type serves every section; each bind fills only the fields its layout has,
	 * leaving the rest null.
	 */
	public class HomeRecommendHolder {
		ImageView	moreButton;
		TextView	titleView;
		LinearLayout	listContainer;
		TextView		projectNameView;
		ImageView		leftArrow;
		ImageView		rightArrow;

		View		adView;
		SGridView	gameGrid;
	}
}
