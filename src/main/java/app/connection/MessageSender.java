/*
 * Moves outgoing binary packets from a producer list into a blocking queue and dispatches each one
 * according to its header. The constructor starts a feeder thread that moves byte[] items from
 * pendingMessages into the static sendQueue. run() executes only once this Thread is started, and
 * it takes those items one at a time. Packets whose first int is 9999 or 39321 are published over
 * MQTT to topic "S" plus the int at offset 72. All other packets are parsed field by field and
 * submitted through MqttSdk.queue.sendMessage, and its JSON reply becomes a reportEvent with code
 * 100 on success or 101 on failure.
 */
package app.connection;

import android.util.Log;

import org.fusesource.hawtdispatch.Dispatch;
import org.fusesource.hawtdispatch.DispatchQueue;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.QoS;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

class MessageSender extends Thread {
    /**
     * Static, so every instance shares it; each constructor call replaces it with a new unbounded
     * queue, so a run() already blocked in take() keeps waiting on the queue it started with.
     */
    protected static BlockingQueue sendQueue;
    /**
     * Producer-side buffer; every item must be a byte[] packet because the feeder casts each one
     * as it moves it into sendQueue.
     */
    protected LinkedList pendingMessages;
    private Thread feederThread;
    /**
     * run() keeps looping only while this stays 0.
     */
    private int stopped;
    public int sendLevel;

    protected MessageSender() {
        this.stopped = 0;
        this.pendingMessages = new LinkedList();
        this.sendLevel = 1;
        MessageSender.sendQueue = new LinkedBlockingQueue();
        // Only the feeder thread is started here; this MessageSender must itself be started for
        // run() to take anything, and until then items pile up in sendQueue.
        final QueueFeeder runnable = new QueueFeeder();
        (this.feederThread = new Thread((Runnable)runnable)).start();
    }

