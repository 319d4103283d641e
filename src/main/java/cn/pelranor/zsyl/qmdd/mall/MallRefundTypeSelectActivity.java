/*
 * Lets the user choose between refund only and return-and-refund for one order. onCreate reads the
 * order id, number and type from the intent, then onRetry starts a RefundTypeLoader whose reply
 * binds the product row. Either choice opens MallApplyRefundActivity with refund_type 1 or 2 under
 * request 1021. When that screen returns RESULT_OK, this page records it and closes, passing
 * RESULT_OK back to its own caller.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.image.ImageCache;
import app.imageload.ImageRequest2;
import app.mall.ProductViewHelper;
import app.mall.loader.RefundTypeLoader;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundTypeSelectInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class MallRefundTypeSelectActivity extends NetworkTipsBaseActivity {
    CheckBox refundOnlyCheck, returnProductCheck;
    View productItemView;

    /**
     * Filled by RefundTypeLoader and then bound to the product row. Its id, order_num and
     * order_type come from the intent.
     */
    MallRefundTypeSelectInfo refundInfo = new MallRefundTypeSelectInfo();

    Thread loadThread;
    ImageRequest2 imageOptions;
    /**
     * Becomes true only after the apply screen reports RESULT_OK; closeActivity then sets
     * RESULT_OK for this page's caller.
     */
    boolean resultOk = false;
    ArrayList imageList = new ArrayList(); // 用来保存图片

    @Override
    public void LoginClick(View v){
        switch (v.getId()){
            case R.id.back:  /* 返回 */
                closeActivity(false);
                break;
            case R.id.refund_only: // 仅退款
                Intent intent = new Intent(this, MallApplyRefundActivity.class);
                intent.putExtra("order_id", refundInfo.id);
                intent.putExtra("order_num", refundInfo.order_num);
                // 1 asks the apply screen for refund only; the other button sends 2 for
                // return-and-refund.
                intent.putExtra("refund_type", 1);
                startActivityForResult(intent, 1021);
                break;
            case R.id.return_product: // 退货退款
                Intent returnIntent = new Intent(this, MallApplyRefundActivity.class);
                returnIntent.putExtra("order_id", refundInfo.id);
                returnIntent.putExtra("order_num", refundInfo.order_num);
                returnIntent.putExtra("refund_type", 2);
                startActivityForResult(returnIntent, 1021);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg){
        // arg1 0 shows the goods, whatever msg.what is; a failure shows the retry state.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        loadThread = null;
        if(msg.arg1 == 0) {
            showState(0);
            ProductViewHelper.bindProductItem(this, productItemView, refundInfo, imageOptions, false);
        } else {
            showState(stateRetry);
        }
    }

    @Override
    protected boolean closeActivity(boolean isDirect){
        if(resultOk){
            setResult(RESULT_OK);
        }

        if(!isDirect) {
            finish();
        }

        return isDirect;
    }

    @Override
    public void onRetry(){
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // The loader fills refundInfo and replies with what 0. The handler treats any reply the
        // same way, judging only by arg1.
        loadThread = new RefundTypeLoader(refundInfo, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1021:  // 提交后
                resultOk = true;  // 申请成功了
                closeActivity(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.mall_refund_type_selview);

        Intent intent = getIntent();
        // The order id comes from "data_id" here, whereas the detail page uses "order_id".
        refundInfo.id = FormatUtils.nullToEmpty(intent.getStringExtra("data_id"));  // 订单id
        refundInfo.order_num = intent.getStringExtra("order_num");  // 订单编号
        // Falls back to 361 when the caller passes no order type.
        refundInfo.order_type = intent.getIntExtra("order_type", 361);  // 订单类型

        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.mall_refund_type_title);

        refundOnlyCheck = (CheckBox)findViewById(R.id.cb_refund_only);
        returnProductCheck = (CheckBox)findViewById(R.id.cb_return_product);
        productItemView = findViewById(R.id.mall_mine_detail_product_item);

        int width = 82;
        // spacing comes from the base class and is divided by 10 after multiplying: spacing 20
        // gives 164, and 15 gives 123.
        width = width * spacing/10;
        imageOptions = new ImageRequest2(width, width).setOriginal(false);
        imageOptions.cacheKeys = imageList;  // 图片集合

        showStateWithMessage(2, "");
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the product bitmaps collected through imageOptions.cacheKeys once the base class
        // has finished tearing down.
        ImageCache.recycleBitmaps(imageList);
    }
}
