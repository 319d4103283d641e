/*
 * Shows a game's referee sign-up form: it loads the game details for the "game_id" extra, then
 * lets the user pick project types in a grid, enter a phone number, accept the agreement and
 * submit. A load runs on a worker thread through FriendQuery and comes back as message 0, which
 * fills the views via showEnterInfo. Submitting starts EnterRequestThread, which answers with
 * message 1; on success the result page opens and this one closes. progressDialog is shared by
 * both flows and is dismissed before a new one is shown.
 */
package cn.pelranor.zsyl.qmdd.game;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.data.FriendQuery;
import cn.pelranor.zsyl.qmdd.game.adapter.GameRefereeEnterProjectAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameRefereeEnterInfo;
import cn.pelranor.zsyl.qmdd.game.bean.ServerDetailInfo;
import cn.pelranor.zsyl.qmdd.game.task.EnterRequestThread;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;

public class GameRefereeEnterActivity extends NetworkTipsBaseActivity {

    private final String simpleName = GameRefereeEnterActivity.class.getSimpleName();
    InputMethodManager inputMethodManager;
    /**
     * Only one dialog is tracked at a time; each flow dismisses it before it replaces it.
     */
    private Dialog progressDialog;

    TextView gameTitleView;
    TextView gameTimeView;
    EditText phoneEdit;

    Button bottomButton;
    RelativeLayout rootLayout;

    String gameId;

    SGridView typeGrid;
    GameRefereeEnterProjectAdapter projectAdapter;

    CheckBox agreementCheckBox;

    /**
     * Filled in place by FriendQuery on the worker thread and read by showEnterInfo and the click
     * handlers afterwards.
     */
    GameRefereeEnterInfo enterInfo = new GameRefereeEnterInfo();

    TextView typeTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.game_referee_enter_view);
        addBottomView(R.layout.layout_bottom_button_wm);

        gameId = getIntent().getStringExtra("game_id");

        initViews();
        progressDialog = DialogUtil.showProgressDialog(this, "");
        // onRetry dismisses the dialog shown just above and opens a fresh one.
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = simpleName;
        // The flag is reset before finishing so it closes only one page on one resume.
        if (AppState.finishOnResume) {
            AppState.finishOnResume = false;
            finish();
        }
    }

    /**
     * Non-null while a load runs; onRetry uses it to avoid starting a second load.
     */
    Thread loadThread;

    /**
     * Results come back to handler with what = 0 and are handled in handleMessage.
     */
    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            FriendQuery.loadRefereeEnterInfo(enterInfo, gameId, handler, 0);
            // Cleared after the query call returns, so a later onRetry can start a new load.
            loadThread = null;
        }
    };

    @Override
    public void onRetry() {
        // A retry during a running load is ignored, and no second dialog is opened.
        if (loadThread != null) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = DialogUtil.showProgressDialog(this, "");
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The decor view is null if the window has no content yet; the keyboard is hidden only
        // when there is a window token.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (projectAdapter != null) {
            // Lets the project grid adapter free its resources once the page is gone.
            projectAdapter.release();
        }
        System.gc();
    }


    public void initViews() {

        bottomButton = (Button) findViewById(R.id.bottom_btn);
        bottomButton.setText(R.string.commit_btn);

        TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.game_referee_enter);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        gameTitleView = (TextView) findViewById(R.id.game_title);
        gameTimeView = (TextView) findViewById(R.id.game_time);
        phoneEdit = (EditText) findViewById(R.id.game_phone);

        typeGrid = (SGridView) findViewById(R.id.game_type_selected_grid);

        projectAdapter = new GameRefereeEnterProjectAdapter(this);
        typeGrid.setAdapter(projectAdapter);

        LinearLayout view = (LinearLayout) findViewById(R.id.item_basetype_linear);
        view.setBackgroundResource(cn.pelranor.zsyl.R.drawable.lucid);

        typeTitleView = (TextView) findViewById(R.id.type_title);
        agreementCheckBox = (CheckBox) findViewById(androidx.appcompat.R.id.checkbox);

        // Tapping the whole agreement row flips the checkbox, not just the box itself.
        findViewById(R.id.agreement_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreementCheckBox.isChecked()){
                    agreementCheckBox.setChecked(false);
                }
                else{
                    agreementCheckBox.setChecked(true);
                }
            }
        });
    }

    public void showEnterInfo() {
        gameTitleView.setText(enterInfo.game_name);
        gameTimeView.setText(enterInfo.game_time);

        // The submit button is made visible here, only after the game data has loaded.
        bottomButton.setVisibility(View.VISIBLE);

        // The grid gets the project list from the load, and getSelectedIds later reads the user's
        // picks from the same adapter.
        projectAdapter.setData(enterInfo.datas);

        typeTitleView.setText(getString(R.string.settled_in_agreement_title_show, enterInfo.referee_enter_notice_name));
    }

    @Override
    public void LoginClick(View view) {
        // Every click first hides the soft keyboard if a focused view holds a window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        int id = view.getId();
        if (id == R.id.back) {//返回
            finish();
        } else if (id == R.id.game_phone_band) {
            // Fills the field with the phone on record from the load, or shows a toast if none is
            // stored.
            if (enterInfo.phone.length() == 0) {
                DateTimeUtils.showToastObject(this, R.string.game_enterdetail_user_band_phone_none);
            } else {
                phoneEdit.setText(enterInfo.phone);
            }
        } else if (id == R.id.type_title) {
            Intent intent = new Intent();
            intent.putExtra("title", enterInfo.referee_enter_notice_name);
            intent.putExtra("url", enterInfo.referee_enter_notice);
            intent.setClass(this, EventWebview.class);
            startActivity(intent);
        } else if (id == R.id.bottom_btn) {
            // Nothing is sent until the agreement is checked; a toast explains why.
            if(!agreementCheckBox.isChecked()){
                DateTimeUtils.showToastObject(this, getString(R.string.settled_in_input_agreement_ok));
                return;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            String phone = phoneEdit.getText().toString().trim();
            String type = projectAdapter.getSelectedIds();

            // An empty type selection or an empty phone stops the submit silently, with no request
            // and no new dialog.
            if (type.length() == 0) {
                return;
            }
            if (phone.length() == 0) {
                return;
            }

            progressDialog = DialogUtil.showWaitDialog(this);
            // The result arrives in handleCustomMessage as what = 1.
            new EnterRequestThread(gameId, type, phone, handler, 1).start();
        }
    }


    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // arg1 0 means the load worked. Any other value shows the optional message and
                // closes the page, since the form has nothing to show.
                if (msg.arg1 == 0) {
                    showEnterInfo();
                } else {
                    if (msg.obj != null) {
                        DateTimeUtils.showToastObject(this, (String) msg.obj);
                    }
                    finish();
                }
                break;
            case 1:
                //申请结果
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On success the page closes only when a ServerDetailInfo came back. On failure it
                // stays open so the user can submit again.
                if (msg.arg1 == 0) {
                    if (msg.obj != null) {
                        ServerDetailInfo info = (ServerDetailInfo) msg.obj;
                        Intent intent = new Intent(this, ApplyResultActivity.class);
                        // The result page gets a fixed "dalrizo_type" of 5, and order_num is
                        // filled from getCar_num.
                        intent.putExtra("dalrizo_type", 5);
                        intent.putExtra("state", info.getState());
                        intent.putExtra("state_title", info.getState_name());
                        intent.putExtra("order_num", info.getCar_num());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (msg.obj != null) {
                        DateTimeUtils.showToastObject(this, (String) msg.obj);
                    }
                }
                break;
        }
    }

}
