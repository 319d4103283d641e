/*
 * Sends an SMS code to the trimmed number typed in, using country code 86 and reply what 1. task
 * keeps at most one request running, so taps made meanwhile are ignored. The handler clears task
 * and shows the server's message.
 */
package cn.pelranor.zsyl.qmdd.login.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.login.SendSmsThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 * Phone page of RegeditOldActivity: sends the SMS code to the number typed in. task is the
 * running request, cleared when its reply arrives or the screen cancels it.
 */
public class PhoneRegisterView {

	Activity activity;
	View view;
	EditText phoneEdit;
	Thread task;

	public PhoneRegisterView(Activity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.reg_old_phone_view, null);
		phoneEdit = (EditText) view.findViewById(R.id.phone_edit);
		view.findViewById(R.id.get_code).setOnClickListener(v -> {
			String phone = phoneEdit.getText().toString().trim();
			if (phone.length() == 0) {
				DateTimeUtils.showToastResourceShort(activity, R.string.input_phone_please);
				return;
			}
			if (task != null)
				return;
			task = new SendSmsThread(phone, "86", 0, handler, 1);
			task.start();
		});
	}

	public View getView() {
		return view;
	}

	/**
	 * After cancelling, a late reply is dropped, because the handler acts only while task is set.
	 */
	public void cancelTask() {
		if (task != null)
			task.interrupt();
		task = null;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && task != null) {
				task = null;
				// No toast is shown when the reply carries no message.
				if (msg.obj != null)
					DateTimeUtils.showToastText(activity, msg.obj.toString());
			}
		}
	};
}
