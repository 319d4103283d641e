/*
 * Collects feedback text, an optional phone number and up to nine images, then submits them on a
 * background thread. PictureGridAdapter shows the chosen image paths; its cells open either a
 * picker or a viewer. onActivityResult adds or replaces those paths when the picker or viewer
 * returns. Editing or returning from a picture screen recolours the submit button, gray when both
 * text and images are empty. FeedbackSubmitThread reports back through handleCustomMessage, which
 * shows the returned text and closes the screen when the result code is 0.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.task2.FeedbackSubmitThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.PictureGridAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PicShowViewPagerActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;

public class FeedBackActivity extends NetworkTipsBaseActivity {
    SGridView imageGrid;

    PictureGridAdapter imageAdapter;

    EditText contentEdit,phoneEdit;

    TextView contentLengthView;

    Button submitButton;

    /**
     * These only change the button's colour; the click handler checks for empty input on its own.
     */
    int enabledBackground = R.drawable.rounded_orange_7dp;
    int disabledBackground = R.drawable.rounded_gray_7dp;

    /**
     * The grid offers an add cell only while fewer than this many images are attached.
     */
    int maxImageCount = 9;

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back :
                finish();
                break;

            case R.id.bottom_btn : {
                String content = contentEdit.getText().toString();
                // Text of only whitespace with no images is ignored without any message.
                if (content.trim().length() == 0 && imageAdapter.items.size() == 0) return;

                String phone = phoneEdit.getText().toString();
                if (dialog != null) dialog.dismiss();
                dialog = DialogUtil.showWaitDialogWithMessage(this, getString(R.string.commiting_please));
                // The last argument and the thread's reply both go through handler;
                // handleCustomMessage treats arg1 0 as success.
                new FeedbackSubmitThread(content, phone, imageAdapter.items, handler, 0).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.feedback);

        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.feedback_title);

        contentLengthView = (TextView) findViewById(R.id.content_length);
        contentEdit = (EditText) findViewById(R.id.et_content);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        imageGrid = (SGridView) findViewById(R.id.img_gridview);

        imageAdapter = new PictureGridAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int version) { // 点击图片格
                // Both picking and viewing images need external storage mounted; otherwise a toast
                // is shown and nothing opens.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    DateTimeUtils.showToastText(FeedBackActivity.this,getString(R.string.confirm_sdcard_exist));
                    return;
                }

                int count = imageAdapter.items.size();

                // The add cell sits right after the last image. With 3 images, position 3 opens
                // the picker and positions 0 to 2 open the viewer. With 9 images, every cell opens
                // the viewer.
                if (count < maxImageCount && position == count) {
                    PictureUtils.showPickDialog(FeedBackActivity.this, imageAdapter.items, maxImageCount, position);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    intent.putExtra("f_con", "");
                    intent.putStringArrayListExtra("data", imageAdapter.items);
                    intent.setClass(FeedBackActivity.this, PicShowViewPagerActivity.class);
                    // The viewer returns the edited list under "pic", which case 1003 below
                    // applies.
                    startActivityForResult(intent, 1003);
                }
            }
        }, 0, "", spacing * 8);
        imageAdapter.setShowAddButton(true);
        imageGrid.setAdapter(imageAdapter);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String content = contentEdit.getText().toString();
                // The counter shows the untrimmed length, for example "12/200". This code does not
                // enforce the 200-character limit.
                contentLengthView.setText(content.length() + "/200");

                boolean isNull = content.trim().length() == 0 && imageAdapter.items.size() == 0;
                submitButton.setBackgroundResource(isNull ? disabledBackground : enabledBackground);
            }
        });

        // 提交按钮
        submitButton = (Button) findViewById(R.id.bottom_btn);
        submitButton.setText(R.string.commit_btn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed return changes nothing, including the button colour.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 1004: { // 添加图片
                // A missing "pic" extra becomes an empty string, so no path is added.
                String path = FormatUtils.nullToEmpty(data.getStringExtra("pic"));
                if (path.trim().length() > 0) { imageAdapter.items.add(path); imageAdapter.notifyDataSetChanged(); }
            }
            break;

            case 1003: { // 浏览修改图片
                // Replaces the whole image list only when the viewer returned one.
                if (data.getStringArrayListExtra("pic") != null)
                    imageAdapter.setItems(data.getStringArrayListExtra("pic"));
            }
            break;
        }

        // Repeats the emptiness check from the text watcher, because image changes do not trigger
        // that watcher.
        boolean isNull = contentEdit.getText().toString().trim().length() == 0 && imageAdapter.items.size() == 0;
        submitButton.setBackgroundResource(isNull ? disabledBackground : enabledBackground);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every reply closes the wait dialog and shows msg.obj as a toast, whether the submit
        // succeeded or failed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        DateTimeUtils.showErrorToast(this,msg.obj.toString());
        if (msg.arg1 == 0) finish();
    }

    @Override
    public void onRetry() {}
}
