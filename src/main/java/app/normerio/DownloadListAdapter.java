/*
 * Turns a list of saved and in-progress videos into rows. Each row shows a thumbnail, titles, a
 * size line, a progress bar and an optional checkbox. Binding a row whose stored state is 0 or 1
 * also checks the DownloadThread for that url: a running thread is pointed at this row's views,
 * while a missing or interrupted one is cancelled and either finishes the item or is restarted. A
 * tap on a row toggles its selection in select mode, plays a finished item, or starts or pauses a
 * download. selectAll and toggleSelectMode change the selection state and then call the inherited
 * reset.
 */
package app.normerio;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.video.VideoPlayActivity;
import app.basetype.AbstractLinearAdapter;
import app.ui2.ItemClickListener;
import app.text.FormatUtils;
import app.task2.DownloadThread;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.HashMap;

/**
 * items, context, imageLoader and pendingLoads are not declared here, so they come from
 * AbstractLinearAdapter.
 */
public class DownloadListAdapter extends AbstractLinearAdapter {
    private final LayoutInflater inflater;
    /**
     * This handler is passed to every DownloadThread that a row starts or rebinds.
     */
    Handler handler;
    /**
     * When true, rows show their checkbox and a tap changes the selection instead of playing or
     * downloading.
     */
    public boolean selectMode = false;
    /**
     * Maps a video url to its bean. A url that is present counts as selected, so two items with
     * the same url share one entry.
     */
    public HashMap selectedMap = new HashMap();

    public DownloadListAdapter(LinearLayout linearLayout, Context context, ItemClickListener stateListener, Handler handler) {
        super(linearLayout, context, stateListener);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.handler = handler;
        float screenScale = AppState.screenScale;
        // Thumbnails are decoded at 97x70 scaled by screenScale, so a scale of 2.0 gives 194x140
        // pixels. They are cached under videoCachePath and share the pendingLoads keys.
        imageLoader = new ImageRequest2(AppState.videoCachePath,null,(int)(97 * screenScale ), (int)(70 * screenScale )).setCacheKeys(pendingLoads);

    }

    @Override
    public View createView(Object item, int position, View convertView) {
        // Any item that is not a DownloadVideoBean fails here with a ClassCastException.
        DownloadVideoBean bean = (DownloadVideoBean) item;
        return getDownloadView(bean, position, convertView);
    }

    /**
     * Most fields are read again from items.get(position); the bean parameter is used only for
     * definition, program title and watch_pos.
     */
    public View getDownloadView(final DownloadVideoBean bean, final int position, View convertView) {
        final DownloadViewHolder holder;
        // A new row is inflated once and its views are cached in the tag. A reused row gets the
        // old holder back, so every view below must be set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.live_download_item, null);

            holder = new DownloadViewHolder();
            holder.downloadStateText = (TextView) convertView.findViewById(R.id.download_state);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.selct_member);

            holder.logoView = (MyImageView) convertView.findViewById(R.id.video_logo);
            // Each thumbnail view gets its own ImageRequest, which wraps the shared loader and
            // draws into that view.
            holder.logoView.imageLoader = new ImageRequest(context,imageLoader).into(holder.logoView);

