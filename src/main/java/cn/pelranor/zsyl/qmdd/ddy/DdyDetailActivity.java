/*
 * Shows one item's details across four swipeable tab pages. onCreate copies the service code and
 * type id from the launching Intent into the shared DdyDetailInfo. It then starts a loader thread
 * that fills that same object and posts message 0 back. Only then are the tab pages built, because
 * some of them take ids that come from the loaded detail. The tab buttons and switchTab keep
 * currentTab, the button colours and the visible screen in step, and the more button opens a share
 * popup whose report choice comes back as message 29.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyDetailInfo;
import cn.pelranor.zsyl.qmdd.mall.MallDetailPopup;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;

import app.ddy.ServiceDetailView;
import app.ddy.SportDateBookView;
import app.ddy.task.LoadDdyDetailThread;
import app.report.task.ApplyReportThread;
import app.text.FormatUtils;
import app.ui2.EvaluateListPage;
import app.ui2.SharePopup;

/**
 * 地点游详情页
 */
public class DdyDetailActivity extends NetworkTipsBaseActivity {
    /**
     * Index of the visible tab, 0 to 3. It matches both the button order and the order in which
     * pages are added to tabLayout, and starts at 0 because initTabButtons highlights the first
     * button.
     */
    int currentTab = 0;

    MyScrollLayout tabLayout;
    SportDateBookView inforFragment;
    ServiceDetailView serveFragment;
    EvaluateListPage discussFragment;
    MallDetailPopup mallFragment;
    SharePopup morePopup;
    Button inforBtn, discussBtn, describeBtn, recommentBtn;
    int selectedColor, normalColor;


    /**
     * Shared with the loader thread and every tab page: onCreate sets nid and t_typeid, the loader
     * fills in the rest, and a name that is still empty after loading sends the screen to
     * showDeleteNotice.
     */
    DdyDetailInfo detailInfo = new DdyDetailInfo();

    /**
     * Sets all four buttons to normalColor, then highlights only the one for newVi; an index
     * outside 0 to 3 leaves none highlighted.
     */
    private void updateTabColors(int oldV, int newVi) {
        inforBtn.setTextColor(normalColor);
        discussBtn.setTextColor(normalColor);
        describeBtn.setTextColor(normalColor);
        recommentBtn.setTextColor(normalColor);

        switch (newVi) {
            case 0:
                inforBtn.setTextColor(selectedColor);
                break;
            case 1:
                discussBtn.setTextColor(selectedColor);
                break;
            case 2:
                describeBtn.setTextColor(selectedColor);
                break;
            case 3:
                recommentBtn.setTextColor(selectedColor);
                break;
            default:
                break;
        }
    }

    private void initTabButtons() {
        inforBtn = findViewById(R.id.infor_btn);
        inforBtn.setText(R.string.serve_detail_title);
        discussBtn = findViewById(R.id.discuss_btn);
        discussBtn.setText(R.string.detail_btn);
        describeBtn = findViewById(R.id.describe_btn);
        describeBtn.setText(R.string.evaluate);
        recommentBtn = findViewById(R.id.recomment_btn);
        recommentBtn.setText(R.string.livedetail_mall);

        selectedColor = getResources().getColor(R.color.orange_ff7e00);
        normalColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);

