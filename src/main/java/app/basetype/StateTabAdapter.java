package app.basetype;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contacts.UserInfoLauncher;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.zxing.R;

import java.util.HashMap;

public class StateTabAdapter extends AbstractLinearAdapter {
    public int initialIndex = -1;
    public String selectedId;
    public HashMap indexById = new HashMap();
    public int selectedIndex = 0;
    public int normalStyle = R.style.large_tag;
    public int selectedStyle = R.style.large_tag;
    public int smallPadding;
    public int hidePadding;
    public int itemWidth6;
    public int minHeight;
    int normalTextColor;
    int selectedTextColor;
    int normalBackground =  cn.pelranor.zsyl.R.drawable.lucid;
    int selectedBackground = cn.pelranor.zsyl.R.drawable.lucid;
    boolean selectable = true;
    public boolean allowReselect = false;
    Paint textMeasurer = new Paint();
    public int gravity = Gravity.CENTER;
    public boolean enabled = true;

    public StateTabAdapter(LinearLayout container, Context context, ItemClickListener listener) {
        super(container, context, listener);
        dividerColor = R.color.lucid;
        container.setGravity(Gravity.CENTER_VERTICAL);
        smallPadding = (int)(5 * AppState.screenScale);
        hidePadding = (int)(12 * AppState.screenScale);
        itemWidth6 = (int)(60 * AppState.screenScale);
        minHeight = (int)(30 * AppState.screenScale);

        normalTextColor = context.getResources().getColor(R.color.black);
        selectedTextColor = context.getResources().getColor(R.color.darkorange);
    }

    //先创建View，再加载数据
    @Override
    public View createView(Object data, int position, View convertView) {
        return getTagView((SimpleBean) data, position, convertView);
    }

    public int indexOf(String id) {
        return indexById.get(id) == null ? -1 : (Integer)indexById.get(id);
    }

    public View getTagView(SimpleBean data, final int index, View layout) {
        AreaHolder holder;
        if (layout == null) {
            holder = new AreaHolder();
            layout = LayoutInflater.from(context).inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.viewpage_state_num_item, null);
            holder.nameView = (TextView) layout.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.name);
            holder.nameView.setMinimumHeight(minHeight);
            holder.countView = (TextView) layout.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.num);
            holder.indicatorView = (ImageView) layout.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.num0);
            holder.nameView.setTextAppearance(context, normalStyle);
            holder.nameView.setTypeface(Typeface.DEFAULT);
            layout.setTag(holder);
        }else {
            holder = (AreaHolder) layout.getTag();
        }

        if (index >= items.size()) return layout;
        indexById.put(data.id, index);
        holder.nameView.setText(data.name);
        if(data.id.equals("171")) data.hide = UserInfoLauncher.unreadNotifications;
        if(data.id.equals("62")) data.hide = UserInfoLauncher.unreadFriendRequests + UserInfoLauncher.unreadGroupInvites;
        if(data.id.equals("60")) data.hide = UserInfoLauncher.unreadOrders;

        int padding = 0;
        if (selectedIndex == -1 && selectedId == null && index == 0 || index == selectedIndex
                || selectedIndex == -1 && data.id.equals(selectedId)) {
            if (selectedIndex == -1) selectedIndex = index;
            selectedId = data.id;
            holder.nameView.setTextColor(selectedTextColor);
            holder.nameView.setBackgroundResource(selectedBackground);
            holder.nameView.setTextAppearance(context, selectedStyle);
            holder.nameView.setPadding(0, 0, 0, 0);
            holder.countView.setVisibility(View.GONE);
            holder.indicatorView.setVisibility(View.GONE);
        }
        else {
            holder.nameView.setTextColor(normalTextColor);
            holder.nameView.setBackgroundResource(normalBackground);
            holder.nameView.setTextAppearance(context, normalStyle);
            holder.countView.setText(data.hide > 99 ? "99+" : String.valueOf(data.hide));
            holder.countView.setVisibility(data.hide > 0 ? View.VISIBLE : View.GONE);
            holder.indicatorView.setVisibility(data.hide == -1 ? View.VISIBLE : View.INVISIBLE);
            padding = data.hide == 0 ? 0 : hidePadding;
            holder.nameView.setPadding(0, 0, padding, 0);
        }
        textMeasurer.setTextSize(holder.nameView.getTextSize());
        data.width = (int)textMeasurer.measureText(data.name) + padding;
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });

        return layout;
    }

    public void setStyle(int itemWidth, int minHeight, int normalStyle, int selectedStyle, int normalColorID, int selectColorId, int normalBackgroundId, int selectBackgroundId) {
        this.itemWidth6 = itemWidth;
        this.minHeight = minHeight;
        this.normalStyle = normalStyle;
        this.selectedStyle = selectedStyle;
        normalTextColor = context.getResources().getColor(normalColorID);
        selectedTextColor = context.getResources().getColor(selectColorId);
        normalBackground = normalBackgroundId <= 0 ? cn.pelranor.zsyl.R.drawable.lucid : normalBackgroundId;
        selectedBackground = selectBackgroundId <= 0 ? cn.pelranor.zsyl.R.drawable.lucid : selectBackgroundId;
    }

    public void select(final int index) {
        if(!selectable || selectedIndex == index) {
            if(allowReselect && itemListener != null) itemListener.onItemClick(0, index);
            return;
        }

        selectedIndex = index;
        selectedId = ((SimpleBean)items.get(selectedIndex)).id;
        reset();
        if (itemListener != null) itemListener.onItemClick(0, index);
    }

    public void selectById(String id) {
        if (indexById.get(id) == null) return ;
        select((Integer)indexById.get(id));
    }

    public void setHidden(String id, int num) {
        int index = indexOf(id);
        if (index == -1 || index == selectedIndex) return ;
        num = num > 0 ? 1 : 0;
        if (((SimpleBean)items.get(index)).hide == num) return ;
        else ((SimpleBean)items.get(index)).hide = num;
        refreshItem(index);
    }
}
