/*
 * Shows and submits the registration form for one event. onCreate copies the event ids, name and
 * fee from the launching Intent into a shared EventEnterInfo, builds a BaseTypeFormAdapter over
 * the edit list, and calls onRetry to start an EventRegistrationLoader. Tapping a row whose
 * display state is 32 starts an EventApplyTask with that same EventEnterInfo. Both threads report
 * to the handler, and handleCustomMessage tells them apart by what: 0 is the load result and 1 is
 * the submit result. loadThread works as a busy flag: it is set when a thread starts and cleared
 * in the handler, and no new load or submit starts while it is set. onActivityResult writes
 * picture and area picker results back into the form rows.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.net.EventApplyTask;
import app.event.net.EventRegistrationLoader;

import app.ui2.ItemClickListener;

import app.basetype.BaseTypeFormAdapter;

import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.event.bean.EventEnterInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

/**
 * 报名信息填写
 */
public class EventRegistrationInformationActivity extends NetworkTipsBaseActivity {

    // 标题
    TextView titleView;

    // 活动标题
    TextView eventTitleView;

    // 列表
    BaseTypeFormAdapter listAdapter;

    // 当前位置
    private int currentPos =0;

    // 加载数据
    Thread loadThread;
    // 信息
    EventEnterInfo enterInfo = new EventEnterInfo();

    // 软键盘
    private InputMethodManager inputMethodManager;
    // 报名数据
    String applyDataJson;
    //   实名信息
    String realInfoJson;

    /**
     * 初始化点击监听
     */
    @Override
    public void LoginClick(View v){
        // Only the back button is handled here; the submit action comes from the form row click
        // listener.
        if (v.getId() == R.id.back) {
            // 返回按钮
            closeActivity(false);
        }
    }


