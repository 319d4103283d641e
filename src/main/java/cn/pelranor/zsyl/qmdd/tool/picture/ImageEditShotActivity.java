/*
 * Shows the image at the "path" extra in a crop view and returns the cropped area as a temporary
 * file. On resume, if no bitmap is held, it loads the image, fits it to the screen and sizes the
 * crop view to that bitmap. The send button saves the crop and finishes with "pic_cut" and
 * "finish" set to true, the flag ImageEditActivity checks before passing the result on.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import imaging.BitmapUtils;
import cn.pelranor.zsyl.image.CropImageView;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class ImageEditShotActivity extends MyBaseActivity {
	private final String tag = ImageEditShotActivity.class.getSimpleName();
	String imagePath;
	Bitmap bitmap;
	private CropImageView cropView = null;

	private void finishActivity() {
        finish();
	}
	
	private void loadImage(String path){
		// 76 scaled pixels of screen height are kept free for the rest of the layout.
		int height = AppState.screenHeight-(int) (76*AppState.screenScale);
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,options);
		// Unlike the preview screen, both bounds must be known before decoding.
		if (options.outWidth != -1 && options.outHeight != -1){
			Bitmap ret = BitmapUtils.decodeFileScaled(path, 0, height);
			if (ret != null){
				int w = ret.getWidth();
				int h = ret.getHeight();
				// Smaller of the two ratios, so the bitmap fits inside screen width × height and
				// small images are enlarged: a 540×800 decode with 1080×2000 free gives min(2.5,
				// 2.0) = 2.0, so 1080×1600.
				float scale = height/(float)h;
				float scale1 = AppState.screenWidth/(float)w;
				if (scale1 < scale)
					scale = scale1;
				if (w > AppState.screenWidth || h > height||scale > 1) {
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
			int width = bitmap.getWidth();
			int height1 = bitmap.getHeight();
			// The crop view is sized to the bitmap and given the same dimensions in setImage.
			LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(width, height1);
			cropView.setLayoutParams(parentLayoutParams);
			BitmapDrawable bd = new BitmapDrawable(getResources(),bitmap);
			cropView.setImage(bd, width, height1);
		}else{
			DateTimeUtils.showToastText(this,getString(R.string.sorry_failed_read_picture));
			finishActivity();
		}
	}

    @Override
	public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
				finishActivity();
				break;
            case R.id.more:
                // If saving fails the screen stays open and nothing is returned.
                String file = PictureUtils.saveBitmapTemp(cropView.getCropImage());
                if (file == null)
                    return;

                Intent intent = new Intent();
                intent.putExtra("pic_cut", file);
                // Tells ImageEditActivity to pass this result through and close as well.
                intent.putExtra("finish", true);
                setResult(RESULT_OK, intent);
                finishActivity();
                break;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chat_pic_shot);
		Intent router = getIntent();
        imagePath = router.getStringExtra("path");
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.cut);
		Button confirm = (Button) findViewById(R.id.more);
        confirm.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        confirm.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        confirm.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        confirm.setPadding(15, 10, 15, 10);
        confirm.setText(R.string.send_btn);
        confirm.setVisibility(View.VISIBLE);

        cropView = (CropImageView) findViewById(R.id.cropimage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Closes any dialog still showing so it does not outlive the activity.
        Dialog dialog = this.dialog;
        if (dialog != null){
            dialog.dismiss();
            this.dialog = null;
        }
		// The bitmap is owned here and recycled once the activity goes away.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while no bitmap is held, so a later resume keeps the image already loaded.
		if (bitmap == null)
			loadImage(imagePath);
	}

}
