/*
 * Drives the overlays drawn over a TCVodControllerBase player: a live-start countdown, the
 * free-watch limit and pay prompt, the purchase dialog, the cover image and a positioned watermark
 * image. The constructor registers this object with the controller and binds click handling, while
 * the countdown and pay views are looked up lazily on the first update that needs them. Callers
 * call updateFreeWatchState (or checkFreeWatch) repeatedly with the free-watch settings and an
 * optional start date. It sets the controller's point, runs updateLiveCountdown, shows or hides
 * the pay views, and returns whether playback may continue. Purchase taps open a dialog whose
 * confirm button starts an order or buy activity for result, and setWatermark and refreshWatermark
 * place the watermark relative to the fitted video frame.
 */
package cn.pelranor.zsyl.qmdd.live.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveWatermark;
import cn.pelranor.zsyl.qmdd.personal.order.VideoAddOrderActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.video.VideoBuyActivity;

import java.util.ArrayList;

import app.text.FormatUtils;

public class LiveWatchController implements View.OnClickListener {

    Activity activity;
    TCVodControllerBase controller;
    View payView;
    View payBackView;
    View payNotifyView;
    TextView freeWatchTimeView;
    View bottomNoticeView;
    View rootView;
    private LinearLayout countdownLayout;
    private TextView countdownTitleView;
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private View dayView;
    private View countdownView;
    boolean isLive;
    String titleText;
    String priceText;
    String contentId;
    String clubId;
    int payType;
    public int freeWatchState;
    /**
     * 1 while free-watch gating was applied on the last update, 0 otherwise; while it is 1, a call
     * with free watch disabled still gets past the early return and hides the pay views once,
     * resetting it to 0.
     */
    int payState;
    public long startWatchTime;
    /**
     * Current playback position in seconds, compared against the free-watch minutes times 60; it
     * is assigned from outside, and this class only reads it.
     */
    public long playPosition;
    public long liveWatchTime;
    /**
     * Used as cache keys for the cover image options and passed to ImageCache when showing the
     * watermark; never null after construction.
     */
    ArrayList dataList;
    LiveWatermark watermark;
    /**
     * Bottom padding in pixels given to the notice view while the free-watch notice shows: 30
     * scaled by AppState.screenScale outside popup mode, and 0 in popup mode, which turns that
     * padding off.
     */
    int bottomPadding;
    Dialog dialog;
    /**
     * Reused across layoutWatermark calls so the watermark view keeps a single params object.
     */
    RelativeLayout.LayoutParams watermarkParams;
    ImageRequest2 imageOptions;

    public LiveWatchController(Activity activity, TCVodControllerBase controller, View rootView, ArrayList dataList) {
        this(activity, controller, rootView, dataList, 0);
    }

    /**
     * popup is a pixel size for popup mode; a nonzero value gives the notice view 1.5 times that
     * value as bottom padding (for example 40 gives 60) and sets bottomPadding to 0.
     */
    public LiveWatchController(Activity activity, TCVodControllerBase controller, View rootView, ArrayList dataList, int popup) {
        boolean is_original;
        this.activity = activity;
        this.controller = controller;
        this.rootView = rootView;
        this.dataList = dataList == null ? new ArrayList() : dataList;
        bottomNoticeView = rootView.findViewById(R.id.video_bottom_noticeview);
        bottomNoticeView.setPadding(0, 0, 0, popup * 3 / 2);
        controller.setLiveController(this);
        // The controller's hint button is taken from this root view and starts hidden, so the
        // padding checks in updateFreeWatchState, which read its visibility, see GONE until the
        // controller shows it.
        controller.hintView = (Button) rootView.findViewById(R.id.video_format_error);
        controller.hintView.setVisibility(View.GONE);
        // Taps on pay_view and pay_notify_view reach onClick but match no branch, so they are
        // consumed without action; only the two goto buttons open the buy dialog.
        rootView.findViewById(R.id.pay_view).setOnClickListener(this::onClick);
        bottomPadding = popup == 0 ? (int) (30 * AppState.screenScale) : 0;
        rootView.findViewById(R.id.pay_notify_view).setOnClickListener(this::onClick);
        rootView.findViewById(R.id.goto_pay).setOnClickListener(this::onClick);
        rootView.findViewById(R.id.goto_pay_now).setOnClickListener(this::onClick);
        // Cover images are requested at screen width and the controller's video height; when that
        // height is 0, the original flag is set on the request.
        if (imageOptions == null) {
            is_original = controller.videoHeight == 0;
            imageOptions = new ImageRequest2(AppState.screenWidth, controller.videoHeight).setOriginal(is_original).setCacheKeys(dataList);
        }
        // An existing placeholder loader is kept, so a second controller on the same player reuses
        // the first loader and its options.
        if (controller.placeholderView.imageLoader == null) {
            controller.placeholderView.imageLoader = new ImageRequest(activity, imageOptions).into(controller.placeholderView);
        }
    }

