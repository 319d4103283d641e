package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.StandInServer;

/** Part D's photo live: the live's Photos tab (5) lists its pictures; a tapped one opens in the viewer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy shadows give decoded pictures no MIME type, which BitmapLoader reads
public class LivePhotosTest {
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
    public void thePhotosTabListsThePicturesAndOneOpens() throws Exception {
        servePictures(driver, 3);
        // The home tab's Live sector, the live's row.
        LiveDetailActivity live = LiveChatTest.openLive(driver, "Open Water Day");
        driver.waitFor("the photos tab", () -> live.tpView != null);
        driver.tap("Photos");
        RecyclerView pictures = live.tpView.getView().findViewById(R.id.recycle_view);
        driver.waitFor("the pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 3);

        pictures.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 1080, 1920);
        View first = pictures.findViewHolderForAdapterPosition(0).itemView;
        driver.waitFor("the first picture", () -> JobDriver.find(first, "Photo") != null);
        JobDriver.tapIn(first, "Photo");
        Intent viewer = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveDetailTpActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("70303", viewer.getStringExtra("pic_id")); // the newest picture comes first

        // The viewer shows that picture (600 x 800, as the stand-in serves it).
        LiveDetailTpActivity shown = driver.launch(LiveDetailTpActivity.class, viewer);
        View screen = shown.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        ImageView picture = shown.findViewById(R.id.xq_pic_img);
        driver.waitFor("the picture", () -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicHeight() == 800);
        assertEquals(600, picture.getDrawable().getIntrinsicWidth());
    }

    /** The live's pictures as the stand-in serves them, newest first and at most {@code most} a reply, with a third option that
     * follows the programme option (param_sel 0) and has no list yet for the programmes. */
    static void servePictures(JobDriver driver, int most) throws Exception {
        JSONArray pics = driver.server.data("lives").getJSONArray("lives").getJSONObject(3).getJSONArray("pics"); // Open Water Day
        driver.server.on("Live_show_pics", r -> {
            JSONArray datas = new JSONArray();
            boolean after = r.get("last_id").isEmpty();
            for (int i = pics.length() - 1; i >= 0; i--) {
                if (after && datas.length() < most) {
                    datas.put(new JSONObject(pics.getJSONObject(i).toString()).put("live_programs_id", "").put("l_pic", ""));
                }
                after |= pics.getJSONObject(i).getString("id").equals(r.get("last_id"));
            }
            JSONObject reply = StandInServer.ok().put("datas", datas).put("total_count", pics.length()).put("programs_count", new JSONObject().put("0", pics.length()));
            return r.getInt("get_option") != 1 ? reply : reply.put("option_datas", new JSONArray()
                    .put(new JSONObject().put("option_id", "1").put("option_name", "All").put("param", "live_program_id").put("param_sel", -1))
                    .put(new JSONObject().put("option_id", "2").put("option_name", "Order").put("param", "orderby").put("param_sel", -1)
                            .put("type_datas", new JSONArray().put(new JSONObject().put("type_id", "0").put("type_name", "Newest"))))
                    .put(new JSONObject().put("option_id", "3").put("option_name", "Photographer").put("param", "photographer").put("param_sel", 0).put("type_map", new JSONObject())));
        });
    }
}
