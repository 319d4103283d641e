/*
 * Binds order records to list rows, showing each order's club, state, product and fee plus action
 * buttons whose visibility, labels and styles come from the order's flags. A click on an action
 * button either opens another screen (directly, through PageNavigator, or for a result with
 * request code 1017 or 1021) or sends the caller's handler a message carrying an action code and
 * the row position, so the owning screen performs the operation. Pay buttons that show a payment
 * countdown are collected in countdownButtons by getView and refreshed by updateCountdownButtons,
 * which the owner is expected to call repeatedly. setList empties that collection whenever the
 * data is replaced. Rows are recycled through an OrderItemHolder stored as the row view's tag.
 */
package app.order.list;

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

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyApplyEvaluateActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyEvaluateDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallApplyEvaluateActivity;
import cn.pelranor.zsyl.qmdd.mall.MallOrderEvaluateActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundSetLogisticsActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.mall.ShopDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

import java.util.ArrayList;

public class OrderListAdapter extends BaseListAdapter {	    
    private final LayoutInflater inflater;
    /**
     * Pay buttons currently showing a countdown; each carries its deadline string as its view tag,
     * which updateCountdownButtons reads back.
     */
    public ArrayList countdownButtons = new ArrayList();
    Context context;
    private Handler handler;
    /**
     * Sent as the order_type extra to PayActivity when a counting-down pay button is clicked.
     */
    int payOrderType = 361;
    /**
     * The what value of every message this adapter sends; arg1 holds the action code and arg2 the
     * row position.
     */
    private int messageWhat;
    /**
     * Colors are resolved from resources in the constructor; until then they are zero.
     */
    int blackTextColor = 0;
    int orangeTextColor = 0;
	int grayTextColor = 0;
	/**
	 * Bottom padding put under the fee text when an order has no control row.
	 */
	int padding =0;

	int grayBackground = R.drawable.rounded_corners_gray_aaaaaa_7dp;
	int orangeBackground = R.drawable.rounded_corners_orange_7dp;

	/**
	 * Scales the image size and padding by AppState.screenScale, e.g. a scale of 2.0 gives
	 * 164-pixel square images and 28 pixels of padding. The image options are given the adapter's
	 * cacheKeys.
	 */
	public OrderListAdapter(Context cxt, Handler handler, int messageWhat) {
		this.context = cxt;
		this.handler = handler;
		this.messageWhat = messageWhat;
		inflater = (LayoutInflater) cxt.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		int size = (int)(82 * AppState.screenScale);
		padding=(int)(14 * AppState.screenScale);
		// 加载图片
		imageOptions=new ImageRequest2(size,size).setOriginal(false);
		imageOptions.cacheKeys=cacheKeys;
		blackTextColor = cxt.getResources().getColor(R.color.black_535353);
		orangeTextColor = cxt.getResources().getColor(R.color.orange_ff7e00);
		grayTextColor = cxt.getResources().getColor(R.color.gray_909090);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end of items returns the recycled view unchanged, which may be null.
		if (position >= items.size()) {
			return convertView;
		}
		OrderItemHolder holder;
		// The holder is built only on first inflation; the control row starts hidden and is
		// re-shown per order further down.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_all_list_item, null);
			holder = new OrderItemHolder();
			holder.clubNameButton = (Button) convertView
					.findViewById(R.id.club_name);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.state); 
			holder.feeText = (TextView) convertView
					.findViewById(R.id.fee);
			holder.productView=convertView.findViewById(R.id.mall_mine_detail_product_item);
			holder.controlView=(View) convertView.findViewById(R.id.mall_order_control_bottom_view);
			holder.controlView.setVisibility(View.GONE);
			holder.detailText = (TextView) convertView
					.findViewById(R.id.btn_detail);
			
