package cn.pelranor.zsyl.qmdd.club;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import stub.server.ClubHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's club jobs, entered from the main screen's menu as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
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
    public void menu15ListsTheClubsAndARowOpensTheClub() {
        driver.openMenu("15", "Clubs");
        driver.next(ClubListActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Harbour Swimming School");
        assertTrue(rows.toString(), rows.contains("Riverside Football Club"));
        assertTrue(driver.texts().contains("Clubs"));

        // Following a club from its row is kept by the server and the row turns to "followed".
        AdapterView<?> list = driver.current.findViewById(R.id.refresh_listview);
        JobDriver.rowView(list, "Riverside Football Club").findViewById(R.id.bt_subscribe).performClick();
        String followed = driver.current.getString(R.string.subscribe_already);
        driver.waitForRowIn(list, followed);
        assertTrue(ClubHandlers.FOLLOWS.values().stream().anyMatch(f -> f.contains("9:501")));

        driver.clickRow(list, "Harbour Swimming School");
        driver.next(ClubDetailActivity.class);
        driver.waitFor("the club's home", () -> driver.texts().stream().anyMatch(t -> t.startsWith("Harbour Swimming School")));
        driver.idle(10);

        // A club's events module (sector 5 of get_club_home) lists that club's activities by type.
        Intent riverside = new Intent(driver.current, ClubDetailActivity.class);
        riverside.putExtra("club_id", "501");
        ClubDetailActivity club = driver.launch(ClubDetailActivity.class, riverside);
        driver.waitFor("the events module", () -> club.detailPager != null && club.detailPager.showModule != null
                && club.detailPager.showModule.getRootView().findViewById(R.id.refresh_listview) != null);
        driver.waitForRowIn(club.detailPager.showModule.getRootView().findViewById(R.id.refresh_listview), "Spring Fun Run");
        // Its ranking module (sector 6), when its tab is chosen, lists the club's members (get_club_rank).
        club.detailPager.onTabSelected(6);
        driver.waitForRowIn(club.detailPager.rankModule.getRootView().findViewById(R.id.refresh_listview), "Lin");
        // Its newest (-1), live (3), shop (7), videos (19), venues (26) and courses (165) modules list the club's messages,
        // broadcasts, goods, videos, places and courses.
        club.detailPager.onTabSelected(-1);
        driver.waitForRowIn(club.detailPager.clubInfoModule.getRootView().findViewById(R.id.refresh_listview), "New season kit has arrived");
        // The page's search finds the club's messages by a word of their title (search_club_msg).
        club.findViewById(R.id.more2).performClick();
        ClubDetailSearchActivity search = driver.next(ClubDetailSearchActivity.class);
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("kit");
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        driver.waitForRow(R.id.refresh_listview, "New season kit has arrived");
        driver.current = club;

        // Arranging the page (tab_set): the live module hidden is kept for this user (Set_club_sector), and the page
        // opened again leaves it out.
        driver.idle(25); // a second tap on the page within a second counts as a double click
        club.findViewById(R.id.tab_set).performClick();
        androidx.recyclerview.widget.RecyclerView sets = club.settingPopup.getContentView().findViewById(R.id.tab_list);
        sets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        sets.layout(0, 0, 1080, 1920);
        sets.findViewHolderForAdapterPosition(3).itemView.performClick();
        club.typeMenuAdapter.popupWindow.getContentView().findViewById(R.id.set_menu_state).performClick();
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
    }
}
