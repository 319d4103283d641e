/*
 * Manages one MQTT client link through the fusesource callback API and keeps its state in static
 * fields and in TimeBase flags. connect() checks its input, builds a client id and options,
 * installs a listener and starts the link. When the link comes up, the stored topic list is
 * subscribed and a fixed-layout 76-byte announcement is published. Incoming payloads are tagged
 * with clientType and handed to dataSender, while status reports become string arrays queued on
 * writer. Topic changes and disconnects are posted onto the serial executor queue, which the
 * client also uses for its callbacks, so they run in order with them.
 */
package app.connection;

import java.net.URISyntaxException;
import java.util.Random;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.hawtdispatch.Dispatch;
import org.fusesource.hawtdispatch.DispatchQueue;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.ExtendedListener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

/**
 * Most state is static and shared, so a second instance replaces the helpers, the logger, the
 * listeners and the instance used by disconnect(). It keeps sender, though, when one already
 * exists.
 */
public final class MqttSdk {

    //**********************外部调用实例******************************//
    public static MqttSdk instance;

    /**
     * Receives every accepted incoming payload, with clientType appended as four extra bytes.
     */
    public static PacketReceiver dataSender;
    public static MessagePoster queue;
    /**
     * Created only when still null and started only when not alive, so it survives the creation of
     * later instances.
     */
    public static MessageQueue sender;
    /**
     * Takes the String arrays built by reportEvent, reportStatus and reportDetail.
     */
    public static CallbackQueue writer;
    public static MessageSender taskThread;
    /**
     * Replaced by each connect() that gets past its checks. Listener callbacks and posted actions
     * capture the link that was current when they were created.
     */
    public static CallbackConnection client;
    public static PacketHandler config;
    public static ConnectionListener connListener;
    public static ByteConverter byteHelper;
    /**
     * Stays null until the constructor runs, and nearly every method logs through it.
     */
    public static Logger logger = null;
    /**
     * Set by connect() before any check, so even a rejected call leaves it true. Only stopSdk
     * clears it, and disconnect() reports onReconnecting only while it is true.
     */
    public static boolean connecting = false;
    public static String serverUri = "";

    /**
     * A serial hawtdispatch queue. connect() hands it to the client as its dispatch queue, so
     * postAction work runs one item at a time, interleaved with client callbacks rather than
     * alongside them.
     */
    public final DispatchQueue executor = Dispatch.createQueue("qmdd");
    //*******************连接专用变量
    private long lastConnectTime = 0;
    /**
     * Replaced by each constructor call and used only to build client ids.
     */
    public static Random random;
    public int retryState = 0; // 0-连接成功 1-连接失败
    public long lastActivityTime = 0; // 创建客户端的时间

    /**
     * The setters must come before the first logDebug, because logger starts out null.
     */
    public MqttSdk(PacketHandler mInterface, ConnectionListener mListener, Logger log) {
        trace("new_MQTT_SDK");

        MqttSdk.instance = this;

        setConfig(mInterface);
        setConnListener(mListener);
        setLogger(log);

        logger.logDebug("mqtt_sdk", "MQTT_SDK MQTT_SDK 注册回调");

        random = new Random();
        byteHelper = new ByteConverter();
        queue = new MessagePoster();
        taskThread = new MessageSender();
        taskThread.start();

        if (sender == null) {
            sender = new MessageQueue();
        }
        if (!sender.isAlive()) {
            sender.start();
        }

        writer = new CallbackQueue();
        writer.start();

        dataSender = new PacketReceiver();
        dataSender.start();
    }

    // 调试埋点，目前不做任何处理
    private static void trace(String point) {
    }

    private static String subscribedTopics;
    // The link that a queued disconnect closes: if it comes up before the disconnect runs, it is not taken as connected.
    private static volatile CallbackConnection closing;

