/*
 * Builds home menu tab rows from HomeMenuBean items. Menu id 36 gets its own layout; other ids get
 * a row with title, icon, content text and arrow. layoutMode picks the extras: a thin divider, a
 * fixed row width with centring, or a hidden icon. In modes other than 1, the vertical padding of
 * standard rows comes from the space below the container, split among the items. Taps go to the
 * item listener when one is set, otherwise to HomeMenuNavigator.
 */
package app.basetype;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.HomeMenuNavigator;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

/**
 * Menu tab adapter
 */
public class HomeMenuTabAdapter extends AbstractLinearAdapter {


	private LayoutInflater inflater;
    RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * These fields hold the title view of menu 36 and the content views of menus 84, 95 and 43 as
     * those items are bound; a later bind of the same id overwrites them.
     */
    TextView grqmTitle, contentText84;
    public TextView contentText95, contentText43;
    boolean loaded = false;

    int layoutMode;// 0:带分割线 1:居中 2:不显示图标
    int imageSize, horizontalPadding, spacing, edgePadding,
            availableWidth;

    public HomeMenuTabAdapter(LinearLayout container, Context context, ItemClickListener listener, int layoutMode) {
        super(container, context, listener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutMode = layoutMode;
        float scale = AppState.screenScale;

        imageSize = (int) (40 * scale);
        horizontalPadding = (int) (5 * scale);
        spacing = (int) (10 * scale);
        edgePadding = (int) (15 * scale);
        // Screen height minus the container's Y position minus ten spacing units, measured once
        // here. Example: scale 2, screen height 1920 and Y 400 give 1920 - 400 - 200 = 1320.
        availableWidth = AppState.screenHeight - DateTimeUtils.getViewY(container) - spacing * 10;
        
        // Mode 0 sets a half-scaled-pixel divider. Mode 1 fixes the row width at 27*spacing/2, so
        // spacing 20 gives 270. Mode 2 only hides the icon later.
        if (layoutMode == 0) {
			super.setDivider((int) (0.5 * AppState.screenScale),
					cn.pelranor.zsyl.qmdd.zxing.R.color.club_tab_bg);
        }
        else if (layoutMode == 1) {
			itemLayoutParams = new RelativeLayout.LayoutParams(27 * spacing / 2,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View createView(final Object item, final int position, View recycleView) {
        return bindMenuItem((HomeMenuBean) item, position, recycleView);
    }

    public View bindMenuItem(HomeMenuBean item, final int position, View recycleView) {
        if (position >= items.size()) return recycleView;
        View view = recycleView;
        MenuTabHolder holder;
        // The id is parsed from the list entry, not the item argument, and it selects the layout,
        // the padding and the id passed on click.
        final int menuId = FormatUtils.parseInt(((HomeMenuBean)items.get(position)).id);
		if (view == null) {
            holder = new MenuTabHolder();
            if (menuId == 36) {
                view = inflater.inflate(R.layout.menu_tab_grqm, null);
                grqmTitle = holder.titleView = (TextView) view
                        .findViewById(R.id.menu_tab_grqm_text);
				holder.container = (RelativeLayout) view
						.findViewById(R.id.menu_tab_grqm);
            } else {
                view = inflater.inflate(R.layout.menu_tab_item, null);
                holder.titleView = (TextView) view.findViewById(R.id.menu_tab_item_title);
                holder.iconView = (ImageView) view.findViewById(R.id.menu_tab_item_img);
                holder.container = (RelativeLayout) view.findViewById(R.id.menu_tab_item);
                holder.contentView = (TextView) view.findViewById(R.id.menu_tab_item_content);
                holder.arrowView = (ImageView) view.findViewById(R.id.menu_tab_item_title_to);
                // Mode 1 and menu 95 get the lucid drawable instead of the gray arrow.
                holder.arrowView.setImageResource(layoutMode == 1 || menuId == 95 ? cn.pelranor.zsyl.R.drawable.lucid
                        : R.drawable.to_detail_btn_gray);

                holder.iconView.setVisibility(layoutMode == 2 ? View.GONE : View.VISIBLE);
            }
            view.setTag(holder);
        }
        holder = (MenuTabHolder) view.getTag();

        // The guard above means items is not empty here, so the divisor is never zero. Continuing
        // the constructor example with 4 items: 1320/4 - 60 = 270, halved to 135, then capped at
        // edgePadding 30.
        int targetY = availableWidth / items.size() - (int) (30
                * AppState.screenScale);
        targetY /= 2;
        targetY = targetY >= edgePadding ? edgePadding : targetY;
		String name = FormatUtils.nullToEmpty(((HomeMenuBean)items.get(position)).name);
		String img = FormatUtils.nullToEmpty(((HomeMenuBean)items.get(position)).img);
        if (menuId != 36) {
            holder.titleView.setText(name);
            
            //图片
            ImageCache.displayImage(holder.iconView, img, imageSize, imageSize);
            // Mode 1 rows take the shared fixed-width params and centred content; other modes pad
            // by spacing at the sides and by targetY at top and bottom.
            if (layoutMode == 1) {
                holder.container.setLayoutParams(itemLayoutParams);
                holder.container.setGravity(Gravity.CENTER);
                holder.container.setPadding(horizontalPadding, spacing,
						horizontalPadding, spacing);
            } else {
				holder.container.setPadding(spacing, targetY, spacing, targetY);
            }
            if (menuId == 84) {
                contentText84 = holder.contentView;
            } else if (menuId == 95) {
                contentText95 = holder.contentView;
            } else if (menuId == 43) {
                contentText43 = holder.contentView;
            }
        } else {
			// Menu 36 gets no title or image from this method, only fixed padding.
			holder.container.setPadding(horizontalPadding, spacing,
					horizontalPadding, spacing);
        }
        
        holder.container.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(menuId, position);
                } else {
                    // Without a listener the context is cast to Activity, so this path needs an
                    // Activity context.
                    HomeMenuNavigator.handleMenuClick((Activity) context, pendingLoads, (HomeMenuBean) items.get(position), null, null);
                }
            }
        });
        return view;
    }

    public class MenuTabHolder {
        TextView titleView;
        ImageView iconView;
        RelativeLayout container;
		TextView contentView;
		ImageView arrowView;
    };
}
