/*
 * Shows the lines of a service order using the view-holder pattern. getView inflates a row only
 * when no recycled view is passed in, stores the row's five widgets in a LineHolder tag, and
 * rebinds them from items for each position. items and cacheKeys come from RecycledViewAdapter,
 * and pictures are requested through ImageCache under cacheKeys.
 */
package cn.pelranor.zsyl.qmdd.personal.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.service.bean.ServerOrderinfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * The lines of a service order to be paid: picture, title, chosen attributes, price and count.
 */
class ServerOrderlAdapter extends RecycledViewAdapter<ServerOrderinfo.DatasBean> {
    private final Context context;
    private final LayoutInflater inflater;

    ServerOrderlAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineHolder holder;
        // A recycled row already carries its LineHolder, so only new rows pay for inflation and
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_order_goods_list_item, null);
            holder = new LineHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.order_img);
            holder.title = (TextView) convertView.findViewById(R.id.order_title);
            holder.params = (TextView) convertView.findViewById(R.id.order_params);
            holder.count = (TextView) convertView.findViewById(R.id.order_goods_num);
            holder.price = (TextView) convertView.findViewById(R.id.add_order_product_pay_fee);
            convertView.setTag(holder);
        } else {
            holder = (LineHolder) convertView.getTag();
        }
        ServerOrderinfo.DatasBean line = items.get(position);
        // Picture is a 70-unit square scaled by AppState.screenScale, e.g. 105 pixels at 1.5.
        int size = (int) (70 * AppState.screenScale);
        ImageCache.showPicture(cacheKeys, holder.image, FormatUtils.nullToEmpty(line.getProduct_ico()), size, size);
        holder.title.setText(FormatUtils.nullToEmpty(line.getProduct_title()));
        holder.params.setText(FormatUtils.nullToEmpty(line.getJson_attr()));
        // Count is shown as "x" plus the number, e.g. x2.
        holder.count.setText("x" + line.getBuy_count());
        // Price goes through the rmb_symbol format string; a missing price becomes an empty
        // argument.
        holder.price.setText(context.getString(R.string.rmb_symbol, FormatUtils.nullToEmpty(line.getNormal_price())));
        return convertView;
    }

    /**
     * Row widgets looked up once per inflated row and kept as the row's tag.
     */
    static class LineHolder {
        ImageView image;
        TextView title, params, count, price;
    }
}
