// Stand-in for the ChinaPay mobile payment SDK's pay screen, which only the vendor's own AAR
// holds. A payment service is not rebuilt: it answers at once that the order was not paid
// (response code 9999) and closes. Only a test's own call to payForTest makes it answer "0000".
package com.chinapay.mobilepayment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import chinapay.PayResultInfo;

public class MainActivity extends Activity {

    static boolean testPays;

    /** For tests only: the next payments go through. */
    public static void payForTest(boolean pays) {
        testPays = pays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderInfo = getIntent().getStringExtra("orderInfo");
        boolean paid = testPays && orderInfo != null && orderInfo.length() > 0;
        Intent data = new Intent();
        data.putExtra("resultInfo", paid
                ? new PayResultInfo("0000", "paid", orderInfo)
                : new PayResultInfo("9999", "not paid", orderInfo));
        setResult(RESULT_OK, data);
        finish();
    }
}
