/*
 * Shows a user's avatar full screen and, when that user is the signed-in one, lets them replace
 * it. The edit menu chains activities by request code: camera (1004) or gallery (1003) leads to a
 * square crop (1005). The crop result starts an upload thread, which hands PersonalApi.changeIcon
 * the handler and code 3. The handler's case 3 then reloads the pager from AppState.userIcon on
 * success, or shows an error. Bitmaps loaded for the pager are tracked in bitmapKeys and recycled
 * in onDestroy.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.CamerapActivty;
import cn.pelranor.zsyl.qmdd.tool.picture.PictrueShotActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.TextListAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.api.PersonalApi;

import app.image.ImageCache;

import app.imageload.ImageRequest2;
import app.imageload.ImageRequest;

import app.text.FormatUtils;

import app.ui2.PermissionUtil;

import java.util.ArrayList;

public class IconPreview extends MyBaseActivity
{
	private final String TAG = IconPreview.class.getSimpleName();
	ShowImageViewPager imagePager;
	Button moreButton;
	String avatarUrl;
	String showIconUrl;
	public String croppedPath;
	int gfid;
	Thread uploadThread;
	Dialog uploadDialog;

	private PopupWindow showPopupMenu()
	{
		PopupWindow window = ChannelFactory.showBottomListCancel(this,true);
		ArrayList list = new ArrayList();
		// Only the owner of the avatar gets the photo and gallery entries; the save entry is
		// always added last.
		if(gfid == AppState.userId) {
			list.add(getString(R.string.take_photos));
			list.add(getString(R.string.select_map_mobile));
		}
		list.add(getString(R.string.save_pic_to_local));
		window.getContentView().findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
		ListView itemListView = (ListView) window.getContentView().findViewById(R.id.listview);
		itemListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		itemListView.setAdapter(new TextListAdapter(this, list));
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(IconPreview.this, CamerapActivty.class);
					intent.putExtra("total_sel", 1);
					startActivityForResult(intent, 1004);
				} else if(position == 1) {
					Intent i = new Intent(IconPreview.this, ShowImageActivity.class);
					i.putExtra("page",1);
					startActivityForResult(i, 1003);
				} else {
					// Saves the full avatarUrl, not showIconUrl, even when the pager was first
					// loaded from showIconUrl.
					PermissionUtil.saveImage(IconPreview.this,"",avatarUrl,false);
				}
				window.dismiss();
			}
		});
		return window;

	}

	@Override
	public void LoginClick(View v) 
	{
		int id = v.getId();
		if(id == R.id.back)
		{
			closeActivity(false);
		} else if(id == R.id.more) {
			// The menu opens only when external storage is mounted; otherwise a toast asks for an
			// SD card.
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				DateTimeUtils.showErrorToast(this,getString(R.string.insertSDcard_please));
				return;
			}
			showPopupMenu();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are ignored, so backing out of the camera, gallery or crop
		// leaves the avatar unchanged.
		if(resultCode==RESULT_OK && data != null)
		{
			switch (requestCode) {
			case 1003:

				// Only the first selected picture is used, and an empty path counts as no
				// selection.
				if(data.getStringArrayListExtra("pic")!=null &&
				data.getStringArrayListExtra("pic").size()>0 &&
				data.getStringArrayListExtra("pic").get(0).length()>0)
				{
					Intent intent = new Intent();
					intent.setClass(IconPreview.this, PictrueShotActivity.class);
					intent.putExtra("pic",data.getStringArrayListExtra("pic").get(0));
					// Width and height are both set to the screen width, so the crop is square,
					// for example 1080 × 1080.
					intent.putExtra("shot_w", AppState.screenWidth);
					intent.putExtra("shot_h",  AppState.screenWidth);
					intent.putExtra("shot_show",1);
					intent.putExtra("title", getString(R.string.custom_avatar));
					startActivityForResult(intent,1005);
				}
				break;
			case 1004:
				// nullToEmpty plus trim turns a missing or blank path into no action.
				String pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
				if(pic.trim().length()>0)
				{
					Intent intent = new Intent();
					intent.setClass(IconPreview.this, PictrueShotActivity.class);
					intent.putExtra("pic",pic);
					intent.putExtra("shot_w", AppState.screenWidth);
					intent.putExtra("shot_h",  AppState.screenWidth);
					intent.putExtra("shot_show",1);
					intent.putExtra("title", getString(R.string.custom_avatar));
					startActivityForResult(intent,1005);
				}
				break;

			case 1005:
				String tmp = FormatUtils.nullToEmpty(data.getStringExtra("pic_cut"));
				// The cropped file path is kept in croppedPath for uploadRunnable; an empty
				// "pic_cut" skips the upload.
				if(!tmp.equals("")) {
					croppedPath = tmp;
					if (uploadDialog != null) {
						uploadDialog.dismiss();
						uploadDialog = null;
					}
					// Any earlier upload dialog is dismissed before the new one is shown; it is
					// dismissed again in the handler's case 3.
					uploadDialog = DialogUtil.showWaitDialogWithMessage(this, this.getString(R.string.upload_please));
					uploadThread = new Thread(uploadRunnable);
					uploadThread.start();
				}
				break;
			}
		}
	}

	/**
	 * Runs on a worker thread. The outcome comes back through the handler as what 3, and arg1 0
	 * means success.
	 */
	private Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			PersonalApi.changeIcon(croppedPath, handler,3);

			// Cleared after the call, so a later crop must set it again before another upload.
			croppedPath = null;
			uploadThread = null;
		}
	};

	ArrayList bitmapKeys = new ArrayList();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icon_preview);
		avatarUrl = FormatUtils.nullToEmpty(getIntent().getStringExtra("icon"));
		showIconUrl = FormatUtils.nullToEmpty(getIntent().getStringExtra("show_icon"));
		gfid = getIntent().getIntExtra("gfid",0);
		Log.e("IconPreview",showIconUrl + " "+ avatarUrl);
		moreButton = (Button) findViewById(R.id.more);
		moreButton.setText(R.string.edit);
		if(gfid == AppState.userId)
		{
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
		}
		imagePager = (ShowImageViewPager) findViewById(androidx.media.R.id.icon);
		// The pager leaves 25 dp of height unused, for example 1920 − 75 = 1845 px at scale 3.
		imagePager.setViewSize(AppState.screenWidth, AppState.screenHeight - (int) (25 * AppState.screenScale), 0);
		// Bitmaps decoded at screen-width size are registered in bitmapKeys, which onDestroy
		// recycles.
		ImageRequest2 option = new ImageRequest2(AppState.icCachePath, "", AppState.screenWidth, AppState.screenWidth).setCacheKeys(bitmapKeys);
		imagePager.loader = new ImageRequest(this, option).into(imagePager);
		// The separate preview URL is preferred; if it is empty, the avatar URL itself is loaded.
		imagePager.loader.url(showIconUrl.length()>0 ? showIconUrl : avatarUrl).build();

	}
	@Override protected void onDestroy() {
		super.onDestroy();
		ImageCache.recycleBitmaps(bitmapKeys);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On return to this screen, an avatar changed elsewhere in the app is reloaded. It is
		// reloaded only for the owner and only when the URL differs from the one shown.
		if(gfid == AppState.userId && AppState.userIcon!=null) {
			String newUrl = AppState.userIcon;
			if (!avatarUrl.equals(newUrl)) {
				avatarUrl = newUrl;
				imagePager.loader.url(avatarUrl).build();
			}
		}
	}
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try {
				AppState.logEvent(TAG, TAG + " mag-> " + msg.what);
				switch (msg.what) {
					case 3:
						if(uploadDialog!=null) {
							uploadDialog.dismiss();
							uploadDialog = null;
						}
						// On success, avatarUrl is taken from AppState.userIcon rather than from
						// the message, and returnResult is set.
						if(msg.arg1 == 0)
						{
							returnResult = true;
							avatarUrl = AppState.userIcon;
							imagePager.loader.url(avatarUrl).build();
							DateTimeUtils.showToastResourceShort(IconPreview.this,R.string.modify_avatar_success);
						} else {
							// A server message in msg.obj is shown if present; otherwise the
							// generic failure text is shown.
							DateTimeUtils.showToastText(IconPreview.this,msg.obj==null?getString(R.string.modify_avatar_fail):(String) msg.obj);
						}
						break;
					case 16:
						// The bitmap is applied only if the view's tag still equals the loaded
						// URL, so a view reused for another image keeps its own picture.
						if(msg.arg1==10) {
							ImageView imageView = (ImageView) msg.obj;
							String imageUrl = msg.getData().getString("url");
							if (imageView == null) break;
							if (imageView.getTag().equals(imageUrl)) {
								if (ImageCache.isCached(imageUrl))
									imageView.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(imageUrl));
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

}
