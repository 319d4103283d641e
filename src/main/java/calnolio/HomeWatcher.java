/*
 * Watches the system broadcast sent when system dialogs close, and calls a listener when the
 * broadcast's reason is the home key or recent apps. The receiver is created in the constructor
 * but registered only by startWatch. stopWatch unregisters it, so the two calls are meant to be
 * paired.
 */
package calnolio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * 监听Home键
 */
public class HomeWatcher {
	private Context context;
	private IntentFilter filter;
	private HomeReceiver receiver;
	private HomeListener listener;
	
	public HomeWatcher(Context context,HomeListener listener) {
		this.context = context;
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		receiver = new HomeReceiver();
		this.listener = listener;
	}

	public void startWatch() {
		if (receiver != null) {
			// From Android O (API 26) on, registration tries the instant-apps visibility flag
			// first and falls back to the exported flag on an exception. Older versions register
			// without flags.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					context.registerReceiver(receiver, filter, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
					} catch (Exception ex){}
				}
			}else{
				context.registerReceiver(receiver, filter);
			}
			AppState.logEvent("HomeWatcher","startWatch HomeWatcherBroadcastReceiver");
		}
	}

	public void stopWatch() {
		if (receiver != null) {
			AppState.logEvent("HomeWatcher","stopWatch HomeWatcherBroadcastReceiver");
			// Android throws IllegalArgumentException when unregistering a receiver that isn't
			// registered, so this should follow a startWatch.
			context.unregisterReceiver(receiver);
		}
	}


	public interface HomeListener {
		void onRecentAppsPressed();

		void onHomePressed();
	}

	class HomeReceiver extends BroadcastReceiver {
		final String reasonKey;
		final String globalActionsReason;
		final String recentAppsReason;
		final String homeKeyReason;
		HomeReceiver() {
			reasonKey = "reason";
			globalActionsReason = "globalactions";
			recentAppsReason = "recentapps";
			homeKeyReason = "homekey";
		}


		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				// A broadcast without a reason extra is ignored. Only homekey and recentapps reach
				// the listener, and other reasons such as globalactions are just logged.
				if (reason != null) {
					AppState.logEvent("HomeWatcher","action:"+action+",reason:"+reason);
					if (listener != null) {
						if (reason.equals(homeKeyReason)) {
							listener.onHomePressed();
						} else if (reason.equals(recentAppsReason)) {
							listener.onRecentAppsPressed();
						}
					}
				}
			}
		}
	}
}
