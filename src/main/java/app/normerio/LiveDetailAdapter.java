/*
 * Shows the programs of one live event (detailInfo) as rows. Text, colour, background and icons
 * come from each item's state: 2 is finished with or without playback, 1 is live, and 0 is
 * upcoming with a book or booked button. One click listener per row is shared by the download
 * icon, the state text and the row, and it branches on the clicked view's id. It can start a
 * playback download, set a reminder through LiveRemindSetter, or make the item the current
 * program. Holders are kept in holderMap by item id, so refreshItem can redraw one row's state
 * without a full rebind. Downloads go through handleDownloadClick, sometimes after a definition
 * picker.
 */
package app.normerio;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.R;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveItemBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.view.TCVSefinitionDownloadAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import app.ui2.ActivityNav;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.task2.DownloadThread;
import app.task2.VideoDownloadReporter;
import app.live.task.LiveRemindSetter;

import java.util.HashMap;

/**
 * items and notifyDataSetChanged are not declared here, so they come from RecycledViewAdapter.
 */
public class LiveDetailAdapter extends cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter {
    private Context context;
    private LayoutInflater inflater;
    private int grayColor;
    private int darkRedColor;
    private int redColor;
    private int blackColor;
    private int whiteColor;
    /**
     * Passed unchanged to LiveRemindSetter when booking.
     */
    int sourceType;
    Handler handler;
    LiveDetailInfo detailInfo;
    ItemClickListener callback;
    /**
     * These backgrounds are for the state text: plain for finished or live items, orange for
     * "book", and gray for "booked".
     */
    int normalStateBg = R.drawable.lucid;
    int bookButtonBg = cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_orange_4dp;
    int bookedButtonBg = cn.pelranor.zsyl.qmdd.activity.R.drawable.rounded_gray_f3f3f3_4dp;
    /**
     * The button padding is 2 and 8 scaled by screenScale, so a scale of 3.0 gives 6 and 24
     * pixels.
     */
    int smallPadding;
    int largePadding;
    /**
     * Maps an item id to the last holder bound to it. A reused view can be stored under several
     * ids, which is why refreshItem checks the state text's tag.
     */
    HashMap holderMap = new HashMap();
    /**
     * Set back to null when the dialog closes, so a non-null value means a confirmation dialog
     * exists.
     */
    PopupWindow askPopup;
    PopupWindow definitionPopup;
    /**
     * Created on the first download of an item that has definitions, then reused by each later
     * popup.
     */
    TCVSefinitionDownloadAdapter definitionAdapter;

