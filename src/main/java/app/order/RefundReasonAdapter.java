package app.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.RefundReasonBean;

import java.util.ArrayList;

/**
 * The refund reasons of an order as a checkable list; the checked row is selectedIndex, which
 * is past the end of the list while none is checked.
 */
public class RefundReasonAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<RefundReasonBean> reasons;
    public int selectedIndex;

    public RefundReasonAdapter(Context context, ArrayList<RefundReasonBean> reasons) {
        this.context = context;
        this.reasons = reasons == null ? new ArrayList<RefundReasonBean>() : reasons;
        selectedIndex = this.reasons.size();
    }

    /** Checks the row whose reason has this id; none is checked when no reason has it. */
    public void setSelectedId(int reasonId) {
        selectedIndex = reasons.size();
        for (int i = 0; i < reasons.size(); i++) {
            if (reasons.get(i).id == reasonId) {
                selectedIndex = i;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mall_refund_popview_item, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_option);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_option);
        title.setText(reasons.get(position).return_reason);
        checkBox.setChecked(position == selectedIndex);
        return convertView;
    }
}
