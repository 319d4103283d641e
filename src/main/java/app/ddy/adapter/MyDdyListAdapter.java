/*
 * Turns a list of MyDdyInfo.ItemBean orders into rows of an inflated item layout, and reuses
 * recycled rows through an OrderHolder kept in each view's tag. For each row, getView fills the
 * texts and icon and attaches one shared click listener to the club, cancel, pay and sign buttons.
 * It then decides which action buttons to show from the item's can_* checks. Cancel clicks are not
 * handled here; they are posted to the supplied Handler with the message code given at
 * construction. Pay buttons in the countdown state are collected in countdownButtons, which
 * refreshCountdowns walks and setData/setDataList empty before new data arrives.
 */
package app.ddy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyApplyEvaluateActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyEvaluateDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.MyDdyRefundDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 我的订阅列表适配器
 *
 */
public class MyDdyListAdapter extends RecycledViewAdapter {

    Context context;

    /**
     * Sent as the "order_type" extra when the pay button opens PayActivity.
     */
    int orderType = 353;

    private Handler handler;
    private int messageWhat;
    private final LayoutInflater inflater;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it only ever
     * refers to the most recently bound row.
     */
    private OrderHolder holder;

    public MyDdyListAdapter(Context context, Handler handler, int messageWhat) {
        super();
        this.context = context;
        this.handler = handler;
        this.messageWhat = messageWhat;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Icon size scales with the screen; for example, a screenScale of 1.5 requests images of
        // 90x90.
        int itemWidth = (int) (60 * AppState.screenScale);
        // Bottom padding applied under the fee text when the row has no control bar, so the row
        // keeps its spacing.
        bottomPadding = (int) (14 * AppState.screenScale);
        imageOptions = new ImageRequest2(itemWidth, itemWidth).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        grayColor = context.getResources().getColor(R.color.black_535353);
        orangeColor = context.getResources().getColor(R.color.orange_ff7e00);
    }

    /**
     * Holds only pay Buttons whose tag is an effective_time string; refreshCountdowns reads that
     * tag, so nothing else may be added here.
     */
    public ArrayList countdownButtons = new ArrayList<>();
    int grayColor;
    int orangeColor;
    int grayBackground = R.drawable.rounded_corners_gray_aaaaaa_7dp;
    int orangeBackground = R.drawable.rounded_corners_orange_7dp;

    int bottomPadding;

