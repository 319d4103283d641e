/*
 * Lets the user view a local picture, rotate it in quarter turns, crop it in a separate panel and
 * mark it as original, then returns a file path to the caller. onCreate reads the "path" and
 * "preview" extras, and loadPicture decodes the file into currentBitmap, which is shown in
 * imageViewPager. LoginClick routes every button and changes the shared state: currentBitmap,
 * shotBitmap, rotateCount, cropped, shotMode and isOriginal. Sending runs sendRunnable on a worker
 * thread, which posts message 0 to the main-looper handler; the handler sets the "pic_cut" and
 * "original" extras and closes the page.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.image.ImageShowShotView;
import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.MediaLoader;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.imageload.BitmapCompressor;
import imaging.BitmapUtils;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.text.MediaFileUtils;

public class ShowImageScanActivity extends MyBaseActivity {
	private final String logTag = ShowImageScanActivity.class.getSimpleName();
	String imagePath;
	int previewMode = 0; // 0时显示高度再减去50，2时通过图片缓存加载
	/**
	 * Stays in 0..3 and wraps to 0 after four turns, so the original toggle can undo it with one
	 * rotation of (4 - rotateCount) * 90 degrees.
	 */
	int rotateCount = 0; // 原图基础上的旋转次数
	int shotRotateCount = 0; // 剪切图的旋转次数
	boolean cropped = false; // 如果剪切过就不访问原图
	boolean shotMode = false; // 是否再剪切的阶段
	boolean isOriginal = false; // 是否原图

	Bitmap originalBitmap;
	Bitmap currentBitmap;  // 当前编辑用到的图片
	Bitmap shotBitmap;  // 当前剪切用到图片

	/**
	 * Non-null while a send is running; LoginClick ignores further send clicks until the handler
	 * clears it.
	 */
	Thread cutThread;

	CheckBox typeCheckBox; // 是否原图
	TextView typeTextView; // 原图文字
	ImageShowShotView cropView; // 剪切控件
	ShowImageViewPager imageViewPager;
	Button sendButton;
	View shotPanel;

	/**
	 * Runs off the main thread. For an original, the untouched imagePath is returned. A rotated or
	 * cropped image is written from currentBitmap to a temp file. Otherwise the source is
	 * compressed into editedPicturesPath, and the source path is kept if the compressor returns an
	 * empty string.
	 */
	public Runnable sendRunnable = new Runnable() {
		@Override
		public void run() {
			String imgPath = imagePath;
			if (!isOriginal) {
				if (rotateCount > 0 || cropped) { // 如果调了角度或者剪切了
					imgPath = PictureUtils.saveBitmapTemp(currentBitmap);
				} else {
					String img=BitmapCompressor.create(imgPath,AppState.editedPicturesPath).compress();
					if(!img.equals("")){
						imgPath=img;
					}
				}
			}

			// arg1 carries the original flag (1 or 0) because the handler builds the result only
			// from the message.
			Message msg = handler.obtainMessage(0, isOriginal ? 1 : 0, 0, imgPath);
			handler.sendMessage(msg);
		
		}
	};

	/**
	 * Bound to the main looper, so result handling and view updates run on the UI thread whichever
	 * thread posts. An exception in any case is only printed, so the page then stays open.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {@Override public void handleMessage(android.os.Message msg) {
		try {
			AppState.logEvent(logTag, logTag+" mag-> "+msg.what);
			switch (msg.what) {
			case 0: // 图片处理完成，返回结果
				if(dialog!=null) dialog.dismiss();
				cutThread = null;
				Intent intent = new Intent();
				intent.putExtra("pic_cut", (String) msg.obj);
				intent.putExtra("original", msg.arg1 == 1);
				setResult(RESULT_OK, intent);
				closeActivity(false);
				break;
			// An async load result is applied only if the view's tag still equals the url, so a
			// view that now shows another image is not overwritten.
			case 16:
				// 加载图片
				if (msg.arg1 == 10) {
					// 异步加载图片完成之后返回
					ImageView noPhoto = (ImageView) msg.obj;
					String url = msg.getData().getString("url");
					if (noPhoto != null && noPhoto.getTag() != null
							&& noPhoto.getTag().equals(url)) {
						Bitmap bitmap = (Bitmap)ImageCache.bitmapCache.get(url);
						if(bitmap!=null) {

							noPhoto.setImageBitmap(bitmap);
						}
					}
				}
				break;
			// Fills currentBitmap from the pager when no bitmap has been decoded yet, for example
			// after the cache-based load in preview mode 2.
			case 2:
				if ( currentBitmap == null) {
					// 图像无效，用图片来新建
					currentBitmap = imageViewPager.getBitmap();
				}
				break;
			}
			super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_scan);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("path");
		previewMode = intent.getIntExtra("preview", 0);
		// A missing or empty label falls back to the ok_btn string.
		String send_str = FormatUtils.nullToEmpty(intent.getStringExtra("send_str"));
		if (send_str.length() <= 0)
			send_str = getString(R.string.ok_btn);
		sendButton = (Button) findViewById(R.id.pic_send);
		sendButton.setText(send_str);
		imageViewPager = (ShowImageViewPager) findViewById(R.id.pic_show);
		cropView = (ImageShowShotView) findViewById(R.id.cropimage);
		typeTextView = (TextView) findViewById(R.id.pic_type);
		typeCheckBox = (CheckBox) findViewById(R.id.type_check);
		shotPanel = findViewById(R.id.pic_shot);
		shotPanel.setVisibility(View.GONE);
		loadPicture(imagePath);
	}

	/**
	 * While cropping, a close request only leaves crop mode and returns false; the page closes
	 * only outside crop mode.
	 */
	@Override
	protected boolean closeActivity(boolean save) {
		if (shotMode) {
			shotMode = false;
			shotPanel.setVisibility(View.GONE);
			return false;
		} else {
			return super.closeActivity(save);
		}
	}

	private void loadPicture(String imagePath) {

		// Example: with screenHeight 1920 and screenScale 3, h = 1920 - 225 = 1695, and preview
		// mode 0 removes 150 more, giving 1545.
		int h = AppState.screenHeight - (int) (75 * AppState.screenScale);
		if (previewMode == 0) {
			h -= (int) (50 * AppState.screenScale);
		}
		imageViewPager.setViewSize(AppState.screenWidth, h, 1);
		// Mode 2 hands loading to ImageCache with this handler and decodes nothing here, so
		// currentBitmap stays null until a button pulls it from the pager.
		if (previewMode == 2) {
			ImageCache.loadLocal(null, MediaFileUtils.buildFileName(imagePath), imagePath, AppState.cachePath, handler, 0, logTag, imageViewPager, AppState.screenWidth);
		} else {
			// A content URI is resolved to a cached file path; the field is updated only on
			// success, and a null result is then rejected by isValidPath.
			if (MediaLoader.isContentUri(imagePath)) { // 知识圈的图片
				imagePath = PictureUtils.getCachedImagePath(getApplicationContext(), imagePath);
				if (imagePath != null) {
					this.imagePath = imagePath;
				}
			}

			if (!MediaFileUtils.isValidPath(imagePath)) {
				finish();
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // 不加载图像只读取大小
			BitmapFactory.decodeFile(imagePath, options);
			// Both bounds at -1 mean the file could not be decoded, so currentBitmap stays null
			// and the toast-and-close branch below runs.
			if (options.outWidth == -1 && options.outHeight == -1) {
				// 图片错误
				// 文件损坏或者无法读取角度
			} else {
				Bitmap bitmap = BitmapUtils.decodeFile(imagePath);
				if (bitmap != null) {
					// The old bitmap is recycled only when it is a different object, so a reused
					// bitmap is not destroyed.
					if(currentBitmap!=null&&!currentBitmap.isRecycled()&&!currentBitmap.equals(bitmap)) {
						currentBitmap.recycle();
					}
					currentBitmap = bitmap;
				}
			}
			if (currentBitmap != null) {
				imageViewPager.setImageBitmap(currentBitmap);
			} else {
				DateTimeUtils.showToastText(this, getString(R.string.sorry_failed_read_picture));
				closeActivity(false);
			}
		}
	}

	@Override
	public void LoginClick(View v) {
		int buttonId = v.getId();
		switch (buttonId) {
		case R.id.back: // 关闭页面
			closeActivity(false);
			break;
		case R.id.btn_cut: // 剪切
			if (currentBitmap == null) {
				// 图像无效，用图片来新建
				currentBitmap = imageViewPager.getBitmap();
			}
			if (currentBitmap == null || currentBitmap.isRecycled())
				break;
			shotPanel.setVisibility(View.VISIBLE);
			shotMode = true;
			// The crop panel starts from the same object as currentBitmap; postRotateBitamp relies
			// on this to avoid recycling the main image in crop mode.
			setShotBitmap(currentBitmap);
			break;
		case R.id.btn_rotate: // 旋转90
			if (currentBitmap == null)
				currentBitmap = imageViewPager.getBitmap();
			if (currentBitmap == null || currentBitmap.isRecycled())
				break;
			// Outside crop mode the input bitmap is recycled, so currentBitmap must be replaced
			// with the returned one right away.
			currentBitmap = postRotateBitamp(currentBitmap, 90);
			imageViewPager.setImageBitmap(currentBitmap);
			rotateCount++;
			if (rotateCount == 4)
				rotateCount = 0;
			break;
		case R.id.pic_send: // 发送
			if (currentBitmap == null) {
				// 图像无效，用图片来新建
				currentBitmap = imageViewPager.getBitmap();
			}
			if (currentBitmap == null || currentBitmap.isRecycled())
				break;
			if (cutThread != null)
				return;
			if (dialog != null)
				dialog.dismiss();
			dialog = DialogUtil.showWaitDialog(this);
			cutThread = new Thread(sendRunnable);
			cutThread.start();
			break;
		case R.id.btn_shot_cancel: // 取消剪切
			shotMode = false;
			shotPanel.setVisibility(View.GONE);
			break;
		case R.id.btn_shot_ok: // 确定剪切
			// If no crop image comes back, the panel stays open and nothing changes.
			Bitmap bitmap = cropView.getCropImage();
			if (bitmap != null) {
				// Marks the image as edited, so sendRunnable saves currentBitmap instead of
				// compressing the source file.
				cropped = true;
				currentBitmap = bitmap;
				shotMode = false;
				shotPanel.setVisibility(View.GONE);
				imageViewPager.setImageBitmap(currentBitmap);
			}
			break;
		case R.id.btn_shot_rotate: // 旋转
			if (shotBitmap == null || shotBitmap.isRecycled())
				break;
			// The first rotation in crop mode keeps currentBitmap alive, because the input equals
			// it. Later rotations recycle the intermediate copies.
			shotBitmap = postRotateBitamp(shotBitmap, 90);
			int imageWidth = shotBitmap.getWidth();
			int imageHeight = shotBitmap.getHeight();
			cropView.setImageBitmap(shotBitmap);
			// Width and height swap after a quarter turn, so the crop frame is reset to the new
			// size.
			cropView.setCropOrigin(imageWidth, imageHeight);
			shotRotateCount++;
			if (shotRotateCount == 4)
				shotRotateCount = 0;
			break;
		case R.id.pic_type_view: // 原图
			if (currentBitmap == null)
				currentBitmap = imageViewPager.getBitmap();
			if (currentBitmap == null || currentBitmap.isRecycled())
				break;
			if (!typeCheckBox.isChecked()) { // 标记为原图
				if (rotateCount > 0) { // 还有旋转就重置到原图的状态
					// Example: with rotateCount 1, the image turns a further 270 degrees to reach
					// 360. A crop is not undone here, but sendRunnable returns imagePath for
					// originals and ignores it.
					currentBitmap = postRotateBitamp(currentBitmap, (4 - rotateCount) * 90);
					imageViewPager.setImageBitmap(currentBitmap);
					rotateCount = 0;
				}
				isOriginal = true;
				typeCheckBox.setChecked(true);
			} else {
				isOriginal = false;
				typeCheckBox.setChecked(false);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if (shotBitmap != null && !shotBitmap.isRecycled()) {
			shotBitmap.recycle();
			shotBitmap = null;
		}
		// Drops queued messages so nothing is handled after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Recycles the previous crop bitmap only if it is not the shared currentBitmap, then shows bm
	 * with a crop frame matching its size.
	 */
	private void setShotBitmap(Bitmap bm) {
		if (shotBitmap != null && !shotBitmap.isRecycled()) {
			if (shotBitmap != currentBitmap) {
				shotBitmap.recycle();
				shotBitmap = null;
			}
		}
		shotBitmap = bm;
		if (shotBitmap != null) {
			int imageWidth = bm.getWidth();
			int imageHeight = bm.getHeight();
			cropView.setImageBitmap(bm);
			cropView.setCropOrigin(imageWidth, imageHeight);
		}
	}

	/**
	 * 旋转图片，角度为degree
	 **/
	public Bitmap postRotateBitamp(Bitmap bmp, float degree) {
		// Builds a new filtered, rotated bitmap. The input is then recycled unless crop mode is on
		// and the input is currentBitmap, so callers must keep only the returned reference.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		// 删除当前不用的图片
		if (!shotMode || !currentBitmap.equals(bmp)) {
			if (!bmp.isRecycled())
				bmp.recycle();
		}
		return resizeBmp;
	}

}
