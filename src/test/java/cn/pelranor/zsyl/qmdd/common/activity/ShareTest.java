package cn.pelranor.zsyl.qmdd.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.MediaFileUtils;
import app.ui2.ChatShare;
import cn.pelranor.zsyl.qmdd.activity.AppRegister;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.bean.DrawModle;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;
import cn.pelranor.zsyl.qmdd.train.TrainDetailActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.HomeHandlers;

/** Sharing a feed post: the share button lists the channels of menu 87; a channel's app must be on the phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aFeedPostIsSharedThroughAnInstalledAppOrAsAPoster() throws Exception {
        TabBar main = openFeed();

        // WeChat is not on this phone: the share stops at "install WeChat" and nothing is reported
        share(main, "WeChat");
        ShareTransitionActivity wx = driver.next(ShareTransitionActivity.class);
        assertEquals(153, wx.shareType);
        driver.waitFor("the install notice", () -> driver.texts().contains(wx.getString(R.string.install_wx)));
        // WeChat's refresh broadcast reaches AppRegister, which registers the app with WeChat again
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).stream().anyMatch(r -> r instanceof AppRegister));
        wx.sendBroadcast(refresh);
        driver.idle(1);

        // QQ installed (no account signed in): the share goes to QQ, comes back, and is reported for the post
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        driver.current = main;
        share(main, "QQ");
        ShareTransitionActivity sent = driver.next(ShareTransitionActivity.class);
        assertEquals(151, sent.shareType);
        driver.waitFor("the reported share", () -> HomeHandlers.SHARES.getOrDefault("8:801", 0) == 1);
        assertTrue(sent.isFinishing());
        assertNull(HomeHandlers.SHARES.get("8:803"));

        // Qzone (152) goes through the same QQ SDK with the picture as a list; its answer (a cancel) ends the share, reported too
        driver.current = main;
        share(main, "Qzone");
        ShareTransitionActivity qzone = driver.next(ShareTransitionActivity.class);
        assertEquals(152, qzone.shareType);
        driver.waitFor("the Qzone share reported", () -> HomeHandlers.SHARES.getOrDefault("8:801", 0) == 2);
        assertTrue(qzone.isFinishing());

        // Weibo (155): the post's title and link go to Weibo, and the share waits for Weibo's answer, which ends and reports it
        driver.current = main;
        share(main, "Weibo");
        ShareTransitionActivity weibo = driver.next(ShareTransitionActivity.class);
        assertEquals(155, weibo.shareType);
        driver.waitFor("the Weibo message", () -> WbShareHandler.lastMessage() != null);
        WeiboMultiMessage message = WbShareHandler.lastMessage();
        assertEquals(weibo.linkUrl, message.mediaObject.actionUrl);
        assertTrue(message.mediaObject.text, message.mediaObject.text.contains(weibo.title) && message.mediaObject.text.contains(weibo.linkUrl));
        assertFalse(weibo.isFinishing());
        shadowOf(weibo).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        driver.waitFor("the Weibo share reported", () -> HomeHandlers.SHARES.getOrDefault("8:801", 0) == 3);
        assertTrue(weibo.isFinishing());

        // in-app (150): the post goes to the friend picker as a link message (type 23) carrying its share link
        driver.current = main;
        share(main, "Friends");
        Intent friends = shadowOf(main).getNextStartedActivity();
        assertEquals(SjSendToActivity.class.getName(), friends.getComponent().getClassName());
        assertEquals(23, friends.getIntExtra("msg_type", 0));
        assertTrue(friends.getStringExtra("linkurl").contains("share-views?Code="));
        // the link names the post by its title (URL-encoded), as the post has no name of its own
        assertEquals("City+marathon+opens+sign-ups", ChatShare.parseJsonMap(friends.getStringExtra("linkurl")).get("name"));
        // the link opens the share page, which names the post
        String sharePage = new String(new URL(friends.getStringExtra("linkurl")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(sharePage, sharePage.startsWith("<!DOCTYPE html>") && sharePage.contains("<h3>City marathon opens sign-ups</h3>"));

        // the poster channel opens the poster page with the server's templates
        File outside = new File("null" + "qmdd_Cache"); // where a download went while the app's folder was unset
        MediaFileUtils.deleteFileOrDir(outside.getPath());
        driver.current = main;
        share(main, "Poster");
        InviteCardActivity poster = driver.next(InviteCardActivity.class);
        driver.waitFor("the poster page", () -> driver.texts().contains("Share poster"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Pick a card, then share it"));
        assertEquals(1, poster.tabPagerHelper.items.size());

        // once the template's picture has loaded, the card is drawn on it at the template's size, saved, and shown
        DrawModle card = (DrawModle) poster.tabPagerHelper.items.get(0);
        driver.waitFor("the drawn card", () -> card.card_path != null && !card.card_path.isEmpty() && poster.dialog == null);
        Bitmap saved = BitmapFactory.decodeFile(card.card_path);
        assertEquals(600, saved.getWidth());
        assertEquals(800, saved.getHeight());
        assertFalse(outside.exists()); // the template's picture was read back from the app's own cache folder

        // with no template from the server, the poster page shows the share link's QR code instead
        driver.server.on("Get_poster_modle", r -> driver.server.data("Get_poster_modle").put("datas", new JSONArray()));
        driver.current = main;
        share(main, "Poster");
        InviteCardActivity noTemplate = driver.next(InviteCardActivity.class);
        driver.waitFor("the QR code poster", () -> noTemplate.cardImage.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) noTemplate.cardImage.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String scanned = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // the code is a share code of the post's link (the templates name no share_ewm): scanned, it reads back the link and opens the post
        assertTrue(scanned, scanned.startsWith(driver.server.baseUrl() + "s/"));
        QrResultActivity scan = driver.launch(QrResultActivity.class, new Intent().putExtra("result", scanned));
        Intent[] opened = new Intent[1];
        driver.waitFor("the post opened", () -> (opened[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(TrainDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("801", opened[0].getStringExtra("id"));
    }

    private TabBar openFeed() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the share button", () -> main.findViewById(R.id.detail_bottom_menu) != null
                && ((ViewGroup) main.findViewById(R.id.detail_bottom_menu)).getChildCount() > 0);
        return main;
    }

    /** Taps the first post's share button (its bar's last item), then the channel of that name in the share panel (a pop-up window). */
    private void share(TabBar main, String channel) {
        ViewGroup bar = main.findViewById(R.id.detail_bottom_menu);
        JobDriver.tapIn(bar, "Share");
        driver.waitFor("the channel " + channel, () -> driver.windows().stream().skip(1).anyMatch(root -> StartDriver.find(root, channel) != null));
        for (View root : driver.windows().subList(1, driver.windows().size())) {
            if (StartDriver.find(root, channel) != null) {
                JobDriver.tapIn(root, channel);
                driver.idle(1);
                return;
            }
        }
    }

}
