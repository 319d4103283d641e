/*
 * Keeps one page view per menu id inside a scrolling layout, creating each page the first time its
 * id is passed to addMenuItem. It records each page under its id in two places: the view itself
 * and the child index it was given. setMenus and refreshMenus store a new menu list, clear the
 * layout's children and run every bean through addMenuItem. selectType returns a page's index and
 * tells that page it is being shown, while deselectType scrolls some pages back to the top.
 * recycle and resume forward dismiss or stop calls to whichever pages exist; a page's field, its
 * view and its index are always recorded together.
 */
package home.menu;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.ClubActivity;
import cn.pelranor.zsyl.qmdd.activity.HomeSearchTabView;
import cn.pelranor.zsyl.qmdd.activity.PersonalHomeView;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.xq.MoodFeedView;

import app.contacts.CrowdView;
import app.contacts.FriendListView;
import app.contacts.InfoTab;
import app.contacts.OrderTab;
import app.chat.AiChatPage;
import app.ddy.DdyHomeView;
import app.realtime.HomeRealTimeView;
import app.text.FormatUtils;
import app.ui.GfMenuTabView;
import subscribe.ui.SubscribeTabPage;

import java.util.ArrayList;
import java.util.Iterator;

public class MenuTabManager {
	/**
	 * Maps a menu id to its page view. Only addMenuItem writes here, and nothing in this class
	 * removes entries.
	 */
	public SparseArray viewsByType = new SparseArray();
	/**
	 * Maps a menu id to the child index its view had in tabLayout when it was added.
	 */
	public SparseArray positionsByType = new SparseArray();
	/**
	 * Holds a copy of the last non-empty menu list, which addMissingMenus replays.
	 */
	public ArrayList menuItems = new ArrayList();
	public HomeSearchTabView topMenuTab;
	public InfoTab infoTab;
	public MoodFeedView reviewTab;
	public FriendListView recordTab;
	public CrowdView historyTab;
	public GfMenuTabView shopTab;
	public PersonalHomeView titleTab;
	public AiChatPage groupTab;
	public DdyHomeView couponTab;
	public ClubActivity eventTab;
	public HomeRealTimeView serviceTab;
	public OrderTab orderTab;
	public SubscribeTabPage promoTab;
	public Activity activity;
	Bundle savedState;
	MyScrollLayout tabLayout;
	AdTimer listener;
	public MenuTabManager(MyScrollLayout container, Activity activity, Bundle savedState, AdTimer listener) {
		super();
		this.tabLayout = container;
		this.activity = activity;
		this.savedState = savedState;
		this.listener = listener;
	}

