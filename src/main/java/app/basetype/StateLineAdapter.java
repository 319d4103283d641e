package app.basetype;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

public class StateLineAdapter extends AbstractLinearAdapter {
    public int textStyle = R.style.large_tag;
    public int selectedIndex = 0;
    public int smallPadding;
    public int itemWidth8;
    public int itemHeight7;
    int normalColor;
    int selectedColor;
    int lineColor;
    int selectedLineColor;
    int normalBackground =  cn.pelranor.zsyl.R.drawable.lucid;
    int selectedBackground = cn.pelranor.zsyl.R.drawable.lucid;
    boolean selectable = true;
    public boolean allowReselect = false;

    public StateLineAdapter(LinearLayout container, Context context, ItemClickListener listener) {
        super(container, context, listener);
        dividerColor = R.color.lucid;
        smallPadding = (int)(5 * AppState.screenScale);
        itemWidth8 = (int)(60 * AppState.screenScale);
        itemHeight7 = (int)(30 * AppState.screenScale);

        normalColor = context.getResources().getColor(R.color.black);
        selectedColor = context.getResources().getColor(R.color.darkorange);
        lineColor = context.getResources().getColor(R.color.lucid);
        selectedLineColor = context.getResources().getColor(R.color.red);
    }

    //先创建View，再加载数据
    @Override
    public View createView(Object data, int position, View convertView) {
        return getTextNumView((SimpleBean) data, position,convertView);
    }

    public View getTextNumView(SimpleBean data, final int index, View viewHolder) {
        AreaHolder holder;
        if (viewHolder == null) {
            holder = new AreaHolder();
            viewHolder = LayoutInflater.from(context).inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.viewpage_state_text_num_line_item, null);
            holder.container = viewHolder.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.viewpage_state_text_num_line_item);
            holder.container.setLayoutParams(new LinearLayout.LayoutParams(itemWidth8 > 0 ? itemWidth8 : LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight7 != 0 ? itemHeight7 : LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.nameView = (TextView) viewHolder.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.name);
            holder.countView = (TextView) viewHolder.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.num);
            holder.indicatorView = (ImageView) viewHolder.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.line);
            viewHolder.setTag(holder);
        }
        else {
            holder = (AreaHolder) viewHolder.getTag();
        }

        if (index >= items.size()) return viewHolder;
        if(holder.container instanceof LinearLayout && items.size() > 2) {
            int gravity = index == 0 ? Gravity.LEFT : (index == items.size() - 1 ? Gravity.RIGHT : Gravity.CENTER);
            ((LinearLayout)holder.container).setGravity(gravity | Gravity.CENTER_VERTICAL);
        }
        holder.nameView.setText(data.name);
        holder.countView.setText(String.valueOf(data.hide));
        holder.countView.setVisibility(data.hide > 0 ? View.VISIBLE : View.GONE);
        if (index == selectedIndex) {
            holder.nameView.setTextColor(selectedColor);
            holder.indicatorView.setBackgroundColor(selectedLineColor);
        }
        else {
            holder.nameView.setTextColor(normalColor);
            holder.indicatorView.setBackgroundColor(lineColor);
        }

        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });

        return viewHolder;
    }

    public void setStyle(int itemWidth, int itemHeight, int normalTextColorId, int selectedTextColorId, int normalBackgroundId, int selectedBackgrodId) {
        itemWidth8 = itemWidth;
        itemHeight7 = itemHeight;
        normalColor = context.getResources().getColor(normalTextColorId);
        selectedColor = context.getResources().getColor(selectedTextColorId);
        normalBackground = normalBackgroundId <= 0 ? cn.pelranor.zsyl.R.drawable.lucid : normalBackgroundId;
        selectedBackground = selectedBackgrodId <= 0 ? cn.pelranor.zsyl.R.drawable.lucid : selectedBackgrodId;
    }

    public void select(int index) {
        if(!selectable || selectedIndex == index) {
            if(allowReselect && itemListener != null) itemListener.onItemClick(0, index);
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        refreshItem(old);
        refreshItem(index);
        if (itemListener != null) itemListener.onItemClick(0, index);
    }
}
