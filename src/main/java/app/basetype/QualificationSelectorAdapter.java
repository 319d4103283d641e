/*
 * Displays list items as plain text rows. The row at selectedPosition gets the selected background
 * and text colors, and all other rows get the normal pair. Appearance is fixed at construction:
 * minHeight and textSize are pixel values, the background arguments are color values rather than
 * drawable ids, and gravity is a code from 0 to 2. Style is applied once, when a row is inflated,
 * while colors and text are rebound on every call.
 */
package app.basetype;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class QualificationSelectorAdapter extends RecycledViewAdapter {

    /**
     * Holds the holder of whichever row was bound last; every getView call overwrites it.
     */
    private SelectorHolder holder;
    private Context context;
    /**
     * There is no setter for selectedPosition in this class, so the highlight stays where the
     * constructor put it.
     */
    private int gravity, normalBackground, selectedBackground, selectedPosition, selectedTextColor, normalTextColor, minHeight;
    private float textSize;

    public QualificationSelectorAdapter(Context context, int selectedBackground, int normalBackground, int selectedPosition,int minHeight, int gravity,
                                        int selectedTextColor, int normalTextColor, float textSize){
        this.context = context;
        this.selectedBackground = selectedBackground;
        this.normalBackground = normalBackground;
        this.selectedPosition = selectedPosition;
        this.minHeight = minHeight;
        this.gravity = gravity;
        this.selectedTextColor = selectedTextColor;
        this.normalTextColor = normalTextColor;
        this.textSize  = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(context, R.layout.qualification_selector_item, null);
            holder = new SelectorHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.tv_selector);
            holder.textView.setMinHeight(minHeight);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // 0 centers the text, 1 aligns it left and 2 right, both centered vertically; any
            // other value keeps the layout's own gravity.
            switch (gravity){
                case 0:
                    holder.textView.setGravity(Gravity.CENTER);
                    break;
                case 1:
                    holder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;
                case 2:
                    holder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
            }

            convertView.setTag(holder);
        }else{
            holder = (SelectorHolder)convertView.getTag();
        }
        if(position == selectedPosition){
            holder.textView.setBackgroundColor(selectedBackground);
            holder.textView.setTextColor(selectedTextColor);
        }else{
            holder.textView.setBackgroundColor(normalBackground);
            holder.textView.setTextColor(normalTextColor);
        }
        // Items are cast to CharSequence, so the list must hold strings or other CharSequence
        // values.
        holder.textView.setText((CharSequence) items.get(position));
        return convertView;
    }

    public class SelectorHolder {
        public TextView textView;

    }
}
