/*
 * Builds memory-cache keys in the form uri_WxH, and compares keys by the part before the last
 * underscore so that sizes of one image compare equal.
 */
package imageloader;

import cache.BitmapCache;

import java.util.Collection;
import java.util.Comparator;

/**
 * 
 * Utils for cache keys
 *
 */
public abstract class CacheUtils {

	public static Comparator createKeyComparator() {
		return new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareKeys((String) o1, (String) o2);
			}

			private int compareKeys(String key1, String key2) {
				// Each key needs an underscore; otherwise lastIndexOf returns -1 and substring
				// throws. For example, "a.jpg_100x80" and "a.jpg_50x40" compare equal.
				key1 = key1.substring(0, key1.lastIndexOf("_"));
				key2 = key2.substring(0, key2.lastIndexOf("_"));
				return key1.compareTo(key2);
			}
		};
	}

	public static String buildCacheKey(String imageUri, ImageSize targetImageSize) {
		return new StringBuilder(imageUri).append("_").append(targetImageSize.getWidth()).append("x").append(
				targetImageSize.getHeight()).toString();
	}

	public static void removeFirstWithPrefix(String url, BitmapCache cache) {
		Collection<String> keys = (Collection<String>) cache.values();
		for (String key : keys) {
			if (key.startsWith(url)) {
				cache.remove(key);
				break;
			}
		}
	}
}
