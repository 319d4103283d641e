/*
 * Previews one image passed in the "path" extra and lets the user rotate it, choose between
 * sending the original file or a processed copy, or crop it, then returns the chosen file path in
 * "pic_cut". loadImage fits the image to the screen on resume. The send button runs compressTask
 * on a worker thread, which posts message 0 to the handler, and the handler sets the result and
 * closes. Cropping is delegated to ImageEditShotActivity with request code 1005, whose result is
 * passed straight back when it asks to finish. A non-zero previewMode hides the send controls, and
 * mode 2 loads the image through ImageCache instead.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageCache;
import app.imageload.BitmapCompressor;
import imaging.BitmapUtils;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class ImageEditActivity extends MyBaseActivity{
	private final String tag = "ChatPic";
	ShowImageViewPager imagePager;
	String imagePath,compressedPath;
	Bitmap bitmap;
	/**
	 * rotateCount is the number of 90-degree turns applied to the shown bitmap, kept in 0..3.
	 */
	int previewMode = 0,rotateCount=0;
	/**
	 * Set once the send task starts so further taps on send are ignored until the activity
	 * finishes.
	 */
	boolean sending = false;
	CheckBox compressCheck;
	TextView compressText;
	LinearLayout rotateLayout;
	private void loadImage(String path){
		int width = AppState.screenWidth;
		int height = AppState.screenHeight-(int) (75*AppState.screenScale);
		// In mode 0 the bottom bar is visible, so 50 more scaled pixels are kept free.
		if (previewMode == 0)
			height -= (int) (50*AppState.screenScale);
		imagePager.setViewSize(width, height,1);
		
		// Mode 2 hands loading to ImageCache and leaves bitmap null, so onResume calls loadImage
		// again on each resume.
		if (previewMode == 2){
			String lowName = MediaFileUtils.buildFileName(path);
        	ImageCache.loadLocal(null, lowName, path, AppState.cachePath, handler, 0, tag, imagePager, AppState.screenWidth);
			return;
		}
		if (!MediaFileUtils.isValidPath(path))
			return;
		
		// The compressed copy is made up front because both cropping and a processed send start
		// from it.
		compressedPath = BitmapCompressor.create(path,AppState.editedPicturesPath).compress();
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,options);
		AppState.logEvent(tag,"options.outWidth w=h "+options.outWidth+","+options.outHeight);
		// Goes on when either bound was read.
		if (options.outWidth != -1 || options.outHeight != -1){
			Bitmap ret = BitmapUtils.decodeFileScaled(path, 0, height);
			if (ret != null){
				int w = ret.getWidth();
				int h = ret.getHeight();
				// Fits the bitmap inside width × height, scaling up as well as down: a 1080×2400
				// decode in a 1080×2000 area gives min(2000/2400, 1080/1080) = 0.833, so it
				// becomes 900×2000.
				float scale = height/(float)h;
				float scale1 = width/(float)w;
				if (scale1 < scale)
					scale = scale1;
				if (w > width || h > height || scale > 1) {
					Matrix matrix = new Matrix();
					matrix.setScale(scale, scale);
					AppState.logEvent(tag,scale+" w=h "+w+","+h);
					bitmap = Bitmap.createBitmap(ret, 0, 0, w, h, matrix, true);
					if (!ret.isRecycled())
						ret.recycle();
				} else {
					bitmap = ret;
				}
			}
		}

		if (bitmap != null){
			rotateLayout.setVisibility(View.VISIBLE);
			imagePager.setImageBitmap(bitmap);
		} else {
			DateTimeUtils.showToastText(this,getString(R.string.sorry_failed_read_picture));
			finishActivity();
		}
	}

	/**
	 * The source bitmap is recycled, so callers must replace their reference with the returned
	 * one.
	 */
	public static Bitmap postRotateBitamp(Bitmap bitmap,float degree) {
		Matrix m = new Matrix();

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		m.postRotate(degree);

		Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
		if (!bitmap.isRecycled())
			bitmap.recycle();
		return bmp2;

	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.more:
				if (sending)
					return;
				sending = true;
				// Replaces any dialog still showing with the wait dialog, which the handler
				// dismisses on message 0.
				if (dialog != null)
					dialog.dismiss();
				dialog = DialogUtil.showWaitDialog(this);
				new Thread(compressTask).start();
				break;
			case R.id.back:finishActivity();break;
			case R.id.pic_edit:
				Intent intent = new Intent();
				intent.setClass(this, ImageEditShotActivity.class);
				intent.putExtra("path", compressedPath);
				startActivityForResult(intent, 1005);
				break;
			case R.id.pic_type_view:
				// Checked means the original file goes out untouched, so unchecking brings back
				// the rotate controls.
				if (compressCheck.isChecked()) {
					if (bitmap != null && !bitmap.isRecycled())
						rotateLayout.setVisibility(View.VISIBLE);
					compressCheck.setChecked(false);
					compressText.setText(getString(R.string.chat_more_pic_compress,""));
				}else {
					if (rotateCount > 0){
						// Turning by the remaining quarter turns completes a full circle: with
						// rotateCount 1 this adds 270 degrees, so the preview matches the original
						// file that will be sent.
						bitmap = postRotateBitamp(bitmap, (4-rotateCount)*90);
						imagePager.setImageBitmap(bitmap);
						rotateCount = 0;
					}
					rotateLayout.setVisibility(View.GONE);
					compressCheck.setChecked(true);
					compressText.setText(getString(R.string.chat_more_pic_compress,MediaFileUtils.getFileSizeText(imagePath)));
				}
				break;
			case R.id.rotate_view:
				if (bitmap == null || bitmap.isRecycled())
					break;
				bitmap = postRotateBitamp(bitmap,90);
				imagePager.setImageBitmap(bitmap);
				// Four turns make a full circle, so the count wraps to 0 and compressTask then
				// treats the image as unrotated.
				rotateCount++;
				if (rotateCount == 4)
					rotateCount = 0;
				break;
		}
	}

	public Runnable compressTask = new Runnable() {
        @Override
        public void run() {
        	// Defaults to the original file; it stays so when the box is checked or when the
        	// second compression returns an empty string.
        	String result = imagePath;
			if (!compressCheck.isChecked()){
				// A rotated image is saved from the screen-sized bitmap, not from the file.
				if (rotateCount  > 0)
					result = PictureUtils.saveBitmapTemp(bitmap);
				else{
					String ret = BitmapCompressor.create(compressedPath,AppState.editedPicturesPath).compress();
					if (!ret.equals(""))
						result = ret;
				}
			}

			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
        }
    };
	
	Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
        	try {
        		AppState.logEvent(tag,tag+" mag-> "+msg.what);
        		switch (msg.what) {
				// Result of compressTask: the chosen path goes back as "pic_cut".
				case 0:
					Dialog dialog = ImageEditActivity.this.dialog;
					if (dialog != null)
						dialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("pic_cut", (String)msg.obj);
					setResult(RESULT_OK, intent);
					finishActivity();
					break;
				// Only arg1 10 is handled; the bitmap is set only if the view's tag still equals
				// the url and the cache still holds it, so a reused view does not show another
				// image.
				case 16:
					if (msg.arg1 != 10)
						break;
					ImageView imageView = (ImageView) msg.obj;
					Bundle bundle = msg.getData();
					String imageUrl = bundle.getString("url");
					if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(imageUrl))
						if (ImageCache.bitmapCache.get(imageUrl) != null)
							imageView.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(imageUrl));
					break;
				}
        		super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
        };
    };
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		
		switch (requestCode) {
		case 1005:
			// The crop screen sets "finish" together with its "pic_cut" path, and that intent
			// becomes this activity's result unchanged; without it this screen stays open.
			if (data != null && data.getBooleanExtra("finish", false)){
				setResult(RESULT_OK, data);
				finishActivity();
			}
			break;
		}
	}
	
	private void finishActivity() {
        finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat_pic_view);

		Intent router = getIntent();
		imagePath = router.getStringExtra("path");
		previewMode = router.getIntExtra("preview", 0);
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(getString(R.string.scan));
		
		Button confirm = (Button) findViewById(R.id.more);
		confirm.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		confirm.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
		confirm.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		confirm.setPadding(15, 10, 15, 10);
		confirm.setText(R.string.send_btn);
		confirm.setVisibility(View.VISIBLE);
		imagePager = (ShowImageViewPager) findViewById(R.id.pic_select);
		View bottom = findViewById(com.bun.miitmdid.R.id.bottom);
		compressText =  (TextView) findViewById(R.id.pic_type);
		compressCheck = (CheckBox) findViewById(R.id.type_check);
		// Any preview mode hides the bottom bar and the send button.
		if (previewMode != 0){
			bottom.setVisibility(View.GONE);
			confirm.setVisibility(View.GONE);
		}
		rotateLayout = (LinearLayout) findViewById(R.id.rotate_view);
		// Hidden until loadImage has a bitmap to rotate.
		rotateLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		// Drops queued messages, such as a compress result, so they are not handled after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while no bitmap is held, so coming back from the crop screen keeps the
		// current rotation.
		if (bitmap == null)
			loadImage(imagePath);
	}
}
