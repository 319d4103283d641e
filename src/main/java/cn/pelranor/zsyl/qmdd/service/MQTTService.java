/*
 * Keeps an IM connection over ImMessageCallback.imManager alive inside a started, unbound Android
 * service, driven by intents whose action selects start, stop, keep-alive, reconnect or offline
 * handling. The static helpers build those intents and send them through startService, so callers
 * never hold the instance; onStartCommand routes each one to startConnect, stopConnection,
 * reconnect or onAppResume. Connection state lives in static fields shared with AppState: started
 * gates reconnecting, and userId, connectMode and loginParams are refreshed from AppState on every
 * connect and cleared on stop. Reconnects run on at most one background thread at a time, after a
 * delay that grows with the retry count. onDestroy chooses between restarting the service,
 * scheduling a restart or exiting the client.
 */
package cn.pelranor.zsyl.qmdd.service;

import app.api.ApiUrls;
import app.connection.MqttSdk;
import app.crowd.sync.OfflineSyncThread;
import app.log.AppLog;
import app.message.ImMessageCallback;
import app.message.SessionManager;
import app.push.PushTopicManager;
import app.task.RealNameLoader;
import app.task2.ProjectInitThread;
import app.text.ApiRequester;
import app.text.FormatUtils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.Receiver.NetStateBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import calnolio.HomeWatcher;

import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.MQTT;

import java.io.UnsupportedEncodingException;

public class MQTTService extends Service {
    /**
     * userId has no initializer and is declared further down, so it is still 0 when these are
     * built. The four actions are therefore fixed at class load, for example "0.START", and do not
     * follow later changes to userId.
     */
    private static final String startAction = Integer.toString(MQTTService.userId) + ".START";
    private static final String stopAction = Integer.toString(MQTTService.userId) + ".STOP";
    private static final String keepAliveAction = Integer.toString(MQTTService.userId) + ".KEEP_ALIVE";
    private static final String reconnectAction = Integer.toString(MQTTService.userId) + ".RECONNECT";
    public static String pendingMessage = "";
    public static Context appContext;
    public static int userId, connectMode;
    public static String loginParams = "";
    /**
     * Set true by connectMqtt only when it runs with a nonzero userId, and set false only by
     * stopConnection. reconnect, and the reconnect thread after its sleep, do nothing while it is
     * false.
     */
    private static boolean started = false;
    private static ConnectivityManager connectivityManager = null;
    public static CallbackConnection mqttClient = null;
    /**
     * Handed to imManager.connect on every connect; connectMqtt skips the whole connect block if
     * this is null.
     */
    public MQTT callback = new MQTT();

    HomeWatcher homeWatcher;
    long connectTime;
    /**
     * Non-null while a delayed reconnect is pending or running. reconnect refuses to start a
     * second one, and the thread clears the field itself when it finishes.
     */
    Thread reconnectThread;
    ScreenWatcherBroadcastReceiver screenReceiver;

    public static void startKeepAlive(int userid) {
        AppState.logEvent("MQTTService", Integer.toString(userId) + " mqttservice actionALive" + userid);
        // When a user is already set, a request for any other user id is ignored; while userId is
        // 0, every request passes.
        if (userId != 0) {
            if (userid != userId) {
                return;
            }
        }
        try {
            // The intent is stored in AppState so that stopConnection can later stop the service
            // with the last intent that was sent.
            AppState.returnIntent = new Intent(DateTimeUtils.getCurrentContext(), MQTTService.class);
            AppState.returnIntent.setAction(keepAliveAction);
            DateTimeUtils.getCurrentContext().startService(AppState.returnIntent);
        } catch (Exception e) {
            AppLog.printError("MQTTService", e);
        }
    }

    /**
     * Same filter and delivery as startKeepAlive, but the reconnect action leaves
     * imManager.retryState as it is, so the backoff delay keeps growing.
     */
    public static void startReconnect(int userid) {
        AppState.logEvent("MQTTService", Integer.toString(userId) + " mqttservice actionReconnect" + userid + " act" + AppState.currentActivity);
        if (userId != 0) {
            if (userid != userId) {
                return;
            }
        }
        try {
            AppState.returnIntent = new Intent(DateTimeUtils.getCurrentContext(), MQTTService.class);
            AppState.returnIntent.setAction(reconnectAction);
            DateTimeUtils.getCurrentContext().startService(AppState.returnIntent);
        } catch (Exception e) {
            AppLog.printError("MQTTService", e);
        }
    }

