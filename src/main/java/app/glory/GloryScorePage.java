/*
 * Lists a glory project's score records with a year-month filter and page-by-page loading. Each
 * load shows a wait dialog and runs ScoreListThread on the shared GloryScore, which carries
 * project id, month and page and, after a reply, total and datas; the reply comes back through the
 * handler to onMessage. Choosing a new month resets to page 1, and scrolling to the last row asks
 * for the next page while scoreTask marks a request in flight. onMessage replaces, appends or
 * rolls back the page and picks the view state.
 */
package app.glory;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.glory.task.ScoreListThread;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.myglory.adapter.GloryScoreListAdapter;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScore;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

public class GloryScorePage extends RetryBaseLayout {
    Button dateButton;
    PopupWindow datePopup;
    ListView listView;
    GloryScore score;
    GloryScoreListAdapter adapter;
    ScoreListThread scoreTask;

    public GloryScorePage(Activity activity, int projectId) {
        super(activity, R.layout.glory_score_view);
        score = new GloryScore();
        score.project_id = projectId;
        setRootBackground(R.color.gray_fafafa);
        setContentPadding(padding * 5);

        dateButton = (Button) findView(R.id.btn_date);
        dateButton.setHint(R.string.year_month_filter);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picker still on screen is closed before a new one opens.
                if (datePopup != null) {
                    datePopup.dismiss();
                }
                datePopup = ChannelFactory.showMonthPicker(activity, dateButton.getHint().toString(), true, score.str_month, 2200, new SelectCallback() {
                    @Override
                    public void onTextSelected(String select_text) {
                        // Picking the current month again does nothing; an empty selection puts
                        // the filter label back on the button.
                        if (score.str_month.equals(select_text)) {
                            return;
                        }
                        score.str_month = select_text;
                        dateButton.setText(select_text.length() == 0 ? activity.getString(R.string.year_month_filter) : select_text);
                        score.page = 1;
                        onRetry();
                    }
                });
            }
        });

        listView = (ListView) findView(R.id.score_list);
        adapter = new GloryScoreListAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts when the last row is visible; with total 25, per_page 10 and 10 rows
                // loaded, page moves from 1 to 2 and a load starts.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (score.total > score.per_page && score.total > adapter.items.size()) {
                        // A non-null scoreTask means a load is still running, so no second page is
                        // requested.
                        if (scoreTask != null) {
                            return;
                        }
                        score.page++;
                        onRetry();
                    }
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
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Clearing scoreTask lets the scroll listener request another page.
            scoreTask = null;
            // An arg1 of 0 takes the rows in score.datas; an arg2 of 1 replaces the list, any
            // other value appends.
            if (msg.arg1 == 0) {
                if (msg.arg2 == 1) {
                    adapter.setData(score.datas);
                } else {
                    adapter.addData(score.datas);
                }
            } else if (msg.arg2 == 1) {
                adapter.clearData();
            } else {
                score.page--;
            }
            // Any rows present show the list; with none, an arg1 of 0 shows the text in msg.obj as
            // state 2, and any other arg1 shows it as an error toast.
            if (adapter.items.size() > 0) {
                setState(0);
            } else if (msg.arg1 == 0) {
                setStateWithText(2, msg.obj.toString());
            } else {
                DateTimeUtils.showErrorToast(activity, msg.obj.toString());
            }
        }
    }

    @Override
    public void onRetry() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(activity);
        // score is handed over as shared state, so the page and month set before this call decide
        // what is fetched.
        scoreTask = new ScoreListThread(score, handler, 0);
        scoreTask.start();
    }

    /**
     * Loads only when nothing is listed yet; GloryProjectView calls it when this page becomes the
     * current screen.
     */
    public void reloadIfEmpty() {
        if (adapter.items.size() == 0) {
            onRetry();
        }
    }
}
