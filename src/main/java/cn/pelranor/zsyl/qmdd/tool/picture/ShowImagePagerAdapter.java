/*
 * A pager adapter that builds one page per FileInfo: an image viewer, or a video player when
 * isFolder() is true. Image pages are tracked in the base pageViews and video pages in videoViews,
 * both keyed by position. currentPosition marks the active page, which is the only one allowed to
 * autoplay. The activity calls selectPosition and stopCurrentItem on each page change,
 * pauseIfVideo on pause or screen off, and release on destroy. destroyItem releases a video's
 * player when its page is dropped.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import cn.pelranor.zsyl.image.ShowImageViewPager;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.util.BasePagerAdapter;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

/**
 * 媒体预览的分页适配器，支持图片和视频
 */
public class ShowImagePagerAdapter extends BasePagerAdapter<FileInfo> {
	
	public SparseArray videoViews;
	ImageRequest2 options;

	public ShowImagePagerAdapter(Context context, String TAG, ArrayList<FileInfo> items, int showWidth, int showHeight) {
		super(context, TAG, showWidth, showHeight);
		videoViews = new SparseArray();
		setData(items);
		// Request options shared by image pages and video covers, built from the page width and
		// the base cacheKeys.
		options = new ImageRequest2(showWidth, 0).setCacheKeys(cacheKeys).setOriginal(true);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		// The pager always gets a newly inflated page, since no convertView is passed.
		View view = createItem(null, position);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public View createItem(View convertView, int position) {
		if (((FileInfo) items.get(position)).isFolder()) {
			return buildVideoView(convertView, position);
		} else {
			return buildImageView(convertView, position);
		}
	}

	/**
	 * 如果在外部切换页面，滚动到需要播放的视频。需要将之前的视频pause掉以免同时播放。
	 */
	public void selectPosition(int newPosition) {
		// Selecting the page that is already current does nothing.
		if (currentPosition == newPosition) {
			return;
		}
		stopCurrentItem();
		
		// 置封面可见
		if(pageViews.get(newPosition) == null &&
				videoViews.get(newPosition) != null) {
			// Only a video page with no image entry at the target is restarted, rewound to zero
			// and resumed.
			VideoHolder h = (VideoHolder) ((View)videoViews.get(newPosition)).getTag();
			if(h != null && h.player != null) {
				h.player.seekTo(0L);
				h.player.resumePlay(true);
			}
		}
		// Updated last so that the stopCurrentItem call above acts on the old page.
		currentPosition = newPosition;
	}
	
	public void stopCurrentItem() {
		// An image page has its zoom reset on leaving. A video page has its player paused, its
		// position kept.
		if(pageViews.get(currentPosition) != null) {
			ImageHolder h = (ImageHolder) ((View)pageViews.get(currentPosition)).getTag();
			h.pager.resetZoom();
		} else {
			// A video is paused only when the current item really is a video and its view still
			// exists.
			if (videoViews.get(currentPosition) != null && ((FileInfo) items.get(currentPosition)).isFolder()) {
				VideoHolder h = (VideoHolder) ((View)videoViews.get(currentPosition)).getTag();
				if(h!= null && h.player != null) {
					h.player.pauseKeepingPosition();
				}
			}
		}
	}
	
	/**
	 * 当前项为视频时暂停播放
	 */
	public void pauseIfVideo() {
		// The bounds check skips the pause when currentPosition lies beyond the loaded list.
		if(items != null && currentPosition < items.size()) {
			FileInfo it = (FileInfo) items.get(currentPosition);
			boolean isVideo = it.isFolder();
			if (isVideo) {
				stopCurrentItem();
			}
		}
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		// Ignores positions beyond the list or with no stored view, so a repeated call for the
		// same position does nothing.
		if (position >= items.size() 
				|| (pageViews.get(position) == null
				&& videoViews.get(position) == null)) {
			return;
		}
		boolean isVideo = ((FileInfo) items.get(position)).isFolder();
		if (isVideo) {
			// 释放播放器
			if (videoViews.get(position) != null) {
				Object holder = ((View) videoViews.get(position)).getTag();
				if (holder instanceof VideoHolder) {
					if(((VideoHolder)holder).player != null) {
						((VideoHolder)holder).player.release();
					}
				}
			}
			((ViewPager) container).removeView((View) videoViews.get(position));
			videoViews.remove(position);
		} else {
			((ViewPager) container).removeView((View) pageViews.get(position));
		}
		// Cleared for both kinds of page; for a video the entry is normally absent.
		pageViews.remove(position);
	}
	
	@Override
	public void release() {
		// Every stored video view's player is released before the base release. Views whose
		// tag is not a VideoHolder are skipped.
		int size = videoViews.size();
		for (int i = 0; i < size; i++) {
			Object holder = ((View) videoViews.valueAt(i)).getTag();
			if (holder instanceof VideoHolder) {
				if(((VideoHolder)holder).player != null) {
					((VideoHolder)holder).player.release();
				}
			}
		}
		super.release();
	}
	
	public View buildImageView(View convertView, int position) {
		ImageHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pics_pager_item, null);

			viewHolder = new ImageHolder();
			viewHolder.pager = (ShowImageViewPager)convertView.findViewById(R.id.iv_pic);
			// Each image page gets its own loader bound to its viewer.
			viewHolder.pager.loader = new ImageRequest(context, options).into(viewHolder.pager);
			viewHolder.pager.setViewSize(itemWidth, itemHeight, 0);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageHolder) convertView.getTag();
		}
		pageViews.put(position, convertView);
		FileInfo info = (FileInfo) items.get(position);
		// Disabled items skip the loader and go straight through Glide, with the view tag cleared
		// first; enabled items use the page loader along with the item name.
		if(!info.isEnabled()) {
			viewHolder.pager.setTag(null);
			Glide.with(context).load(info.getUri())
					.into(viewHolder.pager);
		} else {
			viewHolder.pager.loader.uri(info.getUri(), info.getName()).build();
		}
		return convertView;
	}
	
	public class ImageHolder {
		public ShowImageViewPager pager;
	}

	public class VideoHolder {
		// 视频封面
		public MyImageView cover;
		
		public FrameLayout container;
		public QmddPlayer player;
	}

	public View buildVideoView(View convertView, int position) {
		VideoHolder videoHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_play_view, null);
			videoHolder = new VideoHolder();

			videoHolder.container = (FrameLayout)convertView.findViewById(R.id.video_play_view);
			videoHolder.container.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

			videoHolder.player = (QmddPlayer) convertView.findViewById(R.id.player_control_view);
			videoHolder.player.setShowBuffering(1);
			videoHolder.player.initWithMode(0);
			videoHolder.player.hideViews(true, true);
			videoHolder.cover = videoHolder.player.getPlaceholderImage();
			videoHolder.cover.setShowBean(options);
			convertView.setTag(videoHolder);
		} else {
			videoHolder = (VideoHolder)convertView.getTag();
		}
		FileInfo it = (FileInfo) items.get(position);
		// Registered before loading so that stopCurrentItem, destroyItem and release can find this
		// player.
		videoViews.put(position, convertView);
		
		videoHolder.cover.setVisibility(View.VISIBLE);
		Uri info = it.getUri();
		videoHolder.cover.setTag(null);
		// The URI signature keeps each file's cover separate in Glide's cache.
		Glide.with(context).load(info).signature(new ObjectKey(info)).into(videoHolder.cover);
		// Autoplay is requested only when this page is the adapter's current position.
		videoHolder.player.openUrl("", info.toString(), currentPosition == position);
		return convertView;
	}
}
