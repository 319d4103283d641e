/*
 * Runs one friend-table query on its own thread, chosen by the ask_name entry of params, and posts
 * the result to the handler under the given what code.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import app.text.FormatUtils;
import android.os.Handler;

import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;

public class FriendRemarkThread extends Thread {

    private HashMap params;
    private int what;
    private Handler handler;

    public FriendRemarkThread(HashMap params, Handler handler, int what) {
        this.params = params;
        this.what = what;
        this.handler = handler;
    }

    @Override
    public void run() {
        Object rel = null;
        String ask_name = (String) params.get("ask_name");
        switch (ask_name) {
            // Only getFriendRemark is handled, with gfid parsed from a string; any other name
            // posts a null result.
            case "getFriendRemark":
                rel = FriendDb.getFriendRemarkRow(AppState.userId, FormatUtils.parseInt((String) params.get("gfid")));
                break;
        }
        handler.sendMessage(handler.obtainMessage(what, rel));
    }
}
