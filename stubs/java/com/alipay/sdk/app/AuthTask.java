// Stand-in for the Alipay SDK's sign-in call (com.alipay.sdk.app.AuthTask), which no registry
// serves. A sign-in service is not rebuilt: with no Alipay account signed in, authV2 answers
// resultStatus 4000 (failed) with no result. Only a test's own call to signInForTest gives it an
// account, and then it answers 9000 with that account's ids.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    /** The result text of a test's signed-in account; null means none is signed in. */
    static String testResult;

    public AuthTask(Activity activity) {
    }

    /** For tests only: an Alipay account with these ids is signed in. */
    public static void signInForTest(String userId, String openId, String authCode) {
        testResult = "success=true&result_code=200&alipay_open_id=" + openId + "&user_id=" + userId + "&auth_code=" + authCode;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        if (testResult == null) {
            answer.put("resultStatus", "4000");
            answer.put("result", "");
        } else {
            answer.put("resultStatus", "9000");
            answer.put("result", testResult);
        }
        answer.put("memo", "");
        return answer;
    }
}
