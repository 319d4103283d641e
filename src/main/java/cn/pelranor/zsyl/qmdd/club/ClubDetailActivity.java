/*
 * Shows one club's detail page: it reads the club id and filters from the launching intent, starts
 * a background loader, and when the handler gets message 0 it builds the header, the subscribe bar
 * and a row of service tabs backed by a pager of per-service modules. Tab clicks, the tab settings
 * popup and activity results all work through the shared ClubDetail fields service_pos and
 * service_id, which must keep pointing at the same entry of show_array. The requestThread field
 * acts as a lock: loading and subscribing each refuse to start while it is non-null, and the
 * handler clears it on reply. A static reference to the live instance lets the static im method
 * pass JSON notices to onSearch, which routes them to a module by their "type" field.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ListCallback;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetail;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.gfhome.adapter.GfMenuSetItemAdapter;
import cn.pelranor.zsyl.qmdd.shortcut.ShortCutActivity;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;

import app.text.FormatUtils;

import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.JsonBeanUtil;

import app.club.ClubHomeLoader;
import app.club.ClubSectorSetter;

import org.json.JSONObject;

import app.club.detail2.ClubShowManager;

import cn.pelranor.zsyl.qmdd.shortcut.ShortcutHelper;

import app.subscribe.task.ClubSubscribeTask;

import app.basetype.StateTabAdapter;

import app.ui2.ChatShare;
import app.ui2.HomeMenuNavigator;
import app.ui2.ItemClickListener;
import app.ui2.SharePopup;

//俱乐部详情
public class ClubDetailActivity extends NetworkTipsBaseActivity implements ListCallback {
    /**
     * Scroll container for the tab strip; scrollTabTo scrolls it so the selected tab sits near the
     * middle.
     */
    private HorizontalScrollView tabScrollView;
    /**
     * Null until showDetail first runs, so it also marks whether the one-time header and tab setup
     * has been done.
     */
    private MyScrollLayout tabLayout;
    /**
     * Tab strip adapter; when it is null or has no items, onResume treats the page as not loaded
     * and calls onRetry.
     */
    private StateTabAdapter tabPagerLayout2;
    View detailView;
    MyImageView logoView;
    TextView nameView, typeView, subscribeView, subscribeNumView;
    ImageView subscribeIcon;
    /**
     * Holds the request inputs taken from the intent and also the loaded results, and the same
     * object is given to ClubHomeLoader, ClubSectorSetter and SharePopup.
     */
    ClubDetail clubDetail = new ClubDetail();
    /**
     * Non-null while a load or subscribe request is running, and each starter returns early in
     * that case.
     */
    Thread requestThread;
    String clubId;
    /**
     * availableWidth is the visible tab width used for centring, and fromClub 1 makes a logo tap
     * close this page instead of opening the club information page again.
     */
    int availableWidth, fromClub = 0;
    /**
     * Created once in showDetail, and every module call on it is null-checked because results and
     * notices can arrive before loading.
     */
    ClubShowManager detailPager;

    /**
     * Set at the end of onCreate and cleared in onDestroy, so only the most recently created page
     * receives forwarded notices.
     */
    private static ListCallback activeInstance;

    /**
     * Forwards a JSON string to the live page, and the string is dropped when no page is alive.
     */
    public static void im(String result) {
        if (activeInstance != null) {
            activeInstance.onSearch(result);
        }
    }
    /**
     * Each lifecycle hook null-checks it before stopping, starting or clearing, and it is also
     * handed to ClubShowManager.
     */
    AdTimer lifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour matches the header background that is set a few lines below.
        statusBarColor = R.color.gray_f7f7f9;
        super.onCreate(savedInstanceState);

        savedInstanceState_ = savedInstanceState;

        addHeadView(R.layout.header_view_right_pic2);
        setContentLayout(R.layout.view_pager);
        View headView = findViewById(R.id.head_view);
        headView.setBackgroundColor(this.getResources().getColor(R.color.gray_f7f7f9));

        // 获取数据
        Bundle bundleObj = getIntent().getExtras();
        // The club_id extra is required: if it or the extras bundle is absent, toString throws a
        // NullPointerException; any value type works because it is turned into a string.
        clubId = bundleObj.get("club_id").toString();
        clubDetail.club_id = clubId;
        // The optional extras fall back to 0 or null when the caller leaves them out.
        clubDetail.from_gfid = getIntent().getIntExtra("from_gfid", 0);
        clubDetail.in_service_id = getIntent().getStringExtra("service_id");
        clubDetail.in_project_id = getIntent().getIntExtra("project_id", 0);
        clubDetail.filter_json = getIntent().getStringExtra("filter_json");
        fromClub = getIntent().getIntExtra("fromClub", 0);

        ImageView moreView = findViewById(R.id.more);
        ImageView moreView2 = findViewById(R.id.more2);
        moreView.setImageResource(R.drawable.more_black_60x60);
        moreView2.setImageResource(R.drawable.ss_gray_60x60);

        // Starts the first load, and replies come back through handleCustomMessage case 0.
        onRetry();
        activeInstance = this;
    }

    @Override
    public void onRetry() {
        // A request is already running, so this call does nothing; onResume relies on this after
        // onCreate has already started loading.
        if (requestThread != null) return;

        // 从服务器加载
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // The loader fills clubDetail in place and reports to the handler; the handler clears
        // requestThread whatever the result.
        requestThread = new ClubHomeLoader(clubDetail,true,handler,0);
        requestThread.start();
    }

    Bundle savedInstanceState_;

    @Override
    public void onRefresh2() {
        // Passes null into onSearch, where dispatch only happens when the parsed state is 3.
        onSearch(null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1039 is handled whatever the result code; it only needs returned data, and only
        // the rank module of service "6" reacts to sector "10".
        if(data != null){
            if(requestCode == 1039){
                String sector_id = data.getStringExtra("sector_id");
                if(sector_id != null && sector_id.equals("10")){
                    if(detailPager != null && clubDetail.service_id.equals("6") ){
                        detailPager.rankModule.onPageVisible(data.getIntExtra("gfid",0));
                    }
                }
            }

        }
        // The remaining requests are handled only when the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1021) {
                // Request 1021 comes from ClubInformationActivity; -1 means no change. A returned
                // 1 adds one to the count and 0 subtracts one, and returnResult makes
                // closeActivity pass the final state back to the caller.
                int subscribe = data.getIntExtra("subscribe", -1);
                if (subscribe != -1) {
                    returnResult = true;
                    clubDetail.is_subscribe = subscribe;
                    clubDetail.subscribes += subscribe == 1 ? 1 : -1;
                    updateSubscribeState();
                }
            } else if (requestCode == 1042) {
                if(detailPager != null && detailPager.rankModule != null){
                    detailPager.rankModule.onPayResult(data.getExtras());
                }
            }else if(requestCode == 1040) {
                if(detailPager != null && detailPager.clubInfoModule != null){
                    detailPager.clubInfoModule.onRetry();
                }
                if(detailPager != null && detailPager.albumModule != null){
                    detailPager.albumModule.loadData();
                }
            }else if (requestCode == 1047) {
                // Request 1047 passes num to the notice module, with 1 as the default when it is
                // missing.
                int num = data.getIntExtra("num",1);
                if(detailPager != null && detailPager.noticeModule != null){
                    detailPager.noticeModule.onPageVisible(num);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // When TabBar is not running it is started here, so closing this page leaves the tab
        // screen behind it.
        if (!TabBar.isOn()) {
            startActivity(new Intent(this, TabBar.class));
        }
        super.onDestroy();
        if (lifecycleHelper != null) lifecycleHelper.stopAndClear();
        // Interrupts any load or subscribe thread still running so it does not carry on for a
        // destroyed page.
        if (requestThread != null && !requestThread.isInterrupted()) {
            requestThread.interrupt();
        }
        if (detailPager != null) detailPager.destroyAll();
        if (tabPagerLayout2 != null) tabPagerLayout2.clear();
        // Clears the static reference so that im stops forwarding to this page.
        activeInstance = null;
    }

    @Override
    public boolean closeActivity(boolean startTab) {
        // returnResult is set only by a subscribe change, so the caller gets a result only when
        // the state really changed.
        if (returnResult) {
            Intent intent = new Intent();
            intent.putExtra("subscribe", clubDetail.is_subscribe);
            setResult(RESULT_OK, intent);
        }
        // With startTab true the activity is not finished here, and true is returned for the
        // caller to act on.
        if (!startTab) finish();
        return startTab;
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // 暂停各个模块的定时任务
        if (detailPager != null) {
            detailPager.pauseAll();
        }
        
        // 暂停外层的广告轮播
        if (lifecycleHelper != null) {
            lifecycleHelper.stop();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // If tabs are already built, the current service is notified again; otherwise the load is
        // retried, which does nothing while the first load is still running.
        if (tabPagerLayout2 != null && tabPagerLayout2.items.size() != 0) {
            if (detailPager != null) detailPager.onTabSelected(FormatUtils.parseInt(clubDetail.service_id));
        } else {
            onRetry();
        }

        // 恢复外层的广告轮播
        if (lifecycleHelper != null) {
            lifecycleHelper.start();
        }
    }

    public PopupWindow settingPopup;

    @Override
    public void LoginClick(View view) {
        // Repeated fast taps are ignored.
        if (isDoubleClick()) return;
        // While club_type_id is -1, the value showDetail treats as nothing to show, only the back
        // button responds.
        if (!(clubDetail.club_type_id != -1 || view.getId() == R.id.back)) return;

        switch (view.getId()) {
            case (R.id.iv_logo):
            case (io.dcloud.base.R.id.tv_name): {
                // When this page was opened from the club information page, going back to it is
                // enough.
                if (fromClub == 1) {
                    closeActivity(false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("club_id", clubDetail.club_id);
                    intent.putExtra("club_name", clubDetail.club_name);
                    intent.putExtra("fromClub", 1);
                    intent.setClass(this, ClubInformationActivity.class);
                    // Request code 1021 matches the subscribe sync handled in onActivityResult.
                    startActivityForResult(intent, 1021);
                }
                break;
            }
            case (R.id.club_detail_subscribe): { // 关注
                // Subscribing uses the same lock as loading; it sends 0 when already subscribed
                // and 1 otherwise, and the outcome arrives as message 31 or 32.
                if (requestThread != null) return;
                if (dialog != null) dialog.dismiss();
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                requestThread = new ClubSubscribeTask(clubDetail.club_id, clubDetail.is_subscribe == 1 ? 0 : 1, handler, true);
                requestThread.start();
                break;
            }
            case (R.id.more): { // 分享
                // The share button works only after showDetail has created the logo loader.
                if (logoView.imageLoader == null) return;
                if (taskHelper == null) {
                    // The popup is built once and reused, but the collect flag is rewritten before
                    // every show so it reflects the current subscribe state.
                    taskHelper = new SharePopup(this, clubDetail.map, handler);
                }
                clubDetail.map.put("collect", String.valueOf(clubDetail.is_subscribe));
                taskHelper.showWithParamsAndMode(clubDetail.map, true);
                break;
            }
            case (R.id.more2): { // 搜索
                Intent intent = new Intent(this, ClubDetailSearchActivity.class);
                intent.putExtra("from_gfid", clubDetail.from_gfid);
                intent.putExtra("club_id", clubDetail.club_id);
                intent.putExtra("title", clubDetail.club_name);
                startActivity(intent);
                break;
            }
            case (R.id.club_detail_custom_service): { // 客服

                // Card data for the chat screen, tagged with type_id "6" and the club's id, name
                // and logo.
                HashMap<String, String> custom = new HashMap<>();
                custom.put("type_id", "6");
                custom.put("id", clubDetail.club_id);
                custom.put("title", clubDetail.club_name);
                custom.put("pic", clubDetail.club_logo);
                ChatShare.startChatChecked(this, clubDetail.chat_id, 0, FormatUtils.parseInt(clubDetail.club_id), clubDetail.club_name, 0, "", custom);
                break;
            }
            case (R.id.club_detail_join): { // 入会
                // Joining is blocked unless the real-name check passes.
                if (HomeMenuNavigator.ensureRealName(this, false) == false) break;
                Intent intent = new Intent();
                intent.putExtra("club_id", clubDetail.club_id);
                intent.putExtra("club_name", clubDetail.club_name);
                intent.putExtra("club_project", clubDetail.project_json);
                intent.putExtra("member_join", clubDetail.member_join);
                intent.setClass(this, ClubMemberJoinActivity.class);
                startActivity(intent);
                break;
            }
            case (R.id.back): { // 返回
                closeActivity(false);
                break;
            }
            case (R.id.tab_set): // 打开切换界面
                // With no service types there is nothing to configure, so no popup is shown.
                if (clubDetail.type_array.size() == 0) {
                    break;
                }
                if (settingPopup != null) {
                    settingPopup.dismiss();
                    settingPopup = null;
                }
                // Any open popup is closed first, and the new one is placed just below the tab
                // strip, at the strip's screen y plus its height.
                settingPopup = ChannelFactory.showSubscribeMenu(this, clubDetail.setting_name, (DateTimeUtils.getViewY(tabScrollView) + tabScrollView.getHeight()));
                RecyclerView recyclerView = settingPopup.getContentView().findViewById(R.id.tab_list);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                // The adapter is built once over type_array and reused across openings, and it is
                // cleared after a change takes effect.
                if (typeMenuAdapter == null) {
                    typeMenuAdapter = new GfMenuSetItemAdapter(this, clubDetail.type_array, 1, R.string.subscribe_show_menu);
                }
                recyclerView.setAdapter(typeMenuAdapter);
                // Snapshot of the visible tabs taken before editing, compared on dismiss to see
                // whether anything changed.
                String title = buildShowKey(clubDetail.show_array);
                settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Rebuilds show_array from the type_array entries with is_show 0, keeping
                        // their order. Example: A(0), B(1), C(0) with service C gives [A, C] and
                        // pos 1.
                        clubDetail.show_array.clear();
                        int pos = 0;
                        String servicePos = null;
                        for (int i = 0; i < clubDetail.type_array.size(); i++) {
                            ClubDetailShow detailShow = clubDetail.type_array.get(i);
                            if (detailShow.is_show == 0) {
                                clubDetail.show_array.add(detailShow);
                                if (clubDetail.service_id.equals(detailShow.id)) {
                                    pos = clubDetail.show_array.size() - 1;
                                    servicePos = detailShow.id;
                                }
                            }
                        }
                        // The sector settings are sent on every dismiss, even when the visible
                        // tabs did not change.
                        ClubSectorSetter sectorSetter = new ClubSectorSetter(clubDetail);
                        sectorSetter.start();
                        // Keys differ when tabs are added, removed, reordered or renumbered, and
                        // only then are the tabs and content rebuilt.
                        String key = buildShowKey(clubDetail.show_array);
                        // 更新key和刷新
                        if (!title.equals(key)) {
                            clubDetail.service_pos = pos;
                            // If the current service was hidden, servicePos stays null and pos
                            // stays 0, so the first visible tab is chosen; if none are visible,
                            // the old id is kept.
                            clubDetail.service_id = servicePos != null ? servicePos : (clubDetail.show_array.isEmpty() ? clubDetail.service_id : clubDetail.show_array.get(pos).id);
                            refreshShowTabs();
                            updateServiceContent();
                            typeMenuAdapter.clear();
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    GfMenuSetItemAdapter typeMenuAdapter;

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case (0): { // 数据加载返回
                // arg1 0 means success; any other value shows the error state using the text in
                // msg.obj.
                int res = msg.arg1;
                if (res == 0) {
                    showDetail();
                    showState(0);
                } else {
                    showErrorState(res, msg.obj.toString());
                }
                // Clearing the lock allows onRetry and subscribing to start again.
                requestThread = null;
                if (dialog != null) dialog.dismiss();
                break;
            }
            // Besides a request to create a shortcut, this message is also sent by
            // updateServiceContent when in_pos is above 0; it needs the logo bitmap, so the logo
            // must have loaded.
            case (1): { // 创建桌面快捷方式
                Intent intent = new Intent(ClubDetailActivity.this, ShortCutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("club_id", clubDetail.club_id);
                intent.putExtra("isShortcut", true);
                ShortcutHelper.createShortcut(this, "qmddc_" + clubDetail.club_id, clubDetail.club_name, logoView.imageLoader.getBitmap(), intent);
                break;
            }
            // Sent by scrollTabTo while the strip has no width yet; it uses the service_pos
            // current at delivery time.
            case (2): { // 下拉条选择定位
                scrollTabTo(clubDetail.service_pos);
                break;
            }

            // arg1 holds the new subscribe state, and the count moves by one in the matching
            // direction.
            case (31): { // 关注成功
                if (dialog != null) dialog.dismiss();
                returnResult = true;
                clubDetail.is_subscribe = msg.arg1;
                clubDetail.subscribes += msg.arg1 == 1 ? 1 : -1;
                updateSubscribeState();
                DateTimeUtils.showToastText(this, msg.obj.toString());
                requestThread = null;
                break;
            }
            // On failure only the message is shown, and the subscribe state and count stay as they
            // were.
            case (32): { // 关注失败
                if (dialog != null) dialog.dismiss();
                DateTimeUtils.showToastText(this, msg.obj.toString());
                requestThread = null;
                break;
            }
        }
    }

    /**
     * 更新关注状态
     */
    public void updateSubscribeState() {
        // Uses views that showDetail looks up, so it must not run before the first showDetail.
        subscribeNumView.setText(DateTimeUtils.formatCount(clubDetail.subscribes));
        subscribeView.setText(clubDetail.is_subscribe == 1 ? R.string.subscribe_already : R.string.subscribe);
        subscribeIcon.setImageResource(clubDetail.is_subscribe == 1 ? R.drawable.subscribe_orange : R.drawable.subscribe_gray);
    }

    /**
     * 刷新顶端tab
     */
    private void refreshShowTabs() {
        // 设置服务
        if (clubDetail.show_array.size() == 0) {
            // With no visible services both the tab views and the tab items are removed;
            // updateServiceContent then clears the pager because the item list is empty.
            tabLayout.removeAllViews();
            tabPagerLayout2.clear();
            return;
        } else {
            tabLayout.removeAllViews();
            // With no current service, the first visible tab is selected.
            if (clubDetail.service_id == null) {
                clubDetail.service_pos = 0;
                clubDetail.service_id = clubDetail.show_array.get(0).id;
            }
            // The selection is set before replaceItems so the new items are drawn with the right
            // tab highlighted.
            tabPagerLayout2.selectedIndex = clubDetail.service_pos;
            tabPagerLayout2.selectedId = clubDetail.service_id;
            tabPagerLayout2.replaceItems(clubDetail.show_array, false);
        }
    }

    /**
     * 更新顶端服务内容
     */
    private void updateServiceContent() {
        // Without tab items the pager's views are cleared instead of being given shows.
        if (tabPagerLayout2 == null || tabPagerLayout2.items.size() == 0) {
            detailPager.clearViews();
            return;
        } else {
            detailPager.setShows(clubDetail.show_array);
            tabLayout.snapToScreen(clubDetail.service_pos);
            // A positive in_pos sends message 1 instead of notifying a tab.
            if (clubDetail.in_pos > 0) {
                handler.sendEmptyMessage(1);
            } else {
                // The id is taken again from the position so that service_id and service_pos stay
                // in agreement.
                clubDetail.service_id = clubDetail.show_array.get(clubDetail.service_pos).id;
                detailPager.onTabSelected(FormatUtils.parseInt(clubDetail.service_id));
            }
            scrollTabTo(clubDetail.service_pos);
        }
    }

    /**
     * 拼凑出id和show_no的key
     */
    private String buildShowKey(ArrayList<ClubDetailShow> showList) {
        // Example: shows (3, 1) and (5, 2) give ",3-1,5-2"; an empty list gives "".
        StringBuffer buffer = new StringBuffer();
        for (ClubDetailShow show : showList) {
            buffer.append(",");
            buffer.append(show.id);
            buffer.append("-");
            buffer.append(show.show_no);
        }
        return buffer.toString();
    }

    /**
     * 俱乐部详情
     */
    public void showDetail() {
        // -1 means no club data to show, so nothing is built.
        if (clubDetail.club_type_id == -1) {
            return;
        }

        // 设置标题，初始化
        if (tabLayout == null) {

            addHeadView(R.layout.club_detail_head);
            addHeadView(R.layout.horizontal_scrollview_rpic);
            addBottomView(R.layout.club_detail_bottom);
            detailView = findViewById(R.id.club_detail);
            nameView = findViewById(io.dcloud.base.R.id.tv_name);
            typeView = findViewById(R.id.tv_type);
            logoView = findViewById(R.id.iv_logo);
            subscribeView = findViewById(R.id.tv_subscribe);
            subscribeNumView = findViewById(R.id.tv_subscribe_num);
            subscribeIcon = findViewById(R.id.iv_subscribe);

            // Screen width minus 113 scaled units, e.g. 1080 − 3 × 113 = 741 at scale 3.
            availableWidth = AppState.screenWidth - (int) (AppState.screenScale * 113.0F);
            tabScrollView = findViewById(R.id.scroll_tab);
            LinearLayout tabPagerLayout = findViewById(R.id.tabPager);
            // Tab clicks go to selectService with the clicked position.
            tabPagerLayout2 = new StateTabAdapter(tabPagerLayout, this, new ItemClickListener() {
                @Override
                public void onItemClick(int viewIndex, int position) {
                    selectService(position);
                }
            });
            tabPagerLayout2.setDividerWithMargins(spacing * 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid,0,0);
            tabPagerLayout2.setStyle(spacing, spacing*47/10, R.style.textsize_45px, R.style.textsize_51px_bold,
                    R.color.black_28292a, R.color.red_FE5100, 0,0);
            tabLayout = findViewById(R.id.view_pager);
            // The pager is built on the page layout and shares lifecycleHelper with this page.
            detailPager = new ClubShowManager(tabLayout, this, lifecycleHelper);


        }

        // 设置logo
        if (logoView.imageLoader == null) { // 第一次创建
            // The logo loader is created once at a 60-unit square size, and later calls only
            // change its URL.
            int logoSize = (int) (AppState.screenScale * 60.0F);
            ImageRequest2 adRequest = new ImageRequest2(logoSize, logoSize).setCacheKeys(tabPagerLayout2.pendingLoads);
            logoView.imageLoader = new ImageRequest(this, adRequest).into(logoView);
        }
        logoView.imageLoader.url(clubDetail.club_logo).build();

        // 设置俱乐部名称  将drawable加入span里面
        int dimen = (int) (AppState.screenScale * 15.0F);
        ImageSpan imgSpan = new ImageSpan(this, R.drawable.arrow_right_gray_45x45, ImageSpan.ALIGN_BASELINE);
        Drawable drawable = imgSpan.getDrawable();
        drawable.setBounds(0, 0, dimen, dimen);
        //将ImageSpan加入SpannableString里面
        SpannableString imageSpanStr = SpannableString.valueOf(clubDetail.club_name + getString(R.string.space_cn_half) + getString(R.string.space_cn) + "  -");
        imageSpanStr.setSpan(imgSpan, imageSpanStr.length() - 1, imageSpanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        nameView.setText(imageSpanStr);

        typeView.setText(clubDetail.club_show_type);

        // 设置底边状态状态
        updateSubscribeState();

        // 刷新顶端tab
        refreshShowTabs();

        // 更新顶端服务内容
        updateServiceContent();
    }

    public void selectService(int pos) {
        // Selecting the tab that is already current does nothing.
        if (clubDetail.service_pos == pos) return;
        if (clubDetail.show_array == null || clubDetail.show_array.size() < pos) return;
        // The previous position is saved in old_type_pos before it is overwritten.
        clubDetail.old_type_pos = clubDetail.service_pos;
        clubDetail.service_pos = pos;
        clubDetail.service_id = clubDetail.show_array.get(pos).id;
        tabLayout.snapToScreen(clubDetail.service_pos);
        detailPager.onTabSelected(FormatUtils.parseInt(clubDetail.service_id));
        scrollTabTo(pos);
    }

    private void scrollTabTo(int tabPos) {
        // A width of 0 means the strip is not laid out yet, so message 2 retries after 500 ms.
        if (tabScrollView.getWidth() == 0) {
            handler.sendEmptyMessageDelayed(2, 500);
            return;
        }
        // Adds up the widths of the earlier tabs and their dividers, then subtracts half the spare
        // width to centre the tab. Example: widths 200, divider 20, tabPos 2, availableWidth 741
        // gives 440 − 270 = 170.
        int distance = 0;
        for (int i = 0; i < tabPos; i++) { // 前几项的总长度
            distance += clubDetail.show_array.get(i).width;
            distance += tabPagerLayout2.dividerWidth;
        }
        int width = clubDetail.show_array.get(tabPos).width;
        distance = distance - (availableWidth - width) / 2; // 减去已使用的位置，留中间位置
        // Tabs near the start would give a negative offset, so the offset is clamped to 0.
        if (distance < 0) distance = 0;
        tabScrollView.scrollTo(distance, 0);
    }

    @Override
    public void onSearch(String content) {
        // Only state 3 triggers any routing; other states are ignored.
        JSONObject jsonObject = JsonBeanUtil.parseJsonObject(content);
        int state = JsonBeanUtil.getInt(jsonObject, "state");

        String type = JsonBeanUtil.getString(jsonObject, "type");
        // For state 3 the club info module is always told first, and then the module matching type
        // is also told.
        if(state == 3 && detailPager != null){
            if(detailPager != null && detailPager.clubInfoModule != null){
                detailPager.clubInfoModule.onItemDeleted(jsonObject);
            }

            // Each listed type goes to one module, and types not listed, such as "9" or "10",
            // reach only the club info module.
            switch (type) {
                case "1":
                    if(detailPager != null && detailPager.showModule != null){
                        detailPager.showModule.onDataUpdate(jsonObject);
                    }
                    break;

                case "2":
                    if(detailPager != null && detailPager.topicModule != null){
                        detailPager.topicModule.onDataUpdate(jsonObject);
                    }
                    break;

                case "3":
                    if(detailPager != null && detailPager.memberModule != null){
                        detailPager.memberModule.onDataUpdate(jsonObject);
                    }
                    break;
                case "4":
                    if(detailPager != null && detailPager.statModule != null){
                        detailPager.statModule.onItemDeleted(jsonObject);
                    }
                    break;
                case "5":
                    if(detailPager != null && detailPager.albumModule != null){
                        detailPager.albumModule.removeDataItem(jsonObject);
                    }
                    break;

                case "6":
                    if(detailPager != null && detailPager.screenModule != null){
                        detailPager.screenModule.onVideoStateChanged(jsonObject);
                    }
                    break;

                case "7":
                    if(detailPager != null && detailPager.videoModule != null){
                        detailPager.videoModule.onItemDeleted(jsonObject);
                    }
                    break;

                case "8":
                    if(detailPager != null && detailPager.noticeModule != null){
                        detailPager.noticeModule.onJsonReceived(jsonObject);
                    }
                    break;
                case "11":
                    if(detailPager != null && detailPager.walletModule != null){
                        detailPager.walletModule.removeDataItem(jsonObject);
                    }
                    break;
            }

        }
    }
}
