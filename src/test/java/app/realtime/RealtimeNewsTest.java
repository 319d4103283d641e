package app.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.contacts.SocialDriver;
import app.mall.MallHomePageTest;
import app.ui.SharedState;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.realtime_info.RTInfoDetailActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.RTInfoSearchActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.RTInfoSectorActivity;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.HomeRealTimeInfoItem;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoTabInfo;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Realtime news (tab 163): the news by sector, the club-news sections, a sector's page, a search in it, one article, praised, and a picture news item turned by its arrows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RealtimeNewsTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    private static List<String> rows(Activity page) {
        return JobDriver.rowTexts((ListView) page.findViewById(R.id.refresh_listview));
    }

    @Test
    public void newsBySectorSearchAndArticle() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = social.driver.launch(TabBar.class, new Intent(RuntimeEnvironment.getApplication(), TabBar.class));
        // What MenuTabManager does for menu id 163: it builds the page, and retries it when the tab shows. (No menu reaches
        // it: the main tabs that the stand-in serves (88) hold no 163.)
        HomeRealTimeView tab = new HomeRealTimeView(main, SharedState.appData);
        tab.retry();
        social.driver.waitFor("the news sectors", () -> tab.adapter.items.size() == 3);
        HomeRealTimeInfoItem running = (HomeRealTimeInfoItem) tab.adapter.items.get(0);
        assertEquals("Running", running.name);
        assertEquals(2, running.datas.size());
        // A tap on a sector's news row opens that news item's page.
        View sectorRow = tab.adapter.getView(0, null, tab.listView); // laid out as wide as the screen
        sectorRow.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sectorRow.layout(0, 0, 1080, sectorRow.getMeasuredHeight());
        ListView sectorNews = sectorRow.findViewById(R.id.listview);
        JobDriver.tapIn(JobDriver.rowView(sectorNews, "Night run along the river"), "Night run along the river");
        assertEquals("pages/index/information/inforDetail?backClose=1&id=802", MallHomePageTest.openedPage(main));

        // The club-news page (home sector 8), as HomeTabController builds and shows it: its sections, the first one's news.
        RealTimeTabView clubNews = new RealTimeTabView(main, SharedState.appData);
        clubNews.onShow();
        social.driver.waitFor("the sections", () -> clubNews.tabAdapter.items.size() == 2);
        RTInfoTabInfo matches = (RTInfoTabInfo) clubNews.tabAdapter.items.get(0);
        assertEquals("Matches", matches.name);
        social.driver.waitFor("the section's news", () -> matches.type_view != null && matches.type_view.adapter.items.size() == 2);

        // The sector row's "all" button opens the sector's page.
        social.driver.current = main;
        JobDriver.tapIn(tab.adapter.getView(0, null, tab.listView), "All");
        RTInfoSectorActivity sector = social.driver.next(RTInfoSectorActivity.class);
        social.driver.waitFor("the sector's news", () -> rows(sector).contains("Night run along the river"));

        social.driver.tap("Search");
        RTInfoSearchActivity search = social.driver.next(RTInfoSearchActivity.class);
        social.driver.type(R.id.search_edit, "marathon");
        social.driver.tap("Search");
        social.driver.waitFor("the search result", () -> rows(search).contains("City marathon opens sign-ups"));
        assertFalse(rows(search).contains("Night run along the river"));

        // An article, as the home feed's news rows open it.
        RTInfoDetailActivity article = social.driver.launch(RTInfoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RTInfoDetailActivity.class).putExtra("id", "801").putExtra("type", 0));
        social.driver.waitFor("the article", () -> ((TextView) article.findViewById(R.id.infor_title)) != null
                && "City marathon opens sign-ups".equals(((TextView) article.findViewById(R.id.infor_title)).getText().toString()));
        // Its bottom bar's praise item (Set_praise, sector 8) counts the praise.
        JobDriver.tapIn(article.findViewById(R.id.detail_bottom_menu), "Like");
        social.driver.waitFor("the praise at the server", () -> SocialHandlers.PRAISES.getOrDefault("8:801", Set.of()).contains(Integer.parseInt(StartDriver.ACCOUNT)));
        social.driver.waitFor("the count", () -> "1".equals(((TextView) ((ViewGroup) article.findViewById(R.id.detail_bottom_menu)).getChildAt(0)
                .findViewById(R.id.tv_num)).getText().toString()));

        // A picture news item (news_type 1), as the home feed's news rows open it.
        RTInfoDetailActivity pictureNews = social.driver.launch(RTInfoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RTInfoDetailActivity.class).putExtra("id", "804").putExtra("type", 1));
        social.driver.waitFor("the pictures", () -> pictureNews.findViewById(R.id.rt_info_pictrues) != null);
        ViewPager pictures = pictureNews.findViewById(R.id.rt_info_pictrues);
        TextView caption = pictureNews.findViewById(R.id.pic_describe);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals("The start at the beach", caption.getText().toString());
        // a free item shows no pay or countdown views
        assertFalse(social.driver.texts().toString(), social.driver.texts().contains("Pay now") || social.driver.texts().contains("Starts in"));
        assertEquals(View.GONE, pictureNews.findViewById(R.id.pic_left).getVisibility());
        social.driver.tap("Next picture");
        assertEquals(1, pictures.getCurrentItem());
        assertEquals("Round the buoy", caption.getText().toString());
        social.driver.tap("Previous picture");
        assertEquals(0, pictures.getCurrentItem());
    }
}
