/*
 * Persists a playback speed on a background thread, storing it as text under video_speed for the
 * current user.
 */
package app.task2;

import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

/** 异步保存视频播放速度 */
public class VideoSpeedSaver extends Thread {
    public float speed;

    public VideoSpeedSaver(float speed) {
        this.speed = speed;
    }

    @Override
    public void run() {
        ChatDao.saveJsonData(AppState.userId, "video_speed", "", String.valueOf(speed));
    }
}
