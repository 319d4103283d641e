/*
 * Deletes a user's stored login record off the main thread, also clears deleted chats when asked,
 * then, if a Handler was given, sends it a message with arg1 and arg2 of 1 and no obj.
 */
package app.login;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

public class DbCleanupThread extends Thread {

	private Handler handler;
	int userId;
	boolean clearAll;
	int what;

	public DbCleanupThread(int gfNumId, boolean all, Handler handler, int what) {
		userId = gfNumId;
		clearAll = all;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		ChatDao.deleteUserLogin(userId);// 删除登录记录
		if (clearAll) {
			ChatDao.clearDeletedChats();
		}
		if (handler != null) handler.sendMessage(handler.obtainMessage(what, 1, 1, null));
	}

}
