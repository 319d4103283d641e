/*
 * Adapter for a single-choice list of SimpleBean titles, where the selected row gets a rounded
 * background. It also reports every tap to an ItemClickListener. When drawn, a row counts as
 * selected if its position equals selectedPosition or its id equals selectedId. A tap records the
 * new position and id and reports the position.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.ui2.ItemClickListener;


public class OptionListAdapter2 extends RecycledViewAdapter {
    private final LayoutInflater inflater;
    public int selectedPosition = -1;		//选择的下标
    public String selectedId;
    int padding;
    int selectedBackground = R.drawable.rounded_blue_0089ff_6_3dp;
    int normalBackground = cn.pelranor.zsyl.R.drawable.lucid;

    ItemClickListener listener;

    public OptionListAdapter2(Context context, int selectedPosition, String selectedId, ItemClickListener listener) {
        super();
        this.listener = listener;
        this.inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = selectedPosition;
        this.selectedId = selectedId;

        padding = (int)(AppState.screenScale*10);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AreaHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popview_bottom_list_option_bg_item, null);
            holder = new AreaHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (AreaHolder) convertView.getTag();
        }
        final SimpleBean item = (SimpleBean) items.get(position);

        String name = item.name;
        final AreaHolder clickHolder = holder;
        holder.titleText.setText(name);

        // Matching by id lets a caller preselect with only an id; the first matching row drawn
        // becomes selectedPosition.
        if(selectedPosition != position){
            String _id =item.id;
            if(selectedId != null && selectedId.equals(_id)){
                holder.titleText.setBackgroundResource(selectedBackground);
                selectedPosition = position;
            }else{
                holder.titleText.setBackgroundResource(normalBackground);
            }
        }
        else{
            holder.titleText.setBackgroundResource(selectedBackground);
            selectedPosition = position;
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always selects, never toggles off, and no notifyDataSetChanged is issued;
                // only the tapped row's background is set here.
                selectedPosition = position;
                selectedId = item.id;

                clickHolder.titleText.setBackgroundResource(selectedBackground);
                // The position is passed as both arguments; the listener gets no item id.
                listener.onItemClick(position,position);
            }
        });
        return convertView;
    }

    static class AreaHolder {
        TextView titleText;
    }
}
