/*
 * Lays out product items two per row in a grid of square cards, each linking to the product page.
 * The count is padded to an even number, and the extra slot becomes an invisible placeholder, so a
 * trailing single product still takes only half a row. Card width comes from the screen width, and
 * both image size and logo layout use it. The public mallType, projectId and clubId fields are
 * read when a card is clicked and sent to the detail page.
 */
package mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.ItemNews;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallHolder;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class MallGridAdapter extends RecycledViewAdapter {

    /**
     * Half of the screen width less 15 scaled pixels; with width 1080 and scale 3, (1080 - 45) / 2
     * gives 517.
     */
    int itemWidth;
    private String clubKey;
    private Context context;
    private LayoutInflater inflater;
    /**
     * These three values are sent as extras when a card is tapped; callers set them before clicks
     * happen.
     */
    public int mallType = 0;
    public int projectId = 0;
    public String clubId = "-1";

    public MallGridAdapter(Context context, String key) {
        this.clubKey = key;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemWidth=(int)(AppState.screenWidth-15*AppState.screenScale)/2;
    }


    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            // Rounds up to an even count: 5 items give 6, 4 items stay 4.
            count = items.size() + items.size() % 2;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup contain) {
        MallHolder mb = null;

        // Reuses a recycled view only when it carries a holder.
        if (convertView != null && convertView.getTag() != null) {
            mb = (MallHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.mall_grid_item,
                    null);
            mb = new MallHolder();
            // 获取组件
            mb.logo = (MyImageView) convertView
                    .findViewById(R.id.iv_logo);
            mb.title = (TextView) convertView
                    .findViewById(R.id.tv_title);

            mb.content = (TextView) convertView.findViewById(R.id.tv_fee);
            mb.mall_item_saled = (TextView) convertView.findViewById(R.id.tv_sale);
            mb.mall_item_rates = (TextView) convertView.findViewById(R.id.tv_original_cost);
            convertView.setTag(mb);
        }
        if (position >= items.size()) {
            // Only the single padding slot is prepared: with 5 items it is position 5; it is sized
            // like a real card so the row keeps its height.
            if (position == items.size() && position % 2 == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        itemWidth, itemWidth);
                mb.logo.setLayoutParams(params);
                mb.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // INVISIBLE, not GONE, so the empty cell still takes up its half of the row.
                convertView.setVisibility(View.INVISIBLE);
                // Replaces any product click listener left on a recycled view, so tapping the
                // blank cell does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            return convertView;
        } else {
            // A recycled view may have been the hidden placeholder, so real items make it visible
            // again.
            convertView.setVisibility(View.VISIBLE);
        }

        // 获取数据

        String id = FormatUtils.nullToEmpty(((ItemNews) items
                .get(position)).getId());

        final String name = FormatUtils.nullToEmpty(((ItemNews) items.get(
                position)).getName());

        String logo = FormatUtils.nullToEmpty(((ItemNews) items.get(
                position)).getProduct_adviertisemen());

        String fee = FormatUtils.nullToEmpty(((ItemNews) items.get(
                position)).getSale_price());

        String saled=FormatUtils.nullToEmpty( ((ItemNews) items.get(
                position)).getSaled());

        String rate = FormatUtils.nullToEmpty(((ItemNews) items.get(
                position)).getPraise());

        String level_price = FormatUtils.nullToEmpty(((ItemNews) items.get(
                position)).getLevel_price());

        String level_bean = FormatUtils.nullToEmpty(((ItemNews) items.get(
                position)).getLevel_bean());

        String level_name = FormatUtils.nullToEmpty(((ItemNews) items.get(
                position)).getLevel_name());

        int level = ((ItemNews) items.get(position)).getLevel();

        // Forces a square logo of card width on every bind, matching the size requested from the
        // image cache below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                itemWidth, itemWidth);
        mb.logo.setLayoutParams(params);
        mb.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);



            // 显示到页面
            ImageCache.showPicture(cacheKeys, mb.logo,
                    logo, itemWidth,itemWidth);



        mb.content.setText(context.getString(R.string.rmb_symbol, fee));

        mb.title.setText(name);


        mb.mall_item_saled.setText(context.getString(R.string.mall_saled_num_str, saled));
        // The original-cost view is always blanked in this grid.
        mb.mall_item_rates.setText("");

        // Tapping a card opens the product page with the user id, product id, projectId, mallType
        // and clubId as extras.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent();
                intent.putExtra("gfid", AppState.userId);
                intent.putExtra("id", id);
                intent.putExtra("project_id", projectId);
                intent.putExtra("gfmall", mallType);
                intent.putExtra("club_id", clubId);
                intent.setClass(context, MallProductDetailActivity.class);
                context.startActivity(intent);
            }
        });


        return convertView;
    }

}
