/*
 * Lets the user write and submit an evaluation for one service order. onCreate stores the intent's
 * order_num in the shared evaluateInfo, inflates the editor and starts a DdyCanEvaluateLoader that
 * reports with what 0. handleCustomMessage then fills the order views and rating rows. The text
 * watcher, picture grid and anonymity toggle all write into that same evaluateInfo, which the
 * bottom button hands to a DdyEvaluateSubmitter reporting with what 1. On success, confirming the
 * message opens MyDdyEvaluateDetailActivity for the order, returns RESULT_OK and finishes.
 */
package cn.pelranor.zsyl.qmdd.ddy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyEvaluateInfo;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;

import app.image.ImageCache;

import java.util.ArrayList;

import app.ui2.PictureGridAdapter;
import app.ui2.ItemClickListener;

import app.order.MarkRatingAdapter;

import app.ddy.task.DdyCanEvaluateLoader;
import app.ddy.task.DdyEvaluateSubmitter;

import app.text.FormatUtils;

import app.dialog.DialogCallback;
import app.dialog.ConfirmDialog;

public class MyDdyApplyEvaluateActivity extends NetworkTipsBaseActivity {

    /**
     * Tag for the AppState.logEvent call in handleCustomMessage.
     */
    private final String TAG = MyDdyApplyEvaluateActivity.class.getSimpleName();

    /**
     * Single state object shared by the loader, submitter, text watcher, picture grid and
     * anonymity toggle; each reads or writes its fields directly.
     */
    MyDdyEvaluateInfo evaluateInfo = new MyDdyEvaluateInfo();

    LinearLayout markListLayout;
    TextView orderTypeView; // 预约类型
    Button clubButton;// 商家名称
    TextView titleView;// 服务标题
    TextView typeView;// 服务类型
    TextView contentView3;// 服务内容
    ImageView logoView; // 产品logo

    /**
     * Edge length for the logo, each grid cell and the grid column, set to 7 * spacing in
     * onCreate.
     */
    int picWidth; // 图片宽度

    EditText contentEdit;// 提交评论内容
    TextView numView;
    GridView picGrid;
    MarkRatingAdapter markAdapter;

    PictureGridAdapter picAdapter;

    ImageView anonymityIcon;

    /**
     * The most recently started loader or submitter thread; onDestroy interrupts it.
     */
    Thread loadThread;    //线程

    private void showPicPicker(ArrayList<String> pics) {
        // Passes the current picture list with a cap of 9, the same limit the click listener
        // checks.
        dialog = PictureUtils.showPickDialog(this, pics, 9, 0);
    }

    /**
     * Positions below the picture count are pictures; while fewer than 9 are chosen, the position
     * equal to the count is the add slot.
     */
    ItemClickListener picClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(int position, int id) {

            // 取得sdcard状态
            String status = Environment.getExternalStorageState();
            // Both picking and previewing need mounted external storage; otherwise a toast is
            // shown and nothing opens.
            if (!status.equals(Environment.MEDIA_MOUNTED)) {
                DateTimeUtils.showToastText(MyDdyApplyEvaluateActivity.this,
                        getString(R.string.confirm_sdcard_exist));
                return;
            }

            // Example: with 3 pictures, position 3 opens the picker and position 1 opens the
            // preview at picture 1. With 9 pictures every tap previews, and an empty list always
            // opens the picker.
            if (evaluateInfo.evaluate_pics.size() == 0 ||
                    (evaluateInfo.evaluate_pics.size() < 9 && position == evaluateInfo.evaluate_pics.size())) {
                showPicPicker(evaluateInfo.evaluate_pics);
            } else {
                // 图片列表
                Intent intent = new Intent(MyDdyApplyEvaluateActivity.this, PicShowViewPagerActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("f_con", "");
                intent.putStringArrayListExtra("data", evaluateInfo.evaluate_pics);
                // The preview's edited list comes back under request code 1003, handled in
                // onActivityResult.
                startActivityForResult(intent, 1003);
            }
        }
    };

