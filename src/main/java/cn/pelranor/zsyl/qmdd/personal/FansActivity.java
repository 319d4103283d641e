/*
 * Shows a paged grid of either the users this account follows or its fans, chosen by the "stateId"
 * extra, and lets the user select rows to follow or unfollow in bulk. loadRunnable fetches one
 * page on a worker thread and builds Fans rows from the returned ConcernListDateInfo entries. It
 * then appends them to fans on the UI thread and sends message 0, 1 or 2 to handleCustomMessage,
 * which builds or refreshes the FansAdapter. totalCount is shared state: loadRunnable sets it to
 * -1 before each request, and it becomes usable again only when message 60 delivers the count or
 * onRetry resets it. Bulk actions go through LoginClick, then message 3, then deleteRunnable,
 * which calls PersonalApi.setConcern and on success clears fans and reloads from page 1.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.home.menu.FansAdapter;
import app.api.PersonalApi;
import app.image.ImageCache;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.ConcernListDateInfo;
import cn.pelranor.zsyl.qmdd.bean.Fans;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class FansActivity extends NetworkTipsBaseActivity{

    /**
     * Passed to each FansAdapter and written to AppState.currentPageTag in onCreate and onResume.
     */
    private final String tag = "FansActivity";
    /**
     * 粉丝或关注列表
     */
    GridView fansGrid;

    /**
     * 管理操作栏
     */
    RelativeLayout controlBar,controlBarFocusOn;

    /**
     * 管理按钮
     */
    Button manageButton;
    /**
     * 勾选框
     */
    CheckBox checkAll;

    /**
     * Rows from all pages loaded so far, in load order. They are added and cleared only inside
     * handler-posted code, and FansAdapter receives this same list.
     */
    public ArrayList fans;
    private ArrayList concernList;
    FansAdapter adapter;
    /**
     * isLoadable is handed to each new FansAdapter and is not changed here. isLoading blocks a
     * second scroll-triggered load until the posted UI step of loadRunnable clears it.
     */
    boolean isLoadable = true;
    boolean isLoading = false;
    /**
     * Read only when a FansAdapter is constructed, so toggling it takes effect only after message
     * 0 builds a new adapter.
     */
    boolean isManaging = false;

    /**
     * 0 selects the follow list (API list type 1); any other value selects the fans list (API list
     * type 2).
     */
    int listType = 0;
    /**
     * 加载列表的异步请求线程
     */
    Thread refreshThread;
    /**
     * 删除成功后重新加载列表的线程
     */
    private Thread deleteThread;
    /**
     * A totalCount of -1 means a request is in flight or ended without a count from message 60.
     * While it is -1, loads skip the request and the manage button does nothing.
     */
    private int pageIndex = 1,pageSize=45,totalCount=0;

    /**
     * 记录选中的数量
     */
    public static int selectedCount;
    /**
     * 记录请求的类型
     */
    private int actionType = -1;
    /**
     * Set by deleteRunnable on a successful request so that the next loadRunnable starts over at
     * page 1.
     */
    private boolean deleteSucceeded = false;
    /**
     * 空列表的提示信息
     */
    TextView emptyView;

    private int checkedCount;

    TextView titleView;

    TextView selectedCountView,selectedCountTextView;

    Button cancelFocusButton,focusOnButton;

    public FansActivity() {
        super();

        fans = new ArrayList();
    }

    /**
     * Counts the rows whose isdelete() flag is set and stores the result in checkedCount. A result
     * of 0 makes both bulk actions do nothing.
     */
    public void countChecked() {
        checkedCount = 0;

        for(int i=0;i<fans.size();i++)
            if(((Fans)fans.get(i)).isdelete()) checkedCount++;
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more: {
                // No list count is known yet, or the last load failed, so manage mode cannot be
                // entered.
                if (totalCount == -1) return;

                // On the follow list, the focus-on bar is shown whichever way the toggle goes. The
                // "complete" branch below then hides it again.
                if (listType == 0) {
                    controlBar.setVisibility(View.GONE);
                    controlBarFocusOn.setVisibility(View.VISIBLE);
                }
                // The button's current text is the mode flag: "complete" means manage mode is
                // active and this press leaves it.
                if (getString(R.string.complete_btn).equals(manageButton.getText())) {
                    selectedCount = 0;
                    controlBar.setVisibility(View.GONE);
                    manageButton.setText(R.string.manage_btn);
                    controlBar.setVisibility(View.GONE);
                    controlBarFocusOn.setVisibility(View.GONE);
                    isManaging = false;
                    // Message 0 rebuilds the adapter so the grid redraws with isManaging now
                    // false.
                    handler.sendEmptyMessage(0);
                } else {
                    controlBar.setVisibility(View.VISIBLE);
                    manageButton.setText(R.string.complete_btn);
                    manageButton.setVisibility(View.VISIBLE);
                    isManaging = true;
                    handler.sendEmptyMessage(0);
                    // The follow list shows its count in selected_number1; the fans list uses
                    // selected_number.
                    if (listType == 0)
                        selectedCountTextView.setText(selectedCount + "");
                    else
                        selectedCountView.setText(selectedCount + "");
                }
            }
            break;

            case R.id.cancel_focus_on1: {
                // Only asks for confirmation when at least one row is checked; the count n is
                // shown in the dialog text.
                countChecked();
                int n = checkedCount;

                if (n != 0) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) dialog.dismiss();

                            dialog = DialogUtil.showWaitDialogWithMessage(FansActivity.this, "");

                            // If the previous action type was 0 it becomes 2; any other value,
                            // including the initial -1 or 1, becomes 3.
                            if (actionType == 0)
                                actionType = 2;
                            else
                                actionType = 3;
                            // Message 3 starts deleteRunnable on a new thread while the wait
                            // dialog stays up.
                            handler.sendEmptyMessage(3);
                        }
                    };

                    dialog = DialogUtil.showNormalDialog(this, getString(R.string.tis, n), "",
                            getString(R.string.ok_btn), getString(R.string.cancel_btn), listener, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dialog != null) dialog.dismiss();
                                }
                            });
                }
            }
            break;

            case R.id.focus_on: {
                countChecked();

                // Following needs no confirmation: it shows the wait dialog and sends the request
                // with action type 1.
                if (checkedCount == 0) break;

                dialog = DialogUtil.showWaitDialogWithMessage(this, "");

                actionType = 1;
                handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Any exception in a branch is printed and swallowed, so a bad message cannot stop the
        // handler.
        try{
            switch (msg.what) {
                case 0: {
                    if (dialog != null) dialog.dismiss();
                    showState(0);
                    // A new adapter is built here because FansAdapter receives isLoadable and
                    // isManaging only when it is constructed.
                    adapter = new FansAdapter(this, tag, isLoadable, isManaging, fans, handler, manageButton);
                    fansGrid.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;

                case 1: {
                    if (dialog != null) dialog.dismiss();
                    // -1 means no count arrived, so the no-data state is shown; otherwise the
                    // empty list is a valid result.
                    if (totalCount == -1)
                        showStateWithTextRes(1, R.string.no_data);
                    else
                        showState(0);
                    adapter = new FansAdapter(this, tag, isLoadable, isManaging, fans, handler, manageButton);
                    fansGrid.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // This branch only runs when fans is empty, so the prompt is always made
                    // visible here.
                    emptyView.setVisibility(View.VISIBLE);
                    if (listType == 0) //关注空列表提示
                        emptyView.setText(R.string.attention_prompt);
                    else//粉丝空列表提示
                        emptyView.setText(R.string.fans_prompt);
                }
                break;

                case 2: {
                    if (dialog != null) dialog.dismiss();
                    showState(0);
                    // Reuses the existing adapter, so the manage state it was built with is kept.
                    fansGrid.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;

                case 16: { // 图片
                    if (msg.arg1 == 10) {
                        ImageView view = (ImageView) msg.obj;
                        String url = msg.getData().getString("url");
                        // The image is applied only if the view's tag still equals the loaded URL.
                        // This stops a recycled grid cell from showing another row's picture.
                        if(view != null && view.getTag().equals(url)) {
                            if(ImageCache.bitmapCache.get(url) != null)
                                view.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(url));
                        }
                    }
                }
                break;

                case 3://发送请求
                    // Each request gets its own thread; nothing here stops two requests from
                    // running at once.
                    new Thread(deleteRunnable).start();
                    break;

                case 4:
                    if(listType==0) selectedCountTextView.setText(selectedCount+"");
                    else selectedCountView.setText(selectedCount+"");
                    break;

                case 5: //关注或取消关注失败
                    if(dialog != null) dialog.dismiss();
                    // Action type 1 was a follow request; any other value is treated as a
                    // cancel-follow failure.
                    if(actionType == 1)
                        DateTimeUtils.showErrorToast(this, getString(R.string.attention_failure));
                    else
                        DateTimeUtils.showErrorToast(this, getString(R.string.cancel_attention_failure));
                    break;

                case 60:
                    // The count arrives as an Integer in msg.obj. 0 means the list is empty, and
                    // -1 is reported as a link timeout.
                    totalCount = (Integer) msg.obj;

                    if (totalCount == 0) {
                        if (listType == 0) //关注为空
                            DateTimeUtils.showToastText(this,getString(R.string.attention_prompt));
                        else //粉丝为空
                            DateTimeUtils.showToastText(this,getString(R.string.fans_prompt));
                    }
                    if(totalCount == -1) //链接超时
                        DateTimeUtils.showToastText(this,getString(R.string.link_outtime));
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry(){
        // Clears the -1 marker so loadRunnable will send a request instead of skipping it.
        if(totalCount==-1) totalCount=0;
        if(dialog!=null) dialog.dismiss();

        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        refreshThread = new Thread(loadRunnable);
        refreshThread.start();
    }

    /**
     * 加载线程的Runnable
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            final ArrayList rows = new ArrayList();
            // While totalCount is -1 no request is made, and the posted step below just refreshes
            // the grid with the current fans.
            if (totalCount != -1) {
                if(concernList==null) concernList = new ArrayList();

                // If totalCount is 100 and pageSize is 45: the first load has totalCount 0, so
                // page 1 is fetched. Later loads move to page 2 (45<100), then page 3 (90<100).
                // After that the scroll guard stops further loads because fans reaches 100.
                if (pageIndex * pageSize < totalCount)
                    pageIndex += 1;

                // This runs after the page step, so a reload after a bulk action always starts at
                // page 1.
                if (deleteSucceeded) {
                    pageIndex = 1;
                    deleteSucceeded = false;
                }

                // Marks the request as in flight; only message 60 or onRetry sets a usable count
                // again.
                totalCount = -1;

                if (listType == 0)//关注列表
                    concernList = PersonalApi.getConcernList(1,pageIndex, pageSize, handler);
                else//粉丝列表
                    concernList = PersonalApi.getConcernList(2,pageIndex, pageSize, handler);

                // New rows are appended, so fans accumulates across pages; the grid reads fans on
                // the UI thread, so they join it there, below.
                if (concernList != null) {
                    for (int i = 0; i < concernList.size(); i++) {
                        rows.add(new Fans(((ConcernListDateInfo) concernList.get(i))
                                .getGF_ID(), ((ConcernListDateInfo) concernList
                                .get(i)).getGF_NAME(), ((ConcernListDateInfo) concernList
                                .get(i)).getUrl(), ((ConcernListDateInfo) concernList
                                .get(i)).getSEX(), String.valueOf(((ConcernListDateInfo)concernList.get(i)).getFensNum())));
                    }
                }
            }

            // Even when no rows were fetched, this step still sends message 0, 1 or 2 and clears
            // isLoading.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fans.addAll(rows);
                    if (fans.size() > 0) {
                        if(emptyView.getVisibility()==View.VISIBLE)
                            emptyView.post(new Runnable() {
                                @Override
                                public void run() {
                                    emptyView.setVisibility(View.GONE);
                                }
                            });

                        // The first page with rows builds the adapter through message 0; later
                        // pages only refresh the adapter that already exists, through message 2.
                        if (adapter != null)
                            handler.sendEmptyMessage(2);
                        else
                            handler.sendEmptyMessage(0);
                    } else
                        handler.sendEmptyMessage(1);

                    isLoading = false;
                }
            });
            // Runs on the worker thread right after posting, before the posted UI step has
            // necessarily run.
            refreshThread = null;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.activity_social_fans);
        AppState.activityStack.add(this);
        AppState.currentPageTag = tag;
        // A missing extra defaults to 0, the follow list.
        listType = getIntent().getIntExtra("stateId", 0);

        controlBar = (RelativeLayout) findViewById(R.id.control_bar);
        controlBar.setVisibility(View.GONE);

        controlBarFocusOn=(RelativeLayout)findViewById(R.id.control_bar_focus_on);
        controlBarFocusOn.setVisibility(View.GONE);
        selectedCountView = (TextView) findViewById(R.id.selected_number);
        cancelFocusButton = (Button)findViewById(R.id.cancel_focus_on);
        cancelFocusButton.setVisibility(View.GONE);

        selectedCountTextView = (TextView) findViewById(R.id.selected_number1);
        focusOnButton = (Button) findViewById(R.id.focus_on);
        manageButton = (Button) findViewById(R.id.more);
        checkAll = (CheckBox) findViewById(R.id.check_1);

        fansGrid = (GridView) findViewById(R.id.fans_list);
        fansGrid.setOnScrollListener(scrollListener);
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        if(listType==0)
            titleView.setText(R.string.center_attention);
        else
            titleView.setText(R.string.center_fans);

        emptyView = (TextView)findViewById(R.id.none_view);

        // The manage button is shown as plain text with right padding; its label doubles as the
        // manage-mode flag.
        manageButton.setBackgroundDrawable(null);
        manageButton.setPadding(0, 0, 30, 0);
        manageButton.setText(R.string.manage_btn);
        manageButton.setVisibility(View.VISIBLE);

        // The first page load starts here, with a wait dialog that message 0, 1 or 2 dismisses.
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");

        refreshThread = new Thread(loadRunnable);
        refreshThread.start();
    }
    public Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                deleteSucceeded = false;
                String ids = null;
                // Builds a comma-separated id string from checked rows, scanning from the last row
                // back. If rows with ids 3 and 7 are checked in that order, the result is "7,3".
                // With no checked rows, ids stays null and no request is sent.
                for (int i=fans.size()-1;i>=0;i--) {
                    if (((Fans)fans.get(i)).isdelete()) {
                        int id = ((Fans)fans.get(i)).getGfid();
                        if (ids == null)
                            ids = "" + id;
                        else
                            ids += "," + id;
                    }
                }

                // With no ids, deleteSucceeded stays false, so message 5 shows a failure toast.
                if (ids != null) deleteSucceeded = PersonalApi.setConcern(ids, actionType);

                // On success the list is emptied, on the UI thread that the grid reads it on, and
                // reloaded from page 1.
                if (deleteSucceeded) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the list on the UI thread and notifies the adapter before the
                            // reload refills it.
                            fans.clear();
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // The reload runs on its own thread; deleteSucceeded makes it start at page 1.
                    deleteThread = new Thread(loadRunnable);
                    deleteThread.start();
                } else
                    handler.sendEmptyMessage(5);
                // The dialog is dismissed on this worker thread without waiting for the reload or
                // the failure message.
                if(dialog != null)
                    dialog.dismiss();
                deleteThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        selectedCount = 0;
        // Walks the adapter's item keys and removes from ImageCache each entry whose bitmap
        // reports isRecycled(), calling recycle on the removed bitmap. The key list is cleared
        // afterwards.
        if (adapter != null && adapter.items.size() > 0) {
            int size = adapter.items.size();
            for (int i = 0; i < size; i++) {
                String key = (String) adapter.items.get(i);
                if (ImageCache.bitmapCache.get(key) != null && ((Bitmap) ImageCache.bitmapCache.get(key)).isRecycled())
                    ((Bitmap) ImageCache.bitmapCache.remove(key)).recycle();
            }
            adapter.items.clear();
        }
        AppState.activityStack.remove(this);
        System.gc();
    }

    /**
     * GridView的滚动监听器对象
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page only when the last grid item is visible, no load is running, and
            // the known total exceeds the rows held. A totalCount of -1 never passes this check.
            if(view.getLastVisiblePosition()==view.getCount()-1 && !isLoading && totalCount > fans.size()) {
                isLoading = true;
                refreshThread = new Thread(loadRunnable);
                refreshThread.start();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Sets the page tag again on return, since another page may have replaced it in the
        // meantime.
        AppState.currentPageTag = tag;
    }
}
