/*
 * Builds the option buttons for one product attribute (attrIndex into product.attr_array) inside a
 * wrapping layout and keeps their look matched to stock. A combination is looked up in
 * product.attr_map by joining one value per attribute with "/". Its inventory gives a state of 1
 * (available), 0 (sold out) or -1 (no such combination). A tap selects the value and updates
 * product.sel_bean. With two attributes it may also move the other attribute's selection, through
 * that attribute's adapter, to a combination in stock. Buttons are built in the constructor, so
 * the product's attributes and sel_name values must be filled in first.
 */
package mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class ProductAttrSelector {
    int attrIndex;
    Context context;
    LineWrapLayout container;
    ItemClickListener listener;
    /**
     * Position-to-holder map filled by buildItems in datas order; refreshSelection reads it back
     * by the same index.
     */
    SparseArray holders = new SparseArray();

    int spacing;
    int maxWidth;
    int minWidth;
    int itemHeight;
    int selectedColor;
    int defaultTextColor;
    int unavailableColor;

    int selectedBackground = R.drawable.rounded_corners_white_orange_4dp;
    int unselectedBackground = R.drawable.rounded_gray_f3f3f3_4dp;

    MallProductInfo product;
    Paint paint;

    public class AttrViewHolder {
        TextView titleText;
        View titleContainer;
        View stockoutMark;
        View divider;
    }

    public ProductAttrSelector(int attrIndex, LineWrapLayout layout, Context context, MallProductInfo product, ItemClickListener listener) {
        this.attrIndex = attrIndex;
        this.container = layout;
        this.context = context;
        this.product = product;
        this.listener = listener;
        // With screenScale 2 this gives spacing 10, minWidth 124, itemHeight 60 and maxWidth of
        // screenWidth minus 80.
        spacing = (int) (5 * AppState.screenScale);
        maxWidth = AppState.screenWidth - spacing * 8;
        minWidth = (int) (62 * AppState.screenScale);
        itemHeight = (int) (30 * AppState.screenScale);
        selectedColor = context.getResources().getColor(R.color.orange_ff7e00);
        defaultTextColor = context.getResources().getColor(R.color.black_1a1a1a);
        unavailableColor = context.getResources().getColor(R.color.gray_909090);
        buildItems();
    }

    /**
     * Requires two attributes, and the other attribute's adapter must already hold its selector.
     * Walks the other attribute's values in order and picks the first whose combination with value
     * is in stock. It sets that value's sel_pos and sel_name and product.sel_bean, then restyles
     * that selector. For example, "Red" with sizes ["S","M"] tries "Red/S", then "Red/M". Returns
     * false and changes nothing when no combination is in stock.
     */
    private boolean selectMatchingOther(String value) {
        // 如果当前选中第一个属性,则对第二个属性进行选择
        if(attrIndex == 0) {
            int pos = 0;
            MallProductInfo.AttrBean attr1 = product.attr_array.get(1);
            for(String next : attr1.datas) {
                MallProductInfo.ProductBean bean = product.attr_map.get(value + "/" + next);
                if(getStockState(bean) == 1) {
                    attr1.sel_pos = pos;
                    attr1.sel_name = next;
                    product.sel_bean = bean;
                    attr1.adapter.refreshSelection();
                    return true;
                }
                pos ++;
            }
            return false;
        } else {
            int pos = 0;
            MallProductInfo.AttrBean attr0 = product.attr_array.get(0);
            for(String next : attr0.datas) {
                MallProductInfo.ProductBean bean = product.attr_map.get(next + "/" + value);
                if(getStockState(bean) == 1) {
                    attr0.sel_pos = pos;
                    attr0.sel_name = next;
                    product.sel_bean = bean;
                    attr0.adapter.refreshSelection();
                    return true;
                }
                pos ++;
            }
            return false;
        }
    }

    private void buildItems() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int count = 0;
        final MallProductInfo.AttrBean attr = product.attr_array.get(attrIndex);
        for(final String text : attr.datas) {
            final int position = count;
            AttrViewHolder holder = new AttrViewHolder();
            View item = inflater.inflate(R.layout.mall_product_detail_attr_sel, null);;
            holder.titleContainer = item.findViewById(R.id.tv_title_view);
            holder.titleText = (TextView)item.findViewById(R.id.tv_title);
            holder.divider = item.findViewById(R.id.line);
            holder.stockoutMark = item.findViewById(R.id.stockout);
            holder.divider.setVisibility(View.GONE);
            holder.stockoutMark.setVisibility(View.GONE);

            // 用于测量文字宽度,字号与标题一致
            if(paint == null) {
                paint = new Paint();
                paint.setTextSize(holder.titleText.getTextSize());
            }
            // Width is the text width plus six spacings, clamped between minWidth and maxWidth.
            // For example, 40 px of text with spacing 10 gives 100, which is raised to a minWidth
            // of 124.
            int len = (int) (paint.measureText(text) + spacing * 6);
            if(len > maxWidth) len = maxWidth;
            if(len < minWidth) len = minWidth;
            item.setLayoutParams(new ViewGroup.LayoutParams(len, itemHeight));
            holder.titleText.setText(text);
            // The state is for the full combination, using the other attributes' current sel_name
            // values.
            MallProductInfo.ProductBean bean = findProductFor(text);
            int state = getStockState(bean);

            // 如果是第一项,显示所有商品的总库存情况,除其他项以外,正常显示可用状态
            if(attrIndex == 0) {
                // An available combination counts as stock 1. Otherwise the value's total stock
                // over all second-attribute values decides, so the mark shows only when that total
                // is zero or less.
                int stock = state == 1 ? state : getTotalStock(text);
                holder.stockoutMark.setVisibility(stock > 0 ? View.GONE : View.VISIBLE);
            } else holder.stockoutMark.setVisibility(View.GONE);

            // 设置选中时的状态
            if(attr.sel_pos == position) {
                if(state == 1) {
                    holder.titleText.setTextColor(selectedColor);
                    holder.titleContainer.setBackgroundResource(selectedBackground);
                }
            } else {
                // First-attribute values always keep the default colour. Values of other
                // attributes turn grey when their combination is not in stock.
                if(attrIndex == 0 || state == 1) holder.titleText.setTextColor(defaultTextColor);
                else {
                    holder.titleText.setTextColor(unavailableColor);
                    if(state == -1) {
                        // 库存为-1时,说明没有这个属性对应的商品,在项目上加一条删除线
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }
                holder.titleContainer.setBackgroundResource(unselectedBackground);
            }

            holder.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the value that is already selected does nothing.
                    if(attr.sel_pos == position) return;
                    MallProductInfo.ProductBean bean = findProductFor(text);
                    // First-attribute values are always clickable; values of other attributes
                    // respond only when their combination is in stock.
                    if(attrIndex == 0 || getStockState(bean) == 1) {
                        if(getStockState(bean) == 1) {
                            // 如果此商品可用
                            attr.sel_pos = position;
                            attr.sel_name = text;
                            product.sel_bean = bean;
                        } else if(product.attr_array.size() == 2 && selectMatchingOther(text)) {
                            // 尝试自动切换其他属性来匹配
                            attr.sel_pos = position;
                            attr.sel_name = text;
                            product.attr_array.get(1 - attrIndex).adapter.refreshSelection();
                        }
                        refreshSelection();
                        if(listener != null) listener.onItemClick(position, attrIndex);
                    }
                }
            });
            holders.put(position, holder);
            container.addView(item);
            count ++;
        }
    }

    // 获得按钮对应的商品
    public MallProductInfo.ProductBean findProductFor(String name) {
        // Builds the key by putting name in this attribute's slot and using the other attributes'
        // sel_name values. For example, the colour selector with size "M" selected turns "Red"
        // into "Red/M". With one attribute the key is just name, and a null sel_name is appended
        // as the text "null".
        StringBuilder keyBuilder = new StringBuilder();
        int pos = 0;
        int count = product.attr_array.size();
        for(pos = 0; pos < count; pos ++) {
            String attrName = pos == attrIndex ? name : product.attr_array.get(pos).sel_name;
            if(keyBuilder.length() > 0) keyBuilder.append("/");
            keyBuilder.append(attrName);
        }
        return product.attr_map.get(keyBuilder.toString());
    }

    // 获得总库存
    public int getTotalStock(String name) {
        StringBuilder keyBuilder = new StringBuilder();
        int count = product.attr_array.size();
        int stock = 0;
        // Only the first two attributes are used. It sums inventory over every value of attribute
        // 1 for name and counts missing beans as 0; for example, "Red/S" at 3 and no "Red/M" gives
        // 3.
        if(count > 1) {
            keyBuilder.append(name);
            keyBuilder.append("/");
            int oldLen = keyBuilder.length();
            for(String nextName : product.attr_array.get(1).datas) {
                keyBuilder.append(nextName);
                MallProductInfo.ProductBean bean = product.attr_map.get(keyBuilder.toString());
                stock += bean == null ? 0 : bean.inventory;
                // Cuts the key back to the "name/" prefix before the next value is appended.
                keyBuilder.delete(oldLen, keyBuilder.length());
            }
        } else {
            MallProductInfo.ProductBean bean = product.attr_map.get(name);
            stock = bean == null ? 0 : bean.inventory;
        }
        return stock;
    }

    // 获得库存状态,返回1表示可用,返回0表示售罄,返回-1表示不存在这种组合
    public int getStockState(MallProductInfo.ProductBean bean) {
        // 根据当前库存,设置反馈状态
        if(bean == null || bean.inventory <= 0) {
            return bean == null ? -1 : 0;
        }
        return 1;
    }

    // 刷新选中商品的效果
    public void refreshSelection() {
        // Restyles every button from the current selections by indexing holders in the same order
        // buildItems used. Unlike buildItems, it gives the selected value the selected style even
        // when its combination is out of stock.
        final MallProductInfo.AttrBean attr = product.attr_array.get(attrIndex);
        int count = 0;
        for(String text : attr.datas) {
            AttrViewHolder holder = (AttrViewHolder)holders.get(count);
            // The strike line is hidden first and shown again only for combinations that do not
            // exist.
            holder.divider.setVisibility(View.GONE);
            MallProductInfo.ProductBean bean = findProductFor(text);
            int state = getStockState(bean);
            if(attrIndex == 0) {
                int stock = state == 1 ? state : getTotalStock(text);
                holder.stockoutMark.setVisibility(stock > 0 ? View.GONE : View.VISIBLE);
            } else holder.stockoutMark.setVisibility(View.GONE);
            // 设置选中时的状态
            if(attr.sel_pos == count) {
                holder.titleText.setTextColor(selectedColor);
                holder.titleContainer.setBackgroundResource(selectedBackground);
            } else {
                if(attrIndex == 0 || state == 1) holder.titleText.setTextColor(defaultTextColor);
                else {
                    holder.titleText.setTextColor(unavailableColor);
                    if(state == -1) holder.divider.setVisibility(View.VISIBLE);
                }
                holder.titleContainer.setBackgroundResource(unselectedBackground);
            }
            count ++;
        }
    }
}
