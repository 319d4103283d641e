/*
 * Builds a row of text tabs from EventTabInfo beans inside a LinearLayout, highlights one selected
 * tab and reports tab taps to an ItemClickListener. The selection is kept as both selectedPosition
 * and selectedId. The constructor's select_id picks the initial tab by id, and the first bind that
 * matches it fixes the position. Each bind also records the first position seen for every id in
 * idToPosition and stores the measured text width in the bean.
 */
package app.event.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.basetype.AbstractLinearAdapter;
import app.event.ui.EventTabFragment;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TabAdapter extends AbstractLinearAdapter  {

    public int selectedPosition = -1;
    public int selectedId = -1;
    /**
     * Maps each parsed tab id to the first position where it was bound; a later duplicate keeps
     * the earlier position.
     */
    public HashMap idToPosition = new HashMap();
    Paint paint;

    int normalStyle = R.style.textsize_45px;
    int selectedStyle = R.style.textsize_45px_bold;

    public TabAdapter(LinearLayout rootView, Context context, ItemClickListener itemListener, int select_id) {
        super(rootView, context, itemListener);
        this.selectedId = select_id;

        // Sizes and colours are assigned before render() so they are in place when it runs.
        itemWidth2 = LinearLayout.LayoutParams.WRAP_CONTENT;
        itemHeight2 = (int) (AppState.screenScale * 35f);
        dividerColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;
        selectedColor = context.getResources().getColor(R.color.orange_ff7e00);
        normalColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        lineColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        render();
    }

    @Override
    public View createView(Object bean, int position, View convertView) {
        return buildTabView((EventTabInfo) bean, position, convertView);
    }


    @Override
    public void clear() {
        // Unchecked cast: items must hold only EventTabInfo beans. Each tab's fragment, when
        // present, has its dialog dismissed.
        ArrayList<EventTabInfo> tabInfos = (ArrayList<EventTabInfo>) items;
        for (EventTabInfo info : tabInfos) {
            EventTabFragment typeView = info.type_view;
            if (typeView != null) typeView.dismissDialog();
        }
    }

    int itemWidth2, itemHeight2, selectedColor, normalColor, lineColor;

    public View buildTabView(final EventTabInfo bean, final int position, View convertView) {
        TabHolder holder;
        if (convertView == null) {
            holder = new TabHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_state_mode_item, null);
            holder.containerView = convertView.findViewById(R.id.select_state_mode_item);
            holder.containerView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth2, itemHeight2));
            holder.lineView = convertView.findViewById(R.id.line);
            holder.lineView.setVisibility(View.GONE);
            holder.titleView = convertView.findViewById(androidx.media.R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (TabHolder) convertView.getTag();
        }

        if (position >= items.size()) return convertView;
        final int id = FormatUtils.parseInt(bean.id);
        holder.titleView.setText(bean.name);
        if (idToPosition.get(id) == null) {
            idToPosition.put(id, position);
        }

        // A tab is selected if it is at the chosen position; or, when nothing is chosen, if it is
        // the first tab; or, when only an id is set, if it carries that id. Example: select_id 7
        // over ids 3, 7, 9 marks position 1 and sets selectedPosition to 1.
        if (selectedPosition == position || (selectedPosition == -1 && selectedId == -1 && position == 0) || (selectedPosition == -1 && id == selectedId)) {
            selectedPosition = selectedPosition == -1? position : selectedPosition;
            selectedId = id;
            holder.titleView.setTextColor(selectedColor);
            holder.titleView.setTextAppearance(context, selectedStyle);
            holder.lineView.setBackgroundColor(selectedColor);
        } else {
            holder.titleView.setTextColor(normalColor);
            holder.titleView.setTextAppearance(context, normalStyle);
            holder.lineView.setBackgroundColor(lineColor);
        }

        // One Paint is made from the first bound title's text size and reused to measure every tab
        // name into bean.width.
        if (paint == null) {
            paint = new Paint();
            paint.setTextSize(holder.titleView.getTextSize());
        }
        bean.width = (int) paint.measureText(bean.name);

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current tab does nothing. Otherwise the selection is updated before
                // reset() and the listener call, so both see the new tab.
                if (selectedPosition == position) return;
                selectedPosition = position;
                selectedId = id;
                reset();
                if (itemListener != null) itemListener.onItemClick(id, position);
            }
        });
        return convertView;
    }

    final class TabHolder {
        View containerView;
        TextView titleView;
        View lineView;
    }
}
