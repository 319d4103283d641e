/*
 * Binds ClubProject rows from the inherited items list into a reusable row showing a title and a
 * formatted level line. In image mode each row shows an image and no checkbox. Otherwise each row
 * shows a checkbox that mirrors the item's show flag, and tapping the row flips that flag on the
 * item itself, so the caller reads selections back from the same list objects.
 */
package mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class BeanSelectAdapter extends RecycledViewAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set at construction and applied to every row, so all rows of one adapter share the same
     * mode.
     */
    private boolean imageMode;
    private String label;

    public BeanSelectAdapter(final Context context, String param, boolean imageMode) {
        this.label = param;
        this.imageMode = imageMode;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BeanSelectHolder holder;
        // A new row inflates the layout once and caches its child views in a holder stored as the
        // view tag; a recycled row reuses that holder instead of searching its views again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_confirm_bean_select_item, null);
            holder = new BeanSelectHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.order_confirm_bean_select_item);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_btn);
            holder.title = (TextView) convertView.findViewById(R.id.filter_title);
            holder.param = (TextView) convertView.findViewById(R.id.filter_param);
            holder.image = (ImageView) convertView.findViewById(R.id.bean_img);
            holder.num = (TextView) convertView.findViewById(R.id.bean_num);
            convertView.setTag(holder);
        } else
            holder = (BeanSelectHolder) convertView.getTag();
        // A position past the end of the list returns the row unbound, leaving whatever a recycled
        // view last showed.
        if (position >= items.size())
            return convertView;

        final String title = FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getTitle());

        //节币等级 等级名称
        holder.title.setText(title);
        // The string resource is filled with the item's level name and then its sortLetters value,
        // in that order.
        holder.num.setText(context.getString(R.string.add_order_use_bean_con, ((ClubProject) items.get(position)).getLevel_name(), ((ClubProject) items.get(position)).getSortLetters()));
        holder.param.setVisibility(View.GONE);

        if (imageMode) {
            holder.checkBox.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.param.setText(FormatUtils.nullToEmpty(((ClubProject) items.get(position)).getTn_code()));
            int isShow = ((ClubProject) items.get(position)).getShow();
            // Only a show value of exactly 1 checks the box; 0 or any other value leaves it
            // unchecked.
            holder.checkBox.setChecked(isShow == 1 ? true : false);

            final BeanSelectHolder bh = holder;
            // The listener is set again on every bind so it captures this position; otherwise a
            // recycled row would toggle the item it showed before. Each tap reads the current flag
            // from the item, so 1 becomes 0 and anything else, for example 2, becomes 1, and the
            // checkbox is set to match.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int isShow = ((ClubProject) items.get(position)).getShow();
                    isShow = isShow == 1 ? 0 : 1;
                    bh.checkBox.setChecked(isShow == 1 ? true : false);
                    ((ClubProject) items.get(position)).setShow(isShow);
                }
            });
        }
        return convertView;
    }

    public class BeanSelectHolder {
        RelativeLayout layout;
        TextView title;
        TextView param;
        TextView num;
        ImageView image;
        CheckBox checkBox;

    }
}
