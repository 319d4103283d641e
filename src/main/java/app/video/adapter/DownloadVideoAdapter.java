/*
 * Binds each downloaded or downloading video to a list row and shows its state and progress. A tap
 * plays, stops or resumes the download, or in selection mode ticks the row. The state is an int on
 * the bean, mirrored in DownloadVideoDb by path and url; the labels show 1 as stopped, 2 as
 * finished and 3 as deleted, and any other value, including 0, as loading. getView also reconciles
 * each row with the DownloadThread registry: it restarts a state-0 download that has no live
 * thread, marks a complete file finished, or hands a live thread this row's views and the handler.
 * The public selectMode and checkedItems are read by getView and the click handler, and selectAll
 * and toggleSelectMode change them before redrawing.
 */
package app.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.holder.ViewHolderBase2;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.task2.DownloadThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.video.VideoPlayActivity;

import java.util.HashMap;

public class DownloadVideoAdapter extends RecycledViewAdapter {
    private LayoutInflater inflater;
    private Context context;
    ItemClickListener actionListener;
    /**
     * When true, rows show their check boxes and a tap toggles selection instead of acting on the
     * download.
     */
    public boolean selectMode = false;// 选择模式
    /**
     * Selected videos keyed by task id (bean getId); a row is checked exactly when its id is a key
     * here, and leaving selection mode empties it.
     */
    public HashMap<String, DownloadVideoBean> checkedItems = new HashMap<String, DownloadVideoBean>();
    /**
     * Handler passed to every DownloadThread this adapter starts or rebinds.
     */
    Handler handler;

