// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, served only from
// Aliyun's own repository). A device stand-in: it keeps the player's state machine and reports
// it to the listeners, but decodes and draws nothing.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mMaxDelayTime;
    public int mMaxBufferDuration;
    public int mHighBufferDuration;
    public int mStartBufferDuration;
    public long mMaxBackwardBufferDurationMs;
    public boolean mEnableLocalCache;
}
