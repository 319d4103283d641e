/*
 * Deletes local download records on a worker thread, by file path when one is given and by video
 * id otherwise. It then sends the handler arg1 0 and an empty text without checking the deletion
 * result.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;

/**
 *   删除视频
 */
public class VideoDeleteTask extends Thread{
	/** 返回结果回调 */
	private Handler handler;
	/**和自己相关的请求id */
	int what;
	/**视频id */
	String id;
	/**视频路径 */
	String path;
	public VideoDeleteTask(String id, String path, Handler handler, int what) {
		super();
		this.handler = handler;
		this.what = what;
		this.id = id;
		this.path = path;
	}
	public void run() {
		if(path != null) {
			DownloadVideoDb.deleteDownloadVideosById(path);
		} else {
			DownloadVideoDb.deleteDownloadVideosByVideoId(id);
		}
		Message msg = handler.obtainMessage(what, 0, 1, "");
		handler.sendMessage(msg);
	}

}
