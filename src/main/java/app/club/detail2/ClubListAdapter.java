/*
 * Binds club list rows: each row shows a club's logo, a joined tag, name, type, province, project
 * tags, follower count and a follow button styled by is_subscribe. Tapping the button only posts a
 * message to the supplied Handler carrying the row position, the current is_subscribe and the club
 * id. Tapping the row itself opens ClubDetailActivity. getView records each bound holder in
 * viewHolders by position and tags its name view with the club id, so updateSubscribe can later
 * patch that one row in place after checking it still shows the same club.
 */
package app.club.detail2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.TextLabelAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club.bean.ClubList;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

public class ClubListAdapter extends RecycledViewAdapter<ClubList.ClubListItem> {
    private Context context;
    private LayoutInflater inflater;
    Handler handler;
    /**
     * The what code of every follow-button message posted to handler.
     */
    int messageWhat; //取消关注或关注事件
    int subscribedBg;
    int unsubscribedBg;
    int grayColor; //已关注文字颜色
    int redColor; //未关注文字颜色
    /**
     * Maps position to the ClubViewHolder last bound there; entries are overwritten as rows are
     * recycled, so updateSubscribe checks the club id again before using one.
     */
    public SparseArray viewHolders = new SparseArray(); //更新用。

    public ClubListAdapter(Context context, Handler handler, int messageWhat) {
        this.context = context;
        this.handler = handler;
        this.messageWhat = messageWhat;
        subscribedBg = R.drawable.rounded_red_fe5100_10_3dp;
        unsubscribedBg = R.drawable.rounded_gray_e4e4e4_3dp;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The logo is decoded at 50 density-scaled pixels square, for example 150 by 150 when
        // screenScale is 3.
        int size = (int) (50 * AppState.screenScale);
        imageOptions = new ImageRequest2(size, size).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;

        grayColor = context.getResources().getColor(R.color.gray_808080);
        redColor = context.getResources().getColor(R.color.red_FE5100);
    }

    public class ClubViewHolder {
        MyImageView logoView; //logo
        View tagIcon; //icon_tag
        TextView nameView; //俱乐部名称
        TextView typeView; //俱乐部类型 club_type
        TextView areaView; //地址 club_area_province
        LinearLayout projectsLayout; //项目 project_name
        TextLabelAdapter projectTags; //项目 project_name
        Button subscribeButton; //关注按钮 is_subscribe
        TextView subscribeCountView; //关注数 subscribes
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions past the data return the given convertView unchanged, which may be null.
        if (position >= items.size()) return convertView;

        ClubViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.club_list_item, null);

            holder = new ClubViewHolder();
            holder.logoView = (MyImageView) convertView.findViewById(R.id.iv_logo);
            holder.logoView.imageLoader = new ImageRequest(context, imageOptions).into(holder.logoView);
            holder.tagIcon = convertView.findViewById(R.id.icon_tag);
            holder.nameView = (TextView) convertView.findViewById(io.dcloud.base.R.id.tv_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.areaView = (TextView) convertView.findViewById(R.id.club_area);
            holder.projectsLayout = (LinearLayout) convertView.findViewById(R.id.project_name);
            holder.projectTags = new TextLabelAdapter(holder.projectsLayout, context);
            holder.subscribeButton = (Button) convertView.findViewById(R.id.bt_subscribe);
            holder.subscribeCountView = (TextView) convertView.findViewById(R.id.tv_subscribe);

            convertView.setTag(holder);
        }
        else
            holder = (ClubViewHolder) convertView.getTag();

        final ClubList.ClubListItem listItem = (ClubList.ClubListItem)items.get(position);

        holder.tagIcon.setVisibility(listItem.is_join > 0 ? View.VISIBLE : View.GONE);
        holder.logoView.imageLoader.resourceWithSize(listItem.club_name, 3).url(listItem.club_logo).build();

        final ClubViewHolder holderRef = holder;
        // When the logo view is recycled, this listener makes its loader load the current request
        // again at once.
        holder.logoView.setonRecycleListener(new MyImageView.OnRecycleListener() {
            public void onRecycled() {
                holderRef.logoView.imageLoader.loadNow(true);
            }
        });

        // The club id on nameView lets updateSubscribe detect that this holder has since been
        // rebound to another club.
        holder.nameView.setTag(listItem.club_id);
        viewHolders.put(position, holder);
        holder.nameView.setText(listItem.club_name);
        holder.typeView.setText(listItem.club_type);
        holder.areaView.setText(listItem.club_area_province);
        holder.projectTags.setItems(TextHelper.splitToList(listItem.project_name, ",", true));
        holder.subscribeCountView.setText(context.getString(R.string.club_discribe_num_s, DateTimeUtils.formatCount(listItem.subscribes)));
        // A followed club (is_subscribe 1) shows the already-followed text in gray on the gray
        // background; any other value shows the follow text in red on the red background.
        holder.subscribeButton.setText(listItem.is_subscribe == 1 ? R.string.subscribe_already : R.string.subscribe);
        holder.subscribeButton.setBackgroundResource(listItem.is_subscribe == 1 ? unsubscribedBg : subscribedBg);
        holder.subscribeButton.setTextColor(listItem.is_subscribe == 1 ? grayColor : redColor);

        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // arg1 is the row position, arg2 the follow state before the tap and obj the club
                // id; nothing in the item changes here.
                handler.sendMessage(handler.obtainMessage(messageWhat, position, listItem.is_subscribe, listItem.club_id));
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("club_id", listItem.club_id);
                intent.putExtra("club_name", listItem.club_name);
                intent.setClass(context, ClubDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Applies a new follow state to one item and its visible row. A position of -1 asks for a
     * lookup by club id. An id that is not found, an out-of-range position, or an item whose id
     * differs ends the call with nothing changed.
     */
    public void updateSubscribe(int position, int is_subscribe, String clubId) {
        if (position == -1) { //需要查找ID
            int size = items.size();
            for(int i=0; i<size; i++) {
                if (clubId.equals(((ClubList.ClubListItem)items.get(i)).club_id)) {
                    position = i;
                    break;
                }
            }
            if (position == -1) return;
        }

        if (position < 0 || items.size() <= position || !((ClubList.ClubListItem)items.get(position)).club_id.equals(clubId))
            return;

        // The row is redrawn only if its holder is still registered and still tagged with this
        // club; otherwise the item data is left unchanged too.
        ClubViewHolder holder = (ClubViewHolder) viewHolders.get(position);
        if (holder == null || !clubId.equals((String)holder.nameView.getTag())) //这种情况不刷新
            return;

        final ClubList.ClubListItem listItem = (ClubList.ClubListItem)items.get(position);
        listItem.is_subscribe = is_subscribe;
        // The count moves by one toward the new state: 10 followers become 11 when is_subscribe is
        // 1 and 9 for any other value, so two calls with the same state move it twice.
        int subscribes = listItem.subscribes + (is_subscribe == 1 ? 1 : -1);
        listItem.subscribes = subscribes;

        holder.subscribeCountView.setText(context.getString(R.string.club_discribe_num, DateTimeUtils.formatCount(subscribes)));
        holder.subscribeButton.setText(listItem.is_subscribe == 1 ? R.string.subscribe_already : R.string.subscribe);
        holder.subscribeButton.setBackgroundResource(listItem.is_subscribe == 1 ? unsubscribedBg : subscribedBg);
        holder.subscribeButton.setTextColor(listItem.is_subscribe == 1 ? grayColor : redColor);
    }
}
