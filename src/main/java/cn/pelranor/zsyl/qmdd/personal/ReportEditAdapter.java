package cn.pelranor.zsyl.qmdd.personal;

import android.content.Context;
import android.widget.LinearLayout;

import app.basetype.BaseTypeFormAdapter;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;

/**
 * Report form of ReportOldActivity: the form rows, the report type the user picked, and rows
 * shown or hidden by that type.
 */
public class ReportEditAdapter extends BaseTypeFormAdapter {
    public BaseTypeBean selectedType;

    public ReportEditAdapter(LinearLayout container, Context context, ItemClickListener listener) {
        super(container, context, listener);
    }

    public void setItemVisible(boolean visible, int position) {
        if (position < 0 || position >= items.size())
            return;
        items.get(position).setHide_set(!visible);
        refreshItem(position);
    }
}
