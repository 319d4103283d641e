/*
 * Lets the user choose who can see a circle message: everyone (0), only themselves (2), only
 * chosen people (3) or everyone except chosen people (4), where the chosen people come from a
 * friend picker or a label list. onCreate reads the caller's "limit", "lable" and "show_friends"
 * extras into fields kept separately for each mode. applyLimit then ticks the matching check box
 * and shows that mode's picker rows. Picker rows start other activities whose answers, routed by
 * request codes 1 to 4, update those fields in onActivityResult. Confirming returns the current
 * mode with that mode's beans; backing out returns the initial settings only when a picker has
 * sent back the initial label's group id.
 */
package cn.pelranor.zsyl.qmdd.xq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

/**
 * 圈子，圈子消息发送时的权限选择界面
 **/
public class Activity_xqfs_limit extends MyBaseActivity {

    /**
     * Click handler for the back button, the confirm button, the four mode rows and the four
     * picker rows. Mode rows only change currentLimit through applyLimit, while picker rows start
     * another activity and leave the mode unchanged.
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                closeActivity(false);
                break;
            case R.id.more://确定
                Intent i = new Intent();
                i.putExtra("limit", currentLimit);
                // Only modes 3 and 4 attach beans, each taken from its own pair of fields. For
                // example, confirming in mode 4 sends noLookLabelBean and noLookFriendBean, either
                // of which may be null, while modes 0 and 2 send only "limit".
                if (currentLimit == modeChooseLook) {
                    i.putExtra("lable", lookLabelBean);
                    i.putExtra("show_friends", lookFriendBean);
                } else if (currentLimit == modeNoLook) {
                    i.putExtra("lable", noLookLabelBean);
                    i.putExtra("show_friends", noLookFriendBean);
                }
                setResult(RESULT_OK, i);
                finish();
                break;

            case R.id.limit_all://所有人可见
                applyLimit(0);
                break;
            case R.id.me_look://我自己可见
                applyLimit(2);
                break;
            case R.id.choose_look://部分人可见
                applyLimit(modeChooseLook);
                break;
            case R.id.choose_look_txl://部分人可见 通讯录
                Intent intent = new Intent(this, XqFsLimitSelFriendActivity.class);
                intent.putExtra("sel_pos", -1);
                // The existing friend selection for this mode is handed to the picker under
                // "lable", and request code 1 routes the answer to the partial-visibility friend
                // branch of onActivityResult.
                if (lookFriendBean != null) intent.putExtra("lable", lookFriendBean);
                startActivityForResult(intent, 1);
                break;
            case R.id.choose_look_lable://部分人可见 从标签选择
                Intent intent_lab = new Intent(this, XqFsLimitLableListActivity.class);
                // Only the current label's group id is sent, and request code 2 routes the picked
                // label back to the partial-visibility label branch.
                if (lookLabelBean != null) intent_lab.putExtra("lable_id", lookLabelBean.getGroup_id());
                startActivityForResult(intent_lab, 2);
                break;
            case R.id.choose_no_look://不给谁看
                applyLimit(modeNoLook);
                break;
            case R.id.choose_no_look_txl://不给谁看 通讯录
                // This row works like the partial-visibility friend row but uses the
                // excluded-friend bean and request code 3, so the answers for the two modes never
                // mix.
                Intent intent_no = new Intent(this, XqFsLimitSelFriendActivity.class);
                intent_no.putExtra("sel_pos", -1);
                if (noLookFriendBean != null) intent_no.putExtra("lable", noLookFriendBean);
                startActivityForResult(intent_no, 3);
                break;
            case R.id.choose_no_look_lable://不给谁看 从标签选择
                // This is the label picker for the excluded mode, answered through request code 4.
                Intent intent_no_l = new Intent(this, XqFsLimitLableListActivity.class);
                if (noLookLabelBean != null) intent_no_l.putExtra("lable_id", noLookLabelBean.getGroup_id());
                startActivityForResult(intent_no_l, 4);
                break;
        }
    }

    /**
     * returnResult is set only by onActivityResult, when a picker sends back the initial label's
     * group id. In that case the caller gets the initial limit and showFriends, with labelBean
     * already cleared to null; otherwise no result is set here. finish is skipped when cancel is
     * true, and the method always returns true.
     */
    @Override
    protected boolean closeActivity(boolean cancel) {
        //原来的标签被删除时，返回原有的可见范围设置
        if (returnResult) {
            Intent i = new Intent();
            i.putExtra("limit", this.initialLimit);
            i.putExtra("lable", labelBean);
            i.putExtra("show_friends", showFriends);
            setResult(RESULT_OK, i);
        }
        if (!cancel) finish();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty answers change nothing. A picker may send a "lable" bean, a
        // "lable_id", or both.
        if (resultCode == RESULT_OK && data != null) {
            XqfsLimitLableBean bean = data.getParcelableExtra("lable");
            String lable_id = data.getStringExtra("lable_id");
            // A returned id equal to the initial label's group id drops labelBean and arms
            // returnResult for closeActivity. This check runs before the request-code switch, so
            // it applies to every picker.
            if (lable_id != null && labelBean != null && labelBean.getGroup_id().equals(lable_id)) {
                returnResult = true;
                labelBean = null;
            }
            switch (requestCode) {
                //部分人可见，通讯录
                case 1:
                    // A bean that has selected friends and an empty group id counts as a plain
                    // friend selection and is shown by its member names. getGroup_id must not
                    // return null at this point.
                    if (bean != null && bean.getSelect_friend().size() > 0 && bean.getGroup_id().length() == 0) {//有指定好友
                        lookFriendBean = bean;
                        chooseLookFriendText.setVisibility(View.VISIBLE);
                        chooseLookFriendText.setText(lookFriendBean.getMember_name());
                    } else {
                        // Any other answer clears the friend selection. If the bean does carry
                        // friends and a group id, it is kept as this mode's label choice instead,
                        // and the label text is left as it was.
                        lookFriendBean = null;
                        chooseLookFriendText.setVisibility(View.GONE);
                        chooseLookFriendText.setText("");
                        if (bean != null && bean.getSelect_friend().size() > 0) {
                            lookLabelBean = bean;
                        }
                    }
                    break;
                //部分人可见，从标签选择
                case 2:
                    // A picked label replaces the current one. Its text comes from the
                    // sel_from_lable_show string, with the group and member names HTML-escaped
                    // before fromHtml renders them, so any markup in the names shows as plain
                    // text.
                    if (bean != null) {
                        lookLabelBean = bean;
                        chooseLookLabelText.setVisibility(View.VISIBLE);
                        chooseLookLabelText.setText(HtmlUtils.fromHtml(getString(R.string.sel_from_lable_show, HtmlUtils.escapeHtml(lookLabelBean.getGroup_name()), HtmlUtils.escapeHtml(lookLabelBean.getMember_name()))));
                    } else if (lable_id == null || (lookLabelBean != null && lookLabelBean.getGroup_id().equals(lable_id))) {
                        lookLabelBean = null;
                        chooseLookLabelText.setVisibility(View.GONE);
                        chooseLookLabelText.setText("");
                    }
                    break;
                //不给谁看，通讯录
                case 3:
                    //有指定好友
                    if (bean != null && bean.getSelect_friend().size() > 0 && bean.getGroup_id().length() == 0) {
                        // This mirrors request code 1 but fills the excluded-friend fields, so the
                        // two modes keep separate selections.
                        noLookFriendBean = bean;
                        chooseNoLookFriendText.setVisibility(View.VISIBLE);
                        chooseNoLookFriendText.setText(noLookFriendBean.getMember_name());
                    } else {
                        noLookFriendBean = null;
                        chooseNoLookFriendText.setVisibility(View.GONE);
                        chooseNoLookFriendText.setText("");
                        if (bean != null && bean.getSelect_friend().size() > 0) {
                            noLookLabelBean = bean;
                        }
                    }
                    break;
                //不给谁看，从标签选择
                case 4:
                    // This mirrors request code 2 for the excluded-label fields, including keeping
                    // the choice when another label's id came back.
                    if (bean != null) {
                        noLookLabelBean = bean;
                        chooseNoLookLabelText.setVisibility(View.VISIBLE);
                        chooseNoLookLabelText.setText(HtmlUtils.fromHtml(getString(R.string.sel_from_lable_show, HtmlUtils.escapeHtml(noLookLabelBean.getGroup_name()), HtmlUtils.escapeHtml(noLookLabelBean.getMember_name()))));
                    } else if (lable_id == null || (noLookLabelBean != null && noLookLabelBean.getGroup_id().equals(lable_id))) {
                        noLookLabelBean = null;
                        chooseNoLookLabelText.setVisibility(View.GONE);
                        chooseNoLookLabelText.setText("");
                    }
                    break;
            }

        }
    }

