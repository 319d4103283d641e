/*
 * Holds one order row parsed from JSON and binds it to a list row. Most queries wrap the
 * comma-separated control string in commas and search for one numeric code, so each action the
 * server allows appears as a code in that list. ProductShow fills a row with logo, title, type and
 * price text built by show_type and show_price. When isjump is set, it also wires a click to
 * toProduct, which picks a detail screen by order_type. toJsString turns the whole bean into JSON
 * through JsonBeanUtil.
 */
package cn.pelranor.zsyl.qmdd.personal.order.bean;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;

import app.api.JsonBeanUtil;

import app.download.PageNavigator;

import app.text.FormatUtils;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class OrderBean {
	/**
	 * Chooses the format in show_type and the destination in toProduct; only the codes listed in
	 * toProduct lead anywhere on click.
	 */
	public int order_type;
	public String id;
	public String service_id;
	public String service_nid;
	public String service_num;
	public String product_id;
	public String product_title;
	public String product_logo;
	public String r_order_id;
	public String r_order_num;
	public String report_content_id;//投诉内容id
	public String report_content_title;//投诉内容
	public String club_id;
	public String club_name;
	public String product_price;
	public String sale_money;
	public int count;
	public String buy_type;
	public String json_attr;
	public String post_price;
	public String post_total;
	public String coupon_discount;
	public String buy_amount;
	public String ret_money;
	public String show_fee;
	public int is_return;
	public int is_evalua;
	public int order_state;
	public String effective_time;
	public int logistics_state;
	public String order_num;
	public int addr_mofify;
	public String addr_mofify_str;
	public String refund_time;
	public int share_type;
	/**
	 * Comma-separated numeric action codes; every single-code query below tests whether one code
	 * is a whole entry here, and null behaves as an empty list.
	 */
	public String control;
	public String control1;
	public String control1_notify;//提示
	public String control10;
	public String control11;
	public String return_content;//返回内容
	public String return_notify;//提示
	public String order_type_name; 
	public String chat_id;//会话id
	public String state_name;
	public String urge_shipment_date;//催发货时间
	public int project_id;
	public int report_type;//投诉类型
	/**
	 * When above zero, show_price switches to the format that also shows this number.
	 */
	public int product_bean;
	/**
	 * With price "9.9", product_bean 5 and count 2, the bean format gets ("9.9", 5, 2); with
	 * product_bean 0, the plain format gets ("9.9", 2).
	 */
	public String show_price(Context context){
		if (product_bean > 0){
			return context.getString(R.string.show_price_bean_buy_num, product_price,product_bean,count );
		}else{
			return context.getString(R.string.show_price_buy_num, product_price,count );
		}
		
	}
		
	
		public String show_type(Context context){
			// Only type 361 gets the formatted line built from buy_type and json_attr; every other
			// type gets json_attr as it is.
			if (this.order_type == 361 ){
				return context.getString(R.string.show_sel_attr, this.buy_type,this.json_attr);
				}else{
					return json_attr;
				}
		}
		public int can_pay(){//是否显示付款按钮   0不可以  1 可以   2 已过期
			// Padding makes the search match whole codes only: "1,2" becomes ",1,2," and contains
			// ",2,", while "12" becomes ",12," and does not. A null control becomes ",," and
			// yields 0.
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			int pos = new_control.indexOf(",2,");
			if (pos != -1){
				// Code 2 alone is not enough: once effective_time has passed, the result is 2
				// instead of 1.
				if (DateTimeUtils.isLaterThan(this.effective_time, null)){//当前时间>失效时间，过期
					return 2;
				}else{
					return 1;
				}
			}else{
				return 0;
			}
			
		}
		
		/**
		 * Like the other single-code checks below, returns true only when its code, 8 here, is a
		 * whole entry of control.
		 */
		public boolean can_refund_cancel(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			int pos = new_control.indexOf(",8,");
			if (pos != -1){
				return true;
			}else{
				return false;
			}
			
		}
	
		public boolean can_refund(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			int pos = new_control.indexOf(",5,");
			if (pos != -1){
				return  true;
			}else{
				return  false;
			}
			
		}
		
		public boolean can_del(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			int pos = new_control.indexOf(",3,");
			if (pos != -1){
				return  true;
			}else{
				return  false;
			}
			
		}
		
		
		public boolean can_cancel(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			int pos = new_control.indexOf(",1,");
			if (pos != -1){
				return true;
			}else{
				return false;
			}
		}
		
		public boolean buy(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			// A control of "1,11" matches here and in can_cancel, because each code is searched on
			// its own.
			int pos = new_control.indexOf(",11,");
			if (pos != -1){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * Returns 0 without code 10, 1 when code 10 is present and urge_shipment_date is null or
		 * empty, and 2 once a date is stored.
		 */
		public int urge_shipment(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			int pos = new_control.indexOf(",10,");
			if (pos != -1){
				if (FormatUtils.nullToEmpty(urge_shipment_date).length() > 0){//已经催发货了
					return 2;
				}else{
					return 1;
				}
				
			}else{
				return 0;
			}
		}
		
		public boolean show_logistic(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			int pos = new_control.indexOf(",4,");
			if (pos != -1){
				return true;
			}else{
				return false;
			}
		}
		
		public boolean set_refund_logistic(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ",";
			int pos = new_control.indexOf(",9,");
			if (pos != -1){
				return true;
			}else{
				return false;
			}
		}
		
		public boolean is_get(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ",";
			int pos = new_control.indexOf(",6,");
			if (pos != -1){
				return true;
			}else{
				return false;
			}
		}
		
		public boolean showDetail(){
			String new_control = "," + FormatUtils.nullToEmpty(control) + ",";
			int pos = new_control.indexOf(",20,");
			if (pos != -1){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * Code 7 decides whether the button exists at all; is_evalua matters only then. Code 7
		 * with is_evalua 1 gives 2, code 7 with any other value gives 1, and no code 7 gives 0
		 * even when is_evalua is 1.
		 */
		public int can_evauate(){//是否显示评论按钮   0不可以  1 可以   2 已评价
			String new_control = "," + FormatUtils.nullToEmpty(control) + ","; 
			int pos = new_control.indexOf(",7,");
			if (pos != -1 &&  is_evalua == 1){
				return 2;
			}else if (pos != -1 ){
				return 1;
			}else{
				return 0;
			}
			
		}
		
	/**
	 * Expects conview to contain ico, title, type and content children. The image loader is built
	 * only the first time a MyImageView is seen and reused afterwards, so a recycled row only gets
	 * a new URL. With isjump false, no listener is set here.
	 */
	public void ProductShow(final Context context,View conview,ImageRequest2 options,boolean isjump){
		MyImageView ico = (MyImageView) conview.findViewById(R.id.ico);
		TextView title = (TextView) conview.findViewById(androidx.media.R.id.title);
		TextView type = (TextView) conview.findViewById(R.id.type);
		TextView content = (TextView) conview.findViewById(com.bun.miitmdid.R.id.content);
		
		if (ico.imageLoader == null){
			ico.imageLoader = new ImageRequest(context, options).into(ico);
		}
		
		ico.imageLoader.url(product_logo).build();
		title.setText(product_title);
		
		type.setText(HtmlUtils.fromHtml(show_type(context)));
		content.setText(HtmlUtils.fromHtml(show_price(context)));
		if (isjump){
			conview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toProduct(context);
				}
			});
		}
	}
	
	//根据订单类型跳转到对应的详情页
	private void toProduct(Context context){
		// Stays null for the branches that navigate through PageNavigator instead of starting an
		// activity here.
		Intent intent = null;
		// Types 353 and 1580 open the same screen keyed by service_nid, and 361 passes product_id;
		// the rest pass service_id under "id". A type not listed does nothing on click.
		switch (this.order_type) {
		case 351:
			PageNavigator.openActivityDetails(context, service_id,0);
			break;
		case 352://培训
			intent = new Intent(context,TrainDetailActivity.class);
			intent.putExtra("id", service_id);
			context.startActivity(intent);
			break;
		case 353:
			intent = new Intent(context, DdyDetailActivity.class);
			intent.putExtra("service_code", service_nid);
			context.startActivity(intent);
			break;
		case 354:
			intent = new Intent(context,EventDetailActivity.class);
			intent.putExtra("id", service_id);
			context.startActivity(intent);
			break;
		case 361://商品
			PageNavigator.openMallItem(context, product_id);
			break;
		case 1537://课程
			intent = new Intent(context, CourseDetailActivity.class);
			intent.putExtra("id", service_id);
			context.startActivity(intent);
			break;
		case 1580:
			intent = new Intent(context, DdyDetailActivity.class);
			intent.putExtra("service_code", service_nid);
			context.startActivity(intent);
			break;
		case 365:
			intent = new Intent(context, VideoDetailActivity.class);
			intent.putExtra("id", service_id);
			context.startActivity(intent);
			break;
		case 366:
			intent = new Intent(context, LiveDetailActivity.class);
			intent.putExtra("id", service_id);
			context.startActivity(intent);
			break;
		}
	}
	
	public String toJsString() {  
		return  JsonBeanUtil.toJsonString(this);
	}
}
