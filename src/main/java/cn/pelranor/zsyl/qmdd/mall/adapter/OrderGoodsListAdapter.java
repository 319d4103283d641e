/*
 * Lists the products of an order being placed, grouped by club: each row has a club name header
 * and a product block drawn by ProductViewHelper. getView reuses or inflates a row and hides the
 * club name when the previous item has the same club_id. It then passes product drawing to
 * bindProductItem with image options sized in the constructor.
 */
package cn.pelranor.zsyl.qmdd.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallAddOrderProductBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest2;
import app.mall.ProductViewHelper;

/**
 * 订单商品列表适配器
 */
public class OrderGoodsListAdapter extends RecycledViewAdapter
{
    private Context context;
    private LayoutInflater inflater;

    public OrderGoodsListAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 82 density-scaled units square; e.g. with screenScale 2.0 the size is 164 pixels.
        int logoSize = (int)(AppState.screenScale * 82f);
        imageOptions = new ImageRequest2(logoSize, logoSize).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Checked before inflating, so an out-of-range position with no recycled row returns null.
        if(position >= items.size())
            return convertView;
        ViewHolder holder = null;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.mall_add_order_product_item, null);
            holder = new ViewHolder();
            holder.productView = convertView.findViewById(R.id.mall_mine_detail_product_item);
            holder.clubNameView = (TextView) convertView.findViewById(R.id.club_name);
            convertView.setTag(holder);
            // Newly inflated rows are also registered with the base class through putCachedView
            // under their position.
            putCachedView(position, convertView);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        MallAddOrderProductBean bean = (MallAddOrderProductBean)items.get(position);
        holder.clubNameView.setText(bean.club_name);
        // The club name is shown only for the first product of each club
        if(position != 0 && bean.club_id.equals(((MallAddOrderProductBean)items.get(position - 1)).club_id)){
            holder.clubNameView.setVisibility(View.GONE);
        }else{
            holder.clubNameView.setVisibility(View.VISIBLE);
        }

        // Every row passes the same imageOptions, so all product images are requested at the one
        // size set in the constructor.
        ProductViewHelper.bindProductItem(context, holder.productView, bean, imageOptions, false);

        return convertView;
    }

    public class ViewHolder
    {
        View productView;
        TextView clubNameView;
    }
}
