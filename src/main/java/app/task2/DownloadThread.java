/*
 * Downloads one URL into a save directory chosen by downloadType on its own thread, and reports
 * progress and the result to an Android Handler as message 47. The static map threadsByUrl tracks
 * live downloads by URL so other code can look one up, query it or cancel it. run() records the
 * file in DownloadVideoDb and calls download(), which picks one of three paths: HLS playlists go
 * to HlsDownloader; responses with a length go through resumable range segments polled every 0.5
 * s; responses without a length are streamed by downloadDirect(). Data is written to fileName plus
 * ".download" and renamed to fileName only on completion, so a partial file never has the final
 * name.
 */
package app.task2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDb;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;
import app.image.ImageCache;
import app.log.AppLog;
import app.text.FormatUtils;
import app.text.HttpConnections;
import app.text.MediaFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadThread extends Thread {
	private String url;
	private String fileName;
	int downloadType;
	
	ImageView imageView;
	public Handler handler;
	public DownLoadVideoProgress downloadInfo;
	public long downloadedBytes;
	String progressSize;
	int percent;
	
	private String tempPath;
	private HlsDownloader m3u8Task;
	private int threadCount=1;//分段线程数
	private long blockSize, initialSize;
	long existingSize, remainingSize;
	long totalSize,progressBase=0;//进度基数

	/**
	 * Range workers for the current download; interrupt() sets this to null from another thread,
	 * which is why the poll loop in download() re-checks it before each use.
	 */
	app.imageload.DownloadThread segments[] = null;
	public  static int bufferSize=1024;
    boolean finished=false;
    String saveDir;
    String msgId;
    
    private long lastBytes=0;
	private long lastTime=0;
	private String speedText="0KB/s";
	/**
	 * Maps URL to its live DownloadThread; an entry is put by the constructor and removed on
	 * completion, on cancel() or at the end of run().
	 */
	static private  ConcurrentHashMap threadsByUrl = new ConcurrentHashMap();
	/**
	 * URLs whose run() is in progress; every access synchronizes on the list itself.
	 */
	static private ArrayList activeUrls=new ArrayList<String>();
	/**
	 * 取对应URL的下载线程
	 * @param url  下载的URL
	 * @return 下载线程，如果没有该线程则返回NULL
	 */
	public static DownloadThread getByUrl(final String url){
		// An interrupted thread counts as absent, so callers get null even if its map entry is
		// still there.
		DownloadThread thread = (DownloadThread) threadsByUrl.get(url);
		if(thread!=null && thread.isInterrupted()) thread = null;
		return thread;
	}
	
	/**
	 * 判断对应URL是否在下载中
	 * @param url 下载的URL
	 * @return true-下载中
	 */
	public static boolean isDownloading(final String  url){
		DownloadThread downloadThread = (DownloadThread) threadsByUrl.get(url);
		return (downloadThread!=null && !downloadThread.isInterrupted());
	}
	
	/**
	 * 取消下载线程
	 * @param url 下载的 url
	 */
	public static void cancel(final String url){
		// The entry is removed before interrupting, so isDownloading() reports false at once, even
		// while the worker is still winding down.
		DownloadThread down = (DownloadThread) threadsByUrl.remove(url);
		if(down!=null && !down.isInterrupted()) down.interrupt();
	}
	
	/**
	 * 创建下载线程
	 * @param msgId 关联消息ID
	 * @param url   下载的 URL
	 * @param fileName 下载后的文件名
	 * @param handler 消息句柄
	 * @param info 要下载的对象
	 * @param downloadType 下载类型
	 */
	public DownloadThread(String msgId,final String url,final String fileName,final Handler handler,DownLoadVideoProgress info,int downloadType){
		this.msgId=msgId;
		this.url = url;
		this.fileName = fileName;
		this.handler = handler;//消息处理器
		this.downloadInfo=info;
		this.downloadType=downloadType;
		resolveSaveDir();
		// Registration happens at construction rather than in run(), so a thread that has been
		// built but not started already counts as downloading.
		threadsByUrl.put(url, this);	
	}

	private String calcSpeed() {
		long now = System.currentTimeMillis();
		// The speed is recomputed at most every 2 s, and the cached text is returned in between;
		// e.g. 500,000 bytes over 2,500 ms gives 200,000 bytes per second.
		if (now - lastTime < 2000) return speedText;
		long speed = (downloadedBytes - lastBytes) * 1000 / (now - lastTime);
		lastTime = now;
		lastBytes = downloadedBytes;
		speedText = FormatUtils.formatByteSize(String.valueOf(speed), "0KB") + "/s";
		return speedText;
	}
	private void resolveSaveDir() {
		// Save directory by downloadType: 0, 1, 3, 4 and 2 each have their own path, and any other
		// value falls back to AppState.cachePath.
		if (downloadType == 0) {
			saveDir = AppState.videoPath;
		} else if (downloadType == 1) {
			saveDir = AppState.audioPath;
		} else if (downloadType == 3) {
			saveDir = AppState.recFilePath;
		} else if (downloadType == 4) {
			saveDir = StoragePaths.getFilesSubPath("download/");
		} else if (downloadType == 2) {
			saveDir = AppState.videoCachePath;
		} else {
			saveDir = AppState.cachePath;
		}
		MediaFileUtils.createDirectory(saveDir, false);
	}
	/***
	 * 开始下载
	 */
	public int download(){	
		// Both download paths write here first; the rename to fileName happens only after a
		// complete transfer.
		tempPath=fileName+".download";
		if(msgId!=null && msgId.length()>0) {//更新消息缓存
				ChatDao.updateChatMessageData(msgId, "", fileName);//更新消息数据
		}
		
		String tempUrl=url;
		if(tempUrl.indexOf("?")>0) tempUrl=tempUrl.substring(0,tempUrl.indexOf("?"));
		if(tempUrl.toLowerCase().endsWith(".m3u8")){
			m3u8Task = new HlsDownloader(url, fileName, handler, downloadInfo,msgId);
			try {
				// Exceptions from the HLS download are dropped; its state field alone decides the
				// outcome below (1 done, 2 invalid URL, anything else a failure).
				m3u8Task.download(false);
			} catch (Exception e) {
			}
			if(m3u8Task.state==2) {
				DownloadVideoDb.disableDownload(url);
				return m3u8Task.state;
			}
			threadsByUrl.remove(url);
			if(m3u8Task.state==1)
			{//获取视频大小
				// For HLS, the size reported to the database and the UI is the byte count
				// HlsDownloader reports via sizeDone, not a content-length header.
				this.totalSize=m3u8Task.sizeDone;

				//更新状态
				if (downloadType == 0 || downloadType == 2 || downloadType == 4) {
					DownloadVideoDb.updateDownloadState(2, fileName, url);
				}
				DownloadVideoDb.updateFileCacheLocal(url, totalSize,fileName);
				percent = 100;
				progressSize = FormatUtils.formatByteSize(String.valueOf(totalSize), "");
				if (handler != null) {
					Message msgs = handler.obtainMessage(47, percent, 0, downloadInfo);
					Bundle bundles = new Bundle();
					bundles.putString("msg_id", msgId);
					bundles.putString("url", fileName);
					bundles.putString("progress", "");
					bundles.putString("progress_size", progressSize);
					bundles.putString("speed", "");
					msgs.setData(bundles);
					handler.sendMessage(msgs);
				}
			}
			return m3u8Task.state;
		}
		
		try {
			HttpURLConnection conn = HttpConnections.openConnection(url, "GET");
			// A null connection is reported as 0, the generic failure code, which run() turns into
			// a "download failed" message.
			if(conn==null) return 0;
			int res=conn.getResponseCode();
			// A 4xx reply marks the URL as unusable in the database and returns 2, so run() sets
			// the chat message status to 4 and sends code 103.
			if(res>=400 && res<500){//删除任务
				DownloadVideoDb.disableDownload(url);
				conn.disconnect();
				return 2;
			}
			// This first request is used only to read the size; the body is fetched by the segment
			// workers or by downloadDirect().
			totalSize = FormatUtils.parseLong(conn.getHeaderField("content-length"));
			conn.disconnect();
			File apkFile = new File(tempPath);
			AppLog.logDebug(DownloadThread.class.getSimpleName(), url + " Fsize="+ totalSize + "  " + apkFile.getPath());
			// A size of -1 is treated as unknown, so the body is streamed in one pass without
			// resume or ranges.
			if (totalSize == -1) {//没有大小信息
				return downloadDirect(apkFile, tempPath, url);
			} else {//分模块下载			
				DownloadVideoDb.updateDownloadSize(totalSize,url);//更新下载文件大小
				segments = new app.imageload.DownloadThread[threadCount];
				// An existing temp file lets the download resume; only the bytes after its current
				// length are requested.
				existingSize = MediaFileUtils.getPathSize(tempPath);//已经下载的大小
				if (existingSize > 0) {
					remainingSize = totalSize - existingSize;
				} else {
					remainingSize = totalSize;
				}
				// With totalSize 1000 and 400 bytes already on disk, remainingSize is 600; with
				// one thread blockSize is 600 and the single range is 400 to 999.
				blockSize = remainingSize/threadCount;
				initialSize=existingSize;
				for (int i = 0; i < threadCount; i++) {
					app.imageload.DownloadThread downloadThread=new app.imageload.DownloadThread(url,apkFile,existingSize+i*blockSize,existingSize+(i+1)*blockSize-1);
					downloadThread.setName("Thread"+i);
					downloadThread.start();
					segments[i]=downloadThread;//保存分段线程
				}
				// When the temp file already holds every byte, the loop is skipped and the file
				// goes straight to the rename step.
				boolean isFinish = existingSize==totalSize?true:false;
				boolean isError = false;
				long tempSize;
				// This local percent shadows the field; the field is only updated when a progress
				// message is sent.
				int percent = initialSize>=totalSize?100:(int) (initialSize*(100.0/totalSize));
				
				while (!isFinish && !isError) {
					// Exits the loop after interrupt() has cleared segments, because the
					// InterruptedException from sleep below is caught and does not end the loop by
					// itself.
					if(segments==null) break;
					// The byte count is rebuilt from the resume offset plus each worker's count on
					// every pass, rather than added to, so it never counts bytes twice.
					downloadedBytes =initialSize;//已经下载的文件大小
					int len = segments == null ? 0 : segments.length;
					isFinish = true;
					for (int i = 0; i < len; i++) {
						downloadedBytes +=segments==null?0:segments[i].getDownloaded();
						if (segments==null || !segments[i].isFinished()){
							isFinish = false;
						}
						// Any nonzero worker status ends the wait as an error; status 2 also marks
						// the URL as unusable.
						if (segments!=null && segments[i].getStatus()!=0) {
							if(segments[i].getStatus()==2) DownloadVideoDb.disableDownload(url);
							isError = true;
						}
					}
					tempSize=downloadedBytes;
					percent = tempSize>=totalSize?100:(int) (tempSize*(100.0/totalSize));
					if(downloadInfo!=null && handler!=null){
						// Progress is posted only below 100% and only for types 0, 2 and 4 or
						// while ChatActivity.getonView() is true; the final 100% message is sent
						// separately after the rename.
						if((downloadType == 0 || downloadType == 2 || downloadType==4 || ChatActivity.getonView()) && percent<100) {
							this.percent=percent;
							progressSize = FormatUtils.formatByteSize(String.valueOf(downloadedBytes),"")+ "/" + FormatUtils.formatByteSize(String.valueOf(totalSize), "");
							Message msgs = handler.obtainMessage(47, percent, 0,downloadInfo);
							Bundle bundles = new Bundle();
							bundles.putString("msg_id", msgId);
							bundles.putString("url", fileName);
							bundles.putString("progress", this.percent+"%");
							bundles.putString("progress_size", progressSize);
							bundles.putString("speed", calcSpeed());
							msgs.setData(bundles);
							handler.sendMessage(msgs);
						}
					}
					try {
						Thread.sleep(500);// 休息0.5秒后再读取下一段
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The entry is removed here, before the database update and the rename, so
				// getByUrl() no longer finds this thread while they run.
				threadsByUrl.remove(url);
				
				// isError is set here when percent is below 100; the cache record and the final
				// progress message are then skipped.
				if ((downloadType == 0 || downloadType == 2 || downloadType==4) && percent==100) {
					DownloadVideoDb.updateDownloadState(2, fileName, url);
				}else if(percent!=100) isError=true;
				tempSize=MediaFileUtils.getPathSize(tempPath);
				if(!isError) 
					DownloadVideoDb.updateFileCacheLocal(url, tempSize,fileName);//更新下载状态：下载完成
				if (percent == 100) {//下载完成后做的工作
					// The file takes its final name only at 100%; on an error or an interrupt it
					// keeps the .download suffix, and a later run resumes from its length.
					MediaFileUtils.renameFile(tempPath,fileName);


					this.percent = 100;
					progressSize = FormatUtils.formatByteSize(String.valueOf(totalSize), "");
					if (downloadInfo != null && handler != null && !isError) {
						Message msgs = handler.obtainMessage(47, 100, 0, downloadInfo);
						Bundle bundles = new Bundle();
						bundles.putString("msg_id", msgId);
						bundles.putString("url", fileName);
						bundles.putString("progress", "");
						bundles.putString("progress_size", progressSize);
						bundles.putString("speed", "");
						msgs.setData(bundles);
						handler.sendMessage(msgs);
					}

					// Any outcome short of 100%, or an exception, falls through to the return of
					// 0.
					return 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * 不知道大小直接下载
	 * @param mfile 目标文件
	 * @param fileName 临时文件路径
	 * @param downloadUrl
	 * @return int 1-下载完成 0-下载失败 2-地址无效
	 */
	public int downloadDirect(File mfile,String fileName,String downloadUrl){
		// In this method the fileName parameter is the temp path, while this.fileName is the final
		// name it is renamed to.
		FileOutputStream  randOut = null;
		InputStream inStream = null;
		HttpURLConnection conn = null;
		boolean flag = false;
		try {
			conn = HttpConnections.openConnection(downloadUrl, "GET");
			if(conn==null) return 0;
			int res=conn.getResponseCode();
			// Unlike download(), a 4xx reply here returns 0 rather than 2, even though the URL is
			// still marked unusable.
			if(res>=400 && res<500){//删除任务
				DownloadVideoDb.disableDownload(this.url);
				conn.disconnect();
				return 0;
			}
			// Only a 200 reply is streamed; any other status leaves flag false and the method
			// returns 0.
			if (res==200) {
				inStream = conn.getInputStream();
				try { randOut=new FileOutputStream(mfile); } catch (IOException e) { e.printStackTrace(); return 0; }
				byte[] buffer = new byte[bufferSize];
				int readLength = -1;
				double percentPerSize = 0;
				int percent=0,t=0;
				
				// progressBase is the expected size used for the percentage; when it is not above
				// 1, the factor is so small that percent stays near 0 and the 100% state comes
				// only from the completion branch.
				percentPerSize = progressBase > (bufferSize / bufferSize) ? 100.00 / progressBase : (0.01 / bufferSize) / bufferSize / bufferSize;
				downloadedBytes = 0;
				while ((readLength = inStream.read(buffer)) > 0) {
					if (readLength == -1) {
						totalSize = downloadedBytes;
						break;
					}
					randOut.write(buffer, 0, readLength);
					downloadedBytes += readLength;
					percent = (int) (downloadedBytes * percentPerSize);
					AppLog.logDebug(readLength + "", totalSize + " Request URL failed, error code =" + downloadedBytes);
					if(downloadInfo!=null && handler!=null){
						// 每读取若干块才发送一次进度
						if((downloadType == 0 || downloadType == 2 || downloadType==4 || ChatActivity.getonView()) && (t>=513 && percent<100) ){
							this.percent=percent;
							progressSize = FormatUtils.formatByteSize(String.valueOf(downloadedBytes),"")+ "/" + FormatUtils.formatByteSize(String.valueOf(totalSize), "");
							Message msgs = handler.obtainMessage(47, percent, 0,downloadInfo);
							Bundle bundles = new Bundle();
							bundles.putString("msg_id", msgId);
							bundles.putString("url", this.fileName);
							bundles.putString("progress", this.percent+"%");
							bundles.putString("progress_size", progressSize);
							bundles.putString("speed", calcSpeed());
							msgs.setData(bundles);
							handler.sendMessage(msgs);
							t=0;
						}
					}
					t++;
				}
				inStream.close();
				// With no length header, the final size is whatever was read, and that value is
				// stored in the database.
				totalSize = downloadedBytes;
				if(randOut!=null){
					try {
						randOut.flush();
						randOut.close();
					} catch (IOException e) {
						e.printStackTrace();
						if (randOut != null) {
							randOut.flush();
							randOut.close();
						}
						return 0;
					}
					// The rename happens only after the stream has been flushed and closed, so the
					// final name never points at a partly written file.
					MediaFileUtils.renameFile(fileName, this.fileName);//改成正式名字
					threadsByUrl.remove(this.url);//下载完成，移除下载的线程。
					if (downloadType == 0 || downloadType == 2 || downloadType == 4) {
						DownloadVideoDb.updateDownloadState(2, this.fileName, this.url);
					}
					DownloadVideoDb.updateFileCacheLocal(this.url, this.totalSize,this.fileName);
					this.percent = 100;
					progressSize = FormatUtils.formatByteSize(String.valueOf(totalSize), "");
					if (handler != null) {
						Message msgs = handler.obtainMessage(47, 100, 0, downloadInfo);
						Bundle bundles = new Bundle();
						bundles.putString("msg_id", msgId);
						bundles.putString("url", this.fileName);
						bundles.putString("progress", "");
						bundles.putString("progress_size", progressSize);
						bundles.putString("speed", "");
						msgs.setData(bundles);
						handler.sendMessage(msgs);
					}
					flag = true;
				}
			}
			if (flag) {
				return 1;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (InterruptedIOException e){
			return 0;
		}catch (FileNotFoundException e) {//地址无效
			DownloadVideoDb.disableDownload(this.url);
			return 2;
		}catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			return 0;
		} finally {
			// These closes run on every path, including the early returns; for streams already
			// closed above they are repeat calls.
			if (inStream != null) try { inStream.close(); } catch (IOException e) { }
			if (randOut != null) try { randOut.close(); } catch (IOException e) { }
			if (conn != null) conn.disconnect();
		}
		return 0;
	}
	/**
	 * A snapshot for a UI that attaches late; progressSize stays null until a progress or
	 * completion message has been built.
	 */
	public Bundle buildProgressBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("progress", percent);
		bundle.putString("progress_size", progressSize);
		return bundle;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
		// The handler is passed on to the HLS task as well, so progress from a running playlist
		// download reaches the new receiver.
		if (m3u8Task != null) m3u8Task.setHandler(handler);
	}
	@Override
	public void interrupt() {
		// Interrupting this thread also interrupts every range worker, and clearing segments ends
		// the poll loop in download().
		super.interrupt();
		if (segments != null) {
			int len = segments.length;
			for (int i = 0; i < len; i++)
				segments[i].interrupt();
		}
		segments = null;
	}
	
	@Override
	public void run() {
		lastTime = System.currentTimeMillis();
		// addFileCache may return a different name, and download() derives the temp path from this
		// value.
		fileName = DownloadVideoDb.addFileCache(url, fileName, 0);//增加缓存记录
		// Only the first matching entry is removed below, so each run adds and removes exactly one
		// copy of the URL.
		synchronized (activeUrls) { activeUrls.add(url); }
		int res=download();
		if(threadsByUrl.get(url)!=null) threadsByUrl.remove(url);
		synchronized (activeUrls) {
		for(int i=0;i<activeUrls.size();i++){
			if(activeUrls.get(i).equals(url)){
				activeUrls.remove(i);
				break;
			}
		}
		}
		if (downloadInfo != null && handler != null) {
			// Result codes map to message 47: 2 becomes 103 (invalid, and the chat message status
			// is set to 4), 1 becomes 101 (success), and anything else becomes 102 (failure).
			if(res==2){
				if(msgId!=null && msgId.length()>0) ChatDb.updateChatStatus(msgId, 4);
				Message msgs = handler.obtainMessage(47, 103, 0, downloadInfo);
					Bundle bundles = new Bundle();
					bundles.putString("msg_id", msgId);
			        bundles.putString("url", fileName);
					msgs.setData(bundles);
				    handler.sendMessage(msgs);
			}
			else if(res==1){

				//下完后显示图片
				if(imageView!=null){
					// thumbnailUrl is the URL with its last extension swapped for .jpg, so "…/v.mp4"
					// becomes "…/v.jpg". It stays "" when the URL has no dot after its first
					// character.
					String thumbnailUrl="";
					int i=url.lastIndexOf(".");
					if(i>0) thumbnailUrl=url.substring(0,i)+".jpg";
					String _shortName=MediaFileUtils.buildFileName(fileName);
					// The preview message is sent only when checkImageInDir finds the downloaded
					// file in saveDir (returns 1).
					if(MediaFileUtils.checkImageInDir(_shortName, saveDir)==1){
						Message msgs = handler.obtainMessage(16, 10, 0,imageView);
						Bundle bundles = new Bundle();                        
						bundles.putString("msg_id", msgId);
						bundles.putString("url", thumbnailUrl);
						msgs.setData(bundles);
						String cacheUrl=saveDir+_shortName;
						int width =AppState.screenWidth;
						// The bitmap is cached under thumbnailUrl before the message is sent, so the
						// receiver can find it by that key.
						Bitmap image=ImageCache.fetchBitmap(cacheUrl,width,width);
						if(image!=null) ImageCache.bitmapCache.put(thumbnailUrl, image);
					    handler.sendMessage(msgs);
					}
				}

				Message msgs = handler.obtainMessage(47, 101, 0, downloadInfo);
				Bundle bundles = new Bundle();
				bundles.putString("msg_id", msgId);
				bundles.putString("url", this.fileName);
				bundles.putString("progress", DateTimeUtils.getCurrentContext().getString(R.string.download_success));
				msgs.setData(bundles);
			    handler.sendMessage(msgs);
			}else {
				Message msgs = handler.obtainMessage(47, 102, 0, downloadInfo);
				Bundle bundles = new Bundle();
				bundles.putString("msg_id", msgId);
				bundles.putString("url", this.fileName);
				bundles.putString("progress", DateTimeUtils.getCurrentContext().getString(R.string.download_failure_redone_later_please));
				msgs.setData(bundles);
			    handler.sendMessage(msgs);
			}
			threadsByUrl.remove(url);
		}
	}
}
