/*
 * Shows a paged list of evaluations for one service, with a header holding rating marks and
 * comment categories. Pages are fetched by EvaluateListLoader threads that report back through the
 * handler as message 0. Scrolling to the last row requests the next page, and the loading flag and
 * loadThread field keep a new fetch from starting while one is pending. The same handler takes
 * error and delete results, toasts, delete requests from the list, and image-loaded notices, which
 * are applied only while the list is idle. The adapter and scroll listener exist only after the
 * first loadData call.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DetailEvaluateInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.api.ApiUrls;
import app.basetype.DiscussListAdapter;
import app.basetype.GameTabAdapter;
import app.basetype.MarkRatingAdapter;
import app.image.ImageCache;
import app.task2.EvaluateListLoader;
import app.text.BackgroundTaskRunner;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

public class EvaluateListPage extends RetryBaseLayout {

    private final String tag = EvaluateListPage.class.getSimpleName();

    ListView listView;
    DiscussListAdapter adapter;
    /**
     * Rows per page; also used to derive the next page number from the loaded row count.
     */
    int pageSize = 10;
    Thread loadThread;
    /**
     * True while a scroll-triggered fetch is running.
     */
    private boolean loading = false;
    /**
     * Last parameter given to loadData, reused by onRetry.
     */
    String cachedParam = "";
    DetailEvaluateInfo evaluateInfo = new DetailEvaluateInfo();
    /**
     * False while the list scrolls, so image results that arrive then are deferred.
     */
    boolean idle = true;
    LinearLayout discussHeadView1;
    LinearLayout discussHeadView2;
    GameTabAdapter commentView;
    MarkRatingAdapter markView;

    public EvaluateListPage(Activity context, String serviceId, int evaType, int type) {
        super(context, R.layout.normal_listview_none_divider);

        // 转换为接口使用的 order_type
        evaluateInfo.service_id = serviceId;
        // Maps the caller's type to the API's order_type: 0 → 2, 1 → 1, 2 → 3; other values pass
        // through unchanged.
        if (evaType == 0) evaType = 2;
        else if (evaType == 1) evaType = 1;
        else if (evaType == 2) evaType = 3;
        evaluateInfo.order_type = evaType;

        evaluateInfo.server_type = type;

        listView = (ListView) findView(R.id.normal_listview);
        listView.setDivider(context.getResources().getDrawable(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        listView.setDividerHeight((int) (AppState.screenScale * 6));
        View headView = inflater.inflate(R.layout.detail_discuss_head, null);
        // Added as not selectable, so it shifts list positions by one without acting as an item.
        listView.addHeaderView(headView, null, false);

        discussHeadView1 = (LinearLayout) findView(R.id.discuss_headview1);

        discussHeadView2 = (LinearLayout) findView(R.id.discuss_headview2);

        commentView = new GameTabAdapter(discussHeadView2, context, null);
        // Each category tab is a quarter of the screen wide.
        commentView.updateStyle(AppState.screenWidth / 4, padding * 4,
                R.style.textsize_39px, R.color.gray_909090, R.color.gray_909090, 0, 0);

        markView = new MarkRatingAdapter(discussHeadView1, context, false);
        markView.dividerVisible = false;

        setStateWithText(2, "");

    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // An arg1 of 0 carries a loaded page. Page 1 (arg2) replaces the list; later pages
                // are appended. The loader is done, so the next scroll or retry may load again.
                loadThread = null;
                loading = false;
                if(msg.arg1 == 0) {
                    int add = msg.arg2;
                    if(add == 1)
                        adapter.setData(evaluateInfo.evaluate_datas);
                    else
                        adapter.addData(evaluateInfo.evaluate_datas);
                }
                // 分类
                if(evaluateInfo.comment_type.size()>0) {
                    commentView.setItems(evaluateInfo.comment_type);
                }
                // 分数
                if (evaluateInfo.mark_array.size() > 0) {
                    // The page switches to state 0 only when mark data is present; otherwise the
                    // state set in the constructor stays.
                    setState(0);
                    markView.setItems(evaluateInfo.mark_array);
                }
                break;
            // Error or delete result: shows the message text, or a timeout text when there is
            // none, and reloads from page 1 when arg1 is 0.
            case 3:
                if (dialog != null) dialog.dismiss();
                DateTimeUtils.showErrorToast(activity, msg.obj != null ? msg.obj.toString() : activity.getString(R.string.link_outtime2));
                if (msg.arg1 == 0) {
                    adapter.clear();
                    onRetry();
                }
                break;
            case 2:
                if (dialog != null) dialog.dismiss();
                break;
            case 11:
                if (dialog != null) dialog.dismiss();
                DateTimeUtils.showToastText(activity, (String) msg.obj);
                break;
            case 3001:
                // Delete request from the list: msg.obj carries the evaluation id, and the server
                // reply comes back as message 3.
                if (dialog != null) dialog.dismiss();
                dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
                SecureRequestParams params = new SecureRequestParams();
                params.putString("id", msg.obj.toString());
                BackgroundTaskRunner.sendRequestMessage(ApiUrls.getOrderUrl("Del_evaluate"), params, handler, 3);
                break;

            case 16:
                if (idle) {
                    ImageView imageView = (ImageView) msg.obj;
                    String url = msg.getData().getString("url");
                    // The tag check skips image views that now show a different url, since list
                    // rows are reused.
                    if (imageView != null && imageView.getTag().equals(url) &&
                            ImageCache.bitmapCache.get(url) != null) {
                        imageView.setImageBitmap(ImageCache.bitmapCache.get(url));
                    }
                } else adapter.pendingRefresh = true;
                break;
        }
    }

    @Override
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(adapter!=null) {
            adapter.release();
        }
        // Dropping all pending messages keeps late loader or request replies from touching the
        // page after it is dismissed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRetry() {
        loadData(cachedParam);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any state change first clears idle; only SCROLL_STATE_IDLE sets it back.
            idle = false;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                idle = true;
                adapter.refreshImages();
            }

            if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
                // More pages exist only when the total exceeds both one page and the rows loaded
                // so far. For example, a total of 25 with 20 rows loaded fetches page 20/10+1 = 3.
                if (evaluateInfo.evaluate_total > pageSize && evaluateInfo.evaluate_total > adapter.items.size()) {
                    loading = true;
                    int page = adapter.items.size() / pageSize + 1;
                    loadThread = new EvaluateListLoader(evaluateInfo, page, pageSize, handler, 0);
                    loadThread.start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    public void loadData(String param) {
        // Stored as non-null text for onRetry.
        cachedParam = FormatUtils.nullToEmpty(param);
        if (adapter == null) {
            // Created once; later calls reuse it, so the adapter keeps the param from the first
            // call.
            adapter = new DiscussListAdapter(activity, handler, param);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(scrollListener);
            // The grid column count follows the mapped order_type.
            adapter.gridColumns = evaluateInfo.order_type;
        }

        // The initial fetch runs only when nothing is loaded and no loader is pending, so the page
        // here is always 1.
        if (adapter.items.size() == 0 && loadThread == null) {
            if (dialog != null) dialog.dismiss();
            dialog = DialogUtil.showTimedWaitDialog(activity, "", true);
            int page = adapter.items.size() / pageSize + 1;
            loadThread = new EvaluateListLoader(evaluateInfo, page, pageSize, handler, 0);
            loadThread.start();
        }
    }
}
