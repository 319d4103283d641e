/*
 * Reads a page of downloaded-video groups from the local database on a worker thread, then
 * notifies the handler.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.video.bean.VideoDownLoadInfo;

public class LoadDownloadsThread extends Thread {
	VideoDownLoadInfo downloadInfo;
	int what;
	private Handler handler;

	public LoadDownloadsThread(VideoDownLoadInfo downloadInfo, Handler h, int what) {

		this.handler = h;
		this.what = what;
		this.downloadInfo = downloadInfo;
	}

	public void run() {
		Message msg = handler.obtainMessage(what, 0, downloadInfo.page);
		// Replaces datas with the page read, unlike the network threads, which append; arg2 of the
		// message carries the page.
		downloadInfo.datas = DownloadVideoDb.getDownloadVideoGroups(downloadInfo.page, downloadInfo.pageSize);
		handler.sendMessage(msg);
	}
}
