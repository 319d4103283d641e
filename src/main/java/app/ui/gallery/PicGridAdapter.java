/*
 * Builds thumbnail views for a linear image strip from a list of URL strings, with divider and
 * thumbnail sizes scaled by the screen scale factor. Each view's holder keeps an image request
 * bound to the shared thumbnail loader, so rebinding only swaps the URL, and taps report the
 * position to whichever listener is set at click time.
 */
package app.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.zxing.R;

import app.ui2.ItemClickListener;

import app.basetype.AbstractLinearAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import app.holder.ViewHolderBase;

public class PicGridAdapter extends AbstractLinearAdapter {
    private final LayoutInflater inflater;
    ItemClickListener listener;

    public PicGridAdapter(LinearLayout container, Context context) {
        super(container, context, null);
        this.listener = listener;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        // All sizes are base values times AppState.screenScale, truncated to int; with a scale of
        // 1.5 the divider is 3 and the thumbnail 165 by 111.
        int dividerHeight = (int)(2.0f * AppState.screenScale);
        this.setDivider(dividerHeight, R.color.white);

        int thumbWidth = (int)(110.0f * AppState.screenScale);
        int thumbHeight = (int)(74.0f * AppState.screenScale);
        this.imageLoader = new ImageRequest2(thumbWidth, thumbHeight);

        this.imageLoader.cacheKeys = pendingLoads;
    }

    @Override
    public View createView(Object item, int position, View recycledView) {
        // Items must be URL strings; any other type fails this cast.
        String url = (String)item;
        return this.buildItemView(url, position, recycledView);
    }

    @Override
    public void setItemListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public View buildItemView(final String url, final int position, View convertView) {
        View view;
        ViewHolderBase holder;
        // A new view is inflated and wired to its image request once; a recycled view reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolderBase();
            view = this.inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.tab_rt_info_item_pic_item, null);
            holder.logo = (MyImageView)view.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.logo);
            holder.logo.imageLoader = new ImageRequest(context, imageLoader).into(holder.logo);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolderBase)convertView.getTag();
        }

        holder.logo.imageLoader.url(url).build();
        // The listener is replaced on every bind so a tap reports this binding's position, and the
        // field is read at click time so a later setItemListener still applies.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemClickListener listener = PicGridAdapter.this.listener;
                if (listener != null) {
                    int index = position;
                    listener.onItemClick(index, index);
                }
            }
        });
        return view;
    }
}
