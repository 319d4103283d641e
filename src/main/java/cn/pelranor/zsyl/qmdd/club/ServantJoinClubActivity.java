/*
 * Shows a form where a servant applies to join a club, and sends that application. onCreate reads
 * the club id and name from the Intent, builds the views, then calls onRetry, which starts
 * ServantJoinClubLoader to fill the shared info object. The user picks a join type and, if that
 * type needs one, a project, each from a bottom popup list. Each pick looks up a ServantItem in
 * info.servant_map; the item is stored in info.sel only when its band_notify is empty, and only a
 * set sel lets commit start ServantBandThread, whose reply handleCustomMessage turns into a detail
 * screen or a toast.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapter2.OptionSelectAdapter;
import app.club.ServantJoinClubLoader;
import app.dalrizo.network.ServantBandThread;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ServantJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.EditShowView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

/**
 * 服务者申请加入社团
 */
public class ServantJoinClubActivity extends NetworkTipsBaseActivity {
    // 社团id
    String clubId;
    /**
     * Shown read-only in clubNameView; the matching clubId is also copied into info.club_id, which
     * the commit request sends.
     */
    String clubName;

    EditShowView clubNameView, joinTypeView, joinProjectView, beizhuView;
    TextView joinNotifyView; // 报名说明

    EditText contentEdit;
    PopupWindow popupWindow;
    OptionSelectAdapter listAdapter;
    Button commitBtn;
    /**
     * Drawable resource ids for the commit button: selectedBg is applied whenever a lookup sets
     * info.sel, and unselectedBg is applied otherwise; they only change the look, since the click
     * handler checks info.sel itself.
     */
    int unselectedBg, selectedBg;

    /**
     * Shared state for the whole screen: the loader fills its lists, notices and servant_map, and
     * the popup handlers write the chosen type, project and sel into it.
     */
    ServantJoinClubInfo info = new ServantJoinClubInfo();

