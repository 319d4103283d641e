/*
 * Binds ClubProject entries into a grid of square, center-cropped images with titles. A tap goes
 * to the callback given at construction, or, when there is none, opens MallSearchActivity filtered
 * by the entry's tn_code. The image address is read from the entry's sortLetters value and loaded
 * through the image cache at the tile size.
 */
package mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.mall.MallSearchActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.text.FormatUtils;

public class ProductGridAdapter extends RecycledViewAdapter {
    private String typeId;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Tile edge in pixels; 0 means it is derived from the screen width at bind time.
     */
    int itemSize;
    ItemClickListener callback;

    public ProductGridAdapter(Context context, String typeId, int size, ItemClickListener callback) {
        this.typeId = typeId;
        this.context = context;
        this.itemSize = size;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductGridHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_type_productgrid_item, null);
            holder = new ProductGridHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.mall_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.mall_item_title);
            convertView.setTag(holder);
        } else
            holder = (ProductGridHolder) convertView.getTag();
        if (position >= items.size())
            return convertView;

        final String tn_code = ((ClubProject) items.get(position)).getTn_code();
        final String title = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getTitle());
        String logo = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getSortLetters());
        int width = itemSize;
        if (width==0)
            width = (int) ((AppState.screenWidth - AppState.screenScale * 25) / 4);
        holder.image.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageCache.showPictureSized(cacheKeys, holder.image, logo, width, width, 0);
        holder.title.setText(title);
        // The layout is looked up on each bind instead of being cached in the holder, and its
        // listener is replaced each time so it uses this position.
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.mall_type_productgrid_item);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the position and -1, and when a callback is present it fully
                // replaces opening the search screen.
                if (callback!=null) {
                    callback.onItemClick(position, -1);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("type_id", tn_code);
                intent.setClass(context, MallSearchActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public class ProductGridHolder {
        ImageView image;
        TextView title;
    }
}
