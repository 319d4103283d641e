/*
 * Shows a ranking as a paged list or grid, lets the user choose ranking filters in a popup, keeps
 * a history of past filter choices, sends a subscribe request and counts down to the start or end
 * of voting. Most work goes through the inherited handler: each RankThread fills the shared
 * rankInfo, and case 0 of handleCustomMessage binds the result and restarts the countdown. Two
 * filter lists are kept. rankAdapter.filters holds the applied filters that every load sends, and
 * AppState.rankFilterList is the working list that the popup and the filter screens edit.
 * copyFilters keeps the two lists as separate objects, and message 9 copies the working list back
 * and reloads. The loading, refreshing and reloading flags gate paging and decide whether a result
 * replaces or extends the adapters.
 */
package cn.pelranor.zsyl.qmdd.gfofficial;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.Thread.RankThread;
import cn.pelranor.zsyl.qmdd.activity.Project_listActivity;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.image.ImageCache;
import cn.pelranor.zsyl.qmdd.bean.GFClubFilter;
import cn.pelranor.zsyl.qmdd.bean.RankingInfo;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.ClubProject;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.db.DataStore;
import cn.pelranor.zsyl.qmdd.friend.db.AreaDao;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.db.ProjectNameDao;
import cn.pelranor.zsyl.qmdd.gfofficial.adapter.FilterRecordAdapter;
import cn.pelranor.zsyl.qmdd.gfofficial.adapter.RankFilterAdapter;
import cn.pelranor.zsyl.qmdd.gfofficial.adapter.RankGridAdapter;
import cn.pelranor.zsyl.qmdd.gfofficial.adapter.RankListAdapter;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.rank.bean.RankInfo;
import app.subscribe.task.SectorSubscribeTask;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import app.dateutil.DateUtil;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * handler, dialog, showState and showStateWithMessage are not declared here, so they come from the
 * superclass chain, and each handler message this screen uses is dispatched in
 * handleCustomMessage.
 */
