package cn.pelranor.zsyl.qmdd.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;

import app.text.MediaFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Storage directory resolution for media, caches and files.
 */
public abstract class StoragePaths {
	/** App folder name within storage roots / 存储目录下的 app 文件夹名称 */
	public static String appFolderName = "/qmdd/";
	public static String logDirPath;
	public static String filesDirPath;
	public static String externalStorageRoot;
	/** Pictures directory: absolute under the storage root, or relative from API 30 on. */
	private static String privatePicturesPath;
	public static String picturesSubdir;
	public static String externalCacheRoot;
	public static String cacheRoot;
	/** Image cache subdirectory. */
	public static String imageCacheSubdir = "qmdd_Cache/Ic/";

	public static String tempDirPath;


	/**
	 * Creates a file path under the files subdirectory, creating the file if it does not exist.
	 */
	public static String createCacheFile(String subPath, String fileName) {
		String path = buildFilePath(subPath, fileName);
		String sdState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			File file = new File(path);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	/**
	 * Returns (and lazily initializes) the aliVideo cache directory.
	 * 阿里视频直播的缓存路径
	 */
	public static String getAliVideoCacheDir() {
		if (cacheRoot == null) {
			String state = Environment.getExternalStorageState();
			if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
				cacheRoot = QmddApplication.context.getExternalCacheDir().getPath() + "/aliVideo/";
			} else {
				cacheRoot = QmddApplication.context.getCacheDir().getPath() + "/aliVideo/";
			}
		}
		return cacheRoot;
	}

	/**
	 * Returns a cache subdirectory for the given key, establishing the cache root lazily.
	 */
	public static String getCacheSubdir(String key) {
		if (externalCacheRoot == null) {
			String state = Environment.getExternalStorageState();
			if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
				externalCacheRoot = QmddApplication.context.getExternalCacheDir().getPath();
			} else {
				externalCacheRoot = QmddApplication.context.getCacheDir().getPath();
			}
		}
		return externalCacheRoot + File.separator + key + File.separator;
	}

	/**
	 * Returns the live-streaming cache directory.
	 */
	public static String getLiveCacheDir() {
		return getCacheSubdir("live");
	}

	/**
	 * Deletes the old "video" cache directory and returns the "video2" cache directory.
	 */
	public static String getVideoCacheDir() {
		MediaFileUtils.deleteFile(getCacheSubdir("video"));
		return getCacheSubdir("video2");
	}

	/**
	 * Returns (and lazily initializes) the app files root, ensuring it exists.
	 * files目录路径
	 */
	public static String getFilesDirPath() {
		if (filesDirPath == null) {
			// 外部存储是否可用
			String state = Environment.getExternalStorageState();
			if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
				filesDirPath = QmddApplication.context.getExternalFilesDir(null).getPath() + "/";
			} else {
				filesDirPath = QmddApplication.context.getFilesDir().getPath() + "/";
			}
		}
		AppState.basePath = filesDirPath;
		ensureDir(filesDirPath, false);
		return filesDirPath;
	}

	/**
	 * Joins a files-relative subdirectory with a filename, creating parents as needed.
	 * 在files目录中 指定一个子目录 再加上 指定的文件名 组合成路径
	 */
	public static String buildFilePath(String subPath, String fileName) {
		// 从一个指定的子目录获取文件路径
		String filesDirPath = getFilesSubPath(subPath);
		// 组合路径
		return filesDirPath + fileName;
	}

	public static String getPicturesDir() {
		if (picturesSubdir == null) {
			picturesSubdir = Environment.DIRECTORY_PICTURES + appFolderName;
		}
		if (externalStorageRoot == null) {
			externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		if (privatePicturesPath == null) {
			privatePicturesPath = externalStorageRoot + picturesSubdir;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				privatePicturesPath = picturesSubdir;
			}
		}
		return privatePicturesPath;
	}

	/**
	 * Checks whether a cached file exists and is non-empty.
	 * 判断文件是否存在并且文件大小不为0
	 */
	public static boolean isFileReady(String filePath) {
		if (filePath == null)
			return false;
		File file = new File(filePath);
		if (file.exists()) {
			if (file.isFile()) {
				if (file.length() == 0) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Creates a directory at {@code path}, optionally deleting an existing one.
	 * 判断文件夹是否存在
	 */
	public static boolean ensureDir(String path, boolean needDel) {
		return MediaFileUtils.createDirectory(path, needDel);
	}

	/**
	 * Returns the media save location for picture/video output; from API 29 the folder is registered in
	 * MediaStore and the relative path is returned.
	 *
	 * @param isVideo whether the media is a video file.
	 * @return the media save location.
	 */
	public static String getMediaSaveDir(boolean isVideo) {
		getPicturesDir();
		String dirPath = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
		dirPath = dirPath + appFolderName;

		int sdkV = Build.VERSION.SDK_INT;
		if (sdkV >= Build.VERSION_CODES.Q) {
			ContentResolver resolver = QmddApplication.context.getContentResolver();
			Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Files.FileColumns.TITLE, appFolderName);
			values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, dirPath);
			Uri inserted = resolver.insert(uri, values);
			if (inserted != null) {
				resolver.delete(inserted, null, null);
			}
			if (sdkV >= Build.VERSION_CODES.Q) {
				return dirPath;
			}
		}

		dirPath = externalStorageRoot + dirPath;
		ensureDir(dirPath, false);
		return dirPath;
	}

	/**
	 * Returns a files sub directory path with the app files root prefix applied.
	 */
	public static String getFilesSubPath(String path) {
		path = getFilesDirPath() + path;
		ensureDir(path, false);
		return path;
	}
}
