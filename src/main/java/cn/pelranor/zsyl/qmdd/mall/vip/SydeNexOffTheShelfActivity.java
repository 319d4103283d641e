/*
 * Lets the user choose goods quantities to take off the shelf, attach pictures, and submit them to
 * the server. onCreate builds a RefundPicAdapter over the list view and then starts a background
 * thread. That thread fetches the off-shelf rows through GameTeamApi and posts them to
 * resultHandler as message 3, which hands them to picAdapter.setData. Picture taps either open a
 * picker or a viewer, and onActivityResult writes the returned paths back into the row at
 * selectedPosition. Submitting runs submitRunnable on another thread, which reads the same
 * picAdapter.infoList, uploads local images, sends a Base64-encoded JSON array, and reports
 * through resultHandler.
 */
package cn.pelranor.zsyl.qmdd.mall.vip;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.FileUploadHelper;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.api.GameTeamApi;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.mall.bean.OffShelvesInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.FormatUtils;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SydeNexOffTheShelfActivity extends MyBaseActivity {
    LinearLayout refundListView;
    RefundPicAdapter picAdapter;
    private TextView titleView;
    /**
     * Read from the launching intent in initData and passed to both the load and the submit calls.
     */
    private String goodsId, goodsDataId;
    /**
     * A single dialog reference shared by the load wait, the submit wait and the picture picker;
     * each resultHandler case dismisses whatever it currently holds.
     */
    private Dialog loadingDialog;
    /**
     * Holds the most recently started background thread; each runnable sets it back to null when
     * it finishes.
     */
    private Thread workThread;
    ArrayList<String> picPaths = new ArrayList<String>();
    /**
     * Index into picAdapter.infoList of the row whose picture was last tapped; onActivityResult
     * uses it to decide which row receives the returned paths.
     */
    int selectedPosition = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_the_shelves);
        // Registered in the app-wide activity list here and removed again in onDestroy.
        AppState.activityList.add(this);
        refundListView = (LinearLayout) findViewById(R.id.refund_list_view);
        // The adapter receives the click listener and resultHandler, so taps and any messages it
        // posts come back to this activity.
        picAdapter = new RefundPicAdapter(this, picClickListener, resultHandler, refundListView);

        titleView = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        titleView.setText(R.string.goods_from_the_shelves);
        // Must run after picAdapter is created, because the load result is delivered to
        // picAdapter.setData.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("goods_id");
        goodsDataId = intent.getStringExtra("goods_data_id");
        // The wait dialog stays up until resultHandler receives a reply and dismisses it.
        loadingDialog = DialogUtil.showWaitDialogWithMessage(this, "");
        workThread = new Thread(loadGoodsRunnable);
        workThread.start();
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_Submit_application:
                // The earlier dialog is dismissed before the field is replaced, so it is not left
                // on screen with no reference.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = DialogUtil.showWaitDialogWithMessage(this, "");
                workThread = new Thread(submitRunnable);
                workThread.start();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picAdapter.release();
        AppState.activityList.remove(this);
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views. Message codes:
     * 1 is the submit outcome (arg1 0 means success), 2 is a list of picture paths, 3 is the
     * loaded rows, and 4 means no row had a quantity.
     */
    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (msg.arg1 == 0) {
                        DateTimeUtils.showToastObject(SydeNexOffTheShelfActivity.this, getString(R.string.shelves_success));
                    } else {
                        DateTimeUtils.showToastObject(SydeNexOffTheShelfActivity.this, getString(R.string.shelves_failure));
                    }
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A null obj leaves the adapter unchanged.
                    if (msg.obj != null) {
                        picAdapter.updatePics((ArrayList<String>) msg.obj);
                    }
                    break;
                case 3://商品可上架信息
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (msg.obj != null) {
                        picAdapter.setData((ArrayList<OffShelvesInfo>) msg.obj);
                    }
                    break;
                case 4://上架数量为0
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    DateTimeUtils.showToastObject(SydeNexOffTheShelfActivity.this, getString(R.string.shelves_none_select));
                    break;
            }
        }
    };

    Runnable loadGoodsRunnable = new Runnable() {
        @Override
        public void run() {
            // The result may be null; case 3 then leaves the list empty.
            ArrayList<OffShelvesInfo> p = GameTeamApi.getOffShelvesList(goodsId, goodsDataId, 2, resultHandler);
            resultHandler.sendMessage(resultHandler.obtainMessage(3, p));
            workThread = null;
        }
    };
    Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            // For each row with off_num > 0, this collects picture URLs into a comma-separated
            // string and adds one JSON object per row. Example: pictures [remote A, local B] where
            // B uploads to B' give return_pic "A,B'".
            JSONArray data = new JSONArray();
            JSONObject mData;
            // Stays false if a JSONException escapes the loop, which routes the run to the failure
            // message.
            boolean isSuccess = false;
            try {
                boolean allUploaded = true;
                int picNum;
                // picAdapter.infoList is read here on the worker thread while the main thread may
                // also change it.
                int allNum = picAdapter.infoList.size();
                for (int i = 0; i < allNum; i++) {//按售后ID循环
                    // Rows with a zero quantity are skipped entirely; if every row is skipped,
                    // data stays empty and message 4 is sent.
                    if (picAdapter.infoList.get(i).getOff_num() > 0) {
                        mData = new JSONObject();
                        picNum = picAdapter.infoList.get(i).getRefund_pics().size();
                        String rPic = "";
                        for (int j = 0; j < picNum; j++) {
                            String pic = picAdapter.infoList.get(i).getRefund_pics().get(j);
                            // Any path that does not begin with "http" is treated as a local file
                            // and uploaded; URLs beginning with http or https are kept as they
                            // are.
                            if (pic.indexOf("http") != 0) {
                                pic = FileUploadHelper.uploadFile(pic, "", "");
                            }
                            // A failed upload stops this row's picture loop, but the row's object
                            // is still added. As a result, data is non-empty and the failure
                            // message is sent rather than message 4.
                            if (pic == null || pic.length() == 0) {//上传图片失败，避免提交
                                allUploaded = false;
                                break;
                            }
                            // The first URL starts the list and later non-blank ones are appended
                            // after a comma.
                            if (rPic.trim().equals("")) {
                                rPic = pic;
                            } else {
                                if (!pic.trim().equals("")) {
                                    rPic += "," + pic;
                                }
                            }
                        }
                        mData.put("", picAdapter.infoList.get(i).getId());
                        mData.put("num", picAdapter.infoList.get(i).getOff_num());
                        mData.put("return_type_id", picAdapter.infoList.get(i).getReason_type());
                        mData.put("return_pic", rPic);
                        data.put(mData);
                    }
                }
                isSuccess = allUploaded;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The empty check comes first, so "nothing selected" is reported even when isSuccess
            // is false.
            if (data.length() == 0) {//售后数量为0
                resultHandler.sendMessage(resultHandler.obtainMessage(4));
            } else if (isSuccess) {
                // The JSON array text is Base64-encoded; this call receives resultHandler so that
                // it can report its own outcome.
                GameTeamApi.submitOffShelves(goodsId, goodsDataId, TextHelper.encodeBase64String(data.toString()), 1, resultHandler);
            } else {
                // what 1 with arg1 1 makes case 1 show the failure toast.
                resultHandler.sendMessage(resultHandler.obtainMessage(1, 1, 1));
            }
            workThread = null;
        }
    };

    private void openPicturePicker(ArrayList<String> arrayList) {
        // Passes the row's own picture list with a limit of 9, the same cap checked in
        // picClickListener. The picker dialog is stored in loadingDialog, so the next handler
        // message dismisses it.
        loadingDialog = PictureUtils.showPickDialog(this, arrayList, 9, 0);
    }

    /**
     * position is the tapped picture index within a row, and data is the row index; -1 means no
     * row and is ignored.
     */
    ItemClickListener picClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, int data) {
            if (data == -1) return;
            // "mounted" is the value of Environment.MEDIA_MOUNTED, so picking requires external
            // storage to be available.
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                DateTimeUtils.showToastObject(SydeNexOffTheShelfActivity.this, getString(R.string.confirm_sdcard_exist));
                return;
            }
            selectedPosition = data;
            // The picker opens when the row has no pictures, or has fewer than 9 and the tap is on
            // the slot just after the last picture. For example, with 3 pictures, position 3 opens
            // the picker and position 1 opens the viewer; with 9 pictures, every tap opens the
            // viewer.
            if (picAdapter.infoList.get(selectedPosition).getRefund_pics().size() == 0 || (picAdapter.infoList.get(selectedPosition).getRefund_pics().size() < 9 && position == picAdapter.infoList.get(selectedPosition).getRefund_pics().size())) {
                openPicturePicker(picAdapter.infoList.get(selectedPosition).getRefund_pics());
            } else {
                Intent intent = new Intent(SydeNexOffTheShelfActivity.this, PicShowViewPagerActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("", "");
                intent.putStringArrayListExtra("data", picAdapter.infoList.get(selectedPosition).getRefund_pics());
                // Request code 1003 comes back to onActivityResult, which replaces the row's whole
                // list.
                startActivityForResult(intent, 1003);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && selectedPosition != -1) {
            String itemPath;
            switch (requestCode) {
                case 1004: {
                    itemPath = FormatUtils.nullToEmpty(data.getStringExtra(""));
                    // Blank paths are ignored, so cancelling with an empty result adds nothing.
                    if (itemPath.trim().length() > 0) {
                        picAdapter.infoList.get(selectedPosition).getRefund_pics().add(itemPath);
                        picAdapter.picAdapters.get(selectedPosition).notifyDataSetChanged();
                    }
                    break;
                }
                case 1003: {
                    if (data != null && data.getStringArrayListExtra("") != null) {
                        // Clearing and refilling in place keeps the same list object the adapter
                        // already holds.
                        picAdapter.infoList.get(selectedPosition).getRefund_pics().clear();
                        picAdapter.infoList.get(selectedPosition).getRefund_pics().addAll(data.getStringArrayListExtra(""));
                        picAdapter.picAdapters.get(selectedPosition).notifyDataSetChanged();
                    }
                    break;
                }

            }
        }
    }
}
