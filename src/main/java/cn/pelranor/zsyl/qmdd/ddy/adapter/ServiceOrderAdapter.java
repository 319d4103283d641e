/*
 * Binds the OrderBean entries of the base adapter's items list to rows of item_basetype_show_tv2,
 * and forwards row taps to the listener given at construction.
 */
package cn.pelranor.zsyl.qmdd.ddy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.OnItemActionListener;
import cn.pelranor.zsyl.qmdd.ddy.bean.ServeOrderDetailInfo;
import cn.pelranor.zsyl.qmdd.ui.ArrayAdapterBase;

/**
 * The line items of a service order: name, price and the signed mark. Tapping a row reports
 * action 0 with its position.
 */
public class ServiceOrderAdapter extends ArrayAdapterBase<ServeOrderDetailInfo.OrderBean> {
    Context context;
    OnItemActionListener listener;

    public ServiceOrderAdapter(Context context, OnItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A row is inflated without a parent only when no recycled view is passed in;
            // otherwise the recycled row is rebound with this position's bean.
            view = LayoutInflater.from(context).inflate(R.layout.item_basetype_show_tv2, null);
        }
        // An is_sign of 1 shows the sign logo. Any other value sets resource 0, which clears a
        // logo left behind by a recycled row.
        ServeOrderDetailInfo.OrderBean bean = items.get(position);
        ((TextView) view.findViewById(R.id.type_title)).setText(bean.show_name);
        ((TextView) view.findViewById(R.id.type_content)).setText(bean.buy_price);
        ((ImageView) view.findViewById(R.id.type_state)).setImageResource(bean.is_sign == 1 ? R.drawable.sign_logo : 0);
        // The click listener is set again on every bind, so a recycled row reports its current
        // position, not the one it was first built for. With a null listener, taps do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemAction(0, position);
            }
        });
        return view;
    }
}