        inforBtn.setTextColor(selectedColor);
        inforBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 0) {
                    tabLayout.setToScreen(0);
                    switchTab(currentTab, 0);
                }
            }
        });
        discussBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tabs 1 to 3 ignore taps while the name is empty, so they cannot be opened before
                // initTabViews has built the pages or when no item was loaded; tab 0 has no such
                // check.
                if (FormatUtils.nullToEmpty(detailInfo.name).length() == 0)
                    return;
                if (currentTab != 1) {
                    tabLayout.setToScreen(1);
                    switchTab(currentTab, 1);
                }
            }
        });
        describeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormatUtils.nullToEmpty(detailInfo.name).length() == 0)
                    return;
                if (currentTab != 2) {
                    tabLayout.setToScreen(2);
                    switchTab(currentTab, 2);
                }
            }
        });
        recommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FormatUtils.nullToEmpty(detailInfo.name).length() == 0)
                    return;
                if (currentTab != 3) {
                    tabLayout.setToScreen(3);
                    switchTab(currentTab, 3);
                }
            }
        });
    }

    /**
     * Each page is created once behind a null check, so a repeated detail-loaded message adds no
     * duplicate views. The add order fixes the screen indexes (0 info, 1 service detail, 2
     * evaluations, 3 mall), and the buttons and switchTab depend on that order.
     */
    private void initTabViews() {
        tabLayout = findViewById(R.id.view_pager);
        if (inforFragment == null) {
            inforFragment = new SportDateBookView(this, detailInfo);
            tabLayout.addView(inforFragment.getView());
        }
        if (serveFragment == null) {
            serveFragment = new ServiceDetailView(this, detailInfo);
            tabLayout.addView(serveFragment.getView());
        }
        if (discussFragment == null) {
            // Built here rather than in onCreate because id and order_type are only filled in once
            // the detail has loaded.
            discussFragment =
                    new EvaluateListPage(this, detailInfo.id, detailInfo.order_type, detailInfo.t_typeid);
            tabLayout.addView(discussFragment.getView());
        }
        if (mallFragment == null) {
            // The from_gfid extra defaults to 0 when the caller did not set it.
            int gfid = getIntent().getIntExtra("from_gfid", 0);
            mallFragment =
                    new MallDetailPopup(this, gfid, "7", detailInfo.nid,
                            baseLayout);
            tabLayout.addView(mallFragment.getView());
        }
    }

    private void showDiscussTab() {
    }

    /**
     * Reloads the evaluation list by the current name on every switch to tab 2, and does nothing
     * if the pages were never built.
     */
    private void loadEvaluate() {
        if (discussFragment == null)
            return;
        discussFragment.loadData(detailInfo.name);
    }

    private void loadInfor() {}

    private void loadMall() {
        if (mallFragment == null)
            return;
        // Unlike the evaluation tab, the mall page only loads when it has no data yet.
        mallFragment.loadIfEmpty();
    }

    @Override
    public void LoginClick(View v) {
        int v_id = v.getId();
        if (v_id == R.id.back)
            closeActivity(false);
        else if (v_id == R.id.more) {
            // Sharing needs the loaded map with a pic entry, so before loading, or without a
            // picture, the button does nothing. An existing popup is dismissed and reused rather
            // than rebuilt, and the handler it gets routes its report choice back here as message
            // 29.
            if (detailInfo.map == null || detailInfo.map.get("pic") == null)
                return;
            if (morePopup != null) {
                morePopup.dismissAll();
            }
            morePopup = morePopup == null ? new SharePopup(this, detailInfo.map, handler) : morePopup;
            morePopup.showWithParams(detailInfo.map);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0: // detail loaded
                if (dialog != null)
                    dialog.dismiss();
                // An empty name after loading means no item came back, so the notice is shown
                // instead of building the tab pages.
                if (FormatUtils.nullToEmpty(detailInfo.name).length() == 0)
                    showDeleteNotice();
                else
                    initTabViews();
                break;
            case 29: // report chosen from the share popup
                if (msg.arg1 == 2) {
                    // arg1 2 is the report choice; its id and title come from the share map, which
                    // LoginClick already checked before the popup could open.
                    ApplyReportThread.startReportActivity(this, detailInfo.report_type,
                            detailInfo.map.get("id"), detailInfo.map.get("title"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1016: // address selected
                if (data != null && data.getParcelableExtra("address") != null)
                    if (mallFragment != null)
                        mallFragment.setAddress((MallAddressInfo) data.getParcelableExtra("address"));
                break;
            case 1021:
                // Request 1021 makes the info page reload and sets the inherited returnResult
                // flag.
                inforFragment.reloadAfterClear();
                returnResult = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.head_detail);
        setContentLayout(R.layout.view_pager);

        Intent infor = getIntent();
        // Both values are set before the loader starts because the loader receives this same
        // detailInfo object. Its message code 0 matches the case in handleCustomMessage.
        detailInfo.nid = infor.getStringExtra("service_code");
        detailInfo.t_typeid = infor.getIntExtra("t_typeid", 0);
        initTabButtons();
        dialog = DialogUtil.showWaitDialog(this);
        new LoadDdyDetailThread(detailInfo, handler, 0).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only pages that were actually created are dismissed; each stays null until initTabViews
        // builds it, and the popup until the more button does.
        if(inforFragment != null)
            inforFragment.dismissDialog();
        if(serveFragment != null)
            serveFragment.dismissDialog();
        if(discussFragment != null)
            discussFragment.dismissDialog();
        if(mallFragment != null)
            mallFragment.dismissDialog();
        if(morePopup != null){
            morePopup.dismissAll();
            morePopup = null;
        }
    }

    /**
     * A switch to the tab already shown is ignored. Otherwise it recolours the buttons, records
     * newView and runs the per-tab step, where only tabs 2 and 3 start loading. Callers move
     * tabLayout to the screen themselves before calling.
     */
    public void switchTab(int currentView, int newView) {
        if (newView != currentView) {
            updateTabColors(currentView, newView);
            currentTab = newView;
            switch (newView) {
                case 0:
                    loadInfor();
                    break;
                case 1:
                    showDiscussTab();
                    break;
                case 2:
                    loadEvaluate();
                    break;
                case 3:
                    loadMall();
                    break;
            }
        }
    }
}
