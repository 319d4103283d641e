/*
 * Drives the chat input bar: it finds the text field, the send, face, voice and more buttons and
 * their panels in the host activity, and switches among panel modes kept in the shared mode field.
 * Clicks, touch dispatch and the deferred keyboard-hide message all follow the same pattern: stop
 * speech or recording, set panel visibilities, update mode, then report panelHeight plus
 * heightOffset to the ImEditCallback as STATE_CALLBACK. Send clicks instead hand the typed text to
 * the callback with state 0. Every path that starts recording first checks the RECORD_AUDIO
 * permission, and release tears down the panels, speech, recorder and face adapter.
 */
package cn.pelranor.zsyl.qmdd.common;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.emoji.EmojiParser;
import cn.pelranor.zsyl.qmdd.chat.SjChatActivity;
import cn.pelranor.zsyl.qmdd.chat.adapter.FaceAdapter;
import app.widget.MoreGridAdapter;
import cn.pelranor.zsyl.qmdd.chat.speech.SpeechController;
import app.audio.VoiceRecorder;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.VerticalProgressBar;

/**
 * Holds no layout of its own; every view is looked up from the activity, so the activity's content
 * view must contain all the referenced ids before construction.
 */
public class ImEditView implements View.OnClickListener {
    public EditText editText;
    public LinearLayout sendLayout;
    public Button sendButton;
    public ImageView faceButton;
    public ImageView voiceButton;
    public ImageView moreButton;
    public ImageView popUpButton;
    public View hiddenView;
    public LinearLayout moreView;
    public LinearLayout faceView;
    FaceAdapter faceAdapter;
    public MoreGridAdapter moreAdapter;
    public RelativeLayout speechView;
    public RelativeLayout audioView;
    LinearLayout speechClickView;
    ImageView decibelView;
    VerticalProgressBar volumeBar;
    TextView speechNotifyView;

    /**
     * Started for mode 4 and stopped whenever another panel, or no panel, takes over.
     */
    public SpeechController speechController;
    /**
     * Created lazily for mode 5 or the decibel button, and its public recording flag is set by
     * this class alongside each start and stop. Some paths also release it and set it to null, so
     * the next use builds a fresh one.
     */
    public VoiceRecorder voiceRecorder;

    Activity activity;

    public InputMethodManager inputMethodManager;
    /**
     * Passed to hideSoftInputFromWindow on the paths that use the injected input method manager.
     */
    public ResultReceiver resultReceiver;

    Dialog dialog;
    /**
     * Real-name notice returned by ChannelFactory, kept so it can be dismissed before a new one is
     * shown and on release.
     */
    PopupWindow popupWindow;

    /**
     * Passed only to SpeechController; keyboard-hide results go to messageHandler instead.
     */
    Handler handler;
    ImEditCallback listener;
    public MediaPlayer mediaPlayer;

    // 功能面板状态：无、更多、表情
    public static final int MODE_NONE = 0;
    public static final int MODE_MORE = 1;
    public static final int MODE_FACE = 2;
    public static final int STATE_CALLBACK = 10;

    /**
     * Besides the named constants, the code uses 3 (more panel waiting for the keyboard to hide),
     * 4 (speech panel with speechController running) and 5 (speech panel with voiceRecorder).
     */
    public int mode = MODE_NONE;
    // 窗口高度
    int panelHeight = 0;
    /**
     * Added to panelHeight in every STATE_CALLBACK report; for example, a panelHeight of 360 plus
     * an offset of 40 is sent as the string "400".
     */
    public int heightOffset = 0;
    public int shownHeight = 0;

    /**
     * Compared with heightOffset in toggleMore to decide whether the keyboard must close before
     * the more panel opens.
     */
    public int maxKeyboardHeight = 0;

    public ActivityUtil permissionHelper = new ActivityUtil();
    /**
     * onStateChange receives either STATE_CALLBACK with the height as a decimal string, or 0 with
     * the message text; isAvailable gates every click handled here.
     */
    public interface ImEditCallback {
        void onStateChange(int state, String s);
        boolean isAvailable();
    }

