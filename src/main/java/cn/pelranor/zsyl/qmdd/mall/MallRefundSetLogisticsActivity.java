/*
 * Lets the user enter the courier company and tracking number for a return shipment. onCreate
 * takes order_num into logisticsInfo and, if the shared company list is still empty, starts a
 * LogisticListThread to fetch it. onRetry then loads any logistics already saved (reply what 0),
 * and the result fills the address, company and number fields. The company is picked from a popup
 * built on the LogisticListThread lists. Saving sends logisticsInfo through AddRefundLogisticsTask
 * (reply what 1); on success the three values go back to the caller with RESULT_OK and the page
 * closes. The loader, the picker and the submit task all work on the one logisticsInfo object.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.mall.loader.AddRefundLogisticsTask;
import app.mall.loader.RefundLogisticsLoader;
import app.task2.LogisticListThread;
import app.text.FormatUtils;
import app.ui2.ListPopupMenu;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundLogisticsInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

// 填写退换货物流单号
public class MallRefundSetLogisticsActivity extends NetworkTipsBaseActivity {

    TextView addressView;
    Button companyButton;  // 物流公司名称
    EditText logisticsNoEdit;  // 物流单号
    ListPopupMenu companyPicker;  // 选择:快递名称
    /**
     * Index into the shared LogisticListThread lists. It starts at 0 and is passed to the popup as
     * the highlighted entry.
     */
    int selectedCompanyIndex;
    MallRefundLogisticsInfo logisticsInfo = new MallRefundLogisticsInfo();
    private Thread submitThread;

    @Override
    public void LoginClick(View v){
        switch (v.getId()){
            case R.id.back:  /* 返回 */
                closeActivity(false);
                break;
            case R.id.bottom_btn:  // 保存
                if(dialog != null) dialog.dismiss();
                // Only the tracking number is read here, trimmed. The company name and id come
                // from the picker or from the earlier load.
                logisticsInfo.ret_logistics = logisticsNoEdit.getText().toString().trim();
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                submitThread = new AddRefundLogisticsTask(logisticsInfo, handler, 1);
                submitThread.start();
                break;
            case R.id.company:  // 选择快递公司
                // Any open popup is closed before a new one is built, so only one is ever shown.
                if (companyPicker != null) {
                    companyPicker.dismiss();
                }
                // Rebuilt from the static name list on each tap, so a list that finished loading
                // after onCreate is still offered.
                companyPicker = new ListPopupMenu(this
                        , companyButton
                        , LogisticListThread.logisticNames
                        , getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.orange)
                        , getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white)
                        , selectedCompanyIndex
                        , 0
                        , getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black)
                        , getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black)
                        , companyButton.getTextSize()
                        , new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        selectedCompanyIndex = position;

                        // The same position indexes both logisticNames and logisticList, so the
                        // two lists must hold their companies in the same order.
                        logisticsInfo.ret_logistics_name = (String) LogisticListThread.logisticNames.get(position);
                        logisticsInfo.ret_logistics_id = ((BaseBean) LogisticListThread.logisticList.get(selectedCompanyIndex)).f_id;

                        companyButton.setText(logisticsInfo.ret_logistics_name);
                        companyPicker.dismiss();
                        // Dropping the reference makes the next tap build a fresh popup rather
                        // than dismiss this one again.
                        companyPicker = null;
                    }
                }, companyButton);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg){
        switch (msg.what) {
            case 0: /* 退货物流信息回调 */
                if(dialog != null) dialog.dismiss();
                // On success the loaded values fill the form; any failure shows state 1.
                if(msg.arg1 == 0) {
                    addressView.setText(HtmlUtils.fromHtml(logisticsInfo.refund_address));
                    companyButton.setText(logisticsInfo.ret_logistics_name);
                    logisticsNoEdit.setText(logisticsInfo.ret_logistics);
                    showState(0);
                }else{
                    showState(1);
                }
                break;
            case 1: // 提交物流信息
                if(dialog != null) dialog.dismiss();
                submitThread = null;
                if (msg.arg1 == 0) {
                    Intent intent = new Intent();
                    // Returns the saved values. MallRefundDetailActivity reloads on request 1017
                    // no matter what these extras hold.
                    intent.putExtra("ret_logistics", logisticsInfo.ret_logistics);
                    intent.putExtra("ret_logistics_id", logisticsInfo.ret_logistics_id);
                    intent.putExtra("ret_logistics_name", logisticsInfo.ret_logistics_name);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    DateTimeUtils.showErrorToast(this, msg.obj.toString());
                }
                break;
        }
    }

    @Override
    public void onRetry(){
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // The loader fills logisticsInfo for the order_num set in onCreate, then replies with what
        // 0.
        submitThread = new RefundLogisticsLoader(logisticsInfo, handler, 0);
        submitThread.start();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result counts: for request 1021 the "result" string becomes the
        // tracking number.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1021:
                if (data != null) {
                    String qrCode = FormatUtils.nullToEmpty(data.getStringExtra("result"));
                    logisticsNoEdit.setText(qrCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.refund_detail_logistics);
        addBottomView(R.layout.layout_bottom_button_wm);

        Intent intent = getIntent();
        // Key that the detail screen supplies, taken from the refund number.
        logisticsInfo.order_num = intent.getStringExtra("order_num");

        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.mall_refund_set_logistic);
        ((Button)findViewById(R.id.bottom_btn)).setText(R.string.ok_btn);

        addressView = (TextView)findViewById(R.id.address);
        companyButton = (Button)findViewById(R.id.company);
        logisticsNoEdit = (EditText)findViewById(R.id.logistics_no);
        // The company list is static and shared, so it is fetched only while empty and reused on
        // later visits.
        if(LogisticListThread.logisticList.size() == 0){
            dialog = DialogUtil.showWaitDialog(this);
            LogisticListThread logisticListThread = new LogisticListThread(handler, 2);  // 加载快递公司列表
            logisticListThread.start();
        }

        // Puts the page in state 2 until the saved logistics load.
        showStateWithMessage(2, "");
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
