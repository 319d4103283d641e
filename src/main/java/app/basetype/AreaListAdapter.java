/*
 * Shows AreaInfo rows as a single-choice list where tapping a row toggles it as the selected area.
 * The selection lives in selectedCode and selectedName, plus the holder of the last highlighted
 * row, and is mirrored on an optional clear button that shows the chosen name. Taps are ignored
 * while the owning AreaPickerPopup has a loadThread. Each change is reported to the listener with
 * this list's own position as the second argument, and -1 as the first on deselection. clearCache
 * and clear both drop the selection and hide the clear button.
 */
package app.basetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AreaInfo;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import popup.AreaPickerPopup;

public class AreaListAdapter extends RecycledViewAdapter {
	ItemClickListener listener;//监听
    public String selectedCode = null;//选中地区的代码
    public String selectedName;
    public Button clearButton;
    /**
     * Holder last highlighted by a click; used to un-highlight that row when a different area is
     * picked.
     */
    AreaHolder selectedHolder;
    AreaPickerPopup owner;
    /**
     * This list's own index as given by the owner, separate from row positions; it is always the
     * second argument to onItemClick.
     */
    int position;
    private LayoutInflater inflater;
    int checkedIcon = R.drawable.arrow_right_blue_12x21;
    int arrowIcon = R.drawable.arrow_right_black_24x14;
    int selectedBackground = R.drawable.rounded_blue_0089ff_6_3dp;
    int normalBackground = cn.pelranor.zsyl.R.drawable.lucid;

    public AreaListAdapter(AreaPickerPopup owner, Button clearButton, int position, ItemClickListener listener) {
        this.owner = owner;
        this.position = position;
        this.listener = listener;
        this.clearButton = clearButton;
        this.inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(position >= items.size())
            return convertView;
        AreaHolder holder;
        if (null == convertView) {
            holder = new AreaHolder();
            convertView = inflater.inflate(R.layout.region_list_item, null);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_to);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (AreaHolder) convertView.getTag();
        }
        AreaInfo info =  (AreaInfo)items.get(position);
        final String code = info.getCode();
        final String name = info.getArea_name();
        
        // The code is kept on the title view so a later click can check whether this recycled
        // holder still shows the selected area.
        holder.title.setTag(code);
        holder.title.setText(name);
        
        // A null selection or a different code draws the plain background and arrow.
        holder.title.setBackgroundResource((selectedCode == null || !selectedCode.equals(code)) ? normalBackground : selectedBackground);
        holder.arrow.setImageResource((selectedCode == null || !selectedCode.equals(code)) ? arrowIcon : checkedIcon);
        final AreaHolder clickHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while the owner is still loading, so the selection cannot
                // change under an in-flight load.
                if(owner.loadThread != null)
                    return;
                // Tapping the row that is already selected deselects it.
                if(selectedCode != null && selectedCode.equals(code)) { //取消选中
                    selectedCode = null;
                    // selectedName keeps the deselected area's name even though selectedCode is
                    // now null.
                    selectedName = name;
                    clickHolder.title.setBackgroundResource(normalBackground);
                    clickHolder.arrow.setImageResource(arrowIcon);
                    if(clearButton != null)
                        clearButton.setVisibility(View.GONE);
                    if(listener != null) {
                        // -1 as the row index tells the listener that nothing is selected at this
                        // level.
                        listener.onItemClick(-1, AreaListAdapter.this.position);
                    }
                } else {
                    // The old holder is reset only if its title tag still equals selectedCode. If
                    // that view has been recycled for another area, getView has already drawn it
                    // plain.
                    if(selectedHolder != null && selectedCode != null && selectedHolder.title.getTag().equals(selectedCode)) {
                        selectedHolder.title.setBackgroundResource(normalBackground);
                        selectedHolder.arrow.setImageResource(arrowIcon);
                    }
                    selectedCode = code;
                    selectedName = name;
                    selectedHolder = clickHolder;
                    clickHolder.title.setBackgroundResource(selectedBackground);
                    clickHolder.arrow.setImageResource(checkedIcon);
                    if(clearButton != null) {
                        clearButton.setText(name);
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    if(listener != null) {
                        // The row index is passed so the listener can fetch the chosen AreaInfo.
                        listener.onItemClick(position, AreaListAdapter.this.position);
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public void clearCache() {
        selectedCode = null;
        clearButton.setVisibility(View.GONE);
        super.clearCache();
    }

    /**
     * Keeps the items and only removes the highlight by redrawing; selectedName is left as it was.
     */
    public void clear() {
        selectedCode = null;
        clearButton.setVisibility(View.GONE);
        this.notifyDataSetChanged();
    }
}
