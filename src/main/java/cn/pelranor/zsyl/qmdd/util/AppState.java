/*
 * Holds process-wide static state: login and session values, comma-separated topic records,
 * storage paths built from one base directory, the open activity stack and cached screen metrics.
 * addEntry and removeEntryRaw keep each record string in step with push and IM topic
 * subscriptions, and they use containsEntry and removeFromRecord to match whole entries.
 * resetState clears the session fields and every record string. exitClient finishes every stacked
 * activity and then the given one. The path fields depend on static initializer order, because
 * basePath must already be set when they are built.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import app.log.AppLog;
import app.message.ImMessageCallback;
import app.push.PushTopicManager;

import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.bean.AddressBean;
import cn.pelranor.zsyl.qmdd.common.bean.RealNameInfo;
import cn.pelranor.zsyl.qmdd.bean.GFClubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Global app state: session values, subscription records, cached paths and screen metrics.
 */
public abstract class AppState {

    public static boolean activeState;

    /**
     * Comma-separated "Q" entries kept by addEntry and removeEntryRaw; starting from "", adding 12
     * gives ",Q12".
     */
    public static String queueRecord = "";

    public static Intent pendingIntent;

    /**
     * Records entries for "P" and for any prefix other than Q, C, LP and GE.
     */
    public static String pageRecord = "";

    public static Intent returnIntent;

    /**
     * Comma-separated record for the "C" prefix, in the same format as queueRecord.
     */
    public static String prefixCRecord = "";

    /**
     * Comma-separated record for the "LP" prefix.
     */
    public static String loopRecord = "";

    /**
     * Comma-separated record for the "GE" prefix.
     */
    public static String groupRecord = "";

    public static AddressBean addressBean;
    //真名信息
    public static RealNameInfo realNameInfo;

    public static String identityText;
    public static String hintText;
    public static boolean enabledState = true;
    public static boolean loadedState;
    public static boolean modeState;
    public static int selectedIndex = -1;
    public static String beanBalance = "0";
    public static int currentTabType = 122;
    public static boolean queryState;
    public static int stepValue = 1;
    public static int sizeValue;

    // 基础路径：由 StoragePaths.getFilesDirPath() 设置
    public static String basePath = StoragePaths.getFilesDirPath();

    public static boolean attachedState;
    public static String baseText = "";
    public static String sessionCode = "";
    public static int userAccount;
    public static int userId;
    public static String loginSignKey = "";
    public static String sessionLabel = "";
    public static String sessionTitle = "";
    public static String infoText = "";
    public static int pageValue = 1;
    public static int sessionType;
    public static String sessionNote = "";
    public static String sessionMark = "";
    public static String sessionTag = "";
    public static String sessionText = "";
    public static String loginSignId = "";
    public static int quantityValue;
    public static String remarkText = "";
    public static boolean syncState;
    public static int statusValue;
    public static boolean trackingEnabled = true;
    public static boolean updateEnabled = true;
    public static boolean visibleState;
    public static int waitValue;
    public static String extraText = "";
    public static boolean readyState;
    public static boolean autoEnabled = true;

    public static MallAddressInfo mallAddressInfo;

    public static List queueIds = new ArrayList();
    public static List pageIds = new ArrayList();

    // ----- 基础路径与应用状态：统一管理文件/缓存/运行标志 -----
    public static String icCachePath = basePath + "qmdd_Cache/Ic/";

    /**
     * Java runs static initializers in textual order, so every path field must stay below
     * basePath; placed above it, each would start with "null".
     */
    public static String cachePath = basePath + "qmdd_Cache/";

    public static String fcCachePath = basePath + "qmdd_Cache/Fc/";

    public static String videoCachePath = basePath + "qmdd_Cache/video/";

    public static String logPath = basePath + "qmdd_Log/";

    public static String audioPath = basePath + "qmdd_Audio/";

    public static String editedPicturesPath = basePath + "qmdd_EditedPictures/";

    public static String cameraPath = basePath + "qmdd_Camera/";

    public static String recFilePath = basePath + "qmdd_rec_file/";

    public static String videoPath = basePath + "qmdd_Video/";

    public static String imagesPath = basePath + "qmdd_Images/";

    public static boolean handledState = false;

