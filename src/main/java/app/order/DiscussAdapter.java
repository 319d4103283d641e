/*
 * Builds one review form per ordered item inside a LinearLayout. Each row shows the goods picture,
 * title, parameters and price, an edit box whose text is copied into the item, a rating block and
 * a picture grid. createView hands each item to bindView. The MarkRatingAdapter and
 * PictureGridAdapter for each position are kept in markHolders and the inherited holders, so
 * rebinding a row reuses them instead of rebuilding its ratings and pictures. clear() empties the
 * rating adapters and then drops markHolders.
 */
package app.order;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.OrderDiscussInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import app.basetype.AbstractLinearAdapter;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;

public class DiscussAdapter extends AbstractLinearAdapter {
    /**
     * Rating adapters keyed by item position. They are filled lazily in bindView, and clear()
     * empties them and sets the field to null.
     */
    public SparseArray markHolders = new SparseArray();
    private LayoutInflater inflater;
    int spacing;

    public DiscussAdapter(LinearLayout layout, Context context, ItemClickListener itemListener) {
        super(layout, context, itemListener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Base gap scaled to the screen. bindView uses six of them as the picture cell size, so
        // with screenScale 2 the gap is 20 and each cell is 120 pixels.
        spacing = (int)(10 * AppState.screenScale);
        render();
    }

    @Override
    public View createView(Object item, int position, View view) {
        return bindView((OrderDiscussInfo)item, position, view);
    }

    @Override
    public void clear() {
        super.clear();

        MarkRatingAdapter adapter;
        int i;
        int cnt = markHolders.size();
        // Keys are the positions stored by bindView, so walking indices 0 to size-1 reaches every
        // rating adapter as long as positions run contiguously from zero.
        for (i = 0; i < cnt; i++) {
            adapter = (MarkRatingAdapter) markHolders.get(i);
            if (adapter != null)
                adapter.clear();
        }
        markHolders.clear();
        // After this the adapter must not bind again, because bindView reads markHolders without a
        // null check.
        markHolders = null;
    }

    public class DiscussViewHolder {
        ImageView goodsImage;
        TextView goodsTitle;
        TextView goodsParams;
        TextView goodsPrice;
        EditText discussEdit;
        LinearLayout markContainer;
        SGridView picGrid;
    }
    public View bindView(final OrderDiscussInfo item, final int position, View view) {
        DiscussViewHolder holder = null;
        // A fresh row is inflated and its views are cached in a holder set as the tag; a recycled
        // row just reads that tag back.
        if (view == null) {
            view = inflater.inflate(R.layout.mall_order_discuss_list_item, null);
            holder = new DiscussViewHolder();

            holder.goodsPrice = view.findViewById(R.id.goods_price);
            holder.goodsImage = view.findViewById(R.id.goods_img);
            holder.goodsParams = view.findViewById(R.id.goods_params);
            holder.goodsTitle = view.findViewById(R.id.goods_title);
            holder.discussEdit = view.findViewById(R.id.order_discuss_edit);
            holder.markContainer = view.findViewById(R.id.mark_listview);
            holder.picGrid = view.findViewById(R.id.discuss_pic_grid);

            view.setTag(holder);
        } else {
            holder = (DiscussViewHolder) view.getTag();
        }

        // Rows past the end of items are returned without being filled.
        if(position >= items.size()) return view;
        String pic = FormatUtils.nullToEmpty(item.getPic());
        String goods_name = FormatUtils.nullToEmpty(item.getGoods_name());
        String price = FormatUtils.nullToEmpty(item.getPrice());
        String param = FormatUtils.nullToEmpty(item.getParam());
        int image_size = (int)(100 * AppState.screenScale);

        ImageCache.showPicture(pendingLoads, holder.goodsImage, pic,image_size,image_size);
        holder.goodsTitle.setText(goods_name);
        holder.goodsParams.setText(context.getString(R.string.mall_car_params,param));
        holder.goodsPrice.setText(context.getString(R.string.rmb_symbol,price));
        // Each edit copies the full text into the item, so the typed review travels with the
        // OrderDiscussInfo object rather than with the view.
        holder.discussEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setDiscuss_content(s.toString());
            }
        });

        // The rating block is built once per position from the item's mark list, and the
        // MarkRatingAdapter constructor renders straight into markContainer. Later binds of the
        // same position reuse it.
        MarkRatingAdapter markAdapter = (MarkRatingAdapter) markHolders.get(position);
        if (markAdapter == null) {
            markAdapter = new MarkRatingAdapter(holder.markContainer, context, item.getMark_array());
            markHolders.put(position, markAdapter);
        }

        // The picture grid adapter is likewise created once per position and kept in the inherited
        // holders, so the item's picture list and the position it reports stay with that row.
        PictureGridAdapter adapter = (PictureGridAdapter) holders.get(position);
        if (adapter == null) {
            adapter = new PictureGridAdapter(context, itemListener, position, item.getDiscuss_pics());
            holders.put(position, adapter);
        }

        // Cell size and grid column width both use six gaps, so pictures fill whole columns.
        adapter.setItemSize(spacing * 6);
        holder.picGrid.setColumnWidth(spacing * 6);
        holder.picGrid.setAdapter(adapter);

        return view;
    }
}
