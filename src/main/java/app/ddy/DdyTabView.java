/*
 * Shows one service type's paged list in a pull-to-refresh list view, with an area button and a
 * filter button above it. GFDdyListLoader runs in the background, fills the shared listInfo, and
 * posts what 0 to the base handler. onMessage then replaces or appends adapter rows and sets the
 * view state. A load starts on refresh, on reaching the last row, on an area or filter change, and
 * once from the constructor. A push with state 3 removes the matching row through a removeWhat
 * message.
 */
package app.ddy;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.ddy.adapter.DdyListAdapter;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.GFDdyListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.api.JsonBeanUtil;
import app.ddy.task.GFDdyListLoader;
import app.text.FormatUtils;
import app.ui2.SelectCallback;
import app.ui2.WeatherLoader;

import org.json.JSONObject;

import popup.FilterPopupHelper;

/**
 * 单个类型的 Tab 列表视图
 */
public class DdyTabView extends RetryBaseLayout {
    /**
     * Message code for removing one row. It is kept apart from the 0 that the list loader posts.
     */
    final int removeWhat = 3;

    TextView weatherView;
    Button areaButton;

    Button projectButton;
    FilterPopupHelper filterPopup;
    MsgListView listView;
    DdyListAdapter adapter;
    /**
     * The same object DdyHomeView holds for this type. It carries the area, filters, page and
     * results the loader writes.
     */
    GFDdyListInfo listInfo;
    /**
     * Non-null while a page load runs; loadList returns early until onMessage clears it.
     */
    Thread loadThread;

    WeatherLoader imageCache;

