/*
 * Fills a LinearLayout through AbstractLinearAdapter with rows that show a SimpleBean's name and
 * content. createView casts each item to SimpleBean and hands it to bindView. bindView inflates a
 * new row, or reuses the given one through the holder stored on its tag. The constructor passes 1
 * and the lucid colour resource to setDivider.
 */
package app.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class OrganizationAdapter extends AbstractLinearAdapter {
    private LayoutInflater inflater;
    ItemClickListener listener;
    public OrganizationAdapter(LinearLayout lv, Context c, ItemClickListener cl) {
        super(lv, c, cl);
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = cl;

        setDivider(1, R.color.lucid);
    }

    @Override
    public View createView(Object obj, int index, View convertView){
        return bindView((SimpleBean)obj, index, convertView);
    }

    public View bindView(SimpleBean item, int position, View convertView){
        // A position past the items returns convertView unchanged, which may be null.
        if (position >= items.size())
            return convertView;

        OrganizationViewHolder holder = null;
        if(convertView == null) {
            holder = new OrganizationViewHolder();
            convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.game_detail_orgrination_item, null);
            holder.titleView = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.tv_content);
            convertView.setTag(holder);
        }else {
            holder = (OrganizationViewHolder) convertView.getTag();
        }
        holder.titleView.setText(item.name);
        holder.contentView.setText(item.content);

        return convertView;
    }

    private class OrganizationViewHolder {
        TextView titleView;
        TextView contentView;
    }
}
