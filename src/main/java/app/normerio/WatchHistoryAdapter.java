/*
 * Lists watch-history entries, each with a thumbnail, a title joined with its program title, the
 * live type and a date or date range. The adapter has two tap modes. In normal mode a tap opens
 * LiveDetailActivity for a result. In edit mode a tap toggles the row's program id in selectedMap
 * and reports the new selection count to the listener. toggleEditMode and selectAll change this
 * shared state and then rebind every row, and getView reads the same state to draw each checkbox.
 */
package app.normerio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.bean.WatchHistoryInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.ui2.ItemClickListener;
import app.dateutil.DateUtil;
import app.text.FormatUtils;

import java.util.HashMap;

import app.holder.ViewHolderBase2;

/**
 * 观看记录adapter
 */
public class WatchHistoryAdapter extends RecycledViewAdapter {
    ItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;

    /**
     * When true, checkboxes are shown and taps toggle selection instead of opening the detail
     * screen.
     */
    public boolean editMode = false;//是否编辑模式
    /**
     * Maps a program id string to 1; a key being present is what "selected" means, and size() is
     * the count passed to the listener. Rows that share a program id share one entry, so they
     * check and uncheck together.
     */
    public HashMap selectedMap=new HashMap();//多选

    public WatchHistoryAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        float scale = AppState.screenScale;
        // Thumbnails are requested at 97 x 70 scaled by screenScale; for example, a scale of 2
        // gives 194 x 140. These options are shared by every row's loader.
        imageOptions = new ImageRequest2((int)(97 * scale), (int)(70 * scale)).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final WatchHistoryHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.live_watch_history_item, null);
            holder = new WatchHistoryHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
            holder.logo=(MyImageView) convertView.findViewById(R.id.item_pic);
            // One loader is built per inflated view and reused on each bind by setting a new url.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.content = (TextView)convertView.findViewById(R.id.item_content);
            holder.time = (TextView)convertView.findViewById(R.id.item_time);
            convertView.setTag(holder);
        } else {
            holder = (WatchHistoryHolder) convertView.getTag();
        }
        // Positions past the end of items return the recycled view without rebinding it.
        if (position >= items.size()) {
            return convertView;
        }
        WatchHistoryInfo.WatchHistoryBean itemBean = (WatchHistoryInfo.WatchHistoryBean) items.get(position);
        //数据赋值
        final String liveId = itemBean.live_id;
        final String programId = FormatUtils.nullToEmpty(itemBean.live_program_id);
        String programName = FormatUtils.nullToEmpty(itemBean.live_program_title);
        final String logoUrl = FormatUtils.nullToEmpty(itemBean.logo);
        String liveName = FormatUtils.nullToEmpty(itemBean.live_title);
        // Example: live title "A" with program title "B" gives "A-B"; an empty program title
        // leaves "A".
        if (programName.length() > 0) {
            liveName = liveName + "-" + programName;
        }
        String programTime = FormatUtils.nullToEmpty(itemBean.s_time);
        holder.logo.imageLoader.url(logoUrl).build();
        holder.title.setText(liveName);
        holder.content.setText(context.getString(R.string.live_type_show, itemBean.live_type));

        String startTime = DateUtil.toDateOnly(itemBean.live_start);
        String endTime = DateUtil.toDateOnly(itemBean.live_end);
        // When the start and end reduce to the same date string, a single-date format is used;
        // otherwise both dates are shown.
        if (startTime.equals(endTime)) {
            holder.time.setText(context.getString(R.string.live_start_end_time_show2, startTime));
        } else {
            holder.time.setText(context.getString(R.string.live_start_end_time_show, startTime, endTime));
        }

        holder.checkBox.setTag(programId);

        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checked state is recomputed from selectedMap on every bind, because a recycled view
        // still carries the previous row's check state.
        holder.checkBox.setChecked(selectedMap.get(programId) == null ? false : true);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Toggles membership: an absent id is added with value 1 and a present one is
                    // removed. The checkbox is then re-synced, and the listener gets 0 and the
                    // current selection count.
                    if (selectedMap.get(programId) == null) {
                        selectedMap.put(programId, 1);
                    } else {
                        selectedMap.remove(programId);
                    }
                    holder.checkBox.setChecked(selectedMap.get(programId) == null ? false : true);
                    if (listener != null)
                        listener.onItemClick(0, selectedMap.size());
                    return;
                }

                // Normal mode passes the live id, program id, logo url, type 1 and the project id.
                // The cast requires the context to be an Activity, and 1039 is the request code
                // its onActivityResult will see.
                Intent intent = new Intent();
                intent.putExtra("id", String.valueOf(liveId));
                intent.putExtra("program_id", programId);
                intent.putExtra("title", "");
                intent.putExtra("url", logoUrl);
                intent.putExtra("type", 1);
                intent.putExtra("project", AppState.projectId);
                intent.setClass(context, LiveDetailActivity.class);
                ((Activity) context).startActivityForResult(intent, 1039);

            }
        });

        return convertView;
    }

    public class WatchHistoryHolder extends ViewHolderBase2 {
        CheckBox checkBox;
    }

    //切换编辑模式
    public void toggleEditMode() {
        // Leaving edit mode clears every selection, so the next edit session starts empty.
        if (editMode) {
            editMode = false;
            selectedMap.clear();
        } else {
            editMode = true;
        }
        notifyDataSetChanged();
    }

    //全选
    public void selectAll() {
        // Uses the same null-to-empty conversion as getView, so the keys match the ids rows check
        // against. It does not check editMode or call the listener.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            WatchHistoryInfo.WatchHistoryBean bean = (WatchHistoryInfo.WatchHistoryBean) items.get(i);
            selectedMap.put(FormatUtils.nullToEmpty(bean.live_program_id), 1);
        }
        notifyDataSetChanged();
    }

}