    // 打开的 Activity，退出客户端时逐个关闭
    public static List<Activity> activityStack = new ArrayList<Activity>();

    public static Activity currentActivity = null;

    public static List activityList = new ArrayList();

    /**
     * Keyed by int gfid; removeFriendCache drops keys from this map and from entrySparse.
     */
    public static SparseArray queueSparse = new SparseArray();

    /**
     * removeFriendCache does not touch this map.
     */
    public static SparseArray pageSparse = new SparseArray();

    public static SparseArray entrySparse = new SparseArray();

    public static ArrayList cachedList = new ArrayList();

    /** Cached screen width. */
    public static int screenWidth = 360;

    /** Cached screen height. */
    public static int screenHeight = 640;

    /** Cached screen scale. */
    public static float screenScale = 1.0f;

    public static String titleText = "";

    public static String urlText = "";

    public static int versionValue = 0;

    public static ArrayList pendingList = new ArrayList();

    public static boolean pendingState = false;

    public static boolean refreshState = false;

    public static boolean alertState = false;

    public static boolean dialogState = false;

    public static String entryText = null;

    // ----- 登录用户与会话：每个含义一个字段 -----
    public static String userName = "";
    public static String userIcon = "";
    public static String userPic = "";
    public static int userSex;
    public static String userSign = "";
    public static int userVer;
    public static String password = "";
    public static int thirdType;
    public static String thirdInfo = "";
    public static int thirdSetLoginPs;
    public static int thirdLoginCount;
    public static String msgKey = "";
    public static String keySalt = "";
    public static String md5Salt = "";
    public static String signPrefix = "";
    public static boolean loggedIn;
    public static boolean loginVerified;
    public static boolean reloginNeeded;
    public static boolean loginRunning;
    public static boolean loginInfoLoaded;
    public static boolean loginExited;
    public static boolean needLogin;
    public static boolean passwordLogin;
    public static boolean switchingAccount;
    public static boolean accountChanged;
    public static int loginType;
    public static int loginState;
    public static int loginLout;
    public static int loginLoutState;
    public static int loginPasswordUnset;
    public static int loginIndex;
    public static int loginStep;
    public static int imLoginState;
    public static String loginDate = "";
    public static String loginInput = "";
    public static String loginText = "";
    public static String realSetLastTime = "";
    public static String realSetNotify = "";
    public static String liveRemindTags = "";
    public static String crowdKeys = "";
    public static String customerServiceKeys = "";
    public static String sessionInfo = "";
    public static int projectId;
    public static String projectName = "";
    public static String currentPageTag = "";
    public static int statusBarHeight;
    public static int runState;
    public static int restartMode;
    public static int linkState;
    public static int connectState;
    public static int connectMode;
    public static int notifyState;
    public static int lastState;
    public static boolean isBackground;
    public static boolean screenOn;
    public static int dataVersion;
    public static int appId;
    public static int urlId;
    public static int interceptType;
    public static String interceptInfo = "";
    public static int filterMode;
    public static int reloadCount;
    public static int DEFAULT_DISPLAY_MODE;
    public static int baseWidth;
    public static int baseHeight;
    public static int bgWidth;
    public static int bgHeight;
    public static String fileNamePrefix = "";
    public static String backgroundUrl = "";
    public static String moodPic = "";
    public static String myIconBg = "";
    public static String defaultO = "";
    public static String stringG = "";
    public static String collectChangeId;
    public static String recycleImagePath = "";
    public static String cachedBitmapKey = "";
    public static String cachedImagePath = "";
    public static String cachedExtra = "";
    public static String cachedText = "";
    public static int cachedNumber;
    public static Object resumeData;
    public static boolean appStarted;
    public static boolean flagA;
    public static boolean flagAlpha;
    public static boolean flagT = true;
    public static boolean flagU = true;
    public static boolean flagV;
    public static boolean callEnabled;
    public static boolean digitalEnabled = true;
    public static boolean returnResultDirectly;
    public static boolean cartChanged;
    public static boolean orderChanged;
    public static boolean orderUpdated;
    public static boolean chatListChanged;
    public static boolean messagesChanged;
    public static boolean messagesSent;
    public static boolean moodPublished;
    public static boolean crowdExited;
    public static boolean dataChanged;
    public static boolean dataLoaded;
    public static boolean needRefresh;
    public static boolean refreshOnResume;
    public static boolean reloadOnResume;
    public static boolean shareFinished;
    public static boolean shareSucceeded;
    public static boolean exitApp;
    public static boolean exitFlag;
    public static boolean exitToHome;
    public static boolean finishAll;
    public static boolean finishAlbum;
    public static boolean finishFlag;
    public static boolean finishOnResume;
    public static boolean finishPending;
    public static boolean finishWhenLoggedOut;
    public static boolean shouldFinish;
    public static boolean needFinish;
    public static boolean pendingFinish;
    public static boolean closeAllPages;
    public static boolean closeInvitePages;
    public static boolean closeLogin;
    public static boolean closeOnResume;
    public static boolean closePayPage;
    public static ArrayList<GFClubFilter> rankFilterList = new ArrayList<GFClubFilter>();
    public static ArrayList<GFClubFilter> filterItems = new ArrayList<GFClubFilter>();
    public static ArrayList chatRecords = new ArrayList();
    public static ArrayList sentRowids = new ArrayList();
    public static ArrayList pendingMessages = new ArrayList();
    public static ArrayList pendingGfids = new ArrayList();
    public static ArrayList pendingUserIds = new ArrayList();
    public static ArrayList pendingItems = new ArrayList();
    public static ArrayList cachedItems = new ArrayList();
    public static ArrayList cacheList = new ArrayList();
    public static ArrayList tempList = new ArrayList();