    /**
     * 根据数据显示view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final MyDdyInfo.ItemBean item;
        final String orderNum;
        // Positions past the end of items return convertView untouched, which is null if no view
        // was passed in.
        if (position >= items.size()) return convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.my_ddy_list_item, null);
            holder = new OrderHolder();
            holder.typeName = view.findViewById(R.id.order_type_name);
            holder.clubName = (Button) view.findViewById(R.id.type_club_name);
            holder.state = (TextView) view.findViewById(R.id.state);
            holder.icon = (MyImageView) view.findViewById(R.id.ico);
            // The image request is bound once per created row; later binds only change its url.
            holder.icon.imageLoader = new ImageRequest(context, imageOptions).into(holder.icon);
            holder.title = (TextView) view.findViewById(androidx.media.R.id.title);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.content = (TextView) view.findViewById(com.bun.miitmdid.R.id.content);
            holder.fee = (TextView) view.findViewById(R.id.fee);
            holder.controlBar = (View) view.findViewById(R.id.ddy_apply_contrl_bottom_view);
            // Hidden at creation; the visibility is decided again for every item further down.
            holder.controlBar.setVisibility(View.GONE);

            holder.cancelButton = (Button) view.findViewById(R.id.cancel);
            holder.payButton = (Button) view.findViewById(R.id.pay_cost);
            holder.signButton = (Button) view.findViewById(R.id.btn_sign);
            view.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }
        item = (MyDdyInfo.ItemBean) items.get(position);
        orderNum = item.order_num;
        String effective_time = item.effective_time;
        holder.typeName.setText(item.order_type_name);
        holder.clubName.setText(item.club_name);
        holder.state.setText(item.state_name);
        holder.title.setText(item.service_name);
        holder.type.setText(HtmlUtils.fromHtml(item.show_type));
        holder.fee.setText(item.show_fee);
        holder.content.setText(HtmlUtils.fromHtml(item.service_content));
        holder.icon.imageLoader.url(item.service_pic).build();
        // A new listener is built on every bind and captures this row's item, position and
        // orderNum. This way a recycled view always acts on the item it currently shows.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.type_club_name:
                        Intent intent = new Intent();
                        intent.putExtra("club_id", item.club_id);
                        intent.putExtra("club_name", item.club_name);
                        intent.setClass(context, ClubDetailActivity.class);
                        context.startActivity(intent);
                        break;
                    case R.id.cancel:
                        // Whatever label the cancel button carries (cancel, delete, refund or
                        // refund cancel), the click sends the same message: messageWhat, arg1 0
                        // and arg2 the row position.
                        handler.sendMessage(handler.obtainMessage(messageWhat, 0, position));
                        break;
                    case R.id.pay_cost:
                        // The pay button also serves as the evaluate button. Only the countdown
                        // state (2) opens payment; state 1 shows a button that this branch skips.
                        // The evaluate checks below follow without an else, so they are decided
                        // independently of can_pay().
                        if (item.can_pay() == 2) {
                            Intent payIntent = new Intent();
                            payIntent.setClass(context, PayActivity.class);
                            payIntent.putExtra("order_num", orderNum);
                            payIntent.putExtra("price", item.service_fee);
                            payIntent.putExtra("order_type", orderType);
                            ((Activity) context).startActivityForResult(payIntent, 1033);
                        }
                        int canEvalateCode = item.can_evauate();
                        if (canEvalateCode == 1) {
                            Intent evaluateIntent = new Intent(context, MyDdyApplyEvaluateActivity.class);
                            evaluateIntent.putExtra("order_num", item.order_num);
                            // The item is cast to SimpleBean to read its id for the evaluate
                            // screens.
                            evaluateIntent.putExtra("gf_service_data_id", ((SimpleBean) item).id);
                            ((Activity) context).startActivityForResult(evaluateIntent, 1017);
                        }else if (canEvalateCode==2) {
                            Intent evaluateIntent = new Intent(context, MyDdyEvaluateDetailActivity.class);
                            evaluateIntent.putExtra("order_num", item.order_num);
                            evaluateIntent.putExtra("gf_service_data_id", ((SimpleBean) item).id);
                            ((Activity) context).startActivity(evaluateIntent);
                        }
                        break;
                }
            }
        };
        holder.clubName.setOnClickListener(clickListener);
        holder.cancelButton.setOnClickListener(clickListener);
        // All three action buttons are hidden on each bind, so a recycled row drops the buttons of
        // its previous item; only the checks below make them visible again. Nothing in this method
        // shows the sign button.
        holder.cancelButton.setVisibility(View.GONE);
        holder.payButton.setOnClickListener(clickListener);
        holder.payButton.setVisibility(View.GONE);
        holder.signButton.setOnClickListener(clickListener);
        holder.signButton.setVisibility(View.GONE);
        // An empty r_order_num opens the order detail keyed by order_num; any other value opens
        // the refund detail keyed by r_order_num.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (item.r_order_num.length() == 0) {
                    intent.setClass(context, MyDdyDetailActivity.class);
                    intent.putExtra("order_num", orderNum);
                }
                else {
                    intent.setClass(context, MyDdyRefundDetailActivity.class);
                    intent.putExtra("order_num", item.r_order_num);
                }
                ((Activity) context).startActivityForResult(intent, 1033);
            }
        });
        // A control string that is blank after trimming (for example "  ") hides the control bar
        // and gives the fee bottomPadding. A non-blank string shows the bar with no padding.
        holder.fee.setPadding(0, 0, 0, item.control.trim().length() > 0 ? 0 : bottomPadding);
        holder.controlBar.setVisibility(item.control.trim().length() > 0 ? View.VISIBLE : View.GONE);
        // These four checks share one button and run in order, so when several hold, the last one
        // decides the label. For example, with can_cancel and can_refund both true, the label ends
        // up as service_order_pay_cancel.
        if (item.can_cancel()) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setText(R.string.order_cancel);
            holder.cancelButton.setBackgroundResource(grayBackground);
            holder.cancelButton.setTextColor(grayColor);
        }

        if (item.can_del()) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setText(R.string.service_order_del);
            holder.cancelButton.setBackgroundResource(grayBackground);
            holder.cancelButton.setTextColor(grayColor);

        }

        if (item.can_refund()) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setText(R.string.service_order_pay_cancel);
            holder.cancelButton.setBackgroundResource(grayBackground);
            holder.cancelButton.setTextColor(grayColor);

        }
        if (item.can_refund_cancel()) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setText(R.string.refund_cancel);
            holder.cancelButton.setBackgroundResource(grayBackground);
            holder.cancelButton.setTextColor(grayColor);

        }

        // A recycled row may still be tracked from its previous item, so it is dropped before this
        // item decides whether it shows a countdown.
        countdownButtons.remove(holder.payButton);
        // Values other than 1 and 2 leave the pay button hidden from the reset above. State 2
        // stores effective_time in the tag and registers the button for countdown updates.
        switch (item.can_pay()) {
            case 1:
                holder.payButton.setTag("");
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setBackgroundResource(grayBackground);
                holder.payButton.setText(context.getString(R.string.order_pay_btn));
                holder.payButton.setTextColor(grayColor);
                break;
            case 2:
                holder.payButton.setTag(effective_time);
                // Added on every bind in the countdown state; it was removed above, so it is
                // tracked once.
                countdownButtons.add(holder.payButton);
                holder.payButton.setVisibility(View.VISIBLE);
                // The label shows the remaining time until effective_time, and refreshCountdowns
                // keeps it current.
                String countDown = DateUtil.formatInterval(effective_time, false);
                holder.payButton.setText(context.getString(R.string.order_pay_count_down, countDown));
                holder.payButton.setBackgroundResource(orangeBackground);
                holder.payButton.setTextColor(orangeColor);
                break;

        }
        // This runs after the pay switch on the same button. An evaluate state of 1 or 2
        // overwrites the pay label and colours, but leaves the tag and any countdownButtons entry
        // as they were.
        switch (item.can_evauate()){
            case 1:
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setText(R.string.evaluate);
                holder.payButton.setBackgroundResource(orangeBackground);
                holder.payButton.setTextColor(orangeColor);
                break;
            case 2:
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setText(R.string.evaluated);
                holder.payButton.setBackgroundResource(grayBackground);
                holder.payButton.setTextColor(grayColor);
                break;
        }


        return view;
    }

    private View.OnClickListener clickListener;

    @Override
    public void setData(ArrayList datas) {
        countdownButtons.clear();
        setDataList(datas, true);
    }

    @Override
    public void setDataList(ArrayList list, boolean clear) {
        // Emptying the list before rebinding means no button stays tracked with a time from data
        // that is no longer shown.
        countdownButtons.clear();
        super.setDataList(list, clear);
    }

    /**
     * 刷新支付倒计时，有倒计时结束的按钮时返回true
     */
    public boolean refreshCountdowns() {
        // Each tracked button whose stored time is still later keeps the countdown text with a
        // freshly formatted interval. Once the time passes, the button is removed through the
        // iterator, which avoids a ConcurrentModificationException, and is restored to the gray
        // pay style. The method returns true if at least one button expired during this pass.
        boolean isUpdate = false;
        Iterator<Button> iterator = ((ArrayList<Button>) countdownButtons).iterator();
        while (iterator.hasNext()) {
            Button btn = iterator.next();
            // The tag is never null here because buttons are only added in can_pay() state 2,
            // right after their tag is set to effective_time.
            String time = btn.getTag().toString();
            if (DateTimeUtils.isLaterThan(time, null)) {
                String countDown = DateUtil.formatInterval(time, false);
                btn.setText(context.getString(R.string.order_pay_count_down, countDown));
            } else {
                iterator.remove();
                btn.setBackgroundResource(grayBackground);
                btn.setTextColor(grayColor);
                btn.setText(context.getString(R.string.order_pay_btn));
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * 显示子view的类
     */
    public class OrderHolder {
        TextView typeName;
        Button clubName;
        TextView state;
        MyImageView icon;
        TextView title;
        TextView type;
        TextView fee;
        TextView content;
        View controlBar;
        Button cancelButton;
        /**
         * Shows the pay label, the countdown or the evaluate label, depending on the item's state.
         */
        Button payButton;
        Button signButton;
    }
}
