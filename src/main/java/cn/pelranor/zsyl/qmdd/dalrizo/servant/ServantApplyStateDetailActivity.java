/*
 * Shows the state of one servant application and offers the actions the server allows for it.
 * onCreate copies apply_id into the shared applyState bean, then onRetry runs ApplyStateLoader on
 * that bean. Its reply arrives in handleCustomMessage, which calls updateViews to render the state
 * text, up to two action buttons and an optional countdown. Button clicks go through
 * handleControlClick, which either posts a control request handled as message 1, or opens another
 * screen whose result in onActivityResult reloads or closes this one. The AdTimer's message 3
 * counts remainingSeconds down and reloads at zero.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import app.ui2.ChatShare;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderDetailActivity;
import app.dalrizo.network.ServantControlThread;
import cn.pelranor.zsyl.qmdd.dalrizo.task.ApplyStateLoader;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantApplyStateBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

public class ServantApplyStateDetailActivity extends NetworkTipsBaseActivity {
    public String TAG = ServantApplyStateDetailActivity.class.getSimpleName();

    /**
     * Handed to ApplyStateLoader and read again by updateViews and every button handler, so this
     * one instance carries the whole screen's data and needs apply_id set in initViews before the
     * first onRetry.
     */
    public ServantApplyStateBean applyState = new ServantApplyStateBean();

    public String stateMessage;

    public TextView titleView;

    public TextView stateNameView;

    public TextView notifyView;

    public Button controlButton1;
    public Button controlButton2;
    public Button controlButton3;

    /**
     * Colour ints are resolved once in initViews rather than on every render.
     */
    public int greenColor;

    public int redColor;

    public int whiteColor;

    public int textColor2;

    public int darkOrangeColor;

    public int blackColor;

    View contentLayout;

    TextView contentNameView;

    TextView contentView;


    public int stateCode;
    public AdTimer taskRunner;
    /**
     * Seconds left until applyState.end_time; updateViews sets it and each message 3 tick lowers
     * it by one.
     */
    public long remainingSeconds;

    /**
     * Action-button backgrounds: orange for control codes 3 and 4, gray for any other shown code.
     */
    int grayBackground = R.drawable.rounded_corners_gray_aaaaaa_7dp;
    int orangeBackground = R.drawable.rounded_corners_orange_7dp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addHeadView(R.layout.header_view_right_pic);
        this.setContentLayout(R.layout.dalrizo_apply_sate_detail_view);
        this.addBottomView(R.layout.dalrizo_apply_control_bottom_view);
        // The bottom action bar stays hidden until updateViews has loaded data to fill it.
        this.findViewById(R.id.server_apply_control_bottom_view).setVisibility(View.GONE);
        // initViews must run before onRetry, because it copies apply_id from the intent into
        // applyState for the loader.
        this.initViews();
        // posts message 3 once a second to drive the countdown
        this.taskRunner = new AdTimer(this.handler, 3, 1000L);
        // State 3 is shown while loading; handleCustomMessage switches to state 0 only after a
        // successful reply.
        this.showState(3);
        this.onRetry();
    }

    @Override
    public void onRetry() {
        // Dismissing any earlier wait dialog keeps a single reference, so a retry during a load
        // does not leave a dialog on screen that nothing can close.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        this.dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // The loader gets the shared bean and the handler; case 0 of handleCustomMessage closes
        // this dialog and renders the bean.
        new ApplyStateLoader(this.applyState, this.handler, 0).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer ends the per-second message 3 posts, which would otherwise keep
        // counting down and reloading after the screen is gone.
        if (this.taskRunner != null) {
            this.taskRunner.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; a cancelled child screen changes nothing here.
        if (resultCode != -1) {
            return;
        }
        // 1018 comes from the order detail screen (codes 4 and 5): this screen closes and passes
        // RESULT_OK up. 1021 comes from the edit form (code 3): returnResult is flagged and the
        // state is loaded again.
        if (requestCode != 1018) {
            if (requestCode == 1021) {
                returnResult = true;
                this.onRetry();
            }
        } else {
            this.setResult(-1);
            this.finish();
        }
    }

    public void initViews() {
        // A missing extra leaves apply_id null.
        this.applyState.apply_id = this.getIntent().getStringExtra("apply_id");
        this.titleView = findViewById(cn.pelranor.zsyl.R.id.title);
        this.titleView.setText(R.string.settled_in_apply_state_detail);
        this.titleView.setGravity(Gravity.CENTER);
        this.findViewById(R.id.more).setVisibility(View.GONE);
        this.contentLayout = this.findViewById(R.id.linear2);
        // linear2 holds the content block and only updateViews can show it; linear3 stays hidden
        // on this screen.
        this.contentLayout.setVisibility(View.GONE);
        this.findViewById(R.id.linear3).setVisibility(View.GONE);

        contentNameView = findViewById(R.id.linear2_name);
        contentView = findViewById(R.id.linear2_content);


        this.stateNameView = findViewById(R.id.name);
        this.notifyView = findViewById(R.id.notify);

        this.greenColor = getResources().getColor(R.color.green_33cc86);
        this.redColor = getResources().getColor(R.color.red_f3773f);
        this.whiteColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        this.textColor2 = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.text_color2);

        this.darkOrangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        this.blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);


        this.controlButton1 = findViewById(R.id.control1);
        // Button 1 always has this label; buttons 2 and 3 take theirs from the server's control
        // codes in updateViews.
        this.controlButton1.setText(R.string.apply_detail);
        this.controlButton2 = findViewById(R.id.control2);
        this.controlButton3 = findViewById(R.id.control3);
    }

    public void updateViews() {
        // State 1202 hands over to the servant detail screen with apply_id parsed to an int as
        // qualification_id, flags returnResult and closes this activity before any view is filled.
        if (applyState.free_state_Id == 1202) {
            Intent intent = new Intent(this, ServantDetailsActivity.class);
            intent.putExtra("qualification_id", FormatUtils.parseInt(this.applyState.apply_id));
            this.startActivity(intent);
            this.returnResult = true;
            this.closeActivity(false);
            return;
        }
        this.stateNameView.setText(this.applyState.state_name);

        this.notifyView.setText(HtmlUtils.fromHtml(this.applyState.state_content));
        // state_content, content and notify are tested with length(), so the bean must hold
        // non-null strings by this point.
        this.notifyView.setVisibility(this.applyState.state_content.length() > 0 ? View.VISIBLE : View.GONE);

        this.findViewById(R.id.server_apply_control_bottom_view).setVisibility(View.VISIBLE);
        // This block runs only when content or notify is non-empty. Otherwise the section is
        // hidden.
        if (this.applyState.content.length() > 0 || this.applyState.notify.length() > 0) {
            this.contentLayout.setVisibility(this.applyState.content.length() > 0 ? View.VISIBLE : View.GONE);

            this.contentNameView.setText(HtmlUtils.fromHtml(this.applyState.content));

            this.contentView.setVisibility(this.applyState.notify.length() > 0 ? View.VISIBLE : View.GONE);
            this.contentView.setText(HtmlUtils.fromHtml(this.applyState.notify));
        } else {
            this.contentLayout.setVisibility(View.GONE);
        }

        // A code above zero shows the button. Example: control2 = 4 gives the goto_pay label in
        // dark orange on the orange background; control2 = 2 gives the delete label in black on
        // gray; 0 hides it.
        if (this.applyState.control2 > 0) {
            boolean orangeButton = this.applyState.control2 == 4 || this.applyState.control2 == 3;
            this.controlButton2.setText(this.getControlTextRes(this.applyState.control2));
            this.controlButton2.setVisibility(View.VISIBLE);
            this.controlButton2.setTextColor(orangeButton ? this.darkOrangeColor : this.blackColor);
            this.controlButton2.setBackgroundResource(orangeButton ? orangeBackground : grayBackground);
        } else {
            this.controlButton2.setVisibility(View.GONE);
        }
        if (this.applyState.control3 > 0) {
            boolean orangeButton = this.applyState.control3 == 4 || this.applyState.control3 == 3;
            this.controlButton3.setText(this.getControlTextRes(this.applyState.control3));
            this.controlButton3.setVisibility(View.VISIBLE);
            this.controlButton3.setTextColor(orangeButton ? this.darkOrangeColor : this.blackColor);
            this.controlButton3.setBackgroundResource(orangeButton ? orangeBackground : grayBackground);
        } else {
            this.controlButton3.setVisibility(View.GONE);
        }
        // The countdown starts only when end_time is non-empty and isLaterThan(end_time, null)
        // holds; the millisecond difference is truncated to whole seconds.
        if (applyState.end_time.length() > 0 && DateTimeUtils.isLaterThan(applyState.end_time, null)) {
            this.remainingSeconds = DateTimeUtils.timeDifference(null, applyState.end_time) / 1000;
            this.taskRunner.start();
            // Rendering now fills notifyView at once instead of after the first one-second tick;
            // this replaces the state_content text set above.
            this.updateCountdown();
        }
    }

    private void updateCountdown() {
        // Example: 3725 seconds gives 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725 % 60 = 5
        // seconds, formatted as 1, 02 and 05; only minutes and seconds below 10 get a leading
        // zero.
        int hours = (int) this.remainingSeconds / 3600;
        int minutes = (int) (this.remainingSeconds % 3600) / 60;
        int seconds = (int) this.remainingSeconds % 60;

        TextAppearanceSpan style = new TextAppearanceSpan(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);

        String countdownText = this.getString(
                R.string.apply_detail_downtime,
                String.valueOf(hours),
                minutes > 9 ? String.valueOf(minutes) : "0" + minutes,
                seconds > 9 ? String.valueOf(seconds) : "0" + seconds);

        SpannableString spannableString = new SpannableString(countdownText);

        // The unit labels' positions mark where each run of digits ends.
        int hourPos = countdownText.indexOf(this.getString(R.string.hour));
        int minutePos = countdownText.indexOf(this.getString(R.string.minute));
        int secondPos = countdownText.indexOf(this.getString(R.string.second));

        // Styled runs go from index 1 to the hour label, then from one character past each label
        // to the next one, so the +1 expects single-character unit labels. Each run needs its own
        // TextAppearanceSpan, because setting the same span object again moves it. 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        spannableString.setSpan(style, 1, hourPos, 33);
        spannableString.setSpan(new TextAppearanceSpan(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title), hourPos + 1, minutePos, 33);
        spannableString.setSpan(new TextAppearanceSpan(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title), minutePos + 1, secondPos, 33);

        this.notifyView.setText(spannableString);
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        // service_client_view opens a chat with the application's club; control1 opens the
        // application form with state 0 and waits for no result.
        if (id == R.id.back) {
            this.closeActivity(false);
        } else if (id != R.id.service_client_view) {
            switch (id) {
                case R.id.control1: {
                    Intent intent = new Intent();
                    intent.setClass(this, ApplyForServantActivity.class);
                    intent.putExtra("state", 0);
                    intent.putExtra("apply_id", this.applyState.apply_id);
                    startActivity(intent);
                    break;
                }

                case R.id.control2:
                    // Buttons 2 and 3 act on the code they display, so a code behaves the same on
                    // either button.
                    this.handleControlClick(this.applyState.control2);
                    break;

                case R.id.control3:
                    this.handleControlClick(this.applyState.control3);
                    break;
            }
        } else {
            ChatShare.startChat(this,0, FormatUtils.parseInt(this.applyState.club_id), this.applyState.club_name, 0, "", null);
        }
    }

    /**
     * Codes 1 and 2 are sent to the server by ServantControlThread with handler code 1, handled in
     * case 1; 3 opens the form with state 2 for result 1021; 4 and 5 open the order detail with
     * order_num for result 1018. Any other code does nothing.
     */
    private void handleControlClick(int controlState) {
        switch (controlState) {
            case 1:
            case 2:
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                this.dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                new ServantControlThread(this.applyState.apply_id, controlState, this.handler, 1).start();
                break;
            case 3: {
                Intent intent = new Intent();
                intent.setClass(this, ApplyForServantActivity.class);
                intent.putExtra("state", 2);
                intent.putExtra("apply_id", this.applyState.apply_id);
                startActivityForResult(intent, 1021);
                break;
            }
            case 4:
            case 5: {
                Intent intent = new Intent();
                intent.putExtra("order_num", this.applyState.order_num);
                intent.setClass(this, MallOrderDetailActivity.class);
                startActivityForResult(intent, 1018);
                break;
            }
        }

    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Only arg1 == 0 with arg2 == 1 renders the data, after forcing order_type to 357; any
            // other reply just closes the dialog and leaves state 3 on screen.
            case 0:
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    this.applyState.order_type = 357;
                    this.showState(0);
                    this.updateViews();
                    return;
                }
                return;
            case 1:
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                // The server's text is preferred; without one the link_outtime3 text is shown.
                if (msg.obj != null) {
                    DateTimeUtils.showToastObject(this, (String) msg.obj);
                } else {
                    DateTimeUtils.showToastObject(this, R.string.link_outtime3);
                }
                // On arg1 == 0 returnResult is flagged, then arg2 1 reloads this screen and arg2 2
                // closes it; other arg2 values keep the screen as it is.
                if (msg.arg1 == 0) {
                    this.returnResult = true;
                    if (msg.arg2 == 1) {
                        this.onRetry();
                        return;
                    } else if (msg.arg2 == 2) {
                        this.closeActivity(false);
                    }
                }
                return;
            case 2:
            default:
                return;
            case 3:
                this.remainingSeconds--;
                // At zero the timer stops and the state is fetched again, so the new state
                // replaces the countdown.
                if (this.remainingSeconds <= 0) {
                    this.taskRunner.stop();
                    this.onRetry();
                    return;
                } else {
                    this.updateCountdown();
                    return;
                }
        }
    }

    /**
     * Maps control codes 1 to 5 to button labels; any other code gives 0.
     */
    private int getControlTextRes(int control) {
        switch (control) {
            case 1:
                return R.string.settled_in_applyfor_giveup;
            case 2:
                return R.string.delete_btn;
            case 3:
                return R.string.settled_in_club_detail_edit;
            case 4:
                return R.string.goto_pay;
            case 5:
                return R.string.order_detail;
            default:
                return 0;
        }
    }
}
