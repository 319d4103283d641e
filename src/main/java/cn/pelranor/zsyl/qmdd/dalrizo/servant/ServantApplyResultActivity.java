/*
 * Shows the outcome of a servant application held in resultBean and offers the actions that fit
 * its state. refreshStateViews first restores the shared labels and button styles, then a switch
 * on resultBean.state (0 to 8) sets the texts, colours, images and which buttons show. For state 5
 * with an order number, it starts a one-second AdTimer whose what-4 ticks reach
 * handleCustomMessage and call updatePayCountdown. When the deadline passes, that method switches
 * the bean to state 3 and redraws. LoginClick maps the left and right buttons to the edit form,
 * the detail screen, the order page or a background control call, depending on the same state.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.DalriZoResultActivity;
import app.dalrizo.network.ServantControlThread;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class ServantApplyResultActivity extends DalriZoResultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that it is already set while the base class creates
        // the screen.
        className = ServantApplyResultActivity.class.getSimpleName();

        super.onCreate(savedInstanceState);
    }

    /**
     * This can run again after the state changes, as updatePayCountdown does, so every shared view
     * is reset before the switch. Without the reset, state 8's white text and orange background on
     * the left button would carry over into other states.
     */
    @Override
    public void refreshStateViews() {
        titleView.setText(R.string.settled_in_apply_commit_infor_title);
        stateContentView.setVisibility(View.VISIBLE);
        applyCodeTitle.setText(R.string.settled_in_applyfor_state_title);
        applyCode.setText(resultBean.state_title);
        applyCode.setTextColor(redColor);
        applyStateTitle.setText(R.string.settled_in_applyfor_time);
        applyState.setText(resultBean.apply_time);
        applyState.setTextColor(textColor2);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setTextColor(textColor2);
        leftButton.setBackgroundResource(R.drawable.rounded_corners_gray_2dp);

        // A state outside 0 to 8 keeps only the defaults set above.
        switch (resultBean.state) {
            case 0:
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_information);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.settled_in_applyfor_giveup);
                successfulView.setBackgroundColor(greenColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_371, "join_a21_r7_c_371"));
                successfulText.setText(R.string.settled_in_applyclub_371);
                secureRemindMsg.setText(R.string.settled_in_applyclub_notify_371);
                break;
            case 1:
                applyCode.setText(R.string.settled_in_applyservant_state1);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_information);
                rightButton.setVisibility(View.GONE);
                successfulView.setBackgroundColor(greenColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_372, "join_a21_r7_c_372"));
                successfulText.setText(R.string.settled_in_applyservant_1);
                secureRemindMsg.setText(R.string.settled_in_applyservant_notify_1);
                break;
            case 2:
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_information);
                rightButton.setVisibility(View.GONE);
                successfulView.setBackgroundColor(greenColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_371, "join_a21_r7_c_371"));
                successfulText.setText(resultBean.state_title);
                secureRemindMsg.setText(resultBean.state_title);
                break;
            case 3:
                titleView.setText(R.string.settled_in_apply_commit_infor_title_pay);
                applyCode.setText(R.string.settled_in_applyservant_state3);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_information);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.delete_btn);
                successfulView.setBackgroundColor(redColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_373, "join_a21_r7_c_373"));
                successfulText.setText(R.string.settled_in_applyservant_3);
                secureRemindMsg.setText(R.string.settled_in_applyservant_notify_3);
                break;
            case 4:
                titleView.setText(R.string.settled_in_apply_commit_infor_title_pay);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_information);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.settled_in_applyservant_4_goto_servantdetail);
                successfulView.setBackgroundColor(greenColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_372, "join_a21_r7_c_372"));
                successfulText.setText(resultBean.state_title);
                secureRemindMsg.setText(resultBean.state_title);
                break;
            case 5:
                titleView.setText(R.string.settled_in_apply_commit_infor_title_pay);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_information);
                rightButton.setVisibility(View.GONE);
                // With an empty order number, the right button stays hidden and no countdown runs.
                if (resultBean.order_num.length() > 0) {
                    rightButton.setVisibility(View.VISIBLE);
                    // updatePayCountdown returns false once the deadline has passed, and by then
                    // it has already redrawn the screen as state 3. Returning here keeps the
                    // case-5 views below from overwriting that.
                    if (updatePayCountdown()) {
                        // Ticks every 1000 ms with what 4, which handleCustomMessage turns into a
                        // countdown update.
                        taskRunner = new AdTimer(handler, 4, 1000L);
                        taskRunner.start();
                    } else {
                        return;
                    }
                }
                successfulView.setBackgroundColor(greenColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_371, "join_a21_r7_c_371"));
                successfulText.setText(R.string.settled_in_applyservant_5);
                secureRemindMsg.setText(R.string.settled_in_applyservant_5);
                break;
            case 6:
                titleView.setText(R.string.settled_in_apply_commit_infor_title_pay);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_information);
                rightButton.setVisibility(View.GONE);
                successfulView.setBackgroundColor(greenColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_371, "join_a21_r7_c_371"));
                successfulText.setText(R.string.settled_in_applyservant_6);
                // The notice text depends on pay_way.
                secureRemindMsg.setText(resultBean.pay_way == 1374 ? R.string.settled_in_applyservant_notify_6_free : R.string.settled_in_applyservant_6);
                break;
            case 7:
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_information);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.delete_btn);
                successfulView.setBackgroundColor(redColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_374, "join_a21_r7_c_374"));
                successfulText.setText(R.string.settled_in_applyclub_374);
                secureRemindMsg.setText(R.string.settled_in_applyclub_notify_374);
                break;
            case 8:
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.settled_in_club_detail_edit);
                leftButton.setTextColor(whiteColor);
                leftButton.setBackgroundResource(R.drawable.rounded_orange_4dp);
                rightButton.setVisibility(View.GONE);
                successfulView.setBackgroundColor(redColor);
                successfulImage.setImageBitmap(ImageCache.getLocalBitmapWithKey(imageNames, R.drawable.join_a21_r7_c_373, "join_a21_r7_c_373"));
                successfulText.setText(R.string.settled_in_applyservant_8);
                secureRemindMsg.setText(R.string.settled_in_applyservant_notify_8);
                break;
        }
    }

    /**
     * The left button always opens the application form with the current state and apply_id under
     * request 1021. The right button's action follows the label that refreshStateViews gave it for
     * the same state.
     */
    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.left_btn:
                intent = new Intent();
                intent.setClass(this, ApplyForServantActivity.class);
                intent.putExtra("state", resultBean.state);
                intent.putExtra("apply_id", resultBean.apply_id);
                startActivityForResult(intent, 1021);
                break;
            case R.id.right_btn:
                if (resultBean.state == 4) {//前往详情
                    intent = new Intent();
                    // apply_id is parsed to an int because the detail screen takes it as
                    // qualification_id.
                    intent.putExtra("qualification_id", FormatUtils.parseInt(resultBean.apply_id));
                    intent.setClass(this, ServantDetailsActivity.class);
                    startActivity(intent);
                } else if (resultBean.state == 0 || resultBean.state == 3 || resultBean.state == 7) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                    // The last argument is 1 for state 0, whose right button reads give up, and 2
                    // for states 3 and 7, whose button reads delete. A wait dialog covers the
                    // call.
                    new ServantControlThread(resultBean.apply_id, resultBean.state, handler, resultBean.state == 0 ? 1 : 2).start();
                } else if (resultBean.state == 5) {
                    intent = new Intent();
                    intent.putExtra("order_num", resultBean.order_num);
                    intent.setClass(this, MallOrderDetailActivity.class);
                    // Opened under request 1018 so that the order page's result comes back to this
                    // activity.
                    startActivityForResult(intent, 1018);
                }
                break;
        }
    }

    /*-------------------------------------倒计时-------------------------------------------*/

    public boolean updatePayCountdown() {
        long leftTime = DateTimeUtils.timeDifference(null, resultBean.effective_time) / 1000;
        if (leftTime < 0) {
            if (taskRunner != null) taskRunner.stop();
            resultBean.state = 3;
            resultBean.state_title = getString(R.string.settled_in_applyservant_state3);
            refreshStateViews();
            return false;
        } else {//刷新剩余时间
            // The cast binds before the division, so leftTime is narrowed to int before the hour
            // is computed.
            int hour = (int) leftTime / 3600;
            int minute = (int) (leftTime % 3600) / 60;
            int second = (int) (leftTime % 3600) % 60;

            String timerText = "";

            if (hour > 0) {
                timerText = hour + ":";
            }
            if (minute < 10) {
                timerText += ("0" + minute + ":");
            } else {
                timerText += (minute + ":");
            }
            if (second < 10) {
                timerText += ("0" + second);
            } else {
                timerText += (second + "");
            }
            rightButton.setText(getString(R.string.to_pay, timerText));
            return true;
        }
    }

    /**
     * Base handling runs first; what 4 is the countdown tick started in refreshStateViews.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        if (msg.what == 4) {//倒计时
            updatePayCountdown();
        }
    }
}