    public DownloadVideoAdapter(Context context, ItemClickListener actionListener, Handler handler) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.actionListener = actionListener;
        this.handler = handler;
        // Thumbnail size is a 130 by 73 base scaled by the screen; with a screenScale of 1.5 that
        // is 195 by 109, since the cast truncates 109.5.
        int scale = (int) (130 * AppState.screenScale);
        int h      = (int) (73 * AppState.screenScale);
        imageOptions = new ImageRequest2(scale, h).setCacheKeys(cacheKeys);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DownloadViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.video_download_detail_item, null);
            holder = new DownloadViewHolder();
            holder.selectBox = (CheckBox) view.findViewById(R.id.select_item);
            holder.logo = (MyImageView) view.findViewById(R.id.item_image);


            // Each row's image view keeps one loader built on the shared imageOptions; binds only
            // give it a new url.
            holder.logo.imageLoader = new ImageRequest(context, imageOptions).into(holder.logo);
            holder.title = (TextView) view.findViewById(R.id.item_title);
            holder.seriesTitle = (TextView) view.findViewById(R.id.series_title);
            holder.definitionText = (TextView) view.findViewById(R.id.tv_definition);
            holder.content = (TextView) view.findViewById(R.id.video_size);
            holder.extra = (TextView) view.findViewById(R.id.video_download_size);
            holder.stateLayout = (LinearLayout) view.findViewById(R.id.item_state_view);
            holder.stateLayout.setVisibility(View.GONE);
            holder.stateImage = (ImageView) view.findViewById(R.id.item_state_img);
            holder.stateName = (TextView) view.findViewById(R.id.item_state_name);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.dowload_progress);
            view.setTag(holder);
        } else {
            holder = (DownloadViewHolder) view.getTag();
        }

        // A position past the end of items returns the row untouched, still showing whatever it
        // last held.
        if(position >= items.size())
            return view;

        final DownloadVideoBean video = (DownloadVideoBean) items.get(position);
        video.getVideo_id();
        final String logo = FormatUtils.nullToEmpty(video.getLogo());
        final int state = video.getState();
        final String size = FormatUtils.formatByteSize(String.valueOf(video.getSize()), "");
        final String url = video.getUrl();
        final String path = video.getPath();
        final String taskId = video.getId();

        final String title = video.getTitle();
        String program_title = video.getProgram_title();
        // With a program title this joins both titles through the tow_title_show_space format,
        // otherwise it is just the title; it is used only as the player's title.
        final String video_title = program_title.length() > 0 ? context.getString(R.string.tow_title_show_space,
                title, program_title) : title;

        long sizeDownload = DownloadVideoDb.getFileSize(path);
        int sizeTotal = video.getSize();
        // Percent is the bytes on disk at path against the bean's total size, truncated: 512000 of
        // 1024000 bytes gives 50, and a file at full size gives 100.
        int progress = (int) (100.0 * sizeDownload / sizeTotal);

        holder.extra.setText(size);

        holder.logo.imageLoader.url(logo).build();

        // Check boxes appear only in selection mode, and their ticks are rebuilt from checkedItems
        // on every bind because a reused row may have shown another item.
        holder.selectBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.selectBox.setChecked(checkedItems.get(taskId) == null ? false:true);

        holder.stateLayout.setVisibility(View.VISIBLE);

        // Picks the label and icon from the stored state; any value other than 1, 2 or 3 gets the
        // loading label.
        switch (state) {
            case 1: // 停止下载状态
                holder.stateName.setText(R.string.video_download_state_stop);
                holder.stateImage.setImageResource(R.drawable.video_stop);
                break;
            case 2:
                holder.stateName.setText(R.string.video_download_state_finish);
                holder.stateImage.setImageResource(R.drawable.video_play_btn_orange);
                break;
            case 3:
                holder.stateName.setText("");
                holder.stateImage.setImageResource(R.drawable.fssb_red_60x60);
                break;
            default:
                holder.stateName.setText(R.string.video_download_state_load);
                holder.stateImage.setImageResource(R.drawable.video_load);
                break;
        }

        holder.title.setText(title);
        holder.seriesTitle.setText(video.getProgram_title());
        holder.definitionText.setText(FormatUtils.nullToEmpty(video.definition));
        holder.definitionText.setVisibility(FormatUtils.nullToEmpty(video.definition).length() > 0 ? View.VISIBLE : View.GONE);
        holder.content.setText(FormatUtils.formatByteSize(String.valueOf(sizeTotal), ""));
        holder.extra.setVisibility(View.GONE);

        // The bar is hidden by default and shown only for states 0 and 1 below, though its
        // progress is set for every row.
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.progressBar.setTag(path);
        holder.progressBar.setProgress(progress);

        if (state == 3) {
            holder.content.setText(R.string.video_download_state_del);
        } else if (state == 0 || state == 1) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // No thread for the url, or an interrupted one, means nothing is downloading it now;
            // the stale registry entry is then cancelled before deciding whether to start anew.
            DownloadThread thread = DownloadThread.getByUrl(url);
            if (thread == null || thread.isInterrupted()) {
                DownloadThread.cancel(url);
                // The file is complete but the row still says 0. The database row, the bean and
                // the views all become 2 here.
                if (progress == 100 && state == 0) {
                    DownloadVideoDb.updateDownloadState(2, path, url);
                    video.setState(2);
                    holder.stateName.setText(R.string.video_download_state_finish);
                    holder.stateImage.setImageResource(R.drawable.video_play_btn_orange);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                } else {
                    // Only state 0 restarts; a stopped row (state 1) just shows its partial
                    // progress. The new thread gets a fresh holder with this row's views.
                    if (state == 0) {
                        DownLoadVideoProgress progressInfo = new DownLoadVideoProgress();
                        progressInfo.state_view = holder.stateLayout;
                        progressInfo.state_img = holder.stateImage;
                        progressInfo.state_name = holder.stateName;
                        progressInfo.progress = holder.progressBar;
                        progressInfo.video_size = holder.content;
                        progressInfo.percent = holder.extra;
                        thread = new DownloadThread(taskId, url, path, handler, progressInfo, 2);
                        thread.start();
                    }
                }
            } else {
                // A live thread gets this row's views and the handler in place of whatever it
                // held, so its progress views are the ones now showing this item.
                if (thread.downloadInfo == null)
                    thread.downloadInfo = new DownLoadVideoProgress();

                thread.downloadInfo.state_view = holder.stateLayout;
                thread.downloadInfo.state_img = holder.stateImage;
                thread.downloadInfo.state_name = holder.stateName;
                thread.downloadInfo.progress = holder.progressBar;
                thread.downloadInfo.video_size = holder.content;
                thread.downloadInfo.percent = holder.extra;
                thread.setHandler(handler);
            }
            // For states 0 and 1 the size text becomes downloaded over total, replacing the
            // total-only text set above.
            holder.content.setText("" + FormatUtils.formatByteSize(String.valueOf(sizeDownload), "") + "/" + FormatUtils.formatByteSize(String.valueOf(sizeTotal), ""));
        }
        final DownloadViewHolder h = holder;

        // A new listener is set on every bind so its captured video, position and paths match the
        // item the row now shows.
        view.findViewById(R.id.video_download_detail_item).setOnClickListener(new View.OnClickListener() {
            /**
             * 1.选择模式
             * 2.删除状态
             * 3.已下载
             * 4.未下载或下载中
             */
            @Override
            public void onClick(View v) {
                if (selectMode) {        // 1.选择模式
                    if (checkedItems.get(taskId) == null) {
                        checkedItems.put(taskId, video);
                    } else {
                        checkedItems.remove(taskId);
                    }
                    h.selectBox.setChecked(checkedItems.get(taskId) == null ? false : true);
                    // After each toggle the listener gets 0 and the row position, and the method
                    // returns before any download action.
                    if (actionListener != null)
                        actionListener.onItemClick(0, position);
                    return;
                }
                if(video.getState() == 3) // 2.删除状态
                    return;

                // A finished file is played from its local path, resuming at the bean's watch_pos.
                if (video.getState() == 2) {// 3.已下载
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("title", video_title);
                    intent.putExtra("path", path);
                    intent.putExtra("positionMs", video.watch_pos);
                    context.startActivity(intent);
                } else if (video.getState() != 1 && DownloadThread.isDownloading(url)) { // 4.下载中
                    video.setState(1);
                    h.extra.setText("");
                    DownloadThread.cancel(url);
                    DownloadVideoDb.updateDownloadState(1, path, url);
                } else {        // 4.未下载或已停止
                    video.setState(0);
                    DownloadVideoDb.updateDownloadState(0, path, url);
                    DownLoadVideoProgress progressInfo = new DownLoadVideoProgress();
                    progressInfo.state_view = h.stateLayout;
                    progressInfo.state_img = h.stateImage;
                    progressInfo.state_name = h.stateName;
                    progressInfo.progress = h.progressBar;
                    progressInfo.video_size = h.content;
                    progressInfo.percent = h.extra;
                    new DownloadThread(taskId, url, path, handler, progressInfo, 2).start();
                }

                // Redraws the label and icon from the state just set, without waiting for a list
                // refresh.
                switch (video.getState()) {
                    case 1:
                        h.stateName.setText(R.string.video_download_state_stop);
                        h.stateImage.setImageResource(R.drawable.video_stop);
                        break;
                    case 2:
                        h.stateName.setText(R.string.video_download_state_finish);
                        h.stateImage.setImageResource(R.drawable.video_play_btn_orange);
                        break;
                    case 3:
                        h.stateName.setText(R.string.video_download_state_del);
                        h.stateImage.setImageResource(R.drawable.fssb_red_60x60);
                        break;
                    default:
                        h.stateName.setText(R.string.video_download_state_load);
                        h.stateImage.setImageResource(R.drawable.video_load);
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Adds the download-only views; logo, title, content and extra used in getView come from
     * ViewHolderBase2.
     */
    public class DownloadViewHolder extends ViewHolderBase2 {
        CheckBox selectBox;                 // 选择
        LinearLayout stateLayout;           // 状态区域
        ImageView stateImage;
        TextView stateName;                 // 状态
        android.widget.ProgressBar progressBar;    // 下载条
        TextView seriesTitle;               // 系列标题
        TextView definitionText;                   // 清晰
    }

    // 全选
    public void selectAll() {
        int size = items.size();
        for(int i = 0; i < size; i++) {
            checkedItems.put(((DownloadVideoBean) items.get(i)).getId(), ((DownloadVideoBean) items.get(i)));
        }
        notifyDataSetChanged();
    }

    // 停止未完成的下载
    public void startPendingDownloads() {
        int size = items.size();
        for(int i = 0; i < size; i++) {
            final DownloadVideoBean mItem = (DownloadVideoBean) items.get(i);
            if (mItem.getState() == 0) {
                mItem.setState(1);
                String url = mItem.getUrl();
                String path = mItem.getPath();
                DownloadThread.cancel(url);
                DownloadVideoDb.updateDownloadState(1, path, url);
            }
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
