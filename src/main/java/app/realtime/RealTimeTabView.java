/*
 * Shows real-time info by category: a horizontal strip of tabs above a paging MyScrollLayout that
 * holds one RealtimeInfoFragment page per category. onRetry starts a RealtimeInfoLoader that fills
 * info and replies with what 0. onMessage then hands info.data to the tab adapter, and setupTabs
 * builds the pages once. Tapping a tab goes through selectTab to snap the pager. Page changes
 * reported by the pager's listener move the highlight, recentre the strip, record the category in
 * info and load the page if it is empty. loadThread guards against a second load and is cleared
 * when the reply arrives.
 */
package app.realtime;

import android.app.Activity;
import android.os.Message;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoTabInfo;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import app.api.JsonBeanUtil;

import java.util.ArrayList;

import app.ui2.ItemClickListener;
import app.ui2.SharePopup;

import org.json.JSONObject;

import app.ui.gallery.RealtimeTabAdapter;

import app.realtime2.RealtimeInfoLoader;

public class RealTimeTabView extends RetryBaseLayout{
    public String tag = RealTimeTabView.class.getSimpleName();
    MyScrollLayout tabLayout;
    int selectedTab;
    //屏幕宽度
    int screenWidth;
    //分类栏水平滚动视图
    private android.widget.HorizontalScrollView scrollView;
    //Tab容器
    LinearLayout tabContainer;
    //Tab适配器
    RealtimeTabAdapter tabAdapter;
    RTInfoInfo info = new RTInfoInfo();
    /**
     * Index of the page whose category is recorded in info; it starts at 0 and is updated only by
     * the pager listener.
     */
    int currentIndex = 0;
    ItemClickListener tabListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position, int type) {
            selectTab(position);
        }
    };
    Thread loadThread;
    AdTimer callback;

    public RealTimeTabView(Activity activity, AdTimer callback){
        super(activity, R.layout.view_pager);
        addHeadView(R.layout.horizontal_scrollview);
        setRootBackground(R.color.gray_f7f7f9);
        this.callback = callback;
        initViews();
    }

    public void initViews(){
        // -1 is the initial selection handed to the tab adapter below.
        selectedTab = -1;
        screenWidth = AppState.screenWidth;
        scrollView = (android.widget.HorizontalScrollView) findView(R.id.scroll_tab);
        // The strip height is 3.5 times padding and its top margin a tenth of padding, both in
        // integer arithmetic: padding 20 gives 70 and 2.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,padding*35/10);
        param.topMargin = padding/10;
        scrollView.setLayoutParams(param);
        scrollView.setPadding(padding*3/2, 0, 0, 0);

        tabContainer = (LinearLayout) findView(R.id.tabPager);
        tabAdapter = new RealtimeTabAdapter(tabContainer, activity,tabListener, selectedTab);
        tabAdapter.setDividerWithMargins(padding*4, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabLayout = (MyScrollLayout) findView(R.id.view_pager);
    }

    private void scrollToTab(int index){
        // w becomes the left edge of the tab: the widths of all earlier tabs plus one divider
        // after each.
        int w = 0;
        for(int i=0;i<index;i++){
            RTInfoTabInfo item = (RTInfoTabInfo) tabAdapter.items.get(i);
            w += item.width+tabAdapter.dividerWidth;
        }
        int width = ((RTInfoTabInfo) tabAdapter.items.get(index)).width;
        //让该分类Tab位于屏幕中央
        int x = w-(screenWidth-width)/2;
        int scrollX = x>=0?x:0;
        scrollView.scrollTo(scrollX, 0);
    }

    private void setupTabs(){
        // Pages are built only once. With no tabs, or with pages already in the pager, it shows
        // state 1 and returns, so a repeated load adds no duplicate pages.
        if(tabAdapter==null || tabAdapter.items.size()==0 || tabLayout.getChildCount()>0) {
            setState(1);
            return;
        }
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                // The highlight is synced before the currentIndex check, so it follows the pager
                // even when the recorded category does not change.
                if(tabAdapter.selectedIndex!=newScreen) {
                    int oldIndex = tabAdapter.selectedIndex;
                    tabAdapter.selectedIndex = newScreen;
                    tabAdapter.refreshItem(oldIndex);
                    tabAdapter.refreshItem(newScreen);
                    scrollToTab(newScreen);
                }
                // Only an actual change of page updates the category in info and calls
                // loadIfEmpty.
                if(currentIndex==newScreen)return;
                currentIndex = newScreen;
                info.type_id = ((RTInfoTabInfo)tabAdapter.items.get(newScreen)).id;
                info.type_name = ((RTInfoTabInfo)tabAdapter.items.get(newScreen)).name;
                if(((RTInfoTabInfo)tabAdapter.items.get(newScreen)).type_view!=null)((RTInfoTabInfo)tabAdapter.items.get(newScreen)).type_view.loadIfEmpty();
            }
        });

        int index = 0;
        for(RTInfoTabInfo type:(ArrayList<RTInfoTabInfo>)tabAdapter.items){
            // Each category owns its page through type_view. Only the page at the selected index
            // loads now; the others wait for loadIfEmpty when they are reached.
            type.type_view = new RealtimeInfoFragment(activity, type, callback);
            tabLayout.addView(type.type_view.getView());
            if(index==tabAdapter.selectedIndex)type.type_view.loadIfEmpty();
            index++;
        }
        tabLayout.snapToScreen(tabAdapter.selectedIndex);
        setState(0);
    }

    public void onShow() {
        // With no tabs and no load running, showing the view starts the load. The current page, if
        // built, calls loadIfEmpty.
        if(tabAdapter.items.size()==0 && loadThread==null) {
            onRetry();
        }
        if(currentIndex<tabAdapter.items.size() && ((RTInfoTabInfo)tabAdapter.items.get(currentIndex)).type_view!=null)((RTInfoTabInfo)tabAdapter.items.get(currentIndex)).type_view.loadIfEmpty();
    }

    public void onHide() {

    }

    public void selectTab(int index){
        // idPositions maps the clicked position to a page index, and a position with no entry is
        // ignored.
        if(tabAdapter==null || tabAdapter.idPositions.get(index)==null) return;
        int selectedIndex = tabAdapter.selectedIndex;
        tabAdapter.selectedIndex = (Integer) tabAdapter.idPositions.get(index);
        //刷新这两项Tab，重新绘制
        tabAdapter.refreshItem(selectedIndex);
        tabAdapter.refreshItem(tabAdapter.selectedIndex);
        tabLayout.snapToScreen(tabAdapter.selectedIndex);
        scrollToTab(tabAdapter.selectedIndex);
    }

    @Override
    public void onMessage(Message msg) {
        if(msg.what==0) {
            // The wait dialog from onRetry is closed on every reply. setupTabs runs even after a
            // failure and then shows state 1 if there are no tabs.
            if(dialog!=null)dialog.dismiss();
            if(msg.arg1==0) tabAdapter.setItems(info.data);
            setupTabs();
            loadThread = null;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if(tabAdapter!=null) {
            tabAdapter.clear();
        }
    }

    @Override
    public void onRetry() {
        // A call during a load is ignored. Any old dialog is dismissed before the new one is
        // shown, so dialogs do not stack.
        if(loadThread!=null) return;
        if(dialog!=null)dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(activity);
        loadThread = new RealtimeInfoLoader(info, handler, 0);
        loadThread.start();
    }

    public void updateState(JSONObject playerObject) {
        int status = JsonBeanUtil.getInt(playerObject,"state");
        // Only state 3 is forwarded, and only to pages that have been built.
        if(status!=3) return;
        for(RTInfoTabInfo type:(ArrayList<RTInfoTabInfo>)tabAdapter.items){
            if(type.type_view==null) continue;
            type.type_view.onStateChanged(playerObject);
        }
    }

    /**
     * Called with the share count that a share screen returns (request 1047, extra "num"): adds it
     * to the shared row of the selected page (RealtimeInfoAdapter.updateShareNum).
     */
    public void seekPlayer(int second) {
        // Needs the selected index in range, its page built and its share popup showing.
        if(tabAdapter.selectedIndex<0 || tabAdapter.items.size()<=tabAdapter.selectedIndex) return;
        RTInfoTabInfo tabInfo = (RTInfoTabInfo) tabAdapter.items.get(tabAdapter.selectedIndex);
        if(tabInfo==null || tabInfo.type_view==null) return;
        SharePopup shareWindow = tabInfo.type_view.adapter.shareDialog;
        if(shareWindow==null || !shareWindow.isShowing()) return;
        // The argument goes to updateShareNum unchanged.
        tabInfo.type_view.adapter.updateShareNum(second);
    }

}
