/*
 * Recovers a password through friends in three panels shown one at a time: contact details (phone
 * or email), address, then three friend codes. The shared int stepState drives the flow. Text
 * watchers set it to an odd value when the current panel has enough input and to an even value
 * when it does not. The advance and commit buttons act only on odd values, and each advance sets
 * the even base of the next panel. A region picker returns under code 1011 and fills four address
 * views. Commit runs submitRunnable on a new thread, which calls PersonalApi.getPasswordByFriend
 * with resultHandler. The handler then shows a success dialog, which finishes the screen, or a
 * failure toast.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.PersonalApi;

/**
 * 通过填认识自己的人联系方式找回密码
 * 该类使用的layout为cn.pelranor.zsyl.qmdd.activity.R.layout.login_get_password_by_friend
 */
public class GetPasswordByFriend extends MyBaseActivity {

    EditText phoneInput;
    EditText emailInput;
    TextView provinceView;
    TextView cityView;
    TextView stateView;
    TextView roadView;
    EditText addressInput;
    EditText friendAccount1Input;
    EditText friendAccount2Input;
    EditText friendAccount3Input;
    TextView contactTab;
    TextView loginTab;
    TextView nowTab;
    TextView emailTitle;
    TextView phoneTitle;
    TextView friendAccountTab;
    LinearLayout setContactLayout;
    LinearLayout setAddressLayout;
    LinearLayout setFriendLayout;
    InputMethodManager inputMethodManager;
    ImageView contactTag1;
    ImageView contactTag2;
    ImageView addressTag1;
    ImageView addressTag2;
    ImageView addressTag3;
    ImageView friendTag1;
    ImageView friendTag2;
    int darkOrangeColor;
    int blackColor;
    Button setContactButton;
    Button sendAddressButton;
    Button commitButton;
    /**
     * These hold the last region picked; they are sent back to the picker each time it is opened.
     */
    String areaString;
    String areaCode;

    String emptyText = "";

    /**
     * Parity is the rule: odd means "this step may proceed". Example: typing "138" into phone sets
     * 1; tapping set_contact_btn sets 2; typing an address sets 3; send_address sets 4; three
     * 6-character codes set 5, and only then does commit submit.
     */
    int stepState = 0; //0-设置联系信息步骤下无内容；1-设置联系信息步骤下有内容；2-上传地址信息下无内容；3-上传地址信息步骤下有内容；4-查找好友下无内容；5-查找好友步骤下有内容；
    private String account;
    /**
     * Each accepted commit tap creates and starts a fresh thread; earlier ones are not joined.
     */
    Thread requestThread;
    /**
     * Holds the wait dialog during a request and later the success dialog, so onDestroy can
     * dismiss whichever is showing.
     */
    private Dialog loadingDialog;
    private final String TAG = GetPasswordByFriend.class.getSimpleName();

