/*
 * List adapter for the rows of applied invoices. Each row shows the order number, the amount with
 * the category name, the time, and a state label whose colour depends on the state. Rows come from
 * the inherited items list as BillListBean objects. Row views are reused through a ViewHolder
 * stored in the view's tag. A tap on a row opens DetailsBillActivity with that row's order number
 * and id.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.BillListBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

// 已申请发票列表
public class BillListAdpter extends RecycledViewAdapter {

    /**
     * Used to format strings, look up colours and start the detail screen.
     */
    Context context;
    private LayoutInflater inflater;	// 创建View与对象绑定
    /**
     * Shared by every getView call and reassigned on each call, so it only refers to the row
     * currently being bound.
     */
    private ViewHolder viewHolder;
    /**
     * Rebuilt for every row bound; it holds no state between rows.
     */
    private String title;

    public BillListAdpter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Item中的控件
    private class ViewHolder {
        TextView orderNumber;
        TextView num;
        TextView orderType;
        TextView time;
        TextView price;
        TextView goodsType;
    }

    //绘制Item的布局
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The view is inflated without a parent, then filled in once and cached with its
            // holder in the tag.
            convertView = inflater.inflate(R.layout.bill_ask_item, null);

            viewHolder = new ViewHolder();
            //获取控件
            viewHolder.orderNumber = (TextView)convertView.findViewById(R.id.order_number);
            viewHolder.num = (TextView)convertView.findViewById(R.id.num);
            viewHolder.price = (TextView)convertView.findViewById(R.id.price);
            viewHolder.price.setText(R.string.invoice_applied);

            viewHolder.orderType = (TextView)convertView.findViewById(R.id.order_type);
            viewHolder.orderType.setTextColor(Color.BLACK);
            // This label and the black text colours are the same for every row, so they are set
            // only when a view is first created.
            viewHolder.orderType.setText(R.string.invoice_apply_money);

            viewHolder.goodsType = (TextView)convertView.findViewById(R.id.goods_type);
            viewHolder.goodsType.setTextColor(Color.BLACK);;
            viewHolder.time = (TextView)convertView.findViewById(R.id.time);
            viewHolder.time.setTextColor(Color.BLACK);

            convertView.setTag(viewHolder);

        } else {
            // A reused view already carries its holder, so its child views are not looked up
            // again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String money = ((BillListBean)items.get(position)).getMoney();
        String invoice_category_name = ((BillListBean)items.get(position)).getInvoice_category_name();
        int receipt_state = ((BillListBean)items.get(position)).getReceipt_state();
        // Example: money "50" and category name "A" give the rmb_symbol string formatted with
        // "50", followed by "|A".
        title = context.getString(R.string.rmb_symbol, money) + "|" + invoice_category_name;

        viewHolder.goodsType.setText(title);
        viewHolder.price.setText(((BillListBean)items.get(position)).getReceipt_state_name());
        // A receipt_state of 0 gives dark orange; any other value gives green.
        viewHolder.price.setTextColor(context.getResources().getColor((receipt_state == 0) ? R.color.darkorange
                : R.color.green));

        // A new listener is set on every bind because views are reused; it captures the final
        // position of the row being bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // DetailsBillActivity reads only the "id" extra.
                intent.putExtra("order_number", ((BillListBean)items.get(position)).getOrder_num());
                intent.putExtra("id", ((BillListBean)items.get(position)).getId());
                intent.setClass(context, DetailsBillActivity.class);
                context.startActivity(intent);
            }
        });
        //设置显示内容
        viewHolder.num.setText(((BillListBean)items.get(position)).getOrder_num());
        // Changes the time from DateTimeUtils.dateTimeFormat to minuteFormat.
        viewHolder.time.setText(DateTimeUtils.reformatDate(((BillListBean)items.get(position)).getTime(), DateTimeUtils.dateTimeFormat, DateTimeUtils.minuteFormat));
        return convertView;
    }

}
