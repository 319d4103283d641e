/*
 * Binds LiveBean items into reusable rows for an adapter that switches between a grid layout and a
 * list layout. getView picks the layout from gridMode and builds or reuses an ItemHolder stored as
 * the view's tag; buildListItem handles list rows. Both layouts load the cover through a loader
 * kept on each holder, and all of these loaders share imageOptions, whose cell size setGridMode
 * changes before it redraws. Tapping any row opens the live detail screen for a result, and in
 * list mode the club button opens the club page.
 */
package app.normerio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveStateBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.TextHelper;
import app.dateutil.DateUtil;

public class LiveGridAdapter extends RecycledViewAdapter {
    public boolean gridMode = true;       // get the view mode: grid or list
    public boolean expanded = false;
    /**
     * Background for the grid state label: red for state ids up to 2, gray for ids above 2.
     */
    int redBgRes = R.drawable.rounded_red_3dp;
    int grayBgRes = R.drawable.rounded_gray_cccccc_80_3dp;
    private Context context;
    private final LayoutInflater inflater;
    int gridWidth;
    int gridHeight;
    int listWidth;
    int listHeight;
    LiveStateBean liveState;
    /**
     * Shared by every grid cover, so each grid image is sized gridWidth x gridHeight; list covers
     * keep the size set in their layout.
     */
    RelativeLayout.LayoutParams imageLayoutParams;
    int redColor;
    int whiteColor;
    int defaultTextColor;