public class RankActivity extends NetworkTipsBaseActivity {
    /**
     * Passed to both adapters and the filter adapter, and written to AppState.currentPageTag on
     * every resume.
     */
    private final String tag = RankActivity.class.getSimpleName();
    RelativeLayout rootLayout;
    LinearLayout countDownLayout;//倒计时区域
    ListView rankList;
    GridView rankGrid;
    PopupWindow popup;
    TextView filterText;
    /**
     * Shared between requests and results: page, per_page and r_filterArray are set before each
     * RankThread starts, and total, my_rank, array, seek_id and the vote dates are read after the
     * result arrives.
     */
    RankInfo rankInfo = new RankInfo();
    /**
     * The display text of the filters last applied; message 9 compares the new text against it to
     * decide whether a reload is needed.
     */
    String filterStr;
    RankListAdapter rankAdapter;
    RankGridAdapter gridAdapter;
    AdTimer timer;
    Button totalButton;
    /**
     * 0 means voting has not started, 1 means it is running and 2 means it has ended; case 6 picks
     * the countdown caption from it.
     */
    private int voteState;
    Thread loadThread;
    /**
     * True while a paging or total request is outstanding, so the scroll listeners do not start a
     * second request; case 0 clears it.
     */
    private boolean loading = false;
    int projectId;
    String projectName;
    ListView filterList;
    /**
     * When true, the next result replaces the adapter data instead of being appended; reloadRank
     * sets it and case 0 clears it.
     */
    boolean refreshing = false;
    /**
     * Toggled by the rank_total button, so every second press goes through reloadRank instead of a
     * direct page-1 load.
     */
    boolean reloading = false;
    private FilterRecordAdapter recordAdapter;
    private GridView recordGrid;
    /**
     * Loaded from DataStore when the popup opens; case 8 indexes into it with msg.arg1.
     */
    private ArrayList<RankRecord> records;
    RankFilterAdapter filterAdapter;
    /**
     * Id from the launching intent whose filter JSON is fetched on the loader thread; it is set to
     * null after use so it is applied only once.
     */
    String pendingId;
    TextView downtimeText;//倒计时文字
    TextView hundredsText;//天数百位
    TextView tensText;//天数十位
    TextView singleText;//天数个位
    TextView hourTensText;//小时十位
    TextView hourSingleText;//小时个位
    TextView minuteTensText;//分钟十位
    TextView minuteSingleText;//分钟个位
    TextView secondTensText;//秒十位
    TextView secondSingleText;//秒个位
    /**
     * Seconds left until the current countdown target; case 5 lowers it by one per message and
     * renderCountDown splits it into digits.
     */
    long remainingSeconds = 0L;
    /**
     * Makes DialogUtil.checkFirstShow run on the first resume only.
     */
    boolean firstResume = true;
    /**
     * Set by case 31 when a subscribe reply has arg1 0; case 32 reads it to decide between
     * repeating 31 and showing the error text.
     */
    private boolean retrySubscribe = false;
    // Set once a subscribe request has been answered.
    boolean subscribeChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.gf_rank_head);
        setContentLayout(R.layout.gf_rank);
        
        Intent intent = getIntent();
        pendingId = intent.getStringExtra("id");
        // The default is 0, which triggers the fallback to the user's default project below.
        projectId = intent.getIntExtra("project_id", 0);
        projectName = FormatUtils.nullToEmpty(intent.getStringExtra("project_name"));
        String pendingFilterJson = FormatUtils.nullToEmpty(intent.getStringExtra("rank_filter_json"));
        // With no project in the intent, the user's default project from ChatDao is used if one
        // exists; otherwise projectId stays 0 and projectName stays empty.
        if (projectId == 0) {
            SimpleBean sb = ChatDao.getDefaultProject(AppState.userId);
            if (sb != null) {
                projectId = FormatUtils.parseInt(sb.id);
                projectName = sb.name;
            }
        }

        TextView title = (TextView) findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.service_rank);
        Button button = (Button)findViewById(R.id.more);
        button.setText(R.string.filter_btn);

        rootLayout = (RelativeLayout) findViewById(R.id.gf_rank);
        countDownLayout = (LinearLayout) findViewById(R.id.rank_count_down);
        downtimeText = (TextView) findViewById(R.id.downtime_text);//投票倒计时文字
        rankList = (ListView) findViewById(R.id.rank_list);
        rankGrid = (GridView) findViewById(R.id.rank_grid);
        filterText = (TextView) findViewById(R.id.filter_str);
        totalButton = (Button) findViewById(R.id.rank_total);
        // An alpha of 105 out of 255 makes the grey background about 41 percent opaque.
        totalButton.setBackgroundColor(Color.argb(105, 208, 208, 208));

        // rankAdapter also owns the applied filters list (rankAdapter.filters) that every load
        // sends.
        rankAdapter = new RankListAdapter(this, tag, projectName, projectId, handler);
        rankList.setAdapter(rankAdapter);
        rankList.setOnScrollListener(loadMoreListener);

		// The grid stays hidden until a result arrives for a ranking type whose select id is 2.
		rankGrid.setVisibility(View.GONE);
		gridAdapter = new RankGridAdapter(this, tag, handler);
		rankGrid.setAdapter(gridAdapter);
		rankGrid.setOnScrollListener(gridScrollListener);

        // If the JSON does not parse to an object, nothing changes, and refreshFilters later
        // builds the default filters because the adapter list is still empty.
        applyFilterJson(pendingFilterJson);
        // Case 5 of handleCustomMessage is the countdown tick, and this timer is built with the
        // handler, the value 5 and a 1000 ms period.
        timer = new AdTimer(handler, 5, 1000L);

        // Dismissed in case 0 when the first result comes back.
        dialog = DialogUtil.showWaitDialog(this);

        // The filter fetch and the filter build run off the UI thread; the RankThread that this
        // thread starts does the actual page load.
        loadThread = new Thread(loadRunnable);
        loadThread.start();
    }

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Apply the filter loaded for the given id before loading data
                if (pendingId != null) {
                    // The filter JSON for the id is fetched here on the background thread, so that
                    // applyFilterJson sees it before refreshFilters decides whether defaults are
                    // needed.
                    String filterJson = RankThread.getFilterJson(pendingId);
                    applyFilterJson(filterJson);
                    pendingId = null;
                }
                // refreshFilters only touches the lists and posts message 3, so calling it here is
                // fine: the filterText view is updated on the handler.
                refreshFilters();
                rankInfo.page = 1;
                rankInfo.r_filterArray = rankAdapter.filters;
                // loadThread is reassigned to the RankThread, so it refers to the request rather
                // than to this runnable.
                loadThread = new RankThread(rankInfo, handler, 0);
                loadThread.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds both filter lists from a filter JSON object. Each entry's index follows the gf_rank
     * title array: 0 is type, 1 is project, 2 is grade, 3 is country, 4 is area, 5 is team and 6
     * is sex. A value of -1 for grade, team or sex means "no limit" and uses the no_limit title.
     * For example, a JSON level of 0 is stored as grade id 2 and gets title index 2 of
     * gf_rank_grade.
     */
    private void applyFilterJson(String filterJson) {
        JSONObject jsonObject = JsonBeanUtil.parseJsonObject(filterJson);
        if (jsonObject == null) {
            return;
        }

        RankingInfo.FilterBean filterBean = new RankingInfo.FilterBean();
        JsonBeanUtil.populateFromJsonObject(jsonObject, filterBean);

        int gradeId = filterBean.getLevel();
        // json 与筛选列表中分级的 0 和 2 互换
        if (gradeId == 0) {
            gradeId = 2;
        } else if (gradeId == 2) {
            gradeId = 0;
        }

        int sexId = filterBean.getSex();
        String noLimit = getString(R.string.no_limit);
        // Country and area are not read from the JSON; they are always set to the first country
        // entry and the first province of that country, both with select id 0.
        String countryTitle = getResources().getStringArray(R.array.country)[0];
        String areaTitle = ((ClubProject) AreaDao.getProvinces(this, countryTitle, true).get(0)).getTitle();
        String[] filterTitles = getResources().getStringArray(R.array.gf_rank);
        // The JSON top_type is used directly as an index into gf_rank_type, so it must be within
        // that array's range.
        String typeTitle = getResources().getStringArray(R.array.gf_rank_type)[filterBean.getTop_type()];
        String gradeTitle = gradeId == -1 ? noLimit
                : getResources().getStringArray(R.array.gf_rank_grade)[gradeId];
        String teamTitle = filterBean.getGroup() == -1 ? noLimit
                : getResources().getStringArray(R.array.rank_team)[filterBean.getGroup()];
        String sexTitle = noLimit;
        if (sexId != -1) {
            sexTitle = getResources().getStringArray(R.array.gf_rank_sex)[sexId];
        }
        // The working list is cleared and refilled in title order, so index i always matches
        // filterTitles[i].
        AppState.rankFilterList.clear();
        for (int i = 0; i < filterTitles.length; i++) {
            GFClubFilter filter = new GFClubFilter();
            filter.setId(i);
            filter.setTitle(filterTitles[i]);
            switch (i) {
                case 0:
                    filter.setSelect_title(typeTitle);
                    filter.setSelect_id(filterBean.getTop_type());
                    break;
                case 1:
                    filter.setSelect_id(filterBean.getProject_id());
                    filter.setSelect_title(ProjectNameDao.getName(this, filterBean.getProject_id()));
                    break;
                case 2:  // 分级
                    filter.setSelect_title(gradeTitle);
                    filter.setSelect_id(gradeId);
                    break;
                case 3:  // 国家
                    filter.setSelect_title(countryTitle);
                    filter.setSelect_id(0);
                    break;
                case 4:  // 地区
                    filter.setSelect_id(0);
                    filter.setSelect_title(areaTitle);
                    break;
                case 5:
                    filter.setSelect_title(teamTitle);
                    filter.setSelect_id(filterBean.getGroup());
                    break;
                case 6:  // 性别
                    filter.setSelect_title(sexTitle);
                    filter.setSelect_id(sexId);
                    break;
                default:
                    break;
            }
            AppState.rankFilterList.add(filter);
        }

        rankAdapter.filters.clear();
        // The adapter gets a serialized copy, so editing the working list later does not change
        // the applied filters until message 9 copies it back.
        rankAdapter.filters = copyFilters(AppState.rankFilterList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;
        // While the popup is open, another screen may have changed entries of
        // AppState.rankFilterList, so the filter list is redrawn on return.
        if (popup != null && popup.isShowing()) {
            filterAdapter.notifyDataSetChanged();
        }
        if (firstResume) {
            firstResume = false;
            DialogUtil.checkFirstShow(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown timer is stopped and the shared filter list is emptied, so the next screen
        // that uses AppState.rankFilterList starts clean.
        timer.stop();
        AppState.rankFilterList.clear();
        if (rankAdapter != null) {
            rankAdapter.release();
            gridAdapter.release();
        }
        if (filterAdapter != null) {
            filterAdapter.release();
        }
    }

    private AbsListView.OnScrollListener loadMoreListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Paging starts when scrolling stops or changes state with the last row visible, no
            // request is pending, and the server total is larger than the number of rows already
            // loaded.
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && !loading && rankInfo.total > rankAdapter.items.size()) {// 已经是最后了
                loading = true;
                // Next page = ceil(count / per_page) + 1. For example, 20 rows with per_page 10
                // gives (20 + 9) / 10 + 1 = 3, and 25 rows gives (25 + 9) / 10 + 1 = 4.
                rankInfo.page = (rankAdapter.getCount() + rankInfo.per_page - 1) / rankInfo.per_page + 1;
                rankInfo.r_filterArray = rankAdapter.filters;
                loadThread = new RankThread(rankInfo, handler, 0);
                loadThread.start();
            }
        }
    };

    
    private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {
    	@Override
    	public void onScrollStateChanged(AbsListView view,
    			int scrollState) {
    		// Same paging rule as the list, but counted on the grid's items; the filters still
    		// come from rankAdapter.filters, because that list is the one that is applied.
    		if (view.getLastVisiblePosition() == (view.getCount() - 1)
    				&& !loading && rankInfo.total > gridAdapter.items.size()) {
    			loading = true;
    			rankInfo.page = (gridAdapter.items.size() + rankInfo.per_page - 1)
    					/ rankInfo.per_page + 1;

                rankInfo.r_filterArray = rankAdapter.filters;
                loadThread = new RankThread(rankInfo, handler, 0);
                loadThread.start();
    		}

    	}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK returns before the request code is checked.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            // 1014 is the request code that openFilter uses for the project picker.
            case 1014:
                if (data != null) {
                    // 更新项目选项
                    int filter = data.getIntExtra("filter", 0);
                    projectId = data.getIntExtra("project_id", 0);
                    projectName = data.getStringExtra("project_name");
                    // Only the working list and the projectId and projectName fields change here;
                    // the applied filters change when the user confirms with message 9.
                    AppState.rankFilterList.get(filter).setSelect_id(projectId);
                    AppState.rankFilterList.get(filter).setSelect_title(projectName);
                    filterAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void LoginClick(View v) {
        // The click handler for the header and popup buttons.
        switch (v.getId()) {
            case R.id.back:
                goBack(false);
                break;
            case R.id.more:
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                // 显示筛选下拉框
                AppState.rankFilterList.clear();
                AppState.rankFilterList = copyFilters(rankAdapter.filters);
                popup = ChannelFactory.showFilterPopup(this, rootLayout);
                // Clearing popup on dismiss keeps the null checks in onResume and case 9 accurate.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        popup = null;
                    }
                });
                recordGrid = (GridView) popup.getContentView().findViewById(R.id.gv_record);
                // The history grid gets an adapter only when stored records exist; the record
                // adapter reports taps back to the handler, where case 8 reads msg.arg1 as an
                // index into records.
                records = DataStore.getRankRecords(this, AppState.userId);
                if (null != records && records.size() > 0) {
                    recordAdapter = new FilterRecordAdapter(this, records, handler);
                    recordGrid.setAdapter(recordAdapter);
                    recordAdapter.notifyDataSetChanged();
                }
                filterList = (ListView) popup.getContentView().findViewById(R.id.filter_list);

                filterAdapter = new RankFilterAdapter(this, tag, AppState.rankFilterList);
                filterList.setAdapter(filterAdapter);

                filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openFilter(position);
                    }
                });
                break;
            case R.id.delete:
                // Stored records are cleared and then read back, so the grid shows whatever
                // DataStore still returns for this user.
                DataStore.clearRankRecords(this);
                records = DataStore.getRankRecords(this, AppState.userId);
                if (null != recordAdapter) {
                    recordAdapter.setRecords(records);
                }

                break;
            case R.id.add_subscribe:
                // Message 9 (apply filters) is queued before message 11 (subscribe), so the
                // subscribe request runs after the new filters have been handled.
                handler.sendEmptyMessage(9);
                handler.sendEmptyMessage(11);
                break;
            case R.id.add_subscription:
                handler.sendEmptyMessage(11);
                break;
            case R.id.filter_ok:
                handler.sendEmptyMessage(9);
                break;
            case R.id.rank_total:
                // A my_rank of 0 or above total means the user has no position in this ranking, so
                // the button does nothing.
                if (rankInfo.my_rank == 0 || rankInfo.my_rank > rankInfo.total) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showTimedWaitDialog(this, "", true);

                // The list is emptied first, so the page-1 result fills it from the top.
                rankAdapter.items.clear();
                rankAdapter.notifyDataSetChanged();

                // On alternate presses the reload goes through reloadRank, which also sets
                // refreshing and refreshes the countdown area; the other press loads page 1
                // directly and marks reloading.
                if (reloading) {
                    reloading = false;
                    reloadRank();
                    return;
                }
                loading = true;
                reloading = true;
                rankInfo.page = 1;
                rankInfo.r_filterArray = rankAdapter.filters;
                loadThread = new RankThread(rankInfo, handler, 0);
                loadThread.start();


                break;
            default:
                break;
        }

    }

    // 获取状态栏高度
    private int statusBarHeight(Context context) {
        // getIdentifier returns 0 when no such system dimension exists, so the height then stays
        // 0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds the default applied filters when none exist, or otherwise rebuilds the display text
     * from the applied filters. In both cases it posts message 3 so that filterText is updated on
     * the handler. Entries are joined with "-", starting with the type entry's show title.
     */
    public void refreshFilters() {
        String select_show_title = "";
        // An empty applied list means no filter JSON was applied, so the defaults are built here:
        // type index 0, the current project, and no limit for the rest.
        if (rankAdapter.filters.size() == 0) {
            String no_limit = getString(R.string.no_limit);
            String no_limit1 = getString(R.string.no_limit);
            String no_limit2 = getString(R.string.no_limit);
            String[] list = getResources().getStringArray(R.array.gf_rank);
            String[] types = getResources().getStringArray(R.array.gf_rank_type);
            for (int i = 0; i < list.length; i++) {
                GFClubFilter filter = new GFClubFilter();
                filter.setId(i);
                filter.setTitle(list[i]);
                // Every entry starts with select id 0; the switch then sets -1 for grade, team and
                // sex to mark "no limit".
                filter.setSelect_id(0);
                switch (i) {
                    case 0:
                        filter.setSelect_title(types[0]);
                        break;
                    case 1:
                        filter.setSelect_id(projectId);
                        filter.setSelect_title(projectName);
                        break;
                    case 2:  // 分级
                        filter.setSelect_id(-1);
                        filter.setSelect_title(no_limit2);
                        break;
                    case 3:  // 国家
                        filter.setSelect_title(no_limit);
                        break;
                    case 4:  // 地区
                        filter.setSelect_id(0);
                        filter.setSelect_title(no_limit1);
                        break;
                    case 5:
                        filter.setSelect_id(-1);
                        filter.setSelect_title(no_limit2);
                        break;
                    case 6:  // 性别
                        filter.setSelect_id(-1);
                        filter.setSelect_title(no_limit2);
                        break;
                    default:
                        break;
                }
                // 组成筛选条件的文字
                if (i == 0) {
                    filterStr = filter.getSelect_show_title();
                } else {
                    // 根据分级选项决定显示哪些条件
                    if (i < 3 || rankAdapter.filters.get(2).getSelect_id() == 2 || rankAdapter.filters.get(2).getSelect_id() == -1
                            || (rankAdapter.filters.get(2).getSelect_id() == 1 && i != 3)
                            || (rankAdapter.filters.get(2).getSelect_id() == 0 && i != 3 && i != 4)) {

                        // i < 3 is tested first, so filters.get(2) is only read once index 2 was
                        // added on an earlier pass. Since the default grade id is -1, every
                        // default entry joins the text.
                        filterStr += "-" + filter.getSelect_show_title();
                    }
                }
                // Each default entry goes into the applied list before the next pass, which is
                // what makes filters.get(2) valid from i == 3 on.
                rankAdapter.filters.add(filter);
                // Here the same GFClubFilter objects go into both lists. Until one of them is
                // replaced by a copy, editing an entry in AppState.rankFilterList also edits the
                // applied filters.
                AppState.rankFilterList.add(filter);// 备进入筛选页面时使用
            }
        } else {
            // 刷新筛选显示文字
            for (int i = 0; i < rankAdapter.filters.size(); i++) {
                // With grade -1 or 2 every entry joins the text; grade 1 leaves out index 4
                // (area); grade 0 leaves out indexes 3 and 4 (country and area).
                if (i == 0) {
                    select_show_title = rankAdapter.filters.get(i).getSelect_show_title();
                } else {
                    // 根据分级选项决定显示哪些条件
                    if (rankAdapter.filters.get(2).getSelect_id() == -1 || rankAdapter.filters.get(2).getSelect_id() == 2
                            || (rankAdapter.filters.get(2).getSelect_id() == 1 && i != 4)
                            || (rankAdapter.filters.get(2).getSelect_id() == 0 && i != 3 && i != 4)) {
                        select_show_title += "-" + rankAdapter.filters.get(i).getSelect_show_title();
                    }
                }
            }
            // filterStr only changes here; the view itself is updated by message 3 below.
            if (!select_show_title.equals(filterStr)) {
                filterStr = select_show_title;
            }
        }
        // Posted through the handler because this method may run on the loader thread, and
        // filterText may only be set on the UI thread.
        Message m = handler.obtainMessage(3);
        handler.sendMessage(m);
    }

    /**
     * 打开筛选器
     */
    public void openFilter(int position) {
        // The popup list hides some entries depending on the grade, so the row position is mapped
        // back to a filter index. With grade 0, rows above 2 shift by 2 (row 3 becomes 5); with
        // grade 1, rows above 3 shift by 1 (row 4 becomes 5).
        int zone = position;
        if (zone > 2 && AppState.rankFilterList.get(2).getSelect_id() == 0) {
            zone = position + 2;
        } else if (zone > 3 && AppState.rankFilterList.get(2).getSelect_id() == 1) {
            zone = position + 1;
        }
        // 选择地区前需先选择国家
        int contryId = AppState.rankFilterList.get(3).getSelect_id();
        // Only with a grade id above 1 is the area row shown together with country, and then
        // choosing an area requires a country with a non-zero id.
        if (AppState.rankFilterList.get(2).getSelect_id() > 1 && zone == 4 && contryId == 0) {
            DateTimeUtils.showToastObject(RankActivity.this, getString(R.string.please_select_country_first));
            return;
        }
        // 点击筛选，打开筛选框
        Intent it = new Intent();
        // The filter screen receives the entry's title, its index in the working list and its
        // current select id.
        it.putExtra("filter_title", AppState.rankFilterList.get(zone).getTitle());// 筛选类别
        it.putExtra("filter", zone);
        it.putExtra("id", AppState.rankFilterList.get(zone).getSelect_id());
        // The project filter uses a separate picker whose result comes back in onActivityResult
        // with code 1014; the other filters open RankFilterActivity without a result, and onResume
        // redraws the list afterward.
        if (zone == 1) {
            // 项目
            it.putExtra("project_id", AppState.rankFilterList.get(zone).getSelect_id());
            it.setClass(this, Project_listActivity.class);
            startActivityForResult(it, 1014);
        } else {
            if (zone == 4) {
                // 地区传入所属国家
                it.putExtra("parent_id", AppState.rankFilterList.get(zone - 1).getSelect_id());
            }
            // 其它
            it.putExtra("parent_pos", zone);
            it.setClass(this, RankFilterActivity.class);
            startActivity(it);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // Messages 0, 1, 3, 5, 6, 7, 8, 9, 11, 16, 31 and 32 are handled; any other code does
        // nothing.
        switch (msg.what) {
            case 0: // 取数据结果
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Clearing loading and loadThread lets the scroll listeners request the next page.
                loading = false;
                loadThread = null;

                // arg1 0 marks a successful load; only then are the total text and the countdown
                // updated.
                if (msg.arg1 == 0) {
                    rankAdapter.setShareReportType(rankInfo.share_type, rankInfo.report_type);
                    // 显示总人数
                    String my_rank_total = getString(R.string.total_rank, rankInfo.total);
                    // Without a position of the user's own, only the total text is shown, coloured
                    // from index 2 to two characters before its end. For example, a 10-character
                    // text is coloured at indexes 2 to 7.
                    if (rankInfo.my_rank == 0 || rankInfo.my_rank > rankInfo.total) {
                        SpannableString sp_b = new SpannableString(my_rank_total);
                        sp_b.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 93, 0)), 2, my_rank_total.length() - 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        totalButton.setText(sp_b);
                    } else {
                        String my_rank_text = getString(R.string.me_rank, rankInfo.my_rank);
                        my_rank_text += my_rank_total;
                        SpannableString ssb = new SpannableString(my_rank_text);
                        // The combined text is the user's rank text followed by the total text;
                        // each part is coloured from its index 2 to two characters before its own
                        // end, with offsets taken from the lengths of both parts.
                        ssb.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 93, 0)), 2,
                                my_rank_text.length() - my_rank_total.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 93, 0)),
                                my_rank_text.length() - my_rank_total.length() + 2, my_rank_text.length() - 2,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        totalButton.setText(ssb);
                    }
                    // The countdown is bound again on each successful load, so that new vote dates
                    // in rankInfo take effect.
                    bindCountDownViews();
                }

                // Type select id 2 shows results in the grid and hides the list and the total
                // button; any other type uses the list.
                if (rankAdapter.filters.get(0).getSelect_id() == 2) {
        			// Data is replaced after a refresh or when arg1 and arg2 are both 1, and
        			// appended otherwise, which is how paging adds rows.
        			if (refreshing || (msg.arg1 == 1 && msg.arg2 == 1)) {
        				gridAdapter.setData(rankInfo.array);
                    } else {
                        gridAdapter.addData(rankInfo.array);
                    }
        			rankList.setVisibility(View.GONE);
        			rankGrid.setVisibility(View.VISIBLE);
        			totalButton.setVisibility(View.GONE);
        		} else {
        			if (refreshing || (msg.arg1 == 1 && msg.arg2 == 1)) {
        				rankAdapter.setData(rankInfo.array);
                    } else {
                        rankAdapter.addData(rankInfo.array);
                    }
        			rankList.setVisibility(View.VISIBLE);
        			rankGrid.setVisibility(View.GONE);
        			totalButton.setVisibility(View.VISIBLE);
        		}
        		
        		if (refreshing) {
        			refreshing = false;
        	    }
        		
        		// Both adapters being empty shows an error state: state 1 when arg1 is -100,
        		// otherwise state 2 with the text from msg.obj.
        		if (rankAdapter.items.size() == 0 && gridAdapter.items.size() == 0) { // 没数据
        			rankList.setVisibility(View.GONE);
        			totalButton.setVisibility(View.GONE);
        			if (msg.arg1 == -100) {// 网络问题
        				showState(1);
                    } else {
                        showStateWithMessage(2, msg.obj.toString());
                    }
				} else {
					if (rankAdapter.filters.get(0).getSelect_id() != 2) {
						rankList.setVisibility(View.VISIBLE);
						totalButton.setVisibility(View.VISIBLE);
					}
					showState(0);
				}
				break;
			case 1: // 清空列表
                // Empties both adapters, so the next result starts from an empty view.
                rankAdapter.clearData();
                gridAdapter.clearData();
                break;
			// filterText is updated here rather than in refreshFilters, so that it always happens
			// on the handler's thread.
			case 3:
				// 刷新筛选条件
				filterText.setText(filterStr);
				break;
			case 5:
                --remainingSeconds;
                // At zero the timer stops and updateCountDown runs again. For example, once voting
                // starts it switches to counting down to vote_end.
                if (remainingSeconds == 0L) {
                    timer.stop();
                    updateCountDown();
                } else {
                    renderCountDown();
                }
                break;
			case 6:
                // The captions match the voteState values: 0 before voting, 1 while voting, and
                // any other value after voting has ended.
                if (voteState == 0) {
                    downtimeText.setText(R.string.service_rank_count_begin);
                } else if (voteState == 1) {
                    downtimeText.setText(R.string.service_rank_count_down);
                } else {
                    downtimeText.setText("投票已经结束");
                }
                break;
            case 7:
                // The country title is stored as null when the grade id is 0, since that grade
                // does not show country; the area title is always stored as null.
                String country_name = rankAdapter.filters.get(3).getSelect_title();
                String country_name_end = rankAdapter.filters.get(2).getSelect_id() == 0 ? null : country_name;
                DataStore.saveRankRecord(this, AppState.userId, rankAdapter.filters.get(1).getSelect_id(), rankAdapter.filters.get(1).getSelect_title(), rankAdapter.filters.get(0).getSelect_id(), rankAdapter.filters.get(0).getSelect_title(), rankAdapter.filters.get(2).getSelect_id(), rankAdapter.filters.get(2).getSelect_title(), rankAdapter.filters.get(3).getSelect_id(), country_name_end, rankAdapter.filters.get(4).getSelect_id(), null, rankAdapter.filters.get(5).getSelect_id(), rankAdapter.filters.get(5).getSelect_title(), rankAdapter.filters.get(6).getSelect_id(), rankAdapter.filters.get(6).getSelect_title());
                
                break;
            case 8:
                // 点击历史条件，刷新结果
                int item = msg.arg1;
                // Writes the tapped history record into the working list entry by entry; the
                // applied filters change only through the message 9 sent at the end.
                AppState.rankFilterList.get(1).setSelect_id(records.get(item).getProjectId());
                AppState.rankFilterList.get(1).setSelect_title(records.get(item).getProjectTitle());

                AppState.rankFilterList.get(0).setSelect_id(records.get(item).getTypeId());
                AppState.rankFilterList.get(0).setSelect_title(records.get(item).getTypeTitle());

                AppState.rankFilterList.get(2).setSelect_id(records.get(item).getLevelId());
                AppState.rankFilterList.get(2).setSelect_title(records.get(item).getLevelTitle());
                // A stored country id of -1 resets both country and area to id 0 and "不限"; a
                // stored area id of -1 resets only the area.
                if (records.get(item).getCountryId() == -1) {
                    //选择不限
                    AppState.rankFilterList.get(3).setSelect_id(0);
                    AppState.rankFilterList.get(3).setSelect_title("不限");

                    AppState.rankFilterList.get(4).setSelect_id(0);
                    AppState.rankFilterList.get(4).setSelect_title("不限");
                } else {
                    if (records.get(item).getAreaId() == -1) {
                        AppState.rankFilterList.get(3).setSelect_id(records.get(item).getCountryId());
                        AppState.rankFilterList.get(3).setSelect_title(records.get(item).getCountryTitle());

                        AppState.rankFilterList.get(4).setSelect_id(0);
                        AppState.rankFilterList.get(4).setSelect_title("不限");

                    } else {
                        AppState.rankFilterList.get(3).setSelect_id(records.get(item).getCountryId());
                        AppState.rankFilterList.get(3).setSelect_title(records.get(item).getCountryTitle());

                        AppState.rankFilterList.get(4).setSelect_id(records.get(item).getAreaId());
                        AppState.rankFilterList.get(4).setSelect_title(records.get(item).getAreaTitle());
                    }
                }


                AppState.rankFilterList.get(5).setSelect_id(records.get(item).getGroupId());
                AppState.rankFilterList.get(5).setSelect_title(records.get(item).getGroupTitle());

                AppState.rankFilterList.get(6).setSelect_id(records.get(item).getSexId());
                AppState.rankFilterList.get(6).setSelect_title(records.get(item).getSexTitle());

                // 确定
                handler.sendEmptyMessage(9);
                break;
            // Applies the working filters: it builds their display text with the same grade rule
            // as refreshFilters, records the choice and reloads only if the text changed.
            case 9:
                // 确定条件
                String select_show_title = "";
                // 刷新筛选显示文字
                for (int i = 0; i < AppState.rankFilterList.size(); i++) {
                    if (i == 0) {
                        select_show_title = AppState.rankFilterList.get(i).getSelect_show_title();
                    } else {
                        // 根据分级选项决定显示哪些条件
                        if (AppState.rankFilterList.get(2).getSelect_id() == -1 || AppState.rankFilterList.get(2).getSelect_id() == 2 || (AppState.rankFilterList.get(2).getSelect_id() == 1 && i != 4) || (AppState.rankFilterList.get(2).getSelect_id() == 0 && i != 3 && i != 4)) {
                            select_show_title += "-" + AppState.rankFilterList.get(i).getSelect_show_title();
                        }
                    }
                }
                // 记录该次筛选
                handler.sendEmptyMessage(7);
                // Guards against a null show title on entry 0, so the equals call below cannot
                // fail.
                if (select_show_title == null) {
                    select_show_title = "";
                }
                // If the text equals the applied text, nothing is copied or reloaded and the popup
                // just closes.
                if (!select_show_title.equals(filterStr)) {
                    filterStr = select_show_title;
                    filterText.setText(filterStr);
                    rankAdapter.filters.clear();
                    // Message 7 was only queued above, so it runs after this case returns, when
                    // rankAdapter.filters already holds this copy, and the saved record matches
                    // the new filters.
                    rankAdapter.filters = copyFilters(AppState.rankFilterList);

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = DialogUtil.showTimedWaitDialog(this, "", true);
                    reloadRank();
                }
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                break;
            case 11:
                if (dialog != null) {
                    dialog.dismiss();
                }

                // A seek_id of -1 means there is nothing to subscribe to, so only a toast is
                // shown.
                if (rankInfo.seek_id != -1) {
                    dialog = DialogUtil.showTimedWaitDialog(this, "", true);
                    // The task reports back on the handler with message code 31.
                    SectorSubscribeTask s = new SectorSubscribeTask("10", String.valueOf(rankInfo.seek_id), 0, 0, handler, 31);
                    s.start();
                } else {
                    DateTimeUtils.showToastObject(this, R.string.service_seek_fail);
                }

                break;
            case 16:// 图片加载
                // arg1 10 marks an image load; the bitmap is set only if the view's tag still
                // equals the URL, so a view reused for another row keeps its image.
                if (msg.arg1 == 10) {
                    ImageView imageView = (ImageView) msg.obj;
                    Bundle data = msg.getData();
                    String url = data.getString("url");
                    if (imageView != null && imageView.getTag().equals(url) && ImageCache.bitmapCache.get(url) != null) {
                        imageView.setImageBitmap(ImageCache.bitmapCache.get(url));
                    }
                }
                break;
			// Reply to the subscribe task: arg1 0 sets retrySubscribe; any text in msg.obj is
			// shown, and subscribeChanged is set either way.
			case 31:
				if (dialog != null) {
					dialog.dismiss();
				}
				retrySubscribe = msg.arg1 == 0;
				// The repeat sent by message 32 is empty and has no text to show.
				if (msg.obj != null) {
					DateTimeUtils.showToastObject(this, msg.obj.toString());
				}
				subscribeChanged = true;
				break;
			case 32:
				if (dialog != null) {
					dialog.dismiss();
				}
				// The repeated empty message 31 carries arg1 0, so when it runs it sets
				// retrySubscribe back to true after the reset below.
				if (retrySubscribe) {
					handler.sendEmptyMessage(31);
					retrySubscribe = false;
				} else {
					DateTimeUtils.showToastObject(this, msg.obj.toString());
				}
			default:
				break;
		}
    }

    /**
     * Retry from the error state: state 3 is shown, then page 1 is loaded again with the current
     * applied filters.
     */
    @Override
    public void onRetry() {
        // 重新取排行榜数据
        showState(3);
        reloadRank();
    }

    /**
     * Deep-copies a filter list by writing it to a byte array with Java serialization and reading
     * it back, so the result shares no GFClubFilter objects with the source. If writing or reading
     * fails, the exception is printed and null is returned. Every element must be Serializable, or
     * writeObject throws NotSerializableException, which is an IOException.
     */
    public ArrayList<GFClubFilter> copyFilters(ArrayList<GFClubFilter> list) {
        ArrayList<GFClubFilter> dest = null;
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        ByteArrayOutputStream bos = null;
        ByteArrayInputStream bis = null;
        try {
            // 序列化
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(list);
            // 反序列化
            bis = new ByteArrayInputStream(bos.toByteArray());
            ois = new ObjectInputStream(bis);
            // The unchecked cast holds because the bytes were just written from an ArrayList of
            // GFClubFilter.
            dest = (ArrayList<GFClubFilter>) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return dest;
    }

    /**
     * Reloads from page 1 with the applied filters, and shows or hides the countdown area and the
     * total button for the selected type. refreshing is set, so case 0 replaces the data instead
     * of appending it.
     */
    private void reloadRank() {
        reloading = false;
        refreshing = true;

        // Type select id 2 uses the grid and has no countdown or total button; type 1 gets the
        // "begin" caption and any other type gets the "count down" caption.
        if (rankAdapter.filters.get(0).getSelect_id() == 2) {// 不显示倒计时
            countDownLayout.setVisibility(View.GONE);
            totalButton.setVisibility(View.GONE);
        } else {
            if (rankAdapter.filters.get(0).getSelect_id() == 1) {
                downtimeText.setText(R.string.service_rank_count_begin);
            } else {
                downtimeText.setText(R.string.service_rank_count_down);
            }

            countDownLayout.setVisibility(View.VISIBLE);
            totalButton.setVisibility(View.VISIBLE);
        }

        rankInfo.page = 1;
        if (rankAdapter.filters.get(0).getSelect_id() == 2) {
            rankInfo.page = (gridAdapter.getCount() + rankInfo.per_page - 1) / rankInfo.per_page + 1;
        }else {
            rankInfo.page = (rankAdapter.getCount() + rankInfo.per_page - 1) / rankInfo.per_page + 1;
        }
        
        // refreshing was set true at the top of this method, so the page always ends as 1 here.
        if (refreshing) {
        	rankInfo.page = 1;
        }
        
		rankInfo.r_filterArray = rankAdapter.filters;
		loadThread = new RankThread(rankInfo, handler, 0);
		loadThread.start();
    }

    /**
     * Looks up the countdown digit views and then recomputes the countdown; it has to run before
     * renderCountDown, which writes to these views.
     */
    public void bindCountDownViews() {
        downtimeText = (TextView) findViewById(R.id.downtime_text);//投票倒计时文字
        hundredsText = (TextView) findViewById(R.id.date_hundreds_digit_tv);
        tensText = (TextView) findViewById(R.id.date_tens_digit_tv);
        singleText = (TextView) findViewById(R.id.date_single_digit_tv);
        hourTensText = (TextView) findViewById(R.id.hour_tens_digit_tv);
        hourSingleText = (TextView) findViewById(R.id.hour_single_digit_tv);
        minuteTensText = (TextView) findViewById(R.id.minute_tens_digit_tv);
        minuteSingleText = (TextView) findViewById(R.id.minute_single_digit_tv);
        secondTensText = (TextView) findViewById(R.id.second_tens_digit_tv);
        secondSingleText = (TextView) findViewById(R.id.second_single_digit_tv);
        updateCountDown();
    }

    public void updateCountDown() {
        long currentTimeMillis = System.currentTimeMillis();
        Date currentDate = new Date(currentTimeMillis);//当前时间
        // The current time is formatted and then parsed with the same DateTimeUtils parser used
        // for the vote dates, so all three values are compared on the same basis.
        String currentTime = DateUtil.formatDate(currentDate, DateTimeUtils.dateTimeFormat);//格式化的当前时间
        String countDownDate = "";
        // Without both vote dates, remainingSeconds becomes 0, and the state below becomes 2
        // (ended).
        if (rankInfo.vote_start != null && rankInfo.vote_end != null) {
            long startDateValue = DateTimeUtils.parseTime(rankInfo.vote_start);
            long endDateValue = DateTimeUtils.parseTime(rankInfo.vote_end);
            long currentValue = DateTimeUtils.parseTime(currentTime);
            long startValue = startDateValue - currentValue;
            long endValue = endDateValue - currentValue;
            // Before the start, the countdown targets vote_start (state 0); between start and end
            // it targets vote_end (state 1); after the end the target is the current time, which
            // gives 0 seconds.
            if (startValue > 0L) {
                voteState = 0;
                countDownDate = rankInfo.vote_start;
                handler.sendEmptyMessage(6);
            } else {
                if (endValue > 0L) {
                    voteState = 1;
                    countDownDate = rankInfo.vote_end;
                    handler.sendEmptyMessage(6);
                } else {
                    countDownDate = currentTime;
                }
            }
            long targetDateValue = DateTimeUtils.parseTime(countDownDate);
            // Milliseconds are turned into whole seconds, with any remainder dropped. For example,
            // 90,061,500 ms gives 90,061 seconds.
            remainingSeconds = (targetDateValue - currentValue) / 1000L;
        } else {
            remainingSeconds = 0L;
        }

        // A positive value draws the digits and starts the one-second ticks; otherwise the state
        // is set to 2 and the "ended" caption is posted.
        if (remainingSeconds > 0L) {
            renderCountDown();
            timer.start();
        } else {
            voteState = 2;
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Splits remainingSeconds into days, hours, minutes and seconds. For example, 90,061 seconds
     * is 1 day (86,400), and the remaining 3,661 seconds give 1 hour, 1 minute and 1 second.
     */
    public void renderCountDown() {
        int days = (int) (remainingSeconds / (24 * 3600L));
        int daysRemainder = (int) (remainingSeconds % (24 * 3600L));
        int hours = (int) (daysRemainder / 3600L);
        int hoursRemainder = (int) (daysRemainder % 3600L);
        int minutes = (int) (hoursRemainder / 60L);
        int seconds = (int) (hoursRemainder % 60L);
        // Only the last two day digits go into the tens and units views; a hundreds digit is shown
        // only from 100 days up. For example, 123 days shows 1, 2 and 3.
        int twoDaysDigit = days % 100;
        if (days >= 100) {
            int hundreds = days / 100;
            hundredsText.setText("" + hundreds);
            hundredsText.setVisibility(View.VISIBLE);
        } else {
            hundredsText.setVisibility(View.GONE);
        }
        tensText.setText("" + twoDaysDigit / 10);
        singleText.setText("" + twoDaysDigit % 10);
        hourTensText.setText("" + hours / 10);
        hourSingleText.setText("" + hours % 10);
        minuteTensText.setText("" + minutes / 10);
        minuteSingleText.setText("" + minutes % 10);
        secondTensText.setText("" + seconds / 10);
        secondSingleText.setText("" + seconds % 10);
    }
}