    /** Drops a friend from the cached friend lists. */
    public static void removeFriendCache(int gfid) {
        // SparseArray.remove does nothing for a missing key, so removing an unknown gfid is
        // harmless.
        queueSparse.remove(gfid);
        entrySparse.remove(gfid);
    }

    /**
     * Forwards straight to AppLog.logRecord with the same tag and message.
     */
    public static final void logEvent(String tag, String messages) {
        AppLog.logRecord(tag, messages);
    }


    /**
     * Finishes the stacked activities first, then the given context if it is an Activity.
     */
    public static final void exitClient(Context context) {
        finishAllActivities(context);
    }

    /**
     * The int is turned into a decimal string and given the "Q" prefix, so 12 becomes the entry
     * "Q12".
     */
    public static void addQueueId(int i) {
        addEntry(String.valueOf(i), "Q");
    }

    /**
     * Same as addQueueId but uses the "P" prefix, so 12 becomes "P12".
     */
    public static void addPageId(int i) {
        addEntry(String.valueOf(i), "P");
    }

    /**
     * Adds the prefixed entry to the matching record and subscribes its topic.
     */
    public static void addEntry(String value, String prefix) {
        // An empty value would record and subscribe a bare prefix, so it is skipped. A null value
        // throws here.
        if (value.equals("")) {
            return;
        }
        // The prefix is joined before the duplicate check, so "Q12" and "P12" count as different
        // entries.
        value = prefix + value;
        if (prefix.equals("Q")) {
            if (containsEntry(queueRecord, value)) {
                return;
            }
            // The comma goes in front, so the first entry leaves a leading comma (",Q12").
            // containsEntry and removeFromRecord allow for this.
            queueRecord += "," + value;
        } else if (prefix.equals("C")) {
            if (containsEntry(prefixCRecord, value)) {
                return;
            }
            prefixCRecord += "," + value;
        } else if (prefix.equals("LP")) {
            if (containsEntry(loopRecord, value)) {
                return;
            }
            loopRecord += "," + value;
        } else if (prefix.equals("GE")) {
            if (containsEntry(groupRecord, value)) {
                return;
            }
            groupRecord += "," + value;
        } else {
            if (containsEntry(pageRecord, value)) {
                return;
            }
            pageRecord += "," + value;
        }
        // This line runs only for a new entry, because every duplicate returned above; each topic
        // is therefore subscribed once per record insertion.
        PushTopicManager.subscribeTopic(value);
        // If no IM manager exists, only the push topic is subscribed.
        if (ImMessageCallback.imManager != null) {
            ImMessageCallback.imManager.addTopic(value);
        }
    }

    /**
     * Wraps the record in commas and searches for ",entry,", so only whole entries match: ",Q12"
     * becomes ",,Q12,", which contains ",Q12," but not ",Q1,".
     */
    public static boolean containsEntry(String records, String entry) {
        return new StringBuffer(",").append(records).append(",").toString().indexOf("," + entry + ",") != -1;
    }