            holder.videoStateText = (TextView) convertView.findViewById(R.id.video_state);
            holder.videoTitleText = (TextView) convertView.findViewById(R.id.video_title);
            holder.programTitleText = (TextView) convertView.findViewById(R.id.program_title);
            holder.downloadSizeText = (TextView) convertView.findViewById(R.id.video_download_size);
            holder.showView = (LinearLayout) convertView.findViewById(R.id.show_view);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.dowload_progress);

            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }

        final String logo = ((DownloadVideoBean) items.get(position)).getLogo();
        final String url = ((DownloadVideoBean) items.get(position)).getUrl();
        final String path = ((DownloadVideoBean) items.get(position)).getPath();
        final String order_id = ((DownloadVideoBean) items.get(position)).getId();
        ((DownloadVideoBean) items.get(position)).getClass_id();
        ((DownloadVideoBean) items.get(position)).getType();
        String title = ((DownloadVideoBean) items.get(position)).getTitle();
        // The player title joins the title and program title with a dash, so "News" and "Part 1"
        // give "News-Part 1". An empty program title leaves the plain title.
        final String title2 = ((DownloadVideoBean) items.get(position)).getProgram_title().length() > 0 ? title + "-" + ((DownloadVideoBean) items.get(position)).getProgram_title() : title;
        ((DownloadVideoBean) items.get(position)).getProject_id();
        // The downloaded size is measured from the file at path, not taken from the bean.
        long file_size = DownloadVideoDb.getFileSize(path);
        int total_size = ((DownloadVideoBean) items.get(position)).getSize();
        int percent = 0;
        // For non-m3u8 urls, percent is bytes on disk times 100 divided by the expected size. For
        // example, 3,000,000 of 12,000,000 gives 25. m3u8 urls keep 0.
        if (!url.toLowerCase().endsWith(".m3u8")) percent = (int) (file_size * 100.0 / total_size);

        holder.logoView.imageLoader.url(logo).build();

        final int state = ((DownloadVideoBean) items.get(position)).getState();
        final int showState = ((DownloadVideoBean) items.get(position)).getShowState();
        holder.selectBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The checkbox is ticked only when this url is in selectedMap.
        holder.selectBox.setChecked(selectedMap.get(url) == null ? false : true);
        holder.downloadStateText.setVisibility(View.GONE);
        holder.downloadStateText.setText(showState == 2 ? R.string.video_downloaded : R.string.video_down_now);
        //首项或已下载分组的第一项显示分组标题
        holder.downloadStateText.setVisibility(position == 0 || showState != ((DownloadVideoBean) items.get(position - 1)).getShowState() && showState == 2 ? View.VISIBLE : View.GONE);

        // Shows "paused" for state 1, or for state 0 when no thread is downloading this url. Every
        // other state shows "downloading".
        holder.videoStateText.setText(state == 1 || state == 0 && !DownloadThread.isDownloading(url) ? R.string.download_state_pause : R.string.download_state_ing);
        holder.videoStateText.setVisibility(showState == 2 ? View.GONE : View.VISIBLE);
        holder.videoTitleText.setText(title);
        holder.programTitleText.setText(FormatUtils.nullToEmpty(bean.definition).length() > 0 ? context.getString(R.string.video_definition,bean.definition,bean.getProgram_title()) : bean.getProgram_title());
        // State 3 shows the deleted text. Otherwise the row shows "done/total" only for state 0 or
        // 1 with a positive total, and just the bytes on disk in every other case.
        if (state != 3) {
            if (total_size <= 0 || state != 0 && state != 1) {
                holder.downloadSizeText.setText(FormatUtils.formatByteSize(String.valueOf(file_size),""));
            } else {
                holder.downloadSizeText.setText(FormatUtils.formatByteSize(String.valueOf(file_size),"0") + "/" + FormatUtils.formatByteSize(String.valueOf(total_size),""));
            }
        } else {
            holder.downloadSizeText.setText(R.string.video_downloaded_del);
        }
        holder.progressBar.setVisibility(View.GONE);
        holder.progressBar.setTag(path);
        holder.progressBar.setProgress(percent);
        // Only rows in state 0 or 1 show progress and are matched to a live DownloadThread.
        if (state == 1 || state == 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
            DownloadThread task = DownloadThread.getByUrl(url);
            // With no thread, or an interrupted one, any entry for this url is cancelled first.
            if (task == null || task.isInterrupted()) {
                DownloadThread.cancel(url);
                // A full file in state 0 is stored as state 2 in the database and the bean, and
                // its status and progress are hidden.
                if (percent == 100 && state == 0) {
                    DownloadVideoDb.updateDownloadState(2, path, url);
                    ((DownloadVideoBean) items.get(position)).setState(2);
                    holder.videoStateText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else if (state == 0) {
                    holder.videoStateText.setText(R.string.download_state_ing);
                    DownLoadVideoProgress downLoadVideoProgress =new DownLoadVideoProgress();
                    downLoadVideoProgress.progress=holder.progressBar;
                    downLoadVideoProgress.video_size=holder.downloadSizeText;
                    DownloadThread newTask = new DownloadThread(order_id, url, path, handler,downLoadVideoProgress, 2);
                    newTask.start();
                }
            } else {
                // A running thread is rebound to this holder's views and handler, because the row
                // it last drew into may now show another item.
                if (task.downloadInfo == null) task.downloadInfo = new DownLoadVideoProgress();
                task.downloadInfo.progress = holder.progressBar;
                task.downloadInfo.video_size = holder.downloadSizeText;
                task.downloadInfo.percent = null;
                task.setHandler(handler);
            }
            // For state 0 and 1 this overwrites the size text from above with "done/total", even
            // when the total is not positive.
            holder.downloadSizeText.setText(FormatUtils.formatByteSize(String.valueOf(file_size),"") + "/" + FormatUtils.formatByteSize(String.valueOf(total_size),""));
        }

        // The listener captures position, url, path and state as they were at bind time.
        final DownloadViewHolder holderCopy=holder;
        final String title2Copy=title2;
        holder.showView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In select mode a tap toggles the url in selectedMap and syncs the checkbox
                // directly, without a rebind.
                if (selectMode) {
                    if (selectedMap.get(url) == null) {
                        selectedMap.put(url, (DownloadVideoBean) items.get(position));
                    } else {
                        selectedMap.remove(url);
                    }
                    holderCopy.selectBox.setChecked(selectedMap.get(url) == null ? false : true);
                } else if (state != 3) {
                    // The current state is read again from the bean, so an item marked 2 during
                    // binding plays instead of downloading.
                    if (((DownloadVideoBean) items.get(position)).getState() == 2) {
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        intent.putExtra("title", title2Copy);
                        intent.putExtra("path", path);
                        // watch_pos is passed as the start position for playback.
                        intent.putExtra("positionMs", bean.watch_pos);
                        context.startActivity(intent);
                    } else {
                        // If no thread is running, the item is set to state 0 in memory and in the
                        // database and a thread starts on this row. Otherwise it is set to state 1
                        // and its thread is cancelled.
                        if (!DownloadThread.isDownloading(url)) {
                            ((DownloadVideoBean) items.get(position)).setState(0);
                            DownloadVideoDb.updateDownloadState(0, path, url);
                            holderCopy.videoStateText.setText(R.string.download_state_ing);

                            DownLoadVideoProgress downLoadVideoProgress=new DownLoadVideoProgress();
                            downLoadVideoProgress.progress=holderCopy.progressBar;
                            downLoadVideoProgress.video_size=holderCopy.downloadSizeText;
                            DownloadThread task = new DownloadThread(order_id, url, path, handler,downLoadVideoProgress, 2);
                            task.start();
                        } else {
                            holderCopy.videoStateText.setText(R.string.download_state_pause);
                            DownloadVideoDb.updateDownloadState(1, path, url);
                            DownloadThread.cancel(url);
                            ((DownloadVideoBean) items.get(position)).setState(1);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Adds every item keyed by its url, without turning on selectMode, then redraws through reset.
     */
    public void selectAll() {
        int item_count = items.size();
        for (int index = 0; index < item_count; index++) {
            String url = ((DownloadVideoBean) items.get(index)).getUrl();
            selectedMap.put(url, (DownloadVideoBean) items.get(index));
        }
        reset();
    }

    /**
     * Leaving select mode clears all selections. Entering keeps any that remain, for example ones
     * made by selectAll.
     */
    public void toggleSelectMode() {
        if (selectMode) {
            selectMode = false;
            selectedMap.clear();
        } else {
            selectMode = true;
        }
        reset();
    }

    /**
     * Holds the views of one row, so reused rows skip the findViewById lookups.
     */
    public class DownloadViewHolder {
        CheckBox selectBox;
        MyImageView logoView;
        TextView videoTitleText;
        TextView videoStateText;
        TextView programTitleText;
        TextView downloadSizeText;
        LinearLayout showView;
        TextView downloadStateText;
        ProgressBar progressBar;
    }
}
