/*
 * Binds a list of collected clubs, each row showing the club logo, name, optional tag, subscribe
 * time and subscriber count above a row of its goods drawn by GoodsRowAdapter. Each row sits in a
 * horizontal scroll view that a left swipe opens to reveal a delete area. The adapter remembers
 * the one open row in openedScroll, so touching another row closes it first. Delete taps go to the
 * ItemClickListener given at construction, and tapping the club opens ShopDetailActivity for a
 * result.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.goods.GoodsRowAdapter;
import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.ShopDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectClubInfo.MallCollectClubBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.RightHorizontalScrollView;

public class CollectAdapter extends RecycledViewAdapter {
    ImageRequest2 bigIconOptions;
    private Context context;
    ItemClickListener deleteListener;
    ImageRequest2 iconOptions;
    int iconHeight;
    int iconWidth;
    private LayoutInflater inflater;
    private final int menuWidth;
    /**
     * The single row whose delete menu is open, or null; shared by all row touch listeners and
     * cleared by closeOpenedScroll.
     */
    RightHorizontalScrollView openedScroll;

    /**
     * How far, scaled from 50, the content must sit left of zero on release for the row to snap
     * open by menuWidth, scaled from 80.
     */
    private final int swipeThreshold;
    int contentWidth;
    int margin;
    int halfMargin;

    public CollectAdapter(Context context, ItemClickListener deleteListener) {
        this.context = context;
        this.deleteListener = deleteListener;
        this.inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        float scale = AppState.screenScale;
        this.iconWidth = (int)(34.0F * scale);
        this.iconHeight = (int)(34.0F * scale);
        this.menuWidth = (int)(80.0F * scale);
        this.swipeThreshold = (int)(50.0F * scale);
        this.margin = (int) (scale * 10);
        this.halfMargin = this.margin / 2;
        // Width handed to each goods row: the screen width less 71 scaled, e.g. 1080 - 142 = 938
        // at a scale of 2.
        contentWidth = AppState.screenWidth - (int)(71 * AppState.screenScale);
        // Logos decode at 34 scaled pixels square and goods images at 68; both share the inherited
        // cacheKeys.
        this.iconOptions = new ImageRequest2(iconWidth, iconHeight).setOriginal(false);
        iconOptions.cacheKeys = cacheKeys;
        int dim = (int)(68.0F * AppState.screenScale);
        this.bigIconOptions = new ImageRequest2(dim, dim).setCacheKeys(cacheKeys).setOriginal(false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A position past the list returns convertView untouched, which is null when nothing was
        // recycled.
        if (position>=this.items.size()){
            return convertView;
        }
        final MallCollectClubBean bean = (MallCollectClubBean)this.items.get(position);
        final CollectViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.tab_mall_item, null);
            holder = new CollectViewHolder();
            holder.scrollView = (RightHorizontalScrollView)convertView.findViewById(R.id.list_item_scroll);
            holder.leftLayout = (LinearLayout)convertView.findViewById(cn.pelranor.zsyl.R.id.left);
            holder.logo = (MyImageView)convertView.findViewById(R.id.ivIcon);
            holder.upTitle = (TextView)convertView.findViewById(R.id.up_title);
            holder.rightText = (TextView)convertView.findViewById(R.id.right_tv);
            holder.downTitle = (TextView)convertView.findViewById(R.id.down_title);
            holder.downRight = (TextView)convertView.findViewById(R.id.down_right);
            holder.tree = (LinearLayout)convertView.findViewById(R.id.linear_item_tree);
            holder.deleteLayout = (LinearLayout)convertView.findViewById(R.id.right_delete_club);

            // Sizes are fixed once per inflated row: the title strip takes the icon height, and
            // the left pane gets screen width minus icon width minus 1.3 margins. With scale 2 and
            // width 1080 that is 1080 - 68 - 26 = 986, margin*13/10 being computed in integers.
            View titleView = convertView.findViewById(R.id.title_view);
            LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            params.height = iconHeight;
            titleView.setLayoutParams(params);

            LayoutParams leftParams = (LayoutParams) holder.leftLayout.getLayoutParams();
            leftParams.width = AppState.screenWidth - iconWidth - margin * 13 / 10;
            holder.leftLayout.setLayoutParams(leftParams);

            holder.goodsLayout = (LinearLayout)convertView.findViewById(R.id.mall_goods);
            holder.goodsHolder = new GoodsRowAdapter(
                    holder.goodsLayout, bigIconOptions, context, contentWidth);
            convertView.setTag(holder);
        } else {
            holder = (CollectViewHolder)convertView.getTag();
        }

        final String name = ((MallCollectClubBean)this.items.get(position)).name;
        final String tag_name = FormatUtils.nullToEmpty(((MallCollectClubBean)this.items.get(position)).tag_name);
        final String buy = ((MallCollectClubBean)this.items.get(position)).time;
        String num = ((MallCollectClubBean)this.items.get(position)).subscribes;
        final String logo = FormatUtils.nullToEmpty(((MallCollectClubBean)this.items.get(position)).logo);

        // The tag label shows only for a non-empty tag_name.
        holder.rightText.setVisibility(tag_name.length()>0 ? View.VISIBLE : View.GONE);
        holder.rightText.setText(tag_name);
        holder.goodsHolder.setItems(bean.goods);
        new ImageRequest(context, iconOptions).url(logo).into(holder.logo).build();
        holder.upTitle.setText(name);
        holder.downTitle.setText(context.getString(R.string.subscribe_time, DateUtil.formatSmartTimeString(context, buy)));
        holder.downRight.setText(this.context.getString(R.string.club_discribe_num_s, num));
        // The delete area is hidden when no delete listener was given.
        holder.deleteLayout.setVisibility(deleteListener!=null ? View.VISIBLE : View.GONE);
        // Each bind starts the row closed.
        holder.scrollView.scrollTo(0, 0);

        final CollectViewHolder viewHolder = holder;
        // swipe left to reveal the delete menu; only one row stays open at a time
        holder.scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // scrollViewX is the content row's position as returned by getViewX, read on every
                // event.
                int scrollViewX = DateTimeUtils.getViewX(viewHolder.tree);
                // While another row is open, any touch here closes that row and is consumed;
                // openedScroll is cleared only at release or cancel, so the whole gesture is
                // swallowed.
                if (openedScroll!=null && viewHolder.scrollView != openedScroll) {
                    openedScroll.scrollTo(0, 0);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        openedScroll = null;
                    }
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // On release the row opens when scrollViewX is at least swipeThreshold left of
                    // zero: with a threshold of 100, -120 gives -20 and snaps open to menuWidth,
                    // while -60 gives 40 and closes this row and any recorded open one.
                    int swipeX = scrollViewX + swipeThreshold;
                    if (swipeX <= 0) {
                        openedScroll = viewHolder.scrollView;
                        openedScroll.scrollTo(menuWidth, 0);
                    }
                    else if (viewHolder.scrollView == openedScroll && swipeX <= 0) {
                        openedScroll = viewHolder.scrollView;
                        openedScroll.scrollTo(menuWidth, 0);
                    }
                    else {
                        viewHolder.scrollView.scrollTo(0, 0);
                        closeOpenedScroll();
                    }
                }

                // Release and cancel are consumed; other events return false and reach the scroll
                // view's own handling.
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        holder.deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-time position is passed as both arguments.
                deleteListener.onItemClick(position, position);
            }
        });
        holder.tree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShopDetailActivity.class);
                // The context must be an Activity for this cast; the result returns under request
                // code 1021.
                intent.putExtra("club_id", bean.club_id);
                ((Activity)context).startActivityForResult(intent, 1021);
            }
        });

        return convertView;
    }

    /**
     * Snaps the open row shut and forgets it; does nothing when no row is open.
     */
    public void closeOpenedScroll() {
        if (openedScroll != null) {
            openedScroll.scrollTo(0, 0);
            openedScroll = null;
        }
    }

    /**
     * Child views of one inflated row plus its goods row adapter, kept as the row's tag.
     */
    public class CollectViewHolder {
        LinearLayout tree;
        MyImageView logo;
        TextView upTitle;
        TextView rightText;
        TextView downTitle;
        TextView downRight;
        RightHorizontalScrollView scrollView;
        LinearLayout leftLayout;
        LinearLayout deleteLayout;
        LinearLayout goodsLayout;
        GoodsRowAdapter goodsHolder;
    }

}
