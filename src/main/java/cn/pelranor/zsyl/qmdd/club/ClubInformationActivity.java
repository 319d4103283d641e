/*
 * Shows one club's profile (logo, name, subscriber count, type, area, address, contact, phone,
 * join date, intro, projects) and routes taps to detail, share, subscribe, map, phone, intro,
 * qualification, project and report screens. onCreate shows a wait dialog and starts
 * ClubHomeLoader to fill the shared clubDetail, and messageHandler calls bindClubDetail on message
 * 0. Subscribe toggles run in ClubSubscribeTask and come back as message 31 with the new state in
 * arg1, or 32 on failure. Success sets returnResult, so closeActivity hands the new state back to
 * the caller. requestThread is one busy flag shared by both loaders.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetail;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.LocationMapActivity;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.shortcut.ShortCutActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.EditShowView;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.dateutil.DateUtil;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.HashMap;

import cn.pelranor.zsyl.qmdd.shortcut.ShortcutHelper;

import app.report.task.ApplyReportThread;

import app.subscribe.task.ClubSubscribeTask;

import app.club.ClubHomeLoader;

import app.text.FormatUtils;

import app.ui2.ActivityNav;
import app.ui2.SharePopup;

public class ClubInformationActivity extends MyBaseActivity {
    final String TAG = ClubInformationActivity.class.getSimpleName();
    ClubDetail clubDetail = new ClubDetail();
    /**
     * Built on the first share tap and reused by the same SharePopup; only collect is refreshed on
     * later taps.
     */
    HashMap shareParams;
    /**
     * Non-null while the detail load or a subscribe request runs; each handled result clears it,
     * and the subscribe tap returns early while it is set.
     */
    Thread requestThread;
    MyImageView logoView;
    String clubId, clubName;
    TextView nameView, typeView;
    TextView subscribeCountView;
    Button subscribeButton;
    EditShowView typeField, areaField, addressField, concatField, phoneField, joinField, introField, projectField;
    int orangeColor, grayColor;
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any exception while handling a message is caught and printed, so a failed bind,
            // toast or shortcut does not reach the looper.
            try {
                AppState.logEvent(TAG, TAG + " msg-> " + msg.what);
                switch (msg.what) {
                    // club detail loaded
                    case 0:
                        bindClubDetail();
                        if (dialog != null)dialog.dismiss();
                        requestThread = null;
                        break;
                    // subscribe state changed
                    case 31:
                        if (dialog != null)dialog.dismiss();
                        // Records that the subscribe state changed so closeActivity reports it to
                        // the caller.
                        returnResult = true;
                        clubDetail.is_subscribe = msg.arg1;
                        // The count follows the new state: subscribing adds one and unsubscribing
                        // takes one away, e.g. 10 becomes 11 or 9.
                        clubDetail.subscribes += clubDetail.is_subscribe == 1?1:-1;
                        refreshSubscribeView();
                        DateTimeUtils.showToastText(ClubInformationActivity.this, msg.obj.toString());
                        requestThread = null;
                        break;
                    // subscribe request failed
                    case 32:
                        if (dialog != null)dialog.dismiss();
                        DateTimeUtils.showToastText(ClubInformationActivity.this, msg.obj.toString());
                        requestThread = null;
                        break;
                    // add home screen shortcut
                    case 1:
                        Intent addintent = new Intent(ClubInformationActivity.this, ShortCutActivity.class);
                        addintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        addintent.putExtra("club_id", clubDetail.club_id);
                        addintent.putExtra("isShortcut", true);
                        // The shortcut id is "qmddc_" plus the club id, and its icon is the bitmap
                        // held by the logo loader, which bindClubDetail creates.
                        ShortcutHelper.createShortcut(ClubInformationActivity.this, "qmddc_"+clubDetail.club_id, clubDetail.club_name, logoView.imageLoader.getBitmap(), addintent);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
    /**
     * Read from the intent; when 1, tapping the logo or name just closes this screen instead of
     * opening ClubDetailActivity, which this screen itself starts with fromClub 1.
     */
    int fromClub = 0;

    @Override
    public boolean closeActivity(boolean keepOpen) {
        // The caller only gets RESULT_OK with the subscribe state when a subscribe toggle
        // succeeded here; otherwise no result is set.
        if (returnResult){
            Intent intent = new Intent();
            intent.putExtra("subscribe", clubDetail.is_subscribe);
            setResult(RESULT_OK, intent);
        }
        if (!keepOpen)finish();
        // Returns keepOpen unchanged; with false the activity is finished first.
        return keepOpen;
    }

    @Override
    public void LoginClick(View v) {
        // A club_type_id of -1 makes every tap except back a no-op.
        if (clubDetail.club_type_id == -1 && v.getId() != R.id.back)return;
        Intent intent;
        switch (v.getId()){
            case R.id.back:closeActivity(false);break;
            case R.id.iv_logo:
            case io.dcloud.base.R.id.tv_name:
                if (fromClub == 1){
                    closeActivity(false);
                    break;
                }
                intent = new Intent(this, ClubDetailActivity.class);
                intent.putExtra("club_id", clubId);
                intent.putExtra("club_name", clubName);
                intent.putExtra("fromClub", 1);
                startActivityForResult(intent, 1021);
                break;
            case R.id.club_share:
                // The logo loader exists only after bindClubDetail has run, so share does nothing
                // before the detail is bound.
                if (logoView.imageLoader == null)break;
                if (taskHelper == null){
                    shareParams = new HashMap();
                    shareParams.put("title", clubDetail.club_name);
                    shareParams.put("content", ChatDao.getMenuData("15", "name"));
                    shareParams.put("pic", clubDetail.club_logo);
                    shareParams.put("type_id", String.valueOf(clubDetail.share_type));
                    shareParams.put("id", clubId);
                    shareParams.put("collect", String.valueOf(clubDetail.is_subscribe));
                    shareParams.put("sendto_home", "1");
                    taskHelper = new SharePopup(this, shareParams, messageHandler);
                }
                // Refreshed on every tap because the subscribe state may have changed since the
                // popup was built.
                shareParams.put("collect", String.valueOf(clubDetail.is_subscribe));
                taskHelper.showWithParamsAndMode(shareParams, true);
                break;
            case R.id.bt_subscribe:
                // Ignores the tap while the detail load or an earlier toggle is still running.
                if (requestThread != null)return;
                if (dialog != null)dialog.dismiss();
                dialog = DialogUtil.showWaitDialog(this);
                // Requests the opposite of the current state: subscribed (1) sends 0, anything
                // else sends 1.
                requestThread = new ClubSubscribeTask(clubId, clubDetail.is_subscribe == 1?0:1, messageHandler, true);
                requestThread.start();
                break;
            case R.id.club_address:
                intent = new Intent();
                intent.setClass(this, LocationMapActivity.class);
                intent.putExtra("area", clubDetail.area+clubDetail.address);
                intent.putExtra("lng", clubDetail.Longitude);
                intent.putExtra("lat", clubDetail.latitude);
                startActivity(intent);
                break;
            case R.id.club_phone:
                // Calling needs a club id and a non-empty phone; nullToEmpty lets a null phone
                // count as empty.
                if (clubDetail.club_id == null || FormatUtils.nullToEmpty(clubDetail.phone).length() == 0)break;
                ActivityNav.callPhone(this, clubDetail.phone);
                break;
            case R.id.club_intro:
                // A club_type_id of -1 or an empty intro_url shows intro_none as an error toast
                // instead of opening the web view.
                if (clubDetail.club_type_id == -1 || clubDetail.intro_url.length() == 0){
                    DateTimeUtils.showErrorToast(this, clubDetail.intro_none);
                    break;
                }
                intent = new Intent();
                intent.putExtra("url", clubDetail.intro_url);
                intent.setClass(this, EventWebview.class);
                startActivity(intent);
                break;
            case R.id.club_qualification:
                intent = new Intent();
                intent.putExtra("pic", clubDetail.qualification_pics);
                intent.setClass(this, ClubQualificationShowActivity.class);
                startActivity(intent);
                break;
            case R.id.club_project:
                // An empty project id shows club_project_none instead of opening the project
                // screen.
                if (clubDetail.show_project_id.isEmpty()) {
                    DateTimeUtils.showErrorToast(this, clubDetail.club_project_none);
                    break;
                }
                intent = new Intent(this, ClubProjectActivity.class);
                intent.putExtra("project_id", clubDetail.show_project_id);
                intent.putExtra("project",clubDetail.show_project);
                startActivity(intent);
                break;
            case R.id.club_report:
                ApplyReportThread.startReportActivity(this, clubDetail.report_type, String.valueOf(clubId), clubName);
                break;
        }
    }

    public void refreshSubscribeView(){
        // Called after binding and after each successful toggle, so text, colour and background
        // always match is_subscribe: gray "already" when 1, orange otherwise.
        subscribeCountView.setText(getString(R.string.subscribe_time, DateTimeUtils.formatCount(clubDetail.subscribes)));
        subscribeButton.setText(clubDetail.is_subscribe == 1?R.string.subscribe_already:R.string.subscribe);
        subscribeButton.setTextColor(clubDetail.is_subscribe == 1?grayColor:orangeColor);
        subscribeButton.setBackgroundResource(clubDetail.is_subscribe == 1?R.drawable.rounded_corners_gray_aaaaaa_7dp:R.drawable.rounded_corners_orange_7dp);
    }

    public void bindClubDetail(){
        // A club_type_id of -1 leaves the screen unbound, so the logo loader and fields are never
        // set up.
        if (clubDetail.club_type_id == -1)return;
        // The logo loader is made once, sized 100 units scaled by screenScale, and later binds
        // only change its url.
        if (logoView.imageLoader == null){
            int iconSize = (int)(100*AppState.screenScale);
            ImageRequest2 imageOptions = new ImageRequest2(iconSize, iconSize);
            logoView.imageLoader = new ImageRequest(this, imageOptions).into(logoView);
        }
        logoView.imageLoader.url(clubDetail.club_logo).build();
        // The name comes from the club_name extra, not from the loaded detail.
        nameView.setText(clubName);
        typeView.setText("");
        refreshSubscribeView();
        // Field views are looked up on every bind, so these fields stay null until the first bind.
        typeField = (EditShowView)findViewById(R.id.club_type);
        areaField = (EditShowView)findViewById(R.id.club_area);
        addressField = (EditShowView)findViewById(R.id.club_address);
        concatField = (EditShowView)findViewById(R.id.club_concat);
        phoneField = (EditShowView)findViewById(R.id.club_phone);
        joinField = (EditShowView)findViewById(R.id.club_join);
        introField = (EditShowView)findViewById(R.id.club_intro);
        projectField = (EditShowView)findViewById(R.id.club_project);
        typeField.setContent(clubDetail.show_type);
        areaField.setContent(clubDetail.area);
        addressField.setContent(clubDetail.address);
        concatField.setContent(clubDetail.concat);
        phoneField.setContent(clubDetail.phone);
        // Contact and phone rows are shown only when their show flags are above zero.
        concatField.setVisibility(clubDetail.show_concat > 0?View.VISIBLE:View.GONE);
        phoneField.setVisibility(clubDetail.show_phone > 0?View.VISIBLE:View.GONE);
        // Rewrites join_time from the date_ymdhms pattern to the date_ymd pattern, dropping the
        // time part.
        joinField.setContent(DateUtil.reformatDate(clubDetail.join_time, getString(R.string.date_ymdhms), getString(R.string.date_ymd)));
        introField.setContent(clubDetail.intro_fragment);
        projectField.setContent(clubDetail.show_project);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_information);
        // club_id must be present: get(...).toString() fails if the extras or the key are missing,
        // and any extra type is turned into text.
        clubId = getIntent().getExtras().get("club_id").toString();
        clubName = getIntent().getStringExtra("club_name");
        fromClub = getIntent().getIntExtra("fromClub", 0);
        // The id is set before the loader starts so the loader has the club to fetch.
        clubDetail.club_id = clubId;

        TextView title = (TextView) this.findViewById(androidx.media.R.id.title);
        title.setText(R.string.club_information);
        title.setGravity(Gravity.CENTER);
        nameView = (TextView)findViewById(io.dcloud.base.R.id.tv_name);
        typeView = (TextView)findViewById(R.id.tv_type);
        logoView = (MyImageView)findViewById(R.id.iv_logo);
        subscribeCountView = (TextView)findViewById(R.id.tv_subscribe);
        subscribeButton = (Button)findViewById(R.id.bt_subscribe);
        orangeColor = getResources().getColor(R.color.orange_ff7e00);
        grayColor = getResources().getColor(R.color.gray_aaaaaa);
        // The wait dialog stays up until message 0 dismisses it after binding.
        dialog = DialogUtil.showWaitDialog(this);
        requestThread = new ClubHomeLoader(clubDetail, false, messageHandler, 0);
        requestThread.start();
    }
}