    public ImEditView(Activity act, InputMethodManager imm, Dialog dialog, ImEditCallback cb, Handler handler, MediaPlayer mediaPlayer) {
        activity = act;
        inputMethodManager = imm;

        this.dialog = dialog;
        this.listener = cb;
        this.handler = handler;

        this.mediaPlayer = mediaPlayer;

        // messageHandler is a field initializer, so it already exists when the constructor body
        // runs and can be handed to the receiver.
        resultReceiver = new MyResultReceiver(messageHandler);
        // Scales a 180-unit base by AppState.screenScale and truncates, so 180 × 1.5 gives 270.
        panelHeight = (int)(180 * AppState.screenScale);

        editText = activity.findViewById(R.id.et_sendmessage);
        hiddenView = activity.findViewById(R.id.et_hide);
        hiddenView.setVisibility(View.GONE);
        popUpButton = activity.findViewById(R.id.ivPopUp);
        sendLayout = activity.findViewById(R.id.ll_send);
        sendButton = activity.findViewById(R.id.btn_send);
        faceButton = activity.findViewById(R.id.btn_face);
        voiceButton = activity.findViewById(R.id.btn_yuyin);
        moreButton = activity.findViewById(R.id.btn_more);

        // Runs after the buttons and text field are found, because initViews calls
        // updateSendButton. It also runs before SpeechController is built, because that
        // constructor takes audioView, which initViews assigns.
        initViews();

        speechClickView = activity.findViewById(R.id.chatting_speech_click_view);
        speechController = new SpeechController(activity, audioView, hiddenView, speechClickView, popUpButton, handler, 6, mediaPlayer);

        popUpButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        speechClickView.setOnClickListener(this);

        // The decibel image toggles recording through the speech_decibel case in onClick.
        activity.findViewById(R.id.speech_decibel).setOnClickListener(this);
    }

    /**
     * Finds the panels, hides the face, more and speech panels, and wires both adapters; it is
     * called once, from the constructor.
     */
    private void initViews() {
        // 表情页
        faceView = activity.findViewById(R.id.chat_face_view);
        // 更多页
        moreView = activity.findViewById(R.id.chat_more_view);

        speechView = activity.findViewById(R.id.chat_speech_view);
        audioView = activity.findViewById(R.id.chat_audio_view);
        volumeBar = activity.findViewById(R.id.voice_pro);
        speechNotifyView = activity.findViewById(R.id.speech_notify);

        faceView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        updateSendButton();

        speechView.setVisibility(View.GONE);

        decibelView = activity.findViewById(R.id.speech_decibel);

        moreAdapter = new MoreGridAdapter(activity, moreView);
        // A key with no stored brow does nothing. Type 0 brows become a "[label]" token inserted
        // at the cursor, and the whole text is then re-parsed so the token renders as an image.
        // Other types are passed by key to SjChatActivity.startChat.
        faceAdapter = new FaceAdapter(activity, faceView, null, new FaceAdapter.OnFaceClickListener() {
            @Override
            public void onClick(String key) {
                BrowDataBean browDataBean = BrowDao.find(key);
                if(browDataBean != null) {
                    if(browDataBean.brow_type == 0) {
                        int currentCursorPosition = editText.getSelectionStart();
                        editText.getText().insert(currentCursorPosition, "[" + browDataBean.brow_img_label+ "]");
                        // Read after the insert so it sits past the token: cursor 1 plus "[smile]"
                        // (7 chars) gives 8. setText resets the selection, so this value is
                        // restored below.
                        int newCursorPosition = editText.getSelectionStart();
                        CharSequence spanned = EmojiParser.parse(activity, editText.getText().toString(), editText, false);
                        editText.setText(spanned);
                        editText.setSelection(newCursorPosition);
                    } else {
                        SjChatActivity.startChat("","",key,0,3,
                                1, true, true, 0,"0","",AppState.userId);
                    }
                }
            }
        });
    }