    /**
     * These are the four mode check boxes; applyLimit leaves at most one of them ticked.
     */
    CheckBox
            allCheck,
            meOnlyCheck,
            chooseLookCheck,
            chooseNoLookCheck;

    /**
     * This is the mode received from the caller. Unlike currentLimit it does not change after
     * onCreate, and it is what closeActivity reports.
     */
    int initialLimit;
    /**
     * This is the label passed in by the caller. It becomes null once a picker sends back its
     * group id, which is the same event that arms returnResult.
     */
    XqfsLimitLableBean labelBean;        //指定标签
    //部分人可见和不给谁看时，显示指定的好友
    XqfsLimitLableBean showFriends;
    //部分人可见时指定的好友
    XqfsLimitLableBean lookFriendBean;
    //部分人可见时指定的标签
    XqfsLimitLableBean lookLabelBean;
    //不给谁看时指定的好友
    XqfsLimitLableBean noLookFriendBean;
    //不给谁看时指定的标签
    XqfsLimitLableBean noLookLabelBean;

    /**
     * These are the picker rows; applyLimit shows only the pair that belongs to mode 3 or mode 4.
     */
    public View
            chooseLookFriendView,
            chooseLookLabelView,
            chooseNoLookFriendView,
            chooseNoLookLabelView;

