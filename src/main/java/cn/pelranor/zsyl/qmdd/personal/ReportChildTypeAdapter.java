/*
 * Renders each child type as a plain indented TextView and keeps the choice on the parent
 * BaseTypeInforBean itself, not in the adapter. Highlighting is recomputed in every getView by
 * comparing ids, so a tap only has to write the parent and call notifyDataSetChanged.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;

/**
 * The child types of one report type (state 1181) in the nested list. A tap stores the child on
 * the parent type (type_id and type_title), which ReportOldActivity shows as "type - child".
 */
public class ReportChildTypeAdapter extends BaseListAdapter<BaseTypeBean> {
    private final Context context;
    private final BaseTypeInforBean parentType;
    /**
     * Both colours and the padding are read once in the constructor instead of on every getView.
     */
    private final int normalTextColor;
    private final int selectedTextColor;
    private final int padding;

    public ReportChildTypeAdapter(Context context, BaseTypeInforBean parentType) {
        this.context = context;
        this.parentType = parentType;
        normalTextColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        selectedTextColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        padding = (int) (10 * AppState.screenScale);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView titleView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // The left padding is doubled to indent children. At screenScale 2 the padding is 20, so
        // the left inset is 40.
        titleView.setPadding(padding * 2, padding, padding, padding);
        final BaseTypeBean child = items.get(position);
        titleView.setText(child.getTitle());
        // Only the child whose id equals the parent's type_id is shown in orange; if none matches,
        // all are black.
        titleView.setTextColor(child.getId() == parentType.getType_id() ? selectedTextColor : normalTextColor);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentType.setType_id(child.getId());
                parentType.setType_title(child.getTitle());
                notifyDataSetChanged();
            }
        });
        return titleView;
    }
}
