// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, served only from
// Aliyun's own repository). A device stand-in: it keeps the player's state machine and reports
// it to the listeners, but decodes and draws nothing.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public String mDir;
    public int mMaxSizeMB;
    public long mMaxDurationS;
}
