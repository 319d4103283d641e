/*
 * Looks up local download records for one video id on a worker thread and sends them to the
 * handler as obj, with arg1 and arg2 both 0.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;

public class LoadLocalRecordThread extends Thread {
	String key;
	int what;
	private Handler handler;

	public LoadLocalRecordThread(String key, Handler h, int what) {
		this.handler = h;
		this.what = what;
		this.key = key;
	}

	public void run() {
		Message msg = handler.obtainMessage(what, 0, 0);
		msg.obj = DownloadVideoDb.getDownloadVideosByVideoId(key);
		handler.sendMessage(msg);
	}
}
