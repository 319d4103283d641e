/*
 * Shows a full-screen popup with a prompt, an OK label, an optional cancel label and a password
 * box whose visibility a checkbox toggles. Everything is built and shown inside the constructor,
 * so creating the object displays the dialog. Callers reach the buttons and fields through the
 * public contentView and close the popup with dismiss(). The popup is focusable and uses
 * INPUT_METHOD_NEEDED with ADJUST_RESIZE, so the soft keyboard can appear for the box and the
 * window resizes around it.
 */
package app.safeguard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.media.R;

import java.util.HashMap;

public class PasswordDialog {
    /*
     * 带密码编辑框的提示对话框
     * context 环境变量
     * content 提示内容
     * ok_text 确认按钮文字
     * cancel_text 取消按钮文字，为空时不显示取消按钮
     */
    public View contentView;
    /**
     * Created during construction and set to null by dismiss().
     */
    public PopupWindow popupWindow;

    public PasswordDialog(final Context context, String content, String ok_text, String cancel_text) {
        if (popupWindow == null) {
            contentView = View.inflate(context, cn.pelranor.zsyl.qmdd.activity.R.layout.gf_edittext, null);
            TextView title = (TextView) contentView.findViewById(R.id.title);
            title.setVisibility(View.GONE);
            TextView content_text = (TextView) contentView.findViewById(com.bun.miitmdid.R.id.content);
            content_text.setText(content);
            TextView ok = (TextView) contentView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.ok);
            ok.setText(ok_text);
            LinearLayout cancel = (LinearLayout) contentView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.cancel_view);
            // cancel_text must not be null. An empty string hides the whole cancel area.
            if (cancel_text.equals(""))
                cancel.setVisibility(View.GONE);
            else {
                TextView cancel_view = (TextView) contentView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.cancel);
                cancel_view.setText(cancel_text);
            }
            final EditText edit_normal = (EditText) contentView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.edit_normal);

            //---------将普通编辑框换成密码编辑框
            final EditText edit_pass = (EditText) contentView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.edit_pass);
            // The layout holds both a plain box and a password box; the plain one is hidden and
            // the password container is shown instead.
            edit_normal.setVisibility(View.GONE);
            contentView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.edit_pass_view).setVisibility(View.VISIBLE);

            edit_pass.setText("");
            // The box starts out showing plain text.
            edit_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            final CheckBox showPassword = (CheckBox) contentView.findViewById(cn.pelranor.zsyl.qmdd.activity.R.id.edit_show_password);
            //创建并初始化密码显示状态为明文显示
            final HashMap<Integer, Integer> passwordState = new HashMap<Integer, Integer>();
            // The click listener can capture only final locals, so the mutable toggle state lives
            // in a final map under key 1.
            passwordState.put(1, 1);
            //密码显示
            showPassword.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A state of 1 shows plain text, ticks the box and sets the state to 0. A
                    // state of 0 masks the text, unticks the box and sets it back to 1, so each
                    // click flips the state.
                    if (passwordState.get(1) == 1) {
                        //密码可见
                        edit_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        showPassword.setChecked(true);
                        //修改密码状态为密文显示
                        passwordState.put(1, 0);
                    } else {
                        //密码不可见
                        edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        showPassword.setChecked(false);
                        //修改密码状态为明文显示
                        passwordState.put(1, 1);
                    }
                }
            });

            // Match-parent size with focus, so the popup covers the screen and receives input.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid)));
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
        popupWindow.update();

    }

    public void dismiss() {
        // Guarded so that repeated calls do nothing after the first.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

}
