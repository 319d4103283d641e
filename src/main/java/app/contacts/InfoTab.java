package app.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.R.id;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import app.basetype.LogoBadgeAdapter;
import app.basetype.StateTabAdapter;
import app.task.MenuLoader;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import home.menu.MenuTabManager;

import java.util.ArrayList;

public class InfoTab extends BaseLayoutHelper{

    /** Menu tab controller. */
    public  MenuTabManager pagerController;
    private MyScrollLayout viewPager;
    /**
     * Static, so the selection is shared across instances. Both fields start at the same value, so
     * the first applyTabState reselects nothing.
     */
    public static int currentTab = 0xAB;
    int selectedTab = 0xAB;
	String leftCode = "90";
	String rightCode = "75";
	ArrayList menuItems;
    public Thread loadThread;
    public final String tag = InfoTab.class.getSimpleName();
    public boolean loaded =true;
	StateTabAdapter leftMenuAdapter;
	LogoBadgeAdapter rightMenuAdapter;
	Context context;

	public InfoTab(Activity activity, AdTimer adTimer) {
		super(activity, R.layout.view_pager);
		addHeadView(R.layout.horizontal_menu2);
		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        context=activity;
		initTabs(adTimer);
        // The retry button routes to onClick, which reloads the menus.
        retryButton.setOnClickListener(this::onClick);
	}

	/**
	 * Selects the given tab in the left menu.
	 */
	private void saveTab(int tab) {
		int index = leftMenuAdapter.indexOf(String.valueOf(tab));
		leftMenuAdapter.select(index);
	}
	
	private void initTabs(AdTimer timer) {
		LinearLayout mLayout = (LinearLayout) findView(R.id.linear_left);
		leftMenuAdapter = new StateTabAdapter(mLayout, context, new ItemClickListener() {
			@Override
			public void onItemClick(int type, int index) {
				selectedTab = FormatUtils.parseInt(((HomeMenuBean) menuItems.get(index)).id);
				// Tapping the current tab again deselects its type instead of switching pages.
				// allowReselect below makes this reachable.
				if(currentTab == selectedTab) {
                    pagerController.deselectType(selectedTab);
                    return;
                }
                pagerController.addMissingMenus();
                currentTab = selectedTab;
                // Every tab except 62 turns the review tab's chat bar on, if that tab exists.
                if(currentTab !=62) if (pagerController.reviewTab != null) pagerController.reviewTab.toggleChatBar(true);
                viewPager.setToScreen(index);
                pagerController.selectType(selectedTab);
			}
		});
        leftMenuAdapter.allowReselect=true;
        leftMenuAdapter.setDividerWithMargins(padding,cn.pelranor.zsyl.qmdd.zxing.R.color.lucid,0,0);
        leftMenuAdapter.setStyle(padding,padding*4,R.style.textsize_48px,R.style.textsize_51px_bold,R.color.black_333333,R.color.red_FE5100,0,0);
        viewPager = (MyScrollLayout) findView(R.id.view_pager);
		pagerController =new MenuTabManager(viewPager,activity,null, timer);
		menuItems = MenuLoader.loadMenus(0, leftCode, false, null, 0);
		leftMenuAdapter.replaceItems(menuItems,false);
        pagerController.refreshMenus(menuItems);

		LinearLayout rLayout = (LinearLayout) findView(R.id.linear_right);
		rightMenuAdapter = new LogoBadgeAdapter(rLayout,activity);
		rightMenuAdapter.setItems(MenuLoader.loadMenus(0, rightCode, true, null, 0));

	}

	public void loadMenus(){
		// Loads only when the pager has no menus and no load is running. The tab state is still
		// applied on every call.
		if (pagerController.menuItems.size() == 0&&loadThread==null) {
			loadThread = new MenuLoader(leftCode, handler,0,true);
			loadThread.start();
		}
		applyTabState();
	}

	@Override
    public void onMessage(Message msg) {
        if(msg.what==0){
            // Rebuilds both the left menu and the pager from MenuLoader. Then it clears loadThread
            // so a retry can load again.
            menuItems = MenuLoader.loadMenus(0, leftCode, false, null, 0);
            leftMenuAdapter.replaceItems(menuItems,false);
            pagerController.refreshMenus(menuItems);
            applyTabState();
            loadThread = null;
        }
	}

	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.retry){
			loadMenus();
		}
	}

    public void refreshMenus() {
        leftMenuAdapter.setHidden("171", UserInfoLauncher.unreadNotifications);
        // Tab 62's count is friend requests plus group invites.
        leftMenuAdapter.setHidden("62", UserInfoLauncher.unreadFriendRequests + UserInfoLauncher.unreadGroupInvites);
        rightMenuAdapter.setBadge("60", UserInfoLauncher.unreadOrders);
        rightMenuAdapter.setBadge("135", UserInfoLauncher.unreadReplies);
        if(pagerController.reviewTab != null && currentTab == 62) {
            pagerController.reviewTab.updateCareerBadge();
        }
    }

    /** Apply the saved tab state. */
    public void applyTabState() {
        // Restores the left-menu highlight when the stored selection differs from the static tab.
        if (currentTab != selectedTab) {
            saveTab(currentTab);
        }
        // A selectedTab of 0 falls back to type 171.
        pagerController.selectType(selectedTab == 0 ? 171 : selectedTab);
        refreshMenus();
    }
}
