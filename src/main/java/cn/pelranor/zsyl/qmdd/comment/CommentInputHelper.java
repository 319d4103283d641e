/*
 * Drives a comment input bar inside a given root view: a collapsed edit button that expands into a
 * text field with send, picture and emoticon-panel buttons. The constructor looks up the views,
 * wires a length counter and a ChatFacePanel, and registers this object as the click listener.
 * onClick then expands the editor, submits text, toggles the face panel or opens the picture
 * picker. The host forwards touch events to handleTouch so that taps outside the panel or editor
 * close them, and calls dismissPopup to release the panel. Submissions leave through
 * CommentSubmitListener with type 0 for text and 1 for an emoticon sent on its own.
 */
package cn.pelranor.zsyl.qmdd.comment;

import android.app.Activity;
import android.app.Dialog;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.adapter.ChatFacePanel;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.EmoticonHelper;
import app.text.FormatUtils;
import app.ui2.TouchTargetFinder;

/**
 * 评论输入辅助类，封装评论输入栏的显示与交互。
 */
public class CommentInputHelper implements View.OnClickListener {

    /**
     * 评论提交回调
     */
    public interface CommentSubmitListener {
        /**
         * @param type 0=文本评论, 1=表情评论
         * @param content 评论内容
         */
        void onCommentSubmit(int type, String content);
    }

    // 依赖字段
    Activity activity;
    /**
     * Root view searched by findViewById in the constructor; every view field below comes from it.
     */
    View rootView;
    public InputMethodManager inputMethodManager;
    /**
     * Picture-pick dialog; on each picture click the previous one is dismissed and replaced.
     */
    Dialog dialog;
    PopupWindow popupWindow;
    CommentSubmitListener submitListener;

    // 输入模式：1=点击编辑按钮时打开编辑框，其他值时显示 replyTarget 提示
    public int inputMode = 1;
    // 输入模式不为 1 时点击编辑按钮显示的提示内容
    public String replyTarget;

    // 视图
    public View editBtnView;
    /**
     * May be absent from the layout, so every use checks for null; when it is null, handleTouch
     * only hides the face panel and never collapses the editor.
     */
    public LinearLayout editBtnLayout;
    public View editLayout;
    public EditText editText;
    public TextView contentLenView;
    public ImageView faceButton;
    public ImageView picButton;
    FrameLayout faceLayout;

    /**
     * Emoticon panel bound to faceLayout and editText; its callbacks either insert inline
     * emoticons into the text or submit other emoticons directly.
     */
    public ChatFacePanel faceAdapter;

