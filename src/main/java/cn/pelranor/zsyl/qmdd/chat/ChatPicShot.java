/*
 * Crop screen: loads the image at the "path" extra and scales it to fit the area below the title
 * bar inside a crop view. The send button saves the chosen region as a JPEG and returns its path
 * in "pic_cut" with RESULT_OK. Loading runs in onResume only while croppedBitmap is null, so
 * resuming does not decode again, and a failed decode shows a message and closes.
 */
package cn.pelranor.zsyl.qmdd.chat;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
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

import cn.pelranor.zsyl.image.CropImageView;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import imaging.BitmapUtils;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class ChatPicShot extends MyBaseActivity {

	private final String logTag=ChatPicShot.class.getSimpleName();
	private CropImageView cropView;
	String imagePath;
	/**
	 * The only bitmap this screen keeps, shown in cropView and recycled in onDestroy.
	 */
	Bitmap croppedBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_pic_shot);
		imagePath=getIntent().getStringExtra("path");

	    TextView textView=(TextView)findViewById(cn.pelranor.zsyl.R.id.title);

	    textView.setText(R.string.cut);

	    Button button=(Button)findViewById(R.id.more);
	    button.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
	    button.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
	    button.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
	    button.setPadding(15, 10, 15, 10);
	    button.setText(R.string.send_btn);
	    button.setVisibility(View.VISIBLE);
	    cropView=(CropImageView)findViewById(R.id.cropimage);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    if (croppedBitmap==null) 
	    	loadImage(imagePath);
	}

	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    if (dialog!=null){
	    	dialog.dismiss();
	    	dialog=null;
	    }
	    if (croppedBitmap!=null&&!croppedBitmap.isRecycled()){
	    	croppedBitmap.recycle();
	    	croppedBitmap=null;
	    }
    }

	@Override
	public void LoginClick(View v) {
	    int id=v.getId();
	    if (id==R.id.back) {
		        finishActivity();
	    } else if (id==R.id.more){
	    	String path=PictureUtils.saveBitmapJpg(cropView.getCropImage());
	    	// If saving yields no path the screen stays open with nothing returned.
	    	if (path==null) return;
			
			Intent data=new Intent();
			data.putExtra("pic_cut", path);
			data.putExtra("finish", true);
			setResult(RESULT_OK, data);
			finishActivity();
	    }
	}
	
	private void loadImage(String url) {

		// Usable height is the screen minus 76 scaled units for the title bar.
		int height=AppState.screenHeight-(int)(76*AppState.screenScale);

		BitmapFactory.Options options=new BitmapFactory.Options();
		// Bounds-only decode rejects files that cannot be read before any pixels are allocated; -1
		// sizes mark such a file.
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(url, options);
		if (options.outWidth==-1||options.outHeight==-1) {
			// 无法识别 直接跳过
		} else {
			Bitmap oldBitmap=BitmapUtils.decodeFileScaled(url, 0, height);
			if (oldBitmap!=null) {
				int w=oldBitmap.getWidth();
				int h=oldBitmap.getHeight();

				// Smaller of the two ratios so the whole image fits. Example: width 1080, height
				// 1692 and a 2160×1080 bitmap give min(0.5, 1.567) = 0.5, so it becomes 1080×540.
				float scale=AppState.screenWidth/(float)w>height/(float)h?height/(float)h:AppState.screenWidth/(float)w; // 缩放比例 按照该比例缩放
				// A bitmap smaller than the area also gets scale above 1 and is enlarged, so
				// 540×270 becomes 1080×540; only an exact fit keeps the decoded bitmap.
				if (w>AppState.screenWidth||h>height||scale>1) {
					Matrix matrix=new Matrix();
					matrix.setScale(scale, scale);
					AppState.logEvent(logTag,scale+" w=h "+w+","+h);
					croppedBitmap=Bitmap.createBitmap(oldBitmap, 0, 0, w, h, matrix, true);
					if (oldBitmap!=null&&!oldBitmap.isRecycled()) {
						oldBitmap.recycle();
					}
				} else croppedBitmap=oldBitmap;
			}
		}
		
		if (croppedBitmap!=null) {
			int w=croppedBitmap.getWidth();int h=croppedBitmap.getHeight();
			// The view takes the bitmap's own size so the crop area matches the picture.
			cropView.setLayoutParams(new LinearLayout.LayoutParams(w,h));
			BitmapDrawable drawable=new BitmapDrawable(getResources(), croppedBitmap);
			cropView.setImage(drawable, w, h);

		} else {
			DateTimeUtils.showToastObject(this,getString(R.string.sorry_failed_read_picture));
			finishActivity();
		}
	} 

	private void finishActivity() {
		finish();
	}
}
