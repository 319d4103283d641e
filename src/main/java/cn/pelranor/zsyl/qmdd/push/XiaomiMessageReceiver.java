/*
 * Handles Xiaomi push callbacks by logging each event through localized string resources and
 * remembering the last registration ID, alias, account, topic and accept-time window in instance
 * fields. A register result arriving through either command callback also writes the ID into the
 * shared PushInitializer.regId. Commands are told apart by their command string and count as
 * successful only when the result code is 0; on failure the SDK's reason is logged instead. Of the
 * message callbacks, only the arrival one acts beyond logging and recording, by passing an
 * intent_uri extra to PushTopicManager.
 */
package cn.pelranor.zsyl.qmdd.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.R;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import app.push.PushInitializer;
import app.push.PushTopicManager;

public class XiaomiMessageReceiver extends PushMessageReceiver {
    private String TAG = "XiaomiMessageReceiver";

    /**
     * Last registration ID from a successful register result; the same value is written to
     * PushInitializer.regId.
     */
    private String registId;

    private String alias;

    private String account;

    private String topic;

    /**
     * Start and end of the accept-time window, taken from the first and second arguments of a
     * successful accept-time command.
     */
    private String acceptStartTime;

    private String acceptEndTime;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The whole message is logged at verbose level before any branching, so failed results are
        // visible too.
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String logText;
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First argument, or null when the list is null or empty, so a successful register with no
        // arguments stores null as the ID.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; any other code logs the fail text without touching
            // regId, so an ID stored earlier stays in place.
            if (message.getResultCode() == 0L) {
                registId = cmdArg1;
                PushInitializer.regId = cmdArg1;
                Log.v(TAG, "mRegId=" + registId);
                logText = context.getString(R.string.register_success);
            } else {
                logText = context.getString(R.string.register_fail);
            }
        } else {
            // Any command other than register logs only the reason text the SDK supplies.
            logText = message.getReason();
        }
        Log.d(TAG, logText);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onCommandResult is called. " + message.toString());
        String logText;
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Present only when at least two arguments exist; a list of size 1 gives cmdArg1 set and
        // cmdArg2 null. Only accept-time reads it.
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Same register handling as onReceiveRegisterResult, so the ID can arrive through either
        // callback.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                registId = cmdArg1;
                PushInitializer.regId = cmdArg1;
                logText = context.getString(R.string.register_success);
            } else {
                logText = context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
                logText = context.getString(R.string.set_alias_success, cmdArg1);
            } else {
                // Failure messages are formatted with the SDK's reason, not with the command
                // argument.
                logText = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
                logText = context.getString(R.string.unset_alias_success, cmdArg1);
            } else {
                logText = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                account = cmdArg1;
                logText = context.getString(R.string.set_account_success, cmdArg1);
            } else {
                logText = context.getString(R.string.set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                account = cmdArg1;
                logText = context.getString(R.string.unset_account_success, cmdArg1);
            } else {
                logText = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
                logText = context.getString(R.string.subscribe_topic_success, cmdArg1);
            } else {
                logText = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
                logText = context.getString(R.string.unsubscribe_topic_success, cmdArg1);
            } else {
                logText = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                acceptStartTime = cmdArg1;
                acceptEndTime = cmdArg2;
                // With arguments A and B, A becomes the start and B the end, and both fill the
                // success message.
                logText = context.getString(R.string.set_accept_time_success, cmdArg1, cmdArg2);
            } else {
                logText = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // Unrecognized command strings fall through here and log only the reason.
            logText = message.getReason();
        }

        Log.d(TAG, logText);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());
        String logText = context.getString(R.string.arrive_notification_message, message.getContent());
        // A topic takes precedence; alias is recorded only when the message has no topic, so at
        // most one of the two fields changes.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        Log.d(TAG, logText);
        Map<String, String> extra = message.getExtra();
        // Only a non-null intent_uri extra is forwarded; a message with no extras, or none under
        // that key, is just logged.
        if(extra != null && extra.get("intent_uri") != null){
            PushTopicManager.handleIntentUri(extra.get("intent_uri"));
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Clicks and pass-through messages only log and update topic or alias as arrival does;
        // neither forwards intent_uri.
        Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
        String logText = context.getString(R.string.click_notification_message, message.getContent());
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        Log.d(TAG, logText);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        String logText = context.getString(R.string.recv_passthrough_message, message.getContent());
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        Log.d(TAG, logText);
    }

}
