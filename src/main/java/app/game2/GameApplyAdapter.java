/*
 * Binds game application records (MyGameApplyInfo.DatasBean items) to list rows, showing title,
 * game data, a colored fee, the order state, a logo and a countdown to the effective time. getView
 * reuses rows through ViewHolder tags, and each row whose effective time passes the isLaterThan
 * check has its countdown TextView added to countdownViews, with the time string stored as its
 * tag. refreshCountdowns walks that shared list to rewrite the remaining time and then asks the
 * list to redraw. Tapping a row opens MyGameApplyDetailActivity for that order number with
 * startActivityForResult, so context must be an Activity.
 */
package app.game2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.MyGameApplyDetailActivity;
import cn.pelranor.zsyl.qmdd.game.bean.MyGameApplyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.ArrayList;

public class GameApplyAdapter extends RecycledViewAdapter {
    private final LayoutInflater inflater;
    /**
     * One span object is reused for every row's fee text; its color is read once in the
     * constructor from text_color2.
     */
    private final ForegroundColorSpan feeSpan;
    Context context;
    private Handler handler;
    int grayColor;
    int orangeColor;

    public GameApplyAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        feeSpan = new ForegroundColorSpan(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2));
        // Row logo size is 97×70 scaled by AppState.screenScale; at a scale of 2.0 the request is
        // 194×140.
        imageOptions = new ImageRequest2((int) (97 * AppState.screenScale), (int) (70 * AppState.screenScale)).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
        grayColor = context.getResources().getColor(R.color.gray_909090);
        orangeColor = context.getResources().getColor(R.color.orange_ff7e00);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Empty data or a position past the end returns convertView unchanged, which is null when
        // no recycled row was passed in.
        if (items.size() <= 0) {
            return convertView;
        }
        if (position >= items.size()) {
            return convertView;
        }
        // A new row inflates the layout and caches its child views in a ViewHolder on the tag;
        // recycled rows read the holder back instead of calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_apply_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(androidx.media.R.id.title);
            viewHolder.downtimeView = (TextView) convertView.findViewById(R.id.pay_downtime);
            viewHolder.orderStateView = (TextView) convertView.findViewById(R.id.order_state);
            viewHolder.contentView = (TextView) convertView.findViewById(com.bun.miitmdid.R.id.content);
            viewHolder.feeView = (TextView) convertView.findViewById(R.id.fee);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.ico);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // orderNum is final because the click listener below captures it.
        final String orderNum = ((MyGameApplyInfo.DatasBean) items.get(position)).order_num;
        String order_state_name = ((MyGameApplyInfo.DatasBean) items.get(position)).order_state_name;
        String show_title = ((MyGameApplyInfo.DatasBean) items.get(position)).show_title;
        String show_game_data = ((MyGameApplyInfo.DatasBean) items.get(position)).show_game_data;
        String show_fee = ((MyGameApplyInfo.DatasBean) items.get(position)).show_fee;
        int order_state = ((MyGameApplyInfo.DatasBean) items.get(position)).order_state;
        int order_type = ((MyGameApplyInfo.DatasBean) items.get(position)).order_type;
        String game_logo = ((MyGameApplyInfo.DatasBean) items.get(position)).game_logo;
        String effectiveTime = FormatUtils.nullToEmpty(((MyGameApplyInfo.DatasBean) items.get(position)).effective_time);
        viewHolder.orderStateView.setText(order_state_name);
        // Gray when order_state is 3 or the state name equals the cancel_already string, orange
        // otherwise; order_state_name must not be null at this point.
        viewHolder.orderStateView.setTextColor(order_state == 3 || order_state_name.equals(context.getString(R.string.cancel_already)) ? grayColor : orangeColor);
        new ImageRequest(context, imageOptions).into(viewHolder.logoView).url(game_logo).build();
        viewHolder.titleView.setText(show_title);
        viewHolder.contentView.setText(show_game_data);
        SpannableString span = new SpannableString(show_fee);
        // Coloring starts at index 5, so the first five characters keep the default color and
        // show_fee needs at least five characters; for a 12-character fee string, characters 5
        // through 11 are colored.
        span.setSpan(feeSpan, 5, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.feeView.setText(span);
        // The effective time is kept on the countdown view's tag so refreshCountdowns can
        // recompute the text without looking up the item.
        viewHolder.downtimeView.setTag(effectiveTime);
        if (DateTimeUtils.isLaterThan(effectiveTime, null)) {
            viewHolder.downtimeView.setText(DateUtil.formatInterval(effectiveTime, false));
            // Recycled rows reuse the same TextView, so the contains check keeps each view in
            // countdownViews once; a view whose time has passed stays in the list but is given
            // empty text.
            if (!countdownViews.contains(viewHolder.downtimeView)) {
                countdownViews.add(viewHolder.downtimeView);
            }
        } else {
            viewHolder.downtimeView.setText("");
        }
        // A new listener is set on each bind, replacing the one left from the row's earlier
        // position.
        convertView.findViewById(R.id.game_apply_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //全部跳报名记录详情页面
                Intent intent = new Intent();
                // The result comes back to the hosting activity under request code 1033.
                intent.setClass(context, MyGameApplyDetailActivity.class);
                intent.putExtra("order_num", orderNum);
                ((Activity) context).startActivityForResult(intent, 1033);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView orderStateView;
        TextView titleView;
        TextView contentView;
        TextView feeView;
        TextView downtimeView;
        ImageView logoView;
    }


    /**
     * Holder of the row currently being bound; getView reassigns it on every call.
     */
    private ViewHolder viewHolder;
    /**
     * Filled only by getView and read by refreshCountdowns.
     */
    public ArrayList<TextView> countdownViews = new ArrayList<>();

    /**
     * Rewrites each listed countdown from the time string on its tag, stopping at the first whose
     * time no longer passes isLaterThan; views after it keep their previous text until a later
     * call or a rebind. notifyDataSetChanged then rebinds the visible rows through getView.
     */
    public void refreshCountdowns() {
        for (TextView downtimeView : countdownViews) {
            String time = downtimeView.getTag().toString();
            if (DateTimeUtils.isLaterThan(time, null)) {
                downtimeView.setText(DateUtil.formatInterval(time, false));
            } else {
                break;
            }
        }
        notifyDataSetChanged();
    }

}
