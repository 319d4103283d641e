package cn.pelranor.zsyl.qmdd.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

/**
 * Banner pages of picture and video addresses: an address ending in ".mp4" is a video page, any
 * other a picture page. In play mode 1 a video starts when its page is shown.
 */
public class AdvShowPicVideoPagerAdapter extends BaseAdverPagerAdapter<String> {
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /** Set by the banner controllers before the data is loaded. */
    public boolean animated;
    private int playMode;
    private int videoIndex = -1;

    public AdvShowPicVideoPagerAdapter(Context context, int itemWidth, int itemHeight) {
        super(context, "", itemWidth, itemHeight);
        imageOptions = new ImageRequest2(itemWidth, itemHeight).setCacheKeys(cacheKeys);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /** The position of the video scene, which resumeVideo starts again. */
    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    private static boolean isVideo(String url) {
        return url != null && url.toLowerCase().endsWith(".mp4");
    }

    @Override
    public View createItemView(int position) {
        String url = items.get(position);
        if (isVideo(url)) {
            VideoView video = new VideoView(context);
            video.setVideoPath(url);
            if (playMode == 1 && position == currentPosition) video.start();
            return video;
        }
        MyImageView picture = new MyImageView(context);
        picture.setScaleType(scaleType);
        picture.imageLoader = new ImageRequest(context, imageOptions).into(picture);
        picture.imageLoader.url(url).build();
        return picture;
    }

    /** Pauses the video of the page on show. */
    public void stopVideo() {
        View view = pageViews.get(currentPosition);
        if (view instanceof VideoView && ((VideoView) view).isPlaying()) {
            ((VideoView) view).pause();
        }
    }

    /** Stops every video page and lets go of its player. */
    public void releaseVideo() {
        for (int i = 0; i < pageViews.size(); i++) {
            View page = pageViews.valueAt(i);
            if (page instanceof VideoView) {
                ((VideoView) page).stopPlayback();
            }
        }
    }

    public void stopAllVideos() {
        for (int i = 0; i < pageViews.size(); i++) {
            View page = pageViews.valueAt(i);
            if (page instanceof VideoView && ((VideoView) page).isPlaying()) {
                ((VideoView) page).pause();
            }
        }
    }

    /** Starts the video of page, if that page is a video and has been built. */
    public void playVideo(int page) {
        currentPosition = page;
        View view = pageViews.get(page);
        if (view instanceof VideoView) {
            ((VideoView) view).start();
        }
    }

    public void resumeVideo() {
        playVideo(videoIndex >= 0 ? videoIndex : currentPosition);
    }
}