    /**
     * Publishes a raw packet with QoS exactly-once and retain off. topicMode 0 uses topic as
     * given; any other value builds "Q" plus queueNumber, so 3 gives "Q3". A synchronous publish
     * failure is reported as event 101 carrying queueNumber, errorText and sequence, while
     * delivery outcomes arrive later through the callback.
     */
    private void sendData(final int queueNumber, final String topic, final byte[] data, final long sequence, final String errorText, final int topicMode) {
        MqttSdk.logger.logDebug("mqtt_sdk", "开始发送数据");
        String targetTopic = null;
        if (topicMode == 0) {
            try {
                targetTopic = topic;
            }
            catch (Exception ex) {
                MqttSdk.logger.logError("mqtt_sdk", ex);
                MqttSdk.reportEvent(101, "".getBytes(), 0, 0, 0, queueNumber, 0, errorText.getBytes(), 0L, "0", 0, sequence, 5);
                return;
            }
        }
        else {
            targetTopic = "Q" + queueNumber;
        }
        try {
            DispatchQueue connectionInfo = MqttSdk.client.getDispatchQueue();
            // Diagnostic only: logs the client's dispatch queue and the caller's current queue at
            // error level, printing "null" for an absent queue.
            Log.e("mqtt_sdk", (String)((connectionInfo == null) ? "null" : (connectionInfo.toString() + "  " + connectionInfo.getLabel() + " -send connection- " + connectionInfo.isExecuting())));
            final DispatchQueue dispatchInfo = Dispatch.getCurrentQueue();
            Log.e("mqtt_sdk", (dispatchInfo == null) ? "null" : (dispatchInfo.toString() + "  " + dispatchInfo.getLabel() + " -send Dispatch- " + dispatchInfo.isExecuting()));
            MqttSdk.client.publish(targetTopic, data, QoS.EXACTLY_ONCE, false, new Callback() {
                @Override
                public void onFailure(final Throwable throwable) {
                    // Decodes the long at offset 20 and the int at offset 4 as run() does, but
                    // reports no event from here.
                    MqttSdk.logger.logDebug("MessageCallbackImp", "MQTT_SEND onFailure");
                    final byte[] buffer = new byte[8];
                    System.arraycopy(data, 20, buffer, 0, 8);
                    MqttSdk.byteHelper.bytesToLong(buffer);
                    System.arraycopy(data, 4, buffer, 0, 4);
                    MqttSdk.byteHelper.bytesToInt(buffer);
                }

                @Override
                public void onSuccess(final Object result) {
                    MqttSdk.logger.logDebug("MessageCallbackImp", sequence + "MQTT_SEND onSuccess");
                    final byte[] header = new byte[4];
                    System.arraycopy(data, 0, header, 0, 4);
                    final int headerValue = MqttSdk.byteHelper.bytesToInt(header);
                    // Broadcast headers are skipped here, matching the early branch in run().
                    if (headerValue == 9999 || headerValue == 39321) {
                        return;
                    }
                    final byte[] buffer = new byte[8];
                    System.arraycopy(data, 20, buffer, 0, 8);
                    MqttSdk.byteHelper.bytesToLong(buffer);
                    System.arraycopy(data, 4, buffer, 0, 4);
                    MqttSdk.byteHelper.bytesToInt(buffer);
                    final byte[] text = new byte[19];
                    System.arraycopy(data, 36, buffer, 0, 4);
                    // The int at offset 36 picks where a 19-byte GBK text lies: offset 2092 for
                    // values 5 to 7, offset 52 for the listed codes, and none for anything else.
                    switch (MqttSdk.byteHelper.bytesToInt(buffer)) {
                        case 5:
                        case 6:
                        case 7:
                            System.arraycopy(data, 2092, text, 0, 19);
                            MqttSdk.byteHelper.bytesToGbkString(text, 19);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 23:
                        case 26:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            System.arraycopy(data, 52, text, 0, 19);
                            MqttSdk.byteHelper.bytesToGbkString(text, 19);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        catch (Exception ex) {
            MqttSdk.logger.logError("mqtt_sdk", ex);
            MqttSdk.reportEvent(101, "".getBytes(), 0, 0, 0, queueNumber, 0, errorText.getBytes(), 0L, "0", 0, sequence, 5);
        }
    }

    @Override
    public void run() {
        // Each pass blocks in take() until a packet arrives; only InterruptedException is caught
        // around the parsing below, so any other exception thrown there leaves run().
        while (this.stopped == 0) {
            final boolean debug = TimeBase.isDebug;
            byte[] payload;
            String topicCode;
            String extraText;
            long messageId;
            int messageKind;
            int messageType;
            int version;
            int extraType;
            int targetId;
            int sourceType;
            int targetType;
            int appId;
            try {
                final byte[] message = (byte[]) MessageSender.sendQueue.take();
                final byte[] headerBytes = new byte[4];
                System.arraycopy(message, 0, headerBytes, 0, 4);
                final int header = MqttSdk.byteHelper.bytesToInt(headerBytes);
                final byte[] buffer = new byte[8];
                // broadcast packets are published directly over MQTT
                if (header == 9999 || header == 39321) {
                    // The int at offset 72 is the broadcast id; it names the topic, so id 12 gives
                    // "S12", and it is the queue number reported if publishing fails.
                    System.arraycopy(message, 72, buffer, 0, 4);
                    final int broadcastId = MqttSdk.byteHelper.bytesToInt(buffer);
                    this.sendData(broadcastId, "S" + broadcastId, message, 0L, "", 0);
                    MqttSdk.logger.logDebug("mqtt_sdk", "发出广播");
                    continue;
                }
                System.arraycopy(message, 44, buffer, 0, 4);
                // The int at offset 44 chooses the layout: kinds 5, 6 and 7 carry their payload at
                // offset 52, while every other kind has a fixed header up to offset 102 with the
                // payload after it.
                messageKind = MqttSdk.byteHelper.bytesToInt(buffer);
                if (messageKind != 5 && messageKind != 6 && messageKind != 7) {
                    System.arraycopy(message, 4, buffer, 0, 4);
                    messageType = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 20, buffer, 0, 8);
                    messageId = MqttSdk.byteHelper.bytesToLong(buffer);
                    System.arraycopy(message, 28, buffer, 0, 4);
                    targetId = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 32, buffer, 0, 4);
                    sourceType = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 36, buffer, 0, 4);
                    targetType = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 40, buffer, 0, 4);
                    appId = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 48, buffer, 0, 4);
                    final int payloadLength = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 52, buffer, 0, 4);
                    topicCode = MqttSdk.byteHelper.bytesToGbkString(buffer, 4);
                    System.arraycopy(message, 94, buffer, 0, 4);
                    version = MqttSdk.byteHelper.bytesToInt(buffer);
                    payload = new byte[payloadLength];
                    // The payload spans offsets 102 to 102+payloadLength-1; a length reaching past
                    // the packet makes arraycopy throw IndexOutOfBoundsException.
                    System.arraycopy(message, 102, payload, 0, payloadLength);
                    // Only messageType 5 carries a trailer after the payload: with payloadLength
                    // 10 the extra type is read at 112, the extra length at 116, and the extra
                    // bytes from 120.
                    if (messageType == 5) {
                        System.arraycopy(message, payloadLength + 102, buffer, 0, 4);
                        extraType = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(message, payloadLength + 106, buffer, 0, 4);
                        final int extraLength = MqttSdk.byteHelper.bytesToInt(buffer);
                        final byte[] extraBytes = new byte[extraLength];
                        System.arraycopy(message, payloadLength + 106 + 4, extraBytes, 0, extraLength);
                        // Decoded with the platform default charset, unlike topicCode, which is
                        // decoded as GBK.
                        extraText = new String(extraBytes);
                    }
                    else {
                        extraText = "0";
                        extraType = 0;
                    }
                }
                else {
                    System.arraycopy(message, 20, buffer, 0, 8);
                    messageId = MqttSdk.byteHelper.bytesToLong(buffer);
                    System.arraycopy(message, 28, buffer, 0, 4);
                    targetId = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 32, buffer, 0, 4);
                    sourceType = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 36, buffer, 0, 4);
                    targetType = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 40, buffer, 0, 4);
                    appId = MqttSdk.byteHelper.bytesToInt(buffer);
                    System.arraycopy(message, 48, buffer, 0, 4);
                    final int payloadLength = MqttSdk.byteHelper.bytesToInt(buffer);
                    payload = new byte[payloadLength];
                    System.arraycopy(message, 52, payload, 0, payloadLength);
                    // In this layout the client type sits 8 bytes past the payload's end, so
                    // payloadLength 10 puts it at offset 70; it is only logged, and the
                    // header-only fields get fixed defaults below.
                    System.arraycopy(message, payloadLength + 60, buffer, 0, 4);
                    final int clientType = MqttSdk.byteHelper.bytesToInt(buffer);
                    MqttSdk.logger.logDebug("mqtt_send", messageKind + " ClientType=" + clientType);
                    extraText = "0";
                    version = 0;
                    extraType = 0;
                    topicCode = "";
                    messageType = 0;
                }
            }
            catch (InterruptedException ex) {
                MqttSdk.logger.logError("mqtt_sdk", ex);
                // An interrupted take() is logged and the loop waits for the next packet instead
                // of exiting.
                continue;
            }
            try {
                // Non-broadcast packets are not published over MQTT here; they are submitted with
                // TimeBase's app key, device id and user token, and the returned string decides
                // which event follows.
                final String qmdd_post = MqttSdk.queue.sendMessage(TimeBase.appKey, targetType, appId, targetId, sourceType, messageKind, topicCode, version, messageType, messageId, payload, extraType, extraText, TimeBase.deviceId, TimeBase.userToken);
                MqttSdk.logger.logDebug("MessageCallbackImp", targetType + " MQTT_SDK.qmdd_post 数据：  " + qmdd_post);
                // An empty reply is reported as event 101; a null reply would throw on equals and
                // be reported by the catch below instead.
                if (qmdd_post.equals("")) {
                    MqttSdk.logger.logDebug("mqtt_sdk", "发送数据提交HTTP异常");
                    MqttSdk.reportEvent(101, "".getBytes(), 0, 0, 0, 0, 0, "发送请求失败".getBytes(), messageId, "none", messageType, 0L, 5);
                    continue;
                }
                final JSONObject parseJsonObject = JsonHelper.parseJsonObject(qmdd_post);
                final String stringOrDefault = JsonHelper.getStringOrDefault(parseJsonObject, "messageType", "发送失败");
                // A non-zero "error" field becomes event 101 whose text is the reply's
                // "messageType" value, or the fixed fallback text when that value is absent.
                if (JsonHelper.getInt(parseJsonObject, "error") != 0) {
                    MqttSdk.logger.logDebug("mqtt_sdk", "提交HTTP失败！");
                    MqttSdk.reportEvent(101, "".getBytes(), 0, 0, 0, 0, 0, stringOrDefault.getBytes(), messageId, "none", messageType, 0L, 5);
                    continue;
                }
                JsonHelper.getString(parseJsonObject, "messageType");
                final String url = JsonHelper.getString(parseJsonObject, "url");
                final String serverTime = JsonHelper.getString(parseJsonObject, "s_Time");
                final long parseLongSafe = ByteConverter.parseLongSafe(JsonHelper.getString(parseJsonObject, "id"));
                // Event 100 carries targetId, the returned url, the local messageId, the server's
                // s_Time, and the server "id" as converted by parseLongSafe.
                MqttSdk.reportEvent(100, "".getBytes(), 0, 0, targetId, 0, 0, url.getBytes(), messageId, serverTime, messageType, parseLongSafe, 5);
            }
            catch (Exception ex) {
                MqttSdk.logger.logError("mqtt_sdk", ex);
                // Any exception while submitting or reading the reply becomes event 101 for this
                // messageId and messageType.
                MqttSdk.reportEvent(101, "".getBytes(), 0, 0, 0, 0, 0, "发送异常".getBytes(), messageId, "none", messageType, 0L, 5);
                continue;
            }
            MqttSdk.logger.logDebug("mqtt_sdk", "发送数据 mqtt_send");
        }
    }

    /**
     * Runs with no stop check, moving at most one item per pass from pendingMessages into
     * sendQueue.
     */
    protected class QueueFeeder implements Runnable
    {
        @Override
        public void run() {
            while (true) {
                boolean offered = false;
                if (MessageSender.this.pendingMessages.size() > 0) {
                    try {
                        MqttSdk.logger.logDebug("mqtt_sdk", "Thread MQTT_SEND sendTask offer " + Thread.currentThread().getName());
                        // sendQueue is unbounded, so offer normally succeeds; a null item throws
                        // NullPointerException and a non-byte[] item throws ClassCastException,
                        // and both are only logged after removeFirst has already taken the item.
                        offered = MessageSender.sendQueue.offer((byte[]) MessageSender.this.pendingMessages.removeFirst());
                        MqttSdk.logger.logDebug("mqtt_sdk", offered + " Thread MQTT_SEND sendTask offer " + MessageSender.sendQueue.size());
                    }
                    catch (NoSuchElementException ex) {
                        MqttSdk.logger.logError("mqtt_sdk", ex);
                    }
                    catch (IllegalStateException ex) {
                        MqttSdk.logger.logError("mqtt_sdk", ex);
                    }
                    catch (ClassCastException ex) {
                        MqttSdk.logger.logError("mqtt_sdk", ex);
                    }
                    catch (NullPointerException ex) {
                        MqttSdk.logger.logError("mqtt_sdk", ex);
                    }
                    catch (IllegalArgumentException ex) {
                        MqttSdk.logger.logError("mqtt_sdk", ex);
                    }
                    catch (Exception ex) {
                        MqttSdk.logger.logError("mqtt_sdk", ex);
                    }
                }
                // After a successful offer the loop goes straight on to the next item; when
                // nothing was offered it waits 500 ms, and because sleep is Thread's static method
                // it pauses the feeder thread, not this MessageSender.
                if (!offered) {
                    try {
                        sleep(500L);
                    }
                    catch (InterruptedException ex) {
                        MqttSdk.logger.logError("mqtt_sdk", ex);
                    }
                }
            }
        }
    }
}
