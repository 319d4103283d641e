/*
 * Opens a picture directly in a crop view, optionally turned by the "rotate" extra, lets the user
 * rotate it further, and returns a path in "pic_cut". loadPicture decodes the file into
 * originalBitmap and seeds rotatedBitmap from it. The btn_more click starts cutRunnable on a
 * worker thread, which saves the crop or compresses the source and posts message 0. The handler
 * then sets the result and finishes.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.pelranor.zsyl.image.ImageShowShotView;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.imageload.BitmapCompressor;
import imaging.BitmapUtils;
import app.image.ImageCache;
import app.text.MediaFileUtils;

public class ShowImageShotActivity extends MyBaseActivity {
	private final String logTag = ShowImageShotActivity.class.getSimpleName();

	String imagePath;
	/**
	 * Only values 1 to 3 are applied, as quarter turns; any other value leaves the image
	 * unrotated.
	 */
	int rotateIndex = 0;
	Bitmap originalBitmap;
	Bitmap rotatedBitmap;

	Thread cutThread;
	ImageShowShotView cropView;

	public Runnable cutRunnable = new Runnable() {
		@Override
		public void run() {
			String imgPath = imagePath;
			Bitmap bmp  = cropView.getCropImage();
			// When the crop view hands back originalBitmap itself, nothing was changed, so the
			// source file is compressed instead; an empty compressor result keeps imagePath.
			if (bmp != null && !bmp.equals(originalBitmap)) { // 剪切过生成新图
				imgPath = PictureUtils.saveBitmapTemp(bmp);
			}else {
				String img=BitmapCompressor.create(imagePath,AppState.editedPicturesPath).compress();
				if(!img.equals("")){
					imgPath=img;
				}
			}
			Message msg = handler.obtainMessage(0, imgPath);
			handler.sendMessage(msg);
		}
	};

	/**
	 * The no-argument constructor binds to the looper of the thread creating the activity, which
	 * is the main thread, so results are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				AppState.logEvent(logTag, logTag + " mag-> " + msg.what);
				switch (msg.what) {
				case 0: // 图片处理完成，返回结果
					if (dialog != null)
						dialog.dismiss();
					cutThread = null;
					Intent intent = new Intent();
					intent.putExtra("pic_cut", (String) msg.obj);
					setResult(RESULT_OK, intent);
					closePage();
					break;
				case 16:
					// 加载图片
					if (msg.arg1 == 10) {
						// 异步加载图片完成之后返回
						ImageView noPhoto = (ImageView) msg.obj;
						String url = msg.getData().getString("url");
						if (noPhoto != null && noPhoto.getTag() != null
								&& noPhoto.getTag().equals(url)) {
							Bitmap bitmap = (Bitmap) ImageCache.bitmapCache.get(url);
							if (bitmap != null) {
								noPhoto.setImageBitmap(bitmap);
							}
						}
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void closePage() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_shot);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("path");
		rotateIndex = intent.getIntExtra("rotate", 0);
		cropView = (ImageShowShotView) findViewById(R.id.cropimage);
		// Hidden until a bitmap is loaded, so a failed load never shows an empty crop view.
		cropView.setVisibility(View.GONE);
		loadPicture(imagePath);
	}

	private void loadPicture(String path) {
		if (!MediaFileUtils.isValidPath(path)) {
			DateTimeUtils.showToastText(this, getString(R.string.sorry_failed_read_picture));
			closePage();
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 不加载图像只读取大小
		BitmapFactory.decodeFile(path, options);
		// Both bounds at -1 mean the file is unreadable, so originalBitmap stays null and the page
		// closes with a toast.
		if (options.outWidth == -1 && options.outHeight == -1) {
			// 图片错误
			// 文件损坏或者无法读取角度
		} else {
			Bitmap bitmap = BitmapUtils.decodeFile(path);
			if (bitmap != null) {
				originalBitmap = bitmap;
			}
		}
		if (originalBitmap != null) {
			// Starts as the same object as originalBitmap. Example: rotateIndex 2 gives one
			// 180-degree rotation into a new bitmap, with the original kept.
			rotatedBitmap = originalBitmap;
			if (rotateIndex > 0 && rotateIndex < 4) {
				rotatedBitmap = postRotateBitamp(rotatedBitmap, rotateIndex * 90);
			}
			int imageWidth = rotatedBitmap.getWidth();
			int imageHeight = rotatedBitmap.getHeight();
			cropView.setImageBitmap(rotatedBitmap);
			cropView.setCropOrigin(imageWidth, imageHeight);
			cropView.setVisibility(View.VISIBLE);
		} else {
			DateTimeUtils.showToastText(this, getString(R.string.sorry_failed_read_picture));
			closePage();
		}
	}

	@Override
	public void LoginClick(View v) {
		int buttonId = v.getId();

		switch (buttonId) {
		case R.id.back: // 关闭页面
			closePage();
			break;
		case R.id.btn_more: // 剪切
			// A second confirm while processing is ignored; the handler clears cutThread.
			if (cutThread != null)
				return;
			if (dialog != null)
				dialog.dismiss();
			dialog = DialogUtil.showWaitDialog(this);
			cutThread = new Thread(cutRunnable);
			cutThread.start();
			break;
		case R.id.btn_rotate: // 旋转90
			if (rotatedBitmap == null || rotatedBitmap.isRecycled())
				break;
			rotatedBitmap = postRotateBitamp(rotatedBitmap, 90);
			int imageWidth = rotatedBitmap.getWidth();
			int imageHeight = rotatedBitmap.getHeight();
			cropView.setImageBitmap(rotatedBitmap);
			cropView.setCropOrigin(imageWidth, imageHeight);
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
		// rotatedBitmap may be originalBitmap itself; the isRecycled check keeps it from being
		// recycled twice.
		if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
			rotatedBitmap.recycle();
			rotatedBitmap = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Rotates into a new bitmap and recycles the input unless it is originalBitmap. It is only
	 * reached after a successful load, so originalBitmap is non-null.
	 */
	public Bitmap postRotateBitamp(Bitmap bmp, float degree) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		// 删除当前不用的图片
		if (!originalBitmap.equals(bmp)) { // 不是原图就回收
			if (!bmp.isRecycled())
				bmp.recycle();
		}
		return resizeBmp;
	}
}
