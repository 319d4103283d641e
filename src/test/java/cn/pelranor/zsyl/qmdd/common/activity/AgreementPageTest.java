package cn.pelranor.zsyl.qmdd.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** An agreement page as the servant and club application forms open it (state 1): its title and page, to read only,
 * with no accept bar. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgreementPageTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aReadOnlyAgreementShowsItsPageWithoutTheAcceptBar() throws Exception {
        driver.signIn();
        String url = driver.server.baseUrl() + "agreement/servant";
        Intent open = new Intent(driver.current, AgreementActivity.class).putExtra("state", 1)
                .putExtra("title", "Servant agreement").putExtra("url", url);
        AgreementActivity page = driver.launch(AgreementActivity.class, open);
        assertEquals("Servant agreement", ((TextView) page.findViewById(androidx.media.R.id.title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.about_web)).getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.agree_btn).isShown());
        // a link tapped in the page (handed over as a WebResourceRequest) is blocked: the agreement stays
        WebView web = page.findViewById(R.id.about_web);
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse(driver.server.baseUrl() + "elsewhere"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // a load that fails shows Retry; tapped, the page loads again and the error gives way to it
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        driver.idle(1);
        assertTrue(page.networkTimeoutView.isShown());
        JobDriver.tapIn(page.networkTimeoutView, "Retry");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(page.networkTimeoutView.isShown());
    }
}
