/*
 * Binds each application row from the item and its state_bean flags, where a flag equal to 1 makes
 * an action available, and passes button taps to the owning screen through handler. A row shows
 * the product picture, title, state name, service time range and address. Buttons are shown,
 * labelled and wired on every getView call, so a recycled row never keeps an earlier application's
 * actions. The screen reads the action from arg1, the row position from arg2 and the state from
 * obj.
 */
package cn.pelranor.zsyl.qmdd.personal.service;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.ServerStateBean;
import cn.pelranor.zsyl.qmdd.personal.service.bean.ServerApplyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

/**
 * The user's service applications. Each row offers what its state allows: cancel or delete
 * (action 0), pay, confirm or evaluate (action 1) and the sign-in code (action 3); a tap sends
 * the handler what 5 with the action, the row and the row's state.
 */
public class ServiceListAdapter extends RecycledViewAdapter<ServerApplyDetailInfo.DatasBean> {
    Context context;
    Handler handler;
    int iconSize;

    public ServiceListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Icon size is computed once: 60 units times screenScale, e.g. 120 pixels at 2.
        iconSize = (int) (60 * AppState.screenScale);
    }

    class ViewHolder {
        ImageView icon;
        TextView titleView, stateView, timeView, addressView;
        Button leftButton, rightButton, signButton;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.service_apply_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.item_icon);
            holder.titleView = (TextView) view.findViewById(R.id.item_name);
            holder.stateView = (TextView) view.findViewById(R.id.state_name);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.addressView = (TextView) view.findViewById(R.id.address);
            holder.leftButton = (Button) view.findViewById(R.id.left_btn);
            holder.rightButton = (Button) view.findViewById(R.id.right_btn);
            holder.signButton = (Button) view.findViewById(R.id.sign_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ServerApplyDetailInfo.DatasBean item = items.get(position);
        // Each item must carry a state_bean, because its fields are read directly below.
        final ServerStateBean state = item.state_bean;
        ImageCache.showPicture(cacheKeys, holder.icon, item.getProduct_ico(), iconSize, iconSize);
        holder.titleView.setText(FormatUtils.nullToEmpty(item.getProduct_title()));
        holder.stateView.setText(FormatUtils.nullToEmpty(item.getState_name()));
        // Start and end are joined with " - ", and a missing value becomes empty, so a row without
        // an end time shows text ending in the separator.
        holder.timeView.setText(FormatUtils.nullToEmpty(item.servic_time_star) + " - " + FormatUtils.nullToEmpty(item.servic_time_end));
        holder.addressView.setText(FormatUtils.nullToEmpty(item.service_address));
        // One left button serves both cancel and delete: cancel wins when both flags are 1, and
        // the button is hidden when neither is.
        holder.leftButton.setVisibility(state.cancel == 1 || state.del == 1 ? View.VISIBLE : View.GONE);
        holder.leftButton.setText(state.cancel == 1 ? R.string.cancel_btn : R.string.delete_btn);
        holder.rightButton.setVisibility(state.pay == 1 || state.commit == 1 || state.evaluate == 1 ? View.VISIBLE : View.GONE);
        // Label priority is pay, then commit, then evaluate, e.g. pay 0, commit 1, evaluate 1
        // shows the commit label. When all three are 0 the evaluate label is set, but the button
        // is hidden.
        holder.rightButton.setText(state.pay == 1 ? R.string.pay_btn : state.commit == 1 ? R.string.commit_btn : R.string.evaluate);
        holder.signButton.setVisibility(state.sign == 1 ? View.VISIBLE : View.GONE);
        // New listeners on every bind make a recycled button report this row's position and state,
        // not those of the row it showed before. Actions 0, 1 and 3 are sent; 2 is not.
        holder.leftButton.setOnClickListener(new ActionClick(0, position, state));
        holder.rightButton.setOnClickListener(new ActionClick(1, position, state));
        holder.signButton.setOnClickListener(new ActionClick(3, position, state));
        return view;
    }

    /**
     * Captures one button's action, row position and state when the row is bound, so a tap can
     * report them without looking the row up again.
     */
    class ActionClick implements View.OnClickListener {
        int action, position;
        ServerStateBean state;

        ActionClick(int action, int position, ServerStateBean state) {
            this.action = action;
            this.position = position;
            this.state = state;
        }

        @Override
        public void onClick(View v) {
            // what is always 5; the three buttons differ only in arg1.
            handler.sendMessage(handler.obtainMessage(5, action, position, state));
        }
    }
}
