/*
 * Loads all stored login users off the main thread and sends them in obj to the Handler, if any,
 * with arg1 0 and arg2 1. A userId above 0 first has its login state updated and the login user
 * reloaded.
 */
package app.login;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

import java.util.ArrayList;

public class LoadAccountListThread extends Thread {

	int userId;
	private Handler handler;
	int what;

	public LoadAccountListThread(int gfNumId, Handler handler, int what) {
		userId = gfNumId;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		ArrayList<?> list;
		if(userId > 0) {
			ChatDao.updateLoginState(userId, 1, 1);
			ChatDao.loadLoginUser();
		}
		list = ChatDao.loadLoginUsers();
		if (handler != null) handler.sendMessage(handler.obtainMessage(what, 0, 1, list));
	}

}
