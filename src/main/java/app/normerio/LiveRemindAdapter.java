/*
 * Binds live reminder items into rows that carry a checkbox used in edit mode. checkedItems maps
 * row index to program id and is the selection state. getView reads it, while row taps, selectAll
 * and toggleEditMode change it. In edit mode a tap toggles the row's entry and reports the new
 * selection count to the listener; otherwise it opens the live detail screen for a result.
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
import cn.pelranor.zsyl.qmdd.live.bean.LiveRemindInfo;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import app.dateutil.DateUtil;
import app.ui2.ItemClickListener;

import java.util.HashMap;

public class LiveRemindAdapter extends RecycledViewAdapter {
    public boolean editMode = false;
    /**
     * Keys are row positions, so the selection follows positions rather than items if the item
     * list changes.
     */
    public HashMap checkedItems = new HashMap();        // selected items
    ItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;

    public LiveRemindAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cover size is 97x70 scaled by screenScale, e.g. 194x140 at scale 2.
        float ratio = AppState.screenScale;
        int coverWidth = (int) (97 * ratio);
        int coverHeight = (int) (70 * ratio);
        imageOptions = new ImageRequest2(coverWidth, coverHeight).setOriginal(false);
        imageOptions.cacheKeys = cacheKeys;
    }

    @Override
    public View getView(final int index, View v, ViewGroup parent) {
        // Final so the click listener can update this row's checkbox.
        final ReminderHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.live_video_notify_item, null);
            holder = new ReminderHolder();
            holder.checkBox = (CheckBox) v.findViewById(R.id.selct_member);
            holder.logo = (MyImageView) v.findViewById(R.id.item_pic);
            holder.title = (TextView) v.findViewById(R.id.item_title);
            holder.content = (TextView) v.findViewById(R.id.item_content);
            holder.secondaryText = (TextView) v.findViewById(R.id.item_time);
            v.setTag(holder);
        } else {
            holder = (ReminderHolder) v.getTag();
        }
        // The holder is created before this check, so an out-of-range index returns an inflated
        // but unbound row.
        if (index >= items.size()) return v;

        LiveRemindInfo.LiveRemindBean bean = (LiveRemindInfo.LiveRemindBean) items.get(index);
        final String id = bean.id;
        // Null fields become empty strings before they are displayed or put into the intent.
        final String programId = FormatUtils.nullToEmpty(bean.program_id);
        final String programTitle = FormatUtils.nullToEmpty(bean.program_title);
        String pic_url = FormatUtils.nullToEmpty(bean.live_logo);
        final String liveTitle = FormatUtils.nullToEmpty(bean.live_title);
        // A fresh ImageRequest is built on every bind instead of being stored on the holder.
        new ImageRequest(context, imageOptions).into(holder.logo).url(pic_url).build();
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A row shows as checked when its index has any entry in checkedItems.
        holder.checkBox.setChecked(checkedItems.get(index) != null);
        holder.title.setText(liveTitle);
        holder.content.setText(programTitle);
        // The start time is converted between the two date pattern resources and inserted into the
        // play-time string.
        holder.secondaryText.setText(context.getString(R.string.live_play_time, DateUtil.reformatDate(bean.live_start, context.getString(R.string.date_ymdhms), context.getString(R.string.date_ymdhm))));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {
                    if (checkedItems.get(index) == null) {
                        checkedItems.put(index, programId);
                    } else checkedItems.remove(index);
                    holder.checkBox.setChecked(checkedItems.get(index) != null);
                    // The count passed is the number selected after the toggle, e.g. 3 after
                    // checking a third row.
                    if (listener != null)
                        listener.onItemClick(index, checkedItems.size());
                    return;
                }
                // context must be an Activity, because the detail screen is started with request
                // code 1039; String.valueOf turns a null id into the text "null".
                Intent i = new Intent();
                i.putExtra("id", String.valueOf(id));
                i.putExtra("program_id", programId);
                i.putExtra("title", liveTitle);
                i.putExtra("pic_url", pic_url);
                i.putExtra("type", 1);
                i.setClass(context, LiveDetailActivity.class);
                ((Activity) context).startActivityForResult(i, 1039);
            }
        });
        return v;
    }

    /**
     * Checks every current row by index and stores the raw program_id, which is not
     * null-normalized. It redraws but does not notify the listener.
     */
    public void selectAll() {
        int index = 0, len = items.size();
        for (; index < len; index++) {
            LiveRemindInfo.LiveRemindBean remind = (LiveRemindInfo.LiveRemindBean) items.get(index);
            checkedItems.put(index, remind.program_id);
        }
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode clears the selection; either way the list redraws so the checkboxes show
     * or hide.
     */
    public void toggleEditMode() {
        if (editMode) {
            editMode = false;
            checkedItems.clear();
        } else editMode = true;
        notifyDataSetChanged();
    }

    /**
     * Declares its own checkBox, which hides the inherited field of the same name; getView and the
     * click listener use this one.
     */
    public class ReminderHolder extends ItemViewHolder {
        CheckBox checkBox;
    }

    static class ItemViewHolder {
        CheckBox checkBox;
        MyImageView logo;
        TextView content, secondaryText, title;
    }
}
