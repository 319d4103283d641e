/*
 * Lists a person's VIP goods shelving records, one row per PersonGoodsShelvesRecordInfo in the
 * inherited items list. getView reuses row views through a ViewHolder stored as the view tag, then
 * reads the record at the position. It uses shelves_state to choose the detail texts and whether
 * the order and pay sections show. The order section's click listener opens the order detail for
 * state 0, or the refund detail for state 3, using the record's order number.
 */
package app.sydenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonGoodsShelvesRecordInfo;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderRefundDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.text.FormatUtils;

/**
 * 功能：个人vip商品上架记录列表
 */
public class SydeNexRecordAdapter extends RecycledViewAdapter{
    private LayoutInflater inflater;
    private Context context;
    String userKey;
    Handler handler;
    int imageSize;
    int scale = 0;

    /**
     * imageSize is 100 scaled by screen scale, for example 150 at a scale of 1.5.
     */
    public SydeNexRecordAdapter(Context context, String userKey, Handler handler) {
        this.context = context;
        this.userKey = userKey;
        this.handler = handler;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageSize = (int)(100 * AppState.screenScale);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // A new row is inflated and its child views are looked up once. Recycled rows get their
        // holder back from the tag instead.
        if (convertView == null) {
            view = inflater.inflate(R.layout.personal_vip_mall_record_item, null);
            holder = new ViewHolder();
            holder.mToOrderView = view.findViewById(R.id.to_order_view);
            holder.mShelvesState = view.findViewById(R.id.shelves_state);
            holder.mTime = view.findViewById(R.id.time);
            holder.mShelvesDetail = view.findViewById(R.id.shelves_detail);
            holder.mOrderNum = view.findViewById(R.id.order_num);
            holder.mPrice = view.findViewById(R.id.price);
            holder.mBeans = view.findViewById(R.id.beans);
            holder.mCount = view.findViewById(R.id.count);
            holder.mPay = view.findViewById(R.id.pay);
            holder.mShelvesDetailShow = view.findViewById(R.id.shelves_detail_show);
            holder.mPayView = view.findViewById(R.id.pay_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a position past the end of items, the row is returned without binding.
        if (position >= items.size()) return view;

        final String time = FormatUtils.nullToEmpty(((PersonGoodsShelvesRecordInfo) items.get(position)).getTime());
        final String shelvesStateName = FormatUtils.nullToEmpty(((PersonGoodsShelvesRecordInfo) items.get(position)).getShelves_state_name());
        final int shelvesState = ((PersonGoodsShelvesRecordInfo) items.get(position)).getShelves_state();
        final int buyBean = ((PersonGoodsShelvesRecordInfo) items.get(position)).getBuy_bean();
        final String buyAmount = FormatUtils.nullToEmpty(((PersonGoodsShelvesRecordInfo) items.get(position)).getBuy_amount());
        final String buyPrice = FormatUtils.nullToEmpty(((PersonGoodsShelvesRecordInfo) items.get(position)).getBuy_price());
        // Unlike the other strings, the order number is used exactly as returned, with no
        // nullToEmpty.
        final String newOrderNum = ((PersonGoodsShelvesRecordInfo) items.get(position)).getNew_order_num();
        // Both sections are hidden first because a recycled row may still show them from its
        // previous record. Only states 0 and 3 turn them back on.
        holder.mToOrderView.setVisibility(View.GONE);
        holder.mPayView.setVisibility(View.GONE);
        // States 0 and 3 show price and beans; states 1 and 2 show the amount with the currency
        // string. State 3 reuses the state1 detail text. Any other state value leaves both detail
        // texts as the recycled row last had them.
        switch (shelvesState) {
            case 0:
                holder.mToOrderView.setVisibility(View.VISIBLE);
                holder.mPayView.setVisibility(View.VISIBLE);
                holder.mShelvesDetail.setText(context.getString(R.string.center_vip_mall_product_state0));
                holder.mShelvesDetailShow.setText(context.getString(R.string.center_vip_mall_product_pb, buyPrice, buyBean));
                break;
            case 1:
                holder.mShelvesDetail.setText(context.getString(R.string.center_vip_mall_product_state1));
                holder.mShelvesDetailShow.setText(context.getString(R.string.rmb_symbol, buyAmount));
                break;
            case 2:

                holder.mShelvesDetail.setText(context.getString(R.string.center_vip_mall_product_state2));
                holder.mShelvesDetailShow.setText(context.getString(R.string.rmb_symbol, buyAmount));
                break;
            case 3:
                holder.mToOrderView.setVisibility(View.VISIBLE);
                holder.mPayView.setVisibility(View.VISIBLE);
                holder.mShelvesDetail.setText(context.getString(R.string.center_vip_mall_product_state1));
                holder.mShelvesDetailShow.setText(context.getString(R.string.center_vip_mall_product_pb, buyPrice, buyBean));
                break;

        }
        holder.mShelvesState.setText(shelvesStateName);
        holder.mTime.setText(time);
        holder.mPrice.setText(context.getString(R.string.rmb_symbol, buyPrice));
        holder.mBeans.setText(String.valueOf(buyBean));
        holder.mPay.setText(((PersonGoodsShelvesRecordInfo) items.get(position)).getPay_type_name());
        // The count is shown as the number followed by the R.string.ship text.
        holder.mCount.setText(((PersonGoodsShelvesRecordInfo) items.get(position)).getBuy_count() + context.getString(R.string.ship));
        holder.mOrderNum.setText(newOrderNum);
        // A new listener is set on every bind and replaces the one from the row's previous record.
        // It captures this record's final shelvesState and newOrderNum.
        holder.mToOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shelvesState == 0) {
                    // The context given to the constructor must be an Activity, or this cast fails
                    // on click.
                    final Activity activity = (Activity) context;
                    Intent intent = new Intent();
                    intent.putExtra("order_num", newOrderNum);
                    intent.setClass(context, MallOrderDetailActivity.class);
                    // Request code 1017 lets the hosting activity recognise the result when the
                    // order detail closes.
                    activity.startActivityForResult(intent, 1017);
                } else if (shelvesState == 3) {
                    // The refund detail opens without a result request. It carries order_type 361
                    // and shelves 1 along with the order number.
                    Intent intentIn = new Intent();
                    intentIn.putExtra("order_num", newOrderNum);
                    intentIn.putExtra("order_type", 361);
                    intentIn.putExtra("shelves", 1);
                    intentIn.setClass(context, MallOrderRefundDetailActivity.class);
                    context.startActivity(intentIn);
                }
            }
        });
        return view;
    }
//personal_vip_mall_record_item
    public class ViewHolder {
        /**
         * Shown only for states 0 and 3; it is the click target for the order and refund screens.
         */
        RelativeLayout mToOrderView;
        TextView mTime;
        TextView mShelvesState;
        TextView mShelvesDetail;
        TextView mPay;
        TextView mBeans;
        TextView mPrice;
        TextView mCount;
        TextView mOrderNum;
        TextView mShelvesDetailShow;
        /**
         * Shown only for states 0 and 3, together with mToOrderView.
         */
        LinearLayout mPayView;
    }
}