	/**
	 * Creates a page only for the ids listed in the switch. Any other id leaves itemView null, so
	 * nothing is recorded. An id that is already in viewsByType is skipped entirely, so calling
	 * this again never re-adds or re-indexes an existing page.
	 */
	private void addMenuItem(HomeMenuBean homeMenubean) {
		int itemId = FormatUtils.parseInt(homeMenubean.id);
		String header = homeMenubean.name;
		View itemView = (View) viewsByType.get(itemId);
		if (itemView == null) {
			switch (itemId) {
			case 60:
				if (recordTab == null) {
					recordTab = new FriendListView(activity);
					itemView = recordTab.getView();
				}
				break;

			case 61:
				if (historyTab == null) {
					historyTab = new CrowdView(activity);
					itemView = historyTab.getView();
				}
				break;

			case 62:
				if (reviewTab == null) {
					reviewTab = new MoodFeedView(activity);
					itemView = reviewTab.getView();
				}
				break;
			case 26:
				if (couponTab == null) {
					couponTab = new DdyHomeView(activity);
					itemView = couponTab.getView();
				}
				break;
			case 28:
				if (titleTab == null) {
					// Only this page receives the bean's name.
					titleTab = new PersonalHomeView(activity, header);
					itemView = titleTab.getView();
				}
				break;

			case 161:
				if (eventTab == null) {
					// Passes the layout's current height. Before the layout has been measured,
					// Android reports this as 0.
					eventTab = new ClubActivity(activity, listener, tabLayout.getHeight());
					itemView = eventTab.getView();
				}
				break;
			case 163:
				if (serviceTab == null) {
					serviceTab = new HomeRealTimeView(activity, listener);
					itemView = serviceTab.getView();
				}
				break;

			case 162:
				if (promoTab == null) {
					promoTab = new SubscribeTabPage(activity);
					itemView = promoTab.getView();
				}
				break;

			case 122:
				if (shopTab == null) {
					shopTab = new GfMenuTabView(savedState, activity, listener);
					itemView = shopTab.getView();
				}
				break;

			case 171:
				if (orderTab == null) {
					orderTab = new OrderTab(activity);
					itemView = orderTab.getView();
				}
				break;
			case 23:
				if (topMenuTab == null) {
					topMenuTab = new HomeSearchTabView(activity, listener);
					itemView = topMenuTab.getView();
					topMenuTab.reloadTabs();
				}
				break;
			case 24:
				if (infoTab == null) {
					infoTab = new InfoTab(activity, listener);
					itemView = infoTab.getView();
				}
				break;
			case 192:
				if (groupTab == null) {
					groupTab = new AiChatPage(activity);
					itemView = groupTab.getView();
				}
				break;
			default:
				break;
			}
			if (itemView != null) {
				// The index is read before addView, so it equals the new child's position. With
				// two children already present, the new page is stored as 2.
				positionsByType.put(itemId, tabLayout.getChildCount());
				tabLayout.addView(itemView);
				viewsByType.put(itemId, itemView);
			}
		}
	}

	/**
	 * Calls dismissDialog on each of the thirteen page fields that has been created. The null
	 * checks skip pages whose ids never appeared.
	 */
	public void recycle() {
		if (topMenuTab != null) {
			topMenuTab.dismissDialog();
		}
		if (infoTab != null) {
			infoTab.dismissDialog();
		}
		if (orderTab != null) {
			orderTab.dismissDialog();
		}
		if (reviewTab != null) {
			reviewTab.dismissDialog();
		}
		if (recordTab != null) {
			recordTab.dismissDialog();
		}
		if (historyTab != null) {
			historyTab.dismissDialog();
		}
		if (shopTab != null) {
			shopTab.dismissDialog();
		}
		if (titleTab != null) {
			titleTab.dismissDialog();
		}
		if (groupTab != null) {
			groupTab.dismissDialog();
		}
		if (couponTab != null) {
			couponTab.dismissDialog();
		}
		if (eventTab != null) {
			eventTab.dismissDialog();
		}
		if (serviceTab != null) {
			serviceTab.dismissDialog();
		}
		if (promoTab != null) {
			promoTab.dismissDialog();
		}
	}

	/**
	 * Only four pages are touched here: the shop, top menu, coupon and service pages. The others
	 * are left as they are.
	 */
	public void resume() {
		if (shopTab != null) {
			shopTab.stopContentAdapter();
		}
		if (topMenuTab != null) {
			topMenuTab.clearTabs();
		}
		if (couponTab != null) {
			couponTab.onHide();
		}
		if (serviceTab != null) {
			serviceTab.stopAds();
		}
	}

	/**
	 * A null or empty list changes nothing. Otherwise the layout's children are removed and each
	 * bean goes through addMenuItem, which adds views only for ids not already recorded in
	 * viewsByType.
	 */
	public void setMenus(ArrayList menus) {
		if (menus == null || menus.size() == 0) {
			return;
		}
		menuItems.clear();
		menuItems.addAll(menus);
		tabLayout.removeAllViews();
		Iterator itr = menuItems.iterator();
		while (itr.hasNext()) {
			HomeMenuBean homeMenubean = (HomeMenuBean) itr.next();
			addMenuItem(homeMenubean);

		}
	}

