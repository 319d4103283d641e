/*
 * Renders a list of AreaInfo entries as fixed-height buttons and highlights the entry whose code
 * equals selectedCode with the alternate background and text colour. getView reuses inflated
 * buttons through the view tag and rebinds text, colours and a click listener on every call. Each
 * click passes the row position, plus the group index given at construction, to the shared
 * ItemClickListener. setSelectedCode swaps the highlighted code and redraws every row.
 */
package app.basetype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.bean.AreaInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;
import app.text.FormatUtils;

public class AreaButtonAdapter extends RecycledViewAdapter {
    Context context;
    String selectedCode = "";
    public ItemClickListener listener;
    int normalBackground = 0;
    int selectedBackground = 0;
    int normalColor;
    int selectedColor;
    /**
     * Group this adapter renders; it is sent as the second argument of every onItemClick, so one
     * listener can serve several grids.
     */
    int groupIndex;
    int itemHeight = 0;
    int padding;

    public AreaButtonAdapter(Context context, int background, int selected, ItemClickListener listener, int groupIndex) {
        this.context = context;
        this.normalBackground = background;
        this.selectedBackground = selected;
        this.listener = listener;
        this.groupIndex = groupIndex;
        normalColor = context.getResources().getColor(R.color.black);
        selectedColor = context.getResources().getColor(R.color.darkorange);
        // Row height is 35 scaled units, e.g. a screen scale of 2.0 gives 70 px.
        itemHeight = (int) (35.0f * AppState.screenScale);
        // Rounds the screen scale to the nearest pixel count, e.g. 1.5 + 0.5 gives 2 px of padding
        // on each side.
        padding = (int) (AppState.screenScale + 0.5);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the item list get the passed-in view back unchanged, which may be null.
        if(position >= items.size()) {
            return convertView;
        }
        Button buttonView;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.button_view, null);
            buttonView = (Button)convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.button_view);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            buttonView.setLayoutParams(params);
            buttonView.setPadding(padding, padding, padding, padding);
            // The Button itself is the tag, so a recycled row skips findViewById.
            convertView.setTag(buttonView);
        } else {
            buttonView = (Button) convertView.getTag();
        }
        String code = FormatUtils.nullToEmpty(((AreaInfo)items.get(position)).getCode());
        String title = FormatUtils.nullToEmpty(((AreaInfo)items.get(position)).getArea_name());
        // Selection is matched by area code, not by position, so the highlight stays on the right
        // area after the items change.
        buttonView.setBackgroundResource(selectedCode.equals(code) ? selectedBackground : normalBackground);
        buttonView.setText(title);
        buttonView.setTextColor(selectedCode.equals(code) ? selectedColor : normalColor);
        buttonView.setTextAppearance(context, R.style.large_tag);
        // A new listener is set on each bind so the captured position always matches the row now
        // shown in this recycled button.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, groupIndex);
            }
        });
        return convertView;
    }

    /**
     * Every visible row is redrawn, so the old highlight is cleared without tracking which row had
     * it.
     */
    public void setSelectedCode(String code) {
        selectedCode = code;
        this.notifyDataSetChanged();
    }
}
