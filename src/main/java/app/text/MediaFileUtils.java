/*
 * Static helpers for local media files: path checks, cache-style file naming, copying, deleting,
 * sizing and free-space queries, and export into the shared gallery. Cache names come from
 * buildFileName, which hashes a cleaned path with Md5Util and keeps the extension, and
 * copyFileToDir, copyFileToDirectoryOpt and download place files under those names. Many methods
 * check FileLogger.enabled first and do nothing, returning false, 0 or the input, when it is
 * false. The int results use 1 for success or found and 0 for failure or absent, while copyFile
 * and copyFileToMediaStore also return -1 when the destination already exists. Gallery export uses
 * MediaStore on Android Q and later and a plain copy plus gallery scan before Q.
 */
package app.text;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.MediaStore;

import app.imageload.BitmapLoader;
import app.log.FileLogger;
import app.ui2.Md5Util;
import cn.pelranor.zsyl.image.ImageFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public abstract class MediaFileUtils {

	/**
	 * True for an existing directory or a non-empty file; a zero-length file counts as invalid, so
	 * copy helpers treat it as absent and may overwrite it.
	 */
	public static boolean isValidPath(String filePath) {
		if (filePath != null && !filePath.isEmpty()) {
			File f = new File(filePath);
			return f.exists() && (!f.isFile() || f.length() != 0);
		}
		return false;
	}

	/**
	 * The marker name is appended directly to path, so path should end with a separator: "/a/b/"
	 * yields "/a/b/.nomedia". For an existing directory the marker is added or removed to match
	 * isAddNoMedia. File.mkdir creates only the last level, so a missing parent makes this return
	 * false.
	 */
	public static boolean createDirectory(String path, boolean isAddNoMedia) {
		if (!FileLogger.enabled) return false;
		if(path.length() > 0) {
			File file = new File(path);
			boolean isExist = file.exists();
			if(isExist){
				if (isAddNoMedia) {
					createNoMediaFile(path);
				} else {
					removeNoMediaFile(path);
				}
			}else {
				isExist = file.mkdir();
				if (isAddNoMedia && isExist) {
					createNoMediaFile(path);
				}
			}
			return isExist;
		}
		return false;
	}

	public static boolean isDirectoryPath(String filePath) {
		if (!FileLogger.enabled) return false;
		if (filePath != null) {
			File f = new File(filePath);
			return f.exists() && !f.isFile();
		}
		return false;
	}

	public static boolean isNonEmptyFile(String filePath) {
		if (!FileLogger.enabled) return false;
		if (filePath != null) {
			File f = new File(filePath);
			return f.exists() && !f.isDirectory() && f.length() != 0;
		}
		return false;
	}

	/**
	 * Three cases after cleaning: no dot, as in "/a/file", keeps the plain name "file"; a dot only
	 * before the last slash, as in "/a.b/file", gives md5("file"); otherwise "/x/pic.jpg" gives
	 * md5("/x/pic") + ".jpg".
	 */
	public static String buildFileName(String orginalUrl) {
		String result;
		String url = PathUtils.cleanPath(orginalUrl);
		if (url.length() > 0) {
			int dotIndex = url.lastIndexOf(".");
			int lastSeparatorIndex = url.lastIndexOf("/");
			if (dotIndex == -1) {
				result = getFileName(url);
			} else if (dotIndex < lastSeparatorIndex) {
				String fileName = getFileName(url);
				result = Md5Util.md5(fileName);
			} else {
				String encodedPart = Md5Util.md5(url.substring(0, dotIndex));
				String suffix = url.substring(dotIndex);
				result = encodedPart + suffix;
			}
		} else {
			result = "";
		}
		return result.trim();
	}

	/**
	 * The result keeps the leading dot: "/a/b.png" gives ".png". A dot before the last slash, as
	 * in "/a.b/c", or at index 0, as in ".hidden", yields defaultExtension.
	 */
	public static String getFileExtension(String path, String defaultExtension) {
		String realPath = PathUtils.cleanPath(path);
		String extension = defaultExtension;
		if (realPath.length() > 0) {
			int dotIndex = realPath.lastIndexOf(".");
			if (dotIndex > 0 && dotIndex > realPath.lastIndexOf("/") && dotIndex < realPath.length()) {
				extension = realPath.substring(dotIndex, realPath.length());
			}
		}
		return extension.trim();
	}

	/**
	 * Returns the text after the last slash, or "" when the cleaned path has no slash at all, so
	 * "name.jpg" gives "".
	 */
	public static String getFileName(String path) {
		String realPath = PathUtils.cleanPath(path);
		String result = "";
		if (realPath.length() > 0 && realPath.lastIndexOf("/") != -1) {
			result = realPath.substring(realPath.lastIndexOf("/") + 1);
		}
		return result.trim();
	}

	/**
	 * Hashes the whole cleaned path, extension included; an empty path stays empty.
	 */
	public static String getFileNameWithoutExtension(String path) {
		String realPath = PathUtils.cleanPath(path);
		return realPath.length() > 0 ? Md5Util.md5(realPath) : realPath;
	}

	public static String getFileNamePrefixForCacheCheck(String fileName) {
		return getFileNameWithoutExtension(fileName) + "_";
	}

	public static boolean hasEnoughSpace(String path, long requiredSize) {
		long availableSpace = getAvailableSpace(path);
		return availableSpace >= requiredSize;
	}

	/**
	 * Same as checkImage with AVIF/HEIC files accepted.
	 */
	public static int checkImageValid(String filePath) {
		return checkImage(filePath, true);
	}

	/**
	 * A path for which BitmapLoader.mediaTypeOf returns 2 counts as valid without the file being
	 * read. Other files are decoded for bounds only, reading just the header, and pass when both
	 * sides exceed 1 pixel.
	 */
	public static int checkImage(String filePath, boolean allowRenderableFormat) {
		if (filePath == null || filePath.isEmpty()) {
			return 0;
		}
		if (BitmapLoader.mediaTypeOf(filePath) == 2) {
			return 1;
		}
		if (!isValidPath(filePath)) {
			return 0;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		if (opt.outWidth > 1 && opt.outHeight > 1) {
			return 1;
		}
		if (allowRenderableFormat && BitmapLoader.isAvifOrHeic(filePath)) {
			return 1;
		}
		return 0;
	}

	/**
	 * dirPath + imageName is plain concatenation, so dirPath must end with a separator. A listed
	 * file that does not decode to more than 1x1 is deleted and reported as 0.
	 */
	public static int checkImageInDir(String imageName, String dirPath) {
		int result = containsFileNamed(imageName, dirPath);
		if (0 == result) {
			return result;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dirPath + imageName, opt);
		if (opt.outWidth > 1 && opt.outHeight > 1) {
			return result;
		}
		deleteFile(dirPath + imageName);
		return 0;
	}

	/**
	 * Ensures the directory exists with a .nomedia marker before scanning. If listFiles returns
	 * null, the loop throws, the exception is swallowed and the result is 0.
	 */
	public static int containsFileNamed(String fileName, String dirPath) {
		createDirectory(dirPath, true);
		int result = 0;
		try {
			File file = new File(dirPath);
			File f[] = file.listFiles();
			for (File image : f) {
				if (image.getName().equals(fileName)) {
					result = 1;
					break;
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns -1 when targetPath already exists, and below Q rescans it so the gallery shows it.
	 * On Q and later path is exported through MediaStore with dirPath as its relative path and
	 * saveName as its display name. Before Q it is copied to targetPath and scanned only on
	 * success. createDirectory with false removes any .nomedia marker from an existing dirPath.
	 */
	public static int copyFileToMediaStore(Context context, String path, String targetPath, String dirPath, String saveName) {
		createDirectory(dirPath, false);
		if (isValidPath(targetPath)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				ImageFileHelper.scanToGallery(context, targetPath);
			}
			return -1;
		}
		int retVal = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			retVal = copyToMediaStoreApi30Plus(context, path, dirPath, saveName);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			retVal = copyToMediaStoreQ(context, path, dirPath, saveName);
		} else {
			retVal = copyFile(path, targetPath);
		}

		if (retVal == 1) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				ImageFileHelper.scanToGallery(context, targetPath);
			}
		}
		return retVal;
	}

	private static void createNoMediaFile(String path) {
		File f = new File(path + ".nomedia");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static void removeNoMediaFile(String path) {
		File f = new File(path + ".nomedia");
		// The marker is removed immediately.
		f.delete();
	}

	/**
	 * A directory listed in contents, with or without a trailing separator, is skipped with
	 * everything under it. An empty or unlistable directory is left in place. A directory is
	 * deleted only after its children, and File.delete fails while anything remains inside.
	 */
	private static void deleteRecursive(File fileOrDirectory, HashSet<String> contents) {
		if (!FileLogger.enabled) return;
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isFile()) {
				fileOrDirectory.delete();
			} else if (fileOrDirectory.isDirectory()) {
				// paths listed in contents are kept
				if (contents != null && (contents.contains(fileOrDirectory.getPath()) || contents.contains(fileOrDirectory.getPath() + File.separator))) {
					return;
				}
				File[] files = fileOrDirectory.listFiles();
				if (files == null || files.length == 0) {
					return;
				}
				for (File child : files) {
					deleteRecursive(child, contents);
				}

				fileOrDirectory.delete();
			}
		}
	}

	/**
	 * Only plain files directly inside the directory are deleted; subdirectories and their
	 * contents stay.
	 */
	public static void clearDirectory(String directoryPath) {
		File directory = new File(directoryPath);

		if (directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					deleteRecursive(file, null);
				}
			}
		}
	}

	/**
	 * Bytes available to the app, e.g. 4096-byte blocks times 1000 free blocks = 4,096,000 bytes.
	 */
	public static long getAvailableSpace(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSizeLong();
		stat.getBlockCountLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		return blockSize * availableBlocks;
	}

	public static void renameFile(String old, String newName) {
		renameFile(old, newName, false);
	}

	/**
	 * The two-argument overload passes false, so it renames even when FileLogger.enabled is false.
	 */
	public static void renameFile(String oldPath, String newPath, boolean checkEnabled) {
		if (checkEnabled && !FileLogger.enabled) return;
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		oldFile.renameTo(newFile);
	}

	/**
	 * Returns 0 when the source is missing or empty or the copy throws, -1 when the destination
	 * already exists as a directory or non-empty file, and 1 after a full copy in 1 KB chunks.
	 */
	public static int copyFile(String oldLocation, String newLocation) {
		if (!isValidPath(oldLocation)) {
			return 0;
		}
		if (isValidPath(newLocation)) {
			return -1;
		}

		FileInputStream inputStream = null;
		FileOutputStream fs = null;
		try {
			inputStream = new FileInputStream(oldLocation);
			inputStream.available();
			int byteread;
			byte[] buffer = new byte[1024];
			File newFile = new File(newLocation);
			fs = new FileOutputStream(newFile);
			while ((byteread = inputStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			fs.flush();
			fs.close();
			// Streams are nulled after a normal close so the finally block does not close them
			// again.
			fs = null;
			inputStream.close();
			inputStream = null;
			return 1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * Inserts a row into the video collection when the path ends in "mp4", otherwise into images
	 * with a MIME type from ImageFileHelper. Returns 1 only when the insert yields a Uri and the
	 * whole file is written to it.
	 */
	public static int copyToMediaStoreQ(Context context, String imageUrl, String relativePath, String imageName) {
		if (!isValidPath(imageUrl)) return 0;
		int retVal = 0;
		FileInputStream inputStream = null;
		OutputStream fs = null;
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, imageUrl.endsWith("mp4") ? "video/mp4" : ImageFileHelper.getMimeType(imageUrl));
			values.put(MediaStore.MediaColumns.TITLE, imageName);
			ContentResolver resolver = context.getContentResolver();
			Uri uri = resolver.insert(imageUrl.endsWith("mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				inputStream = new FileInputStream(imageUrl);
				inputStream.available();
				byte[] buffer = new byte[1024];
				int byteread = 0;
				fs = resolver.openOutputStream(uri);
				while ((byteread = inputStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				retVal = 1;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retVal;
	}

	/**
	 * The row is inserted as pending, hidden from other apps, and written in 1 KB chunks. Once the
	 * streams close, an update clears the pending flag and the expiry. An IOException deletes the
	 * row so no partial entry remains.
	 */
	public static int copyToMediaStoreApi30Plus(Context context, String imageUrl, String relativePath, String imageName) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return 0;
		ContentValues values = null;
		Uri uri = null;
		OutputStream outputStream = null;
		FileInputStream inputStream = null;
		int retVal = 0;
		long millis = System.currentTimeMillis();
		try {
			values = new ContentValues();
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
			values.put(MediaStore.MediaColumns.MIME_TYPE, imageUrl.endsWith("mp4") ? "video/mp4" : ImageFileHelper.getMimeType(imageUrl));
			values.put(MediaStore.MediaColumns.DATE_ADDED, millis / 1000);
			values.put(MediaStore.MediaColumns.DATE_MODIFIED, millis / 1000);
			// Expiry is one day ahead in seconds: millis + 86,400,000 ms, then divided by 1000.
			values.put(MediaStore.MediaColumns.DATE_EXPIRES, (millis + 24 * 60 * 60 * 1000L) / 1000);
			values.put(MediaStore.MediaColumns.IS_PENDING, 1);

			ContentResolver mContentResolver = context.getContentResolver();
			uri = mContentResolver.insert(imageUrl.endsWith("mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) return retVal;
			outputStream = mContentResolver.openOutputStream(uri);
			inputStream = new FileInputStream(imageUrl);
			byte[] buffer = new byte[1024];
			int byteread;
			while ((byteread = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, byteread);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			retVal = 1;
			values.clear();
			values.put(MediaStore.MediaColumns.IS_PENDING, 0);
			values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
			mContentResolver.update(uri, values, null, null);
		} catch (IOException e) {
			if (uri != null) {
				context.getContentResolver().delete(uri, null);
			}
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retVal;
	}

	/**
	 * The destination is named from newName while the content comes from oldLocation; results
	 * match copyFile.
	 */
	public static int copyFileToDir(String oldLocation, String newName, String dirPath) {
		if (!FileLogger.enabled) return 0;
		createDirectory(dirPath, true);
		String newLocation = dirPath + buildFileName(newName);
		return copyFile(oldLocation, newLocation);
	}

	public static String copyFileToDirectory(String old, String dirPath) {
		return copyFileToDirectoryOpt(old, dirPath, false);
	}

	/**
	 * Returns the copy's path when it was made or already existed (-1), and old when copying
	 * failed. With clean, the source is deleted only after a fresh copy (1), never when the target
	 * already existed.
	 */
	public static String copyFileToDirectoryOpt(String old, String dirPath, boolean clean) {
		if (!FileLogger.enabled) return old;
		createDirectory(dirPath, true);
		String newPath = dirPath + buildFileName(old);
		int c = copyFile(old, newPath);
		if (c == 0) {
			newPath = old;
		} else if (c == 1 && clean) {
			deleteFile(old);
		}
		return newPath;
	}

	/**
	 * Saves source (an address or a local file) into dir in the background. The target is name
	 * itself when it already lies in dir, else dir + buildFileName(name); an existing target is
	 * kept.
	 */
	public static void download(final String source, String name, String dir) {
		createDirectory(dir, false);
		final String target = name.startsWith(dir) ? name : dir + buildFileName(name);
		// The existence check runs before the thread starts, and the method returns before the
		// copy finishes.
		if (isValidPath(target)) return;
		// Each call starts its own thread instead of using the BackgroundTaskRunner pool.
		new Thread() {
			@Override
			public void run() {
				FileCopyUtil.copyFile(source, target);
			}
		}.start();
	}

	public static void deleteFile(String path) {
		if (!FileLogger.enabled) return;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Both delete entry points synchronize on the class, so two deletions made through them never
	 * run at the same time.
	 */
	public static synchronized void deleteFileOrDir(String path) {
		deleteFileOrDirExcluding(path, null);
	}

	public static synchronized void deleteFileOrDirExcluding(String path, HashSet<String> contents) {
		File file = new File(path);
		deleteRecursive(file, contents);
	}

	/**
	 * Uses decimal units and truncates: 2,500,000 bytes gives 2500, then "2MB"; 800,000 gives
	 * "800KB"; 1,000,000 gives 1000, which is not above 1000, so "1000KB".
	 */
	public static String getFileSizeText(String path) {
		String fileSizeStr;
		long fileSize = getPathSize(path) / 1000;
		if (fileSize > 1000) {
			fileSizeStr = (fileSize / 1000) + "MB";
		} else {
			fileSizeStr = fileSize + "KB";
		}
		return fileSizeStr;
	}

	/**
	 * Sums file lengths recursively; a directory listed in contents adds 0. If a directory cannot
	 * be listed, flist is null and the caught exception makes that directory count as 0.
	 */
	public static long getFileSize(File file, HashSet<String> contents) {
		if (!file.exists()) {
			return 0;
		}
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				if (contents != null && (contents.contains(file.getPath()) || contents.contains(file.getPath() + File.separator))) {
					return 0;
				}
				File flist[] = file.listFiles();
				for (int i = 0; i < flist.length; i++) {
					blockSize = blockSize + getFileSize(flist[i], contents);
				}
			} else {
				blockSize = file.length();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return blockSize;
	}

	public static long getPathSize(String path) {
		return getPathSizeExcluding(path, null);
	}

	/**
	 * Returns 0 when FileLogger.enabled is false or the path does not exist.
	 */
	public static long getPathSizeExcluding(String path, HashSet<String> contents) {
		long blockSize = 0;
		if (!FileLogger.enabled) return 0;
		try {
			File file = new File(path);
			if (file.exists()) {
				blockSize = getFileSize(file, contents);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return blockSize;
	}

	public static int getExifRotation(InputStream is) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			// EXIF is read from the stream only on API N and later and only when bytes are
			// available, otherwise the rotation is 0.
			if (is.available() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				exif = ExifUtils.readExifInterface(is);
			}
		} catch (IOException e) {
			exif = null;
		}
		if (exif != null) {
			// Only the three pure rotations map to degrees; mirrored, undefined or other
			// orientations give 0.
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					degree = 0;
					break;
			}
		}
		return degree;
	}

	/**
	 * Only an exact "image/jpeg" MIME type opens the file; any other type, or an unreadable file,
	 * gives 0.
	 */
	public static int getJpegRotation(String filePath, String mimeType) {
		int degree = 0;
		if (mimeType == null || !mimeType.equals("image/jpeg")) {
			return degree;
		}
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			exif = null;
		}
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					degree = 0;
					break;
			}
		}
		return degree;
	}
}
