/*
 * Offers the pay-password recovery choices, built as a single phone-verification row, and forwards
 * the user to the chosen check. onCreate sets the layout and page tag, then calls buildOptionList.
 * That method sets the title, builds the form adapter with its click routing and reads the phone
 * and area code extras. A check started from here that returns RESULT_OK sets returnResult and
 * closes this page.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.ui2.ItemClickListener;

import app.basetype.BaseTypeFormAdapter;

/**
 * 修改二级密码
 * 验证原手机号，找回二级密码
 */
public class AccountOriginalAgainPayPassword extends MyBaseActivity {
    private String tag = AccountOriginalAgainPayPassword.class.getSimpleName();
    private String phoneCode; //区号
    private String phone; //电话号码
    private void buildOptionList() {
        TextView titleView = (TextView) this.findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.password_pay_change_check_option);
        LinearLayout option_type_layout = (LinearLayout) findViewById(R.id.option_type);
        BaseTypeFormAdapter form_adapter = new BaseTypeFormAdapter(option_type_layout, this, new ItemClickListener() { @Override
        public void onItemClick(int position, int seri_id) {
            // seri_id 0 opens PhoneCheckActivity with type 3 and the phone data, and 1 opens the
            // real-name check with type 1; other values are ignored.
            switch (seri_id) {
                case 0: { //发送验证码方式验证
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    intent.putExtra("phone_code", phoneCode);
                    intent.putExtra("title",getString(R.string.password_pay_change_check_option_phone));
                    intent.putExtra("type", 3);
                    intent.setClass(AccountOriginalAgainPayPassword.this, PhoneCheckActivity.class);
                    startActivityForResult(intent, 1021);
                    break;
                }
                case 1: { //真实信息方式验证
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    // realNameInfo is read at click time, so it must be loaded before this row is
                    // chosen.
                    intent.putExtra("name", AppState.realNameInfo.getName());
                    intent.setClass(AccountOriginalAgainPayPassword.this, PayPasswordIdentityAuthentication.class);
                    startActivityForResult(intent, 1021);
                    break;
                }
            }
        }
        }, "");
        form_adapter.setLayoutOptions(-1, (int) (13 * AppState.screenScale), 0);
        // Only one row is added here, with code 1.
        form_adapter.addItem(new BaseTypeInforBean(6, 1, getString(R.string.password_pay_change_check_phone)));
        // These fields are read after the listener is created, which works because the listener
        // reads them only when a row is clicked.
        phone = getIntent().getStringExtra("phone"); //手机号
        phoneCode = getIntent().getStringExtra("phone_code"); //区号
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, including a cancelled check, keep this page open for another attempt.
        if (requestCode == 1021 && resultCode == RESULT_OK) {
            returnResult = true;
            closeActivity(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_original_again_pay_password);
        AppState.currentPageTag = tag;
        buildOptionList();
    }
}