    /**
     * Must run after clubName is read in onCreate, because the club name is set into its view
     * here.
     */
    private void initViews() {
        unselectedBg =  R.drawable.rounded_gray_7dp;
        selectedBg = R.drawable.rounded_orange_7dp;

        clubNameView = (EditShowView) findViewById(R.id.club_name);
        clubNameView.setContent(clubName);
        clubNameView.setContentStyle(R.style.textsize_42px);

        joinTypeView = (EditShowView) findViewById(R.id.join_type);
        joinTypeView.setContentStyle(R.style.textsize_42px);

        joinProjectView = (EditShowView) findViewById(R.id.join_project);
        joinProjectView.setContentStyle(R.style.textsize_42px);

        beizhuView = (EditShowView) findViewById(R.id.beizhu);
        beizhuView.setContentStyle(R.style.textsize_42px);
        beizhuView.setEditMode(true, 2);

        // The edit field inside beizhuView; its text is sent as the remark on commit, and the
        // 50-character filter below keeps the counter in the title at 50 or less.
        contentEdit = beizhuView.getEt_content();
        // 设置文字限制字数
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        joinNotifyView = (TextView) findViewById(R.id.join_notify);
        // Stays hidden until a lookup finds no item, or finds an item whose band_notify is not
        // empty.
        joinNotifyView.setVisibility(View.GONE);

        commitBtn = (Button) findViewById(R.id.commit_btn);

        // One span is shared by the first title and every later update; its size is screenScale
        // times 10 px, so a scale of 3 gives 30 px.
        final AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int)(AppState.screenScale*10));
        // Formatted with a count of 0 at first; the span starts after the two characters of "说明",
        // so the label keeps its size and the rest of the title (including the count) is drawn
        // smaller.
        String beizhu = getString(R.string.club_detail_servant_join_beizhu, 0);
        SpannableString spannable = new SpannableString(beizhu);
        spannable.setSpan(sizeSpan, "说明".length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        beizhuView.setTitle(spannable);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // Recounts the full text on every edit, so typing 12 characters rebuilds the title
                // with 12.
                int count = contentEdit.getText().toString().length();
                String beizhu = getString(R.string.club_detail_servant_join_beizhu, count);
                SpannableString spannable = new SpannableString(beizhu);
                spannable.setSpan(sizeSpan, "说明".length(), spannable.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                beizhuView.setTitle(spannable);
            }
        });

    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Opens the rules page; before the loader has filled rule_name and rule_url they may
            // be null, and nullToEmpty passes empty strings instead.
            case R.id.more:
                Intent intent = new Intent();
                intent.putExtra("title", FormatUtils.nullToEmpty(info.rule_name));
                intent.putExtra("url", FormatUtils.nullToEmpty(info.rule_url));
                intent.setClass(this, EventWebview.class);
                startActivity(intent);
                break;
            case R.id.join_type:
                // 选择类型
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = ChannelFactory.showBottomOptionList(this, "");
                ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
                // Created once and then reused by both the type and the project popups; setData
                // swaps in the list that each popup needs.
                if (listAdapter == null) {
                    listAdapter = new OptionSelectAdapter(this, null, -2);
                }
                listView.setAdapter(listAdapter);
                listAdapter.setData(info.type_array, false);
                popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseTypeBean selectItem = listAdapter.selectedItem;
                        // A null selection means nothing was picked, so the popup just closes.
                        if (selectItem == null) {
                            popupWindow.dismiss();
                        } else {
                            int selectId = selectItem.getId();
                            // Only positive ids count; a pick with id 0 or below closes the popup
                            // and changes nothing.
                            if (selectId > 0) {
                                // Picking the type already chosen leaves all the state as it is.
                                if (info.type == null || selectId != info.type.id) {
                                    // 选择类型改变了
                                    info.type = selectItem;
                                    // Cleared so that commit is blocked until a new lookup
                                    // succeeds.
                                    info.sel = null;
                                    joinTypeView.setContent(selectItem.title);
                                    // A type_no of 0 means no project: the key is the type id
                                    // alone, so type 5 looks up "5".
                                    if (selectItem.type_no == 0) {
                                        // 该类型无需选择项目
                                        info.project = null;
                                        joinProjectView.setContent(getString(R.string.none));
                                        joinProjectView.setDrawablesEnabled(false);
                                        // 改变按钮状态
                                        ServantJoinClubInfo.ServantItem item = info.servant_map.get(String.valueOf(selectItem.id));
                                        if(item != null) {
                                            joinNotifyView.setText(item.band_notify);
                                            // An empty band_notify means the join is allowed; any
                                            // other text is shown as the reason, and the button
                                            // stays grey.
                                            if(item.band_notify.length() == 0) {
                                                // 可选择
                                                commitBtn.setBackgroundResource(selectedBg);
                                                info.sel = item;
                                                joinNotifyView.setVisibility(View.GONE);
                                            } else {
                                                // 不能选择
                                                commitBtn.setBackgroundResource(unselectedBg);
                                                joinNotifyView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // With no item for the key, the general
                                            // info.band_notify is shown instead.
                                            joinNotifyView.setText(info.band_notify);
                                            commitBtn.setBackgroundResource(unselectedBg);
                                            joinNotifyView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // The type needs a project, so the project field becomes
                                        // selectable and the button goes grey; if a project was
                                        // picked earlier it is reused with the key "type-project",
                                        // so type 5 with project 12 gives "5-12".
                                        joinProjectView.setDrawablesEnabled(true);
                                        joinProjectView.setContent("");
                                        commitBtn.setBackgroundResource(unselectedBg);
                                        joinNotifyView.setVisibility(View.GONE);
                                        if (info.project != null) {
                                            joinProjectView.setContent(info.project.title);
                                            // 改变按钮状态
                                            ServantJoinClubInfo.ServantItem item = info.servant_map.get(info.type.id + "-" + info.project.id);
                                            if(item != null) {
                                                joinNotifyView.setText(item.band_notify);
                                                if(item.band_notify.length() == 0) {
                                                    // 可选择
                                                    commitBtn.setBackgroundResource(selectedBg);
                                                    info.sel = item;
                                                    joinNotifyView.setVisibility(View.GONE);
                                                } else {
                                                    // 不能选择
                                                    commitBtn.setBackgroundResource(unselectedBg);
                                                    joinNotifyView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                joinNotifyView.setText(info.band_notify);
                                                commitBtn.setBackgroundResource(unselectedBg);
                                                joinNotifyView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                            // Closes after any non-null pick, including ids that were ignored.
                            popupWindow.dismiss();
                        }
                    }
                });
                popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.join_project:
                // 选择项目
                if (info.project_array.size() == 0) {
                    DateTimeUtils.showErrorToast(this, info.project_none_notify);
                } else {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = ChannelFactory.showBottomOptionList(this, "");
                    ListView listView2 = (ListView) popupWindow.getContentView().findViewById(R.id.listview);
                    if (listAdapter == null) {
                        listAdapter = new OptionSelectAdapter(this, null, -2);
                    }
                    listView2.setAdapter(listAdapter);
                    listAdapter.setData(info.project_array, false);
                    popupWindow.getContentView().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseTypeBean selectItem = listAdapter.selectedItem;
                            if (selectItem == null) {
                                popupWindow.dismiss();
                            } else {
                                int selectId = selectItem.getId();
                                if (selectId > 0) {
                                    // Same rules as for the type: only a new, positive project id
                                    // changes the state, and it clears sel first.
                                    if (info.project == null || selectId != info.project.id) {
                                        info.project = selectItem;
                                        info.sel = null;
                                        joinProjectView.setContent(selectItem.title);
                                        // 改变按钮状态
                                        if (info.type != null) {
                                            ServantJoinClubInfo.ServantItem item = info.servant_map.get(info.type.id + "-" + info.project.id);
                                            if(item != null) {
                                                joinNotifyView.setText(item.band_notify);
                                                if(item.band_notify.length() == 0) {
                                                    // 可选择
                                                    commitBtn.setBackgroundResource(selectedBg);
                                                    info.sel = item;
                                                    joinNotifyView.setVisibility(View.GONE);
                                                } else {
                                                    // 不能选择
                                                    commitBtn.setBackgroundResource(unselectedBg);
                                                    joinNotifyView.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                joinNotifyView.setText(info.band_notify);
                                                commitBtn.setBackgroundResource(unselectedBg);
                                                joinNotifyView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                                popupWindow.dismiss();
                            }
                        }
                    });
                    popupWindow.getContentView().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                }
                break;
            case R.id.commit_btn:
                // Commit does nothing unless a lookup set sel; the grey background on its own does
                // not block it.
                if(info.sel == null) {
                    return;
                }
                if(dialog != null) {
                    dialog.dismiss();
                }
                // Any earlier dialog is closed first; this wait dialog is closed in
                // handleCustomMessage when a message arrives.
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // The tag 1 passed here is the msg.what value that handleCustomMessage checks.
                new ServantBandThread(info.club_id, info.sel.servant_id, contentEdit.getText().toString(),
                        handler, 1).start();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // The wait dialog is closed for every message, before what is checked.
        if(dialog != null) {
            dialog.dismiss();
        }
        if (msg.what == 1) {
            // Success needs both arg1 == 0 and arg2 == 1; the form closes, and the detail screen
            // opens only when the reply carries a bundle, whose invite_id is passed on as
            // apply_id.
            if (msg.arg1 == 0 && msg.arg2 == 1) {
                // 报名成功
                finish();
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    Intent intent = new Intent(this, ServantBandClubStateDetailActivity.class);
                    intent.putExtra("apply_id", bundle.getString("invite_id"));
                    startActivity(intent);
                }
            } else {
                // 报名失败
                if (msg.obj != null) {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                } else {
                    DateTimeUtils.showToastResourceShort(this, R.string.link_commit_fail);
                }
            }
        }
    }

    @Override
    public void onRetry() {
        // 等待框
        if(dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showWaitDialog(this);

        new ServantJoinClubLoader(info, handler, 0).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginAllowed = false;
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.servant_apply_band_club);

        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(R.string.club_detail_servant_join);
        title.setGravity(Gravity.CENTER);

        Button moreButton = (Button) findViewById(R.id.more);
        styleButton(moreButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, R.color.black_1a1a1a, R.style.textsize_42px, R.string.club_detail_servant_join_notify);
        moreButton.setVisibility(View.VISIBLE);

        // Both extras come from the launching Intent; when missing they are null, and the null
        // club id would then also go into info.club_id.
        clubId = getIntent().getStringExtra("club_id");
        clubName = getIntent().getStringExtra("club_name");
        info.club_id = clubId;

        initViews();
        // Called last, so the loader starts only after the views it updates exist.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
