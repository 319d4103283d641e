/*
 * Binds DatasInfo items into list rows whose layout, text and tap target depend on a tab type
 * string, with a separate layout for items that have no news_id. getItemViewType and getView apply
 * the same tests in the same precedence, so a recycled view always carries the holder its bind
 * method expects. Every item row sits in a RightHorizontalScrollView that snaps open to reveal a
 * delete area when released after a long enough left swipe, and the shared openedScrollView field
 * tracks the row that is open. Row taps and delete taps either post messages to the supplied
 * Handler or start detail screens with request code 1039. The constructor calls setTabType, and
 * later calls change the tab type, icon size and mall image options that the following binds read.
 */
package m3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DatasInfo;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.rank.MyRankActivity;
import cn.pelranor.zsyl.qmdd.rank.RankActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.RightHorizontalScrollView;
import app.goods.GoodsRowAdapter;

import app.ui2.ActivityNav;

import app.download.PageNavigator;

import app.dateutil.DateUtil;

import app.text.FormatUtils;

import app.imageload.ImageRequest;

import app.imageload.ImageRequest2;

import app.holder.ViewHolderBase2;

/**
 * The items list, the imageOptions used for row icons and the cacheKeys are inherited fields. This
 * class adds the per-tab layout choice, the swipe state and the routing of taps.
 */
public class TabListAdapter extends RecycledViewAdapter<DatasInfo> {
	private Context context;
    /**
     * Receives what 13 when a row's delete area is tapped, and what 14 when a row is tapped while
     * its item has if_del equal to 1. Both messages carry the row position as arg1, tabIndex as
     * arg2 and the DatasInfo as obj.
     */
    Handler handler;
	private LayoutInflater inflater;
	/**
	 * Image settings for the goods strip of mall rows. They are created only when setTabType gets
	 * "11", which is also the only tab type that reaches bindMallItem.
	 */
	ImageRequest2 mallOptions;
	/**
	 * Built on the first bind of a ddy row with t_typeid 1 and reused for every level image after
	 * that. Only the height is fixed, at 12 scaled units, with width 0 and setOriginal(true).
	 */
	ImageRequest2 levelOptions;
	/**
	 * The row scroll view that was last snapped open to show its delete area, or null. Every row's
	 * touch listener reads and writes this one field, so touching another row closes this one
	 * first.
	 */
	RightHorizontalScrollView openedScrollView;
	
    /**
     * Icon cell size in pixels. setTabType replaces both values, and the width of the left text
     * column is derived from itemWidth when a row view is inflated.
     */
    int itemWidth,itemHeight;
    /**
     * gapSize is 10 scaled units. It feeds the spacing terms of the column width formulas and the
     * title padding of live rows.
     */
    int gapSize,halfGapSize;
    /**
     * How far, in pixels, an opened row is scrolled to uncover its delete area; this is 80 scaled
     * units.
     */
    private final int menuWidth;
    /**
     * How far left the row content must sit on release for the row to open; this is 50 scaled
     * units.
     */
    private final int swipeThreshold;
	
	/**
	 * Chooses the row layout and tap target. It is compared as an exact string, so any unhandled
	 * value falls through to the generic tab_item row.
	 */
	String tabType="";
	/**
	 * Sent as arg2 of every handler message posted from a row.
	 */
	int tabIndex;

	/**
	 * Holds the views of one inflated row. All row layouts share this class, and each bind method
	 * fills only the fields its layout has, so the other fields stay null for that row.
	 */
	public class ItemHolder {
		MyImageView icon;
		TextView rightText;
		TextView upTitle;
		TextView downTitle;
		TextView clubType;
		TextView clubArea;
		TextView projectName;
		MyImageView levelImage;
		TextView iconTag;
		TextView downRight;
		RightHorizontalScrollView scrollView;
		LinearLayout leftLayout;
		LinearLayout treeLayout;
		LinearLayout deleteLayout;
		LinearLayout mallGoodsLayout;
		GoodsRowAdapter goodsView;
	}
	
	/**
	 * Converts the base sizes to pixels with AppState.screenScale. At a scale of 3 this gives a
	 * 312 x 234 icon, a 240 px menu, a 150 px threshold and a 30 px gap.
	 */
	public TabListAdapter(Context context,String tabType,Handler handler) {
		this.context = context;
		this.handler=handler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    itemWidth=(int)(104*AppState.screenScale);
	    itemHeight=(int)(78*AppState.screenScale);
	    menuWidth=(int)(80*AppState.screenScale);
	    swipeThreshold=(int)(50*AppState.screenScale);
	    gapSize=(int)(10*AppState.screenScale);
	    halfGapSize = gapSize / 2;
	    // imageOptions must exist before setTabType runs, because setTabType writes its
	    // styleOverride and its cell size. The cacheKeys given here are shared with the mall and
	    // level image settings.
	    imageOptions=new ImageRequest2(itemWidth,itemHeight).setCacheKeys(cacheKeys);
	    // tabIndex starts at 0. The icon size set above is then replaced by the size for this tab
	    // type.
	    this.setTabType(0, tabType);
	}

