package app.basetype;

import app.text.FormatUtils;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.ArrayList;

public class BottomTabAdapter extends AbstractLinearAdapter {
    //tab key 对应的位置, 用于切换选中的图标
    public SparseArray viewsByKey = new SparseArray();
    int selectedKey = 0;
    public boolean locked = false;
    private LayoutInflater inflater;
    LinearLayout.LayoutParams itemParams;
    int itemWidth7;
    int itemHeight6;
    int minTextHeight;
    int smallSpacing;
    int spacing;

    public BottomTabAdapter(LinearLayout container, Context context, ItemClickListener listener) {
        super(container, context, listener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemHeight6 = (int)(45 * AppState.screenScale);
        spacing = (int)(5 * AppState.screenScale);
        minTextHeight = (int)(10 * AppState.screenScale);
        smallSpacing = (int)(15 * AppState.screenScale);
        itemWidth7 = minTextHeight * 27 / 2;
        itemParams = new LinearLayout.LayoutParams(itemWidth7, LinearLayout.LayoutParams.WRAP_CONTENT);

        imageLoader = new ImageRequest2(0, 0).setCacheKeys(pendingLoads).setOriginal(true);
        imageLoader.isCancelled = true;
    }

    //先创建View，再加载数据
    @Override
    public View createView(Object data, int position, View convertView) {
        return getTabView((HomeMenuBean) data, position,convertView);
    }

    @Override
    public void replaceItems(ArrayList items, boolean fixMenu){
        itemWidth7 = AppState.screenWidth / items.size();
        itemParams = new LinearLayout.LayoutParams(itemWidth7, LinearLayout.LayoutParams.WRAP_CONTENT);
        super.replaceItems(items, fixMenu);
    }

    public View getTabView(final HomeMenuBean data, final int position, View layout) {
        if (position >= items.size()) return layout;

        final TabHolder holder;
        final int key = FormatUtils.parseInt(data.id);
        if (layout == null) {
            holder = new TabHolder();
            layout = inflater.inflate(R.layout.tab_bottom_item_no, null);
            holder.container = layout.findViewById(R.id.item_img_view);
            holder.container.setMinimumHeight(minTextHeight * 6);
            holder.titleView = (TextView) layout.findViewById(R.id.item_title);
            holder.iconView = (ImageView) layout.findViewById(R.id.item_img);
            holder.imageLoader = new ImageRequest(context, imageLoader).into(holder.iconView);
            holder.itemFrame = (FrameLayout)layout.findViewById(R.id.tab_bottom_item_no);
            holder.badgeView = (TextView)layout.findViewById(R.id.no_read_num);
            holder.badgeDot = (ImageView)layout.findViewById(R.id.no_read_num0);
            holder.titleView.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.GONE);
            holder.badgeDot.setVisibility(View.GONE);
            layout.setTag(holder);
        }
        else holder = (TabHolder) layout.getTag();

        FormatUtils.nullToEmpty(data.name);
        int img_res = data.img_res;
        int click_res = data.click_img_res;
        String img = FormatUtils.nullToEmpty(data.img);
        String click_img = FormatUtils.nullToEmpty(data.click_img);

        viewsByKey.put(key, position);

        if(selectedKey == key) {
            img = click_img;
            img_res = click_res;
        }
        holder.imageLoader.url(img).size(img_res).build();
        holder.iconView.setContentDescription(data.name);
        holder.itemFrame.setLayoutParams(itemParams);
        if(key == 24){
            badgeHolder = holder;
            setBadge(badgeCount);
        }
        holder.itemFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (locked || selectedKey == key) return; //点击的是当前tab 不需要切换
                if (AppState.userId != 0 || key == 23 ||  key == 28) {
                    itemListener.onItemClick(key, position);
                }
                else {
                    select(key);
                    Intent intent = new Intent(context, LoginPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intent);
                }
            }
        });
        return layout;
    }

    private TabHolder badgeHolder;
    private int badgeCount = 0;
    public void setBadge(int num){
        if(badgeHolder == null) return;
        badgeCount = num;
        badgeHolder.badgeView.setText(num > 99 ? "99+" : String.valueOf(num));
        badgeHolder.badgeView.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        badgeHolder.badgeDot.setVisibility(num == -1 ? View.VISIBLE : View.INVISIBLE);
    }

    public int select(int key) {
        if(AppState.userId == 0) ChatDao.loadLoginUser();
        if(AppState.queueSparse.size() == 0 && AppState.userId != 0) FriendDb.reloadFriendCache();
        if (viewsByKey.get(key) == null) return -1;

        int newPosition = (Integer)viewsByKey.get(key);
        if (selectedKey == key || newPosition >= container.getChildCount()) return -1;

        View view = getChildView(newPosition);
        if (view == null || view.getTag() == null) return -1;

        int oldKey = selectedKey;
        selectedKey = key;

        if (viewsByKey.get(oldKey) != null) {
            int oldPosition = (Integer)viewsByKey.get(oldKey);
            view = getChildView(oldPosition);
            if (view == null || view.getTag() == null) return -1;
            refreshItem(oldPosition);
        }
        refreshItem(newPosition);
        return newPosition;
    }

    public class TabHolder {
        View container;
        ImageRequest imageLoader;
        TextView titleView;
        ImageView iconView;
        FrameLayout itemFrame;
        TextView badgeView;
        ImageView badgeDot;
    }
}
