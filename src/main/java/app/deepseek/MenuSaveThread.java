/*
 * Background thread that runs AiChatDao.loadAiData on the given session, then sends the handler
 * message what with arg1 0 and arg2 1 once loading returns.
 */
package app.deepseek;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.friend.db.AiChatDao;

import model.ChatSession;

public class MenuSaveThread extends Thread {
	ChatSession config;
	Handler handler;
	int what;
	
	public MenuSaveThread(ChatSession config,Handler handler,int what) {
		this.config=config;
		this.handler=handler;
		this.what=what;
	}
	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 0, 1);
		AiChatDao.loadAiData(config);
		
		handler.sendMessage(msg);		
	}
}