    /**
     * Both outcomes report status 10 and differ only in the eighth field, which is 0 on success
     * and 1 on failure. A synchronous throw reports the same status with 1.
     */
    private void subscribeTopics(final Topic[] topics) {
        trace("subscribe");
        try {
            client.subscribe(topics, new Callback() {

                @Override
                public void onSuccess(Object asyncActionToken) {
                    logger.logDebug("mqtt_sdk", "MQTT_SDK 默认订阅主题成功");
                    reportEvent(10, "默认订阅主题成功".getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 0, "none", 0, 0, 0x05);
                }

                @Override
                public void onFailure(Throwable exception) {
                    logger.logDebug("mqtt_sdk", "MQTT_SDK 默认订阅主题失败！" + exception.getMessage());
                    reportEvent(10, "默认订阅主题失败".getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 1, "none", 0, 0, 0x05);
                }
            });
        } catch (Exception e) {
            logger.logError("mqtt_sdk", e);
            reportEvent(10, "自动订阅频道格式异常".getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 1, "none", 0, 0, 0x05);
        }
    }

    /**
     * Passed to client.connect. The connection outcome arrives here, separately from the
     * listener's onConnected.
     */
    private Callback<Void> reconnectListener = new Callback<Void>() {

        @Override
        public void onSuccess(Void asyncActionToken) {
            // Runs after connect. It subscribes the whole stored list, including the bare
            // clientType topic.
            subscribe(subscribedTopics, true);
        }

        @Override
        public void onFailure(Throwable exception) {
            // Clearing both flags lets checkConnected return false, so the next connect() is
            // allowed to proceed.
            logger.logDebug("mqtt_sdk", "MQTT_SDK 连接失败：" + exception.getMessage());
            TimeBase.isDebug = false;
            TimeBase.isOffline = false;
            retryState = 1;
            reportEvent(11, exception.getMessage().getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 0, "none", 0, 0, 0x05);
        }
    };

    /**
     * Unknown types do nothing. Only types 1 and 4 use link; types 2 and 3 go through methods that
     * read the current static client.
     */
    private void dispatchAction(CallbackConnection link, int type, String topic) {
        switch (type) {
            case 1:
                // disconnect closes the link in an orderly way, while type 4's kill drops the
                // transport without that.
                link.disconnect(null); // 断开网络
                break;

            case 2:
                // Passing isDebug means a subscribe that runs after the link has dropped is
                // refused with -1.
                subscribe(topic, TimeBase.isDebug); // 订阅
                break;

            case 3:
                unsubscribeTopics(topic); // 取消订阅
                break;

            case 4:
                link.kill(null); // 切断连接
                break;
        }
    }

    /**
     * Builds 14 strings, with clientType appended as the last one. Byte arrays are decoded with
     * the platform default charset. For example, reportEvent(9, …, 0x05) enqueues {"9", "", "0",
     * …, "5", clientType}.
     */
    protected static void reportEvent(int status, byte[] date1, int date2, int date3, int date4, int date5, int date6,
                                      byte[] date7, long date8, String date9, int date10, long date11, int date13) {
        String[] temp = new String[]{String.valueOf(status), new String(date1), String.valueOf(date2),
                String.valueOf(date3), String.valueOf(date4), String.valueOf(date5), String.valueOf(date6), new String(date7),
                String.valueOf(date8), date9, String.valueOf(date10), String.valueOf(date11), String.valueOf(date13),
                String.valueOf(TimeBase.clientType)};
        writer.enqueue(temp);
    }

    /**
     * Enqueues 14 strings taken only from the arguments, with nothing appended.
     */
    protected static void reportStatus(int date1, byte[] date2, int date3, int date4, int date5, int date6, int date7,
                                       byte[] date8, long date9, String date10, int date11, String date12, int date13, int data14) {
        String[] temp = new String[]{String.valueOf(date1), new String(date2), String.valueOf(date3), String.valueOf(date4),
                String.valueOf(date5), String.valueOf(date6), String.valueOf(date7), new String(date8), String.valueOf(date9),
                date10, String.valueOf(date11), date12, String.valueOf(date13), String.valueOf(data14)};
        writer.enqueue(temp);
    }

    /**
     * Same pattern with 17 entries, again with no clientType added.
     */
    protected static void reportDetail(int date1, byte[] date2, int date3, int date4, int date5, int date6, int date7,
                                       byte[] date8, long date9, String date10, int date11, String date12, int date13, int data14, int data15, long data16, int data17) {
        String[] temp = new String[]{String.valueOf(date1), new String(date2), String.valueOf(date3), String.valueOf(date4),
                String.valueOf(date5), String.valueOf(date6), String.valueOf(date7), new String(date8), String.valueOf(date9),
                date10, String.valueOf(date11), date12, String.valueOf(date13), String.valueOf(data14),
                String.valueOf(data15), String.valueOf(data16), String.valueOf(data17)};
        writer.enqueue(temp);
    }

