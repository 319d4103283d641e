/*
 * Offers the two visibility choices, 1 and 3, and returns the chosen one as the "limit" extra.
 * Without a video id the pick is returned at once; with one, VideoShowAreaTask stores it first and
 * resultHandler either confirms and closes or rolls the choice back to the last stored value.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.video.task.VideoShowAreaTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

public class VideoPublishLimitActivity extends MyBaseActivity {

	int showArea;//显示方式
	/**
	 * Last value known to be stored; a failed save restores showArea to it.
	 */
	int savedArea;
	MyImageView publicIcon;
	MyImageView privateIcon;
	Thread workThread;
	String videoId;

	private final int publicValue = 1;
	private final int privateValue = 3;
	int selectedRes = R.drawable.single_sel_red_36x36;
	int unselectedRes = R.drawable.single_sel_black_36x36;

	/**
	 * Handles the save result as message 0: arg1 0 with arg2 1 is success, which marks the result
	 * and closes after the message is confirmed; any other combination reverts the icons.
	 * Exceptions thrown while handling are caught and printed.
	 */
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					workThread = null;
					if (msg.arg1 == 0) {
						if (msg.arg2 == 1) {
							returnResult = true;
							savedArea = showArea;
							DateTimeUtils.showErrorToastWithCallback(VideoPublishLimitActivity.this, msg.obj.toString(), new DialogCallback() {
								@Override
								public void onConfirm(ConfirmDialog dialog) {
									closeActivity(false);
								}

								@Override
								public void onCancel(ConfirmDialog dialog) {
								}
							});
						} else {
							showArea = savedArea;
							refreshIcons();
							DateTimeUtils.showErrorToast(VideoPublishLimitActivity.this, msg.obj.toString());
						}
					} else {
						showArea = savedArea;
						refreshIcons();
						DateTimeUtils.showErrorToast(VideoPublishLimitActivity.this, msg.obj.toString());
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_publish_limit);

		// Defaults to 1 when the caller passes no limit.
		showArea = getIntent().getIntExtra("limit", 1);
		savedArea = showArea;
		videoId = getIntent().getStringExtra("id");

		publicIcon = (MyImageView) findViewById(R.id.iv_public);
		privateIcon = (MyImageView) findViewById(R.id.iv_private);

		refreshIcons();
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.back://关闭Activity
				closeActivity(false);
				break;
			case R.id.bt_public:
				setArea(publicValue);
				break;
			case R.id.bt_private:
				setArea(privateValue);
				break;
		}
	}

	private void setArea(int area) {
		// Tapping the current choice does nothing.
		if (showArea == area) return;
		showArea = area;
		// Icons switch before any save so the tap shows at once; a failed save switches them back.
		refreshIcons();

		if (videoId == null) {
			returnResult = true;
			closeActivity(false);
		} else {
			if (workThread != null)
				return;
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogUtil.showWaitDialogWithMessage(this, "");
			workThread = new VideoShowAreaTask(videoId, showArea, resultHandler, 0);
			workThread.start();
		}
	}

	private void refreshIcons() {
		if (showArea == publicValue) {
			publicIcon.setImageResource(selectedRes);
			privateIcon.setImageResource(unselectedRes);
		} else if (showArea == privateValue) {
			publicIcon.setImageResource(unselectedRes);
			privateIcon.setImageResource(selectedRes);
		}
	}

	/**
	 * Puts showArea into the result only after a pick was accepted; with forcefully true it skips
	 * finish but still returns true.
	 */
	@Override
	protected boolean closeActivity(boolean forcefully) {
		if (returnResult) {//有返回数据时设置结果
			Intent intent = new Intent();
			intent.putExtra("limit", showArea);
			setResult(Activity.RESULT_OK, intent);
		}
		if (!forcefully) {
			finish();
		}
		return true;
	}
}
