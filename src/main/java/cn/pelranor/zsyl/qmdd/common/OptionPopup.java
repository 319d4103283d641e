/*
 * The constructor builds and shows the popup in one step: a ListView whose ArrayAdapter restyles
 * each row, wrapped in a PopupWindow. The instance keeps only the window, so dismiss is the only
 * later call. The given listener receives the ListView's item clicks directly, so it gets position
 * and id as AdapterView reports them.
 */
package cn.pelranor.zsyl.qmdd.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down list of texts under anchor, as wide as parent. The selected row is drawn in
 * selectedColor and the others in textColor, on backgroundColor with lineColor between rows. A
 * tap goes to the listener, which dismisses the popup.
 */
public class OptionPopup {
    PopupWindow popupWindow;

    public OptionPopup(Context context, View parent, ArrayList<String> options, final int selectedColor, int backgroundColor,
                       final int selectedIndex, int offsetY, final int textColor, int lineColor, final float textSize,
                       AdapterView.OnItemClickListener listener, View anchor) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(backgroundColor);
        listView.setDivider(new ColorDrawable(lineColor));
        listView.setDividerHeight(1);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup group) {
                TextView row = (TextView) super.getView(position, convertView, group);
                // COMPLEX_UNIT_PX means textSize is taken in pixels, not sp.
                row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // The colour is set in every getView call because rows are recycled. Setting it
                // only for the selected row would leave a reused row drawn in selectedColor.
                row.setTextColor(position == selectedIndex ? selectedColor : textColor);
                return row;
            }
        });
        listView.setOnItemClickListener(listener);
        // Before layout the parent's width is 0, so the popup then wraps its content instead of
        // getting zero width.
        int width = parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The last argument, true, makes the window focusable, so it takes key events such as
        // back.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        // Together with the background drawable set above, outside-touchable lets a touch outside
        // the window close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, 0, offsetY);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
