/*
 * Reads one cached mood from XqDatabase off the UI thread, with no network call. It hands the
 * result back as obj of a message using the caller's what; arg1 and arg2 are left at 0.
 */
package app.xq;

import android.content.Context;
import android.os.Handler;

import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;

public class MoodLoadThread extends Thread{

    Context context;
    Handler handler;
    int what;
    int xqId;

    public MoodLoadThread(Context context, int xqId, Handler handler, int what){
        this.context = context;
        this.handler = handler;
        this.what = what;
        this.xqId = xqId;
    }

    @Override
    public void run(){
        // 从数据库读取心情
        XqInfo info = XqDatabase.getXqInfo(context, xqId);
        handler.sendMessage(handler.obtainMessage(what, info));
    }
}
