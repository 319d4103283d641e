// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer, served only from
// Aliyun's own repository). A device stand-in: it keeps the player's state machine and reports
// it to the listeners, but decodes and draws nothing.
package com.aliyun.player.bean;

public class InfoBean {
    private final InfoCode code;
    private final long extraValue;

    public InfoBean(InfoCode code, long extraValue) {
        this.code = code;
        this.extraValue = extraValue;
    }

    public InfoCode getCode() { return code; }
    public long getExtraValue() { return extraValue; }
    public String getExtraMsg() { return ""; }
}
