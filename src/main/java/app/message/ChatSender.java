/*
 * Routes an outgoing chat message either to a background file upload or straight to the send
 * queue. sendMessage picks the route from the numeric message type. Media messages and link
 * messages that still point at a local file get a FileSendThread, which uploads the file and then
 * calls sendFile again with the remote URL. Everything else is recorded once per num in resendMap
 * and passed to enqueue, which wraps it in a SendTask for the MqttSendQueue singleton. The three
 * public wrappers only fill in defaults for fileType, isCustomerSend and service_id.
 */
package app.message;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.bean.Resend_Chat;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class ChatSender {


    static int counter = 0;

    /**
     * Keyed by message num, with one Resend_Chat per num.
     */
    public static HashMap resendMap = new HashMap();// 重发
    // 发送消息ID标识
    public static ArrayList sentNums = new ArrayList();
    public static HashMap messageMap = new HashMap();

    /**
     * Returns the started FileSendThread when an upload is needed, so the caller can attach a
     * progress callback. Returns null when the message is queued directly or rejected.
     */
    public static FileSendThread sendMessage(int type, int tgfid, int tgfaccount, String content, String num, String clientId, int soundSecs, int sendGroup, String fileType, int isCustomerSend, String service_id) {
        AppState.logEvent("sendIM", "登录状态 ===》" + AppState.loginState + "\n发送类型 ===》" + type + " 自定义参数 ： " + num);

        boolean needUpload = true;
        // A link message (type 26) carries a JSON object as content. A parse failure reports send
        // state 2 and stops. A fileUrl that already starts with "http" means there is nothing to
        // upload.
        if (type == 26) {
            JSONObject linkObject = JsonBeanUtil.parseJsonObject(content);
            if (linkObject == null) {//发送失败
                MessageDispatcher.getInstance().onSendStateChanged(AppState.userId, tgfid, clientId, num, 2, "", "", "0", sendGroup, null);
                return null;
            }
            if (JsonBeanUtil.getString(linkObject, "fileUrl").indexOf("http") == 0) {
                needUpload = false;
            }
        }

        // && binds tighter than ||, so type 26 enters this branch only while needUpload is true.
        if (type == 19
                || type == 20
                || type == 2
                || type == 16
                || type == 4
                || type == 17
                || type == 26 && needUpload//"发送外链   "
        ) {
            String chatChannelId = "252";
            String typeId = "";
            sentNums.add(num);
            switch (type) {
                case 2:
                    chatChannelId = "254";
                    typeId = "54";
                    break;
                case 16:
                    chatChannelId = "254";
                    typeId = "54";
                    break;
                case 19:
                case 20:
                    chatChannelId = "253";
                    typeId = "55";
                    break;
                case 4:
                    chatChannelId = "252";
                    typeId = "56";
                    break;
                case 17:
                    chatChannelId = "252";
                    typeId = "56";
                    break;
                case 26://"发送外链   "
                    chatChannelId = "779";
                    typeId = "134";
                    break;
            }
            // Content that already begins with "http" has been uploaded, so it falls through to
            // direct sending. The converted types 16, 17 and 20 come back from FileSendThread this
            // way. A link message arrives here with JSON content, which does not start with
            // "http", so it gets a thread.
            if (content.indexOf("http") != 0) {
                FileSendThread thread = new FileSendThread(AppState.loginSignId, AppState.loginSignKey
                        , chatChannelId, typeId
                        , type, tgfid, tgfaccount, content
                        , num, clientId, soundSecs, sendGroup, fileType);

                thread.start();
                return thread;
            }
        }

        // For sendGroup 5 the passed service_id is replaced by the one stored for this clientId.
        if (sendGroup == 5) {
            service_id = ChatDao.getCustomerServiceId(clientId);
        }
        // The message is recorded for resend only the first time its num is seen, so a later
        // resend of the same num keeps the original entry.
        if (resendMap.get(num) == null) {

            Resend_Chat c = new Resend_Chat();
            c.setZgfid(AppState.userId);
            c.setType(type);
            c.setCgfid(tgfid);
            c.setCaccount(tgfaccount);
            c.setContent(content);
            c.setNum(num);
            c.setCid(clientId);
            c.setSound_secs(soundSecs);
            c.setS_g(sendGroup);
            c.setFileType(fileType);
            resendMap.put(num, c);
            sentNums.add(num);

        }
        // num is parsed to a long and travels as the send tag.
        enqueue(type, tgfid, tgfaccount, content, clientId, FormatUtils.parseLong(num), soundSecs, sendGroup, fileType, isCustomerSend, service_id);
        return null;
    }
    //发送数据
    public static void sendText(int type, int tgfid, int tgfaccount, String content, String num, String clientId, int soundSecs, int sendGroup
    ) {
        sendMessage(type, tgfid, tgfaccount, content, num, clientId, soundSecs, sendGroup, "", 0, "0");
    }

    //发送语音等数据
    public static void sendWithSound(int type, int tgfid, int tgfaccount, String content, String num, String clientId, int soundSecs, int sendGroup
            , int isCustomerSend, String service_id
    ) {
        sendMessage(type, tgfid, tgfaccount, content, num, clientId, soundSecs, sendGroup, "", isCustomerSend, service_id);
    }

    public static void sendFile(int type, int tgfid, int tgfaccount, String content, String num, String clientId, int soundSecs, int sendGroup, String fileType) {
        sendMessage(type, tgfid, tgfaccount, content, num, clientId, soundSecs, sendGroup, fileType, 0, "0");
    }

    private static void enqueue(int type, int tgfid, int tgfaccount, String content, String clientId, long sendTag, int soundSecs, int sendGroup, String fileType, int isCustomerSend, String service_id) {
        if (ImMessageCallback.imManager == null) {
            new ImMessageCallback();
        }
        String data = content;
        // Text-like types 1, 18, 23, 26 and 46 are Base64-encoded before queuing; other types go
        // as given.
        if (type == 1 || type == 18
                || type == 23 || type == 26
                || type == 46) {
            data = TextHelper.encodeBase64String(data);
        }
        // The SendTask receives clientId in its num slot, fileType in its cid slot and service_id
        // in its fileType slot. MqttSendQueue.run reads them back in that same order.
        SendTask task = new SendTask(clientId, AppState.userId, AppState.userAccount
                , tgfid, tgfaccount, type, fileType
                , soundSecs, sendGroup, sendTag, data, isCustomerSend, service_id);

        MqttSendQueue.getInstance().enqueue(task);
    }

}