    /**
     * These are the summary texts under the picker rows. They start hidden in onCreate and are
     * shown or hidden as the matching bean is set or cleared.
     */
    TextView
            chooseLookFriendText,
            chooseLookLabelText,
            chooseNoLookFriendText,
            chooseNoLookLabelText;

    /**
     * These are the mode numbers handled by applyLimit. Mode 0 (everyone) has no constant here,
     * and mode 1 ticks no box.
     */
    private final int modeOne = 1;
    private final int modeMe = 2;
    private final int modeChooseLook = 3;
    private final int modeNoLook = 4;

    /**
     * Empties the selected-friend lists of all four per-mode beans before the base teardown. Some
     * of these beans are the same objects read from the caller's extras in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (lookFriendBean != null) lookFriendBean.getSelect_friend().clear();
        if (noLookFriendBean != null) noLookFriendBean.getSelect_friend().clear();
        if (lookLabelBean != null) lookLabelBean.getSelect_friend().clear();
        if (noLookLabelBean != null) noLookLabelBean.getSelect_friend().clear();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xq_fs_limit);

        Intent i = getIntent();
        // A missing "limit" extra falls back to 0, which means everyone can see the message.
        initialLimit = i.getIntExtra("limit", 0);
        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(getString(R.string.visible_range));

        allCheck = findViewById(R.id.limit_all1);
        meOnlyCheck = findViewById(R.id.bt_private_me);
        chooseLookCheck = findViewById(R.id.bt_choose_look);
        chooseNoLookCheck = findViewById(R.id.bt_choose_no_look);

        chooseLookFriendView = findViewById(R.id.choose_look_txl);
        chooseLookLabelView = findViewById(R.id.choose_look_lable);
        chooseNoLookFriendView = findViewById(R.id.choose_no_look_txl);
        chooseNoLookLabelView = findViewById(R.id.choose_no_look_lable);

        chooseLookFriendText = findViewById(R.id.choose_look_txl_sel);
        chooseLookLabelText = findViewById(R.id.choose_look_lable_sel);
        chooseNoLookFriendText = findViewById(R.id.choose_no_look_txl_sel);
        chooseNoLookLabelText = findViewById(R.id.choose_no_look_lable_sel);

        // All summaries start hidden and are shown below only for beans that the caller passed in.
        chooseLookFriendText.setVisibility(View.GONE);
        chooseLookLabelText.setVisibility(View.GONE);
        chooseNoLookFriendText.setVisibility(View.GONE);
        chooseNoLookLabelText.setVisibility(View.GONE);

        showFriends = i.getParcelableExtra("show_friends");
        // The caller's friend bean goes only to the field of the initial mode. With a limit of 0
        // or 2 it is kept only in showFriends, and both friend texts stay hidden.
        if (showFriends != null) {
            if (initialLimit == modeChooseLook) {
                lookFriendBean = showFriends;
            } else if (initialLimit == modeNoLook) {
                noLookFriendBean = showFriends;
            }
            // The friend text is shown only when the bean lists at least one friend.
            if (lookFriendBean != null && lookFriendBean.getSelect_friend().size() > 0) {
                chooseLookFriendText.setVisibility(View.VISIBLE);
                chooseLookFriendText.setText(lookFriendBean.getMember_name());
            } else {
                chooseLookFriendText.setVisibility(View.GONE);
            }
            if (noLookFriendBean != null && noLookFriendBean.getSelect_friend().size() > 0) {
                chooseNoLookFriendText.setVisibility(View.VISIBLE);
                chooseNoLookFriendText.setText(noLookFriendBean.getMember_name());
            } else {
                chooseNoLookFriendText.setVisibility(View.GONE);
            }
        }

        // The label bean is routed the same way, except that its text is shown whenever the bean
        // exists, however many friends it lists.
        labelBean = i.getParcelableExtra("lable");
        if (labelBean != null) {
            if (initialLimit == modeChooseLook) {
                lookLabelBean = labelBean;
            } else if (initialLimit == modeNoLook) {
                noLookLabelBean = labelBean;
            }
            if (lookLabelBean != null) {
                chooseLookLabelText.setVisibility(View.VISIBLE);
                chooseLookLabelText.setText(HtmlUtils.fromHtml(getString(R.string.sel_from_lable_show, HtmlUtils.escapeHtml(lookLabelBean.getGroup_name()), HtmlUtils.escapeHtml(lookLabelBean.getMember_name()))));
            } else {
                chooseLookLabelText.setVisibility(View.GONE);
            }
            if (noLookLabelBean != null) {
                chooseNoLookLabelText.setVisibility(View.VISIBLE);
                chooseNoLookLabelText.setText(HtmlUtils.fromHtml(getString(R.string.sel_from_lable_show, HtmlUtils.escapeHtml(noLookLabelBean.getGroup_name()), HtmlUtils.escapeHtml(noLookLabelBean.getMember_name()))));
            } else {
                chooseNoLookLabelText.setVisibility(View.GONE);
            }
        }
        // This runs after the beans are set. Because currentLimit starts at -1, the first call
        // always updates the views, even for mode 0.
        applyLimit(initialLimit);

    }

    /**
     * This is the mode shown right now and the one returned on confirm; -1 means applyLimit has
     * not run yet.
     */
    int currentLimit = -1;

