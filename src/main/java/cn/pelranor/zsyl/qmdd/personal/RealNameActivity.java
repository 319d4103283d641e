/*
 * Shows the user's real-name details from AppState.realNameInfo. Each onResume either starts
 * UserInfoThread with the handler or, when usable info is already cached, posts message 34
 * directly. On message 34 the handler fills the text views, masking the ID number with
 * TextHelper.maskText, and picks the avatar by real_pass. The views must be bound in onCreate
 * before any message 34 is handled.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.Thread.UserInfoThread;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.TextHelper;

/**
 * 个人主页 -  实名认证资料 已认证
 *
 */
public class RealNameActivity extends MyBaseActivity {
	private final String tag = "RealNameActivity";
	/**
	 * 申请成功后默认头像
	 */
	Bitmap avatarBitmap;
	Dialog loadingDialog;
	TextView realName;
	TextView realIdentity;
	TextView nativePlace;
	TextView born;
	TextView nation;
	ImageView avatarView;
	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name);
		AppState.activityList.add(this);
		TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
		title.setText(R.string.center_realname);
		realName = (TextView)findViewById(R.id.real_name);
		realIdentity = (TextView)findViewById(R.id.real_identity);
		born = (TextView)findViewById(R.id.real_born);
		nativePlace = (TextView)findViewById(R.id.real_native_place);
		nation = (TextView)findViewById(R.id.real_nation);
		avatarView = (ImageView)findViewById(R.id.real_img);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// The bitmap is recycled only if it is not recycled already, and then dropped.
		if(avatarBitmap != null && !avatarBitmap.isRecycled()){
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		AppState.activityList.remove(this);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentPageTag = tag;
		// A fetch starts when a user is logged in (userId > 0) and nothing is cached, or when
		// cached info has an empty name. In every other case the cached info is shown at once.
		if((AppState.userId >0 && AppState.realNameInfo == null) || (AppState.realNameInfo != null && AppState.realNameInfo.getName().equals(""))){
			new UserInfoThread(handler).start();
		}else{
			handler.sendEmptyMessage(34);
		}
		
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				if(msg.what == 34){
					// An arg2 of 2 closes the screen without showing anything. sendEmptyMessage
					// leaves arg2 at 0, so the direct path from onResume always fills the views.
					if(msg.arg2 == 2){
						finish();
						return;
					}else{
						realName.setText(AppState.realNameInfo.getName());
						realIdentity.setText(TextHelper.maskText(AppState.realNameInfo.getId_card()));
						nativePlace.setText(AppState.realNameInfo.getReal_native());
						born.setText(AppState.realNameInfo.getBorn());
						nation.setText(AppState.realNameInfo.getNation());
						if(AppState.realNameInfo.getReal_pass() == 2){//申请成功
							// A real_pass of 2 loads the approved badge bitmap from ImageCache,
							// which onDestroy recycles.
							avatarBitmap = ImageCache.getLocalBitmap(R.drawable.authentication_a1_1080_s1,
									"authentication_a1_1080_s1");
							avatarView.setImageBitmap(avatarBitmap);
						}else{//未通过
							// Any other real_pass value shows the transparent "lucid" drawable
							// instead of a badge.
							avatarView.setImageResource(cn.pelranor.zsyl.R.drawable.lucid);
						}
					}
					
				}
				super.handleMessage(msg);
			}catch(Exception e){
				
			}
		}
		
	};
}
