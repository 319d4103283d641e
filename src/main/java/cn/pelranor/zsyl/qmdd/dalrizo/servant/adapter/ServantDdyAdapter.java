/*
 * Binds ServantDdyBean order items into servant_ddy_list_item rows, rendering each of the four
 * show_ strings as HTML through a reused ServantViewHolder.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantDdyBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;


/**
 *	订单列表的适配器类
 */
public class ServantDdyAdapter extends BaseListAdapter {
	
	Context context;
	
	public ServantDdyAdapter(Context c) {
		context = c;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		
		// 回收不能使用
		if (position >= items.size()) return convert;
		
		ServantDdyBean settledDdyBean = (ServantDdyBean)items.get(position);
		ServantViewHolder holder;
		
		if(convert==null) {
			holder = new ServantViewHolder();
			convert = LayoutInflater.from(context).inflate(R.layout.servant_ddy_list_item, null);
			// timeView is bound to the pay-order line and titleView to the order line.
			holder.timeView = (TextView) convert.findViewById(R.id.tv_pay_num);
			holder.titleView = (TextView) convert.findViewById(R.id.tv_order_num);
			holder.contentView = (TextView) convert.findViewById(R.id.tv_content);
			holder.stateView = (TextView) convert.findViewById(R.id.tv_state);
			convert.setTag(holder);
		} else {
			holder = (ServantViewHolder) convert.getTag();
		}
		
		holder.timeView.setText( HtmlUtils.fromHtml(settledDdyBean.show_pay_order) );
		// The pay-order line is hidden when show_pay_order is empty, so rows without one lose that
		// line; the field must not be null, as length() is called on it.
		holder.timeView.setVisibility( settledDdyBean.show_pay_order.length() > 0 ? View.VISIBLE : View.GONE );
		holder.titleView.setText( HtmlUtils.fromHtml(settledDdyBean.show_order));
		holder.contentView.setText(HtmlUtils.fromHtml(settledDdyBean.show_content));
		holder.stateView.setText( HtmlUtils.fromHtml( settledDdyBean.show_state ));
		
		return convert;
	}
	

	/**
	 * Holds the four text views looked up once per inflated row.
	 */
	static class ServantViewHolder {
		TextView contentView, stateView, timeView, titleView;
	}
}