    private final void setLogger(Logger data) {
        logger = data;
    }

    private final void setConfig(PacketHandler data) {
        // config is static, so this assignment is visible to every instance.
        this.config = data;
    }

    private final void setConnListener(ConnectionListener data) {
        connListener = data;
    }

    /**
     * Returns -1 when refused or when building the topics throws, and 0 once the request is
     * issued. The server's answer arrives later through subscribeTopics. Each comma-separated
     * entry becomes topic "S"+entry at QoS 2. When msg is the whole stored list, one extra slot
     * holds the bare clientType topic.
     */
    private int subscribe(String topic, final boolean connect) {
        if (!connect) {
            logger.logDebug("mqtt_sdk", "MQTT_SDK 服务端尚未连接");
            return -1;
        }

        String msg = topic;
        try {
            String[] topics = msg.split(",");
            int branch = topics.length;
            logger.logDebug("mqtt_sdk", "MQTT_SDK subscribe " + branch);
            // split drops trailing empty strings, so "," gives length 0 and returns -1. An empty
            // msg still gives one empty entry, which becomes topic "S".
            if (branch <= 0) {
                return -1;
            }

            int subsize = 0;
            // A null subscribedTopics throws here, and the catch reports status 10 with 1.
            if (subscribedTopics.equals(msg)) {
                subsize = branch + 1;
            } else {
                subsize = branch;
            }

            Topic[] topis = new Topic[subsize];
            if (subscribedTopics.equals(msg)) {
                // With subscribedTopics "7,0,a" and msg equal to it, the topics are "S7", "S0",
                // "Sa" and then "7" in the last slot.
                topis[subsize - 1] = new Topic(String.valueOf(TimeBase.clientType), QoS.EXACTLY_ONCE);
            }
            for (int i = 0; i < branch; i++) {
                String sub = topics[i];
                topis[i] = new Topic("S" + sub, QoS.EXACTLY_ONCE);
            }

            subscribeTopics(topis);
        } catch (Exception e) {
            logger.logError("mqtt_sdk", e);
            reportEvent(10, "手动订阅频道格式异常".getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 1, "none", 0, 0, 0x05);
            return -1;
        }
        return 0;
    }

    /**
     * Does nothing before the first connect(), while the list is still null. The list is updated
     * at once, but the subscribe itself runs later on the executor.
     */
    public synchronized void addTopic(String msg) {
        // The leading comma matches the stored "a,b,c" form. The presence check matches whole
        // entries, so "1" is still added when ",12" is already stored.
        String topic = "," + msg;
        if (subscribedTopics != null) {
            if ((subscribedTopics + ",").indexOf(topic + ",") == -1) {
                subscribedTopics += topic;

                postAction(2, msg);
            }
        }
    }

    /**
     * Unlike addTopic, this posts unconditionally. Any change to the stored list happens later,
     * when unsubscribeTopics runs on the executor.
     */
    public void removeTopic(String msg) {
        postAction(3, msg);
    }

