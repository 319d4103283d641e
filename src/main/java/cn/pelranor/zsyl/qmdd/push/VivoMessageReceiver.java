/*
 * Receives vivo push callbacks; only the registration ID is acted on, copied into the shared
 * PushInitializer.regId, while notification clicks and pass-through messages do nothing.
 */
package cn.pelranor.zsyl.qmdd.push;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import app.push.PushInitializer;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver {

	private String TAG = "VivoMessageReceiver";

	@Override
	public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
	}
	
	@Override
	public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
	
	@Override
	public void onReceiveRegId(Context context, String regId) {
		PushInitializer.regId = regId;
	}

}
