/*
 * Loads bitmaps into ImageView requests through a process-wide singleton that checks a shared
 * in-memory LRU cache, then local files or bytes, then downloads into a folder. load() sends
 * requests that report themselves cached to a one-thread executor and all others to a pooled
 * executor, where tryLoad tries memory and decoding and loadRequest downloads up to four
 * comma-separated urls, either showing one image or composing a square grid. While one request for
 * a url is loading, later requests for that url are parked in pendingRequests by enqueue and
 * served from the first one's result. Results reach the view by posting the request to a
 * main-looper handler that calls its start(). getInstance must run first, since the decode paths
 * read instance.density.
 */
package app.imageload;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import imaging.BitmapUtils;
import app.text.FormatUtils;
import app.text.HttpConnections;
import app.text.MediaFileUtils;
import app.text.TextHelper;

public class ImageLoader {
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile ImageLoader instance;

	/**
	 * Static and created once in init, so every caller shares one cache; its sizes are in
	 * kilobytes, and keys are request keys, urls or "res_" resource keys.
	 */
	public static LruCache memoryCache;

	/**
	 * Pool size: with 8 processors, 8/4 = 2 is below 5, so 5 threads; with 20 processors, 20/4 = 5
	 * reaches 5, so 20/3 = 6 threads.
	 */
	public ExecutorService executor;
	/**
	 * One thread for requests already cached, so they are not queued behind downloads on the main
	 * pool.
	 */
	private ExecutorService fileExecutor;

	// requests waiting for the same remote url, keyed by that url
	private ConcurrentHashMap pendingRequests = new ConcurrentHashMap();

	/**
	 * Set only by setDefaults; a density of 0 means unset, and getDensity reports 1 in that case,
	 * but the decode calls pass the raw field.
	 */
	private int width = 0;
	private int height = 0;
	private float density = 0;
	
	Context context;

	private ImageLoader(Context context) {
		// Stores the application context rather than the one passed in, since the singleton lives
		// as long as the process.
		this.context = context instanceof Application ? context : context.getApplicationContext();
		init();
	}
	
	public static Context getContext(){
		// Null until getInstance has run.
		if (instance!=null && instance.context!=null) return instance.context;
		return null;
	}
	

	/**
	 * Shows url in image at width x height through ImageCache.loadCover, which keeps the file
	 * under AppState.icCachePath (the folder of the callers' path). False, with nothing started,
	 * when url is blank, so the caller shows its own default.
	 */
	public static boolean loadImage(String url, String path, ImageView image, int width, int height, int imageType, boolean hasLine) {
		// Whitespace-only urls count as blank as well.
		if (FormatUtils.nullToEmpty(url).trim().length() == 0) return false;
		app.image.ImageCache.loadCover(null, url, null, image, width, height, imageType, hasLine);
		return true;
	}

	public static int getWidth() {
		// 0 before getInstance, or before setDefaults has run.
		return instance!=null?instance.width:0;
	}
	public static int getHeight() {
		return instance!=null?instance.height:0;
	}

