/*
 * Does the app's start-up work on a background thread. In a secondary process it only loads the
 * saved login user. In the main process it prepares a new database and waits briefly for the URL
 * config. It then starts the loaders for the user, menus, updates, regions, projects and other
 * lists, and ends with cache cleanup and log upload. initMenuSettings() seeds menu entries from a
 * bundled default when nothing is cached.
 */
package cn.pelranor.zsyl.qmdd.Thread;

import android.content.Context;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.api.ServantTypeApi;
import app.image.FileUploadHelper;
import app.log.AppLog;
import app.task.BrowDataLoader;
import app.task.CachedListLoader;
import app.task.DbWriteThread;
import app.task.HomeLatestLoader;
import app.task.MenuLoader;
import app.task.RealNameLoader;
import app.task.UpdateCheckThread;
import app.task2.ProjectLoader;
import app.task2.RegionSyncTask;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.DbOpenHelper;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartThread extends Thread {
    Context context;

    public StartThread(Context context) {
        this.context = context;
    }

    public static void initMenuSettings(){
        String newbase = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), 0, "90", "get_memu_setting");
        // Seeding runs only when no cached menu for id 90 exists, so this method never overwrites
        // an existing cache.
        if (!(newbase.length() > 0)) {
            JSONObject json=JsonBeanUtil.parseJsonObject(TextHelper.decodeBase64(DateTimeUtils.getCurrentContext().getString(R.string.default_menu_base)));
            JSONArray menu = JsonBeanUtil.getJsonArray(json, "datas");
            int menu_count = menu.length();
            for (int i = 0; i < menu_count; i++) {
                JSONObject menu_one = JsonBeanUtil.getJsonObjectAt(menu, i);
                // Entries whose datas field is null or missing store nothing.
                if (!menu_one.isNull("datas")) {
                    String id = JsonBeanUtil.getString(menu_one, "id");
                    // For id 60, the logo URL taken by MenuLoader is stored under its own tag in
                    // place of the entry JSON.
                    if(id.equals("60")) {
                        ChatDao.saveJsonData(0, id, "get_memu_setting_logo", MenuLoader.getLogoUrl(menu_one));
                    } else {
                        ChatDao.saveJsonData(0, id, "get_memu_setting", menu_one.toString());
                    }
                    ChatDao.saveJsonData(0, id, "get_memu_setting_name", JsonBeanUtil.getString(menu_one, "name"));
                    ChatDao.saveJsonData(0, id, "get_memu_setting_ver", JsonBeanUtil.getString(menu_one, "ver"));
                }
            }
        }
    }


    public  void cleanUploadedLogs(){
        String Sdcard1Str = StoragePaths.getFilesSubPath("qmdd_Log/");
        File dir1 =new File(Sdcard1Str);
        if(dir1.exists()&&dir1.isDirectory()){
            File[] files = dir1.listFiles();
            String lastlog=AppLog.getLogFileName();
            for(File file:files){
                // Skips the log file in current use and any file whose name contains qmdd_log or
                // nomedia.
                if(file.isFile() && !file.getPath().equals(lastlog) && file.getName().indexOf("qmdd_log")==-1&&file.getName().indexOf("nomedia")==-1){
                    String flag= FileUploadHelper.uploadFile(file.getPath(), "222", "779");
                    AppLog.logDebug("sendCash", file.getPath()+"->"+flag);
                    // A file is deleted only after upload returns a non-empty result, so a failed
                    // upload is tried again on a later start.
                    if(flag!=null&&flag.length()>0){
                        file.delete();
                    }
                }
            }
        }
    }

    public void run() {
        int i = 0;
        if (!QmddApplication.isMainProcess) {
            if (AppState.userId == 0) {
                ChatDao.loadLoginUser();
                return;
            }
            return;
        }
        if (DbOpenHelper.newDatabase) {
            if (AppState.userId == 0) {
                ChatDao.loadLoginUser();
            }
            // A freshly created database starts two DbWriteThread jobs.
            new DbWriteThread("gfchat", "data1").start();
            new DbWriteThread("im_notify", "notify").start();
        }
        // Waits at most three rounds of 500 ms and calls fetchUrlConfig each round while the
        // config is still missing. A fetch already running elsewhere returns at once, so the loop
        // simply waits for it. The steps below run even if the config is still null.
        while (ApiUrls.config == null && i < 3) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            i++;
            if (ApiUrls.config == null) {
                GetUrlThread.fetchUrlConfig(this.context, false);
            }
        }
        // The loaders that need a user run only when one is logged in.
        if (AppState.userId > 0) {
            RealNameLoader.startIfIdle();
            HomeLatestLoader.startIfIdle();
        }
        initMenuSettings();
        new MenuLoader("3,38,43,51,54,60,63,68,69,88,71,89,73,90,75,87", null, 0, false).start();
        UpdateCheckThread.startCheck(null, 0);
        CachedListLoader.reset();
        RegionSyncTask.startLoad(null, 0);
        ProjectLoader.startLoad(null, 0);
        BrowDataLoader.enqueue(null, 0);
        ServantTypeApi.loadServantType(0, 0).clear();
        // One-shot flag: it is cleared before the media repair, so the repair runs once for each
        // time the flag is set.
        if (AppState.flagAlpha) {
            AppState.flagAlpha = false;
            ChatDao.repairChatMedia();
        }
        DownloadVideoDb.cleanM3u8Cache();
        cleanUploadedLogs();
    }
}