    @Override
    public void LoginClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commit: //提交表单
                // The button itself is never disabled; only its background changes in the
                // watchers. An even state therefore makes the tap do nothing.
                if(this.stepState % 2 == 0){ //如果之前步骤编辑内容为空，则不处理
                    return;
                }
                // The wait dialog is shown on the UI thread before the request thread starts, and
                // resultHandler dismisses it when the reply arrives.
                loadingDialog = DialogUtil.showTimedWaitDialog(this, "", false);
                this.requestThread = new Thread(this.submitRunnable);
                requestThread.start();
                break;
            case R.id.set_contact_btn: //修改按钮状态，显示下方地址信息填写页面
                if(this.stepState % 2 == 0){ //如果之前步骤编辑内容为空，则不处理
                    return;
                }
                // Moving to the address step resets to its "empty" value, so send_address is
                // ignored until the address watcher sets 3.
                stepState = 2;
                // The keyboard is hidden only when a focused view with a window token exists and
                // the input method is active; otherwise the panel switches with the keyboard left
                // alone.
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    if (inputMethodManager != null && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
                    }
                }
                setContactLayout.setVisibility(View.GONE);
                setAddressLayout.setVisibility(View.VISIBLE);
                contactTab.setTextColor(blackColor);
                loginTab.setTextColor(darkOrangeColor);
                // The progress images are swapped so the contact step shows as left and the
                // address step as current.
                contactTag1.setBackgroundResource(R.drawable.login_r4_c7_s1);
                contactTag2.setBackgroundResource(R.drawable.login_r6_c4_s1);
                addressTag1.setBackgroundResource(R.drawable.login_r1_c1_s1);
                addressTag2.setBackgroundResource(R.drawable.login_r2_c3_s1);
                addressTag3.setBackgroundResource(R.drawable.login_r2_c3_s1);
                break;
            // All four region views open the same picker, seeded with the previous selection and a
            // fixed parent of "0"/1; the result comes back under 1011.
            case R.id.area_province_view: //显示地址选择页面
            case R.id.area_city_view:
            case R.id.area_state_view:
            case R.id.area_road_view:
                intent = new Intent();
                intent.putExtra("area_str", areaString);
                intent.putExtra("area_code", areaCode);
                intent.putExtra("parent_code", "0");
                intent.putExtra("parent_type", 1);
                intent.setClass(GetPasswordByFriend.this, RegionSelectActivity.class);
                startActivityForResult(intent, 1011);
                break;
            case R.id.send_address: //上传完地址信息，点击完成后，显示下方设置好友信息页面
                if(this.stepState % 2 == 0){ //如果之前步骤编辑内容为空，则不处理
                    return;
                }
                // Moving to the friend step resets to 4, so commit is ignored until all three
                // codes are complete.
                stepState = 4;
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    if (inputMethodManager != null && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                setAddressLayout.setVisibility(View.GONE);
                setFriendLayout.setVisibility(View.VISIBLE);
                loginTab.setTextColor(blackColor);
                friendAccountTab.setTextColor(darkOrangeColor);
                addressTag1.setBackgroundResource(R.drawable.login_r4_c7_s1);
                addressTag2.setBackgroundResource(R.drawable.login_r6_c4_s1);
                addressTag3.setBackgroundResource(R.drawable.login_r6_c4_s1);
                friendTag1.setBackgroundResource(R.drawable.login_r1_c1_s1);
                friendTag2.setBackgroundResource(R.drawable.login_r2_c3_s1);
                break;
        }
    }

    private Runnable submitRunnable = new Runnable(){

        @Override
        public void run(){
            // The "zipcode" argument is filled from the default_country string resource, not from
            // any input.
            String zipcode = getString(R.string.default_country);
            String province = provinceView.getText().toString().trim();
            String city = cityView.getText().toString().trim();
            String district = stateView.getText().toString().trim();
            // Road and detail text are joined with no separator; for example, road "Main St" and
            // detail "No. 5" become "Main StNo. 5".
            String addressDetail = roadView.getText().toString().trim() + addressInput.getText().toString().trim();
            String friendAccount1 = friendAccount1Input.getText().toString();
            String friendAccount2 = friendAccount2Input.getText().toString();
            String friendAccount3 = friendAccount3Input.getText().toString();
            // The friend codes are sent untrimmed and comma-joined, e.g. "123456,654321,111111".
            String friendAccounts = friendAccount1 + "," + friendAccount2 + "," + friendAccount3;

            // The literal "86" is sent alongside the phone number; the reply is delivered to
            // resultHandler.
            PersonalApi.getPasswordByFriend(account, "86", phoneInput.getText().toString(), emailInput.getText().toString(),
                    zipcode, province, city, district, addressDetail, friendAccounts, resultHandler);
        }
    };

    /**
     * 通过friend找回密码的handler
     */
    public Handler resultHandler = new Handler() { //处理“通过朋友找回密码”接口返回结果
        public void handleMessage(Message msg) {
            try {
                // Only what == 0 is acted on; within it, arg1 == 0 means success and any other
                // value means failure.
                if (msg.what == 0) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (msg.arg1 == 0) {
                        // loadingDialog is reused for the success dialog, so onDestroy can still
                        // dismiss it; pressing OK dismisses it and closes the screen.
                        loadingDialog = DialogUtil.showNormalDialog(
                                GetPasswordByFriend.this,
                                getString(R.string.get_password_friend_succ),
                                "", getString(R.string.ok_btn), "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadingDialog.dismiss();
                                        finish();
                                    }
                                }, null);
                    } else {
                        // On failure the form stays as it is, and stepState is still 5, so commit
                        // can be tapped again to retry.
                        DateTimeUtils.showToastResource(GetPasswordByFriend.this,
                                    R.string.get_password_friend_fail);
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    };

    /**
     * One instance watches phone and another watches email; either field being non-blank is enough
     * to allow the contact step.
     */
    public class AccountInputWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count){
            // Both fields are re-read instead of using charSequence, so clearing one field still
            // leaves state 1 if the other has text; whitespace-only counts as empty.
            String phoneString = phoneInput.getText().toString().trim();
            String emailString = emailInput.getText().toString().trim();
            if(!phoneString.equals("") || !emailString.equals("")){
                stepState = 1;
                setContactButton.setBackgroundResource(R.drawable.rounded_orange_7dp); //改为可点
            } else {
                stepState = 0;
                setContactButton.setBackgroundResource(R.drawable.rounded_gray_4dp_h40); //改为不可点
            }
        }

        @Override
        public void afterTextChanged(Editable editable){

        }
    }

    /**
     * A separate instance is attached to each of the three code fields.
     */
    public class FriendCodeWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count){
            String friendAccount1 = friendAccount1Input.getText().toString().trim();
            String friendAccount2 = friendAccount2Input.getText().toString().trim();
            String friendAccount3 = friendAccount3Input.getText().toString().trim();
            // All three trimmed codes must be exactly 6 characters; lengths 6, 6 and 5 give state
            // 4.
            if(friendAccount1.length() == 6 && friendAccount2.length() == 6 && friendAccount3.length() == 6){
                stepState = 5;
                commitButton.setBackgroundResource(R.drawable.rounded_orange_7dp); //改为可点
            } else {
                stepState = 4;
                commitButton.setBackgroundResource(R.drawable.rounded_gray_4dp_h40); //改为不可点
            }
        }

        @Override
        public void afterTextChanged(Editable editable){

        }
    }

    public void bindViews(){
        phoneInput = findViewById(R.id.phone);
        phoneInput.addTextChangedListener(new AccountInputWatcher()); //监听电话号码和邮箱的填写，控制“修改按钮”是否可点
        emailInput = findViewById(R.id.email);
        emailInput.addTextChangedListener(new AccountInputWatcher());
        addressInput = findViewById(R.id.address_edit);
        // Only the free-text address field decides the address step's state; choosing a region
        // never changes stepState.
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count){
                // A whitespace-only address counts as empty, giving state 2.
                if(charSequence.toString().trim().equals("")){
                    stepState = 2;
                    sendAddressButton.setBackgroundResource(R.drawable.rounded_gray_4dp_h40); //改为不可点
                } else {
                    stepState = 3;
                    sendAddressButton.setBackgroundResource(R.drawable.rounded_orange_7dp); //改为可点
                }
            }

            @Override
            public void afterTextChanged(Editable editable){

            }
        });
        friendAccount1Input = findViewById(R.id.friend_account1);
        friendAccount1Input.addTextChangedListener(new FriendCodeWatcher());
        friendAccount2Input = findViewById(R.id.friend_account2);
        friendAccount2Input.addTextChangedListener(new FriendCodeWatcher());
        friendAccount3Input = findViewById(R.id.friend_account3);
        friendAccount3Input.addTextChangedListener(new FriendCodeWatcher());
        provinceView = findViewById(R.id.area_province);
        cityView = findViewById(R.id.area_city);
        stateView = findViewById(R.id.area_state);
        roadView = findViewById(R.id.area_road);
    }

    /**
     * Only results from the region picker (1011) are handled; other request codes with OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1011 && data != null) { //地址信息填写返回回调
            areaString = data.getStringExtra("area_str");
            areaCode = data.getStringExtra("area_code");
            // String.split treats the separator resource as a regular expression, and trailing
            // empty parts are dropped.
            String[] area = areaString.split(getString(R.string.split_separate));
            int len = area.length;
            // Parts 0 to 3 map to province, city, district and road, and any missing part blanks
            // its view; for example, 3 parts fill the first three views and clear the road.
            if(len > 3){
                roadView.setText(area[3]);
            } else {
                roadView.setText("");
            }
            if(len > 2){
                stateView.setText(area[2]);
            } else {
                stateView.setText("");
            }
            if(len > 1){
                cityView.setText(area[1]);
            } else {
                cityView.setText("");
            }
            if(len > 0){
                provinceView.setText(area[0]);
            } else {
                provinceView.setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are assigned before super.onCreate() runs.
        loginAllowed = false;
        statusBarColor = R.color.white;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_get_password_by_friend);
        // The activity is registered here and removed again in onDestroy.
        AppState.activityStack.add(this);
        account = getIntent().getStringExtra("account");
        TextView title = findViewById(R.id.title);
        title.setText(R.string.get_password_friend);

        contactTab = findViewById(R.id.friend_contact);
        loginTab = findViewById(R.id.friend_login);
        nowTab = findViewById(R.id.friend_now);
        emailTitle = findViewById(R.id.email_title);
        phoneTitle = findViewById(R.id.phone_title);
        friendAccountTab = findViewById(R.id.friend_account);
        setContactLayout = findViewById(R.id.set_contact);
        setAddressLayout = findViewById(R.id.set_address);
        setFriendLayout = findViewById(R.id.set_friend);
        // Only the contact panel starts visible, matching the initial stepState of 0.
        setContactLayout.setVisibility(View.VISIBLE);
        setAddressLayout.setVisibility(View.GONE);
        setFriendLayout.setVisibility(View.GONE);

        contactTag1 = findViewById(R.id.tag1);
        contactTag2 = findViewById(R.id.tag11);
        addressTag1 = findViewById(R.id.tag2);
        addressTag2 = findViewById(R.id.tag21);
        addressTag3 = findViewById(R.id.tag22);
        friendTag1 = findViewById(R.id.tag3);
        friendTag2 = findViewById(R.id.tag31);
        darkOrangeColor = getResources().getColor(R.color.darkorange);
        blackColor = getResources().getColor(R.color.black);
        setContactButton = findViewById(R.id.set_contact_btn);
        sendAddressButton = findViewById(R.id.send_address);
        commitButton = findViewById(R.id.commit);
        // All three buttons start with the gray background; the watchers switch it to orange when
        // their step is ready.
        setContactButton.setBackgroundResource(R.drawable.rounded_gray_4dp_h40); //初始化为不可点
        sendAddressButton.setBackgroundResource(R.drawable.rounded_gray_4dp_h40); //初始化为不可点
        commitButton.setBackgroundResource(R.drawable.rounded_gray_4dp_h40); //初始化为不可点

        // The input method manager is fetched once here and used when advancing between panels.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The views are bound after setContentView, because their ids exist only in this layout.
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses whichever dialog is still open, the wait dialog or the success dialog, and
        // clears the reference.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        AppState.activityStack.remove(this);
        // This only requests a garbage collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
