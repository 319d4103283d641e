/*
 * Builds a form of type rows in a LinearLayout and hides rows that belong to a type other than the
 * selected one. addItems2 marks each incoming item hidden or shown based on selectedType, which is
 * taken from info.servant_bean when present. appendItems then creates a view and a divider line
 * for each row it just added. reset rebuilds everything from a copy of items.
 */
package app.qualification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.SettledServantInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.basetype.BaseTypeFormAdapter;
import app.ui2.ItemClickListener;
import app.basetype.BaseTypeViewHolder;
import app.text.FormatUtils;

import java.util.ArrayList;

public class ServantTypeAdapter extends BaseTypeFormAdapter {

    public BaseTypeBean selectedType;
    public ArrayList items2 = new ArrayList();
    public int count =0;
    public String typeTitle;

    SettledServantInfo info;
    public ServantTypeAdapter(LinearLayout l, Context context, ItemClickListener listener, SettledServantInfo info) {
        super(l, context, listener, "");
        this.info = info;

        textColor = context.getResources().getColor(R.color.black_1a1a1a);
        highlightColor = context.getResources().getColor(R.color.blue_3491FA);
        rightAligned = false;
        setLayoutOptions((int) (104 * AppState.screenScale), (int) (20 * AppState.screenScale), R.string.must_input_red);
        setDividerWithMargins((int) AppState.screenScale, R.color.gray_f7f7f9, 0, 0);
    }

    public void addItems2(ArrayList newItems) {
        if (info!=null && info.servant_bean!=null){
            // Without info or its servant_bean, selectedType keeps whatever it already holds,
            // which may be null.
            selectedType = info.servant_bean;
        }
        // 处理每个项目
        for (Object tag : newItems) {
            BaseTypeInforBean item = (BaseTypeInforBean) tag;
            int typeNo = item.type_no;
            item.setHide_set(false);  // 初始化为可见

            // 根据选择的类型控制显示
            if (typeNo > 0 && selectedType != null) {
                // Items with type_no 0 or less always show. Others hide unless they match the
                // selected type or the selected type_no is 3. For example, selected type 1 hides
                // an item of type 2 but shows types 1 and 0, while selected type 3 shows all.
                if (selectedType.type_no != typeNo && selectedType.type_no != 3) {
                    item.setHide_set(true);
                }
            }

            items.add(item);
        }
    }

    @Override
    public void appendItems(ArrayList newItems, boolean clear) {

        int start = items.size();
        addItems2(newItems);
        // newItems is emptied only after its items were copied into items, so asking for a clear
        // cannot drop rows.
        if (clear) newItems.clear();
        View result;

        // Views are built only for the rows just added.
        int length = items.size();
        for (int i = start; i < length; ++i) {
            int state = ((BaseTypeInforBean)items.get(i)).getState();

            result = createItemView((BaseTypeInforBean)items.get(i), i, null);
            // State 21 rows get the divider colour behind their title.
            if (state == 21) {  // 标题背景颜色
                BaseTypeViewHolder tag = (BaseTypeViewHolder) result.getTag();
                tag.title.setBackgroundColor(context.getResources().getColor(dividerColor));
            }

            container.addView(result, childParams);

            TextView l = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerWidth);
            params.setMargins(marginLeft, 0, marginRight, 0);
            l.setLayoutParams(params);
            l.setBackgroundColor(context.getResources().getColor(dividerColor));
            container.addView(l, params);

            // The divider after a row is hidden when the row is hidden, when its state is 108, 109
            // or 32, or when it is a state 21 row with an empty title.
            l.setVisibility( !((BaseTypeInforBean)items.get(i)).isHide_set() && state!=109 && state!=108 && state!=32 && !(state == 21 && FormatUtils.nullToEmpty(((BaseTypeInforBean)items.get(i)).getType_title()).length()==0)   ? View.VISIBLE :  View.GONE);
        }
    }
    @Override
    public void reset() {
        // Copied first, because items is cleared before the rows are added again.
        ArrayList list = new ArrayList();
        list.addAll(items);
        if(container != null)
            container.removeAllViews();
        items.clear();

        addItems(list);
    }
}
