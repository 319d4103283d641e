/*
 * Holds three independent boolean flags (level, service and time), set together by the constructor
 * and changeable one at a time through setters.
 */
package cn.pelranor.zsyl.qmdd.ddy.bean;

public class MarkerFlagBean {
    /**
     * The flags are package-private, so other classes read them through the is* getters.
     */
    boolean levelFlag;
    boolean serviceFlag;
    boolean timeFlag;

    public MarkerFlagBean(boolean levelFlag, boolean serviceFlag, boolean timeFlag) {
        this.levelFlag = levelFlag;
        this.serviceFlag = serviceFlag;
        this.timeFlag = timeFlag;
    }

    public boolean isLevelFlag() {
        return levelFlag;
    }

    public boolean isServiceFlag() {
        return serviceFlag;
    }

    public boolean isTimeFlag() {
        return timeFlag;
    }

    public void setLevelFlag(boolean levelFlag) {
        this.levelFlag = levelFlag;
    }

    public void setServiceFlag(boolean serviceFlag) {
        this.serviceFlag = serviceFlag;
    }

    public void setTimeFlag(boolean timeFlag) {
        this.timeFlag = timeFlag;
    }
}
