/*
 * Shows downloaded and downloading videos as rows with a thumbnail, progress counts and a state
 * badge, and supports a multi-select edit mode. selectedIds maps video_id to a marker and is
 * shared by getView, the row click handler, selectAll and toggleEditMode; a key that is present
 * means the video is selected. Toggling edit mode and tapping a row in edit mode both notify the
 * ItemClickListener so the host can refresh its selection controls. Outside edit mode a tap opens
 * the series screen for that video.
 */
package app.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoMineDownLoadSeriesActivity;
import cn.pelranor.zsyl.qmdd.video.bean.VideoDownLoadBean;
import app.holder.ViewHolderBase2;

import java.util.HashMap;

public class VideoDownloadAdapter extends RecycledViewAdapter {
    private Context context;
    private LayoutInflater inflater;
    ItemClickListener listener;
    /**
     * When true, rows show a checkbox and taps toggle selection instead of navigating.
     */
    public boolean editMode = false;
    /**
     * Keys are video_id values; a value is only ever tested against null, so any non-null value
     * marks a selection.
     */
    public HashMap selectedIds = new HashMap();

    public VideoDownloadAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_download_item, null);
            holder = new DownloadViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_item);
            holder.logo = (MyImageView) convertView.findViewById(R.id.item_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.content = (TextView) convertView.findViewById(R.id.item_type);
            holder.date = (TextView) convertView.findViewById(R.id.item_date);
            holder.stateView = (RelativeLayout) convertView.findViewById(R.id.item_state_view);
            // The state badge starts hidden, and getView sets its visibility again on every bind.
            holder.stateView.setVisibility(View.GONE);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.item_state_img);
            holder.stateName = (TextView) convertView.findViewById(R.id.item_state_name);
            holder.loadNum = (TextView) convertView.findViewById(R.id.load_num);

            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }

        // Positions past the end of the list return the recycled view without rebinding it.
        if (position >= items.size())
            return convertView;

        VideoDownLoadBean info = (VideoDownLoadBean) items.get(position);

        final String video_id = info.video_id;
        String video_title = FormatUtils.nullToEmpty(info.video_title);
        String video_logo = FormatUtils.nullToEmpty(info.video_logo);
        int state = info.state;
        FormatUtils.nullToEmpty(info.state_name);
        String video_size = FormatUtils.nullToEmpty(info.file_size);
        int finishNum = info.finish_num;
        // Files still pending, shown in loadNum: for file_num 5 and finish_num 3 this is 2.
        int loadnums = info.file_num - info.finish_num;

        // The thumbnail width is 80 density-scaled pixels; 0 is passed as the height argument of
        // ImageCache.showPicture.
        int imageWidth = (int) (AppState.screenScale * 80);
        ImageCache.showPicture(cacheKeys, holder.logo, video_logo, imageWidth, 0);

        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checkbox is recomputed from selectedIds on every bind, because a recycled row may
        // still show the previous item's check.
        holder.checkBox.setChecked(selectedIds.get(video_id) == null ? false : true);
        holder.loadNum.setText(loadnums + "");
        // The pending count is hidden for state 2 and whenever nothing is pending.
        holder.loadNum.setVisibility(state == 2 || loadnums == 0 ? View.GONE : View.VISIBLE);


        // State 2 shows the title, the finished-file count and the size. Any other state shows a
        // downloading heading with the title below it and a badge: state 1 gets the stop icon and
        // text, every other value gets the loading ones.
        if (state == 2) {
            holder.title.setText(video_title);
            holder.content.setText(context.getString(R.string.video_download_file_num, finishNum));
            holder.date.setText(video_size);
            holder.stateView.setVisibility(View.GONE);
        } else {
            holder.title.setText(R.string.video_download_now);
            holder.content.setText(video_title);
            holder.date.setText(context.getString(R.string.video_download_file_num, finishNum));
            holder.stateView.setVisibility(View.VISIBLE);
            if (state == 1) {
                holder.stateImage.setImageResource(R.drawable.video_stop);
                holder.stateName.setText(R.string.video_download_state_stop);
            } else {
                holder.stateImage.setImageResource(R.drawable.video_load);
                holder.stateName.setText(R.string.video_download_state_load);
            }
        }

        // Final copy so the anonymous listener can reach this row's checkbox.
        final DownloadViewHolder itemHolder = holder;
        RelativeLayout item = (RelativeLayout) convertView.findViewById(R.id.video_download_item);
        item.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a tap flips the id's presence in selectedIds and syncs the
                        // checkbox directly, without a full refresh. It then reports 0 and the row
                        // position to the listener.
                        if (editMode) {
                            Object obj = selectedIds.get(video_id);
                            if (obj == null)
                                selectedIds.put(video_id, 1);
                            else
                                selectedIds.remove(video_id);
                            itemHolder.checkBox.setChecked(selectedIds.get(video_id) == null ? false : true);
                            if (listener != null)
                                listener.onItemClick(0, position);
                        } else {
                            // context must be an Activity; the series screen's result comes back
                            // under request code 1040.
                            Intent intent = new Intent(context, VideoMineDownLoadSeriesActivity.class);
                            intent.putExtra("video_id", video_id);
                            ((Activity) context).startActivityForResult(intent, 1040);
                        }
                    }
                }
        );

        return convertView;
    }

    /**
     * Marks every current item as selected by id, so duplicate ids collapse into one key. All rows
     * are then rebound to show their checks.
     */
    public void selectAll() {
        int size = items.size();
        for (int i = 0; i < size; i++)
            selectedIds.put(((VideoDownLoadBean) items.get(i)).video_id, 1);
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode drops every selection, while entering it keeps selectedIds as they are.
     * Either way the rows are redrawn and the listener is called with (0, 0).
     */
    public void toggleEditMode() {
        if (editMode) {
            editMode = false;
            selectedIds.clear();
        } else
            editMode = true;
        notifyDataSetChanged();
        if (listener != null)
            listener.onItemClick(0, 0);
    }

    public class DownloadViewHolder extends ViewHolderBase2 {
        CheckBox checkBox;
        RelativeLayout stateView;
        ImageView stateImage;
        TextView loadNum, stateName;
    }

}
