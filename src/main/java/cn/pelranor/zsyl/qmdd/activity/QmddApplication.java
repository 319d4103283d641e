/*
 * Works out which process it is running in, then sets up only what that process needs.
 * attachBaseContext runs first: it stores the static context and finds the process name and
 * main-process flag. It installs MultiDex only in the main process and reads the version info.
 * onCreate starts push in the main process and the uni mini-program SDK in a ":gfc" process, and
 * sets up image loading, crash handling and a traffic log in every process. Other processes then
 * set storage paths and stop. The main process starts a one-second tick counter, opens the chat
 * database and calls init only once a stored agreement value exists.
 */
package cn.pelranor.zsyl.qmdd.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import androidx.multidex.MultiDex;

import cn.pelranor.zsyl.qmdd.Thread.GetUrlThread;
import cn.pelranor.zsyl.qmdd.Thread.StartThread;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;

import app.ui2.CrashHandler;

import app.text.CodeLogger;
import app.text.FormatUtils;
import app.text.NotificationHelper;
import app.text.ResourceUtils;

import app.push.PushInitializer;
import app.download.BaseUniModule;
import app.download.UniMpWgtManager;
import app.log.AppLog;
import app.log.FileLogger;
import app.imageload.ImageLoader;
import app.imageload.ImageRequest2;
import app.image.ImageCache;
import app.ui.SharedState;

public class QmddApplication extends  Application {
    public static final String TAG = "cn.pelranor.zsyl.qmdd.activity.QmddApplication";
    /**
     * Makes init run at most once per process.
     */
    private static boolean initialized=false;

    public static boolean isDebug= true;
    public static boolean hwrelease= true;

    /**
     * Set in attachBaseContext before anything else, because the static helpers such as init and
     * initStoragePaths read it.
     */
    public static Context context;
    public static String packgeName = "";
    public static String packgeName_res = "";
    public static int verId;
    public static String verName = "";


    public static int push;

    /**
     * Set by detectProcess and again in onCreate; TrafficStatistics reads it to count only this
     * app's traffic.
     */
    public static int uid;

    public static void TrafficStatistics(boolean isMainProcess){
        // mall is the whole device's received plus sent bytes, while rx_byte and tx_byte cover
        // only this uid. With 1000 received and 500 sent the log shows "=1500" next to the device
        // total.
        long mall=TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes();
        long rx_byte= TrafficStats.getUidRxBytes(uid);//获取总的接受字节数，包含Mobile和WiFi等
        long tx_byte=TrafficStats.getUidTxBytes(uid);//总的发送字节数，包含Mobile和WiFi等

        AppLog.reset(( isMainProcess?"main_process ":"")+uid+"获取总的接受字节数 "+ rx_byte+"+ 获取总的发送字节数 "+tx_byte+"="+(rx_byte+tx_byte)+"  all_total="+mall);


    }