			holder.cancelButton = (Button) convertView
					.findViewById(R.id.cancel);
			holder.payButton = (Button) convertView
					.findViewById(R.id.pay_cost);
			holder.buyButton = (Button) convertView
					.findViewById(R.id.btn_buy);
			holder.logisticButton = (Button) convertView
					.findViewById(R.id.btn_logistic);
			holder.refundButton = (Button) convertView
					.findViewById(R.id.btn_refund);
			convertView.setTag(holder);
		} else {
			holder = (OrderItemHolder) convertView.getTag();
		}
		
		// Both listeners are created anew on every bind, so a recycled row's buttons always act on
		// the order now bound to it.
		final OrderBean order = (OrderBean) items.get(position);
		final String orderNum = order.order_num;
		final String effectiveTime = order.effective_time;
		holder.clubNameButton.setText(HtmlUtils.fromHtml(context.getString(R.string.order_show_type_club, order.order_type_name,order.club_name)));
		holder.stateText.setText(order.state_name);
		order.ProductShow(context,holder.productView,imageOptions,false);
		holder.feeText.setText(HtmlUtils.fromHtml(order.show_fee));
		holder.detailText.setVisibility(order.showDetail()?View.VISIBLE:View.GONE);
			
		View.OnClickListener click_listener = new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				Intent i;
				switch (btn.getId()) {
				case R.id.club_name:
					// Order type 361 opens the shop page through PageNavigator; every other type
					// opens ClubDetailActivity with the club id and name.
					if(order.order_type == 361){
						PageNavigator.openShopIndex(context, order.club_id);
					}else{
						i = new Intent(context, order.order_type == 361 ? ShopDetailActivity.class : ClubDetailActivity.class);
						i.putExtra("club_id", order.club_id);
						i.putExtra("club_name", order.club_name);
						context.startActivity(i);
					}
					break;
				case R.id.cancel:
					// Checked in the order urge, delete, cancel, matching the label. Only the
					// first match sends a message.
					if(order.urge_shipment() == 1){
						// 提醒发货
						handler.sendMessage(handler.obtainMessage(messageWhat, 10, position));
					}else if(order.can_del()){
						handler.sendMessage(handler.obtainMessage(messageWhat, 3, position));
					}else if (order.can_cancel()) {
						handler.sendMessage(handler.obtainMessage(messageWhat, 1, position));
					}
					break;
				// Checked in the reverse of the label order as one else chain, so one click runs
				// only the action whose label is showing.
				case R.id.pay_cost:
					// An evaluate state of 1 opens the evaluation form for a result, and 2 opens
					// the existing evaluation. Order types 353 and 1580 use the Ddy screens, all
					// other types the mall screens.
					if(order.can_evauate() == 1){
						// 评价
						i = new Intent(); 
						i.putExtra("order_num", order.order_num);
						i.putExtra("order_id", order.id);
						if(order.order_type == 353 || order.order_type == 1580){
							i.setClass(context, MyDdyApplyEvaluateActivity.class);
						}else{
							i.setClass(context, MallApplyEvaluateActivity.class);
						}
						((Activity)context).startActivityForResult(i, 1017);
					}else if(order.can_evauate() == 2) {
						i = new Intent(); 
						i.putExtra("order_num", order.order_num);
						i.putExtra("order_id", order.id);
						if(order.order_type == 353 || order.order_type == 1580){
							i.setClass(context, MyDdyEvaluateDetailActivity.class);
						}else{
							i.setClass(context, MallOrderEvaluateActivity.class);
						}
						context.startActivity(i);
					}else if(order.can_pay()==2) {
						i = new Intent();
						i.setClass(context, PayActivity.class);
						i.putExtra("order_num", orderNum);
						i.putExtra("price", order.buy_amount);
						i.putExtra("order_type", payOrderType);
						((Activity)context).startActivityForResult(i, 1017);
					}else if(order.is_get()){
						// 确认收货
						handler.sendMessage(handler.obtainMessage(messageWhat, 4, position));
					}else if(order.set_refund_logistic()){
						i = new Intent();
						i.setClass(context, MallRefundSetLogisticsActivity.class);
						i.putExtra("order_num", order.r_order_num);
						((Activity)context).startActivityForResult(i, 1017);
					}
					break;
				case R.id.btn_refund:
					// With is_return equal to 1 the after-sale record is opened by r_order_num;
					// otherwise a new request is started from the order itself. For type 361
					// PageNavigator handles it and the break leaves the switch before
					// startActivityForResult; other types start with request code 1021.
					if(order.can_refund()){
						i = new Intent();
						if(order.is_return == 1){
							if(order.order_type == 361){
								// 售后详情
								PageNavigator.openAfterSaleDetail(context, order.r_order_num);
								break;
							}else{
								i.putExtra("order_id", order.r_order_id);//售后
								i.putExtra("order_num", order.r_order_num);
								i.setClass(context, MallRefundDetailActivity.class);
							}
						}else{
							if(order.order_type == 361){
								// 售后申请
								PageNavigator.openOrderAfter(context, order.order_num,order.id);
								break;
							}else{
								i.putExtra("data_id", order.id);//售后
								i.putExtra("order_num", order.order_num);
								i.putExtra("product_json", order.toJsString());
								i.setClass(context, MallRefundTypeSelectActivity.class);
							}
						}
						((Activity)context).startActivityForResult(i,  1021);
					}
					break;
				case R.id.btn_logistic:
					// The two checks are independent, so when both hold a click opens the
					// logistics page and also sends action code 2, while the label shows
					// logistics.
					if(order.show_logistic()){
						//物流
						PageNavigator.openOrderLogistics(context, order.order_num);
					}
					if(order.can_refund_cancel()){
						//撤销退货/退款
						handler.sendMessage(handler.obtainMessage(messageWhat, 2, position));
					}
					break;
				case R.id.btn_buy:
					PageNavigator.openSubmitOrderById(context, order.id,orderNum);
					break;
				}
			}
		};

		// A row click opens the refund detail when order_state is 6 and the order detail
		// otherwise. For type 361 PageNavigator opens the page and the return skips
		// startActivityForResult.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				if (order.order_state == 6) {// 售后退款
					if(order.order_type ==361){
						PageNavigator.openAfterSaleDetail(context, order.r_order_num);
						return;
					}else{
						i.setClass(context, MallRefundDetailActivity.class);
						i.putExtra("order_num", order.r_order_num);
						i.putExtra("order_id", order.id);
					}
				} else {// 订单详情
					if(order.order_type ==361){
						PageNavigator.openOrderDetail(context, order.order_num);
						return;
					}else{
						i.setClass(context, OrderDetailActivity.class);
						i.putExtra("order_num", order.order_num);
						i.putExtra("order_id", order.id);
					}
				}
				
				((Activity)context).startActivityForResult(i, 1017);
			}
		};
		
		holder.clubNameButton.setOnClickListener(click_listener);
		holder.cancelButton.setOnClickListener(click_listener);
		// Each action button except buy is hidden here and shown again only by the checks below,
		// so a recycled row keeps no buttons from its previous order.
		holder.cancelButton.setVisibility(View.GONE);
		holder.payButton.setOnClickListener(click_listener);
		holder.payButton.setVisibility(View.GONE);
		holder.logisticButton.setOnClickListener(click_listener);
		holder.logisticButton.setVisibility(View.GONE);
		holder.refundButton.setOnClickListener(click_listener);
		holder.refundButton.setVisibility(View.GONE);
		holder.buyButton.setOnClickListener(click_listener);
		holder.buyButton.setText(order.control11);
		holder.buyButton.setVisibility(order.buy()?View.VISIBLE:View.GONE);
		convertView.setOnClickListener(click);
		
		// A blank control string, such as "  " which trims to length 0, hides the control row and
		// moves the padding under the fee instead.
		holder.feeText.setPadding(0, 0,0, order.control.trim().length()>0?0:padding);
		holder.controlView.setVisibility(order.control.trim().length()>0 ? View.VISIBLE:View.GONE);
		
		// The cancel button is shared by cancel, delete and urge; each later block overwrites the
		// label, so urge beats delete and delete beats cancel, the same order the click handler
		// checks them in.
		if(order.can_cancel()){// 会员取消订单
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setText(order.control1);
			holder.cancelButton.setBackgroundResource(grayBackground);
			holder.cancelButton.setTextColor(blackTextColor);
		}
		if(order.can_del()){//删除订单
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setText(R.string.mall_order_del);
			holder.cancelButton.setBackgroundResource(grayBackground);
			holder.cancelButton.setTextColor(blackTextColor);
		}
		
		// 提醒发货
		int times = order.urge_shipment();
		if(times == 1){
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setText(order.control10);
			holder.cancelButton.setBackgroundResource(grayBackground);
			holder.cancelButton.setTextColor(times > 1 ? grayTextColor : blackTextColor );
		}
		
		if(order.can_refund()){// 退换货申请
			holder.refundButton.setVisibility(View.VISIBLE);
		}
		
		// The logistic button is shared; show_logistic is applied second, so its label and style
		// win when both hold.
		if(order.can_refund_cancel()){// 撤销退货/退款
			holder.logisticButton.setVisibility(View.VISIBLE);
			holder.logisticButton.setText(R.string.mall_refund_cancel);
			holder.logisticButton.setBackgroundResource(grayBackground);
			holder.logisticButton.setTextColor(blackTextColor);
		}
	
		if(order.show_logistic()){// 查看物流
			holder.logisticButton.setVisibility(View.VISIBLE);
			holder.logisticButton.setText(R.string.mall_order_logistic);
			holder.logisticButton.setBackgroundResource(grayBackground);
			holder.logisticButton.setTextColor(blackTextColor);
		}
		
		// Confirm receipt is applied after refund logistics, so it takes the label when both hold.
		if(order.set_refund_logistic()){// 填写物流
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText(R.string.mall_refund_set_logistic);
			holder.payButton.setBackgroundResource(grayBackground);
			holder.payButton.setTextColor(blackTextColor);
		}
		
		if(order.is_get()){// 确认收货
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText(R.string.mall_order_get);
			holder.payButton.setBackgroundResource(grayBackground);
			holder.payButton.setTextColor(blackTextColor);
		}
		
		// The pay button is shared by four actions: refund logistics, confirm receipt, pay and
		// evaluate. Each later block overwrites the earlier text and style, so evaluate wins the
		// label when several apply.
		// A recycled button stops counting down unless this order tracks it again below.
		countdownButtons.remove(holder.payButton);
		switch(order.can_pay()){// 支付订单
		case 1:
			// An empty tag marks a plain pay label; this button is not added to countdownButtons,
			// so no countdown updates it.
			holder.payButton.setTag("");
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setBackgroundResource(grayBackground);
			holder.payButton.setText(context.getString(R.string.order_pay_btn));
			holder.payButton.setTextColor(blackTextColor);
			break;
		case 2:
			// The tag keeps the deadline so updateCountdownButtons can compute the remaining time
			// without the order.
			holder.payButton.setTag(effectiveTime);
			// Buttons are only added here. Any earlier entry for this button was removed above,
			// so it is tracked once.
			countdownButtons.add(holder.payButton);
			holder.payButton.setVisibility(View.VISIBLE);
			// The first countdown text is formatted the same way as in updateCountdownButtons, so
			// the label does not change its form on the first refresh.
			String show = DateUtil.formatInterval(effectiveTime, false);
			holder.payButton.setText(
					context.getString(R.string.order_pay_count_down,
							show));
			holder.payButton.setBackgroundResource(orangeBackground);
			holder.payButton.setTextColor(orangeTextColor);
			break;
		default:
			break;
		}
		
		// Evaluate state 1 uses the orange style as for an active action, and state 2 the gray
		// style for viewing an existing evaluation.
		switch(order.can_evauate()){// 评价
		case 1:
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText(R.string.evaluate);
			holder.payButton.setBackgroundResource(orangeBackground);
			holder.payButton.setTextColor(orangeTextColor);
			break;
		case 2:
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setText(R.string.evaluate_show);
			holder.payButton.setBackgroundResource(grayBackground);
			holder.payButton.setTextColor(grayTextColor);
			break;
		default:
			break;
		}
		
		return convertView;
	}

	@Override
	public void setList(ArrayList list) {
		this.setList(list, true);
	}
	
	@Override
	public void setList(ArrayList list, boolean needClear) {
		// Emptied before the new data is bound, because the tracked buttons belong to rows of the
		// old data; getView adds back those whose orders still count down.
		countdownButtons.clear();
		super.setList(list, needClear);
	}
	
	/**
	 * Cached as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	public class OrderItemHolder {
		Button clubNameButton;
		TextView stateText;
		TextView feeText;
		Button cancelButton;
		Button payButton;
		Button buyButton;
		Button logisticButton;
		Button refundButton;
		TextView detailText;
		View productView;// 产品
		View controlView;
	}

	/**
	 * For each tracked button the deadline tag is checked with DateTimeUtils.isLaterThan against
	 * null; while it still holds, the countdown text is rebuilt from the remaining interval.
	 * Otherwise the button gets the gray style and plain pay label, and the result becomes true.
	 * The method leaves countdownButtons unchanged; a true result only tells the caller that at
	 * least one deadline has passed.
	 */
	public boolean updateCountdownButtons() {
		boolean needRemove = false;
		for (Button button : (ArrayList<Button>) countdownButtons) {
			// Each entry was tagged with a deadline string when added in getView, so getTag is not
			// null here.
			String temp = button.getTag().toString();
			if (DateTimeUtils.isLaterThan(temp,null)) {
				String show = DateUtil.formatInterval(temp, false);
				button.setText(context.getString(
						R.string.order_pay_count_down, show));
			} else {
				button.setBackgroundResource(grayBackground);// 灰色按钮
				button.setTextColor(blackTextColor);
				
				button.setText(context.getString(
						R.string.order_pay_btn));
				needRemove = true;
			}
		}
		return needRemove;
	}

}
