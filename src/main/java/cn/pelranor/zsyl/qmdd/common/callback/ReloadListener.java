package cn.pelranor.zsyl.qmdd.common.callback;

/** A screen that other screens can ask to load its list again. */
public interface ReloadListener {
    void requestReload();
}
