/*
 * Adapter for a single-choice list of SimpleBean rows, each drawn with a name and a circular
 * marker. The selection is held as both a position and an id. A row whose id matches selectedId is
 * treated as selected when it is drawn, which turns an id-only preselection into a position.
 * Tapping a row selects it, or clears the selection if it was already selected.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;


public class OptionAdapter extends RecycledViewAdapter {
    private final LayoutInflater inflater;
    /**
     * Either field may be given alone. selectedPosition -1 with a selectedId is resolved the first
     * time the matching row is drawn.
     */
    public int selectedPosition = -1;		//选择的下标
    public String selectedId;
    int padding;
    int normalIcon = R.drawable.option_circular_black__40x40;
    int selectedIcon = R.drawable.option_circular_orange__40x40;
    int normalColor;
    int selectedColor;

    public OptionAdapter(Context context, int selectedPosition, String selectedId) {
        super();
        this.inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = selectedPosition;
        this.selectedId = selectedId;
        normalColor = context.getResources().getColor(R.color.black_333333);
        selectedColor = context.getResources().getColor(R.color.red_FE5100);

        padding = (int)(AppState.screenScale*10);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProjectCheckHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popview_bottom_list_option_item, null);
            holder = new ProjectCheckHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.option_name);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.option_tag);  // 选择标志
            convertView.setTag(holder);
        } else {
            holder = (ProjectCheckHolder) convertView.getTag();
        }
        final SimpleBean item = (SimpleBean) items.get(position);

        String name = item.name;
        final ProjectCheckHolder clickHolder = holder;
        holder.nameText.setText(name);

        // A non-selected position still counts as selected when its id equals selectedId. E.g.
        // selectedId "5" at row 3 colors row 3 and sets selectedPosition to 3.
        if(selectedPosition != position){
            String _id =item.id;
            if(selectedId != null && selectedId.equals(_id)){
                holder.tagImage.setImageResource(selectedIcon);
                holder.nameText.setTextColor(selectedColor);
                selectedPosition = position;
            }else{
                holder.tagImage.setImageResource(normalIcon);
                holder.nameText.setTextColor(normalColor);
            }
        }else{
            holder.tagImage.setImageResource(selectedIcon);
            holder.nameText.setTextColor(selectedColor);
            selectedPosition = position;
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row clears both fields and restyles only this row, because
                // no other row changes.
                if(selectedPosition == position){
                    selectedPosition = -1;
                    selectedId = null;
                    clickHolder.tagImage.setImageResource(normalIcon);
                    clickHolder.nameText.setTextColor(normalColor);
                }
                else{
                    selectedPosition = position;
                    selectedId = item.id;
                    // A new selection redraws all rows so the previous row returns to the normal
                    // style.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    static class ProjectCheckHolder {
        TextView nameText;
        ImageView tagImage;
    }
}