    /**
     * Returns 0 when the connect was started, -1 when already connecting or connected, -2 for
     * clientType 0, -3 for a null option, -4 for an invalid host or when the client throws while starting.
     */
    public int connect(MQTT option, int type, int serverId, int name, String Longname, String ip, int port, String DefaultSubstribe) {
        // The early -1 return below happens after this assignment, so a rejected call still marks
        // the SDK as connecting.
        connecting = true;
        trace("Connect_IM_Server");

        if (checkConnected()) {
            return -1;
        }

        logger.logDebug("MessageCallbackImp", " MQTT_SDK link===》》" + type);

        // checkConnected measures its 60-second timeout from this moment.
        lastConnectTime = System.currentTimeMillis();

        // This flag marks a pending connect. Each early return below clears it again, and so does
        // every listener outcome.
        TimeBase.isOffline = true;
        TimeBase.clientType = type;
        TimeBase.platformId = serverId;
        TimeBase.retryCount = name;
        TimeBase.loginName = Longname;
        serverUri = "tcp://" + ip + ":" + port;

        logger.logDebug("MessageCallbackImp", "CONNECTION_STRING " + serverUri);

        if (TimeBase.clientType == 0) {
            TimeBase.isOffline = false;
            return -2;
        }

        if (option == null) {
            TimeBase.isOffline = false;
            return -3;
        }

        try {
            option.setHost(serverUri);
        } catch (URISyntaxException e) {
            logger.logError("mqtt_sdk", e);
            TimeBase.isOffline = false;
            return -4;
        }
        // The listener hears onDisconnected before each new link is built, even when a previous
        // link never came up.
        connListener.onDisconnected();

        // %04d only pads to a minimum width: 42 gives "0042", but nextInt() can be negative or up
        // to ten digits. The generator is seeded per process, so processes produce different ids.
        String clientIdRandStr = String.format("%04d", random.nextInt());
        // The counter wraps from 999 to 0, so after the first wrap it cycles through 0 to 998 and
        // 999 never appears in an id.
        Status.code += 1;
        if (Status.code == 999) {
            Status.code = 0;
        }
        String clientId = TimeBase.clientType + "_" + clientIdRandStr + "_" + Status.code;
        option.setClientId(clientId);

        logger.logDebug("mqtt_sdk", "MQTT_SDK " + option.getClientId());

        //******************************全局属性*******************************

        option.setCleanSession(true);
        // Both attempt limits are 0, so the client library makes no connect or reconnect retries
        // of its own; a new attempt needs another connect() call.
        option.setConnectAttemptsMax(0000);
        option.setReconnectAttemptsMax(0);
        option.setReconnectDelayMax(10000);
        option.setReconnectBackOffMultiplier(2);
        // The MQTT keep-alive interval is given in seconds.
        option.setKeepAlive((short) 60);
        option.setSendBufferSize(65536);
        // Routes all client callbacks through executor, the same queue that postAction uses.
        option.setDispatchQueue(executor);

        // Rebuilt on every connect. DefaultSubstribe is appended as it stands, so extra entries
        // need a leading comma: clientType 7 and ",a,b" give "7,0,a,b".
        subscribedTopics = TimeBase.clientType + ",0" + DefaultSubstribe;

        client = option.callbackConnection();
        lastActivityTime = System.currentTimeMillis();

        trace("init");

        // Captured so that onConnected can tell whether this particular link has since been queued
        // for closing.
        final CallbackConnection link = client;
        try {
            client.listener(new ExtendedListener() {

                @Override
                public void onPublish(UTF8Buffer topic, Buffer message, Runnable acknowledge) {
                    // 消息到到达
                    acknowledge.run();
                    byte[] data = message.toByteArray();//data就是我们需要的byte数组
                    logger.logDebug("mqtt_sdk", topic.toString() + " MQTT_SDK onPublish " + data.length);
                    // A payload must be longer than the 28-byte header that sendBroadcast lays
                    // out. A 40-byte payload, for example, becomes a 44-byte buffer with
                    // clientType in bytes 40 to 43.
                    if (data.length > 28) {
                        byte[] receive = new byte[data.length + 4];
                        System.arraycopy(data, 0, receive, 0, data.length);
                        System.arraycopy(byteHelper.intToBytes(TimeBase.clientType), 0, receive, data.length, 4);
                        dataSender.addBuffer(receive);
                    } else {
                        logger.logDebug("mqtt_sdk", "MQTT_SDK 数据包异常,长度:" + data.length + "  receive topic:" + topic.toString());
                    }
                }

                @Override
                public void onPublish(UTF8Buffer topic, Buffer message, Callback acknowledge) {
                    // 消息到到达
                    acknowledge.onSuccess(null);
                    byte[] data = message.toByteArray();//data就是我们需要的byte数组
                    logger.logDebug("mqtt_sdk", topic.toString() + " MQTT_SDK onPublish " + data.length);
                    if (data.length > 28) {
                        byte[] receive = new byte[data.length + 4];
                        System.arraycopy(data, 0, receive, 0, data.length);
                        System.arraycopy(byteHelper.intToBytes(TimeBase.clientType), 0, receive, data.length, 4);
                        dataSender.addBuffer(receive);
                    } else {
                        logger.logDebug("mqtt_sdk", "MQTT_SDK 数据包异常,长度:" + data.length + "  receive topic:" + topic.toString());
                    }
                }

                @Override
                public void onFailure(Throwable exception) {
                    // 连接断开异常断开
                    logger.logDebug("mqtt_sdk", "MQTT_SDK 连接破裂异常!" + exception.getMessage());
                    // Zeroing the time makes checkConnected treat any later pending state as timed
                    // out. The disconnect acts on the current static client, which a newer
                    // connect() may already have replaced.
                    lastConnectTime = 0;
                    TimeBase.isDebug = false;
                    TimeBase.isOffline = false;
                    client.disconnect(null);
                    reportEvent(202, "".getBytes(), 0, 0, 0, 0, 0, "连接破裂异常,内部连接强迫关闭".getBytes(), 0, "none", 0, 0, 0x05);
                }

                @Override
                public void onDisconnected() {
                    // 连接失败
                    logger.logDebug("mqtt_sdk", "MQTT_SDK 连接失败!");
                    lastConnectTime = 0;
                    TimeBase.isDebug = false;
                    TimeBase.isOffline = false;

                    // loginType 1 is consumed here and reported as status 201; every other value
                    // reports 200.
                    if (TimeBase.loginType == 1) {
                        TimeBase.loginType = 0;
                        client.disconnect(null); // 主动断开
                        reportEvent(201, "".getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 0, "none", 0, 0, 0x05);
                    } else {
                        reportEvent(200, "".getBytes(), 0, 0, 0, 0, 0, "连接被断开".getBytes(), 0, "none", 0, 0, 0x05);
                    }
                }

                @Override
                public void onConnected() {
                    if (link == closing) {
                        return;
                    }
                    // 连接成功
                    logger.logDebug("mqtt_sdk", "MQTT_SDK 连接成功!");
                    lastConnectTime = 0;
                    // The flags change after the listener is told, so code running inside
                    // onConnected still sees the old flag values.
                    connListener.onConnected();
                    TimeBase.isDebug = true;
                    TimeBase.isOffline = false;
                    retryState = 0;

                    reportEvent(9, "".getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 0, "none", 0, 0, 0x05);

                    trace("onConnected");

                    // Runs on every successful connect, including a new connect() after a drop.
                    sendBroadcast();
                }

            });

            // Errors thrown synchronously, including NullPointerException, all map to -4 after the
            // pending flag is cleared.
            client.connect(reconnectListener);
        } catch (NullPointerException e) {
            logger.logError("mqtt_sdk", e);
            TimeBase.isOffline = false;
            return -4;
        } catch (Exception e) {
            logger.logError("mqtt_sdk", e);
            TimeBase.isOffline = false;
            return -4;
        }

        return 0;
    }

