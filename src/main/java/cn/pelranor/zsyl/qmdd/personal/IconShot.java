/*
 * Lets the user crop a picked image into an avatar and returns the saved file's path. onResume
 * decodes the file named by the "path" extra once, scaled to cover the crop area, and hands it to
 * CropImageView; the rotate button turns it by 90 degrees and reloads the crop view. The OK button
 * saves the crop as a JPEG, at most 250 by 250, and returns the path under "pic_cut" with
 * RESULT_OK. The activity owns the bitmap field and recycles it when it is replaced or destroyed.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.image.CropImageView;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import imaging.BitmapUtils;

public class IconShot extends MyBaseActivity {
	@Override
	public void LoginClick(View v) {
		switch(v.getId()){
			case R.id.back: //关闭
				closeActivity();
				break;
			case R.id.more:
				//获取裁剪好图片
				Bitmap bitmap2=cropView.getCropImage();
				String path = null;
				// A crop that fits 250 by 250 is saved as is; anything larger is forced to exactly
				// 250 by 250, so a 300 by 200 crop is stretched to a square.
				if(bitmap2.getHeight()<=250 && bitmap2.getWidth()<=250){
					//保存到本地
					path = PictureUtils.saveBitmapJpg(bitmap2);
				}else{
					//生成缩放图片
					Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap2, 250, 250, false);
					path = PictureUtils.saveBitmapJpg(newBitmap);

					// The full-size crop is recycled once its scaled copy has been saved.
					if (!bitmap2.isRecycled()) {
						bitmap2.recycle();
					}
				}
				Intent intent=new Intent();
				intent.putExtra("pic_cut",path); //裁剪好的图片存放的地址
				setResult(RESULT_OK,intent);
				closeActivity();
				break;
			case R.id.rotate_view:  //旋转按钮响应
				if(bitmap==null || bitmap.isRecycled()) return;
				// postRotateBitamp recycles the old bitmap, so the field must take the returned
				// one.
				bitmap=postRotateBitamp(bitmap, 90F);
				if(bitmap!=null){
					BitmapDrawable imageData=new BitmapDrawable(getResources(),bitmap);
					cropView.setImage(imageData,128,128);
				}else{
					DateTimeUtils.showToastText(IconShot.this,getString(R.string.sorry_revote_pic_failure));
				}
				// rotateCount counts quarter turns and wraps from 4 back to 0.
				++rotateCount;
				if(rotateCount==4) rotateCount=0;
				break;
			default:
				break;
	}
}
	/**
	 * 对图片进行旋转
	 * @param bit 原始的bitmap
	 * @param degrees 旋转角度
	 * @return 旋转后的bitmap
	 */
	public Bitmap postRotateBitamp(Bitmap bit, float degrees){
		int w=bit.getWidth();
		int h=bit.getHeight();
		//得到Matrix对象
		Matrix matrix=new Matrix();
		matrix.postRotate(degrees); //旋转angle度

		// With a 90 degree turn the result has width and height swapped; the source is recycled
		// afterwards, so callers must not use it again.
		Bitmap bm2=Bitmap.createBitmap(bit, 0, 0, w, h, matrix, true);
		//回收内存
		if (!bit.isRecycled()){
			bit.recycle();
		}
		return bm2;
	}

	//显示资源
	Dialog dialog3;
	String path;     //存放获取本地文件地址
	private final String TAG="IconShot";
	private CropImageView cropView;
	Bitmap bitmap;
	int group=0;   //组序号
	int rotateCount=0;  //旋转角度次数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_icon_shot);
		AppState.activityStack.add(this);
		Intent intent=getIntent();
		path=intent.getStringExtra("path");
		group=intent.getIntExtra("group",0);
		TextView title=(TextView)findViewById(androidx.media.R.id.title);
		title.setText(getString(R.string.custom_avatar));
		Button button=(Button)findViewById(R.id.more);
		button.setText(R.string.ok_btn);
		button.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		button.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
		button.setTextAppearance(this,cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		button.setPadding(15,10,15,10);
		button.setVisibility(View.VISIBLE);

		cropView=(CropImageView)findViewById(R.id.cropimage);
	}

	private void closeActivity(){
		finish(); //关闭活动
	}

	protected void onDestroy() {
		super.onDestroy();
		if(dialog3!=null){
			dialog3.dismiss();
			dialog3=null;
		}
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
		//标记正在处理的活动结束
		AppState.activityStack.remove(this);
		System.gc();
		AppState.logEvent(TAG," onDestroy activity");
	}

	@Override
	protected void onResume() {
	  	super.onResume();
		// Decoding only while bitmap is null keeps a rotated image when the activity resumes
		// again.
		if(bitmap==null) loadBitmap(path);
	}

	private void loadBitmap(String filePath){
		int width=AppState.screenWidth;
		// The crop area is the screen minus 125.5 scaled units taken by the rest of the layout.
		int height=AppState.screenHeight-(int)(125.5D*AppState.screenScale);  //扣除布局竖向实际占用情况		
		//获取图片的真实宽度
	    BitmapFactory.Options options=new BitmapFactory.Options();
	    options.inJustDecodeBounds=true;  //解析原始文件
	    BitmapFactory.decodeFile(filePath, options);
	    // With inJustDecodeBounds only the size is read; a size of -1 means the file could not be
	    // decoded.
	    if(options.outWidth!=-1 && options.outHeight!=-1){
			//读取到的图片正确	
		   //读取到文件内容
	        Bitmap decoded=BitmapUtils.decodeFileScaled(filePath,width,height);//读取到图片内容
	        if(decoded!=null){
			   int w=decoded.getWidth();
			   int h=decoded.getHeight();
               float scale=width/(float)w;
               // Taking the larger ratio makes the image cover the whole area: a 540 by 900 image
               // in a 1080 by 1600 area gives max(2.0, 1.78) = 2.0 and becomes 1080 by 1800.
               if((float)height/h>scale) scale=(float)height/h;  //取宽高比例中较大者
               // Both ratios are at least 1 when the image fits, so the unscaled branch is reached
               // only when its size equals the area exactly.
               if(w>width ||  h>height || scale>1F){
			      //需要缩放
				  Matrix matrix=new Matrix();
				  matrix.setScale(scale, scale);
		          AppState.logEvent("IconShot",scale+" w=h "+w+","+h);
				  bitmap=Bitmap.createBitmap(decoded,0,0,w,h,matrix,true);
				  if (!decoded.isRecycled()) {
					  decoded.recycle();
				  }
			   }else{
				  bitmap=decoded;
			   }
			}			
	    }
		if(bitmap!=null){			
		   BitmapDrawable imageData=new BitmapDrawable(this.getResources(),bitmap);
		   cropView.setImage(imageData,128,128);
		}else{
		   DateTimeUtils.showToastText(this,getString(R.string.sorry_failed_read_picture));
		   closeActivity();   //关闭图像裁剪
		}	
	}
}
