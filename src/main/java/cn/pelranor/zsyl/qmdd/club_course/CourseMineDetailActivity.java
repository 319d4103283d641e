/*
 * Shows one of the user's course sign-ups, identified by the sign_id extra, and lets the user
 * cancel or delete it, pay for it, or open the course. onRetry loads the detail on a
 * CourseMineDetailThread into the shared detail object, and message 0 binds it to the views.
 * Cancel or delete runs on a UserMallControlThread and reports back as message 1. While payment is
 * open, an AdTimer posts message 2 to refresh the remaining-time text and reloads once the
 * deadline passes. requestThread lets only one of these network requests run at a time.
 */
package cn.pelranor.zsyl.qmdd.club_course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.course3.CourseMineDetailThread;
import app.course3.UserMallControlThread;
import app.dateutil.DateUtil;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseMineDetail;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

public class CourseMineDetailActivity extends NetworkTipsBaseActivity {

    CourseMineDetail detail = new CourseMineDetail();
    Thread requestThread;
    AdTimer countdownTimer;
    TextView titleView;
    TextView feeView;
    TextView expView;
    TextView stateView;

    Button cancelButton;
    Button payButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.course_mine_detail);
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.join_order_detail);
        detail.sign_id = getIntent().getStringExtra("sign_id");
        onRetry();
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_cancel:
                // Ignored while a load or another cancel is running. The action passed is 2 when
                // del is 1 and 1 otherwise, which matches the button text chosen in bindViews.
                if(requestThread!=null) return;
                if(dialog!=null)
                    dialog.dismiss();
                dialog = DialogUtil.showWaitDialog(this);
                requestThread = new UserMallControlThread(detail.sign_id, detail.state_bean.del == 1?2:1, handler, 1);
                requestThread.start();
                break;
            case R.id.btn_pay:
                // Re-checks the payment window at click time, because the deadline can pass after
                // the button was shown. PayActivity gets the order number and the displayed fee,
                // and its result comes back under request 1017.
                if(detail.state_bean.pay == 1 && DateUtil.diffMillis(null, detail.effective_time) > 0) {
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("order_num", detail.order_num);
                    intent.putExtra("price", detail.show_fee);
                    startActivityForResult(intent, 1017);
                }
                break;
            case R.id.course_view:
                Intent intent = new Intent();
                intent.putExtra("id", detail.course_id);
                intent.setClass(this, CourseDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fills the state line with the time left until effective_time, formatted by DateUtil and
     * inserted into the HTML string resource course_order_state_pay.
     */
    private void showEffectiveTime(){
        String eff_time = DateUtil.formatInterval(detail.effective_time,false);
        stateView.setText(HtmlUtils.fromHtml(getString(R.string.course_order_state_pay, eff_time)));
    }

    private void bindViews(){
        // An empty course_id is treated as a removed order: only the delete notice is shown, and
        // the views stay unbound.
        if(detail==null || detail.course_id.length() == 0){
            showDeleteNotice();
            return;
        }
        // views and the countdown timer are set up on the first successful load
        if(titleView==null){
            // The timer is given the handler and code 2, so its ticks arrive in
            // handleCustomMessage as case 2.
            countdownTimer = new AdTimer(handler, 2, 1000L);
            titleView = (TextView) findViewById(R.id.tv_title);
            feeView = (TextView) findViewById(R.id.tv_fee);
            expView = (TextView) findViewById(R.id.tv_exp);
            stateView = (TextView) findViewById(R.id.tv_state);
            addBottomView(R.layout.course_mine_detail_bottom);
            cancelButton = (Button) findViewById(R.id.btn_cancel);
            payButton = (Button) findViewById(R.id.btn_pay);
        }
        titleView.setText(detail.course_title);
        feeView.setText(detail.show_fee);
        expView.setText(detail.show_exp);
        // Payment counts as open only when pay is 1 and DateUtil.diffMillis(null, effective_time)
        // is positive. In that case the state line shows the countdown instead of
        // order_state_name.
        if(detail.state_bean.pay == 1 && DateUtil.diffMillis(null, detail.effective_time) > 0) {
            payButton.setVisibility(View.VISIBLE);
            showEffectiveTime();
        } else {
            payButton.setVisibility(View.GONE);
            stateView.setText(detail.order_state_name);
        }
        // del 1 labels the button as delete, otherwise as cancel. The button and the whole bottom
        // bar show when either cancel or del is 1; for example, cancel 0 with del 0 hides both.
        cancelButton.setText(detail.state_bean.del==1?R.string.delete_btn:R.string.cancel_btn);
        cancelButton.setVisibility(detail.state_bean.cancel==1 || detail.state_bean.del==1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.course_mine_detail_bottom).setVisibility(
                detail.state_bean.cancel==1 || detail.state_bean.del==1 ? View.VISIBLE : View.GONE);
        // Runs only while payment is open; otherwise the countdown is stopped.
        if(payButton.getVisibility() == View.VISIBLE)
            countdownTimer.start();
        else
            countdownTimer.stop();
        showState(0);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if(dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
                // A failed load shows state 1 and leaves any previously bound views as they were.
                if(msg.arg1==0){
                    bindViews();
                }else{
                    showState(1);
                }
                // Cleared only after the result is handled, so no new request starts while binding
                // is still going on.
                requestThread = null;
                break;
            case 1:
                if(dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
                // Cleared first, so the reload below can start.
                requestThread = null;
                // On success a deleted order closes the screen, while a cancelled one is reloaded
                // to show its new state. Either way returnResult is flagged first.
                if(msg.arg1==0) {
                    returnResult = true;
                    if(detail.state_bean.del==1)
                        closeActivity(false);
                    else
                        onRetry();
                }
                break;
            case 2:
                // countdown tick for the payment deadline
                if(detail.state_bean.pay == 1) {
                    // Each tick while pay is 1 refreshes the remaining time. Once the deadline has
                    // passed it reloads the detail instead, and onRetry skips that call if a
                    // request is still running.
                    if (DateUtil.diffMillis(null, detail.effective_time) > 0) {
                        showEffectiveTime();
                    } else {
                        onRetry();
                    }
                }else{
                    // A tick with pay no longer 1 stops the timer; this also undoes onResume
                    // starting it without checking the payment state.
                    countdownTimer.stop();
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        // Dropped while a load or cancel is running. Otherwise the wait dialog is replaced and the
        // detail is reloaded into the same detail object, reported back as message 0.
        if(requestThread != null) return;
        if(dialog!=null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        requestThread = new CourseMineDetailThread(detail, handler, 0);
        requestThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode){
            case 1017:
                // A completed payment flags returnResult and reloads the order to show its updated
                // state.
                returnResult = true;
                onRetry();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // countdownTimer stays null until the first successful bind, hence the null checks; the
        // countdown is paused while the screen is not in the foreground.
        if(countdownTimer!=null)
            countdownTimer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume even when payment is closed; the next tick then stops it again
        // in case 2 if pay is not 1.
        if(countdownTimer!=null)
            countdownTimer.start();
    }
}
