/*
 * Declares a cache of Bitmaps keyed by URL string, with no implementation given.
 */
package cache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
   void clear();
   Collection values();
   Bitmap get(String url);
   Bitmap remove(String url);
   boolean put(String url, Bitmap bitmap);
}
