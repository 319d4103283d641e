/*
 * Shows an editable form for answering a club join invite and submits it. onCreate copies the
 * "invite_id" extra into joinClubInfo, builds the form adapter and calls onRetry. onRetry runs
 * MemberJoinClubLoader, whose what=0 reply fills the form from joinClubInfo.array. The submit item
 * validates the form and runs ClubMemberControlThread with the same joinClubInfo; its what=1 reply
 * closes the screen on success. A picture item opens a picker, and onActivityResult writes the
 * chosen images back into the item at pickIndex.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.MemberJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import app.text.FormatUtils;
import app.club.MemberJoinClubLoader;
import app.loader.ClubMemberControlThread;
import app.ui2.ItemClickListener;

public class MemberJoinClubInviteActivity extends NetworkTipsBaseActivity {

    LinearLayout editListView;
    BaseTypeFormAdapter editListAdapter;
    // index of the item waiting for a picture result
    int pickIndex;
    /**
     * Non-null while a load or submit is running; onRetry and submit return early while it is set,
     * so only one job runs at a time.
     */
    Thread loadThread;
    TextView titleText;
    /**
     * Shared with both background threads: it carries invite_id to them and holds the form items
     * the loader returns.
     */
    MemberJoinClubInfo joinClubInfo = new MemberJoinClubInfo();

    private void initEditList() {
        editListView = (LinearLayout) findViewById(R.id.edit_list_view);
        editListAdapter = new BaseTypeFormAdapter(editListView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int action, int position) {
                BaseTypeInforBean bean = (BaseTypeInforBean) editListAdapter.items.get(position);
                int state = bean.getState();
                // State 32 marks the submit item and 104 a picture item; taps on items with any
                // other state do nothing.
                if (state == 32) {
                    // submit
                    if (loadThread != null) {
                        return;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // When validation fails the method returns with no wait dialog and no thread,
                    // so loadThread stays null and the user can try again.
                    if (!BaseTypeUtil.validate(MemberJoinClubInviteActivity.this, editListAdapter.items)) {
                        return;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(MemberJoinClubInviteActivity.this, "");
                    loadThread = new ClubMemberControlThread(joinClubInfo, handler, 1);
                    loadThread.start();
                } else if (state == 104) {
                    // pick picture
                    pickIndex = position;
                    PictureUtils.showPickDialog(MemberJoinClubInviteActivity.this, bean.getImgs(), 1, 0);
                }
            }
        });
        editListAdapter.rightAligned = false;
        // The padding, label width and divider thickness are scaled by density; at a scale of 3.0
        // the padding is 60 px, the label width 312 px and the divider (int)1.5 = 1 px.
        int padding = (int) (20.0F * AppState.screenScale);
        editListAdapter.setLayoutOptions((int) (AppState.screenScale * 104.0F), padding, R.string.must_input_red);
        editListAdapter.setDividerWithMargins((int) (AppState.screenScale * 0.5), R.color.gray_f3f3f3, padding, padding);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more: {
                Intent intent = new Intent();
                // nullToEmpty keeps the extras non-null if this is tapped before the loader has
                // filled the rule fields.
                intent.putExtra("title", FormatUtils.nullToEmpty(joinClubInfo.rule_name));
                intent.putExtra("url", FormatUtils.nullToEmpty(joinClubInfo.rule_url));
                intent.setClass(this, EventWebview.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every reply ends the running job, so the dialog is closed and loadThread cleared before
        // the switch, which lets onRetry and submit run again.
        if (dialog != null) {
            dialog.dismiss();
        }
        loadThread = null;
        switch (msg.what) {
            case 0://loader data
                // The form is only replaced when the load succeeded and returned at least one
                // item; otherwise it keeps its current rows.
                if (msg.arg1 == 0 && joinClubInfo.array.size() > 0) {
                    editListAdapter.replaceItems(joinClubInfo.array, false);
                }
                break;
            case 1://submit
                // Success needs both arg1 0 and arg2 1; returnResult then tells the detail screen,
                // through its request 1021, to reload.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    returnResult = true;
                    closeActivity(false);
                } else {
                    if (msg.obj != null)
                        DateTimeUtils.showToastText(this, (String) msg.obj);
                    else
                        DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        if (loadThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new MemberJoinClubLoader(joinClubInfo, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            // Result 1003 carries a list of pictures that replaces the item's images; a missing
            // list leaves them unchanged.
            case 1003:
                if (data.getStringArrayListExtra("pic") != null) {
                    ((BaseTypeInforBean) editListAdapter.items.get(pickIndex)).getImgs().clear();
                    ((BaseTypeInforBean) editListAdapter.items.get(pickIndex)).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    editListAdapter.refreshItem(pickIndex);
                }
                break;
            case 1004: {
                // Result 1004 carries one picture path; a null or blank path is ignored, otherwise
                // it becomes the item's only image.
                String pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if (pic.trim().length() > 0) {
                    ((BaseTypeInforBean) editListAdapter.items.get(pickIndex)).getImgs().clear();
                    ((BaseTypeInforBean) editListAdapter.items.get(pickIndex)).getImgs().add(pic);
                    editListAdapter.refreshItem(pickIndex);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginAllowed = false;
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.edit_list_scrollview);
        titleText = (TextView) findViewById(androidx.media.R.id.title);
        titleText.setText(R.string.member_invite_join_club);
        titleText.setGravity(Gravity.CENTER);
        Button moreButton = (Button) findViewById(R.id.more);
        styleButton(moreButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, R.color.black_1a1a1a,
                R.style.textsize_42px, R.string.club_detail_servant_join_notify);
        moreButton.setVisibility(View.VISIBLE);
        // Set before onRetry so the loader has the invite id.
        joinClubInfo.invite_id = getIntent().getStringExtra("invite_id");
        initEditList();
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