    /**
     * Looks up the countdown views once and hides the layout; updateLiveCountdown shows it only
     * while the start date is still ahead.
     */
    private void initCountdownViews(String noticeDateText) {
        countdownLayout = (LinearLayout) rootView.findViewById(R.id.live_play_countdown_layout);
        countdownLayout.setVisibility(View.GONE);
        countdownTitleView = (TextView) rootView.findViewById(R.id.live_downtime_title);
        countdownView = rootView.findViewById(R.id.timedown_count);
        dayView = rootView.findViewById(R.id.timedown_day_view);
        dayText = (TextView) rootView.findViewById(R.id.timedown_day);
        hourText = (TextView) rootView.findViewById(R.id.timedown_hour);
        minuteText = (TextView) rootView.findViewById(R.id.timedown_minute);
        secondText = (TextView) rootView.findViewById(R.id.timedown_second);
    }

    /**
     * Binds the pay views once and hides both the pay wall and the free-watch notice. The over
     * text uses the live or the video string, so setPayInfo must run before the first gated update
     * for the right wording to be picked.
     */
    private void initPayViews() {
        payNotifyView = rootView.findViewById(R.id.pay_notify_view);
        payView = rootView.findViewById(R.id.pay_view);
        payBackView = rootView.findViewById(R.id.pay_back);
        freeWatchTimeView = (TextView) rootView.findViewById(R.id.free_watch_time);
        TextView overTextView = (TextView) rootView.findViewById(R.id.goto_pay_notice);
        overTextView.setText(isLive ? R.string.livedetail_free_watch_over : R.string.videodetail_free_watch_over);
        payView.setVisibility(View.GONE);
        payNotifyView.setVisibility(View.GONE);
    }

    /**
     * Stores what the buy dialog and the purchase intents show; clubId is reset to null on each
     * call.
     */
    public void setPayInfo(boolean isLive, String contentId, String priceText, String titleText, int payType) {
        this.isLive = isLive;
        this.contentId = contentId;
        clubId = null;
        this.priceText = priceText;
        this.titleText = titleText;
        this.payType = payType;
    }

