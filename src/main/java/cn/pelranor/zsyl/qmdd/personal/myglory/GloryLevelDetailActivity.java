/*
 * Shows the detail of one glory level. The screen is first filled from intent extras and then
 * refreshed by a LevelDetailThread. When the level's state is 1, the user can upgrade it through a
 * LevelUpgradeThread, and if the upgrade returns an order, PayActivity opens. Both threads are
 * handed the shared levelInfo and the handler, and they reply with message 0 (detail) or 1
 * (upgrade). handleCustomMessage then dismisses the wait dialog and either rebinds the views or
 * moves on. After a successful upgrade, returnResult makes closeActivity send project_id and
 * level_id back with RESULT_OK. A RESULT_OK from the payment screen reloads the detail.
 */
package cn.pelranor.zsyl.qmdd.personal.myglory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryLevelInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.glory.task.LevelDetailThread;
import app.glory.task.LevelUpgradeThread;

import app.text.FormatUtils;

public class GloryLevelDetailActivity extends NetworkTipsBaseActivity {

    @Override
    public void LoginClick(View v) {
        // Fast repeated clicks are dropped. The upgrade also requires state 1, which is the same
        // condition under which bindLevelData shows the bottom button.
        if (isDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == R.id.bottom_btn){    // 升阶
            if (levelInfo.state == 1) {
                if (dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialog(this);
                // The upgrade reply comes back as message 1, which keeps it apart from the detail
                // load handled under message 0.
                loadThread = new LevelUpgradeThread(levelInfo, handler,1);
                loadThread.start();
            }
        }
    }

    TextView levelNameView,levelScoreView,levelStateView,levelShowView,gloryStateView,gloryFeeView,gloryTimeView;
    View timeView;
    Button bottomButton;
    /**
     * Seeded from the intent in onCreate and read by bindLevelData after each reply, so the
     * on-screen values always come from this one object.
     */
    GloryLevelInfo levelInfo = new GloryLevelInfo();
    int blackColor,grayColor,orangeColor,greenColor;
    private void initViews(){
        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.glory_level_detail);
        findViewById(R.id.layout_bottom_button_wm).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        levelNameView = (TextView) findViewById(R.id.level_name);
        levelScoreView = (TextView) findViewById(R.id.level_score);
        levelStateView = (TextView) findViewById(R.id.level_state);
        levelShowView = (TextView) findViewById(R.id.level_show);
        gloryStateView = (TextView) findViewById(R.id.glory_state);
        gloryFeeView = (TextView) findViewById(R.id.glory_fee);
        gloryTimeView = (TextView) findViewById(R.id.glory_time);
        timeView = findViewById(R.id.glory_time_view);
        bottomButton = (Button) findViewById(R.id.bottom_btn);
        bottomButton.setText(R.string.glory_apply);
        blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        grayColor = getResources().getColor(R.color.gray_909090);
        orangeColor = getResources().getColor(R.color.orange_ff7e00);
        greenColor = getResources().getColor(R.color.green_00c25e);
        bindLevelData();
    }

