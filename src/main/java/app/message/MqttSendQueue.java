/*
 * Sends queued chat messages to the IM server one at a time. ChatSender.enqueue adds SendTask
 * objects to the pending list. The feeder thread started by the constructor moves them into a
 * blocking queue. The singleton's own thread takes each task and calls sendOne, which posts it and
 * reports the outcome through MessageDispatcher. A successful send also resends every stored
 * resend chat through ChatSender, which can enqueue further tasks here.
 */
package app.message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.connection.MqttSdk;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.bean.Resend_Chat;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

class MqttSendQueue extends Thread {
    /**
     * Producers and the feeder both lock this list's own monitor.
     */
    private LinkedList pending = null;
    private BlockingQueue queue = null;
    public int sendCount = 1;
    private Thread feederThread = null;

    private static MqttSendQueue instance;

    protected MqttSendQueue() {// 实例化队列
        this.pending = new LinkedList();
        this.queue = new LinkedBlockingQueue();
        this.feederThread = new Thread(new QueueFeeder());
        this.feederThread.start();
    }

    /**
     * The first call builds the instance, which starts the feeder thread, and then starts the
     * instance's own thread.
     */
    public static synchronized MqttSendQueue getInstance() {
        if (instance == null) {
            synchronized (MqttSendQueue.class) {
                if (instance == null) {
                    instance = new MqttSendQueue();
                    instance.start();
                }
            }
        }
        return instance;
    }

    /**
     * num here is the message's clientId and sendTag its parsed num. The status callbacks pass
     * them in that order, matching the calls ChatSender makes.
     */
    private void sendOne(String num, int senderGfid, int senderAccount, int receiverGfid, int receiverAccount, int type,
                         String fileType, int soundSecs, int sendGroup, long sendTag, String content,int customerSend,String service_id) {
        JSONObject json = null;
        String obligate = "";
        String url = ApiUrls.getImBaseUrl();
        SecureRequestParams params = new SecureRequestParams();
        // Parameters are sent encrypted and signed with the stored login id and key.
        params.setEncrypted(true);
        params.putInt("s_gfid", senderGfid);
        params.putInt("s_weltetec", senderAccount);
        params.putInt("r_gfid", receiverGfid);
        params.putInt("r_weltetec", receiverAccount);
        params.putInt("m_type", type);
        params.putString("f_type", fileType);
        params.putInt("s_len", soundSecs);
        params.putInt("s_g", sendGroup);
        params.putLong("send_tag", sendTag);
        params.putInt("device", 5);
        params.putString("content", content);
        params.putInt("isCustomerSend", customerSend);
        params.putString("service_id",service_id);
        String linkUrl = "";
        // For types 4 and 17, linkurl is loaded from the stored chat data by clientId; other types
        // send it empty.
        if (type == 4 || type == 17) {
            String id = num;
            linkUrl = ChatDao.getChatData2(id);
        }
        params.putString("linkurl", linkUrl);
        json = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // The server's messageType text becomes the failure reason, with a fixed failure text when
        // the field is missing.
        obligate = JsonBeanUtil.getStringOrDefault(json, "messageType", "发送失败");
        // A missing error field counts as failure.
        int message_code = JsonBeanUtil.getIntOrDefault(json, "error",1);
        if (message_code==0) {
            //发送完成后将数据处理
            String send_status = JsonBeanUtil.getString(json, "url");
            String s_time = JsonBeanUtil.getString(json, "s_Time");
            String id = JsonBeanUtil.getString(json, "id");
            // State 0 carries the returned url, id and send time.
            MessageDispatcher.getInstance().onSendStateChanged(senderGfid,receiverGfid, num, String.valueOf(sendTag),
                    0, send_status, "", id, sendGroup, s_time);
            // 发送成功后重发未发出的消息
            int g_id = AppState.userId;
            // After a successful send, each stored resend chat for the current user is sent again,
            // types 4 and 17 as files and the rest as text. Each is then marked with state 3. The
            // user id is checked again after loading.
            if (g_id > 0) {
                ArrayList arrayList2 = ChatDb.loadResendChats(g_id);
                if (arrayList2.size() > 0 && g_id == AppState.userId) {
                    for (Object aList2 : arrayList2) {
                        Resend_Chat c2 = (Resend_Chat) aList2;
                        if (c2.getType() == 4 || c2.getType() == 17) {
                            ChatSender.sendFile(c2.getType(), c2.getCgfid(), c2.getCaccount(), c2.getContent(),
                                    c2.getNum(), c2.getCid(), c2.getSound_secs(), c2.getS_g(), c2.getFileType());
                        } else {
                            ChatSender.sendText(c2.getType(), c2.getCgfid(), c2.getCaccount(), c2.getContent(),
                                    c2.getNum(), c2.getCid(), c2.getSound_secs(), c2.getS_g());
                        }
                        MessageDispatcher.getInstance().onSendStateChanged(AppState.userId, c2.getCgfid(), c2.getCid(),
                                c2.getNum(), 3, "", "", "0", c2.getS_g(), null);
                    }
                }
            }

        }else{
            MessageDispatcher.getInstance().handleSendState(senderGfid,receiverGfid, num, String.valueOf(sendTag),
                    2, obligate, "", "", "0", sendGroup,null);

        }
    }

    /**
     * Only appends; the feeder thread moves tasks on.
     */
    protected void enqueue(SendTask task) {
        synchronized (this.pending) {
            this.pending.add(task);
        }
    }

    /**
     * Moves one task per pass from pending into the blocking queue under the pending lock. It
     * sleeps 500 ms whenever nothing was moved, so an empty list is polled twice a second.
     */
    protected class QueueFeeder implements Runnable {
        public QueueFeeder() {
        }

        @Override
        public void run() {
            while (true) {
                while (true) {
                    boolean moved = false;
                    synchronized (pending) {
                    if (pending.size() > 0) {
                        try {
                            Object task = pending.removeFirst();
                            moved = queue.offer(task);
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
                    }
                    if (!moved) {
                        try {
                            moved = false;
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            MqttSdk.logger.logError("mqtt_sdk", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * take blocks until a task arrives, so tasks are sent strictly in order and a slow request
     * delays all later ones. An interrupt is logged, followed by a 500 ms pause before waiting
     * again.
     */
    @Override
    public void run() {
        boolean isRun = true;
        while (isRun) {
            try {
                while (true) {
                    // The task's cid holds the file type and its fileType holds service_id, as
                    // stored by ChatSender.enqueue. They are passed to sendOne's fileType and
                    // service_id parameters.
                    SendTask task = (SendTask) queue.take();

                    if (task == null) {
                        Thread.sleep(1000);
                    } else {
                        // 将消息发给服务器
                        sendOne(task.getNum(), task.getSenderGfid(), task.getSenderAccount(), task.getReceiverGfid(),
                                task.getReceiverAccount(), task.getType(), task.getCid(), task.getSoundSecs(),
                                task.getSendGroup(), task.getSendTag(), task.getContent(), task.getCustomerSend(),task.getFileType());
                        MqttSdk.logger.logDebug("mqtt_sdk", "发送数据 mqtt_send");
                    }
                }
            } catch (InterruptedException e) {
                MqttSdk.logger.logError("mqtt_sdk", e);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    MqttSdk.logger.logError("mqtt_sdk", ie);
                }
            }
        }
    }

}
