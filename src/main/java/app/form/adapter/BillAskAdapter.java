/*
 * Binds AskBillBean entries from the inherited items list to rows showing order number, price,
 * time and order type, plus a choice checkbox. Tapping the choice area flips the bean's if_choose
 * flag and sends message 3 with the row position in arg1. The checkbox is set only from the bean
 * when a row is bound, so it shows the new state once the row is bound again.
 */
package app.form.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.AskBillBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class BillAskAdapter extends RecycledViewAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;
	private BillViewHolder holder;

	int padding;
	public BillAskAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler=handler;
		// Row padding of 10 scaled by AppState.screenScale and truncated to int: a scale of 1.5
		// gives 15. It is computed once, so a later change to the scale is not picked up.
		padding=(int) (AppState.screenScale*10);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bill_ask_adapter_item, null);
			holder = new BillViewHolder();
			holder.chooseLayout=(LinearLayout)convertView.findViewById(R.id.ll_choose);
			holder.chooseCheck=(CheckBox)convertView.findViewById(R.id.iv_choose);
			holder.numText=(TextView)convertView.findViewById(R.id.num);
			holder.priceText=(TextView)convertView.findViewById(R.id.price);
			holder.typeText=(TextView)convertView.findViewById(R.id.goods_type);
			holder.timeText=(TextView)convertView.findViewById(androidx.media.R.id.time);
			holder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.bill_ask_item);
			convertView.setTag(holder);
		} else {
			holder = (BillViewHolder) convertView.getTag();
		}

		// Set from the bean on every bind because a recycled row keeps the previous row's checked
		// state.
		holder.chooseCheck.setChecked(((AskBillBean)items.get(position)).isIf_choose());

		holder.chooseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the bean is changed here; the checkbox reads it on the next bind.
				if(!((AskBillBean)items.get(position)).isIf_choose()){
					((AskBillBean)items.get(position)).setIf_choose(true);
				}else{
					((AskBillBean)items.get(position)).setIf_choose(false);
				}
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		// Left padding is 0; top, right and bottom get the scaled value.
		holder.itemLayout.setPadding(0, padding, padding, padding);
		holder.numText.setText(((AskBillBean)items.get(position)).getOrder_num());
		holder.priceText.setText(context.getString(R.string.rmb_symbol,((AskBillBean)items.get(position)).getTotal_money()));
		// The server time is rewritten from dateTimeFormat into slashMinuteFormat for display.
		holder.timeText.setText(DateTimeUtils.reformatDate(((AskBillBean)items.get(position)).getTime(),DateTimeUtils.dateTimeFormat,DateTimeUtils.slashMinuteFormat));
		holder.typeText.setText(((AskBillBean)items.get(position)).getOrder_type_name());
		return convertView;

	}

	private class BillViewHolder {
		LinearLayout chooseLayout;
		CheckBox chooseCheck;
		TextView numText;
		TextView priceText;
		TextView typeText;
		TextView timeText;
		RelativeLayout itemLayout;
	}
}