    public LiveDetailAdapter(Context context, LiveDetailInfo detailInfo, Handler handler, int type, ItemClickListener listener) {
        this.context = context;
        this.handler = handler;
        sourceType = type;
        this.detailInfo = detailInfo;
        callback = listener;
        // Colours are resolved once here instead of on every bind.
        redColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.red_DE1E00);
        blackColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        darkRedColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.red_c61b00);
        grayColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.activity.R.color.black_4f4f4f);
        whiteColor = context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        smallPadding = (int) (2 * cn.pelranor.zsyl.qmdd.util.AppState.screenScale);
        largePadding = (int) (8 * cn.pelranor.zsyl.qmdd.util.AppState.screenScale);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of items return the given view unchanged, which may be null.
        if (position >= items.size()) {
            return convertView;
        }
        LiveDetailViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(cn.pelranor.zsyl.qmdd.activity.R.layout.livedetail_tab_recommend_list_item, null);

            holder = new LiveDetailViewHolder();
            holder.dateText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.live_date);
            holder.titleText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.live_title);
            holder.downloadIcon = (ImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.live_down);
            holder.stateText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.live_state);
            holder.testIcon = (ImageView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.livedetail_ceshi);
            holder.noSourceText = (TextView) convertView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.live_no_video_source);
            convertView.setTag(holder);
        } else {
            holder = (LiveDetailViewHolder) convertView.getTag();
        }

        LiveItemBean item = (LiveItemBean) items.get(position);
        int state = item.getState();
        String title = item.title;
        // Marks which item this holder shows now. refreshItem compares this tag with the id before
        // drawing.
        holder.stateText.setTag(item.id);

        //初始化
        holder.testIcon.setVisibility(View.GONE);
        // A reused row may still show another item's icons and styling, so they are reset before
        // the switch.
        holder.downloadIcon.setVisibility(View.GONE);
        holder.noSourceText.setVisibility(View.GONE);
        holder.noSourceText.setText(detailInfo.stateBean.no_source);
        // The current program is the one whose id matches detailInfo.bean.program_id, and it is
        // drawn in red.
        boolean isCurrentItem = item.id.equals(detailInfo.bean.program_id);
        holder.dateText.setTextColor(isCurrentItem ? darkRedColor : grayColor);
        holder.titleText.setTextColor(isCurrentItem ? redColor : blackColor);
        holder.stateText.setTextColor(isCurrentItem ? redColor : grayColor);
        holder.stateText.setBackgroundResource(normalStateBg);
        holder.stateText.setPadding(0, 0, 0, 0);

        // Any other state keeps the reset defaults and does not set the state text.
        switch (state) {
            case 2:
                if (item.playback_url.length() > 0) {
                    //回看
                    holder.stateText.setText(isCurrentItem ? detailInfo.stateBean.state_af_show : detailInfo.stateBean.state_af);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    //无回看源
                    holder.stateText.setText(detailInfo.stateBean.state_af_no_source);
                    holder.noSourceText.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                if (item.isLive()) {
                    //直播中
                    holder.stateText.setText(isCurrentItem ? detailInfo.stateBean.state_now_show : detailInfo.stateBean.state_now);
                } else {
                    //直播中 还没有源
                    holder.stateText.setText(isCurrentItem ? detailInfo.stateBean.state_now2_show : detailInfo.stateBean.state_now2);
                }
                holder.testIcon.setVisibility(item.is_ceshi == 1 ? View.VISIBLE : View.GONE);
                break;

            case 0:
                // Only upcoming items get padding and a coloured background, so their state text
                // looks like a button.
                holder.stateText.setPadding(largePadding, smallPadding, largePadding, smallPadding);
                if (item.is_position == 1) {
                    //已预约
                    holder.stateText.setTextColor(grayColor);
                    holder.stateText.setBackgroundResource(bookedButtonBg);
                    holder.stateText.setText(detailInfo.stateBean.state_bf_booked);
                } else {
                    //预约
                    holder.stateText.setTextColor(whiteColor);
                    holder.stateText.setBackgroundResource(bookButtonBg);
                    holder.stateText.setText(detailInfo.stateBean.state_bf_book);
                }

                break;
        }
        holder.dateText.setText(item.showDate(context));
        holder.titleText.setText(title);
        // Overwrites any holder kept earlier for this id.
        holderMap.put(item.id, holder);

        // A local copy that the anonymous listener below can capture.
        LiveDetailViewHolder viewHolder = holder;
        View.OnClickListener onclickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == viewHolder.downloadIcon.getId()) {
                    // Items without a playback url ignore the download tap.
                    if (FormatUtils.nullToEmpty(item.playback_url).length() == 0) return;
                    // -1 means no saved download was found, which makes handleDownloadClick ask
                    // before starting one.
                    int state = -1;

                    // For paid events (pay == 1) the tap is handed to the callback as (-1, -1) and
                    // no download starts.
                    if (detailInfo.bean.pay == 1) {
                        //付费直播
                        if (callback != null) callback.onItemClick(-1, -1);
                        return;
                    } else {
                        // A new bean describes this download. Its path is videoCachePath joined to
                        // the url's file name without the extension.
                        DownloadVideoBean bean = new DownloadVideoBean();
                        bean.setLive_id(detailInfo.id);
                        bean.setType(1);
                        bean.setTitle(detailInfo.bean.title);
                        bean.setClass_id("");
                        bean.setLogo(item.logo);
                        bean.setProject_id(FormatUtils.parseInt(detailInfo.project_id));
                        bean.setUrl(item.playback_url);
                        bean.setPath(AppState.videoCachePath + MediaFileUtils.getFileNameWithoutExtension(bean.getUrl()));
                        bean.setVideo_id(item.id);
                        bean.setProgram_title(item.title);

                        // Items with definitions first sync the definitions' states from the
                        // database, then let the user pick one in a popup.
                        if (item.definition_data != null && item.definition_data.size() > 0) {
                            DownloadVideoDb.updateLiveDefinitionStates(bean, item.definition_data);
                            if (definitionAdapter == null) {
                                definitionAdapter = new TCVSefinitionDownloadAdapter(context);
                            }
                            definitionAdapter.setData(item.definition_data, false);
                            showDefinitionPopup(bean);
                        } else {
                            // Without definitions, the saved record sets the state. If none is
                            // found, the state stays -1 and the && below short-circuits before dv
                            // is used.
                            DownloadVideoBean dv = DownloadVideoDb.queryDownloadVideo(bean);
                            if (dv != null)
                                state = dv.getState();
                            // A record in state 0 with no running thread is stored as paused (1)
                            // before the state is reported.
                            if (state == 0 && !DownloadThread.isDownloading(dv.getUrl())) {
                                state = 1;
                                DownloadVideoDb.updateDownloadState(state, dv.getPath(), dv.getUrl());
                            }
                            handleDownloadClick(state, bean);
                        }
                    }
                } else if (v.getId() == viewHolder.stateText.getId() && item.getState() == 0) {
                    //预约
                    LiveRemindSetter task = new LiveRemindSetter(item.id, item.is_position, FormatUtils.parseInt(detailInfo.project_id), position, handler, sourceType);
                    task.start();
                } else if (item.id.equals(detailInfo.bean.program_id)) {
                    //当前选中的
                    return;
                } else {
                    // Makes this item current and redraws all rows to move the red highlight, then
                    // reports (position, 0) to the callback.
                    detailInfo.bean.program_id = item.id;
                    notifyDataSetChanged();
                    if (callback != null) callback.onItemClick(position, 0);
                }
            }
        };
        // The same listener serves all three views and tells them apart by view id.
        holder.downloadIcon.setOnClickListener(onclickListener);
        holder.stateText.setOnClickListener(onclickListener);
        convertView.setOnClickListener(onclickListener);
        return convertView;
    }

    /**
     * Relies on definitionAdapter being filled first, which the download click does. Picking a row
     * rewrites the bean's url, path and definition for that quality, then continues to
     * handleDownloadClick.
     */
    public void showDefinitionPopup(final DownloadVideoBean bean) {
        definitionPopup = ChannelFactory.showBottomListWithTitle(context, bean.getProgram_title(), true);
        definitionPopup.getContentView().findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.cancel_btn).setVisibility(View.VISIBLE);
        ListView listView = (ListView) definitionPopup.getContentView().findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.listview);
        listView.setDividerHeight((int) (2 * AppState.screenScale));
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(definitionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TCVDefinitionBean dfBean = (TCVDefinitionBean) definitionAdapter.items.get(position);
                bean.setUrl(dfBean.url);
                bean.setPath(AppState.videoCachePath + MediaFileUtils.getFileNameWithoutExtension(bean.getUrl()));
                bean.definition = dfBean.name;
                // This is the same check as the single-source path: a definition in state 0 with
                // no thread is stored as paused, using the definition's own path and url.
                if (dfBean.state == 0 && !DownloadThread.isDownloading(dfBean.url)) {
                    dfBean.state = 1;
                    DownloadVideoDb.updateDownloadState(dfBean.state, dfBean.path, dfBean.url);
                }
                handleDownloadClick(dfBean.state, bean);
            }
        });
    }

    /**
     * Any state other than -1 means the download is already known. The user gets a toast
     * (downloaded for 2, downloading otherwise), the download page opens, and the definition popup
     * closes. -1 opens a confirmation dialog instead.
     */
    private void handleDownloadClick(int state, final DownloadVideoBean bean) {
        if (state != -1) {
            DateTimeUtils.showToastResource(context, state == 2 ? cn.pelranor.zsyl.qmdd.activity.R.string.download_ask_ed : cn.pelranor.zsyl.qmdd.activity.R.string.download_ask_ing);
            ActivityNav.openNormeRio(context, "");
            if (definitionPopup != null) definitionPopup.dismiss();
        } else {
            // Closes any open confirmation first, so only one exists at a time.
            if (askPopup != null && askPopup.isShowing()) askPopup.dismiss();
            askPopup = ChannelFactory.showCenterDialog(context, "", context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.download_ask), context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.cancel_btn), context.getString(cn.pelranor.zsyl.qmdd.activity.R.string.ok_btn), false, false);
            askPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    askPopup = null;
                }
            });
            // Tapping ok_view only closes the dialog; nothing is saved or started.
            askPopup.getContentView().findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.ok_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPopup.dismiss();
                }
            });
            // Tapping cancel_view closes the dialog, then saves the bean and, if that succeeds,
            // starts the download.
            askPopup.getContentView().findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.cancel_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPopup.dismiss();
                    // After a successful save, the download is reported and a thread starts with
                    // no handler or progress views, since no row shows it yet. The download page
                    // then opens.
                    if (DownloadVideoDb.saveDownloadVideo(bean)) {
                        new VideoDownloadReporter(bean).start();
                        DownloadThread task = new DownloadThread(bean.getId(), bean.getUrl(), bean.getPath(), null, null, 2);
                        task.start();
                        ActivityNav.openNormeRio(context, "");
                    }
                    // The definition popup closes whether the save succeeded or not.
                    if (definitionPopup != null) definitionPopup.dismiss();
                }
            });
        }
    }

    /**
     * Redraws only the state parts of one row. It ignores an index out of range, an id with no
     * holder, or a holder whose tag now names another item. Compared with getView, it shows
     * no_source_notice and leaves the date, title and listeners unchanged.
     */
    public void refreshItem(int index) {
        if (index < 0 || index >= items.size()) return;
        LiveItemBean item = (LiveItemBean) items.get(index);
        String id = item.id;
        LiveDetailViewHolder holder = (LiveDetailViewHolder) holderMap.get(id);
        if (holder == null) return;
        if (!holder.stateText.getTag().equals(id)) return;
        int state = item.getState();

        //初始化
        holder.testIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.noSourceText.setVisibility(View.GONE);
        holder.noSourceText.setText(detailInfo.stateBean.no_source_notice);
        boolean isCurrentItem = item.id.equals(detailInfo.bean.program_id);
        holder.dateText.setTextColor(isCurrentItem ? darkRedColor : grayColor);
        holder.titleText.setTextColor(isCurrentItem ? redColor : blackColor);
        holder.stateText.setTextColor(isCurrentItem ? redColor : grayColor);
        holder.stateText.setBackgroundResource(normalStateBg);
        holder.stateText.setPadding(0, 0, 0, 0);

        switch (state) {
            case 2:
                if (item.playback_url.length() > 0) {
                    //回看
                    holder.stateText.setText(isCurrentItem ? detailInfo.stateBean.state_af_show : detailInfo.stateBean.state_af);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    //无回看源
                    holder.stateText.setText(detailInfo.stateBean.state_af_no_source);
                    holder.noSourceText.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                if (item.isLive()) {
                    //直播中
                    holder.stateText.setText(isCurrentItem ? detailInfo.stateBean.state_now_show : detailInfo.stateBean.state_now);
                } else {
                    //直播中 还没有源
                    holder.stateText.setText(isCurrentItem ? detailInfo.stateBean.state_now2_show : detailInfo.stateBean.state_now2);
                }
                holder.testIcon.setVisibility(item.is_ceshi == 1 ? View.VISIBLE : View.GONE);
                break;

            case 0:
                holder.stateText.setPadding(largePadding, smallPadding, largePadding, smallPadding);
                if (item.is_position == 1) {
                    //已预约
                    holder.stateText.setTextColor(grayColor);
                    holder.stateText.setBackgroundResource(bookedButtonBg);
                    holder.stateText.setText(detailInfo.stateBean.state_bf_booked);
                } else {
                    //预约
                    holder.stateText.setTextColor(whiteColor);
                    holder.stateText.setBackgroundResource(bookButtonBg);
                    holder.stateText.setText(detailInfo.stateBean.state_bf_book);
                }

                break;
        }
    }

    /**
     * Holds the views of one row. Instances are reused across items and kept in holderMap.
     */
    public class LiveDetailViewHolder {
        TextView dateText;
        TextView titleText;
        TextView stateText;
        ImageView downloadIcon;
        ImageView testIcon;
        TextView noSourceText;
    }
}