    /**
     * Clears every check box and hides every picker row, then turns on the ones for the given
     * mode. For mode 3, chooseLookCheck is ticked and the two partial-visibility rows appear while
     * the excluded rows stay hidden.
     */
    private void applyLimit(int limit) {
        // Selecting the current mode again does nothing, so tapping a row that is already selected
        // keeps its state.
        if (currentLimit == limit) return;
        currentLimit = limit;
        allCheck.setChecked(false);
        meOnlyCheck.setChecked(false);
        chooseLookCheck.setChecked(false);
        chooseNoLookCheck.setChecked(false);

        chooseLookFriendView.setVisibility(View.GONE);
        chooseLookLabelView.setVisibility(View.GONE);
        chooseNoLookFriendView.setVisibility(View.GONE);
        chooseNoLookLabelView.setVisibility(View.GONE);

        switch (limit) {
            case 0:
                allCheck.setChecked(true);
                break;
            // Mode 1, and any value outside 0 to 4, leaves everything unticked and hidden, but the
            // value is still stored in currentLimit and returned on confirm.
            case 1:
                break;
            case 2:
                meOnlyCheck.setChecked(true);
                break;
            case 3:
                chooseLookCheck.setChecked(true);
                chooseLookFriendView.setVisibility(View.VISIBLE);
                chooseLookLabelView.setVisibility(View.VISIBLE);
                break;
            case 4:
                chooseNoLookCheck.setChecked(true);
                chooseNoLookFriendView.setVisibility(View.VISIBLE);
                chooseNoLookLabelView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
