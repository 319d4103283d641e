/*
 * Shows a full-screen, non-focusable popup with a title and a list of login options taken from a
 * LoginBean. The popup is built and shown directly in the constructor. Taps on list items reach
 * the given listener through LoginGfAdapter. The close button reports (-1, -1) to the same
 * listener and then dismisses the popup.
 */
package login;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.login.bean.LoginBean;

import weltetec.ui.LoginGfAdapter;

/** 登录的窗口显示 */
public class LoginPopup implements View.OnClickListener {
	public View contentView;
	public PopupWindow popup;
	private ListView listView;
	private LoginGfAdapter adapter;
	ItemClickListener listener;
	public LoginPopup(Context context, LoginBean bean, ItemClickListener listener) {
		this.listener = listener;
		if (popup == null) {
			contentView = View.inflate(context, R.layout.login_gf_view, null);
			TextView titleView = (TextView) contentView.findViewById(R.id.notice_title);
			titleView.setText(bean.gf_notify);
			contentView.findViewById(R.id.notice_close).setOnClickListener(this);
			listView = (ListView) contentView.findViewById(R.id.login_list);
			adapter = new LoginGfAdapter(context, listener);
			listView.setAdapter(adapter);
			contentView.setFocusable(true);
			contentView.setFocusableInTouchMode(true);
			// Fills the whole parent in both directions, covering the screen behind it.
			popup = new PopupWindow(contentView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		}
		if (adapter != null) {
			adapter.replaceItems(bean.gfBeans, false);
		}
		
		popup.setFocusable(false);
		popup.setOutsideTouchable(false);
		popup.setBackgroundDrawable(null);
		// Consumes every key event that reaches the content view, so keys do not act on the screen
		// behind the popup.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;// 不处理直接返回true，起到屏蔽的作用
			}
		});
		popup.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
		popup.update();
	}
	
	/**
	 * Nulls popup after dismissing, so a second call does nothing.
	 */
	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}		
	}

	@Override
	public void onClick(View v) {
		// 点击关闭按钮直接关闭提示
		if (v.getId() == R.id.notice_close) {
			listener.onItemClick(-1, -1);
			dismiss();
		} 
		
	}
}
