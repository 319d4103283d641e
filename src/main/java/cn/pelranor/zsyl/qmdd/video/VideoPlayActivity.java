/*
 * Plays the video from the "path" extra in a QmddPlayer, optionally starting at a "positionMs"
 * offset. The window's full-screen flags and requested orientation are kept in step with the
 * device orientation and the player's screen type. The orientation field caches the current
 * configuration and is read by the back, full-screen and ready handlers. Leaving in portrait saves
 * the playback position to DownloadVideoDb under the path. Playback pauses in onPause and when the
 * screen turns off, and resumes in onResume.
 */
package cn.pelranor.zsyl.qmdd.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.view.CacheCallback;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;

import app.text.FormatUtils;

public class VideoPlayActivity extends NetworkTipsBaseActivity {

	QmddPlayer player;
	String videoPath;
	/**
	 * Replaced by the real configuration in onCreate and updated in onConfigurationChanged.
	 */
	int orientation = Configuration.ORIENTATION_PORTRAIT;
	ScreenWatcherBroadcastReceiver screenReceiver;

	@Override
	public boolean closeActivity(boolean confirm) {
		// In landscape, back only asks for portrait and returns true without closing; a second
		// back then closes.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏时点返回先切回竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return true;
		}
		long curPosition = player.getCurrentPosition();
		// The position is stored as an int under the video path.
		DownloadVideoDb.updateDownloadWatchPos(this.videoPath, (int) curPosition);
		return super.closeActivity(confirm);
	}

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.iv_fullscreen:
				// Screen type 0 ignores the full-screen button; in portrait, type 2 does not
				// rotate to landscape.
				if(player.getScreen_type() == 0) return;
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					if(player.getScreen_type() != 2)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			case R.id.iv_back:
			case R.id.back:
				closeActivity(false);
				break;
		}
	}

	@Override
	public void handleCustomMessage(Message msg) { }

	@Override
	public void onRetry() {  }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recorded before the null check, so the field is current even when the player is not
		// there yet.
		orientation = newConfig.orientation;
		if(player == null) return;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			// Full screen in portrait only for screen type 2, and in landscape only for type 1.
			setFullScreen(player.getScreen_type() == 2);
		}else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			setFullScreen(player.getScreen_type() == 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		orientation = getResources().getConfiguration().orientation;

		// An activity that starts in landscape asks for portrait at once.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentLayout(R.layout.video_play_view);
		player = findViewById(R.id.player_control_view);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		player.setShowBuffering(1);
		player.initWithMode(0);

		String title = getIntent().getStringExtra("title");
		videoPath = getIntent().getStringExtra("path");
		// Falls back to -1; a missing, zero or negative position leaves the seek below out.
		long pos = FormatUtils.parseLongOrDefault(getIntent().getStringExtra("positionMs"), -1);

		player.playAndResume(title, videoPath);

		player.setVodStateListener(new CacheCallback() {
			@Override
			public void onDone() {
				// Runs when the player reports it is done. It resets the views, then either asks
				// for portrait (type 2 in landscape) or sets full screen for the current
				// orientation.
				player.hideViews(false, player.getScreen_type() != 1);
				if (orientation == Configuration.ORIENTATION_PORTRAIT){
					setFullScreen(player.getScreen_type() == 2);
				}else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
					if(player.getScreen_type() == 2){
						// 横屏下此类型切回竖屏
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}else{
						// 其余类型按画面类型决定是否全屏
						setFullScreen(player.getScreen_type() == 1);
					}
				}
			}
		});
		// Seeks after playAndResume and the listener setup; the seek runs only for a positive
		// position.
		if(pos > 0) player.seekTo(pos);

		screenReceiver = new ScreenWatcherBroadcastReceiver(this);
		screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				// Turning the screen off pauses playback that is running and releases the wake
				// lock.
				if(player.isPlaying()) player.pausePlay();
				releaseWakeLock();
			}

			@Override
			public void onUserPresent() {
			}
		});
		// Paired with unregister in onDestroy.
		screenReceiver.register();
	}

	@Override
	protected void onDestroy() {
		player.release();
		screenReceiver.unregister();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paused after the base onPause; onResume below resumes it.
		player.pausePlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		player.resumePlay();
	}

	/**
	 * The two window flags are switched as a pair, so only one of FLAG_FULLSCREEN and
	 * FLAG_FORCE_NOT_FULLSCREEN stays set. The window changes even when player is null.
	 */
	public void setFullScreen(boolean isFullScreen) {
		if(player != null) player.setFullscreen(isFullScreen);
		if(isFullScreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

}
