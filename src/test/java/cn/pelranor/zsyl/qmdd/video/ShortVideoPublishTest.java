package cn.pelranor.zsyl.qmdd.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import app.video.VideoWorkGridPage;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.MediaHandlers;
import stub.server.StandInServer;

/** Part D's short video publishing: a picked video is uploaded to the file server, saved, published from the reopened draft, and listed in my short videos. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShortVideoPublishTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.start().toLogin();
        driver.logIn(JobDriver.CERTIFIED, JobDriver.CERTIFIED_PASSWORD); // publishing asks for a certified real name
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aPickedVideoIsUploadedSavedPublishedAndListed() throws Exception {
        // Mine tab -> My videos (134): its works tab (181) comes first, with Publish in its header.
        driver.tapMine("My videos");
        MyVideoActivity myVideos = driver.next(MyVideoActivity.class);
        VideoWorkGridPage works = myVideos.videoPage;
        driver.tap("Publish");
        VideoPublishActivity publish = driver.next(VideoPublishActivity.class);
        // The picker (VideoPublishSelActivity) answers request 1049 with the video's path; its cover lies beside it.
        File video = new File(publish.getFilesDir(), "clip.mp4");
        byte[] bytes = new byte[1536 * 1024]; // two upload segments
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(video.toPath(), bytes);
        Files.write(new File(publish.getFilesDir(), "clip.jpg").toPath(), new byte[] {1, 2, 3});
        driver.tap("Add picture");
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("video", video.getPath()));
        ((EditText) publish.findViewById(R.id.et_title)).setText("My first clip");
        driver.tap("Save");

        driver.waitFor("the saved draft", () -> MediaHandlers.SHORTS.stream().anyMatch(v -> v.optString("video_title").equals("My first clip")));
        JSONObject saved = MediaHandlers.SHORTS.get(MediaHandlers.SHORTS.size() - 1);
        assertArrayEquals(bytes, StandInServer.FILES.get(java.net.URI.create(saved.getString("video_url")).getPath()));

        // In My videos the draft, reopened, is published with the cover that the server gives it, and the list reloads on the result.
        driver.current = myVideos;
        AdapterView<?> grid = works.getView().findViewById(R.id.refresh_gridview);
        works.onRetry();
        driver.waitForRowIn(grid, publish.getString(R.string.video_mine_draft));
        JobDriver.tapIn(JobDriver.rowView(grid, "My first clip"), "My first clip");
        VideoPublishActivity draft = driver.next(VideoPublishActivity.class);
        driver.waitFor("the draft's info", () -> ((EditText) draft.findViewById(R.id.et_title)).getText().toString().equals("My first clip"));
        driver.tap("Publish");
        driver.waitFor("the publish page closed", draft::isFinishing);
        JSONObject mine = MediaHandlers.SHORTS.get(MediaHandlers.SHORTS.size() - 1);
        assertEquals(371, mine.getInt("state"));
        assertNotNull(StandInServer.FILES.get(java.net.URI.create(mine.getString("video_logo")).getPath()));
        shadowOf(myVideos).receiveResult(draft.getIntent(), shadowOf(draft).getResultCode(), shadowOf(draft).getResultIntent());
        driver.current = myVideos;
        driver.waitForRowIn(grid, mine.getString("state_name"));

        // Tapped there, it opens under review; its visibility is set to private, then it is withdrawn to a draft and deleted.
        JobDriver.tapIn(JobDriver.rowView(grid, "My first clip"), "My first clip");
        VideoPublishActivity opened = driver.next(VideoPublishActivity.class);
        driver.waitFor("the video's info", () -> ((EditText) opened.findViewById(R.id.et_title)).getText().toString().equals("My first clip"));
        driver.tap("Public");
        driver.next(VideoPublishLimitActivity.class);
        driver.tap("Private");
        driver.waitFor("private", () -> mine.optInt("show_area") == 3);
        driver.current = opened;
        driver.tap("Withdraw");
        driver.waitFor("the draft", () -> mine.optInt("state") == 0);
        // An older draft of mine, listed after it: its own Delete deletes it, not the row above.
        MediaHandlers.SHORTS.add(0, new JSONObject(mine.toString()).put("id", "9050").put("video_title", "Older clip"));
        works.onRetry();
        driver.waitForRowIn(grid, "Older clip");
        driver.waitForRowIn(grid, opened.getString(R.string.video_mine_draft));
        JobDriver.tapIn(JobDriver.rowView(grid, "Older clip"), "Delete");
        driver.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog().isShowing() && JobDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete") != null);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        driver.waitFor("the older draft deleted", () -> !JobDriver.rowTexts(grid).contains("Older clip"));
        assertTrue(MediaHandlers.SHORTS.contains(mine) && JobDriver.rowTexts(grid).contains("My first clip"));
        JobDriver.tapIn(JobDriver.rowView(grid, "My first clip"), "Delete");
        driver.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog().isShowing() && JobDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete") != null);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        driver.waitFor("the video deleted", () -> !MediaHandlers.SHORTS.contains(mine) && !JobDriver.rowTexts(grid).contains("My first clip"));
    }
}
