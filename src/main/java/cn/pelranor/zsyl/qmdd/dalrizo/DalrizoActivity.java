/*
 * Shows a titled list of club application states. onCreate sets the header and list layouts, then
 * initView attaches a ClubStateAdapter and starts the first load through onRetry. onRetry runs a
 * DalrizoLoader thread against the shared handler. A what-0 message ends the load, dismisses the
 * wait dialog and fills the adapter. Returning OK from the detail screen under request 1018
 * reloads the list.
 */
package cn.pelranor.zsyl.qmdd.dalrizo;

import app.text.FormatUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.adapter.ClubStateAdapter;
import cn.pelranor.zsyl.qmdd.dalrizo.task.DalrizoLoader;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

/**
 * 入驻首页
 */
public class DalrizoActivity extends NetworkTipsBaseActivity {
    public final String TAG = DalrizoActivity.class.getSimpleName();
    /**
     * Created in initView, filled by handleCustomMessage and released in onDestroy.
     */
    ClubStateAdapter adapter;
    /**
     * Non-null while a load is running, and used as the guard that stops onRetry from starting a
     * second loader.
     */
    public Thread loadThread;

    private void initView() {
        // A missing extra becomes an empty string, so the length check falls back to the default
        // title resource.
        String title = FormatUtils.nullToEmpty(getIntent().getStringExtra("title"));
        TextView txt = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        if (title.length() > 0) txt.setText(title);
        else txt.setText(R.string.home_settled);

        ListView listView = (ListView) findViewById(R.id.normal_listview);
        adapter = new ClubStateAdapter(this);
        listView.setAdapter(adapter);
        // Called only after the adapter exists, so a result arriving in handleCustomMessage has
        // somewhere to go.
        onRetry();
    }

    @Override
    public void LoginClick(View v) {
        // Only the back view closes the screen, and other clicks are ignored.
        if (v.getId() == R.id.back) {
            closeActivity(false);
        }
    }

    @Override
    public void onRetry() {
        // a load is already running
        if (loadThread != null) return;
        // An earlier dialog is dismissed before the field is overwritten, so it does not stay on
        // screen with no reference left.
        if (dialog != null) dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        loadThread = new DalrizoLoader(handler, 0);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what == 0) {
            if (dialog != null) dialog.dismiss();
            // A null obj keeps the current rows, but the dialog is still dismissed and loadThread
            // is still cleared, so onRetry can run again.
            if (msg.obj != null) adapter.setData((ArrayList) msg.obj);
            loadThread = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or non-OK results never trigger a reload.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // 1018 is the request code ClubStateAdapter uses to open ClubApplyStateDetailActivity,
            // so coming back OK from that screen refreshes the list.
            case 1018:
                onRetry();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        setBaseBackground(R.color.gray_f0f0f0);
        // Runs after both layouts are set, because it looks up the title and list views by id.
        initView();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) adapter.release();
        super.onDestroy();
    }
}
