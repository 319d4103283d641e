/*
 * Turns a share intent from another app into one of five share kinds and the fields that describe
 * it. onCreate shows a waiting dialog and starts parseTask on a new thread. That task runs
 * handleIncomingShare, which sets shareType, shareText, picPath, shareTitle and shareLink; for
 * links it also downloads the page head with Jsoup to find a title and preview image. When parsing
 * ends, message 5 reaches uiHandler on the main looper, which closes the dialog and calls
 * onShareReady, where subclasses read those fields.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.image.ImageCache;
import app.imageload.BitmapLoader;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.TextHelper;
import app.ui2.VideoThumbnailUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// 聚合第三方
public class ShareBaseActivity extends MyBaseActivity {

	/**
	 * Share kind set by handleIncomingShare: 1 plain text, 2 several images, 3 web link, 4 video,
	 * 5 one image; 0 means nothing usable was found.
	 */
	int shareType = 0;
	String shareText = null;
	/**
	 * For a link share this stays a remote image URL when the preview bitmap could not be saved
	 * locally.
	 */
	String picPath = "";	//可能说多个图片,用逗号链接
	Intent shareIntent;
	String shareTitle = null;
	String shareLink = null;
	Dialog loadingDialog;

	/**
	 * Reads only the head of the page at the shareLink field, and is called after shareTitle has
	 * been made non-null; an IOException is printed and leaves the fields as they were.
	 */
	private void fetchPageMeta(String shareText) {
		try {
			Element doc = Jsoup.connect(shareLink).get().head();
			Elements meta_tag = doc.getElementsByTag("meta");
			Elements title_tag = doc.getElementsByTag("title");
			if (!title_tag.isEmpty()) shareTitle = title_tag.first().text();
			for (Element tag : meta_tag) {
				String key = tag.attr("property");
				String load = tag.attr("content");
				if (key.equals("og:image")) {
					if (load.startsWith("//")) {
						load = "https:" + load;
					}
					// The remote URL is kept unless the bitmap is saved to the cache path; a later
					// og:image tag overwrites an earlier one.
					picPath = load;
					Bitmap bitmap = ImageCache.fetchBitmap(load, 300, 0);
					String loadFile = AppState.cachePath + System.currentTimeMillis()+ ".jpg";
					if (BitmapLoader.saveAsPng(bitmap, loadFile, true)) picPath = loadFile;
				}
				// og:title is used only while shareTitle is still empty after the title tag and
				// the intent's own subject.
				if (shareTitle.isEmpty() && key.equals("og:title")) shareTitle = load;
			}
			// Fallback when no og:image was found: any link tag whose rel mentions image or icon,
			// with the last match winning.
			if (picPath.isEmpty()) {
				Elements head_tag = doc.getElementsByTag("link");
				for (Element link: head_tag) {
					String rel = link.attr("rel");
					String load = link.attr("href");
					if (rel.contains("image") || rel.contains("icon")) {
						if (load.startsWith("//")) {
							load = "https:" + load;
						}
						picPath = load;
						Bitmap bitmap = ImageCache.fetchBitmap(load, 300, 0);
						String loadFile = AppState.cachePath +System.currentTimeMillis()+ ".jpg";
						if (BitmapLoader.saveAsPng(bitmap, loadFile, true)) picPath = loadFile;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Locals shareLink and shareTitle start from EXTRA_TEXT and EXTRA_SUBJECT and shadow the
	 * fields; only the text branch copies them into this.shareLink and this.shareTitle.
	 */
	private void handleIncomingShare() {
		String action = shareIntent.getAction();
		String type = shareIntent.getType();
		Bundle shareBundle = shareIntent.getExtras();
		// An intent without extras gets an empty Bundle, so the lookups below return their
		// defaults.
		if (shareBundle == null) shareBundle = new Bundle();
		Log.e("shareBundle", shareBundle.toString());
		String shareLink = shareBundle.getString(Intent.EXTRA_TEXT, "");
		String shareTitle = shareBundle.getString(Intent.EXTRA_SUBJECT, "");
		String schemeLink = FormatUtils.nullToEmpty(shareIntent.getScheme());
		Log.e("shareBundle-t " + type, action + " Extras=" + shareBundle.toString() + " Data=" + shareIntent.getDataString());
		// URIs that do not resolve are dropped; if none resolve, shareType stays 0.
		if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null && type.contains("image")) {
			ArrayList<Uri> shareList = shareBundle.getParcelableArrayList(Intent.EXTRA_STREAM);
			String picPath = joinUriPaths(shareList);
			if (picPath.length() > 0) {
				shareType = 2;
				this.picPath = picPath;
			}
		} else if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.contains("video")) {
				Uri shareUri = shareBundle.getParcelable(Intent.EXTRA_STREAM);
				String shareFile = getFilePathFromUri(shareUri);
				if (shareFile.length() > 0) {
					VideoThumbnailUtil.saveVideoThumbnail(shareFile);	//先获取视频信息
					shareType = 4;
					picPath = shareFile;
				}
			} else if (type.contains("image")) {
				Uri shareUri = shareBundle.getParcelable(Intent.EXTRA_STREAM);
				String shareFile = getFilePathFromUri(shareUri);
				if (shareFile.length() > 0) {
					shareType = 5;
					picPath = shareFile;
				}
			} else if (type.contains("text")) {
				picPath = "";
				for (String key : shareBundle.keySet()) {
					Object obj = shareBundle.get(key);
					String value = (obj instanceof String) ? obj.toString() : "";
					// Looks for an image only while checkImageValid reports 0 for the current
					// picPath, so the first usable Bitmap or file extra wins.
					if (MediaFileUtils.checkImageValid(picPath) == 0) {
						if (obj instanceof Bitmap) {		// 聊天中的图片
							// A failed save resets picPath to empty so a later extra can still
							// supply an image.
							picPath = AppState.cachePath + key + System.currentTimeMillis() + ".jpg";
							if (!BitmapLoader.saveAsPng((Bitmap) obj, picPath, true))
								picPath = "";
						} else {
							if (key.contains("file") && MediaFileUtils.checkImageValid(value) == 1 && !isAppDataFile(value))	// 附件中的图片
								picPath = value;
						}
					}
					if (!value.isEmpty()) {
						if (shareTitle.isEmpty() && key.contains("title")) shareTitle = value;
						// URL extras count only when the intent had no scheme, and the first http
						// value wins.
						if (schemeLink.isEmpty() && key.toLowerCase().contains("url") && value.startsWith("http")) schemeLink = value;
					}
				}
				// Link precedence is an extra URL first, then any http inside EXTRA_TEXT, else
				// plain text that prefers EXTRA_TEXT over the subject.
				if (schemeLink.length() > 0) {
					shareType = 3;
					this.shareLink = schemeLink;
					this.shareTitle = shareTitle;
				} else if (shareLink.contains("http")) {
					// 查找有没有用户输入的
					int linkStart = shareLink.indexOf("http");
					String link =  "";
					if (linkStart > 0) {
						link = shareLink.substring(linkStart);
						if (shareTitle.length() == 0) shareTitle = shareLink.substring(0, linkStart);
					} else {
						ArrayList<String> splitList = TextHelper.splitToList(shareLink, " ", true);
						for (String word: splitList) {
							if (word.startsWith("http")) {
								link = word;
							} else {
								if (shareTitle.length() == 0) shareTitle = word;
							}
						}
					}
					shareType = 3;
					this.shareLink = (link.length() > 0) ? link : shareLink.substring(shareLink.indexOf("http"));
					this.shareTitle = shareTitle;
				} else {
					shareType = 1;
					shareText = (shareLink.length() > 0) ? shareLink : shareTitle;
				}
			}
		}
		// ----------------------------- 预处理再继续
		if (shareType == 3) {
			if (this.shareTitle == null) this.shareTitle = "";
			fetchPageMeta(shareLink);
			if (this.shareTitle.isEmpty() && picPath.isEmpty()) {
				shareType = 1;
				// The raw EXTRA_TEXT wins, and the parsed link is used only when EXTRA_TEXT was
				// empty.
				shareText = shareLink.isEmpty() ? this.shareLink : shareLink;
			}
		}
	}

	/**
	 * A null URI, an unresolved one, or a path inside the app's data directory all give an empty
	 * string, which callers treat as nothing to share.
	 */
	public String getFilePathFromUri(Uri uri) {
		if (uri != null) {
			String path = PictureUtils.getCachedImagePath(getApplicationContext(), uri.toString());
			if (path == null || isAppDataFile(path)) return "";
			return path;
		}
		return "";
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the prefix test, and the added
	 * separator keeps a sibling directory with a longer name from matching; if canonicalisation
	 * fails, the path counts as app data and is rejected.
	 */
	private boolean isAppDataFile(String path) {
		if (path == null || path.isEmpty()) return false;
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Three URIs where only the first and third resolve give "a,c".
	 */
	public String joinUriPaths(ArrayList<Uri> uris){
		StringBuffer retString = new StringBuffer();
		for (Uri uri : uris) {
			if (uri == null) continue;
			String path = getFilePathFromUri(uri);
			if (path.isEmpty()) continue;
			if (retString.length() > 0) retString.append(",");
			retString.append(path);
		}
		return retString.toString();
	}

	//页面分析完成
	public void onShareReady() {

	}

	/**
	 * Runs off the main thread because fetchPageMeta does network I/O, which Android refuses on
	 * the main thread.
	 */
	public Runnable parseTask = new Runnable() {
		@Override
		public void run() {
			handleIncomingShare();
			uiHandler.sendMessage(uiHandler.obtainMessage(5));
		}
	};

	public Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The dialog is dismissed before onShareReady, which may start another activity
				// and finish this one; exceptions from either are printed, not thrown.
				if (msg.what == 5) {
					loadingDialog.dismiss();
					onShareReady();
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is already in place while the base class initialises.
		loginAllowed = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut);
		shareIntent = getIntent();
		// The dialog must exist before the thread starts, because the handler dismisses it when
		// parsing ends.
		loadingDialog = DialogUtil.showWaitDialogWithMessage(this ,"");
		new Thread(parseTask).start();
	}

}
