package cn.pelranor.zsyl.qmdd.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Search from the home tab's search bar: an empty keyword is refused; a keyword lists what matches, by kind. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchAllTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void homeSearchListsTheMatchesByKind() throws Exception {
        driver.start().toLogin();
        driver.logIn(JobDriver.ACCOUNT, JobDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the home tab", () -> main.pageManager.shopTab != null);
        driver.tap("Search");
        SearchAllTypeActivity types = driver.next(SearchAllTypeActivity.class);
        // The kinds that the search offers (menu 37) show.
        driver.waitFor("the search kinds", () -> driver.texts().containsAll(List.of("Clubs", "Videos", "Lives", "Mall")));
        // With no history the history section, its Delete included, is hidden.
        assertTrue(driver.texts().toString(), !driver.texts().contains("Delete"));

        types.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.idle(1);
        assertTrue(driver.texts().toString(), driver.texts().contains(types.getString(R.string.search_condition_cannot_null)));
        assertNull(shadowOf(types).getNextStartedActivity());

        // Each page's header is one row: Back, the field, Clear, Search; Search and Clear take their taps by their words.
        driver.type(R.id.search_edit, "river");
        driver.idle(1);
        driver.assertHeaderRow(R.id.search_edit, R.id.search_clear, R.id.btn_seetype);
        driver.tap("Search");
        SearchAllActivity results = driver.next(SearchAllActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Riverside Football Club");
        assertTrue(rows.toString(), rows.stream().anyMatch(t -> t.endsWith("Clubs")));
        assertTrue(rows.toString(), !rows.contains("City Cup Final"));
        driver.assertHeaderRow(R.id.search_edit, R.id.search_clear, R.id.btn_seetype);
        driver.tap("Clear");
        assertEquals("", results.searchEdit.getText().toString());

        // Back on the search page its history holds the word: Delete shows each word's Delete, which removes it.
        driver.current = types;
        shadowOf(types).receiveResult(new Intent(types, SearchAllActivity.class), Activity.RESULT_CANCELED, null);
        ListView history = types.findViewById(R.id.history_list);
        driver.waitForRowIn(history, "river");
        // With a kind tapped, a history word searches that kind alone (no kinds' header rows).
        driver.tap("Clubs");
        JobDriver.tapIn(JobDriver.rowView(history, "river"), "river");
        driver.next(SearchAllActivity.class);
        rows = driver.waitForRow(R.id.refresh_listview, "Riverside Football Club");
        assertTrue(rows.toString(), rows.stream().noneMatch(t -> t.endsWith("Clubs")));
        driver.current = types;
        driver.tap("Delete");
        JobDriver.tapIn(JobDriver.rowView(history, "river"), "Delete");
        driver.waitFor("the word removed", () -> history.getAdapter().getCount() == 0);
    }
}