    /**
     * Clears the user ids, session strings, all five topic records and realNameInfo. It makes no
     * unsubscribe calls, and the other login flags stay as they are.
     */
    public static void resetState() {
        userId = 0;
        userAccount = 0;
        sessionLabel = "";
        loginSignId = "";
        loginSignKey = "";
        sessionTitle = "";
        sessionCode = "";
        sessionText = "";
        sessionTag = "";
        sessionMark = "";
        sessionType = 0;
        sessionNote = "";
        queueRecord = "";
        pageRecord = "";
        prefixCRecord = "";
        loopRecord = "";
        groupRecord = "";
        realNameInfo = null;
    }

    public static void removeQueueId(int i) {
        removeEntryRaw(String.valueOf(i), "Q");
    }

    public static void removePageId(int i) {
        removeEntryRaw(String.valueOf(i), "P");
    }

    /**
     * Removes the prefixed entry from the matching record and unsubscribes its topic.
     */
    public static void removeEntryRaw(String value, String prefix) {
        // Rebuilds the entry exactly as addEntry stored it, so that removeFromRecord can find it.
        value = prefix + value;
        if (prefix.equals("Q")) {
            queueRecord = removeFromRecord(queueRecord, value);
        } else if (prefix.equals("C")) {
            prefixCRecord = removeFromRecord(prefixCRecord, value);
        } else if (prefix.equals("LP")) {
            loopRecord = removeFromRecord(loopRecord, value);
        } else if (prefix.equals("LP")) {
            loopRecord = removeFromRecord(loopRecord, value);
        } else if (prefix.equals("GE")) {
            groupRecord = removeFromRecord(groupRecord, value);
        } else {
            pageRecord = removeFromRecord(pageRecord, value);
        }
        // Unsubscribes whether or not the entry was present in the record.
        PushTopicManager.unsubscribeTopic(value);
        if (ImMessageCallback.imManager != null) {
            ImMessageCallback.imManager.removeTopic(value);
        }
    }

    /**
     * Removes an entry from a comma separated record; returns the record unchanged if it is absent.
     */
    public static String removeFromRecord(String record, String entry) {
        // Wraps the record in commas so that the match works on whole entries, as in
        // containsEntry.
        String wrapped = new StringBuffer(",").append(record).append(",").toString();
        entry = "," + entry + ",";
        // If the entry is absent, the record is returned unchanged.
        if (wrapped.indexOf(entry) != -1) {
            // Starts from "" so that removing the only entry leaves an empty record. For example,
            // ",Q12" becomes ",,Q12,", then ",," after the replace, "," after trimming the front,
            // and finally "".
            record = "";
            // Replaces every occurrence. For example, ",Q12,Q7" becomes ",,Q12,Q7,", then ",,Q7,",
            // and after trimming both ends the result is ",Q7", which keeps addEntry's
            // leading-comma format.
            wrapped = wrapped.replace(entry, ",");
            if (wrapped != null && wrapped.length() > 0 && !wrapped.equals(",")) {
                if (wrapped.substring(0, 1).equals(",")) {
                    wrapped = wrapped.substring(1);
                }
                int length = wrapped.length();
                if (length > 0 && wrapped.substring(length - 1, length).equals(",")) {
                    record = wrapped.substring(0, length - 1);
                } else {
                    record = wrapped;
                }
            }
        }
        return record;
    }

    /**
     * Walks the stack from the top down, removing and finishing each non-null activity. Going
     * backwards means removals do not shift indexes that are still to be visited. Null slots stay
     * in the list.
     */
    private static void finishAllActivities(Context context) {
        Log.d("ClientBasePage", "----- exitClient -----" + AppState.activityStack.size());
        for (int size = activityStack.size() - 1; size >= 0; size--) {
            if (activityStack.get(size) != null) {
                ((Activity) AppState.activityStack.remove(size)).finish();
                Log.d("exitClient", "exit" + size);
            }
        }
        // The caller's own activity is finished last; it may not be on the stack.
        if (context != null && (context instanceof Activity)) {
            ((Activity) context).finish();
        }
    }
}
