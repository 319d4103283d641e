/*
 * Builds cache file paths and cache keys for image loads, and renders short text as PNG avatar
 * images. The static fields set by configure, setUserAgent and setBaseUrl hold defaults that the
 * constructors and static helpers read, so configure should run before requests are built or text
 * is rendered. Each instance describes one load: its cell size, style, colours and flags all go
 * into createCacheKey, and resolveUrl maps a relative or remote URL to a local path under
 * rootPath. Queued ImageRequest objects are started by setEnabled while enabled is true.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui2.Md5Util;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.TextHelper;

public class ImageRequest2 {
    public static String userAgent;
    public static String storagePath;
    public static String defaultPath;
    public static String defaultFolder;
    public static String cachePrefix;
    public static String baseUrl = "";

    public static int defaultStyle;
    public static int defaultTextColor;
    public static int defaultBackgroundColor;

    public static void setUserAgent(String userAgent) {
        ImageRequest2.userAgent = userAgent;
    }

    public static void configure(String storagePath, String defaultPath, String defaultFolder, String cachePrefix, int defaultStyle, int defaultTextColor, int defaultBackgroundColor) {
        ImageRequest2.storagePath = storagePath;
        ImageRequest2.defaultPath = defaultPath;
        ImageRequest2.defaultFolder = defaultFolder;
        ImageRequest2.cachePrefix = cachePrefix;
        // Only defaultPath gets a directory here; storagePath and cachePrefix are stored as given.
        MediaFileUtils.createDirectory(defaultPath, true);

        ImageRequest2.defaultStyle = defaultStyle;
        ImageRequest2.defaultTextColor = defaultTextColor;
        ImageRequest2.defaultBackgroundColor = defaultBackgroundColor;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Joins the colours and key as textColor_backgroundColor_key, so colours 1 and 2 with key "AB"
     * give "1_2_AB". That raw string is recorded in cacheKeys when a list is given, and the result
     * of Md5Util.md5 on it is returned. A null or empty key returns "" and records nothing.
     */
    public static String buildKey(String key, int textColor, int backgroundColor, ArrayList cacheKeys) {
        if (key == null || key.length() == 0) return "";

        StringBuffer buffer = new StringBuffer();
        buffer.append(textColor);
        buffer.append("_");
        buffer.append(backgroundColor);
        buffer.append("_");
        buffer.append(key);

        if (cacheKeys != null) {
            cacheKeys.add(buffer.toString());
        }

        return Md5Util.md5(buffer.toString());
    }

    public static String renderText(String text) {
        return renderTextImage(text, defaultTextColor, defaultBackgroundColor);
    }

    public static String renderInitials(String name, int length) {
        return renderTextImage(extractInitials(name, length), defaultTextColor, defaultBackgroundColor);
    }

    // Draws the text centred on a 150x150 bitmap and stores it under the cache prefix
    public static String renderTextImage(String text, int textColor, int backgroundColor) {
        // Null or empty text returns null. Otherwise the path is cachePrefix plus a key that
        // includes the colours, so the same text in other colours gets its own file, and an
        // existing valid image is returned without drawing.
        String imagePath = null;
        if (text != null && !text.isEmpty()) {
            imagePath = cachePrefix + buildKey(text, textColor, backgroundColor, null);
            if (MediaFileUtils.checkImageValid(imagePath) == 1) {
                return imagePath;
            }

            Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setColor(textColor);
            // The text size is 28% of the 150px side, which is 42px.
            paint.setTextSize(150 * 28f / 100f);

            int length = text.length();
            float dw;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // One or two characters are drawn on one line. Three or more are split into the first
            // two characters and the rest, so "ABCD" draws "AB" above "CD".
            if (length < 3) {
                dw = paint.measureText(text);
                // This offset is half the font height minus the descent; adding it to 75 puts the
                // middle of the glyph box at the bitmap centre.
                int y = (int) (((float) (fm.bottom - fm.top) / 2 - fm.bottom));
                canvas.drawText(text, 75 - dw / 2, 75 + y, paint);
            } else {
                // halfWidth is 42/2 = 21 and d2 is 7, so the first line is centred at 75-21-7 = 47
                // and the second at 75+21+7 = 103, before the baseline offset is added.
                float halfWidth = paint.getTextSize() / 2f;
                float w2 = 75;
                float d2 = halfWidth / 3f;
                int y;
                float dw2;
                String firstLine, restLine;
                firstLine = text.substring(0, 2);
                y = (int) (w2 - halfWidth - d2);
                dw2 = paint.measureText(firstLine);
                y += (int) (((float) (fm.bottom - fm.top) / 2 - fm.bottom));
                canvas.drawText(firstLine, w2 - dw2 / 2, y, paint);

                restLine = text.substring(2);
                y = (int) (w2 + halfWidth + d2);
                dw2 = paint.measureText(restLine);
                y += (int) (((float) (fm.bottom - fm.top) / 2 - fm.bottom));
                canvas.drawText(restLine, w2 - dw2 / 2, y, paint);
            }

            // The saved file is what the checkImageValid test above finds on later calls with the
            // same text and colours.
            BitmapLoader.saveAsPng(bitmap, imagePath, true);
        }

        return imagePath;
    }

    public static String getBaseUrl() {
        // A fixed upload host is used when no base URL has been set or it is empty.
        return baseUrl != null && baseUrl.length() != 0 ? baseUrl : "https://upload.example/";
    }

    /**
     * A URL that is neither a valid local image nor starts with "http" in any case is treated as
     * relative and gets the base URL. The result is always prefix plus the cache file name from
     * MediaFileUtils, so a valid local path is also rewritten, unlike in buildFullPath.
     */
    public static String buildUrl(String url, String prefix) {
        if (MediaFileUtils.checkImageValid(url) != 1 && !url.toLowerCase().startsWith("http")) {
            url = getBaseUrl() + url;
        }

        return prefix + MediaFileUtils.getFileNamePrefixForCacheCheck(url);
    }

    /**
     * Trimmed text that starts with an ASCII letter gives that letter in upper case, so "alice"
     * gives "A". Other text longer than 4 characters gives four characters: the last four when its
     * length is at most length + 4, or else the four from index length. With length 3,
     * "0123456789" gives "3456" and "012345" gives "2345". Shorter text is returned trimmed, and
     * null gives "".
     */
    public static String extractInitials(String text, int length) {
        String t = text == null ? "" : text.trim();
        int l = t.length();
        if (l > 0) {
            if (t.matches("[a-zA-Z].*")) {
                t = t.substring(0, 1).toUpperCase();
            } else if (l > 4) {
                if (l <= length + 4) {
                    t = t.substring(l - 4, l);
                } else {
                    t = t.substring(length, length + 4);
                }
            }
        }

        return t;
    }

    /**
     * In this class rectSize, lineSpacing and position are read only when the cache key is built.
     */
    public float rectSize;
    public int styleOverride;
    public int textColor;
    public int backgroundColor;

    /**
     * Written into the cache key as 1 or 0, as crop is.
     */
    public boolean original = true;
    /** Decode cut to the cell (centre crop) instead of scaled into it. */
    public boolean crop;
    public int position;
    public int cellX, cellY;

    public float lineSpacing;

    public String folder, rootPath;
    /**
     * When set, each raw key string built by createKey and createCacheKey is appended here.
     */
    public ArrayList cacheKeys;
    /**
     * Put in front of URLs that do not start with "http" in resolveUrl.
     */
    public String urlPrefix;
    public boolean isCancelled = false;
    public int quality = 0;
    /**
     * While false, releaseListeners stops before it starts any queued request, so the requests
     * stay in listeners.
     */
    private boolean enabled = true;

    /**
     * Holds ImageRequest objects queued by addListener; the list is created on the first add.
     */
    public ArrayList listeners;

    /**
     * Static form of resolveUrl that uses the global base URL and the given folder. A null or
     * empty folder falls back to defaultPath, and a valid local image is returned as it is.
     */
    public static String buildFullPath(String folder, String url) {
        if (MediaFileUtils.checkImageValid(url) == 1)
            return url;

        String fullUrl = url.toLowerCase().startsWith("http") ? url : getBaseUrl() + url;
        String prefix = folder == null || folder.length() == 0 ? ImageRequest2.defaultPath : folder;
        return prefix + MediaFileUtils.getFileNamePrefixForCacheCheck(fullUrl);
    }

    /**
     * Uses defaultPath and the global base URL, and defaultFolder through the next constructor.
     */
    public ImageRequest2(int x, int y) {
        this(defaultPath, getBaseUrl(), x, y);
    }

    public ImageRequest2(String rootPath, String urlPrefix, int x, int y) {
        this(rootPath, defaultFolder, urlPrefix, x, y);
    }

    public ImageRequest2(String rootPath, String folder, String urlPrefix, int x, int y) {
        // A null or empty rootPath or urlPrefix falls back to its default, but folder falls back
        // only when null, so an empty folder is kept.
        this.rootPath = rootPath == null || rootPath.length() == 0 ? ImageRequest2.defaultPath : rootPath;
        this.folder = folder == null ? ImageRequest2.defaultFolder : folder;
        this.urlPrefix = urlPrefix == null || urlPrefix.length() == 0 ? getBaseUrl() : urlPrefix;
        this.cellX = x;
        this.cellY = y;
        // Style and colours are copied from the static defaults at construction, so later
        // configure calls do not change existing requests.
        this.styleOverride = defaultStyle;
        this.textColor = defaultTextColor;
        this.backgroundColor = defaultBackgroundColor;
    }

    public void addListener(ImageRequest req) {
        ArrayList list = this.listeners == null ? new ArrayList() : this.listeners;
        this.listeners = list;
        list.add(req);
    }

    /**
     * Splits the URL on "/" and joins the segments from index max(0, size-9) to size-6 inclusive,
     * which is at most four segments. The joined string is then parsed as a number and compared
     * with a fixed threshold. With 10 segments this joins items 1 to 4; with fewer than 6, nothing
     * is appended.
     */
    public boolean checkVersion(String url) {
        ArrayList list = TextHelper.splitToList(url, "/", true);
        StringBuffer buffer = new StringBuffer();
        int w = list.size();
        for (int i = Math.max(0, w - 9); i <= w - 6; i++) {
            buffer.append((String) list.get(i));
        }
        return FormatUtils.parseDouble(buffer.toString()) >= 20210523 ? true : false;
    }

    /**
     * Returns the same hashed key as buildKey, using this request's colours and recording the raw
     * string in this request's cacheKeys.
     */
    public String createKey(String name) {
        return buildKey(name, textColor, backgroundColor, cacheKeys);
    }

    /**
     * Unlike createKey, this returns the raw string without hashing. Each setting that affects
     * decoding or drawing is part of it, so requests that differ in any of them get separate
     * entries. For example, a 100x100 original cell with no crop and style 2 starts
     * "100_100_original_1_rect_0.0_line_0.0_0_crop_0_style_2".
     */
    public String createCacheKey(String url) {
        if (url == null || url.length() == 0) return "";
        StringBuffer buffer = new StringBuffer();
        buffer.append(cellX);
        buffer.append("_");
        buffer.append(cellY);
        buffer.append("_original_");
        buffer.append(original ? 1 : 0);
        buffer.append("_rect_");
        buffer.append(rectSize);
        buffer.append("_line_");
        buffer.append(lineSpacing);
        buffer.append("_");
        buffer.append(position);
        buffer.append("_crop_");
        buffer.append(crop ? 1 : 0);
        buffer.append("_style_");
        // Uses getStyle rather than styleOverride, so an unset override is keyed by the default
        // style.
        buffer.append(getStyle());
        buffer.append("_quality_");
        buffer.append(quality);
        buffer.append("_");
        buffer.append(textColor);
        buffer.append("_");
        buffer.append(backgroundColor);
        buffer.append("_");
        buffer.append(url);
        if (cacheKeys != null) {
            cacheKeys.add(buffer.toString());
        }
        return buffer.toString();
    }

    public int getStyle() {
        // Zero means no override, and the current static defaultStyle is used instead.
        return styleOverride != 0 ? styleOverride : defaultStyle;
    }

    /**
     * Setters return this so that calls can be chained on one request.
     */
    public ImageRequest2 setCell(int x, int y) {
        this.cellX = x;
        this.cellY = y;
        return this;
    }

    public ImageRequest2 setStyleOverride(int style) {
        this.styleOverride = style;
        return this;
    }

    public ImageRequest2 setRectSize(float size) {
        this.rectSize = size;
        return this;
    }

    public ImageRequest2 setOriginal(boolean original) {
        this.original = original;
        return this;
    }

    public ImageRequest2 setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public ImageRequest2 setCacheKeys(ArrayList cacheKeys) {
        this.cacheKeys = cacheKeys;
        return this;
    }

    public ImageRequest2 setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Runs on both enabling and disabling; while disabled, the loop exits before it starts
        // anything.
        releaseListeners();
    }

    /**
     * If start() leads back to setEnabled on this request, the nested call returns at once and
     * does not walk the list a second time.
     */
    boolean dispatching = false;
    private void releaseListeners() {
        if (dispatching) return;

        dispatching = true;
        if (this.listeners != null) {
            // enabled is checked before each item, so disabling partway through stops the release
            // and leaves the rest queued. Each request is removed only after start() returns; if
            // the removal throws, the loop stops.
            for (Iterator iterator = this.listeners.iterator(); iterator.hasNext() && enabled; ) {
                ImageRequest req = (ImageRequest) iterator.next();
                req.start();
                try {
                    iterator.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        dispatching = false;
    }

    /**
     * Null or empty input gives "", and a valid local image is returned unchanged. Otherwise a
     * relative URL gets urlPrefix, and the cache file name from MediaFileUtils is placed under
     * rootPath; folder is not used.
     */
    public String resolveUrl(String url) {
        if (url == null || url.isEmpty()) return "";
        if (MediaFileUtils.checkImageValid(url) == 1) {
            return url;
        }
        if (!url.toLowerCase().startsWith("http")) {
            url = urlPrefix + url;
        }
        return rootPath + MediaFileUtils.getFileNamePrefixForCacheCheck(url);
    }
}
