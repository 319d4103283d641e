/*
 * Lets the user pick a video to publish, either by recording one with RecordVideoActivity or by
 * choosing one through ShowImageActivity, and returns the chosen path to the caller as the "video"
 * extra with RESULT_OK. When the caller passes a "video_path", that video is previewed in the
 * embedded QmddPlayer. The player's playback follows the activity lifecycle: it pauses in onPause
 * and resumes in onResume. Both pickers report back through onActivityResult, which tells them
 * apart by request code and finishes this screen once a non-empty path arrives.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.video.RecordVideoActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;

import java.util.ArrayList;

import app.text.FormatUtils;

public class VideoPublishSelActivity extends NetworkTipsBaseActivity {
	/**
	 * Finishes only when anima is false. With anima true nothing is finished here, yet the method
	 * still returns true.
	 */
	@Override
	public boolean closeActivity(boolean anima){
		if(!anima){
			this.finish();
		}
		return true;
	}

	String videoPath;
	String title;

	QmddPlayer playerView;
	View placeholderView;
	Button moreButton;

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {

			case R.id.back:
				closeActivity(false);
				break;

			case R.id.more:
				// videoPath is never null, because onCreate runs it through nullToEmpty and later
				// assignments are non-empty strings. An empty path means there is nothing to
				// return, so the screen stays open.
				if (videoPath.length() > 0) {
					Intent retIntent = new Intent();
					retIntent.putExtra("video", videoPath);
					setResult(RESULT_OK, retIntent);
					finish();
				}
				break;

			case R.id.shoot_video:{
				Intent intent = new Intent(this, RecordVideoActivity.class);
				intent.putExtra("maxlen", 300);
				intent.putExtra("send_str", getString(R.string.ok_btn));
				// Request code 0x418 routes the recorder's reply to the first branch of
				// onActivityResult.
				startActivityForResult(intent, 0x418);
			} break;

			case R.id.video_from_dcim:{
				Intent intent = new Intent(this, ShowImageActivity.class);
				intent.putExtra("page", 3);
				intent.putExtra("total_sel", 1);
				// Request code 0x419 routes the picker's reply to the second branch of
				// onActivityResult, which reads only the first entry of the "pic" list.
				startActivityForResult(intent, 0x419);
			} break;
		}
	}

	@Override
	public void onRetry() {

	}

	@Override
	public void handleCustomMessage(Message msg) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A cancelled result or a null Intent is ignored, so the user stays on this screen and can
		// try again.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 0x418:
					int msgType = data.getIntExtra("msg_type", -1);
					// A msg_type of -1 is the default used when the extra is absent. In that case
					// the reply is dropped, and so is a reply whose "sendStr" is empty.
					if (msgType != -1) {
						String sendStr = FormatUtils.nullToEmpty(data.getStringExtra("sendStr"));
						if (sendStr.length() > 0) {
							returnResult = true;
							videoPath = sendStr;
							Intent retIntent = new Intent();
							retIntent.putExtra("video", videoPath);
							VideoPublishSelActivity.this.setResult(RESULT_OK, retIntent);
							VideoPublishSelActivity.this.finish();
						}
					}
					break;

				case 0x419:
					if (data.getStringArrayListExtra("pic") != null) {
						ArrayList<String> imgs = data.getStringArrayListExtra("pic");
						// An empty list becomes "", which the length check below skips instead of
						// throwing from get(0).
						String img = (imgs.size()==0) ? "" : imgs.get(0);
						if (img.length() > 0) {
							// Each branch answers in the same shape as the more button, so the
							// caller only ever reads the "video" extra.
							returnResult = true;
							videoPath = img;
							Intent retIntent = new Intent();
							retIntent.putExtra("video", videoPath);
							VideoPublishSelActivity.this.setResult(RESULT_OK, retIntent);
							VideoPublishSelActivity.this.finish();
						}
					}
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.video_publish_video);

		title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
		// An empty or missing title falls back to a string resource, so the player always gets a
		// label.
		title = (title.length() == 0) ? getString(R.string.video_publish_file) : title;
		videoPath = FormatUtils.nullToEmpty(getIntent().getStringExtra("video_path"));

		moreButton = (Button)findViewById(R.id.more);
		moreButton.setVisibility(View.GONE);

		int showMenu = getIntent().getIntExtra("show", 0);
		// "show" defaults to 0, so the selection menu is added unless the caller passes a nonzero
		// value.
		if (showMenu == 0 ) {
			addBottomView(R.layout.video_publish_selmenu);
		}

		placeholderView = findViewById(R.id.video_play_layout);
		playerView = (QmddPlayer)findViewById(R.id.player_control_view);
		playerView.initWithOptions(0, 1, true);
		playerView.setShowBuffering(1);

		// The preview area is shown, and playback started, only when a path was supplied.
		placeholderView.setVisibility(videoPath.length() == 0 ? View.GONE : View.VISIBLE);
		if (videoPath.length() > 0) {
			playerView.playAndResume(title, videoPath);
		}
	}

	@Override
	protected void onDestroy() {
		playerView.resumePlayback();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		playerView.pausePlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playerView.resumePlay();
	}
}
