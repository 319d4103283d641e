/*
 * Watches connectivity broadcasts through one process-wide instance and updates login or messaging
 * state on each change. init() creates and registers the instance only once. unregister() removes
 * the receiver and clears the instance, so a later init() registers again. On a connected network
 * the inner receiver restores the logged-in user if needed, then either restarts login or resets
 * and restarts the MQTT link. When the network is lost it only notifies TabBar.
 */
package cn.pelranor.zsyl.qmdd.Receiver;

import app.connection.MqttSdk;
import app.connection.TimeBase;
import app.message.ImMessageCallback;
import app.login.LoginThread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.service.MQTTService;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class NetStateBroadcastReceiver {
    public static NetStateBroadcastReceiver instance;
    private Context context;
    private IntentFilter intentFilter;
    private NetworkChangeReceiver receiver;

    public static void init(Context context) {
        if (instance == null) {
            instance = new NetStateBroadcastReceiver(context);
            instance.register();
        }
    }

    public NetStateBroadcastReceiver(Context context) {
        this.context = context;
        this.intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.receiver = new NetworkChangeReceiver();
    }

    public void register() {
        if (this.receiver != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 the overload that takes flags is used, and flag 2 is
                // Context.RECEIVER_EXPORTED.
                this.context.registerReceiver(this.receiver, this.intentFilter, 2);
            } else {
                this.context.registerReceiver(this.receiver, this.intentFilter);
            }
        }
    }

    public void unregister() {
        if (this.receiver != null) {
            // After the first unregister() the receiver is null, so a second call skips
            // unregisterReceiver.
            this.context.unregisterReceiver(this.receiver);
        }
        this.receiver = null;
        instance = null;
    }

    public void setOnNetStateListener(NetStateListener listener) {
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        NetworkChangeReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean logConnected = false;
            // No active network counts as disconnected; otherwise the network's availability
            // decides.
            boolean connected = info != null ? info.isAvailable() : false;
            StringBuilder sb = new StringBuilder();
            sb.append("\n net state change: connected=");
            if (connected) {
                logConnected = true;
            }
            sb.append(logConnected);
            AppState.logEvent("net_change", sb.toString());
            // Copies the connection result into shared state for the rest of the app.
            AppState.flagA = connected;
            if (connected) {
                // A zero user id means no user is in memory yet, so the saved login user is loaded
                // before the checks below read userId.
                if (AppState.userId == 0) {
                    ChatDao.loadLoginUser();
                }
                // Login restarts only when it is unverified or flagged for redo, a user id and
                // account are known, and no login thread is running. The retry count is reset to 3
                // before starting.
                if ((!AppState.loginVerified || AppState.reloginNeeded) && AppState.userId > 0 && AppState.userAccount != 0 && !LoginThread.isRunning()) {
                    LoginThread.retryCount = 3;
                    LoginThread.startLogin(NetStateBroadcastReceiver.this.context);
                } else if (AppState.userId > 0) {
                    if (ImMessageCallback.imManager != null) {
                        ImMessageCallback.imManager.retryState = -1;
                    }
                    AppState.logEvent("net_change", "\n net state change: connected  reconnect mqtt");
                    if (TimeBase.isDebug) {
                        MqttSdk.disconnect();
                    } else {
                        MQTTService.startKeepAlive(AppState.userId);
                    }
                }
                if (AppState.currentTabType == 26) {
                    TabBar.toInforChange(5);
                }
            } else {
                TabBar.toInforChange(2, 2);
            }
        }
    }

    public interface NetStateListener {
    }
}
