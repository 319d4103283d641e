// Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask), which no registry serves.
// A payment service is not rebuilt: payV2 answers resultStatus 4000 (unpaid). Only a test's own
// call to payForTest makes the next payment answer 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    static boolean testPays;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payments go through. */
    public static void payForTest(boolean pays) {
        testPays = pays;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", testPays && orderInfo.length() > 0 ? "9000" : "4000");
        answer.put("result", "");
        answer.put("memo", "9000".equals(answer.get("resultStatus")) ? "" : "Payment not completed");
        return answer;
    }
}
