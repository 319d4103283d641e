/*
 * Shows a chosen picture scaled to the screen width and, on confirm, stores its file path as the
 * chat background. onCreate reads the "pic" path and registers the activity in
 * AppState.activityStack. onResume decodes the file whenever no bitmap is held, and onStop
 * recycles it, so each return to the foreground decodes the file again. Confirming writes the path
 * to ApiConfig and ChatDao and returns RESULT_OK, which makes Chat_background close as well.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import chatcore.ApiConfig;

import imaging.BitmapUtils;

/**
 * 内容：图片浏览页面
 * 
 */
public class Chat_background_preview extends MyBaseActivity {
	ImageView imageView;
	public String TAG = "Chat_background_preview";
	/**
	 * Null before the first decode and after onStop; onResume treats null as the signal to reload.
	 */
	Bitmap bitmap = null;
	private int screenWidth,screenHeight;
	String picPath;

	/**
	 * 内容：加载 图片
	 */
	private void loadPicture(String path){
		BitmapFactory.Options opts=new BitmapFactory.Options();
		//不需要将图片加载到内存，仅仅测量其宽高等数据
		opts.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path, opts);
		// The bounds-only decode leaves outWidth and outHeight at -1 when the file cannot be
		// decoded. The full decode is then skipped, bitmap stays null, and the screen shows a
		// toast and closes.
		if(opts.outWidth!=-1&&opts.outHeight!=-1) {
			bitmap = BitmapUtils.decodeFileScaled(path, 0, screenWidth);//获取Bitmap对象
		}
		if(bitmap!=null&&!bitmap.isRecycled()){
			imageView.setImageBitmap(bitmap);
		}
		else{
			DateTimeUtils.showToastText(Chat_background_preview.this,getString(R.string.sorry_failed_read_picture));
			finish();
		}
	}

	/**
	 * 头部标题栏按钮 事件
	 */
	@Override
	public void LoginClick(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.more:
				//1.保存到本地
				ApiConfig.chatBackground = picPath;
				ChatDao.setChatBackground (AppState.userId,picPath);
				DateTimeUtils.showToastResourceShort(Chat_background_preview.this,R.string.change_chat_background_success);
				//2.关闭背景选择界面
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_set_chatbg_preview);

		AppState.activityStack.add(this);
		picPath = getIntent().getStringExtra("pic");


		//完成按钮，右上角
		Button more = (Button) findViewById(R.id.more);
		more.setText(R.string.ok_btn);
		more.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
		more.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
		more.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
		more.setPadding(15, 10, 15, 10);
		more.setVisibility(View.VISIBLE);

		//设置标题栏内容
		TextView title = (TextView) findViewById(androidx.media.R.id.title);
		title.setText(getString(R.string.scan_chat_background));

		screenWidth=AppState.screenWidth;
		screenHeight=AppState.screenHeight;
		imageView = (ImageView)findViewById(R.id.img);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the activityStack registration made in onCreate.
		AppState.activityStack.remove(this);
		System.gc();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(bitmap == null)
			loadPicture(picPath);
	}

	@Override
	protected void onStop(){
		super.onStop();
		if(bitmap!=null&&!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
