/*
 * Receives OPPO data messages and passes each one unchanged to the base class handling.
 */
package cn.pelranor.zsyl.qmdd.push.oppo.component.service;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class AppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
    }


}