    /**
     * Refused with -1 unless a list exists and the link is up. Otherwise returns 0, both when msg
     * is not found and after issuing the request, or -1 if the request throws.
     */
    public synchronized int unsubscribeTopics(String msg) {
        int reval = -1;
        if (subscribedTopics != null && TimeBase.isDebug) {
            // This is a substring test, so it passes for any stored entry that merely begins with
            // msg.
            if (subscribedTopics.indexOf("," + msg) == -1) {
                return 0;
            }

            String topic = msg;
            String[] topics = topic.split(",");
            if (topics.length <= 0) {
                return -1;
            }

            int branch = topics.length;
            int subsize = 0;
            if (subscribedTopics.equals(msg)) {
                subsize = branch + 1;
            } else {
                subsize = branch;
            }

            UTF8Buffer[] topis = new UTF8Buffer[subsize];
            String temp = subscribedTopics;

            if (subscribedTopics.equals(msg)) {
                topis[subsize - 1] = new UTF8Buffer(String.valueOf(TimeBase.clientType));
            }
            for (int i = 0; i < branch; i++) {
                topic = topics[i];
                // replace removes the whole ",topic" entry from the stored list before the server answers. A
                // failed unsubscribe does not put it back.
                temp = (temp + ",").replace("," + topic + ",", ",");
                // Strips the helper comma again: "7,0,a,b" with topic "a" gives "7,0,a,b," then
                // "7,0,b," and finally "7,0,b". replace removes every copy of the entry.
                temp = temp.substring(0, temp.length() - 1);
                topis[i] = new UTF8Buffer("S" + topic);
            }

            // Stored before the request is sent, so even a synchronous throw below leaves the
            // topics removed from the list.
            subscribedTopics = temp;
            trace("unsubscribe");

            reval = 0;
            try {
                client.unsubscribe(topis, new Callback<Void>() {

                    @Override
                    public void onSuccess(Void asyncActionToken) {
                        logger.logDebug("mqtt_sdk", "MQTT_SDK 取消频道订阅成功");
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        logger.logDebug("mqtt_sdk", "MQTT_SDK 取消频道订阅失败" + exception.getMessage());
                    }
                });
            } catch (Exception e) {
                reval = -1;
            }
        } else {
            logger.logDebug("mqtt_sdk", "MQTT_SDK 服务端尚未连接");
            reval = -1;
        }
        return reval;

    }

