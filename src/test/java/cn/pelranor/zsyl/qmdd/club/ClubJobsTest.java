package cn.pelranor.zsyl.qmdd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.club.detail.ClubListPage;
import app.ui.GfMenuTabView;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.report.ReportActivity;

import java.util.List;

import stub.server.ClubHandlers;
import stub.server.SocialHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's club jobs, entered from the main screen's menu as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp")
public class ClubJobsTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void menu15ListsTheClubsAndARowOpensTheClub() throws Exception {
        driver.openMenu("15", "Clubs");
        ClubListActivity clubs = driver.next(ClubListActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Harbour Swimming School");
        assertTrue(rows.toString(), rows.contains("Riverside Football Club"));
        assertTrue(driver.texts().contains("Clubs"));
        // A reload, as a filter choice makes, shows each club once.
        AdapterView<?> list = clubs.findViewById(R.id.refresh_listview);
        int shown = list.getAdapter().getCount();
        clubs.onRetry();
        driver.waitFor("the list loaded again", () -> clubs.loadThread == null);
        assertEquals(shown, list.getAdapter().getCount());

        // The list's search finds a club by a word of its name.
        driver.tap("Search");
        driver.next(ClubListSearchActivity.class);
        driver.type(R.id.search_edit, "harbour");
        ((android.widget.EditText) driver.current.findViewById(R.id.search_edit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        List<String> found = driver.waitForRow(R.id.refresh_listview, "Harbour Swimming School");
        assertTrue(found.toString(), !found.contains("Riverside Football Club"));
        driver.current = clubs;

        // Following a club from its row is kept by the server and the row turns to "followed".
        JobDriver.tapIn(JobDriver.rowView(list, "Riverside Football Club"), "Subscribe");
        String followed = driver.current.getString(R.string.subscribe_already);
        driver.waitForRowIn(list, followed);
        assertTrue(ClubHandlers.FOLLOWS.values().stream().anyMatch(f -> f.contains("9:501")));

        driver.clickRow(list, "Harbour Swimming School");
        driver.next(ClubDetailActivity.class);
        driver.waitFor("the club's home", () -> driver.texts().stream().anyMatch(t -> t.startsWith("Harbour Swimming School")));
        driver.idle(10);
        driver.assertHeaderRow(R.id.more2, R.id.more);

        // A club's events module (sector 5 of get_club_home) lists that club's activities by type.
        driver.tap("Back");
        driver.back(clubs);
        driver.clickRow(list, "Riverside Football Club");
        ClubDetailActivity club = driver.next(ClubDetailActivity.class);
        Intent riverside = club.getIntent();
        driver.waitFor("the events module", () -> club.detailPager != null && club.detailPager.showModule != null
                && club.detailPager.showModule.getRootView().findViewById(R.id.refresh_listview) != null);
        driver.waitForRowIn(club.detailPager.showModule.getRootView().findViewById(R.id.refresh_listview), "Spring Fun Run");
        // Its ranking module (sector 6), when its tab is chosen, lists the club's members (get_club_rank).
        club.detailPager.onTabSelected(6);
        driver.waitForRowIn(club.detailPager.rankModule.getRootView().findViewById(R.id.refresh_listview), "Lin");
        // Its newest (-1), live (3), shop (7), videos (19), venues (26), courses (165) and news (2) modules list the club's
        // messages, broadcasts, goods, videos, places, courses and news.
        club.detailPager.onTabSelected(-1);
        AdapterView<?> newest = club.detailPager.clubInfoModule.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(newest, "New season kit has arrived");
        // A message, tapped, opens the page of its sector's kind: a News message its news item's article.
        JobDriver.tapIn(JobDriver.rowView(newest, "New season kit has arrived"), "New season kit has arrived");
        assertEquals("pages/index/information/inforDetail?backClose=1&id=971", app.mall.MallHomePageTest.openedPage(club));
        // The page's search finds the club's messages by a word of their title (search_club_msg).
        driver.tap("Search");
        ClubDetailSearchActivity search = driver.next(ClubDetailSearchActivity.class);
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("kit");
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        driver.waitForRow(R.id.refresh_listview, "New season kit has arrived");
        // Cleared, a second word lists only its own rows: none, so the empty state, not the kit row.
        driver.tap("Clear");
        driver.type(R.id.search_edit, "trophy");
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        driver.waitFor("the empty state", () -> driver.texts().contains("No messages found"));
        assertEquals(List.of(), driver.rowTexts(R.id.refresh_listview));
        driver.current = club;

        // The Live tab, tapped, shows the club's lives two cards to a row (the grid, as the page opens it).
        JobDriver.tapIn(club.findViewById(R.id.tabPager), "Live");
        AdapterView<?> lives = club.detailPager.albumModule.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(lives, "Sunday League Live");
        View row = JobDriver.rowView(lives, "Sunday League Live");
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        View first = row.findViewById(R.id.item1), second = row.findViewById(R.id.item2);
        assertTrue(first.getRight() <= second.getLeft() && ((View) row.findViewById(R.id.iv_pic2).getParent()).getParent() == second);
        assertEquals("City Cup Final Live", ((android.widget.TextView) second.findViewById(R.id.tv_title2)).getText() + " " + ((android.widget.TextView) second.findViewById(R.id.living2)).getText());
        // Its card opens the live, whose tabs (Live, Chat, Ranks, Shop) mark the chosen one with a thin line at its foot.
        JobDriver.tapIn(second, "City Cup Final");
        cn.pelranor.zsyl.qmdd.live.LiveDetailActivity live = driver.next(cn.pelranor.zsyl.qmdd.live.LiveDetailActivity.class);
        driver.waitFor("the live's tabs", () -> StartDriver.find(live.findViewById(R.id.tabPager), "Shop") != null && live.findViewById(R.id.tabPager).getHeight() > 0);
        View tab = (View) StartDriver.find(live.findViewById(R.id.tabPager), "Shop").getParent(), line = tab.findViewById(R.id.line);
        assertTrue(line.getHeight() > 0 && line.getHeight() < tab.getHeight() / 4 && line.getBottom() == tab.getHeight());
        driver.current = club;
        // The grid / list switch shows its picture from the start; tapped, it lists one live a row.
        android.widget.ImageView change = club.detailPager.albumModule.getRootView().findViewById(R.id.iv_change);
        assertTrue(change.getDrawable() != null);
        JobDriver.tapIn(club.detailPager.albumModule.getRootView(), "List");
        assertTrue(JobDriver.rowView(lives, "Sunday League Live").findViewById(R.id.item2) == null);

        // Arranging the page (tab_set): the live module hidden is kept for this user (Set_club_sector), and the page
        // opened again leaves it out.
        driver.idle(25); // a second tap on the page within a second counts as a double click
        driver.tap("Tab settings");
        androidx.recyclerview.widget.RecyclerView sets = club.settingPopup.getContentView().findViewById(R.id.tab_list);
        sets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        sets.layout(0, 0, 1080, 1920);
        JobDriver.tapIn(sets, "Live");
        View menu = club.typeMenuAdapter.popupWindow.getContentView();
        driver.waitFor("the menu laid out", () -> StartDriver.find(menu, "Show in menu") != null);
        JobDriver.tapIn(menu, "Show in menu");
        club.typeMenuAdapter.popupWindow.dismiss();
        club.settingPopup.dismiss();
        driver.waitFor("the setting kept", () -> ClubHandlers.SECTORS.containsKey("100000:501:3"));
        ClubDetailActivity again = driver.launch(ClubDetailActivity.class, riverside);
        driver.waitFor("the page again", () -> again.detailPager != null && again.detailPager.viewsByType.get(5) != null);
        assertTrue(again.detailPager.viewsByType.get(3) == null);
        driver.current = club;
        club.detailPager.onTabSelected(3);
        driver.waitForRowIn(club.detailPager.albumModule.getRootView().findViewById(R.id.refresh_listview), "Sunday League Live");
        club.detailPager.onTabSelected(7);
        driver.waitForRowIn(club.detailPager.walletModule.getRootView().findViewById(R.id.refresh_gridview), "Club Training Shirt");
        club.detailPager.onTabSelected(19);
        driver.waitForRowIn(club.detailPager.screenModule.getRootView().findViewById(R.id.refresh_gridview), "Cup Final Highlights");
        club.detailPager.onTabSelected(26);
        driver.waitForRowIn(club.detailPager.videoModule.getRootView().findViewById(R.id.refresh_listview), "Riverside Pitch");
        club.detailPager.onTabSelected(165);
        driver.waitForRowIn(club.detailPager.statModule.getRootView().findViewById(R.id.refresh_listview), "Beginner Football, 8 Weeks");
        // Its news module (2) lists the club's news of the first section (get_news with the club's id).
        club.detailPager.onTabSelected(2);
        driver.waitFor("the news sections", () -> listIn(club.detailPager.noticeModule.getRootView()) != null);
        driver.waitForRowIn(listIn(club.detailPager.noticeModule.getRootView()), "City marathon opens sign-ups");

        // The club's name, as its logo, opens its information page, whose report sends the club with the reason chosen (Apply_report).
        driver.idle(25);
        JobDriver.tapIn(club.getWindow().getDecorView(), ((android.widget.TextView) club.findViewById(io.dcloud.base.R.id.tv_name)).getText().toString());
        ClubInformationActivity info = driver.next(ClubInformationActivity.class);
        driver.waitFor("the club's information", () -> info.clubDetail.club_type_id != -1);
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("Club type", "Region", "Address", "Joined on", "Introduction", "Projects")));
        // Its rows show the club's type and region, below one header row: Back, the title, Share.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("Sports club", "Guangdong")));
        driver.assertHeaderRow(R.id.title, R.id.club_share);
        // Share lists the channels to share the club through.
        driver.tap("Share");
        driver.waitFor("the share channels", () -> driver.texts().contains("Friends"));
        driver.tap("Report");
        ReportActivity report = driver.next(ReportActivity.class);
        driver.waitFor("the report form", () -> report.findViewById(R.id.bottom_btn) != null);
        driver.waitFor("Please select", () -> JobDriver.hinted(report.findViewById(R.id.edit_list_view), "Please select") != null);
        JobDriver.tapHint(report.findViewById(R.id.edit_list_view), "Please select");
        ListView reasons = driver.windows().stream().filter(w -> w.findViewById(R.id.listview) != null).findFirst().get().findViewById(R.id.listview);
        driver.waitFor("the reasons laid out", () -> reasons.getWidth() > 0);
        JobDriver.tapIn(JobDriver.rowView(reasons, "Spam or advertising"), "Spam or advertising");
        View send = report.findViewById(R.id.bottom_btn);
        driver.waitFor("the form laid out", () -> send.isShown() && send.getWidth() > 0 && send.getHeight() > 0);
        driver.tap("Submit");
        driver.waitFor("the report at the server", () -> SocialHandlers.REPORTS.size() == 1);
        assertEquals("501", SocialHandlers.REPORTS.get(0).getString("content_id"));
        assertEquals("Spam or advertising", SocialHandlers.REPORTS.get(0).getString("report_reason"));
        driver.current = club;

        // The home club sector (9), chosen from the home tab's Sectors, lists the clubs; its type filter keeps the clubs
        // of the type chosen.
        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.waitFor("the home tab", () -> main.pageManager.shopTab != null);
        GfMenuTabView sectors = main.pageManager.shopTab;
        driver.tap("Sectors");
        JobDriver.tapIn(window("Clubs"), "Clubs");
        driver.waitFor("the club sector", () -> sectors.contentAdapter.shopPage != null);
        ClubListPage sector = sectors.contentAdapter.shopPage;
        AdapterView<?> clubRows = sector.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(clubRows, "Hilltop Tennis Club");
        // A club's project tags (the plain text row) carry no Back, which would close the main screen.
        assertFalse(JobDriver.rowTexts(clubRows).toString(), JobDriver.rowTexts(clubRows).contains("Back"));
        JobDriver.tapIn((View) sector.getRootView().findViewById(R.id.club_filter_type_title).getParent(), "Sports club");
        View types = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        driver.clickRow(types.findViewById(R.id.normal_listview), "Training school");
        JobDriver.tapIn(types, "Ok");
        driver.waitFor("the training schools", () -> !JobDriver.rowTexts(clubRows).contains("Hilltop Tennis Club"));
        assertTrue(JobDriver.rowTexts(clubRows).contains("Harbour Swimming School"));
    }

    /** The window (the screen or a pop-up) that shows the text. */
    private View window(String text) {
        driver.waitFor(text, () -> driver.windows().stream().anyMatch(w -> StartDriver.find(w, text) != null));
        return driver.windows().stream().filter(w -> StartDriver.find(w, text) != null).reduce((a, b) -> b).get();
    }



    /** The list (refresh_listview) under v that has an adapter: the module's layout holds an unused one too. */
    private static AdapterView<?> listIn(View v) {
        if (v.getId() == R.id.refresh_listview && v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            return (AdapterView<?>) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> found = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
