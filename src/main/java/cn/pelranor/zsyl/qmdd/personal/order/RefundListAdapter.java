/*
 * Builds the refund-request form for an order by inflating one view per RefundInfo and adding it
 * straight into a given LinearLayout. setRefunds copies the items in and calls refreshItems, which
 * rebuilds every row through buildItemView. Returnable items get selection, quantity, reason and
 * picture controls; the others get a plain row under a shared notice header. Edits are written
 * back into the RefundInfo objects held in refunds, and changes to selection or quantity are
 * signalled by sending message 2 to the supplied Handler. The reason and parameter pickers share
 * the popupWindow field, and release frees images and picture adapters.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.RefundInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import java.util.ArrayList;

import app.image.ImageCache;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;
import app.text.FormatUtils;

public class RefundListAdapter {
	Context context;
	int orderType, refundMode;
	int reasonTitleRes, cantNotifyRes;
	int smallPadding, gridColumnWidth, darkOrangeColor, blackColor;
	/**
	 * Items currently shown, in display order; each item's index is the position captured by its
	 * row's listeners.
	 */
	ArrayList<RefundInfo> refunds = new ArrayList<RefundInfo>();
	/**
	 * Image requests handed to ImageCache.showPicture for the product thumbnails, so release can
	 * recycle their bitmaps together.
	 */
	ArrayList imageRequests = new ArrayList();
	/**
	 * One picture grid adapter per returnable item, keyed by item position and reused when rows
	 * are rebuilt, so pictures attached to an item survive refreshItems.
	 */
	public SparseArray<PictureGridAdapter> picAdapters;
	/**
	 * The open picker popup, if any; the reason and parameter listeners dismiss it before
	 * replacing it, so at most one is held at a time.
	 */
	public PopupWindow popupWindow;
	LinearLayout container;
	private LayoutInflater inflater;
	ItemClickListener host;
	Handler handler;
	
	/**
	 * Nothing is drawn into the container until setRefunds or refreshItems runs.
	 */
	public RefundListAdapter(Context context, final ItemClickListener itemClickListener, int orderType, int refundMode, Handler handler, LinearLayout container) {
		picAdapters = new SparseArray<PictureGridAdapter>();
		host = itemClickListener;
		this.orderType = orderType;
		this.container = container;
		this.refundMode = refundMode;
		this.context = context;
		this.handler = handler;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reasonTitleRes = R.string.mall_order_refund_reason;
		// refundMode is tested before orderType, so modes 10 and 0 pick their notice whatever the
		// order type; when no branch matches, the field keeps its default of 0.
		if(refundMode==10)
			cantNotifyRes = R.string.mall_order_refund_fee_cant_notify;
		else if(refundMode==0)
			cantNotifyRes = R.string.mall_order_change_cant_notify;
		else if(orderType==361)
			cantNotifyRes = R.string.mall_order_refund_cant_notify;
		else if(orderType==351)
			cantNotifyRes = R.string.game_order_refund_cant_notify;
		else if(orderType==353 || orderType==1580)
			cantNotifyRes = R.string.ddy_order_refund_cant_notify;

		// Sizes scale with the screen factor and are truncated to whole pixels; at a scale of 3
		// the padding is 15 and the column unit 30, giving grid columns of 180.
		float scale = AppState.screenScale;
		smallPadding = (int) (5 * scale);
		gridColumnWidth = (int) (10 * scale);
		darkOrangeColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
		blackColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
	}

	/**
	 * Frees the thumbnail bitmaps and picture adapter caches and empties the item list;
	 * picAdapters is left null afterwards.
	 */
	public void release() {
		ImageCache.recycleBitmaps(imageRequests);
		refunds.clear();
		int picAdapterSize = picAdapters.size();
		for(int i=0; i<picAdapterSize; i++) {
			RecycledViewAdapter picAdapter = (PictureGridAdapter) picAdapters.valueAt(i);
			// A stored value may be null, hence the check.
			if(picAdapter != null)
				picAdapter.clearCache();
		}
		picAdapters.clear();
		picAdapters = null;
	}
	
	/**
	 * Sums the rback_price of each selected item, parsed as a double, with unselected items adding
	 * nothing, then formats the sum; selected items priced 12.5 and 7.5 give the formatted value
	 * of 20, and with none selected the total is 0.
	 */
	public String getSelectedTotal() {
		int size = refunds.size();
		double total = 0;
		for(int i=0; i<size; i++) {
			total += ((RefundInfo)refunds.get(i)).isSelect() ? FormatUtils.parseDouble(((RefundInfo)refunds.get(i)).getRback_price()) : 0;
		}
		return FormatUtils.formatDecimal(total);
	}
	
	/**
	 * Inflates a fresh view for the item at position, picks the returnable or non-returnable
	 * layout by if_return, fills it and wires its listeners; positions past the end give null.
	 * Every listener captures position, so it must still index the same item in refunds when it
	 * fires.
	 */
	public View buildItemView(final int position) {
		if(position>=refunds.size()) {
			return null;
		}
		final ItemViewHolder h;
		View convertView;
		int if_return = ((RefundInfo)refunds.get(position)).getIf_return();
		h = new ItemViewHolder();
		// An if_return of 1 marks a returnable item; only this layout has the fee, quantity,
		// reason and picture views, so those holder fields stay null for the other layout.
		if(if_return == 1) {
			convertView = inflater.inflate(R.layout.mall_order_refund_list_item, null);
	
			h.payFee = (TextView)convertView.findViewById(R.id.pay_fee);
			h.backFee = (TextView)convertView.findViewById(R.id.back_fee);
			h.selectRefund = (CheckBox)convertView.findViewById(R.id.select_refund);
			h.reasonTitle = (TextView)convertView.findViewById(R.id.reason_title);
			h.otherContent = (EditText)convertView.findViewById(R.id.other_content);
			h.otherTitleNum = (TextView)convertView.findViewById(R.id.other_title_num);
			h.otherTitle = (TextView)convertView.findViewById(R.id.other_title);
			h.reasonTypeView = (RelativeLayout)convertView.findViewById(R.id.reason_type_view);
			h.reasonType = (TextView)convertView.findViewById(R.id.reason_type);
			h.reasonParamView = (RelativeLayout)convertView.findViewById(R.id.reason_param_view);
			h.reasonParamTitle = (TextView)convertView.findViewById(R.id.reason_param_title);
			h.reasonDetailView = (RelativeLayout)convertView.findViewById(R.id.reason_detail_view);
			h.buyNum = (TextView)convertView.findViewById(R.id.goods_buy_num);
			h.numDown = (ImageView)convertView.findViewById(R.id.num_down);
			h.numUp = (ImageView)convertView.findViewById(R.id.num_up);
			h.picGrid = (SGridView)convertView.findViewById(R.id.discuss_pic_grid);
	
			if(refundMode == 0) {
				//	模式为0时不显示退款金额
				convertView.findViewById(R.id.return_fee_view).setVisibility(View.GONE);
			}
		} else {
			convertView = inflater.inflate(R.layout.mall_order_refund_list_cant_item, null);
			h.cantRefundTitle = (TextView)convertView.findViewById(R.id.cant_refund_title);
			h.cantRefundView = (RelativeLayout)convertView.findViewById(R.id.cant_refund_view);
			h.cantRefundView.setVisibility(View.GONE);
			h.goodsItemView = (RelativeLayout)convertView.findViewById(R.id.mall_order_goods_list_cant_item);
			h.cantRefundTitle.setText(cantNotifyRes);
		}

		h.orderImg = (ImageView)convertView.findViewById(R.id.order_img);
		h.orderTitle = (TextView)convertView.findViewById(R.id.order_title);
		h.orderParams = (TextView)convertView.findViewById(R.id.order_params);
		h.goodsPrice = (TextView)convertView.findViewById(R.id.order_goods_price);

		convertView.setTag(h);
		
		String product_id = FormatUtils.nullToEmpty(((RefundInfo)refunds.get(position)).getProduct_id());
		String product_pic = FormatUtils.nullToEmpty(((RefundInfo)refunds.get(position)).getProduct_pic());
		String product_name = FormatUtils.nullToEmpty(((RefundInfo)refunds.get(position)).getProduct_name());
		String product_price = FormatUtils.nullToEmpty(((RefundInfo)refunds.get(position)).getProduct_price());
		int num = ((RefundInfo)refunds.get(position)).getNum();
		String product_attr = FormatUtils.nullToEmpty(((RefundInfo)refunds.get(position)).getProduct_attr());
		FormatUtils.formatDecimalString(((RefundInfo)refunds.get(position)).getBack_price());
		((RefundInfo)refunds.get(position)).getRback_price();
		boolean selected = ((RefundInfo)refunds.get(position)).isSelect();

		int pic_size = (int) (100*AppState.screenScale);
		ImageCache.showPicture(imageRequests, h.orderImg, product_pic, pic_size, pic_size);
		h.orderTitle.setText(product_name);
		h.orderParams.setText(context.getString(R.string.mall_car_params, product_attr));
		// Shows the unit price with the purchased count, e.g. price 9.90 and count 2 as 9.90, two
		// tabs, then X2; returnable rows replace this with the bare price below.
		h.goodsPrice.setText(context.getString(R.string.rmb_symbol, product_price+"\t\tX"+num));
		
		// backBean is read once and captured by the listeners, so a row keeps its price-only or
		// price-plus-bean format until it is rebuilt.
		final int backBean;
		backBean = ((RefundInfo)refunds.get(position)).getRback_bean();
		
		if(if_return==1) {
			h.goodsPrice.setText(context.getString(R.string.rmb_symbol, product_price));
			String reason_detail = "";
			if(((RefundInfo)refunds.get(position)).getRefund_param() == null)
				reason_detail = "";
			else
				reason_detail = ((RefundInfo)refunds.get(position)).getRefund_param().ret_json_attr;
			
			h.selectRefund.setChecked(selected);
			h.reasonType.setText(reasonTitleRes);
			String reason_type = ((RefundInfo)refunds.get(position)).getReason_type();
			String reason_detail_text = ((RefundInfo)refunds.get(position)).getReason_detail();
			h.reasonTitle.setText(reason_type);
			h.otherContent.setText(reason_detail_text);
			// A positive rback bean makes both fee lines use the combined price-and-bean string,
			// otherwise the currency string alone; payFee shows back_price and backFee shows
			// rback_price.
			h.payFee.setText(backBean>0?context.getString(R.string.center_vip_mall_product_pb, 
					((RefundInfo)refunds.get(position)).getBack_price(), ((RefundInfo)refunds.get(position)).getBack_bean())
			:context.getString(R.string.rmb_symbol, ((RefundInfo)refunds.get(position)).getBack_price()));
			h.backFee.setText(backBean>0?context.getString(R.string.center_vip_mall_product_pb, 
					((RefundInfo)refunds.get(position)).getRback_price(), ((RefundInfo)refunds.get(position)).getRback_bean())
			:context.getString(R.string.rmb_symbol, ((RefundInfo)refunds.get(position)).getRback_price()));
			h.buyNum.setText(String.valueOf(((RefundInfo)refunds.get(position)).getChange_num()));

			// Reason views show only for selected items; the parameter row also needs refundMode 0
			// and a non-empty param_array.
			if(((RefundInfo)refunds.get(position)).isSelect()) {
				h.reasonTypeView.setVisibility(View.VISIBLE);
				h.reasonDetailView.setVisibility(View.VISIBLE);
				h.reasonParamView.setVisibility(((RefundInfo)refunds.get(position)).getParam_array().size()>0 && refundMode==0?View.VISIBLE : View.GONE);
			} else {
				h.reasonTypeView.setVisibility(View.GONE);
				h.reasonDetailView.setVisibility(View.GONE);
				h.reasonParamView.setVisibility(View.GONE);
			}
			h.reasonParamTitle.setText(reason_detail);
			h.otherTitle.setText(refundMode == 10 ? R.string.mall_order_refund_fee_reason_described : R.string.mall_order_refund_reason_described);
			h.otherTitleNum.setText(context.getString(R.string.mall_order_refund_reason_described_300, ((RefundInfo)refunds.get(position)).getReason_detail().length()));

			// Typing writes the description straight into the item and updates the length counter;
			// each rebuild inflates a new EditText, so a new watcher is attached every time.
			h.otherContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					((RefundInfo)refunds.get(position)).setReason_detail(s.toString());
					h.otherTitleNum.setText(context.getString(R.string.mall_order_refund_reason_described_300, s.toString().length()));
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});

			// Reuse keeps the item's picture adapter and its pictures across rebuilds; a new
			// adapter gets the host listener and this position so that clicks can be traced back
			// to the item.
			PictureGridAdapter picAdapter = (PictureGridAdapter) picAdapters.get(position);
			if(picAdapter == null) {
				picAdapter = new PictureGridAdapter(context, host, position, ((RefundInfo)refunds.get(position)).getRefund_pics());
				picAdapter.setPlaceholderRes(R.drawable.public_a5_1080_r1_c1);
				picAdapters.put(position, picAdapter);
			}
			picAdapter.setItemSize(gridColumnWidth * 6);
			h.picGrid.setColumnWidth(gridColumnWidth * 6);
			h.picGrid.setAdapter(picAdapter);
			
			LinearLayout select_refund_view = (LinearLayout) convertView.findViewById(R.id.select_refund_view);

			// A lone item is selected automatically and its select row is hidden, so the only item
			// cannot be deselected.
			if(refunds.size()==1) {
				select_refund_view.setVisibility(View.GONE);
				((RefundInfo)refunds.get(position)).setSelect(true);
				h.selectRefund.setChecked(true);
				h.reasonTypeView.setVisibility(View.VISIBLE);
				h.reasonDetailView.setVisibility(View.VISIBLE);
				h.reasonParamView.setVisibility(((RefundInfo)refunds.get(position)).getParam_array().size()>0 && refundMode==0?View.VISIBLE : View.GONE);
			}

			// Toggles selection, mirrors it on the checkbox and the reason views, then notifies
			// the handler in either case.
			select_refund_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(!((RefundInfo)refunds.get(position)).isSelect()) {
						((RefundInfo)refunds.get(position)).setSelect(true);
						h.selectRefund.setChecked(true);
						h.reasonTypeView.setVisibility(View.VISIBLE);
						h.reasonDetailView.setVisibility(View.VISIBLE);
						h.reasonParamView.setVisibility(((RefundInfo)refunds.get(position)).getParam_array().size()>0 && refundMode==0?View.VISIBLE : View.GONE);
					} else {
						((RefundInfo)refunds.get(position)).setSelect(false);
						h.selectRefund.setChecked(false);
						h.reasonTypeView.setVisibility(View.GONE);
						h.reasonDetailView.setVisibility(View.GONE);
						h.reasonParamView.setVisibility(View.GONE);
					}
					handler.sendMessage(handler.obtainMessage(2));
				}
			});
			//退货原因选择
			h.reasonTypeView.setOnClickListener(new RefundReasonClickListener(this, position, h, backBean));
			//退货参数选择
			h.reasonParamView.setOnClickListener(new RefundParamClickListener(this, position, h));

			// Raises the return count by one, up to the purchased count num; at 3 of 3 the click
			// does nothing. After the count is stored, the fee texts are rebuilt from the item's
			// getters and the handler is notified.
			h.numUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int change_num = ((RefundInfo)refunds.get(position)).getChange_num();
					if(change_num < num) {
						change_num = change_num + 1; 
						((RefundInfo)refunds.get(position)).setChange_num(change_num);
						h.payFee.setText(backBean>0?context.getString(R.string.center_vip_mall_product_pb, 
											((RefundInfo)refunds.get(position)).getBack_price(), ((RefundInfo)refunds.get(position)).getBack_bean())
								:context.getString(R.string.rmb_symbol, ((RefundInfo)refunds.get(position)).getBack_price()));
					
						h.backFee.setText(backBean>0?context.getString(R.string.center_vip_mall_product_pb, 
											((RefundInfo)refunds.get(position)).getRback_price(), ((RefundInfo)refunds.get(position)).getRback_bean())
								:context.getString(R.string.rmb_symbol, ((RefundInfo)refunds.get(position)).getRback_price()));
						h.buyNum.setText(change_num+"");
						handler.sendMessage(handler.obtainMessage(2));
					}
				}
			});
			// Lowers the return count by one but never below 1; at 1 the click is ignored and no
			// message is sent.
			h.numDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int change_num = ((RefundInfo)refunds.get(position)).getChange_num();
					if(change_num > 1) {
						change_num = change_num - 1;
						((RefundInfo)refunds.get(position)).setChange_num(change_num);
						h.payFee.setText(backBean>0?context.getString(R.string.center_vip_mall_product_pb, 
											((RefundInfo)refunds.get(position)).getBack_price(), ((RefundInfo)refunds.get(position)).getBack_bean())
								:context.getString(R.string.rmb_symbol, ((RefundInfo)refunds.get(position)).getBack_price()));
						
						h.backFee.setText(backBean>0?context.getString(R.string.center_vip_mall_product_pb, 
											((RefundInfo)refunds.get(position)).getRback_price(), ((RefundInfo)refunds.get(position)).getRback_bean())
								:context.getString(R.string.rmb_symbol, ((RefundInfo)refunds.get(position)).getRback_price()));
						h.buyNum.setText(change_num+"");
						handler.sendMessage(handler.obtainMessage(2));
					}
				}
			});

		} else {
			h.cantRefundView.setVisibility(View.GONE);
			// The notice header heads each run of non-returnable items: it appears on the first
			// item or right after a returnable one. For returnable, returnable, not, not, it shows
			// only at index 2. Short-circuit evaluation keeps position-1 from being read at 0.
			if(position==0 || ((RefundInfo)refunds.get(position-1)).getIf_return()==1) {
				h.cantRefundView.setVisibility(View.VISIBLE);
				h.goodsItemView.setBackgroundResource(R.drawable.show_white_bg_gray_top_bottom_line);
			} else {
				h.goodsItemView.setBackgroundResource(R.drawable.show_white_bg_gray_bottom_line);
			}
			h.goodsItemView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
		}

		return convertView;
	}

	/**
	 * Copies the given items in and then empties the caller's list; null leaves the form
	 * unchanged.
	 */
	public void setRefunds(ArrayList refunds) {
		if(refunds != null) {
			this.refunds.clear();
			this.refunds.addAll(refunds);
			refunds.clear();
			refreshItems();
		}
	}
	
	/**
	 * Rebuilds all rows from scratch, appending a spacer of 5 scaled pixels after each returnable
	 * item only.
	 */
	public void refreshItems() {
		container.removeAllViews();

		int itemSize = refunds.size();

		for(int i=0; i<itemSize; i++) {
			container.addView(buildItemView(i));
			if (((RefundInfo)refunds.get(i)).getIf_return() == 1) {
				View view = new View(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (5*AppState.screenScale));
				view.setLayoutParams(params);

				container.addView(view, params);
			}
		}
	}

	/**
	 * Views of one row; which fields are set depends on the layout chosen in buildItemView.
	 */
	public class ItemViewHolder {
		ImageView orderImg, numDown, numUp;
		TextView orderTitle, orderParams, goodsPrice, payFee, backFee, reasonTitle, otherTitle, otherTitleNum, reasonType, reasonParamTitle, cantRefundTitle, buyNum;
		CheckBox selectRefund;
		EditText otherContent;
		RelativeLayout reasonTypeView, reasonParamView, cantRefundView, goodsItemView, reasonDetailView;
		SGridView picGrid;
	}
}
