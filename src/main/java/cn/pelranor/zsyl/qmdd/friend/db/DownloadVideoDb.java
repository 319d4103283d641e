/*
 * Keeps a per-user video download history table and a file_cache table in step with the files on
 * storage, using static methods that build SQL text and run it through DatabaseManager. Readers
 * such as getDownloadVideoList, getDownloadVideoByUrl and the two definition updaters load rows,
 * then check each row's state and path against the file, its ".download" sibling and a path
 * remapped from the pictures directory to the files directory. They write corrections back through
 * updateFileCacheState, updateDownloadPath and disableDownload. Deleters read the affected rows
 * first, delete them, and then remove cached files and logo images that no remaining row still
 * refers to. Many history queries are filtered by the static AppState.userId, and most public
 * methods are static synchronized, so they run one at a time on the class lock.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import app.api.JsonBeanUtil;
import app.imageload.ImageRequest2;
import app.task2.DownloadThread;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;
import cn.pelranor.zsyl.qmdd.video.bean.VideoDownLoadBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class is abstract and has only static members, so it cannot be created directly and serves
 * as a holder for these helpers; its synchronized methods all lock the same class object, so a
 * call holding the lock blocks all the others.
 */
public abstract class DownloadVideoDb {
    /**
     * Quotes a value for direct use in SQL text: sqlEscapeString wraps it in single quotes and
     * doubles any inner quote, so O'Neil becomes 'O''Neil'. String.valueOf turns a null argument
     * into the text null, which is then quoted like any other value.
     */
    private static String sqlText(String value){
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The Context comes from DateTimeUtils and is used only to format the string resource, which
     * receives state first and url second.
     */
    public static synchronized void updateFileCacheState(String url, int state){
        Context context = DateTimeUtils.getCurrentContext();
        DatabaseManager.execSql(context.getString(R.string.dbupdate_file_cache_s,state,url));
    }

    /**
     * download_ids is pasted unquoted into an in (...) list, so it must be a comma-separated list
     * of numeric ids such as 4,7,9. The rows are read before the delete because afterwards nothing
     * would show which urls and logos they held.
     */
    public static synchronized void deleteDownloadVideosById(String download_ids){
        /*得到删除的列表*/
        ArrayList<HashMap<String,String>> datas = DatabaseManager.rawQueryList(null, "select logo,url,path from video_download_history where id in ("+download_ids+")");
        DatabaseManager.execResSqlArgs(R.string.dbdelete_download_video_by_id,download_ids);
        removeOrphanFiles(datas);
    }

    /**
     * Uses the same read, delete and clean order as deleteDownloadVideosById, limited to type 0
     * rows of the current user; video_ids is likewise a raw comma-separated list.
     */
    public static synchronized void deleteDownloadVideosByVideoId(String video_ids){
        ArrayList<HashMap<String,String>> datas = DatabaseManager.rawQueryList(null, "select logo,url,path from video_download_history where type=0 and gfid="+AppState.userId+" and video_id in ("+video_ids+")");
        DatabaseManager.execResSqlArgs(R.string.dbdelete_download_video_by_videoid,video_ids,AppState.userId);
        removeOrphanFiles(datas);
    }

    /**
     * Runs after the rows are deleted, so a count of zero means no remaining history row, of any
     * user or type, still points at that url or logo.
     */
    private static void removeOrphanFiles(ArrayList<HashMap<String,String>> datas){
        /*查询本人的下载列表是否还有存在*/
        ArrayList<String> del_files = new ArrayList<>();
        for(HashMap<String,String> item:datas){
            // Counts by url alone, so a file shared with another entry is kept.
            int rows = DatabaseManager.countRows("video_download_history", "url="+sqlText(item.get("url")),"id");
            if(rows==0){
                // Urls are only collected here; their cache entries are deleted after the loop.
                del_files.add(item.get("url"));
            }
            String logoName=item.get("logo");
            // A null or empty logo is skipped, since it names no image file.
            if(logoName!=null&&logoName.length()>0){
                rows = DatabaseManager.countRows("video_download_history", "logo="+sqlText(item.get("logo")),"id");
                if(rows==0){
                    // The image lives under AppState.videoCachePath, and
                    // ImageRequest2.buildFullPath joins that directory with the stored logo name.
                    MediaFileUtils.deleteFile(ImageRequest2.buildFullPath(AppState.videoCachePath,logoName));
                }
            }
        }

        /*删除孤立的文件记录*/
        for (String file_key:del_files){
            // Each orphaned url goes through deleteFileCache, which removes the local file, its
            // .download sibling and the cache record.
            deleteFileCache(file_key);
        }
    }
    /*
        清理m3u8文件的下载缓冲
     */
    public static void cleanM3u8Cache(){
        // The left join keeps only file_cache rows whose file_url contains .m3u8 and matches no
        // history url, so only playlist caches that no download entry refers to are selected;
        // file_path and size are selected but only file_url is used.
        String sql = "select file_cache.file_url,file_cache.file_path,file_cache.size from file_cache left join video_download_history on video_download_history.url=file_url where file_url like '%.m3u8%' and video_download_history.id is null";
        ArrayList<HashMap<String, String>> rows = DatabaseManager.rawQueryList(DateTimeUtils.getCurrentContext(), sql);
        for(HashMap<String,String> fileItem:rows){
            // This method is not synchronized itself, but each deleteFileCache call takes the
            // class lock in turn.
            deleteFileCache(fileItem.get("file_url"));
        }
    }

    /**清理指定的url缓存**/
    public static synchronized void deleteFileCache(String url){
        // The local path is resolved before the cache record is deleted, because getLocalFilePath
        // reads it from that record.
        String localPath = getLocalFilePath(url);
        MediaFileUtils.deleteFileOrDir(localPath);
        // The list readers keep partial files under the final name plus .download, so both names
        // are removed.
        MediaFileUtils.deleteFile(localPath+".download");
        DatabaseManager.execResSqlArgs(R.string.dbdelete_file_cache_all_by_url,url);
    }
    /**
     * Returns the size of the file at strPath, or the size of strPath plus .download when only
     * that file exists, and 0 when neither exists. A null strPath makes the File constructor throw
     * NullPointerException, which is caught and also yields 0.
     */
    public static long getFileSize(String strPath){
        try {
            File mfile = new File(strPath);
            if(mfile.exists()){
                return MediaFileUtils.getFileSize(mfile,null);
            }else {
                mfile = new File(strPath+".download");
                if(mfile.exists()){
                    return MediaFileUtils.getFileSize(mfile,null);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return (long)0;
    }
	/**
	 *获得直播/点播下载列表
	 **/
    public static synchronized ArrayList<DownloadVideoBean> getDownloadVideoList(int start_id, int pageSize){
        ArrayList<DownloadVideoBean> datas = new ArrayList<>();
        // limit start_id,pageSize is SQLite's offset,count form, so start_id is a row offset and
        // not an id: start_id 20 with pageSize 10 returns the 21st to 30th rows. Only type 1 rows
        // of the current user are listed, lowest state first and newest id first within a state.
        String sql = "select * from video_download_history where type=1 and gfid="+AppState.userId+" order by state,id desc limit "+start_id+","+pageSize;
        ArrayList<HashMap<String, String>> rows=DatabaseManager.rawQueryList(null, sql);
        int rowCount = rows.size();
        for(int i=0;i<rowCount;i++){
            DownloadVideoBean item = new DownloadVideoBean();
            // Column values are copied into the bean by matching names, so its getters reflect
            // this row.
            JsonBeanUtil.populateFromMap(rows.get(i),item);
            // Handles a stored path that isValidPath rejects. The branches below try, in order,
            // the directory check, a non-empty partial .download file, and a path remapped to the
            // files directory.
            if(!MediaFileUtils.isValidPath(item.getPath())){
                if(MediaFileUtils.isDirectoryPath(item.getPath())){
                    /*如果它是正在下载状态或已完成状态目录
                    * 要重设状态，状态为下载中时不重设，避免有误判
                    * **/
                    if(item.getState()==3||item.getState()==2){
                        item.setState((DownloadThread.isDownloading(item.getUrl())?0:1));
                        updateFileCacheState(item.getUrl(),item.getState());
                    }
                }else if(MediaFileUtils.isNonEmptyFile(item.getPath()+".download")){
                    Log.e("getDownloadlive ",item.getState()+" "+item.getPath());
                    if(item.getState()==3){
                        MediaFileUtils.renameFile(item.getPath()+".download",item.getPath());
                        item.setState(2);
                        updateFileCacheState(item.getUrl(),item.getState());
                    }else if(item.getState()==2){
                        MediaFileUtils.renameFile(item.getPath()+".download",item.getPath());
                    }
                }else {
                    //如果数据库的值是绝对路径，更换应用包名时找不到？？？
                    String localFile = item.getPath().replace(StoragePaths.getPicturesDir(), StoragePaths.getFilesDirPath());
                    if(MediaFileUtils.isValidPath(localFile)){
                        item.setPath(localFile);
                        updateDownloadPath(localFile,item.getUrl());
                    }
                    else{
                        /*不存在，当重设重状态*/
                        if(!DownloadThread.isDownloading(item.getUrl())){
                            if(item.getState()==2){
                                item.setState(3);
                            }
                            disableDownload(item.getUrl());
                        }
                    }
                }
            }else if(item.getState()==3){
                item.setState(2);
                updateFileCacheState(item.getUrl(),2);
            }else if(item.getState()==2){
            }else if(item.getSize()>getFileSize(item.getPath())){
                MediaFileUtils.renameFile(item.getPath(),item.getPath()+".download");
            }
            datas.add(item);
        }
        return datas;
    }
	/**得到下载实体信息**/
    public static synchronized DownloadVideoBean queryDownloadVideo(DownloadVideoBean videoItem){
        // Matches on user, url and type, and adds video_id and live_id for type 1. Only the first
        // matching row is used, and null is returned when no row matches.
        String condition = "gfid="+AppState.userId+" and url="+sqlText(videoItem.getUrl())+" and type="+videoItem.getType();
        if(videoItem.getType()==1){
            condition += " and video_id="+videoItem.getVideo_id()+" and live_id="+videoItem.getLive_id();
        }else {
            condition += " and video_id="+videoItem.getVideo_id()+" and (live_id="+videoItem.getLive_id()+" or url="+sqlText(videoItem.getUrl())+")";
        }
        DownloadVideoBean item = null;
        ArrayList<HashMap<String, String>> rows=DatabaseManager.rawQueryList(null, "select * from video_download_history where "+condition);
        if(rows.size()>0) {
            item = new DownloadVideoBean();
            JsonBeanUtil.populateFromMap(rows.get(0),item);
            // Unlike the list readers, this only tries the pictures-to-files remap and never
            // changes the state.
            if(!MediaFileUtils.isValidPath(item.getPath())){
                String filePath = item.getPath().replace(StoragePaths.getPicturesDir(), StoragePaths.getFilesDirPath());
                if(MediaFileUtils.isValidPath(filePath)){
                    item.setPath(filePath);
                    updateDownloadPath(filePath,item.getUrl());
                }
            }
        }
        return item;
    }
	/**更新下载实体信息的多个设置信息**/
    public static synchronized void updateLiveDefinitionStates(DownloadVideoBean videoItem, ArrayList<TCVDefinitionBean> definition_data){
        // Writes path and state into the caller's TCVDefinitionBean objects. Every definition
        // starts at state -1, so a definition without a history row still holds -1 when the method
        // returns.
        Log.e("getDownloadVideo","live_id="+videoItem.getLive_id());
        HashMap<String,TCVDefinitionBean> urlMap= new HashMap<>();
        StringBuffer dbstr=new StringBuffer();
                dbstr.append("select * from video_download_history where ");
                dbstr.append("gfid=");
                dbstr.append(AppState.userId);
                dbstr.append(" and type=");
                dbstr.append(videoItem.getType());
                dbstr.append(" and video_id="+videoItem.getVideo_id());
                dbstr.append(" and (");
        int defLength=definition_data.size();
        // Adds one quoted url= test per definition, joined by or, and maps each url to its bean so
        // that result rows can be matched back to it.
        for(int i=0;i<defLength;i++) {
            TCVDefinitionBean item = definition_data.get(i);
            if(i>0) {
                dbstr.append(" or ");
            }
            dbstr.append(" url=");
            dbstr.append(sqlText(item.url));
            urlMap.put(item.url,item);
            item.state=-1;
        }
        boolean videoIdSyncFlag = false;
        // Closes the or-group before the query runs.
        ArrayList<HashMap<String,String>> rows = DatabaseManager.rawQueryList(null, dbstr.append(")").toString());
        for(HashMap<String, String> row:rows) {
            // One row whose live_id differs from the caller's is enough to trigger the single
            // update after the loop.
            if(!videoIdSyncFlag&&!row.get("live_id").equals(videoItem.getLive_id())){
                videoIdSyncFlag = true;
            }
            String url = row.get("url");
            TCVDefinitionBean defItem = urlMap.get(url);
            // The recorded size, used below for the same partial-file check that the list readers
            // use.
            int sizeFile = FormatUtils.parseInt(row.get("size"));
            defItem.path= row.get("path");
            defItem.state=  FormatUtils.parseInt(row.get("state"));
            // Uses the same reconciliation as getDownloadVideoList, except that when the remapped
            // path is also missing, nothing is disabled.
            if(!MediaFileUtils.isValidPath(defItem.path)){
                if(MediaFileUtils.isDirectoryPath(defItem.path)){
                    if(defItem.state==3||defItem.state==2){
                        defItem.state=((!DownloadThread.isDownloading(url))?1:0);
                        updateFileCacheState(url,defItem.state);
                    }
                }else if(MediaFileUtils.isNonEmptyFile(defItem.path+".download")){
                    Log.e("getDownloadVideo",defItem.state+" "+defItem.path);
                    if(defItem.state==3){
                        MediaFileUtils.renameFile(defItem.path+".download",defItem.path);
                        defItem.state =2;
                        updateFileCacheState(url,2);
                    }else if(defItem.state==2){
                        MediaFileUtils.renameFile(defItem.path+".download",defItem.path);
                    }
                }else {
                    String filePath=defItem.path.replace(StoragePaths.getPicturesDir(), StoragePaths.getFilesDirPath());
                    if(MediaFileUtils.isValidPath(filePath)){
                        defItem.path=filePath;
                        updateDownloadPath(filePath,url);
                    }
                }
            }else if(defItem.state==3){
                defItem.state=2;
                updateFileCacheState(url,2);
            }else if(defItem.state==2){
            }else if(sizeFile>getFileSize(defItem.path)){
                MediaFileUtils.renameFile(defItem.path,defItem.path+".download");
            }
        }
        // The update runs once per call, with the caller's live_id, title and video_id filling the
        // resource's placeholders.
        if(videoIdSyncFlag){
            /*记录中的live_id与当前不同时，同步更新*/
            DatabaseManager.execResSqlFormatted(R.string.dbupdate_download_live_id, videoItem.getLive_id(), videoItem.getTitle(), videoItem.getVideo_id());
        }
    }
	/**点播方式状态的设置**/
    public static synchronized void updateVideoDownState(String video_id, VideoSerieBean videoItem){
        // Fills path and state of each definition in videoItem from type 0 rows for this user and
        // video_id, then sets videoItem.downState to a summary of those rows.
        HashMap<String,TCVDefinitionBean> urlMap= new HashMap<>();
        StringBuffer dbstr=new StringBuffer();
                dbstr.append("select * from video_download_history where ");
                dbstr.append("gfid=");
                dbstr.append(AppState.userId);
                dbstr.append(" and type=");
                dbstr.append(0);
                dbstr.append(" and video_id="+video_id);
                // The live_id filter is added only when videoItem.id is non-empty and not "0", so
                // an unset id matches rows with any live_id.
                if(videoItem.id.length()>0&&!videoItem.id.equals("0")){
                    dbstr.append(" and live_id="+videoItem.id);
                }
                dbstr.append(" and (");
        // Unlike updateLiveDefinitionStates, definition states are not reset first, so a
        // definition without a row keeps whatever state it had.
        int defLength=videoItem.definition_data.size();
        for(int i=0;i<defLength;i++) {
            TCVDefinitionBean item = videoItem.definition_data.get(i);
            if(i>0) {
                dbstr.append(" or ");
            }
            dbstr.append(" url=");
            dbstr.append(sqlText(item.url));
            urlMap.put(item.url,item);
        }
        /*下载状态*/
        int downState = -1;//-1无记录 0未完成 2有已下载完成的
        ArrayList<HashMap<String,String>> rows = DatabaseManager.rawQueryList(null, dbstr.append(")").toString());
        for(HashMap<String, String> row:rows) {
            String url = row.get("url");
            TCVDefinitionBean defItem = urlMap.get(url);
            // The parsed int is widened to long for the comparison with getFileSize.
            long sizeFile = FormatUtils.parseInt(row.get("size"));
            defItem.path= row.get("path");
            defItem.state=  FormatUtils.parseInt(row.get("state"));
            if(!MediaFileUtils.isValidPath(defItem.path)){
                if(MediaFileUtils.isDirectoryPath(defItem.path)){
                    if(defItem.state==3||defItem.state==2){
                        defItem.state=((!DownloadThread.isDownloading(url))?1:0);
                        updateFileCacheState(url,defItem.state);
                    }
                }else if(MediaFileUtils.isNonEmptyFile(defItem.path+".download")){
                    Log.e("getDownloadVideo 2",defItem.state+" "+defItem.path);
                    if(defItem.state==3){
                        MediaFileUtils.renameFile(defItem.path+".download",defItem.path);
                        defItem.state =2;
                        updateFileCacheState(url,2);
                    }else if(defItem.state==2){
                        MediaFileUtils.renameFile(defItem.path+".download",defItem.path);
                    }
                }else {
                    String filePath=defItem.path.replace(StoragePaths.getPicturesDir(), StoragePaths.getFilesDirPath());
                    if(MediaFileUtils.isValidPath(filePath)){
                        defItem.path=filePath;
                        updateDownloadPath(filePath,url);
                    }
                }
            }else if(defItem.state==3){
                defItem.state=2;
                updateFileCacheState(url,2);
            }else if(defItem.state==2){
            }else if(sizeFile>getFileSize(defItem.path)){
                MediaFileUtils.renameFile(defItem.path,defItem.path+".download");
            }
            // Once any row ends in state 2, the summary stays 2; otherwise any row makes it 0.
            // Rows in states 0, 2, 1 move it from -1 to 0, then 2, then 2; rows in states 1 and 3
            // give 0; no rows leave -1.
            if(downState==2 || defItem.state==2)
                downState=2;
            else{
                downState=0;
            }

        }
        videoItem.downState=downState;
    }
	/**通过URL得到点播下载实体信息**/
    public static synchronized DownloadVideoBean getDownloadVideoByUrl(String url) {
        // Looks up the current user's first row for url, of any type, and applies the list
        // readers' reconciliation without disabling entries whose files are missing. Returns null
        // when no row exists.
        DownloadVideoBean item = null;
        String sql = "select * from video_download_history where gfid="+AppState.userId+" and url="+sqlText(url);
        ArrayList<HashMap<String, String>> rows=DatabaseManager.rawQueryList(null, sql);
        if(rows.size()>0) {
            item = new DownloadVideoBean();
            JsonBeanUtil.populateFromMap(rows.get(0),item);
            if(!MediaFileUtils.isValidPath(item.getPath())){
                if(MediaFileUtils.isDirectoryPath(item.getPath())){
                    if(item.getState()==3||item.getState()==2){
                        item.setState(DownloadThread.isDownloading(item.getUrl())?0:1);
                        updateFileCacheState(item.getUrl(),item.getState());
                    }
                }else if(MediaFileUtils.isNonEmptyFile(item.getPath()+".download")){
                    Log.e("getDownloadVideobean",item.getState()+" "+item.getPath());
                    if(item.getState()==3){
                        MediaFileUtils.renameFile(item.getPath()+".download",item.getPath());
                        item.setState(2);
                        updateFileCacheState(item.getUrl(),2);
                    }else if(item.getState()==2){
                        MediaFileUtils.renameFile(item.getPath()+".download",item.getPath());
                    }
                }else {
                    String filePath=item.getPath().replace(StoragePaths.getPicturesDir(), StoragePaths.getFilesDirPath());
                    if(MediaFileUtils.isValidPath(filePath)){
                        item.setPath(filePath);
                        updateDownloadPath(filePath,url);
                    }
                }
            }else if(item.getState()==3){
                item.setState(2);
                updateFileCacheState(item.getUrl(),2);
            }else if(item.getState()==2){
            }else if(item.getSize()>getFileSize(item.getPath())){
                MediaFileUtils.renameFile(item.getPath(),item.getPath()+".download");
            }
        }
        return item;
    }
	
	/**
	 * 得到已经下载好的本地路径
	 * 把网络url转换为本地有效的路径
	 *@param url 要转换的网络url路径
	 **/
    public static synchronized String getLocalPathByUrl(String url) {
        // Only rows in state 2 count, and the user is not filtered. With no row, queryString
        // yields its empty default and the method falls through to return url.
        String localPath =DatabaseManager.queryString(null, "select path from video_download_history where state=2 and url="+sqlText(url),"path","");
        if(localPath.length()>0){
            if(MediaFileUtils.isValidPath(localPath)){
                return localPath;
            }else {
                // A stale stored path gets the pictures-to-files remap; when that file exists, the
                // corrected path is saved so the next call returns at the first check.
                localPath=localPath.replace(StoragePaths.getPicturesDir(), StoragePaths.getFilesDirPath());
                if(MediaFileUtils.isValidPath(localPath)){
                    updateDownloadPath(localPath,url);
                    return localPath;
                }
            }
        }
        // When no usable local copy is found, the network url itself is returned.
        return url;
    }
	/**
	 * 从file_cache表返回实际文件地址
	 * **/
    public static synchronized String getLocalFilePath(String file_path){
        // Reads file_path for the given value from file_cache through a string resource. The value
        // is returned only if it contains no http and starts with AppState.basePath; otherwise an
        // empty string comes back.
        String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_file_cache_local,file_path);
        String localPath=DatabaseManager.queryString(null, sql,"file_path","");
        if(localPath.length()>0){
            if(localPath.indexOf("http")==-1&&localPath.startsWith(AppState.basePath)){
                return localPath;
            }
        }
        return "";
    }
	/**
	 * 从file_cache表通过本地地址返回网络URL
	 * **/
    public static synchronized String getUrlByLocalPath(String local_path){
        // Does the reverse lookup of getLocalFilePath; only values starting with http are
        // returned, and anything else gives an empty string.
        String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_file_cache_url_by_local,local_path);
        String fileUrl=DatabaseManager.queryString(null, sql,"file_url","");
        if(fileUrl.length()>0){
            if(fileUrl.startsWith("http")){
                return fileUrl;
            }
        }
        return "";
    }
	/**分组显示下载列表**/
    public static synchronized ArrayList<VideoDownLoadBean> getDownloadVideoGroups(int start_id, int pageSize){
        ArrayList<VideoDownLoadBean> datas = new ArrayList<>();
        // Groups the current user's type 0 rows by video_id: id is the group's highest id, state
        // its lowest state, file_num its row count and finish_num its rows in state 2. States 2,
        // 2, 0 give state 0, file_num 3 and finish_num 2, and lower states sort first. start_id is
        // again a row offset.
        String sql = "select max(id) as id,video_id,live_id,title as video_title,program_title,logo as video_logo,url,path,sum(size) as file_size,min(state) as state,count(id) as file_num,sum((case when state=2 then 1 else 0 end)) as finish_num from video_download_history where gfid="+AppState.userId+" and type=0 group by video_id order by state,id desc limit "+start_id+","+pageSize;
        ArrayList<HashMap<String, String>> rows=DatabaseManager.rawQueryList(null, sql);
        int rowCount = rows.size();
        for(int i=0;i<rowCount;i++){
        	VideoDownLoadBean item = new VideoDownLoadBean();
            JsonBeanUtil.populateFromMap(rows.get(i),item);
            // The summed byte count is replaced by its formatted text, so after this line
            // file_size holds display text and not a number.
            item.file_size= FormatUtils.formatByteSize(item.file_size,"");
            datas.add(item);
        }
        return datas;
    }
	/**
	 * 下载项目清单
	 **/
    public static synchronized ArrayList<DownloadVideoBean> getDownloadVideosByVideoId(String video_id){
    	// Lists all type 0 rows of one video for the current user, reconciled row by row as in
    	// getDownloadVideoList, including disabling entries whose file is gone and that are not
    	// downloading.
    	ArrayList<DownloadVideoBean> datas = new ArrayList<>();
        String sql = "select * from video_download_history where type=0 and gfid="+AppState.userId+" and video_id="+video_id+" order by state,id desc ";
        ArrayList<HashMap<String, String>> rows=DatabaseManager.rawQueryList(null, sql);
        int rowCount = rows.size();
        for(int i=0;i<rowCount;i++){
        	DownloadVideoBean item = new DownloadVideoBean();
            JsonBeanUtil.populateFromMap(rows.get(i),item);
            if(!MediaFileUtils.isValidPath(item.getPath())){
                if(MediaFileUtils.isDirectoryPath(item.getPath())){
                    if(item.getState()==3||item.getState()==2){
                        item.setState(DownloadThread.isDownloading(item.getUrl())?0:1);
                        updateFileCacheState(item.getUrl(),item.getState());
                    }
                }else if(MediaFileUtils.isNonEmptyFile(item.getPath()+".download")){
                    Log.e("getvideoDownload ",item.getState()+" "+item.getPath());
                    if(item.getState()==3){
                        MediaFileUtils.renameFile(item.getPath()+".download",item.getPath());
                        item.setState(2);
                        updateFileCacheState(item.getUrl(),2);
                    }else if(item.getState()==2){
                        MediaFileUtils.renameFile(item.getPath()+".download",item.getPath());
                    }
                }else {
                    //如果数据库的值是绝对路径，更换应用包名时找不到？？？
                    String localFile = item.getPath().replace(StoragePaths.getPicturesDir(), StoragePaths.getFilesDirPath());
                    if(MediaFileUtils.isValidPath(localFile)){
                        item.setPath(localFile);
                        updateDownloadPath(localFile,item.getUrl());
                    }
                    else{
                        /*不存在，当重设重状态*/
                        if(!DownloadThread.isDownloading(item.getUrl())){
                            if(item.getState()==2){
                                item.setState(3);
                            }
                            disableDownload(item.getUrl());
                        }
                    }
                }
            }else if(item.getState()==3){
                item.setState(2);
                updateFileCacheState(item.getUrl(),2);
            }else if(item.getState()==2){
            }else if(item.getSize()>getFileSize(item.getPath())){
                MediaFileUtils.renameFile(item.getPath(),item.getPath()+".download");
            }

            datas.add(item);
        }
        return datas;
    }

	/**
	 *保存下载实体信息
	 **/
    public static synchronized boolean saveDownloadVideo(DownloadVideoBean item){
        // Returns false without touching the database for a null item or a null or empty url.
        boolean saveState=false;
        if(item==null)
            return saveState;
        if(FormatUtils.nullToEmpty(item.getUrl()).length()==0)
            return saveState;
        // The same condition serves as the lookup and as the update's where clause, so an update
        // rewrites every row that matched. Type 1 rows match on video_id; other types also match
        // on live_id.
        String sqlCondition = "gfid="+AppState.userId+" and url="+sqlText(item.getUrl())+" and type="+item.getType();
        if(item.getType()==1){
            sqlCondition += " and video_id="+item.getVideo_id()+" and url="+sqlText(item.getUrl());
        }else {
            sqlCondition += " and video_id="+item.getVideo_id()+" and live_id="+item.getLive_id()+" and url="+sqlText(item.getUrl());
        }
    	ArrayList<HashMap<String, String>> rows=DatabaseManager.rawQueryList(null, "select * from video_download_history where "+sqlCondition);
        String sql="";
        if(rows.size()==0){
            // With no match, a new row is inserted with every column. class_id is parsed to an
            // int, and text values go through sqlText.
            sql="insert into video_download_history (gfid,video_id,live_id,title,program_title,logo,definition,url,path,size,state,type,class_id,project_id)values("+AppState.userId+","+item.getVideo_id()+","+item.getLive_id()+","+sqlText(item.getTitle())+","+sqlText(item.getProgram_title())+","+sqlText(item.getLogo())+","+sqlText(item.definition)+","+sqlText(item.getUrl())+","+sqlText(item.getPath())+","+item.getSize()+","+item.getState()+","+item.getType()+","+FormatUtils.parseInt(item.getClass_id())+","+item.getProject_id()+")";
        }else{
            // For an existing match, title, logo, definition, url, path, size, state and ids are
            // rewritten, while gfid, type, class_id and project_id keep their stored values.
            sql="update video_download_history set title="+sqlText(item.getTitle())+",program_title="+sqlText(item.getProgram_title())+",logo="+sqlText(item.getLogo())+",definition="+sqlText(FormatUtils.nullToEmpty(item.definition))+",url="+sqlText(item.getUrl())+",path="+sqlText(item.getPath())+",size="+item.getSize()+",state="+item.getState()+",video_id="+item.getVideo_id()+" ,live_id="+item.getLive_id()+" where "+sqlCondition;
        }
        DatabaseManager.execSql(sql);
        // Re-reads the row for its side effect, which remaps and saves a stale path; the returned
        // bean is discarded.
        queryDownloadVideo(item);
        // Once past the two checks, the result is true whatever the statement did.
        return true;
    }

    public static synchronized String addFileCache(String localPath,String fileName,long fileSize){
        // Passes localPath as file_url and fileName as file_path to insertFileCache with renaming
        // on, and returns the file_path it settles on.
        return insertFileCache(localPath,fileName,fileSize,true);
    }
	/**
	 * 向file_cache表收入一记录，可以自适应文件重复
	 * **/
    public static synchronized String insertFileCache(String file_url,String file_path,long size,boolean isAutoRename){
        int itemIndex = 0;
        if(isAutoRename){
            // The name is split at its last dot, so video.mp4 gives base video and extension .mp4,
            // and a name with no dot gets an empty extension.
            int pos = file_path.lastIndexOf(".");
            String fileName = (pos==-1?file_path:file_path.substring(0,pos));
            String extName = (pos==-1?"":file_path.substring(pos,file_path.length()));
            // The query template receives file_url, file_path and the pattern video(%).mp4 built
            // from those parts; any rows it returns are treated as names already in use.
            String countSql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_file_cache_local_other,file_url,file_path,fileName+"(%)"+extName);
            ArrayList<HashMap<String, String>> rows = DatabaseManager.rawQueryList(null, countSql);
            if(rows.size()>0){
                /*取已用最大序号加1*/
                itemIndex=1;
                for (HashMap<String, String> row : rows) {
                    String curName = row.get("file_path");
                    int curPos;
                    if(curName.equals(file_path)){//本身不用算
                        curPos=0;
                    }else{
                        // Cuts off the base, both parentheses and the extension: for video(12).mp4
                        // (length 13), base length 5 and extension length 4 give substring(6, 8),
                        // which is 12.
                        String reNum = curName.substring(fileName.length()+1,curName.length()-extName.length()-1);//扣除头尾  得数字
                        curPos = FormatUtils.parseInt(reNum);
                    }
                    // Keeps the highest number seen plus one, so existing video.mp4 and
                    // video(2).mp4 give index 3 and the name video(3).mp4.
                    if(itemIndex<=curPos){
                        itemIndex=curPos+1;
                    }
                }
                fileName = fileName+"("+itemIndex+")"+extName;
                file_path=fileName;
            }
        }
        Context context = DateTimeUtils.getCurrentContext();
        // The insert receives an empty second value and the final, possibly renumbered path; the
        // same path is returned so that the caller stores the file under the recorded name.
        DatabaseManager.execSql(context.getString(R.string.dbinsert_file_cache,file_url,"",file_path,size));
        return file_path;
    }

	/**更新实际存放在存储上的地址**/
    public static synchronized void updateDownloadPath(String path,String url){
        // Path, url and the current user id fill the update template in that order.
        DatabaseManager.execResSqlFormatted(R.string.dbupdate_download_video_path, path, url, AppState.userId);
    }

	/**更新总路录文件大小**/
    public static synchronized void updateDownloadSize(long size,String url){
    	// Only size and url are passed; this template gets no user id.
    	DatabaseManager.execResSqlFormatted(R.string.dbupdate_download_video_size, size, url);
    }
	/**更新下载状态**/
    public static synchronized void updateDownloadState(int state,String url,String path){
    	// State, url, path and the user id fill the update template in that order.
    	DatabaseManager.execResSqlFormatted(R.string.dbupdate_download_video_state, state, url, path, AppState.userId);
    }
	/**从ID更新状态**/
    public static synchronized void updateDownloadStateById(int state,String id){
    	// Targets a single row by id, with no user filter.
    	DatabaseManager.execResSqlFormatted(R.string.dbupdate_download_video_state_by_id, state, id);
    }

	/**更新当前播放位置**/
    public static synchronized void updateDownloadWatchPos(String url,int watch_pos){
    	// The watch position, url and user id fill the template in that order.
    	DatabaseManager.execResSqlFormatted(R.string.dbupdate_download_video_watchpos, watch_pos, url, AppState.userId);
    }

	/**
	 * 禁用下载状态
	 **/
    public static synchronized void disableDownload(String url){
        // The file_cache state is set before the history update, and both are keyed by the same
        // url.
        updateFileCacheState(url,3);//file_cache置待下载3状态
        DatabaseManager.execSql(DateTimeUtils.getCurrentContext().getString(R.string.dbupdate_download_video_disableed, url));
    }

    /*更新file_cache表的本地路径和大小**/
    public static synchronized void updateFileCacheLocal(String file_url,long size,String path){

        Context context = DateTimeUtils.getCurrentContext();
        // The placeholders receive path, size and file_url in that order.
        DatabaseManager.execSql(context.getString(R.string.dbupdate_file_cache_local,path,size,file_url));
    }
}
