/*
 * Renders the user's mall order list: each row shows one order bean from the base adapter's items,
 * with a product summary and up to four action buttons whose visibility, labels and colours come
 * from the bean's state flags. Clicks either start a screen on the hosting Activity (request code
 * 1017 or 1021) or post a message to the supplied Handler, with the constructor's messageWhat as
 * what, an action code in arg1 and the row position in arg2. Rows whose pay button shows a payment
 * countdown register that button in countdownButtons, so refreshCountdowns can redraw the
 * remaining time without rebinding the row.
 */
package mall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.download.PageNavigator;
import app.imageload.ImageRequest2;
import app.mall.ProductViewHelper;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.MallApplyEvaluateActivity;
import cn.pelranor.zsyl.qmdd.mall.MallMineDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallOrderEvaluateActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundSetLogisticsActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.mall.ShopDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallMineBean;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

public class MallMineAdapter extends RecycledViewAdapter {
	Context context ;
	private final LayoutInflater inflater;
	private Handler handler;
	private int messageWhat;
	int blackTextColor,orangeTextColor,grayTextColor;
	int orderType = 361 ;//订单类型
	/**
	 * Pay buttons that currently show a payment countdown, each tagged with its order's
	 * effective_time; getView adds and removes entries as rows are bound and recycled.
	 */
	public ArrayList countdownButtons = new ArrayList();
	/**费用文字底部间距*/
	int attrPadding;
	/**灰色背景*/
	int grayBackground = R.drawable.rounded_corners_gray_aaaaaa_7dp;
	/**橙底边按钮*/
	int orangeBackground = R.drawable.rounded_corners_orange_7dp;
	/**
	 * Holds the row that was bound most recently and is reassigned on every getView call, so
	 * anything that must outlive the call captures locals such as order and position rather than
	 * reading this field.
	 */
	private ViewHolder holder;
	/**
	 * Rebuilt on every getView call; each row's buttons keep the instance created when that row
	 * was last bound, which closes over that row's order and position.
	 */
	private View.OnClickListener clickListener;
	public MallMineAdapter(Context context, Handler handler,int messageWhat) {
		this.context = context;
		this.handler = handler ;
		this.messageWhat = messageWhat;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Thumbnail side and fee padding are design sizes multiplied by AppState.screenScale, e.g.
		// a scale of 2 gives 164 px images and 28 px padding.
		int size = (int) (82 * AppState.screenScale);
		attrPadding = (int) (14* AppState.screenScale);
		imageOptions  = new ImageRequest2(size,size).setOriginal(false);
		// The image request shares the base adapter's cacheKeys list, so both use the same key
		// list.
		imageOptions.cacheKeys = cacheKeys;
		blackTextColor = context.getResources().getColor(R.color.black_535353);
		orangeTextColor = context.getResources().getColor(R.color.orange_ff7e00);
		grayTextColor = context.getResources().getColor(R.color.gray_909090);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A position past the end of items returns the incoming convertView unchanged, which may
		// be null.
		if(position >= this.items.size()) return convertView;
		if (convertView==null) {
			//创建View
			convertView = inflater.inflate(R.layout.mall_mine_list_item, null);
			holder = new ViewHolder();
			holder.clubNameButton = (Button) convertView.findViewById(R.id.club_name); //俱乐部名称
			holder.stateText = (TextView) convertView.findViewById(R.id.state); //订单状态的文字
			holder.feeText = (TextView) convertView.findViewById(R.id.fee); //总费用
			holder.productView = convertView.findViewById(R.id.mall_mine_detail_product_item);
			holder.bottomControl = convertView.findViewById(R.id.mall_order_control_bottom_view);
			holder.bottomControl.setVisibility(View.GONE);
			//按底下控制点
			holder.cancelButton = (Button) convertView.findViewById(R.id.cancel);
			holder.payButton = (Button) convertView.findViewById(R.id.pay_cost);
			holder.logisticButton = (Button) convertView.findViewById(R.id.btn_logistic);
			holder.refundButton = (Button) convertView.findViewById(R.id.btn_refund);
			convertView.setTag(holder);
		}else{
			//复用
			holder = (ViewHolder)convertView.getTag();
		}
		// Every list element must be a MallMineBean; order, orderNum and effective_time are final
		// so the listeners below keep this row's data.
		final MallMineBean order = (MallMineBean)this.items.get(position);
		final String orderNum = order.order_num;
		final String effective_time = order.effective_time ;
		holder.clubNameButton.setText(order.club_name);
		holder.stateText.setText(order.state_name);
		ProductViewHelper.bindProductItem(context, holder.productView, order,imageOptions,false);
		holder.feeText.setText(order.show_fee);
		// One listener serves the four action buttons and the club name and dispatches on view id;
		// the handler codes are 1 cancel, 2 refund cancel, 3 delete and 4 for the is_get case,
		// with the position as arg2.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()){
					case R.id.cancel:
						//取消订单
						if(order.can_del()){
							// If both cancel and delete hold, the click sends delete (3) to match
							// the label, because the delete block runs later.
							handler.sendMessage(handler.obtainMessage(messageWhat,3,position));
						}else if (order.can_cancel()){
							handler.sendMessage(handler.obtainMessage(messageWhat,1,position));
						}
						break;
					case R.id.pay_cost:
						//（填写退货物流|确认收货|支付费用|评价）
						boolean payable = order.can_pay()==1 || order.can_pay()==2;
						boolean evaluable = order.can_evauate()==1 || order.can_evauate()==2;
						// Return logistics applies only when no later block (is_get, payment or
						// evaluation) relabelled the button, and it opens with the return order
						// number r_order_num.
						if(order.set_refund_logistic() && !order.is_get() && !payable && !evaluable){
							Intent intent = new Intent();
							intent.setClass(context, MallRefundSetLogisticsActivity.class);
							intent.putExtra("order_num", order.r_order_num);
							((Activity)context).startActivityForResult(intent, 1017);
						}
						// The is_get request goes to the handler as code 4 only when payment and
						// evaluation do not claim the button.
						if(order.is_get() && !payable && !evaluable){
							handler.sendMessage(handler.obtainMessage(messageWhat,4,position));
						}
						// Only the countdown payment state (can_pay 2) opens PayActivity here,
						// passing the order number, buy_amount and orderType.
						if(order.can_pay()==2 && !evaluable){
							Intent intent = new Intent();
							intent.setClass(context, PayActivity.class);
							intent.putExtra("order_num", orderNum);
							intent.putExtra("price", order.buy_amount);
							intent.putExtra("order_type",orderType);
							((Activity)context).startActivityForResult(intent, 1017);
						}
						//评价
						if(order.can_evauate()==1){
							//评论
							Intent intent = new Intent();
							intent.putExtra("order_num", order.order_num);
							intent.putExtra("order_id", order.id);
							intent.setClass(context, MallApplyEvaluateActivity.class);
							((Activity)context).startActivityForResult(intent, 1017);
						}if(order.can_evauate() == 2){
							//查看评论
							Intent intent = new Intent();
							intent.putExtra("order_num", order.order_num);
							intent.putExtra("order_id", order.id);
							intent.setClass(context, MallOrderEvaluateActivity.class);
							context.startActivity(intent);
						}
						break;
					// The club name button opens that club's shop page, and no result is expected
					// back.
					case R.id.club_name:
						Intent intent = new Intent();
						intent.putExtra("club_id", order.club_id);
						intent.putExtra("club_name", order.club_name);
						intent.setClass(context, ShopDetailActivity.class);
						context.startActivity(intent);
						break;
					case R.id.btn_refund:
						if(order.can_refund()){
							intent = new Intent();
							// An order that already has a return (is_return 1) opens that refund's
							// detail by its return id and number; otherwise the refund type screen
							// receives the whole order as JSON from toJsString. Both use request
							// code 1021.
							if(order.is_return == 1 ){
								intent.putExtra("order_id", order.r_order_id);
								intent.putExtra("order_num", order.r_order_num);
								intent.setClass(context, MallRefundDetailActivity.class);
							}else{
								intent.putExtra("data_id", order.id);
								intent.putExtra("order_num", order.order_num);
								intent.putExtra("product_json", order.toJsString());
								intent.setClass(context, MallRefundTypeSelectActivity.class);
							}

							((Activity)context).startActivityForResult(intent,1021);
						}
						break;
					case R.id.btn_logistic:
						// This button carries either the logistics label or the refund-cancel
						// label; the handler runs both checks, opening the logistics page when
						// show_logistic holds and sending code 2 when can_refund_cancel holds.
						if(order.show_logistic()){
							PageNavigator.openOrderLogistics(context,order.order_num);
						}
						//退款取消
						if(order.can_refund_cancel()){
							handler.sendMessage(handler.obtainMessage(messageWhat,2,position));
						}
						break;
				}
			}
		};
		holder.clubNameButton.setOnClickListener(clickListener);
		holder.cancelButton.setOnClickListener(clickListener);
		// Each button is hidden before the flag checks below, because a recycled row may still
		// show buttons from the order it displayed before.
		holder.cancelButton.setVisibility(View.GONE);
		holder.payButton.setOnClickListener(clickListener);
		holder.payButton.setVisibility(View.GONE);
		holder.logisticButton.setOnClickListener(clickListener);
		holder.logisticButton.setVisibility(View.GONE);
		holder.refundButton.setOnClickListener(clickListener);
		holder.refundButton.setVisibility(View.GONE);
		// Tapping elsewhere on the row opens a detail screen with request code 1017; order_state 6
		// goes to the refund detail with the return number, and any other state goes to the order
		// detail.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(order.order_state == 6){
					intent.setClass(context, MallRefundDetailActivity.class);
					intent.putExtra("order_num", order.r_order_num);
					intent.putExtra("order_id", order.id);
				}else{
					intent.setClass(context, MallMineDetailActivity.class);
					intent.putExtra("order_num", order.order_num);
					intent.putExtra("order_id", order.id);
				}
				((Activity)context).startActivityForResult(intent, 1017);
			}
		});
		// A blank control string hides the bottom button bar and gives the fee text attrPadding of
		// bottom padding in its place; control must not be null, since trim is called on it.
		holder.feeText.setPadding(0, 0, 0, order.control.trim().length() > 0 ? 0 : attrPadding);
		holder.bottomControl.setVisibility(order.control.trim().length() > 0 ? View.VISIBLE : View.GONE);
		//取消
		if(order.can_cancel()){
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setText(R.string.mall_order_cancel);
			holder.cancelButton.setBackgroundResource(grayBackground);
			holder.cancelButton.setTextColor(blackTextColor);
		}
		//删除订单
		if( order.can_del() ){
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setText(R.string.mall_order_del);
			holder.cancelButton.setBackgroundResource(grayBackground);
			holder.cancelButton.setTextColor(blackTextColor);
		}

		if(order.can_refund()){
			holder.refundButton.setVisibility(View.VISIBLE);
		}
		if (order.can_refund_cancel()){
			holder.logisticButton.setVisibility(View.VISIBLE);
			holder.logisticButton.setText(R.string.mall_refund_cancel);
			holder.logisticButton.setBackgroundResource(grayBackground);
			holder.logisticButton.setTextColor(blackTextColor);
		}
		if(order.show_logistic()){
			holder.logisticButton.setVisibility(View.VISIBLE);
			holder.logisticButton.setText(R.string.mall_order_logistic);
			holder.logisticButton.setBackgroundResource(grayBackground);
			holder.logisticButton.setTextColor(blackTextColor);
		}
		if (order.set_refund_logistic()){
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText(R.string.mall_refund_set_logistic);
			holder.payButton.setBackgroundResource(grayBackground);
			holder.payButton.setTextColor(blackTextColor);
		}
		if(order.is_get()){
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText(R.string.mall_order_get);
			holder.payButton.setBackgroundResource(grayBackground);
			holder.payButton.setTextColor(blackTextColor);
		}
		int canPay = order.can_pay();
		// The button may still be registered for the order that this recycled row showed earlier,
		// so it is dropped first and re-added only in the countdown case.
		countdownButtons.remove(holder.payButton);
		switch (canPay){
			case 1 ://支付
				// Clears any deadline tag left on the button by an earlier countdown binding.
				holder.payButton.setTag("");
				holder.payButton.setVisibility(View.VISIBLE);
				holder.payButton.setBackgroundResource(grayBackground);
				holder.payButton.setText(context.getString(R.string.order_pay_btn));
				holder.payButton.setTextColor(blackTextColor);
				break;
			case 2 ://支付 倒计时
				//监听时间倒计时
				holder.payButton.setTag(effective_time);
				countdownButtons.add(holder.payButton);
				//倒计时
				holder.payButton.setVisibility(View.VISIBLE);
				String countDown = DateUtil.formatInterval(effective_time, false);
				holder.payButton.setText(context.getString(R.string.order_pay_count_down,countDown));
				holder.payButton.setBackgroundResource(orangeBackground);
				holder.payButton.setTextColor(orangeTextColor);
				break;
		}
		int canEvauate = order.can_evauate();
		switch (canEvauate){
			case 1://评论
				holder.payButton.setVisibility(View.VISIBLE);
				holder.payButton.setText(R.string.evaluate);
				holder.payButton.setBackgroundResource(orangeBackground);
				holder.payButton.setTextColor(orangeTextColor);
				break;
			case 2://查看评论
				holder.payButton.setVisibility(View.VISIBLE);
				holder.payButton.setText(R.string.evaluate_show);
				holder.payButton.setBackgroundResource(grayBackground);
				holder.payButton.setTextColor(grayTextColor);
				break;
		}
		return convertView;
	}
	/**
	 * Redraws each registered button from its tag: while DateTimeUtils.isLaterThan(effectiveTime,
	 * null) holds, the text shows the new remaining interval; otherwise the button switches to the
	 * grey pay style. Each entry must be a Button with a non-null tag, because the loop casts it
	 * and calls toString. Buttons stay in the list after their deadline passes until a rebind
	 * removes them.
	 */
	public void refreshCountdowns(){
		for(Object btn : countdownButtons){
			Button payButton = (Button)btn;
			String effectiveTime = payButton.getTag().toString();
			if(DateTimeUtils.isLaterThan(effectiveTime,null)){
				String countDown = DateUtil.formatInterval(effectiveTime, false);
				payButton.setText(context.getString(R.string.order_pay_count_down,countDown));
			}else{
				payButton.setBackgroundResource(grayBackground);
				payButton.setTextColor(blackTextColor);
				payButton.setText(context.getString(R.string.order_pay_btn));
			}
		}
	}
	/**
	 * Caches one row's views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		Button clubNameButton; //俱乐部名称
		TextView stateText; //订单交易状态
		TextView feeText; //订单费用
		View productView; //订单中的商品布局
		Button payButton; //支付费用
        Button cancelButton; //取消Button
        Button logisticButton; //查看物流Button
		Button refundButton ;//退款
		View bottomControl ;//底下按钮
	}
}
