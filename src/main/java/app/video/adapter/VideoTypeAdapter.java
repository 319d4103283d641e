/*
 * Fills a LinearLayout with one text entry per VideoTypeBean and reports each tap, with the type's
 * id and position, to the ItemClickListener. AbstractLinearAdapter drives binding through
 * createView, which forwards to bindTypeView.
 */
package app.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoTypeBean;

public class VideoTypeAdapter extends AbstractLinearAdapter {
    private final LayoutInflater inflater;
    int minHeight;

    public VideoTypeAdapter(LinearLayout linear, Context context, ItemClickListener itemListener) {
        super(linear, context, itemListener);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Entries have a minimum height of 47 density-scaled pixels, applied once when a view is
        // inflated.
        minHeight = (int) (AppState.screenScale * 47);
    }

    @Override
    public View createView(Object item, int index, View view) {
        return bindTypeView((VideoTypeBean) item, index, view);
    }

    public class TypeViewHolder {
        TextView nameView;
    }

    public View bindTypeView(final VideoTypeBean type, final int position, View convertView) {
        // This check comes before inflation, so an out-of-range position returns convertView as
        // passed, possibly null.
        if (position >= items.size())
            return convertView;

        TypeViewHolder holder;
        if (convertView == null) {
            holder = new TypeViewHolder();
            convertView = inflater.inflate(R.layout.menu_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.menu_item);
            holder.nameView.setMinHeight(minHeight);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        holder.nameView.setText(type.name);
        // The listener is set again on each bind so it reports the current type; with no
        // ItemClickListener a tap does nothing.
        holder.nameView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null)
                            itemListener.onItemClick(type.id, position);
                    }
                }
        );

        return convertView;
    }

}
