/*
 * Shows a form for a student to apply to join a club, loads its rows and project options, and
 * submits the filled rows. onCreate puts club_id and club_name into the shared info object, and
 * onRetry starts CanJoinClubThread; handleCustomMessage then fills the form from info.array. Row
 * taps in initEditList open a project picker, submit through JoinClubThread, or open a picture
 * picker whose result onActivityResult writes back to the tapped row. requestThread is non-null
 * while a request runs, and handling any message clears it, so only one request runs at a time.
 */
package cn.pelranor.zsyl.qmdd.club;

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

import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import app.club.CanJoinClubThread;
import app.club2.JoinClubThread;
import app.ui2.ItemClickListener;
import app.adapter2.OptionSelectAdapter;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.StudentJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.student.StudentBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

public class StudentJoinClubActivity extends NetworkTipsBaseActivity {
    /**
     * Both request threads are handed this same object, and the form rows, project options and
     * rule name are read back from it after a reply.
     */
    StudentJoinClubInfo info = new StudentJoinClubInfo();
    /**
     * Non-null while a load or submit request is running; onRetry and the submit branch return
     * early when it is set, and handleCustomMessage resets it.
     */
    Thread requestThread;
    BaseTypeFormAdapter editListAdapter;
    LinearLayout editListLayout;
    Button rightButton;
    /**
     * Row index of the last picture tap, which onActivityResult uses to find the row whose image
     * list it replaces.
     */
    int clickPos;
    PopupWindow projectPopup;
    /**
     * Created on the first project-row tap and kept; each later opening refills it from
     * info.project_array.
     */
    OptionSelectAdapter projectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginAllowed = false;

        addHeadView(R.layout.header_view_right_btn);
        setContentLayout(R.layout.edit_list_scrollview);
        TextView titleTextView = (TextView) findViewById(androidx.media.R.id.title);
        titleTextView.setText(R.string.student_apply_join_club);
        titleTextView.setGravity(Gravity.CENTER);
        rightButton = (Button) findViewById(R.id.more);
        // Left blank until the load reply supplies info.rule_name.
        rightButton.setText("");

