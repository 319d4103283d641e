/*
 * Builds album lists and pages of pictures and videos from the platform MediaStore, and lists or
 * searches non-media files on disk. loadAlbums groups media rows by bucket name into ImageBean
 * folders and puts a summary folder first. loadImages reads one newest-first page and wraps each
 * row in a FileInfo carrying a content URI; queryPage and queryAll reduce such pages to name
 * strings. searchFiles first lists the directory through listFiles, which records every listed
 * path in a shared map, then adds MediaStore non-media rows whose titles match and that the map
 * does not already hold, and sorts everything with fileOrder. On API 30 and later, grouping,
 * sorting and paging go through a query Bundle; on older versions they are spliced into the
 * selection and sort strings.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import app.dateutil.DateUtil;
import app.log.AppLog;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.bean.FileBean;
import cn.pelranor.zsyl.qmdd.tool.picture.FileInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.ImageBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class MediaLoader {

    // 加载文件夹
    public static ArrayList loadAlbums(Context context, int filetype){
        // Empties the local photo_cache table every time albums are reloaded, before any media
        // query runs.
        DatabaseManager.execSql("delete from photo_cache");
        ArrayList result = new ArrayList();
        HashMap map = new HashMap();//所有图片文件夹
        String bucketDisplayName;
        String bucketId;
        String selection;
        int videoCounts = 0;
        int imageCounts = 0;
        Uri allMediaContentUri;
        Cursor cur = null;
        // Because the query groups by bucket name, each result row is one folder: the count column
        // holds the number of matching rows in that bucket, and _ID and DATA come from a single
        // row of the group, whose id serves as the folder cover.
        String[] projection = new String[]{"count(bucket_display_name)", MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA};

        // filetype 2 selects video/mp4 rows with a positive duration, 1 selects image MIME types,
        // and any other value selects both. In every case buckets whose names start with a dot are
        // left out.
        if(filetype == 2){
            allMediaContentUri = MediaStore.Files.getContentUri("external");
            selection = MediaStore.Files.FileColumns.MIME_TYPE+" = 'video/mp4' and "+MediaStore.Files.FileColumns.DURATION+">0 and "+MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME+" not like '.%'";
        }else if(filetype == 1){
            allMediaContentUri = MediaStore.Files.getContentUri("external");
            selection = MediaStore.Files.FileColumns.MIME_TYPE+" like 'image/%' and "+MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME+" not like '.%'";
        }else{
            Uri videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = null;
            try {
                String[] projections = { "count(bucket_display_name)" };
                // Counts every video row with a positive duration for the all-videos pseudo
                // folder; unlike the mixed selection below, this count has no video/mp4
                // restriction.
                cursor = context.getContentResolver().query(videoContentUri, projections, MediaStore.Video.Media.DURATION+">0", null, null);
                if (cursor != null && cursor.moveToFirst()){
                    videoCounts = cursor.getInt(cursor.getColumnIndexOrThrow("count(bucket_display_name)"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The pseudo folder is added only when at least one video was counted; its empty
            // topImagePath and filetype 2 set it apart from real bucket folders.
            if(videoCounts > 0){
                ImageBean videosFolder = new ImageBean();
                videosFolder.folderName = context.getString(R.string.all_video);
                videosFolder.imageCounts = videoCounts;
                videosFolder.videoCounts = videoCounts;
                videosFolder.topImagePath = "";
                videosFolder.filetype = 2;
                result.add(videosFolder);
            }
            allMediaContentUri = MediaStore.Files.getContentUri("external");
            selection = "((" + MediaStore.Files.FileColumns.MIME_TYPE+" = 'video/mp4' and "+MediaStore.Files.FileColumns.DURATION+">0) or "+MediaStore.Files.FileColumns.MIME_TYPE+" like 'image/%' ) and "+MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME+" not like '.%'";
        }
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Video.Media.DATA);
                cur = context.getContentResolver().query(allMediaContentUri, projection, queryArgs, null);
            }else{
                // the group-by is smuggled into the selection on older platforms
                cur = context.getContentResolver().query(allMediaContentUri, projection, selection+" )  group by ("+MediaStore.Video.Media.BUCKET_DISPLAY_NAME, null, MediaStore.Video.Media.DATA);
            }
            if (cur != null && cur.moveToFirst()) {
                int countIndex = cur.getColumnIndexOrThrow("count(bucket_display_name)");
                int topImageIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID+"");
                int nameIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int idIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
                int pathIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                // One ImageBean per bucket. topImagePath holds the row id as decimal text rather
                // than a file path, and imageCounts accumulates the per-bucket counts so the
                // summary folder can show their total.
                do {
                    bucketId = cur.getString(idIndex);
                    bucketDisplayName = cur.getString(nameIndex);
                    long img_id = cur.getLong(topImageIndex);
                    int count = cur.getInt(countIndex);
                    ImageBean imageBean = new ImageBean(bucketId, bucketDisplayName);
                    imageBean.imageCounts = count;
                    imageBean.topImagePath = img_id+"";
                    map.put(bucketId, imageBean);
                    result.add(imageBean);
                    imageCounts += count;
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            // A failed query is only logged; whatever folders were read before the failure are
            // still returned together with the summary folder.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // The summary folder is inserted at index 0 after the all-videos folder was appended, so
        // the order is summary, all videos (mixed mode only), then buckets in query order.
        // videoCounts stays 0 unless filetype is mixed.
        ImageBean albumsFolder = new ImageBean();
        albumsFolder.folderName = context.getString(R.string.all_photo_album);
        albumsFolder.imageCounts = imageCounts;
        albumsFolder.videoCounts = videoCounts;
        albumsFolder.topImagePath = "";
        result.add(0, albumsFolder);
        return result;
    }

    /**
     * Returns up to limit FileInfo entries starting at offset, newest first by date_added. bucket
     * must not be null; an empty bucket means no folder filter.
     */
    public static ArrayList loadImages(Context context, String bucket, int offset, int limit, int filetype){
        ArrayList images = new ArrayList();
        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE};
        String selection;
        if(bucket.isEmpty()){
            selection = null;
        }else{
            selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME+"="+DatabaseUtils.sqlEscapeString(bucket);
        }
        // Used only before API 30, where it is appended to the sort order: limit 30 and offset 60
        // give "date_added desc limit 30 offset 60".
        String limitString = " limit "+limit+" offset "+offset;
        Uri photoUri = null;
        Cursor imagecursor = null;
        if(filetype == 2){
            photoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }else if(filetype == 1) {
            photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }else{
            photoUri = MediaStore.Files.getContentUri("external");
            // In mixed mode the media-type filter is joined to any bucket filter with " and ";
            // without a bucket it forms the whole selection.
            if(selection != null)
                selection += " and ";
            else
                selection = "";
            selection += "(("+MediaStore.Files.FileColumns.MIME_TYPE+" = 'video/mp4' and "+MediaStore.Files.FileColumns.DURATION+">0) or "+MediaStore.Files.FileColumns.MIME_TYPE+" like 'image/%' ) and "+MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME+" not like '.%'";
        }
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media.DATE_ADDED +" desc");
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
                imagecursor = context.getContentResolver().query(photoUri, projection, queryArgs, null);
            }else{
                String query = MediaStore.Images.Media.DATE_ADDED +" desc" + limitString;
                imagecursor = context.getContentResolver().query(photoUri, projection, selection, null, query);
            }
            if (imagecursor != null && imagecursor.moveToFirst()){
                int photoPathIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                int idIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                int sizeIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
                do {
                    String _path = imagecursor.getString(photoPathIndex);
                    long _id = imagecursor.getLong(idIndex);
                    // Rows whose paths fail isValidPath are skipped, so a page can hold fewer than
                    // limit entries even when more rows exist.
                    if(MediaFileUtils.isValidPath(_path)){
                        Uri uri;
                        // Every row of the video URI is a video; otherwise a case-insensitive
                        // .mp4 extension decides.
                        boolean is_video = filetype == 2 || _path.toLowerCase().endsWith(".mp4");
                        if(is_video){
                            // The URI is built from the row id under the video or image
                            // collection, which lets isVideoContentUri later tell the two apart by
                            // prefix.
                            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(_id));
                        }else{
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(_id));
                        }
                        // The final flag can be true only for a picture whose checkImage result is
                        // 0; for videos it is always false.
                        FileInfo imageBean = new FileInfo(uri, _path, is_video, imagecursor.getLong(sizeIndex), !is_video && MediaFileUtils.checkImage(_path, false) == 0);
                        images.add(imageBean);
                    }
                } while (imagecursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imagecursor != null) {
                imagecursor.close();
            }
        }
        return images;
    }

    /**
     * The paths of one loadImages page: pictures and videos (filetype 0) when mixed, else
     * pictures (filetype 1).
     */
    public static ArrayList<String> queryPage(Context context, String bucket, int offset, int limit, boolean mixed) {
        // Each string is getName() of a FileInfo built by loadImages, so rows that loadImages
        // skips leave no entry and the list may be shorter than limit.
        return pathsOf(loadImages(context, bucket, offset, limit, mixed ? 0 : 1));
    }

    /** The paths of every video, in one query. */
    public static ArrayList<String> queryAll(Context context) {
        // Offset 0 with Integer.MAX_VALUE as the limit makes a single unbounded page, and the
        // empty bucket removes the folder filter.
        return pathsOf(loadImages(context, "", 0, Integer.MAX_VALUE, 2));
    }

    private static ArrayList<String> pathsOf(ArrayList files) {
        ArrayList<String> paths = new ArrayList<String>();
        // The cast holds because loadImages adds nothing but FileInfo objects.
        for (Object file : files) paths.add(((FileInfo) file).getName());
        return paths;
    }

    /**
     * A plain prefix test on the string; the path must not be null.
     */
    public static boolean isContentUri(String path) {
        return path.startsWith("content:");
    }

    /**
     * Matches URIs that loadImages builds for videos, since they start with the video collection's
     * external content URI.
     */
    public static boolean isVideoContentUri(String path) {
        return path.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
    }

    /**
     * Entries with filetype -1, the directories from listFiles, come before all others; otherwise
     * entries are ordered by topImagePath, ignoring case.
     */
    static Comparator fileOrder = new Comparator() {
        public int compare(Object o1, Object o2) {
            return compareBeans((FileBean) o1, (FileBean) o2);
        }
        public int compareBeans(FileBean o1, FileBean o2) {
            if (o1.filetype == -1 && o2.filetype != -1)
                return -1;
            if (o1.filetype != -1 && o2.filetype == -1)
                return 1;
            return o1.topImagePath.toLowerCase().compareTo(o2.topImagePath.toLowerCase());
        }
    };
    /**
     * Rejects hidden entries and any name ending in .jpg, .jpeg, .png, .gif or .mp4 in any letter
     * case; other visible files and directories pass.
     */
    static FileFilter nonMediaFilter = new FileFilter() {
        public boolean accept(File file) {
            boolean visible = !file.isHidden();
            String filename = file.getName().toLowerCase();
            if(filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".gif"))
                visible = false;
            if(filename.endsWith(".mp4")) {
                visible = false;
            }
            return visible;
        }
    };

    public static ArrayList searchFiles(Activity activity, String filepath, String filename) {
        HashMap files = new HashMap();
        ArrayList result = listFiles(filepath, filename, files);
        Cursor mCursor = null;
        try {
            ContentResolver cr = activity.getContentResolver();
            Uri uri = null;
            uri = MediaStore.Files.getContentUri("external");
            // MEDIA_TYPE 0 selects rows that are not images, audio, video or playlists; the search
            // text is wrapped in % wildcards and escaped as one SQL string literal.
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE+"=0 and (title LIKE "+DatabaseUtils.sqlEscapeString("%"+filename+"%")+")";
            mCursor = cr.query(uri, new String[]{MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.PARENT, MediaStore.Files.FileColumns.MIME_TYPE}, selection, null, MediaStore.Files.FileColumns.TITLE);
            int data_index = mCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            int title_index = mCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);
            int size_index = mCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
            int date_index = mCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(data_index);
                // already listed from the directory itself
                if(files.get(path)!=null)
                    continue;
                File file = new File(path);
                // Hidden files and directories found by the search are dropped.
                if(!file.isHidden()&&!file.isDirectory()) {
                    FileBean bean = new FileBean();
                    bean.folderName = mCursor.getString(title_index);
                    bean.topImagePath = path;
                    bean.size = mCursor.getLong(size_index);
                    // DATE_MODIFIED is in seconds, so it is multiplied by 1000 before formatting:
                    // 1,700,000,000 becomes 1,700,000,000,000 milliseconds, formatted with the
                    // pattern from the date_ymdhms resource.
                    bean.modify_date = DateUtil.formatMillis(mCursor.getLong(date_index) * 1000L, QmddApplication.context.getString(R.string.date_ymdhms));
                    // Search hits take filetype 1, the same code listFiles gives non-media files,
                    // so fileOrder sorts them together with listed files.
                    bean.filetype = 1;
                    result.add(bean);
                }
            }
            mCursor.close();
        } catch (SQLiteException localSQLiteException) {
            // Both catch blocks close the cursor if it is still open and then null it, so the
            // finally block does nothing further; the entries gathered so far are still sorted and
            // returned.
            localSQLiteException.printStackTrace();
            if (mCursor != null) {
                if (mCursor.isClosed()) {
                    mCursor = null;
                } else {
                    mCursor.close();
                    mCursor = null;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            if (mCursor != null) {
                if (mCursor.isClosed()) {
                    mCursor = null;
                }  else {
                    mCursor.close();
                    mCursor = null;
                }
            }
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }

        // Sorts the directory entries and search hits together, putting directories first.
        Collections.sort(result, fileOrder);
        return result;
    }

    /**
     * Lists the direct children of filepath that pass nonMediaFilter. When files is non-null,
     * every entry added is recorded in it by absolute path and sorting is left to the caller; when
     * it is null, the list is sorted here.
     */
    public static ArrayList listFiles(String filepath, String filename, HashMap files){
        File base = new File(filepath);
        ArrayList result = new ArrayList();
        File[] images = base.listFiles(nonMediaFilter);
        if (images != null && images.length != 0) {
            for (final File img: images) {
                // Name matching is a case-sensitive substring test; a null or empty filename keeps
                // every entry.
                if(filename != null && filename.length() > 0 && img.getName().indexOf(filename) == -1)
                    continue;

                FileBean dir = new FileBean();
                dir.folderName = img.getName();
                dir.topImagePath = img.getAbsolutePath();
                if (img.isDirectory()) {
                    try {
                        // imageCounts becomes the number of children of this directory that pass
                        // the same filter; if listing the directory fails, the error is logged and
                        // imageCounts keeps its default.
                        File[] list = img.listFiles(nonMediaFilter);
                        dir.imageCounts = list.length;
                    } catch(Exception e) {
                        AppLog.printError("recursionFile", e);
                    }
                    // Marks directories so fileOrder places them first.
                    dir.filetype = -1;
                }else {
                    String filenames = img.getName().toLowerCase();
                    dir.size = img.length();
                    dir.modify_date = DateTimeUtils.formatDateTime(img.lastModified());
                    if (filenames.endsWith(".jpg") || filenames.endsWith(".jpeg") || filenames.endsWith(".png")) {
                        dir.filetype = 0;
                        continue;
                    } else if (filenames.endsWith(".gif")) {
                        dir.filetype = 0;
                        continue;
                    } else if (filenames.endsWith(".mp4")) {
                        dir.filetype = 2;
                        continue;
                    } else {
                        // Any remaining file counts as a plain non-media file, matching the
                        // filetype that searchFiles gives its hits.
                        dir.filetype = 1;
                    }
                }
                // Records only entries that are actually added, so searchFiles skips exactly the
                // paths already present in the result.
                if(files != null)
                    files.put(dir.topImagePath, true);
                result.add(dir);
            }
            if(files == null) {
                Collections.sort(result, fileOrder);
            }
        }

        return result;
    }
}
