/*
 * Builds and runs one image load for an ImageView from a remote URL, a local file, a content Uri
 * or a named resource, with ImageRequest2 supplying prefixes, folders, keys and defaults. Callers
 * set a source with url, file, uri or resource, attach a view with into, then call build, which
 * derives cacheKey, tags the view with it, shows any resource image and passes the request to
 * ImageLoader; start instead shows what is already on disk or in the placeholder bitmap. Most
 * display paths first check that the view's tag still equals cacheKey, so a reused view is not
 * overwritten by a stale result.
 */
package app.imageload;

import android.content.Context;
import android.net.Uri;

import app.ui2.Md5Util;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.TextHelper;

public class ImageRequest
{
	Context context;
	// 保存解析后的url
	String remoteUrl;
	// 压缩的远程URL
	String compressedUrl;
	String compressedPath;
	android.graphics.Bitmap bitmap = null;
	// 显示图片的控件
	android.widget.ImageView imageView = null;
	// 加载控件
	android.view.View placeholderView = null;
	private String cacheKey = "";
	String compressedCacheKey = "";
	/**
	 * 0 disables the compressed fallback; url sets it from its rate argument or, for -1, from
	 * config.quality.
	 */
	int compressLevel = 0;

	/**
	 * Collects the keys this request resolves (cacheKey in build, resource URLs in loadFromCache);
	 * when null, getKeys falls back to config.cacheKeys.
	 */
	public java.util.ArrayList requestedKeys;
	// 回调事件
	private RequestCallback callback;

	// 显示尺寸
	int targetSize = 0;
	int size = 0;
	private String resName = "";
	private String resolvedResUrl = "";
	private String resultPath = "";
	String localPath;
	private int minSize = 0;
	Uri uri;
	/**
	 * True when the view's tag did not already equal cacheKey, so loadCached must redraw; false
	 * lets loadCached keep what the view shows.
	 */
	private boolean needReload = true;
	ImageRequest2 config;
	String resolvedPath;
	private boolean loaded = false;

	public static void load(Context context, String picPath, String imagePath)
	{
		if (picPath == null)
			picPath = ImageRequest2.defaultPath;
		if (FormatUtils.nullToEmpty(imagePath).replace(ImageRequest2.baseUrl, "").trim().length() == 0)
			return;
		if (imagePath.indexOf("http") == -1)
			imagePath = ImageRequest2.baseUrl + imagePath;
		// A result of 1 for the full local path ends here with nothing fetched; anything else
		// starts an asynchronous download.
		int detail = MediaFileUtils.checkImageValid(ImageRequest2.buildFullPath(picPath, imagePath));
		if (detail == 1)
			return;
		ImageLoader.getInstance(context).fetchAsync(picPath, imagePath);
	}

	private boolean loadFromCache()
	{
		if (imageView == null || imageView.getTag() == null || !imageView.getTag().toString().equals(cacheKey))
			return false;
		// Only resource-name requests get past here; the rendered URL is kept in resolvedResUrl so
		// getResultPath can report it.
		if (resName.length() == 0 || MediaFileUtils.checkImageValid(resolvedResUrl = ImageRequest2.renderText(resName)) != 1)
			return false;
		android.graphics.Bitmap result = ImageLoader.getInstance(context).loadFromUrl(resolvedResUrl, resolvedResUrl, config);
		if (requestedKeys != null)
			requestedKeys.add(resolvedResUrl);
		if (result != null)
		{
			((android.widget.ImageView) imageView).setImageBitmap(result);
			return true;
		}
		else
		{
			return false;
		}
	}

	private java.util.ArrayList getKeys()
	{
		return this.requestedKeys == null ? this.config.cacheKeys : this.requestedKeys;
	}

	// 加载缓存的图片
	private boolean loadCached()
	{

		if (loadFromCache())
			return true;
		// A non-positive target size leaves the view untouched.
		if (imageView == null || imageView.getTag() == null || !imageView.getTag().toString().equals(cacheKey) || this.getTargetSize() <= 0)
		{
			return false;
		}
		// When false the view already shows this key, so true is returned without redrawing.
		if (needReload)
		{
			android.graphics.Bitmap bitmap = ImageLoader.getInstance(context).getResourceBitmap(this.getKeys(), this.getTargetSize());
			((android.widget.ImageView) this.imageView).setImageBitmap(bitmap);
		}
		return true;
	}
	
