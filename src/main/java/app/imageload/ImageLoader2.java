/*
 * Keeps one shared loader, made by getInstance, that turns a local path or an image address into a
 * bitmap for an ImageView. display queues loadInBackground on a pool of three threads. That method
 * picks a cache key, checks the memory cache, and on a miss gets a local file through localFile
 * and decodes it. It caches the result and, when notify is set, posts it to the main thread, where
 * it is shown only if the view's tag still equals the key.
 */
package app.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.text.FormatUtils;
import app.text.HttpConnections;
import app.text.MediaFileUtils;

/**
 * The bitmap loader behind ImageCache: one memory cache keyed by size, kind and path, files
 * downloaded into a cache folder, decoding scaled to the requested size on a small thread pool.
 * A finished load is shown only in a view still tagged with its key; the handler then gets
 * what 0x10, arg1 10, obj the view and the key under "url".
 */
public class ImageLoader2 {
	/** Referer sent with image requests. */
	public static String cacheName = "";
	/**
	 * Created by the first getInstance; later calls keep it and ignore their context, defaultRes
	 * and cachePath.
	 */
	private static ImageLoader2 instance;
	/**
	 * Static settings that setConfig overwrites on every getInstance call; scale goes into every
	 * decode, the other two are only read back through their getters.
	 */
	private static int pageSize = 720;
	private static int thumbSize = 1280;
	private static float scale = 1.0f;

	/**
	 * Sized in bytes: sizeOf charges each bitmap's byte count against the limit set in the
	 * constructor.
	 */
	public LruCache<String, Bitmap> bitmapCache;
	public ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Context context;
	private final int defaultRes;
	private final String cachePath;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader2(Context context, int defaultRes, String cachePath) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.defaultRes = defaultRes;
		this.cachePath = cachePath;
		// An eighth of the maximum heap, capped because the cache size is an int; e.g. a 256 MB
		// heap gives a 32 MB cache.
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		bitmapCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * Synchronized so two threads cannot both find instance null and build two loaders.
	 */
	public static synchronized ImageLoader2 getInstance(Context context, int width, int height, float density, int defaultRes, String cachePath, String referer) {
		setConfig(width, height, density);
		cacheName = FormatUtils.nullToEmpty(referer);
		if (instance == null) instance = new ImageLoader2(context, defaultRes, cachePath);
		return instance;
	}

	public static void setConfig(int width, int height, float density) {
		pageSize = width;
		thumbSize = height;
		scale = density;
	}

	public static float getScale() {
		return scale;
	}

	public static int getPageSize() {
		return pageSize;
	}

	public static int getThumbSize() {
		return thumbSize;
	}

	public static String cacheKey(int width, int height, int type, String url, boolean hasLine) {
		return buildKey(width, height, type, url, hasLine, 0);
	}

	public static String buildKey(int width, int height, int type, String path, boolean hasLine, int fitId) {
		// For example, width 200, height 200, type 1, fitId 0, hasLine true and path a.jpg give
		// 200_200_1_0_l_a.jpg.
		return width + "_" + height + "_" + type + "_" + fitId + (hasLine ? "_l_" : "_") + FormatUtils.nullToEmpty(path);
	}

