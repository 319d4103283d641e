package cn.pelranor.zsyl.qmdd.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A dialog that can be shown after a delay; dismissing it first cancels the pending show.
 */
public class DelayDialog extends Dialog {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable showTask = new Runnable() {
		@Override
		public void run() {
			show();
		}
	};

	public DelayDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public void showDelayed(long delayMillis) {
		handler.removeCallbacks(showTask);
		handler.postDelayed(showTask, delayMillis);
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(showTask);
		if (isShowing()) super.dismiss();
	}
}
