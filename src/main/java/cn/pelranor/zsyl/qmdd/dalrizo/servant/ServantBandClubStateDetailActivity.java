/*
 * Shows one servant band-club record and lets the user act on it. onCreate builds the views and
 * calls onRetry, which starts ServantBandClubDetailThread to fill bandClubState and post message 0
 * back to the handler. handleCustomMessage binds the record only on a good load, and bindData ends
 * in updateControls. bandClubState.control maps action-code strings to button labels;
 * updateControls turns it either into an agree/refuse pair or into up to three bottom buttons,
 * keeping each code in the button's tag. A tap reads the tag back and handleAction starts
 * ClubBandControlTask, whose message 1 either closes the screen or reloads the record.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.form.task.ClubBandControlTask;
import app.form.task.ServantBandClubDetailThread;
import app.text.FormatUtils;
import app.ui2.ChatShare;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantBandClubStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one servant band-club record fetched by the "apply_id" extra (Servant_band_club_detail).
 * The server's control map, keyed by action-code strings, decides which buttons appear and what
 * they say; actions go to Servant_band_club_control.
 */
public class ServantBandClubStateDetailActivity extends NetworkTipsBaseActivity {

    public String logTag = ServantBandClubStateDetailActivity.class.getSimpleName();

    // data for invite
    public ServantBandClubStateBean bandClubState = new ServantBandClubStateBean();

    // view for invite
    MyImageView iconView;
    MyImageView clubLogoView;
    private TextView nameText, shortNameText, clubNameText, clubTypeText;

    private TextView contentText, cancelTimeText;

