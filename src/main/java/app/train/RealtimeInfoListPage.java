/*
 * Shows a paged list of realtime info for one train id. A refresh, or scrolling to the last row
 * while rows remain, starts a RealtimeNewsFetcher. The fetcher fills the shared searchInfo and
 * replies with what 0. onMessage then replaces or appends the adapter rows and switches between
 * the empty and content states. loadThread allows only one fetch at a time: it is set when a fetch
 * starts and cleared when the reply arrives or dismissDialog interrupts it.
 */
package app.train;

import android.app.Activity;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.realtime_info.adapter.RealTimeInfoAdapter;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;

import app.train.task.RealtimeNewsFetcher;

public class RealtimeInfoListPage extends BaseLayoutHelper {

  private RealtimeInfoSearchInfo searchInfo;
  RealTimeInfoAdapter adapter;
  ListView listView;
  String queryId;
  Thread loadThread;

  public RealtimeInfoListPage(Activity activity, String train_id) {
    super(activity, R.layout.normal_listview_none_divider);
    this.searchInfo = new RealtimeInfoSearchInfo();
    this.loadThread = null;
    this.queryId = train_id;
    this.listView = (ListView) this.baseLayoutView.findViewById(R.id.normal_listview);
    RealTimeInfoAdapter realTimeInfoAdapter = new RealTimeInfoAdapter(activity, true, cn.pelranor.zsyl.qmdd.zxing.R.color.white);
    this.adapter = realTimeInfoAdapter;
    this.listView.setAdapter(realTimeInfoAdapter);
    this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Asks for the next page only when the last row is visible and the server total exceeds
        // the rows already loaded.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && RealtimeInfoListPage.this.searchInfo.getTotal() > RealtimeInfoListPage.this.adapter.items.size()) {
          RealtimeInfoListPage.this.loadPage(false);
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
      // Clearing the guard here lets the next scroll or refresh start a new fetch.
      this.loadThread = null;
      if (msg.obj != null) {
        // When both arg1 and arg2 are 1, the fetched data replaces all rows; any other reply
        // appends it. A null obj leaves the rows untouched.
        if (msg.arg1 == 1 && msg.arg2 == 1) {
          this.adapter.setData(this.searchInfo.data);
        } else {
          this.adapter.appendData(this.searchInfo.data);
        }
      }
      if (this.adapter.items.size() == 0) {
        // With no rows, state 2 is shown with the reply's text, or an empty string when obj is
        // null.
        setStateWithText(2, msg.obj != null ? msg.obj.toString() : "");
      } else {
        setState(0);
      }
    }
  }

  @Override
  public void dismissDialog() {
    Thread thread = this.loadThread;
    // Interrupts the pending fetch and drops the guard, so closing the page does not leave
    // loadPage blocked.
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
      // A refresh is always allowed; a plain load is allowed only while fewer rows than the total
      // are loaded.
      if (isRefresh || this.adapter.items.size() < this.searchInfo.getTotal()) {
        if (this.dialog != null) {
          this.dialog.dismiss();
          this.dialog = null;
        }
        RealtimeInfoSearchInfo realtimeInfoSearchInfo = this.searchInfo;
        int i = 1;
        if (!isRefresh) {
          // The next page is the count of pages already covered plus one. For example, 20 rows
          // with per_page 10 gives (20+9)/10+1 = 3.
          i = (((this.adapter.items.size() + this.searchInfo.per_page) - 1) / this.searchInfo.per_page) + 1;
        }
        realtimeInfoSearchInfo.page = i;
        this.dialog = DialogUtil.showWaitDialogWithMessage(this.activity, "");
        this.loadThread = new RealtimeNewsFetcher(this.queryId, this.searchInfo, this.handler, 0);
        this.loadThread.start();
      }
    }
  }

  /**
   * Requests page 1 only while the list is empty, so repeated calls after a load do not refetch.
   */
  public void loadFirstPageIfEmpty() {
    if (this.adapter.items.size() == 0) {
      loadPage(true);
    }
  }
}