    /**
     * Returns true when a connect is pending or the link is up, and false only when neither flag
     * is set. A pending connect older than 60 seconds is torn down here but still returns true.
     */
    public boolean checkConnected() {
        trace("isConnect");
        boolean is = true;
        if (TimeBase.isOffline) {
            logger.logDebug("mqtt_sdk", "MQTT_SDK 正在连接服务器...");
            //回调是否连接中

            boolean isout = (System.currentTimeMillis() - lastConnectTime) > 60 * 1000;

            connListener.onStateChanged(isout);

            if (isout) {
                logger.logDebug("mqtt_sdk", "MQTT_SDK link_time=" + lastConnectTime);
                // disconnect() queues action 1 and clears both flags, and stopClient then queues
                // action 4. Both act on the current client, in that order, on the executor.
                disconnect();
                stopClient();
            }
        } else if (TimeBase.isDebug) {
            logger.logDebug("mqtt_sdk", "MQTT_SDK 服务端已连接，无需再次连接");
        } else {
            is = false;
        }
        return is;
    }

    /**
     * Only stores the values in TimeBase. setLocalTimeBase feeds the local time that sendBroadcast
     * writes into bytes 20 to 27.
     */
    public void setAuthInfo(String telNo, String deviceId, long serverTime, String masterServerIp, String appID) {
        TimeBase.deviceId = deviceId;
        TimeBase.userToken = telNo;
        TimeBase.serverHost = masterServerIp;
        TimeBase.appKey = appID;
        TimeBase.setLocalTimeBase(serverTime);
    }

    /**
     * Only enqueues the data on sender; the broker is not contacted on this thread.
     */
    public void sendMessages(String[] data) {
        sender.enqueue(data);
    }

