/*
 * Lets the user pick how to prove identity before changing the pay password, listing only the
 * methods named in the comma-separated type extra. onCreate reads the phone, area code, title and
 * type extras, sets the title and calls buildOptionList. That method fills a BaseTypeFormAdapter
 * with one row per recognised code. A row click is routed by its seri_id to the phone-code page or
 * the real-name page, each started for result 1021. A RESULT_OK from either sets returnResult but,
 * unlike the sibling pages, does not close this screen.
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

import java.util.ArrayList;

import app.ui2.ItemClickListener;

import app.basetype.BaseTypeFormAdapter;

import app.text.FormatUtils;
import app.text.TextHelper;

public class AccountCheckOptionActivity extends MyBaseActivity {
    private String tag = AccountCheckOptionActivity.class.getSimpleName();
    private String phone; //手机号
    private String phoneCode; //区号
    private String title; //显示标题
    private String type; //展示类别
    private void buildOptionList() {
        LinearLayout option_type_layout = (LinearLayout) findViewById(R.id.option_type);
        BaseTypeFormAdapter form_adapter = new BaseTypeFormAdapter(option_type_layout, this, new ItemClickListener() { @Override
        public void onItemClick(int position, int seri_id) {
            // seri_id 0 opens PhoneCheckActivity with type 3 and the phone data, and seri_id 1
            // opens the real-name check with type 1; any other value does nothing.
            switch (seri_id) {
                case 0: { //发送验证码方式验证
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    intent.putExtra("phone_code", phoneCode);
                    intent.putExtra("title", getString(R.string.password_pay_change_check_person));
                    intent.putExtra("type", 3);
                    intent.setClass(AccountCheckOptionActivity.this, PhoneCheckActivity.class);
                    startActivityForResult(intent, 1021);
                    break;
                }
                case 1: { //真实信息方式验证
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    // AppState.realNameInfo is dereferenced at click time, so it must already be
                    // loaded when this row is tapped.
                    intent.putExtra("name", AppState.realNameInfo.getName());
                    intent.setClass(AccountCheckOptionActivity.this, PayPasswordIdentityAuthentication.class);
                    startActivityForResult(intent, 1021);
                    break;
                }
            }
        }
        }, "");
        // The second argument is 13 scaled by AppState.screenScale and truncated to int; for
        // example, a scale of 2.5 gives 32.
        form_adapter.setLayoutOptions(-1, (int) (13 * AppState.screenScale), 0);
        // type comes straight from the Intent; each piece is parsed to an int before the switch
        // below.
        ArrayList<String> type_array = TextHelper.splitToList(type, ",", false);
        for (String item : type_array) {
            int optionType = FormatUtils.parseInt(item);
            // Codes 1 to 4 each add one row whose label depends on the code, and anything else
            // adds none. For example, "1,4,9" yields two rows, for codes 1 and 4, in that order.
            switch (optionType){
                case 1:{
                    form_adapter.addItem(new BaseTypeInforBean(6, optionType, getString(R.string.password_pay_change_check_phone)));
                    break;
                }
                case 2:{
                    form_adapter.addItem(new BaseTypeInforBean(6, optionType, getString(R.string.get_password_email_code)));
                    break;
                }
                case 3:{
                    form_adapter.addItem(new BaseTypeInforBean(6, optionType, getString(R.string.get_password_question_code)));
                    break;
                }
                case 4:{ //其他方式证明本人
                    form_adapter.addItem(new BaseTypeInforBean(6, optionType, getString(R.string.password_pay_change_check_person)));
                    break;
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1021 && resultCode == RESULT_OK) {
            returnResult = true;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_original_again_pay_password);
        phone = getIntent().getStringExtra("phone");
        phoneCode = getIntent().getStringExtra("phone_code");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        String notify = FormatUtils.nullToEmpty(getIntent().getStringExtra("notify"));
        TextView titleView = (TextView) this.findViewById(androidx.media.R.id.title);
        // nullToEmpty makes a missing title and an empty title both fall back to the default
        // string.
        if (FormatUtils.nullToEmpty(title).length() == 0) {
            titleView.setText(R.string.option_check_type);
        }else{
            titleView.setText(title);
        }
        buildOptionList();
    }
}