    @Override
    public void handleCustomMessage(Message msg) {
        // For both results, arg1 0 means success.
        switch (msg.what) {
            case 0: { // 加载数据
                if(dialog != null) {
                    dialog.dismiss();
                }
                if(msg.arg1 == 0) { // 正常情况
                    // show_data comes from the shared enterInfo that the loader was given, and it
                    // replaces the form rows.
                    listAdapter.replaceItems(enterInfo.show_data,false);
                }else {
                    // An error toast appears only when obj is a String; any other failure just
                    // closes the wait dialog with no message.
                    if (msg.obj != null && msg.obj instanceof String) {
                        DateTimeUtils.showErrorToast(this, msg.obj.toString());
                    }
                }
                // Clearing the flag lets onRetry or the submit row start a new thread.
                loadThread = null;
            }
            break;
            case  1:{//提交
                if (dialog != null )
                    dialog.dismiss();
                // The flag is cleared before the result is checked, so a failed submit can be
                // tapped again.
                loadThread=null;
                // When obj is null, nothing further happens, even when arg1 is 0.
                if(msg.obj != null) {
                    if (msg.arg1 == 0) { // 正常情况
                        // 有待付款订单时跳转付款
                        if(enterInfo.pay_order_num.length()>0){
                            // A non-empty pay_order_num means an unpaid order exists, so
                            // PayActivity gets its number, the fee passed in by the caller, and
                            // the order type.
                            Intent intent=new Intent(this, PayActivity.class);
                            intent.putExtra("order_num",enterInfo.pay_order_num);
                            intent.putExtra("price",enterInfo.show_fee);
                            intent.putExtra("order_type",enterInfo.order_type);
                            startActivity(intent);
                        }else{
                            // 否则跳转到申请记录
                            Intent intent=new Intent(this, EventMineApplyDetailActivity.class);
                            // With nothing to pay, the apply record is opened by the order number
                            // instead.
                            intent.putExtra("order_num",enterInfo.order_num);
                            startActivity(intent);

                        }
                        // 关闭当前页面
                        returnResult = true;
                        // returnResult is set before closing, as in request code 1021 below.
                        closeActivity(false);

                    } else {
                        // Unlike case 0, obj is cast to String here without a type check.
                        DateTimeUtils.showErrorToast(this,(String) msg.obj);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onRetry(){
        // 如果在加载,返回
        if (loadThread != null) {
            // While a load or submit thread is running, a retry is ignored.
            return;
        }

        // 显示等待对话框
        if (dialog != null) {
            dialog.dismiss();
        }
        // Any old dialog is closed first, so only one wait dialog is ever on screen.
        dialog = DialogUtil.showWaitDialog(this);

        // 加载数据
        loadThread = new EventRegistrationLoader(enterInfo,handler, 0);
        // The loader reports back with what 0 and is handled in case 0 of handleCustomMessage.
        loadThread.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers leave the form unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // For 1003, the returned "pic" list replaces all images of the row at currentPos,
            // which is the row tapped last.
            case 1003:
            {
                // 选择照片返回
                if(data != null && data.getStringArrayListExtra("pic") != null) {
                    // 取出图片并显示
                    ((BaseTypeInforBean) listAdapter.items.get(currentPos)).getImgs().clear();
                    ((BaseTypeInforBean) listAdapter.items.get(currentPos)).getImgs().addAll(data.getStringArrayListExtra("pic"));
                    listAdapter.refreshItem(currentPos);
                }
            }
            break;
            // For 1004, a single photo path replaces the row images. A null extra becomes empty
            // through nullToEmpty, and a blank path is ignored.
            case 1004: {
                // 照相返回
                if(data != null) {
                    String pic = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                    if(pic.trim().length() > 0) {
                        ((BaseTypeInforBean) listAdapter.items.get(currentPos)).getImgs().clear();
                        ((BaseTypeInforBean) listAdapter.items.get(currentPos)).getImgs().add(pic);
                        listAdapter.refreshItem(currentPos);
                    }
                }
            }
            break;

            // For 1011, the target row comes from the "parent_pos" extra, not from currentPos. A
            // missing extra defaults to -1 and skips the update.
            case 1011:
            {
                // 选择地点
                if (data != null) {
                    int pos = data.getIntExtra("parent_pos", -1);
                    if (pos != -1) {
                        // Every copy of the separator string is removed. For example, "A" +
                        // separator + "B" becomes "AB" before it is set as the row title.
                        String tmp2 = data.getStringExtra("area_str");
                        // 去掉中间的分隔符，地址不需要这个分隔符
                        tmp2 = tmp2.replace(getString(R.string.separate), "");
                        ((BaseTypeInforBean) listAdapter.items.get(pos)).setTitle(tmp2);
                        listAdapter.refreshItem(pos);
                    }
                }
            }
            break;

            // For 1021, the screen closes with returnResult set.
            case 1021:
            {
                returnResult = true;
                closeActivity(false);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       //添加标题头和内容布局
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.event_enter_header);
        // Both header layouts are added before the content layout.
        setContentLayout(R.layout.edit_list_scrollview);
        Intent i = getIntent();

        //获取带过来的参数
        applyDataJson = i.getStringExtra("apply_data_json");
        realInfoJson = i.getStringExtra("real_info_json");
        //赛事id
        enterInfo.activity_id=i.getStringExtra("event_id");
        // activity_id, activity_data_id, show_event and show_fee are stored in enterInfo, which
        // both the loader and the apply task receive.
        enterInfo.activity_data_id=i.getStringExtra("event_data_id");
        enterInfo.show_event=i.getStringExtra("show_event");
        //报名费
        enterInfo.show_fee=i.getStringExtra("show_fee");
        //标题
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        // The title is centred, and the event name goes in a separate header view.
        titleView.setText(R.string.real_infor_authorize);
        titleView.setGravity(Gravity.CENTER);
        //活动标题
        eventTitleView=(TextView)findViewById(R.id.event_title_show);
        //存活动名称
        eventTitleView.setText(enterInfo.show_event);

        // 信息列表
        listAdapter = new BaseTypeFormAdapter((LinearLayout) findViewById(R.id.edit_list_view), this, new ItemClickListener() {
            @Override
            public void onItemClick(int pos, int index) { // 点击某行
                // index is used both to find the row and as the row that later picture results
                // update.
                BaseTypeInforBean disItem = (BaseTypeInforBean) listAdapter.items.get(index);
                // Picture results 1003 and 1004 write into the row tapped last.
                currentPos = index;
                // In edit mode the stored state goes through EditToShowState, so the same case
                // values match in both modes.
                int dis_state = listAdapter.editMode ? BaseTypeBean.EditToShowState(disItem.getState()) : disItem.getState();
                disItem.getType_key();
                // Only display state 32, the submit row, starts any action.
                switch (dis_state) {
                    case 32: { // 点击提交

                        // The same busy flag as onRetry blocks a second submit while any thread is
                        // running.
                        if (loadThread != null) {
                            return;
                        }
                        // 显示等待对话框
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = DialogUtil.showWaitDialogWithMessage(EventRegistrationInformationActivity.this, "");

                        // 申请
                        loadThread = new EventApplyTask(enterInfo, handler, 1);
                        // EventApplyTask reports back with what 1 and is handled in case 1 of
                        // handleCustomMessage.
                        loadThread.start();
                    }
                    break;
                }
            }
        });
        // The values scale with the inherited spacing. For example, spacing 40 gives a divider 2
        // thick with margins of 80 on both sides.
        listAdapter.setDividerWithMargins(spacing / 20, R.color.gray_f3f3f3, spacing * 2, spacing * 2);
        listAdapter.setLayoutOptions(spacing * 10, spacing * 2, R.string.must_input_red);
        // Values in the form are not right-aligned.
        listAdapter.rightAligned = false;

        // 关闭输入法
        if (inputMethodManager != null && titleView != null) {
            inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        }
        // 加载数据
        onRetry();
    }

    @Override
    protected void onDestroy() {
        if (inputMethodManager != null && titleView != null) {
            inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        }
        // The adapter is cleared before the base class tears down the activity.
        listAdapter.clear();
        super.onDestroy();
    }
}
