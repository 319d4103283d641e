/*
 * Routes incoming instant-message pushes to the local database, open screens and system
 * notifications through one lazily created shared instance. A chat message goes through
 * saveMessage, then loadCrowd, then a database insert, then processMessage. processMessage either
 * queues a MessageList on AppState.pageIds and signals ChatActivity with code 13, or raises unread
 * counters and posts a notification. Other entry points handle notice pushes, JSON commands, feed
 * events, crowd membership changes, WebRTC signals, deletions and recalls, live-room relays, send
 * results and read reports. State is shared through AppState's caches and ChatSender's maps and
 * lists.
 */
package app.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.MessageList;
import cn.pelranor.zsyl.qmdd.bean.Resend_Chat;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.chat.WebRTC.RtcActivity;
import cn.pelranor.zsyl.qmdd.chat.bean.DB_IMMsg;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.friend.db.NewFriendDb;
import cn.pelranor.zsyl.qmdd.friend.db.XqDatabase;
import cn.pelranor.zsyl.qmdd.ddy.DdyMineOrderDetailActivity;
import cn.pelranor.zsyl.qmdd.ddy.DdySignListActivity;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.live.LiveDetailTpActivity;
import cn.pelranor.zsyl.qmdd.sj.GFNotifyMsg;
import cn.pelranor.zsyl.qmdd.sj.GroupMemberActivity;
import cn.pelranor.zsyl.qmdd.sj.GroupMemberSelectActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_members;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.GFNotifyInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.NewFriendBean;
import cn.pelranor.zsyl.qmdd.xq.MoodFeedView;
import cn.pelranor.zsyl.qmdd.xq.bean.CareerMsgInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import com.chinapay.mobilepayment.R;

