/*
 * Shows one reviewer's view of a competition sign-up: its videos in a pager, the entry details,
 * and either the existing review or a score and comment form. onCreate reads state, reviewer_id
 * and game_sign_id into a shared ReviewDetailInfo, sizes the pager to 16:9, wires the pager and
 * the video selector dots, then calls onRetry, which starts a ReviewDetailLoader that reports with
 * what 0. fillViews pads the video list with empty placeholder pages when a previous or next entry
 * exists. Swiping onto a placeholder swaps game_sign_id and reloads, so paging walks through
 * neighbouring sign-ups. Submitting writes score and comment into reviewInfo and runs a
 * ReviewSubmitter that reports with what 1. loadThread guards against starting two threads at
 * once.
 */
package cn.pelranor.zsyl.qmdd.event;

import app.event.adapter.ReviewVideoSelector;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.event.net.ReviewDetailLoader;
import app.event.net.ReviewSubmitter;

import cn.pelranor.zsyl.image.ImageViewPager;
import cn.pelranor.zsyl.qmdd.Receiver.ScreenWatcherBroadcastReceiver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.event.adapter.ReviewPagerAdapter;
import cn.pelranor.zsyl.qmdd.event.bean.ReviewDetailInfo;
import cn.pelranor.zsyl.qmdd.ui.LineWrapLayout;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.JsonBeanUtil;

import org.json.JSONObject;

import app.download.UniMpBridge;

import app.text.FormatUtils;

import app.ui2.ItemClickListener;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

public class EventReviewDetailActivity extends NetworkTipsBaseActivity {

    /**
     * The tag is the simple class name and is used for event logging in handleCustomMessage.
     */
    private final String tag = EventReviewDetailActivity.class.getSimpleName();

    // 加载视频
    private ImageViewPager imagePager;
    // 适配器
    ReviewPagerAdapter pagerAdapter;
    // 点
    ReviewVideoSelector paramTagView;
    // 比赛名字
    TextView gameNameView;
    // 报名项目
    TextView projectView;
    // 参赛选手
    TextView joinerView;
    // 综合评分
    TextView scoreView;
    // 审批意见
    TextView contentView5;
    // 操作人
    TextView reviewerView;
    // 操作时间
    TextView reviewTimeView;
    // 综合评分
    EditText scoreInput;
    // 审批意见
    EditText contentInput;
    // 已评定
    View reviewedView;
    // 未评定
    View applyView;

    // 等待对话框
    Dialog progressDialog;
    // 屏幕监听
    ScreenWatcherBroadcastReceiver screenReceiver;

    // 加载数据
    Thread loadThread;

    // 信息
    ReviewDetailInfo reviewInfo = new ReviewDetailInfo();

    // 视频高度
    int imageHeight;

    /**
     * 填充内容
     */
    private void fillViews() {
        // The count is taken before any placeholders are added, so the selector gets one dot per
        // real video. For example, 3 videos with both neighbours become 5 pages but still 3 dots.
        int videoLength = reviewInfo.videos.size();

        // The empty entry at index 0 stands for the previous sign-up, and the one appended below
        // stands for the next.
        if (reviewInfo.preId != null) {
            reviewInfo.videos.add(0, "");
        }

        if (reviewInfo.NextId != null) {
            reviewInfo.videos.add("");
        }


        // 设置适配器
        if (pagerAdapter == null) {
            // The first load creates the adapter. Later loads, such as after moving to a
            // neighbour, reuse it through setData.
            pagerAdapter = new ReviewPagerAdapter(this, "", reviewInfo.videos, AppState.screenWidth, imageHeight);
            imagePager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setData(reviewInfo.videos);

        }

        // The pager skips the leading placeholder, so it opens on the first real video without
        // animation.
        imagePager.setCurrentItem(reviewInfo.preId != null ? 1 : 0, false);

        // 有多少用于筛选的点
        paramTagView.setItemCount(videoLength, 0);

        // 比赛名字
        gameNameView.setText(reviewInfo.sign_game_name);
        // 报名项目
        projectView.setText(reviewInfo.games_desc);
        // 参赛选手
        joinerView.setText(reviewInfo.sign_name);


        // A score of -1 means not yet reviewed: the score and comment form is shown, and the
        // read-only review block is hidden.
        if (reviewInfo.score == -1) {
            // 没评定
            applyView.setVisibility(View.VISIBLE);
            reviewedView.setVisibility(View.GONE);

        } else {
            // 评定
            applyView.setVisibility(View.GONE);
            // Score, comment, reviewer and time are shown only for an entry that has already been
            // reviewed.
            reviewedView.setVisibility(View.VISIBLE);

            // 综合评分
            scoreView.setText(String.valueOf(reviewInfo.score));
            // 审批意见
            contentView5.setText(reviewInfo.content);
            // 操作人
            reviewerView.setText(reviewInfo.reviewer_name);
            // 操作时间
            reviewTimeView.setText(reviewInfo.review_time);
        }


    }


