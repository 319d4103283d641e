/*
 * Handles MQTT connection events. Disconnects and state changes both send the same TabBar update.
 * A connected state also stops the service held in AppState.returnIntent. Reconnect requests go to
 * MQTTService with the current user id.
 */
package app.message;

import android.content.Context;

import app.connection.ConnectionListener;
import app.log.AppLog;

import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.service.MQTTService;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * MQTT 连接状态回调实现，处理连接、断开和重连请求的 UI 层逻辑。
 */
public class ConnectionCallbackImpl implements ConnectionListener {

    @Override
    public void onDisconnected() {
        TabBar.toInforChange(2, 1);
    }

    @Override
    public void onStateChanged(boolean connected) {
        TabBar.toInforChange(2, 1);

        if (connected) {
            try {
                // Once connected, the returnIntent service is stopped and the reference cleared,
                // so SessionManager's stop paths skip it later; a null context or a stop failure
                // is caught and logged.
                if (AppState.returnIntent != null) {
                    Context context = DateTimeUtils.getCurrentContext();
                    context.stopService(AppState.returnIntent);
                    AppState.returnIntent = null;
                }
            } catch (Exception exception) {
                AppLog.printError("MqttConnectCall", exception);
            }
        }
    }

    @Override
    public void onReconnecting() {
        MQTTService.startReconnect(AppState.userId);
    }

    @Override
    public void onConnected() {
        // The retry state is reset on every successful connect.
        ImMessageCallback.imManager.retryState = 0;
    }
}
