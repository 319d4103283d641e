/*
 * Feeds a grid of square pictures for one feed row from a list of address strings. setItemSize has
 * to be called before views are made, since getView sizes every cell to itemSize with spacing as
 * padding on all sides. A reused picture view keeps its ImageRequest, and only the url changes.
 */
package app.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * The picture grid of one feed row: square thumbnails of the row's picture addresses. A tap
 * reports the picture's index and the row's position.
 */
public class PicGridAdapter extends RecycledViewAdapter<String> {
    private final Context context;
    private final ImageRequest2 options;
    private final ItemClickListener listener;
    /**
     * Not final, so a recycled grid can be moved to another feed row with setPosition; a tap reads
     * it when it happens.
     */
    private int rowPosition;
    private int itemSize;
    private int spacing;

    public PicGridAdapter(Context context, ImageRequest2 options, ItemClickListener listener, int rowPosition) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.rowPosition = rowPosition;
    }

    public void setItemSize(int itemSize, int spacing) {
        this.itemSize = itemSize;
        this.spacing = spacing;
    }

    public void setPosition(int rowPosition) {
        this.rowPosition = rowPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyImageView picture = convertView instanceof MyImageView ? (MyImageView) convertView : new MyImageView(context);
        picture.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        picture.setPadding(spacing, spacing, spacing, spacing);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (picture.imageLoader == null) {
            picture.imageLoader = new ImageRequest(context, options).into(picture);
        }
        picture.imageLoader.url(items.get(position)).build();
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture's index in the grid goes first and the row second; with no listener
                // a tap does nothing.
                if (listener != null) listener.onItemClick(position, rowPosition);
            }
        });
        return picture;
    }
}
