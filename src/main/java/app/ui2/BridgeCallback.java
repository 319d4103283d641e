package app.ui2;

/**
 * What the main screen offers to the static helpers of TabBar (uni mini-program, tabs, live state).
 */
public interface BridgeCallback {
    void onCallback(int m, String d);

    void sendUni(String event, String data);

    void onData(int dataType, Object result);

    int getState();

    boolean isReady(String dataId);

    void setMode(int mode);
}
