/*
 * Adapter for a single-choice project list grouped by letter, and the SectionIndexer behind
 * ProjectPopup's side bar. Each SimpleBean row shows its time field as a group letter, its name, a
 * note taken from content, and a marker. Rows with hide == 1 are drawn gray and cannot be
 * selected. An initial id is turned into a position by getCount, and a tap stores the new position
 * and id and redraws the list.
 */
package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;


//项目列表adapter
public class ProjectListAdapter extends RecycledViewAdapter implements SectionIndexer {
    private Context context;
    private LayoutInflater inflater;

    public String selectedId;                     // 已选择的id
    public int selectedPosition = -1;        // 已选择位置
    boolean showSection = true;         // 是否显示字母

    public int textColor;
    public int hiddenColor;
    public int selectedColor;

    int normalIcon = R.drawable.option_circular_black__40x40;
    int selectedIcon = R.drawable.option_circular_orange__40x40;

    public ProjectListAdapter(Context context, int selectedPosition, String selectedId) {
        super();
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.selectedId = selectedId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.textColor = this.context .getResources().getColor(R.color.black_333333);
        this.hiddenColor = this.context .getResources().getColor(R.color.gray_808080);
        this.selectedColor = this.context .getResources().getColor(R.color.red_FE5100);
    }

    /**
     * Runs before any row is drawn, so an id-only preselection gets its index early and
     * ProjectPopup's confirm button can read it without a tap.
     */
    @Override
    public int getCount() {
        // 只传入id时, 找出其位置
        if (selectedPosition < 0 && selectedId != null) {
            for (int i = 0; i < items.size(); i++) {
                if (selectedId.equals(((SimpleBean) items.get(i)).id)) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        return items.size();
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            SimpleBean itm3 = (SimpleBean) items.get(i);
            char first = itm3.time.toUpperCase().charAt(0);
            if (first == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        SimpleBean itm3 = (SimpleBean) items.get(position);
        return itm3.time.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ProjectCheckHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_project_sel_item, null);
            holder = new ProjectCheckHolder();

            holder.optionView = convertView.findViewById(R.id.option_view);
            holder.symbolText = (TextView) convertView.findViewById(R.id.project_symbol);
            holder.nameText = (TextView) convertView.findViewById(R.id.option_name);
            holder.notifyText = (TextView) convertView.findViewById(R.id.option_notify);
            holder.tagImage = (ImageView) convertView.findViewById(R.id.option_tag);  // 选择标志

            convertView.setTag(holder);
        } else {
            holder = (ProjectCheckHolder) convertView.getTag();
        }

        // A position past the end returns the view unfilled instead of reading out of range.
        if(position >= items.size())
            return convertView;
        final SimpleBean item = (SimpleBean) items.get(position);
        String name = FormatUtils.nullToEmpty(item.name);
        String project_symbol = FormatUtils.nullToEmpty(item.time);
        holder.nameText.setText(name);
        holder.symbolText.setText(project_symbol);

        //说明
        holder.notifyText.setText(FormatUtils.nullToEmpty(item.content));

        // The letter header appears on row 0 and wherever a row's time differs from the row above.
        // E.g. times "A", "A", "B" show headers on rows 0 and 2.
        if(!showSection){       //不显示字母
            holder.symbolText.setVisibility(View.GONE);
        }
        else if(position == 0){ // 第一条显示字母
            holder.symbolText.setVisibility(View.VISIBLE);
        }
        else{                   // 后续与前面字母不同的才显示字母
            if(project_symbol.equals(FormatUtils.nullToEmpty(((SimpleBean) items.get(position - 1)).time))){
                holder.symbolText.setVisibility(View.GONE);
            }
            else {
                holder.symbolText.setVisibility(View.VISIBLE);
            }
        }

        // 选中效果
        if(selectedPosition != position){
            String _id = item.id;
            if(selectedId != null && selectedId.equals(_id)){
                holder.tagImage.setImageResource(selectedIcon);
                holder.nameText.setTextColor(selectedColor);
                selectedPosition = position;
            }else{
                holder.tagImage.setImageResource(normalIcon);
                // Hidden items keep the gray color when not selected.
                holder.nameText.setTextColor(item.hide==1?hiddenColor:textColor);
            }
        }else{
            holder.tagImage.setImageResource(selectedIcon);
            holder.nameText.setTextColor(selectedColor);
            selectedPosition = position;
        }

        // 点击选中
        holder.optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the current selection or on a hidden item are ignored. Any other tap
                // moves the selection and redraws all rows.
                if(selectedPosition == position || item.hide == 1){
                }
                else{
                    selectedPosition = position;
                    selectedId = item.id;
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    static class ProjectCheckHolder {
        TextView nameText, notifyText, symbolText;
        ImageView tagImage;
        View optionView;
    }
}
