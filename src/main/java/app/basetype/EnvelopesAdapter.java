/*
 * Binds each bean's reward price into a list row, formatted through a currency string resource,
 * and forwards row taps to the listener passed to the constructor. Rows are recycled through a
 * holder kept in the view tag, so inflation and view lookup happen only for new rows.
 */
package app.basetype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesBean;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.ui2.ItemClickListener;

/** 红包列表  */
public class EnvelopesAdapter extends RecycledViewAdapter
{
	private LayoutInflater inflater;
	ItemClickListener onRewardListener;
	Activity activity;
	
	public EnvelopesAdapter( Activity activity,ItemClickListener rewardListener )
	{
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		onRewardListener = rewardListener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EnvelopeViewHolder holder;
		View view;
		if( convertView != null )
		{
			view = convertView;
			// A recycled row carries the holder that was set when it was first inflated below.
			holder = (EnvelopeViewHolder) view.getTag();			
		}
		else
		{
			view = inflater.inflate(R.layout.envelopes_menu_item, null);
			holder = new EnvelopeViewHolder();
			holder.feeText = (TextView) view.findViewById(R.id.fee);
			view.setTag(holder);
		}
		
		// Positions beyond the item list return the row unbound, so it keeps whatever text it
		// already had.
		if( position >= items.size() )	return view;
		EnvelopesBean bean = (EnvelopesBean) items.get(position);
		String fee = bean.reward_price;
		holder.feeText.setText(activity.getString(R.string.rmb_symbol_cn, fee));
		view.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the row position as the first argument and a fixed 0 as the second.
				onRewardListener.onItemClick(position, 0);
			}
		});
		return view;
	}
	
	public class EnvelopeViewHolder
	{
		TextView feeText;		
	}
}
