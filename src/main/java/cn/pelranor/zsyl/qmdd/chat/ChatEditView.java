/*
 * Drives the chat input bar, switching between the soft keyboard and the menu, emoticon and voice
 * panels below the text box. It reports the changes to the ChatCallback as event 10 with a height
 * as a string, or "" or "0" when the panels close. inputMode holds the current state, and onClick,
 * toggleMenu, setInputMode, handleTouch, the keyboard listener and the message handler all rewrite
 * it together with panel visibility. Bar buttons start the camera, video and picture screens for
 * results, and typed text goes out as event 0. Drafts are saved and restored through ChatEditDao.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.audio.VoiceRecorder;
import app.image.EmoticonHelper;
import app.ui2.PermissionUtil;
import app.widget.ChatMorePanel;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatFacePanel;
import cn.pelranor.zsyl.qmdd.chat.video.RecordVideoActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatEditDao;
import cn.pelranor.zsyl.qmdd.tool.picture.CamerapActivty;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.ThrottledClickListener;

import chatcore.ChatCallback;

public class ChatEditView extends ThrottledClickListener {

    Activity activity;
    public InputMethodManager inputMethodManager;
    Dialog dialog;
    ChatCallback callback;
    Handler uiHandler;
    public ResultReceiver resultReceiver;
    public EditText messageEdit;
    public Button sendButton;
    View editShowView,menuShowView,faceSearchView,inputBgView;
    View cameraButton,videoButton,moreButton;
    public FrameLayout faceView,audioView;
    public GridView moreGridView;
    LinearLayout speechClickView;

    ChatFacePanel faceAdapter;
    public ChatMorePanel facePanel;
    public VoiceRecorder speechPanel;
    PopupWindow popupWindow;
    public KeyboardVisibilityWatcher keyboardWatcher;
    /**
     * Mode 3 is entered when the keyboard appears; modes 1, 2 and 4 are each closed again by
     * tapping their own button.
     */
    public int inputMode = 0;  // 0 纯键盘， 1 菜单  2 表情  3键盘上性形 4语音
    int keyboardHeight = 0;
    private int panelHeight = 0;

    public ChatEditView(Activity activity, InputMethodManager inputManager, Dialog dialog, ChatCallback callback, Handler handler){
        super();
        this.activity = activity;
        this.inputMethodManager = inputManager;
        this.dialog = dialog;
        this.callback = callback;
        this.uiHandler = handler;
        // The handler field's initializer has already run here, because field initializers execute
        // before the constructor body, so the receiver gets a live Handler.
        resultReceiver = new MyResultReceiver(this.handler);
        editShowView = activity.findViewById(R.id.chat_edit_show);
        menuShowView = activity.findViewById(R.id.chat_menu_show);
        faceSearchView =  activity.findViewById(R.id.face_search_show);
        faceSearchView.setVisibility(View.GONE);
        inputBgView = activity.findViewById(R.id.input_bg_view);
        inputBgView.setVisibility(View.GONE);
        // Default heights scale with the screen: with screenScale 2.0, panelHeight starts at 460
        // px and keyboardHeight at 368 px. keyboardHeight stays fixed and is reported when a panel
        // opens, while panelHeight is replaced by each measured keyboard height.
        panelHeight = (int) (230 * AppState.screenScale);
        keyboardHeight = (int) (184 * AppState.screenScale);
        messageEdit = (EditText) activity.findViewById(R.id.et_sendmessage);
        sendButton = (Button) activity.findViewById(R.id.btn_send);
        cameraButton = activity.findViewById(R.id.iv_camera);
        videoButton = activity.findViewById(R.id.iv_video);
        moreButton = activity.findViewById(R.id.iv_more);
        // This must run after moreButton is found, since ChatMorePanel takes it, and before the
        // VoiceRecorder is built, because it assigns audioView.
        initFacePanels();
        speechClickView = (LinearLayout) activity.findViewById(R.id.chatting_speech_click_view);
        speechPanel = new VoiceRecorder(activity,audioView,null,speechClickView,uiHandler,6,callback);

        sendButton.setOnClickListener(this::onClick);
        activity.findViewById(R.id.iv_yuyin).setOnClickListener(this::onClick);
        activity.findViewById(R.id.iv_face).setOnClickListener(this::onClick);
        activity.findViewById(R.id.iv_pic).setOnClickListener(this::onClick);
        cameraButton.setOnClickListener(this::onClick);
        videoButton.setOnClickListener(this::onClick);
        moreButton.setOnClickListener(this::onClick);
        speechClickView.setOnClickListener(this::onClick);

        keyboardWatcher = new KeyboardVisibilityWatcher(activity);
        keyboardWatcher.setOnKeyBoardListener(new KeyboardVisibilityWatcher.OnKeyboardVisibilityListener(){
            @Override
            public void onKeyboardShow(int heightPx) {
                // The measured keyboard height becomes panelHeight, and inputBgView is padded by
                // it so the space under the input bar matches the keyboard; mode 3 marks the
                // keyboard as up.
                panelHeight = heightPx;
                inputBgView.setPadding(0,panelHeight,0,0);
                inputBgView.setVisibility(View.VISIBLE);
                inputMode = 3;
                callback.onEvent(10,String.valueOf(panelHeight));
            }
            @Override
            public void onKeyboardHide(int heightPx) {
                // The background is removed only when the hiding height equals the last shown
                // height, and then mode 3 falls back to 0. A panel mode chosen while the keyboard
                // closed is kept, and in that case no event is sent.
                if(panelHeight == heightPx){
                    inputBgView.setVisibility(View.GONE);
                    inputBgView.setPadding(0,0,0,0);
                    if(inputMode ==3){
                        inputMode = 0;
                    }
                }
                if (inputMode ==0){
                    callback.onEvent(10,"");
                }
            }
        });
    }

    /**
     * Message 3 swaps an open keyboard (mode 3) for the menu panel and does nothing in any other
     * mode. Exceptions from the panel updates are printed and swallowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if(msg.what == 3){
                    if(inputMode == 3){
                        inputMode = 1;
                        faceView.setVisibility(View.GONE);
                        moreGridView.setVisibility(View.VISIBLE);
                        onPanelChanged();
                        if(speechPanel != null){
                            speechPanel.cancel();
                        }
                        callback.onEvent(10,String.valueOf(keyboardHeight));
                    }
                }
                super.handleMessage(msg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes results straight to the base class; an instance is handed to hideSoftInputFromWindow
     * in hideKeyboard.
     */
    public class MyResultReceiver extends ResultReceiver{
        Handler handler;
        public MyResultReceiver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode,resultData);
        }
    }

    /**
     * Finds the three panel containers, hides the emoticon and menu panels, and builds the menu
     * panel plus the emoticon adapter, whose listener edits messageEdit.
     */
    private void initFacePanels(){
        faceView=(FrameLayout)activity.findViewById(R.id.chat_face_view);
        moreGridView = (GridView)activity.findViewById(R.id.chat_more_view);
        audioView = (FrameLayout)activity.findViewById(R.id.chat_audio_view);
        faceView.setVisibility(View.GONE);
        moreGridView.setVisibility(View.GONE);
        onPanelChanged();
        facePanel = new ChatMorePanel(activity, moreButton, moreGridView);
        faceAdapter = new ChatFacePanel(activity, faceView, null, new ChatFacePanel.FaceListener() {
            @Override
            public void onFaceSelected(String groupTitle) {
                BrowDataBean browDataBean = BrowDao.getBrowData(groupTitle);
                if(browDataBean != null){
                    // Type 0 emoticons are inline: the label is wrapped as "[label]" and inserted
                    // at the cursor as rendered text. Any other type is sent right away through
                    // ChatActivity.sendMessage with the selected title. An unknown title does
                    // nothing.
                    if(browDataBean.brow_type == 0) {
                        int index = messageEdit.getSelectionStart();
                        Editable editable = messageEdit.getText();
                        groupTitle = "[" + browDataBean.brow_img_label + "]";
                        editable.insert(index, EmoticonHelper.buildBrowText(activity, groupTitle, messageEdit, false));
                        int selectionIndex = messageEdit.getSelectionStart();
                        messageEdit.setSelection(selectionIndex);
                    }else {
                        ChatActivity.sendMessage("","",groupTitle, 0,3,1,true,true,0,"0","",AppState.userId);
                    }
                }
            }

            @Override
            public void onViewClick(View view) {
                switch (view.getId()){
                    case R.id.face_show_height:
                        faceAdapter.toggleHeight();
                        // After the emoticon panel toggles its height, the panel's new bottom
                        // offset is reported as event 10.
                        callback.onEvent(10,String.valueOf(faceAdapter.getBottomOffset()));
                        break;

                    case R.id.face_del:
                        EmoticonHelper.deleteBrowAtCursor(messageEdit);
                        break;
                }
            }
        });
    }

    /**
     * Opening the menu hides the keyboard, the background and the emoticons, stops voice input and
     * reports keyboardHeight. Closing it hides both panels and reports "0".
     */
    private void toggleMenu(View view){
        if(inputMode != 1){
            inputMode = 1;
            KeyboardVisibilityWatcher.hideSoftKeyboard(view);
            inputBgView.setVisibility(View.GONE);
            faceView.setVisibility(View.GONE);
            moreGridView.setVisibility(View.VISIBLE);
            onPanelChanged();
            if(speechPanel != null){
                speechPanel.cancel();
            }
            callback.onEvent(10,String.valueOf(keyboardHeight));
        }else{
            inputMode = 0;
            faceView.setVisibility(View.GONE);
            moreGridView.setVisibility(View.GONE);
            onPanelChanged();
            if(speechPanel != null){
                speechPanel.cancel();
            }
            callback.onEvent(10,"0");
        }
    }

    /**
     * Equal source and target modes do nothing. Mode 0 closes everything and reports "". Mode 4
     * needs RECORD_AUDIO, and a denied request leaves the state unchanged.
     */
    public void setInputMode(int sourceMode,int designationMode){

        if(sourceMode == designationMode){
            return;
        }
        if(designationMode == 0){
            inputMode = designationMode;
            if(speechPanel != null){
                speechPanel.cancel();
            }
            faceView.setVisibility(View.GONE);
            moreGridView.setVisibility(View.GONE);
            inputBgView.setVisibility(View.GONE);
            onPanelChanged();
            callback.onEvent(10,"");
            return;
        }
        if(designationMode == 4){
            if(!PermissionUtil.requestPermission(activity, Manifest.permission.RECORD_AUDIO, activity.getString(R.string.set_permission_audio))) {
                return;
            }
        }

        // Any target except 3 needs the keyboard out of the way, so the focused window's soft
        // input is hidden when the input method is active.
        if((designationMode != 3) && (activity.getCurrentFocus() != null)){
            if (activity.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()){
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        inputMode = designationMode;
        faceView.setVisibility(designationMode == 2 ? View.VISIBLE : View.GONE);
        moreGridView.setVisibility(designationMode == 1 ? View.VISIBLE : View.GONE);
        onPanelChanged();
        if(inputMode == 4){
            //语音
            speechPanel.show();
        }else{
            if(speechPanel != null){
                speechPanel.cancel();
            }
        }
        // Mode 3 reports the measured keyboard height and every other mode reports the fixed panel
        // height. For example, with screenScale 2.0 and no keyboard measured yet, mode 3 reports
        // "460" and mode 2 reports "368".
        callback.onEvent(10,String.valueOf((inputMode == 3?panelHeight:keyboardHeight)));
    }

    /**
     * Does nothing without a window token or when the input method isn't active.
     */
    public void hideKeyboard(IBinder binder){
        if ((binder == null)||(!inputMethodManager.isActive())){
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS,resultReceiver);
    }

    /**
     * A touch on the text box reserves the keyboard space and focuses it, and a touch elsewhere
     * above the input bar closes all panels. Returns false only when the text box is touched in
     * voice mode with a recording pending.
     */
    public boolean handleTouch(View view,MotionEvent event){
        if (view==null){
            return true;
        }
        if (view instanceof EditText){
            boolean handle = true;
            if(inputMode == 4 && speechPanel != null && speechPanel.hasPendingRecording()){
                DateTimeUtils.showToastResource(activity, R.string.stop_recording_first);
                handle = false;
            }else {
                inputBgView.setPadding(0,panelHeight,0,0);
                inputBgView.setVisibility(View.VISIBLE);
                view.requestFocus();
            }
            return handle;
        }else if(view.getId() != R.id.btn_send && view.getId() != R.id.iv_more && view.getId() != R.id.iv_face && view.getId() != R.id.iv_yuyin && view.getId() != R.id.iv_pic && view.getId() != R.id.iv_camera && view.getId() != R.id.iv_video && DateTimeUtils.getViewY(editShowView) > event.getY()){
            hideKeyboard(view.getWindowToken());
            inputMode = 0;
            faceView.setVisibility(View.GONE);
            moreGridView.setVisibility(View.GONE);
            onPanelChanged();
            if(speechPanel != null){
                speechPanel.cancel();
            }
            callback.onEvent(10,"0");
        }
        return true;
    }

    /**
     * Puts the bar back to mode 0 and releases the voice recorder and both panel helpers; panel
     * visibility and the callback are left as they are.
     */
    public void resetPanels(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
        inputMode = 0;
        if(speechPanel != null){
            speechPanel.release();
        }
        if(faceAdapter != null){
            faceAdapter.release();
        }
        if(facePanel != null){
            facePanel.release();
        }
    }

    /**
     * Saves the text only for a user id above 0, keyed by the user and by the chat type and group
     * id held in the menu panel.
     */
    public void saveDraft(){
        if(AppState.userId > 0 && messageEdit != null && facePanel != null){
            ChatEditDao.saveEdit(AppState.userId,facePanel.chatType,facePanel.groupId,messageEdit.getText().toString());
        }
    }

    /**
     * Empty hook called after the panels are shown or hidden.
     */
    public void onPanelChanged(){

    }

    /**
     * Prepares the bar for a conversation. Types above 5 hide the camera and video buttons, the
     * menu panel is set up for the chat, and the stored draft is loaded with emoticons rendered
     * and the cursor at its end.
     */
    public void insertEmojiDraft(int chatType,int type,int limit,String groupid,String title,boolean is_switch){
        if (type > 5){
            cameraButton.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
        }else {
            cameraButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
        }
        facePanel.show(chatType,type,limit,groupid,title,is_switch);
        String msg = ChatEditDao.getEdit(AppState.userId,type,chatType);

        messageEdit.setText(EmoticonHelper.buildBrowText(activity,msg,messageEdit,false));
        messageEdit.setSelection(msg.length());
    }

    /**
     * After the base class sees the click, nothing happens while the callback is disabled or a
     * voice recording is pending; a pending recording also shows a toast.
     */
    @Override
    public void onClick(View viewInput) {
        super.onClick(viewInput);
        if (!callback.isEnabled()){
            return;
        }
        if(speechPanel != null && speechPanel.hasPendingRecording()){
            DateTimeUtils.showToastResource(activity, R.string.stop_recording_first);
            return;
        }
        Intent intent;
        switch (viewInput.getId()){
            case R.id.iv_more:
                toggleMenu(viewInput);
                break;
            case R.id.iv_camera:
                intent = new Intent(activity, CamerapActivty.class);
                // Request codes 1004 for camera, 1007 for video and 1003 for the picture picker
                // let the activity tell the results apart.
                activity.startActivityForResult(intent,1004);
                break;
            case R.id.iv_video:
                intent = new Intent(activity, RecordVideoActivity.class);
                activity.startActivityForResult(intent, 1007);
                break;
            case R.id.iv_yuyin:
                // The voice button toggles mode 4. Leaving it stops the recorder and reports "0".
                // Entering it needs RECORD_AUDIO, hides the keyboard and the other panels, and
                // reports keyboardHeight.
                if(inputMode == 4){
                    if(speechPanel != null) {
                        speechPanel.cancel();
                    }

                    inputMode = 0;
                    faceView.setVisibility(View.GONE);
                    moreGridView.setVisibility(View.GONE);
                    onPanelChanged();
                    callback.onEvent(10,"0");
                }
                else{
                    if(!PermissionUtil.requestPermission(activity, Manifest.permission.RECORD_AUDIO, activity.getString(R.string.set_permission_audio))) {
                        return;
                    }
                    inputMode = 4;
                    KeyboardVisibilityWatcher.hideSoftKeyboard(viewInput);
                    faceView.setVisibility(View.GONE);
                    moreGridView.setVisibility(View.GONE);
                    onPanelChanged();
                    speechPanel.show();
                    callback.onEvent(10,String.valueOf(keyboardHeight));
                }
                break;
            case R.id.iv_face:
                // The emoticon button toggles mode 2 in the same way, but closing here hides only
                // faceView and skips onPanelChanged.
                if(inputMode != 2){
                    inputMode = 2;
                    KeyboardVisibilityWatcher.hideSoftKeyboard(viewInput);
                    if(speechPanel != null){
                        speechPanel.cancel();
                    }
                    inputBgView.setVisibility(View.GONE);
                    moreGridView.setVisibility(View.GONE);
                    onPanelChanged();
                    faceView.setVisibility(View.VISIBLE);
                    callback.onEvent(10,String.valueOf(keyboardHeight));
                }else {
                    inputMode = 0;
                    callback.onEvent(10,"0");
                    faceView.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_pic:
                intent = new Intent(activity, ShowImageActivity.class);
                intent.putExtra("page",2);
                intent.putExtra("total_sel",9);
                intent.putExtra("original",-1);
                intent.putExtra("ok_title", activity.getString(R.string.send_btn));
                activity.startActivityForResult(intent,1003);
                break;
            case R.id.btn_send:
                // A pending voice message takes precedence: if sendRecording returns true, the
                // typed text is not sent. Otherwise text with any non-blank character goes out
                // untrimmed as event 0.
                if(speechPanel != null && speechPanel.sendRecording()){
                    return ;
                }
                String msg = messageEdit.getText().toString();
                if(msg != null && msg.trim().length() > 0){
                    callback.onEvent(0,msg);
                }
                break;
        }
    }
}
