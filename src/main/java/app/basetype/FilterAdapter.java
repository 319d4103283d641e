package app.basetype;

import app.text.FormatUtils;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

public class FilterAdapter extends AbstractItemPanel {
    //点击选中时的view
    TextView selectedView;
    //选中的颜色
    int selectedColor;
    //未选中的颜色
    int normalColor;
    //按选项id保存名称view
    public SparseArray viewsById = new SparseArray();
    //item 布局参数
    LinearLayout.LayoutParams itemParams;
    int itemWidth;
    int itemHeight;

    public FilterAdapter(LinearLayout container, Context context, ItemClickListener listener) {
        super(container, context, listener);
        setItemSize((int)(120 * AppState.screenScale), (int)(50 * AppState.screenScale));

        normalColor = context.getResources().getColor(R.color.black_171A1D_80);
        selectedColor = context.getResources().getColor(R.color.red_FE5100);
    }

    //先创建View，再加载数据
    @Override
    public View createView(Object data, int position, View convertView) {
        return getOptionView((FilterOptionInfo)data, position,convertView);
    }

    @Override
    public void replaceItems(ArrayList items, boolean reset) {
        int w = AppState.screenWidth / items.size();
        if(itemWidth > w) itemWidth = w;
        setItemSize(itemWidth, itemHeight);
        super.replaceItems(items, reset);
    }

    public View getOptionView(final FilterOptionInfo option, final int position, View view) {
        if(option.is_order == 1) return getArrowOptionView(option, position, view);
        else return getAverageOptionView(option, position, view);
    }

    //升降control
    private View getArrowOptionView(final FilterOptionInfo option, final int position, View view) {
        final ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.filter_text_tb_arrow_view, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_option);
            holder.upArrow = (CheckBox) view.findViewById(R.id.arrow_up);
            holder.downArrow = (CheckBox) view.findViewById(R.id.arrow_down);
            ((LinearLayout) view.findViewById(R.id.filter_text_tb_arrow_view)).setLayoutParams(itemParams);
            view.setTag(holder);
        }
        else holder = (ViewHolder) view.getTag();
        holder.nameView.setText(option.name);
        viewsById.put(FormatUtils.parseInt(option.id), holder.nameView);
        switch (option.sel_pos) {
            case 1:
                holder.upArrow.setChecked(true);
                holder.downArrow.setChecked(false);
                break;
            case 2:
                holder.upArrow.setChecked(false);
                holder.downArrow.setChecked(true);
                break;
            default:
                holder.upArrow.setChecked(false);
                holder.downArrow.setChecked(false);
                break;
        }

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemListener != null) {
                    if (option.sel_pos == 0) {
                        option.sel_pos = 1;
                        holder.upArrow.setChecked(true);
                        holder.downArrow.setChecked(false);
                    }
                    else if (option.sel_pos == 1) {
                        option.sel_pos = 2;
                        holder.upArrow.setChecked(false);
                        holder.downArrow.setChecked(true);
                    }
                    else if (option.sel_pos == 2) {
                        option.sel_pos = 0;
                        holder.upArrow.setChecked(false);
                        holder.downArrow.setChecked(false);
                    }
                    option.sel_id = String.valueOf(option.sel_pos);
                    itemListener.onItemClick(FormatUtils.parseInt(option.id), position);
                }
            }
        });
        return view;
    }

    //平均分的option
    private View getAverageOptionView(final FilterOptionInfo option, final int position, View convertView){
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.filter_text_arrow_average_view, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_option);
            holder.nameView.setMinHeight(itemHeight);
            ((LinearLayout) convertView.findViewById(R.id.filter_text_arrow_average_view)).setLayoutParams(itemParams);
            convertView.setTag(holder);
        }
        else holder = (ViewHolder) convertView.getTag();
        //设置数据
        holder.nameView.setText(option.name);
        viewsById.put(FormatUtils.parseInt(option.id), holder.nameView);

        //设置监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedView != null && !selectedView.equals(holder.nameView)) selectedView.setTextColor(normalColor);
                selectedView = holder.nameView;
                selectedView.setTextColor(selectedColor);

                if (itemListener != null) itemListener.onItemClick(FormatUtils.parseInt(option.id), position);
            }
        });

        return convertView;
    }

    public void setItemSize(int width, int height){
        itemWidth = width;
        itemHeight = height;
        itemParams = new LinearLayout.LayoutParams(width, height);
        itemParams.weight = 1;
    }

    public void clearSelection() {
        if (selectedView != null) {
            selectedView.setTextColor(normalColor);
            selectedView = null;
        }
    }

    public  class ViewHolder {
        public TextView nameView;
        public CheckBox upArrow;
        public CheckBox downArrow;
    }
}