    /**
     * Runs after each successful what-0 load: it builds a new MarkRatingAdapter from mark_array
     * and loads the logo at picWidth by picWidth.
     */
    private void fillViews() {
        orderTypeView.setText(evaluateInfo.order_type_name);
        clubButton.setText(evaluateInfo.club_name);
        titleView.setText(evaluateInfo.service_name);
        typeView.setText(evaluateInfo.service_type);
        // service_content is rendered as HTML rather than shown as raw text.
        contentView3.setText(HtmlUtils.fromHtml(evaluateInfo.service_content));
        markAdapter = new MarkRatingAdapter(markListLayout, this, evaluateInfo.mark_array);
        ImageCache.showPictureSized(markAdapter.pendingLoads, logoView, evaluateInfo.service_pic, picWidth, picWidth, 0);
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.bottom_btn) {// 提交评论
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // The current text is copied into evaluateInfo just before the submitter thread
            // receives the object.
            evaluateInfo.evaluate_content = contentEdit.getText().toString();
            dialog = DialogUtil.showTimedWaitDialog(this, getString(R.string.commit_evaluate), false);
            // What 1 is the code that handleCustomMessage treats as the submit result.
            loadThread = new DdyEvaluateSubmitter(evaluateInfo, this.handler, 1);
            loadThread.start();
        } else if (id == R.id.is_anonymity_view) {// 是否匿名
            // is_anonymity flips between 0 and 1; 1 shows the orange icon and 0 the gray one.
            if (evaluateInfo.is_anonymity == 0) {
                evaluateInfo.is_anonymity = 1;
                anonymityIcon.setImageResource(R.drawable.square_selected_orange_36x36);
            } else {
                evaluateInfo.is_anonymity = 0;
                anonymityIcon.setImageResource(R.drawable.square_selected_gray_36x36);
            }
        }
    }

    @Override
    public void handleCustomMessage(Message mesg) {
        AppState.logEvent(TAG, AppState.currentPageTag + " msg=" + mesg.what);
        switch (mesg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A non-null obj counts as a loaded order and fills the views; a null obj shows
                // state 1.
                if (mesg.obj != null) {
                    showState(0);
                    fillViews();
                } else {
                    showState(1);
                }
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // 返回结果
                String save_msg = (String) mesg.obj;
                // arg1 0 means success: confirming opens the detail page for the same order_num,
                // sets RESULT_OK for the caller and closes this page. Any other arg1 shows obj as
                // the error text, or evaluate_fail when obj is null.
                if (mesg.arg1 == 0) {
                    DateTimeUtils.showToastWithCallback(this, save_msg,
                            new DialogCallback() {
                                @Override
                                public void onConfirm(ConfirmDialog mDialog) {

                                    Intent intent = new Intent(MyDdyApplyEvaluateActivity.this, MyDdyEvaluateDetailActivity.class);
                                    intent.putExtra("order_num", evaluateInfo.order_num);
                                    startActivity(intent);
                                    setResult(RESULT_OK);
                                    finish();

                                }

                                @Override
                                public void onCancel(ConfirmDialog mDialog) {

                                }
                            });
                } else {
                    if (save_msg != null)
                        DateTimeUtils.showToastText(this, save_msg);
                    else
                        DateTimeUtils.showToastText(this, getString(R.string.evaluate_fail));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // Retry dismisses any open dialog and reruns the same eligibility load that onCreate
        // starts.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new DdyCanEvaluateLoader(evaluateInfo, this.handler, 0);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Canceled results change nothing, so backing out of the preview keeps the current
        // pictures.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 1003) { //预览后的图片列表
            if (intent != null) {
                if (intent.getStringArrayListExtra("pic") != null) {
                    // Replaces the whole list with what the preview returned, so removals made
                    // there take effect. The list is refilled in place, so it stays the same
                    // object that was passed to PictureGridAdapter.
                    evaluateInfo.evaluate_pics.clear();
                    evaluateInfo.evaluate_pics.addAll(intent.getStringArrayListExtra("pic"));
                    picAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 1004) {// 添加图片
            if (intent != null) {
                String cut_file = FormatUtils.nullToEmpty(intent
                        .getStringExtra("pic"));
                // nullToEmpty plus trim drop a missing or blank path, so only a non-empty path is
                // appended.
                if (cut_file.trim().length() > 0) {
                    evaluateInfo.evaluate_pics.add(cut_file);
                    picAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.ddy_mine_server_apply_evaluate);
        /* 设置底部按钮栏 */
        addBottomView(R.layout.layout_bottom_button_wm);

        TextView headView = (TextView) findViewById(androidx.media.R.id.title);
        headView.setText(R.string.mall_evaluate);

        Intent intent = getIntent();
        // Stored before any loader starts, since the loader and submitter receive evaluateInfo,
        // and reused for the detail page after submitting.
        evaluateInfo.order_num = intent.getStringExtra("order_num");


        View moreView = findViewById(R.id.more);
        moreView.setVisibility(View.GONE);
        View bottom = findViewById(R.id.layout_bottom_button_wm);
        bottom.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        Button bottomButton = (Button) findViewById(R.id.bottom_btn);
        bottomButton.setText(R.string.commit_btn);
        setBaseBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

        orderTypeView = (TextView) findViewById(R.id.order_type_name);
        clubButton = (Button) findViewById(R.id.type_club_name);
        titleView = (TextView) findViewById(R.id.ddy_title);
        typeView = (TextView) findViewById(R.id.ddy_type);
        logoView = (ImageView) findViewById(R.id.ddy_logo);
        contentView3 = (TextView) findViewById(R.id.ddy_content);

        // Example: with spacing 10, the logo and each picture cell are 70 by 70.
        picWidth = 7 * spacing;

        // 填充提交评论布局
        View editView = ((ViewStub) findViewById(R.id.editview)).inflate();
        markListLayout = (LinearLayout) editView.findViewById(R.id.mark_listview);
        numView = (TextView) editView.findViewById(R.id.order_evaluate_num);
        // The counter starts at 0 of 200. afterTextChanged refreshes it with the text length, so
        // 35 characters shows 35 and 200.
        numView.setText(getString(R.string.evaluate_describle_num, 0, 200));
        contentEdit = (EditText) editView.findViewById(R.id.order_evaluate_edit);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                evaluateInfo.evaluate_content = contentEdit.getText().toString();
                numView.setText(getString(R.string.evaluate_describle_num, evaluateInfo.evaluate_content.length(), 200));

            }
        });

        picGrid = (GridView) editView.findViewById(R.id.evaluate_pic_grid);
        picAdapter = new PictureGridAdapter(this, picClickListener,
                0, evaluateInfo.evaluate_pics);
        // Cell size and column width both come from picWidth.
        picAdapter.setItemSize(picWidth);
        picAdapter.setPlaceholderRes(R.drawable.add_gray_210x210);
        picGrid.setColumnWidth(picWidth);
        picGrid.setAdapter(picAdapter);

        anonymityIcon = (ImageView) editView.findViewById(R.id.is_anonymity);

        // The first load starts here directly; onRetry repeats the same steps later.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new DdyCanEvaluateLoader(evaluateInfo, this.handler, 0);
        loadThread.start();

        // State 2 stays until the what-0 message switches to state 0 or 1.
        showStateWithMessage(2, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // markAdapter exists only after fillViews has run, so it is null if no load succeeded.
        if (markAdapter != null) {
            markAdapter.clear();
            markAdapter = null;
        }
        if (picAdapter != null) {
            picAdapter.clearCache();
            picAdapter = null;
        }
        // Only the most recently started thread is interrupted, and only if it is not already
        // interrupted.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
    }
}
