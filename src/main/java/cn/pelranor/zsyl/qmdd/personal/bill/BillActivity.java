/*
 * Shows the invoice menu screen. The row labels come from a string array resource, and the list is
 * backed by a BaseTypeAdapter that is given this activity's handler. The handler turns message
 * code 0 into opening AskBillActivity and code 1 into opening BillListActivity. The screen
 * registers itself in AppState.activityStack while it exists and keeps AppState.currentPageTag
 * pointing at itself whenever it is in front.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.form.adapter.BaseTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;

// 发票
public class BillActivity extends MyBaseActivity {

    private ListView listView;
    private TextView titleView;

    private ArrayList billList;
    private BaseTypeAdapter billAdapter;
    /**
     * Simple class name, used as this page's value for AppState.currentPageTag.
     */
    private String tag = BillActivity.class.getSimpleName();


    // 显示列表内容
    private void initViews() {
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(R.string.invoice_name);
        listView = (ListView)findViewById(R.id.bill_list);
        // The list rows are exactly the entries of the bill_arrly array, in resource order.
        String[] billArray = getResources().getStringArray(R.array.bill_arrly);
        // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList that can be
        // resized.
        billList = new ArrayList<String>(Arrays.asList(billArray));

        // The adapter receives the handler below, which is the only place row messages turn into
        // navigation.
        billAdapter = new BaseTypeAdapter(this, billList, handler);

        listView.setAdapter(billAdapter);
    }

    /**
     * Message code 0 opens AskBillActivity and code 1 opens BillListActivity; any other code
     * leaves the new Intent unused and does nothing.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch(msg.what){

                case 0:
                    intent.setClass(BillActivity.this, AskBillActivity.class);
                    startActivity(intent);
                    break;

                case 1:
                    intent.setClass(BillActivity.this, BillListActivity.class);
                    startActivity(intent);
                    break;

            }
        }
    };

    @Override
    public void LoginClick(View view) {
        int vId = view.getId();
        if (vId == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_activity);
        AppState.currentPageTag = tag;
        // The add here and the remove in onDestroy must stay paired so the shared stack never
        // keeps a finished activity.
        AppState.activityStack.add(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.activityStack.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another page may have replaced the shared tag while this one was covered, so it is set
        // again on each return to the front.
        AppState.currentPageTag = tag;
    }
}
