/*
 * Lets the user answer three security questions before going on to reset them. onCreate starts a
 * QcListTask for the current user id, and its reply (what 0) fills the three question labels.
 * Pressing the bottom button with all three answers non-blank starts a QcCheckTask (what 1)
 * carrying a map from question text to answer. On success the returned value is passed as check_id
 * to AccountSafeQuestionActivity, and when that screen returns RESULT_OK this one finishes with
 * RESULT_OK too.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import account.QcCheckTask;
import account.QcListTask;

import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountSafeResetQuestionActivity extends NetworkTipsBaseActivity{
    private final String tag= AccountSafeResetQuestionActivity.class.getSimpleName();
    /**
     * Read from the "type" extra in onCreate, defaulting to 0, and handed unchanged to
     * QcCheckTask.
     */
    int requestType;

    /**
     * Holds the task most recently started; handleCustomMessage sets it back to null after reading
     * that task's reply.
     */
    Thread requestThread;

    /**
     * Keeps the list from the question reply; the answer map is built from the label text, not
     * from this list.
     */
    ArrayList questions=null;

    EditText answerInput1;
    EditText answerInput2;
    EditText answerInput3;
    TextView question1View;
    TextView question2View;
    TextView question3View;

    Button submitButton;

    /**
     * 等待对话框
     */
    private void showCommittingDialog(){
        // Dismiss any dialog still showing before replacing the reference, so it is not left on
        // screen with nothing pointing to it.
        if (dialog!=null) {
            dialog.dismiss();
        }
        dialog= DialogUtil.showWaitDialogWithMessage(this,getString(R.string.commiting_please));
    }

    @Override
    public void LoginClick(View v) {
        int id=v.getId();
        if (id==R.id.back){
            this.finish();
        }else if (id==R.id.bottom_btn){
            String answer1=answerInput1.getText().toString().trim();
            String answer2=answerInput2.getText().toString().trim();
            String answer3=answerInput3.getText().toString().trim();
            // Answers are trimmed first, so whitespace-only input counts as empty and no request
            // is sent.
            if (answer1.equals("")||answer2.equals("")||answer3.equals("")){
                DateTimeUtils.showToastResource(this,R.string.get_safe);
                return;
            }
            showCommittingDialog();
            HashMap<String,String> answers=new HashMap<String,String>();
            // Keys are the displayed question texts; if two labels showed the same text, the later
            // put would replace the earlier and the map would hold two entries.
            answers.put(question1View.getText().toString(),answer1);
            answers.put(question2View.getText().toString(),answer2);
            answers.put(question3View.getText().toString(),answer3);
            // The final 1 is the what value that handleCustomMessage reads for this task's reply.
            requestThread=new QcCheckTask(requestType, String.valueOf(AppState.userId),answers, handler, 1);
            requestThread.start();
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every reply closes the wait dialog, including the one opened in onCreate.
        if (dialog!=null)
            dialog.dismiss();
        switch (msg.what){
            case 0:
                // Success needs arg1 == 0 and an ArrayList in obj; each element is then cast to
                // String.
                if (msg.arg1==0 && msg.obj!=null && msg.obj instanceof ArrayList) {
                    questions=(ArrayList) msg.obj;
                    // i maps list position to label: only the first three entries are shown, and a
                    // shorter list leaves the remaining labels unchanged.
                    int i=0;
                    for (Object obj:questions){
                        String question=(String)obj;
                        switch (i){
                            case 0: question1View.setText(question);break;
                            case 1: question2View.setText(question);break;
                            case 2: question3View.setText(question);break;
                        }
                        i++;
                    }
                } else {
                    DateTimeUtils.showToastText(this,msg.obj.toString());
                }
                requestThread=null;
                break;
            case 1:
                // On success obj's text becomes the check_id for the next screen.
                if (msg.arg1==0 && msg.obj!=null) {
                    Intent intent=new Intent(this,AccountSafeQuestionActivity.class);
                    intent.putExtra("check_type",2);
                    intent.putExtra("title",this.getString(R.string.reset_password_safeguard_problem));
                    intent.putExtra("check_id",msg.obj.toString());
                    // Request code 1021 is matched again in onActivityResult.
                    startActivityForResult(intent,1021);
                } else {
                    DateTimeUtils.showToastText(this,msg.obj.toString());
                }
                requestThread=null;
                break;
        }
    }

    /**
     * Empty, so a retry from the base class does not reload the questions.
     */
    @Override
    public void onRetry() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the next screen closes this one; any other result leaves the user
        // here to answer again.
        if (requestCode==1021 && resultCode==RESULT_OK) {
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addHeadView(R.layout.header_view_gzh);
        this.setContentLayout(R.layout.setting_account_safe_question_reset_check);
        this.addBottomView(R.layout.layout_bottom_button_wm);

        // A missing title extra becomes "", which selects the default title string below.
        String title= FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        requestType=getIntent().getIntExtra("type",0);

        TextView tv=(TextView)this.findViewById(androidx.media.R.id.title);
        if (title.length()>0)
            tv.setText(title);
        else
            tv.setText(R.string.get_password_question_code);
        answerInput1=(EditText)this.findViewById(R.id.answer1);
        answerInput2=(EditText)this.findViewById(R.id.answer2);
        answerInput3=(EditText)this.findViewById(R.id.answer3);

        question1View=(TextView) this.findViewById(R.id.question1);
        question2View=(TextView) this.findViewById(R.id.question2);
        question3View=(TextView) this.findViewById(R.id.question3);

        // Each field gets its own watcher, but every watcher checks all three fields.
        answerInput1.addTextChangedListener(new AnswerTextWatcher());
        answerInput2.addTextChangedListener(new AnswerTextWatcher());
        answerInput3.addTextChangedListener(new AnswerTextWatcher());

        submitButton =(Button) this.findViewById(R.id.bottom_btn);
        submitButton.setText(R.string.ok_btn);
        // Starts gray because all answers are empty at this point.
        submitButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
        View view = this.findViewById(R.id.layout_bottom_button_wm);
        view.setBackgroundColor( this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        // 13 is scaled by the screen factor, e.g. a scale of 2.0 gives 26 px on every side.
        int padding= (int)(AppState.screenScale*13);
        view.setPadding(padding,padding,padding,padding);

        dialog= DialogUtil.showWaitDialog(this);
        // The final 0 matches the case that fills the question labels.
        requestThread=new QcListTask(String.valueOf(AppState.userId), handler, 0);
        requestThread.start();
    }

    public class AnswerTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Recomputes from all three fields on every edit: gray while any trimmed answer is empty,
         * orange once all are filled. Only the color changes; LoginClick still does its own empty
         * check.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String answer1= answerInput1.getText().toString().trim();
            String answer2= answerInput2.getText().toString().trim();
            String answer3= answerInput3.getText().toString().trim();
            if (answer1.equals("")||answer2.equals("")||answer3.equals("")){
                submitButton.setBackgroundResource( R.drawable.rounded_gray_7dp);
            } else {
                submitButton.setBackgroundResource( R.drawable.rounded_orange_7dp);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
