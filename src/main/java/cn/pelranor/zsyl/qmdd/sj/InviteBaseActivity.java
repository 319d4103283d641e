/*
 * Base for invite screens. It inflates the shared invite layout, binds the title, text, club and
 * agree or refuse views, and sizes the background image to the screen. Subclasses set messageId
 * and inviteState, then decide which buttons are visible. Results posted to handler record the
 * invite as agreed (what 0) or refused (what 1) both in the views and through ChatDao. onResume
 * closes the page when AppState.closeInvitePages is set.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.ImageCache;

import java.util.ArrayList;

public abstract class InviteBaseActivity extends MyBaseActivity
{
	public final String TAG = InviteBaseActivity.class.getSimpleName();
	public ImageView bgImage;
	/**
	 * Declared for subclasses; onDestroy recycles every bitmap registered here.
	 */
	public ArrayList bitmapKeys = new ArrayList();
	public int inviteState =0;
	public String messageId;
	public Button clubButton;
	public TextView titleView,contentView,descView;
	public Button agreeButton,refuseButton;

	public Dialog loadingDialog;
	public void setupLayout()
	{
		// background keeps the 1009x1093 ratio of its image
		int width = AppState.screenWidth - (int)(30*AppState.screenScale);
		// With a 1080 px screen and scale 3, width is 990 and height is 990×1093/1009, which
		// integer division truncates to 1072.
		int height = width*1093/1009;
		// Sizes the description from the image's 405 px band plus 70 dp. At the same numbers:
		// 990×405/1009 = 397, plus 210 gives 607.
		int descHeight = width*405/1009 + (int)(70*AppState.screenScale);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = (int)(AppState.screenScale*15);
		params.rightMargin = (int)(AppState.screenScale*15);
		params.topMargin = (int)(70*AppState.screenScale);
		bgImage.setLayoutParams(params);
		bgImage.setImageBitmap(ImageCache.getLocalBitmap(R.drawable.notice_a2_1080_r10_c6, "notice_a2_1080_r10_c6"));
		descView.setLayoutParams(new RelativeLayout.LayoutParams(AppState.screenWidth,descHeight));
	}
	/**
	 * Every message first dismisses loadingDialog, whatever its code.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog!=null) loadingDialog.dismiss();
			try {
				AppState.logEvent(TAG, AppState.currentPageTag + " msg=" + msg.what);
				switch (msg.what) {
					// Agreed: inviteState and the stored notice both become 1, and the refuse
					// button is left to show the agreed text.
					case 0:
						inviteState = 1;
						ChatDao.updateInviteNotify(messageId, 1);
						agreeButton.setVisibility(View.GONE);
						refuseButton.setText(R.string.invite_already_agreed);
						break;
					// Refused: the state and the stored notice become 2, with the refused text.
					case 1:
						inviteState = 2;
						ChatDao.updateInviteNotify(messageId, 2);
						agreeButton.setVisibility(View.GONE);
						refuseButton.setText(R.string.invite_already_refused);
						break;
					case 2:
						// Code 2 expects msg.obj to be a String; any other type throws and ends up
						// in the catch.
						DateTimeUtils.showToastText(InviteBaseActivity.this, (String) msg.obj);
						break;
				}
				// Exceptions while handling are logged.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_invite_aptitude_view);
		bgImage = (ImageView) findViewById(R.id.invite_bg);
		titleView = (TextView) findViewById(R.id.invite_title);
		contentView = (TextView) findViewById(R.id.invite_txt);
		clubButton = (Button) findViewById(R.id.to_club);
		descView = (TextView) findViewById(R.id.textView1);
		agreeButton = (Button) findViewById(R.id.agree);
		refuseButton = (Button) findViewById(R.id.refuse);
		agreeButton.setVisibility(View.GONE);
		refuseButton.setVisibility(View.GONE);
		setupLayout();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadingDialog!=null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		ImageCache.recycleBitmaps(bitmapKeys);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before finishing, so it closes only the first invite page resumed
		// after it was set.
		if(AppState.closeInvitePages)
		{
			AppState.closeInvitePages = false;
			finish();
		}
	}
}