    /**
     * Builds the debug text: type 1 puts notice on its own first line, and text follows when it is
     * non-empty. Example: type 0 with empty text yields an empty buffer, which hides the view.
     */
    public void updateNoticeText(int type, String notice, String text) {
        StringBuffer textBuf = new StringBuffer();
        if (type == 1) {
            textBuf.append(notice);
            textBuf.append("\n");
        }
        if (FormatUtils.nullToEmpty(text).length() > 0) {
            textBuf.append(text);
        }
        controller.debugView.setText(textBuf.toString());
        controller.debugView.setVisibility(textBuf.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Set while a countdown is on screen, so the first call after the start time hides the
     * countdown once instead of returning early.
     */
    boolean liveStarted = false;

    /**
     * Returns true only while diffMillis for the start date is positive and the countdown is being
     * shown.
     */
    public boolean updateLiveCountdown(String date, String noticeDateText) {
        // If no countdown was ever shown and the date has already passed, nothing is touched, so
        // countdown views are never created for a live that has already started.
        if (DateUtil.diffMillis(null, date) <= 0 && !liveStarted) {
            return false;
        }
        if (countdownLayout == null) {
            initCountdownViews(noticeDateText);
            controller.bgView.setVisibility(View.GONE);
        }
        // While waiting for the start, the notice text, hints, replay and reload controls are
        // cleared and the play URL is emptied, leaving only the countdown on screen.
        if (DateUtil.diffMillis(null, date) > 0) {
            updateNoticeText(0, "", "");
            setNoticeVisible(false);
            liveStarted = true;
            controller.setHintVisible(false);
            controller.setReplayVisible(false);
            controller.setReloadLiveVisible(false);
            controller.hintText = "";
            controller.playUrl = "";
            controller.bgView.setVisibility(View.GONE);
            controller.controllerDebugView.setVisibility(View.GONE);
            controller.debugView.setVisibility(View.GONE);
            controller.hintView.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.VISIBLE);
            // The literal marker live_start is stripped from the title and, when present, turns on
            // the digit row. A text containing it shows the title plus day, hour, minute and
            // second; a text without it shows only the title.
            countdownTitleView.setText(noticeDateText.replace("live_start", ""));
            if (noticeDateText.indexOf("live_start") >= 0) {
                countdownView.setVisibility(View.VISIBLE);
            } else {
                countdownView.setVisibility(View.GONE);
            }
            // intervalParts yields day, hour, minute and second in that order; the day cell is
            // hidden when the day part is 0.
            ArrayList<String> parts = DateUtil.intervalParts(date, false);
            dayText.setText(parts.get(0));
            dayView.setVisibility(parts.get(0).equals("0") ? View.GONE : View.VISIBLE);
            hourText.setText(parts.get(1));
            minuteText.setText(parts.get(2));
            secondText.setText(parts.get(3));
            return true;
        } else {
            // Reached on the first call after the start time: the countdown is hidden and
            // liveStarted is cleared, so later calls take the early return.
            liveStarted = false;
            controller.bgView.setVisibility(View.GONE);
            countdownLayout.setVisibility(View.GONE);
            return false;
        }
    }

    public void onScreenModeChanged(boolean full_screen) {
    }

    /**
     * Same as updateFreeWatchState with no watched time and no point; with free watch disabled,
     * the controller's point becomes 0.
     */
    public boolean checkFreeWatch(int enable_free_watch, long free_watch, String date, String noticeDateText) {
        return updateFreeWatchState(enable_free_watch, free_watch, date, noticeDateText, 0, null);
    }

    public boolean updateFreeWatchState(int enable_free_watch, long free_watch, String date, String noticeDateText, long watchedMillis, String point) {
        // free_watch is in minutes, so 5 gives a point of 300000 ms; when free watch is off,
        // watchedMillis is used instead.
        controller.setPoint(enable_free_watch == 1 ? free_watch * 60000 : watchedMillis, point);
        boolean hasCountdown = false;
        if (date != null) {
            hasCountdown = updateLiveCountdown(date, noticeDateText);
        }
        // Adds the bottom padding when the notice is already visible, the padding is still 0, the
        // view is not in popup mode, no hint is showing and no countdown is covering the screen.
        if (payNotifyView != null && payNotifyView.getVisibility() == View.VISIBLE && bottomNoticeView.getPaddingBottom() == 0 && bottomPadding > 0 && controller.hintView.getVisibility() == View.GONE) {
            if (countdownLayout == null || countdownLayout.getVisibility() == View.GONE) {
                bottomNoticeView.setPadding(0, 0, 0, bottomPadding);
            }
        }
        // Free watch is off and was never gated, so no pay views are created, and the result only
        // says whether no countdown is showing.
        if (enable_free_watch == 0 && payState == 0) {
            return !hasCountdown;
        }
        if (payView == null) {
            initPayViews();
        }
        boolean ret_code;
        int watch_notice_id = R.string.livedetail_fee_watch_time;
        // During the countdown the free-watch notice (live wording) may be shown, but false is
        // always returned so that playback does not start.
        if (hasCountdown) {
            if (enable_free_watch == 1) {
                payState = 1;
                freeWatchState = 0;
                payView.setVisibility(View.GONE);
                payNotifyView.setVisibility(View.VISIBLE);
                freeWatchTimeView.setVisibility(View.VISIBLE);
                if (bottomNoticeView.getPaddingBottom() == 0 && bottomPadding > 0 && controller.hintView.getVisibility() == View.GONE) {
                    if (countdownLayout == null || countdownLayout.getVisibility() == View.GONE) {
                        bottomNoticeView.setPadding(0, 0, 0, bottomPadding);
                    }
                }
                freeWatchTimeView.setText(activity.getString(watch_notice_id, free_watch));
            }
            return false;
        }
        if (enable_free_watch == 1) {
            payState = 1;
            ret_code = true;
            // playPosition is in seconds, so with free_watch at 5 the pay wall appears at 300.
            if (this.playPosition >= free_watch * 60 && (date == null || DateUtil.diffMillis(null, date) <= 0)) {
                ret_code = false;
                // playMode 0 pauses the player; other modes save the position instead.
                if (controller.playMode == 0) {
                    controller.pause();
                } else {
                    controller.savePosition();
                }
                controller.hideController();
                payView.setVisibility(View.VISIBLE);
                // The back button on the pay wall shows only in full screen.
                payBackView.setVisibility(controller.isFullScreen() ? View.VISIBLE : View.GONE);
                payNotifyView.setVisibility(View.GONE);
                return ret_code;
            }
            freeWatchState = 0;
            payView.setVisibility(View.GONE);
            payNotifyView.setVisibility(View.VISIBLE);
            freeWatchTimeView.setVisibility(View.VISIBLE);
            // Without a date (VOD) the video wording is used; lives keep the live wording.
            watch_notice_id = date == null ? R.string.videodetail_free_watch_time : watch_notice_id;
            freeWatchTimeView.setText(activity.getString(watch_notice_id, free_watch));
        } else {
            // Free watch was switched off after being on: payState is cleared, both pay views are
            // hidden, and playback may go on.
            payState = 0;
            ret_code = true;
            payView.setVisibility(View.GONE);
            payNotifyView.setVisibility(View.GONE);
        }
        return ret_code;
    }

    /**
     * Loads the URL through the placeholder loader built in the constructor; an empty or null URL
     * clears the player artwork and makes the placeholder transparent.
     */
    public void loadCoverImage(String dispay_pic) {
        if (FormatUtils.nullToEmpty(dispay_pic).length() > 0) {
            controller.placeholderView.imageLoader.url(dispay_pic).build();
        } else {
            controller.playerView.setDefaultArtwork(null);
            controller.placeholderView.setImageResource(android.R.color.transparent);
        }
    }

    public void showCoverArt(String dispay_pic, boolean show) {
        loadCoverImage(dispay_pic);
        controller.placeholderView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows exactly one of the two debug views: true shows the controller's view and hides the
     * notice text view.
     */
    public void setNoticeVisible(boolean auto_debug) {
        controller.controllerDebugView.setVisibility(auto_debug ? View.VISIBLE : View.GONE);
        controller.debugView.setVisibility(auto_debug ? View.GONE : View.VISIBLE);
    }

    /**
     * Any open dialog is dismissed first so that only one exists; payType 1 is passed as the
     * dialog's flag.
     */
    public void showBuyDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showLivePayDialog(activity, isLive, titleText, priceText, payType == 1);
        dialog.findViewById(R.id.ok_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, live content opens the order screen with type 8, and other content
                // opens the buy screen with type 7 and project_id 0. Both carry the content id and
                // request a result with code 1023, which the activity receives in
                // onActivityResult.
                dialog.dismiss();
                dialog = null;
                Intent data = new Intent();
                if (isLive) {
                    data.putExtra("type", 8);
                    data.putExtra("id", contentId);
                    if (clubId != null) {
                        data.putExtra("club_id", clubId);
                    }
                    data.setClass(activity, VideoAddOrderActivity.class);
                } else {
                    data.putExtra("type", 7);
                    data.putExtra("id", contentId);
                    if (clubId != null) {
                        data.putExtra("club_id", clubId);
                    }
                    data.putExtra("project_id", 0);
                    data.setClass(activity, VideoBuyActivity.class);
                }
                activity.startActivityForResult(data, 1023);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goto_pay || id == R.id.goto_pay_now) {
            showBuyDialog();
        }

    }

    /**
     * Lays the watermark out again at the root view's current size, since zero sizes fall back to
     * rootView.
     */
    public void refreshWatermark() {
        layoutWatermark(0, 0);
    }

    /**
     * Hides the watermark first, so with no picture it stays hidden; otherwise it sizes and aligns
     * the watermark against the video frame fitted into the parent.
     */
    public void layoutWatermark(int parentWidth, int parentHeight) {
        if (watermark == null) {
            return;
        }
        controller.watermarkView.setVisibility(View.GONE);
        if (FormatUtils.nullToEmpty(watermark.w_pic).length() > 0) {
            int fittedWidth;
            int videoWidth = controller.player.getVideoWidth();
            int videoHeight = controller.player.getVideoHeight();
            // Without a play URL, the player's size is ignored and the 16:9 fallback below is
            // used.
            if (FormatUtils.nullToEmpty(controller.playUrl).length() == 0) {
                videoWidth = 0;
                videoHeight = 0;
            }
            parentWidth = parentWidth <= 0 ? rootView.getWidth() : parentWidth;
            if (parentHeight <= 0) {
                parentHeight = rootView.getHeight();
            }
            // A video relatively taller than the parent fits the parent height, and a relatively
            // wider one fits the width. Example: a 720x1280 video in a 1920x1080 parent is fitted
            // to 607x1080.
            if (videoWidth > 0) {
                // The products are compared as long so that large sizes cannot overflow int.
                if ((long) videoWidth * parentHeight <= (long) videoHeight * parentWidth) {
                    fittedWidth = videoWidth * parentHeight / videoHeight;
                    videoHeight = parentHeight;
                } else {
                    fittedWidth = parentWidth;
                    videoHeight = videoHeight * parentWidth / videoWidth;
                }
            } else {
                // With an unknown video size, 16:9 at full width is assumed, so a 1080-wide parent
                // gives a 607-high frame.
                fittedWidth = parentWidth;
                videoHeight = parentWidth * 9 / 16;
            }
            // Sizes are percentages of the fitted frame: 100 or more gives MATCH_PARENT (-1), 1 to
            // 99 gives a share (20 of 607 is 121), and 0 or less gives WRAP_CONTENT (-2).
            int watermarkWidth = watermark.dispay_w >= 100 ? -1 : (watermark.dispay_w > 0 && fittedWidth > 0) ? (watermark.dispay_w * fittedWidth / 100) : -2;
            int watermarkHeight = watermark.dispay_h >= 100 ? -1 : (watermark.dispay_h > 0 && videoHeight > 0) ? (watermark.dispay_h * videoHeight / 100) : -2;
            // The same params object is reused across layouts; its size is replaced and its
            // alignment rules and margins are cleared here.
            if (watermarkParams == null) {
                watermarkParams = new RelativeLayout.LayoutParams(watermarkWidth, watermarkHeight);
            } else {
                watermarkParams.width = watermarkWidth;
                watermarkParams.height = watermarkHeight;
                watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                watermarkParams.setMargins(0, 0, 0, 0);
            }
            // Offsets are percentages of the frame plus half of any letterbox gap, so the
            // watermark is measured from the video's edge. Example: a 607-wide frame in a 1920
            // parent with x area 10 gives 60 + 656 = 716.
            int watermarkSpaceX = (fittedWidth <= 0 || watermark.dispay_x_area <= 0) ? 0 : (watermark.dispay_x_area * fittedWidth / 100);
            int watermarkSpaceY = (videoHeight <= 0 || watermark.dispay_y_area <= 0) ? 0 : (watermark.dispay_y_area * videoHeight / 100);
            if (fittedWidth < parentWidth) {
                watermarkSpaceX += (parentWidth - fittedWidth) / 2;
            }
            if (videoHeight < parentHeight) {
                watermarkSpaceY += (parentHeight - videoHeight) / 2;
            }
            // area codes: 699 top left, 700 top right, 701 bottom left, 702 bottom right
            switch (watermark.watermark_area) {
                case 699:
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    watermarkParams.leftMargin = watermarkSpaceX;
                    watermarkParams.topMargin = watermarkSpaceY;
                    controller.watermarkView.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 700:
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    watermarkParams.rightMargin = watermarkSpaceX;
                    watermarkParams.topMargin = watermarkSpaceY;
                    controller.watermarkView.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 701:
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    watermarkParams.leftMargin = watermarkSpaceX;
                    watermarkParams.bottomMargin = watermarkSpaceY;
                    controller.watermarkView.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 702:
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    watermarkParams.rightMargin = watermarkSpaceX;
                    watermarkParams.bottomMargin = watermarkSpaceY;
                    controller.watermarkView.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                // Any other area code adds no rule and leaves the margins at 0, so RelativeLayout
                // places the view at its top left.
                default:
                    break;
            }
            // When both width and height are set, the image is stretched to fill that box,
            // replacing the FIT_START or FIT_END choice.
            if (watermark.dispay_w > 0 && watermark.dispay_h > 0) {
                controller.watermarkView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            controller.watermarkView.setVisibility(View.VISIBLE);
            controller.watermarkView.setLayoutParams(watermarkParams);
            // The picture is loaded after the params are set, with dataList passed through as for
            // the cover image.
            ImageCache.showPictureSized(dataList, controller.watermarkView, watermark.w_pic, 0, 0, 0);
        }
    }

    /**
     * Stores the watermark and lays it out at once; with null, later layouts return without
     * touching the view.
     */
    public void setWatermark(LiveWatermark w, int parentWidth, int parentHeight) {
        watermark = w;
        layoutWatermark(parentWidth, parentHeight);
    }
}
