/*
 * Lists VideoWatchBean search results with a thumbnail, title, category and publish date. A tap
 * opens the video's detail screen, or in selection mode ticks the row. Selection lives in the
 * public selectMode flag and the checkedItems map keyed by video id: getView reads them to draw
 * the boxes, and selectAll and toggleSelectMode change them before redrawing.
 */
package app.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.holder.ViewHolderBase2;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWatchBean;

import java.util.HashMap;

public class VideoSearchAdapter extends RecycledViewAdapter {
    private LayoutInflater inflater;
    private Context context;
    ItemClickListener actionListener;
    public boolean selectMode = false;// 选择模式
    /**
     * Only the keys matter; each value is 1, a marker that the id is selected.
     */
    public HashMap<String, Integer> checkedItems = new HashMap<String, Integer>();

    public VideoSearchAdapter(Context context, ItemClickListener actionListener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.actionListener = actionListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VideoSearchViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.video_search_item_view, null);
            holder = new VideoSearchViewHolder();
            holder.selectBox = (CheckBox) view.findViewById(R.id.select_item);
            holder.logo = (MyImageView) view.findViewById(R.id.item_image);
            holder.title = (TextView) view.findViewById(R.id.item_title);
            holder.content = (TextView) view.findViewById(R.id.item_type);
            holder.extra = (TextView) view.findViewById(R.id.item_date);
            view.setTag(holder);
        } else {
            holder = (VideoSearchViewHolder) view.getTag();
        }

        // A position past the end of items leaves the row showing its previous content.
        if(position >= items.size())
            return view;

        final String id = ((VideoWatchBean) items.get(position)).id;
        final String title = FormatUtils.nullToEmpty(((VideoWatchBean) items.get(position)).video_title);
        final String logo = FormatUtils.nullToEmpty(((VideoWatchBean) items.get(position)).video_logo);
        final String type = FormatUtils.nullToEmpty(((VideoWatchBean) items.get(position)).video_classify_name);
        final String date = FormatUtils.nullToEmpty(((VideoWatchBean) items.get(position)).video_publish_time);

        // Thumbnail width is 80 scaled by the screen, so 160 pixels at a screenScale of 2.
        int w = (int) (80 * AppState.screenScale);
        ImageCache.showPicture(cacheKeys, holder.logo, logo, w, 0);

        holder.selectBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Ticks are rebuilt from checkedItems on every bind, since a reused row may have shown
        // another video.
        holder.selectBox.setChecked(checkedItems.get(id) == null ? false:true);

        holder.title.setText(title);
        holder.content.setText(type);
        holder.extra.setText(date);

        final VideoSearchViewHolder h = holder;

        // 事件处理
        view.findViewById(R.id.video_search_item_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {        // 1.选择模式
                    if (checkedItems.get(id) == null) {
                        checkedItems.put(id, 1);
                    } else {
                        checkedItems.remove(id);
                    }
                    h.selectBox.setChecked(checkedItems.get(id) == null ? false : true);
                    // After each toggle the listener gets 0 and the row position.
                    if (actionListener != null)
                        actionListener.onItemClick(0, position);
                } else {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("id", String.valueOf(id));
                    ((Activity) context).startActivityForResult(intent, 1039);
                }
            }
        });

        return view;
    }

    public class VideoSearchViewHolder extends ViewHolderBase2 {
        CheckBox selectBox;                 // 选择
    }

    // 全选
    public void selectAll() {
        int size = items.size();
        for(int i = 0; i < size; i++) {
            checkedItems.put(((VideoWatchBean) items.get(i)).id, 1);
        }
        notifyDataSetChanged();
    }

    // 切换状态
    public void toggleSelectMode() {
        if (selectMode) {
            selectMode = false;
            checkedItems.clear();
        } else {
            selectMode = true;
        }
        notifyDataSetChanged();
        if (actionListener != null)
            actionListener.onItemClick(0, 0);
    }
}
