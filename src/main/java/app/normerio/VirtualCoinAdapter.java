/*
 * Shows each VirtualCoinBean as a row with its coin count and price, both formatted through string
 * resources. Tapping a row posts that bean to the supplied Handler, but only while selectable is
 * true; otherwise the tap shows loginHint as an error toast.
 */
package app.normerio;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;


public class VirtualCoinAdapter extends RecycledViewAdapter{

    private LayoutInflater inflater;
    Activity activity;
    Handler handler;
    /**
     * Gates every row tap: while false, a tap only shows loginHint, so the owner must set it true
     * before any bean reaches the handler.
     */
    public boolean selectable=false;
    String loginHint;
    /**
     * Used as Message.what for every message this adapter posts, with the tapped bean as
     * Message.obj.
     */
    int messageWhat = 0;
    int itemWidth;

    public VirtualCoinAdapter(Activity mActivity, String loginHint, Handler handler, int messageWhat) {
        this.activity = mActivity;
        this.inflater = LayoutInflater.from(activity);
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.loginHint = loginHint;
        itemWidth = (int)(AppState.screenScale * 74);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder pattern: the two TextViews are looked up once per inflated view and fetched from
        // the tag when a view is recycled.
        AttrViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.virtual_coin_buy_menu_item, null);
            holder = new AttrViewHolder();
            holder.coinNum = (TextView) convertView.findViewById(R.id.coin_num);
            holder.fee = (TextView) convertView.findViewById(R.id.fee);
            convertView.setTag(holder);
        } else {
            holder = (AttrViewHolder) convertView.getTag();
        }
        // Positions past the end of items return the view unbound, so a recycled view keeps the
        // texts of the row it showed before.
        if(position >= items.size()){
            return convertView;
        }
        String fee = ((VirtualCoinBean) items.get(position)).recharge_amount;
        String coinNum = ((VirtualCoinBean) items.get(position)).exchange_num;
        holder.coinNum.setText(activity.getString(R.string.virtual_coin_num, coinNum));
        holder.fee.setText(activity.getString(R.string.rmb_symbol, fee));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectable) {
                    DateTimeUtils.showErrorToast(activity, loginHint);
                    return;
                }

                // items.get(position) is evaluated at tap time, so if the list changed after
                // binding, the message carries whatever bean is now at that index.
                handler.sendMessage(handler.obtainMessage(messageWhat, items.get(position)));
            }
        });
        return convertView;
    }

    static class AttrViewHolder {
        TextView coinNum, fee;
    }
}