	/** Loads on the pool and shows the result (see the class comment). */
	public void display(final boolean notify, final String keyId, final String filename, final String url, final String path, final String folder, final Handler handler, final ImageView image, final View overView, final int defaultId, final int width, final int height, final int screenType, final boolean hasLine, final int imageSize, final int fitId) {
		// The placeholder is set at once on the calling thread, and only on an empty view, so a
		// picture already shown is not blanked while the new one loads.
		if (image != null && defaultId > 0 && image.getDrawable() == null) {
			try {
				image.setImageResource(defaultId);
			} catch (Exception e) {
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				loadInBackground(notify, keyId, filename, url, path, folder, handler, image, overView, defaultId, width, height, screenType, hasLine, imageSize, fitId);
			}
		});
	}

	public void loadAsync(boolean notify, String keyId, String filename, String url, String path, String folder, Handler handler, ImageView image, View overView, int defaultId, int width, int height, int screenType, boolean hasLine, int imageSize, int fitId) {
		display(notify, keyId, filename, url, path, folder, handler, image, overView, defaultId, width, height, screenType, hasLine, imageSize, fitId);
	}

	/** Loads on the calling thread, caches the bitmap and shows it on the main thread. */
	public Bitmap loadInBackground(boolean notify, String keyId, String filename, String url, String path, String folder, final Handler handler, final ImageView image, final View overView, int defaultId, int width, int height, int screenType, boolean hasLine, int imageSize, int fitId) {
		// A String tag on the view wins, then a non-empty keyId, else a built key with imageSize
		// in fitId's place. When a reused view is retagged, the check before showing fails for the
		// older load.
		final String key = image != null && image.getTag() instanceof String ? (String) image.getTag()
				: FormatUtils.nullToEmpty(keyId).length() > 0 ? keyId : buildKey(width, height, screenType, url, hasLine, imageSize);
		Bitmap bitmap = bitmapCache.get(key);
		// A recycled bitmap counts as a miss and is decoded again under the same key.
		if (bitmap == null || bitmap.isRecycled()) {
			String file = localFile(url, path, folder, filename);
			bitmap = file == null ? null : BitmapLoader.decodeFromFile(file, width, height, width > 0, false, scale);
			// A missing file or a failed decode ends here: nothing is cached, shown or sent, so
			// the placeholder stays.
			if (bitmap == null) return null;
			bitmapCache.put(key, bitmap);
		}
		final Bitmap result = bitmap;
		if (notify) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Drops the result when the view has since been tagged with another key, e.g.
					// a list row reused for another item.
					if (image != null && key.equals(image.getTag()) && !result.isRecycled()) {
						image.setImageBitmap(result);
						if (overView != null) overView.setVisibility(View.GONE);
					}
					if (handler != null) {
						Message msg = handler.obtainMessage(0x10, 10, 0, image);
						Bundle b = new Bundle();
						b.putString("url", key);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				}
			});
		}
		return result;
	}

	/** The cached bitmap, or one loaded now from path or url. */
	public Bitmap getCachedBitmap(String url, String path, int width, int height, int imageType, boolean hasLine, int fitId) {
		// Keyed by path when it is non-empty, else by url.
		String key = buildKey(width, height, imageType, FormatUtils.nullToEmpty(path).length() > 0 ? path : url, hasLine, fitId);
		Bitmap bitmap = bitmapCache.get(key);
		if (bitmap != null && !bitmap.isRecycled()) return bitmap;
		String file = localFile(url, path, null, null);
		bitmap = file == null ? null : BitmapLoader.decodeFromFile(file, width, height, width > 0, false, scale);
		if (bitmap != null) bitmapCache.put(key, bitmap);
		return bitmap;
	}

	/**
	 * keys, when given, collects each key this call adds to the cache.
	 */
	public Bitmap getResourceBitmap(ArrayList keys, int resourceId, String key) {
		if (key == null) key = "res_" + resourceId;
		Bitmap bitmap = bitmapCache.get(key);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId > 0 ? resourceId : defaultRes);
			if (bitmap == null) return null;
			bitmapCache.put(key, bitmap);
			if (keys != null) keys.add(key);
		}
		return bitmap;
	}

	/**
	 * Only an existing regular file with content counts, so a zero-byte leftover is treated as
	 * absent.
	 */
	private static boolean isFile(String path) {
		if (path == null || path.length() == 0) return false;
		File f = new File(path);
		return f.isFile() && f.length() > 0;
	}

	/** A readable local file for the image: path itself, or url downloaded into folder. */
	private String localFile(String url, String path, String folder, String filename) {
		// Order: path as a file, url as a file, an earlier download, then a fresh download; an
		// address that does not start with http stops before the network.
		if (isFile(path)) return path;
		String address = FormatUtils.nullToEmpty(url);
		if (isFile(address)) return address;
		if (!address.startsWith("http")) return null;
		String dir = FormatUtils.nullToEmpty(folder).length() > 0 ? folder : FormatUtils.nullToEmpty(cachePath);
		if (!dir.endsWith("/")) dir = dir + "/";
		String name = FormatUtils.nullToEmpty(filename).length() > 0 ? filename : MediaFileUtils.buildFileName(address);
		String target = dir + name;
		// A finished download in the target is reused, so a url is fetched once per folder and
		// name.
		if (isFile(target)) return target;
		MediaFileUtils.createDirectory(dir, true);
		HttpURLConnection connection = null;
		try {
			connection = HttpConnections.openConnection(address, "GET");
			if (connection == null) return null;
			InputStream in = connection.getInputStream();
			// The temporary name holds the thread id, so two pool threads fetching one url write
			// separate files, and the target appears only after a complete write and rename.
			File tmp = new File(target + "." + Thread.currentThread().getId() + ".download");
			FileOutputStream out = null;
			boolean done = false;
			try {
				out = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
				out.close();
				out = null;
				done = tmp.renameTo(new File(target));
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
				try {
					in.close();
				} catch (Exception ignored) {
				}
				// Any failure, including a failed rename, removes the partial temporary file.
				if (!done) tmp.delete();
			}
			return done ? target : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
