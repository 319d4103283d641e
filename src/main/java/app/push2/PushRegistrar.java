/*
 * Returns the cached push registration id. When that id is null or empty and the caller is off the
 * thread named "main", it first asks the Heytap SDK to register, then returns the current value.
 */
package app.push2;

import com.heytap.msp.push.HeytapPushManager;

import app.push.PushInitializer;

import app.text.FormatUtils;

/**
 * 推送SDK注册信息.
 */
public abstract class PushRegistrar {

  // 获取RegId
  // 返回：推送SDK注册ID
  public static String getPushRegistrationId() {
    if (FormatUtils.nullToEmpty(PushInitializer.regId).length() == 0) {
      if (!Thread.currentThread().getName().equals("main")) {
        HeytapPushManager.getRegister();
      }
    }
    return PushInitializer.regId;
  }
}
