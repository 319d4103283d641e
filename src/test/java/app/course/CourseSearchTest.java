/*
 * Opens menu 165's course screen and checks its header and tab layout on a measured 360dp screen.
 * It then searches twice from the search page through the keyboard's search action. Each search
 * waits for a row the keyword should find and asserts that a row it should not find is absent. The
 * second check therefore shows that new results replace the old ones instead of being added to
 * them.
 */
package app.course;

import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.CourseActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseListSearchActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part E's courses: menu 165's search finds courses by name, and a new keyword's results replace the last ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseSearchTest {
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
    public void aKeywordFindsItsCoursesAndANewOneReplacesThem() {
        driver.openMenu("165", "Courses");
        CourseActivity courses = driver.next(CourseActivity.class);
        driver.assertHeaderRow(R.id.tab_linear, R.id.search);
        // On a 360dp phone (fonts measured), the chosen tab's word (Courses) and the smaller My courses stand level.
        JobDriver.assertTabsLevel(courses.findViewById(R.id.tab_linear));
        driver.tap("Search");
        CourseListSearchActivity search = driver.next(CourseListSearchActivity.class);
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("swim");
        // Sends the keyboard's search action, as pressing search on the soft keyboard would, with
        // no button tap.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Learn to Swim");
        driver.assertHeaderRow(R.id.search_edit, R.id.search_clear, R.id.btn_seetype);
        // The football course cannot match "swim", so its absence shows the list was filtered.
        assertFalse(rows.toString(), rows.contains("Beginner Football, 8 Weeks"));

        edit.setText("football");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        rows = driver.waitForRow(R.id.refresh_listview, "Football Taster Session");
        // Learn to Swim, found by the first search, must now be gone, since a list that appended
        // results would still hold it.
        assertFalse(rows.toString(), rows.contains("Learn to Swim"));
        driver.idle(10);
    }
}
