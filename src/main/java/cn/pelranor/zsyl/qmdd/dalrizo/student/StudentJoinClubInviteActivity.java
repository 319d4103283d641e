/*
 * Screen where a student joins a club through an invite. onCreate stores the intent's invite_id in
 * the shared clubInfo, builds the form and calls onRetry, which starts a CanJoinClubThread with
 * code 0. When that reply arrives, handleCustomMessage fills the form from clubInfo.array. Tapping
 * form rows picks a project from a bottom popup, picks a cover image (returned through
 * onActivityResult), or submits through ClubInviteThread with code 1; a successful submit closes
 * the screen with returnResult set. requestThread acts as a busy flag and is cleared by every
 * handler message.
 */
package cn.pelranor.zsyl.qmdd.dalrizo.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.adapter2.OptionSelectAdapter;
import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import app.club.CanJoinClubThread;
import app.club2.ClubInviteThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.StudentJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

/*学生加入社团邀请码接口*/
public class StudentJoinClubInviteActivity extends NetworkTipsBaseActivity {

    /**
     * Form adapter whose items list is indexed by the position passed to the click callback.
     */
    BaseTypeFormAdapter editListAdapter;
    LinearLayout editListView;
    /**
     * Index into editListAdapter.items of the image row being edited; it is set before the picker
     * opens and read back in onActivityResult.
     */
    int selectedImagePosition;
    /**
     * Bottom popup for choosing a project; each open dismisses the old one and creates a new one.
     */
    PopupWindow projectPopup;
    /**
     * Created on the first popup open and reused on later opens.
     */
    OptionSelectAdapter projectAdapter;

    /**
     * Non-null while a load or submit thread is pending; both starting points return early while
     * it is set.
     */
    Thread requestThread;

    /**
     * Passed to both request threads; the form rows, project options, lh_pos and rule link are
     * later read from it.
     */
    StudentJoinClubInfo clubInfo = new StudentJoinClubInfo();

