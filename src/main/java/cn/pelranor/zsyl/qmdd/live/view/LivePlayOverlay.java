/*
 * Drives the views layered over a QmddPlayer: the countdown before a live start, the free-watch
 * notice and paywall, the notice text, the cover image, watermark placement and the purchase
 * dialog. The constructor binds the always-present views and registers itself with the player
 * through setLiveController. The countdown and pay views are looked up only when first needed, and
 * a non-null countdownLayout or payView marks that this has happened. updateFreeWatch is the
 * central entry point: it sets the preview limit on the player, runs the countdown and then
 * chooses between the notice, the paywall or neither. It returns whether playback may go on.
 * setLiveInfo should come before the pay views or the dialog are used, because both read isLive,
 * the title and the cover.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveWatermark;
import cn.pelranor.zsyl.qmdd.personal.order.VideoAddOrderActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.video.VideoBuyActivity;

import java.util.ArrayList;

public class LivePlayOverlay implements View.OnClickListener {
    QmddPlayer player;
    Dialog orderDialog;
    Activity activity;
    String mediaId, clubId;
    int priceType;
    public int freeWatchState;
    String mediaTitle, mediaCover;
    boolean isLive;
    int bottomPadding;
    RelativeLayout.LayoutParams watermarkParams;

    LiveWatermark watermark;

    ArrayList cacheList;
    View rootView;

    View payView, payBackView;
    public LinearLayout payNotifyView;
    TextView freeWatchText;
    /**
     * Compared against the free minutes times 60, so it counts seconds. It is only read in this
     * class.
     */
    public long watchedTime;
    public long watchDuration;
    View bottomNoticeView;

    private TextView countdownTitleText, countdownDayText, countdownHourText, countdownMinuteText, countdownSecondText;
    private LinearLayout countdownLayout;
    private View countdownView, countdownDayView;
    /**
     * True while the countdown is on screen. It lets one more updateCountdown call after the end
     * time hide the countdown and restore the control bar.
     */
    boolean freeWatchOver = false;

    /**
     * Last limit mode applied: 1 while a free-watch limit is active, 0 otherwise.
     */
    int watchMode = 0;
    ImageRequest2 cacheConfig;

    public LivePlayOverlay(Activity activity, QmddPlayer player, View rootView, ArrayList cacheList) {
        this(activity, player, rootView, cacheList, 0);
    }

    public LivePlayOverlay(Activity activity, QmddPlayer player, View rootView, ArrayList list, int bottom) {
        this.activity = activity;
        this.player = player;
        this.rootView = rootView;
        cacheList = list == null ? new ArrayList() : list;

        bottomNoticeView = rootView.findViewById(R.id.video_bottom_noticeview);
        // The notice padding is half again the given inset, for example 20 becomes 30.
        bottomNoticeView.setPadding(0, 0, 0, bottom * 3 / 2);

        player.setLiveController(this);
        player.playButton = rootView.findViewById(R.id.video_format_error);
        // Starts hidden, and updateFreeWatch only adjusts the padding while this button stays
        // hidden.
        player.playButton.setVisibility(View.GONE);

        rootView.findViewById(R.id.pay_view).setOnClickListener(this);

        // Only a zero inset yields a controller-dependent padding, for example 80 at screenScale
        // 2. Any non-zero inset makes this 0, which turns off the padding logic in
        // updateFreeWatch, since that logic needs bottomPadding > 0.
        bottomPadding = bottom == 0 ? (int) (AppState.screenScale * 40) : 0;

        payNotifyView = rootView.findViewById(R.id.pay_notify_view);
        payNotifyView.setOnClickListener(this);

        rootView.findViewById(R.id.goto_pay).setOnClickListener(this);
        rootView.findViewById(R.id.goto_pay_now).setOnClickListener(this);

        if (cacheConfig == null) {
            // The original image size is requested when the placeholder has no fixed height.
            cacheConfig = new ImageRequest2(AppState.screenWidth, 0).setOriginal(player.getPlaceholderHeight()==0).setCacheKeys(list);
        }
        // The loader is attached once per placeholder image, so later overlays on the same player
        // reuse the first loader and its cache settings.
        if (player.getPlaceholderImage().imageLoader == null) {
            player.getPlaceholderImage().imageLoader = new ImageRequest(activity, cacheConfig).into(player.getPlaceholderImage()) ;
        }
    }

    /**
     * Looks up the countdown views, leaving the layout hidden until updateCountdown decides to
     * show it.
     */
    private void initCountdownViews(String now) {
        countdownLayout = rootView.findViewById(R.id.live_play_countdown_layout);
        countdownLayout.setVisibility(View.GONE);

        countdownTitleText = rootView.findViewById(R.id.live_downtime_title);

        countdownView = rootView.findViewById(R.id.timedown_count);
        countdownDayView = rootView.findViewById(R.id.timedown_day_view);
        countdownDayText = rootView.findViewById(R.id.timedown_day);
        countdownHourText = rootView.findViewById(R.id.timedown_hour);
        countdownMinuteText = rootView.findViewById(R.id.timedown_minute);
        countdownSecondText = rootView.findViewById(R.id.timedown_second);
    }

    private void initPayViews() {
        payView = rootView.findViewById(R.id.pay_view);
        payBackView = rootView.findViewById(R.id.pay_back);

        freeWatchText = rootView.findViewById(R.id.free_watch_time);

        TextView payNoticeText = rootView.findViewById(R.id.goto_pay_notice);
        // isLive picks the wording, so setLiveInfo must have run before the first call.
        payNoticeText.setText(isLive ? R.string.livedetail_free_watch_over : R.string.videodetail_free_watch_over);

        payView.setVisibility(View.GONE);
        payNotifyView.setVisibility(View.GONE);
    }

    public void setLiveInfo(boolean isLive, String liveId, String title, String cover, int type) {
        this.isLive = isLive;
        mediaId = liveId;
        // Resetting clubId to null keeps club_id out of the order intent.
        clubId = null;
        mediaTitle = title;
        mediaCover = cover;
        priceType = type;
    }

    public void setBottomPadding(int padding) {
        // Uses the same 3/2 scaling as the constructor.
        bottomNoticeView.setPadding(0, 0, 0, padding * 3 / 2);
    }

    public void showNotice(int type, String check, String notice) {
        // With type 1 the check line comes first, so (1, "A", "B") shows "A\nB". An empty result
        // hides the text and shows the control bar; any text hides the control bar.
        StringBuffer noticeText = new StringBuffer();
        if (type == 1) {
            noticeText.append(check);
            noticeText.append("\n");
        }
        if (FormatUtils.nullToEmpty(notice).length()>0) {
            noticeText.append(notice);
        }
        player.getCmid_show_ceshi().setText(noticeText.toString());
        player.getCmid_show_ceshi().setVisibility(noticeText.length() > 0 ? View.VISIBLE : View.GONE);
        player.setControlBarVisible(noticeText.length() != 0?false :true);
    }

    public boolean updateCountdown(String endTime, String startTime) {
        // A positive remain means the countdown should show. When it is not positive and no
        // countdown was showing, the method returns at once without creating any views.
        long remain = DateUtil.diffMillis(null, endTime);
        if (remain <= 0 && !freeWatchOver) {
            return false;
        }
        if (countdownLayout == null) {
            initCountdownViews(startTime);
            player.getBgView().setVisibility(View.GONE);
        }
        // Recomputed after the one-time view setup.
        remain = DateUtil.diffMillis(null, endTime);
        if (remain > 0) {
            // Clears every other overlay so that only the countdown is visible, and passes the
            // player an empty URL.
            showNotice(0, "", "");
            setCeshiVisible(false);
            freeWatchOver = true;
            player.setTipVisible(false);
            player.setReplayVisible(false);
            player.setReloadVisible(false);
            player.setNo_video_source("");
            player.playUrl("");
            player.getBgView().setVisibility(View.GONE);
            player.getShow_ceshi().setVisibility(View.GONE);
            player.getCmid_show_ceshi().setVisibility(View.GONE);
            player.playButton.setVisibility(View.GONE);
            player.setControlBarVisible(false);
            countdownLayout.setVisibility(View.VISIBLE);
            // startTime doubles as the title text: the "live_start" marker is stripped from the
            // displayed title and, when present, also turns on the numeric clock. For example
            // "Begins live_start" shows "Begins " with digits, while "Replay later" shows the
            // title alone.
            countdownTitleText.setText(startTime.replace("live_start", ""));
            if (startTime.indexOf("live_start") >= 0) {
                countdownView.setVisibility(View.VISIBLE);
            } else {
                countdownView.setVisibility(View.GONE);
            }
            // The parts come in order as day, hour, minute and second strings. The day cell is
            // hidden when the day part is "0".
            ArrayList list = DateUtil.intervalParts(endTime, false);
            countdownDayText.setText((CharSequence) list.get(0));
            countdownDayView.setVisibility(list.get(0).equals("0") ? View.GONE : View.VISIBLE);
            countdownHourText.setText((CharSequence) list.get(1));
            countdownMinuteText.setText((CharSequence) list.get(2));
            countdownSecondText.setText((CharSequence) list.get(3));
            return true;
        }
        // Reached once after the end time passes while the countdown was showing: it hides the
        // countdown, brings back the control bar and resets the flag.
        freeWatchOver = false;
        player.getBgView().setVisibility(View.GONE);
        countdownLayout.setVisibility(View.GONE);
        player.setControlBarVisible(true);
        return false;
    }

    public void onControllerVisible(boolean controllerVisible) {
    }

    public boolean playWithTitle(int watchMode, long watchTime, String title) {
        return playWithCover(watchMode, watchTime, title, "");
    }

    public boolean playWithCover(int watchMode, long watchTime, String title, String cover) {
        return updateFreeWatch(watchMode, watchTime, title, cover, 0, null);
    }

    public boolean updateFreeWatch(int watchMode, long watchTime, String title, String cover, long position, String url) {
        // title is the countdown end time and cover is the countdown title, as passed to
        // updateCountdown. In mode 1 the preview limit is the free minutes in milliseconds (5
        // gives 300000); otherwise it is position.
        player.setPreview(watchMode == 1 ? watchTime * 60 * 1000 : position, url);

        // A null title skips the countdown entirely.
        boolean startCountdown = title != null && updateCountdown(title, cover);
        // Applies only while the notice is showing, the padding is still 0, bottomPadding is
        // positive, the play button is hidden and no countdown is visible. The padding then
        // follows the controller's visibility. The listener is registered once, guarded by
        // controllerListenerSet.
        if (payNotifyView != null && payNotifyView.getVisibility() == View.VISIBLE && bottomNoticeView.getPaddingBottom() == 0 && bottomPadding > 0 && player.playButton.getVisibility() == View.GONE) {
            if (countdownLayout == null || countdownLayout.getVisibility() == View.GONE) {
                bottomNoticeView.setPadding(0, 0, 0, player.isControllerShown() ? bottomPadding : 0);
                if (!controllerListenerSet && player != null) {
                    controllerListenerSet = true;
                    player.setControllerVisibleListener(new FlagCallback() {
                        @Override
                        public void onResult(boolean visible) {
                            bottomNoticeView.setPadding(0, 0, 0, player.isControllerShown() ? bottomPadding : 0);
                        }
                    });
                }
            }
        }

        // No limit now and none applied before: the pay views are never created, and playback may
        // continue unless the countdown is showing.
        if (watchMode == 0L && this.watchMode == 0L) {
            return !startCountdown;
        }

        if (payView == null) {
            initPayViews();
        }

        // While the countdown shows, mode 1 only displays the free-watch notice and never the
        // paywall. The method returns false either way.
        if (startCountdown) {
            if (watchMode == 1L) {
                this.watchMode = 1;
                freeWatchState = 0;
                payView.setVisibility(View.GONE);
                payNotifyView.setVisibility(View.VISIBLE);
                freeWatchText.setVisibility(View.VISIBLE);
                if (bottomNoticeView.getPaddingBottom() == 0 && bottomPadding > 0 && player.playButton.getVisibility() == View.GONE) {
                    if (countdownLayout == null || countdownLayout.getVisibility() == View.GONE) {
                        bottomNoticeView.setPadding(0, 0, 0, bottomPadding);
                    }
                }
                freeWatchText.setText(activity.getString(R.string.livedetail_fee_watch_time, new Object[]{watchTime}));
            }
            return false;
        }

        if (watchMode == 1L) {
            this.watchMode = 1;
            // Free time remains while watchedTime is below watchTime minutes in seconds, or while
            // the end time in title is still ahead. For example, with watchTime 5, a watchedTime
            // of 299 shows the notice and 300 shows the paywall.
            if (watchedTime < watchTime * 60 || (title != null && DateUtil.diffMillis(null, title) > 0)) {
                freeWatchState = 0;
                payView.setVisibility(View.GONE);
                payNotifyView.setVisibility(View.VISIBLE);
                freeWatchText.setVisibility(View.VISIBLE);
                // A non-null title selects the live wording, otherwise the video wording is used.
                int messageId = (title != null)
                        ? R.string.livedetail_fee_watch_time
                        : R.string.videodetail_free_watch_time;
                freeWatchText.setText(activity.getString(messageId, new Object[]{watchTime}));
            } else {
                // Play mode 0 uses pausePlay; any other mode uses pauseKeepingPosition.
                if (player.getPlayMode() == 0) {
                    player.pausePlay();
                } else {
                    player.pauseKeepingPosition();
                }
                player.hideController();

                payView.setVisibility(View.VISIBLE);
                // The back button on the paywall appears only in fullscreen.
                payBackView.setVisibility(player.isFullscreen() ? View.VISIBLE : View.GONE);
                payNotifyView.setVisibility(View.GONE);
                return false;
            }
        } else {
            // Limit removed: both pay views are hidden and the mode is recorded as 0.
            this.watchMode = 0;
            payView.setVisibility(View.GONE);
            payNotifyView.setVisibility(View.GONE);
        }
        // Once the notice is gone, the controller listener is dropped and the flag reset, so the
        // next notice registers it again.
        if (payNotifyView.getVisibility() == View.GONE && player.getControllView() != null) {
            player.setControllerVisibleListener(null);
            controllerListenerSet = false;
        }
        return true;
    }

    public void loadCover(String media_urls) {
        // A non-empty URL goes through the loader attached in the constructor; an empty one clears
        // the artwork and leaves a transparent placeholder.
        if (FormatUtils.nullToEmpty(media_urls).length()>0) {
            player.getPlaceholderImage().imageLoader.url(media_urls).build() ;
        } else {
            player.clearArtwork();
            player.getPlaceholderImage().setImageResource(android.R.color.transparent);
        }
    }

    public void loadCoverVisible(String media_urls, boolean vis) {
        loadCover(media_urls);
        player.getPlaceholderImage().setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    public void setCeshiVisible(boolean vis) {
        player.getShow_ceshi().setVisibility(vis ? View.VISIBLE : View.GONE);
        // The two notice views are toggled opposite to each other.
        player.getCmid_show_ceshi().setVisibility(vis ? View.GONE : View.VISIBLE);
    }

    public void refreshWatermark() {
        // Zero sizes make layoutWatermark fall back to the root view's size.
        layoutWatermark(0, 0);
    }

    public void layoutWatermark(int videoWidth, int videoHeight) {
        if (watermark == null) {
            // The watermark is hidden up front, and is shown again only if a picture is set.
            player.getWatermark().setVisibility(View.GONE);
            return;
        }

        player.getWatermark().setVisibility(View.GONE);
        if (FormatUtils.nullToEmpty(watermark.w_pic).length()>0) {
            int sourceWidth = player.getVideoWidth();
            int sourceHeight = player.getVideoHeight();
            // With no URL the source size is treated as unknown, which selects the 16:9 fallback
            // below.
            if (FormatUtils.nullToEmpty(player.getUrl()).length() == 0) {
                sourceWidth = 0;
                sourceHeight = 0;
            }
            if (videoWidth <= 0) {
                videoWidth = rootView.getWidth();
            }
            if (videoHeight <= 0) {
                videoHeight = rootView.getHeight();
            }
            // size of the picture fitted into the view, 16:9 when the source size is unknown
            int frameWidth;
            int frameHeight;
            // A portrait source of 720x1280 in a 1080x800 view gives a 450x800 frame. A landscape
            // source of 1920x1080 in the same view gives 1080x607.
            if (sourceWidth > 0) {
                if (sourceWidth <= sourceHeight) {
                    frameWidth = sourceWidth * videoHeight / sourceHeight;
                    frameHeight = videoHeight;
                } else {
                    frameHeight = sourceHeight * videoWidth / sourceWidth;
                    frameWidth = videoWidth;
                }
            } else {
                frameHeight = videoWidth * 9 / 16;
                frameWidth = videoWidth;
            }
            // sizes are percentages of the picture, 100 or more fills it
            int markWidth = (watermark.dispay_w < 100) ? ((watermark.dispay_w <= 0 || frameWidth <= 0) ? -2 : watermark.dispay_w * frameWidth / 100) : -1;
            int markHeight;
            if (watermark.dispay_h < 100) {
                markHeight = (watermark.dispay_h <= 0 || frameHeight <= 0) ? -2 : watermark.dispay_h * frameHeight / 100;
            } else {
                markHeight = -1;
            }

            if (watermarkParams == null) {
                watermarkParams = new RelativeLayout.LayoutParams(markWidth, markHeight);
            } else {
                // Reused params have their old alignment rules and margins cleared first, so rules
                // from a previous corner do not stay alongside the new ones.
                watermarkParams.width = markWidth;
                watermarkParams.height = markHeight;
                watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                watermarkParams.setMargins(0, 0, 0, 0);
            }

            // Offsets are percentages of the frame, for example dispay_x_area 5 on a 450-wide
            // frame gives 22.
            int marginX = watermark.dispay_x_area > 0 && frameWidth > 0 ? watermark.dispay_x_area * frameWidth / 100 : 0;
            int marginY = watermark.dispay_y_area > 0 && frameHeight > 0 ? watermark.dispay_y_area * frameHeight / 100 : 0;
            // offset by the empty bands around the picture
            marginX = marginX + (frameWidth < videoWidth ? (videoWidth - frameWidth) / 2 : 0);
            marginY = marginY + (frameHeight < videoHeight ? (videoHeight - frameHeight) / 2 : 0);
            // Codes 699 to 702 pick the top-left, top-right, bottom-left and bottom-right corners.
            // Any other code adds no alignment rule and sets no margin.
            switch (watermark.watermark_area) {
                case 699:
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    watermarkParams.leftMargin = marginX;
                    watermarkParams.topMargin = marginY;
                    player.getWatermark().setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 700:
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    watermarkParams.rightMargin = marginX;
                    watermarkParams.topMargin = marginY;
                    player.getWatermark().setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 701:
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    watermarkParams.leftMargin = marginX;
                    watermarkParams.bottomMargin = marginY;
                    player.getWatermark().setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 702:
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    watermarkParams.rightMargin = marginX;
                    watermarkParams.bottomMargin = marginY;
                    player.getWatermark().setScaleType(ImageView.ScaleType.FIT_END);
                    break;
            }
            // When both sizes are set, the image is stretched to fill its box, replacing the
            // corner's scale type.
            if (watermark.dispay_w > 0 && watermark.dispay_h > 0) {
                player.getWatermark().setScaleType(ImageView.ScaleType.FIT_XY);
            }
            player.getWatermark().setVisibility(View.VISIBLE);
            player.getWatermark().setLayoutParams(watermarkParams);
            // The picture is loaded only after the new layout params are applied.
            ImageCache.showPictureSized(this.cacheList, player.getWatermark(), this.watermark.w_pic, 0, 0, 0);
        }
    }

    public void onClick(View view) {
        // Clicks on pay_view and pay_notify_view also arrive here and match no case.
        int id = view.getId();
        switch (id) {
            case R.id.goto_pay:
            case R.id.goto_pay_now:
                showOrderDialog();
                break;
        }
    }

    /**
     * Guards the single controller-visibility registration made in updateFreeWatch.
     */
    private boolean controllerListenerSet;

    public void setWatermark(LiveWatermark lwm, int videoWidth, int videoHeight) {
        // A null watermark makes layoutWatermark hide the view.
        this.watermark = lwm;
        layoutWatermark(videoWidth, videoHeight);
    }

    public void showOrderDialog() {
        // Any open dialog is dismissed first, so at most one exists at a time.
        if (orderDialog != null) {
            orderDialog.dismiss();
            orderDialog = null;
        }
        // priceType 1 is passed on to the dialog as its flag.
        orderDialog = DialogUtil.showLivePayDialog(activity, isLive, mediaCover, mediaTitle, priceType == 1);
        orderDialog.findViewById(R.id.ok_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                orderDialog.dismiss();
                orderDialog = null;
                Intent intent = new Intent();
                // Live media opens VideoAddOrderActivity with type 8. Other media opens
                // VideoBuyActivity with type 7 and project_id 0. Both are started for result code
                // 1023.
                if (isLive) {
                    intent.putExtra("type", 8);
                    intent.putExtra("id", mediaId);
                    if (clubId != null) {
                        intent.putExtra("club_id", clubId);
                    }
                    intent.setClass(activity, VideoAddOrderActivity.class);
                } else {
                    intent.putExtra("type", 7);
                    intent.putExtra("id", mediaId);
                    if (clubId != null) {
                        intent.putExtra("club_id", clubId);
                    }
                    intent.putExtra("project_id", 0);
                    intent.setClass(activity, VideoBuyActivity.class);
                }
                activity.startActivityForResult(intent, 1023);
            }
        });
    }
}
