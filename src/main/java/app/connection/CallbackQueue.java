/*
 * Passes string-array packets from any producer thread to one consumer that parses their fields
 * and hands them to MqttSdk.config.onPacket. enqueue appends to pendingItems under that list's
 * lock. The Dispatcher thread, started by the constructor, removes items one at a time and offers
 * them to callbackQueue. The CallbackQueue thread itself only consumes once a caller starts it;
 * its run blocks on take and forwards each parsed packet.
 */
package app.connection;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class CallbackQueue extends Thread {
    // 回调队列分两层：pendingItems 先接住排队消息，callbackQueue 再交给本线程逐条执行。
    public LinkedList pendingItems = new LinkedList();
    /**
     * An unbounded LinkedBlockingQueue, so offer normally succeeds at once; it is the hand-off
     * between the dispatcher thread and run.
     */
    public BlockingQueue callbackQueue;
    public Thread workerThread;

    public CallbackQueue() {
        // The queue is created before the dispatcher starts, because the dispatcher offers into it
        // straight away.
        this.callbackQueue = new LinkedBlockingQueue();
        Dispatcher dispatcher = new Dispatcher();
        this.workerThread = new Thread(dispatcher);
        this.workerThread.start();
    }

    public void enqueue(String[] data) {
        // Locks the same list the dispatcher drains, so add and removeFirst never interleave.
        synchronized (this.pendingItems) {
            this.pendingItems.add(data);
        }
    }

    @Override
    public void run() {
        while (true) {
            // Kept as the client type for the error callback when take is interrupted before any
            // fields are parsed.
            int clientType = TimeBase.clientType;
            byte[] bBufData = null;
            try {
                MqttSdk.logger.logDebug("mqtt_sdk", "Thread CallbackQueue callbackTask take " + Thread.currentThread().getName());
                // Blocks until the dispatcher offers an item.
                String[] fields = (String[]) this.callbackQueue.take();
                if (fields == null) {
                    continue;
                }
                // Fields are positional and indexes 0 through 13 are required. A short array or a
                // non-numeric number field throws an unchecked exception, which the
                // InterruptedException handler below does not catch.
                int s_pack_type = Integer.parseInt(fields[0]);
                // getBytes with no charset uses the platform default encoding.
                bBufData = fields[1].getBytes();
                int s_gfid = Integer.parseInt(fields[2]);
                int s_connection_id = Integer.parseInt(fields[3]);
                int s_from_dev = Integer.parseInt(fields[4]);
                int bRet = Integer.parseInt(fields[5]);
                int m_DataLen = Integer.parseInt(fields[6]);
                byte[] m_Request = fields[7].getBytes();
                String m_sAttach = fields[8];
                String resource = fields[9];
                int s_ver_id = Integer.parseInt(fields[10]);
                String message_id = fields[11];
                int m_PackType = Integer.parseInt(fields[12]);
                clientType = Integer.parseInt(fields[13]);
                // s_ver_id 为 5 且字段足够时才读取附加字段
                int s_flag = 0;
                String extraData = "";
                // For example, a version-5 array with 16 entries sets s_flag from field 14 and
                // extraData from field 15. Any other version, or a shorter array, keeps 0 and "".
                if (s_ver_id == 5 && fields.length >= 16) {
                    s_flag = Integer.parseInt(fields[14]);
                    extraData = fields[15];
                }
                int extraFlag = 0;
                // Field 16 is read whenever it is present, whatever the version.
                if (fields.length >= 17) {
                    extraFlag = Integer.parseInt(fields[16]);
                }
                MqttSdk.logger.logDebug("mqtt_sdk", s_pack_type + " Communication.sPackHead.m_PackType- call message_id＝" + message_id + " s_gfid=" + s_gfid);
                MqttSdk.config.onPacket(clientType, s_pack_type, bBufData, s_gfid, s_connection_id, s_from_dev, bRet, m_DataLen, m_Request, m_sAttach, resource, s_ver_id, message_id, s_from_dev, m_PackType, s_flag, extraData, extraFlag);
            } catch (InterruptedException e) {
                MqttSdk.logger.logError("mqtt_sdk", e);
                // On interruption it reports a packet of type 101 with an error text and pack type
                // 5, then loops back to take.
                MqttSdk.config.onPacket(clientType, 101, bBufData, 0, 0, 0, 0, 0, "回调队列回调异常".getBytes(), "", "", 0, "", 0, 5, 0, "", 0);
            }
        }
    }

    // 后台线程把排队消息转入 callbackQueue，没有转入消息时休眠 500 毫秒。
    class Dispatcher implements Runnable {
        Dispatcher() {
        }

        @Override
        public void run() {
            while (true) {
                // ret stays false when nothing was dequeued or the offer failed, and that causes
                // the 500 ms sleep. After a successful offer the loop runs again at once, so a
                // backlog drains without pauses.
                boolean ret = false;
                Object item = null;
                // Only the removal holds the list lock; the offer happens outside it, so enqueue
                // is not held up while the offer runs.
                synchronized (pendingItems) {
                    if (pendingItems.size() > 0) {
                        item = pendingItems.removeFirst();
                    }
                }
                if (item != null) {
                    try {
                        MqttSdk.logger.logDebug("mqtt_sdk", "Thread CallbackQueue callbackTask offer " + Thread.currentThread().getName());
                        // The item has already left pendingItems. If offer returns false or
                        // throws, the item is dropped.
                        ret = callbackQueue.offer((String[]) item);
                        MqttSdk.logger.logDebug("mqtt_sdk", ret + " Thread CallbackQueue callbackTask offer ");
                    } catch (NoSuchElementException e) {
                        MqttSdk.logger.logError("mqtt_sdk", e);
                    } catch (IllegalStateException e) {
                        MqttSdk.logger.logError("mqtt_sdk", e);
                    } catch (ClassCastException e) {
                        MqttSdk.logger.logError("mqtt_sdk", e);
                    } catch (NullPointerException e) {
                        MqttSdk.logger.logError("mqtt_sdk", e);
                    } catch (IllegalArgumentException e) {
                        MqttSdk.logger.logError("mqtt_sdk", e);
                    } catch (Exception e) {
                        MqttSdk.logger.logError("mqtt_sdk", e);
                    }
                }
                if (!ret) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        MqttSdk.logger.logError("mqtt_sdk", e);
                    }
                }
            }
        }
    }
}
