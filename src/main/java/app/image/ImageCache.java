/*
 * Loads bitmaps into ImageViews and returns decoded bitmaps, through one shared ImageLoader2 and
 * its LruCache. init must run first, because loader and bitmapCache stay null until initLoader
 * sets them. Each public show/load method builds a cache key, tags the ImageView with it and shows
 * a cached bitmap on a hit. On a miss it adds the key to the caller's list and goes through
 * queueLoad and startLoad to loader.display. Callers later pass those key lists to recycleBitmaps
 * to free the bitmaps. The remaining static helpers decode files or downloads directly, measure
 * image bounds, or fetch resource bitmaps from the loader.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import cn.pelranor.zsyl.R;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.bean.LocationInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.ClubDataApi;
import imaging.BitmapUtils;
import app.imageload.ImageLoader2;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.log.AppLog;
import app.text.FormatUtils;
import app.text.HttpConnections;
import app.text.MediaFileUtils;
import app.ui2.ImageActionMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageCache {
    /**
     * Single shared loader, set once by initLoader; every load path and the static helpers call
     * into it.
     */
    private static ImageLoader2 loader;
    /**
     * Same object as loader.bitmapCache, so entries put by the loader are visible here and
     * removals here affect the loader.
     */
    public static LruCache<String, Bitmap> bitmapCache;

    /**
     * Shows the image at url as an imageSize by imageSize square. When img2 is given, it also
     * renders a QR bitmap for key and stores it in the cache under key.
     */
    public static void display(final ArrayList imgKeyList, String url, String cachePath, final int index, ImageView image, final int imageSize, final ImageView img2, final String key) {
        if (image == null) return;
        // Runs on the main looper so view updates happen on the UI thread. It serves both the
        // immediate cache-hit message and the messages that the loader sends with this handler.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Only messages with what 0x10 and arg1 10 are handled; anything else falls
                    // through to super.handleMessage.
                    if(msg.what==0x10) {
                        if (msg.arg1 == 10) {
                            ImageView imageView = (ImageView) msg.obj;
                            String url = msg.getData().getString("url");
                            // The tag check skips views that were re-tagged for another image
                            // before this message arrived.
                            if (imageView != null && imageView.getTag().equals(url)) {
                                Bitmap cached = (Bitmap) bitmapCache.get(url);
                                if (cached != null && !cached.isRecycled()) imageView.setImageBitmap(cached);
                                if (img2 != null && bitmapCache.get(url) != null) {
                                    Bitmap bt = (Bitmap) bitmapCache.get(url);
                                    // The QR bitmap is sized to two thirds of the screen width,
                                    // for example 720 px on a 1080 px wide screen.
                                    bt = ImageActionMenu.createQrWithLogo(key, AppState.screenWidth * 2 / 3, bt);
                                    if (bt != null && !bt.isRecycled()) {
                                        // Recording key in the list lets recycleBitmaps free the
                                        // generated QR bitmap later.
                                        if (imgKeyList != null) imgKeyList.add(key);
                                        bitmapCache.put(key, bt);
                                        img2.setImageBitmap(bt);
                                    }
                                }
                            }
                        }
                    }
                    super.handleMessage(msg);
                } catch (Exception e) {
                    AppLog.printError("ImageCache", e);
                }
            }
        };
        // The key uses imageSize for both width and height, with screenType 0 and no line. The
        // same key is then the view's tag and the cache lookup.
        String cacheKey = ImageLoader2.cacheKey(imageSize, imageSize, 0, url, false);
        image.setTag(cacheKey);
        Bitmap bt = (Bitmap) bitmapCache.get(cacheKey);
        if (bt != null && !bt.isRecycled()) {
            Message msg = handler.obtainMessage();
            msg.what = 0x10;
            msg.arg1 = 10;
            // arg2 and the "position" entry are set here, but the handler shown reads neither.
            msg.arg2 = 1;
            msg.obj = image;
            Bundle b = new Bundle();
            b.putString("url", cacheKey);
            b.putInt("position", index);
            msg.setData(b);
            // A cache hit still goes through the handler rather than setting the bitmap directly,
            // so the QR step for img2 runs in one place.
            handler.sendMessage(msg);
        } else {
            // Recording the key before the load starts lets the caller recycle the bitmap once it
            // arrives.
            if (imgKeyList != null) imgKeyList.add(cacheKey);
            String keyId = "";
            String filename = MediaFileUtils.buildFileName(url);
            String imgUrl = url;
			queueLoad(keyId, filename, imgUrl, null, cachePath, handler, image, null, index, imageSize, imageSize, 0, false, 0);
        }
    }

    /**
     * Passes the cache directory to MediaFileUtils.createDirectory with true; it does not stop any
     * load in progress.
     */
    public static void cancelRequest(String path) {
        MediaFileUtils.createDirectory(path, true);
    }
    
    /**
     * Removes the entry and recycles it only when it is present and not yet recycled. An entry
     * that is already recycled stays in the cache.
     */
    public static void recycleBitmap(String key) {
    	if(key!=null && bitmapCache.get(key)!=null) {
    		Bitmap bm = (Bitmap) bitmapCache.get(key);
    		if(!bm.isRecycled())
    			((Bitmap) bitmapCache.remove(key)).recycle();
    	}
    }

    /**
     * Recycles every key in the list and then empties the list, so the same list can be reused for
     * the next batch of loads.
     */
    public static void recycleBitmaps(ArrayList cacheList) {
        if (cacheList == null || cacheList.size() == 0) return;
        int len = cacheList.size();
        for (int i = 0; i < len; i++) {
            recycleBitmap((String) cacheList.get(i));
        }
        cacheList.clear();
    }

    /**
     * Must be called before any other method here; repeated calls keep the first loader.
     */
    public static void init(Context context) {
        initLoader(context);
    }

	/**
	 * Runs cancelRequest on cachePath, then forwards every argument to startLoad, always with
	 * imageSize 0.
	 */
	private static void queueLoad(String keyId, String filename, String url, String path, String cachePath, Handler handler, ImageView image, View overView, int defaultId, int width, int height, int screenType, boolean hasLine, int fitId) {
		if(image==null) return;
		cancelRequest(cachePath);
		startLoad(
				keyId,
				filename,
				url,
				path,
				cachePath,
				handler,
				image,
				overView,
				defaultId,
				width,
				height,
				screenType,
				hasLine,
				0,
				fitId);
	}

	/**
	 * Prepares the remote URL only when no local path is given, then hands everything to
	 * loader.display.
	 */
	private static void startLoad(String keyId, String filename, String url, String path, String cachePath, Handler handler, ImageView image, View overView, int defaultId, int width, int height, int screenType, boolean hasLine, int imageSize, int fitId) {
		if(image==null) return;
		cancelRequest(cachePath);
		if (FormatUtils.nullToEmpty(path).length() == 0) {
            String fullPath = FormatUtils.nullToEmpty(url);

            // A url made of nothing but the file host prefix (plus blanks) is treated as empty.
            if (fullPath.replace(ApiUrls.loadUrlConfig().file_path_url, "").trim().length()==0) {
                fullPath = "";
            }

            // relative server paths get the file host prefix
            if (fullPath.length() > 0 && !MediaFileUtils.isValidPath(fullPath) && fullPath.indexOf("http") == -1) {
                // Relative server paths are turned into absolute URLs. The view is then re-tagged
                // with buildKey computed from the prefixed URL, so the tag reflects the address
                // actually loaded.
                fullPath = ApiUrls.loadUrlConfig().file_path_url + fullPath;
                String key = ImageLoader2.buildKey(width, height, screenType, fullPath, hasLine, imageSize);
                image.setTag(key);
            }
            url = fullPath;
        }

		loader.display(true, keyId, filename, url, path, cachePath, handler, image, overView, defaultId, width, height, screenType, hasLine, imageSize, fitId);
	}

	/**
	 * Shows a local file at imageSize width (height 0). The key is built from filename, not path.
	 */
	public static void loadLocal(List imgKeyList, String keyId, String filename, String path, Handler handler, int defaultId, String filter, ImageView image, int imageSize) {
		String url = ImageLoader2.cacheKey(imageSize, 0, 0, filename, false);
		image.setTag(url);
		Bitmap bt = (Bitmap)(bitmapCache.get(url));
		if(bt!=null && !bt.isRecycled()) {
			image.setImageBitmap(bt);
		}else {
            if(imgKeyList!=null) imgKeyList.add(url);
            String path1 = "";
            // Arguments are passed positionally: "" goes in the keyId slot, keyId in the filename
            // slot and filename in the url slot. The last argument is 1 and the handler is the
            // caller's.
            queueLoad(path1, keyId, filename, null, path, handler, image, null, defaultId, imageSize, 0, 0, false, 1);
		}
	}

	/**
	 * Same as loadImageWithOptions with hasLine false.
	 */
	public static void loadImage(ArrayList imgKeyList, String path, Handler handler, int defaultId, String cachePath, ImageView image, int imageSize, int imageType, int fitId, int lineColor) {
		loadImageWithOptions(imgKeyList, path, handler, defaultId, cachePath, image, imageSize, imageType, fitId, false, lineColor);
	}

	public static void loadImageWithOptions(ArrayList imgKeyList, String path, Handler handler, int defaultId, String cachePath, ImageView image, int imageSize, int imageType, int fitId, boolean hasLine, int lineColor) {
		// Key built from imageSize, imageType, fitId and path; it becomes the view tag and the
		// cache lookup.
		String filename = ImageLoader2.cacheKey(imageSize, imageType, fitId, path, false);
		image.setTag(filename);
		Bitmap bt = (Bitmap)(bitmapCache.get(filename));
		if(bt!=null && !bt.isRecycled()) {
			image.setImageBitmap(bt);
		}else {
            if(imgKeyList!=null) imgKeyList.add(filename);
			// Always loads into AppState.cachePath; the cachePath argument is not used on this
			// path. imageType, fitId and lineColor are passed in the height, screenType and fitId
			// slots.
			queueLoad(
					"",
					null,
					null,
					path,
					AppState.cachePath,
					handler,
					image,
					null,
					defaultId,
					imageSize,
					imageType,
					fitId,
                    hasLine,
					lineColor);
		}
	}

	/**
	 * keyId is the image URL here. On a hit nothing is drawn directly: a what 0x10, arg1 10
	 * message carrying the key is posted, so the handler is expected to set the view itself.
	 */
	public static void loadAndNotify(List imgKeyList, String keyId, String filename, Handler handler, int defaultId, String cachePath, ImageView image, int width, int height) {
		String key = ImageLoader2.cacheKey(width, height, 0, keyId, false);
		image.setTag(key);
		final Bitmap bt = (Bitmap)(bitmapCache.get(key));
		if(bt!=null && !bt.isRecycled()) {
			if(handler!=null) {
				Message msg=handler.obtainMessage(0x10, 10, 0);
				Bundle b = new Bundle();
				b.putString("url", key);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}else {
            if(imgKeyList!=null) imgKeyList.add(key);
            String keyId1 = "";
            String name = MediaFileUtils.buildFileName(keyId);
            // The filename argument is passed as the cache directory, and keyId is passed as the
            // url.
            queueLoad(keyId1, name, keyId, null, filename, handler, image, null, defaultId, width, height, 0, false, 0);
		}
	}

	/**
	 * otherView is ignored and null is passed instead; screenType is forwarded as placeId, with
	 * imageSize 0 and no line.
	 */
	public static void loadInto(View otherView, String cachePath, ArrayList imgKeyList, ImageView image, String path, int width, int height, int screenType, Handler handler) {
        showImage(null, cachePath, imgKeyList, image, path, width, height, 0, false, screenType, handler);
    }

	/**
	 * Without a handler, loading is delegated to an ImageRequest built here. With a handler, it
	 * uses the shared cache and queueLoad path.
	 */
	public static void showImage(View otherView, String cachePath, ArrayList imgKeyList, ImageView image, String path, int width, int height, int imageSize, boolean hasLine, int placeId, Handler handler) {
		if(handler==null) {
			// Width or height of 0 or less asks for the original size.
			ImageRequest2 req = new ImageRequest2(width, height).setOriginal(width<=0||height<=0);
            req.cacheKeys = imgKeyList;
            if (imageSize > 0 && width > 0)
                req.rectSize = imageSize == 1 ? AppState.screenScale * 2 : width;
            if (hasLine && width > 0) {
                req.position = Color.rgb(221, 221, 221);
                // With a line the colour is light grey and the spacing is 3 % of width, for
                // example 9 px for width 300.
                req.lineSpacing = width * 0.03f;
            }
            // cachePath must not be null; an empty string keeps the request's default root.
            if (cachePath.length() > 0) req.rootPath = cachePath;
            ImageRequest it = new ImageRequest(QmddApplication.context, req).into(image).placeholderView(otherView).url(path);
            // placeId 2 picks one fixed drawable and 1 or 3 to 7 pick another. Values above 7 are
            // used directly as a resource id, and 0 or less sets none.
            if (placeId >= 1 && placeId <= 7) {
                if (placeId == 2) it.size(cn.pelranor.zsyl.R.drawable.about_icon);
                else it.size(cn.pelranor.zsyl.qmdd.activity.R.drawable.qmfw_a_1080_r10_c4_s3);
            } else if (placeId > 0) it.size(placeId);
            it.build();
		}else {
			String key = ImageLoader2.cacheKey(width, height, imageSize, path, hasLine);
			image.setTag(key);
			Bitmap bitmap = (Bitmap)(bitmapCache.get(key));
			if (bitmap != null && !bitmap.isRecycled()) {
				image.setImageBitmap(bitmap);
				// On a cache hit the placeholder view is hidden right away, because no load will
				// complete to hide it.
				if (otherView != null) otherView.setVisibility(View.GONE);
			} else {
                if(imgKeyList!=null) imgKeyList.add(key);
				String filename = MediaFileUtils.getFileNameWithoutExtension(path);
				int defaultId = 0;
				// cachePath is passed in the keyId slot and AppState.cachePath as the cache
				// directory; placeId becomes fitId.
				queueLoad(
						cachePath,
						filename,
						path,
						null,
						AppState.cachePath,
						handler,
						image,
						otherView,
						defaultId,
						width,
						height,
						imageSize,
						hasLine,
						placeId);
			}
		}
	}

	/**
	 * Chain of defaults: displayImage, showPicture, showPictureSized and loadPicture all end in
	 * showImage without a handler and with an empty cachePath.
	 */
	public static void displayImage(ImageView image, String url, int width, int height) {
        showPicture(null, image, url, width, height);
    }

	public static void loadPicture(String cachePath, ArrayList imgKeyList, ImageView image, String path, int width, int height, int imageSize) {
        // imageSize is passed in the screenType slot, which loadInto forwards as placeId.
        loadInto(null, cachePath, imgKeyList, image, path, width, height, imageSize, null);
    }

	public static void showPicture(ArrayList cacheList, ImageView image, String url, int width, int height) {
        showPictureSized(cacheList, image, url, width, height, 0);
    }

	public static void showPictureSized(ArrayList cacheList, ImageView image, String url, int width, int height, int imageSize) {
        loadPicture("", cacheList, image, url, width, height, imageSize);
    }

	public static void showPictureWithOptions(ArrayList cacheList, ImageView image, String url, int width, int height, int imageSize, boolean hasLine, int defaultId) {
        // defaultId is forwarded as placeId and chooses the placeholder drawable.
        showImage(null, "", cacheList, image, url, width, height, imageSize, hasLine, defaultId, null);
    }

	public static void showCropped(ArrayList cacheList, ImageView image, String url, int width, int height) {
        showCroppedSized(cacheList, image, url, width, height, 0);
    }

	public static void showCroppedSized(ArrayList cacheList, ImageView image, String url, int width, int height, int imageSize) {
        // Always passes 0 as imageSize and no handler.
        showOrFetch(cacheList, image, url, width, height, 0, null);
    }

	/**
	 * Only paths beginning with "http" go through loadInto; all other paths go through loadImage,
	 * with width as imageSize and height as imageType.
	 */
	public static void showOrFetch(ArrayList imgKeyList, ImageView image, String path, int width, int height, int imageSize, Handler handler) {
        if (path.indexOf("http") == 0) {
            loadInto(null, "", imgKeyList, image, path, width, height, imageSize, handler);
        } else {
            // imageSize is passed as lineColor to loadImage.
            loadImage(imgKeyList, path, handler, 0, "", image, width, height, 0, imageSize);
        }
    }

	public static void showOrFetchWithOptions(ArrayList cacheList, ImageView image, String url, int width, int height, int imageSize, boolean hasLine, int defaultId) {
        // Only URLs starting with "http:" take the first branch; any other string, including one
        // starting with "https:", goes to loadImageWithOptions.
        if (url.indexOf("http:") == 0) {
            showPictureWithOptions(cacheList, image, url, width, height, imageSize, hasLine, defaultId);
        } else {
            loadImageWithOptions(cacheList, url, null, 0, "", image, width, height, imageSize, hasLine, defaultId);
        }
    }

    /**
     * Shows a location picture at 24 by 13 units of the screen scale, for example 72 by 39 px at
     * scale 3.
     */
    public static void loadLocationMap(ArrayList cacheList, final LocationInfo location, final ImageView image) {
        if (image == null) return;
        int scale = (int) AppState.screenScale;
        final int width = scale * 24;
        final int height = scale * 13;
        String cachePath = AppState.cachePath;
        cancelRequest(cachePath);
        // Without a location the file name is a fixed "_0_0" name; otherwise it is built from
        // longitude and latitude.
        final String filename = location != null ? "amap_" + location.getLonitude() + "_" + location.getLatitude() : "amap_0_0";
        final String path = location != null ? FormatUtils.nullToEmpty(location.pic) : "";
        String key = ImageLoader2.cacheKey(width, height, 0, path, false);
        image.setTag(key);
        final Bitmap bt = (Bitmap) bitmapCache.get(key);
        // A cached bitmap is shown immediately, yet the background load below still runs in every
        // case.
        if (bt != null && !bt.isRecycled()) {
            image.setImageBitmap(bt);
        }
        if (cacheList != null) cacheList.add(key);

        // Runs on the loader's executor, so the picture URL lookup and loading stay off the
        // calling thread.
        loader.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = path;
                    if (url.length() == 0) {
                        // When the location has no picture, a URL is requested from longitude,
                        // latitude and address, and the view is re-tagged with that URL's key.
                        url = ((ClubDataApi) null).getLocationPicUrl(location.getLonitude(), location.getLatitude(), location.getAddress());
                        String key = ImageLoader2.cacheKey(width, height, 0, url, false);
                        image.setTag(key);
                    }

                    String cacheKey = "";
                    loader.loadInBackground(true, cacheKey, filename, url, null, cachePath, null, image, null, 0, width, height, 0, false, 0, 0);
                } catch (ArrayIndexOutOfBoundsException e) {
                    AppLog.printError("DownLoadClubpic", e);
                } catch (NullPointerException e) {
                    AppLog.printError("DownLoadClubpic", e);
                } catch (Exception e) {
                    AppLog.printError("DownLoadClubpic", e);
                }
            }
        });
    }

	/**
	 * Warms the loader for a server image at screen width with no view or handler. It does nothing
	 * on the thread named "main".
	 */
	public static void prefetch(String url) {
		if(Thread.currentThread().getName().equals("main")) return;
		String urlStr = FormatUtils.nullToEmpty(url);
        urlStr = urlStr.replace(ApiUrls.loadUrlConfig().file_path_url, "").trim();
        // Empty input, or input that is only the file host prefix, is ignored.
        if (urlStr.length()==0) return;
		if(url.indexOf("http")==-1) {
			// The host prefix is added only when "http" does not appear anywhere in the url.
			url = ApiUrls.loadUrlConfig().file_path_url + url;
		}
		int imageWidth;
		imageWidth = AppState.screenWidth;
		String filename = MediaFileUtils.getFileNameWithoutExtension(url);
		String cacheKeyId = "";
		String cachePath = AppState.cachePath;
        // The first argument is false, where display calls pass true.
        loader.loadAsync(false, cacheKeyId, filename, url, null, cachePath, null, null, null,0,imageWidth, 0, 0,false, 0, 0);
    }

	/**
	 * Same as loadCoverWithStyle with fitId 0.
	 */
	public static void loadCover(ArrayList imgKeyList, String path, Handler handler, ImageView image, int size, int height, int imageType, boolean hasLine){
		loadCoverWithStyle(imgKeyList, path, handler, image, size, height, imageType, hasLine, 0);
    }

	public static void loadCoverWithStyle(ArrayList imgKeyList, String path, Handler handler, ImageView image, int size, int height, int imageType, boolean hasLine, int fitId){
    	path = FormatUtils.nullToEmpty(path);
        // Uses buildKey rather than cacheKey, and reads the cache through loader.bitmapCache, the
        // same object as bitmapCache.
        String key=ImageLoader2.buildKey(size, height, imageType, path, hasLine, fitId);
        image.setTag(key);
        Bitmap bt =(Bitmap)loader.bitmapCache.get(key);
        if(bt==null || bt.isRecycled()) {
            if(imgKeyList!=null) imgKeyList.add(key);
            // Skips queueLoad and its cancelRequest step and loads into AppState.icCachePath.
            // fitId is passed in the imageSize slot and 2 as the final argument.
            startLoad(
					"",
					MediaFileUtils.buildFileName(path),
					path,
					null,
					AppState.icCachePath,
					handler,
					image,
					null,
					0,
					size,
					height,
					imageType,
                    hasLine,
					fitId,
					2);
        }else{
        	image.setImageBitmap(bt);
        }
    }
        
    /**
     * Looks for a cached bitmap for url under two candidate files in AppState.cachePath. The first
     * is the built file name plus "_", and the second is the prefix from
     * getFileNamePrefixForCacheCheck. Null is returned when both miss.
     */
    public static Bitmap getBitmap(String url, int width, int height, int imageType, boolean hasLine, int fitId){
        String filename=MediaFileUtils.buildFileName(url)+"_";
        String path=AppState.cachePath+filename;
		Bitmap bt= loader.getCachedBitmap(url, path, width, height, imageType, hasLine, fitId);
		if(bt==null) {
			String prefix = MediaFileUtils.getFileNamePrefixForCacheCheck(url);
			path = AppState.cachePath + prefix;
			bt = loader.getCachedBitmap(url, path, width, height, imageType, hasLine, fitId);
		}
        return bt;
    }
    
    /**
     * Looks up a cached bitmap with the caller's own file name and no fallback.
     */
    public static Bitmap getBitmapByKey(String url, String filename, int width, int height, int imageType, boolean hasLine, int fitId){
        return loader.getCachedBitmap(url, filename, width, height, imageType, hasLine, fitId);
    }

	/**
	 * Decodes path synchronously at width by height, trying the sources in order. These are the
	 * path itself, buildFullPath with no prefix, buildFullPath with cachePrefix, then an HTTP GET.
	 * Null is returned when the path is empty after removing the file host prefix, or when every
	 * attempt fails.
	 */
	public static Bitmap fetchBitmap(String path, int width, int height){
		String p = FormatUtils.nullToEmpty(path);
		p=p.replace(ApiUrls.loadUrlConfig().file_path_url,"").trim();
		if(FormatUtils.nullToEmpty(p).length()==0) return null;

		Bitmap bt=null;
		InputStream in=null;
        ByteArrayOutputStream out = null;
		// A check result of 1 decides that a candidate file is decoded; any other result moves on
		// to the next candidate.
		if(MediaFileUtils.checkImageValid(path)==1){
			bt = BitmapUtils.decodeBytesStyled(path, 0, null, width, height, 0, false, 0);
		}else{
			p=ImageRequest2.buildFullPath(null, path);
			if(MediaFileUtils.checkImageValid(p)==1){
				bt = BitmapUtils.decodeBytesStyled(p, 0, null, width, height, 0, false, 0);
			}else{
				p = ImageRequest2.buildFullPath(ImageRequest2.cachePrefix, path);
				if(MediaFileUtils.checkImageValid(p)==1){
					bt = BitmapUtils.decodeBytesStyled(p, 0, null, width, height, 0, false, 0);
				}else{
					if(path.startsWith("http")==false){
						// A relative path is joined to ImageRequest2's base URL, not to the file
						// host prefix.
						p = ImageRequest2.getBaseUrl() + path;
					}

					HttpURLConnection urlConn=null;
					try{
						urlConn = HttpConnections.openConnection(p,"GET");
						if(urlConn==null)return null;
						// Only the connect timeout is set to 10 seconds; the read has no timeout
						// here.
						urlConn.setConnectTimeout(10000);
						in=urlConn.getInputStream();

						out = new ByteArrayOutputStream() ;
						byte[] buffer = new byte[1024];
						int len =0;
						// The body is read fully into memory in 1 KB chunks before decoding.
						while( (len = in.read(buffer) ) > 0 ){
							out.write( buffer, 0, len );
						}
						buffer = out.toByteArray();

						// The EXIF rotation is read from the downloaded bytes and applied when
						// decoding.
						int rotation= MediaFileUtils.getExifRotation(new ByteArrayInputStream(buffer));
						in.close();
						out.flush();
						out.close();

						if(buffer!=null)
							bt = BitmapUtils.decodeBytesStyled("", rotation, buffer, width, height, 0, false, 0);
					}catch (IllegalStateException e){
						e.printStackTrace();
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						// The connection and both streams are closed on every exit; close failures
						// are ignored.
						if(urlConn!=null)urlConn.disconnect();
						try{
							if(in!=null)in.close();
                            if(out!=null)out.close();
						}catch(IOException e){
						}
					}
				}
			}
		}

		return bt;
	}


	/**
	 * Returns {width, height} for a local file, read from the decoded bounds. For a URL, it parses
	 * a folder named "w<width>h<height>" in front of the file name. If both values are positive
	 * and neither equals defaultSize, they are scaled so the longer side equals defaultSize.
	 */
	public static int[] getImageSize(String path, int defaultSize) {
		int[] size = new int[2];
		if(path.indexOf("http")==-1 && MediaFileUtils.isValidPath(path)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only bounds are decoded, so no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int rotate = MediaFileUtils.getJpegRotation(path, options.outMimeType);
			// A 90 or 270 degree JPEG rotation swaps width and height, so the size matches the
			// displayed orientation.
			if(rotate==90 || rotate==270) {
				size[0] = options.outHeight;
				size[1] = options.outWidth;
			}else {
				size[0] = options.outWidth;
				size[1] = options.outHeight;
			}
		}else {
			if(path.lastIndexOf("/")>0) {
				String dir = path.substring(0, path.lastIndexOf("/"));
                // The parent folder name must be more than two characters long before it is
                // parsed.
                if (dir.lastIndexOf("/") > 0 && dir.lastIndexOf("/") < dir.length() - 3) {
                    // size folder such as "w640h480"
                    dir = dir.substring(dir.lastIndexOf("/") + 1);
                    int index1 = dir.indexOf("w");
                    int index2 = dir.indexOf("h");
                    // Example: for ".../w640h480/a.jpg", index1 is 0 and index2 is 4, giving 640
                    // and 480.
                    if (index1 == 0 && index2 > 1) {
                        size[0] = FormatUtils.parseInt(dir.substring(index1 + 1, index2));
                        size[1] = FormatUtils.parseInt(dir.substring(index2 + 1, dir.length()));
                    } else {
                        // A folder that does not match the pattern gives defaultSize with height
                        // 0, which the scaling step below leaves unchanged.
                        size[0] = defaultSize;
                        size[1] = 0;
                    }
                }
			}
		}
		if(size[0]>0&&size[1]>0&&size[0]!=defaultSize&&size[1]!=defaultSize) {
			// Example: 640 by 480 with defaultSize 200 gives w 200 and h (int)(480*200/640f) =
			// 150. A portrait size keeps defaultSize as the height.
			int w=size[0]>size[1]?defaultSize:(int)(size[0]*defaultSize/(float)size[1]);
			int h=size[0]>size[1]?(int)(size[1]*defaultSize/(float)size[0]):defaultSize;
			size[0]=w;
			size[1]=h;
		}
		return size;
	}

	public static Bitmap getLocalBitmap(int resourceId, String filter) {
		// Returns the resource bitmap from the loader with filter as its key and no key list.
		return loader.getResourceBitmap(null, resourceId, filter);
	}

	public static Bitmap getResourceBitmap(ArrayList otherList, int resourceId) {
		// The cache key is "res_" followed by the decimal resource id, so repeated calls for one
		// id share an entry.
		return loader.getResourceBitmap(otherList, resourceId, "res_"+resourceId);
	}

	public static Bitmap getLocalBitmapWithKey(ArrayList otherList, int resourceId, String key) {
		return loader.getResourceBitmap(otherList, resourceId, key);
	}

    private static void initLoader(Context context) {
        // The null check keeps the first loader; later calls change nothing, including the screen
        // size and paths it was created with.
        if(loader==null) {
            loader = ImageLoader2.getInstance(context, AppState.screenWidth,AppState.screenHeight,AppState.screenScale, R.drawable.about_icon,AppState.cachePath,ApiUrls.syncRefererUrl());
			bitmapCache = loader.bitmapCache;
        }
    }

    public static boolean isCached(String url) {
        if(url==null) return false;
        // True only when url is not null and its cached bitmap exists and is not recycled.
        return bitmapCache.get(url)!=null && !((Bitmap)(bitmapCache.get(url))).isRecycled();
    }
}
