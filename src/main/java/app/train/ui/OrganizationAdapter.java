/*
 * Shows each SimpleBean as a title-and-content row inside a linear layout, with a divider set once
 * in the constructor. createView casts the item and delegates to getOrganizationView, which reuses
 * a view holder kept in the row's tag.
 */
package app.train.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;

public class OrganizationAdapter extends AbstractLinearAdapter {
    private LayoutInflater inflater;
    ItemClickListener clickListener;

    public OrganizationAdapter(LinearLayout layout, Context context, ItemClickListener listener) {
        super(layout, context, listener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = listener;
        // Configures the base class divider with size 1 and the lucid colour resource.
        setDivider(1, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
    }

    @Override
    public View createView(Object item, int position, View view) {

        return getOrganizationView((SimpleBean) item, position, view);
    }

    public View getOrganizationView(final SimpleBean item, int position, View view) {
        // Out-of-range positions hand back the incoming view untouched, so no row is bound for
        // them.
        if (position >= items.size()) {
            return view;
        }

        OrganizationViewHolder holder;
        // The holder is created with the inflated view and attached as its tag, so a reused view
        // must come from this adapter or the cast below fails.
        if (view == null) {
            holder = new OrganizationViewHolder();
            view = inflater.inflate(R.layout.game_detail_orgrination_item, null);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            holder = (OrganizationViewHolder) view.getTag();
        }

        holder.titleText.setText(item.name);
        holder.contentText.setText(item.content);

        return view;
    }

    private class OrganizationViewHolder {
        TextView titleText;
        TextView contentText;

    }
}
