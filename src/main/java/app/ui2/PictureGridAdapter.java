/*
 * Grid adapter for a list of picture URL strings, with an optional trailing "add" cell. getCount
 * adds one slot for that cell while showAddButton is on and the list is below maxCount, where -1
 * means no limit. getView shows either a URL or the placeholder in a square MyImageView loaded
 * through ImageRequest. Taps go to the listener; with no listener and no add button, they open a
 * full-screen viewer. Every constructor chains into the five-argument one, which sets the cell
 * size and the image decode size.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.ArrayList;

public class PictureGridAdapter extends RecycledViewAdapter {
    private LayoutInflater inflater; // 界面构造器
        public class ViewHolder {
            public MyImageView imageView;
        }
        int type;

        Context context; // 界面对象
        ItemClickListener listener;// 图片点击事件
        FrameLayout.LayoutParams itemParams;
        /**
         * -1 means no limit in both getCount and getView. The constructor that takes a list sets
         * it to 9.
         */
        int maxCount = -1;
    boolean showAddButton = true;
    String extra;
    int placeholderRes = R.drawable.tjtp_222x222;

    public PictureGridAdapter(Context context,ItemClickListener listener, int type, ArrayList pictureList)
        {
            // Uses 91-unit cells scaled by screenScale, replaces items with the caller's list, and
            // caps it at 9 pictures.
            this(context, listener, type, "", (int) (91 * AppState.screenScale));
            items = pictureList;
            maxCount = 9;
        }

        public PictureGridAdapter(Context context,ItemClickListener listener, int type)
        {
            this(context, listener, type, "", (int) (91 * AppState.screenScale));
        }

    int padding;

    /**
     * Uses smaller 60-unit cells. Padding becomes 3 scaled units, overwriting the 6 set by the
     * chained constructor.
     */
    public PictureGridAdapter(Context context,ItemClickListener listener, int type, String extra)
    {
        this(context, listener, type, extra, (int) (60 * AppState.screenScale));
        padding = (int) (3 * AppState.screenScale);
    }

    public PictureGridAdapter(Context context,ItemClickListener listener, int type, String extra, int itemWidth)
    {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.extra = extra;
        padding = (int) (6 * AppState.screenScale);

        // 初始化类
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemParams = new FrameLayout.LayoutParams(itemWidth, itemWidth);

        // Images are requested at twice the cell size in each dimension. setItemSize keeps the
        // same 2× ratio.
        imageOptions = new ImageRequest2(itemWidth * 2,itemWidth * 2).setCacheKeys(cacheKeys);
    }

    @Override
    public int getCount() {
        int count = 0;
        // With maxCount 9, 4 pictures give 5 cells; 9 pictures give 9, and the add cell
        // disappears.
        if (showAddButton && (items.size() < maxCount || maxCount == -1)) {
            count = items.size() + 1;
        } else {
            count = items.size();
        }
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // 加载layout
            convertView = inflater.inflate(R.layout.picture_item, null);
            holder = new ViewHolder();
            holder.imageView = (MyImageView) convertView.findViewById(R.id.iv_pic);
            holder.imageView.setLayoutParams(itemParams);
            // Each recycled view gets one loader when it is first inflated. That loader is then
            // reused for whatever position the view is bound to.
            holder.imageView.imageLoader = new ImageRequest(context, imageOptions).into(holder.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 超出添加按钮位置时直接返回
        if (showAddButton && (items.size() < maxCount || maxCount == -1) && position > items.size()) {
            return convertView;
        }
            // 设置界面变化
            if (position <= items.size()) {
                // Without an add button, a position equal to the size has no picture to show.
                if (!showAddButton && position >= items.size()) {
                    return convertView;
                }
                // The slot just after the last picture is the add cell, showing placeholderRes.
                if (position == items.size()) {
                    holder.imageView.imageLoader.reset(placeholderRes).build();
                    holder.imageView.setContentDescription("Add picture");
                } else {
                    holder.imageView.setContentDescription(null);
                    String picUrl = (String) items.get(position);
                holder.imageView.imageLoader.url(picUrl).build();
                }
                // A new click listener is attached on each bind, so it captures the current
                // position rather than the one from the view's earlier use.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position, type);
                        } else {
                            // With a listener set, taps on pictures and on the add cell both go to
                            // it, together with the adapter's type. Without one, only a grid with
                            // no add button opens the viewer, and it passes the whole list, so
                            // items must hold Strings.
                            if (!showAddButton) {
                                // 查看大图
                                Intent ii = new Intent(
                                        context,
                                        PicShowViewPagerActivity.class);
                                ii.putExtra("pre", 2);
                                ii.putExtra("position", position);
                                ii.putExtra("f_con", "");
                                ii.putStringArrayListExtra("data", items);
                                context.startActivity(ii);
                            }
                        }
                    }
                });
            }
            return convertView;
        }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Changes the shared params object that every cell is given, and updates the image decode size
     * to match.
     */
    public void setItemSize(int itemSize){
        itemParams.width = itemSize;
        itemParams.height = itemSize;
        imageOptions.setCell(itemSize * 2, itemSize * 2);
    }
}