    private void initEditList() {
        editListView = (LinearLayout) findViewById(R.id.edit_list_view);
        editListAdapter = new BaseTypeFormAdapter(editListView, this, new ItemClickListener() {

            @Override
            public void onItemClick(int postion, int position) {
                // Only the second callback argument is used to look up the tapped row.
                BaseTypeInforBean bean = editListAdapter.items.get(position);
                // The row state picks the action: 6 is single choice, 104 is image pick, 32 is
                // submit; any other state does nothing.
                switch (bean.getState()) {
                    case 6:   //单项选择


                        // Only the project_id row opens the project popup; other single-choice
                        // rows are ignored.
                        if (!bean.getType_key().equals("project_id")) return;
                        // With no projects, the toast shows clubInfo.project_none_notify instead
                        // of an empty list.
                        if (clubInfo.project_array.size() == 0) {
                            DateTimeUtils.showErrorToast(StudentJoinClubInviteActivity.this, clubInfo.project_none_notify);
                            return;
                        }

                        if (projectPopup != null && projectPopup.isShowing()) {
                            projectPopup.dismiss();
                        }
                        projectPopup = ChannelFactory.showBottomOptionList(StudentJoinClubInviteActivity.this, bean.getType_notify());
                        ListView lv = (ListView) projectPopup.getContentView().findViewById(R.id.listview);
                        if (projectAdapter == null) {
                            projectAdapter = new OptionSelectAdapter(StudentJoinClubInviteActivity.this, new ItemClickListener() {
                                @Override
                                public void onItemClick(int checkPostion, int checkedIndex) {
                                    // The choice is read from the adapter's selectedItem, not from
                                    // the callback arguments.
                                    BaseTypeBean seletecedGrade = projectAdapter.selectedItem;
                                    int gradeId = seletecedGrade.getId();
                                    // An id of 0 or less counts as no choice and just closes the
                                    // popup.
                                    if (gradeId > 0) {
                                        // Picking the project the row already holds, for example
                                        // id 5 again, closes the popup without touching clubInfo
                                        // or the form.
                                        if (gradeId == editListAdapter.items.get(position).getType_id()) {   //如果和上次的相同则退出
                                            projectPopup.dismiss();
                                            return;
                                        } else {
                                            clubInfo.project = seletecedGrade;
                                            // Writes the new id and title into the project row,
                                            // then puts the project's img (empty if null) into the
                                            // row at clubInfo.lh_pos.
                                            editListAdapter.setTypeIdAndTitle(seletecedGrade.id, seletecedGrade.title, position);
                                            editListAdapter.setTitleAt(FormatUtils.nullToEmpty(seletecedGrade.img), clubInfo.lh_pos);
                                        }
                                    }
                                    projectPopup.dismiss();
                                }
                            });
                        }
                        lv.setAdapter(projectAdapter);
                        // The list is set again on every open, so it follows the current
                        // clubInfo.project_array.
                        projectAdapter.setList(clubInfo.project_array, false);
                        // Only the left button is kept, and it just closes the popup.
                        projectPopup.getContentView().findViewById(R.id.mid_line).setVisibility(View.GONE);
                        projectPopup.getContentView().findViewById(R.id.right_btn).setVisibility(View.GONE);
                        projectPopup.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                projectPopup.dismiss();
                            }
                        });
                        break;
                    case 104:  //封面图片
                        // Remembered so onActivityResult knows which row's images to replace.
                        selectedImagePosition = position;
                        PictureUtils.showPickDialog(StudentJoinClubInviteActivity.this, bean.getImgs(), 1, 0);
                        break;
                    case 32:   //展示底部发布按钮view
                        //提交信息
                        if (requestThread != null) return;
                        if (dialog != null) dialog.dismiss();
                        // If validation fails, no dialog or thread is started.
                        if (!BaseTypeUtil.validate(StudentJoinClubInviteActivity.this, editListAdapter.items)) return;
                        dialog = DialogUtil.showWaitDialogWithMessage(StudentJoinClubInviteActivity.this, "");
                        // Code 1 sends the reply to the submit branch of handleCustomMessage.
                        requestThread = new ClubInviteThread(clubInfo, handler, 1);
                        requestThread.start();
                        break;
                }
            }
        });
        editListAdapter.rightAligned = false;
        // Sizes are scaled by AppState.screenScale; at a scale of 1.5, the 104 becomes 156.
        editListAdapter.setLayoutOptions((int) (104 * AppState.screenScale), (int) (20 * AppState.screenScale), R.string.must_input_red);
        // The divider is cast to int, so at a scale of 1.5, 0.5 becomes 0.75 and then 0, and the
        // line disappears; at a scale of 2 it is 1.
        editListAdapter.setDividerWithMargins((int) (0.5 * AppState.screenScale), R.color.gray_f3f3f3, (int) (20 * AppState.screenScale), (int) (20 * AppState.screenScale));
    }

    @Override
    public void LoginClick(View v) {
        // Back finishes the screen; more opens the rule page in EventWebview, with a null title or
        // url passed as an empty string.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.more://查看规则说明
                Intent intent = new Intent();
                intent.putExtra("title", FormatUtils.nullToEmpty(clubInfo.rule_name));
                intent.putExtra("url", FormatUtils.nullToEmpty(clubInfo.rule_url));
                intent.setClass(StudentJoinClubInviteActivity.this, EventWebview.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every reply closes the dialog and frees requestThread, so that retry or submit can run
        // again.
        if (dialog != null) dialog.dismiss();
        requestThread = null;
        switch (msg.what) {
            case 0://初始化
                // On a successful load, the rows are replaced only when clubInfo.array is
                // non-empty; otherwise the form keeps its current rows.
                if (msg.arg1 == 0) {
                    if (clubInfo.array.size() > 0)
                        editListAdapter.replaceItems(clubInfo.array, false);
                }
                break;
            case 1:
                // A submit counts as successful only when arg1 is 0 and arg2 is 1; otherwise the
                // toast shows msg.obj as text, or the generic failure string when it is null.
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
        // Skips a new load while any request is pending.
        if (requestThread != null) return; //正在加载数据
        if (dialog != null) dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(this);
        // Code 0 sends the reply to the initialisation branch of handleCustomMessage.
        requestThread = new CanJoinClubThread(clubInfo, handler, 0);
        requestThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the row's images as they were.
        if(resultCode!=RESULT_OK) return;
        switch (requestCode) {
            // Code 1003 returns a list that replaces all of the row's images; a null list changes
            // nothing.
            case 1003: {
                ArrayList<String> getimages = (ArrayList<String>) data.getStringArrayListExtra("pic");
                if (getimages != null) {
                    editListAdapter.items.get(selectedImagePosition).getImgs().clear();
                    editListAdapter.items.get(selectedImagePosition).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    editListAdapter.refreshItem(selectedImagePosition);
                }
            }
            break;
            case 1004: {
                // Code 1004 returns one path; a blank or missing path is ignored, otherwise it
                // becomes the row's only image.
                String getimage = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if (getimage.trim().length() > 0) {
                    editListAdapter.items.get(selectedImagePosition).getImgs().clear();
                    editListAdapter.items.get(selectedImagePosition).getImgs().add(getimage);
                    editListAdapter.refreshItem(selectedImagePosition);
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
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.student_invite_join_club);
        title.setGravity(Gravity.CENTER);
        Button more = (Button) findViewById(R.id.more);
        styleButton(more, R.color.lucid, R.color.black_1a1a1a, R.style.textsize_42px, R.string.club_detail_servant_join_notify);
        more.setVisibility(View.VISIBLE);
        // Must be set before onRetry, since the load thread receives clubInfo.
        clubInfo.invite_id = getIntent().getStringExtra("invite_id");
        // The adapter has to exist before onRetry, because the load reply writes into it.
        initEditList();
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