	//显示图片
	private void showBitmap(android.graphics.Bitmap bitmap)
	{
		// An unusable bitmap falls back to the resource image, with needReload forced so
		// loadCached actually redraws.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0)
		{
			this.needReload=true;
			this.loadCached();
			return;
		}
		loaded = true;
		imageView.setImageBitmap(bitmap);
		if (this.callback != null)
		{
			this.callback.onBitmap(bitmap);
			this.callback.onSize(bitmap.getWidth(), bitmap.getHeight());
		}
		if (this.minSize > 0)
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// The longer side becomes the view's minimum, e.g. 400x300 sets minimum width 400 and
			// height 0.
			if (width > height)
			{
				imageView.setMinimumWidth(width);
				imageView.setMinimumHeight(0);
			}
			else
			{
				imageView.setMinimumWidth(0);
				imageView.setMinimumHeight(height);
			}
		}
		if (this.placeholderView != null)
			this.placeholderView.setVisibility(android.view.View.GONE);
	}
	
	// 加载本地资源
	public int loadNow(boolean syn)
	{
		// 类别 0 无内容 1本地资源 2 缓存的压缩资源 3 uri图片
		if (imageView == null || imageView.getTag() == null || !imageView.getTag().toString().equals(cacheKey))
			return 0;

		android.graphics.Bitmap bitmap = null;
		int type = 0;
		// Sources are tried as uri, then resolvedPath, then the compressed file. The resolvedPath
		// check runs even after a uri load, so a path with result 1 replaces the uri bitmap and
		// type becomes 1; the compressed file is tried only while nothing is loaded.
		if (this.uri != null)
		{
			bitmap = ImageLoader.getInstance(context).loadUri(this.uri, this.cacheKey, this.config);
			type = 3;
		}
		int detail = MediaFileUtils.checkImageValid(resolvedPath);
		if (detail == 1 )
		{
			bitmap = ImageLoader.getInstance(context).loadFromUrl(resolvedPath, this.cacheKey, this.config);
			type = 1;
			resultPath = this.resolvedPath;
		}
		if (bitmap == null && compressLevel > 0 && MediaFileUtils.checkImageValid(compressedPath) == 1)
		{
			bitmap = ImageLoader.getInstance(context).loadFromUrl(compressedPath, compressedCacheKey, this.config);
			type = 2;
			resultPath = this.compressedPath;
		}

		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0)
			return 0;
		// With syn false the bitmap is only stored as the placeholder, not shown.
		if (syn)
			showBitmap(bitmap);
		else
			placeholder(bitmap);
		return type;
	}
	
	//获取目标尺寸
	public int getTargetSize()
	{
		// A size passed to reset wins over size(), and config.getStyle() is the last fallback.
		if(this.size >0)
			return this.size;
		if(this.targetSize >0)
			return this.targetSize;
		return this.config.getStyle();		
	}

	// 重置请求条件
	public ImageRequest reset(int size)
	{
		// Clears every source so build falls through to the res_ key; cacheKey, compressLevel,
		// compressedCacheKey, localPath and targetSize are kept.
		this.size = size;
		this.resName = "";
		this.resolvedResUrl = "";

		this.remoteUrl = null;
		this.resolvedPath = null;
		this.compressedPath = null;
		this.uri = null;
		return this;
	}

	// 加载图片 用于预加载图片
	public void loadUrl(String url)
	{
		if (FormatUtils.nullToEmpty(url).replace(this.config.urlPrefix, "").trim().length() == 0)
			return;
		if (url.indexOf("http") == -1)
			url = this.config.urlPrefix + url;
		String fullPath = this.config.resolveUrl(url);
		int detail = MediaFileUtils.checkImageValid(fullPath);
		if (detail == 1)
		{
			return;
		}
		else
		{
			ImageLoader.getInstance(this.context).fetchAsync(this.config.rootPath, url);
		}
	}

	// get result
	public String getKey()
	{
		return this.cacheKey;
	}

	public String getPath()
	{
		return this.resolvedPath == null ? "" : this.resolvedPath;
	}

	public android.graphics.Bitmap getBitmap()
	{
		android.graphics.Bitmap bmp = null;
		if (MediaFileUtils.checkImageValid(this.resolvedPath) == 1)
			bmp = ImageLoader.getInstance(context).loadFromUrl(resolvedPath, this.cacheKey, this.config);
		if (bmp == null && compressLevel > 0 && MediaFileUtils.checkImageValid(compressedPath) == 1)
			bmp = ImageLoader.getInstance(context).loadFromUrl(compressedPath, this.compressedCacheKey, this.config);
		return bmp;
	}

	public String getResultPath()
	{
		// resultPath wins when set, then resolvedResUrl, then remoteUrl, which can be null or
		// empty.
		return this.resultPath.isEmpty() && this.resolvedResUrl.isEmpty() ? this.remoteUrl : this.resultPath.isEmpty() ? this.resolvedResUrl
				: this.resultPath;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public boolean isCached()
	{
		if (imageView == null || imageView.getTag() == null || !imageView.getTag().toString().equals(cacheKey))
			return false;
		return this.uri != null || MediaFileUtils.checkImageValid(resolvedPath) == 1
				|| (this.compressLevel > 0 && MediaFileUtils.checkImageValid(compressedPath) == 1);
	}

	public ImageRequest(Context context, ImageRequest2 config)
	{
		this.context = context;
		this.config = config;
	}

	public ImageRequest build()
	{
		resultPath = "";
		// Key priority: remoteUrl, then uri, then resolvedPath, then resName plus '_' and
		// config.cellX, and finally a key built from 'res_' plus the target size, e.g. 'res_120'
		// for size 120.
		if (this.remoteUrl != null && this.remoteUrl.length() > 0)
			this.cacheKey = this.config.createCacheKey(this.remoteUrl);
		else
			if (this.uri != null)
				this.cacheKey = this.config.createCacheKey(uri.toString());
			else
				if (this.resolvedPath != null && this.resolvedPath.length() > 0)
					this.cacheKey = this.config.createCacheKey(this.resolvedPath);
				else
					if (this.resName.length() > 0)
						this.cacheKey = this.config.createKey(this.resName) + "_" + this.config.cellX;
					else
						this.cacheKey = this.config.createCacheKey("res_" + this.getTargetSize());
		if (this.requestedKeys != null)
			this.requestedKeys.add(this.cacheKey);
		if (imageView != null)
		{
			// A view with no tag or another tag needs a redraw; retagging right after makes later
			// tag checks accept only this request.
			if (imageView.getTag() == null)
				this.needReload = true;
			else
				this.needReload = !imageView.getTag().equals(this.cacheKey);
			imageView.setTag(this.cacheKey);
		}
		if (FormatUtils.nullToEmpty(this.remoteUrl).isEmpty() && FormatUtils.nullToEmpty(this.resolvedPath).isEmpty())
		{
			loaded = false;
			// Without a remote or file source only the resource image can be shown: the first
			// loadCached decides whether to hide the placeholder, and the second, with needReload
			// forced on, sets the bitmap even when the view already had this tag.
			if (this.loadCached() && this.placeholderView != null)
				this.placeholderView.setVisibility(android.view.View.GONE);
			this.needReload = true;
			this.loadCached();
			return this;
		}
		else
			this.loadCached();
		if (this.remoteUrl != null || resolvedPath != null)
			ImageLoader.getInstance(context).load(this);
		return this;
	}

	// 设置占位图片
	public ImageRequest placeholder(android.graphics.Bitmap bitmap)
	{
		this.bitmap = bitmap;
		return this;
	}

	// 显示图片
	public ImageRequest into(android.widget.ImageView imageView)
	{
		this.imageView = imageView;
		return this;

	}

	public ImageRequest file(String localPath)
	{
		// localPath is always cleared; resolvedPath and size change only when checkImageValid
		// gives 1, otherwise the previous source stays.
		this.localPath = "";
		if (MediaFileUtils.checkImageValid(localPath) == 1)
		{
			this.size = 0;
			this.resolvedPath = localPath;
		}
		return this;
	}

	// 设置还未显示之前的占位图
	public ImageRequest placeholderView(android.view.View placeholderView)
	{
		this.placeholderView = placeholderView;
		return this;
	}

	// 大于0时按图片尺寸设置控件的最小宽高
	public ImageRequest minSize(int size)
	{
		this.minSize = size;
		return this;
	}

	// 设置图片显示资源
	public ImageRequest resource(String res)
	{
		return resourceWithSize(res, 0);
	}

	// 设置图片显示资源
	public ImageRequest resourceWithSize(String res, int size)
	{
		this.resName = ImageRequest2.extractInitials(res, size);
		this.resolvedResUrl = "";

		this.remoteUrl = null;
		this.resolvedPath = null;
		this.uri = null;
		return this;
	}

	// 设置图片的资源
	public ImageRequest uri(Uri uri, String thumbnailPath)
	{
		this.uri = uri;
		// An empty remoteUrl makes build key the request on the uri; thumbnailPath is what loadNow
		// tries after the uri.
		this.remoteUrl = "";
		this.localPath = "";
		this.resolvedPath = thumbnailPath;
		return this;
	}

	public ImageRequest url(int compressRate, String url, boolean isLocal)
	{
		// 判断是否uri图片
		int mediaType = BitmapLoader.mediaTypeOf(url);
		if (mediaType > 0)
			return this.uri(Uri.parse(url), "");
		this.size = 0;
		this.remoteUrl = "";
		this.localPath = "";
		if (url == null || url.isEmpty())
		{
			this.resolvedPath = "";
			return this;
		}
		if (isLocal)
		{
			this.localPath = url;
			// Paths under the storage path keep their name with the extension replaced by ".jpg", and
			// only when isValidPath accepts them. Other paths map to folder + hashText(name
			// without extension) + ".jpg", so "a/b.png" hashes "a/b".
			String root = url.startsWith(ImageRequest2.storagePath) ? "" : this.config.folder;
			int dot = this.localPath.lastIndexOf(".");
			if (root.isEmpty())
			{
				if (dot != -1 && MediaFileUtils.isValidPath(this.localPath))
					this.resolvedPath = TextHelper.safeSubstring(this.localPath, 0, dot) + ".jpg";
				return this;
			}
			String name = dot > 0 ? this.localPath.substring(0, dot) : this.localPath;
			this.resolvedPath = root + Md5Util.md5(name) + ".jpg";
		}
		else
		{
			// 设置压缩级别
			this.compressLevel = compressRate == -1 ? this.config.quality : compressRate;
			// Files under storagePath and paths with result 1 are used directly; anything else
			// except the bare urlPrefix is a remote URL, prefixed with urlPrefix unless it starts
			// with http in any case, and resolvedPath becomes the file resolveUrl gives for it.
			if (url.startsWith(ImageRequest2.storagePath))
			{
				this.resolvedPath = url;
			}
			else
				if (MediaFileUtils.checkImageValid(url) == 1)
				{
					this.resolvedPath = url;
				}
				else
					if (!url.equals(this.config.urlPrefix))
					{
						remoteUrl = url;
						if (!url.toLowerCase().startsWith("http"))
							remoteUrl = this.config.urlPrefix + url;
						this.resolvedPath = this.config.resolveUrl(remoteUrl);
						// 判断是否需要
						if (this.compressLevel > 0 && this.config.checkVersion(remoteUrl))
						{
							// The compressed variant inserts _compress before the last dot, so
							// a/b.jpg becomes a/b_compress.jpg.
							int dot = this.remoteUrl.lastIndexOf(".");
							this.compressedUrl = this.remoteUrl.substring(0, dot) + "_compress" + this.remoteUrl.substring(dot);
							this.compressedPath = this.config.resolveUrl(this.compressedUrl);
							// compressedCacheKey is only assigned at level 1 while the full-size
							// file does not check as 1; otherwise it keeps its earlier value.
							if (compressLevel == 1 && MediaFileUtils.checkImageValid(resolvedPath) != 1)
								this.compressedCacheKey = this.config.createCacheKey(this.compressedUrl);
						}
					}
		}
		return this;
	}

	public ImageRequest url(String url)
	{
		return this.url(-1, url, false);
	}

	public ImageRequest size(int size)
	{
		this.targetSize = size;
		return this;
	}

	public void setCallback(RequestCallback callback)
	{
		this.callback = callback;
	}

	// 加载图片
	public ImageRequest start()
	{
		// While config is not enabled the request only registers itself with config and returns
		// without showing anything.
		if (!config.isEnabled())
		{
			config.addListener(this);
			return this;
		}
		// 外部uri 外部的缓存文件设置直接显示
		if (localPath != null && localPath.length() > 0)
		{
			// A local-path request with a placeholder bitmap shows it at once, before any file is
			// tried.
			if (imageView != null && imageView.getTag() != null && imageView.getTag().toString().equals(this.cacheKey) && bitmap != null
					&& !bitmap.isRecycled())
			{
				this.showBitmap(bitmap);
				return this;
			}
		}
		if (this.loadNow(true) > 0)
			return this;
		// 如果本地未设置 加载占位图
		if (imageView != null && imageView.getTag() != null && imageView.getTag().toString().equals(this.cacheKey) && bitmap != null
				&& !bitmap.isRecycled())
		{
			this.showBitmap(bitmap);
			return this;
		}
		if (this.loadCached() && this.placeholderView != null)
			this.placeholderView.setVisibility(android.view.View.GONE);
		return this;
	}

	public interface RequestCallback
	{
		void onBitmap(android.graphics.Bitmap bitmap);

		void onSize(int width, int height);
	}
}