    /**
     * Always restores the send label, then uses the solid background when the text is non-empty;
     * whitespace counts, so a single space still gives the solid look.
     */
    public void updateSendButton() {
        sendButton.setText(R.string.send_btn);
        if(editText.getText().toString().length()>0){
            sendButton.setBackgroundResource(R.drawable.rounded_orange_4dp);
        }else{
            sendButton.setBackgroundResource(R.drawable.rounded_lightorange_4dp);
        }
    }

    /**
     * Applies newMode as a panel switch, and equal modes are a no-op. Going to 4 needs
     * RECORD_AUDIO, and a refused check leaves everything unchanged. For MODE_NONE the cleanup
     * block runs and then the common path below runs too, so the listener hears STATE_CALLBACK
     * twice.
     */
    public void switchMode(int oldMode, int newMode) {
        if(oldMode == newMode) {
            return;
        }

        if(newMode == MODE_NONE) {
            mode = newMode;

            if (voiceRecorder != null && voiceRecorder.recording) {
                voiceRecorder.stop();
                voiceRecorder.recording = false;
            }
            if (speechController != null) {
                speechController.stop();
            }

            faceView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            updateSendButton();
            speechView.setVisibility(View.GONE);
            listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight + heightOffset));
        }

        if(newMode == 4) {
            if(!permissionHelper.checkPermission(activity, Manifest.permission.RECORD_AUDIO, activity.getString(R.string.set_permission_audio))) {
                return;
            }
        }

        // Every target except 3 hides the keyboard right away, using the service looked up from
        // the activity rather than inputMethodManager.
        if(newMode != 3) {
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        // At most one of the face, more and speech panels stays visible; for other modes none
        // does.
        faceView.setVisibility((newMode==MODE_FACE ? View.VISIBLE : View.GONE));
        moreView.setVisibility((newMode==MODE_MORE ? View.VISIBLE : View.GONE));
        updateSendButton();
        speechView.setVisibility((newMode==4 ? View.VISIBLE : View.GONE));
        if(newMode==4) {
            speechController.start();
        } else {
            if(speechController!=null) {
                speechController.stop();
            }
        }
        // The recorder is stopped on every switch, including into mode 4, where the speech
        // controller takes over the panel.
        if(voiceRecorder!=null && voiceRecorder.recording) {
            voiceRecorder.stop();
            voiceRecorder.recording = false;
        }
        listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight + heightOffset));
    }

    @Override
    public void onClick(View v) {
        if(!listener.isAvailable()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivPopUp:
                // Both leaving and entering the speech panel are refused with a toast while a
                // speech recording is in progress.
                if(speechController!=null && speechController.isRecording()) {
                    DateTimeUtils.showToastObject(activity, R.string.stop_recording_first);
                    return;
                }

                // A second press closes mode 4; a running recorder is released and nulled, so mode
                // 5 later builds a new one.
                if(mode==4) {
                    if (voiceRecorder != null && voiceRecorder.recording) {
                        voiceRecorder.stop();
                        voiceRecorder.recording = false;
                        voiceRecorder.release();
                        voiceRecorder = null;
                    }
                    if (speechController != null) {
                        speechController.stop();
                    }
                    mode = MODE_NONE;
                    faceView.setVisibility(View.GONE);
                    moreView.setVisibility(View.GONE);
                    updateSendButton();
                    speechView.setVisibility(View.GONE);
                    listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight+heightOffset));
                } else {
                    // Opening mode 4 needs the permission first; on refusal the current panel is
                    // kept.
                    if(!permissionHelper.checkPermission(activity, Manifest.permission.RECORD_AUDIO, activity.getString(R.string.set_permission_audio))) {
                        return;
                    }
                    if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    if (voiceRecorder != null && voiceRecorder.recording) {
                        voiceRecorder.stop();
                        voiceRecorder.recording = false;
                        voiceRecorder.release();
                        voiceRecorder = null;
                    }
                    faceView.setVisibility(View.GONE);
                    moreView.setVisibility(View.GONE);
                    updateSendButton();
                    speechView.setVisibility(View.GONE);
                    mode = 4;
                    speechController.start();
                    listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight+heightOffset));
                }
                break;

            case R.id.btn_yuyin:
                // Toggles mode 5. Closing hides only the face and speech panels, stops both
                // recorders and reports the height.
                if(mode==5) {
                    mode = MODE_NONE;
                    if (voiceRecorder != null && voiceRecorder.recording) {
                        voiceRecorder.stop();
                        voiceRecorder.recording = false;
                    }
                    if (speechController != null) {
                        speechController.stop();
                    }
                    faceView.setVisibility(View.GONE);
                    speechView.setVisibility(View.GONE);
                    listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight+heightOffset));
                } else {
                    if(!permissionHelper.checkPermission(activity, Manifest.permission.RECORD_AUDIO, activity.getString(R.string.set_permission_audio))) {
                        return;
                    }
                    // This hide goes through inputMethodManager with resultReceiver, unlike the
                    // popup path.
                    if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, resultReceiver);
                    }
                    if (speechController != null) {
                        speechController.stop();
                    }
                    mode = 5;
                    moreView.setVisibility(View.GONE);
                    updateSendButton();
                    faceView.setVisibility(View.GONE);
                    speechView.setVisibility(View.VISIBLE);
                    // The recorder is built on first use. If it is still recording from before,
                    // this press stops it; otherwise it starts, with the flag set first.
                    if(voiceRecorder==null) {
                        voiceRecorder = new VoiceRecorder(activity, editText, decibelView, volumeBar, speechNotifyView);
                    }
                    if (voiceRecorder!=null && voiceRecorder.recording) {
                        voiceRecorder.stop();
                        voiceRecorder.recording = false;
                    } else if(voiceRecorder!=null){
                        voiceRecorder.recording = true;
                        voiceRecorder.start();
                    }
                }
                break;

            case R.id.speech_decibel:
                // Toggles recording; permission is checked only when starting, and a refused check
                // leaves the recorder idle.
                if (voiceRecorder!=null && voiceRecorder.recording) {
                    voiceRecorder.stop();
                    voiceRecorder.recording = false;
                } else {
                    if(!permissionHelper.checkPermission(activity, Manifest.permission.RECORD_AUDIO, activity.getString(R.string.set_permission_audio))) {
                        return;
                    }
                    if(voiceRecorder==null) {
                        voiceRecorder = new VoiceRecorder(activity, editText, decibelView, volumeBar, speechNotifyView);
                    }
                    if(voiceRecorder!=null) {
                        voiceRecorder.recording = true;
                        voiceRecorder.start();
                    }
                }
                break;
            case R.id.btn_more:
                toggleMore();
                break;
            case R.id.chatting_speech_click_view:
                // Reacts only while speech is recording, by showing the toast; otherwise nothing
                // happens.
                if(speechController!=null && speechController.isRecording()) {
                    DateTimeUtils.showToastObject(activity, R.string.stop_recording_first);
                    return;
                }
                break;
            case R.id.btn_face:
                if(speechController!=null && speechController.isRecording()) {
                    DateTimeUtils.showToastObject(activity, R.string.stop_recording_first);
                    return;
                }

                // A second press closes the face panel by hiding it and setting MODE_NONE, without
                // a STATE_CALLBACK. Opening hides the keyboard, stops speech and hides the more
                // panel.
                if(mode==MODE_FACE) {
                    mode = MODE_NONE;
                    faceView.setVisibility(View.GONE);
                } else {
                    if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    if(speechController!=null) {
                        speechController.stop();
                    }
                    mode = MODE_FACE;
                    moreView.setVisibility(View.GONE);
                    updateSendButton();
                    faceView.setVisibility(View.VISIBLE);
                    listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight+heightOffset));
                }
                break;

            case R.id.btn_send:
                if(speechController!=null && speechController.isRecording()) {
                    DateTimeUtils.showToastObject(activity, R.string.stop_recording_first);
                    return;
                }

                // A busy controller drops the press silently, with no toast.
                if(speechController!=null && speechController.isBusy()) {
                    return;
                }

                String msg = editText.getText().toString();
                // Blank text is not sent. Non-blank text goes to the callback untrimmed as state
                // 0, so "  hi " stays "  hi ", and the field is not cleared here.
                if(msg != null && msg.trim().length()>0) {
                    listener.onStateChange(0, msg);
                }
                break;


        }
    }

    /**
     * Opens or closes the more panel. Opening from MODE_NONE defers when maxKeyboardHeight exceeds
     * heightOffset (for example 800 > 0): mode becomes 3, the keyboard is asked to hide, and the
     * method returns. If heightOffset is already 800 or more, or no focused window is found, the
     * panel opens at once.
     */
    private void toggleMore() {
        if(speechController!=null && speechController.isRecording()) {
            DateTimeUtils.showToastObject(activity, R.string.stop_recording_first);
            return;
        }

        if(mode==MODE_MORE) {
            mode = MODE_NONE;
            faceView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            updateSendButton();
            speechView.setVisibility(View.GONE);
            if (voiceRecorder != null && voiceRecorder.recording) {
                voiceRecorder.stop();
                voiceRecorder.recording = false;
            }
            if (speechController != null) {
                speechController.stop();
            }

            listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight + heightOffset));
        } else {
            // Any running recorder is released and nulled before the panel changes.
            if (voiceRecorder != null && voiceRecorder.recording) {
                voiceRecorder.stop();
                voiceRecorder.recording = false;
                voiceRecorder.release();
                voiceRecorder = null;
            }

            if(mode==MODE_NONE && maxKeyboardHeight > heightOffset) {
                if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null && inputMethodManager.isActive()) {
                    // 先收起键盘，收到消息后再显示更多面板
                    mode = 3;
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, resultReceiver);
                    return;
                }
            }

            mode = MODE_MORE;
            faceView.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
            updateSendButton();
            speechView.setVisibility(View.GONE);

            if (voiceRecorder != null && voiceRecorder.recording) {
                voiceRecorder.stop();
                voiceRecorder.recording = false;
            }
            if (speechController != null) {
                speechController.stop();
            }

            listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight + heightOffset));
        }
    }

    /**
     * Bound to the looper of the thread that constructs this view. A message with what 3 completes
     * the deferred more panel only if mode is still 3, so a switch made in between wins.
     * Exceptions are printed and swallowed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 3:
                        if(mode==3) {
                            mode = MODE_MORE;
                            faceView.setVisibility(View.GONE);
                            moreView.setVisibility(View.VISIBLE);
                            updateSendButton();
                            speechView.setVisibility(View.GONE);
                            if (voiceRecorder != null && voiceRecorder.recording) {
                                voiceRecorder.stop();
                                voiceRecorder.recording = false;
                            }
                            if (speechController != null) {
                                speechController.stop();
                            }
                            listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight + heightOffset));
                        }
                        break;
                }
                super.handleMessage(msg);
            } catch(Exception et) {
                et.printStackTrace();
            }
        }
    };

    /**
     * Handed to hideSoftInputFromWindow; results arrive through the handler given to the base
     * class.
     */
    public class MyResultReceiver extends ResultReceiver {

        Handler handler;
        public MyResultReceiver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Any notice already showing is dismissed first, so at most one is held. Returns true only
     * when realNameInfo exists with real_pass 2; otherwise it shows a new notice via
     * ChannelFactory, keeps it in popupWindow and returns false.
     */
    public boolean checkRealName(boolean needJump) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if(AppState.realNameInfo!=null && AppState.realNameInfo.getReal_pass()==2) {
            // 已实名认证
            return true;
        }

        popupWindow = ChannelFactory.showRealnameNotify(activity, needJump);

        return false;
    }

    /**
     * Hit-tests the touch against window-relative rectangles with inclusive edges: a button at
     * (600, 1800) sized 120×80 matches x 600–720 and y 1800–1880. Returns true for the send button
     * in modes NONE, FACE and 4, for the text field, or for the send layout when its text is
     * non-blank.
     */
    public boolean dispatchTouch(View v, MotionEvent event) {
        int[] location = {0, 0};
        sendButton.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + sendButton.getWidth();
        int bottom = top + sendButton.getHeight();
        if (event.getY() >= top && event.getX() >= left && event.getX() <= right && event.getY() <= bottom) {
            if(mode==MODE_NONE || mode==MODE_FACE || mode==4) {
                return true;
            }
        }

        boolean isEditText = false;
        if(editText!=null && editText instanceof EditText) {
            location = new int[] {0, 0};
            editText.getLocationInWindow(location);
            left = location[0];
            top = location[1];
            right = left + editText.getWidth();
            bottom = top + editText.getHeight();
            isEditText = (event.getY() >= top && event.getX() >= left && event.getX() <= right && event.getY() <= bottom);
        }

        boolean isEnable = false;
        boolean isActive = false;

        if(!isEditText) {
            location = new int[] {0, 0};
            sendLayout.getLocationInWindow(location);
            left = location[0];
            top = location[1];
            right = left + sendLayout.getWidth();
            bottom = top + sendLayout.getHeight();
            if (event.getY() >= top && event.getX() >= left && event.getX() <= right && event.getY() <= bottom) {
                isEnable = true;
            } else if(event.getY() <= bottom && mode != MODE_NONE && mode != 3) {
                isActive = true;
            }
        }

        // Touching the text field also collapses any open panel, while still returning true.
        if(isEditText && (mode != MODE_NONE)) {
            isActive = true;
        }

        if(isEnable && editText.getText().toString().trim().length() > 0) {
            isEditText = true;
        }

        if(isActive) {
            // Collapsing is refused during speech recording, returning false without changing any
            // panel.
            if(mode==4 && speechController!=null && speechController.isRecording()) {
                DateTimeUtils.showToastObject(activity, R.string.stop_recording_first);
                return false;
            }

            faceView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            updateSendButton();
            speechView.setVisibility(View.GONE);
            // Only a mode 5 recording is stopped here, and the recorder instance is kept.
            if(mode==5 && voiceRecorder!=null && voiceRecorder.recording) {
                voiceRecorder.stop();
                voiceRecorder.recording = false;
            }
            mode = MODE_NONE;
            if(speechController!=null) {
                speechController.stop();
            }

            listener.onStateChange(STATE_CALLBACK, String.valueOf(panelHeight + heightOffset));
        }

        return isEditText;
    }

    /**
     * Takes a window token; a null token or an inactive input method makes this a no-op, and the
     * result goes to resultReceiver.
     */
    public void hideKeyboard(IBinder imeOptionsButton) {
        if(imeOptionsButton != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(imeOptionsButton, InputMethodManager.HIDE_NOT_ALWAYS, resultReceiver);
        }
    }

    /**
     * Uses the same inclusive window-rectangle test as dispatchTouch, for any view.
     */
    public boolean isTouchInside(View v, MotionEvent event) {
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getWidth();
        int bottom = top + v.getHeight();
        return (event.getY() >= top && event.getX() >= left && event.getX() <= right && event.getY() <= bottom);
    }

    /**
     * Stops an active recording but keeps the recorder for reuse.
     */
    public void stopVoice() {
        if (voiceRecorder!=null && voiceRecorder.recording) {
            voiceRecorder.stop();
            voiceRecorder.recording = false;
        }
    }

    /**
     * Final teardown: the face, more, speech and audio views are emptied with removeAllViews, so
     * the panels have no content afterwards. Speech stops, the recorder is stopped, released and
     * nulled, and the face adapter is released.
     */
    public void release() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        mode = MODE_NONE;
        moreView.removeAllViews();
        faceView.removeAllViews();
        speechView.removeAllViews();
        audioView.removeAllViews();
        if(speechController!=null) {
            speechController.stop();
        }
        if(voiceRecorder!=null) {
            if (voiceRecorder != null && voiceRecorder.recording) {
                voiceRecorder.stop();
                voiceRecorder.recording = false;
            }
            voiceRecorder.release();
            voiceRecorder = null;
        }
        if(faceAdapter!=null) {
            faceAdapter.release();
        }
    }
}