    public LiveGridAdapter(Context context, int width, boolean isGrid) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridMode = isGrid;
        gridWidth = width;
        // Keeps a 495:567 width-to-height ratio, truncated by integer division, e.g. width 330
        // gives 330*567/495 = 378.
        gridHeight = gridWidth * 567 / 495;
        float ratio = AppState.screenScale;
        // List covers are a fixed 110x126 scaled by screenScale, e.g. 220x252 at scale 2.
        listWidth = (int) (110 * ratio);
        listHeight = (int) (126 * ratio);
        // The options start at the grid size and share the cacheKeys from the superclass.
        imageOptions = new ImageRequest2(gridWidth, gridHeight).setCacheKeys(cacheKeys);
        imageLayoutParams = new RelativeLayout.LayoutParams(gridWidth, gridHeight);
        // The cell size is then matched to the starting mode, so list mode loads images at the
        // list size from the first bind.
        imageOptions.setCell(isGrid ? gridWidth : listWidth, isGrid ? gridHeight : listHeight);
        redColor = context.getResources().getColor(R.color.red_DE1E00);
        defaultTextColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        whiteColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
    }

    /**
     * Binds one list-mode row. Because getItemViewType separates the two layouts, convertView is
     * either null or a recycled list row.
     */
    private View buildListItem(int index, LiveBean live, View convertView) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gflive_list_item, null);
            holder = new ItemHolder();
            holder.logo = (MyImageView) convertView.findViewById(R.id.iv_pic);
            // Each holder owns one loader bound to its image view, so a rebind only swaps the URL
            // and rebuilds the request.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.startTime = (TextView) convertView.findViewById(R.id.live_starttime);
            holder.onlineNum = (TextView) convertView.findViewById(R.id.live_online_num);
            holder.clubButton = (Button) convertView.findViewById(R.id.bt_club_name);
            holder.stateText = (TextView) convertView.findViewById(R.id.living);
            holder.payView = (TextView) convertView.findViewById(R.id.live_pay_view);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.logo.imageLoader.url(live.logo).build();
        // Titles arrive Base64-encoded and are decoded before display; the row keeps the item id
        // as the title view's tag.
        String title = TextHelper.decodeBase64(live.title);
        holder.title.setText(title);
        holder.title.setTag(live.id);
        holder.clubButton.setText(live.club_name);
        holder.type.setText(context.getString(R.string.live_type_show, live.live_type));
        holder.time.setText(live.live_date);
        holder.onlineNum.setText(live.watch_total);
        holder.startTime.setTag(live.live_start);
        int stateId = live.state_id;
        // A positive difference from DateTimeUtils.timeDifference shows the start date and forces
        // state 1, so the label turns red whatever state_id says.
        long diff = DateTimeUtils.timeDifference(null, live.live_start);
        if (diff > 0) {
            holder.startTime.setVisibility(View.VISIBLE);
            holder.startTime.setText(DateUtil.toDateOnly(live.live_start));
            stateId = 1;
        } else holder.startTime.setVisibility(View.GONE);

        // fee must be non-null here; any non-empty fee shows the pay badge.
        holder.payView.setVisibility(live.fee.length() > 0 ? View.VISIBLE : View.GONE);
        String stateText = live.state_name;
        int textColor = defaultTextColor;
        // States 1 and 2 color the label red; any other id keeps the default black.
        switch (stateId) {
            case 1:
                textColor = redColor;
                break;
            case 2:
                textColor = redColor;
                break;
        }
        holder.stateText.setText(stateText);
        holder.stateText.setTextColor(textColor);
        // Listeners are replaced on every bind, so a recycled row opens its current item and not
        // the one it showed before.
        holder.clubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(context, ClubDetailActivity.class);
                it.putExtra("club_id", live.club_id);
                context.startActivity(it);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLiveDetail(live);
            }
        });
        return convertView;
    }

    /**
     * context must be an Activity, because the detail screen is started for a result with request
     * code 1039. The title is passed still Base64-encoded.
     */
    private void openLiveDetail(LiveBean live) {
        Intent i = new Intent(context, LiveDetailActivity.class);
        i.putExtra("id", live.id);
        i.putExtra("title", live.title);
        i.putExtra("pic_url", live.logo);
        i.putExtra("type", 1);
        ((Activity)context).startActivityForResult(i, 1039);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for grid and 1 for list, matching getViewTypeCount's 2, so recycled views are
        // handed back only to the mode they were built for.
        return gridMode ? 0 : 1;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup v) {
        // Past the end of items, the recycled view is returned unbound, and it may be null.
        if (index >= items.size()) {
            return convertView;
        }
        LiveBean live = (LiveBean) items.get(index);

        if (!gridMode) {
            return buildListItem(index, live, convertView);
        }

        // build grid item
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gflive_grid_item, null);
            holder = new ItemHolder();
            holder.logo = (MyImageView) convertView.findViewById(R.id.iv_pic);
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            // Applies the shared grid-size params so each grid cover takes the computed width and
            // height.
            holder.logo.setLayoutParams(imageLayoutParams);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.stateText = (TextView) convertView.findViewById(R.id.living);
            holder.payView = (TextView) convertView.findViewById(R.id.live_pay_view);
            holder.onlineNum = (TextView) convertView.findViewById(R.id.live_online_num);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.logo.imageLoader.url(live.logo).build();

        String title = TextHelper.decodeBase64(live.title);
        holder.title.setText(title);
        holder.title.setTag(live.id);
        holder.onlineNum.setText(live.watch_total);
        int stateId = live.state_id;
        long diff = DateTimeUtils.timeDifference(null, live.live_start);
        // Same rule as the list layout: a positive difference forces state 1.
        if (diff > 0) stateId = 1;

        holder.payView.setVisibility(live.fee.length() > 0 ? View.VISIBLE : View.GONE);
        String stateText = live.state_name;
        holder.stateText.setTextColor(whiteColor);
        // State ids above 2 get the gray background; 1, 2 and anything lower get red, always with
        // white text.
        holder.stateText.setBackgroundResource(stateId > 2 ? grayBgRes : redBgRes);
        // State 1 appends two spaces and the start date to the state name.
        if (stateId == 1) stateText = stateText + "  " + DateUtil.toDateOnly(live.live_start);
        holder.stateText.setText(stateText);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLiveDetail(live);
            }
        });
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    /**
     * Sets the cell size before notifyDataSetChanged, so rows rebuilt for the new mode load images
     * at the matching size.
     */
    public void setGridMode(boolean isGrid) {
        gridMode = isGrid;
        imageOptions.setCell(isGrid ? gridWidth : listWidth, isGrid ? gridHeight : listHeight);
        notifyDataSetChanged();
    }

    public void setLiveState(LiveStateBean state) {
        liveState = state;
    }


    /**
     * One holder serves both layouts; grid rows leave type, time, startTime and clubButton unset.
     */
    public class ItemHolder {
        MyImageView logo;
        TextView title;
        TextView type;
        TextView time;
        TextView stateText;
        TextView startTime;
        TextView onlineNum;
        TextView payView;
        Button clubButton;
    }
}
