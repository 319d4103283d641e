/*
 * Builds a venue booking screen on top of one shared DdyDetailInfo. The project, site type and
 * date tabs write the chosen ids into it, clear the current slot selection and start
 * LoadDdyDataThread. That thread's message 0 fills the site and time-slot grids. Tapping slots
 * changes ServeSiteAdapter.selectedDates, and updateSelectionSummary turns that map into a sorted
 * list, a total fee and a comma-joined id string that the book button passes to DdyBookActivity.
 * When site_conflict is set, selecting a slot marks the same column of conflicting sites through
 * sel_conflict maps, and clearSelection undoes those marks before emptying the selection.
 */
package app.ddy;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.basetype.TextTagAdapter;
import app.ddy.adapter.ServeSiteAdapter;
import app.ddy.task.AddDdyOrderThread;
import app.ddy.task.LoadDdyDataThread;
import app.sort.DateBeanComparator;
import app.subscribe.task.SectorSubscribeTask;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.HomeMenuNavigator;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.ddy.DdyBookActivity;
import cn.pelranor.zsyl.qmdd.ddy.adapter.DdyDetailSelDateShowAdapter;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyDetailInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 包场预订页面
 */

public class SportDateBookView extends BaseLayoutHelper {
    /**
     * Same object as the constructor's detail parameter; tab listeners change its ids and the
     * loader thread reads it and fills datas and site_datas.
     */
    DdyDetailInfo detailInfo;
    LiveBannerController adSlider;  // 广告
    /**
     * Side margin for the ad slider, 1.4 times padding; for example padding 20 gives 28.
     */
    int viewMargin;

    TextView titleView; // 标题
    int whiteColor;
    int lucidColor;
    int grayColor;
    int orangeColor;
    int orangeLightColor;
    int grayTextColor;
    int blackColor;
    int redColor;
    int grayDarkColor;

    // 项目选择
    View projectView;
    HorizontalScrollView projectScroll;
    public LinearLayout projectTabPager;
    TextTagAdapter projectTabs;

    // 场地类型
    View siteTypeView;
    HorizontalScrollView siteTypeScroll;
    public LinearLayout siteTypeTabPager;
    TextTagAdapter siteTypeTabs;

    // 日期选择
    View dateView;
    public LinearLayout dateTabPager;
    TextTagAdapter dateTabs;

    // 日期
    TextView showDateTitle;
    LinearLayout showDateView;
    TextTagAdapter dateTimeTabs;

    // 场地时段
    View serviceView; // 时段服务
    TextView serviceNoneText; // 无服务
    public LinearLayout siteTabPager; // 场地
    TextTagAdapter siteTabs;

    public LinearLayout serviceTabPager; // 时段
    ServeSiteAdapter serviceTabs;

    // 底部，已选服务信息
    View selectedServiceView;
    TextView selectedServiceNum;
    ListView selectedServiceList;
    DdyDetailSelDateShowAdapter selectedServiceAdapter;

    TextView bookFeeText;
    Button bookButton;
    Button subscribeButton;
    AddDdyOrderThread bookTask;

    /**
     * Button background while not subscribed; subscribedBgRes is used when is_subscribe is 1.
     */
    int subscribeBgRes = R.drawable.rounded_red_fe5100_10_3dp;
    int subscribedBgRes = R.drawable.rounded_gray_e4e4e4_3dp;

    /**
     * Created on the first non-empty summary and set back to null in dismissDialog.
     */
    DateBeanComparator sortComparator;

