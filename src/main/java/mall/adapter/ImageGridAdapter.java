/*
 * Binds SimpleBean entries into a grid of square image tiles with captions, and opens the product
 * list for an entry when its tile is tapped. Each tile image is sized to the edge length given at
 * construction and loaded through the image cache with the inherited cache keys.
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
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.MallTypeProductActivity;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class ImageGridAdapter extends RecycledViewAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Edge length in pixels, used for both width and height of each tile image.
     */
    int itemSize;

    public ImageGridAdapter(Context context, int size) {
        this.context = context;
        this.itemSize = size;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageGridHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_type_grid_item, null);
            holder = new ImageGridHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.mall_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.mall_item_title);
            convertView.setTag(holder);
        } else
            holder = (ImageGridHolder) convertView.getTag();
        // Positions past the end of the list are returned unbound.
        if (position >= items.size())
            return convertView;

        final SimpleBean bean = (SimpleBean) items.get(position);
        final String id = bean.id;
        final String name = bean.name;
        String logo = bean.logo;
        // Layout params are replaced on every bind so recycled tiles also get the square size; the
        // same size goes to the cache loader so the picture is fetched at tile size.
        holder.image.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
        ImageCache.showPictureSized(cacheKeys, holder.image, logo, itemSize, itemSize, 0);
        holder.title.setText(name);
        // A tap anywhere on the tile sends the entry's id as code and its name as name to
        // MallTypeProductActivity. Both are captured as finals, so a recycled tile uses the values
        // from its latest bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("code", id);
                intent.putExtra("name", name);
                intent.setClass(context, MallTypeProductActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public class ImageGridHolder {
        ImageView image;
        TextView title;
    }

}
