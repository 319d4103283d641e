/*
 * Shows one club qualification image in a ShowImageViewPager sized to the screen. onCreate reads
 * the "pic" URL from the intent and, only when it is non-empty, builds an image request through
 * ImageRequest and stores that loader on the pager. The same picList is passed to the request
 * through setCacheKeys and then to ImageCache.recycleBitmaps in onDestroy, so that list ties the
 * image load to its cleanup.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.image.ImageCache;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.ArrayList;

public class ClubQualificationShowActivity extends NetworkTipsBaseActivity{
	private final String TAG = ClubQualificationShowActivity.class.getSimpleName();
	String picUrl;
	/**
	 * Shared with the image request as its cache-key list and recycled in onDestroy, so it has to
	 * stay the same instance for the activity's whole life.
	 */
	ArrayList picList = new ArrayList();

	@Override
	public void LoginClick(View v) {
		if(v.getId() == R.id.back) {
			finish();
		}
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
	}
	
	@Override
	public void onRetry() {
	}

	private ShowImageViewPager imageViewPager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeadView(R.layout.header_view_right_pic);
		setContentLayout(R.layout.club_qualification_showview);
		
		picUrl=getIntent().getStringExtra("pic");
		TextView title = (TextView)findViewById(androidx.media.R.id.title);
		title.setText(R.string.club_qualification_show);
		title.setGravity(Gravity.CENTER);
		findViewById(R.id.more).setVisibility(View.GONE);
		
		imageViewPager =  (ShowImageViewPager) findViewById(R.id.iv_pic);
		// The height is the screen height minus 79 scaled units for the header band; with
		// screenScale 1.5, 118 pixels are removed.
		imageViewPager.setViewSize(AppState.screenWidth,AppState.screenHeight-(int)(79*AppState.screenScale),0);
		
		// An empty URL skips loading, and the pager is left without a loader.
		if (picUrl.length() > 0) {
			// The request is square, screenWidth by screenWidth, and records its cache keys into
			// picList.
			ImageRequest2 request = new ImageRequest2(AppState.screenWidth,AppState.screenWidth).setCacheKeys(picList);
			// The loader is bound to the pager before the URL is set and build runs, so the
			// fetched image has a target.
			imageViewPager.loader =new ImageRequest(this,request).into(imageViewPager);
			imageViewPager.loader.url(picUrl).build();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageCache.recycleBitmaps(picList);
	}
}
