/*
 * Recovers a password through security questions for the account passed in the intent. onCreate
 * calls onRetry, which starts a QcListTask whose result arrives as message 0. A non-empty list
 * builds the three-question form; otherwise the screen calls showState(1) or shows the no-method
 * layout. Submitting sends the question titles and answers to QcCheckTask, and its message 5
 * either returns the verified value with RESULT_OK or shows an error.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import account.QcCheckTask;
import account.QcListTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GetPasswordByQuestion extends NetworkTipsBaseActivity {
    EditText answerInput1, answerInput2, answerInput3;
    TextView questionTitle1, questionTitle2, questionTitle3;
    int type = 0;
    private String account, noneNotify;
    Thread loadThread;
    Button submitButton;
    int grayBg = R.drawable.rounded_gray_e2e2e2_10dp, orangeBg = R.drawable.rounded_orange_ff9936_10dp;
    int fromDdqd = 0;
    InputMethodManager inputMethodManager;
    /**
     * Raw list of question titles from message 0; each element is cast to String when it is bound.
     */
    ArrayList questions = null;
    /**
     * Needs questions to be non-null. The index switch uses only the first three titles and skips
     * any further ones, and with fewer than three the remaining titles keep their layout text.
     */
    private void bindQuestions() {
        setContentLayout(R.layout.login_get_password_by_question);
        addBottomView(R.layout.layout_bottom_button_wm);
        submitButton = (Button) findViewById(R.id.bottom_btn);
        submitButton.setText(R.string.ok_btn);
        submitButton.setBackgroundResource(grayBg);
        View layout = findViewById(R.id.layout_bottom_button_wm);
        layout.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        int padding = (int) (38 * AppState.screenScale);
        layout.setPadding(padding, padding, padding, padding);
        questionTitle1 = (TextView) findViewById(R.id.question1_title);
        questionTitle2 = (TextView) findViewById(R.id.question2_title);
        questionTitle3 = (TextView) findViewById(R.id.question3_title);
        answerInput1 = (EditText) findViewById(R.id.question1);
        // Each input gets its own watcher, but every watcher checks all three fields.
        answerInput1.addTextChangedListener(new QuestionTextWatcher());
        answerInput2 = (EditText) findViewById(R.id.question2);
        answerInput2.addTextChangedListener(new QuestionTextWatcher());
        answerInput3 = (EditText) findViewById(R.id.question3);
        answerInput3.addTextChangedListener(new QuestionTextWatcher());
        int index = 0;
        for(Object tmp: questions) {
            String title = (String) tmp;
            switch (index) {
                case 0:
                    questionTitle1.setText(title);
                    break;
                case 1:
                    questionTitle2.setText(title);
                    break;
                case 2:
                    questionTitle3.setText(title);
                    break;
            }
            index++;
        }
    }
    @Override
    public void LoginClick(View view) {
        int count = 0;
        switch (view.getId()) {
            case R.id.bottom_btn:// 继续按钮
                count = answerInput1.getText().toString().trim().length();
                int count2 = answerInput2.getText().toString().trim().length();
                int count3 = answerInput3.getText().toString().trim().length();
                // Each answer must contain at least one non-blank character; the answers are then
                // sent untrimmed.
                if(count >= 1 && count2 >= 1 && count3 >= 1) {
                    if(dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                    // Keyed by the displayed title, so two identical titles would leave one entry
                    // holding the later answer.
                    HashMap map = new HashMap();
                    map.put(questionTitle1.getText().toString(), answerInput1.getText().toString());
                    map.put(questionTitle2.getText().toString(), answerInput2.getText().toString());
                    map.put(questionTitle3.getText().toString(), answerInput3.getText().toString());
                    // The result returns as message 5.
                    new QcCheckTask(type, account, map, handler, 5).start();
                } else {
                    DateTimeUtils.showToastResourceShort(this, R.string.get_safe);
                }
                break;
            case R.id.back:
            case R.id.back_to_home_none:
                finish();
                break;
        }
    }
    @Override
    public void handleCustomMessage(Message m) {
        // Every message closes the wait dialog first.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        switch (m.what) {
            case 0:// 加载密保列表
                // The list is replaced only when arg1 is 0 and obj is an ArrayList; otherwise an
                // earlier list, if any, stays and is bound again.
                if(m.arg1 == 0 && m.obj instanceof ArrayList) {
                    questions = (ArrayList) m.obj;
                }
                if (questions != null && questions.size() > 0) {
                    bindQuestions();
                    showState(0);
                } else if(m.arg1 == -100) {
                    showState(1);
                } else {
                    setContentLayout(R.layout.login_get_password_none_type);
                    TextView bandView = findViewById(R.id.none_band);
                    bandView.setText(noneNotify);
                    showState(0);
                }
                // Clearing loadThread lets onRetry start a new load.
                loadThread = null;
                break;
            case 5:// 验证密保
                // Success here is arg1 0 with a non-null obj, which is returned as the verified
                // extra.
                if (m.arg1 == 0 && m.obj != null) {
                    View focusView = getCurrentFocus();
                    // Hides the keyboard only when a focused view with a window token exists and
                    // the manager is active.
                    if(focusView != null && focusView.getWindowToken() != null && inputMethodManager != null) {
                        if(inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("verified", m.obj.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // An absent obj gives an empty error text.
                    DateTimeUtils.showErrorToast(this, m.obj != null ? m.obj.toString() : "");
                }
                break;
        }
    }
    @Override
    public void onRetry() {
        // A load already in flight makes retries no-ops.
        if(loadThread != null) {
            return;
        }
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new QcListTask(account, handler, 0);
        loadThread.start();
    }
    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so they are in place while the base class initialises.
        loginAllowed = false;
        statusBarColor = cn.pelranor.zsyl.qmdd.zxing.R.color.white;
        super.onCreate(bundle);
        addHeadView(R.layout.header_view_rno);
        account = getIntent().getStringExtra("account");
        fromDdqd = getIntent().getIntExtra("from_ddqd", 0);
        type = getIntent().getIntExtra("type", 2);
        String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        noneNotify = FormatUtils.nullToEmpty(getIntent().getStringExtra("none_notify"));
        ((TextView) findViewById(androidx.media.R.id.title)).setText(title);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        onRetry();
    }

    /**
     * Re-evaluates all three answers after any single change; the button turns orange only when
     * none of them is blank after trimming.
     */
    public class QuestionTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // question输入验证
            int count = answerInput1.getText().toString().trim().length();
            int count2 = answerInput2.getText().toString().trim().length();
            int count3 = answerInput3.getText().toString().trim().length();
            if(count > 0 && count2 > 0 && count3 > 0) {
                submitButton.setBackgroundResource(orangeBg);
            } else {
                submitButton.setBackgroundResource(grayBg);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(questions != null) {
            questions.clear();
            questions = null;
        }
        // loadThread is cleared only when message 0 is handled, so it may refer to a finished
        // thread here; interrupting a finished thread has no effect.
        if(loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
        }
    }
}
