package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import app.ui2.LinkRouter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Mall links as ads and notices carry them: a search (type 2, search_product), the mall home's banner, and a brand (type 4, its goods). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallSearchLinkTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    private void waitForOrder(MallSearchActivity search, String... names) {
        driver.waitFor(String.join(", ", names), () -> JobDriver.rowTexts(search.listView).stream().filter(List.of(names)::contains).toList().equals(List.of(names)));
    }

    /** Home > Mall on the main screen, then a tap on the mall home's banner, a search link (type 2) naming its word "ing" as its data's name. */
    static MallSearchActivity tapBanner(JobDriver driver) {
        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.waitFor("the home's sectors", () -> main.pageManager.shopTab != null && main.pageManager.shopTab.menuInfo.show_array.size() > 0);
        driver.tap("Mall");
        driver.waitFor("the mall home", () -> main.pageManager.shopTab.contentAdapter.profilePage != null);
        View banner = main.pageManager.shopTab.contentAdapter.profilePage.getRootView().findViewById(R.id.ad_viewpager);
        driver.waitFor("the banner", () -> banner.isShown() && JobDriver.find(banner, "ing") != null);
        JobDriver.tapIn(banner, "ing");
        return driver.next(MallSearchActivity.class);
    }

    @Test
    public void searchAndBrandLinksShowTheirGoods() throws Exception {
        driver.signIn();
        // The banner's word matches two goods' names.
        MallSearchActivity search = tapBanner(driver);
        List<String> rows = driver.waitForRowIn(search.listView, "Running shirt");
        assertTrue(rows.toString(), rows.contains("Training football") && !rows.contains("Badminton racket"));
        assertEquals("ing", ((TextView) search.findViewById(R.id.search_edit)).getText().toString());
        // One Back, the sorts and the view switch with their words.
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.indexOf("Back") == texts.lastIndexOf("Back") && texts.containsAll(List.of("Search", "Low to high", "Sales", "Popularity")));
        // On a 360dp phone (fonts measured), each sort word reads on one line.
        for (int id : new int[] {R.id.serve_price_up, R.id.serve_price_down, R.id.serve_sale_up, R.id.serve_sale_down, R.id.serve_hot_up, R.id.serve_hot_down}) {
            assertEquals(1, ((CheckBox) search.findViewById(id)).getLineCount());
        }
        // With the keyword erased all goods show; a tap on a sort's word sorts by it: Price low to high, again high to low, Sales most sold first.
        driver.type(R.id.search_edit, "");
        driver.tap("Search");
        driver.waitForRowIn(search.listView, "Running shirt");
        // A row reads its sales and its positive rating, the share of its good reviews: none yet for the football.
        assertTrue(JobDriver.rowTexts(search.listView).toString(), JobDriver.rowTexts(search.listView).contains("36 sold · 0% positive"));
        driver.tap("Price");
        assertTrue(((CheckBox) search.findViewById(R.id.serve_price_up)).isChecked());
        waitForOrder(search, "Running shirt", "Training football", "Badminton racket");
        driver.tap("Price");
        waitForOrder(search, "Badminton racket", "Training football", "Running shirt");
        driver.tap("Sales");
        waitForOrder(search, "Running shirt", "Training football", "Badminton racket");
        // A goods row opens the goods.
        driver.waitForRowIn(search.listView, "Badminton racket");
        JobDriver.tapIn(JobDriver.rowView(search.listView, "Badminton racket"), "Badminton racket");
        assertEquals(MallProductDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        LinkRouter.launch(driver.current, 4, "", "", "", new JSONArray().put(new JSONObject().put("id", "72").put("name", "Northwear")), 0);
        MallBrandProductActivity brand = driver.next(MallBrandProductActivity.class);
        rows = driver.waitForRowIn(brand.gridView, "Running shirt");
        assertFalse(rows.toString(), rows.contains("Training football"));
        assertTrue(driver.texts().contains("Northwear"));
    }
}
