package cn.pelranor.zsyl.qmdd.personal;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryMineActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Glory (menu 54) shows a tab for each project the user holds glory in, with the first project's score and its details. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GloryTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void projectsAndScoreAreShown() throws Exception {
        driver.signIn();
        driver.openMenu("54", "Honours");
        GloryMineActivity glory = driver.next(GloryMineActivity.class);
        String score = glory.getString(R.string.glory_score, 35);
        driver.waitFor("the projects and score", () -> driver.texts().contains("Badminton") && driver.texts().contains("Running")
                && driver.texts().contains(score));
        // The score button turns to the score page, which loads the project's score details.
        driver.click(R.id.btn_score);
        android.widget.ListView details = glory.findViewById(R.id.score_list);
        driver.waitFor("the score details", () -> details.getAdapter().getCount() == 2);
    }
}
