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

import java.util.ArrayList;
import java.util.List;

/**
 * Global app state: session values, subscription records, cached paths and screen metrics.
 */
public abstract class AppState {

    public static boolean activeState;

    public static String queueRecord = "";

    public static Intent pendingIntent;

    public static String pageRecord = "";

    public static Intent returnIntent;

    public static String prefixCRecord = "";

    public static String loopRecord = "";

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
    public static String countText = "0";
    public static int limitValue = 122;
    public static boolean queryState;
    public static int stepValue = 1;
    public static int sizeValue;

    // 基础路径：由 StoragePaths.getFilesDirPath() 设置
    public static String basePath;

    public static boolean attachedState;
    public static String baseText = "";
    public static String sessionCode = "";
    public static int sessionCount;
    public static int sessionLevel;
    public static String sessionKey = "";
    public static String sessionLabel = "";
    public static String sessionTitle = "";
    public static String infoText = "";
    public static int pageValue = 1;
    public static int sessionType;
    public static String sessionNote = "";
    public static String sessionMark = "";
    public static String sessionTag = "";
    public static String sessionText = "";
    public static String sessionValue = "";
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
    public static List activityStack = new ArrayList();

    public static Activity currentActivity = null;

    public static List activityList = new ArrayList();

    public static SparseArray queueSparse = new SparseArray();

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

    public static final void logEvent(String tag, String messages) {
        AppLog.logRecord(tag, messages);
    }


    public static final void exitClient(Context context) {
        finishAllActivities(context);
    }

    public static void addQueueId(int i) {
        addEntry(String.valueOf(i), "Q");
    }

    public static void addPageId(int i) {
        addEntry(String.valueOf(i), "P");
    }

    /**
     * Adds the prefixed entry to the matching record and subscribes its topic.
     */
    public static void addEntry(String value, String prefix) {
        if (value.equals("")) {
            return;
        }
        value = prefix + value;
        if (prefix.equals("Q")) {
            if (containsEntry(queueRecord, value)) {
                return;
            }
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
        PushTopicManager.subscribeTopic(value);
        if (ImMessageCallback.imManager != null) {
            ImMessageCallback.imManager.addTopic(value);
        }
    }

    public static boolean containsEntry(String records, String entry) {
        return new StringBuffer(",").append(records).append(",").toString().indexOf("," + entry + ",") != -1;
    }

    public static void resetState() {
        sessionLevel = 0;
        sessionCount = 0;
        sessionLabel = "";
        sessionValue = "";
        sessionKey = "";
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
        PushTopicManager.unsubscribeTopic(value);
        if (ImMessageCallback.imManager != null) {
            ImMessageCallback.imManager.removeTopic(value);
        }
    }

    /**
     * Removes an entry from a comma separated record; returns the record unchanged if it is absent.
     */
    public static String removeFromRecord(String record, String entry) {
        String wrapped = new StringBuffer(",").append(record).append(",").toString();
        entry = "," + entry + ",";
        if (wrapped.indexOf(entry) != -1) {
            record = "";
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

    private static void finishAllActivities(Context context) {
        Log.d("ClientBasePage", "----- exitClient -----" + AppState.activityStack.size());
        for (int size = activityStack.size() - 1; size >= 0; size--) {
            if (activityStack.get(size) != null) {
                ((Activity) AppState.activityStack.remove(size)).finish();
                Log.d("exitClient", "exit" + size);
            }
        }
        if (context != null && (context instanceof Activity)) {
            ((Activity) context).finish();
        }
    }
}
