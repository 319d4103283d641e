/*
 * Searches files by keyword and lets the user pick from the results, then hands the selection back
 * to the caller. onCreate reads page, total_sel, path and the already selected files from the
 * launching intent and builds the adapter. Submitting text, from the keyboard or the search
 * button, stores it in keyword and calls onRetry. onRetry shows a wait dialog and runs
 * searchRunnable on a new thread, which posts its list with what code 0. handleCustomMessage fills
 * the adapter from that list and picks the empty or list state. Every close puts the adapter's
 * selected files into the result.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.bean.FileSelectInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.MediaLoader;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

import app.widget.FileSelectAdapter;

public class FileSelectSearchActivity extends NetworkTipsBaseActivity {
    private final String className = FileSelectSearchActivity.class.getSimpleName();
    public Context context;

    private FileSelectAdapter adapter;
    private ListView listView;
    /**
     * Results go to the adapter, not here; this list is only cleared in onDestroy.
     */
    private ArrayList items = new ArrayList();
    EditText searchEdit;
    /**
     * 0 searches chat file messages with checkable rows; any other value searches files under path
     * with checkboxes off.
     */
    int page = 0;
    String path;
    Thread thread;
    String keyword;
    FileSelectInfo selectInfo = new FileSelectInfo();

    @Override
    protected boolean closeActivity(boolean close) {
        // Back and the clear button both come through here, so the caller always gets RESULT_OK
        // with the current selection under "file", even with no separate confirm step.
        Intent it = new Intent();

        it.putParcelableArrayListExtra("file", adapter.getSelectedFiles());
        setResult(RESULT_OK, it);
        returnResult = false;

        return super.closeActivity(close);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.search_clear:
                closeActivity(false);
                break;
            case R.id.btn_seetype:
                String text = searchEdit.getText().toString();

                // Empty text is ignored, and the current keyword is not searched again; submitting
                // "doc" twice runs one query.
                if (text.length() > 0)
                    if (!text.equals(keyword)) {
                        keyword = text;
                        onRetry();
                    }

                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Closes the wait dialog that onRetry opened.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // A null list keeps the adapter's previous items, so the emptiness check below
                // tests what the adapter already holds.
                if (msg.obj != null)
                    adapter.setItems((ArrayList) msg.obj);

                if (adapter.items.size() == 0)
                    showStateWithTextRes(2, R.string.im_share_msg_file_search_none);
                else
                    showState(0);

                break;
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // keyword must be set before this call, because the runnable reads the field when it runs.
        dialog = DialogUtil.showWaitDialogWithMessage(context, "");
        thread = new Thread(searchRunnable);

        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_search_gray_btn);
        setContentLayout(R.layout.normal_listview_none_divider);
        context = this;
        Intent it = getIntent();
        page = it.getIntExtra("page", 0);
        // Defaults to 1 when the caller passes no limit.
        selectInfo.total_sel = it.getIntExtra("total_sel", 1);
        path = it.getStringExtra("path");
        listView = (ListView) findViewById(R.id.normal_listview);
        adapter = new FileSelectAdapter(this, handler, selectInfo);
        // Rows get checkboxes only when searching chat files, page 0.
        adapter.setCheckable(page == 0);
        adapter.setSelectedFiles(it.getParcelableArrayListExtra("file"));
        listView.setAdapter(adapter);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send or search actions and the Enter key all submit; returning true only when a
                // search starts leaves every other case to default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEND) ||
                        (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String text = searchEdit.getText().toString();

                    if (text.length() > 0)
                        if (!text.equals(keyword)){
                            keyword = text;
                            onRetry();

                            return true;
                        }
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter.release();

        // On destroy the search thread is interrupted and the reference dropped.
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
        }
        items.clear();
        super.onDestroy();
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList list;

            // Runs off the UI thread; page picks the source, the message store or the path on
            // disk.
            if (page == 0)
                list = ChatDao.searchFileMessages(keyword);
            else
                list = MediaLoader.searchFiles(FileSelectSearchActivity.this, path, keyword);
            handler.sendMessage(handler.obtainMessage(0, list));
            // The what code 0 matches the case handled in handleCustomMessage.
            thread = null;
        }
    };
}