    /**
     * Each visible control button keeps its action code as a string tag, set in updateControls and
     * parsed in LoginClick; control3 carries code 5 or 8.
     */
    public Button control1Button, control2Button, control3Button;
    /**
     * These carry codes 3 and 4, or 6 and 7, depending on which pair the control map holds.
     */
    public Button refuseButton, agreeButton;
    View replyView, bottomControlView;
    /**
     * One size and cache-key list, shared by the user icon and the club logo.
     */
    ImageRequest2 imageOptions;
    /**
     * Gathers the cache keys of the bitmaps loaded here so that onDestroy can recycle them.
     */
    ArrayList recycleList = new ArrayList();

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_refuse:
            case R.id.btn_agree:
            case R.id.control1:
            case R.id.control2:
            case R.id.control3:
                // The five action buttons share one path: the tag set by updateControls becomes
                // the int code for handleAction.
                handleAction(FormatUtils.parseInt(v.getTag().toString()));
                break;
            case R.id.band_club: {
                Intent intent = new Intent();
                intent.setClass(this, ClubDetailActivity.class);
                intent.putExtra("club_id", bandClubState.club_id);
                intent.putExtra("club_name", bandClubState.club_name);
                startActivity(intent);
            }
            break;
            // Opens the customer-service chat; falling into default does nothing more.
            case R.id.service_client_view:
                ChatShare.startChat(this, 0, 0, getString(R.string.customer_serve), 0, "", null);
            default:
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0://loader data
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only arg1 0 with arg2 1 counts as a good load; otherwise just the wait dialog
                // closes and the page keeps its earlier state.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    showState(0);
                    bindData();
                }
                break;
            case 1://submit
            {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 == 0) {
                    // Any successful action sets returnResult, whether the screen then closes or
                    // reloads.
                    returnResult = true;
                    // msg.arg2 2 结束返回
                    if (msg.arg2 == 2) {
                        // arg2 2 ends the flow: the server text appears in a dialog whose confirm
                        // closes the screen, and the break skips both the reload and the toast
                        // below.
                        DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(),
                                new DialogCallback() {
                                    @Override
                                    public void onConfirm(ConfirmDialog dialog) {
                                        closeActivity(false);
                                    }

                                    @Override
                                    public void onCancel(ConfirmDialog dialog) {
                                    }
                                });
                        break;
                    }

                    // Reloads the record so the buttons match its new state; the server text is
                    // still toasted below.
                    this.onRetry();
                }
                // Runs after a reload or a failed action: the server text when there is one, else
                // the timeout string.
                if (msg.obj != null)
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                else
                    DateTimeUtils.showToastResourceShort(this, R.string.link_outtime3);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The old dialog is dismissed first so only one wait dialog stays on screen.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        // send thread to loader data
        new ServantBandClubDetailThread(bandClubState, handler, 0).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers other than RESULT_OK are ignored.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            // Request 1018 returning OK passes OK on to this screen's caller and closes it.
            case 1018:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.gray_f7f7f9;
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        // The head view takes the same gray as the status bar.
        findViewById(R.id.head_view).setBackgroundColor(getResources().getColor(statusBarColor));
        setContentLayout(R.layout.settle_band_detail_view);
        addBottomView(R.layout.dalrizo_apply_control_bottom_view);
        initViews();
        // Shows the state meant for the first load; onRetry then starts the fetch.
        showState(3);
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageCache.recycleBitmaps(recycleList);
    }

    public void initViews() {
        // The detail thread and every ClubBandControlTask use this id.
        bandClubState.id = getIntent().getStringExtra("apply_id");
        TextView titleText = findViewById(androidx.media.R.id.title);
        String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        // A missing or empty title extra falls back to the band_detail string.
        titleText.setText(title.length() == 0 ? getString(R.string.band_detail) : title);
        titleText.setGravity(Gravity.CENTER);

        // Both images are square, 30 times the screen scale; at scale 2 that is 60 pixels.
        int imageSize = (int) (AppState.screenScale * 30f);

        imageOptions = new ImageRequest2(imageSize, imageSize).setCacheKeys(recycleList);
        iconView = (MyImageView) findViewById(R.id.iv_icon);
        iconView.imageLoader = new ImageRequest(this, imageOptions).into(iconView);
        clubLogoView = (MyImageView) findViewById(R.id.iv_club_logo);
        clubLogoView.imageLoader = new ImageRequest(this, imageOptions).into(clubLogoView);
        nameText = findViewById(io.dcloud.base.R.id.tv_name);
        shortNameText = findViewById(R.id.tv_sname);
        clubNameText = findViewById(R.id.tv_club_name);
        clubTypeText = findViewById(R.id.tv_club_type);
        contentText = findViewById(R.id.tv_content);
        cancelTimeText = findViewById(R.id.tv_cancel_time);
        // Hidden until bindData finds an auto-cancel time.
        cancelTimeText.setVisibility(View.GONE);
        replyView = findViewById(R.id.v_reply);
        refuseButton = findViewById(R.id.btn_refuse);
        agreeButton = findViewById(R.id.btn_agree);
        // The reply pair and the bottom bar both stay hidden until updateControls picks one.
        replyView.setVisibility(View.GONE);
        bottomControlView = findViewById(R.id.server_apply_control_bottom_view);
        control1Button = findViewById(R.id.control1);
        control2Button = findViewById(R.id.control2);
        control3Button = findViewById(R.id.control3);
        bottomControlView.setVisibility(View.GONE);
    }

    public void bindData() {
        // The icon row shows the signed-in user's name and icon, not data from the record.
        iconView.imageLoader.resource(AppState.userName).url(AppState.userIcon).build();
        nameText.setText(bandClubState.name);
        shortNameText.setText(bandClubState.sname);
        clubLogoView.imageLoader.resource(bandClubState.club_name).url(bandClubState.club_logo).build();
        clubNameText.setText(bandClubState.club_name);
        clubTypeText.setText(bandClubState.club_type);

        contentText.setText(HtmlUtils.fromHtml(bandClubState.content));
        cancelTimeText.setText(HtmlUtils.fromHtml(bandClubState.unband_autotime));
        // The cancel-time row appears only when unband_autotime is not empty.
        cancelTimeText.setVisibility(bandClubState.unband_autotime.length() > 0 ? View.VISIBLE : View.GONE);

        updateControls();
    }

    public void updateControls() {
        // Both areas are hidden first, so a reload whose control map has dropped all actions
        // leaves no old buttons showing.
        replyView.setVisibility(View.GONE);
        bottomControlView.setVisibility(View.GONE);
        HashMap<String, String> tempControl = bandClubState.control;
        // Codes 3 and 4 win over 6 and 7: a map {"3":"Agree","4":"Refuse"} shows the pair, with
        // the agree tag "3" and the refuse tag "4".
        if (tempControl != null && tempControl.containsKey("3") && bandClubState.control.containsKey("4")) {
            replyView.setVisibility(View.VISIBLE);
            agreeButton.setText(bandClubState.control.get("3"));
            agreeButton.setTag("3");
            refuseButton.setText(bandClubState.control.get("4"));
            refuseButton.setTag("4");
        } else if (bandClubState.control != null && bandClubState.control.containsKey("6") && bandClubState.control.containsKey("7")) {
            replyView.setVisibility(View.VISIBLE);
            agreeButton.setText(bandClubState.control.get("6"));
            agreeButton.setTag("6");
            refuseButton.setText(bandClubState.control.get("7"));
            refuseButton.setTag("7");
        } else if (bandClubState.control != null && bandClubState.control.size() > 0) {
            // update btn bottom
            bottomControlView.setVisibility(View.VISIBLE);
            control1Button.setVisibility(View.GONE);
            control2Button.setVisibility(View.GONE);
            control3Button.setVisibility(View.GONE);

            if (bandClubState.control.containsKey("1")) {
                control1Button.setText(bandClubState.control.get("1"));
                control1Button.setVisibility(View.VISIBLE);
                control1Button.setTag("1");
            }
            if (bandClubState.control.containsKey("2")) {
                control2Button.setText(bandClubState.control.get("2"));
                control2Button.setVisibility(View.VISIBLE);
                control2Button.setTag("2");
            }
            if (bandClubState.control.containsKey("5")) {
                control3Button.setText(bandClubState.control.get("5"));
                control3Button.setVisibility(View.VISIBLE);
                control3Button.setTag("5");
            }
            // When both 5 and 8 are present, 8 is applied last, so {"5":"A","8":"B"} leaves
            // control3 saying B with tag "8".
            if (bandClubState.control.containsKey("8")) {
                control3Button.setText(bandClubState.control.get("8"));
                control3Button.setVisibility(View.VISIBLE);
                control3Button.setTag("8");
            }
        }
    }

    /**
     * Code 5 asks for a reason first, 9 does nothing, and every other code is submitted at once
     * with empty text.
     */
    private void handleAction(final int action) {
        // Code 5 opens the cancellation dialog with the record's apply_unband title, content and
        // notice, and submits the typed reason.
        if (action == 5) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtil.showCancellationDialog(this, bandClubState.apply_unband_title,
                    bandClubState.apply_unband_content,
                    bandClubState.apply_unband_notify,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The edit box is read before the dialog field is replaced by the wait
                            // dialog.
                            EditText editText = dialog.findViewById(R.id.edit_normal);
                            dialog.dismiss();
                            dialog = DialogUtil.showWaitDialogWithMessage(ServantBandClubStateDetailActivity.this, "");
                            // Sends the record id, the code, empty text and the typed reason;
                            // reply message 1 reaches handleCustomMessage.
                            new ClubBandControlTask(bandClubState.id, action, "", editText.getText()
                                    .toString(), handler, 1).start();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            ((TextView) dialog.findViewById(R.id.edit_title)).setText("");
            ((EditText) dialog.findViewById(R.id.edit_normal)).setHint(bandClubState.apply_unband_edit_notify);
        } else if (action != 9) {
            // Every code other than 5 and 9 is submitted at once with an empty reason.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogUtil.showWaitDialogWithMessage(ServantBandClubStateDetailActivity.this, "");
            new ClubBandControlTask(bandClubState.id, action, "", "", handler, 1).start();
        }
    }
}
