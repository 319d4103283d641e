/*
 * Shows a list of menu entries for a category chosen by the caller, with the title also taken from
 * the launching intent. onCreate stores the "type" extra, then initContent builds the list adapter
 * and calls onRetry, which shows a wait dialog and starts a MenuLoader for that type. The loader's
 * result comes back through handleCustomMessage, which fills the adapter and picks state 0 when
 * there are entries or state 1 when there are none.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.home.menu.HomeMenuAdapter;

import app.task.MenuLoader;

import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class PersonServeActivity extends NetworkTipsBaseActivity {

    private final String TAG = PersonServeActivity.class.getSimpleName();
    HomeMenuAdapter adapter;
    private ListView listView;
    public MenuLoader loader;
    /**
     * The category passed to MenuLoader. onCreate replaces it with the "type" extra, which also
     * falls back to 22.
     */
    int type = 22;

    @Override
    public void LoginClick(View v) { // 事件处理
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // 0 is the value onRetry passes to MenuLoader along with the handler.
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // With a null result the adapter keeps its earlier items, and the state below is
            // chosen from those.
            if (msg.obj != null) {
                ArrayList list = (ArrayList) msg.obj;
                adapter.setData(list);
            }
            if (adapter.items.size() > 0) {
                showState(0);
            } else {
                showState(1);
            }
        }
    }

    @Override
    public void onRetry() {
        // Any earlier dialog is dismissed first, so repeated retries never stack wait dialogs.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        // Each retry builds a new loader, and the field then points only at the latest one.
        loader = new MenuLoader(handler, 0, type);
        loader.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        AppState.currentPageTag = TAG;
        AppState.activityStack.add(this);
        Intent intent = getIntent();
        // This must run before initContent, because initContent calls onRetry, which reads type.
        type = intent.getIntExtra("type", 22);
        showStateWithMessage(2, "");
        initContent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (adapter != null) {
            adapter.clearCache();
        }

        AppState.activityStack.remove(this);

        System.gc();
    }

    public void initContent() {
        // A missing "title" extra is shown as empty text through nullToEmpty.
        TextView title = findViewById(androidx.media.R.id.title);
        Intent intent = getIntent();
        String titleText = intent.getStringExtra("title");
        titleText = FormatUtils.nullToEmpty(titleText);
        title.setText(titleText);
        listView = (ListView) findViewById(R.id.normal_listview);
        // The adapter starts with no data. It has to exist before onRetry, because
        // handleCustomMessage reads adapter.items.
        adapter = new HomeMenuAdapter(this, null, 2);
        listView.setAdapter(adapter);
        onRetry();

    }
}
