/*
 * Binds MallTypeBean entries into a single-selection text menu where the selected title is orange
 * and the others black. The selected position is held in selectedIndex and the TextView showing it
 * in selectedView. Binding records that view, and a tap moves the highlight directly without a
 * rebind, then reports the new position to the listener.
 */
package mall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeInfo;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class MallTypeMenuAdapter extends RecycledViewAdapter {
    private Context context;
    private LayoutInflater inflater;
    ItemClickListener listener;
    int selectedColor;
    int normalColor;
    TextView selectedView;
    /**
     * Public so callers can set the initial selection; as an int field it starts at 0, so the
     * first entry is highlighted until it is changed.
     */
    public int selectedIndex;

    public MallTypeMenuAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources resources = context.getResources();
        normalColor = resources.getColor(R.color.black_1a1a1a);
        selectedColor = resources.getColor(R.color.orange_ff7e00);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AttrViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mall_type_menu_item, null);
            holder = new AttrViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.menu_title);
            convertView.setTag(holder);
        } else
            holder = (AttrViewHolder) convertView.getTag();
        if (position >= items.size())
            return convertView;

        final MallTypeInfo.MallTypeBean bean = (MallTypeInfo.MallTypeBean) items.get(position);
        final AttrViewHolder c = holder;
        c.title.setText(bean.name);
        // The tag holds the entry's code, so a click can tell whether selectedView still shows the
        // selected entry after recycling.
        c.title.setTag(bean.code);

        c.title.setTextColor(position == selectedIndex ? selectedColor : normalColor);
        if (position == selectedIndex)
            selectedView = c.title;

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap acts when it hits another position, or when the recorded view now shows a
                // different code because it was recycled; tapping the entry already shown as
                // selected does nothing. Both listener arguments equal the tapped position,
                // because selectedIndex is updated first.
                if (position!=selectedIndex || !selectedView.getTag().toString().equals(bean.code)) {
                    selectedView.setTextColor(normalColor);
                    selectedIndex = position;
                    c.title.setTextColor(selectedColor);
                    selectedView = c.title;
                    if (listener!=null)
                        listener.onItemClick(position, selectedIndex);
                }
            }
        });
        return convertView;
    }

    static class AttrViewHolder {
        TextView title;
    }
}