    public DiskLruCache mDiskLruCache;
    /**
     * The app folder name is set from resources first, because the path helpers below build their
     * paths from it. ImageRequest2 also gets a placeholder drawable and two colours along with the
     * cache paths.
     */
    private static void initStoragePaths() {
        StoragePaths.appFolderName = context.getString(R.string.app_path);
        StoragePaths.getFilesDirPath();
        AppState.editedPicturesPath = StoragePaths.getCacheSubdir("qmdd_EditedPictures/");
        AppState.cachePath = StoragePaths.getFilesSubPath("qmdd_Cache/");
        AppState.fcCachePath = StoragePaths.getFilesSubPath("qmdd_Cache/Fc/");
        AppState.videoCachePath = StoragePaths.getFilesSubPath("qmdd_Cache/video/");
        AppState.cameraPath = StoragePaths.getFilesSubPath("qmdd_Camera/");
        AppState.videoPath = StoragePaths.getFilesSubPath("qmdd_Video/");
        AppState.recFilePath = StoragePaths.getFilesSubPath("qmdd_rec_file/");
        AppState.imagesPath = StoragePaths.getFilesSubPath("qmdd_Images/");
        AppState.audioPath = StoragePaths.getFilesSubPath("qmdd_Audio/");
        AppState.icCachePath = StoragePaths.getFilesSubPath(StoragePaths.imageCacheSubdir);
        StoragePaths.tempDirPath = StoragePaths.getFilesSubPath("res/");
        StoragePaths.logDirPath = StoragePaths.getFilesSubPath("ai/");
        ImageRequest2.configure(StoragePaths.filesDirPath, StoragePaths.getFilesSubPath("qmdd_Cache/"), StoragePaths.getFilesSubPath("qmdd_Video/"), StoragePaths.getFilesSubPath(StoragePaths.imageCacheSubdir),  R.drawable.lucid,context.getResources().getColor(R.color.white),context.getResources().getColor(R.color.orange_f7c37d));
        AppLog.logDir = StoragePaths.getFilesSubPath("qmdd_Log/");
    }
    /**
     * onCreate calls this only in the main process, after the stored agreement value is found to
     * be non-empty.
     */
    public static void init(){
        if(initialized){return;}
        FileLogger.enabled = true;
        // The flag is set before the threads start, so a second call returns at once.
        initialized=true;
        new GetUrlThread(context).start();
        initStoragePaths();
        DateTimeUtils.applyTimeZone();
        CodeLogger.logCodeCmp(context);
        StartThread start=new StartThread(context);
        start.start();

        NotificationHelper.createChannels(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so isMainProcess and pname are ready when onCreate branches
        // on them.
        super.attachBaseContext(base);
        context = this;
        detectProcess();
        Log.e("qmdd_fix "+isMainProcess, "attachBaseContext");
        if (isMainProcess) {
            MultiDex.install(this);
        }
        loadVersionInfo();
    }
    private void loadVersionInfo() {
        try {
            // If the lookup fails, verName keeps "" and verId keeps 0.
            PackageInfo packBaseInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            verName = packBaseInfo.versionName;
            verId = packBaseInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    public boolean isForeground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // It asks for at most one task, the top one, and reports false when none comes back.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list == null || list.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo info = list.get(0);
        ComponentName component = info.topActivity;
        String currentPackageName = component.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(this.getPackageName())) {
            return true;
        }
        return false;
    }


    public static boolean isMainProcess;
    public static String pname;

    /**
     * On API 33 and above the process name comes straight from the system; the main process is the
     * one whose name equals the package name. Below that, it scans the running processes for this
     * pid, records that name in pname and returns true only when the name equals the package name.
     */
    private boolean detectProcess() {

        packgeName = getPackageName();
        uid=android.os.Process.myUid();
        Log.e("IsMainProcess", "packgeName=" + packgeName);
        int nPid = android.os.Process.myPid();
        if (Build.VERSION.SDK_INT >= 33) {
            pname=android.os.Process.myProcessName();
            Log.e("IsMainProcess", pname);
            isMainProcess = pname.equals(packgeName);
            return isMainProcess;
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningProcess = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo process : runningProcess) {
            if (process.pid == nPid) {
                pname=process.processName;}
            Log.e("IsMainProcess", process.processName+" pid="+process.pid+" npid"+nPid);
            if (process.pid == nPid && packgeName.equals(process.processName)) {

                isMainProcess = true;
                return true;
            }
        }
        isMainProcess = false;
        return false;
    }

    /**
     * Loaded in onCreate; when it is null or empty, init is skipped for that launch.
     */
    public static String qmdd_agreement;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // ResourceUtils looks up resources under this fixed package name, not the one read at
        // runtime.
        packgeName_res = "cn.pelranor.zsyl.qmdd.activity";
        ResourceUtils.resPackageName=packgeName_res;
        AppLog.debug = true;
        AppLog.fileEnabled = true;
        AppState.appStarted =true;

        if(isMainProcess) {
            PushInitializer.initByManufacturer();
        }else {
            // Processes whose name contains ":gfc" register the status-bar module before starting
            // the mini-program SDK. A failed registration is only printed, and the SDK is still
            // started.
            if(pname.contains(":gfc")) {
                try {
                    WXSDKEngine.registerModule("StatusBarPlugin", BaseUniModule.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                initUniMp();
            }
        }
        // These three run in every process, before the main and other processes part ways below.
        ImageLoader.getInstance(context);
        ImageCache.init(context);

        CrashHandler handler = CrashHandler.getInstance();
        handler.init(context);


        packgeName = getApplicationInfo().packageName;
        uid=android.os.Process.myUid();
        TrafficStatistics(isMainProcess);
        // Other processes stop here, with logging and storage paths set up. They skip the tick
        // timer, the database and init.
        if(!isMainProcess) {
            FileLogger.enabled = true;
            initStoragePaths();
            return;
        }
        // The timer is created only when none exists, so a single timer advances
        // SharedState.timestamp.
        if(SharedState.appData==null) {
            // Counts elapsed seconds while the app runs
            SharedState.appData = new AdTimer(new AdTimer.TickListener() {
                @Override
                public void onTick() {
                    SharedState.timestamp++;
                }

            }, null, 0, 1000L);
            SharedState.appData.start();
        }
        if(isMainProcess) {
            ChatDao.refreshLoginUser(context);// db初始化
            qmdd_agreement=ChatDao.loadJsonBaseByTag(context,0,"qmdd_agreement","1");
        }
        // A null value becomes "" and has length 0, so the main process returns without calling
        // init.
        if( isMainProcess &&FormatUtils.nullToEmpty(qmdd_agreement).length()==0){ return;}
        init();
    }

    /**
     * The SDK is initialised without a capsule or background running. The callback arrives later,
     * and only on success does it ask UniMpWgtManager for the version.
     */
    private void initUniMp() {
        Log.e("uni_sdk DCUniMPSDK",pname+" initUniApp");
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(false)
                .setEnableBackground(false)
                .build();
        DCUniMPSDK.getInstance().initialize(this, config, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean success) {
                Log.e("uni_sdk DCUniMPSDK", success+" initialize");
                if(success){
                    UniMpWgtManager.getVersion();
                }

                Log.e("uni_sdk DCUniMPSDK", success+" initialize");
            }
        });
    }


}