    public SportDateBookView(final Activity activity, final DdyDetailInfo detail) {
        super(activity, R.layout.sportdate_book_detail_view);
        addBottomView(R.layout.sportdate_book_detail_bottom_view);

        this.detailInfo = detail;
        viewMargin = padding * 14 / 10;

        // slider ad
        int sliderWidth = AppState.screenWidth - 2 * viewMargin;
        // Keeps a 997:558 width-to-height ratio with integer division; for example width 1000
        // gives 558000 / 997 = 559.
        int sliderHeight = sliderWidth * 558 / 997;
        adSlider = new LiveBannerController(activity, findView(R.id.ad_viewpager), 1,
                sliderWidth, sliderHeight, 5, 0,
                R.drawable.circular_orange_3dp, R.drawable.circular_border_orange_3dp, handler, 2);

        // 标题
        titleView = (TextView) findView(R.id.service_title);

        // 颜色
        whiteColor = activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        lucidColor = activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        grayColor = activity.getResources().getColor(R.color.gray_bfbfbf);
        orangeColor = activity.getResources().getColor(R.color.orange_ff7e00);
        orangeLightColor = activity.getResources().getColor(R.color.orange_ffa530);
        grayTextColor = activity.getResources().getColor(R.color.gray_909090);
        blackColor = activity.getResources().getColor(R.color.black_535353);
        redColor = activity.getResources().getColor(R.color.red_FE5100);
        grayDarkColor = activity.getResources().getColor(R.color.gray_808080);

        // 项目
        projectView = findView(R.id.project_view);
        projectScroll = (HorizontalScrollView) projectView.findViewById(R.id.scroll_tab);
        projectTabPager = (LinearLayout) projectView.findViewById(R.id.tabPager);
        projectView.setBackgroundColor(whiteColor);
        projectTabPager.setBackgroundColor(whiteColor);

        // Project tap: stores the project id and name, then shows the site types of that project
        // or empties the tabs if it has none, then clears the selection and reloads.
        projectTabs = new TextTagAdapter(projectTabPager, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int gid, int position) {
                SimpleBean bean = detail.project_list.get(position);
                detail.project_id = bean.id;
                detail.project_name = bean.name;
                // site_type_array is keyed by project_id and returns null for a project with no
                // site types.
                if (detail.site_type_array.get(detail.project_id) != null) {
                    siteTypeTabs.replaceItems(detail.site_type_array.get(detail.project_id), false);
                } else {
                    siteTypeTabs.clear();
                }
                // clear
                clearSelection();
                // 刷新
                reloadData();
            }
        });
        projectTabs.visibleFlag = false;
        // Fits about seven tabs per screen; for example screenWidth 1080 and paddingH 10 give
        // (1080 - 30) / 7 = 150.
        projectTabs.minWidth = (AppState.screenWidth - 3 * projectTabs.paddingH) / 7;
        projectTabs.minHeight = (int) (AppState.screenScale * 42);
        projectTabs.setItemSize(LinearLayout.LayoutParams.WRAP_CONTENT, projectTabs.minHeight);
        projectTabs.setDivider((int) (AppState.screenScale * 0.5), cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

        projectTabs.replaceItems(detail.project_list, false);

        // 场地类型
        siteTypeView = findView(R.id.site_type_view);
        siteTypeScroll = (HorizontalScrollView) siteTypeView.findViewById(R.id.scroll_tab);
        siteTypeTabPager = (LinearLayout) siteTypeView.findViewById(R.id.tabPager);
        siteTypeView.setBackgroundColor(whiteColor);
        siteTypeTabPager.setBackgroundColor(whiteColor);

        // position indexes the list of the current project_id, so it must match the list last
        // passed to replaceItems.
        siteTypeTabs = new TextTagAdapter(siteTypeTabPager, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int gid, int position) {
                SimpleBean bean = detail.site_type_array.get(detail.project_id).get(position);
                detail.site_type_id = bean.id;
                detail.site_type_name = bean.name;
                // clear
                clearSelection();
                // 刷新
                reloadData();
            }
        });
        siteTypeTabs.visibleFlag = false;
        siteTypeTabs.minWidth = (AppState.screenWidth - 3 * siteTypeTabs.paddingH) / 7;
        siteTypeTabs.minHeight = (int) (AppState.screenScale * 42);
        siteTypeTabs.setItemSize(LinearLayout.LayoutParams.WRAP_CONTENT, siteTypeTabs.minHeight);
        siteTypeTabs.setDivider((int) (AppState.screenScale * 0.5), cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

        // At start the site type row is filled only if the initial project has site types;
        // otherwise it stays empty.
        if (detail.site_type_array.get(detail.project_id) != null) {
            siteTypeTabs.replaceItems(detail.site_type_array.get(detail.project_id), false);
        }

        // 日期选择
        dateView = findView(R.id.date_view);
        dateView.setBackgroundColor(whiteColor);

        dateTabPager = (LinearLayout) dateView.findViewById(R.id.tabPager);
        dateTabPager.setBackgroundColor(whiteColor);

        dateTabs = new TextTagAdapter(dateTabPager, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int gid, int position) {
                // Only sel_date changes; the loader uses it on the reload that follows.
                SimpleBean bean = detail.date_list.get(position);
                detail.sel_date = bean.id;
                // clear
                clearSelection();
                // 刷新
                reloadData();
            }
        });

        dateTabs.setDivider((int) (AppState.screenScale * 0.5), cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

        dateTabs.replaceItems(detail.date_list, false);

        // 日期
        showDateTitle = (TextView) findView(R.id.show_date_title);
        // showSiteName decides whether both the date title and the site column are shown.
        showDateTitle.setVisibility(detail.showSiteName() ? View.VISIBLE : View.GONE);

        showDateView = (LinearLayout) findView(R.id.show_date_view);

        // Five fixed columns; for example screenWidth 1080 and padding 20 give (1080 - 10) / 5 =
        // 214 wide and 20 * 38 / 10 = 76 high.
        int dateTabWidth = (AppState.screenWidth - padding / 2) / 5;
        int dateTabHeight = padding * 38 / 10;

        // No listener, so these date headers only display and are not clickable.
        dateTimeTabs = new TextTagAdapter(showDateView, activity, null);
        dateTimeTabs.setFixedStyle(dateTabWidth, dateTabHeight, dateTabWidth, R.style.textsize_36px, R.color.black_535353, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        dateTimeTabs.replaceItems(detail.stime_datas, false);

        // 场地时段
        serviceView = findView(R.id.show_service_view);
        serviceNoneText = (TextView) findView(R.id.show_service_none);
        serviceNoneText.setVisibility(View.GONE);

        siteTabPager = (LinearLayout) findView(R.id.show_site_tabPager);
        siteTabPager.setVisibility(detail.showSiteName() ? View.VISIBLE : View.GONE);
        siteTabs = new TextTagAdapter(siteTabPager, activity, null);
        siteTabs.visibleFlag = false;
        siteTabs.setFixedStyle(dateTabWidth, dateTabHeight, dateTabWidth, R.style.textsize_36px , R.color.black_535353, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        siteTabs.setDivider((int) AppState.screenScale, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

        serviceTabPager = (LinearLayout) serviceView.findViewById(R.id.show_service_tabPager);
        // index picks the site row in serviceTabs.items and groupIndex picks the time column
        // inside site.datas.
        serviceTabs = new ServeSiteAdapter(serviceTabPager, activity, dateTabWidth, dateTabHeight, new ItemClickListener() {
            @Override
            public void onItemClick(int groupIndex, int index) {
                DdyDetailInfo.SiteBean site = (DdyDetailInfo.SiteBean) serviceTabs.items.get(index);
                // Conflict marks are kept only when the venue flags conflicts and this site lists
                // conflicting sites.
                if (detail.site_conflict && site.site_conflict_map != null) {
                    DdyDetailInfo.DateBean date = site.datas.get(groupIndex);
                    // Treats the slot as selected when its id is present in selectedDates at the
                    // time the listener runs.
                    boolean isSelect = serviceTabs.selectedDates.get(date.id) != null;
                    Iterator keys = site.site_conflict_map.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        DdyDetailInfo.SiteBean _site = site.site_conflict_map.get(key);
                        // Skips conflicting sites that have no entry at this column, so
                        // get(groupIndex) stays in range.
                        if (_site.datas == null || _site.datas.size() <= groupIndex) {
                            continue;
                        }
                        if (_site.datas.get(groupIndex) == null) continue;
                        // Selecting records this slot under the conflict key in the other site's
                        // same column; deselecting removes only that key.
                        if (isSelect) {
                            if (_site.datas.get(groupIndex).sel_conflict == null) {
                                _site.datas.get(groupIndex).sel_conflict = new HashMap<>();
                            }
                            _site.datas.get(groupIndex).sel_conflict.put(key,date);
                        } else {
                            _site.datas.get(groupIndex).sel_conflict.remove(key);
                        }
                    }
                    // Redraws the grid so the new conflict marks show.
                    serviceTabs.reset();
                }
                updateSelectionSummary();
            }
        });
        // Empties the slot list before the first load, so the grid starts blank until message 0
        // refills it.
        detail.datas.clear();

        // 已选
        selectedServiceView = findView(R.id.selected_service_showview);
        // Hidden until at least one slot is selected.
        selectedServiceView.setVisibility(View.GONE);
        selectedServiceNum = (TextView) findView(R.id.selected_service_num);
        selectedServiceList = (ListView) findView(R.id.selected_service_list);

        selectedServiceAdapter = new DdyDetailSelDateShowAdapter(activity);
        selectedServiceAdapter.setMinHeightAndPadding(0, 0);
        selectedServiceList.setAdapter(selectedServiceAdapter);

        // 底部
        bookFeeText = (TextView) findView(R.id.book_fee);
        bookButton = (Button) findView(R.id.book_btn);

        subscribeButton = (Button) findView(R.id.subscribe_btn);
        // One listener handles the subscribe, book and clear buttons by view id.
        findView(R.id.subscribe_btn).setOnClickListener(clickListener);
        findView(R.id.book_btn).setOnClickListener(clickListener);
        findView(R.id.clear_selected_service).setOnClickListener(clickListener);

        // Applies the static fields of detailInfo first, then starts the first slot load.
        refreshViews();
        reloadData();
    }

    /**
     * Comma-joined ids of the selected slots; the book button does nothing while it is empty.
     */
    String selectedDataIds = "";
    /**
     * Formatted total of the selection; it is null until a non-empty summary runs and is sent to
     * both the booking and the pay screens.
     */
    String payFee;

    private void refreshViews() {
        // Limits how many slots may be picked, with the message to show when the limit is hit.
        serviceTabs.setMaxCount(detailInfo.sel_max, detailInfo.sel_max_notify);

        // 轮播广告
        adSlider.setVideoData(TextHelper.splitToList(detailInfo.slide, ",", true));

        titleView.setText(detailInfo.name);

        // is_subscribe 1 means already subscribed; text, background and colour are all switched on
        // it.
        subscribeButton.setText(this.detailInfo.is_subscribe == 1 ? R.string.subscribe_already : R.string.subscribe);
        subscribeButton.setBackgroundResource(this.detailInfo.is_subscribe == 1 ? subscribedBgRes : subscribeBgRes);
        subscribeButton.setTextColor(this.detailInfo.is_subscribe == 1 ? grayColor : orangeColor);

        // The book button starts grayed until a slot is picked.
        bookButton.setBackgroundColor(grayColor);
        bookFeeText.setTextColor(grayTextColor);
    }

    /**
     * 清空选择
     */
    private void clearSelection() {
        // 先清除冲突列表
        if (detailInfo.site_conflict) {
            // Must run before selectedDates is cleared. For each selected slot, date.pos gives the
            // column and date.list_id finds its site in site_map; that site's conflicting sites
            // then drop their marks in that column.
            Collection<DdyDetailInfo.DateBean> values = serviceTabs.selectedDates.values();
            for (DdyDetailInfo.DateBean date : values) {
                int i = date.pos;
                DdyDetailInfo.SiteBean site = detailInfo.site_map.get(date.list_id);
                if (site.site_conflict_map != null) {
                    Iterator keys = site.site_conflict_map.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        DdyDetailInfo.SiteBean _site = site.site_conflict_map.get(key);
                        if (_site.datas == null || _site.datas.size() <= i) {
                            continue;
                        }
                        if (_site.datas.get(i) == null) continue;
                        if (_site.datas.get(i).sel_conflict == null) continue;
                        // Drops the whole map for that column, not only the key added by this
                        // slot.
                        _site.datas.get(i).sel_conflict.clear();
                        _site.datas.get(i).sel_conflict = null;
                    }
                }
            }
        }
        // Empties the selection and the id string, then shows the empty summary and redraws the
        // grid.
        serviceTabs.selectedDates.clear();
        selectedDataIds = "";
        updateSelectionSummary();
        serviceTabs.reset();
    }

    /**
     * Copies the selected slots, sorts them, sums sale_price and joins the ids. For example, slots
     * 11 at "50" and 12 at "30.5" give selectedDataIds "11,12" and a total of 80.5 before
     * formatting.
     */
    public void updateSelectionSummary() {
        int selectSize = serviceTabs.selectedDates.size();
        // With nothing selected the summary is hidden and the button grayed; selectedDataIds is
        // left as it was here.
        if (selectSize == 0) {
            selectedServiceView.setVisibility(View.GONE);
            bookFeeText.setText(activity.getString(R.string.rmb_symbol_none));
            bookFeeText.setTextColor(blackColor);
            bookButton.setBackgroundColor(grayColor);
            bookButton.setTextColor(blackColor);
            return;
        }
        if (sortComparator == null) {
            sortComparator = new DateBeanComparator();
        }

        bookButton.setBackgroundColor(orangeLightColor);
        bookButton.setTextColor(whiteColor);
        bookFeeText.setTextColor(orangeColor);

        selectedServiceView.setVisibility(View.VISIBLE);
        selectedServiceNum.setText(activity.getString(R.string.service_detail_selected, selectSize));
        Collection<DdyDetailInfo.DateBean> values = serviceTabs.selectedDates.values();

        ArrayList<DdyDetailInfo.DateBean> datas = new ArrayList<>();
        for (DdyDetailInfo.DateBean date : values) {
            datas.add(date);
        }
        // Sorting keeps the id string and the shown lines in the same comparator order.
        Collections.sort(datas, sortComparator);

        ArrayList<String> list = new ArrayList<>();

        StringBuffer sb = new StringBuffer();
        double price = 0;
        for (DdyDetailInfo.DateBean date : datas) {
            // 金额
            price += FormatUtils.parseDouble(date.sale_price);
            list.add(date.sel_show_str);
            // A comma goes before every id except the first.
            sb.append(sb.length() > 0 ? "," : "");
            sb.append(date.id);
        }

        selectedDataIds = sb.toString();
        payFee = FormatUtils.formatDecimal(price);
        selectedServiceAdapter.setItems(list);

        bookFeeText.setText(activity.getString(R.string.rmb_symbol, payFee));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear_selected_service: {
                    clearSelection();
                }
                break;
                case R.id.book_btn: {
                    // The booking stops unless ensureRealName passes.
                    if (!HomeMenuNavigator.ensureRealName(activity, false)) return;
                    if (selectedDataIds.length() == 0) return;

                    Intent intent = new Intent(activity, DdyBookActivity.class);
                    intent.putExtra("data_id", selectedDataIds);
                    intent.putExtra("project_id", detailInfo.project_id);
                    intent.putExtra("order_type", detailInfo.order_type);
                    intent.putExtra("order_type_name", detailInfo.order_type_name);
                    intent.putExtra("club_id", detailInfo.club_id);
                    intent.putExtra("club_name", detailInfo.club_name);
                    intent.putExtra("logo", detailInfo.loge);
                    intent.putExtra("s_content", detailInfo.name + "\n" + detailInfo.t_stypename);
                    // content carries the same display lines shown in the summary list.
                    intent.putExtra("content", selectedServiceAdapter.items);
                    intent.putExtra("pay_fee", payFee);
                    // Result code 1021 is handled by the host activity.
                    activity.startActivityForResult(intent, 1021);
                }
                break;
                case R.id.subscribe_btn: {
                    // Replaces any open wait dialog so only one is shown.
                    if (dialog != null) dialog.dismiss();
                    dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
                    // Passes the current is_subscribe so the task can toggle it; the result comes
                    // back to handler as message 7.
                    new SectorSubscribeTask("7", detailInfo.nid, 0,
                            detailInfo.is_subscribe, handler, 7).start();
                }
                break;
            }
        }
    };

    @Override
    public void onMessage(Message msg) {
        // 0 is the slot load result, 5 is the order result and 7 is the subscribe result.
        switch (msg.what) {
            case 0: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // arg1 0 means success; the grids are filled from the lists the loader wrote into
                // detailInfo, and the none text shows when there are no slots.
                if (msg.arg1 == 0) {
                    serviceTabs.replaceItems(detailInfo.datas, false);
                    siteTabs.replaceItems(detailInfo.site_datas, false);

                    serviceNoneText.setVisibility(detailInfo.datas.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }
            break;
            // Success needs both arg1 0 and an order number in obj; it reloads the slots, then
            // opens PayActivity with payFee. On failure it toasts obj, or the timeout text when
            // obj is null.
            case 5: {   // 平台预订
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1 == 0 && msg.obj != null) {
                    reloadData();
                    Intent intent = new Intent(activity, PayActivity.class);
                    intent.putExtra("order_num", msg.obj.toString());
                    intent.putExtra("price", payFee);
                    intent.putExtra("from", 0);
                    intent.putExtra("order_type", detailInfo.order_type);
                    activity.startActivity(intent);
                } else {
                    DateTimeUtils.showErrorToast(activity, msg.obj != null ? msg.obj.toString() : activity.getString(R.string.link_outtime2));
                }
                // Cleared on both outcomes so a new order task can be tracked.
                bookTask = null;
            }
            break;
            case 7: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (msg.arg1 == 0) {
                    int cotrol = msg.getData().getInt("control");
                    // control 0 leaves the state subscribed (1) and any other value leaves it
                    // unsubscribed (0).
                    detailInfo.is_subscribe = cotrol == 0 ? 1 : 0;
                    subscribeButton.setText(this.detailInfo.is_subscribe == 1 ? R.string.subscribe_already : R.string.subscribe);
                    subscribeButton.setBackgroundResource(this.detailInfo.is_subscribe == 1 ? subscribedBgRes : subscribeBgRes);
                    subscribeButton.setTextColor(this.detailInfo.is_subscribe == 1 ? grayColor : orangeColor);
                }
                // The message from obj is shown on success and on failure.
                DateTimeUtils.showToastText(activity, msg.obj.toString());
            }
            break;
        }
    }

    @Override
    public void dismissDialog() {
        // Teardown: drops the comparator, releases the summary adapter, the shared popup and the
        // slider, and empties all tab adapters.
        sortComparator = null;
        selectedServiceAdapter.release();
        // popupWindow is static and shared, so it is set back to null after dismissing so later
        // checks see no popup.
        if (HomeMenuNavigator.popupWindow != null) {
            HomeMenuNavigator.popupWindow.dismiss();
            HomeMenuNavigator.popupWindow = null;
        }

        adSlider.destroy();
        projectTabs.clear();
        siteTypeTabs.clear();
        dateTabs.clear();
        dateTimeTabs.clear();
        serviceTabs.clear();
    }

    /**
     * Clears the selection and reloads without showing a wait dialog, unlike reloadData.
     */
    public void reloadAfterClear() {
        // 清除已选
        clearSelection();
        new LoadDdyDataThread(detailInfo, handler, 0).start();
    }

    /**
     * Replaces any open wait dialog; message 0 dismisses it when the load returns.
     */
    public void reloadData() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        new LoadDdyDataThread(detailInfo, handler, 0).start();
    }

}
