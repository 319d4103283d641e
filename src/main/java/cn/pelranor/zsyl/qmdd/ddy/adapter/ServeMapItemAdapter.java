/*
 * Builds the cards for a map search pager from newServiceBean items. Each card shows an image, a
 * title, a level name and a price whose middle characters are drawn larger than its ends. Clicking
 * the card reports its position through ItemClickListener, and the close icon reports -1, -1.
 * Every card is inflated fresh in createItemView. The view holder is stored as the tag, but this
 * class never reads it back.
 */
package cn.pelranor.zsyl.qmdd.ddy.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ddy.bean.newServiceBean;
import cn.pelranor.zsyl.qmdd.util.BaseAdverPagerAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.image.ImageCache;

import app.ui2.ItemClickListener;

import app.text.FormatUtils;

/**
 * 地图搜索卡片
 *
 */
public class ServeMapItemAdapter extends BaseAdverPagerAdapter<newServiceBean> {
    private Context context;
    ItemClickListener itemClickListener;

    /**
     * Not assigned anywhere in this class, so its default of 0 is what reaches showPictureSized
     * for both width and height.
     */
    int imageSize;
    public ServeMapItemAdapter(Context context, ItemClickListener itemClickListener) {
        // The base class gets null and zeros for its other arguments; items and cacheKeys come
        // from it.
        super(context, null, 0, 0);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View createItemView(final int position) {
        View vg_item = LayoutInflater.from(context).inflate(R.layout.amp_item, null);// 创建item
        MapItemViewHolder itemViewHolder = new MapItemViewHolder();
        vg_item.setTag(itemViewHolder);
        itemViewHolder.headView = (ImageView)vg_item.findViewById(R.id.head);
        itemViewHolder.titleView = (TextView) vg_item.findViewById(R.id.tv_amp_title);
        itemViewHolder.paramsView = (TextView) vg_item.findViewById(R.id.tv_amp_params);
        itemViewHolder.numView = (TextView) vg_item.findViewById(R.id.tv_amp_num);
        String picString = FormatUtils.nullToEmpty(items.get(position).getService_id());
        String service_code = FormatUtils.nullToEmpty(items.get(position).getService_code());
        // Loads the card image through the shared cacheKeys using the imageSize values.
        ImageCache.showPictureSized(cacheKeys, itemViewHolder.headView, items.get(position).getService_img(), imageSize, imageSize, 0);

        // 设置文字混排，数字偏大
        String priceString = context.getString(R.string.rmb_symbol_min, items.get(position).getPrice());
        SpannableStringBuilder ssb = new SpannableStringBuilder(priceString);
        AbsoluteSizeSpan fontSize1 = new AbsoluteSizeSpan((int) (14 * AppState.screenScale));
        AbsoluteSizeSpan fontSize2 = new AbsoluteSizeSpan((int) (8 * AppState.screenScale));
        // The whole price string first gets the smaller span, 8 scaled units. The larger span, 14
        // units, then covers indices 1 to length - 2. For a five-character string, indices 0 and 4
        // stay small and 1 to 3 are large.
        int length = priceString.length();
        ssb.setSpan(fontSize2, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(fontSize1, 1, length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemViewHolder.numView.setText(ssb);
        itemViewHolder.titleView.setText(items.get(position).getTitle());
        itemViewHolder.paramsView.setText(items.get(position).getLevel_name());
        // position is captured as final, so each card reports the index it was built for.
        vg_item.findViewById(R.id.amap_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position, -1);
            }
        });
        vg_item.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 for both arguments tells the listener the close icon was tapped rather than a
                // card.
                itemClickListener.onItemClick(-1, -1);
            }
        });
        return vg_item;
    }

    public class MapItemViewHolder {
        ImageView headView;
        TextView titleView, paramsView, numView;
    }
}
