/*
 * Shows the evaluation details of one mall order. onCreate stores the order_id and order_num
 * extras in evaluateInfo, shows a blank state, and calls onRetry, which starts a
 * MallEvaluateDetailTask with that object. Its reply, message 0, clears the load guard and either
 * binds the views, when msg.obj is non-null, or shows state 1. bindViews creates the views and
 * adapters on its first call only, then refills them from evaluateInfo each time. Tapping a
 * picture opens a full-screen pager over evaluate_pics.
 */
package cn.pelranor.zsyl.qmdd.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.ImageRequest2;
import app.mall.ProductViewHelper;
import app.mall.loader.MallEvaluateDetailTask;
import app.order.MarkRatingAdapter;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.MallEvaluateInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

/**
 * 商城评价详情
 */
public class MallOrderEvaluateActivity extends NetworkTipsBaseActivity {
    /**
     * Tag for the log line written for each handler message.
     */
    private final String logTag = MallOrderEvaluateActivity.class.getSimpleName();
    MallEvaluateInfo evaluateInfo = new MallEvaluateInfo();
    View productItem;
    TextView evaluateContent;
    TextView evaluateTime;
    GridView picGrid;
    LinearLayout markList;
    MarkRatingAdapter markAdapter;
    PictureGridAdapter picAdapter;
    ImageRequest2 imageOptions;
    /**
     * Non-null while the detail load is running; onRetry returns at once until message 0 clears
     * it.
     */
    Thread loadThread;

    @Override
    public void LoginClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    ItemClickListener picListener = new ItemClickListener() {
        // position is the start index in the pager; the second value is not used.
        @Override public void onItemClick(int position, int data) {
            Intent intent = new Intent(MallOrderEvaluateActivity.this, PicShowViewPagerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("f_con", "");
            intent.putExtra("pre", 1);
            intent.putStringArrayListExtra("data", evaluateInfo.evaluate_pics);
            startActivityForResult(intent, 1003);
        }
    };

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(logTag, AppState.currentPageTag + " msg=" + msg.what);
        if (msg.what == 0) {// 评价详情 加载
            if (dialog != null) {
                dialog.dismiss();
            }
            loadThread = null;
            if (msg.obj != null) {
                bindViews();
                showState(0);
            } else {
                showState(1);
            }
        }
    }

    @Override
    public void onRetry() {
        // A retry while a load is running is ignored.
        if (loadThread != null) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new MallEvaluateDetailTask(evaluateInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.mall_mine_evaluate_detail);
        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.mall_evaluate_detail); // 订单评价详情
        Intent intent = getIntent();
        // Both identifiers go into evaluateInfo, which is the object handed to the detail task.
        evaluateInfo.order_id = intent.getStringExtra("order_id");
        evaluateInfo.order_num = intent.getStringExtra("order_num");

        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        // Shows state 2 with an empty message until the first reply.
        showStateWithMessage(2, "");
        onRetry();
    }

    private void bindViews() {
        // productItem stays null until the first successful bind, so the views and adapters are
        // set up only once.
        if (productItem == null) {
            productItem = findViewById(R.id.mall_mine_detail_product_item);
            evaluateContent = (TextView) findViewById(R.id.order_evaluate_show);
            evaluateTime = (TextView) findViewById(R.id.evaluate_time);

            markList = (LinearLayout) findViewById(R.id.mark_listview);
            markAdapter = new MarkRatingAdapter(markList, this, false);

            // Cover side is 8.2 times the base spacing in integer math, and picture cells are 6
            // times it; for example, spacing 10 gives 82 and 60.
            int coverSize = spacing * 82 / 10;
            imageOptions = new ImageRequest2(coverSize, coverSize).setOriginal(false);
            // The image request shares the mark adapter's pendingLoads object as its cacheKeys.
            imageOptions.cacheKeys = markAdapter.pendingLoads;
            int picSize = spacing * 6;
            picGrid = (GridView) findViewById(R.id.evaluate_pic_grid);
            picAdapter = new PictureGridAdapter(this, picListener, 0);
            // The grid is read-only, so there is no add tile, and column width matches the cell
            // size.
            picAdapter.setShowAddButton(false);
            picAdapter.setItemSize(picSize);
            picGrid.setColumnWidth(picSize);
            picGrid.setAdapter(picAdapter);
        }
        // The product row, marks, text, hint, pictures and time are refilled on every successful
        // load.
        ProductViewHelper.bindProductItem(this, productItem, evaluateInfo, imageOptions, false);
        markAdapter.setItems(evaluateInfo.mark_array);

        evaluateContent.setText(evaluateInfo.evaluate_content);
        evaluateContent.setHint(evaluateInfo.evaluate_content_hint);

        picAdapter.setItems(evaluateInfo.evaluate_pics);
        evaluateTime.setText(evaluateInfo.evaluate_time);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both adapters and interrupts a detail load that is still running.
        if (markAdapter != null) {
            markAdapter.clear();
            markAdapter = null;
        }
        if (picAdapter != null) {
            picAdapter.clearCache();
            picAdapter = null;
        }
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
    }
}