    @Override
    public void LoginClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {// 返回
            closeActivity(false);
        } else if (viewId == R.id.btn_apply) {// 提交审批
            // An interrupted thread does not count as busy, so a submit can start while it is
            // still set.
            if (loadThread != null && !loadThread.isInterrupted()) {
                return;
            }

            // 显示等待对话框
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            //判断输入框

            String score = scoreInput.getText().toString();

            // Only an empty score is rejected here. The text watcher in onCreate already keeps
            // typed values within 0 to 10.
            if (score.isEmpty()) {

                DateTimeUtils.showErrorToast(this, "综合评分请填写0-10");
                return;
            }
            // The wait dialog is shown only after the score passes the check, so an empty score
            // leaves no dialog open.
            progressDialog = DialogUtil.showWaitDialog(this);
            // The score is parsed from the clamped input, and the comment may be empty.
            reviewInfo.score = FormatUtils.parseInt(scoreInput.getText().toString());
            reviewInfo.content = contentInput.getText().toString();

            // 申请
            loadThread = new ReviewSubmitter(reviewInfo, handler, 1);
            loadThread.start();

        }


    }

    /**
     * 处理消息
     */
    @Override
    public void handleCustomMessage(Message msg) {
        // Every message is logged with its arg1 and what values.
        AppState.logEvent(tag, msg.arg1 + " mag-> " + msg.what);
        switch (msg.what) {
            case 0:
                // 页面加载
                // 关闭进度条
                if (progressDialog != null) {

                    progressDialog.dismiss();
                }

                // For the load result, arg1 0 fills the views and -100 shows the network retry
                // state. Any other value shows state 2 with obj as its text.
                if (msg.arg1 == 0) {

                    // 载入成功
                    showState(0);
                    // 填充内容
                    fillViews();
                } else {
                    if (msg.arg1 == -100) {
                        // 显示网络错误按钮
                        showState(1);
                    } else {
                        // 显示错误提示
                        showErrorState(2, msg.obj.toString());
                    }
                }
                // Clearing the flag lets onRetry or a submit start again.
                loadThread = null;
                break;
            case 1: {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The flag is cleared first, so the onRetry call on failure below is not blocked.
                loadThread = null;
                //通知刷新相关列表界面
                JSONObject dataJson = new JSONObject();
                // The "eventReview" event with change "1" is sent before arg1 is checked, so it
                // goes out for failed submits too.
                JsonBeanUtil.putString(dataJson,"change", "1");
                // Without a bound uniAidlService, the event goes through UniMpBridge in process.
                // Otherwise it goes over the AIDL service, and a RemoteException is only printed.
                if (null  == uniAidlService) {
                    UniMpBridge.sendEvent("eventReview", dataJson);
                } else {
                    try {
                        uniAidlService.sendUni("eventReview", dataJson.toString());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                if (msg.arg1 == 0) {
                    // On success the message is shown in a dialog, and only confirming it closes
                    // the screen. Cancel leaves the screen open.
                    DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(), new DialogCallback() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            closeActivity(false);
                        }

                        @Override
                        public void onCancel(ConfirmDialog dialog) {

                        }
                    });
                } else {
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                    // After a failed submit, the entry is reloaded from the server.
                    onRetry();
                }
            }
            break;
        }
    }

    @Override
    public void onRetry() {
        // 如果在刷新
        if (loadThread != null && !loadThread.isInterrupted()) {
            return;
        }

        // 显示等待对话框,和加载视频
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The page is switched to state 2 with an empty message while loading. Case 0 of the
        // handler later replaces it with content or an error.
        showErrorState(2, "");
        progressDialog = DialogUtil.showWaitDialog(this);

        // The loader fills the shared reviewInfo, using the game_sign_id that onPageSelected may
        // just have changed.
        loadThread = new ReviewDetailLoader(reviewInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already true while the base class sets
        // itself up.
        bindUniService = true;
        super.onCreate(savedInstanceState);
        // 标题
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.event_review_detail_activity);

        Intent i = getIntent();

        // The state defaults to 0 when the caller passes none.
        reviewInfo.state = i.getIntExtra("state", 0);
        reviewInfo.reviewer_id = i.getStringExtra("reviewer_id");
        reviewInfo.game_sign_id = i.getStringExtra("game_sign_id");

        // 标题
        TextView titleView = (TextView) this.findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.event_review_detail);

        // 获取视频框
        imagePager = (ImageViewPager) findViewById(R.id.videos);

        // 按 16:9 计算高度
        imageHeight = AppState.screenWidth * 9 / 16;

        // The pager height is 9/16 of the screen width with integer division. For example, width
        // 1080 gives 9720 / 16 = 607.
        imagePager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));

        // 添加监听
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 滑到首尾的占位页时，加载上一个或下一个
                if ((position == 0 && reviewInfo.preId != null) || (position == pagerAdapter.items.size() - 1 && reviewInfo.NextId != null)) {
                    // preSId keeps the id being left before game_sign_id is replaced.
                    reviewInfo.preSId = reviewInfo.game_sign_id;
                    reviewInfo.game_sign_id = position == 0 ? reviewInfo.preId : reviewInfo.NextId;

                    onRetry();
                } else {
                    // Selector indexes skip the leading placeholder: page position maps to dot position - 1.
                    paramTagView.setSelectedIndex(reviewInfo.preId != null ? position - 1 : position);
                    // The adapter is told which page is now current.
                    pagerAdapter.selectPage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 视频选择
        LineWrapLayout videoLine = (LineWrapLayout) findViewById(
                R.id.param_line_view);
        // The last argument is (screen width - 80 * screenScale) / 6. For example, width 1080 and
        // scale 3 give (1080 - 240) / 6 = 140.
        paramTagView = new ReviewVideoSelector(videoLine, this, new ItemClickListener() {
            // A dot position is turned into a page by adding 1 when a leading placeholder exists.
            // This is the reverse of the mapping in onPageSelected.
            @Override
            public void onItemClick(int pos, int index) {
                // 点击事件 pos 跳转到对应视频页
                imagePager.setCurrentItem(reviewInfo.preId != null ? pos + 1 : pos, false);
            }
        }, (AppState.screenWidth - (int) (AppState.screenScale * 80)) / 6);

        // 比赛名字
        gameNameView = findViewById(R.id.event_title);
        // 报名项目
        projectView = findViewById(R.id.event_project);
        // 参赛选手
        joinerView = findViewById(R.id.event_joiner);
        // 综合评分
        scoreView = findViewById(R.id.review_score);
        // 审批意见
        contentView5 = findViewById(R.id.review_content);
        // 操作人
        reviewerView = findViewById(R.id.reviewer);
        // 操作时间
        reviewTimeView = findViewById(R.id.review_time);

        // 综合评分
        scoreInput = findViewById(R.id.set_score);
        // The watcher keeps the typed score between 0 and 10.
        scoreInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String socre = s.toString();
                // An empty field is allowed while typing, and the submit button rejects it.
                if (socre.isEmpty()) {
                    return;
                }
                int socres = FormatUtils.parseInt(socre);
                if (socres < 0) {
                    socres = 0;
                }
                if (socres > 10) {
                    socres = 10;
                }

                // The text is rewritten only when it differs from the clamped value. setText calls
                // this watcher again, and the second pass stops the loop. For example, "15"
                // becomes "10" and "05" becomes "5".
                if (!String.valueOf(socres).equals(socre)) {
                    scoreInput.setText(String.valueOf(socres));
                }
            }
        });
        // 审批意见
        contentInput = findViewById(R.id.set_content);

        reviewedView = findViewById(R.id.reviewed);
        applyView = findViewById(R.id.review_apply);

        // Both review blocks stay hidden until the first load succeeds and fillViews picks one.
        applyView.setVisibility(View.GONE);
        reviewedView.setVisibility(View.GONE);

        onRetry();

    }


    @Override
    protected void onDestroy() {
        // The base teardown runs first, then the dialog, the receiver and the pager adapter are
        // released.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (screenReceiver != null) {
            screenReceiver.unregister();
        }

        if (pagerAdapter != null) {
            // The adapter is released before the pager views are removed.
            pagerAdapter.release();
        }
        // 移除所有view，断开和外部的连接
        imagePager.removeAllViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            // When the screen leaves the foreground, the adapter pauses its current page if it is
            // valid.
            pagerAdapter.pauseCurrentIfValid();
        }
    }
}