    /**
     * @param activity        Activity 实例
     * @param rootView        包含编辑 UI 的根视图
     * @param inputMethodManager 输入法管理器
     * @param dialog          对话框引用
     * @param submitListener  评论提交回调
     */
    public CommentInputHelper(Activity activity, View rootView,
                              InputMethodManager inputMethodManager, Dialog dialog,
                              CommentSubmitListener submitListener) {
        this.activity = activity;
        this.rootView = rootView;
        this.inputMethodManager = inputMethodManager;
        this.dialog = dialog;
        this.submitListener = submitListener;

        // editBtnView and editBtnLayout may be null and are checked at each use; the other views
        // are used unchecked and must exist in rootView.
        editBtnView = rootView.findViewById(R.id.discuss_edit_btn_view);
        editBtnLayout = (LinearLayout) rootView.findViewById(R.id.discuss_edit_btn);
        editLayout = rootView.findViewById(R.id.discuss_edit_view);
        editText = (EditText) rootView.findViewById(R.id.et_sendmessage);
        contentLenView = (TextView) rootView.findViewById(R.id.discuss_content_len);
        Button sendBtn = (Button) rootView.findViewById(R.id.btn_discuss);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows EmoticonHelper's visible length of the whole text rather than
                // the raw character count, and is blanked rather than showing 0 when the field is
                // empty.
                int count = s.length() == 0 ? 0 : EmoticonHelper.getVisibleLength(editText.getText().toString());
                contentLenView.setText(s.length() == 0 ? "" : String.valueOf(count));
            }
        });

        faceButton = (ImageView) rootView.findViewById(R.id.discuss_face);
        picButton = (ImageView) rootView.findViewById(R.id.discuss_pic);
        faceLayout = (FrameLayout) rootView.findViewById(R.id.chat_face_view);
        faceAdapter = new ChatFacePanel(activity, faceLayout, editText, new ChatFacePanel.FaceListener() {
            @Override
            public void onFaceSelected(String faceId) {
                // Looks the chosen face up in BrowDao; an unknown id does nothing.
                BrowDataBean bean = BrowDao.getBrowData(faceId);
                if (bean != null) {
                    // Type 0 emoticons go into the text as a "[label]" span at the cursor; every
                    // other type is sent at once as a type 1 comment carrying the face id,
                    // bypassing the text field.
                    if (bean.brow_type == 0) {
                        int editCursor = editText.getSelectionStart();
                        Editable editable = editText.getText();
                        String bb = "[" + bean.brow_img_label + "]";
                        editable.insert(editCursor, EmoticonHelper.buildBrowText(activity, bb, editText, false));
                        // The cursor position is read back after the insert and set again
                        // explicitly.
                        editCursor = editText.getSelectionStart();
                        editText.setSelection(editCursor);
                    } else {
                        submitListener.onCommentSubmit(1, faceId);
                    }
                }
            }

            @Override
            public void onViewClick(View v) {
                // The panel's delete key removes at the cursor through EmoticonHelper; its height
                // key toggles the panel size.
                if (v.getId() == R.id.face_del) {
                    EmoticonHelper.deleteBrowAtCursor(editText);
                } else if (v.getId() == R.id.face_show_height) {
                    faceAdapter.toggleHeight();
                }
            }
        });

        // Starts with the face button shown and the panel hidden, so the first discuss_face click
        // opens the panel.
        faceButton.setVisibility(View.VISIBLE);
        faceLayout.setVisibility(View.GONE);

        // Only the collapsed edit button is optional; the send, picture and face buttons are
        // assumed present.
        if (editBtnLayout != null) {
            editBtnLayout.setOnClickListener(this);
        }
        sendBtn.setOnClickListener(this);
        picButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
    }

    /**
     * 恢复 UI 到初始状态（清空输入并收起编辑器）
     */
    public void resetInput() {
        // Clears the text and restores the default hint, undoing showEditBar's reply hint; the
        // editor and face panel only collapse when editBtnLayout exists.
        editText.setText("");
        editText.setHint(R.string.i_have_two_sentences);
        if (editBtnView != null) {
            editBtnView.setVisibility(View.VISIBLE);
        }
        if (editBtnLayout != null) {
            editBtnLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示编辑器并设置回复提示
     */
    public void showEditBar() {
        // Unlike the edit-button click in onClick, this expands the editor without requesting
        // focus, and it switches to the reply hint; resetInput reverses it.
        if (editBtnView != null) {
            editBtnView.setVisibility(View.GONE);
        }
        if (editBtnLayout != null) {
            editBtnLayout.setVisibility(View.GONE);
        }
        editLayout.setVisibility(View.VISIBLE);
        editText.setHint(R.string.comment_reply);
    }

    /**
     * 关闭弹出窗口和释放资源
     */
    public void dismissPopup() {
        // faceAdapter.release runs on every call, whether or not a popup was showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        faceAdapter.release();
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard(IBinder token) {
        // A null token or an inactive input method makes this a no-op.
        if (token != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 处理触摸事件。
     * @return true 如果事件已消费，false 继续正常分发
     */
    public boolean handleTouch(View v, MotionEvent ev) {
        // Taps on the editor container or the send button are consumed outright, so they never
        // collapse the editor.
        if (v != null && (v.getId() == R.id.discuss_edit_view || v.getId() == R.id.btn_discuss)) {
            return true;
        } else if (v != null && v instanceof EditText) {
            v.requestFocus();
            if (faceLayout.getVisibility() == View.VISIBLE) {
                faceLayout.setVisibility(View.GONE);
            }
            return true;
        } else {
            // A touch outside the face panel closes it, unless the touch came from the picture or
            // face button, which onClick handles. A touch that is also outside the editor
            // collapses back to the edit button. A touch inside the editor is consumed, unless it
            // is on the face button.
            if (!TouchTargetFinder.isTouchInView(faceLayout, ev)) {
                if (v.getId() != R.id.discuss_pic && v.getId() != R.id.discuss_face
                        && faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                }
                if (!TouchTargetFinder.isTouchInView(editLayout, ev)) {
                    if (editBtnView != null) {
                        editBtnView.setVisibility(View.VISIBLE);
                    }
                    if (editBtnLayout != null) {
                        editBtnLayout.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.GONE);
                        faceLayout.setVisibility(View.GONE);
                    } else {
                        faceLayout.setVisibility(View.GONE);
                    }
                } else if (v.getId() != R.id.discuss_face) {
                    return true;
                }
            }
        }
        // Returning false lets the host dispatch the event normally, including touches inside the
        // face panel.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discuss_edit_btn:
                // Mode 1 expands the editor and focuses the text field. Any other mode only shows
                // replyTarget as an error toast, and does nothing when replyTarget is null or
                // empty.
                if (inputMode == 1) {
                    if (editBtnView != null) {
                        editBtnView.setVisibility(View.GONE);
                    }
                    if (editBtnLayout != null) {
                        editBtnLayout.setVisibility(View.GONE);
                    }
                    editLayout.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                } else if (FormatUtils.nullToEmpty(replyTarget).length() > 0) {
                    DateTimeUtils.showErrorToast(activity, replyTarget);
                }
                break;
            case R.id.btn_discuss:
                // The text is trimmed, so whitespace-only input is rejected with a toast; the
                // listener receives the trimmed text.
                String strComment = editText.getText().toString().trim();
                if (strComment.equals("")) {
                    DateTimeUtils.showToastText(activity, activity.getString(R.string.input_comment_please));
                    return;
                }
                // Hides the keyboard for the focused view before submitting; the text is not
                // cleared here, that is resetInput's job.
                if (activity.getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                submitListener.onCommentSubmit(0, strComment);
                break;
            case R.id.discuss_face:
                // Each face-button click flips the panel between shown and hidden.
                if (faceLayout.getVisibility() == View.GONE) {
                    faceLayout.setVisibility(View.VISIBLE);
                } else {
                    faceLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.discuss_pic:
                // Closes the face panel and any earlier pick dialog before opening a new one, so
                // dialog holds at most one pick dialog.
                faceLayout.setVisibility(View.GONE);
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = PictureUtils.showPickDialog(activity, null, 9, 0);
                break;
            default:
                break;
        }
    }
}
