/*
 * Binds event rows for a list: logo, title, date range, address, fee, a live icon and a coloured
 * state label. For events in state 1498, a row also shows the time left until sign-up ends. Its
 * holder is recorded in pendingHolders under its position, so refreshEndTimes can update those
 * countdowns without rebinding the list. When the deadline has passed, the bean itself is switched
 * to state 1499 and, if endedState is set, to that state's name, so the change holds across binds.
 * Each row tags its end-time view with the bound position and its title view with the event id, so
 * stale holders can be detected.
 */
package cn.pelranor.zsyl.qmdd.event.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.event.bean.EventInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.HashMap;
import java.util.Set;

public class EventAdapter extends RecycledViewAdapter implements SectionIndexer {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Maps a bound position to the holder showing an event in state 1498. Entries are dropped when
     * a recycled view moves to another position.
     */
    public HashMap pendingHolders = new HashMap();
    /**
     * When set, gives the name shown after an event switches to 1499. When null, the event keeps
     * its current name.
     */
    public SimpleBean endedState;
    public int blackColor, redColor, greenColor;

    public EventAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Logos load at 97 by 70 units, scaled by the screen scale. For example, a scale of 3
        // gives 291 by 210 pixels.
        imageOptions = new ImageRequest2((int) (97 * AppState.screenScale), (int) (70 * AppState.screenScale));
        imageOptions.cacheKeys = cacheKeys;

        blackColor = context.getResources().getColor(R.color.black_171A1D);
        redColor = context.getResources().getColor(R.color.red_FE5100);
        greenColor = context.getResources().getColor(R.color.green_00c25e);
    }

    public class ViewHolder {
        MyImageView livingIconView, logoView;
        TextView timeView, titleView, stateView, areaView, priceView, endTimeView;
    }

    /**
     * Each position is its own section and the mapping is one-to-one both ways, with no section
     * objects.
     */
    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndex;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        view = super.getView(position, view, parent);
        // Rows past the item list, which the base adapter may add, are returned as the base view
        // and not bound.
        if (position >= items.size()) {
            return view;
        }

        if (view == null) {
            view = inflater.inflate(R.layout.event_list_item, null);
            holder = new ViewHolder();
            holder.stateView = (TextView) view.findViewById(R.id.event_state);
            holder.livingIconView = (MyImageView) view.findViewById(R.id.event_livind);
            holder.titleView = (TextView) view.findViewById(R.id.event_title);
            holder.logoView = (MyImageView) view.findViewById(R.id.event_img);
            holder.timeView = (TextView) view.findViewById(R.id.event_time);
            holder.areaView = (TextView) view.findViewById(R.id.event_area);
            holder.priceView = (TextView) view.findViewById(R.id.event_price);
            holder.endTimeView = (TextView) view.findViewById(R.id.enter_endtime);
            holder.logoView.imageLoader = new ImageRequest(context, imageOptions).into(holder.logoView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // The end-time view's tag holds the position this view last showed. If the view now
            // shows another row, the old position's pendingHolders entry is removed, so
            // refreshEndTimes does not write to a row it no longer owns.
            Integer pos_tag = (Integer) holder.endTimeView.getTag();
            if (position != pos_tag) {  //显示项目有变化
                if (pendingHolders.get(pos_tag) != null) {
                    pendingHolders.remove(pos_tag);
                }
            }
        }
        final EventInfo.EventBean event = (EventInfo.EventBean) items.get(position);
        holder.logoView.imageLoader.url(event.logo).build();
        holder.titleView.setText(event.name);
        holder.timeView.setText(context.getString(R.string.event_time, DateTimeUtils.formatTimeWith(event.activity_time, DateTimeUtils.dateFormat), DateTimeUtils.formatTimeWith(event.activity_time_end, DateTimeUtils.dateFormat)));
        holder.areaView.setText(event.address);
        holder.priceView.setText(event.fee);
        // These two tags let refreshEndTimes find the bound position and confirm it still shows
        // the same event id.
        holder.endTimeView.setTag(position);
        holder.titleView.setTag(event.id);
        // The live icon shows only when live_state_name is non-empty.
        holder.livingIconView.setVisibility(event.live_state_name.length() == 0 ? View.GONE : View.VISIBLE);
        if (event.state_id == 1498) {  //报名中
            // check the last time, and update the displayed state
            pendingHolders.put(position, holder);
            // A positive difference to the sign-up end keeps the countdown visible. Otherwise the
            // bean is switched to 1499 and the countdown is hidden.
            if (DateTimeUtils.timeDifference(null, event.sign_up_date_end) > 0) {
                holder.endTimeView.setText(context.getString(R.string.event_enter_endtime, DateUtil.formatInterval(event.sign_up_date_end, false)));
                holder.endTimeView.setVisibility(View.VISIBLE);
            } else {
                holder.endTimeView.setText("");
                event.state_id = 1499;  //已截止
                event.state_name = endedState == null ? event.state_name : endedState.name;
                holder.endTimeView.setVisibility(View.GONE);
            }
        } else {
            holder.endTimeView.setVisibility(View.GONE);
        }
        holder.stateView.setText(event.state_name);
        // State 1497 is green, 1498 and 1500 are red, and every other state is black. A row
        // switched to 1499 above falls into black.
        switch (event.state_id) {
            case 1497:
                holder.stateView.setTextColor(greenColor);
                break;
            case 1498: //报名中
            case 1500:
                holder.stateView.setTextColor(redColor);
                break;
            default:
                holder.stateView.setTextColor(blackColor);
                break;
        }
        // A new listener is set on each bind, so a recycled view opens the detail screen for the
        // event it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("id", event.id);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Re-runs the countdown step for each recorded holder. Ended events are recoloured black but
     * stay in pendingHolders. Because their state is no longer 1498, later runs skip them.
     */
    public void refreshEndTimes() {
        ViewHolder holder;
        for (Integer pos : (Set<Integer>) pendingHolders.keySet()) {
            holder = (ViewHolder) pendingHolders.get(pos);
            // Reads the position from the view's tag, not from the map key, so the holder is
            // checked against the row it shows now.
            int refreshPos = (int) holder.endTimeView.getTag();
            EventInfo.EventBean event = (EventInfo.EventBean) items.get(refreshPos);
            String eventId = (String) holder.titleView.getTag();
            if (!event.id.equals(eventId)) {
                continue;  //not the same project
            }
            if (event.state_id != 1498) {  //报名中
                continue;
            }
            if (DateTimeUtils.timeDifference(null, event.sign_up_date_end) > 0) {
                holder.endTimeView.setText(context.getString(R.string.event_enter_endtime, DateUtil.formatInterval(event.sign_up_date_end, false)));
                holder.endTimeView.setVisibility(View.VISIBLE);
            } else {
                holder.endTimeView.setText("");
                event.state_id = 1499;  //已截止
                event.state_name = endedState == null ? event.state_name : endedState.name;
                holder.endTimeView.setVisibility(View.GONE);
                holder.stateView.setText(event.state_name);
                holder.stateView.setTextColor(blackColor);
            }
        }
    }
}