	/**
	 * There are seven view types: 0 generic, 1 mall, 2 no-data, 3 club, 4 ddy, 5 the bindGameItem
	 * group and 6 live, matching the values getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}
	/**
	 * Must test in the same precedence as getView. A null news_id wins over any tab type, so a
	 * no-data item in a tab "9" list gets type 2, not 3. This matters because the no-data layout
	 * tags its view with ViewHolderBase2 while every other layout uses ItemHolder, so a
	 * convertView of the wrong type would fail the cast in the bind method.
	 */
	@Override
	public int getItemViewType(int position) {
		if(items.get(position).news_id==null)return 2;
		if(tabType.equals("7"))return 4;
		if(tabType.equals("1")||tabType.equals("2")||tabType.equals("3")||tabType.equals("4")||tabType.equals("6")||tabType.equals("8"))return 5;
		if(tabType.equals("5"))return 6;
		if(tabType.equals("9")) return 3;
		if(tabType.equals("11")) return 1;
		return 0;
	}
	
	/**
	 * Puts title into notify_text and the item's logo string into recommend_title. Each view is
	 * hidden when its text has length 0 and shown again otherwise, because a recycled view may
	 * have been hidden by an earlier item.
	 */
	private View bindNoDataView(View convertView, DatasInfo data) {
		String content=FormatUtils.nullToEmpty(data.logo);
		String title=FormatUtils.nullToEmpty(data.title);
		ViewHolderBase2 holder;
		// Inflates only when no view is offered for reuse, and keeps the found TextViews in the
		// tag so that later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolderBase2();
			convertView = LayoutInflater.from(context).inflate(R.layout.nodata_show_recommend, null);
			holder.title = (TextView) convertView.findViewById(R.id.notify_text);
			holder.content = (TextView) convertView.findViewById(R.id.recommend_title);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolderBase2) convertView.getTag();
		}
		holder.title.setText(title);		
		holder.title.setVisibility(title.length()==0?View.GONE:View.VISIBLE);
		holder.content.setText(content);
		holder.content.setVisibility(content.length()==0?View.GONE:View.VISIBLE);

		return convertView;
	}
	
	/**
	 * Binds a club row for tab "9": icon, title, tag label, msg_num badge, type, area, project and
	 * fans_num text, plus the delete area. The touch and click listeners are replaced on every
	 * bind because they capture this position and this item.
	 */
	private View bindClubItem(View convertView, final int position, final DatasInfo data) {
		ItemHolder current;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tab_club_item, null);
			current = new ItemHolder();
			current.scrollView = (RightHorizontalScrollView) convertView.findViewById(R.id.list_item_scroll);
			current.leftLayout = (LinearLayout) convertView.findViewById(cn.pelranor.zsyl.R.id.left);
			current.icon = (MyImageView) convertView.findViewById(R.id.ivIcon);
			current.icon.imageLoader=new ImageRequest(context,imageOptions).into(current.icon);
			current.upTitle=(TextView) convertView.findViewById(R.id.up_title);
			current.rightText=(TextView) convertView.findViewById(R.id.right_tv);
			current.downRight = (TextView) convertView.findViewById(R.id.down_right);
			current.clubType = (TextView) convertView.findViewById(R.id.club_type);
			current.clubArea = (TextView) convertView.findViewById(R.id.club_area);
			current.projectName = (TextView) convertView.findViewById(R.id.project_name);
			current.treeLayout=(LinearLayout) convertView.findViewById(R.id.linear_item_tree);
			current.deleteLayout=(LinearLayout) convertView.findViewById(R.id.right_delete_club);
			
			// Sizes the text column to the room left beside the icon. On a 1080 px screen at scale
			// 3 in tab "9", the icon is 150 px and the gap term is 30*16/10 = 48, so the column is
			// 1080 - 150 - 48 = 882 px. This runs only at inflation, so a recycled row keeps the
			// width from the tab type that was active when it was created.
			LinearLayout.LayoutParams left_params1 = (LayoutParams) current.leftLayout.getLayoutParams();
			left_params1.width = AppState.screenWidth-itemWidth-(gapSize*16/10);
			current.leftLayout.setLayoutParams(left_params1);
			
			// Starts hidden; each bind shows it only when tag_name is non-empty.
			current.iconTag=(TextView) convertView.findViewById(R.id.icon_tag);
			current.iconTag.setVisibility(View.GONE);
			// The icon view is given the current cell size so that it matches the size set in
			// imageOptions by setTabType.
			ViewGroup.LayoutParams icon_params = current.icon.getLayoutParams();
			icon_params.width=itemWidth;
			icon_params.height=itemHeight;
			current.icon.setLayoutParams(icon_params);

			convertView.setTag(current);
		} else
			current = (ItemHolder) convertView.getTag();

		// A final copy of the holder, so the anonymous listeners below can use it.
		final ItemHolder current1 = current;
		String title=items.get(position).title;
		String tagName=FormatUtils.nullToEmpty(items.get(position).tag_name);
		String udate=items.get(position).udate;
		String fans_num=items.get(position).fans_num;
		String logo=FormatUtils.nullToEmpty(items.get(position).logo);
		
		current.iconTag.setVisibility(tagName.length()>0?View.VISIBLE:View.GONE);
		current.iconTag.setText(tagName);
		
		// The badge shows only for a positive msg_num and is capped at "99+". For example, 7 shows
		// as "7" and 150 shows as "99+".
		current.rightText.setVisibility(data.msg_num>0?View.VISIBLE:View.GONE);
		current.rightText.setText(data.msg_num>99?"99+":data.msg_num+"");
		
		// The loader was bound to this icon at inflation, so each bind only supplies the new URL.
		current.icon.imageLoader.url(logo).build();
		current.upTitle.setText(title);
		current.downRight.setText(context.getString(R.string.club_discribe_num_s, fans_num));
		current.clubType.setText(data.club_type);
		current.clubArea.setText(data.club_area);
		current.projectName.setText(data.project_name);
		// Hidden when project_name is only whitespace; for example, "  " trims to length 0 and
		// gives GONE.
		current.projectName.setVisibility(data.project_name.trim().length()==0?View.GONE:View.VISIBLE);
		// The delete area is offered only for items whose subscribe equals 1.
		current.deleteLayout.setVisibility(data.subscribe==1?View.VISIBLE:View.GONE);
		// A recycled row may still be scrolled open from its previous item, so it is reset to
		// closed on every bind.
		current.scrollView.scrollTo(0, 0);

		// Turns the horizontal scroll into two states. Move events return false and reach the
		// scroll view, so the row can be dragged. Only the release (UP or CANCEL) is consumed and
		// snapped to open or closed.
		current.scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Logs the action code of every touch event on the row.
				AppState.logEvent("", "location a="+event.getAction());
				int left = DateTimeUtils.getViewX(current1.treeLayout);
				// While another row is open, any touch on this row only closes that row and is
				// consumed, so this row does not scroll. The field is cleared once that gesture
				// ends, which lets the next gesture on this row swipe normally.
				if (openedScrollView != null && current1.scrollView != openedScrollView) {
					openedScrollView.scrollTo(0, 0);
					if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)openedScrollView = null;
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// show the delete menu once the row was swiped far enough to the left
					int left1 = left+swipeThreshold;

					// left is what DateTimeUtils.getViewX gives for treeLayout, and the row opens
					// when left + swipeThreshold <= 0. At scale 3 the threshold is 150. A release
					// with left at -180 gives -30 and snaps to scrollTo(240, 0). A release with
					// left at -90 gives 60 and closes the row.
					if (left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					} 
					else if (current1.scrollView == openedScrollView && left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					}
					else{
						// Closing this row also clears openedScrollView if it pointed to this row.
						// At this point it cannot point to another row, because that case returned
						// above.
						current1.scrollView.scrollTo(0, 0);
						closeOpenedItem();
					}
					break;
				}
				// Returning true for the release keeps the scroll view's own handling of it from
				// running, so the snap position set above stands.
				return event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
			}
		});

		// This listener is replaced on every bind, so it always posts the position and item
		// currently shown in this row.
		current1.deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(13, position,tabIndex,data));
			}
		});

		current.treeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an item with if_del equal to 1 opens no screen; it is passed to the
				// handler as what 14 instead.
				if(data.if_del==1)
				{
					handler.sendMessage(handler.obtainMessage(14, position,tabIndex,data));
					return;				 
				}
				
				// The host must be an Activity, because context is cast for
				// startActivityForResult. The result comes back with request code 1039.
				Intent intent=new Intent();
				intent.putExtra("club_id", data.news_id);
				intent.setClass(context, ClubDetailActivity.class);
				((Activity)context).startActivityForResult(intent, 1039);
			}
		});

		return convertView;
	}
	
	/**
	 * Binds a ddy row for tab "7". The badge text and level image depend on t_typeid, and a tap
	 * opens DdyDetailActivity with both parts of news_id.
	 */
	private View bindDdyItem(View convertView, final int position, final DatasInfo data) {
		ItemHolder current;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tab_ddy_item, null);
			current = new ItemHolder();
			current.scrollView = (RightHorizontalScrollView) convertView.findViewById(R.id.list_item_scroll);
			current.leftLayout = (LinearLayout) convertView.findViewById(cn.pelranor.zsyl.R.id.left);
			current.icon = (MyImageView) convertView.findViewById(R.id.ivIcon);
			current.icon.imageLoader=new ImageRequest(context,imageOptions).into(current.icon);
			current.upTitle=(TextView) convertView.findViewById(R.id.item_name);
			current.rightText=(TextView) convertView.findViewById(R.id.item_content1);
			current.downTitle = (TextView) convertView.findViewById(R.id.item_content2);
			current.levelImage = (MyImageView) convertView.findViewById(R.id.item_level_img);
			current.downRight = (TextView) convertView.findViewById(R.id.down_right);
			current.treeLayout=(LinearLayout) convertView.findViewById(R.id.linear_item_tree);
			current.deleteLayout=(LinearLayout) convertView.findViewById(R.id.right_delete_club);
			
			LinearLayout.LayoutParams left_params1 = (LayoutParams) current.leftLayout.getLayoutParams();
			// Uses the same column formula as the club row but with a 13/10 gap term. A 30 px gap
			// gives 39 px, so a 1080 px screen with a 312 px icon leaves 729 px.
			left_params1.width = AppState.screenWidth-itemWidth-(gapSize*13/10);
			current.leftLayout.setLayoutParams(left_params1);

			convertView.setTag(current);
		} else
			current = (ItemHolder) convertView.getTag();

		final ItemHolder current1 = current;
		String title=items.get(position).title;
		String fans_num=items.get(position).fans_num;
		String logo=FormatUtils.nullToEmpty(items.get(position).logo);
		
		current.icon.imageLoader.url(logo).build();
		current.upTitle.setText(title);

		if(data.t_typeid==1){
			// levelOptions is built by the first type-1 row and kept for the life of the adapter.
			if (levelOptions==null) {
				levelOptions=new ImageRequest2(0, (int)(AppState.screenScale*12)).setOriginal(true);
				levelOptions.cacheKeys=cacheKeys;
			}
			// The level name is cut to its first three characters, so "Level" becomes "Lev", while
			// a name of three characters or fewer is kept whole.
			current.rightText.setText(data.level_name.length()>3?data.level_name.substring(0, 3):data.level_name);
			current.downTitle.setText(data.project_name);
			// A new loader is made on every bind for the level image, unlike the icon, whose
			// loader is reused.
			new ImageRequest(context, levelOptions).into(current.levelImage).url(data.level_logo).build();
		}else{
			current.rightText.setText(data.level_name);
			current.downTitle.setText(data.news_type_name);
			// Other types show no level image. The lucid drawable replaces whatever a recycled row
			// showed last.
			current.levelImage.setImageResource(cn.pelranor.zsyl.R.drawable.lucid);
		}
		
		current.downRight.setText(context.getString(R.string.club_discribe_num_s, fans_num));
		current.deleteLayout.setVisibility(data.subscribe==1?View.VISIBLE:View.GONE);
		current.scrollView.scrollTo(0, 0);

		// Same swipe handling as the club row: another open row is closed first, and a release
		// past swipeThreshold opens this one.
		current.scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppState.logEvent("", "location a="+event.getAction());
				int left = DateTimeUtils.getViewX(current1.treeLayout);
				if (openedScrollView != null && current1.scrollView != openedScrollView) {
					openedScrollView.scrollTo(0, 0);
					if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)openedScrollView = null;
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// show the delete menu once the row was swiped far enough to the left
					int left1 = left+swipeThreshold;

					if (left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					} 
					else if (current1.scrollView == openedScrollView && left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					}
					else{
						current1.scrollView.scrollTo(0, 0);
						closeOpenedItem();
					}
					break;
				}
				return event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
			}
		});

		current1.deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(13, position,tabIndex,data));
			}
		});

		current.treeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.if_del==1)
				{
					handler.sendMessage(handler.obtainMessage(14, position,tabIndex,data));
					return;				 
				}				

				// news_id holds "<t_typeid>-<service_code>"
				int pos=data.news_id.indexOf("-");
				// For a news_id of "3-A12", pos is 1, service_code is "A12" and t_typeid is
				// parseInt("3") = 3. The split is at the first hyphen, so any later hyphens stay
				// in service_code.
				Intent intent = new Intent(context,DdyDetailActivity.class);
				intent.putExtra("service_code", data.news_id.substring(pos+1));
				intent.putExtra("t_typeid", FormatUtils.parseInt(data.news_id.substring(0,pos)));
				((Activity)context).startActivityForResult(intent, 1039);
			}
		});

		return convertView;
	}
	
	
	/**
	 * Binds rows for tab types 1, 2, 3, 4, 6 and 8. The two text lines and the screen opened on
	 * tap are both chosen by the tab type.
	 */
	private View bindGameItem(View convertView, final int position, final DatasInfo data) {
		ItemHolder current;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tab_game_item, null);
			current = new ItemHolder();
			current.scrollView = (RightHorizontalScrollView) convertView.findViewById(R.id.list_item_scroll);
			current.leftLayout = (LinearLayout) convertView.findViewById(cn.pelranor.zsyl.R.id.left);
			current.icon = (MyImageView) convertView.findViewById(R.id.ivIcon);
			current.icon.imageLoader=new ImageRequest(context,imageOptions).into(current.icon);

			current.upTitle=(TextView) convertView.findViewById(R.id.item_name);
			current.rightText=(TextView) convertView.findViewById(R.id.item_content1);
			current.downTitle = (TextView) convertView.findViewById(R.id.item_content2);
			current.downRight = (TextView) convertView.findViewById(R.id.down_right);
			current.treeLayout=(LinearLayout) convertView.findViewById(R.id.linear_item_tree);
			current.deleteLayout=(LinearLayout) convertView.findViewById(R.id.right_delete_club);
			
			LinearLayout.LayoutParams left_params1 = (LayoutParams) current.leftLayout.getLayoutParams();
			left_params1.width = AppState.screenWidth-itemWidth-(gapSize*13/10);
			current.leftLayout.setLayoutParams(left_params1);

			convertView.setTag(current);
		} else
			current = (ItemHolder) convertView.getTag();

		final ItemHolder current1 = current;
		String title=items.get(position).title;
		String fans_num=items.get(position).fans_num;
		String logo=FormatUtils.nullToEmpty(items.get(position).logo);

		current.icon.imageLoader.url(logo).build();
		current.upTitle.setText(title);

		// Tab "8" shows club_name and a formatted publish time. Tab "6" shows an empty right text
		// and news_type_name. Tab "4" shows news_type_name and sign_total. Tabs 1, 2 and 3 show
		// show_date and club_name. Every branch sets both views, so a recycled row keeps nothing
		// from its previous item.
		if (tabType.equals("8")) {
			current.rightText.setText(data.club_name);
			current.downTitle.setText(DateUtil.formatSmartTimeString(context,data.news_publish_time));
		} else if (tabType.equals("6")) {
			current.rightText.setText("");
			current.downTitle.setText(data.news_type_name);
		} else if (tabType.equals("4")) {
			current.rightText.setText(data.news_type_name);
			current.downTitle.setText(data.sign_total);
		} else {
			current.rightText.setText(data.show_date);
			current.downTitle.setText(data.club_name);
		}
		
		current.downRight.setText(context.getString(R.string.club_discribe_num_s, fans_num));
		current.deleteLayout.setVisibility(data.subscribe==1?View.VISIBLE:View.GONE);
		current.scrollView.scrollTo(0, 0);

		// Same swipe handling as the club row.
		current.scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppState.logEvent("", "location a="+event.getAction());
				int left = DateTimeUtils.getViewX(current1.treeLayout);
				if (openedScrollView != null && current1.scrollView != openedScrollView) {
					openedScrollView.scrollTo(0, 0);
					if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)openedScrollView = null;
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// show the delete menu once the row was swiped far enough to the left
					int left1 = left+swipeThreshold;

					if (left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					} 
					else if (current1.scrollView == openedScrollView && left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					}
					else{
						current1.scrollView.scrollTo(0, 0);
						closeOpenedItem();
					}
					break;
				}
				return event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
			}
		});

		current1.deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(13, position,tabIndex,data));
			}
		});

		current.treeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.if_del==1)
				{
					handler.sendMessage(handler.obtainMessage(14, position,tabIndex,data));
					return;				 
				}
			
				// Each tab type has its own target. Tabs 1 and 8 go through PageNavigator; tabs 2,
				// 3 and 4 start their detail activities with request 1039; tab 6 opens the video
				// detail through ActivityNav.
				if(tabType.equals("1"))
				{
					PageNavigator.openActivityDetails(context, data.news_id, 0);
				}
				else if(tabType.equals("2"))
				{
					Intent intent=new Intent();
					intent.putExtra("id", data.news_id);
					intent.setClass(context, EventDetailActivity.class);
					((Activity)context).startActivityForResult(intent, 1039);
				}
				else if(tabType.equals("3"))
				{
					Intent intent=new Intent(context, TrainDetailActivity.class);
					intent.putExtra("id", data.news_id);
					((Activity)context).startActivityForResult(intent, 1039);
				}
				else if(tabType.equals("4"))
				{
					Intent intent=new Intent(context, CourseDetailActivity.class);
					intent.putExtra("id", data.news_id);
					((Activity)context).startActivityForResult(intent, 1039);
				}				
				else if(tabType.equals("6"))
				{
					// The video screen gets the account and user name held in AppState, along with
					// the item's id, title and logo.
					Intent intent=new Intent();
					intent.putExtra("weltetec", AppState.userAccount);
					intent.putExtra("gfname", AppState.userName);
					intent.putExtra("id", data.news_id);
					intent.putExtra("title", data.title);
					intent.putExtra("pic_url", data.logo);
					// This sends type 0, while the live row sends 1.
					intent.putExtra("type", 0);
					intent.putExtra("from_package", context.getPackageName());
					ActivityNav.openVideoDetail(context,intent, 1039);
				}
				else if(tabType.equals("8"))
				{
					PageNavigator.openInformationDetail(context, data.news_id);
				}				
			}
		});

		return convertView;
	}
	
	/**
	 * Binds a live row for tab "5". A badge image is shown when is_live is 1, and a tap opens the
	 * live detail screen through ActivityNav.
	 */
	private View bindLiveItem(View convertView, final int position, final DatasInfo data) {
		ItemHolder current;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tab_live_item, null);
			current = new ItemHolder();
			current.scrollView = (RightHorizontalScrollView) convertView.findViewById(R.id.list_item_scroll);
			current.leftLayout = (LinearLayout) convertView.findViewById(cn.pelranor.zsyl.R.id.left);
			current.icon = (MyImageView) convertView.findViewById(R.id.ivIcon);
			current.icon.imageLoader=new ImageRequest(context,imageOptions).into(current.icon);

			current.upTitle=(TextView) convertView.findViewById(R.id.item_name);
			current.rightText=(TextView) convertView.findViewById(R.id.item_content1);
			current.downTitle = (TextView) convertView.findViewById(R.id.item_content2);
			current.levelImage=(MyImageView) convertView.findViewById(R.id.live);
			current.downRight = (TextView) convertView.findViewById(R.id.down_right);
			current.treeLayout=(LinearLayout) convertView.findViewById(R.id.linear_item_tree);
			current.deleteLayout=(LinearLayout) convertView.findViewById(R.id.right_delete_club);
			
			LinearLayout.LayoutParams left_params1 = (LayoutParams) current.leftLayout.getLayoutParams();
			left_params1.width = AppState.screenWidth-itemWidth-(gapSize*13/10);
			current.leftLayout.setLayoutParams(left_params1);

			convertView.setTag(current);
		} else
			current = (ItemHolder) convertView.getTag();

		final ItemHolder current1 = current;
		String title=items.get(position).title;
		String fans_num=items.get(position).fans_num;
		String logo=FormatUtils.nullToEmpty(items.get(position).logo);

		current.icon.imageLoader.url(logo).build();
		current.upTitle.setText(title);
		current.rightText.setText(data.show_date);
		current.downTitle.setText(data.club_name);

		// Reserves right padding of six gaps for the badge when the item is live (a 30 px gap
		// gives 180 px) and sets it back to 0 otherwise. Both are needed because a recycled row
		// may still carry the padding from a live item.
		current.upTitle.setPadding(0, 0, data.is_live==1?gapSize*6:0, 0);
		current.levelImage.setImageResource(data.is_live==1?R.drawable.zbz_red_156x60:cn.pelranor.zsyl.R.drawable.lucid);
		current.downRight.setText(context.getString(R.string.club_discribe_num_s, fans_num));
		current.deleteLayout.setVisibility(data.subscribe==1?View.VISIBLE:View.GONE);
		current.scrollView.scrollTo(0, 0);

		// Same swipe handling as the club row.
		current.scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppState.logEvent("", "location a="+event.getAction());
				int left = DateTimeUtils.getViewX(current1.treeLayout);
				if (openedScrollView != null && current1.scrollView != openedScrollView) {
					openedScrollView.scrollTo(0, 0);
					if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)openedScrollView = null;
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// show the delete menu once the row was swiped far enough to the left
					int left1 = left+swipeThreshold;

					if (left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					} 
					else if (current1.scrollView == openedScrollView && left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					}
					else{
						current1.scrollView.scrollTo(0, 0);
						closeOpenedItem();
					}
					break;
				}
				return event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
			}
		});

		current1.deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(13, position,tabIndex,data));
			}
		});

		current.treeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.if_del==1)
				{
					handler.sendMessage(handler.obtainMessage(14, position,tabIndex,data));
					return;				 
				}
								
				Intent intent=new Intent();
				intent.putExtra("weltetec", AppState.userAccount);
				intent.putExtra("gfname", AppState.userName);
				intent.putExtra("id", data.news_id);
				intent.putExtra("title", data.title);
				intent.putExtra("pic_url", data.logo);
				// Unlike the video row, this sends type 1 and adds the current AppState.projectId
				// as project.
				intent.putExtra("type", 1);
				intent.putExtra("project", AppState.projectId);
				intent.putExtra("from_package", context.getPackageName());
				ActivityNav.openLiveDetail(context,intent, 1039);
			}
		});

		return convertView;
	}
	
	/**
	 * Binds a mall row for tab "11": a tag label, the fans_num text and a strip of goods that
	 * GoodsRowAdapter draws into mall_goods.
	 */
	private View bindMallItem(View convertView, final int position, final DatasInfo data) {
		ItemHolder current;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tab_mall_item, null);
			current = new ItemHolder();
			current.scrollView = (RightHorizontalScrollView) convertView.findViewById(R.id.list_item_scroll);
			current.leftLayout = (LinearLayout) convertView.findViewById(cn.pelranor.zsyl.R.id.left);
			current.icon = (MyImageView) convertView.findViewById(R.id.ivIcon);
			current.icon.imageLoader=new ImageRequest(context,imageOptions).into(current.icon);
			current.upTitle=(TextView) convertView.findViewById(R.id.up_title);
			current.rightText=(TextView) convertView.findViewById(R.id.right_tv);
			current.downTitle = (TextView) convertView.findViewById(R.id.down_title);
			current.downRight = (TextView) convertView.findViewById(R.id.down_right);
			// Cleared once at inflation. This layout shows the count text in downTitle instead and
			// never writes to downRight again.
			current.downRight.setText("");
			current.treeLayout=(LinearLayout) convertView.findViewById(R.id.linear_item_tree);
			current.deleteLayout=(LinearLayout) convertView.findViewById(R.id.right_delete_club);
			
			LinearLayout.LayoutParams left_params1 = (LayoutParams) current.leftLayout.getLayoutParams();
			left_params1.width = AppState.screenWidth-itemWidth-(gapSize*13/10);
			current.leftLayout.setLayoutParams(left_params1);
			// Each row view gets its own GoodsRowAdapter, built with mallOptions and the room left
			// beside the icon. At scale 3 on a 1080 px screen that is 1080 - 108 - 111 = 861 px,
			// where 108 is the 36-unit icon and 111 is 30*37/10.
			current.mallGoodsLayout = (LinearLayout) convertView.findViewById(R.id.mall_goods);
			current.goodsView = new GoodsRowAdapter(current.mallGoodsLayout, mallOptions, context, AppState.screenWidth-itemWidth-(gapSize*37/10));
			convertView.setTag(current);
		} else
			current = (ItemHolder) convertView.getTag();

		final ItemHolder current1 = current;
		String title=items.get(position).title;
		String tagName=FormatUtils.nullToEmpty(items.get(position).tag_name);
		String fans_num=items.get(position).fans_num;
		String logo=FormatUtils.nullToEmpty(items.get(position).logo);
		
		// The tag label uses rightText in this layout and is hidden when tag_name is empty.
		current.rightText.setVisibility(tagName.length()>0?View.VISIBLE:View.GONE);
		current.rightText.setText(tagName);
		
		// The goods strip is refilled from this item's goods on every bind.
		current.goodsView.setData(data.goods, false);
		
		current.icon.imageLoader.url(logo).build();
		current.upTitle.setText(title);
		current.downTitle.setText(context.getString(R.string.club_discribe_num_s, fans_num));
		current.deleteLayout.setVisibility(data.subscribe==1?View.VISIBLE:View.GONE);
		current.scrollView.scrollTo(0, 0);

		// Same swipe handling as the club row.
		current.scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppState.logEvent("", "location a="+event.getAction());
				int left = DateTimeUtils.getViewX(current1.treeLayout);
				if (openedScrollView != null && current1.scrollView != openedScrollView) {
					openedScrollView.scrollTo(0, 0);
					if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)openedScrollView = null;
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// show the delete menu once the row was swiped far enough to the left
					int left1 = left+swipeThreshold;

					if (left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					} 
					else if (current1.scrollView == openedScrollView && left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					}
					else{
						current1.scrollView.scrollTo(0, 0);
						closeOpenedItem();
					}
					break;
				}
				return event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
			}
		});

		current1.deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(13, position,tabIndex,data));
			}
		});
		
		current.treeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.if_del==1)
				{
					handler.sendMessage(handler.obtainMessage(14, position,tabIndex,data));
					return;				 
				}
				
				// A news_id starting with "S" opens a shop page; any other id opens a mall item
				// page.
				if(data.news_id.startsWith("S"))
				{
					PageNavigator.openShopIndex(context, data.news_id);
				}
				else
				{
					PageNavigator.openMallItem(context, data.news_id);
				}
			}
		});
		return convertView;
	}

	/**
	 * Dispatches on news_id and tabType in the same precedence as getItemViewType. Only tab types
	 * not handled by a bind method reach the generic row built below.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position at or past the end of items binds nothing, and the given convertView is
		// returned unchanged.
		if(position>=items.size())return convertView;
		final DatasInfo data = items.get(position);
		if (data.news_id == null) {			
			return bindNoDataView(convertView, data);
		}
		if(tabType.equals("11")){			
			return bindMallItem(convertView, position, data);
		}
		if(tabType.equals("9")){			
			return bindClubItem(convertView, position, data);
		}
		if(tabType.equals("7")){			
			return bindDdyItem(convertView, position, data);
		}
		if(tabType.equals("1")||tabType.equals("2")||tabType.equals("3")||tabType.equals("4")||tabType.equals("6")||tabType.equals("8")){						
			return bindGameItem(convertView, position, data);
		}
		if(tabType.equals("5")){			
			return bindLiveItem(convertView, position, data);
		}
		// The generic row serves tab "10" and any unhandled tab type: icon, title, fans_num text
		// and the delete area.
		ItemHolder current;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tab_item, null);
			current = new ItemHolder();
			current.scrollView = (RightHorizontalScrollView) convertView.findViewById(R.id.list_item_scroll);
			current.leftLayout = (LinearLayout) convertView.findViewById(cn.pelranor.zsyl.R.id.left);
			current.icon = (MyImageView) convertView.findViewById(R.id.ivIcon);
			current.icon.imageLoader=new ImageRequest(context,imageOptions).into(current.icon);
			current.upTitle=(TextView) convertView.findViewById(R.id.up_title);
			current.downRight = (TextView) convertView.findViewById(R.id.down_right);
			current.treeLayout=(LinearLayout) convertView.findViewById(R.id.linear_item_tree);
			current.deleteLayout=(LinearLayout) convertView.findViewById(R.id.right_delete_club);
			
			LinearLayout.LayoutParams left_params1 = (LayoutParams) current.leftLayout.getLayoutParams();
			// Tab "10" uses a 48-unit square icon, so at scale 3 on a 1080 px screen the column is
			// 1080 - 144 - 39 = 897 px.
			left_params1.width = AppState.screenWidth-itemWidth-(gapSize*13/10);
			current.leftLayout.setLayoutParams(left_params1);

			ViewGroup.LayoutParams icon_params = current.icon.getLayoutParams();
			icon_params.width=itemWidth;
			icon_params.height=itemHeight;
			current.icon.setLayoutParams(icon_params);

			convertView.setTag(current);
		} else
			current = (ItemHolder) convertView.getTag();

		final ItemHolder current1 = current;
		String title=items.get(position).title;
		String fans_num=items.get(position).fans_num;
		String logo=FormatUtils.nullToEmpty(items.get(position).logo);
		
		current.icon.imageLoader.url(logo).build();
		current.upTitle.setText(title);
		current.downRight.setText(context.getString(R.string.club_discribe_num_s, fans_num));
		current.deleteLayout.setVisibility(data.subscribe==1?View.VISIBLE:View.GONE);
		current.scrollView.scrollTo(0, 0);

		// Same swipe handling as the club row.
		current.scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppState.logEvent("", "location a="+event.getAction());
				int left = DateTimeUtils.getViewX(current1.treeLayout);
				if (openedScrollView != null && current1.scrollView != openedScrollView) {
					openedScrollView.scrollTo(0, 0);
					if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)openedScrollView = null;
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// show the delete menu once the row was swiped far enough to the left
					int left1 = left+swipeThreshold;

					if (left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					} 
					else if (current1.scrollView == openedScrollView && left1 <= 0) {
						openedScrollView = current1.scrollView;
						current1.scrollView.scrollTo(menuWidth, 0);
					}
					else{
						current1.scrollView.scrollTo(0, 0);
						closeOpenedItem();
					}
					break;
				}
				return event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
			}
		});

		current1.deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(13, position,tabIndex,data));
			}
		});

		current.treeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.if_del==1)
				{
					handler.sendMessage(handler.obtainMessage(14, position,tabIndex,data));
					return;				 
				}
				
				// Only tab "10" opens a screen. For other tab types that reach this row, a tap
				// does nothing unless if_del is 1.
				if(tabType.equals("10"))
				{
					Intent intent=new Intent();
					// An id beginning with "gf_" opens MyRankActivity with the number after the
					// prefix; for example, "gf_42" gives gfid 42. Any other id opens RankActivity
					// with the id unchanged.
					if(data.news_id.indexOf("gf_")==0)
					{
						intent.putExtra("gfid", FormatUtils.parseInt(data.news_id.replace("gf_","")));
						intent.setClass(context, MyRankActivity.class);
						((Activity)context).startActivityForResult(intent, 1039);
					}else
					{
						intent.putExtra("id", data.news_id);
						intent.setClass(context, RankActivity.class);
						((Activity)context).startActivityForResult(intent, 1039);
					}
				}				
			}
		});

		return convertView;
	}

	/**
	 * Snaps the open row, if there is one, back to closed and clears the field. With nothing open,
	 * the call has no effect. The row touch handlers call it when a release falls short of the
	 * threshold.
	 */
	public void closeOpenedItem() {
		if (openedScrollView != null) {
			openedScrollView.scrollTo(0, 0);
			openedScrollView = null;
		}
	}

	/**
	 * Changes the tab type and tab index used by later binds and resizes the icon cell. Rows
	 * already inflated keep their column widths and icon layout sizes.
	 */
	public void setTabType(int tabIndex,String tabType) {
		this.tabType=FormatUtils.nullToEmpty(tabType);
		this.tabIndex=tabIndex;
		
		// styleOverride is reset to 0 on every call, before the new cell size is applied.
		imageOptions.styleOverride=0;
		// Tabs 10, 9 and 11 get square icons of 48, 50 and 36 scaled units; all other tabs use 104
		// x 78.
		if(tabType.equals("10"))
		{
			itemWidth = itemHeight=(int)(48*AppState.screenScale);
		}else if(tabType.equals("9"))
		{
			itemWidth = itemHeight=(int)(50*AppState.screenScale);
		}else if(tabType.equals("11"))
		{
			itemWidth = itemHeight=(int)(36*AppState.screenScale);
			// Goods images in mall rows are 68 units square, which is 204 px at scale 3, and share
			// cacheKeys with the icon options.
			int ivWidth = (int)(68*AppState.screenScale);
			mallOptions = new ImageRequest2(ivWidth, ivWidth).setCacheKeys(cacheKeys);
		}
		else
		{
		    itemWidth=(int)(104*AppState.screenScale);
		    itemHeight=(int)(78*AppState.screenScale);
		}
		
		// Applies the chosen size to the shared icon image options.
		imageOptions.setCell(itemWidth, itemHeight);
	}
}
