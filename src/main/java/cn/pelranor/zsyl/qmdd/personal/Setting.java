/*
 * Settings screen for chat notifications, chat cache and links to other chat settings screens.
 * Values live in static ApiConfig fields that ChatDao.loadUserSettings fills for the current user.
 * Each toggle writes both ApiConfig and ChatDao. On Android 8.0 and above the vibrate and sound
 * rows are hidden and the notice row opens the system notification settings. onResume reloads when
 * the logged-in user changed and refreshes the translation name, cache size and sound label.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.im.task.ClearAllMessagesTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.TranslateSetActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.live.view.VideoCacheManager;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import java.util.HashSet;

import app.text.FormatUtils;
import app.text.MediaFileUtils;

import chatcore.ApiConfig;

public class Setting extends NetworkTipsBaseActivity {
	Thread loadThread;
	TextView translateTextView;
	TextView musicTextView;
	TextView cacheSizeView;
	CheckBox vibrateCheckBox;
	CheckBox silentCheckBox;
	View musicRow;
	View noticeRow;
	View vibrateRow;
	int userId = 0;
	/**
	 * Paths left out of both the cache size and the cache clear; built on the first
	 * updateCacheSize call, which onResume makes before any click can arrive.
	 */
	HashSet cacheKeys = null;
	/**
	 * The sound label is rewritten only when ApiConfig.soundType differs from this; starting at 0,
	 * a soundType of 0 leaves the layout's own text.
	 */
	int lastSoundType = 0;

	private void updateSoundType() {
		// A value outside 0 to 7 leaves the label unchanged.
		switch (ApiConfig.soundType) {
			case 0:
				musicTextView.setText(R.string.sing_type_0);
				break;
			case 1:
				musicTextView.setText(R.string.sing_type_1);
				break;
			case 2:
				musicTextView.setText(R.string.sing_type_2);
				break;
			case 3:
				musicTextView.setText(R.string.sing_type_3);
				break;
			case 4:
				musicTextView.setText(R.string.sing_type_4);
				break;
			case 5:
				musicTextView.setText(R.string.sing_type_5);
				break;
			case 6:
				musicTextView.setText(R.string.sing_type_6);
				break;
			case 7:
				musicTextView.setText(R.string.sing_type_7);
				break;
		}
	}

	private void updateCacheSize() {
		if (cacheKeys == null) {
			cacheKeys = new HashSet();
			cacheKeys.add(AppState.videoCachePath);
			cacheKeys.add(AppState.recFilePath);
			cacheKeys.add(AppState.videoPath);
			cacheKeys.add(AppState.audioPath);
			cacheKeys.add(StoragePaths.logDirPath);
		}
		// The total adds basePath minus the excluded paths, the video cache and the edited
		// pictures, so 3 MB, 2 MB and 1 MB show as 6 MB.
		long size = MediaFileUtils.getPathSizeExcluding(AppState.basePath, cacheKeys);
		long size2 = VideoCacheManager.getCacheSize();
		long size3 = MediaFileUtils.getPathSize(AppState.editedPicturesPath);
		cacheSizeView.setText(FormatUtils.formatFileSize(size + size2 + size3));
	}

	private void refreshToggles() {
		if (ApiConfig.vibrateOn == 1) {
			this.vibrateCheckBox.setChecked(true);
		} else {
			this.vibrateCheckBox.setChecked(false);
		}
		if (ApiConfig.silentOn == 1) {
			this.silentCheckBox.setChecked(true);
			this.musicRow.setVisibility(View.GONE);
		} else {
			this.silentCheckBox.setChecked(false);
			this.musicRow.setVisibility(View.VISIBLE);
		}

		// Android 8.0以上修改为通知
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.vibrateRow.setVisibility(View.GONE);
			this.musicRow.setVisibility(View.GONE);
			this.noticeRow.setVisibility(View.VISIBLE);
		} else {
			this.vibrateRow.setVisibility(View.VISIBLE);
			this.musicRow.setVisibility(ApiConfig.silentOn == 1 ? View.GONE : View.VISIBLE);
			this.noticeRow.setVisibility(View.GONE);
		}
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				closeActivity(false);
				break;
			case R.id.auto_zhengdong:
				// isChecked is taken as the wanted new state, which is stored in ApiConfig and in
				// ChatDao for the current user.
				if (!this.vibrateCheckBox.isChecked()) {
					this.vibrateCheckBox.setChecked(false);
					ApiConfig.vibrateOn = 0;
					ChatDao.setUserZd(AppState.userId, 0);
				} else {
					this.vibrateCheckBox.setChecked(true);
					ApiConfig.vibrateOn = 1;
					ChatDao.setUserZd(AppState.userId, 1);
				}
				DateTimeUtils.showToastResource(this,
						ApiConfig.vibrateOn == 1 ? R.string.open_already : R.string.close_already);
				break;
			case R.id.auto_jingyin:
				if (!this.silentCheckBox.isChecked()) {
					this.silentCheckBox.setChecked(false);
					ApiConfig.silentOn = 0;
					ChatDao.setUserJy(AppState.userId, 0);
					// On Android 8.0 and above the row stays hidden, because sound is then handled
					// through the notice row.
					this.musicRow.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.GONE : View.VISIBLE);
				} else {
					this.silentCheckBox.setChecked(true);
					ApiConfig.silentOn = 1;
					ChatDao.setUserJy(AppState.userId, 1);
					this.musicRow.setVisibility(View.GONE);
				}
				DateTimeUtils.showToastResource(this,
						ApiConfig.silentOn == 1 ? R.string.open_already : R.string.close_already);
				break;
			case R.id.btn_notice:
				Intent intent = new Intent();
				intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
				// Opens the system notification page for this app's package.
				intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
				startActivity(intent);
				break;
			case R.id.clear_chat_record:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Any open dialog is closed first so that only one is on screen.
				dialog = DialogUtil.showConfirmDialog(this,
						getString(R.string.opt_clear_chat_ask), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog = null;
								// ClearAllMessagesTask replies with what 0, and
								// handleCustomMessage then closes this wait dialog.
								dialog = DialogUtil.showWaitDialogWithMessage(Setting.this,
										getString(R.string.opt_clear_chat));
								(new ClearAllMessagesTask(handler, 0)).start();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				break;
			case R.id.clear_cache:
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = DialogUtil.showConfirmDialog(this,
						getString(R.string.opt_clear_cache_ask), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Deletion uses the same exclusions as updateCacheSize, so the
								// recomputed size drops by what was counted.
								MediaFileUtils.deleteFileOrDirExcluding(AppState.basePath, cacheKeys);
								MediaFileUtils.deleteFileOrDir(AppState.editedPicturesPath);
								VideoCacheManager.release();
								updateCacheSize();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				break;
			case R.id.chat_translate:
				intent = new Intent(this, TranslateSetActivity.class);
				startActivity(intent);
				break;
			case R.id.chat_bg:
				intent = new Intent();
				// Passes the current background and user id under "bj" and "gfid".
				intent.putExtra("bj", ApiConfig.chatBackground);
				intent.putExtra("gfid", AppState.userId);
				intent.setClass(this, Chat_background.class);
				startActivity(intent);
				break;
			case R.id.chat_text_size:
				intent = new Intent(this, ChatTextSizeActivity.class);
				startActivity(intent);
				break;
			case R.id.type_music:
				intent = new Intent();
				intent.putExtra("type", ApiConfig.soundType);
				intent.putExtra("gfid", AppState.userId);
				intent.setClass(this, Chat_News_sound.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if (this.dialog != null) {
					this.dialog.dismiss();
					this.dialog = null;
				}
				// Every what 0 reply is shown with the error toast, whatever its text.
				DateTimeUtils.showErrorToast(this, msg.obj.toString());
		}
	}


	@Override
	public void onRetry() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_rno);
		setContentLayout(R.layout.activity_setting);
		noticeRow = findViewById(R.id.btn_notice);
		vibrateRow = findViewById(R.id.v_zhengdong);
		vibrateCheckBox = (CheckBox) findViewById(R.id.auto_zhengdong);
		silentCheckBox = (CheckBox) findViewById(R.id.auto_jingyin);
		musicTextView = (TextView) findViewById(R.id.music);
		translateTextView = (TextView) findViewById(R.id.chat_translate_to);
		musicRow = findViewById(R.id.type_music);
		cacheSizeView = (TextView) findViewById(R.id.cache_size);

		this.userId = AppState.userId;
		// Settings must be loaded before refreshToggles, which reads ApiConfig.
		ChatDao.loadUserSettings(this.userId);

		refreshToggles();

		TextView textView = (TextView) findViewById(androidx.media.R.id.title);
		String title = getIntent().getStringExtra("title");
		// Falls back to the default settings title when the caller gave none.
		if (title == null) {
			title = getString(R.string.center_setting);
		}
		textView.setText(title);
		textView.setGravity(Gravity.CENTER);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ((this.loadThread != null) && (!this.loadThread.isInterrupted())) {
			this.loadThread.interrupt();
			this.loadThread = null;
		}
		if (cacheKeys != null) {
			cacheKeys.clear();
			cacheKeys = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A user id of 0 sets currentTabType to 122 and closes the screen.
		if (AppState.userId == 0) {
			AppState.currentTabType = 122;
			finish();
		} else {
			// After a user switch the toggles are reloaded and re-synced; the vibrate and notice
			// row visibility set in onCreate is kept.
			if (this.userId != AppState.userId) {
				this.userId = AppState.userId;
				ChatDao.loadUserSettings(this.userId);

				if (ApiConfig.vibrateOn == 1) {
					this.vibrateCheckBox.setChecked(true);
				} else {
					this.vibrateCheckBox.setChecked(false);
				}

				if (ApiConfig.silentOn == 1) {
					this.silentCheckBox.setChecked(true);
					this.musicRow.setVisibility(View.GONE);
				} else {
					this.silentCheckBox.setChecked(false);
					this.musicRow.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.GONE : View.VISIBLE);
				}
			}

			this.translateTextView.setText(ApiConfig.translateName);
			updateCacheSize();
			// Skips the label update when the sound type has not changed since the last resume.
			if (this.lastSoundType != ApiConfig.soundType) {
				this.lastSoundType = ApiConfig.soundType;
				updateSoundType();
			}
		}
	}
}