	/**
	 * Returns -1 for an id that addMenuItem never recorded; otherwise it returns the stored child
	 * index. For example, selecting 60 while the shop page exists first stops the shop's content
	 * adapter, then calls onResume on the record page, then returns its index.
	 */
	public int selectType(int menuId) {
		Integer posIndex = (Integer) positionsByType.get(menuId);
		if (posIndex == null) {
			return -1;
		}
		View typeView = (View) viewsByType.get(menuId);
		if (typeView == null) {
			return -1;
		}
		if (menuId != 122 && shopTab != null) {
			shopTab.stopContentAdapter();
		}
		switch (menuId) {
		case 1:
			eventTab.stopListening();
			break;
		case 2:
			serviceTab.retry();
			break;
		case 3:
			promoTab.reloadSectors();
			break;
		case 23:
			topMenuTab.reloadTabs();
			break;
		case 24:
			infoTab.loadMenus();
			break;
		case 26:
			if (couponTab != null) {
				couponTab.resumeAreaLoad();
			}
			break;
		case 60:
			if (recordTab != null) {
				recordTab.onResume();
			}
			break;
		case 61:
			if (historyTab != null) {
				historyTab.onResume();
			}
			break;
		case 62:
			if (reviewTab != null) {
				reviewTab.onShow();
			}
			break;
		case 28:
			// The page receives the layout's current height before it refreshes.
			titleTab.setPersonalViewHeight(tabLayout.getHeight());
			titleTab.refreshOnShow();
			break;
		case 161:
			if (eventTab != null) {
				eventTab.stopListening();
			}
			break;
		case 163:
			if (serviceTab != null) {
				serviceTab.retry();
			}
			break;
		case 162:
			if (promoTab != null) {
				promoTab.reloadSectors();
			}
			break;
		case 122:
			shopTab.reloadMenu();
			break;
		case 171:
			if (orderTab != null) {
				orderTab.onResumeState();
			}
			break;
		case 192:
			groupTab.ensureHistoryLoaded();
			break;
		default:
			break;
		}
		return posIndex;
	}

	/**
	 * Only ids 60, 61, 62 and 171 react, by scrolling their page to the top. Other ids, and ids
	 * never added, do nothing.
	 */
	public void deselectType(int menuId) {

		Integer posIndex = (Integer) positionsByType.get(menuId);
		if (posIndex == null) {
			return;
		}
		View typeView = (View) viewsByType.get(menuId);
		if (typeView == null) {
			return;
		}
		switch (menuId) {
		case 60:
			if (recordTab != null) {
				recordTab.scrollToTop();
			}
			break;
		case 61:
			if (historyTab != null) {
				historyTab.scrollToTop();
			}
			break;
		case 62:
			if (reviewTab != null) {
				reviewTab.scrollToTop();
			}
			break;
		case 171:
			if (orderTab != null) {
				orderTab.scrollToTop();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Follows the same steps as setMenus: it ignores a null or empty list, then copies the list,
	 * clears the children and runs each bean through addMenuItem.
	 */
	public void refreshMenus(ArrayList menuList) {
		if (menuList == null || menuList.size() == 0) {
			return;
		}
		menuItems.clear();
		menuItems.addAll(menuList);
		tabLayout.removeAllViews();
		Iterator itr = menuItems.iterator();
		while (itr.hasNext()) {
			HomeMenuBean homeMenubean = (HomeMenuBean) itr.next();
			addMenuItem(homeMenubean);
		}
	}

	public void addMissingMenus() {
		// tabs are only rebuilt while at most one view has been added
		if (tabLayout.getChildCount() > 1) {
			return;
		}
		// Ids that are already recorded are skipped by addMenuItem, so only pages not yet created
		// are added.
		for (Iterator itr = menuItems.iterator(); itr.hasNext(); ) {
			HomeMenuBean homeMenubean = (HomeMenuBean) itr.next();
			addMenuItem(homeMenubean);
		}
	}
}