    /**
     * Maps the state to colours, text and a badge. State 2 gives orange number and title,
     * glory_state1, glory_3 and a visible time row. State 1 gives green numbers with a black
     * title, glory_state2, glory_2 and a visible bottom button. Any other value, including the
     * default 0, gives gray, glory_state3 and glory_1.
     */
    private void bindLevelData(){
        int numColor = grayColor;
        int titleColor = blackColor;
        int stateRes = 0;
        int bgRes = 0;
        if (levelInfo.state == 2){
            numColor = orangeColor;
            titleColor = numColor;
            stateRes = R.string.glory_state1;
            bgRes = R.drawable.glory_3;
        }else if (levelInfo.state == 1){
            numColor = greenColor;
            stateRes = R.string.glory_state2;
            bgRes = R.drawable.glory_2;
        }else {
            stateRes = R.string.glory_state3;
            bgRes = R.drawable.glory_1;
        }
        levelNameView.setBackgroundResource(bgRes);
        levelNameView.setText(levelInfo.level_name);
        levelNameView.setTextColor(titleColor);
        levelScoreView.setText(getString(R.string.glory_score_show,levelInfo.score));
        levelStateView.setText(stateRes);
        levelStateView.setTextColor(numColor);
        levelShowView.setText(getString(R.string.glory_reg_level_show,levelInfo.project_name,levelInfo.level_name,levelInfo.score));
        gloryStateView.setText(stateRes);
        gloryStateView.setTextColor(numColor);
        // A null fee leaves the text that was already on the view.
        if (levelInfo.fee!=null){
            gloryFeeView.setText(levelInfo.fee);
        }
        if (levelInfo.state==2) {
            gloryTimeView.setText(levelInfo.grade_achieve_time);
            timeView.setVisibility(View.VISIBLE);
        }else{
            timeView.setVisibility(View.GONE);
        }
        bottomButton.setVisibility(levelInfo.state==1?View.VISIBLE:View.GONE);
    }

    Thread loadThread;
    /**
     * Request code for PayActivity. onActivityResult matches it before it reloads.
     */
    final int pendingFlag = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.glory_level_detail);
        addBottomView(R.layout.layout_bottom_button_wm);

        // Missing extras fall back to 0 or null, and a state of 0 takes the else branch in
        // bindLevelData.
        levelInfo.level_id = getIntent().getIntExtra("level_id",0);
        levelInfo.level_name = getIntent().getStringExtra("level_name");
        levelInfo.project_id = getIntent().getIntExtra("project_id",0);
        levelInfo.project_name = getIntent().getStringExtra("project_name");
        levelInfo.score = getIntent().getIntExtra("score",0);
        levelInfo.state = getIntent().getIntExtra("state",0);

        // initViews ends by calling bindLevelData, so the intent data is visible before the
        // network reply arrives.
        initViews();
        onRetry();
    }

    @Override
    protected boolean closeActivity(boolean canCancel) {
        if (returnResult){
            Intent intent = new Intent();
            intent.putExtra("project_id",levelInfo.project_id);
            intent.putExtra("level_id",levelInfo.level_id);
            setResult(RESULT_OK,intent);
        }
        if (!canCancel)
            finish();
        return true;
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what){
            case 0:
                if (dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 0 means success. For any other value, msg.obj is used as the error text and
                // must not be null.
                if (msg.arg1 == 0){
                    bindLevelData();
                }else{
                    DateTimeUtils.showErrorToast(this,msg.obj.toString());
                }
                loadThread = null;
                break;
            case 1:
                if (dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
                // Cleared before onRetry may run, so the new detail thread replaces a finished
                // one.
                loadThread = null;
                if (msg.arg1 == 0){
                    returnResult = true;
                    // A null or empty order_num means there is nothing to pay, so the detail is
                    // reloaded. An order with an order_type of 0 or less opens nothing.
                    if (FormatUtils.nullToEmpty(levelInfo.order_num).length()==0){
                        onRetry();
                    }else{
                        // 转向支付订单页面
                        if (levelInfo.order_type > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("order_num", levelInfo.order_num);
                            intent.putExtra("price", levelInfo.fee);
                            intent.putExtra("bean", 0);
                            intent.putExtra("order_type", levelInfo.order_type);
                            intent.putExtra("from", 0);
                            intent.setClass(this, PayActivity.class);
                            startActivityForResult(intent, pendingFlag);
                        }
                    }
                }
                // This toast runs on both success and failure, so msg.obj is expected to be
                // non-null for either result.
                DateTimeUtils.showErrorToast(this,msg.obj.toString());
                break;
        }
    }

    @Override
    public void onRetry() {
        // Unlike the upgrade path, this does not check loadThread, so each call starts a new
        // detail thread and overwrites the field.
        if (dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new LevelDetailThread(levelInfo,handler,0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==pendingFlag && resultCode==RESULT_OK){
            onRetry();
        }
    }
}