    /**
     * Stores the id and mode in the static fields before the start intent is sent. connectMqtt
     * later overwrites both with AppState.userId and AppState.connectMode.
     */
    public static void launch(Context context, int id, int mode) {
        if (userId != id) {
            userId = id;
        }
        if (connectMode != mode) {
            connectMode = mode;
        }
        try {
            AppState.returnIntent = new Intent(context, MQTTService.class);
            AppState.returnIntent.setAction(startAction);
            context.startService(AppState.returnIntent);
        } catch (Exception e) {
            AppLog.printError("MQTTService", e);
        }
    }

    /**
     * m_sdk connect
     * m_sdk 已连接时直接返回
     */
    private synchronized void connectMqtt() {
        // Constructing ImMessageCallback is what sets imManager, and the next line dereferences
        // it. If imManager already reports a connection, nothing here runs, including the listener
        // setup below.
        if (ImMessageCallback.imManager == null) {
            new ImMessageCallback();
        }
        if (ImMessageCallback.imManager.checkConnected()) {
            AppState.logEvent("MQTTService", "mqtt connect  m_sdk.isConnect");
            return;
        }
        // A zero id on either side means no login user is loaded, so it is read back from ChatDao
        // before AppState.userId is copied below.
        if (userId == 0 || AppState.userId == 0) {
            ChatDao.loadLoginUser();
            ProjectInitThread.startIfIdle();
        }
        // 组群列表
        if (AppState.queueRecord.equals("")) {
            ChatDao.updateCrowdIdList();
        }
        //好友
        if (AppState.pageRecord.equals("")) {
            FriendDb.getFriendList();
        }
        if (AppState.prefixCRecord.equals("")) {
            ChatDao.updateCsIdList();
        }
        userId = AppState.userId;
        connectMode = AppState.connectMode;
        // The five records are joined in this order, and the same string becomes the topic suffix
        // that stopConnection and the reconnect thread remove.
        loginParams = AppState.queueRecord + AppState.pageRecord + AppState.loopRecord + AppState.groupRecord + AppState.prefixCRecord;

        if (userId != 0 && callback != null) {
            PushTopicManager.subscribeAll();
            connectTime = System.currentTimeMillis();
            if (ApiUrls.getMqttIp().length() > 0) {
                AppState.linkState = 3;
            }
            String imUrl = ApiUrls.getImBaseUrl();
            String sendUrl = ApiUrls.getReadedSingleMessageUrl();
            ImMessageCallback.imManager.setAuthInfo(AppState.loginSignId, AppState.loginSignKey,
                    ApiRequester.getServerTime(), sendUrl, imUrl);
            // The connect call is skipped when no MQTT host is configured. started is still set
            // true on the next line, so a later reconnect can try again.
            if (ApiUrls.getMqttIp().length() != 0) {
                ImMessageCallback.imManager.connect(callback, userId, connectMode, 5, buildLongId(), ApiUrls.getMqttIp(), FormatUtils.parseInt(ApiUrls.getMqttPort()), loginParams);
            }
            MQTTService.setStarted(true);
            // The home watcher and the screen receiver below are each created once per service
            // instance and released in onDestroy.
            if (homeWatcher == null) {
                homeWatcher = new HomeWatcher(appContext, new HomeWatcher.HomeListener() {
                    @Override
                    public void onRecentAppsPressed() {
                        AppState.logEvent("MQTTService", " onHomeLongPressed");
                        AppState.isBackground = true;
                    }

                    @Override
                    public void onHomePressed() {
                        AppState.logEvent("MQTTService", " onHomePressed");
                        AppState.isBackground = true;
                    }
                });//home键广播监听
                homeWatcher.startWatch();
            }
            if (screenReceiver == null) {
                screenReceiver = new ScreenWatcherBroadcastReceiver(appContext);
                screenReceiver.register();
                screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
                    @Override
                    public void onScreenOn() {
                        AppState.screenOn = true;
                        AppState.logEvent("MQTTService", AppState.linkState + " onScreenOn isBackground=" + AppState.isBackground);
                        // With linkState 1, only an offline sync is run; any other state goes
                        // through reconnect and its guards.
                        if (AppState.linkState == 1) {
                            OfflineSyncThread.startThread(AppState.userId, false);
                        } else {
                            reconnect();
                        }
                    }

                    @Override
                    public void onScreenOff() {
                        AppState.logEvent("MQTTService", "onScreenOff");
                        AppState.screenOn = false;
                    }

                    @Override
                    public void onUserPresent() {
                    }
                });
            }
        }
    }

    /**
     * Query's the NetworkInfo via ConnectivityManager
     * to return the current connected state
     *
     * @return boolean true if we are connected false otherwise
     */
    private boolean isNetworkAvailable() {
        // If an exception is thrown before isConnected is read, the catch leaves this default in
        // place, so the method reports true.
        boolean isAvailable = true;
        try {
            if (appContext == null) {
                return false;
            }
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                AppState.logEvent("MQTTService", "isNetworkAvailable null");
                return false;
            }
            isAvailable = networkInfo.isConnected();
            AppState.logEvent("MQTTService", "isNetworkAvailable " + networkInfo.isConnected());
        } catch (Exception e) {
        }
        return isAvailable;
    }

    /**
     * The OFFLINE action makes onStartCommand run onAppResume and then startConnect; the userId
     * argument is not put into the intent.
     */
    public static void sendOffline(int userId) {
        try {
            AppState.returnIntent = new Intent(DateTimeUtils.getCurrentContext(), MQTTService.class);
            AppState.returnIntent.setAction("OFFLINE");
            DateTimeUtils.getCurrentContext().startService(AppState.returnIntent);
        } catch (Exception e) {
            AppLog.printError("MQTTService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);//监听网络
    }

    private static void setStarted(boolean started) {
        MQTTService.started = started;
    }

    private synchronized void startConnect() {
        AppState.logEvent("MQTTService", "mqttservice  start connect()");

        // Makes repeated START intents harmless while connected; once stopConnection clears the
        // flag, a START connects again.
        if (started) {
            AppState.logEvent("MQTTService", "Attempt to start connection that is already active");
            return;
        }

        TabBar.toInforChange(2, 1);
        connectMqtt();

        // The network receiver is registered after the connect attempt and is unregistered in
        // stopConnection only when AppState.userId is 0.
        NetStateBroadcastReceiver.init(this.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = this;
        String action = "null";
        if (intent != null) {
            if (intent.getAction() != null) {
                action = intent.getAction();
            }
        }
        Log.e("MQTTService", Thread.currentThread().getName() + " mqttservice onStartCommand " + action);

        // A sticky restart delivers a null intent, and it only keeps the service alive; it does
        // not reconnect.
        if (intent == null)
            return START_STICKY;

        if (intent.getAction() != null) {
            // This is not part of the else-if chain. OFFLINE then falls through to the final else,
            // so it runs onAppResume followed by startConnect.
            if (intent.getAction().equals("OFFLINE")) {
                onAppResume();
            }
            if (intent.getAction().equals(stopAction)) {
                stopConnection();
                stopSelf();
            } else if (intent.getAction().equals(startAction)) {
                startConnect();
            } else if (intent.getAction().equals(keepAliveAction)) {
                // Setting retryState to -1 makes the next reconnect use n = -1, which gives a 2^-1
                // × 5000 = 2500 ms delay and leaves retryState at 0.
                if (ImMessageCallback.imManager != null) {
                    ImMessageCallback.imManager.retryState = -1;
                }
                reconnect();
            } else if (intent.getAction().equals(reconnectAction)) {
                reconnect();
            } else {
                startConnect();
            }
        }

        return START_STICKY;
    }

    /**
     * Builds the long id passed to m_sdk connect from the device info and the user id.
     */
    public String buildLongId() {
        // Builds "MODEL_ID_DEVICE_ANDROIDID", upper-cases it and prefixes AppState.userId and "_",
        // so user 123 gives "123_" followed by the device part.
        String deviceInfo = Build.MODEL;
        deviceInfo += "_" + Build.ID;
        deviceInfo += "_" + Build.DEVICE;
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceInfo += "_" + androidId;

        deviceInfo = deviceInfo.toUpperCase();

        if (FormatUtils.nullToEmpty(deviceInfo).length() == 0) {
            deviceInfo = "" + System.currentTimeMillis();
        }

        // The id is always 40 bytes long: GBK bytes beyond 40 are cut off, and a shorter id is
        // padded with zero bytes before bytesToGbkString reads all 40.
        byte[] outData = new byte[40];
        try {
            byte[] tmpBytes = MqttSdk.byteHelper.toGbkBytes(AppState.userId + "_" + deviceInfo);
            int tmpLen = 40 < tmpBytes.length ? 40 : tmpBytes.length;

            System.arraycopy(tmpBytes, 0, outData, 0, tmpLen);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String m_szLongID = MqttSdk.byteHelper.bytesToGbkString(outData, 40);
        AppState.logEvent("m_szLongID", m_szLongID);
        return m_szLongID;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Removes the user's topic, stops m_sdk and clears the connection state.
     */
    private synchronized void stopConnection() {
        // The topic is removed and the SDK stopped even when started is false, so a half-finished
        // connect is still torn down.
        if (ImMessageCallback.imManager != null) {
            if (userId > 0) {
                String topic;
                // The topic has the form "userId,0[,loginParams]"; for example, userId 123 with
                // empty loginParams gives "123,0".
                if (loginParams.length() == 0) {
                    topic = userId + ",0";
                } else {
                    topic = userId + ",0," + loginParams;
                }
                ImMessageCallback.imManager.removeTopic(topic);
            }
            ImMessageCallback.imManager.stopSdk();
        }
        if (AppState.returnIntent != null) {
            DateTimeUtils.getCurrentContext().stopService(AppState.returnIntent);
            AppState.returnIntent = null;
        }
        if (!started) {
            AppState.logEvent("MQTTService", "Attempt to stop connection not active.");
            return;
        }
        AppState.logEvent("MQTTService", "mqttservice stop mqtt connection");
        userId = 0;
        connectMode = 0;
        loginParams = "";
        setStarted(false);
        // The network receiver stays registered while AppState still holds a logged-in user.
        if (AppState.userId == 0) {
            if (NetStateBroadcastReceiver.instance != null) {
                NetStateBroadcastReceiver.instance.unregister();
            }
        }
    }


    public static void requestStop() {
        try {
            AppState.returnIntent = new Intent(DateTimeUtils.getCurrentContext(), MQTTService.class);
            AppState.returnIntent.setAction(stopAction);
            DateTimeUtils.getCurrentContext().startService(AppState.returnIntent);
        } catch (Exception e) {
            AppLog.printError("MQTTService", e);
        }
    }

    /**
     * onAppResume
     * apk 退出后台 重新订阅数据
     */
    public void onAppResume() {
        // The real-name info is reloaded whenever a user is logged in and the name is missing or
        // empty, whether or not the app was in the background.
        if (AppState.userId > 0) {
            if (AppState.realNameInfo == null || AppState.realNameInfo.getName().equals("")) {
                new RealNameLoader().start();
            }
        }

        // Only a return from the background, as flagged by the home or screen listeners, triggers
        // a sync or a reconnect; the flag is cleared first so the next resume does not repeat it.
        if (AppState.isBackground) {
            AppState.isBackground = false;
            AppState.logEvent("baseactivity", "Service.m_sdk+ onresume subscribe" + AppState.userId);
            if (AppState.linkState == 1) {
                OfflineSyncThread.startThread(AppState.userId, false);
            } else {
                startReconnect(AppState.userId);
            }
        }
    }

    /**
     * reconnect
     * 按重试次数延时后在新线程中重连
     */
    public void reconnect() {
        AppState.logEvent("MQTTService", "m_sdk reconnect");
        // The guards run in this order: not started, a thread already pending, already connected,
        // then no network. Only after all of them pass is the retry counter bumped.
        if (!started) {
            AppState.logEvent("MQTTService", " m_sdk reconnect ping fail or start n");
            return;
        }
        if (ImMessageCallback.imManager == null) {
            new ImMessageCallback();
        }
        if (reconnectThread != null) {
            AppState.logEvent("MQTTService", "reconnectThread is");
            return;
        }
        if (ImMessageCallback.imManager.checkConnected()) {
            AppState.logEvent("MQTTService", "m_sdk isConnect ");
            return;
        }
        if (!isNetworkAvailable()) {
            AppState.logEvent("MQTTService", "isNetworkAvailable false");
            return;
        }
        // The delay comes from the retry count before the bump. For n from 0 to 5 it is 2^n ×
        // 5000, so 5 s up to 160 s. For n above 5 it is 160000 × (n − 4), so n = 6 gives 320 s.
        // Any n above 20 is first reset to 10, so n = 21 gives 960 s.
        int n = ImMessageCallback.imManager.retryState;
        ImMessageCallback.imManager.retryState = n + 1;
        final long lastTime = System.currentTimeMillis() - ImMessageCallback.imManager.lastActivityTime;
        final long sleepTime;
        if (n > 5) {
            if (n > 20) n = 10;
            n -= 4;
            sleepTime = (long) (Math.pow(2, 5) * 5000 * n);
        } else {
            sleepTime = (long) (Math.pow(2, n) * 5000);
        }
        reconnectThread = new Thread() {
            @Override
            public void run() {
                AppState.logEvent("MQTTService", sleepTime + " reconnect time sleep " + lastTime);
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppState.logEvent("MQTTService", "mqtt keepAlive");
                // State may have changed during the sleep, so the login user and the started flag
                // are checked again before acting.
                if (AppState.userId == 0) {
                    ChatDao.loadLoginUser();
                }
                if (AppState.userId > 0 && started) {
                    if (ImMessageCallback.imManager != null && !ImMessageCallback.imManager.checkConnected()) {
                        if (userId > 0) {
                            String topic;
                            if (loginParams.length() == 0) {
                                topic = userId + ",0";
                            } else {
                                topic = userId + ",0," + loginParams;
                            }
                            ImMessageCallback.imManager.removeTopic(topic);
                        }
                        // The old topic is removed and the SDK stopped before connectMqtt, so the
                        // connect starts from a stopped SDK instead of returning early.
                        ImMessageCallback.imManager.stopSdk();
                        connectMqtt();
                    } else if (ImMessageCallback.imManager == null) {
                        connectMqtt();
                    } else {
                        AppState.logEvent("MQTTService", "m_sdk is connect");
                    }
                } else {
                    AppState.logEvent("MQTTService", "mstarted=false or m_sdk==null");
                }
                // Clearing the field lets the next reconnect call schedule a new thread.
                reconnectThread = null;
            }
        };
        reconnectThread.start();
        AppState.logEvent("MQTTService", "m_sdk reconnect over");

    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            screenReceiver.unregister();
            screenReceiver = null;
        }
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
            homeWatcher = null;
        }
        // Restart mode 1 without a logout restarts the service through the start action, but only
        // below Android O; on O and later nothing is restarted here.
        if (AppState.restartMode == 1 && !SessionManager.loggingOut) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AppState.logEvent("MQTTService", "mqtt destroy, restart");
                if (started) {
                    stopConnection();
                }
                try {
                    startService(new Intent(this, MQTTService.class).setAction(startAction));
                } catch (Exception e) {
                    AppLog.printError("MQTTService", e);
                }
            }
        } else if (AppState.restartMode == 1 && SessionManager.loggingOut) {
            if (started) {
                stopConnection();
            }
        } else {
            // Any other restart mode tears down the connection and schedules a restart. The client
            // is then exited unless linkState is 4, 5 or 6.
            if (started) {
                stopConnection();
            }
            SessionManager.scheduleRestart();
            AppState.logEvent("MQTTService", "mqtt destroy");
            if (AppState.linkState != 5 && AppState.linkState != 6 && AppState.linkState != 4) {
                AppState.logEvent("mqtt_sdk", "quit app" + AppState.linkState);
                AppState.exitClient(DateTimeUtils.getCurrentContext());
            }
        }
    }
}
