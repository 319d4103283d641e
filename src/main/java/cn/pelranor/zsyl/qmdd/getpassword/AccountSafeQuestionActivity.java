/*
 * Lets the user choose three security questions, answer them, and submit them after confirming
 * with a password. onCreate wires the views and calls onRetry, which runs loadRunnable on a
 * background thread to fetch the question catalogue and, in mode 1, the user's saved questions.
 * The result comes back as handler message 0, which handleCustomMessage uses to prefill the three
 * question slots and reveal the submit button. Tapping a slot opens a popup backed by
 * QuestionAdapter, which writes the chosen question back into that slot. The submit path collects
 * a password in a dialog and starts a QcSetTask, whose reply arrives as message 0x05.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.api.ImServerApi;
import app.text.FormatUtils;
import account.QcListTask;
import account.QcSetTask;
import app.ui2.Md5Util;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;

public class AccountSafeQuestionActivity extends NetworkTipsBaseActivity {
    QuestionAdapter questionAdapter;
    /**
     * Pixel widths used to size the question popups; questionWidth1 to questionWidth3 stay 0 until
     * that slot's popup is first opened and are then cached.
     */
    int minQuestionWidth,maxTextWidth,questionWidth1,questionWidth2,questionWidth3,paddingPx,extraWidth;
    PopupWindow popupWindow;
    /**
     * questionList holds the full question catalogue from the server; savedQuestions holds the
     * user's existing questions and is only fetched when mode is 1.
     */
    ArrayList questionList,savedQuestions;
    private TextView titleView;
    /**
     * Non-null while a background job is running, which is how onRetry avoids starting a second
     * load; it holds either the load thread or the QcSetTask.
     */
    Thread loadThread;
    EditText answerInput1,answerInput2,answerInput3;
    TextView question1View,question2View,question3View;
    Button submitButton;
    /**
     * Slot ids given to QuestionAdapter so a click in the popup knows which of the three question
     * views to fill.
     */
    final int questionSlot1=1,questionSlot2=2,questionSlot3=3;
    /**
     * mode 1 means existing questions are loaded to prefill the slots, and checkType is forwarded
     * unchanged to QcSetTask.
     */
    int mode=0,checkType=1;
    String checkId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.setting_account_safe_question);
        addBottomView(R.layout.layout_bottom_button_wm);
        String title=FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        // type, check_type and check_id come from the launching intent; checkId is later replaced
        // by the hash of the password entered on submit.
        mode=getIntent().getIntExtra("type", 0);
        checkType=getIntent().getIntExtra("check_type", 1);
        checkId=getIntent().getStringExtra("check_id");
        titleView= (TextView) findViewById(R.id.title);
        if(title.length()==0)title=getString(R.string.set_password_safeguard_problem);
        titleView.setText(title);

        answerInput1= (EditText) findViewById(R.id.answer1);
        answerInput2= (EditText) findViewById(R.id.answer2);
        answerInput3= (EditText) findViewById(R.id.answer3);
        question1View= (TextView) findViewById(R.id.question1);
        question2View= (TextView) findViewById(R.id.question2);
        question3View= (TextView) findViewById(R.id.question3);
        answerInput1.addTextChangedListener(new AnswerTextWatcher());
        answerInput2.addTextChangedListener(new AnswerTextWatcher());
        answerInput3.addTextChangedListener(new AnswerTextWatcher());
        submitButton= (Button) findViewById(R.id.bottom_btn);
        submitButton.setText(R.string.ok_btn);
        submitButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
        // The button stays hidden until the question list loads with more than three entries, so a
        // failed load leaves nothing to submit.
        submitButton.setVisibility(View.GONE);
        View bottomLayout=findViewById(R.id.layout_bottom_button_wm);
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.lucid));
        // Padding scales with screen density, for example 13 at a scale of 2.0 gives 26 px, so
        // extraWidth is 52 px.
        paddingPx=(int)(13*AppState.screenScale);
        bottomLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        extraWidth = paddingPx * 2;

        // The loading state is shown before onRetry starts the background fetch.
        showStateWithMessage(2, "");
        onRetry();
    }
    /**
     * Runs off the UI thread and only sends message 0; the UI is updated later in
     * handleCustomMessage. Clearing loadThread at the end lets a later onRetry start a new load.
     */
    private Runnable loadRunnable=new Runnable() {
        @Override
        public void run() {
            if(mode==1)savedQuestions= QcListTask.fetchList(String.valueOf(AppState.userId));
            questionList= ImServerApi.fetchSecretQuestions();
            handler.sendEmptyMessage(0);
            loadThread=null;
        }
    };

    @Override
    public void onRetry() {
        // A load or submit is already running, so a repeated retry is ignored rather than starting
        // parallel threads.
        if(loadThread!=null)return;

        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
        // The wait dialog is dismissed by handleCustomMessage when any result message arrives.
        dialog= DialogUtil.showWaitDialog(this);
        loadThread=new Thread(loadRunnable);
        loadThread.start();
    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.question1_view:
                // Until the catalogue has loaded there is nothing to show, so taps on a question
                // slot do nothing.
                if(questionList==null)return;
                if(popupWindow!=null)popupWindow.dismiss();
                // The popup width for this slot is measured once, using DateTimeUtils.getViewY on
                // the slot view plus both paddings, and then reused on later opens.
                if(questionWidth1==0)questionWidth1=DateTimeUtils.getViewY(question1View)+extraWidth;
                popupWindow= ChannelFactory.showListView(this,minQuestionWidth,questionWidth1,
                        maxTextWidth,-1);
                View contentView =popupWindow.getContentView();
                ListView listView=(ListView)contentView.findViewById(R.id.normal_listview);
                // A new adapter is built on every open so its filter reflects whatever the three
                // slots currently show.
                questionAdapter = new QuestionAdapter(this,questionList,questionSlot1);
                listView.setAdapter(questionAdapter);
                break;
            case R.id.question2_view:
                if(questionList==null)return;
                if(popupWindow!=null)popupWindow.dismiss();
                if(questionWidth2==0)questionWidth2=DateTimeUtils.getViewY(question2View)+extraWidth;
                popupWindow= ChannelFactory.showListView(this,minQuestionWidth,questionWidth2,
                        maxTextWidth,-1);
                View contentView2 =popupWindow.getContentView();
                ListView listView2=(ListView)contentView2.findViewById(R.id.normal_listview);
                questionAdapter = new QuestionAdapter(this,questionList,questionSlot2);
                listView2.setAdapter(questionAdapter);
                break;
            case R.id.question3_view:
                if(questionList==null)return;
                if(popupWindow!=null)popupWindow.dismiss();
                if(questionWidth3==0)questionWidth3=DateTimeUtils.getViewY(question3View)+extraWidth;
                popupWindow= ChannelFactory.showListView(this,minQuestionWidth,questionWidth3,
                        maxTextWidth,-1);
                View contentView3 =popupWindow.getContentView();
                ListView listView3=(ListView)contentView3.findViewById(R.id.normal_listview);
                questionAdapter = new QuestionAdapter(this,questionList,questionSlot3);
                listView3.setAdapter(questionAdapter);
                break;
            case R.id.bottom_btn:
                String answerText1 = answerInput1.getText().toString().trim();
                String answerText2 = answerInput2.getText().toString().trim();
                String answerText3 = answerInput3.getText().toString().trim();
                // Submission needs three non-blank answers and three chosen questions; the gray
                // button background is only a hint, so the check is repeated here.
                if(answerText1.equals("")||answerText2.equals("")||answerText3.equals("")||question1View.getText().toString().length()==0
                        ||question2View.getText().toString().length()==0||question3View.getText().toString().length()==0){
                    DateTimeUtils.showToastResource(this, R.string.get_safe);
                    return;
                }
                if(dialog!=null)dialog.dismiss();

                dialog= DialogUtil.showEditDialog(this, "",getString(R.string.set_password_qmdd), "", getString(R.string.ok_btn),
                        getString(R.string.cancel_btn));
                LinearLayout cancelView = (LinearLayout) dialog.findViewById(R.id.cancel_view);
                LinearLayout okView = (LinearLayout) dialog.findViewById(R.id.ok_view);

                // The dialog's password field is masked, and its notify text is hidden again as
                // soon as anything is typed.
                final EditText passwordInput = (EditText) dialog.findViewById(R.id.edit_pass);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                final TextView notifyText=(TextView)dialog.findViewById(R.id.notitfy);
                passwordInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        if(passwordInput.getText().toString().length()!=0)notifyText.setVisibility(View.GONE);
                    }
                });
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = passwordInput.getText().toString().trim();
                        // An empty password keeps the dialog open and shows the prompt message
                        // instead of submitting.
                        if(password.length()==0){
                            notifyText.setText(getString(R.string.set_password_qmdd_notify));
                            notifyText.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The MD5 of the password overwrites checkId from the intent and is what
                        // QcSetTask receives.
                        checkId = Md5Util.md5(password);
                        dialog.dismiss();
                        showCommittingDialog();
                        // Each answer is keyed by its question text. Questions picked through the
                        // popup stay distinct because QuestionAdapter filters out texts already in
                        // use.
                        HashMap<String, String> param=new HashMap<>();
                        param.put(question1View.getText().toString().trim(), answerInput1.getText().toString().trim());
                        param.put(question2View.getText().toString().trim(), answerInput2.getText().toString().trim());
                        param.put(question3View.getText().toString().trim(), answerInput3.getText().toString().trim());
                        // QcSetTask reports back to this activity's handler with what code 0x05,
                        // which handleCustomMessage treats as the submit result.
                        loadThread=new QcSetTask(checkType,checkId,param,handler,0x05);
                        loadThread.start();
                    }
                });
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Every result, whether from a load or a submit, closes the current wait dialog first.
        if (dialog != null) dialog.dismiss();
        switch (msg.what) {
            case 0:
                // Fewer than four catalogue entries counts as a failed load and shows state 1, so
                // the user can retry.
                if (questionList != null && questionList.size() > 3) {
                    // Saved questions fill the slots in order; only the first three are shown.
                    if (savedQuestions != null) {
                        Iterator it = savedQuestions.iterator();
                        int index = 0;
                        while (it.hasNext()) {
                            String question = (String) it.next();
                            switch (index++) {
                                case 0:
                                    question1View.setText(question);
                                    break;
                                case 1:
                                    question2View.setText(question);
                                    break;
                                case 2:
                                    question3View.setText(question);
                                    break;
                            }
                        }
                    } else {
                        // With no saved questions, the first three catalogue entries become the
                        // defaults. index is incremented before the switch, so cases 1 to 3 map to
                        // list items 0 to 2.
                        int index = 0;
                        while (index < 3) {
                            String question = (String) questionList.get(index++);
                            switch (index) {
                                case 1:
                                    question1View.setText(question);
                                    break;
                                case 2:
                                    question2View.setText(question);
                                    break;
                                case 3:
                                    question3View.setText(question);
                                    break;
                            }
                        }
                    }
                    // The first question's measured width, with a floor of six spacing units,
                    // becomes the popup's minimum width.
                    minQuestionWidth = DateTimeUtils.getViewY(question1View);
                    if (minQuestionWidth < 6 * spacing) minQuestionWidth = 6 * spacing;
                    // Text may use whatever screen width is left after that minimum and one
                    // padding, for example 1080 - 200 - 26 = 854 px.
                    maxTextWidth = AppState.screenWidth - minQuestionWidth - paddingPx;
                    question1View.setMaxWidth(maxTextWidth);
                    question2View.setMaxWidth(maxTextWidth);
                    question3View.setMaxWidth(maxTextWidth);
                    submitButton.setVisibility(View.VISIBLE);
                    showState(0);
                }else showState(1);
                break;
            case 0x05:
                // Success requires arg1 0 and a message. Confirming the resulting dialog returns
                // RESULT_OK to the caller and closes the screen, while cancelling leaves the user
                // here.
                if ((msg.arg1 == 0) && (msg.obj != null)) {
                    DateTimeUtils.showErrorToastWithCallback(this, msg.obj.toString(), new DialogCallback() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onCancel(ConfirmDialog dialog) {

                        }
                    });
                } else {
                    // On failure the server message is shown if there is one; otherwise a generic
                    // failure string is used.
                    if (msg.obj != null) DateTimeUtils.showToastText(this, msg.obj.toString());
                    else DateTimeUtils.showToastResourceShort(this, R.string.modify_security_failure);
                }
                break;
            default:
                // Any other message code is treated as an unexpected error.
                DateTimeUtils.showToastText(this,getString(R.string.modify_user_data_exception));
                break;
        }
    }
    /**
     * Backs the question popup for one slot. It lists catalogue questions not currently shown in
     * any slot, and a row click writes that question into the slot given by questionIndex.
     */
    public class QuestionAdapter extends BaseAdapter {
        private Context context;
        private List questions=new ArrayList();
        private LayoutInflater inflater;
        private int questionIndex;
        int blackColor,darkOrangeColor;

        public QuestionAdapter(Context context, ArrayList dataList,int questionIndex) {
            filterQuestions(dataList);
            this.context = context;
            this.questionIndex=questionIndex;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            blackColor = context.getResources().getColor(R.color.black);
            darkOrangeColor = context.getResources().getColor(R.color.darkorange);
        }
        /**
         * Runs once in the constructor, so the list is a snapshot of the slot texts at the moment
         * the popup opens. The slot's own current question is excluded too, since it matches its
         * own view.
         */
        private void filterQuestions(ArrayList dataList){
            questions.clear();
            Iterator it=dataList.iterator();
            while (it.hasNext()) {
                String question = (String) it.next();
                if(question.equals(question1View.getText().toString()))continue;
                if(question.equals(question2View.getText().toString()))continue;
                if(question.equals(question3View.getText().toString()))continue;
                questions.add(question);
            }
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            TextView titleView;
            // A new row is inflated only when none is recycled; its content TextView is stored as
            // the tag, so recycled rows skip the findViewById lookup.
            if (view == null) {
                view = inflater.inflate(R.layout.dialog_listview_item, null);
                LinearLayout mainview = (LinearLayout) view.findViewById(R.id.dialog_listview_item);
                mainview.setPadding(0, 0, 0, 0);
                titleView = (TextView) view.findViewById(R.id.content);
                titleView.setPadding(paddingPx, paddingPx / 2, paddingPx, paddingPx / 2);
                titleView.setTextAppearance(context, R.style.gray_content);
                titleView.setTextColor(blackColor);
                view.setTag(titleView);
            } else titleView = (TextView) view.getTag();
            // Guards against a position beyond the filtered list by returning the row without
            // binding it.
            if (position >= questions.size()) return view;
            final String question = (String) questions.get(position);
            titleView.setText(question);
            LinearLayout mainview = (LinearLayout) view.findViewById(R.id.dialog_listview_item);
            // The click listener is set on every bind because a recycled row may now show a
            // different question.
            mainview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup closes before the slot is updated; the popup field points to the
                    // popup that created this adapter.
                    if(popupWindow!=null)popupWindow.dismiss();
                    switch (questionIndex) {
                        case questionSlot1:
                            question1View.setText(question);
                            break;
                        case questionSlot2:
                            question2View.setText(question);
                            break;
                        case questionSlot3:
                            question3View.setText(question);
                            break;
                    }
                }
            });
            return view;
        }
    }
    /**
     * Replaces any open dialog with a commit-progress dialog, which handleCustomMessage closes
     * when the 0x05 result arrives.
     */
    private void showCommittingDialog() {
        if(dialog !=null) dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(this,getString(R.string.commiting_please));
    }

    /**
     * Attached to all three answer fields, it turns the submit button orange only when all three
     * answers and all three question slots are filled, and gray otherwise.
     */
    public class AnswerTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button colour is recalculated only when an answer is edited; choosing a question
            // in the popup does not trigger this watcher.
            String answerText1 = answerInput1.getText().toString().trim();
            String answerText2 = answerInput2.getText().toString().trim();
            String answerText3 = answerInput3.getText().toString().trim();
            if((answerText1.equals("")||answerText2.equals("")||answerText3.equals("")||question1View.getText().toString().length()==0
                    ||question2View.getText().toString().length()==0||question3View.getText().toString().length()==0))
                submitButton.setBackgroundResource(R.drawable.rounded_gray_7dp);
            else submitButton.setBackgroundResource(R.drawable.rounded_orange_7dp);

        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