        // These must be set before onRetry, because the thread it starts is handed this info
        // object.
        info.club_id = getIntent().getStringExtra("club_id");
        info.club_name = getIntent().getStringExtra("club_name");
        initEditList();
        onRetry();
    }

    private void initEditList() {
        editListLayout = (LinearLayout) findViewById(R.id.edit_list_view);
        editListAdapter = new BaseTypeFormAdapter(editListLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int view_id, int position) {
                BaseTypeInforBean bean = (BaseTypeInforBean) editListAdapter.items.get(position);
                // Row state picks the action: 6 opens the project picker, but only for the row
                // keyed project_id; 32 submits; 104 opens the picture picker; any other state does
                // nothing.
                switch (bean.getState()){
                    case 6:
                        if(!bean.getType_key().equals("project_id"))
                            break;
                        // With no options, a toast carrying info.project_none_notify is shown
                        // instead of an empty picker.
                        if(info.project_array.size() == 0){
                            DateTimeUtils.showErrorToast(StudentJoinClubActivity.this,info.project_none_notify);
                            break;
                        }
                        // Any picker still showing is dismissed first, so a second tap does not
                        // stack two popups.
                        if(projectPopup != null && projectPopup.isShowing()){
                            projectPopup.dismiss();
                        }
                        projectPopup = ChannelFactory.showBottomOptionList(StudentJoinClubActivity.this,
                                bean.getType_notify());
                        ListView listView = (ListView) projectPopup.getContentView().findViewById(R.id.listview);
                        if(projectAdapter == null){
                            // the position of the first click is kept for every later selection
                            projectAdapter = new OptionSelectAdapter(StudentJoinClubActivity.this, new ItemClickListener() {
                                @Override
                                public void onItemClick(int view_id, int pos) {
                                    BaseTypeBean bean2 = projectAdapter.selectedItem;
                                    int id = bean2.getId();
                                    // Entries with id 0 or below only close the picker.
                                    if(id > 0) {
                                        // Picking the project the row already holds changes
                                        // nothing and just closes the picker.
                                        if(id == ((BaseTypeInforBean) editListAdapter.items.get(position)).getType_id()){
                                            projectPopup.dismiss();
                                            return;
                                        }
                                        info.project = bean2;
                                        editListAdapter.setTypeIdAndTitle(bean2.id, bean2.title, position);
                                        // Also writes the chosen project's img, or an empty string
                                        // when it is null, as the title of the row at info.lh_pos,
                                        // which starts at -1.
                                        editListAdapter.setTitleAt(FormatUtils.nullToEmpty(bean2.img), info.lh_pos);
                                    }
                                    projectPopup.dismiss();
                                }
                            });
                        }
                        listView.setAdapter(projectAdapter);
                        projectAdapter.replaceItems(info.project_array, false);
                        // The picker keeps only its left button, and that button just closes it.
                        projectPopup.getContentView().findViewById(R.id.mid_line).setVisibility(View.GONE);
                        projectPopup.getContentView().findViewById(R.id.right_btn).setVisibility(View.GONE);
                        projectPopup.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                projectPopup.dismiss();
                            }
                        });
                        projectPopup.update();
                        break;
                    case 32:
                        // Taps are ignored while a request is in flight, so submit cannot fire
                        // twice.
                        if(requestThread != null)
                            return;
                        if(dialog != null)
                            dialog.dismiss();
                        // Validation runs before the wait dialog, so a form that fails it shows no
                        // spinner and starts no thread.
                        if(!BaseTypeUtil.validate(StudentJoinClubActivity.this, editListAdapter.items))
                            return;
                        dialog = DialogUtil.showWaitDialogWithMessage(StudentJoinClubActivity.this,"");
                        // The third argument is 1 here and 0 in onRetry, matching the two cases of
                        // handleCustomMessage.
                        requestThread = new JoinClubThread(info, handler, 1);
                        requestThread.start();
                        break;
                    case 104:
                        // The row is remembered here so onActivityResult can write the picked
                        // images back to it.
                        clickPos = position;
                        PictureUtils.showPickDialog(StudentJoinClubActivity.this, ((BaseTypeInforBean) editListAdapter.items.get(position)).getImgs(),
                                1, 0);
                        break;
                }
            }
        });
        editListAdapter.rightAligned = false;
        // Sizes scale with AppState.screenScale: at 2.0 the padding is 40 and the minimum width is
        // 208.
        int padding = (int) (20 * AppState.screenScale);
        int min_width = (int) (104 * AppState.screenScale);
        editListAdapter.setLayoutOptions(min_width, padding, R.string.must_input_red);
        // The int cast truncates the divider thickness of 0.5 * screenScale, giving 1 at scale 2.0
        // and also 1 at 3.0.
        editListAdapter.setDividerWithMargins((int) (0.5 * AppState.screenScale), R.color.gray_f3f3f3, padding, padding);
    }

    @Override
    public void LoginClick(View v) {
        // The back button closes the screen; the more button opens the club's rule page in
        // EventWebview, sending null rule fields as empty strings.
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.more) {
            Intent intent = new Intent();
            intent.putExtra("title", FormatUtils.nullToEmpty(info.rule_name));
            intent.putExtra("url", FormatUtils.nullToEmpty(info.rule_url));
            intent.setClass(this, EventWebview.class);
            startActivity(intent);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every message first drops the wait dialog and clears requestThread, so retry or submit
        // can start a new request.
        if(dialog != null)
            dialog.dismiss();
        requestThread = null;
        switch (msg.what) {
            case 0:
                // The form is filled only when arg1 is 0 and rows arrived; otherwise the screen
                // keeps its current rows.
                if(msg.arg1 == 0 && info.array.size() > 0) {
                    rightButton.setText(info.rule_name);
                    editListAdapter.replaceItems(info.array, false);
                }
                break;
            case 1:
                // Success needs arg1 0 and arg2 1; the screen then finishes even when no bundle
                // came, and opens the state detail with its invite_id only when a bundle exists.
                // Any other outcome shows msg.obj as text, or a generic commit-failure message
                // when obj is null.
                if(msg.arg1 == 0 && msg.arg2 == 1){
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        Intent intent = new Intent(this,StudentBandClubStateDetailActivity.class);
                        intent.putExtra("invite_id",bundle.getString("invite_id"));
                        startActivity(intent);
                    }
                    finish();
                }else if(msg.obj != null)
                    DateTimeUtils.showToastText(this,(String)msg.obj);
                else
                    DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                break;
        }
    }

    @Override
    public void onRetry() {
        // Does nothing while a request is running, so repeated retries do not start parallel
        // loads.
        if (requestThread != null)
            return;
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(this);
        requestThread = new CanJoinClubThread(info, handler, 0);
        requestThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1004:
                // A single picked path replaces the row's images, while a blank or whitespace-only
                // path leaves them unchanged.
                String pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if(pic.trim().length() > 0) {
                    ((BaseTypeInforBean) editListAdapter.items.get(clickPos)).getImgs().clear();
                    ((BaseTypeInforBean) editListAdapter.items.get(clickPos)).getImgs().add(pic);
                    editListAdapter.refreshItem(clickPos);
                }
                break;
            case 1003:
                // A list result replaces every image of the row, and a missing list leaves them as
                // they were.
                ArrayList<String> picList = data.getStringArrayListExtra("pic");
                if(picList != null){
                    ((BaseTypeInforBean) editListAdapter.items.get(clickPos)).getImgs().clear();
                    ((BaseTypeInforBean) editListAdapter.items.get(clickPos)).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    editListAdapter.refreshItem(clickPos);
                }
                break;
        }
    }
}
