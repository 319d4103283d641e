/*
 * Shows count numbered chips in a LineWrapLayout and keeps one of them selected. selectedIndex is
 * the shared state: updateItemStyle compares against it, and setSelectedIndex moves it and
 * restyles the old and new chips. A click on an unselected chip calls setSelectedIndex before
 * notifying the listener. setItemCount is the only path that builds or rebuilds the chips.
 */
package app.event.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;


public class ReviewVideoSelector {
    public int count;
    public int selectedIndex;
    Context context;
    LineWrapLayout layout;
    ItemClickListener listener;
    SparseArray itemViews = new SparseArray();
    int itemWidth, itemHeight;
    Paint measurePaint;

    int selectedColor, normalColor;

    int selectedBackgroundRes = R.drawable.rounded_corners_red_f6d1d8_ffe9f5_3dp;
    int normalBackgroundRes = R.drawable.rounded_corners_gray_f5f5f5_f7f8fc_3dp;

    public ReviewVideoSelector(LineWrapLayout lv, Context c, ItemClickListener li, int width){
        layout = lv;
        context = c;
        listener = li;
        // Width is capped at 50 scaled units and height is fixed at 26; with screenScale 2, a
        // requested width of 120 becomes 100 and the height 52.
        width = width > (int)(50 * AppState.screenScale) ? (int)(50 * AppState.screenScale) : width;
        int height = (int)(26 * AppState.screenScale);
        itemWidth = width;
        itemHeight = height;
        selectedColor = c.getResources().getColor(R.color.red_f24136);
        normalColor = c.getResources().getColor(R.color.black_232b40);
    }

    private void buildItems(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i < count; i++){
            View contentView = inflater.inflate(R.layout.event_review_video_item, null);

            AttrViewHolder holder = new AttrViewHolder();
            holder.textView = contentView.findViewById(R.id.item);
            if(measurePaint == null){
                measurePaint = new Paint();
                measurePaint.setTextSize(holder.textView.getTextSize());
            }
            // Labels are 1-based while positions are 0-based, so the chip at position 0 shows "1".
            String title = String.valueOf(i + 1);
            contentView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            holder.textView.setText(title);

            updateItemStyle(holder, i);

            final int position = i;
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the chip already selected does nothing, so the listener hears only
                    // about changes, with the position as both arguments.
                    if(selectedIndex == position){
                        return;
                    }
                    setSelectedIndex(position);
                    listener.onItemClick(position, position);
                }
            });

            // Holders are stored by position so that setSelectedIndex can restyle chips without
            // searching the layout.
            itemViews.put(i, holder);

            layout.addView(contentView);
        }
    }

    private void updateItemStyle(AttrViewHolder holder, int position){
        // Null arrives when setSelectedIndex looks up an index with no chip, such as an earlier
        // selection outside 0 to count-1; it is skipped.
        if(holder == null){
            return;
        }
        if(selectedIndex == position){
            holder.textView.setTextColor(selectedColor);
            holder.textView.setBackgroundResource(selectedBackgroundRes);
        }else{
            holder.textView.setTextColor(normalColor);
            holder.textView.setBackgroundResource(normalBackgroundRes);
        }
    }
    public void setItemCount(int itemCount, int selected){
        // Views are rebuilt, and styled from the new selection, only when the count changes. With
        // the same count, the existing items are restyled for the new selection.
        if(itemCount == count){
            setSelectedIndex(selected);
        }
        selectedIndex = selected;
        if(itemCount != count){
            count = itemCount;
            // Old holders are dropped so that a later selection change cannot restyle views no
            // longer in the layout.
            itemViews.clear();
            layout.removeAllViews();
            buildItems();
        }
    }

    public void setSelectedIndex(int position){
        if(selectedIndex == position){
            return;
        }
        // The old holder is looked up before selectedIndex changes. selectedIndex is then assigned
        // before restyling, because updateItemStyle picks each chip's style by comparing with it.
        AttrViewHolder oldViewHolder = (AttrViewHolder) itemViews.get(selectedIndex);
        AttrViewHolder newViewHolder = (AttrViewHolder) itemViews.get(position);
        int oldIndex = selectedIndex;
        selectedIndex = position;
        updateItemStyle(oldViewHolder, oldIndex);
        updateItemStyle(newViewHolder, position);
    }

    static class AttrViewHolder {
        TextView textView;
    }
}
