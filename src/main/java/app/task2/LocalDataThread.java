/*
 * Runs search-history database work for the current user off the UI thread, chosen by mode. Mode 0
 * saves the key with itemId and sends nothing. Mode 1 deletes one key, mode 3 deletes all entries,
 * and any other mode only reads. Except for mode 0, the current history list is then loaded and
 * sent as obj with the given what code.
 */
package app.task2;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.friend.db.SearchHistoryDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

//本地搜索记录数据线程，不走联网步骤
public class LocalDataThread extends Thread {
	int mode;
	String key;
	Handler handler;
	int what;
	int itemId;
	
	public LocalDataThread(String key, Handler handler, int what)
	{
		mode = 1;//删除一条数据
		this.key = key;
		this.handler = handler;
		this.what = what;
	}
	
	public LocalDataThread(Handler handler, int what)
	{
		mode = 2;//仅查询数据
		this.handler = handler;
		this.what = what;
	}

	public LocalDataThread(int mode, Handler handler, int what)
	{
		this.mode = mode;
		this.handler = handler;
		this.what = what;
	}
	
	@Override
	public void run() {
		if(mode == 0)
		{
			SearchHistoryDb.saveSearchHistory("0", String.valueOf(itemId), key, AppState.userId, "0");
			return;
		}
		if(mode == 1)
		{
			SearchHistoryDb.deleteHomeSearchHistory(AppState.userId, key);
		}
		if(mode == 3)
		{
			SearchHistoryDb.deleteHomeSearchHistoryAll(AppState.userId);
		}
		ArrayList data = SearchHistoryDb.loadHomeSearchHistory(AppState.userId);
		handler.sendMessage(handler.obtainMessage(what, data));
	}

}
