/*
 * Captures one photo with the system camera into a new file under AppState.cameraPath and returns
 * its path to the caller in the "pic" extra. onCreate, onResume and the permission callback all
 * call launchCamera, which checks camera permission and storage, then starts the capture. A
 * non-empty imagePath marks the capture as already started, so later calls do not start it again.
 * The permissionDenied flag and an open permission dialog hold back launches from onResume while a
 * request is pending.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.image.ImageCache;
import app.ui2.AppStatus;
import app.ui2.PermissionUtil;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.io.File;

public class CamerapActivty extends MyBaseActivity{
	protected Activity activity;
	public boolean isReady = false;
	
	String imagePath = "";
	/**
	 * Set when the permission request did not grant at once; cleared again in
	 * onRequestPermissionsResult.
	 */
	boolean permissionDenied = false;
	private void launchCamera(){
		if (permissionDenied)
			return;

		String camera = getString(R.string.set_permission_camera);
		boolean request = PermissionUtil.requestPermissionsAndShow(this, new String[]{Manifest.permission.CAMERA}, camera, false);
		if (!request){
			permissionDenied = true;
			return;
		}

		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			DateTimeUtils.showErrorToast(this,getString(R.string.insertSDcard_please));
			finish();
			return;
		}

		// Stops a second camera launch from onResume after onCreate already started one.
		if (!imagePath.isEmpty())
			return;

		ImageCache.cancelRequest(AppState.cameraPath);
		// The millisecond timestamp gives each capture its own file name.
		imagePath = AppState.cameraPath+System.currentTimeMillis()+"camera.jpg";
		try {
			File imageFile = new File(imagePath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Below Android 7.0 a file Uri is passed; from 7.0 on the camera gets a FileProvider
			// content Uri with a read grant.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			} else {
				String provider = getString(R.string.file_authority_name);
				Uri uri = FileProvider.getUriForFile(this, provider, imageFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}

			startActivityForResult(intent, 29);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 29 && resultCode != Activity.RESULT_CANCELED){
			boolean hasPermission = PermissionUtil.hasPermission(this, Manifest.permission.CAMERA);
			if (!hasPermission){
				finish();
				return;
			}

			// The path is returned on the intent that started this activity, not on the camera's
			// returned data; any result other than cancel counts as a capture.
			data = getIntent();
			data.putExtras(getIntent());
			data.putExtra("pic", imagePath);
			setResult(RESULT_OK, data);
			finish();
		}else
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		launchCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 102:
			case 100:
				// Runs before permissionDenied is cleared, so if the flag is still set this call
				// returns at once and the launch is left to onResume.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					launchCamera();
				break;
		}
		permissionDenied = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the app's permission dialog is showing, nothing is launched or finished.
		if (AppStatus.permissionDialog != null)
			return;

		if (!permissionDenied){
			// Without camera permission and with no request pending, the activity closes instead
			// of waiting.
			if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA))
				launchCamera();
			else
				finish();
		}
	}
}
