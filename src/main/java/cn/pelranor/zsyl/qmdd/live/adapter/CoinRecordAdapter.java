/*
 * Fills rows of list_coin_list_adapter with each LiveCoinRecordBean's pay time, coin display text
 * and recharge amount. AttrViewHolder is kept as the row tag so that recycled rows skip the view
 * lookups.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveCoinRecordInfo;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;


public class CoinRecordAdapter extends RecycledViewAdapter {
	private LayoutInflater inflater;
	private Context context;
	
	public CoinRecordAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  View view = super.getView(position, convertView, parent);
	  AttrViewHolder holder;
	  if(view==null){            	
	   view = inflater.inflate(R.layout.list_coin_list_adapter, null);
	   holder = new AttrViewHolder();
	   holder.coinTimeView = (TextView)view.findViewById(R.id.coin_time);
	   holder.coinNumView = (TextView)view.findViewById(R.id.coin_num);	
	   holder.priceView = (TextView)view.findViewById(R.id.price);
	   view.setTag(holder);
	  }else{
	   holder = (AttrViewHolder)view.getTag();
	  }
	  // Positions past the end of items return the row unbound instead of indexing out of range.
	  if(position >= items.size())
	   return view;
	  // Items must be LiveCoinRecordInfo.LiveCoinRecordBean instances, or this cast fails.
	  LiveCoinRecordInfo.LiveCoinRecordBean bean = (LiveCoinRecordInfo.LiveCoinRecordBean)items.get(position);
	  holder.coinTimeView.setText(bean.pay_time);
	  holder.coinNumView.setText(bean.coin_show);
	  holder.priceView.setText(bean.recharge_amount);
	  
	  return view;	  	 
	 }  

	static class AttrViewHolder {
		TextView coinTimeView, coinNumView, priceView;
	}
}