import app.api.ApiUrls;
import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.base.StreamCallback;
import chatcore.ChatRouter;
import app.contacts.CrowdView;
import app.contacts.PushMessageHandler;
import app.download.UniMpBridge;
import app.download.UniMpWgtUpdater;
import app.image.ImageCache;
import app.log.AppLog;
import app.task.RealNameLoader;
import app.task.UpdateCheckThread;
import app.task2.HotfixLoader;
import app.task2.ProjectLoader;
import app.ui.SharedState;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.NotificationHelper;
import app.text.TextHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDispatcher {
    /**
     * Shared instance returned by getInstance; it is created on the first call and never replaced
     * afterwards.
     */
    private static MessageDispatcher instance;
    /**
     * Update-check thread started by command id 1 in dispatchCommand. The Handler built there
     * reads this field when its message arrives, so the field is assigned before start() is
     * called.
     */
    private UpdateCheckThread worker;

    /**
     * Returns the crowd or service record a chat message belongs to and keeps the friend caches
     * ready for naming the peer. For sG 1 the local crowd is read and its BASE_MARK set to the
     * sender's member name. For sG 5 the club record for serviceId is read. Any other sG yields
     * null. The peer is the non-login party: with loginGfid 10, cgfid 10 and rgfid 20 it is 20
     * with rgfaccount, otherwise cgfid with cgfaccount.
     */
    private Crowd_List loadCrowd(int loginGfid, int cgfid, int cgfaccount, int rgfid, int rgfaccount, int sG, int arg9, String serviceId) {
        Crowd_List crowd_List = null;
        if (sG == 1) {
            Crowd_List groupchat = ChatDao.getCrowdInfo(DateTimeUtils.getCurrentContext(), loginGfid, arg9);
            if (groupchat == null) {
                // A crowd missing locally is fetched from the server and returned at once, so the
                // friend-cache steps below are skipped for that message.
                return ImServerApi.fetchCrowdInfo(arg9, false, false);
            }
            // When the crowd id arg9 equals cgfid, the login user's member name is used instead.
            // For arg9 500 and cgfid 42 the mark is the name of member 42 in crowd 500;
            // processMessage and notifyMessage put this mark before the notification text.
            groupchat.setBASE_MARK(arg9 != cgfid ? ChatDao.getMemberName(DateTimeUtils.getCurrentContext(), arg9, cgfid) : ChatDao.getMemberName(DateTimeUtils.getCurrentContext(), arg9, loginGfid));
            crowd_List = groupchat;
        } else if (sG == 5) {
            crowd_List = ChatDao.getClubInfo(serviceId);
            if (crowd_List == null) {
                // The fetch result is not used directly; the record is read again after the fetch
                // and returned here even if it is still null.
                ImServerApi.fetchCustomerService(serviceId);
                return ChatDao.getClubInfo(serviceId);
            }
        }
        int gfid = cgfid != loginGfid ? cgfid : rgfid;
        int weltetec = cgfid != loginGfid ? cgfaccount : rgfaccount;
        // Group or service messages and peers already in the friend table only need the friend
        // cache. It is reloaded when AppState.queueSparse is null or empty and left as is when it
        // already holds entries.
        if (sG != 0 || FriendDb.isFriendWithKey(gfid)) {
            if (AppState.queueSparse == null || AppState.queueSparse.size() == 0) {
                FriendDb.reloadFriendCache();
            }
        } else {
            // For a stranger in a single chat, pending-friend entries are loaded first if
            // AppState.entrySparse is empty. The profile is then fetched from the server on every
            // such message.
            if (AppState.entrySparse.size() == 0) {
                FriendDb.loadPendingFriends();
            }
            FriendListInfo friendListInfo = ImServerApi.fetchFriendInfo(gfid);
            // A GF_ID of 0 is taken as an empty server answer. The returned object is dereferenced
            // here, so fetchFriendInfo must not return null.
            if (friendListInfo.getGF_ID() != 0) {
                FriendDb.saveFriendFromSearch(friendListInfo.getGF_ID(), friendListInfo.getGF_ACCOUNT(), friendListInfo.getGF_NAME(), friendListInfo.getTX(), "", friendListInfo.getGRQM(), friendListInfo.getZT(), friendListInfo.getVersion());
                // entrySparse is only topped up when it is already loaded; an empty map is left
                // for loadPendingFriends to fill on a later call.
                if (AppState.entrySparse.size() != 0) {
                    AppState.entrySparse.put(gfid, friendListInfo);
                }
            } else if (!FriendDb.hasFriend(gfid)) {
                friendListInfo.setGF_ID(gfid);
                friendListInfo.setGF_ACCOUNT(weltetec);
                friendListInfo.setGF_NAME("");
                friendListInfo.setTX("");
                friendListInfo.setGRQM("");
                friendListInfo.setZT(0);
                FriendDb.saveFriendFromSearch(friendListInfo.getGF_ID(), friendListInfo.getGF_ACCOUNT(), friendListInfo.getGF_NAME(), friendListInfo.getTX(), "", friendListInfo.getGRQM(), 0, 0);
                if (AppState.entrySparse.size() != 0) {
                    AppState.entrySparse.put(gfid, friendListInfo);
                }
            }
        }
        return crowd_List;
    }

    /**
     * Creates the shared dispatcher on the first call and returns that same object on every later
     * call.
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * Shows one already stored message from loose arguments. It works out the conversation id and
     * gives the message directly to an open chat. Otherwise it raises the conversation's unread
     * counter by count and may post a system notification. dispatchCommand and handleRtcSignal
     * call it after their own insert and pass the returned row id as msgId.
     */
    private void notifyMessage(int loginGfid, String msgId, String data1, String data2, String imgUrl, String notifyText, Crowd_List crowd_List, int type, String rowId, int cgfid, int cgfaccount, int rgfid, int rgfaccount, String date, int sG, int count, int arg9, int serviceType, String serviceId) {
        if (AppState.userId != loginGfid) {
            return;
        }
        // The default peer is the sender; only an own message in sG 0 switches to the receiver's
        // id and account. For loginGfid 10, cgfid 10, rgfid 20 and sG 0 the peer is 20 with
        // rgfaccount.
        int gfid = rgfid;
        int weltetec = cgfaccount;
        if (cgfid == loginGfid && sG == 0) {
            weltetec = rgfaccount;
        } else {
            gfid = cgfid;
        }
        DateTimeUtils.getCurrentContext();
        // Notification kind 2 is the default. Type 29 gives 17 and type 30 gives 18; the kind is
        // passed on to NotificationHelper.
        int offsetType = 2;
        // The conversation id becomes arg9 for sG 1, and for sG 5 when serviceType is non-zero.
        // handleRtcSignal passes its isSelfSend flag here, and dispatchCommand passes 0.
        if (sG == 1 || (sG == 5 && serviceType != 0)) {
            gfid = arg9;
        }
        long parseTime = DateTimeUtils.parseTime(date);
        Class clazz = ChatActivity.class;
        if (type == 30 || type == 29) {
            offsetType = type != 29 ? 18 : 17;
        }
        // When the conversation is on screen, the row is only queued for ChatActivity; no counter,
        // badge or notification is touched.
        if (ChatActivity.getonView(sG, gfid)) {
            MessageList messageList = new MessageList();
            messageList.setId(msgId);
            messageList.setData1(data1);
            messageList.setGfid(cgfid);
            if (sG != 5 && cgfid == loginGfid) {
                messageList.setFf(1);
            }
            messageList.setRow(rowId);
            messageList.setTime(date);
            messageList.setType(type);
            // Only types 2, 16, 19 and 20 carry data2 and an image url into the row.
            if (type == 2 || type == 16 || type == 19 || type == 20) {
                messageList.setData2(data2);
                messageList.setImgurl(imgUrl);
            }
            AppState.pageIds.add(messageList);
            ChatActivity.sendHandler(13);
            return;
        }
        String name;
        String tx;
        if (sG == 1) {
            // The tab badge is refreshed before the count test, so it updates even when count is
            // 0. A zero count stops before both the counter update and the notification.
            TabBar.toInforChange(1);
            if (count == 0) {
                return;
            }
            ChatDao.updateCrowdNum(arg9, count, 1);
            // A true result from canNotify suppresses the notification after the counter has
            // already been raised. Own messages, a missing crowd and crowds with receive_notice 1
            // also end without a notification.
            if (DateTimeUtils.canNotify()) {
                return;
            }
            if (cgfid == loginGfid) {
                return;
            }
            if (crowd_List == null) {
                return;
            }
            String grouName = crowd_List.getName();
            String grouImg = crowd_List.getBASE_IMG();
            if (1 == crowd_List.receive_notice) {
                return;
            }
            // When arg9 differs from cgfid, the ticker is the sender's BASE_MARK, a full-width
            // colon and the text. The crowd name is used as the title and arg9 as the notification
            // id.
            NotificationHelper.showNotificationWithExtra(clazz, R.drawable.icon, arg9 != cgfid ? crowd_List.getBASE_MARK() + "：" + notifyText : notifyText, offsetType, grouName, arg9, rgfaccount, grouName, grouImg, sG, data1, parseTime);
        } else if (sG == 5) {
            TabBar.toInforChange(1);
            if (count == 0) {
                return;
            }
            ChatDao.updateCustomerServiceNum(gfid, count, 1, serviceId);
            if (DateTimeUtils.canNotify()) {
                return;
            }
            if (cgfid == loginGfid) {
                return;
            }
            if (crowd_List == null) {
                return;
            }
            String grouName = crowd_List.getName();
            String grouImg = crowd_List.getBASE_IMG();
            // Type 1000 replaces the text with a fixed string resource.
            NotificationHelper.showNotificationWithExtra(clazz, R.drawable.icon, type == 1000 ? DateTimeUtils.getCurrentContext().getString(cn.pelranor.zsyl.qmdd.activity.R.string.customer_servie_msg_evaluate) : notifyText, offsetType, grouName, arg9, rgfaccount, grouName, grouImg, sG, data1, parseTime);
        } else if (AppState.loginVerified || !AppState.reloginNeeded) {
            TabBar.toInforChange(1);
            if (count != 0) {
                ChatDao.updateFriendNum(gfid, count, 1);
                if (!DateTimeUtils.canNotify() && cgfid != loginGfid) {
                    // Name and avatar come from queueSparse (display name) first, then entrySparse
                    // (raw GF_NAME, with a log entry). Both fall back to empty strings, so a
                    // notification is still shown for an unknown peer.
                    if (AppState.queueSparse.get(gfid) != null) {
                        name = ((FriendListInfo) AppState.queueSparse.get(gfid)).getShowName();
                        tx = ((FriendListInfo) AppState.queueSparse.get(gfid)).getTX();
                    } else if (AppState.entrySparse.get(gfid) != null) {
                        name = ((FriendListInfo) AppState.entrySparse.get(gfid)).getGF_NAME();
                        tx = ((FriendListInfo) AppState.entrySparse.get(gfid)).getTX();
                        AppState.logEvent("recMessage_text", "该用户不存在   gfid =" + gfid);
                    } else {
                        name = "";
                        tx = "";
                    }
                    NotificationHelper.showNotificationWithExtra(clazz, R.drawable.icon, notifyText, offsetType, name, gfid, weltetec, name, tx, sG, data1, parseTime);
                }
            }
        } else {
            AppState.logEvent("recMessage_text", count + "count Macro.LOGIN_SUCC=false and Macro.re_login=" + AppState.reloginNeeded);
        }
    }

    /**
     * Uses the same routing as notifyMessage, driven by a DB_IMMsg after saveMessage has inserted
     * it and set db_data_id. It also carries the recall flag and getbefore into the on-screen row.
     * A pushClick message opens the chat instead of notifying.
     */
    private void processMessage(DB_IMMsg msg, Crowd_List crowd) {
        if (AppState.userId != msg.login_gfid) {
            return;
        }
        int gfid = msg.cgfid;
        int weltetec = msg.cgfaccount;
        if (msg.cgfid == msg.login_gfid && msg.s_g == 0) {
            gfid = msg.rgfid;
            weltetec = msg.rgfaccount;
        }
        Context context = DateTimeUtils.getCurrentContext();
        // The notification id is arg9 for s_g 1, and for s_g 5 when isSelfSend is non-zero.
        // Otherwise it is the peer chosen just above.
        int notificationId = gfid;
        if (msg.s_g == 1) {
            notificationId = msg.arg9;
        } else if (msg.s_g == 5 && msg.isSelfSend != 0) {
            notificationId = msg.arg9;
        }
        long parseTime = DateTimeUtils.parseTime(msg.date);
        Class targetClass = ChatActivity.class;
        // Type 29 maps to notification kind 17, type 30 to 18, and every other type to 2.
        int notificationType = (msg.type == 30 || msg.type == 29) ? msg.type == 29 ? 17 : 18 : 2;
        if (ChatActivity.getonView(msg.s_g, notificationId)) {
            MessageList msgObj = new MessageList();
            msgObj.setId(msg.db_data_id);
            msgObj.setData1(msg.data);
            msgObj.setGfid(msg.cgfid);
            if (msg.s_g != 5 && msg.cgfid == msg.login_gfid) {
                msgObj.setFf(1);
            }
            msgObj.setRow(msg.idrow);
            msgObj.setTime(msg.date);
            msgObj.setType(msg.type);
            msgObj.setRecall(msg.recall == 1);
            // Types 3, 4 and 17 skip the extra fields. Of the rest, only 2, 16, 19 and 20 copy
            // data2 and data3, with data3 becoming the image url.
            if (!(msg.type == 4 || msg.type == 3) && msg.type != 17) {
                if (msg.type == 2 || msg.type == 16 || msg.type == 19 || msg.type == 20) {
                    msgObj.setData2(msg.data2);
                    msgObj.setImgurl(msg.data3);
                }
            }
            msgObj.getbefore = msg.getbefore;
            AppState.pageIds.add(msgObj);
            ChatActivity.sendHandler(13);
        } else if (msg.pushClick) {
            // A tapped push opens ChatActivity even when notifications are muted. A group or
            // service without a record only updates the badge, and an unknown single peer does
            // nothing.
            String groupName;
            String avatar;
            // For s_g 1 and 5 the title and avatar come from the crowd record. Single chats use
            // the two friend caches and return without opening anything when neither holds the
            // peer.
            if (msg.s_g == 1 || msg.s_g == 5) {
                if (crowd == null) {
                    TabBar.toInforChange(1);
                    return;
                }
                groupName = crowd.getName();
                avatar = crowd.getBASE_IMG();
            } else if (AppState.queueSparse.get(gfid) != null) {
                groupName = ((FriendListInfo) AppState.queueSparse.get(gfid)).getShowName();
                avatar = ((FriendListInfo) AppState.queueSparse.get(gfid)).getTX();
            } else if (AppState.entrySparse.get(gfid) == null) {
                return;
            } else {
                groupName = ((FriendListInfo) AppState.entrySparse.get(gfid)).getGF_NAME();
                avatar = ((FriendListInfo) AppState.entrySparse.get(gfid)).getTX();
            }
            // In the extras, group takes s_g, gfid the notification id and account the receiver's
            // account, and grqm is always empty. The activity is started from the context returned
            // by DateTimeUtils.
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("group", msg.s_g);
            intent.putExtra("gfid", notificationId);
            intent.putExtra("account", msg.rgfaccount);
            intent.putExtra("name", groupName);
            intent.putExtra("grqm", "");
            intent.putExtra("tTX", avatar);
            context.startActivity(intent);
        } else if (msg.s_g == 1) {
            TabBar.toInforChange(1);
            if (msg.count == 0) {
                return;
            }
            ChatDao.updateCrowdNum(msg.arg9, msg.count, 1);
            if (DateTimeUtils.canNotify()) {
                return;
            }
            if (msg.cgfid == msg.login_gfid) {
                return;
            }
            if (crowd == null) {
                return;
            }
            String groupName = crowd.getName();
            String avatar = crowd.getBASE_IMG();
            if (crowd.receive_notice == 1) {
                return;
            }
            String ticker = msg.getNotify_str();
            // The BASE_MARK prefix is added only when arg9 differs from the sender id, so a
            // member's message shows that member's crowd nickname before the text.
            NotificationHelper.showNotificationWithExtra(targetClass, R.drawable.icon, msg.arg9 == msg.cgfid ? ticker : crowd.getBASE_MARK() + "：" + ticker, notificationType, groupName, msg.arg9, msg.rgfaccount, groupName, avatar, msg.s_g, msg.data, parseTime);
        } else if (msg.s_g == 5) {
            TabBar.toInforChange(1);
            if (msg.count == 0) {
                return;
            }
            ChatDao.updateCustomerServiceNum(notificationId, msg.count, 1, msg.service_id);
            if (DateTimeUtils.canNotify()) {
                return;
            }
            if (msg.cgfid == msg.login_gfid) {
                return;
            }
            if (crowd == null) {
                return;
            }
            String groupName = crowd.getName();
            String avatar = crowd.getBASE_IMG();
            NotificationHelper.showNotificationWithExtra(targetClass, R.drawable.icon, msg.getNotify_str(), notificationType, groupName, msg.arg9, msg.rgfaccount, groupName, avatar, msg.s_g, msg.data, parseTime);
        } else if (!AppState.loginVerified && AppState.reloginNeeded) {
            AppState.logEvent("recMessage_text", msg.count + "count Macro.LOGIN_SUCC=false and Macro.re_login=" + AppState.reloginNeeded);
        } else {
            TabBar.toInforChange(1);
            if (msg.count != 0) {
                ChatDao.updateFriendNum(gfid, msg.count, 1);
                if (!DateTimeUtils.canNotify() && msg.cgfid != msg.login_gfid) {
                    String groupName;
                    String avatar;
                    if (AppState.queueSparse.get(gfid) != null) {
                        groupName = ((FriendListInfo) AppState.queueSparse.get(gfid)).getShowName();
                        avatar = ((FriendListInfo) AppState.queueSparse.get(gfid)).getTX();
                    } else if (AppState.entrySparse.get(gfid) != null) {
                        groupName = ((FriendListInfo) AppState.entrySparse.get(gfid)).getGF_NAME();
                        avatar = ((FriendListInfo) AppState.entrySparse.get(gfid)).getTX();
                        AppState.logEvent("recMessage_text", "该用户不存在   gfid =" + gfid);
                    } else {
                        groupName = "";
                        avatar = "";
                    }
                    NotificationHelper.showNotificationWithExtra(targetClass, R.drawable.icon, msg.getNotify_str(), notificationType, groupName, gfid, weltetec, groupName, avatar, msg.s_g, msg.data, parseTime);
                }
            }
        }
    }

    /**
     * Checks the stored password against the server when a notice names the logged-in user. Only
     * loginType 0 with a gfid equal to loginGfid goes on. A pending new password that the server
     * accepts replaces AppState.password and is saved. Otherwise, a rejected stored password ends
     * the session with the password_changed message. A rejected pending password falls through to
     * the check of the stored one, and unparsable data does nothing.
     */
    public void checkPasswordChange(int loginGfid, int s_g, int message_type, String data, String date, String to) {
        JSONObject param = JsonBeanUtil.parseJsonObject(data);
        if (param == null) {
            return;
        }
        int gfid = JsonBeanUtil.getInt(param, "gfid");
        // AppState.password holds the stored login password. An empty value is reloaded from the
        // database before it is checked.
        if (AppState.password.equals("")) {
            ChatDao.loadLoginUser();
        }
        if (AppState.loginType != 0 || loginGfid != gfid) {
            return;
        }
        // ImServerApi.stringNewPass is read once into a local, so the server check and the save
        // use the same value.
        String pendingPassword = ImServerApi.stringNewPass;
        if (pendingPassword != null && ImServerApi.checkLoginPassword(gfid, pendingPassword)) {
            AppState.password = pendingPassword;
            ChatDao.saveUserPassword(AppState.userId, pendingPassword);
        } else if (!ImServerApi.checkLoginPassword(gfid, AppState.password)) {
            SessionManager.handleKickedOff(cn.pelranor.zsyl.qmdd.activity.R.string.password_changed);
        }
    }

    public void receiveMessage(int login_gfid, int message_type, int s_gfid, int s_weltetec, int r_gfid, int r_weltetec, String data, String time, String id, int group, int count) {
        // Forwards with isFromNotification set to false.
        handleIncomingMessage(login_gfid, message_type, s_gfid, s_weltetec, r_gfid, r_weltetec, data, time, id, group, false);
    }

    /**
     * Handles notice-style pushes. data is decoded from Base64 to JSON, or fetched again by id
     * when that fails. Type-specific side effects run, the notice is stored through
     * ChatDao.saveNotify, and then GFNotifyMsg is refreshed or a notification is shown. A type 6
     * reply sent by the user and every type 7 return before the notice is stored.
     */
    public void handleIncomingMessage(final int login_gfid, final int message_type, final int s_gfid, final int s_weltetec, final int r_gfid, final int r_weltetec, final String data, final String time, final String id, final int s_g, boolean isFromNotification) {
        JSONObject newPush = JsonBeanUtil.parseJsonObject(TextHelper.decodeBase64(data));
        if (newPush == null) {
            String content = ImServerApi.fetchMessageContentById(id);
            newPush = JsonBeanUtil.parseJsonObject(TextHelper.decodeBase64(FormatUtils.nullToEmpty(content)));
            if (newPush == null) {
                return;
            }
        }
        String newData = newPush.toString();
        // The user's own type 5 push and own types 336 to 347 are dropped before any side effect;
        // for example, a type 340 sent by the login user stores nothing.
        if (s_gfid == login_gfid && (message_type == 5 || (message_type >= 336 && message_type <= 347))) {
            return;
        }
        if (message_type == 5) {
            String getHead = JsonBeanUtil.getString(newPush, "s_head");
            String getNick = JsonBeanUtil.getDecodedString(newPush, "s_nick");
            String getAsk = JsonBeanUtil.getDecodedString(newPush, "ask_msg");
            String getMyId = JsonBeanUtil.getString(newPush, "id");
            // The request is stored with state 1, the sender's id and account as strings, the
            // decoded nick and ask message, and the push time.
            NewFriendDb.saveNewFriend(new NewFriendBean(getMyId, 1, String.valueOf(s_gfid), String.valueOf(s_weltetec), getNick, getHead, getAsk, time));
        } else if (message_type == 6) {
            NewFriendDb.updateNewFriendState(JsonBeanUtil.getString(newPush, "id"), 1, JsonBeanUtil.getString(newPush, "reply_time"), JsonBeanUtil.getString(newPush, "reply_str"));
            // For the user's own reply, the new friend's profile is fetched, views are refreshed
            // and the method returns without storing a notice. A reply from someone else fetches
            // the profile only if they are not yet a friend, and then goes on.
            if (s_gfid == login_gfid) {
                ImServerApi.fetchFriendInfo(r_gfid);
                PushMessageHandler.refreshAllViews();
                return;
            } else if (s_gfid != login_gfid && !FriendDb.isFriendWithKey(s_gfid)) {
                ImServerApi.fetchFriendInfo(s_gfid);
                PushMessageHandler.refreshAllViews();
            }
        } else if (message_type == 336) {
            // Type 336 sets state 2 with the reply time and a null reply string.
            NewFriendDb.updateNewFriendState(JsonBeanUtil.getString(newPush, "id"), 2, JsonBeanUtil.getString(newPush, "reply_time"), null);
        } else if (message_type == 7) {
            // The other party is the receiver when the user sent the push, otherwise the sender.
            // Its friend state is applied, its cached entry removed, and the method returns
            // without a notice.
            int gfid = s_gfid;
            if (s_gfid == login_gfid) {
                gfid = r_gfid;
            }
            FriendDb.applyFriendState(gfid, s_gfid == login_gfid, false);
            AppState.removeFriendCache(gfid);
            return;
        } else if (message_type == 338) {
            int parseInt = FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "crowd_id"));
            // up to two attempts to load the crowd from the server
            int counter = 1;
            Crowd_List crowd;
            do {
                crowd = ImServerApi.fetchCrowdInfo(parseInt, true, true);
                counter++;
            } while (crowd == null && counter < 3);
            // After two failed fetches, a crowd record is built from the push itself, with
            // BASE_INTRO taken from crowd_bg, and saved for the login user with flag 1. The crowd
            // then exists locally even without a server answer.
            if (crowd == null) {
                Crowd_List crowd_List = new Crowd_List();
                crowd_List.setId(parseInt);
                crowd_List.setName(JsonBeanUtil.getString(newPush, "BASE_NAME"));
                crowd_List.setNumber(JsonBeanUtil.getString(newPush, "BASE_NUMBER"));
                crowd_List.setBASE_IMG(JsonBeanUtil.getString(newPush, "BASE_IMG"));
                crowd_List.setBASE_MARK(JsonBeanUtil.getString(newPush, "BASE_MARK"));
                crowd_List.setBASE_INTRO(JsonBeanUtil.getString(newPush, "crowd_bg"));
                crowd_List.setBASE_CREATE_GFID(FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "BASE_CREATE_GFID")));
                crowd_List.setuDate(JsonBeanUtil.getString(newPush, "uDate"));
                crowd_List.setBASE_NNT(FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "BASE_NNT")));
                ChatDao.saveCrowd(crowd_List, login_gfid, 1);
            }
        } else if (message_type == 311) {
            int crowdId;
            // org.json's isNull is true for a missing key as well as for an explicit null, so the
            // crwod_id spelling is read whenever crowd_id is absent.
            if (newPush.isNull("crowd_id")) {
                crowdId = FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "crwod_id"));
            } else {
                crowdId = FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "crowd_id"));
            }
            // member_type 2 makes sure the crowd exists locally, with the same two-attempt fetch
            // and fallback as type 338. Any other member_type deletes the crowd. The crowd list
            // view is refreshed in both cases.
            if (FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "member_type")) == 2) {
                int counter = 1;
                Crowd_List crowd;
                do {
                    crowd = ImServerApi.fetchCrowdInfo(crowdId, true, true);
                    counter++;
                } while (crowd == null && counter < 3);
                if (crowd == null) {
                    Crowd_List localCrowd = new Crowd_List();
                    localCrowd.setId(crowdId);
                    localCrowd.setName(JsonBeanUtil.getString(newPush, "BASE_NAME"));
                    localCrowd.setNumber(JsonBeanUtil.getString(newPush, "BASE_NUMBER"));
                    localCrowd.setBASE_IMG(JsonBeanUtil.getString(newPush, "BASE_IMG"));
                    localCrowd.setBASE_MARK(JsonBeanUtil.getString(newPush, "BASE_MARK"));
                    localCrowd.setBASE_INTRO(JsonBeanUtil.getString(newPush, "crowd_bg"));
                    localCrowd.setBASE_CREATE_GFID(FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "BASE_CREATE_GFID")));
                    localCrowd.setuDate(JsonBeanUtil.getString(newPush, "uDate"));
                    localCrowd.setBASE_NNT(FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "BASE_NNT")));
                    ChatDao.saveCrowd(localCrowd, login_gfid, 1);
                }
            } else {
                ChatDao.deleteCrowd(crowdId);
            }
            CrowdView.refreshActive();
        } else if (message_type == 305) {
            ChatDao.deleteCrowd(newPush.isNull("crowd_id") ? FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "crwod_id")) : FormatUtils.parseInt(JsonBeanUtil.getString(newPush, "crowd_id")));
            CrowdView.refreshActive();
        } else if (message_type == 335) {
            // Type 335 is wrapped in an envelope with action sign, the routing ids, the type and
            // the parsed push as data. The envelope is passed as text to each of the two order
            // screens whose static instance is set.
            JSONObject param = new JSONObject();
            JsonBeanUtil.putString(param, "action", "sign");
            JsonBeanUtil.putObject(param, "s_gfid", s_gfid);
            JsonBeanUtil.putObject(param, "s_weltetec", s_weltetec);
            JsonBeanUtil.putObject(param, "s_g", s_g);
            JsonBeanUtil.putObject(param, "r_gfid", r_gfid);
            JsonBeanUtil.putObject(param, "r_weltetec", r_weltetec);
            JsonBeanUtil.putObject(param, "type", message_type);
            JsonBeanUtil.putJsonObject(param, "data", newPush);
            StreamCallback callback = DdyMineOrderDetailActivity.instance;
            if (callback != null) {
                callback.onText(param.toString());
            }
            callback = DdySignListActivity.instance;
            if (callback != null) {
                callback.onText(param.toString());
            }
        }
        // Type 359 starts the real-name loader only if it is idle, and processing goes on to the
        // notice.
        if (message_type == 359) {
            RealNameLoader.startIfIdle();
        }
        // The stored notice drives what follows. A null result stops the method, so no view
        // refresh or notification happens.
        GFNotifyInfo notifyInfo = ChatDao.saveNotify(message_type, login_gfid, s_gfid, s_weltetec, newData, 0, time, s_g, id);
        if (notifyInfo == null) {
            return;
        }
        // A non-zero state logs the user out with the push content. State 2 also returns, while
        // other non-zero states go on to the refresh.
        if (message_type == 334) {
            int state = ImServerApi.fetchGfState(login_gfid);
            if (state != 0) {
                SessionManager.forcedLogout(state, JsonBeanUtil.getString(newPush, "content"));
            }
            if (state == 2) {
                return;
            }
        }
        if (message_type == 315) {
            PushMessageHandler.handleMessageType(newPush);
        }
        // Type 5 refreshes GFNotifyMsg with mode 4 and no notice object; every other type uses
        // mode 3 and the stored notice. A false result means no notice screen took it.
        GFNotifyInfo viewInfo = notifyInfo;
        if (message_type == 5) {
            viewInfo = null;
        }
        if (!GFNotifyMsg.refreshView(message_type == 5 ? 4 : 3, 0, 0, viewInfo)) {
            // For a tapped push, the notice screen is opened on top of the current activity
            // instead of posting another notification. With no top activity, nothing happens.
            if (isFromNotification) {
                Context topActivity = DateTimeUtils.getTopActivity();
                if (topActivity != null) {
                    topActivity.startActivity(new Intent(topActivity, GFNotifyMsg.class));
                    return;
                }
                return;
            }
            TabBar.toInforChange(1);
            String groupName = notifyInfo.section_name;
            String ticker = notifyInfo.show_title;
            // The ticker is show_title, or show_content when the title is null or empty; the
            // section name becomes the notification title.
            if (FormatUtils.nullToEmpty(ticker).length() == 0) {
                ticker = notifyInfo.show_content;
            }
            NotificationHelper.showNotification(GFNotifyMsg.class, R.drawable.icon, ticker, 3, groupName, s_gfid, s_weltetec, "", "", s_g, DateTimeUtils.parseTime(time));
        }
    }

    /**
     * Runs a JSON command whose integer id selects the action; unparsable content and unlisted ids
     * do nothing. Ids 1, 2, 3, 14 and 17 start loader threads or update checks. Ids 5, 6 and 7
     * update stored profiles, crowds and crowd members. Id 9 stores and shows a service-session
     * row, id 13 removes a friend's feed items, and id 15 relays the raw content to the tab bar
     * and club screen.
     */
    public void dispatchCommand(int login_gfid, int message_type, int s_gfid, int s_weltetec, int r_gfid, final int r_weltetec, String content, String date, String id, int s_g, int count) {
        JSONObject info = JsonBeanUtil.parseJsonObject(content);
        if (info != null) {
            switch (JsonBeanUtil.getInt(info, "id")) {
                case 1:
                    // Command 1 acts only when UpdateCheckThread.isPushExcluded() is false and
                    // QmddApplication.push is not 1.
                    if (!UpdateCheckThread.isPushExcluded()) {
                        if (QmddApplication.push != 1) {
                            // The no-argument Handler binds to the calling thread's Looper, so
                            // command 1 must arrive on a thread that has one. Its message shows
                            // the update dialog over the top activity.
                            Handler taskHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    MessageDispatcher.this.worker.showUpdateDialog(DateTimeUtils.getTopActivity(), null, 22, true);
                                }
                            };
                            this.worker = new UpdateCheckThread(taskHandler, 0);
                            this.worker.start();
                            return;
                        }
                        return;
                    }
                    return;
                case 2:
                    ProjectLoader.startLoad(null, 0);
                    return;
                case 3:
                    new RealNameLoader().start();
                    return;
                case 5:
                    // A profile change for the login user updates the user's own record; any other
                    // gfid updates the friend table.
                    int gfid = JsonBeanUtil.getInt(info, "gfid");
                    String name1 = JsonBeanUtil.getString(info, "name");
                    String img = JsonBeanUtil.getString(info, "img");
                    String grqm = JsonBeanUtil.getString(info, "grqm");
                    if (gfid == login_gfid) {
                        ChatDao.updateUserProfile(login_gfid, name1, img, grqm);
                        return;
                    }
                    FriendDb.updateFriendInfo(gfid, name1, img, grqm);
                    return;
                case 6:
                    ChatDao.updateCrowdInfo(FormatUtils.parseInt(JsonBeanUtil.getString(info, "crowd_id")), JsonBeanUtil.getString(info, "name"), JsonBeanUtil.getString(info, "img"), null);
                    return;
                case 7:
                    ChatDao.updateCrowdMemberInfo(FormatUtils.parseInt(JsonBeanUtil.getString(info, "crowd_id")), FormatUtils.parseInt(JsonBeanUtil.getString(info, "gfid")), JsonBeanUtil.getString(info, "name"), JsonBeanUtil.getString(info, "img"));
                    return;
                case 9:
                    String cs_id = JsonBeanUtil.getString(info, "cs_id");
                    // The service record is fetched from the server when it is missing, and it may
                    // still be null afterwards. In that case notifyMessage raises the counter but
                    // posts no notification.
                    Crowd_List crowd = ChatDao.getClubInfo(cs_id);
                    if (crowd == null) {
                        ImServerApi.fetchCustomerService(cs_id);
                        crowd = ChatDao.getClubInfo(cs_id);
                    }
                    // The current time in milliseconds serves as the row id. The session is marked
                    // solved and its cache entry removed through removeEntryRaw with "C" before
                    // the row is inserted with s_g 5.
                    String rowid = String.valueOf(System.currentTimeMillis());
                    ChatDao.markCsSolved(cs_id);
                    AppState.removeEntryRaw(cs_id, "C");
                    String messageId = ChatDao.insertChatMessage(message_type, login_gfid, s_gfid, 0, rowid, info.toString(), "", "", 1, date, 5, id, r_gfid, count, cs_id);
                    // The literal "-100" from insertChatMessage stops processing, so nothing is
                    // shown. Any other value is used as the stored row's id.
                    if (messageId.equals("-100")) {
                        return;
                    }
                    // The call passes sG 5, count 1 and serviceType 0. notifyMessage therefore
                    // keys the conversation and the service counter on s_gfid and skips the arg9
                    // substitution.
                    notifyMessage(login_gfid, messageId, info.toString(), "", "", "", crowd, message_type, rowid, s_gfid, s_weltetec, r_gfid, r_weltetec, date, 5, 1, r_gfid, 0, cs_id);
                    return;
                case 13:
                    int gf_id = JsonBeanUtil.getInt(info, "gfid");
                    // Only another user's id triggers the feed deletion. A non-empty result is put
                    // under xqids and sent to MoodFeedView; an empty one sends nothing.
                    if (gf_id != login_gfid) {
                        String deleteForFriend = XqDatabase.deleteXqByFriend(gf_id);
                        if (deleteForFriend.length() > 0) {
                            JsonBeanUtil.putString(info, "xqids", deleteForFriend);
                            MoodFeedView.dispatchSelfMessage(info.toString());
                            return;
                        }
                        return;
                    }
                    return;
                case 14:
                    // The hotfix check runs only when app_ver equals the installed version id
                    // exactly. Case 17 instead accepts any app_ver up to the installed one.
                    if (JsonBeanUtil.getInt(info, "app_ver") == QmddApplication.verId) {
                        HotfixLoader.checkUpdate(0, null);
                        return;
                    }
                    return;
                case 15:
                    TabBar.toInforChange(13, content);
                    ClubDetailActivity.im(content);
                    return;
                case 17:
                    int app_ver = JsonBeanUtil.getInt(info, "app_ver");
                    if (app_ver <= QmddApplication.verId) {
                        UniMpWgtUpdater.startIfNeeded(app_ver, info);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Applies one feed event to the local feed tables and returns whether it counts as handled.
     * career_msg_type is written into param before the switch, so the event forwarded to
     * MoodFeedView at the end always carries its type. This includes unlisted types, which return
     * false.
     */
    public boolean handleCareerMessage(int loginGfid, int doType, int s_gfid, int s_weltetec, int r_gfid, int r_weltetec, String content, int s_g, String extra, int private_set) {
        JSONObject param = JsonBeanUtil.parseJsonObject(content);
        if (param == null) {
            return false;
        }
        boolean success = false;
        int xq_id = JsonBeanUtil.getInt(param, "xq_id");
        JsonBeanUtil.putObject(param, "career_msg_type", doType);
        switch (doType) {
            case 348:
                // Both sides are wrapped in commas so only whole ids match. remind_gfid "7,42,9"
                // becomes ",7,42,9,", which contains ",42," for user 42 but not ",4," for user 4.
                if (("," + JsonBeanUtil.getString(param, "remind_gfid") + ",").indexOf("," + loginGfid + ",") != -1) {
                    CareerMsgInfo careerMsgInfo = new CareerMsgInfo();
                    JsonBeanUtil.populateFromJsonObject(param, careerMsgInfo);
                    careerMsgInfo.web_link = JsonBeanUtil.getDecodedString(param, "web_link");
                    careerMsgInfo.content = JsonBeanUtil.getDecodedString(param, "content");
                    careerMsgInfo.comment_content = JsonBeanUtil.getDecodedString(param, "comment_content");
                    careerMsgInfo.reply_content = JsonBeanUtil.getDecodedString(param, "reply_content");
                    careerMsgInfo.type = 10;
                    if (XqDatabase.insertMessage(careerMsgInfo) > 0) {
                        success = true;
                    }
                }
                // addUnreadCount is called with 1 and then with 1 or 0, depending on whether the
                // mention row was inserted, even when the user is not named. The case reports
                // success either way.
                XqDatabase.addUnreadCount(1, success ? 1 : 0);
                success = true;
                break;
            case 349:
                CareerMsgInfo careerMsgInfo2 = new CareerMsgInfo();
                JsonBeanUtil.populateFromJsonObject(param, careerMsgInfo2);
                careerMsgInfo2.web_link = JsonBeanUtil.getDecodedString(param, "web_link");
                careerMsgInfo2.content = JsonBeanUtil.getDecodedString(param, "content");
                careerMsgInfo2.comment_content = JsonBeanUtil.getDecodedString(param, "comment_content");
                careerMsgInfo2.reply_content = JsonBeanUtil.getDecodedString(param, "reply_content");
                careerMsgInfo2.type = 1;
                long returnValue = XqDatabase.insertMessage(careerMsgInfo2);
                // A non-negative insert result counts as success, but only a positive one calls
                // addUnreadCount, so a result of 0 succeeds without touching the counter. Types
                // 350 and 351 follow the same rule with entry types 2 and 3.
                success = returnValue >= 0;
                if (returnValue > 0) {
                    XqDatabase.addUnreadCount(0, 1);
                    break;
                }
                break;
            case 350:
                CareerMsgInfo careerMsgInfo3 = new CareerMsgInfo();
                JsonBeanUtil.populateFromJsonObject(param, careerMsgInfo3);
                careerMsgInfo3.web_link = JsonBeanUtil.getDecodedString(param, "web_link");
                careerMsgInfo3.content = JsonBeanUtil.getDecodedString(param, "content");
                careerMsgInfo3.comment_content = JsonBeanUtil.getDecodedString(param, "comment_content");
                careerMsgInfo3.reply_content = JsonBeanUtil.getDecodedString(param, "reply_content");
                careerMsgInfo3.type = 2;
                long returnValue2 = XqDatabase.insertMessage(careerMsgInfo3);
                success = returnValue2 >= 0;
                if (returnValue2 > 0) {
                    XqDatabase.addUnreadCount(0, 1);
                    break;
                }
                break;
            case 351:
                CareerMsgInfo careerMsgInfo4 = new CareerMsgInfo();
                JsonBeanUtil.populateFromJsonObject(param, careerMsgInfo4);
                careerMsgInfo4.web_link = JsonBeanUtil.getDecodedString(param, "web_link");
                careerMsgInfo4.content = JsonBeanUtil.getDecodedString(param, "content");
                careerMsgInfo4.comment_content = JsonBeanUtil.getDecodedString(param, "comment_content");
                careerMsgInfo4.reply_content = JsonBeanUtil.getDecodedString(param, "reply_content");
                careerMsgInfo4.type = 3;
                long returnValue3 = XqDatabase.insertMessage(careerMsgInfo4);
                success = returnValue3 >= 0;
                if (returnValue3 > 0) {
                    XqDatabase.addUnreadCount(0, 1);
                    break;
                }
                break;
            case 352:
                XqDatabase.deleteComment(JsonBeanUtil.getString(param, "id"));
                success = true;
                break;
            case 353:
                XqDatabase.deleteApprove(xq_id, JsonBeanUtil.getInt(param, "gfid"));
                success = true;
                break;
            case 354:
                XqDatabase.deleteMood(xq_id);
                success = true;
                break;
            case 357:
                CareerMsgInfo careerMsgInfo5 = new CareerMsgInfo();
                JsonBeanUtil.populateFromJsonObject(param, careerMsgInfo5);
                careerMsgInfo5.web_link = JsonBeanUtil.getDecodedString(param, "web_link");
                careerMsgInfo5.content = JsonBeanUtil.getDecodedString(param, "content");
                careerMsgInfo5.comment_content = JsonBeanUtil.getDecodedString(param, "comment_content");
                careerMsgInfo5.reply_content = JsonBeanUtil.getDecodedString(param, "reply_content");
                // Type 357 stores the entry with whatever type the JSON supplied and reports
                // success regardless of the insert result.
                XqDatabase.insertMessage(careerMsgInfo5);
                success = true;
                break;
            case 358:
                FriendDb.updateCanSee(loginGfid, JsonBeanUtil.getInt(param, "f_gfid"), JsonBeanUtil.getInt(param, "can_see"));
                success = true;
                break;
            default:
                break;
        }
        // Every parsed event, including unlisted types, is forwarded to the feed view.
        MoodFeedView.dispatchSelfMessage(param.toString());
        return success;
    }

    /**
     * Applies an admin-role change inside a crowd and records it as a system line in the crowd
     * chat. data must contain an opening and a closing brace. Only the text from the first { to
     * the first } is parsed, so an inner closing brace ends the parsed part.
     */
    public void handleCrowdJoin(int gfid, int s_g, int message_type, String data, String time, String id, int count, boolean isFromNotification) {
        if (!data.equals("") && data.indexOf("{") != -1 && data.indexOf("}") != -1) {
            Crowd_members crowd_members = new Crowd_members();
            JSONArray jsonArray = JsonBeanUtil.parseJsonArray(data.substring(data.indexOf("{"), data.indexOf("}") + 1));
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = JsonBeanUtil.getJsonObjectAt(jsonArray, 0);
                if (jsonObject.isNull("crowd_id")) {
                    crowd_members.setCROWD_ID(JsonBeanUtil.getIntOrDefault(jsonObject, "crwod_id", 0));
                } else {
                    crowd_members.setCROWD_ID(JsonBeanUtil.getIntOrDefault(jsonObject, "crowd_id", 0));
                }
                crowd_members.setGF_ID(JsonBeanUtil.getIntOrDefault(jsonObject, "gfid", 0));
                crowd_members.setGF_ACCOUNT(JsonBeanUtil.getIntOrDefault(jsonObject, "weltetec", 0));
                crowd_members.setMEMBER_ADMIN(0);
                crowd_members.setMEMBER_MARK(JsonBeanUtil.getString(jsonObject, "gfnick"));
                int memberType = JsonBeanUtil.getIntOrDefault(jsonObject, "member_type", 0);
                String notifyText = crowd_members.getMEMBER_MARK() + DateTimeUtils.getCurrentContext().getString(cn.pelranor.zsyl.qmdd.activity.R.string.l_as_administor);
                // member_type 0 sets the admin flag to 1 with the administrator text; any other
                // value clears it to 0 with the normal-member text. Both texts start with the
                // member's nick.
                if (memberType == 0) {
                    ChatDao.setCrowdMemberAdmin(crowd_members.getCROWD_ID(), crowd_members.getGF_ID(), 1);
                } else {
                    notifyText = crowd_members.getMEMBER_MARK() + DateTimeUtils.getCurrentContext().getString(cn.pelranor.zsyl.qmdd.activity.R.string.c_as_normalmember);
                    ChatDao.setCrowdMemberAdmin(crowd_members.getCROWD_ID(), crowd_members.getGF_ID(), 0);
                }
                // Without a local crowd record, the admin flag is still written but no chat row is
                // stored or shown.
                Crowd_List crowd_List = ChatDao.getCrowdInfo(DateTimeUtils.getCurrentContext(), gfid, crowd_members.getCROWD_ID());
                if (crowd_List == null) {
                    return;
                }
                String rowid = String.valueOf(System.currentTimeMillis());
                String messageId = ChatDao.insertChatMessage(message_type, gfid, crowd_members.getCROWD_ID(), 0, rowid + "", notifyText, "", "", 1, time, 1, id, 0, count, "0");
                if (messageId.equals("-100")) {
                    return;
                }
                Context topActivity = DateTimeUtils.getCurrentContext();
                if (ChatActivity.getonView(1, crowd_members.getCROWD_ID())) {
                    MessageList list = new MessageList();
                    list.setData1(notifyText);
                    list.setGfid(crowd_members.getCROWD_ID());
                    list.setRow(rowid);
                    list.setTime(time);
                    list.setType(message_type);
                    list.setId(messageId);
                    AppState.pageIds.add(list);
                    ChatActivity.sendHandler(13);
                    return;
                }
                // Off screen, the crowd's unread count rises by one before the badge refresh. A
                // tapped push opens the crowd chat. Otherwise a notification appears unless
                // canNotify is true or the crowd's receive setting is 1.
                ChatDao.updateCrowdNum(crowd_members.getCROWD_ID(), 1, 1);
                TabBar.toInforChange(1);
                String groupName = crowd_List.getName();
                if (isFromNotification) {
                    Intent intent = new Intent(topActivity, ChatActivity.class);
                    intent.putExtra("group", 1);
                    intent.putExtra("gfid", crowd_members.getCROWD_ID());
                    intent.putExtra("account", FormatUtils.parseInt(crowd_List.getNumber()));
                    intent.putExtra("name", groupName);
                    intent.putExtra("grqm", "");
                    intent.putExtra("tTX", crowd_List.getBASE_IMG());
                    topActivity.startActivity(intent);
                } else if (!DateTimeUtils.canNotify() && ChatDao.getCrowdReceive(DateTimeUtils.getCurrentContext(), crowd_members.getCROWD_ID()) != 1) {
                    NotificationHelper.showNotification(ChatActivity.class, R.drawable.icon, notifyText, 2, groupName, crowd_members.getCROWD_ID(), FormatUtils.parseInt(crowd_List.getNumber()), groupName, crowd_List.getBASE_IMG(), 1, DateTimeUtils.parseTime(time));
                }
            }
        }
    }

    /**
     * Applies a crowd membership push. member_type 2 adds a member; other values flag the member
     * with 5, and for 0 or 1 remove that member, or the whole crowd when it is the user. Other
     * types about someone else become a system row in the crowd chat. A type 0 change seen by the
     * crowd's creator becomes a notice instead.
     */
    public void handleCrowdMemberChange(int loginGfid, int message_type, int s_gfid, int s_weltetec, int group_id, String data, String push_msg, String to, boolean isFromNotification) {
        JSONObject param = JsonBeanUtil.parseJsonObject(data);
        if (param == null) {
            return;
        }
        long parseTime = DateTimeUtils.parseTime(push_msg);
        Crowd_members crowd_members = new Crowd_members();
        if (param.isNull("crowd_id")) {
            crowd_members.setCROWD_ID(JsonBeanUtil.getInt(param, "crwod_id"));
        } else {
            crowd_members.setCROWD_ID(JsonBeanUtil.getInt(param, "crowd_id"));
        }
        crowd_members.setGF_ID(JsonBeanUtil.getInt(param, "gfid"));
        crowd_members.setGF_ACCOUNT(JsonBeanUtil.getInt(param, "weltetec"));
        crowd_members.setMEMBER_ADMIN(0);
        crowd_members.setMEMBER_SEX("");
        crowd_members.setMEMBER_MARK(JsonBeanUtil.getString(param, "gfnick"));
        int memberType = JsonBeanUtil.getInt(param, "member_type");
        JsonBeanUtil.getString(param, "title");
        String notifyText = JsonBeanUtil.getString(param, "chat_notify");
        crowd_members.setOperate_gfid(JsonBeanUtil.getInt(param, "operate_gfid"));
        crowd_members.setOperate_name(JsonBeanUtil.getString(param, "operate_name"));
        if (memberType == 2) {
            // If the user is not yet in the crowd locally, only the user's own join triggers the
            // crowd fetch. The method returns in both cases, so a join by someone else in an
            // unknown crowd is ignored.
            if (!ChatDao.hasJoinedCrowd(DateTimeUtils.getCurrentContext(), loginGfid, crowd_members.getCROWD_ID())) {
                if (crowd_members.getGF_ID() == loginGfid) {
                    // up to two attempts to load the crowd the user just joined
                    int attempt = 1;
                    Crowd_List fetched;
                    do {
                        fetched = ImServerApi.fetchCrowdInfo(crowd_members.getCROWD_ID(), true, true);
                        attempt++;
                    } while (fetched == null && attempt < 3);
                }
                return;
            }
            if (crowd_members.getGF_ID() == loginGfid) {
                return;
            }
            ChatDao.saveCrowdMember(crowd_members.getCROWD_ID(), crowd_members);
        } else {
            // Type 0, or any type other than 1, about the user returns here, so the self-removal
            // branch below is reached only with member_type 1. Everyone else, and the user for
            // type 1, is flagged 5 before any deletion.
            if (memberType != 1 && crowd_members.getGF_ID() == loginGfid) {
                return;
            }
            ChatDao.setCrowdMemberAdmin(crowd_members.getCROWD_ID(), crowd_members.getGF_ID(), 5);
        }
        Crowd_List crowd_List = ChatDao.getCrowdInfo(DateTimeUtils.getCurrentContext(), loginGfid, crowd_members.getCROWD_ID());
        if (crowd_List != null) {
            if (memberType == 0 || memberType == 1) {
                if (crowd_members.getGF_ID() == loginGfid) {
                    // The crowd deleted here and the member removed below use the group_id
                    // argument, while the on-screen check uses the crowd id read from data.
                    ChatDao.deleteCrowd(group_id);
                    CrowdView.refreshActive();
                    if (ChatActivity.getonView(1, crowd_members.getCROWD_ID())) {
                        // When that crowd chat is on screen, AppState.crowdExited is set before
                        // ChatActivity is signalled with code 14.
                        AppState.crowdExited = true;
                        ChatActivity.sendHandler(14);
                        return;
                    }
                    return;
                }
                ChatDao.deleteCrowdMember(group_id, crowd_members.getGF_ID());
            }
            GroupMemberActivity.freshView();
            GroupMemberSelectActivity.freshView();
            if (memberType == 0 || memberType == 1) {
                // Only a type 0 change seen by the crowd's creator becomes a stored notice. Other
                // type 0 and type 1 changes end after the member views refresh.
                if (memberType == 0 && crowd_List.getBASE_CREATE_GFID() == loginGfid) {
                    GFNotifyInfo gFNotifyInfo = ChatDao.saveNotify(message_type, loginGfid, s_gfid, s_weltetec, param.toString(), 0, push_msg, 1, to);
                    if (gFNotifyInfo == null) {
                        return;
                    }
                    if (!GFNotifyMsg.refreshView(3, 0, 0, gFNotifyInfo)) {
                        if (isFromNotification) {
                            Context context = DateTimeUtils.getTopActivity();
                            if (context != null) {
                                context.startActivity(new Intent(context, GFNotifyMsg.class));
                                return;
                            }
                            return;
                        }
                        TabBar.toInforChange(1);
                        String sectionName = gFNotifyInfo.section_name;
                        String showTitle = gFNotifyInfo.show_title;
                        String ticker;
                        if (FormatUtils.nullToEmpty(showTitle).length() == 0) {
                            ticker = gFNotifyInfo.show_content;
                        } else {
                            ticker = showTitle;
                        }
                        NotificationHelper.showNotification(GFNotifyMsg.class, R.drawable.icon, ticker, 3, sectionName, s_gfid, s_weltetec, "", "", 1, DateTimeUtils.parseTime(push_msg));
                        return;
                    }
                    return;
                }
                return;
            }
            // For other types, chat_notify from the push becomes a system row keyed by the current
            // time, with the crowd id passed both as peer and as crowd.
            String rowid = String.valueOf(System.currentTimeMillis());
            String messageId = ChatDao.insertChatMessage(message_type, loginGfid, crowd_members.getCROWD_ID(), 0, rowid + "", notifyText, "", "", 1, push_msg, 1, to, crowd_members.getCROWD_ID(), 0, "0");
            if (messageId.equals("-100")) {
                return;
            }
            if (ChatActivity.getonView(1, crowd_members.getCROWD_ID())) {
                MessageList messageList = new MessageList();
                messageList.setData1(notifyText);
                messageList.setGfid(crowd_members.getCROWD_ID());
                messageList.setRow(rowid);
                messageList.setTime(push_msg);
                messageList.setType(message_type);
                messageList.setId(messageId);
                AppState.pageIds.add(messageList);
                ChatActivity.sendHandler(13);
                return;
            }
            ChatDao.updateCrowdNum(crowd_members.getCROWD_ID(), 1, 1);
            TabBar.toInforChange(1);
            // Unlike handleCrowdJoin, a tapped push opens the chat only inside this check. When
            // canNotify is true or the crowd's receive setting is 1, nothing opens.
            if (!DateTimeUtils.canNotify() && ChatDao.getCrowdReceive(DateTimeUtils.getCurrentContext(), crowd_members.getCROWD_ID()) != 1) {
                String grouName = crowd_List.getName();
                if (isFromNotification) {
                    Context topActivity = DateTimeUtils.getCurrentContext();
                    Intent intent = new Intent(topActivity, ChatActivity.class);
                    intent.putExtra("group", 1);
                    intent.putExtra("gfid", crowd_members.getCROWD_ID());
                    intent.putExtra("account", FormatUtils.parseInt(crowd_List.getNumber()));
                    intent.putExtra("name", grouName);
                    intent.putExtra("grqm", "");
                    intent.putExtra("tTX", crowd_List.getBASE_IMG());
                    topActivity.startActivity(intent);
                    return;
                }
                NotificationHelper.showNotification(ChatActivity.class, R.drawable.icon, notifyText, 2, grouName, crowd_members.getCROWD_ID(), FormatUtils.parseInt(crowd_List.getNumber()), grouName, crowd_List.getBASE_IMG(), 1, parseTime);
            }
        }
    }

    /**
     * Wraps the routing fields, the type and the raw data in a msg_receive envelope and sends it
     * through UniMpBridge as event eventMsg. No local state changes.
     */
    public void broadcastMessage(int loginGfid, int message_type, int s_gfid, int s_weltetec, int r_gfid, int r_weltetec, String date, String id, String data, int group, String currentTimeMillis, int count, int localImCacheId, int m_stype) {
        JSONObject param = new JSONObject();
        JsonBeanUtil.putString(param, "action", "msg_receive");
        JsonBeanUtil.putObject(param, "s_gfid", s_gfid);
        JsonBeanUtil.putObject(param, "s_weltetec", s_weltetec);
        JsonBeanUtil.putObject(param, "s_g", group);
        JsonBeanUtil.putObject(param, "r_gfid", r_gfid);
        JsonBeanUtil.putObject(param, "r_weltetec", r_weltetec);
        JsonBeanUtil.putObject(param, "type", message_type);
        JsonBeanUtil.putString(param, "data", data);
        UniMpBridge.sendEvent("eventMsg", param);
    }

    /**
     * Relays live-room messages for groups 20 to 23 as msg_receive envelopes. Types 39, 42 and 43
     * are never relayed, and an own message with m_stype 5 is skipped; for example, s_gfid equal
     * to loginGfid with m_stype 5 and type 48 sends nothing. The envelope goes to
     * LiveDetailActivity if it is set and to the tab bar with code 12. Types 48 and 49 also go to
     * LiveDetailTpActivity.
     */
    public void notifyLiveMessage(int loginGfid, int message_type, int s_gfid, int s_weltetec, int r_gfid, int r_weltetec, String date, String id, String data, int group, String currentTimeMillis, int count, int localImCacheId, int m_stype) {
        if ((group == 20 || group == 21 || group == 22 || group == 23) && (s_gfid != loginGfid || m_stype != 5 || message_type == 39 || message_type == 42 || message_type == 43)) {
            if (message_type == 39 || message_type == 42 || message_type == 43) {
                return;
            }
            JSONObject param = new JSONObject();
            JsonBeanUtil.putString(param, "action", "msg_receive");
            JsonBeanUtil.putObject(param, "s_gfid", s_gfid);
            JsonBeanUtil.putObject(param, "s_weltetec", s_weltetec);
            JsonBeanUtil.putObject(param, "s_g", group);
            JsonBeanUtil.putObject(param, "r_gfid", r_gfid);
            JsonBeanUtil.putObject(param, "r_weltetec", r_weltetec);
            JsonBeanUtil.putObject(param, "type", message_type);
            JsonBeanUtil.putString(param, "data", data);
            StreamCallback callback = LiveDetailActivity.instance;
            if (callback != null) {
                callback.onText(param.toString());
            }
            TabBar.toInforChange(12, param.toString());
            if (message_type == 48 || message_type == 49) {
                callback = LiveDetailTpActivity.currentInstance;
                if (callback != null) {
                    callback.onText(param.toString());
                }
            }
        }
    }

    /**
     * Stores one chat message and then routes it. For type 2, the file at data is copied under
     * AppState.audioPath with a name from buildFileName; data3 takes the copy's path and data2 the
     * duration in seconds. loadCrowd runs before the insert, so friend-cache upkeep happens even
     * when the row is rejected.
     */
    public void saveMessage(DB_IMMsg msg) {
        if (msg.type == 2) {
            ImageCache.cancelRequest(AppState.audioPath);
            msg.data3 = AppState.audioPath + MediaFileUtils.buildFileName(msg.data);
            MediaFileUtils.copyFile(msg.data, msg.data3);
            msg.data2 = String.valueOf(msg.sound_sec);
        }
        Crowd_List crowd = loadCrowd(msg.login_gfid, msg.cgfid, msg.cgfaccount, msg.rgfid, msg.rgfaccount, msg.s_g, msg.arg9, msg.service_id);
        msg.db_data_id = ChatDao.insertChatMessageCore(msg.type, msg.login_gfid, msg.cgfid, msg.isSelfSend, msg.idrow, msg.data, msg.data2, msg.data3, msg.zt, msg.date, msg.s_g, msg.message_id, msg.arg9, msg.device_type, msg.service_id, msg.recall, msg.offline);
        // A "-100" id or an offline flag of 1 leaves the message stored without showing or
        // notifying it.
        if (msg.db_data_id.equals("-100") || msg.offline == 1) {
            return;
        }
        processMessage(msg, crowd);
    }

    /**
     * Handles deletion (type 47) and recall of stored chat messages matched by data, and passes
     * the number of affected rows to an open chat through setrecallMsg. The delete branch keys the
     * chat on arg9 for s_g 1, or for s_g 5 with isSelfSend set, and on s_gfid otherwise. It does
     * not apply the own-message switch to r_gfid used by the recall branch.
     */
    public void storeChatMessage(final int loginGfid, int message_type, int s_gfid, int s_weltetec, int r_gfid, int r_weltetec, String data, String date, String r_sg, int s_g, String rowId, int count, int arg9, int localstype, int isSelfSend, String serviceId) {
        if (message_type == 47) {
            int notifyGfid;
            int deleteMessageNums = ChatDao.deleteChatMessage(loginGfid, s_gfid, isSelfSend, data, 1, s_g, arg9, serviceId);
            if (s_g == 1) {
                notifyGfid = arg9;
            } else if (s_g != 5 || isSelfSend == 0) {
                notifyGfid = s_gfid;
            } else {
                notifyGfid = arg9;
            }
            if (deleteMessageNums > 0 && ChatActivity.getonView(s_g, notifyGfid)) {
                ChatActivity.setrecallMsg(s_g, notifyGfid, deleteMessageNums, message_type);
            }
        } else {
            this.loadCrowd(loginGfid, s_gfid, s_weltetec, r_gfid, r_weltetec, s_g, arg9, serviceId);
            // Recall runs loadCrowd first for its cache upkeep. Only a positive recall count for
            // the logged-in account goes on to update the screen.
            int recallMessageNums = ChatDao.recallChatMessage(loginGfid, s_gfid, isSelfSend, data, 1, s_g, arg9, serviceId);
            if (recallMessageNums > 0) {
                if (AppState.userId != loginGfid) {
                    return;
                }
                int gfid = s_gfid;
                // For example, loginGfid 10 recalling a message sent to 20 in s_g 0 keys the
                // open-chat check on 20. s_g 1, and s_g 5 with isSelfSend set, use arg9 instead.
                if (s_gfid == loginGfid && s_g == 0) {
                    gfid = r_gfid;
                }
                DateTimeUtils.getCurrentContext();
                if (s_g == 1) {
                    gfid = arg9;
                } else if (s_g == 5 && isSelfSend != 0) {
                    gfid = arg9;
                }
                if (ChatActivity.getonView(s_g, gfid)) {
                    ChatActivity.setrecallMsg(s_g, gfid, recallMessageNums, message_type);
                }
            }
        }
    }

    /**
     * Stores a WebRTC signal as a chat row, then either notifies an incoming call or hands the
     * signal to an open call screen. payload must be JSON with a type, and now_msg_id is set to
     * the client uuid. An offer uses that uuid as its msg_id, and its stored msgId stays empty.
     * Later signals name the call by msg_id, taken from the payload, else from the last stored
     * call message, else "0".
     */
    public void handleRtcSignal(int loginGfid, int type, int gfid, int account, int rgfid, int rgfaccount, String data, String timestamp, String payload, int sG, String clientUuid, int count, int extraGfid, int localstype, int isSelfSend, String serviceId) {
        Crowd_List crowd = loadCrowd(loginGfid, gfid, account, rgfid, rgfaccount, sG, extraGfid, serviceId);
        JSONObject jsonObject = JsonBeanUtil.parseJsonObject(payload);
        if (jsonObject == null) {
            return;
        }
        String signalType = JsonBeanUtil.getString(jsonObject, "type");
        JsonBeanUtil.putString(jsonObject, "now_msg_id", clientUuid);
        String msgId;
        if (signalType.equals("offer")) {
            JsonBeanUtil.putString(jsonObject, "msg_id", clientUuid);
            msgId = "";
        } else {
            msgId = JsonBeanUtil.getString(jsonObject, "msg_id");
            if (msgId.length() == 0) {
                msgId = ChatDao.getLastDataMsgId(type, loginGfid, gfid, isSelfSend, sG);
                JsonBeanUtil.putString(jsonObject, "msg_id", msgId);
            }
            if (msgId.length() == 0) {
                msgId = "0";
            }
            // Every non-offer signal except candidate calls updateInviteStatus for msgId with the
            // original payload string and the timestamp.
            if (!signalType.equals("candidate")) {
                ChatDao.updateInviteStatus(msgId, payload, timestamp);
            }
        }
        String content = jsonObject.toString();
        // Its row id is its own uuid: a repeat of the same signal is dropped, and later signals
        // of the peer are not taken for this one.
        String messageId = ChatDao.insertChatMessage(type, loginGfid, gfid, isSelfSend, clientUuid, content, "", msgId, 1, timestamp, sG, clientUuid, extraGfid, localstype, serviceId);
        if (!messageId.equals("-100")) {
            // Only the logged-in account goes on, and an own single-chat signal is skipped. The
            // target is extraGfid for sG 1, or for sG 5 with isSelfSend set, and gfid otherwise.
            if (AppState.userId == loginGfid && (gfid != loginGfid || sG != 0)) {
                int targetGfid;
                if (sG == 1 || (sG == 5 && isSelfSend != 0)) {
                    targetGfid = extraGfid;
                } else {
                    targetGfid = gfid;
                }
                if (!RtcActivity.getonView(sG, targetGfid)) {
                    // With no call screen for the target, only an offer posts a notification; its
                    // text is the bracketed audio label for type 29, else the video label.
                    // notifyMessage maps types 29 and 30 to kinds 17 and 18.
                    if (signalType.equals("offer")) {
                        String callName = DateTimeUtils.getCurrentContext().getString(type == 29 ? cn.pelranor.zsyl.qmdd.activity.R.string.chat_more_dd_audio : cn.pelranor.zsyl.qmdd.activity.R.string.chat_more_dd_video);
                        notifyMessage(loginGfid, messageId, content, "", "", "[" + callName + "]", crowd, type, "", gfid, account, rgfid, rgfaccount, timestamp, sG, count, extraGfid, isSelfSend, serviceId);
                    }
                } else {
                    // An open call screen receives the signal directly. An offer is relabelled
                    // answer only in the forwarded JSON; the stored row keeps the text built
                    // before.
                    if (signalType.equals("offer")) {
                        JsonBeanUtil.putString(jsonObject, "type", "answer");
                    }
                    RtcActivity.ask(sG, targetGfid, jsonObject.toString());
                }
            }
        }
    }

    public void handleSectorUpdate(String message) {
        JSONObject json = JsonBeanUtil.parseJsonObject(message);
        String sectorId = JsonBeanUtil.getString(json, "sector_id");
        if (sectorId.length() != 0 && !sectorId.equals("0")) {
            JsonBeanUtil.getString(json, "data_id");
        }
        int openComment = JsonBeanUtil.getIntOrDefault(json, "open_comment", -1);
        if (SharedState.getItemList() != null && openComment != -1) {
            for (StreamCallback callback : (ArrayList<StreamCallback>) SharedState.getItemList()) {
                int code = StreamCallback.DEFAULT_CODE;
            }
        }
    }

    public void onSendStateChanged(int sGfid, int rGfid, String cid, String rowid, int state, String messageId, String time, String extra, int sG, String remark) {
        // Forwards a send-state change with an empty result message.
        handleSendState(sGfid, rGfid, cid, rowid, state, "", messageId, time, extra, sG, remark);
    }

    /**
     * Applies the server's send result to one outgoing row. Live groups 20 to 22 only get a
     * msg_send envelope. Otherwise the row leaves the pending queue and its resend record is
     * removed and cleared. messageMap is marked 100 for state 0 and 101 for any other state, then
     * the chat screen and database are updated. Resends of types 5 and 6 and failed call signals
     * take their own paths.
     */
    public void handleSendState(int sGfid, int rGfid, String cid, String rowid, int state, String resultMsg, String messageId, String time, String extra, int sG, String remark) {
        if (sG == 20 || sG == 21 || sG == 22) {
            JSONObject param = new JSONObject();
            JsonBeanUtil.putString(param, "action", "msg_send");
            JsonBeanUtil.putObject(param, "state", state);
            JsonBeanUtil.putString(param, "result_msg", resultMsg);
            JsonBeanUtil.putObject(param, "s_g", sG);
            JsonBeanUtil.putObject(param, "s_gfid", sGfid);
            JsonBeanUtil.putObject(param, "r_gfid", rGfid);
            JsonBeanUtil.putString(param, "rowid", rowid);
            StreamCallback callback = LiveDetailActivity.instance;
            if (callback != null) {
                callback.onText(param.toString());
                return;
            }
            return;
        }
        // Removal is guarded against UnsupportedOperationException; if it is thrown, it is printed
        // and processing goes on.
        try {
            AppState.queueIds.remove(rowid);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        Resend_Chat resend_Chat = (Resend_Chat) ChatSender.resendMap.remove(rowid);
        int type = 0;
        String chatCid = cid;
        // A resend record supplies the real cid and the message type. Without one, type stays 0
        // and the cid argument is used.
        if (resend_Chat != null) {
            chatCid = resend_Chat.getCid();
            type = resend_Chat.getType();
            resend_Chat.clear();
        }
        // Only rows already tracked in messageMap are marked; rows not in it are not added.
        if (ChatSender.messageMap.get(rowid) != null) {
            if (state == 0) {
                ChatSender.messageMap.put(rowid, 100);
            } else {
                ChatSender.messageMap.put(rowid, 101);
            }
        }
        // Resends of type 5 or 6 finish here. A successful type 6 marks its invite notice and
        // refreshes GFNotifyMsg with mode 2. Then the first matching sentNums entry is dropped,
        // and the chat screen is left untouched.
        if (!(resend_Chat == null || (type != 5 && type != 6))) {
            if (state == 0 && type == 6) {
                ChatDao.updateInviteNotify(rowid, 1);
                GFNotifyMsg.refreshView(2, resend_Chat.getSound_secs(), 0, "" + extra);
            }
            for (int i = 0; i < ChatSender.sentNums.size(); i++) {
                if (((String) ChatSender.sentNums.get(i)).equals(rowid)) {
                    ChatSender.sentNums.remove(i);
                    return;
                }
            }
            return;
        }
        AppLog.logDebug(rGfid + " MsgStateChanged_SendMsgState " + sG, state + " rowid=" + rowid);
        // A true result means ChatActivity applied the state to a row on screen. Only then is the
        // database write for a resend record skipped.
        boolean handleRealMessageList = ChatActivity.SendMsgState(sGfid, rGfid, chatCid, rowid, state, messageId, time, extra, sG, remark);
        if (resend_Chat != null) {
            if (!handleRealMessageList) {
                ChatDao.updateChatStatus(resend_Chat.getCid(), state, messageId, time, extra, remark);
            }
            // remove(rowid) drops the first matching entry and the loop drops one more, so at most
            // two copies leave sentNums per call.
            ChatSender.sentNums.remove(rowid);
            for (int i = 0; i < ChatSender.sentNums.size(); i++) {
                if (((String) ChatSender.sentNums.get(i)).equals(rowid)) {
                    ChatSender.sentNums.remove(i);
                    break;
                }
            }
        } else if (chatCid.length() > 2 || FormatUtils.parseLong(chatCid) > 0) {
            ChatDao.updateChatStatus(chatCid, state, messageId, time, extra, remark);
            if (ChatActivity.getonView(sG, rGfid) && state == 2) {
                ChatActivity.sendHandler(12);
            }
        }
        // Types 29 and 30 only occur with a resend record. The retry or setMsg runs only while the
        // call screen for rGfid is shown.
        if (type == 29 || type == 30) {
            if (resend_Chat != null) {
                if (RtcActivity.getonView(sG, rGfid)) {
                    if (state == 1) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // a failed call signal is resent while it is less than a minute old
                        if (currentTimeMillis - FormatUtils.parseLong(resend_Chat.getNum()) < 60000) {
                            try {
                                // For example, a num stamped 30000 ms ago with state 1 is resent
                                // with the stored fields and the method returns. At 90000 ms the
                                // failure goes to RtcActivity.setMsg instead. A
                                // NumberFormatException from the resend is printed and ends the
                                // method.
                                ChatSender.sendMessage(type, resend_Chat.getCgfid(), resend_Chat.getCaccount(), resend_Chat.getContent(), resend_Chat.getNum(), resend_Chat.getCid(), resend_Chat.getSound_secs(), resend_Chat.getS_g(), resend_Chat.getFileType(), 0, "0");
                                return;
                            } catch (NumberFormatException e2) {
                                e2.printStackTrace();
                                return;
                            }
                        }
                    }
                    RtcActivity.setMsg(state, resend_Chat.getCid(), extra);
                }
            }
        }
    }

    /**
     * Reports a received message to the IM server through ImMessageCallback.imManager, setting
     * auth info with the current server time before the send. Nothing happens without a manager.
     */
    public void reportMessageStats(int loginGfid, int messageType, String msgId, int sGfid, int rGfid, int weltetec, int sG) {
        if (ImMessageCallback.imManager == null) {
            return;
        }
        String imBaseUrl = ApiUrls.getImBaseUrl();
        String readedSingleMessageUrl = ApiUrls.getReadedSingleMessageUrl();
        ImMessageCallback.imManager.setAuthInfo(AppState.loginSignId, AppState.loginSignKey, ApiRequester.getServerTime(), readedSingleMessageUrl, imBaseUrl);
        // sG 1 always targets the sender. sG 0 and 5 target the sender only when the user is the
        // receiver, and everything else targets the receiver. Example: sG 0, login 10, sender 20
        // and receiver 10 give 20.
        int targetGfid = sG == 1 || (sG == 5 ? loginGfid == rGfid : sG == 0 && loginGfid == rGfid) ? sGfid : rGfid;
        // "1" when the message is shown on screen right now
        String onView = (messageType != 5 && messageType != 6 && messageType != 7 && messageType < 300 || !GFNotifyMsg.getonView()) && !ChatActivity.getonView(sG, targetGfid) ? "0" : "1";
        // Types 5, 6 and 7 are reported whatever their id. Other types need an id longer than one
        // character after trimming, or one that parses above zero, so "0" is skipped and "7" is
        // sent.
        if (messageType != 5 && messageType != 6 && messageType != 7) {
            if (msgId.trim().length() > 1 || FormatUtils.parseLong(msgId) > 0L) {
                String[] ss = {msgId, String.valueOf(sGfid), String.valueOf(rGfid), String.valueOf(weltetec), String.valueOf(sG), String.valueOf(messageType), String.valueOf(loginGfid), onView};
                ImMessageCallback.imManager.sendMessages(ss);
            }
        } else {
            String[] ss = {msgId, String.valueOf(sGfid), String.valueOf(rGfid), String.valueOf(weltetec), String.valueOf(sG), String.valueOf(messageType), String.valueOf(loginGfid), onView};
            ImMessageCallback.imManager.sendMessages(ss);
        }
    }
}
