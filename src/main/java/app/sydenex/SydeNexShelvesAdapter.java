/*
 * Lists VIP goods a person has on shelf, one row per PersonGoodsShelvesInfo in the inherited items
 * list. getView recycles rows through a ShelvesViewHolder tag and fills text fields from the item.
 * It starts the image load through ImageCache.loadLocal with the adapter's cacheKeys, handler,
 * shelfKey and the row position. Tapping a row opens the shelf detail activity with the item
 * passed as a Parcelable extra.
 */
package app.sydenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonGoodsShelvesInfo;
import cn.pelranor.zsyl.qmdd.mall.vip.SydeNexShelvesDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

/**
 * 功能：个人vip商品上架列表
 */
public class SydeNexShelvesAdapter extends RecycledViewAdapter{
    private LayoutInflater inflater;
    private Context context;
    /**
     * Passed to ImageCache.loadLocal, together with the handler, on each bind.
     */
    private String shelfKey;
    Handler handler;

    public SydeNexShelvesAdapter(Context context, String shelfKey, Handler handler) {
        this.shelfKey = shelfKey;
        this.context = context;
        this.handler = handler;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        // Set to a newly inflated row when the adapter gets no view to reuse, otherwise to the
        // recycled one.
        View convertView = null;
        ShelvesViewHolder holder;
        if (view == null) {
            convertView = inflater.inflate(R.layout.personal_vip_mall_pay_item, null);
            holder = new ShelvesViewHolder();
            holder.image = convertView.findViewById(R.id.img);
            holder.title = convertView.findViewById(R.id.title);
            holder.params = convertView.findViewById(R.id.shevels_params);
            holder.total = convertView.findViewById(R.id.shevels_num);
            holder.profit = convertView.findViewById(R.id.shevels_profit);
            holder.onSale = convertView.findViewById(R.id.on_sale);
            holder.saled = convertView.findViewById(R.id.saled);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (ShelvesViewHolder) view.getTag();
        }
        // For a position past the end of items, the row is returned without binding.
        if (position >= items.size()) return convertView;
        holder.profit.setText(position+"");
        String imgUrl = FormatUtils.nullToEmpty(((PersonGoodsShelvesInfo) items.get(position)).getPic());
        String title = FormatUtils.nullToEmpty((((PersonGoodsShelvesInfo) items.get(position)).getName()));
        String standard = FormatUtils.nullToEmpty((((PersonGoodsShelvesInfo) items.get(position)).getParams()));
        String total = FormatUtils.nullToEmpty((((PersonGoodsShelvesInfo) items.get(position)).getTotalcount()));
        String saled = FormatUtils.nullToEmpty((((PersonGoodsShelvesInfo) items.get(position)).getSalecount()));
        String unSale = FormatUtils.nullToEmpty((((PersonGoodsShelvesInfo) items.get(position)).getUnsalecount()));
        String profit = FormatUtils.nullToEmpty((((PersonGoodsShelvesInfo) items.get(position)).getProfit()));
        // The local file name is built from the image URL. Both the name and the URL go to the
        // loader, with a target size of 100 scaled by screen scale.
        String imgPath = MediaFileUtils.buildFileName(imgUrl);
        ImageCache.loadLocal(cacheKeys, imgPath, imgUrl, AppState.cachePath, handler, position, shelfKey, holder.image, (int) (100 * AppState.screenScale));
        holder.title.setText(title);
        holder.params.setText(standard);
        holder.total.setText(total);
        holder.profit.setText(profit);
        // The "on sale" line shows the unsold count, and the "saled" line shows the sold count.
        holder.onSale.setText(context.getString(R.string.center_vip_mall_up_onsale, unSale));
        holder.saled.setText(context.getString(R.string.center_vip_mall_up_saled, saled));
        // The clickable root is looked up again on every bind and gets a new listener, which
        // replaces the recycled row's old one.
        LinearLayout layout = convertView.findViewById(R.id.personal_vip_mall_pay_item);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Activity activity = (Activity) context;
                Intent intent = new Intent();
                // The item is read from items at click time by the captured position. It must be
                // Parcelable, or the cast fails on click.
                intent.putExtra("info", (Parcelable) items.get(position));
                intent.setClass(context, SydeNexShelvesDetailActivity.class);
                // The context must be an Activity for this cast. Request code 1021 identifies the
                // result when the detail screen closes.
                activity.startActivityForResult(intent, 1021);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    public class ShelvesViewHolder {
        ImageView image;
        TextView title;
        TextView params;
        TextView total;
        TextView profit;
        TextView onSale;
        TextView saled;
    }
}
