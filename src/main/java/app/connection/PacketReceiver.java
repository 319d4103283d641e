/*
 * Decodes binary packets on a background thread and passes their fields to MqttSdk. Callers hand
 * raw byte arrays to addBuffer, which appends them to a locked list; a QueueFeeder thread, started
 * by the constructor, moves them one at a time into a blocking queue. Once this thread is started,
 * run takes each packet, reads its type from the first four bytes and a trailing value from the
 * last four, and decodes the rest with the layout that type selects. Decoded fields go to
 * MqttSdk.reportDetail, or, for two login-check types, may lead to reportStatus and stopSdk. The
 * packet type is stored in the shared static TimeBase.Defaults.retryLimit, which each branch reads
 * back.
 */
package app.connection;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class PacketReceiver extends Thread {
    /**
     * Shared formatter for the 13-digit millisecond timestamps of the length-prefixed packet
     * types; output uses the default time zone, for example 2000-01-01 12:00:00. The shown code
     * uses it only from run.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Thread running QueueFeeder; run interrupts it when the receiver itself is interrupted, so
     * both loops stop together.
     */
    protected Thread feederThread;
    /**
     * Raw-typed and unbounded, so offer only fails on a null element; elements are cast back to
     * byte[] when taken.
     */
    protected BlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Staging list written by addBuffer and drained by QueueFeeder; every add and removal locks
     * the list's own monitor.
     */
    protected LinkedList pendingBuffers = new LinkedList();

    /**
     * Starts only the feeder thread. The decoding loop in run begins when the caller starts this
     * Thread, and buffers added before that wait in the queue.
     */
    protected PacketReceiver() {
        QueueFeeder feeder = new QueueFeeder();
        this.feederThread = new Thread(feeder);
        this.feederThread.start();
    }

    /**
     * Returns at once without touching the queue; the feeder picks the buffer up within about 500
     * ms. A null buffer is accepted here but later makes offer throw NullPointerException, which
     * the feeder logs before dropping it.
     */
    protected void addBuffer(byte[] buffer) {
        synchronized (this.pendingBuffers) {
            this.pendingBuffers.add(buffer);
        }
    }

    /**
     * Bounds check used before every length-prefixed copy, so that a negative or oversized length
     * read from the packet cannot allocate a bad array. Comparing length with packet.length -
     * offset avoids the int overflow that offset + length could cause. Example: a 110-byte packet,
     * offset 102 and length 10 gives 110 - 102 = 8 < 10, so it throws; the catch at the end of run
     * logs this and drops the packet.
     */
    private static int checkedLength(byte[] packet, int offset, int length) {
        if (length < 0 || offset < 0 || offset > packet.length || length > packet.length - offset) {
            throw new ArrayIndexOutOfBoundsException("length " + length + " at offset " + offset);
        }
        return length;
    }

    @Override
    public void run() {
        // Handles one packet per pass. A continue inside the switch drops the current packet
        // without reporting it and waits for the next one.
        while (true) {
            boolean debug = TimeBase.isDebug;
            // Scratch buffer for the two 4-byte header reads.
            byte[] word = new byte[4];

            int tailValue;
            byte[] packet;
            try {
                MqttSdk.logger.logDebug("mqtt_sdk", "Thread ProcessBuf receiveTask take" + Thread.currentThread().getName());
                // Blocks until the feeder supplies a packet.
                packet = (byte[]) this.queue.take();
                if (packet == null) {
                    continue;
                }

                // the last four bytes hold a trailing value, the first four the packet type
                System.arraycopy(packet, packet.length - 4, word, 0, 4);
                tailValue = MqttSdk.byteHelper.bytesToInt(word);
                System.arraycopy(packet, 0, word, 0, 4);
                // The packet type is written to a shared static field rather than a local, so
                // other code reading TimeBase.Defaults.retryLimit sees the type of the latest
                // packet.
                TimeBase.Defaults.retryLimit = MqttSdk.byteHelper.bytesToInt(word);
            } catch (InterruptedException e) {
                MqttSdk.logger.logError("mqtt_sdk", e);
                // Stops the feeder as well; its sleep throws InterruptedException and its loop
                // returns.
                this.feederThread.interrupt();
                return;
            }

            try {
                MqttSdk.logger.logDebug("mqtt_sdk", "Communication.sPackHead.m_PackType-" + TimeBase.Defaults.retryLimit);
                switch (TimeBase.Defaults.retryLimit) {
                    // Fixed layout: type at 4, time as a long at 20, five ints at 28 to 44,
                    // content length at 48, four extra bytes at 52, a 30-byte GBK name at 56, id
                    // as a long at 86, ints at 94 and 98, and content from 102.
                    case 1: {
                        int extra = 0;
                        // Eight bytes so the same buffer serves both int and long reads; int reads
                        // use only its first four bytes.
                        byte[] buffer = new byte[8];
                        System.arraycopy(packet, 4, buffer, 0, 4);
                        int type = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 20, buffer, 0, 8);
                        long time = MqttSdk.byteHelper.bytesToLong(buffer);
                        System.arraycopy(packet, 28, buffer, 0, 4);
                        int value28 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 32, buffer, 0, 4);
                        int value32 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 36, buffer, 0, 4);
                        int value36 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 40, buffer, 0, 4);
                        int value40 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 44, buffer, 0, 4);
                        int value44 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 48, buffer, 0, 4);
                        int contentLength = MqttSdk.byteHelper.bytesToInt(buffer);
                        byte[] extraBytes = new byte[4];
                        System.arraycopy(packet, 52, extraBytes, 0, 4);
                        byte[] nameBytes = new byte[30];
                        System.arraycopy(packet, 56, nameBytes, 0, 30);
                        System.arraycopy(packet, 86, buffer, 0, 8);
                        long id = MqttSdk.byteHelper.bytesToLong(buffer);
                        System.arraycopy(packet, 94, buffer, 0, 4);
                        int value94 = MqttSdk.byteHelper.bytesToInt(buffer);
                        // The content length comes from the packet itself, so it is bounds-checked
                        // before allocating.
                        byte[] content = new byte[checkedLength(packet, 102, contentLength)];
                        System.arraycopy(packet, 102, content, 0, contentLength);
                        System.arraycopy(packet, 98, buffer, 0, 4);
                        int value98 = MqttSdk.byteHelper.bytesToInt(buffer);
                        long serviceId;
                        // Only type 5 carries an int and a long service id right after the
                        // content. Example: contentLength 10 puts extra at 112 and the service id
                        // at 116, so the packet needs at least 124 bytes or the copy throws.
                        if (type == 5) {
                            System.arraycopy(packet, contentLength + 102, buffer, 0, 4);
                            extra = MqttSdk.byteHelper.bytesToInt(buffer);
                            System.arraycopy(packet, contentLength + 106, buffer, 0, 8);
                            serviceId = MqttSdk.byteHelper.bytesToLong(buffer);
                        } else {
                            serviceId = 0L;
                        }

                        // The last argument is 0 for the fixed-layout types, here and in 4114, and
                        // 1 for the length-prefixed types.
                        MqttSdk.reportDetail(value44, extraBytes, value36, value40, value28, value32, value94, content, time, MqttSdk.byteHelper.bytesToGbkString(nameBytes, 30), type, String.valueOf(id), value98, tailValue, extra, serviceId, 0);
                        break;
                    }
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    // Length-prefixed layout: type at 4, a 13-character decimal millisecond time
                    // at 12, id length L at 25 and id digits from 29, six ints from 29+L (the
                    // fifth is the content length, the sixth the message length M), then the
                    // message at 57+L.
                    case 24: {
                        int extra = 0;
                        byte[] buffer = new byte[8];
                        byte[] timeBytes = new byte[13];
                        System.arraycopy(packet, 4, buffer, 0, 4);
                        int type = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 12, timeBytes, 0, 13);
                        // A timestamp that does not parse becomes 0, which formats as the epoch.
                        long timeMillis = MqttSdk.byteHelper.parseLongOrZero(new String(timeBytes));
                        Date date = new Date(timeMillis);
                        String timeText = dateFormat.format(date);
                        System.arraycopy(packet, 25, buffer, 0, 4);
                        int idLength = MqttSdk.byteHelper.bytesToInt(buffer);
                        byte[] idBytes = new byte[checkedLength(packet, 29, idLength)];
                        System.arraycopy(packet, 29, idBytes, 0, idLength);
                        // The id is sent as decimal text and decoded with the platform default
                        // charset; text that does not parse gives 0.
                        long id = MqttSdk.byteHelper.parseLongOrZero(new String(idBytes));
                        // the following fields are placed relative to the end of the id
                        int offset = idLength + 29;
                        System.arraycopy(packet, offset, buffer, 0, 4);
                        int field29 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, idLength + 33, buffer, 0, 4);
                        int field33 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, idLength + 37, buffer, 0, 4);
                        int field37 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, idLength + 41, buffer, 0, 4);
                        int field41 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, idLength + 45, buffer, 0, 4);
                        int field45 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, idLength + 49, buffer, 0, 4);
                        int contentLength = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, idLength + 53, buffer, 0, 4);
                        int messageLength = MqttSdk.byteHelper.bytesToInt(buffer);
                        int messageOffset = idLength + 57;
                        // Checked by hand rather than with checkedLength, so a bad message length
                        // only drops the packet, with a debug log, instead of going through the
                        // exception path.
                        if (messageLength < 0 || packet.length - messageOffset < messageLength) {
                            MqttSdk.logger.logDebug("mqtt_sdk", "error m_PackType-" + messageLength);
                            continue;
                        }
                        byte[] messageBytes = new byte[messageLength];

                        System.arraycopy(packet, messageOffset, messageBytes, 0, messageLength);
                        String message = new String(messageBytes);
                        MqttSdk.logger.logDebug("mqtt_sdk" + type, TimeBase.Defaults.retryLimit + " message_id=" + new String(messageBytes));
                        // Equals 29 + L + M, so the message trailer sits at 57 + L + M and the
                        // content at 61 + L + M. Example: L = 5 and M = 3 put the message at 62 to
                        // 64, the trailer at 65 and the content at 69.
                        int afterMessage = offset + messageLength;
                        System.arraycopy(packet, afterMessage + 28, buffer, 0, 4);
                        int messageTrailer = MqttSdk.byteHelper.bytesToInt(buffer);
                        int contentOffset = afterMessage + 32;
                        byte[] content = new byte[checkedLength(packet, contentOffset, contentLength)];
                        System.arraycopy(packet, contentOffset, content, 0, contentLength);
                        int tailOffset = contentOffset + contentLength;
                        byte[] extraBytes = new byte[4];
                        // Two optional ints follow the content: four extra bytes at tailOffset and
                        // a count at tailOffset + 4. They are read only if the packet reaches
                        // serviceOffset; otherwise count is 0 and extraBytes stays all zero.
                        int serviceOffset = tailOffset + 8;
                        int count;
                        if (packet.length < serviceOffset) {
                            count = 0;
                        } else {
                            System.arraycopy(packet, tailOffset, extraBytes, 0, 4);
                            System.arraycopy(packet, tailOffset + 4, buffer, 0, 4);
                            count = MqttSdk.byteHelper.bytesToInt(buffer);
                        }

                        long serviceId;
                        int packType = TimeBase.Defaults.retryLimit;
                        // Type 17 forces the reported type to 1. Type 18 reads a service-id length
                        // at tailOffset + 8 and decimal digits from tailOffset + 12, moves the
                        // original type into extra, and reports type 5. The other types in this
                        // group report service id 0.
                        if (packType == 17) {
                            type = 1;
                            serviceId = 0L;
                        } else if (packType == 18) {
                            // This read does not depend on the length check above; if the packet
                            // ends before it, the copy throws and the packet is dropped through
                            // the catch at the end of run.
                            System.arraycopy(packet, serviceOffset, buffer, 0, 4);
                            int serviceLength = MqttSdk.byteHelper.bytesToInt(buffer);
                            byte[] serviceBytes = new byte[checkedLength(packet, tailOffset + 12, serviceLength)];
                            System.arraycopy(packet, tailOffset + 12, serviceBytes, 0, serviceLength);
                            serviceId = MqttSdk.byteHelper.parseLongOrZero(new String(serviceBytes));
                            extra = type;
                            type = 5;
                        } else {
                            serviceId = 0L;
                        }

                        MqttSdk.logger.logDebug("mqtt_sdk" + type, TimeBase.Defaults.retryLimit + " service_id=" + serviceId);
                        MqttSdk.reportDetail(field45, extraBytes, field37, field41, field29, field33, count, content, id, timeText, type, message, messageTrailer, tailValue, extra, serviceId, 1);
                        break;
                    }
                    // Reads a header laid out like the length-prefixed types, but only logs the
                    // id; nothing is reported for this type.
                    case 25: {
                        byte[] buffer = new byte[8];
                        byte[] timeBytes = new byte[13];
                        System.arraycopy(packet, 4, buffer, 0, 4);
                        int type = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 8, buffer, 0, 4);
                        MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 12, timeBytes, 0, 13);
                        long timeMillis = MqttSdk.byteHelper.parseLongOrZero(new String(timeBytes));
                        Date date = new Date(timeMillis);
                        dateFormat.format(date);
                        System.arraycopy(packet, 25, buffer, 0, 4);
                        int idLength = MqttSdk.byteHelper.bytesToInt(buffer);
                        // A bad id length drops the packet with a debug log instead of reaching
                        // the exception path.
                        if (idLength < 0 || packet.length - 29 < idLength) {
                            MqttSdk.logger.logDebug("mqtt_sdk", "error m_PackType-" + idLength);
                            continue;
                        }

                        byte[] idBytes = new byte[checkedLength(packet, 29, idLength)];
                        System.arraycopy(packet, 29, idBytes, 0, idLength);
                        MqttSdk.byteHelper.parseLongOrZero(new String(idBytes));
                        MqttSdk.logger.logDebug("mqtt_sdk" + type, TimeBase.Defaults.retryLimit + " message_id=" + new String(idBytes));
                        System.arraycopy(packet, idLength + 29, buffer, 0, 4);
                        int bodyLength = MqttSdk.byteHelper.bytesToInt(buffer);
                        // The body length is bounds-checked; a body running past the packet end
                        // throws and is logged by the catch below.
                        System.arraycopy(packet, idLength + 33, new byte[checkedLength(packet, idLength + 33, bodyLength)], 0, bodyLength);
                        MqttSdk.logger.logDebug("mqtt_sdk" + type, TimeBase.Defaults.retryLimit + " service_id=0");
                        break;
                    }
                    // Login-check layout: id as a long at 20, a 40-byte GBK name at 28, the
                    // sender's retry count at 68 and its trailing value at 72.
                    case 39321: {
                        byte[] nameBytes = new byte[40];
                        byte[] idBytes = new byte[8];
                        System.arraycopy(packet, 20, idBytes, 0, 8);
                        long id = MqttSdk.byteHelper.bytesToLong(idBytes);
                        System.arraycopy(packet, 28, nameBytes, 0, 40);
                        String loginName = MqttSdk.byteHelper.bytesToGbkString(nameBytes, 40);
                        // nameBytes is reused as the scratch buffer for the two ints, so only its
                        // first four bytes are overwritten; its remaining bytes still hold the
                        // name.
                        System.arraycopy(packet, 68, nameBytes, 0, 4);
                        int remoteRetryCount = MqttSdk.byteHelper.bytesToInt(nameBytes);
                        System.arraycopy(packet, 72, nameBytes, 0, 4);
                        int remoteTail = MqttSdk.byteHelper.bytesToInt(nameBytes);
                        MqttSdk.logger.logDebug("mqtt_sdk", "" + TimeBase.Defaults.retryLimit + TimeBase.retryCount + " Communication sucessLoginTimeStr=" + TimeBase.loginName);
                        MqttSdk.logger.logDebug("mqtt_sdk", id + "-" + remoteRetryCount + " sucessLoginTimeStr=" + loginName);
                        String decodedName;
                        try {
                            // Takes the GBK-decoded name back to bytes one-to-one through
                            // ISO-8859-1 and decodes those bytes as UTF-8, so it can be compared
                            // with the local name, which is re-decoded the same way below. If
                            // ISO-8859-1 is unsupported, the GBK string is used unchanged.
                            decodedName = new String(loginName.getBytes("iso-8859-1"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            MqttSdk.logger.logError("mqtt_sdk", e);
                            decodedName = loginName;
                        }

                        String localName = TimeBase.loginName;

                        try {
                            // Encodes with the platform default charset and decodes as UTF-8; if
                            // UTF-8 is unsupported, the stored name is compared unchanged.
                            localName = new String(localName.getBytes(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            MqttSdk.logger.logError("mqtt_sdk", e);
                        }

                        // All three must hold: the sender's trailing value equals this packet's
                        // own trailing value, its retry count equals the local
                        // TimeBase.retryCount, and the decoded names differ. Then status 201 is
                        // reported with the remote name, loginType is set to 1 and the SDK is
                        // stopped.
                        if (remoteTail == tailValue && remoteRetryCount == TimeBase.retryCount && !localName.equals(decodedName)) {
                            MqttSdk.reportStatus(201, "".getBytes(), 0, 0, 0, 0, 0, decodedName.getBytes(), 0L, String.valueOf(id), 0, "", 5, tailValue);
                            TimeBase.loginType = 1;
                            MqttSdk.instance.stopSdk();
                            MqttSdk.logger.logDebug("mqtt_sdk", "被同类型端T下线:" + TimeBase.loginName + "  " + loginName);
                        }
                        break;
                    }
                    case 4114: {
                        byte[] buffer = new byte[8];
                        System.arraycopy(packet, 20, buffer, 0, 8);
                        long time = MqttSdk.byteHelper.bytesToLong(buffer);
                        System.arraycopy(packet, 28, buffer, 0, 4);
                        int value28 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 32, buffer, 0, 4);
                        int value32 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 36, buffer, 0, 4);
                        int value36 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 40, buffer, 0, 4);
                        int value40 = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 44, buffer, 0, 4);
                        int value44 = MqttSdk.byteHelper.bytesToInt(buffer);
                        byte[] nameBytes = new byte[30];
                        System.arraycopy(packet, 2096, nameBytes, 0, 30);
                        String name = MqttSdk.byteHelper.bytesToGbkString(nameBytes, 30);
                        System.arraycopy(packet, 2126, buffer, 0, 8);
                        long id = MqttSdk.byteHelper.bytesToLong(buffer);
                        System.arraycopy(packet, 2134, buffer, 0, 4);
                        int value2134 = MqttSdk.byteHelper.bytesToInt(buffer);
                        byte[] content = new byte[2048];
                        System.arraycopy(packet, 48, content, 0, 2048);
                        MqttSdk.reportDetail(value44, "".getBytes(), value36, value40, value28, value32, 0, content, time, name, 0, String.valueOf(id), value2134, tailValue, 0, 0L, 0);
                        break;
                    }
                    // Same check as 39321 with a shorter layout: retry count at 28 and a 30-byte
                    // GBK name at 32, with no id and no trailing-value comparison, so matching
                    // retry counts and differing names are enough.
                    case 9999: {
                        // Thirty bytes, enough for the name; the int read at 28 uses only its
                        // first four bytes.
                        byte[] buffer = new byte[30];
                        System.arraycopy(packet, 28, buffer, 0, 4);
                        int remoteRetryCount = MqttSdk.byteHelper.bytesToInt(buffer);
                        System.arraycopy(packet, 32, buffer, 0, 30);
                        String loginName = MqttSdk.byteHelper.bytesToGbkString(buffer, 30);
                        MqttSdk.logger.logDebug("mqtt_sdk", "" + TimeBase.Defaults.retryLimit + TimeBase.retryCount + " Communication sucessLoginTimeStr=" + TimeBase.loginName);
                        MqttSdk.logger.logDebug("mqtt_sdk", "" + TimeBase.Defaults.retryLimit + remoteRetryCount + " sucessLoginTimeStr=" + loginName);
                        String decodedName;
                        try {
                            decodedName = new String(loginName.getBytes("iso-8859-1"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            MqttSdk.logger.logError("mqtt_sdk", e);
                            decodedName = loginName;
                        }

                        String localName = TimeBase.loginName;

                        try {
                            localName = new String(localName.getBytes(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            MqttSdk.logger.logError("mqtt_sdk", e);
                        }

                        if (remoteRetryCount == TimeBase.retryCount && !localName.equals(decodedName)) {
                            // Unlike 39321, the id string in the report is empty, because this
                            // layout carries no id.
                            MqttSdk.reportStatus(201, "".getBytes(), 0, 0, 0, 0, 0, decodedName.getBytes(), 0L, "", 0, "", 5, tailValue);
                            TimeBase.loginType = 1;
                            MqttSdk.instance.stopSdk();
                            MqttSdk.logger.logDebug("mqtt_sdk", "被同类型端T下线:" + TimeBase.loginName + "  " + loginName);
                        }
                        break;
                    }
                    // Other packet types are taken off the queue and ignored.
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                MqttSdk.logger.logWarning("mqtt_sdk", TimeBase.Defaults.retryLimit + " ");
                MqttSdk.logger.logError("mqtt_sdk", e);
            }
        }
    }

    /**
     * Moves at most one buffer per pass from pendingBuffers to queue. After a successful offer it
     * loops again at once, so a backlog drains quickly; when the list is empty, or an offer fails,
     * it sleeps 500 ms before checking again.
     */
    protected class QueueFeeder implements Runnable {
        @Override
        public void run() {
            while(true) {
                boolean offered = false;
                // The size is checked without the lock; the locked removeFirst below is what
                // counts, and an empty list there raises NoSuchElementException, which is caught.
                if (PacketReceiver.this.pendingBuffers.size() > 0) {
                    try {
                        MqttSdk.logger.logDebug("mqtt_sdk", "Thread ProcessBuf receiveTask offer" + Thread.currentThread().getName());
                        byte[] next;
                        synchronized (PacketReceiver.this.pendingBuffers) {
                            next = (byte[]) PacketReceiver.this.pendingBuffers.removeFirst();
                        }
                        // The queue is unbounded, so offer returns true for any non-null buffer; a
                        // null buffer throws NullPointerException, caught below, and is lost.
                        offered = PacketReceiver.this.queue.offer(next);
                        MqttSdk.logger.logDebug("mqtt_sdk", offered + " Thread ProcessBuf receiveTask offer");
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

                if (!offered) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        MqttSdk.logger.logError("mqtt_sdk", e);
                        // Exits only when interrupted during the sleep, normally through run's
                        // handler for an interrupted take.
                        return;
                    }
                }
            }
        }
    }
}
