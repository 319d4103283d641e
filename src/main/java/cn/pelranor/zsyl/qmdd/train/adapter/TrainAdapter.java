/*
 * Binds a list of TrainInfo.TrainBean items from the inherited items list into recycled
 * train_list_item rows, caching each row's views in a ViewHolder stored as the view's tag. Rows
 * whose bean has state_id 1498 are registered in holders by position, so refreshEnterEndTimes can
 * redraw their countdown text without a full rebind. Each row records its bound position in the
 * endTime tag and its bean id in the title tag, and the refresh checks both before writing. When a
 * bean's train_buy_end has passed, the bean itself is switched to state 1499, which changes how
 * later binds and refreshes treat it. Tapping a row opens TrainDetailActivity with the bean id.
 */
package cn.pelranor.zsyl.qmdd.train.adapter;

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
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;
import cn.pelranor.zsyl.qmdd.train.bean.TrainInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import java.util.HashMap;
import java.util.Iterator;

public class TrainAdapter extends RecycledViewAdapter implements SectionIndexer {

    public class ViewHolder {
        MyImageView image;
        TextView title;
        TextView time;
        TextView area;
        TextView price;
        TextView endTime;
        TextView state;
        MyImageView livingIcon;
    }

    private LayoutInflater inflater;
    private Context context;
    /**
     * Maps an Integer position to the ViewHolder bound there, for rows bound with state_id 1498
     * only; refreshEnterEndTimes walks this map.
     */
    public HashMap holders = new HashMap();
    /**
     * Optional; when null, a bean whose buy-end has passed keeps its current state_name and only
     * its state_id changes.
     */
    public SimpleBean endedState;
    public int blackColor, redColor, greenColor;

    public TrainAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Thumbnail request size is 97x70 scaled by AppState.screenScale, so a scale of 2.0 gives
        // 194x140; imageOptions and cacheKeys are inherited fields.
        imageOptions = new ImageRequest2((int) (97 * AppState.screenScale), (int) (70 * AppState.screenScale)).setCacheKeys(cacheKeys);
        blackColor = context.getResources().getColor(R.color.black_171A1D);
        redColor = context.getResources().getColor(R.color.red_FE5100);
        greenColor = context.getResources().getColor(R.color.green_00c25e);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Positions past the item list return whatever the base adapter produced, with no bean
        // bound.
        if (position >= items.size()) {
            return convertView;
        }

        final TrainInfo.TrainBean bean = (TrainInfo.TrainBean) items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.train_list_item, null);
            holder = new ViewHolder();

            holder.state = (TextView) convertView.findViewById(R.id.train_state);
            holder.livingIcon = (MyImageView) convertView.findViewById(R.id.train_living);
            holder.title = (TextView) convertView.findViewById(R.id.train_title);
            holder.image = (MyImageView) convertView.findViewById(R.id.train_img);
            holder.time = (TextView) convertView.findViewById(R.id.train_time);
            holder.area = (TextView) convertView.findViewById(R.id.train_area);
            holder.price = (TextView) convertView.findViewById(R.id.train_price);
            holder.endTime = (TextView) convertView.findViewById(R.id.enter_endtime);

            // One loader per inflated row; later binds only change its url, so the loader stays
            // tied to this row's image view.
            holder.image.imageLoader = new ImageRequest(context, imageOptions).into(holder.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The endTime tag still holds the position this recycled view showed last; if it now
            // shows another position, that old key is dropped so the refresh does not keep
            // treating the view as the old row.
            Integer oldPos = (Integer) holder.endTime.getTag();
            if (position != oldPos && holders.get(oldPos) != null) {
                holders.remove(oldPos);
            }
        }
        holder.image.imageLoader.url(bean.logo).build();
        holder.title.setText(bean.name);
        holder.time.setText(bean.train_date);
        holder.area.setText(bean.address);
        holder.price.setText(bean.fee);
        // These two tags let refreshEnterEndTimes find the row's current position and confirm it
        // still shows the same bean id.
        holder.endTime.setTag(position);
        holder.title.setTag(bean.id);

        // 直播
        holder.livingIcon.setVisibility(bean.live_state_name.length() == 0 ? View.GONE : View.VISIBLE);
        // 状态
        if (bean.state_id == 1498) {
            holders.put(position, holder);
            // Only a positive difference to train_buy_end keeps the countdown visible; zero or
            // negative takes the expired branch.
            long interval = DateTimeUtils.timeDifference(null, bean.train_buy_end);
            if (interval > 0) {
                holder.endTime.setText(context.getString(R.string.train_enter_endtime, DateUtil.formatInterval(bean.train_buy_end, false)));
                holder.endTime.setVisibility(View.VISIBLE);
            } else {
                holder.endTime.setText("");
                // Mutating the bean makes the switch below color it black, and later binds skip
                // this branch because state_id is no longer 1498.
                bean.state_id = 1499;
                bean.state_name = endedState == null ? bean.state_name : endedState.name;
                holder.endTime.setVisibility(View.GONE);
            }
        } else {
            holder.endTime.setVisibility(View.GONE);
        }
        holder.state.setText(bean.state_name);
        // State colors: 1497 is green, 1498 and 1500 are red, and 1499 or any other value is
        // black.
        switch (bean.state_id) {
            case 1497:
                holder.state.setTextColor(greenColor);
                break;
            case 1498:
            case 1500:
                holder.state.setTextColor(redColor);
                break;
            case 1499:
            default:
                holder.state.setTextColor(blackColor);
                break;
        }

        // 设置监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", bean.id);
                intent.setClass(context, TrainDetailActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Rechecks the buy-end of every registered row and rewrites its countdown, or, once the time
     * has passed, switches the row to the ended state in place, because getView does not run again
     * for it.
     */
    public void refreshEnterEndTimes() {
        Iterator iter = holders.keySet().iterator();
        while (iter.hasNext()) {
            int position = ((Integer) iter.next()).intValue();
            ViewHolder holder = (ViewHolder) holders.get(position);
            // The map key can be stale, so the position the view is actually bound to is read back
            // from its endTime tag.
            position = ((Integer) holder.endTime.getTag()).intValue();
            if (position >= items.size()) {
                continue;
            }
            TrainInfo.TrainBean bean = (TrainInfo.TrainBean) items.get(position);
            String tag = (String) holder.title.getTag();
            // Writes only when the item at that position still has the bean id this view was bound
            // with; otherwise the row is skipped.
            if (bean.id.equals(tag)) {
                if (bean.state_id == 1498) {
                    long interval = DateTimeUtils.timeDifference(null, bean.train_buy_end);
                    if (interval > 0) {
                        holder.endTime.setText(context.getString(R.string.train_enter_endtime, DateUtil.formatInterval(bean.train_buy_end, false)));
                        holder.endTime.setVisibility(View.VISIBLE);
                    } else {
                        holder.endTime.setText("");
                        bean.state_id = 1499;
                        bean.state_name = endedState == null ? bean.state_name : endedState.name;
                        holder.endTime.setVisibility(View.GONE);
                        // The state text and color must be set here because the bind-time switch
                        // does not run again for this row.
                        holder.state.setText(bean.state_name);
                        holder.state.setTextColor(blackColor);
                    }
                }
            }
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Sections map one-to-one onto positions: section n is position n, and getSections returns
        // null.
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
