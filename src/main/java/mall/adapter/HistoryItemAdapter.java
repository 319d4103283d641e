/*
 * Draws one date's history items in a grid: product image, price, an original price when one is
 * set, and a checkbox that is visible only in edit mode. In edit mode a tap toggles the item's sel
 * flag, which HistoryDateAdapter also reads, then calls the listener and rebinds the grid. Outside
 * edit mode a tap opens MallProductDetailActivity for a result. checkedIds mirrors which item ids
 * are selected.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductHistoryInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.HashMap;

public class HistoryItemAdapter extends RecycledViewAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SelectCallback listener;
    public boolean editMode = false;
    /**
     * Keys are item ids and values are their positions in this grid. It is updated both when a row
     * is bound and when it is tapped.
     */
    public HashMap checkedIds = new HashMap();

    public class ItemViewHolder {
        MyImageView logo;
        CheckBox checkBox;
        TextView priceText;
        TextView originalPriceText;
    }

    public HistoryItemAdapter(Context context, SelectCallback listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Thumbnails are requested square at 70 scaled units; for example, screenScale 2 gives 140
        // by 140.
        int size = (int) (70 * AppState.screenScale);
        imageOptions = new ImageRequest2(size, size).setOriginal(false).setCacheKeys(cacheKeys);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_product_history_item, null);
            holder = new ItemViewHolder();
            holder.logo = (MyImageView) convertView.findViewById(R.id.iv_logo);
            // The image loader is built once per inflated view, and each bind reuses it through
            // url(...).build().
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_check);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_fee);
            holder.originalPriceText = (TextView) convertView.findViewById(R.id.tv_original_cost);
            convertView.setTag(holder);
        } else holder = (ItemViewHolder) convertView.getTag();
        if(position >= items.size()) return convertView;

        final ItemViewHolder itemHolder = holder;
        final MallProductHistoryInfo.MallProductHistoryBean item = (MallProductHistoryInfo.MallProductHistoryBean)items.get(position);
        itemHolder.priceText.setText(context.getString(R.string.rmb_symbol, item.product_price));
        itemHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        itemHolder.checkBox.setChecked(item.sel);

        // Cleared first so that a recycled view does not keep the previous item's original price
        // when this item has none.
        itemHolder.originalPriceText.setText("");
        // The original price is shown only when it parses to a value greater than zero.
        if(FormatUtils.parseDouble(item.original_cost) > 0) {
            itemHolder.originalPriceText.setText(context.getString(R.string.rmb_symbol, item.original_cost));
        }

        // Brings checkedIds into line with sel flags that were changed elsewhere, such as by
        // selectAll or by leaving edit mode, once the row is bound again.
        if(item.sel && checkedIds.get(item.id) == null) checkedIds.put(item.id, position);
        else if(!item.sel && checkedIds.get(item.id) != null) checkedIds.remove(item.id);

        itemHolder.logo.imageLoader.url(item.product_logo).build();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editMode) {
                    if(item.sel) {
                        item.sel = false;
                        checkedIds.remove(item.id);
                    } else {
                        item.sel = true;
                        checkedIds.put(item.id, position);
                    }
                    itemHolder.checkBox.setChecked(item.sel);
                    listener.onTextSelected("");
                    // Rebinding the whole grid keeps every checkbox and checkedIds consistent with
                    // the toggled flag.
                    notifyDataSetChanged();
                } else {
                    Intent it = new Intent(context, MallProductDetailActivity.class);
                    it.putExtra("id", item.product_id);
                    ((Activity)context).startActivityForResult(it, 1021);
                }
            }
        });
        return convertView;
    }

    /**
     * Rebinds every item so that checkbox visibility follows the new mode.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        notifyDataSetChanged();
    }
}
