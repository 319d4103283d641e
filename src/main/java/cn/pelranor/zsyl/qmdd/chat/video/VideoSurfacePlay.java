/*
 * Activity that plays one local video file on a SurfaceView. It reads "url", "path", "page" and
 * "pic" from the starting intent and closes at once if the path is not valid. Playback starts in
 * surfaceCreated, once the surface exists, and stops with its position saved in onPause and
 * surfaceDestroyed. Taps are routed by view id through LoginClick, which opens an action menu,
 * returns a copy of the video as the result, toggles playback, or shows and hides the play button.
 * onDestroy releases the player and recycles the cached icon bitmaps.
 */
package cn.pelranor.zsyl.qmdd.chat.video;

import app.media.VideoPlayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.ImageCache;

import java.util.ArrayList;

import app.ui2.ImageActionMenu;
import app.ui2.VideoThumbnailUtil;

import app.text.MediaFileUtils;

/**
 * Plays a local video on a SurfaceView.
 */
public class VideoSurfacePlay extends MyBaseActivity implements SurfaceHolder.Callback {
	/**
	 * Any menu still showing is dismissed before a new one is created, so only one is open at a
	 * time.
	 */
	private PopupWindow popupWindow;
	
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private Display display;
	private VideoPlayer player;
	
	ImageView playButton;
	String videoPath;
	String videoUrl;
	int pauseIcon = R.drawable.pause_white_70x70;
	int playIcon = R.drawable.play_white_150x150;
	
	/**
	 * A value of 2 shows the confirm button and hides the menu button; any other value does the
	 * reverse.
	 */
	int page = 0;
	/**
	 * The list sent back in the result; on confirm it is cleared so that it holds only the copied
	 * video's path.
	 */
	ArrayList<String> picList;
	
	/**
	 * Holds the play and pause icon bitmaps loaded through ImageCache; onDestroy recycles them.
	 */
	ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();
	
	@Override
	public void LoginClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.menu_btn:
			if (!MediaFileUtils.isValidPath(videoPath)) {
				DateTimeUtils.showToastResourceShort(this, R.string.photo_gallery_video_no_exist);
				return;
			}
			
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			
			popupWindow = ImageActionMenu.createActionMenu(this, videoUrl, videoPath, true);
			
			break;
		case R.id.ok_btn:
			if (!MediaFileUtils.isValidPath(videoPath)) {
				DateTimeUtils.showToastResourceShort(this, R.string.photo_gallery_video_no_exist);
				return;
			} else if (MediaFileUtils.getPathSize(videoPath) > 300 * 1024 * 1024) {
				DateTimeUtils.showToastResourceShort(this, R.string.upload_video_above_300m);
				return;
			}
			
			// The file is copied into the app's video folder, and both the thumbnail and the
			// returned path use the copy.
			String newPath = AppState.videoPath + MediaFileUtils.buildFileName(videoPath);
			MediaFileUtils.copyFile(videoPath, newPath);
			
			VideoThumbnailUtil.saveVideoThumbnail(newPath);
			picList.clear();
			picList.add(newPath);
			
			intent = new Intent();
            intent.putStringArrayListExtra("pic", picList);
            intent.putExtra("finish", true);
            setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.video_play:
			if (player.isPlaying()) {
				player.pausePlayback();
				playButton.setImageBitmap(ImageCache.getResourceBitmap(bitmapCache, playIcon));
				playButton.setVisibility(View.GONE);
			} else {
				player.resumePlayback();
				playButton.setImageBitmap(ImageCache.getResourceBitmap(bitmapCache, pauseIcon));
				playButton.setVisibility(View.GONE);
			}
			break;
		// Tapping the video surface toggles whether the play button is shown.
		case R.id.videoview:
			if (playButton.getVisibility() == View.VISIBLE) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_video_surface);
        
        videoUrl = getIntent().getStringExtra("url");
        videoPath = getIntent().getStringExtra("path");
        
        // The activity finishes before the surface callback is registered, so playback is never
        // attempted.
        if (!MediaFileUtils.isValidPath(videoPath)) {
        	finish();
        	return;
        }
        
        page = getIntent().getIntExtra("page", 0);
        picList = getIntent().getStringArrayListExtra("pic");
        // The extra may be missing, and an empty list keeps the confirm branch from reaching null.
        if (picList == null) {
        	picList = new ArrayList<String>();
        }
        
        if (page == 2) {
        	findViewById(R.id.menu_btn).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.ok_btn).setVisibility(View.GONE);
        }
        
        surfaceView = (SurfaceView) findViewById(R.id.videoview);
        holder = surfaceView.getHolder();
		// Registering this callback makes playback start only once the surface exists.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		playButton = (ImageView) findViewById(R.id.video_play);
		playButton.setImageBitmap(ImageCache.getResourceBitmap(bitmapCache, playIcon));
		playButton.setVisibility(View.VISIBLE);
		
		player = new VideoPlayer();
		surfaceView.setTag(videoPath);
		// The display's width and height are passed to player.setup when the surface is created.
		display = getWindowManager().getDefaultDisplay();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        videoPath = null;
        
        if (player != null) {
        	player.release();
        	player = null;
        }
        
        if (display != null) {
        	display = null;
        }
        
        // Removing the callback stops surface events from reaching this activity once the player
        // is released.
        if (holder != null) {
        	holder.removeCallback(this);
        	holder = null;
        }
        
        if (surfaceView != null) {
        	surfaceView.destroyDrawingCache();
        	surfaceView = null;
        }
        
        ImageCache.recycleBitmaps(bitmapCache);
    }
	
    @Override
	public void onPause() {
		super.onPause();
		if (player != null) {
			// Uses the same stop-and-save call as surfaceDestroyed.
			player.stopAndSavePosition();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// This runs each time a new surface is created, so playback starts again, for example
		// after the activity returns to the foreground.
		player.setup(this, videoPath, videoPath, surfaceView, playButton, true, display.getWidth(), display.getHeight());
		player.startPlaying();
		playButton.setImageBitmap(ImageCache.getResourceBitmap(bitmapCache, pauseIcon));
		playButton.setVisibility(View.GONE);
    }
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		player.stopAndSavePosition();
	}
	
}
