package cn.pelranor.zsyl.qmdd.dalrizo.club;

import android.app.Activity;
import android.os.Message;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.adapter.ClubStateAdapter;
import cn.pelranor.zsyl.qmdd.dalrizo.task.DalrizoLoader;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import java.util.ArrayList;

/**
 * Tab page of the older tabbed settle-in screen (MyDalrizoActivity, type 8): the user's club
 * settle-in applications, loaded and shown as DalrizoActivity does; the tab host's timer ticks
 * their pay countdowns.
 */
public class ClubListPage extends RetryBaseLayout {
    ClubStateAdapter adapter;
    Thread loadThread;

    public ClubListPage(Activity context) {
        super(context, R.layout.normal_listview_darkline_divider);
        ((ListView) findView(R.id.normal_listview)).setAdapter(adapter = new ClubStateAdapter(context));
    }

    /** Loads while the list is empty. */
    public void retryIfEmpty() {
        if (adapter.items.size() == 0)
            onRetry();
    }

    /** The tab host's timer tick. */
    public void refreshAdapter() {
        adapter.updateCountDown();
    }

    @Override
    public void onRetry() {
        if (loadThread != null)
            return;
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        loadThread = new DalrizoLoader(handler, 0);
        loadThread.start();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 0) {
            if (dialog != null)
                dialog.dismiss();
            if (msg.obj != null)
                adapter.setData((ArrayList) msg.obj);
            loadThread = null;
        }
    }
}
