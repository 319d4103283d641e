package cn.pelranor.zsyl.qmdd.common.base;

/**
 * A screen that takes the instant messages meant for it (such as a game's live score pushes)
 * while it is open.
 */
public interface ActivityHost {

    void onMessageReceived(String message);
}
