/*
 * Binds transaction records into list rows, showing each record's description, bracketed type
 * name, signed price, state name and pay time. Only the first row shows a month header, worked out
 * by comparing the year and month of its pay time with the current time. Each inflated row keeps a
 * holder of its text views as its tag, and recycled rows read it back.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonTransactionRecordsinfo;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class PersonalBillAdapter extends BaseListAdapter {

    private BillViewHolder holder;
    Context context;
    private LayoutInflater inflater;
    Handler handler;

    public PersonalBillAdapter(Activity context, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // An empty item list returns the view as passed, which may be null.
        if (items.size() == 0)
            return view;
        if (view == null) {
            view = inflater.inflate(R.layout.personal_bill_list_item, null);
            holder = new BillViewHolder();
            holder.billMonth = (TextView) view.findViewById(R.id.bill_month);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.billCause = (TextView) view.findViewById(R.id.bill_cause);
            holder.billNum = (TextView) view.findViewById(R.id.bill_num);
            holder.state = (TextView) view.findViewById(R.id.state);
            // The time view's id comes from the androidx.media R class, so the row layout must
            // hold a view with that id.
            holder.time = (TextView) view.findViewById(androidx.media.R.id.time);
            view.setTag(holder);
        } else {
            holder = (BillViewHolder) view.getTag();
        }


        String pay_time = ((PersonTransactionRecordsinfo.DatasBean) items.get(position)).getPay_time();
        String description = ((PersonTransactionRecordsinfo.DatasBean) items.get(position)).getDescription();
        String price = ((PersonTransactionRecordsinfo.DatasBean) items.get(position)).getPrice();
        String order_state_name = ((PersonTransactionRecordsinfo.DatasBean) items.get(position)).getOrder_state_name();
        String order_type_name = ((PersonTransactionRecordsinfo.DatasBean) items.get(position)).getOrder_type_name();
        // Only the first row carries a month header; every other row hides it below.
        if(position == 0) {
            // a recycled row may have had its month header hidden
            holder.billMonth.setVisibility(View.VISIBLE);
            // Year is read from characters 0 to 3 and month from 5 and 6, so the pay time must
            // start with a four-digit year, one separator and a two-digit month; the length check
            // keeps substring(5, 7) in range. A null or shorter value leaves the header text
            // untouched.
            if (null != pay_time && pay_time.length() > 7) {
                String nowTime = DateTimeUtils.getNowTime();
                // The current time is converted from the date-time format to the month format,
                // whose year and month are taken from the same offsets as in the pay time.
                String now = DateTimeUtils.reformatDate(nowTime, DateTimeUtils.dateTimeFormat, DateTimeUtils.monthFormat);
                String now_year = now.substring(0, 4);
                String now_month = now.substring(5, 7);

                String pay_year = pay_time.substring(0, 4);
                String pay_month = pay_time.substring(5, 7);

                // Same year and month shows the this-month string; same year but another month
                // shows the month number plus the month suffix; a different year shows year, year
                // suffix, month and month suffix.
                if (pay_year.equals(now_year)) {
                    if (pay_month.equals(now_month)) {
                        holder.billMonth.setText(R.string.this_month);
                    } else {
                        holder.billMonth.setText(pay_month + DateTimeUtils.getCurrentContext().getResources().getText(R.string.month));
                    }
                } else {
                    holder.billMonth.setText(pay_year + DateTimeUtils.getCurrentContext().getResources().getText(R.string.year) + pay_month + DateTimeUtils.getCurrentContext().getResources().getText(R.string.month));
                }
            }
        }else{
            holder.billMonth.setVisibility(View.GONE);
        }

        holder.name.setText(description);
        holder.billCause.setText("["+order_type_name+"]");
        // An if_add of 0 prefixes the price with a minus sign; any other value prefixes a plus
        // sign, and the price string itself is shown unchanged.
        if(((PersonTransactionRecordsinfo.DatasBean) items.get(position)).getIf_add()== 0){
            holder.billNum.setText("-"+price);
        }else {
            holder.billNum.setText("+"+price);
        }

        holder.state.setText(order_state_name);
        holder.time.setText(pay_time);


        return view;
    }


    public class BillViewHolder {
        TextView name;
        TextView billMonth;
        TextView billCause;
        TextView billNum;
        TextView state;
        TextView time;

    }


}
