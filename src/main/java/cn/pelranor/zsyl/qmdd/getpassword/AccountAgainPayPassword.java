/*
 * Shows the pay-password change menu as a list built from a string array. The list adapter is
 * given the activity's handler, and handleCustomMessage turns message what 0 or 1 into a child
 * page started for result 1021. The phone number and area code from the starting Intent are passed
 * on unchanged to either child. When a child reports RESULT_OK, this page sets returnResult and
 * closes, so a finished change also leaves the menu.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;

import app.form.adapter.BaseTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 修改二级密码
 *
 */
public class AccountAgainPayPassword extends NetworkTipsBaseActivity {

    private TextView titleView;

    //修改二级密码页面使用
    private ListView listView;
    private String phone; //电话号码
    private String phoneCode; //区号
    private ArrayList options; //listview需要所有类别
    private BaseTypeAdapter adapter; //适配器

    //修改二级密码页面使用方法
    private void initViews(){
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.password_pay_change);

        listView = (ListView)findViewById(R.id.normal_listview);
        String [] optionArray = getResources().getStringArray(R.array.pay_password_arrly);
        options = new ArrayList(Arrays.asList(optionArray));
        // The adapter receives the handler, which is the route by which its messages reach
        // handleCustomMessage.
        adapter = new BaseTypeAdapter(this, options, handler);
        listView.setAdapter(adapter);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()){
            case R.id.back:
                closeActivity(false);
                break;
        }
    }

    /**
     * 处理自定义消息
     */
    @Override
    public void handleCustomMessage(Message msg) {
        // The extras are put before the switch so both branches send the same phone and area code;
        // values of what other than 0 and 1 start nothing.
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        intent.putExtra("phone_code", phoneCode);
        switch (msg.what){
            case 0: { //通过当前密码修改二级密码
                intent.setClass(this, AccountOldAgainPayPassword.class);
                startActivityForResult(intent, 1021);
                break;
            }
            case 1: { //验证原手机号，找回二级密码
                intent.setClass(this, AccountOriginalAgainPayPassword.class);
                startActivityForResult(intent, 1021);
                break;
            }
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child leaves this menu open so another option can be chosen.
        if (requestCode == 1021 && resultCode == RESULT_OK) {
            returnResult = true;
            closeActivity(false);
        }
    }

    boolean verified = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_none_divider);
        // Either extra is null if the caller left it out, and it is forwarded as null.
        phone = getIntent().getStringExtra("phone");
        phoneCode = getIntent().getStringExtra("phone_code");
        initViews();
    }
}