    private void postAction(final int action, final String argument) {
        trace("b_SynMQControl");
        // The action runs later on the executor, so callers return before the client is touched. It acts on the
        // link it was asked for: a connect() in between replaces client with a new link, which it leaves alone.
        final CallbackConnection link = client;
        if (action == 1) {
            // closing is set right away, before the queued disconnect runs, so an onConnected that
            // arrives in between is ignored.
            closing = link;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                trace("a_SynMQControl");
                dispatchAction(link, action, argument);
            }
        });
    }

    /**
     * The retry argument is not read here.
     */
    private void publish(final int id, final String topic, final byte[] Message, final long currentTime, final String point,
                         final int retry) {
        logger.logDebug("mqtt_sdk", "开始发送数据");

        trace("send");

        try {
            // Sent at QoS 2 without the retain flag. Both callbacks only log, so a failure
            // reported asynchronously is never passed on as an event.
            client.publish(topic, Message, QoS.EXACTLY_ONCE, false, new Callback() {
                @Override
                public void onSuccess(Object asyncActionToken) {
                    logger.logDebug("MessageCallbackImp", currentTime + "MQTT_SEND onSuccess");
                }

                @Override
                public void onFailure(Throwable exception) {
                    logger.logDebug("MessageCallbackImp", "MQTT_SEND onFailure");
                }
            }); //发送发布
        } catch (Exception e) {
            logger.logError("mqtt_sdk", e);
            // Only a synchronous throw is reported, as status 101 carrying id, point and
            // currentTime.
            reportEvent(101, "".getBytes(), 0, 0, 0, id, 0, point.getBytes(), 0, "0", 0, currentTime, 0x05);
        }
    }

    private void sendBroadcast() {
        // Layout: bytes 0 to 11 hold three ints, 12 to 19 hold a zero long, 20 to 27 the local
        // time, 28 to 67 the login name, 68 to 71 retryCount and 72 to 75 clientType.
        byte[] message = new byte[76];

        System.arraycopy(byteHelper.intToBytes(39321), 0, message, 0, 4);
        System.arraycopy(byteHelper.intToBytes(0), 0, message, 4, 4);
        System.arraycopy(byteHelper.intToBytes(48), 0, message, 8, 4);

        byte[] tempTime = byteHelper.longToBytes(0);
        System.arraycopy(tempTime, 0, message, 12, 8);

        //时间
        tempTime = byteHelper.longToBytes(TimeBase.getLocalTime());
        System.arraycopy(tempTime, 0, message, 20, 8);

        // Encoded with the default charset, cut to 40 bytes and zero-padded when shorter. A null
        // loginName throws here.
        tempTime = TimeBase.loginName.getBytes();
        //消息体开始位置
        System.arraycopy(tempTime, 0, message, 28, Math.min(tempTime.length, 40));

        tempTime = byteHelper.intToBytes(TimeBase.retryCount);
        System.arraycopy(tempTime, 0, message, 68, 4);

        tempTime = byteHelper.intToBytes(TimeBase.clientType);
        System.arraycopy(tempTime, 0, message, 72, 4);

        byte[] control = new byte[message.length - 68];
        System.arraycopy(message, 72, control, 0, 4);

        // Publishes to "S"+clientType, the same topic that the first entry of the stored list
        // subscribes to.
        publish(TimeBase.clientType, "S" + TimeBase.clientType, message, 0, "", 0);

        logger.logDebug("mqtt_sdk", "发出广播");
    }

    /**
     * Queues a kill of the current client on the executor without touching any flags.
     */
    protected void stopClient() {
        trace("stopMqtt");
        postAction(4, null);
    }

    /**
     * Same steps as disconnect(), but it first clears connecting, so onReconnecting is never
     * reported from here.
     */
    public void stopSdk() {
        connecting = false;
        trace("stopSDKConnect");
        try {
            if (TimeBase.isDebug || TimeBase.isOffline) {
                postAction(1, null); // 发出断开连接请求
                logger.logDebug("mqtt_sdk", "MQTT_SDK 连接被断开!" + TimeBase.loginType);
                TimeBase.isDebug = false;
                TimeBase.isOffline = false;
                if (TimeBase.loginType == 1) {
                    TimeBase.loginType = 0;
                    reportEvent(201, "".getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 0, "none", 0, 0, 0x05);
                } else {
                    reportEvent(200, "".getBytes(), 0, 0, 0, 0, 0, "连接被断开".getBytes(), 0, "none", 0, 0, 0x05);
                }
            } else {
                logger.logDebug("mqtt_sdk", "MQTT_SDK 服务未上线!");
                TimeBase.isDebug = false;
                TimeBase.isOffline = false;
            }
        } catch (Exception e) {
            logger.logDebug("mqtt_sdk", "MQTT_SDK disconnect异常!");
            TimeBase.isDebug = false;
            TimeBase.isOffline = false;
        }
    }

    /**
     * Static, so it depends on instance having been set by the constructor. The flags are cleared
     * before the queued disconnect runs, and the closing marker stops that link's onConnected from
     * setting them again.
     */
    public static void disconnect() {
        trace("disconnect");

        try {
            if (TimeBase.isDebug || TimeBase.isOffline) {
                instance.postAction(1, null); // 发出断开连接请求
                logger.logDebug("mqtt_sdk", "MQTT_SDK 连接被断开!" + TimeBase.loginType);
                TimeBase.isDebug = false;
                TimeBase.isOffline = false;
                if (TimeBase.loginType == 1) {
                    TimeBase.loginType = 0;
                    reportEvent(201, "".getBytes(), 0, 0, 0, 0, 0, "".getBytes(), 0, "none", 0, 0, 0x05);
                } else {
                    reportEvent(200, "".getBytes(), 0, 0, 0, 0, 0, "连接被断开".getBytes(), 0, "none", 0, 0, 0x05);
                }
                // Reports onReconnecting only when connect() has been called and stopSdk has not
                // run since.
                if (connecting) {
                    connListener.onReconnecting();
                }
            } else {
                logger.logDebug("mqtt_sdk", "MQTT_SDK 服务未上线!");
                TimeBase.isDebug = false;
                TimeBase.isOffline = false;
            }
        } catch (Exception e) {
            logger.logDebug("mqtt_sdk", "MQTT_SDK disconnect异常!");
            TimeBase.isDebug = false;
            TimeBase.isOffline = false;
        }
    }
}
