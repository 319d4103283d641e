/*
 * Builds one TextView row per item, showing the SimpleParam name and colouring the row at the
 * selected index differently. New rows get the style, minimum height and gravity once. Recycled
 * rows keep those settings and only have their colours and text rebound.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleParam;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class SelectableTextAdapter extends RecycledViewAdapter {
    private Context context;
    private int normalBackgroundColor, selectedBackgroundColor, selectedTextColor, normalTextColor;
    private int minHeight, gravityMode;
    AbsListView.LayoutParams itemLayoutParams;
    private int selectedIndex;
    int itemPadding;

    /**
     * The arguments are, in order: selected background, normal background, selected index, minimum
     * height, gravity mode (0, 1 or 2), selected text colour and normal text colour.
     */
    public SelectableTextAdapter(Context context, int chosenBgColor, int bgColor, int chose, int minHeight, int gravity, int textColor1, int textColor2) {
        this.context = context;
        selectedBackgroundColor = chosenBgColor;
        normalBackgroundColor = bgColor;
        selectedIndex = chose;
        this.minHeight = minHeight;
        gravityMode = gravity;
        selectedTextColor = textColor1;
        normalTextColor = textColor2;
        itemPadding = (int) (AppState.screenScale * 5);
        itemLayoutParams =new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT,  AbsListView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View getView(int position, View tmpView, ViewGroup parent) {
        View view = tmpView;
        TextView text;
        // Setup happens only for new views; a recycled TextView keeps its style and gravity.
        if (view == null) {
            text = new TextView(context);
            text.setLayoutParams(itemLayoutParams);
            text.setTextAppearance(context, R.style.textsize_36px);
            text.setMinHeight(minHeight);
            view = text;
            // 0: centered, 1: start, 2: end
            switch (gravityMode) {
                // Any other mode leaves the TextView's default gravity.
                case 0:
                    text.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    break;
                case 1:
                    text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;
                case 2:
                    text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
            }
        } else {
            text = (TextView) tmpView;
        }
        // Colours are set on every bind, because a recycled row may still carry the other state.
        if (position == selectedIndex) {
            text.setBackgroundColor(selectedBackgroundColor);
            text.setTextColor(selectedTextColor);
        } else {
            text.setBackgroundColor(normalBackgroundColor);
            text.setTextColor(normalTextColor);
        }
        text.setText(((SimpleParam) items.get(position)).name);
        return view;
    }

    /**
     * Only stores the index; rows pick it up the next time getView binds them.
     */
    public void setSelectedIndex(int selIndex) {
        this.selectedIndex = selIndex;
    }
}
