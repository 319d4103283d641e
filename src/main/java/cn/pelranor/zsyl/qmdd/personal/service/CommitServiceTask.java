package cn.pelranor.zsyl.qmdd.personal.service;

import android.os.Handler;

/**
 * Confirms that a service application was carried out by its number (io_service Commit_service_apply). Replies on what
 * as CancelServiceTask does.
 */
public class CommitServiceTask extends CancelServiceTask {

    public CommitServiceTask(String carNum, Handler handler, int what) {
        super(carNum, handler, what);
        action = "Commit_service_apply";
    }
}