    /**
     * The updateAreaTitle call below reloads through onRetry, so each new tab starts a page-1
     * load. weatherView is still unassigned at that point, so the weather load is skipped.
     */
    public DdyTabView(Activity activity, GFDdyListInfo listInfo, WeatherLoader imageCache) {
        super(activity, R.layout.refresh_listview_gray_f7f7f9_1dp);
        addHeadView(R.layout.tab_ddy_filter);
        this.listInfo = listInfo;
        this.imageCache = imageCache;
        listView = (MsgListView) rootView.findViewById(R.id.refresh_listview);
        adapter = new DdyListAdapter(activity);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRetry();
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // At the last row, while the server total exceeds the rows shown, the next
                    // page is requested. The loadList guard stops repeated requests during the
                    // same scroll.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (listInfo.total_count > adapter.items.size()) {
                            loadList(false);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

                @Override
                public void onTouch(android.view.MotionEvent ev) {
                }
            });
        areaButton = (Button) findView(R.id.area_title);
        areaButton.setOnClickListener(this::onClick);
        updateAreaTitle();
        weatherView = (TextView) findView(R.id.weather);
        weatherView.setVisibility(View.GONE);
        // 筛选按钮
        projectButton = (Button) findView(R.id.btn_project);
        projectButton.setOnClickListener(this::onClick);
        setState(0);
    }

    /**
     * 显示筛选弹窗
     */
    private void showFilterPopup(View view, int selectedIndex) {
        // Any open popup is closed first, so only one stays open.
        if (filterPopup != null) {
            filterPopup.dismissPopups();
            filterPopup = null;
        }

        // An index outside listInfo.filter, or a view that is not a TextView, leaves no popup
        // open.
        if (selectedIndex >= listInfo.filter.size() || !(view instanceof TextView)) {
            return;
        }

        filterPopup = new FilterPopupHelper(activity, (TextView) view, selectedIndex, listInfo, new SelectCallback() {
                @Override
                public void onTextSelected(String text) {
                    // Any filter selection reloads the list from page 1.
                    onRetry();
                }
            });
    }

    /**
     * 更新地区标题
     */
    public void updateAreaTitle() {
        // An empty area shows the "all areas" label.
        areaButton.setText(listInfo.area_s == null || listInfo.area_s.length() == 0 ? activity.getString(R.string.ddy_area_all) : listInfo.area_s);
        if (weatherView != null && weatherView.getVisibility() == View.VISIBLE) {
            imageCache.loadWeather(this.weatherView, FormatUtils.nullToEmpty(listInfo.area_s), listInfo.area_code);
        }
        // Every title update reloads from page 1, so an area change from the home view refreshes
        // this list.
        onRetry();
    }

    @Override
    public void onMessage(Message message) {
        // Logs each reply under the type's id, with the message code and arg1.
        AppState.logEvent("ddy " + ((SimpleBean) listInfo).id, message.what + "  page=" + message.arg1);
        if (message.what == 0) {
            // arg1 0 means listInfo.datas holds new rows. arg2 1 replaces the rows (first page);
            // other values append them.
            if (message.arg1 == 0) {
                if (message.arg2 == 1) {
                    adapter.setDataList(listInfo.datas, true);
                } else {
                    adapter.addItems(listInfo.datas, true);
                }
            }
            listView.completeRefreshWithTotal(true, listInfo.total_count);
            if (adapter.items.size() > 0) {
                setState(0);
            } else {
                // With no rows, arg1 -100 selects state 1. Other codes clear the adapter and show
                // message.obj as the error text.
                if (message.arg1 == -100) {
                    setState(1);
                } else {
                    adapter.clearData();
                    setStateWithText(2, message.obj.toString());
                }
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            loadThread = null;
        } else if (message.what == removeWhat) {
            // A removal lowers the server total so the footer and the next-page check stay
            // consistent, then drops row arg1.
            listInfo.total_count--;
            listView.updateFooter(listInfo.total_count, false);
            adapter.removeItem(message.arg1);
        }
    }

    @Override
    public void dismissDialog() {
        // Besides the base dialog, the adapter cache is cleared and any filter popup is closed.
        super.dismissDialog();
        if (adapter != null) {
            adapter.clearCache();
        }
        if (filterPopup != null) {
            filterPopup.dismissPopups();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.area_title) {
            if (isRapidClick(view)) {
                return;
            }
            Intent intent = new Intent(activity, RegionSelectActivity.class);
            // An empty area is sent as the "all" label and code "41". The choice returns to the
            // activity under request code 1011.
            intent.putExtra("area_str", FormatUtils.nullToEmpty(listInfo.area_str).length() == 0 ? activity.getString(R.string.ddy_area_all) : listInfo.area_str);
            intent.putExtra("area_code", FormatUtils.nullToEmpty(listInfo.area_code).length() == 0 ? "41" : listInfo.area_code);
            intent.putExtra("parent_code", "0");
            intent.putExtra("parent_type", 0);
            intent.putExtra("select_type", 2);
            intent.putExtra("sel_set", "1,2,3");
            activity.startActivityForResult(intent, 1011);
        } else if (id == R.id.btn_project) {
            showFilterPopup(projectButton, 0);
        }
    }

    @Override
    public void onRetry() {
        loadList(true);
    }

    public void onPushMessage(JSONObject push) {
        int state = JsonBeanUtil.getInt(push, "state");
        if (state != 3) {
            return;
        }
        // Finds the first row whose nid equals data_code and posts its index. The row is removed
        // later in onMessage.
        String nid = JsonBeanUtil.getString(push, "data_code");
        int length = adapter.items.size();
        for (int i = 0; i < length; i++) {
            if (nid.equals(((DdyBean) adapter.items.get(i)).nid)) {
                handler.sendMessage(handler.obtainMessage(removeWhat, i, 1));
                break;
            }
        }
    }

    public void loadList(boolean refresh) {
        if (loadThread != null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        // The next page is the number of filled pages plus one. With per_page 10, 25 rows give
        // (25+9)/10+1 = 4, and 20 rows give 3.
        listInfo.page = refresh ? 1 : ((adapter.items.size() + listInfo.per_page - 1) / listInfo.per_page + 1);
        Handler handle = handler;
        loadThread = new GFDdyListLoader(listInfo, handle, 0);
        loadThread.start();
    }

    /**
     * Loads page 1 only while the adapter has no rows.
     */
    public void loadIfEmpty() {
        if (adapter.items.size() == 0) {
            loadList(true);
        }
    }
}
