/*
 * Lists strings in a popup, showing the entry equal to selectedValue in blue and the rest in a
 * dark color.
 */
package cn.pelranor.zsyl.qmdd.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class PopStringAdapter extends RecycledViewAdapter {

    private Context context;
    /**
     * AbsListView params because the rows live in an AdapterView; full width, with height taken
     * from the content.
     */
    ViewGroup.LayoutParams itemLayoutParams;
    /**
     * 15 scaled by the screen factor, e.g. 30 at a scale of 2.0, added above and below the text.
     */
    int paddingVertical;
    int textStyle = R.style.textsize_36px_bold;
    /**
     * Entry to highlight, compared with equals, so a null value highlights nothing.
     */
    public String selectedValue;
    int selectedColor;
    int normalColor;

    public PopStringAdapter(Context context) {
        this.context = context;

        paddingVertical = (int)(AppState.screenScale * 15);
        selectedColor = context.getResources().getColor(R.color.blue_336fff);
        normalColor = context.getResources().getColor(R.color.black_00203f);
        itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Padding and text style are applied once at inflation and stay with the view when it is
        // recycled.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.viewpage_state_text_item, null);
            convertView.setLayoutParams(itemLayoutParams);
            textView = (TextView) convertView.findViewById(R.id.viewpage_state_text_item);
            textView.setPadding(0, paddingVertical, 0, paddingVertical);
            textView.setTextAppearance(context, textStyle);
            convertView.setTag(textView);
        } else {
            textView = (TextView)convertView.getTag();
        }

        String itemText = (String)items.get(position);
        // The color is set on every bind so a recycled row does not keep an earlier highlight;
        // each item must be a non-null String for the cast and equals.
        textView.setTextColor(itemText.equals(selectedValue) ? selectedColor : normalColor);

        textView.setText(itemText);

        return convertView;
    }
}
