package cn.pelranor.zsyl.qmdd.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.insurance.AddInsuranceSuccessActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The games' one route: the insurance success screen lists the games the policy covers, and a game opens its detail. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameRouteTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aCoveredGameOpensItsDetail() throws Exception {
        driver.signIn();
        // As AddInsuranceActivity opens it with what adding the policy answered.
        Intent intent = new Intent(driver.current, AddInsuranceSuccessActivity.class);
        intent.putExtra("insurance_id", "1");
        intent.putExtra("policy_code", "P0001");
        intent.putExtra("game_list", new JSONArray().put(new JSONObject().put("id", "601").put("game_title", "City Youth Football Cup")
                .put("game_time", "2030-05-01 09:00:00").put("game_address", "Riverside Stadium").put("game_price", "50.00")
                .put("project_id", "1").put("project_name", "Football").put("game_club_id", "501")).toString());
        AddInsuranceSuccessActivity covered = driver.launch(AddInsuranceSuccessActivity.class, intent);
        driver.waitFor("the covered games", () -> covered.adapter.items.size() == 1);
        android.widget.ListView list = covered.findViewById(R.id.game_list);
        JobDriver.rowView(list, "City Youth Football Cup").findViewById(R.id.to_detail).performClick();

        GameDetailActivity game = driver.next(GameDetailActivity.class);
        assertEquals("601", game.getIntent().getStringExtra("game_id"));
        driver.waitFor("the game's detail", () -> driver.texts().contains("Riverside Stadium") && driver.texts().contains("Mr Wong  555-0102"));
    }
}
