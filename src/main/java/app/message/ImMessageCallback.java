/*
 * Receives every packet the MQTT connection layer pushes and acts on it according to its message
 * type. Connection events (login, subscription result, disconnects, kicks) update
 * AppState.imLoginState and start LoginThread. Send receipts go to sendPendingMessage, which reads
 * the fields that onPacket stored just before it. Any other packet is filtered, decrypted through
 * decryptMessage when its status is 1, wrapped in a DB_IMMsg and handed to a MessageDispatcher
 * method chosen by type. The instance fields hold only the most recent packet and are overwritten
 * on each call.
 */
package app.message;

import app.api.ImServerApi;
import app.connection.LoginThread;
import app.connection.MqttSdk;
import app.connection.PacketHandler;
import app.crowd.sync.OfflineSyncThread;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.TextHelper;

import android.util.Log;
import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.chat.bean.DB_IMMsg;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.io.UnsupportedEncodingException;

import chatcore.ApiConfig;

/**
 * IM消息回调。实现{@link PacketHandler}接口，按消息类型把底层通知的消息
 * 交给{@link MessageDispatcher}处理；同时处理登录成功、断开和被踢等状态，
 * 并统计短时间内的断开次数。
 */
public class ImMessageCallback implements PacketHandler {
    /**
     * Static, so one connection callback, log bridge and MqttSdk are shared by every instance in
     * the process.
     */
    public static ConnectionCallbackImpl connCallback;
    public static LogBridge logBridge;
    /**
     * Built with the first instance ever constructed as its packet handler; later instances reuse
     * it and are not given to the SDK.
     */
    public static MqttSdk imManager;

    /**
     * The DB_IMMsg built for the latest ordinary message; replaced on every packet that reaches
     * the dispatch switch.
     */
    DB_IMMsg currentMsg;
    int msgType;
    int targetGfid;
    int chatType;         // 0表示一对一、1表示群、...
    String messageId;
    int retryCount = 0;
    int failCount = 0;
    public static int disconnectCount = 0;     // 网络断开次数
    public static long lastDisconnectTime = 0; // 首次断开的时间
    int messageStatus = 0;

    int senderGfid;
    int flag;
    byte[] rawData;
    int senderAccount;
    String extraData;
    byte[] payload;
    String extraParam;
    int actionCode;
    String sourceId;
    int groupId;
    int extraFlag;
    int clientType;
    int readState;

    /**
     * Creates the shared SDK only once; an existing connection callback or log bridge is reused
     * rather than replaced.
     */
    public ImMessageCallback() {
        if (imManager == null) {
            if (connCallback == null) {
                connCallback = new ConnectionCallbackImpl();
            }
            if (logBridge == null) {
                logBridge = new LogBridge();
            }
            imManager = new MqttSdk(this, connCallback, logBridge);
        }
    }

    /**
     * Turns the raw body into a String with the platform default charset, decrypts it and encodes
     * the result back the same way.
     */
    private static byte[] decodeContent(int sendGFID, int contentType, int receiveID, int r_account,
                                        byte[] body, int chatType, String messageId, String aesKey) {
        String rawBody = new String(body);
        String decoded = decryptMessage(sendGFID, contentType, receiveID, r_account, rawBody, chatType, messageId, aesKey);
        return decoded.getBytes();
    }

