/*
 * Lists the live streams linked to one train id, page by page. A refresh, or reaching the last row
 * while the total is larger than the loaded count, starts a TrainLiveFetcher. The fetcher fills
 * the shared liveInfo and answers with what 0. onMessage then resets or extends the
 * LinkedLiveAdapter and picks the empty or content state. loadThread is the single in-flight
 * fetch: it is set on start and cleared on reply or on dismissDialog.
 */
package app.train;

import android.app.Activity;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.adapter.LinkedLiveAdapter;
import cn.pelranor.zsyl.qmdd.train.bean.TrainLiveInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.train.task.TrainLiveFetcher;

public class TrainLiveListPage extends BaseLayoutHelper {

  private TrainLiveInfo liveInfo;
  LinkedLiveAdapter adapter;
  ListView listView;
  String queryId;
  Thread loadThread;

  public TrainLiveListPage(Activity activity, String train_id) {
    super(activity, R.layout.normal_listview_none_divider);
    this.liveInfo = new TrainLiveInfo();
    this.loadThread = null;
    this.queryId = train_id;
    this.listView = (ListView) this.baseLayoutView.findViewById(R.id.normal_listview);
    LinkedLiveAdapter linkedLiveAdapter = new LinkedLiveAdapter(activity);
    this.adapter = linkedLiveAdapter;
    this.listView.setAdapter(linkedLiveAdapter);
    this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The load only fires when the list is scrolled to its final row and liveInfo.total says
        // more items exist.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && TrainLiveListPage.this.liveInfo.total > TrainLiveListPage.this.adapter.items.size()) {
          TrainLiveListPage.this.loadPage(false);
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });
  }

  @Override
  public void onMessage(Message msg) {
    if (msg.what == 0) {
      if (this.dialog != null) {
        this.dialog.dismiss();
        this.dialog = null;
      }
      // Releasing the guard lets later scrolls start another fetch.
      this.loadThread = null;
      if (msg.obj != null) {
        // arg1 and arg2 both equal to 1 replace the rows with liveInfo.data; otherwise the data is
        // appended. A null obj changes nothing.
        if (msg.arg1 == 1 && msg.arg2 == 1) {
          this.adapter.setData(this.liveInfo.data);
        } else {
          this.adapter.appendData(this.liveInfo.data);
        }
      }
      if (this.adapter.items.size() == 0) {
        // An empty list shows state 2 with obj's text, or an empty string when obj is null.
        setStateWithText(2, msg.obj != null ? msg.obj.toString() : "");
      } else {
        setState(0);
      }
    }
  }

  @Override
  public void dismissDialog() {
    Thread thread = this.loadThread;
    // Stops a running fetch and clears the guard when the page is closed.
    if (thread != null && !thread.isInterrupted()) {
      this.loadThread.interrupt();
      this.loadThread = null;
    }
    RecycledViewAdapter recycledViewAdapter = this.adapter;
    if (recycledViewAdapter != null) {
      recycledViewAdapter.clearCache();
    }
    super.dismissDialog();
  }

  public void loadPage(boolean isRefresh) {
    if (this.loadThread == null) {
      // Refreshes always pass; further pages pass only while the loaded rows are below the total.
      if (isRefresh || this.adapter.items.size() < this.liveInfo.total) {
        if (this.dialog != null) {
          this.dialog.dismiss();
          this.dialog = null;
        }
        TrainLiveInfo trainLiveInfo = this.liveInfo;
        int i = 1;
        if (!isRefresh) {
          // Rounds the loaded count up to whole pages and adds one. For example, 15 rows at
          // per_page 10 gives (15+9)/10+1 = 3.
          i = (((this.adapter.items.size() + this.liveInfo.per_page) - 1) / this.liveInfo.per_page) + 1;
        }
        trainLiveInfo.page = i;
        this.dialog = DialogUtil.showWaitDialogWithMessage(this.activity, "");
        this.loadThread = new TrainLiveFetcher(this.queryId, this.liveInfo, this.handler, 0);
        this.loadThread.start();
      }
    }
  }

  /**
   * Only an empty list triggers the first load.
   */
  public void loadFirstPageIfEmpty() {
    if (this.adapter.items.size() == 0) {
      loadPage(true);
    }
  }
}
