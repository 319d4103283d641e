/*
 * Runs ChatDao.encryptTableColumn with the given name and value off the caller's thread, then
 * clears the static running flag so other threads can poll for completion.
 */
package app.task;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;

/**
 * 在后台调用 ChatDao.encryptTableColumn 的线程，完成后把 running 置为 false
 */
public class DbWriteThread extends Thread {
	static public boolean running = true;	// 是否正在执行中,便于主线程判断
	String name;
	String value;

	public DbWriteThread(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	@Override
	public void run() {
		ChatDao.encryptTableColumn(name, value);
		running = false;
	}

}
