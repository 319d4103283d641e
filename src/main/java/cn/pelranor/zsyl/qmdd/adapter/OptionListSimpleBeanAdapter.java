/*
 * Binds SimpleBean items to the rows of a single-choice option list, each row showing the bean's
 * name and a tag image on the current choice. The choice lives in selectedBean and
 * selectedPosition. Clicking a row whose hide is not 1 updates both and calls
 * notifyDataSetChanged, so getView redraws every row against the new choice. When nothing is
 * chosen yet, getView picks the first non-hidden bean it draws, and beans with hide equal to 1 are
 * drawn grey and ignore clicks.
 */
package cn.pelranor.zsyl.qmdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.zxing.R;

/**
 * 单选的选项列表Adapter，隐藏的项只显示不可选
 */
public class OptionListSimpleBeanAdapter
        extends BaseListAdapter<SimpleBean> {

    /**
     * Rows are matched to this bean by id, not by reference; it is set either by getView's default
     * pick or by a click.
     */
    public SimpleBean selectedBean;
    /**
     * Only the click handler writes this; the default pick in getView sets selectedBean but leaves
     * this field unchanged.
     */
    public int selectedPosition;

    private final LayoutInflater inflater;

    int textColor;
    int hiddenTextColor;
    int basePadding;
    public int padding;

    public OptionListSimpleBeanAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 区别一下隐藏内容的颜色
        textColor = context.getResources().getColor(R.color.black);
        hiddenTextColor = context.getResources().getColor(R.color.text_color2);

        // 10 scaled by AppState.screenScale, truncated to int; for example a scale of 1.5 gives
        // 15.
        basePadding = (int) (AppState.screenScale * 10.0F);
        padding = basePadding;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.popview_bottom_list_option_item, null);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.option_name);
            holder.tagView = (ImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.option_tag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SimpleBean bean = items.get(position);
        final String id = bean.id;
        String name = bean.name;
        final int hide = bean.hide;

        holder.nameView.setText(name);

        // 没有选中的话，默认选择第一个能选的项
        if (selectedBean == null && hide != 1) {
            selectedBean = items.get(position);
        }
        // The chosen row always gets textColor and a visible tag; other rows are grey only when
        // hide is 1.
        if (selectedBean != null && selectedBean.id.equals(id)) {
            holder.nameView.setTextColor(textColor);
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setTextColor(hide == 1 ? hiddenTextColor : textColor);
            holder.tagView.setVisibility(View.GONE);
        }

        // A fresh listener on each bind captures this row's position and hide, replacing the one
        // left by the row's previous item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是隐藏的只显示，不做任务处理
                if (hide == 1) {
                    return;
                }

                selectedPosition = position;
                selectedBean = items.get(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Holds the row's two child views so a recycled row needs no findViewById.
     */
    public class ViewHolder {
        TextView nameView;
        ImageView tagView;
    }
}
