/*
 * Plays one video full screen. The launching intent supplies "url" and an optional "title", and
 * QmddPlayer plays them. Window fullscreen flags follow both the device orientation and the
 * player's screen type: type 1 is fullscreen in landscape, type 2 in portrait, and type 0 disables
 * the fullscreen button. The orientation field is set in onCreate and updated in
 * onConfigurationChanged, and both the button handler and the player's onDone callback read it.
 * Playback pauses in onStop and when the screen turns off, resumes in onResume, and the player and
 * screen receiver are released in onDestroy.
 */
package cn.pelranor.zsyl.qmdd.fwpt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.live.view.CacheCallback;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;

import app.text.FormatUtils;

public class VideoPlaying extends MyBaseActivity {

	String url = "";
	public Context context;
	QmddPlayer player;
	/**
	 * Last known Configuration orientation, read before every fullscreen or rotation decision.
	 */
	int orientation;

	@Override
	public void LoginClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back://返回
				finish();
				break;
			case R.id.iv_fullscreen:
				// Screen type 0 makes the toggle do nothing; in portrait, only type 1 goes
				// landscape.
				if (player != null && player.getScreen_type() != 0) {
					if (player != null) {
						if (orientation == Configuration.ORIENTATION_PORTRAIT) {
							if (player.getScreen_type() == 1) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
						} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}
				}
				break;
		}
	}

	/**
	 * The fullscreen flag is passed straight to the player's setFullscreen, then the two window flags are swapped
	 * so only one is set.
	 */
	private void setFullscreen(boolean fullscreen) {
		if (player != null) {
			if (fullscreen) {
				player.setFullscreen(true);
			} else {
				player.setFullscreen(false);
			}
		}
		if (fullscreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Stored before the null check so the cached orientation stays current even when there is
		// no player.
		orientation = newConfig.orientation;
		if (player == null) {
			return;
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullscreen(player.getScreen_type() == 1);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullscreen(player.getScreen_type() == 2);
		}
	}

	ScreenWatcherBroadcastReceiver screenReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fullscreen window flag is set before super.onCreate and setContentView, so the
		// window starts without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_view);
		context = this;
		Intent intent = getIntent();
		// The url extra is trimmed directly, so the launching intent must carry it; only the title
		// falls back to an empty string.
		url = intent.getStringExtra("url").trim();
		String title = FormatUtils.nullToEmpty(intent.getStringExtra("title"));
		player = (QmddPlayer) findViewById(R.id.player_control_view);
		player.setShowBuffering(1);
		player.initWithMode(0);
		player.setFullscreenIconVisible(false);
		player.setVodStateListener(new CacheCallback() {
			@Override
			public void onDone() {
				player.hideViews(false, player.getScreen_type() != 1);
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					setFullscreen(player.getScreen_type() == 2);
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// In landscape, screen type 2 requests portrait instead of changing flags
					// here; any other type is fullscreen only when it is type 1.
					if (player.getScreen_type() == 2) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setFullscreen(player.getScreen_type() == 1);
					}
				}
			}
		});
		screenReceiver = new ScreenWatcherBroadcastReceiver(this);
		screenReceiver.setListener(new ScreenWatcherBroadcastReceiver.ScreenStateListener() {
			@Override
			public void onUserPresent() {
			}

			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				if (player.isPlaying()) {
					player.pausePlay();
				}
				// The wake lock is released when the screen goes off whether or not playback was
				// running.
				releaseWakeLock();
			}
		});
		screenReceiver.register();
		// Read before playAndResume, so the onDone callback already has an orientation to compare
		// against.
		orientation = getResources().getConfiguration().orientation;
		player.playAndResume(title, url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (player != null) {
			player.pausePlay();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (player != null) {
			player.resumePlay();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		url = intent.getStringExtra("url");
		String title = FormatUtils.nullToEmpty(intent.getStringExtra("title"));
		// A new intent reuses the same player instance for the new url and title.
		player.playAndResume(title, url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// The receiver is unregistered inside this check; onCreate sets the player and the
			// receiver together.
			player.release();
			screenReceiver.unregister();
		}
	}
}
