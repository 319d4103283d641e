/*
 * Shows one page of reward gifts as grid cells, each with picture, name and display price, and
 * passes a tap on a cell to the OnRewardSelectedListener given to the constructor. Cells are
 * recycled through a GiftViewHolder kept in the view tag. Each holder keeps one image loader bound
 * to its image view, so a rebind only changes the URL. items, imageOptions and cacheKeys come from
 * RecycledViewAdapter.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRewardItem;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.HashMap;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

/**
 * 礼物网格展示的Adapter
 *
 */
public class LiveGiftGridAdapter extends RecycledViewAdapter {

    final class GiftViewHolder {
        MyImageView itemImage;
        TextView itemName;
        TextView itemPrice;
        LinearLayout itemLayout;
    }

    LiveGiftPanel.OnRewardSelectedListener listener;
    /**
     * Replaced by the map passed to the constructor, so the adapter and its creator refer to the
     * same map object.
     */
    HashMap selectedCounts = new HashMap();

    Context context;

    public LiveGiftGridAdapter(Context context, HashMap selectedCounts, LiveGiftPanel.OnRewardSelectedListener listener) {
        this.context = context;
        this.selectedCounts = selectedCounts;
        this.listener = listener;

        // Square decode size scaled to the screen; with screenScale 1.5 this is 90 px per side.
        final int size = (int) (60 * AppState.screenScale);
        imageOptions = new ImageRequest2(size, size).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new GiftViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.livedetail_im_gift_grid_item, null);
            holder.itemName = view.findViewById(R.id.item_name);
            holder.itemImage = view.findViewById(R.id.item_image);
            // The loader is created once per inflated cell and reused on every later bind of that
            // cell.
            holder.itemImage.imageLoader = new ImageRequest(context, imageOptions).into(holder.itemImage);
            holder.itemPrice = view.findViewById(R.id.item_price);
            holder.itemLayout = view.findViewById(R.id.item_view);
            view.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
            view = convertView;
        }

        // A position past the end returns the cell without binding it, so a recycled cell keeps
        // whatever it showed before.
        if (position >= items.size()) {
            return view;
        }

        final LiveRewardItem item = (LiveRewardItem) items.get(position);
        final String id = item.id;
        final String url = item.reward_pic;
        final String name = item.reward_name;
        final String price = item.show_price;

        holder.itemImage.imageLoader.url(url).build();
        holder.itemName.setText(name);
        holder.itemPrice.setText(price);

        // The listener is set again on every bind so that a tap reports the item now at this
        // position, not the one the cell first showed.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRewardSelected(item);
            }
        });

        return view;
    }
}
