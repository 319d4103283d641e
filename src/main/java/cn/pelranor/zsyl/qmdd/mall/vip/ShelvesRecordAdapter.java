/*
 * Binds PersonTransactionDetailsInfo records to rows of a list item layout. Each row shows a state
 * name, an update date and a quantity whose colour and format string depend on the record's state.
 * The first bind of a row inflates the layout and keeps its child views in a ViewHolder stored as
 * the view's tag, so recycled rows reuse that holder and only rebind values. Every bind also sets
 * a click listener that opens SydeNexShelvesRecordDetailActivity with the row's order id.
 */
package cn.pelranor.zsyl.qmdd.mall.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonTransactionDetailsInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * Rows of shelving records. Tapping a row opens SydeNexShelvesRecordDetailActivity for that row's
 * order.
 */
public class ShelvesRecordAdapter extends RecycledViewAdapter {

    private LayoutInflater inflater;
    private Context context;
    String TAG;
    Handler handler;
    int filterType = 0; //筛选类型
    int itemHeight;

    public ShelvesRecordAdapter(Context context, String TAG, Handler handler){
        this.context = context;
        this.TAG = TAG;
        this.handler = handler;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Row height scaled by the screen factor and truncated by the int cast, so a scale of 1.5
        // gives 150.
        itemHeight = (int) (100 * AppState.screenScale);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        //如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            // Inflated with no parent, so the layout_* attributes on the item's root are not
            // applied.
            convertView = inflater.inflate(R.layout.personal_vip_mall_pay_info_item, null);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.personal_vip_mall_pay_info_item);
            holder.stateView = convertView.findViewById(R.id.shelves_state);
            holder.timeView = convertView.findViewById(androidx.media.R.id.time);
            holder.numView = convertView.findViewById(R.id.add_num);

            // The holder rides on the view's tag so the else branch can recover it without
            // repeating findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(position > items.size()) {
            return convertView;
        }
        final String date = FormatUtils.nullToEmpty(((PersonTransactionDetailsInfo)items.get(position)).getUdate());
        final String stateName = FormatUtils.nullToEmpty(((PersonTransactionDetailsInfo)items.get(position)).getState_name());
        final int state = ((PersonTransactionDetailsInfo)items.get(position)).getState();
        final int add = ((PersonTransactionDetailsInfo)items.get(position)).getNum();
        final String orderId = FormatUtils.nullToEmpty(((PersonTransactionDetailsInfo)items.get(position)).getOrder_id());


        // State 0 shows num in black through the add format string, and any other state uses green
        // with the minus format string. The same num value is passed either way, so any sign shown
        // comes from the string resource.
        if(state == 0) {
            holder.numView.setTextColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black));
            holder.numView.setText(context.getString(R.string.center_vip_mall_product_add, add));
        } else {
            holder.numView.setTextColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.green));
            holder.numView.setText(context.getString(R.string.center_vip_mall_product_minus, add));
        }

        //设置值
        holder.stateView.setText(stateName);
        holder.timeView.setText(date);

        // A new listener is set on every bind, so a recycled row opens the order it currently
        // shows; orderId is captured as a final local for the listener.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iPayment = new Intent();
                // The "order_id" key must match the extra that SydeNexShelvesRecordDetailActivity
                // reads in onCreate.
                iPayment.putExtra("order_id", orderId);
                iPayment.setClass(context, SydeNexShelvesRecordDetailActivity.class);
                context.startActivity(iPayment);
            }
        });

        return convertView;
    }

    /**
     * Only stores the value in filterType.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Holds the four child views found at inflation, tied to the row through the view's tag.
     */
    public class ViewHolder {
        RelativeLayout itemLayout;
        TextView stateView;         //状态
        TextView timeView;          //时间
        TextView numView;           //增加、扣减数量
    }
}
