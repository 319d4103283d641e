package cn.pelranor.zsyl.qmdd.mqtt;

public final class R {
    private R() {}
}
