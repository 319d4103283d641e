package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.personal.myglory.LHAddOrderActivity;
import cn.pelranor.zsyl.qmdd.service.ChatPicService;

import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Links (ads, shares, pushes) open the screen of their type; a link without its data or of an unknown type opens nothing. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LinkRouterTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void linksOpenTheScreenOfTheirType() throws Exception {
        driver.signIn();
        JSONArray club = new JSONArray().put(new JSONObject().put("id", "501").put("name", "Riverside Football Club"));
        assertTrue(LinkRouter.launch(driver.current, 6, "", "", "", club, 0));
        Intent opened = shadowOf(driver.current).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("501", opened.getStringExtra("club_id"));

        assertFalse(LinkRouter.launch(driver.current, 6, "", "", "", new JSONArray(), 0));
        assertFalse(LinkRouter.launch(driver.current, 99, "", "", "", club, 0));
        assertNull(shadowOf(driver.current).getNextStartedActivity());

        // a web page link (type 5) keeps the caller's address and title and opens EventWebview on it
        // screens reach the app's data through the bound ChatPicService, as on a device
        Intent bind = new Intent("cn.pelranor.zsyl.qmdd.service.ChatPicService").setPackage(driver.current.getPackageName());
        shadowOf(driver.current.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(driver.current, ChatPicService.class), Robolectric.buildService(ChatPicService.class).create().get().onBind(bind));
        String page = driver.server.baseUrl() + "rules.html";
        assertTrue(LinkRouter.launch(driver.current, 5, "", page, "Rules", new JSONArray(), 0));
        EventWebview web = driver.next(EventWebview.class);
        driver.waitFor("the page", () -> shadowOf(web.webView).getLastLoadedUrl() != null);
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(driver.texts().toString(), driver.texts().contains("Rules"));
        // a link tapped in the page, which the WebView hands over as a WebResourceRequest: goPay opens the order screen
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse(driver.server.baseUrl() + "goPay?project_id=7"));
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, tap);
        Intent pay = shadowOf(web).getNextStartedActivity();
        assertEquals(LHAddOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(7, pay.getIntExtra("project_id", 0));
    }
}
