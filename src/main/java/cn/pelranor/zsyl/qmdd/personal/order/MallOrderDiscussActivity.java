/*
 * Lets the user rate and comment on each item of an order, optionally attaching up to nine
 * pictures per item. onCreate shows the order number and time, binds a DiscussAdapter to the list
 * container and starts loadTask. loadTask posts message 0 with a newly created list, which fills
 * the adapter or shows an empty or error state. The submit button starts submitTask, which uploads
 * each item's pictures, sends the item's marks, text and uploaded picture names, and posts 1 on
 * success or 2 on failure. Picture taps either open the picker or the full-size viewer, and their
 * results come back through onActivityResult into the tapped item's picture list.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.OrderDiscussInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.EvaluateApi;

import app.order.DiscussAdapter;

import app.image.FileUploadHelper;

import app.ui2.ItemClickListener;

import app.ui2.PictureGridAdapter;

import app.text.FormatUtils;

import java.util.ArrayList;

public class MallOrderDiscussActivity extends NetworkTipsBaseActivity {
    private final String tag = MallOrderDiscussActivity.class
            .getSimpleName();

    String orderNum,serviceDataId;
    /**
     * Adapter index of the item whose picture grid was tapped last; it stays -1 until the first
     * tap, and picture results are ignored while it is -1.
     */
    int selectedIndex = -1;

    TextView orderNoView, orderTimeView;
    LinearLayout discussListView;
    RelativeLayout bottomView;

    // 评价适配器
    DiscussAdapter discussAdapter;
    /**
     * Shared by the load and the submit workers; it holds whichever one was started last, and
     * onDestroy interrupts it.
     */
    Thread submitThread;

    public Runnable loadTask = new Runnable()    {
        public void run() {
            try {
                ArrayList orderList = new ArrayList();
                // The list rides in msg.obj. An empty list makes message 0 show the "no items to
                // comment" state rather than the error state.
                handler.sendMessage(handler.obtainMessage(0, orderList));
                submitThread = null;
            }catch(Exception e){
                e.printStackTrace();
            }
        }	};


    /**
     * Runs off the main thread. It walks the adapter items in order and stops at the first item
     * whose upload or submission fails, so later items are not sent. Message 1 is posted only when
     * every item succeeded, otherwise message 2.
     */
    public Runnable submitTask  =   new Runnable()    {
        public void run() {
            try {
                //判断图片是上传成功
                boolean flagPic = true;

                String data_id, goods_id;
                boolean succ = true;
                for (int i = 0; i < discussAdapter.items.size(); i++) {
                    OrderDiscussInfo info = (OrderDiscussInfo) discussAdapter.items.get(i);
                    goods_id = info.getGoods_id();
                    data_id = info.getData_id();
                    String mark_str = EvaluateApi.getMarkJson(info.getMark_array());
                    String discuss_content = info.getDiscuss_content();

                    //上传评价图
                    ArrayList<String> discussPics = info.getDiscuss_pics();
                    String eva_img = "";
                    // Reset per item so one item's failed upload is not carried into the next
                    // check.
                    flagPic = true;
                    for (int j = 0; j < discussPics.size(); j++) {
                        String imageName = discussPics.get(j);
                        // Each local path is replaced by the name returned from the upload; a null
                        // or empty result aborts this item and the whole submission.
                        imageName = FileUploadHelper.uploadFile(imageName, "218", "252");
                        if (imageName == null || imageName.length() == 0) {
                            flagPic = false;
                            break;
                        }
                        //拼接 图片名称
                        if (eva_img.trim().equals("")) {
                            eva_img = imageName;
                        } else if (!imageName.trim().equals("")) {
                            eva_img += "," + imageName;
                        }
                    }
                    // A failed upload leaves succ false, so the item is not submitted and the loop
                    // ends.
                    succ = flagPic;
                    //开始提交评价
                    if (flagPic == true) {
                        // The handler is handed to the API call, so the request itself may post
                        // messages to this screen.
                        succ = EvaluateApi.insertOrderComments(AppState.userId,data_id,
                                info.gf_service_id, orderNum,
                                goods_id, mark_str, discuss_content, eva_img, handler);
                    }
                    if (!succ) break;
                }
                if (succ) {
                    //提交评价成功
                    handler.sendMessage(handler.obtainMessage(1));
                } else {
                    //评价 失败
                    handler.sendMessage(handler.obtainMessage(2));
                }
                submitThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Any open dialog is dismissed first so that only one is referenced by dialog. The
            // timed wait dialog stays until message 1 or 2 closes it.
            case R.id.discuss_btn:
                //将数据 打包提交
                if (dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showTimedWaitDialog(this, getString(R.string.commit_comment), false);
                submitThread = new Thread(submitTask);
                submitThread.start();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag, AppState.currentPageTag + " msg=" + msg.what);

        switch (msg.what) {
            case 0:
                if (dialog != null) dialog.dismiss();
                // The submit bar stays hidden unless the loaded list has at least one item; a null
                // obj shows the load error state.
                bottomView.setVisibility(View.GONE);
                if (msg.obj != null) {
                    discussAdapter.setItems((ArrayList) msg.obj);
                    // 加载第一页，显示“无订单”
                    if (discussAdapter.items.size() > 0) {
                        showState(0);
                        bottomView.setVisibility(View.VISIBLE);
                    } else showStateWithTextRes(2,R.string.mall_order_none_discuss);
                } else showState(1);// 加载错误
                break;
            case 1:// 评价成功
                if(dialog != null){
                    dialog.dismiss();
                    dialog  =null;
                }
                DateTimeUtils.showToastText(this, getString(R.string.evaluate_succ));
                // RESULT_OK tells the screen that started this one for a result that the comments
                // were saved.
                setResult(RESULT_OK);
                finish();
                break;
            case 2:
                if (dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                // A message text supplied with the failure is preferred over the generic failure
                // text.
                if (msg.obj != null) {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                } else DateTimeUtils.showToastText(this, getString(R.string.evaluate_fail));
                break;
            case 3: // 保存失败
                if (msg.obj != null) {
                    DateTimeUtils.showToastText(this, (String) msg.obj);
                } else DateTimeUtils.showToastText(this, getString(R.string.evaluate_fail));
                break;
            case 4: // 保存成功
                if (dialog != null) dialog.dismiss();
                finish();
                break;
        }
    }

    /**
     * Reloads the item list behind a fresh wait dialog, reusing submitThread to track the worker.
     */
    @Override
    public void onRetry() {
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        submitThread = new Thread(loadTask);
        submitThread.start();
    }


    //用户选择图片

    ItemClickListener picClickListener = new ItemClickListener() {

        // index is the picture slot within an item's grid and position is the item's index in the
        // adapter. External storage must be mounted, or only a toast is shown. With no pictures
        // any tap opens the picker. With 3 pictures, tapping slot 3 (the one after the last
        // picture) opens the picker, while slots 0 to 2 open the viewer at that picture. With 9
        // pictures every tap opens the viewer.
        @Override
        public void onItemClick(int index, int position) {
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                DateTimeUtils.showToastText(MallOrderDiscussActivity.this, getString(R.string.confirm_sdcard_exist));
                return;
            }
            selectedIndex = position;

            // 没有图片或点击加号（不足9张时）进入选择菜单，其余地方显示大图
            if(((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics().size() == 0){
                openPicker(((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics());
            }else{
                if (((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics().size() < 9 && index == ((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics().size()) {
                    openPicker(((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics());
                }else {
                    Intent intent = new Intent(MallOrderDiscussActivity.this,PicShowViewPagerActivity.class);
                    intent.putExtra("position", index);
                    intent.putExtra("f_con","");
                    intent.putStringArrayListExtra("data", ((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics());
                    startActivityForResult(intent, 1003);
                }
            }
        }

    };

    /**
     * Caps the selection at nine pictures. The picker dialog is stored in dialog, so onDestroy
     * dismisses it if it is still open.
     */
    private void openPicker(ArrayList choosePic) {
        int myChooseLen = 9;
        dialog = PictureUtils.showPickDialog(this, choosePic,myChooseLen, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results end here, leaving the picture lists unchanged.
        switch(resultCode){
            case RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            // The viewer's result replaces the tapped item's whole picture list with the returned
            // "pic" list, then refreshes that item's picture grid through the holder at the same
            // index.
            case 1003:
                if(data == null || selectedIndex == -1) return;
                ArrayList<String> selectedPic = data.getStringArrayListExtra("pic");
                if(selectedPic == null || selectedIndex == -1) return;
                ((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics().clear();
                ((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics().addAll(data.getStringArrayListExtra("pic"));
                ((PictureGridAdapter) discussAdapter.holders.get(selectedIndex)).notifyDataSetChanged();
                break;
            case 1004:
                if(data == null || selectedIndex == -1) return;
                // A missing "pic" extra becomes "", and blank paths are ignored; a real path is
                // appended and the grid refreshed.
                String capture = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if(capture.trim().length() > 0) {
                    ((OrderDiscussInfo) discussAdapter.items.get(selectedIndex)).getDiscuss_pics().add(capture);
                    ((PictureGridAdapter) discussAdapter.holders.get(selectedIndex)).notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.mall_order_discuss);

        AppState.currentPageTag = tag;

        // 初始化标题
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.mall_evaluate);

        // 获取传入的订单号和下单时间
        Intent intent = getIntent();
        orderNum = intent.getStringExtra("order_num");
        //评价  服务的业务id
        serviceDataId = FormatUtils.nullToEmpty(intent.getStringExtra("gf_service_data_id"));
        String orderTime = intent.getStringExtra("order_time");

         // 初始化控件
        orderNoView = (TextView) findViewById(R.id.order_no);
        orderTimeView = (TextView) findViewById(R.id.order_time);
        discussListView = (LinearLayout) findViewById(R.id.discuss_list_view);

         // 显示订单基本信息
        orderNoView.setText(orderNum);
        orderTimeView.setText(orderTime);

        // 初始化bottom和评价适配器
        bottomView = (RelativeLayout) findViewById(R.id.bottom_view);
        bottomView.setVisibility(View.GONE);
        // The adapter must exist before loadTask starts, because message 0 fills it.
        discussAdapter = new DiscussAdapter(discussListView, this, picClickListener);

        // 显示进度条（等待面板）
        showStateWithMessage(2, "");
        dialog = DialogUtil.showWaitDialog(this);

        // 加载评价列表
        submitThread = new Thread(loadTask);
        submitThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }

        // 中止线程
        if (submitThread != null && !submitThread.isInterrupted()) {
            submitThread.interrupt();
        }

        if (discussAdapter != null) {
            discussAdapter.clear();
        }
        System.gc();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;

    }
}
