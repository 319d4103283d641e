/*
 * Fills the grid cells for the goods types of one project. Each cell shows a square picture, a
 * quarter of the screen width wide, and the type's title. A tap starts VipDragonSearchActivity
 * with the adapter's project id and the tapped type's tn_code. Views are recycled through a
 * ProductHolder kept as the view's tag.
 */
package sydenex.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.personal.vip.VipDragonSearchActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * Grid of the goods types of one project on the VIP shelves (get_mall_type_list). A tap opens
 * the VIP goods search for that project and type.
 */
public class ProductAdapter extends RecycledViewAdapter<ClubProject> {
    private final Context context;
    private final String projectId;
    private final LayoutInflater inflater;

    public ProductAdapter(Context context, String projectId, Handler handler, String pageTag) {
        this.context = context;
        this.projectId = projectId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductHolder holder;
        // A new cell is inflated and its holder attached once, so later binds of a recycled view
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_type_productgrid_item, null);
            holder = new ProductHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.mall_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.mall_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder) convertView.getTag();
        }
        // A position beyond the current item list returns the view as it is, without binding any
        // data.
        if (position >= items.size())
            return convertView;
        final ClubProject type = items.get(position);
        // Four columns across the screen, less 25 scaled units of spacing.
        int width = (int) ((AppState.screenWidth - AppState.screenScale * 25) / 4);
        // Example: with screenWidth 1080 and screenScale 3, the width is (1080 - 75) / 4 = 251.25,
        // truncated to a 251-pixel square.
        holder.image.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getMallTypeList keeps the picture address in sortLetters.
        ImageCache.showPictureSized(cacheKeys, holder.image, FormatUtils.nullToEmpty(type.getSortLetters()), width, width, 0);
        holder.title.setText(FormatUtils.nullToEmpty(type.getTitle()));
        // The listener is set on every bind so that it holds this position's type, not the type
        // from an earlier use of a recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VipDragonSearchActivity.class);
                // The search page reads these extra names, so they must match what
                // VipDragonSearchActivity expects.
                intent.putExtra("project_id", projectId);
                intent.putExtra("type_id", type.getTn_code());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ProductHolder {
        ImageView image;
        TextView title;
    }
}
