/*
 * Feeds MallBean product cards to a RecyclerView in a list or a grid layout; tapping a card opens
 * MallProductDetailActivity with the product id. Callers change the public data list through
 * appendData, insertData, clearData and replaceData, which send the matching RecyclerView
 * notifications. setViewType switches layouts by invalidating everything. getItemViewType passes
 * the current viewType to onCreateViewHolder, which picks a layout and builds a VH whose image
 * view keeps a reusable ImageRequest. onBindViewHolder then stores the bean on the holder and
 * fills the text and the logo URL.
 */
package cn.pelranor.zsyl.qmdd.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import java.util.ArrayList;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;

/**
 * 商城列表适配器
 */
public class MallRecyclerAdapter extends RecyclerView.Adapter<MallRecyclerAdapter.VH>
{
    private Context context;
    private LayoutInflater inflater;

    public ImageRequest2 imageLoader;
    /**
     * Holds MallBean items in display order; it is public, but direct changes skip the
     * notifications the methods below send.
     */
    public ArrayList data = new ArrayList();
    /**
     * Given to the image options as their cacheKeys list in the constructor.
     */
    public ArrayList extraData = new ArrayList();
    public int viewType;
    /**
     * columns is used as a pixel size: it sets the image request's width and height and, for
     * viewType 2, the logo view's width and height.
     */
    int columns, padding;

    public MallRecyclerAdapter(Context context, int columns, int viewType)
    {
        this.context = context;
        this.viewType = viewType;
        this.columns = columns;
        // E.g. with screenScale 3.0 the padding is 21 pixels.
        padding = (int)(AppState.screenScale * 7f);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new ImageRequest2(columns, columns).setOriginal(false);
        imageLoader.cacheKeys = extraData;
    }

    public void appendData(ArrayList data){
        appendData(data, true);
    }

    /**
     * When clearNext is true, the caller's list is emptied after its items are copied in, so the
     * same list can be filled again for the next batch.
     */
    public void appendData(ArrayList nextData, boolean clearNext){
        insertData(nextData, clearNext, data.size());
    }

    /**
     * Does nothing for a null or empty list. The inserted range is reported from the old data
     * size; e.g. 3 items added to 10 notifies positions 10 to 12.
     */
    public void insertData(ArrayList nextData, boolean clearNext, int position){
        if(nextData != null && nextData.size() > 0){
            int start = data.size();
            data.addAll(position, nextData);
            notifyItemRangeInserted(start, nextData.size());
            if(clearNext)
                nextData.clear();
        }
    }

    /**
     * The count is read before removal because the notification needs the old size; e.g. 5 items
     * notifies a removed range starting at 0 with count 5. An empty list sends nothing.
     */
    public void clearData(){
        if(data.size() > 0) {
            int count = data.size();
            data.removeAll(data);
            data.clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    public void replaceData(ArrayList data){
        replaceData(data, true);
    }

    /**
     * Clears first, so the insert at position 0 goes into an empty list and the reported start in
     * insertData is 0.
     */
    public void replaceData(ArrayList data, boolean clearNext){
        clearData();
        insertData(data, clearNext, 0);
    }

    /**
     * notifyDataSetChanged makes RecyclerView query getItemViewType again and rebind, so existing
     * cards take the new layout.
     */
    public void setViewType(int viewType){
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    public class VH extends RecyclerView.ViewHolder
    {
        public View rootView;
        public MyImageView logoImage;
        public TextView titleView, feeView, saleView, originalCostView;
        public MallBean bean;
        public int viewType;

        public VH(View v, int viewType)
        {
            super(v);
            rootView = v;
            this.viewType = viewType;

            logoImage = (MyImageView)v.findViewById(R.id.iv_logo);
            // Each holder builds one ImageRequest aimed at its image view and keeps it on the
            // view; binding only sets a new URL on it and calls build.
            logoImage.imageLoader = new ImageRequest(context, imageLoader).into(logoImage);

            titleView = (TextView)v.findViewById(R.id.tv_title);
            feeView = (TextView)v.findViewById(R.id.tv_fee);
            saleView = (TextView)v.findViewById(R.id.tv_sale);
            originalCostView = (TextView)v.findViewById(R.id.tv_original_cost);
            // Grid cells get a square logo of columns pixels, cropped to fill, with equal padding
            // on all four sides.
            if(viewType == 2)
            {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(columns, columns);
                logoImage.setLayoutParams(llp);
                logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setPadding(padding, padding, padding, padding);
            }
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the list layout; every other type, including 0 and 2, inflates the grid
        // layout, and only type 2 gets the extra sizing in VH.
        int resourceId = (viewType == 1 ? R.layout.mall_list_item : R.layout.mall_grid_item);
        View v = inflater.inflate(resourceId, parent, false);
        final VH holder = new VH(v, viewType);

        // Attached once per holder; the listener reads holder.bean at click time, so it uses
        // whichever bean was bound last.
        v.setOnClickListener(new ThrottledClickListener(){
            @Override
            public void onThrottledClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("id", holder.bean.id);
                intent.setClass(context, MallProductDetailActivity.class);
                context.startActivity(intent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        MallBean bean = (MallBean)data.get(position);
        holder.bean = bean;
        // nullToEmpty keeps null out of setText and the format argument. original_cost is not
        // passed through it, so it must be non-null for length().
        String title = FormatUtils.nullToEmpty(bean.name);
        String fee = FormatUtils.nullToEmpty(bean.fee);
        String saled = FormatUtils.nullToEmpty(bean.saled);
        holder.feeView.setText(fee);
        holder.titleView.setText(title);
        holder.saleView.setText(context.getString(R.string.mall_saled_num_str, saled));
        // Cleared first so a recycled holder doesn't keep the previous product's original price
        // when this product has none.
        holder.originalCostView.setText("");
        if (holder.bean.original_cost.length() > 0)
            holder.originalCostView.setText(holder.bean.original_cost);
        holder.logoImage.imageLoader.url(holder.bean.logo).build();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions beyond data get type 0, which onCreateViewHolder maps to the grid layout.
        int type = 0;
        if(position < data.size())
            type = viewType;
        return type;
    }
}