    /**
     * 按聊天类型取得密钥解密消息内容，两次解密都失败时按消息id从服务器获取内容
     */
    public static String decryptMessage(int senderId, int contentType, int receiverId, int entityId, String content, int chatType, String messageId, String aesKey) {
        // The default key; it stays in use for content types 5, 6, 7 and anything 300 or above,
        // and for chat types with no case below.
        String key = AppState.msgKey;

        if (contentType < 300 && contentType != 5 && contentType != 6 && contentType != 7) {
            switch (chatType) {
                case 0:
                    int target_user_id;
                    // From onPacket, senderId is the local uid and receiverId the packet target,
                    // so a message addressed to the local user (uid 10, target 10, sender 42) uses
                    // friend 42's key, while one sent to 42 uses 42's key directly.
                    if (senderId == receiverId) {
                        target_user_id = entityId;
                    } else {
                        target_user_id = receiverId;
                    }
                    key = FriendDb.getAesKey(target_user_id);
                    break;
                case 1:
                    key = ChatDao.getCrowdAesKey(DateTimeUtils.getCurrentContext(), senderId, entityId);
                    break;
                case 5:
                    key = ChatDao.getCustomerServiceAesKey(aesKey);
                    break;
                default:
                    break;
            }
        }

        // Only types below 300 take this early return; a type of 300 or more in chat type 20 to 23
        // still goes through decryption.
        if (contentType < 300) {
            switch (chatType) {
                case 20:
                case 22:
                case 21:
                case 23:
                    // 这些聊天类型不解密，直接返回
                    return content;
            }
        }

        String decrypted = content;
        // Keys shorter than 16 characters fall back to the default key. The first 16 and the last
        // 16 characters form the two AES arguments, so a 32-character key splits into characters 0
        // to 15 and 16 to 31, while a 20-character key gives 0 to 15 and 4 to 19, which overlap.
        String safeKey = key.length() < 16 ? AppState.msgKey : key;
        decrypted = Base64Codec.decryptAes(decrypted, safeKey.substring(0, 16), safeKey.substring(safeKey.length() - 16, safeKey.length()));
        boolean needFallback = false;
        // A failed decryption is detected either as null or as the literal text "null".
        if (decrypted == null || decrypted.equals("null")) {
            needFallback = true;
        }

        // The second attempt always uses the default key, starting again from the original
        // ciphertext and not the failed result.
        if (needFallback) {
            decrypted = content;
            safeKey = AppState.msgKey;
            decrypted = Base64Codec.decryptAes(decrypted, safeKey.substring(0, 16), safeKey.substring(safeKey.length() - 16, safeKey.length()));
            needFallback = false;
            if (decrypted == null || decrypted.equals("null")) {
                needFallback = true;
            }
            if (needFallback) {
                // Last resort: whatever the server returns for this message id becomes the
                // content, including a null.
                decrypted = ImServerApi.fetchMessageContentById(messageId);
            }
        }

        return decrypted;
    }


