/*
 * A list adapter for live-stream beans with two display modes: mode 1 packs two beans into each
 * grid row, and the other mode shows one bean per row with a small thumbnail. Both modes fill a
 * LiveItemHolder through bindItem. For list rows whose start time is still ahead, bindItem writes
 * countdown text and records the holder in holders keyed by live_start. refreshCountdowns later
 * rewrites those texts, switches a row to the after-start label once its start passes, and drops
 * that entry. setLiveState has to be called before such rows are bound or refreshed, because
 * liveState is read there.
 */
package cn.pelranor.zsyl.qmdd.club.adapter;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.imageload.ImageLoader;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailLiveBean;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveStateBean;
import cn.pelranor.zsyl.qmdd.util.BaseBeanAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.calendar.DateFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ClubDetailLiveAdapter extends BaseBeanAdapter<ClubDetailLiveBean>{
    private final LayoutInflater inflater;
    private Context context;
    int smallWidth;
    int smallHeight;
    int itemWidth;
    int itemHeight;
    /**
     * A value of 1 means the two-column grid; the other mode is the single-column list.
     */
    public int displayMode =1;
    LiveStateBean liveState;
    /**
     * Keyed by live_start, so two visible beans with the same start string share one entry and the
     * later bind wins.
     */
    HashMap<String,LiveItemHolder> holders = new HashMap();
    RelativeLayout.LayoutParams imageParams;
    public ClubDetailLiveAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Half the screen width after 16 scaled pixels of margin; with width 1080 and scale 3 this
        // gives (1080-48)/2 = 516, and the height becomes 516*558/996 = 289.
        itemWidth =(int) (AppState.screenWidth - AppState.screenScale * 16.0F)/2;
        itemHeight = itemWidth*558/996;
        // A single LayoutParams instance is set on every grid image to give it the computed
        // height.
        imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        // List-mode thumbnails are 97 by 70 scaled, the size used after switching away from grid
        // mode.
        smallWidth = (int)(AppState.screenScale * 97.0F);
        smallHeight = (int)(AppState.screenScale * 70.0F);
        imageOptions = new ImageRequest2(itemWidth,itemHeight).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    public class LiveItemHolder{
        MyImageView image;
        TextView title;
        TextView time;
        TextView stateTag;
        TextView type;
        TextView fee;
        TextView onlineNum;
        View itemView;
    }

    public class GridHolder{
        LiveItemHolder left;
        LiveItemHolder right;
    }

    public void setLiveState(LiveStateBean liveState){
        this.liveState = liveState;
    }

    public void setDisplayMode(int mode){
        if(displayMode==mode)return;
        displayMode = mode;
        if (mode==1){
            // Switching to grid mode drops list holders, since grid holders have no time view to
            // refresh.
            holders.clear();
            imageOptions.setCell(itemWidth,itemHeight);
        }
        else{
            imageOptions.setCell(smallWidth,smallHeight);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (displayMode==1){
            // Each grid row holds two beans, rounded up; for example, 5 items give (5+1)/2 = 3
            // rows.
            return items!=null?(int)((items.size()+1)/2):0;
        }else return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Grid mode gives type 0; displayMode must be 1 or 2 to stay within the two view types
        // declared below.
        return displayMode - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(displayMode==1)return getGridView(position,convertView,parent);
        else {
            View root;
            LiveItemHolder holder;
            if (convertView==null){
                root = inflater.inflate(displayMode == 1
                        ?R.layout.club_detail_live_limg_item
                        :R.layout.club_detail_live_simg_item,null);

                holder = new LiveItemHolder();
                holder.image = (MyImageView)root.findViewById(R.id.iv_logo);
                holder.image.imageLoader = new ImageLoader(context,imageOptions).bind(holder.image);
                holder.title = (TextView)root.findViewById(R.id.tv_title);
                holder.stateTag = (TextView)root.findViewById(R.id.tv_logo_tag);
                holder.time = (TextView)root.findViewById(R.id.tv_time);
                holder.type = (TextView)root.findViewById(R.id.tv_type);
                if (displayMode==1)
                    holder.onlineNum = (TextView)root.findViewById(R.id.tv_number);
                holder.fee = (TextView)root.findViewById(R.id.tv_fee);

                root.setTag(holder);
            }else{
                root =convertView;
                holder = (LiveItemHolder) root.getTag();
            }
            // The holder is pointed at the current root on each bind so bindItem can toggle its
            // visibility and click handling.
            holder.itemView = root;
            bindItem(holder,items.get(position));
            return root;
        }
    }

    private View getGridView(int position, View convertView, ViewGroup parent) {
        View root;
        GridHolder gridHolder;
        if(convertView==null) {
            root = inflater.inflate(R.layout.club_detail_live_grid_item, null);
            gridHolder = new GridHolder();
            gridHolder.left = new LiveItemHolder();
            gridHolder.left.itemView = root.findViewById(R.id.item1);
            gridHolder.left.image=(MyImageView)root.findViewById(R.id.iv_pic);
            gridHolder.left.image.imageLoader = new ImageLoader(context,imageOptions).bind(gridHolder.left.image);
            gridHolder.left.image.setLayoutParams(imageParams);
            gridHolder.left.title = (TextView)root.findViewById(R.id.tv_title);
            gridHolder.left.stateTag = (TextView) root.findViewById(R.id.living);
            gridHolder.left.type = (TextView)root.findViewById(R.id.tv_type);
            gridHolder.left.onlineNum= (TextView)root.findViewById(R.id.live_online_num);
            gridHolder.left.fee = (TextView)root.findViewById(R.id.live_pay_view);

            gridHolder.right = new LiveItemHolder();
            gridHolder.right.itemView = root.findViewById(R.id.item2);
            gridHolder.right.image=(MyImageView)root.findViewById(R.id.iv_pic2);
            gridHolder.right.image.imageLoader = new ImageLoader(context,imageOptions).bind(gridHolder.right.image);
            gridHolder.right.image.setLayoutParams(imageParams);
            gridHolder.right.title = (TextView)root.findViewById(R.id.tv_title2);
            gridHolder.right.stateTag = (TextView) root.findViewById(R.id.living2);
            gridHolder.right.type = (TextView)root.findViewById(R.id.tv_type2);
            gridHolder.right.onlineNum= (TextView)root.findViewById(R.id.live_online_num2);
            gridHolder.right.fee = (TextView)root.findViewById(R.id.live_pay_view2);

            root.setTag(gridHolder);
        }else{
            root =convertView;
            gridHolder = (GridHolder) root.getTag();
        }
        // The bean indexes are only computed for rows that exist under the current count.
        if (position>=getCount())return root;
        // Row p shows beans 2p and 2p+1; with 5 items, row 2 binds index 4 on the left, and index
        // 5 is past the end, so the right cell gets null.
        int index=position*2;
        int size = items.size();
        bindItem(gridHolder.left,index>=size?null:items.get(index));
        index++;
        bindItem(gridHolder.right,index<size?items.get(index):null);
        return root;
    }

    private void bindItem(LiveItemHolder vh, final ClubDetailLiveBean bean) {
        if(bean==null){
            // INVISIBLE rather than GONE keeps the empty right cell's space, so a lone left item
            // stays at half width.
            vh.itemView.setVisibility(View.INVISIBLE);
            return;
        }else vh.itemView.setVisibility(View.VISIBLE);
        vh.title.setText(bean.name);
        vh.type.setText(bean.live_type);
        vh.image.imageLoader.setUrl(bean.logo).display();
        vh.stateTag.setText(bean.state_name);

        // Only list holders have a time view, so countdowns appear only in list mode.
        if (vh.time!=null){
            // The start string is kept as a tag so refreshCountdowns can tell whether the view
            // still shows this bean.
            vh.time.setTag(bean.live_start);
            if (DateTimeUtils.timeDifference(null,bean.live_start)>0){
                vh.time.setVisibility(View.VISIBLE);
                // The countdown is built by replacing the "live_start" token in
                // liveState.live_downtime with the formatted start time.
                vh.time.setText(liveState.live_downtime.replace("live_start",
                        DateFormatter.format(bean.live_start,false)));
                holders.put(bean.live_start,vh);
            }else {
                vh.time.setVisibility(View.GONE);
                holders.remove(bean.live_start);
            }
        }
        // bean.fee must be non-null; an empty string hides the fee view.
        vh.fee.setVisibility(bean.fee.length()>0?View.VISIBLE:View.GONE);
        // Grid cells show the online count, while list rows show the fee text and color the state
        // label by state_id, with 0 to 3 mapped and other values gray.
        if (displayMode==1)vh.onlineNum.setText(DateTimeUtils.formatCount(bean.online_num));
        else {
            vh.fee.setText(bean.fee);
            int res = R.drawable.rounded_gray_909090_3dp;
            switch (bean.state_id){//直播状态
                case 0: res = R.drawable.rounded_blue_009de6_3dp; break;
                case 1: res = R.drawable.rounded_green_00c25e_3dp; break;
                case 2: res = R.drawable.rounded_gray_2dp; break;
                case 3: res = R.drawable.rounded_gray_aaaaaa_3dp; break;
            }
            vh.stateTag.setBackgroundResource(res);
        }
        // Reset on every bind so a recycled view opens the bean it currently shows, as a result
        // request 1039 from the Activity context.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("id", bean.id);
                intent.putExtra("title", bean.name);
                intent.putExtra("pic_url", bean.logo);
                intent.putExtra("type", 1);
                intent.putExtra("project", AppState.projectId);
                intent.setClass(context, LiveDetailActivity.class);
                ((Activity)context).startActivityForResult(intent, 1039);
            }
        });
    }

    /**
     * 刷新没有直播的直播状态
     */
    public void refreshCountdowns(){
        Set<String> keys = holders.keySet();
        // An explicit iterator is used so entries can be dropped with it.remove during the walk;
        // removing through holders directly would break the iteration.
        Iterator<String> it = keys.iterator();
        LiveItemHolder holder;

        while (it.hasNext()) {
            String k = it.next();
            holder = holders.get(k);
            // A mismatched tag means the view now shows another item. Such an entry is dropped and
            // the pass goes on with the remaining entries.
            if (holder!=null&&holder.time!=null&&holder.time.getTag().toString().equals(k)){
                // This applies the same time test as bindItem, so a row whose start is still ahead
                // keeps counting down.
                if (DateTimeUtils.timeDifference(null,k)>0){
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(liveState.live_downtime.replace("live_start",
                            DateFormatter.format(k,false)));
                }else {
                    holder.time.setVisibility(View.GONE);
                    // Once the start has passed, the label shows liveState.state_af on gray and
                    // the entry is removed, so later passes skip it.
                    holder.stateTag.setText(liveState.state_af);
                    holder.stateTag.setBackgroundResource(R.drawable.rounded_gray_aaaaaa_3dp);
                    it.remove();
                }
            }else it.remove();
        }
    }
}
