/*
 * Adapts a list of LiveBean items into either large cover cards or compact rows, chosen by
 * largeLayout, and opens a live detail screen when a row is tapped. getView picks the layout and
 * bindSimpleView handles the compact one. Both bind paths decode the title, pick a state badge and
 * register each future start-time label in startTimeViews under its live_start string.
 * refreshStartTimes later walks that map to update the countdown text or drop stale entries. Image
 * sizing lives in imageOptions, set in the constructor and switched by setLargeLayout.
 */
package cn.pelranor.zsyl.qmdd.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.util.BaseListAdapter;
import app.dateutil.DateUtil;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class LiveAdapter extends BaseListAdapter<LiveBean> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Maps a live_start string to the TextView now showing its countdown. Because the key is the
     * start string, two items with the same start share one entry and the most recent bind
     * replaces it.
     */
    HashMap<String, TextView> startTimeViews = new HashMap<>();

    public boolean largeLayout = true;
    int itemWidth;
    int itemHeight;
    int smallItemWidth;
    int smallItemHeight;
    /**
     * Held softly, so get() may return null after memory pressure or after clearCache. A state-2
     * badge then shows no icon.
     */
    SoftReference<Drawable> liveIconRef;

    public LiveAdapter(Context context) {
        this(context, true);
    }

    public LiveAdapter(Context context, boolean largeLayout) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.largeLayout = largeLayout;

        // Card width is the screen width less 28 scaled units. For example, with screenWidth 1080
        // and screenScale 3 the width is 1080 - 84 = 996 and the height is 996 * 558 / 996 = 558.
        itemWidth = (int) (AppState.screenWidth- AppState.screenScale*(18+10));
        // keeps the cover at a 996x558 aspect ratio
        itemHeight = itemWidth * 558 / 996;

        // The compact thumbnail is 97x70 scaled units; at screenScale 3 that is 291x210.
        smallItemWidth = (int) (AppState.screenScale*97);
        smallItemHeight = (int) (AppState.screenScale*70);

        // The image cell size follows the layout in use; setLargeLayout repeats this pairing when
        // the layout is switched.
        imageOptions = new ImageRequest2(itemWidth, itemHeight)
                .setOriginal(largeLayout);
        imageOptions.cacheKeys = cacheKeys;
        imageOptions.setCell(largeLayout ? itemWidth : smallItemWidth, largeLayout ? itemHeight : smallItemHeight);

        Drawable drawable = context.getResources().getDrawable(R.drawable.zhibozhong_white_24x24);
        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // icon would have zero size.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        liveIconRef = new SoftReference<>(drawable);
    }

    /**
     * Shared by both layouts. Compact rows fill type and time but never clubButton, and large
     * cards fill clubButton but never type or time.
     */
    public class ViewHolder {
        ImageView cover;
        TextView title;
        TextView type;
        TextView time;
        TextView livingLabel;
        TextView startTime;
        TextView payView;
        Button clubButton;
    }

    /**
     * Inflates a compact row when no recycled view is given, otherwise reuses the holder stored in
     * its tag. getItemViewType keeps large cards from being passed in here.
     */
    private View bindSimpleView(final LiveBean bean, View view) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.videolive_list_simg_item, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.iv_pic);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.type = (TextView) view.findViewById(R.id.tv_type);
            holder.time = (TextView) view.findViewById(R.id.tv_time);

            holder.startTime = (TextView) view.findViewById(R.id.live_starttime);
            holder.livingLabel = (TextView) view.findViewById(R.id.living);
            holder.payView = (TextView) view.findViewById(R.id.live_pay_view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        new ImageRequest(context, imageOptions).into(holder.cover).url(bean.logo).build();
        String livetitle = TextHelper.decodeBase64(bean.title);
        holder.title.setText(livetitle);
        holder.type.setText(context.getString(R.string.live_type_show, bean.live_type));
        holder.time.setText(context.getString(R.string.live_start_end_time_show,
                DateUtil.reformatDate(bean.live_start, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"),
                DateUtil.reformatDate(bean.live_end, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")));

        // The tag records which start time this label now belongs to, so refreshStartTimes can
        // spot a label recycled to another item.
        holder.startTime.setTag(bean.live_start);
        // A positive difference shows the countdown and registers the label. Otherwise the label
        // is hidden and the key is unregistered so refreshes skip it.
        if(DateTimeUtils.timeDifference(null, bean.live_start)>0) {
            holder.startTime.setVisibility(View.VISIBLE);
            holder.startTime.setText(context.getString(R.string.live_start_time_show,DateUtil.formatInterval(bean.live_start,false)));
            startTimeViews.put(bean.live_start, holder.startTime);
        } else {
            holder.startTime.setVisibility(View.GONE);
            startTimeViews.remove(bean.live_start);
        }

        // bean.fee must be non-null; any non-empty value shows the pay marker.
        holder.payView.setVisibility(bean.fee.length()>0?View.VISIBLE:View.GONE);
        int livestate_id = bean.state_id;
        // Clears any icon left from a recycled state-2 row before the state is chosen.
        holder.livingLabel.setCompoundDrawables(null,null,null,null);
        int bg = R.drawable.rounded_gray_4dp;
        int str = R.string.game_live_over;

        // State 1 gives the blue future badge. State 2 gives the orange live badge with icon, its
        // text depending on is_rtmp. Any other value keeps the gray finished defaults set above.
        switch (livestate_id) {
            case 1:
                str = R.string.game_live_future;
                bg = R.drawable.rounded_blue_00aeef_4dp;
                break;
            case 2:
                holder.livingLabel.setCompoundDrawables(liveIconRef.get(),null,null,null);

                if (bean.is_rtmp == 1) {
                    str = R.string.live_now;
                } else {
                    str = R.string.live_now_nodata;
                }
                bg = R.drawable.rounded_orange_4dp;
                break;
        }

        holder.livingLabel.setText(str);
        holder.livingLabel.setBackgroundResource(bg);

        // The title is passed still encoded, as stored in the bean. The cast needs the adapter to
        // be built with an Activity context, or a tap throws ClassCastException; the result comes
        // back under request code 1039.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", bean.id);
                intent.putExtra("title", bean.title);
                intent.putExtra("pic_url", bean.logo);
                intent.putExtra("type", 1);
                intent.putExtra("project", AppState.projectId);
                intent.setClass(context, LiveDetailActivity.class);
                ((Activity) context).startActivityForResult(intent, 1039);
            }
        });
        return view;
    }
    /**
     * Walks the map with an explicit iterator so entries can be dropped through keys.remove()
     * mid-loop without a ConcurrentModificationException. The put below replaces the value of an
     * existing key, which is not a structural change.
     */
    public void refreshStartTimes(){
        Iterator<String> keys = startTimeViews.keySet().iterator();
        TextView textView ;
        while(keys.hasNext()){
            String key = keys.next();
            textView =  startTimeViews.get(key);
            // Drops any entry whose view is gone or whose tag now holds a different start time,
            // meaning the row was recycled, and goes on to the remaining entries.
            if(textView!=null && textView.getTag().toString().equals(key)){
                // Once the start time is reached, the label is hidden and its entry dropped, so
                // finished countdowns are visited only once more.
                if(DateTimeUtils.timeDifference(null, key)>0) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(context.getString(R.string.live_start_time_show,DateUtil.formatInterval(key,false)));
                    startTimeViews.put(key,textView);
                } else {
                    textView.setVisibility(View.GONE);
                    keys.remove();
                }
            } else {
                keys.remove();
            }

        }
    }
    /**
     * Rebinding through notifyDataSetChanged is needed for the new size and layout to take effect.
     * getItemViewType then reports the new type, so recycled views of the old layout are not
     * reused.
     */
    public void setLargeLayout(boolean largeLayout){
        this.largeLayout = largeLayout;
        imageOptions.setOriginal(largeLayout).setCell(largeLayout ? itemWidth : smallItemWidth, largeLayout ? itemHeight : smallItemHeight);

        notifyDataSetChanged();
    }

    /**
     * Also drops the live icon; later state-2 badges get a null icon from the cleared reference.
     */
    @Override
    public void clearCache() {
        super.clearCache();
        liveIconRef.clear();
    }

    /**
     * Type 0 is the large card and type 1 the compact row; every position reports the same type at
     * a given time.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        return largeLayout ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of items returns the given convertView unchanged, which may be
        // null.
        if (position >= items.size())
            return convertView;
        final LiveBean bean = items.get(position);
        // Compact mode is handled entirely by bindSimpleView.
        if(!largeLayout)
            return bindSimpleView(bean, convertView);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.videolive_list_item, null);
            holder = new ViewHolder();
            FrameLayout live_item = (FrameLayout) convertView
                    .findViewById(R.id.live_item);
            // Fixes the cover frame to full width and itemHeight, so each card keeps the ratio
            // computed in the constructor.
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            live_item.setLayoutParams(params);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.clubButton = (Button) convertView.findViewById(R.id.bt_club_name);

            holder.startTime = (TextView) convertView.findViewById(R.id.live_starttime);
            holder.livingLabel = (TextView) convertView.findViewById(R.id.living);
            holder.payView = (TextView) convertView.findViewById(R.id.live_pay_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        new ImageRequest(context, imageOptions).into(holder.cover).url(bean.logo).build();
        String livetitle = TextHelper.decodeBase64(bean.title);
        holder.title.setText(livetitle);
        holder.clubButton.setText(bean.club_name);

        // Same countdown registration as in bindSimpleView, so both layouts feed one refresh map.
        holder.startTime.setTag(bean.live_start);
        int livestate_id = bean.state_id;
        if(DateTimeUtils.timeDifference(null, bean.live_start)>0) {
            holder.startTime.setVisibility(View.VISIBLE);
            holder.startTime.setText(context.getString(R.string.live_start_time_show,DateUtil.formatInterval(bean.live_start,false)));
            startTimeViews.put(bean.live_start, holder.startTime);
        } else {
            holder.startTime.setVisibility(View.GONE);
            startTimeViews.remove(bean.live_start);
        }
        holder.payView.setVisibility(bean.fee.length()>0?View.VISIBLE:View.GONE);
        // Reset for the same recycling reason as in the compact row.
        holder.livingLabel.setCompoundDrawables(null,null,null,null);
        int bg = R.drawable.rounded_gray_4dp;
        int str = R.string.game_live_over;

        switch (livestate_id) {
            case 1:
                str = R.string.game_live_future;
                bg = R.drawable.rounded_blue_00aeef_4dp;
                break;
            case 2:
                holder.livingLabel.setCompoundDrawables(liveIconRef.get(),null,null,null);
                if (bean.is_rtmp == 1) {
                    str = R.string.live_now;
                } else {
                    str = R.string.live_now_nodata;
                }
                bg = R.drawable.rounded_orange_4dp;
                break;
        }

        holder.livingLabel.setText(str);
        holder.livingLabel.setBackgroundResource(bg);

        // Rebound on every call so a recycled button opens the club of its current item. Plain
        // startActivity works with any Context, unlike the row click.
        holder.clubButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClubDetailActivity.class);
                intent.putExtra("club_id",bean.club_id);
                context.startActivity(intent);
            }
        });

        // Rebound on every call for the same reason. It sends the same extras and request code as
        // the compact row, so LiveDetailActivity gets the same data from both layouts.
        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("id", bean.id);
                intent.putExtra("title", bean.title);
                intent.putExtra("pic_url", bean.logo);
                intent.putExtra("type", 1);
                intent.putExtra("project", AppState.projectId);
                intent.setClass(context, LiveDetailActivity.class);
                ((Activity) context).startActivityForResult(intent, 1039);
            }
        });

        return convertView;
    }
}
