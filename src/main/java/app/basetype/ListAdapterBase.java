/*
 * Builds the rows of the app list in code and binds each AppListBean to them. Each row shows the
 * icon, the name, a detail text (version, size, then the introduction) and an orange action label.
 * Whether a package is present is checked against a file path derived from its URL. That check
 * picks the label when the row is bound, and picks the action when the label is tapped: if the
 * file is there the system installer is started, otherwise a DownloadThread is started that
 * reports to the handler. Every AppListBean field is passed through nullToEmpty, so a null field
 * shows as empty text.
 */
package app.basetype;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.task2.DownloadThread;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.ApkIntents;
import cn.pelranor.zsyl.qmdd.common.bean.AppListBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

/**
 * Rows of the app list: icon, name, version and introduction, and a button that downloads the
 * app's package into the download folder (progress comes to the handler as message 47) or, once
 * it is there, installs it.
 */
public class ListAdapterBase extends RecycledViewAdapter<AppListBean> {
    private final Context context;
    private final Handler handler;
    /**
     * The icon side in pixels; with a screenScale of 2.0 it is 48 × 2.0 = 96 px.
     */
    private final int iconSize;

    static class AppHolder {
        MyImageView icon;
        TextView name;
        TextView detail;
        TextView percent;
    }

    public ListAdapterBase(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        iconSize = (int) (48 * AppState.screenScale);
        // Icons are requested at the same square size they are drawn at.
        imageOptions = new ImageRequest2(iconSize, iconSize).setCacheKeys(cacheKeys);
    }

    /**
     * The same URL always maps to the same file in the download folder, so a package fetched
     * earlier is found again after a restart.
     */
    private String apkPath(String url) {
        return StoragePaths.getFilesSubPath("download/") + MediaFileUtils.buildFileName(FormatUtils.nullToEmpty(url));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppHolder holder;
        // Rows are built once and reused; the holder kept in the tag saves looking the views up
        // again on each bind.
        if (convertView == null) {
            int padding = (int) (10 * AppState.screenScale);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new AppHolder();
            holder.icon = new MyImageView(context);
            holder.icon.imageLoader = new ImageRequest(context, imageOptions).into(holder.icon);
            row.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            holder.name = new TextView(context);
            holder.detail = new TextView(context);
            texts.addView(holder.name);
            texts.addView(holder.detail);
            // Zero width with weight 1 lets the text column take whatever space the icon and the
            // label leave.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.percent = new TextView(context);
            holder.percent.setPadding(padding, padding / 2, padding, padding / 2);
            holder.percent.setTextColor(context.getResources().getColor(R.color.orange_ff9936));
            row.addView(holder.percent);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (AppHolder) convertView.getTag();
        }
        final AppListBean app = items.get(position);
        // The reused loader is pointed at this row's icon URL, so a recycled row does not keep the
        // previous app's picture.
        holder.icon.imageLoader.url(FormatUtils.nullToEmpty(app.app_icon)).build();
        holder.name.setText(FormatUtils.nullToEmpty(app.app_name));
        holder.detail.setText(FormatUtils.nullToEmpty(app.version) + "  " + FormatUtils.nullToEmpty(app.file_size) + "\n" + FormatUtils.nullToEmpty(app.app_introduce));
        final String url = FormatUtils.nullToEmpty(app.url);
        final TextView percent = holder.percent;
        // The label is recycled with the row, so its tag records which URL it currently stands
        // for.
        percent.setTag(url);
        // The label is chosen at bind time; a download that finishes while the row is on screen is
        // not re-checked here.
        percent.setText(MediaFileUtils.isValidPath(apkPath(url)) ? R.string.apk_install : R.string.download_btn);
        percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when the URL is empty or a download for that URL is already
                // running, so one URL never gets two downloads.
                if (url.isEmpty() || DownloadThread.isDownloading(url)) return;
                String path = apkPath(url);
                // The file is checked again at tap time, since it may have arrived after the row
                // was bound.
                if (MediaFileUtils.isValidPath(path)) {
                    context.startActivity(ApkIntents.getInstallIntent(context, path));
                    return;
                }
                // The progress record carries the URL and the label view, so progress can be
                // written to this row's label.
                DownLoadVideoProgress progress = new DownLoadVideoProgress();
                progress.url = url;
                progress.percent = percent;
                new DownloadThread("", url, path, handler, progress, 4).start();
            }
        });
        return convertView;
    }
}
