/*
 * Receives OPPO data messages through the compatible callback service and forwards them to the
 * base handling with the application context.
 */
package cn.pelranor.zsyl.qmdd.push.oppo.component.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context.getApplicationContext(), message);
    }
}
