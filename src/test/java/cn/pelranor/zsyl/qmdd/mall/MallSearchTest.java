package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;
import stub.server.MallHandlers;

/** Mall search: the search history screen, keyword results (mall_search), no-match suggestions, and clearing the history. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallSearchTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /** A new keyword typed on the results screen and sent with the keyboard's search key. */
    private List<String> searchAgain(MallHomeSearchActivity results, String keyword, String expected) {
        EditText edit = results.findViewById(R.id.search_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return driver.waitForRow(R.id.refresh_listview, expected);
    }

    @Test
    public void keywordsFindTheirGoodsAndAreKeptInTheHistoryUntilCleared() throws Exception {
        driver.signIn();
        // The collected shop's search (Mine > My shops > Riverside Sports Shop > Search).
        ClubHandlers.FOLLOWS.put(100000, new CopyOnWriteArraySet<>(List.of("11:S9001")));
        driver.tapMine("My shops");
        driver.next(MallCollectClubActivity.class);
        driver.tap("Riverside Sports Shop");
        driver.next(ShopDetailActivity.class);
        driver.tap("Search");
        MallHomeSearchHistoryActivity history = driver.next(MallHomeSearchHistoryActivity.class);
        driver.type(R.id.search_edit, "racket");
        driver.tap("Search");
        MallHomeSearchActivity results = driver.next(MallHomeSearchActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Badminton racket");
        assertFalse(rows.toString(), rows.contains("Training football"));
        // A second keyword's results replace the first one's.
        rows = searchAgain(results, "shirt", "Running shirt");
        assertFalse(rows.toString(), rows.contains("Badminton racket"));
        // Nothing matches: the screen says so and offers other goods.
        searchAgain(results, "kayak", "Training football");
        assertTrue(driver.texts().toString(), driver.texts().contains("No goods match; you may like these"));
        driver.assertHeaderRow(R.id.search_edit, R.id.search_clear, R.id.btn_seetype); // one Back: that line's layout brings none

        // Back on the history screen (it reloads on return): the keywords, also kept by the server.
        driver.current = history;
        shadowOf(history).receiveResult(results.getIntent(), Activity.RESULT_CANCELED, null);
        driver.waitFor("the history", () -> driver.texts().contains("shirt"));
        assertTrue(driver.texts().toString(), driver.texts().contains("racket"));
        driver.assertHeaderRow(R.id.search_edit, R.id.btn_seetype);
        assertEquals(Arrays.asList("kayak", "shirt", "racket"), MallHandlers.SEARCHES.values().iterator().next());
        driver.idle(20); // the screen drops a tap that follows the last one within a second
        driver.tap("Clear history");
        driver.waitFor("the cleared history", () -> !driver.texts().contains("shirt"));
        assertTrue(MallHandlers.SEARCHES.isEmpty());
    }
}