	/**
	 * The result is the file at buildFullPath(folder, fullUrl); bytes go first to a ".download"
	 * file that is renamed only when complete, so the size check below can treat any non-empty
	 * final file as finished.
	 */
	private void downloadFile(String folder, String remoteUrl,
			boolean returnStream) {
		
		if (FormatUtils.nullToEmpty(remoteUrl).length()==0) return;
		// A url that is only the base url, perhaps followed by spaces, has nothing to fetch.
		if (FormatUtils.nullToEmpty(remoteUrl).replace(ImageRequest2.getBaseUrl(), "").trim().length()==0) return;
		
		
		String fullUrl = remoteUrl;
		if (!remoteUrl.startsWith("http"))
			fullUrl = ImageRequest2.getBaseUrl() + remoteUrl;

		
		String filePath = ImageRequest2.buildFullPath(folder,fullUrl);

		
		// Already downloaded: nothing to do.
		if (MediaFileUtils.isValidPath(filePath) && MediaFileUtils.getPathSize(filePath) > 0) {
			return;
		}

		String tmpPath = filePath + ".download";

		InputStream stream = null;
		HttpURLConnection connection = null;
		BufferedInputStream input = null;
		RandomAccessFile raf = null;
		FileOutputStream output = null;

		try {
			connection = HttpConnections.openConnection(fullUrl, "GET");
			
			if (connection == null) return;
			
			connection.setConnectTimeout(10000);
			long length = FormatUtils.parseLong(connection
					.getHeaderField("content-length"));
			int status = 0;
			// The ranged, resumable path runs only when the parsed content length is positive;
			// otherwise the body is streamed in one pass below.
			if (length > 0) {
				// The first connection serves only to read the headers; a new one carries the
				// Range header.
				connection.disconnect();

				// resume a partial download with a range request
				File tmp = new File(tmpPath);
				long total = tmp.length();
				HttpURLConnection tmpConn = null;
				try {
					tmpConn = HttpConnections.openConnection(fullUrl,	"GET");
					if (tmpConn == null) {
						connection.disconnect();
						return;
					}
					tmpConn.setAllowUserInteraction(true);
					// If 4096 bytes are already in the temp file and the length is 10000, this
					// asks for "bytes=4096-10000".
					tmpConn.setRequestProperty("Range", "bytes=" + total+ "-" + length);
					input = new BufferedInputStream(tmpConn.getInputStream());
					// A server that ignores Range answers with the whole body, not 206, so writing
					// restarts at offset 0 and setLength truncates the old partial bytes.
					if (tmpConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) total = 0;
					raf = new RandomAccessFile(tmp, "rw");
					raf.setLength(total);
					raf.seek(total);
					byte[] buf = new byte[1024];
					int tmpLen = 0;
					while (total < length) {
						tmpLen = input.read(buf, 0, 1024);
						if (tmpLen <= 0) break;
						raf.write(buf, 0, tmpLen);
						total += tmpLen;
					}
					// Status 0 means complete, 1 means short or failed on I/O, 2 means the file
					// could not be opened; any non-zero value falls back to a full download below.
					if (total < length) status = 1;
					input.close();
					raf.close();

				} catch (FileNotFoundException e) {
					status = 2;
				} catch (InterruptedIOException e) {
					status = 1;
				} catch (IOException e) {
					e.printStackTrace();
					status = 1;
				}


				if (input != null)
					try {
						input.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				if (raf != null)
					try {
						raf.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				if (tmpConn != null) {
					tmpConn.disconnect();
				}

				if (status == 0) {
					// Complete ranged download: move it into place and stop.
					MediaFileUtils.renameFile(tmpPath, filePath);
					connection.disconnect();
					return;
				} else {
					// Fallback: a fresh plain GET, whose body overwrites the temp file from the
					// start at the FileOutputStream below.
					connection = HttpConnections.openConnection(fullUrl,"GET");
					if (connection == null) return;
					
					connection.setConnectTimeout(10000);
				}
			}

			stream = connection.getInputStream();
			output = new FileOutputStream(tmpPath);

			byte data[] = new byte[1024];

			int count;
			long total = 0;

			while ((count = stream.read(data)) > 0) {
				output.write(data, 0, count);
				total += count;
			}

			output.flush();
			output.close();

			// An empty body leaves no final file, so the next call tries again.
			if (total > 0) MediaFileUtils.renameFile(tmpPath, filePath);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Throwable e) {
		} finally {
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) connection.disconnect();
			
			
			if (!returnStream && stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The context matters only on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static ImageLoader getInstance(Context context) {
		
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true when the request got a bitmap or needs no download. loadStatus records the
	 * source: 1 memory cache, 2 decoded from file or bytes, 3 url too short to fetch, 0 nothing.
	 * It then serves any requests parked on the same url.
	 */
	boolean tryLoad(int nativityType, byte[] nativityBytes, String selRemoteUrl, ImageRequest selRequest){

		if (selRequest==null) return false;
		
		int loadStatus = 0;

		// A local request always returns true, even with no bitmap, so callers never try to
		// download it.
		if (selRequest.localPath != null && selRequest.localPath.length() > 0) {
			Bitmap cbackStaticImgBm = null;
			cbackStaticImgBm = loadBitmap(selRequest);
			
			if (cbackStaticImgBm!=null && !cbackStaticImgBm.isRecycled()){
				selRequest.placeholder(cbackStaticImgBm);
				handler.sendMessage(handler.obtainMessage(0, selRequest));
			}
			
			return true;
		}

		if (selRemoteUrl == null)
			selRemoteUrl = selRequest.remoteUrl;
		final String cacheUid = selRequest.getKey();

		
		try {

			if (cacheUid.length() > 0
					&& isCached(cacheUid)) {
				// Read again after isCached, since the entry may be evicted in between; the null
				// check below covers that.
				Bitmap fullView = (Bitmap) memoryCache.get(cacheUid);
				if (fullView!=null && !fullView.isRecycled()){
					loadStatus = 1;
					selRequest.placeholder(fullView);
					handler.sendMessage(handler.obtainMessage(0, selRequest));
				} else loadStatus = 0;
				
			} else if (MediaFileUtils.checkImageValid(selRequest.resolvedPath)==1 || nativityBytes != null) {
				
				Bitmap bm2 = decodeBitmap(nativityType,nativityBytes,selRequest);
				
				if (bm2!=null && !bm2.isRecycled()){
					loadStatus = 2;
					selRequest.placeholder(bm2);
					handler.sendMessage(handler.obtainMessage(0, selRequest));
				} else loadStatus = 0;
				
			} else if (selRemoteUrl.length()-ImageRequest2.getBaseUrl().length() < 3){
				loadStatus = 3;
			} else loadStatus = 0;

		} catch (Exception ex) {
			// a bitmap found before the failure still counts as loaded
			return loadStatus > 0;
		}

		try {

			// Same lock as the synchronized enqueue and the finally block in loadRequest, so
			// parking and draining never interleave.
			synchronized (this) {
			// hand the result to the other requests waiting for the same url
			if (pendingRequests != null && pendingRequests.get(selRemoteUrl) != null
					&& (MediaFileUtils.checkImageValid(selRequest.resolvedPath)==1 || nativityBytes != null)) {

				// With status 3 there is no image, so parked requests are dropped without being
				// served.
				if (loadStatus != 3) {
					LinkedList _cbList = (LinkedList) pendingRequests.get(selRemoteUrl);
					ImageRequest _rq;
					while (_cbList.size() > 0) {
						_rq = (ImageRequest) _cbList.removeFirst();
						try {
						if (_rq != null && 
								!_rq.imageView.equals(selRequest.imageView)
								&& _rq.remoteUrl.equals(selRemoteUrl)) {
							// The view's tag must still equal the request key; a view reused for
							// another image since parking is skipped. Each parked request is
							// decoded with its own config.
							if (_rq.imageView.getTag().equals(_rq.getKey())) {

								_rq.placeholder(decodeBitmap(nativityType,nativityBytes,_rq));
								handler.sendMessage(handler.obtainMessage(0, _rq));

							}
						}
						} catch (Exception e) {
						}
					}

				}

				// Dropping the entry lets the next request for this url start a fresh load.
				if (pendingRequests.get(selRemoteUrl) != null) {
					((LinkedList) pendingRequests.remove(selRemoteUrl)).clear();
				}

			}
			}

		} catch (Exception ex) {
		}
		
		return loadStatus > 0;
	}

	/**
	 * Runs on the main looper, so view updates happen on the UI thread. what 0 calls start() on an
	 * ImageRequest; 16 shows the cached bitmap for the "url" extra if the view's tag still
	 * matches; 17 shows the cached bitmap named by "default_img". All exceptions are swallowed.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			try {
			
			switch (msg.what) {
			case 0:
				
				if (msg.obj == null) break;
				if (!(msg.obj instanceof ImageRequest)) break;
				
				((ImageRequest)msg.obj).start();
				
				break;
			
			case 16:
				
				if (memoryCache == null)
					return;
				
				if (msg.obj == null) return;
				
				final ImageView v = (ImageView) msg.obj;
				String url = msg.getData().getString("url");
				if (v != null && v.getTag().equals(url)
						&& (memoryCache.get(url)!=null
						&& !((Bitmap)memoryCache.get(url)).isRecycled())) {
					
					v.setBackgroundColor(Color.TRANSPARENT);
					v.setImageBitmap((Bitmap)memoryCache.get(url));
					
				}
				break;
			case 17 :
				ImageView imgVw = (ImageView) msg.obj;
				String imgUid = msg.getData().getString("default_img");
				Bitmap cImg;
				if (memoryCache!=null && imgVw!=null 
						&& (cImg = (Bitmap)memoryCache.get(imgUid))!=null && !cImg.isRecycled())
					imgVw.setImageBitmap(cImg);
				
				break;
				
			}
			super.handleMessage(msg);
			
			}
			catch(Exception e){
				
			}
		}

	};

	/**
	 * Runs on a pool thread. enqueue returns false only when this request now owns the url's load;
	 * otherwise it was served, parked or rejected.
	 */
	private void loadRequest(ImageRequest selRequest){
		
		if (selRequest == null)	return;
		if (enqueue(selRequest)) return;

		ImageRequest2 options = selRequest.config;
		
		ArrayList files = TextHelper.splitToList(selRequest.remoteUrl, ",", false);
		
		// Only the first four comma-separated entries are used, matching the grid's four cells.
		int fileCount = files.size()>4?4:files.size();

		final String rootPath =  options.rootPath;
		
		boolean cbackLoadSuccess = true;
		
		try {
			
			ArrayList bmps = new ArrayList();

			for (int i = 0; i < fileCount; i++) {
				
				String fileParamUri = (String )files.get(i), 
						fileUrl = !fileParamUri.startsWith("http") && options.urlPrefix!=null?options.urlPrefix + fileParamUri : fileParamUri;
				
				String filePath = options.resolveUrl(fileParamUri);
				
				// With one file, the request is pointed at the resolved path so later decodes read
				// it.
				if (fileCount == 1 && !selRequest.getPath().equals(filePath)) {
					selRequest.file(filePath);
				}
				
				MediaFileUtils.createDirectory(rootPath, true);
				
				boolean cacheValid = MediaFileUtils.isValidPath(filePath);
				boolean fileLoaded = false;
				
				// A valid file on disk is used without downloading. A file that fails the image
				// check, or whose single-image load fails, is deleted and downloaded again.
				if (cacheValid) {

					if (MediaFileUtils.checkImageValid(filePath) == 1) {
						
						if (fileCount == 1) {
							if (tryLoad(0, null, fileUrl, selRequest))  continue;
						} else {
							Bitmap bitmap;
							bitmap = BitmapLoader.decodeFromFile( filePath, options.cellX, options.cellY,
									options.original, options.crop, ImageLoader.instance.density);
							if (bitmap != null && !bitmap.isRecycled()) {
								bmps.add(bitmap);
								continue;
							}
						}
						
						fileLoaded = true;
					}
					
					MediaFileUtils.deleteFile(filePath);

				}

				downloadFile(rootPath, fileUrl, false);

				if (MediaFileUtils.checkImageValid(filePath) == 1) {
					if (fileCount == 1) {
						tryLoad(0, null, fileUrl, selRequest);
					} else {
						bmps.add(BitmapLoader.decodeFromFile(filePath, options.cellX,
								options.cellY, options.original, options.crop, ImageLoader.instance.density));
					}
					fileLoaded = true;
				}

				// Any file that could not be loaded cancels the grid.
				if (!fileLoaded) cbackLoadSuccess = false;

			}
			
			if (cbackLoadSuccess && fileCount > 1) composeGrid(selRequest, bmps);
			
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Always runs, even after a failure, so requests waiting on this url are drained and
			// the url is released for later requests.
			tryLoad(0,null,null,selRequest);
			// Removes the entry only if this request is still listed, since tryLoad above may
			// already have removed it and another load may have started since.
			synchronized (this) {
				LinkedList waiting = (LinkedList) pendingRequests.get(selRequest.remoteUrl);
				if (waiting != null && waiting.contains(selRequest)) pendingRequests.remove(selRequest.remoteUrl);
			}
		}
		
	}
	
	
	/**
	 * Draws up to four bitmaps into a square of side cellX. With 2 images, both are sized to the
	 * full side, the second drawn from the middle over the first. With 3, the first fills the
	 * square and two half tiles stack on the right. With 4, it is a 2x2 grid. The result is cached
	 * under the request key, and tryLoad then finds and posts it.
	 */
	private boolean composeGrid(ImageRequest selRequest, ArrayList bms){
		
		if (selRequest == null || selRequest.config==null
				|| selRequest.imageView == null) return false;
		
		ImageRequest2 options = selRequest.config;
		
		if (bms != null) {
		
			// The grid is square, and its side is options.cellX.
			int width = options.cellX , height = width;
			
			Bitmap returnImage_;
			
			if (bms.size()==0) return false;
			
			if (bms.size()>1){
				// White background, so the gaps between tiles stay white.
				returnImage_ = Bitmap.createBitmap(width, height, Config.RGB_565);
				Canvas canvas = new Canvas(returnImage_);
				float dps = ImageLoader.instance.getDensity();
				
				canvas.drawColor(Color.WHITE);
				
				int imgPixel_, imageCount = bms.size()>4?4:bms.size();
				float X = 0, Y = 0;
				
				for (int i=0;i<imageCount;i++){
					
					if ((i == 0 && imageCount < 4)
							|| (i == 1 && imageCount == 2)) imgPixel_ = width;
					else imgPixel_ = width/2;
					// A tile missing from bms is replaced by the shared resource bitmap held in
					// memoryCache, which must not be recycled here.
					boolean tileOwned = bms.get(i)!=null && !((Bitmap)bms.get(i)).isRecycled();
					
					Bitmap imgBitmap = bms.get(i)!=null && !((Bitmap)bms.get(i)).isRecycled()?(Bitmap) app.text.BitmapUtils.resizeBitmap((Bitmap)bms.get(i), imgPixel_, imgPixel_):getResourceBitmap(null, selRequest.getTargetSize());
					
					switch(i){
					
					case 0:
						X = 0;
						Y = 0;
						canvas.drawBitmap(imgBitmap, X, Y, null);
						break;
					case 1:
						// With cellX 200 and density 2, right-hand tiles start at x = 102, leaving
						// a gap covered by the separators below.
						X = width / 2 + dps;
						Y = 0;
						canvas.drawBitmap(imgBitmap, X, Y, null);
						break;
					case 2:
						if(imageCount == 3) {
							X = width / 2 + dps;
							Y = width / 2 + dps;
							canvas.drawBitmap(imgBitmap, X, Y, null);
						} else {
							X = 0;
							Y = width / 2 + dps;
							canvas.drawBitmap(imgBitmap, X, Y, null);
						}
						break;
					case 3:
						if(imageCount > 3) {
							X = width / 2 + dps;
							Y = width / 2 + dps;
							canvas.drawBitmap(imgBitmap, X, Y, null);
						}
						break;
					default:
						break;
					
					}
					
					if (tileOwned) imgBitmap.recycle();
					
				}
						
				// white separator lines between the tiles
				Paint white_brush = new Paint();
				white_brush.setColor(Color.WHITE);
				white_brush.setStyle(Paint.Style.FILL);
				// Vertical bar from 98 to 102 for cellX 200 and density 2; the horizontal bar
				// spans only the right half for 3 images and the full width for 4.
				canvas.drawRect(width/2-dps, 0, width/2+dps, height, white_brush);
				if(imageCount == 3)
					canvas.drawRect(width/2, width/2-dps, width, width/2+dps, white_brush);
				else if(imageCount == 4)
					canvas.drawRect(0 , width/2-dps, width, width/2+dps, white_brush);
				
				
				canvas.save();
				canvas.restore();
				
			} else returnImage_ = (Bitmap) bms.get(0);
			
			 
			// applyCorners stores the result in memoryCache, which the final tryLoad reads.
			Bitmap cbackMulti = applyCorners(returnImage_, selRequest);
			
			if (cbackMulti==null || cbackMulti.isRecycled()) return false;
		
		}
		
		// Also reached when bms is null, delivering whatever the cache already holds.
		return tryLoad(0, null, null, selRequest);
	}
	
	

	/**
	 * True means the caller has no more work: nothing to load, already loaded, parked behind a
	 * load in progress, or the add failed. For the first request of a url a new list is created
	 * and the request added, returning false. A second request while that list is non-empty is
	 * appended and gets true. An empty existing list is treated like a new one.
	 */
	synchronized private boolean enqueue(ImageRequest selRequest) {

		if (selRequest != null 
				&& selRequest.config!=null){
			
			if (FormatUtils.nullToEmpty(selRequest.remoteUrl).length()==0 && FormatUtils.nullToEmpty(selRequest.resolvedPath).length()==0) return true;
			if (tryLoad(0,null,null,selRequest)) return true;

			String remoteUrl = selRequest.remoteUrl;
			LinkedList waiting = (LinkedList) pendingRequests.get(remoteUrl);
			if (waiting == null) {
				waiting = new LinkedList();
				pendingRequests.put(remoteUrl, waiting);
			} else if (waiting.size() > 0) {
				// the same url is already being loaded; wait for its result
				waiting.add(selRequest);
				return true;
			}
			try {
				waiting.add(selRequest);
				return false;
			} catch (Exception e) {
				return true;
			}
		} else return true;
		
	}

	private void init() {

		if (executor == null)
			executor = Executors
					.newFixedThreadPool((Runtime.getRuntime()
							.availableProcessors() / 4) >= 5 ? (Runtime
							.getRuntime().availableProcessors() / 3) : 5);
		if (fileExecutor == null)
			fileExecutor = Executors.newFixedThreadPool(1);

		if (memoryCache == null) {
			
			// Cache limit in kilobytes: a 256 MB heap gives 262144 KB, so a 65536 KB cache.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			final int cacheSize = maxMemory / 4;
			memoryCache = new LruCache(cacheSize) {
				
				protected int bitmapSize(String key, Bitmap value) {
					// Kilobytes per bitmap: a 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so
					// 4000*1000/1024 = 3906. Recycled bitmaps count as 0.
					return (value!=null && !value.isRecycled()?value.getRowBytes() * value.getHeight()/1024:0);
					}
				@Override
				protected int sizeOf(Object key, Object value) {
					return bitmapSize((String)key, (Bitmap)value);
				}
			};
		}

	}

	/**
	 * Entry point; returns at once when there is no config, or neither a remote url nor a resolved
	 * path.
	 */
	public void load( final ImageRequest request) {

		if (request == null || request.config==null) return;
		
		if (FormatUtils.nullToEmpty(request.remoteUrl).length()==0 && FormatUtils.nullToEmpty(request.resolvedPath).length()==0) return;

		if (request.isCached()) {
			
			fileExecutor.execute(new Runnable() {
				@Override
				public void run() {
					
					// Runs on the single file thread, then posts the request so start() runs on
					// the main thread.
					request.loadNow(false);
					
					handler.sendMessage(handler.obtainMessage(0, request));
					
				}
			});
			
		}
		else executor.execute(new Runnable() {
			@Override
			public void run() {
				
				// Memory or file hit: no download needed.
				if (tryLoad(0,null,null,request)) return;
				
				try {
					
					loadRequest(request);
					
				} catch (Exception e) {
				}
			}
		});
		
	}

	public void fetchAsync( final String folder, final String url) {

		// Compares the thread name to "main"; only there is the download moved to the pool, and on
		// other threads it runs synchronously.
		if (Thread.currentThread().getName().equals("main")) {
			// keep the download off the main thread
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						downloadFile(folder, url, false);
					} catch (Exception ex) {
					}
				}
			});
		} else {
			downloadFile(folder, url, false);
		}

	}

	public float getDensity(){
		return density==0?1:density;
	}
	
	/**
	 * Tries memory, then the file at getPath(), then a video thumbnail of localPath. A thumbnail
	 * is cached and saved as PNG at that path, so later calls find the file.
	 */
	public Bitmap loadBitmap( ImageRequest selRequest ){

		String cacheUid = selRequest.getKey();
		Bitmap _bitmap = (Bitmap)memoryCache.get(cacheUid);

		if (_bitmap!=null && !_bitmap.isRecycled()) return _bitmap;

		String filePath = selRequest.getPath();

		if (MediaFileUtils.isValidPath(filePath)) { 
			_bitmap = BitmapUtils.decodeFile( filePath );
		}

		if (_bitmap!=null && !_bitmap.isRecycled()) {
			memoryCache.put(cacheUid, _bitmap);
		} else {
			_bitmap =  FormatUtils.getVideoThumbnail(selRequest.localPath);
			if (_bitmap != null) {
				memoryCache.put(cacheUid,_bitmap);
				BitmapLoader.saveAsPng(_bitmap, filePath, false);
			}

		}

		return _bitmap;

	}
	
	/**
	 * Caches resources under "res_" plus the id; id 0 gives a 1x1 blank placeholder. Decoded
	 * resource keys go into batchTags so clearCache can free them. Any failure falls back to the
	 * shared "res_0" bitmap, created if needed.
	 */
	public Bitmap getResourceBitmap(ArrayList batchTags, int imgVrId){
		
		String uid_rc_ = "res_"+ imgVrId;
		Bitmap rcBm = (Bitmap)memoryCache.get(uid_rc_);
		
		if (rcBm ==null || rcBm.isRecycled()) {
			try{
				
				if (imgVrId==0) rcBm = Bitmap.createBitmap(1, 1, Config.ARGB_4444);
				else rcBm = BitmapFactory.decodeResource(context.getResources(), imgVrId);
				
				if (rcBm !=null && !rcBm.isRecycled()){
					memoryCache.put(uid_rc_, rcBm);
					if (imgVrId>0 && batchTags!=null) batchTags.add(uid_rc_);
				}
			}
			catch(OutOfMemoryError e){}
			catch(Exception e){}
			
		}
		
		if (rcBm ==null) {
			rcBm = (Bitmap)memoryCache.get("res_0");
			if (rcBm ==null || rcBm.isRecycled()) {
				rcBm = Bitmap.createBitmap(1, 1, Config.ARGB_4444);
				memoryCache.put("res_0", rcBm);
			}
		}
		
		return rcBm;
		
	}
	
	
	
	public boolean isCached(String cacheUid){
		return memoryCache.get(cacheUid)!=null && !((Bitmap)memoryCache.get(cacheUid)).isRecycled();
	}
	/**
	 * Recycles the removed bitmap; a recycled entry stays in the cache.
	 */
	public void removeFromCache(String cacheUid){
		
		if (memoryCache.get(cacheUid)!=null && !((Bitmap)memoryCache.get(cacheUid)).isRecycled())
			((Bitmap)memoryCache.remove(cacheUid)).recycle();
		
	}
	
	public void clearCache(ArrayList cacheUidArray){
		// Also empties the caller's list after recycling, so the same keys are not freed twice.
		if (cacheUidArray==null || cacheUidArray.size()==0) return;
		int i = 0, length = cacheUidArray.size();
		while (i<length){
			removeFromCache((String) cacheUidArray.get(i));
			i++;
		}
		cacheUidArray.clear();
	}
	
	
	
	/**
	 * Decodes from the request's uri when no bytes are given, otherwise from its resolved path or
	 * the bytes. It applies corners when rectSize or lineSpacing is positive, then caches under
	 * the request key so the next tryLoad hits memory.
	 */
	public Bitmap decodeBitmap(int nativityType,byte[] nativityBytes,ImageRequest selRequest){
		
		ImageRequest2 option2 = selRequest.config;
		
		Bitmap _baseBitmap ;
		
		if (nativityBytes==null && selRequest.uri!=null) _baseBitmap = BitmapLoader.decodeUri( ImageLoader.getContext(), selRequest.uri, option2.cellX, option2.cellY, option2.original, option2.crop, ImageLoader.instance.density);
		else _baseBitmap = BitmapLoader.decodeWithFallback( selRequest.resolvedPath, nativityType, nativityBytes, option2.cellX, option2.cellY, option2.original, option2.crop, ImageLoader.instance.density );
			
		if (option2.rectSize > 0 || option2.lineSpacing > 0) {
			_baseBitmap = BitmapLoader.applyRoundedCorners( _baseBitmap, option2.cellX, option2.rectSize,
					option2.lineSpacing, option2.position);
		}
		
		if (_baseBitmap!=null) memoryCache.put(selRequest.getKey(), _baseBitmap);
		
		return _baseBitmap;
	}
	
	/**
	 * Like decodeBitmap without the decode step; used for composed grids.
	 */
	public Bitmap applyCorners( Bitmap bitmap, ImageRequest selRequest){
		
		ImageRequest2 option2 = selRequest.config;
		
		if (bitmap!=null && (option2.rectSize > 0 || option2.lineSpacing > 0)) {
			bitmap = BitmapLoader.applyRoundedCorners( bitmap, option2.cellX, option2.rectSize,
					option2.lineSpacing, option2.position);
		}
		
		if (bitmap!=null) memoryCache.put(selRequest.getKey(), bitmap);
		
		return bitmap;
		
	}
	
	
	/**
	 * Null uri or failed decode returns null and caches nothing.
	 */
	public Bitmap loadUri(Uri uri, String cacheUid, ImageRequest2 options){
		
		Bitmap _baseBitmap = uri!=null? BitmapLoader.decodeUri(context, uri, options.cellX, options.cellY, options.original, options.crop, ImageLoader.instance.density):null;
		
		if (_baseBitmap!=null && (options.rectSize > 0 || options.lineSpacing > 0)) {
			_baseBitmap = BitmapLoader.applyRoundedCorners( _baseBitmap, options.cellX, options.rectSize,
					options.lineSpacing, options.position);
		}
		
		if (_baseBitmap!=null) memoryCache.put(cacheUid, _baseBitmap);
		
		return _baseBitmap;
		
	}

	public Bitmap loadFromUrl(String remoteUrl, String cacheUid, ImageRequest2 options){

		// Accepts either a valid local path or a url resolved to its cached file path.
		String filePath = MediaFileUtils.isValidPath(remoteUrl)?remoteUrl:options.resolveUrl(remoteUrl);
		Bitmap _baseBitmap = FormatUtils.nullToEmpty(filePath).length()>0? BitmapLoader.decodeFromFile(filePath, options.cellX, options.cellY, options.original, options.crop,ImageLoader.instance.density):null;

		if (_baseBitmap!=null && (options.rectSize > 0 || options.lineSpacing > 0)) {
			_baseBitmap = BitmapLoader.applyRoundedCorners( _baseBitmap, options.cellX, options.rectSize,
					options.lineSpacing, options.position);
		}
		
		if (_baseBitmap!=null) memoryCache.put(cacheUid, _baseBitmap);
		
		return _baseBitmap;

	}
	
	/**
	 * Called by the app with screen metrics; until then the decodes receive density 0.
	 */
	public void setDefaults( int width, int height, float density){ 
		this.width = width;
		this.height = height;
		this.density = density;
	}

	
}
