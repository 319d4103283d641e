/*
 * Launch page opened when a push notification is tapped: it flags the click, gives the intent
 * extras to PushTopicManager on a worker thread, then clears notifications.
 */
package cn.pelranor.zsyl.qmdd.push;

import android.os.Bundle;
import android.os.Looper;

import cn.pelranor.zsyl.qmdd.activity.LogoPageActivity;

import app.push.PushTopicManager;

import app.text.NotificationHelper;

public class PushClickActivity extends LogoPageActivity {

    /**
     * 推送点击后打开的页面，处理推送附带的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pushClicked = true;
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker gets its own Looper, and loop() keeps that thread alive processing
                // messages after showNotification returns.
                Looper.prepare();
                PushTopicManager.showNotification(getIntent().getExtras(), true);
                Looper.loop();
            }
        }).start();
        NotificationHelper.cancelAll();
    }
}
