package cn.pelranor.zsyl.qmdd.sj.task;

import android.os.Handler;
import android.os.Looper;

import app.crowd.sync.FriendSearchThread;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendSearchInfo;

import java.util.ArrayList;

/**
 * One page of a friend search (local friends when friendOnly, else search_user on the server).
 * Replies with what 0 (arg1 total count, arg2 1 for the first page, obj the rows) or what 1 when
 * the server gave no answer.
 */
public class SearchFriendTask extends Thread {
    private final boolean friendOnly;
    private final String search;
    private final int page;
    private final int pageSize;
    private final Handler handler;

    public SearchFriendTask(boolean friendOnly, String search, int page, int pageSize, Handler handler) {
        this.friendOnly = friendOnly;
        this.search = search;
        this.page = page;
        this.pageSize = pageSize;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (friendOnly) {
            ArrayList<FriendListInfo> list = FriendDb.searchFriends(search);
            handler.sendMessage(handler.obtainMessage(0, list.size(), 1, list));
            return;
        }
        FriendSearchInfo info = new FriendSearchInfo();
        info.search_str = search;
        info.sec = page;
        info.num = pageSize;
        info.total = -1;
        // searchUsers fills info; its own message goes to a handler that drops it, as this task
        // replies in the form its caller reads
        Handler sink = new Handler(Looper.getMainLooper());
        new FriendSearchThread(info, sink, 0).searchUsers(search, page, pageSize, sink, 0);
        if (info.total < 0 || info.data == null) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendMessage(handler.obtainMessage(0, info.total, page == 1 ? 1 : 0, info.data));
        }
    }
}
