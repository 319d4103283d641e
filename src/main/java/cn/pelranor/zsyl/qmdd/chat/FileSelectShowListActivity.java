/*
 * Shows a read-only list of the files passed in the "file" intent extra, under an empty title, and
 * closes on back; the list is filled once and nothing is loaded later, so the message and retry
 * hooks do nothing.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.chat.adapter.FileSelectShowAdapter;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;

import java.util.ArrayList;

public class FileSelectShowListActivity extends NetworkTipsBaseActivity {
    private final String className = FileSelectShowListActivity.class.getSimpleName();
    public Context context;

    private FileSelectShowAdapter showAdapter;
    private ListView listView;

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_right_pic);
        setContentLayout(R.layout.normal_listview_darkline_divider);
        context = this;
        // The title is cleared, leaving the header without text.
        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText("");
        listView = (ListView) findViewById(R.id.normal_listview);
        // Adds a top gap of one fifth of the base spacing value.
        listView.setPadding(0, spacing / 5, 0, 0);
        showAdapter = new FileSelectShowAdapter(this);
        listView.setAdapter(showAdapter);
        // The list comes straight from the intent; it is not reloaded anywhere in this screen.
        ArrayList files = getIntent().getParcelableArrayListExtra("file");
        showAdapter.setData(files, false);
    }

}
