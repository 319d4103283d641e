/*
 * Binds popup option rows, each a label plus a check icon, from SimpleBean items. A row shows the
 * selected color and icon when its position equals selectedPosition or its id equals selectedId.
 * With selectable on, tapping a row moves selectedPosition there and redraws the list.
 */
package app.basetype;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class TypePopupAdapter extends RecycledViewAdapter {
    private Context context;
    public int selectedPosition;
    private String selectedId;
    private int selectedColor;
    private int normalColor;
    public int popupItemLayout = R.layout.type_popview_item;
    /**
     * Off by default; while off, getView adds no click listeners.
     */
    public boolean selectable = false;

    public TypePopupAdapter(Context context, int selectedPos, String selectedId) {
        this.context = context;
        this.selectedPosition = selectedPos;
        this.selectedId = selectedId;
        this.selectedColor = context.getResources().getColor(R.color.orange_ff7e00);
        this.normalColor = context.getResources().getColor(R.color.black_1a1a1a);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TypeViewHolder holder;
        if(convertView==null) {
            convertView = View.inflate(this.context, popupItemLayout, null);
            holder = new TypeViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tv_option);
            holder.icon = (MyImageView) convertView.findViewById(R.id.iv_option);
            convertView.setTag(holder);
        }else {
            holder = (TypeViewHolder) convertView.getTag();
        }
        SimpleBean bean = (SimpleBean)items.get(position);
        // Position and id are checked separately, so two rows can show as selected at once when
        // they point to different items.
        if(position==selectedPosition){
            holder.label.setTextColor(this.selectedColor);
            holder.icon.setVisibility(View.VISIBLE);
        }else{
            if(selectedId!=null && selectedId.equals(bean.id)) {
                holder.label.setTextColor(this.selectedColor);
                holder.icon.setVisibility(View.VISIBLE);
            }else {
                holder.label.setTextColor(this.normalColor);
                holder.icon.setVisibility(View.GONE);
            }
        }

        holder.label.setText(bean.name);
        if(selectable) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position changes on tap; a row matching selectedId stays
                    // highlighted as well.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }
    /**
     * Does not redraw; rows show the new selection the next time they are bound.
     */
    public void setSelection(int selectedPos, String selectedId) {
        this.selectedPosition = selectedPos;
        this.selectedId = selectedId;
    }
    public class TypeViewHolder{
        public TextView label;
        public MyImageView icon;
    }
}
