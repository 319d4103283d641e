package cn.pelranor.zsyl.qmdd.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.pelranor.zsyl.qmdd.Thread.GetUrlThread;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.common.activity.SharePopActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayPopActivity;
import cn.pelranor.zsyl.qmdd.service.ChatPicService;
import cn.pelranor.zsyl.qmdd.service.UniAidlInterface;
import cn.pelranor.zsyl.qmdd.service.UniAidlService;

import app.download.UniMpWgtManager;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowProcess;

import stub.server.HomeHandlers;

/**
 * The mini-program host: in the app's :gfc process the uni SDK starts, the host opens the page it is asked for and
 * answers the mini-program's events (share: the share panel in the mini-program's task); a newer mini-program package
 * handed on to the :gfc process is fetched, checked and released.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UniShowTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theHostOpensTheAskedPageOnceTheSessionIsReady() throws Exception {
        ShadowProcess.setProcessName("cn.pelranor.zsyl.qmdd.activity:gfc");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
        // the session comes from the main process's ChatPicService, bound as the screen binds it
        Intent bind = new Intent("cn.pelranor.zsyl.qmdd.service.ChatPicService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ChatPicService.class),
                Robolectric.buildService(ChatPicService.class).create().get().onBind(bind));

        // the intent UniMpBridge.openUniMP3 builds for "My events" (PageNavigator.openMyActivities)
        Intent open = new Intent(app, UniShowActivity.class).putExtra("page", "pages/user/Myactivity/index");
        Robolectric.buildActivity(UniShowActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("__UNI__APP_ID pages/user/Myactivity/index", DCUniMPSDK.getInstance().openedPages.get(0));

        // the mini-program's "share" event: the share panel, without the collect entry
        String[] reply = new String[1];
        DCUniMPSDK.getInstance().eventCallBack.onUniMPEventReceive("__UNI__APP_ID", "share",
                "{\"type_id\":\"1\",\"id\":\"7\",\"title\":\"Club night\",\"collect\":\"0\"}", data -> reply[0] = (String) data);
        Intent panel = DCUniMPSDK.getInstance().startedIntents.get(0);
        assertEquals(SharePopActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("Club night", new JSONObject(panel.getStringExtra("map")).getString("title"));
        assertTrue(new JSONObject(panel.getStringExtra("map")).isNull("collect"));
        assertNotNull(reply[0]);

        // the "pay" event: the pay screen gets the order type as the number it reads
        DCUniMPSDK.getInstance().eventCallBack.onUniMPEventReceive("__UNI__APP_ID", "pay",
                "{\"order_num\":\"A1\",\"fee\":\"9.00\",\"paytype\":\"0\",\"order_type\":\"364\"}", data -> { });
        Intent pay = DCUniMPSDK.getInstance().startedIntents.get(1);
        assertEquals(PayPopActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(364, pay.getIntExtra("order_type", 0));

        // the package update: the IM log-in names a package for a newer app (uni_ver), which TabBar.onCallback hands to the
        // bound UniAidlService; the updater asks the server (Get_android_wgt) for this version's package, downloads it and
        // checks its md5. The SDK reports no version yet, so the package waits until the mini-program closes: by then the
        // SDK has released its built-in package (298), and the newer one is released through ChatPicService.
        driver.start();
        GetUrlThread.fetchUrlConfig(app, false);
        HomeHandlers.publishWgt("uni-310.wgt", QmddApplication.verId, 310, wgt(310));
        Intent bindUni = new Intent("cn.pelranor.zsyl.qmdd.service.UniAidlService").setPackage(app.getPackageName());
        UniAidlInterface.Stub.asInterface(Robolectric.buildService(UniAidlService.class).create().get().onBind(bindUni))
                .toUpdate(QmddApplication.verId + 1, "{\"uver\":310}");
        driver.waitFor("the downloaded package", () -> UniMpWgtManager.pendingVersion == 310);
        File builtIn = File.createTempFile("builtin", ".wgt");
        Files.write(builtIn.toPath(), wgt(298));
        UniMPReleaseConfiguration release = new UniMPReleaseConfiguration();
        release.wgtPath = builtIn.getPath();
        DCUniMPSDK.getInstance().releaseWgtToRunPath("__UNI__APP_ID", release, null);
        DCUniMPSDK.getInstance().closeCallBack.onClose("__UNI__APP_ID");
        assertEquals(310, DCUniMPSDK.getInstance().getAppVersionInfo("__UNI__APP_ID").getInt("code"));
    }

    /** A mini-program package: a zip whose manifest.json gives its version. */
    private static byte[] wgt(int code) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"version\":{\"name\":\"" + code + "\",\"code\":" + code + "}}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
