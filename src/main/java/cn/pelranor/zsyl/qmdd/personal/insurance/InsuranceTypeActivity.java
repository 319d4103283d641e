/*
 * Shows a list of insurance types that is loaded on a background thread, and opens
 * InsuranceListActivity for the row the user taps. onCreate builds the list and calls onRetry,
 * which shows a timed wait dialog and starts loadThread running loadRunnable. The runnable fetches
 * the types through InsuranceApi and posts message 0 to handler, and handleCustomMessage then
 * fills the adapter, dismisses the dialog and clears loadThread. A non-null loadThread acts as the
 * guard that stops overlapping loads. The activity adds itself to AppState.activityStack in
 * onCreate and removes itself in onDestroy, and it sets AppState.currentPageTag on both create and
 * resume.
 */
package cn.pelranor.zsyl.qmdd.personal.insurance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.adapter.BaseTypeSelectAdapter;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.api.InsuranceApi;

import java.util.ArrayList;

public class InsuranceTypeActivity extends NetworkTipsBaseActivity {
    private final String tag = InsuranceTypeActivity.class.getSimpleName();

    /**
     * Only the back button is handled here; clicks on any other view are ignored.
     */
    @Override
    public void LoginClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    private ListView listView;
    public BaseTypeSelectAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        AppState.currentPageTag = tag;
        AppState.activityStack.add(this);

        TextView tv = (TextView) findViewById(androidx.media.R.id.title);
        tv.setText(R.string.insurance_name);
        listView = (ListView) findViewById(R.id.normal_listview);
        adapter = new BaseTypeSelectAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(InsuranceTypeActivity.this, InsuranceListActivity.class);
                // The extra carries the row position, not a value taken from the item, so the list
                // screen depends on the adapter keeping the same order.
                intent.putExtra("view_type",position);
                startActivity(intent);
            }
        });
        // State 2 stays on screen until the first result arrives, and then handleCustomMessage
        // switches to state 0.
        showStateWithMessage(2,"");
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
    }

    /**
     * One dialog is shared by onRetry, handleCustomMessage and onDestroy, and each of them
     * dismisses it before it is dropped or replaced.
     */
    Dialog progressDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (adapter!=null)
            adapter.clearCache();
        AppState.activityStack.remove(this);
        System.gc();
    }
    Thread loadThread;
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // The list is a raw ArrayList and may be null. The handler accepts both cases.
            ArrayList lists = InsuranceApi.getInsuranceTypes();
            handler.sendMessage(handler.obtainMessage(0, lists));
            // While loadThread is non-null, onRetry drops new requests. It is cleared here if it
            // still refers to this load, and again when the message is handled.
            if (loadThread == Thread.currentThread()) {
                loadThread = null;
            }
        }
    };
    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tag,tag+" mag-> "+msg.what);
        switch (msg.what){
            case 0:
                // When the result is null, the old items stay in place, but the state still
                // changes and the guard is still released, so a retry remains possible.
                if (msg.obj != null) {
                    adapter.setItems((ArrayList)msg.obj);
                }
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
                showStateWithMessage(0,"");
                loadThread = null;
                break;
        }
    }

    @Override
    public void onRetry() {
        // A load that is still running makes this call return at once, so repeated taps start no
        // second thread.
        if (loadThread!=null) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Any earlier dialog has already been dismissed above, so only one wait dialog is open at
        // a time.
        progressDialog = DialogUtil.showTimedWaitDialog(this, "",false);
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }
}
