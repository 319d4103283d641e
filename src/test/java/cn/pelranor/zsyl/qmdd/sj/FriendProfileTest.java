package cn.pelranor.zsyl.qmdd.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.FriendListView;
import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.AccountHandlers;
import stub.server.SocialHandlers;
import stub.server.StandInServer;

/** Friends: a friend's profile, a memo name for the friend, whether the friend sees my moods, deleting the friend; and the own profile's Moods row, signature, name and picture (its edit menu, a new one saved). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FriendProfileTest {
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The Contacts page (Messages tab, menu 60): Lin's row opens the chat with her, whose More opens her profile. */
    public static FUserInfoActivity openLinProfile(SocialDriver social) {
        FriendListView friends = social.messagesPage(60).recordTab;
        social.driver.waitFor("Lin in the friend list", () -> JobDriver.rowTexts(friends.getView().findViewById(R.id.listview)).contains("Lin"));
        JobDriver.tapIn(JobDriver.rowView(friends.getView().findViewById(R.id.listview), "Lin"), "Lin");
        social.driver.next(ChatActivity.class);
        social.driver.tap("More");
        return social.driver.next(FUserInfoActivity.class);
    }

    /** The Mine tab (28): its header's name opens the own profile. */
    public static MyInformationActivity openOwnProfile(SocialDriver social) {
        View home = social.mainTab(28).titleTab.getRootView();
        social.driver.waitFor("the own name", () -> StartDriver.find(home, "Name: Demo") != null);
        JobDriver.tapIn(home, "Name: Demo");
        return social.driver.next(MyInformationActivity.class);
    }

    @Test
    public void friendGetsAMemoAndIsDeletedOwnNameChanges() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // Lin posts a mood with an album picture (sent as the address that its upload gave): her profile's Moods row loads it, as she lets the user see her moods, and her Short videos row their pictures.
        StandInServer.FILES.put("/upload/lin.jpg", new byte[] {1});
        social.as(SocialDriver.LIN, "Publish_ddq_message", "content", "", "media_url", social.driver.server.baseUrl() + "upload/lin.jpg");
        FUserInfoActivity info = openLinProfile(social);
        social.driver.waitFor("Lin's profile", () -> text(info, R.id.infor_name).equals("Lin"));
        assertEquals(info.getString(R.string.friend_chat), text(info, R.id.add));
        // Below its header, the profile reads her picture and name, then the rows, then its buttons.
        social.driver.assertHeaderRow(R.id.title);
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; info.findViewById(id).getLocationOnScreen(at); return at[1]; };
        assertTrue(y.applyAsInt(R.id.infor_icon) < y.applyAsInt(R.id.career_view) && y.applyAsInt(R.id.infor_name) < y.applyAsInt(R.id.career_view)
                && y.applyAsInt(R.id.career_view) < y.applyAsInt(R.id.video_view) && y.applyAsInt(R.id.video_view) < y.applyAsInt(R.id.btn_more));
        assertTrue(info.careerView.isShown());
        assertEquals(1, info.careerGallery.items.size());
        assertEquals(2, info.videoGallery.items.size());
        List<Object> pics = new ArrayList<>(info.careerGallery.items);
        pics.addAll(info.videoGallery.items);
        for (Object pic : pics) {
            assertEquals(pic.toString(), 200, ((HttpURLConnection) new URL(pic.toString()).openConnection()).getResponseCode());
        }
        // The chat opened from the profile shows Lin's picture by her messages.
        info.userBean.setTX("http://127.0.0.1/lin.png");
        social.driver.tap(info.getString(R.string.friend_chat));
        ChatActivity chat = social.driver.next(ChatActivity.class);
        assertEquals("http://127.0.0.1/lin.png", chat.iconUrl);
        // The chat's header button (its picture reads More), in a chat opened from the profile, goes back to it.
        social.driver.tap("More");
        assertTrue(chat.isFinishing());
        social.driver.current = info;

        social.driver.tap("More");
        Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
        FriendMoreActivity first = social.driver.next(FriendMoreActivity.class);
        social.driver.assertHeaderRow(R.id.title);
        // "Lin sees my moods" is on until it is switched off; "I see Lin's" stays as it was.
        JobDriver.tapIn((View) first.findViewById(R.id.cb_islook_me).getParent(), "Switch");
        // The screen takes the new setting (and reports a change on closing) once the server confirms it.
        social.driver.waitFor("the setting confirmed", () -> shadowOf(((ImageView) first.findViewById(R.id.cb_islook_me)).getDrawable()).getCreatedFromResId() == R.drawable.wkq_gray_150x90);
        assertEquals(0, SocialHandlers.MOOD_SETTINGS.get(DEMO + ">" + SocialDriver.LIN)[0]);
        assertEquals(1, SocialHandlers.MOOD_SETTINGS.get(DEMO + ">" + SocialDriver.LIN)[1]);
        social.driver.tap("Back");
        shadowOf(info).receiveResult(asked, shadowOf(first).getResultCode(), null);
        social.driver.waitFor("the profile reloaded", () -> info.userBean.show_mine == 0);
        social.driver.current = info;
        social.driver.tap("More");
        FriendMoreActivity more = social.driver.next(FriendMoreActivity.class);
        assertEquals(R.drawable.wkq_gray_150x90, shadowOf(((ImageView) more.findViewById(R.id.cb_islook_me)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ykq_orange_150x90, shadowOf(((ImageView) more.findViewById(R.id.cb_islook_his)).getDrawable()).getCreatedFromResId());
        social.driver.tap("Note");
        social.driver.next(FriendNoteActivity.class);
        social.driver.assertHeaderRow(R.id.title, R.id.more);
        // The screen first loads the memo there is, which may overwrite what is typed, and ignores Save until then.
        social.driver.waitFor("the memo at the server", () -> {
            boolean saved = "Lin from the club".equals(SocialHandlers.FRIENDS.get(DEMO).get(SocialDriver.LIN));
            if (!saved) {
                social.driver.type(R.id.note_name, "Lin from the club");
                social.driver.tap("Save");
            }
            return saved;
        });

        social.driver.current = more;
        social.driver.tap("Delete friend");
        JobDriver.tapIn(more.deleteDialog.getWindow().getDecorView(), "Confirm");
        social.driver.waitFor("the friend deleted", () -> more.isFinishing());
        assertFalse(SocialHandlers.FRIENDS.get(DEMO).containsKey(SocialDriver.LIN));

        // The own profile, as the Mine tab's name opens it; its Moods row shows the picture of a mood; its name row opens the edit page.
        social.as(DEMO, "Publish_ddq_message", "content", "", "media_url", "run.jpg");
        MyInformationActivity mine = openOwnProfile(social);
        social.driver.waitFor("the own profile", () -> text(mine, R.id.infor_name).equals("Demo"));
        assertEquals(1, mine.moodImgsView.imgGridView.getChildCount());
        // A field other than the name (the signature row) goes through change_gfinfor.
        social.driver.tap("Signature");
        Intent sign = shadowOf(mine).peekNextStartedActivityForResult().intent;
        MyInformationEditActivity signEdit = social.driver.next(MyInformationEditActivity.class);
        social.driver.type(R.id.editview, "Runs at dawn");
        social.driver.tap("Ok");
        shadowOf(mine).receiveResult(sign, Activity.RESULT_OK, shadowOf(signEdit).getResultIntent());
        social.driver.waitFor("the signature at the server", () -> "Runs at dawn".equals(SocialHandlers.PROFILES.getOrDefault(DEMO, java.util.Map.of()).get("grqm")));
        social.driver.waitFor("the signature shown", () -> ((TextView) mine.signatureView.findViewById(R.id.tv_content)).getText().toString().equals("Runs at dawn"));
        social.driver.current = mine;
        social.driver.tap("Nickname");
        Intent named = shadowOf(mine).peekNextStartedActivityForResult().intent;
        MyInformationEditActivity edit = social.driver.next(MyInformationEditActivity.class);
        social.driver.type(R.id.editview, "Demo Runner");
        social.driver.tap("Ok");
        shadowOf(mine).receiveResult(named, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        social.driver.waitFor("the new name at the server", () -> AccountHandlers.USERS.get(DEMO).name.equals("Demo Runner"));
        social.driver.waitFor("the new name shown", () -> text(mine, R.id.infor_name).equals("Demo Runner"));

        // The own picture's Edit offers a photo, an album picture or saving it.
        social.driver.current = mine;
        social.driver.waitFor("the picture's loader", () -> mine.iconView.imageLoader != null);
        social.driver.tap("Profile picture");
        social.driver.next(IconPreview.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        social.driver.tap("Edit");
        assertTrue(social.driver.texts().contains(mine.getString(R.string.take_photos)));
        // An album picture, cropped (the album's and the crop's results, as those screens hand them back), is saved as the own picture.
        IconPreview preview = (IconPreview) social.driver.current;
        List<View> windows = social.driver.windows();
        ListView choices = windows.get(windows.size() - 1).findViewById(R.id.listview);
        social.driver.clickRow(choices, mine.getString(R.string.select_map_mobile));
        File picture = new File(preview.getCacheDir(), "avatar.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pic", new ArrayList<>(List.of(picture.getPath()))));
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("pic_cut", picture.getPath()));
        social.driver.waitFor("the picture saved", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.toastTx) != null
                && preview.getString(R.string.modify_avatar_success).contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toastTx)).getText()));
        assertEquals(AppState.userIcon, AccountHandlers.USERS.get(DEMO).icon);
    }
}
