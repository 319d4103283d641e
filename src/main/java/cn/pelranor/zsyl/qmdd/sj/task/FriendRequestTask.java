package cn.pelranor.zsyl.qmdd.sj.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ImServerApi;

/**
 * Accepts the friend request of gfId (ImServerApi.addFriend, which also stores the new friend) and
 * replies with what 56: arg1 2 when accepted, 1 otherwise; data, when given, rides along.
 */
public class FriendRequestTask extends Thread {
    private final int gfId;
    private final Handler handler;
    private final Bundle data;

    public FriendRequestTask(int gfId, Handler handler, Bundle data) {
        this.gfId = gfId;
        this.handler = handler;
        this.data = data;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(56, ImServerApi.addFriend(gfId) ? 2 : 1, 0);
        if (data != null) msg.setData(data);
        handler.sendMessage(msg);
    }
}
