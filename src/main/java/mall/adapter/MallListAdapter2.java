/*
 * Binds product entries into list rows with a thumbnail, price, sales and praise text, and a
 * member level price. getView turns a position into an item, or null when past the end, and
 * bindView builds or reuses the row holder and fills it. Level price and level name appear only
 * when the item's level is above zero. Tapping a row opens the product page with the user id,
 * product id and mallType.
 */
package mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.mall.ProductViewHelper;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.ItemNews;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallHolder;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

public class MallListAdapter2 extends RecycledViewAdapter {

    private Context context;
    int mallType;
    /**
     * Thumbnail edge of 100 scaled pixels, e.g. 300 at a scale of 3.
     */
    int itemHeight=0;
    private LayoutInflater inflater;
    private String clubKey;
    Handler handler;

    public MallListAdapter2(Context context, String key, Handler handler,int mallType) {
        this.clubKey = key;
        this.context = context;
        this.handler = handler;
        this.mallType=mallType;
        itemHeight=(int)(AppState.screenScale*100);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup contain) {
        // Positions past the end of items become null, which bindView turns into a bare row.
        ItemNews news=position>=items.size()?null:(ItemNews) items.get(position);
        return bindView(convertView,news);
    }

    /**
     * Public so a caller can fill a row for a single item outside the list; a view without a
     * holder tag is replaced by a new one.
     */
    public View bindView(View convertView,final ItemNews info){
        MallHolder mb = null;

        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.club_mall_list_item,null);

            mb = new MallHolder();
            // 获取组件
            mb.logo = (MyImageView) convertView.findViewById(R.id.mall_item_img);
            mb.title = (TextView) convertView.findViewById(R.id.mall_item_title);
            mb.content = (TextView) convertView.findViewById(R.id.mall_item_price);
            mb.mall_item_saled = (TextView) convertView.findViewById(R.id.mall_item_sales);
            mb.mall_item_rates = (TextView) convertView.findViewById(R.id.mall_item_rates);
            mb.mall_item_rates_level = (TextView) convertView.findViewById(R.id.mall_item_rates_level);
            convertView.setTag(mb);
        }else{
            mb=(MallHolder) convertView.getTag();
        }
        // With no item the row is returned as inflated or recycled, without any data.
        if(info==null){
            return convertView;
        }


        final String id = FormatUtils.nullToEmpty(info.getId());

        final String name = FormatUtils.nullToEmpty(info.getName());

        String logo = FormatUtils.nullToEmpty(info.getProduct_adviertisemen());

        String fee = FormatUtils.nullToEmpty(info.getSale_price());

        String saled=info.getSaled();

        String rate = FormatUtils.nullToEmpty(info.getPraise());

        String level_price = FormatUtils.nullToEmpty(info.getLevel_price());

        String level_bean = FormatUtils.nullToEmpty(info.getLevel_bean());

        String level_name = FormatUtils.nullToEmpty(info.getLevel_name());

        int level = info.getLevel();

        // 显示到页面
        ArrayList myImageCaches = cacheKeys;
        MyImageView logoImageView = mb.logo;
        // Requests a square image of itemHeight on each side and registers it with the adapter's
        // cacheKeys list.
        ImageCache.showPicture(myImageCaches, logoImageView, logo, itemHeight,itemHeight);
        mb.logo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mb.content.setText(context.getString(R.string.rmb_symbol, fee));
        mb.title.setText(name);
        // Sales count and praise share one formatted string resource.
        mb.mall_item_saled.setText( context.getString(R.string.mall_saled_num_rates, saled, rate));
        // The helper builds the text from the level price and level bean values.
        mb.mall_item_rates.setText(ProductViewHelper.formatPrice(level_price, level_bean));
        mb.mall_item_rates_level.setText(level_name);

        // For level 0 or below the price view stays INVISIBLE so it keeps its space, while the
        // level name is GONE.
        mb.mall_item_rates.setVisibility(level>0?View.VISIBLE:View.INVISIBLE);
        mb.mall_item_rates_level.setVisibility(level>0?View.VISIBLE:View.GONE);
        // The click target is the inner item layout, looked up again on every bind.
        RelativeLayout listItemView = (RelativeLayout) convertView.findViewById(R.id.club_mall_list_item);
        listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("gfid", AppState.userId);
                intent.putExtra("id", id);
                intent.putExtra("gfmall", mallType);
                intent.setClass(context, MallProductDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

}
