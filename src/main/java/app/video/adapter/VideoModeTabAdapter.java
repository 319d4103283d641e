/*
 * Builds a row of text tabs from GfVideoBean items inside a LinearLayout, and highlights one tab
 * with a colour and a bolder text style. Selection is tracked by both selectedPosition and
 * selectedId, starting from the id passed to the constructor; each bind decides whether its tab is
 * the selected one and, if so, updates both fields. positionById records the first position seen
 * for each id. A tap records the tapped id and forwards id and position to the ItemClickListener;
 * the click handler does not restyle any view itself.
 */
package app.video.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoBean;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoModeTabAdapter extends AbstractLinearAdapter {
    int normalColor;
    int selectedColor;
    int lucidColor;
    /**
     * A value of -1 in both selectedPosition and selectedId means nothing has been chosen yet.
     */
    public int selectedPosition = -1;
    public int selectedId = -1;
    /**
     * Maps a tab id to the first position it was bound at; existing entries are never overwritten.
     */
    public HashMap positionById = new HashMap();
    Paint paint;
    int normalTextSize = R.style.textsize_39px;
    int selectedTextSize = R.style.textsize_45px_bold;
    int itemWidth12, itemHeight10, gap, smallGap;

    public VideoModeTabAdapter(LinearLayout container, Context context, ItemClickListener itemListener, int id) {
        super(container, context, itemListener);

        selectedId = id;
        // The width wraps the text, so each tab is as wide as its name.
        itemWidth12 = LinearLayout.LayoutParams.WRAP_CONTENT;          // 动态测量
        itemHeight10 = (int) (AppState.screenScale * 44);
        gap = (int) (AppState.screenScale * 17);
        // smallGap is one tenth of gap; with screenScale 2, gap is 34 and smallGap is 3 because of
        // integer division.
        smallGap = gap / 10;
        dividerColor = cn.pelranor.zsyl.qmdd.zxing.R.color.lucid;       // 默认修改为透明的

        selectedColor = this.context.getResources().getColor(R.color.red_FE5100);
        normalColor = this.context.getResources().getColor(R.color.black_1a1a1a);
        lucidColor = this.context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

        // render runs only after the colours and sizes are set, because binding reads them.
        render();
    }

    @Override
    public View createView(Object item, int index, View view) {
        return bindTabView((GfVideoBean) item, index, view);
    }

    @Override
    public void clear() {
        // Dismisses any dialog held by a tab's video_view; items must hold GfVideoBean objects for
        // this cast to succeed.
        for (GfVideoBean d : (ArrayList<GfVideoBean>) items) {
            if (d.video_view != null)
                d.video_view.dismissDialog();
        }
    }

    public View bindTabView(GfVideoBean bean, final int position, View convertView) {
        TabViewHolder holder;
        if (convertView == null) {
            holder = new TabViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_state_mode_item, null);
            holder.itemView = convertView.findViewById(R.id.select_state_mode_item);
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth12, itemHeight10));
            holder.divider = convertView.findViewById(R.id.line);
            holder.divider.setVisibility(View.GONE);
            holder.title = (TextView) convertView.findViewById(androidx.media.R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (TabViewHolder) convertView.getTag();
        }

        // Positions past the end of the list return the view without binding it.
        if (position >= items.size())
            return convertView;

        final int id = bean.id;

        holder.title.setText(bean.name);
        if (positionById.get(id) == null)
            positionById.put(id, position);

        // 尚未选中任何项时默认选中第一项
        if ((selectedPosition == -1 && selectedId == -1 && position == 0)
                || selectedPosition == position || (selectedPosition == -1 && id == selectedId)) {
            // A tab counts as selected in three cases: nothing is chosen and it is first, its
            // position matches, or only an id is known and its id matches. For example, with
            // selectedId 7 and selectedPosition -1, the tab with id 7 is chosen and both fields
            // are set from it.
            selectedPosition = position;
            selectedId = id;
            holder.title.setTextColor(selectedColor);
            holder.title.setTextAppearance(context, selectedTextSize);
        } else {
            holder.title.setTextColor(normalColor);
            holder.title.setTextAppearance(context, normalTextSize);
        }

        // The Paint is created once, using the text size of the first title bound, and is then
        // reused to measure every name.
        if (paint == null) {
            paint = new Paint();
            paint.setTextSize(holder.title.getTextSize());
        }
        // This is the name's width in pixels at that first text size, even for tabs later bound
        // with the other text appearance.
        bean.width = (int) paint.measureText(bean.name);

        holder.title.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a tap on a different tab updates selectedId; selectedPosition is
                        // left for the next bind to resolve.
                        if (selectedPosition != position)
                            selectedId = id;

                        if (itemListener != null)
                            itemListener.onItemClick(id, position);
                    }
                }
        );

        return convertView;
    }

    final class TabViewHolder {
        View itemView;
        View divider;
        TextView title;
    }

}