    /**
     * 收到推送的信息。msgType为9表示登录成功，100/101为发送成功/失败的回执，
     * 其余类型按内容分发处理
     */
    @Override
    public void onPacket(int uid, int msgType
            , byte[] payload, int targetGfid, int actionCode, int senderGfid, int senderAccount
            , int readState, byte[] rawData, String extraParam, String sourceId, int chatType
            , String messageId, int groupId, int clientType, int flag, String extraData, int messageStatus) {

        // Stored so that sendPendingMessage, which takes no arguments, can read this packet's
        // target, sender, text and ids.
        this.targetGfid = targetGfid;
        this.actionCode = actionCode;
        this.senderGfid = senderGfid;
        this.senderAccount = senderAccount;
        this.payload = payload;
        this.msgType = msgType;
        this.readState = readState;
        this.rawData = rawData;
        this.extraParam = extraParam;
        this.sourceId = sourceId;
        this.chatType = chatType;
        this.messageId = messageId;
        this.groupId = groupId;
        this.clientType = clientType;
        this.flag = flag;
        this.extraData = extraData;
        this.messageStatus = messageStatus;

        Log.e("MessageCallbackImp " + msgType, messageId + " show "  + new String(rawData));
        AppState.logEvent("MessageCallbackImp", messageId + " 接收到信息类型===》》" + msgType);
        AppState.logEvent("MessageCallbackImp", sourceId + " Macro.LOGIN_IMSUCC===》》" + AppState.imLoginState);
        AppState.logEvent("MessageCallbackImp", chatType + " iTargetGfid===》》" + targetGfid + " ac=" + this.actionCode + " clienttype=" + this.clientType);
        AppState.logEvent("MessageCallbackImp", messageStatus + " Message===>" + new String(rawData));
        AppState.logEvent("MessageCallbackImp", groupId + " lParam===>" + extraParam);
        AppState.logEvent("MessageCallbackImp", uid + "--" + AppState.userId + " ===>" + this.senderGfid + " r " + this.senderAccount);

        // Each case here returns, so connection and receipt packets never reach the filters or the
        // dispatch switch below.
        switch (msgType) {
            case 9:
                //成功登录imserver
                LoginThread.startLoginType(0);
                long beginTS = System.currentTimeMillis();
                // Runs the ChatDao reset only when ChatSender has no sends in flight.
                if (ChatSender.sentNums.size() == 0) {
                    ChatDao.resetChatZtThree();
                }
                // State 1 is set after LoginThread is told about the login, so the logs below
                // report the new state.
                AppState.imLoginState = 1;
                String msg;

                ChatDao.updateCrowdIdList();

                // The friend cache is reloaded only if it is still empty.
                if (AppState.queueSparse.size() == 0) {
                    FriendDb.reloadFriendCache();
                }

                msg = AppState.imLoginState + "接收登录成功    Macro.SourceDateList.size==>" + AppState.queueSparse.size() + " thread=" + Thread.currentThread().getName();
                AppState.logEvent("MessageCallbackImp", msg);
                // Starts the offline sync for the current user after the login state and caches
                // are set up.
                OfflineSyncThread.startThread(AppState.userId, false);
                return;
            case 10:
                //订阅结果回调
                if (extraParam.length() == 1 && FormatUtils.parseInt(extraParam) == 0) {
                    AppState.logEvent("MessageCallbackImp", "订阅成功");
                } else {
                    AppState.logEvent("MessageCallbackImp", "订阅失败");
                }
                return;
            case 11:
            case 12:
                AppState.logEvent("MessageCallbackImp", "接收与主服务器上的网络断开信息");
                // A state of 2 means an earlier disconnect was already handled, so repeated
                // notices do not start another login.
                if (AppState.imLoginState == 2) {
                    return;
                }
                // States 5 and 6 are kept as they are; every other state becomes 2.
                if (AppState.imLoginState != 5 && AppState.imLoginState != 6) {
                    AppState.imLoginState = 2;
                }
                LoginThread.startLoginType(3);
                TabBar.toInforChange(2, 2);
                return;
            case 100:
                AppState.logEvent("MessageCallbackImp", "接收发送成功信息");
                sendPendingMessage();
                return;
            case 101:
                AppState.logEvent("MessageCallbackImp", "接收发送失败信息");
                sendPendingMessage();
                return;
            case 200:
                // Counts disconnects in a 5-second window opened by the first one. A first notice
                // at t sets the count to 1; notices at t+1s, t+2s and t+3s raise it to 4, which
                // passes the check below and restarts the services instead of logging in again. A
                // notice 6 seconds after t opens a new window with a count of 1.
                if (disconnectCount == 0 || System.currentTimeMillis() - lastDisconnectTime >= 5000) {
                    disconnectCount = 0;
                    lastDisconnectTime = System.currentTimeMillis();
                }
                disconnectCount++;
                // Both counters are cleared before the restart, so the next disconnect opens a new
                // window.
                if (System.currentTimeMillis() - lastDisconnectTime < 5000 && disconnectCount > 3) {
                    disconnectCount = 0;
                    lastDisconnectTime = 0;
                    SessionManager.startServices();
                    return;
                }
                AppState.logEvent("MessageCallbackImp", "接收与主服务器上的网络断开信息");
                // 网络连接断开，重新登录
                if (AppState.imLoginState != 5 && AppState.imLoginState != 6) {
                    AppState.imLoginState = 2;
                }
                LoginThread.startLogin();
                TabBar.toInforChange(2, 2);
                return;
            case 201:
                AppState.logEvent("MessageCallbackImp", "接收踢人信息");
                // A kick only starts the type-1 login flow; the login state is left unchanged.
                LoginThread.startLoginType(1);
                return;
            case 202:
                if (AppState.imLoginState != 5 && AppState.imLoginState != 6) {
                    AppState.imLoginState = 2;
                }
                LoginThread.startLogin();
                TabBar.toInforChange(2, 2);
                return;
        }

        // 不是本人的一对一消息排除
        if (chatType == 0 && senderGfid > 0 && senderGfid != uid) {
            return;
        }

        // 解析消息内容
        byte[] content = rawData;
        // Only status 1 bodies are decrypted; any other status passes rawData through unchanged.
        if (messageStatus == 1) {
            content = decodeContent(uid, msgType, targetGfid, senderGfid, rawData, chatType, messageId, extraData);
        }

        // 类型30且状态为0的消息不处理
        if(msgType == 30 && messageStatus == 0) {
            return;
        }
        // 客户端类型为5且发给自己的消息不处理
        if(chatType < 20 && msgType < 300 && clientType == 5) {
            if(targetGfid == uid) {
                return;
            }
        }
        //如果是自己发的消息不显示
        if(msgType < 300 && chatType == 0 && targetGfid != 0) {
            // 自己发的消息
            if(this.senderGfid == targetGfid) {
                return;
            }
        }


        // Loads the logged-in user only while no user id has been set yet.
        if (AppState.userId == 0) {
            ChatDao.loadLoginUser();
        }

        // -1 in both settings means they have not been read, so they are loaded for this uid.
        if (ApiConfig.silentOn == -1 && ApiConfig.vibrateOn == -1) {
            ChatDao.loadUserSettings(uid);
        }

        // 不是好友并且不是群和自己的消息，从服务器拉取用户信息
        if (chatType == 0 && targetGfid == uid && !FriendDb.hasFriend(senderGfid)) {
            if (AppState.entrySparse.size() == 0) {
                FriendDb.loadPendingFriends();
            }
            // The profile is fetched from the server on the thread that delivered the packet.
            FriendListInfo info = ImServerApi.fetchFriendInfo(senderGfid);

            // A zero GF_ID in the response means no profile was found, so a placeholder is saved
            // instead.
            if(info.getGF_ID() != 0) {
                FriendDb.saveFriendFromSearch(info.getGF_ID(), info.getGF_ACCOUNT(), info.getGF_NAME(), info.getTX(),
                        "", info.getGRQM(), info.getZT(), info.getVersion());
                // The pending-friend cache is updated only when it already holds entries.
                if (AppState.entrySparse.size() != 0) {
                    AppState.entrySparse.put(senderGfid, info);
                }
            } else {
                // The placeholder keeps the sender's id and account with an empty name, avatar and
                // signature, and saves status and version as 0.
                if (!FriendDb.hasFriend(senderGfid)) {
                    info.setGF_ID(senderGfid);
                    info.setGF_ACCOUNT(senderAccount);
                    info.setGF_NAME("");
                    info.setTX("");
                    info.setGRQM("");
                    info.setZT(0);
                    FriendDb.saveFriendFromSearch(info.getGF_ID(), info.getGF_ACCOUNT(), info.getGF_NAME(), info.getTX(),
                            "", info.getGRQM(), 0, 0);
                    if (AppState.entrySparse.size() != 0) {
                        AppState.entrySparse.put(senderGfid, info);
                    }
                }
            }
        } else {
            // For every other message, only an empty or missing friend cache is reloaded.
            SparseArray friendCache = AppState.queueSparse;
            if (friendCache == null || friendCache.size() == 0) {
                // 刷新好友缓存
                FriendDb.reloadFriendCache();
            }
        }
        // chatType为5时翻转flag
        if (chatType == 5) {
            // Any flag other than 1 becomes 1, so 0 becomes 1, 1 becomes 0 and 2 becomes 1.
            flag = flag == 1 ? 0 : 1;
        }
        // Built with an empty content argument; each case below sets data and, for some types,
        // remaps type before dispatching.
        DB_IMMsg imMsg = new DB_IMMsg(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount, readState, "", extraParam, sourceId, chatType, messageId, groupId, clientType, flag, extraData);
        currentMsg = imMsg;

        switch (msgType) {
            case 1:
            case 18:
            case 23:
            case 26:
            case 46:
                // These types carry Base64 text, decoded to a String before the message is saved.
                imMsg.data = TextHelper.decodeBase64Bytes(content);
                MessageDispatcher.getInstance().saveMessage(currentMsg);
                break;
            case 3:
            case 4:
            case 17:
                // Type 17 is saved as type 4 and its body is read as GBK; if GBK is unavailable
                // the trace is printed and the message is still saved.
                imMsg.type = msgType == 17 ? 4 : msgType;
                try {
                    imMsg.data = new String(content, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                MessageDispatcher.getInstance().saveMessage(currentMsg);
                break;
            case 2:
            case 16:
            case 19:
            case 20:
                // Types 16 and 20 are saved as 2 and 19; the body is read with the default
                // charset.
                imMsg.type = msgType == 16 ? 2 : msgType == 20 ? 19 : msgType;
                imMsg.data = new String(content);
                MessageDispatcher.getInstance().saveMessage(currentMsg);
                break;
            case 5:
            case 6:
            case 7:
                // Types 5, 6 and 7 are Base64-decoded and passed as separate fields to
                // receiveMessage rather than saved as a DB_IMMsg.
                String decodedContent = TextHelper.decodeBase64Bytes(content);
                MessageDispatcher.getInstance().receiveMessage(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount, decodedContent, sourceId, messageId, chatType, clientType);
                break;
            case 1000:
                String triggerContent = new String(content);
                // Only type 1000 goes to dispatchCommand, with the body as plain text.
                MessageDispatcher.getInstance().dispatchCommand(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount, triggerContent, sourceId, messageId, chatType, clientType);
                break;
            case 1001:
            case 301:
            case 302:
            case 305:
            case 306:
            case 307:
            case 309:
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:
            case 338:
            case 339:
            case 340:
            case 341:
            case 342:
            case 343:
            case 345:
            case 346:
            case 347:
            case 356:
            case 359:
                // This whole list of types shares one path: the body as plain text goes to
                // receiveMessage.
                String receivedContent = new String(content);
                MessageDispatcher.getInstance().receiveMessage(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount, receivedContent, sourceId, messageId, chatType, clientType);
                break;
            case 29:
            case 30:
                // Unlike the other dispatch calls, this one also passes flag and extraData, and
                // the constant 1 in the status position.
                MessageDispatcher.getInstance().handleRtcSignal(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount,
                        extraParam, sourceId, new String(content), chatType, messageId, 1, groupId, clientType, flag, extraData);
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 48:
            case 49:
                String liveContent = new String(content);
                MessageDispatcher.getInstance().notifyLiveMessage(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount, extraParam, sourceId, liveContent, chatType, messageId, 1, groupId, clientType);
                break;
            case 44:
                String pushContent = new String(content);
                MessageDispatcher.getInstance().broadcastMessage(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount, extraParam, sourceId, pushContent, chatType, messageId, 1, groupId, clientType);
                break;
            case 45:
            case 47:
                String chatContent = new String(content);
                MessageDispatcher.getInstance().storeChatMessage(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount, chatContent, extraParam, sourceId, chatType, messageId, 1, groupId, clientType, flag, extraData);
                break;
            case 50:
                String sectorContent = new String(content);
                MessageDispatcher.getInstance().handleSectorUpdate(sectorContent);
                break;
            case 303:
                String memberContent = new String(content);
                MessageDispatcher.getInstance().handleCrowdMemberChange(uid, msgType, targetGfid, actionCode, groupId, TextHelper.decodeBase64(memberContent), sourceId, messageId, false);
                break;
            case 304:
                String joinContent = new String(content);
                MessageDispatcher.getInstance().handleCrowdJoin(uid, groupId, msgType, joinContent, sourceId, messageId, clientType, false);
                break;
            case 308:
                String passwordContent = new String(content);
                MessageDispatcher.getInstance().checkPasswordChange(uid, targetGfid, msgType, passwordContent, sourceId, messageId);
                break;
            case 348:
            case 349:
            case 350:
            case 351:
            case 352:
            case 353:
            case 354:
            case 357:
            case 358:
                // handleCareerMessage receives Base64-decoded content, and only a true result
                // leads to the stats report here.
                String careerContent = TextHelper.decodeBase64Bytes(content);
                boolean save = MessageDispatcher.getInstance().handleCareerMessage(uid, msgType, targetGfid, actionCode, senderGfid, senderAccount, careerContent, chatType, messageId, clientType);
                if (!save) {
                    break;
                }
                MessageDispatcher.getInstance().reportMessageStats(uid, msgType, messageId, senderGfid, targetGfid, actionCode, chatType);
                break;
            default:
                AppState.logEvent("MessageCallbackImp", "接收其他未知信息===》" + msgType);
                break;
        }

        String logStr = msgType + " message_id=" + (this.messageId == null ? "null" : this.messageId) + " r_gfid=" + senderGfid + " ";
        AppState.logEvent("sendReadMsg", logStr);

        // Reports stats only when ChatDao already holds a matching message and the chat type is
        // not 21.
        if (chatType != 21 &&
                msgType != 100 &&
                msgType != 101 &&
                ChatDao.hasChatMessage(messageId, senderGfid, targetGfid, chatType, msgType, extraData)) {

            MessageDispatcher.getInstance().reportMessageStats(uid, msgType, messageId, senderGfid, targetGfid, actionCode, chatType);
        }
    }

    /**
     * 收到发送成功或失败的回执后，更新对应消息的发送状态
     */
    public void sendPendingMessage() {
        // An empty extraParam or "0" makes the receipt a no-op.
        if (extraParam.length() == 0 || extraParam.equals("0")) {
            return;
        }

        int targetGfid = this.targetGfid;
        // Group chat receipts use the group id as the target instead of the packet target.
        if (chatType == 1) {
            targetGfid = groupId;
        }

        try {
            String content;
            // Without a body the dispatcher receives an empty string rather than null.
            if (rawData != null) {
                content = new String(rawData);
            } else {
                content = "";
            }

            // A type-100 receipt goes to onSendStateChanged with state 0; every other type, which
            // from onPacket is only 101, goes to handleSendState with state 2.
            if (msgType == 100) {
                MessageDispatcher.getInstance().onSendStateChanged(targetGfid, senderGfid, "-1", extraParam, 0, content, "", messageId, chatType, sourceId);
            } else {
                MessageDispatcher.getInstance().handleSendState(targetGfid, senderGfid, "-1", extraParam, 2, content, "", "", messageId, chatType, null);
            }
        } catch (ExceptionInInitializerError exceptionInInitializerError) {
            exceptionInInitializerError.printStackTrace();
        }
    }
}
