/*
 * Renders after-sale requests as list rows. Each row shows the apply date, the order number, a
 * two-colour type-and-state line and the first goods entry, and tapping the goods opens the refund
 * detail screen. Rows come from the inherited items list, each cast to MallOrderAfterBackInfo. The
 * date is printed only where it differs from the previous row, so consecutive requests from the
 * same day share one header. The context must be an Activity, because the click casts it to start
 * the detail screen for a result.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderRefundDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderAfterBackGoods;
import cn.pelranor.zsyl.qmdd.personal.order.bean.MallOrderAfterBackInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.image.ImageCache;
import app.text.FormatUtils;

public class MallOrderAfterSaleAdapter extends RecycledViewAdapter {
	int pageMode = 1;
	private Context context;
	private LayoutInflater inflater;
	private String tag;
	int imageSize;

	public MallOrderAfterSaleAdapter(Context context, String tag) {
		this.tag = tag;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Thumbnail edge of 100 scaled pixels, used for both width and height.
		imageSize = (int) (100 * AppState.screenScale);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AfterSaleViewHolder holder;
		View view = null;
		// Positions beyond items return the recycled view unchanged, which is null when none was
		// passed in.
		if(position >= items.size()) return convertView;
		if (convertView == null) {
			holder = new AfterSaleViewHolder();
			view = inflater.inflate(R.layout.mall_order_after_sale_list_item, null);
			holder.orderTimeView = (TextView) view.findViewById(R.id.order_time);
			holder.orderNumView = (TextView) view.findViewById(R.id.order_num);
			holder.orderStateView = (TextView) view.findViewById(R.id.order_state);
			holder.image = (ImageView) view.findViewById(R.id.order_img);
			holder.goodsTitleView = (TextView) view.findViewById(R.id.goods_title);
			holder.goodsParamView = (TextView) view.findViewById(R.id.goods_param);
			holder.goodsLayout = (RelativeLayout) view.findViewById(R.id.order_goods);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AfterSaleViewHolder) view.getTag();
		}
		String date = FormatUtils.nullToEmpty(((MallOrderAfterBackInfo) items.get(position)).getApply_return_date());
		String id=FormatUtils.nullToEmpty(((MallOrderAfterBackInfo) items.get(position)).getId());
		final String order_num=FormatUtils.nullToEmpty(((MallOrderAfterBackInfo) items.get(position)).getOrder_num());
		final int order_type=((MallOrderAfterBackInfo) items.get(position)).getOrder_type();
		String type=FormatUtils.nullToEmpty(((MallOrderAfterBackInfo) items.get(position)).getChange_type_name());
		final int order_state=((MallOrderAfterBackInfo) items.get(position)).getOrder_state();
		String state=FormatUtils.nullToEmpty(((MallOrderAfterBackInfo) items.get(position)).getOrder_state_name());
		
		holder.orderTimeView.setText(date);
		// Visibility is reset first because a recycled row may still carry GONE from the row it
		// showed before.
		holder.orderTimeView.setVisibility(View.VISIBLE);
		// The date is hidden when it matches the row above. For example, rows dated A, A, B show
		// the date on rows 0 and 2 only.
		if(position>0){
			String lastDate=FormatUtils.nullToEmpty(((MallOrderAfterBackInfo) items.get(position-1)).getApply_return_date());
			if(lastDate.equals(date))
				holder.orderTimeView.setVisibility(View.GONE);
		}
		holder.orderNumView.setText(context.getResources().getString(R.string.mall_order_repair_order_num,order_num));
		
		String temp=context.getResources().getString(R.string.mall_order_repair_type,type,state);
		SpannableStringBuilder builder = new SpannableStringBuilder(temp);
		ForegroundColorSpan orangeSpan = new ForegroundColorSpan(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange));
		ForegroundColorSpan graySpan = new ForegroundColorSpan(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_gray));
		// The whole line is painted orange first. The same resource is then formatted with an
		// empty state, and its length marks where the state begins, so everything before it is
		// painted gray.
		builder.setSpan(orangeSpan, 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// For instance, if type "Refund" and state "Done" formatted as "Refund: Done", formatting
		// with "" gives "Refund: " of length 8. Characters 0 to 7 turn gray and "Done" stays
		// orange.
		int index=context.getResources().getString(R.string.mall_order_repair_type,type,"").length();
		// A zero-length prefix gets no gray span.
		if(index>0)
			builder.setSpan(graySpan, 0,index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.orderStateView.setText(builder);
		
		// Only the first goods entry is shown; an empty list clears the goods views.
		if(((MallOrderAfterBackInfo) items.get(position)).getGoods_datas().size()>0){
			String goods_img=FormatUtils.nullToEmpty(((MallOrderAfterBackGoods) ((MallOrderAfterBackInfo) items.get(position)).getGoods_datas().get(0)).getProduct_ico());
			String goods_name=FormatUtils.nullToEmpty(((MallOrderAfterBackGoods) ((MallOrderAfterBackInfo) items.get(position)).getGoods_datas().get(0)).getName());
			String goods_param=FormatUtils.nullToEmpty(((MallOrderAfterBackGoods) ((MallOrderAfterBackInfo) items.get(position)).getGoods_datas().get(0)).getJson_attr());
			holder.goodsTitleView.setText(goods_name);
			holder.goodsParamView.setText(context.getResources().getString(R.string.mall_order_repair_param, goods_param));
			ImageCache.showPicture(cacheKeys, holder.image, goods_img , imageSize, imageSize);
		} else {
			// Clearing is needed because a recycled row would otherwise keep showing the previous
			// request's goods.
			holder.goodsTitleView.setText("");
			holder.goodsParamView.setText("");
			holder.image.setImageDrawable(null);
		}
		
		// The listener is replaced on every bind. It captures this row's order number, state and
		// type as final locals and passes them as extras to MallOrderRefundDetailActivity.
		holder.goodsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("order_num",order_num);
				intent.putExtra("after_state",order_state);
				intent.putExtra("order_type",order_type);
				intent.setClass(context, MallOrderRefundDetailActivity.class);
				((Activity)context).startActivityForResult(intent, 1017);
			}
		
		});
		return view;
	}

	public class AfterSaleViewHolder {
		TextView orderTimeView;
		TextView orderNumView;
		TextView orderStateView;
		ImageView image;
		TextView goodsTitleView;
		TextView goodsParamView;
		RelativeLayout goodsLayout;
	}

}
