package cn.pelranor.zsyl.qmdd.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.adapter.ReviewPagerAdapter;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;

import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.EventHandlers;

/** A judge's entry review, opened as the uni-app's "eventReview" event opens it: the entry, its clips looked through, an empty score refused, then a score sent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventReviewTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aJudgeScoresAnEntry() throws Exception {
        driver.signIn();
        // No way in by taps: only the uni-app's "eventReview" event (UniMpBridge) opens this screen, and the uni-app engine is a stand-in.
        Intent intent = new Intent(driver.current, EventReviewDetailActivity.class);
        intent.putExtra("state", 0);
        intent.putExtra("reviewer_id", "100000");
        intent.putExtra("game_sign_id", "901");
        EventReviewDetailActivity review = driver.launch(EventReviewDetailActivity.class, intent);
        driver.waitFor("the entry", () -> driver.texts().contains("Amy Chen"));
        // The entry's fields stand one under another.
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; review.findViewById(id).getLocationOnScreen(at); return at[1]; };
        assertTrue(y.applyAsInt(R.id.event_title) < y.applyAsInt(R.id.event_project) && y.applyAsInt(R.id.event_project) < y.applyAsInt(R.id.event_joiner));
        assertEquals("902", review.reviewInfo.NextId);
        assertNull(review.reviewInfo.preId);

        // The judge looks through the clips by their numbers; the first one, left two pages behind, stays stopped.
        QmddPlayer first = ((ReviewPagerAdapter.ViewHolder) ((View) review.pagerAdapter.views.get(0)).getTag()).player;
        driver.tap("2");
        driver.tap("3");
        assertFalse(first.isPlaying());

        // An empty score is refused on the screen.
        driver.tap("Submit");
        assertFalse(EventHandlers.REVIEWS.containsKey("901"));

        driver.type(R.id.set_score, "15");
        assertEquals("10", review.scoreInput.getText().toString());
        driver.type(R.id.set_content, "Clean and confident");
        driver.tap("Submit");
        driver.waitFor("the review to be kept", () -> EventHandlers.REVIEWS.containsKey("901"));
        assertEquals(10, EventHandlers.REVIEWS.get("901").getInt("score"));
        assertEquals("Clean and confident", EventHandlers.REVIEWS.get("901").getString("content"));
    }
}
