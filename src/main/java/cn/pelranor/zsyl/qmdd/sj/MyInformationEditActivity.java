/*
 * Generic single-field editor. It reads title, key, value, hint and len extras, shows value in an
 * EditText, and returns the trimmed text. The OK result carries every original extra plus the new
 * value, so the caller reads key to tell which field changed. For the gf_name key, blank input is
 * refused and the OK button's background shows whether the text is non-blank.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;

/**
 * 我的信息->全部完善公共修改界面
 * 需要的参数列表:
 * [title]:标题
 * [hint]:填写提示
 * [len]:限制输入长度
 * [key]:传回上一页面的key，用来区分是哪个字段
 * [value]:需要修改的字段
 */
public class MyInformationEditActivity extends NetworkTipsBaseActivity {

    private TextView titleView;
    private EditText editView;
    private Button okButton;

    private String titleText;
    private String value;
    private String key;
    /**
     * Drawable ids for the OK button: normal marks blank gf_name input, active marks everything
     * else.
     */
    int normalBackground;
    int activeBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.sj_my_information_editview);

        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        titleText = intent.getStringExtra("title");
        key = intent.getStringExtra("key");
        value = intent.getStringExtra("value");
        String hint = intent.getStringExtra("hint");
        // A missing len reads as 0, which means no length limit.
        int len = intent.getIntExtra("len",0);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(titleText);
        normalBackground = R.drawable.rounded_gray_7dp;
        activeBackground = R.drawable.rounded_orange_7dp;
        editView = (EditText) findViewById(R.id.editview);
        editView.setText(value);
        // The hint is the mine_edit format string filled with the title.
        editView.setHint(getString(R.string.mine_edit,titleText));
        if(len > 0) {
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)}); // 最大输入长度
        }
        TextView tvNotice = (TextView) findViewById(R.id.tv_notice);
        // The notice line is shown only for a non-empty hint extra.
        if(hint != null && !hint.isEmpty()){
            tvNotice.setText(hint);
            tvNotice.setVisibility(View.VISIBLE);
        }else {
            tvNotice.setVisibility(View.GONE);
        }
        okButton = (Button) findViewById(R.id.ok_btn);
        // The button starts active; the watcher changes it only after the first edit.
        okButton.setBackgroundResource(activeBackground);
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only gf_name gets this colour feedback, and other keys leave the button active.
                if(key.equals("gf_name")){
                    if(editView.getText().toString().trim().length()==0){
                        okButton.setBackgroundResource(normalBackground);
                    }else {
                        okButton.setBackgroundResource(activeBackground);
                    }
                }
            }
        });

    }


    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.ok_btn:
                String text = editView.getText().toString().trim();
                // A blank name is refused silently: the screen stays open and no result is set.
                if(key.equals("gf_name") && text.length()==0){
                    return;
                }
                Intent intent = new Intent();
                // Copies all incoming extras, key included, then overwrites value with the trimmed
                // text; for example "  Tom " comes back as "Tom".
                intent.putExtras(getIntent());
                intent.putExtra("value", text);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {

    }

    @Override
    public void onRetry() {

    }

}
