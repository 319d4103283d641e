/*
 * Loads the list of virtual-coin top-up options, lets the user pick one in a popup, places an
 * order for it and then opens the payment or order-detail screen. It closes itself with RESULT_OK
 * once that screen reports success. A single Handler drives every step: the loader replies with
 * what 8, the popup posts the chosen item with what 9, and the order task replies with what 10.
 * Each step therefore starts only after the previous one has posted its message, and coinInfo is
 * filled by the loader before the popup reads it.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.live.VirtualCoinPopup;
import app.live.task.VirtualCoinExchangeLoader;
import app.live.task.VirtualCoinOrderTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinBean;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinInfo;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class RechangeTransitionActivity extends MyBaseActivity
{
    /**
     * Shared with the loader started in onCreate, which fills datas before it posts what 8; the
     * popup built in that case reads the same object.
     */
    VirtualCoinInfo coinInfo = new VirtualCoinInfo();

    VirtualCoinPopup picker;

    /**
     * Created as a field on the main thread, so every reply from the background tasks is handled
     * on that thread; any exception thrown while handling is printed and dropped, and the activity
     * stays open.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try
            {
                switch (msg.what) {
                    case 8: // 进入充值选择列表
                        // An empty option list leaves nothing to choose, so the activity closes
                        // instead of building a popup; when it is built, it is shown only if the
                        // message's arg2 is 1.
                        if (coinInfo.datas.size() > 0) {
                            picker = new VirtualCoinPopup(
                                    RechangeTransitionActivity.this, coinInfo, handler, 9);
                            picker.finishOnConfirm = true;
                            if (msg.arg2 == 1)
                                picker.show();
                        } else
                            finish();
                        break;
                    case 9: //开始下订单
                        if(dialog != null)
                            dialog.dismiss();
                        // dialog comes from the base class; the previous wait dialog is dismissed
                        // first so only one is on screen while the order is placed.
                        dialog = DialogUtil.showWaitDialogWithMessage(RechangeTransitionActivity.this,
                                "");
                        if(msg.obj != null) {
                            new VirtualCoinOrderTask((VirtualCoinBean) msg.obj, handler, 10)
                                    .start();
                        }
                        break;
                    case 10: // 获取订单返回
                        if(dialog != null)
                            dialog.dismiss();
                        // arg1 10 means an order number came back in obj; arg2 2 sends it to
                        // PayActivity with price, bean and order_type from the data Bundle, and
                        // any other arg2 opens OrderDetailActivity with only the order number.
                        if(msg.arg1 == 10) {
                            // 需要打开支付页或订单详情
                            Intent intent = new Intent();
                            intent.putExtra("order_num", (String) msg.obj);
                            Class cls = OrderDetailActivity.class;
                            if(msg.arg2 == 2){
                                Bundle b = msg.getData();
                                if(b != null) {
                                    intent.putExtra("price", b.getString("price"));
                                    intent.putExtra("bean", b.getInt("bean"));
                                    intent.putExtra("order_type", b.getInt("order_type"));
                                }
                                intent.putExtra("from", 0);
                                cls = PayActivity.class;
                            }
                            intent.setClass(RechangeTransitionActivity.this, cls);
                            startActivityForResult(intent, 1041);
                        } else{
                            // On failure obj carries a message text; without one, a generic
                            // resource string is shown instead.
                            if(msg.obj != null)
                                DateTimeUtils.showToastText(RechangeTransitionActivity.this, (String) msg.obj);
                            else
                                DateTimeUtils.showToastResourceShort(RechangeTransitionActivity.this,
                                        R.string.link_outtime2);
                        }
                        break;
                }
                super.handleMessage(msg);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the screen opened with request 1041 that carries RESULT_OK and
        // success 1 closes the popup and this activity and reports RESULT_OK to the caller.
        if (resultCode == RESULT_OK && requestCode == 1041
                && data.getIntExtra("success", 0) == 1)
        {
            if (picker != null)
                picker.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none);
        new VirtualCoinExchangeLoader(coinInfo, handler, 8, 1).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed here as well, because it is only dismissed in onActivityResult
        // after a successful payment.
        if(picker != null)
            picker.dismiss();
    }


}
